/*
 * Sends one HTTP POST to a path under a fixed base address and stores the status, body bytes and
 * headers in public fields. Each post call builds the URL with formatUrl, then sendHttpPostReq
 * opens the connection, writes the request body, and opens the response stream.
 * receiveHttpPostResponse then reads the reply, and finish always runs to close both streams,
 * record the status and headers, and disconnect. The body is a URL-encoded form built from fields
 * set with setBodyParam when any exist, and the raw postBody bytes otherwise; headers set with
 * setReqHeadParam likewise override headsMap. The connection and streams are held in fields across
 * these steps, so one instance should run one request at a time.
 */
package com.cyvolia.xnpa.services.interaction.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebHttpPostReq {
	
	/**
	 * Milliseconds, used for both the connect and read timeouts when the caller gives no positive
	 * timeout.
	 */
	private final int DEFAULT_REQ_TIMEOUT = 10000; // 10s
	
	/**
	 * Once this map exists, the postBody argument is never written on any later call.
	 */
	private Map<String, String> mBodyParamsMap = null;  
	private Map<String, String> mReqHeadParamsMap = null;
	
	/**
	 * Remains -1 unless finish reads a status; finish runs in a finally block, so this is set even
	 * after a failure.
	 */
	public int responseCode = -1;
	public byte[] responseContent = null;
	public Map<String, String> responseHeads = null;
	
	private HttpURLConnection mHttpConn = null; // HTTP Request
	/**
	 * Both streams are closed in finish, and neither is cleared between calls.
	 */
	private OutputStream mOutputStream = null; // post data stream
	private InputStream mInputStream = null; // received data stream
	
	/**
	 * Calling again with the same fieldName replaces the earlier value.
	 */
	public void setBodyParam(String fieldName, String value) {
		if(mBodyParamsMap == null) {
			mBodyParamsMap = new HashMap<String, String>(); // body param map
		}
		
		mBodyParamsMap.put(fieldName, value);
	}
	
	public void setReqHeadParam(String fieldName, String value) {
		if(mReqHeadParamsMap == null) {
			mReqHeadParamsMap = new HashMap<String, String>(); // request head param map
		}
		
		mReqHeadParamsMap.put(fieldName, value);
	}
	
	/*
	 * urlPath: Http request url
	 * postBody: Http post data, can be null
	 * headsMap: Http header map, can be null
	 * */
	public void post(String urlPath, byte[] postBody, Map<String, String> headsMap) throws Exception {
		// A null urlPath causes NullPointerException inside formatUrl.
		String fullUrl = formatUrl(urlPath);
		if (fullUrl == null) {
			throw new Exception("url is empty!");
		}
		
		try {			
			// -1 makes sendHttpPostReq use DEFAULT_REQ_TIMEOUT.
			sendHttpPostReq(fullUrl, postBody, headsMap, -1);
			receiveHttpPostResponse();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// An exception from finish replaces any exception already leaving the try block.
				finish();
			} catch (Exception e) {
				throw e;
			}
		}
	}
	
	/*
	 * urlPath: Http request url
	 * postBody: Http post data, can be null
	 * headsMap: Http headers, can be null
	 * timeout: request timeout
	 * */
	public void post(String urlPath, byte[] postBody, Map<String, String> headsMap, int timeout) throws Exception {
		String fullUrl = formatUrl(urlPath);
		if (fullUrl == null) {
			throw new Exception("url is empty!");
		}
		
		try {			
			sendHttpPostReq(fullUrl, postBody, headsMap, timeout);
			receiveHttpPostResponse();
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
		// For example, "upload" and "/upload" both give the base address followed by "/upload".
		if (urlPath.startsWith("/")) {
			return "http://api.service.example:5007".concat(urlPath);
		} else {
			return "http://api.service.example:5007".concat("/").concat(urlPath);
		}
	}
	
	/*
	 * prepare the post body, like key=value1&key2=value2
	 * */
	private String prepareBodyStr() {
		// Returning null tells sendHttpPostReq to write nothing.
		if (mBodyParamsMap == null || mBodyParamsMap.size() == 0) {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		
		// Both key and value are form-encoded, and pairs follow HashMap iteration order; {name="a
		// b"} gives "name=a+b".
		for (Map.Entry<String, String> entry : mBodyParamsMap.entrySet()) {
			String key = encodeFormField(entry.getKey());
			String value = encodeFormField(entry.getValue());
			
			// Each pair writes at least "=", so only the first pair goes without a leading "&".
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
		
		String bodyStr = sb.toString();
		sb.setLength(0);
		return bodyStr;
	}
	
	private static String encodeFormField(String s) {
		try {
			// String.valueOf turns null into "null" before encoding; UTF-8 is always supported, so
			// the catch is only there to satisfy the checked exception.
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/*
	 * send http post request
	 * */
	private void sendHttpPostReq(String url, byte[] postBody, Map<String, String> headsMap, int timeout) throws Exception {
		URL mUrl = new URL(url); // initial url
		mHttpConn = (HttpURLConnection) mUrl.openConnection();
		mHttpConn.setRequestMethod("POST");
		// Needed before getOutputStream can be used to send the body.
		mHttpConn.setDoOutput(true); // can send and post data
		mHttpConn.setDoInput(true); // read data from server
		mHttpConn.setUseCaches(false); // no cache
		
		// The instance header map fully replaces headsMap rather than being merged with it.
		if (mReqHeadParamsMap != null) { // set request head auth or others
			for (Map.Entry<String, String> entry : mReqHeadParamsMap.entrySet()) {
				mHttpConn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		} else if (headsMap != null) { // set request head auth or others
			for (Map.Entry<String, String> entry : headsMap.entrySet()) {
				mHttpConn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		
		// A timeout of 0 or below falls back to 10000 ms.
		if (timeout > 0) {
			mHttpConn.setConnectTimeout(timeout);
			mHttpConn.setReadTimeout(timeout);
		} else {
			mHttpConn.setConnectTimeout(DEFAULT_REQ_TIMEOUT);
			mHttpConn.setReadTimeout(DEFAULT_REQ_TIMEOUT);
		}
		
		// The headers and timeouts above must be set before this connect.
		mHttpConn.connect();
		
			// get output stream and write data
		mOutputStream = mHttpConn.getOutputStream();
		if (mBodyParamsMap != null) {			
			String bodyStr = prepareBodyStr();
			if(bodyStr != null) {
				// The encoded form is pure ASCII, so getBytes with the default charset gives the
				// same bytes everywhere.
				mOutputStream.write(bodyStr.getBytes());
			}
		} else {
			if(postBody != null) {
				mOutputStream.write(postBody);
			}
		}
		mOutputStream.flush();
		
		// The body must be written before this call; for error statuses it throws IOException, and
		// finish still records the code.
		mInputStream = mHttpConn.getInputStream();
	}
	
	/*
	 * receive response
	 * */
	private void receiveHttpPostResponse() throws Exception {
		ByteArrayOutputStream resultContent = new ByteArrayOutputStream();
		byte[] readBuf = new byte[1024];
		int readLen = -1;
		// Reads 1024-byte chunks until end of stream and keeps the whole body in memory; an empty
		// reply gives a zero-length array.
		while((readLen = mInputStream.read(readBuf)) != -1) {
			resultContent.write(readBuf, 0, readLen);
		}
		
		resultContent.flush();
		responseContent = resultContent.toByteArray();
		resultContent.close();
	}
	
	private void finish() throws Exception {
		// The input stream is closed first, then the output stream.
		if (mInputStream != null) {
			mInputStream.close();
		}
		
		if (mOutputStream != null) {
			mOutputStream.close();
		}
		
		// Null when no connection was ever opened, leaving responseCode at -1.
		if (mHttpConn == null) {
			return;
		}
		
		// The status and headers are taken before disconnect releases the connection.
		responseCode = mHttpConn.getResponseCode();
		
		Map<String, List<String>> heads = mHttpConn.getHeaderFields();
		if (heads != null && heads.size() > 0) {
			responseHeads = new HashMap<String, String>();
			
			// The status line appears under a null key; the values of each header are joined with
			// spaces and trimmed, so ["a","b"] becomes "a b", and an empty list gives "".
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
