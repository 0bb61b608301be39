/*
 * Serializes a patient image upload as a JSON object whose patientDatas array holds one entry.
 * That entry carries the patient, practice, provider and user ids from the base class plus the
 * updated image string. Callers fill the image through its setter before calling
 * constructRequestData. The signature, its date and the image date are held and readable through
 * their accessors, while patient_sig_image is always sent as an empty string.
 */
package com.melbetor.chargecapture.service.dataRequests.Patient;

import android.content.Context;

import com.melbetor.chargecapture.helper.PreferenceHelper;
import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePatientImagesRequestData extends AbstractRequestData implements RequestData{

    /**
     * The image and the signature start as empty strings, so an image that was never set is still
     * sent as "". The two date fields start null.
     */
    private String patientUpdatedImage="",patientSignature="",patientUpdatedImageDate,patientSignatureDate;
    private Context context;

    PreferenceHelper helper;

    @Override
    public String constructRequestData() {

        JSONObject object = new JSONObject();

        try {
            JSONObject patientDataObject = new JSONObject();
            JSONArray arrayObject = new JSONArray();

            patientDataObject.put("patient_id",getPatientId());
            // signature_image carries the fixed label "jpeg", not image data.
            patientDataObject.put("signature_image","jpeg");
            patientDataObject.put("practiceid",getPracticeId());
            patientDataObject.put("providerid",getProviderId());
            patientDataObject.put("userid",getUserId());

            patientDataObject.put("patient_image", getPatientUpdatedImage());
            patientDataObject.put("patient_sig_image", "");

            // The single patient object is wrapped in a one-element array under patientDatas.
            arrayObject.put(patientDataObject);
            object.put("patientDatas",arrayObject);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and whatever was built is returned; if the
            // failure comes before patientDatas is attached, the result is "{}".
            e.printStackTrace();
        }
        return object.toString();
    }

    public void setPatientUpdatedImage(String patientUpdatedImage) {
        this.patientUpdatedImage = patientUpdatedImage;
    }

    public void setPatientSignature(String patientSignature) {
        this.patientSignature = patientSignature;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getPatientUpdatedImage() {
        return patientUpdatedImage;
    }

    public String getPatientSignature() {
        return patientSignature;
    }

    public void setPatientUpdatedImageDate(String patientUpdatedImageDate) {this.patientUpdatedImageDate = patientUpdatedImageDate; }

    public void setPatientSignatureDate(String patientSignatureDate) { this.patientSignatureDate = patientSignatureDate;   }

    public String getPatientUpdatedImageDate() {return patientUpdatedImageDate;}

    public String getPatientSignatureDate() {return patientSignatureDate;   }
}
