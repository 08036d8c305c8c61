/*
 * Runs the main page of a grab-the-mic singing room. It inflates and binds the page, turns the
 * controller's onReceived* calls into view changes, and sends user actions back out through
 * GoldenMelodyRoomMainListener. The campaign area shows one state holder at a time: each switch
 * call builds or reuses a cached holder, and replaceGoldenMelodyGrabCampaignHolderWithTransition
 * dismisses the current holder before the dismiss callback shows the queued one. The show callback
 * resizes the campaign area and hides the dice. The chat list, six member avatars, two gift
 * tracks, the send-gift dialog and the float window each take their own onReceived* calls, while
 * the canGrab flag and a group of Animator fields drive the grab button, which release() winds
 * down.
 */
package com.pelnoren.chunk.controller.activity.groom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.widget.RemindLampView;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabCampaignRoomConfig;
import com.pelnoren.chunk.controller.activity.groom.view.holder.AbsGoldenMelodyRoomHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomGameFinishedHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomGameStartedHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomGiftTrackHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomGuideSingHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomGuideSingNoneGrabHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomGuideSingPreparingHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomNextRoundPreparingHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomOtherGrabSucceedHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomOtherSingHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomScoreDisplayFailedHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomScoreDisplayOuttedHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomScoreDisplaySucceedHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomScoreReviewFailedHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomScoreWaitingHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomSelfGrabFailedHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomSelfGrabSucceedHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomSelfSingHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomSingGoHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.ScoreDisplayHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.ScoreDisplayHolderAnimatorListener;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.FloatWindowHolder;
import com.pelnoren.chunk.controller.adapter.groom.GoldenMelodyRoomMainPageChatAdapter;
import com.pelnoren.chunk.controller.dialog.groom.GoldenMelodyGrabRoomFastPhrasesDialog;
import com.pelnoren.chunk.controller.dialog.groom.GoldenMelodyGrabRoomSendGiftDialog;
import com.pelnoren.chunk.controller.popup.CopyTextAndReportPopupWindow;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Besides holding the page, the class is the listener for the sing holders, the member avatars,
 * the chat adapter, the score-display animations, the fast-phrase dialog and the next-round
 * holder. Nearly every such callback only copies mListener, checks it for null and relays the
 * event under a page-level method name.
 */
public class GoldenMelodyRoomMainHolder implements GoldenMelodyRoomGuideSingHolder.GoldenMelodyRoomGuideSingHolderListener,
        GoldenMelodyRoomOtherSingHolder.GoldenMelodyRoomOtherSingHolderListener,
        GoldenMelodyRoomSelfSingHolder.GoldenMelodyRoomSelfSingHolderListener,
        GoldenMelodyRoomMemberHolder.GoldenMelodyRoomJudgeHolderListener,
        GoldenMelodyRoomMainPageChatAdapter.AdapterListener,
        ScoreDisplayHolderAnimatorListener,
        GoldenMelodyGrabRoomFastPhrasesDialog.GoldenMelodyGrabRoomFastPhrasesDialogListener,
        GoldenMelodyRoomNextRoundPreparingHolder.GoldenMelodyRoomNextRoundPreparingHolderListener {

    /**
     * Callbacks the owner of this page implements. onViewCreated and onViewDestroyed follow the
     * root view's attach and detach to a window. The other methods each report one user action
     * taken on this page or in one of its holders and dialogs.
     */
    public interface GoldenMelodyRoomMainListener {
        void onViewCreated(GoldenMelodyRoomMainHolder holder);
        void onViewDestroyed(GoldenMelodyRoomMainHolder holder);
        void onBarragePrepared(int horizontalInitialMargin, IBarrageControl barrageControl);
        void onMainPageInputAreaClicked(int input);
        void onMainPageBackClicked();
        void onCampaignHelperClicked();
        void onAtMeClicked();
        void onShareRoomClicked();
        void onRechargeClicked();
        void onSendGiftClicked(ImagePresentEntity gift);
        void onSendGiftsAreaShown();
        void onGrabMicClicked();
        void onInviteUserClicked();
        void onCollectClicked();
        void onToggleLoopbackClicked();
        void onRemoveMicClicked();
        void onMemberAvatarClicked(BaseUserEntity member);
        void onFollowClicked(BaseUserEntity member);
        void onMoreUserInformationClicked(BaseUserEntity judge);
        void onMoreMembersClicked();
        void onResendChatMessageClicked(AbsRoomChatMessage msg);
        void onMessageAvatarClicked(AbsRoomChatMessage msg);
        void onMessageLongClicked(AbsRoomChatMessage msg, View itemView);
        void onMessageAvatarLongClicked(AbsRoomChatMessage msg);
        void onFastPhraseClicked(String tip);
        void onAutoSendGiftClicked(int giftUserId, int giftPosition);
        void onResendGiftClicked(int giftUserId);
        void onStopAutoSendGiftClicked(int giftUserId);
        void onAutoSendSpeedDownClicked(int giftUserId);
        void onAutoSendSpeedUpClicked(int giftUserId);
        void onCopyTextClicked(MemberChatMessage msg);
        void onComplainMessageClicked(MemberChatMessage msg);
        void onPrivateChatClicked();
        void onShowPreRoundRankClicked();
        void onCloseFloatWindow();
    }

    /**
     * One instance serves the seven clickable views registered in addListeners and picks its
     * action from the view id.
     */
    private class InnerClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            int id = v.getId();

            // The new-message tip is handled locally and works with no listener, because it only
            // scrolls the chat list. Every other id needs a listener.
            if (id == R.id.goldenMelodyRoomMainFragment_tv_newMessage) {
                onReceivedScrollToBottom();
            } else {
                // The field is read once. After release() it is null, and the click is dropped.
                GoldenMelodyRoomMainListener listener = mListener;
                if (listener == null) return;
                switch (id) {
                    case R.id.goldenMelodyRoomMainFragment_fl_back:
                        listener.onMainPageBackClicked();
                        break;
                    case R.id.goldenMelodyRoomMainFragment_tv_atMe:
                        listener.onAtMeClicked();
                        // The stored index can be stale against the adapter. With 10 items, an
                        // index of 12 fails the bound check, so only the listener call happens and
                        // nothing scrolls.
                        if (mFirstAtMeIndex >= 0 && mFirstAtMeIndex < mAdapter.getItemCount()) {
                            goldenMelodyRoomMainFragment_rv_chatList.smoothScrollToPosition(mFirstAtMeIndex);
                        }
                        break;
                    case R.id.goldenMelodyRoomMainFragment_iv_privateChat:
                        // The phrase popup is closed before the action is handed on, so it does
                        // not stay over whatever the listener opens.
                        dismissFastPhraseDialog();
                        listener.onPrivateChatClicked();
                        break;
                    case R.id.goldenMelodyRoomMainFragment_iv_share:
                        dismissFastPhraseDialog();
                        listener.onShareRoomClicked();
                        break;
                    case R.id.goldenMelodyRoomMainFragment_fl_inputArea:
                        dismissFastPhraseDialog();
                        listener.onMainPageInputAreaClicked(1);
                        break;
                    case R.id.goldenMelodyRoomMainFragment_fl_quickPhrase:
                        // The quick-phrase button works as a toggle. A second tap closes a showing
                        // dialog and forgets it.
                        if (mFastPhraseDialog != null && mFastPhraseDialog.isShowing()) {
                            mFastPhraseDialog.dismiss();
                            mFastPhraseDialog = null;
                        } else {
                            // The dialog is placed among the root's own children, at the bottom
                            // bar's index. If the root has no such child, nothing is shown.
                            if (mRoot instanceof ViewGroup) {
                                ViewGroup vg = (ViewGroup) mRoot;
                                // Position of the bottom bar among the root's children, -2 if absent
                                int findIndex = -2;
                                for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                                    View child = vg.getChildAt(i);
                                    if (child != null && child.getId() == R.id.goldenMelodyRoomMainFragment_ll_bottomBar) {
                                        findIndex = i;
                                        break;
                                    }
                                }
                                if (findIndex != -2) {
                                    // The arrow is turned over while the dialog is open.
                                    // onGoldenMelodyGrabRoomFastPhrasesDialogDismissed turns it
                                    // back to 0.
                                    mFastPhraseDialog = GoldenMelodyGrabRoomFastPhrasesDialog.show(vg, findIndex, GoldenMelodyRoomMainHolder.this);
                                    goldenMelodyRoomMainFragment_iv_quickPhrase.setRotation(180);
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    ////////////////// OUTER VARIABLE START //////////////////

    private final WeakReference<FragmentActivity> mReferenceActivity;

    /**
     * Set in the constructor and cleared by release(). Each forwarding method reads it into a
     * local and checks it for null, so events after release() go nowhere.
     */
    private GoldenMelodyRoomMainListener mListener;

    ////////////////// OUTER VARIABLE END //////////////////

    ////////////////// INNER VARIABLE START //////////////////

    private ObjectAnimator mDiceFadeoutAnim;

    /**
     * Grab-button animators. The fade-in runs when the guide-sing holder appears, the scale runs
     * on press and release, and the translate-out slides the button away when the grab window
     * closes.
     */
    private Animator mGrabMicButtonFadeInAnim;
    private Animator mGrabMicButtonScaleAnim;
    private Animator mGrabMicButtonTranslateOutAnim;

    /**
     * The fade-in, hold and fade-out sequence of the sing-failed reason text. It clears itself
     * when it ends.
     */
    private Animator mFailedReasonAnimator;

    /**
     * Gates the grab button's touch handling. Only onReceivedGrabMicTimeReached can set it true.
     * It goes false when guide singing starts, on each countdown tick, after a press, when the
     * guide holder is dismissed and when guide progress runs out.
     */
    private boolean canGrab = false;
    /**
     * True once lyrics exist for the current guide or other-sing round. The grab button fades in
     * only when the guide holder is shown with this set, or when delayed lyrics later set it.
     */
    private boolean hasResources = false;
    /**
     * Chat position of the first message that mentions the user, or a negative value for none.
     * Only a change across zero shows or hides the at-me tip.
     */
    private int mFirstAtMeIndex = -1;
    /**
     * Follows the root's window attach state. New and cached chat messages are dropped while it is
     * false.
     */
    private boolean isVisible = false;

    /**
     * How long, in milliseconds, the failure reason stays fully shown before it fades out. The
     * score-display switch calls set it to 1600 for the normal style and 2600 for the top style.
     */
    private long reasonFailureDuration = 1_600;

    /**
     * The copy-and-report popup for a chat message. While it shows, the flag stops new messages
     * from auto-scrolling the list under it.
     */
    private CopyTextAndReportPopupWindow mCopyTextPopup;
    private boolean isCopyTextPopupShowing;

    /**
     * Shared dip-to-pixel converter for every layout size this class computes.
     */
    private final DipPxConversionCache mDipPxConvertCache = new DipPxConversionCache();

    /**
     * Member avatars load with a default head image and are drawn as circles.
     */
    private final DisplayImageOptions mMemberAvatarOptions
            = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(new CircleBitmapDisplayer()).build();

    /**
     * Resolved colors keyed by resource id. It is made on first use by getColor.
     */
    private SparseIntArray mColorConvertCache;

    ////////////////// INNER VARIABLE END //////////////////

    public final View mRoot;

    /**
     * The inflated page root, also exposed as mRoot. Several searches below walk its direct
     * children by id.
     */
    private FrameLayout mRootLayout;

    private TextView goldenMelodyRoomMainFragment_tv_grabMicSucceedCount;
    private TextView goldenMelodyRoomMainFragment_tv_validGrabCount;
    private FrameLayout goldenMelodyRoomMainFragment_fl_floatWindow;
    private TextView goldenMelodyRoomMainFragment_tv_memberCount;
    private TextView goldenMelodyRoomMainFragment_tv_grabText;
    private TextView goldenMelodyRoomMainFragment_tv_newMessage;
    private TextView goldenMelodyRoomMainFragment_tv_atMe;
    private TextView goldenMelodyRoomMainFragment_tv_singFailedReason;
    private TextView goldenMelodyRoomMainFragment_tv_style;
    private ImageView goldenMelodyRoomMainFragment_iv_privateChat;
    private ImageView goldenMelodyRoomMainFragment_iv_share;
    private ImageView goldenMelodyRoomMainFragment_iv_userAvatar;
    private ImageView goldenMelodyRoomMainFragment_iv_quickPhrase;
    private ImageView goldenMelodyRoomMainFragment_iv_dice;
    private ImageView goldenMelodyRoomMainFragment_iv_grabButtonBurnImage;
    private View goldenMelodyRoomMainFragment_v_grabButtonBg;
    private FrameLayout goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar;
    private FrameLayout goldenMelodyRoomMainFragment_fl_campaignArea;
    private FrameLayout goldenMelodyRoomMainFragment_fl_inputArea;
    private FrameLayout goldenMelodyRoomMainFragment_fl_quickPhrase;
    private HorizontalScrollView goldenMelodyRoomMainFragment_hsv_memberArea;
    private LinearLayout goldenMelodyRoomMainFragment_ll_memberArea;
    private RecyclerView goldenMelodyRoomMainFragment_rv_chatList;
    private FrameLayout goldenMelodyRoomMainFragment_fl_memberSortingClip;
    private FrameLayout goldenMelodyRoomMainFragment_fl_grabButton;
    private FrameLayout goldenMelodyRoomMainFragment_fl_memberCountArea;
    private FrameLayout goldenMelodyRoomMainFragment_fl_back;
    private RemindLampView goldenMelodyRoomMainFragment_rlv_privateChatRemind;
    private SimpleCircleProgressBar goldenMelodyRoomMainFragment_scpb_grabProgress;

    /**
     * Vertical manager that stacks from the end, so a short chat list sits at the bottom. Its last
     * completely visible position decides auto-scroll.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * The quick-phrase dialog while open. It is nulled when the toggle or dismissFastPhraseDialog
     * closes it.
     */
    private DialogHint mFastPhraseDialog;

    /**
     * The send-gift dialog while it is showing. Only the dialog's shown callback sets it, and it
     * is cleared on dismissal or when the controller asks to dismiss. All gift-dialog updates are
     * dropped while it is null.
     */
    private GoldenMelodyGrabRoomSendGiftDialog mSendGiftDialog;

    /**
     * Six avatar slots, filled in member-list order. The last slot switches to the more-members
     * mode when the room has more than six members.
     */
    private GoldenMelodyRoomMemberHolder[] mMemberHolders;
    /**
     * Two gift animation tracks stacked in the content area. Track numbers 0 and 1 index this
     * array.
     */
    private GoldenMelodyRoomGiftTrackHolder[] mGiftTracks;
    private GoldenMelodyRoomMainPageChatAdapter mAdapter;
    private InnerClickListener mClickListener;
    private LinearLayout chatFragment_ll_floatWindowIndicator;
    private ImageView chatFragment_iv_closeFloatWindow;
    private FloatWindowHolder mFloatWindowHolder;

    ////////////////// SHOW/DISMISS HOLDER CHAIN START //////////////////

    private AbsGoldenMelodyRoomHolder mCurrentHolder;
    /**
     * Holder queued to be shown once the current holder finishes dismissing. A later switch during
     * the same dismissal overwrites it, so only the latest queued state is shown.
     */
    private AbsGoldenMelodyRoomHolder mChainNextHolder;

    /**
     * One lazily built, reused holder per campaign state. Every holder is parented to the campaign
     * area.
     */
    private GoldenMelodyRoomNextRoundPreparingHolder mNextRoundPreparingHolder;
    private GoldenMelodyRoomGameStartedHolder mGameStartedHolder;
    private GoldenMelodyRoomGuideSingPreparingHolder mGuideSingPreparingHolder;
    private GoldenMelodyRoomGuideSingHolder mGuideSingHolder;
    private GoldenMelodyRoomSelfSingHolder mSelfSingHolder;
    private GoldenMelodyRoomOtherSingHolder mOtherSingHolder;
    private GoldenMelodyRoomGuideSingNoneGrabHolder mNoneGrabHolder;
    private GoldenMelodyRoomSelfGrabSucceedHolder mSelfGrabSucceedHolder;
    private GoldenMelodyRoomSelfGrabFailedHolder mSelfGrabFailedHolder;
    private GoldenMelodyRoomOtherGrabSucceedHolder mOtherGrabSucceedHolder;
    private GoldenMelodyRoomScoreWaitingHolder mScoreWaitingHolder;
    private GoldenMelodyRoomScoreReviewFailedHolder mReviewFailedHolder;
    private GoldenMelodyRoomScoreDisplaySucceedHolder mScoreDisplaySucceedHolder;
    private GoldenMelodyRoomScoreDisplayFailedHolder mScoreDisplayFailedHolder;
    private GoldenMelodyRoomScoreDisplayOuttedHolder mScoreDisplayOuttedHolder;
    private GoldenMelodyRoomGameFinishedHolder mGameFinishedHolder;
    private GoldenMelodyRoomSingGoHolder mSingGoHolder;

    /**
     * Callbacks passed to dismiss(). The current holder's end of dismissal is what advances the
     * show chain.
     */
    private final AbsGoldenMelodyRoomHolder.ActionCallback mHolderDismissChain = new AbsGoldenMelodyRoomHolder.ActionCallback() {
        @Override
        public void onBeforeShowClearParentChildrenAction(AbsGoldenMelodyRoomHolder holder) {

        }

        @Override
        public void onBeforeDismissAction(AbsGoldenMelodyRoomHolder holder) {
            // Leaving guide singing ends the grab window, so grabbing is disabled and the button
            // slides out over 300 ms.
            if (holder instanceof GoldenMelodyRoomGuideSingHolder) {
                canGrab = false;
                startGrabMicButtonTranslateOutAnim(300L);
            }
        }

        @Override
        public void onAfterShownAction(AbsGoldenMelodyRoomHolder holder) {

        }

        @Override
        public void onAfterDismissedAction(AbsGoldenMelodyRoomHolder holder) {
            // Only the current holder's dismissal advances the chain. The queued holder becomes
            // current and is shown with mHolderShowChain. With nothing queued, the campaign area
            // is left empty.
            if (holder == mCurrentHolder) {
                if (mChainNextHolder != null) {
                    mCurrentHolder = mChainNextHolder;
                    mChainNextHolder = null;
                    mCurrentHolder.show(true, mHolderShowChain);
                } else {
                    mCurrentHolder = null;
                }
            }
        }
    };

    /**
     * Callbacks passed to show(). They adapt the rest of the page to the holder that is about to
     * appear or has appeared.
     */
    private final AbsGoldenMelodyRoomHolder.ActionCallback mHolderShowChain = new AbsGoldenMelodyRoomHolder.ActionCallback() {
        @Override
        public void onBeforeShowClearParentChildrenAction(AbsGoldenMelodyRoomHolder holder) {
            // The campaign area height depends on the holder type: 280 dp (210+70) when the game
            // starts, 321 dp (210+111) for self singing and 207 dp (210-3) for every other state.
            if (holder instanceof GoldenMelodyRoomGameStartedHolder) {
                changeCampaignAreaToGameStarted();
            } else if (holder instanceof GoldenMelodyRoomSelfSingHolder) {
                changeCampaignAreaToSelfSing();
            } else {
                changeCampaignAreaToNormal();

                // Score display holders also bring back the member sorting clip. A later member
                // list fades it out.
                if (holder instanceof ScoreDisplayHolder) {
                    startSortingClipFadeInAnim();
                }
            }

            // The three grab-result holders leave the dice up so its result image can fade out by
            // itself. Every other holder hides the dice at once.
            if (!(holder instanceof GoldenMelodyRoomSelfGrabSucceedHolder)
                    && !(holder instanceof GoldenMelodyRoomSelfGrabFailedHolder)
                    && !(holder instanceof GoldenMelodyRoomOtherGrabSucceedHolder)) {
                dismissDice();
            }
        }

        @Override
        public void onAfterShownAction(AbsGoldenMelodyRoomHolder holder) {
            // Without lyrics, the grab button stays hidden here. onReceivedDelayedGuideLyrics
            // fades it in when they arrive.
            if (holder instanceof GoldenMelodyRoomGuideSingHolder) {
                if (hasResources) {
                    startGrabMicButtonFadeInAnim();
                }
            }
        }

        @Override
        public void onBeforeDismissAction(AbsGoldenMelodyRoomHolder holder) {

        }

        @Override
        public void onAfterDismissedAction(AbsGoldenMelodyRoomHolder holder) {

        }
    };

    ////////////////// SHOW/DISMISS HOLDER CHAIN END //////////////////

    ////////////////// TOP PAGE (ABOVE CHAT FRAGMENT) LIFECYCLE BRIDGE START //////////////////

    private long preGrabMicAvailableRemainTimeSeconds;

    ////////////////// TOP PAGE (ABOVE CHAT FRAGMENT) LIFECYCLE BRIDGE END //////////////////

    private final GoldenMelodyGrabRoomSendGiftDialog.GoldenMelodyGrabRoomSendGiftDialogListener
            mSendGiftDialogListener = new GoldenMelodyGrabRoomSendGiftDialog.GoldenMelodyGrabRoomSendGiftDialogListener() {
        // The dialog is built and shown by make(...).show() elsewhere in this class, so this
        // callback is where the reference is first recorded.
        @Override
        public void onGoldenMelodyGrabRoomSendGiftDialogShown(GoldenMelodyGrabRoomSendGiftDialog dialog) {
            mSendGiftDialog = dialog;
            GoldenMelodyRoomMainListener listener = mListener;
            if (listener != null) {
                listener.onSendGiftsAreaShown();
            }
        }

        @Override
        public void onGoldenMelodyGrabRoomSendGiftDialogDismissed(GoldenMelodyGrabRoomSendGiftDialog dialog) {
            // The reference is only cleared when it matches the dismissed dialog, so a late
            // dismissal of an older dialog leaves a newer reference intact.
            if (dialog == mSendGiftDialog) {
                mSendGiftDialog = null;
            }
        }

        // The remaining dialog callbacks relay gift, recharge and auto-send actions to the page
        // listener unchanged.
        @Override
        public void onRechargeClicked() {
            GoldenMelodyRoomMainListener listener = mListener;
            if (listener != null) {
                listener.onRechargeClicked();
            }
        }

        @Override
        public void onSendGiftClicked(ImagePresentEntity present) {
            GoldenMelodyRoomMainListener listener = mListener;
            if (listener != null) {
                listener.onSendGiftClicked(present);
            }
        }

        @Override
        public void onAutoSendClicked(int giftUserId, int giftPosition) {
            GoldenMelodyRoomMainListener listener = mListener;
            if (listener != null) {
                listener.onAutoSendGiftClicked(giftUserId, giftPosition);
            }
        }

        @Override
        public void onResendClicked(int giftUserId) {
            GoldenMelodyRoomMainListener listener = mListener;
            if (listener != null) {
                listener.onResendGiftClicked(giftUserId);
            }
        }

        @Override
        public void onStopAutoSendClicked(int giftUserId) {
            GoldenMelodyRoomMainListener listener = mListener;
            if (listener != null) {
                listener.onStopAutoSendGiftClicked(giftUserId);
            }
        }

        @Override
        public void onAutoSendSpeedDownClicked(int giftUserId) {
            GoldenMelodyRoomMainListener listener = mListener;
            if (listener != null) {
                listener.onAutoSendSpeedDownClicked(giftUserId);
            }
        }

        @Override
        public void onAutoSendSpeedUpClicked(int giftUserId) {
            GoldenMelodyRoomMainListener listener = mListener;
            if (listener != null) {
                listener.onAutoSendSpeedUpClicked(giftUserId);
            }
        }
    };

    /**
     * Tapping the sender's avatar on a gift track is reported the same way as tapping a member
     * avatar.
     */
    private final GoldenMelodyRoomGiftTrackHolder.GiftTrackHolderListener mGiftTrackListener =
            new GoldenMelodyRoomGiftTrackHolder.GiftTrackHolderListener() {
                @Override
                public void onUserAvatarClicked(BaseUserEntity sender) {
                    if (mListener != null) {
                        mListener.onMemberAvatarClicked(sender);
                    }
                }
            };

    /**
     * The layout is bound before mRoot is assigned, and click and touch listeners are added last,
     * because they attach to the fields bindView fills in.
     */
    public GoldenMelodyRoomMainHolder(FragmentActivity activity, ViewGroup parent, int statusBarHeight, GoldenMelodyRoomMainListener listener) {
        // The activity is held weakly. Each later use goes through get() and checkRun, and work is
        // skipped once it is gone or finishing.
        this.mReferenceActivity = new WeakReference<>(activity);
        this.mListener = listener;
        View v = bindView(LayoutInflater.from(parent.getContext()), parent, statusBarHeight);
        this.mRoot = v;
        // Visibility follows window attachment. This drives isVisible and the listener's created
        // and destroyed callbacks, which can fire more than once if the root is detached and
        // attached again.
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                isVisible = true;
                if (mListener != null) {
                    mListener.onViewCreated(GoldenMelodyRoomMainHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                isVisible = false;
                if (mListener != null) {
                    mListener.onViewDestroyed(GoldenMelodyRoomMainHolder.this);
                }
            }
        });
        addListeners();
    }

    /**
     * After this call no callback reaches the listener, and the six tracked animators are ended
     * with their listeners removed so their end actions do not run.
     */
    public void release() {
        mListener = null;

        releaseAnimators();
    }

    /**
     * The parameter hides the field of the same name. It only shows or hides the self-sing
     * holder's MIDI view and leaves chat handling alone.
     */
    public void onVisibleStateChangedByViewPagerScroll(boolean isVisible) {
        if (mSelfSingHolder != null) {
            mSelfSingHolder.setMidiViewVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    // Bridge Group start
    ////////////////// OUTER BRIDGE START //////////////////

    public void onReceivedGoldenMelodyGrabCampaignMembersChanged(List<GoldenMelodyRoomMembersUserEntity> members) {
        // Nothing happens until the member slots exist.
        if (mMemberHolders == null) {
            return;
        }

        GoldenMelodyRoomMemberHolder animHolder = null;

        // A null list counts as empty and clears every slot.
        int length = members == null ? 0 :members.size();
        for (int i = 0; i < mMemberHolders.length; i++) {
            GoldenMelodyRoomMemberHolder holder = mMemberHolders[i];
            if (holder == null) {
                continue;
            }

            // Slot i shows member i. With four members, slots 0 to 3 get users and slots 4 and 5
            // are cleared.
            if (i < length) {
                GoldenMelodyRoomMembersUserEntity member = members.get(i);
                holder.setUser(member);
                // The refreshed flag is cleared on the entity so its animation plays only once. If
                // several members are flagged, the last one in list order is the one animated.
                if (member.isScoreRefreshed()) {
                    member.setScoreRefreshed(false);
                    animHolder = holder;
                }
            } else {
                holder.clearUser();
            }
        }
        // A new member list means sorting is over, so a visible sorting clip fades out.
        if (goldenMelodyRoomMainFragment_fl_memberSortingClip.getVisibility() == View.VISIBLE) {
            startSortingClipFadeOutAnim();
        }
        if (animHolder != null) {
            // A slot in more-members mode shows a count rather than this user, so the passed-times
            // animation is skipped.
            if (!animHolder.isMoreMemberMode()) {
                animHolder.playPassedTimesAnim();
            }
        }
    }

    /**
     * user and result are parallel arrays: result[i] belongs to user[i].
     */
    public void onReceivedGoldenMelodyGrabCampaignTryGrabUsers(int[] user, int[] result) {
        boolean hasSelf = false;
        int selfResult = -1;

        // Null, empty or mismatched arrays show no results, and the dice is simply hidden.
        if (user != null && result != null && user.length > 0 && user.length == result.length) {
            // The copy lets each slot take at most one result. Matched slots and more-members
            // slots are removed from it, and the outer loop stops once none are left.
            List<GoldenMelodyRoomMemberHolder> snapshot = new ArrayList<>(Arrays.asList(mMemberHolders));
            for (int i = 0; i < user.length && snapshot.size() != 0; i++) {
                // Display grab result
                for (Iterator<GoldenMelodyRoomMemberHolder> iterator = snapshot.iterator(); iterator.hasNext(); ) {
                    GoldenMelodyRoomMemberHolder holder = iterator.next();
                    if (holder.isMoreMemberMode()) {
                        // 不能给【更多】头像的用户设置抓取结果
                        iterator.remove();
                    } else if (holder.isDisplayingUser(user[i])) {
                        holder.displayTryGrabAnim(result[i]);
                        iterator.remove();
                        break;
                    }
                }

                // Record self result
                if (BaseUserConfig.ins().isLogin(user[i])) {
                    hasSelf = true;
                    selfResult = result[i];
                }
            }
        }

        // With the user's own result, the dice switches to that result's image and fades out.
        // Otherwise it is hidden at once.
        if (hasSelf) {
            dismissDiceWithAnim(GoldenMelodyGrabCampaignRoomConfig.Utils.getDiceImageRes(selfResult));
        } else {
            // Dismiss dice manually
            dismissDice();
        }
    }

    public void onReceivedGoldenMelodyGrabCampaignRoomMembersCountUpdated(int membersCount) {
        // The count is capped for display: 1500 shows as 999.
        if (membersCount > 999) {
            membersCount = 999;
        }

        goldenMelodyRoomMainFragment_tv_memberCount.setText(String.valueOf(membersCount));
        // Seven or more members turn the last slot into the more-members entry and show the count.
        // Six or fewer keep it as a user slot and hide the count.
        if (membersCount > 6) {
            goldenMelodyRoomMainFragment_tv_memberCount.setVisibility(View.VISIBLE);
            mMemberHolders[mMemberHolders.length - 1].changedToMoreMemberMode();
        } else {
            goldenMelodyRoomMainFragment_tv_memberCount.setVisibility(View.GONE);
            mMemberHolders[mMemberHolders.length - 1].changedToUserMode();
        }
    }

    public void onReceivedSelfRemainGrabTimesChanged(int remainTimes) {
        // The activity is only needed for its resources. If it is gone, the text keeps its old
        // value, but the styling below still runs.
        FragmentActivity activity = mReferenceActivity.get();
        if (checkRun(activity)) {
            goldenMelodyRoomMainFragment_tv_validGrabCount.setText(activity.getResources().getString(R.string.room_treasure_box_count, remainTimes));
        }

        // With grabs left, the button uses red shadow colors and a red background. At zero or
        // below it switches to gray.
        if (remainTimes > 0) {
            goldenMelodyRoomMainFragment_tv_grabText.setShadowLayer(1f, 0f, 4f, getColor(R.color.color_c40000));

            goldenMelodyRoomMainFragment_v_grabButtonBg.setBackgroundResource(R.drawable.snatch_sing_room_snatch_red);

            goldenMelodyRoomMainFragment_scpb_grabProgress.setShadowColor(getColor(R.color.color_cb3420));
        } else {
            goldenMelodyRoomMainFragment_tv_grabText.setShadowLayer(1f, 0f, 4f, getColor(R.color.color_4e4e4e));

            goldenMelodyRoomMainFragment_scpb_grabProgress.setShadowColor(getColor(R.color.SIREN_text_3));

            goldenMelodyRoomMainFragment_v_grabButtonBg.setBackgroundResource(R.drawable.snatch_sing_room_snatch_gray);
        }
    }

    public void onReceivedSelfPassedTimesChanged(int passedTimes) {
        FragmentActivity activity = mReferenceActivity.get();
        if (checkRun(activity)) {
            // Plural rules pick the string form from passedTimes, which also fills the number.
            goldenMelodyRoomMainFragment_tv_grabMicSucceedCount.setText(
                    activity.getResources().getQuantityString(
                            R.plurals.golden_melody_room_succeed_count_format, passedTimes, passedTimes));
        }
    }

    public void onReceivedSongNumChanged(int songNum) {
        // The queued holder is updated too, so a sing holder waiting behind a dismissal shows the
        // new count when it appears. Holders that do not sing ignore it.
        updateHolderSongNum(mCurrentHolder, songNum);
        updateHolderSongNum(mChainNextHolder, songNum);
    }

    public void onReceivedSelfAvatarChanged(String avatarUrl) {
        // The current user's avatar in the bottom bar, drawn as a circle with the default head.
        ImageLoader.ins().displayImage(avatarUrl, goldenMelodyRoomMainFragment_iv_userAvatar, mMemberAvatarOptions);
    }

    public void onReceivedChatFirstAtMeIndexChanged(int index) {
        // Only a crossing of zero changes the tip: -1 to 3 shows it, 3 to 5 leaves it shown, and 5
        // to -1 hides it.
        final int origin = mFirstAtMeIndex;
        mFirstAtMeIndex = index;
        if (origin < 0 && index >= 0) {
            goldenMelodyRoomMainFragment_tv_atMe.setVisibility(View.VISIBLE);
        } else if (origin >= 0 && index < 0) {
            goldenMelodyRoomMainFragment_tv_atMe.setVisibility(View.GONE);
        }
    }

    public void onReceivedSentMessageStatusChanged(AbsRoomChatMessage msg) {
        // The adapter re-renders the message it already holds, for example after a send succeeds
        // or fails.
        if (mAdapter != null) {
            mAdapter.update(msg);
        }
    }

    public void onReceivedNewMessage(AbsRoomChatMessage newMsg) {
        // Messages that arrive while the page is detached are not added to the list.
        if (!isVisible) {
            return;
        }

        // The adapter is created on the first message. If the activity is gone, it cannot be
        // created and the message is dropped.
        if (!buildAdapter()) {
            return;
        }

        boolean selfMsg = false;
        BaseUserEntity sender = newMsg.getSender();
        if (sender != null) {
            // The user's own messages always scroll to the bottom, whatever the current scroll
            // position.
            selfMsg = BaseUserConfig.ins().isLogin(sender.getUserIdString());
        }
        if (selfMsg) {
            mAdapter.append(newMsg);
            onReceivedScrollToBottom();
        } else {
            boolean autoScrollToBottom = false;
            // 如果当前已经滚动到底部，则不需要新消息提醒
            final int lastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
            // The position is read before appending, so count-1 is the old last item. With 10
            // items, a fully visible position of 9 auto-scrolls, while 7 shows the new-message
            // tip. -1 means nothing is fully visible yet and also scrolls.
            if (lastCompletelyVisibleItemPosition < 0 || lastCompletelyVisibleItemPosition == mAdapter.getItemCount() - 1) {
                autoScrollToBottom = true;
            }
            // While the copy popup is open, the list does not move, so the anchored message stays
            // in place and the tip is shown instead.
            if (isCopyTextPopupShowing) autoScrollToBottom = false;
            mAdapter.append(newMsg);
            if (autoScrollToBottom) {
                onReceivedScrollToBottom();
            } else {
                goldenMelodyRoomMainFragment_tv_newMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists of one or zero items are not scrolled. The tip is hidden whenever an adapter exists.
     */
    public void onReceivedScrollToBottom() {
        if (mAdapter != null) {
            int itemCount = mAdapter.getItemCount();
            if (itemCount > 1) {
                goldenMelodyRoomMainFragment_rv_chatList.smoothScrollToPosition(itemCount - 1);
            }
            goldenMelodyRoomMainFragment_tv_newMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a whole message list and replaces the adapter's content with it through refresh rather
     * than appending.
     */
    public void onReceivedCacheMessages(List<AbsRoomChatMessage> newMsgList) {
        if (!isVisible) {
            return;
        }

        if (!buildAdapter()) {
            return;
        }

        int listSize = mAdapter.getItemCount();
        int listLast = listSize - 1;
        int msgLast = newMsgList.size() - 1;

        // Only the last items are compared. Equal send times mean the list is taken as unchanged
        // and the refresh is skipped, even if earlier messages differ.
        if (msgLast >= 0 && listLast >= 0) {
            AbsRoomChatMessage listTail = mAdapter.getItem(listLast);
            AbsRoomChatMessage msgTail = newMsgList.get(msgLast);

            if (listTail.getSendTime() == msgTail.getSendTime()) {
                // 简单用最后一条的时间戳判断，都一样了，后面一大堆就不用看了
                return;
            }
        }

        boolean autoScrollToBottom = false;
        // 如果当前已经滚动到底部，则不需要新消息提醒
        final int lastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
        // The last fully visible position is checked against the old tail. With 10 items, position
        // 9 auto-scrolls after the refresh. An empty list always scrolls.
        if (lastCompletelyVisibleItemPosition == listLast || listLast < 0) {
            autoScrollToBottom = true;
        }
        if (isCopyTextPopupShowing) autoScrollToBottom = false;
        mAdapter.refresh(newMsgList);
        if (autoScrollToBottom) {
            onReceivedScrollToBottom();
        } else {
            goldenMelodyRoomMainFragment_tv_newMessage.setVisibility(View.VISIBLE);
        }
    }

    ////////////////// OUTER BRIDGE END //////////////////
    // Bridge Group end
    // UI Group start
    ////////////////// UI UTILS START //////////////////

    private View bindView(LayoutInflater inflater, final ViewGroup parent, int statusBarHeight) {
        // Inflated without attaching, so the parent supplies only layout params. The caller adds
        // mRoot to its container.
        mRootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_golden_melody_main, parent, false);
        goldenMelodyRoomMainFragment_tv_grabMicSucceedCount = (TextView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_tv_grabMicSucceedCount);
        goldenMelodyRoomMainFragment_tv_validGrabCount = (TextView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_tv_validGrabCount);
        goldenMelodyRoomMainFragment_fl_floatWindow = (FrameLayout) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_fl_floatWindow);
        goldenMelodyRoomMainFragment_tv_memberCount = (TextView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_tv_memberCount);
        goldenMelodyRoomMainFragment_tv_grabText = (TextView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_tv_grabText);
        goldenMelodyRoomMainFragment_tv_newMessage = (TextView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_tv_newMessage);
        goldenMelodyRoomMainFragment_tv_atMe = (TextView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_tv_atMe);
        goldenMelodyRoomMainFragment_tv_singFailedReason = (TextView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_tv_singFailedReason);
        goldenMelodyRoomMainFragment_tv_style = (TextView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_tv_style);
        goldenMelodyRoomMainFragment_iv_privateChat = (ImageView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_iv_privateChat);
        goldenMelodyRoomMainFragment_iv_share = (ImageView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_iv_share);
        goldenMelodyRoomMainFragment_iv_userAvatar = (ImageView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_iv_userAvatar);
        goldenMelodyRoomMainFragment_iv_quickPhrase = (ImageView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_iv_quickPhrase);
        goldenMelodyRoomMainFragment_iv_dice = (ImageView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_iv_dice);
        goldenMelodyRoomMainFragment_iv_grabButtonBurnImage = (ImageView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_iv_grabButtonBurnImage);
        goldenMelodyRoomMainFragment_v_grabButtonBg = mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_v_grabButtonBg);

        goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar = (FrameLayout) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar);
        // On KitKat and later, the content area extends under the status bar: a fixed height grows
        // by the bar height and the same amount is added to the top padding. With a 600 px height
        // and a 72 px bar, the height becomes 672 px and content starts 72 px lower.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.getLayoutParams();
            // Heights that wrap or match the parent size themselves, so only a fixed height is
            // increased.
            if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.height += statusBarHeight;
            }

            goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.setFitsSystemWindows(false);
            goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.setPadding(
                    goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.getPaddingLeft(),
                    goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.getPaddingTop() + statusBarHeight,
                    goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.getPaddingRight(),
                    goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.getPaddingBottom());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams lp = goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.getLayoutParams();
            if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.height += statusBarHeight;
            }

            goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.setFitsSystemWindows(false);
            goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.setPadding(
                    goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.getPaddingLeft(),
                    goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.getPaddingTop() + statusBarHeight,
                    goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.getPaddingRight(),
                    goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.getPaddingBottom());
        } else {
            // Before KitKat, no inset is added. The area only stops fitting system windows.
            goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.setFitsSystemWindows(false);
        }

        goldenMelodyRoomMainFragment_fl_campaignArea = (FrameLayout) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_fl_campaignArea);
        goldenMelodyRoomMainFragment_fl_inputArea = (FrameLayout) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_fl_inputArea);
        goldenMelodyRoomMainFragment_fl_quickPhrase = (FrameLayout) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_fl_quickPhrase);
        goldenMelodyRoomMainFragment_hsv_memberArea = (HorizontalScrollView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_hsv_memberArea);
        goldenMelodyRoomMainFragment_ll_memberArea = (LinearLayout) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_ll_memberArea);
        goldenMelodyRoomMainFragment_rv_chatList = (RecyclerView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_rv_chatList);
        // Stacking from the end keeps a short chat near the bottom bar, where new messages appear.
        mLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setStackFromEnd(true);
        goldenMelodyRoomMainFragment_rv_chatList.setLayoutManager(mLayoutManager);
        // Items are taken not to change the list's size, have no change animations, and get the
        // gradual visibility decoration with a 5 dp value.
        goldenMelodyRoomMainFragment_rv_chatList.setHasFixedSize(true);
        goldenMelodyRoomMainFragment_rv_chatList.setItemAnimator(null);
        goldenMelodyRoomMainFragment_rv_chatList.addItemDecoration(new VisibilityGradualItemDecoration(mDipPxConvertCache.dip2Px(5)));

        goldenMelodyRoomMainFragment_fl_memberSortingClip = (FrameLayout) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_fl_memberSortingClip);
        goldenMelodyRoomMainFragment_fl_grabButton = (FrameLayout) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_fl_grabButton);
        goldenMelodyRoomMainFragment_fl_memberCountArea = (FrameLayout) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_fl_memberCountArea);
        goldenMelodyRoomMainFragment_fl_back = (FrameLayout) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_fl_back);
        goldenMelodyRoomMainFragment_rlv_privateChatRemind = (RemindLampView) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_rlv_privateChatRemind);

        goldenMelodyRoomMainFragment_scpb_grabProgress = (SimpleCircleProgressBar) mRootLayout.findViewById(R.id.goldenMelodyRoomMainFragment_scpb_grabProgress);

        // Gift tracks start 262 dp from the top (210+52), and each further track sits 43 dp lower:
        // track 0 at 262 dp, track 1 at 305 dp.
        int topMargin = mDipPxConvertCache.dip2Px(210 + 52);

        mGiftTracks = new GoldenMelodyRoomGiftTrackHolder[2];
        for (int i = 0; i < mGiftTracks.length; i++) {
            mGiftTracks[i] = new GoldenMelodyRoomGiftTrackHolder(goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar, mGiftTrackListener);
            ViewGroup.LayoutParams lp = mGiftTracks[i].getRoot().getLayoutParams();
            // Only margin-based params can take the offset. Otherwise the track keeps the position
            // from its own layout.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = topMargin + i * mDipPxConvertCache.dip2Px(43);
            }
            goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar.addView(mGiftTracks[i].getRoot());
        }

        // The slots are created last to first and each is given this page as its listener. The
        // global-layout pass below re-adds their views in final order.
        mMemberHolders = new GoldenMelodyRoomMemberHolder[6];
        for (int i = mMemberHolders.length - 1; i >= 0; i--) {
            mMemberHolders[i] = new GoldenMelodyRoomMemberHolder(goldenMelodyRoomMainFragment_ll_memberArea);
            mMemberHolders[i].setListener(this);
        }

        // Spacing needs the scroll view's real width, so it is worked out on the first global
        // layout, and the listener then removes itself so it runs only once.
        goldenMelodyRoomMainFragment_hsv_memberArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                goldenMelodyRoomMainFragment_hsv_memberArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Free width is shared out among seven gaps, one before each of the six slots and
                // one for the member-count area. With 1080 px width and 45 dp = 135 px, blank is
                // 1080-810 = 270 and partWidth is 270/7 = 38 px.
                int blank = goldenMelodyRoomMainFragment_hsv_memberArea.getWidth() - mMemberHolders.length * mDipPxConvertCache.dip2Px(45);
                blank = blank < 0 ? 0 : blank;

                final int partWidth = blank / (mMemberHolders.length + 1);

                Context c = goldenMelodyRoomMainFragment_ll_memberArea.getContext();
                // Walking from the last slot and inserting at index 0 leaves gap, slot 0, gap,
                // slot 1 and so on, up to slot 5. A view must leave its old parent before it can
                // be added again.
                for (int i = mMemberHolders.length - 1; i >= 0; i--) {
                    View v = mMemberHolders[i].getRootView();
                    ViewParent p = v.getParent();
                    if (p instanceof ViewGroup) {
                        ((ViewGroup) p).removeView(v);
                    }
                    goldenMelodyRoomMainFragment_ll_memberArea.addView(v, 0);

                    // When the slots fill the width, partWidth is 0 and no Space views are
                    // inserted.
                    if (partWidth > 0) {
                        Space space = new Space(c);
                        LinearLayout.LayoutParams hParam = new LinearLayout.LayoutParams(partWidth, 0);
                        goldenMelodyRoomMainFragment_ll_memberArea.addView(space, 0, hParam);
                    }
                }

                // The count area is pulled back by its own width less one gap. For a 120 px area
                // and a 38 px gap, the start margin is -82 px.
                ViewGroup.LayoutParams lp = goldenMelodyRoomMainFragment_fl_memberCountArea.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).setMarginStart(-goldenMelodyRoomMainFragment_fl_memberCountArea.getWidth() + partWidth);
                    goldenMelodyRoomMainFragment_fl_memberCountArea.setLayoutParams(lp);
                }
            }
        });

        // Sets the pivot to the view's center once it first has a width, then removes itself, so
        // later scale animations grow and shrink from the center.
        View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left > 0) {
                    v.removeOnLayoutChangeListener(this);

                    v.setPivotX(v.getWidth() / 2f);
                    v.setPivotY(v.getHeight() / 2f);
                }
            }
        };

        goldenMelodyRoomMainFragment_fl_memberSortingClip.addOnLayoutChangeListener(layoutChangeListener);

        goldenMelodyRoomMainFragment_fl_grabButton.addOnLayoutChangeListener(layoutChangeListener);

        return mRootLayout;
    }

    private void addListeners() {
        // A single InnerClickListener is made here and stored, then shared by every click target
        // below.
        goldenMelodyRoomMainFragment_iv_privateChat.setOnClickListener(mClickListener = new InnerClickListener());

        goldenMelodyRoomMainFragment_iv_share.setOnClickListener(mClickListener);

        goldenMelodyRoomMainFragment_tv_atMe.setOnClickListener(mClickListener);

        goldenMelodyRoomMainFragment_tv_newMessage.setOnClickListener(mClickListener);

        goldenMelodyRoomMainFragment_fl_inputArea.setOnClickListener(mClickListener);

        goldenMelodyRoomMainFragment_fl_quickPhrase.setOnClickListener(mClickListener);

        goldenMelodyRoomMainFragment_fl_back.setOnClickListener(mClickListener);

        // The grab button handles raw touches so it can shrink on press and fire only on release.
        goldenMelodyRoomMainFragment_fl_grabButton.setOnTouchListener(new View.OnTouchListener() {
            private boolean hasDown = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While grabbing is off, events are not consumed and the button does not react.
                if (!canGrab) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    // A press shrinks the button to 0.8 scale and dims it to 0.84 alpha. hasDown
                    // records that this gesture began on the button.
                    case MotionEvent.ACTION_DOWN:
                        hasDown = true;

                        startGrabMicButtonScaleSmallAnim();
                        v.setAlpha(0.84f);
                        break;
                    // A cancelled gesture restores size and alpha without reporting a grab.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (hasDown) {
                            hasDown = false;
                            startGrabMicButtonScaleLargeAnim();
                            v.setAlpha(1.0f);
                        }
                        break;
                    // A release after a press restores the button, reports the grab once, turns
                    // grabbing off and slides the button out over 300 ms, so a second tap in the
                    // same round cannot fire.
                    case MotionEvent.ACTION_UP:
                        if (hasDown) {
                            hasDown = false;
                            startGrabMicButtonScaleLargeAnim();
                            v.setAlpha(1.0f);

                            if (mListener != null) {
                                mListener.onGrabMicClicked();
                            }
                            canGrab = false;
                            startGrabMicButtonTranslateOutAnim(300L);
                        }
                        break;
                }
                // Every event is consumed while grabbing is allowed, so the view's own click
                // handling never sees them.
                return true;
            }
        });

        // When scrolling stops with the last item fully visible, the new-message tip hides, so
        // reaching the bottom by hand clears it.
        goldenMelodyRoomMainFragment_rv_chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (goldenMelodyRoomMainFragment_tv_newMessage.getVisibility() == View.VISIBLE) {
                        if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                            goldenMelodyRoomMainFragment_tv_newMessage.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the chat adapter on first use inside a double-checked synchronized block and
     * attaches it to the list. It returns false while the activity is missing or finishing, and
     * callers then drop their message.
     */
    private boolean buildAdapter() {
        if (mAdapter == null) {
            synchronized (this) {
                if (mAdapter == null) {
                    FragmentActivity activity = mReferenceActivity.get();
                    if (checkRun(activity)) {
                        mAdapter = new GoldenMelodyRoomMainPageChatAdapter(activity, 10);
                        mAdapter.setListener(this);
                        goldenMelodyRoomMainFragment_rv_chatList.setAdapter(mAdapter);
                    }
                }
            }
        }
        return mAdapter != null;
    }

    /**
     * Resolves a color resource once and caches it by id. 0 is the cache's "absent" value, so a
     * color that resolves to 0 is looked up again on each call. When the activity is gone, the
     * result is 0 and nothing is cached.
     */
    private int getColor(int res) {
        if (mColorConvertCache == null) {
            mColorConvertCache = new SparseIntArray();
        }
        int convertedColor = mColorConvertCache.get(res, 0);
        if (convertedColor == 0) {
            FragmentActivity activity = mReferenceActivity.get();
            if (activity != null) {
                convertedColor = ContextCompat.getColor(activity, res);
                mColorConvertCache.put(res, convertedColor);
            }
        }
        return convertedColor;
    }

    ////////////////// UI UTILS END //////////////////
    // UI Group end
    // Holder Group start
    ////////////////// SHOW/DISMISS HOLDER START //////////////////

    private void replaceGoldenMelodyGrabCampaignHolderWithTransition(AbsGoldenMelodyRoomHolder newHolder) {
        // With a holder on screen, the new one is queued and the current one is dismissed.
        // mHolderDismissChain then shows the queued holder when dismissal ends. With none on
        // screen, the new holder is shown right away.
        if (mCurrentHolder != null) {
            mChainNextHolder = newHolder;
            mCurrentHolder.dismiss(true, mHolderDismissChain);
        } else {
            mCurrentHolder = newHolder;
            mCurrentHolder.show(true, mHolderShowChain);
        }
    }

    @SuppressWarnings("unused")
    private void replaceGoldenMelodyGrabCampaignHolderWithoutTransition(AbsGoldenMelodyRoomHolder newHolder) {
        mChainNextHolder = null;

        mCurrentHolder = newHolder;
        mCurrentHolder.show(true, mHolderShowChain);
    }

    // 修改活动区域的大小和位置

    private void changeCampaignAreaToGameStarted() {
        // Game-started sizing: the campaign area is 280 dp and the chat list starts 277 dp down
        // (217+60). Layout params are only reapplied when a value changes, which avoids needless
        // relayouts.
        ViewGroup.LayoutParams lp = goldenMelodyRoomMainFragment_fl_campaignArea.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            if (lp.height != mDipPxConvertCache.dip2Px(210 + 70)) {
                lp.height = mDipPxConvertCache.dip2Px(210 + 70);
                goldenMelodyRoomMainFragment_fl_campaignArea.setLayoutParams(lp);
            }
        }

        lp = goldenMelodyRoomMainFragment_rv_chatList.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            if (((ViewGroup.MarginLayoutParams) lp).topMargin != mDipPxConvertCache.dip2Px(217 + 60)) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = mDipPxConvertCache.dip2Px(217 + 60);
                goldenMelodyRoomMainFragment_rv_chatList.setLayoutParams(lp);
            }
        }
    }

    /**
     * Normal sizing: the campaign area is 207 dp, and the chat list keeps its 277 dp top margin.
     */
    private void changeCampaignAreaToNormal() {
        ViewGroup.LayoutParams lp = goldenMelodyRoomMainFragment_fl_campaignArea.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            if (lp.height != mDipPxConvertCache.dip2Px(210 - 3)) {
                lp.height = mDipPxConvertCache.dip2Px(210 - 3);
                goldenMelodyRoomMainFragment_fl_campaignArea.setLayoutParams(lp);
            }
        }

        lp = goldenMelodyRoomMainFragment_rv_chatList.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            if (((ViewGroup.MarginLayoutParams) lp).topMargin != mDipPxConvertCache.dip2Px(217 + 60)) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = mDipPxConvertCache.dip2Px(217 + 60);
                goldenMelodyRoomMainFragment_rv_chatList.setLayoutParams(lp);
            }
        }
    }

    /**
     * Self-sing sizing: the campaign area grows to 321 dp and the chat list moves down to 310 dp
     * (217+93).
     */
    private void changeCampaignAreaToSelfSing() {
        ViewGroup.LayoutParams lp = goldenMelodyRoomMainFragment_fl_campaignArea.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            if (lp.height != mDipPxConvertCache.dip2Px(210 + 111)) {
                lp.height = mDipPxConvertCache.dip2Px(210 + 111);
                goldenMelodyRoomMainFragment_fl_campaignArea.setLayoutParams(lp);
            }
        }

        lp = goldenMelodyRoomMainFragment_rv_chatList.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            if (((ViewGroup.MarginLayoutParams) lp).topMargin != mDipPxConvertCache.dip2Px(217 + 93)) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = mDipPxConvertCache.dip2Px(217 + 93);
                goldenMelodyRoomMainFragment_rv_chatList.setLayoutParams(lp);
            }
        }
    }

    // 各种状态Holder

    private AbsGoldenMelodyRoomHolder buildNextRoundPreparingHolder(long remainMillis, boolean isGrabing) {
        // Each builder makes its holder once under the instance lock, then reuses it every round
        // and passes the new data through update(). The holder is returned for the replace call.
        synchronized (this) {
            if (mNextRoundPreparingHolder == null) {
                mNextRoundPreparingHolder = new GoldenMelodyRoomNextRoundPreparingHolder(goldenMelodyRoomMainFragment_fl_campaignArea, this);
            }
            mNextRoundPreparingHolder.update(remainMillis, isGrabing);
        }
        return mNextRoundPreparingHolder;
    }

    private AbsGoldenMelodyRoomHolder buildGameStartedHolder(String campaignName, String description, long remainTimeDelta) {
        synchronized (this) {
            if (mGameStartedHolder == null) {
                mGameStartedHolder = new GoldenMelodyRoomGameStartedHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
            mGameStartedHolder.update(campaignName, description, remainTimeDelta);
        }
        return mGameStartedHolder;
    }

    private AbsGoldenMelodyRoomHolder buildGuideSingPreparingHolder() {
        synchronized (this) {
            if (mGuideSingPreparingHolder == null) {
                mGuideSingPreparingHolder = new GoldenMelodyRoomGuideSingPreparingHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
        }
        return mGuideSingPreparingHolder;
    }

    private AbsGoldenMelodyRoomHolder buildGuideSingHolder(String brief, String icon, NewLyricInfo lyricInfo,
                                                           int collectStatus, int songPosition, int songCount, int delay) {
        synchronized (this) {
            if (mGuideSingHolder == null) {
                mGuideSingHolder = new GoldenMelodyRoomGuideSingHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
                // Only the three sing holders get this page as their listener. The other state
                // holders have no click callbacks wired here.
                mGuideSingHolder.setListener(this);
            }
            mGuideSingHolder.update(songPosition, songCount, brief, icon, lyricInfo, collectStatus, delay);
        }
        return mGuideSingHolder;
    }

    private AbsGoldenMelodyRoomHolder buildSelfSingHolder(GoldenMelodyGrabUserEntity member, String brief, String icon,
                                                          NewLyricInfo lyricInfo, MidiNote[] midiNotes,
                                                          int songPosition, int songCount, boolean withMidi, boolean withHeadset,
                                                          long remainTimeMillis, int songCountDown) {
        synchronized (this) {
            if (mSelfSingHolder == null) {
                mSelfSingHolder = new GoldenMelodyRoomSelfSingHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
                mSelfSingHolder.setListener(this);
            }
            mSelfSingHolder.update(member, songPosition, songCount, brief, icon, lyricInfo, midiNotes, withMidi, withHeadset, remainTimeMillis, songCountDown);
        }
        return mSelfSingHolder;
    }

    /**
     * A follow change reaches the follow button of the other singer's holder, which shows it only
     * for the user it was built for.
     */
    public void onReceivedFollowStatusChanged(int userId, boolean follow) {
        // Ignored until an other-sing holder has been built. After that it is passed on even when
        // that holder is not the current one.
        if (mOtherSingHolder != null) {
            mOtherSingHolder.updateFollowStatus(userId, follow);
        }
    }

    private AbsGoldenMelodyRoomHolder buildOtherSingHolder(BaseUserEntity member, SimpleMedalWallEntity medal, boolean isFollowed, String brief, String icon, String[] genres,
                                                           String customIcon, String customTitle, NewLyricInfo lyricInfo,
                                                           int songPosition, int songCount, long remainTimeMillis, int songCountDown) {
        synchronized (this) {
            if (mOtherSingHolder == null) {
                mOtherSingHolder = new GoldenMelodyRoomOtherSingHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
                mOtherSingHolder.setListener(this);
            }
            mOtherSingHolder.update(member, medal, isFollowed, brief, icon, genres,
                    songPosition, songCount, customIcon, customTitle, lyricInfo, remainTimeMillis, songCountDown);
        }
        return mOtherSingHolder;
    }

    private AbsGoldenMelodyRoomHolder buildNoneGrabHolder() {
        synchronized (this) {
            if (mNoneGrabHolder == null) {
                mNoneGrabHolder = new GoldenMelodyRoomGuideSingNoneGrabHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
        }
        return mNoneGrabHolder;
    }

    private AbsGoldenMelodyRoomHolder buildSelfGrabSucceedHolder() {
        synchronized (this) {
            if (mSelfGrabSucceedHolder == null) {
                mSelfGrabSucceedHolder = new GoldenMelodyRoomSelfGrabSucceedHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
        }
        return mSelfGrabSucceedHolder;
    }

    private AbsGoldenMelodyRoomHolder buildSelfGrabFailedHolder() {
        synchronized (this) {
            if (mSelfGrabFailedHolder == null) {
                mSelfGrabFailedHolder = new GoldenMelodyRoomSelfGrabFailedHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
        }
        return mSelfGrabFailedHolder;
    }

    private AbsGoldenMelodyRoomHolder buildOtherGrabSucceedHolder(GoldenMelodyGrabUserEntity member) {
        synchronized (this) {
            if (mOtherGrabSucceedHolder == null) {
                mOtherGrabSucceedHolder = new GoldenMelodyRoomOtherGrabSucceedHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
            mOtherGrabSucceedHolder.update(member);
        }
        return mOtherGrabSucceedHolder;
    }

    private AbsGoldenMelodyRoomHolder buildScoreWaitingHolder() {
        synchronized (this) {
            if (mScoreWaitingHolder == null) {
                mScoreWaitingHolder = new GoldenMelodyRoomScoreWaitingHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
        }
        return mScoreWaitingHolder;
    }

    private AbsGoldenMelodyRoomHolder buildReviewFailedHolder(BaseUserEntity member, SimpleMedalWallEntity medal, int score) {
        synchronized (this) {
            if (mReviewFailedHolder == null) {
                mReviewFailedHolder = new GoldenMelodyRoomScoreReviewFailedHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
            mReviewFailedHolder.update(member, medal, score);
        }
        return mReviewFailedHolder;
    }

    private AbsGoldenMelodyRoomHolder buildScoreDisplaySucceedHolder(BaseUserEntity member, SimpleMedalWallEntity medal, int score, int rank) {
        synchronized (this) {
            if (mScoreDisplaySucceedHolder == null) {
                mScoreDisplaySucceedHolder = new GoldenMelodyRoomScoreDisplaySucceedHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
            mScoreDisplaySucceedHolder.update(member, medal, score, rank);
        }
        return mScoreDisplaySucceedHolder;
    }

    /**
     * A null listener means the holder has no one to call when its score number settles, so no
     * reason text is animated for it.
     */
    private AbsGoldenMelodyRoomHolder buildScoreDisplayFailedHolder(BaseUserEntity member, SimpleMedalWallEntity medal, int score,
                                                                    int rank, ScoreDisplayHolderAnimatorListener listener) {
        synchronized (this) {
            if (mScoreDisplayFailedHolder == null) {
                mScoreDisplayFailedHolder = new GoldenMelodyRoomScoreDisplayFailedHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
            mScoreDisplayFailedHolder.update(member, medal, score, rank, listener);
        }
        return mScoreDisplayFailedHolder;
    }

    private AbsGoldenMelodyRoomHolder buildScoreDisplayOuttedHolder(BaseUserEntity member, SimpleMedalWallEntity medal, int score,
                                                                    int rank, ScoreDisplayHolderAnimatorListener listener) {
        synchronized (this) {
            if (mScoreDisplayOuttedHolder == null) {
                mScoreDisplayOuttedHolder = new GoldenMelodyRoomScoreDisplayOuttedHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
            mScoreDisplayOuttedHolder.update(member, medal, score, rank, listener);
        }
        return mScoreDisplayOuttedHolder;
    }

    private AbsGoldenMelodyRoomHolder buildGameFinishedHolder() {
        synchronized (this) {
            if (mGameFinishedHolder == null) {
                mGameFinishedHolder = new GoldenMelodyRoomGameFinishedHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
        }
        return mGameFinishedHolder;
    }

    private AbsGoldenMelodyRoomHolder buildSingGoHolder() {
        synchronized (this) {
            if (mSingGoHolder == null) {
                mSingGoHolder = new GoldenMelodyRoomSingGoHolder(goldenMelodyRoomMainFragment_fl_campaignArea);
            }
        }
        return mSingGoHolder;
    }

    ////////////////// SHOW/DISMISS HOLDER END //////////////////
    // Animation Group start
    ////////////////// TOP PAGE (ABOVE CHAT FRAGMENT) ANIMATION START //////////////////

    private Animator mSortingClipFadeInAnim;
    private Animator mSortingClipFadeOutAnim;

    /**
     * Fades and scales in the sorting clip over the member slots. A running fade-in is left alone.
     * A running fade-out is ended first, which hides the clip before this animation makes it
     * visible again.
     */
    private void startSortingClipFadeInAnim() {
        if (mSortingClipFadeInAnim != null && mSortingClipFadeInAnim.isRunning()) {
            return;
        }

        stopSortingClipFadeOutAnim();

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator iconAnim = ObjectAnimator.ofPropertyValuesHolder(goldenMelodyRoomMainFragment_fl_memberSortingClip, scaleXHolder, scaleYHolder);
        // The scale reaches full size in 250 ms, while the alpha takes 500 ms, so the clip is full
        // size before it is fully opaque.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(goldenMelodyRoomMainFragment_fl_memberSortingClip, "alpha", 0f, 1f);
        iconAnim.setDuration(250);
        alphaAnim.setDuration(500);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(iconAnim, alphaAnim);

        mSortingClipFadeInAnim = set;
        mSortingClipFadeInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                goldenMelodyRoomMainFragment_fl_memberSortingClip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();

                // The field is only cleared if it still refers to this run, so a newer fade-in
                // stored there is not lost.
                if (animation == mSortingClipFadeInAnim) {
                    mSortingClipFadeInAnim = null;
                }
            }
        });
        mSortingClipFadeInAnim.start();
    }

    /**
     * Listeners are removed before end() so the end callback does not run. The view keeps the end
     * values of scale 1 and alpha 1.
     */
    private void stopSortingClipFadeInAnim() {
        if (mSortingClipFadeInAnim != null) {
            mSortingClipFadeInAnim.removeAllListeners();
            mSortingClipFadeInAnim.end();
        }
        mSortingClipFadeInAnim = null;
    }

    /**
     * Fades the sorting clip out over 500 ms and sets it to GONE at the end. A fade-out already
     * running is kept, and a fade-in is ended first so the two never fight over alpha.
     */
    private void startSortingClipFadeOutAnim() {
        if (mSortingClipFadeOutAnim != null && mSortingClipFadeOutAnim.isRunning()) {
            return;
        }

        stopSortingClipFadeInAnim();

        mSortingClipFadeOutAnim = ObjectAnimator.ofFloat(goldenMelodyRoomMainFragment_fl_memberSortingClip, "alpha", 1f, 0f);
        mSortingClipFadeOutAnim.setDuration(500);
        mSortingClipFadeOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();

                if (animation == mSortingClipFadeOutAnim) {
                    mSortingClipFadeOutAnim = null;

                    goldenMelodyRoomMainFragment_fl_memberSortingClip.setVisibility(View.GONE);
                }
            }
        });
        mSortingClipFadeOutAnim.start();
    }

    /**
     * Ending early still hides the clip, since the listener that would set GONE has been removed.
     */
    private void stopSortingClipFadeOutAnim() {
        if (mSortingClipFadeOutAnim != null) {
            mSortingClipFadeOutAnim.removeAllListeners();
            mSortingClipFadeOutAnim.end();
            goldenMelodyRoomMainFragment_fl_memberSortingClip.setVisibility(View.GONE);
        }
        mSortingClipFadeOutAnim = null;
    }

    ////////////////// TOP PAGE (ABOVE CHAT FRAGMENT) ANIMATION END //////////////////
    ////////////////// BOTTOM BAR ACTION ANIMATION START //////////////////

    private void startGrabMicButtonFadeInAnim() {
        // The button is reset first: any slide-out is ended, the button is hidden and moved back
        // to 0. It then becomes visible when the fade starts, 150 ms later, and reaches full alpha
        // after 500 ms.
        stopGrabMicButtonTranslateOutAnim();

        goldenMelodyRoomMainFragment_fl_grabButton.setVisibility(View.GONE);
        goldenMelodyRoomMainFragment_fl_grabButton.setTranslationX(0f);

        mGrabMicButtonFadeInAnim = ObjectAnimator.ofFloat(goldenMelodyRoomMainFragment_fl_grabButton, "alpha", 0f, 1f);
        mGrabMicButtonFadeInAnim.setDuration(500);
        mGrabMicButtonFadeInAnim.setStartDelay(150);
        mGrabMicButtonFadeInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                goldenMelodyRoomMainFragment_fl_grabButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
            }
        });
        mGrabMicButtonFadeInAnim.start();
    }

    /**
     * On API 19 and later, the fade is paused where it is and its listeners are dropped. Before
     * that it is ended, which jumps alpha to 1.
     */
    private void stopGrabMicButtonFadeInAnim() {
        if (mGrabMicButtonFadeInAnim != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mGrabMicButtonFadeInAnim.pause();
                mGrabMicButtonFadeInAnim.removeAllListeners();
            } else {
                mGrabMicButtonFadeInAnim.end();
            }
        }
        mGrabMicButtonFadeInAnim = null;
    }

    /**
     * Slides the button 95 dp to the right over the given time, then hides it and stops the burn
     * effect. A slide already running is left to finish. A hidden button is not animated, and then
     * the burn effect is not stopped here.
     */
    private void startGrabMicButtonTranslateOutAnim(long duration) {
        stopGrabMicButtonFadeInAnim();
        if (mGrabMicButtonTranslateOutAnim != null && mGrabMicButtonTranslateOutAnim.isRunning()) {
            return;
        }

        if (goldenMelodyRoomMainFragment_fl_grabButton.getVisibility() == View.VISIBLE) {
            // Translation is reset to 0, so getTranslationX on the next line always gives 0 as the
            // start point.
            goldenMelodyRoomMainFragment_fl_grabButton.setTranslationX(0f);
            mGrabMicButtonTranslateOutAnim = ObjectAnimator.ofFloat(goldenMelodyRoomMainFragment_fl_grabButton, "translationX",
                    goldenMelodyRoomMainFragment_fl_grabButton.getTranslationX(), mDipPxConvertCache.dip2Px(95));
            mGrabMicButtonTranslateOutAnim.setDuration(duration);
            mGrabMicButtonTranslateOutAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    goldenMelodyRoomMainFragment_fl_grabButton.setVisibility(View.GONE);

                    stopGrabMicButtonBurnAnim();
                }
            });
            mGrabMicButtonTranslateOutAnim.start();
        }
    }

    private void stopGrabMicButtonTranslateOutAnim() {
        if (mGrabMicButtonTranslateOutAnim != null) {
            // Ending it runs its end listener, so the button is hidden and the burn stopped before
            // a fade-in resets it.
            mGrabMicButtonTranslateOutAnim.end();
        }
        mGrabMicButtonTranslateOutAnim = null;
    }

    private void startGrabMicButtonScaleSmallAnim() {
        stopGrabMicButtonScaleAnim();
        // The scale starts from the current scale, so a quick press and release reverse from
        // wherever the last animation stopped. 100 is the length in milliseconds.
        mGrabMicButtonScaleAnim = generateScaleAnim(goldenMelodyRoomMainFragment_fl_grabButton, 0.8f, 100);
        mGrabMicButtonScaleAnim.start();
    }

    private void startGrabMicButtonScaleLargeAnim() {
        stopGrabMicButtonScaleAnim();
        mGrabMicButtonScaleAnim = generateScaleAnim(goldenMelodyRoomMainFragment_fl_grabButton, 1.0f, 100);
        mGrabMicButtonScaleAnim.start();
    }

    /**
     * On API 19 and later, a running scale is paused at its current value. The next scale starts
     * from that value.
     */
    private void stopGrabMicButtonScaleAnim() {
        if (mGrabMicButtonScaleAnim != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mGrabMicButtonScaleAnim.pause();
            } else {
                mGrabMicButtonScaleAnim.end();
            }
        }
        mGrabMicButtonScaleAnim = null;
    }

    /**
     * Shows the burn frames over the grab button and gives the button the fire background. It is
     * skipped when the activity is gone.
     */
    private void startGrabMicButtonBurnAnim() {
        FragmentActivity activity = mReferenceActivity.get();
        if (checkRun(activity)) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.animation_list_grab_button_burn);
            goldenMelodyRoomMainFragment_iv_grabButtonBurnImage.setImageDrawable(drawable);
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
            goldenMelodyRoomMainFragment_iv_grabButtonBurnImage.setVisibility(View.VISIBLE);

            goldenMelodyRoomMainFragment_fl_grabButton.setBackgroundResource(R.drawable.fire_bg);
        }
    }

    /**
     * Hides the burn image, stops and drops its frame animation, and removes the button background
     * set by the burn.
     */
    private void stopGrabMicButtonBurnAnim() {
        goldenMelodyRoomMainFragment_iv_grabButtonBurnImage.setVisibility(View.GONE);
        Drawable drawable = goldenMelodyRoomMainFragment_iv_grabButtonBurnImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
            goldenMelodyRoomMainFragment_iv_grabButtonBurnImage.setImageDrawable(null);
        }

        if (goldenMelodyRoomMainFragment_fl_grabButton.getBackground() != null) {
            goldenMelodyRoomMainFragment_fl_grabButton.setBackground(null);
        }
    }

    ////////////////// BOTTOM BAR ACTION ANIMATION END //////////////////
    ////////////////// OTHER ANIMATION START //////////////////

    @Override
    public void onScoreNumberSizeNormaled() {
        // A score display holder calls this when its number has settled. The reason text then
        // shows for the duration chosen by the latest failed or outted switch.
        startSingFailedReasonAnim(reasonFailureDuration);
    }

    /**
     * Shows the failure reason for displayDelay: a 200 ms fade-in from the current alpha, a hold,
     * then a 200 ms fade-out and GONE. With 1600 ms, the text is on screen about 2000 ms in all.
     */
    @SuppressWarnings("SameParameterValue")
    private void startSingFailedReasonAnim(long displayDelay) {
        // A running sequence is stopped without its listeners, so its end actions cannot clear the
        // field or hide the text while the new sequence runs.
        if (mFailedReasonAnimator != null && mFailedReasonAnimator.isRunning()) {
            mFailedReasonAnimator.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mFailedReasonAnimator.pause();
            } else {
                mFailedReasonAnimator.end();
            }
        }

        // The fade-in starts from the text's current alpha. The fade-out always starts from 1,
        // the alpha the fade-in ends at.
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(goldenMelodyRoomMainFragment_tv_singFailedReason, "alpha",
                goldenMelodyRoomMainFragment_tv_singFailedReason.getAlpha(), 1f);
        fadeInAnimator.setDuration(200);
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                goldenMelodyRoomMainFragment_tv_singFailedReason.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
            }
        });
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(goldenMelodyRoomMainFragment_tv_singFailedReason, "alpha",
                1f, 0f);
        fadeOutAnimator.setDuration(200);
        fadeOutAnimator.setStartDelay(displayDelay);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();

                goldenMelodyRoomMainFragment_tv_singFailedReason.setVisibility(View.GONE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeInAnimator, fadeOutAnimator);
        mFailedReasonAnimator = set;
        // The set clears the field when it ends, but only if no newer sequence has replaced it.
        mFailedReasonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                if (mFailedReasonAnimator == animation) {
                    mFailedReasonAnimator = null;
                }
            }
        });
        mFailedReasonAnimator.start();
    }

    private void stopSingFailedReasonAnim() {
        // Only a running sequence is stopped, and then the text is hidden at once.
        if (mFailedReasonAnimator != null && mFailedReasonAnimator.isRunning()) {
            mFailedReasonAnimator.removeAllListeners();
            mFailedReasonAnimator.end();
            mFailedReasonAnimator = null;

            goldenMelodyRoomMainFragment_tv_singFailedReason.setVisibility(View.GONE);
        }
    }

    ////////////////// OTHER ANIMATION END //////////////////

    private void releaseAnimators() {
        // Each tracked animator is ended with its listeners removed so no end action runs after
        // release, and each field is cleared.
        releaseAnimator(mSortingClipFadeInAnim);
        mSortingClipFadeInAnim = null;

        releaseAnimator(mSortingClipFadeOutAnim);
        mSortingClipFadeOutAnim = null;

        releaseAnimator(mGrabMicButtonFadeInAnim);
        mGrabMicButtonFadeInAnim = null;

        releaseAnimator(mGrabMicButtonTranslateOutAnim);
        mGrabMicButtonTranslateOutAnim = null;

        releaseAnimator(mGrabMicButtonScaleAnim);
        mGrabMicButtonScaleAnim = null;

        releaseAnimator(mFailedReasonAnimator);
        mFailedReasonAnimator = null;
    }

    ////////////////// ANIMATION UTILS START //////////////////

    private ObjectAnimator generateScaleAnim(View v, float scale, long delay) {
        // The `delay` argument is used as the animation length. The animation goes from the view's
        // current scale to the given scale on both axes.
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", v.getScaleX(), scale),
                PropertyValuesHolder.ofFloat("scaleY", v.getScaleY(), scale));
        scaleAnim.setDuration(delay);
        return scaleAnim;
    }

    private void releaseAnimator(Animator anim) {
        // Listeners are removed before end() so their end actions do not run.
        if (anim != null) {
            anim.removeAllListeners();
            anim.end();
        }
    }

    private void refreshGrabMicButtonText(long millis) {
        // The countdown shows whole seconds rounded up: 2500 ms shows 3, 999 ms shows 1, and 1000
        // ms shows 2. The text is only rewritten when the number changes.
        if (millis > 0) {
            long displaySeconds = (millis / 1000) + 1;
            if (preGrabMicAvailableRemainTimeSeconds != displaySeconds) {
                preGrabMicAvailableRemainTimeSeconds = displaySeconds;
                goldenMelodyRoomMainFragment_tv_grabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                goldenMelodyRoomMainFragment_tv_grabText.setText(String.valueOf(preGrabMicAvailableRemainTimeSeconds));
            }
        } else {
            // At zero or below, the grab label replaces the number in a smaller size. -1 forces
            // the next countdown to redraw even if it starts at an old value.
            preGrabMicAvailableRemainTimeSeconds = -1;
            goldenMelodyRoomMainFragment_tv_grabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            goldenMelodyRoomMainFragment_tv_grabText.setText(R.string.golden_melody_room_grab);
        }
    }

    private void updateHolderSongNum(AbsGoldenMelodyRoomHolder holder, int songNum) {
        // Only the three sing holders take a song count. Null and any other holder type are
        // ignored.
        if (holder instanceof GoldenMelodyRoomSelfSingHolder) {
            ((GoldenMelodyRoomSelfSingHolder) holder).updateSongCount(songNum);
        } else if (holder instanceof GoldenMelodyRoomGuideSingHolder) {
            ((GoldenMelodyRoomGuideSingHolder) holder).updateSongCount(songNum);
        } else if (holder instanceof GoldenMelodyRoomOtherSingHolder) {
            ((GoldenMelodyRoomOtherSingHolder) holder).updateSongCount(songNum);
        }
    }

    private void dismissFastPhraseDialog() {
        // The dialog reference is dropped along with the dismissal, so the next tap on the phrase
        // button opens a fresh dialog.
        if (mFastPhraseDialog != null && mFastPhraseDialog.isShowing()) {
            mFastPhraseDialog.dismiss();
            mFastPhraseDialog = null;
        }
    }

    /**
     * Starts the rolling dice frames, stops a pending fade-out from an earlier result and shows
     * the dice fully opaque.
     */
    private void displayDice() {
        FragmentActivity activity = mReferenceActivity.get();
        if (checkRun(activity)) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.animation_list_dice);
            goldenMelodyRoomMainFragment_iv_dice.setImageDrawable(drawable);
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }

            stopDiceAnim(false);

            goldenMelodyRoomMainFragment_iv_dice.setAlpha(1f);
            goldenMelodyRoomMainFragment_iv_dice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the rolling, shows the result image, holds it for 1000 ms and then fades it out over
     * 500 ms. dismissDice cleans up only if this is still the latest fade.
     */
    private void dismissDiceWithAnim(int resId) {
        stopDiceAnim(false);
        Drawable drawable = goldenMelodyRoomMainFragment_iv_dice.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        goldenMelodyRoomMainFragment_iv_dice.setImageResource(resId);

        mDiceFadeoutAnim = ObjectAnimator.ofFloat(goldenMelodyRoomMainFragment_iv_dice, "alpha", 1.0f, 0.0f);
        mDiceFadeoutAnim.setStartDelay(1_000);
        mDiceFadeoutAnim.setDuration(500);
        mDiceFadeoutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();

                if (animation == mDiceFadeoutAnim) {
                    mDiceFadeoutAnim = null;

                    dismissDice();
                }
            }
        });
        mDiceFadeoutAnim.start();
    }

    private void stopDiceAnim(boolean force) {
        // Acts only when the fade reports running. On API 19 and later the fade is paused. Before
        // that, force chooses end(), which jumps to transparent, over cancel(), which stops at the
        // current alpha.
        if (mDiceFadeoutAnim != null && mDiceFadeoutAnim.isRunning()) {
            mDiceFadeoutAnim.removeAllListeners();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mDiceFadeoutAnim.pause();
            } else {
                if (force) {
                    mDiceFadeoutAnim.end();
                } else {
                    mDiceFadeoutAnim.cancel();
                }
            }
            mDiceFadeoutAnim = null;
        }
    }

    private void dismissDice() {
        // Stops any fade, hides the dice, stops and drops rolling frames, and restores alpha to 1
        // so the next display starts opaque.
        stopDiceAnim(true);

        goldenMelodyRoomMainFragment_iv_dice.setVisibility(View.GONE);
        Drawable drawable = goldenMelodyRoomMainFragment_iv_dice.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable d = (AnimationDrawable) drawable;
            if (d.isRunning()) {
                d.stop();
            }
            goldenMelodyRoomMainFragment_iv_dice.setImageDrawable(null);
        }
        goldenMelodyRoomMainFragment_iv_dice.setAlpha(1.0f);
    }

    ////////////////// ANIMATION UTILS END //////////////////
    // Animation Group end
    // OnClickListener Group start
    ////////////////// HOLDER CLICK LISTENER START //////////////////

    @Override
    public void onCampaignHelperClicked() {
        // The holder click callbacks below relay to the page listener, some under a different
        // name.
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onCampaignHelperClicked();
        }
    }

    @Override
    public void onRemoveMicClicked() {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onRemoveMicClicked();
        }
    }

    @Override
    public void onShowPreRoundRankClicked() {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onShowPreRoundRankClicked();
        }
    }

    @Override
    public void onSwitchLoopbackClicked() {
        // The self-sing holder's loopback switch is reported as a toggle.
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onToggleLoopbackClicked();
        }
    }

    @Override
    public void onCollectClicked() {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onCollectClicked();
        }
    }

    @Override
    public void onGrabSingerClicked(BaseUserEntity member) {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            // Tapping the singer in a grab holder is reported as a member avatar tap.
            listener.onMemberAvatarClicked(member);
        }
    }

    @Override
    public void onFollowClicked(BaseUserEntity member) {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onFollowClicked(member);
        }
    }

    @Override
    public void onMoreInformationClicked(BaseUserEntity member) {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onMoreUserInformationClicked(member);
        }
    }

    @Override
    public void onJudgeAvatarClicked(BaseUserEntity member) {
        // Judge avatar taps from the member slots are also reported as member avatar taps.
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onMemberAvatarClicked(member);
        }
    }

    ////////////////// HOLDER CLICK LISTENER END //////////////////
    ////////////////// ADAPTER LISTENER START //////////////////

    @Override
    public void onIdleSpaceClicked() {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            // Tapping an empty member slot is reported as a request to invite a user.
            listener.onInviteUserClicked();
        }
    }

    @Override
    public void onMoreMembersClicked() {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onMoreMembersClicked();
        }
    }

    @Override
    public void onMessageResendClick(AbsRoomChatMessage msg) {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onResendChatMessageClicked(msg);
        }
    }

    @Override
    public void onUserAvatarClick(AbsRoomChatMessage msg) {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onMessageAvatarClicked(msg);
        }
    }

    @Override
    public void onMessageLongClick(AbsRoomChatMessage msg, View itemView) {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onMessageLongClicked(msg, itemView);
        }
    }

    @Override
    public void onUserAvatarLongClick(AbsRoomChatMessage msg) {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onMessageAvatarLongClicked(msg);
        }
    }

    ////////////////// ADAPTER LISTENER END //////////////////
    ////////////////// BOTTOM BAR LISTENER START //////////////////

    @Override
    public void onFastPhraseClicked(String phrase) {
        GoldenMelodyRoomMainListener listener = mListener;
        if (listener != null) {
            listener.onFastPhraseClicked(phrase);
        }
    }

    @Override
    public void onGoldenMelodyGrabRoomFastPhrasesDialogDismissed() {
        if (goldenMelodyRoomMainFragment_iv_quickPhrase != null) {
            // Turns the quick-phrase arrow back to 0 when the phrase dialog closes by any route.
            goldenMelodyRoomMainFragment_iv_quickPhrase.setRotation(0);
        }
    }

    ////////////////// BOTTOM BAR LISTENER END //////////////////
    ////////////////// OnClickListener Group end
    // GoldenMelodyGrabRoomSendGiftDialogListener start
    ////////////////// GIFT DIALOG LISTENER START //////////////////

    public void onReceivedGiftsUpdated(List<ImagePresentEntity> giftList, ImagePresentEntity preSend) {
        // All gift-dialog updates below go to the dialog only while it is showing. Otherwise they
        // are dropped.
        if (mSendGiftDialog != null) {
            mSendGiftDialog.refreshGifts(giftList, preSend);
        }
    }

    public void onReceivedPreSentGiftUpdated(ImagePresentEntity gift) {
        if (mSendGiftDialog != null) {
            mSendGiftDialog.updatePreSentGift(gift);
        }
    }

    public void onReceivedAutoSendGiftSpeedStatusChanged(boolean canSpeedUp, boolean canSpeedDown) {
        if (mSendGiftDialog != null) {
            mSendGiftDialog.refreshSpeedStatus(canSpeedUp, canSpeedDown);
        }
    }

    public void onReceivedAutoSendGiftInserted(int position, ImagePresentEntity gift, int giftUserId) {
        if (mSendGiftDialog != null) {
            // Only the gift's normal icon URL is passed to the dialog.
            mSendGiftDialog.insert(position, gift.getIconNormalUrl());
        }
    }

    public void onReceivedAutoSendGiftUpdated(int giftUserId, int position) {
        if (mSendGiftDialog != null) {
            mSendGiftDialog.update(giftUserId, position);
        }
    }

    public void onReceivedAutoSendGiftCompleted(int giftUserId) {
        if (mSendGiftDialog != null) {
            mSendGiftDialog.completed(giftUserId);
        }
    }

    public void onReceivedAutoSendGiftRemoved(int giftUserId) {
        if (mSendGiftDialog != null) {
            mSendGiftDialog.remove(giftUserId);
        }
    }

    public void onReceivedAutoSendGiftCleared() {
        if (mSendGiftDialog != null) {
            mSendGiftDialog.clear();
        }
    }

    public void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean hasNext, int giftUserId, long remainMillis) {
        if (mSendGiftDialog != null) {
            mSendGiftDialog.onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(hasNext, giftUserId, remainMillis);
        }
    }

    ////////////////// GIFT DIALOG LISTENER END //////////////////
    // GoldenMelodyGrabRoomSendGiftDialogListener End

    public void onReceivedInsertGiftAnimTrack(int trackNo, BaseUserEntity sender, String giftUrl, int commodityId, int combo, int displayDuration) {
        // Only track numbers 0 and 1 exist. Other numbers are ignored.
        if (trackNo >= 0 && trackNo <= mGiftTracks.length - 1) {
            mGiftTracks[trackNo].insert(sender, giftUrl, commodityId, combo, displayDuration);
        }
    }

    public void onReceivedUpdateGiftAnimTrack(int trackNo, int commodityId, int combo, int displayDuration) {
        if (trackNo >= 0 && trackNo <= mGiftTracks.length - 1) {
            mGiftTracks[trackNo].update(commodityId, combo, displayDuration);
        }
    }

    public void onReceivedReplaceGiftAnimTrack(int trackNo, BaseUserEntity sender, String giftUrl, int commodityId, int combo, int displayDuration) {
        if (trackNo >= 0 && trackNo <= mGiftTracks.length - 1) {
            mGiftTracks[trackNo].replace(sender, giftUrl, commodityId, combo, displayDuration);
        }
    }


    public void onReceivedDeleteGiftAnimTrack(int trackNo) {
        if (trackNo >= 0 && trackNo <= mGiftTracks.length - 1) {
            mGiftTracks[trackNo].remove();
        }
    }

    public void onReceivedDisplaySendGiftDialogInstructions(GoldenMelodyGrabUserEntity user, long remainMillis) {
        // The gift dialog goes into the root right after the content area, so it sits above that
        // area and below later children such as the bottom bar. -2 marks "not found".
        if (mRoot instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) mRoot;
            // Insert right after the content area, -2 if the content area is absent
            int findIndex = -2;
            for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                View child = vg.getChildAt(i);
                if (child != null && child.getId() == R.id.goldenMelodyRoomMainFragment_fl_contentWithoutBottomBar) {
                    findIndex = i + 1;
                    break;
                }
            }
            if (findIndex != -2) {
                // The dialog is shown here, and mSendGiftDialog is recorded only through its shown
                // callback.
                GoldenMelodyGrabRoomSendGiftDialog.make(vg, findIndex, user, remainMillis, mSendGiftDialogListener).show();
            }
        }
    }

    public void onReceivedDismissSendGiftDialogInstructions() {
        // The field is cleared before dismissing. When the dismissed callback then runs, the
        // comparison fails and nothing more changes.
        GoldenMelodyGrabRoomSendGiftDialog dialog = mSendGiftDialog;
        mSendGiftDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void onReceivedUserKBeanNumChanged(long kBean) {
        if (mSendGiftDialog != null) {
            mSendGiftDialog.updateOwnKBeanNum(kBean);
        }
    }

    private boolean checkRun(Activity activity) {
        // An activity that is finishing counts as gone, so no view or resource work starts for it.
        return activity != null && !activity.isFinishing();
    }

    public void onReceivedShowCopyTextPopupInstructions(MemberChatMessage msg, View anchor, boolean canComplain) {
        FragmentActivity activity = mReferenceActivity.get();
        if (!checkRun(activity)) return;

        // The flag is set before the popup shows, so auto-scroll stops from now on. Any earlier
        // popup loses its listener before dismissal, so its onDismiss cannot clear the flag or the
        // field meant for the new popup.
        isCopyTextPopupShowing = true;
        if (mCopyTextPopup != null) {
            mCopyTextPopup.setListener(null);
            mCopyTextPopup.dismiss();
        }
        mCopyTextPopup = new CopyTextAndReportPopupWindow(activity, anchor, msg, canComplain);
        mCopyTextPopup.setListener(new CopyTextAndReportPopupWindow.CopyTextAndReportListener() {
            @Override
            public void onCopyTextClicked(MemberChatMessage msg) {
                if (mListener != null) {
                    mListener.onCopyTextClicked(msg);
                }
            }

            @Override
            public void onComplainClicked(MemberChatMessage msg) {
                if (mListener != null) {
                    mListener.onComplainMessageClicked(msg);
                }
            }

            @Override
            public void onDismiss() {
                // Closing the popup lets new messages auto-scroll again.
                mCopyTextPopup = null;
                isCopyTextPopupShowing = false;
            }
        });
        mCopyTextPopup.show();
    }

    public void onReceivedHeadsetStatusChanged(boolean hasHeadset, boolean isWiredHeadset, boolean isBluetoothHeadset) {
        if (mSelfSingHolder != null) {
            // Headset changes only matter to the self-sing holder. They are ignored until it
            // exists.
            mSelfSingHolder.onHeadSetInOutChanged(hasHeadset, isWiredHeadset, isBluetoothHeadset);
        }
    }

    public void onReceivedPrivateChatStatusChanged(long unreadGiftNoticeCount, long unreadGiftRecordCount, long unreadSystemNoticeCount,
                                                   long unreadFollowCount, long unreadPraiseCount, long unreadIMCount, long unreadChatCount) {
        // The badge number excludes gift records and chat requests. Gift records can still show a
        // dot on their own, and chat requests show a dot only when nothing else is unread.
        long totalUnreadCount = unreadIMCount + unreadSystemNoticeCount + unreadGiftNoticeCount + unreadFollowCount + unreadPraiseCount;
        boolean hasFriendRequest = unreadChatCount != 0;
        boolean hasOverallRedPoint = totalUnreadCount + unreadGiftRecordCount > 0;

        // The number is capped at 99. A total above zero shows it on a number badge, otherwise a
        // dot is used. For example, 120 unread IM messages show "99".
        String text = String.valueOf(totalUnreadCount > 99 ? 99 : totalUnreadCount);
        int v = hasOverallRedPoint ? View.VISIBLE : View.GONE;

        RemindLampView.RemindLampEnum type = totalUnreadCount > 0 ? RemindLampView.RemindLampEnum.NUMBER_SMALL : RemindLampView.RemindLampEnum.DOT;

        if (goldenMelodyRoomMainFragment_rlv_privateChatRemind != null) {
            if (v == View.VISIBLE) {
                goldenMelodyRoomMainFragment_rlv_privateChatRemind.setRemindLampType(type);
                if (hasOverallRedPoint) {
                    goldenMelodyRoomMainFragment_rlv_privateChatRemind.setText(text);
                }
            } else {
                // With nothing else unread, a pending chat count still shows a dot. For example,
                // counts of 0 everywhere but 1 chat give a visible dot.
                if (hasFriendRequest) {
                    goldenMelodyRoomMainFragment_rlv_privateChatRemind.setRemindLampType(RemindLampView.RemindLampEnum.DOT);
                    v = View.VISIBLE;
                } else {
                    v = View.GONE;
                }
            }
            goldenMelodyRoomMainFragment_rlv_privateChatRemind.setVisibility(v);
        }
    }

    public void onReceivedInviteUserPermissionChanged(boolean flag) {
        if (mMemberHolders != null) {
            // Every slot gets the same flag, both for showing an addable empty space and for its
            // operate permission.
            for (int i = 0; i < mMemberHolders.length; i++) {
                if (mMemberHolders[i] != null) {
                    mMemberHolders[i].setCanShowAddableSpace(flag);
                    mMemberHolders[i].setOperatePermission(flag);
                }
            }
        }
    }

    // Holder Instructions Group start
    ////////////////// HOLDER INSTRUCTIONS START //////////////////

    /**
     * 等待下一轮开始
     */
    public void onReceivedSwitch2GameNextRoundPreparingStatus(long remainMillis, boolean isGrabing) {
        // The holder is updated before the switch, so if it is already current it shows the new
        // countdown without waiting for a transition.
        AbsGoldenMelodyRoomHolder newHolder = buildNextRoundPreparingHolder(remainMillis, isGrabing);
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedGoldenMelodyGrabCampaignNextRoundPreparingTimeUpdated(long millis) {
        // Countdown ticks only reach the holder once it has been built.
        if (mNextRoundPreparingHolder != null) {
            mNextRoundPreparingHolder.update(millis);
        }
    }

    /**
     * 开始抓麦
     */
    public void onReceivedSwitch2GameStartedStatus(String campaignName, String description, long remainMillis) {
        // Each switch call below builds or updates its holder, then goes through the
        // dismiss-then-show chain.
        AbsGoldenMelodyRoomHolder newHolder = buildGameStartedHolder(campaignName, description, remainMillis);
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    /**
     * 准备引导演唱的资源
     */
    public void onReceivedSwitch2GuideSingPreparingStatus() {
        AbsGoldenMelodyRoomHolder newHolder = buildGuideSingPreparingHolder();
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedUpdateGameStartedTimeCountDown(long remainMillis) {
        // The tick reaches the game-started holder even while it is queued or off screen.
        if (mGameStartedHolder != null) {
            mGameStartedHolder.updateRemainTimeMillis(remainMillis);
        }
    }

    /**
     * 开始引导演唱
     */
    public void onReceivedSwitch2GuideSingStatus(String brief, String icon, NewLyricInfo lyricInfo, int collectStatus,
                                                 int songPosition, int songCount, long remainTimeMillis, long grabMicRemainMillis, int songCountDown) {
        // The grab button fades in later only when lyrics are already here. Otherwise
        // onReceivedDelayedGuideLyrics does it when they arrive.
        hasResources = lyricInfo != null;

        // Any burn effect left from an earlier round is cleared before the new guide round.
        stopGrabMicButtonBurnAnim();

        AbsGoldenMelodyRoomHolder newHolder = buildGuideSingHolder(
                brief, icon, lyricInfo, collectStatus, songPosition, songCount, songCountDown);
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);

        // Grabbing stays off during the countdown. onReceivedGrabMicTimeReached is the only call
        // that turns it on.
        canGrab = false;
        refreshGrabMicButtonText(grabMicRemainMillis);

        // The progress ring's maximum is the remaining time less 3500 ms. With 15000 ms left, the
        // maximum is 11500 and the progress starts at 0.
        goldenMelodyRoomMainFragment_scpb_grabProgress.setMaxAndProgress(remainTimeMillis - 3_500, 0);
    }

    public void onReceivedGrabMicTimeUpdated(long remainMillis) {
        // Each countdown tick keeps grabbing off and updates the number shown on the button.
        canGrab = false;
        refreshGrabMicButtonText(remainMillis);
    }

    public void onReceivedGrabMicTimeReached(boolean canGrab) {
        refreshGrabMicButtonText(0);
        // The parameter decides whether the button becomes tappable. The label changes to the grab
        // text either way.
        this.canGrab = canGrab;
    }

    public void onReceivedShowDiceAnimInstruction() {
        displayDice();
    }

    public void onReceivedGuideSingProgressUpdated(long remainTimeMillis, long remainReviewMillis) {
        // Progress is applied only while the guide holder is on screen. The ring gets the review
        // time less 3000 ms. When the main time runs out, grabbing ends and the button slides out
        // over 300 ms.
        if (mGuideSingHolder != null && mGuideSingHolder == mCurrentHolder) {
            mGuideSingHolder.updateRemainProgress(remainReviewMillis);
            goldenMelodyRoomMainFragment_scpb_grabProgress.setRemainProgress(remainReviewMillis - 3_000);
            if (remainTimeMillis <= 0) {
                canGrab = false;
                startGrabMicButtonTranslateOutAnim(300);
            }
        }
    }

    // Bridge: Call this method on main thread only, otherwise visual exception will occur
    public void onReceivedDelayedGuideLyrics(NewLyricInfo lyricInfo, int delay) {
        if (mGuideSingHolder != null && mGuideSingHolder == mCurrentHolder) {
            // The first arrival of lyrics for this round fades in the grab button. Later updates
            // only pass the lyrics on.
            if (!hasResources) {
                hasResources = true;
                startGrabMicButtonFadeInAnim();
            }
            mGuideSingHolder.updateLyrics(lyricInfo, delay);
        }
    }

    public void onReceivedShowGrabButtonBurnAnimInstruction() {
        startGrabMicButtonBurnAnim();
    }

    public void onReceivedRemoveMicTimeReached() {
        // Ignored until a self-sing holder exists.
        if (mSelfSingHolder != null) {
            mSelfSingHolder.showRemoveMicButton();
        }
    }

    public void onReceivedShowNoneRemainGrabTimesInstructions() {
    }

    /**
     * 进入自己演唱
     */
    public void onReceivedSwitch2SelfSingStatus(GoldenMelodyGrabUserEntity member, String brief, String icon, NewLyricInfo lyricInfo,
                                                MidiNote[] midiNotes, int songPosition, int songCount, boolean withMidi, boolean withHeadset, long remainTimeMillis, int songCountDown) {
        // The self-sing switch leaves hasResources unchanged.
        AbsGoldenMelodyRoomHolder newHolder = buildSelfSingHolder(member, brief, icon, lyricInfo, midiNotes,
                songPosition, songCount, withMidi, withHeadset, remainTimeMillis, songCountDown);
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    /**
     * 他人成功抓麦后, 进入他人演唱
     */
    public void onReceivedSwitch2OtherSingStatus(GoldenMelodyGrabUserEntity member, SimpleMedalWallEntity medal, boolean canFollow, String brief, String icon, String[] genres,
                                                 String customIcon, String customTitle, NewLyricInfo lyricInfo, int songPosition, int songCount, long remainTimeMillis, int songCountDown) {
        // Records whether lyrics came with the switch. onReceivedDelayedOtherSingLyrics sets it
        // when they come later.
        hasResources = lyricInfo != null;
        AbsGoldenMelodyRoomHolder newHolder = buildOtherSingHolder(member, medal, canFollow, brief, icon, genres,
                customIcon, customTitle, lyricInfo, songPosition, songCount, remainTimeMillis, songCountDown);
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    // Bridge: Call this method on main thread only, otherwise visual exception will occur
    public void onReceivedDelayedOtherSingLyrics(NewLyricInfo lyricInfo) {
        // Late lyrics are applied only while the other-sing holder is on screen.
        if (mOtherSingHolder != null && mOtherSingHolder == mCurrentHolder) {
            hasResources = true;
            mOtherSingHolder.updateLyrics(lyricInfo);
        }
    }

    public void onReceivedSelfSingProgressUpdated(int lyricIndex, int reduceLyricIndex) {
        // Progress and score updates apply only to the holder that is current. Updates for a
        // holder that is queued or gone are dropped.
        if (mSelfSingHolder != null && mSelfSingHolder == mCurrentHolder) {
            mSelfSingHolder.updateProgress(lyricIndex, reduceLyricIndex);
        }
    }

    public void onReceivedOtherSingProgressUpdated(int lyricIndex, int reduceLyricIndex) {
        if (mOtherSingHolder != null && mOtherSingHolder == mCurrentHolder) {
            mOtherSingHolder.updateProgress(lyricIndex, reduceLyricIndex);
        }
    }

    public void onReceivedSelfSingScoreUpdated(float score, float cScore, float rScore, int phrase) {
        if (mSelfSingHolder != null && mSelfSingHolder == mCurrentHolder) {
            mSelfSingHolder.updateMidiScore(score, cScore, rScore, phrase);
        }
    }

    /**
     * 无人抓麦
     */
    public void onReceivedSwitch2NoneGrabStatus() {
        AbsGoldenMelodyRoomHolder newHolder = buildNoneGrabHolder();
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    /**
     * 自己抓麦成功
     */
    public void onReceivedSwitch2SelfGrabSucceedStatus() {
        AbsGoldenMelodyRoomHolder newHolder = buildSelfGrabSucceedHolder();
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedSwitch2SelfGrabFailedStatus() {
        AbsGoldenMelodyRoomHolder newHolder = buildSelfGrabFailedHolder();
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedSwitch2OtherGrabSucceedStatus(GoldenMelodyGrabUserEntity member) {
        AbsGoldenMelodyRoomHolder newHolder = buildOtherGrabSucceedHolder(member);
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedSwitch2ScoreWaitingStatus(long remainMillis) {
        AbsGoldenMelodyRoomHolder newHolder = buildScoreWaitingHolder();
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedSwitch2ScoreReviewFailedStatus(BaseUserEntity member, SimpleMedalWallEntity medal, int rank) {
        AbsGoldenMelodyRoomHolder newHolder = buildReviewFailedHolder(member, medal, rank);
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedSwitch2ScoreDisplaySucceedStatus(BaseUserEntity member, SimpleMedalWallEntity medal, int rank, int score) {
        AbsGoldenMelodyRoomHolder newHolder = buildScoreDisplaySucceedHolder(member, medal, rank, score);
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedSwitch2ScoreDisplayFailedStatus(BaseUserEntity member, SimpleMedalWallEntity medal, int rank, int score,
                                                          boolean isTop, String reason) {
        // The reason text is styled before the holder is switched. The top style uses the orange
        // background, a larger font, even 10 dp padding and a 2600 ms hold. The normal style uses
        // 14 dp side padding and a 1600 ms hold.
        Context context = goldenMelodyRoomMainFragment_tv_singFailedReason.getContext();
        if (isTop) {
            goldenMelodyRoomMainFragment_tv_singFailedReason.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_solid_fe9a45_stroke_none_radius_17dp));
            goldenMelodyRoomMainFragment_tv_singFailedReason.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_smaller));

            int padding = DipPxConversion.dip2px(10);
            goldenMelodyRoomMainFragment_tv_singFailedReason.setPadding(padding, padding, padding, padding);

            reasonFailureDuration = 2_600;
        } else {
            goldenMelodyRoomMainFragment_tv_singFailedReason.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_solid_deeppurple3_stroke_white20_1dp_radius_16_5dp));
            goldenMelodyRoomMainFragment_tv_singFailedReason.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_smallest));

            int padding = DipPxConversion.dip2px(14);
            goldenMelodyRoomMainFragment_tv_singFailedReason.setPadding(padding, 0, padding, 0);

            reasonFailureDuration = 1_600;
        }
        ScoreDisplayHolderAnimatorListener listener = null;
        // An empty reason clears the text, stops a running reason animation and gives the holder
        // no listener. A non-empty reason sets this page as the listener, so the text appears
        // after the score settles.
        if (TextUtils.isEmpty(reason)) {
            goldenMelodyRoomMainFragment_tv_singFailedReason.setText("");
            stopSingFailedReasonAnim();
        } else {
            goldenMelodyRoomMainFragment_tv_singFailedReason.setText(reason);
            listener = this;
        }
        AbsGoldenMelodyRoomHolder newHolder = buildScoreDisplayFailedHolder(member, medal, rank, score, listener);
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedSwitch2ScoreDisplayOuttedStatus(BaseUserEntity member, SimpleMedalWallEntity medal, int rank, int score,
                                                          boolean isTop, String reason) {
        // Same styling and listener rules as the failed state, applied to the outted score holder.
        Context context = goldenMelodyRoomMainFragment_tv_singFailedReason.getContext();
        if (isTop) {
            goldenMelodyRoomMainFragment_tv_singFailedReason.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_solid_fe9a45_stroke_none_radius_17dp));
            goldenMelodyRoomMainFragment_tv_singFailedReason.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_smaller));

            int padding = DipPxConversion.dip2px(10);
            goldenMelodyRoomMainFragment_tv_singFailedReason.setPadding(padding, padding, padding, padding);

            reasonFailureDuration = 2_600;
        } else {
            goldenMelodyRoomMainFragment_tv_singFailedReason.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_solid_deeppurple3_stroke_white20_1dp_radius_16_5dp));
            goldenMelodyRoomMainFragment_tv_singFailedReason.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_smallest));

            int padding = DipPxConversion.dip2px(14);
            goldenMelodyRoomMainFragment_tv_singFailedReason.setPadding(padding, 0, padding, 0);

            reasonFailureDuration = 1_600;
        }
        ScoreDisplayHolderAnimatorListener listener = null;
        if (TextUtils.isEmpty(reason)) {
            goldenMelodyRoomMainFragment_tv_singFailedReason.setText("");
            stopSingFailedReasonAnim();
        } else {
            goldenMelodyRoomMainFragment_tv_singFailedReason.setText(reason);
            listener = this;
        }
        AbsGoldenMelodyRoomHolder newHolder = buildScoreDisplayOuttedHolder(member, medal, rank, score, listener);
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedSwitch2GameFinishedStatus() {
        AbsGoldenMelodyRoomHolder newHolder = buildGameFinishedHolder();
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    public void onReceivedSwitch2SingGoStatus() {
        AbsGoldenMelodyRoomHolder newHolder = buildSingGoHolder();
        replaceGoldenMelodyGrabCampaignHolderWithTransition(newHolder);
    }

    ////////////////// HOLDER INSTRUCTIONS END //////////////////
    // Holder Instructions Group end

    ////////////////// collect 收藏 //////////////////

    public void onReceivedAccompanyCollectStatusChanged(int collectStatus) {
        // Goes only to whichever of the three sing holders is current. The null checks matter
        // because a null current holder equals a sing holder that was never built.
        if (mCurrentHolder == mGuideSingHolder) {
            if (mGuideSingHolder != null) {
                mGuideSingHolder.updateCollectStatus(collectStatus);
            }
        } else if (mCurrentHolder == mOtherSingHolder) {
            if (mOtherSingHolder != null) {
                mOtherSingHolder.updateCollectStatus(collectStatus);
            }
        } else if (mCurrentHolder == mSelfSingHolder) {
            if (mSelfSingHolder != null) {
                mSelfSingHolder.updateCollectStatus(collectStatus);
            }
        }
    }

    ////////////////// 刷新风格 //////////////////
    public void onReceivedGoldenMelodyGrabCampaignStyleChanged(GoldenMelodyStyleEntity style) {
        // A null style leaves the current label in place. The name goes through LangManager before
        // display.
        if (style != null) {
            goldenMelodyRoomMainFragment_tv_style.setText(LangManager.instance().findValidText(style.getName()));
        }
    }

    ////////////////// 挂件信息 //////////////////

    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] entitys) {
        // The float window holder is made on first use and added to its container after the
        // entries are passed in.
        FloatWindowHolder h = getFloatWindowHolder();
        h.onReceivedShowFloatWindow(entitys, -1);
        h.addToContainer(goldenMelodyRoomMainFragment_fl_floatWindow);
    }

    public void onReceivedDismissFloatWindow(boolean notNull) {
        // When the flag is false, nothing is dismissed and no holder is created.
        if (notNull) {
            FloatWindowHolder h = getFloatWindowHolder();
            h.onReceivedDismissFloatWindow(true);
        }
    }

    public FloatWindowHolder getFloatWindowHolder() {
        // Built once with a close callback that relays to the page listener. It stays null if the
        // container view was not found.
        if (mFloatWindowHolder == null
                && goldenMelodyRoomMainFragment_fl_floatWindow != null) {
            LayoutInflater inflater = LayoutInflater.from(goldenMelodyRoomMainFragment_fl_floatWindow.getContext());
            mFloatWindowHolder = new FloatWindowHolder(inflater, goldenMelodyRoomMainFragment_fl_floatWindow, new FloatWindowHolder.FloatWindowListener() {
                @Override
                public void onCloseFloatWindowClicked() {
                    GoldenMelodyRoomMainListener l = mListener;
                    if (l != null) {
                        l.onCloseFloatWindow();
                    }
                }
            });
        }
        return mFloatWindowHolder;
    }

    ////////////////// 挂件信息 //////////////////
}
