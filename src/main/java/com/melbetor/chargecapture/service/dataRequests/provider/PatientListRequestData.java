/*
 * Builds the patient list request from the practice and provider ids in the base class and a
 * last-modified date set through setPatientLMDate.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientListRequestData extends AbstractRequestData implements
		RequestData {

	private String lmDate;
	private String patientLMDate;

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();
		try {
			requestJSON.put("practiceid", getPracticeId());
			requestJSON.put("providerid", getProviderId());
			// The lmdate key takes patientLMDate, not the lmDate field; a null patientLMDate
			// leaves the key out.
			requestJSON.put("lmdate", getPatientLMDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJSON.toString();

	}

	public void setPatientLMDate(String patientLMDate) {
		this.patientLMDate = patientLMDate;
	}

	public String getPatientLMDate() {
		return patientLMDate;
	}

}
