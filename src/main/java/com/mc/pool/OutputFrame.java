/*
 * Marker interface with no methods that bounds the frame type of FrameOutputPool.
 */
package com.mc.pool;

public interface OutputFrame {
}
