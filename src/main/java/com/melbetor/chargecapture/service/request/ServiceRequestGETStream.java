/*
 * Downloads a document over HTTP GET and saves it in a Download folder, returning the saved path
 * and the extension. The request data is URL-encoded and appended to the service URL. The response
 * stream goes to external storage when it is mounted, and to app-private storage otherwise. The
 * same returnValues array is handed back on every call.
 */
package com.melbetor.chargecapture.service.request;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ServiceRequestGETStream {

	String documentPath;
	/**
	 * Each call rewrites both slots of this one array, so a caller still holding an earlier result
	 * sees it change.
	 */
	String[] returnValues = new String[2];
	File downloadDir;

	public String[] requestService(Context context, String ServiceURL,
			String requestData, String documentName, String extension) {
		try {

			// The encoded data is appended directly after ServiceURL, so ServiceURL must already
			// end where the data belongs, for example with a query key and "=".
			URL url = new URL(ServiceURL + URLEncoder.encode(requestData));
			URLConnection conection = url.openConnection();
			conection.connect();

			InputStream input = new BufferedInputStream(conection.getInputStream());

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				downloadDir = new File(Environment.getExternalStorageDirectory()
						+ "/Download/");

				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
			} else {
				downloadDir = new File(context.getFilesDir(), "/Download/");
				downloadDir.mkdirs();
			}

			File documentFile = new File(downloadDir.getAbsoluteFile() + "/"
					+ documentName + "." + extension);

			// Canonical paths resolve ".." and separators, so a documentName such as "../x"
			// resolves outside downloadDir and is rejected before any file is written.
			if (!documentFile.getCanonicalPath().startsWith(
					downloadDir.getCanonicalPath() + File.separator)) {
				input.close();
				throw new IOException("Invalid document name: " + documentName
						+ "." + extension);
			}

			documentPath = documentFile.getPath();

			OutputStream output = new FileOutputStream(documentFile);

			// Copies the stream in 1 KB chunks until read returns -1 at the end of the stream.
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			documentPath = null;
		}
		// On failure the exception is printed and index 0 is null, so no earlier or partly
		// written file is handed on.
		returnValues[0] = documentPath;
		returnValues[1] = extension;
		return returnValues;
	}

}
