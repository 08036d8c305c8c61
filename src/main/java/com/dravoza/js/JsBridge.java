package com.dravoza.js;

import android.os.Handler;
import android.os.Looper;

import com.dravoza.js.config.JsEnum;
import com.dravoza.js.entity.JsCallbackEntity;
import com.dravoza.js.entity.JsIntentEntity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS 桥: takes the intents a page posts through its {@link Bridge}, hands each to the interceptor
 * and then to the intent subscriber, and turns results and page events into scripts for the
 * callback subscriber. Subscribers are called on the main thread.
 */

public final class JsBridge
{
	private static final String EVENT_FUNCTION = "hcEvent";
	private static final Pattern FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Bridge mBridge = new Bridge(this);
	private volatile JsIntentSubscriber mIntentSubscriber;
	private volatile JsCallbackSubscriber mCallbackSubscriber;
	private volatile JsIntentInterceptor mInterceptor;
	private volatile boolean mReleased;

	private JsBridge()
	{
	}

	public static JsBridge build()
	{
		return new JsBridge();
	}

	public void setIntentSubscriber(JsIntentSubscriber subscriber)
	{
		mIntentSubscriber = subscriber;
	}

	public void setCallbackSubscriber(JsCallbackSubscriber subscriber)
	{
		mCallbackSubscriber = subscriber;
	}

	public void setInterceptor(JsIntentInterceptor interceptor)
	{
		mInterceptor = interceptor;
	}

	public Bridge obtainBridge()
	{
		return mBridge;
	}

	void receiveIntent(final int what, final String params)
	{
		if (mReleased)
		{
			return;
		}
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				dispatchIntent(what, params);
			}
		});
	}

	/**
	 * Sends the result set on the intent to the page function it named; an intent without a
	 * usable function name gets no answer.
	 */
	public void buildCallback(JsIntentEntity e)
	{
		if (e != null && isFunctionName(e.getCallback()))
		{
			postCallback(new JsCallbackEntity(e.getCallback(), e.buildResult().toString()));
		}
	}

	public void buildBackPressedCallback()
	{
		postEvent("backPressed");
	}

	public void buildPageStartedCallback()
	{
		postEvent("pageStarted");
	}

	public void buildPageStoppedCallback()
	{
		postEvent("pageStopped");
	}

	public void buildPageEnterFullScreenCallback()
	{
		postEvent("enterFullScreen");
	}

	public void buildPageEnterHalfScreenCallback()
	{
		postEvent("enterHalfScreen");
	}

	/**
	 * A bridge script that failed can come back as a page address with "javascript:" and the
	 * script after it; the script part is cut off so the address loads as it was.
	 */
	public String filterJsExceptionUrl(String url)
	{
		final int index = url.toLowerCase(Locale.ENGLISH).indexOf("javascript:");
		return index > 0 ? url.substring(0, index) : url;
	}

	public void release()
	{
		mReleased = true;
		mIntentSubscriber = null;
		mCallbackSubscriber = null;
		mInterceptor = null;
		mMainHandler.removeCallbacksAndMessages(null);
	}

	private void postEvent(String event)
	{
		postCallback(new JsCallbackEntity(EVENT_FUNCTION, JSONObject.quote(event)));
	}

	private void postCallback(final JsCallbackEntity callback)
	{
		if (mReleased)
		{
			return;
		}
		final String script = callback.buildScript();
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				final JsCallbackSubscriber subscriber = mCallbackSubscriber;
				if (subscriber != null)
				{
					subscriber.onBuildJsCallbackSucceed(callback, script);
				}
			}
		});
	}

	private static boolean isFunctionName(String name)
	{
		return name != null && FUNCTION_NAME.matcher(name).matches();
	}

	private void dispatchIntent(int what, String params)
	{
		final JsIntentSubscriber s = mIntentSubscriber;
		if (s == null)
		{
			return;
		}
		final JsEnum.Action action = JsEnum.Action.look(what);
		final JSONObject d;
		try
		{
			d = params == null || params.trim().isEmpty() ? new JSONObject() : new JSONObject(params);
		}
		catch (JSONException exp)
		{
			s.onParseError(what, params);
			return;
		}
		if (action == null)
		{
			s.onParseError(what, params);
			return;
		}

		final JsIntentEntity e = new JsIntentEntity(what, d);
		final JsIntentInterceptor interceptor = mInterceptor;
		if (interceptor != null && interceptor.onInterceptJsIntent(e))
		{
			return;
		}

		switch (action)
		{
			case SetTitle:
				s.onSetTitleIntent(e, str(d, "title"));
				break;
			case GetToken:
				s.onGetTokenIntent(e);
				break;
			case GetTempToken:
				s.onGetTempToken(e);
				break;
			case InterceptBackButton:
				s.onInterceptBackButtonIntent(e, d.optBoolean("intercept"));
				break;
			case HyperLink:
				s.onHyperLinkIntent(e, str(d, "type"), str(d, "url"), d.optBoolean("webViewMode"));
				break;
			case Finish:
				s.onFinishIntent(e);
				break;
			case CloseAllWebView:
				s.onCloseAllWebview(e);
				break;
			case QueryNetworkStatus:
				s.onNetworkQueryIntent(e);
				break;
			case Pay:
				s.onPayIntent(e, str(d, "orderId"), d.optInt("totalPrice"), d.optJSONObject("goods"), d.optBoolean("cnyPayment"));
				break;
			case PayFinish:
				s.onPayFinish(e, d);
				break;
			case GooglePay:
				s.onGooglePay(e, d);
				break;
			case HuaweiPay:
				s.onHuaweiPay(e, d);
				break;
			case PayType:
				s.payType(e, str(d, "type"));
				break;
			case GetPaymentVendors:
				s.onGetPaymentVendors(e);
				break;
			case BuyVip:
				s.onBuyVipIntent(e, d.optBoolean("noVipBuyVip"), d.optInt("origin"));
				break;
			case Share:
				s.onShareIntent(e, d.optInt("shareType"), d.optJSONObject("content"));
				break;
			case ShareParty:
				s.onSharePartyIntent(e, str(d, "partyId"), str(d, "partyName"), d.optLong("startTime"), str(d, "url"));
				break;
			case PrepareImageShare:
				s.onPrepareImageShareIntent(e, str(d, "api"));
				break;
			case UserInformation:
				s.onUserInformationIntent(e);
				break;
			case DeviceInformation:
				s.onGetDeviceInformationIntent(e);
				break;
			case StatusBarHeight:
				s.onStatusBarHeightIntent(e);
				break;
			case ChangeTitleBarColor:
				s.onChangeTitleBarColorIntent(e, d.optInt("topColor"), d.optInt("buttonColor"));
				break;
			case EnableTitleBar:
				s.onEnableTitlebarIntent(e, d.optBoolean("enable"));
				break;
			case SetRightNavigationButton:
				s.onSetRightNavigationButtonIntent(e, str(d, "title"));
				break;
			case DisplayBackButton:
				s.onDisplayBackButton(e, d.optInt("display"));
				break;
			case ForceFullScreen:
				s.onForceFullScreen(e);
				break;
			case PullScrollEnable:
				s.onPullScrollEnable(e, d.optBoolean("enable"));
				break;
			case FloatingButton:
				s.onFloatingButtonEnabled(e, d.optBoolean("enable"), str(d, "iconUrl"), d.optInt("x"), d.optInt("y"));
				break;
			case Immersive:
				s.onImmersiveIntent(e, d.optInt("type"), str(d, "data"));
				break;
			case Tips:
				s.onTips(e, str(d, "text"));
				break;
			case Alert:
				s.onAlert(e, str(d, "title"), str(d, "content"), strings(d, "buttons"));
				break;
			case Copy:
				s.onCopyIntent(e, str(d, "content"));
				break;
			case StartTimestamp:
				s.onStartTimestamp(e);
				break;
			case ServerTime:
				s.onServerTimeIntent(e);
				break;
			case LanguageSettings:
				s.onGetLanguageSettingsIntent(e);
				break;
			case PackageName:
				s.onGetPackageName(e);
				break;
			case Channel:
				s.onGetChannel(e);
				break;
			case WxInstalled:
				s.wxInstalled(e);
				break;
			case GetCookie:
				s.getCookie(e, str(d, "key"));
				break;
			case SetCookie:
				s.setCookie(e, str(d, "key"), str(d, "value"));
				break;
			case WebViewRequest:
				s.onWebViewRequest(e, str(d, "method"), str(d, "interface"), d.optJSONObject("param"),
						d.optJSONObject("header"), str(d, "host"), d.optBoolean("allowIgnorePublicParams"));
				break;
			case ServerError:
				s.onServerError(e, d.optInt("code"), str(d, "msg"));
				break;
			case SwitchTimeoutChecking:
				s.onSwitchTimeoutCheckingIntent(e, d.optBoolean("enable"));
				break;
			case WebLogId:
				s.onGetWebLogId(e);
				break;
			case WebLog:
				s.onWebLog(e, str(d, "log"));
				break;
			case PickImage:
				s.onPickImageIntent(e, d.optInt("max"));
				break;
			case PickFile:
				s.onPickFileIntent(e, d.optInt("max"));
				break;
			case PickContact:
				s.onPickContactIntent(e);
				break;
			case ShowPhoto:
				s.onShowPhoto(e, strings(d, "urls"), d.optInt("index"));
				break;
			case UploadFile:
				s.onUploadFile(e, d);
				break;
			case CancelUploadFile:
				s.onCancelUploadFile(e, d);
				break;
			case ImageSafetyVerify:
				s.onImageSafetyVerify(e, str(d, "imageUrl"));
				break;
		}
	}

	/**
	 * @return the text value, or null when the page left it out
	 */
	private static String str(JSONObject d, String key)
	{
		return d.isNull(key) ? null : d.optString(key);
	}

	private static ArrayList<String> strings(JSONObject d, String key)
	{
		final JSONArray array = d.optJSONArray(key);
		if (array == null)
		{
			return null;
		}
		final ArrayList<String> list = new ArrayList<>(array.length());
		for (int index = 0; index < array.length(); index++)
		{
			list.add(array.optString(index));
		}
		return list;
	}
}
