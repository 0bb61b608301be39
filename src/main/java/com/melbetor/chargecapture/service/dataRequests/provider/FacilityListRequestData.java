/*
 * Builds the JSON body of a facility list request from the practice and provider ids kept by the
 * base class and a last-modified date. The date must be set through setFacilityLmDate before
 * constructRequestData is called.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class FacilityListRequestData extends AbstractRequestData
		implements RequestData {

	private String lmDate;

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();
		try {
			requestJSON.put("practiceid", getPracticeId());
			requestJSON.put("providerid", getProviderId());
			// With Android's org.json, putting a null value removes the key, so an unset date
			// leaves lmdate out of the body.
			requestJSON.put("lmdate", getFacilityLmDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSON.toString();
	}

	public String getFacilityLmDate() {
		return lmDate;
	}

	public void setFacilityLmDate(String lmDate) {
		this.lmDate = lmDate;
	}

}
