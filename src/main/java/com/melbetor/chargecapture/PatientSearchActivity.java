/*
 * Shows a searchable, sortable list of patients for the stored practice and provider, built from a
 * JSON response cached in preferences and refreshed from a web service. onCreate reads the ids and
 * the saved sort code from PreferenceHelper, parses the cached response into patientsSortList,
 * sorts it with UpdatePatientListOrder and binds it to the RecyclerView through
 * PatientsRecyclerAdapter. GetPatientList posts a request off the main thread; on status 0 it
 * caches the new response, rebuilds patientsSortList and sorts it again. The search box filters
 * patientsSortList in generateAdapter, and the drawer and options panel lead to facility change,
 * reload, sorting, help, about and logout.
 */
package com.melbetor.chargecapture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Adapter.PatientsRecyclerAdapter;
import com.melbetor.chargecapture.Utilities.MyCustomProgressDialog;
import com.melbetor.chargecapture.Utilities.PatientsList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.dataRequests.provider.PatientListRequestData;
import com.melbetor.chargecapture.service.request.ServiceRequestPOSTImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PatientSearchActivity extends AppCompatActivity {

    EditText e_search_patient_input;
    RecyclerView recyclerView;
    PatientsRecyclerAdapter itemAdapter;
    TextView no_records_patients;
    Context mContext;
    LinearLayout options_layout;
    PreferenceHelper helper;
    Activity activity;
    /**
     * Intent extra read in onCreate. "Yes" starts a fetch at once, and ShowSortingOptions later
     * checks the created-date ascending radio once, then sets this field to "Used".
     */
    String isSubmit;
    /**
     * Copied from the response's patientsLastModifiedDate and stored as the patient list version,
     * which GetPatientList sends back with its next request.
     */
    String patientsLastModifiedDate;

    private ArrayList<PatientsList> listPatients = new ArrayList<PatientsList>();
    /**
     * Sort code handled by UpdatePatientListOrder: 1 and 2 sort by name ascending and descending,
     * 3 and 4 by created_at ascending and descending, and any other value leaves the order
     * unchanged. onCreate replaces the initial 3 with the saved option.
     */
    int selection_TAG = 3;

    int ProviderId , practiceId;
    /**
     * Written in doInBackground and read in onPostExecute to choose between the no-internet and
     * request-failed toasts.
     */
    Boolean connected = false;

    /**
     * Holds the sort dialog built by ShowSortingOptions. Its row handlers dismiss the dialog
     * through this field, so it must hold the dialog that is currently shown.
     */
    AlertDialog alertDialog;

    JSONArray patient_list_array;
    String patientListData;
    /**
     * patientListResponse starts as the cached JSON in onCreate and is overwritten by the
     * background request in GetPatientList.
     */
    String patientListResponse = "" ,Response = "" ,statusMessage = "";
    /**
     * Master list that search filters and the sort options reorder in place. A successful fetch
     * with status 0 replaces it with a new list object.
     */
    ArrayList<PatientsList> patientsSortList = new ArrayList<PatientsList>();
    String facilityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // feature is requested after the content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_patient_search);

        mContext = this;
        activity = PatientSearchActivity.this;

        helper = new PreferenceHelper();
        practiceId = helper.getPracticeId(mContext);
        ProviderId = helper.getProviderID(mContext);
        // The saved sort code decides the initial order of the list parsed below.
        selection_TAG = helper.getDefaultSortingOption(mContext);
        facilityName = helper.getSelectedFacilityName(mContext);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // isSubmit is null when the extra is absent, and in that case no fetch starts here.
        isSubmit = extras.getString("isSubmit");

        if(isSubmit != null && isSubmit.equals("Yes")){
            // The task runs asynchronously, so its results reach the list through onPostExecute
            // only after onCreate has finished.
            new GetPatientList().execute();
            selection_TAG = helper.getDefaultSortingOption(mContext);
            // patientsSortList is still empty here and recyclerView has not been looked up yet.
            // This call therefore sorts an empty list and takes the early return in
            // UpdatePatientListOrder.
            UpdatePatientListOrder(selection_TAG);
        }

        // Cached JSON from the last status-0 fetch, which onPostExecute stores, so the list can be
        // shown before any network call completes.
        patientListResponse = helper.getPatientListData(mContext);

        LinearLayout back_button = (LinearLayout) findViewById(R.id.back_button);

/*
    ----------------------------------------------------------------------------------
    Start : Navigation Drawer
    ----------------------------------------------------------------------------------
*/
        TextView facilityNameView = (TextView) findViewById(R.id.facility_name);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ImageView close_drawer = (ImageView) navigationView.findViewById(R.id.close_drawer);

        TextView facility_Name = (TextView) navigationView.findViewById(R.id.facility_name);
        ImageView facility_Image = (ImageView) navigationView.findViewById(R.id.facility_image);

        LinearLayout change_facility = (LinearLayout) navigationView.findViewById(R.id.change_facility);
        LinearLayout reload_facility_data = (LinearLayout) navigationView.findViewById(R.id.reload_facility_data);
        LinearLayout sort_list = (LinearLayout) navigationView.findViewById(R.id.sort_list);
        LinearLayout help_layout = (LinearLayout) navigationView.findViewById(R.id.help_layout);
        LinearLayout about_us_layout = (LinearLayout) navigationView.findViewById(R.id.about_us_layout);
        LinearLayout logout_layout = (LinearLayout) navigationView.findViewById(R.id.logout_layout);

        // The drawer header shows the facility name read from preferences in onCreate.
        facility_Name.setText(facilityName);

        close_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
            }
        });


        // Changing facility resets the default facility id to 0 and the facility-set flag, then
        // opens HomeActivity and finishes this screen, so back does not return to the old
        // facility's list.
        change_facility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                helper.setDefaultFacilityId(mContext, 0);
                helper.setIsFacilitySet(mContext, false);
                Intent intent = new Intent(mContext, HomeActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });

        reload_facility_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                // Same fetch as the sync icon; the drawer closes first so the progress dialog is
                // not covered.
                new GetPatientList().execute();

            }
        });

        sort_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                ShowSortingOptions();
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
/*
    ----------------------------------------------------------------------------------
    End : Navigation Drawer
    ----------------------------------------------------------------------------------
*/
        FloatingActionButton add_patients = (FloatingActionButton) findViewById(R.id.Float_new_patient_entry);
        ImageView options = (ImageView) findViewById(R.id.options);

        ImageView sync_patient_list = (ImageView) findViewById(R.id.sync_patient_list);

        options_layout = (LinearLayout) findViewById(R.id.options_layout);
        TextView sorting = (TextView) findViewById(R.id.sorting);
        TextView filter = (TextView) findViewById(R.id.filter);
        TextView logout = (TextView) findViewById(R.id.logout);
        TextView change_facility_options = (TextView) findViewById(R.id.facility_option);

        no_records_patients = (TextView) findViewById(R.id.no_records_patients);
        e_search_patient_input = (EditText) findViewById(R.id.e_search_patient_input);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The toolbar title is replaced with fixed text; the facility name is shown only in the
        // drawer header.
        facilityNameView.setText("PATIENT LIST");

    /*
    ----------------------------------------------------------------------------------
    Start : implementing json
    ----------------------------------------------------------------------------------
*/

        try {

            // Any malformed JSON or missing key jumps to the catch below, which only prints the
            // trace. Entries added before the failure stay in patientsSortList.
            JSONObject object_response = new JSONObject(patientListResponse);
            System.out.println("patientListResponse received");

            // Only status 0 carries patient data. Any other status shows "No Record Found" and
            // hides the list.
            if(object_response.getInt("status") == 0){

                patient_list_array = object_response.getJSONArray("patientData");
                patientsLastModifiedDate = object_response.getString("patientsLastModifiedDate");

                if (patient_list_array != null && patient_list_array.length() > 0) {
                    for (int i=0; i < patient_list_array.length(); i++) {

                        // The version is stored inside the loop, so it is saved only when the
                        // array has at least one entry. Each pass stores the same value.
                        helper.setPatientListVersion(mContext, patientsLastModifiedDate);
                        System.out.print("getPatientListVersion "+helper.getPatientListVersion(mContext));

                        JSONObject jsonObj = patient_list_array.getJSONObject(i);

                        // getString throws JSONException when a key is absent, which ends the loop
                        // at that entry.
                        String id = jsonObj.getString("id");
                        String lastName = jsonObj.getString("lastName");
                        String firstName = jsonObj.getString("firstName");
                        String middleName = jsonObj.getString("middleName");
                        String patientName = jsonObj.getString("patientName");
                        String account_no = jsonObj.getString("account_no");
                        String dob = jsonObj.getString("dob");
                        String ssn = jsonObj.getString("ssn");
                        String gender = jsonObj.getString("gender");
                        String is_self_pay = jsonObj.getString("is_self_pay");
                        String phone = jsonObj.getString("phone");
                        String status = jsonObj.getString("status");
                        String lastModifiedDate = jsonObj.getString("lastModifiedDate");
                        String created_at = jsonObj.getString("created_at");

                        // Each entry's fields are copied into a Bundle under the same keys, and
                        // PatientsList is built from that Bundle.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        bundle.putString("lastName", lastName);
                        bundle.putString("firstName", firstName);
                        bundle.putString("middleName", middleName);
                        bundle.putString("patientName", patientName);
                        bundle.putString("account_no", account_no);
                        bundle.putString("dob", dob);
                        bundle.putString("ssn", ssn);
                        bundle.putString("gender", gender);
                        bundle.putString("is_self_pay", is_self_pay);
                        bundle.putString("phone", phone);
                        bundle.putString("status", status);
                        bundle.putString("lastModifiedDate", lastModifiedDate);
                        bundle.putString("created_at", created_at);

                        patientsSortList.add(new PatientsList(bundle));

                    }//end of for()

                    if (patientsSortList != null && patientsSortList.size() > 0) {
                        no_records_patients.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // The adapter is bound before sorting; UpdatePatientListOrder then sorts
                        // the list in place and binds a fresh adapter over it.
                        itemAdapter = new PatientsRecyclerAdapter(mContext, patientsSortList);
                        recyclerView.setAdapter(itemAdapter);
                        itemAdapter.notifyDataSetChanged();

                        UpdatePatientListOrder(selection_TAG);

                    } else {
                        no_records_patients.setText("No Record Found");
                        no_records_patients.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } else {
                    no_records_patients.setText("No Record Found");
                    no_records_patients.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                no_records_patients.setText("No Record Found");
                no_records_patients.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

        // The adapter is attached unconditionally, so the recycler always has one, even after the
        // catch above. It wraps the same list object that was sorted in place, so the order set by
        // UpdatePatientListOrder is kept.
        itemAdapter = new PatientsRecyclerAdapter(mContext, patientsSortList);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();

    /*
    ----------------------------------------------------------------------------------
    End : implementing json
    ----------------------------------------------------------------------------------
*/

        add_patients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before leaving so it does not stay open over the next
                // screen.
                closeKeyboard();
                Intent intent = new Intent(mContext,NewPatientEntryActivity.class);
                startActivity(intent);
            }
        });

        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                // The drawer opens from the END edge, matching the closeDrawer(Gravity.END) calls
                // in the drawer handlers.
                drawer.openDrawer(Gravity.END); //navigation drawer
            }
        });

        sorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options panel is hidden before the sort dialog opens, so dispatchTouchEvent
                // does not swallow the first tap inside the dialog.
                options_layout.setVisibility(View.GONE);
                ShowSortingOptions();
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter entry only hides the options panel.
                options_layout.setVisibility(View.GONE);
            }
        });

        sync_patient_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 new GetPatientList().execute();
            }
        });


        change_facility_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as the drawer's change-facility row, without the drawer to close.
                helper.setDefaultFacilityId(mContext, 0);
                helper.setIsFacilitySet(mContext, false);
                Intent intent = new Intent(mContext, HomeActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                options_layout.setVisibility(View.GONE);
                LogOutLayout();
            }
        });


    /*
    ----------------------------------------------------------------------------------
    Start : implementing search
    ----------------------------------------------------------------------------------
    */

        e_search_patient_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Every edit filters again. An empty string matches every name because
                // startsWith("") is true, so clearing the box restores the full list in its
                // current order.
                generateAdapter(s.toString());
            }
        });

/*
    ----------------------------------------------------------------------------------
    End : implementing search
    ----------------------------------------------------------------------------------
*/

        //back_button
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Hides the soft keyboard for whichever view has focus. It does nothing when no view is
     * focused, and any exception is ignored.
     */
    public void closeKeyboard() {
        try {
            // this will give us the view
            // which is currently focus
            // in this layout
            View view = this.getCurrentFocus();

            // if nothing is currently
            // focus then this will protect
            // the app from crash
            if (view != null) {

                // now assign the system
                // service to InputMethodManager
                InputMethodManager manager
                        = (InputMethodManager)
                        getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // Flag 0 hides the keyboard with no extra conditions.
                manager
                        .hideSoftInputFromWindow(
                                view.getWindowToken(), 0);
            }
        }
        catch (Exception exception) {

        }
    }

    /**
     * Shows a yes/no logout dialog built from a custom layout. Only the yes button calls Logout;
     * the close and no buttons just dismiss it. Any exception while building the dialog is printed
     * and no dialog appears.
     */
    public void LogOutLayout() {
        try {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //inflate custom layout and get views
            //pass null as parent view because will be added programmatically later
            final View alertLayout = inflater.inflate(R.layout.pop_up_delete_alert_layout_new, null);

            TextView heading = (TextView) alertLayout.findViewById(R.id.heading);
            TextView pop_msg = (TextView) alertLayout.findViewById(R.id.pop_msg);
            LinearLayout close_pop = (LinearLayout) alertLayout.findViewById(R.id.close_pop);
            TextView no_click = (TextView) alertLayout.findViewById(R.id.no);
            TextView yes_click = (TextView) alertLayout.findViewById(R.id.yes);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(alertLayout);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // With outside taps disabled, the user must press one of the three buttons to leave
            // the dialog.
            dialog.setCanceledOnTouchOutside(false);

            //pass the data to the pop-up
            pop_msg.setText("Do you want to logout?");

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            no_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            yes_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logout finishes the activity, so the dialog is dismissed afterwards to drop
                    // its window as well.
                    Logout();
                    dialog.dismiss();
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Orders by patientName with String.compareTo, which compares UTF-16 code units and so is
     * case-sensitive. For example "Zed" sorts before "adams", because 'Z' is 90 and 'a' is 97.
     */
    public class CustomNameComparator implements Comparator<PatientsList> {
        @Override
        public int compare(PatientsList patientList1, PatientsList patientList2) {
            return patientList1.patientName.compareTo(patientList2.patientName);
        }
    }

    /**
     * Compares created_at as plain text. The order is chronological only if the text is
     * fixed-width with the most significant part first, such as year-month-day with zero padding.
     */
    public class CustomDateComparator implements Comparator<PatientsList> {
        @Override
        public int compare(PatientsList patientList1, PatientsList patientList2) {
            return patientList1.created_at.compareTo(patientList2.created_at);
        }
    }

    /**
     * Sorts patientsSortList in place, then binds a fresh adapter over it. Collections.sort is
     * stable, so equal keys keep their previous order. reverseOrder flips the comparator: with
     * names "Bo", "Al", "Cy", code 2 gives Cy, Bo, Al. Binding over the full list also drops any
     * filter applied through the search box, though the typed text stays in the box.
     */
    private void UpdatePatientListOrder(int selection_TAG) {

        switch (selection_TAG)
        {
            case 0:

                break;
            case 1:
                Collections.sort(patientsSortList, new CustomNameComparator());
                break;
            case 2:
                Collections.sort(patientsSortList, Collections.reverseOrder(new CustomNameComparator()));
                break;
            case 3:
                Collections.sort(patientsSortList, new CustomDateComparator());
                break;
            case 4:
                Collections.sort(patientsSortList, Collections.reverseOrder(new CustomDateComparator()));
                break;
        }

        // the list view is not bound yet when this runs early in onCreate
        if (recyclerView == null) {
            return;
        }

        itemAdapter = new PatientsRecyclerAdapter(mContext, patientsSortList);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds a filtered adapter in two passes over patientsSortList. Names that start with the
     * text come first, then names that contain it elsewhere, each group in the current sort order.
     * The two conditions exclude each other, so no patient is added twice. For example, "an" over
     * Anna, Dan, Andy gives Anna, Andy, Dan.
     */
    public void generateAdapter(String text) {
        // The text and each name are lowercased with the default locale, so matching ignores case.
        String finalText = text.toLowerCase();

        ArrayList<PatientsList> _listPatients = new ArrayList<PatientsList>();

    /*
    ----------------------------------------------------------------------------------
    Start : implementing search
    ----------------------------------------------------------------------------------
    */
        for(int i = 0; i < patientsSortList.size(); i++){

            if(patientsSortList.get(i).patientName.toLowerCase().startsWith(finalText)){
                _listPatients.add(patientsSortList.get(i));
            }

        }

        for(int i = 0; i < patientsSortList.size(); i++){

            String lowercase = patientsSortList.get(i).patientName.toLowerCase();

            if(lowercase.contains(finalText) && !lowercase.startsWith(finalText)){
                _listPatients.add(patientsSortList.get(i));
            }
        }

        // With no matches the empty-state view is shown without changing its text, so it keeps
        // whatever text it last had.
        if(_listPatients.size() > 0){
            no_records_patients.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // The layout manager and adapter are replaced on every keystroke, which also resets
            // the scroll position to the top.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            itemAdapter = new PatientsRecyclerAdapter(mContext, _listPatients);
            recyclerView.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        } else {
            no_records_patients.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the four sort rows as radio buttons with the saved option checked. Tapping a row saves
     * its code, closes the dialog and sorts the list again through UpdatePatientListOrder.
     */
    private void ShowSortingOptions() {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //inflate custom layout and get views
        //pass null as parent view because will be added programmatically later
        final View alertLayout = inflater.inflate(R.layout.pop_up_sorting_layout, null);

        final LinearLayout ascending_layout = (LinearLayout) alertLayout.findViewById(R.id.ascending_layout);
        final LinearLayout descending_layout = (LinearLayout) alertLayout.findViewById(R.id.descending_layout);
        final LinearLayout created_date_asc_layout = (LinearLayout) alertLayout.findViewById(R.id.created_date_asc_layout);
        final LinearLayout created_date_desc_layout = (LinearLayout) alertLayout.findViewById(R.id.created_date_desc_layout);

        final RadioButton ascending = (RadioButton) alertLayout.findViewById(R.id.ascending);
        final RadioButton descending = (RadioButton) alertLayout.findViewById(R.id.descending);
        final RadioButton created_date_asc = (RadioButton) alertLayout.findViewById(R.id.created_date_asc);
        final RadioButton created_date_desc = (RadioButton) alertLayout.findViewById(R.id.created_date_desc);

        // The saved option is read again so the dialog reflects what is persisted rather than the
        // field's current value.
        selection_TAG = helper.getDefaultSortingOption(mContext);
        switch (selection_TAG)
        {
            // Code 0 checks the created-date ascending radio, the same as code 3, although
            // UpdatePatientListOrder leaves the order unchanged for 0.
            case 0:
                ascending.setChecked(false);
                descending.setChecked(false);
                created_date_asc.setChecked(true);
                created_date_desc.setChecked(false);
                break;
            case 1:
                ascending.setChecked(true);
                descending.setChecked(false);
                created_date_asc.setChecked(false);
                created_date_desc.setChecked(false);
                break;
            case 2:
                ascending.setChecked(false);
                descending.setChecked(true);
                created_date_asc.setChecked(false);
                created_date_desc.setChecked(false);
                break;
            case 3:
                ascending.setChecked(false);
                descending.setChecked(false);
                created_date_asc.setChecked(true);
                created_date_desc.setChecked(false);
                break;
            case 4:
                ascending.setChecked(false);
                descending.setChecked(false);
                created_date_asc.setChecked(false);
                created_date_desc.setChecked(true);
                break;
        }

        // On the first open after a submission, created-date ascending is shown checked whatever
        // is saved. isSubmit then becomes "Used", so later opens show the saved option.
        if(isSubmit != null && isSubmit.equals("Yes")){

                ascending.setChecked(false);
                descending.setChecked(false);
                created_date_asc.setChecked(true);
                created_date_desc.setChecked(false);

            isSubmit = "Used";
        }


        ascending_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Each row handler follows the same order: set the code, update the radios,
                // dismiss through the alertDialog field, persist the code, then sort. Persisting
                // before sorting means a fetch started later re-reads this same choice.
                selection_TAG = 1;
                ascending.setChecked(true);
                descending.setChecked(false);
                created_date_asc.setChecked(false);
                created_date_desc.setChecked(false);

                alertDialog.dismiss();

                helper.setDefaultSortingOption(mContext, selection_TAG);
                UpdatePatientListOrder(selection_TAG);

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

                helper.setDefaultSortingOption(mContext, selection_TAG);
                UpdatePatientListOrder(selection_TAG);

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

                helper.setDefaultSortingOption(mContext, selection_TAG);
                UpdatePatientListOrder(selection_TAG);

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

                helper.setDefaultSortingOption(mContext, selection_TAG);
                UpdatePatientListOrder(selection_TAG);

            }
        });

        // The row handlers above refer to alertDialog, which is assigned only here, so they work
        // only on clicks that happen after create.
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(alertLayout);

        alertDialog = alert.create();
        // requestWindowFeature is called before show so the dialog is drawn without a title area.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The attribute object is taken from the dialog window and edited before show. Width and
        // height in WindowManager.LayoutParams are raw pixel values.
        WindowManager.LayoutParams Params = alertDialog.getWindow().getAttributes();
        Params.gravity = Gravity.CENTER;
        Params.width = 150;
        Params.height = 100;

        alertDialog.show();

    }

    /**
     * Sees every touch before the views do. While the options panel is visible, a touch outside it
     * hides the panel and returns true, so that touch reaches nothing else. All other touches are
     * dispatched normally.
     */
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // getRawX and getRawY give screen coordinates, which matches the getLocationOnScreen
        // values used in isLayoutWithinBounds.
        int eventX = (int) event.getRawX(), eventY = (int) event.getRawY();
        if (!isLayoutWithinBounds(eventX, eventY) && options_layout.getVisibility() == View.VISIBLE)
        {
            options_layout.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Tests whether a screen point lies in options_layout, with every edge counted as inside. For
     * example, a panel at (100, 200) sized 300 by 50 accepts x from 100 to 400 and y from 200 to
     * 250, so (400, 250) counts as inside.
     */
    boolean isLayoutWithinBounds(int x, int y) {
        int[] location = new int[2];
        options_layout.getLocationOnScreen(location);
        int xStart = location[0], yStart = location[1];
        int xEnd = xStart + options_layout.getWidth(), yEnd = yStart + options_layout.getHeight();
        return x >= xStart && x <= xEnd && y >= yStart && y <= yEnd;
    }

    public void Temp(){

        Bundle bundle = new Bundle();

        listPatients.add(new PatientsList(bundle));
    }

    /**
     * Calls helper.clearAllData and resets SinglePatient, then opens LoginActivity. CLEAR_TASK
     * with NEW_TASK removes the existing back stack, so back cannot return to this list after
     * logging out.
     */
    private void Logout() {

        helper.clearAllData(activity);

        //Reset the singleton ...
        SinglePatient.reset();

        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onResume() {

        super.onResume();
        SinglePatient sharedData = ((SinglePatient)getApplication());
        String isSubmitted = sharedData.getIsSubmitted();


        if(isSubmitted != null && isSubmitted.equals("Yes")){
            new GetPatientList().execute();
        }

        sharedData.setIsSubmitted("No");
    }

    /**
     * Reports whether an active network is connected. It does not check that the service itself
     * can be reached; an unreachable server shows up later as an empty response.
     */
    public boolean isInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Shows a long toast built from the custom_toast layout, placed at the bottom 100 pixels up.
     * It is called from onPostExecute, which runs on the main thread.
     */
    public void ShowToastMsg(String message)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)activity.findViewById(R.id.custom_toast_layout));

        TextView text = (TextView) layout.findViewById(R.id.textToShow);
        text.setText(message);

        final Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Class used for the client Asynctask that will make service call to get patient list and get the response.
     */

    private class GetPatientList extends AsyncTask<Void, Integer, Void>
    {
        /**
         * isSuccess and patientsRequestStatus are written in doInBackground and read in
         * onPostExecute. AsyncTask makes writes in doInBackground visible to onPostExecute.
         */
        boolean isSuccess;
        int patientsRequestStatus;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the main thread. The progress dialog is dismissed at the start
            // of onPostExecute, whatever the result.
            progressDialog = MyCustomProgressDialog.ctor(mContext, "Getting Patients...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and touches no views. It writes patientListResponse and
            // statusMessage, which the activity shares, and leaves all UI updates to
            // onPostExecute.
            if(isInternetConnection())
            {
                connected = true;
                PatientListRequestData patientListRequestData = new PatientListRequestData();

                System.out.println("PatientList Request >>> "+practiceId+ProviderId);

                patientListRequestData.setPracticeId(practiceId);
                patientListRequestData.setProviderId(ProviderId);
                // The last stored patient list version goes out with the practice and provider
                // ids.
                patientListRequestData.setPatientLMDate(helper.getPatientListVersion(mContext));

                System.out.println("PatientList Request URL >>> "+"https://pms.example/chargeCapture/app/getPatientList");
                System.out.println("PatientList Request >>> "+patientListRequestData.constructRequestData());

                // The POST is synchronous on this worker thread, and its result replaces the
                // shared response string.
                patientListResponse = new ServiceRequestPOSTImpl().requestService("https://pms.example/chargeCapture/app/getPatientList", patientListRequestData.constructRequestData());

                System.out.println("PatientList Response received");



                if(patientListResponse != null && patientListResponse.length() > 0)
                {
                    try
                    {

                        JSONObject jsonObj = new JSONObject(patientListResponse);
                        patientsRequestStatus = jsonObj.getInt("status");

                        // Status 0 and 1 both count as success, but only status 0 rebuilds the
                        // list. With status 1, isSuccess is true, onPostExecute skips the rebuild
                        // and no toast is shown, so the current list stays as it is.
                        if(patientsRequestStatus == 0)
                        {
                            statusMessage = jsonObj.getString("statusMessage");
                            isSuccess = true;
                        }
                        else if(patientsRequestStatus == 1)
                        {
                            statusMessage = jsonObj.getString("statusMessage");
                            isSuccess = true;
                        }
                        else
                            isSuccess = false;
                    }
                    catch (JSONException e)
                    {
                        isSuccess = false;
                        System.out.println("JSONException" +  e.getMessage());
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A null or empty response while online leaves connected true, so the
                    // request-failed toast is shown rather than the no-internet one.
                    isSuccess = false;
                    connected = true;
                }
            }
            else
            {
                isSuccess = false;
                connected = false;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            progressDialog.dismiss();
            if(isSuccess)
            {
                if (patientsRequestStatus == 0)
                {

                    // A new list object is created, so search and sorting now work on it. The old
                    // adapter keeps showing the previous list until an adapter over the new list
                    // is bound below.
                    patientsSortList = new ArrayList<PatientsList>();

                    // The response is cached before parsing, so the next onCreate reads it even if
                    // parsing below fails.
                    helper.setPatientListData(mContext, patientListResponse);

        try {

            // Parses the same string that doInBackground already checked, this time to extract the
            // entries.
            JSONObject object_response = new JSONObject(patientListResponse);
            System.out.println("patientListResponse received");

            if(object_response.getInt("status") == 0){

                patient_list_array = object_response.getJSONArray("patientData");
                patientsLastModifiedDate = object_response.getString("patientsLastModifiedDate");

                if (patient_list_array != null && patient_list_array.length() > 0) {
                    for (int i=0; i < patient_list_array.length(); i++) {

                        helper.setPatientListVersion(mContext, patientsLastModifiedDate);
                        System.out.print("getPatientListVersion "+helper.getPatientListVersion(mContext));

                        JSONObject jsonObj = patient_list_array.getJSONObject(i);

                        String id = jsonObj.getString("id");
                        String lastName = jsonObj.getString("lastName");
                        String firstName = jsonObj.getString("firstName");
                        String middleName = jsonObj.getString("middleName");
                        String patientName = jsonObj.getString("patientName");
                        String account_no = jsonObj.getString("account_no");
                        String dob = jsonObj.getString("dob");
                        String ssn = jsonObj.getString("ssn");
                        String gender = jsonObj.getString("gender");
                        String is_self_pay = jsonObj.getString("is_self_pay");
                        String phone = jsonObj.getString("phone");
                        String status = jsonObj.getString("status");
                        String lastModifiedDate = jsonObj.getString("lastModifiedDate");
                        String created_at = jsonObj.getString("created_at");

                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        bundle.putString("lastName", lastName);
                        bundle.putString("firstName", firstName);
                        bundle.putString("middleName", middleName);
                        bundle.putString("patientName", patientName);
                        bundle.putString("account_no", account_no);
                        bundle.putString("dob", dob);
                        bundle.putString("ssn", ssn);
                        bundle.putString("gender", gender);
                        bundle.putString("is_self_pay", is_self_pay);
                        bundle.putString("phone", phone);
                        bundle.putString("status", status);
                        bundle.putString("lastModifiedDate", lastModifiedDate);
                        bundle.putString("created_at", created_at);

                        patientsSortList.add(new PatientsList(bundle));

                    }//end of for()

                    if (patientsSortList != null && patientsSortList.size() > 0) {
                        no_records_patients.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        itemAdapter = new PatientsRecyclerAdapter(mContext, patientsSortList);
                        recyclerView.setAdapter(itemAdapter);
                        itemAdapter.notifyDataSetChanged();

                        // The sort code is read again from preferences so the rebuilt list follows
                        // the latest choice from the sort dialog.
                        selection_TAG = helper.getDefaultSortingOption(mContext);
                        UpdatePatientListOrder(selection_TAG);

                    } else {
                        no_records_patients.setText("No Record Found");
                        no_records_patients.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } else {
                    no_records_patients.setText("No Record Found");
                    no_records_patients.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                no_records_patients.setText("No Record Found");
                no_records_patients.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        } catch (JSONException je) {
            // Unlike onCreate, a parse failure here shows "No Record Found", although entries
            // parsed before the failure remain in patientsSortList for search.
            je.printStackTrace();
            no_records_patients.setText("No Record Found");
            no_records_patients.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

                }

            }
            else
            {
                // connected is false only when no network was found. Every other failure,
                // including a JSON error or a status other than 0 or 1, shows the request-failed
                // toast.
                if(!connected)
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                else
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
            }
        }

    }

}
