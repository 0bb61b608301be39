/*
 * Carries one patient record as fourteen string fields, built either from a Bundle of named keys
 * or from a Parcel so it can be passed between Android components. writeToParcel packs the fields
 * into one string array in a fixed order, and the Parcel constructor unpacks them by the same
 * index order, so both lists must change together. Equality and hashing stay identity-based.
 */
package com.melbetor.chargecapture.Utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PatientsList implements Parcelable {

    public String patient_id;

    public String lastName;

    public String firstName;

    public String middleName;

    public String patientName;

    public String account_no;

    public String dob;

    public String ssn;

    public String gender;

    public String is_self_pay;

    public String phone;

    public String lastModifiedDate;

    public String status;

    public String created_at;

    public PatientsList(Bundle bundle){
        // The id is read from key "id", not "patient_id"; any key absent from the bundle leaves
        // its field null.
        this.patient_id = bundle.getString("id");
        this.lastName = bundle.getString("lastName");
        this.firstName = bundle.getString("firstName");
        this.middleName = bundle.getString("middleName");
        this.patientName = bundle.getString("patientName");
        this.account_no = bundle.getString("account_no");
        this.dob = bundle.getString("dob");
        this.ssn = bundle.getString("ssn");
        this.gender = bundle.getString("gender");
        this.is_self_pay = bundle.getString("is_self_pay");
        this.phone = bundle.getString("phone");
        this.status = bundle.getString("status");
        this.lastModifiedDate = bundle.getString("lastModifiedDate");
        this.created_at = bundle.getString("created_at");

    }

    public static final Creator<PatientsList> CREATOR = new Creator<PatientsList>() {
        @Override
        public PatientsList createFromParcel(Parcel in) {
            return new PatientsList(in);
        }

        @Override
        public PatientsList[] newArray(int size) {
            return new PatientsList[size];
        }
    };

    protected PatientsList(Parcel in) {
        // Only the length of this array matters: the fields are still null here, and
        // readStringArray fills it from the parcel, which requires the written array to hold
        // exactly fourteen entries.
        String[] item = {this.patient_id, this.firstName, this.lastName, this.middleName, this.patientName, this.account_no, this.dob, this.ssn, this.gender, this.is_self_pay, this.phone, this.status, this.lastModifiedDate, this.created_at};
        in.readStringArray(item);

        // Indices follow the write order in writeToParcel, e.g. index 1 is lastName and index 2 is
        // firstName.
        this.patient_id = item[0];
        this.lastName = item[1];
        this.firstName = item[2];
        this.middleName = item[3];
        this.patientName = item[4];
        this.account_no = item[5];
        this.dob = item[6];
        this.ssn = item[7];
        this.gender = item[8];
        this.is_self_pay = item[9];
        this.phone = item[10];
        this.status = item[11];
        this.lastModifiedDate = item[12];
        this.created_at = item[13];

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        String[] item = {this.patient_id, this.lastName, this.firstName, this.middleName, this.patientName, this.account_no, this.dob, this.ssn, this.gender, this.is_self_pay, this.phone, this.status, this.lastModifiedDate, this.created_at};
        parcel.writeStringArray(item);
    }

    /**
     * Delegates to Object, so two records with identical fields are still unequal unless they are
     * the same instance.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
