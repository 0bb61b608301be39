/*
 * Shows a numbered list of question-and-answer rows whose answer panels expand and collapse in
 * place, using the expandable-layout library. expandState records by position whether a row is
 * open. The constructor fills it with false for every item, the library listener updates it as
 * rows open or close, and onBindViewHolder reads it back to restore each row's panel and button
 * angle. Tapping the button area toggles the panel, which fires the listener that rotates the
 * button and swaps its colour.
 */
package com.melbetor.chargecapture.Adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.ItemModel;
import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;

import java.util.List;

public class RecyclerViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewRecyclerAdapter.ViewHolder> {

    private Context context;
    private final List<ItemModel> data;
    /**
     * Keyed by adapter position; a position with no entry reads as false through get().
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView question_no, question, answer;
        public ImageView open_button;
        public LinearLayout buttonLayout;
        public ExpandableLinearLayout expandableLayout;

        public ViewHolder(View v) {
            super(v);
            question_no = v.findViewById(R.id.question_no);
            open_button = v.findViewById(R.id.open_button);
            question = v.findViewById(R.id.question);
            answer = v.findViewById(R.id.answer);
            buttonLayout = v.findViewById(R.id.button);
            expandableLayout = v.findViewById(R.id.expandableLayout);
        }
    }


    /**
     * Every position present at construction starts collapsed.
     */
    public RecyclerViewRecyclerAdapter(List<ItemModel> data) {
        this.data = data;
        for (int i = 0; i < data.size(); i++) {
            expandState.append(i, false);
        }
    }

    @Override
    public RecyclerViewRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here and reused by onBindViewHolder for colour lookups, so
        // binding relies on a holder having been created first.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_view_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ItemModel item = data.get(position);
        // These holders are not reused for other rows, so each row's expandable layout keeps its
        // own open or closed state instead of taking on another row's.
        holder.setIsRecyclable(false);
        // Numbering is 1-based: position 0 shows "1".
        holder.question_no.setText((position + 1) + "");
        holder.question.setText(item.question);
        holder.answer.setText(item.answer);
        holder.expandableLayout.setInRecyclerView(true);
        holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.greyed_out));
        holder.expandableLayout.setInterpolator(item.interpolator);
        // Restores the saved open or closed state before the listener below is attached.
        holder.expandableLayout.setExpanded(expandState.get(position));
        holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                // Runs as the panel starts opening: it saves the open state, turns the button from
                // 0 to 180 degrees, highlights it and shows the open icon.
                expandState.put(position, true);
                createRotateAnimator(holder.buttonLayout, 0f, 180f).start();
                holder.buttonLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.open_button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPreClose() {
                expandState.put(position, false);
                createRotateAnimator(holder.buttonLayout, 180f, 0f).start();
                holder.buttonLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.greyed_out));
                holder.open_button.setVisibility(View.GONE);
            }
        });

        // Sets the button's angle from the saved state without animating, so a rebound open row
        // shows the 180-degree position.
        holder.buttonLayout.setRotation(expandState.get(position) ? 180f : 0f);
        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(holder.expandableLayout);
            }
        });
    }

    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Builds but does not start a 300 ms linear animator on the view's rotation property between
     * the two angles; callers call start().
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR));
        return animator;
    }
}
