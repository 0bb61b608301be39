/*
 * Builds a document category request whose JSON body carries only the practice id from the base
 * class, under the key practiceId.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDocumentCategoryRequestData extends AbstractRequestData
		implements RequestData {

	private String lmDate;
	private String patientLMDate;
	

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();
		try {
			// The key here is camel-case practiceId, unlike the lowercase practiceid used by most
			// requests in this package.
			requestJSON.put("practiceId", getPracticeId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJSON.toString();

	}

	

}
