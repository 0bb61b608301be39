/*
 * Drives the CPT screen of seed patient 1 through Robolectric and checks both the views and the
 * SinglePatient application object that holds the session's choices. Each test maps a CPT to
 * ticked ICDs on the Search tab (page 0), then moves to the Added CPT's tab (page 1) to read or
 * change modifiers and units, or to remove the CPT. Rows are found by their text with rowTexts and
 * tapped with tapRow, and each popup is read as the latest Dialog, so one step must finish before
 * the next popup opens. goToAddedTab returns only after the latest dialog has closed, so the Added
 * lists are read once the default modifiers are in.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbetor.chargecapture.db.SinglePatient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The CPT screen (Search and Added CPT's tabs), reached from seed patient 1's ICD screen. */
public class SearchCptActivityTest extends AppTestBase {

    /**
     * Full row text of CPT 99223 as the cpt_details view shows it; cptModifiers keeps only its
     * first five characters, the code.
     */
    private static final String CPT_99223 = "99223 - Initial hospital care, high complexity";

    /**
     * The application object is the SinglePatient that holds the searched CPTs and their ICD
     * mappings, so asserts on it check what the screen stored, not only what it shows.
     */
    private static SinglePatient patient() {
        return (SinglePatient) RuntimeEnvironment.getApplication();
    }

    /** Goes on with the Search tab's button and waits for the default modifiers. */
    private static RecyclerView goToAddedTab(SearchCptActivity screen) {
        page(screen, 0).findViewById(R.id.add_cpt).performClick();
        // The wait ends when the most recently shown dialog is no longer showing, and page 1's
        // list is read only after that.
        waitUntil("default modifiers", () -> !ShadowDialog.getLatestDialog().isShowing());
        return page(screen, 1).findViewById(R.id.recycler_view);
    }

    private static View firstRow(RecyclerView list) {
        // The returned texts are dropped; only the call is wanted before the layout manager is
        // asked for position 0, which gives null if no row is laid out there.
        rowTexts(list, R.id.cpt_details);
        return list.getLayoutManager().findViewByPosition(0);
    }

    private static View rowWith(RecyclerView list, String cpt) {
        // indexOf gives -1 when no row has that code, so callers pass a CPT that is already in the
        // list.
        int index = rowTexts(list, R.id.cpt_id).indexOf(cpt);
        return list.getLayoutManager().findViewByPosition(index);
    }

    /** "CPT: modifiers" of each row, sorted. */
    private static List<String> cptModifiers(RecyclerView list) {
        List<String> cpts = rowTexts(list, R.id.cpt_details);
        List<String> modifiers = rowTexts(list, R.id.modifiers);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < cpts.size(); i++) {
            // substring(0, 5) keeps the code from a row text: CPT_99223 gives "99223", and the row
            // becomes "99223: AI, GC". Both lists must have the same length and row order, and a
            // text shorter than five characters would throw.
            rows.add(cpts.get(i).substring(0, 5) + ": " + modifiers.get(i));
        }
        // Sorting makes the result independent of the order in which the list shows its rows.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void tappingAFoundCptMapsTickedIcdsToItAndAddsIt() {
        SearchCptActivity screen = openCptScreen();
        RecyclerView cpts = page(screen, 0).findViewById(R.id.recycler_view);
        // All eight CPTs are listed before any search text is typed.
        assertEquals(8, rowTexts(cpts, R.id.cpt_id).size());
        ((EditText) page(screen, 0).findViewById(R.id.e_search_icd_input)).setText("subsequent");
        // Setting the text filters the list at once, with no search button; "subsequent" leaves
        // three codes.
        assertEquals(Arrays.asList("99231", "99232", "99233"), rowTexts(cpts, R.id.cpt_id));

        tapRow(cpts, "99232");
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView icds = popup.findViewById(R.id.recycler_view);
        // The popup names the CPT the ICDs will map to and lists two ICDs, compared sorted so
        // their display order does not matter.
        assertEquals("99232", ((TextView) popup.findViewById(R.id.icd_mapped_to)).getText().toString());
        List<String> shown = rowTexts(icds, R.id.icd_id);
        Collections.sort(shown);
        assertEquals(Arrays.asList("E11.9", "I10"), shown);
        // Done with no ICD ticked keeps the popup open and shows a toast instead of adding the
        // CPT.
        popup.findViewById(R.id.done).performClick();
        waitForToast("Please select at least 1 ICD to proceed further");
        assertTrue(popup.isShowing());

        tapRow(icds, "I10");
        popup.findViewById(R.id.done).performClick();
        assertFalse(popup.isShowing());
        // Only the ticked I10 is mapped, though two ICDs were offered, and the CPT's check box in
        // the Search list is ticked as well.
        assertEquals(1, patient().getSearchedCPTsList().size());
        assertEquals("99232", patient().getSearchedCPTsList().get(0).cptHcpcs);
        assertEquals("I10", patient().getIcdMappedCptList().get("99232").get(0).icdId);
        assertEquals(1, patient().getIcdMappedCptList().get("99232").size());
        assertTrue(((CheckBox) rowWith(cpts, "99232").findViewById(R.id.cpt_check_box)).isChecked());
    }

    @Test
    public void addedTabShowsTheServersDefaultModifiersOfAddedCpts() {
        SearchCptActivity screen = openCptScreen();
        // mapCpt ticks both ICDs, so the Added row lists them joined by a comma and a space.
        mapCpt(screen, "99223", "E11.9", "I10");
        RecyclerView added = goToAddedTab(screen);
        assertEquals(Arrays.asList(CPT_99223), rowTexts(added, R.id.cpt_details));
        assertEquals(Arrays.asList("E11.9, I10"), rowTexts(added, R.id.icds));
        // AI and GC appear without any modifier being chosen here, and the link then reads Edit
        // Modifiers.
        assertEquals(Arrays.asList("AI, GC"), rowTexts(added, R.id.modifiers));
        assertEquals(Arrays.asList("Edit Modifiers"), rowTexts(added, R.id.add_modifier_tx));
    }

    @Test
    public void cptsAreAddedAsBeforeOnceTheScreenIsRecreated() {
        ActivityController<SearchCptActivity> controller =
                Robolectric.buildActivity(SearchCptActivity.class, openCptScreen().getIntent()).setup();
        // recreate() destroys and rebuilds the activity as a configuration change would, so
        // mapping is checked on the rebuilt instance.
        controller.recreate();
        SearchCptActivity screen = controller.get();
        mapCpt(screen, "99223", "E11.9");
        assertEquals(Arrays.asList(CPT_99223), rowTexts(goToAddedTab(screen), R.id.cpt_details));
    }

    @Test
    public void modifiersAreChosenFromTheStoredListAtMost4AndKeptOnLaterVisits() {
        SearchCptActivity screen = openCptScreen();
        mapCpt(screen, "99223", "E11.9");
        RecyclerView added = goToAddedTab(screen);
        firstRow(added).findViewById(R.id.add_modifier_tx).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView modifiers = popup.findViewById(R.id.recycler_view);
        assertEquals("99223", ((TextView) popup.findViewById(R.id.icd_mapped_to)).getText().toString());
        // The popup lists all eight stored modifier codes, AI and GC included.
        assertEquals(Arrays.asList("24", "25", "57", "59", "76", "95", "AI", "GC"), rowTexts(modifiers, R.id.modifier_code));

        ((EditText) popup.findViewById(R.id.e_search_modifier_input)).setText("5");
        // Typing "5" keeps the four codes that contain a 5, in the order the list gives them
        // rather than sorted.
        assertEquals(Arrays.asList("57", "59", "25", "95"), rowTexts(modifiers, R.id.modifier_code));
        // Rows 3 and 4 of the popup: the tap picks the row of the touched list, though the list's
        // touch listener was handed the CPT list.
        tapRow(modifiers, "25");
        tapRow(modifiers, "95");
        // With AI and GC already set, 25 and 95 make four, so the fifth tap on 57 is refused with
        // a toast.
        tapRow(modifiers, "57");
        waitForToast("You can select only 4 modifiers for a CPT");
        popup.findViewById(R.id.done).performClick();
        // idle() runs the tasks queued on the main looper, so the Added row is redrawn before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("AI, GC, 25, 95"), rowTexts(added, R.id.modifiers));

        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(0).select();
        // Back on the Search tab a second CPT is mapped; once the Added tab is reopened, 99223
        // still has its four modifiers and 99291 shows 25.
        mapCpt(screen, "99291", "I10");
        added = goToAddedTab(screen);
        assertEquals(Arrays.asList("99223: AI, GC, 25, 95", "99291: 25"), cptModifiers(added));
    }

    @Test
    public void unitsAreSetAndACptIsRemovedAfterItsConfirmPopup() {
        SearchCptActivity screen = openCptScreen();
        mapCpt(screen, "99223", "E11.9");
        RecyclerView added = goToAddedTab(screen);

        firstRow(added).findViewById(R.id.edit_units).performClick();
        Dialog units = ShadowDialog.getLatestDialog();
        // OK with the units field left empty is refused with a toast, and the popup stays open.
        units.findViewById(R.id.ok).performClick();
        waitForToast("valid Unit required");
        assertTrue(units.isShowing());
        ((EditText) units.findViewById(R.id.add_units_et)).setText("3");
        units.findViewById(R.id.ok).performClick();
        assertFalse(units.isShowing());
        assertEquals(Arrays.asList("3"), rowTexts(added, R.id.unit_tx));
        // Units are stored on the patient's CPT as the entered text "3", not as a number.
        assertEquals("3", patient().getSearchedCPTsList().get(0).units);

        firstRow(added).findViewById(R.id.delete_cpt).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Remove selected CPT?", ((TextView) confirm.findViewById(R.id.pop_msg)).getText().toString());
        // Removal happens only after Yes on the confirm popup, and it clears both the Added list
        // and the patient's searched CPTs.
        confirm.findViewById(R.id.yes).performClick();
        assertEquals(Collections.emptyList(), rowTexts(added, R.id.cpt_details));
        assertEquals(0, patient().getSearchedCPTsList().size());
    }

    @Test
    public void savingNeedsACptAndOpensTheSummaryOfTheCodedCharge() {
        SearchIcdActivity icdScreen = openIcdScreen();
        // This test starts on the ICD screen so it can choose the ICDs itself: it searches "diab"
        // and ticks E10.9 and E11.65 before going on.
        icdScreen.findViewById(R.id.float_search_icd).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.e_search_icd_input)).setText("diab");
        search.findViewById(R.id.search_icd).performClick();
        waitUntil("ICD search", () -> !ShadowDialog.getLatestDialog().isShowing());
        tapRow(search.findViewById(R.id.recycler_view), "E10.9");
        tapRow(search.findViewById(R.id.recycler_view), "E11.65");
        search.findViewById(R.id.done).performClick();
        icdScreen.findViewById(R.id.add_cpt).performClick();
        // The CPT screen is launched with the very intent the ICD screen started.
        SearchCptActivity screen = launch(SearchCptActivity.class, nextStarted(icdScreen, SearchCptActivity.class));

        TabLayout tabs = screen.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        page(screen, 1).findViewById(R.id.save_charge_capture).performClick();
        // Saving with no CPT added shows a PopupWindow, not a Dialog, so it is read with
        // latestPopup; after OK no activity has been started.
        PopupWindow alert = latestPopup();
        assertEquals("Please add minimum \"1 CPT\" to proceed further",
                ((TextView) alert.getContentView().findViewById(R.id.pop_msg)).getText().toString());
        alert.getContentView().findViewById(R.id.alert_ok).performClick();
        assertNull(shadowOf(screen).peekNextStartedActivity());

        tabs.getTabAt(0).select();
        mapCpt(screen, "99223", "E10.9", "E11.65");
        RecyclerView added = goToAddedTab(screen);
        firstRow(added).findViewById(R.id.add_modifier_tx).performClick();
        Dialog modifiers = ShadowDialog.getLatestDialog();
        // Ticking 25 adds to the default AI and GC, which gives "AI, GC, 25" on the summary.
        tapRow(modifiers.findViewById(R.id.recycler_view), "25");
        modifiers.findViewById(R.id.done).performClick();
        firstRow(added).findViewById(R.id.edit_units).performClick();
        Dialog units = ShadowDialog.getLatestDialog();
        ((EditText) units.findViewById(R.id.add_units_et)).setText("2");
        units.findViewById(R.id.ok).performClick();

        page(screen, 1).findViewById(R.id.save_charge_capture).performClick();
        // With a CPT added, saving starts the summary screen, whose CPT line shows its two ICDs,
        // three modifiers and 2 units.
        ChargeCaptureSummaryActivity summary = launch(ChargeCaptureSummaryActivity.class,
                nextStarted(screen, ChargeCaptureSummaryActivity.class));
        RecyclerView lines = summary.findViewById(R.id.recycler_view_cpts);
        assertEquals(Arrays.asList(CPT_99223), rowTexts(lines, R.id.cpt_details));
        assertEquals(Arrays.asList("E10.9, E11.65"), rowTexts(lines, R.id.icds));
        assertEquals(Arrays.asList("AI, GC, 25"), rowTexts(lines, R.id.modifiers));
        assertEquals(Arrays.asList("2"), rowTexts(lines, R.id.unit_tx));
    }
}
