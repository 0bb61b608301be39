package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.db.SinglePatient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps for tests that drive the app's screens against the stand-in server
 * (stubs/server, started by stubs/server/with-server.sh). Seed user: jsmith / secret1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String USER = "jsmith";
    protected static final String PASSWORD = "secret1";

    /** Runs the main looper, letting its clock run, until the condition holds; background tasks
     *  do real network calls, and delayed messages (snackbars, Picasso) come in their time. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

    /** The popup window the app showed last. */
    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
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

    /** Opens seed patient 1's profile with the extras the patient list puts, waits for its
     *  details, sets the responsibility and goes on with add_icd; returns the ICD screen. */
    protected static SearchIcdActivity openIcdScreen() {
        logInSeedUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientProfileActivity.class)
                .putExtra("patientType", "EXISTING").putExtra("patientId", "1")
                .putExtra("firstName", "Robert").putExtra("lastName", "Miller").putExtra("middleName", "J")
                .putExtra("patientName", "Miller, Robert").putExtra("dob", "06/12/1948").putExtra("gender", "Male")
                .putExtra("ssn", "").putExtra("mrn", "").putExtra("profileImage", "").putExtra("accNo", "ACC1001");
        PatientProfileActivity profile = launch(PatientProfileActivity.class, intent);
        SinglePatient patient = (SinglePatient) profile.getApplication();
        waitUntil("patient details", () -> patient.getPatientDetailsData().length() > 0);
        profile.findViewById(R.id.responsibility_insured).performClick();
        profile.findViewById(R.id.add_icd).performClick();
        return launch(SearchIcdActivity.class, nextStarted(profile, SearchIcdActivity.class));
    }

    /** Ticks the seed patient's two ICDs on the ICD tab and goes on to the CPT screen. */
    protected static SearchCptActivity openCptScreen() {
        SearchIcdActivity icdScreen = openIcdScreen();
        tapRow(icdScreen.findViewById(R.id.recycler_view), "E11.9");
        tapRow(icdScreen.findViewById(R.id.recycler_view), "I10");
        icdScreen.findViewById(R.id.add_cpt).performClick();
        return launch(SearchCptActivity.class, nextStarted(icdScreen, SearchCptActivity.class));
    }

    /** On the CPT screen's Search tab taps the CPT and maps these ICDs to it in its popup. */
    protected static void mapCpt(SearchCptActivity cptScreen, String cpt, String... icds) {
        tapRow(page(cptScreen, 0).findViewById(R.id.recycler_view), cpt);
        Dialog popup = ShadowDialog.getLatestDialog();
        for (String icd : icds) {
            tapRow(popup.findViewById(R.id.recycler_view), icd);
        }
        popup.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the tab page at this index. */
    protected static View page(Activity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Texts of the given view in the list's rows that take up room, in list order. */
    protected static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = rowAt(list, position);
            if (row != null && row.getHeight() > 0) {
                texts.add(((TextView) row.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    /** Taps the list where it shows this text, as a finger would: scrolls the row into view and
     *  sends a down and an up at the text's centre to the list. */
    protected static void tapRow(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = rowAt(list, position);
            TextView shown = row == null || row.getHeight() == 0 ? null : textIn(row, text);
            if (shown != null) {
                Rect box = new Rect(0, 0, shown.getWidth(), shown.getHeight());
                list.offsetDescendantRectToMyCoords(shown, box);
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.exactCenterX(), box.exactCenterY(), 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, box.exactCenterX(), box.exactCenterY(), 0));
                // A pause after the tap, so that the next one is not taken for a double tap.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
                return;
            }
        }
        fail("no row showing \"" + text + "\"");
    }

    private static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static TextView textIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
