/*
 * Maps CPT 99223 to two ICDs, then opens the modifier screen and checks each row's code, ICD and
 * empty modifier text. It changes the units through the row's spinner, picks two modifiers in the
 * row's popup, and then checks both the row text and the modifier map stored in SinglePatient.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melbetor.chargecapture.Utilities.ModifierList;
import com.melbetor.chargecapture.db.SinglePatient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The modifier screen, opened from the CPT screen's top bar. */
public class AddModifiersActivityTest extends AppTestBase {

    @Test
    public void modifierScreenListsAddedCptsWithTheirUnitsAndModifiersToEdit() {
        SearchCptActivity cptScreen = openCptScreen();
        mapCpt(cptScreen, "99223", "E11.9", "I10");
        cptScreen.findViewById(R.id.add_modifier).performClick();
        AddModifiersActivity screen = launch(AddModifiersActivity.class, nextStarted(cptScreen, AddModifiersActivity.class));
        SinglePatient patient = (SinglePatient) RuntimeEnvironment.getApplication();

        RecyclerView cpts = screen.findViewById(R.id.recycler_view);
        String cpt = "99223 - Initial hospital care, high complexity";
        assertEquals(Arrays.asList(cpt), rowTexts(cpts, R.id.cpt_details));
        assertEquals(Arrays.asList("E11.9, I10"), rowTexts(cpts, R.id.icds));
        assertEquals(Arrays.asList(""), rowTexts(cpts, R.id.modifiers));

        ((Spinner) cpts.getLayoutManager().findViewByPosition(0).findViewById(R.id.units_spinner)).setSelection(2);
        // Reading the rows again idles the looper and runs a layout pass, so the spinner's
        // selection has reached the CPT before its units are checked; selecting position 2 is
        // expected to store units "3".
        rowTexts(cpts, R.id.cpt_details);
        assertEquals("3", patient.getSearchedCPTsList().get(0).units);

        tapRow(cpts, cpt);
        // The latest dialog is the popup that the row tap just opened, and its header shows the
        // CPT code.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("99223", ((TextView) popup.findViewById(R.id.icd_mapped_to)).getText().toString());
        tapRow(popup.findViewById(R.id.recycler_view), "AI");
        tapRow(popup.findViewById(R.id.recycler_view), "25");
        popup.findViewById(R.id.done).performClick();

        assertEquals(Arrays.asList("AI, 25"), rowTexts(cpts, R.id.modifiers));
        List<String> mapped = new ArrayList<>();
        // The modifier map is keyed by the CPT's record id ("13" here), not by its code, and keeps
        // the modifiers in the order they were tapped.
        for (ModifierList modifier : patient.getModifierMappedCptList().get("13")) {
            mapped.add(modifier.code);
        }
        assertEquals(Arrays.asList("AI", "25"), mapped);
    }
}
