/*
 * Holds one modifier record as thirteen strings, filled from a Bundle keyed by field name and
 * carried between components as a single string array in a Parcel. Equality and hashing depend on
 * id alone, so collections of modifiers deduplicate and look up by id regardless of isChecked or
 * the other fields.
 */
package com.melbetor.chargecapture.Utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ModifierList implements Parcelable {

    /**
     * isChecked is a string flag kept alongside the record data and parceled with it.
     */
    public String id, code, modifiersTypeId, name, description, anesthesiaBaseUnit, status, created_by,
            updated_by, created_at, updated_at, deleted_at, isChecked;

    public final static Parcelable.Creator<ModifierList> CREATOR = new Parcelable.Creator<ModifierList>() {

        @SuppressWarnings({
                "unchecked"
        })
        public ModifierList createFromParcel(Parcel in) {

            return new ModifierList(in);
        }

        public ModifierList[] newArray(int size) {

            return (new ModifierList[size]);

        }

    };

    public ModifierList(Bundle modifierBundle) {
        id = modifierBundle.getString("id");
        code = modifierBundle.getString("code");
        modifiersTypeId = modifierBundle.getString("modifiersTypeId");
        name = modifierBundle.getString("name");
        description = modifierBundle.getString("description");
        anesthesiaBaseUnit = modifierBundle.getString("anesthesiaBaseUnit");
        status = modifierBundle.getString("status");
        created_by = modifierBundle.getString("created_by");
        updated_by = modifierBundle.getString("updated_by");
        created_at = modifierBundle.getString("created_at");
        updated_at = modifierBundle.getString("updated_at");
        deleted_at = modifierBundle.getString("deleted_at");
        isChecked = modifierBundle.getString("isChecked");
    }

    protected ModifierList(Parcel in) {
        // Thirteen slots to match writeToParcel; Parcel.readStringArray throws on a length
        // mismatch, so the count and the order must change together.
        String[] data = new String[13];

        in.readStringArray(data);
        // the order needs to be the same as in writeToParcel() method
        this.id = data[0];
        this.code = data[1];
        this.modifiersTypeId = data[2];
        this.name = data[3];
        this.description = data[4];
        this.anesthesiaBaseUnit = data[5];
        this.status = data[6];
        this.created_by = data[7];
        this.updated_by = data[8];
        this.created_at = data[9];
        this.updated_at = data[10];
        this.deleted_at = data[11];
        this.isChecked = data[12];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Positions define the wire format: id is slot 0 and isChecked is slot 12.
        parcel.writeStringArray(new String[]{this.id, this.code,this.modifiersTypeId,this.name,
                this.description, this.anesthesiaBaseUnit,this.status,this.created_by,this.updated_by,
                this.created_at,this.updated_at,this.deleted_at,this.isChecked});
    }
    @Override
    public boolean equals(Object o) {
        // A null argument or an object of another type fails instanceof and returns false.
        if (!(o instanceof ModifierList)) return false;

        ModifierList that = (ModifierList) o;
        // For example, two modifiers with id "5", one with isChecked "true" and one with "false",
        // compare equal, so list.remove with either one removes the first matching element.
        return this.id.equals(that.id);
    }
    @Override
    public int hashCode() {
        // Hashed by id, as equals compares it.
        return id.hashCode();
    }
}
