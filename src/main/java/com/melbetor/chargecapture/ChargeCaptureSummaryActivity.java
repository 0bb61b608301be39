/*
 * Shows a summary of the patient held in the shared application object, submits the charge and
 * uploads the patient's attached documents. onCreate fills the header, the CPT list and the notes
 * and documents lists from that shared object and wires the drawer and menu actions. Tapping
 * submit runs SavePatientChargeAsyncTask, which posts the patient as JSON and parses the reply. On
 * a status of 0 it stores the returned patient id, starts one UploadChargeDocumentAsyncTask per
 * local document, and then either shows the confirmation popup or, for a new patient, uploads the
 * profile image first. The activity's fields carry the response, ids and connection state between
 * the background step and the UI step.
 */
package com.melbetor.chargecapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Adapter.AddedCPTsRecyclerAdapter;
import com.melbetor.chargecapture.Adapter.DocumentsRecyclerAdapter;
import com.melbetor.chargecapture.Adapter.NotesRecyclerAdapter;
import com.melbetor.chargecapture.DocumentUpload.apiInterface;
import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.Utilities.DocumentList;
import com.melbetor.chargecapture.Utilities.MyCustomProgressDialog;
import com.melbetor.chargecapture.Utilities.NotesList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.fragments.AddedCPTsFragment;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.dataRequests.Patient.PatientImageUploaderTask;
import com.melbetor.chargecapture.service.dataRequests.Patient.StorePatientImagesRequestData;
import com.melbetor.chargecapture.service.dataRequests.Patient.StorePatientRequestData;
import com.melbetor.chargecapture.service.request.ServiceRequestPOSTImpl;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChargeCaptureSummaryActivity extends AppCompatActivity {

    /**
     * Both refer to this activity once onCreate has run; inner classes and listeners use them as
     * the context and as the host for dialogs.
     */
    Context mContext;
    Activity activity;

    PreferenceHelper helper;
    SinglePatient singlePatient;
    /**
     * Written in SavePatientChargeAsyncTask.doInBackground and read in its onPostExecute to choose
     * between the no-internet and request-failed messages when isSuccess is false.
     */
    Boolean connected = false;
    /**
     * Holds the server's statusMessage from the save reply; it is shown as a toast when the status
     * is 1.
     */
    String statusMessage = "";

    TextView no_records_cpts, no_records_notes, no_records_documents;
    RecyclerView recycler_view_cpts, recycler_view_notes, recycler_view_documents;
    AddedCPTsRecyclerAdapter itemAdapterCPTs;
    NotesRecyclerAdapter itemAdapterNotes;
    DocumentsRecyclerAdapter itemAdapterDocuments;

    /**
     * Raw body of the save request, written on the background thread and parsed again in
     * onPostExecute; stays empty until a submit completes.
     */
    String SavePatientResponse = "";
    String facilityName = "";
    /**
     * Read from preferences in onCreate and passed unchanged to every document upload.
     */
    int practiceId = 0;
    /**
     * Both are filled only from a save reply with status 0 and are then sent with each document
     * upload.
     */
    String patientId, claim_number;
    LinearLayout options_layout;
    /**
     * Set from the shared patient's local documents just before they are uploaded.
     */
    ArrayList<DocumentList> documentsList;
    /**
     * Stays true until the first timed-out upload has been sent again.
     */
    boolean retryImageUpload = true;

    /**
     * Builds the whole screen from data already on the shared patient object; nothing is fetched
     * here. Sections with no data show their no-records text instead of a list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_charge_capture_summary);

        // Permits every operation on the main thread, so StrictMode reports no violation for disk
        // or network work done there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mContext = this;
        this.activity = this;
        helper = new PreferenceHelper();

        // The application object must be a SinglePatient, or this cast throws; every screen that
        // uses it shares the same patient state.
        singlePatient = (SinglePatient) getApplication();

        facilityName = helper.getSelectedFacilityName(mContext);
        practiceId = helper.getPracticeId(mContext);
        final String patientName = singlePatient.getName();
        final String patientFirstName = singlePatient.getFirstName();
        final String patientLastName = singlePatient.getLastName();
        final String patientImageUrl = singlePatient.getProfileImageUrl();
        String patient_admit_date = singlePatient.getAdmitDate();
        String patient_dos_date = singlePatient.getDOS();
        String patient_refer_provider = singlePatient.getReferringProvider();
        String patient_responsibility = singlePatient.getResponsibility();

        LinearLayout back_button = (LinearLayout) findViewById(R.id.back_button);
        final TextView facility_name_disp = (TextView) findViewById(R.id.facility_name);
        final TextView patient_initials = (TextView) findViewById(R.id.patient_initial);
        final ImageView patient_image = (ImageView) findViewById(R.id.patient_image);
        // Last initial comes first, so last name "Smith" and first name "anna" give "SA"; both
        // names must be non-empty, since substring(0, 1) throws on an empty string.
        final String patient_initials_name = patientLastName.substring(0, 1).toUpperCase() + patientFirstName.substring(0, 1).toUpperCase();
        patient_initials.setText(patient_initials_name);

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ImageView close_drawer = (ImageView) navigationView.findViewById(R.id.close_drawer);
        TextView facility_name = (TextView) navigationView.findViewById(R.id.facility_name);
        ImageView facility_image = (ImageView) navigationView.findViewById(R.id.facility_image);
        LinearLayout change_facility = (LinearLayout) navigationView.findViewById(R.id.change_facility);
        LinearLayout reload_facility_data = (LinearLayout) navigationView.findViewById(R.id.reload_facility_data);
        LinearLayout sort_list = (LinearLayout) navigationView.findViewById(R.id.sort_list);
        // The reload and sort entries in the shared drawer layout do not apply to this screen, so
        // they are hidden.
        reload_facility_data.setVisibility(View.GONE);
        sort_list.setVisibility(View.GONE);

        LinearLayout help_layout = (LinearLayout) navigationView.findViewById(R.id.help_layout);
        LinearLayout about_us_layout = (LinearLayout) navigationView.findViewById(R.id.about_us_layout);
        LinearLayout logout_layout = (LinearLayout) navigationView.findViewById(R.id.logout_layout);

        facility_name.setText(facilityName);

        // The drawer opens from the END edge, so each drawer action closes that same edge before
        // acting.
        close_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.END);
            }
        });
        logout_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.END);
                // Shows the confirm dialog; logout happens only if the user taps yes there.
                LogOutLayout();
            }
        });
        about_us_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.END);
                startActivity(new Intent(mContext, AboutUsActivity.class));
            }
        });
        help_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.END);
                startActivity(new Intent(mContext, HelpActivity.class));
            }
        });

        ImageView options = (ImageView) findViewById(R.id.options);
        TextView submit_charge = (TextView) findViewById(R.id.submit_charge);
        options_layout = (LinearLayout) findViewById(R.id.options_layout);
        TextView logout = (TextView) findViewById(R.id.logout);
        TextView patient_name = (TextView) findViewById(R.id.patient_name);
        TextView patient_admit_date_view = (TextView) findViewById(R.id.admit_date);
        TextView patient_dos_date_view = (TextView) findViewById(R.id.dos_date);
        TextView patient_refer_provider_view = (TextView) findViewById(R.id.referring_provider);
        LinearLayout patient_refer_provider_layout = (LinearLayout) findViewById(R.id.referring_provider_layout);
        TextView patient_responsibility_view = (TextView) findViewById(R.id.responsibility);
        LinearLayout notes_layout = (LinearLayout) findViewById(R.id.notes_layout);
        LinearLayout documents_layout = (LinearLayout) findViewById(R.id.documents_layout);
        no_records_cpts = (TextView) findViewById(R.id.no_records_cpts);
        no_records_notes = (TextView) findViewById(R.id.no_records_notes);
        no_records_documents = (TextView) findViewById(R.id.no_records_documents);
        recycler_view_cpts = (RecyclerView) findViewById(R.id.recycler_view_cpts);
        recycler_view_cpts.setHasFixedSize(true);
        recycler_view_cpts.setLayoutManager(new LinearLayoutManager(mContext));
        recycler_view_notes = (RecyclerView) findViewById(R.id.recycler_view_notes);
        recycler_view_notes.setHasFixedSize(true);
        recycler_view_notes.setLayoutManager(new LinearLayoutManager(mContext));
        recycler_view_documents = (RecyclerView) findViewById(R.id.recycler_view_documents);
        recycler_view_documents.setHasFixedSize(true);
        recycler_view_documents.setLayoutManager(new LinearLayoutManager(mContext));

        // The header view that shows the facility name on other screens is reused here as a fixed
        // title.
        facility_name_disp.setText("SUMMARY");
        patient_name.setText("  " + patientName);
        // The label and value get separate colours through HTML font tags; a null date is
        // concatenated and shows as the text "null".
        patient_admit_date_view.setText(Html.fromHtml("<font color=#00877f>Admit Date : </font> <font color=#505454>" + patient_admit_date + "</font>"));
        patient_dos_date_view.setText(Html.fromHtml("<font color=#00877f>DOS : </font> <font color=#505454>" + patient_dos_date + "</font>"));
        // A provider that is null, empty or the literal string "null" hides the whole row instead
        // of showing a blank or the word null.
        if (patient_refer_provider == null || patient_refer_provider.equals("") || patient_refer_provider.equals("null") || patient_refer_provider.length() <= 0) {
            patient_refer_provider_layout.setVisibility(View.GONE);
            patient_refer_provider_view.setText("  ");
        } else {
            patient_refer_provider_view.setText("  " + patient_refer_provider);
        }
        patient_responsibility_view.setText("  " + patient_responsibility);

        // Three cases, in order: a remote image URL that is not the no-image placeholder loads
        // through Picasso; else a NEW patient with a base64 image shows the decoded bitmap; else
        // the initials are shown.
        if (patientImageUrl != null && patientImageUrl.length() > 0 && !patientImageUrl.contains("patient_noimage")) {
            patient_image.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(patientImageUrl).placeholder(getResources().getDrawable(R.drawable.user_avatar)).into(patient_image);
        } else {
            // For example a patient type of "NEW" with a non-empty base64 string decodes to bytes
            // and then to a Bitmap; an "EXISTING" patient with no URL falls to the initials
            // branch.
            if (singlePatient.getPatientType().equals("NEW") && singlePatient.getProfileImage().length() > 0) {
                try {
                    byte[] bitmapdata = Base64.decode(singlePatient.getProfileImage(), Base64.DEFAULT);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                    patient_image.setImageBitmap(bitmap);
                    patient_image.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                patient_initials.setVisibility(View.VISIBLE);
                patient_initials.setText(patientLastName.substring(0, 1).toUpperCase() + patientFirstName.substring(0, 1).toUpperCase());
                patient_image.setVisibility(View.GONE);
            }
        }

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The list comes from the shared patient object; null or empty shows the no-records text
        // and hides the list.
        ArrayList<CPTsList> CPTsListData = new ArrayList<>();
        CPTsListData = singlePatient.getSearchedCPTsList();
        if (CPTsListData != null && CPTsListData.size() > 0) {
            recycler_view_cpts.setVisibility(View.VISIBLE);
            no_records_cpts.setVisibility(View.GONE);

            // The adapter is handed the activity and the shared patient along with the list, so it
            // reads and changes the same patient state this screen shows.
            itemAdapterCPTs = new AddedCPTsRecyclerAdapter(activity, new AddedCPTsFragment(), CPTsListData, singlePatient, 1);
            recycler_view_cpts.setAdapter(itemAdapterCPTs);
            itemAdapterCPTs.notifyDataSetChanged();
        } else {
            no_records_cpts.setVisibility(View.VISIBLE);
            recycler_view_cpts.setVisibility(View.GONE);
        }

        // Each tap starts a new save task; the progress dialog it shows covers the screen while
        // the request runs.
        submit_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SavePatientChargeAsyncTask().execute();
            }
        });

        // The options icon opens the side drawer rather than the options_layout popup.
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });

        // The options popup is hidden before the confirm dialog opens, so the two never show
        // together.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                options_layout.setVisibility(View.GONE);
                LogOutLayout();
            }
        });

        // Clearing the stored facility id to 0 and the facility-set flag makes HomeActivity start
        // without a chosen facility; the cleared task removes every screen behind it.
        change_facility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.END);
                helper.setDefaultFacilityId(mContext, 0);
                helper.setIsFacilitySet(mContext, false);
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                activity.finish();
            }
        });

        // The notes section as a whole is hidden when the patient has no local notes;
        // UpdateNotesList then chooses between list and no-records text inside it.
        ArrayList<NotesList> NotesListOfftData = new ArrayList<>();
        NotesListOfftData = singlePatient.getLocalNotesList();
        if (NotesListOfftData != null && NotesListOfftData.size() > 0) {
            notes_layout.setVisibility(View.VISIBLE);
        } else {
            notes_layout.setVisibility(View.GONE);
        }
        UpdateNotesList();

        // Same rule as notes: the documents section is hidden when there are no local documents.
        ArrayList<DocumentList> DocumentsListOfftData = new ArrayList<>();
        DocumentsListOfftData = singlePatient.getLocalDocumentsList();
        if (DocumentsListOfftData != null && DocumentsListOfftData.size() > 0) {
            documents_layout.setVisibility(View.VISIBLE);
        } else {
            documents_layout.setVisibility(View.GONE);
        }
        UpdateDocumentsList();
    }

    /**
     * Confirms logout in a custom alert dialog; yes runs Logout, and no or the close icon only
     * dismiss it. Any inflation error is caught and printed, so no dialog appears.
     */
    public void LogOutLayout() {
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.pop_up_delete_alert_layout_new, null);
            TextView heading = (TextView) layout.findViewById(R.id.heading);
            TextView pop_msg = (TextView) layout.findViewById(R.id.pop_msg);
            LinearLayout close_pop = (LinearLayout) layout.findViewById(R.id.close_pop);
            TextView no = (TextView) layout.findViewById(R.id.no);
            TextView yes = (TextView) layout.findViewById(R.id.yes);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setView(layout);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // Touching outside the dialog no longer dismisses it, so only the three buttons close
            // it.
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            pop_msg.setText("Do you want to logout?");

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout starts the login screen and finishes this activity; the dialog is
                    // dismissed afterwards.
                    Logout();
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context with Calligraphy so views inflated by this activity use the library's
     * configured fonts; it must happen here, before any layout is inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * A touch anywhere outside options_layout while it is visible hides it and is consumed, so
     * that touch does not reach the view beneath it. All other touches pass through normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Raw coordinates are screen-relative, matching getLocationOnScreen used in
        // isLayoutWithinBounds.
        final int X = (int) ev.getRawX();
        final int Y = (int) ev.getRawY();
        if (!isLayoutWithinBounds(X, Y) && options_layout.getVisibility() == View.VISIBLE) {
            options_layout.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Bounds are inclusive on all four edges. For a layout at screen position (100, 200) that is
     * 300 wide and 50 high, x from 100 to 400 and y from 200 to 250 count as inside, so x = 401 is
     * outside.
     */
    boolean isLayoutWithinBounds(int x, int y) {
        int[] location = new int[2];
        options_layout.getLocationOnScreen(location);
        int xLocation = location[0];
        int yLocation = location[1];

        int viewWidth = options_layout.getWidth();
        int viewHeight = options_layout.getHeight();
        if (x >= xLocation && x <= (xLocation + viewWidth) && y >= yLocation && y <= (yLocation + viewHeight)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the patient's local notes into a new list and shows it, or shows the no-records text
     * when there are none; a null list counts as empty.
     */
    private void UpdateNotesList() {
        ArrayList<NotesList> NotesListData = new ArrayList<>();
        ArrayList<NotesList> NotesListOfftData = new ArrayList<>();
        NotesListOfftData = singlePatient.getLocalNotesList();
        if (NotesListOfftData != null && NotesListOfftData.size() > 0) {
            NotesListData.addAll(NotesListOfftData);
        }

        if (NotesListData.size() > 0) {
            no_records_notes.setVisibility(View.GONE);
            recycler_view_notes.setVisibility(View.VISIBLE);

            // The adapter gets both the copy and the patient's own list, so it can show one list
            // while changing the other.
            itemAdapterNotes = new NotesRecyclerAdapter(mContext, NotesListData, singlePatient, NotesListOfftData, 0);
            recycler_view_notes.setAdapter(itemAdapterNotes);
            itemAdapterNotes.notifyDataSetChanged();
        } else {
            no_records_notes.setVisibility(View.VISIBLE);
            recycler_view_notes.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as UpdateNotesList, for the patient's local documents.
     */
    private void UpdateDocumentsList() {
        ArrayList<DocumentList> DocumentsListData = new ArrayList<>();
        ArrayList<DocumentList> DocumentsListOfftData = new ArrayList<>();
        DocumentsListOfftData = singlePatient.getLocalDocumentsList();

        if (DocumentsListOfftData != null && DocumentsListOfftData.size() > 0) {
            DocumentsListData.addAll(DocumentsListOfftData);
        }
        if (DocumentsListData.size() > 0) {
            no_records_documents.setVisibility(View.GONE);
            recycler_view_documents.setVisibility(View.VISIBLE);

            itemAdapterDocuments = new DocumentsRecyclerAdapter(activity, DocumentsListData, singlePatient, DocumentsListOfftData, 0);
            recycler_view_documents.setAdapter(itemAdapterDocuments);
            itemAdapterDocuments.notifyDataSetChanged();
        } else {
            no_records_documents.setVisibility(View.VISIBLE);
            recycler_view_documents.setVisibility(View.GONE);
        }
    }

    /**
     * Starts one upload task per document in order, each tagged with the patient id and claim
     * number from the save reply and the user id from preferences. The list is not changed here.
     * An exception while reading a document stops the loop, and it is only printed.
     */
    private void UploadDocuments(ArrayList<DocumentList> documentsListData, String patient_id, String claim_number, int practice_id) {
        try {
            System.out.println("claim_number : " + claim_number);
            System.out.println("patientId : " + patient_id);
            System.out.println("practiceId : " + practice_id);

            // Read once and used for every document in this batch.
            int user_id = helper.getUserID(mContext);

            if (documentsListData != null && documentsListData.size() > 0) {
                for (int i = 0; i < documentsListData.size(); i++) {
                    String id, action, title, document_notes, category, category_id, category_key, category_value, file_name, file_path;
                    id = documentsListData.get(i).id;
                    action = documentsListData.get(i).action;
                    title = documentsListData.get(i).title;
                    document_notes = documentsListData.get(i).clinical_note;
                    category = documentsListData.get(i).category;
                    category_id = documentsListData.get(i).document_categories_id;
                    category_key = documentsListData.get(i).type_id;
                    category_value = documentsListData.get(i).document_type;
                    file_name = documentsListData.get(i).original_filename;
                    file_path = documentsListData.get(i).document_path;

                    System.out.println("id " + id);
                    System.out.println("action " + action);
                    System.out.println("title " + title);
                    System.out.println("document_notes " + document_notes);
                    System.out.println("category " + category);
                    System.out.println("document_categories_id " + category_id);
                    System.out.println("category_key " + category_key);
                    System.out.println("category_value " + category_value);
                    System.out.println("file_name " + file_name);
                    System.out.println("file_path " + file_path);
                    System.out.println("userId " + user_id);

                    // Each task only enqueues its request, so the uploads run independently of one
                    // another and of this loop.
                    new UploadChargeDocumentAsyncTask(practice_id, patient_id, user_id, claim_number, title, document_notes, category_key, category_id, file_path, file_name).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SinglePatient getSinglePatient() {
        return singlePatient;
    }

    /**
     * True only when there is an active network and it reports connected; a null active network
     * means no connection.
     */
    public boolean isInternetConnection() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        return isConnected;
    }

    /**
     * Submits the shared patient object. doInBackground sets isSuccess, savePatientRequestStatus
     * and the activity's connected and statusMessage fields; onPostExecute reads them on the main
     * thread to choose the next step.
     */
    private class SavePatientChargeAsyncTask extends AsyncTask<Void, Integer, Void> {
        int savePatientRequestStatus;
        boolean isSuccess;

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Shown before the background step starts and dismissed at the top of onPostExecute,
            // whatever the outcome.
            progressDialog = MyCustomProgressDialog.ctor(mContext, "Submitting...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isInternetConnection()) {
                connected = true;

                StorePatientRequestData storePatientRequestData = new StorePatientRequestData();
                storePatientRequestData.setContext(mContext);
                // The request body is built from the same shared patient object this screen
                // displays.
                storePatientRequestData.setPatientObject(singlePatient);

                String storePatientRequestURL = "https://charges.example/chargeCapture/app/addNewClaims";
                System.out.println("SavePatient Request >>> " + storePatientRequestData.constructRequestData());
                // The POST blocks this background thread until the reply arrives.
                SavePatientResponse = new ServiceRequestPOSTImpl()
                        .requestService(storePatientRequestURL,
                                storePatientRequestData.constructRequestData());

                System.out.println("SavePatient Response >>> " + SavePatientResponse);


                if (SavePatientResponse != null && SavePatientResponse.length() > 0) {
                    try {
                        JSONObject jsonObj = new JSONObject(SavePatientResponse);
                        savePatientRequestStatus = jsonObj.getInt("status");

                        // Status 0 and status 1 both count as success here; onPostExecute then
                        // treats 0 as a saved claim and 1 as a message for the user.
                        if (savePatientRequestStatus == 0) {
                            statusMessage = jsonObj.getString("statusMessage");
                            isSuccess = true;
                        } else if (savePatientRequestStatus == 1) {
                            statusMessage = jsonObj.getString("statusMessage");
                            isSuccess = true;
                        } else {
                            // Any other status value fails without reading statusMessage, so the
                            // generic request-failed toast is shown.
                            isSuccess = false;
                        }
                    } catch (JSONException e) {
                        isSuccess = false;
                        System.out.println("JSONException" + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // A null or empty reply still counts as connected, so the user sees request
                    // failed rather than no internet.
                    isSuccess = false;
                    connected = true;
                }
            } else {
                isSuccess = false;
                connected = false;
            }
            return null;
        }

        /**
         * Runs on the main thread. For status 0 it reads the ids from the reply, uploads
         * documents, then shows the confirmation or uploads the new patient's image first; status
         * 1 shows the server's message; failures show a toast chosen by connected.
         */
        @Override
        protected void onPostExecute(Void values) {
            super.onPostExecute(values);
            progressDialog.dismiss();

            if (isSuccess) {
                if (savePatientRequestStatus == 0) {
                    try {
                        // The reply is parsed again here because only the status was kept from the
                        // background step.
                        JSONObject jsonObj = new JSONObject(SavePatientResponse);
                        savePatientRequestStatus = jsonObj.getInt("status");

                        statusMessage = jsonObj.getString("statusMessage");

                        // The return values are discarded, but a missing claimsStatus or
                        // notesStatus key throws JSONException, which skips everything below,
                        // including the document uploads and the popup.
                        jsonObj.getString("claimsStatus");
                        jsonObj.getString("notesStatus");
                        patientId = jsonObj.getString("patientId");
                        claim_number = jsonObj.getString("claim_number");

                        String patientType = singlePatient.getPatientType();

                        // Must come before LaunchPatientImageUpload, which reads this id back from
                        // the shared patient.
                        singlePatient.setPatientId(patientId);

                        // Documents are uploaded for both patient types, before the popup or image
                        // upload starts.
                        documentsList = singlePatient.getLocalDocumentsList();
                        if (documentsList != null && documentsList.size() > 0) {
                            UploadDocuments(documentsList, patientId, claim_number, practiceId);
                        }

                        // A patient type other than EXISTING or NEW, or null, uploads the
                        // documents but shows no popup.
                        if (patientType != null && patientType.equals("EXISTING")) {
                            showSubmittedNotificationMessage();
                        } else if (patientType != null && patientType.equals("NEW")) {
                            LaunchPatientImageUpload();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (savePatientRequestStatus == 1) {
                    // Status 1 leaves the user on this screen with the server's message.
                    ShowToastMsg(statusMessage);
                }
            } else {
                // connected was set in the background step; false means no active network was
                // found before sending.
                if (!connected) {
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
        }
    }

    /**
     * Clears stored preferences and the shared patient state, then opens the login screen in a new
     * cleared task so back cannot return here.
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
     * Marks the patient as submitted and shows a full-screen popup; both its OK and close buttons
     * dismiss it and go to PatientSearchActivity. Any error while building it is caught and
     * printed, and no popup appears.
     */
    private void showSubmittedNotificationMessage() {
        try {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(this.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.layout_submitted_notification_pop_new, null);

            // The last argument makes the popup focusable, so it receives key and touch input
            // ahead of the activity while shown.
            final PopupWindow notification_pop_up = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            TextView heading = (TextView) layout.findViewById(R.id.heading);
            TextView alert_ok = (TextView) layout.findViewById(R.id.alert_ok);
            LinearLayout close_pop = (LinearLayout) layout.findViewById(R.id.close_pop);

            heading.setText("Information");
            // Set as soon as the popup opens, so a back press after this also goes to the search
            // screen.
            singlePatient.setIsSubmitted("Yes");

            alert_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notification_pop_up.dismiss();
                    Intent i = new Intent(mContext, PatientSearchActivity.class);
                    i.putExtra("isSubmit", "Yes");
                    // CLEAR_TOP with SINGLE_TOP returns to an existing PatientSearchActivity on
                    // the back stack, removing the screens above it, and delivers the isSubmit
                    // extra to it.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
            });

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notification_pop_up.dismiss();
                    Intent i = new Intent(mContext, PatientSearchActivity.class);
                    i.putExtra("isSubmit", "Yes");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
            });


            // With outside touches allowed and the popup focusable, a touch outside it can dismiss
            // it without running either button's navigation.
            notification_pop_up.setOutsideTouchable(true);
            notification_pop_up.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_blur)));
            notification_pop_up.setAnimationStyle(R.style.Animation);
            notification_pop_up.showAtLocation(layout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one document as a multipart request through Retrofit. Its statusMessage and
     * connected fields hide the activity's fields of the same names, so nothing set here reaches
     * the save flow.
     */
    private class UploadChargeDocumentAsyncTask extends AsyncTask<Void, Integer, Void> {
        String Response = "";
        boolean isSuccess;
        Boolean connected = false;
        int Status;
        String statusMessage, title, document_notes, category_key, document_categories_id, file_name, file_path;
        File uploadFile;
        int practiceId;
        String patientId;
        int userId;
        String claim_number;

        /**
         * Keeps every value for the request and for a possible retry, which rebuilds an identical
         * task from these fields.
         */
        public UploadChargeDocumentAsyncTask(int practice_id, String patient_id, int user_id, String cliam_no, String doc_title, String doc_notes, String cat_key, String cat_id, String doc_path, String doc_file_name) {
            this.practiceId = practice_id;
            this.patientId = patient_id;
            this.userId = user_id;
            this.claim_number = cliam_no;
            this.title = doc_title;
            this.document_notes = doc_notes;
            this.category_key = cat_key;
            this.document_categories_id = cat_id;
            this.file_path = doc_path;
            this.file_name = doc_file_name;
            // Only wraps the path; the file is read when the request body is written, so a missing
            // file surfaces as an upload failure, not here.
            uploadFile = new File(file_path);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isInternetConnection()) {
                connected = true;

                // The file part is named document_file, carries the stored original file name and
                // uses a wildcard media type.
                RequestBody mFile = RequestBody.create(MediaType.parse("*/*"), uploadFile);
                MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("document_file", file_name, mFile);

                // Numbers are turned into text by concatenating with an empty string, so practice
                // 12 is sent as "12".
                RequestBody practice_id = RequestBody.create(MediaType.parse("text/plain"), practiceId + "");
                RequestBody patient_id = RequestBody.create(MediaType.parse("text/plain"), patientId);
                RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), userId + "");
                RequestBody claim_no = RequestBody.create(MediaType.parse("text/plain"), claim_number);
                RequestBody doc_title = RequestBody.create(MediaType.parse("text/plain"), title);
                RequestBody doc_notes = RequestBody.create(MediaType.parse("text/plain"), document_notes);
                RequestBody cat_key = RequestBody.create(MediaType.parse("text/plain"), category_key);
                RequestBody cat_id = RequestBody.create(MediaType.parse("text/plain"), document_categories_id);

                // Each task builds its own Retrofit client with a Gson converter.
                Retrofit.Builder builder = new Retrofit.Builder().baseUrl("https://charges.example/")
                        .addConverterFactory(GsonConverterFactory.create());
                Retrofit retrofit = builder.build();
                apiInterface client = retrofit.create(apiInterface.class);

                // Arguments go in the order postImage declares: file part, practice, patient,
                // user, claim number, title, notes, category key, category id.
                Call<ResponseBody> call = client.postImage(fileToUpload, practice_id, patient_id, user_id, claim_no, doc_title, doc_notes, cat_key, cat_id);

                System.out.println("request : " + call.toString());

                call.enqueue(new Callback<ResponseBody>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        System.out.println("onResponse<ResponseBody> >>>" + response.body());

                        // Only a 2xx reply's body is kept; the success flags below are set for any
                        // reply that arrived, whatever its status code.
                        if (response.isSuccessful()) {
                            Response = response.body().toString();

                            Log.i("SUCCESS", "post submitted to API." + response.body().toString());
                        }

                        isSuccess = true;
                        statusMessage = "success";

                        System.out.println("Document Image Uploaded Successfully");
                        System.out.println("Image Upload Message: " + response.raw().message());
                        System.out.println("Image Upload Success: " + response.raw().isSuccessful());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        System.out.println("onFailure<ResponseBody> >>>" + t.getMessage());
                        System.out.println("Document Image Upload Failed");

                        // The first timed-out upload is retried once, for this document alone
                        if (retryImageUpload) {
                            // String.valueOf turns a null message into "null", which does not
                            // match, so a failure without a message is not retried.
                            if (String.valueOf(t.getMessage()).contains("timeout")) {
                                new UploadChargeDocumentAsyncTask(practiceId, patientId, userId, claim_number, title, document_notes, category_key, document_categories_id, file_path, file_name).execute();
                                // The flag belongs to the activity, so after one retry no later
                                // timeout on any document is retried while this activity lives.
                                retryImageUpload = false;
                            }
                        }
                    }
                });
            } else {
                // Without a network the document is skipped; nothing is queued for later.
                isSuccess = false;
                connected = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Shows a long toast with the custom layout, 100 pixels above the bottom edge; it can be
     * called from any main-thread step, such as onPostExecute.
     */
    public void ShowToastMsg(String toastMessage) {
        LayoutInflater inflater = getLayoutInflater();
        // The root passed is the custom_toast_layout view if this activity's layout contains one,
        // and null otherwise.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_layout));

        TextView text = (TextView) layout.findViewById(R.id.textToShow);
        text.setText(toastMessage);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The base64 profile image is sent as a PNG data URI with an empty signature. The upload runs
     * only when that string is non-empty. The confirmation popup is shown either way, without
     * waiting for the upload.
     */
    private void LaunchPatientImageUpload() {
        String storePatientImagesRequestURL;
        String profileImage = singlePatient.getProfileImage();

        StorePatientImagesRequestData storePatientImagesRequestData = new StorePatientImagesRequestData();
        storePatientImagesRequestURL = "https://charges.example/chargeCapture/app/updatePatientImg";
        System.out.println("storePatientImagesRequestURL > " + storePatientImagesRequestURL);

        // The image request carries the session, device, user, practice and provider values stored
        // in preferences.
        storePatientImagesRequestData.setAuthenticationId(helper.getAuthenticationId(mContext));
        storePatientImagesRequestData.setDeviceId(helper.getDeviceId(mContext));
        storePatientImagesRequestData.setUserId(helper.getUserID(mContext));
        storePatientImagesRequestData.setPracticeId(helper.getPracticeId(mContext));
        storePatientImagesRequestData.setProviderId(helper.getProviderID(mContext));
        // The patient id must be numeric text; it was stored from the save reply in onPostExecute
        // just before this call.
        storePatientImagesRequestData.setPatientId(Integer.parseInt(singlePatient.getPatientId()));
        storePatientImagesRequestData.setPatientSignature("");
        if (profileImage != null && profileImage.length() > 0) {
            storePatientImagesRequestData.setPatientUpdatedImage("data:image/png;base64," + profileImage);
            new PatientImageUploaderTask(mContext, storePatientImagesRequestData.constructRequestData()).execute();
        }

        showSubmittedNotificationMessage();
    }

    /**
     * After a submit, back goes to the search screen with isSubmit so it sees the saved state;
     * otherwise it just finishes this activity.
     */
    @Override
    public void onBackPressed() {
        String is_Submitted = singlePatient.getIsSubmitted();
        // getIsSubmitted is set to "Yes" by showSubmittedNotificationMessage; null or any other
        // value finishes this screen.
        if (is_Submitted != null && is_Submitted.equals("Yes")) {
            Intent i = new Intent(mContext, PatientSearchActivity.class);
            i.putExtra("isSubmit", "Yes");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        } else {
            activity.finish();
        }
    }
}
