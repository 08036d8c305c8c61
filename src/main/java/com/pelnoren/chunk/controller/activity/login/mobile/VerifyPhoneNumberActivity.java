package com.pelnoren.chunk.controller.activity.login.mobile;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.edittext.VerifyCodeInputView;
import com.pelnoren.chunk.model.login.AccountBindInfo;
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.chunk.model.login.MobileLoginRequest;
import com.pelnoren.chunk.model.login.TelephoneVerifyInfo;
import com.pelnoren.party.R;

/**
 * Enter the SMS code sent to a phone number. What the code does depends on the status:
 * a new user logs in with it; an account without (or with a forgotten) password checks it and
 * goes on to set the password; binding or changing the bound number binds with it.
 * The code can be sent again once the countdown from the last sending is over.
 */
public class VerifyPhoneNumberActivity extends BaseActivity {

    private static final int REQUEST_SET_PASSWORD = 0xE5;
    private static final int REQUEST_CODE_PERFECT_INFO = 11;
    private static final long DEFAULT_RETRY_SECONDS = 60;

    /**
     * @param disabledInterfaceName where a guest binding comes from ("guestBindSource"); may be
     *                              null or empty
     */
    public static void open(Activity activity, int titleRes, String phoneNumber, CountryCallingCodesEntity countryCallingCode,
                            PhoneLoginStatus status, int requestCode, String disabledInterfaceName, TelephoneVerifyInfo verifyInfo) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VerifyPhoneNumberActivity.class);
        intent.putExtra("title_string_res_id", titleRes);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("country_calling_code", countryCallingCode);
        intent.putExtra("phone_state_ordinal", status != null ? status.ordinal() : PhoneLoginStatus.NewUser.ordinal());
        intent.putExtra("disabled_interface_name", disabledInterfaceName);
        intent.putExtra("phone_verify_info", verifyInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    private int mTitleRes = -1;
    private String mPhoneNumber;
    private CountryCallingCodesEntity mCountryCallingCode;
    private PhoneLoginStatus mStatus = PhoneLoginStatus.NewUser;
    private String mDisabledInterfaceName;
    private TelephoneVerifyInfo mVerifyInfo;

    private VerifyCodeInputView verifyPhoneNumberActivity_vciv_code;
    private TextView verifyPhoneNumberActivity_tv_resend;
    private MobileLoginRequest mRequest;
    private TimeCountDown mTimeCountDown;
    private boolean isVerifying;

    @Override
    protected void receiveParam() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        Intent intent = getIntent();
        if (intent != null) {
            mTitleRes = intent.getIntExtra("title_string_res_id", -1);
            mPhoneNumber = intent.getStringExtra("phone_number");
            mCountryCallingCode = intent.getParcelableExtra("country_calling_code");
            PhoneLoginStatus status = PhoneLoginStatus.look(intent.getIntExtra("phone_state_ordinal", PhoneLoginStatus.NewUser.ordinal()));
            if (status != null) {
                mStatus = status;
            }
            mDisabledInterfaceName = intent.getStringExtra("disabled_interface_name");
            mVerifyInfo = intent.getParcelableExtra("phone_verify_info");
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_verify_phone_number);
        TopView topView = findViewById(R.id.topView);
        if (topView != null) {
            topView.setLeftImgOnClickListener();
            if (mTitleRes > 0) {
                topView.initCommonTop(mTitleRes);
            }
        }
        TextView phoneView = findViewById(R.id.verifyPhoneNumberActivity_tv_phoneNumber);
        if (phoneView != null) {
            String callingCode = mCountryCallingCode != null ? mCountryCallingCode.displayCallingCode : null;
            phoneView.setText(TextUtils.isEmpty(callingCode) ? mPhoneNumber : getString(R.string.login_country_calling_code_formatter, callingCode) + " " + mPhoneNumber);
        }
        verifyPhoneNumberActivity_vciv_code = findViewById(R.id.verifyPhoneNumberActivity_vciv_code);
        verifyPhoneNumberActivity_vciv_code.setInputCompleteListener(new VerifyCodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String verifyCode) {
                verify(verifyCode);
            }
        });
        verifyPhoneNumberActivity_tv_resend = findViewById(R.id.verifyPhoneNumberActivity_tv_resend);
        verifyPhoneNumberActivity_tv_resend.setOnClickListener(mClickListener);
    }

    /**
     * The code was sent by the screen before; the countdown runs from the wait the server asked
     * for.
     */
    @Override
    protected void initData() {
        startCountDown();
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.verifyPhoneNumberActivity_tv_resend) {
                v.setEnabled(false);
                buildRequest().requestPhoneVerifyCode(mPhoneNumber, mCountryCallingCode, mStatus);
            }
        }
    };

    private void startCountDown() {
        if (mTimeCountDown != null) {
            mTimeCountDown.cancel();
        }
        Integer retry = mVerifyInfo != null ? mVerifyInfo.getRetryDuration() : null;
        long seconds = retry != null && retry > 0 ? retry : DEFAULT_RETRY_SECONDS;
        verifyPhoneNumberActivity_tv_resend.setEnabled(false);
        mTimeCountDown = new TimeCountDown(seconds * 1000, 1000);
        mTimeCountDown.setOnTimeCountListener(new TimeCountDown.ITimeCount() {
            @Override
            public void onFinish() {
                verifyPhoneNumberActivity_tv_resend.setText(R.string.login_captcha_reset);
                verifyPhoneNumberActivity_tv_resend.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                verifyPhoneNumberActivity_tv_resend.setText(getString(R.string.login_second, millisUntilFinished / 1000));
            }
        });
        mTimeCountDown.start();
    }

    private void verify(String code) {
        if (TextUtils.isEmpty(code) || isVerifying) {
            return;
        }
        isVerifying = true;
        switch (mStatus) {
            case NewUser:
                buildRequest().requestPhoneLogin(mPhoneNumber, mCountryCallingCode, code);
                break;
            case Bind:
            case Exchange:
                buildRequest().requestBindTelephone(mPhoneNumber, mCountryCallingCode, code, mDisabledInterfaceName);
                break;
            default:
                buildRequest().requestVerifyVerifyCode(mPhoneNumber, mCountryCallingCode, code, mStatus);
                break;
        }
    }

    private void onVerifyFailed(String message) {
        isVerifying = false;
        if (verifyPhoneNumberActivity_vciv_code != null) {
            verifyPhoneNumberActivity_vciv_code.resetCode();
        }
        if (!TextUtils.isEmpty(message)) {
            ImmersiveHint.make(ImmersiveConfig.Type.Warning, this, message).show();
        }
    }

    private Intent buildResultData() {
        Intent data = new Intent();
        data.putExtra("phone_number", mPhoneNumber);
        data.putExtra("country_calling_code", mCountryCallingCode);
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the password is set: the whole flow is done
        if (requestCode == REQUEST_SET_PASSWORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data != null ? data : buildResultData());
            finish();
        }
    }

    private MobileLoginRequest buildRequest() {
        if (mRequest == null) {
            mRequest = new MobileLoginRequest(this);
            mRequest.setCallback(mRequestCallback);
        }
        return mRequest;
    }

    @Override
    protected void onDestroy() {
        if (mTimeCountDown != null) {
            mTimeCountDown.cancel();
            mTimeCountDown = null;
        }
        if (mRequest != null) {
            mRequest.setCallback(null);
            mRequest = null;
        }
        super.onDestroy();
    }

    private final MobileLoginRequest.MobileLoginRequestCallback mRequestCallback = new MobileLoginRequest.MobileLoginRequestCallbackAdapter() {
        @Override
        public void onRequestPhoneVerifyCodeSucceed(String phoneNumber, CountryCallingCodesEntity cc, TelephoneVerifyInfo verifyEntity) {
            if (verifyEntity != null) {
                if (mVerifyInfo != null) {
                    mVerifyInfo.update(verifyEntity);
                } else {
                    mVerifyInfo = verifyEntity;
                }
            }
            ToastUtils.showText(R.string.login_send_verify_code_succeed);
            startCountDown();
        }

        @Override
        public void onRequestPhoneVerifyCodeFailed(int errorCode, String errorMsg) {
            verifyPhoneNumberActivity_tv_resend.setEnabled(true);
            if (errorCode == 130016) {
                ToastUtils.showText(R.string.login_request_verify_code_to_many);
            } else {
                ToastUtils.showText(errorMsg);
            }
        }

        @Override
        public void onRequestVerifyVerifyCodeSucceed(String phoneNumber, CountryCallingCodesEntity cc, String accessToken) {
            isVerifying = false;
            Intent intent = new Intent(VerifyPhoneNumberActivity.this, SetPasswordActivity.class);
            intent.putExtra("title_string_res_id", mTitleRes);
            intent.putExtra("phone_number", mPhoneNumber);
            intent.putExtra("country_calling_code", mCountryCallingCode);
            intent.putExtra("phone_state_ordinal", mStatus.ordinal());
            intent.putExtra("phone_login_access_token", accessToken);
            startActivityForResult(intent, REQUEST_SET_PASSWORD);
        }

        @Override
        public void onRequestVerifyVerifyCodeFailed(int errorCode, String errorMsg) {
            onVerifyFailed(errorMsg);
        }

        @Override
        public void onRequestPhoneLoginSucceed(LoginInfo loginInfo) {
            isVerifying = false;
            setResult(RESULT_OK, buildResultData());
            String callingCode = mCountryCallingCode != null ? mCountryCallingCode.callingCode : null;
            if (loginInfo.isLoginDone()) {
                LoginManager.onLoginProcessDone(VerifyPhoneNumberActivity.this, false, OtherConfig.LoginType.MOBILE_PHONE.FLAVOUR_CODE, loginInfo, mPhoneNumber, callingCode);
            } else {
                LoginManager.onLoginProcessNotInitialed(VerifyPhoneNumberActivity.this, loginInfo, OtherConfig.LoginType.MOBILE_PHONE.FLAVOUR_CODE, REQUEST_CODE_PERFECT_INFO, mPhoneNumber, callingCode);
            }
        }

        @Override
        public void onRequestPhoneLoginFailed(int errorCode, String errorMsg) {
            onVerifyFailed(errorMsg);
        }

        @Override
        public void onRequestBindTelephoneSucceed(String phoneNumber, CountryCallingCodesEntity cc, AccountBindInfo accountBindInfo) {
            isVerifying = false;
            Intent data = buildResultData();
            data.putExtra("visitor_bind_info", accountBindInfo);
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void onRequestBindTelephoneFailed(int errorCode, String errorMsg) {
            onVerifyFailed(errorMsg);
        }
    };
}
