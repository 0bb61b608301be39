/*
 * Tests the ICD screen of seed patient 1: the search popup's input check and results, the limit on
 * ticked ICDs, and moving the patient's ICDs between the existing and added lists before going on
 * to CPTs. Ticked ICDs are read both from the screen's lists and from the SinglePatient
 * application's filtered ICD list, which tickedIcds turns into codes. Each search is typed,
 * started with the search button and then waited on until the latest dialog closes, so results are
 * read only once they are in.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.db.SinglePatient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The ICD screen, reached from seed patient 1's profile: ICD search popup and the ICD tab. */
public class SearchIcdActivityTest extends AppTestBase {

    private static Dialog openSearch(SearchIcdActivity screen) {
        screen.findViewById(R.id.float_search_icd).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void search(Dialog popup, String text) {
        ((EditText) popup.findViewById(R.id.e_search_icd_input)).setText(text);
        popup.findViewById(R.id.search_icd).performClick();
        waitUntil("search for " + text, () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static List<String> tickedIcds() {
        List<String> codes = new ArrayList<>();
        // Codes come in the order of the patient's filtered ICD list, and the asserts compare that
        // order as it is.
        for (ICDsList icd : ((SinglePatient) RuntimeEnvironment.getApplication()).getFilteredICDsList()) {
            codes.add(icd.icdId);
        }
        return codes;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list, for lists whose display order is not fixed.
        Collections.sort(list);
        return list;
    }

    @Test
    public void searchPopupListsTheServersMatchesAndAddsTickedOnes() {
        SearchIcdActivity screen = openIcdScreen();
        Dialog popup = openSearch(screen);
        EditText input = popup.findViewById(R.id.e_search_icd_input);
        TextView message = popup.findViewById(R.id.no_records_icd);
        RecyclerView results = popup.findViewById(R.id.recycler_view);

        // Two characters fail the three-character minimum and set an error on the input.
        input.setText("di");
        popup.findViewById(R.id.search_icd).performClick();
        assertEquals("Minimum 3 character required", input.getError().toString());

        // A search with no match shows the message view instead of results.
        search(popup, "xyz");
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No ICD found", message.getText().toString());

        search(popup, "diab");
        assertEquals(View.GONE, message.getVisibility());
        // These are the four "diab" matches; two are ticked, and Done adds them to the patient and
        // to the screen's added list.
        assertEquals(Arrays.asList("E10.9", "E11.22", "E11.65", "E11.9"), rowTexts(results, R.id.icd_id));
        tapRow(results, "E10.9");
        tapRow(results, "E11.22");
        popup.findViewById(R.id.done).performClick();
        // Runs the main looper's queued tasks so the added list is redrawn before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("E10.9", "E11.22"), tickedIcds());
        assertEquals(Arrays.asList("E10.9", "E11.22"), rowTexts(screen.findViewById(R.id.recycler_view_added), R.id.icd_id));
    }

    @Test
    public void searchPopupTicksAtMost12Icds() {
        Dialog popup = openSearch(openIcdScreen());
        RecyclerView results = popup.findViewById(R.id.recycler_view);
        search(popup, "ied");
        // Eight ticks from the "ied" results and four from the "ype" results reach the limit of
        // 12, since ticks stay when a new search replaces the results.
        for (String code : new String[]{"E78.5", "F41.9", "I50.9", "J18.9", "M54.50", "N39.0", "R07.9", "R10.9"}) {
            tapRow(results, code);
        }
        search(popup, "ype");
        for (String code : new String[]{"E10.9", "E11.22", "E11.65", "E11.9"}) {
            tapRow(results, code);
        }
        assertEquals(12, tickedIcds().size());

        // I10 would be a thirteenth ICD, so the tap is refused with a toast and the count stays at
        // 12.
        tapRow(results, "I10");
        waitForToast("You can select only 12 ICD");
        assertEquals(12, tickedIcds().size());
        assertEquals(false, tickedIcds().contains("I10"));
    }

    @Test
    public void icdTabTicksAndUnticksThePatientsIcdsAndNeedsOneToGoOn() {
        SearchIcdActivity screen = openIcdScreen();
        RecyclerView existing = screen.findViewById(R.id.recycler_view);
        RecyclerView added = screen.findViewById(R.id.recycler_view_added);
        // The patient's two ICDs start in the existing list, compared sorted because their order
        // is not checked; none are added yet.
        assertEquals(Arrays.asList("E11.9", "I10"), sorted(rowTexts(existing, R.id.icd_id)));
        assertEquals(Collections.emptyList(), rowTexts(added, R.id.icd_id));

        // Going on with no ICD ticked shows a toast and starts nothing.
        screen.findViewById(R.id.add_cpt).performClick();
        waitForToast("Please select at least 1 ICD to proceed further");
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // Tapping moves an ICD from the existing list to the added list, and tapping it there
        // moves it back.
        tapRow(existing, "I10");
        assertEquals(Arrays.asList("E11.9"), rowTexts(existing, R.id.icd_id));
        assertEquals(Arrays.asList("I10"), rowTexts(added, R.id.icd_id));
        tapRow(added, "I10");
        assertEquals(Arrays.asList("E11.9", "I10"), sorted(rowTexts(existing, R.id.icd_id)));
        assertEquals(Collections.emptyList(), rowTexts(added, R.id.icd_id));

        // With E11.9 ticked, the button starts the CPT screen.
        tapRow(existing, "E11.9");
        assertEquals(Arrays.asList("E11.9"), tickedIcds());
        screen.findViewById(R.id.add_cpt).performClick();
        nextStarted(screen, SearchCptActivity.class);
    }
}
