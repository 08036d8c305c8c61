/*
 * Email-based password reset: the user enters an email, asks for a verification code, types the
 * code and a new password, and submits. One shared click listener handles show/hide password, the
 * three clear icons, the code request and the submit, switching on view id. The text watchers
 * added in initData all call onCheckEmail, which keeps both buttons' enabled state in step with
 * the fields. isTimeDown is written by the countdown callbacks passed to LoginData.getEmailCode
 * and read by onCheckEmail. initData attaches watchers to fields assigned in initViews, so
 * initViews must run first.
 */
package com.pelnoren.chunk.controller.activity.login.email;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseAutoControlSoftKeyboardActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.login.LoginData;
import com.pelnoren.party.R;

public class ForgetPwdActivity extends BaseAutoControlSoftKeyboardActivity {

    private LoginData mLoginData;

    private Button btnRegLoginView,btnGetCode;
    private View ivEmptiedEmailView,ivEmptiedPwdView;
    /**
     * By usage, mobileNum holds the email, mobileCheckCode the new password and btCodeView the
     * verification code.
     */
    private BaseEditText mobileNum,mobileCheckCode,btCodeView;
    private ImageView ivShowPwdView,cleanVerifyCodeBtn;

    /**
     * True while the code countdown ticks; it stops onCheckEmail from re-enabling the code button
     * when the user types mid-countdown.
     */
    private volatile boolean isTimeDown = false;
    /**
     * True means the password is masked; the field starts masked, and the first toggle makes it
     * visible.
     */
    private boolean isShowPwd = true;

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.ivShowPwdView) {//显示或者隐藏密码
                // Flips between masked and plain text, swapping the eye icon to match.
                if (isShowPwd) {
                    isShowPwd = false;
                    ivShowPwdView.setBackgroundResource(R.drawable.public_log_icn_visible);
                    mobileCheckCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isShowPwd = true;
                    ivShowPwdView.setBackgroundResource(R.drawable.public_log_icn_invisible);
                    mobileCheckCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the transformation changes, so typing
                // continues after the last character.
                Editable Editable = mobileCheckCode.getText();
                if (Editable != null) {
                    mobileCheckCode.setSelection(Editable.length());
                }
                // Logs the state after the toggle: "0" when masked, "1" when visible.
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailFindPassword(), XLogHelper.getLoginClickName().getPwdHidden(),isShowPwd?"0":"1");
            } else if (id == R.id.ivEmptiedEmailView) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailFindPassword(), XLogHelper.getLoginClickName().getClear(), "mailAddress");
                mobileNum.setText("");
            } else if (id == R.id.ivEmptiedPwdView) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailFindPassword(), XLogHelper.getLoginClickName().getClear(), "pwd");
                mobileCheckCode.setText("");
            } else if (id == R.id.btnRegLoginView) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailFindPassword(), XLogHelper.getLoginClickName().getConfirm(), null);
                // The code is not checked locally, only the email format and the password. Checks
                // run in order, and the first failure shows a toast and stops.
                String emailStr = mobileNum.getText().toString().trim();
                String codeStr = btCodeView.getText().toString().trim();
                String pwdStr = mobileCheckCode.getText().toString().trim();
                if(!FormatRulesUtils.isEmailEligible(emailStr)){
                    ToastUtils.showText(R.string.login_mail_error_hint);
                    return;
                }
                // The length must be 6 to 20 after trimming; for example, "abc12" (5 characters)
                // gets the length hint before the format check runs.
                if(TextUtils.isEmpty(pwdStr) || pwdStr.length()<6 || pwdStr.length() > 20) {
                    ToastUtils.showText(R.string.login_pwd_length_error_hint);
                    return;
                }
                if (!FormatRulesUtils.isPwdEligible(pwdStr)) {
                    ToastUtils.showText(R.string.login_pwd_eligible_error_hint);
                    return;
                }

                // onError is empty, so a failed reset shows nothing from this screen.
                mLoginData.onPwdEmailCode(emailStr,codeStr, pwdStr,
                        new LoginData.IOnRegisteredEmailListener() {
                            @Override
                            public void onSuccess() {
                                // Confirming the success dialog closes the screen.
                                DialogHint.make(DialogConfig.Type.Cancelable, 1, ForgetPwdActivity.this, R.string.str_email_text, R.string.confirm, new HintAction() {
                                    @Override
                                    public void onAction() {
                                        finish();
                                    }
                                }).show();
                            }

                            @Override
                            public void onError(int errorCode) {
                            }
                        });
            } else if (id == R.id.btnGetCode) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailFindPassword(), XLogHelper.getLoginClickName().getSendCode(), null);

                String emailStr = mobileNum.getText().toString().trim();
                // The email format is checked before a code is requested, so a malformed address
                // never starts the countdown.
                if (!FormatRulesUtils.isEmailEligible(emailStr)){
                    ToastUtils.showText(R.string.login_mail_error_hint);
                    return;
                }
                // onTick disables the button and shows the whole seconds left, e.g. 59500 ms
                // becomes 59; onFinish clears isTimeDown and re-enables the button with the reset
                // label.
                mLoginData.getEmailCode(ForgetPwdActivity.this,emailStr, true, new  TimeCountDown.ITimeCount(){
                            @Override
                            public void onFinish() {
                                isTimeDown = false;
                                btnGetCode.setText(getString(R.string.login_captcha_reset));
                                btnGetCode.setEnabled(true);
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                isTimeDown = true;
                                // Integer division drops the fraction, so 999 ms shows as 0.
                                long temSecond = (millisUntilFinished / 1000);
                                btnGetCode.setText(getString(R.string.login_second,temSecond));
                                btnGetCode.setEnabled(false);
                            }
                        }
                );
            } else if (id == R.id.verify_code_delete_btn) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailFindPassword(), XLogHelper.getLoginClickName().getClear(), "code");
                btCodeView.setText("");
            }
        }
    };

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.forget_pwd_layout);
        TopView topView = findViewById(R.id.topView);
        topView.setLeftImageVisibility(View.VISIBLE);
        topView.setLeftImgOnClickListener();
        topView.showBottomLine(false);
        ((TextView) findViewById(R.id.forgetPwdActivity_tv_titleName)).setText(R.string.str_email_forget);
        btnRegLoginView = findViewById(R.id.btnRegLoginView);
        btnRegLoginView.setOnClickListener(clickListener);
        // Submit stays disabled until onCheckEmail sees all three fields filled.
        btnRegLoginView.setEnabled(false);
        ivEmptiedEmailView = findViewById(R.id.ivEmptiedEmailView);
        ivEmptiedEmailView.setOnClickListener(clickListener);
        ivEmptiedPwdView = findViewById(R.id.ivEmptiedPwdView);
        ivEmptiedPwdView.setOnClickListener(clickListener);

        mobileCheckCode = (BaseEditText) findViewById(R.id.mobileCheckCode);
        mobileCheckCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Editable Editable = mobileCheckCode.getText();
                // The clear icon shows only while the field has focus and text; losing focus
                // always hides it.
                if (hasFocus && Editable != null && Editable.length() > 0) {
                    ivEmptiedPwdView.setVisibility(View.VISIBLE);
                } else {
                    ivEmptiedPwdView.setVisibility(View.GONE);
                }
            }
        });
        mobileCheckCode.setOnKeyDoneListener(new BaseEditText.IOnKeyDoneListener() {
            @Override
            public void onKeyDone() {
                // The keyboard's done key on the password field submits the form when the button
                // is enabled.
                if (btnRegLoginView.isEnabled()) {
                    // Going through performClick runs the same validation and logging as a tap.
                    btnRegLoginView.performClick();
                }
            }
        });

        mobileNum = (BaseEditText) findViewById(R.id.mobileNum);
        mobileNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Editable Editable = mobileNum.getText();
                if (hasFocus && Editable != null && Editable.length() > 0) {
                    ivEmptiedEmailView.setVisibility(View.VISIBLE);
                } else {
                    ivEmptiedEmailView.setVisibility(View.GONE);
                }
            }
        });

        btCodeView = (BaseEditText) findViewById(R.id.btCodeView);

        ivShowPwdView = (ImageView) findViewById(R.id.ivShowPwdView);
        ivShowPwdView.setOnClickListener(clickListener);
        findViewById(R.id.btnRegLoginView).setOnClickListener(clickListener);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        btnGetCode.setOnClickListener(clickListener);
        // Disabled until onCheckEmail sees a non-empty email.
        btnGetCode.setEnabled(false);

        cleanVerifyCodeBtn = (ImageView) findViewById(R.id.verify_code_delete_btn);
        // This watcher only toggles the code clear icon; the one added in initData re-evaluates
        // the buttons.
        btCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //当输入内容，显示取消按钮，否则隐藏取消按钮
                cleanVerifyCodeBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        cleanVerifyCodeBtn.setOnClickListener(clickListener);

        // The keyboard moves focus from email to code to password.
        mobileNum.setNextFocusView(btCodeView);
        btCodeView.setNextFocusView(mobileCheckCode);
        openAutoControlSoftKeyboardMode(topView, mobileCheckCode,mobileNum,btCodeView);
    }

    @Override
    public void receiveParam() {
    }

    @Override
    public void initData() {
        mobileNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the buttons on every change, then keeps the clear icon in step:
                // hidden when empty, otherwise shown only while focused.
                onCheckEmail();
                if (ivEmptiedEmailView != null) {
                    if (s.length() == 0) {
                        ivEmptiedEmailView.setVisibility(View.GONE);
                    } else {
                        ivEmptiedEmailView.setVisibility(mobileNum.hasFocus() ? View.VISIBLE : View.GONE);
                    }
                }
            }

        });

        btCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onCheckEmail();
            }
        });
        mobileCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The null check guards against changes before the view is assigned; visibility
                // follows the same empty/focus rule as the email field.
                if (ivEmptiedPwdView != null) {
                    if (s.length() == 0) {
                        ivEmptiedPwdView.setVisibility(View.GONE);
                    } else {
                        ivEmptiedPwdView.setVisibility(mobileCheckCode.hasFocus() ? View.VISIBLE : View.GONE);
                    }
                }
                onCheckEmail();
            }

        });
        // Created after the watchers; none of them use mLoginData, so early text events cannot hit
        // a null here.
        mLoginData = new LoginData(this);
    }

    private void onCheckEmail() {
        if(mobileNum!=null && mobileCheckCode!=null && btCodeView!=null) {
            String nameStr = mobileNum.getText().toString().trim();
            String pwdStr = mobileCheckCode.getText().toString().trim();
            String codeStr = btCodeView.getText().toString().trim();
            //邮箱为空或者正在倒计时,按钮不可用
            if (nameStr.length() == 0 || isTimeDown) {
                btnGetCode.setEnabled(false);
            } else {
                btnGetCode.setEnabled(true);
            }
            // Submit needs all three fields non-empty after trimming.
            boolean enable = !(nameStr.length() == 0 || pwdStr.length() == 0 || codeStr.length() == 0);
            btnRegLoginView.setBackgroundResource(enable? R.drawable.selector_button_pwd_confirm:R.drawable.shape_button_pwd_def);
            btnRegLoginView.setEnabled(enable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        XLogHelper.reportView(XLogHelper.getLoginViewName().getMailFindPassword());
    }

    @Override
    public synchronized void onBackPressed() {
        // Back closes normally here, and the back click is logged after the base handling.
        super.onBackPressed();
        XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailFindPassword(), XLogHelper.getLoginClickName().getBack(), null);
    }
}
