/*
 * Checks the facility list screen and the jobs its drawers start: search, sort, picking a
 * facility, back with the drawer open, the policy link, log out and change facility. Each test
 * opens the list with passcode "1234" through the base class, then reads rows through rows(),
 * which forces a full layout so every adapter position has a bound view. Preferences read through
 * PreferenceHelper show what a tap saved, and nextStarted checks which screen the tap started.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melbetor.chargecapture.helper.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The facility list (HomeActivity) and the jobs of the drawers: privacy policy, log out, change facility. */
public class HomeActivityTest extends AppTestBase {

    /** The seed user's facilities, created 2023-03-01, 2023-07-20 and 2022-11-15. */
    private static final String MERCY = "Mercy General Hospital", OAK = "Oak Valley Nursing Home",
            RIVERSIDE = "Riverside Medical Center";

    /** Lays the list out and returns its rows' views in order. */
    private static List<View> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 480 by 4000 pixel size is large enough for every seed row, so
        // findViewHolderForAdapterPosition finds a holder for each position instead of null for
        // rows off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        // When the search matches nothing the list is GONE and the loop is skipped, so callers get
        // an empty list in that case.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                rows.add(list.findViewHolderForAdapterPosition(i).itemView);
            }
        }
        return rows;
    }

    private static List<String> facilities(HomeActivity home) {
        List<String> names = new ArrayList<>();
        for (View row : rows(home)) {
            names.add(((TextView) row.findViewById(R.id.facility_name)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the first row whose facility name equals name exactly; a name with no row fails the
     * test with an AssertionError naming it.
     */
    private static void tapFacility(HomeActivity home, String name) {
        for (View row : rows(home)) {
            if (name.equals(((TextView) row.findViewById(R.id.facility_name)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Runs the drawer's slide to its end, frame by frame, as drawing would. */
    private static void slide(DrawerLayout drawer) {
        // Sixty 16 ms steps advance about 960 ms of main-looper time, and computeScroll after each
        // step moves the drawer's settle animation one frame, so the drawer ends fully open or
        // fully closed.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void searchListsNamesStartingWithTheTextFirstThenNamesContainingIt() {
        HomeActivity home = openFacilityList("1234");
        assertEquals(Arrays.asList(MERCY, OAK, RIVERSIDE), facilities(home));

        ((TextView) home.findViewById(R.id.e_search_facility_input)).setText("r");
        // With "r", Riverside starts with the text so it comes first, while Mercy and Oak only
        // contain an r (Mercy, Nursing) and follow; the match ignores case, since the text is
        // lower case and Riverside starts with R.
        assertEquals(Arrays.asList(RIVERSIDE, MERCY, OAK), facilities(home));

        ((TextView) home.findViewById(R.id.e_search_facility_input)).setText("xyz");
        // A text no name contains shows the no-records view and hides the list entirely.
        assertTrue(home.findViewById(R.id.no_records_facility).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void sortFromTheDrawerOrdersByNameOrCreationDate() {
        HomeActivity home = openFacilityList("1234");
        // Each option is applied from a fresh dialog and expected.get(i) is the order after option
        // i; by the creation dates in the field comment, ascending creation date gives Riverside,
        // Mercy, Oak. The last option, name ascending, returns the list to its starting order.
        int[] options = {R.id.descending_layout, R.id.created_date_asc_layout, R.id.created_date_desc_layout, R.id.ascending_layout};
        List<List<String>> expected = Arrays.asList(
                Arrays.asList(RIVERSIDE, OAK, MERCY),
                Arrays.asList(RIVERSIDE, MERCY, OAK),
                Arrays.asList(OAK, MERCY, RIVERSIDE),
                Arrays.asList(MERCY, OAK, RIVERSIDE));
        for (int i = 0; i < options.length; i++) {
            home.findViewById(R.id.sort_list).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(options[i]).performClick();
            // Choosing an option closes the sort dialog before the list is read again.
            assertFalse(dialog.isShowing());
            assertEquals(expected.get(i), facilities(home));
        }
    }

    @Test
    public void pickedFacilityOpensThePatientListAndYesMakesItTheDefaultForLaterStarts() {
        HomeActivity home = openFacilityList("1234");
        PreferenceHelper prefs = new PreferenceHelper();

        // Riverside with No: the patient list opens with isSubmit "No", the facility list stays
        // open, and only the selected id ("2", stored as a string) is saved while the default
        // stays unset at 0.
        tapFacility(home, RIVERSIDE);
        latestPopup().getContentView().findViewById(R.id.no).performClick();
        assertEquals("No", nextStarted(home, PatientSearchActivity.class).getStringExtra("isSubmit"));
        assertFalse(home.isFinishing());
        assertEquals("2", prefs.getSelectedFacilityId(home));
        assertFalse(prefs.getIsFacilitySet(home));
        assertEquals(0, prefs.getDefaultFacilityId(home));

        // Oak with Yes: the choice is also stored as the default facility (id 3, an int) and the
        // facility list finishes.
        tapFacility(home, OAK);
        latestPopup().getContentView().findViewById(R.id.yes).performClick();
        assertEquals("No", nextStarted(home, PatientSearchActivity.class).getStringExtra("isSubmit"));
        assertTrue(home.isFinishing());
        assertTrue(prefs.getIsFacilitySet(home));
        assertEquals(3, prefs.getDefaultFacilityId(home));

        // After a restart and the passcode, the facility list forwards straight to the patient
        // list and finishes, because a default facility is set.
        ApplicationPasscodeActivity passcode = restartApp();
        ((TextView) passcode.findViewById(R.id.passcode)).setText("1234");
        passcode.findViewById(R.id.submit_passcode).performClick();
        HomeActivity again = launch(HomeActivity.class, nextStarted(passcode, HomeActivity.class));
        assertEquals("No", nextStarted(again, PatientSearchActivity.class).getStringExtra("isSubmit"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void backClosesTheOpenDrawerBeforeLeaving() {
        HomeActivity home = openFacilityList("1234");
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The options button opens the drawer on the END side; slide lets the animation finish
        // before isDrawerOpen is read.
        home.findViewById(R.id.options).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));

        // The first back only closes the drawer; the second, with no drawer open, finishes the
        // screen.
        home.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void privacyPolicyOpensThePolicyPageInTheBrowser() {
        HomeActivity home = openFacilityList("1234");
        home.findViewById(R.id.privacy_policy_layout).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://portal.example/privacypolicy"), browser.getData());
    }

    @Test
    public void logOutAfterConfirmingClearsTheDataAndTheNextStartShowsLogin() {
        HomeActivity home = openFacilityList("1234");
        home.findViewById(R.id.logout_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to logout?", ((TextView) confirm.findViewById(R.id.pop_msg)).getText().toString());
        confirm.findViewById(R.id.yes).performClick();

        Intent login = nextStarted(home, LoginActivity.class);
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking the flags with the two bits checks that both are set while ignoring any others;
        // a flags value missing either bit gives less than cleared.
        assertEquals(cleared, login.getFlags() & cleared);
        PreferenceHelper prefs = new PreferenceHelper();
        // Log out resets the stored user id to 0 and empties the passcode and the facility list
        // data.
        assertEquals(0, prefs.getUserID(home));
        assertEquals("", prefs.getPassCode(home));
        assertEquals("", prefs.getFacilityListData(home));

        // A fresh app start, with that data gone, routes to the login screen.
        StartupActivity startup = launch(StartupActivity.class, new Intent());
        nextStarted(startup, LoginActivity.class);
    }

    @Test
    public void changeFacilityFromThePatientListReturnsToTheFacilityListWithNoDefault() {
        HomeActivity home = openFacilityList("1234");
        tapFacility(home, MERCY);
        latestPopup().getContentView().findViewById(R.id.yes).performClick();
        PatientSearchActivity patients = launch(PatientSearchActivity.class, nextStarted(home, PatientSearchActivity.class));

        patients.findViewById(R.id.change_facility).performClick();
        HomeActivity facilities = launch(HomeActivity.class, nextStarted(patients, HomeActivity.class));
        PreferenceHelper prefs = new PreferenceHelper();
        // Change facility clears the default saved by Yes, so the reopened list stays open and
        // shows the facilities in name order.
        assertFalse(prefs.getIsFacilitySet(facilities));
        assertEquals(0, prefs.getDefaultFacilityId(facilities));
        assertFalse(facilities.isFinishing());
        assertEquals(Arrays.asList(MERCY, OAK, RIVERSIDE), facilities(facilities));
    }
}
