/*
 * Represents one ICD code row plus three selection flags (isChecked, isExisting, isAdded) held as
 * strings, built from a Bundle or restored from a fifteen-element string array in a Parcel.
 * Equality and hashing key on icdId alone, so collections treat two rows with the same icdId as
 * one item, whatever their flags or descriptions.
 */
package com.melbetor.chargecapture.Utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ICDsList implements Parcelable {
    /**
     * The is-prefixed flags are stored as strings, not booleans, and travel through the Parcel
     * with the rest of the row.
     */
    public String recordId, icdId, icdType, header, shortDescription, mediumDescription,
            longDescription, statementDescription, sex, effectiveDate, inactiveDate, updatedAt,
            isChecked,isExisting,isAdded;

    public final static Parcelable.Creator<ICDsList> CREATOR = new Parcelable.Creator<ICDsList>() {
        @SuppressWarnings({"unchecked"})
        public ICDsList createFromParcel(Parcel in) {

            return new ICDsList(in);
        }
        public ICDsList[] newArray(int size) {
            return (new ICDsList[size]);
        }
    };

    /**
     * Keys match the field names one to one, and a missing key leaves its field null.
     */
    public ICDsList(Bundle bundleIcd) {
        this.recordId = bundleIcd.getString("recordId");
        this.icdId = bundleIcd.getString("icdId");
        this.icdType = bundleIcd.getString("icdType");
        this.header = bundleIcd.getString("header");
        this.shortDescription = bundleIcd.getString("shortDescription");
        this.mediumDescription = bundleIcd.getString("mediumDescription");
        this.longDescription = bundleIcd.getString("longDescription");
        this.statementDescription = bundleIcd.getString("statementDescription");
        this.sex = bundleIcd.getString("sex");
        this.effectiveDate = bundleIcd.getString("effectiveDate");
        this.inactiveDate = bundleIcd.getString("inactiveDate");
        this.updatedAt = bundleIcd.getString("updatedAt");
        this.isChecked = bundleIcd.getString("isChecked");
        this.isExisting = bundleIcd.getString("isExisting");
        this.isAdded = bundleIcd.getString("isAdded");

    }
    protected ICDsList(Parcel in) {
        // Fifteen slots to match writeToParcel; Parcel.readStringArray throws on a length
        // mismatch.
        String[] data = new String[15];

        in.readStringArray(data);
        // the order needs to be the same as in writeToParcel() method
        this.recordId = data[0];
        this.icdId = data[1];
        this.icdType = data[2];
        this.header = data[3];
        this.shortDescription = data[4];
        this.mediumDescription = data[5];
        this.longDescription = data[6];
        this.statementDescription = data[7];
        this.sex = data[8];
        this.effectiveDate = data[9];
        this.inactiveDate = data[10];
        this.updatedAt = data[11];
        this.isChecked = data[12];
        this.isExisting = data[13];
        this.isAdded = data[14];
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(new String[]{this.recordId, this.icdId,this.icdType,this.header,
                this.shortDescription, this.mediumDescription, this.longDescription, this.statementDescription,this.sex,
                this.effectiveDate,this.inactiveDate,this.updatedAt,this.isChecked,this.isExisting,this.isAdded});
    }

    @Override
    public boolean equals(Object o) {
        // The same instance returns true at once; a null argument fails the instanceof check and
        // returns false.
        if (this == o) return true;
        if (!(o instanceof ICDsList)) return false;

        ICDsList that = (ICDsList) o;
        // Only icdId decides: two rows with equal icdId, one with isChecked "true" and one with
        // "false", still compare equal, so list.contains or a HashSet sees them as the same code.
        if (this.icdId.equals(that.icdId)) return true;
        if (!this.icdId.equals(that.icdId)) return false;

        return true;
    }

    /**
     * Equal icdIds give equal hashes, which HashSet and HashMap lookups rely on.
     */
    @Override
    public int hashCode() {
        // Hashed by icdId, as equals compares it.
        return icdId.hashCode();
    }
}
