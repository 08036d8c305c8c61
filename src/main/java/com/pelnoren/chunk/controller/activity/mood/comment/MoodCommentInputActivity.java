/*
 * Shows a comment bar at the bottom over a dimmed blank area and opens either the soft keyboard or
 * an emoji panel, depending on the "tab_type" extra. receiveParam reads the extras and a stored
 * keyboard height. initViews wires the views and starts the fade-in. initData then opens the
 * chosen panel and restores any draft text. A global layout listener measures the keyboard, stores
 * its height for later emoji-panel sizing, and closes the screen once the keyboard hides after it
 * was open. Closing goes through finish, which returns the send flag and any draft text via
 * setResult.
 */
package com.pelnoren.chunk.controller.activity.mood.comment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.widget.edittext.MonitorKeyboardEditText;
import com.pelnoren.chunk.controller.fragment.v2face.V2FaceFragment;
import com.pelnoren.party.R;

/**
 * 心情评论输入界面
 */
public class MoodCommentInputActivity extends BaseActivity {

    private FrameLayout mFlOperationView; //表情模块view
    private MonitorKeyboardEditText commentInputEdit;
    private ImageView imgEmojiView;
    private View mRootView;

    private View ivBottomLayoutView, vBlankView;
    /**
     * Last measured keyboard height: decor view height minus visible frame height minus status bar
     * height.
     */
    public int keyboardHeight = 0;
    /**
     * Holds only the most recently created listener; each call to addOnSoftKeyBoardVisibleListener
     * replaces this reference and registers one more listener.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;
    private int mEInputType;
    private String mEditText;
    /**
     * Emoji panel height. It starts from the stored preference and is overwritten by each keyboard
     * height the layout listener measures.
     */
    private int mKeyBordDefaultHeight = 0;
    /**
     * Makes the exit fade run at most once, however many dismiss triggers arrive.
     */
    private boolean isFinishingWithAnimator = false;
    /**
     * True in keyboard mode, false while the emoji panel shows; onChangeKeyBordOrEmoji switches to
     * the other mode.
     */
    private boolean isOpenKeyBordOrEmjio = true;
    /**
     * Set only when a keyboard of at least a quarter of the display height is seen; a later
     * smaller measurement then closes the screen.
     */
    private boolean softKeyboardOpen = false;
    /**
     * Returned as "mood_send"; only onSend sets it, and only when there is text.
     */
    private boolean isSend = false;
    private String mHint;
    /**
     * Fade duration in milliseconds, taken from "partyTime"; the default 0 makes both fades
     * instant.
     */
    private int mDuration = 0;
    private boolean isFromCommentDetail = false;

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    @Override
    public void receiveParam() {
        // Each extra is read only when present, so a missing one keeps the field's default.
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("tab_type")) {
                mEInputType = intent.getIntExtra("tab_type", 0);
            }
            if (intent.hasExtra("text")) {
                mEditText = intent.getStringExtra("text");
            }
            if (intent.hasExtra("partyTime")) {
                mDuration = intent.getIntExtra("partyTime", 0);
            }
            if (intent.hasExtra("user_nickname")) {
                mHint = intent.getStringExtra("user_nickname");
            }
            if (intent.hasExtra("mood_comment_detail")) {
                isFromCommentDetail = intent.getBooleanExtra("mood_comment_detail", false);
            }
        }
        // On first use there is no stored value, so 250dp converted to pixels is the fallback;
        // later runs reuse the height the layout listener saved.
        mKeyBordDefaultHeight = HelperUtils.getHelperAppInstance().getIValue("soft_keyboard_height", DipPxConversion.dip2px(this, 250.0F));
        softKeyboardOpen = false;
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.transparent, true);
        setContentView(R.layout.activity_mood_comment_text_input);
        commentInputEdit = (MonitorKeyboardEditText) findViewById(R.id.commentInputEdit);
        commentInputEdit.setOnClickListener(clickListener);
        // The hint is replaced only when a nickname was passed; it is formatted into the
        // reply-hint string.
        if (!TextUtils.isEmpty(mHint)) {
            commentInputEdit.setHint(getString(R.string.mood_comment_reply_hint, mHint));
        }
        commentInputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action goes through the same check as the send button;
                // returning true consumes it.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onSend();
                    return true;
                }
                return false;
            }
        });
        mFlOperationView = (FrameLayout) findViewById(R.id.flOperationView);
        ivBottomLayoutView = findViewById(R.id.ivBottomLayoutView);
        vBlankView = findViewById(R.id.vBlankView);
        vBlankView.setOnClickListener(clickListener);
        ImageView view = (ImageView) findViewById(R.id.imgSendView);
        view.setOnClickListener(clickListener);
        // Coming from the comment detail screen switches to a dark bar, lighter text colours,
        // another send icon and hidden divider lines.
        if (isFromCommentDetail) {
            ivBottomLayoutView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            commentInputEdit.setTextColor(ContextCompat.getColor(this, R.color.yc_20b));
            commentInputEdit.setHintTextColor(ContextCompat.getColor(this, R.color.yc_70b));
            view.setImageResource(R.drawable.mood_detail_comment_send);
            findViewById(com.net.ping.R.id.line1).setVisibility(View.INVISIBLE);
            findViewById(R.id.line2).setVisibility(View.INVISIBLE);
        }

        imgEmojiView = (ImageView) findViewById(R.id.imgEmojiView);
        imgEmojiView.setOnClickListener(clickListener);
        mRootView = findViewById(R.id.flRootView);
        // Started last because it needs vBlankView, ivBottomLayoutView and mRootView already
        // looked up.
        startEnterAnimation();
    }

    private void onSend() {
        // Empty text does nothing. Otherwise the flag is set before finish, so the result carries
        // "mood_send" true together with the text.
        if (null != commentInputEdit && !TextUtils.isEmpty(commentInputEdit.getText())) {
            isSend = true;
            finish();
        }
    }

    @Override
    public void initData() {
        // The panel opens before the draft is set; the selection then puts the cursor at the end,
        // e.g. index 5 for a 5-character draft.
        openChatEditType();
        if (!TextUtils.isEmpty(mEditText)) {
            commentInputEdit.setText(mEditText);
            commentInputEdit.setSelection(mEditText.length());
        }
    }

    private void openChatEditType() {
        // TYPE_OTHER and any unknown code open neither keyboard nor emoji panel.
        switch (mEInputType) {
            case InputType.TYPE_TEXT: //本地输入文字发送
                openTextEdit();
                break;
            case InputType.TYPE_EMOJI: //表情
                openEmoji();
                break;
            default:
                break;
        }
    }

    private void openTextEdit() {
        isOpenKeyBordOrEmjio = true;
        // Collapses the emoji panel to zero height so the keyboard takes its place; the emoji icon
        // means the next tap on that button switches to emoji.
        setOperationViewHeight(0);
        imgEmojiView.setImageResource(R.drawable.public_icn_emoji_main_54);
        setEditTextFocusable(true);
        showSoftInput(commentInputEdit);
        addOnSoftKeyBoardVisibleListener();
    }

    private void openEmoji() {
        isOpenKeyBordOrEmjio = false;
        imgEmojiView.setImageResource(R.drawable.public_icn_kb_main_54);
        // Focus is removed so the keyboard is not shown over the emoji panel.
        setEditTextFocusable(false);
        closeSoftKeyBoard();
        // The panel first gets the keyboard height, but the layout params set just below replace
        // it with 220dp, which is the height that stays.
        setOperationViewHeight(mKeyBordDefaultHeight);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        V2FaceFragment fragment = new V2FaceFragment();
        ViewGroup.LayoutParams layoutParams = mFlOperationView.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.height = DipPxConversion.dip2px(220.0F);
            mFlOperationView.setLayoutParams(layoutParams);
        }
        // Hands the edit text to the fragment before the panel fragment replaces whatever
        // flOperationView held.
        fragment.setOperationEditText(commentInputEdit);
        fragment.setForm(-1);
        transaction.replace(R.id.flOperationView, fragment);
        // If commit throws IllegalStateException, for example after the activity state was saved,
        // the exception is dropped, the panel stays empty and no layout listener is added.
        try {
            transaction.commit();
            addOnSoftKeyBoardVisibleListener();
        } catch (IllegalStateException e) {

        }
    }

    private void setOperationViewHeight(int height) {
        if (mFlOperationView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mFlOperationView.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.height = height;
            mFlOperationView.setLayoutParams(layoutParams);
        }
    }

    //点击事件
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Routes the bar's clicks; the blank area dismisses with the fade-out instead of
            // closing at once.
            switch (v.getId()) {
                case R.id.imgSendView:
                    onSend();
                    break;
                case R.id.vBlankView:
                    finishWithAnimator();
                    break;
                case R.id.commentInputEdit:
                    openTextEdit();
                    break;
                case R.id.imgEmojiView: //表情
                    onChangeKeyBordOrEmoji();
                    break;
                default:
                    break;
            }
            // Runs after every handled click, including the emoji switch, so the edit text ends up
            // focusable and focused even while the emoji panel shows.
            setEditTextFocusable(true);
        }
    };

    /**
     * True also requests focus; false only clears focusability and leaves any existing focus as it
     * is.
     */
    private void setEditTextFocusable(boolean b) {
        if (b) {
            commentInputEdit.setFocusable(true);
            commentInputEdit.setFocusableInTouchMode(true);
            commentInputEdit.requestFocus();
        } else {
            commentInputEdit.setFocusable(false);
            commentInputEdit.setFocusableInTouchMode(false);
        }
    }

    //选择表情、键盘切换
    private void onChangeKeyBordOrEmoji() {
        if (isOpenKeyBordOrEmjio) {
            openEmoji();
        } else {
            openTextEdit();
        }

    }

    @Override
    public synchronized void onBackPressed() {
        finishWithAnimator();
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK. The edit text is cleared after its content is copied
        // into "initial_text", and empty text adds no "initial_text" extra.
        Intent intent = new Intent();
        intent.putExtra("mood_send", isSend);
        if (commentInputEdit != null) {
            Editable text = commentInputEdit.getText();
            if (text != null && !TextUtils.isEmpty(text)) {
                commentInputEdit.setText("");
                intent.putExtra("initial_text", text.toString());
            }
        }
        setResult(RESULT_OK, intent);
        super.finish();
        // Turns off the window transition, since the alpha fade already handled the visual close.
        overridePendingTransition(0, 0);
    }

    public void startEnterAnimation() {
        if (ivBottomLayoutView == null || vBlankView == null) {
            return;
        }
        ivBottomLayoutView.setAlpha(1);
        // Posting defers the animation until the bar has been laid out.
        ivBottomLayoutView.post(new Runnable() {
            @Override
            public void run() {
                // Dims the blank area from transparent to 0.6 alpha over mDuration.
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(vBlankView, "alpha",
                        0, 0.6f);
                AnimatorSet set = new AnimatorSet();
                set.play(anim1);
                set.setDuration(mDuration);
                set.setInterpolator(new AccelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The root view becomes visible only when the fade starts, so the screen
                        // does not show before dimming begins.
                        mRootView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animator.removeListener(this);
                    }
                });
                set.start();
            }
        });
    }

    private synchronized void finishWithAnimator() {
        // Returns early if the system is already finishing or a fade-out is running, so finish is
        // not reached twice through this path.
        if (isFinishing() || isFinishingWithAnimator) {
            return;
        }
        isFinishingWithAnimator = true;
        // The animation is built and started on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(vBlankView, "alpha",
                        0.6f, 0);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(mDuration);
                set.play(anim1);
                set.setInterpolator(new AccelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // The root is hidden before finish so the bar does not stay visible during
                        // the close.
                        mRootView.setVisibility(View.GONE);
                        animator.removeListener(this);
                        finish();
                    }
                });
                set.start();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag over an area that no view consumes dismisses the input screen.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            finishWithAnimator();
        }
        return super.onTouchEvent(event);
    }


    public void showSoftInput(View view) {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != im) {
            // SHOW_FORCED opens the keyboard. ADJUST_RESIZE shrinks the visible frame above it,
            // which is what the layout listener measures.
            im.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void closeSoftKeyBoard() {
        softKeyboardOpen = false;
        if (commentInputEdit == null) {
            return;
        }
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != im) {
            im.hideSoftInputFromWindow(commentInputEdit.getWindowToken(), 0); //隐藏键盘
        }

        // Clearing softKeyboardOpen first means the layout change from hiding the keyboard for the
        // emoji panel does not close the screen; pan mode stops the layout from resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void addOnSoftKeyBoardVisibleListener() {
        final View decorView = getWindow().getDecorView();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取当前显示区域
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom - rect.top;
                //当前屏幕的显示区域 / 当前屏幕的总大小 / 状态栏的大小
                int height = decorView.getHeight();
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(decorView.getContext());
                // Example: decor height 2400, visible frame 0 to 1500 and status bar 80 give 2400
                // - 1500 - 80 = 820.
                keyboardHeight = height - displayHeight - statusBarHeight;
                // The threshold is a quarter of the display height, e.g. 600 for a 2400-pixel
                // display, so 820 counts as an open keyboard.
                if (keyboardHeight >= (DeviceConfig.displayHeightPixels() / 4)) {
                    //说明是 软键盘显示
                    mKeyBordDefaultHeight = keyboardHeight;
                    softKeyboardOpen = true;

                    LogUtil.d("keyboardHeight", "" + keyboardHeight);
                    // Stores the keyboard height minus the bottom bar's height; receiveParam reads
                    // it next time as the emoji panel's default height.
                    HelperUtils.getHelperAppInstance().setValue("soft_keyboard_height", keyboardHeight - ivBottomLayoutView.getHeight());
                    // Publishes the keyboard height and the visible height through EventProxy, and
                    // also saves both raw values.
                    EventProxy.notifyEvent(50, keyboardHeight);

                    EventProxy.notifyEvent(66, displayHeight);
                    HelperUtils.getHelperAppInstance().setValue("soft_keyboard_and_input_height", keyboardHeight);
                    HelperUtils.getHelperAppInstance().setValue("soft_keyboard_and_input_height_top", displayHeight);
                } else if (softKeyboardOpen) {
                    finish();
                }
            }
        };
        // The listener is attached to the decor view's observer, so it runs on every global layout
        // of the window.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }
}
