/*
 * Sends an optional JSON body to a URL and reads the reply, which is parsed as JSON when the
 * content type says so and otherwise kept as text. The jsonRest and jsonArrayRest overloads go
 * through jsonRestGeneric, which calls jsonRequest with fixed timeouts, logs failures and returns
 * null instead of throwing. jsonRequest is the lower-level call that returns the status code, the
 * parsed reply and any raw error text together.
 */
package com.fenrerix.jsonrpc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonRest {
	private static Logger log = LoggerFactory.getLogger(JsonRest.class);
	/**
	 * response holds the parsed JSON for JSON replies; error holds the raw body text for any other
	 * content type.
	 */
	public static class RequestResponse {
		public int httpCode;
		public Object response;
		public String error;
		public RequestResponse(int http_code, Object resp, String err) {
			httpCode = http_code;
			response = resp;
			error = err;
		}
	}
	
	public static JSONObject jsonRest(String uri, Map<String, String> headers, JSONObject request) {
		return jsonRest(uri, null, headers, request);
	}
	public static JSONObject jsonRest(String uri, String methodName, Map<String, String> headers, JSONObject request) {
		// The cast is outside the catch in jsonRestGeneric, so a reply of the other JSON type
		// throws ClassCastException to the caller.
		return (JSONObject)jsonRestGeneric(uri, methodName, headers, request);
	}

	public static JSONArray jsonArrayRest(String uri, Map<String, String> headers, JSONObject request) {
		return jsonArrayRest(uri, null, headers, request);
	}	
	public static JSONArray jsonArrayRest(String uri, String methodName, Map<String, String> headers, JSONObject request) {
		return (JSONArray)jsonRestGeneric(uri, methodName, headers, request);
	}	
	
	public static Object jsonRestGeneric(String uri, String methodName, Map<String, String> headers, JSONObject request) {
		try {
			// Timeouts are 3 seconds to connect and 10 seconds to read.
			RequestResponse result = jsonRequest(uri, methodName, headers, request, 3000, 10000);
			if (result.response != null) {
				return result.response;
			} else {
				// A reply with no parsed JSON and a status below 400, such as a text body with
				// 200, returns null without a log entry.
				if (result.httpCode >= 400) {
					log.warn("JSON/REST Error code: {} Message:{}", result.httpCode, (result.error != null ? result.error : "N/A" ));
				}
			}
		} catch (Exception e) {
			log.warn("JSON/REST Exc", e);
		}
		return null;
	}
	
	public static RequestResponse jsonRequest(String uri, String methodName, Map<String, String> headers, JSONObject request, int connectTimeout, int readTimeout) throws Exception {
		URL url = new URL(uri);
		URLConnection urlConn = url.openConnection();
		// A zero or negative timeout leaves the connection's default.
		if (connectTimeout>0)			
			urlConn.setConnectTimeout(connectTimeout);
		if (readTimeout>0)
			urlConn.setReadTimeout(readTimeout);
		urlConn.setRequestProperty("Connection", "close");
		// A null method keeps the default method; HttpURLConnection switches GET to POST once a
		// body is written.
		if (methodName != null) ((HttpURLConnection)urlConn).setRequestMethod(methodName);
		urlConn.addRequestProperty("Accept-Encoding", "gzip");
		urlConn.addRequestProperty("Content-Type", "application/json");
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				urlConn.addRequestProperty(header.getKey(), header.getValue());
			}
		}
		OutputStream req_out = null;
		if (request != null) {
			urlConn.setDoOutput(true);
			byte[] jsonBytes = request.toJSONString().getBytes("UTF-8");
			req_out = urlConn.getOutputStream();
			req_out.write(jsonBytes);
			req_out.flush();
		}
		
		Object result = null;
		InputStream stream = null;

		// HttpURLConnection throws from getInputStream for error statuses, and in that case the
		// body is read from the error stream instead.
		try {
			stream = urlConn.getInputStream();
		} catch (IOException e) {
			if (urlConn instanceof HttpURLConnection) {
				stream = ((HttpURLConnection)urlConn).getErrorStream();
			} else {
				throw e;
			}
		}
		
		String encoding = urlConn.getContentEncoding();
		String content = urlConn.getContentType();
		// The reply is unzipped only when the server reports gzip, which the Accept-Encoding
		// header asks for.
		if (encoding != null && true == encoding.contains("gzip")) {
			stream = new GZIPInputStream(stream);
		}
		String error = null;
		// The content type is matched without regard to case and may carry parameters such as a
		// charset, but the body is always decoded as UTF-8.
		if (content != null && content.toLowerCase().startsWith("application/json") ) {
			
			Reader reader = new InputStreamReader(stream, Charset.forName("UTF-8"));
			try {
				JSONParser parser = new JSONParser();
				result = parser.parse(reader);
			} finally {
				reader.close();
				if (req_out != null) {
					req_out.close();
				}
			}
		} else {
			// For a reply that is not JSON, the whole body is read byte by byte and returned as
			// error text.
			BufferedInputStream data = new BufferedInputStream(stream);
			ByteArrayOutputStream resp = new ByteArrayOutputStream();
			try {
				int ch = data.read();
				while (ch != -1) {
					resp.write( (byte) ch);
					ch	= data.read();
				}
			} finally {
				data.close();
			}
			error = resp.toString("UTF-8");
		}
		
		if (req_out != null) {
			req_out.close();
		}
		
		// Connections that are not HTTP report 200, and a failure to read the status is reported
		// as 400.
		int http_code = 200;
		if (urlConn instanceof HttpURLConnection) {
			try {
				http_code = ((HttpURLConnection)urlConn).getResponseCode();
			} catch (IOException e) {
				http_code = 400;
			}
		}
		return new RequestResponse(http_code, result, error);
	}	
	
}
