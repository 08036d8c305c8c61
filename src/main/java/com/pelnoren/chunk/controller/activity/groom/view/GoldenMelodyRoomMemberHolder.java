/*
 * Drives one member slot inflated from a layout. The slot shows a bound member (portrait,
 * nickname, pass count and shadow), an idle-space image, an addable-space image or a "more
 * members" tile, and turns each avatar click into one listener callback chosen by that state.
 * Three fields decide what is drawn: mUser, isMoreMemberMode and showAddableSpace, which the two
 * permission setters keep equal to canShowAddableSpace && hasOperatePermission. Two animations run
 * on the slot: a delayed scale pulse on the pass-count label, and a fade in, hold and fade out of
 * the try-grab label together with the lucky-number image. The label's attach state is tracked so
 * that a detached slot ends its pulse and a pulse waiting for layout is skipped.
 */
package com.pelnoren.chunk.controller.activity.groom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabCampaignRoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;
import com.pelnoren.party.R;

public class GoldenMelodyRoomMemberHolder {
    private final View mRoot;
    /**
     * Image URIs for the non-member states, passed to ImageLoader without mAvatarOptions; only
     * member portraits use those options.
     */
    private final String mIdleSpaceAvatar;
    private final String mAddableSpaceAvatar;
    private final String mMoreSpaceAvatar;
    private final DisplayImageOptions mAvatarOptions =
            LoadImageUtils.getBuilder(R.drawable.public_default_head)
                    .setDuplicateLoadUriToDisplay(false)
                    .displayer(new CircleBitmapDisplayer())
                    .build();

    private ImageView goldenMelodyRoomJudgePart_iv_luckyNumber;
    private ImageView goldenMelodyRoomJudgePart_iv_avatar;
    private NicknameView goldenMelodyRoomJudgePart_tv_nickname;
    private TextView goldenMelodyRoomJudgePart_tv_grabPassedCount;
    private TextView goldenMelodyRoomJudgePart_tv_tryGrabed;
    private View goldenMelodyRoomJudgePart_v_grabPassedCountBg;
    private View goldenMelodyRoomJudgePart_v_avatarShadow;

    private GoldenMelodyRoomJudgeHolderListener mListener;
    /**
     * Copies mListener to a local so the null check and the call use one reference. On the avatar,
     * the more tile wins first, then a bound member, then the idle space if the user may operate
     * and adding is allowed. With no user and no permission, a click does nothing.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            GoldenMelodyRoomJudgeHolderListener listener = mListener;

            if(listener != null) {
                switch (v.getId()) {
                    case R.id.goldenMelodyRoomJudgePart_iv_avatar:
                        if(isMoreMemberMode) {
                            listener.onMoreMembersClicked();
                        } else if(mUser != null) {
                            listener.onJudgeAvatarClicked(mUser);
                        } else if(hasOperatePermission && canShowAddableSpace) {
                            listener.onIdleSpaceClicked();
                        }
                        break;
                }
            }
        }
    };

    private boolean hasOperatePermission;
    /**
     * Derived flag; both setters recompute it and redraw only when its old and new values differ.
     */
    private boolean showAddableSpace;
    private boolean canShowAddableSpace;
    /**
     * Still stored while in more-members mode, because setUser keeps it there, so
     * changedToUserMode can render it later.
     */
    private GoldenMelodyRoomMembersUserEntity mUser;
    private boolean isMoreMemberMode;


    /**
     * Inflates without attaching, so the caller must add getRootView() to a parent itself.
     */
    public GoldenMelodyRoomMemberHolder(ViewGroup parent) {
        mRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_golden_melody_room_judge, parent, false);
        mIdleSpaceAvatar = "";
        mAddableSpaceAvatar = "drawable://2131235400";
        mMoreSpaceAvatar = "drawable://2131235406";
        
        bindViews(mRoot);
    }

    public void setListener(GoldenMelodyRoomJudgeHolderListener listener) {
        mListener = listener;
    }


    public View getRootView() {
        return mRoot;
    }

    private void bindViews(View root) {
        goldenMelodyRoomJudgePart_iv_avatar = root.findViewById(R.id.goldenMelodyRoomJudgePart_iv_avatar);
        goldenMelodyRoomJudgePart_iv_luckyNumber = root.findViewById(R.id.goldenMelodyRoomJudgePart_iv_luckyNumber);
        goldenMelodyRoomJudgePart_tv_nickname = root.findViewById(R.id.goldenMelodyRoomJudgePart_tv_nickname);
        goldenMelodyRoomJudgePart_tv_grabPassedCount = root.findViewById(R.id.goldenMelodyRoomJudgePart_tv_grabPassedCount);
        goldenMelodyRoomJudgePart_tv_tryGrabed = root.findViewById(R.id.goldenMelodyRoomJudgePart_tv_tryGrabed);
        goldenMelodyRoomJudgePart_v_grabPassedCountBg = root.findViewById(R.id.goldenMelodyRoomJudgePart_v_grabPassedCountBg);
        goldenMelodyRoomJudgePart_v_avatarShadow = root.findViewById(R.id.goldenMelodyRoomJudgePart_v_avatarShadow);
        goldenMelodyRoomJudgePart_iv_avatar.setOnClickListener(mClickListener);
        // The label's attach state stands for the slot's: detaching ends the pulse at once, and
        // the flag lets a pulse that is waiting for layout skip starting after the label has left
        // the window.
        goldenMelodyRoomJudgePart_tv_grabPassedCount.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                isAttachedToWindow = true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                isAttachedToWindow = false;
                stopPassedTimesAnim();
            }
        });
    }

    private boolean isAttachedToWindow;
    /**
     * Redraws only when showAddableSpace flips, and refreshAvatar then acts only on an empty slot
     * in user mode. For example, with canShowAddableSpace false, granting permission leaves the
     * flag false and draws nothing.
     */
    public void setOperatePermission(boolean hasPermission) {
        if (hasOperatePermission != hasPermission) {
            hasOperatePermission = hasPermission;

            final boolean showAddableSpace = this.showAddableSpace;

            this.showAddableSpace = canShowAddableSpace && hasOperatePermission;
            if(this.showAddableSpace != showAddableSpace) {
                refreshAvatar();
            }
        }
    }

    /**
     * Mirror of setOperatePermission for the other input. With permission held, turning this on
     * flips showAddableSpace to true and an empty slot switches to the addable image.
     */
    public void setCanShowAddableSpace(boolean able) {
        if (canShowAddableSpace != able) {
            canShowAddableSpace = able;

            final boolean showAddableSpace = this.showAddableSpace;

            this.showAddableSpace = canShowAddableSpace && hasOperatePermission;
            if(this.showAddableSpace != showAddableSpace) {
                refreshAvatar();
            }
        }
    }

    /**
     * A null user goes to clearUser. In more-members mode the user is only stored and the more
     * tile stays. In user mode both animations are ended first so that neither finishes with the
     * previous member's data, and then every member view is rebound.
     */
    public void setUser(GoldenMelodyRoomMembersUserEntity user) {
        if (user != null) {
            mUser = user;

            if (!isMoreMemberMode) {
                resetTryGrabAnim();
                stopPassedTimesAnim();

                goldenMelodyRoomJudgePart_tv_nickname.setNickname(mUser);
                ImageLoader.ins().displayImage(mUser.getPortrait(), goldenMelodyRoomJudgePart_iv_avatar, mAvatarOptions);

                int passedTimes = user.getGrabPassedTimes();
                // A positive count shows the label and its background using the plural string; for
                // example, 3 passes formats with quantity 3. Zero or a negative count hides both.
                if (passedTimes > 0) {
                    goldenMelodyRoomJudgePart_tv_grabPassedCount.setText(goldenMelodyRoomJudgePart_tv_grabPassedCount.getContext().getResources().getQuantityString(
                            R.plurals.golden_melody_room_succeed_count_format, passedTimes, passedTimes));
                    goldenMelodyRoomJudgePart_tv_grabPassedCount.setVisibility(View.VISIBLE);
                    goldenMelodyRoomJudgePart_v_grabPassedCountBg.setVisibility(View.VISIBLE);
                } else {
                    goldenMelodyRoomJudgePart_tv_grabPassedCount.setVisibility(View.GONE);
                    goldenMelodyRoomJudgePart_v_grabPassedCountBg.setVisibility(View.GONE);
                }
                goldenMelodyRoomJudgePart_v_avatarShadow.setVisibility(View.VISIBLE);
            }
        } else {
            clearUser();
        }
    }

    /**
     * Does nothing when no user is bound, so it never redraws an already empty slot. In
     * more-members mode it only drops the reference.
     */
    public void clearUser() {
        if (mUser != null) {
            mUser = null;

            if (!isMoreMemberMode) {
                goldenMelodyRoomJudgePart_tv_nickname.setNickname(null);
                goldenMelodyRoomJudgePart_tv_grabPassedCount.setVisibility(View.GONE);
                goldenMelodyRoomJudgePart_v_grabPassedCountBg.setVisibility(View.GONE);
                goldenMelodyRoomJudgePart_v_avatarShadow.setVisibility(View.GONE);
                // Chooses by the same combined flag as refreshAvatar.
                ImageLoader.ins().displayImage(showAddableSpace ? mAddableSpaceAvatar : mIdleSpaceAvatar,
                        goldenMelodyRoomJudgePart_iv_avatar);
            }
        }
    }

    /**
     * mUser is kept here so that changedToUserMode can restore it; only the try-grab run is
     * cancelled.
     */
    public void changedToMoreMemberMode() {
        isMoreMemberMode = true;
        goldenMelodyRoomJudgePart_tv_grabPassedCount.setVisibility(View.GONE);
        goldenMelodyRoomJudgePart_v_grabPassedCountBg.setVisibility(View.GONE);
        goldenMelodyRoomJudgePart_v_avatarShadow.setVisibility(View.GONE);
        goldenMelodyRoomJudgePart_tv_nickname.setNickname(R.string.member_str, null, 0f);
        ImageLoader.ins().displayImage(mMoreSpaceAvatar, goldenMelodyRoomJudgePart_iv_avatar);

        resetTryGrabAnim();
    }

    /**
     * With no held user, setUser(null) would reach clearUser, which does nothing while mUser is
     * null, so the empty slot's nickname and avatar are drawn here directly. A held user is
     * re-rendered in full by setUser, which sets mUser again.
     */
    public void changedToUserMode() {
        isMoreMemberMode = false;

        GoldenMelodyRoomMembersUserEntity user = mUser;
        mUser = null;
        if (user == null) {
            goldenMelodyRoomJudgePart_tv_nickname.setNickname(null);
            refreshAvatar();
        }
        setUser(user);
    }

    public boolean isMoreMemberMode() {
        return isMoreMemberMode;
    }

    /**
     * A portrait or the more tile must not be overwritten by a placeholder.
     */
    private void refreshAvatar() {
        if (mUser == null && !isMoreMemberMode) {
            ImageLoader.ins().displayImage(showAddableSpace ? mAddableSpaceAvatar : mIdleSpaceAvatar,
                    goldenMelodyRoomJudgePart_iv_avatar);
        }
    }

    /**
     * Starts at once if the label is laid out. Otherwise, for example right after setUser switched
     * it from GONE to VISIBLE, it waits for the first layout with a positive width. Before
     * starting, it rechecks attachment, visibility and the user id, since the holder may have been
     * rebound meanwhile.
     */
    public void playPassedTimesAnim() {
        final GoldenMelodyRoomMembersUserEntity user = mUser;
        if (user != null && goldenMelodyRoomJudgePart_tv_grabPassedCount.getVisibility() == View.VISIBLE) {
            if (ViewCompat.isLaidOut(goldenMelodyRoomJudgePart_tv_grabPassedCount)) {
                startPassedTimesAnim();
            } else {
                goldenMelodyRoomJudgePart_tv_grabPassedCount.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (right - left > 0) {
                            goldenMelodyRoomJudgePart_tv_grabPassedCount.removeOnLayoutChangeListener(this);

                            if (isAttachedToWindow
                                    && mUser != null
                                    && mUser.getUserId() == user.getUserId()
                                    && goldenMelodyRoomJudgePart_tv_grabPassedCount.getVisibility() == View.VISIBLE) {
                                startPassedTimesAnim();
                            }
                        }
                    }
                });
            }
        }
    }

    private ObjectAnimator mPassedTimesAnim;

    /**
     * Reads the count from mUser at call time; a count of zero or less returns without animating.
     */
    private void startPassedTimesAnim() {
        final GoldenMelodyRoomMembersUserEntity user = mUser;
        final int passedTimes = user == null ? 0 : user.getGrabPassedTimes();

        if(passedTimes <= 0) return;

        // Ends any earlier run first; its end listener sets its own final text before this run
        // shows the reduced count.
        stopPassedTimesAnim();

        // The label first shows one less than the real count, then switches to the real count at
        // 150 ms into the scale, when scale has shrunk to 0 and returns toward 1. For 3 passes:
        // "2" before that point, "3" after. With one pass the label starts empty.
        int processingPassedTimes = passedTimes - 1;
        if(processingPassedTimes > 0) {
            goldenMelodyRoomJudgePart_tv_grabPassedCount.setText(goldenMelodyRoomJudgePart_tv_grabPassedCount.getContext().getResources().getQuantityString(
                    R.plurals.golden_melody_room_succeed_count_format, processingPassedTimes, processingPassedTimes));
        } else {
            goldenMelodyRoomJudgePart_tv_grabPassedCount.setText("");
        }

        // Six evenly spaced keyframes over 750 ms with a linear interpolator give 150 ms per step:
        // 0 at 150 ms, back to 1 at 300, 1.7 at 450, 1.3 at 600, and 1 at 750. With the 500 ms
        // start delay, the pulse ends 1250 ms after start().
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX",
                1, 0, 1, 1.7f, 1.3f, 1);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY",
                1, 0, 1, 1.7f, 1.3f, 1);
        mPassedTimesAnim = ObjectAnimator.ofPropertyValuesHolder(goldenMelodyRoomJudgePart_tv_grabPassedCount, holderX, holderY);
        mPassedTimesAnim.setInterpolator(new LinearInterpolator());
        mPassedTimesAnim.setDuration(750);
        mPassedTimesAnim.setStartDelay(500);
        mPassedTimesAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Per-run flag so that the real count is set once, on the first frame at or past 150
            // ms.
            boolean textChanged = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!textChanged && animation.getCurrentPlayTime() >= 150) {
                    textChanged = true;
                    goldenMelodyRoomJudgePart_tv_grabPassedCount.setText(goldenMelodyRoomJudgePart_tv_grabPassedCount.getContext().getResources().getQuantityString(
                            R.plurals.golden_melody_room_succeed_count_format, passedTimes, passedTimes));
                }
            }
        });
        mPassedTimesAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // Clears the field only if it still refers to this run, so that ending an older
                // run cannot drop a newer one.
                if (mPassedTimesAnim == animation) {
                    mPassedTimesAnim = null;
                }
                // Also reached when a run is cut short before 150 ms, where the update listener
                // never set the real count.
                goldenMelodyRoomJudgePart_tv_grabPassedCount.setText(goldenMelodyRoomJudgePart_tv_grabPassedCount.getContext().getResources().getQuantityString(
                        R.plurals.golden_melody_room_succeed_count_format, passedTimes, passedTimes));
            }
        });

        mPassedTimesAnim.start();
    }

    /**
     * end() rather than cancel(), so the end listener runs and scale jumps to its last keyframe of
     * 1.
     */
    private void stopPassedTimesAnim() {
        if (mPassedTimesAnim != null) {
            mPassedTimesAnim.end();
        }
        mPassedTimesAnim = null;
    }

    /**
     * False in more-members mode even when a user is held, because that user is not on screen.
     */
    public boolean isDisplayingUser(int userId) {
        if (!isMoreMemberMode && mUser != null) {
            return mUser.getUserId() == userId;
        }

        return false;
    }

    /**
     * Each call starts over after resetTryGrabAnim. The label fades in for 250 ms, with both views
     * made visible on start, then holds for 1750 ms as the second animator's start delay, and
     * fades out for 250 ms, about 2250 ms in all. After that, both views are hidden.
     */
    public void displayTryGrabAnim(int luckyNumber) {
        resetTryGrabAnim();

        goldenMelodyRoomJudgePart_iv_luckyNumber.setImageResource(GoldenMelodyGrabCampaignRoomConfig.Utils.getDiceImageRes(luckyNumber));

        mTryGrabAnim = ObjectAnimator.ofFloat(goldenMelodyRoomJudgePart_tv_tryGrabed, "alpha", 0f, 1f);
        mTryGrabAnim.setDuration(250);
        mTryGrabAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                goldenMelodyRoomJudgePart_tv_tryGrabed.setVisibility(View.VISIBLE);
                goldenMelodyRoomJudgePart_iv_luckyNumber.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // The field now points at the fade-out, so resetTryGrabAnim can still stop the
                // chain during the hold.
                mTryGrabAnim = ObjectAnimator.ofFloat(goldenMelodyRoomJudgePart_tv_tryGrabed, "alpha", 1f, 0f);
                mTryGrabAnim.setDuration(250);
                mTryGrabAnim.setStartDelay(1750);
                mTryGrabAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeAllListeners();
                        goldenMelodyRoomJudgePart_tv_tryGrabed.setVisibility(View.GONE);
                        goldenMelodyRoomJudgePart_iv_luckyNumber.setVisibility(View.GONE);
                        mTryGrabAnim = null;
                    }
                });

                mTryGrabAnim.addUpdateListener(mTryGrabLuckyNumberProgressSyncListener);
                mTryGrabAnim.start();
            }
        });

        mTryGrabAnim.addUpdateListener(mTryGrabLuckyNumberProgressSyncListener);
        mTryGrabAnim.start();
    }

    private void resetTryGrabAnim() {
        if (mTryGrabAnim != null) {
            // Listeners are removed before end() so that ending the fade-in does not start the
            // fade-out; the views are then hidden and the image cleared here instead.
            mTryGrabAnim.removeAllListeners();
            mTryGrabAnim.end();
            mTryGrabAnim = null;
            goldenMelodyRoomJudgePart_tv_tryGrabed.setVisibility(View.GONE);
            goldenMelodyRoomJudgePart_iv_luckyNumber.setVisibility(View.GONE);

            if(goldenMelodyRoomJudgePart_iv_luckyNumber.getDrawable() != null) {
                goldenMelodyRoomJudgePart_iv_luckyNumber.setImageDrawable(null);
            }
        }
    }

    private ObjectAnimator mTryGrabAnim;
    /**
     * Copies the label animator's current alpha onto the lucky-number image so that both fade
     * together in each phase.
     */
    private final ValueAnimator.AnimatorUpdateListener mTryGrabLuckyNumberProgressSyncListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (goldenMelodyRoomJudgePart_iv_luckyNumber != null) {
                goldenMelodyRoomJudgePart_iv_luckyNumber.setAlpha((float) animation.getAnimatedValue());
            }
        }
    };


    /**
     * The click listener calls exactly one of these per click, and onJudgeAvatarClicked receives
     * the bound member.
     */
    public interface GoldenMelodyRoomJudgeHolderListener {
        void onJudgeAvatarClicked(BaseUserEntity user);
        void onMoreMembersClicked();
        void onIdleSpaceClicked();
    }

}
