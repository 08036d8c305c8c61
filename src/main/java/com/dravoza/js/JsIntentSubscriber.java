package com.dravoza.js;

import com.dravoza.js.entity.JsIntentEntity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * JS 意图订阅者: receives the intents a web page posts through the bridge, each with its parsed
 * values. A result goes back by setting it on the entity and handing the entity to
 * JsBridge.buildCallback().
 */

public interface JsIntentSubscriber
{
	void onParseError(int what, String params);

	void onBuyVipIntent(JsIntentEntity e, boolean noVipBuyVip, int origin);

	void onHyperLinkIntent(JsIntentEntity e, String type, String url, boolean webViewMode);

	void onGetTokenIntent(JsIntentEntity e);

	void onShareIntent(JsIntentEntity e, int shareType, JSONObject content);

	void onPayFinish(JsIntentEntity e, JSONObject data);

	void onUserInformationIntent(JsIntentEntity e);

	void onStatusBarHeightIntent(JsIntentEntity e);

	void onChangeTitleBarColorIntent(JsIntentEntity e, int topColor, int buttonColor);

	void onStartTimestamp(JsIntentEntity e);

	void onFinishIntent(JsIntentEntity e);

	void onPayIntent(JsIntentEntity e, String orderId, int totalPrice, JSONObject goods, boolean cnyPayment);

	void onSetTitleIntent(JsIntentEntity e, String title);

	void onForceFullScreen(JsIntentEntity e);

	void onGetDeviceInformationIntent(JsIntentEntity e);

	void onServerTimeIntent(JsIntentEntity e);

	void onNetworkQueryIntent(JsIntentEntity e);

	void onGetLanguageSettingsIntent(JsIntentEntity e);

	void onSetRightNavigationButtonIntent(JsIntentEntity e, String title);

	void onPickContactIntent(JsIntentEntity e);

	void onSwitchTimeoutCheckingIntent(JsIntentEntity e, boolean enable);

	void onServerError(JsIntentEntity e, int code, String msg);

	void onShowPhoto(JsIntentEntity e, ArrayList<String> urls, int index);

	void onUploadFile(JsIntentEntity e, JSONObject data);

	void onPickFileIntent(JsIntentEntity e, int max);

	void onGetWebLogId(JsIntentEntity e);

	void onWebLog(JsIntentEntity e, String log);

	void onGetPackageName(JsIntentEntity e);

	void onCopyIntent(JsIntentEntity e, String content);

	void onAlert(JsIntentEntity e, String title, String content, ArrayList<String> buttons);

	void onGetTempToken(JsIntentEntity e);

	void getCookie(JsIntentEntity e, String key);

	void setCookie(JsIntentEntity e, String key, String value);

	void onEnableTitlebarIntent(JsIntentEntity e, boolean enable);

	void wxInstalled(JsIntentEntity e);

	void onPrepareImageShareIntent(JsIntentEntity e, String api);

	void onInterceptBackButtonIntent(JsIntentEntity e, boolean intercept);

	void onGooglePay(JsIntentEntity e, JSONObject data);

	void onHuaweiPay(JsIntentEntity e, JSONObject data);

	void onGetChannel(JsIntentEntity e);

	void onWebViewRequest(JsIntentEntity e, String method, String interfaceName, JSONObject param, JSONObject header, String host, boolean allowIgnorePublicParams);

	void onDisplayBackButton(JsIntentEntity e, int display);

	void payType(JsIntentEntity e, String type);

	void onFloatingButtonEnabled(JsIntentEntity e, boolean enable, String iconUrl, int x, int y);

	void onImageSafetyVerify(JsIntentEntity e, String imageUrl);

	void onSharePartyIntent(JsIntentEntity e, String partyId, String partyName, long startTime, String url);

	void onCancelUploadFile(JsIntentEntity e, JSONObject data);

	void onGetPaymentVendors(JsIntentEntity e);

	void onPullScrollEnable(JsIntentEntity e, boolean enable);

	void onCloseAllWebview(JsIntentEntity e);

	void onImmersiveIntent(JsIntentEntity e, int type, String data);

	void onPickImageIntent(JsIntentEntity e, int max);

	void onTips(JsIntentEntity e, String text);
}
