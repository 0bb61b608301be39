/*
 * Checks the login screen against the server the base class connects to: the username suggestions,
 * a full login with the data downloaded after it, refused logins and the forgot-password request.
 * Tests either open the screen with openLogin, which waits for the user list, or go through the
 * base class's logIn. The forgot-password test reads the server's SQLite file directly to see the
 * stored reset request.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melbetor.chargecapture.helper.PreferenceHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The login screen: user list, log in with the downloads that follow, forgot password. */
public class LoginActivityTest extends AppTestBase {

    private static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits for the username field to get its suggestions adapter, so later steps do not run
        // before the user list is in place.
        waitUntil("user list", () -> ((AutoCompleteTextView) login.findViewById(R.id.username)).getAdapter() != null);
        return login;
    }

    @Test
    public void openingTheLoginScreenLoadsTheUserListIntoTheUsernameSuggestions() {
        LoginActivity login = openLogin();
        ListAdapter names = ((AutoCompleteTextView) login.findViewById(R.id.username)).getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < names.getCount(); i++) {
            shown.add(names.getItem(i));
        }
        // The adapter's items are compared one by one, so both the names and their order are
        // checked.
        assertEquals(Arrays.asList("jsmith", "mbrown", "tnguyen"), shown);
    }

    @Test
    public void logInStoresTheReplyAndTheDownloadedDataThenOpensThePasscodeScreen() throws Exception {
        LoginActivity login = logIn(USER, PASSWORD);
        Intent passcode = waitForStarted(login, ApplicationPasscodeActivity.class);
        // The passcode screen gets isPasscodeRequired as the string "false", not a boolean extra,
        // and login finishes behind it with its latest dialog closed.
        assertEquals("false", passcode.getStringExtra("isPasscodeRequired"));
        assertTrue(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        PreferenceHelper prefs = new PreferenceHelper();
        // The raw login reply is kept whole, and the user's id, names, provider and practice are
        // also stored as separate preferences.
        assertTrue(prefs.getLoginResponseData(login).contains("\"authenticationId\""));
        assertEquals(1, prefs.getUserID(login));
        assertEquals(USER, prefs.getUserName(login));
        assertEquals("John", prefs.getUserFname(login));
        assertEquals("Smith", prefs.getUserLname(login));
        assertEquals(101, prefs.getProviderID(login));
        assertEquals(1, prefs.getPracticeId(login));
        String deviceId = prefs.getDeviceId(login);
        // The preference file holds no key equal to the device id.
        assertFalse(login.getSharedPreferences(PreferenceHelper.MyPREFERENCES, Context.MODE_PRIVATE).contains(deviceId));

        // These five checks cover the data stored after login: ICD and CPT codes, modifiers,
        // states, facilities and patients.
        assertTrue(prefs.getIcdCptListData(login).contains("\"cptDatas\""));
        assertTrue(new JSONArray(prefs.getModifierList(login)).length() > 0);
        assertTrue(new JSONArray(prefs.getStateList(login)).length() > 0);
        assertTrue(prefs.getFacilityListData(login).contains("Mercy General Hospital"));
        assertTrue(prefs.getPatientListData(login).contains("\"Miller\""));
    }

    @Test
    public void emptyPasswordUnknownUserAndWrongPasswordAreRefused() {
        LoginActivity login = openLogin();
        TextView username = login.findViewById(R.id.username), password = login.findViewById(R.id.password);
        Dialog before = ShadowDialog.getLatestDialog();

        username.setText(USER);
        password.setText("");
        login.findViewById(R.id.login).performClick();
        // An empty password is refused on the form, as an error on the password field.
        assertEquals("Password should not be empty", password.getError().toString());

        username.setText("nobody");
        password.setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        assertEquals("Username does not exist", username.getError().toString());
        // An unknown username is refused on the form too, and no new dialog is shown, since the
        // latest dialog is still the one from before.
        assertSame(before, ShadowDialog.getLatestDialog());

        username.setText(USER);
        password.setText("wrong");
        login.findViewById(R.id.login).performClick();
        // Only a wrong password for a listed user gets past the form; the refusal comes as a
        // toast, the screen stays open and nothing is started.
        waitForToast("Invalid password");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheRequestForAListedUserAndRefusesAnUnknownOne() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pop_username)).setText("mbrown");
        dialog.findViewById(R.id.go_request_password).performClick();
        waitForToast("Password reset requested sucessfully.");
        assertFalse(dialog.isShowing());
        // The server's SQLite file is opened read-only and closed in finally, so the check cannot
        // change it; the reset row for mbrown must carry that user's email address.
        SQLiteDatabase server = SQLiteDatabase.openDatabase(new File("target/server/data.sqlite").getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor resets = server.rawQuery("SELECT emailId FROM password_resets WHERE userName = ?", new String[]{"mbrown"})) {
            assertTrue(resets.moveToFirst());
            assertEquals("mbrown@clinic.example", resets.getString(0));
        } finally {
            server.close();
        }

        login.findViewById(R.id.forgot_password).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        TextView name = again.findViewById(R.id.pop_username);
        name.setText("nobody");
        again.findViewById(R.id.go_request_password).performClick();
        // A name not in the user list gets the err_msg_username error on the field and the dialog
        // stays open.
        assertEquals(login.getString(R.string.err_msg_username), name.getError().toString());
        assertTrue(again.isShowing());
    }
}
