/*
 * Shows the CPT rows chosen for one patient in a RecyclerView, each with its mapped ICD codes, its
 * modifiers and its units. On each bind it reads singlePatient's ICD map by the row's cptHcpcs and
 * its modifier map by the row's recordId, and joins each list into a comma-separated string. The
 * row list is held by reference and is written back through setSearchedCPTsList after units
 * change. Deleting a row also drops its ICD entry from singlePatient's map. The type field
 * switches between an editable layout, with delete, unit editing and modifier buttons, and a
 * greyed read-only one.
 */
package com.melbetor.chargecapture.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.SearchCptActivity;
import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.Utilities.ModifierList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.fragments.AddedCPTsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddedCPTsRecyclerAdapter extends RecyclerView.Adapter<AddedCPTsRecyclerAdapter.AddedCPTsViewHolder>{

    /**
     * Rows being shown. Edits and removals act on this list in place, and the whole list is handed
     * back to singlePatient after unit changes.
     */
    private ArrayList<CPTsList> filteredList;
    private Context activity;
    String checkStatusList;
    int row_index = -1;
    AddedCPTsFragment addedCPTsFragment;
    SinglePatient singlePatient;
    SearchCptActivity searchCptActivity;
    AdapterView.OnItemClickListener mItemClickListener;
    List<String> checkedList;
    /**
     * Only 0 turns on the delete icon and the units edit button; any other value hides them. The
     * greying and separator choices at the top of the bind test for 1 instead.
     */
    int type = 0; // 0 = editable, 1 = read-only
    int count = 0;

    /**
     * Takes the list and the patient by reference, so the caller's objects see the changes this
     * adapter makes. pType sets the type field.
     */
    public AddedCPTsRecyclerAdapter(Context activity, AddedCPTsFragment addedCPTsFragment,
                                    ArrayList<CPTsList> filteredList, SinglePatient singlePatient, int pType) {

        this.activity = activity;
        this.filteredList = filteredList;
        this.singlePatient = singlePatient;
        this.addedCPTsFragment = addedCPTsFragment;
        this.type = pType;
    }

    @Override
    public AddedCPTsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_added_cpt, parent, false);
        return new AddedCPTsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AddedCPTsViewHolder holder, int position) {

        // Read-only rows grey the four caption labels and hide the modifier button. The editable
        // look relies on the layout's default colors.
        if (type == 1) {
            holder.hint_color_cpt.setTextColor(ContextCompat.getColor(activity, R.color.grey_text_hint));
            holder.hint_color_icd.setTextColor(ContextCompat.getColor(activity, R.color.grey_text_hint));
            holder.hint_color_modifiers.setTextColor(ContextCompat.getColor(activity, R.color.grey_text_hint));
            holder.hint_color_units.setTextColor(ContextCompat.getColor(activity, R.color.grey_text_hint));

            holder.add_modifier_tx.setVisibility(View.GONE);

            holder.separator_line.setVisibility(View.GONE);
            holder.separator_line_3dp.setVisibility(View.VISIBLE);
        } else {
            holder.separator_line.setVisibility(View.VISIBLE);
            holder.separator_line_3dp.setVisibility(View.GONE);
        }

        holder.cpt_details.setText(filteredList.get(position).cptHcpcs + " - " + filteredList.get(position).mediumDescription);

        // Joins the ICD ids mapped to this CPT code: ids X and Y give "X, Y" and a count of 2. A
        // missing map or a missing entry leaves the text empty and the count at 0.
        HashMap<String, ArrayList<ICDsList>> icdMappedList = singlePatient.getIcdMappedCptList();
        String allICDs = "";
        count = 0;
        if (icdMappedList != null && icdMappedList.size() > 0 && !icdMappedList.isEmpty()) {
            ArrayList<ICDsList> icdsLists = icdMappedList.get(filteredList.get(position).cptHcpcs);
            if (icdsLists != null) {
                for (ICDsList icdsList : icdsLists) {
                    String s = allICDs;
                    // The first id gets no separator; each later one is preceded by a comma and a
                    // space.
                    if (!(s.length() > 0)) {
                        s = "";
                    } else {
                        s = s + ", ";
                    }
                    allICDs = s.concat(icdsList.icdId);
                    System.out.println(position + " = " + icdsList.icdId);
                    System.out.println("all ICDs = " + position +" = "+allICDs);
                    // count is reset at the start of each bind, so it counts this row's ICDs.
                    count++;
                }
            }
        }

        // Modifiers are looked up by recordId, not by cptHcpcs as the ICDs are, and are joined the
        // same way. modifierListSize counts them so the button state below can be chosen.
        HashMap<String, ArrayList<ModifierList>> modifierMappedCptList = singlePatient.getModifierMappedCptList();
        String allModifiers = "";
        int modifierListSize = 0;
        if (modifierMappedCptList != null && modifierMappedCptList.size() > 0 && !modifierMappedCptList.isEmpty()) {

            ArrayList<ModifierList> modifierLists = modifierMappedCptList.get(filteredList.get(position).recordId);
            if (modifierLists != null) {
                for (ModifierList modifierList : modifierLists) {
                    String s = allModifiers;
                    if (!(s.length() > 0)) {
                        s = "";
                    } else {
                        s = s + ", ";
                    }
                    allModifiers = s.concat(modifierList.code);
                    System.out.println(position + " = " + modifierList.code);
                    System.out.println("all ICDs = " + position +" = "+allICDs);
                    modifierListSize++;
                }
            }
        }

        // With at least one modifier the button reads Edit Modifiers in accent colors and the
        // joined codes are shown. With none it reads Add Modifiers, and the modifier block is
        // hidden and cleared, so a recycled view keeps no text from an earlier row.
        if (modifierListSize > 0) {
            holder.add_modifier_tx.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
            holder.add_modifier_tx.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            holder.add_modifier_tx.setText("Edit Modifiers");

            holder.modifier_details_layout.setVisibility(View.VISIBLE);
            holder.modifiers.setText(allModifiers);
        } else {
            holder.add_modifier_tx.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            holder.add_modifier_tx.setTextColor(ContextCompat.getColor(activity, R.color.white));
            holder.add_modifier_tx.setText("Add Modifiers");

            holder.modifier_details_layout.setVisibility(View.GONE);
            holder.modifiers.setText("");
        }

        // The count handed over is that of the row bound last.
        singlePatient.setICDAddedCount(count);
        // Maps the units strings "1" to "4" onto spinner indexes 0 to 3, which matches the order
        // of the holder's unitsList. Any other value, such as "5" typed in the units dialog,
        // matches no case and leaves the spinner's selection as it was.
        switch (filteredList.get(position).units) {

            case "1":
                holder.units.setSelection(0);
                break;

            case "2":
                holder.units.setSelection(1);
                break;

            case "3":
                holder.units.setSelection(2);
                break;

            case "4":
                holder.units.setSelection(3);
                break;
        }
        // The units text is what is shown in both modes, because the spinner is hidden either way
        // below.
        holder.units_tx.setText(filteredList.get(position).units);
        // Set on every bind so that the listener captures the row's current position.
        holder.edit_units.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUnits(position);
            }
        });
        if (type ==  0) {
            holder.units.setVisibility(View.GONE);
            holder.delete_cpt.setVisibility(View.VISIBLE);

            holder.edit_units.setVisibility(View.VISIBLE);
            holder.units_tx.setVisibility(View.VISIBLE);
        } else {
            holder.units.setVisibility(View.GONE);
            holder.delete_cpt.setVisibility(View.GONE);

            holder.edit_units.setVisibility(View.GONE);
            holder.units_tx.setVisibility(View.VISIBLE);
        }
        // Extra space appears only under the last row, and only in editable mode. The separator
        // choice here overrides the one made at the top of the bind, so every row except the last
        // shows separator_line in either mode.
        holder.extra_spaces.setVisibility(View.GONE);
        if (position == filteredList.size() - 1) {
            if (type ==  0) {
                holder.extra_spaces.setVisibility(View.VISIBLE);
            } else {
                holder.extra_spaces.setVisibility(View.GONE);
            }
            holder.separator_line.setVisibility(View.GONE);
        } else {
            holder.separator_line.setVisibility(View.VISIBLE);
        }

        // Selecting a spinner item writes that value into the row's units and pushes the whole
        // list back to singlePatient.
        holder.units.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                filteredList.get(position).units = parent.getItemAtPosition(pos).toString();
                singlePatient.setSearchedCPTsList(filteredList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        holder.icds.setText(allICDs);
        holder.existing_cpts_recycler_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Finds the row's views once and gives each row its own units spinner adapter holding the
     * values 1 to 4. Clicks on delete and add-modifier are routed to this holder's onClick, which
     * reads the current position at click time.
     */
    class AddedCPTsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout existing_cpts_recycler_item, modifier_details_layout;
        TextView cpt_details, icds, modifiers, add_modifier_tx,
                hint_color_cpt, hint_color_icd, hint_color_modifiers, hint_color_units;
        ImageView delete_cpt;
        View separator_line, separator_line_3dp, extra_spaces;
        Spinner units;
        TextView units_tx, edit_units;

        AddedCPTsViewHolder(View itemView) {
            super(itemView);
            existing_cpts_recycler_item = itemView.findViewById(R.id.existing_cpts_recycler_item);
            modifier_details_layout = itemView.findViewById(R.id.modifier_details_layout);
            cpt_details = itemView.findViewById(R.id.cpt_details);
            icds = itemView.findViewById(R.id.icds);
            modifiers = itemView.findViewById(R.id.modifiers);
            add_modifier_tx = itemView.findViewById(R.id.add_modifier_tx);
            delete_cpt = itemView.findViewById(R.id.delete_cpt);
            separator_line = itemView.findViewById(R.id.separator_line);
            separator_line_3dp = itemView.findViewById(R.id.separator_line_3dp);
            extra_spaces = itemView.findViewById(R.id.extra_spaces);
            hint_color_cpt = itemView.findViewById(R.id.hint_color_cpt);
            hint_color_icd = itemView.findViewById(R.id.hint_color_icd);
            hint_color_modifiers = itemView.findViewById(R.id.hint_color_modifiers);
            hint_color_units = itemView.findViewById(R.id.hint_color_units);
            units = itemView.findViewById(R.id.units_spinner);
            units_tx = itemView.findViewById(R.id.unit_tx);
            edit_units = itemView.findViewById(R.id.edit_units);

            List<String> unitsList = new ArrayList<>();
            unitsList.add("1");
            unitsList.add("2");
            unitsList.add("3");
            unitsList.add("4");

            ArrayAdapter<String> unitsAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_layout_custom, unitsList);
            unitsAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);

            units.setAdapter(unitsAdapter);

            delete_cpt.setOnClickListener(this);
            add_modifier_tx.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Asks for confirmation in a custom dialog. The close icon and No only dismiss it,
            // while Yes removes the row at the holder's current position. Failures while building
            // the dialog are printed and swallowed.
            if (v.equals(delete_cpt)) {
                try {
                    LayoutInflater layoutInflaterAndroid1 = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View view = layoutInflaterAndroid1.inflate(R.layout.pop_up_delete_alert_layout_new, null);
                    LinearLayout close_pop = view.findViewById(R.id.close_pop);
                    TextView no = view.findViewById(R.id.no);
                    TextView yes = view.findViewById(R.id.yes);
                    TextView pop_msg = view.findViewById(R.id.pop_msg);
                    pop_msg.setText("Remove selected CPT?");

                    AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(activity);
                    alertDialogBuilder1.setView(view);
                    final AlertDialog delete_alert = alertDialogBuilder1.create();
                    delete_alert.show();
                    // Set after show so that a tap outside the dialog does not close it; closing
                    // goes through the dialog's own controls.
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

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // removeAt runs before dismiss, using the position read when Yes is
                            // tapped rather than when the dialog opened.
                            removeAt(getPosition());
                            delete_alert.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (v.equals(add_modifier_tx)) {
                try {
                    // Modifier editing is handed to the fragment along with this row's position.
                    addedCPTsFragment.ShowAddModifierInterface(getPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens a dialog for typing a units value for the row at position. OK accepts text whose
     * trimmed length is above zero and stores it untrimmed, so " 2" keeps its space. Blank input
     * such as "  " shows a toast and keeps the dialog open. Close and Cancel only dismiss.
     */
    public void addUnits(final int position) {
        try {
            LayoutInflater layoutInflaterAndroid1 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflaterAndroid1.inflate(R.layout.pop_up_add_units, null);
            LinearLayout close_pop = view.findViewById(R.id.close_pop);
            TextView cancel = view.findViewById(R.id.cancel);
            TextView ok = view.findViewById(R.id.ok);
            EditText add_units_et = view.findViewById(R.id.add_units_et);
            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(activity);
            alertDialogBuilder1.setView(view);
            final AlertDialog units_alert = alertDialogBuilder1.create();
            units_alert.show();
            units_alert.setCanceledOnTouchOutside(false);

            close_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    units_alert.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    units_alert.dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (add_units_et.getText().toString().trim().length() > 0) {
                        filteredList.get(position).units = add_units_et.getText().toString();
                        singlePatient.setSearchedCPTsList(filteredList);
                        // Rebinds the row so that units_tx and the spinner show the new value.
                        notifyItemChanged(position);
                        units_alert.dismiss();
                    } else {
                        Toast.makeText(activity, "valid Unit required", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes the row at position together with its ICD entry. The map entry is removed first
     * because it is found through the row's cptHcpcs, which is gone once the row is removed. Rows
     * from position onward are then rebound so their click listeners capture their new positions.
     * For example, removing index 1 of 5 leaves 4 rows and rebinds from index 1.
     */
    public void removeAt(int position) {
        HashMap<String, ArrayList<ICDsList>> icdMappedCptList = singlePatient.getIcdMappedCptList();
        icdMappedCptList.remove(filteredList.get(position).cptHcpcs);
        singlePatient.setIcdMappedCptList(icdMappedCptList);
        filteredList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, filteredList.size());
    }

    /**
     * Fades a view in while sliding it up 100 pixels into place over 300 ms, delayed by 100 ms per
     * position, so position 3 starts after 300 ms. Any running animation is cancelled first so a
     * reused view starts from the reset state.
     */
    private void setAnimation(View viewToAnimate,int position) {
        viewToAnimate.animate().cancel();
        viewToAnimate.setTranslationY(100);
        viewToAnimate.setAlpha(0);
        viewToAnimate.animate().alpha(1).translationY(0).setDuration(300).setStartDelay(position * 100);
    }
}
