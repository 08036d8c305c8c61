/*
 * Provides a do-nothing implementation of JsIntentSubscriber: every method shown has an empty
 * body. A subclass can override only the intents it handles and silently ignore the rest. None of
 * the methods keeps state or returns a value, so an intent that reaches a method without an
 * override is dropped. Because the class is concrete, it can also be created directly as a
 * subscriber that ignores everything.
 */
package com.dravoza.js;

import com.dravoza.js.entity.JsIntentEntity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * JS 意图订阅者适配器.
 */

public class JsIntentSubscriberAdapter implements JsIntentSubscriber
{
	/**
	 * Unlike the other callbacks, this one receives no JsIntentEntity, only an int code and the
	 * raw params string, so an override has no entity to reply through.
	 */
	@Override
	public void onParseError(int what, String params)
	{
	}

	@Override
	public void onBuyVipIntent(JsIntentEntity e, boolean showStyle, int resIcon)
	{
	}

	@Override
	public void onHyperLinkIntent(JsIntentEntity e, String url, String title, boolean accountRequired)
	{
	}

	@Override
	public void onGetTokenIntent(JsIntentEntity e)
	{
	}

	@Override
	public void onShareIntent(JsIntentEntity e, int channel, JSONObject sharePayload)
	{
	}

	@Override
	public void onPayFinish(JsIntentEntity e, JSONObject payload)
	{
	}

	@Override
	public void onUserInformationIntent(JsIntentEntity e)
	{
	}

	@Override
	public void onStatusBarHeightIntent(JsIntentEntity e)
	{
	}

	@Override
	public void onChangeTitleBarColorIntent(JsIntentEntity e, int bgColor, int textColor)
	{
	}

	@Override
	public void onStartTimestamp(JsIntentEntity e)
	{
	}

	@Override
	public void onFinishIntent(JsIntentEntity e)
	{
	}

	/**
	 * An override gets the payment channel as a String here, whereas onShareIntent takes its
	 * channel as an int.
	 */
	@Override
	public void onPayIntent(JsIntentEntity e, String channel, int payFor, JSONObject payload, boolean needElegantQuery)
	{
	}

	@Override
	public void onSetTitleIntent(JsIntentEntity e, String title)
	{
	}

	@Override
	public void onForceFullScreen(JsIntentEntity e)
	{
	}

	@Override
	public void onGetDeviceInformationIntent(JsIntentEntity e)
	{
	}

	@Override
	public void onServerTimeIntent(JsIntentEntity e)
	{
	}

	@Override
	public void onNetworkQueryIntent(JsIntentEntity e)
	{
	}

	@Override
	public void onGetLanguageSettingsIntent(JsIntentEntity e)
	{
	}

	@Override
	public void onSetRightNavigationButtonIntent(JsIntentEntity e, String jsFunction)
	{
	}

	@Override
	public void onPickContactIntent(JsIntentEntity e)
	{
	}

	@Override
	public void onSwitchTimeoutCheckingIntent(JsIntentEntity e, boolean on)
	{
	}

	@Override
	public void onServerError(JsIntentEntity e, int statusCode, String data)
	{
	}

	/**
	 * Nothing here checks index against the images list, so an override receives it without any
	 * check on the list size.
	 */
	@Override
	public void onShowPhoto(JsIntentEntity e, ArrayList<String> images, int index)
	{
	}

	@Override
	public void onUploadFile(JsIntentEntity e, JSONObject params)
	{
	}

	@Override
	public void onPickFileIntent(JsIntentEntity e, int limit)
	{
	}

	@Override
	public void onGetWebLogId(JsIntentEntity e)
	{
	}

	@Override
	public void onWebLog(JsIntentEntity e, String logText)
	{
	}

	@Override
	public void onGetPackageName(JsIntentEntity e)
	{
	}

	@Override
	public void onCopyIntent(JsIntentEntity e, String content)
	{
	}

	@Override
	public void onAlert(JsIntentEntity e, String message, String title, ArrayList<String> buttons)
	{
	}

	@Override
	public void onGetTempToken(JsIntentEntity e)
	{
	}

	/**
	 * getCookie and setCookie both take a jsFunction name, but the defaults never use it, so no
	 * reply reaches that function unless a subclass overrides them.
	 */
	@Override
	public void getCookie(JsIntentEntity e, String jsFunction)
	{
	}

	@Override
	public void setCookie(JsIntentEntity e, String cookieValue, String jsFunction)
	{
	}

	@Override
	public void onEnableTitlebarIntent(JsIntentEntity e, boolean enable)
	{
	}

	@Override
	public void wxInstalled(JsIntentEntity e)
	{
	}

	@Override
	public void onPrepareImageShareIntent(JsIntentEntity e, String imgUrl)
	{
	}

	@Override
	public void onInterceptBackButtonIntent(JsIntentEntity e, boolean on)
	{
	}

	@Override
	public void onGooglePay(JsIntentEntity e, JSONObject params)
	{
	}

	@Override
	public void onHuaweiPay(JsIntentEntity e, JSONObject params)
	{
	}

	@Override
	public void onGetChannel(JsIntentEntity e)
	{
	}

	/**
	 * This default ignores the isJson flag and both JSONObject arguments; an override decides how
	 * headers and params are sent.
	 */
	@Override
	public void onWebViewRequest(JsIntentEntity e, String url, String method, JSONObject headers, JSONObject params, String jsFunction, boolean isJson)
	{
	}

	@Override
	public void onDisplayBackButton(JsIntentEntity e, int android)
	{
	}

	@Override
	public void payType(JsIntentEntity e, String jsFunction)
	{
	}

	/**
	 * left and width arrive as plain ints, with no unit or range enforced here.
	 */
	@Override
	public void onFloatingButtonEnabled(JsIntentEntity e, boolean enable, String title, int left, int width)
	{
	}

	@Override
	public void onImageSafetyVerify(JsIntentEntity e, String imgUrl)
	{
	}

	@Override
	public void onSharePartyIntent(JsIntentEntity e, String title, String imgUrl, long time, String remind)
	{
	}

	@Override
	public void onCancelUploadFile(JsIntentEntity e, JSONObject params)
	{
	}

	@Override
	public void onGetPaymentVendors(JsIntentEntity e)
	{
	}

	@Override
	public void onPullScrollEnable(JsIntentEntity e, boolean enable)
	{
	}

	@Override
	public void onCloseAllWebview(JsIntentEntity e)
	{
	}

	@Override
	public void onImmersiveIntent(JsIntentEntity e, int apiVersion, String statusBarColor)
	{
	}

	@Override
	public void onPickImageIntent(JsIntentEntity e, int limit)
	{
	}

	/**
	 * This is the last do-nothing method. Adding another abstract method to JsIntentSubscriber
	 * needs an empty override here too, or this concrete class no longer compiles.
	 */
	@Override
	public void onTips(JsIntentEntity e, String text)
	{
	}
}
