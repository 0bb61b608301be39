/*
 * Routes the app at launch. A saved non-zero user id together with a saved non-empty passcode
 * leads to the passcode screen; any other case leads to the login screen. In every branch the
 * startup screen finishes itself after starting the next one, so it is not left in the back stack.
 */
package com.melbetor.chargecapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.melbetor.chargecapture.helper.PreferenceHelper;

import dmax.dialog.SpotsDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StartupActivity extends AppCompatActivity
{

    Activity activity;
    Context mContext;
    PreferenceHelper helper;
    int userId, practiceId, ProviderId, facilityId;
    SpotsDialog progressDialog;
    String isPasscodeRequired = "false";

    Boolean connected = false;
    String LoginResponse = "";
    String statusMessage = "";
    String facilityListResponse = "";
    String patientListResponse = "";
    String icdCptListResponse = "";
    String getAppDataListResponse = "";

    boolean isCPTLoaded = false;
    boolean isFacilityLoaded = false;
    boolean isPatientsLoaded = false;
    boolean isAppDataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature is requested before setContentView, which the platform needs for
        // window features to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_startup);
        mContext = this;
        activity = this;
        helper = new PreferenceHelper();
        int userID = helper.getUserID(mContext);
        System.out.println("userId >> " + userID);
        if (userID != 0) {

            String passCode = helper.getPassCode(mContext);
            if (passCode != null && passCode.length() > 0) {
                practiceId = helper.getPracticeId(mContext);
                ProviderId = helper.getProviderID(mContext);
                // Set as the string "true" and sent to the passcode screen as a String extra, not
                // a boolean.
                isPasscodeRequired = "true";
                System.out.println("isPasscodeRequired >> " + isPasscodeRequired);
                GotoPasscodeRequiredActivity();
            } else {
                Intent LoginIntent = new Intent(activity, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing LoginActivity in
                // the task before it is shown.
                LoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(LoginIntent);
                activity.finish();
            }
        } else {
            Intent LoginIntent = new Intent(activity, LoginActivity.class);
            LoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(LoginIntent);
            activity.finish();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void GotoPasscodeRequiredActivity() {
        Intent intent = new Intent(activity, ApplicationPasscodeActivity.class);
        intent.putExtra("isPasscodeRequired", isPasscodeRequired);
        startActivity(intent);
        activity.finish();
    }

}
