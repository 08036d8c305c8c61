/*
 * Drives the live camera scan and the decoding of QR images picked from the gallery. Lifecycle
 * callbacks build the CaptureUtil decoder and scan-line animation, resume or pause the preview,
 * and gate scanning on camera permission. Two flags and a saved-state key keep the permission
 * request from being raised again on every resume or after recreation. Album picks pass a
 * storage-permission dialog and then an activity result, whose image is decoded on a background
 * task and handed back on a UI task. Every decoded text goes through inspectPopup, which opens a
 * user home page or a web intent, or shows a failure dialog that restarts the preview.
 */
package com.pelnoren.chunk.controller.activity.qrcode.presenter;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.permission.PermissionsType;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.qrcode.contract.ScanContract;
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity;
import com.pelnoren.party.R;
import com.zbar.lib.decode.CaptureScanLineAnimation;
import com.zbar.lib.util.CaptureUtil;

import java.io.FileDescriptor;
import java.util.Hashtable;
import java.util.List;

/***
 * 扫码
 */
public class ScanPresenter extends ScanContract.IPresenter implements ScanContract.IModelDataCallback {

	/**
	 * 从Gallery配置二维码的ActivityReturnKey
	 */
	private static final int ACTION_PICK_CODE = 0x0111;

	/**
	 * Taken from the view at creation and passed to CaptureUtil on every resume.
	 */
	private SurfaceView mSurfaceView;
	private CaptureUtil mCaptureUtil;
	private CaptureScanLineAnimation mCaptureScanLineAnimation;

	/**
	 * Bundle key that carries onStartPermissionActivityShow across recreation: it is written in
	 * onSaveInstanceState and read in onIViewReceivedIntent.
	 */
	private final String keyIsOpeningPermissionActivity = "isOpeningPermissionActivity";

	/**
	 * Set by openCamera so that the next resume skips the permission check once; that resume then
	 * clears it.
	 */
	private boolean onResumeFromPermissionActivityResult = false;
	/**
	 * True once a camera permission request has been raised; while it is set, resumes do not ask
	 * again.
	 */
	private boolean onStartPermissionActivityShow = false;

	/**
	 * Created once in onIViewStarted; openAlbum does nothing until it exists.
	 */
	private PermissionNoticeUtils mPermissionNoticeUtils = null;

	@Override
	protected void onIViewCreated() {
		super.onIViewCreated();
		mSurfaceView = mView.getSurfaceView();
		// Live-scan callback: the success report and beep happen only when inspectPopup returns
		// false, meaning the text was routed to a screen. Failures get neither.
		mCaptureUtil = new CaptureUtil(mView.onProvideViewInstance(), result -> {
			if (!inspectPopup(result)) {
				mView.onTrackReport("scan_success");
				if (mCaptureUtil != null) {
					mCaptureUtil.playBeepSound();
				}
			}
		});
		if (mCaptureScanLineAnimation == null) {
			mCaptureScanLineAnimation = new CaptureScanLineAnimation();
		}
		mCaptureScanLineAnimation.setAnimation(mView.getScanLineView());
	}

	@Override
	protected void onIViewStarted() {
		// AndroidX only accepts result-launcher registration before the activity is started, so
		// this runs ahead of super and only on the first start, guarded by the null check.
		if (mPermissionNoticeUtils == null) registerForActivityResult();
		super.onIViewStarted();
	}

	private void registerForActivityResult() {
		ActivityResultLauncher<String[]> launcher =
				((FragmentActivity) mView.onProvideViewInstance()).registerForActivityResult(
						new ActivityResultContracts.RequestMultiplePermissions(),
						result -> EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result));
		mPermissionNoticeUtils = new PermissionNoticeUtils(launcher);
	}

	@Override
	protected void onIViewResumed() {
		super.onIViewResumed();
		if (mCaptureUtil != null) {
			// The preview is resumed first, on every resume, whether or not permission is held.
			mCaptureUtil.onActivityResume(mSurfaceView);
		}
		// Example: on the first resume without camera permission, the frame is hidden, the show
		// flag is set and permission is requested. Later resumes skip the check while the flag is
		// set. After openCamera, the next resume only clears the return flag.
		if (!onStartPermissionActivityShow && !onResumeFromPermissionActivityResult) {
			if (ContextCompat.checkSelfPermission(mView.onProvideViewInstance(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
				mView.setStateFrameVisible(View.GONE);
				onStartPermissionActivityShow = true;
				mView.onPermissionNeed(PermissionsType.CAMERA_SCAN);
			} else {
				mView.setStateFrameVisible(View.VISIBLE);
			}
		} else {
			// Consumes the one-shot return flag; the show flag is left as it is.
			onResumeFromPermissionActivityResult = false;
		}
	}

	@Override
	protected void onIViewPaused() {
		super.onIViewPaused();
		if (mCaptureUtil != null) {
			// Pairs with onActivityResume in onIViewResumed.
			mCaptureUtil.onActivityPause();
		}
	}

	@Override
	protected void onIViewDestroyed() {
		super.onIViewDestroyed();
		if (mCaptureScanLineAnimation != null) {
			mCaptureScanLineAnimation.clearAnimation(mView.getScanLineView());
		}
	}

	/**
	 * 打开相册启动activity
	 */
	@Override
	public void openAlbum() {
		// Calls made before onIViewStarted has registered the launcher are ignored.
		if (mPermissionNoticeUtils == null) {
			return;
		}
		mPermissionNoticeUtils.showDialogOfNew(
				mView.onProvideViewInstance(),
				PermissionsTypeV2.STORAGE_QR,
				new SimpleIonDialogClickListener() {

					@Override
					public void onDismiss() {
						// Both dismissal paths send the view onReceivedFinishInstructions.
						mView.onReceivedFinishInstructions();
					}

					@Override
					public void onExternalDismiss() {
						mView.onReceivedFinishInstructions();
					}

					@Override
					public void onPermissionResult(boolean isGranted, PermissionsTypeV2 permissionsType, long limitTime) {
						if (isGranted) {
							// A denied permission does nothing, and a failure to launch the picker
							// is swallowed.
							try {
								Intent innerIntent = new Intent();
								innerIntent.setAction(Intent.ACTION_PICK);
								innerIntent.setType("image/*");
								mView.onProvideViewInstance()
										.startActivityForResult(innerIntent, ACTION_PICK_CODE);
							} catch (Exception e) {
							}
						}
					}
				});
	}

	/**
	 * 打开相机启动activity
	 */
	@Override
	public void openCamera() {
		// Marks the next resume as a return from the permission flow so it does not ask again. It
		// also resets the show flag, so a later resume checks permission afresh.
		onResumeFromPermissionActivityResult = true;
		onStartPermissionActivityShow = false;
		mView.setStateFrameVisible(View.VISIBLE);
	}

	@Override
	protected void onIViewReceivedIntent(Intent intent, boolean fromReboot, Bundle savedInstanceState) {
		super.onIViewReceivedIntent(intent, fromReboot, savedInstanceState);
		// The show flag is restored only from a saved bundle; a fresh start begins with false, so
		// the permission request can appear.
		onStartPermissionActivityShow = savedInstanceState != null ? savedInstanceState.getBoolean(keyIsOpeningPermissionActivity, false) : false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(keyIsOpeningPermissionActivity, onStartPermissionActivityShow);
	}

	/**
	 * 进入相册回调
	 */
	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);
		// Only the gallery request code with non-null data leads to decoding.
		if (requestCode == ACTION_PICK_CODE && data != null) {
			new Task(0, (task, what, objs) -> {
				// The picked Uri arrives as the task's single argument; if getData is null, the
				// instanceof check fails and nothing is decoded.
				if (objs != null && objs.length == 1 && objs[0] instanceof Uri) {
					onThreadDecodeQRCodeFromPickedImage((Uri) objs[0]);
				}
			}, data.getData())
					.postToBackground();
		}
	}

	private void onThreadDecodeQRCodeFromPickedImage(Uri uri) {
		Bitmap scanBitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Halves each side before decoding to save memory: a 4000x3000 photo decodes as 2000x1500,
		// a quarter of the pixels.
		opts.inSampleSize = 2;

		// From Android 10 the image is read through a read-only descriptor from the content
		// resolver; older versions resolve a file path through the media DATA column.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ParcelFileDescriptor parcelFileDescriptor = null;
			try {
				parcelFileDescriptor = mView.onProvideViewInstance().getContentResolver().openFileDescriptor(uri, "r");
			} catch (Exception e) {
			}
			if (parcelFileDescriptor != null) {
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				scanBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts);
				// If opening the descriptor threw, it stays null and so does the bitmap, which
				// leads to the failure dialog below.
				SDCardUtils.closeSafely(parcelFileDescriptor);
			}
		} else {
			scanBitmap = BitmapFactory.decodeFile(
					getRealPathFromURI(uri),
					opts);
		}

		if (scanBitmap != null) {
			Result result = null;
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			// Tells the decoder to read the code's text as UTF-8.
			hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
			try {
				// Copies the ARGB pixels in row order with a stride equal to the width, the layout
				// RGBLuminanceSource reads. A 2000x1500 bitmap needs 3,000,000 ints.
				int[] intArray = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
				scanBitmap.getPixels(intArray, 0, scanBitmap.getWidth(), 0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
				RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap.getWidth(), scanBitmap.getHeight(), intArray);
				BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
				QRCodeReader reader = new QRCodeReader();
				// QRCodeReader throws when no code is found. That lands in the catch below, which
				// posts the failure dialog to the UI.
				result = reader.decode(binaryBitmap, hints);
				// Recycled only after its pixels have been copied, since the bitmap is not read
				// again.
				if (!scanBitmap.isRecycled()) {
					scanBitmap.recycle();
				}
				// The UI task beeps only for non-empty text and sends the recognition report only
				// when inspectPopup routed the text.
				new Task(0, (task, what, objs) -> {
					String resultStr = null;
					if (objs != null && objs.length == 1) {
						if (objs[0] instanceof Result) {
							resultStr = ((Result) objs[0]).getText();
							if (mCaptureUtil != null && !TextUtils.isEmpty(resultStr)) {
								mCaptureUtil.playBeepSound();
							}
							if (!inspectPopup(resultStr)) {
								mView.onTrackReport("recognition_success");
							}
						}
					} else {
						showDialogHint();
					}
				}, result).postToUI();
			} catch (Exception e) {
				mView.onPostToUi(this::showDialogHint);
			}
		} else {
			// The picked image could not be decoded into a bitmap at all.
			mView.onPostToUi(this::showDialogHint);
		}
	}

	/**
	 * 检查处理弹框
	 *
	 * @param content 打开连接
	 */
	private boolean inspectPopup(String content) {
		// Returns false when the content was routed to a screen. Returns true for null content,
		// for a network URL that parse does not match (which also shows the failure dialog), or
		// when the activity is gone.
		if (content != null) {
			// Only http and https URLs go through parse; any other text is opened in a web intent
			// as raw data.
			if (URLUtil.isNetworkUrl(content)) {
				Uri uri = Uri.parse(content);
				if (uri != null) {
					Intent intent = parse(uri);
					if (intent != null) {
						mView.startScanResultActivity(intent);
						return false;
					}
					showDialogHint();
				} else {
					showDialogHint();
				}
			} else {
				FragmentActivity activity = mView.onProvideViewInstance();
				if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
					// With the activity destroyed or finishing, nothing is opened and the scan
					// counts as unhandled.
					return true;
				}
				new WebIntent.Builder(activity)
						.setData(content)
						.build()
						.show();
				mView.onReceivedFinishInstructions();
				return false;
			}
		}
		return true;
	}

	private void showDialogHint() {
		DialogHint.make(
				DialogConfig.Type.Cancelable,
				mView.onProvideViewInstance(),
				mView.onProvideViewInstance().getString(R.string.scan_fail_text),
				R.string.confirm,
				() -> {
					if (mCaptureUtil != null) {
						mCaptureUtil.restartPreviewAndDecode();
					}
				}).show();
	}

	/**
	 * URL解析,形如 /u/{userId} 的链接打开用户主页
	 */
	private Intent parse(Uri uri) {
		// Example: a URL whose path is /u/123 has the segments [u, 123] and yields an intent with
		// userId 123. Paths such as /u/123/x or /v/123 yield null.
		if (uri != null && mView != null) {
			List<String> paths = uri.getPathSegments();
			if (paths != null && paths.size() == 2) {
				FragmentActivity activity = mView.onProvideViewInstance();
				if (activity != null && TextUtils.equals("u", paths.get(0)) && !TextUtils.isEmpty(paths.get(1))) {
					Intent intent = new Intent(activity.getApplicationContext(), UserHomePagerV2Activity.class);
					intent.putExtra("userId", paths.get(1));
					return intent;
				}
			}
		}
		return null;
	}

	private String getRealPathFromURI(Uri contentUri) {
		String res = null;
		FragmentActivity activity = mView.onProvideViewInstance();
		if (activity != null) {
			ContentResolver resolver = activity.getContentResolver();
			if (resolver != null) {
				Cursor cursor = resolver.query(contentUri, null, null, null, null);
				// Without a cursor, the Uri's own path is used as the file path.
				if (cursor == null) {
					res = contentUri.getPath();
				} else {
					cursor.moveToFirst();
					// The DATA column holds the file path; if that column is missing, res stays
					// null.
					int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
					if (index >= 0) {
						res = cursor.getString(index);
					}
					cursor.close();
				}
			}
		}
		return res;
	}
}
