/*
 * Collects a new patient's details and passes them on. onCreate binds the fields and fills the
 * gender and state spinners, each with a trailing hint entry selected at first. Tapping the photo
 * checks camera permission. If it is granted, TakePhoto runs; if not, it is requested and
 * onRequestPermissionsResult retries. onActivityResult turns the photo into base64 in
 * encodedProfileImage. The date field opens a picker capped at today. SavePatient checks required
 * fields, maps the spinner positions back through genderList and stateLists, and sends every value
 * as an extra. It depends on that shared list state staying aligned.
 */
package com.melbetor.chargecapture;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melbetor.chargecapture.Utilities.CustomSpinnerAdapter;
import com.melbetor.chargecapture.Utilities.MarshMallowPermission;
import com.melbetor.chargecapture.Utilities.StateList;
import com.melbetor.chargecapture.helper.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Form for a patient not yet on the server. Saving opens PatientProfileActivity as a "NEW"
 * patient with the typed values; the patient is created on the server when the charge is
 * submitted.
 */
public class NewPatientEntryActivity extends AppCompatActivity {

    /**
     * This code tells the camera result apart from other results in onActivityResult.
     */
    static final int CAMERA_REQUEST_CODE = 100;

    Context mContext;
    Activity activity;
    PreferenceHelper helper;
    MarshMallowPermission marshMallowPermission;

    EditText first_name, middle_name, last_name, dob, ssn, mrn, acc_no, address1, address2, city, zip5, zip4;
    Spinner gender_spinner, state_spinner;
    ImageView patient_image;

    ArrayList<String> genderList = new ArrayList<String>();
    /**
     * Holds parsed states in the same order as stateNameList. stateNameList has one extra entry,
     * the trailing hint, so spinner position i maps to stateLists.get(i) for every real state.
     */
    ArrayList<StateList> stateLists = new ArrayList<StateList>();
    ArrayList<String> stateNameList = new ArrayList<String>();
    /**
     * Stays empty until a photo is taken, so an empty string is sent when there is no photo.
     */
    String encodedProfileImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_patient_entry);

        mContext = this;
        activity = NewPatientEntryActivity.this;
        helper = new PreferenceHelper();
        marshMallowPermission = new MarshMallowPermission(activity);

        LinearLayout back_button = (LinearLayout) findViewById(R.id.back_button);
        patient_image = (ImageView) findViewById(R.id.patient_image);
        first_name = (EditText) findViewById(R.id.first_name);
        middle_name = (EditText) findViewById(R.id.middle_name);
        last_name = (EditText) findViewById(R.id.last_name);
        dob = (EditText) findViewById(R.id.dob);
        gender_spinner = (Spinner) findViewById(R.id.gender_spinner);
        ssn = (EditText) findViewById(R.id.ssn);
        mrn = (EditText) findViewById(R.id.mrn);
        acc_no = (EditText) findViewById(R.id.acc_no);
        address1 = (EditText) findViewById(R.id.address1);
        address2 = (EditText) findViewById(R.id.address2);
        city = (EditText) findViewById(R.id.city);
        state_spinner = (Spinner) findViewById(R.id.state_spinner);
        zip5 = (EditText) findViewById(R.id.zip5);
        zip4 = (EditText) findViewById(R.id.zip4);
        TextView save_patient = (TextView) findViewById(R.id.save_patient);

        // The last item of a CustomSpinnerAdapter is not listed, so it serves as the hint shown
        // until a choice is made.
        genderList.add("Male");
        genderList.add("Female");
        genderList.add("-- Select Gender --");
        gender_spinner.setAdapter(new CustomSpinnerAdapter(mContext, genderList));
        // With Male, Female and the hint, size minus 1 is index 2, which starts the spinner on the
        // hint.
        gender_spinner.setSelection(genderList.size() - 1);

        // LoadStates must run before the adapter is built, so the list already holds every state
        // plus the hint that the next line selects.
        LoadStates();
        state_spinner.setAdapter(new CustomSpinnerAdapter(mContext, stateNameList));
        state_spinner.setSelection(stateNameList.size() - 1);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        patient_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (marshMallowPermission.checkPermissionForCamera()) {
                    TakePhoto();
                } else {
                    // The user's answer arrives in onRequestPermissionsResult, which opens the
                    // camera only if access was granted.
                    marshMallowPermission.requestPermissionForCamera();
                }
            }
        });

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDobPickDialog();
            }
        });

        save_patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavePatient();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Fills the state spinner from the state list stored at login.
     */
    private void LoadStates() {
        try {
            // The state list stored at login is parsed here. If the text is not a JSON array, or
            // any entry lacks one of the five keys, a JSONException stops the loop. States already
            // added stay in the list.
            JSONArray stateArray = new JSONArray(helper.getStateList(mContext));
            for (int i = 0; i < stateArray.length(); i++) {
                JSONObject stateObject = stateArray.getJSONObject(i);

                // The values go through a Bundle because StateList is built from one, keyed by the
                // same five names.
                Bundle bundle = new Bundle();
                bundle.putString("state", stateObject.getString("state"));
                bundle.putString("code", stateObject.getString("code"));
                bundle.putString("created_at", stateObject.getString("created_at"));
                bundle.putString("updated_at", stateObject.getString("updated_at"));
                bundle.putString("deleted_at", stateObject.getString("deleted_at"));

                StateList state = new StateList(bundle);
                stateLists.add(state);
                // The name is added at the same index as its StateList, which keeps the two lists
                // aligned for SavePatient.
                stateNameList.add(state.state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is outside the try, so the hint is always the last entry. If no states load, the
        // list holds only the hint, at index 0.
        stateNameList.add("-- Select State --");
    }

    /**
     * Opens a date picker on the date already in the field, or on today if the field is empty or
     * cannot be parsed. The chosen date is written back as MM/dd/yyyy.
     */
    private void showDobPickDialog() {
        final Calendar c = Calendar.getInstance();
        final SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        try {
            if (dob.getText().toString().length() > 0) {
                c.setTime(df.parse(dob.getText().toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int year, int month, int date) {
                Calendar picked = Calendar.getInstance();
                // The picker's month is zero-based, like Calendar's. Picking March passes 2, which
                // formats as "03".
                picked.set(year, month, date);
                dob.setText(df.format(picked.getTime()));
                // Clears the error that SavePatient sets when the date was missing.
                dob.setError(null);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Capping the picker at the current time stops a date of birth in the future.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private void TakePhoto() {
        // With no EXTRA_OUTPUT set, the camera sends its image back in the result intent, which
        // onActivityResult reads.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens only when the first result is a grant. A denial or an empty result does
        // nothing.
        if (requestCode == MarshMallowPermission.CAMERA_PERMISSION_REQUEST_CODE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            TakePhoto();
        }
    }

    /**
     * The camera returns a thumbnail in the "data" extra; it is shown and kept as base64 PNG.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a result with no extras leaves the previous photo and its
        // encoding unchanged.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if (photo != null) {
                patient_image.setImageBitmap(photo);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                photo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                // NO_WRAP produces one line of base64 with no line breaks, so it fits as a single
                // string value.
                encodedProfileImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
            }
        }
    }

    /**
     * First name, last name and date of birth are required. The patient opens on the profile
     * screen as "NEW", with the extras PatientProfileActivity reads.
     */
    private void SavePatient() {
        // The names are trimmed so spaces alone count as empty. The date is not trimmed because
        // only the picker fills it.
        String firstName = first_name.getText().toString().trim();
        String lastName = last_name.getText().toString().trim();
        String dobValue = dob.getText().toString();
        // Each check runs even after an earlier one fails, so every missing field shows its error
        // at once.
        boolean isValid = true;

        if (firstName.length() == 0) {
            first_name.setError("First name cannot be empty");
            isValid = false;
        } else {
            first_name.setError(null);
        }
        if (lastName.length() == 0) {
            last_name.setError("Last name cannot be empty");
            isValid = false;
        } else {
            last_name.setError(null);
        }
        if (dobValue.length() == 0) {
            dob.setError("Date of birth cannot be empty");
            isValid = false;
        } else {
            dob.setError(null);
        }
        if (!isValid) {
            return;
        }

        String gender = "";
        // Positions below size minus 1 are real genders. The hint at index 2 gives an empty
        // gender.
        if (gender_spinner.getSelectedItemPosition() < genderList.size() - 1) {
            gender = genderList.get(gender_spinner.getSelectedItemPosition());
        }
        String state = "";
        // The hint sits at index stateLists.size(). With 50 states, position 50 fails this test
        // and the state stays empty. For a real state, its code is sent, not its name.
        if (state_spinner.getSelectedItemPosition() < stateLists.size()) {
            state = stateLists.get(state_spinner.getSelectedItemPosition()).code;
        }

        Intent intent = new Intent(mContext, PatientProfileActivity.class);
        intent.putExtra("patientType", "NEW");
        // "0" is the id sent while the patient has no server record.
        intent.putExtra("patientId", "0");
        intent.putExtra("firstName", firstName);
        intent.putExtra("lastName", lastName);
        intent.putExtra("middleName", middle_name.getText().toString().trim());
        // The display name is last name, a comma and a space, then first name.
        intent.putExtra("patientName", lastName + ", " + firstName);
        intent.putExtra("dob", dobValue);
        intent.putExtra("gender", gender);
        intent.putExtra("ssn", ssn.getText().toString().trim());
        intent.putExtra("mrn", mrn.getText().toString().trim());
        intent.putExtra("profileImage", encodedProfileImage);
        intent.putExtra("accNo", acc_no.getText().toString().trim());
        intent.putExtra("address1", address1.getText().toString().trim());
        intent.putExtra("address2", address2.getText().toString().trim());
        intent.putExtra("city", city.getText().toString().trim());
        intent.putExtra("state", state);
        intent.putExtra("zip5", zip5.getText().toString().trim());
        intent.putExtra("zip4", zip4.getText().toString().trim());
        // This form is not finished, so Back from the profile returns to it with the typed values
        // intact.
        startActivity(intent);
    }
}
