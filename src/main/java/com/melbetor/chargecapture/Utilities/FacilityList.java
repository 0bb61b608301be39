/*
 * Holds one facility record as public strings, loaded from a Bundle and carried between components
 * as a single eighteen-element string array in a Parcel. The Bundle constructor and writeToParcel
 * decide which fields travel, and the Parcel constructor maps array slots back to fields by
 * position, so the three places must agree on order and count. Equality is the default identity
 * check.
 */
package com.melbetor.chargecapture.Utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class FacilityList implements Parcelable {

    public final static Parcelable.Creator<FacilityList> CREATOR = new Parcelable.Creator<FacilityList>() {

        @SuppressWarnings({
                "unchecked"
        })
        public FacilityList createFromParcel(Parcel in) {
            return new FacilityList(in);
        }

        public FacilityList[] newArray(int size) {
            return (new FacilityList[size]);
        }

    };

    /**
     * Ids, codes and dates are all held as text, and any field given no value from the source
     * Bundle stays null.
     */
    public String facility_id, shortName, facilityName, facility_city, facility_state, pos, description,
            specialityId, facilityNpi, claimFormat, address, phone, county,countyName, status, no_of_visit_per_week,
            created_at, lastModifiedDate,office;

    /**
     * Several Bundle keys differ from the field names: "id" fills facility_id, "city" fills
     * facility_city and "state" fills facility_state, so a caller building the Bundle must use
     * these short keys.
     */
    public FacilityList(Bundle fancilityLists) {
        this.facility_id = fancilityLists.getString("id");
        this.shortName = fancilityLists.getString("shortName");
        this.facilityName = fancilityLists.getString("facilityName");
        this.facility_city = fancilityLists.getString("city");
        this.facility_state = fancilityLists.getString("state");
        this.pos = fancilityLists.getString("pos");
        this.description = fancilityLists.getString("description");
        this.specialityId = fancilityLists.getString("specialityId");
        this.facilityNpi = fancilityLists.getString("facilityNpi");
        this.claimFormat = fancilityLists.getString("claimFormat");
        this.address = fancilityLists.getString("address");
        this.phone = fancilityLists.getString("phone");
        this.county = fancilityLists.getString("county");
        this.countyName = fancilityLists.getString("countyName");
        this.status = fancilityLists.getString("status");
        this.no_of_visit_per_week = fancilityLists.getString("no_of_visit_per_week");
        this.created_at = fancilityLists.getString("created_at");
        this.lastModifiedDate = fancilityLists.getString("lastModifiedDate");
    }

    protected FacilityList(Parcel in) {
        // Eighteen slots, matching the array writeToParcel builds; Parcel.readStringArray throws
        // if the written length differs, so adding a field means growing this size as well.
        String[] data = new String[18];

        in.readStringArray(data);
        // the order needs to be the same as in writeToParcel() method
        this.facility_id = data[0];
        this.shortName = data[1];
        this.facilityName = data[2];
        this.facility_city = data[3];
        this.facility_state = data[4];
        this.pos = data[5];
        this.description = data[6];
        this.specialityId = data[7];
        this.facilityNpi = data[8];
        this.claimFormat = data[9];
        this.address = data[10];
        this.phone = data[11];
        this.county = data[12];
        this.countyName = data[13];
        this.status = data[14];
        this.no_of_visit_per_week = data[15];
        this.created_at = data[16];
        this.lastModifiedDate = data[17];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Slot positions here are the contract with the Parcel constructor: facility_id is slot 0
        // and lastModifiedDate is slot 17.
        parcel.writeStringArray(new String[]{this.facility_id, this.shortName,this.facilityName,this.facility_city,
                this.facility_state, this.pos, this.description, this.specialityId, this.facilityNpi, this.claimFormat,
                this.address, this.phone, this.county, this.countyName,this.status, this.no_of_visit_per_week,
                this.created_at, this.lastModifiedDate});
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so a facility rebuilt from a Parcel is not equal to its source.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
