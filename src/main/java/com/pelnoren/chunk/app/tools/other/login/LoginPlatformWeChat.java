/*
 * Runs WeChat sign-in for the login manager along two paths that end in the same token and profile
 * requests. When the WeChat app is installed, authenticate sends an SDK authorization request, and
 * the reply comes back through onActivityResult and onLogin. Otherwise, only for request code 1
 * and only when the helper reports scan support, it gets a cached or fresh ticket and shows a QR
 * code that another device scans. Both paths pass the one-time code to requestAccessToken, which
 * stores the token and chains requestUserInfo. mDuringAuthenticationType holds the request code in
 * progress, where 0 means idle, and the callbacks' success and error branches set it back to 0.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.PlatformExecutor;
import com.pelnoren.chunk.app.tools.other.base.PlatformWeChat;
import com.pelnoren.chunk.app.tools.other.base.PlatformWeChatUtil;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.tools.other.info.WechatToken;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.dialog.login.LoginQrCodeDialog;
import com.pelnoren.chunk.wxapi.HCBaseWXEntryActivity;
import com.pelnoren.plog.PartyLogManager;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

public final class LoginPlatformWeChat extends PlatformWeChat implements LoginFlavor {

    /**
     * Tells onActivityResult which kind of SDK result arrived; only LOGIN is acted on in this
     * class.
     */
    public enum WeChatType {
        LOGIN,
        SHARE
    }

    /**
     * May be null, so each notification below checks it before the call.
     */
    private final LoginManager.IOnLoginListener mCallback;

    /**
     * Request code (1, 2 or 3) of the flow in progress, or 0 when idle; it is passed to every
     * listener call, so each branch calls the listener first and only then resets it to 0.
     */
    private int mDuringAuthenticationType;

    /**
     * Starts idle before calling the inherited init().
     */
    public LoginPlatformWeChat(Context context, LoginManager.IOnLoginListener callback) {
        super(context);
        mCallback = callback;
        mDuringAuthenticationType = 0;
        init();
    }

    /**
     * Accepts codes 1 to 3 only while idle; any other code reports UNKNOWN_AUTHENTICATION_TYPE,
     * and a call during a running flow reports MULTI_AUTHENTICATE_REQUEST without changing the
     * running type. Example: authenticate(2, ...) with WeChat installed sets the type to 2, and a
     * following authenticate(1, ...) before the reply is rejected while the type stays 2.
     */
    @Override
    public void authenticate(int requestCode, Activity atv, Bundle data) {
        if (mDuringAuthenticationType == 0) {
            switch (requestCode) {
                case 1:
                case 2:
                case 3:
                    PartyLogManager.logAutoMsg("SDKStart", null, OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), "start");
                    if (isWeChatInstalled()) {
                        // Set before sending so the asynchronous reply and later requests report
                        // this request code.
                        mDuringAuthenticationType = requestCode;
                        try {
                            //必须第一操作 放入回调到list中
                            HCBaseWXEntryActivity.putFake("1000004", this);
                            SendAuth.Req req = new SendAuth.Req();
                            //应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                            req.scope = "snsapi_userinfo";
                            //用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止csrf攻击（跨站请求伪造攻击），建议第三方带上该参数，可设置为简单的随机数加session进行校验
                            req.state = "wechat_sdk_demo_test";
                            // Creates and registers the SDK handle with the given activity only if
                            // none exists yet.
                            if (mIWXAPI == null) {
                                mIWXAPI = WXAPIFactory.createWXAPI(atv, "YOUR_WECHAT_APP_ID", false);
                                mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
                            }
                            // The result does not return here; WeChat answers through
                            // onActivityResult, which leads to onLogin.
                            mIWXAPI.sendReq(req);
                        } catch (Exception e) {
                            // Any exception while sending releases the registered entry, reports
                            // ERROR and returns to idle so a retry is accepted.
                            LogApi.ins().report(e, "Login");
                            HCBaseWXEntryActivity.removeFakeForError("1000004");
                            if (mCallback != null) mCallback.onError(requestCode, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR, "Can't Call WeChat");
                            mDuringAuthenticationType = 0;
                            PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), e.getMessage());
                        }
                    } else if (mCallback != null) {
                        // This branch runs only with a non-null callback, so with no WeChat app
                        // and no callback nothing happens. Only request code 1 may fall back to
                        // QR-scan login, and only when the helper reports scan support; codes 2
                        // and 3 always report onErrorOfInstalled here.
                        boolean dealed = false;
                        if(requestCode == 1 && HelperUtils.getHelperAppInstance().hasWeChatScan()) {
                            dealed = true;
                        }

                        if(dealed) {
                            // The type is set before the scan flow starts so its asynchronous
                            // failures and its result carry this code.
                            mDuringAuthenticationType = requestCode;
                            requestWeChatScanCodeLogin();
                        }else {
                            mCallback.onErrorOfInstalled(requestCode, OtherConfig.LoginType.WE_CHAT);
                            PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), 4, "client not install");
                        }
                    }
                    break;
                default:
                    // Codes other than 1, 2 and 3 leave the state idle.
                    if (mCallback != null) mCallback.onError(requestCode, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.UNKNOWN_AUTHENTICATION_TYPE);
            }
        } else {
            if (mCallback != null)
                mCallback.onError(requestCode, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.MULTI_AUTHENTICATE_REQUEST);
        }
    }

    /**
     * Uses mIWXAPI as it stands; this method does not create the handle.
     */
    public boolean isWeChatInstalled() {
        return mIWXAPI.isWXAppInstalled();
    }

    /**
     * Exchanges the one-time authorization code at /sns/oauth2/access_token; isFromScan is stored
     * in the WechatToken to record which path produced it. On success the token is saved and
     * requestUserInfo is chained; on each failure the listener gets ERROR and the state goes back
     * to idle.
     */
    private void requestAccessToken(String code, final boolean isFromScan) {
        PartyLogManager.logAutoMsg("TokenStart", "getAccessToken", OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), "start");
        // A null or empty code fails at once without a network call, and the code itself is passed
        // as the message.
        if (TextUtils.isEmpty(code)) {
            if (mCallback != null) mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR, code);
            mDuringAuthenticationType = 0;
            PartyLogManager.logAutoErrorMsg("TokenEnd", "getAccessToken", OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), "empty code");
            return;
        }
        PlatformExecutor executor = new PlatformExecutor();
        PlatformExecutor.Params params = new PlatformExecutor.Params();
        params.add("appid", "YOUR_WECHAT_APP_ID");
        // The secret parameter's name is decoded at runtime; if decoding gives null, the request
        // is sent without that parameter.
        String secretKey = Base64Utils.decode(Base64Utils.decode("YzJWamNtVjA="));
        if (secretKey != null) {
            params.add(secretKey, "YOUR_WECHAT_APP_SECRET");
        }
        params.add("code", code);
        params.add("grant_type", "authorization_code");
        // PlatformExecutor sends the host, path and params and answers through the listener with
        // either the response body or an error string.
        executor.setHost("https://api.weixin.qq.com").setApi("/sns/oauth2/access_token").setParams(params)
                .setRequestListener(new PlatformExecutor.IRequestListener() {
            @Override
            public void onRequestSuccess(String response) {
                JSONObject object = JsonUtils.getJSONObject(response);
                // A response that is not JSON, or an empty object, is treated as a failure with
                // the message "object is null".
                if (object != null && object.length() > 0) {
                    // The presence of an errcode key alone marks an API error, whatever its value.
                    if (object.has("errcode")) {
                        if (mCallback != null) {
                            mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR,object.optString("errcode") ,object.optString("errmsg"));
                        }
                        mDuringAuthenticationType = 0;
                        // errcode is parsed to an int for the numeric log. A non-numeric value
                        // such as "" throws and falls into the catch, which logs the same text
                        // without the number; "40029" is logged as 40029.
                        try {
                        PartyLogManager.logAutoErrorMsg("TokenEnd",
                                "getAccessToken",
                                OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(),
                                Integer.parseInt(object.optString("errcode")),
                                object.optString("errcode") + ", " + object.optString("errmsg"));
                        } catch (Exception e) {
                            PartyLogManager.logAutoErrorMsg("TokenEnd",
                                    "getAccessToken",
                                    OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(),
                                    object.optString("errcode") + ", " + object.optString("errmsg"));
                        }
                    } else {
                        WechatToken token = new WechatToken(object, isFromScan);
                        // The token is saved before the profile request, so it stays stored even
                        // if that request fails.
                        writeAccessToken(token);

                        PartyLogManager.logAutoMsg("TokenEnd", "getAccessToken", OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), null);
                        requestUserInfo(token);
                    }
                } else {
                    if (mCallback != null) mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR, "object is null");
                    mDuringAuthenticationType = 0;
                    PartyLogManager.logAutoErrorMsg("TokenEnd", "getAccessToken", OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), "object is null");
                }
            }

            @Override
            public void onRequestFail(String error) {
                // Transport failures report the executor's error string and end the flow.
                if (mCallback != null) mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR, error);
                mDuringAuthenticationType = 0;
                PartyLogManager.logAutoErrorMsg("TokenEnd", "getAccessToken", OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), error);
            }
        }).execute();
    }

    /**
     * Last step of both paths: fetches /sns/userinfo using the token's access token and openid. It
     * parses the profile into TripartiteUserInfo and reports it with the original request code.
     */
    private void requestUserInfo(WechatToken token) {
        PartyLogManager.logAutoMsg("UserInfoStart", "requestUserInfo", OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), "start");
        PlatformExecutor executor = new PlatformExecutor();
        PlatformExecutor.Params params = new PlatformExecutor.Params();
        params.add("access_token", token.getAccessToken());
        params.add("openid", token.getOpenid());
        executor.setHost("https://api.weixin.qq.com").setApi("/sns/userinfo").setParams(params)
                .setRequestListener(new PlatformExecutor.IRequestListener() {
            @Override
            public void onRequestSuccess(String response) {
                JSONObject object = JsonUtils.getJSONObject(response);
                if (object != null && object.length() > 0) {
                    // Same errcode handling and logging fallback as in requestAccessToken.
                    if (object.has("errcode")) {
                        if (mCallback != null) {
                            mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR,object.optString("errcode") ,object.optString("errmsg"));
                        }
                        mDuringAuthenticationType = 0;
                        try {
                            PartyLogManager.logAutoErrorMsg("UserInfoEnd",
                                    "requestUserInfo",
                                    OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(),
                                    Integer.parseInt(object.optString("errcode")),
                                    object.optString("errcode") + ", " + object.optString("errmsg"));
                        } catch (Exception e) {
                            PartyLogManager.logAutoErrorMsg("UserInfoEnd",
                                    "requestUserInfo",
                                    OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(),
                                    object.optString("errcode") + ", " + object.optString("errmsg"));
                        }
                    } else {
                        TripartiteUserInfo info = parseUserInfo(object);
                        // Only request code 1 stores the user with writeUser; codes 2 and 3 get
                        // the profile only through the listener.
                        if(mDuringAuthenticationType == 1) {
                            writeUser(info);
                        }

                        PartyLogManager.logAutoMsg("UserInfoEnd", "requestUserInfo", OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), null);
                        // The listener gets the request code before the reset on the next line;
                        // swapping these would report 0.
                        if (mCallback != null)
                            mCallback.onThirdPlatformAuthenticationSucceed(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, info);
                        mDuringAuthenticationType = 0;
                    }
                } else {
                    if (mCallback != null) mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR, "object is null");
                    mDuringAuthenticationType = 0;
                    PartyLogManager.logAutoErrorMsg("UserInfoEnd", "requestUserInfo", OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), "object is null");
                }
            }

            @Override
            public void onRequestFail(String error) {
                if (mCallback != null) mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR, error);
                mDuringAuthenticationType = 0;
                PartyLogManager.logAutoErrorMsg("UserInfoEnd", "requestUserInfo", OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), error);
            }
        }).execute();
    }

    /**
     * Hands the result intent to the SDK, which parses it and calls onResp. A null intent or a
     * missing SDK handle is ignored, and the type is left unchanged.
     */
    private void onLogin(Intent intent) {
        if (intent != null && mIWXAPI != null) {
            mIWXAPI.handleIntent(intent, new IWXAPIEventHandler() {
                // Requests sent from WeChat are not handled.
                @Override
                public void onReq(BaseReq baseReq) {

                }

                @Override
                public void onResp(final BaseResp baseResp) {
                    switch (baseResp.errCode) {
                        // The cast assumes this is the reply to the SendAuth request sent in
                        // authenticate; its code enters the token exchange with isFromScan false.
                        case BaseResp.ErrCode.ERR_OK:
                            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                            PartyLogManager.logAutoMsg("SDKEnd", null, OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), null);
                            requestAccessToken(authResp.code, false);
                            break;
                        // User cancel reports onCancel instead of an error and logs code 2.
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            if (mCallback != null) mCallback.onCancel(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT);
                            mDuringAuthenticationType = 0;
                            PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), 2, "cancel");
                            break;
                        // Any other SDK code reports ERROR with errStr, using "" when errStr is
                        // null, and logs the raw errCode.
                        default:
                            if (mCallback != null) {
                                mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT,
                                        LoginManager.LoginError.ERROR,
                                        baseResp.errStr == null ? "" : baseResp.errStr);
                            }
                            mDuringAuthenticationType = 0;
                            PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.WE_CHAT.getAnalysisEventCode(), baseResp.errCode, baseResp.errStr == null ? "" : baseResp.errStr);
                    }
                }
            });
        }
    }

    /**
     * Entry point for routed SDK results; SHARE results are ignored here.
     */
    @Override
    public void onActivityResult(WeChatType type, Intent intent) {
        if (type == WeChatType.LOGIN) {
            onLogin(intent);
        }
    }

    /**
     * The standard activity-result path is unused; WeChat results come through
     * onActivityResult(WeChatType, Intent).
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Gets a ticket for QR login, using cached values from PlatformWeChatUtil first. A non-empty
     * cached ticket goes straight to the QR step. Otherwise a non-empty cached access token goes
     * to the ticket request. Otherwise a client_credential token is fetched from /cgi-bin/token,
     * cached with its lifetime, and then used.
     */
    private void requestWeChatScanCodeLogin() {
        final PlatformWeChatUtil platformWeChatUtil = new PlatformWeChatUtil(mContext);
        String ticket = platformWeChatUtil.getScanCodeLoginTicket();

        if(!TextUtils.isEmpty(ticket)) {
            requestWeChatScanCodeQR(ticket);
        }else {
            String scanCodeLoginAcessToken = platformWeChatUtil.getScanCodeLoginAccessToken();
            if(!TextUtils.isEmpty(scanCodeLoginAcessToken)) {
                requestWeChatTicket(platformWeChatUtil, scanCodeLoginAcessToken);
            }else {
                PlatformExecutor executor = new PlatformExecutor();
                PlatformExecutor.Params params = new PlatformExecutor.Params();
                params.add("grant_type", "client_credential");
                params.add("appid", "YOUR_WECHAT_APP_ID");
                String secretKey = Base64Utils.decode(Base64Utils.decode("YzJWamNtVjA="));
                if (secretKey != null) {
                    params.add(secretKey, "YOUR_WECHAT_APP_SECRET");
                }
                executor.setHost("https://api.weixin.qq.com").setApi("/cgi-bin/token").setParams(params)
                        .setRequestListener(new PlatformExecutor.IRequestListener() {
                    @Override
                    public void onRequestSuccess(String response) {
                        JSONObject jsonObject = JsonUtils.getJSONObject(response);
                        String access_token = JsonUtils.getString(jsonObject, "access_token");
                        int expires_in = JsonUtils.getInt(jsonObject, "expires_in");
                        // Needs both a non-empty token and an expires_in above 0; a response
                        // without access_token, for example, fails and passes the raw response to
                        // the listener.
                        if(!TextUtils.isEmpty(access_token) && expires_in > 0) {
                            // The token is cached before it is used so the next scan login can
                            // skip this request.
                            platformWeChatUtil.setScanCodeLoginAccessToken(access_token, expires_in);
                            requestWeChatTicket(platformWeChatUtil, access_token);
                        }else {
                            if (mCallback != null) {
                                // A null response is replaced by a fixed tag so the listener
                                // always gets a non-null message.
                                mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR,
                                        response == null ? "requestWeChatScanCodeLogin.onRequestSuccess.0" : response);
                            }
                            mDuringAuthenticationType = 0;
                        }
                    }

                    @Override
                    public void onRequestFail(String error) {
                        if (mCallback != null) {
                            mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR,
                                    error == null ? "requestWeChatScanCodeLogin.onRequestFail" : error);
                        }
                        mDuringAuthenticationType = 0;
                    }
                }).execute();
            }
        }
    }

    /**
     * Requests an SDK ticket from /cgi-bin/ticket/getticket with the client access token and type
     * parameter 2. On success it caches the ticket with its expires_in and continues to the QR
     * step; otherwise it reports ERROR and returns to idle.
     */
    private void requestWeChatTicket(final PlatformWeChatUtil platformWeChatUtil, String accessToken) {
        PlatformExecutor executor = new PlatformExecutor();
        PlatformExecutor.Params params = new PlatformExecutor.Params();
        params.add("access_token", accessToken);
        params.add("type", String.valueOf(2));
        executor.setHost("https://api.weixin.qq.com").setApi("/cgi-bin/ticket/getticket").setParams(params)
                .setRequestListener(new PlatformExecutor.IRequestListener() {
            @Override
            public void onRequestSuccess(String response) {
                // An empty body fails with a fixed tag instead of being parsed.
                if(!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = JsonUtils.getJSONObject(response);
                    int errcode = JsonUtils.getInt(jsonObject, "errcode");
                    String errmsg = JsonUtils.getString(jsonObject, "errmsg");
                    String ticket = JsonUtils.getString(jsonObject, "ticket");
                    int expires_in = JsonUtils.getInt(jsonObject, "expires_in");

                    // Success needs all three of errcode 0, errmsg exactly "ok" and a non-empty
                    // ticket; otherwise the whole response text is reported.
                    if(errcode == 0 && TextUtils.equals(errmsg, "ok")&& !TextUtils.isEmpty(ticket)) {
                        // Unlike the token step, expires_in is not checked here before caching.
                        platformWeChatUtil.setScanCodeLoginTicket(ticket, expires_in);
                        requestWeChatScanCodeQR(ticket);
                    }else {
                        if (mCallback != null) {
                            mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR,response);
                        }
                        mDuringAuthenticationType = 0;
                    }
                }else {
                    if (mCallback != null) {
                        mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR, "requestWeChatTicket.onRequestSuccess.0");
                    }
                    mDuringAuthenticationType = 0;
                }
            }

            @Override
            public void onRequestFail(String error) {
                if (mCallback != null) {
                    mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR,
                            error == null ? "requestWeChatTicket.onRequestFail" : error);
                }
                mDuringAuthenticationType = 0;
            }
        }).execute();
    }

    /**
     * Signs the parameters and starts the SDK's QR authorization. Its listener shows the QR
     * dialog, updates it when the code is scanned, and on finish either passes the code to
     * requestAccessToken with isFromScan true or reports ERROR. If the factory returns no
     * IDiffDevOAuth, nothing happens and the type stays set.
     */
    private void requestWeChatScanCodeQR(final String ticket) {
        IDiffDevOAuth diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        if(diffDevOAuth != null) {
            // One server-time value serves as both noncestr and timestamp, and the auth call below
            // is given the same two values that were signed.
            final String timestamp = String.valueOf(TimeFormat.getServerTimeByLocal());
            HashMap<String, String> maps = new HashMap<>(4);
            maps.put("appid", "YOUR_WECHAT_APP_ID");
            maps.put("noncestr", timestamp);
            maps.put("sdk_ticket", ticket);
            maps.put("timestamp", timestamp);
            // The signature is computed from the four entries above: app id, nonce, ticket and
            // timestamp.
            String signature = AppConfig.signature(maps);

            // Removes the listeners of any earlier QR session, stops it and detaches it before
            // starting a new one, so an old session cannot report into this flow.
            diffDevOAuth.removeAllListeners();
            diffDevOAuth.stopAuth();
            diffDevOAuth.detach();
            diffDevOAuth.auth("YOUR_WECHAT_APP_ID", "snsapi_userinfo", timestamp, timestamp, signature, new OAuthListener() {

                // The dialog references are kept in the listener so onQrcodeScanned and
                // onAuthFinish can reach them; they are set on the UI task and cleared when auth
                // finishes.
                LoginQrCodeDialog loginQrCodeDialog;
                DialogHint dialogHint;

                @Override
                public void onAuthGotQrcode(String s, byte[] bytes) {
                    // decode and save the QR image off the main thread, then show the dialog on the UI thread
                    new Task(0, (task, arg, data) -> {
                        // The image is saved to a cache file and the bitmap recycled before the UI
                        // task runs, so the dialog loads it from savePath.
                        Bitmap bmp = BitmapUtil.createBitmap(bytes);
                        // The time-based file name keeps files from repeated QR codes apart.
                        final String savePath = BitmapUtil.saveBitmap(bmp, SDCardConfig.FILE_CACHE, ".lsq" + System.currentTimeMillis() + ".wx");
                        BitmapUtil.recycleBitmap(bmp);
                        new Task(1, (task1, arg1, data1) -> {
                            (dialogHint = DialogHint.make((loginQrCodeDialog = new LoginQrCodeDialog(savePath, mContext, dialog -> {
                                diffDevOAuth.removeAllListeners();
                                diffDevOAuth.stopAuth();
                                if (mCallback != null) mCallback.onCancel(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT);
                                mDuringAuthenticationType = 0;
                            })))).show();
                        }).postToUI();
                    }).postToBackground();
                }

                @Override
                public void onQrcodeScanned() {
                    // The dialog is built asynchronously, so it may not exist or be showing yet
                    // when the scan is reported.
                    if (loginQrCodeDialog != null && loginQrCodeDialog.isShowing()) {
                        loginQrCodeDialog.updateUIOfQrcodeScanned();
                    }
                }

                @Override
                public void onAuthFinish(OAuthErrCode errCode, String s) {
                    // The QR dialog is closed and both references are dropped before the result is
                    // handled.
                    if (dialogHint != null)
                        dialogHint.dismiss();
                    dialogHint = null;
                    loginQrCodeDialog = null;

                    if(errCode == OAuthErrCode.WechatAuth_Err_OK) {
                        // The loading dialog appears only when the context is a FragmentActivity;
                        // the token request runs either way.
                        if(mContext instanceof FragmentActivity) {
                            DialogHint.makeLoadingDialog((FragmentActivity) mContext).show();
                        }
                        requestAccessToken(s, true);
                    }else {
                        if(mCallback != null ) {
                            // A null errCode is replaced by a fixed tag so the listener still gets
                            // a message.
                            mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WE_CHAT, LoginManager.LoginError.ERROR,errCode == null ? "requestWeChatScanCodeQR.onAuthFinish" : errCode.toString());
                        }
                        mDuringAuthenticationType = 0;
                    }

                }
            });
        }
    }
}
