package com.melbetor.chargecapture.service.dataRequests.Patient;

import android.content.Context;
import android.os.AsyncTask;

// TODO: written by the issue "Charge summary and submit".
public class PatientImageUploaderTask extends AsyncTask<Void, Void, Void> {

    public PatientImageUploaderTask(Context context, String requestData) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
