/*
 * Runs the phone-number login, bind and change flows and reports their outcome to a login
 * listener, with one pending-type field shared by all of them. Login and bind open the
 * number-entry screen directly. Change first requests a code for the current number, then opens
 * the verify screen under a second request code, and opens number entry for the new number only
 * after that verification succeeds. handleActivityResult routes on both request codes, and the
 * pending type is cleared when a flow ends in success, cancel or a failed code request.
 */
package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.login.mobile.InputPhoneNumberActivity;
import com.pelnoren.chunk.controller.activity.login.mobile.PhoneLoginStatus;
import com.pelnoren.chunk.controller.activity.login.mobile.VerifyPhoneNumberActivity;
import com.pelnoren.chunk.model.login.AccountBindInfo;
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity;
import com.pelnoren.chunk.model.login.MobileLoginRequest;
import com.pelnoren.chunk.model.login.TelephoneVerifyInfo;
import com.pelnoren.party.R;

public class LoginMobilePhone implements LoginFlavor {
	public static final int REQUEST_CODE = 1000;
	/**
	 * Request code for verifying the old number in a change flow. Its result leads either to
	 * number entry or to a cancel.
	 */
	private final int REQUEST_CODE_VERIFY_OLD = 1001;
	private final LoginManager.IOnLoginListener mCallback;
	/**
	 * Used to reopen number entry from the verify result, which happens only when this context is
	 * an Activity.
	 */
	private final Context context;
	private int mDuringAuthenticationType;

	public LoginMobilePhone(Context context, LoginManager.IOnLoginListener callback) {
		this.context = context;
		mCallback = callback;
		mDuringAuthenticationType = 0;
	}

	@Override
	public void authenticate(int type, Activity activity, Bundle bundle) {
		if (mDuringAuthenticationType == 0) {
			mDuringAuthenticationType = type;
			if (type == 2) {
				InputPhoneNumberActivity.startTelephoneBind(activity, REQUEST_CODE, bundle.getString("interfaceName"));
			} else if (type == 3) {
				// Type 3 starts from the number already on the account, so the bundle must carry
				// both its calling code and its number. The entity gets empty and zero values for
				// everything except the code.
				String countryCallingCode = bundle.getString("country_calling_code");
				CountryCallingCodesEntity countryCallingCodesEntity = new CountryCallingCodesEntity("", countryCallingCode, 0, 0);
				requestCode(activity, bundle.getString("phone_number"), countryCallingCodesEntity, PhoneLoginStatus.Exchange);
			} else if (type == 1) {
				InputPhoneNumberActivity.startTelephoneLogin(activity, bundle, REQUEST_CODE);
			} else {
				if (mCallback != null) {
					mCallback.onError(type, OtherConfig.LoginType.MOBILE_PHONE, LoginManager.LoginError.UNKNOWN_AUTHENTICATION_TYPE);
				}
				mDuringAuthenticationType = 0;
			}
		} else {
			if (mCallback != null) {
				mCallback.onError(type, OtherConfig.LoginType.MOBILE_PHONE, LoginManager.LoginError.MULTI_AUTHENTICATE_REQUEST);
			}
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_VERIFY_OLD) {
			if (mCallback != null) {
				// If the context is not an Activity, the new-number screen cannot be started, and
				// the flow ends as a cancel even on RESULT_OK.
				if (resultCode == Activity.RESULT_OK && context instanceof Activity) {
					// the authentication continues with the new number, so the type is kept
					InputPhoneNumberActivity.startTelephoneChange((Activity) context, REQUEST_CODE);
					return;
				} else {
					mCallback.onCancel(mDuringAuthenticationType, OtherConfig.LoginType.MOBILE_PHONE);
				}
			}
			mDuringAuthenticationType = 0;
		} else if (requestCode == REQUEST_CODE) {
			if (mCallback != null) {
				if (resultCode == Activity.RESULT_OK) {
					String phoneNumber = data.getStringExtra("phone_number");
					// The calling code and the bind info are optional. A missing extra, or one of
					// the wrong type, is passed on as null.
					Parcelable parcelable = data.getParcelableExtra("country_calling_code");
					CountryCallingCodesEntity entity = null;
					if (parcelable instanceof CountryCallingCodesEntity) {
						entity = (CountryCallingCodesEntity) parcelable;
					}
					Parcelable parcelable1 = data.getParcelableExtra("visitor_bind_info");
					AccountBindInfo accountBindInfo = null;
					if (parcelable1 instanceof AccountBindInfo) {
						accountBindInfo = (AccountBindInfo) parcelable1;
					}
					mCallback.onTelephoneAuthenticationSucceed(mDuringAuthenticationType, OtherConfig.LoginType.MOBILE_PHONE, phoneNumber, entity, accountBindInfo);
				} else {
					mCallback.onCancel(mDuringAuthenticationType, OtherConfig.LoginType.MOBILE_PHONE);
				}
			}
			mDuringAuthenticationType = 0;
		}
	}

	/**
	 * Opens the verify screen under REQUEST_CODE_VERIFY_OLD so that its result returns through the
	 * first branch of handleActivityResult.
	 */
	private void entryVerifyCode(Activity activity, String phoneNumber, CountryCallingCodesEntity countryCallingCode, PhoneLoginStatus status, TelephoneVerifyInfo telephoneVerifyInfo) {
		VerifyPhoneNumberActivity.open(activity, R.string.account_manage_change_bind, phoneNumber, countryCallingCode, status, REQUEST_CODE_VERIFY_OLD, null, telephoneVerifyInfo);
	}

	/**
	 * A failed code request shows a message, ends the flow as a cancel and clears the pending type.
	 */
	private void requestCode(final Activity mContext, final String mPhoneNumber, final CountryCallingCodesEntity mCountryCallingCode, final PhoneLoginStatus mStatus) {
		MobileLoginRequest request = new MobileLoginRequest(mContext);
		request.setCallback(new MobileLoginRequest.MobileLoginRequestCallbackAdapter() {
			@Override
			public void onRequestPhoneVerifyCodeSucceed(String sendPhoneNumber, CountryCallingCodesEntity sendCountryCallingCode, TelephoneVerifyInfo telephoneVerifyInfo) {
				ToastUtils.showText(R.string.login_send_verify_code_succeed);
				// The pending type stays set here, because the change flow continues in the verify
				// screen.
				entryVerifyCode(mContext, mPhoneNumber, mCountryCallingCode, mStatus, telephoneVerifyInfo);
			}

			@Override
			public void onRequestPhoneVerifyCodeFailed(int code, String errMessage) {
				toastSendCodeError(mContext, code, errMessage);
				if (mCallback != null) {
					mCallback.onCancel(mDuringAuthenticationType, OtherConfig.LoginType.MOBILE_PHONE);
				}
				// Clearing here ends the change flow, since no verify screen was opened and no
				// activity result will follow.
				mDuringAuthenticationType = 0;
			}
		});
		request.requestPhoneVerifyCode(mPhoneNumber, mCountryCallingCode, mStatus);
	}

	/**
	 * 吐司提示发送验证码失败
	 *
	 * @param code
	 * @param message
	 */
	private void toastSendCodeError(Activity context, int code, String message) {
		if (context == null) {
			return;
		}
		// Code 240006 shows the server message as an immersive warning. Code 130016 shows a fixed
		// string resource instead of the message.
		if (code == 240006) {
			ImmersiveHint.make(ImmersiveConfig.Type.Warning, context, message).show();
		} else if (code == 130016) {
			ToastUtils.showText(R.string.login_request_verify_code_to_many);
		} else {
			// Code 3 replaces the message with the no-network string. Any other code shows the
			// message as given.
			message = 3 == code ? context.getResources().getString(R.string.http_network_none) : message;
			ToastUtils.showText(message);
		}
	}
}
