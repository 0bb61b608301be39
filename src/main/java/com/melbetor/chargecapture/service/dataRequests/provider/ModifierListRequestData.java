/*
 * Builds a modifier list request that lists the ids of the CPT codes searched for the current
 * patient. constructRequestData takes the Context given to setContext, gets the SinglePatient from
 * that activity, and emits one {"id": recordId} object per searched CPT under cptDatas.
 */
package com.melbetor.chargecapture.service.dataRequests.provider;

import android.content.Context;

import com.melbetor.chargecapture.SearchCptActivity;
import com.melbetor.chargecapture.Utilities.CPTsList;
import com.melbetor.chargecapture.db.SinglePatient;
import com.melbetor.chargecapture.service.RequestData;
import com.melbetor.chargecapture.service.dataRequests.AbstractRequestData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifierListRequestData extends AbstractRequestData
		implements RequestData {

	private String lmDate;
	private Context context;
	SinglePatient singlePatient;

	@Override
	public String constructRequestData() {
	
		JSONObject requestJSON = new JSONObject();
		context = getContext();
		// The context must be a SearchCptActivity. Any other Context makes this cast throw
		// ClassCastException, which the JSONException handler below does not catch.
		singlePatient = ((SearchCptActivity) context).getSinglePatient();
		try {
			JSONArray cptDatas= new JSONArray();
			ArrayList<CPTsList> arrayList = singlePatient.getSearchedCPTsList();
			// Entries keep the list order, and an empty list still sends cptDatas as an empty
			// array.
			for (int i = 0; i < arrayList.size(); i++) {
				JSONObject searchCPTJSON = new JSONObject();
				searchCPTJSON.put("id", arrayList.get(i).recordId);
				cptDatas.put(searchCPTJSON);
				
			}
			requestJSON.put("cptDatas",cptDatas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJSON.toString();

	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

}
