/*
 * Runs a sign-in screen that takes a phone number and an SMS code. initViews binds the widgets and
 * their focus and click handlers, and initData then attaches text watchers to those fields, so
 * initViews has to run first. The watchers enable the code and login buttons as the fields change.
 * Tapping the code button validates the number and asks LoginData for a code; the countdown
 * callbacks drive the button label and the shared mIsCountDown flag that initMobile reads. Tapping
 * login validates both fields and calls LoginData.onMobileLogin, which reports success or errors
 * through a listener.
 */
package com.pelnoren.chunk.controller.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.model.login.LoginData;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.party.R;

public class MobileLoginActivity extends BaseActivity {
    private BaseEditText mobileNum;
    private BaseTextView tvMobileTip;
    private BaseEditText mobileCheckCode;
    private BaseTextView tvCaptchaTip;
    private View ivEmptiedView;
    private Button btnGetCode;
    private Button btnRegLoginView;

    private LoginData mLoginData;
    /**
     * True while a code-request countdown is ticking. onTick sets it, onFinish clears it, and
     * initMobile reads it so that editing the number cannot re-enable the code button in the
     * middle of a countdown.
     */
    private boolean mIsCountDown = false;
    private ImageView verifyCodeDeleteBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {

    }

    @Override
    public void initData() {
        // Any edit to the number hides both error tips, since an error already on screen no longer
        // matches the new input.
        mobileNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvMobileTip.setVisibility(View.INVISIBLE);
                tvCaptchaTip.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes both button states and the number's clear icon after every number
                // edit.
                initMobile();
            }
        });
        mobileCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvCaptchaTip.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button for the captcha follows the field length here, so the focus
                // listener on the field below is not what hides it while typing.
                verifyCodeDeleteBtn.setVisibility(editable.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                initCode();
            }
        });
        // Both the login path and the code-request path check this for null before they use it.
        mLoginData = new LoginData(this);
    }

    private void initCode(){
        // The login button needs exactly 11 characters in the number and a non-empty code, so a
        // 10-character number or an empty code leaves it disabled. Only length is checked here;
        // the number's format is checked later, on tap, by isPhoneAvailable.
        if (mobileNum.getEditableText().length() == 11 && mobileCheckCode.getEditableText().length() > 0){
            //可登陆
            btnRegLoginView.setEnabled(true);
        } else {
            btnRegLoginView.setEnabled(false);
        }
    }

    /**
     * Runs after each number edit. The code button is enabled only for an 11-character number
     * while no countdown is running, and the login button follows the same rule as initCode.
     */
    private void initMobile(){
        btnRegLoginView.setEnabled(false);
        if (mobileNum.getEditableText().length() == 11){
            //可获取验证码
            if (mIsCountDown){
                btnGetCode.setEnabled(false);
            } else {
                btnGetCode.setEnabled(true);
            }
        } else {
            btnGetCode.setEnabled(false);
        }
        // Equivalent to "number length == 11 && code length > 0", written as a negation. It
        // overrides the unconditional disable at the top of the method.
        btnRegLoginView.setEnabled(!(mobileNum.getEditableText().length() != 11 || mobileCheckCode.getEditableText().length() <= 0));
        // The clear icon tracks whether the number has any text, while the focus listener hides it
        // again when the field loses focus.
        if (mobileNum.getText().length() == 0){
            ivEmptiedView.setVisibility(View.GONE);
        }else{
            ivEmptiedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.mobile_login_layout);
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.initCommonTop(R.string.str_mobile_login);
        mobileNum = (BaseEditText) findViewById(R.id.mobileNum);
        tvMobileTip = (BaseTextView) findViewById(R.id.tvMobileTip);
        ivEmptiedView = findViewById(R.id.ivEmptiedView);
        ivEmptiedView.setOnClickListener(onClickListener);
        mobileCheckCode = (BaseEditText) findViewById(R.id.mobileCheckCode);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        btnGetCode.setOnClickListener(onClickListener);
        tvCaptchaTip = (BaseTextView) findViewById(R.id.tvCaptchaTip);
        btnRegLoginView = (Button) findViewById(R.id.btnRegLoginView);
        btnRegLoginView.setOnClickListener(onClickListener);
        btnRegLoginView.setEnabled(false);
        findViewById(R.id.root_layout).setOnClickListener(onClickListener);
        verifyCodeDeleteBtn = (ImageView) findViewById(R.id.verify_code_delete_btn);
        verifyCodeDeleteBtn.setOnClickListener(onClickListener);

        // Shows the number's clear icon only while the field is focused and non-empty.
        mobileNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mobileNum.getText().length() > 0){
                    ivEmptiedView.setVisibility(View.VISIBLE);
                }else{
                    ivEmptiedView.setVisibility(View.GONE);
                }
            }
        });

        mobileCheckCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && mobileCheckCode.getText().length() > 0){
                    verifyCodeDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDeleteBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * One listener is shared by every clickable view and dispatches on view id. Tapping the
     * background root layout only hides the keyboard.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.root_layout:
                    CommonUtils.hideSoftKeyboard(mobileNum);
                    break;
                case R.id.btnGetCode:
                    getCode();
                    break;
                case R.id.btnRegLoginView:
                    String phone = null;
                    String code = null;
                    // The fields are null-checked, so phone or code can stay null.
                    // isPhoneAvailable treats null as empty through TextUtils.isEmpty.
                    if (mobileNum != null){
                        phone = mobileNum.getText().toString().trim();
                    }
                    if (mobileCheckCode != null){
                        code = mobileCheckCode.getText().toString().trim();
                    }
                    // isPhoneAvailable runs first and short-circuits. isCodeAvailable then
                    // re-checks the number's format and checks that the code is non-empty, and
                    // each check writes its failure into a tip view.
                    if (isPhoneAvailable(phone, tvMobileTip) && isCodeAvailable(phone, code, tvCaptchaTip)){
                        CommonUtils.hideSoftKeyboard(mobileNum);
                        if (mLoginData != null){
                            mLoginData.onMobileLogin(MobileLoginActivity.this, phone, code, new LoginData.OnLoginListener() {
                                @Override
                                public void onSuccess(LoginInfo info) {
                                    // A null info on success is ignored, so the user stays on this
                                    // screen.
                                    if (info != null) {
                                        // Accounts that are not yet initialized go to
                                        // PerfectInfoActivity, with the info and its link passed
                                        // as extras.
                                        if (!info.hasInitialized()) {
                                            Intent intent = new Intent(MobileLoginActivity.this, PerfectInfoActivity.class);
                                            intent.putExtra("user_info", info);
                                            intent.putExtra("hyper_link_data", info.getLink());
                                            startEnterActivity(intent);
                                        } else {
                                            //保存登录信息 (LoginManager saves it, logs the login event and goes on through LoginActivity)
                                            LoginManager.onLoginProcessDone(MobileLoginActivity.this, false, OtherConfig.LoginType.MOBILE_PHONE.FLAVOUR_CODE, info, null, null);
                                        }
                                    }
                                }

                                @Override
                                public void onMobileError(String msg) {
                                    // Error callbacks skip UI updates once the activity is
                                    // finishing. Messages pass through LangManager before they are
                                    // shown under the matching field.
                                    if (!isFinishing()) {
                                        tvMobileTip.setText(LangManager.instance().convertString(msg));
                                        tvMobileTip.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onCaptchaError(String msg) {
                                    if (!isFinishing()) {
                                        tvCaptchaTip.setText(LangManager.instance().convertString(msg));
                                        tvCaptchaTip.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onOtherError(String msg) {
                                    if (!isFinishing()) {
                                        // Other errors show a toast only when the message is
                                        // non-empty.
                                        if (!TextUtils.isEmpty(msg)) {
                                            ToastUtils.showText(msg);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    break;
                case R.id.verify_code_delete_btn:
                    // Clearing the code fires its text watcher, which hides the clear icon and
                    // disables the login button through initCode.
                    mobileCheckCode.setText("");
                    break;
                case R.id.ivEmptiedView:
                    // Clearing the number fires its watcher, which hides both tips, and initMobile
                    // then disables both buttons and hides the clear icon.
                    mobileNum.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only when the phone passes CommonUtils.isMobileNO and the code is non-empty. A
     * bad phone writes its message to tvMobileTip whatever tvCode is, and only the success path
     * hides tvCode.
     */
    private boolean isCodeAvailable(final String str_phone, final String str_code, TextView tvCode) {
        boolean result = false;
        if (!CommonUtils.isMobileNO(str_phone)){
            tvMobileTip.setText(getString(R.string.login_mobile_tip2));
            tvMobileTip.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(str_code)){
            tvCode.setText(getString(R.string.login_captcha_tip1));
            tvCode.setVisibility(View.VISIBLE);
        } else {
            tvCode.setVisibility(View.INVISIBLE);
            result = true;
        }
        return result;
    }

    private void getCode() {
        String str_phone = mobileNum.getText().toString().trim();
        // The code field is enabled on every tap, before the number is validated.
        mobileCheckCode.setEnabled(true);
        if (isPhoneAvailable(str_phone, tvMobileTip) && mLoginData != null){
            // Each tick disables the button and shows the seconds left. When the countdown
            // finishes, the button is re-enabled with the resend label.
            mLoginData.getMobileCode(this, str_phone, new TimeCountDown.ITimeCount() {
                @Override
                public void onFinish() {
                    btnGetCode.setText(getString(R.string.login_captcha_reset));
                    btnGetCode.setEnabled(true);
                    mIsCountDown = false;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    mIsCountDown = true;
                    // Integer division truncates, so 59,999 ms left shows as 59 seconds.
                    long sec = (millisUntilFinished / 1000);
                    btnGetCode.setText(getString(R.string.login_second, sec));
                    btnGetCode.setEnabled(false);
                }
            }, new LoginData.ICaptchaListener() {
                @Override
                public void onMobileError(String msg) {
                    if (!isFinishing()) {
                        if (!TextUtils.isEmpty(msg)){
                            tvMobileTip.setText(LangManager.instance().convertString(msg));
                            tvMobileTip.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onOtherError(String msg) {

                }
            });
        }
    }

    /**
     * Checks in order. An empty or null value gets tip1, and a value that fails isMobileNO gets
     * tip2. Otherwise the tip is hidden and true is returned; after any failure the tip stays
     * visible.
     */
    public boolean isPhoneAvailable(final String str_phone, TextView tvPhone) {
        boolean result = false;
        if (TextUtils.isEmpty(str_phone)){
            tvPhone.setText(getString(R.string.login_mobile_tip1));
            tvPhone.setVisibility(View.VISIBLE);
        } else if (!CommonUtils.isMobileNO(str_phone)){
            tvPhone.setText(getString(R.string.login_mobile_tip2));
            tvPhone.setVisibility(View.VISIBLE);
        } else {
            tvPhone.setVisibility(View.INVISIBLE);
            result = true;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen pauses. The null check covers the case where the
        // field has not been bound yet.
        if (mobileNum != null){
            CommonUtils.hideSoftKeyboard(mobileNum);
        }
    }
}
