/*
 * Tracks HTTP requests in flight by a text key built from method, host, interface and parameters.
 * Keys live in one shared bounded queue: HttpRequestTask adds a key before sending to refuse
 * duplicates, removes it on finish or cancel, and uses it as the client tag that cancelRequestTask
 * cancels by. Each queue method locks the queue so the contains check and the change happen
 * together.
 */
package com.pelnoren.chunk.app.tools.http.request;

import android.app.Activity;
import android.text.TextUtils;

import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.httpenum.HttpMethodEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpRequestUtils {
	
	/**
	 * At most 64 keys can be in flight at once; offer fails beyond that.
	 */
	private static final int CAPACITY_COUNT = 64;
	public static final BlockingQueue<String> apiBlockingQueue = new LinkedBlockingQueue<String>(CAPACITY_COUNT);

	/**
	 * No hash is computed; the key is the readable method, host, interface and parameter text. A
	 * null builder gives "".
	 */
	public static String generateMd5RequestUrl(HttpRequestBuilder builder) {
		return builder == null ? "" : generateMd5RequestUrl(builder.host, builder.interfaceName, builder.paramMap, builder.httpMethodEnum);
	}

	public static String generateMd5RequestUrl(String host, String interfaceName, HttpMethodEnum httpMethodEnum) {
		return generateMd5RequestUrl(host, interfaceName, null, httpMethodEnum);
	}

	private static String generateMd5RequestUrl(String host, String interfaceName,
			HashMap<String, String> paramMap, HttpMethodEnum httpMethodEnum) {
		// Empty host, empty interface or no method gives "", which every queue method treats as no
		// key.
		if(TextUtils.isEmpty(host) || TextUtils.isEmpty(interfaceName)
				|| httpMethodEnum == null) {
			return "";
		}
		
		StringBuilder baseUrlBuilder = new StringBuilder(host);
		baseUrlBuilder.append(interfaceName);
		// Example: method name M, host "h/", interface "api" and params {a="x y", _time="9"} give
		// "M/h/api?a=x+y&"; _time is skipped and the value is URL-encoded.
		if(paramMap != null && paramMap.size() > 0) {
			baseUrlBuilder.append("?");
			for(Map.Entry<String, String> mapEntry : paramMap.entrySet()) {
				String key = mapEntry.getKey();
				// Timestamp and signature change per attempt, so they are left out of the request key
				if(TextUtils.equals(key, "_time")
						|| TextUtils.equals(key, "_sign")) {
					continue;
				}
				String value = mapEntry.getValue();
				// A null value becomes an empty value, but an empty parameter name makes the whole
				// key "".
				if(value == null) {
					value = "";
				}
				if (TextUtils.isEmpty(key)) {
					return "";
				}
				try {
					baseUrlBuilder.append(String.format("%s=%s&", key, URLEncoder.encode(value, "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					baseUrlBuilder = new StringBuilder();
				}
			}
		}
		String returnMD5String = baseUrlBuilder.toString();
		if(!TextUtils.isEmpty(returnMD5String)) {
			// The method prefix keeps the same URL sent with different methods apart.
			baseUrlBuilder.insert(0, httpMethodEnum.getName() + "/");
		}
		return baseUrlBuilder.toString();
	}
	
	public static boolean addToBlockingQueue(HttpRequestBuilder builder) {
		// The lock makes contains plus offer atomic, so two threads cannot both queue the same
		// key.
		synchronized (apiBlockingQueue) {
			boolean returnValue = false;
			if(builder != null ) {
				String md5Request = generateMd5RequestUrl(builder);
				if(!TextUtils.isEmpty(md5Request) && !apiBlockingQueue.contains(md5Request)) {
					returnValue = apiBlockingQueue.offer(md5Request);
				}
			}
			return returnValue;
		}
	}
	
	public static void removeFromBlockingQueue(HttpRequestBuilder builder) {
		synchronized (apiBlockingQueue) {
			if(builder != null) {
				String md5Request = generateMd5RequestUrl(builder);
				if(!TextUtils.isEmpty(md5Request) && apiBlockingQueue.contains(md5Request)) {
					apiBlockingQueue.remove(md5Request);
				}
			}
		}
	}
	
	/**
	 * Returns the key only while it is queued, otherwise "".
	 */
	public static String getFromBlockingQueue(HttpRequestBuilder builder) {
		synchronized (apiBlockingQueue) {
			String returnValue = "";
			String md5Request = generateMd5RequestUrl(builder);
			if(!TextUtils.isEmpty(md5Request) && apiBlockingQueue.contains(md5Request)) {
				returnValue = md5Request;
			}
			return returnValue;
		}
	}

	public static void cancelRequestTaskByActivity(Activity activity) {
		// Cancels all client requests tied to the activity; skipped when it is already finishing.
		if(activity != null && !activity.isFinishing()) {
			if(HttpClientEx.getHttpClient() != null) {
				HttpClientEx.getHttpClient().cancelRequests(activity, true);
			}
		}
	}
	
	/**
	 * Returns true when the builder's key is in flight and a client exists to cancel by that tag.
	 */
	public static boolean cancelRequestTask(HttpRequestBuilder builder) {
		boolean isCancelled = false;
		if(builder != null && builder.context != null) {
			String md5Request = getFromBlockingQueue(builder);
			if(!TextUtils.isEmpty(md5Request)) {
				if(HttpClientEx.getHttpClient() != null) {
					isCancelled = true;
					HttpClientEx.getHttpClient().cancelRequest(md5Request);
				}
			}
		}
		return isCancelled;
	}
}
