// Stand-in for the places-autocomplete library's Place model, which no registry serves: one
// suggestion, holding only the public `description` field the app reads.
package com.seatgeek.placesautocomplete.model;

/** One place suggestion: the text shown for it. */
public class Place {

    public String description;

    public Place() {
    }

    public Place(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description == null ? "" : description;
    }
}
