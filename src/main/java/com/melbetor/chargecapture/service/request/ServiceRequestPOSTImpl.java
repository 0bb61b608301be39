/*
 * Sends a request body to a URL by HTTP POST as UTF-8 JSON and returns the whole reply body as a
 * UTF-8 string. It uses a 30 second connect timeout and a 60 second read timeout, and disconnects
 * in every case.
 */
package com.melbetor.chargecapture.service.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body and returns the reply body; any failure returns "" and is never thrown.
 */
public class ServiceRequestPOSTImpl implements ServiceRequest {

	@Override
	public String requestService(String ServiceAddress, String requestData) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(ServiceAddress).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(requestData.getBytes("UTF-8"));
			out.close();

			// For a status of 400 or above, the body comes from getErrorStream, which can be null.
			// The loop then reads nothing and the method returns an empty string.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int read; in != null && (read = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, read);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
