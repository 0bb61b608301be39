/*
 * Drives sign-in for a charge-capture app. On start it creates a random device id, stores it, and,
 * when online, downloads the user list that fills the username suggestions. Login looks the typed
 * name up in that list to get a user id, posts it with the password and device id, and saves the
 * returned profile in PreferenceHelper. It then queues the app-data, facility, patient and
 * document-category downloads, and the tracked task that completes the set opens
 * ApplicationPasscodeActivity. A forgot-password dialog reuses the same list to find the user id
 * and email. The tasks share the activity fields as state: each writes them in doInBackground and
 * reads them in onPostExecute.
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
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Utilities.MarshMallowPermission;
import com.melbetor.chargecapture.Utilities.MyCustomProgressDialog;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.dataRequests.provider.FacilityListRequestData;
import com.melbetor.chargecapture.service.dataRequests.provider.ForgotPasswordRequestData;
import com.melbetor.chargecapture.service.dataRequests.provider.GetAppDataRequestData;
import com.melbetor.chargecapture.service.dataRequests.provider.GetDocumentCategoryRequestData;
import com.melbetor.chargecapture.service.dataRequests.provider.IcdCptRequestData;
import com.melbetor.chargecapture.service.dataRequests.provider.LoginRequestData;
import com.melbetor.chargecapture.service.dataRequests.provider.PatientListRequestData;
import com.melbetor.chargecapture.service.request.ServiceRequestPOSTImpl;

import java.io.InputStream;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {
    Context mContext;
    Activity activity;
    PreferenceHelper helper;
    MarshMallowPermission marshMallowPermission;
    ProgressDialog progressDialog;
    /**
     * Passed unchanged as the "isPasscodeRequired" extra to ApplicationPasscodeActivity; nothing
     * in this class reassigns it.
     */
    String isPasscodeRequired = "false";
    /**
     * Shared by every task: set true when the device was online for the request and false when it
     * was not, so onPostExecute can choose between the "no internet" and "request failed"
     * messages.
     */
    Boolean connected = false;
    /**
     * LoginResponse first holds the user-list reply from GetLoginAsyncTask, then the login reply
     * from LoginAsyncTask. statusMessage is overwritten by whichever task parsed a reply last.
     */
    String LoginResponse = "", statusMessage = "", ProviderName = "";
    String userAliasName;
    String forgotPasswordResponse = "";
    String facilityListResponse = "";
    String patientListResponse = "";
    String icdCptListResponse = "";
    String getAppDataListResponse = "";
    /**
     * Starts as an empty array so the forgot-password dialog can build its adapter before the user
     * list has arrived.
     */
    String[] arrayofUsernames = {};
    /**
     * Adapter built from arrayofUsernames once the user list loads, and attached to usernameField
     * for autocomplete.
     */
    ArrayAdapter listAdapter;
    // UI references.
    AutoCompleteTextView usernameField;
    EditText passwordField;
    /**
     * Set by the validators and by DoLogin; the login request is sent only when both are true.
     */
    Boolean isUserNameValid = false, isPasswordValid = false;
    String usernameFieldInput, passwordFieldInput;
    /**
     * UserNameTransfer is set by setUserId on a match and copied into userName after a successful
     * login. username and emailId hold the forgot-password dialog's input and the email found for
     * it.
     */
    String userName, authenticationId, lastName, firstName, middleName, deviceId, UserNameTransfer, emailId, username;
    /**
     * userId is 0 when no list entry matches the typed name. practiceId and ProviderId are filled
     * from the login reply and sent by the patient, facility and document-category requests.
     */
    int userId, roldId, practiceId, ProviderId;
    String practiceName, facilityName;
    /**
     * Stays null until GetLoginAsyncTask parses a successful reply; both lookups return their
     * empty value while it is null.
     */
    JSONArray userList;
    /**
     * The first three flags record which tracked downloads have succeeded. isAppDataLoaded makes
     * sure the navigation to ApplicationPasscodeActivity happens once, even though three tasks run
     * the same check.
     */
    boolean isCPTLoaded = false, isFacilityLoaded = false, isPatientsLoaded = false, isAppDataLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        mContext = this;
        activity = this;
        helper = new PreferenceHelper();

        marshMallowPermission = new MarshMallowPermission(activity);

        final TextView loginButton = (TextView) findViewById(R.id.login);
        usernameField = (AutoCompleteTextView) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        // Masks the typed characters regardless of the XML input type.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        TextView forgotPasswordButton = (TextView) findViewById(R.id.forgot_password);
        // The keyboard is hidden before DoLogin so the toast or field errors it may show are not
        // covered.
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                DoLogin();
            }
        });
        forgotPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogForgotPassword();
            }
        });
        // A fresh random id is made on every onCreate and overwrites the one stored before, so
        // each launch of this screen logs in with a new device id.
        deviceId = generateDeviceId();
        helper.setDeviceId(mContext, deviceId);
        System.out.println("deviceId " + deviceId);


        // Without a connection the user list is never fetched, so userList stays null and every
        // login attempt ends with "Username does not exist".
        if (isInternetConnection()) {
            new GetLoginAsyncTask().execute();
        }

        // Asks for external storage access on start when it is not already granted.
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        }

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its custom fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reads both fields, checks them, and maps the username to an id through the downloaded list.
     * setUserId also saves the id in preferences, and LoginAsyncTask reads it from there, so the
     * lookup must run before the task starts.
     */
    private void DoLogin() {
        usernameFieldInput = usernameField.getText().toString();
        passwordFieldInput = passwordField.getText().toString();

        ValidateUserName();
        ValidatePassword();
        userId = setUserId(usernameFieldInput);


        // The list lookup overrides the result of ValidateUserName. An empty or unknown name both
        // end here with userId 0 and the same error, for example "bob" when the list holds only
        // "Bob", since the match is case-sensitive.
        if (userId == 0) {
            usernameField.setError("Username does not exist");
            isUserNameValid = false;
        } else {
            usernameField.setError(null);
            isUserNameValid = true;
        }

        // The password flag comes from ValidatePassword above; both must hold before the
        // connection is checked.
        if (isUserNameValid && isPasswordValid) {
            if (isInternetConnection()) {
                new LoginAsyncTask().execute();
            } else {
                ShowToastMsg("No internet connection");
            }
        }
    }

    /**
     * Passes only when the text has at least one non-whitespace character: "   " fails and " a"
     * passes. The error is set with a null icon.
     */
    private boolean ValidatePassword() {
        String password = passwordField.getText().toString();
        if (password != null && password.length() >= 0 && !password.equals("") && password.trim().length() != 0 && !password.isEmpty()) {
            passwordField.setError(null);
            isPasswordValid = true;
            return true;
        } else {
            passwordField.setError("Password should not be empty", null);
            isPasswordValid = false;
            return false;
        }
    }

    /**
     * Same rule as ValidatePassword: the name must contain a non-whitespace character. DoLogin
     * then replaces its flag with the result of the list lookup.
     */
    private boolean ValidateUserName() {
        String userName = usernameField.getText().toString();
        if (userName != null && userName.length() >= 0 && !userName.equals("") && userName.trim().length() != 0 && !userName.isEmpty()) {
            usernameField.setError(null);
            isUserNameValid = true;
            return true;
        } else {
            usernameField.setError("Username does not exist");
            isUserNameValid = false;
            return false;
        }
    }

    /**
     * Builds and shows the forgot-password dialog. Its autocomplete uses arrayofUsernames as it is
     * when the dialog opens, so names that load later do not appear until the dialog is opened
     * again. Any exception while building the dialog is printed and the dialog is not shown.
     */
    public void showAlertDialogForgotPassword() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.layout_forgot_password_request_dialog, null);
            builder.setView(dialoglayout);
            final AlertDialog forgotPasswordDialog = builder.create();

            final TextInputLayout pop_userNameTextInputLayout = (TextInputLayout) dialoglayout.findViewById(R.id.pop_userNameTextInputLayout);
            final AutoCompleteTextView pop_eUserName = (AutoCompleteTextView) dialoglayout.findViewById(R.id.pop_username);
            Button gotoInfoReq = (Button) dialoglayout.findViewById(R.id.go_request_password);
            TextView textToNotify = (TextView) dialoglayout.findViewById(R.id.text_to_notify);
            ImageView close_pop_up_password = (ImageView) dialoglayout.findViewById(R.id.close_pop_up_password);

            pop_eUserName.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_adapter_pop_up, R.id.textview, arrayofUsernames));

            gotoInfoReq.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lookups below fill the userId, emailId and username fields that
                    // ForgotPasswordAsyncTask reads when it builds its request.
                    username = pop_eUserName.getText().toString();
                    setUserId(username);
                    userId = setUserId(username);
                    // Returns "" when the name is not in the list; this also stores the email in
                    // preferences when it is found.
                    emailId = setEmailId(username);

                    // Connectivity is checked first, so an offline user sees the connection
                    // message even for an unknown name.
                    if (isInternetConnection()) {
                        if (userId != 0) {
                            pop_userNameTextInputLayout.setErrorEnabled(false);
                            pop_eUserName.setError(null, null);
                            // The task starts before the dialog closes; the request uses the field
                            // values already set, so closing the dialog does not affect it.
                            ForgotPassword();
                            forgotPasswordDialog.dismiss();
                        } else {
                            pop_userNameTextInputLayout.setErrorEnabled(true);
                            // Shows the username error text together with an icon drawable inside
                            // the TextInputLayout.
                            pop_eUserName.setError(getString(R.string.err_msg_username), getResources().getDrawable(R.drawable.icon));
                        }
                    } else {
                        ShowToastMsg("No internet connection.");
                    }

                }
            });

            close_pop_up_password.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgotPasswordDialog.dismiss();
                }
            });
            forgotPasswordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Walks userList in order and returns the numeric "userId" of the first entry whose "userName"
     * equals the input exactly. It also records the matched name in UserNameTransfer and saves the
     * id in preferences. For [{"userName":"amy","userId":"12"}] and input "amy" it returns 12. It
     * returns 0 when the list is missing, when nothing matches, or when an entry without the
     * expected keys raises JSONException before a match.
     */
    private int setUserId(String usernameTransfer) {
        JSONObject object;
        // the user list is only present after the initial login data has loaded
        if (userList == null) {
            return 0;
        }
        try {
            for (int i = 0; i < userList.length(); i++) {
                object = userList.getJSONObject(i);
                System.out.println(userList.getJSONObject(i));

                // The comparison is case-sensitive and does not trim, so "amy " does not match
                // "amy".
                if (usernameTransfer.equals(object.getString("userName"))) {
                    UserNameTransfer = usernameTransfer;
                    System.out.println(Integer.parseInt(object.getString("userId")));
                    helper.setUserId(mContext, Integer.parseInt(object.getString("userId")));
                    return (Integer.parseInt(object.getString("userId")));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same scan as setUserId but returns the "emailId" of the matching entry and stores it in
     * preferences. It returns "" when the list is absent, no name matches, or a JSON key is
     * missing.
     */
    private String setEmailId(String usernameTransfer) {
        JSONObject object;
        if (userList == null) {
            return "";
        }
        try {
            for (int i = 0; i < userList.length(); i++) {
                object = userList.getJSONObject(i);
                System.out.println(userList.getJSONObject(i));

                if (usernameTransfer.equals(object.getString("userName"))) {

                    System.out.println(object.getString("emailId"));
                    helper.setEmailId(mContext, object.getString("emailId"));
                    return (object.getString("emailId"));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Starts the reset request; the task reads username, userId and emailId from the fields set by
     * the dialog.
     */
    private void ForgotPassword() {
        new ForgotPasswordAsyncTask().execute();
    }


    /**
     * Shows one shared progress dialog and queues the four startup downloads. Navigation waits for
     * the app-data, facility and patient tasks through their flags. The document-category task has
     * no flag, so the screen can finish before it returns.
     */
    private void GetAppData() {
        progressDialog = MyCustomProgressDialog.ctor(mContext, "Loading App Data...");
        progressDialog.show();
        new GetApplicationData().execute();
        new GetFacilityList().execute();
        new GetPatientList().execute();
        new GetDocumentCategory().execute();

    }

    /**
     * Reports whether the active network exists and is connected. It is called from background
     * threads too, and returns false when there is no active network.
     */
    public boolean isInternetConnection() {
        boolean result = true;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns a random UUID used as the device id, or "ANDROID_APP" if it cannot be created.
     */
    public String generateDeviceId() {
        String mDeviceId = "";
        try {
            UUID uuid = UUID.randomUUID();
            mDeviceId = uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            mDeviceId = "ANDROID_APP";
        }
        return mDeviceId;
    }


    /**
     * Reads the asset file whole into a buffer sized by available(), fills it with a single read,
     * and decodes it as UTF-8. It returns null when the file cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mContext.getResources().getAssets().open("cpt_icd_response.json");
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
     * Posts the reset request for the user picked in the dialog and reports the outcome in a
     * toast.
     */
    private class ForgotPasswordAsyncTask extends AsyncTask<Void, Integer, Void> {
        boolean isSuccess;
        int forgotPasswordRequestStatus;

        @Override
        protected void onPreExecute() {
            // Replaces the activity's shared progressDialog field, so any dialog held there before
            // is no longer referenced by it.
            progressDialog = MyCustomProgressDialog.ctor(mContext, mContext.getResources().getString(R.string.password_resetting));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isInternetConnection()) {
                connected = true;
                ForgotPasswordRequestData forgotPasswordRequestData = new ForgotPasswordRequestData();
                forgotPasswordRequestData.setEmailId(emailId);
                forgotPasswordRequestData.setUserId(userId);
                forgotPasswordRequestData.setUserName(username);
                System.out.println("forgotPassword Request >>> " + forgotPasswordRequestData.constructRequestData());
                forgotPasswordResponse = new ServiceRequestPOSTImpl().requestService("https://pms.service.example/chargeCapture/app/forgotpassword", forgotPasswordRequestData.constructRequestData());
                System.out.println("forgotPassword Response >>> " + forgotPasswordResponse);
                if (forgotPasswordResponse != null && forgotPasswordResponse.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(forgotPasswordResponse);
                        // Status 0 and 1 both count as a handled reply; any other value, or a
                        // missing "status" key (JSONException), counts as failure.
                        forgotPasswordRequestStatus = jsonObject.getInt("status");
                        if (forgotPasswordRequestStatus == 0) {
                            statusMessage = jsonObject.getString("statusMessage");
                            isSuccess = true;
                        } else if (forgotPasswordRequestStatus == 1) {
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
                    // An empty or null reply counts as a failure while online, so the toast below
                    // reads "request failed" instead of "no internet".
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (isSuccess) {
                // Status 0 shows a fixed confirmation; status 1 shows the server's statusMessage.
                if (forgotPasswordRequestStatus == 0) {
                    ShowToastMsg("Password reset requested sucessfully.");
                } else if (forgotPasswordRequestStatus == 1) {
                    ShowToastMsg(statusMessage);
                }
            } else {
                if (!connected) {
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
        }
    }


    /*********get Login*****/
    private class GetLoginAsyncTask extends AsyncTask<Void, Integer, Void> {
        boolean isSuccess;
        int loginStatus;

        @Override
        protected void onPreExecute() {
            progressDialog = MyCustomProgressDialog.ctor(mContext, "Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isInternetConnection()) {
                connected = true;
                LoginResponse = new ServiceRequestPOSTImpl().requestService("https://pms.service.example/chargeCapture/app/getlogin", "");
                System.out.println("get Login Response >>>" + LoginResponse);

                if (LoginResponse != null && LoginResponse.length() > 0) {
                    try {
                        JSONObject jObject = new JSONObject(LoginResponse);

                        // A reply with status 1 carries a statusMessage that is shown as a toast;
                        // other statuses, or unparsable JSON, go to the failure messages.
                        loginStatus = jObject.getInt("status");
                        if (loginStatus == 0) {
                            isSuccess = true;
                        } else if (loginStatus == 1) {
                            statusMessage = jObject.getString("statusMessage");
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            // Parses LoginResponse again on the main thread to read "userList"; if that key is
            // missing, the exception is printed and userList stays null.
            if (isSuccess && loginStatus == 0) {
                try {
                    JSONObject object = new JSONObject(LoginResponse);


                    userList = object.getJSONArray("userList");
                    // For an empty list the names array keeps its earlier value, so the adapter
                    // below is built from an empty array.
                    if (userList != null && userList.length() > 0) {
                        arrayofUsernames = new String[userList.length()];
                        JSONObject temp;
                        for (int i = 0; i < userList.length(); i++) {
                            temp = userList.getJSONObject(i);
                            arrayofUsernames[i] = temp.getString("userName");
                        }
                    }

                    listAdapter = new ArrayAdapter(mContext, android.R.layout.simple_list_item_1, arrayofUsernames);
                    usernameField.setAdapter(listAdapter);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (isSuccess && loginStatus == 1) {
                ShowToastMsg(statusMessage);

            } else {
                if (!connected) {
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
        }
    }
    /*********get login Ends*****/


    /*******Login  Async Task Start*******/
    private class LoginAsyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Uses its own progress dialog that hides the activity field of the same name, so the
         * dialogs of the other tasks are not affected. It is built when DoLogin creates the task,
         * on the main thread.
         */
        ProgressDialog progressDialog = MyCustomProgressDialog.ctor(mContext, "Login Progress...");
        boolean isSuccess;
        int loginStatus;


        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isInternetConnection()) {
                connected = true;

                LoginRequestData loginRequestData = new LoginRequestData();
                // Takes the id from preferences, which DoLogin's setUserId call wrote just before
                // this task was created.
                loginRequestData.setUserId(helper.getUserID(mContext));
                loginRequestData.setPassword(passwordFieldInput);
                loginRequestData.setDeviceId(deviceId);
                LoginResponse = new ServiceRequestPOSTImpl().requestService("https://pms.service.example/chargeCapture/app/login", loginRequestData.constructRequestData());
                if (LoginResponse != null && LoginResponse.length() > 0) {
                    try {
                        JSONObject jObject = new JSONObject(LoginResponse); // json
                        loginStatus = jObject.getInt("status");
                        if (loginStatus == 0) {
                            isSuccess = true;
                        } else if (loginStatus == 1) {
                            statusMessage = jObject.getString("statusMessage");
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            // Parses the reply again to fill the profile; the local loginStatus declared below
            // hides the task's field of the same name.
            if (isSuccess && loginStatus == 0) {
                try {
                    JSONObject object = new JSONObject(LoginResponse);
                    int loginStatus = object.getInt("status");
                    if (loginStatus == 0) {

                        helper.setLoginResponseData(mContext, LoginResponse);
                        isSuccess = true;

                        // If any required key is missing, the fields not yet reached keep their
                        // earlier values (for example 0 for practiceId on a first attempt), and
                        // those values are still saved below.
                        try {
                            statusMessage = object.getString("statusMessage");
                            authenticationId = object.getString("authenticationId");
                            userId = object.getInt("userId");
                            lastName = object.getString("lastName");
                            firstName = object.getString("firstName");
                            // optString and the email lookup return "" for missing keys instead of
                            // throwing.
                            middleName = object.optString("middleName");
                            // The display name comes from the name matched in setUserId, not from
                            // the reply.
                            userName = UserNameTransfer;
                            emailId = object.optString("email");
                            practiceId = object.getInt("practiceId");
                            ProviderId = object.getInt("providerId");

                        } catch (JSONException e) {
                            System.out.println("JSONException" + e.getMessage().toString());
                            e.printStackTrace();
                        }
                        helper.make(mContext, userId, userName, passwordFieldInput, authenticationId, deviceId);
                        helper.setUserFname(mContext, firstName);
                        helper.setUserLname(mContext, lastName);
                        helper.setUserMname(mContext, middleName);
                        helper.setProviderId(mContext, ProviderId);
                        helper.setPracticeId(mContext, practiceId);
                        helper.setEmailId(mContext, emailId);

                        // Clears the stored list version markers. The downloads that follow write
                        // the state, modifier, CPT and patient markers again when their data
                        // arrives.
                        helper.setPatientListVersion(mContext, "");
                        helper.setFacilityListVersion(mContext, "");
                        helper.setICDCPTListVersion(mContext, "");
                        helper.setCptVersionId(mContext, "");
                        helper.setModifierVersionId(mContext, "");
                        helper.setStateVersionId(mContext, "");
                        helper.setAppVersionCode(mContext, 7);

                        // Reads the id back from preferences; 0 stops the downloads and asks the
                        // user to retry.
                        if (helper.getUserID(mContext) != 0) {
                            GetAppData();
                        } else {
                            isSuccess = false;
                            ShowToastMsg("Sorry.. Please try again");
                        }

                    } else {
                        ShowToastMsg(statusMessage);
                    }
                } catch (JSONException e) {
                    System.out.println("JSONException" + e.getMessage().toString());
                    e.printStackTrace();
                }
            } else if (isSuccess && loginStatus == 1) {
                ShowToastMsg(statusMessage);
            } else {
                if (!connected) {
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
        }
    }

    /*******Login Async Task End*******/

    //Icd Cpt get Application data

    private class GetApplicationData extends AsyncTask<Void, Integer, Void> {
        int appDataRequestStatus;
        boolean isSuccess;


        @Override
        protected void onPreExecute() {
            // Shows the shared dialog created in GetAppData, which is already visible at this
            // point.
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isInternetConnection()) {
                connected = true;
                GetAppDataRequestData getAppDataRequestData = new GetAppDataRequestData();
                getAppDataRequestData.setPracticeId(helper.getPracticeId(mContext));
                getAppDataRequestData.setCptVersionId("");
                getAppDataRequestData.setModifierVersionId("");
                getAppDataRequestData.setStateVersionId("");
                getAppDataRequestData.setCptCount("");


                System.out.println("getAppData Request >>> " + getAppDataRequestData.constructRequestData());
                System.out.println("getAppData Request URL >>> " + "https://pms.service.example/chargeCapture/app/GetAppData");
                getAppDataListResponse = new ServiceRequestPOSTImpl().requestService("https://pms.service.example/chargeCapture/app/GetAppData", getAppDataRequestData.constructRequestData());
                System.out.println("getAppData Response >>> " + getAppDataListResponse);
                if (getAppDataListResponse != null && getAppDataListResponse.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(getAppDataListResponse);
                        appDataRequestStatus = jsonObject.getInt("status");
                        if (appDataRequestStatus == 0) {
                            statusMessage = jsonObject.getString("statusMessage");
                            isSuccess = true;
                        } else if (appDataRequestStatus == 1) {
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog stays up only on a full success (status 0), because the other downloads
            // may still be running. Failures and status 1 close it.
            if (!(isSuccess && appDataRequestStatus == 0)) {
                progressDialog.dismiss();
            }
            if (isSuccess) {
                // Set for status 1 as well, so later status-0 patient and facility replies can
                // still complete the set and navigate.
                isCPTLoaded = true;
                if (appDataRequestStatus == 0) {
                    System.out.println("getAppData Response >> " + getAppDataListResponse);
                    helper.setIcdCptListData(mContext, getAppDataListResponse);
                    helper.setAppData(mContext, getAppDataListResponse);


                    try {
                        JSONObject jsonObject = new JSONObject(getAppDataListResponse);
                        int status = jsonObject.getInt("status");
                        if (status == 0) {

                            // Reads the "updateStatus" array by fixed position: index 2 holds
                            // state data, 1 modifier data and 0 CPT data. Each entry's own
                            // "status" of 0 means its data is present. A missing index raises
                            // JSONException and skips the entries after it.
                            JSONArray jsonArray = jsonObject.getJSONArray("updateStatus");
                            JSONObject jsonObject_state = jsonArray.getJSONObject(2);
                            if (jsonObject_state.getInt("status") == 0) {
                                JSONObject jsonObject_stateData = jsonObject_state.getJSONObject("stateData");
                                JSONArray jsonArray_stateData = jsonObject_stateData.getJSONArray("stateDatas");
                                // The state list and its last-modified date are stored together;
                                // the date becomes the state version marker.
                                String stateLastModifiedDate = jsonObject_stateData.getString("stateLastModifiedDate");
                                helper.setStateList(mContext, jsonArray_stateData.toString());
                                helper.setStateVersionId(mContext, stateLastModifiedDate);
                                System.out.println("State List > " + helper.getStateList(mContext));
                            }

                            //----------    Modifier    -----------//
                            JSONObject jsonObject_modifier = jsonArray.getJSONObject(1);
                            if (jsonObject_modifier.getInt("status") == 0) {
                                helper.setIcdCptListData(mContext, getAppDataListResponse);
                                JSONObject jsonObjectModifierData = jsonObject_modifier.getJSONObject("modifierDatas");
                                JSONArray jsonArrayModifierData = jsonObjectModifierData.getJSONArray("modifierDatas");
                                String modifierLastModifiedDate = jsonObjectModifierData.getString("modifierLastModifiedDate");
                                helper.setModifierList(mContext, jsonArrayModifierData.toString());
                                helper.setModifierVersionId(mContext, modifierLastModifiedDate);
                                System.out.println("Modifier List > " + helper.getModifierList(mContext));
                            }

                            // For CPT, only the last-modified date is stored as the version; the
                            // full reply was already saved above.
                            JSONObject jsonObjectCptData = jsonArray.getJSONObject(0);
                            if (jsonObjectCptData.getInt("status") == 0) {
                                helper.setIcdCptListData(mContext, getAppDataListResponse);
                                JSONObject jsonObjectCpts = jsonObjectCptData.getJSONObject("cptDatas");
                                JSONArray jsonArrayCpts = jsonObjectCpts.getJSONArray("cptDatas");
                                String cptLastModifiedDate = jsonObjectCpts.getString("cptLastModifiedDate");
                                helper.setCptVersionId(mContext, cptLastModifiedDate);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //---------      Navigate On ApplicationPasscodeActivity         ---------//
                    if (isCPTLoaded && isFacilityLoaded && isPatientsLoaded) {
                        if (!isAppDataLoaded) {
                            isAppDataLoaded = true;
                            System.out.println(" > CPT Last");
                            Intent applicationPasscodeIntent = new Intent(activity, ApplicationPasscodeActivity.class);
                            applicationPasscodeIntent.putExtra("isPasscodeRequired", isPasscodeRequired);
                            startActivity(applicationPasscodeIntent);
                            activity.finish();
                        }
                    }

                } else if (appDataRequestStatus == 1) {
                    ShowToastMsg(statusMessage);
                }
            } else {
                // Clearing the flag keeps the other tasks from navigating while the app data is
                // missing.
                isCPTLoaded = false;
                if (!connected) {
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
        }


    }
    //Icd Cpt End

    //Get Patient List
    private class GetPatientList extends AsyncTask<Void, Integer, Void> {
        boolean isSuccess;
        int patientsRequestStatus;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isInternetConnection()) {
                connected = true;
                PatientListRequestData patientListRequestData = new PatientListRequestData();
                System.out.println("PatientList Request >>> " + practiceId + ProviderId);
                patientListRequestData.setPracticeId(practiceId);
                patientListRequestData.setProviderId(ProviderId);
                patientListRequestData.setPatientLMDate("");
                System.out.println("PatientList Request URL >>> " + "https://pms.service.example/chargeCapture/app/getPatientList");
                System.out.println("PatientList Request >>> " + patientListRequestData.constructRequestData());
                patientListResponse = new ServiceRequestPOSTImpl().requestService("https://pms.service.example/chargeCapture/app/getPatientList", patientListRequestData.constructRequestData());
                System.out.println("PatientList Response received");
                if (patientListResponse != null && patientListResponse.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(patientListResponse);
                        patientsRequestStatus = jsonObject.getInt("status");
                        if (patientsRequestStatus == 0) {
                            statusMessage = jsonObject.getString("statusMessage");
                            isSuccess = true;
                        } else if (patientsRequestStatus == 1) {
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Same rule as the app-data task: the dialog is closed at once on failure or status 1,
            // and after storing the data on status 0.
            if (!(isSuccess && patientsRequestStatus == 0)) {
                progressDialog.dismiss();
            }

            if (isSuccess) {
                isPatientsLoaded = true;
                if (patientsRequestStatus == 0) {
                    helper.setPatientListData(mContext, patientListResponse);

                    try {
                        JSONObject jsonObject = new JSONObject(patientListResponse);
                        // If the reply lacks "patientsLastModifiedDate", the exception is printed
                        // and the version marker stays "", but the list saved above is kept.
                        String patientsLastModifiedDate = jsonObject.getString("patientsLastModifiedDate");
                        helper.setPatientListVersion(mContext, patientsLastModifiedDate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Unlike the facility task, a successful patient download also closes the
                    // shared dialog.
                    progressDialog.dismiss();

                    if (isCPTLoaded && isFacilityLoaded && isPatientsLoaded) {
                        if (!isAppDataLoaded) {
                            isAppDataLoaded = true;
                            System.out.println(" > Patient Last");
                            Intent applicationPasscodeIntent = new Intent(activity, ApplicationPasscodeActivity.class);
                            applicationPasscodeIntent.putExtra("isPasscodeRequired", isPasscodeRequired);
                            startActivity(applicationPasscodeIntent);
                            activity.finish();
                        }
                    }
                } else if (patientsRequestStatus == 1) {
                    ShowToastMsg(statusMessage);
                }
            } else {
                isPatientsLoaded = false;
                if (!connected) {
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
        }
    }
    //Get Patient List END

    //Get Facility List
    private class GetFacilityList extends AsyncTask<Void, Integer, Void> {
        boolean isSuccess;
        int facilityRequestStatus;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isInternetConnection()) {
                connected = true;
                FacilityListRequestData facilityListRequestData = new FacilityListRequestData();
                System.out.println("FacilityList Request >>> " + practiceId + ProviderId);
                facilityListRequestData.setPracticeId(practiceId);
                facilityListRequestData.setProviderId(ProviderId);
                facilityListRequestData.setFacilityLmDate("");
                System.out.println("FacilityList Request URL >>> " + "https://pms.service.example/chargeCapture/app/getFacilityList");
                System.out.println("FacilityList Request >>> " + facilityListRequestData.constructRequestData());
                facilityListResponse = new ServiceRequestPOSTImpl().requestService("https://pms.service.example/chargeCapture/app/getFacilityList", facilityListRequestData.constructRequestData());
                System.out.println("FacilityList Response >>> " + facilityListResponse);
                if (facilityListResponse != null && facilityListResponse.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(facilityListResponse);
                        facilityRequestStatus = jsonObject.getInt("status");
                        if (facilityRequestStatus == 0) {
                            statusMessage = jsonObject.getString("statusMessage");
                            isSuccess = true;
                        } else if (facilityRequestStatus == 1) {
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog stays open after a status-0 reply here; another task or the activity's
            // finish ends it.
            if (!(isSuccess && facilityRequestStatus == 0)) {
                progressDialog.dismiss();
            }
            if (isSuccess) {
                isFacilityLoaded = true;
                if (facilityRequestStatus == 0) {

                    helper.setFacilityListData(mContext, facilityListResponse);
                    // Same once-only navigation check as the app-data and patient tasks.
                    if (isCPTLoaded && isFacilityLoaded && isPatientsLoaded) {
                        if (!isAppDataLoaded) {
                            isAppDataLoaded = true;
                            System.out.println(" > Facility Last");
                            Intent applicationPasscodeIntent = new Intent(activity, ApplicationPasscodeActivity.class);
                            applicationPasscodeIntent.putExtra("isPasscodeRequired", isPasscodeRequired);
                            startActivity(applicationPasscodeIntent);
                            activity.finish();
                        }
                    }
                } else if (facilityRequestStatus == 1) {
                    ShowToastMsg(statusMessage);
                }
            } else {
                isFacilityLoaded = false;
                if (!connected) {
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
        }
    }
    //Get Facility List END

    //Get Document Category (stored for the add-document category list)
    private class GetDocumentCategory extends AsyncTask<Void, Integer, Void> {
        String documentCategoryResponse = "";

        @Override
        protected Void doInBackground(Void... params) {
            // When offline the request is skipped and the response stays "", so the JSONObject
            // constructor below throws and the exception is caught and printed.
            if (isInternetConnection()) {
                GetDocumentCategoryRequestData documentCategoryRequestData = new GetDocumentCategoryRequestData();
                documentCategoryRequestData.setPracticeId(practiceId);
                documentCategoryResponse = new ServiceRequestPOSTImpl().requestService("https://pms.service.example/chargeCapture/app/getDocumentCategory", documentCategoryRequestData.constructRequestData());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                JSONObject jsonObject = new JSONObject(documentCategoryResponse);
                // Only status 0 stores the "documentCategories" array. Any other status, or a
                // missing key, leaves the stored categories as they were.
                if (jsonObject.getInt("status") == 0) {
                    helper.setDocumentCategories(mContext, jsonObject.getJSONArray("documentCategories").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //Get Document Category END

    private class GetIcdCptAsyncTask extends AsyncTask<Void, Integer, Void> {
        int icdCptRequestStatus;
        boolean isSuccess;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isInternetConnection()) {
                connected = true;
                IcdCptRequestData icdCptRequestData = new IcdCptRequestData();
                // Sends the stored ICD/CPT version marker; after LoginAsyncTask this is "", as
                // that task clears it.
                icdCptRequestData.setIcdCptLastMD(helper.getICDCPTListVersion(mContext));
                icdCptRequestData.setPracticeId(helper.getPracticeId(mContext));
                System.out.println("icdCpt Request >>> " + icdCptRequestData.constructRequestData());
                System.out.println("icdCpt Request URL >>> " + "https://pms.service.example/chargeCapture/app/getCptAndIcdWithLastModifiedDate");
                icdCptListResponse = new ServiceRequestPOSTImpl().requestService("https://pms.service.example/chargeCapture/app/getCptAndIcdWithLastModifiedDate", icdCptRequestData.constructRequestData());
                System.out.println("icdCpt Response >>> " + icdCptListResponse);
                if (icdCptListResponse != null && icdCptListResponse.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(icdCptListResponse);
                        icdCptRequestStatus = jsonObject.getInt("status");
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (isSuccess) {
                isCPTLoaded = true;
                if (icdCptRequestStatus == 0) {
                    // Navigation is checked before the reply is stored; finish() does not stop
                    // this method, so the data is still saved on the next line.
                    if (isCPTLoaded && isFacilityLoaded && isPatientsLoaded) {
                        if (!isAppDataLoaded) {
                            isAppDataLoaded = true;
                            System.out.println(" > CPT Last");
                            Intent applicationPasscodeIntent = new Intent(activity, ApplicationPasscodeActivity.class);
                            applicationPasscodeIntent.putExtra("isPasscodeRequired", isPasscodeRequired);
                            startActivity(applicationPasscodeIntent);
                            activity.finish();
                        }
                    }
                    System.out.println("Icd Cpt List Data Response >> " + icdCptListResponse);
                    helper.setIcdCptListData(mContext, icdCptListResponse);


                } else if (icdCptRequestStatus == 1) {
                    ShowToastMsg(statusMessage);
                }
            } else {
                isCPTLoaded = false;
                if (!connected) {
                    ShowToastMsg(mContext.getResources().getString(R.string.no_internet_connection));
                } else {
                    ShowToastMsg(mContext.getResources().getString(R.string.request_failed));
                }
            }
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token. It does nothing when no view
     * has focus, and ignores any exception.
     */
    public void closeKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Inflates the custom toast layout, sets the text, and shows it as a long toast placed 100
     * pixels above the bottom edge. Any task can call it from onPostExecute, which runs on the
     * main thread.
     */
    public void ShowToastMsg(String msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_layout));

        TextView text = (TextView) layout.findViewById(R.id.textToShow);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns false without reading either field. The login path calls ValidateUserName, which
     * differs from this name only in case.
     */
    public boolean validateUserName() {
        return false;
    }


} //Main Class End
