/*
 * A WebView subclass that adds a two-finger pinch detector, which steps the zoom in or out, and
 * swallows failures from page loads and from setting the over-scroll mode. It also wraps resume,
 * pause and destroy in calls that try reflection first and the plain method second. The pinch
 * state lives in the Old/New coordinate fields: a pointer-down with two fingers sets the baseline,
 * move events compare against it, and lifting the last finger clears it to -1. fixHcSecurity
 * strips three named JavaScript interfaces, and provideHcOverloadedUserAgent builds the app's
 * user-agent string.
 */
package com.pelnoren.chunk.app.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

import party.xlog.android.sdk.LogApi;

/**
 * 内部WebView的基类，主要用来处理内部对高版本的兼容，或者是一些预处理。
 */
public class BaseWebView extends WebView {

	/**
	 * 两指缩放相关的坐标记录
	 */
	//第一次两指坐标x1
	private float OldX1;
	//第二次两指坐标x1
	private float NewX1;
	//第一次两指坐标 y1
	private float OldY1;
	//第二次两指坐标 y1
	private float NewY1;
	//第一次两指坐标 x2
	private float OldX2;
	//第二次两指坐标 x2
	private float NewX2;
	//第一次两指坐标 y2
	private float OldY2;
	//第二次两指坐标 y2
	private float NewY2;

	public BaseWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWebView(Context context) {
		super(context);
	}

	@Override

	public boolean onTouchEvent(MotionEvent event) {
		// The WebView's own touch handling runs first; its result is returned unless a zoom step
		// below forces true.
		boolean handleResult = super.onTouchEvent(event);

		switch (event.getAction()) {
			case MotionEvent.ACTION_POINTER_2_DOWN:
			// ACTION_POINTER_DOWN covers a finger going down with pointer index 0; the baseline
			// is recorded only when exactly two fingers are down.
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					OldX1 = event.getX(0);
					OldY1 = event.getY(0);
					OldX2 = event.getX(1);
					OldY2 = event.getY(1);
				}
				break;

			// The Old fields start at 0, so the check below passes before any ACTION_UP; after a
			// reset to -1 it fails until a fresh two-finger baseline is recorded.
			case MotionEvent.ACTION_MOVE:
				// 两只手指
				if (event.getPointerCount() == 2
						&& ((OldX1 != -1 || OldX2 != -1))) {
					NewX1 = event.getX(0);
					NewY1 = event.getY(0);
					NewX2 = event.getX(1);
					NewY2 = event.getY(1);

					// 之前两指间的距离
					float DeZ = (float) Math.sqrt(Math.pow(OldX2 - OldX1, 2)
							+ Math.pow(OldY2 - OldY1, 2));
					// 当前两指间的距离
					float Zo = (float) Math.sqrt(Math.pow(NewX2 - NewX1, 2)
							+ Math.pow(NewY2 - NewY1, 2));

					// With a baseline gap of 200 px and a current gap of 170, DeZ - Zo is 30, so
					// one zoomOut step runs; at 190 the difference is 10, nothing happens and the
					// baseline stays.
					if (DeZ - Zo >= 25) {
						zoomOut();
						LogUtil.e("onTouch", "zoomOut");
						handleResult = true;
					} else if (Zo - DeZ >= 25) {
						zoomIn();
						LogUtil.e("onTouch", "zoomIn");
						handleResult = true;
					}
					// Rebasing only after a zoom step makes each step relative to the
					// distance at the previous step.
					if (Math.abs(DeZ - Zo) >= 25) {
						OldX1 = NewX1;
						OldX2 = NewX2;
						OldY1 = NewY1;
						OldY2 = NewY2;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// ACTION_UP comes when the last finger lifts, so the baseline is set to -1, which
				// the move check reads as no pinch in progress.
				if (event.getPointerCount() < 2) {
					OldX1 = -1;
					OldY1 = -1;
					OldX2 = -1;
					OldY2 = -1;
				}
				break;
		}
		return handleResult;
	}

	@Override
	public void loadUrl(String url) {
		try {
			// A NullPointerException thrown during the load is swallowed without logging, and
			// nothing is loaded.
			super.loadUrl(url);
		} catch (NullPointerException e) {
			return;
		}
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		try {
			// Same handling as the single-argument load, with the extra headers passed through.
			super.loadUrl(url, additionalHttpHeaders);
		} catch (NullPointerException e) {
			return;
		}
	}

	@Override
	public void setOverScrollMode(int mode) {
		try {
			// Any Throwable is caught; it is sent to LogApi unless its stack trace contains one of
			// the three listed failures, all about the WebView package being missing or
			// unloadable.
			super.setOverScrollMode(mode);
		} catch (Throwable e) {
            final String stackTrace = Log.getStackTraceString(e);
            if (!stackTrace.contains("android.content.pm.PackageManager$NameNotFoundException")
                    && !stackTrace.contains("java.lang.RuntimeException: Cannot load WebView")
                    && !stackTrace.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                LogApi.ins().report(e);
            }
		}
	}

	/**
	 * Prevent any security issue by removing the possibly risky interfaces
	 * shipped as part of this application package.
	 */
	public final void fixHcSecurity() {
		// Each removal has its own try, so a failure on one name still lets the others be removed.
		try {
			// Remove possibly exploitable search box interface
			removeJavascriptInterface("searchBoxJavaBridge_");
		} catch (Exception ex) {
		}
		try {
			// Remove possibly exploitable accessibility interface
			removeJavascriptInterface("accessibility");
		} catch (Exception ex) {
		}
		try {
			// Remove possibly exploitable interface
			removeJavascriptInterface("accessibilityTraversal");
		} catch (Exception ex) {
		}
	}

	public final void onHcResume() {
		boolean isCallBack = false;
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName("android.webkit.WebView");
			// Looks up onResume on the platform WebView class and invokes it on this view; the
			// null arguments select and call the no-parameter method.
			Method resumeWebView = cls.getMethod("onResume", null);
			resumeWebView.invoke(this, null);
			isCallBack = true;
		} catch (IllegalArgumentException e) {
			LogUtil.d("WebView", e);
		} catch (IllegalAccessException e) {
			LogUtil.d("WebView", e);
		} catch (InvocationTargetException e) {
			LogUtil.d("WebView", e);
		} catch (NoSuchMethodException e) {
			LogUtil.d("WebView", e);
		} catch (ClassNotFoundException e) {
			LogUtil.d("WebView", e);
		}
		// Any caught reflective failure leaves isCallBack false and falls back to calling onResume
		// directly; with InvocationTargetException, onResume itself threw and runs once more here.
		if (!isCallBack) {
			try {
				onResume();
			} catch (Exception e) {
				LogUtil.d("WebView", e);
			}
		}
	}

	/**
	 * Same reflect-then-direct pattern as onHcResume, applied to onPause.
	 */
	public final void onHcPause() {
		boolean isCallBack = false;
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName("android.webkit.WebView");
			Method resumeWebView = cls.getMethod("onPause", null);
			resumeWebView.invoke(this, null);
			isCallBack = true;
		} catch (IllegalArgumentException e) {
			LogUtil.d("WebView", e);
		} catch (IllegalAccessException e) {
			LogUtil.d("WebView", e);
		} catch (InvocationTargetException e) {
			LogUtil.d("WebView", e);
		} catch (NoSuchMethodException e) {
			LogUtil.d("WebView", e);
		} catch (ClassNotFoundException e) {
			LogUtil.d("WebView", e);
		}
		if (!isCallBack) {
			try {
				onPause();
			} catch (Exception e) {
				LogUtil.d("WebView", e);
			}
		}
	}

	/**
	 * Same reflect-then-direct pattern, applied to destroy.
	 */
	public final void onHcDestroy() {
		boolean isCallBack = false;
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName("android.webkit.WebView");
			Method resumeWebView = cls.getMethod("destroy", null);
			resumeWebView.invoke(this, null);
			isCallBack = true;
		} catch (IllegalArgumentException e) {
			LogUtil.d("WebView", e);
		} catch (IllegalAccessException e) {
			LogUtil.d("WebView", e);
		} catch (InvocationTargetException e) {
			LogUtil.d("WebView", e);
		} catch (NoSuchMethodException e) {
			LogUtil.d("WebView", e);
		} catch (ClassNotFoundException e) {
			LogUtil.d("WebView", e);
		}
		if (!isCallBack) {
			try {
				destroy();
			} catch (Exception e) {
				LogUtil.d("WebView", e);
			}
		}
	}

	public final String provideHcOverloadedUserAgent(String userAgent) {
		// Null or empty input yields "Party/<version>(webview)"; otherwise the suffix is appended
		// after a space, so "Mozilla/5.0" becomes "Mozilla/5.0 Party/<version>(webview)".
		// Locale.ENGLISH keeps the formatting independent of the device locale.
		return TextUtils.isEmpty(userAgent)
				? String.format(Locale.ENGLISH, "%s/%s(webview)", "Party",
				AppConfig.appVersionName()) : String.format(Locale.ENGLISH,
				"%s %s/%s(webview)", userAgent, "Party",
				AppConfig.appVersionName());
	}

}
