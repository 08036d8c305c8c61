/*
 * Signs a user in through the Tencent QQ SDK and stores the token and profile. The constructor
 * calls init() and, when that succeeds, builds the login listener and starts the login on the
 * activity. The flow then runs in three steps. The login result is parsed into a token and stored.
 * The stored token is read back to fetch the profile. A request to the graph endpoint then fetches
 * the union id, and only after that is the user written and success reported. The activity must
 * forward its results through onActivityResult for the login listener to be called.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.UserInfoManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.PlatformExecutor;
import com.pelnoren.chunk.app.tools.other.base.QQUtil;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginQQ extends QQUtil {

    private Context mContext;
    private LoginManager.IOnLoginListener mIOnLoginListener;

    /**
     * Kept in a field because onActivityResult passes it to Tencent, and onComplete calls its own
     * onError through it.
     */
    private IUiListener mIUiListener;

    public LoginQQ(Context context, LoginManager.IOnLoginListener iOnLoginListener) {
        super(context);
        this.mContext = context;
        this.mIOnLoginListener = iOnLoginListener;

        // When init() fails no listener is built and the login never starts; the caller gets
        // onError with the QQ type.
        if (init()) {
            setIUiListener();
        } else {
            if (mIOnLoginListener != null)
                mIOnLoginListener.onError(OtherConfig.LoginType.QQ);
        }
    }

    private void setIUiListener() {
        mIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object object) {
                // A null result or an empty JSON object is routed through this listener's own
                // onError, so the caller sees it on the same path as SDK errors.
                if (object == null) {
                    mIUiListener.onError(new UiError(0, "授权成功还回值为空", "授权成功还回值为空"));
                    return;
                }

                if (object instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) object;
                    if (jsonObject.length() <= 0) {
                        mIUiListener.onError(new UiError(0, "授权成功还回值为空", "授权成功还回值为空"));
                        return;
                    }

                    // The token must be stored before getUserInfo, which reads it back with
                    // readAccessToken instead of taking it as an argument.
                    QQToken accessToken = parseToken(jsonObject);
                    writeAccessToken(accessToken);

                    getUserInfo();
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (mIOnLoginListener != null)
                    mIOnLoginListener.onError(LoginManager.LoginError.ERROR, uiError.errorDetail);
            }

            @Override
            public void onCancel() {
                if (mIOnLoginListener != null)
                    mIOnLoginListener.onCancel(OtherConfig.LoginType.QQ);
            }
        };

        // The login needs an Activity; with any other context the caller gets an error and the SDK
        // login is not started.
        if (mContext instanceof Activity) {
            mTenCent.login((Activity) mContext, "get_simple_userinfo", mIUiListener);
        } else {
            if (mIOnLoginListener != null)
                mIOnLoginListener.onError(LoginManager.LoginError.ERROR, "上下文不是Activity");
        }
    }

    private void getUserInfo() {
        // Relies on writeAccessToken having run in onComplete. The stored token supplies the open
        // id for the user id and the access token for the union id request.
        final QQToken token = readAccessToken();

        UserInfo userInfo = new UserInfo(mContext, token);
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object object) {
                if (object != null) {
                    if (object instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) object;
                        if (jsonObject.length() > 0) {
                            TripartiteUserInfo userInfo = parseUserInfo(jsonObject);
                            // The profile JSON is parsed first, and the user id is then set from
                            // the token's open id.
                            userInfo.setUserId(token.getOpenId());

                            // The return skips the fallback error below; from here requestUnionId
                            // reports either success or failure.
                            requestUnionId(userInfo, token.getAccessToken());
                            return;
                        }
                    }
                }
                // Reached for a null, non-JSON or empty result. Errors from this step reach the
                // listener only when the context is an Activity, and unlike error and cancel this
                // path leaves stored QQ data in place.
                if (mContext instanceof Activity && mIOnLoginListener != null)
                    mIOnLoginListener.onError(LoginManager.LoginError.ERROR, "获取用户数据为空");
            }

            @Override
            public void onError(UiError uiError) {
                // Error and cancel both clear stored QQ data before notifying the listener.
                UserInfoManager.clearQQ(mContext);
                if (mContext instanceof Activity && mIOnLoginListener != null) {
                    mIOnLoginListener.onError(LoginManager.LoginError.ERROR, uiError.errorDetail);
                }
            }

            @Override
            public void onCancel() {
                UserInfoManager.clearQQ(mContext);
                if (mContext instanceof Activity && mIOnLoginListener != null) {
                    mIOnLoginListener.onCancel(OtherConfig.LoginType.QQ);
                }
            }
        });
    }

    private void requestUnionId(final TripartiteUserInfo userInfo, String accessToken) {
        PlatformExecutor requestExecutor = new PlatformExecutor();
        PlatformExecutor.Params params = requestExecutor.new Params();
        params.add("access_token", accessToken);
        params.add("unionid", "1");
        requestExecutor.setHost("https://graph.qq.com");
        requestExecutor.setApi("/oauth2.0/me");
        requestExecutor.setParams(params);

        requestExecutor.setRequestListener(new PlatformExecutor.IRequestListener() {
            @Override
            public void onRequestSuccess(String responseText) {

                if (TextUtils.isEmpty(responseText)) {
                    if (mIOnLoginListener != null)
                        mIOnLoginListener.onError(LoginManager.LoginError.ERROR, "empty response on request unionid");
                    return;
                }

                String json = null;
                // The reply may be wrapped as a callback, for example callback(
                // {"openid":"a","unionid":"b"} );\n becomes {"openid":"a","unionid":"b"} once the
                // wrapper text, the newline and the outer spaces are removed. Plain JSON is only
                // trimmed, and any other shape leaves json null.
                if (responseText.startsWith("callback(") && (responseText.endsWith(");\n") || responseText.endsWith(");"))) {
                    json = responseText.replace("callback(", "").replace(");", "").replace("\n", "").trim();
                } else if (responseText.startsWith("{") && responseText.endsWith("}")) {
                    json = responseText.trim();
                }

                JSONObject jsonObject = JsonUtils.getJSONObject(json);
                if (jsonObject != null) {
                    String unionId = JsonUtils.getString(jsonObject, "unionid");
                    // A reply without a union id counts as an error, so the user is written and
                    // success reported only when one is present.
                    if (TextUtils.isEmpty(unionId)) {
                        if (mIOnLoginListener != null)
                            mIOnLoginListener.onError(LoginManager.LoginError.ERROR, "empty response json on request unionid");
                    } else {
                        userInfo.setUnionId(unionId);

                        writeUser(userInfo);

                        if (mIOnLoginListener != null)
                            mIOnLoginListener.onSucceed(OtherConfig.LoginType.QQ);
                    }
                } else {
                    if (mIOnLoginListener != null)
                        mIOnLoginListener.onError(LoginManager.LoginError.ERROR, "empty response json on request unionid");
                }
            }

            @Override
            public void onRequestFail(String error) {
                if (mIOnLoginListener != null)
                    mIOnLoginListener.onError(LoginManager.LoginError.ERROR, error);
            }
        }).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with the login request code, or with an OK result code, go to
        // Tencent.onActivityResultData together with the login listener. Anything else goes to the
        // Tencent instance, if there is one.
        if (requestCode == Constants.REQUEST_LOGIN || resultCode == Constants.ACTIVITY_OK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        } else {
            if (mTenCent != null)
                mTenCent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
