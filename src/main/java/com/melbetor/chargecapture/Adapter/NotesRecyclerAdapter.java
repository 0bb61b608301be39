/*
 * Lists a patient's notes. Each row shows a short uppercase type code, a date and the note text,
 * plus a claim number, a date of service or claim denial details depending on that code. The code
 * comes from patient_notes_type and defaults to CN. Two caller lists are kept: notesList drives
 * the rows, and localNotesList is the list stored in SinglePatient. removeAt takes a note out of
 * both and saves localNotesList back. A delete icon is shown only for notes whose action is "new"
 * while the adapter's type is 1, and it opens a full-width confirm dialog.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.NotesList;
import com.melbetor.chargecapture.db.SinglePatient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotesRecyclerAdapter extends RecyclerView.Adapter<NotesRecyclerAdapter.NotesViewHolder> {

    private Context context;
    /**
     * Both initial empty lists are replaced by the constructor's arguments and are kept by
     * reference.
     */
    ArrayList<NotesList> localNotesList = new ArrayList<>();
    ArrayList<NotesList> notesList = new ArrayList<>();
    boolean isDenial=true;
    SinglePatient singlePatient ;
    /**
     * 1 lets notes with action "new" be deleted; any other value hides every delete icon.
     */
    int type;

    public NotesRecyclerAdapter(Context context,ArrayList<NotesList> notesList,SinglePatient singlePatient ,ArrayList<NotesList> localNotesList, int type) {
        this.context = context;
        this.notesList = notesList;
        this.localNotesList = localNotesList;
        this.singlePatient = singlePatient;
        this.type = type;
    }

    @Override
    public NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_notes, parent, false);
        return new NotesViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final NotesViewHolder holder, final int position) {
        // Local code for this row. It shadows the int type field, which is why the delete check
        // below uses this.type.
        String type ="CN";
        // A type with an underscore becomes the first letters of its first two parts, e.g.
        // "sample_note" gives "sn" and then "SN" after upper-casing. Without an underscore, or
        // when empty, the row stays CN. The parts before and after the first underscore must both
        // be non-empty, or charAt or the array index throws.
        if (notesList.get(position).patient_notes_type.length() > 0) {
            if (notesList.get(position).patient_notes_type.contains("_")) {
                String[] separated = notesList.get(position).patient_notes_type.split("_");
                type = separated[0].charAt(0) + "" + separated[1].charAt(0);
                holder.notes_content.setText(type);
            }
        }

        type = type.toUpperCase();
        holder.notes_type.setText(type + " - ");

        holder.notes_date_time.setText(notesList.get(position).date);
        // Replaces any text set above, so the content always starts as the note's own text before
        // the CD case may change it.
        holder.notes_content.setText(notesList.get(position).notes_content);
        holder.notes_type.setVisibility(View.VISIBLE);
        holder.notes_date_time.setVisibility(View.VISIBLE);
        holder.notes_content.setVisibility(View.VISIBLE);
        // SN, PN and AN hide both the DOS label and the denial block. Codes not listed here keep
        // whatever visibility the recycled row had for those two views.
        switch (type)
        {
            case "SN":
            case "PN":
            case "AN":

                holder.dos_date.setVisibility(View.GONE);
                holder.claim_denial_layout.setVisibility(View.GONE);
                break;

            case "CN":
                holder.dos_date.setVisibility(View.VISIBLE);
                // A claim number stored as the text "null" is treated like a missing one.
                if (notesList.get(position).claim_number != null && !notesList.get(position).claim_number.equals("null")) {
                    holder.notes_type.setText(type + " : " + notesList.get(position).claim_number + " - ");
                }
                else {
                    holder.notes_type.setText("CN - ");
                }

                // The date of service is shown only when present; otherwise the label is cleared
                // and hidden.
                if (notesList.get(position).date_of_service != null && !notesList.get(position).date_of_service.equals("null")) {
                    holder.dos_date.setText("DOS : " + notesList.get(position).date_of_service + " - ");
                } else {
                    holder.dos_date.setText("");
                    holder.dos_date.setVisibility(View.GONE);
                }

                holder.claim_denial_layout.setVisibility(View.GONE);
                break;

            // CD rows still label the claim as CN and fill in the denial date, billed-to and check
            // number.
            case "CD":
                if (notesList.get(position).claim_number != null && !notesList.get(position).claim_number.equals("null")) {
                    holder.notes_type.setText("CN : " + notesList.get(position).claim_number + " - ");
                }
                else {
                    holder.notes_type.setText("CN - ");
                }
                holder.denial_date.setText(notesList.get(position).denial_date);
                holder.billed_to.setText(notesList.get(position).denial_billed_to);
                holder.check_no.setText(notesList.get(position).denial_check_no);
                try {
                    // denial_description is read as a JSON array of objects with code and
                    // description. Each object becomes "code description" followed by a blank
                    // line, e.g. one entry with code X and description Y gives "X Y" and two
                    // newlines. If parsing or a key lookup fails, the row keeps the plain note
                    // text set above.
                    JSONArray jsonArray = new JSONArray(notesList.get(position).denial_description);
                    StringBuffer denial_desc = new StringBuffer();
                    denial_desc.setLength(0);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        denial_desc.append(jsonObject.getString("code") + " "+jsonObject.getString("description") + "\n\n");
                    }
                    holder.notes_content.setText(denial_desc.toString());
                } catch (Exception err) {
                    err.printStackTrace();
                }
                holder.claim_denial_layout.setVisibility(View.VISIBLE);
                holder.dos_date.setVisibility(View.GONE);
                break;

            default:

                break;
        }

        // The last row shows the spacer view instead of the line; every other row shows the line.
        if (position == notesList.size() - 1) {
            holder.separator_view.setVisibility(View.VISIBLE);
            holder.separator_line.setVisibility(View.GONE);
        }
        else {
            holder.separator_line.setVisibility(View.VISIBLE);
            holder.separator_view.setVisibility(View.GONE);
        }

        // action is compared exactly to "new" and must be non-null. Hiding the delete icon also
        // hides separator_view, so a last row that cannot be deleted shows neither separator.
        if (notesList.get(position).action.equals("new") && this.type==1) {
            holder.delete_note.setVisibility(View.VISIBLE);
        }else{
            holder.delete_note.setVisibility(View.GONE);
            holder.separator_view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    /**
     * Reads notesList.get(position) before that entry is removed below. Each localNotesList entry
     * equal to the note, by equals, is dropped and the shortened list is stored in SinglePatient.
     * With no match, SinglePatient is left unchanged.
     */
    public void removeAt(int position) {

        for (int i=0; i< localNotesList.size(); i++){
            if (localNotesList.get(i).equals(notesList.get(position))){
                localNotesList.remove(i);
                singlePatient.setLocalNotesList(localNotesList);
            }
        }

        // Removes the row, then rebinds the later rows so the last-row separator and delete
        // visibility match the new size.
        notesList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, notesList.size());
    }

    private void setAnimation(View viewToAnimate, int position) {
        viewToAnimate.animate().cancel();
        viewToAnimate.setTranslationY(100);
        viewToAnimate.setAlpha(0);
        viewToAnimate.animate().alpha(1).translationY(0).setDuration(300).setStartDelay(position * 100);
    }

    class NotesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        LinearLayout notes_recycler_item;
        TextView notes_date_time, notes_content ;
        ImageView delete_note;
        View separator_line, separator_view;
        TextView notes_type,dos_date,denial_date,billed_to,check_no;
        LinearLayout claim_denial_layout;

        NotesViewHolder(View itemView) {
            super(itemView);
            notes_recycler_item = itemView.findViewById(R.id.notes_recycler_item);
            notes_date_time = itemView.findViewById(R.id.notes_date_time);
            notes_content = itemView.findViewById(R.id.notes_content);
            delete_note = itemView.findViewById(R.id.delete_note);
            separator_line = itemView.findViewById(R.id.separator_line);
            separator_view = itemView.findViewById(R.id.separator_view);
            notes_type = itemView.findViewById(R.id.notes_type);
            claim_denial_layout = itemView.findViewById(R.id.claim_denial_layout);
            dos_date = itemView.findViewById(R.id.dos_date);
            denial_date = itemView.findViewById(R.id.denial_date);
            billed_to = itemView.findViewById(R.id.billed_to);
            check_no = itemView.findViewById(R.id.check_no);


            delete_note.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.equals(delete_note)) {
                try {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    //inflate the custom alert dialogue layout
                    View alertLayout = inflater.inflate(R.layout.pop_up_delete_alert_layout_new,null);

                    //initialize the buttons and textview of the custom layout
                    LinearLayout close_pop = alertLayout.findViewById(R.id.close_pop);
                    TextView no_pop = alertLayout.findViewById(R.id.no);
                    TextView yes_pop = alertLayout.findViewById(R.id.yes);
                    TextView pop_msg = alertLayout.findViewById(R.id.pop_msg);
                    // Replaces the layout's default message for this dialog.
                    pop_msg.setText("Remove selected notes?");

                    // set the view from XML inside AlertDialog
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setView(alertLayout);

                    final AlertDialog delete_alert = alert.create();
                    delete_alert.show();
                    delete_alert.setCanceledOnTouchOutside(false);

                    close_pop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete_alert.dismiss();
                        }
                    });
                    no_pop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete_alert.dismiss();
                        }
                    });
                    yes_pop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the holder's position at the moment Yes is tapped.
                            removeAt(getPosition());
                            delete_alert.dismiss();
                        }
                    });

                    // stretch the dialog to full width
                    final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    final Window window = delete_alert.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                } catch (Exception e) {
                    // Any failure while building the dialog is only printed, and the note stays in
                    // both lists.
                    e.printStackTrace();
                }


            }
        }

    }
}
