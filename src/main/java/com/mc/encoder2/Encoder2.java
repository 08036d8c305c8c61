/*
 * Marker interface with no members, implemented by MediaEncoder.
 */
package com.mc.encoder2;

public interface Encoder2 {
}
