/*
 * Shows the phone number and country calling code that the caller passed in, and asks the server
 * to send a verification code to that number when Next is tapped. entryForgetPhoneInput packs the
 * extras that receiveParam reads back. The same "type" value is the request code for this screen
 * and for the verification screen it opens. After a successful send it opens
 * VerifyPhoneNumberActivity, and when that screen returns RESULT_OK this one also returns
 * RESULT_OK and closes. initData fills the views found in initViews, so it needs them already
 * bound.
 */
package com.pelnoren.chunk.controller.activity.login.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity;
import com.pelnoren.chunk.model.login.MobileLoginRequest;
import com.pelnoren.chunk.model.login.TelephoneVerifyInfo;
import com.pelnoren.party.R;

/**
 * 输入手机号忘记密码
 */
public class InputPhoneForgetActivity extends BaseActivity {
    /**
     * Holds 227 unless the "type" extra replaces it, and it is passed on to the verification
     * screen. onActivityResult only reacts to replies that carry this same value.
     */
    private int forgetRequestCode = 227; //忘记密码请求码
    private Button btnNext; //下一步按钮

    private int titleRes; //标题名称
    private String mPhoneNumber; //手机号
    private CountryCallingCodesEntity mCountryCallingCode; //国家地区
    private PhoneLoginStatus mStatus;

    private TextView inputMobileNumberActivity_tv_mobileArea;
    private TextView inputMobileNumberActivity_et_mobileNumber;

    private MobileLoginRequest mRequest;

    @Override
    protected void receiveParam() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        Intent data = getIntent();
        // With no intent every field keeps its default, so mPhoneNumber, mCountryCallingCode and
        // mStatus stay null.
        if (data != null) {
            // -1 means no title was supplied. The value is not used here and is passed on
            // unchanged to the verification screen.
            titleRes = data.getIntExtra("title_string_res_id", -1);
            mPhoneNumber = data.getStringExtra("phone_number");
            mCountryCallingCode = data.getParcelableExtra("country_calling_code");
            forgetRequestCode = data.getIntExtra("type", 227);
            // An ordinal of 0 is used when the extra is missing, and look turns the ordinal back
            // into a PhoneLoginStatus.
            int phoneStateOrdinal = data.getIntExtra("phone_state_ordinal", 0);
            mStatus = PhoneLoginStatus.look(phoneStateOrdinal);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_input_phone_forget);

        TopView topView = (TopView) findViewById(R.id.inputMobileNumberActivity_tv_titleBar);
        //左边的控件
        topView.setLeftImageVisibility(View.VISIBLE);
        topView.setLeftImgOnClickListener();

        topView.showBottomLine(false);

        //国家地区代码
        inputMobileNumberActivity_tv_mobileArea = (TextView) this.findViewById(R.id.inputMobileNumberActivity_tv_mobileArea);
        //输入手机号码
        inputMobileNumberActivity_et_mobileNumber = (TextView) this.findViewById(R.id.inputMobileNumberActivity_et_mobileNumber);

        //下一步按钮
        btnNext = (Button) findViewById(R.id.btnNext);
        // Each tap logs the click first and then sends a new code request.
        btnNext.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getForgotPassword(),XLogHelper.getLoginClickName().getSendCode(),null);
                requestCode();
            }
        });

    }

    @Override
    protected void initData() {
        inputMobileNumberActivity_et_mobileNumber.setText(mPhoneNumber);

        // Without a calling code the area view keeps the text from its layout.
        if (mCountryCallingCode != null) {
            inputMobileNumberActivity_tv_mobileArea.setText(getString(R.string.login_country_calling_code_formatter,
                    mCountryCallingCode.displayCallingCode));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other reply, such as a cancel from the verification screen, leaves this screen open
        // so the user can send again.
        if (requestCode == forgetRequestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public static void entryForgetPhoneInput(Activity activity, int type, int titleRes
            , String phoneNumber, CountryCallingCodesEntity countryCallingCode, int phoneStateOrdinal) {
        if (activity != null) {
            Intent in = new Intent(activity, InputPhoneForgetActivity.class);
            in.putExtra("type", type);
            in.putExtra("title_string_res_id", titleRes);
            in.putExtra("phone_number", phoneNumber);
            in.putExtra("country_calling_code", countryCallingCode);
            in.putExtra("phone_state_ordinal", phoneStateOrdinal);
            // The type is also the request code, so the caller's onActivityResult gets this
            // screen's reply under that same value.
            activity.startActivityForResult(in, type);
        }
    }

    /**
     * 进入验证电话号码
     */
    private void entryVerifyActivity(TelephoneVerifyInfo verifyInfo) {
        // Passes the same request code onward, so the verification screen's result comes back to
        // onActivityResult here.
        VerifyPhoneNumberActivity.open(this, titleRes, mPhoneNumber, mCountryCallingCode, mStatus
                , forgetRequestCode, "", verifyInfo);
    }

    private void toastSendCodeError(int errorCode, String message) {
        // Picks the feedback by error code: 240006 shows the server message as a warning hint,
        // 130016 shows the fixed too-many-requests text, 3 shows the no-network text, and any
        // other code shows the server message as a toast.
        if (240006 == errorCode) {
            ImmersiveHint.make(ImmersiveConfig.Type.Warning, InputPhoneForgetActivity.this, message).show();
        } else if (130016 == errorCode) {
            ToastUtils.showText(R.string.login_request_verify_code_to_many);
        } else {
            ToastUtils.showText(3 == errorCode
                    ? getResources().getString(R.string.http_network_none) : message);
        }
    }

    /**
     * 请求验证码
     */
    private void requestCode() {
        // Built once and kept, so later taps reuse the same request object and its single
        // callback.
        if (mRequest == null) {
            mRequest = new MobileLoginRequest(this);
            mRequest.setCallback(new MobileLoginRequest.MobileLoginRequestCallbackAdapter() {
                @Override
                public void onRequestPhoneVerifyCodeSucceed(String phoneNumber, CountryCallingCodesEntity entity, TelephoneVerifyInfo verifyInfo) {
                    ToastUtils.showText(R.string.login_send_verify_code_succeed);
                    entryVerifyActivity(verifyInfo);
                }

                @Override
                public void onRequestPhoneVerifyCodeFailed(int errorCode, String message) {
                    toastSendCodeError(errorCode, message);
                }
            });
        }
        // Sends the number from the intent, not the text in the number view, together with the
        // stored country code and status.
        mRequest.requestPhoneVerifyCode(mPhoneNumber, mCountryCallingCode, mStatus);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the verification screen, so each return
        // logs another view.
        XLogHelper.reportView(XLogHelper.getLoginViewName().getForgotPassword());
    }

    @Override
    public synchronized void onBackPressed() {
        // Logs the back click after super has run.
        super.onBackPressed();
        XLogHelper.reportClick(XLogHelper.getLoginViewName().getForgotPassword(),XLogHelper.getLoginClickName().getBack(),null);
    }
}
