// Stand-in for the places-autocomplete library's AbstractPlacesAutocompleteAdapter, which no
// registry serves: a filterable list adapter for an AutoCompleteTextView whose suggestions come
// from the stand-in PlacesApi; subclasses supply the row view through newView/bindView.
package com.seatgeek.placesautocomplete.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.seatgeek.placesautocomplete.PlacesApi;
import com.seatgeek.placesautocomplete.history.AutocompleteHistoryManager;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlacesAutocompleteAdapter extends BaseAdapter implements Filterable {

    private final PlacesApi api;
    private final AutocompleteResultType resultType;
    private final AutocompleteHistoryManager history;
    private List<Place> places = new ArrayList<>();
    private Filter filter;

    /** The context is not kept: rows are built from their parent in newView. */
    public AbstractPlacesAutocompleteAdapter(Context context, PlacesApi api,
                                             AutocompleteResultType resultType,
                                             AutocompleteHistoryManager history) {
        this.api = api;
        this.resultType = resultType;
        this.history = history;
    }

    /** Creates an empty row view for the given parent. */
    protected abstract View newView(ViewGroup parent);

    /** Fills a row view with a place. */
    protected void bindView(View v, Place place) {
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Place getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent);
        bindView(view, getItem(position));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new PlacesFilter();
        }
        return filter;
    }

    private class PlacesFilter extends Filter {

        /** Runs on a worker thread: asks the PlacesApi for the places matching the typed text. */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Place> found = api == null
                    ? new ArrayList<Place>()
                    : api.autocomplete(constraint == null ? "" : constraint.toString(), resultType, history);
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        /** Runs on the main thread: swaps in the new suggestions. */
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            places = results != null && results.values != null
                    ? (List<Place>) results.values
                    : new ArrayList<Place>();
            if (places.isEmpty()) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }

        /** The text put in the field when a suggestion is chosen. */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            if (resultValue instanceof Place) {
                String description = ((Place) resultValue).description;
                return description == null ? "" : description;
            }
            return super.convertResultToString(resultValue);
        }
    }
}
