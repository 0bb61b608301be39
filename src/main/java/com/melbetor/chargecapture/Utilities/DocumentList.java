/*
 * Holds one document record as thirty-one public string fields, filled either from a Bundle keyed
 * by the field names or from a Parcel so it can pass between Android components. The Bundle
 * constructor is the entry point for fresh data. writeToParcel and the Parcel constructor form a
 * pair that must write and read the same fields in the same order, and CREATOR is what the
 * framework calls to rebuild instances. Equality stays the default identity check, so two copies
 * with identical fields are unequal.
 */
package com.melbetor.chargecapture.Utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DocumentList implements Parcelable {

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public final static Parcelable.Creator<DocumentList> CREATOR = new Parcelable.Creator<DocumentList>() {

        @SuppressWarnings({
                "unchecked"
        })
        public DocumentList createFromParcel(Parcel in) {
            return new DocumentList(in);
        }

        // Called by the framework to allocate a typed array when an array of these is read; every
        // slot starts as null.
        public DocumentList[] newArray(int size) {
            return (new DocumentList[size]);
        }

    };

    /**
     * Every value is kept as a string, ids and sizes included, and any field can be null when its
     * key was absent from the source.
     */
    public String id, action, practice_id, type_id, document_type, document_sub_type, clinical_note,
            main_type_id, temp_type_id, claim_id, facility_id, provider_id, dos, upload_type,
            document_path, document_extension, document_domain, original_filename,title, description,
            category, document_categories_id, filename, filesize, user_email, mime, created_by, updated_by,
            created_at, updated_at, deleted_at;

    /**
     * Each key matches its field name exactly; Bundle.getString returns null for a missing key, so
     * a partial bundle yields null fields rather than an error.
     */
    public DocumentList(Bundle docLists) {
        id = docLists.getString("id");
        action = docLists.getString("action");
        practice_id = docLists.getString("practice_id");
        type_id = docLists.getString("type_id");
        document_type = docLists.getString("document_type");
        document_sub_type = docLists.getString("document_sub_type");
        clinical_note = docLists.getString("clinical_note");
        main_type_id = docLists.getString("main_type_id");
        temp_type_id = docLists.getString("temp_type_id");
        claim_id = docLists.getString("claim_id");
        facility_id = docLists.getString("facility_id");
        provider_id = docLists.getString("provider_id");
        dos = docLists.getString("dos");
        upload_type = docLists.getString("upload_type");
        document_path = docLists.getString("document_path");
        document_extension = docLists.getString("document_extension");
        document_domain = docLists.getString("document_domain");
        title = docLists.getString("title");
        description = docLists.getString("description");
        category = docLists.getString("category");
        document_categories_id = docLists.getString("document_categories_id");
        filename = docLists.getString("filename");
        filesize = docLists.getString("filesize");
        user_email = docLists.getString("user_email");
        mime = docLists.getString("mime");
        original_filename = docLists.getString("original_filename");
        created_at = docLists.getString("created_at");
        updated_at = docLists.getString("updated_at");
        created_by = docLists.getString("created_by");
        updated_by = docLists.getString("updated_by");
        deleted_at = docLists.getString("deleted_at");
    }

    /**
     * Reads the thirty-one strings in wire order, which is not the declaration order:
     * original_filename comes after mime, not after document_domain. A new field must go in at the
     * same position here and in writeToParcel, or every later field shifts by one.
     */
    protected DocumentList(Parcel in) {
        this.id = in.readString();
        this.action = in.readString();
        this.practice_id = in.readString();
        this.type_id = in.readString();
        this.document_type = in.readString();
        this.document_sub_type = in.readString();
        this.clinical_note = in.readString();
        this.main_type_id = in.readString();
        this.temp_type_id = in.readString();
        this.claim_id = in.readString();
        this.facility_id = in.readString();
        this.provider_id = in.readString();
        this.dos = in.readString();
        this.upload_type = in.readString();
        this.document_path = in.readString();
        this.document_extension = in.readString();
        this.document_domain = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.category = in.readString();
        this.document_categories_id = in.readString();
        this.filename = in.readString();
        this.filesize = in.readString();
        this.user_email = in.readString();
        this.mime = in.readString();
        this.original_filename = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.created_by = in.readString();
        this.updated_by = in.readString();
        this.deleted_at = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // written one string at a time, in the order DocumentList(Parcel) reads them back
        for (String value : new String[]{this.id, this.action,this.practice_id,this.type_id,this.document_type,
                this.document_sub_type, this.clinical_note, this.main_type_id, this.temp_type_id, this.claim_id,
                this.facility_id, this.provider_id, this.dos, this.upload_type, this.document_path,
                this.document_extension, this.document_domain,this.title, this.description, this.category,
                this.document_categories_id,this.filename,this.filesize,this.user_email,this.mime,
                this.original_filename,this.created_at,this.updated_at,this.created_by,this.updated_by,this.deleted_at}) {
            // writeString accepts null and the matching readString gives null back, so absent
            // fields survive the round trip as null.
            parcel.writeString(value);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Falls back to Object identity, so a copy rebuilt from a Parcel never equals the instance
        // it came from.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Identity hash, consistent with the identity equals above.
        return super.hashCode();
    }
}
