/*
 * Decides whether a logged-in user should be sent to the account-binding web page and, if so, asks
 * the server for the bind state. fix checks for a nonempty bind URL, a positive check interval,
 * enough server time passed since the last stored check, and a Facebook login type. It then queues
 * a GET whose callback builds the page URL from the user id, nickname and device id. The stored
 * check time only moves forward when the page is opened while the app is in the foreground, so
 * skipped or failed checks are repeated on the next call.
 */
package com.pelnoren.chunk.model.login;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.PlatformFacebookUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TelephoneNumberFixer {
    /**
     * Returns true only when the bind-state request was queued. The page itself opens later and
     * asynchronously, and may not open at all.
     */
    public boolean fix(final Context context) {
        boolean bResult = false;
        if (BaseUserConfig.ins().isLogin()) {
            // Captured now so both callbacks can confirm that this same user is still logged in
            // when the response arrives.
            final int userId = BaseUserConfig.ins().getUserIdInt();
            XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
            final String accountBindPageUrl = helper.getAccountBindPageUrl();
            int checkBindStateInterval = helper.getCheckBindStateInterval();
            long lastCheckStateTimeStamp = helper.getLastCheckBindTimeStamp();
            // All three conditions must hold. An interval of zero or less, or an empty URL, turns
            // the check off. The server-adjusted clock minus the last stored check must exceed the
            // interval, in whatever unit both are stored.
            if (checkBindStateInterval > 0 && !TextUtils.isEmpty(accountBindPageUrl) && TimeFormat.getServerTimeByLocal() - lastCheckStateTimeStamp > checkBindStateInterval) {
                OtherConfig.LoginType loginType = OtherConfig.LoginType.lookByFlavourCode(BaseUserConfig.ins().getLoginFlavourCode());
                // When the stored flavour code maps to no login type, a Facebook platform profile
                // on the device counts as the login type instead. Any other type skips the
                // request.
                if (loginType == null && new PlatformFacebookUtil(context).hasPlatformUserInfo()) {
                    loginType = OtherConfig.LoginType.FACEBOOK;
                }
                if (loginType == OtherConfig.LoginType.FACEBOOK) {
                    OwnRequest.OwnRequestCallback<String> callback = new OwnRequest.OwnRequestCallback<String>() {
                        @Override
                        protected void onRequestSuccess(String data) {
                            BaseUserConfig baseUserConfig = BaseUserConfig.ins();
                            // Checked again against the captured id because the user may have
                            // logged out or switched accounts while the request was in flight.
                            if (baseUserConfig.isLogin(userId)) {
                                if (!SystemUtils.isAppBroughtToBackground()) {
                                    // The check timestamp is written only here, so a response that
                                    // arrives in the background opens nothing and leaves the next
                                    // call free to retry.
                                    HelperUtils.getHelperAppInstance().setLastCheckBindTimeStamp(TimeFormat.getServerTimeByLocal());
                                    WebViewActivityCompat.openPage(context, data);
                                }
                            }
                        }

                        @Override
                        protected String onParseData(JSONObject jsonObject) {
                            String url = null;
                            if (jsonObject == null) {
                                return null;
                            }
                            BaseUserConfig baseUserConfig = BaseUserConfig.ins();
                            if (baseUserConfig.isLogin(userId)) {
                                // A missing state defaults to 1, so only an explicit 0 produces a
                                // URL. Any other state returns null.
                                int state = jsonObject.optInt("state", 1);
                                if (state == 0) {
                                    String nickname = baseUserConfig.getUserNickname();
                                    String deviceId = DeviceConfig.getId();
                                    // URLEncoder turns spaces into '+', and these are rewritten to
                                    // %20 below. A literal '+' in the input is already encoded as
                                    // %2B, so the rewrite cannot touch it.
                                    try {
                                        nickname = URLEncoder.encode(nickname, "utf-8");
                                        deviceId = URLEncoder.encode(deviceId, "utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        // The fallback uses the single-argument encoder, which
                                        // applies the platform default charset.
                                        nickname = URLEncoder.encode(nickname);
                                        deviceId = URLEncoder.encode(deviceId);
                                    }
                                    if (nickname != null && deviceId != null) {
                                        StringBuilder sb = new StringBuilder(accountBindPageUrl);
                                        // Chooses the separator. A URL with no '?' gets '?', a URL
                                        // ending in '?' gets nothing, and a URL that already has a
                                        // query gets '&'.
                                        if (!accountBindPageUrl.contains("?")) {
                                            sb.append("?");
                                        } else if (!accountBindPageUrl.endsWith("?")) {
                                            sb.append("&");
                                        }
                                        sb.append("userId=").append(userId);
                                        // Example: the nickname "a b" encodes to "a+b" and is
                                        // appended as "a%20b".
                                        String nicknameHolder = nickname.replaceAll("\\+", "%20");
                                        sb.append("&nickname=").append(nicknameHolder);
                                        String deviceIdHolder = deviceId.replaceAll("\\+", "%20");
                                        sb.append("&deviceId=").append(deviceIdHolder);
                                        url = sb.toString();
                                    }
                                }
                            }
                            return url;
                        }

                        @Override
                        protected void onRequestFailed(int httpStatus, String httpStatusDescribe) {

                        }
                    };
                    // No toast and no loading indicator are shown, so the check runs unseen by the
                    // user.
                    new OwnRequest.OwnRequestBuilder(context, callback)
                        .interfaceName("/api/user/bind/state")
                        .httpMethodEnum(HttpMethodEnum.GET)
                        .isShowToast(false)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                        .buildOwn().enqueue();
                    bResult = true;
                }
            }
        }
        return bResult;
    }
}
