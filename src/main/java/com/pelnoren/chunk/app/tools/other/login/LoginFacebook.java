/*
 * Signs a user in through the Facebook SDK and stores the resulting token and profile. The
 * constructor creates a CallbackManager and immediately calls login(), which registers a callback
 * and opens the permission dialog. The hosting activity must pass its result through
 * onActivityResult, or the callback never fires. On success the token is stored, then two Graph
 * requests run one after the other, the first for profile fields and the second for a larger
 * picture, before the user is written and the listener is told of success. Every failure path
 * clears stored Facebook data and reports through the same listener.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.pelnoren.chunk.analysis.MTAManager;
import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.UserInfoManager;
import com.pelnoren.chunk.app.tools.other.base.FacebookUtil;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LoginFacebook extends FacebookUtil {

    private Context mContext;
    private LoginManager.IOnLoginListener mIOnLoginListener;

    private CallbackManager mCallbackManager;

    public LoginFacebook(Context context, LoginManager.IOnLoginListener iOnLoginListener) {
        super(context);
        this.mContext = context;
        this.mIOnLoginListener = iOnLoginListener;

        // The callback manager has to exist before login() registers with it, so it is created
        // here, ahead of the call below.
        if (mCallbackManager == null)
            mCallbackManager = CallbackManager.Factory.create();

        login();
    }

    /**
     * 授权登录
     */
    public void login() {
        if (mContext != null) {
            // The callback is registered before the login starts, because the SDK hands the result
            // to whatever callback is registered on this manager when the activity result arrives.
            com.facebook.login.LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    // A success without a token is treated like an error: the SDK session is
                    // logged out and saved Facebook data is cleared before the error is reported.
                    if (accessToken != null) {
                        writeAccessToken(accessToken);
                        getUserInfo(accessToken);
                    } else {
                        //保护性处理
                        facebookLoginOut();
                        UserInfoManager.clearFacebook(mContext);
                        if (mIOnLoginListener != null)
                            mIOnLoginListener.onError(LoginManager.LoginError.ERROR, "获取用户数据为空");
                    }
                }

                @Override
                public void onCancel() {
                    if (mIOnLoginListener != null)
                        mIOnLoginListener.onCancel(OtherConfig.LoginType.FACEBOOK);
                }

                @Override
                public void onError(FacebookException e) {
                    //保护性处理
                    facebookLoginOut();
                    UserInfoManager.clearFacebook(mContext);

                    if (mIOnLoginListener != null)
                        mIOnLoginListener.onError(LoginManager.LoginError.ERROR, e.getMessage());
                }
            });
            // Only the public_profile read permission is requested, and mContext is cast to
            // Activity, so it must be one here.
            List<String> permissions = Arrays.asList("public_profile");
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, permissions);
        }
    }

    /**
     * 释放fb实例,已释放资源返回true 未释放资源返回false
     */
    private boolean facebookLoginOut() {
        // Stays true when logOut completes and becomes false only when it throws
        // AndroidRuntimeException.
        boolean isDestroy = true;
        try {
            com.facebook.login.LoginManager.getInstance().logOut();
        } catch (AndroidRuntimeException e) {
            isDestroy = false;
            if (e != null){
                String stackTraceString = Log.getStackTraceString(e);
                // Exceptions whose stack trace names a missing package or a WebView that cannot
                // load are dropped without a report; any other AndroidRuntimeException from logOut
                // goes to MTAManager.
                if (!stackTraceString.contains("android.content.pm.PackageManager$NameNotFoundException")
                        && !stackTraceString.contains("java.lang.RuntimeException: Cannot load WebView")
                        && !stackTraceString.contains("android.webkit.WebViewFactory$MissingWebViewPackageException"))
                    MTAManager.reportException(mContext, e);
            }
        }

        return isDestroy;
    }

    /**
     * 获取用户数据
     */
    private void getUserInfo(final AccessToken accessToken) {
        // First request: the "me" node with the field list set below. Its callback parses the
        // profile and then chains a second request for the picture.
        final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                // Proceeds only when both the object and the response exist and the response has
                // no error; otherwise stored Facebook data is cleared and an error is reported.
                if (jsonObject != null && graphResponse != null && graphResponse.getError() == null) {
                    final TripartiteUserInfo userInfo = parseUserInfo(jsonObject);

                    Bundle params = new Bundle();
                    // Asks for a 500 by 500 picture so that its URL can replace the avatar parsed
                    // from the first request.
                    params.putString("fields", "name,picture.width(500).height(500)");

                    GraphRequest request = new GraphRequest(accessToken, "me", params, null, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response != null && response.getError() == null) {
                                if (response.getJSONObject() != null) {
                                    JSONObject jsonPicture = response.getJSONObject();
                                    String picture = parseUserPicture(jsonPicture);

                                    // The avatar is replaced only when a picture URL was parsed;
                                    // otherwise userInfo keeps whatever parseUserInfo set.
                                    if (!TextUtils.isEmpty(picture))
                                        userInfo.setAvatarUrl(picture);
                                }
                            }

                            // Runs whether or not the picture request succeeded, so a failed
                            // picture lookup still ends in onSucceed with the profile from the
                            // first request.
                            writeUser(userInfo);
                            if (mIOnLoginListener != null)
                                mIOnLoginListener.onSucceed(OtherConfig.LoginType.FACEBOOK);
                        }
                    });
                    request.executeAsync();

                } else {
                    UserInfoManager.clearFacebook(mContext);
                    if (mIOnLoginListener != null)
                        mIOnLoginListener.onError(LoginManager.LoginError.ERROR, "获取自己的信息失败");
                }

                //无论是否拿到自己的信息，都做退出facebook账号的操作。
                facebookLoginOut();
            }
        });

        Bundle params = new Bundle();
        // These fields belong to the first request; setParameters must run before executeAsync for
        // them to be sent.
        params.putString("fields", "id,name,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(params);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the callback manager, which passes it on to the callback
        // registered in login().
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
