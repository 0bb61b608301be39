/*
 * Sends request data to a service address and returns the response as a string.
 */
package com.melbetor.chargecapture.service.request;

public interface ServiceRequest {

	String requestService(String ServiceAddress, String requestData);

}
