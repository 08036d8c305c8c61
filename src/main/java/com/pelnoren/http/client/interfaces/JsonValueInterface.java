/*
 * Contract for values that hand back their own already-escaped JSON bytes.
 */
package com.pelnoren.http.client.interfaces;

public interface JsonValueInterface {
    public byte[] getEscapedJsonValue();
}
