/*
 * Drives the guess-word game stage inside a voice chat room by switching between two stacked
 * layouts. The preparing layout holds door halves, a countdown digit and the actor's avatar. The
 * started layout holds the acting avatar, the round and subject countdowns, the subject card, the
 * change-subject button and the exception hints. Callers push state repeatedly through the
 * onReceived* methods; each converts milliseconds to whole seconds and redraws only when that
 * second changes. A change of actor user id resets both layouts. The current actor and subject
 * fields also let late async callbacks and layout listeners spot stale work and drop it. Outward
 * events go through Listener, and the round-will-finish events are paired by a flag.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationPairs;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.PendantAvatarWithFollowView;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.VoiceChatRoomScreenRecordingHolder;
import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity;
import com.pelnoren.chunk.model.guess.GuessWordSubjectEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.party.R;

/**
 * Built once per page: the constructor inflates the root and both state layouts and wires the
 * animators. The containing screen then attaches it with addToContainer, detaches it with
 * removeFromContainer, and feeds it state through the onReceived* methods on the UI thread.
 */
public final class GuessWordGameGamingPageHolder implements GuessWordGamePageStateHolder {

    /**
     * Root view. Its height is not taken from the layout file but set once on the first global
     * layout with a nonzero width.
     */
    private final View mLayout;
    private final FrameLayout guessWordGamingHolder_fl_root;
    private final View mPreparingStateLayout;
    /**
     * The top and bottom door halves each get half the root height and are translated apart by
     * playDoorAnimator to reveal the started layout beneath.
     */
    private final View guessWordGamingHolder_v_topDoor;
    private final View guessWordGamingHolder_v_bottomDoor;
    private final ImageView guessWordGamingHolder_iv_roundStartCountdownTime;
    private final RelativeLayout guessWordGamingHolder_rl_actorPreparingArea;
    private final TextView guessWordGamingHolder_tv_actorPreparingHint;
    private final ImageView guessWordGamingHolder_iv_actorAvatar;
    private final LinearLayout guessWordGamingHolder_ll_preRoundExceptionHint;
    private final TextView guessWordGamingHolder_tv_preRoundExceptionHint;
    private final View mStartedStateLayout;
    private final BeginSingAnimationView guessWordGamingHolder_bsav_onMicAnimation;
    private final PendantAvatarWithFollowView guessWordGamingHolder_pawfv_actingAvatar;
    private final TextView guessWordGamingHolder_tv_roundTimeCountdown;
    private final FrameLayout guessWordGamingHolder_fl_subjectTimeCountdown;
    private final SimpleCircleProgressBar guessWordGamingHolder_spb_subjectTimeCountdown;
    private final TextView guessWordGamingHolder_tv_subjectTimeCountdown;
    private final BaseTextView guessWordGamingHolder_tv_changeSubject;
    private final View guessWordGamingHolder_ll_wordsOver;
    private final ViewStub guessWordGamingHolder_vs_DescriptionTopicSubjectHint;
    private final ViewStub guessWordGamingHolder_vs_changeSubjectHint;
    private final FrameLayout guessWordGamingHolder_fl_subject;
    private final TextView guessWordGamingHolder_tv_subjectName;
    private final TextView guessWordGamingHolder_tv_answererSubjectChangeReason;
    private final TextView guessWordGamingHolder_tv_actorSubjectChangeReason;
    private final LinearLayout guessWordGamingHolder_ll_microphoneExceptionHint;
    private final TextView guessWordGamingHolder_tv_microphoneExceptionHint;
    private final LinearLayout guessWordGamingHolder_ll_imGroupExceptionHint;
    private final TextView guessWordGamingHolder_tv_imGroupExceptionHint;
    private final LinearLayout guessWordGamingHolder_ll_notSpeakingHint;
    private final LinearLayout guessWordGamingHolder_ll_notSelfActorOfflineHint;
    private final TextView guessWordGamingHolder_tv_notSelfActorOfflineHint;

 // == PreparingPart ==
    private final ObjectAnimator mRoundPreparingCountdownTimeAnimator;
    /**
     * Reused for every preparing actor. It pops in the avatar and the hint text together, and its
     * start listener makes the preparing area visible.
     */
    private final AnimatorSet mRoundPreparingActorAnimator;
    /**
     * Non-null only while a door animation is pending or running. onReceivedRoundGamingParams
     * reads it to decide whether the subject card should wait for the doors to open.
     */
    private AnimatorSet mRoundPreparingDoorAnimator;
    // namely is self actor
    private boolean isSelfActor;
    /**
     * Compared by user id on every preparing tick so the avatar, hint and pop animation are redone
     * only when the actor changes. It is cleared by resetPreparingLayout.
     */
    private BaseUserEntity mRoundPreparingActor;
    /**
     * -1 means no digit shown yet, so the first real second always differs and draws an image.
     */
    private int mRoundPreparingCountdownTimeSeconds;

 // == GamingPart ==
    private BaseUserEntity mRoundGamingActor;
    /**
     * -1 sentinel, reset in resetStartedLayout, so the first gaming tick always writes the round
     * countdown text.
     */
    private int mRoundFinishCountdownTimeSeconds;
    private ObjectAnimator mActorFirstSubjectAnim;
    /**
     * Set only by playActorSubjectFinishedAnimation. A following subject update ends it (actor
     * slide back) or cancels it (reset) and clears the field.
     */
    private Animator mActorSubjectTimeoutAnimator;
    private ObjectAnimator mAnswererSubjectChangeReasonAnim;
    private ObjectAnimator mActorSubjectChangeReasonAnim;
    private ObjectAnimator mActorAvatarAppearAnim;
    private ObjectAnimator mActorAvatarDisappearAnim;
    private int mSubjectFinishCountdownTimeSeconds;
    /**
     * Each of these three holds the second last shown in its hint, or -1 while that hint is
     * hidden, so reshowing a hint always rewrites its text.
     */
    private int mRoundWillSkipBecauseMicrophoneClosedCountdownTimeSeconds;
    private int mRoundWillSkipBecauseIMDisconnectedCountdownTimeSeconds;
    private int mRoundWillSkipBecauseNotSelfActorOfflineCountdownTimeSeconds;
    // 最大换题机会数，-1 时表示未初始化,0 表示无机会
    private int remainingChangeSubjectChances = -1;
    /**
     * Compared by subject id to detect a new subject, and by reference inside deferred layout
     * listeners to skip animations for a subject that has since been replaced.
     */
    private GuessWordGameSubjectDetailEntity mSubject;
    /**
     * True between a fired onIntoRoundWillFinishState and its matching onOutRoundWillFinishState,
     * so each is sent once per crossing.
     */
    private boolean hasNotifyRoundWillFinishState;
    /**
     * Latest "no chances" timer; only this instance is allowed to hide the words-over view when it
     * ends.
     */
    private ValueAnimator mNoneChangeSubjectChanceHintAnimator;
    private final Interpolator mAccelerateDecelerateInterpolator;
    private final Interpolator mDecelerateInterpolator;
    /**
     * Cubic Bezier ease curves: the first, with control points (0.32, 0) and (0.67, 0), starts
     * slowly and speeds up; the second, with (0.33, 1) and (0.68, 1), starts fast and slows to
     * rest.
     */
    private final Interpolator mSubjectAnimatorInterpolator1;
    private final Interpolator mSubjectAnimatorInterpolator2;
    /**
     * Wall-clock time of the last accepted change-subject click. Starting at 0, the first click
     * always passes the 2-second throttle.
     */
    private long preChangeSubjectTime;

    private final Resources mResources;
    private final LayoutInflater mInflater;
    private final Listener mListener;
    /**
     * Guards onRoundStarted so it fires once per preparing phase; resetPreparingLayout clears it.
     */
    private boolean hasPlayRoundStartedEffect;
    /**
     * Created lazily on the first screen-record start and nulled on stop, so progress and state
     * calls without a prior start do nothing.
     */
    private VoiceChatRoomScreenRecordingHolder mScreenRecordingHolder;
    private final DipPxConversionCache mDipPxValueCache;
    private final DisplayImageOptions mAvatarOptions;

    /**
     * Field initialisers, including mClickListener, run before this body, so the click listener is
     * already set when it is attached below.
     */
    public GuessWordGameGamingPageHolder(Resources resources, LayoutInflater inflater, ConstraintLayout container, Listener listener) {
        mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        mDecelerateInterpolator = new DecelerateInterpolator();
        mSubjectAnimatorInterpolator1 = new PathInterpolator(0.32f, 0, 0.67f, 0);
        mSubjectAnimatorInterpolator2 = new PathInterpolator(0.33f, 1, 0.68f, 1);
        mDipPxValueCache = new DipPxConversionCache();
        mInflater = inflater;
        mResources = resources;
        mListener = listener;
        mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
        mLayout = inflater.inflate(R.layout.holder_guess_word_room_gaming_page, container, false);
        // Waits for the first pass with a nonzero width, then removes itself. It sizes the root to
        // width × 0.664 + 48dp, rounded, and gives each door half of that. Example: width 1080 at
        // 3x density gives 717.12 + 144 + 0.5 → 861, and each door gets (int)(430.5 + 0.5) = 431.
        // The door fields are assigned later in this constructor, but layout runs only after
        // construction, so they are set by then.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mLayout.getWidth() > 0) {
                    mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int usedWidth = mLayout.getWidth();
                    int rootViewHeight = (int) (usedWidth * 0.664f + DipPxConversion.dip2px(48f) + 0.5f);
                    ViewGroup.LayoutParams lp = mLayout.getLayoutParams();
                    if (lp != null) {
                        lp.height = rootViewHeight;
                        mLayout.setLayoutParams(lp);
                    }
                    lp = guessWordGamingHolder_v_topDoor.getLayoutParams();
                    if (lp != null) {
                        lp.height = (int) (rootViewHeight / 2f + 0.5f);
                        guessWordGamingHolder_v_topDoor.setLayoutParams(lp);
                    }
                    lp = guessWordGamingHolder_v_bottomDoor.getLayoutParams();
                    if (lp != null) {
                        lp.height = (int) (rootViewHeight / 2f + 0.5f);
                        guessWordGamingHolder_v_bottomDoor.setLayoutParams(lp);
                    }
                }
            }
        });
        guessWordGamingHolder_fl_root = mLayout.findViewById(R.id.guessWordGamingHolder_fl_root);
        // Inflated without attaching and added to the root near the end of the constructor, so the
        // order of the two addView calls decides which layout draws on top.
        mPreparingStateLayout = inflater.inflate(R.layout.holder_guess_word_room_gaming_page_part_preparing, guessWordGamingHolder_fl_root, false);
        guessWordGamingHolder_v_topDoor = mPreparingStateLayout.findViewById(R.id.guessWordGamingHolder_v_topDoor);
        guessWordGamingHolder_v_bottomDoor = mPreparingStateLayout.findViewById(R.id.guessWordGamingHolder_v_bottomDoor);
        guessWordGamingHolder_iv_roundStartCountdownTime = mPreparingStateLayout.findViewById(R.id.guessWordGamingHolder_iv_roundStartCountdownTime);
        guessWordGamingHolder_rl_actorPreparingArea = mPreparingStateLayout.findViewById(R.id.guessWordGamingHolder_rl_actorPreparingArea);
        guessWordGamingHolder_tv_actorPreparingHint = mPreparingStateLayout.findViewById(R.id.guessWordGamingHolder_tv_actorPreparingHint);
        guessWordGamingHolder_iv_actorAvatar = mPreparingStateLayout.findViewById(R.id.guessWordGamingHolder_iv_actorAvatar);
        guessWordGamingHolder_ll_preRoundExceptionHint = mPreparingStateLayout.findViewById(R.id.guessWordGamingHolder_ll_preRoundExceptionHint);
        guessWordGamingHolder_tv_preRoundExceptionHint = mPreparingStateLayout.findViewById(R.id.guessWordGamingHolder_tv_preRoundExceptionHint);
        // countdown number scale animation
        mRoundPreparingCountdownTimeAnimator = ObjectAnimator.ofPropertyValuesHolder(guessWordGamingHolder_iv_roundStartCountdownTime,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1.2f, 1f));
        // 750 ms fits inside one second, so each digit's pop normally completes before the next
        // digit replaces it.
        mRoundPreparingCountdownTimeAnimator.setDuration(750);
        // actor player animation
        ObjectAnimator shakingAnim1 = ObjectAnimator.ofPropertyValuesHolder(guessWordGamingHolder_iv_actorAvatar,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1.2f, 1f));
        shakingAnim1.setDuration(200);
        // hint text scale animation
        guessWordGamingHolder_tv_actorPreparingHint.setPivotX(0);
        // Played together, the two hint animators form a sequence through their delays. The first
        // runs from 50 to 200 ms, scaling 0 → 1.2. The second runs from 200 to 350 ms, scaling 1.2
        // → 1, matching the avatar's overshoot.
        ObjectAnimator shakingAnim2 = ObjectAnimator.ofFloat(guessWordGamingHolder_tv_actorPreparingHint, View.SCALE_X, 0f, 1.2f);
        shakingAnim2.setStartDelay(50);
        shakingAnim2.setDuration(150);
        ObjectAnimator shakingAnim3 = ObjectAnimator.ofFloat(guessWordGamingHolder_tv_actorPreparingHint, View.SCALE_X, 1.2f, 1f);
        // Start delay is computed as 50 + 150 = 200 ms so the second step begins exactly when the
        // first ends.
        shakingAnim3.setStartDelay(shakingAnim2.getStartDelay() + shakingAnim2.getDuration());
        shakingAnim3.setDuration(150);
        mRoundPreparingActorAnimator = new AnimatorSet();
        // resetPreparingLayout hides the actor area, so the area becomes visible again only when
        // the pop animation starts.
        mRoundPreparingActorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                guessWordGamingHolder_rl_actorPreparingArea.setVisibility(View.VISIBLE);
            }
        });
        mRoundPreparingActorAnimator.playTogether(shakingAnim1, shakingAnim2, shakingAnim3);
        // gaming state
        mStartedStateLayout = inflater.inflate(R.layout.holder_guess_word_room_gaming_page_part_started, guessWordGamingHolder_fl_root, false);
        guessWordGamingHolder_bsav_onMicAnimation = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_bsav_onMicAnimation);
        guessWordGamingHolder_pawfv_actingAvatar = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_pawfv_actingAvatar);
        guessWordGamingHolder_tv_roundTimeCountdown = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_tv_roundTimeCountdown);
        guessWordGamingHolder_fl_subjectTimeCountdown = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_fl_subjectTimeCountdown);
        guessWordGamingHolder_spb_subjectTimeCountdown = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_spb_subjectTimeCountdown);
        guessWordGamingHolder_tv_subjectTimeCountdown = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_tv_subjectTimeCountdown);
        guessWordGamingHolder_tv_changeSubject = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_tv_changeSubject);
        guessWordGamingHolder_ll_wordsOver = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_ll_wordsOver);
        guessWordGamingHolder_vs_DescriptionTopicSubjectHint = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_vs_DescriptionTopicSubjectHint);
        guessWordGamingHolder_vs_changeSubjectHint = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_vs_changeSubjectHint);
        guessWordGamingHolder_fl_subject = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_fl_subject);
        guessWordGamingHolder_tv_subjectName = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_tv_subjectName);
        guessWordGamingHolder_tv_answererSubjectChangeReason = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_tv_answererSubjectChangeReason);
        guessWordGamingHolder_tv_actorSubjectChangeReason = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_tv_actorSubjectChangeReason);
        guessWordGamingHolder_ll_microphoneExceptionHint = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_ll_microphoneExceptionHint);
        guessWordGamingHolder_tv_microphoneExceptionHint = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_tv_microphoneExceptionHint);
        guessWordGamingHolder_ll_imGroupExceptionHint = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_ll_imGroupExceptionHint);
        guessWordGamingHolder_tv_imGroupExceptionHint = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_tv_imGroupExceptionHint);
        guessWordGamingHolder_ll_notSpeakingHint = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_ll_notSpeakingHint);
        guessWordGamingHolder_ll_notSelfActorOfflineHint = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_ll_notSelfActorOfflineHint);
        guessWordGamingHolder_tv_notSelfActorOfflineHint = mStartedStateLayout.findViewById(R.id.guessWordGamingHolder_tv_notSelfActorOfflineHint);
        // Only the change-subject button uses this listener; its handler applies the 2-second
        // throttle and the role and chance checks.
        guessWordGamingHolder_tv_changeSubject.setOnClickListener(mClickListener);
        // Reads mRoundGamingActor into a local before the null check and reports that actor.
        // Follow clicks are ignored here.
        guessWordGamingHolder_pawfv_actingAvatar.setListener(new PendantAvatarWithFollowView.PendantAvatarListener() {
            @Override
            public void onAvatarClicked() {
                BaseUserEntity roundGamingActor = mRoundGamingActor;
                if (mListener != null && roundGamingActor != null) {
                    mListener.onActorAvatarClicked(roundGamingActor);
                }
            }

            @Override
            public void onFollowClicked() {
            }
        });
        // Added after the started layout, the preparing layout draws above it in the FrameLayout,
        // so the closed doors cover the started content until they slide apart.
        guessWordGamingHolder_fl_root.addView(mStartedStateLayout);
        guessWordGamingHolder_fl_root.addView(mPreparingStateLayout);
        // Leaves the page in its initial preparing state with every counter at its sentinel.
        reset();
    }

    @Override
    public void reset() {
        mStartedStateLayout.setVisibility(View.GONE);
        mPreparingStateLayout.setVisibility(View.VISIBLE);
        resetPreparingLayout();
        resetStartedLayout();
    }

    @Override
    public void addToContainer(ConstraintLayout container) {
        // A View can have only one parent, so the root is detached from any other parent first.
        // Re-adding to the same container is skipped.
        ViewParent parent = mLayout.getParent();
        if (parent != container) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mLayout);
            }
            // Index 0 puts the page below the container's other children in drawing order.
            container.addView(mLayout, 0);
        }
    }

    @Override
    public void removeFromContainer() {
        ViewParent parent = mLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mLayout);
        }
        notifyOutRoundWillFinishState();
    }

    /**
     * Creates the recording holder if needed, sets state code 0, seeds its progress, then places
     * it in the root frame above both state layouts.
     */
    public void onReceivedScreenRecordStarted(long startTimeMillis, long maxDurationMillisForRecording) {
        VoiceChatRoomScreenRecordingHolder roomScreenRecordingHolder = getScreenRecordHolder();
        roomScreenRecordingHolder.updateState(0);
        roomScreenRecordingHolder.updateRecordingProgress(startTimeMillis, maxDurationMillisForRecording);
        roomScreenRecordingHolder.addToContainer(guessWordGamingHolder_fl_root);
    }

    /**
     * Progress updates arriving before a start, or after a stop, find no holder and are ignored.
     */
    public void onReceivedScreenRecordProgressUpdated(long startTimeMillis, long maxDurationMillisForRecording) {
        VoiceChatRoomScreenRecordingHolder screenRecordingHolder = mScreenRecordingHolder;
        if (screenRecordingHolder != null) {
            screenRecordingHolder.updateRecordingProgress(startTimeMillis, maxDurationMillisForRecording);
        }
    }

    /**
     * The three calls that follow forward state codes 1, 2 and 3 to an existing recording holder
     * and do nothing when recording has not started.
     */
    public void onReceivedScreenRecordProcessingEndingFrames() {
        VoiceChatRoomScreenRecordingHolder screenRecordingHolder = mScreenRecordingHolder;
        if (screenRecordingHolder != null) {
            screenRecordingHolder.updateState(1);
        }
    }

    public void onReceivedScreenRecordSaveToAlbumSucceed() {
        VoiceChatRoomScreenRecordingHolder screenRecordingHolder = mScreenRecordingHolder;
        if (screenRecordingHolder != null) {
            screenRecordingHolder.updateState(2);
        }
    }

    public void onReceivedScreenRecordSaveToAlbumFailed() {
        VoiceChatRoomScreenRecordingHolder screenRecordingHolder = mScreenRecordingHolder;
        if (screenRecordingHolder != null) {
            screenRecordingHolder.updateState(3);
        }
    }

    /**
     * The field is cleared before removal so that a later start builds a fresh holder instead of
     * reusing the removed one.
     */
    public void onReceivedScreenRecordStopped() {
        VoiceChatRoomScreenRecordingHolder screenRecordingHolder = mScreenRecordingHolder;
        mScreenRecordingHolder = null;
        if (screenRecordingHolder != null) {
            screenRecordingHolder.removeFromContainer();
        }
    }

    /**
     * The not-speaking hint is shown while the self check reports silence and is raised above its
     * siblings so other overlays cannot hide it.
     */
    public void onReceivedSelfSpeakingCheckResultDuringActing(boolean isSpeaking) {
        guessWordGamingHolder_ll_notSpeakingHint.setVisibility(isSpeaking ? View.GONE : View.VISIBLE);
        if (!isSpeaking) {
            guessWordGamingHolder_ll_notSpeakingHint.getParent().bringChildToFront(guessWordGamingHolder_ll_notSpeakingHint);
        }
    }

    /**
     * Shows the offline-actor hint only when the actor is offline and a positive countdown
     * remains. Its text is rewritten only when the rounded second changes.
     */
    public void onReceivedNotSelfActorOnlineStatusChanged(boolean online, long roundWillSkipBecauseNotSelfActorOfflineCountdownTimeMillis) {
        if (!online && roundWillSkipBecauseNotSelfActorOfflineCountdownTimeMillis > 0) {
            int roundWillSkipBecauseNotSelfActorOfflineCountdownTimeSeconds = VoiceChatRoomConfig.formatTimeCountdownMillisToSeconds(roundWillSkipBecauseNotSelfActorOfflineCountdownTimeMillis);
            if (mRoundWillSkipBecauseNotSelfActorOfflineCountdownTimeSeconds != roundWillSkipBecauseNotSelfActorOfflineCountdownTimeSeconds) {
                mRoundWillSkipBecauseNotSelfActorOfflineCountdownTimeSeconds = roundWillSkipBecauseNotSelfActorOfflineCountdownTimeSeconds;
                guessWordGamingHolder_tv_notSelfActorOfflineHint.setText(mResources.getString(R.string.guess_word_room_not_self_actor_offline_hint, mRoundWillSkipBecauseNotSelfActorOfflineCountdownTimeSeconds));
            }
            guessWordGamingHolder_ll_notSelfActorOfflineHint.setVisibility(View.VISIBLE);
        } else {
            // Resetting to -1 makes the next offline episode rewrite the text even when its second
            // equals the last one shown.
            mRoundWillSkipBecauseNotSelfActorOfflineCountdownTimeSeconds = -1;
            guessWordGamingHolder_ll_notSelfActorOfflineHint.setVisibility(View.GONE);
        }
    }

    /**
     * Called on each preparing tick. It shows the preparing layout, re-initialises when the first
     * actor changes, redraws the countdown digit on each new second and fires onRoundStarted once
     * near zero. A non-positive second count clears the preparing part instead.
     */
    public void onReceivedRoundPreparingParams(BaseUserEntity firstActor, long roundStartCountdownTimeMillis,
                                               boolean showPreparingHint,
                                               BaseUserEntity hintActor) {
        mStartedStateLayout.setVisibility(View.GONE);
        mPreparingStateLayout.setVisibility(View.VISIBLE);
        // Entering the preparing phase ends any round-will-finish state left from the previous
        // round.
        notifyOutRoundWillFinishState();
        int roundStartCountdownTimeSeconds = VoiceChatRoomConfig.formatTimeCountdownMillisToSeconds(roundStartCountdownTimeMillis);
        if (roundStartCountdownTimeSeconds > 0) {
            if (firstActor != null) {
                String actorNickName = firstActor.getNickname();
                // Null stored actor or a different user id triggers a full reset of both layouts,
                // a new avatar and hint, and a restart of the pop animation; repeated ticks for
                // the same actor skip all of this.
                if (mRoundPreparingActor == null || mRoundPreparingActor.getUserId() != firstActor.getUserId()) {
                    resetPreparingLayout();
                    resetStartedLayout();
                    mRoundPreparingActor = firstActor;
                    ImageLoader.ins().displayImage(firstActor.getPortrait(), guessWordGamingHolder_iv_actorAvatar, mAvatarOptions);
                    // actor preparing hint
                    guessWordGamingHolder_tv_actorPreparingHint.setText(mResources.getString(R.string.guess_word_room_round_preparing_hint, VoiceChatRoomConfig.processNickname(actorNickName)));
                    if (mRoundPreparingActorAnimator.isRunning()) {
                        mRoundPreparingActorAnimator.cancel();
                    }
                    mRoundPreparingActorAnimator.start();
                }
                // The pre-round exception hint is evaluated on every tick, whether or not the
                // actor changed, and needs both the flag and a hint actor.
                if (showPreparingHint && hintActor != null) {
                    guessWordGamingHolder_tv_preRoundExceptionHint.setText(mResources.getString(R.string.guess_word_room_pre_round_exception_hint, VoiceChatRoomConfig.processNickname(hintActor.getNickname())));
                    guessWordGamingHolder_ll_preRoundExceptionHint.setVisibility(View.VISIBLE);
                } else {
                    guessWordGamingHolder_ll_preRoundExceptionHint.setVisibility(View.GONE);
                }
            }
            // The listener is told and the digit re-popped only on a new second. For example,
            // ticks giving 3, 3, 2 redraw twice: first from -1 to 3, then to 2.
            if (roundStartCountdownTimeSeconds != mRoundPreparingCountdownTimeSeconds) {
                mRoundPreparingCountdownTimeSeconds = roundStartCountdownTimeSeconds;
                mListener.onRoundPreparingCountdownTimeSecondsUpdated();
                // count down time
                guessWordGamingHolder_iv_roundStartCountdownTime.setImageResource(getRoundPreparingCountDownTimeDrawableRes(roundStartCountdownTimeSeconds));
                if (mRoundPreparingCountdownTimeAnimator.isRunning()) {
                    mRoundPreparingCountdownTimeAnimator.cancel();
                }
                mRoundPreparingCountdownTimeAnimator.start();
            }
            // Fires once per preparing phase when the raw remaining time drops below 500 ms.
            if (!hasPlayRoundStartedEffect && roundStartCountdownTimeMillis < 500) {
                hasPlayRoundStartedEffect = true;
                if (mListener != null) {
                    mListener.onRoundStarted();
                }
            }
        } else {
            // Zero or negative seconds clear the preparing state but leave the started layout and
            // its actor untouched.
            resetPreparingLayout();
        }
    }

    /**
     * Called on each gaming tick. actingPlayer must be non-null because its user id is read
     * unconditionally. The first call for an actor sets up the started layout, possibly through
     * the door animation and async dress resources; every call then refreshes the round countdown.
     */
    public void onReceivedRoundGamingParams(boolean playEnterAnimation,
                                            BaseUserEntity actingPlayer, DressInfo actingPlayerDressInfo,
                                            boolean shouldShowAvatarPendant, String actingPlayerAvatarPendantUrl,
                                            boolean isActorSelf,
                                            long roundFinishCountdownTimeMillis,
                                            GuessWordGameSubjectDetailEntity subject, long subjectFinishCountdownTimeMillis, long subjectTotalCountdownTimeMillis) {
        // Re-initialises when no actor is stored, the actor's user id changes, or the self-actor
        // flag flips for the same user.
        if (mRoundGamingActor == null || mRoundGamingActor.getUserId() != actingPlayer.getUserId() || (this.isSelfActor != isActorSelf)) {
            resetPreparingLayout();
            resetStartedLayout();
            mRoundGamingActor = actingPlayer;
            this.isSelfActor = isActorSelf;
            // The avatar and pendant are drawn right after both layouts are reset, so the resets
            // cannot clear them again.
            guessWordGamingHolder_pawfv_actingAvatar.displayAvatarAndPendant(actingPlayer.getPortrait(), actingPlayerAvatarPendantUrl);
            mRoundPreparingCountdownTimeSeconds = -1;
            // Any running door or avatar fade from an earlier actor is stopped before a new entry
            // sequence starts.
            cancelDoorAnimator();
            stopAllActorAvatarAnim();
            // The enter animation requires a measured preparing layout. Without it the code at the
            // final else shows the started layout immediately.
            if (playEnterAnimation && mPreparingStateLayout.getWidth() > 0) {
                mStartedStateLayout.setVisibility(View.GONE);
                mPreparingStateLayout.setVisibility(View.VISIBLE);
                final Context context = mStartedStateLayout.getContext();
                // Zero door height means the root sizing pass has not run, so there is nothing to
                // slide open and the started layout is shown directly.
                if (guessWordGamingHolder_v_topDoor.getHeight() <= 0) {
                    mStartedStateLayout.setVisibility(View.VISIBLE);
                    mPreparingStateLayout.setVisibility(View.GONE);
                    if (isActorSelf) {
                        if (VoiceChatRoomConfig.needShowChangeSubjectHint()) {
                            playChangeSubjectHintAnim();
                        }
                    }
                    guessWordGamingHolder_pawfv_actingAvatar.setAlpha(1f);
                    generateAndPlayInMicAnimation(actingPlayer, actingPlayerDressInfo);
                } else {
                    // Without a pendant, or when the optimisation check with code 2 passes, the
                    // doors open at once. Otherwise the begin-sing resources are generated first
                    // and the doors open in that callback.
                    if (!shouldShowAvatarPendant || OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.VoiceChat, 2)) {
                        mStartedStateLayout.setVisibility(View.VISIBLE);
                        if (isActorSelf) {
                            guessWordGamingHolder_fl_subject.setVisibility(View.GONE);
                        }
                        // After the doors open, a self actor sees the subject card slide in and
                        // may get the change-subject hint. The preparing layout is then hidden and
                        // the avatar made opaque.
                        playDoorAnimator(() -> {
                            if (isActorSelf) {
                                guessWordGamingHolder_fl_subject.setVisibility(View.VISIBLE);
                                playActorFirstSubjectAnimation(subject);
                                if (VoiceChatRoomConfig.needShowChangeSubjectHint()) {
                                    playChangeSubjectHintAnim();
                                }
                            }
                            mPreparingStateLayout.setVisibility(View.GONE);
                            guessWordGamingHolder_pawfv_actingAvatar.setAlpha(1);
                            generateAndPlayInMicAnimation(actingPlayer, actingPlayerDressInfo);
                        });
                    } else {
                        // Generation is asynchronous and the callback may arrive after the round
                        // has moved on, so its first check compares the stored actor's user id
                        // with this actor's.
                        new FashionsResourceGenerator().generateBeginSingAndDuringSingAnimationResources(context, actingPlayerDressInfo,
                                actingPlayer.getNickname(), actingPlayer.getPortrait(), actingPlayer.getYachtLevel(), actingPlayer.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()),
                                DeviceConfig.deviceWidthPixels(), new FashionsResourceGenerator.Callback<BeginSingAnimationPairs>() {
                                    @Override
                                    public void onGenerateFinished(BeginSingAnimationPairs result) {
                                        if (mRoundGamingActor != null && mRoundGamingActor.getUserId() == actingPlayer.getUserId()) {
                                            // Door height is re-checked because the layout may
                                            // have changed while the resources were generated.
                                            if (guessWordGamingHolder_v_topDoor.getHeight() > 0) {
                                                mStartedStateLayout.setVisibility(View.VISIBLE);
                                                if (isActorSelf) {
                                                    guessWordGamingHolder_fl_subject.setVisibility(View.GONE);
                                                }
                                                playDoorAnimator(() -> {
                                                    if (isActorSelf) {
                                                        guessWordGamingHolder_fl_subject.setVisibility(View.VISIBLE);
                                                        playActorFirstSubjectAnimation(subject);
                                                        if (VoiceChatRoomConfig.needShowChangeSubjectHint()) {
                                                            playChangeSubjectHintAnim();
                                                        }
                                                    }
                                                    mPreparingStateLayout.setVisibility(View.GONE);
                                                    // The begin-sing path needs a result, a begin
                                                    // animation and an Activity context. It fades the
                                                    // avatar out while the begin animation plays, then
                                                    // fades the avatar back and starts the singing
                                                    // animation.
                                                    if (result != null && result.beginSingAnim != null && context instanceof Activity) {
                                                        guessWordGamingHolder_bsav_onMicAnimation.clear();
                                                        guessWordGamingHolder_bsav_onMicAnimation.setVisibility(View.VISIBLE);
                                                        guessWordGamingHolder_bsav_onMicAnimation.addAnimationListener(new LottieAnimatorListenerAdapter() {
                                                            // Tracks a cancel so the end callback that follows
                                                            // it is skipped once. The avatar is then not
                                                            // restored, and the listener stays attached for the
                                                            // next run.
                                                            private boolean hasCancelEnd = false;

                                                            @Override
                                                            public void onAnimationCancel(Animator animation) {
                                                                super.onAnimationCancel(animation);
                                                                hasCancelEnd = true;
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                if (hasCancelEnd) {
                                                                    hasCancelEnd = false;
                                                                    return;
                                                                }
                                                                // After a real end the listener removes itself, so
                                                                // the follow-up runs at most once per attached
                                                                // listener.
                                                                guessWordGamingHolder_bsav_onMicAnimation.removeAnimationListener(this);
                                                                if (mRoundGamingActor != null && mRoundGamingActor.getUserId() == actingPlayer.getUserId()) {
                                                                    playActorAvatarAppearAnim();
                                                                    guessWordGamingHolder_bsav_onMicAnimation.setVisibility(View.GONE);
                                                                    playInMicAnimation(actingPlayer, result.singingAnim);
                                                                }
                                                            }
                                                        });
                                                        guessWordGamingHolder_bsav_onMicAnimation.prepareAndPlayAnimation(result.beginSingAnim);
                                                        // Started after the begin animation so the avatar
                                                        // fades out underneath it. This also sets click
                                                        // interception on the avatar until it reappears.
                                                        playActorAvatarDisappearAnim();
                                                    } else {
                                                        guessWordGamingHolder_pawfv_actingAvatar.setAlpha(1);
                                                        if (result != null && result.singingAnim != null) {
                                                            playInMicAnimation(actingPlayer, result.singingAnim);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Door sizing is not ready when resources arrive, so
                                                // the started layout is shown without doors and the
                                                // singing animation plays if a result exists.
                                                mStartedStateLayout.setVisibility(View.VISIBLE);
                                                mPreparingStateLayout.setVisibility(View.GONE);
                                                if (isActorSelf) {
                                                    if (VoiceChatRoomConfig.needShowChangeSubjectHint()) {
                                                        playChangeSubjectHintAnim();
                                                    }
                                                }
                                                guessWordGamingHolder_pawfv_actingAvatar.setAlpha(1);
                                                if (result != null) {
                                                    playInMicAnimation(actingPlayer, result.singingAnim);
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
            } else {
                // No enter animation, or an unmeasured preparing layout: the started state appears
                // immediately with the in-mic animation generated asynchronously.
                mStartedStateLayout.setVisibility(View.VISIBLE);
                mPreparingStateLayout.setVisibility(View.GONE);
                if (isActorSelf) {
                    if (VoiceChatRoomConfig.needShowChangeSubjectHint()) {
                        playChangeSubjectHintAnim();
                    }
                }
                guessWordGamingHolder_pawfv_actingAvatar.setAlpha(1);
                generateAndPlayInMicAnimation(actingPlayer, actingPlayerDressInfo);
            }
            // make subject view visible in advance
            if (isActorSelf) {
                // Only the self actor gets the change-subject button and the subject card.
                guessWordGamingHolder_tv_changeSubject.setVisibility(View.VISIBLE);
                // When playDoorAnimator ran synchronously above, the card stays hidden until the
                // door runnable shows it. In the async paths the field is still null here, and the
                // callback handles visibility.
                guessWordGamingHolder_fl_subject.setVisibility(mRoundPreparingDoorAnimator != null ? View.GONE : View.VISIBLE);
            } else {
                guessWordGamingHolder_tv_changeSubject.setVisibility(View.GONE);
                guessWordGamingHolder_fl_subject.setVisibility(View.GONE);
            }
            // Any answerer hint from a previous actor is hidden before the first subject is
            // applied.
            guessWordGamingHolder_tv_answererSubjectChangeReason.setVisibility(View.GONE);
            // Old subject null and reason -1 apply the subject with no change hint and reset any
            // slide-out left from before.
            onReceivedSubjectUpdated(isActorSelf, subject, subjectFinishCountdownTimeMillis, subjectTotalCountdownTimeMillis, null, -1);
        }
        // Runs on every gaming tick, even when the actor is unchanged.
        int newRoundFinishCountdownTimeSeconds = VoiceChatRoomConfig.formatTimeCountdownMillisToSeconds(roundFinishCountdownTimeMillis);
        if (newRoundFinishCountdownTimeSeconds != mRoundFinishCountdownTimeSeconds) {
            mRoundFinishCountdownTimeSeconds = newRoundFinishCountdownTimeSeconds;
            guessWordGamingHolder_tv_roundTimeCountdown.setText(mResources.getString(R.string.guess_word_room_second_format, newRoundFinishCountdownTimeSeconds));
            // At 10 seconds or less the into-finish event is sent, and at 0 or less the out event,
            // each once through the flag. Example: seconds 12, 10, 9, 0 send nothing, then "into",
            // nothing, then "out".
            if (newRoundFinishCountdownTimeSeconds <= 0) {
                notifyOutRoundWillFinishState();
            } else if (newRoundFinishCountdownTimeSeconds <= 10) {
                notifyIntoRoundWillFinishState();
            }
        }
    }

    /**
     * Applies a subject and its countdown. newSubject must be non-null because its id is read
     * whenever the stored subject exists or differs. A different id counts as a new subject; the
     * countdown ring and text update on every call.
     */
    public void onReceivedSubjectUpdated(boolean isActorSelf, GuessWordGameSubjectDetailEntity newSubject,
                                         long subjectFinishCountdownTimeMillis, long subjectTotalCountdownTimeMillis,
                                         GuessWordSubjectEntity oldSubject, int changeReason) {
        // A repeat of the same subject id skips the name, hint and slide logic and only refreshes
        // the countdown below.
        if (mSubject == null || !TextUtils.equals(mSubject.getSubjectId(), newSubject.getSubjectId())) {
            mSubject = newSubject;
            // The self actor sees the localised subject name and may get the description-topic
            // hint; answerers get an empty name.
            if (isActorSelf) {
                if (VoiceChatRoomConfig.firstStageNeedShowVoiceDescriptionTopicHint()) {
                    playChangeSubjectDescriptionTopicHintAnim();
                }
                guessWordGamingHolder_tv_subjectName.setText(LangManager.instance().findValidText(newSubject.getName()));
            } else {
                // Answerers never see the word itself, so the text is cleared rather than left
                // from an earlier subject.
                guessWordGamingHolder_tv_subjectName.setText("");
            }
            // A change hint needs an old subject. Reason 1 picks the keyword hint strings and
            // reason 3 the change-success and action strings; other reasons show no hint.
            if (oldSubject != null) {
                if (changeReason == 1) {
                    if (isActorSelf) {
                        playActorSubjectUpdateHint(mResources.getString(R.string.guess_word_room_subject_change_reason_keyword_hint_actor));
                    } else {
                        playAnswererSubjectUpdateHint(mSubject, mResources.getString(R.string.guess_word_room_subject_change_reason_keyword_hint_answerer, LangManager.instance().findValidText(oldSubject.getName())));
                    }
                } else if (changeReason == 3) {
                    // The actor's success hint formats remainingChangeSubjectChances as last
                    // stored by onReceivedChangeSubjectCount.
                    if (isActorSelf) {
                        //切换词
                        playActorSubjectUpdateHint(mResources.getString(R.string.guess_word_room_change_success_tip, remainingChangeSubjectChances));
                    } else {
                        playAnswererSubjectUpdateHint(mSubject, mResources.getString(R.string.guess_word_room_subject_change_reason_action_hint_answerer, LangManager.instance().findValidText(oldSubject.getName())));
                    }
                }
            } else {
                // A first subject (no old subject) cancels any pending slide-out and restores the
                // card's position and the alpha of the button and countdown.
                Animator lastAnimator = mActorSubjectTimeoutAnimator;
                mActorSubjectTimeoutAnimator = null;
                if (lastAnimator != null) {
                    lastAnimator.cancel();
                }
                guessWordGamingHolder_fl_subject.setTranslationX(0);
                guessWordGamingHolder_tv_changeSubject.setAlpha(1f);
                guessWordGamingHolder_fl_subjectTimeCountdown.setAlpha(1f);
            }
            // For the self actor with an old subject, the card slides back after the previous
            // slide-out. In every other case the card and alphas are reset the same way as above.
            if (oldSubject != null && isActorSelf) {
                playActorSubjectAppearAnimation();
            } else {
                Animator lastAnimator = mActorSubjectTimeoutAnimator;
                mActorSubjectTimeoutAnimator = null;
                if (lastAnimator != null) {
                    lastAnimator.cancel();
                }
                guessWordGamingHolder_fl_subject.setTranslationX(0);
                guessWordGamingHolder_tv_changeSubject.setAlpha(1f);
                guessWordGamingHolder_fl_subjectTimeCountdown.setAlpha(1f);
            }
        }
        // The ring gets raw milliseconds on every call for smooth progress; the text changes only
        // when the rounded second changes.
        int newSubjectFinishCountdownTimeSeconds = VoiceChatRoomConfig.formatTimeCountdownMillisToSeconds(subjectFinishCountdownTimeMillis);
        guessWordGamingHolder_spb_subjectTimeCountdown.setMaxAndProgress(subjectTotalCountdownTimeMillis, subjectFinishCountdownTimeMillis);
        if (newSubjectFinishCountdownTimeSeconds != mSubjectFinishCountdownTimeSeconds) {
            mSubjectFinishCountdownTimeSeconds = newSubjectFinishCountdownTimeSeconds;
            guessWordGamingHolder_tv_subjectTimeCountdown.setText(String.valueOf(newSubjectFinishCountdownTimeSeconds));
            // When the self actor's subject countdown first reaches 0, the card slides out and the
            // controls fade until the next subject arrives.
            if (isActorSelf && newSubjectFinishCountdownTimeSeconds == 0) {
                playActorSubjectFinishedAnimation();
            }
        }
    }

    /**
     * A finished round sends the out event if the into event was sent.
     */
    public void onReceivedRoundFinished() {
        notifyOutRoundWillFinishState();
    }

    /**
     * A non-positive countdown means the round is no longer at risk, so the hint is hidden through
     * the "opened" path.
     */
    public void onReceivedSelfRoundWillSkipBecauseMicrophoneClosed(long countdownTimeMillis) {
        if (countdownTimeMillis <= 0) {
            onReceivedSelfRoundWouldNotSkipBecauseMicrophoneOpened();
        } else {
            int roundWillSkipBecauseMicrophoneClosedCountdownTimeSeconds = VoiceChatRoomConfig.formatTimeCountdownMillisToSeconds(countdownTimeMillis);
            // Text is rewritten only when the displayed second changes; visibility and z-order are
            // reapplied on each call.
            if (mRoundWillSkipBecauseMicrophoneClosedCountdownTimeSeconds != roundWillSkipBecauseMicrophoneClosedCountdownTimeSeconds) {
                mRoundWillSkipBecauseMicrophoneClosedCountdownTimeSeconds = roundWillSkipBecauseMicrophoneClosedCountdownTimeSeconds;
                guessWordGamingHolder_tv_microphoneExceptionHint.setText(mResources.getString(R.string.guess_word_room_round_will_skip_microphone_closed, mRoundWillSkipBecauseMicrophoneClosedCountdownTimeSeconds));
            }
            guessWordGamingHolder_ll_microphoneExceptionHint.setVisibility(View.VISIBLE);
            // Raised above sibling views so other overlays cannot cover the warning.
            guessWordGamingHolder_ll_microphoneExceptionHint.getParent().bringChildToFront(guessWordGamingHolder_ll_microphoneExceptionHint);
        }
    }

    /**
     * The -1 reset makes the next warning rewrite its text even if the second matches the last one
     * shown.
     */
    public void onReceivedSelfRoundWouldNotSkipBecauseMicrophoneOpened() {
        mRoundWillSkipBecauseMicrophoneClosedCountdownTimeSeconds = -1;
        guessWordGamingHolder_ll_microphoneExceptionHint.setVisibility(View.GONE);
    }

    /**
     * Same pattern as the microphone warning, applied to the IM-disconnect hint.
     */
    public void onReceivedSelfRoundWillSkipBecauseIMDisconnected(long countdownTimeMillis) {
        if (countdownTimeMillis <= 0) {
            onReceivedSelfRoundWouldNotSkipBecauseIMReconnected();
        } else {
            int roundWillSkipBecauseIMDisconnectedCountdownTimeSeconds = VoiceChatRoomConfig.formatTimeCountdownMillisToSeconds(countdownTimeMillis);
            if (mRoundWillSkipBecauseIMDisconnectedCountdownTimeSeconds != roundWillSkipBecauseIMDisconnectedCountdownTimeSeconds) {
                mRoundWillSkipBecauseIMDisconnectedCountdownTimeSeconds = roundWillSkipBecauseIMDisconnectedCountdownTimeSeconds;
                guessWordGamingHolder_tv_imGroupExceptionHint.setText(mResources.getString(R.string.guess_word_room_round_will_skip_im_disconnected, mRoundWillSkipBecauseIMDisconnectedCountdownTimeSeconds));
            }
            guessWordGamingHolder_ll_imGroupExceptionHint.setVisibility(View.VISIBLE);
            guessWordGamingHolder_ll_imGroupExceptionHint.getParent().bringChildToFront(guessWordGamingHolder_ll_imGroupExceptionHint);
        }
    }

    public void onReceivedSelfRoundWouldNotSkipBecauseIMReconnected() {
        mRoundWillSkipBecauseIMDisconnectedCountdownTimeSeconds = -1;
        guessWordGamingHolder_ll_imGroupExceptionHint.setVisibility(View.GONE);
    }

    /**
     * Stores the count used by the click handler and the success hint. A count of 0 or less dims
     * the button to half alpha; a positive count does not change its alpha.
     */
    public void onReceivedChangeSubjectCount(int changeCount) {
        remainingChangeSubjectChances = changeCount;
        if (changeCount <= 0) {
            guessWordGamingHolder_tv_changeSubject.setAlpha(0.5f);
        }
    }

    /**
     * Clears the preparing phase: digit sentinel, round-started guard, doors back at rest, actor
     * area and exception hint hidden, digit image removed.
     */
    private void resetPreparingLayout() {
        mRoundPreparingCountdownTimeSeconds = -1;
        hasPlayRoundStartedEffect = false;
        cancelDoorAnimator();
        guessWordGamingHolder_rl_actorPreparingArea.setVisibility(View.GONE);
        guessWordGamingHolder_iv_roundStartCountdownTime.setImageDrawable(null);
        guessWordGamingHolder_ll_preRoundExceptionHint.setVisibility(View.GONE);
        mRoundPreparingActor = null;
        // The pop animator carries no listeners, so cancelling it only stops the scale where it
        // is.
        if (mRoundPreparingCountdownTimeAnimator.isRunning()) {
            mRoundPreparingCountdownTimeAnimator.cancel();
        }
    }

    /**
     * Clears the started phase: actor, countdown sentinels, subject, chances back to -1 and button
     * alpha 1, plus avatar animations and dress state.
     */
    private void resetStartedLayout() {
        mRoundGamingActor = null;
        mRoundFinishCountdownTimeSeconds = -1;
        mSubjectFinishCountdownTimeSeconds = -1;
        mRoundWillSkipBecauseMicrophoneClosedCountdownTimeSeconds = -1;
        // Its listeners are removed before pausing, so the pending end callback cannot hide the
        // words-over view later; that view is hidden directly just below.
        pauseOrEndAnimator(mNoneChangeSubjectChanceHintAnimator, true);
        // reset layout attr
        guessWordGamingHolder_tv_changeSubject.setAlpha(1);
        remainingChangeSubjectChances = -1;
        guessWordGamingHolder_ll_wordsOver.setVisibility(View.GONE);
        // Clearing here means a round reset while in the final seconds still sends the out event.
        notifyOutRoundWillFinishState();
        mSubject = null;
        stopAllActorAvatarAnim();
        guessWordGamingHolder_ll_microphoneExceptionHint.setVisibility(View.GONE);
        guessWordGamingHolder_ll_imGroupExceptionHint.setVisibility(View.GONE);
        // The avatar's singing state, pendant and the begin-sing view are cleared so a new actor
        // never shows the previous actor's dress animation.
        guessWordGamingHolder_pawfv_actingAvatar.stopSingAnimation();
        guessWordGamingHolder_pawfv_actingAvatar.reset2NormalStatus();
        guessWordGamingHolder_pawfv_actingAvatar.clearAvatarAndPendant();
        guessWordGamingHolder_bsav_onMicAnimation.clear();
    }

    /**
     * Sends the into event only on the transition from not-notified to notified.
     */
    private void notifyIntoRoundWillFinishState() {
        if (!hasNotifyRoundWillFinishState) {
            hasNotifyRoundWillFinishState = true;
            if (mListener != null) {
                mListener.onIntoRoundWillFinishState();
            }
        }
    }

    /**
     * Clears the flag unconditionally but calls the listener only if the into event had been sent,
     * so "out" never arrives without a prior "into".
     */
    private void notifyOutRoundWillFinishState() {
        boolean originState = hasNotifyRoundWillFinishState;
        hasNotifyRoundWillFinishState = false;
        if (originState && mListener != null) {
            mListener.onOutRoundWillFinishState();
        }
    }

    /**
     * Slides the doors apart over 500 ms with a small bounce, then runs the runnable. The top door
     * goes 0 → -20dp → -15dp → -height and the bottom door mirrors it downward. Example: height
     * 431 at 3x density moves the top through 0, -60, -45 and -431 px.
     */
    private void playDoorAnimator(Runnable runnable) {
        cancelDoorAnimator();
        ObjectAnimator animatorTop = ObjectAnimator.ofFloat(guessWordGamingHolder_v_topDoor, View.TRANSLATION_Y, 0, -mDipPxValueCache.dip2Px(20), -mDipPxValueCache.dip2Px(15), -guessWordGamingHolder_v_topDoor.getHeight());
        animatorTop.setDuration(500);
        ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(guessWordGamingHolder_v_bottomDoor, View.TRANSLATION_Y, 0, mDipPxValueCache.dip2Px(20), mDipPxValueCache.dip2Px(15), guessWordGamingHolder_v_bottomDoor.getHeight());
        animatorBottom.setDuration(500);
        mRoundPreparingDoorAnimator = new AnimatorSet();
        mRoundPreparingDoorAnimator.playTogether(animatorTop, animatorBottom);
        // The identity check makes a superseded set's end skip the runnable. cancelDoorAnimator
        // already strips listeners from the set it cancels, so the runnable runs only after a
        // natural finish.
        mRoundPreparingDoorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                if (animation == mRoundPreparingDoorAnimator) {
                    mRoundPreparingDoorAnimator = null;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        });
        mRoundPreparingDoorAnimator.start();
    }

    /**
     * Cancelling with listeners removed means the door runnable will not fire; the doors are then
     * moved back to their closed position.
     */
    private void cancelDoorAnimator() {
        cancelAnimator(mRoundPreparingDoorAnimator, true);
        mRoundPreparingDoorAnimator = null;
        guessWordGamingHolder_v_topDoor.setTranslationY(0);
        guessWordGamingHolder_v_bottomDoor.setTranslationY(0);
    }

    /**
     * Does nothing if a fade-in is already running. Otherwise it stops any fade-out and animates
     * alpha from the current value to 1 over 500 ms.
     */
    private void playActorAvatarAppearAnim() {
        if (mActorAvatarAppearAnim == null || !mActorAvatarAppearAnim.isRunning()) {
            stopActorAvatarDisappearAnim();
            mActorAvatarAppearAnim = ObjectAnimator.ofFloat(guessWordGamingHolder_pawfv_actingAvatar, "alpha", guessWordGamingHolder_pawfv_actingAvatar.getAlpha(), 1);
            mActorAvatarAppearAnim.setDuration(500);
            mActorAvatarAppearAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    if (animation == mActorAvatarAppearAnim) {
                        // Click interception is turned off only when this animator is still the
                        // current one, and the finished fade-out reference is dropped.
                        guessWordGamingHolder_pawfv_actingAvatar.setInterceptClick(false);
                        mActorAvatarDisappearAnim = null;
                    }
                }
            });
            mActorAvatarAppearAnim.start();
        }
    }

    private void stopActorAvatarAppearAnim() {
        pauseOrEndAnimator(mActorAvatarAppearAnim, true);
        mActorAvatarAppearAnim = null;
    }

    /**
     * Does nothing if a fade-out is already running. It stops any fade-in, sets click interception
     * on the avatar, and fades from the current alpha to 0 over 500 ms.
     */
    private void playActorAvatarDisappearAnim() {
        if (mActorAvatarDisappearAnim == null || !mActorAvatarDisappearAnim.isRunning()) {
            stopActorAvatarAppearAnim();
            guessWordGamingHolder_pawfv_actingAvatar.setInterceptClick(true);
            mActorAvatarDisappearAnim = ObjectAnimator.ofFloat(guessWordGamingHolder_pawfv_actingAvatar, View.ALPHA, guessWordGamingHolder_pawfv_actingAvatar.getAlpha(), 0f);
            mActorAvatarDisappearAnim.setDuration(500);
            mActorAvatarDisappearAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    if (animation == mActorAvatarDisappearAnim) {
                        mActorAvatarDisappearAnim = null;
                    }
                }
            });
            mActorAvatarDisappearAnim.start();
        }
    }

    private void stopActorAvatarDisappearAnim() {
        pauseOrEndAnimator(mActorAvatarDisappearAnim, true);
        mActorAvatarDisappearAnim = null;
    }

    /**
     * Stopping both directions pauses each fade where it is with listeners removed, so neither can
     * change interception or fields afterwards.
     */
    private void stopAllActorAvatarAnim() {
        stopActorAvatarAppearAnim();
        stopActorAvatarDisappearAnim();
    }

    /**
     * Needs dress info and is skipped when the optimisation check with code 4 passes. Otherwise it
     * generates the in-mic resource asynchronously and plays it only if the actor is unchanged and
     * the result is non-null.
     */
    private void generateAndPlayInMicAnimation(BaseUserEntity actingPlayer, DressInfo actingPlayerDressInfo) {
        if (actingPlayerDressInfo != null) {
            if (OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.VoiceChat, 4)) {
                return;
            }
            new FashionsResourceGenerator().generateDuringSingAnimationResourceAsync(mStartedStateLayout.getContext(), actingPlayerDressInfo.getInMicQueue(),
                    new FashionsResourceGenerator.Callback<AbsLottieAnimationEntity>() {
                        @Override
                        public void onGenerateFinished(AbsLottieAnimationEntity result) {
                            if (mRoundGamingActor != null && mRoundGamingActor.getUserId() == actingPlayer.getUserId() && result != null) {
                                playInMicAnimation(actingPlayer, result);
                            }
                        }
                    });
        }
    }

    /**
     * Checked again here because both callers can be reached from async callbacks after the actor
     * changed.
     */
    private void playInMicAnimation(BaseUserEntity actingPlayer, AbsLottieAnimationEntity animationEntity) {
        if (mRoundGamingActor != null && mRoundGamingActor.getUserId() == actingPlayer.getUserId()) {
            guessWordGamingHolder_pawfv_actingAvatar.playSingAnimation(animationEntity);
        }
    }

    /**
     * Slides the subject card in from just past the left edge over 500 ms. The animator is cached
     * after its first build, so later runs reuse the offset measured then. An unmeasured card
     * defers the build to the next layout pass.
     */
    private void playActorFirstSubjectAnimation(GuessWordSubjectEntity subjectEntity) {
        // This animator has no listeners, so cancelling without removing any simply stops it
        // before the restart.
        cancelAnimator(mActorFirstSubjectAnim, false);
        if (mActorFirstSubjectAnim != null) {
            mActorFirstSubjectAnim.start();
        } else if (guessWordGamingHolder_fl_subject.getWidth() > 0) {
            int startOffset = guessWordGamingHolder_fl_subject.getWidth();
            {
                ViewGroup.LayoutParams layoutParams = guessWordGamingHolder_fl_subject.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    startOffset += ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin;
                }
            }
            // The start offset is the width plus the left margin, so the card begins fully
            // off-screen. Example: width 300 with a 16 px margin starts at -316.
            mActorFirstSubjectAnim = ObjectAnimator.ofFloat(guessWordGamingHolder_fl_subject, View.TRANSLATION_X, -startOffset, 0);
            mActorFirstSubjectAnim.setInterpolator(mDecelerateInterpolator);
            mActorFirstSubjectAnim.setDuration(500);
            mActorFirstSubjectAnim.start();
        } else {
            // The listener removes itself on its first pass and animates only if the stored
            // subject is still this exact object.
            guessWordGamingHolder_fl_subject.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    guessWordGamingHolder_fl_subject.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mSubject == subjectEntity) {
                        if (guessWordGamingHolder_fl_subject.getWidth() > 0) {
                            int startOffset = guessWordGamingHolder_fl_subject.getWidth();
                            {
                                ViewGroup.LayoutParams layoutParams = guessWordGamingHolder_fl_subject.getLayoutParams();
                                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                    startOffset += ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin;
                                }
                            }
                            mActorFirstSubjectAnim = ObjectAnimator.ofFloat(guessWordGamingHolder_fl_subject, View.TRANSLATION_X, -startOffset, 0);
                            mActorFirstSubjectAnim.setInterpolator(mDecelerateInterpolator);
                            mActorFirstSubjectAnim.setDuration(500);
                            mActorFirstSubjectAnim.start();
                        } else {
                            guessWordGamingHolder_fl_subject.setTranslationY(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs only when a slide-out animator exists. Ending it snaps the card to its off-screen end
     * values. After a 1000 ms delay the card slides back in over 300 ms and the button and
     * countdown fade in over 200 ms.
     */
    private void playActorSubjectAppearAnimation() {
        Animator animator = mActorSubjectTimeoutAnimator;
        mActorSubjectTimeoutAnimator = null;
        if (animator != null) {
            animator.end();
            int endOffset = guessWordGamingHolder_fl_subject.getWidth();
            {
                ViewGroup.LayoutParams layoutParams = guessWordGamingHolder_fl_subject.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    endOffset += ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin;
                }
            }
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(guessWordGamingHolder_fl_subject, View.TRANSLATION_X, -endOffset, 0);
            animator1.setInterpolator(mSubjectAnimatorInterpolator2);
            animator1.setDuration(300);
            animator1.setStartDelay(1000);
            ValueAnimator animator2 = ValueAnimator.ofFloat(1, 0);
            animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Alpha follows the animated fraction 0 → 1, so the 1 → 0 values given to this
                    // animator do not affect the result.
                    float rate = animation.getAnimatedFraction();
                    guessWordGamingHolder_tv_changeSubject.setAlpha(rate);
                    guessWordGamingHolder_fl_subjectTimeCountdown.setAlpha(rate);
                }
            });
            animator2.setInterpolator(mSubjectAnimatorInterpolator1);
            animator2.setDuration(200);
            animator2.setStartDelay(1000);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2);
            set.start();
        }
    }

    /**
     * Slides the card out once the subject countdown reaches 0. After 500 ms the button and
     * countdown fade to 0 over 200 ms; after 1200 ms the card slides to -(width + left margin)
     * over 300 ms.
     */
    private void playActorSubjectFinishedAnimation() {
        int endOffset = guessWordGamingHolder_fl_subject.getWidth();
        {
            ViewGroup.LayoutParams layoutParams = guessWordGamingHolder_fl_subject.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                endOffset += ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin;
            }
        }
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(guessWordGamingHolder_fl_subject, View.TRANSLATION_X, 0, -endOffset);
        animator1.setInterpolator(mSubjectAnimatorInterpolator1);
        animator1.setDuration(300);
        animator1.setStartDelay(1200);
        ValueAnimator animator2 = ValueAnimator.ofFloat(1, 0);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // One minus the fraction gives alpha 1 → 0 while the button and countdown
                // disappear.
                float rate = 1f - animation.getAnimatedFraction();
                guessWordGamingHolder_tv_changeSubject.setAlpha(rate);
                guessWordGamingHolder_fl_subjectTimeCountdown.setAlpha(rate);
            }
        });
        animator2.setInterpolator(mSubjectAnimatorInterpolator1);
        animator2.setDuration(200);
        animator2.setStartDelay(500);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        // Stored so a following subject update can end it (actor slide back) or cancel it (reset).
        mActorSubjectTimeoutAnimator = set;
        set.start();
    }

    /**
     * Shows a change hint to answerers by sliding the text in from the left, holding it, and
     * sliding it out again, then hiding it. An unmeasured text view defers the animation to the
     * next layout pass, which retries only if the subject is unchanged.
     */
    private void playAnswererSubjectUpdateHint(GuessWordGameSubjectDetailEntity subjectEntity, CharSequence hint) {
        // Pausing while keeping listeners leaves the previous run's end callback attached; the
        // text and visibility are then replaced for the new hint.
        pauseOrEndAnimator(mAnswererSubjectChangeReasonAnim, false);
        guessWordGamingHolder_tv_answererSubjectChangeReason.setText(hint);
        guessWordGamingHolder_tv_answererSubjectChangeReason.setVisibility(View.VISIBLE);
        if (mAnswererSubjectChangeReasonAnim != null) {
            mAnswererSubjectChangeReasonAnim.start();
        } else if (guessWordGamingHolder_tv_answererSubjectChangeReason.getWidth() > 0) {
            int startOffset = guessWordGamingHolder_tv_answererSubjectChangeReason.getWidth();
            {
                ViewGroup.LayoutParams layoutParams = guessWordGamingHolder_tv_answererSubjectChangeReason.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    startOffset += ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin;
                }
            }
            // Five evenly spaced keyframes over 3000 ms: in during the first quarter, held for the
            // middle half, out in the last quarter. The accelerate-decelerate interpolator is
            // applied to overall progress, which stretches those phases in time.
            mAnswererSubjectChangeReasonAnim = ObjectAnimator.ofFloat(guessWordGamingHolder_tv_answererSubjectChangeReason, View.TRANSLATION_X, new float[]{-startOffset, 0, 0, 0, -startOffset});
            mAnswererSubjectChangeReasonAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    guessWordGamingHolder_tv_answererSubjectChangeReason.setVisibility(View.GONE);
                }
            });
            mAnswererSubjectChangeReasonAnim.setInterpolator(mAccelerateDecelerateInterpolator);
            mAnswererSubjectChangeReasonAnim.setDuration(3000);
            mAnswererSubjectChangeReasonAnim.start();
        } else {
            guessWordGamingHolder_tv_answererSubjectChangeReason.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    guessWordGamingHolder_tv_answererSubjectChangeReason.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    GuessWordGameSubjectDetailEntity nextSubjectEntity = mSubject;
                    if (nextSubjectEntity == subjectEntity) {
                        playAnswererSubjectUpdateHint(subjectEntity, hint);
                    }
                }
            });
        }
    }

    /**
     * Shows the actor's change hint by fading it in and out, then hides it. One animator is built
     * lazily and reused for every hint.
     */
    private void playActorSubjectUpdateHint(CharSequence hint) {
        pauseOrEndAnimator(mActorSubjectChangeReasonAnim, false);
        guessWordGamingHolder_tv_actorSubjectChangeReason.setText(hint);
        guessWordGamingHolder_tv_actorSubjectChangeReason.setVisibility(View.VISIBLE);
        if (mActorSubjectChangeReasonAnim == null) {
            // Eleven keyframes over 2500 ms: 0 → 1 within the first 250 ms, held, then 1 → 0 in
            // the last 250 ms.
            mActorSubjectChangeReasonAnim = ObjectAnimator.ofFloat(guessWordGamingHolder_tv_actorSubjectChangeReason, View.ALPHA, new float[]{0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f});
            mActorSubjectChangeReasonAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    guessWordGamingHolder_tv_actorSubjectChangeReason.setVisibility(View.GONE);
                }
            });
            mActorSubjectChangeReasonAnim.setDuration(2500);
        }
        mActorSubjectChangeReasonAnim.start();
    }


    /**
     * A ViewStub loses its parent when inflated, so this hint plays at most once per holder
     * instance. Its 14 000 ms alpha run fades in over the first 1400 ms and out over the last 1400
     * ms, after which the view is removed.
     */
    private void playChangeSubjectDescriptionTopicHintAnim() {
        if (guessWordGamingHolder_vs_DescriptionTopicSubjectHint.getParent() != null) {
            View view = guessWordGamingHolder_vs_DescriptionTopicSubjectHint.inflate();
            if (view != null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f});
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewParent parent = view.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(view);
                        }
                    }
                });
                animator.setDuration(14000);
                animator.start();
            }
        }
    }

    /**
     * Same single-use pattern as the description-topic hint, over 2500 ms with 250 ms fades at
     * each end.
     */
    private void playChangeSubjectHintAnim() {
        if (guessWordGamingHolder_vs_changeSubjectHint.getParent() != null) {
            View view = guessWordGamingHolder_vs_changeSubjectHint.inflate();
            if (view != null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f});
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewParent parent = view.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(view);
                        }
                    }
                });
                animator.setDuration(2500);
                animator.start();
            }
        }
    }


    // 无换题机会，提示一下
    public void showNoneRemindChangeSubjectChanceHint() {
        // Dims the button and shows the words-over view for 2000 ms, using a value animator only
        // as a timer. The end callback hides the view only if this timer is still the latest one.
        guessWordGamingHolder_tv_changeSubject.setAlpha(0.5f);
        guessWordGamingHolder_ll_wordsOver.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                if (animation == mNoneChangeSubjectChanceHintAnimator) {
                    guessWordGamingHolder_ll_wordsOver.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(2000);
        mNoneChangeSubjectChanceHintAnimator = animator;
        animator.start();
    }

    /**
     * Stops a running animator in place: pause() needs API 19, which is above JELLY_BEAN_MR2 (18),
     * and older devices jump to the end values instead. With removeListeners false, end callbacks
     * can still run on the end() path.
     */
    private void pauseOrEndAnimator(Animator animator, boolean removeListeners) {
        if (animator != null) {
            if (removeListeners) {
                animator.removeAllListeners();
                if (animator instanceof ValueAnimator) {
                    ((ValueAnimator) animator).removeAllUpdateListeners();
                }
            }
            if (animator.isRunning()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    animator.pause();
                } else {
                    animator.end();
                }
            }
        }
    }

    /**
     * With removeListeners true, no cancel or end callbacks fire, so any follow-up tied to the
     * animator is dropped.
     */
    private void cancelAnimator(Animator animator, boolean removeListeners) {
        if (animator != null) {
            if (removeListeners) {
                animator.removeAllListeners();
                if (animator instanceof ValueAnimator) {
                    ((ValueAnimator) animator).removeAllUpdateListeners();
                }
            }
            animator.cancel();
        }
    }

    /**
     * The change-subject click is throttled to one per 2000 ms, and the timestamp updates before
     * the role check. Example: clicks at 0, 1500 and 2100 ms accept the first and third and ignore
     * the second.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == guessWordGamingHolder_tv_changeSubject) {
                long nowTime = System.currentTimeMillis();
                if (nowTime - preChangeSubjectTime >= 2_000) {
                    preChangeSubjectTime = nowTime;
                    if (mListener != null && isSelfActor) {
                        // Exactly 0 chances shows the local "none left" hint instead of contacting
                        // the listener; -1 and positive counts go through.
                        if(remainingChangeSubjectChances == 0){
                            showNoneRemindChangeSubjectChanceHint();
                        }else {
                            mListener.onChangeSubjectClicked();
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the recording holder on first use, bound to the root frame, and forwards its stop
     * click to this page's listener.
     */
    private VoiceChatRoomScreenRecordingHolder getScreenRecordHolder() {
        if (mScreenRecordingHolder == null) {
            mScreenRecordingHolder = new VoiceChatRoomScreenRecordingHolder(false, mInflater, guessWordGamingHolder_fl_root, new VoiceChatRoomScreenRecordingHolder.Listener() {
                @Override
                public void onStopRecordClicked() {
                    if (mListener != null) {
                        mListener.onStopRecordClicked();
                    }
                }
            });
        }
        return mScreenRecordingHolder;
    }

    // ======== util methods ========

    @DrawableRes
    private int getRoundPreparingCountDownTimeDrawableRes(int seconds) {
        // Seconds 1 and 2 have their own drawables; every other value, including above 3, uses the
        // third digit image.
        if (seconds == 1) {
            return R.drawable.guess_room_1;
        } else if (seconds == 2) {
            return R.drawable.guess_room_2;
        }
        return R.drawable.guess_room_3;
    }

    /**
     * Events sent to the owning screen. All come from this holder's UI callbacks or the
     * onReceived* methods.
     */
    public interface Listener {
        void onStopRecordClicked();

        /**
         * Receives the current gaming actor read at click time; it is not called while no gaming
         * actor is stored.
         */
        void onActorAvatarClicked(@NonNull BaseUserEntity actingPlayer);

        /**
         * Sent once per preparing phase when under 500 ms remain.
         */
        void onRoundStarted();

        /**
         * Sent on each new preparing second, before the digit image changes.
         */
        void onRoundPreparingCountdownTimeSecondsUpdated();

        /**
         * Sent once when the round countdown first reaches 10 seconds or less;
         * onOutRoundWillFinishState follows only after it.
         */
        void onIntoRoundWillFinishState();

        void onOutRoundWillFinishState();

        /**
         * Sent for a throttled click by the self actor whose stored chance count is not 0.
         */
        void onChangeSubjectClicked();
    }

}
