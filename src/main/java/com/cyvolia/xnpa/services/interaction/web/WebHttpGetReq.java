/*
 * Sends one HTTP GET to a path under a fixed base address and stores the status, body bytes and
 * headers in public fields for the caller to read afterward. Each get call builds the URL with
 * formatUrl, opens and configures the connection in sendHttpGetReq, and reads the body in
 * receiveHttpGetResponse. finish then always runs: it closes the stream, records the status and
 * headers, and disconnects. Parameter and header maps filled through setReqParam and
 * setReqHeadParam take precedence over the maps passed to get. The connection and stream live in
 * fields shared by these steps, so one instance should serve one request at a time.
 */
package com.cyvolia.xnpa.services.interaction.web;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebHttpGetReq {
	
	/**
	 * Milliseconds; applied to both the connect and read timeouts when no positive timeout is
	 * passed.
	 */
	private final int DEFAULT_REQ_TIMEOUT = 10000; // 10s
	
	/**
	 * Kept for the life of the instance once created, and always preferred over the paramsMap
	 * argument of later get calls.
	 */
	private Map<String, String> mReqParamsMap = null; 
	private Map<String, String> mReqHeadParamsMap = null;
	
	/**
	 * Holds -1 until finish reads a status from an opened connection; because finish runs in a
	 * finally block, this happens even after a failed request.
	 */
	public int responseCode = -1;
	public byte[] responseContent = null;
	public Map<String, String> responseHeads = null;
	
	/**
	 * Shared between the send, receive and finish steps and never cleared between calls.
	 */
	private HttpURLConnection mHttpConn = null; // HTTP Request
	private InputStream mInputStream = null; // received data stream
	
	/**
	 * A repeated fieldName overwrites its earlier value.
	 */
	public void setReqParam(String fieldName, String value) {
		if(mReqParamsMap == null) {
			mReqParamsMap = new HashMap<String, String>(); // url requst param map
		}
		
		mReqParamsMap.put(fieldName, value);
		
	}

	public void setReqHeadParam(String fieldName, String value) {
		if(mReqHeadParamsMap == null) {
			mReqHeadParamsMap = new HashMap<String, String>(); // request head param map
		}
		
		mReqHeadParamsMap.put(fieldName, value);
	}
	
	/*
	 * urlPath: Http request url
	 * paramsMap: Http request param map, can be null
	 * headsMap: Http header map, can be null
	 * */
	public void get(String urlPath, Map<String, String> paramsMap, Map<String, String> headsMap) throws Exception {
		// formatUrl throws NullPointerException if urlPath is null.
		String fullUrl = formatUrl(urlPath);
		if (fullUrl == null) {
			throw new Exception("url is empty!");
		}
		
		try {			
			// -1 selects DEFAULT_REQ_TIMEOUT.
			sendHttpGetReq(fullUrl, paramsMap, headsMap, -1);
			receiveHttpGetResponse();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// If finish throws, its exception replaces any exception already propagating from
				// the try block.
				finish();
			} catch (Exception e) {
				throw e;
			}
		}
	}
	
	/*
	 * urlPath: Http request url
	 * paramsMap: Http request param map, can be null
	 * headsMap: Http header map, can be null
	 * timeout: request timeout
	 * */
	public void get(String urlPath, Map<String, String> paramsMap, Map<String, String> headsMap, int timeout) throws Exception {
		String fullUrl = formatUrl(urlPath);
		if (fullUrl == null) {
			throw new Exception("url is empty!");
		}
		
		try {			
			sendHttpGetReq(fullUrl, paramsMap, headsMap, timeout);
			receiveHttpGetResponse();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				finish();
			} catch (Exception e) {
				throw e;
			}
		}
	}
	
	/*
	 * add the request url prefix
	 * */
	private String formatUrl(String urlPath) {
		// For example, "list" and "/list" both give the base address followed by "/list".
		if (urlPath.startsWith("/")) {
			return "http://api.service.example:5007".concat(urlPath);
		} else {
			return "http://api.service.example:5007".concat("/").concat(urlPath);
		}
	}
	
	/*
	 * prepare the url params, like key=value1&key2=value2
	 * */
	private String prepareParamsStr(Map<String, String> paramsMap) {
		// An empty result tells sendHttpGetReq to leave off the "?".
		if (paramsMap == null || paramsMap.size() == 0) {
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		
		// No URL encoding is applied, and the pair order follows HashMap iteration; a null value
		// is written as "null", so {q=x} gives "q=x".
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			
			// Every entry writes at least "=", so only the first entry skips the "&" separator.
			if (sb.length() < 1) {
				sb.append(key);
				sb.append("=");
				sb.append(value);
			} else {
				sb.append("&");
				sb.append(key);
				sb.append("=");
				sb.append(value);
			}
		}
		
		String paramsStr = sb.toString();
		sb.setLength(0);
		return paramsStr;
	}
	
	private void sendHttpGetReq(String urlPath, Map<String, String> paramsMap, Map<String, String> headsMap, int timeout) throws Exception {
		
		String paramsStr = null;
		// Once setReqParam has been called, the paramsMap argument has no effect.
		if(mReqParamsMap != null) {
			paramsStr = prepareParamsStr(mReqParamsMap);
		} else {
			paramsStr = prepareParamsStr(paramsMap);
		}
		
		String fullUrl = null;
		// For example, ".../list" with params "page=2" becomes ".../list?page=2".
		if(!TextUtils.isEmpty(paramsStr)) {
			fullUrl = urlPath.concat("?").concat(paramsStr);
		} else {
			fullUrl = urlPath;
		}
		
		URL mUrl = new URL(fullUrl); // initial url
		mHttpConn = (HttpURLConnection) mUrl.openConnection();
		mHttpConn.setRequestMethod("GET");
		mHttpConn.setDoInput(true); // read data from server
		mHttpConn.setUseCaches(false); // no cache
		
		// This is either/or, not a merge: headsMap is used only when no header was set through
		// setReqHeadParam.
		if (mReqHeadParamsMap != null) { // set request head auth or others
			for (Map.Entry<String, String> entry : mReqHeadParamsMap.entrySet()) {
				mHttpConn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		} else if (headsMap != null) { // set request head auth or others
			for (Map.Entry<String, String> entry : headsMap.entrySet()) {
				mHttpConn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		
		// Zero and negative values both fall back to 10000 ms.
		if (timeout > 0) {
			mHttpConn.setConnectTimeout(timeout);
			mHttpConn.setReadTimeout(timeout);
		} else {
			mHttpConn.setConnectTimeout(DEFAULT_REQ_TIMEOUT);
			mHttpConn.setReadTimeout(DEFAULT_REQ_TIMEOUT);
		}
		
		mHttpConn.connect();
		// For error statuses, getInputStream throws IOException, so the body is not read; finish
		// still runs and records the status.
		mInputStream = mHttpConn.getInputStream();
	}
	
	/*
	 * receive response
	 * */
	private void receiveHttpGetResponse() throws Exception {
		ByteArrayOutputStream resultContent = new ByteArrayOutputStream();
		byte[] readBuf = new byte[1024];
		int readLen = -1;
		// Copies the body in 1024-byte chunks until read returns -1, so the full response is held
		// in memory.
		while((readLen = mInputStream.read(readBuf)) != -1) {
			resultContent.write(readBuf, 0, readLen);
		}
		
		resultContent.flush();
		responseContent = resultContent.toByteArray();
		resultContent.close();
	}
	
	private void finish() throws Exception {
		if (mInputStream != null) {
			mInputStream.close();
		}
		
		// Null only if no connection was ever opened, in which case responseCode stays -1.
		if (mHttpConn == null) {
			return;
		}
		
		// Read before disconnect, because disconnect releases the connection.
		responseCode = mHttpConn.getResponseCode();
		
		Map<String, List<String>> heads = mHttpConn.getHeaderFields();
		if (heads != null && heads.size() > 0) {
			responseHeads = new HashMap<String, String>();
			
			// The null key that HttpURLConnection uses for the status line is stored as-is; the
			// values of each header are joined with single spaces and trimmed, so ["x","y"]
			// becomes "x y".
			for (Map.Entry<String, List<String>> entry : heads.entrySet()) {
				String headName = entry.getKey();
				String headValue = "";
				
				List<String> list = entry.getValue();
				if (list != null && list.size() > 0) {
					StringBuffer resultBuf = new StringBuffer();
					for (String value : list) {
						resultBuf.append(value).append(" ");
					}
					
					headValue = resultBuf.toString().trim();
					resultBuf.setLength(0);
				}
				
				responseHeads.put(headName, headValue);
			}
		}
		
		mHttpConn.disconnect();
	}
	
}
