/*
 * Sends one HTTP PUT to a path under the shared URL prefix and stores the reply in the public
 * fields. A caller may first fill the body or header parameter maps, then calls put. put builds
 * the URL, opens the connection and writes the body in sendHttpPutReq, then reads the body in
 * receiveHttpPutResponse. It always ends in finish, which closes both streams and fills
 * responseCode and responseHeads. The parameter maps are never cleared, so a reused instance sends
 * them again.
 */
package com.cyvolia.xnpa.services.interaction.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 客户端Put请求组件<br/>
 * 使用方式：<br/>
 * native:<br/>
 * 	step1：设置body param或reqhead param<br/>
 * 	step2：调用put方法<br/>
 * Users should set body param (and) or reqhead param for the first, and then call put method.
 */
public class WebHttpPutReq {
	/**
	 * Set for each request in sendHttpPutReq and read back in finish; null means no connection was
	 * opened.
	 */
	private HttpURLConnection mHttpConn = null;
	/**
	 * When non-null this replaces the reqBody argument of put; only setBodyParam creates it, so it
	 * is never empty.
	 */
	private Map<String, String> mBodyParamsMap = null;
	private Map<String, String> mReqHeadParamsMap = null;
	private OutputStream mOutputStream = null;
	private InputStream mInputStream = null;
	/**
	 * Used, in milliseconds, for both the connect and read timeouts whenever put gets a timeout of
	 * zero or less.
	 */
	private final int DEFAULT_REQ_TIMEOUT = 10000;

	public int responseCode = -1;
	/**
	 * Each header name maps to its values joined by single spaces, e.g. values "a" and "b" become
	 * "a b".
	 */
	public Map<String, String> responseHeads = null;
	public byte[] responseContent = null;

	public void setBodyParam(String key, String val) {
		if (mBodyParamsMap == null) {
			mBodyParamsMap = new HashMap<String, String>();
		}
		mBodyParamsMap.put(key, val);
	}

	/**
	 * 设置请求头参数，设置后put方法传入的请求头将被忽略<br/>
	 */
	public void setReqHeadParam(String key, String val) {
		if (mReqHeadParamsMap == null) {
			mReqHeadParamsMap = new HashMap<String, String>();
		}
		mReqHeadParamsMap.put(key, val);
	}

	/**
	 * Passes -1 as the timeout, so the connection uses DEFAULT_REQ_TIMEOUT.
	 */
	public void put(String url, byte[] reqBody, Map<String, String> reqHead)
			throws Exception {
		url = formatUrl(url);
		if (url == null) {
			throw new Exception("url is empty!");
		}
		try {
			sendHttpPutReq(url, reqBody, reqHead, -1);
			receiveHttpPutResponse();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// Runs even when sending or reading failed, so the response code and headers are
				// still captured whenever a connection was opened.
				finish();
			} catch (Exception e) {
				throw e;
			}
		}
	}

	public void put(String url, byte[] reqBody, Map<String, String> reqHead,
			int timeout) throws Exception {
		url = formatUrl(url);
		if (url == null) {
			throw new Exception("url is empty!");
		}
		try {
			sendHttpPutReq(url, reqBody, reqHead, timeout);
			receiveHttpPutResponse();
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

	/**
	 * Adds a slash between the prefix and the path only when the path lacks one, so "/a" and "a"
	 * both become prefix + "/a".
	 */
	private String formatUrl(String url) {
		if (url.startsWith("/")) {
			String urlPrefix = WebTaskHelper.WEB_URL_PERFIX; // 这里使用默认的url前缀
			url = urlPrefix.concat(url);
		} else {
			String urlPrefix = WebTaskHelper.WEB_URL_PERFIX; // 这里使用默认的url前缀
			url = urlPrefix.concat("/").concat(url);
		}
		return url;
	}

	/**
	 * Joins body parameters as key=val pairs separated by '&', e.g. {a=1, b=2} gives "a=1&b=2" or
	 * "b=2&a=1" in HashMap iteration order; keys and values are appended as given.
	 */
	private String prepareBodyStr() {
		String res = null;
		if (mBodyParamsMap == null || mBodyParamsMap.size() == 0) {
			return null;
		}
		StringBuffer sbf = new StringBuffer();
		Iterator<Entry<String, String>> iter = mBodyParamsMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			String val = (String) entry.getValue();
			if (sbf.length() < 1) {
				sbf.append(key).append("=").append(val);
			} else {
				sbf.append("&").append(key).append("=").append(val);
			}
		}
		res = sbf.toString();
		sbf.setLength(0);
		return res;
	}

	private void sendHttpPutReq(String url, byte[] reqBody,
			Map<String, String> reqHead, int timeout) throws Exception {
		URL urlSend = new URL(url);

		// conn
		mHttpConn = (HttpURLConnection) urlSend.openConnection();
		mHttpConn.setRequestMethod("PUT");
		mHttpConn.setDoOutput(true);
		mHttpConn.setDoInput(true);
		mHttpConn.setUseCaches(false);
		// set headers
		if (mReqHeadParamsMap != null) { // 针对特殊需求，封装请求头
			Iterator<Entry<String, String>> iter = mReqHeadParamsMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				String val = (String) entry.getValue();
				mHttpConn.setRequestProperty(key, val);
			}
		} else {
			if (reqHead != null) { // 自定义请求头，在没有封装的情况下使用
				Iterator<Entry<String, String>> iter = reqHead.entrySet()
						.iterator();
				while (iter.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					String val = (String) entry.getValue();
					mHttpConn.setRequestProperty(key, val);
				}
			}
		}
		if (timeout > 0) {
			mHttpConn.setConnectTimeout(timeout);
			mHttpConn.setReadTimeout(timeout);
		} else {
			mHttpConn.setConnectTimeout(DEFAULT_REQ_TIMEOUT);
			mHttpConn.setReadTimeout(DEFAULT_REQ_TIMEOUT);
		}

		// write in
		mHttpConn.connect();
		mOutputStream = mHttpConn.getOutputStream();
		// Body bytes come from the parameter map when one was set, otherwise from reqBody; with
		// neither, an empty body is sent.
		if (mBodyParamsMap != null) { // 针对特殊需求，封装请求体
			String bodyStr = prepareBodyStr();
			if (bodyStr != null) {
				mOutputStream.write(bodyStr.getBytes());
			}
		} else if (reqBody != null) { // 请求体传byte数组，在没有封装的情况下使用
			mOutputStream.write(reqBody);
		}
		mOutputStream.flush();

		// prepare to read
		mInputStream = mHttpConn.getInputStream();
	}

	/**
	 * Reads the whole body in 1024-byte chunks into responseContent; an empty body gives a
	 * zero-length array.
	 */
	private void receiveHttpPutResponse() throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int retLen = 0;
		while ((retLen = mInputStream.read(buf)) != -1) {
			bo.write(buf, 0, retLen);
		}
		bo.flush();
		responseContent = bo.toByteArray();
		bo.close();
	}

	private void finish() throws Exception {
		// The streams are closed before the status and headers are read, and the connection is
		// disconnected last.
		if (mInputStream != null) {
			mInputStream.close();
		}

		if (mOutputStream != null) {
			mOutputStream.close();
		}

		// A failure before openConnection leaves no connection, so the response fields keep the
		// values from any earlier call.
		if (mHttpConn == null) {
			return;
		}
		responseCode = mHttpConn.getResponseCode();
		// headers
		Map<String, List<String>> heads = mHttpConn.getHeaderFields();
		if (heads != null && heads.size() > 0) {
			responseHeads = new HashMap<String, String>();
			Iterator<Entry<String, List<String>>> iter = heads.entrySet()
					.iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				List<String> val = (List<String>) entry.getValue();
				String realVal = "";
				if (val != null && val.size() > 0) {
					StringBuffer sbf = new StringBuffer();
					for (String eachVal : val) {
						sbf.append(eachVal).append(" ");
					}
					realVal = sbf.toString().trim();
					sbf.setLength(0);
				}
				responseHeads.put(key, realVal);
			}
		}
		mHttpConn.disconnect();
	}
}
