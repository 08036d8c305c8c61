/*
 * Runs a Weibo sign-in and then fetches the signed-in user's profile. authenticate checks that the
 * Weibo client is installed, records the requested authentication type and starts client
 * authorization. The listener built in init stores the token and passes it to getUserInfo, which
 * looks up the profile by uid and reports it through the LoginManager callback.
 * mDuringAuthenticationType is the shared state: zero means idle, and a nonzero value rejects
 * further requests until the cancel, error or profile-result paths set it back to zero. The host
 * Activity must forward its activity result to handleActivityResult so the SDK can finish
 * authorization.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.PlatformWeibo;
import com.pelnoren.chunk.app.tools.other.base.sina.UsersAPI;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.tools.other.info.weibo.User;
import com.pelnoren.plog.PartyLogManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class LoginPlatformWeibo extends PlatformWeibo implements LoginFlavor {
    /**
     * One listener, built in init, is handed to the SDK for every authorization this instance
     * starts.
     */
    private WbAuthListener mWbAuthListener;
    private final Context          mContext;
    /**
     * Zero while idle, otherwise the type (1 to 3) accepted by authenticate; it is passed to every
     * callback so the caller can tell which request a result belongs to.
     */
    private       int                           mDuringAuthenticationType;
    private final LoginManager.IOnLoginListener mCallback;

    /**
     * Holds the Activity that started authorization without keeping it alive, because a
     * WeakReference does not stop garbage collection.
     */
    private WeakReference<Activity> weakReference;

    public LoginPlatformWeibo(Context context, LoginManager.IOnLoginListener callback) {
        super(context);
        mContext = context;
        mCallback = callback;
        // Starts idle so that the first authenticate call passes the busy check.
        mDuringAuthenticationType = 0;
        init();
    }

    /**
     * 判断是微博客户端是否安装
     */
    public boolean isWeiBoInstalled(Context context) {
        // Asks the SDK first and only scans the installed package list when the SDK answers no.
        boolean isInstall = mWBAPI.isWBAppInstalled();
        if (!isInstall) {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            if (pm != null) {
                List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
                if (packageInfos != null) {
                    for (PackageInfo packageInfo : packageInfos) {
                        // Lower-casing with Locale.ENGLISH keeps the comparison independent of the
                        // device locale, for example the Turkish dotless i.
                        if (packageInfo != null &&
                                !TextUtils.isEmpty(packageInfo.packageName) &&
                                "com.sina.weibo".equals(packageInfo.packageName.toLowerCase(Locale.ENGLISH))) {
                            isInstall = true;
                            break;
                        }
                    }
                }
            }
        }
        return isInstall;
    }

    /**
     * Runs from the constructor; builds the listener whose callbacks drive the rest of the flow.
     */
    @Override
    protected void init() {
        super.init();
        mWbAuthListener = new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                // The token is saved before the profile request, and the type is left nonzero so
                // getUserInfo can still report it.
                writeAccessToken(token);
                PartyLogManager.logAutoMsg("SDKEnd", null, OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), null);
                getUserInfo(token);
            }

            @Override
            public void onCancel() {

                if (mCallback != null) {
                    mCallback.onCancel(mDuringAuthenticationType, OtherConfig.LoginType.WEI_BO);
                }
                // Reset only after the callback, so the callback still receives the type that was
                // cancelled.
                mDuringAuthenticationType = 0;

                final int cancel = 2;
                PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), cancel, "cancel");
            }

            @Override
            public void onError(UiError e) {
                if (mCallback != null) {
                    mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WEI_BO, LoginManager.LoginError.ERROR, e.errorMessage);
                }
                mDuringAuthenticationType = 0;
                // If the log call with a numeric code throws, the entry is written again without
                // the code.
                try {
                    final int errorCode = e.errorCode;
                    PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), errorCode, e.errorDetail);
                } catch (Exception err) {
                    PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), e.errorDetail);
                }
            }
        };

    }

    @Override
    public void authenticate(int authenticationType, Activity localActivity, Bundle bundle) {
        {
            // A nonzero value means an authorization is still in flight.
            if (mDuringAuthenticationType == 0) {
                switch (authenticationType) {
                    // Types 1, 2 and 3 share one path; any other value gets
                    // UNKNOWN_AUTHENTICATION_TYPE and the state stays idle.
                    case 1:
                    case 2:
                    case 3: {
                        PartyLogManager.logAutoMsg("SDKStart", null, OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), "start");
                        final boolean isWeiBoInstalled = isWeiBoInstalled(localActivity);
                        if (!isWeiBoInstalled) {
                            if (mCallback != null) {
                                mCallback.onErrorOfInstalled(authenticationType, OtherConfig.LoginType.WEI_BO);
                            }
                            // The state was never set, so after this early return the next request
                            // is accepted; 4 is the code logged for a missing client.
                            final int errorCode = 4;
                            PartyLogManager.logAutoErrorMsg("SDKEnd", null, OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), errorCode, "client not install");
                            return;
                        }
                        // Marked busy before the SDK is called, so a second tap during
                        // authorization is rejected.
                        mDuringAuthenticationType = authenticationType;
                        weakReference = new WeakReference<Activity>(localActivity);
                        if (isWeiBoInstalled) {
                            mWBAPI.authorizeClient(localActivity, mWbAuthListener);
                        } else {
                            mWBAPI.authorizeWeb(localActivity, mWbAuthListener);
                        }
                        break;
                    }
                    default: {
                        if (mCallback != null) {
                            mCallback.onError(authenticationType, OtherConfig.LoginType.WEI_BO, LoginManager.LoginError.UNKNOWN_AUTHENTICATION_TYPE);
                        }
                        break;
                    }
                }
            } else {
                //多次请求授权
                if (mCallback != null) {
                    // The state is left as it is, so the request already in flight can still
                    // complete.
                    mCallback.onError(authenticationType, OtherConfig.LoginType.WEI_BO, LoginManager.LoginError.MULTI_AUTHENTICATE_REQUEST);
                }
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the Activity saved by authenticate; if it has been collected, the result is
        // dropped.
        Activity localActivity = weakReference.get();
        if (mWBAPI != null && localActivity != null) {
            mWBAPI.authorizeCallback(localActivity, requestCode, resultCode, data);
        }
    }

    /**
     * Turns the token's uid string into a number and asks UsersAPI for that profile. For example
     * "12345" becomes 12345 and is requested, while an empty uid or "abc" leaves uid at 0 and
     * takes the error branch. A null token does nothing and leaves the state unchanged.
     */
    private void getUserInfo(final Oauth2AccessToken accessToken) {
        PartyLogManager.logAutoMsg("UserInfoStart", "getUserInfo", OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), "start");
        if (accessToken != null) {
            UsersAPI usersAPI = new UsersAPI(mContext, "YOUR_WEIBO_APP_KEY", accessToken);
            long uid = 0;
            if (!TextUtils.isEmpty(accessToken.getUid())) {
                try {
                    uid = Long.parseLong(accessToken.getUid());
                } catch (NumberFormatException e) {
                    uid = 0;
                }
            }
            // Only a positive uid is requested; zero and negative results both count as failures.
            if (uid > 0) {
                usersAPI.show(uid, new RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            User user = User.parse(response);
                            if (user != null) {
                                TripartiteUserInfo tripartiteUserInfo = parseUserInfo(user);
                                // Only type 1 stores the user with writeUser; types 2 and 3
                                // receive the profile through the callback alone.
                                if (mDuringAuthenticationType == 1) {
                                    writeUser(tripartiteUserInfo);
                                }
                                PartyLogManager.logAutoMsg("UserInfoEnd", "getUserInfo", OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), response);
                                if (mCallback != null) {
                                    // Called before the reset below, so the callback still sees
                                    // the original type.
                                    mCallback.onThirdPlatformAuthenticationSucceed(mDuringAuthenticationType, OtherConfig.LoginType.WEI_BO, tripartiteUserInfo);
                                }
                            } else {
                                if (mCallback != null) {
                                    mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WEI_BO, LoginManager.LoginError.ERROR, "获取自己的信息失败");
                                }
                                PartyLogManager.logAutoErrorMsg("UserInfoEnd", "getUserInfo", OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), "获取自己的信息失败");
                            }
                        } else {
                            if (mCallback != null) {
                                mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WEI_BO, LoginManager.LoginError.ERROR, "获取自己的信息失败");
                            }
                            PartyLogManager.logAutoErrorMsg("UserInfoEnd", "getUserInfo", OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), "获取自己的信息失败");
                        }
                        // Also reached on an empty response, after the callback has been
                        // notified of the error.
                        mDuringAuthenticationType = 0;
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        if (mCallback != null) {
                            mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WEI_BO, LoginManager.LoginError.ERROR, e.getMessage());
                        }
                        // Reset after notifying the callback, as on every other failure path.
                        mDuringAuthenticationType = 0;

                        PartyLogManager.logAutoErrorMsg("UserInfoEnd", "getUserInfo", OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), e.getMessage());
                    }
                });
            } else {
                if (mCallback != null) {
                    mCallback.onError(mDuringAuthenticationType, OtherConfig.LoginType.WEI_BO, LoginManager.LoginError.ERROR, "获取自己的信息失败");
                }
                // A missing or unparsable uid ends the flow here with the same error as a failed
                // profile request.
                mDuringAuthenticationType = 0;

                PartyLogManager.logAutoErrorMsg("UserInfoEnd", "getUserInfo", OtherConfig.LoginType.WEI_BO.getAnalysisEventCode(), "获取自己的信息失败");
            }
        }
    }
}
