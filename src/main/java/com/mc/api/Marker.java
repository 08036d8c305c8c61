/*
 * Declares an empty interface with no methods or constants.
 */
package com.mc.api;

public interface Marker {
}
