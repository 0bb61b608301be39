/*
 * Shows the facility list, lets the user pick a facility and optionally make it the default, and
 * then moves on to patient search. When a default facility is already stored, onCreate opens
 * PatientSearchActivity and finishes this activity. Otherwise it builds FacilityList entries from
 * the cached JSON in preferences into facilitySortList, and that list backs the RecyclerView. The
 * search box, the sort popup and the GetFacilityList background task all work on that one list:
 * search shows a filtered copy, sorting reorders the list in place, and the task appends newly
 * parsed entries to it. The drawer and the options menu lead to sorting, help, about, the privacy
 * policy and a confirmed logout that clears stored data.
 */
package com.melbetor.chargecapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Adapter.FacilityRecyclerAdapter;
import com.melbetor.chargecapture.Utilities.FacilityList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.dataRequests.provider.FacilityListRequestData;
import com.melbetor.chargecapture.service.request.ServiceRequestPOSTImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends AppCompatActivity {
    private ArrayList<FacilityList> listFacilities = new ArrayList<>();
    FacilityRecyclerAdapter itemAdapter;
    Context mContext;
    Activity activity;
    RecyclerView recyclerView;
    LinearLayout options_layout;
    /**
     * Last sort picked in the sort popup: 0 means none yet, 1 is name A to Z, 2 is name Z to A, 3
     * is created_at oldest first and 4 is newest first. It keeps its value between popups so the
     * matching radio button is pre-checked.
     */
    int selection_TAG = 0;

    Button show_selected_facility;

    /**
     * isFacilitySet holds the stored default flag read in onCreate. connected is written by
     * GetFacilityList's background step and read in onPostExecute to choose the failure toast.
     */
    Boolean isFacilitySet = false, connected = false;

    PreferenceHelper helper;

    SharedPreferences.Editor editor;

    /**
     * facilityListResponse first holds the cached facility JSON from preferences and is replaced
     * by GetFacilityList with the raw server reply. If it is an empty string, new JSONObject
     * throws in onCreate and the list stays empty. statusMessage carries the server's message from
     * the background step to the toast shown for status 1.
     */
    String userName, facilityListResponse = "", statusMessage = "";

    TextView no_records_facility;

    /**
     * Array from the most recent facility response parse; it is reassigned on every parse and read
     * only inside the parsing loops.
     */
    JSONArray facility_list_array;
    // Sorting
    ArrayList<FacilityList> facilitySortList = new ArrayList<>();
    /**
     * Compares facilityName with String.compareTo, which is case-sensitive and works by UTF-16
     * code. For example, "Zeta" sorts before "alpha" because 'Z' (90) is lower than 'a' (97).
     */
    public class CustomComparator implements Comparator<FacilityList> {
        @Override
        public int compare(FacilityList o1, FacilityList o2) {
            return o1.facilityName.compareTo(o2.facilityName);
        }
    }
    /**
     * Compares created_at as plain strings, so the order is chronological only when every value
     * uses one fixed-width format with the most significant part first. Entries parsed without
     * created_at carry "" and come first in ascending order.
     */
    public class CustomDateComparator implements Comparator<FacilityList> {
        @Override
        public int compare(FacilityList o1, FacilityList o2) {
            return o1.created_at.compareTo(o2.created_at);
        }
    }

    /**
     * The sort popup currently shown. Its option handlers dismiss it through this field, so the
     * field always points at the most recently created popup.
     */
    AlertDialog alertDialog;

    EditText e_search_facility_input;

    /**
     * Last-modified stamp from the cached response; it is stored as the facility list version
     * while entries are parsed.
     */
    String facilityLastModifiedDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        // The fullscreen flag hides the status bar for this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        mContext = this;
        activity = this;

        helper = new PreferenceHelper();

        userName = helper.getUserName(mContext);

        isFacilitySet = helper.getIsFacilitySet(mContext);

        facilityListResponse = helper.getFacilityListData(mContext);

        // A stored default facility skips the list: patient search starts and this activity
        // finishes. finish() does not return from onCreate, so the view setup below still runs on
        // the finishing activity.
        if(isFacilitySet) {
            Intent next_list = new Intent(mContext, PatientSearchActivity.class);
            next_list.putExtra("isSubmit", "No");
            startActivity(next_list);
            activity.finish();
        }

        LinearLayout back_button = (LinearLayout) findViewById(R.id.back_button);
        TextView facility_name = (TextView) findViewById(R.id.facility_name);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ImageView close_drawer = (ImageView)navigationView.findViewById(R.id.close_drawer);
        TextView drawer_user_name = (TextView) navigationView.findViewById(R.id.facility_name);
        ImageView facility_image = (ImageView) navigationView.findViewById(R.id.facility_image);
        LinearLayout change_facility = (LinearLayout)navigationView.findViewById(R.id.change_facility);
        LinearLayout reload = (LinearLayout)navigationView.findViewById(R.id.reload_facility_data);
        change_facility.setVisibility(View.GONE);
        reload.setVisibility(View.GONE);
        LinearLayout sort_list = (LinearLayout)navigationView.findViewById(R.id.sort_list);
        LinearLayout help_layout = (LinearLayout)navigationView.findViewById(R.id.help_layout);
        LinearLayout about_us_layout = (LinearLayout)navigationView.findViewById(R.id.about_us_layout);
        LinearLayout private_policy_layout =(LinearLayout)navigationView.findViewById(R.id.privacy_policy_layout);
        private_policy_layout.setVisibility(View.VISIBLE);
        LinearLayout logout_layout = (LinearLayout)navigationView.findViewById(R.id.logout_layout);

        // The drawer is attached to the END edge (the right side in left-to-right layouts), and
        // each drawer entry closes it before acting.
        close_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.END);
            }
        });

        sort_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.END);
                ShowSortingOptions();
            }
        });

        logout_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.END);
                LogOutLayout();

            }
        });

        about_us_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.END);
                Intent i = new Intent(mContext, AboutUsActivity.class);
                startActivity(i);
            }
        });

        help_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.END);
                Intent i = new Intent(mContext, HelpActivity.class);
                startActivity(i);
            }
        });

        private_policy_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.END);
                // Hands the privacy policy URL to whatever app handles ACTION_VIEW; startActivity
                // throws ActivityNotFoundException if no such app exists.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/privacypolicy"));
                startActivity(intent);
            }
        });

        ImageView sync = (ImageView)findViewById(R.id.sync);

        ImageView options = (ImageView)findViewById( R.id.options);

        options_layout = (LinearLayout)findViewById( R.id.options_layout);

        TextView sorting = (TextView)findViewById( R.id.sorting);
        TextView filter = (TextView)findViewById( R.id.filter);
        TextView logout = (TextView)findViewById( R.id.logout);

        show_selected_facility = (Button) findViewById(R.id.show_selected_facility);

        e_search_facility_input = (EditText) findViewById(R.id.e_search_facility_input);

        recyclerView  = (RecyclerView) findViewById( R.id.recycler_view);
        no_records_facility = (TextView)findViewById(R.id.no_records_facility);

        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // relaying itself out when items change.
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);

        facility_name.setText("FACILITY LIST");
        drawer_user_name.setText(userName);

        // Parses the cached response in the facilityDatas format. A missing required key in any
        // entry throws JSONException, which ends the loop and leaves the entries added so far in
        // facilitySortList; the catch only logs.
        try {
            JSONObject mainObj = new JSONObject(facilityListResponse);
            // Only status 0 counts as a usable list. Any other status shows the no-record message,
            // and a missing status key throws into the catch below.
            if (mainObj.getInt("status") == 0) {

                facility_list_array = mainObj.getJSONArray("facilityDatas");

                facilityLastModifiedDate = mainObj.getString("facilityLastModifiedDate");

                if(facility_list_array != null && facility_list_array.length() > 0) {
                    for (int i = 0; i < facility_list_array.length(); i++) {

                        // The version is rewritten with the same value for every entry, so it is
                        // stored only when the array has at least one element.
                        helper.setFacilityListVersion(mContext, facilityLastModifiedDate);
                        System.out.print("getFacilityListVersion " + helper.getFacilityListVersion(mContext));
                        JSONObject jsonObj = facility_list_array.getJSONObject(i);

                        System.out.println(">>>>>>>>>>>>" + facilityListResponse);

                        String facility_id = jsonObj.getString("id");
                        String shortName = jsonObj.getString("shortName");
                        String facilityName = jsonObj.getString("facilityName");
                        String city = jsonObj.getString("city");
                        String state = jsonObj.getString("state");
                        String pos = jsonObj.getString("pos");
                        String description = jsonObj.getString("description");
                        String specialityId = jsonObj.getString("specialityId");
                        String facilityNpi = jsonObj.getString("facilityNpi");
                        String claimFormat = jsonObj.getString("claimFormat");
                        String address = jsonObj.getString("address");
                        String phone = jsonObj.getString("phone");
                        String county = jsonObj.getString("county");
                        String countyName = jsonObj.getString("countyName");
                        String status = jsonObj.getString("status");
                        String no_of_visit_per_week = jsonObj.getString("no_of_visit_per_week");
                        // created_at is optional here: getString throws when the key is missing,
                        // and the empty default keeps the entry. Every other key is required.
                        String created_at = "";

                        try {
                            created_at = jsonObj.getString("created_at");
                        } catch (Exception e) {
                        }
                        String lastModifiedDate = jsonObj.getString("lastModifiedDate");

                        // Each entry is copied into a Bundle under the same names the JSON uses,
                        // and FacilityList is built from that Bundle.
                        Bundle facilityData = new Bundle();
                        facilityData.putString("id", facility_id);
                        facilityData.putString("shortName", shortName);
                        facilityData.putString("facilityName", facilityName);
                        facilityData.putString("city", city);
                        facilityData.putString("state", state);
                        facilityData.putString("pos", pos);
                        facilityData.putString("description", description);
                        facilityData.putString("specialityId", specialityId);
                        facilityData.putString("facilityNpi", facilityNpi);
                        facilityData.putString("claimFormat", claimFormat);
                        facilityData.putString("address", address);
                        facilityData.putString("phone", phone);
                        facilityData.putString("county", county);
                        facilityData.putString("countyName", countyName);
                        facilityData.putString("status", status);
                        facilityData.putString("no_of_visit_per_week", no_of_visit_per_week);
                        facilityData.putString("created_at", created_at);
                        facilityData.putString("lastModifiedDate", lastModifiedDate);

                        facilitySortList.add(new FacilityList(facilityData));
                    }

                    if (facilitySortList != null && facilitySortList.size() > 0) {

                        no_records_facility.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // On success an adapter is bound here and then again after the try block,
                        // both times over the same facilitySortList.
                        itemAdapter = new FacilityRecyclerAdapter(mContext, HomeActivity.this, facilitySortList);
                        recyclerView.setAdapter(itemAdapter);
                        itemAdapter.notifyDataSetChanged();
                    } else {
                        no_records_facility.setText("No Record Found");
                        no_records_facility.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }


                }
                else {
                    no_records_facility.setText("No Record Found");
                    no_records_facility.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            else {
                no_records_facility.setText("No Record Found");
                no_records_facility.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse failure, so the RecyclerView always gets an adapter over
        // facilitySortList. If parsing threw, that list is empty or partial, and
        // no_records_facility keeps whatever state it had before.
        itemAdapter = new FacilityRecyclerAdapter(mContext, HomeActivity.this, facilitySortList);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();


        // Hides the soft keyboard before opening the drawer.
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                drawer.openDrawer(GravityCompat.END);
            }
        });

        // Entries in options_layout hide that menu before acting; filter only hides it.
        sorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                options_layout.setVisibility(View.GONE);
                ShowSortingOptions();
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                options_layout.setVisibility(View.GONE);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                options_layout.setVisibility(View.GONE);
                LogOutLayout();
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Every edit filters the full list again through generateAdapter, after the new text is in
        // place.
        e_search_facility_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                generateAdapter(s.toString());
            }
        });
    }

    /**
     * Hides the soft keyboard using the focused view's window token. If nothing has focus there is
     * no token and nothing happens; any exception is ignored.
     */
    public void closeKeyboard() {
        try {
            // this will gonna give the reference of current focus
            View view = getCurrentFocus();

            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a confirmation dialog from a custom layout. Only the yes view logs out; close and no
     * only dismiss the dialog.
     */
    public void LogOutLayout() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popView = layoutInflater.inflate(R.layout.pop_up_delete_alert_layout_new, null);
            final TextView header = (TextView) popView.findViewById(R.id.heading);
            final TextView pop_up_msg = (TextView) popView.findViewById(R.id.pop_msg);
            final LinearLayout close_pop = (LinearLayout) popView.findViewById(R.id.close_pop);
            final TextView no = (TextView) popView.findViewById(R.id.no);
            final TextView yes = (TextView) popView.findViewById(R.id.yes);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setView(popView);
            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
            // Set after show: taps outside no longer dismiss the dialog, so the user has to use
            // one of its three views or the back key.
            dialog.setCanceledOnTouchOutside(false);

            pop_up_msg.setText("Do you want to logout?");

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout starts LoginActivity and finishes this activity before the dialog is
                    // dismissed.
                    Logout();
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a filtered copy of facilitySortList in two passes, so names that start with the text
     * come before names that only contain it. Each pass keeps the current sort order. Example: the
     * text "ma" over Summa House, Maple Care and Mason gives Maple Care, Mason, Summa House. An
     * empty text matches every name as a prefix and so restores the full list.
     */
    public void generateAdapter(String currentText) {
        // Lowercasing both sides makes the match case-insensitive; toLowerCase uses the default
        // locale.
        currentText = currentText.toLowerCase();

        ArrayList<FacilityList> temp_list = new ArrayList<>();

        for (int index = 0; index < facilitySortList.size(); index++) {

            if (facilitySortList.get(index).facilityName.toLowerCase().startsWith(currentText))
                temp_list.add(facilitySortList.get(index));
        }

        for (int index = 0; index < facilitySortList.size(); index++) {

            String lowerCaseName = facilitySortList.get(index).facilityName.toLowerCase();
            // The startsWith test leaves out names the first pass already added, so no facility
            // appears twice.
            if(lowerCaseName.contains(currentText) && !lowerCaseName.startsWith(currentText))
                temp_list.add(facilitySortList.get(index));
        }

        // The adapter gets the filtered copy, not facilitySortList. A later sort binds the full
        // list again, and the typed text stays in the box.
        if(temp_list.size() > 0) {
            no_records_facility.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            itemAdapter = new FacilityRecyclerAdapter(mContext, HomeActivity.this, temp_list);
            recyclerView.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        }
        else {
            // When nothing matches the list is hidden. The message text is not set here, so it
            // shows whatever was last written to it.
            no_records_facility.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the four sort choices as radio rows in a dialog. The listeners are on the row layouts,
     * not on the buttons. Each row stores its selection_TAG, updates the checks, dismisses the
     * dialog and reorders the list.
     */
    private void ShowSortingOptions()
    {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(R.layout.pop_up_sorting_layout, null);

        LinearLayout ascending_layout = (LinearLayout) popView.findViewById(R.id.ascending_layout);
        LinearLayout descending_layout = (LinearLayout) popView.findViewById(R.id.descending_layout);

        LinearLayout created_date_asc_layout = (LinearLayout) popView.findViewById(R.id.created_date_asc_layout);
        LinearLayout created_date_desc_layout = (LinearLayout) popView.findViewById(R.id.created_date_desc_layout);

        final RadioButton ascending = (RadioButton) popView.findViewById(R.id.ascending);
        final RadioButton descending = (RadioButton) popView.findViewById(R.id.descending);

        final RadioButton created_date_asc = (RadioButton) popView.findViewById(R.id.created_date_asc);
        final RadioButton created_date_desc = (RadioButton) popView.findViewById(R.id.created_date_desc);

        // Pre-checks the button for the last choice. Tag 0, meaning nothing has been chosen yet,
        // only checks the created-date ascending button; no sort has run.
        if(selection_TAG == 0) {

            created_date_asc.setChecked(true);
        }
        else {
            if(selection_TAG == 1) {

                ascending.setChecked(true);

                descending.setChecked(false);

                created_date_asc.setChecked(false);

                created_date_desc.setChecked(false);
            }
            else if (selection_TAG == 2){

                ascending.setChecked(false);

                descending.setChecked(true);

                created_date_asc.setChecked(false);

                created_date_desc.setChecked(false);
            }
            else if(selection_TAG == 3) {

                ascending.setChecked(false);

                descending.setChecked(false);

                created_date_asc.setChecked(true);

                created_date_desc.setChecked(false);
            }
            else if(selection_TAG == 4) {

                ascending.setChecked(false);

                descending.setChecked(false);

                created_date_asc.setChecked(false);

                created_date_desc.setChecked(true);
            }
        }

        ascending_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selection_TAG = 1;

                ascending.setChecked(true);

                descending.setChecked(false);

                created_date_asc.setChecked(false);

                created_date_desc.setChecked(false);

                // alertDialog is the field assigned below, which is set before the dialog is
                // shown, so this dismiss reaches the popup that was clicked.
                alertDialog.dismiss();

                UpdateFacilityListOrder(selection_TAG);
            }
        });

        descending_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selection_TAG = 2;

                ascending.setChecked(false);

                descending.setChecked(true);

                created_date_asc.setChecked(false);

                created_date_desc.setChecked(false);

                alertDialog.dismiss();

                UpdateFacilityListOrder(selection_TAG);
            }
        });

        created_date_asc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selection_TAG = 3;

                ascending.setChecked(false);

                descending.setChecked(false);

                created_date_asc.setChecked(true);

                created_date_desc.setChecked(false);

                alertDialog.dismiss();

                UpdateFacilityListOrder(selection_TAG);
            }
        });

        created_date_desc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selection_TAG = 4;

                ascending.setChecked(false);

                descending.setChecked(false);

                created_date_asc.setChecked(false);

                created_date_desc.setChecked(true);

                alertDialog.dismiss();

                UpdateFacilityListOrder(selection_TAG);
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(popView);
        alertDialog = alertDialogBuilder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window attributes are changed before show; width and height here are in pixels.
        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.width = 150;
        wmlp.height = 100;

        alertDialog.show();
    }

    /**
     * Sorts facilitySortList in place, so the chosen order also governs later search results, then
     * binds the full list again. reverseOrder flips the comparator, so tag 2 puts names starting
     * with Z before those starting with A. An unknown tag leaves the order unchanged but still
     * rebinds.
     */
    private void UpdateFacilityListOrder(int selection_tag)
    {
        // 1 - ASC , 2 - DESC, 3 - OLD_TO_NEW, 4 - NEW_TO_OLD
        if(selection_tag == 1) {

            Collections.sort(facilitySortList, new CustomComparator());
        }
        else if(selection_tag == 2){

            Collections.sort(facilitySortList, Collections.reverseOrder(new CustomComparator()));
        }
        else if(selection_tag == 3) {

            Collections.sort(facilitySortList, new CustomDateComparator());
        }
        else if(selection_tag == 4) {

            Collections.sort(facilitySortList, Collections.reverseOrder(new CustomDateComparator()));
        }

        itemAdapter = new FacilityRecyclerAdapter(mContext, HomeActivity.this, facilitySortList);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * While options_layout is visible, a touch outside it closes the menu and is consumed, so it
     * does not also reach the view underneath. With the menu hidden, every event passes on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isLayoutWithinBounds((int) event.getRawX(), (int) event.getRawY()) && options_layout.getVisibility() == View.VISIBLE) {
            // Event occurred outside the layout, close the layout
            options_layout.setVisibility(View.GONE);

            return true; // Consume the event to prevent further processing
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Hit-tests raw screen coordinates against the layout's box on screen, edges included.
     * Example: a layout at (600, 120) that is 200 by 300 accepts x from 600 to 800 and y from 120
     * to 420.
     */
    boolean isLayoutWithinBounds(int x, int y) {
        int[] location = new int[2];
        options_layout.getLocationOnScreen(location);

        int layoutX = location[0];
        int layoutY = location[1];
        int layoutWidth = options_layout.getWidth();
        int layoutHeight = options_layout.getHeight();

        return x >= layoutX && x <= (layoutX + layoutWidth) && y >= layoutY && y <= (layoutY + layoutHeight);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that text views inflated by this activity get
        // its configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void Temp() {
        Bundle facilityData = new Bundle();
        listFacilities.add(new FacilityList(facilityData));
    }

    String selectedFacilityId, selectedFacilityName;

    /**
     * Stores the chosen facility in fields and in preferences, then asks whether it should become
     * the default. The popup's handlers read the fields set here.
     */
    public void ShowNextButton(int position, String id, String name) {

        closeKeyboard();

        selectedFacilityId = id;
        selectedFacilityName = name;

        helper.setSelectedFacilityId(mContext, selectedFacilityId);
        helper.setSelectedFacilityName(mContext, selectedFacilityName);
        ShowFacilityDefaultAction();
    }

    /**
     * Full-screen, focusable popup asking whether the chosen facility should become the default.
     * Both answers save the selection and open patient search. They differ in the stored default
     * flag, and that flag decides whether this activity finishes.
     */
    public void ShowFacilityDefaultAction() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popView = layoutInflater.inflate(R.layout.pop_up_alert_layout_new, null);

            final PopupWindow popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT, true);

            LinearLayout close_pop = (LinearLayout) popView.findViewById(R.id.close_pop);

            TextView yes = (TextView) popView.findViewById(R.id.yes);

            TextView no = (TextView) popView.findViewById(R.id.no);

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Requires selectedFacilityId to hold a decimal integer; otherwise parseInt
                    // throws NumberFormatException.
                    helper.setDefaultFacilityId(mContext, Integer.parseInt(selectedFacilityId));
                    // Storing true makes the next onCreate skip the list and go straight to
                    // patient search.
                    helper.setIsFacilitySet(mContext, true);
                    helper.setSelectedFacilityId(mContext, selectedFacilityId);
                    helper.setSelectedFacilityName(mContext, selectedFacilityName);

                    popupWindow.dismiss();
                    Intent next_list = new Intent(mContext, PatientSearchActivity.class);
                    next_list.putExtra("isSubmit", "No");
                    startActivity(next_list);

                    // The flag was just stored as true, so on yes this activity finishes and back
                    // from patient search does not return here.
                    if(helper.getIsFacilitySet(mContext)) {
                        activity.finish();
                    }
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // No clears the default (id 0, flag false) but still keeps the selected id and
                    // name for patient search.
                    helper.setDefaultFacilityId(mContext, 0);
                    helper.setIsFacilitySet(mContext, false);
                    helper.setSelectedFacilityId(mContext, selectedFacilityId);
                    helper.setSelectedFacilityName(mContext, selectedFacilityName);

                    popupWindow.dismiss();
                    Intent next_list = new Intent(mContext, PatientSearchActivity.class);
                    next_list.putExtra("isSubmit", "No");
                    startActivity(next_list);

                    // With the flag stored as false this check fails, so the activity stays on the
                    // back stack under patient search.
                    if(helper.getIsFacilitySet(mContext)) {
                        activity.finish();
                    }
                }
            });

            // Touches outside the popup dismiss it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_blur)));
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the facility list from the server off the main thread and rebuilds the list on
     * completion. doInBackground writes the shared fields facilityListResponse, statusMessage and
     * connected, as well as this task's isSuccess and facilityRequestStatus. onPostExecute reads
     * them on the main thread after the background step returns.
     */
    private class GetFacilityList extends AsyncTask<Void, Integer, Void> {
        boolean isSuccess;
        int facilityRequestStatus;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // connected records whether a network was active, so the failure toast can tell "no
            // connection" apart from "request failed". An empty reply counts as connected but
            // failed.
            if (isInternetConnection()) {
                connected = true;
                FacilityListRequestData facilityListRequestData = new FacilityListRequestData();
                System.out.println("FacilityList Request >>> " + facilityListRequestData.constructRequestData());
                ServiceRequestPOSTImpl service = new ServiceRequestPOSTImpl();
                // The reply replaces the cached JSON in facilityListResponse, and onPostExecute
                // parses it again.
                facilityListResponse = service.requestService("https://portal.example/", facilityListRequestData.constructRequestData());
                System.out.println("FacilityList Response >>> " + facilityListResponse);

                if (facilityListResponse != null && facilityListResponse.length() > 0) {
                    try {
                        JSONObject mainObj = new JSONObject(facilityListResponse);
                        facilityRequestStatus = mainObj.getInt("status");
                        // Status 0 and status 1 both count as success: 0 carries list data and 1
                        // only a message for the toast. Any other status, or unparsable JSON, is a
                        // failure.
                        if (facilityRequestStatus == 0) {
                            statusMessage = mainObj.getString("statusMessage");
                            isSuccess = true;
                        } else if (facilityRequestStatus == 1) {
                            statusMessage = mainObj.getString("statusMessage");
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

            if (isSuccess) {
                // facility_list_status picks the reply format. 0 means a facility_details array
                // with snake_case keys; anything else is read as the facilityDatas format also
                // used in onCreate.
                if (facilityRequestStatus == 0) {
                    try {
                        JSONObject mainObj = new JSONObject(facilityListResponse);
                        int status = mainObj.getInt("status");
                        int facility_list_status = mainObj.getInt("facility_list_status");
                        if (facility_list_status == 0) {
                            int facility_version_id = mainObj.getInt("facility_version_id");
                            // Stores an empty list version. The raw reply is cached in preferences
                            // only when status is also 0.
                            helper.setFacilityListVersion(mContext, "");
                            System.out.print("getPatientListVersion " + helper.getFacilityListVersion(mContext));
                            if (status == 0) {
                                facility_list_array = mainObj.getJSONArray("facility_details");
                                helper.setFacilityListData(mContext, facilityListResponse);

                                if(facility_list_array != null && facility_list_array.length() > 0) {

                                    for (int i = 0; i < facility_list_array.length(); i++) {

                                        JSONObject jsonObj = facility_list_array.getJSONObject(i);

                                        String facility_id = jsonObj.getString("id");
                                        String shortName = jsonObj.getString("shortName");
                                        String city = jsonObj.getString("city");
                                        String state = jsonObj.getString("state");
                                        String facility_name = jsonObj.getString("facility_name");
                                        String admit = jsonObj.getString("admit");
                                        String followup = jsonObj.getString("followup");
                                        String discharge = jsonObj.getString("discharge");

                                        // Bundles in this format use different key names
                                        // (facility_id, facility_name, facility_city,
                                        // facility_state and an empty facility_office) from the
                                        // facilityDatas path.
                                        Bundle facilityData = new Bundle();
                                        facilityData.putString("facility_id", facility_id);
                                        facilityData.putString("facility_city", city);
                                        facilityData.putString("facility_state", state);
                                        facilityData.putString("facility_name", facility_name);
                                        facilityData.putString("facility_office", "");

                                        // Entries are appended to facilitySortList without
                                        // clearing it, so anything already loaded stays ahead of
                                        // them.
                                        facilitySortList.add(new FacilityList(facilityData));
                                    }

                                    if (facilitySortList != null && facilitySortList.size() > 0) {

                                        no_records_facility.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        itemAdapter = new FacilityRecyclerAdapter(mContext, HomeActivity.this, facilitySortList);
                                        recyclerView.setAdapter(itemAdapter);
                                        itemAdapter.notifyDataSetChanged();
                                    } else {
                                        no_records_facility.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                                else {
                                    no_records_facility.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            // The no-connection text is shown first. It stays visible if this
                            // parse throws, is hidden when rows are found, and becomes the
                            // no-record text for an empty array.
                            try {
                                no_records_facility.setText("No internet connection");
                                no_records_facility.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);

                                JSONObject mainObj1 = new JSONObject(facilityListResponse);
                                if (mainObj1.getInt("status") == 0) {

                                    facility_list_array = mainObj1.getJSONArray("facilityDatas");

                                    facilityLastModifiedDate = mainObj1.getString("facilityLastModifiedDate");

                                    if (facility_list_array != null && facility_list_array.length() > 0) {

                                        for (int i = 0; i < facility_list_array.length(); i++) {

                                            helper.setFacilityListVersion(mContext, facilityLastModifiedDate);
                                            System.out.print("getFacilityListVersion " + helper.getFacilityListVersion(mContext));
                                            JSONObject jsonObj = facility_list_array.getJSONObject(i);

                                            String facility_id = jsonObj.getString("id");
                                            String shortName = jsonObj.getString("shortName");
                                            String facilityName = jsonObj.getString("facilityName");
                                            String city = jsonObj.getString("city");
                                            String state = jsonObj.getString("state");
                                            String pos = jsonObj.getString("pos");

                                            String description = jsonObj.getString("description");
                                            String specialityId = jsonObj.getString("specialityId");
                                            String facilityNpi = jsonObj.getString("facilityNpi");
                                            String claimFormat = jsonObj.getString("claimFormat");
                                            String address = jsonObj.getString("address");
                                            String phone = jsonObj.getString("phone");
                                            String county = jsonObj.getString("county");
                                            String countyName = jsonObj.getString("countyName");
                                            String facilityStatus = jsonObj.getString("status");
                                            String no_of_visit_per_week = jsonObj.getString("no_of_visit_per_week");
                                            // Unlike onCreate, created_at is required here; a
                                            // missing key throws and ends the loop.
                                            String created_at = jsonObj.getString("created_at");
                                            String lastModifiedDate = jsonObj.getString("lastModifiedDate");

                                            Bundle facilityData = new Bundle();
                                            facilityData.putString("id", facility_id);
                                            facilityData.putString("shortName", shortName);
                                            facilityData.putString("facilityName", facilityName);
                                            facilityData.putString("city", city);
                                            facilityData.putString("state", state);
                                            facilityData.putString("pos", pos);
                                            facilityData.putString("description", description);
                                            facilityData.putString("specialityId", specialityId);
                                            facilityData.putString("facilityNpi", facilityNpi);
                                            facilityData.putString("claimFormat", claimFormat);
                                            facilityData.putString("address", address);
                                            facilityData.putString("phone", phone);
                                            facilityData.putString("county", county);
                                            facilityData.putString("countyName", countyName);
                                            facilityData.putString("status", facilityStatus);
                                            facilityData.putString("no_of_visit_per_week", no_of_visit_per_week);
                                            facilityData.putString("created_at", created_at);
                                            facilityData.putString("lastModifiedDate", lastModifiedDate);

                                            facilitySortList.add(new FacilityList(facilityData));
                                        }

                                        if (facilitySortList != null && facilitySortList.size() > 0) {

                                            no_records_facility.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            itemAdapter = new FacilityRecyclerAdapter(mContext, HomeActivity.this, facilitySortList);
                                            recyclerView.setAdapter(itemAdapter);
                                            itemAdapter.notifyDataSetChanged();
                                        } else {
                                            no_records_facility.setText("No Record Found");
                                            no_records_facility.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        no_records_facility.setText("No Record Found");
                                        no_records_facility.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                } else {
                                    no_records_facility.setText("No internet connection");
                                    no_records_facility.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error anywhere in the status-0 parse is only logged; the list
                        // keeps whatever entries were appended before it.
                        System.out.println("JSONException" + e.getMessage().toString());
                        e.printStackTrace();
                    }
                } else if (facilityRequestStatus == 1) {
                    // Status 1 carries only a message, which is shown as a toast.
                    ShowToastMsg(statusMessage);
                }
            } else {
                // connected false means no active network was found. true means the request ran
                // but returned nothing usable or a failing status.
                if (!connected) {
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
        }
    }

    /**
     * Clears every stored preference and the SinglePatient state, then starts login in a fresh
     * task. The clear-task flags drop every activity of the current task, so back cannot return to
     * the facility list.
     */
    private void Logout() {
        helper.clearAllData(activity);
        SinglePatient.reset();
        Intent i = new Intent(mContext, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        activity.finish();
    }

    /**
     * True when an active network reports itself connected; this says nothing about whether the
     * server can be reached.
     */
    public boolean isInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Back closes the drawer first when it is open, and only a later back leaves the activity.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Shows message in the custom toast layout at the bottom of the screen, offset 100 pixels
     * upward, for the long duration.
     */
    public void ShowToastMsg(String message) {
        // Get the custom layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View customToastLayout = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_layout));
        TextView textToShow = (TextView) customToastLayout.findViewById(R.id.textToShow);
        textToShow.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(customToastLayout);
        toast.show();
    }
}
