/*
 * Drives one screen that either signs a user in with email and password or binds an email to the
 * account, chosen by the integer "type" extra that the three static start helpers put into the
 * launch intent. receiveParam reads the extras, initData creates the LoginData helper, and
 * initViews builds the views and picks titles from the mode, so it relies on both having run
 * first. Text watchers plus checkAccountAndPasswordAvailable gate the submit button. Submitting
 * runs login, which for mode 1 goes through LoginData and LoginManager, and otherwise posts to the
 * bind endpoint and swaps the form for an inflated success panel.
 */
package com.pelnoren.chunk.controller.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseAutoControlSoftKeyboardActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ApiConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.login.email.ForgetPwdActivity;
import com.pelnoren.chunk.controller.activity.login.email.RegisteredEmailActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.AccountUnavailableActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.login.LoginData;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

/**
 * 邮箱登录、绑定邮箱和修改绑定邮箱页面
 */

public class EmailActivity extends BaseAutoControlSoftKeyboardActivity {
    private TopView emailActivity_tv_title;
    private TextView emailActivity_tv_titleName;
    private LinearLayout emailActivity_ll_inputArea;
    private ViewStub emailActivity_vs_bindSucceedArea;
    /**
     * 邮箱账户
     */
    private BaseEditText emailActivity_et_email;
    /**
     * 清除邮箱输入框的按钮
     */
    private View emailActivity_iv_clearEmail;
    /**
     * 密码
     */
    private BaseEditText emailActivity_et_password;
    /**
     * 清除密码输入框的按钮
     */
    private View emailActivity_iv_clearPassword;
    /**
     * 登录按钮
     */
    private Button emailActivity_btn_login;
    /**
     * 显示密码或是隐藏密码
     */
    private ImageView emailActivity_iv_showPassword;
    /**
     * 自动填充的邮箱账户
     */
    private String mInitialEmailAccount;
    /**
     * Created in initData and used for email login, resending the email code and free
     * registration; the bind path does not use it and builds an OwnRequest instead.
     */
    private LoginData mLoginData;

    /**
     * Handed to LoginManager.onLoginProcessNotInitialed when a login succeeds but the returned
     * LoginInfo reports that login is not done.
     */
    private final int REQUEST_CODE_PERFECT_INFO = 11;

    // 1 登录, 2 绑定, 3 修改绑定
    private int mAuthenticationType = 1;

    /**
     * Optional value from startEmailBind; when non-empty it is sent as the guestBindSource
     * parameter of the bind request.
     */
    private String mInterfaceName;

    /**
     * Agreement and privacy row, hidden together with the input area once a bind succeeds.
     */
    private View emailActivity_ll_protocol;

    /**
     * Any caller bundle is copied into the intent before "type" is set to 1, so a "type" key in
     * that bundle is overwritten; the bundle is the way an "email_account" prefill reaches
     * receiveParam. A null activity makes the call do nothing.
     */
    public static void startEmailLogin(Activity activity, Bundle bundle, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, EmailActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra("type", 1);
            activity.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Starts bind mode (type 2). When interfaceName is null no extra is added, receiveParam then
     * reads null, and the bind request carries no guestBindSource parameter.
     */
    public static void startEmailBind(Activity activity, String interfaceName, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, EmailActivity.class);
            intent.putExtra("type", 2);
            if (interfaceName != null) {
                intent.putExtra("interfaceName", interfaceName);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts rebind mode (type 3), which sends the same bind request as type 2 and differs only in
     * the title text.
     */
    public static void startEmailChange(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, EmailActivity.class);
            intent.putExtra("type", 3);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mInitialEmailAccount = intent.getStringExtra("email_account");
            mInterfaceName = intent.getStringExtra("interfaceName");
            // A missing "type" extra defaults to 1 before passing through
            // OtherConfig.verifyAccountLogicType; with no intent at all the field keeps its
            // initializer of 1.
            mAuthenticationType = OtherConfig.verifyAccountLogicType(intent.getIntExtra("type", 1));
        }
    }

    @Override
    public void initData() {
        // login calls methods on mLoginData without a null check, so this must run before any
        // submit click can arrive.
        mLoginData = new LoginData(this);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        this.setContentView(R.layout.email_layout);
        emailActivity_tv_title = (TopView) this.findViewById(R.id.emailActivity_tv_title);
        emailActivity_tv_title.setLeftImageVisibility(View.VISIBLE);
        emailActivity_tv_title.setLeftImgOnClickListener();
        emailActivity_tv_title.showBottomLine(false);
        emailActivity_tv_titleName = (TextView) this.findViewById(R.id.emailActivity_tv_titleName);
        emailActivity_ll_inputArea = (LinearLayout) this.findViewById(R.id.emailActivity_ll_inputArea);
        emailActivity_vs_bindSucceedArea = (ViewStub) this.findViewById(R.id.emailActivity_vs_bindSucceedArea);
        emailActivity_iv_clearEmail = this.findViewById(R.id.emailActivity_iv_clearEmail);
        emailActivity_iv_clearEmail.setOnClickListener(mClickListener);
        emailActivity_iv_clearPassword = this.findViewById(R.id.emailActivity_iv_clearPassword);
        emailActivity_iv_clearPassword.setOnClickListener(mClickListener);
        emailActivity_et_password = (BaseEditText) this.findViewById(R.id.emailActivity_et_password);
        // A clear icon shows only while its field both has focus and holds text; this focus
        // listener handles focus changes and the text watcher further down handles text changes.
        emailActivity_et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Editable password_text = emailActivity_et_password.getText();
                if (hasFocus && password_text != null && password_text.length() > 0) {
                    emailActivity_iv_clearPassword.setVisibility(View.VISIBLE);
                } else {
                    emailActivity_iv_clearPassword.setVisibility(View.GONE);
                }
            }
        });
        emailActivity_et_email = (BaseEditText) this.findViewById(R.id.emailActivity_et_email);
        // The prefill is applied before any text watcher is attached, so no watcher runs for it;
        // the checkAccountAndPasswordAvailable call at the end of initViews sets the button state
        // for the prefilled text instead.
        if (!TextUtils.isEmpty(mInitialEmailAccount)) {
            emailActivity_et_email.setText(mInitialEmailAccount);
            // Places the cursor after the prefilled address rather than at its start.
            emailActivity_et_email.setSelection(mInitialEmailAccount.length());
        }
        emailActivity_et_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Editable email_text = emailActivity_et_email.getText();
                if (hasFocus && email_text != null && email_text.length() > 0) {
                    emailActivity_iv_clearEmail.setVisibility(View.VISIBLE);
                } else {
                    emailActivity_iv_clearEmail.setVisibility(View.GONE);
                }
            }
        });
        View emailActivity_tv_register = this.findViewById(R.id.emailActivity_tv_register);
        emailActivity_tv_register.setOnClickListener(mClickListener);
        View emailActivity_tv_forgetPassword = this.findViewById(R.id.emailActivity_tv_forgetPassword);
        emailActivity_tv_forgetPassword.setOnClickListener(mClickListener);
        emailActivity_btn_login = (Button) this.findViewById(R.id.emailActivity_btn_login);
        emailActivity_btn_login.setOnClickListener(mClickListener);
        emailActivity_iv_showPassword = (ImageView) this.findViewById(R.id.emailActivity_iv_showPassword);
        emailActivity_iv_showPassword.setOnClickListener(mClickListener);
        emailActivity_et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied email field always disables the button and hides its clear icon,
                // whatever the password holds.
                if (s.length() == 0) {
                    emailActivity_iv_clearEmail.setVisibility(View.GONE);
                    emailActivity_btn_login.setEnabled(false);
                } else {
                    Editable et_password = emailActivity_et_password.getText();
                    // This uses raw, untrimmed lengths; the check that follows overrides the
                    // result with trimmed values.
                    emailActivity_btn_login.setEnabled(et_password != null && et_password.length() > 0);
                    emailActivity_iv_clearEmail.setVisibility(emailActivity_et_email.hasFocus() ? View.VISIBLE : View.GONE);
                }
                // Worked case: email " " and password "abc123" pass the raw-length test above and
                // enable the button, then this check trims the email to length 0 and disables it
                // again, so this call decides the final state.
                checkAccountAndPasswordAvailable();
            }
        });

        emailActivity_et_email.setNextFocusView(emailActivity_et_password);
        emailActivity_et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    emailActivity_iv_clearPassword.setVisibility(View.GONE);
                    emailActivity_btn_login.setEnabled(false);
                } else {
                    Editable et_email = emailActivity_et_email.getText();
                    emailActivity_btn_login.setEnabled(et_email != null && et_email.length() > 0);
                    // Mirrors the email watcher: the password clear icon shows only if the field
                    // still has focus after the edit.
                    emailActivity_iv_clearPassword.setVisibility(emailActivity_et_password.hasFocus() ? View.VISIBLE : View.GONE);
                }
                checkAccountAndPasswordAvailable();
            }
        });
        // The keyboard done action on the password field submits only when the button is enabled,
        // so it obeys the same both-fields-filled rule as a tap.
        emailActivity_et_password.setOnKeyDoneListener(new BaseEditText.IOnKeyDoneListener() {
            @Override
            public void onKeyDone() {
                if (emailActivity_btn_login.isEnabled()) {
                    emailActivity_btn_login.performClick();
                }
            }
        });
        // Any mode other than 1 hides the bottom area; both bind modes label the button with the
        // same bind string, and only the title tells mode 2 from mode 3.
        if (mAuthenticationType == 1) {
            emailActivity_tv_titleName.setText(R.string.str_email_login);
            emailActivity_btn_login.setText(R.string.str_login);
        } else {
            this.findViewById(R.id.emailActivity_ll_bottomArea).setVisibility(View.GONE);
            if (mAuthenticationType == 2) {
                emailActivity_tv_titleName.setText(R.string.account_manage_bind_mail);
                emailActivity_btn_login.setText(R.string.account_manage_bind);
            } else {
                emailActivity_tv_titleName.setText(R.string.account_manage_change_bind);
                emailActivity_btn_login.setText(R.string.account_manage_bind);
            }
        }

        openAutoControlSoftKeyboardMode(emailActivity_tv_title, emailActivity_et_email, emailActivity_et_password);

        // Taps on the empty root background close the soft keyboard through the shared click
        // listener.
        findViewById(R.id.emailActivity_ll_root).setOnClickListener(mClickListener);
        findViewById(R.id.emailActivity_tv_agreement).setOnClickListener(mClickListener);
        findViewById(R.id.emailActivity_tv_privacy).setOnClickListener(mClickListener);
        emailActivity_ll_protocol = findViewById(R.id.emailActivity_ll_protocol);
        // Sets the button background and enabled state once for the initial field contents, since
        // no watcher has fired yet.
        checkAccountAndPasswordAvailable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Returns early when called before both fields are bound. Otherwise the button is enabled,
     * with the confirm selector as background, only when both trimmed texts are non-empty; every
     * text change ends here, so this is the last word on button state.
     */
    private void checkAccountAndPasswordAvailable() {
        if (emailActivity_et_email == null || emailActivity_et_password == null) {
            return;
        }
        Editable et_email = emailActivity_et_email.getText();
        Editable et_password = emailActivity_et_password.getText();
        boolean result = false;
        if (et_email != null && et_password != null) {
            String email = et_email.toString().trim();
            String password = et_password.toString().trim();
            result = email.length() > 0 && password.length() > 0;
        }
        emailActivity_btn_login.setBackgroundResource(result ? R.drawable.selector_button_pwd_confirm : R.drawable.shape_button_pwd_def);
        emailActivity_btn_login.setEnabled(result);
    }

    /**
     * Declared below initViews in the source, but as an instance field initializer it is assigned
     * during construction, before any lifecycle callback registers it on views. One listener
     * serves every clickable view and dispatches on the view id.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        // Starts true while the field masks the password; each tap on the eye icon flips it, and
        // false goes with the plain-text state.
        private boolean isShowPwd = true;

        @Override
        public void onBaseClick(View v) {
            int v_id = v.getId();
            if (v_id == R.id.emailActivity_tv_register) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailLogin()
                        , XLogHelper.getLoginClickName().getRegister(), null);
                requestEmailRegistration();

            } else if (v_id == R.id.emailActivity_tv_forgetPassword) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailLogin()
                        , XLogHelper.getLoginClickName().getForgot(), null);
                Intent intent = new Intent();
                intent.setClass(EmailActivity.this, ForgetPwdActivity.class);
                EmailActivity.this.startActivity(intent);


            } else if (v_id == R.id.emailActivity_btn_login) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailLogin()
                        , XLogHelper.getLoginClickName().getLogin(), null);
                Editable this_et_email = emailActivity_et_email.getText();
                Editable this_et_password = emailActivity_et_password.getText();
                if (this_et_email != null && this_et_password != null) {
                    // Both values are trimmed here, so the length rule in login counts characters
                    // without leading or trailing spaces.
                    String email = this_et_email.toString().trim();
                    String password = this_et_password.toString().trim();
                    login(email, password);

                }
            } else if (v_id == R.id.emailActivity_iv_showPassword) {
                Editable passwordEditable = emailActivity_et_password.getText();
                if (passwordEditable != null) {
                    if (isShowPwd) {
                        isShowPwd = false;
                        emailActivity_iv_showPassword.setBackgroundResource(R.drawable.public_log_icn_visible);
                        emailActivity_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        // Changing the transformation method can move the cursor, so it is put
                        // back after the last character.
                        emailActivity_et_password.setSelection(passwordEditable.length());
                    } else {
                        isShowPwd = true;
                        emailActivity_iv_showPassword.setBackgroundResource(R.drawable.public_log_icn_invisible);
                        emailActivity_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        emailActivity_et_password.setSelection(passwordEditable.length());
                    }
                }
                // Reported after the toggle, so the extra is "0" when the password has just been
                // masked and "1" when it has just been revealed.
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailLogin()
                        , XLogHelper.getLoginClickName().getPwdHidden(), isShowPwd ? "0" : "1");

            } else if (v_id == R.id.emailActivity_iv_clearEmail) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailLogin()
                        , XLogHelper.getLoginClickName().getClear(), "mailAddress");
                // Setting empty text fires the email watcher, which hides the clear icon and
                // disables the button.
                emailActivity_et_email.setText("");
            } else if (v_id == R.id.emailActivity_iv_clearPassword) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailLogin()
                        , XLogHelper.getLoginClickName().getClear(), "pwd");
                emailActivity_et_password.setText("");
            } else if (v_id == R.id.emailActivity_btn_exit) {
                // This id exists only inside the success panel inflated after a bind, where the
                // listener is attached at inflate time.
                EmailActivity.this.finish();
            } else if (v_id == R.id.emailActivity_tv_agreement) {
                // The agreement and privacy branches report under the verify-code view name,
                // unlike the other branches here, which use the mail-login name.
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getVerifyCode()
                        , XLogHelper.getLoginClickName().getAgreement(), null);
                startEnterAgreementActivity();
            } else if (v_id == R.id.emailActivity_tv_privacy) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getVerifyCode()
                        , XLogHelper.getLoginClickName().getPrivacy(), null);
                startEnterPrivacyActivity();
            } else if (v_id == R.id.emailActivity_ll_root) {
                SoftKeyboardUtils.closeSoftKeyBoard(EmailActivity.this);
            }
        }
    };

    private void login(final String email, final String password) {
        // Worked range: after trimming, a 5-character or 21-character password shows the length
        // toast and sends nothing, while 6 to 20 characters go on. The email gets no format check
        // here, only the non-empty gate on the button.
        if (password == null || password.length() < 6 || password.length() > 20) {
            ToastUtils.showText(R.string.login_pwd_length_error_hint);
        } else {
            // The inputs and their helper buttons stay disabled while a request is in flight, so
            // the text cannot change and the same credentials cannot be sent twice. Every failure
            // path has to enable the same six views again, or the page stays locked.
            emailActivity_et_email.setEnabled(false);
            emailActivity_et_password.setEnabled(false);
            emailActivity_iv_showPassword.setEnabled(false);
            emailActivity_iv_clearEmail.setEnabled(false);
            emailActivity_iv_clearPassword.setEnabled(false);
            emailActivity_btn_login.setEnabled(false);
            // Only mode 1 performs a login; modes 2 and 3 both take the bind branch below.
            if (mAuthenticationType == 1) {
                mLoginData.onEmailLogin(email, password, new LoginData.IOnEmailLoginListener() {
                    @Override
                    public void onSuccess(LoginInfo data) {
                        Intent intent = new Intent();
                        intent.putExtra("email_account", email);
                        // The result intent carrying the email is set before LoginManager runs, so
                        // it is what the caller receives when this activity finishes.
                        EmailActivity.this.setResult(RESULT_OK, intent);
                        if (data != null) {
                            // isLoginDone chooses between completing the login process and the
                            // incomplete-profile path, which receives REQUEST_CODE_PERFECT_INFO.
                            if (data.isLoginDone()) {
                                XLogHelper.reportReceive(XLogHelper.getLoginViewName().getMailLogin()
                                        , OtherConfig.LoginType.EMAIL, "loginSuccess", data.toJson(), data.getUserId());
                                LoginManager.onLoginProcessDone(EmailActivity.this, false
                                        , OtherConfig.LoginType.EMAIL.FLAVOUR_CODE, data, email, null);
                            } else {
                                LoginManager.onLoginProcessNotInitialed(EmailActivity.this
                                        , data, OtherConfig.LoginType.EMAIL.FLAVOUR_CODE, REQUEST_CODE_PERFECT_INFO, email, null);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String content) {
                        // Code 120005 shows a cancelable dialog whose action asks
                        // LoginData.getEmailCode to send to the same email; 130020 opens the
                        // account-unavailable page only when content is an http or https URL;
                        // 130022 opens the refund variant with content as given. Any other code
                        // gets no message here.
                        if (120005 == code) {
                            DialogHint.make(DialogConfig.Type.Cancelable, EmailActivity.this
                                    , R.string.login_email_error_text, R.string.login_resend_validation_email
                                    , new HintAction() {
                                        @Override
                                        public void onAction() {
                                            if (mLoginData != null && emailActivity_et_email != null) {
                                                mLoginData.getEmailCode(EmailActivity.this, email, false, null);
                                            }
                                        }
                                    }, R.string.confirm, null).show();
                        } else if (130020 == code) {
                            if (URLUtil.isNetworkUrl(content)) {
                                AccountUnavailableActivity.openPage(EmailActivity.this, content);
                            }
                        } else if (130022 == code) {
                            AccountUnavailableActivity.openPageRefund(EmailActivity.this,content);
                        }
                        // Runs after every branch above, so each failure code leaves the six views
                        // usable again.
                        emailActivity_et_email.setEnabled(true);
                        emailActivity_et_password.setEnabled(true);
                        emailActivity_iv_showPassword.setEnabled(true);
                        emailActivity_iv_clearEmail.setEnabled(true);
                        emailActivity_iv_clearPassword.setEnabled(true);
                        emailActivity_btn_login.setEnabled(true);
                    }
                });
            } else {
                // Both bind modes POST the trimmed email and password to /api/user/bind/email with
                // the default loading indicator.
                OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(this, new OwnRequest.SimpleCallback() {
                    @Override
                    protected void onRequestSuccess(Object data) {
                        Intent intent = new Intent();
                        intent.putExtra("email_account", email);
                        EmailActivity.this.setResult(RESULT_OK, intent);
                        // On success the title text, form and protocol row are hidden and the top
                        // bar shows the success title with its left controls removed.
                        emailActivity_tv_titleName.setVisibility(View.GONE);
                        emailActivity_ll_inputArea.setVisibility(View.GONE);
                        emailActivity_ll_protocol.setVisibility(View.GONE);
                        emailActivity_tv_title.setAppTitle(R.string.account_manage_bind_mail_succeed);
                        emailActivity_tv_title.disLeftAll();
                        // An inflated ViewStub leaves its parent, so getParent() turns null after
                        // the first inflate; the guard stops a second success from inflating
                        // again, which would throw.
                        if (emailActivity_vs_bindSucceedArea.getParent() != null) {
                            emailActivity_vs_bindSucceedArea.inflate().findViewById(R.id.emailActivity_btn_exit).setOnClickListener(mClickListener);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        // Three codes show the server message as a toast, 120012 shows it in a
                        // dialog, 240016 shows a fixed string, codes that
                        // ErrorCodeConfig.hasBaseNetError accepts show the no-network string, and
                        // anything else shows the server message. The five specific codes are the
                        // same ones passed to filterErrorCode below.
                        if (errorCode == 120003
                                || errorCode == 100003
                                || errorCode == 100010) {
                            ToastUtils.showText(message);
                        } else if (errorCode == 120012) {
                            DialogHint.make(DialogConfig.Type.Cancelable, EmailActivity.this
                                    , message, R.string.confirm, null)
                                    .show();
                        } else if (errorCode == 240016) {
                            ToastUtils.showText(R.string.account_manage_not_support_mail);
                        } else if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
                            ToastUtils.showText(R.string.http_network_none);
                        } else {
                            ToastUtils.showText(message);
                        }
                        emailActivity_et_email.setEnabled(true);
                        emailActivity_et_password.setEnabled(true);
                        emailActivity_iv_showPassword.setEnabled(true);
                        emailActivity_iv_clearEmail.setEnabled(true);
                        emailActivity_iv_clearPassword.setEnabled(true);
                        emailActivity_btn_login.setEnabled(true);
                    }
                }).interfaceName("/api/user/bind/email")
                        .httpMethodEnum(HttpMethodEnum.POST)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                        .filterErrorCode(120003
                                , 100003
                                , 100010
                                , 240016
                                , 120012)
                        .param("email", email)
                        .param("password", password);
                // Added only for a non-empty value, so a bind started without an interface name
                // sends just email and password.
                if (!TextUtils.isEmpty(mInterfaceName)) {
                    builder.param("guestBindSource", mInterfaceName);
                }
                builder.buildOwn().enqueue();
            }
        }
    }

    /**
     * 邮箱免费注册
     */
    public void requestEmailRegistration() {
        // Opens RegisteredEmailActivity only when LoginData reports success; on failure only code
        // 240017 shows the server content, and other codes show nothing from here. With no
        // LoginData the tap does nothing.
        if (mLoginData != null) {
            mLoginData.emailFreeRegistration(new LoginData.IEmailListener() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent();
                    intent.setClass(EmailActivity.this, RegisteredEmailActivity.class);
                    EmailActivity.this.startActivity(intent);
                }

                @Override
                public void onFailed(int code, String content) {
                    if (240017 == code) {
                        ToastUtils.showText(content);
                    }
                }
            });
        }
    }

    /**
     * Opens WebViewActivityCompat with a url and title bundle, then reports the privacy view after
     * starting it.
     */
    private void startEnterPrivacyActivity() {
        Bundle bundle = new Bundle();
        String url = ApiConfig.getPrivacyUri();
        bundle.putString("url", url);
        String title = getString(R.string.str_user_privacy);
        bundle.putString("title", title);
        startEnterActivity(WebViewActivityCompat.class, bundle);
        XLogHelper.reportView(XLogHelper.getLoginViewName().getPrivacy());
    }

    private void startEnterAgreementActivity() {
        // The agreement view is reported before the page starts, the reverse of the privacy flow,
        // and the same url and title bundle is passed.
        XLogHelper.reportView(XLogHelper.getLoginViewName().getAgreement());
        Bundle bundle = new Bundle();
        String url = ApiConfig.getAgreementUri();
        bundle.putString("url", url);
        String title = getString(R.string.str_user_agreement);
        bundle.putString("title", title);
        startEnterActivity(WebViewActivityCompat.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the mail-login view on every resume, including returns from the forgot-password,
        // registration and web pages this screen opens.
        XLogHelper.reportView(XLogHelper.getLoginViewName().getMailLogin());
    }

    @Override
    public synchronized void onBackPressed() {
        super.onBackPressed();
        // The back click is reported after the default back handling has run.
        XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailLogin()
                , XLogHelper.getLoginClickName().getBack(), null);
    }
}
