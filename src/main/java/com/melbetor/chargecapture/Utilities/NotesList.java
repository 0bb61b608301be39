/*
 * Holds one note record, including claim and denial details, as twenty-one strings built from a
 * Bundle or restored from a Parcel. The Bundle constructor also cleans six of the fields, so that
 * a missing value or the literal text "null" becomes an empty string, while the rest keep whatever
 * getString returned. writeToParcel and the Parcel constructor share one positional array layout,
 * and equality is the default identity check.
 */
package com.melbetor.chargecapture.Utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class NotesList implements Parcelable {

    public final static Parcelable.Creator<NotesList> CREATOR = new Parcelable.Creator<NotesList>() {

        @SuppressWarnings({
                "unchecked"
        })
        public NotesList createFromParcel(Parcel in) {
            return new NotesList(in);
        }

        public NotesList[] newArray(int size) {
            return (new NotesList[size]);
        }

    };

    public String notes_id, notes_title, notes_content, follow_up_content, notes_type, patient_notes_type, claim_id,
            notes_type_id, created_by, updated_by, created_at, updated_at, deleted_at, action, date,claim_number,
            date_of_service,denial_date, denial_check_no,denial_billed_to,denial_description;

    /**
     * Three keys differ from the field names: "note_id" fills notes_id, "title" fills notes_title
     * and "content" fills notes_content.
     */
    public NotesList(Bundle notesBundle) {
        notes_id = notesBundle.getString("note_id");
        notes_title = notesBundle.getString("title");
        notes_content = notesBundle.getString("content");
        follow_up_content = notesBundle.getString("follow_up_content");
        notes_type = notesBundle.getString("notes_type");
        patient_notes_type = notesBundle.getString("patient_notes_type");
        claim_id = notesBundle.getString("claim_id");
        notes_type_id = notesBundle.getString("notes_type_id");
        created_by = notesBundle.getString("created_by");
        updated_by = notesBundle.getString("updated_by");
        created_at = notesBundle.getString("created_at");
        updated_at = notesBundle.getString("updated_at");
        deleted_at = notesBundle.getString("deleted_at");
        action = notesBundle.getString("action");
        date = notesBundle.getString("date");
        // Each of these six ternaries reads its key up to three times and keeps the value only if
        // it is neither null nor the four-letter string "null". A claim_number of "null" or an
        // absent key becomes "", and any other text is kept as is. These six fields are therefore
        // never null after this constructor, while the fifteen above them can be.
        claim_number = (notesBundle.getString("claim_number")!=null && !notesBundle.getString("claim_number").equals("null")) ?
                notesBundle.getString("claim_number"):"";
        date_of_service = (notesBundle.getString("date_of_service")!=null && !notesBundle.getString("date_of_service").equals("null")) ?
                notesBundle.getString("date_of_service"):"";
        denial_date = (notesBundle.getString("denial_date") !=null && !notesBundle.getString("denial_date") .equals("null")) ?
                notesBundle.getString("denial_date"):"";
        denial_check_no =(notesBundle.getString("denial_check_no") !=null && !notesBundle.getString("denial_check_no") .equals("null")) ?
                notesBundle.getString("denial_check_no"):"";
        denial_billed_to =  (notesBundle.getString("denial_billed_to") !=null && !notesBundle.getString("denial_billed_to") .equals("null")) ?
                notesBundle.getString("denial_billed_to"):"";
        denial_description = (notesBundle.getString("denial_description") !=null && !notesBundle.getString("denial_description") .equals("null")) ?
                notesBundle.getString("denial_description"):"";
    }

    protected NotesList(Parcel in) {
        // Twenty-one slots to match writeToParcel; Parcel.readStringArray throws on a length
        // mismatch. The cleaning done in the Bundle constructor is not repeated here, so values
        // come back exactly as written.
        String[] data = new String[21];

        in.readStringArray(data);
        // the order needs to be the same as in writeToParcel() method
        this.notes_id = data[0];
        this.notes_title = data[1];
        this.notes_content = data[2];
        this.follow_up_content = data[3];
        this.notes_type = data[4];
        this.patient_notes_type = data[5];
        this.claim_id= data[6];
        this.notes_type_id = data[7];
        this.created_by = data[8];
        this.updated_by = data[9];
        this.created_at = data[10];
        this.updated_at = data[11];
        this.deleted_at = data[12];
        this.action = data[13];
        this.date = data[14];
        this.claim_number = data[15];
        this.date_of_service = data[16];
        this.denial_date = data[17];
        this.denial_check_no = data[18];
        this.denial_billed_to = data[19];
        this.denial_description = data[20];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Slot order is the contract with the Parcel constructor: notes_id is slot 0 and
        // denial_description is slot 20.
        parcel.writeStringArray(new String[]{this.notes_id, this.notes_title,this.notes_content,this.follow_up_content,
                this.notes_type, this.patient_notes_type, this.claim_id, this.notes_type_id, this.created_by,
                this.updated_by, this.created_at, this.updated_at, this.deleted_at, this.action,this.date,this.claim_number,
                this.date_of_service,this.denial_date,this.denial_check_no,this.denial_billed_to,this.denial_description});
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so a note rebuilt from a Parcel never equals its source, even with
        // identical fields.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
