/*
 * Shows a guess-game round result as an overlay view that is added straight into a caller-supplied
 * container and queued through DialogHint. open() builds the instance, and setup() stores the
 * round data and fills the inflated layout through initView right away. DialogHint later calls
 * show(), which attaches the root view to the container, and dismiss() detaches it again. initView
 * binds the answerer details only for the three answered outcome codes, then asks
 * LottieAnimationManager for the animation matching the code. When that animation is built, text
 * sizes and margins are scaled to the screen width, the texts appear once progress passes 0.13,
 * and the overlay removes itself when the animation ends or on any tap.
 */
package com.pelnoren.chunk.controller.fragment.guess;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.widget.PendantAvatarView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * Meets DialogHint's custom dialog contract without being a real dialog: "showing" means the root
 * view's parent is exactly the weakly held container.
 */
public class GuessResultDialogFragment implements DialogHint.BizarreTypeDialog {
    /**
     * Outcome codes passed as openType: initView switches on them to pick the layout, and also
     * hands them to LottieAnimationManager to choose the local animation; the default of 0 matches
     * none of them.
     */
    public static final int OPEN_TYPE_TIME_OUT = -22;
    public static final int OPEN_TYPE_ME_RIGHT = -21;
    public static final int OPEN_TYPE_WAS_PREEMPTED = -20;
    public static final int OPEN_TYPE_HE_WAS_RIGHT = -23;
    public static final int OPEN_TYPE_NO_ONE_ANSWERED = -24;

    /**
     * Null when the activity was null at construction, and every method checks it before touching
     * views.
     */
    private final View mRootView;
    private final WeakReference<FragmentActivity> mActivityReference;
    /**
     * Held weakly; if the container has been collected, show() adds nothing.
     */
    private final WeakReference<ViewGroup> mContainerReference;

    /**
     * The form for answered outcomes: for OPEN_TYPE_ME_RIGHT, OPEN_TYPE_HE_WAS_RIGHT and
     * OPEN_TYPE_WAS_PREEMPTED, initView reads answerer's score, nickname, portrait and pendant, so
     * answerer must be non-null for those codes.
     */
    public static void open(FragmentActivity activity, ViewGroup container, VoiceChatRoomMemberEntity answerer, int openType, String subjectName, int performerNum, int answerNumber, boolean isAnswerInText,
                            ViewLocationProvider answererLocationInfoProvider) {
        GuessResultDialogFragment fragment = new GuessResultDialogFragment(activity, container);
        // setup fills the view and requests the animation before show() attaches it;
        // onBuildFinished returns early unless the view is already attached, so the animation only
        // plays if it arrives after show().
        fragment.setup(answerer, openType, subjectName, performerNum, answerNumber, isAnswerInText, answererLocationInfoProvider);
        DialogHint.make(fragment).show();
    }

    /**
     * Leaves answerer, performer count and location provider unset, so it suits only codes that
     * initView's switch skips, such as OPEN_TYPE_TIME_OUT and OPEN_TYPE_NO_ONE_ANSWERED.
     */
    public static void open(FragmentActivity activity, ViewGroup container, int openType, String subjectName) {
        GuessResultDialogFragment fragment = new GuessResultDialogFragment(activity, container);
        fragment.setup(openType, subjectName);
        DialogHint.make(fragment).show();
    }

    public GuessResultDialogFragment(FragmentActivity activity, ViewGroup container) {
        this.mActivityReference = new WeakReference<>(activity);
        this.mContainerReference = new WeakReference<>(container);
        if (activity != null) {
            // Inflates with attachToRoot false, so the container's layout params are produced but
            // the view is only added in show().
            mRootView = LayoutInflater.from(activity).inflate(R.layout.guess_result_layout, container, false);
        } else {
            mRootView = null;
        }
    }

    /**
     * Round data written by setup and read by initView and by the animation callbacks it
     * registers.
     */
    private ViewLocationProvider mAnswererLocationProvider;
    private String answerText;
    private int performerNumber;
    private int answerNumber;
    private int openType = 0;
    private VoiceChatRoomMemberEntity answerer;
    private boolean isTextAnswer;
    /**
     * View fields below the subject name are bound only for answered codes and stay null
     * otherwise; the animation callback tests them for null to tell which layout it is scaling.
     */
    private TextView guessWordSubjectResultDialog_tv_subjectName;
    private TextView guessWordSubjectResultDialog_tv_performerNum;
    private LinearLayout guessWordSubjectResultDialog_ll_answererTypeArea;
    private ImageView guessWordSubjectResultDialog_iv_answererTypeIcon;
    private TextView guessWordSubjectResultDialog_tv_answererTypeName;
    private AutoHeightDefaultAnimationView guessWordSubjectResultDialog_ahdav_animationBoard;

    private void initView(View view) {
        Resources resources = view.getContext().getResources();
        // A tap anywhere on the overlay dismisses it before the animation finishes.
        view.setOnClickListener(onBaseClickListener);

        guessWordSubjectResultDialog_tv_subjectName = view.findViewById(R.id.guessWordSubjectResultDialog_tv_subjectName);
        guessWordSubjectResultDialog_tv_subjectName.setText(answerText);
        switch (openType) {
            case OPEN_TYPE_ME_RIGHT:
            case OPEN_TYPE_HE_WAS_RIGHT:
            case OPEN_TYPE_WAS_PREEMPTED:
                view.findViewById(R.id.guessWordSubjectResultDialog_cl_answererArea).setVisibility(View.VISIBLE);
                final PendantAvatarView guessWordSubjectResultDialog_pav_answererAvatar = view.findViewById(R.id.guessWordSubjectResultDialog_pav_answererAvatar);
                // With a provider, the avatar is moved over the answerer's on-screen position;
                // without one it is hidden.
                if (mAnswererLocationProvider != null) {
                    Runnable action = () -> {
                        // The margin is the answerer's window position minus the avatar parent's
                        // window position, e.g. parent at (0,100) and answerer at (40,300) give
                        // left 40 and top 200, placing the avatar exactly over the answerer.
                        ViewParent parent = guessWordSubjectResultDialog_pav_answererAvatar.getParent();
                        if (parent instanceof View) {
                            int[] location = new int[2];
                            ((View) parent).getLocationInWindow(location);
                            int xOffset = location[0];
                            int yOffset = location[1];

                            // the same array then receives the answerer's left-top position in the window
                            mAnswererLocationProvider.provideViewLeftTopLocationInWindow(location);
                            ViewGroup.LayoutParams layoutParams = guessWordSubjectResultDialog_pav_answererAvatar.getLayoutParams();
                            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(location[0] - xOffset, location[1] - yOffset, 0, 0);
                                guessWordSubjectResultDialog_pav_answererAvatar.setLayoutParams(layoutParams);
                            }
                        }
                    };
                    // A width above zero means layout has already happened and positions are
                    // valid; otherwise the move waits for the first layout pass.
                    if (guessWordSubjectResultDialog_pav_answererAvatar.getWidth() > 0) {
                        action.run();
                    } else {
                        guessWordSubjectResultDialog_pav_answererAvatar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removing the listener first keeps the move to a single run, even
                                // though later layout passes will follow.
                                guessWordSubjectResultDialog_pav_answererAvatar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                action.run();
                            }
                        });
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the avatar's space in the layout.
                    guessWordSubjectResultDialog_pav_answererAvatar.setVisibility(View.INVISIBLE);
                }

                TextView guessWordSubjectResultDialog_tv_answererScoreOffset = view.findViewById(R.id.guessWordSubjectResultDialog_tv_answererScoreOffset);
                // answerNumber is shown through the score-offset string, while the score itself
                // comes from the answerer entity.
                guessWordSubjectResultDialog_tv_answererScoreOffset.setText(resources.getString(R.string.guess_work_room_result_socre_text, answerNumber));
                TextView guessWordSubjectResultDialog_tv_answererScore = view.findViewById(R.id.guessWordSubjectResultDialog_tv_answererScore);
                guessWordSubjectResultDialog_tv_answererScore.setText(String.valueOf(answerer.getScore()));
                NicknameView guessWordSubjectResultDialog_pav_answererNickname = view.findViewById(R.id.guessWordSubjectResultDialog_pav_answererNickname);
                guessWordSubjectResultDialog_pav_answererNickname.setNickname(answerer);
                guessWordSubjectResultDialog_pav_answererAvatar.displayAvatarByCustomOptions(answerer.getPortrait(), LoadImageUtils.getBuilder(R.drawable.public_default_head)
                        .displayer(new CircleBitmapDisplayer()).build());
                guessWordSubjectResultDialog_pav_answererAvatar.displayPendant(answerer.getPendantUrl());

                guessWordSubjectResultDialog_tv_performerNum = view.findViewById(R.id.guessWordSubjectResultDialog_tv_performerNum);
                guessWordSubjectResultDialog_tv_performerNum.setText(CommonUtils.fromHtml(resources, R.string.guess_work_room_result_performer_text, String.valueOf(performerNumber)));
                guessWordSubjectResultDialog_ll_answererTypeArea = view.findViewById(R.id.guessWordSubjectResultDialog_ll_answererTypeArea);
                guessWordSubjectResultDialog_ll_answererTypeArea.setVisibility(View.VISIBLE);
                guessWordSubjectResultDialog_iv_answererTypeIcon = view.findViewById(R.id.guessWordSubjectResultDialog_iv_answererTypeIcon);
                guessWordSubjectResultDialog_tv_answererTypeName = view.findViewById(R.id.guessWordSubjectResultDialog_tv_answererTypeName);
                // The icon and label show whether the winning answer was typed or spoken.
                if (isTextAnswer) {
                    guessWordSubjectResultDialog_iv_answererTypeIcon.setImageResource(R.drawable.guess_icn_text);
                    guessWordSubjectResultDialog_tv_answererTypeName.setText(R.string.guess_word_game_text_answer);
                } else {
                    guessWordSubjectResultDialog_iv_answererTypeIcon.setImageResource(R.drawable.guess_icn_voice);
                    guessWordSubjectResultDialog_tv_answererTypeName.setText(R.string.guess_word_game_voice_answer);
                }
                break;
        }
        guessWordSubjectResultDialog_ahdav_animationBoard = view.findViewById(R.id.guessWordSubjectResultDialog_ahdav_animationBoard);
        LottieAnimationManager.ins().generateLocalAnimation(openType, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            @Override
            public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
                // Nothing is scaled or played when the overlay is detached or no animation was
                // built; in that case only a tap removes it.
                if (!isShowing() || animationEntity == null) {
                    return;
                }
                float originalWidth = animationEntity.getWidth();
                // Scale factor from animation width to screen width, e.g. an animation 750 wide on
                // a 1080-pixel screen gives 1.44, so the answered subject topMargin becomes
                // (int)(198*1.44*2) = 570 and its text size 57.6 px.
                float rate = DeviceConfig.displayWidthPixels() / originalWidth;
                ViewGroup.LayoutParams layoutParams = guessWordSubjectResultDialog_tv_subjectName.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    // performerNum is bound only on the answered path, so this branch follows
                    // which setup ran, not the animation itself.
                    if (guessWordSubjectResultDialog_tv_performerNum != null) {// 有多少人答对
                        marginLayoutParams.topMargin = (int) (198F * rate * 2F);
                        ViewGroup.LayoutParams layoutParamsPerformer = guessWordSubjectResultDialog_tv_performerNum.getLayoutParams();
                        if (layoutParamsPerformer instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) layoutParamsPerformer).topMargin = (int) (236F * rate * 2F);
                            guessWordSubjectResultDialog_tv_performerNum.setLayoutParams(layoutParamsPerformer);
                        }
                        guessWordSubjectResultDialog_tv_performerNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12F * rate * 2);
                    } else {// 没人答对
                        marginLayoutParams.topMargin = (int) (216F * rate * 2F);
                    }
                    guessWordSubjectResultDialog_tv_subjectName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20F * rate * 2);
                    guessWordSubjectResultDialog_tv_subjectName.setLayoutParams(marginLayoutParams);
                }
                if (guessWordSubjectResultDialog_ll_answererTypeArea != null) {
                    ViewGroup.LayoutParams layoutParamsFromAnswerer3 = guessWordSubjectResultDialog_ll_answererTypeArea.getLayoutParams();
                    if (layoutParamsFromAnswerer3 instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParamsFromAnswerer3;
                        // Adding 0.5 before the cast rounds to the nearest pixel, e.g.
                        // 177*1.44+0.5 = 255.38 gives 255, whereas the doubled values above are
                        // truncated.
                        marginLayoutParams.bottomMargin = (int) (177F * rate + 0.5F);
                        marginLayoutParams.rightMargin = (int) (195F * rate + 0.5F);
                        guessWordSubjectResultDialog_ll_answererTypeArea.setLayoutParams(marginLayoutParams);
                    }
                }
                if (guessWordSubjectResultDialog_iv_answererTypeIcon != null) {
                    ViewGroup.LayoutParams imageIconLayoutParams = guessWordSubjectResultDialog_iv_answererTypeIcon.getLayoutParams();
                    if (imageIconLayoutParams != null) {
                        imageIconLayoutParams.width = imageIconLayoutParams.height = (int) (25F * rate + 0.5F);
                        guessWordSubjectResultDialog_iv_answererTypeIcon.setLayoutParams(imageIconLayoutParams);
                    }
                }
                if (guessWordSubjectResultDialog_tv_answererTypeName != null) {
                    // Text size is rounded to whole pixels here, unlike the subject and performer
                    // sizes.
                    guessWordSubjectResultDialog_tv_answererTypeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (rate * 20.8F + 0.5F));
                }
                guessWordSubjectResultDialog_ahdav_animationBoard.setVisibility(View.VISIBLE);
                guessWordSubjectResultDialog_ahdav_animationBoard.prepareAndPlayAnimation(animationEntity);
                // Reveals the texts partway through playback instead of at the start.
                guessWordSubjectResultDialog_ahdav_animationBoard.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        if (valueAnimator == null) {
                            return;
                        }
                        if (valueAnimator.getAnimatedValue() == null) {
                            return;
                        }
                        // The animated value is read as the animation's fractional progress.
                        Float time = (Float) valueAnimator.getAnimatedValue();
                        switch (openType) {
                            case OPEN_TYPE_TIME_OUT:
                            case OPEN_TYPE_NO_ONE_ANSWERED:
                                if (time > 0.13F) {
                                    // The listener is removed from both the board and the animator
                                    // so the reveal runs only once.
                                    guessWordSubjectResultDialog_ahdav_animationBoard.removeUpdateListener(this);
                                    valueAnimator.removeUpdateListener(this);
                                    guessWordSubjectResultDialog_tv_subjectName.setVisibility(View.VISIBLE);
                                }
                                break;
                            case OPEN_TYPE_ME_RIGHT:
                            case OPEN_TYPE_HE_WAS_RIGHT:
                            case OPEN_TYPE_WAS_PREEMPTED:
                                // The answered layout also reveals the performer line and the
                                // answer-type badge, which are null-checked because only that path
                                // binds them.
                                if (time > 0.13F) {
                                    guessWordSubjectResultDialog_ahdav_animationBoard.removeUpdateListener(this);
                                    valueAnimator.removeUpdateListener(this);
                                    guessWordSubjectResultDialog_tv_subjectName.setVisibility(View.VISIBLE);
                                    if (guessWordSubjectResultDialog_tv_performerNum != null) {
                                        guessWordSubjectResultDialog_tv_performerNum.setVisibility(View.VISIBLE);
                                    }
                                    if (guessWordSubjectResultDialog_ll_answererTypeArea != null) {
                                        guessWordSubjectResultDialog_ll_answererTypeArea.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                        }
                    }
                });
                // The overlay detaches itself when playback ends, so no caller has to dismiss it.
                guessWordSubjectResultDialog_ahdav_animationBoard.addAnimatorListener(new EffectAnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd() {
                        dismiss();
                    }
                });
            }
        });
    }

    /**
     * Instance initialisers run before the constructor body, so this listener already exists when
     * setup calls initView.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            dismiss();
        }

    };

    /**
     * initView runs on every call, so each call binds the views again and requests another
     * animation.
     */
    void setup(VoiceChatRoomMemberEntity answerer, int openType, String subjectName, int performerNum, int answerNumber, boolean isAnswerInText, ViewLocationProvider locationInfoProvider) {
        this.answerText = subjectName;
        this.performerNumber = performerNum;
        this.answerNumber = answerNumber;
        this.mAnswererLocationProvider = locationInfoProvider;
        this.openType = openType;
        this.answerer = answerer;
        this.isTextAnswer = isAnswerInText;
        if (mRootView != null) {
            initView(mRootView);
        }
    }

    void setup(int openType, String subjectName) {
        this.answerText = subjectName;
        this.openType = openType;
        if (mRootView != null) {
            initView(mRootView);
        }
    }

    /**
     * If the view is already in the container, nothing happens; otherwise it is first removed from
     * any other parent, because addView rejects a child that already has a parent.
     */
    @Override
    public void show() {
        if (mRootView != null) {
            ViewGroup container = mContainerReference.get();
            ViewParent parent = mRootView.getParent();
            if (parent == container) {
                return;
            }
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
            // With a collected container the view stays detached and isShowing reports false while
            // the view has a parent.
            if (container != null) {
                container.addView(mRootView);
            }
        }
    }

    @Override
    public void dismiss() {
        // Removes the view from whichever parent holds it; once detached, further calls do
        // nothing.
        if (mRootView != null) {
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
    }

    @Override
    public boolean isShowing() {
        // True only while the root view is a child of the exact container captured at
        // construction.
        return mRootView != null && (mRootView.getParent() == mContainerReference.get());
    }

    @Override
    public Activity provideActivity() {
        // May return null once the activity has been collected.
        return mActivityReference.get();
    }
}
