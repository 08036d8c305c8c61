/*
 * Empty marker type with no members; VideoEncoder is one implementation.
 */
package com.mc.encoder3;

public interface EncoderTag {
}
