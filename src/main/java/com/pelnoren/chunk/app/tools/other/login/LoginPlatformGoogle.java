/*
 * Runs Google Sign-In for an IOnLoginListener, one request at a time. authenticate checks that
 * Google Play is available and rejects concurrent or unknown requests. It then records the type in
 * mDuringAuthenticationType and starts the sign-in activity with REQUEST_CODE_GOOGLE_LOGIN.
 * handleActivityResult, fed by the host activity, turns the returned intent into a
 * GoogleSignInAccount, parses and optionally stores it, notifies the listener and clears the type.
 * mCallback may be null, so every listener call is guarded.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pelnoren.chunk.app.tools.other.LoginManager.IOnLoginListener;
import com.pelnoren.chunk.app.tools.other.LoginManager.LoginError;
import com.pelnoren.chunk.app.tools.other.UserInfoManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType;
import com.pelnoren.chunk.app.tools.other.base.PlatformGoogleUtil;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoGoogle;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.plog.PartyLogManager;

import party.xlog.android.sdk.LogApi;

public final class LoginPlatformGoogle extends PlatformGoogleUtil implements LoginFlavor{

    /**
     * Equals 2; handleActivityResult ignores every other request code.
     */
    private static final int REQUEST_CODE_GOOGLE_LOGIN = 1 << 1;

    private final IOnLoginListener mCallback;
    // 0 while no authentication is in progress
    private int mDuringAuthenticationType;

    public LoginPlatformGoogle(Context context, IOnLoginListener listener) {
        super(context);
        mCallback = listener;
        mDuringAuthenticationType = 0;
    }

    @Override
    public void authenticate(final int authenticationType, final Activity activity, Bundle extra) {
        PartyLogManager.logAutoMsg("SDKStart", null, LoginType.GOOGLE.getAnalysisEventCode(), "start");
        // This check runs before the in-progress guard, so a missing Play service is reported
        // through onErrorOfInstalled even while another request is pending, and no state changes.
        if (!CommonUtils.isGooglePlayAvailable(activity)){
            if (mCallback != null){
                mCallback.onErrorOfInstalled(mDuringAuthenticationType, LoginType.GOOGLE);
            }

            PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.GOOGLE.getAnalysisEventCode(), 4, "isGooglePlayAvailable false");
            return;
        }

        do {
            // A non-zero value means an earlier sign-in is still waiting for its result, so this
            // request is rejected and the pending one is kept.
            if (mDuringAuthenticationType != 0) {
                if (mCallback != null) {
                    mCallback.onError(authenticationType, LoginType.GOOGLE, LoginError.MULTI_AUTHENTICATE_REQUEST);

                    PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.GOOGLE.getAnalysisEventCode(), "当前正在验证中 直接回调失败");
                }
                break;
            }

            if (authenticationType != 1
                    && authenticationType != 2
                    && authenticationType != 3) {
                if (mCallback != null) {
                    mCallback.onError(authenticationType, LoginType.GOOGLE, LoginError.UNKNOWN_AUTHENTICATION_TYPE);
                }
                break;
            }

            // The type is set before any SDK call so the catch below and handleActivityResult
            // report with it; the catch clears it again when the launch fails.
            mDuringAuthenticationType = authenticationType;

            try {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

                // Clears any account previously signed in through this client's configuration
                // before the sign-in intent is launched.
                mGoogleSignInClient.signOut();
                activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_GOOGLE_LOGIN);
            } catch (Exception e) {
                LogApi.ins().report(e, "Login");

                PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.GOOGLE.getAnalysisEventCode(), e.getMessage());
                if (mCallback != null) {
                    mCallback.onError(mDuringAuthenticationType, LoginType.GOOGLE, LoginError.ERROR);
                }
                mDuringAuthenticationType = 0;
            }

        } while (false);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        do {
            // Results for other request codes are left alone and do not end the pending request.
            if (requestCode != REQUEST_CODE_GOOGLE_LOGIN) {
                break;
            }

            boolean isSuccess = false;
            // Any result code other than RESULT_OK is reported as a cancel, and for type 1 the
            // stored Google data is also cleared.
            if (resultCode != Activity.RESULT_OK) {
                if(mDuringAuthenticationType == 1){
                    UserInfoManager.clearGoogle(mContext);
                }

                PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.GOOGLE.getAnalysisEventCode(), null);
                if (mCallback != null) {
                    mCallback.onCancel(mDuringAuthenticationType, LoginType.GOOGLE);
                }
            } else {
                ApiException apiException = null;
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when sign-in failed; its status code is kept
                    // for the error log below.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    // isSuccess requires a non-null account and non-null parsed info, and for type
                    // 1 a successful writeUser as well.
                    TripartiteUserInfoGoogle userInfo = account == null ? null : parseUserInfo(account);

                    if (userInfo != null) {
                        isSuccess = true;
                    }

                    if (isSuccess) {
                        if (mDuringAuthenticationType == 1) {
                            isSuccess = writeUser(userInfo);
                        }

                        PartyLogManager.logAutoMsg("SDKEnd", null, LoginType.GOOGLE.getAnalysisEventCode(), null);
                        if (isSuccess && mCallback != null) {
                            mCallback.onThirdPlatformAuthenticationSucceed(mDuringAuthenticationType, LoginType.GOOGLE, userInfo);
                        }
                    }
                } catch (ApiException e) {
                    apiException = e;
                    // The ApiException status code indicates the detailed failure reason.
                }

                // Reached when the account was missing, parsing gave null, writeUser failed for
                // type 1 or getResult threw; the log carries the ApiException status code when
                // there was one.
                if (!isSuccess) {
                    if(mDuringAuthenticationType == 1){
                        UserInfoManager.clearGoogle(mContext);
                    }

                    if (apiException != null) {
                        PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.GOOGLE.getAnalysisEventCode(), apiException.getStatusCode(), null);
                    } else {
                        PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.GOOGLE.getAnalysisEventCode(), null);
                    }

                    if (mCallback != null) {
                        mCallback.onError(mDuringAuthenticationType, LoginType.GOOGLE, LoginError.ERROR);
                    }
                }
            }

            // Every result with the matching request code reaches this line, which ends the
            // request so a new authenticate is accepted.
            mDuringAuthenticationType = 0;
        } while (false);
    }
}
