/*
 * Drives the help screen from the facility list's drawer and checks its list against the app's
 * question and answer string arrays. The test opens the facility list with the passcode, taps the
 * drawer's help entry, launches the HelpActivity that tap started, then opens and closes one
 * answer.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** Help, opened from a drawer: numbered questions whose answers open and close. */
public class HelpActivityTest extends AppTestBase {

    @Test
    public void helpFromTheDrawerListsNumberedQuestionsWhoseAnswersOpenAndClose() {
        HomeActivity home = openFacilityList("1234");
        home.findViewById(R.id.help_layout).performClick();
        HelpActivity help = launch(HelpActivity.class, nextStarted(home, HelpActivity.class));

        RecyclerView list = help.findViewById(R.id.recycler_view);
        // Runs pending main-looper work so the adapter's rows are bound before getChildAt reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        String[] questions = help.getResources().getStringArray(R.array.help_questions);
        String[] answers = help.getResources().getStringArray(R.array.help_answers);
        assertEquals(questions.length, list.getAdapter().getItemCount());

        // Child 1 is the second row, so its shown number is one-based ("2") while the arrays are
        // read at index 1.
        View row = list.getChildAt(1);
        assertEquals("2", ((TextView) row.findViewById(R.id.question_no)).getText().toString());
        assertEquals(questions[1], ((TextView) row.findViewById(R.id.question)).getText().toString());
        assertEquals(answers[1], ((TextView) row.findViewById(R.id.answer)).getText().toString());
        assertFalse(row.findViewById(R.id.answer).isShown());

        // Each tap on the row's button flips the answer's visibility, so two taps bring it back to
        // hidden.
        row.findViewById(R.id.button).performClick();
        assertTrue(row.findViewById(R.id.answer).isShown());
        row.findViewById(R.id.button).performClick();
        assertFalse(row.findViewById(R.id.answer).isShown());
    }
}
