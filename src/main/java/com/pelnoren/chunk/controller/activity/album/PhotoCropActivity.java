/*
 * Lets the user pan and zoom one image behind a fixed square frame and hands back a saved file
 * path to the caller. The image comes either from the "url" and "name" extras when a "camera"
 * extra is present, or from AlbumManagement by album index and folder position. On the choose
 * button, outside chat mode the frame's screen region is captured from the window's drawing cache,
 * scaled to 800 x 800 and written as a JPEG; in chat mode the source file is copied instead.
 * Fields set in receiveParam steer both initViews and the click handler. The activity finishes
 * after every choose, back or cancel click.
 */
package com.pelnoren.chunk.controller.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.FileUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.thirdparty.photoview.PhotoView;
import com.pelnoren.party.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PhotoCropActivity extends BaseActivity {

	/**
	 * Source image path, from the "url" extra or the album entry; stays null when neither supplies
	 * one.
	 */
	private String       mImagePath;
	/**
	 * Returned to the caller as the "image_id" extra.
	 */
	private String       mImageId;
	/**
	 * True only when the camera branch ran or an album entry was found; echoed back as
	 * "SELECT_PHOTO_IS_SINGLE".
	 */
	private boolean      isSelectSinglePhoto;
	/**
	 * Crop frame; its on-screen position and size define the region cut from the window capture.
	 */
	private ImageView view_square;
	private PhotoView    photoView;
	private int          position;
	/**
	 * Output size of the crop, fixed at 800 x 800 whatever the frame's size, so a 600 x 600 frame
	 * is scaled up.
	 */
	private int          scaleX              = 800;
	private int          scaleY              = 800;
	/**
	 * Absolute path of the produced file; null means no result is set.
	 */
	private String trimFileName;
	private BaseTextView tv_choose;
	/**
	 * Chat mode, read from "album_result"; it switches the button to "send" and replaces cropping
	 * with a plain copy.
	 */
	private boolean mWhetherFromChat = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void receiveParam() {
		Intent intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("camera")) {
				if (intent.hasExtra("url")) {
					mImagePath = intent.getStringExtra("url");
				}
				if (intent.hasExtra("name")) {
					mImageId = intent.getStringExtra("name");
				}
				isSelectSinglePhoto = true;
			} else {
				if (intent.hasExtra("folder_position")) {
					position = intent.getIntExtra("folder_position", 0);
				}
				int tmpAlbumIndex = 0;
				if (intent.hasExtra("album_index")) {
					tmpAlbumIndex = intent.getIntExtra("album_index", 0);
				}
				// Both indexes default to 0 when their extras are absent; a null entry leaves the
				// path unset and isSelectSinglePhoto false.
				AlbumImageInfo albumImageInfo = AlbumManagement.getInstance().getChild(tmpAlbumIndex, position);
				if (albumImageInfo != null) {
					mImageId = albumImageInfo.name;
					mImagePath = albumImageInfo.path;
					isSelectSinglePhoto = true;
				}
			}
			// Read in both branches, so chat mode applies to camera images too.
			if (intent.hasExtra("album_result")) {
				mWhetherFromChat = intent.getBooleanExtra("album_result", false);
			}
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		setContentView(R.layout.photo_crop_layout);
		View tvCancel = this.findViewById(R.id.tv_cancel);
		View backBtn = this.findViewById(R.id.backBtn);
		View onTitleView = findViewById(R.id.onTitleView);
		tv_choose = (BaseTextView) findViewById(R.id.tv_choose);
		tv_choose.setOnClickListener(l);
		if (mWhetherFromChat) {
			tv_choose.setText(this.getResources().getText(R.string.send));
			tv_choose.setTextColor(this.getResources().getColor(R.color.black));
			this.findViewById(R.id.vTopShadow).setVisibility(View.GONE);
			this.findViewById(R.id.vButtonShadow).setVisibility(View.GONE);
			onTitleView.setBackgroundColor(this.getResources().getColor(R.color.yc_white_50));
			backBtn.setOnClickListener(l);
			backBtn.setVisibility(View.VISIBLE);
			tvCancel.setVisibility(View.GONE);
		} else {
			onTitleView.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
			tv_choose.setTextColor(this.getResources().getColor(R.color.white));
			backBtn.setVisibility(View.GONE);
			tvCancel.setVisibility(View.VISIBLE);
			tvCancel.setOnClickListener(l);
		}
		view_square = (ImageView) this.findViewById(R.id.view_square);
		photoView = (PhotoView) findViewById(R.id.photoView);
		// Runs after view_square, photoView and tv_choose are looked up, because it may hide
		// tv_choose and change photoView's layout params.
		initBitmap();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads the width without loading pixels; an image narrower than 1080
		// px may be zoomed out to 0.7.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mImagePath, opts);
		if (opts.outWidth < 1080) {
			photoView.setMinimumScale(0.7f);
		}
		photoView.setMaximumScale(3f);
	}

	/**
	 * 初始化图片
	 */
	protected void initBitmap() {
		int scr_w = this.getWindowManager().getDefaultDisplay().getWidth();
		int scr_h = this.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap newBitmap = BitmapUtil.decodeSampledBitmapFromFile(mImagePath, scr_w, scr_h);
		if (newBitmap == null) {
			tv_choose.setVisibility(View.GONE);
			newBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.public_default_big);
		}
		if (newBitmap.getWidth() >= newBitmap.getHeight()) {
			//默认竖直截图按钮    为正方形  如果不为正方形 则截图按钮为水平方向
			if (!mWhetherFromChat) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.view_square);
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.view_square);
				photoView.setLayoutParams(layoutParams);
			}
		} else {
			//默认竖直截图按钮    为正方形  如果不为正方形 则截图按钮为水平方向
			if (!mWhetherFromChat) {
				photoView.setIsPhotoTrimStyle(true);
			}
		}
		photoView.setImageBitmap(newBitmap);
		if (newBitmap != null && newBitmap.isRecycled()) {
			newBitmap.recycle();
		}
	}

	/**
	 * Shared by the back, cancel and choose views; each click builds a fresh result intent.
	 */
	private OnBaseClickListener l = new OnBaseClickListener() {

		@Override
		public void onBaseClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("SELECT_PHOTO_IS_SINGLE", isSelectSinglePhoto);
			switch (v.getId()) {
			case R.id.backBtn:
			case R.id.tv_cancel:
				finish();
				break;
			case R.id.tv_choose:
				// The finally block makes sure the activity closes even when saving throws
				// IllegalArgumentException, for example when Bitmap.createBitmap gets a region
				// that lies outside the captured bitmap.
				try {
					if (mWhetherFromChat) {
						onInterceptSaveImage(mImagePath);
					} else {
						getBitmap();
					}
					intent.putExtra("image_id", mImageId);
					// trimFileName stays null if the storage card is unavailable, CROP_PHOTO fails
					// or the copy fails, and then no result is set.
					intent.putExtra("image_path", trimFileName);
					if (trimFileName != null) {
						setResult(Activity.RESULT_OK, intent);
					}
				} catch (IllegalArgumentException e) {
				} finally {
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Crops the frame area out of a snapshot of the whole window and writes it to the crop
	 * directory.
	 */
	private void getBitmap() {
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		View decorview = this.getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		Bitmap screenBmp = decorview.getDrawingCache();
		// Without a drawing cache, a blank screen-sized RGB_565 bitmap is used, so the crop still
		// yields an image, just an empty one.
		if (screenBmp == null) {
			screenBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		}
		int[] location = new int[2];
		// The frame's screen coordinates serve directly as the pixel offsets into the window
		// capture.
		view_square.getLocationOnScreen(location);
		screenBmp = Bitmap
				.createBitmap(screenBmp, location[0], location[1], view_square.getWidth(), view_square.getHeight());
		screenBmp = Bitmap.createScaledBitmap(screenBmp, scaleX, scaleY, false);
		if (!SDCardUtils.isAvailable()) {
			return;
		}
		File file = null;
		try {
			file = new File(SDCardConfig.CROP_PHOTO);
		} catch (Exception e) {
		}
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		long nowServerTime = TimeFormat.getServerTimeMillisByLocal();
		// The name joins the user id and server time, e.g. user 42 at time 123456 gives
		// "42_123456.jpg".
		File trimFile = new File(file,
				String.format(Locale.ENGLISH, "%1$d_%2$d.jpg", BaseUserConfig.ins().getUserIdInt(), nowServerTime));
		// Set before writing; only a FileNotFoundException clears it again.
		trimFileName = trimFile.getAbsolutePath();
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(trimFileName);
			// JPEG at quality 80; a FileNotFoundException clears trimFileName, so no path to an
			// unwritten file is returned.
			screenBmp.compress(Bitmap.CompressFormat.JPEG, 80, fout);
		} catch (FileNotFoundException e) {
			trimFileName = null;
		} finally {
			// Flush and close errors are ignored and leave trimFileName set.
			if (fout != null) {
				try {
					fout.flush();
				} catch (IOException e) {
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
				} finally {
					if (screenBmp != null && !screenBmp.isRecycled()) {
						screenBmp.recycle();
					}
				}

			}
			if (screenBmp != null && !screenBmp.isRecycled()) {
				screenBmp.recycle();
			}
		}
	}

	/**
	 * Chat mode skips cropping and copies the original; with an empty path, trimFileName keeps its
	 * old value.
	 */
	private void onInterceptSaveImage(String imagPath) {
		if (!TextUtils.isEmpty(imagPath)) {
			trimFileName = FileUtils.chatCopy(imagPath);
		}
	}

}
