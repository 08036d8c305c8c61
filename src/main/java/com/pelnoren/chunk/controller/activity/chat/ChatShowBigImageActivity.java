/*
 * Shows one chat image full screen and lets the user save it. The "url" extra decides the loading:
 * http or https addresses go through ImageLoader with placeholder options, and anything else is
 * set as a URI. Tapping the photo or the view around it closes the screen. The save button carries
 * the URL in its tag; when read-storage permission is granted, a network image is loaded again and
 * saved in the load callback, while a local file is decoded and saved at once under a time-stamped
 * PNG name. Either path shows a toast on success.
 */
package com.pelnoren.chunk.controller.activity.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.thirdparty.photoview.PhotoView;
import com.pelnoren.chunk.thirdparty.photoview.PhotoViewAttacher;
import com.pelnoren.party.R;

import java.io.File;

public class ChatShowBigImageActivity extends BaseActivity {

	/**
	 * Built in receiveParam and used by initViews, so receiveParam must run first.
	 */
	private DisplayImageOptions    mItemDisplayImageLocalOptions;
	/**
	 * Filled with System.currentTimeMillis(), so a value of 1234567 gives "1234567.png".
	 */
	private static final String FILE_NAME = "%s.png";

	@Override
	public void receiveParam() {
		DisplayImageOptions.Builder builder = LoadImageUtils.getBuilder();
		builder.showImageForEmptyUri(R.drawable.chat_conversation_pic_fail)
				.showImageOnFail(R.drawable.chat_conversation_pic_fail)
				.showImageOnLoading(R.drawable.chat_conversation_pic_default);
		mItemDisplayImageLocalOptions = builder.build();
	}

	@Override
	public void initData() {
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initViews() {
		setContentView(R.layout.chat_show_big_image_layout);
		Intent intent = this.getIntent();
		if (intent == null) {
			return;
		}
		BaseTextView saveView = (BaseTextView) this.findViewById(R.id.photoSaveView);
		saveView.setOnClickListener(onBaseClickListener);
		String mUrl = intent.getStringExtra("url");
		final PhotoView photoView = (PhotoView) this.findViewById(R.id.photoView);
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
		// The view tap covers touches outside the drawn image, so any tap closes the screen.
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
		if (!TextUtils.isEmpty(mUrl)) {
			if (isNetWork(mUrl)) {
				ImageLoader.getInstance()
						.displayImage(mUrl, photoView, mItemDisplayImageLocalOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// CENTER_INSIDE keeps the placeholder and failure drawables at
								// their own size rather than scaling them up; FIT_CENTER is
								// applied once the real bitmap arrives.
								photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			} else {
				photoView.setImageURI(Uri.parse(mUrl));
			}
			// The tag is set only for a non-empty URL, so the save handler sees nothing to save
			// otherwise.
			saveView.setTag(mUrl);
		}
	}

	/**
	 * A substring test, not a prefix test: the scheme may appear anywhere in the string.
	 */
	private boolean isNetWork(String urls) {
		if (urls.contains("http://") || urls.contains("https://")) {
			return true;
		} else {
			return false;
		}
	}

	private Bitmap cpSaveImage(String mUrl) {
		Bitmap screenBmp = null;
		if (!TextUtils.isEmpty(mUrl)) {
			try {
				if (mUrl.contains("file://")) {
					mUrl = mUrl.replace("file://", "");
				}
				File file = new File(mUrl);
				if (file.exists()) {
					//BitmapFactory.Options方式加载图片
					BitmapFactory.Options opt = new BitmapFactory.Options();
					//设置加载图片的颜色数为16bit，默认是RGB_8888，表示24bit颜色和透明通道，但一般用不上
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					//设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收.
					opt.inPurgeable = true;
					//设置位图可以共享一个引用，不可变的数据源
					opt.inInputShareable = true;
					//解析本地图片
					screenBmp = BitmapFactory.decodeFile(mUrl, opt);
				}
			} catch (Exception e) {
			}
		}
		return screenBmp;
	}

	final private OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
			case R.id.photoSaveView:
				Object tag = v.getTag();
				if (tag instanceof String) {
					String filePath = (String) tag;
					if (!TextUtils.isEmpty(filePath)) {
						// Only read permission is checked; when it is not granted, the click does
						// nothing.
						int permissionCheck = ContextCompat
								.checkSelfPermission(ChatShowBigImageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
						if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
							if (isNetWork(filePath)) {
								onSaveImage(filePath);
							} else {
								Bitmap bitmap = cpSaveImage(filePath);
								// A false result, such as from a failed decode, just skips the
								// toast.
								boolean writeResult = BitmapUtil.saveBitmap(ChatShowBigImageActivity.this, bitmap, String
										.format(FILE_NAME, System.currentTimeMillis()));
								if (writeResult) {
									ToastUtils.showText(R.string.down_load_success);
								}
								// The decoded bitmap is only used for saving, so release it now.
								if (bitmap != null && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The save happens asynchronously in onLoadingComplete; a failed or cancelled load saves
	 * nothing and shows no message.
	 */
	private void onSaveImage(String filePath) {
		ImageLoader.getInstance().loadImage(filePath, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				boolean writeResult = BitmapUtil.saveBitmap(ChatShowBigImageActivity.this, loadedImage, String
						.format(FILE_NAME, System.currentTimeMillis()));
				if (writeResult) {
					ToastUtils.showText(R.string.down_load_success);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
}
