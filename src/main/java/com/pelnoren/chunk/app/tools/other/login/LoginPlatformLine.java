/*
 * Runs a LINE login through LineLoginApi for an IOnLoginListener, one request at a time.
 * authenticate checks the type, records it in mDuringAuthenticationType and launches the LINE
 * login activity with REQUEST_CODE. handleActivityResult reads the LineLoginResult from the
 * returned intent, maps its response code to success, cancel or error, and then clears the
 * in-progress type. mCallback may be null, so every listener call is guarded.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.app.tools.other.LoginManager.IOnLoginListener;
import com.pelnoren.chunk.app.tools.other.LoginManager.LoginError;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType;
import com.pelnoren.chunk.app.tools.other.base.PlatformLine;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.plog.PartyLogManager;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;

import party.xlog.android.sdk.LogApi;

public class LoginPlatformLine extends PlatformLine implements LoginFlavor{
    private final IOnLoginListener mCallback;
    /**
     * Links the launched LINE login activity to the result checked in handleActivityResult.
     */
    private final int REQUEST_CODE = 1101;
    // 0 while no authentication is in progress
    private int mDuringAuthenticationType;

    public LoginPlatformLine(Context context, IOnLoginListener listener) {
        super(context);
        mCallback = listener;
        mDuringAuthenticationType = 0;
    }

    @Override
    public void authenticate(final int authenticationType, final Activity activity, Bundle extra) {
        do {
            // A non-zero value means a login is still waiting for its result; the new request is
            // rejected and the pending one keeps its state.
            if (mDuringAuthenticationType != 0) {
                if (mCallback != null) {
                    mCallback.onError(authenticationType, LoginType.LINE, LoginError.MULTI_AUTHENTICATE_REQUEST);
                }
                break;
            }

            // Only types 1, 2 and 3 are accepted; any other value, including the idle marker 0, is
            // reported as UNKNOWN_AUTHENTICATION_TYPE.
            if (authenticationType != 1
                    && authenticationType != 2
                    && authenticationType != 3) {
                if (mCallback != null) {
                    mCallback.onError(authenticationType, LoginType.LINE, LoginError.UNKNOWN_AUTHENTICATION_TYPE);
                }
                break;
            }

            PartyLogManager.logAutoMsg("SDKStart", null, LoginType.LINE.getAnalysisEventCode(), "start");
            // State is set before launching; the catch below resets it if the launch fails.
            mDuringAuthenticationType = authenticationType;

            // Only the PROFILE scope is requested, which is what lets the result carry the
            // LineProfile read in handleActivityResult.
            Intent intent = LineLoginApi.getLoginIntent(activity, "YOUR_LINE_CHANNEL_ID",
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());

            try {
                activity.startActivityForResult(intent, REQUEST_CODE);
            } catch (Exception e) {
                // The launch failed, so no result will come back. The type is cleared so a retry
                // is accepted, and the error is reported with the argument type.
                LogApi.ins().report(e, "Login");
                mDuringAuthenticationType = 0;
                if(mCallback!=null){
                    mCallback.onError(authenticationType, LoginType.LINE, LoginError.ERROR);
                }
            }
        } while (false);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        do {
            // A mismatched request code does not just get skipped: it ends the pending request
            // with an error and resets the type. Callers should therefore pass only results that
            // belong to this login.
            if (requestCode != REQUEST_CODE) {
                if (mCallback != null) {
                    mCallback.onError(mDuringAuthenticationType, LoginType.LINE, LoginError.ERROR);
                }
                mDuringAuthenticationType = 0;
                break;
            }

            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                // isSuccess needs a non-null profile and non-null parsed info, and for type 1 a
                // successful writeUser as well; only then does the listener get the user info.
                case SUCCESS:
                    boolean isSuccess = false;
                    // Login success.
                    LineProfile lineProfile = result.getLineProfile();
                    TripartiteUserInfo userInfo = lineProfile == null ? null : parseUserInfo(lineProfile);
                    if (userInfo != null) {
                        isSuccess = true;
                    }

                    if (isSuccess) {
                        if (mDuringAuthenticationType == 1) {
                            isSuccess = writeUser(userInfo);
                        }

                        PartyLogManager.logAutoMsg("SDKEnd", null, LoginType.LINE.getAnalysisEventCode(), null);
                        if (isSuccess && mCallback != null) {
                            mCallback.onThirdPlatformAuthenticationSucceed(mDuringAuthenticationType, LoginType.LINE, userInfo);
                        }
                    }

                    // On failure, stored data is cleared only for type 1, the only type that
                    // writes it above.
                    if (!isSuccess) {
                        if(mDuringAuthenticationType == 1){
                            clear();
                        }

                        PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.LINE.getAnalysisEventCode(), null);
                        if (mCallback != null) {
                            mCallback.onError(mDuringAuthenticationType, LoginType.LINE, LoginError.ERROR);
                        }
                    }
                    break;
                // A cancel calls clear() whatever the type before notifying the listener, unlike
                // the success branch, which clears only for type 1.
                case CANCEL:
                    // Login canceled by user.
                    clear();
                    if (mCallback != null) {
                        mCallback.onCancel(mDuringAuthenticationType, LoginType.LINE);
                    }
                    PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.LINE.getAnalysisEventCode(), 2, "cancel");
                    break;
                // Covers every response code other than SUCCESS and CANCEL. The LineApiError text
                // goes to both the listener and the log, together with its HTTP response code.
                default:
                    clear();
                    // Login failed due to other error.
                    LineApiError error = result.getErrorData();
                    if (mCallback != null) {
                        mCallback.onError(mDuringAuthenticationType, LoginType.LINE, LoginError.ERROR, error.toString());
                    }
                    PartyLogManager.logAutoErrorMsg("SDKEnd", null, LoginType.LINE.getAnalysisEventCode(), error.getHttpResponseCode(), error.toString());
            }

            // All three branches reach this line, which ends the request so the next authenticate
            // is accepted.
            mDuringAuthenticationType = 0;
        } while (false);
    }
}
