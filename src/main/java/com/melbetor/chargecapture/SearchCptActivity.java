/*
 * Hosts a two-page pager for searching CPT codes and reviewing those already added for the current
 * patient, along with a side drawer and an options panel for logout, facility change, help and
 * about. onCreate puts fresh empty CPT, modifier and ICD collections on the shared application
 * object SinglePatient, then wires the pager, tabs and listeners. Switching to the second page
 * while at least one CPT is added starts a background task. That task posts a request, keeps the
 * raw reply in ModifierListResponse, merges default modifiers into the shared CPT-to-modifier map
 * and then refreshes the added-CPTs page. Public methods such as ShowAddedCPTsFragment and
 * getSinglePatient expose page navigation and the shared patient object to other code.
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
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.Utilities.ModifierList;
import com.melbetor.chargecapture.Utilities.MyCustomProgressDialog;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.fragments.AddedCPTsFragment;
import com.melbetor.chargecapture.fragments.SearchCPTsFragment;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.dataRequests.provider.ModifierListRequestData;
import com.melbetor.chargecapture.service.request.ServiceRequestPOSTImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchCptActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Built in setupViewPager and holding the live fragment instances that onPageSelected,
     * onResume and UpdateDefaultModifierForCPT cast by index: 0 is the search page, 1 the
     * added-CPTs page.
     */
    ViewPagerAdapter adapter;
    /**
     * Options panel hidden by its logout and add-modifier clicks, and by dispatchTouchEvent when a
     * touch lands outside it.
     */
    LinearLayout options_layout;
    Context mContext;
    SinglePatient singlePatient;
    /**
     * Index of the last page the pager reported as selected; it stays -1 until the first
     * onPageSelected call, so onResume refreshes nothing on a fresh screen.
     */
    int TAG_Position = -1;
    Activity activity;
    PreferenceHelper helper;
    String facilityName;
    /**
     * Written by the background task so that onPostExecute can tell a missing network (false) from
     * a failed or empty reply (true); starts as false.
     */
    Boolean connected = false;
    /**
     * Receives the statusMessage text of the modifier reply when its status is 0 or 1.
     */
    String statusMessage = "";
    /**
     * Raw body of the last modifier reply, written on the background thread and parsed again on
     * the main thread by UpdateModifierWithCPT. It must therefore be set before that method runs.
     */
    String ModifierListResponse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView or the framework throws;
        // together with the fullscreen flag it removes both the title bar and the status bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_search_cpt);
        mContext = this;
        activity = this;
        // The application object is cast to SinglePatient, so the values set below are seen by
        // every activity that reads the same object.
        singlePatient = (SinglePatient) getApplication();
        helper = new PreferenceHelper();
        singlePatient.setICDFlag("yes");
        // Each creation of this screen, including one after recreation, replaces the CPT list that
        // gates the second tab, the CPT-to-modifier map that UpdateModifierWithCPT fills, and the
        // ICD map with empty ones.
        singlePatient.setSearchedCPTsList(new ArrayList<>());
        singlePatient.setModifierMappedCptList(new HashMap<String, ArrayList<ModifierList>>());
        singlePatient.setIcdMappedCptList(new HashMap<>());
        // The facility name from preferences goes only to the drawer header; the top bar is given
        // the fixed title "CPT LIST" further down.
        facilityName = helper.getSelectedFacilityName(mContext);
        LinearLayout back_btn = findViewById(R.id.back_button);
        TextView facility_name = findViewById(R.id.facility_name);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ImageView close_drawer = navigationView.findViewById(R.id.close_drawer);
        TextView nav_facility_name = navigationView.findViewById(R.id.facility_name);
        ImageView facility_image = navigationView.findViewById(R.id.facility_image);
        LinearLayout change_facility = navigationView.findViewById(R.id.change_facility);
        LinearLayout reload_facility = navigationView.findViewById(R.id.reload_facility_data);
        LinearLayout sort_list = navigationView.findViewById(R.id.sort_list);
        // The reload and sort entries of the drawer are hidden on this screen, so no listeners are
        // attached to them.
        reload_facility.setVisibility(View.GONE);
        sort_list.setVisibility(View.GONE);
        LinearLayout help_layout = navigationView.findViewById(R.id.help_layout);
        LinearLayout about_us_layout = navigationView.findViewById(R.id.about_us_layout);
        LinearLayout logout_btn = navigationView.findViewById(R.id.logout_layout);
        nav_facility_name.setText(facilityName);
        // The drawer is closed first, then the confirmation dialog opens; the actual logout
        // happens only on its yes button.
        logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                LogOutLayout();
            }
        });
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
                // Resets the saved facility to id 0 and marks it as not set before returning to
                // HomeActivity.
                helper.setDefaultFacilityId(mContext,0);
                helper.setIsFacilitySet(mContext, false);
                Intent intent = new Intent(mContext, HomeActivity.class);
                // NEW_TASK combined with CLEAR_TASK empties the back stack, so Back from
                // HomeActivity cannot come back here; finish also ends this instance at once.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                activity.finish();
            }
        });
        about_us_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                startActivity(new Intent(mContext, AboutUsActivity.class));
            }
        });
        help_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                startActivity(new Intent(mContext, HelpActivity.class));
            }
        });
        ImageView options = (ImageView) findViewById(R.id.options);
        options_layout = (LinearLayout) findViewById(R.id.options_layout);
        TextView logout = findViewById(R.id.logout);
        TextView modifiers = findViewById(R.id.modifiers);
        TextView add_modifiers = findViewById(R.id.add_modifier);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter has to exist before setupWithViewPager, because the tab layout builds one
        // tab per adapter page; setupTabIcons then relies on tabs 0 and 1 being present.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Removes any earlier tab listeners before setupWithViewPager installs its own.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        facility_name.setText("CPT LIST");
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Hides any keyboard left open from the search field and records the page. Page 0
                // reloads the search list from the shared patient; page 1 fetches defaults, and
                // the task refreshes that page once it finishes.
                closeKeyboard();
                TAG_Position = i;
                if (TAG_Position >= 0) {
                    switch (i) {
                        case 0:
                            // The cast depends on page 0 being the SearchCPTsFragment added in
                            // setupViewPager; instantiateItem makes sure getItem returns the
                            // instance actually on screen.
                            SearchCPTsFragment searchFragment = (SearchCPTsFragment) adapter.getItem(TAG_Position);
                            searchFragment.RefreshCptList(singlePatient);
                            break;
                        case 1:
                            // Default modifiers are only fetched once at least one CPT was added
                            if (singlePatient.getSearchedCPTsList().size() > 0) {
                                // A new task starts on every visit to the tab. With no CPT added,
                                // no request is made and this listener does not refresh page 1.
                                new GetDefualtModifierList().execute();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                // The drawer opens from the end edge after the keyboard is hidden, so the keyboard
                // does not cover it.
                drawer.openDrawer(Gravity.END);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                options_layout.setVisibility(View.GONE);
                LogOutLayout();
            }
        });
        add_modifiers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                options_layout.setVisibility(View.GONE);
                ArrayList<CPTsList> cptList = new ArrayList<>();
                cptList = singlePatient.getSearchedCPTsList();
                // AddModifiersActivity opens only when the shared CPT list has entries; a null or
                // empty list shows the "minimum 1 CPT" popup instead.
                if (cptList != null && cptList.size() > 0) {
                    Intent intent = new Intent(mContext, AddModifiersActivity.class);
                    startActivity(intent);
                } else {
                    showSubmittedNotificationMessage();
                }
            }
        });
    }


    /**
     * Shows a yes/no dialog built from a custom layout. Only yes calls Logout; no and the close
     * icon just dismiss it. An exception while inflating or showing is printed, and no dialog
     * appears.
     */
    public void LogOutLayout() {
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View logout_view = inflater.inflate(R.layout.pop_up_delete_alert_layout_new, null);
            TextView heading = logout_view.findViewById(R.id.heading);
            TextView pop_msg = logout_view.findViewById(R.id.pop_msg);
            LinearLayout close_pop = logout_view.findViewById(R.id.close_pop);
            TextView no = logout_view.findViewById(R.id.no);
            TextView yes = logout_view.findViewById(R.id.yes);

            final AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
            alert_box.setView(logout_view);
            final AlertDialog logout_alert = alert_box.create();
            logout_alert.show();
            // Set after show, this stops taps outside from dismissing the dialog; Back can still
            // cancel it, since cancelable is left at its default.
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
                    // Logout starts LoginActivity and finishes this activity before the dismiss
                    // call runs.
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
        // The Calligraphy wrapper has to be applied in attachBaseContext so that views inflated by
        // this activity get its custom font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Every touch passes through here before any view sees it. While the options panel is visible,
     * a touch outside it only hides the panel and is consumed, so the view under the finger never
     * gets the tap. Touches inside the panel, or any touch while it is hidden, pass on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gets the x and y position of the event on screen
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        // Checks whether the event position is inside the layout's dimensions
        if (!isLayoutWithinBounds(x, y) && options_layout.getVisibility() == View.VISIBLE) {
            options_layout.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Checks raw screen coordinates against the panel's on-screen rectangle, edges included.
     * Example: a panel at (600, 100) sized 300 by 200 accepts x from 600 to 900 and y from 100 to
     * 300, so a touch at (599, 150) is outside.
     */
    boolean isLayoutWithinBounds(int x, int y) {
        int[] viewLocation = new int[2];
        options_layout.getLocationOnScreen(viewLocation);
        int layoutX = viewLocation[0];
        int layoutY = viewLocation[1];
        int layoutWidth = options_layout.getWidth();
        int layoutHeight = options_layout.getHeight();
        return x >= layoutX && x <= layoutX + layoutWidth && y >= layoutY && y <= layoutY + layoutHeight;
    }
    /**
     * Shows a full-screen focusable popup with fixed text saying no CPT was added; the OK button
     * and the close icon dismiss it. Exceptions are printed and nothing is shown.
     */
    private void showSubmittedNotificationMessage() {
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View notification_layout = inflater.inflate(R.layout.layout_submitted_notification_pop_new, null);
            final PopupWindow notification_pop_up = new PopupWindow(notification_layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            TextView alert_ok = (TextView) notification_layout.findViewById(R.id.alert_ok);
            TextView heading = notification_layout.findViewById(R.id.heading);
            TextView pop_msg = notification_layout.findViewById(R.id.pop_msg);
            LinearLayout close_pop = notification_layout.findViewById(R.id.close_pop);
            pop_msg.setText("Please add minimum \"1 CPT \" to proceed further!!");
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
            // The ColorDrawable from background_blur fills the match-parent popup window behind
            // its content, tinting the whole screen while it is open.
            notification_pop_up.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_blur)));
            notification_pop_up.setAnimationStyle(R.style.Animation);
            notification_pop_up.showAtLocation(notification_layout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to page 1 only when at least one CPT has been added. Changing the page fires
     * onPageSelected, which starts the default-modifier fetch; if page 1 is already shown, the
     * pager makes no listener call.
     */
    public void ShowAddedCPTsFragment() {
        ArrayList<CPTsList> cptList = new ArrayList<>();
        cptList = singlePatient.getSearchedCPTsList();
        if (cptList != null && cptList.size() > 0) {
            viewPager.setCurrentItem(1);
        } else {
            showNotificationMessage("Please add a CPT to proceed further");
        }
    }

    /**
     * Uses the same popup layout and dismiss behaviour as showSubmittedNotificationMessage, but
     * shows the text passed in by the caller.
     */
    private void showNotificationMessage(String message) {
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View notification_layout = inflater.inflate(R.layout.layout_submitted_notification_pop_new, null);
            final PopupWindow notification_pop_up = new PopupWindow(notification_layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            TextView alert_ok = (TextView) notification_layout.findViewById(R.id.alert_ok);
            TextView heading = notification_layout.findViewById(R.id.heading);
            TextView pop_msg = notification_layout.findViewById(R.id.pop_msg);
            LinearLayout close_pop = notification_layout.findViewById(R.id.close_pop);
            pop_msg.setText(message);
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
            notification_pop_up.showAtLocation(notification_layout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces each tab's default view with custom_tab and hides the separator line on tab 0 only.
     * getTabAt returns null for a tab that does not exist, so this must run after
     * setupWithViewPager.
     */
    private void setupTabIcons() {
        View searchTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        searchTabView.findViewById(R.id.separator_line).setVisibility(View.GONE);
        ((TextView) searchTabView.findViewById(R.id.tab)).setText("Search");
        tabLayout.getTabAt(0).setCustomView(searchTabView);
        View addedTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) addedTabView.findViewById(R.id.tab)).setText("Added CPT's");
        tabLayout.getTabAt(1).setCustomView(addedTabView);
    }

    /**
     * The order of the addFrag calls fixes the page indexes used elsewhere in this activity: 0 for
     * search and 1 for added CPTs.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new SearchCPTsFragment(), "Search");
        adapter.addFrag(new AddedCPTsFragment(), "Added CPT's");
        viewPager.setAdapter(adapter);

    }

    /**
     * Clears the stored preferences and resets the shared patient data, then opens LoginActivity
     * as a new task with the old stack cleared, so Back cannot return to the signed-in screens.
     */
    private void Logout() {
        helper.clearAllData(activity);
        SinglePatient.reset();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Keeps fragments and titles in parallel lists indexed by page. getItem returns the instances
     * on screen, which lets the activity cast them and call RefreshCptList directly.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of building a new one. FragmentPagerAdapter
            // calls this only when the fragment manager holds no fragment for that page.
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
            // Fragments and titles are appended together so the two lists stay aligned by page
            // index; both pages are added before setAdapter is called.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager reads these titles for the tabs, and setupTabIcons later replaces
            // them with custom views.
            return mFragmentTitleList.get(position);
        }
    }

    public SinglePatient getSinglePatient() {
        return singlePatient;
    }

    public void DeleteCPT(int position) {
    }

    /**
     * Hides the soft keyboard for the view that has focus. With no focused view nothing happens,
     * and any exception is ignored.
     */
    public void closeKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning to page 1, for example after AddModifiersActivity closes, reloads the
        // added list so that changes stored on the shared patient appear.
        if (TAG_Position == 1) {
            AddedCPTsFragment addedFragment = (AddedCPTsFragment) adapter.getItem(TAG_Position);
            addedFragment.RefreshCptList(singlePatient);
        }
    }

    /**
     * Runs the default-modifier request off the main thread. The progress dialog opens in
     * onPreExecute and closes in onPostExecute, which also refreshes page 1 whatever the outcome.
     * Fields written in doInBackground are read in onPostExecute after the task framework hands
     * control back.
     */
    private class GetDefualtModifierList extends AsyncTask<Void, Integer, Void> {

        /**
         * True for reply status 0 or 1, but only status 0, kept in modifierRequestStatus, leads to
         * a merge.
         */
        boolean isSuccess;
        int modifierRequestStatus;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = MyCustomProgressDialog.ctor(mContext, "Getting default modifiers...");
            progressDialog.show();

        }


        @Override
        protected Void doInBackground(Void... params) {
            if (isInternetConnection()) {
                connected = true;
                ModifierListRequestData modifierListRequestData = new ModifierListRequestData();
                modifierListRequestData.setContext(mContext);
                String url = "https://pms.example/chargeCapture/app" + "/getMapedModifierWithCpt";
                System.out.println("modifierList Request URL >>> " + url);
                System.out.println("modifierList Request >>> " + modifierListRequestData.constructRequestData());
                ServiceRequestPOSTImpl request = new ServiceRequestPOSTImpl();
                // requestService returns the body as a string; a null or empty body counts as a
                // failed request with the connection present.
                ModifierListResponse = request.requestService(url, modifierListRequestData.constructRequestData());
                System.out.println("ModifierList Response >>> " + ModifierListResponse);
                if (ModifierListResponse != null && ModifierListResponse.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(ModifierListResponse);
                        modifierRequestStatus = jsonObject.getInt("status");
                        // Status 0 and 1 both count as success with a message. Any other value, a
                        // missing key or invalid JSON counts as failure. Example: a reply with
                        // status 1 sets isSuccess, but onPostExecute then skips the merge because
                        // only status 0 merges.
                        if (modifierRequestStatus == 0) {
                            statusMessage = jsonObject.getString("statusMessage");
                            isSuccess = true;
                        } else if (modifierRequestStatus == 1) {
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
                } else {
                    isSuccess = false;
                    connected = true;
                }
            } else {
                isSuccess = false;
                connected = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any toast appears. Success with status 0 merges
            // defaults, success with status 1 does nothing more, and failure shows either the
            // no-internet or the request-failed toast depending on connected.
            progressDialog.dismiss();
            if (isSuccess) {
                if (modifierRequestStatus == 0) {
                    UpdateModifierWithCPT();
                }
            } else {
                if (!connected) {
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
            // This refresh runs on every path, so page 1 shows whatever the shared map holds, even
            // after a failed request.
            UpdateDefaultModifierForCPT();
        }
    }

    /**
     * Reads the connected state of the active network, and no active network gives false; this
     * checks only the link, not whether the server can be reached.
     */
    public boolean isInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void UpdateDefaultModifierForCPT() {
        // Index 1 must remain the AddedCPTsFragment, or this cast fails.
        AddedCPTsFragment addedFragment = (AddedCPTsFragment) adapter.getItem(1);
        addedFragment.RefreshCptList(singlePatient);
    }

    /**
     * Adds to the CPT id to modifiers map the default modifiers of CPTs not in it yet. Every
     * modifier is marked checked, so all defaults start selected.
     */
    public void UpdateModifierWithCPT() {
        // The stored map is kept, so modifiers already chosen for a CPT are not replaced by its
        // defaults on a later visit to the tab.
        HashMap<String, ArrayList<ModifierList>> modifierMappedCptList = singlePatient.getModifierMappedCptList();
        try {
            // Parses the stored reply again. A missing modifierDatas key or any missing field
            // throws, which stops the merge, while entries already set on the shared patient stay
            // there.
            JSONObject jObject = new JSONObject(ModifierListResponse);
            JSONArray jArray = jObject.getJSONArray("modifierDatas");
            // If an id appears twice in modifierDatas, the first entry with modifiers is kept.
            for (int j = 0; j < jArray.length(); j++) {
                JSONObject jObjectData = jArray.getJSONObject(j);
                String id = jObjectData.getString("id");
                if (modifierMappedCptList.containsKey(id)) {
                    continue;
                }
                // An id whose datas array is empty gets no map entry, which is why a later
                // duplicate of that id can still add modifiers.
                JSONArray dataArray = jObjectData.getJSONArray("datas");
                // Each CPT id gets its own list of default modifiers
                ArrayList<ModifierList> modifierList = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject details = dataArray.getJSONObject(i);
                    // Every field is read with getString, so one missing key in any modifier
                    // throws a JSONException and ends the whole merge.
                    String modifierId = details.getString("id");
                    String code = details.getString("code");
                    String modifiersTypeId = details.getString("modifiersTypeId");
                    String name = details.getString("name");
                    String description = details.getString("description");
                    String anesthesiaBaseUnit = details.getString("anesthesiaBaseUnit");
                    String status = details.getString("status");
                    String created_by = details.getString("created_by");
                    String updated_by = details.getString("updated_by");
                    String created_at = details.getString("created_at");
                    String updated_at = details.getString("updated_at");
                    String deleted_at = details.getString("deleted_at");
                    Bundle bundle = new Bundle();
                    bundle.putString("id", modifierId);
                    bundle.putString("code", code);
                    bundle.putString("modifiersTypeId", modifiersTypeId);
                    bundle.putString("name", name);
                    bundle.putString("description", description);
                    bundle.putString("anesthesiaBaseUnit", anesthesiaBaseUnit);
                    bundle.putString("status", status);
                    bundle.putString("created_by", created_by);
                    bundle.putString("updated_by", updated_by);
                    bundle.putString("created_at", created_at);
                    bundle.putString("updated_at", updated_at);
                    bundle.putString("deleted_at", deleted_at);
                    // isChecked is stored as the string "true", not as a boolean, in the same way
                    // as the other fields.
                    bundle.putString("isChecked", "true");
                    // ModifierList receives a new Bundle copied from the one just filled.
                    modifierList.add(new ModifierList(new Bundle(bundle)));
                    // put runs once per modifier, but it always stores the same list object under
                    // id, so after the inner loop the entry holds every modifier for that CPT.
                    modifierMappedCptList.put(id, modifierList);
                    singlePatient.setModifierMappedCptList(modifierMappedCptList);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates custom_toast, fills in the message and shows it as a long toast at the bottom,
     * raised by a y offset of 100 pixels.
     */
    public void ShowToastMsg(String message) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_layout));
        final TextView textToShow = layout.findViewById(R.id.textToShow);
        textToShow.setText(message);
        final Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public void SavePatientCharge() {

    }

}
