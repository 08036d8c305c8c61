package com.pelnoren.chunk.app.image.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.pelnoren.chunk.app.image.core.assist.FailReason;

/**
 * 图片加载监听的空实现，按需重写其中的回调
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
