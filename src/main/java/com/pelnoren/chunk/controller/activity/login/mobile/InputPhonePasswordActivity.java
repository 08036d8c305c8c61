/*
 * Collects the password for a phone number picked on an earlier screen and logs in with it.
 * receiveParam reads the number, calling code and login state from the Intent, and initViews wires
 * the widgets to one shared click listener. The login button sends the password through a lazily
 * built MobileLoginRequest, whose callback routes the outcome. On success the number and calling
 * code become the activity result and LoginManager carries the flow on. On failure an error is
 * shown and the button's listener is attached again. The request's callback is detached on finish
 * and on destroy.
 */
package com.pelnoren.chunk.controller.activity.login.mobile;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.AccountUnavailableActivity;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.chunk.model.login.MobileLoginRequest;
import com.pelnoren.party.R;

public class InputPhonePasswordActivity extends BaseActivity {

    /**
     * Request code for the forgot-password screen; onActivityResult matches on it to pass this
     * screen's phone extras back as its own result.
     */
    private final int REQUEST_FORGET_PASSWORD = 0xE3;
    /**
     * Request code handed to LoginManager when the server reports the login as not yet done.
     */
    private final int REQUEST_CODE_PERFECT_INFO = 11;

    private String mPhoneNumber;
    private CountryCallingCodesEntity mCountryCallingCode;

    private TextView inputPhonePasswordActivity_tv_phoneNumber;
    private TextView inputPhonePasswordActivity_tv_forgetPassword;
    private BaseEditText inputPhonePasswordActivity_et_password;
    private ImageView inputPhonePasswordActivity_iv_displayPasswordSwitcher;
    private ImageView inputPhonePasswordActivity_iv_clear;
    private Button inputPhonePasswordActivity_btn_login;

    private OnBaseClickListener mClickListener;

    /**
     * True means the field is masked with PasswordTransformationMethod; the switcher icon flips it
     * and swaps the icon to match.
     */
    private boolean isHiddenPassword = true;

    /**
     * Built on first use by buildRequest and reused for later attempts; releaseRequest clears its
     * callback and drops it.
     */
    private MobileLoginRequest mRequest;

    private PhoneLoginStatus mStatus;


    @Override
    protected void receiveParam() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        Intent intent = getIntent();
        if (intent != null) {
            mPhoneNumber = intent.getStringExtra("phone_number");
            mCountryCallingCode = intent.getParcelableExtra("country_calling_code");
            // A missing extra falls back to NewUser's ordinal; look returns null for any index
            // outside the enum.
            mStatus = PhoneLoginStatus.look(intent.getIntExtra("phone_state_ordinal", PhoneLoginStatus.NewUser.ordinal()));
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_input_phone_password);
        TopView topView = (TopView) findViewById(R.id.inputPhonePasswordActivity_tv_titleBar);
        topView.setLeftImgOnClickListener();
        topView.showBottomLine(false);
        topView.setLeftImageVisibility(View.VISIBLE);
        inputPhonePasswordActivity_tv_phoneNumber = (TextView) findViewById(R.id.inputPhonePasswordActivity_tv_phoneNumber);
        inputPhonePasswordActivity_tv_forgetPassword = (TextView) findViewById(R.id.inputPhonePasswordActivity_tv_forgetPassword);
        inputPhonePasswordActivity_et_password = (BaseEditText) findViewById(R.id.inputPhonePasswordActivity_et_password);
        inputPhonePasswordActivity_iv_displayPasswordSwitcher = (ImageView) findViewById(R.id.inputPhonePasswordActivity_iv_displayPasswordSwitcher);
        inputPhonePasswordActivity_iv_clear = (ImageView) findViewById(R.id.inputPhonePasswordActivity_iv_clear);
        inputPhonePasswordActivity_btn_login = (Button) findViewById(R.id.inputPhonePasswordActivity_btn_login);

        mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                int vid = v.getId();
                if (vid == R.id.inputPhonePasswordActivity_iv_displayPasswordSwitcher) {
                    isHiddenPassword = !isHiddenPassword;
                    // The selection is saved before the transformation is swapped and restored
                    // after it, so the cursor stays where the user left it.
                    int selectionStart = inputPhonePasswordActivity_et_password.getSelectionStart();
                    int selectionEnd = inputPhonePasswordActivity_et_password.getSelectionEnd();
                    if (isHiddenPassword) {
                        inputPhonePasswordActivity_iv_displayPasswordSwitcher
                                .setImageResource(R.drawable.public_log_icn_invisible);
                        inputPhonePasswordActivity_et_password.setTransformationMethod(
                                PasswordTransformationMethod.getInstance());
                    } else {
                        inputPhonePasswordActivity_iv_displayPasswordSwitcher
                                .setImageResource(R.drawable.public_log_icn_visible);
                        inputPhonePasswordActivity_et_password.setTransformationMethod(
                                HideReturnsTransformationMethod.getInstance());
                    }
                    inputPhonePasswordActivity_et_password.setSelection(selectionStart, selectionEnd);
                    // Reports "1" when the password is now masked and "0" when it is shown.
                    XLogHelper.reportClick(XLogHelper.getLoginViewName().getPhonePassword(), XLogHelper.getLoginClickName().getPwdHidden(), isHiddenPassword ? "1" : "0");
                } else if (vid == R.id.inputPhonePasswordActivity_tv_forgetPassword) {
                    XLogHelper.reportClick(XLogHelper.getLoginViewName().getPhonePassword(), XLogHelper.getLoginClickName().getForgot(), null);
                    InputPhoneForgetActivity.entryForgetPhoneInput(InputPhonePasswordActivity.this,
                            REQUEST_FORGET_PASSWORD,
                            R.string.str_email_forget,
                            mPhoneNumber,
                            mCountryCallingCode,
                            mStatus.ordinal());
                } else if (vid == R.id.inputPhonePasswordActivity_btn_login) {
                    XLogHelper.reportClick(XLogHelper.getLoginViewName().getPhonePassword(), XLogHelper.getLoginClickName().getLogin(), null);
                    Editable text = inputPhonePasswordActivity_et_password.getText();
                    String pass = null;
                    // TextUtils.isEmpty covers both a null and a zero-length Editable, so an empty
                    // field only shows a hint and sends nothing.
                    if (!TextUtils.isEmpty(text)) {
                        pass = text.toString();
                    } else {
                        ToastUtils.showText(R.string.set_pwd_empty_hint);
                        return;
                    }
                    // The keyboard is closed before the network call so it does not cover any hint
                    // the callback shows.
                    SoftKeyboardUtils.closeSoftKeyBoard(InputPhonePasswordActivity.this, inputPhonePasswordActivity_btn_login);
                    MobileLoginRequest request = buildRequest();
                    request.requestPhoneLoginWithPassword(mPhoneNumber, mCountryCallingCode, pass);
                    //防重复点击
                    inputPhonePasswordActivity_btn_login.setOnClickListener(null);
                } else if (vid == R.id.inputPhonePasswordActivity_iv_clear) {
                    XLogHelper.reportClick(XLogHelper.getLoginViewName().getPhonePassword(), XLogHelper.getLoginClickName().getClear(), null);
                    inputPhonePasswordActivity_et_password.setText("");
                }
            }
        };

        inputPhonePasswordActivity_tv_forgetPassword.setOnClickListener(mClickListener);
        inputPhonePasswordActivity_iv_displayPasswordSwitcher.setOnClickListener(mClickListener);
        inputPhonePasswordActivity_iv_clear.setOnClickListener(mClickListener);
        inputPhonePasswordActivity_btn_login.setOnClickListener(mClickListener);

        inputPhonePasswordActivity_et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped one per call: replacing text inside afterTextChanged fires
                // the watcher again, so "a b c" becomes "ab c", then "abc". The clear icon and
                // button background are updated only on the pass that finds no space.
                boolean isEmpty = s == null || s.length() <= 0;
                if (!isEmpty) {
                    String trim = s.toString();
                    int index = trim.indexOf(" ");
                    if (index != -1) {
                        s.replace(index, index + 1, "");
                    } else {
                        // The clear icon appears only while the field has focus, the same rule the
                        // focus listener applies.
                        if (inputPhonePasswordActivity_et_password.hasFocus())
                            inputPhonePasswordActivity_iv_clear.setVisibility(View.VISIBLE);
                        inputPhonePasswordActivity_btn_login.setBackgroundResource(R.drawable.selector_button_pwd_confirm);
                    }
                } else {
                    inputPhonePasswordActivity_iv_clear.setVisibility(View.GONE);
                    inputPhonePasswordActivity_btn_login.setBackgroundResource(R.drawable.shape_button_pwd_def);
                }
            }
        });
        inputPhonePasswordActivity_et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Each focus change shows or hides the keyboard, then shows the clear icon
                    // only when the field is focused and not empty.
                    SoftKeyboardUtils.showSoftInput(InputPhonePasswordActivity.this, inputPhonePasswordActivity_et_password);
                } else {
                    SoftKeyboardUtils.closeSoftKeyBoard(InputPhonePasswordActivity.this, inputPhonePasswordActivity_et_password);
                }
                String trim = inputPhonePasswordActivity_et_password.getText().toString();
                boolean isNotEmpty = !TextUtils.isEmpty(trim);
                int visibility = isNotEmpty &&   hasFocus ? View.VISIBLE : View.GONE;
                inputPhonePasswordActivity_iv_clear.setVisibility(visibility);
            }
        });
        // The keyboard's done key reuses the button's click path, so the same empty check applies;
        // while the button's listener is removed, performClick does nothing.
        inputPhonePasswordActivity_et_password.setOnKeyDoneListener(new BaseEditText.IOnKeyDoneListener() {
            @Override
            public void onKeyDone() {
                inputPhonePasswordActivity_btn_login.performClick();
            }
        });
    }

    @Override
    protected void initData() {
        // Shows the calling code's display form next to the number, with an empty string standing
        // in for a null number; with no calling code the text view is left unchanged.
        CountryCallingCodesEntity callingCode = mCountryCallingCode;
        String phone = null;
        if (mPhoneNumber != null) {
            phone = mPhoneNumber;
        } else {
            phone = "";
        }
        TextView tvPhoneNumber = inputPhonePasswordActivity_tv_phoneNumber;
        if (tvPhoneNumber != null && callingCode != null) {
            tvPhoneNumber.setText(getString(R.string.login_country_calling_code_formatter2, callingCode.displayCallingCode, phone));
        }
    }

    /**
     * Detaches the request callback before leaving, so a late response cannot set a result or
     * start LoginManager from a finishing screen.
     */
    @Override
    public void finish() {
        releaseRequest();
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting focus fires the focus listener, which opens the keyboard; the call 100 ms
        // later opens it again unless the activity is finishing or destroyed.
        inputPhonePasswordActivity_et_password.requestFocus();
        inputPhonePasswordActivity_et_password.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed() || inputPhonePasswordActivity_et_password == null) {
                    return;
                }
                SoftKeyboardUtils.showSoftInput(InputPhonePasswordActivity.this, inputPhonePasswordActivity_et_password);
            }
        }, 100);
        XLogHelper.reportView(XLogHelper.getLoginViewName().getPhonePassword());
    }

    @Override
    public void onPause() {
        super.onPause();
        SoftKeyboardUtils.closeSoftKeyBoard(InputPhonePasswordActivity.this, inputPhonePasswordActivity_et_password);
    }

    @Override
    protected void onDestroy() {
        // releaseRequest checks for null, so running it again after finish has already released
        // the request is harmless.
        releaseRequest();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful password reset, this screen sets RESULT_OK with the same phone extras
        // but stays open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FORGET_PASSWORD) {
                Intent intent = new Intent();
                intent.putExtra("phone_number", mPhoneNumber);
                intent.putExtra("country_calling_code", mCountryCallingCode);
                setResult(Activity.RESULT_OK, intent);
            }
        }
    }

    /**
     * Creates the request and attaches the callback only once; later calls return the same
     * instance until releaseRequest clears it.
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
            mRequest.setCallback(null);
            mRequest = null;
        }
    }

    /**
     * Success and failure responses for the password login; the adapter lets only these two
     * methods be overridden.
     */
    private final MobileLoginRequest.MobileLoginRequestCallback mRequestCallback = new MobileLoginRequest.MobileLoginRequestCallbackAdapter() {
        @Override
        public void onRequestPhoneLoginSucceed(LoginInfo loginInfo) {
            Intent intent = new Intent();
            intent.putExtra("phone_number", mPhoneNumber);
            intent.putExtra("country_calling_code", mCountryCallingCode);
            setResult(RESULT_OK, intent);
            // isLoginDone picks the path: a finished login is reported and handed to
            // onLoginProcessDone, otherwise onLoginProcessNotInitialed goes on using
            // REQUEST_CODE_PERFECT_INFO.
            if (loginInfo.isLoginDone()) {
                XLogHelper.reportReceive(XLogHelper.getLoginViewName().getPhonePassword(), OtherConfig.LoginType.MOBILE_PHONE, "loginSuccess", loginInfo.toJson(), loginInfo.getUserId());
                LoginManager.onLoginProcessDone(InputPhonePasswordActivity.this, false, OtherConfig.LoginType.MOBILE_PHONE.FLAVOUR_CODE, loginInfo, mPhoneNumber, mCountryCallingCode.callingCode);
            } else {
                LoginManager.onLoginProcessNotInitialed(InputPhonePasswordActivity.this, loginInfo, OtherConfig.LoginType.MOBILE_PHONE.FLAVOUR_CODE, REQUEST_CODE_PERFECT_INFO, mPhoneNumber, mCountryCallingCode.callingCode);
            }
        }

        @Override
        public void onRequestPhoneLoginFailed(int errorCode, String errorMessage) {
            // Each listed code gets its own response; 130020 opens the account page only when the
            // message is a network URL, and any other code toasts the server message.
            if (errorCode == 130020) {
                if (URLUtil.isNetworkUrl(errorMessage)) {
                    AccountUnavailableActivity.openPage(InputPhonePasswordActivity.this, errorMessage);
                }
            } else if (errorCode == 240006) {
                ImmersiveHint.make(ImmersiveConfig.Type.Warning, InputPhonePasswordActivity.this, errorMessage).show();
            } else if (errorCode == 240008) {
                ToastUtils.showText(R.string.login_phone_or_password_error);
            } else if (errorCode == 130022) {
                AccountUnavailableActivity.openPageRefund(InputPhonePasswordActivity.this, errorMessage);
            } else {
                ToastUtils.showText(errorMessage);
            }
            // Attaches the click listener again, since it was removed when the request was sent,
            // so the user can retry.
            inputPhonePasswordActivity_btn_login.setOnClickListener(mClickListener);
        }
    };

    @Override
    public synchronized void onBackPressed() {
        // The back click is reported after the default back handling runs.
        super.onBackPressed();
        XLogHelper.reportClick(XLogHelper.getLoginViewName().getPhonePassword(), XLogHelper.getLoginClickName().getBack(), null);
    }
}
