/*
 * Shows a list of strings in a spinner, with a grey closed view that carries a drop-down icon and
 * black rows in the open list. getCount hides the list's last entry, so only the earlier entries
 * appear as choices.
 */
package com.melbetor.chargecapture.Utilities;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.melbetor.chargecapture.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private ArrayList<String> items;
    private final Context context;

    public CustomSpinnerAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reports one fewer than the list size when non-empty; for four strings the spinner shows
        // three, positions 0 to 2.
        int size = items.size();
        if (size > 0) return size -1; else return size;
    }

    @Override
    public Object getItem(int i) {
        // Indexes the list directly with no offset, so position i maps to items.get(i).
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Builds a fresh TextView on every call and ignores the recycled view passed in.
        TextView item = new TextView(context);
        item.setBackground(ContextCompat.getDrawable(context, R.drawable.elevation_bottom_1dp_design_bg));
        item.setPadding(20,16,16,16);
        item.setTextSize(18.0f);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setText(items.get(position));
        item.setTextColor(Color.parseColor("#000000"));

        return item;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView item = new TextView(context);

        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(20,5,0,5);
        item.setTextSize(16);
        // The third argument places the icon on the right side of the text.
        item.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.custom_drop_down_icon_layer_list, 0);
        item.setText(items.get(position));
        item.setTextColor(Color.parseColor("#666666"));

        return item;
    }
}
