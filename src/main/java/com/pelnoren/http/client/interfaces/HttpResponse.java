/*
 * Result of execute: status code, headers as a map, and raw body bytes.
 */
package com.pelnoren.http.client.interfaces;

import java.util.HashMap;

public interface HttpResponse {

    int getStatusCode();

    HashMap<String, String> getHeader();

    byte[] getResponseBody();
}
