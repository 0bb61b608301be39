package com.melbetor.chargecapture.service.dataRequests.Patient;

import android.content.Context;
import android.os.AsyncTask;

import com.melbetor.chargecapture.service.request.ServiceRequestPOSTImpl;

/**
 * Sends a new patient's photo (the StorePatientImagesRequestData body built by the caller) to
 * updatePatientImg in the background. The answer is only logged.
 */
public class PatientImageUploaderTask extends AsyncTask<Void, Void, Void> {

    String requestData;

    public PatientImageUploaderTask(Context context, String requestData) {
        this.requestData = requestData;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String storePatientImagesRequestURL = "https://charges.example/chargeCapture/app/updatePatientImg";
        String response = new ServiceRequestPOSTImpl().requestService(storePatientImagesRequestURL, requestData);
        System.out.println("StorePatientImages Response >>> " + response);
        return null;
    }
}
