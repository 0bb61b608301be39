/*
 * Holds one state entry's name, code and timestamps as strings, built from a Bundle or restored
 * from a Parcel. writeToParcel and the Parcel constructor share a five-slot array in the same
 * order, so adding a field means updating both.
 */
package com.melbetor.chargecapture.Utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class StateList implements Parcelable {
    public String state;
    public String code;
    public String created_at;
    public String updated_at;
    public String deleted_at;

    /**
     * Each field takes the bundle value stored under its own name, or null when that key is
     * absent.
     */
    public StateList(Bundle bundle){
        this.state = bundle.getString("state");
        this.code = bundle.getString("code");
        this.created_at = bundle.getString("created_at");
        this.updated_at = bundle.getString("updated_at");
        this.deleted_at = bundle.getString("deleted_at");
    }

    public static final Creator<StateList> CREATOR = new Creator<StateList>() {
        @Override
        public StateList createFromParcel(Parcel in) {
            return new StateList(in);
        }

        @Override
        public StateList[] newArray(int size) {
            return new StateList[size];
        }
    };

    protected StateList(Parcel in) {
        // The array holds nulls at this point; readStringArray overwrites it and expects the
        // parcel to carry exactly five strings.
        String[] item = {this.state, this.code, this.created_at, this.updated_at, this.deleted_at};
        in.readStringArray(item);

        this.state = item[0];
        this.code = item[1];
        this.created_at = item[2];
        this.updated_at = item[3];
        this.deleted_at = item[4];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        String[] item = {this.state, this.code, this.created_at, this.updated_at, this.deleted_at};
        parcel.writeStringArray(item);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
