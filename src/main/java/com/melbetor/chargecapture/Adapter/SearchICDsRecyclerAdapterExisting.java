/*
 * Binds ICD rows into a RecyclerView with the same layout and constructor rules as
 * SearchICDsRecyclerAdapterAdded, but with the opposite filter. In mode 0 it shows every row
 * except checked rows at or beyond existingIcdLimit. Each row shows an id, a short description and
 * a disabled check box that mirrors isChecked, and a tap only re-reads that flag. The head field
 * persists between binds and is cleared only when position 0 binds.
 */
package com.melbetor.chargecapture.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.fragments.SearchICDsFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchICDsRecyclerAdapterExisting extends RecyclerView.Adapter<SearchICDsRecyclerAdapterExisting.SearchICDsViewHolder> {
    private Context context;
    SinglePatient singlePatient;
    private ArrayList<ICDsList> filteredList;
    SearchICDsFragment searchICDsFragment;
    /**
     * type 0 applies the existingIcdLimit filter and 1 only hides headings. existingIcdLimit is
     * the index from which checked rows are hidden.
     */
    int type,existingIcdLimit;
    List<String> checkedList;
    String checkStatusList;
    String head = "";


    public SearchICDsRecyclerAdapterExisting(Context context, ArrayList<ICDsList> modelArrayList, int type, int existingIcdLimit) {
        this.context = context;
        this.filteredList = modelArrayList;
        singlePatient = (SinglePatient) context.getApplicationContext();

        this.type = type;
        // Type 1 swaps in the application's shared search result list. Type 2 keeps modelArrayList
        // but is stored as type 1, and other types keep their list and type unchanged.
        if (type==1) {
            filteredList = singlePatient.getIcdSearchResultList();
        } else if (type==2) {
            filteredList = modelArrayList;
            this.type = 1;
        }
        this.existingIcdLimit = existingIcdLimit;
    }


    @Override
    public SearchICDsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_existing_icd, parent, false);
        return new SearchICDsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SearchICDsViewHolder holder, final int position) {

        holder.icd_details.setText(filteredList.get(position).shortDescription);
        holder.icd_id.setText(filteredList.get(position).icdId);

        if (position == 0) {
            holder.separator_line_top.setVisibility(View.VISIBLE);
        } else {
            holder.separator_line_top.setVisibility(View.GONE);
        }

        if (type == 0) {
            if (position == 0) {
                head = "";
            }
            // Mode 0 starts every row visible with its top separator, overriding the
            // first-row-only rule above. Only the added-ICD check below can hide a row.
            holder.heading.setVisibility(View.GONE);

            holder.heading.setVisibility(View.GONE);
            holder.separator_line_top.setVisibility(View.VISIBLE);
            holder.icds_recycler_item.setVisibility(View.VISIBLE);

            //for existing ICD's
            if (head.equals("") && filteredList.get(position).isExisting.equals("yes") && filteredList.get(position).isChecked.equals("false")) {
                head = "existing";
                holder.heading.setText("Existing ICD's");
                holder.heading.setVisibility(View.GONE);
                holder.separator_line_top.setVisibility(View.VISIBLE);
                holder.icds_recycler_item.setVisibility(View.VISIBLE);
            }

            //for Added ICD's
            if (filteredList.get(position).isChecked.equals("true") && position >= existingIcdLimit) {
                head = "added";
                holder.heading.setText("Added ICD's");
                holder.heading.setVisibility(View.GONE);
                holder.separator_line_top.setVisibility(View.GONE);
                holder.icds_recycler_item.setVisibility(View.GONE);
            }

            System.out.println(filteredList.get(position).icdId + " : isExisting >" + filteredList.get(position).isExisting);
            System.out.println(filteredList.get(position).icdId + " : isAdded >" + filteredList.get(position).isAdded);
            System.out.println(filteredList.get(position).icdId + " : isChecked >" + filteredList.get(position).isChecked);


        } else if (type == 1) {
            holder.heading.setVisibility(View.GONE);
        }


        // isChecked must be non-null for every row, since equals is called on it here.
        if (filteredList.get(position).isChecked.equals("true")) {
            holder.icd_check_box.setChecked(true);
        } else {
            holder.icd_check_box.setChecked(false);
        }
        holder.icd_check_box.setEnabled(false);
        // The tap handler only reapplies the stored isChecked value at the current adapter
        // position, leaving the list unchanged.
        holder.icds_recycler_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filteredList != null && filteredList.size() > 0) {
                    if (filteredList.get(holder.getAdapterPosition()).isChecked.equals("true")) {
                        holder.icd_check_box.setChecked(true);
                    } else {
                        holder.icd_check_box.setChecked(false);
                    }

                }

            }
        });



        if (position == filteredList.size()-1) {
            holder.separator_view.setVisibility(View.GONE);
        } else {
            holder.separator_view.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Hidden rows still count, because this returns the full list size.
        return filteredList.size();
    }

    class SearchICDsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout icds_recycler_item;
        TextView icd_id, icd_details, heading;
        CheckBox icd_check_box;
        View separator_line, separator_line_top, separator_view;


        SearchICDsViewHolder(View itemView) {
            super(itemView);
            icds_recycler_item = (LinearLayout) itemView.findViewById(R.id.existing_icds_recycler_item);
            icd_check_box = (CheckBox) itemView.findViewById(R.id.icd_check_box);
            icd_id = itemView.findViewById(R.id.icd_id);
            icd_details = itemView.findViewById(R.id.icd_details);
            heading = itemView.findViewById(R.id.heading);

            separator_line = itemView.findViewById(R.id.separator_line);
            separator_line_top = itemView.findViewById(R.id.separator_line_top);
            separator_view = itemView.findViewById(R.id.separator_view);


        }
    }

    /**
     * Fades the view in while it slides up 100 pixels over 300 ms, starting 100 ms later per
     * position. For example, position 2 waits 200 ms.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        viewToAnimate.animate().cancel();
        viewToAnimate.setTranslationY(100f);
        viewToAnimate.setAlpha(0f);
        viewToAnimate.animate().alpha(1f).translationY(0f).setDuration(300).setStartDelay(position * 100);

    }


}
