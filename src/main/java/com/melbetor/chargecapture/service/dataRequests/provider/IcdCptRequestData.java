/*
 * Builds the first-page ICD/CPT lookup request. It sends a fixed empty type, the action "first",
 * the last-modified date set through setIcdCptLastMD and the base class practice id.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class IcdCptRequestData extends AbstractRequestData implements
		RequestData {

	private String lastMD;

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();
		try {
			requestJSON.put("type", "");
			requestJSON.put("action", "first");
			// An unset date is null, and org.json treats a null value as removing lmdate from the
			// body.
			requestJSON.put("lmdate", getIcdCptLastMD());
			requestJSON.put("practiceid", getPracticeId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJSON.toString();
	}

	public void setIcdCptLastMD(String lastMD) {
		this.lastMD = lastMD;
	}

	public String getIcdCptLastMD() {
		return lastMD;
	}

}
