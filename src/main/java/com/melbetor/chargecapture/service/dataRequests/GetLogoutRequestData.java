/*
 * Builds the JSON body for a logout request. It pairs the user id inherited from the base request
 * class with a device token, which the caller sets before calling constructRequestData.
 */
package com.melbetor.chargecapture.service.dataRequests;

import com.melbetor.chargecapture.service.RequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLogoutRequestData extends AbstractRequestData implements RequestData {

    String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public String constructRequestData() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId",getUserId());
            object.put("deviceToken",getDeviceToken());
        } catch (JSONException e) {
            // A JSONException is only printed, so the method still returns the fields added so
            // far, which may be just "{}".
            e.printStackTrace();
        }

        return object.toString();
    }
}
