/*
 * Displays ICD codes with a read-only checkbox and, in one mode, section headings that split
 * existing codes from added ones. The type passed to the constructor picks the source list and
 * display mode. Type 1 ignores the given list and reads the search results held by the
 * application-wide SinglePatient; type 2 keeps the given list and then behaves like type 1; any
 * other value keeps the given list and its own type. Only type 0 draws headings, and it tracks its
 * progress in head, a field shared across bind calls. A row tap only re-syncs the checkbox with
 * the item's isChecked flag.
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
import com.melbetor.chargecapture.Utilities.ICDsList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.fragments.SearchICDsFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchICDsRecyclerAdapter extends RecyclerView.Adapter<SearchICDsRecyclerAdapter.SearchICDsViewHolder> {
    private Context context;
    private ArrayList<ICDsList> filteredList;
    SinglePatient singlePatient;
    List<String> checkedList;
    String checkStatusList, head = "";
    SearchICDsFragment searchICDsFragment;
    /**
     * type selects heading behaviour (0 draws headings); existingIcdLimit is the position that can
     * carry the Added heading.
     */
    int type, existingIcdLimit;

    public SearchICDsRecyclerAdapter(Context context, ArrayList<ICDsList> filteredList, int type, int existingIcdLimit) {
        this.context = context;
        this.filteredList = filteredList;
        // The application object must be a SinglePatient, or this cast throws.
        singlePatient = (SinglePatient) context.getApplicationContext();
        this.type = type;

        if (type == 1) { // Temp ICD List
            this.filteredList = singlePatient.getIcdSearchResultList();
        } else if (type == 2) { // Given list, shown without headings
            this.filteredList = filteredList;
            // Type 2 becomes type 1 once the caller's list is kept, so binding only tells 0 and 1
            // apart.
            this.type = 1;
        }
        this.existingIcdLimit = existingIcdLimit;
    }

    @NonNull
    @Override
    public SearchICDsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.recycler_item_existing_icd, parent, false);
        return new SearchICDsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchICDsViewHolder holder, int position) {
        holder.icd_details.setText(filteredList.get(position).shortDescription);
        holder.icd_id.setText(filteredList.get(position).icdId);
        if (position == 0) {
            holder.separator_line_top.setVisibility(View.VISIBLE);
        } else {
            holder.separator_line_top.setVisibility(View.GONE);
        }

        // The flags are compared as strings such as "yes" and "true", so isExisting and isChecked
        // must be non-null or equals() throws.
        if (type == 0) {
            // head is cleared when row 0 binds, so the Existing heading goes on the first
            // unchecked existing row bound after that. If rows 0 and 1 are both existing and
            // unchecked, only row 0 gets it, because head is already set.
            if (position == 0) head = "";
            holder.heading.setVisibility(View.GONE);
            if (head.equals("") && filteredList.get(position).isExisting.equals("yes") && filteredList.get(position).isChecked.equals("false")) {
                head = "existing";
                holder.heading.setText("Existing ICD's");
                holder.heading.setVisibility(View.VISIBLE);
                holder.separator_line_top.setVisibility(View.VISIBLE);
            } if (filteredList.get(position).isChecked.equals("true") && existingIcdLimit == position) {
                head = "added";
                holder.heading.setText("Added ICD's");
                holder.heading.setVisibility(View.VISIBLE);
                holder.separator_line_top.setVisibility(View.VISIBLE);
            }
            System.out.println(filteredList.get(position).icdId + " : isExisting >" + filteredList.get(position).isExisting);
            System.out.println(filteredList.get(position).icdId + " : isAdded >" + filteredList.get(position).isAdded);
            System.out.println(filteredList.get(position).icdId + " : isChecked >" + filteredList.get(position).isChecked);
        } else if (type == 1) {

            holder.heading.setVisibility(View.GONE);
        }


        /**************** Checked **/
        if (filteredList.get(position).isChecked.equals("true")) {
            holder.icd_check_box.setChecked(true);
        } else {
            holder.icd_check_box.setChecked(false);
        }
        // The checkbox only displays state; taps go to the row instead.
        holder.icd_check_box.setEnabled(false);
        holder.icds_recycler_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filteredList != null && filteredList.size() > 0) {
                    // getAdapterPosition() is read at tap time, not at bind time, so the lookup
                    // follows the row's current place in the list.
                    if(filteredList.get(holder.getAdapterPosition()).isChecked.equals("true")) {
                        holder.icd_check_box.setChecked(true);
                    } else {
                        holder.icd_check_box.setChecked(false);
                    }
                }
            }
        });
        // The bottom separator shows only after the last row.
        if (position == filteredList.size() - 1) {
            holder.separator_view.setVisibility(View.VISIBLE);
        } else {
            holder.separator_view.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Makes the view transparent and 100 pixels low, then animates it back over 300 ms after a
     * delay of 100 ms times position; cancel() first stops any animation already running on it.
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
    class SearchICDsViewHolder extends RecyclerView.ViewHolder {
        TextView icd_details, icd_id, heading;
        CheckBox icd_check_box;
        View separator_line, separator_view, separator_line_top;
        LinearLayout icds_recycler_item;

        SearchICDsViewHolder(View itemView) {
            super(itemView);
            icds_recycler_item = (LinearLayout) itemView.findViewById(R.id.existing_icds_recycler_item);
            icd_check_box = itemView.findViewById(R.id.icd_check_box);
            icd_id = itemView.findViewById(R.id.icd_id);
            icd_details = itemView.findViewById(R.id.icd_details);
            heading = itemView.findViewById(R.id.heading);
            separator_line = itemView.findViewById(R.id.separator_line);
            separator_line_top = itemView.findViewById(R.id.separator_line_top);
            separator_view = itemView.findViewById(R.id.separator_view);
        }
    }
}
