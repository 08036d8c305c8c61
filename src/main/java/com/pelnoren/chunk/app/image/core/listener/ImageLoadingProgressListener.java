/*
 * Callback reporting current and total progress for an image URI and its view.
 */
package com.pelnoren.chunk.app.image.core.listener;

import android.view.View;

/**
 * 图片加载进度更新
 * 
 */
public interface ImageLoadingProgressListener {
	void onProgressUpdate(String imageUri, View view, int current, int total);
}
