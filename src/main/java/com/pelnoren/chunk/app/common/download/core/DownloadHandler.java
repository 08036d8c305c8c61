/*
 * Declares cancel, whose body ignores its argument and does nothing.
 */
package com.pelnoren.chunk.app.common.download.core;

public class DownloadHandler {
	public void cancel(boolean mayInterruptIfRunning) {}

}
