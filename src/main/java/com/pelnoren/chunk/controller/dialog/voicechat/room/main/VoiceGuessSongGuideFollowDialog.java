/*
 * Shows a follow prompt inside a parent ViewGroup, with the other user's and your own nickname,
 * avatar and beginner icon, plus headline text picked by the other user's gender and by
 * followType. makeDialog builds everything up front. show() attaches the root, grows the content
 * height from zero, schedules a looping Lottie animation, notifies the listener and starts a 6
 * second auto-dismiss countdown. dismiss(), whether from the close button, the follow button or
 * the countdown, runs the same animator in reverse. Its end listener then detaches the root, so
 * isShowing() stays true until the collapse finishes.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.room.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class VoiceGuessSongGuideFollowDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    // 填充后的根视图
    private final View root;
    // 根视图融入动画内容视图
    private final View contentView;

    private final BaseTextView tvGuideFollowTitle1;
    private final ColorfulTextView tvGuideFollowTitle2;
    private final BaseTextView tvGuideFollowTitle3;
    private final ImageView imgPlayerAvatarOther;
    private final ImageView imgPlayerAvatarMe;
    private final FixedSizeAnimationView lottieView;
    private final BaseTextView tvGuideFollow;
    private final NicknameView userNicknameOther;
    private final NicknameView userNicknameMe;

    // 关注用户信息实体
    private final BaseUserEntity followUserEntity;
    // 自己的用户信息实体
    private final BaseUserEntity mySelfUserEntity;

    /**
     * Held weakly so this object does not keep the parent alive; once the parent is collected,
     * show() does nothing.
     */
    private final WeakReference<ViewGroup> mParentRef;

    /**
     * The content's natural height, measured once at construction; the expand animation scales the
     * layout height between 0 and this value.
     */
    private final float mTranslationY;
    /**
     * A single animator from 0 to 1 is run forward by show and reversed by dismiss; isInAnim tells
     * its end listener which direction just finished.
     */
    private final ValueAnimator mAnim;

    // 消除倒计时
    private TimeCountDown mDestroyTimeCount;

    // Last built looping animation, played whenever root gets attached
    private AbsLottieAnimationEntity mLottieEntity;

    /**
     * Shared by both avatars, with public_default_head as the default image.
     */
    private final DisplayImageOptions mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(false)
            .build();

    /**
     * Field initializers run before this body, so onBaseClickListener and the animation listeners
     * already exist when they are attached below.
     */
    private VoiceGuessSongGuideFollowDialog(ViewGroup parent, SongquizUserInformationEntity followUserEntity,
                                            BaseUserEntity mySelfUserEntity, boolean isSelfSongquizBeginner,
                                            int followType, IVoiceGuessSongGuideFollowDialogListener listener) {
        this.mParentRef = new WeakReference<>(parent);
        this.followUserEntity = followUserEntity;
        this.mySelfUserEntity = mySelfUserEntity;
        this.mListener = listener;

        Context context = parent.getContext();
        // Inflating with the parent but attachToRoot false gives root layout params from the
        // parent without adding it; show() adds it later.
        root = LayoutInflater.from(context).inflate(R.layout.dialog_voice_guess_song_guide_follow, parent, false);
        contentView = root.findViewById(R.id.contentView);
        root.setOnClickListener(onBaseClickListener);

        tvGuideFollowTitle1 = (BaseTextView) root.findViewById(R.id.tvGuideFollowTitle1);
        tvGuideFollowTitle2 = (ColorfulTextView) root.findViewById(R.id.tvGuideFollowTitle2);
        tvGuideFollowTitle3 = (BaseTextView) root.findViewById(R.id.tvGuideFollowTitle3);
        ImageView ivClose = (ImageView) root.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(onBaseClickListener);

        this.imgPlayerAvatarOther = (ImageView) root.findViewById(R.id.imgPlayerAvatarOther);
        imgPlayerAvatarOther.setOnClickListener(onBaseClickListener);
        this.imgPlayerAvatarMe = (ImageView) root.findViewById(R.id.imgPlayerAvatarMe);
        imgPlayerAvatarMe.setOnClickListener(onBaseClickListener);
        lottieView = (FixedSizeAnimationView) root.findViewById(R.id.lottieView);
        lottieView.setLoop(true);
        userNicknameOther = (NicknameView) root.findViewById(R.id.userNicknameOther);
        userNicknameMe = (NicknameView) root.findViewById(R.id.userNicknameMe);
        tvGuideFollow = (BaseTextView) root.findViewById(R.id.tvGuideFollow);
        tvGuideFollow.setOnClickListener(onBaseClickListener);

        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's wrap
        // height before attachment. For example, with 300px the animation runs the height from 0
        // to 300.
        contentView.measure(0, 0);
        mTranslationY = contentView.getMeasuredHeight();
        mAnim = ValueAnimator.ofFloat(0f, 1f);
        mAnim.addUpdateListener(mAnimProgressListener);
        mAnim.addListener(mReleaseAnimListener);

        // Runs last because it writes into every view looked up above.
        bindData(followUserEntity, mySelfUserEntity, isSelfSongquizBeginner, followType);
    }

    public static VoiceGuessSongGuideFollowDialog makeDialog(ViewGroup parent, SongquizUserInformationEntity followUserEntity,
                                                             BaseUserEntity mySelfUserEntity, boolean isSelfSongquizBeginner,
                                                             int followType, IVoiceGuessSongGuideFollowDialogListener listener) {
        return new VoiceGuessSongGuideFollowDialog(parent, followUserEntity, mySelfUserEntity, isSelfSongquizBeginner, followType, listener);
    }

    /**
     * followType 2 selects the gift title2 string, the gendered title1 string and animation -75;
     * any other value selects the match title2, the shared title1 and -74. For example, a female
     * user with type 2 gets her_title1, give_gift title2, her_title3 and the follow_her button
     * text. Nothing in this block is bound when followUserEntity is null.
     */
    private void bindData(SongquizUserInformationEntity followUserEntity, BaseUserEntity mySelfUserEntity,
                          boolean isSelfSongquizBeginner, int followType) {
        if (followUserEntity != null) {
            if (followUserEntity.isFemale()) {
                if (followType == 2) {
                    tvGuideFollowTitle1.setText(R.string.guess_song_one_to_one_guide_follow_her_title1);
                } else {
                    tvGuideFollowTitle1.setText(R.string.guess_song_one_to_one_guide_follow_title1);
                }
                tvGuideFollowTitle3.setText(R.string.guess_song_one_to_one_guide_follow_her_title3);
                tvGuideFollow.setText(R.string.guess_song_one_to_one_guide_follow_her);
            } else {
                if (followType == 2) {
                    tvGuideFollowTitle1.setText(R.string.guess_song_one_to_one_guide_follow_him_title1);
                } else {
                    tvGuideFollowTitle1.setText(R.string.guess_song_one_to_one_guide_follow_title1);
                }
                tvGuideFollowTitle3.setText(R.string.guess_song_one_to_one_guide_follow_him_title3);
                tvGuideFollow.setText(R.string.guess_song_one_to_one_guide_follow_him);
            }
            if (followType == 2) {
                tvGuideFollowTitle2.setText(R.string.guess_song_one_to_one_guide_follow_give_gift_color_title2);
            } else {
                tvGuideFollowTitle2.setText(R.string.guess_song_one_to_one_guide_follow_match_color_title2);
            }
            userNicknameOther.setNickname(followUserEntity);
            if (followUserEntity.isSongquizBeginner()) {
                // The beginner icon gets explicit 13dp square bounds converted to pixels, since a
                // drawable draws within its bounds; if the drawable cannot be loaded, no icon is
                // set.
                Drawable drawable = ContextCompat.getDrawable(userNicknameOther.getContext(), R.drawable.public_icn_tiro_seedling);
                if (drawable != null) {
                    int size = DipPxConversion.dip2px(13f);
                    drawable.setBounds(0, 0, size, size);
                    userNicknameOther.setExtraIcon(drawable);
                }
            } else {
                // Clears any icon so the beginner mark only appears for beginners.
                userNicknameOther.setExtraIcon(null);
            }
            ImageLoader.ins().displayImage(followUserEntity.getPortrait(), imgPlayerAvatarOther, mAvatarOptions);
        }
        if (mySelfUserEntity != null) {
            userNicknameMe.setNickname(mySelfUserEntity);
            // Your own beginner state comes from the caller's flag, not from the entity.
            if (isSelfSongquizBeginner) {
                Drawable drawable = ContextCompat.getDrawable(userNicknameMe.getContext(), R.drawable.public_icn_tiro_seedling);
                if (drawable != null) {
                    int size = DipPxConversion.dip2px(13f);
                    drawable.setBounds(0, 0, size, size);
                    userNicknameMe.setExtraIcon(drawable);
                }
            } else {
                userNicknameMe.setExtraIcon(null);
            }
            ImageLoader.ins().displayImage(mySelfUserEntity.getPortrait(), imgPlayerAvatarMe, mAvatarOptions);
        }
        if (followType == 2) {
            // The result is stored so show() can play it if it arrives first. If the dialog is
            // already showing, play starts 300ms later, and isShowing is checked again because the
            // dialog may have been removed during that delay.
            LottieAnimationManager.ins().generateLocalAnimation(-75, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                @Override
                public void onBuildFinished(final AbsLottieAnimationEntity animationEntity) {
                    mLottieEntity = animationEntity;
                    if (animationEntity != null && isShowing()) {
                        lottieView.postDelayed(() -> {
                            if (isShowing()) {
                                lottieView.prepareAndPlayAnimation(animationEntity);
                            }
                        }, 300L);
                    }
                }
            });
        } else {
            LottieAnimationManager.ins().generateLocalAnimation(-74, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                @Override
                public void onBuildFinished(final AbsLottieAnimationEntity animationEntity) {
                    mLottieEntity = animationEntity;
                    if (animationEntity != null && isShowing()) {
                        lottieView.postDelayed(() -> {
                            if (isShowing()) {
                                lottieView.prepareAndPlayAnimation(animationEntity);
                            }
                        }, 300L);
                    }
                }
            });
        }
    }

    /**
     * Acts only when root is detached and the parent still exists, so repeated calls never add
     * root twice. Otherwise it adds root, expands it, schedules the stored animation, notifies the
     * listener, then starts the countdown.
     */
    @Override
    public void show() {
        if (root.getParent() == null) {
            ViewGroup parent = mParentRef.get();
            if (parent != null) {
                parent.addView(root);
                startInAnim();
                final AbsLottieAnimationEntity entity = mLottieEntity;
                if (entity != null) {
                    lottieView.postDelayed(() -> {
                        if (isShowing()) {
                            lottieView.prepareAndPlayAnimation(entity);
                        }
                    }, 300L);
                }
                IVoiceGuessSongGuideFollowDialogListener listener = mListener;
                if (listener != null) {
                    listener.onDialogShow();
                }
                // 6000ms with 1000ms ticks; only onFinish matters, and it calls dismiss().
                startTimeCountDown(6 * 1000L);
            }
        }
    }

    /**
     * The collapse starts only while attached, and root is removed when it ends. The listener is
     * cleared before it is notified, so onDialogDismiss fires at most once and later clicks reach
     * no listener.
     */
    @Override
    public void dismiss() {
        if (root.getParent() != null) {
            startOutAnim();
        }
        IVoiceGuessSongGuideFollowDialogListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onDialogDismiss();
        }
    }

    /**
     * Cancels any earlier countdown so at most one can call dismiss().
     */
    private void startTimeCountDown(long millisFuture) {
        if (mDestroyTimeCount != null) {
            mDestroyTimeCount.cancel();
            mDestroyTimeCount = null;
        }
        mDestroyTimeCount = new TimeCountDown(millisFuture, 1000L);
        mDestroyTimeCount.setOnTimeCountListener(new TimeCountDown.ITimeCount() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                dismiss();
            }
        });
        mDestroyTimeCount.start();
    }

    /**
     * True from startInAnim until startOutAnim, so start and reverse each run once per show. The
     * end listener reads it to tell an expand from a collapse.
     */
    private boolean isInAnim;

    private void startInAnim() {
        if (!isInAnim) {
            isInAnim = true;
            mAnim.start();
        }
    }

    private void startOutAnim() {
        if (isInAnim) {
            isInAnim = false;
            // Reversing plays the fraction back down to 0, so an expand still in progress
            // collapses from where it is.
            mAnim.reverse();
        }
    }

    /**
     * Showing means attached to a parent, which stays true through the collapse animation.
     */
    @Override
    public boolean isShowing() {
        return root.getParent() != null;
    }

    @Override
    public Activity provideActivity() {
        // Returns null when root's context is not an Activity, for example when it is wrapped.
        Context context = root.getContext();
        return context instanceof Activity ? ((Activity) context) : null;
    }

    // Dialog监听接口
    private IVoiceGuessSongGuideFollowDialogListener mListener;

    /********************************
     * 事件监听********************************/

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            // The close button only dismisses. The follow button notifies and then dismisses. The
            // two avatars only notify and leave the dialog open.
            if (v.getId() == R.id.ivClose) {
                dismiss();
            } else if (v.getId() == R.id.tvGuideFollow) {
                // Read into a local before dismiss() clears mListener.
                IVoiceGuessSongGuideFollowDialogListener listener = mListener;
                if (listener != null) {
                    listener.onFollowUser(followUserEntity);
                }
                dismiss();
            } else if (v.getId() == R.id.imgPlayerAvatarOther) {
                IVoiceGuessSongGuideFollowDialogListener listener = mListener;
                if (listener != null) {
                    listener.onOpenUserPanel(followUserEntity);
                }
            } else if (v.getId() == R.id.imgPlayerAvatarMe) {
                IVoiceGuessSongGuideFollowDialogListener listener = mListener;
                if (listener != null) {
                    listener.onOpenUserPanel(mySelfUserEntity);
                }
            }
        }
    };

    /********************************
     * 动画********************************/

    private final Animator.AnimatorListener mReleaseAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Called at the end of both directions; only after a reverse (isInAnim false) is root
            // detached and the countdown stopped.
            if (!isInAnim) {
                ViewParent parent = root.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(root);
                }
                if (mDestroyTimeCount != null) {
                    mDestroyTimeCount.cancel();
                    mDestroyTimeCount = null;
                }
            }
        }
    };
    private final ValueAnimator.AnimatorUpdateListener mAnimProgressListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // The fraction runs from 0 to 1 on show and from 1 back to 0 on reverse; with a 300px
            // content height, 0.5 gives a height of 150.
            float progress = animator.getAnimatedFraction();
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = (int) (mTranslationY * progress);
            // At full expansion the height switches to WRAP_CONTENT so the content can resize to
            // its later measurements.
            if (progress == 1f) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            contentView.requestLayout();
        }
    };

    /********************************
     * end for 动画********************************/

    public interface IVoiceGuessSongGuideFollowDialogListener {

        /**
         * Receives the other user or yourself, depending on which avatar was tapped.
         */
        void onOpenUserPanel(BaseUserEntity userEntity);

        /**
         * Called with the other user just before dismissal.
         */
        void onFollowUser(BaseUserEntity userEntity);

        /**
         * Called after root is added, before the countdown starts.
         */
        void onDialogShow();

        /**
         * Called at most once, when dismiss() first runs, even if the dialog was never attached.
         */
        void onDialogDismiss();

    }

    /**
     * Fixed priority value handed to DialogHint.
     */
    @Override
    public int providePriority() {
        return 200;
    }

}
