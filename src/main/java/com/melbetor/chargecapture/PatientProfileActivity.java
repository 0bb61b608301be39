/*
 * Shows one patient's record on three swipeable pages (profile, documents and notes) and lets the
 * user add notes and documents to it locally. onCreate copies the Intent extras into the
 * SinglePatient application object, which the fragments read. For an existing patient it then runs
 * GettingPatientDetailsAsyncTask, which fetches the full record, writes it into the same object
 * and tells the profile and documents fragments to refresh. The floating add button opens a notes
 * or a documents dialog, depending on the page selected, and saved items are appended to
 * SinglePatient's local lists. Document files come from a file picker through onActivityResult,
 * which checks their type and size before the dialog's save button will accept them.
 */
package com.melbetor.chargecapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Utilities.DocumentCategory;
import com.melbetor.chargecapture.Utilities.DocumentList;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.Utilities.MyCustomProgressDialog;
import com.melbetor.chargecapture.Utilities.NotesList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.fragments.DocumentsFragment;
import com.melbetor.chargecapture.fragments.NotesFragment;
import com.melbetor.chargecapture.fragments.PatientProfileFragment;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.dataRequests.provider.PatientDetailsRequestData;
import com.melbetor.chargecapture.service.request.ServiceRequestPOSTImpl;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The starting Intent must carry extras, because onCreate calls getExtras() and reads every
 * patient field from them, each with its own default. The application object must be a
 * SinglePatient, or the cast in onCreate throws ClassCastException.
 */
public class PatientProfileActivity extends AppCompatActivity {

    //Initiations of TabLayout and ViewPager
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index of the page last selected in the ViewPager. onPageSelected writes it and the add
     * button's click reads it. It starts at 0 and stays there until the user changes page, so the
     * add button does nothing until then.
     */
    int TAG_Position=0;
    /**
     * These three page indexes must match the order of the addFrag calls in setupViewPager
     * (profile, documents, notes). The casts after adapter.getItem rely on that order and would
     * throw ClassCastException if it changed.
     */
    int NOTES_FRAGMENT_TAG=2;
    int DOCUMENT_FRAGMENT_TAG=1;
    int PATINET_PROFILE_FRAGMENT_TAG=0;
    Context mContext;
    Activity activity = PatientProfileActivity.this;
    TextView facility_name,file_name;
    PreferenceHelper helper;
    /**
     * Written in doInBackground and read in onPostExecute. When a request fails, it picks between
     * the no-connection toast and the request-failed toast.
     */
    Boolean connected = false;
    /**
     * patientDetailsResponse keeps the raw response text, so onPostExecute can parse it again on
     * the UI thread and store it whole with setPatientDetailsData. statusMessage is the text that
     * case 1 shows as a toast.
     */
    String LoginResponse="",statusMessage="",patientDetailsResponse="";
    int practiceId = 0,providerId = 0;
    String facilityName="";
    SinglePatient singlePatient;
    /**
     * Stays "0" when the extra is absent. doInBackground turns it into an int with
     * Integer.parseInt for the request.
     */
    String patientId = "0";
    TextView logout;
    LinearLayout options_layout;
    FloatingActionButton add;
    /**
     * One field shared by the notes dialog and the documents dialog. Their save, close and cancel
     * listeners read it when clicked, so each of them dismisses whichever dialog was created last.
     */
    AlertDialog add_alert;
    /**
     * Root view of the documents dialog. ShowSnackAlert, CheckFileType and CheckFileSize anchor
     * their snackbars to it, so they need the dialog to have been opened first.
     */
    View pop_layout_document;
    Uri selectedImageUri;
    /**
     * Working copies of the fields in the patient-details response. onPostExecute fills them and
     * then pushes most of them into singlePatient.
     */
    String image_tag,title,admit_date,patientName,account_no,dob,gender,ssn,date_of_service,document_id,document_claim_id,document_type_id,
            document_sub_type,document_facility_id,refering_provider,phone,status
            ,provider_types,degrees,id,is_self_pay,created_at,created_by,updated_at,updated_by,deleted_at,lastModifiedDate,document_main_type_id,document_temp_type_id,document_practice_id,document_provider_id,
            document_upload_type,document_clinical_note,document_dos,cpt_codes,icd_codes,self_pay,insurance_category
            ,document_categories_id;

    /**
     * Points at singlePatient's local notes list while a note is being saved. A fresh list is made
     * only when that list is null or empty.
     */
    ArrayList<NotesList> notesLists = new ArrayList<NotesList>();
    /**
     * Points at singlePatient's local documents list while a document is being saved, with the
     * same null-or-empty rule as the notes list.
     */
    ArrayList<DocumentList> documentsLists = new ArrayList<DocumentList>();
    /**
     * Receives dob split on "-" in onPostExecute. Index 0 is read as the year, index 1 as the
     * month and index 2 as the day.
     */
    String[] seperatedDos = new String[3];
    /**
     * Set by the category spinner. It is null while the placeholder at position 0 is selected.
     */
    DocumentCategory selectedCategory;
    /**
     * Parallel to categoriesNameList with an offset of one: name i+1 belongs to category i,
     * because the name list begins with the placeholder.
     */
    ArrayList<DocumentCategory> categoriesList = new ArrayList<DocumentCategory>();
    List<String> categoriesNameList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must come before setContentView, since Android refuses window
        // features once content has been added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_patient_profile);

        // The facility name, practice id and provider id are read from preferences once here. The
        // later two go into the patient-details request.
        mContext = this;
        activity = PatientProfileActivity.this;
        helper = new PreferenceHelper();
        facilityName = helper.getSelectedFacilityName(mContext);
        practiceId = helper.getPracticeId(mContext);
        providerId = helper.getProviderID(mContext);

        // Only the exact, case-sensitive text "EXISTING" fetches details further down. Any other
        // value, including this default "Existing", treats the patient as new.
        String from = this.getIntent().getExtras().getString("patientType", "Existing");
        patientId = this.getIntent().getExtras().getString("patientId", "0");
        String firstName = this.getIntent().getExtras().getString("firstName", "");
        String lastName = this.getIntent().getExtras().getString("lastName", "");
        String middleName = this.getIntent().getExtras().getString("middleName", "");
        patientName = this.getIntent().getExtras().getString("patientName", "");
        dob = this.getIntent().getExtras().getString("dob", "");
        gender = this.getIntent().getExtras().getString("gender", "");
        ssn = this.getIntent().getExtras().getString("ssn", "");
        String mrn = this.getIntent().getExtras().getString("mrn", "");
        String profileImage = this.getIntent().getExtras().getString("profileImage", "");
        String accNo = this.getIntent().getExtras().getString("accNo", "");
        String address1 = this.getIntent().getExtras().getString("address1", "");
        String address2 = this.getIntent().getExtras().getString("address2", "");
        String city = this.getIntent().getExtras().getString("city", "");
        String state = this.getIntent().getExtras().getString("state", "");
        String zip5 = this.getIntent().getExtras().getString("zip5", "");
        String zip4 = this.getIntent().getExtras().getString("zip4", "");

        // reset is called through the class name, so it is static, and the call through
        // singlePatient on the next lines runs the same static method.
        SinglePatient.reset();

        // The Application object doubles as the shared patient record, so the fragments and other
        // activities see the same instance and its values outlive this activity.
        singlePatient = (SinglePatient) getApplication();
        singlePatient.reset();
        singlePatient.setPatientId(patientId);
        singlePatient.setFirstName(firstName);
        singlePatient.setLastName(lastName);
        singlePatient.setMiddleName(middleName);
        singlePatient.setName(patientName);
        singlePatient.setDOB(dob);
        singlePatient.setGender(gender);
        singlePatient.setSSN(ssn);
        singlePatient.setMRN(mrn);
        singlePatient.setProfileImage(profileImage);
        singlePatient.setAccNo(accNo);
        singlePatient.setAddress1(address1);
        singlePatient.setAddress2(address2);
        singlePatient.setCity(city);
        singlePatient.setState(state);
        singlePatient.setZip5(zip5);
        singlePatient.setZip4(zip4);
        // Cleared here and set again only when the details response carries a referring provider
        // object.
        singlePatient.setReferringProvider("");


        LinearLayout back_button = (LinearLayout) findViewById(R.id.back_button);
        facility_name = (TextView) findViewById(R.id.facility_name);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        ImageView close_drawer = (ImageView) navigationView.findViewById(R.id.close_drawer);
        TextView facility_name_drawer = (TextView) navigationView.findViewById(R.id.facility_name);
        ImageView facility_image = (ImageView) navigationView.findViewById(R.id.facility_image);
        LinearLayout change_facility_layout = (LinearLayout) navigationView.findViewById(R.id.change_facility);
        LinearLayout reload_facility_data_layout = (LinearLayout) navigationView.findViewById(R.id.reload_facility_data);
        LinearLayout sort_list_layout = (LinearLayout) navigationView.findViewById(R.id.sort_list);
        // These two drawer entries are hidden on this screen, and this activity attaches no
        // listeners to them.
        reload_facility_data_layout.setVisibility(View.GONE);
        sort_list_layout.setVisibility(View.GONE);

        LinearLayout help_layout = (LinearLayout) navigationView.findViewById(R.id.help_layout);
        LinearLayout about_us_layout = (LinearLayout) navigationView.findViewById(R.id.about_us_layout);
        LinearLayout logout_layout = (LinearLayout) navigationView.findViewById(R.id.logout_layout);

        facility_name_drawer.setText(facilityName);

        close_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes toward Gravity.END, the same side that the options button opens the
                // drawer from.
                drawer.closeDrawer(Gravity.END);
            }
        });
        logout_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                // Closes the drawer first, then asks for confirmation; Logout itself runs only
                // after "yes".
                LogOutLayout();


            }
        });
        change_facility_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);

                // Clears the stored facility choice before going back to HomeActivity.
                helper.setDefaultFacilityId(mContext,0);
                helper.setIsFacilitySet(mContext,false);

                Intent intent = new Intent(mContext, HomeActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so back from
                // HomeActivity cannot return to this patient. finish() then ends this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PatientProfileActivity.this.startActivity(intent);
                activity.finish();
            }
        });
        about_us_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                startActivity(new Intent(mContext, com.melbetor.chargecapture.AboutUsActivity.class));
            }
        });
        help_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.END);
                startActivity(new Intent(mContext, com.melbetor.chargecapture.HelpActivity.class));
            }
        });
        ImageView options = (ImageView) findViewById(R.id.options);
        options_layout = (LinearLayout) findViewById(R.id.options_layout);
        logout = (TextView) findViewById(R.id.logout);

        add = (FloatingActionButton) findViewById(R.id.FloatAdd);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set on the pager before setupWithViewPager, which builds the tabs
        // from the adapter's pages. setupTabIcons needs those tabs to exist.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();

        // The header starts on page 0's title. onPageSelected changes it as the user swipes.
        facility_name.setText("PATIENT DETAILS");

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes by the page last selected. Page 0 has no add action.
                switch (TAG_Position) {
                    case 0:{
                        break;
                    }
                    case 1:{
                        ShowAddDocumentsAlert();
                        break;
                    }
                    case 2:{
                        ShowAddNotesNotification();
                        break;
                    }
                }
            }
        });
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options icon opens the side drawer.
                drawer.openDrawer(Gravity.END);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the options popup before asking for confirmation, so the popup does not
                // stay behind the dialog.
                options_layout.setVisibility(View.GONE);
                LogOutLayout();
            }
        });

        // Only onPageSelected does work. It updates the header, the add button and the content of
        // the page that was selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {
                // Hides any keyboard that a field on the page being left had opened.
                closeKeyboard();
                TAG_Position=position;
                switch (position) {
                    case 0: {

                        facility_name.setText("PATIENT DETAILS");
                        // The profile page has no add action, so the floating button is hidden
                        // there.
                        add.setVisibility(View.GONE);

                        break;
                    }
                    case 1: {

                        facility_name.setText("DOCUMENTS");
                        add.setVisibility(View.VISIBLE);
                        // The documents fragment is reloaded from singlePatient each time its page
                        // is shown, so documents saved while on another page appear as well.
                        DocumentsFragment documentsFragment = (DocumentsFragment) adapter.getItem(DOCUMENT_FRAGMENT_TAG);
                        documentsFragment.UpdateDocumentList(singlePatient);
                        break;
                    }
                    case 2: {

                        facility_name.setText("NOTES");
                        add.setVisibility(View.VISIBLE);
                        // The notes fragment reloads its list from singlePatient each time its
                        // page is shown. onPostExecute does not refresh the notes fragment, so
                        // this is where fetched notes reach it.
                        NotesFragment notesFragment = (NotesFragment) adapter.getItem(NOTES_FRAGMENT_TAG);
                        notesFragment.UpdateNotesList(singlePatient);
                        break;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // These are starting values for the fields the details response fills in, including the
        // account number from the extras. For an existing patient, onPostExecute overwrites them;
        // for a new patient they stay as set here.
        singlePatient.setProfileImageUrl("");
        singlePatient.setPatientId(patientId);
        singlePatient.setName(patientName);
        singlePatient.setAccNo(accNo);
        singlePatient.setDOB(dob);
        singlePatient.setSSN(ssn);
        singlePatient.setGender(gender);
        singlePatient.setIsSelfPay("None");
        singlePatient.setCreatedAt("");
        singlePatient.setPhone("");
        singlePatient.setStatus("");
        singlePatient.setLastModifiedDate("");
        singlePatient.setAdmitDate(admit_date);
        singlePatient.setDOS("");
        singlePatient.setReferringProvider("");
        singlePatient.setReferringProviderTypesName("");
        singlePatient.setReferringProviderDegreeName("");
        singlePatient.setIcdCodes("");
        singlePatient.setCptCode("");
        singlePatient.setSelfPay("");
        singlePatient.setInsuranceCategory("");
        singlePatient.setPatientDetailsData("");
        singlePatient.setNotesList(new JSONArray());
        singlePatient.setLocalNotesList(new ArrayList<NotesList>());
        singlePatient.setDocumentList(new JSONArray());
        singlePatient.setLocalDocumentsList(new ArrayList<DocumentList>());
        singlePatient.setSearchedCPTsList(new ArrayList<>());
        singlePatient.setSearchedICDsList(new ArrayList<ICDsList>());
        singlePatient.setFilteredICDsList(new ArrayList<ICDsList>());
        singlePatient.setModifierMappedCptList(new HashMap<>());
        singlePatient.setICDFlag("");

        // An existing patient triggers the network fetch. A new patient keeps the values from the
        // extras and the blank defaults above.
        if(from.equals("EXISTING")) {

            singlePatient.setPatientType("EXISTING");
            GettingPatientDetailsAsyncTask gettingPatientDetailsAsyncTask = new GettingPatientDetailsAsyncTask();
            // Runs in the background. Its onPostExecute overwrites many of the defaults set just
            // above.
            gettingPatientDetailsAsyncTask.execute();
        } else {

            singlePatient.setPatientType("NEW");
        }
        // Runs for both patient types. It fills the spinner's lists before the documents dialog
        // can be opened.
        LoadCategories();
    }

    /**
     * Hides the soft keyboard for whichever view has focus. With no focused view it does nothing,
     * and any exception is swallowed.
     */
    public void closeKeyboard() {

        try
        {
            View view = this.getCurrentFocus();
            if (view != null)
            {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Hides the keyboard using the given field's window token, so it works even after focus has
     * moved away. A null field does nothing.
     */
    public void closeKeyboard(EditText editText) {

        try
        {
            if (editText != null)
            {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Gives callers the shared SinglePatient record that this activity fills.
     */
    public SinglePatient getPatient() {

        return singlePatient;
    }

    /**
     * Shows a yes/no dialog. Only "yes" calls Logout; the close icon and "no" just dismiss.
     * Inflation errors are printed and no dialog appears.
     */
    public void LogOutLayout() {

        try {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.pop_up_delete_alert_layout_new, null);

            TextView heading = (TextView) layout.findViewById(R.id.heading);
            TextView pop_msg = (TextView) layout.findViewById(R.id.pop_msg);
            LinearLayout close_pop = (LinearLayout) layout.findViewById(R.id.close_pop);
            TextView no = (TextView) layout.findViewById(R.id.no);
            TextView yes = (TextView) layout.findViewById(R.id.yes);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setView(layout);

            final AlertDialog alert = alertDialog.create();
            // setCanceledOnTouchOutside is applied after show, so a tap outside does not close the
            // dialog, but the back key still does.
            alert.show();
            alert.setCanceledOnTouchOutside(false);

            pop_msg.setText("Do you want to logout?");

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    alert.dismiss();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    alert.dismiss();
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Logout finishes this activity and starts the login screen. The dialog is
                    // dismissed afterward so it does not leak its window.
                    Logout();

                    alert.dismiss();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog with a title and a body. Save validates both and appends a new local
     * NotesList to singlePatient, then refreshes the notes fragment.
     */
    private void ShowAddNotesNotification() {

        try {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.pop_up_add_notes_new, null);

            LinearLayout close_pop = (LinearLayout) layout.findViewById(R.id.close_pop);
            final EditText notes_title = (EditText) layout.findViewById(R.id.notes_title);
            final EditText notes_content = (EditText) layout.findViewById(R.id.notes_content);
            TextView save_note = (TextView) layout.findViewById(R.id.save_note);
            TextView cancel = (TextView) layout.findViewById(R.id.cancel);

            save_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String note_title = notes_title.getText().toString().trim();
                    String note_content = notes_content.getText().toString().trim();

                    Boolean isValidTitle = false,isValidContent = false,everythingOkay;

                    // Input is trimmed first, so a title made only of spaces is rejected as empty.
                    if (note_title.length() == 0 || note_title.equals("") || note_title.isEmpty()) {

                        notes_title.setError("Title cannot be empty");
                        isValidTitle = false;
                    } else {

                        notes_title.setError(null);
                        isValidTitle = true;
                    }

                    if (note_content.length() == 0 || note_content.equals("") || note_content.isEmpty()) {

                        notes_content.setError("Note cannot be empty");
                        isValidContent = false;
                    } else {

                        notes_content.setError(null);
                        isValidContent = true;
                    }
                    // Both fields are checked before deciding, so both error marks can show at
                    // once.
                    everythingOkay = isValidContent && isValidTitle;
                    if(everythingOkay) {

                        // Appends to singlePatient's own local list. When that list is null or
                        // empty, a new one is made, and either way it is set back on singlePatient
                        // below.
                        notesLists = singlePatient.getLocalNotesList();
                        Bundle bundle = new Bundle();
                        bundle.putString("note_id", "");
                        bundle.putString("title", note_title);
                        bundle.putString("content", note_content);
                        bundle.putString("follow_up_content", "");
                        bundle.putString("notes_type", "");
                        bundle.putString("patient_notes_type", "");
                        bundle.putString("claim_id","");

                        bundle.putString("notes_type_id", "");
                        // created_by is the current provider id as text, for example 42 becomes
                        // "42". Every other server field stays blank for a new local note.
                        bundle.putString("created_by", helper.getProviderID(mContext)+"");
                        bundle.putString("updated_by", "");
                        bundle.putString("created_at", "");
                        bundle.putString("updated_at", "");
                        bundle.putString("deleted_at", "");
                        // "new" marks the note as created on the device rather than loaded from
                        // the server.
                        bundle.putString("action", "new");
                        bundle.putString("date", "");
                        bundle.putString("claim_number", "");
                        bundle.putString("date_of_service", "");

                        bundle.putString("denial_date", "");
                        bundle.putString("denial_check_no", "");
                        bundle.putString("denial_billed_to", "");
                        bundle.putString("denial_description", "");

                        if (notesLists!=null && notesLists.size() > 0) {

                            notesLists.add(new NotesList(bundle));
                        } else {

                            notesLists = new ArrayList<NotesList>();
                            notesLists.add(new NotesList(bundle));
                        }

                        singlePatient.setLocalNotesList(notesLists);

                        // Dismisses the dialog and then redraws the notes page from singlePatient,
                        // so the new note shows at once.
                        add_alert.dismiss();
                        NotesFragment notesFragment = (NotesFragment) adapter.getItem(NOTES_FRAGMENT_TAG);
                        notesFragment.RefreshNotesList(singlePatient);
                    }
                }
            });
            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    add_alert.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    add_alert.dismiss();
                }
            });

            // The dialog is created after its listeners are set up, which is fine because the
            // listeners read add_alert only when clicked, by which time it holds this dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setView(layout);

            add_alert = alertDialog.create();
            add_alert.show();
            add_alert.setCanceledOnTouchOutside(false);
            // Width and height are set after show, while the dialog's window exists. copyFrom
            // keeps its other attributes, and only the size changes to full width.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window df_window = add_alert.getWindow();
            params.copyFrom(df_window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            df_window.setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the category spinner's lists from the category JSON in preferences. A parse error or
     * a missing key is printed and stops the loop, keeping the categories read so far.
     */
    private void LoadCategories(){

        try {
            categoriesNameList = new ArrayList<String>();
            categoriesList = new ArrayList<DocumentCategory>();
            // The placeholder keeps index 0 of the name list, so name i+1 pairs with
            // categoriesList entry i.
            categoriesNameList.add("-- Select Category* --");
            JSONArray array = new JSONArray(helper.getDocumentCategories(mContext));
            for (int i=0;i<array.length();i++) {

                // All ten keys must be present, or getString throws and the loop stops before this
                // entry is added. Only five of them are stored in DocumentCategory.
                JSONObject object_one = array.getJSONObject(i);
                String id = object_one.getString("id");
                String category_key = object_one.getString("category_key");
                String category_value = object_one.getString("category_value");
                String category = object_one.getString("category");
                String module_name = object_one.getString("module_name");
                String created_at = object_one.getString("created_at");
                String updated_at = object_one.getString("updated_at");
                String created_by = object_one.getString("created_by");
                String updated_by = object_one.getString("updated_by");
                String deleted_at = object_one.getString("deleted_at");
                // Both lists are appended together at the end of each pass, so a failure earlier
                // in a pass never leaves them out of step.
                categoriesNameList.add(category_value);
                categoriesList.add(new DocumentCategory(id,category_key,category_value,category,module_name));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the add-document dialog: a title, a category spinner, notes and a file picker. Save
     * appends a local DocumentList entry to singlePatient and refreshes the documents fragment.
     */
    private void ShowAddDocumentsAlert() {

        try {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pop_layout_document = inflater.inflate(R.layout.pop_up_add_documents, null);
            // Clears any file picked for an earlier dialog, so each new dialog needs its own pick.
            document_path = "";

            LinearLayout close_pop = (LinearLayout) pop_layout_document.findViewById(R.id.close_pop);
            final EditText doc_title = (EditText) pop_layout_document.findViewById(R.id.documents_title);
            final Spinner category_dd = (Spinner) pop_layout_document.findViewById(R.id.category_dd);
            final EditText notes_content = (EditText) pop_layout_document.findViewById(R.id.document_notes);
            TextView upload_tx = (TextView) pop_layout_document.findViewById(R.id.upload_tx);
            // Kept in a field because onActivityResult, CheckFileType and CheckFileSize write the
            // picked file's name into it.
            file_name = (TextView) pop_layout_document.findViewById(R.id.file_name);
            TextView save_document = (TextView) pop_layout_document.findViewById(R.id.save_document);
            TextView cancel = (TextView) pop_layout_document.findViewById(R.id.cancel);

            doc_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // The keyboard's Next action hides the keyboard and opens the category
                    // spinner. Other actions are left to the default handling.
                    if(i==EditorInfo.IME_ACTION_NEXT) {

                        closeKeyboard(doc_title);
                        category_dd.performClick();
                        return true;
                    }
                    return false;
                }
            });
            doc_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Hides the keyboard when the title field loses focus.
                    if(b==false) {
                        closeKeyboard(doc_title);
                    }
                }
            });

            // The adapter shows categoriesNameList, including the placeholder at position 0.
            ArrayAdapter categoryAdapter = new ArrayAdapter(activity, R.layout.spinner_layout_custom_category, categoriesNameList);
            categoryAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item_category);
            category_dd.setAdapter(categoryAdapter);

            // A one-element array lets the spinner listener store the chosen name in a variable
            // that the save listener can also read, since anonymous classes can only capture
            // effectively final locals.
            final String[] selectedCategoryString = {""};

            category_dd.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {

                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            try {
                                // Keeps the selected name for the save check. The line after maps
                                // the position back to its DocumentCategory.
                                selectedCategoryString[0] = categoriesNameList.get(position);

                                // the name list starts with a placeholder that has no category entry
                                selectedCategory = position > 0 ? categoriesList.get(position - 1) : null;

                                System.out.println(category_dd.getSelectedItem().toString());
                                // After a choice, the keyboard is hidden and focus moves to the
                                // notes field.
                                closeKeyboard();
                                notes_content.requestFocus();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        public void onNothingSelected(AdapterView<?> parentView) {

                        }
                    }
            );

            upload_tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                // Starts the file picker with hidden files shown. The chosen path comes back in
                // onActivityResult under FILE_REQUEST_CODE.
                new MaterialFilePicker()
                            .withActivity(activity)
                            .withRequestCode(FILE_REQUEST_CODE)
                            .withHiddenFiles(true) // Show hidden files and folders
                            .withTitle("Charge Capture")
                            .start();
                }
            });
            save_document.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The title check only marks the field and does not return. The category check
                    // and the file check return early with a snackbar, so the title is what
                    // finally decides whether the entry is saved.
                    String document_title_text = doc_title.getText().toString().trim();
                    String clinical_notes = notes_content.getText().toString().trim();
                    Boolean isValidDocumentTitle = false;

                    if (document_title_text.length() == 0 || document_title_text.equals("") || document_title_text.isEmpty()) {

                        doc_title.setError("Title Cannot be Empty");
                        isValidDocumentTitle = false;
                    } else {

                        doc_title.setError(null);
                        isValidDocumentTitle = true;
                    }
                    // Passes only when a real category is chosen. The placeholder, or a blank
                    // name, shows the snackbar and stops the save.
                    if (selectedCategoryString[0] != null && selectedCategoryString[0].trim().length() != 0 && !selectedCategoryString[0].trim().equals("-- Select Category* --")) {

                    } else {

                        ShowSnackAlert("Please Select Document Category");
                        return;
                    }

                    // document_path is "" when the dialog opens and stays so until a file is
                    // picked. It is reset to "" when a picked file fails the type or size check.
                    if (document_path.trim().length() != 0) {

                    } else {

                        ShowSnackAlert("Please Select Document");
                        return;
                    }
                    // The local id is the UUID with its dashes removed and upper-cased (32 hex
                    // characters), followed by the current time in milliseconds, for example 32
                    // characters plus a 13-digit time.
                    UUID uuid = UUID.randomUUID();
                    String uniqueId = uuid.toString().replaceAll("-","").toUpperCase();
                    Long tsLong = Calendar.getInstance().getTimeInMillis();
                    String milliseconds = String.valueOf(tsLong);

                    System.out.println("unique_id > "+uniqueId);
                    System.out.println("milliseconds > "+milliseconds);
                    // Reached only after a category and a file have both been accepted.
                    if(true==isValidDocumentTitle) {

                        documentsLists = singlePatient.getLocalDocumentsList();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", uniqueId + milliseconds);
                        bundle.putString("action", "new");
                        bundle.putString("title", document_title_text);
                        bundle.putString("category", selectedCategoryString[0]);
                        bundle.putString("clinical_note", clinical_notes);
                        // selectedCategory belongs to the chosen spinner entry. Its id, key and
                        // value are stored as document_categories_id, type_id and document_type.
                        bundle.putString("document_categories_id", selectedCategory.getId());
                        bundle.putString("type_id", selectedCategory.getCategory_key());
                        bundle.putString("document_type", selectedCategory.getCategory_value());
                        // These values come from the last successful pick in onActivityResult.
                        bundle.putString("document_path", document_path);
                        bundle.putString("original_filename", original_filename);

                        // Server-side fields stay blank for a document created on the device.
                        bundle.putString("practice_id", "");
                        bundle.putString("document_sub_type", "");
                        bundle.putString("main_type_id", "");
                        bundle.putString("temp_type_id", "");
                        bundle.putString("claim_id", "");
                        bundle.putString("facility_id", "");
                        bundle.putString("provider_id", "");
                        bundle.putString("dos", "");
                        bundle.putString("upload_type", "");
                        bundle.putString("document_extension", document_extension);
                        bundle.putString("document_domain", "");
                        bundle.putString("description", "");
                        bundle.putString("filename", "");
                        bundle.putString("filesize", "");
                        bundle.putString("user_email", "");
                        bundle.putString("mime", "");
                        bundle.putString("created_at", "");
                        bundle.putString("updated_at", "");
                        bundle.putString("created_by", "");
                        bundle.putString("updated_by", "");
                        bundle.putString("deleted_at", "");

                        if (documentsLists!=null && documentsLists.size() > 0) {

                            documentsLists.add(new DocumentList(bundle));
                        } else {

                            documentsLists = new ArrayList<DocumentList>();
                            documentsLists.add(new DocumentList(bundle));
                        }

                        singlePatient.setLocalDocumentsList(documentsLists);

                        // Dismisses the dialog and then redraws the documents page from
                        // singlePatient.
                        add_alert.dismiss();
                        DocumentsFragment documentsFragment = (DocumentsFragment) adapter.getItem(DOCUMENT_FRAGMENT_TAG);
                        documentsFragment.RefreshDocumentsList(singlePatient);
                    }
                    // Runs even when the title was invalid, hiding the keyboard so the error mark
                    // stays visible.
                    closeKeyboard();
                }
            });

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    add_alert.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    add_alert.dismiss();
                }
            });

            // As with the notes dialog, the dialog is created last, and the listeners find it
            // through add_alert when clicked.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setView(pop_layout_document);

            add_alert = alertDialog.create();
            add_alert.show();
            add_alert.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window df_window = add_alert.getWindow();
            params.copyFrom(df_window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            df_window.setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows an amber three-second snackbar with an OK button on the documents dialog. It needs
     * pop_layout_document set, so ShowAddDocumentsAlert must have run first.
     */
    private void ShowSnackAlert(String message) {

        final Snackbar snackbar = Snackbar.make(pop_layout_document, message, 3000);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                snackbar.dismiss();
            }
        })
                .show();
        // Colors are set after show by looking up the snackbar's own text and action views.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        Button action_button = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
        action_button.setTextColor(ContextCompat.getColor(activity, R.color.black));
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.amber));
    }
    /**
     * State of the file picked for the open documents dialog. onActivityResult sets it, and
     * CheckFileType or CheckFileSize clear document_path and original_filename when a file is
     * refused.
     */
    String document_path = "", original_filename, document_extension, document_domain = "",filename = "",document_type,description,mime = "",filesize;
    /**
     * Request code that pairs the file picker launch with its result.
     */
    final int FILE_REQUEST_CODE = 111;
    /**
     * Handles only a successful file-picker result. Any other request code, or a cancelled pick,
     * leaves the file state as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            // The picker returns the chosen file's absolute path in the "result_file_path" extra.
            // A null path is ignored.
            String filePath = data.getStringExtra("result_file_path");

            if(filePath == null ) {

            } else {

                Log.d("Path: ", filePath);
                Toast.makeText(this, "Picked file: " + filePath, Toast.LENGTH_LONG).show();

                // Example: "/storage/docs/report.PDF" gives original_filename "report.PDF" after
                // the last slash, and then document_extension "PDF", taken from the last dot with
                // the dot removed. A path with no dot gives an empty extension.
                document_path  = filePath;

                int lastSlashIndex = document_path.lastIndexOf("/");
                original_filename = document_path.substring(lastSlashIndex+1);

                file_name.setText("File : "+original_filename);

                // lastIndexOf works on the whole path, so a dot in a folder name with none in the
                // file name yields text that is not an extension, and CheckFileType refuses it.
                int lastDotIndex = document_path.lastIndexOf(".");
                document_extension = lastDotIndex >= 0 ? document_path.substring(lastDotIndex) : "";
                document_extension = document_extension.replace(".","");

                // The File is made before the checks, so the size check still reads the picked
                // file even after the type check has cleared document_path.
                File f = new File(document_path);
                // Both checks always run. Either can clear the pick and show its own snackbar, and
                // the later snackbar replaces the earlier one on screen.
                CheckFileType();
                CheckFileSize(f);
            }
        }
    }

    /**
     * Accepts eleven extensions in any letter case: txt, jpeg, jpg, png, gif, xlsx, xls, csv, doc,
     * docx and pdf. Any other value, including an empty extension, clears the pick and warns.
     */
    private void CheckFileType() {

        String fileTypeNotAllowed = "File Type Not Allowed";
        // toLowerCase lets "PDF" or "Jpg" match the lowercase cases.
        switch (document_extension.toLowerCase()) {

            case "txt": {
                break;
            }
            case "jpeg": {
                break;
            }
            case "jpg": {
                break;
            }
            case "png": {
                break;
            }
            case "gif": {
                break;
            }
            case "xlsx": {
                break;
            }
            case "xls": {
                break;
            }
            case "csv": {
                break;
            }
            case "doc": {
                break;
            }
            case "docx": {
                break;
            }
            case "pdf": {
                break;
            }
            default : {

                // Clearing document_path makes the dialog's save stop with "Please Select
                // Document" until another file is picked.
                document_path  = "";
                original_filename = "";

                file_name.setText("");

                final Snackbar snackbar = Snackbar.make(pop_layout_document, fileTypeNotAllowed,3000 );
                snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        snackbar.dismiss();
                    }
                })
                        .show();
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                Button action_button = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
                textView.setTextColor(ContextCompat.getColor(activity,R.color.white));
                action_button.setTextColor(ContextCompat.getColor(activity,R.color.black));
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.amber));
                break;
            }
        }
    }
    /**
     * Refuses a file larger than the limit by clearing the pick and showing a six-second snackbar
     * that states the size in whole megabytes.
     */
    private void CheckFileSize(File file) {

        long file_size = file.length();
        // Integer division rounds down at each step. For example 34,603,007 bytes gives 33,792 and
        // then 32, which passes, while 34,603,008 bytes gives exactly 33, which is refused.
        file_size = file_size/1024/1024;

        if(file_size <= 32) {

        } else {

            document_path  = "";
            original_filename = "";

            file_name.setText("");

            // file_size has already been rounded down to whole megabytes, so a 40.9 MB file is
            // reported as 40.
            final Snackbar snackbar = Snackbar.make(pop_layout_document, "Selected File Size is "+file_size+". File Size Should Not Exceed 32 MB" ,6000 );
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            })
                    .show();
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            Button action_button = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
            textView.setTextColor(ContextCompat.getColor(activity,R.color.white));
            action_button.setTextColor(ContextCompat.getColor(activity,R.color.black));
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.amber));
        }
    }
    /**
     * Wraps the base context with Calligraphy so the custom fonts set in the layouts apply to this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * While the options popup is visible, a touch outside it hides the popup and is consumed, so
     * the view underneath does not also react. Any other touch is passed on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!isLayoutWithinBounds((int) ev.getRawX(), (int) ev.getRawY()) && options_layout.getVisibility()==View.VISIBLE){
            options_layout.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Compares raw screen coordinates with the popup's on-screen box, edges included. For example,
     * a popup at (600, 100) of size 300x400 contains x from 600 to 900 and y from 100 to 500.
     */
    boolean isLayoutWithinBounds(int x, int y) {
        int[] outRect = new int[2];
        options_layout.getLocationOnScreen(outRect);
        return  (x >= outRect[0] && x <= outRect[0] + options_layout.getWidth()) && (y>= outRect[1] && y<= outRect[1] + options_layout.getHeight());
    }

    /**
     * Gives each of the three tabs a custom view with its label. getTabAt(0..2) is non-null only
     * because setupViewPager added exactly three pages.
     */
    private void setupTabIcons() {


        View view1 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tab_one = (TextView)view1.findViewById(R.id.tab);
        View separatorLine = view1.findViewById(R.id.separator_line);
        // The first tab's separator line is hidden, so separators appear only before the second
        // and third tabs.
        separatorLine.setVisibility(View.GONE);
        tab_one.setText("Patient");
        tabLayout.getTabAt(0).setCustomView(view1);


        View tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tab_two = (TextView)tabTwo.findViewById(R.id.tab);
        tab_two.setText("Documents");
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        View tabThree = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tab_three = (TextView)tabThree.findViewById(R.id.tab);
        tab_three.setText("Notes");
        tabLayout.getTabAt(2).setCustomView(tabThree);

    }

    /**
     * Created in setupViewPager. The page listener, the dialogs and onPostExecute all reach the
     * fragments through getItem.
     */
    ViewPagerAdapter adapter;

    /**
     * Adds the three fragments in the order that the page index constants expect.
     */
    private void setupViewPager(ViewPager viewPager) {

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new PatientProfileFragment(), "Patient");
        adapter.addFrag(new DocumentsFragment(), "Documents");
        adapter.addFrag(new NotesFragment(), "Notes");
        viewPager.setAdapter(adapter);

    }

    /**
     * Keeps the fragment instances in a list. getItem returns the instances on screen, which the
     * activity also calls into directly.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The fragment list and the title list are filled together by addFrag, so a position means
         * the same page in both.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than making a new one, so repeated calls from the
            // activity reach the same fragment.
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

        /**
         * Order of calls sets the page position, and the tab title is stored at the same index.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mFragmentTitleList.get(position);
        }
    }
    private void UpdateReferingProvider() {

        try {
            String patientListData = helper.getPatientListData(mContext);
            JSONObject object = new JSONObject(patientListData);
            int status = object.getInt("status");
            if(status==0) {

                JSONArray referringProvidersList = object.getJSONArray("ReferringProvidersList");
            } else {

            }
        } catch (Exception e) {

        }
    }
    /**
     * Clears the stored preferences and the shared patient, then opens the login screen on an
     * empty task and finishes this activity, so back cannot return here.
     */
    private void Logout() {

        helper.clearAllData(activity);

        SinglePatient.reset();

        Intent intent = new Intent(mContext, com.melbetor.chargecapture.LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        activity.finish();
    }
    /**
     * True only when there is an active network that reports itself connected. With no active
     * network, getActiveNetworkInfo returns null and this returns false.
     */
    public boolean isInternetConnection() {

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {

            return true;
        } else {

            return false;
        }
    }
    /**
     * Shows a long custom toast at the bottom, 100 pixels above the edge, using the custom_toast
     * layout's textToShow field.
     */
    public void ShowToastMsg(String message) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.custom_toast_layout));
        TextView text = (TextView) layout.findViewById(R.id.textToShow);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Loads the full record of an existing patient. doInBackground makes the request and
     * classifies the result, and onPostExecute parses it on the UI thread into singlePatient and
     * the fragments.
     */
    private class GettingPatientDetailsAsyncTask extends AsyncTask<Void, Integer,  Void> {

        /**
         * isSuccess and patientDetailsRequestStatus carry the outcome from doInBackground to
         * onPostExecute, which AsyncTask runs on the UI thread after the background work ends.
         */
        ProgressDialog progressDialog;
        boolean isSuccess;
        int patientDetailsRequestStatus;
        @Override
        protected void onPreExecute() {

            // The progress dialog opens before the request and is dismissed first thing in
            // onPostExecute, whatever the outcome.
            progressDialog = MyCustomProgressDialog.ctor(mContext, "Getting Patient Details..." );
            progressDialog.show();

        }
        @Override
        protected Void doInBackground(Void... params) {

            // Without a connection, no request is sent, connected becomes false, and onPostExecute
            // shows the no-connection toast.
            if(isInternetConnection()) {

                connected = true;
                String patientDetailsURL = "https://api.example/chargeCapture/app/getPatientDetails";
                PatientDetailsRequestData request = new PatientDetailsRequestData();
                // The request carries the patient id, together with the provider and practice ids
                // read from preferences in onCreate.
                request.setPatientId(Integer.parseInt(patientId));
                request.setProviderId(providerId);
                request.setPracticeId(practiceId);
                System.out.println("patientDetails URL >>> "+patientDetailsURL);
                System.out.println("patientDetails Request >>> "+request.constructRequestData());
                patientDetailsResponse = new ServiceRequestPOSTImpl().requestService(patientDetailsURL,request.constructRequestData());
                System.out.println("patientDetails Response received");

                // A null or empty response counts as a failure with a connection, which leads to
                // the request-failed toast.
                if(patientDetailsResponse!=null && patientDetailsResponse.length() > 0) {

                    try {

                        JSONObject responseObject = new JSONObject(patientDetailsResponse);
                        patientDetailsRequestStatus = responseObject.getInt("status");
                        // Only status 0 and status 1 set isSuccess. Any other status leaves it
                        // false with connected true, so the request-failed toast shows.
                        if(patientDetailsRequestStatus==0) {

                            statusMessage = responseObject.getString("statusMessage");
                            isSuccess = true;
                        }else  if(patientDetailsRequestStatus==1) {

                            statusMessage = responseObject.getString("statusMessage");
                            isSuccess = true;
                        }
                    }catch (JSONException e) {

                        // A response that is not valid JSON, or has no status, lands here and is
                        // treated as a failed request.
                        isSuccess = false;
                        System.out.println("JSONException"+e.getMessage());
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
        @RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            // Dismissed before any branch, so the dialog closes even when parsing below throws.
            progressDialog.dismiss();
            if(isSuccess) {

                // Status 0 carries patient data to load. Status 1 only carries a message to show.
                switch (patientDetailsRequestStatus) {

                    case 0:{

                        try {

                            JSONObject responseObject = new JSONObject(patientDetailsResponse);
                            responseObject.getInt("status");
                            statusMessage = responseObject.getString("statusMessage");

                            // Only the first element of the patientDatails array is read. An empty
                            // array throws JSONException, which skips the rest of this case.
                            JSONObject patientObject = responseObject.getJSONArray("patientDatails").getJSONObject(0);

                            image_tag  = patientObject.getString("image_tag");
                            id = patientObject.getString("id");
                            patientName = patientObject.getString("patientName");
                            account_no = patientObject.getString("account_no");
                            dob = patientObject.getString("dob");
                            ssn = patientObject.getString("ssn");
                            gender = patientObject.getString("gender");
                            is_self_pay = patientObject.getString("is_self_pay");
                            created_at = patientObject.getString("created_at");
                            phone = patientObject.getString("phone");
                            status = patientObject.getString("status");
                            lastModifiedDate = patientObject.getString("lastModifiedDate");
                            admit_date = patientObject.getString("admit_date");
                            date_of_service = patientObject.getString("date_of_service");

                            // The referring provider arrives as JSON text inside a string field.
                            // org.json's getString returns "null" for a JSON null, which is why
                            // that text is excluded before parsing.
                            refering_provider = patientObject.getString("refering_provider");
                            if(refering_provider!=null &&
                                    !refering_provider.equals("") &&
                                    !refering_provider.equals("null") &&
                                    refering_provider.length() > 0) {

                                JSONObject referingProvider = new JSONObject(refering_provider);
                                String provider_name = referingProvider.getString("provider_name");
                                String provider_NPI = referingProvider.getString("npi");
                                String provider_id = referingProvider.getString("id");
                                String provider_types_id = referingProvider.getString("provider_types_id");
                                String provider_UPIN = referingProvider.getString("upin");
                                String provider_ShortName = referingProvider.getString("short_name");


                                // provider_types and degrees are further nested JSON texts and get
                                // the same checks. If either is absent, the blank names set in
                                // onCreate stay.
                                provider_types = referingProvider.getString("provider_types");
                                degrees = referingProvider.getString("degrees");

                                singlePatient.setReferringProvider(provider_name);
                                singlePatient.setReferringProviderNPI(provider_NPI);
                                // The provider id must be numeric text, or parseInt throws and the
                                // rest of this case is skipped.
                                singlePatient.setReferingProviderId(Integer.parseInt(provider_id));
                                singlePatient.setReferringProviderTypesId(provider_types_id);
                                singlePatient.setReferringProviderUPIN(provider_UPIN);
                                singlePatient.setReferringProviderShortName(provider_ShortName);

                                if(provider_types!=null &&
                                        !provider_types.equals("") &&
                                        !provider_types.equals("null") &&
                                        provider_types.length() > 0) {

                                    JSONObject providerObject = new JSONObject(provider_types);
                                    String name = providerObject.getString("name");

                                    singlePatient.setReferringProviderTypesName(name);
                                }
                                if(degrees!=null &&
                                        !degrees.equals("") &&
                                        !degrees.equals("null") &&
                                        degrees.length() > 0) {

                                    JSONObject degreesObject = new JSONObject(degrees);
                                    String degree_name = degreesObject.getString("degree_name");

                                    singlePatient.setReferringProviderDegreeName(degree_name);
                                }
                            }
                            // getString returns the field as text even when it holds an array.
                            // That text is stored with setIcdCodes, and the same field is read
                            // again as an array further down.
                            icd_codes = patientObject.getString("icd_codes");
                            cpt_codes = patientObject.getString("cpt_codes");
                            self_pay = patientObject.getString("self_pay");
                            insurance_category = patientObject.getString("insurance_category");

                            // Both arrays must exist, or JSONException skips everything below,
                            // including the fragment refresh.
                            JSONArray notes = patientObject.getJSONArray("notes");
                            JSONArray documentData = patientObject.getJSONArray("documentData");

                            singlePatient.setICDFlag("");

                            System.out.println("notes > "+notes.length());
                            System.out.println("documentData > "+documentData.length());
                            singlePatient.setProfileImageUrl(image_tag);
                            singlePatient.setPatientId(id);
                            singlePatient.setName(patientName);

                            // yyyy-MM-dd becomes MM/dd/yyyy; a missing or short value falls back to today's date
                            try {

                                // Example: "1990-04-12" splits into year, month and day and
                                // becomes "04/12/1990". A null value, or one of five characters or
                                // fewer such as the text "null", becomes today's date instead.
                                if(dob == null || dob.length() <= 5) {

                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                    dob = simpleDateFormat.format(calendar.getTime());
                                } else {

                                    // This expects at least three parts. A longer value without
                                    // two dashes throws here, the error is printed, and dob keeps
                                    // whatever it held at that moment.
                                    seperatedDos = dob.split("-");
                                    dob = seperatedDos[1]+"/"+seperatedDos[2]+"/"+seperatedDos[0];
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            singlePatient.setAccNo(account_no);
                            singlePatient.setDOB(dob);
                            singlePatient.setSSN(ssn);
                            singlePatient.setGender(gender);
                            singlePatient.setIsSelfPay(is_self_pay);
                            singlePatient.setCreatedAt(created_at);
                            singlePatient.setPhone(phone);
                            singlePatient.setStatus(status);
                            singlePatient.setLastModifiedDate(lastModifiedDate);
                            singlePatient.setAdmitDate(admit_date);
                            singlePatient.setDOS(date_of_service);
                            singlePatient.setIcdCodes(icd_codes);
                            singlePatient.setCptCode(cpt_codes);
                            singlePatient.setSelfPay(self_pay);
                            singlePatient.setInsuranceCategory(insurance_category);

                            // Keeps the whole response text, so other screens can read fields that
                            // are not copied out here.
                            singlePatient.setPatientDetailsData(patientDetailsResponse);

                            // The server's notes and documents arrays are stored next to the local
                            // lists, which stay empty until the user adds items.
                            singlePatient.setNotesList(notes);
                            singlePatient.setDocumentList(documentData);
                            // The profile and documents fragments are told to redraw now that
                            // singlePatient holds the fetched data. The notes page redraws when it
                            // is next selected.
                            PatientProfileFragment patientProfileFragment = (PatientProfileFragment) adapter.getItem(PATINET_PROFILE_FRAGMENT_TAG);
                            patientProfileFragment.UpdatePatientDetails();
                            DocumentsFragment documentsFragment = (DocumentsFragment) adapter.getItem(DOCUMENT_FRAGMENT_TAG);
                            documentsFragment.RefreshDocumentsList(singlePatient);
                            // The ICD parsing has its own try, so a bad ICD entry leaves the
                            // patient data above in place.
                            try {
                                ArrayList<ICDsList> icDsListArray = new ArrayList<ICDsList>();
                                JSONArray icdsArray = patientObject.getJSONArray("icd_codes");
                                if(null !=icdsArray && icdsArray.length() > 0) {

                                    for(int i=0;i<icdsArray.length();i++) {


                                        JSONObject icdObject = icdsArray.getJSONObject(i);
                                        String recordId = icdObject.getString("recordId");
                                        String icdId = icdObject.getString("icdId");
                                        String icdType = icdObject.getString("icdType");
                                        String header = icdObject.getString("header");
                                        String shortDescription = icdObject.getString("shortDescription");
                                        String mediumDescription = icdObject.getString("mediumDescription");
                                        String longDescription = icdObject.getString("longDescription");
                                        String statementDescription = icdObject.getString("statementDescription");
                                        String sex = icdObject.getString("sex");
                                        String effectiveDate = icdObject.getString("effectiveDate");
                                        String inactiveDate = icdObject.getString("inactiveDate");
                                        String updatedAt = icdObject.getString("updatedAt");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("recordId", recordId);
                                        bundle.putString("icdId", icdId);
                                        bundle.putString("icdType", icdType);
                                        bundle.putString("header", header);
                                        bundle.putString("shortDescription", shortDescription);
                                        bundle.putString("mediumDescription", mediumDescription);
                                        bundle.putString("longDescription", longDescription);
                                        bundle.putString("statementDescription", statementDescription);
                                        bundle.putString("sex", sex);
                                        bundle.putString("effectiveDate", effectiveDate);
                                        bundle.putString("inactiveDate", inactiveDate);
                                        bundle.putString("updatedAt" ,updatedAt);
                                        // Every ICD from the server starts unchecked and not
                                        // added, marked as existing, so later screens can tell it
                                        // apart from ICDs added on the device.
                                        bundle.putString("isChecked", "false");


                                        bundle.putString("isExisting", "yes");

                                        bundle.putString("isAdded", "false");


                                        if (!icDsListArray.equals(new ICDsList(bundle))) {

                                            icDsListArray.add(new ICDsList(bundle));
                                        }
                                    }

                                    // Passing the list through a HashSet drops entries that are
                                    // equal under ICDsList's equals and hashCode, and it also
                                    // loses the server's order.
                                    Set<ICDsList> set = new HashSet<>();
                                    set.addAll(icDsListArray);
                                    icDsListArray.clear();
                                    icDsListArray.addAll(set);
                                    singlePatient.setSearchedICDsList(icDsListArray);
                                    // The filtered list starts empty each time the patient is
                                    // loaded.
                                    singlePatient.setFilteredICDsList(new ArrayList<ICDsList>());
                                } else {

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (JSONException e) {

                            // A JSONException at any step from the first parse onward ends case 0
                            // here, so the fields set before the failing step stay in
                            // singlePatient.
                            System.out.println("JSONException" + e.getMessage().toString());
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 1: {

                        // Status 1 is treated as a handled reply, and its server message is shown
                        // as a toast.
                        ShowToastMsg(statusMessage);
                        break;
                    }
                }
            } else {

                // connected is false only when doInBackground found no network. Every other
                // failure shows the request-failed message.
                if(!connected) {

                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {

                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
        }
    }
}
