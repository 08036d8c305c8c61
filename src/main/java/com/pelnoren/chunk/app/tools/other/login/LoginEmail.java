/*
 * Runs the email login, bind and change flows by opening the email screen for a result and
 * reporting the outcome to a login listener. authenticate records the requested type and starts
 * one flow. handleActivityResult, when given the same request code, reports success or cancel
 * under that stored type and then clears it. A nonzero stored type means a flow is in progress, so
 * a second authenticate call before the result arrives is rejected.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.controller.activity.login.EmailActivity;

public class LoginEmail implements LoginFlavor {
	private final int REQUEST_CODE = 1100;
	private final LoginManager.IOnLoginListener mCallback;
	/**
	 * Type of the flow in progress, or 0 when idle. Results are reported under this value, not
	 * under a type passed in later.
	 */
	private int mDuringAuthenticationType;

	public LoginEmail(LoginManager.IOnLoginListener callback) {
		mCallback = callback;
		mDuringAuthenticationType = 0;
	}

	@Override
	public void authenticate(int type, Activity activity, Bundle bundle) {
		if (mDuringAuthenticationType == 0) {
			mDuringAuthenticationType = type;
			if (type == 1) {
				EmailActivity.startEmailLogin(activity, bundle, REQUEST_CODE);
			} else if (type == 2) {
				String interfaceName = null;
				if (bundle != null) {
					// For a bind, the bundle's interfaceName is passed through; it is an empty
					// string when the key is absent and null when there is no bundle.
					interfaceName = bundle.getString("interfaceName", "");
				}
				EmailActivity.startEmailBind(activity, interfaceName, REQUEST_CODE);
			} else if (type == 3) {
				EmailActivity.startEmailChange(activity, REQUEST_CODE);
			} else {
				if (mCallback != null) {
					mCallback.onError(type, OtherConfig.LoginType.EMAIL, LoginManager.LoginError.UNKNOWN_AUTHENTICATION_TYPE);
				}
				// An unknown type is cleared at once, because no screen was opened and no result
				// will come back to clear it.
				mDuringAuthenticationType = 0;
			}
		} else {
			if (mCallback != null) {
				mCallback.onError(type, OtherConfig.LoginType.EMAIL, LoginManager.LoginError.MULTI_AUTHENTICATE_REQUEST);
			}
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			if (mCallback != null) {
				if (resultCode == Activity.RESULT_OK) {
					String email = data.getStringExtra("email_account");
					mCallback.onEmailAuthenticationSucceed(mDuringAuthenticationType, OtherConfig.LoginType.EMAIL, email);
				} else {
					mCallback.onCancel(mDuringAuthenticationType, OtherConfig.LoginType.EMAIL);
				}
			}
			// Cleared after both success and cancel so that the next authenticate call is
			// accepted.
			mDuringAuthenticationType = 0;
		}
	}
}
