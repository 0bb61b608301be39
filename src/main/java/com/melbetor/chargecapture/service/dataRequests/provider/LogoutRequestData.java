/*
 * Produces the logout request body, which is always the empty JSON object {} because no fields are
 * added to it.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONObject;

public class LogoutRequestData extends AbstractRequestData implements
		RequestData {

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();

		return requestJSON.toString();
	}

}
