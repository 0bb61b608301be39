// Stand-in for the places-autocomplete library's AutocompleteResultType, which no registry serves:
// the kind of place asked for. The offline stand-in PlacesApi does not look at it.
package com.seatgeek.placesautocomplete.model;

public enum AutocompleteResultType {
    GEOCODE,
    ADDRESS,
    ESTABLISHMENT
}
