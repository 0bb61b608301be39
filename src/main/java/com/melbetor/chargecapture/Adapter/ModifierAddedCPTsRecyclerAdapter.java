/*
 * Shows a patient's added CPT codes as a list, one row per CPTsList entry, with its description,
 * its modifier codes, its ICD codes and a unit count from 1 to 4. Each bind rebuilds the row text
 * from the shared SinglePatient. Modifiers come from its modifier map keyed by the CPT's recordId,
 * and ICDs from its ICD map keyed by cptHcpcs. The type flag chooses between an editable units
 * spinner and a read-only units label. A spinner change is written into the CPT object, and the
 * whole list is then handed back to SinglePatient.
 */
package com.melbetor.chargecapture.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.SearchCptActivity;
import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.Utilities.ModifierList;
import com.melbetor.chargecapture.db.SinglePatient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModifierAddedCPTsRecyclerAdapter extends RecyclerView.Adapter<ModifierAddedCPTsRecyclerAdapter.AddedCPTsViewHolder> {

    /**
     * Rows in display order. The same list object is changed by unit selection and removeAt, and
     * is passed back to SinglePatient.
     */
    private ArrayList<CPTsList> filteredList;
    private Context activity;
    AdapterView.OnItemClickListener mItemClickListener;
    int row_index = -1;
    SearchCptActivity searchCptActivity;
    List<String> checkedList;
    String checkStatusList;
    /**
     * 0 shows the units spinner; any other value shows the units as plain text instead.
     */
    int type = 0;
    /**
     * Supplies the modifier and ICD maps read on every bind and receives the updated CPT list
     * after a unit change.
     */
    SinglePatient singlePatient;

    /**
     * The list is kept by reference, so unit edits made here land in the caller's own list.
     */
    public ModifierAddedCPTsRecyclerAdapter(Activity activity, ArrayList<CPTsList> filteredList, SinglePatient singlePatient, int type) {
        this.activity = activity;
        this.filteredList = filteredList;
        this.singlePatient = singlePatient;
        this.type = type;
    }

    @Override
    public AddedCPTsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_modifier_added_cpt, parent, false);
        return new AddedCPTsViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final AddedCPTsViewHolder holder, final int position) {
        holder.cpt_details.setText(filteredList.get(position).cptHcpcs + " - " + filteredList.get(position).mediumDescription);
        // Counts the modifiers found for this CPT; it only decides whether the add-modifier hint
        // shows.
        int total_count=0;
        String all_modifiers = "";
        HashMap<String,ArrayList<ModifierList>> single_patient_cpt_modifier_list= singlePatient.getModifierMappedCptList();
        if (single_patient_cpt_modifier_list!=null) {
            if (single_patient_cpt_modifier_list.size()>0) {
                if (!single_patient_cpt_modifier_list.isEmpty()) {
                    // Modifiers are keyed by recordId, unlike the ICD lookup below, which uses
                    // cptHcpcs. A CPT with no entry leaves all_modifiers empty and the count at 0.
                    ArrayList<ModifierList> modifierLists=single_patient_cpt_modifier_list.get(filteredList.get(position).recordId);
                    if (modifierLists!=null){
                        for (ModifierList modifierList : modifierLists) {
                            // Joins codes with ", " and no leading separator, e.g. codes A then B
                            // give "A, B".
                            all_modifiers = all_modifiers.length() > 0 ? all_modifiers + ", " + modifierList.code : all_modifiers + modifierList.code;
                            System.out.println(position + " = " + modifierList.code);
                            System.out.println("all ICDs = " + position + " = " + all_modifiers);
                            total_count++;
                        }
                    }

                }
            }
        }


        // The hint appears only when no modifier was found for this CPT.
        if (total_count>0) {
            holder.add_modifier_tx.setVisibility(View.GONE);
        }
        else {
            holder.add_modifier_tx.setVisibility(View.VISIBLE);
        }

        // The spinner entries are "1" to "4" in that order, so unit n maps to index n-1. A units
        // value outside that set selects nothing, and the recycled spinner keeps its earlier
        // choice. units must be non-null, because a switch on a null String throws.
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

        holder.units_tx.setText(filteredList.get(position).units);
        // Both widgets get their visibility set on every bind, so a recycled row never shows both.
        if (type==0) {
            holder.units.setVisibility(View.VISIBLE);
            holder.units_tx.setVisibility(View.GONE);
        }
        else {
            holder.units.setVisibility(View.GONE);
            holder.units_tx.setVisibility(View.VISIBLE);
        }

        // The delete icon is hidden on every row in this adapter.
        holder.delete_cpt.setVisibility(View.GONE);

        // Only the last row drops its separator. removeAt's range notify rebinds later rows, so
        // the new last row loses its separator too.
        if (position == filteredList.size() - 1) {
            holder.separator_line.setVisibility(View.GONE);
        }
        else {
            holder.separator_line.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each bind and closes over this bind's position. It writes
        // the picked string into that CPT (e.g. index 2 gives "3") and hands the whole list to
        // SinglePatient.
        holder.units.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int unit_position, long id) {
                filteredList.get(position).units = parent.getItemAtPosition(unit_position).toString();
                singlePatient.setSearchedCPTsList(filteredList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // ICDs are looked up by the CPT's cptHcpcs, as on the Added CPT's tab.
        String all_icds = "";
        HashMap<String, ArrayList<ICDsList>> icdMappedList = singlePatient.getIcdMappedCptList();
        if (icdMappedList != null && icdMappedList.get(filteredList.get(position).cptHcpcs) != null) {
            for (ICDsList icdsList : icdMappedList.get(filteredList.get(position).cptHcpcs)) {
                // Joins icdId values with ", " the same way as the modifiers. A missing map or a
                // missing entry leaves the ICD text empty.
                all_icds = all_icds.length() > 0 ? all_icds + ", " + icdsList.icdId : icdsList.icdId;
            }
        }
        holder.icds.setText(all_icds);
        //set modifiers list
        holder.modifiers.setText(all_modifiers);


        holder.existing_cpts_recycler_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Removes the row and notifies the removal, then rebinds every later row. The rebind is needed
     * because bound listeners and the last-row separator check use the position captured at bind
     * time. position must be a valid index.
     */
    public void removeAt(int position) {
        filteredList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, filteredList.size());
    }

    private void setAnimation(View viewToAnimate, int position) {
        viewToAnimate.animate().cancel();
        viewToAnimate.setTranslationY(100);
        viewToAnimate.setAlpha(0);
        viewToAnimate.animate().alpha(1).translationY(0).setDuration(300).setStartDelay(position * 100);
    }

    class AddedCPTsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        LinearLayout existing_cpts_recycler_item;
        TextView cpt_details, icds, modifiers, add_modifier_tx ;
        ImageView delete_cpt;
        View separator_line;
        Spinner units;
        TextView units_tx;

        AddedCPTsViewHolder(View itemView) {
            super(itemView);
            existing_cpts_recycler_item = itemView.findViewById(R.id.existing_cpts_recycler_item);
            cpt_details = itemView.findViewById(R.id.cpt_details);
            icds = itemView.findViewById(R.id.icds);
            modifiers = itemView.findViewById(R.id.modifiers);
            add_modifier_tx = itemView.findViewById(R.id.add_modifier_tx);
            delete_cpt = itemView.findViewById(R.id.delete_cpt);
            separator_line = itemView.findViewById(R.id.separator_line);
            units = itemView.findViewById(R.id.units_spinner);
            units_tx = itemView.findViewById(R.id.unit_tx);

            // Fixed unit options. Their order is what lets onBindViewHolder map unit n to index
            // n-1.
            List<String> units_list = new ArrayList<>();
            units_list.add("1");
            units_list.add("2");
            units_list.add("3");
            units_list.add("4");
            ArrayAdapter units_adapter = new ArrayAdapter(activity, R.layout.spinner_layout_custom, units_list);
            units_adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
            units.setAdapter(units_adapter);

            delete_cpt.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only a click on the delete icon opens the confirmation dialog.
            if (view.equals(delete_cpt)) {
                try {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    //inflate the custom alert dialogue layout
                    View alertLayout = inflater.inflate(R.layout.pop_up_delete_alert_layout_new,null);

                    //initialize the buttons of the custom layout
                    LinearLayout close_pop = alertLayout.findViewById(R.id.close_pop);
                    TextView no_pop = alertLayout.findViewById(R.id.no);
                    TextView yes_pop = alertLayout.findViewById(R.id.yes);

                    // set the view from XML inside AlertDialog
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setView(alertLayout);

                    // The dialog cannot be dismissed by tapping outside; only close, No or Yes end
                    // it.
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
                            // Uses the holder's position at the moment Yes is tapped, not when the
                            // dialog opened.
                            removeAt(getPosition());
                            delete_alert.dismiss();
                        }
                    });
                } catch (Exception e) {
                    // Any failure while building the dialog is only printed, and the row stays.
                    e.printStackTrace();
                }


            }
        }

    }
}
