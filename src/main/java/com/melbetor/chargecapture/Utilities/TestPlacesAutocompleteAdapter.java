/*
 * Supplies row views for a places autocomplete dropdown, leaving queries and history to the
 * library base class; each row shows a place description.
 */
package com.melbetor.chargecapture.Utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbetor.chargecapture.R;
import com.seatgeek.placesautocomplete.PlacesApi;
import com.seatgeek.placesautocomplete.adapter.AbstractPlacesAutocompleteAdapter;
import com.seatgeek.placesautocomplete.history.AutocompleteHistoryManager;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;

public class TestPlacesAutocompleteAdapter extends AbstractPlacesAutocompleteAdapter {
    public TestPlacesAutocompleteAdapter(Context context, PlacesApi placesApi, AutocompleteResultType type, AutocompleteHistoryManager autocompleteHistoryManager) {
        super(context, placesApi, type, autocompleteHistoryManager);
    }

    @Override
    protected View newView(ViewGroup parent) {
        // attachToRoot is false so the list parent attaches the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.places_autocomplete_item, parent, false);
    }

    /**
     * The row's root view is cast to TextView, so the inflated layout's root must be a TextView or
     * this throws ClassCastException.
     */
    @Override
    protected void bindView(View v, Place place) {
        ((TextView) v).setText(place.description);
    }
}
