/*
 * Lets the user pick how long to silence another user, either 5, 10 or 30 minutes or a typed
 * number of minutes, and sends that choice as a chat ban or a mic ban. Which option is chosen is
 * not kept in a field: it is read from which of the four check-mark images is visible. Five
 * minutes starts checked, and each row click hides all marks before showing one. Confirm turns the
 * visible mark into a minute string and picks the request by the "forbidden_type" extra. On
 * success the page returns the minutes, the time from the server and the untouched user entity to
 * its caller and finishes; on failure it shows the server message and stays open.
 */
package com.pelnoren.chunk.controller.activity.roomsub;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.presenter.room.UserSettingsData;
import com.pelnoren.chunk.model.room.DisabledGroupUserEntity;
import com.pelnoren.chunk.model.room.DisabledUserEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.party.R;

/**
 * Description : 选择禁言时间
 */

public class ChooseTimeActivity extends BaseActivity implements UserSettingsData.UserSettingsForbidListener {
	//禁言分钟说明
	public static final String FIVE_MINUTES = "5";
	/**
	 * Minute counts are kept as strings because they go straight into the request and the result
	 * intent.
	 */
	public static final String TEN_MINUTES = "10";
	public static final String THIRTY_MINUTES = "30";

	private TopView topView;
	/**
	 * Tapping one of these rows selects its preset.
	 */
	private LinearLayout five_minutes_ll;
	private LinearLayout ten_minutes_ll;
	private LinearLayout thirty_minutes_ll;
	/**
	 * Together with custom_minutes_selected_img, the visibility of these images is the selection
	 * that setBanTime reads.
	 */
	private ImageView five_minutes_selected_img;
	private ImageView ten_minutes_selected_img;
	private ImageView thirty_minutes_selected_img;
	private ImageView custom_minutes_selected_img;
	private EditText custom_time_et;
	private Button confirm_btn;
	/**
	 * A tap on this area only dismisses the keyboard.
	 */
	private LinearLayout ll_blank;

	//禁言等相关请求
	private UserSettingsData mRequest;
	//想要禁言的用户
	private String userId;
	private String roomId;
	/**
	 * 0 sends a chat ban and 1 a mic ban; -1 is used when the extra is absent, and any value other
	 * than 0 or 1 sends nothing.
	 */
	private int type;
	//想要禁言的用户
	private PanelUserEntity mUser;
	//禁言的分钟
	private String mForbidTimeDesc;

	@Override
	public void receiveParam() {
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("forbidden_type", -1);
			userId = intent.getStringExtra("userId");
			roomId = intent.getStringExtra("roomId");
			// Not read here, only handed back in the result intent.
			mUser = intent.getParcelableExtra("base_user_entity");
		}
	}

	@Override
	public void initData() {
		//初始化禁言请求
		mRequest = new UserSettingsData(this);
		// Registering this activity is what routes the success and failure callbacks below back to
		// this page.
		mRequest.setForbidOperateListener(this);

		topView.initCommonTop(R.string.choose_time);
		// Relies on initViews having run first, since it uses topView and the image views it looks
		// up.
		five_minutes_selected_img.setVisibility(View.VISIBLE);
	}

	@Override
	public void initViews() {
		StatusBarUtil.setStatusBarMode(this,R.color.white);
		setContentView(R.layout.activity_choose_time);

		topView = (TopView)findViewById(R.id.topView);
		five_minutes_ll = (LinearLayout)findViewById(R.id.five_minutes_ll);
		ten_minutes_ll = (LinearLayout)findViewById(R.id.ten_minutes_ll);
		thirty_minutes_ll = (LinearLayout)findViewById(R.id.thirty_minutes_ll);
		five_minutes_selected_img = (ImageView)findViewById(R.id.five_minutes_selected_img);
		ten_minutes_selected_img = (ImageView)findViewById(R.id.ten_minutes_selected_img);
		thirty_minutes_selected_img = (ImageView)findViewById(R.id.thirty_minutes_selected_img);
		custom_minutes_selected_img = (ImageView)findViewById(R.id.custom_minutes_selected_img);
		custom_time_et = (EditText)findViewById(R.id.custom_time_et);
		confirm_btn = (Button)findViewById(R.id.confirm_btn);
		ll_blank = (LinearLayout)findViewById(R.id.ll_blank);

		// While unfocusable, a tap on the field reaches the click listener instead of opening the
		// keyboard, so the custom branch gets to move the check mark first.
		custom_time_et.setFocusable(false);

		InnerClickListener listener = new InnerClickListener();
		five_minutes_ll.setOnClickListener(listener);
		ten_minutes_ll.setOnClickListener(listener);
		thirty_minutes_ll.setOnClickListener(listener);
		custom_time_et.setOnClickListener(listener);
		confirm_btn.setOnClickListener(listener);
		ll_blank.setOnClickListener(listener);
	}

	private class InnerClickListener extends OnBaseClickListener {

		@Override
		public void onBaseClick(View v) {
			int id = v.getId();
			if (id == R.id.five_minutes_ll) {
				// Tapping the row that is already checked does nothing, and the keyboard is left
				// as it is.
				if (five_minutes_selected_img.getVisibility() == View.VISIBLE) {
					return;
				}
				// Hiding every mark before showing one keeps exactly one option checked.
				hideAllSelectedImg();
				hideSoftKeyboard();
				five_minutes_selected_img.setVisibility(View.VISIBLE);

			} else if (id == R.id.ten_minutes_ll) {
				if (ten_minutes_selected_img.getVisibility() == View.VISIBLE) {
					return;
				}
				hideSoftKeyboard();
				hideAllSelectedImg();
				ten_minutes_selected_img.setVisibility(View.VISIBLE);

			} else if (id == R.id.thirty_minutes_ll) {
				if (thirty_minutes_selected_img.getVisibility() == View.VISIBLE) {
					return;
				}
				hideSoftKeyboard();
				hideAllSelectedImg();
				thirty_minutes_selected_img.setVisibility(View.VISIBLE);

			} else if (id == R.id.custom_time_et) {
				// Focus is turned back on for both touch and key navigation so requestFocus can
				// succeed and the keyboard has a target.
				custom_time_et.setFocusable(true);
				custom_time_et.setFocusableInTouchMode(true);
				custom_time_et.requestFocus();
				Object object = ChooseTimeActivity.this.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The check mark moves to the custom option only when the input service is
				// obtained.
				if (object != null) {
					InputMethodManager inputManager = (InputMethodManager) object;
					inputManager.showSoftInput(custom_time_et, InputMethodManager.SHOW_FORCED);
					// Forcing the keyboard in two ways makes it appear even if showSoftInput alone
					// is ignored.
					inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
					hideAllSelectedImg();
					custom_minutes_selected_img.setVisibility(View.VISIBLE);
				}
			} else if (id == R.id.confirm_btn) {
				setBanTime();

			} else if (id == R.id.ll_blank) {
				hideSoftKeyboard();
			}
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// Keeps the keyboard from staying on screen after this page leaves the foreground.
		CommonUtils.hideSoftKeyboard(custom_time_et);
	}

	/**
	 * INVISIBLE rather than GONE keeps each mark's space, so the rows do not shift when the
	 * selection changes.
	 */
	private void hideAllSelectedImg(){
		if (five_minutes_selected_img.getVisibility() == View.VISIBLE) {
			five_minutes_selected_img.setVisibility(View.INVISIBLE);
		}

		if (ten_minutes_selected_img.getVisibility() == View.VISIBLE) {
			ten_minutes_selected_img.setVisibility(View.INVISIBLE);
		}

		if (thirty_minutes_selected_img.getVisibility() == View.VISIBLE) {
			thirty_minutes_selected_img.setVisibility(View.INVISIBLE);
		}

		if (custom_minutes_selected_img.getVisibility() == View.VISIBLE) {
			custom_minutes_selected_img.setVisibility(View.INVISIBLE);
		}
	}

	private void hideSoftKeyboard(){
		// Clearing focus and making the field unfocusable again puts it back in click-only mode,
		// so the next tap runs the custom branch again.
		custom_time_et.clearFocus();
		custom_time_et.setFocusable(false);
		CommonUtils.hideSoftKeyboard(custom_time_et);
	}

	/**
	 * Turns the visible mark into mForbidTimeDesc and sends the request. An empty custom field or
	 * a value that is not positive shows a toast and sends nothing.
	 */
	private void setBanTime(){
		if (five_minutes_selected_img.getVisibility() == View.VISIBLE) {
			mForbidTimeDesc = FIVE_MINUTES;

		} else if (ten_minutes_selected_img.getVisibility() == View.VISIBLE) {
			mForbidTimeDesc = TEN_MINUTES;

		} else if (thirty_minutes_selected_img.getVisibility() == View.VISIBLE) {
			mForbidTimeDesc = THIRTY_MINUTES;

		} else if (custom_minutes_selected_img.getVisibility() == View.VISIBLE){
			if (custom_time_et.getText().toString().trim().length() == 0){
				ToastUtils.showText(R.string.time_no_empty);
				return;

			} else {
				// Text that does not parse, such as "abc" or a number too big for an int, leaves
				// this at 0, so the check below rejects it; "  15 " trims and parses to 15 and is
				// sent as "15".
				int customTime = 0;
				try {
					customTime = Integer.parseInt(custom_time_et.getText().toString().trim());
				} catch (NumberFormatException e){
				}

				// Zero and negative values are rejected.
				if (customTime <= 0){
					ToastUtils.showText(R.string.must_above_zero);
					return;
				}

				mForbidTimeDesc = String.valueOf(customTime);
			}
		}

		CommonUtils.hideSoftKeyboard(custom_time_et);
		// The keyboard is hidden before the request, because the page may close as soon as the
		// success callback arrives.
		addShutUp(mForbidTimeDesc, type);
	}

	private void addShutUp(String forbiddenTimeDesc, int forbidden_type) {
		// Without both ids nothing is sent and the page stays open with no message.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(roomId)) {
			if (forbidden_type == 0) {
				//点击禁言
				mRequest.requestForbidChat(userId, roomId, forbiddenTimeDesc);

			} else if (forbidden_type == 1) {
				//点击禁麦
				mRequest.requestForbidMic(userId, roomId, forbiddenTimeDesc);
			}
		}
	}

	/**
	 * mForbidTimeDesc is the minute string that was sent, while forbiddenTime is the value the
	 * server returned for the matching ban kind.
	 */
	private void closePage(long forbiddenTime){
		Intent intent = new Intent();
		intent.putExtra("forbidden_time_desc", mForbidTimeDesc);
		intent.putExtra("forbidden_time", forbiddenTime);
		intent.putExtra("base_user_entity", mUser);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onRequestForbidChatSucceed(DisabledUserEntity disabledUserEntity) {
		// A chat ban reports the entity's chat-ban time.
		closePage(disabledUserEntity.getDisabledChatTime());
	}

	@Override
	public void onRequestForbidChatFailed(int errorCode, String errorMessage) {
		// The page stays open on failure so the user can pick another time and try again.
		ToastUtils.showText(errorMessage);
	}

	@Override
	public void onRequestForbidMicSucceed(DisabledUserEntity disabledUserEntity) {
		// A mic ban reports the entity's mic-ban time instead.
		closePage(disabledUserEntity.getDisabledMicTime());
	}

	@Override
	public void onRequestForbidMicFailed(int errorCode, String errorMessage) {
		ToastUtils.showText(errorMessage);
	}

	@Override
	public void onRequestGroupForbidChatSucceed(DisabledGroupUserEntity disabledUserEntity) {
		
	}

	@Override
	public void onRequestGroupForbidChatFailed(int errorCode, String errorMessage) {
		
	}
}
