/*
 * Signs a user in with WeChat through the OpenSDK and two HTTP calls to api.weixin.qq.com. The
 * constructor runs init() and then login(), which sends an authorization request to the WeChat
 * app. The reply comes back as an Intent through onActivityResult with the LOGIN type. onLogin
 * reads the auth code from that reply, getAccessToken exchanges the code for a WechatToken, and
 * requestUserInfo uses the token's access token and open id to fetch the profile, which is stored
 * before success is reported. Each step reports its failure to the same listener and ends the
 * chain.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.PlatformExecutor;
import com.pelnoren.chunk.app.tools.other.base.WeChatUtil;
import com.pelnoren.chunk.app.tools.other.info.WechatToken;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.party.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class LoginWeChat extends WeChatUtil {

    /**
     * Tells onActivityResult which kind of WeChat reply it is handling; only LOGIN is acted on.
     */
    public enum WeChatType {
        LOGIN,
        SHARE
    }

    private Context mContext;
    private LoginManager.IOnLoginListener mIOnLoginListener;

    public LoginWeChat(Context context, LoginManager.IOnLoginListener iOnLoginListener) {
        super(context);
        this.mContext = context;
        this.mIOnLoginListener = iOnLoginListener;

        // init() runs before login(), which calls isWeChatInstalled() and so needs mIWXAPI to be
        // non-null.
        init();
        login();
    }

    public void login() {
        if (isWeChatInstalled()) {
            // Hands this instance to WXEntryActivity before the request goes out.
            WXEntryActivity.putFake("1000004", this);

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";

            // Creates and registers the API only while mIWXAPI is still null, so an instance set
            // earlier is reused.
            if (mIWXAPI == null) {
                mIWXAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
                mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
            }

            mIWXAPI.sendReq(req);
        } else {
            if (mIOnLoginListener != null)
                mIOnLoginListener.onError(OtherConfig.LoginType.WE_CHAT);
        }
    }

    /**
     * Requires mIWXAPI to be non-null; the answer comes straight from the SDK.
     */
    public boolean isWeChatInstalled() {
        return mIWXAPI.isWXAppInstalled();
    }

    /**
     * Left empty: WeChat replies come in through the WeChatType overload below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void getAccessToken(String code) {
        // A null or empty code ends the chain, and the code itself, empty here, is passed as the
        // message.
        if (TextUtils.isEmpty(code)) {
            if (mIOnLoginListener != null)
                mIOnLoginListener.onError(LoginManager.LoginError.ERROR, code);
            return;
        }

        PlatformExecutor requestExecutor = new PlatformExecutor();
        PlatformExecutor.Params params = requestExecutor.new Params();
        params.add("appid", "YOUR_WECHAT_APP_ID");
        params.add("secret", "YOUR_WECHAT_APP_SECRET");
        params.add("code", code);
        params.add("grant_type", "authorization_code");

        requestExecutor.setHost("https://api.weixin.qq.com");
        requestExecutor.setApi("/sns/oauth2/access_token");
        requestExecutor.setParams(params);

        requestExecutor.setRequestListener(new PlatformExecutor.IRequestListener() {
            @Override
            public void onRequestSuccess(String responseText) {
                JSONObject jsonObject = JsonUtils.getJSONObject(responseText);

                if (jsonObject != null && jsonObject.length() > 0) {
                    // WeChat can report a failure as an errcode field in a normal reply, so
                    // errcode and errmsg go to the listener and no token is built.
                    if (jsonObject.has("errcode")) {
                        LogUtil.d(jsonObject);

                        if (mIOnLoginListener != null)
                            mIOnLoginListener.onError(LoginManager.LoginError.ERROR, JsonUtils.getString(jsonObject, "errcode"), JsonUtils.getString(jsonObject, "errmsg"));
                    } else {
                        WechatToken wechatToken = new WechatToken(jsonObject);
                        // The token is stored before requestUserInfo, which takes its access token
                        // and open id from the same object.
                        writeAccessToken(wechatToken);
                        requestUserInfo(wechatToken);
                    }
                } else {
                    // A reply that does not parse, or that parses to an empty object, is reported
                    // as "object is null".
                    if (mIOnLoginListener != null)
                        mIOnLoginListener.onError(LoginManager.LoginError.ERROR, "object is null");
                }
            }

            @Override
            public void onRequestFail(String error) {
                if (mIOnLoginListener != null)
                    mIOnLoginListener.onError(LoginManager.LoginError.ERROR, error);
            }
        }).execute();
    }

    private void requestUserInfo(final WechatToken wechatToken){
        PlatformExecutor requestExecutor = new PlatformExecutor();
        PlatformExecutor.Params params = requestExecutor.new Params();
        params.add("access_token", wechatToken.getAccess_token());
        params.add("openid", wechatToken.getOpenid());

        requestExecutor.setHost("https://api.weixin.qq.com");
        requestExecutor.setApi("/sns/userinfo");
        requestExecutor.setParams(params);

        requestExecutor.setRequestListener(new PlatformExecutor.IRequestListener() {
            @Override
            public void onRequestSuccess(String responseText) {
                JSONObject jsonObject = JsonUtils.getJSONObject(responseText);

                // Same checks as the token step: empty or unparsable replies and replies carrying
                // errcode are errors. Any other reply is parsed, written and reported as success.
                if (jsonObject != null && jsonObject.length() > 0){
                    if (jsonObject.has("errcode")){
                        if (mIOnLoginListener != null)
                            mIOnLoginListener.onError(LoginManager.LoginError.ERROR, JsonUtils.getString(jsonObject, "errcode"), JsonUtils.getString(jsonObject, "errmsg"));
                    }else {
                        writeUser(parseUser(jsonObject));
                        if (mIOnLoginListener != null)
                            mIOnLoginListener.onSucceed(OtherConfig.LoginType.WE_CHAT);
                    }
                } else {
                    if (mIOnLoginListener != null)
                        mIOnLoginListener.onError(LoginManager.LoginError.ERROR, "object is null");
                }
            }

            @Override
            public void onRequestFail(String error) {
                if (mIOnLoginListener != null)
                    mIOnLoginListener.onError(LoginManager.LoginError.ERROR, error);
            }
        }).execute();
    }

    private void onLogin(Intent data) {
        // With no intent or no API instance, nothing is reported to the listener.
        if (data != null && mIWXAPI != null){
            // handleIntent parses the reply Intent and calls onResp with the response it carries.
            mIWXAPI.handleIntent(data, new IWXAPIEventHandler() {
                @Override
                public void onReq(BaseReq baseReq) {

                }

                @Override
                public void onResp(BaseResp baseResp) {
                    switch (baseResp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            // 授权成功
                            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                            getAccessToken(authResp.code);
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            // 用户取消
                            if (mIOnLoginListener != null)
                                mIOnLoginListener.onCancel(OtherConfig.LoginType.WE_CHAT);
                            break;
                        default:
                            if (mIOnLoginListener != null)
                                mIOnLoginListener.onError(LoginManager.LoginError.ERROR, baseResp.errStr == null ? "" : baseResp.errStr);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(WeChatType type, Intent data) {
        // SHARE falls to the empty default, so share replies are ignored here.
        switch (type) {
            case LOGIN:
                onLogin(data);
                break;
            default:
        }
    }
}
