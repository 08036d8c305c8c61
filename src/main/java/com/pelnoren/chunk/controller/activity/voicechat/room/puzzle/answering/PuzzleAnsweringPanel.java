/*
 * Runs a full-screen, bottom-anchored dialog for answering a room puzzle. The viewer answers, the
 * puzzle creator ends the puzzle or opens its details, and everyone watches incoming answers in a
 * list. `setPuzzleAnsweringPanel` must run before the view is inflated, because `onInflateView`
 * reads the creator id and entity and `inAnimator` reads the callback's coordinates.
 * `onInflateView` binds the presenter, wires clicks and window-inset handling, picks the creator
 * or participant layout, requests the records, and plays the opening animation. The presenter
 * reports back through the `onReceived*` methods, and the host pushes live room events through the
 * public `onReceived*` entry points. Closing always goes through `outAnimator`, which calls the
 * base dismiss only after its 350 ms animation ends.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.edittext.SelectionChangeEditText;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.controller.activity.roomsub.envelope.TextWatcherImp;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.adapter.PuzzleAnsweringAdapter;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRecordsEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * Acts as the presenter's view: each `PuzzleAnsweringPanelContract.IView` callback below updates
 * widgets that `onInflateView` looked up. It also reports a fixed priority to `DialogHint`.
 */
public class PuzzleAnsweringPanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider, PuzzleAnsweringPanelContract.IView {

    /**
     * Created in the constructor but only bound to this view and the activity at the start of
     * `onInflateView`, so presenter results can arrive only after inflation has begun.
     */
    private final PuzzleAnsweringPanelPresenter presenter;
    private View puzzleAnsweringPanel_puzzleDetails;
    private BaseTextView puzzleAnsweringPanel_question;
    private BaseTextView puzzleAnsweringPanel_correctAnswers;
    private SelectionChangeEditText puzzleAnsweringPanel_submitText;
    private BaseTextView puzzleAnsweringPanel_submitBut;
    private RecyclerView puzzleAnsweringPanel_recyclerView;
    private BaseTextView puzzleAnsweringPanel_finishTips;
    private View puzzleAnsweringPanel_hasSubmitted;
    private BaseTextView puzzleAnsweringPanel_OwnShowAnswers;
    private View puzzleAnsweringPanel_ShowAnswers;
    private View puzzleAnsweringPanel_control;
    private View puzzleAnsweringPanel_notShowAnswers;
    private BaseEmojiTextView puzzleAnsweringPanel_hasSubmittedText;
    private StateFrameLayout puzzleAnsweringPanel_stateFrameLayout;
    private PuzzleRootEntity puzzleRootEntity;
    private PuzzleAnsweringAdapter puzzleAnsweringAdapter;
    /**
     * Written only by `setPuzzleAnsweringPanel` and read once in `onInflateView`, and only on the
     * non-creator path.
     */
    private boolean onWheat;
    private View puzzleAnsweringPanel_hasMc;
    private View puzzleAnsweringPanel_participants;
    private View puzzleAnsweringPanel_hasSubmit;
    private String roomId;
    /**
     * Holds 0 when no puzzle entity was supplied. `BaseUserConfig.isLogin(createUserId)` decides
     * creator versus participant behaviour in the click handler, the layout setup, the finish
     * tips, the records result and the nonce result.
     */
    private int createUserId;
    /**
     * Kept so that `onDismiss(DialogInterface)` can close a pending end-puzzle confirmation
     * together with the panel.
     */
    private DialogHint dialogHint;
    private PuzzleAnsweringPanelCallback callback;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set true only at the end of `onInflateView`. `onReceivedVoiceChatRoomAnswerPuzzle` relies on
     * it because the layout manager and adapter are null before then.
     */
    private boolean isViewCreated;
    /**
     * Written by whichever decor-view insets listener is installed, true while the IME inset
     * bottom is above 0. The close, back and hardware back handlers read it so that the keyboard
     * is closed first and the panel stays open.
     */
    private boolean isSoftKeyboardOpened;
    /**
     * Starts true so the first `inAnimator` can run. Either animation clears it until its own end
     * callback, so a close request during the 350 ms opening animation is ignored, and a second
     * close during closing does not start another animation.
     */
    private boolean isAnimatorComplete = true;
    private View puzzleAnsweringPanel_root;
    /**
     * One listener shared by all clickable views, including adapter rows, and dispatched on view
     * id. Nothing happens once the hosting activity is gone or finishing.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            final int id = v.getId();
            // With the keyboard up, the first close or back tap only hides it; a tap with the
            // keyboard down starts the closing animation.
            if (id == R.id.puzzleAnsweringPanel_close || id == R.id.puzzleAnsweringPanel_back) {
                if (isSoftKeyboardOpened) {
                    SoftKeyboardUtils.closeSoftKeyBoard(puzzleAnsweringPanel_submitText);
                } else {
                    onDismiss();
                }
            } else if (id == R.id.puzzleAnsweringPanel_tips) {
                if (puzzleRootEntity == null) {
                    return;
                }
                // The creator gets a yes/no confirmation whose yes action ends the puzzle through
                // the presenter and then animates out. Any other viewer gets the puzzle
                // description opened instead.
                if (BaseUserConfig.ins().isLogin(createUserId)) {
                    dialogHint = DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.whether_question, R.string.yes, new HintAction() {
                        @Override
                        public void onAction() {
                            presenter.onClickedFinish(roomId, puzzleRootEntity.getPuzzleId());
                            onDismiss();
                        }
                    }, R.string.no, null);
                    dialogHint.show();
                } else {
                    presenter.onClickedOpenDescription(puzzleRootEntity.getDescription());
                }
            } else if (id == R.id.puzzleAnsweringPanel_puzzleDetails) {
                if (puzzleRootEntity == null) {
                    return;
                }
                presenter.onClickedOpenDetails(roomId, puzzleRootEntity.getPuzzleId());
            } else if (id == R.id.puzzleAnsweringPanel_submitBut) {
                sendAnswer();
            } else if (id == R.id.puzzleAnsweringPanel_root) {
                SoftKeyboardUtils.closeSoftKeyBoard(puzzleAnsweringPanel_submitText);
            } else if (id == R.id.puzzleAnsweringAdapter_userHead) {
                Object tag = v.getTag();
                if (tag instanceof PuzzleUserEntity) {
                    presenter.onClickedUserAvatar((PuzzleUserEntity) tag);
                }
            } else if (id == R.id.puzzleAnsweringPanel_submitText) {
                puzzleAnsweringPanel_submitText.setFocusable(true);
            }
        }
    };

    /**
     * The presenter exists from construction, so the presenter calls in `setPuzzleAnsweringPanel`
     * callers and click handlers never see a null presenter.
     */
    public PuzzleAnsweringPanel() {
        presenter = new PuzzleAnsweringPanelPresenter();
    }

    /**
     * Evaluated once per process: on API 30 (R) and later the system pans for the IME, and below
     * that the panel lays out behind the system bars and scrolls itself.
     */
    private static final boolean canUseWindowInsets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

    /**
     * Must be called before the dialog view is created. `onInflateView` derives the creator id and
     * adapter mode from these values, and `inAnimator` calls `callback.getControlXY()` straight
     * away.
     */
    public void setPuzzleAnsweringPanel(String roomId, boolean onWheat, PuzzleRootEntity puzzleRootEntity, PuzzleAnsweringPanelCallback callback) {
        this.onWheat = onWheat;
        this.roomId = roomId;
        this.puzzleRootEntity = puzzleRootEntity;
        createUserId = puzzleRootEntity != null ? puzzleRootEntity.getUserId() : 0;
        this.callback = callback;
    }

    /**
     * Binding the presenter comes first so that the records request at the end of this method
     * already has a view to report to.
     */
    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        presenter.setIView(this, getActivity());
        View view = inflater.inflate(R.layout.puzzle_answering_panel_layout, container, false);
        BaseTextView puzzleAnsweringPanel_tips = (BaseTextView) view.findViewById(R.id.puzzleAnsweringPanel_tips);
        puzzleAnsweringPanel_tips.setOnClickListener(onBaseClickListener);
        puzzleAnsweringPanel_ShowAnswers = view.findViewById(R.id.puzzleAnsweringPanel_ShowAnswers);
        puzzleAnsweringPanel_notShowAnswers = view.findViewById(R.id.puzzleAnsweringPanel_notShowAnswers);
        puzzleAnsweringPanel_stateFrameLayout = (StateFrameLayout) view.findViewById(R.id.puzzleAnsweringPanel_stateFrameLayout);
        puzzleAnsweringPanel_finishTips = (BaseTextView) view.findViewById(R.id.puzzleAnsweringPanel_finishTips);
        puzzleAnsweringPanel_OwnShowAnswers = (BaseTextView) view.findViewById(R.id.puzzleAnsweringPanel_OwnShowAnswers);
        puzzleAnsweringPanel_puzzleDetails = view.findViewById(R.id.puzzleAnsweringPanel_puzzleDetails);
        puzzleAnsweringPanel_correctAnswers = (BaseTextView) view.findViewById(R.id.puzzleAnsweringPanel_correctAnswers);
        puzzleAnsweringPanel_question = (BaseTextView) view.findViewById(R.id.puzzleAnsweringPanel_question);
        puzzleAnsweringPanel_participants = view.findViewById(R.id.puzzleAnsweringPanel_participants);
        puzzleAnsweringPanel_hasMc = view.findViewById(R.id.puzzleAnsweringPanel_hasMc);
        puzzleAnsweringPanel_hasSubmitted = view.findViewById(R.id.puzzleAnsweringPanel_hasSubmitted);
        puzzleAnsweringPanel_hasSubmittedText = (BaseEmojiTextView) view.findViewById(R.id.puzzleAnsweringPanel_hasSubmittedText);
        puzzleAnsweringPanel_hasSubmit = view.findViewById(R.id.puzzleAnsweringPanel_hasSubmit);
        puzzleAnsweringPanel_submitBut = (BaseTextView) view.findViewById(R.id.puzzleAnsweringPanel_submitBut);
        puzzleAnsweringPanel_control = view.findViewById(R.id.puzzleAnsweringPanel_control);
        puzzleAnsweringPanel_submitBut.setOnClickListener(onBaseClickListener);
        puzzleAnsweringPanel_submitText = (SelectionChangeEditText) view.findViewById(R.id.puzzleAnsweringPanel_submitText);
        // Swaps only the button background between the empty and filled styles; the button stays
        // clickable either way. Text that is only spaces gets the filled style, but `sendAnswer`
        // trims it and sends nothing.
        puzzleAnsweringPanel_submitText.addTextChangedListener(new TextWatcherImp() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s == null || s.length() == 0) {
                    puzzleAnsweringPanel_submitBut.setBackgroundResource(R.drawable.shape_solid_20b_radius_15dp);
                } else {
                    puzzleAnsweringPanel_submitBut.setBackgroundResource(R.drawable.shape_solid_ff783c_radius_15dp);
                }
            }
        });

        // The field starts unfocusable so the keyboard does not open with the panel. The first tap
        // makes it focusable, focuses it, removes this click handler so later taps go to normal
        // editing, and shows the keyboard. `hideSoftKeyboardAndDropFocus` re-arms the same
        // sequence.
        puzzleAnsweringPanel_submitText.setFocusable(false);
        puzzleAnsweringPanel_submitText.setFocusableInTouchMode(false);
        puzzleAnsweringPanel_submitText.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                puzzleAnsweringPanel_submitText.setFocusable(true);
                puzzleAnsweringPanel_submitText.setFocusableInTouchMode(true);
                puzzleAnsweringPanel_submitText.requestFocus();
                puzzleAnsweringPanel_submitText.requestFocusFromTouch();
                puzzleAnsweringPanel_submitText.setOnClickListener(null);
                SoftKeyboardUtils.showSoftInput(v.getContext(), puzzleAnsweringPanel_submitText);
            }
        });
        // The IME send action submits through the same checks as the button. Other actions return
        // false and keep their default handling.
        puzzleAnsweringPanel_submitText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendAnswer();
                    return true;
                } else {
                    return false;
                }
            }
        });
        puzzleAnsweringPanel_recyclerView = (RecyclerView) view.findViewById(R.id.puzzleAnsweringPanel_recyclerView);
        // The adapter learns once whether the viewer is the creator. A later change of puzzle does
        // not update this mode.
        puzzleAnsweringAdapter = new PuzzleAnsweringAdapter(onBaseClickListener, BaseUserConfig.ins().isLogin(createUserId));
        linearLayoutManager = new LinearLayoutManager(puzzleAnsweringPanel_recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        puzzleAnsweringPanel_recyclerView.setLayoutManager(linearLayoutManager);
        puzzleAnsweringPanel_recyclerView.setAdapter(puzzleAnsweringAdapter);
        // The layout is put in state 1 while records load and again on retry.
        // `onReceivedPuzzleUserSuccess` sets 3 and `onReceivedFailed` sets 2. Retry re-requests
        // only when a puzzle entity exists.
        puzzleAnsweringPanel_stateFrameLayout.setState(1);
        puzzleAnsweringPanel_stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                puzzleAnsweringPanel_stateFrameLayout.setState(1);
                if (puzzleRootEntity != null) {
                    presenter.onRetry(roomId, puzzleRootEntity.getPuzzleId());
                }
            }
        });
        view.findViewById(R.id.puzzleAnsweringPanel_close).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.puzzleAnsweringPanel_back).setOnClickListener(onBaseClickListener);
        puzzleAnsweringPanel_root = view.findViewById(R.id.puzzleAnsweringPanel_root);
        // A tap on the background outside other click targets just hides the keyboard.
        puzzleAnsweringPanel_root.setOnClickListener(onBaseClickListener);
        puzzleAnsweringPanel_puzzleDetails.setOnClickListener(onBaseClickListener);

        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            final Window window = dialog.getWindow();
            // The hardware back key with the keyboard closed runs the closing animation and
            // consumes the event, so the dialog's own cancel does not skip the animation. With the
            // keyboard open it returns false, and back closes the keyboard as usual.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && !isSoftKeyboardOpened) {
                        //监听到返回键, 执行自己的操作即可
                        outAnimator(puzzleAnsweringPanel_root, puzzleAnsweringPanel_control);
                        return true;
                    }
                    return false;
                }
            });
            if (null != window) {
                // 设置导航栏的颜色
                window.setNavigationBarColor(Color.BLACK);
                // On API 30 and later the window fits the system bars and pans for the IME. This
                // listener only records whether the keyboard is visible and leaves the insets
                // unchanged.
                if (canUseWindowInsets) {
                    // 使用api30的特性
                    final View decorView = window.getDecorView();
                    if (null != decorView) {
                        WindowCompat.setDecorFitsSystemWindows(window, true);
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                final WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets, v);
                                final Insets imeInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime());
                                // For example, an IME bottom inset of 0 means closed, and 840
                                // means open.
                                isSoftKeyboardOpened = (imeInsets != null && imeInsets.bottom > 0);
                                return insets;
                            }
                        });
                    }
                } else {
                    // 自己处理软键盘的事件
                    WindowCompat.setDecorFitsSystemWindows(window, false);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    // Because the decor no longer fits the system windows here, this listener pads
                    // for the navigation bar itself and scrolls the decor view so the caret stays
                    // above the keyboard.
                    final View decorView = window.getDecorView();
                    if (null != decorView) {
                        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            // Reusable buffers for the field's screen location and focused rect.
                            // `preImeInsets` keeps the last IME insets so `setScroll` can be
                            // re-run after focus loss. `preFocusRectBottom` keeps the last caret
                            // bottom so repeated selection events with the same caret line skip
                            // the scroll math.
                            private final int[] mViewLocation = new int[2];
                            private final Rect mFocusRect = new Rect();
                            private Insets preImeInsets;
                            private int preFocusRectBottom;

                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                final WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets, v);
                                final Insets navBarInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars());
                                // The bottom padding equals the navigation bar height, so content
                                // is not drawn under it.
                                decorView.setPadding(0, 0, 0, navBarInsets.bottom);

                                preImeInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime());
                                isSoftKeyboardOpened = (preImeInsets != null && preImeInsets.bottom > 0);
                                // When the keyboard hides, the current caret bottom is recorded
                                // and the decor scroll is reset to 0, so the panel sits back in
                                // place.
                                if (isSoftKeyboardOpened) {
                                    setScroll(preImeInsets, v);
                                } else {
                                    if (null != puzzleAnsweringPanel_submitText) {
                                        preFocusRectBottom = mFocusRect.bottom - puzzleAnsweringPanel_submitText.getScrollY();
                                    } else {
                                        preFocusRectBottom = 0;
                                    }
                                    v.setScrollY(0);
                                }
                                return insets;
                            }

                            // Acts only while the answer field has focus. It installs a selection
                            // listener that recomputes the decor scroll on each caret move, plus a
                            // focus listener that undoes the scroll when focus leaves.
                            private void setScroll(Insets imeInsets, View v) {
                                SelectionChangeEditText inputView = null;
                                if (null != puzzleAnsweringPanel_submitText && puzzleAnsweringPanel_submitText.hasFocus()) {
                                    inputView = puzzleAnsweringPanel_submitText;
                                }

                                if (null != inputView) {
                                    // Reset to 0 so that the first selection event after the
                                    // keyboard opens always passes the inequality check and
                                    // computes a scroll.
                                    preFocusRectBottom = 0;
                                    final SelectionChangeEditText finalInputView = inputView;
                                    final SelectionChangeEditText finalInputView1 = inputView;
                                    inputView.setSelectionChangeListener(new SelectionChangeEditText.SelectionChangeListener() {
                                        @Override
                                        public void onSelectionChanged(SelectionChangeEditText selectionChangeEditText, int selStart, int selEnd) {
                                            finalInputView.getFocusedRect(mFocusRect);

                                            int focusRectBottom = mFocusRect.bottom - selectionChangeEditText.getScrollY();
                                            if (focusRectBottom != preFocusRectBottom) {
                                                preFocusRectBottom = focusRectBottom;

                                                finalInputView.getLocationOnScreen(mViewLocation);

                                                // `offset` is the distance from the caret bottom to
                                                // the bottom of `v`. For example, height 2000, field
                                                // top on screen 1500, scrollY 0 and caret bottom 100
                                                // give offset 400. With an IME inset of 800, 400 <
                                                // 800, so the decor scrolls by 400 and the caret
                                                // sits on the keyboard top. An offset of 900 would
                                                // reset the scroll to 0.
                                                int offset = (v.getHeight() - (mViewLocation[1] + v.getScrollY() + focusRectBottom));
                                                // 说明输入区域被键盘遮住了
                                                if (offset < imeInsets.bottom) {
                                                    decorView.setScrollY(imeInsets.bottom - offset);
                                                } else {
                                                    decorView.setScrollY(0);
                                                }
                                            }
                                        }
                                    });

                                    // On focus loss both listeners are detached and the caret
                                    // bottom is recorded. Then `setScroll` runs again; with the
                                    // field now unfocused it takes the else branch, which resets
                                    // the scroll and marks the keyboard closed.
                                    inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View focusedView, boolean hasFocus) {
                                            if (!hasFocus) {
                                                focusedView.setOnFocusChangeListener(null);
                                                finalInputView1.setSelectionChangeListener(null);

                                                int focusRectBottom = mFocusRect.bottom - focusedView.getScrollY();
                                                preFocusRectBottom = focusRectBottom;
                                                setScroll(preImeInsets, v);
                                            }
                                        }
                                    });
                                } else {
                                    // With no focused input there is nothing to keep visible, so
                                    // the scroll and the keyboard flag are reset even though the
                                    // IME inset may still be non-zero.
                                    decorView.setScrollY(0);
                                    isSoftKeyboardOpened = false;
                                }
                            }
                        });
                    }
                }
                // 设置位置
                final WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM; // 设置底部
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                // Pushes the changed attributes to the dialog so the window fills the screen and
                // is anchored to the bottom.
                dialog.onWindowAttributesChanged(wlp);
            }
        }

        // The creator gets the end-puzzle button, the details entry and their own answer area.
        // Everyone else gets the description button and the participants area.
        if (BaseUserConfig.ins().isLogin(createUserId)) {
            puzzleAnsweringPanel_tips.setText(R.string.puzzle_end_question);
            puzzleAnsweringPanel_tips.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_17);
            puzzleAnsweringPanel_tips.setTextColor(puzzleAnsweringPanel_tips.getResources().getColor(R.color.white));
            puzzleAnsweringPanel_puzzleDetails.setVisibility(View.VISIBLE);
            puzzleAnsweringPanel_OwnShowAnswers.setVisibility(View.VISIBLE);
            puzzleAnsweringPanel_participants.setVisibility(View.GONE);
        } else {
            puzzleAnsweringPanel_tips.setText(R.string.puzzle_description_question);
            puzzleAnsweringPanel_tips.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_1_radius_17);
            puzzleAnsweringPanel_tips.setTextColor(puzzleAnsweringPanel_tips.getResources().getColor(R.color.color_ff583c));
            puzzleAnsweringPanel_OwnShowAnswers.setVisibility(View.GONE);
            puzzleAnsweringPanel_puzzleDetails.setVisibility(View.GONE);

            // For a non-creator, a missing entity or an expire time of 0 shows the owner-finish
            // text up front; a later `onReceivedSetFinishTips` replaces it.
            if (puzzleRootEntity == null || puzzleRootEntity.getExpireTime() == 0) {
                puzzleAnsweringPanel_finishTips.setText(R.string.owner_finish);
            }
            if (puzzleRootEntity != null) {
                // When `onWheat` is false and the puzzle has participants, both submit views are
                // hidden and `hasMc` is shown before any records arrive; `onReceivedSuccess` can
                // change this again.
                if (!onWheat && puzzleRootEntity.hasParticipants()) {
                    puzzleAnsweringPanel_hasSubmit.setVisibility(View.GONE);
                    puzzleAnsweringPanel_hasSubmitted.setVisibility(View.GONE);
                    puzzleAnsweringPanel_hasMc.setVisibility(View.VISIBLE);
                }
            }
        }
        // Without a puzzle entity no request is sent, and the state layout stays in state 1.
        if (puzzleRootEntity != null) {
            presenter.requestPuzzleRecords(roomId, puzzleRootEntity.getPuzzleId());
        }
        // The opening animation needs `callback`. The focus reset re-arms tap-to-focus, and
        // `isViewCreated` is set last so live answers are accepted only after every field above is
        // assigned.
        inAnimator(puzzleAnsweringPanel_root, puzzleAnsweringPanel_control);
        hideSoftKeyboardAndDropFocus();
        isViewCreated = true;
        return view;
    }

    /**
     * Leaves the field unfocusable and re-armed on stop, so returning to the panel does not bring
     * the keyboard straight back.
     */
    @Override
    public void onStop() {
        super.onStop();
        hideSoftKeyboardAndDropFocus();
    }

    /**
     * Public close entry: the dialog is dismissed only when `outAnimator` finishes, or at once if
     * the animated views are missing.
     */
    public void onDismiss() {
        outAnimator(puzzleAnsweringPanel_root, puzzleAnsweringPanel_control);
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoAdjustPan;
    }

    @Override
    protected String provideTag() {
        return "PuzzleAnsweringPanel";
    }

    /**
     * Fixed value reported to `DialogHint` through `AutoPriorityProvider`.
     */
    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * The panel shrinks about its centre to scale 0 while its centre travels to the point from
     * `callback.getControlXY()`, and the root fades out. If either view is null it dismisses
     * immediately with no animation.
     */
    void outAnimator(final View root, final View showView) {
        if (root == null || showView == null) {
            super.dismiss();
            return;
        }
        if (!isAnimatorComplete) {
            return;
        }
        isAnimatorComplete = false;
        // `callback` is read without a check here, so the panel must not be closed through this
        // path before `setPuzzleAnsweringPanel` has supplied one.
        int[] controlXY = callback.getControlXY();
        final int controlX = controlXY[0];
        final int controlY = controlXY[1];
        showView.setVisibility(View.VISIBLE);
        int specWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int specHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the content's natural size, which sets the centre
        // pivot and the travel distance.
        showView.measure(specWidth, specHeight);

        final int xScaleMid = showView.getMeasuredWidth() / 2;
        final int yScaleMid = showView.getMeasuredHeight() / 2;


        showView.setPivotX(xScaleMid);
        showView.setPivotY(yScaleMid);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(showView, "scaleX", 1.0f, 0.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(showView, "scaleY", 1.0f, 0.0f);
        int[] XY = new int[2];
        showView.getLocationOnScreen(XY);
        // The translation carries the view's centre onto the control point. For example, control
        // (900, 1800), screen position (0, 600) and size 1080×1200 give centre offsets 540 and
        // 600, so the animation runs to translationX 360 and translationY 600.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(showView, "translationX", 0, controlX - (XY[0] + xScaleMid));
        ObjectAnimator translationY = ObjectAnimator.ofFloat(showView, "translationY", 0, controlY - (XY[1] + yScaleMid));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(root, "alpha", 1.0f, 0f);
        animatorSet.setDuration(350);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY).with(translationX).with(translationY).with(alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimatorComplete = true;
                // Alpha is kept at 0 after the animation, so the root does not flash back before
                // the dismiss completes. The callback is told before the base dismiss.
                root.setAlpha(0);
                if (callback != null) {
                    callback.onAnimationEnd();
                }
                PuzzleAnsweringPanel.super.dismiss();
            }
        });
        animatorSet.start();
    }

    /**
     * Mirrors `outAnimator`: the panel grows from scale 0 about its top-right corner while sliding
     * in from the control point's offsets, and the root fades in. There is no immediate-dismiss
     * fallback and no callback at the end.
     */
    void inAnimator(final View root, final View showView) {
        if (root == null || showView == null) {
            return;
        }
        if (!isAnimatorComplete) {
            return;
        }
        isAnimatorComplete = false;
        int[] controlXY = callback.getControlXY();
        final int controlX = controlXY[0];
        final int controlY = controlXY[1];
        showView.setVisibility(View.VISIBLE);
        int specWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int specHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        showView.measure(specWidth, specHeight);

        showView.setPivotX(showView.getMeasuredWidth());
        showView.setPivotY(0);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(showView, "scaleX", 0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(showView, "scaleY", 0f, 1.0f);
        int[] XY = new int[2];
        showView.getLocationOnScreen(XY);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(showView, "translationX", controlX, 0);
        // The vertical start offset is twice the measured height minus `controlY`. For example, a
        // height of 1200 and `controlY` 1800 start the slide at 600 and end it at 0.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(showView, "translationY", showView.getMeasuredHeight() + (showView.getMeasuredHeight() - controlY), 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(root, "alpha", 0, 1.0f);
        animatorSet.setDuration(350);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY).with(translationX).with(translationY).with(alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimatorComplete = true;
                root.setAlpha(1f);
            }
        });
        animatorSet.start();
    }


    /**
     * Closes a still-open end-puzzle confirmation so it does not outlive the panel.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (dialogHint != null) {
            dialogHint.dismiss();
        }
    }

    /**
     * A time of 0 shows a finished message, worded differently for the creator. Any other value is
     * shown as a formatted countdown in a bundled asset font.
     */
    @Override
    public void onReceivedSetFinishTips(long time) {
        // Null until `onInflateView` has run, so a call that arrives before inflation does
        // nothing.
        BaseTextView puzzleAnsweringPanel_finishTips = this.puzzleAnsweringPanel_finishTips;
        if (puzzleAnsweringPanel_finishTips == null) {
            return;
        }
        if (time == 0) {
            if (BaseUserConfig.ins().isLogin(createUserId)) {
                this.puzzleAnsweringPanel_finishTips.setText(R.string.puzzle_finish_tips);
            } else {
                this.puzzleAnsweringPanel_finishTips.setText(R.string.owner_finish);
            }
        } else {
            // An exception while loading the font or formatting the time is swallowed. If it is
            // thrown, `setText` is skipped and the previous text stays.
            try {
                puzzleAnsweringPanel_finishTips.setTypeface(Typeface.createFromAsset(puzzleAnsweringPanel_finishTips.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
                this.puzzleAnsweringPanel_finishTips.setText(TimeFormat.formatPuzzleTime(time));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills in the records once: the creator's answer line, the viewer's own submission state, the
     * input hint, whether answers are revealed, and the two counters.
     */
    @Override
    public void onReceivedSuccess(PuzzleRecordsEntity puzzleRecordsEntity) {
        if (puzzleRecordsEntity == null) {
            return;
        }
        //主播
        boolean isSelfCreator = BaseUserConfig.ins().isLogin(createUserId);

        //显示谜底
        if (isSelfCreator) {
            puzzleAnsweringPanel_OwnShowAnswers.setVisibility(View.VISIBLE);
            puzzleAnsweringPanel_participants.setVisibility(View.GONE);
            String answer = puzzleAnsweringPanel_OwnShowAnswers.getResources().getString(R.string.puzzle_note_answer) + puzzleRecordsEntity.getAnswer();
            puzzleAnsweringPanel_OwnShowAnswers.setText(answer);
        } else {
            puzzleAnsweringPanel_OwnShowAnswers.setVisibility(View.GONE);
            puzzleAnsweringPanel_participants.setVisibility(View.VISIBLE);
        }
        //我的提交
        String content = puzzleRecordsEntity.getContent();
        // With no current room manager, or no member entry for the logged-in user, the member
        // stays null. On a puzzle with participants that selects the `hasMc` view below.
        VoiceChatRoomManager instance = VoiceChatRoomManager.currentNullableInstance();
        VoiceChatRoomMemberEntity voiceChatRoomMemberEntity = null;
        if (instance != null) {
            voiceChatRoomMemberEntity = instance.provideConsole().member().queryMemberByUserId(BaseUserConfig.ins().getUserIdInt());
        }
        if (puzzleRecordsEntity.hasParticipants()) {
            //麦上
            if (voiceChatRoomMemberEntity != null && !voiceChatRoomMemberEntity.isCompere() && !isSelfCreator) {
                // Only a room member who is neither compere nor creator gets the submit area. They
                // see their previous submission when `content` is non-empty, and the empty input
                // otherwise.
                puzzleAnsweringPanel_hasMc.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(content)) {
                    puzzleAnsweringPanel_hasSubmittedText.setText(content);
                    puzzleAnsweringPanel_hasSubmitted.setVisibility(View.VISIBLE);
                    puzzleAnsweringPanel_hasSubmit.setVisibility(View.GONE);
                } else {
                    puzzleAnsweringPanel_hasSubmitted.setVisibility(View.GONE);
                    puzzleAnsweringPanel_hasSubmit.setVisibility(View.VISIBLE);
                }
            } else {
                puzzleAnsweringPanel_hasMc.setVisibility(View.VISIBLE);
                puzzleAnsweringPanel_hasSubmitted.setVisibility(View.GONE);
                puzzleAnsweringPanel_hasSubmit.setVisibility(View.GONE);
            }
        } else {
            //非麦
            puzzleAnsweringPanel_hasMc.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(content)) {
                puzzleAnsweringPanel_hasSubmittedText.setText(content);
                puzzleAnsweringPanel_hasSubmitted.setVisibility(View.VISIBLE);
                puzzleAnsweringPanel_hasSubmit.setVisibility(View.GONE);
            } else {
                puzzleAnsweringPanel_hasSubmitted.setVisibility(View.GONE);
                puzzleAnsweringPanel_hasSubmit.setVisibility(View.VISIBLE);
            }
        }
        //是否可以重复
        if (puzzleRecordsEntity.hasMultiple()) {
            // The hint tells the viewer whether repeated answers are allowed.
            puzzleAnsweringPanel_submitText.setHint(R.string.puzzle_multiple);
        } else {
            puzzleAnsweringPanel_submitText.setHint(R.string.only_one_answer);
        }
        //有没有显示谜底
        if (puzzleRecordsEntity.hasShowAnswers() || isSelfCreator) {
            // The creator always sees the answers section; other viewers see it only when the
            // records say answers are shown.
            puzzleAnsweringPanel_ShowAnswers.setVisibility(View.VISIBLE);
            puzzleAnsweringPanel_notShowAnswers.setVisibility(View.GONE);
        } else {
            puzzleAnsweringPanel_ShowAnswers.setVisibility(View.GONE);
            puzzleAnsweringPanel_notShowAnswers.setVisibility(View.VISIBLE);
        }
        //答对用户，答题人数
        onReceivedWinnerUserNum(puzzleRecordsEntity.getWinnerUser(), puzzleRecordsEntity.getAnswerNum());
    }


    @Override
    public void onClickedUserAvatar(BaseUserEntity baseUserEntity) {
        if (callback != null) {
            callback.openUserPanel(baseUserEntity);
        }
    }

    /**
     * The winner count goes to `correctAnswers` and the answer count to `question`; both views are
     * tagged with `answerNum`.
     */
    @Override
    public void onReceivedWinnerUserNum(int winnerUser, int answerNum) {
        puzzleAnsweringPanel_correctAnswers.setText(String.valueOf(winnerUser));
        puzzleAnsweringPanel_correctAnswers.setTag(answerNum);

        puzzleAnsweringPanel_question.setText(String.valueOf(answerNum));
        puzzleAnsweringPanel_question.setTag(answerNum);
    }

    /**
     * Clearing the input, closing the keyboard and forwarding the message all happen only when a
     * callback is set; without one the result is dropped.
     */
    @Override
    public void onReceivedSubmissionAnswers(PuzzleMessageEntity puzzleMessageEntity) {
        if (callback != null) {
            puzzleAnsweringPanel_submitText.setText("");
            SoftKeyboardUtils.closeSoftKeyBoard(puzzleAnsweringPanel_submitText);
            callback.onReceivedVoiceChatRoomAnswerPuzzle(puzzleMessageEntity);
        }
    }

    /**
     * Only for a single-answer puzzle (`getIsMultiple()` other than 1) and a non-creator viewer:
     * the input is swapped for the submitted view showing the returned text. For a multi-answer
     * puzzle the input stays available.
     */
    @Override
    public void onReceivedSubmissionNonce(String submissionNonce) {
        if (puzzleRootEntity != null && puzzleRootEntity.getIsMultiple() != 1 && !BaseUserConfig.ins().isLogin(createUserId)) {
            puzzleAnsweringPanel_hasSubmit.setVisibility(View.GONE);
            puzzleAnsweringPanel_hasSubmitted.setVisibility(View.VISIBLE);
            puzzleAnsweringPanel_hasSubmittedText.setText(submissionNonce);
        }
    }

    /**
     * The adapter gets the puzzle description together with the user list. A non-empty list
     * scrolls smoothly to the last item, and the state layout moves to 3 even when the list is
     * empty.
     */
    @Override
    public void onReceivedPuzzleUserSuccess(ArrayList<PuzzleUserEntity> list) {
        String description = puzzleRootEntity != null ? puzzleRootEntity.getDescription() : null;
        puzzleAnsweringAdapter.addData(description, list);
        //滚动到底部
        if (list != null && list.size() != 0) {
            puzzleAnsweringPanel_recyclerView.smoothScrollToPosition(puzzleAnsweringAdapter.getItemCount() - 1);
        }
        if (puzzleAnsweringPanel_stateFrameLayout != null) {
            puzzleAnsweringPanel_stateFrameLayout.setState(3);
        }
    }

    /**
     * A rejected submission hides both the input and the submitted view, shows the `hasMc` view
     * and posts a toast.
     */
    @Override
    public void onReceivedSubmissionAnswersFailed() {
        puzzleAnsweringPanel_hasSubmit.setVisibility(View.GONE);
        puzzleAnsweringPanel_hasSubmitted.setVisibility(View.GONE);
        puzzleAnsweringPanel_hasMc.setVisibility(View.VISIBLE);
        ToastUtils.showText(R.string.puzzle_this_time_mc);
    }


    @Override
    public void onReceivedFailed() {
        if (puzzleAnsweringPanel_stateFrameLayout != null) {
            puzzleAnsweringPanel_stateFrameLayout.setState(2);
        }
    }

    /**
     * Host entry for a changed puzzle: a null entity is ignored. Otherwise the finish tips are
     * refreshed from its expire time and the presenter is told.
     */
    public void onReceivedRoomPuzzleChanged(PuzzleRootEntity puzzleRootEntity) {
        if (puzzleRootEntity != null) {
            onReceivedSetFinishTips(puzzleRootEntity.getExpireTime());
            presenter.onReceivedRoomPuzzleChanged(puzzleRootEntity);
        }
    }

    /**
     * Host entry for a live answer: it is ignored until the view exists. The list follows new
     * answers only if the reader was already at the bottom.
     */
    public void onReceivedVoiceChatRoomAnswerPuzzle(VoiceChatRoomPuzzleAnswerMessage voiceChatRoomPuzzleAnswerMessage) {
        if (!isViewCreated) {
            return;
        }
        boolean needScroll = false;
        // The auto-scroll decision is taken before the item is added. It needs the last item to be
        // visible and either its top above 0 or more than half of it on screen. For example, with
        // list height 1000 and last item height 150, a top of 900 leaves 100 > 75 and scrolls,
        // while a top of 960 leaves 40 and does not.
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        if (lastVisibleItemPosition == puzzleAnsweringAdapter.getItemCount() - 1) {
            RecyclerView.ViewHolder viewHolder = puzzleAnsweringPanel_recyclerView.findViewHolderForAdapterPosition(lastVisibleItemPosition);
            if (null != viewHolder && (viewHolder.itemView.getTop() < 0 || puzzleAnsweringPanel_recyclerView.getHeight() - viewHolder.itemView.getTop() > viewHolder.itemView.getHeight() / 2F)) {
                //已经在底部或者最底部的一部分显示在界面上
                needScroll = true;
            }
        }
        presenter.onReceivedVoiceChatRoomAnswerPuzzle(voiceChatRoomPuzzleAnswerMessage);
        onReceivedWinnerUserNum(voiceChatRoomPuzzleAnswerMessage.getWinnerUser(), voiceChatRoomPuzzleAnswerMessage.getAnswerNum());
        // Once the adapter holds 300 items or more, the oldest item is removed before each new one
        // is appended, so the count does not grow past that point.
        if (puzzleAnsweringAdapter.getItemCount() >= 300) {
            puzzleAnsweringAdapter.removeItem(0);
        }
        puzzleAnsweringAdapter.addData(voiceChatRoomPuzzleAnswerMessage);
        //滚动到底部
        if (linearLayoutManager != null && needScroll) {
            linearLayoutManager.scrollToPosition(puzzleAnsweringAdapter.getItemCount() - 1);
        }
    }

    /**
     * The closing animation starts before the presenter is told that the puzzle-end frame arrived.
     */
    public void onReceivedRoomPuzzleEndSpringFrame() {
        onDismiss();
        presenter.onReceivedRoomPuzzleEndSpringFrame();
    }

    /**
     * The trimmed answer is sent only if it is non-empty, unchanged by the sensitive-word filter,
     * free of ASCII and full-width angle brackets, and not flagged as emoji. The first failing
     * check picks the toast.
     */
    private void sendAnswer() {
        Editable text = puzzleAnsweringPanel_submitText.getText();
        if (text != null) {
            String answer = text.toString().trim();
            if (!TextUtils.isEmpty(answer)) {
                String filteredAnswer = SensitiveFilter.instance().get(puzzleAnsweringPanel_submitText.getContext(), answer);
                // Any difference between the filtered and original text counts as containing a
                // sensitive word, so an answer that the filter only masks partly is also rejected.
                if (!answer.equals(filteredAnswer)) {
                    ToastUtils.showText(R.string.set_puzzle_answer_error);
                } else if (answer.contains("<") || answer.contains(">") || answer.contains("＞") || answer.contains("＜") || FormatRulesUtils.isEmoji(answer)) {
                    ToastUtils.showText(R.string.set_puzzle_answering_error_contain);
                } else if (puzzleRootEntity != null) {
                    // This needs puzzleRootEntity to be non-null, so the answer is dropped when
                    // there is no puzzle entity.
                    presenter.onClickedSubmissionAnswers(answer, roomId, puzzleRootEntity.getPuzzleId());
                }
            }
        }
    }

    /**
     * Makes the field unfocusable and reinstalls the one-shot tap handler from `onInflateView`.
     * The next tap focuses the field and shows the keyboard again.
     */
    private void hideSoftKeyboardAndDropFocus() {
        puzzleAnsweringPanel_submitText.setFocusable(false);
        puzzleAnsweringPanel_submitText.setFocusableInTouchMode(false);
        puzzleAnsweringPanel_submitText.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                puzzleAnsweringPanel_submitText.setFocusable(true);
                puzzleAnsweringPanel_submitText.setFocusableInTouchMode(true);
                puzzleAnsweringPanel_submitText.requestFocus();
                puzzleAnsweringPanel_submitText.requestFocusFromTouch();
                puzzleAnsweringPanel_submitText.setOnClickListener(null);
                SoftKeyboardUtils.showSoftInput(v.getContext(), puzzleAnsweringPanel_submitText);
            }
        });
    }
}
