package com.dravoza.js;

import android.webkit.JavascriptInterface;

/**
 * The object a web page reaches as window.hc (the view adds it with addJavascriptInterface).
 * <p>
 * A page posts an intent with {@code hc.postIntent(what, params)}: what is the number of a
 * {@link com.dravoza.js.config.JsEnum.Action}, params a JSON object text with the intent's values
 * and, under "callback", the name of the page function that gets the result. The result arrives as
 * {@code callback({"errNo":0,"msg":"","data":...})}; page events (backPressed, pageStarted,
 * pageStopped, enterFullScreen, enterHalfScreen) arrive as {@code hcEvent(name)}.
 */

public final class Bridge
{
	private final JsBridge jsBridge;

	Bridge(JsBridge jsBridge)
	{
		this.jsBridge = jsBridge;
	}

	/**
	 * Called by the page on the WebView's JavaBridge thread; the intent is handled on the main
	 * thread.
	 */
	@JavascriptInterface
	public void postIntent(int what, String params)
	{
		jsBridge.receiveIntent(what, params);
	}
}
