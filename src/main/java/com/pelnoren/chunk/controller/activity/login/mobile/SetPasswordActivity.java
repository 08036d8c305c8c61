/*
 * Runs the password step of phone login: the user sets a first password, enters a password to
 * finish logging in, or changes an existing one. receiveParam reads the phone number, calling
 * code, access token and a status ordinal from the intent. initViews wires the password field, the
 * show/hide icon, the clear icon and the confirm button, and initData picks the title and button
 * text from the status. Confirm checks that the length is 6 to 20 and sends the password through
 * one lazily built MobileLoginRequest. Its callback either completes login through LoginManager or
 * routes the error. The status also chooses which view name is used when views and clicks are
 * logged.
 */
package com.pelnoren.chunk.controller.activity.login.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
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

import androidx.core.content.ContextCompat;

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

public class SetPasswordActivity extends BaseActivity
{
	//请求码
	private final int REQUEST_CODE_PERFECT_INFO = 790;
	
	private TextView                   tvTitleName;
	private TextView                   tvPhoneNumber;
	private BaseEditText               setPasswordActivity_et_password;
	private ImageView                  setPasswordActivity_iv_displayPasswordSwitcher;
	private ImageView                  setPasswordActivity_iv_clear;
	private Button                     setPasswordActivity_btn_login;
	/**
	 * Starts true, so the first tap on the switcher shows the plain text and swaps the icon to the
	 * visible one.
	 */
	private boolean                    isHiddenPassword = true;
	private CountryCallingCodesEntity  mCountryCallingCode;
	/**
	 * Chooses titles, button text, the view name for logs and the mode passed to
	 * requestPhoneLogin.
	 */
	private PhoneLoginStatus           mStatus;
	private String                     mPhoneNumber;
	private String                     mAccessToken;
	private int                        titleRes;
	private MobileLoginRequest         mRequest;
	/**
	 * Saved by setErrorHintColor while the field is red, and given back by setNormalHintColor on
	 * the next edit.
	 */
	private ColorStateList             mNormalTextColors;
	/**
	 * A value of 0 means the red has not been resolved yet; it is looked up once and then cached.
	 */
	private int                        mErrorHintColor  = 0;
	/**
	 * Set while the field shows the red error color, so saving and restoring happen only once per
	 * error.
	 */
	private boolean                    isErrorColorHint;

	@Override
	protected void receiveParam()
	{
		StatusBarUtil.setStatusBarMode(this , R.color.white);
		Intent intent = getIntent();
		if(intent != null){
			titleRes = intent.getIntExtra("title_string_res_id" , -1);
			mPhoneNumber = intent.getStringExtra("phone_number");
			mCountryCallingCode = intent.getParcelableExtra("country_calling_code");
			// A missing extra gives ordinal 0, which PhoneLoginStatus.look turns into a status.
			int stateOrdinal = intent.getIntExtra("phone_state_ordinal" , 0);
			mStatus = PhoneLoginStatus.look(stateOrdinal);
			mAccessToken = intent.getStringExtra("phone_login_access_token");
		}
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.activity_set_password);
		TopView topView = findViewById(R.id.setPasswordActivity_tv_titleBar);
		topView.setLeftImageVisibility(View.VISIBLE);
		topView.showBottomLine(false);
		topView.setLeftImgOnClickListener();
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		setPasswordActivity_et_password = (BaseEditText) findViewById(R.id.setPasswordActivity_et_password);
		setPasswordActivity_iv_displayPasswordSwitcher = (ImageView) findViewById(R.id.setPasswordActivity_iv_displayPasswordSwitcher);
		setPasswordActivity_iv_clear = (ImageView) findViewById(R.id.setPasswordActivity_iv_clear);
		setPasswordActivity_btn_login = (Button) findViewById(R.id.setPasswordActivity_btn_login);
		
		// Funnels the three clickable views into the private onClick, which switches on the view
		// id.
		OnBaseClickListener onClickListener = new OnBaseClickListener()
		{
			@Override
			public void onBaseClick(View v)
			{
				if(v != null)
				{
					SetPasswordActivity.this.onClick(v);
				}
			}
		};
		setPasswordActivity_iv_displayPasswordSwitcher.setOnClickListener(onClickListener);
		setPasswordActivity_iv_clear.setOnClickListener(onClickListener);
		setPasswordActivity_btn_login.setOnClickListener(onClickListener);
		setPasswordActivity_et_password.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any edit first takes away the red error color, so a rejected password turns
				// normal again as soon as it is changed.
				boolean isContent = s != null && s.length() > 0;
				setNormalHintColor();
				if(isContent)
				{
					// Only the first space is removed per pass. Replacing text inside
					// afterTextChanged runs the watcher again, so "a b c" becomes "ab c" and then
					// "abc". The button style and clear icon are updated only on the last pass,
					// once no space is left.
					int indexOfFirstSpace = s.toString().indexOf(" ");
					if(indexOfFirstSpace != -1)
					{
						s.replace(indexOfFirstSpace , indexOfFirstSpace + 1 , "");
					}
					else
					{
						setPasswordActivity_btn_login.setBackgroundResource(R.drawable.selector_button_pwd_confirm);
						// The clear icon shows only while the field has focus, matching the focus
						// listener below.
						if(setPasswordActivity_et_password.hasFocus())
							setPasswordActivity_iv_clear.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// An empty field hides the clear icon and gives the button its default shape.
					setPasswordActivity_iv_clear.setVisibility(View.GONE);
					setPasswordActivity_btn_login.setBackgroundResource(R.drawable.shape_button_pwd_def);
				}
			}
		});
		// On focus the keyboard opens; on blur it closes. The clear icon is recomputed from both
		// focus and content, so it never shows on an unfocused field.
		setPasswordActivity_et_password.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					SoftKeyboardUtils.showSoftInput(SetPasswordActivity.this , setPasswordActivity_et_password);
				}
				else
				{
					SoftKeyboardUtils.closeSoftKeyBoard(SetPasswordActivity.this , setPasswordActivity_et_password);
				}
				String s = setPasswordActivity_et_password.getText().toString();
				boolean isContent = !TextUtils.isEmpty(s);
				setPasswordActivity_iv_clear.setVisibility(isContent && hasFocus ? View.VISIBLE : View.GONE);
			}
		});
		// The keyboard's done key goes through the same validation and request as tapping the
		// button.
		setPasswordActivity_et_password.setOnKeyDoneListener(new BaseEditText.IOnKeyDoneListener(){
			@Override
			public void onKeyDone()
			{
				setPasswordActivity_btn_login.performClick();
			}
		});
	}

	@Override
	protected void initData()
	{
		//当前输入的手机号码
		CountryCallingCodesEntity callingCode = mCountryCallingCode;
		String m_phone = mPhoneNumber;
		if(m_phone == null) m_phone = "";//为空时,则为空
		// The number line is filled only when a calling code was passed; a missing number is shown
		// as an empty string after the code.
		if(tvPhoneNumber != null && callingCode != null)
			tvPhoneNumber.setText(getString(R.string.login_country_calling_code_formatter2 , callingCode.displayCallingCode , m_phone));
		// NewUser and NoPassword show set-password with a login button. HasPassword shows the
		// change-password wording. Any other status shows the bind title with a next-step button.
		switch(mStatus)
		{
			case NewUser:
			case NoPassword:
				tvTitleName.setText(R.string.login_set_password);
				setPasswordActivity_btn_login.setText(R.string.str_login);
				break;
			case HasPassword:
				tvTitleName.setText(R.string.phone_pwd_alter_title);
				setPasswordActivity_btn_login.setText(R.string.alter_pwd_confirm_text);
				break;
			default:
				tvTitleName.setText(R.string.phone_pwd_bind_title);
				setPasswordActivity_btn_login.setText(R.string.login_next_step);
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The keyboard is opened 100 ms after focus is requested. The delayed task checks that the
		// activity is not finishing or destroyed, because it can run after the user has left.
		setPasswordActivity_et_password.requestFocus();
		setPasswordActivity_et_password.postDelayed(new Runnable(){
			@Override
			public void run()
			{
				if(!isFinishing() && !isDestroyed() && setPasswordActivity_et_password != null)
				{
					SoftKeyboardUtils.showSoftInput(SetPasswordActivity.this , setPasswordActivity_et_password);
				}
			}
		} , 100);
		// Only the set and change statuses report a view; other statuses log nothing here.
		switch(mStatus)
		{
			case NewUser:
			case NoPassword:
				XLogHelper.reportView(XLogHelper.getLoginViewName().getPhoneSetPassword());
				break;
			case HasPassword:
				XLogHelper.reportView(XLogHelper.getLoginViewName().getPhoneModifyPassword());
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Called from both onDestroy and finish. releaseRequest nulls the field, so the second
		// call does nothing.
		releaseRequest();
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		releaseRequest();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode , resultCode , data);
	}

	private MobileLoginRequest buildRequest()
	{
		// Built once and reused for later taps, with the callback attached only at creation.
		if(mRequest == null)
		{
			mRequest = new MobileLoginRequest(SetPasswordActivity.this);
			mRequest.setCallback(mRequestCallback);
		}
		return mRequest;
	}

	private void releaseRequest()
	{
		if(mRequest != null)
		{
			// The callback is detached before the reference is dropped, so a reply that arrives
			// later no longer reaches this activity.
			mRequest.setCallback(null);
			mRequest = null;
		}
	}

	private final MobileLoginRequest.MobileLoginRequestCallback mRequestCallback = new MobileLoginRequest
																							.MobileLoginRequestCallbackAdapter()
	{
		@Override
		public void onRequestPhoneLoginSucceed(LoginInfo loginInfo)
		{
			// The result carries the phone number and calling code back with RESULT_OK. It is set
			// before either branch, so the caller gets it whether login is done or more info is
			// still needed.
			Intent data = new Intent();
			data.putExtra("phone_number" , mPhoneNumber);
			data.putExtra("country_calling_code" , mCountryCallingCode);
			setResult(Activity.RESULT_OK , data);
			// A completed login is logged under the status's view name and handed to
			// onLoginProcessDone. Otherwise onLoginProcessNotInitialed continues the flow with
			// request code 790.
			if(loginInfo.isLoginDone())
			{
				switch(mStatus)
				{
					case NewUser:
					case NoPassword:
						XLogHelper.reportReceive(XLogHelper.getLoginViewName().getPhoneSetPassword() , OtherConfig.LoginType.MOBILE_PHONE , "loginSuccess" , loginInfo.toJson() , loginInfo.getUserId());
						break;
					case HasPassword:
						XLogHelper.reportReceive(XLogHelper.getLoginViewName().getPhoneModifyPassword() , OtherConfig.LoginType.MOBILE_PHONE , "loginSuccess" , loginInfo.toJson() , loginInfo.getUserId());
						break;
				}
				LoginManager.onLoginProcessDone(SetPasswordActivity.this , false , OtherConfig.LoginType.MOBILE_PHONE
																						  .FLAVOUR_CODE , loginInfo , mPhoneNumber ,
														   mCountryCallingCode.callingCode);
			}
			else
			{
				LoginManager.onLoginProcessNotInitialed(SetPasswordActivity.this , loginInfo , OtherConfig.LoginType.MOBILE_PHONE.FLAVOUR_CODE ,
															   REQUEST_CODE_PERFECT_INFO , mPhoneNumber , mCountryCallingCode.callingCode);
			}
		}

		@Override
		public void onRequestPhoneLoginFailed(int errorCode, String errorMessage)
		{
			// Code 130020 opens the account-unavailable page only when the message is an http or
			// https URL, and does nothing otherwise. 240006 shows a warning hint, 130022 opens the
			// refund page, and any other code is shown as a toast.
			if(errorCode == 130020)
			{
				if(URLUtil.isNetworkUrl(errorMessage)) AccountUnavailableActivity.openPage(SetPasswordActivity.this, errorMessage);
			}
			else if(errorCode == 240006)
			{
				ImmersiveHint.make(ImmersiveConfig.Type.Warning , SetPasswordActivity.this , errorMessage).show();
			}
			else if(errorCode == 130022)
			{
				AccountUnavailableActivity.openPageRefund(SetPasswordActivity.this , errorMessage);
			}
			else
			{
				ToastUtils.showText(errorMessage);
			}
		}
	};

	private void setErrorHintColor()
	{
		// The guard keeps a second error from saving the red color as the "normal" colors, which
		// would leave the field red after the next edit.
		if(!isErrorColorHint)
		{
			isErrorColorHint = true;
			if(mErrorHintColor == 0)
			{
				mErrorHintColor = ContextCompat.getColor(SetPasswordActivity.this , R.color.red);
			}
			// The field's own colors are kept so that the next edit can give them back.
			mNormalTextColors = setPasswordActivity_et_password.getTextColors();
			setPasswordActivity_et_password.setTextColor(mErrorHintColor);
		}

	}

	private void setNormalHintColor()
	{
		if(isErrorColorHint)
		{
			isErrorColorHint = false;
			setPasswordActivity_et_password.setTextColor(mNormalTextColors);
		}

	}

	private void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.setPasswordActivity_iv_clear:
			{
				reportClick(XLogHelper.getLoginClickName().getClear());
				setPasswordActivity_et_password.setText("");
				break;
			}
			//显示密码
			case R.id.setPasswordActivity_iv_displayPasswordSwitcher:
			{
				//改变标记
				isHiddenPassword = !isHiddenPassword;
				// The selection is read before the transformation is swapped and set again
				// afterwards, so the cursor stays where the user left it.
				int selectionStart = setPasswordActivity_et_password.getSelectionStart();
				int selectionEnd = setPasswordActivity_et_password.getSelectionEnd();
				if(isHiddenPassword)
				{
					//隐藏密码
					setPasswordActivity_iv_displayPasswordSwitcher.setImageResource(R.drawable.public_log_icn_invisible);
					setPasswordActivity_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else
				{
					//显示密码
					setPasswordActivity_iv_displayPasswordSwitcher.setImageResource(R.drawable.public_log_icn_visible);
					setPasswordActivity_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				setPasswordActivity_et_password.setSelection(selectionStart , selectionEnd);
				reportClick(XLogHelper.getLoginClickName().getPwdHidden());
				break;
			}
			//确定
			case R.id.setPasswordActivity_btn_login:
			{
				Editable text = setPasswordActivity_et_password.getText();
				// An empty field returns before the click is reported, so empty taps are not
				// logged as login clicks.
				if(TextUtils.isEmpty(text))
				{
					ToastUtils.showText(R.string.set_pwd_empty_hint);
					return;
				}
				reportClick(XLogHelper.getLoginClickName().getLogin());
				int length = text.length();
				// Both bounds are inclusive: 6 or 20 characters are sent, while 5 or 21 turn the
				// text red and show the hint. Spaces were already stripped by the watcher, so none
				// of them count.
				if(length >= 6 && length <= 20)
				{
					SoftKeyboardUtils.closeSoftKeyBoard(SetPasswordActivity.this , setPasswordActivity_et_password);
					// The same request object is reused for each valid tap; its callback handles
					// both success and failure.
					buildRequest().requestPhoneLogin(mPhoneNumber , mCountryCallingCode , mAccessToken , text.toString() , mStatus);
				}
				else
				{
					setErrorHintColor();
					ToastUtils.showText(R.string.login_set_password_hint);
				}
				break;
			}
		}
	}

	private void reportClick(String name)
	{
		// Clicks are logged only for the set and change statuses. Any other status makes this a
		// no-op, so the bind flow reports no clicks.
		switch(mStatus)
		{
			case NewUser:
			case NoPassword:
				XLogHelper.reportClick(XLogHelper.getLoginViewName().getPhoneSetPassword() , name ,
													  null);
				break;
			case HasPassword:
				XLogHelper.reportClick(XLogHelper.getLoginViewName().getPhoneModifyPassword() , name ,
													  null);
				break;
		}
	}

	@Override
	public synchronized void onBackPressed()
	{
		super.onBackPressed();
		// The back click is reported after super.onBackPressed. It still uses mStatus, which
		// finish and releaseRequest leave in place.
		reportClick(XLogHelper.getLoginClickName().getBack());
	}
}
