/*
 * Builds and drives the main overlay of a voice chat room. It looks up the room's views once in
 * onInitViews and lends its containers to game code through the onProvide methods. It moves the
 * chat area, gift tracks, enter-room banner and room-activity slot around whenever the play mode
 * or the guess-word phase changes, mostly by rewriting ConstraintLayout constraints and margins on
 * views that already exist. A ChatHolder built on first use receives chat traffic and keyboard
 * changes, while clicks, taps and panel requests go out through a VoiceChatRoomMainCallback. That
 * callback must be set through providePresenter(callback) first, because most paths use it without
 * a null check. Treasure-box callbacks share mLastTreasureBoxCount, and the two vertical offset
 * fields are combined by refreshElementsVerticalOffset to shift the puzzle/vote column, float
 * window and treasure area.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAppearAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAppearAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter;
import com.pelnoren.chunk.app.utils.ClickEventDelegate;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.EmoteView;
import com.pelnoren.chunk.app.widget.PraiseEffectView;
import com.pelnoren.chunk.app.widget.RoomTreasureBoxAndRedPacketCountView;
import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackView;
import com.pelnoren.chunk.app.widget.helper.ViewVisibilityHelper;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.view.holder.ReceiveEnterRoomKBeanHolder;
import com.pelnoren.chunk.controller.activity.voicechat.chat.ChatHolder;
import com.pelnoren.chunk.controller.activity.voicechat.chat.ChatHolderCallback;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.FloatWindowHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.VoiceChatRoomScreenRecordingHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.dialog.guess.room.GuessWordScreenRecordDialog;
import com.pelnoren.chunk.controller.dialog.room.ReceivedRoomActivityRewardDialog;
import com.pelnoren.chunk.controller.dialog.user.personality.PersonalityDressUpDialog;
import com.pelnoren.chunk.controller.fragment.voicechat.room.main.VoiceChatRoomMainCallback;
import com.pelnoren.chunk.controller.fragment.voicechat.room.main.VoiceChatRoomMainContract;
import com.pelnoren.chunk.controller.fragment.voicechat.room.main.VoiceChatRoomMainModel;
import com.pelnoren.chunk.controller.fragment.voicechat.room.main.VoiceChatRoomMainPresenter;
import com.pelnoren.chunk.model.emotes.EmoteLoader;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.party.R;

import java.util.List;

public class VoiceChatRoomMainFragment
        extends BaseMVPFrameFragment2<VoiceChatRoomMainContract.IPresenter, VoiceChatRoomMainContract.IModel>
        implements VoiceChatRoomMainContract.IView {
    /**
     * Starts as null, so the first call to any mode-change method always takes the "mode changed"
     * branch. The guess and wrap-center methods return early when their mode is already current,
     * while the chat method uses a repeat call to toggle the game box.
     */
    private VoiceRoomPlayModeEnum currentPlayMode;
    /**
     * Set by providePresenter(callback). Only onConfigurationChanged checks it for null; every
     * other use dereferences it directly.
     */
    private VoiceChatRoomMainCallback mVoiceChatRoomMainCallback;

    // Root
    private ConstraintLayout voiceChatRoomMain_cl_root;
    /**
     * Receives the float window holder's views. refreshElementsVerticalOffset shifts it
     * vertically, and mTouchBelowRecyclerViewListener forwards touches to it.
     */
    private FrameLayout voiceChatRoomMain_fl_floatWindow;

    // bottom full screen
    private ViewGroup voiceChatRoomMain_cl_container;
    /**
     * In the gaming layer, switchLayerInGuessWord inserts the gift track content view next to this
     * container in its parent's child order.
     */
    private FrameLayout voiceChatRoomMain_fl_gameResultContainer;

    // 聊天状态时，麦序需要单独占一个位置
    private ViewGroup voiceChatRoomMain_cl_membersContainer;
    /**
     * Handed out by onProvideGameBoxContainer; onInitViews gives it a negative top margin equal to
     * the status bar height.
     */
    private ViewGroup voiceChatRoomMain_cl_gameBoxContainer;
    // 包裹中间的游戏状态
    private ViewGroup voiceChatRoomMain_cl_gameCenterAreaContainer;
    // 猜画画的浮层
    private FrameLayout voiceChatRoomMain_fl_guessDrawTitleContainer;
    // top full screen
    private ViewGroup voiceChatRoomMain_cl_threeContainer;
    /**
     * Shows the remaining treasure-box time, formatted with TimeFormat.formatDurationCeil. Its
     * text colour and background are restyled from the current TreasureBoxImageEnum.
     */
    private TextView roomMainFragment_btv_treasureBoxTimeCountDown;
    /**
     * Its visibility is driven through mTreasureBoxAreaVisibilityHelper under two keys (box
     * appeared, game process) rather than by direct setVisibility calls.
     */
    private FrameLayout roomMainFragment_fl_treasureBoxArea;
    /**
     * Space whose screen position is the fly-out target of the treasure-box appear animation.
     */
    private Space roomMainFragment_s_treasureBoxAreaAnchor;
    /**
     * Inflated at most once into treasureBoxAppearAnimationView; after inflation it has no parent,
     * which the null-parent check in onReceivedNextTreasureBoxAnimation relies on.
     */
    private ViewStub roomMainFragment_vs_burstTreasureBoxAppear;
    private ImageView roomMainFragment_iv_treasureBox;
    private RoomTreasureBoxAndRedPacketCountView roomMainFragment_rtbarpcv_treasureBoxCount;
    /**
     * Shown while text input is open and hidden when it closes. A click on it closes the keyboard
     * and stows the chat input. The guess-word phase methods switch its bottom constraint between
     * the parent bottom and the top of the chat-area indicator.
     */
    private View guessChatHolder_v_inputMongolia;
    /**
     * Enter-room banner container; every mode and phase method re-anchors it, and
     * switchLayerInGuessWord moves it to a new index in its parent.
     */
    private View guessChatHolder_fl_enterRoomRoot;
    private View guessChatHolder_ll_enterRoomRoot;
    private BaseTextView guessChatHolder_ll_enterRoomUser;
    /**
     * Its constraints mark where the chat area begins. Mode methods attach it below the members
     * container or the center area, or pin it to the parent bottom with a computed bottom margin.
     */
    private View voiceChatRoomMain_v_chatAreaTopIndicator;
    private LinearLayout guessChatHolderExtend_ll_moreMessage;
    /**
     * Hosts the ChatHolder root view. In the guess-word gaming state it is translated up by the
     * keyboard height instead of offsetting the chat list.
     */
    private FrameLayout voiceChatRoomMain_fl_chatControl;
    /**
     * Car decoration player; showCarDecorationAnim sets its bottom margin and keeps exactly one
     * end listener attached.
     */
    private CarDecorationAnimationView voiceChatRoomMain_vs_carDecoration;
    /**
     * Light and ribbon effects for a correct song guess; they are made visible only when their
     * animation entity is ready and are hidden again by
     * onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie.
     */
    private AutoHeightDefaultAnimationView voiceChatRoomMain_ahav_guessSongLightLottie;
    private AutoHeightDefaultAnimationView voiceChatRoomMain_ahav_guessSongRibbonLottie;
    /**
     * Vertical column that receives the puzzle frame and the vote frame, each inserted at index 0
     * when first needed.
     */
    private LinearLayout voiceChatRoomMain_ll_puzzleVoteControl;
    /**
     * Comes from a separately inflated layout and is not in the view tree until
     * onReceivedRoomPuzzleChanged adds it to the puzzle/vote column.
     */
    private FrameLayout voiceChatRoomMain_fl_puzzleControl;
    private BaseTextView voiceChatRoomMain_fl_puzzleTime;
    private View voiceChatRoomMain_btv_vote;
    private View voiceChatRoomMain_ll_vote;
    /**
     * Also from a separate layout; onReceivedVoteStarted attaches it to the column and
     * onReceivedVoteFinished removes it.
     */
    private FrameLayout voiceChatRoomMain_fl_vote;
    private ImageView voiceChatRoomMain_iv_vote;
    private BaseTextView voiceChatRoomMain_btv_voteTimeCountDown;
    /**
     * Wrapper of both gift tracks. Its top margin is rewritten per mode and phase, and
     * switchLayerInGuessWord moves it between parent positions.
     */
    private View voiceChatRoomMain_ll_giftTrackContentView;
    private VoiceChatGiftTrackView voiceChatRoomMain_giftTrack1;
    private VoiceChatGiftTrackView voiceChatRoomMain_giftTrack2;
    private FrameLayout voiceChatRoomMain_fl_roomActivityContainer;
    private EmoteView emoteView;
    private PraiseEffectView praiseEffectView;

    /**
     * Built on the first game-box toggle while already in chat mode and reused afterwards: start()
     * plays closed to open and reverse() plays open to closed.
     */
    private ValueAnimator mGameBoxSwitchAnimator;
    /**
     * Last game-box state applied in chat mode. Other modes reset it to false, so returning to
     * chat re-applies the layout without animating.
     */
    private boolean isGameBoxOpened;
    /**
     * Shared by the icon show and hide animations so that starting one cancels whichever is still
     * running.
     */
    private ValueAnimator mTreasureBoxIconAnim;
    /**
     * Endless wiggle of the treasure-box icon: its own end listener restarts it until
     * finishTreasureBoxCanOpenAnimator removes the listener.
     */
    private ObjectAnimator mTreasureBoxCanOpenAnimator;
    /**
     * Latest count from any treasure-box callback. The fly-out end handler reads it to decide
     * whether to reveal the icon and badge.
     */
    private int mLastTreasureBoxCount;
    /**
     * Two distinct keys let the "box appeared" state and the "game process" state each report
     * visibility for the same treasure area on their own.
     */
    private final int VISIBILITY_HELPER_KEY_TREASURE_BOX_APPEAR = 0;
    private final int VISIBILITY_HELPER_KEY_GAME_PROCESS = 1;
    private ViewVisibilityHelper mTreasureBoxAreaVisibilityHelper;

    /**
     * Both values are applied as translationY in dp with the top margin reset to 0, not as a
     * margin, despite the field names.
     */
    private final int roomActivityContainerMarginTopDpInNormalState = 157;
    private final int roomActivityContainerMarginTopDpInGameBoxState = 240;

    /**
     * Caches dp-to-px results so the per-frame animation update does not convert the same values
     * again.
     */
    private final DipPxConversionCache mDipPxConvertCache = new DipPxConversionCache();
    /**
     * Subtracted from the root height when the car decoration plays in Guess mode.
     */
    private final int dip30 = DipPxConversion.dip2px(30);
    /**
     * Reused on every treasure-box click to receive the icon's screen position without allocating.
     */
    private final int[] mTreasureBoxLocation = new int[2];
    /**
     * Vertical shift added by the treasure-icon show/hide animation. It moves from +68dp or -68dp
     * toward 0 and is combined with mOffsetByGame in refreshElementsVerticalOffset.
     */
    private float mOffsetByTreasureBox = 0;
    /**
     * Distance the game process asked the chat area to move up from the bottom, also applied to
     * the treasure area and right-hand controls.
     */
    private int mOffsetByGame = 0;
    /**
     * True only while the guess-word gaming phase is active. It selects how
     * onSoftKeyboardHeightUpdated reacts to keyboard height.
     */
    private boolean isGuessWordGamingState;
    /**
     * Completion callback of the pending appear animation, read and cleared when the fly-out ends.
     */
    private Runnable mTreasureBoxAnimationCompletedAction;
    /**
     * Null until the ViewStub is inflated by the first appear animation.
     */
    private TreasureBoxAppearAnimationView treasureBoxAppearAnimationView;

    /**
     * Forwards configuration changes to the room callback, which may still be unset here, hence
     * the null check.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mVoiceChatRoomMainCallback != null) {
            mVoiceChatRoomMainCallback.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onInitFuture() {

    }

    /**
     * Stops the endless wiggle before the view goes away. The finish method drops its listeners
     * first, so ending it cannot restart it on a destroyed view.
     */
    @Override
    public void onDestroyView() {
        finishTreasureBoxCanOpenAnimator();
        super.onDestroyView();
    }

    /**
     * Applies the chat layout. The first call after another mode snaps every affected view to its
     * final position. Later calls while already in chat only animate the game box open or closed,
     * and only when isGameBoxOpen differs from the stored state.
     */
    public void onReceivedPlayModeChangedToChat(boolean isGameBoxOpen) {
        // Entering chat from another mode falls through past the else block to the full layout
        // pass below.
        if (currentPlayMode != VoiceRoomPlayModeEnum.Chat) {
            currentPlayMode = VoiceRoomPlayModeEnum.Chat;
        } else {
            // A repeated chat call with an unchanged box state does nothing at all.
            if (isGameBoxOpened != isGameBoxOpen) {
                this.isGameBoxOpened = isGameBoxOpen;
                // The banner is re-anchored right away rather than animated: below the gift track
                // with a design spacing margin when the box is open, 15dp under the chat-area
                // indicator when closed.
                final ViewGroup.LayoutParams enterRoomLp = guessChatHolder_fl_enterRoomRoot.getLayoutParams();
                if (enterRoomLp instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) enterRoomLp;
                    ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    ll.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                    ll.topToTop = ConstraintLayout.LayoutParams.UNSET;
                    if (isGameBoxOpen) {
                        ll.topToBottom = R.id.voiceChatRoomMain_ll_giftTrackContentView;
                        ll.topMargin = guessChatHolder_fl_enterRoomRoot.getResources().getDimensionPixelSize(R.dimen.design_space_12);
                    } else {
                        ll.topToBottom = R.id.voiceChatRoomMain_v_chatAreaTopIndicator;
                        ll.topMargin = DipPxConversion.dip2px(15);
                    }
                    guessChatHolder_fl_enterRoomRoot.setLayoutParams(ll);
                }

                // animates between the closed (fraction 0) and opened (fraction 1) game box layouts
                if (mGameBoxSwitchAnimator == null) {
                    // Created lazily here so the update listener, with its own chatScrolledY
                    // counter, is attached only once and survives every later toggle.
                    mGameBoxSwitchAnimator = ValueAnimator.ofFloat(0, 1);
                    mGameBoxSwitchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        // How far the chat list has already been scrolled by this animator, so
                        // each frame scrolls only the difference. When reversing, the difference
                        // is negative and the list scrolls back.
                        private int chatScrolledY = 0;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = animation.getAnimatedFraction();
                            // Members container margin grows from 0 to 79dp: at fraction 0.5 it is
                            // half of 79dp, converted to px and truncated to an int.
                            int membersTopMargin = (int) evaluator(fraction, 0, mDipPxConvertCache.dip2Px(79));
                            ViewGroup.LayoutParams membersLp = voiceChatRoomMain_cl_membersContainer.getLayoutParams();
                            if (membersLp instanceof ConstraintLayout.LayoutParams) {
                                ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) membersLp;
                                // setLayoutParams is skipped when the int margin has not changed,
                                // avoiding a layout request on frames that round to the same
                                // pixel.
                                if (ll.topMargin != membersTopMargin) {
                                    ll.topMargin = membersTopMargin;
                                    voiceChatRoomMain_cl_membersContainer.setLayoutParams(ll);
                                }
                            }
                            ViewGroup.LayoutParams giftTrackLp = voiceChatRoomMain_ll_giftTrackContentView.getLayoutParams();
                            if (giftTrackLp instanceof ConstraintLayout.LayoutParams) {
                                // Gift track margin shrinks from 434dp to 430dp as the box opens,
                                // matching the values the snap path uses for each state.
                                int giftTrackTopMargin = (int) evaluator(fraction, mDipPxConvertCache.dip2Px(434), mDipPxConvertCache.dip2Px(430));
                                ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) giftTrackLp;
                                if (ll.topMargin != giftTrackTopMargin) {
                                    ll.topMargin = giftTrackTopMargin;
                                    voiceChatRoomMain_ll_giftTrackContentView.setLayoutParams(ll);
                                }
                            }
                            ViewGroup.LayoutParams containerParams = voiceChatRoomMain_fl_roomActivityContainer.getLayoutParams();
                            if (containerParams instanceof ConstraintLayout.LayoutParams) {
                                ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) containerParams;
                                // Constraints are reset on every frame, so this slot stays at the
                                // parent top and its position comes only from translationY, eased
                                // from 157dp to 240dp.
                                ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                                ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                                ll.topMargin = 0;
                                voiceChatRoomMain_fl_roomActivityContainer.setLayoutParams(ll);
                                voiceChatRoomMain_fl_roomActivityContainer.setTranslationY(evaluator(fraction,
                                        mDipPxConvertCache.dip2Px(roomActivityContainerMarginTopDpInNormalState),
                                        mDipPxConvertCache.dip2Px(roomActivityContainerMarginTopDpInGameBoxState)));
                            }
                            // Example at 3x density, where 79dp is 237px: fraction 0.5 gives 118,
                            // so from a previous 0 the chat scrolls by 118; reversing back to 0
                            // scrolls by -118.
                            int scrolledY = (int) (fraction * mDipPxConvertCache.dip2Px(79));
                            if (scrolledY != chatScrolledY) {
                                // If no ChatHolder exists yet the counter still advances, so later
                                // frames do not replay the missed distance.
                                ChatHolder holder = getGuessChatHolder();
                                if (holder != null) {
                                    holder.scrollBy(0, scrolledY - chatScrolledY);
                                }
                                chatScrolledY = scrolledY;
                            }
                        }
                    });
                    // 500 ms linear; the interpolator matters because fraction is applied directly
                    // as the margin and translation blend.
                    mGameBoxSwitchAnimator.setDuration(500);
                    mGameBoxSwitchAnimator.setInterpolator(new LinearInterpolator());
                }
                // reverse() on an idle animator runs from 1 back to 0. If it is still running, it
                // turns around from the current fraction.
                if (isGameBoxOpen) {
                    mGameBoxSwitchAnimator.start();
                } else {
                    mGameBoxSwitchAnimator.reverse();
                }
            }
            // Returns so the snap layout below runs only when arriving in chat from another mode.
            return;
        }
        // Snap path: the game box state is applied immediately, using the same end values the
        // animator reaches at fraction 0 or 1.
        this.isGameBoxOpened = isGameBoxOpen;
        // 79dp when open and 0 when closed, the endpoints of the animated members margin.
        int gameBoxHeight = isGameBoxOpen ? mDipPxConvertCache.dip2Px(79) : 0;
        ViewGroup.LayoutParams membersLp = voiceChatRoomMain_cl_membersContainer.getLayoutParams();
        if (membersLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) membersLp;
            if (layoutParams.topMargin != gameBoxHeight) {
                layoutParams.topMargin = gameBoxHeight;
                voiceChatRoomMain_cl_membersContainer.setLayoutParams(layoutParams);
            }
        }

        // Chat mode turns the beginner flag on for Chat and resets the holder to its waiting
        // state.
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.setBeginnerEnabled(VoiceRoomPlayModeEnum.Chat);
            guessChatHolder.onReceivedGuessWordGameWaiting();
        }

        // In chat the indicator hangs directly below the members container with no margins. The
        // changed flag avoids a relayout when the constraints are already right.
        ViewGroup.LayoutParams indicatorLp = voiceChatRoomMain_v_chatAreaTopIndicator.getLayoutParams();
        if (indicatorLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) indicatorLp;
            boolean changed = false;
            if (ll.bottomToBottom != ConstraintLayout.LayoutParams.UNSET) {
                ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                changed = true;
            }
            if (ll.topToBottom != R.id.voiceChatRoomMain_cl_membersContainer) {
                ll.topToBottom = R.id.voiceChatRoomMain_cl_membersContainer;
                changed = true;
            }
            if (ll.bottomMargin != 0) {
                ll.bottomMargin = 0;
                changed = true;
            }
            if (ll.topMargin != 0) {
                ll.topMargin = 0;
                changed = true;
            }
            if (changed) {
                voiceChatRoomMain_v_chatAreaTopIndicator.setLayoutParams(ll);
            }
        }

        // 430dp when the box is open and 434dp when closed, pinned to the parent top with its
        // bottom constraint cleared.
        final ViewGroup.LayoutParams giftTrackLp = voiceChatRoomMain_ll_giftTrackContentView.getLayoutParams();
        if (giftTrackLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) giftTrackLp;
            ll.topMargin = mDipPxConvertCache.dip2Px(isGameBoxOpen ? 430 : 434);
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            voiceChatRoomMain_ll_giftTrackContentView.setLayoutParams(ll);
        }

        final ViewGroup.LayoutParams enterRoomLp = guessChatHolder_fl_enterRoomRoot.getLayoutParams();
        if (enterRoomLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) enterRoomLp;
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.UNSET;
            if (isGameBoxOpen) {
                ll.topToBottom = R.id.voiceChatRoomMain_ll_giftTrackContentView;
                ll.topMargin = guessChatHolder_fl_enterRoomRoot.getResources().getDimensionPixelSize(R.dimen.design_space_12);
            } else {
                ll.topToBottom = R.id.voiceChatRoomMain_v_chatAreaTopIndicator;
                ll.topMargin = DipPxConversion.dip2px(15);
            }
            guessChatHolder_fl_enterRoomRoot.setLayoutParams(ll);
        }

        // Position comes from translationY only: 240dp with the box open and 157dp otherwise.
        ViewGroup.LayoutParams containerParams = voiceChatRoomMain_fl_roomActivityContainer.getLayoutParams();
        if (containerParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) containerParams;
            ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.topMargin = 0;
            voiceChatRoomMain_fl_roomActivityContainer.setLayoutParams(ll);
            voiceChatRoomMain_fl_roomActivityContainer.setTranslationY(mDipPxConvertCache.dip2Px(
                    isGameBoxOpen ? roomActivityContainerMarginTopDpInGameBoxState : roomActivityContainerMarginTopDpInNormalState));
        }

        // Puts the banner and gift track back in the non-gaming layer, leaves gaming keyboard
        // handling, and resets both gift tracks for the new mode.
        switchLayerInGuessWord(false);
        updateSoftKeyboardMode(false);
        onModelSwitch();
    }

    /**
     * Switches to guess-word mode. Only the room-activity slot is placed here; the chat-area
     * constraints are set by the guess-word phase methods further down.
     */
    public void onReceivedPlayModeChangedToGuessWord() {
        if (currentPlayMode != VoiceRoomPlayModeEnum.Guess) {
            currentPlayMode = VoiceRoomPlayModeEnum.Guess;
        } else {
            return;
        }
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.setBeginnerEnabled(VoiceRoomPlayModeEnum.Guess);
            guessChatHolder.onReceivedGuessWordGameWaiting();
        }

        // Leaving chat forgets the game box state and stops a half-finished switch animation so it
        // no longer writes margins.
        this.isGameBoxOpened = false;

        if (mGameBoxSwitchAnimator != null) {
            mGameBoxSwitchAnimator.cancel();
        }

        ViewGroup.LayoutParams containerParams = voiceChatRoomMain_fl_roomActivityContainer.getLayoutParams();
        if (containerParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) containerParams;
            ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.topMargin = 0;
            voiceChatRoomMain_fl_roomActivityContainer.setLayoutParams(ll);
            // Same 157dp translation as the chat layout without the game box.
            voiceChatRoomMain_fl_roomActivityContainer.setTranslationY(mDipPxConvertCache.dip2Px(157));
        }

        onModelSwitch();
    }

    /**
     * Switches to guess-song mode: the indicator goes under the center area, the gift track sits
     * 440dp from the top, and the banner 5dp under the gift track. The chat list then scrolls to
     * the bottom once the new layout is set.
     */
    public void onReceivedPlayModeChangedToGuessSong() {
        if (currentPlayMode != VoiceRoomPlayModeEnum.GuessSong) {
            currentPlayMode = VoiceRoomPlayModeEnum.GuessSong;
        } else {
            return;
        }

        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.setBeginnerEnabled(VoiceRoomPlayModeEnum.GuessSong);
            guessChatHolder.onReceivedGuessWordGameWaiting();
        }

        this.isGameBoxOpened = false;
        if (mGameBoxSwitchAnimator != null) {
            mGameBoxSwitchAnimator.cancel();
        }

        ViewGroup.LayoutParams indicatorLp = voiceChatRoomMain_v_chatAreaTopIndicator.getLayoutParams();
        if (indicatorLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) indicatorLp;
            boolean changed = false;
            if (ll.bottomToBottom != ConstraintLayout.LayoutParams.UNSET) {
                ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                changed = true;
            }
            // The chat area starts right below the game center area container in this mode.
            if (ll.topToBottom != R.id.voiceChatRoomMain_cl_gameCenterAreaContainer) {
                ll.topToBottom = R.id.voiceChatRoomMain_cl_gameCenterAreaContainer;
                changed = true;
            }
            if (ll.bottomMargin != 0) {
                ll.bottomMargin = 0;
                changed = true;
            }
            if (ll.topMargin != 0) {
                ll.topMargin = 0;
                changed = true;
            }
            if (changed) {
                voiceChatRoomMain_v_chatAreaTopIndicator.setLayoutParams(ll);
            }
        }

        final ViewGroup.LayoutParams giftTrackLp = voiceChatRoomMain_ll_giftTrackContentView.getLayoutParams();
        if (giftTrackLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) giftTrackLp;
            // Uses the uncached conversion, unlike the animator path, but the 440dp result is the
            // same.
            ll.topMargin = DipPxConversion.dip2px(440);
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            voiceChatRoomMain_ll_giftTrackContentView.setLayoutParams(ll);
        }

        final ViewGroup.LayoutParams enterRoomLp = guessChatHolder_fl_enterRoomRoot.getLayoutParams();
        if (enterRoomLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) enterRoomLp;
            ll.topMargin = DipPxConversion.dip2px(5);
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToBottom = R.id.voiceChatRoomMain_ll_giftTrackContentView;
            guessChatHolder_fl_enterRoomRoot.setLayoutParams(ll);
        }

        ViewGroup.LayoutParams containerParams = voiceChatRoomMain_fl_roomActivityContainer.getLayoutParams();
        if (containerParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) containerParams;
            ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.topMargin = 0;
            voiceChatRoomMain_fl_roomActivityContainer.setLayoutParams(ll);
            voiceChatRoomMain_fl_roomActivityContainer.setTranslationY(mDipPxConvertCache.dip2Px(157));
        }

        switchLayerInGuessWord(false);
        updateSoftKeyboardMode(false);
        onModelSwitch();

        // Scrolling runs last, after onModelSwitch, so it uses the final layout.
        ChatHolder holder = getGuessChatHolder();
        if (holder != null) {
            holder.onReceivedScrollToBottom();
        }
    }

    /**
     * Switches to guess-draw mode. The chat area is sized from the draw title height measured by
     * the caller: the indicator is pinned to the parent bottom with a margin derived from the
     * container height.
     */
    public void onReceivedPlayModeChangedToGuessDraw(int drawTitleContainerHeight) {
        if (currentPlayMode != VoiceRoomPlayModeEnum.GuessDraw) {
            currentPlayMode = VoiceRoomPlayModeEnum.GuessDraw;
        } else {
            return;
        }

        this.isGameBoxOpened = false;
        if (mGameBoxSwitchAnimator != null) {
            mGameBoxSwitchAnimator.cancel();
        }

        ViewGroup.LayoutParams indicatorLp = voiceChatRoomMain_v_chatAreaTopIndicator.getLayoutParams();
        if (indicatorLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) indicatorLp;
            boolean changed = false;
            // Example: container height 2000, title height 800, 10dp = 30px gives a margin of
            // 1230. The container's current height is read, so before its first layout the height
            // is 0 and the margin goes negative.
            int bottomMargin = voiceChatRoomMain_cl_container.getHeight() - drawTitleContainerHeight + DipPxConversion.dip2px(10);
            if (ll.bottomToBottom != ConstraintLayout.LayoutParams.PARENT_ID) {
                ll.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                changed = true;
            }
            if (ll.topToBottom != ConstraintLayout.LayoutParams.UNSET) {
                ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                changed = true;
            }
            if (ll.bottomMargin != bottomMargin) {
                ll.bottomMargin = bottomMargin;
                changed = true;
            }
            if (ll.topMargin != 0) {
                ll.topMargin = 0;
                changed = true;
            }
            if (changed) {
                voiceChatRoomMain_v_chatAreaTopIndicator.setLayoutParams(ll);
            }
        }

        final ViewGroup.LayoutParams giftTrackLp = voiceChatRoomMain_ll_giftTrackContentView.getLayoutParams();
        if (giftTrackLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) giftTrackLp;
            // Title height minus 20dp from the parent top; with an 800px title and 20dp = 60px the
            // gift track starts at 740.
            ll.topMargin = drawTitleContainerHeight - DipPxConversion.dip2px(20);
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            voiceChatRoomMain_ll_giftTrackContentView.setLayoutParams(ll);
        }

        final ViewGroup.LayoutParams enterRoomLp = guessChatHolder_fl_enterRoomRoot.getLayoutParams();
        if (enterRoomLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) enterRoomLp;
            ll.topMargin = DipPxConversion.dip2px(5);
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToBottom = R.id.voiceChatRoomMain_ll_giftTrackContentView;
            guessChatHolder_fl_enterRoomRoot.setLayoutParams(ll);
        }

        ViewGroup.LayoutParams containerParams = voiceChatRoomMain_fl_roomActivityContainer.getLayoutParams();
        if (containerParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) containerParams;
            ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.topMargin = 0;
            voiceChatRoomMain_fl_roomActivityContainer.setLayoutParams(ll);
            voiceChatRoomMain_fl_roomActivityContainer.setTranslationY(mDipPxConvertCache.dip2Px(157));
        }

        switchLayerInGuessWord(false);
        updateSoftKeyboardMode(false);
        onModelSwitch();
        // The holder is updated after the layout work here, unlike the other mode methods, which
        // update it before.
        ChatHolder holder = getGuessChatHolder();
        if (holder != null) {
            holder.onReceivedScrollToBottom();
            holder.setBeginnerEnabled(VoiceRoomPlayModeEnum.GuessDraw);
            holder.onReceivedGuessWordGameWaiting();
        }
    }

    /**
     * Handles modes whose game fills the center area. Every such mode gets the indicator under the
     * center area and the banner 5dp under the gift track. Only SingerDuel and SharkBite also
     * reposition the gift track and room-activity slot; any other mode leaves those two views
     * where they were.
     */
    public void onReceivedPlayModeChangedToWrapCenterArea(VoiceRoomPlayModeEnum newPlayMode) {
        if (currentPlayMode != newPlayMode) {
            currentPlayMode = newPlayMode;
        } else {
            return;
        }

        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.setBeginnerEnabled(newPlayMode);
            guessChatHolder.onReceivedGuessWordGameWaiting();
        }

        this.isGameBoxOpened = false;

        if (mGameBoxSwitchAnimator != null) {
            mGameBoxSwitchAnimator.cancel();
        }

        ViewGroup.LayoutParams indicatorLp = voiceChatRoomMain_v_chatAreaTopIndicator.getLayoutParams();
        if (indicatorLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) indicatorLp;
            boolean changed = false;
            if (ll.bottomToBottom != ConstraintLayout.LayoutParams.UNSET) {
                ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                changed = true;
            }
            if (ll.topToBottom != R.id.voiceChatRoomMain_cl_gameCenterAreaContainer) {
                ll.topToBottom = R.id.voiceChatRoomMain_cl_gameCenterAreaContainer;
                changed = true;
            }
            if (ll.bottomMargin != 0) {
                ll.bottomMargin = 0;
                changed = true;
            }
            if (ll.topMargin != 0) {
                ll.topMargin = 0;
                changed = true;
            }
            if (changed) {
                voiceChatRoomMain_v_chatAreaTopIndicator.setLayoutParams(ll);
            }
        }

        final ViewGroup.LayoutParams giftTrackLp = voiceChatRoomMain_ll_giftTrackContentView.getLayoutParams();
        if (giftTrackLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) giftTrackLp;
            if (newPlayMode == VoiceRoomPlayModeEnum.SingerDuel) {
                ll.topMargin = DipPxConversion.dip2px(440);
                ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                voiceChatRoomMain_ll_giftTrackContentView.setLayoutParams(ll);
            } else if (newPlayMode == VoiceRoomPlayModeEnum.SharkBite) {
                // SharkBite ties the gift track's top to the indicator's top, so it overlaps the
                // start of the chat area by a small design spacing.
                ll.topMargin = voiceChatRoomMain_ll_giftTrackContentView.getResources().getDimensionPixelSize(R.dimen.design_space_4);
                ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                ll.topToTop = R.id.voiceChatRoomMain_v_chatAreaTopIndicator;
                voiceChatRoomMain_ll_giftTrackContentView.setLayoutParams(ll);
            }
        }

        final ViewGroup.LayoutParams enterRoomLp = guessChatHolder_fl_enterRoomRoot.getLayoutParams();
        if (enterRoomLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) enterRoomLp;
            ll.topMargin = DipPxConversion.dip2px(5);
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToBottom = R.id.voiceChatRoomMain_ll_giftTrackContentView;
            guessChatHolder_fl_enterRoomRoot.setLayoutParams(ll);
        }

        ViewGroup.LayoutParams containerParams = voiceChatRoomMain_fl_roomActivityContainer.getLayoutParams();
        if (containerParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) containerParams;
            // These modes place the slot with constraints and margins, so translationY from the
            // chat and guess layouts is reset to 0.
            if (newPlayMode == VoiceRoomPlayModeEnum.SingerDuel) {
                ll.topToBottom = R.id.voiceChatRoomMain_cl_gameCenterAreaContainer;
                ll.topToTop = ConstraintLayout.LayoutParams.UNSET;
                // A negative margin pulls the slot up by a 48-unit design spacing over the bottom
                // edge of the center area.
                ll.topMargin = -voiceChatRoomMain_fl_roomActivityContainer.getResources().getDimensionPixelSize(R.dimen.design_space_48);
                voiceChatRoomMain_fl_roomActivityContainer.setLayoutParams(ll);
                voiceChatRoomMain_fl_roomActivityContainer.setTranslationY(0);
            } else if (newPlayMode == VoiceRoomPlayModeEnum.SharkBite) {
                ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                // SharkBite places it 225dp below the parent top using the view's own context for
                // conversion.
                ll.topMargin = DipPxConversion.dip2px(voiceChatRoomMain_fl_roomActivityContainer.getContext(), 225);
                voiceChatRoomMain_fl_roomActivityContainer.setLayoutParams(ll);
                voiceChatRoomMain_fl_roomActivityContainer.setTranslationY(0);
            }
        }

        switchLayerInGuessWord(false);
        updateSoftKeyboardMode(false);
        onModelSwitch();

        ChatHolder holder = getGuessChatHolder();
        if (holder != null) {
            holder.onReceivedScrollToBottom();
        }
    }

    /**
     * Lays out the guess-word waiting phase. The indicator and input mask are pinned to the parent
     * bottom, and chat scrolls to the bottom. needRequestCarDecoration picks between two layouts
     * for the gift track and banner. The treasure area, puzzle/vote column and vote button are
     * shown, and seat emote effects are cleared.
     */
    public void onReceivedGuessWordGameWaiting(int drawTitleContainerHeight, boolean needRequestCarDecoration, boolean needRequestEnterRoom) {
        ViewGroup.LayoutParams indicatorLp = voiceChatRoomMain_v_chatAreaTopIndicator.getLayoutParams();
        if (indicatorLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) indicatorLp;
            boolean changed = false;
            if (ll.bottomToBottom != ConstraintLayout.LayoutParams.PARENT_ID) {
                ll.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                changed = true;
            }
            if (ll.topToBottom != ConstraintLayout.LayoutParams.UNSET) {
                ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                changed = true;
            }
            // Same formula as guess-draw mode: container height minus title height plus 10dp.
            int bottomMargin = voiceChatRoomMain_cl_container.getHeight() - drawTitleContainerHeight + DipPxConversion.dip2px(10);
            if (ll.bottomMargin != bottomMargin) {
                ll.bottomMargin = bottomMargin;
                changed = true;
            }
            if (ll.topMargin != 0) {
                ll.topMargin = 0;
                changed = true;
            }
            if (changed) {
                voiceChatRoomMain_v_chatAreaTopIndicator.setLayoutParams(ll);
            }
        }

        ViewGroup.LayoutParams inputMongoliaLp = guessChatHolder_v_inputMongolia.getLayoutParams();
        if (inputMongoliaLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) inputMongoliaLp;
            boolean changed = false;
            // While waiting, the input mask runs down to the parent bottom instead of stopping
            // above the chat-area indicator.
            if (ll.bottomToBottom != ConstraintLayout.LayoutParams.PARENT_ID) {
                ll.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                changed = true;
            }
            if (ll.bottomToTop != ConstraintLayout.LayoutParams.UNSET) {
                ll.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                changed = true;
            }
            if (changed) {
                guessChatHolder_v_inputMongolia.setLayoutParams(ll);
            }
        }

        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedGuessWordGameWaiting();
        }

        // Without car decoration, the gift track is not touched. The banner is re-anchored 15dp
        // under the indicator only when needRequestEnterRoom is true.
        if (!needRequestCarDecoration) {
            if (guessChatHolder != null) {
                guessChatHolder.onReceivedScrollToBottom();
            }

            if (needRequestEnterRoom) {
                final ViewGroup.LayoutParams enterRoomLp = guessChatHolder_fl_enterRoomRoot.getLayoutParams();
                if (enterRoomLp instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) enterRoomLp;
                    ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    ll.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                    ll.topToTop = ConstraintLayout.LayoutParams.UNSET;
                    ll.topToBottom = R.id.voiceChatRoomMain_v_chatAreaTopIndicator;
                    ll.topMargin = DipPxConversion.dip2px(15);
                    guessChatHolder_fl_enterRoomRoot.setLayoutParams(ll);
                }
            }
        } else {
            // With car decoration, the gift track goes to 440dp and is made visible, and the
            // banner is fixed 415dp below the parent top.
            final ViewGroup.LayoutParams giftTrackLp = voiceChatRoomMain_ll_giftTrackContentView.getLayoutParams();
            if (giftTrackLp instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) giftTrackLp;
                ll.topMargin = DipPxConversion.dip2px(440);
                ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                voiceChatRoomMain_ll_giftTrackContentView.setLayoutParams(ll);
                voiceChatRoomMain_ll_giftTrackContentView.setVisibility(View.VISIBLE);
            }

            final ViewGroup.LayoutParams enterRoomLp = guessChatHolder_fl_enterRoomRoot.getLayoutParams();
            if (enterRoomLp instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) enterRoomLp;
                ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                ll.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                ll.topMargin = DipPxConversion.dip2px(415);
                guessChatHolder_fl_enterRoomRoot.setLayoutParams(ll);
            }
        }

        // The banner and gift track return to the non-gaming layer, and keyboard handling returns
        // to offsetting the chat list.
        switchLayerInGuessWord(false);
        updateSoftKeyboardMode(false);
        // Reports the game-process key as visible; the box-appeared key is left as it was.
        mTreasureBoxAreaVisibilityHelper.updateVisibility(VISIBILITY_HELPER_KEY_GAME_PROCESS, View.VISIBLE);
        voiceChatRoomMain_ll_puzzleVoteControl.setVisibility(View.VISIBLE);
        voiceChatRoomMain_ll_vote.setVisibility(View.VISIBLE);
        onReceivedClearAllMemberEmoteEffect();
    }

    /**
     * Lays out the guess-word preparing phase. The chat area starts 280dp above the bottom, and
     * the gift track keeps its 330dp slot but turns INVISIBLE, so it still takes space. The banner
     * sits under the indicator, and the treasure area, puzzle/vote column and vote button are
     * hidden.
     */
    public void onReceivedGuessWordGamePreparing() {
        ViewGroup.LayoutParams indicatorLp = voiceChatRoomMain_v_chatAreaTopIndicator.getLayoutParams();
        if (indicatorLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) indicatorLp;
            boolean changed = false;
            if (ll.bottomToBottom != ConstraintLayout.LayoutParams.PARENT_ID) {
                ll.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                changed = true;
            }
            if (ll.topToBottom != ConstraintLayout.LayoutParams.UNSET) {
                ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                changed = true;
            }
            int bottomMargin = DipPxConversion.dip2px(280);
            if (ll.bottomMargin != bottomMargin) {
                ll.bottomMargin = bottomMargin;
                changed = true;
            }
            if (ll.topMargin != 0) {
                ll.topMargin = 0;
                changed = true;
            }
            if (changed) {
                voiceChatRoomMain_v_chatAreaTopIndicator.setLayoutParams(ll);
            }
        }

        final ViewGroup.LayoutParams giftTrackLp = voiceChatRoomMain_ll_giftTrackContentView.getLayoutParams();
        if (giftTrackLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) giftTrackLp;
            ll.topMargin = DipPxConversion.dip2px(330);
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            voiceChatRoomMain_ll_giftTrackContentView.setLayoutParams(ll);
            voiceChatRoomMain_ll_giftTrackContentView.setVisibility(View.INVISIBLE);
        }

        final ViewGroup.LayoutParams enterRoomLp = guessChatHolder_fl_enterRoomRoot.getLayoutParams();
        if (enterRoomLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) enterRoomLp;
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToBottom = R.id.voiceChatRoomMain_v_chatAreaTopIndicator;
            ll.topMargin = DipPxConversion.dip2px(15);
            guessChatHolder_fl_enterRoomRoot.setLayoutParams(ll);
        }

        switchLayerInGuessWord(false);
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedGuessWordGameStarting();
        }
        // Left false here, so keyboard handling switches only when gaming begins.
        updateSoftKeyboardMode(false);
        mTreasureBoxAreaVisibilityHelper.updateVisibility(VISIBILITY_HELPER_KEY_GAME_PROCESS, View.GONE);
        voiceChatRoomMain_ll_puzzleVoteControl.setVisibility(View.GONE);
        voiceChatRoomMain_ll_vote.setVisibility(View.GONE);
    }

    /**
     * Lays out the guess-word gaming phase. The chat area starts 252dp above the bottom with the
     * input mask ending above it. The gift track becomes visible at 330dp and the banner hangs 5dp
     * under the vote column. Views then move to the gaming layer and the keyboard switches to
     * translation mode. The needRequest argument is not read.
     */
    public void onReceivedGuessWordGameGaming(boolean needRequest) {
        ViewGroup.LayoutParams indicatorLp = voiceChatRoomMain_v_chatAreaTopIndicator.getLayoutParams();
        if (indicatorLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) indicatorLp;
            boolean changed = false;
            if (ll.bottomToBottom != ConstraintLayout.LayoutParams.PARENT_ID) {
                ll.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                changed = true;
            }
            if (ll.topToBottom != ConstraintLayout.LayoutParams.UNSET) {
                ll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                changed = true;
            }
            int bottomMargin = DipPxConversion.dip2px(252);
            if (ll.bottomMargin != bottomMargin) {
                ll.bottomMargin = bottomMargin;
                changed = true;
            }
            if (ll.topMargin != 0) {
                ll.topMargin = 0;
                changed = true;
            }
            if (changed) {
                voiceChatRoomMain_v_chatAreaTopIndicator.setLayoutParams(ll);
            }
        }

        ViewGroup.LayoutParams inputMongoliaLp = guessChatHolder_v_inputMongolia.getLayoutParams();
        if (inputMongoliaLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) inputMongoliaLp;
            boolean changed = false;
            if (ll.bottomToBottom != ConstraintLayout.LayoutParams.UNSET) {
                ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                changed = true;
            }
            // The mask now ends at the top of the chat-area indicator.
            if (ll.bottomToTop != R.id.voiceChatRoomMain_v_chatAreaTopIndicator) {
                ll.bottomToTop = R.id.voiceChatRoomMain_v_chatAreaTopIndicator;
                changed = true;
            }
            if (changed) {
                guessChatHolder_v_inputMongolia.setLayoutParams(ll);
            }
        }

        final ViewGroup.LayoutParams giftTrackLp = voiceChatRoomMain_ll_giftTrackContentView.getLayoutParams();
        if (giftTrackLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) giftTrackLp;
            ll.topMargin = DipPxConversion.dip2px(330);
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            voiceChatRoomMain_ll_giftTrackContentView.setLayoutParams(ll);
            voiceChatRoomMain_ll_giftTrackContentView.setVisibility(View.VISIBLE);
        }

        final ViewGroup.LayoutParams enterRoomLp = guessChatHolder_fl_enterRoomRoot.getLayoutParams();
        if (enterRoomLp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) enterRoomLp;
            ll.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            ll.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToTop = ConstraintLayout.LayoutParams.UNSET;
            ll.topToBottom = R.id.voiceChatRoomMain_ll_vote;
            ll.topMargin = DipPxConversion.dip2px(5);
            guessChatHolder_fl_enterRoomRoot.setLayoutParams(ll);
        }

        // Must run before the holder enters gaming, so the banner and gift track are already in
        // the gaming layer when the chat view changes.
        switchLayerInGuessWord(true);
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedGuessWordGameGaming();
        }
        // When this flips the flag, the callback is asked to resend the keyboard height so the new
        // handling applies at once.
        updateSoftKeyboardMode(true);
        mTreasureBoxAreaVisibilityHelper.updateVisibility(VISIBILITY_HELPER_KEY_GAME_PROCESS, View.VISIBLE);
        voiceChatRoomMain_ll_puzzleVoteControl.setVisibility(View.VISIBLE);
        voiceChatRoomMain_ll_vote.setVisibility(View.VISIBLE);
    }

    /**
     * Container getters let game code place its own views in this fragment's layers. They return
     * null until onInitViews has run.
     */
    public ViewGroup onProvideGameBottomFullScreenContainer() {
        return voiceChatRoomMain_cl_container;
    }

    public ViewGroup onProvideGameCenterAreaContainer() {
        return voiceChatRoomMain_cl_gameCenterAreaContainer;
    }

    public ViewGroup onProvideGameTopFullScreenContainer() {
        return voiceChatRoomMain_cl_threeContainer;
    }

    public ViewGroup onProvideGameResultContainer() {
        return voiceChatRoomMain_fl_gameResultContainer;
    }

    public ViewGroup onProvideChatModeMemberContainer() {
        return voiceChatRoomMain_cl_membersContainer;
    }

    public ViewGroup onProvideGameBoxContainer() {
        return voiceChatRoomMain_cl_gameBoxContainer;
    }

    public ViewGroup onProvideGuessDrawTitleContainer() {
        return voiceChatRoomMain_fl_guessDrawTitleContainer;
    }

    /**
     * Hides the overlay: closes the keyboard through the callback, tells the chat holder it is
     * hidden, and removes the treasure area (game-process key), puzzle/vote column and vote
     * button. It does not touch gift tracks or the float window.
     */
    public void onReceivedHideAllView() {
        mVoiceChatRoomMainCallback.closeSoftKeyboardInput();
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedVisibilityStateChanged(false);
        }
        mTreasureBoxAreaVisibilityHelper.updateVisibility(VISIBILITY_HELPER_KEY_GAME_PROCESS, View.GONE);
        voiceChatRoomMain_ll_puzzleVoteControl.setVisibility(View.GONE);
        voiceChatRoomMain_ll_vote.setVisibility(View.GONE);
    }

    /**
     * Shows everything onReceivedHideAllView hid, except that the keyboard stays closed.
     */
    public void onReceivedShowHiddenAllView() {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedVisibilityStateChanged(true);
        }
        mTreasureBoxAreaVisibilityHelper.updateVisibility(VISIBILITY_HELPER_KEY_GAME_PROCESS, View.VISIBLE);
        voiceChatRoomMain_ll_puzzleVoteControl.setVisibility(View.VISIBLE);
        voiceChatRoomMain_ll_vote.setVisibility(View.VISIBLE);
    }

    /**
     * Answers go straight to the chat holder; if no activity is attached the holder is null and
     * the answer is dropped.
     */
    public void onReceivedGuessWordGameTextAnswered(int seatPos, long userId, String data, boolean correct) {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.updateAnswer(seatPos, userId, data, correct);
        }
    }

    public void onReceivedGuessWordGameTextAnsweredArray(int seatPos, long userId, List<String> data, boolean correct) {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.updateAnswer(seatPos, userId, data, correct);
        }
    }

    /**
     * Requests two local animations by fixed ids. They build asynchronously, so each callback
     * checks its target view before making it visible and playing.
     */
    public void onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie() {
        LottieAnimationManager.ins().generateLocalAnimation(-64, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            @Override
            public void onBuildFinished(AbsLottieAnimationEntity entity) {
                super.onBuildFinished(entity);
                if (voiceChatRoomMain_ahav_guessSongLightLottie != null) {
                    voiceChatRoomMain_ahav_guessSongLightLottie.setVisibility(View.VISIBLE);
                    voiceChatRoomMain_ahav_guessSongLightLottie.prepareAndPlayAnimation(entity);
                }
            }
        });
        LottieAnimationManager.ins().generateLocalAnimation(-65, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            @Override
            public void onBuildFinished(AbsLottieAnimationEntity entity) {
                super.onBuildFinished(entity);
                if (voiceChatRoomMain_ahav_guessSongRibbonLottie != null) {
                    voiceChatRoomMain_ahav_guessSongRibbonLottie.setVisibility(View.VISIBLE);
                    voiceChatRoomMain_ahav_guessSongRibbonLottie.prepareAndPlayAnimation(entity);
                }
            }
        });
    }

    /**
     * Clears the frames before hiding so a later show starts from an empty view.
     */
    public void onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie() {
        if (voiceChatRoomMain_ahav_guessSongLightLottie != null) {
            voiceChatRoomMain_ahav_guessSongLightLottie.clear();
            voiceChatRoomMain_ahav_guessSongLightLottie.setVisibility(View.GONE);
        }
        if (voiceChatRoomMain_ahav_guessSongRibbonLottie != null) {
            voiceChatRoomMain_ahav_guessSongRibbonLottie.clear();
            voiceChatRoomMain_ahav_guessSongRibbonLottie.setVisibility(View.GONE);
        }
    }

    /**
     * The holder is created on first use. It gets the entities with -1 as its second argument and
     * then attaches itself to the float window container.
     */
    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] entities) {
        FloatWindowHolder floatWindowHolder = getFloatWindowHolder();
        floatWindowHolder.onReceivedShowFloatWindow(entities, -1);
        floatWindowHolder.addToContainer(voiceChatRoomMain_fl_floatWindow);
    }

    public void onReceivedDismissFloatWindow(boolean animatable) {
        getFloatWindowHolder().onReceivedDismissFloatWindow(animatable);
    }

    /**
     * Delegates to the emote view; cancelBySeat takes isHost first, in the opposite order from
     * this method's parameters.
     */
    public void onReceivedCancelEmoteEffect(int pos, boolean isHost) {
        emoteView.cancelBySeat(isHost, pos);
    }

    public void onReceivedClearAllMemberEmoteEffect() {
        emoteView.clearAllMemberEffect();
    }

    public void onReceivedClearAllEmoteEffect(long userId) {
        emoteView.clearAllEffect(userId);
    }

    /**
     * Plays the praise effect only when the message, its title and its template id are all
     * present.
     */
    public void onReceivedPraiseUserEffect(GuessSongPraiseTitleMessage message) {
        if (message != null) {
            MultiLanguageString title = message.getTitle();
            Integer templateId = message.getPraiseTemplateId();
            if (title != null && templateId != null) {
                praiseEffectView.startAnim(message.getPraiseUser().getPortrait(), title, templateId);
            }
        }
    }

    /**
     * Plays a car decoration positioned from the bottom. It does nothing when the activity fails
     * checkRun. While a dress-up dialog is open, it asks the callback to clear the enter-room
     * animation and returns without running completedAction.
     */
    public void onReceivedPlayCarDecorationAnimationInstructions(CarDecorationAnimationEntity entity, VoiceRoomPlayModeEnum playMode, Runnable completedAction) {
        if (!checkRun(getActivity())) {
            return;
        }
        if (PersonalityDressUpDialog.hasAnyInstanceShowing()) {
            mVoiceChatRoomMainCallback.clearEnterRoomAnim();
            return;
        }
        // Guess mode takes 30dp off the root height before positioning.
        int templateHeight = voiceChatRoomMain_cl_root.getHeight();
        if (playMode == VoiceRoomPlayModeEnum.Guess) {
            templateHeight -= dip30;
        }
        int entityWidth = entity == null ? 1 : entity.getWidth();
        // Height is screen width scaled to the entity's aspect ratio, times 1.2, times 1.37 more
        // for effect type 1, rounded by +0.5. Example: width 1080 and a 750x600 entity give 864 *
        // 1.2 = 1036.8, so 1037. With effect type 1 it becomes 1420. A null entity counts as 1x1,
        // giving screen width times 1.2.
        int animationHeight = (int) (DeviceConfig.displayWidthPixels() * 1f / entityWidth * (entity == null ? 1 : entity.getHeight()) * 1.2f * (entity != null && entity.getEffectType() == 1 ? 1.37f : 1f) + 0.5f);
        // Bottom margin = template height - 320dp - animation height. Root 2340 in Guess mode at
        // 3x density: 2340 - 90 - 960 - 1037 = 253.
        showCarDecorationAnim(entity, 1, templateHeight - DipPxConversion.dip2px(320) - animationHeight, completedAction);
    }

    public void onReceivedDismissCarDecorationAnimationInstructions() {
        if (voiceChatRoomMain_vs_carDecoration != null) {
            voiceChatRoomMain_vs_carDecoration.clear();
            voiceChatRoomMain_vs_carDecoration.setVisibility(View.GONE);
        }
    }

    /**
     * Opening the game box always goes through the chat path, so it also switches the room into
     * chat mode if another mode was active.
     */
    public void onReceivedGameBoxOpened() {
        onReceivedPlayModeChangedToChat(true);
    }


    /**
     * Closing is applied only in chat mode; other modes already treat the box as closed.
     */
    public void onReceivedGameBoxClosed() {
        if (currentPlayMode == VoiceRoomPlayModeEnum.Chat) {
            onReceivedPlayModeChangedToChat(false);
        }
    }

    /**
     * Shows the treasure box at once without a fly-in: sets the image, countdown style and text,
     * and stores the count. It marks the area as appeared and refreshes the count badge. The
     * wiggle runs or stops according to the box's playCanOpenAnimation flag.
     */
    public void onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(RoomConfig.TreasureBoxImageEnum treasureBox, int treasureBoxCount, long remainDuration) {
        roomMainFragment_iv_treasureBox.setImageResource(treasureBox.roomImageRes);
        // Colours and background are applied only while checkRun accepts the activity; image and
        // text are set either way.
        if (checkRun(getActivity())) {
            roomMainFragment_btv_treasureBoxTimeCountDown.setTextColor(ContextCompat.getColor(roomMainFragment_btv_treasureBoxTimeCountDown.getContext(), treasureBox.timeCountDownColorRes));
            roomMainFragment_btv_treasureBoxTimeCountDown.setBackground(ContextCompat.getDrawable(roomMainFragment_btv_treasureBoxTimeCountDown.getContext(), treasureBox.timeCountDownBgRes));
        }
        roomMainFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(remainDuration));
        mLastTreasureBoxCount = treasureBoxCount;
        mTreasureBoxAreaVisibilityHelper.updateVisibility(VISIBILITY_HELPER_KEY_TREASURE_BOX_APPEAR, View.VISIBLE);
        onReceivedTreasureBoxCountChanged(mLastTreasureBoxCount);
        if (treasureBox.playCanOpenAnimation) {
            playTreasureBoxCanOpenAnimator();
        } else {
            finishTreasureBoxCanOpenAnimator();
        }
    }

    /**
     * The badge appears only for two or more boxes and caps at 999: 1500 shows 999, 1 hides it.
     */
    private void onReceivedTreasureBoxCountChanged(int treasureBoxCount) {
        if (treasureBoxCount > 1) {
            roomMainFragment_rtbarpcv_treasureBoxCount.setVisibility(View.VISIBLE);
            roomMainFragment_rtbarpcv_treasureBoxCount.setCount(Math.min(treasureBoxCount, 999));
        } else {
            roomMainFragment_rtbarpcv_treasureBoxCount.setVisibility(View.GONE);
        }
    }

    /**
     * Wiggle: rotation 0, -6, 6, -6, 6, 0 degrees over 400 ms after an 800 ms delay. The end
     * listener restarts it with the same delay, so it repeats every 1.2 s. Finishing the old one
     * first keeps a single loop running.
     */
    private void playTreasureBoxCanOpenAnimator() {
        finishTreasureBoxCanOpenAnimator();
        mTreasureBoxCanOpenAnimator = ObjectAnimator.ofFloat(roomMainFragment_iv_treasureBox, "rotation", 0, -6, 6, -6, 6, 0);
        mTreasureBoxCanOpenAnimator.setDuration(400);
        mTreasureBoxCanOpenAnimator.setStartDelay(800);
        mTreasureBoxCanOpenAnimator.setInterpolator(new LinearInterpolator());
        mTreasureBoxCanOpenAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.setStartDelay(800);
                animation.start();
            }
        });
        mTreasureBoxCanOpenAnimator.start();
    }

    /**
     * The field is cleared and the listeners removed before end(). Otherwise end() would fire the
     * restart listener. end() also leaves the icon at its final rotation of 0.
     */
    private void finishTreasureBoxCanOpenAnimator() {
        ObjectAnimator animator = mTreasureBoxCanOpenAnimator;
        mTreasureBoxCanOpenAnimator = null;
        if (animator != null) {
            animator.removeAllListeners();
            if (animator.isRunning()) {
                animator.end();
            }
        }
    }

    /**
     * Plays the fly-in for a newly appeared treasure box. If no entity is built or the anchor is
     * gone, completedAction runs at once. Otherwise it is stored until the fly-out finishes. The
     * appear view is inflated once, with one listener that scales it down and moves it onto the
     * treasure icon after the lottie ends.
     */
    public void onReceivedNextTreasureBoxAnimation(int appearCount, String leftUserName, String rightUserName, Runnable completedAction) {
        LottieAnimationManager.ins().generateTreasureBoxAppearAnimation(appearCount, leftUserName, rightUserName, new LottieAnimationManager.AnimationGenerateCallback<TreasureBoxAppearAnimationEntity>() {
            @Override
            public void onBuildFinished(TreasureBoxAppearAnimationEntity entity) {
                if (entity == null || roomMainFragment_s_treasureBoxAreaAnchor == null) {
                    if (completedAction != null) {
                        completedAction.run();
                    }
                    return;
                }
                mTreasureBoxAnimationCompletedAction = completedAction;
                // Inflation and listener setup happen only the first time; the ViewStub's parent
                // check keeps a second inflate from running.
                if (treasureBoxAppearAnimationView == null && roomMainFragment_vs_burstTreasureBoxAppear.getParent() != null) {
                    treasureBoxAppearAnimationView = (TreasureBoxAppearAnimationView) roomMainFragment_vs_burstTreasureBoxAppear.inflate();
                    treasureBoxAppearAnimationView.addAnimationListener(new LottieAnimatorListenerAdapter() {
                        // Animator cancel also fires an end callback. This flag swallows that one
                        // end, so a cancelled appear animation, for example from
                        // stopTreasureBoxAnim, does not fly out.
                        private boolean hasCancelEnd = false;

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            super.onAnimationCancel(animator);
                            hasCancelEnd = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (hasCancelEnd) {
                                hasCancelEnd = false;
                                return;
                            }
                            float treasureBoxWidth = mDipPxConvertCache.dip2Px(RoomConfig.TreasureBoxImageEnum.BronzeCold.widthDp);
                            float treasureBoxHeight = mDipPxConvertCache.dip2Px(RoomConfig.TreasureBoxImageEnum.BronzeCold.heightDp);
                            // Shrinks the view so 1.35 times its measured height matches the
                            // bronze box icon height. Example: a 120px icon and a 400px view give
                            // 120 / 540 ≈ 0.22.
                            float scale = mDipPxConvertCache.dip2Px(RoomConfig.TreasureBoxImageEnum.BronzeCold.heightDp) * 1f / (treasureBoxAppearAnimationView.getMeasuredHeight() * 1.35f);
                            treasureBoxAppearAnimationView.setPivotX(treasureBoxAppearAnimationView.getWidth() / 2f);
                            // Pivot and center use 63.67% of the height, the same point for
                            // scaling and for computing the travel distance.
                            treasureBoxAppearAnimationView.setPivotY(treasureBoxAppearAnimationView.getHeight() * 0.6367f);
                            int[] location = new int[2];
                            treasureBoxAppearAnimationView.getLocationOnScreen(location);
                            float centerX = location[0] + treasureBoxAppearAnimationView.getWidth() / 2f;
                            float centerY = location[1] + treasureBoxAppearAnimationView.getHeight() * 0.6367f;
                            roomMainFragment_s_treasureBoxAreaAnchor.getLocationOnScreen(location);
                            float targetX;
                            float targetY;
                            // Target point is half the icon size before the anchor when the
                            // treasure area is GONE, and half the icon size after it otherwise.
                            if (roomMainFragment_fl_treasureBoxArea.getVisibility() == View.GONE) {
                                targetX = location[0] - treasureBoxWidth / 2f;
                                targetY = location[1] - treasureBoxHeight / 2f;
                            } else {
                                targetX = location[0] + treasureBoxWidth / 2f;
                                targetY = location[1] + treasureBoxHeight / 2f;
                            }
                            // Scales, moves and fades in one 275 ms pass so the box ends at the
                            // icon position fully transparent.
                            treasureBoxAppearAnimationView.animate().scaleX(scale).scaleY(scale)
                                    .translationX(targetX - centerX)
                                    .translationY(targetY - centerY)
                                    .alpha(0)
                                    .setDuration(275).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The icon and badge appear only if the latest count, which
                                    // other callbacks may have changed meanwhile, is still
                                    // positive.
                                    if (mLastTreasureBoxCount > 0) {
                                        playTreasureBoxIconVisibleAnim();
                                        onReceivedTreasureBoxCountChanged(mLastTreasureBoxCount);
                                    }
                                    treasureBoxAppearAnimationView.setVisibility(View.GONE);
                                    // Read and cleared before running so the stored action runs
                                    // once and a later animation starts with an empty slot.
                                    Runnable action = mTreasureBoxAnimationCompletedAction;
                                    mTreasureBoxAnimationCompletedAction = null;
                                    if (action != null) {
                                        action.run();
                                    }
                                }
                            }).start();
                        }
                    });
                } else {
                    // A reused view still carries the scale, alpha and translation of its last
                    // fly-out, so it is reset before playing again.
                    treasureBoxAppearAnimationView.setScaleX(1);
                    treasureBoxAppearAnimationView.setScaleY(1);
                    treasureBoxAppearAnimationView.setAlpha(1);
                    treasureBoxAppearAnimationView.setTranslationX(0);
                    treasureBoxAppearAnimationView.setTranslationY(0);
                }
                treasureBoxAppearAnimationView.setVisibility(View.VISIBLE);
                treasureBoxAppearAnimationView.prepareAnimation(entity);
            }
        });
    }

    /**
     * Updates image, countdown and count only. Visibility, badge and wiggle are left to the
     * fly-out end and later box-changed calls, which use mLastTreasureBoxCount.
     */
    public void onReceivedTreasureBoxAppearedWithChanged(RoomConfig.TreasureBoxImageEnum treasureBox, int treasureBoxCount, long remainDuration) {
        roomMainFragment_iv_treasureBox.setImageResource(treasureBox.roomImageRes);
        if (checkRun(getActivity())) {
            roomMainFragment_btv_treasureBoxTimeCountDown.setTextColor(ContextCompat.getColor(roomMainFragment_btv_treasureBoxTimeCountDown.getContext(), treasureBox.timeCountDownColorRes));
            roomMainFragment_btv_treasureBoxTimeCountDown.setBackground(ContextCompat.getDrawable(roomMainFragment_btv_treasureBoxTimeCountDown.getContext(), treasureBox.timeCountDownBgRes));
        }
        roomMainFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(remainDuration));
        mLastTreasureBoxCount = treasureBoxCount;
    }

    /**
     * Only records the count; the fly-out end handler uses it.
     */
    public void onReceivedTreasureBoxAppearedWithoutChanged(int treasureBoxCount) {
        mLastTreasureBoxCount = treasureBoxCount;
    }

    /**
     * Shows the old box's image and countdown style. The new box and user are passed on, but that
     * method only stores the count.
     */
    public void onReceivedTreasureBoxBombBatterAppearedWithChanged(RoomConfig.TreasureBoxImageEnum oldTreasureBox, RoomConfig.TreasureBoxImageEnum newTreasureBox, int treasureBoxCount, long remainDuration, BaseUserEntity getUser) {
        roomMainFragment_iv_treasureBox.setImageResource(oldTreasureBox.roomImageRes);
        if (checkRun(getActivity())) {
            roomMainFragment_btv_treasureBoxTimeCountDown.setTextColor(ContextCompat.getColor(roomMainFragment_btv_treasureBoxTimeCountDown.getContext(), oldTreasureBox.timeCountDownColorRes));
            roomMainFragment_btv_treasureBoxTimeCountDown.setBackground(ContextCompat.getDrawable(roomMainFragment_btv_treasureBoxTimeCountDown.getContext(), oldTreasureBox.timeCountDownBgRes));
        }
        roomMainFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(remainDuration));
        onReceivedTreasureBoxBombBatterAppearedWithoutChanged(treasureBoxCount, getUser, newTreasureBox);
    }

    public void onReceivedTreasureBoxBombBatterAppearedWithoutChanged(int treasureBoxCount, BaseUserEntity getUser, RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum) {
        mLastTreasureBoxCount = treasureBoxCount;
    }

    public void onReceivedTreasureBoxTimeUpdated(long remainDuration) {
        roomMainFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(remainDuration));
    }

    /**
     * A null box means none remain. Otherwise this works like the mismatched-appear method, with
     * colours resolved from the activity.
     */
    public void onReceivedTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureBox, int treasureBoxCount, long remainDuration) {
        mLastTreasureBoxCount = treasureBoxCount;
        if (treasureBox == null) {
            onReceivedNoneMoreTreasureBox();
        } else {
            roomMainFragment_iv_treasureBox.setImageResource(treasureBox.roomImageRes);
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                roomMainFragment_btv_treasureBoxTimeCountDown.setTextColor(ContextCompat.getColor(activity, treasureBox.timeCountDownColorRes));
                roomMainFragment_btv_treasureBoxTimeCountDown.setBackground(ContextCompat.getDrawable(activity, treasureBox.timeCountDownBgRes));
            }
            roomMainFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(remainDuration));
            mTreasureBoxAreaVisibilityHelper.updateVisibility(VISIBILITY_HELPER_KEY_TREASURE_BOX_APPEAR, View.VISIBLE);
            onReceivedTreasureBoxCountChanged(mLastTreasureBoxCount);
            if (treasureBox.playCanOpenAnimation) {
                playTreasureBoxCanOpenAnimator();
            } else {
                finishTreasureBoxCanOpenAnimator();
            }
        }
    }

    /**
     * Zeroes the count, cancels any fly-in, stops the wiggle, animates the icon away and hides the
     * badge, since 0 is not above 1.
     */
    public void onReceivedNoneMoreTreasureBox() {
        mLastTreasureBoxCount = 0;
        stopTreasureBoxAnim();
        finishTreasureBoxCanOpenAnimator();
        playTreasureBoxIconGoneAnim();
        onReceivedTreasureBoxCountChanged(mLastTreasureBoxCount);
    }

    /**
     * Cancelling triggers the appear view's cancel flag, so the fly-out does not start; transforms
     * are reset for the next use.
     */
    private void stopTreasureBoxAnim() {
        if (treasureBoxAppearAnimationView != null) {
            treasureBoxAppearAnimationView.cancel();
            treasureBoxAppearAnimationView.setScaleX(1);
            treasureBoxAppearAnimationView.setScaleY(1);
            treasureBoxAppearAnimationView.setAlpha(1);
            treasureBoxAppearAnimationView.setTranslationX(0);
            treasureBoxAppearAnimationView.setTranslationY(0);
            treasureBoxAppearAnimationView.setVisibility(View.GONE);
        }
    }

    public void onReceivedGiftsPanelKDNumUpdated() {

    }


    /**
     * Tracks are selected by position 0 or 1. Any other position returns without showing anything
     * or running finished.
     */
    public void onReceivedRoomGiftMessageInsert(VoiceChatSendGiftEntity gift, VoiceChatRoomMemberEntity fromMember, int trackPos, Runnable finished) {
        VoiceChatGiftTrackView trackView = null;
        if (trackPos == 0) {
            trackView = voiceChatRoomMain_giftTrack1;
        } else if (trackPos == 1) {
            trackView = voiceChatRoomMain_giftTrack2;
        }
        if (trackView == null) {
            return;
        }

        trackView.setVisibility(View.VISIBLE);
        trackView.bindData(gift, fromMember, mVoiceChatRoomMainCallback.getTrackConfig(), finished);
        trackView.startIntoAnim();
    }

    /**
     * Like insert, but the track's current animation is cleared before the new gift is bound.
     */
    public void onReceivedRoomGiftMessageReplace(VoiceChatSendGiftEntity gift, VoiceChatRoomMemberEntity fromMember, int trackPos, Runnable finished) {
        VoiceChatGiftTrackView trackView = null;
        if (trackPos == 0) {
            trackView = voiceChatRoomMain_giftTrack1;
        } else if (trackPos == 1) {
            trackView = voiceChatRoomMain_giftTrack2;
        }
        if (trackView == null) {
            return;
        }
        trackView.clearAnim();
        trackView.setVisibility(View.VISIBLE);
        trackView.bindData(gift, fromMember, mVoiceChatRoomMainCallback.getTrackConfig(), finished);
        trackView.startIntoAnim();
    }

    public void onRoomTreasureBoxReceiveModeChanged(boolean canReplace, VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode convertModeWhenCannotReplace) {

    }

    /**
     * Hides both tracks outright, unlike onModelSwitch, which clears animations but leaves
     * visibility alone.
     */
    public void onReceivedRoomGiftClear() {
        voiceChatRoomMain_giftTrack1.clearAnim();
        voiceChatRoomMain_giftTrack1.setVisibility(View.GONE);
        voiceChatRoomMain_giftTrack2.clearAnim();
        voiceChatRoomMain_giftTrack2.setVisibility(View.GONE);
    }

    /**
     * Called on every play-mode change so gifts shown in the old layout do not keep animating at
     * stale positions.
     */
    private void onModelSwitch() {
        voiceChatRoomMain_giftTrack1.clearAnimAndPostDelayedFinishRunnable();
        voiceChatRoomMain_giftTrack2.clearAnimAndPostDelayedFinishRunnable();
    }

    /**
     * Created on the first cold-countdown update and released by onReceivedRoomActivityClosed, so
     * the next countdown builds a fresh one.
     */
    private ReceiveEnterRoomKBeanHolder mReceiveEnterRoomKBeanHolder;

    /**
     * First update creates, shows and wires the holder to the callback; later updates only refresh
     * the remaining time.
     */
    public void onReceivedRoomActivityColdTimeCountDownUpdated(long remainDuration) {
        if (mReceiveEnterRoomKBeanHolder == null) {
            // Creation waits until onInitViews has assigned the result container; the holder
            // itself attaches to the room-activity container.
            if (voiceChatRoomMain_fl_gameResultContainer != null) {
                mReceiveEnterRoomKBeanHolder = new ReceiveEnterRoomKBeanHolder(voiceChatRoomMain_fl_roomActivityContainer);
                mReceiveEnterRoomKBeanHolder.setListener(() -> mVoiceChatRoomMainCallback.receivedRoomActivity());
                mReceiveEnterRoomKBeanHolder.show(remainDuration);
            }
        } else {
            mReceiveEnterRoomKBeanHolder.updateRemindTimeMillis(remainDuration);
        }
    }

    public void onReceivedRoomActivityVisible(boolean visible) {
        if (mReceiveEnterRoomKBeanHolder != null) {
            mReceiveEnterRoomKBeanHolder.onReceivedVisibleChanged(visible);
        }
    }

    /**
     * The reward dialog opens only while checkRun accepts the activity.
     */
    public void onReceivedClaimRoomActivitySucceed(RoomActivityRewardEntity roomActivityRewardEntity) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            ReceivedRoomActivityRewardDialog.show(activity, roomActivityRewardEntity);
        }
    }

    public void onReceivedRoomActivityClosed() {
        if (mReceiveEnterRoomKBeanHolder != null) {
            mReceiveEnterRoomKBeanHolder.dismiss();
            mReceiveEnterRoomKBeanHolder = null;
        }
    }

    public void onReceivedRoomMicPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum micPermission) {

    }

    public void onReceivedScreenRecordSwitchStatusChanged(boolean switchOn, boolean changed) {

    }

    public void onReceivedSeatInviteMessage(long userId) {

    }

    /**
     * Both tracks get the same seat and host arguments, and false for the last flag.
     */
    public void onReceivedCancelGiftTrack(int pos, boolean isHost) {
        voiceChatRoomMain_giftTrack1.cancelAnim(pos, isHost, false);
        voiceChatRoomMain_giftTrack2.cancelAnim(pos, isHost, false);
    }

    public void onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(long interceptTimestamp) {
        voiceChatRoomMain_giftTrack1.interceptGiftTrackFlyAnimationsWhileTimestamp(interceptTimestamp);
        voiceChatRoomMain_giftTrack2.interceptGiftTrackFlyAnimationsWhileTimestamp(interceptTimestamp);
    }

    public void onReceivedClearChatMessage() {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedClearChatMessage();
        }
    }

    /**
     * Last end listener added to the car decoration view. Kept so the next playback can remove it
     * before adding its own.
     */
    private EffectAnimationListenerAdapter preCarDecorationAnimatorListener;

    /**
     * Shows the car decoration at the given alpha and bottom margin. On end it hides the view and
     * runs the completion action. Replacing the previous listener keeps an earlier playback's
     * completion action from running when a newer animation ends.
     */
    private void showCarDecorationAnim(CarDecorationAnimationEntity entity, float alpha, int bottomMargin, final Runnable animatorCompletedAction) {
        if (voiceChatRoomMain_vs_carDecoration != null) {
            voiceChatRoomMain_vs_carDecoration.setVisibility(View.VISIBLE);
            voiceChatRoomMain_vs_carDecoration.setAlpha(alpha);
            final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) voiceChatRoomMain_vs_carDecoration.getLayoutParams();
            // Changes the layout params in place; no setLayoutParams call follows.
            layoutParams.setMargins(0, 0, 0, bottomMargin);
            EffectAnimationListenerAdapter callback = new EffectAnimationListenerAdapter() {
                @Override
                public void onAnimationEnd() {
                    voiceChatRoomMain_vs_carDecoration.setVisibility(View.GONE);
                    if (animatorCompletedAction != null) {
                        animatorCompletedAction.run();
                    }
                }
            };
            EffectAnimationListenerAdapter preCarDecorationAnimatorListener = this.preCarDecorationAnimatorListener;
            this.preCarDecorationAnimatorListener = callback;
            if (preCarDecorationAnimatorListener != null) {
                voiceChatRoomMain_vs_carDecoration.removeAnimationListener(preCarDecorationAnimatorListener);
            }
            voiceChatRoomMain_vs_carDecoration.addAnimationListener(callback);
            voiceChatRoomMain_vs_carDecoration.prepareAnimation(entity);
        }
    }

    /**
     * Disabling input stows the chat input panel; enabling needs no action here.
     */
    public void onReceivedTextInputEnableChanged(boolean enable) {
        if (!enable) {
            ChatHolder guessChatHolder = getGuessChatHolder();
            if (guessChatHolder != null) {
                guessChatHolder.touchStow();
            }
        }
    }

    public void onReceivedOpenScreenRecordDialogInstructions(boolean hostRecordStatus, long totalRecordingDuration, GuessWordScreenRecordDialog.GuessWordScreenRecordListener listener) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            GuessWordScreenRecordDialog.show(activity, hostRecordStatus, totalRecordingDuration, listener);
        }
    }

    /**
     * The recording holder is created on first use. It is set to state 0, given its progress and
     * attached to the root.
     */
    public void onReceivedScreenRecordStarted(long currentDuration, long totalRecordingDuration) {
        VoiceChatRoomScreenRecordingHolder mScreenRecordingHolder = getScreenRecordHolder();
        mScreenRecordingHolder.updateState(0);
        mScreenRecordingHolder.updateRecordingProgress(currentDuration, totalRecordingDuration);
        mScreenRecordingHolder.addToContainer(voiceChatRoomMain_cl_root);
    }

    public void onReceivedScreenRecordProgressUpdated(long currentDuration, long totalRecordingDuration) {
        getScreenRecordHolder().updateRecordingProgress(currentDuration, totalRecordingDuration);
    }

    /**
     * Later recording phases pass their own fixed state numbers to the same holder.
     */
    public void onReceivedScreenRecordProcessingEndingFrames() {
        getScreenRecordHolder().updateState(1);
    }

    public void onReceivedScreenRecordSaveToAlbumSucceed() {
        getScreenRecordHolder().updateState(2);
    }

    public void onReceivedScreenRecordSaveToAlbumFailed() {
        getScreenRecordHolder().updateState(3);
    }

    /**
     * Removal keeps the holder instance, so the next recording reuses it.
     */
    public void onReceivedScreenRecordStopped() {
        getScreenRecordHolder().removeFromContainer();
    }

    /**
     * Chat traffic methods from here on forward to the ChatHolder and are dropped silently while
     * no activity is attached, because getGuessChatHolder then returns null.
     */
    public void onReceivedGroupChatMessage(AbsRoomChatMessage<?> message) {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedGroupChatMessage(message);
        }
    }

    public void onReceivedGroupChatMessages(boolean history, List<AbsRoomChatMessage<?>> messages) {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedGroupChatMessages(history, messages);
        }
    }

    public void onReceivedRoomEnter(RoomEnterMessage message) {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            // The banner views found in onInitViews are handed over so the holder can fill in the
            // enter-room notice.
            guessChatHolder.onReceivedRoomEnter(message, guessChatHolder_ll_enterRoomRoot, guessChatHolder_ll_enterRoomUser);
        }
    }

    public void onReceivedRoomOut(Integer fromUserId) {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedRoomOut(fromUserId);
        }
    }

    public void onReceivedGroupChatMessageScrollToBottom() {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedScrollToBottom();
        }
    }

    public void onReceivedHostEffectStateChanged(boolean show) {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.updateRecyclerViewOffsetYBecauseHostEffectChanged(show);
        }
    }

    /**
     * The chat holder always gets the distance. The treasure area and right-hand controls move
     * only when the value differs from the last one.
     */
    public void onReceivedOffsetChatAreaBottomBecauseGameProcess(int distanceFromBottom) {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.updateRecyclerViewOffsetYBecauseGameProcess(distanceFromBottom);
        }

        if (mOffsetByGame != distanceFromBottom) {
            mOffsetByGame = distanceFromBottom;
            refreshElementsVerticalOffset();
        }
    }

    /**
     * Hides or shows only the puzzle/vote column and float window; the treasure area is left
     * alone.
     */
    public void onReceivedHideRightWindowBecauseGameProcess(boolean hide) {
        if (hide) {
            voiceChatRoomMain_ll_puzzleVoteControl.setVisibility(View.GONE);
            voiceChatRoomMain_fl_floatWindow.setVisibility(View.GONE);
        } else {
            voiceChatRoomMain_ll_puzzleVoteControl.setVisibility(View.VISIBLE);
            voiceChatRoomMain_fl_floatWindow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the puzzle entry for a non-null entity. An expire time of 0 hides the timer. The
     * puzzle frame is moved into the column at index 0 only if it is not already there. Exceptions
     * from moving the view are swallowed.
     */
    public void onReceivedRoomPuzzleChanged(PuzzleRootEntity entity) {
        if (entity != null) {
            if (entity.getExpireTime() == 0) {
                voiceChatRoomMain_fl_puzzleTime.setVisibility(View.GONE);
            } else {
                voiceChatRoomMain_fl_puzzleTime.setText(entity.getShowTime());
                voiceChatRoomMain_fl_puzzleTime.setVisibility(View.VISIBLE);
            }

            try {
                ViewParent container = voiceChatRoomMain_fl_puzzleControl.getParent();
                if (voiceChatRoomMain_ll_puzzleVoteControl != container) {
                    if (container instanceof ViewGroup) {
                        ((ViewGroup) container).removeView(voiceChatRoomMain_fl_puzzleControl);
                    }
                    voiceChatRoomMain_ll_puzzleVoteControl.addView(voiceChatRoomMain_fl_puzzleControl, 0);
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Removes the vote frame from the column and clears its countdown; onReceivedVoteStarted can
     * attach it again.
     */
    public void onReceivedVoteFinished() {
        voiceChatRoomMain_ll_puzzleVoteControl.removeView(this.voiceChatRoomMain_fl_vote);
        voiceChatRoomMain_btv_voteTimeCountDown.setText("");
    }

    /**
     * Plays the slide-in/hold/slide-out popup on the vote result view. The listener passed in is
     * the one left on it.
     */
    public void onReceivedVoteResult(OnBaseClickListener onBaseClickListener) {
        voiceChatRoomMain_btv_vote.setOnClickListener(mClickListener);
        voiceChatRoomMain_btv_vote.setOnClickListener(onBaseClickListener);
        AnimatorSet animatorSet = buildPopupAnim(voiceChatRoomMain_btv_vote);
        animatorSet.start();
    }

    /**
     * A positive remaining time shows the counting icon and the formatted time. Otherwise the
     * countdown is hidden and the no-count icon used. The vote frame then moves to the top of the
     * column unless it is already there.
     */
    public void onReceivedVoteStarted(long remainMillTime, OnBaseClickListener onBaseClickListener) {
        if (remainMillTime > 0) {
            voiceChatRoomMain_iv_vote.setImageResource(R.drawable.home_room_vote);
            onReceivedVoteTimeUpdated(remainMillTime);
        } else {
            voiceChatRoomMain_btv_voteTimeCountDown.setVisibility(View.INVISIBLE);
            voiceChatRoomMain_iv_vote.setImageResource(R.drawable.home_room_vote_nocount);
        }

        voiceChatRoomMain_fl_vote.setOnClickListener(onBaseClickListener);
        try {
            ViewParent parent = voiceChatRoomMain_fl_vote.getParent();
            if (voiceChatRoomMain_ll_puzzleVoteControl != parent) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(voiceChatRoomMain_fl_vote);
                }
                voiceChatRoomMain_ll_puzzleVoteControl.addView(voiceChatRoomMain_fl_vote, 0);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * view.measure(0, 0) measures with UNSPECIFIED specs, so width is the view's natural size even
     * while it is GONE. The view slides in from -width over 1 s, stays 10 s through the second
     * animator's start delay, then slides back out over 1 s and turns GONE.
     */
    private AnimatorSet buildPopupAnim(final View view) {
        view.measure(0, 0);
        final int width = view.getMeasuredWidth();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view, "translationX", -width, 0);
        objectAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set at start because the first animator does not apply its initial value before
                // running, so the view would otherwise flash at its old position.
                view.setTranslationX(-width);
                view.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator1.setDuration(1000);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, "translationX", 0, -width);
        objectAnimator2.setDuration(1000);
        objectAnimator2.setStartDelay(10000);
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(objectAnimator1, objectAnimator2);
        animatorSet.setInterpolator(new LinearInterpolator());
        return animatorSet;
    }

    public void onReceivedVoteTimeUpdated(long remainMillTime) {
        if (remainMillTime > 0) {
            // The long is cast to int before formatting; only positive times update the text.
            voiceChatRoomMain_btv_voteTimeCountDown.setText(TimeFormat.formatDuration((int) remainMillTime));
            voiceChatRoomMain_btv_voteTimeCountDown.setVisibility(View.VISIBLE);
        }
        // The frame is shown even when the time is not positive.
        voiceChatRoomMain_fl_vote.setVisibility(View.VISIBLE);
    }

    public View getPuzzleLocationOnScreenView() {
        return this.voiceChatRoomMain_ll_puzzleVoteControl;
    }

    /**
     * Detaches the puzzle frame; onReceivedRoomPuzzleChanged puts it back when a puzzle arrives.
     */
    public void onClickedPuzzleFail() {
        voiceChatRoomMain_ll_puzzleVoteControl.removeView(voiceChatRoomMain_fl_puzzleControl);
    }

    /**
     * Enabled dims the treasure area, puzzle/vote column, float window, banner and chat control to
     * 10% opacity; disabled restores full opacity.
     */
    public void onReceivedFadeOutBottomAreaEnabled(boolean enable) {
        float alpha = enable ? 0.1f : 1f;
        roomMainFragment_fl_treasureBoxArea.setAlpha(alpha);
        voiceChatRoomMain_ll_puzzleVoteControl.setAlpha(alpha);
        voiceChatRoomMain_fl_floatWindow.setAlpha(alpha);
        guessChatHolder_fl_enterRoomRoot.setAlpha(alpha);
        voiceChatRoomMain_fl_chatControl.setAlpha(alpha);
    }

    public View onReceivedProvideMainFragmentRootViewForAnimation() {
        return voiceChatRoomMain_cl_root;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_voice_chat_room_main;
    }

    /**
     * Looks up every view once and sets up static state. Full-screen layers get a negative top
     * margin of the status bar height so they reach the screen top. These margins are changed on
     * the existing params before the first layout, so no setLayoutParams call follows.
     */
    @Override
    protected void onInitViews(View view) {
        //Root
        voiceChatRoomMain_cl_root = findViewById(R.id.voiceChatRoomMain_cl_root);
        supportTitleView(voiceChatRoomMain_cl_root, true);
        voiceChatRoomMain_fl_floatWindow = findViewById(R.id.voiceChatRoomMain_fl_floatWindow);

        // bottom
        voiceChatRoomMain_cl_container = findViewById(R.id.voiceChatRoomMain_cl_container);
        ViewGroup.LayoutParams containerLp0 = voiceChatRoomMain_cl_container.getLayoutParams();
        if (containerLp0 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams containerLp1 = (ViewGroup.MarginLayoutParams) containerLp0;
            containerLp1.topMargin = -getStatusBarHeight();
        }

        voiceChatRoomMain_fl_gameResultContainer = findViewById(R.id.voiceChatRoomMain_fl_gameResultContainer);
        ViewGroup.LayoutParams resultContainerLp0 = voiceChatRoomMain_fl_gameResultContainer.getLayoutParams();
        if (resultContainerLp0 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams resultContainerLp1 = (ViewGroup.MarginLayoutParams) resultContainerLp0;
            resultContainerLp1.topMargin = -getStatusBarHeight();
        }

        // mic
        voiceChatRoomMain_cl_membersContainer = findViewById(R.id.voiceChatRoomMain_cl_membersContainer);

        // gameBox
        voiceChatRoomMain_cl_gameBoxContainer = findViewById(R.id.voiceChatRoomMain_cl_gameBoxContainer);

        voiceChatRoomMain_cl_gameCenterAreaContainer = findViewById(R.id.voiceChatRoomMain_cl_gameCenterAreaContainer);

        // guess_draw
        voiceChatRoomMain_fl_guessDrawTitleContainer = findViewById(R.id.voiceChatRoomMain_fl_guessDrawTitleContainer);
        ViewGroup.LayoutParams guessDrawLp0 = voiceChatRoomMain_fl_guessDrawTitleContainer.getLayoutParams();
        if (guessDrawLp0 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams guessDrawLp1 = (ViewGroup.MarginLayoutParams) guessDrawLp0;
            guessDrawLp1.topMargin = -getStatusBarHeight();
        }

        ViewGroup.LayoutParams gameBoxContainerLp0 = voiceChatRoomMain_cl_gameBoxContainer.getLayoutParams();
        if (gameBoxContainerLp0 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams gameBoxContainerLp1 = (ViewGroup.MarginLayoutParams) gameBoxContainerLp0;
            gameBoxContainerLp1.topMargin = -getStatusBarHeight();
        }

        // top
        voiceChatRoomMain_cl_threeContainer = findViewById(R.id.voiceChatRoomMain_cl_threeContainer);
        ViewGroup.LayoutParams threeContainerLp0 = voiceChatRoomMain_cl_threeContainer.getLayoutParams();
        if (threeContainerLp0 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams threeContainerLp1 = (ViewGroup.MarginLayoutParams) threeContainerLp0;
            threeContainerLp1.topMargin = -getStatusBarHeight();
        }

        // treasure box
        roomMainFragment_s_treasureBoxAreaAnchor = findViewById(R.id.roomMainFragment_s_treasureBoxAreaAnchor);
        roomMainFragment_fl_treasureBoxArea = findViewById(R.id.roomMainFragment_fl_treasureBoxArea);
        mTreasureBoxAreaVisibilityHelper = new ViewVisibilityHelper(roomMainFragment_fl_treasureBoxArea);
        // The treasure area starts hidden under the appear key until a box-appear callback shows
        // it.
        mTreasureBoxAreaVisibilityHelper.updateVisibility(VISIBILITY_HELPER_KEY_TREASURE_BOX_APPEAR, View.GONE);
        roomMainFragment_vs_burstTreasureBoxAppear = findViewById(R.id.roomMainFragment_vs_burstTreasureBoxAppear);

        roomMainFragment_btv_treasureBoxTimeCountDown = findViewById(R.id.roomMainFragment_btv_treasureBoxTimeCountDown);
        roomMainFragment_iv_treasureBox = findViewById(R.id.roomMainFragment_iv_treasureBox);
        roomMainFragment_rtbarpcv_treasureBoxCount = findViewById(R.id.roomMainFragment_rtbarpcv_treasureBoxCount);

        // Chat
        guessChatHolder_v_inputMongolia = findViewById(R.id.guessChatHolder_v_inputMongolia);
        guessChatHolder_fl_enterRoomRoot = findViewById(R.id.guessChatHolder_fl_enterRoomRoot);
        guessChatHolder_ll_enterRoomRoot = findViewById(R.id.guessChatHolder_ll_enterRoomRoot);
        guessChatHolder_ll_enterRoomUser = findViewById(R.id.guessChatHolder_ll_enterRoomUser);

        voiceChatRoomMain_v_chatAreaTopIndicator = findViewById(R.id.voiceChatRoomMain_v_chatAreaTopIndicator);
        guessChatHolderExtend_ll_moreMessage = findViewById(R.id.guessChatHolderExtend_ll_moreMessage);
        voiceChatRoomMain_fl_chatControl = findViewById(R.id.voiceChatRoomMain_fl_chatControl);

        voiceChatRoomMain_vs_carDecoration = findViewById(R.id.voiceChatRoomMain_vs_carDecoration);
        voiceChatRoomMain_vs_carDecoration.setClearFrameWhilePlayFinished(true);

        voiceChatRoomMain_ahav_guessSongLightLottie = findViewById(R.id.voiceChatRoomMain_ahav_guessSongLightLottie);
        ViewGroup.LayoutParams voiceChatRoomMain_ahav_guessSongLightLottieLp0 = voiceChatRoomMain_ahav_guessSongLightLottie.getLayoutParams();
        if (voiceChatRoomMain_ahav_guessSongLightLottieLp0 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams voiceChatRoomMain_ahav_guessSongLightLottieLp1 = (ViewGroup.MarginLayoutParams) voiceChatRoomMain_ahav_guessSongLightLottieLp0;
            voiceChatRoomMain_ahav_guessSongLightLottieLp1.topMargin = -getStatusBarHeight();
        }
        voiceChatRoomMain_ahav_guessSongRibbonLottie = findViewById(R.id.voiceChatRoomMain_ahav_guessSongRibbonLottie);
        ViewGroup.LayoutParams voiceChatRoomMain_ahav_guessSongRibbonLottieLp0 = voiceChatRoomMain_ahav_guessSongRibbonLottie.getLayoutParams();
        if (voiceChatRoomMain_ahav_guessSongRibbonLottieLp0 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams voiceChatRoomMain_ahav_guessSongRibbonLottieLp1 = (ViewGroup.MarginLayoutParams) voiceChatRoomMain_ahav_guessSongRibbonLottieLp0;
            voiceChatRoomMain_ahav_guessSongRibbonLottieLp1.topMargin = -getStatusBarHeight();
        }

        // Both views share mClickListener, which tells them apart by view id.
        guessChatHolder_v_inputMongolia.setOnClickListener(mClickListener);
        roomMainFragment_iv_treasureBox.setOnClickListener(mClickListener);

        //control
        voiceChatRoomMain_ll_puzzleVoteControl = findViewById(R.id.voiceChatRoomMain_ll_puzzleVoteControl);
        voiceChatRoomMain_btv_vote = findViewById(R.id.voiceChatRoomMain_btv_vote);
        voiceChatRoomMain_ll_vote = findViewById(R.id.voiceChatRoomMain_ll_vote);

        // Inflated with the column as parent only for layout params, not attached. The puzzle and
        // vote methods add these frames when needed.
        View puzzle_frame = getLayoutInflater().inflate(R.layout.activity_guess_word_puzzle_room, voiceChatRoomMain_ll_puzzleVoteControl, false);
        voiceChatRoomMain_fl_puzzleControl = puzzle_frame.findViewById(R.id.voiceChatRoomMain_fl_puzzleControl);
        voiceChatRoomMain_fl_puzzleControl.setOnClickListener(mClickListener);
        voiceChatRoomMain_fl_puzzleTime = puzzle_frame.findViewById(R.id.voiceChatRoomMain_fl_puzzleTime);
        // If the font asset fails to load, the default typeface stays.
        try {
            Typeface kelson = Typeface.createFromAsset(voiceChatRoomMain_fl_puzzleTime.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf");
            voiceChatRoomMain_fl_puzzleTime.setTypeface(kelson);
        } catch (Exception e) {
            // ignored
        }

        View vote_frame = getLayoutInflater().inflate(R.layout.activity_guess_word_vote_room, voiceChatRoomMain_ll_puzzleVoteControl, false);
        voiceChatRoomMain_fl_vote = (FrameLayout) vote_frame.findViewById(R.id.voiceChatRoomMain_fl_vote);
        voiceChatRoomMain_iv_vote = (ImageView) vote_frame.findViewById(R.id.voiceChatRoomMain_iv_vote);
        voiceChatRoomMain_btv_voteTimeCountDown = (BaseTextView) vote_frame.findViewById(R.id.voiceChatRoomMain_btv_voteTimeCountDown);
        try {
            Typeface kelson = Typeface.createFromAsset(voiceChatRoomMain_btv_voteTimeCountDown.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf");
            voiceChatRoomMain_btv_voteTimeCountDown.setTypeface(kelson);
        } catch (Exception e) {
            // ignored
        }

        //gift track
        voiceChatRoomMain_ll_giftTrackContentView = findViewById(R.id.voiceChatRoomMain_ll_giftTrackContentView);
        voiceChatRoomMain_giftTrack1 = findViewById(R.id.voiceChatRoomMain_giftTrack1);
        // Both tracks ask mFlyTargetLocationProvider where gift flights should end.
        voiceChatRoomMain_giftTrack1.setFlyTargetLocationProvider(mFlyTargetLocationProvider);
        voiceChatRoomMain_giftTrack2 = findViewById(R.id.voiceChatRoomMain_giftTrack2);
        voiceChatRoomMain_giftTrack2.setFlyTargetLocationProvider(mFlyTargetLocationProvider);


        //click delegate
        mClickEventDelegate.bindView(roomMainFragment_fl_treasureBoxArea, true);

        //room activity
        voiceChatRoomMain_fl_roomActivityContainer = findViewById(R.id.voiceChatRoomMain_fl_roomActivityContainer);

        //emote
        emoteView = findViewById(R.id.emoteView);
        // The emote layer also gets the negative status-bar margin so its coordinates start at the
        // screen top.
        praiseEffectView = findViewById(R.id.praiseEffectView);
        ViewGroup.LayoutParams emoteViewLp0 = emoteView.getLayoutParams();
        if (emoteViewLp0 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams emoteViewLp1 = (ViewGroup.MarginLayoutParams) emoteViewLp0;
            emoteViewLp1.topMargin = -getStatusBarHeight();
        }
    }

    public void onReceivedEmoteMessage(boolean forSend, int[] pos, int position, int rowSize, int offsetX, VoiceRoomChatEmoteMessage message, EmoteLoader.IEmoteLoadListener listener) {
        emoteView.displayEmote(forSend, pos, position, rowSize, offsetX, message, listener);
    }

    /**
     * Built on first request while an activity is attached, then kept.
     */
    private ChatHolder guessChatHolder;

    /**
     * Creates the ChatHolder on first use and adds its root to the chat control once. Most of the
     * holder's callbacks forward to the room callback, while showing and hiding the input mask is
     * handled here. Returns null while no activity is attached, which is why every caller
     * null-checks it.
     */
    private ChatHolder getGuessChatHolder() {
        if (guessChatHolder == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                guessChatHolder = new ChatHolder(activity, getLayoutInflater(), voiceChatRoomMain_fl_chatControl, guessChatHolderExtend_ll_moreMessage, null, new ChatHolderCallback() {
                    @Override
                    public void onAtMeClicked() {
                        mVoiceChatRoomMainCallback.onAtMeClicked();
                    }

                    @Override
                    public void onShowVoiceChatRoomUserPanelInstructions(int seatPos, BaseUserEntity user) {
                        mVoiceChatRoomMainCallback.onShowVoiceChatRoomUserPanel(seatPos, user);
                    }

                    @Override
                    public void openTextInputInstructions(BaseUserEntity user) {
                        mVoiceChatRoomMainCallback.onLongClickUserAvatar(user);
                    }

                    @Override
                    public void onCloseInputMongolia() {
                        guessChatHolder_v_inputMongolia.setVisibility(View.GONE);
                    }

                    @Override
                    public void onOpenInputMongolia() {
                        guessChatHolder_v_inputMongolia.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void closeSoftKeyboardInput() {
                        mVoiceChatRoomMainCallback.closeSoftKeyboardInput();
                    }

                    @Override
                    public void onMessageLinkClicked(String link) {
                        mVoiceChatRoomMainCallback.onMessageLinkClicked(link);
                    }

                    @Override
                    public void onSingerDuelSingResultReportClicked(SingerDuelSingResultMessage message, Runnable completedAction) {
                        mVoiceChatRoomMainCallback.onSingerDuelSingResultReportClicked(message, completedAction);
                    }

                    @Override
                    public void onSingerDuelSingResultFollowClicked(SingerDuelSingResultMessage message, Runnable completedAction) {
                        mVoiceChatRoomMainCallback.onSingerDuelSingResultFollowClicked(message, completedAction);
                    }

                    @Override
                    public void onSingerDuelSingResultSendGiftClicked(SingerDuelSingResultMessage message) {
                        mVoiceChatRoomMainCallback.onSingerDuelSingResultSendGiftClicked(message);
                    }
                });
                // Touches that reach the chat list go through mTouchBelowRecyclerViewListener to
                // the controls drawn beneath it.
                guessChatHolder.updateRecyclerViewTouchListener(mTouchBelowRecyclerViewListener);
                voiceChatRoomMain_fl_chatControl.addView(guessChatHolder.getRoot());
            }
        }
        return guessChatHolder;
    }

    private VoiceChatRoomScreenRecordingHolder mScreenRecordingHolder;

    /**
     * Created on first use; its stop action asks the room callback to stop recording.
     */
    private VoiceChatRoomScreenRecordingHolder getScreenRecordHolder() {
        if (mScreenRecordingHolder == null) {
            mScreenRecordingHolder = new VoiceChatRoomScreenRecordingHolder(true, getLayoutInflater(), voiceChatRoomMain_cl_root, () -> mVoiceChatRoomMainCallback.stopRecordScreen());
        }
        return mScreenRecordingHolder;
    }

    private FloatWindowHolder mFloatWindowHolder;

    /**
     * Public and lazily built; its close button goes to the room callback.
     */
    public FloatWindowHolder getFloatWindowHolder() {
        if (mFloatWindowHolder == null) {
            mFloatWindowHolder = new FloatWindowHolder(getLayoutInflater(),
                    voiceChatRoomMain_fl_floatWindow, new FloatWindowHolder.FloatWindowListener() {
                @Override
                public void onCloseFloatWindowClicked() {
                    VoiceChatRoomMainFragment.this.mVoiceChatRoomMainCallback.onCloseFloatWindow();
                }
            });
        }
        return mFloatWindowHolder;
    }

    public void clearAtMeRecords() {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.clearAtMeRecords();
        }
    }

    /**
     * Tells the holder the keyboard is up and shows the mask that closes input when tapped.
     */
    public void onInputOpened() {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedOffKeyboard(true);
        }
        guessChatHolder_v_inputMongolia.setVisibility(View.VISIBLE);
    }

    public void onInputClosed() {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            guessChatHolder.onReceivedOffKeyboard(false);
        }
        guessChatHolder_v_inputMongolia.setVisibility(View.GONE);
    }

    /**
     * In gaming state the chat control and mask move up by keyboard height plus the extra
     * input-bar height, and the list offset stays 0. Example: keyboard 900 and 40 extra give a
     * translation of -940. In other states the list is offset instead and both translations return
     * to 0.
     */
    public void onSoftKeyboardHeightUpdated(int keyboardHeight, int inputHeight) {
        ChatHolder guessChatHolder = getGuessChatHolder();
        if (guessChatHolder != null) {
            if (isGuessWordGamingState) {
                int moreHeight = guessChatHolder.calculateInputBarHeightMoreHeight(inputHeight);
                guessChatHolder.updateRecyclerViewOffsetYBecauseSoftKeyboardChanged(0, 0);
                float controlTranslationY = -keyboardHeight - moreHeight;
                voiceChatRoomMain_fl_chatControl.setTranslationY(controlTranslationY);
                guessChatHolder_v_inputMongolia.setTranslationY(controlTranslationY);
            } else {
                guessChatHolder.updateRecyclerViewOffsetYBecauseSoftKeyboardChanged(keyboardHeight, inputHeight);
                voiceChatRoomMain_fl_chatControl.setTranslationY(0);
                guessChatHolder_v_inputMongolia.setTranslationY(0);
            }
        }
    }

    /**
     * Acts only on a real change, then asks the callback to resend the keyboard height so
     * onSoftKeyboardHeightUpdated re-applies it under the new mode.
     */
    private void updateSoftKeyboardMode(boolean isGuessWordGamingState) {
        if (this.isGuessWordGamingState != isGuessWordGamingState) {
            this.isGuessWordGamingState = isGuessWordGamingState;
            mVoiceChatRoomMainCallback.forceNotifySoftKeyboardHeight();
        }
    }

    /**
     * Lookups go through the fragment's content view.
     */
    @Override
    protected <T extends View> T findViewById(int resourceId) {
        return getContentView().findViewById(resourceId);
    }

    @Override
    protected VoiceChatRoomMainContract.IPresenter providePresenter() {
        return new VoiceChatRoomMainPresenter();
    }

    @Override
    protected VoiceChatRoomMainContract.IModel provideModel() {
        return new VoiceChatRoomMainModel();
    }

    /**
     * Stores the room callback despite the name; it must be called before any method that uses the
     * callback.
     */
    public void providePresenter(VoiceChatRoomMainCallback callback) {
        mVoiceChatRoomMainCallback = callback;
    }

    /**
     * Shows the treasure icon, unless the area is already visible. At start the area appears at
     * 30% scale with the controls pushed 68dp down. Over 400 ms it grows to full size while the
     * controls rise back: at fraction 0.5 the scale is 0.65 and the offset 34dp.
     */
    private void playTreasureBoxIconVisibleAnim() {
        if (roomMainFragment_fl_treasureBoxArea.getVisibility() == View.VISIBLE) {
            return;
        }

        //cancel previous
        if (mTreasureBoxIconAnim != null) {
            // Stops a show or hide still in progress so two animators never write
            // mOffsetByTreasureBox.
            mTreasureBoxIconAnim.cancel();
        }
        mTreasureBoxIconAnim = null;

        final float totalTranslation = DipPxConversion.dip2px(68);
        //start current
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        mTreasureBoxIconAnim = animator;
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float scale = 0.3f + 0.7f * fraction;
                roomMainFragment_fl_treasureBoxArea.setScaleX(scale);
                roomMainFragment_fl_treasureBoxArea.setScaleY(scale);
                mOffsetByTreasureBox = totalTranslation - totalTranslation * fraction;
                refreshElementsVerticalOffset();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                roomMainFragment_fl_treasureBoxArea.setScaleX(0.3f);
                roomMainFragment_fl_treasureBoxArea.setScaleY(0.3f);
                mTreasureBoxAreaVisibilityHelper.updateVisibility(VISIBILITY_HELPER_KEY_TREASURE_BOX_APPEAR, View.VISIBLE);
                mOffsetByTreasureBox = totalTranslation;
                refreshElementsVerticalOffset();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                roomMainFragment_fl_treasureBoxArea.setScaleX(1f);
                roomMainFragment_fl_treasureBoxArea.setScaleY(1f);
            }
        });
        animator.start();
    }

    /**
     * Hides the treasure icon, unless the area is already GONE. The area disappears at start. The
     * controls jump 68dp up and slide back to 0 over 400 ms: at fraction 0.25 the offset is -51dp.
     * End and cancel both reset it to 0.
     */
    private void playTreasureBoxIconGoneAnim() {
        if (roomMainFragment_fl_treasureBoxArea.getVisibility() == View.GONE) {
            return;
        }

        //cancel previous
        if (mTreasureBoxIconAnim != null) {
            mTreasureBoxIconAnim.cancel();
        }
        mTreasureBoxIconAnim = null;

        final float distance = DipPxConversion.dip2px(68);
        final float totalTranslation = -distance;
        //start current
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        mTreasureBoxIconAnim = animator;
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffsetByTreasureBox = totalTranslation + distance * animation.getAnimatedFraction();
                refreshElementsVerticalOffset();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The area goes GONE at once. Only the controls below animate, so they close the
                // gap smoothly.
                mTreasureBoxAreaVisibilityHelper.updateVisibility(VISIBILITY_HELPER_KEY_TREASURE_BOX_APPEAR, View.GONE);
                mOffsetByTreasureBox = totalTranslation;
                refreshElementsVerticalOffset();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mOffsetByTreasureBox = 0;
                refreshElementsVerticalOffset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mOffsetByTreasureBox = 0;
                refreshElementsVerticalOffset();
            }
        });
        animator.start();
    }

    /**
     * The treasure area moves only by the game offset. The puzzle/vote column, only while visible,
     * and the float window get game plus treasure offsets. Example: game -200px and treasure 102px
     * give -98px.
     */
    private void refreshElementsVerticalOffset() {
        roomMainFragment_fl_treasureBoxArea.setTranslationY(mOffsetByGame);
        float voiceChatRoomMain_fl_puzzleControlTranslationY = mOffsetByTreasureBox + mOffsetByGame;
        if (voiceChatRoomMain_ll_puzzleVoteControl.getVisibility() == View.VISIBLE) {
            voiceChatRoomMain_ll_puzzleVoteControl.setTranslationY(voiceChatRoomMain_fl_puzzleControlTranslationY);
        }
        voiceChatRoomMain_fl_floatWindow.setTranslationY(voiceChatRoomMain_fl_puzzleControlTranslationY);
    }

    /**
     * Moves the banner and gift track between drawing layers by changing their index in the shared
     * parent. In gaming, the banner goes just before the chat control and the gift track one slot
     * before the result container. Otherwise the banner goes just after the top container and the
     * gift track just after the chat control.
     */
    private void switchLayerInGuessWord(boolean gaming) {
        ViewGroup fromContainer = gaming ? voiceChatRoomMain_fl_chatControl : voiceChatRoomMain_cl_threeContainer;
        ViewParent fromContainerParent = fromContainer.getParent();
        // Stays -1 when the reference container is not found; nothing is moved then.
        int fromContainerIndex = -1;
        if (fromContainerParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) fromContainerParent;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (parent.getChildAt(i) == fromContainer) {
                    fromContainerIndex = i;
                    break;
                }
            }
            if (fromContainerIndex != -1) {
                ViewParent parentForContainer = guessChatHolder_fl_enterRoomRoot.getParent();
                if (parentForContainer instanceof ViewGroup) {
                    ((ViewGroup) parentForContainer).removeView(guessChatHolder_fl_enterRoomRoot);
                }
                // The index is taken before the banner is removed, so if the banner sat earlier in
                // the same parent it lands one slot later than computed.
                parent.addView(guessChatHolder_fl_enterRoomRoot, gaming ? fromContainerIndex : fromContainerIndex + 1);
            }
        }

        ViewGroup toContainer = gaming ? voiceChatRoomMain_fl_gameResultContainer : voiceChatRoomMain_fl_chatControl;
        ViewParent toContainerParent = toContainer.getParent();
        int toContainerIndex = -1;
        if (toContainerParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) toContainerParent;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (parent.getChildAt(i) == toContainer) {
                    toContainerIndex = i;
                    break;
                }
            }
            if (toContainerIndex != -1) {
                ViewParent parentForContainer = voiceChatRoomMain_ll_giftTrackContentView.getParent();
                if (parentForContainer instanceof ViewGroup) {
                    ((ViewGroup) parentForContainer).removeView(voiceChatRoomMain_ll_giftTrackContentView);
                }
                // If the result container is the first child, the index becomes -1 and addView
                // appends the gift track at the end.
                parent.addView(voiceChatRoomMain_ll_giftTrackContentView, gaming ? toContainerIndex - 1 : toContainerIndex + 1);
            }
        }
    }

    /**
     * One listener for the input mask, puzzle frame and treasure icon, told apart by view id.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            // Tapping the mask closes the keyboard, stows the chat input and hides the mask.
            if (id == R.id.guessChatHolder_v_inputMongolia) {
                mVoiceChatRoomMainCallback.closeSoftKeyboardInput();
                ChatHolder chatHolder = getGuessChatHolder();
                if (chatHolder != null) {
                    chatHolder.touchStow();
                }
                guessChatHolder_v_inputMongolia.setVisibility(View.GONE);
            } else if (id == R.id.voiceChatRoomMain_fl_puzzleControl) {
                mVoiceChatRoomMainCallback.onClickedPuzzle();
            } else if (id == R.id.roomMainFragment_iv_treasureBox) {
                // The icon's screen position, touch point and drag count from the click delegate
                // go to the callback together with the icon size.
                v.getLocationOnScreen(mTreasureBoxLocation);
                PointF point = mClickEventDelegate.getViewClickPoint(v);
                long moveCount = mClickEventDelegate.getViewMoveCount(v);
                mVoiceChatRoomMainCallback.getCurrentTreasureBox(mTreasureBoxLocation[0], mTreasureBoxLocation[1], v.getWidth(), v.getHeight(), point, moveCount);
            }
        }
    };

    /**
     * Forwards every touch on the chat list to the puzzle/vote column, float window and treasure
     * area when each is visible. Each gets a copy shifted by the gap between screen positions.
     * Example: list at (0,500), float window at (900,800): a touch at (950,400) on the list
     * arrives at (50,100). Only the float window's result is returned.
     */
    private final View.OnTouchListener mTouchBelowRecyclerViewListener = new View.OnTouchListener() {
        private final int[] location = new int[2];

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean dispatched = false;
            if (voiceChatRoomMain_ll_puzzleVoteControl != null && voiceChatRoomMain_ll_puzzleVoteControl.getVisibility() == View.VISIBLE) {
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                voiceChatRoomMain_ll_puzzleVoteControl.getLocationOnScreen(location);
                int puzzleX = location[0];
                int puzzleY = location[1];
                // A copy is made because offsetLocation changes the event; each copy is recycled
                // right after dispatch.
                MotionEvent copyEvent = MotionEvent.obtain(event);
                copyEvent.offsetLocation(x - puzzleX, y - puzzleY);
                voiceChatRoomMain_ll_puzzleVoteControl.dispatchTouchEvent(copyEvent);
                copyEvent.recycle();
            }
            if (voiceChatRoomMain_fl_floatWindow != null && voiceChatRoomMain_fl_floatWindow.getVisibility() == View.VISIBLE) {
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                voiceChatRoomMain_fl_floatWindow.getLocationOnScreen(location);
                int floatWindowX = location[0];
                int floatWindowY = location[1];
                MotionEvent copyEvent = MotionEvent.obtain(event);
                copyEvent.offsetLocation(x - floatWindowX, y - floatWindowY);
                dispatched = voiceChatRoomMain_fl_floatWindow.dispatchTouchEvent(copyEvent);
                copyEvent.recycle();
            }
            if (roomMainFragment_fl_treasureBoxArea != null && roomMainFragment_fl_treasureBoxArea.getVisibility() == View.VISIBLE) {
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                roomMainFragment_fl_treasureBoxArea.getLocationOnScreen(location);
                int treasureBoxAreaX = location[0];
                int treasureBoxAreaY = location[1];
                MotionEvent copyEvent = MotionEvent.obtain(event);
                copyEvent.offsetLocation(x - treasureBoxAreaX, y - treasureBoxAreaY);
                roomMainFragment_fl_treasureBoxArea.dispatchTouchEvent(copyEvent);
                copyEvent.recycle();
            }
            return dispatched;
        }
    };

    /**
     * Records touch points and movement for views bound to it. The treasure area is bound in
     * onInitViews, and the icon click handler reads from it.
     */
    private final ClickEventDelegate mClickEventDelegate = new ClickEventDelegate();

    /**
     * Linear blend from start to end: evaluator(0.25, 400, 800) = 500.
     */
    private float evaluator(float fraction, int startValue, int endValue) {
        return startValue + (endValue - startValue) * fraction;
    }

    /**
     * Public gifts fly to the exclusive seat, with this fragment passed along; others fly to the
     * normal seat at targetPos.
     */
    private final VoiceChatGiftTrackView.FlyTargetLocationProvider mFlyTargetLocationProvider = new VoiceChatGiftTrackView.FlyTargetLocationProvider() {
        @Override
        public void onGiftFlyAnimation(ImageView giftView, int targetPos, boolean isPublic) {
            if (isPublic) {
                mVoiceChatRoomMainCallback.onGiftFlyAnimationToExclusiveSeat(VoiceChatRoomMainFragment.this, giftView, targetPos);
            } else {
                mVoiceChatRoomMainCallback.onGiftFlyAnimationToNormalSeat(giftView, targetPos);
            }
        }
    };
}
