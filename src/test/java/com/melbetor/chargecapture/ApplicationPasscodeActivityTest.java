/*
 * Covers the passcode screen in the two modes it opens in. After login, isPasscodeRequired is
 * "false" and a confirm field shows. At restart, it is "true" and only one field shows. Tests
 * check the passcode stored in preferences, the alert popup or toast shown, and whether the
 * facility list is started.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbetor.chargecapture.helper.PreferenceHelper;

import org.junit.Test;

/** The passcode screen: set after login, asked for when the app starts again. */
public class ApplicationPasscodeActivityTest extends AppTestBase {

    /**
     * Sets only the first field; in the after-login mode, the caller fills the confirm field
     * first.
     */
    private static void submit(ApplicationPasscodeActivity screen, String passcode) {
        ((TextView) screen.findViewById(R.id.passcode)).setText(passcode);
        screen.findViewById(R.id.submit_passcode).performClick();
    }

    @Test
    public void passcodeSetAndConfirmedAfterLoginIsStoredAndOpensTheFacilityList() {
        ApplicationPasscodeActivity screen = launch(ApplicationPasscodeActivity.class, logInSeedUser());
        assertEquals("false", screen.getIntent().getStringExtra("isPasscodeRequired"));
        assertTrue(screen.findViewById(R.id.confirm_passcode).isShown());

        ((TextView) screen.findViewById(R.id.confirm_passcode)).setText("4321");
        // With 4321 against 1234, the submit must raise the alert and leave the stored passcode
        // empty.
        submit(screen, "1234");
        assertTrue(latestPopup().isShowing());
        assertEquals("", new PreferenceHelper().getPassCode(screen));

        // Closes the alert, then retries with a matching pair. The pair is stored, the screen
        // finishes, and the home list shows the seed user's three facilities.
        latestPopup().getContentView().findViewById(R.id.alert_ok).performClick();
        ((TextView) screen.findViewById(R.id.confirm_passcode)).setText("1234");
        submit(screen, "1234");
        assertEquals("1234", new PreferenceHelper().getPassCode(screen));
        assertTrue(screen.isFinishing());
        HomeActivity home = launch(HomeActivity.class, nextStarted(screen, HomeActivity.class));
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void rightPasscodeAtStartOpensTheFacilityList() {
        openFacilityList("1234");
        // openFacilityList has stored 1234, so starting again from the launcher opens the screen
        // in the asking mode.
        ApplicationPasscodeActivity screen = restartApp();
        assertEquals("true", screen.getIntent().getStringExtra("isPasscodeRequired"));
        assertFalse(screen.findViewById(R.id.confirm_passcode).isShown());

        submit(screen, "1234");
        HomeActivity home = launch(HomeActivity.class, nextStarted(screen, HomeActivity.class));
        assertFalse(home.isFinishing());
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void wrongPasscodeShowsTheAlertAndEmptyOneIsRefused() {
        openFacilityList("1234");
        ApplicationPasscodeActivity screen = restartApp();

        submit(screen, "9999");
        // Read right after the wrong submit, latestPopup is the alert from that submit.
        PopupWindow alert = latestPopup();
        assertTrue(alert.isShowing());
        assertEquals("Invalid passcode", ((TextView) alert.getContentView().findViewById(R.id.pop_msg)).getText().toString());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        alert.getContentView().findViewById(R.id.alert_ok).performClick();
        assertFalse(alert.isShowing());
        // An empty passcode is refused with a toast instead of the popup, and again no activity is
        // started.
        submit(screen, "");
        assertEquals("Passcode should not be empty", latestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
