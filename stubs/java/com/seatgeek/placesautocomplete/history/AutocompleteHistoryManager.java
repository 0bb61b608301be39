// Stand-in for the places-autocomplete library's AutocompleteHistoryManager, which no registry
// serves: an in-memory list of places picked before, which the stand-in PlacesApi searches.
package com.seatgeek.placesautocomplete.history;

import com.seatgeek.placesautocomplete.model.Place;

import java.util.ArrayList;
import java.util.List;

/** Remembers chosen places, most recent first, without duplicates. Safe to use from any thread. */
public class AutocompleteHistoryManager {

    private final List<Place> pastSelections = new ArrayList<>();

    public AutocompleteHistoryManager() {
    }

    /** Records a place; a place with the same description moves to the front. */
    public synchronized void addItemToHistory(Place place) {
        if (place == null || place.description == null) {
            return;
        }
        for (int i = pastSelections.size() - 1; i >= 0; i--) {
            if (place.description.equals(pastSelections.get(i).description)) {
                pastSelections.remove(i);
            }
        }
        pastSelections.add(0, place);
    }

    /** A copy of the recorded places, most recent first. */
    public synchronized List<Place> getPastSelections() {
        return new ArrayList<>(pastSelections);
    }
}
