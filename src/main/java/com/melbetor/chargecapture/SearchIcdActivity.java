/*
 * Shows a patient's ICD diagnosis codes and lets the user search a remote service for more and
 * select them. A view pager holds the existing-ICD fragment, and a floating button opens a search
 * dialog. Submitting a query of three or more characters runs a background task that posts the
 * query, parses the returned items and lists them in a recycler. Tapping a row toggles its
 * selection in two lists kept on the shared SinglePatient application object, with at most 12
 * selected. The dialog rebinds the activity's view fields, so it must be open before SearchICD,
 * generateAdapter or UpdateICDList touch them.
 */
package com.melbetor.chargecapture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Adapter.SearchICDsRecyclerAdapter;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.Utilities.MyCustomProgressDialog;
import com.melbetor.chargecapture.Utilities.RecyclerViewClickListener;
import com.melbetor.chargecapture.Utilities.RecyclerViewTouchListener;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.fragments.ExistingICDFragment;
import com.melbetor.chargecapture.fragments.SearchICDsFragment;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.dataRequests.provider.IcdRequestData;
import com.melbetor.chargecapture.service.request.ServiceRequestPOSTImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchIcdActivity extends AppCompatActivity {
    Context mContext;
    Activity activity;
    String facilityName;
    PreferenceHelper helper;
    SinglePatient singlePatient;
    /**
     * Raw JSON array of results from the last status-0 search response, kept after the list items
     * are built from it.
     */
    JSONArray icdDatas;
    RecyclerView recyclerView;
    EditText e_search_icd_input;
    /**
     * searchQuery is kept current by the dialog's text watcher and read by the background task;
     * icdListResponse is the raw response body and statusMessage the server's message for status 0
     * or 1.
     */
    String searchQuery, icdListResponse,statusMessage;
    TextView no_records_icd;
    SearchICDsRecyclerAdapter itemAdapter;
    /**
     * Index of the last page selected in the pager; stays -1 until the first page-change callback.
     */
    int TAG_Position = -1;
    /**
     * Items built from the most recent search response; replaced with a fresh list on each
     * successful search and reordered by UpdateICDList.
     */
    private ArrayList<ICDsList> listICDs = new ArrayList<>();
    /**
     * The list that row clicks index into by position, so its order must match what the adapter
     * shows; other code may replace it through UpdateFilteredList.
     */
    ArrayList<ICDsList> filteredList = new ArrayList<>();
    /**
     * Local handle on the patient's searched list; it is re-read from singlePatient before each
     * use and written back after each change.
     */
    ArrayList<ICDsList> addedIcdList = new ArrayList<>();
    /**
     * Local handle on the patient's selected list, whose size enforces the 12-item cap in the
     * click handler.
     */
    ArrayList<ICDsList> fiteredICDList = new ArrayList<>();
    /**
     * Set by the background task so onPostExecute can choose between the no-connection toast and
     * the request-failed toast.
     */
    Boolean connected = false;
    /**
     * Number of not-yet-added items that getSectionedList puts first; passed to the adapter, and
     * -1 until a sectioned list has been built.
     */
    int existingIcdLimit = -1;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    LinearLayout options_layout;
    TextView add_cpt, done;
    ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_search_icd);

        mContext = this;
        activity = this;

        // The Application object is cast to SinglePatient, which holds patient state shared across
        // screens; the cast throws if the app declares a different Application class.
        singlePatient = (SinglePatient) getApplication();
        helper=new PreferenceHelper();
        facilityName = helper.getSelectedFacilityName(mContext);

        LinearLayout back_button = (LinearLayout) findViewById(R.id.back_button);
        TextView facility_name = (TextView) findViewById(R.id.facility_name);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ImageView close_drawer = (ImageView) navigationView.findViewById(R.id.close_drawer);
        TextView facilityNameTextView = (TextView) navigationView.findViewById(R.id.facility_name);
        ImageView facilityImageView = (ImageView) navigationView.findViewById(R.id.facility_image);
        LinearLayout change_facility = (LinearLayout) navigationView.findViewById(R.id.change_facility);
        LinearLayout reload_facility_layout = (LinearLayout) navigationView.findViewById(R.id.reload_facility_data);
        LinearLayout sort_list = (LinearLayout) navigationView.findViewById(R.id.sort_list);

        // Reload and sort entries of the shared drawer do not apply on this screen, so they are
        // hidden.
        reload_facility_layout.setVisibility(View.GONE);
        sort_list.setVisibility(View.GONE);
        LinearLayout help_layout = (LinearLayout) navigationView.findViewById(R.id.help_layout);
        LinearLayout about_us_layout = (LinearLayout) navigationView.findViewById(R.id.about_us_layout);
        LinearLayout logout_layout = (LinearLayout) navigationView.findViewById(R.id.logout_layout);
        FloatingActionButton floatSearchIcd = (FloatingActionButton) findViewById(R.id.float_search_icd);

        facilityNameTextView.setText(facilityName);
        close_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
            }
        });
        change_facility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                // Changing facility resets the stored default facility to 0 and marks none as set,
                // then restarts at HomeActivity with the task cleared so Back cannot return here.
                helper.setDefaultFacilityId(mContext, 0);
                helper.setIsFacilitySet(mContext,false);
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                activity.finish();
            }
        });
        logout_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                LogOutLayout();
            }
        });
        about_us_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                Intent intent = new Intent(mContext, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        help_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                Intent intent = new Intent(mContext, HelpActivity.class);
                startActivity(intent);
            }
        });
        ImageView options = (ImageView) findViewById(R.id.options);
        options_layout = (LinearLayout) findViewById(R.id.options_layout);
        TextView logout = (TextView) findViewById(R.id.logout);


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set on the pager before setupWithViewPager so the tab layout builds
        // its tabs from the adapter's page titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The shared header view shows a fixed title on this screen instead of the facility name.
        facility_name.setText("ICD LIST");
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        floatSearchIcd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowSeachIcdInterface();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change hides the keyboard, then tells the chosen page's fragment to
                // rebuild its list from singlePatient with status 0.
                closeKeyboard();
                TAG_Position = position;
                if (TAG_Position >= 0) {
                    switch (position) {
                        case 0:
                            // getItem returns the stored instance, which instantiateItem keeps in
                            // step with the restored fragment, so the cast reaches the page on
                            // screen.
                            ExistingICDFragment tab1Fragment = (ExistingICDFragment) adapter.getItem(TAG_Position);
                            tab1Fragment.UpdateExistingIcdList(0, singlePatient);
                            break;
                        case 1:
                            SearchICDsFragment tab2Fragment = (SearchICDsFragment) adapter.getItem(TAG_Position);
                            tab2Fragment.UpdateICDList(0, singlePatient);
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                // The drawer slides in from the end edge, matching the closeDrawer(Gravity.END)
                // calls above.
                drawer.openDrawer(Gravity.END);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options popup is hidden before the logout confirmation opens over it.
                options_layout.setVisibility(View.GONE);
                LogOutLayout();
            }
        });

    }

    /**
     * Builds a new search dialog on each call and points recyclerView, no_records_icd, done and
     * e_search_icd_input at its views. Later calls from SearchICD, the background task and
     * UpdateICDList therefore update the most recently opened dialog.
     */
    public void ShowSeachIcdInterface() {
        try {
            // A one-element array lets the anonymous click listener below write the flag, since
            // captured locals must be effectively final.
            boolean isSearched[]=new boolean[]{false};
            LayoutInflater layoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.pop_up_search_icd_interface_new, null);

            LinearLayout close_pop = (LinearLayout) layout.findViewById(R.id.close_pop);
            done = (TextView) layout.findViewById(R.id.done);
            // Done stays hidden until a query passes the length check or a search returns results.
            done.setVisibility(View.GONE);
            TextView search_msg = (TextView) layout.findViewById(R.id.search_msg);

            // mContext is this activity, so this re-reads the activity's own patient object.
            singlePatient = ((SearchIcdActivity) mContext).getSinglePatient();
            helper = new PreferenceHelper();
            String icdCptListDataResponse = helper.getIcdCptListData(mContext);
            System.out.println("IcdCptListDataResponse >> " + icdCptListDataResponse);

            no_records_icd = (TextView) layout.findViewById(R.id.no_records_icd);

            e_search_icd_input = (EditText) layout.findViewById(R.id.e_search_icd_input);
            TextView search_icd = (TextView) layout.findViewById(R.id.search_icd);
            recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

            e_search_icd_input.setText("");
            searchQuery = "";
            // The selection logic starts from the patient's current searched list, which may
            // already hold existing ICDs.
            addedIcdList = singlePatient.getSearchedICDsList();

            e_search_icd_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // keyEvent is null for plain IME actions, hence the null check; either the
                    // search key or the Done action runs the search. Returning false lets the
                    // editor's default handling still run.
                    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        // search on the keyboard's search key or done action
                        Log.i("TAG", "Enter pressed");
                        closeKeyboard();
                        search_msg.setVisibility(View.GONE);
                        searchQuery = e_search_icd_input.getText().toString();
                        SearchICD();
                    }
                    return false;
                }
            });


            // filteredList and listICDs become the same list object, so flag changes made through
            // filteredList are seen in listICDs.
            filteredList = listICDs;
            recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(mContext, recyclerView, new RecyclerViewClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        addedIcdList = singlePatient.getSearchedICDsList();
                        fiteredICDList = singlePatient.getFilteredICDsList();

                        // Below 12 selected items a tap toggles the row either way; at 12 or more
                        // only deselection is allowed, and tapping an unselected row shows a
                        // toast.
                        if (fiteredICDList != null && fiteredICDList.size() < 12) {
                            // Selection flags are the strings "true" and "false", compared with
                            // equals, not booleans.
                            if (filteredList.get(position).isChecked.equals("false")) {
                                boolean isSameIcdAlreadyPresent = false;
                                if (filteredList != null && filteredList.size() > 0) {
                                    if (addedIcdList != null && addedIcdList.size() > 0) {
                                        for (int i = 0; i < addedIcdList.size(); i++) {
                                            // If the code is already in the searched list, that
                                            // entry object is marked checked and added and put
                                            // into filteredList, so both lists share one object
                                            // and no duplicate is appended.
                                            if (filteredList.get(position).icdId.equals(addedIcdList.get(i).icdId)) {
                                                isSameIcdAlreadyPresent = true;
                                                addedIcdList.get(i).isChecked = "true";
                                                addedIcdList.get(i).isAdded = "true";
                                                filteredList.set(position, addedIcdList.get(i));
                                            }
                                        }
                                    }
                                }
                                filteredList.get(position).isChecked = "true";
                                filteredList.get(position).isAdded = "true";

                                // Only a code not already in the searched list is appended, so
                                // icdIds stay unique there.
                                if (!isSameIcdAlreadyPresent)
                                    addedIcdList.add(filteredList.get(position));

                                // The selected list always receives the tapped item, so its size
                                // counts toward the 12-item cap.
                                fiteredICDList.add(filteredList.get(position));

                                // Changes are written back to the shared patient object so
                                // fragments and later screens see the same selection.
                                singlePatient.setSearchedICDsList(addedIcdList);
                                singlePatient.setFilteredICDsList(fiteredICDList);
                            } else {
                                // Deselecting clears the row flags; matching searched-list entries
                                // marked isExisting "yes" are kept but unflagged, and others are
                                // removed. For example, with [A(existing yes), B(no)], deselecting
                                // B leaves [A], while deselecting A leaves A in place, unchecked.
                                filteredList.get(position).isChecked = "false";
                                filteredList.get(position).isAdded = "false";

                                if (addedIcdList != null && addedIcdList.size() > 0) {
                                    for (int i = 0; i < addedIcdList.size(); i++) {
                                        if (filteredList.get(position).icdId.equals(addedIcdList.get(i).icdId)) {
                                            if (addedIcdList.get(i).isExisting.equals("yes")) {
                                                addedIcdList.get(i).isChecked = "false";
                                                addedIcdList.get(i).isAdded = "false";
                                                addedIcdList.set(i, addedIcdList.get(i));
                                            } else {
                                                addedIcdList.remove(i);
                                            }
                                        }
                                    }
                                }

                                // Every selected-list entry with the same icdId is dropped,
                                // lowering the count checked against the cap.
                                for (int i = 0; i < fiteredICDList.size(); i++) {
                                    if (filteredList.get(position).icdId.equals(fiteredICDList.get(i).icdId)) {
                                        fiteredICDList.remove(i);
                                    }
                                }

                                singlePatient.setSearchedICDsList(addedIcdList);
                                singlePatient.setFilteredICDsList(fiteredICDList);

                            }
                        } else {
                            // At the cap, deselection follows the same steps as above, then
                            // SetFilterICDList rebuilds the selected list from the checked entries
                            // of the searched list.
                            if (filteredList.get(position).isChecked.equals("true")) {
                                filteredList.get(position).isChecked = "false";
                                filteredList.get(position).isAdded = "false";

                                if (addedIcdList != null && addedIcdList.size() > 0) {
                                    for (int i = 0; i < addedIcdList.size(); i++) {
                                        if (filteredList.get(position).icdId.equals(addedIcdList.get(i).icdId)) {
                                            if (addedIcdList.get(i).isExisting.equals("yes")) {
                                                addedIcdList.get(i).isChecked = "false";
                                                addedIcdList.get(i).isAdded = "false";
                                                addedIcdList.set(i, addedIcdList.get(i));
                                            } else {
                                                addedIcdList.remove(i);
                                            }
                                        }
                                    }
                                }

                                for (int i = 0; i < fiteredICDList.size(); i++) {
                                    if (filteredList.get(position).icdId.equals(fiteredICDList.get(i).icdId)) {
                                        fiteredICDList.remove(i);
                                    }
                                }

                                singlePatient.setSearchedICDsList(addedIcdList);
                                singlePatient.setFilteredICDsList(fiteredICDList);

                                SetFilterICDList();
                            } else
                                ShowToastMsg("You can select only 12 ICD");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            e_search_icd_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The query tracks every edit, so the search button and the keyboard action
                    // both read the latest text.
                    searchQuery = editable.toString();
                }
            });

            search_icd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button hides the keyboard both through the focused view and through the
                    // input's own window token before reading the query and searching.
                    isSearched[0]=true;
                    closeKeyboard();
                    search_msg.setVisibility(View.GONE);
                    closeKeyboard(activity, e_search_icd_input.getWindowToken());
                    searchQuery = e_search_icd_input.getText().toString();
                    SearchICD();
                }
            });

            // The dialog is created and shown before its close controls are wired, and touches
            // outside it do not dismiss it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setView(layout);
            final AlertDialog search_icd_alert = alertDialogBuilder.create();
            search_icd_alert.show();
            search_icd_alert.setCanceledOnTouchOutside(false);

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog refreshes the existing-ICD page with status 0 so
                    // selections made in the search appear there.
                    ExistingICDFragment tab1Fragment = (ExistingICDFragment) adapter.getItem(0);
                    tab1Fragment.UpdateExistingIcdList(0, singlePatient);
                    search_icd_alert.dismiss();
                }
            });
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExistingICDFragment tab1Fragment = (ExistingICDFragment) adapter.getItem(0);
                    tab1Fragment.UpdateExistingIcdList(0, singlePatient);
                    search_icd_alert.dismiss();
                }
            });

            // The dialog window's current attributes are copied and then widened to the full
            // screen width, with height wrapping its content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = search_icd_alert.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a yes/no confirmation; only Yes calls Logout, while No and the close control just
     * dismiss.
     */
    public void LogOutLayout() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.pop_up_delete_alert_layout_new, null);

            TextView heading = (TextView) layout.findViewById(R.id.heading);
            TextView pop_msg = (TextView) layout.findViewById(R.id.pop_msg);
            LinearLayout close_pop = (LinearLayout) layout.findViewById(R.id.close_pop);
            TextView no = (TextView) layout.findViewById(R.id.no);
            TextView yes = (TextView) layout.findViewById(R.id.yes);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setView(layout);
            final AlertDialog logout_alert = alertDialogBuilder.create();
            logout_alert.show();
            logout_alert.setCanceledOnTouchOutside(false);

            pop_msg.setText("Do you want to logout?");

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logout_alert.dismiss();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logout_alert.dismiss();
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logout();
                    logout_alert.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy library so its custom fonts apply to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the options popup is visible, a touch outside its screen bounds hides it and
        // consumes the event, so the touch does not reach views beneath. Other touches go through
        // normal dispatch.
        int touchCoordinateX = (int) event.getRawX();
        int touchCoordinateY = (int) event.getRawY();
        if (!isLayoutWithinBounds(touchCoordinateX, touchCoordinateY)) {
            if (options_layout.getVisibility() == View.VISIBLE) {
                options_layout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares raw screen coordinates with the layout's on-screen rectangle, edges included. For
     * example, a layout at (500,100) sized 200 by 300 covers x 500 to 700 and y 100 to 400, so a
     * touch at (710,150) is outside.
     */
    boolean isLayoutWithinBounds(int apiX, int apiY) {
        /*
         * apiX and apiY represent the coordinate of touch in screen not your layout
         * so if your layout is not start from 0,0 point then we have to add its starting points like marginLeft and marginTop
         */
        int location[] = new int[2];

        options_layout.getLocationOnScreen(location);
        int startingPointX = location[0];
        int startingPointY = location[1];
        int marginTop = startingPointY; // there is no marginTop
        int marginLeft = startingPointX; // there is no marginLeft
        int initialPointX = marginLeft;
        int initialPointY = marginTop;
        int finalPointX = marginLeft + options_layout.getWidth();
        int finalPointY = marginTop + options_layout.getHeight();

        boolean isInXRange = (apiX >= initialPointX && apiX <= finalPointX);
        boolean isInYRange = (apiY >= initialPointY && apiY <= finalPointY);

        if (isInXRange && isInYRange)
            return true;
        else
            return false;
    }


    /**
     * Puts custom views with fixed labels on tabs 0 and 1, hiding the separator on the first.
     */
    private void setupTabIcons() {
        LayoutInflater inflater = LayoutInflater.from(this);

        View views = inflater.inflate(R.layout.custom_tab, null);
        TextView tab1 = (TextView) views.findViewById(R.id.tab);
        tab1.setText("Existing ICD");

        View separator_lines = views.findViewById(R.id.separator_line);
        separator_lines.setVisibility(View.GONE);

        tabLayout.getTabAt(0).setCustomView(views);

        View view1 = inflater.inflate(R.layout.custom_tab, null);
        TextView tab2 = (TextView) view1.findViewById(R.id.tab);
        tab2.setText("Search");
        tabLayout.getTabAt(1).setCustomView(view1);
    }

    /**
     * Fragments must be added before setAdapter, since getCount reads the fragment list size when
     * the pager binds; this adapter holds one page.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new ExistingICDFragment(), "Existing ICD");
        viewPager.setAdapter(adapter);

    }

    /**
     * Keeps its own fragment and title lists; addFrag appends to both so a position indexes
     * matching entries.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The stored fragment instances are returned rather than new ones, so casts on getItem
            // reach the fragment on screen. The title list runs parallel to the fragment
            // list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the screen is recreated the pager shows the fragments it restored, not the
            // new ones added; the list then takes those, so getItem reaches the page on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the list filled by addFrag, which setupWithViewPager uses as tab
            // labels.
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Replaces the list that row clicks index into by reference, with no copy, so later changes to
     * the caller's list are seen here.
     */
    public void UpdateFilteredList(ArrayList<ICDsList> mFilteredList) {
        filteredList = mFilteredList;
    }

    /**
     * Clears stored preferences and the patient object's static state, then opens login with the
     * task cleared so Back cannot return to signed-in screens.
     */
    private void Logout() {
        helper.clearAllData(activity);
        SinglePatient.reset();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        singlePatient = (SinglePatient) getApplication();
        // When another screen has set the patient's ICD flag to "yes", the existing-ICD page is
        // refreshed with status 3 on return; a null flag is skipped before equals.
        if (singlePatient.getICDFlag() != null && singlePatient.getICDFlag().equals("yes")) {
            ExistingICDFragment tab1Fragment = (ExistingICDFragment) adapter.getItem(0);
            tab1Fragment.UpdateExistingIcdList(3, singlePatient);
        }
    }

    public SinglePatient getSinglePatient() {
        return singlePatient;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is cleared on the shared patient object after the back navigation so it does
        // not trigger the status-3 refresh again.
        singlePatient.setICDFlag("");
    }
    /**
     * Hides the keyboard using the focused view's window token and does nothing when no view has
     * focus.
     */
    public void closeKeyboard() {
        try {
            // this will give us the view which is currently focus in this layout
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static variant that takes an explicit window token, for when the view owning the keyboard
     * may not be the focused one.
     */
    public static void closeKeyboard(Context context,
                                     IBinder windowToken) {
        ((InputMethodManager) context
                .getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(windowToken, 0);
    }
    private void SearchICD() {
        // Queries under three characters, or null, show an error on the input and hide Done
        // without any request. For example, "E1" is rejected while "E11" starts a search.
        if(searchQuery!=null&&searchQuery.length()>=3) {
            e_search_icd_input.setError(null);
            generateIcdAdapter();
            done.setVisibility(View.VISIBLE);
        }else{
            done.setVisibility(View.GONE);
            e_search_icd_input.setError("Minimum 3 character required");
        }
    }
    private void generateIcdAdapter() {
        closeKeyboard();
        // Connectivity is checked before starting, and a new task is created each time because an
        // AsyncTask instance can run only once.
        if (isInternetConnection()) {
            GetIcdListAsyncTask task = new GetIcdListAsyncTask();
            task.execute();

        } else
            ShowToastMsg("no internet connection");
    }

    private void showNotificationMessage(String msg) {
        try {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_submitted_notification_pop_new, null);
            // The popup fills the screen and is focusable; its background drawable dims what lies
            // behind, and outside touches may dismiss it.
            final PopupWindow notification_pop_up = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

            TextView alert_ok = (TextView) layout.findViewById(R.id.alert_ok);
            TextView heading = (TextView) layout.findViewById(R.id.heading);
            TextView pop_msg = (TextView) layout.findViewById(R.id.pop_msg);

            LinearLayout close_pop = (LinearLayout) layout.findViewById(R.id.close_pop);
            pop_msg.setText(msg);
            heading.setText("Alert");

            alert_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notification_pop_up.dismiss();
                }
            });

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notification_pop_up.dismiss();
                }
            });

            notification_pop_up.setOutsideTouchable(true);
            notification_pop_up.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_blur)));
            notification_pop_up.setAnimationStyle(R.style.Animation);
            notification_pop_up.showAtLocation(layout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the lower-cased query against each item's icdId followed by its short description.
     * Prefix matches are listed first, then items that contain the query elsewhere, so no item
     * appears twice. For example, with query "e11", an item whose id starts with E11 comes before
     * one that has "e11" only inside its description.
     */
    public void generateAdapter(String text) {
        text = text.toLowerCase();
        filteredList = new ArrayList<>();
        for (int i = 0; i < listICDs.size(); i++) {
            String mICDId = listICDs.get(i).icdId.toLowerCase();
            String mDesc = listICDs.get(i).shortDescription.toLowerCase();
            mICDId = mICDId + mDesc;
            if (mICDId.startsWith(text)) {

                filteredList.add(listICDs.get(i));
            }
        }

        // adding contains icd
        for (int i = 0; i < listICDs.size(); i++) {
            String mICDId = listICDs.get(i).icdId.toLowerCase();
            String mDesc = listICDs.get(i).shortDescription.toLowerCase();
            mICDId = mICDId + mDesc;
            if (mICDId.contains(text) && !mICDId.startsWith(text)) {

                filteredList.add(listICDs.get(i));
            }
        }

        if (filteredList != null && filteredList.size() > 0) {
            no_records_icd.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            // Sectioning must run before the adapter is built, because it sets existingIcdLimit,
            // which the adapter receives.
            filteredList = getSectionedList(filteredList);
            itemAdapter = new SearchICDsRecyclerAdapter(mContext, filteredList, 1,existingIcdLimit);
            recyclerView.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        } else {
            no_records_icd.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
    /**
     * Stable partition: items whose isAdded is "false" keep their order at the front, then those
     * with "true". For example, [A false, B true, C false] becomes [A, C, B] with existingIcdLimit
     * 2. Items with any other isAdded value are left out.
     */
    private ArrayList<ICDsList> getSectionedList(ArrayList<ICDsList> filteredList) {
        ArrayList<ICDsList> sectionedList = new ArrayList<>();
        for (int i=0;i<filteredList.size();i++)
        {
            ICDsList icdItem=filteredList.get(i);
            if(icdItem.isAdded.equals("false")) {
                sectionedList.add(icdItem);
            }

        }
        existingIcdLimit=sectionedList.size();
        for (int i=0;i<filteredList.size();i++)
        {
            ICDsList icdItem=filteredList.get(i);
            if(icdItem.isAdded.equals("true"))
                sectionedList.add(icdItem);
        }
        return sectionedList;

    }

    /**
     * Replaces each search result with the patient's searched-list entry of the same icdId, so
     * both lists share one object and its flags. Status 3 then resets every flag and re-marks only
     * codes in the selected list, and the result is sectioned and rebound. An empty result list
     * just hides the recycler.
     */
    public void UpdateICDList(int Status,SinglePatient singlePatient) {
        if (listICDs != null && listICDs.size() > 0) {
            int index = 0;
            for (ICDsList list : listICDs) {
                addedIcdList = singlePatient.getSearchedICDsList();
                for (ICDsList list1 : addedIcdList) {
                    if (list1.icdId.equals(list.icdId)) {
                        listICDs.set(index, list1);
                    }
                }
                index++;
            }
            if(Status==3)
            {
                fiteredICDList = singlePatient.getFilteredICDsList();
                if (fiteredICDList != null && fiteredICDList.size() > 0) {
                    // Status 3 is applied only when the patient's selected list is non-empty;
                    // otherwise the merged flags are kept as they are.
                    for(int i=0;i<listICDs.size();i++) {
                        listICDs.get(i).isChecked="false";
                        listICDs.get(i).isAdded="false";
                        listICDs.set(i,listICDs.get(i));

                        for(int j=0;j<fiteredICDList.size();j++){
                            if(listICDs.get(i).icdId.equals(fiteredICDList.get(j).icdId))
                            {
                                listICDs.get(i).isChecked="true";
                                listICDs.get(i).isAdded="true";
                                listICDs.set(i,listICDs.get(i));
                            }
                        }
                    }
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            // Sectioning makes a new list, so listICDs no longer refers to the object it held
            // before this call.
            listICDs = getSectionedList(listICDs);
            itemAdapter = new SearchICDsRecyclerAdapter(mContext, listICDs, 1,existingIcdLimit);
            recyclerView.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the selected list as the checked entries of the patient's searched list, in their
     * order, and stores it on the patient.
     */
    private void SetFilterICDList() {

        fiteredICDList = new ArrayList<>();
        ArrayList<ICDsList>searchedList=new ArrayList<>();
        searchedList = singlePatient.getSearchedICDsList();
        if (searchedList != null && searchedList.size() > 0) {
            for (int i = 0; i < searchedList.size(); i++) {
                if (searchedList.get(i).isChecked.equals("true"))
                    fiteredICDList.add(searchedList.get(i));
            }

        }
        singlePatient.setFilteredICDsList(fiteredICDList);
    }

    /**
     * Reads the bundled asset in one pass, sizing the buffer from available(), and decodes it as
     * UTF-8; any exception returns null.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mContext.getResources().getAssets().open("cpt_icd_response" +
                    ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground does the network call and parsing off
     * the main thread, and onPostExecute updates views on the main thread. isSuccess and
     * icdCptRequestStatus carry the outcome between them.
     */
    private class GetIcdListAsyncTask extends AsyncTask<Void, Integer, Void> {
        boolean isSuccess;
        ProgressDialog progressDialog;
        int icdCptRequestStatus;

        @Override
        protected void onPreExecute() {
            progressDialog = MyCustomProgressDialog.ctor(mContext, "Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Connectivity is checked again on the background thread, since it may have changed
            // after generateIcdAdapter's check.
            if (isInternetConnection()) {
                connected = true;
                IcdRequestData icdRequest = new IcdRequestData();
                // The request body is built from the query field as it stands when the task runs.
                icdRequest.setSSTR(searchQuery);
                String requestData = icdRequest.constructRequestData();
                System.out.println("icdList Request >>> " + requestData);
                String url = "https://pms.chargeservice.example/chargeCapture/app/searchIcdDatas";
                System.out.println("icdList Request URL >>> " + url);
                icdListResponse = new ServiceRequestPOSTImpl().requestService(url, requestData);

                System.out.println("icdList Response >>> " + icdListResponse);

                // A null or empty body counts as a failed request while still connected, so the
                // request-failed toast is shown.
                if (icdListResponse == null || icdListResponse.length() <= 0) {
                    isSuccess = false;
                    connected = true;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(icdListResponse);
                        icdCptRequestStatus = jsonObject.getInt("status");
                        // Both status 0 and status 1 count as success, and each captures
                        // statusMessage; any other status is a failure. A missing field throws
                        // JSONException, which also fails.
                        if (icdCptRequestStatus == 0) {
                            statusMessage = jsonObject.getString("statusMessage");
                            isSuccess = true;
                        } else if (icdCptRequestStatus == 1) {
                            statusMessage = jsonObject.getString("statusMessage");
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    } catch (JSONException e) {
                        isSuccess = false;
                        System.out.println("JSONException" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                isSuccess = false;
                connected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress dialog is dismissed before any branch so it never stays open after the
            // task ends.
            progressDialog.dismiss();
            if (isSuccess) {
                if (icdCptRequestStatus == 0) {
                    done.setVisibility(View.VISIBLE);
                    System.out.println("Icd Cpt List Data Response >> " + icdListResponse);
                    // A fresh list replaces earlier results, and filteredList is pointed at it so
                    // clicks index the new items.
                    listICDs = new ArrayList<>();
                    filteredList = listICDs;
                    try {
                        JSONObject jsonObject = new JSONObject(icdListResponse);
                        icdDatas = jsonObject.getJSONArray("icdDatas");
                        if (icdDatas != null && icdDatas.length() > 0) {

                            for (int i = 0; i < icdDatas.length(); i++) {
                                JSONObject object = icdDatas.getJSONObject(i);
                                Bundle data = new Bundle();
                                String recordId = object.getString("recordId");
                                String icdId = object.getString("icdId");
                                String icdType = object.getString("icdType");
                                String header = object.getString("header");
                                String shortDescription = object.getString("shortDescription");
                                String mediumDescription = object.getString("mediumDescription");
                                String longDescription = object.getString("longDescription");
                                String statementDescription = object.getString("statementDescription");
                                String sex = object.getString("sex");
                                String effectiveDate = object.getString("effectiveDate");
                                String inactiveDate = object.getString("inactiveDate");
                                String updatedAt = object.getString("updatedAt");

                                data.putString("recordId", recordId);
                                data.putString("icdId", icdId);
                                data.putString("icdType", icdType);
                                data.putString("header", header);
                                data.putString("shortDescription", shortDescription);
                                data.putString("mediumDescription", mediumDescription);
                                data.putString("longDescription", longDescription);
                                data.putString("statementDescription", statementDescription);
                                data.putString("sex", sex);
                                data.putString("effectiveDate", effectiveDate);
                                data.putString("inactiveDate", inactiveDate);
                                data.putString("updatedAt", updatedAt);

                                // Each parsed item starts unchecked, not existing and not added,
                                // as string flags; UpdateICDList below swaps in already-added
                                // entries.
                                data.putString("isChecked", "false");
                                data.putString("isExisting", "no");
                                data.putString("isAdded", "false");


                                listICDs.add(new ICDsList(data));
                            }
                            if (listICDs != null && listICDs.size() > 0) {
                                no_records_icd.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // The parsed results are stored on the patient object, and the
                                // first adapter uses limit -1 because nothing has been sectioned
                                // yet.
                                singlePatient.setIcdSearchResultList(listICDs);
                                itemAdapter = new SearchICDsRecyclerAdapter(mContext, listICDs, 1, -1);
                                recyclerView.setAdapter(itemAdapter);
                            } else {
                                no_records_icd.setText("No Record Found");
                                no_records_icd.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            no_records_icd.setText("No Record Found");
                            no_records_icd.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    filteredList = listICDs;
                    // Merges the new results with the patient's added codes and rebinds a
                    // sectioned list, replacing the adapter set above.
                    UpdateICDList(0,singlePatient);
                } else if (icdCptRequestStatus == 1) {
                    done.setVisibility(View.GONE);
                    // Status 1 shows the server's message in place of results.
                    no_records_icd.setText(statusMessage);
                    no_records_icd.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                done.setVisibility(View.GONE);
                // connected separates a lost network from a failed or unreadable response in the
                // toast shown.
                if (!connected)
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                else ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
            }
        }
    }

    public boolean isInternetConnection() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo can return null when no network is active, which counts as no
        // connection.
        return info != null && info.isConnected();

    }

    public void ShowToastMsg(String msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflates the custom toast layout, with the activity's custom_toast_layout view passed as
        // the parent for layout parameters.
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.custom_toast_layout));
        TextView textToShow = (TextView) layout.findViewById(R.id.textToShow);
        textToShow.setText(msg);
        Toast toast = new Toast(getApplicationContext());
        // The toast sits at the bottom, raised 100 pixels, and uses the long duration.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
