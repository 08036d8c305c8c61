/*
 * Runs an email-and-password registration screen. It binds the layout's views and routes every
 * click through one shared listener. Text watchers and focus listeners keep the clear icons and
 * the register button in step with the two inputs. On submit, onRegistered checks the password
 * length, locks the form and hands both values to LoginData. A success callback swaps in the
 * success panel, and an error callback unlocks the form.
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

import com.pelnoren.chunk.app.base.BaseAutoControlSoftKeyboardActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.login.LoginData;
import com.pelnoren.party.R;

/**
 * UI页面：邮箱注册页面类
 *
 * @ClassName: RegisteredEmailActivity
 */
public class RegisteredEmailActivity extends BaseAutoControlSoftKeyboardActivity {
	
	private TopView topView;
	private BaseEditText mobileNum;
	private BaseEditText mobileCheckCode;
	private BaseTextView tvEmailTip;
	private BaseTextView tvCaptchaTip;
	private View ivEmptiedPwdView;
	private View ivEmptiedEmailView;
	private ImageView ivShowPwdView;
	/**
	 * True while the next tap on ivShowPwdView will reveal the password text. It starts true, so
	 * the first tap switches to plain text.
	 */
	private boolean isShowPwd = true;
	private Button btnRegLoginView;
	/**
	 * Created in initViews and used only by onRegistered to send the registration request.
	 */
	private LoginData mLoginData;
	/**
	 * Success panel, shown in place of llRegistrationView once registration succeeds.
	 */
	private View llSucceedHimView;
	private View llRegistrationView;
	
	@Override
	public void receiveParam() {
		StatusBarUtil.setStatusBarMode(this, R.color.white);
		setContentView(R.layout.registered_email_layout);
		topView = (TopView) findViewById(R.id.topView);
		topView.initCommonTop(R.string.str_email_registered_account);
		llSucceedHimView = findViewById(R.id.llSucceedHimView);
		llRegistrationView = findViewById(R.id.llRegistrationView);
		btnRegLoginView = (Button) findViewById(R.id.btnRegLoginView);
		// The clickable views share clickListener, which tells them apart by view id.
		btnRegLoginView.setOnClickListener(clickListener);
		//先设置按钮为不可用
		btnRegLoginView.setEnabled(false);
		
		ivEmptiedEmailView = findViewById(R.id.ivEmptiedEmailView);
		ivEmptiedEmailView.setOnClickListener(clickListener);
		ivEmptiedPwdView = findViewById(R.id.ivEmptiedPwdView);
		ivEmptiedPwdView.setOnClickListener(clickListener);
		mobileCheckCode = (BaseEditText) findViewById(R.id.mobileCheckCode);
		// The clear icon for this field shows only while the field has focus and holds text. The
		// text watcher in initData keeps it current while typing.
		mobileCheckCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					if(mobileCheckCode.getText().length() > 0) {
						ivEmptiedPwdView.setVisibility(View.VISIBLE);
					} else {
						ivEmptiedPwdView.setVisibility(View.GONE);
					}
				} else {
					ivEmptiedPwdView.setVisibility(View.GONE);
				}
			}
		});
		// The keyboard's done key submits only when the button is enabled, so it follows the same
		// empty-field rule as a tap.
		mobileCheckCode.setOnKeyDoneListener(new BaseEditText.IOnKeyDoneListener() {
			@Override
			public void onKeyDone() {
				if (btnRegLoginView.isEnabled()) {
					btnRegLoginView.performClick();
				}
			}
		});
		mobileNum = (BaseEditText) findViewById(R.id.mobileNum);
		// Mirrors the password field's focus logic for the email clear icon.
		mobileNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					if(mobileNum.getText().length() > 0) {
						ivEmptiedEmailView.setVisibility(View.VISIBLE);
					} else {
						ivEmptiedEmailView.setVisibility(View.GONE);
					}
				} else {
					ivEmptiedEmailView.setVisibility(View.GONE);
				}
			}
		});
		mobileNum.setNextFocusView(mobileCheckCode);
		tvEmailTip = (BaseTextView) findViewById(R.id.tvEmailTip);
		tvCaptchaTip = (BaseTextView) findViewById(R.id.tvCaptchaTip);
		ivShowPwdView = (ImageView) findViewById(R.id.ivShowPwdView);
		ivShowPwdView.setOnClickListener(clickListener);
		findViewById(R.id.btnRegisteredView).setOnClickListener(clickListener);
		openAutoControlSoftKeyboardMode(topView, mobileCheckCode, mobileNum);
	}
	
	@Override
	public void initData() {
		mobileNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Updates the button first, so it reflects the new email text before the icons and
				// tips change.
				onCheckEmail();
				
				if (ivEmptiedEmailView != null) {
					if (editable.length() == 0) {
						// Emptying either field hides both tips, so an old validation message
						// never stays under blank input.
						tvCaptchaTip.setVisibility(View.INVISIBLE);
						tvEmailTip.setVisibility(View.INVISIBLE);
						ivEmptiedEmailView.setVisibility(View.GONE);
					} else {
						// After text changes, the icon is shown only if the field still has focus,
						// the same rule as the focus listener.
						ivEmptiedEmailView.setVisibility(mobileNum.hasFocus() ? View.VISIBLE : View.GONE);
					}
				}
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
			public void afterTextChanged(Editable editable) {
				if (ivEmptiedPwdView != null) {
					if (editable.length() == 0) {
						tvCaptchaTip.setVisibility(View.INVISIBLE);
						tvEmailTip.setVisibility(View.INVISIBLE);
						ivEmptiedPwdView.setVisibility(View.GONE);
					} else {
						ivEmptiedPwdView.setVisibility(mobileCheckCode.hasFocus() ? View.VISIBLE : View.GONE);
					}
				}
				// Same button update as the email watcher, run here after the icon and tip
				// handling.
				onCheckEmail();
			}
		});
	}
	
	/**
	 * 检测是否为空，在显示注册按钮
	 */
	private void onCheckEmail() {
		// Leaves the button untouched when either field is still unbound.
		if (mobileNum == null || mobileCheckCode == null) {
			return;
		}
		String email = mobileNum.getText().toString().trim();
		String pwd = mobileCheckCode.getText().toString().trim();
		// Both values are trimmed, so input that is only spaces, such as "   ", keeps the button
		// disabled.
		if (email.length() != 0 && pwd.length() != 0) {
			btnRegLoginView.setEnabled(true);
		} else {
			btnRegLoginView.setEnabled(false);
		}
	}
	
	@Override
	public void initViews() {
		mLoginData = new LoginData(this);
	}
	
	/**
	 * 邮箱注册
	 */
	private void onRegistered() {
		// Hides both tips before validating, so only the message from this attempt can show.
		tvCaptchaTip.setVisibility(View.INVISIBLE);
		tvEmailTip.setVisibility(View.INVISIBLE);
		
		String email = mobileNum.getText().toString();
		String pwd = mobileCheckCode.getText().toString();
		// Length is checked on the untrimmed text, unlike onCheckEmail. For example, "abc12" (5
		// chars) shows the length tip and returns, while " abcd " (6 chars) passes.
		if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
			tvCaptchaTip.setText(R.string.login_pwd_length_error_hint);
			tvCaptchaTip.setVisibility(View.VISIBLE);
			if(tvEmailTip.getVisibility() == View.VISIBLE) {
				tvEmailTip.setVisibility(View.INVISIBLE);
			}
			return;
		}
		
		// Locks the inputs and icons so the values cannot change while the request runs. Only
		// onError unlocks them; on success they stay locked behind the hidden form.
		btnRegLoginView.setEnabled(false);
		mobileNum.setEnabled(false);
		mobileCheckCode.setEnabled(false);
		ivShowPwdView.setEnabled(false);
		ivEmptiedEmailView.setEnabled(false);
		ivEmptiedPwdView.setEnabled(false);
		
		if (tvEmailTip.getVisibility() == View.VISIBLE) {
			tvEmailTip.setVisibility(View.INVISIBLE);
		}
		
		if (tvCaptchaTip.getVisibility() == View.VISIBLE) {
			tvCaptchaTip.setVisibility(View.INVISIBLE);
		}
		
		mLoginData.onRegisteredEmail(email, pwd, new LoginData.IOnRegisteredEmailListener() {
			@Override
			public void onSuccess() {
				// Hides the form, shows the success panel and retitles the top bar.
				llRegistrationView.setVisibility(View.GONE);
				llSucceedHimView.setVisibility(View.VISIBLE);
				topView.initCommonTop(getString(R.string.str_email_registered_success));
			}
			
			@Override
			public void onError(int code) {
				// 邮箱已被注册
				if(code == 120004) {
					// Confirm closes the screen. Cancel has no action, so the user stays on the
					// form with it unlocked below.
					DialogHint.make(DialogConfig.Type.Cancelable, RegisteredEmailActivity.this, R.string.email_has_registered,
							R.string.confirm, new HintAction() {
								@Override
								public void onAction() {
									finish();
								}
							}, R.string.cancel, null).show();
				}
				// The form is unlocked for every error code, including the one that raises the
				// dialog.
				btnRegLoginView.setEnabled(true);
				mobileNum.setEnabled(true);
				mobileCheckCode.setEnabled(true);
				ivShowPwdView.setEnabled(true);
				ivEmptiedEmailView.setEnabled(true);
				ivEmptiedPwdView.setEnabled(true);
			}
		});
	}
	
	
	private final OnBaseClickListener clickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			int id = v.getId();
			if (id == R.id.ivShowPwdView) {    //显示隐藏密码
				// Each tap flips the flag and switches between plain and masked text. The cursor
				// is then moved to the end, so it does not jump after the text is redrawn.
				if (isShowPwd) {
					isShowPwd = false;
					ivShowPwdView.setBackgroundResource(R.drawable.public_log_icn_visible);
					//设置文本显示
					mobileCheckCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					//设置光标位置
					mobileCheckCode.setSelection(mobileCheckCode.getText().length());
				} else {
					isShowPwd = true;
					ivShowPwdView.setBackgroundResource(R.drawable.public_log_icn_invisible);
					mobileCheckCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mobileCheckCode.setSelection(mobileCheckCode.getText().length());
				}
				// The flag is read after the toggle: "0" is reported when the text is now masked,
				// "1" when it is now shown.
				boolean isPwd = isShowPwd;
				XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailRegister(),
						XLogHelper.getLoginClickName().getPwdHidden(), isPwd ? "0" : "1");
			} else if (id == R.id.ivEmptiedEmailView) {  //清除邮箱
				XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailRegister(),
						XLogHelper.getLoginClickName().getClear(), "mailAddress");
				// Setting empty text fires the email watcher, which hides the tips and icon and
				// disables the button.
				mobileNum.setText("");
			} else if (id == R.id.ivEmptiedPwdView) {    //清除密码
				XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailRegister(),
						XLogHelper.getLoginClickName().getClear(), "pwd");
				// Fires the password watcher the same way, leaving the button disabled.
				mobileCheckCode.setText("");
			} else if (id == R.id.btnRegLoginView) {     //注册
				XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailRegister(),
						XLogHelper.getLoginClickName().getRegister(), null);
				// The click is reported before validation, so attempts that fail the length check
				// are logged too.
				onRegistered();
			} else if (id == R.id.btnRegisteredView) {   //返回验证邮箱
				XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailRegister(),
						XLogHelper.getLoginClickName().getVerify(), null);
				// Closes this screen, returning to whatever screen started it.
				finish();
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports a page view on every resume, not only the first display.
		XLogHelper.reportView(XLogHelper.getLoginViewName().getMailRegister());
	}
	
	@Override
	public synchronized void onBackPressed() {
		// The back press is reported after super has run, so it is logged even though the activity
		// may already be finishing.
		super.onBackPressed();
		XLogHelper.reportClick(XLogHelper.getLoginViewName().getMailRegister(),
				XLogHelper.getLoginClickName().getBack(), null);
	}
}
