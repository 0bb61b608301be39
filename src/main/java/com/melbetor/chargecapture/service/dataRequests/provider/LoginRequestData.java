/*
 * Builds the login JSON body from the user id, password and device id held by the base class.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestData extends AbstractRequestData implements
		RequestData {

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();
		try {
			// The user id goes under the key id, and device_id keeps its underscore, unlike the
			// other keys in this package.
			requestJSON.put("id", getUserId());
			requestJSON.put("password", getPassword());
			requestJSON.put("device_id", getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJSON.toString();
	}

}
