/*
 * Carries one existing ICD entry (id, code and description) as strings taken from a Bundle, and
 * packs them into a Parcel as a three-element string array so they can cross Android component
 * boundaries.
 */
package com.melbetor.chargecapture.Utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ExistingICDsList implements Parcelable {
    public String id, existing_icd, description;

    public final static Parcelable.Creator<ExistingICDsList> CREATOR = new Parcelable.Creator<ExistingICDsList>() {
        @SuppressWarnings({
                "unchecked"
        })
        public ExistingICDsList createFromParcel(Parcel in) {

            return new ExistingICDsList(in);
        }

        public ExistingICDsList[] newArray(int size) {

            return (new ExistingICDsList[size]);

        }
    };

    public ExistingICDsList(Bundle bundleIcd) {
        id = bundleIcd.getString("id");
        existing_icd = bundleIcd.getString("existing_icd");
        description = bundleIcd.getString("description");
    }

    protected ExistingICDsList(Parcel in) {
        // The preallocated length must equal the three values writeToParcel wrote;
        // Parcel.readStringArray throws on a length mismatch.
        String[] data = new String[3];

        in.readStringArray(data);
        // the order needs to be the same as in writeToParcel() method
        this.id = data[0];
        this.existing_icd = data[1];
        this.description = data[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The index order here is the wire format the Parcel constructor reads back.
        parcel.writeStringArray(new String[]{this.id, this.existing_icd, this.description});
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so two entries with the same id are still distinct.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
