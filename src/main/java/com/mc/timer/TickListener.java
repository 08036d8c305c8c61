/*
 * Receives timer start, stop and tick callbacks, each tick carrying elapsed milliseconds.
 */
package com.mc.timer;

public interface TickListener {
	
	void onTick(long elapsedMillis);

	void onStarted();
	
	void onStopped();

}
