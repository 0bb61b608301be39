/*
 * Builds an SSN lookup request, sending the practice id under practiceId and the SSN, both read
 * from the base class.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class SSNRequestData extends AbstractRequestData implements
		RequestData {

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();
		try {
			// As in the document category request, this key is camel-case practiceId.
			requestJSON.put("practiceId", getPracticeId());
			requestJSON.put("ssn", getSSN());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJSON.toString();

	}


	

}
