/*
 * Serializes the user name, email id and user id held by the base class into a JSON string for a
 * password reset request.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordRequestData extends AbstractRequestData
		implements RequestData {

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();
		try {
			requestJSON.put("username", getUserName());
			requestJSON.put("emailid", getEmailId());
			requestJSON.put("userid", getUserId());
			System.out.println("requestJSON.toString() > "
					+ requestJSON.toString());
		} catch (JSONException e) {
			// A JSONException is only printed, and whatever object was built so far is still
			// returned as a string.
			e.printStackTrace();
		}

		return requestJSON.toString();

	}

}
