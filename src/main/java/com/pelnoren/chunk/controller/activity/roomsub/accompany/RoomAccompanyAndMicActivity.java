/*
 * Shows a room's mic queue and its song picker as two swipeable pages, with page 0 holding the
 * mic-sequence fragment and page 1 an accompaniment fragment chosen by the room's restriction
 * mode. One of three static launchers starts it, and the presenter reads the intent extras and
 * calls back into onInitViewTitle and onInitViewPager to build the title and pager. The fragments
 * report song picks, host picks and replacements through listener callbacks. Those callbacks
 * switch pages, pass data between the two fragments and play a short avatar animation that raises
 * the mic count shown in the title. Scrolling the pager drives a MotionLayout's progress so the
 * tab indicator follows the finger.
 */
package com.pelnoren.chunk.controller.activity.roomsub.accompany;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.dialog.accompany.AccompanyDuetGuideDialog;
import com.pelnoren.chunk.controller.fragment.accompany.AccompanyFragment;
import com.pelnoren.chunk.controller.fragment.accompany.AccompanyRestrictFragment;
import com.pelnoren.chunk.controller.fragment.accompany.IRoomAccompanyListener;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;
import com.pelnoren.party.R;

/**
 * 房间内合唱团跟点歌台
 */
public class RoomAccompanyAndMicActivity extends BaseMVPFrameActivity<RoomAccompanyAndMicContract.IPresenter, RoomAccompanyAndMicContract.IModel> implements RoomAccompanyAndMicContract.IView, RoomMicSequenceFragment.RoomMicSequenceFragmentListener, IRoomAccompanyListener, IRefreshBindParent {

    /**
     * Avatar display options with the default avatar drawable as placeholder and exact scaling;
     * used only when onReceivedSongMicSuccess loads a remote avatar URL.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
            .imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * Index of the visible page, 0 for the mic queue and 1 for the song picker; set from the
     * presenter's start index and on each page selection, and read by the tab click handler to
     * skip re-selecting the current page.
     */
    private int mCurrentIndex = 0;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private MotionLayout motionLayout;
    private BaseTextView tvMicTitle, tvAccompanyTitle;
    private ViewPager2 viewPager2;
    /**
     * Set when the adapter creates each page and null until then; accompanyFragment holds either
     * an AccompanyFragment or an AccompanyRestrictFragment, so every caller checks its type before
     * casting.
     */
    private RoomMicSequenceFragment micSequenceFragment;
    private Fragment accompanyFragment;
    /**
     * Count shown in the mic title; replaced by onInitViewTitle and updateMicNum, and raised by
     * one in onReceivedUpdateMicNum and once per startSongMicAni call.
     */
    private int mCurrentMicCount;
    //动画控件相关
    private View animationRootView;
    private ImageView imgSingerAvatar;

    /**
     * Combined avatar and title animation, built lazily on the first startSongMicAni call and
     * reused after that.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * Writes the keys the presenter reads at creation: the operation as its enum ordinal, the
     * restrict mode's server value (only when a mode is given), the mic count and the start page,
     * so currentIndex 1 opens on the song picker.
     */
    public static void openAccompanyAndMicActivity(Activity activity, AccompanyOperateEnum operateEnum, RoomConfig.RoomRestrictMode roomRestrictMode, int micNum, int currentIndex) {
        try {
            Intent intent = new Intent(activity, RoomAccompanyAndMicActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("accompany_operate", operateEnum.ordinal());
            if (roomRestrictMode != null) {
                extras.putInt("room_sing_restrict", roomRestrictMode.serverTypeValue);
            }
            extras.putInt("room_mic_num", micNum);
            extras.putInt("room_mic_and_accompany_index", currentIndex);
            intent.putExtras(extras);
            activity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Writes only the restrict-mode key, which the presenter's new-intent handling uses to rebuild
     * the pager; overridePendingTransition(0, 0) removes the switch animation.
     */
    public static void openAccompanyAndMicActivityOfRoomModeChange(Activity activity, RoomConfig.RoomRestrictMode roomRestrictMode) {
        try {
            Intent intent = new Intent(activity, RoomAccompanyAndMicActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle extras = new Bundle();
            extras.putInt("room_sing_restrict", roomRestrictMode.serverTypeValue);
            intent.putExtras(extras);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {

        }
    }

    /**
     * Parcels the replace response under its own key; on a new intent the presenter forwards the
     * response's task to onReceivedSwitchMicPage, which returns to the mic queue.
     */
    public static void openAccompanyAndMicActivityOfReplace(Activity activity, ReplaceMicQueueResponseEntity responseEntity) {
        try {
            Intent intent = new Intent(activity, RoomAccompanyAndMicActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle extras = new Bundle();
            extras.putParcelable("room_mic_and_accompany_replace_song", responseEntity);
            intent.putExtras(extras);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {

        }
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    /**
     * Plays the bottom-to-top entrance after base init; finish plays the opposite top-to-bottom
     * exit.
     */
    @Override
    protected void onInitFuture() {
        super.onInitFuture();
        animBottomToTopJustSelf();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // Makes the status bar translucent before the layout is set, so the title is offset below
        // by the status bar height when the platform allows it.
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.activity_room_and_mic_accompany_layout);
        findViewById(R.id.imgClose).setOnClickListener(mOnBaseClickListener);
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);
        motionLayout = findViewById(R.id.motionLayout);
        tvMicTitle = findViewById(R.id.tvMicTitle);
        tvAccompanyTitle = findViewById(R.id.tvAccompanyTitle);
        tvMicTitle.setOnClickListener(mOnBaseClickListener);
        tvAccompanyTitle.setOnClickListener(mOnBaseClickListener);
        viewPager2 = findViewById(R.id.viewPager2);
        View titleView = findViewById(R.id.titleView);
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(titleView.getContext());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            titleView.setLayoutParams(layoutParams);
        }
        animationRootView = findViewById(R.id.animationRootView);
        imgSingerAvatar = findViewById(R.id.imgSingerAvatar);
        // With only two pages, an offscreen limit of 1 keeps both fragments alive while either
        // page is visible.
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Maps the pager scroll onto the motion transition; half-way from page 0 to page 1
                // gives progress 0 + 0.5 = 0.5.
                motionLayout.setProgress(position + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                motionLayout.setProgress(position);
                mCurrentIndex = position;
                showCurrentTabView(position);
                // Returning to the mic queue stops any song preview and clears the pending replace
                // target, so the next visit to the picker starts a normal pick.
                if (position == 0) {
                    if (accompanyFragment instanceof AccompanyFragment) {
                        ((AccompanyFragment) accompanyFragment).onStopPlayback();
                        ((AccompanyFragment) accompanyFragment).setReplaceSong(null);
                    } else if (accompanyFragment instanceof AccompanyRestrictFragment) {
                        ((AccompanyRestrictFragment) accompanyFragment).onStopPlayback();
                        ((AccompanyRestrictFragment) accompanyFragment).setReplaceSong(null);
                    }
                }
            }
        });
    }


    @Override
    protected RoomAccompanyAndMicContract.IPresenter providePresenter() {
        return new RoomAccompanyAndMicPresenter();
    }

    @Override
    protected RoomAccompanyAndMicContract.IModel provideModel() {
        return new RoomAccompanyAndMicModel();
    }

    @Override
    public void onInitViewTitle(int micNum) {
        mCurrentMicCount = micNum;
        setMicTitle(micNum);
    }

    @Override
    public void onInitViewPager(AccompanyOperateEnum operateEnum, RoomConfig.RoomRestrictMode mode, int currentIndex) {
        mCurrentIndex = currentIndex;
        // Fixed two-page adapter whose createFragment stores each page in a field, so the activity
        // can later call into the fragments directly.
        FragmentStateAdapter fragmentStateAdapter = new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return 2;
            }

            @Override
            public Fragment createFragment(int position) {
                Fragment fragment;
                if (position == 0) {
                    micSequenceFragment = RoomMicSequenceFragment.newInstance()
                            .setListener(RoomAccompanyAndMicActivity.this);
                    fragment = micSequenceFragment;
                } else {
                    // Singers and Songs restriction modes get the restricted picker, which is also
                    // given the mode; every other mode gets the plain picker.
                    switch (mode) {
                        case Singers:
                        case Songs:
                            accompanyFragment = AccompanyRestrictFragment.newInstance(operateEnum, null, mode).setRoomAccompanyListener(RoomAccompanyAndMicActivity.this);
                            break;
                        default:
                            accompanyFragment = AccompanyFragment.newInstance(operateEnum, null, 2).setRoomAccompanyListener(RoomAccompanyAndMicActivity.this);
                            break;

                    }
                    fragment = accompanyFragment;
                }
                return fragment;
            }
        };
        // Replacing the adapter discards the old pages, which lets a restrict-mode change rebuild
        // the picker with the new mode.
        viewPager2.setAdapter(fragmentStateAdapter);
        // Page 0 is already the default, so a jump happens only for a later index, and false makes
        // it instant rather than a smooth scroll.
        if (mCurrentIndex > 0) {
            viewPager2.setCurrentItem(mCurrentIndex, false);
        }
    }

    @Override
    public void onReceivedSwitchMicPage(MicQueueUserEntity entity, boolean isDuet) {
        // Reuses the replace-success path, which updates the mic queue and brings page 0 to the
        // front.
        onReceivedReplaceSongSuccess(entity, isDuet);
    }

    @Override
    public void onReceivedUpdateMicNum() {
        // Raises the count by one locally for each update event rather than reloading it.
        mCurrentMicCount++;
        setMicTitle(mCurrentMicCount);
    }

    @Override
    public void onMicSingClick() {
        // Clearing the replace target makes the picker open in plain pick mode;
        // onReceiveReplaceSong below does the same but passes the queue entry to replace.
        if (accompanyFragment instanceof AccompanyFragment) {
            ((AccompanyFragment) accompanyFragment).setReplaceSong(null);
        } else if (accompanyFragment instanceof AccompanyRestrictFragment) {
            ((AccompanyRestrictFragment) accompanyFragment).setReplaceSong(null);
        }
        viewPager2.setCurrentItem(1);
    }

    @Override
    public void onReceiveReplaceSong(MicQueueUserEntity micQueueUserEntity) {
        if (accompanyFragment instanceof AccompanyFragment) {
            ((AccompanyFragment) accompanyFragment).setReplaceSong(micQueueUserEntity);
        } else if (accompanyFragment instanceof AccompanyRestrictFragment) {
            ((AccompanyRestrictFragment) accompanyFragment).setReplaceSong(micQueueUserEntity);
        }
        viewPager2.setCurrentItem(1);
    }

    @Override
    public void updateMicNum(int currentMicCount) {
        mCurrentMicCount = currentMicCount;
        setMicTitle(currentMicCount);
    }

    private void setMicTitle(int micNum) {
        // Formats the mic-order title string resource with the count.
        String micTitle = getString(R.string.room_mic_order_song_num, micNum);
        tvMicTitle.setText(micTitle);
    }

    private void showCurrentTabView(int currentIndex) {
        // Highlights the selected tab's title and greys out the other.
        int normalColor = ContextCompat.getColor(RoomAccompanyAndMicActivity.this, R.color.yc_80b);
        int selectColor = ContextCompat.getColor(RoomAccompanyAndMicActivity.this, R.color.color_ff583c);
        if (currentIndex == 0) {
            tvMicTitle.setTextColor(selectColor);
            tvAccompanyTitle.setTextColor(normalColor);
        } else {
            tvMicTitle.setTextColor(normalColor);
            tvAccompanyTitle.setTextColor(selectColor);
        }
    }

    /**
     * {@see IRoomAccompanyListener#onReceiveCompereSuccess(MicQueueUserEntity, boolean)}
     */
    @Override
    public void onReceiveCompereSuccess(MicQueueUserEntity micQueueUserEntity, boolean isSing) {
        // Acts only once the mic queue page exists; the host drawable becomes the flying avatar
        // and false is passed as the second argument.
        if (micSequenceFragment != null) {
            micSequenceFragment.onReceiveCompereSuccess(micQueueUserEntity, false, isSing);
            imgSingerAvatar.setImageResource(R.drawable.public_room_library_host);
            startSongMicAni();
        }
    }

    /**
     * {@see IRoomAccompanyListener#onReceivedReplaceSongSuccess(MicQueueUserEntity, boolean)}
     */
    @Override
    public void onReceivedReplaceSongSuccess(MicQueueUserEntity micQueueUserEntity, boolean isSing) {
        if (micSequenceFragment != null) {
            micSequenceFragment.onReceivedReplaceSongSuccess(micQueueUserEntity, isSing);
        }
        // Returns to the mic queue even when that page has not been created.
        viewPager2.setCurrentItem(0);
    }

    /**
     * {@see IRoomAccompanyListener#onReceivedSongMicSuccess(String, boolean, boolean)}
     */
    @Override
    public void onReceivedSongMicSuccess(String avatar, boolean isAcappella, boolean isShowDialog) {
        // A cappella picks use a fixed drawable; otherwise the avatar URL is loaded with mOptions.
        if (isAcappella) {
            imgSingerAvatar.setImageResource(R.drawable.public_room_library_cappella);
        } else {
            ImageLoader.ins().displayImage(avatar, imgSingerAvatar, mOptions);
        }
        startSongMicAni();
        // The duet guide appears only when the caller asks, the helper app enables it and the
        // video URL is non-empty; its callback sends the user back to page 0.
        if (isShowDialog) {
            if (HelperUtils.getHelperAppInstance().isShowPredictDuetVideo()) {
                String predictDuetVideoUrl = HelperUtils.getHelperAppInstance().getPredictDuetVideoUrl();
                if (!TextUtils.isEmpty(predictDuetVideoUrl)) {
                    AccompanyDuetGuideDialog.makeDialog(this, predictDuetVideoUrl, () -> viewPager2.setCurrentItem(0)).show();
                }
            }
        }
    }

    /**
     * 点歌台动效
     */
    private void startSongMicAni() {
        // Built once and reused on later picks.
        if (mAnimatorSet == null) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Avatar keyframes over 1125 ms linear split into four equal steps of about 281 ms: it
            // grows from 0 to 1, holds, then shrinks and fades while moving 30 px up.
            ObjectAnimator scaleX = (ObjectAnimator) ObjectAnimator.ofFloat(imgSingerAvatar, "scaleX", new float[]{0, 1, 1, 1, 0});
            ObjectAnimator scaleY = (ObjectAnimator) ObjectAnimator.ofFloat(imgSingerAvatar, "scaleY", new float[]{0, 1, 1, 1, 0});
            ObjectAnimator scaleAlpha = (ObjectAnimator) ObjectAnimator.ofFloat(imgSingerAvatar, "alpha", new float[]{0, 1, 1, 1, 0});
            ObjectAnimator scaleTranslation = (ObjectAnimator) ObjectAnimator.ofFloat(imgSingerAvatar, "translationY", new float[]{0f, 0f, 0f, 0f, -30f});
            animatorSet.setDuration(1125);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(scaleX).with(scaleY).with(scaleAlpha).with(scaleTranslation);
            AnimatorSet animatorSet2 = new AnimatorSet();
            // Title pulse keyframes 1, 1, 1.12, 1, 0.94, 1 over 800 ms, five steps of 160 ms each,
            // starting 800 ms in, when the avatar is shrinking.
            ObjectAnimator scaleTitleX = (ObjectAnimator) ObjectAnimator.ofFloat(tvMicTitle, "scaleX", new float[]{1, 1, 1.12f, 1, 0.94f, 1});
            ObjectAnimator scaleTitleY = (ObjectAnimator) ObjectAnimator.ofFloat(tvMicTitle, "scaleY", new float[]{1, 1, 1.12f, 1, 0.94f, 1});
            animatorSet2.setInterpolator(new LinearInterpolator());
            animatorSet2.setDuration(800);
            animatorSet2.setStartDelay(800);
            animatorSet2.play(scaleTitleX).with(scaleTitleY);
            mAnimatorSet = new AnimatorSet();
            // Both sets run together, and the listener shows animationRootView at start and hides
            // it on end or cancel.
            mAnimatorSet.play(animatorSet).with(animatorSet2);
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animationRootView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animationRootView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animationRootView.setVisibility(View.VISIBLE);
                }
            });
        }
        // A repeat pick restarts from the first frame; cancel hides the root view and start shows
        // it again.
        if (mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet.start();
        // The count rises at 800 ms, when the title pulse begins, so every call adds exactly one
        // to the shown count.
        tvMicTitle.postDelayed(() -> {
            mCurrentMicCount++;
            setMicTitle(mCurrentMicCount);
        }, 800);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.imgClose) {
                finish();
            } else if (id == R.id.tvMicTitle) {
                // Tab clicks change page only when that page is not already showing.
                if (mCurrentIndex != 0) {
                    viewPager2.setCurrentItem(0);
                }
            } else if (id == R.id.tvAccompanyTitle) {
                if (mCurrentIndex != 1) {
                    viewPager2.setCurrentItem(1);
                }
            }
        }
    };

    /**
     * Back goes through finish so it also plays the exit animation.
     */
    @Override
    public synchronized void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // Exit animation runs after super.finish so it applies to this closing transition.
        super.finish();
        animTopToBottomJustSelf();
    }

    /**
     * Lets the hosted fragments drive the shared refresh layout; showRefreshLoading ignores its
     * text.
     */
    @Override
    public void setCanRefresh(boolean enable) {
        swipeRefreshSmartMoreLayout.setCanRefresh(enable);
    }

    @Override
    public void showRefreshLoading(boolean isShow, String loadText) {
        swipeRefreshSmartMoreLayout.setRefreshing(isShow);
    }
}
