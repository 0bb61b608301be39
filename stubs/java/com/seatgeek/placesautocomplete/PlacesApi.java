// Stand-in for the places-autocomplete library's PlacesApi, which no registry serves. The real one
// asks an online place service; this one works offline and only searches the places recorded in an
// AutocompleteHistoryManager.
package com.seatgeek.placesautocomplete;

import com.seatgeek.placesautocomplete.history.AutocompleteHistoryManager;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesApi {

    public PlacesApi() {
    }

    /**
     * Places from the history whose description starts with the input, ignoring case and
     * surrounding spaces. An empty or null input matches every recorded place. The type is ignored.
     */
    public List<Place> autocomplete(String input, AutocompleteResultType type,
                                    AutocompleteHistoryManager history) {
        List<Place> matches = new ArrayList<>();
        if (history == null) {
            return matches;
        }
        String prefix = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        for (Place place : history.getPastSelections()) {
            if (place.description != null
                    && place.description.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                matches.add(place);
            }
        }
        return matches;
    }
}
