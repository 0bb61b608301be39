package com.melbetor.chargecapture.service;

/**
 * A request body: builds the JSON text that is sent to the server.
 */
public interface RequestData {

	String constructRequestData();

}
