/*
 * Holds one billing code record as fourteen string fields and lets it travel between Android
 * components. It is filled either by key from a Bundle or from a Parcel. writeToParcel packs the
 * fields into a string array in a fixed order, and the Parcel constructor reads them back by
 * index, so the two must keep the same order. CREATOR is the hook Android uses to rebuild
 * instances and arrays from a Parcel.
 */
package com.melbetor.chargecapture.Utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CPTsList implements Parcelable {
    /**
     * units starts as "1", but both constructors overwrite it, so the default only lasts until a
     * constructor assigns it.
     */
    public String recordId,
            cptHcpcs,
            codeType,
            shortDescription,
            mediumDescription,
            longDescription,
            ageLimit,
            billedAmount,
            allowedAmount,
            posId,
            typeOfService,
            updatedAt,
            units="1",
            isAdded;

    /**
     * Each field is read under a key spelled like the field; a missing key leaves that field null,
     * including units.
     */
    public CPTsList(Bundle data){
        /*
        *Create a new instance using bundle data.
        * */
        this.recordId = data.getString("recordId");
        this.cptHcpcs = data.getString("cptHcpcs");
        this.codeType = data.getString("codeType");
        this.shortDescription = data.getString("shortDescription");
        this.mediumDescription = data.getString("mediumDescription");
        this.longDescription = data.getString("longDescription");
        this.ageLimit = data.getString("ageLimit");
        this.billedAmount = data.getString("billedAmount");
        this.allowedAmount = data.getString("allowedAmount");
        this.posId = data.getString("posId");
        this.typeOfService = data.getString("typeOfService");
        this.updatedAt = data.getString("updatedAt");
        this.units = data.getString("units");
        this.isAdded = data.getString("isAdded");
    }

    protected CPTsList(Parcel in) {
        // The length 14 must equal the number of strings writeToParcel wrote, or reading the array
        // fails.
        String[]data = new String[14];
        in.readStringArray(data);
        // Indices follow the order in writeToParcel, e.g. index 12 is units and 13 is isAdded.
        this.recordId = data[0];
        this.cptHcpcs = data[1];
        this.codeType = data[2];
        this.shortDescription = data[3];
        this.mediumDescription = data[4];
        this.longDescription = data[5];
        this.ageLimit = data[6];
        this.billedAmount = data[7];
        this.allowedAmount = data[8];
        this.posId = data[9];
        this.typeOfService = data[10];
        this.updatedAt = data[11];
        this.units = data[12];
        this.isAdded = data[13];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the indices the Parcel constructor reads; a new field needs a slot
        // here, there, and a larger array size.
        String[]data = new String[]{recordId, cptHcpcs, codeType,shortDescription,
                mediumDescription,longDescription,ageLimit,billedAmount,allowedAmount,
                posId,typeOfService,updatedAt,units,isAdded};

        dest.writeStringArray(data);
    }

    @Override
    public int hashCode() {
        // Uses object identity, so two records with equal recordId still hash differently.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Identity comparison: only the same instance is equal, whatever its field values.
        return super.equals(obj);
    }

    public static final Creator<CPTsList> CREATOR = new Creator<CPTsList>() {
        @Override
        public CPTsList createFromParcel(Parcel in) {
            return new CPTsList(in);
        }

        @Override
        public CPTsList[] newArray(int size) {
            return new CPTsList[size];
        }
    };
}
