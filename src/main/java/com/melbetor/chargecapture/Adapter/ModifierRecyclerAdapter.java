/*
 * Lists modifiers as rows of code, name and a read-only check box whose state mirrors each
 * ModifierList's isChecked string. The adapter never changes isChecked itself. A row tap only
 * re-reads the flag of the tapped row and sets the box again, so a change made to isChecked on the
 * shared list shows when the row is tapped or rebound.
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
import com.melbetor.chargecapture.Utilities.ModifierList;

import java.util.ArrayList;
import java.util.List;

public class ModifierRecyclerAdapter extends RecyclerView.Adapter<ModifierRecyclerAdapter.ModifierViewHolder> {

    private ArrayList<ModifierList> filteredList;
    private Context context;

    int listCount;
    List<String> checkedList;
    String checkStatusList;

    /**
     * The list is kept by reference, so changes to its items show up on the next bind or row tap.
     */
    public ModifierRecyclerAdapter(Context context, ArrayList<ModifierList> filteredList) {
        this.context = context;
        this.filteredList = filteredList;
    }

    @Override
    public ModifierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_modifier, parent, false);
        return new ModifierViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ModifierViewHolder holder, final int position) {

        holder.modifier_code.setText(filteredList.get(position).code);
        holder.modifier_details.setText(filteredList.get(position).name);
        // isChecked is a string compared exactly to "true", so "True" or any other text reads as
        // unchecked. It must be non-null.
        if (filteredList.get(position).isChecked.equals("true")) {
            holder.modifier_check_box.setChecked(true);
        }
        else {
            holder.modifier_check_box.setChecked(false);
        }

        // Only the first row shows the top separator. The visibility is set both ways because
        // holders are recycled.
        if (position == 0) {
            holder.separator_line_top.setVisibility(View.VISIBLE);
        }
        else {
            holder.separator_line_top.setVisibility(View.GONE);
        }
        // Disabled so the user cannot toggle the box directly; its state comes only from
        // isChecked.
        holder.modifier_check_box.setEnabled(false);

        holder.modifier_recycler_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filteredList!=null) {
                    if (filteredList.size() >0) {
                        // Reads getAdapterPosition at click time, so the row's current index is
                        // used even after the list shifts. The size check skips the lookup on an
                        // empty list.
                        if (filteredList.get(holder.getAdapterPosition()).isChecked.equals("true")) {
                            holder.modifier_check_box.setChecked(true);
                        }
                        else {
                            holder.modifier_check_box.setChecked(false);
                        }
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }


    private void setAnimation(View viewToAnimate, int position) {
        viewToAnimate.animate().cancel();
        viewToAnimate.setTranslationY(100);
        viewToAnimate.setAlpha(0);
        viewToAnimate.animate().alpha(1).translationY(0).setDuration(300).setStartDelay(position * 100);
    }

    class ModifierViewHolder extends RecyclerView.ViewHolder {
        LinearLayout modifier_recycler_item;
        CheckBox modifier_check_box;
        TextView modifier_details, modifier_code;
        View separator_line_top;

        ModifierViewHolder(View itemView) {
            super(itemView);
            modifier_recycler_item = itemView.findViewById(R.id.modifier_recycler_item);
            modifier_check_box = itemView.findViewById(R.id.modifier_check_box);
            modifier_details = itemView.findViewById(R.id.modifier_details);
            modifier_code = itemView.findViewById(R.id.modifier_code);
            separator_line_top = itemView.findViewById(R.id.separator_line_top);

        }

    }
}
