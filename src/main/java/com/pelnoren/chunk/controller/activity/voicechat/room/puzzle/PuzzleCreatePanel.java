/*
 * Bottom-anchored, full-screen dialog panel that either sets up a new room puzzle or shows the
 * current one so it can be ended. The mode is fixed during inflation by whether
 * setPuzzleRootEntity supplied an entity, so setRoomId and setPuzzleRootEntity must be called
 * before the view is created. In create mode, the answer and description fields, the participant
 * choice, the timer and two switches write into duration, participants, isMultiple and
 * isShowAnswers. createPuzzle validates these values and posts them to /v3/api/room/puzzle. In
 * view mode every control is disabled, and submit asks for confirmation before sending a DELETE
 * for the puzzle id. Much of the code manages the soft keyboard: inputs start unfocusable, a tap
 * restores focus, and below API 30 an insets listener scrolls the window so the caret stays above
 * the keyboard.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig;
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.SwitchView;
import com.pelnoren.chunk.app.widget.edittext.SelectionChangeEditText;
import com.pelnoren.chunk.controller.activity.roomsub.envelope.TextWatcherImp;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.PuzzleNoteActivity;
import com.pelnoren.chunk.controller.dialog.PuzzleSetCountDialog;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * description: 设置谜题。
 * 1、创建状态：puzzleRootEntity为空，包含谜底输入,谜面输入，以及其他设置项，enable状态
 * 2、已有谜题状态：puzzleRootEntity不为空，只展示当前谜题的数据，可结束谜题
 */

public class PuzzleCreatePanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    /**
     * 可以使用WindowInsets
     */
    private final static boolean canUseWindowInsets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

    /**
     * 软键盘是否打开
     */
    private boolean isSoftKeyboardOpened;

    /**
     * 谜底输入
     */
    private SelectionChangeEditText puzzleDescriptionPanel_inputAnswer;

    /**
     * 上限20字
     */
    private BaseTextView puzzleDescriptionPanel_inputAnswerCount;

    /**
     * 谜题说明输入
     */
    private SelectionChangeEditText puzzleDescriptionPanel_explain;

    /**
     * 输入的谜题说明只读状态
     */
    private BaseTextView puzzleDescriptionPanel_explainText;
    /**
     * 上限100字
     */
    private BaseTextView puzzleDescriptionPanel_explainCount;

    /**
     * 分割线
     */
    private View puzzleDescriptionPanel_line;

    /**
     * 编辑
     */
    private ImageView puzzleDescriptionPanel_edit;

    /**
     * 所有用户
     */
    private BaseTextView puzzleDescriptionPanel_allUser;

    /**
     * 麦上用户
     */
    private BaseTextView puzzleDescriptionPanel_mcUser;

    /**
     * 手动结束
     */
    private BaseTextView puzzleDescriptionPanel_handMovementTime;

    /**
     * 计时
     */
    private BaseTextView puzzleDescriptionPanel_countTime;

    /**
     * 多次猜中的开关
     */
    private SwitchView puzzleDescriptionPanel_manyTimes;

    /**
     * 公屏展示用户答案的开关
     */
    private SwitchView puzzleDescriptionPanel_showAllUser;

    /**
     * 根布局
     */
    private ScrollView puzzleDescriptionPanel_scrollView;


    /**
     * 设置谜题
     */
    private BaseTextView puzzleDescriptionPanel_submit;

    /**
     * Confirmation prompt shown before ending a puzzle; kept so onDismiss can close it together
     * with the panel.
     */
    private DialogHint dialogHint;

    /**
     * Timer length sent as the duration parameter and shown with the puzzle_minute plural; 0 means
     * the puzzle is ended by hand, and manualEnd always forces it back to 0.
     */
    private int duration = 0;

    /**
     * true 只有麦上人能参与
     * false 全场人可以参与
     */
    private boolean participants = true;

    /**
     * false 单次猜中
     * true 多次猜中
     */
    private boolean isMultiple = true;

    /**
     * false 只统计猜中玩家
     * true 公屏公布玩家回答
     */
    private boolean isShowAnswers = true;

    /**
     * Room the puzzle belongs to; createPuzzle and endPuzzle send nothing while it is empty, and
     * the list button passes it to PuzzleNoteActivity.
     */
    private String roomId;

    /**
     * Tappable container around the timer text; clicking it opens PuzzleSetCountDialog.
     */
    private View puzzleDescriptionPanel_ll_countTime;

    /**
     * Container of the description field; its background is removed in view mode.
     */
    private View puzzleDescriptionPanel_ll_explain;

    /**
     * Container of the answer field; it is boxed in create mode and plain in view mode.
     */
    private View puzzleDescriptionPanel_llInputAnswer;

    /**
     * Help icon that shows a tip popup above itself for three seconds.
     */
    private View puzzleDescriptionPanel_help;

    /**
     * Existing puzzle, or null for create mode. It is read during inflation and on submit, so
     * changing it after the view exists does not restyle the panel.
     */
    private PuzzleRootEntity puzzleRootEntity;

    /**
     * Read later by the list button, createPuzzle and endPuzzle, so it must be set before the user
     * can act on the panel.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Builds the panel in one pass: it binds views and click handlers, configures the dialog
     * window and keyboard handling by API level, and wires the character counters. It then styles
     * the controls for view mode (entity set) or create mode (entity null). It ends by making the
     * inputs unfocusable so the keyboard does not open on show. Values such as duration and
     * participants must already be set through setPuzzleRootEntity, because they are read here.
     */
    @Override
    protected View onInflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.puzzle_create_panel_layout, container, false);
        this.puzzleDescriptionPanel_scrollView = view.findViewById(R.id.puzzleDescriptionPanel_scrollView);
        this.puzzleDescriptionPanel_inputAnswer = view.findViewById(R.id.puzzleDescriptionPanel_inputAnswer);
        this.puzzleDescriptionPanel_inputAnswerCount = view.findViewById(R.id.puzzleDescriptionPanel_inputAnswerCount);
        this.puzzleDescriptionPanel_llInputAnswer = view.findViewById(R.id.puzzleDescriptionPanel_llInputAnswer);
        this.puzzleDescriptionPanel_explain = view.findViewById(R.id.puzzleDescriptionPanel_explain);
        this.puzzleDescriptionPanel_explainText = view.findViewById(R.id.puzzleDescriptionPanel_explainText);
        this.puzzleDescriptionPanel_explainCount = view.findViewById(R.id.puzzleDescriptionPanel_explainCount);
        this.puzzleDescriptionPanel_line = view.findViewById(R.id.puzzleDescriptionPanel_line);
        this.puzzleDescriptionPanel_edit = view.findViewById(R.id.puzzleDescriptionPanel_edit);
        this.puzzleDescriptionPanel_allUser = view.findViewById(R.id.puzzleDescriptionPanel_allUser);
        this.puzzleDescriptionPanel_mcUser = view.findViewById(R.id.puzzleDescriptionPanel_mcUser);
        this.puzzleDescriptionPanel_allUser.setOnClickListener(this.onBaseClickListener);
        this.puzzleDescriptionPanel_mcUser.setOnClickListener(this.onBaseClickListener);
        this.puzzleDescriptionPanel_handMovementTime = view.findViewById(R.id.puzzleDescriptionPanel_handMovementTime);
        this.puzzleDescriptionPanel_countTime = view.findViewById(R.id.puzzleDescriptionPanel_countTime);
        this.puzzleDescriptionPanel_ll_countTime = view.findViewById(R.id.puzzleDescriptionPanel_ll_countTime);
        this.puzzleDescriptionPanel_handMovementTime.setOnClickListener(this.onBaseClickListener);
        this.puzzleDescriptionPanel_ll_countTime.setOnClickListener(this.onBaseClickListener);
        this.puzzleDescriptionPanel_manyTimes = view.findViewById(R.id.puzzleDescriptionPanel_manyTimes);
        this.puzzleDescriptionPanel_showAllUser = view.findViewById(R.id.puzzleDescriptionPanel_showAllUser);
        this.puzzleDescriptionPanel_manyTimes.setOnClickListener(onBaseClickListener);
        this.puzzleDescriptionPanel_showAllUser.setOnClickListener(onBaseClickListener);
        this.puzzleDescriptionPanel_submit = view.findViewById(R.id.puzzleDescriptionPanel_submit);
        this.puzzleDescriptionPanel_submit.setOnClickListener(this.onBaseClickListener);
        View back = view.findViewById(R.id.puzzleCreate_back);
        back.setOnClickListener(this.onBaseClickListener);
        view.findViewById(R.id.puzzleDescriptionPanel_close).setOnClickListener(this.onBaseClickListener);
        view.findViewById(R.id.puzzleDescriptionPanel_list).setOnClickListener(this.onBaseClickListener);
        // Taps on the two root containers reach the click listener, which only hides the keyboard;
        // this is how tapping blank space closes it.
        view.findViewById(R.id.puzzleDescriptionPanel_root).setOnClickListener(this.onBaseClickListener);
        view.findViewById(R.id.puzzleDescriptionPanel_conRoot).setOnClickListener(this.onBaseClickListener);
        // The description is a multi-line field inside a ScrollView. While a gesture is on it, the
        // parent is told not to intercept, so dragging scrolls the text instead of the panel;
        // interception is allowed again on ACTION_UP. Returning false lets the EditText still
        // handle the event itself.
        puzzleDescriptionPanel_explain.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.puzzleDescriptionPanel_explain) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });
        this.puzzleDescriptionPanel_ll_explain = view.findViewById(R.id.puzzleDescriptionPanel_ll_explain);
        this.puzzleDescriptionPanel_help = view.findViewById(R.id.puzzleDescriptionPanel_help);
        this.puzzleDescriptionPanel_help.setOnClickListener(this.onBaseClickListener);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back press and touches outside the window may cancel the dialog.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setNavigationBarColor(Color.BLACK);
                // From API 30 (R) the system fits the decor and pans for the keyboard, so the
                // listener below only records whether the IME inset is non-zero. Older versions
                // take the else branch and handle insets by hand.
                if (canUseWindowInsets) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        WindowCompat.setDecorFitsSystemWindows(window, true);
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            @NonNull
                            @Override
                            public WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
                                WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets, v);
                                Insets imeInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime());
                                // The keyboard counts as open when its bottom inset is above 0;
                                // back and close use this flag to hide the keyboard before
                                // dismissing.
                                isSoftKeyboardOpened = imeInsets != null && imeInsets.bottom > 0;
                                return insets;
                            }
                        });
                    }
                } else {
                    // Below R the decor draws under the system bars and resizes for the keyboard,
                    // and the insets listener pads for the navigation bar and scrolls the decor
                    // itself.
                    WindowCompat.setDecorFitsSystemWindows(window, false);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        // Scrolling the form while the keyboard is up closes the keyboard and
                        // makes both inputs unfocusable again.
                        puzzleDescriptionPanel_scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                if(isSoftKeyboardOpened){
                                    hideSoftKeyboardAndDropFocus();
                                }
                            }
                        });
                        // Each time the insets change, this listener pads the decor bottom by the
                        // navigation bar height. It then either follows the focused input
                        // (keyboard open) or stops following it and resets the scroll (keyboard
                        // closed). The listener is attached to the decor view, so v and decorView
                        // are the same view here.
                        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            private Insets preImeInsets;
                            private SelectionChangeEditText preInputView;
                            // Caret bottom, in the input's visible coordinates, at the last scroll
                            // calculation. The selection listener rescrolls only when the new
                            // value differs, so caret moves within one line cause no work.
                            private int preFocusRectBottom;
                            private final int[] mViewLocation = new int[2];
                            private final Rect mFocusRect = new Rect();


                            @NonNull
                            @Override
                            public WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
                                WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets, v);
                                //底部导航栏高度
                                Insets navigationInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars());
                                // Padding by the nav bar height keeps the bottom-aligned panel
                                // above the navigation bar, since the decor no longer fits system
                                // windows.
                                decorView.setPadding(0, 0, 0, navigationInsets.bottom);
                                Insets imeInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime());
                                // Stored so the focus-change handler can rerun setScroll with the
                                // same keyboard height after focus moves between fields.
                                preImeInsets = imeInsets;
                                isSoftKeyboardOpened = imeInsets != null && imeInsets.bottom > 0;
                                if (isSoftKeyboardOpened) {
                                    setScroll(imeInsets, v);
                                } else {
                                    // Keyboard closed: detach the listeners from the tracked input
                                    // so caret moves stop scrolling the window, remember its caret
                                    // bottom, and scroll back to the top.
                                    if (preInputView != null) {
                                        preInputView.setSelectionChangeListener(null);
                                        preInputView.setOnFocusChangeListener(null);
                                        preFocusRectBottom = mFocusRect.bottom - preInputView.getScrollY();
                                        preInputView = null;
                                    } else {
                                        preFocusRectBottom = 0;
                                    }
                                    v.setScrollY(0);
                                }
                                return insets;
                            }

                            // Picks the focused input, answer first and then description. If it
                            // differs from the tracked one, the selection and focus listeners move
                            // to it. With no focused input, the window scroll resets and the
                            // keyboard is treated as closed. The imeInsets captured when a
                            // listener is attached are reused for every later caret move on that
                            // field.
                            private void setScroll(Insets imeInsets, View v) {
                                SelectionChangeEditText currentInputView = null;
                                if (puzzleDescriptionPanel_inputAnswer != null && puzzleDescriptionPanel_inputAnswer.hasFocus()) {
                                    currentInputView = puzzleDescriptionPanel_inputAnswer;
                                } else if (puzzleDescriptionPanel_explain != null && puzzleDescriptionPanel_explain.hasFocus()) {
                                    currentInputView = puzzleDescriptionPanel_explain;
                                }
                                if (currentInputView != null) {
                                    if (preInputView != currentInputView) {
                                        if (preInputView != null) {
                                            preInputView.setSelectionChangeListener(null);
                                            preInputView.setOnFocusChangeListener(null);
                                        }
                                        // Reset so the first selection event on the new input
                                        // computes a scroll, unless its caret bottom happens to be
                                        // 0.
                                        preFocusRectBottom = 0;
                                        SelectionChangeEditText inputView = currentInputView;
                                        currentInputView.setSelectionChangeListener(new SelectionChangeEditText.SelectionChangeListener() {

                                            @Override
                                            public void onSelectionChanged(SelectionChangeEditText editText, int selStart, int selEnd) {
                                                // Caret rect bottom minus the field's own scroll
                                                // gives the caret's bottom as seen on screen within
                                                // the field.
                                                inputView.getFocusedRect(mFocusRect);
                                                int focusRectBottom = mFocusRect.bottom - editText.getScrollY();
                                                if (focusRectBottom != preFocusRectBottom) {
                                                    preFocusRectBottom = focusRectBottom;
                                                    inputView.getLocationOnScreen(mViewLocation);
                                                    // emptyInterval is the space between the caret
                                                    // bottom and the bottom of the decor, measured as if
                                                    // the decor were not scrolled, since its scrollY is
                                                    // added back to the on-screen y. Example: decor
                                                    // height 2000, field at y 1300, scrollY 0 and caret
                                                    // bottom 120 give 580. With a 900 px keyboard, the
                                                    // decor scrolls by 320 so the caret sits just above
                                                    // the keyboard. With room to spare, the scroll
                                                    // resets to 0.
                                                    int emptyInterval = v.getHeight() - (mViewLocation[1] + v.getScrollY() + focusRectBottom);
                                                    if (emptyInterval < imeInsets.bottom) {
                                                        decorView.setScrollY(imeInsets.bottom - emptyInterval);
                                                    } else {
                                                        decorView.setScrollY(0);
                                                    }
                                                }
                                            }
                                        });
                                        currentInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View focusedView, boolean hasFocused) {
                                                // When the tracked field loses focus, this one-shot
                                                // handler removes itself. If the field is still
                                                // tracked, it hands over to setScroll, so tracking
                                                // moves to the newly focused field or the scroll
                                                // resets.
                                                if (hasFocused == false) {
                                                    focusedView.setOnFocusChangeListener(null);
                                                    if (preInputView == inputView) {
                                                        inputView.setSelectionChangeListener(null);
                                                        preInputView = null;
                                                        preFocusRectBottom = mFocusRect.bottom - focusedView.getScrollY();
                                                        setScroll(preImeInsets, v);
                                                    }
                                                }
                                            }
                                        });
                                        preInputView = currentInputView;
                                    }
                                } else {
                                    // No input has focus although the insets report a keyboard:
                                    // stop tracking, reset the scroll and clear the open flag.
                                    if (preInputView != null) {
                                        preInputView.setSelectionChangeListener(null);
                                        preInputView.setOnFocusChangeListener(null);
                                        preInputView = null;
                                    }
                                    decorView.setScrollY(0);
                                    isSoftKeyboardOpened = false;
                                }
                            }
                        });
                    }
                }
                // In view mode nothing is editable, so the soft input mode becomes resize plus
                // always-hidden, overriding the mode set above for either API level.
                if (puzzleRootEntity != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                // Makes the window fill the screen, anchored at the bottom, and passes the changed
                // attributes to the dialog.
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.onWindowAttributesChanged(layoutParams);
            }
        }
        // Counters show typed length over the limit; for example, 7 characters in the answer shows
        // "7/20". They start at 0 and update after each text change.
        puzzleDescriptionPanel_inputAnswerCount.setText(String.format(Locale.ENGLISH, "%d/%d", 0, inputAnswerLength));
        puzzleDescriptionPanel_inputAnswer.addTextChangedListener(new TextWatcherImp() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    puzzleDescriptionPanel_inputAnswerCount.setText(String.format(Locale.ENGLISH, "%d/%d", s.length(), inputAnswerLength));
                }
            }
        });
        puzzleDescriptionPanel_explainCount.setText(String.format(Locale.ENGLISH, "%d/%d", 0, puzzleDescriptionLength));
        puzzleDescriptionPanel_explain.addTextChangedListener(new TextWatcherImp() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    puzzleDescriptionPanel_explainCount.setText(String.format(Locale.ENGLISH, "%d/%d", s.length(), puzzleDescriptionLength));
                }
            }
        });
        // Both switches start on and are then set per mode below.
        puzzleDescriptionPanel_manyTimes.setSwitchOn(true);
        puzzleDescriptionPanel_showAllUser.setSwitchOn(true);
        int colorFF583C = ContextCompat.getColor(inflater.getContext(), R.color.color_ff583c);
        int color80B = ContextCompat.getColor(inflater.getContext(), R.color.yc_80b);
        // View mode: lock the answer field, disable every setting and fade it to half opacity,
        // swap the description editor for read-only text, and relabel submit as the end action.
        if (puzzleRootEntity != null) {
            this.puzzleDescriptionPanel_inputAnswer.setFocusable(false);
            this.puzzleDescriptionPanel_inputAnswer.setEnabled(false);
            // The real answer is shown only when isLogin returns true for the puzzle's user id;
            // otherwise a placeholder string is shown.
            if (BaseUserConfig.ins().isLogin(puzzleRootEntity.getUserId())) {
                puzzleDescriptionPanel_inputAnswer.setText(puzzleRootEntity.getAnswer());
            } else {
                puzzleDescriptionPanel_inputAnswer.setText(R.string.create_puzzle_no_edit_state_answer);
            }
            puzzleDescriptionPanel_inputAnswerCount.setVisibility(View.GONE);
            puzzleDescriptionPanel_llInputAnswer.setBackgroundResource(0);
            puzzleDescriptionPanel_allUser.setEnabled(false);
            puzzleDescriptionPanel_allUser.setAlpha(0.5F);
            puzzleDescriptionPanel_mcUser.setEnabled(false);
            puzzleDescriptionPanel_mcUser.setAlpha(0.5F);
            puzzleDescriptionPanel_ll_countTime.setEnabled(false);
            puzzleDescriptionPanel_ll_countTime.setAlpha(0.5F);
            puzzleDescriptionPanel_handMovementTime.setEnabled(false);
            puzzleDescriptionPanel_handMovementTime.setAlpha(0.5F);
            puzzleDescriptionPanel_manyTimes.setEnabled(false);
            puzzleDescriptionPanel_manyTimes.setAlpha(0.5F);
            puzzleDescriptionPanel_showAllUser.setEnabled(false);
            puzzleDescriptionPanel_showAllUser.setAlpha(0.5F);
            puzzleDescriptionPanel_explain.setVisibility(View.GONE);
            puzzleDescriptionPanel_explainText.setVisibility(View.VISIBLE);
            puzzleDescriptionPanel_explainCount.setVisibility(View.GONE);
            puzzleDescriptionPanel_submit.setText(R.string.end_puzzle);
            // In this mode these flags only drive the switch display, because submit ends the
            // puzzle instead of calling createPuzzle.
            if (puzzleRootEntity.getIsMultiple() == 0) {
                isMultiple = true;
                puzzleDescriptionPanel_manyTimes.setSwitchOn(false);
            } else {
                isMultiple = false;
                puzzleDescriptionPanel_manyTimes.setSwitchOn(true);
            }
            if (puzzleRootEntity.getIsShowAnswers() == 0) {
                isShowAnswers = true;
                puzzleDescriptionPanel_showAllUser.setSwitchOn(false);
            } else {
                isShowAnswers = false;
                puzzleDescriptionPanel_showAllUser.setSwitchOn(true);
            }
            // Participants 0 highlights the all-users option with participants=false; any other
            // value highlights the on-mic option.
            if (puzzleRootEntity.getParticipants() == 0) {
                participants = false;
                puzzleDescriptionPanel_allUser.setTextColor(colorFF583C);
                puzzleDescriptionPanel_allUser.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_round_20);
                puzzleDescriptionPanel_mcUser.setTextColor(color80B);
                puzzleDescriptionPanel_mcUser.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
            } else {
                participants = true;
                puzzleDescriptionPanel_mcUser.setTextColor(colorFF583C);
                puzzleDescriptionPanel_mcUser.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_round_20);
                puzzleDescriptionPanel_allUser.setTextColor(color80B);
                puzzleDescriptionPanel_allUser.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
            }
            // A duration of 0 shows the hand-end option as chosen; otherwise the timer option is
            // highlighted and its text is set below as the count plus the minute plural.
            if (puzzleRootEntity.getDuration() == 0) {
                manualEnd();
            } else {
                this.puzzleDescriptionPanel_line.setBackgroundColor(getResources().getColor(R.color.color_ff583c));
                this.puzzleDescriptionPanel_edit.setBackgroundResource(R.drawable.public_icn_edit_grey_selected_36);
                puzzleDescriptionPanel_countTime.setTextColor(colorFF583C);
                puzzleDescriptionPanel_ll_countTime.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_round_20);
                puzzleDescriptionPanel_handMovementTime.setTextColor(color80B);
                puzzleDescriptionPanel_handMovementTime.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
            }
            puzzleDescriptionPanel_explainText.setText(puzzleRootEntity.getDescription());
            Context context = puzzleDescriptionPanel_countTime.getContext();
            int duration = puzzleRootEntity.getDuration();
            if (duration != 0) {
                // For example, a duration of 5 gives "5" followed by the puzzle_minute plural
                // chosen for 5.
                String countTime = duration + context.getResources().getQuantityString(R.plurals.puzzle_minute, duration, duration);
                puzzleDescriptionPanel_countTime.setText(countTime);
            }
            puzzleDescriptionPanel_ll_explain.setBackgroundResource(0);
            // Without its container box, the answer text no longer needs the left inset, so the
            // margin is zeroed.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) puzzleDescriptionPanel_inputAnswer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.leftMargin = 0;
                puzzleDescriptionPanel_inputAnswer.setLayoutParams(layoutParams);
            }
        } else {
            // Create mode uses the values handed to setPuzzleRootEntity. When that was never
            // called, it uses the field defaults: hand-end, on-mic only, multiple guesses and
            // shown answers.
            puzzleDescriptionPanel_submit.setText(R.string.accompany_group_create);
            puzzleDescriptionPanel_explain.setVisibility(View.VISIBLE);
            puzzleDescriptionPanel_explainText.setVisibility(View.GONE);
            puzzleDescriptionPanel_llInputAnswer.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
            puzzleDescriptionPanel_manyTimes.setSwitchOn(isMultiple);
            puzzleDescriptionPanel_showAllUser.setSwitchOn(isShowAnswers);
            // A preset duration above 0 is written out and highlighted; 0 falls back to the
            // hand-end styling.
            if (duration == 0) {
                manualEnd();
            } else {
                String countTime = duration + puzzleDescriptionPanel_countTime.getContext().getResources().getQuantityString(R.plurals.puzzle_minute, duration, duration);
                puzzleDescriptionPanel_countTime.setText(countTime);
                this.puzzleDescriptionPanel_line.setBackgroundColor(getResources().getColor(R.color.color_ff583c));
                this.puzzleDescriptionPanel_edit.setBackgroundResource(R.drawable.public_icn_edit_grey_selected_36);
                puzzleDescriptionPanel_countTime.setTextColor(colorFF583C);
                puzzleDescriptionPanel_ll_countTime.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_round_20);
                puzzleDescriptionPanel_handMovementTime.setTextColor(color80B);
                puzzleDescriptionPanel_handMovementTime.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
            }
            if (participants == false) {
                puzzleDescriptionPanel_allUser.setTextColor(colorFF583C);
                puzzleDescriptionPanel_allUser.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_round_20);
                puzzleDescriptionPanel_mcUser.setTextColor(color80B);
                puzzleDescriptionPanel_mcUser.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
            } else {
                puzzleDescriptionPanel_mcUser.setTextColor(colorFF583C);
                puzzleDescriptionPanel_mcUser.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_round_20);
                puzzleDescriptionPanel_allUser.setTextColor(color80B);
                puzzleDescriptionPanel_allUser.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
            }
        }
        // Starts with both inputs unfocusable so the keyboard stays closed when the panel opens; a
        // tap on a field restores focus.
        hideSoftKeyboardAndDropFocus();
        return view;
    }

    /**
     * Single click handler for the panel, dispatching on view id; it ignores clicks once the
     * activity is gone or finishing.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                int id = v.getId();
                // With the keyboard up, the first back or close tap only hides it; the panel is
                // dismissed by a tap while the keyboard is closed.
                if (id == R.id.puzzleCreate_back || id == R.id.puzzleDescriptionPanel_close) {
                    if (isSoftKeyboardOpened) {
                        hideSoftInput();
                    } else {
                        dismiss();
                    }
                } else if (id == R.id.puzzleDescriptionPanel_list) {
                    // Opens the puzzle record screen for this room and closes the panel.
                    Intent intent = new Intent(activity, PuzzleNoteActivity.class);
                    intent.putExtra("roomId", roomId);
                    startActivity(intent);
                    dismiss();
                } else if (id == R.id.puzzleDescriptionPanel_submit) {
                    //点击结束当前谜题
                    if (puzzleRootEntity != null) {
                        // Ending needs confirmation. On yes, the DELETE is sent and the panel
                        // closes; no has no action attached. The prompt is kept in dialogHint so
                        // onDismiss can close it.
                        dialogHint = DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.whether_question, R.string.yes, new HintAction() {
                            @Override
                            public void onAction() {
                                endPuzzle(puzzleRootEntity.getPuzzleId());
                                dismiss();
                            }
                        }, R.string.no, null);
                        dialogHint.show();
                    } else {
                        // Create mode validates and posts the form; the panel stays open unless
                        // the request succeeds.
                        createPuzzle();
                    }
                } else if (id == R.id.puzzleDescriptionPanel_allUser) {
                    // All-users option: participants=false, which createPuzzle sends as "0"; the
                    // two options are styled as an exclusive pair.
                    participants = false;
                    puzzleDescriptionPanel_allUser.setTextColor(ContextCompat.getColor(puzzleDescriptionPanel_allUser.getContext(), R.color.color_ff583c));
                    puzzleDescriptionPanel_allUser.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_round_20);
                    puzzleDescriptionPanel_mcUser.setTextColor(ContextCompat.getColor(puzzleDescriptionPanel_mcUser.getContext(), R.color.yc_80b));
                    puzzleDescriptionPanel_mcUser.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
                } else if (id == R.id.puzzleDescriptionPanel_mcUser) {
                    // On-mic option: participants=true, which createPuzzle sends as "1".
                    participants = true;
                    puzzleDescriptionPanel_mcUser.setTextColor(ContextCompat.getColor(puzzleDescriptionPanel_mcUser.getContext(), R.color.color_ff583c));
                    puzzleDescriptionPanel_mcUser.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_round_20);
                    puzzleDescriptionPanel_allUser.setTextColor(ContextCompat.getColor(puzzleDescriptionPanel_allUser.getContext(), R.color.yc_80b));
                    puzzleDescriptionPanel_allUser.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
                } else if (id == R.id.puzzleDescriptionPanel_handMovementTime) {
                    manualEnd();
                } else if (id == R.id.puzzleDescriptionPanel_ll_countTime) {
                    // The timer text's tag holds the last minutes confirmed in the count dialog.
                    // Reading it back here preloads the dialog and also restores duration, so
                    // reopening after choosing hand-end brings back the earlier value. With no tag
                    // yet, duration stays as it was.
                    PuzzleSetCountDialog puzzleSetCountDialog = new PuzzleSetCountDialog();
                    Object tag = puzzleDescriptionPanel_countTime.getTag();
                    if (tag instanceof Integer) {
                        duration = (int) tag;
                        puzzleSetCountDialog.setDuration(duration);
                    }
                    puzzleSetCountDialog.setDependentActivity(getActivity());
                    puzzleSetCountDialog.setListener(new PuzzleSetCountDialog.IPuzzleSetCountDialogListener() {
                        @Override
                        public void onGetEditedContent(long editedContent) {
                            // A confirmed value becomes duration, the timer text (10 gives "10"
                            // plus the plural for 10) and the tag read on the next open.
                            duration = (int) editedContent;
                            String countTime = editedContent + puzzleDescriptionPanel_countTime.getContext().getResources().getQuantityString(R.plurals.puzzle_minute, duration, editedContent);
                            puzzleDescriptionPanel_countTime.setText(countTime);
                            puzzleDescriptionPanel_countTime.setTag(duration);
                            hideSoftKeyboardAndDropFocus();
                        }

                        @Override
                        public void dismiss() {
                            // Closing the dialog with duration still 0, because nothing was chosen
                            // or restored, reverts the timer highlighting done below back to
                            // hand-end.
                            if(duration == 0){
                                manualEnd();
                            }
                            hideSoftKeyboardAndDropFocus();
                        }

                        @Override
                        public void onResetCount() {
                        }
                    });
                    puzzleSetCountDialog.show();
                    // The timer option is highlighted as soon as the dialog opens, before any
                    // value is chosen; the dismiss callback undoes this when duration remains 0.
                    puzzleDescriptionPanel_line.setBackgroundColor(getResources().getColor(R.color.color_ff583c));
                    puzzleDescriptionPanel_edit.setBackgroundResource(R.drawable.public_icn_edit_grey_selected_36);
                    puzzleDescriptionPanel_countTime.setTextColor(ContextCompat.getColor(puzzleDescriptionPanel_countTime.getContext(), R.color.color_ff583c));
                    puzzleDescriptionPanel_ll_countTime.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_round_20);
                    puzzleDescriptionPanel_handMovementTime.setTextColor(ContextCompat.getColor(puzzleDescriptionPanel_handMovementTime.getContext(), R.color.yc_80b));
                    puzzleDescriptionPanel_handMovementTime.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
                } else if (id == R.id.puzzleDescriptionPanel_help) {
                    // Tip popup above the help icon, restyled with the dark triangle, dark
                    // background and white text, shown for 3000 ms.
                    PopupHint.make(PopupConfig.Type.DarkAbove, getActivity(), puzzleDescriptionPanel_help, R.string.open_answer_tips)
                            .redefineStyle(R.drawable.public_img_tipstriangle_80b, R.drawable.shape_solid_80b_stroke_none_radius_5dp, R.color.white)
                            .show(3000L);
                } else if (id == R.id.puzzleDescriptionPanel_manyTimes) {
                    // The switch toggles from its currently displayed state, and isMultiple
                    // follows it; createPuzzle sends the flag as 1 or 0.
                    if (puzzleDescriptionPanel_manyTimes.isSwitchOn()) {
                        isMultiple = false;
                        puzzleDescriptionPanel_manyTimes.setSwitchOn(false);
                    } else {
                        isMultiple = true;
                        puzzleDescriptionPanel_manyTimes.setSwitchOn(true);
                    }
                } else if (id == R.id.puzzleDescriptionPanel_showAllUser) {
                    // isShowAnswers follows this switch the same way and is sent as 1 or 0.
                    if (puzzleDescriptionPanel_showAllUser.isSwitchOn()) {
                        //前端只统计猜中用户不展示
                        isShowAnswers = false;
                        puzzleDescriptionPanel_showAllUser.setSwitchOn(false);
                    } else {
                        //前端展示所有人回答
                        isShowAnswers = true;
                        puzzleDescriptionPanel_showAllUser.setSwitchOn(true);
                    }
                } else if (id == R.id.puzzleDescriptionPanel_root || id == R.id.puzzleDescriptionPanel_conRoot) {
                    // Taps on the blank background only close the keyboard.
                    hideSoftInputFromWindow(v);
                }
            }
        }
    };

    /**
     * Closes the keyboard and drops input focus whenever the panel stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        hideSoftKeyboardAndDropFocus();
    }

    /**
     * Sets the mode and starting values, and must run before the view is inflated because
     * onInflateView reads them once. Passing null selects create mode, with the other arguments
     * prefilling the form. With an entity, the display is taken from the entity's own values
     * instead.
     */
    public void setPuzzleRootEntity(PuzzleRootEntity puzzleRootEntity, boolean participants, boolean isMultiple, boolean isShowAnswers, int duration) {
        this.puzzleRootEntity = puzzleRootEntity;
        this.duration = duration;
        this.participants = participants;
        this.isMultiple = isMultiple;
        this.isShowAnswers = isShowAnswers;
    }

    /**
     * Makes both inputs unfocusable so neither can hold focus or raise the keyboard, then installs
     * one-shot click listeners. A tap makes the field focusable again, focuses it, removes its
     * listener and opens the keyboard. Finally the keyboard is closed through the answer field.
     * This pairing is why a field needs a tap to become editable again after scrolling or picking
     * a duration.
     */
    private void hideSoftKeyboardAndDropFocus() {
        this.puzzleDescriptionPanel_inputAnswer.setFocusable(false);
        this.puzzleDescriptionPanel_inputAnswer.setFocusableInTouchMode(false);
        this.puzzleDescriptionPanel_inputAnswer.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                puzzleDescriptionPanel_inputAnswer.setFocusable(true);
                puzzleDescriptionPanel_inputAnswer.setFocusableInTouchMode(true);
                puzzleDescriptionPanel_inputAnswer.requestFocus();
                puzzleDescriptionPanel_inputAnswer.requestFocusFromTouch();
                puzzleDescriptionPanel_inputAnswer.setOnClickListener(null);
                SoftKeyboardUtils.showSoftInput(v.getContext(), puzzleDescriptionPanel_inputAnswer);
            }
        });

        this.puzzleDescriptionPanel_explain.setFocusable(false);
        this.puzzleDescriptionPanel_explain.setFocusableInTouchMode(false);
        this.puzzleDescriptionPanel_explain.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                puzzleDescriptionPanel_explain.setFocusable(true);
                puzzleDescriptionPanel_explain.setFocusableInTouchMode(true);
                puzzleDescriptionPanel_explain.requestFocus();
                puzzleDescriptionPanel_explain.requestFocusFromTouch();
                puzzleDescriptionPanel_explain.setOnClickListener(null);
                SoftKeyboardUtils.showSoftInput(v.getContext(), puzzleDescriptionPanel_explain);
            }
        });
        hideSoftInputFromWindow(puzzleDescriptionPanel_inputAnswer);
    }

    /**
     * Closes the keyboard through whichever field has focus, or at activity level when neither
     * does.
     */
    private void hideSoftInput() {
        if (this.puzzleDescriptionPanel_inputAnswer != null && this.puzzleDescriptionPanel_inputAnswer.hasFocus()) {
            hideSoftInputFromWindow(this.puzzleDescriptionPanel_inputAnswer);
        } else if (this.puzzleDescriptionPanel_explain != null && this.puzzleDescriptionPanel_explain.hasFocus()) {
            hideSoftInputFromWindow(this.puzzleDescriptionPanel_explain);
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                SoftKeyboardUtils.closeSoftKeyBoard(activity);
            }
        }
    }

    /**
     * Does nothing if the activity is gone or finishing.
     */
    private void hideSoftInputFromWindow(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            SoftKeyboardUtils.closeSoftKeyBoard(activity, view);
        }
    }

    /**
     * Sends DELETE to /v3/api/room/puzzle with roomId and puzzleId, with no loading indicator and
     * isShowToast enabled. It does nothing when roomId is empty, the activity is null or the id is
     * null. The caller dismisses the panel without waiting for the response.
     */
    private void endPuzzle(String puzzleId) {
        FragmentActivity activity = getActivity();
        if (!TextUtils.isEmpty(roomId) && activity != null && puzzleId != null) {
            new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback())
                    .interfaceName("/v3/api/room/puzzle")
                    .httpMethodEnum(HttpMethodEnum.DELETE)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("roomId", roomId)
                    .param("puzzleId", puzzleId)
                    .isShowToast(true)
                    .buildOwn().enqueue();
        }
    }

    /**
     * Closes the end-confirmation prompt as well, so it cannot stay on screen after the panel is
     * gone.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dialogHint != null) {
            this.dialogHint.dismiss();
        }
    }

    /**
     * Selects hand-end: duration becomes 0, hand-end is highlighted, and the timer is dimmed with
     * a grey line and edit icon. The timer text and its tag are left as they are, so the last
     * chosen minutes still show and are restored on the next open.
     */
    private void manualEnd() {
        duration = 0;
        Context context = puzzleDescriptionPanel_handMovementTime.getContext();
        puzzleDescriptionPanel_handMovementTime.setTextColor(ContextCompat.getColor(context, R.color.color_ff583c));
        puzzleDescriptionPanel_handMovementTime.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_round_20);
        puzzleDescriptionPanel_countTime.setTextColor(ContextCompat.getColor(context, R.color.yc_80b));
        puzzleDescriptionPanel_ll_countTime.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);
        this.puzzleDescriptionPanel_line.setBackgroundColor(getResources().getColor(R.color.yc_15b));
        this.puzzleDescriptionPanel_edit.setBackgroundResource(R.drawable.public_icn_edit_grey_36);
    }

    /**
     * Shown as the denominator of the answer counter.
     */
    private final static int inputAnswerLength = 20;

    /**
     * Shown as the denominator of the description counter.
     */
    private final static int puzzleDescriptionLength = 100;

    /**
     * Validates the form, then posts it to /v3/api/room/puzzle; nothing happens when roomId is
     * empty or the activity is null. The answer is required, and a present description must pass
     * the same checks. Each failed check shows a toast and returns before any request. All values
     * are sent as strings: booleans as "1" or "0", and duration as its number, with 0 for
     * hand-end.
     */
    public void createPuzzle() {
        FragmentActivity activity = getActivity();
        if (!TextUtils.isEmpty(roomId) && activity != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("roomId", roomId);
            Editable inputAnswer = this.puzzleDescriptionPanel_inputAnswer.getText();
            // Text that is blank after trimming, such as "   ", counts as no answer.
            if (inputAnswer == null || inputAnswer.length() <= 0 || TextUtils.isEmpty(inputAnswer.toString().trim())) {
                ToastUtils.showText(R.string.not_set_puzzle);
                return;
            }
            // The trimmed text is what gets checked and sent; "  apple " is sent as "apple".
            String answer = inputAnswer.toString().trim();
            // Rejects ASCII and full-width angle brackets, and any text that
            // FormatRulesUtils.isEmoji flags.
            if (answer.contains("<") || answer.contains(">") || answer.contains("＞") || answer.contains("＜")
                    || FormatRulesUtils.isEmoji(answer)) {
                ToastUtils.showText(R.string.set_puzzle_error_contain);
                return;
            }
            // Any difference between the filter's result and the input means the text held a
            // filtered word, and the answer is rejected rather than sent in altered form.
            String sensitiveWrod = SensitiveFilter.instance().get(puzzleDescriptionPanel_inputAnswer.getContext(), answer);
            if (!answer.equals(sensitiveWrod)) {
                ToastUtils.showText(R.string.set_puzzle_error);
                return;
            }
            params.put("answer", answer);
            Editable inputDescription = this.puzzleDescriptionPanel_explain.getText();
            // An empty or blank description is left out of the request.
            if (inputDescription != null && inputDescription.length() > 0 && !TextUtils.isEmpty(inputDescription.toString().trim())) {
                String description = inputDescription.toString().trim();
                if (description.contains("<") || description.contains(">") || description.contains("＞") || description.contains("＜")
                        || FormatRulesUtils.isEmoji(description)) {
                    ToastUtils.showText(R.string.set_puzzle_error_contain);
                    return;
                }
                String descriptionSensitive = SensitiveFilter.instance().get(puzzleDescriptionPanel_inputAnswer.getContext(), description);
                if (!description.equals(descriptionSensitive)) {
                    ToastUtils.showText(R.string.set_puzzle_error);
                    return;
                }
                params.put("description", description);
            }
            // Example: on-mic only, single guess, answers shown and 5 minutes give duration "5",
            // participants "1", isMultiple "0" and isShowAnswers "1".
            params.put("duration", String.valueOf(duration));
            params.put("participants", String.valueOf(participants ? 1 : 0));
            params.put("isMultiple", String.valueOf(isMultiple ? 1 : 0));
            params.put("isShowAnswers", String.valueOf(isShowAnswers ? 1 : 0));
            // On success the panel closes; on failure it stays open with the input intact, and
            // onRequestFailed adds nothing here.
            new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback() {
                @Override
                protected void onRequestSuccess(Object successData) {
                    dismiss();
                }

                @Override
                protected void onRequestFailed(int retcode, String retmsg) {

                }
            })
                    .interfaceName("/v3/api/room/puzzle")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .isShowToast(true)
                    .param(params)
                    .buildOwn().enqueue();
        }
    }

    /**
     * STYLE_NO_FRAME drops the standard dialog frame so the layout draws its own panel.
     */
    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    /**
     * Fixed value returned through DialogHint.AutoPriorityProvider.
     */
    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * Tag handed to the base dialog class.
     */
    @Override
    protected String provideTag() {
        return "PuzzleDescriptionPanel";
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoAdjustPan;
    }
}
