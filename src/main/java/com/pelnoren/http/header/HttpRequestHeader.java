/*
 * Converts the builder's string map into an Apache BasicHeader array once, on the first getHeaders
 * call. Later calls return that same cached array, so map changes made after the first call never
 * show up.
 */
package com.pelnoren.http.header;

import com.pelnoren.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicHeader;

public class HttpRequestHeader {
	/**
	 * Stays null while the builder's map is null, so each getHeaders call retries the build until
	 * a map exists.
	 */
	private static BasicHeader[] basicHeader = null;

	private static void initHttpHeaders() {
		// Dereferences getBuilder() directly, so HttpManager.init must already have run.
		HashMap<String, String> hashMap = HttpManager.getBuilder()
				.getHashMap();
		if (hashMap != null) {
			if (basicHeader == null) {
				basicHeader = new BasicHeader[hashMap.size()];
			}
			int i = 0;
			// Header order follows HashMap iteration order, not the order the entries were put in.
			for (Map.Entry<String, String> value : hashMap.entrySet()) {
				basicHeader[i] = new BasicHeader(value.getKey(), value.getValue());
				i++;
			}
		}
	}

	public static BasicHeader[] getHeaders() {
		if (basicHeader == null) {
			initHttpHeaders();
		}
		return basicHeader;
	}
}
