/*
 * Sends each request as a URL-encoded form POST over HttpURLConnection and returns the whole
 * answer body. target() first moves the URL onto the scheme, host and port from the system
 * property when it is set. formBody() encodes the map, and request() accepts only status 200.
 */
package com.brivovia.payment.lib.http;

import android.text.TextUtils;

import com.brivovia.payment.lib.logger.Logs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * Form POSTs to the payment server.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	/** When set (e.g. http://127.0.0.1:40123), its scheme, host and port replace the given URL's. */
	private static final String SERVER_PROPERTY = "brivovia.payment.server";
	/**
	 * 15,000 ms, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT_MS = 15 * 1000;

	/**
	 * Posts the params as an application/x-www-form-urlencoded UTF-8 form.
	 * 
	 * @return the body of the answer, null when nothing came back
	 * @throws ClientProtocolException
	 *             when the server answers other than 200
	 */
	public byte[] request(String url, Map<String, String> params) throws IOException {
		URL target = target(url);
		Logs.d(TAG, "POST " + target);
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body must be written before getResponseCode, which completes the request and
			// waits for the answer.
			OutputStream out = conn.getOutputStream();
			out.write(formBody(params).getBytes("UTF-8"));
			out.close();

			int code = conn.getResponseCode();
			// For any code other than 200 the body is never read.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new ClientProtocolException("HTTP " + code + " from " + target);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			// An empty body comes back as null instead of an empty array, so callers must handle
			// null.
			return body.size() == 0 ? null : body.toByteArray();
		} finally {
			// Runs on every path, including the throw for a status other than 200.
			conn.disconnect();
		}
	}

	private static URL target(String url) throws IOException {
		URL given = new URL(url);
		String server = System.getProperty(SERVER_PROPERTY);
		if (TextUtils.isEmpty(server)) {
			return given;
		}
		URL base = new URL(server);
		// The given URL's path and query are kept, and its fragment is dropped. A property without
		// a port gives -1, which means the scheme's default port.
		return new URL(base.getProtocol(), base.getHost(), base.getPort(), given.getFile());
	}

	private static String formBody(Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are UTF-8 URL-encoded. A null value is sent as the text "null"
			// through String.valueOf.
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		return body.toString();
	}
}
