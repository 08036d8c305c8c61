/*
 * Runs a QQ sign-in in three chained asynchronous stages. First, the Tencent SDK login returns an
 * OAuth token, which is stored. Second, the token is used to fetch the user's profile. Third, a
 * request to graph.qq.com's /oauth2.0/me adds the union id before the listener is told of success.
 * mDuringAuthenticationType is the state shared across the stages: authenticate sets it, each
 * stage's callbacks report it, and each success, error or cancel path resets it to 0 so a new
 * attempt is accepted. The hosting activity must forward its results through onActivityResult or
 * handleActivityResult, or the login stage never completes.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.UserInfoManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.PlatformExecutor;
import com.pelnoren.chunk.app.tools.other.base.PlatformPlatformQQ;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.plog.PartyLogManager;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginPlatformQQ extends PlatformPlatformQQ implements LoginFlavor {
    /**
     * Serves both as the SDK login listener and as the target of forwarded activity results, so
     * one instance handles the first stage.
     */
    private IUiListener mIUiListener;
    private final LoginManager.IOnLoginListener mCallback;
    /**
     * 0 means idle; otherwise it holds the type (1, 2 or 3) of the attempt in flight, and
     * callbacks pass it back to the caller.
     */
    private int mDuringAuthenticationType;

    public LoginPlatformQQ(Context context, LoginManager.IOnLoginListener callback) {
        super(context);
        mCallback = callback;
        mDuringAuthenticationType = 0;
        // The login listener is built only when init() returns true; otherwise mIUiListener is
        // left null.
        if (init()) {
            setIUiListener();
        }
    }

    @Override
    public void authenticate(int authenticationType, Activity activity, Bundle args) {
        // A second request while one is in flight is rejected with MULTI_AUTHENTICATE_REQUEST and
        // does not alter the running attempt's state.
        if (mDuringAuthenticationType == 0) {
            // Only types 1 to 3 are accepted; any other value gets UNKNOWN_AUTHENTICATION_TYPE and
            // leaves the state at 0.
            if (authenticationType == 1 || authenticationType == 2 || authenticationType == 3) {
                PartyLogManager.logAutoMsg("SDKStart", null, OtherConfig.LoginType.QQ.getAnalysisEventCode(), "start");
                // A null mTenCent is reported as the QQ client not being installed; the state is
                // never set in that branch, so a later call can retry.
                if (mTenCent != null) {
                    // The type is recorded before login starts so that every later SDK callback
                    // reports this attempt; "get_simple_userinfo" is the OAuth scope requested.
                    mDuringAuthenticationType = authenticationType;
                    mTenCent.login(activity, "get_simple_userinfo", mIUiListener);
                } else {
                    //qq app not installed!
                    if (mCallback != null) {
                        mCallback.onErrorOfInstalled(authenticationType, OtherConfig.LoginType.QQ);
                        // This end-of-SDK log, with code 4, is written only when a callback is
                        // registered.
                        PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.QQ.getAnalysisEventCode(), 4, "client not install");
                    }
                }
            } else {
                //other type authentication
                if (mCallback != null) {
                    mCallback.onError(authenticationType, OtherConfig.LoginType.QQ, LoginManager.LoginError.UNKNOWN_AUTHENTICATION_TYPE);
                }
            }
        } else {
            if (mCallback != null) {
                mCallback.onError(authenticationType, OtherConfig.LoginType.QQ, LoginManager.LoginError.MULTI_AUTHENTICATE_REQUEST);
            }
        }
    }

    private void setIUiListener() {
        mIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object obj) {
                // Null or empty results are routed through this listener's own onError, so the
                // caller is notified and the state reset in one place, always with error code 0.
                if (obj == null) {
                    mIUiListener.onError(new UiError(0, "授权成功还回值为空", "授权成功还回值为空"));
                    PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.QQ.getAnalysisEventCode(), "授权成功还回值为空");
                } else if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    if (jsonObject.length() <= 0) {
                        mIUiListener.onError(new UiError(0, "授权成功还回值为空", "授权成功还回值为空"));
                        PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.QQ.getAnalysisEventCode(), "授权成功还回值为空");
                    } else {
                        // The token is saved before getUserInfo because that method reads it back
                        // through readAccessToken.
                        writeAccessToken(parseToken(jsonObject));
                        getUserInfo();
                    }
                } else {
                    //error
                    mIUiListener.onError(new UiError(0, "授权成功还回值非JSONObject", "授权成功还回值非JSONObject"));
                    PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.QQ.getAnalysisEventCode(), "授权成功还回值非JSONObject");
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (mCallback != null) {
                    // The caller gets the in-flight type before the reset below; swapping the two
                    // lines would report 0.
                    mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.QQ, LoginManager.LoginError.ERROR, uiError.errorDetail);
                }
                mDuringAuthenticationType = 0;
                PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.QQ.getAnalysisEventCode(), uiError.errorCode, uiError.errorDetail);
            }

            @Override
            public void onCancel() {
                if (mCallback != null) {
                    mCallback.onCancel(mDuringAuthenticationType, OtherConfig.LoginType.QQ);
                }
                mDuringAuthenticationType = 0;
                // A cancel is logged with code 2, the same code the profile stage uses for its
                // cancel.
                PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.QQ.getAnalysisEventCode(), 2, "cancel");
            }

            @Override
            public void onWarning(int i) {

            }
        };
    }

    private void getUserInfo() {
        // Held in a final local so the profile callback can later read the openid and access token
        // from it.
        final QQToken token = readAccessToken();
        // Profile request stage: success hands off to requestUnionId, and every failure clears
        // stored QQ data and ends the attempt.
        UserInfo userInfo = new UserInfo(mContext, token);
        PartyLogManager.logAutoMsg("UserInfoStart", "getUserInfo", OtherConfig.LoginType.QQ.getAnalysisEventCode(), "start");
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object obj) {
                if (obj instanceof JSONObject) {
                    PartyLogManager.logAutoMsg("UserInfoEnd", "getUserInfo", OtherConfig.LoginType.QQ.getAnalysisEventCode(), null);
                    JSONObject jsonObject = (JSONObject) obj;
                    TripartiteUserInfo info = parseUserInfo(jsonObject);
                    // The user id comes from the token's openid, not from the profile JSON.
                    info.setUserId(token.getOpenId());
                    requestUnionId(info, token.getAccessToken());
                } else {
                    // Any non-JSONObject result, including null, counts as empty profile data.
                    UserInfoManager.clearQQ(mContext);
                    if (mCallback != null) {
                        mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.QQ, LoginManager.LoginError.ERROR, "获取用户数据为空");
                    }
                    mDuringAuthenticationType = 0;
                    PartyLogManager.logAutoErrorMsg("UserInfoEnd", "getUserInfo", OtherConfig.LoginType.QQ.getAnalysisEventCode(), "获取用户数据为空");
                }
            }

            @Override
            public void onError(UiError uiError) {
                UserInfoManager.clearQQ(mContext);
                if (mCallback != null) {
                    mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.QQ, LoginManager.LoginError.ERROR, uiError.errorDetail);
                }
                mDuringAuthenticationType = 0;
                PartyLogManager.logAutoErrorMsg("UserInfoEnd", "getUserInfo", OtherConfig.LoginType.QQ.getAnalysisEventCode(), uiError.errorCode, null);
            }

            @Override
            public void onCancel() {
                UserInfoManager.clearQQ(mContext);
                if (mCallback != null) {
                    mCallback.onCancel(mDuringAuthenticationType, OtherConfig.LoginType.QQ);
                }
                mDuringAuthenticationType = 0;
                PartyLogManager.logAutoErrorMsg("UserInfoEnd", "getUserInfo", OtherConfig.LoginType.QQ.getAnalysisEventCode(), 2, "cancel");
            }

            @Override
            public void onWarning(int i) {
            }
        });
    }

    private void requestUnionId(final TripartiteUserInfo info, String accessToken) {
        // Final stage: asks the /oauth2.0/me endpoint for the union id using the access token from
        // the saved token.
        PartyLogManager.logAutoMsg("UnionIDStart", "requestUnionId", OtherConfig.LoginType.QQ.getAnalysisEventCode(), "start");
        PlatformExecutor executor = new PlatformExecutor();
        PlatformExecutor.Params params = new PlatformExecutor.Params();
        params.add("access_token", accessToken);
        // unionid=1 asks the endpoint to include the union id in its response alongside the
        // openid.
        params.add("unionid", "1");
        executor.setHost("https://graph.qq.com")
                .setApi("/oauth2.0/me")
                .setParams(params)
                .setRequestListener(new PlatformExecutor.IRequestListener() {
                    @Override
                    public void onRequestSuccess(String response) {

                        //qq unionId response is either JSONP or plain JSON:
                        //callback( {"client_id":"...","openid":"...","unionid":"..."} );

                        if (TextUtils.isEmpty(response)) {
                            if (mCallback != null) {
                                mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.QQ, LoginManager.LoginError.ERROR, "empty response on request unionid");
                            }
                            mDuringAuthenticationType = 0;
                            PartyLogManager.logAutoErrorMsg("UnionIDEnd", "requestUnionId", OtherConfig.LoginType.QQ.getAnalysisEventCode(), "empty response on request unionid");
                        } else {
                            String content = null;
                            // Example: the JSONP body callback( {"openid":"o","unionid":"u"} );
                            // followed by a newline loses "callback(", ");" and the newline, and
                            // after trim becomes {"openid":"o","unionid":"u"}.
                            if (response.startsWith("callback(") && (response.endsWith(");\n") || response.endsWith(");"))) {
                                content = response.replace("callback(", "").replace(");", "").replace("\n", "").trim();
                            } else if (response.startsWith("{") && response.endsWith("}")) {
                                content = response.trim();
                            }
                            // When content is null or does not parse, a null result falls through
                            // to the final else branch below.
                            JSONObject jsonObject = JsonUtils.getJSONObject(content);
                            if (jsonObject != null) {
                                String unionId = jsonObject.optString("unionid");
                                if (!TextUtils.isEmpty(unionId)) {
                                    info.setUnionId(unionId);
                                    // Only type 1 persists the user through writeUser; types 2 and
                                    // 3 just return the info to the caller.
                                    if (mDuringAuthenticationType == 1) {
                                        writeUser(info);
                                    }
                                    PartyLogManager.logAutoMsg("UnionIDEnd", "requestUnionId", OtherConfig.LoginType.QQ.getAnalysisEventCode(), null);
                                    if (mCallback != null) {
                                        // Success is reported with the type still set; it is reset
                                        // afterwards.
                                        mCallback.onThirdPlatformAuthenticationSucceed(mDuringAuthenticationType, OtherConfig.LoginType.QQ, info);
                                    }
                                    mDuringAuthenticationType = 0;
                                } else {
                                    // Valid JSON without a unionid and unparseable content both
                                    // end with the same error message.
                                    if (mCallback != null) {
                                        mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.QQ, LoginManager.LoginError.ERROR, "empty response json on request unionid");
                                    }
                                    mDuringAuthenticationType = 0;
                                    PartyLogManager.logAutoErrorMsg("UnionIDEnd", "requestUnionId", OtherConfig.LoginType.QQ.getAnalysisEventCode(), "empty response json on request unionId");
                                }
                            } else {
                                if (mCallback != null) {
                                    mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.QQ, LoginManager.LoginError.ERROR, "empty response json on request unionid");
                                }
                                mDuringAuthenticationType = 0;
                                PartyLogManager.logAutoErrorMsg("UnionIDEnd", "requestUnionId", OtherConfig.LoginType.QQ.getAnalysisEventCode(), "empty response json on request unionId");
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(String result) {
                        if (mCallback != null) {
                            // The failure text from the executor is passed to the caller and to
                            // the log unchanged.
                            mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.QQ, LoginManager.LoginError.ERROR, result);
                        }
                        mDuringAuthenticationType = 0;
                        PartyLogManager.logAutoErrorMsg("UnionIDEnd", "requestUnionId", OtherConfig.LoginType.QQ.getAnalysisEventCode(), result);
                    }
                })
                .execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK routes the login activity result to mIUiListener, whose onComplete starts the
        // profile and union id stages.
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Delegates so that both entry points behave identically.
        onActivityResult(requestCode, resultCode, data);
    }
}
