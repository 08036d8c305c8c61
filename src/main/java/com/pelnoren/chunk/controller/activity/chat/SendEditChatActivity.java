/*
 * Hosts a bottom input sheet for one chat conversation, with a text box and a panel below it that
 * shows either the soft keyboard, an emoji grid or an extension fragment. receiveParam reads the
 * launch extras, initViews wires the views and reveals the sheet, and initData opens the panel
 * type that was requested and prefills the text. The open methods share several flags: isOpenExt,
 * isOpenKeyBordOrEmjio and isHaveChosenAnimator decide what the next click opens and how far the
 * plus icon rotates. In text mode a global layout listener measures the keyboard, stores its
 * height for later launches, and closes the sheet once the keyboard is dismissed.
 */
package com.pelnoren.chunk.controller.activity.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.Conversation;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.edittext.MonitorKeyboardEditText;
import com.pelnoren.chunk.controller.activity.chat.fragment.ChatSendExtFragment;
import com.pelnoren.chunk.controller.fragment.room.RoomChatFaceFragment;
import com.pelnoren.party.R;

/**
 * Each time the panel changes, event 48 is sent through EventProxy with the panel height in
 * pixels. Event 48 is sent again with 0 when the sheet closes.
 */
public class SendEditChatActivity extends BaseActivity {

    private MonitorKeyboardEditText mMonitorKeyboardEditText; // 输入框
    /**
     * Set only from the launch intent and never changed afterwards. The layout listener therefore
     * measures the keyboard only when the sheet was opened in text mode.
     */
    private ESendEditInputType mEInputType; // 打开的类型 默认文本
    private FrameLayout mFlOperationView; // 操作的V
    private ImageView ivEmojiView; // EMOJI
    private int selfUserId;
    private View mSendExtView; // 发送加号View
    private View mRootView;
    private View vBlankView; // 空白view
    private View ivBottomLayoutView; // 底部扩展的布局
    /**
     * Threshold of 250dp in pixels. A keyboard at least this tall counts as open, and it is also
     * the fallback panel height before any real keyboard height has been stored.
     */
    private int miHeight;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("tab_type")) {
                int iType = intent.getIntExtra("tab_type", ESendEditInputType.TEXT.ordinal());
                // The extra must be a valid ordinal of ESendEditInputType, or the array lookup
                // throws. Without the extra, mEInputType stays null and openChatEditType opens
                // nothing.
                mEInputType = ESendEditInputType.values()[iType];
            }
            if (intent.hasExtra("userId")) {
                int mUserId = intent.getIntExtra("userId", 0);
                // The peer id is kept in the shared BaseUserConfig and not in a field; onSend
                // reads it back from there to find the conversation.
                BaseUserConfig.ins().setAnswerUserId(String.valueOf(mUserId));
            }
            if (intent.hasExtra("self_user_id")) {
                selfUserId = intent.getIntExtra("self_user_id", 0);
            }
            if (intent.hasExtra("text")) {
                mEditText = intent.getStringExtra("text");
            }
        }
        miHeight = DipPxConversion.dip2px(this, 250f);
        // Reuses the keyboard height measured in an earlier session, so the emoji panel can match
        // it before the keyboard has been seen.
        mKeyBordDefaultHeight = HelperUtils.getHelperAppInstance().getIValue("soft_keyboard_height", miHeight);
        softKeyboardPpen = false;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.send_edit_chat_layout);
        mMonitorKeyboardEditText = (MonitorKeyboardEditText) findViewById(R.id.chatMsgInputEdit);
        mMonitorKeyboardEditText.setOnClickListener(onBaseClickListener);

        mFlOperationView = (FrameLayout) findViewById(R.id.flOperationView);

        findViewById(R.id.btSendView).setOnClickListener(onBaseClickListener);
        ivBottomLayoutView = findViewById(R.id.ivBottomLayoutView);
        vBlankView = findViewById(R.id.vBlankView);
        vBlankView.setOnClickListener(onBaseClickListener);
        mSendExtView = findViewById(R.id.sendExtView);
        mSendExtView.setOnClickListener(onBaseClickListener);

        ivEmojiView = (ImageView) findViewById(R.id.ivEmojiView);
        ivEmojiView.setOnClickListener(onBaseClickListener);
        mRootView = findViewById(R.id.flRootView);
        // Runs after the views are found, because the animation reads their heights and sets the
        // root view visible.
        startEnterAnimation();
    }

    /**
     * Nothing happens for an empty box. The box is cleared even when no conversation exists for
     * the pair of the answer user id and selfUserId, and in that case the text is dropped.
     */
    private void onSend() {
        // 发送文本 ;
        if (mMonitorKeyboardEditText != null) {
            Editable text = mMonitorKeyboardEditText.getText();
            if (!TextUtils.isEmpty(text)) {
                Conversation conversation = IMManagerParty.instance().getExtChat().get(BaseUserConfig.ins().getAnswerUserId(), selfUserId);
                if (conversation != null) {
                    conversation.messageSender().sendTextMessage(text.toString());
                }
                mMonitorKeyboardEditText.setText("");
            }
        }
    }

    @Override
    public void initData() {
        // The panel is opened first, and then the prefilled text is applied with the cursor placed
        // after its last character.
        openChatEditType();
        if (!TextUtils.isEmpty(mEditText)) {
            mMonitorKeyboardEditText.setText(mEditText);
            mMonitorKeyboardEditText.setSelection(mMonitorKeyboardEditText.getText().length());
        }
    }

    // 打开对应类型
    private void openChatEditType() {
        if (mEInputType == null) {
            return;
        }
        switch (mEInputType) {
            case TEXT:
                openTextEdit();
                break;
            case EMOJI:
                openEmoji();
                break;
            case EXT:
                openExt();
                break;
        }
    }

    // 打开键盘
    private void openTextEdit() {
        // isHaveChosenAnimator is false only right after openExt, so the plus icon rotates once
        // when leaving the extension panel. That call also sets the flag back to true.
        if (!isHaveChosenAnimator) {
            rotateExtImageAnimation();
        }
        isOpenExt = false;
        // true means the keyboard is showing, so the next emoji button click switches to the emoji
        // grid.
        isOpenKeyBordOrEmjio = true;
        ivEmojiView.setImageResource(R.drawable.chat_input_emoji);
        // The panel is collapsed to zero so the keyboard takes its place. The window is set to
        // resize for the keyboard in showSoftInput.
        setOperationViewHeight(0);
        setEditTextFocusable(true);
        showSoftInput(mMonitorKeyboardEditText);
        EventProxy.notifyEvent(48, mKeyBordDefaultHeight);
        // Starts keyboard tracking for text mode. openEmoji and openExt remove this listener after
        // a successful commit.
        vBlankView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    // 打开Emoji
    private void openEmoji() {
        if (!isHaveChosenAnimator) {
            rotateExtImageAnimation();
        }
        isOpenExt = false;
        isOpenKeyBordOrEmjio = false;
        ivEmojiView.setImageResource(R.drawable.chat_input_keyboard);
        // The box loses focus so that touching it does not bring the keyboard back over the emoji
        // grid.
        setEditTextFocusable(false);
        closeSoftKeyBoard();
        // The emoji panel uses the stored keyboard height, so the sheet stays the same height when
        // it switches from the keyboard.
        setOperationViewHeight(mKeyBordDefaultHeight);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // A new fragment replaces any fragment already in the panel on each switch, so no emoji
        // fragment state is kept between openings.
        RoomChatFaceFragment mEmojiFragment = new RoomChatFaceFragment();
        mEmojiFragment.setOnEmojiClickedListener(new RoomChatFaceFragment.OnEmojiClickedListener() {
            @Override
            public void onItemClick(int position, String selectEmoji) {
                // Inserts at the cursor and not at the end. For example, with the cursor at 2 in
                // "abcd", the emoji goes between "b" and "c".
                int index = mMonitorKeyboardEditText.getSelectionStart();
                Editable editable = mMonitorKeyboardEditText.getText();
                editable.insert(index, selectEmoji);
            }
        });
        mFragmentTransaction.replace(R.id.flOperationView, mEmojiFragment);
        // commit throws IllegalStateException once the activity state has been saved. The
        // exception is swallowed, and the event and listener removal below it are then skipped.
        try {
            mFragmentTransaction.commit();
            EventProxy.notifyEvent(48, mKeyBordDefaultHeight);
            vBlankView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Fixed height of 120dp for the extension panel, which does not depend on the keyboard height.
     */
    private int mExtDefaultHeight = DipPxConversion.dip2px(120f); // 扩展的布局设置一个固定高度

    private ChatSendExtFragment mChatSendExtFragment = null;

    // 打开扩展
    private void openExt() {
        isOpenExt = true;
        setEditTextFocusable(false);
        closeSoftKeyBoard();
        // The rotation runs before the flag is cleared. From the initial state it turns the icon 0
        // to 45 degrees, and the false flag left here makes the next text or emoji switch turn it
        // 0 to 90.
        rotateExtImageAnimation();
        isHaveChosenAnimator = false;
        setOperationViewHeight(mExtDefaultHeight);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mChatSendExtFragment = new ChatSendExtFragment();
        Bundle bundle = new Bundle();
        // The extension fragment receives selfUserId under "userId", not the peer id stored in
        // BaseUserConfig.
        bundle.putInt("userId", selfUserId);
        mChatSendExtFragment.setArguments(bundle);
        mFragmentTransaction.replace(R.id.flOperationView, mChatSendExtFragment);
        try {
            mFragmentTransaction.commit();
            EventProxy.notifyEvent(48, mExtDefaultHeight);
            vBlankView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        } catch (IllegalStateException e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after the extension panel has been created at least once,
        // because the extension fragment is the one that started the request.
        if (mEInputType != null && mChatSendExtFragment != null) {
            mChatSendExtFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 设置操作界面高度
    private void setOperationViewHeight(int iHeight) {
        if (mFlOperationView != null) {
            ViewGroup.LayoutParams layoutParams = mFlOperationView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = iHeight;
                mFlOperationView.setLayoutParams(layoutParams);
            }
        }
    }

    private void setEditTextFocusable(boolean isTrue) {
        if (isTrue) {
            mMonitorKeyboardEditText.setFocusable(true);
            mMonitorKeyboardEditText.setFocusableInTouchMode(true);
            mMonitorKeyboardEditText.requestFocus();
        } else {
            mMonitorKeyboardEditText.setFocusable(false);
            mMonitorKeyboardEditText.setFocusableInTouchMode(false);
        }
    }

    private final Object object = new Object();
    /**
     * Toggles between keyboard and emoji grid using isOpenKeyBordOrEmjio, which each open method
     * sets.
     */
    private void onChangeKeyBordOrEmoji() {
        if (isOpenKeyBordOrEmjio) {
            openEmoji();
        } else {
            openTextEdit();
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // The sheet is not closed at once. It plays the exit animation, and finish runs when that
        // animation ends.
        finishWithAnimator();
        EventProxy.notifyEvent(48, 0);
    }

    @Override
    public void finish() {
        if (mMonitorKeyboardEditText != null) {
            Editable text = mMonitorKeyboardEditText.getText();
            if (text != null) {
                // The current text is always returned as "initial_text", even when it is empty, so
                // the caller can restore the draft.
                Intent intent = new Intent();
                intent.putExtra("initial_text", text.toString());
                setResult(RESULT_OK, intent);
            }
        }
        super.finish();
        // Turns off the window transition, because the sheet runs its own exit animation.
        overridePendingTransition(0, 0);
        EventProxy.notifyEvent(48, 0);
    }

    private int mKeyBordDefaultHeight = 0;
    private boolean isFinishingWithAnimator = false;
    private boolean isHaveChosenAnimator = true;

    /**
     * The animators have zero duration, so the dim background and the sliding bottom layout jump
     * straight to their end values. The work is posted so that getHeight returns the measured
     * height after layout.
     */
    public void startEnterAnimation() { // activity 执行动画
        if (ivBottomLayoutView == null || vBlankView == null) {
            return;
        }
        ivBottomLayoutView.setAlpha(1f);
        ivBottomLayoutView.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator enterBgObjectAnimator = ObjectAnimator
                        .ofFloat(vBlankView, "alpha", 0f, 0.6f);
                enterBgObjectAnimator.setDuration(0);

                ObjectAnimator enterViewObjectAnimator = ObjectAnimator
                        .ofFloat(ivBottomLayoutView, "translationY",
                                ivBottomLayoutView.getHeight(), 0f
                        );
                enterViewObjectAnimator.setDuration(0);

                AnimatorSet enterAnimatorSet = new AnimatorSet();
                enterAnimatorSet.play(enterBgObjectAnimator)
                        .with(enterViewObjectAnimator);
                enterAnimatorSet.setInterpolator(new AccelerateInterpolator());
                enterAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // 背景透明度从 0->0.6
                        mRootView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                    }
                });
                enterAnimatorSet.start();
            }
        });
    }

    private synchronized void finishWithAnimator() {
        // The flag allows only one exit animation to run. Repeated back presses, blank clicks or
        // scroll events call finish only once.
        if (!isFinishing() && !isFinishingWithAnimator) {
            isFinishingWithAnimator = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 背景透明度从 0.6->0
                    ObjectAnimator exitBgObjectAnimator = ObjectAnimator.ofFloat(vBlankView, "alpha", 0.6f, 0f);
                    exitBgObjectAnimator.setDuration(0);
                    ObjectAnimator exitViewObjectAnimator = ObjectAnimator
                            .ofFloat(ivBottomLayoutView, "translationY", 0f
                                    , ivBottomLayoutView.getHeight());
                    exitViewObjectAnimator.setDuration(0);
                    AnimatorSet exitAnimatorSet = new AnimatorSet();
                    exitAnimatorSet.play(exitBgObjectAnimator).with(
                            exitViewObjectAnimator);
                    exitAnimatorSet.setInterpolator(new AccelerateInterpolator());
                    exitAnimatorSet
                            .addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // The root is hidden before finish so nothing flashes while
                                    // the window closes with no transition.
                                    mRootView.setVisibility(View.GONE);
                                    animation.removeListener(this);
                                    finish();
                                }
                            });
                    exitAnimatorSet.start();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_SCROLL closes the sheet; all other touch actions go to the default handling.
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            finishWithAnimator();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 发送加号按钮旋转动画
     */
    private void rotateExtImageAnimation() {
        // Rotates around the view centre. setFillAfter keeps the final angle, and every call
        // starts again from 0 degrees.
        RotateAnimation rotateAnimation = new RotateAnimation(0, isHaveChosenAnimator ? 45 : 90,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        isHaveChosenAnimator = true;
        rotateAnimation.setDuration(300);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        mSendExtView.startAnimation(rotateAnimation);
    }
    private String mEditText;
    public void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        Window window = getWindow();
        // ADJUST_RESIZE shrinks the window for the keyboard, which the layout listener needs so
        // that the visible frame reflects the keyboard height.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void closeSoftKeyBoard() {
        // Cleared before hiding the keyboard, so that a later layout with a short keyboard is not
        // read as the user dismissing it and the sheet does not close.
        softKeyboardPpen = false;
        if (mMonitorKeyboardEditText != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(mMonitorKeyboardEditText.getWindowToken(), 0);
            }
            Window window = getWindow();
            // ADJUST_NOTHING keeps the window size unchanged while the panel below the box shows
            // emoji or extensions.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Shares the lock field so that layout callbacks are handled one at a time.
            synchronized (object) {
                if (mEInputType == ESendEditInputType.TEXT) { // 键盘状态变化
                    Rect rect = new Rect();
                    // 获取当前页面窗口的显示范围
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                    // Keyboard height is the screen height minus the bottom of the visible frame.
                    // For example, a 2340 screen with the frame ending at 1500 gives 840, which
                    // counts as open if 840 >= miHeight.
                    int keyboardHeight = screenHeight - rect.bottom; // 输入法的高度
                    if (keyboardHeight >= miHeight) {
                        // Only the first large measurement in this activity is stored and
                        // announced. haveFirstChangeHeight is never reset, so softKeyboardPpen is
                        // set true at most once.
                        if (haveFirstChangeHeight) {
                            haveFirstChangeHeight = false;
                            mKeyBordDefaultHeight = keyboardHeight;
                            HelperUtils.getHelperAppInstance().setValue("soft_keyboard_height", mKeyBordDefaultHeight);
                            EventProxy.notifyEvent(48, mKeyBordDefaultHeight);
                            softKeyboardPpen = true;
                        }
                    } else if (softKeyboardPpen) {
                        // Once the keyboard has been seen open, a drop below the threshold means
                        // it was dismissed, and the sheet closes without the exit animation.
                        finish();
                    }
                }
            }
        }
    };

    private boolean haveFirstChangeHeight = true;
    private boolean softKeyboardPpen = false;

    private OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.btSendView:
                    onSend();
                    break;
                case R.id.sendExtView:
                    if (!isOpenExt) {
                        openExt();
                    } else {
                        // A second click on the plus icon while the extension panel is open closes
                        // the sheet instead of switching panels.
                        finishWithAnimator();
                    }
                    break;
                case R.id.chatMsgInputEdit:  // 点击输入框
                    openTextEdit();
                    break;
                case R.id.ivEmojiView: // 表情view
                    onChangeKeyBordOrEmoji();
                    break;
                case R.id.vBlankView:  // 空白点击退出
                    finishWithAnimator();
                    break;
            }
            // Runs after every click, including the emoji and extension clicks that just made the
            // box unfocusable, so the box is focusable again after any click.
            setEditTextFocusable(true);
        }
    };

    /**
     * Starts true because text mode is the default, so the first emoji button click opens the
     * emoji grid.
     */
    private boolean isOpenKeyBordOrEmjio = true;
    private boolean isOpenExt = false;
    private static final int KEY_BORD_CODE_HANDLER = 1;
    private static final int KEY_BORD_CODE_HANDLER_TIME = 200;
}
