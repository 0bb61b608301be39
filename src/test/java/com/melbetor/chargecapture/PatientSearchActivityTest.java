/*
 * Robolectric tests that log in, open PatientSearchActivity and check what its list shows and what
 * it asks the server for. shownNames reads the rows by scrolling to each adapter position and
 * idling the main looper, so every row is bound before its name is read. Server-side changes are
 * made by posting claims through ServiceRequestPOSTImpl. Requests the list sends are checked by
 * counting the server log's lines before an action and then scanning only the lines written after
 * it. PreferenceHelper exposes the stored list JSON and its version, and the SinglePatient
 * application object carries the submitted flag between screens.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.request.ServiceRequestPOSTImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The patient list against the stand-in server: search, sort, refresh, open a patient. */
public class PatientSearchActivityTest extends AppTestBase {

    /**
     * Patients present after logInSeedUser; checks use containsAll, so patients added by other
     * tests do not break them.
     */
    private static final List<String> SEED_PATIENTS = Arrays.asList("Miller, Robert", "Garcia, Linda",
            "Wilson, James", "Taylor, Patricia", "Anderson, Michael");
    /**
     * Each patient-list request the server receives ends a line of this log with "getPatientList
     * practiceid=… providerid=… lmdate=…", which requestedAfter matches; the relative path
     * resolves against the working directory.
     */
    private static final File SERVER_LOG = new File("target/server/server.log");

    /**
     * Reads the list JSON and list version the app stored, which the refresh tests poll until they
     * change.
     */
    private final PreferenceHelper helper = new PreferenceHelper();

    /** The patient list as HomeActivity opens it. */
    private static Intent patientListIntent() {
        // The "isSubmit" extra is passed as the string "No", not a boolean.
        return new Intent(RuntimeEnvironment.getApplication(), PatientSearchActivity.class).putExtra("isSubmit", "No");
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so layout, binding and posted callbacks finish
        // before views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Names of all rows the list shows, in order, scrolling through it. */
    private static List<String> shownNames(PatientSearchActivity list) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // Visibility is checked on every pass, so a hidden list yields an empty result.
        for (int i = 0; recycler.getVisibility() == View.VISIBLE && i < recycler.getAdapter().getItemCount(); i++) {
            // Only rows laid out on screen have a view holder, so each position is scrolled into
            // view before findViewHolderForAdapterPosition is called; otherwise it would return
            // null.
            recycler.scrollToPosition(i);
            idle();
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.patient_name)).getText().toString());
        }
        // Returns to the top so later reads and taps start from the first row.
        recycler.scrollToPosition(0);
        idle();
        return names;
    }

    /** Adds a patient on the server side, as another device's submitted claim would. */
    private static void addPatientOnServer(int practiceId, int providerId, String firstName, String lastName, String accNo) throws Exception {
        JSONObject patient = new JSONObject().put("practiceId", practiceId).put("providerId", providerId).put("userId", 1)
                .put("patientType", "NEW").put("firstName", firstName).put("lastName", lastName).put("accNo", accNo)
                .put("dob", "1990-01-01").put("admitDate", "2024-06-01").put("dos", "2024-06-01");
        String response = new ServiceRequestPOSTImpl().requestService("https://charges.example/chargeCapture/app/addNewClaims",
                new JSONObject().put("patientData", patient).toString());
        // A status of 0 counts as success, and the raw response becomes the failure message.
        assertEquals(response, 0, new JSONObject(response).getInt("status"));
    }

    private static int serverLogSize() throws Exception {
        // The line count serves as a mark; lines past it were written after this call.
        return Files.readAllLines(SERVER_LOG.toPath()).size();
    }

    /** Whether the stand-in logged this patient-list request after its first `seen` log lines. */
    private static boolean requestedAfter(int seen, String request) {
        try {
            return Files.readAllLines(SERVER_LOG.toPath()).stream().skip(seen).anyMatch(line -> line.endsWith(request));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void listShowsTheServersPatientsAndSearchNarrowsThem() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures everything printed during login and list loading; the finally block restores
        // System.out even when a step throws.
        System.setOut(new PrintStream(printed, true));
        PatientSearchActivity list;
        List<String> all;
        try {
            logInSeedUser();
            list = launch(PatientSearchActivity.class, patientListIntent());
            all = shownNames(list);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(all.toString(), all.containsAll(SEED_PATIENTS));
        // Patient records are not written to the log, at login or on the list.
        assertFalse(printed.toString().contains("Miller"));

        TextView search = list.findViewById(R.id.e_search_patient_input);
        // The expected result shows matching ignores case: "mi" matches the start of one surname
        // and the inside of a first name.
        search.setText("mi");
        // Names starting with the text come first, then names containing it.
        assertEquals(Arrays.asList("Miller, Robert", "Anderson, Michael"), shownNames(list));

        search.setText("");
        // Clearing the text brings back the full list in its original order.
        assertEquals(all, shownNames(list));
    }

    @Test
    public void sortChoiceIsAppliedAndKeptForTheNextVisit() {
        logInSeedUser();
        PatientSearchActivity list = launch(PatientSearchActivity.class, patientListIntent());
        list.findViewById(R.id.options).performClick();
        // The sort item is clicked after the options drawer is opened, and it shows a dialog.
        list.findViewById(R.id.sort_list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.descending_layout).performClick();
        // Choosing descending both applies the sort and dismisses the dialog.
        assertFalse(dialog.isShowing());

        List<String> descending = new ArrayList<>(shownNames(list));
        // The copy is sorted in reverse, so the next assertion passes only if the displayed order
        // is already descending.
        Collections.sort(descending, Collections.reverseOrder());
        assertEquals(descending, shownNames(list));

        // A fresh activity must read the stored sort choice to show the same order.
        PatientSearchActivity nextVisit = launch(PatientSearchActivity.class, patientListIntent());
        assertEquals(descending, shownNames(nextVisit));
    }

    @Test
    public void syncIconReplacesTheListWithTheServers() throws Exception {
        logInSeedUser();
        PatientSearchActivity list = launch(PatientSearchActivity.class, patientListIntent());
        addPatientOnServer(1, 101, "Nora", "Synced", "ACC9001");
        // A patient added after the list loaded is not shown until a refresh.
        assertFalse(shownNames(list).contains("Synced, Nora"));

        list.findViewById(R.id.sync_patient_list).performClick();
        // The refresh is asynchronous, so the stored list data is polled before the rows are read.
        waitUntil("refreshed list", () -> helper.getPatientListData(list).contains("Synced, Nora"));
        List<String> refreshed = shownNames(list);
        assertTrue(refreshed.toString(), refreshed.contains("Synced, Nora"));
        assertTrue(refreshed.containsAll(SEED_PATIENTS));
    }

    @Test
    public void refreshSendsTheRealProviderAndTheStoredListVersion() throws Exception {
        logInSeedUser();
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<PatientSearchActivity> screen = Robolectric.buildActivity(PatientSearchActivity.class, patientListIntent()).setup();
        PatientSearchActivity list = screen.get();
        String loginVersion = helper.getPatientListVersion(list);
        addPatientOnServer(1, 101, "Vera", "Versioned", "ACC9002");
        // Marks the log before the reload, so only requests caused by it are matched.
        int seen = serverLogSize();

        // Drawer reload.
        list.findViewById(R.id.options).performClick();
        list.findViewById(R.id.reload_facility_data).performClick();
        // Waits for the stored version to change, which shows the reload's response was saved.
        waitUntil("new list version", () -> !helper.getPatientListVersion(list).equals(loginVersion));
        String version = helper.getPatientListVersion(list);
        // The stored version must equal the patientsLastModifiedDate inside the stored list.
        assertEquals(new JSONObject(helper.getPatientListData(list)).getString("patientsLastModifiedDate"), version);
        assertTrue("refresh request for provider 101 with the login's version",
                requestedAfter(seen, "getPatientList practiceid=1 providerid=101 lmdate=" + loginVersion));
        assertTrue(shownNames(list).contains("Versioned, Vera"));

        // Back on the list after a submitted charge: the next request carries the stored version.
        int seenBeforeResume = serverLogSize();
        // The submitted flag is set between pause and resume so the resume sees it.
        screen.pause();
        ((SinglePatient) list.getApplication()).setIsSubmitted("Yes");
        screen.resume();
        // Resuming with the flag at "Yes" must trigger a request that carries the version stored
        // by the reload.
        waitUntil("refresh after submit", () -> requestedAfter(seenBeforeResume,
                "getPatientList practiceid=1 providerid=101 lmdate=" + version));
        // The flag is reset to "No" after that refresh.
        assertEquals("No", ((SinglePatient) list.getApplication()).getIsSubmitted());
    }

    @Test
    public void tappingARowOpensThatPatientsProfile() {
        logInSeedUser();
        PatientSearchActivity list = launch(PatientSearchActivity.class, patientListIntent());
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        int position = shownNames(list).indexOf("Miller, Robert");
        recycler.scrollToPosition(position);
        idle();
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        // Taps the centre of the row.
        float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event 50 ms after the down at the same point makes a tap.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        // The tap starts the profile screen and passes the patient's fields as string extras.
        Intent open = nextStarted(list, PatientProfileActivity.class);
        assertEquals("EXISTING", open.getStringExtra("patientType"));
        assertEquals("1", open.getStringExtra("patientId"));
        assertEquals("Robert", open.getStringExtra("firstName"));
        assertEquals("Miller", open.getStringExtra("lastName"));
        assertEquals("06/12/1948", open.getStringExtra("dob"));
        assertEquals("ACC1001", open.getStringExtra("accNo"));

        PatientProfileActivity profile = launch(PatientProfileActivity.class, open);
        assertEquals("Miller, Robert", ((TextView) profile.findViewById(R.id.patient_name)).getText().toString());
        // The profile joins the date of birth and gender with " - ".
        assertEquals("06/12/1948 - Male", ((TextView) profile.findViewById(R.id.dob_gender)).getText().toString());
    }

    @Test
    public void rowsShownAfterOneWithoutAccountNumberStillShowTheirs() throws Exception {
        // Practice 2: "Clark, Susan", then "Recycled, A" without an account number and five more.
        addPatientOnServer(2, 201, "A", "Recycled", "");
        for (String first : Arrays.asList("B", "C", "D", "E", "F")) {
            addPatientOnServer(2, 201, first, "Recycled", "ACC-" + first);
        }
        // Logs in as a user of practice 2 and waits for the passcode screen before opening the
        // list.
        waitForStarted(logIn("tnguyen", "secret3"), ApplicationPasscodeActivity.class);
        PatientSearchActivity list = launch(PatientSearchActivity.class, patientListIntent());
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Eighty steps of 30 px scroll the list by 2400 px, so row views are recycled and rebound
        // many times.
        for (int step = 0; step < 80; step++) {
            recycler.scrollBy(0, 30);
            idle();
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View row = recycler.getChildAt(i);
                String name = ((TextView) row.findViewById(R.id.patient_name)).getText().toString();
                if (!name.equals("Recycled, A")) {
                    // Every bound row other than the one without an account number must show its
                    // account-number view, so a hidden state must not carry over into recycled
                    // rows.
                    assertEquals(name, View.VISIBLE, row.findViewById(R.id.acc_no).getVisibility());
                }
            }
        }
    }
}
