/*
 * Builds the JSON body that asks for app reference data: the practice id plus the stored CPT
 * version id, modifier version id and CPT count. Callers set these through the setters before
 * calling constructRequestData, and the values go out as the strings they were given.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDataRequestData extends AbstractRequestData implements
		RequestData {

	/**
	 * These values are kept as strings, so no number parsing or range check happens on this side.
	 */
	private String cptVersionId;
	private String modifierVersionId;
	private String stateVersionId;
	private String cptCount;
	private String lastMD;

	@Override
	public String constructRequestData() {
		JSONObject requestJSON = new JSONObject();
		try {
			requestJSON.put("practiceid", getPracticeId());
			requestJSON.put("cptversionid", getCptVersionId());
			requestJSON.put("modifierversionid", getModifierVersionId());
			requestJSON.put("stateversionid", "");
			// cptcount is sent as the string given to setCptCount, so "250" goes out quoted rather
			// than as a JSON number.
			requestJSON.put("cptcount", getCptCount());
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

	public void setCptVersionId(String cptVersionId) {
		this.cptVersionId = cptVersionId;
	}

	public void setModifierVersionId(String modifierVersionId) {
		this.modifierVersionId = modifierVersionId;
	}

	public void setStateVersionId(String stateVersionId) {
		this.stateVersionId = stateVersionId;
	}

	public String getCptVersionId() {
		return cptVersionId;
	}

	public String getModifierVersionId() {
		return modifierVersionId;
	}

	public String getStateVersionId() {
		return stateVersionId;
	}

	public void setCptCount(String cptCount) {
		this.cptCount = cptCount;
	}

	public String getCptCount() {
		return cptCount;
	}

}
