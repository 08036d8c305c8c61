/*
 * Adapter for ImageLoadingListener in which subclasses must implement only onLoadingComplete. The
 * cancel, failure and start callbacks, including the interface's default scheme-aware
 * onLoadingStarted, do nothing unless overridden.
 */
package com.pelnoren.chunk.app.image.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.pelnoren.chunk.app.image.core.assist.FailReason;

/**
 * 图片加载监听
 * 
 */
public abstract class ImageLoadingListenerComplete implements ImageLoadingListener {

	@Override
	public abstract void onLoadingComplete(String uri, View imageView, Bitmap bitmap);

	@Override
	public void onLoadingCancelled(String uri, View imageView) {
	}

	@Override
	public void onLoadingFailed(String uri, View imageView, FailReason failReason) {
	}
	
	@Override
	public void onLoadingStarted(String uri, View imageView) {
	}
}
