/*
 * Phone-number entry screen that runs in one of three modes, chosen by the "type" extra: login
 * (1), binding a phone (2) or changing a binding (any other value). receiveParam reads the extras,
 * initViews wires the views, and initData picks the calling code, fills any initial number and can
 * press Next by itself. Next validates the input and sends it through a MobileLoginRequest that is
 * built lazily. One callback adapter handles both request kinds and ignores the kind that does not
 * match the mode. Login mode asks for the phone's status and opens the verify or password screen;
 * the other modes ask for a verify code and open VerifyPhoneNumberActivity. Results from those
 * screens come back through onActivityResult and are passed on with setResult.
 */
package com.pelnoren.chunk.controller.activity.login.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ApiConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity;
import com.pelnoren.chunk.model.login.MobileLoginRequest;
import com.pelnoren.chunk.model.login.TelephoneVerifyInfo;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.party.R;

/**
 * 此页面完成手机号输入与手机号验证，不完成密码登录。
 * 密码登录见 {@link InputPhonePasswordActivity}
 */
public class InputPhoneNumberActivity extends BaseActivity {

    /**
     * Opens the screen in login mode. The caller's bundle is copied first, so the "type" of 1
     * written after it overrides any "type" the bundle held.
     */
    public static void startTelephoneLogin(Activity activity, Bundle bundle, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, InputPhoneNumberActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra("type", 1);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the screen in binding mode. interfaceName is read back in receiveParam only when the
     * resolved type is 2.
     */
    public static void startTelephoneBind(Activity activity, int requestCode, String interfaceName) {
        if (activity != null) {
            Intent intent = new Intent(activity, InputPhoneNumberActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("interfaceName", interfaceName);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the screen in change-binding mode; the only extra passed is the type.
     */
    public static void startTelephoneChange(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, InputPhoneNumberActivity.class);
            intent.putExtra("type", 3);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Request code for the bind or change verify step. Its RESULT_OK is passed on and this screen
     * then finishes.
     */
    private static final int REQUEST_BIND_CHANGE_NEXT_STEP = 0x2C9;

    /**
     * 选择国家区号页面请求码
     */
    private final int REQUEST_CODE_SELECT_COUNTRY_AND_REGION = 0x39C;
    /**
     * Request code for the login verify or password step. Its RESULT_OK is passed on, but this
     * screen stays open.
     */
    private final int REQUEST_LOGIN_NEXT_STEP = 0x2CC;

    private TextView tvTitleName;
    private TextView tvTitleDesc;
    private TextView inputMobileNumberActivity_tv_mobileArea;
    private BaseEditText inputMobileNumberActivity_et_mobileNumber;
    private ImageView inputMobileNumberActivity_iv_clear;
    private Button inputMobileNumberActivity_btn_next;

    private String mInitialPhoneNumber;
    private String mInitialCountryCallingCode;
    /**
     * The calling code in use. The callbacks compare it by reference with the code a request was
     * sent with, so replacing the object makes any pending response stale.
     */
    private CountryCallingCodesEntity mSelectingCode;

    /**
     * Created on first use by buildRequest and dropped by releaseRequest.
     */
    private MobileLoginRequest mRequest;
    /**
     * Set only in binding mode. When it is non-empty, error 120022 sends the user to login instead
     * of showing a toast.
     */
    private String mDisabledInterfaceName;

    /**
     * 此 Activity 是绑定、修改绑定还是无用户登录入口
     */
    private int mAuthenticationType = 1;
    /**
     * 若初始值由其他页面请求而来，此值将决定该页面显示后是否继续调用下一步
     */
    private boolean mIsAutoLogin;

    @Override
    protected void receiveParam() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        Intent intent = getIntent();
        if (intent != null) {
            mInitialPhoneNumber = intent.getStringExtra("phone_number");
            mInitialCountryCallingCode = intent.getStringExtra("country_calling_code");

            // A missing extra defaults to 1 (login) before the value goes through
            // OtherConfig.verifyAccountLogicType.
            mAuthenticationType = OtherConfig.verifyAccountLogicType(intent.getIntExtra("type", 1));
            if (2 == mAuthenticationType) {
                mDisabledInterfaceName = intent.getStringExtra("interfaceName");
            }
            // When true, initData presses Next once the initial number has been filled in.
            mIsAutoLogin = intent.getBooleanExtra("auto_login", false);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_input_phone_number);

        TopView view = (TopView) findViewById(R.id.inputMobileNumberActivity_tv_titleBar);
        view.setLeftImageVisibility(View.VISIBLE);
        view.setLeftImgOnClickListener();
        view.showBottomLine(false);

        tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleDesc = (TextView) findViewById(R.id.tvTitleDesc);
        inputMobileNumberActivity_tv_mobileArea = (TextView) findViewById(R.id.inputMobileNumberActivity_tv_mobileArea);
        inputMobileNumberActivity_et_mobileNumber = (BaseEditText) findViewById(R.id.inputMobileNumberActivity_et_mobileNumber);
        inputMobileNumberActivity_iv_clear = (ImageView) findViewById(R.id.inputMobileNumberActivity_iv_clear);
        inputMobileNumberActivity_btn_next = (Button) findViewById(R.id.inputMobileNumberActivity_btn_next);

        InnerClickListener listener = new InnerClickListener();
        findViewById(R.id.inputMobileNumberActivity_ll_mobileArea).setOnClickListener(listener);
        inputMobileNumberActivity_iv_clear.setOnClickListener(listener);
        inputMobileNumberActivity_btn_next.setOnClickListener(listener);
        inputMobileNumberActivity_et_mobileNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changing the Editable inside afterTextChanged calls the watcher again. Each pass
                // removes one space or trims the text, and the button background is set only on
                // the final clean pass. For example, pasting "138 0013 8000" takes two removal
                // passes and then one styling pass on "13800138000".
                if (s != null && s.length() > 0) {
                    inputMobileNumberActivity_iv_clear.setVisibility(View.VISIBLE);
                    int spaceIndex = s.toString().indexOf(" ");
                    if (spaceIndex != -1) {
                        s.replace(spaceIndex, spaceIndex + 1, "");
                    } else if (isSelectingChinese()) {
                        int length = s.length();
                        if (length > 11) {
                            s.delete(11, s.length());
                        } else {
                            inputMobileNumberActivity_btn_next.setBackgroundResource(length > 0 ? R.drawable.selector_button_pwd_confirm : R.drawable.shape_button_pwd_def);
                        }
                    } else {
                        // Other regions are capped at 20 characters, and any non-empty text
                        // enables the confirm style.
                        if (s.length() > 20) {
                            s.delete(20, s.length());
                        } else {
                            inputMobileNumberActivity_btn_next.setBackgroundResource(R.drawable.selector_button_pwd_confirm);
                        }
                    }
                } else {
                    // Empty text hides the clear icon and resets the button to its default
                    // background.
                    inputMobileNumberActivity_iv_clear.setVisibility(View.INVISIBLE);
                    inputMobileNumberActivity_btn_next.setBackgroundResource(R.drawable.shape_button_pwd_def);
                }
            }
        });
        inputMobileNumberActivity_et_mobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    SoftKeyboardUtils.showSoftInput(InputPhoneNumberActivity.this, inputMobileNumberActivity_et_mobileNumber);
                } else {
                    SoftKeyboardUtils.closeSoftKeyBoard(InputPhoneNumberActivity.this, inputMobileNumberActivity_et_mobileNumber);
                }

                String phoneText = inputMobileNumberActivity_et_mobileNumber.getText().toString();
                boolean isNumberNull = TextUtils.isEmpty(phoneText);
                // The clear icon shows only while the field has focus and holds text.
                inputMobileNumberActivity_iv_clear.setVisibility(isNumberNull || !b ? View.INVISIBLE : View.VISIBLE);
            }
        });
        inputMobileNumberActivity_et_mobileNumber.setOnKeyDoneListener(new BaseEditText.IOnKeyDoneListener() {
            @Override
            public void onKeyDone() {
                // The keyboard's done key goes through the same validation and request path as
                // tapping Next.
                inputMobileNumberActivity_btn_next.performClick();
            }
        });

        // Titles depend on the mode. Mode 2 also checks whether the current login flavour is the
        // visitor one, and every other mode uses the change-binding texts.
        if (mAuthenticationType == 1) {
            tvTitleName.setText(R.string.login_input_phone_number_title);
            tvTitleDesc.setText(R.string.login_input_phone_number_title_tip);
        } else if (mAuthenticationType == 2) {
            if (BaseUserConfig.ins().getLoginFlavourCode() == OtherConfig.LoginType.Visitor.FLAVOUR_CODE) {
                tvTitleName.setText(R.string.login_phone_bind_title);// 游客绑定手机
            } else {
                tvTitleName.setText(R.string.account_manage_bind_phone);// 账号管理绑定手机
            }
            tvTitleDesc.setText(R.string.phone_pwd_bind_title_des);
        } else {
            tvTitleName.setText(R.string.phone_pwd_bind_title);// 账号管理修改绑定
            tvTitleDesc.setText(R.string.phone_pwd_bind_title_des);// 账号管理修改绑定
        }
        // If the asset font fails to load, the exception is ignored and both fields keep the
        // default typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Kelson Sans Bold.ttf");
            inputMobileNumberActivity_et_mobileNumber.setTypeface(typeface);
            inputMobileNumberActivity_tv_mobileArea.setTypeface(typeface);
        } catch (Exception e) {
        }
        findViewById(R.id.inputMobileNumberActivity_tv_agreement).setOnClickListener(listener);
        findViewById(R.id.inputMobileNumberActivity_tv_privacy).setOnClickListener(listener);
    }

    /**
     * One listener serves the area picker, the clear icon, Next, the agreement link and the
     * privacy link, and it tells them apart by view id.
     */
    private class InnerClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.inputMobileNumberActivity_ll_mobileArea) {
                Intent intent = new Intent(InputPhoneNumberActivity.this,SelectCountryCallingCodesActivity.class);
                startActivityForResult(intent,REQUEST_CODE_SELECT_COUNTRY_AND_REGION);
            } else if (id == R.id.inputMobileNumberActivity_iv_clear) {
                // A click on the clear icon is ignored unless the icon is visible, so a hidden
                // icon cannot wipe the number.
                if (v.getVisibility() == View.VISIBLE) {
                    inputMobileNumberActivity_et_mobileNumber.setText("");
                }
            } else if (id == R.id.inputMobileNumberActivity_btn_next) {
                Editable inputNumber = inputMobileNumberActivity_et_mobileNumber.getText();
                if (TextUtils.isEmpty(inputNumber)) {
                    ToastUtils.showText(R.string.login_mobile_tip1);//手机号为空提示
                } else if (isSelectingChinese() && (inputNumber.length() != 11 || inputNumber.charAt(0) != '1')) {
                    ToastUtils.showText(mAuthenticationType == 1 ? R.string.phone_num_error : R.string.account_manage_telephone_number_error_hint);//手机号格式错误提示
                } else {
                    SoftKeyboardUtils.closeSoftKeyBoard(InputPhoneNumberActivity.this, inputMobileNumberActivity_et_mobileNumber);
                    // Login mode asks for the phone's status; binding and change-binding ask for a
                    // verify code with status Bind.
                    if (mAuthenticationType == 1) {
                        buildRequest().requestPhoneStatus(inputNumber.toString(), mSelectingCode);
                    } else {
                        buildRequest().requestPhoneVerifyCode(inputNumber.toString(), mSelectingCode, PhoneLoginStatus.Bind);
                    }
                }
            } else if (id == R.id.inputMobileNumberActivity_tv_agreement) {
                // The click is reported before the page opens, under the verify-code view name.
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getVerifyCode(), XLogHelper.getLoginClickName().getAgreement(), null);
                startEnterAgreementActivity();
            } else if (id == R.id.inputMobileNumberActivity_tv_privacy) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getVerifyCode(), XLogHelper.getLoginClickName().getPrivacy(), null);
                startEnterPrivacyActivity();
            }
        }
    }

    @Override
    protected void initData() {
        // The calling code comes from the extra first, then from the device ICC, and falls back to
        // the generator's default when the lookup returns null.
        if (!TextUtils.isEmpty(mInitialCountryCallingCode)) {
            mSelectingCode = new RegionCodesGenerator().findCountryCallingCodeByCallingCode(mInitialCountryCallingCode);
        } else {
            mSelectingCode = new RegionCodesGenerator().findCountryCallingCodeByDeviceICC(DeviceConfig.getDeviceICC());
        }
        if (mSelectingCode == null) {
            mSelectingCode = new RegionCodesGenerator().generateDefaultCountryCallingCode();
        }
        // This call clears the number field, so the initial number has to be set after it or it
        // would be wiped.
        refreshBySelectingCodeChanged();
        if (!TextUtils.isEmpty(mInitialPhoneNumber)) {
            inputMobileNumberActivity_et_mobileNumber.setText(mInitialPhoneNumber);
        }

        // Pressing Next here runs the normal validation on the initial number, which is already in
        // the field.
        if (mIsAutoLogin && inputMobileNumberActivity_btn_next != null) {
            inputMobileNumberActivity_btn_next.performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        inputMobileNumberActivity_et_mobileNumber.requestFocus();
        // The keyboard is shown 100 ms after focus is requested. The runnable checks isFinishing
        // and isDestroyed because it can run after the activity has closed.
        inputMobileNumberActivity_et_mobileNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed() || inputMobileNumberActivity_et_mobileNumber == null) {
                    return;
                }
                SoftKeyboardUtils.showSoftInput(InputPhoneNumberActivity.this, inputMobileNumberActivity_et_mobileNumber);
            }
        }, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard so it does not stay up over the next screen.
        SoftKeyboardUtils.closeSoftKeyBoard(this, inputMobileNumberActivity_et_mobileNumber);
    }

    @Override
    protected void onDestroy() {
        // Both onDestroy and finish release the request; the second call does nothing because
        // mRequest is already null.
        releaseRequest();
        super.onDestroy();
    }

    @Override
    public void finish() {
        releaseRequest();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_COUNTRY_AND_REGION) {
            if (resultCode == RESULT_OK && data != null) {
                // Only a CountryCallingCodesEntity is accepted. Any other result leaves the
                // current code and number as they are.
                Parcelable parcelable = data.getParcelableExtra("country_calling_code");
                if (parcelable instanceof CountryCallingCodesEntity) {
                    mSelectingCode = (CountryCallingCodesEntity) parcelable;
                    // Replacing the code object and clearing the field means that responses to
                    // requests already in flight fail the staleness check.
                    refreshBySelectingCodeChanged();
                }
            }
        } else if (requestCode == REQUEST_LOGIN_NEXT_STEP && resultCode == RESULT_OK) {
            // A successful login step is stored as this screen's result, but the screen itself is
            // not finished here.
            setResult(RESULT_OK, data);
        } else if (requestCode == REQUEST_BIND_CHANGE_NEXT_STEP && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * The callback is attached once, when the request is created. After releaseRequest, the next
     * call builds a new request.
     */
    private MobileLoginRequest buildRequest() {
        if (mRequest == null) {
            mRequest = new MobileLoginRequest(this);
            mRequest.setCallback(mRequestCallback);
        }
        return mRequest;
    }

    private void releaseRequest() {
        if (mRequest != null) {
            // Detaching the callback keeps responses that arrive late from reaching this activity.
            mRequest.setCallback(null);
            mRequest = null;
        }
    }

    /**
     * Every handler first checks the mode, so status responses are ignored outside login mode and
     * verify-code responses are ignored inside it.
     */
    private final MobileLoginRequest.MobileLoginRequestCallbackAdapter mRequestCallback = new MobileLoginRequest.MobileLoginRequestCallbackAdapter() {

        @Override
        public void onRequestPhoneStatusSucceed(String requestPhoneNumber, CountryCallingCodesEntity requestCallingCode, PhoneLoginStatus loginStatus, TelephoneVerifyInfo verifyInfo) {
            if (mAuthenticationType != 1) {
                return;
            }
            // The response is used only if the field still holds the number that was requested and
            // the calling code is the same object. If the user edited the number or picked another
            // region meanwhile, nothing opens.
            if (TextUtils.equals(inputMobileNumberActivity_et_mobileNumber.getText(), requestPhoneNumber) && requestCallingCode == mSelectingCode) {
                Intent intent;
                // NewUser and NoPassword go to the verify screen with their own title; every other
                // status goes to the password screen. The status is sent as its ordinal.
                if (loginStatus == PhoneLoginStatus.NewUser || loginStatus == PhoneLoginStatus.NoPassword) {
                    intent = new Intent(InputPhoneNumberActivity.this, VerifyPhoneNumberActivity.class);
                    intent.putExtra("title_string_res_id", loginStatus == PhoneLoginStatus.NewUser ? R.string.str_mobile_login : R.string.login_set_password);
                    intent.putExtra("phone_verify_info", verifyInfo);
                } else {
                    intent = new Intent(InputPhoneNumberActivity.this, InputPhonePasswordActivity.class);
                }
                intent.putExtra("phone_number", requestPhoneNumber);
                intent.putExtra("country_calling_code", mSelectingCode);
                intent.putExtra("phone_state_ordinal", loginStatus.ordinal());
                startActivityForResult(intent, REQUEST_LOGIN_NEXT_STEP);
            }
        }

        @Override
        public void onRequestPhoneStatusFailed(int code, String msg) {
            if (mAuthenticationType != 1) {
                return;
            }
            // Codes 240006 and 3 are replaced with local strings; any other code shows the server
            // message as it came.
            if (code == 240006) {
                msg = getResources().getString(R.string.phone_num_error);//手机号错误！
            } else if (3 == code) {
                msg = getResources().getString(R.string.http_network_none);//无网络
            }
            ToastUtils.showText(msg);
        }

        @Override
        public void onRequestPhoneVerifyCodeSucceed(String requestPhoneNumber, CountryCallingCodesEntity requestCallingCode, TelephoneVerifyInfo verifyInfo) {
            if (mAuthenticationType == 1) {
                return;
            }
            // Uses the same staleness check as the status response: same text and same
            // calling-code object.
            if (TextUtils.equals(inputMobileNumberActivity_et_mobileNumber.getText(), requestPhoneNumber) &&
                    requestCallingCode == mSelectingCode) {
                // The title is the bind string in mode 2 and the change-binding string otherwise,
                // and the result comes back under REQUEST_BIND_CHANGE_NEXT_STEP.
                VerifyPhoneNumberActivity.open(InputPhoneNumberActivity.this,
                        mAuthenticationType == 2 ? R.string.account_manage_bind_phone : R.string.account_manage_change_bind,
                        requestPhoneNumber, mSelectingCode, PhoneLoginStatus.Bind, REQUEST_BIND_CHANGE_NEXT_STEP, mDisabledInterfaceName, verifyInfo);
            }
        }

        @Override
        public void onRequestPhoneVerifyCodeFailed(int code, String msg) {
            if (mAuthenticationType == 1) {
                return;
            }
            // For 120022 in binding mode with a non-empty interface name, this screen hands the
            // number and calling code to an auto-login intent for LoginActivity and finishes.
            // Every other case shows a toast.
            if (code == 120022) {
                if (mAuthenticationType == 2 && !TextUtils.isEmpty(mDisabledInterfaceName)) {
                    Editable inputNumber = inputMobileNumberActivity_et_mobileNumber.getText();
                    // A null Editable is sent as an empty string so the intent always carries a
                    // number.
                    startActivity(LoginActivity.buildAutoLoginPhoneIntent(InputPhoneNumberActivity.this, OtherConfig.LoginType.MOBILE_PHONE, null, inputNumber == null ? "" : inputNumber.toString(), mSelectingCode));
                    finish();
                } else {
                    ToastUtils.showText(R.string.login_phone_bind_fail_exist);//绑定和修改绑定提示
                }
            } else {
                // Only code 3 is replaced with the no-network string; other codes keep the server
                // message.
                msg = (3 == code) ? getResources().getString(R.string.http_network_none) : msg;//无网络
                ToastUtils.showText(msg);
            }
        }
    };

    /**
     * The number is cleared because its length and format rules depend on the region. Both views
     * are null-checked so the call does nothing before the layout has been inflated.
     */
    private void refreshBySelectingCodeChanged() {
        if (inputMobileNumberActivity_et_mobileNumber != null) {
            inputMobileNumberActivity_et_mobileNumber.setText("");
        }
        if (inputMobileNumberActivity_tv_mobileArea != null) {
            inputMobileNumberActivity_tv_mobileArea.setText(getString(R.string.login_country_calling_code_formatter, mSelectingCode.displayCallingCode));
        }
    }

    /**
     * A null code counts as Chinese, so the 11-digit rules apply until initData has chosen a code.
     */
    private boolean isSelectingChinese() {
        return mSelectingCode == null || mSelectingCode.isChinese();
    }

    /*
     * 用户协议
     */
    private void startEnterAgreementActivity() {
        // The agreement view is reported before the web page opens.
        XLogHelper.reportView(XLogHelper.getLoginViewName().getAgreement());
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiConfig.getAgreementUri());
        bundle.putString("title", getString(R.string.str_user_agreement));
        startEnterActivity(WebViewActivityCompat.class, bundle);
    }

    /**
     * 隐私政策
     */
    private void startEnterPrivacyActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiConfig.getPrivacyUri());
        bundle.putString("title", getString(R.string.str_user_privacy));
        startEnterActivity(WebViewActivityCompat.class, bundle);
        // Unlike the agreement link, the privacy view is reported after the web page has been
        // started.
        XLogHelper.reportView(XLogHelper.getLoginViewName().getPrivacy());
    }
}
