/*
 * Lists CPT search results and marks a row checked when the current patient's data maps at least
 * one ICD code to that CPT. The shared SinglePatient object supplies the CPT-to-ICD map, and
 * onBindViewHolder looks up each row in it by the row's cptHcpcs code. The constructor also takes
 * the searched-CPT list from the same object. Row taps are passed to the owning
 * SearchCPTsFragment, which shows its ICD list; the adapter changes no mapping itself.
 */
package com.melbetor.chargecapture.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.fragments.SearchCPTsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchCPTsRecyclerAdapter extends RecyclerView.Adapter<SearchCPTsRecyclerAdapter.SearchCPTsViewHolder> {
    private Context context;
    private ArrayList<CPTsList> filteredList;
    ArrayList<CPTsList> cptsList = new ArrayList<>();
    SinglePatient singlePatient;
    List<String> checkedList;
    String checkStatusList;
    int row_index = -1;
    SearchCPTsFragment searchCPTsFragment;

    public SearchCPTsRecyclerAdapter(Context context, SearchCPTsFragment searchCPTsFragment, ArrayList<CPTsList> filteredList, SinglePatient singlePatient) {
        this.context = context;
        this.filteredList = filteredList;
        this.searchCPTsFragment = searchCPTsFragment;
        this.singlePatient = singlePatient;
        // Replaces the empty list the field starts with by the list held on the shared patient
        // object.
        cptsList = singlePatient.getSearchedCPTsList();
    }

    @NonNull
    @Override
    public SearchCPTsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.recycler_item_search_cpt, parent, false);
        return new SearchCPTsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchCPTsViewHolder holder, int position) {
        /********************************    ICDs mapped to this CPT **********************************/
        HashMap<String, ArrayList<ICDsList>> icdCptsList = singlePatient.getIcdMappedCptList();
        int effectedIcdsSize = 0;
        String allICDs = "";
        // The map is read again on every bind, so the check state follows the current mappings
        // each time a row is rebound; a null or empty map leaves the count at zero.
        if (icdCptsList != null && icdCptsList.size() > 0 && !icdCptsList.isEmpty()) {
            ArrayList<ICDsList> icdsList = icdCptsList.get(filteredList.get(position).cptHcpcs);
            if (icdsList != null) {
                for (ICDsList icdsListItem : icdsList) {
                    // Joins the ids with ", ", so ICDs A then B give "A, B". The joined text is
                    // only logged, and the count only decides the check state.
                    if (allICDs.length() > 0) allICDs += ", ";
                    allICDs += icdsListItem.icdId;
                    System.out.println(position + " = " + icdsListItem.icdId);
                    System.out.println("all ICDs = " + position + " = " + allICDs);
                    effectedIcdsSize++;
                }
            }
        }

        // The check state is set explicitly in both branches because a reused holder may still
        // carry the previous row's state.
        if (effectedIcdsSize > 0) {
            holder.cpt_check_box.setChecked(true);
        } else {
            holder.cpt_check_box.setChecked(false);
        }
        holder.cpt_details.setText(filteredList.get(position).mediumDescription);
        holder.cpt_id.setText(filteredList.get(position).cptHcpcs);
        // Every row does the same thing on tap, whatever its position.
        holder.cpts_recycler_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchCPTsFragment.ShowICDsList();
            }
        });
        // The top separator is drawn only above the first row, and the extra spacing only below
        // the last.
        if (position == 0) {
            holder.separator_line_top.setVisibility(View.VISIBLE);
        } else {
            holder.separator_line_top.setVisibility(View.GONE);
        }
        if (position == filteredList.size() - 1) {
            holder.extra_spaces.setVisibility(View.VISIBLE);
        } else {
            holder.extra_spaces.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Staggered fade and slide: the row at position 2 waits 200 ms, then goes over 300 ms from
     * alpha 0 and 100 pixels down back to its resting place.
     */
    private void setAnimation(View viewToAnimate, int position) {
        viewToAnimate.animate().cancel();
        viewToAnimate.setTranslationY(100.0f);
        viewToAnimate.setAlpha(0);
        viewToAnimate.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(300)
                .setStartDelay(position * 100);
    }

    /**
     * Looks up each row's views once; the root is cast to LinearLayout so it can take the click
     * listener.
     */
    class SearchCPTsViewHolder extends RecyclerView.ViewHolder {
        TextView cpt_details, cpt_id;
        CheckBox cpt_check_box;
        View separator_line, separator_line_top, extra_spaces;
        LinearLayout cpts_recycler_item;

        SearchCPTsViewHolder(View itemView) {
            super(itemView);
            cpts_recycler_item = (LinearLayout) itemView.findViewById(R.id.search_cpts_recycler_item);
            cpt_details = itemView.findViewById(R.id.cpt_details);
            cpt_id = itemView.findViewById(R.id.cpt_id);
            separator_line = itemView.findViewById(R.id.separator_line);
            separator_line_top = itemView.findViewById(R.id.separator_line_top);
            extra_spaces = itemView.findViewById(R.id.extra_spaces);
            cpt_check_box = itemView.findViewById(R.id.cpt_check_box);
        }
    }
}
