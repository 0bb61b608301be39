/*
 * Wraps a single search string, set through setSSTR, into a JSON body under the key sstr for an
 * ICD request.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class IcdRequestData extends AbstractRequestData implements RequestData {

	private String SSTR;

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();
		try {
			// If the search string is null, the key is removed and the body is the empty object
			// {}.
			requestJSON.put("sstr", getSSTR());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJSON.toString();
	}

	public void setSSTR(String SSTR) {
		this.SSTR = SSTR;
	}

	public String getSSTR() {
		return SSTR;
	}

}
