/*
 * Lists facilities for a single selection. Each row shows the name, the address and a "city,
 * state" line. Tapping a row stores its position in row_index, redraws the list and passes the
 * position, facility_id and name to HomeActivity.ShowNextButton. onBindViewHolder compares each
 * row with row_index to choose highlighted or plain colors.
 */
package com.melbetor.chargecapture.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetor.chargecapture.HomeActivity;
import com.melbetor.chargecapture.R;
import com.melbetor.chargecapture.Utilities.FacilityList;

import java.util.ArrayList;
import java.util.List;

public class FacilityRecyclerAdapter extends RecyclerView.Adapter<FacilityRecyclerAdapter.FacilityViewHolder> {

    /**
     * Position of the selected row. The value -1 matches no row, so nothing is highlighted until
     * the first tap.
     */
    int row_index = -1;
    private Context context;
    String checkStatusList;
    List<String> checkedList;
    private ArrayList<FacilityList> filteredList;
    HomeActivity homeActivity;

    public FacilityRecyclerAdapter(Context context,HomeActivity homeActivity,ArrayList<FacilityList> filteredList) {
        this.context = context;
        this.filteredList = filteredList;
        this.homeActivity = homeActivity;
    }

    @Override
    public FacilityViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_facility, viewGroup, false);
        return new FacilityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FacilityViewHolder holder, final int position) {

        holder.facility_name.setText(filteredList.get(position).facilityName);
        holder.office.setText(filteredList.get(position).address);
        String city = filteredList.get(position).facility_city;
        String state = filteredList.get(position).facility_state;

        // The state is shown only when it is non-null, not the text "null" and not empty. City
        // "Springfield" with state "null" shows "Springfield", and with "IL" it shows
        // "Springfield, IL".
        if ((state != null && !state.equals("null") ) && state.length()>0){
            holder.address.setText(city+", "+state);
        }else{
            holder.address.setText(city);
        }

        holder.facility_recycler_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every row, so the previously selected row loses its
                // highlight as the tapped row gains it.
                row_index = position;
                notifyDataSetChanged();
                homeActivity.ShowNextButton(position,filteredList.get(position).facility_id,filteredList.get(position).facilityName);
            }
        });

        // Both branches set every color because a recycled row view may still carry the other
        // state's colors.
        if (row_index == position) {
            holder.facility_recycler_item.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.facility_name.setTextColor(Color.parseColor("#ffffff"));
            holder.office.setTextColor(Color.parseColor("#ffffff"));
            holder.address.setTextColor(Color.parseColor("#ffffff"));

        } else {
            holder.facility_recycler_item.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.facility_name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.office.setTextColor(context.getResources().getColor(R.color.black_grey));
            holder.address.setTextColor(context.getResources().getColor(R.color.black_grey));
        }
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    class FacilityViewHolder extends RecyclerView.ViewHolder {
        LinearLayout facility_recycler_item;
        TextView facility_name,office,address;

        FacilityViewHolder(View itemView) {
            super(itemView);

            facility_recycler_item =  itemView.findViewById(R.id.facility_recycler_item);
            facility_name =  itemView.findViewById(R.id.facility_name);
            office =  itemView.findViewById(R.id.office);
            address =  itemView.findViewById(R.id.address);
        }
    }

    /**
     * Slides a view up 100 px while fading it in over 300 ms, with a start delay of 100 ms per
     * position.
     */
    private void setAnimation(View viewToAnimate, int position) {
        viewToAnimate.animate().cancel();
        viewToAnimate.setTranslationY(100);
        viewToAnimate.setAlpha(0.f);
        viewToAnimate.animate().alpha(1.f).translationY(0).setDuration(300).setStartDelay(position * 100);
    }
}
