package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Shared steps for tests that drive the app's screens against the stand-in server
 * (stubs/server, started by stubs/server/with-server.sh). Seed user: jsmith / secret1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String USER = "jsmith";
    protected static final String PASSWORD = "secret1";

    /** Runs the main looper until the condition holds; background tasks do real network calls. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Text of the latest toast, from the app's custom toast view or a plain toast. */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView text = view == null ? null : view.findViewById(R.id.textToShow);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast with this text. */
    protected static void waitForToast(String text) {
        waitUntil("toast \"" + text + "\" (latest: " + latestToast() + ")", () -> text.equals(latestToast()));
    }

    /** The next activity the given one started, checked against the expected class. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the activity starts one of the expected class, and returns its intent. */
    protected static Intent waitForStarted(Activity from, Class<? extends Activity> expected) {
        final Intent[] started = new Intent[1];
        waitUntil(expected.getSimpleName() + " to start", () -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return nextStarted(from, expected);
    }

    /** Creates, starts and resumes the activity of the intent, as Android would. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the login screen, waits for the user list and logs in; returns the login screen. */
    protected static LoginActivity logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil("user list", () -> ((android.widget.AutoCompleteTextView) login.findViewById(R.id.username)).getAdapter() != null);
        ((TextView) login.findViewById(R.id.username)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs the seed user in and waits until the app data is downloaded and the passcode screen is started. */
    protected static Intent logInSeedUser() {
        LoginActivity login = logIn(USER, PASSWORD);
        return waitForStarted(login, ApplicationPasscodeActivity.class);
    }

    /** Logs the seed user in, sets this passcode on the passcode screen and opens the facility list it hands on to. */
    protected static HomeActivity openFacilityList(String passcode) {
        ApplicationPasscodeActivity screen = launch(ApplicationPasscodeActivity.class, logInSeedUser());
        ((TextView) screen.findViewById(R.id.passcode)).setText(passcode);
        ((TextView) screen.findViewById(R.id.confirm_passcode)).setText(passcode);
        screen.findViewById(R.id.submit_passcode).performClick();
        return launch(HomeActivity.class, nextStarted(screen, HomeActivity.class));
    }

    /** Starts the app again from its launcher activity and opens the passcode screen it hands on to. */
    protected static ApplicationPasscodeActivity restartApp() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        return launch(ApplicationPasscodeActivity.class, nextStarted(startup, ApplicationPasscodeActivity.class));
    }

    /**
     * As if the user had already allowed storage access: the login screen then starts no permission
     * request, which would otherwise be the first started activity waitForStarted sees.
     */
    @Before
    public void allowStorageAccess() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
