/*
 * Runs a Weibo OAuth login as soon as it is constructed, then fetches the signed-in user's
 * profile. The constructor calls the inherited init() and then onLogin(). onLogin() builds one
 * WbAuthListener and starts authorization through an SsoHandler, using the installed client or a
 * web page. On success the token is stored, getUserInfo() requests the profile by numeric uid, and
 * the parsed user is stored before the listener hears onSucceed; failures report onError and a
 * cancel reports onCancel. The host Activity must pass its results to onActivityResult so the
 * SsoHandler can deliver them.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.sina.UsersAPI;
import com.pelnoren.chunk.app.tools.other.base.WeiBoUtil;
import com.pelnoren.chunk.app.tools.other.info.weibo.User;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 微博登陆
 */
public class LoginWeiBo extends WeiBoUtil{
    /**
     * Used as the hosting Activity: onLogin casts it to Activity, so the constructor needs an
     * Activity context.
     */
    private Context mContext;
    /**
     * Created in onLogin and kept so onActivityResult can hand authorization results back to it.
     */
    private SsoHandler mSsoHandler;
    private WbAuthListener mWbAuthListener;

    /**
     * May be null; each callback checks it before reporting.
     */
    private LoginManager.IOnLoginListener mIOnLoginListener;

    public LoginWeiBo(Context context, LoginManager.IOnLoginListener iOnLoginListener) {
        super(context);

        this.mContext = context;
        this.mIOnLoginListener = iOnLoginListener;
        // Authorization starts from inside the constructor, right after init(), so callers have no
        // separate start step.
        init();
        onLogin();
    }

    /**
     * Scans the installed packages and compares each name against the Weibo client package,
     * stopping at the first match. Names are lowercased with Locale.ENGLISH so the comparison does
     * not depend on the device locale. Returns false when the PackageManager is null or nothing
     * matches.
     */
    public static boolean isWeiBoInstalled(Context context) {
        boolean returnValue = false;
        PackageManager pManager = context.getApplicationContext().getPackageManager();
        if (pManager != null) {
            List<PackageInfo> packageInfoList = pManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfoList) {
                String packageName = packageInfo.packageName.toLowerCase(Locale.ENGLISH);
                if ("com.sina.weibo".equals(packageName)) {
                    returnValue = true;
                    break;
                }
            }
        }
        return returnValue;
    }

    private void onLogin() {
        mWbAuthListener = new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                // The token is stored before the profile request, so it is kept even if fetching
                // the user fails afterwards.
                writeAccessToken(oauth2AccessToken);
                getUserInfo(oauth2AccessToken);
            }

            @Override
            public void cancel() {
                if (mIOnLoginListener != null) {
                    mIOnLoginListener.onCancel(OtherConfig.LoginType.WEI_BO);
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                if (mIOnLoginListener != null) {
                    mIOnLoginListener.onError(LoginManager.LoginError.ERROR,
                            wbConnectErrorMessage.getErrorMessage());
                }
            }
        };
        // Authorization results come back through onActivityResult, so this handler must exist
        // before the host Activity receives its result.
        mSsoHandler = new SsoHandler((Activity) mContext);
        // Use the installed Weibo client when available, otherwise fall back to web authorization
        boolean isInstall = isWeiBoInstalled(mContext);
        if (isInstall) {
            mSsoHandler.authorizeClientSso(mWbAuthListener);
        } else {
            mSsoHandler.authorizeWeb(mWbAuthListener);
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(Oauth2AccessToken oauth2AccessToken) {
        // A null token ends the flow here with no call to the listener.
        if (oauth2AccessToken != null) {
            UsersAPI usersAPI = new UsersAPI(mContext, "YOUR_WEIBO_APP_KEY", oauth2AccessToken);

            // uid stays 0 when the token's uid is empty or not a number; for example "abc" makes
            // parseLong throw, and 0 then leads to the error branch below.
            long uid = 0;
            if (!TextUtils.isEmpty(oauth2AccessToken.getUid())) {
                try {
                    uid = Long.parseLong(oauth2AccessToken.getUid());
                } catch (NumberFormatException ignored) {
                }
            }
            if (uid > 0) {
                usersAPI.show(uid, new RequestListener() {
                    @Override
                    public void onComplete(String s) {
                        // An empty response body is reported as a failure to fetch user info.
                        if (!TextUtils.isEmpty(s)) {
                            User user = User.parse(s);
                            if (user != null) {
                                // The profile is converted by the inherited parseUserInfo and
                                // stored before success is reported, so it is available when
                                // onSucceed runs.
                                writeUser(parseUserInfo(user));
                                if (mIOnLoginListener != null) {
                                    mIOnLoginListener.onSucceed(OtherConfig.LoginType.WEI_BO);
                                }
                            } else {
                                if (mIOnLoginListener != null) {
                                    mIOnLoginListener.onError(LoginManager.LoginError.ERROR,
                                            "获取自己的信息失败");
                                }
                            }
                        } else {
                            if (mIOnLoginListener != null) {
                                mIOnLoginListener.onError(LoginManager.LoginError.ERROR,
                                        "获取自己的信息失败");
                            }
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        if (mIOnLoginListener != null) {
                            mIOnLoginListener.onError(LoginManager.LoginError.ERROR, e.getMessage());
                        }
                    }
                });
            } else {
                if (mIOnLoginListener != null) {
                    mIOnLoginListener.onError(LoginManager.LoginError.ERROR,
                            "获取自己的信息失败");
                }
            }
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult; without it the WbAuthListener
     * never receives the login outcome.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
