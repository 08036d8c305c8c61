package com.pelnoren.chunk.app.image.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;

/**
 * 图片加载监听
 * 
 */
public interface ImageLoadingListener {
	/**
	 * Called when a load begins, before any failure, completion or cancel callback.
	 */
	public void onLoadingStarted(String uri, View imageView);
	public void onLoadingFailed(String uri, View imageView, FailReason failReason);
	public void onLoadingComplete(String uri, View imageView, Bitmap bitmap);
	public void onLoadingCancelled(String uri, View imageView);

	/**
	 * Called when the image is read from its source (not from a cache), with the source's scheme
	 * and the start time in milliseconds.
	 */
	default void onLoadingStarted(String uri, ImageDownloader.Scheme scheme, long start) {
	}
}
