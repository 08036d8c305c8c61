/*
 * Shows another user singing in the golden melody room: avatar, nickname, song title and artist,
 * sing count, scrolling lyrics, a mute lamp, a ring progress bar, a follow button, a collect
 * button, interest chips and a medal wall. onCreateView inflates the layout, binds every view
 * field and sets up clicks and the reusable chip views, so each other method needs it to have run
 * first. update fills the whole panel for a new singer. updateLyrics, updateProgress,
 * updateSongCount, updateFollowStatus and updateCollectStatus then change single parts while the
 * song plays. Window attach and detach start and stop the two looping rotation animations.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.widget.LoopOverturnLayout;
import com.pelnoren.chunk.app.widget.MedalWallView;
import com.pelnoren.chunk.app.widget.MuteLampView;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * <p>文件描述：[金曲房间 他人开始演唱 试图持有者]</p>
 * <p>创建用途：[金曲房间房间 他人开始演唱 ViewHolder]</p>
 */

public class GoldenMelodyRoomOtherSingHolder extends
        AbsGoldenMelodyRoomAnimationInOutHolder {
    private ImageView goldenMelodyRoomSingHolder_iv_avatar;
    private ImageView goldenMelodyRoomSingHolder_iv_lyricLoading;
    private ImageView goldenMelodyRoomSingHolder_iv_collect;
    private TextView goldenMelodyRoomSingHolder_tv_collect;
    private LinearLayout goldenMelodyRoomSingHolder_ll_collect;
    private NicknameView goldenMelodyRoomSingHolder_itv_nickname;
    private TextView goldenMelodyRoomSingHolder_tv_count;
    private TextView goldenMelodyRoomSingHolder_tv_title;
    private TextView goldenMelodyRoomSingHolder_tv_artist;
    private LyricView3 goldenMelodyRoomGuideSingHolder_lv_lyric;
    private SimpleCircleProgressBar goldenMelodyRoomSingHolder_scpb_progress;
    private MuteLampView goldenMelodyRoomSingHolder_mlv_muteLamp;
    private LinearLayout goldenMelodyRoomGuideSingHolder_ll_lyricLoading;
    private TextView goldenMelodyRoomSingHolder_tv_followButton;
    private MedalWallView goldenMelodyRoomSingHolder_wall;
    private LoopOverturnLayout goldenMelodyRoomSingHolder_lol_suggestReasons;

    /**
     * Chip views for common interests and location. They are inflated once in onCreateView and are
     * only added to or removed from the chip layout afterwards.
     */
    private View suggestReasonSameInterestsCount;
    private TextView suggestReasonSameInterestsCountText;
    private View suggestReasonLocation;
    private TextView suggestReasonLocationText;
    /**
     * Four reusable interest-tag chips, so no more than four interest tags are ever shown.
     */
    private TextView[] suggestReasons;

    /**
     * Image options that use the default head drawable for the avatar.
     */
    private final DisplayImageOptions mAvatarOption =
            LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

    private GoldenMelodyRoomOtherSingHolderListener mListener;

    private ObjectAnimator mAvatarRotationAnimator;
    private ObjectAnimator mNoneLyricAnim;
    /**
     * Kept so updateSongCount can rebuild the count text after changing only songNum.
     */
    private int songReq;
    private int songNum;


    /**
     * Callbacks for the shared click listener in onCreateView. Each entity argument is the user
     * that update stored as the clicked view's tag.
     */
    public interface GoldenMelodyRoomOtherSingHolderListener {
        void onFollowClicked(BaseUserEntity entity);

        void onGrabSingerClicked(BaseUserEntity entity);

        void onCollectClicked();

        void onMoreInformationClicked(BaseUserEntity entity);
    }

    public GoldenMelodyRoomOtherSingHolder(FrameLayout parent) {
        super(parent);

    }

    /**
     * The field is read again on every click, so a listener set later still works. While it is
     * null, clicks do nothing.
     */
    public void setListener(GoldenMelodyRoomOtherSingHolderListener listener) {
        mListener = listener;
    }

    /**
     * 更新牛人贴试图信息
     *
     * @param entity             用户信息和标签
     * @param medalWallEntity    勋章墙信息
     * @param followed           是否关注
     * @param sameInterestsCount 共同兴趣个数
     * @param location           位置
     * @param interestTags       兴趣标签
     * @param songReq            唱够时长
     * @param songNum            已唱次数
     * @param songName           歌曲名称
     * @param authorName         作者名称
     * @param lyricInfo          歌词信息
     * @param duration           歌曲时长
     * @param collectStatus      收藏状态
     */
    public void update(
            final BaseUserEntity entity,
            final SimpleMedalWallEntity medalWallEntity,
            final boolean followed,
            final String sameInterestsCount,
            final String location,
            final String[] interestTags,
            final int songReq,
            final int songNum,
            final String songName,
            final String authorName,
            final NewLyricInfo lyricInfo,
            final long duration,
            final int collectStatus) {
        // With a null entity the nickname and avatar keep what the previous update showed.
        if (entity != null) {
            goldenMelodyRoomSingHolder_itv_nickname.setNickname(entity);
            ImageLoader.ins().displayImage(
                    entity.getPortrait(),
                    goldenMelodyRoomSingHolder_iv_avatar,
                    mAvatarOption);
        }
        this.songReq = songReq;
        this.songNum = songNum;
        final Resources resource = goldenMelodyRoomSingHolder_tv_count.getContext().getResources();
        // The plural form is chosen by songReq, and songReq and songNum are the format arguments.
        // For songReq 30 and songNum 2, the "30" plural form is formatted with (30, 2).
        final String songCount = resource == null ? "" : resource.getQuantityString(
                R.plurals.golden_melody_room_chat_text_length_format,
                songReq, songReq, this.songNum);
        goldenMelodyRoomSingHolder_tv_count.setText(songCount);
        goldenMelodyRoomSingHolder_tv_title.setText(songName);
        goldenMelodyRoomSingHolder_tv_artist.setText(authorName);

        // The mute lamp is shown only when there is at least one lyric sentence. It is offset so
        // its range ends at the first sentence's start time.
        final ArrayList<NewLrcSentence> sentences = lyricInfo == null ? null : lyricInfo.getSentences();
        if (sentences != null && sentences.size() > 0) {
            final NewLrcSentence firstSentence = sentences.get(0);
            final int start = firstSentence == null ? 0 : firstSentence.getStartTime();
            final int max = goldenMelodyRoomSingHolder_mlv_muteLamp.getMax();
            // For example, a first sentence starting at 8000 with a lamp max of 3000 gives an
            // offset of 5000. Any start at or below max gives 0.
            goldenMelodyRoomSingHolder_mlv_muteLamp.setProgressIgnoreOffset(start > max ? (start - max) : 0);
            goldenMelodyRoomSingHolder_mlv_muteLamp.setVisibility(View.VISIBLE);
        } else {
            goldenMelodyRoomSingHolder_mlv_muteLamp.setProgressIgnoreOffset(0);
            goldenMelodyRoomSingHolder_mlv_muteLamp.setVisibility(View.GONE);
        }
        // Resets the lamp for the new song, whatever progress the previous singer left.
        goldenMelodyRoomSingHolder_mlv_muteLamp.setProgress(0);

        // The lyric view is configured at progress 0 even when lyricInfo is null; null is then
        // treated as "still loading".
        goldenMelodyRoomGuideSingHolder_lv_lyric.config(lyricInfo, 0, false, -1, -1);
        if (lyricInfo == null) {
            goldenMelodyRoomGuideSingHolder_lv_lyric.setVisibility(View.GONE);
            goldenMelodyRoomGuideSingHolder_ll_lyricLoading.setVisibility(View.VISIBLE);
            startNoneLyricAnim();
        } else {
            goldenMelodyRoomGuideSingHolder_ll_lyricLoading.setVisibility(View.GONE);
            stopNoneLyricAnim();
            goldenMelodyRoomGuideSingHolder_lv_lyric.setVisibility(View.VISIBLE);
        }
        // Max and progress are both the full duration, so the ring starts full. updateProgress
        // later switches it to remaining-time mode.
        goldenMelodyRoomSingHolder_scpb_progress.setMaxAndProgress(duration, duration);
        goldenMelodyRoomSingHolder_tv_followButton.setVisibility(followed ? View.GONE : View.VISIBLE);
        // 标签显示
        goldenMelodyRoomSingHolder_lol_suggestReasons.clearChildren();
        boolean suggestReasonsVisibility = false;
        if (!TextUtils.isEmpty(sameInterestsCount)) {
            suggestReasonsVisibility = true;
            suggestReasonSameInterestsCountText.setText(sameInterestsCount);
            goldenMelodyRoomSingHolder_lol_suggestReasons.addChild(suggestReasonSameInterestsCount);
        }
        if (!TextUtils.isEmpty(location)) {
            suggestReasonsVisibility = true;
            suggestReasonLocationText.setText(location);
            goldenMelodyRoomSingHolder_lol_suggestReasons.addChild(suggestReasonLocation);
        }
        // Takes the smaller of the chip count (4) and the tag count. With 6 tags, only tags 0 to 3
        // are shown.
        final int suggestReasonCount = Math.min(suggestReasons == null ? 0 : suggestReasons.length, interestTags == null ? 0 : interestTags.length);
        for (int i = 0; i < suggestReasonCount; i++) {
            final String interestTag = interestTags[i];
            // A null tag is skipped and its chip slot stays empty. Later tags keep their own index
            // and do not move down.
            if (interestTag == null) {
                continue;
            }
            suggestReasonsVisibility = true;
            suggestReasons[i].setText(interestTag);
            goldenMelodyRoomSingHolder_lol_suggestReasons.addChild(suggestReasons[i]);
        }
        // The chip strip is hidden when none of the three sources added a chip.
        goldenMelodyRoomSingHolder_lol_suggestReasons.setVisibility(suggestReasonsVisibility ? View.VISIBLE : View.GONE);


        // The click listener reads these tags. A null entity makes avatar and follow clicks do
        // nothing, because the instanceof check fails.
        goldenMelodyRoomSingHolder_iv_avatar.setTag(entity);
        goldenMelodyRoomSingHolder_tv_followButton.setTag(entity);
        if (medalWallEntity != null) {
            goldenMelodyRoomSingHolder_wall.setLevel(medalWallEntity);
            goldenMelodyRoomSingHolder_wall.setTagUser(entity);
            goldenMelodyRoomSingHolder_wall.setVisibility(View.VISIBLE);
        } else {
            goldenMelodyRoomSingHolder_wall.setVisibility(View.GONE);
        }

        updateCollectStatus(collectStatus);
    }

    /**
     * Swaps in lyrics that arrive after update. The lyric view is reconfigured at its current
     * progress, so lyrics that arrive mid-song start in sync with playback.
     */
    public void updateLyrics(final NewLyricInfo lyricInfo) {
        if (lyricInfo == null) {
            goldenMelodyRoomGuideSingHolder_lv_lyric.setVisibility(View.GONE);
            goldenMelodyRoomGuideSingHolder_ll_lyricLoading.setVisibility(View.VISIBLE);
            startNoneLyricAnim();
            // No lyrics means no first sentence to count down to, so the mute lamp is hidden.
            goldenMelodyRoomSingHolder_mlv_muteLamp.setProgressIgnoreOffset(0);
            goldenMelodyRoomSingHolder_mlv_muteLamp.setVisibility(View.GONE);
        } else {
            goldenMelodyRoomGuideSingHolder_lv_lyric.config(lyricInfo, goldenMelodyRoomGuideSingHolder_lv_lyric.getCurrentProgress(), false, -1, -1);
            goldenMelodyRoomGuideSingHolder_ll_lyricLoading.setVisibility(View.GONE);
            stopNoneLyricAnim();
            goldenMelodyRoomGuideSingHolder_lv_lyric.setVisibility(View.VISIBLE);
            final ArrayList<NewLrcSentence> lrcSentences = lyricInfo.getSentences();
            // With an empty sentence list, the lamp keeps the offset and visibility it already
            // had.
            if (lrcSentences.size() > 0) {
                final NewLrcSentence firstSentence = lrcSentences.get(0);
                final int start = firstSentence == null ? 0 : firstSentence.getStartTime();
                final int max = goldenMelodyRoomSingHolder_mlv_muteLamp.getMax();
                goldenMelodyRoomSingHolder_mlv_muteLamp.setProgressIgnoreOffset(start > max ? (start - max) : 0);
                goldenMelodyRoomSingHolder_mlv_muteLamp.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout parent) {
        // Inflated without attaching. The caller decides where the returned root goes.
        final View rootView = inflater.inflate(R.layout.part_golden_melody_room_status_other_sing_started, parent, false);
        goldenMelodyRoomSingHolder_iv_avatar = (ImageView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_iv_avatar);
        // Starts the avatar spin as soon as the avatar view is bound, but only when no animator
        // exists yet.
        if (mAvatarRotationAnimator == null) {
            startAvatarRotationAnim();
        }
        goldenMelodyRoomSingHolder_iv_lyricLoading = (ImageView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_iv_lyricLoading);
        goldenMelodyRoomSingHolder_iv_collect = (ImageView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_iv_collect);
        goldenMelodyRoomSingHolder_itv_nickname = (NicknameView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_itv_nickname);
        goldenMelodyRoomSingHolder_tv_count = (TextView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_tv_count);
        goldenMelodyRoomSingHolder_tv_title = (TextView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_tv_title);
        goldenMelodyRoomSingHolder_tv_artist = (TextView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_tv_artist);
        goldenMelodyRoomGuideSingHolder_lv_lyric = (LyricView3) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_lv_lyric);
        goldenMelodyRoomSingHolder_scpb_progress = (SimpleCircleProgressBar) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_scpb_progress);
        goldenMelodyRoomSingHolder_mlv_muteLamp = (MuteLampView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_mlv_muteLamp);
        goldenMelodyRoomGuideSingHolder_ll_lyricLoading = (LinearLayout) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_ll_lyricLoading);
        goldenMelodyRoomSingHolder_ll_collect = (LinearLayout) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_ll_collect);
        goldenMelodyRoomSingHolder_tv_followButton = (TextView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_tv_followButton);
        goldenMelodyRoomSingHolder_tv_collect = (TextView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_tv_collect);
        goldenMelodyRoomSingHolder_wall = (MedalWallView) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_wall);
        goldenMelodyRoomSingHolder_lol_suggestReasons = (LoopOverturnLayout) rootView.findViewById(R.id.goldenMelodyRoomSingHolder_lol_suggestReasons);

        // One listener serves all three views and tells them apart by view id. The listener field
        // is copied into a local so a single click uses one consistent reference.
        final OnBaseClickListener clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                final GoldenMelodyRoomOtherSingHolderListener listener = mListener;
                if (listener == null) return;
                final int id = v.getId();
                if (id == R.id.goldenMelodyRoomSingHolder_iv_avatar) {
                    final Object tag = v.getTag();
                    if (tag instanceof BaseUserEntity) {
                        listener.onGrabSingerClicked((BaseUserEntity) tag);
                    }
                } else if (id == R.id.goldenMelodyRoomSingHolder_tv_followButton) {
                    final Object tag = v.getTag();
                    if (tag instanceof BaseUserEntity) {
                        listener.onFollowClicked((BaseUserEntity) tag);
                    }
                } else if (id == R.id.goldenMelodyRoomSingHolder_ll_collect) {
                    listener.onCollectClicked();
                } else {
                    final Object tag = v.getTag();
                    if (tag instanceof BaseUserEntity) {
                        listener.onMoreInformationClicked((BaseUserEntity) tag);
                    }
                }
            }
        };
        goldenMelodyRoomSingHolder_iv_avatar.setOnClickListener(clickListener);
        goldenMelodyRoomSingHolder_tv_followButton.setOnClickListener(clickListener);
        goldenMelodyRoomSingHolder_ll_collect.setOnClickListener(clickListener);

        // Inflated against the chip layout only so they get matching layout params. update adds
        // them when their text is not empty.
        suggestReasonSameInterestsCount = inflater.inflate(R.layout.part_golden_melody_room_other_sing_suggest_reason_same_interests_count, goldenMelodyRoomSingHolder_lol_suggestReasons, false);
        suggestReasonSameInterestsCountText = (TextView) suggestReasonSameInterestsCount.findViewById(R.id.suggestReasonSameInterestCount_tv_count);

        suggestReasonLocation = inflater.inflate(R.layout.part_golden_melody_room_other_sing_suggest_reason_location, goldenMelodyRoomSingHolder_lol_suggestReasons, false);
        suggestReasonLocationText = (TextView) suggestReasonLocation.findViewById(R.id.suggestReasonLocation_tv_location);

        // The array length here is the cap used by the Math.min in update.
        suggestReasons = new TextView[4];
        for (int i = 0, c = suggestReasons.length; i < c; i++) {
            suggestReasons[i] = (TextView) inflater.inflate(R.layout.part_golden_melody_room_other_sing_suggest_reason_interest, goldenMelodyRoomSingHolder_lol_suggestReasons, false);
        }
        return rootView;
    }

    /**
     * Acts only when the user shown on the follow button has targetId, so follow changes for other
     * users leave this panel as it is.
     */
    public void updateFollowStatus(int targetId, boolean followed) {
        final Object tag = goldenMelodyRoomSingHolder_tv_followButton.getTag();
        if (tag instanceof BaseUserEntity && ((BaseUserEntity) tag).getUserId() == targetId) {
            goldenMelodyRoomSingHolder_tv_followButton.setVisibility(followed ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called as playback moves. The ring shows remaining time against the duration, and the lyrics
     * scroll to the same position.
     */
    public void updateProgress(final int playerProgressTime, final int playerDurationTime) {
        goldenMelodyRoomSingHolder_scpb_progress.setMaxAndRemainProgress(playerDurationTime, playerProgressTime);
        goldenMelodyRoomGuideSingHolder_lv_lyric.updateProgress(playerProgressTime, false);
        // Once the lamp reports it is maxed with fadeout, it is no longer driven, so later ticks
        // cannot undo its final state.
        if (!goldenMelodyRoomSingHolder_mlv_muteLamp.isMaxedWithFadeout()) {
            goldenMelodyRoomSingHolder_mlv_muteLamp.setProgress(playerProgressTime);
        }
    }


    @Override
    protected void onRootViewAttachedToWindow(View rootView) {
        super.onRootViewAttachedToWindow(rootView);
        // The avatar is checked because attach may come before onCreateView has bound it.
        // startAvatarRotationAnim restarts the spin from 0 degrees.
        if (goldenMelodyRoomSingHolder_iv_avatar != null) {
            startAvatarRotationAnim();
        }
        // The loading icon turns again if lyrics are still loading, because detaching cancels it.
        if (goldenMelodyRoomGuideSingHolder_ll_lyricLoading != null
                && goldenMelodyRoomGuideSingHolder_ll_lyricLoading.getVisibility() == View.VISIBLE) {
            startNoneLyricAnim();
        }
    }

    @Override
    protected void onRootViewDetachedFromWindow(View rootView) {
        super.onRootViewDetachedFromWindow(rootView);
        // Both animations loop forever, so they are cancelled whenever the root leaves the window.
        stopAvatarRotationAnim();
        stopNoneLyricAnim();
    }

    /**
     * Creates the animator once: -3600 degrees over 60 s is ten anticlockwise turns a minute,
     * linear, repeated without end. Calling it again cancels a running spin and starts it over.
     */
    private void startAvatarRotationAnim() {
        if (goldenMelodyRoomSingHolder_iv_avatar != null) {
            if (mAvatarRotationAnimator == null) {
                mAvatarRotationAnimator = ObjectAnimator.ofFloat(goldenMelodyRoomSingHolder_iv_avatar, "rotation", 0, -3600);
                mAvatarRotationAnimator.setDuration(60 * 1000);
                mAvatarRotationAnimator.setInterpolator(new LinearInterpolator());
                mAvatarRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAvatarRotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            } else if (mAvatarRotationAnimator.isRunning()) {
                mAvatarRotationAnimator.cancel();
            }
            mAvatarRotationAnimator.start();
        }
    }

    /**
     * Only cancels; the animator is kept so startAvatarRotationAnim can reuse it.
     */
    private void stopAvatarRotationAnim() {
        if (mAvatarRotationAnimator != null) {
            mAvatarRotationAnimator.cancel();
        }
    }

    /**
     * Uses songReq from the last update, both for the plural choice and as the first format
     * argument.
     */
    public void updateSongCount(int songNum) {
        this.songNum = songNum;
        final Resources resource = goldenMelodyRoomSingHolder_tv_count.getContext().getResources();
        final String songCount = resource == null ? "" : resource.getQuantityString(
                R.plurals.golden_melody_room_chat_text_length_format,
                songReq, songReq, this.songNum);
        goldenMelodyRoomSingHolder_tv_count.setText(songCount);
    }

    /**
     * 根据收藏状态   展示相应UI
     *
     * @param songCollectStatus 本首歌的收藏状态 //2 已收藏 不可在点
     */
    public void updateCollectStatus(int songCollectStatus) {
        if (songCollectStatus == 2) {//收藏了
            goldenMelodyRoomSingHolder_ll_collect.setEnabled(false);
            goldenMelodyRoomSingHolder_tv_collect.setText(R.string.golden_melody_collected);
            goldenMelodyRoomSingHolder_iv_collect.setVisibility(View.GONE);
            goldenMelodyRoomSingHolder_ll_collect.setVisibility(View.VISIBLE);
        } else if (songCollectStatus == 1) {//未收藏
            goldenMelodyRoomSingHolder_ll_collect.setEnabled(true);
            goldenMelodyRoomSingHolder_tv_collect.setText(R.string.golden_melody_collect);
            goldenMelodyRoomSingHolder_iv_collect.setVisibility(View.VISIBLE);
            goldenMelodyRoomSingHolder_ll_collect.setVisibility(View.VISIBLE);
        } else {
            goldenMelodyRoomSingHolder_ll_collect.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new animator on each call and cancels any old one first, so repeated calls never
     * leave two spins running on the loading icon. It turns 0 to 3600 degrees, clockwise, over 60
     * s, repeating.
     */
    private void startNoneLyricAnim() {
        if (mNoneLyricAnim != null) {
            releaseAnimByCancel(mNoneLyricAnim);
            mNoneLyricAnim = null;
        }
        mNoneLyricAnim = generateRotationAnim(goldenMelodyRoomSingHolder_iv_lyricLoading, 60 * 1000, ValueAnimator.INFINITE, ValueAnimator.RESTART, 0, 3600);
        mNoneLyricAnim.start();
    }

    /**
     * Clears the field after cancelling, so a later start builds a new animator.
     */
    private void stopNoneLyricAnim() {
        if (mNoneLyricAnim != null) {
            releaseAnimByCancel(mNoneLyricAnim);
            mNoneLyricAnim = null;
        }
    }
}
