/*
 * Sets or checks an app passcode, depending on a String extra read in onCreate. That extra chooses
 * the heading and whether the confirm field is shown. The submit button hides the keyboard, then
 * calls SetPasscode or VerifyPasscode. Each of these reports an empty entry with a custom toast
 * and a mismatch or wrong code with a popup. On success each goes to GotoHomeActivity. The stored
 * passcode lives in PreferenceHelper: SetPasscode writes it and VerifyPasscode reads it, so
 * verification depends on an earlier set.
 */
package com.melbetor.chargecapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.helper.PreferenceHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Passcode screen, opened with the String extra "isPasscodeRequired". "false" (after login): the
 * user sets a passcode and confirms it, and it is stored. "true" (at start, a user and passcode
 * being stored): the stored passcode must be typed. Either way HomeActivity opens next.
 */
public class ApplicationPasscodeActivity extends AppCompatActivity {

    Context mContext;
    Activity activity;
    PreferenceHelper helper;
    /**
     * getStringExtra replaces this default and returns null when the extra is absent. A null value
     * falls into set mode, because the checks compare with "true".equals.
     */
    String isPasscodeRequired = "false";
    EditText passcode, confirm_passcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_application_passcode);
        mContext = this;
        activity = this;
        helper = new PreferenceHelper();

        isPasscodeRequired = getIntent().getStringExtra("isPasscodeRequired");

        TextView passcode_heading = (TextView) findViewById(R.id.passcode_heading);
        passcode = (EditText) findViewById(R.id.passcode);
        confirm_passcode = (EditText) findViewById(R.id.confirm_passcode);
        TextView submit_passcode = (TextView) findViewById(R.id.submit_passcode);

        // The literal goes on the left so a null extra is handled, not thrown on. The confirm
        // field is hidden only in verify mode.
        if ("true".equals(isPasscodeRequired)) {
            passcode_heading.setText("Enter your passcode");
            confirm_passcode.setVisibility(View.GONE);
        } else {
            passcode_heading.setText("Set your passcode");
        }

        submit_passcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                if ("true".equals(isPasscodeRequired)) {
                    VerifyPasscode();
                } else {
                    SetPasscode();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void SetPasscode() {
        String passcodeInput = passcode.getText().toString();
        String confirmInput = confirm_passcode.getText().toString();

        // Only the emptiness check trims. The passcode is compared and stored exactly as typed, so
        // "12 " and "12" are different passcodes.
        if (passcodeInput.trim().length() == 0) {
            ShowToastMsg("Passcode should not be empty");
        } else if (!passcodeInput.equals(confirmInput)) {
            showNotificationMessage("Passcodes do not match");
        } else {
            // The passcode is stored before navigating, so the Home screen and later launches see
            // it.
            helper.setPassCode(mContext, passcodeInput);
            GotoHomeActivity();
        }
    }

    private void VerifyPasscode() {
        String passcodeInput = passcode.getText().toString();

        if (passcodeInput.trim().length() == 0) {
            ShowToastMsg("Passcode should not be empty");
        } else if (passcodeInput.equals(helper.getPassCode(mContext))) {
            GotoHomeActivity();
        } else {
            // The field is cleared after a wrong entry so the user starts over. The code sets no
            // limit on attempts.
            passcode.setText("");
            showNotificationMessage("Invalid passcode");
        }
    }

    private void GotoHomeActivity() {
        Intent intent = new Intent(activity, HomeActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from Home does not return to
        // the passcode prompt.
        activity.finish();
    }

    /**
     * Builds a full-screen popup with the heading "Alert" and the given message. Either the OK
     * text or the close area dismisses it. Any failure while building or showing it is printed and
     * no message appears.
     */
    private void showNotificationMessage(String msg) {
        try {
            LayoutInflater passcode_inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View passcode_layout = passcode_inflater.inflate(R.layout.layout_submitted_notification_pop_new, null);
            // Both sizes are MATCH_PARENT, so the popup covers the whole screen. Passing focusable
            // true lets it take touch and key input away from the form underneath.
            final PopupWindow layout_passcode_verification_pop_up = new PopupWindow(passcode_layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

            TextView alert_ok = (TextView) passcode_layout.findViewById(R.id.alert_ok);
            TextView heading = (TextView) passcode_layout.findViewById(R.id.heading);
            TextView pop_msg = (TextView) passcode_layout.findViewById(R.id.pop_msg);

            LinearLayout close_pop = (LinearLayout) passcode_layout.findViewById(R.id.close_pop);
            pop_msg.setText(msg);
            heading.setText("Alert");

            alert_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layout_passcode_verification_pop_up.dismiss();
                }
            });

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layout_passcode_verification_pop_up.dismiss();
                }
            });

            layout_passcode_verification_pop_up.setOutsideTouchable(true);
            // The background_blur colour fills the full-screen popup behind its content. A
            // background drawable is also needed for outside touches to be handled.
            layout_passcode_verification_pop_up.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_blur)));
            layout_passcode_verification_pop_up.setAnimationStyle(R.style.Animation);
            layout_passcode_verification_pop_up.showAtLocation(passcode_layout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus. If nothing has focus, it does nothing,
     * and any error is swallowed.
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
     * Shows a long toast built from the custom_toast layout. It sits at the bottom, offset 100
     * pixels upward, so validation text shows without a dialog.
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
}
