/*
 * Runs a Facebook login through the Facebook SDK's LoginManager and reports the outcome to an
 * IOnLoginListener, one request at a time. authenticate checks the request, registers a callback
 * with a CallbackManager and starts a read-permission login. The host activity must route its
 * results through handleActivityResult so the CallbackManager can fire that callback. On success
 * the access token is stored and a Graph "me" request fetches the profile. Its completion reports
 * success or error, logs out of the SDK and resets mDuringAuthenticationType, the shared state
 * that blocks concurrent requests and is passed with every listener call.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelnoren.chunk.app.tools.other.LoginManager.IOnLoginListener;
import com.pelnoren.chunk.app.tools.other.LoginManager.LoginError;
import com.pelnoren.chunk.app.tools.other.UserInfoManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType;
import com.pelnoren.chunk.app.tools.other.base.PlatformFacebook;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoFB;
import com.pelnoren.plog.PartyLogManager;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

public final class LoginPlatformFacebook extends PlatformFacebook implements LoginFlavor {

    /**
     * Receives every success, cancel and error; it is dereferenced without a null check here, so
     * callers must pass a non-null listener.
     */
    private final IOnLoginListener mCallback;
    // 0 while no authentication is in progress
    private int mDuringAuthenticationType;
    /**
     * One CallbackManager per instance: the login callback is registered against it, and
     * onActivityResult feeds it activity results.
     */
    private final CallbackManager mCallbackManager;

    public LoginPlatformFacebook(Context context, IOnLoginListener listener) {
        super(context);
        this.mCallback = listener;
        mDuringAuthenticationType = 0;

        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Returns true when the Facebook SDK is initialized. Otherwise it reports LoginError.ERROR
     * with the caller's type and returns false, so the caller only has to stop; it never changes
     * mDuringAuthenticationType.
     */
    private boolean checkSdkWithCallback(final int authenticationType) {
        if (FacebookSdk.isInitialized()) {
            return true;
        } else {
            mCallback.onError(authenticationType, LoginType.FACEBOOK, LoginError.ERROR);
            return false;
        }
    }

    @Override
    public void authenticate(final int authenticationType, final Activity act, Bundle extra) {
        // The do/while(false) block lets each rejected case break out after its listener call
        // without touching mDuringAuthenticationType.
        do {
            // A non-zero value means an earlier request has not finished, so the new one is
            // rejected with MULTI_AUTHENTICATE_REQUEST and the running one keeps its state.
            if (mDuringAuthenticationType != 0) {
                mCallback.onError(authenticationType, LoginType.FACEBOOK, LoginError.MULTI_AUTHENTICATE_REQUEST);
                break;
            }

            // Only types 1, 2 and 3 are accepted; any other value, including 0, which also marks
            // the idle state, is reported as UNKNOWN_AUTHENTICATION_TYPE.
            if (authenticationType != 1
                    && authenticationType != 2
                    && authenticationType != 3) {
                mCallback.onError(authenticationType, LoginType.FACEBOOK, LoginError.UNKNOWN_AUTHENTICATION_TYPE);
                break;
            }

            if (checkSdkWithCallback(authenticationType)) {
                // The type is recorded before the SDK is called, so the callbacks below report
                // with the type that started the flow and a second authenticate is rejected
                // meanwhile.
                mDuringAuthenticationType = authenticationType;
                final LoginManager loginManager = LoginManager.getInstance();
                if (loginManager == null) {
                    mCallback.onError(mDuringAuthenticationType, LoginType.FACEBOOK, LoginError.ERROR);
                } else {
                    // The callback is invoked through mCallbackManager once handleActivityResult
                    // forwards the login activity's result. Each branch unregisters it first, so
                    // the next login registers a fresh one.
                    final FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            onUnregisterCallback();

                            // With a token, the flow continues asynchronously in getUserInfo,
                            // which resets mDuringAuthenticationType when it completes. Without a
                            // token, the SDK session and stored Facebook data are cleared and the
                            // request ends here.
                            AccessToken accessToken = loginResult.getAccessToken();
                            if (accessToken != null) {
                                PartyLogManager.logAutoMsg("SDKEnd", null, LoginType.FACEBOOK.getAnalysisEventCode(), null);
                                writeAccessToken(accessToken);
                                getUserInfo(accessToken);
                            } else {
                                facebookLoginOut();
                                UserInfoManager.clearFacebook(act);
                                mCallback.onError(mDuringAuthenticationType, LoginType.FACEBOOK, LoginError.ERROR, "获取用户数据为空");
                                mDuringAuthenticationType = 0;

                                PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.FACEBOOK.getAnalysisEventCode(), "获取用户数据为空");
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Cancel keeps the SDK session and stored data as they are, unlike the
                            // error paths, and only notifies the listener and ends the request.
                            onUnregisterCallback();

                            PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.FACEBOOK.getAnalysisEventCode(), 2, "cancel");
                            mCallback.onCancel(mDuringAuthenticationType, LoginType.FACEBOOK);
                            mDuringAuthenticationType = 0;
                        }

                        @Override
                        public void onError(FacebookException fe) {
                            // The exception goes to LogApi, then the SDK session is logged out and
                            // stored Facebook data for act is cleared before the listener is told.
                            LogApi.ins().report(fe, "Login");
                            onUnregisterCallback();

                            facebookLoginOut();
                            UserInfoManager.clearFacebook(act);

                            PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.FACEBOOK.getAnalysisEventCode(), fe.getMessage());
                            mCallback.onError(mDuringAuthenticationType, LoginType.FACEBOOK, LoginError.ERROR, fe.getMessage());
                            mDuringAuthenticationType = 0;
                        }

                        // Exceptions from unregisterCallback are swallowed so a cleanup problem
                        // cannot stop the listener from being notified.
                        private void onUnregisterCallback(){
                            final CallbackManager manager = mCallbackManager;
                            if(loginManager!=null && manager!=null){
                                try {
                                    loginManager.unregisterCallback(manager);
                                }catch (Exception e){
                                    //ignore
                                }
                            }
                        }
                    };

                    // Registration must come before logInWithReadPermissions, because the login
                    // result arrives later through mCallbackManager.
                    loginManager.registerCallback(mCallbackManager, callback);
                    PartyLogManager.logAutoMsg("SDKStart", null, LoginType.FACEBOOK.getAnalysisEventCode(), "start");
                    // Only the basic profile and email read permissions are requested; the email
                    // field fetched in getUserInfo relies on the email permission.
                    final List<String> permission = Arrays.asList("public_profile", "email");
                    try {
                        loginManager.logInWithReadPermissions(act, permission);
                    } catch (FacebookException e){
                        // Like the other failure paths, the callback is removed and the state is
                        // reset here.
                        try {
                            loginManager.unregisterCallback(mCallbackManager);
                        } catch (Exception ignore) {
                            //ignore
                        }
                        // The error is reported with the type recorded above before it is reset,
                        // so the listener sees which request failed.
                        mCallback.onError(mDuringAuthenticationType, LoginType.FACEBOOK, LoginError.ERROR);
                        mDuringAuthenticationType = 0;
                    }
                }
            }
        } while (false);
    }

    /**
     * Must be called from the host activity's onActivityResult. Without it the FacebookCallback
     * never fires and mDuringAuthenticationType stays non-zero, so every later authenticate is
     * rejected.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs out of the Facebook SDK and returns true only if logOut returned normally. It returns
     * false when the SDK is not initialized, getInstance gives null, or logOut throws
     * IllegalArgumentException or AndroidRuntimeException.
     */
    private boolean facebookLoginOut() {
        do {
            LoginManager loginManager;
            try {
                loginManager = LoginManager.getInstance();
            } catch (FacebookSdkNotInitializedException ignore) {
                //throw by LoginManager.getInstance()
                loginManager = null;
            }

            if (loginManager == null) {
                break;
            }

            try {
                loginManager.logOut();
            }catch (IllegalArgumentException ignore){
                break;
            }catch (AndroidRuntimeException e){
                // The full stack trace is matched as text so that failures from a missing package
                // or an unloadable WebView end quietly. Any other AndroidRuntimeException is
                // reported to LogApi, and both cases return false.
                String message = Log.getStackTraceString(e);
                if (message.contains("android.content.pm.PackageManager$NameNotFoundException")
                        ||message.contains("java.lang.RuntimeException: Cannot load WebView")
                        ||message.contains("android.webkit.WebViewFactory$MissingWebViewPackageException")) {
                    break;
                }

                LogApi.ins().report(e);
                break;
            }

            return true;
        } while (false);

        return false;
    }

    /**
     * Fetches the signed-in user's profile with an asynchronous Graph "me" request. Its callback
     * is the last step of a successful login and ends the request whatever the outcome.
     */
    private void getUserInfo(final AccessToken accessToken) {
        final GraphRequest.GraphJSONObjectCallback callback = new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // notError starts true only if object and response are non-null and the response
                // carries no error. parseUserInfo must then return non-null, and for type 1 alone
                // writeUser must also succeed; for example, type 2 with a parsed profile succeeds
                // without writeUser.
                boolean notError = object != null && response != null && response.getError() == null;
                TripartiteUserInfoFB userInfo = notError ? parseUserInfo(object) : null;
                if (notError) {
                    notError = userInfo != null;
                    if (notError && mDuringAuthenticationType == 1) {
                        notError = writeUser(userInfo);
                    }

                    // The raw JSON is logged whenever the response itself was clean, even if
                    // parsing or writeUser then failed.
                    PartyLogManager.logAutoMsg("UserInfoEnd", "getUserInfo",
                            LoginType.FACEBOOK.getAnalysisEventCode(), object.toString());
                }

                if (notError) {
                    //通知其他模块
                    mCallback.onThirdPlatformAuthenticationSucceed(mDuringAuthenticationType, LoginType.FACEBOOK, userInfo);
                } else {
                    // Only type 1 clears stored Facebook data on failure, matching the fact that
                    // only type 1 writes it above.
                    if (mDuringAuthenticationType == 1){
                        UserInfoManager.clearFacebook(mContext);
                    }

                    // The error log uses the most specific detail available: the Graph error code
                    // and message, else a note that the response had no error, else a note that
                    // the response was null.
                    if (response != null){
                        final FacebookRequestError error = response.getError();
                        if (error != null){
                            PartyLogManager.logAutoErrorMsg("UserInfoEnd", "getUserInfo",
                                    LoginType.FACEBOOK.getAnalysisEventCode(), error.getErrorCode(), error.getErrorMessage());
                        } else {
                            PartyLogManager.logAutoErrorMsg("UserInfoEnd", "getUserInfo",
                                    LoginType.FACEBOOK.getAnalysisEventCode(), "empty responseError");
                        }
                    } else {
                        PartyLogManager.logAutoErrorMsg("UserInfoEnd", "getUserInfo",
                                LoginType.FACEBOOK.getAnalysisEventCode(), "empty response");
                    }

                    mCallback.onError(mDuringAuthenticationType, LoginType.FACEBOOK, LoginError.ERROR, "获取自己的信息失败");
                }

                // Runs on both outcomes: the SDK session is dropped once the profile has been
                // read, and clearing the type lets the next authenticate through.
                facebookLoginOut();
                mDuringAuthenticationType = 0;
            }
        };

        final GraphRequest request = GraphRequest.newMeRequest(accessToken, callback);
        PartyLogManager.logAutoMsg("UserInfoStart", "getUserInfo",
                LoginType.FACEBOOK.getAnalysisEventCode(), "start");

        final Bundle parameters = new Bundle();
        // The picture is requested at 720 by 720; parseUserInfo reads the returned fields.
        parameters.putString("fields", "id,name,email,gender,picture.height(720).width(720),birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Passes activity results to mCallbackManager, which dispatches them to the FacebookCallback
     * registered in authenticate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mCallbackManager!=null){
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
