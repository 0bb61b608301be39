/*
 * Shows NotesList entries with a delete icon in each row that asks for confirmation before acting.
 * The holder builds the dialog, and its Yes button calls removeAt with the holder's current
 * position. removeAt updates localNotesList and singlePatient before it removes the note from
 * notesList and notifies the view.
 */
package com.melbetor.chargecapture.Adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.NotesList;
import com.melbetor.chargecapture.db.SinglePatient;

import java.util.ArrayList;

/**
 * Notes list with one row per note, which binds no data into its rows. Deleting a row also drops
 * the equal entry from localNotesList and hands that list to singlePatient.
 */
public class HelpNotesRecyclerAdapter extends RecyclerView.Adapter<HelpNotesRecyclerAdapter.NotesViewHolder> {
    /**
     * Searched by removeAt for entries equal to the removed note.
     */
    ArrayList<NotesList> localNotesList = new ArrayList<>();
    private Context context;

    ArrayList<NotesList> notesList = new ArrayList<>();

    /**
     * Receives localNotesList from removeAt after each matching entry is removed.
     */
    SinglePatient singlePatient;

    /**
     * Keeps the caller's notesList object itself, so removals made here also show in that list.
     */
    public HelpNotesRecyclerAdapter(Context context,ArrayList<NotesList> notesList) {
        this.context = context;
        this.notesList = notesList;
    }

    @Override
    public NotesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_help_notes, viewGroup, false);
        return new NotesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotesViewHolder holder, final int position) {
    }

    @Override
    public int getItemCount() {
        // One row per note, so a removed note takes its row with it.
        return notesList.size();
    }

    class NotesViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{

        NotesViewHolder(View itemView) {
            super(itemView);
            // The delete listener is attached once per holder. onClick checks the id again, so
            // only taps on delete_note open the dialog.
            itemView.findViewById(R.id.delete_note).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.delete_note){
                try{
                    // Builds the confirmation dialog from a custom layout and puts the
                    // note-specific message into it.
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.pop_up_delete_alert_layout_new, null);
                    LinearLayout close_pop = (LinearLayout) layout.findViewById(R.id.close_pop);
                    TextView no = (TextView) layout.findViewById(R.id.no);
                    TextView yes = (TextView) layout.findViewById(R.id.yes);
                    TextView pop_msg = (TextView) layout.findViewById(R.id.pop_msg);

                    pop_msg.setText("Remove selected notes?");

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(layout);
                    final AlertDialog delete_alert = builder.create();
                    delete_alert.show();
                    // Taps outside the dialog do not close it, so the dialog's own controls are
                    // the way a choice is made.
                    delete_alert.setCanceledOnTouchOutside(false);

                    close_pop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete_alert.dismiss();
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete_alert.dismiss();
                        }
                    });

                    // Yes removes the note at the holder's current position and then dismisses the
                    // dialog. The close area and No only dismiss it.
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeAt(getPosition());
                            delete_alert.dismiss();
                        }
                    });

                    // Copies the current window attributes and widens the dialog to full width,
                    // with its height following its content.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = delete_alert.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Slides a view up 100 px while fading it in over 300 ms, delayed by 100 ms per position. For
     * example, position 2 waits 200 ms.
     */
    private void setAnimation(View viewToAnimate, int position) {
        viewToAnimate.animate().cancel();
        viewToAnimate.setTranslationY(100);
        viewToAnimate.setAlpha(0.f);
        viewToAnimate.animate().alpha(1.f).translationY(0).setDuration(300).setStartDelay(position * 100);
    }

    /**
     * The local list is searched first because the note must still be at position in notesList for
     * the equals comparison to find it.
     */
    public void removeAt(int position) {

        for (int i = 0; i < localNotesList.size(); i++) {
            if (localNotesList.get(i).equals(notesList.get(position))) {
                localNotesList.remove(i);
                singlePatient.setLocalNotesList(localNotesList);
            }
        }

        notesList.remove(position);
        notifyItemRemoved(position);
        // Rebinds rows from position onward so holders show their shifted positions. Removing note
        // 1 of 3 leaves 2 and rebinds from index 1.
        notifyItemRangeChanged(position, notesList.size());

    }
}
