/*
 * Builds the JSON body for one patient's details from the authentication, patient, provider and
 * practice ids held by the base class.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientDetailsRequestData extends AbstractRequestData
		implements RequestData {

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();
		try {
			// All four values come from base class getters, so set them before this call; any
			// getter that returns null leaves its key out.
			requestJSON.put("authenticationid", getAuthenticationId());
			requestJSON.put("patientid", getPatientId());
			requestJSON.put("providerid", getProviderId());
			requestJSON.put("practiceid", getPracticeId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJSON.toString();
	}

}
