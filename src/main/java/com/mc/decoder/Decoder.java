/*
 * Declares an empty interface, with no methods, that VideoDecoder implements.
 */
package com.mc.decoder;

public interface Decoder {
}
