/*
 * Download failure carrying a response code. For example, (404, null) gives the message "response
 * 404,null", while the message-only constructor reports "response null,<message>" with code 0.
 */
package com.pelnoren.chunk.app.image.core.download;

/**
 * 
 * 图片下载异常
 */
public class IODownloadException extends Exception {

	private final int mResponseCode;

	IODownloadException(int pResponseCode, String pResponseMessage) {
		super("response " + pResponseCode + "," + (pResponseMessage == null ? "null" : pResponseMessage));
		this.mResponseCode = pResponseCode;
	}

	public IODownloadException(String message) {
		super("response null" + "," + (message == null ? "null" : message));
		this.mResponseCode = 0;
	}
	
	public int getResponseCode() {
		return this.mResponseCode;
	}
}
