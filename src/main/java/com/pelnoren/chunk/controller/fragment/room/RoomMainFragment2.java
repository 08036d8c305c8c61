package com.pelnoren.chunk.controller.fragment.room;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter;
import com.pelnoren.chunk.app.tools.hint.animation.sing.AnchorDuetBackgroundAnim;
import com.pelnoren.chunk.app.utils.ClickEventDelegate;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.BurstTreasureBoxView;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.DuetApplyTrackView;
import com.pelnoren.chunk.app.widget.GiftTrackView;
import com.pelnoren.chunk.app.widget.MultiPendantAvatarWithFollowView;
import com.pelnoren.chunk.app.widget.RemindLampView;
import com.pelnoren.chunk.app.widget.RoomTreasureBoxAndRedPacketCountView;
import com.pelnoren.chunk.app.widget.ViewHelper;
import com.pelnoren.chunk.app.widget.helper.RoomFloatWindowsInfinityAutoScrollHelper;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.observable.RoomBackpackItemsObservable;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.room.view.holder.RepeatedGiftSendHolder;
import com.pelnoren.chunk.controller.activity.room.view.holder.StickerTrackHolder;
import com.pelnoren.chunk.controller.dialog.GiftPanelDialogV2;
import com.pelnoren.chunk.controller.dialog.room.RoomMoreDialog;
import com.pelnoren.chunk.controller.dialog.room.RoomReceivedGiftStatisticsDialog;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity;
import com.pelnoren.chunk.controller.popup.HalfSongOpenVipPopupWindow;
import com.pelnoren.chunk.danmuku.DanmuControl;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationBuffEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.SendGiftTopEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;
import com.pelnoren.party.R;

import java.util.List;
import java.util.Locale;

import master.flame.danmaku.ui.widget.DanmakuTextureView;

/**
 * Main page of the KTV room screen (page 1 of RoomActivity2's pager). It shows the singer avatars,
 * the lyric, the bottom bar, members and mic queue, voice seats, gift tracks, the auto-send gift
 * panel, stickers, barrages, the treasure box, red packets, vote, room activity and float windows.
 * RoomActivity2 drives it through the onReceived* calls; user actions go out through
 * RoomMainFragmentListener.
 */
public class RoomMainFragment2 extends BaseMVPFrameFragment implements RepeatedGiftSendHolder.RepeatedSendGiftListener,
        MultiPendantAvatarWithFollowView.IOnSingerBClickListener {

    /**
     * Barrage rows on the main page.
     */
    private static final int BARRAGE_MAX_LINES = 3;
    /**
     * How long a bottom hint (buy microphone, feedback, VIP time) stays on screen.
     */
    private static final long HINT_DURATION_MILLIS = 5000L;

    private View mRoot;
    private RoomMainFragmentListener mListener;

    private MultiPendantAvatarWithFollowView roomMainFragment_mpawfv_singers;
    private LyricView3ExtendChorus roomMainFragment_lv_lyric;
    private TextView roomMainFragment_tv_noLyric;
    private View roomMainFragment_fl_emptyStage;
    private TextView roomMainFragment_tv_singStatus;
    private ImageView roomMainFragment_iv_collectSong;
    private ImageView roomMainFragment_iv_lowLatency;
    private ImageView roomMainFragment_iv_halfSongVip;
    private TextView roomMainFragment_tv_vipAddTime;
    private TextView roomMainFragment_tv_autoVolumeHint;
    private FrameLayout roomMainFragment_fl_duetApply;
    private DuetApplyTrackView roomMainFragment_datv_duetApply;

    private FrameLayout roomMainFragment_fl_giftAnimArea;
    private final GiftTrackView[] mGiftTracks = new GiftTrackView[2];
    private StickerTrackHolder mStickerTrackHolder;
    private RepeatedGiftSendHolder mRepeatedGiftSendHolder;
    private DanmakuTextureView roomMainFragment_dtv_barrage;
    private DanmuControl mBarrageControl;

    private LinearLayout roomMainFragment_ll_members;
    private TextView roomMainFragment_tv_memberCount;
    private LinearLayout roomMainFragment_ll_micSequence;
    private TextView roomMainFragment_tv_micCount;

    private LinearLayout roomMainFragment_ll_voiceSeats;
    private final ImageView[] mVoiceSeats = new ImageView[2];
    private View roomMainFragment_v_voiceSeatApplyRemind;
    private View roomMainFragment_v_voiceSeatGuide;

    private TextView roomMainFragment_tv_selectSong;
    private TextView roomMainFragment_tv_underMic;
    private TextView roomMainFragment_tv_input;
    private ImageView roomMainFragment_iv_voiceControl;
    private ImageView roomMainFragment_iv_sendGift;
    private View roomMainFragment_v_freeGiftHint;
    private ImageView roomMainFragment_iv_more;
    private RemindLampView roomMainFragment_rlv_privateChatRemind;
    private View roomMainFragment_ll_bottomBar;
    private TextView roomMainFragment_tv_buyMicrophoneHint;
    private TextView roomMainFragment_tv_feedbackHint;

    private FrameLayout roomMainFragment_fl_treasureBoxArea;
    private ImageView roomMainFragment_iv_treasureBox;
    private TextView roomMainFragment_btv_treasureBoxTimeCountDown;
    private RoomTreasureBoxAndRedPacketCountView roomMainFragment_rtbarpcv_treasureBoxCount;
    private BurstTreasureBoxView roomMainFragment_btbv_burstTreasureBox;
    private FrameLayout roomMainFragment_fl_redPacketArea;
    private ImageView roomMainFragment_iv_redPacket;
    private TextView roomMainFragment_tv_redPacketColdTime;
    private RoomTreasureBoxAndRedPacketCountView roomMainFragment_rtbarpcv_redPacketCount;
    private FrameLayout roomMainFragment_fl_promoRedPacket;
    private TextView roomMainFragment_tv_promoRedPacketColdTime;
    private FrameLayout roomMainFragment_fl_myPromoRedPacket;
    private FrameLayout roomMainFragment_fl_vote;
    private ImageView roomMainFragment_iv_vote;
    private TextView roomMainFragment_btv_voteTimeCountDown;
    private FrameLayout roomMainFragment_fl_roomActivity;
    private TextView roomMainFragment_tv_receiveKBeanTimeCountDown;
    private CarDecorationAnimationView roomMainFragment_cdav_carDecoration;
    private ViewPager roomMainFragment_vp_floatWindow;
    private ImageView roomMainFragment_iv_closeFloatWindow;

    private GiftPanelDialogV2 mGiftPanel;
    private HalfSongOpenVipPopupWindow mHalfSongVipPopup;
    private RoomReceivedGiftStatisticsDialog mGiftStatisticsDialog;
    private RoomFloatWindowsInfinityAutoScrollHelper mInfinityAutoScrollHelper;
    private int mFloatWindowIndex;
    private EffectAnimationListenerAdapter preCarDecorationAnimatorListener;

    private RoomConfig.RoomPlayMode mRoomPlayMode;
    private int mAccompanyCollectStatus = 1;
    private boolean isSelfSinging;

    private final int[] mTreasureBoxLocation = new int[2];
    private final DipPxConversionCache mDipPxConversion = new DipPxConversionCache();
    private final ClickEventDelegate mClickEventDelegate = new ClickEventDelegate();
    private final DisplayImageOptions mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    private final View.OnClickListener mClickListener = new InnerClickListener();

    private final Runnable mHideHintsRunnable = new Runnable() {
        @Override
        public void run() {
            if (roomMainFragment_tv_buyMicrophoneHint != null) {
                roomMainFragment_tv_buyMicrophoneHint.setVisibility(View.GONE);
                roomMainFragment_tv_buyMicrophoneHint.setOnClickListener(null);
            }
            if (roomMainFragment_tv_feedbackHint != null) {
                roomMainFragment_tv_feedbackHint.setVisibility(View.GONE);
                roomMainFragment_tv_feedbackHint.setOnClickListener(null);
            }
            if (roomMainFragment_tv_vipAddTime != null) {
                roomMainFragment_tv_vipAddTime.setVisibility(View.GONE);
            }
        }
    };

    public RoomMainFragment2 setListener(RoomMainFragmentListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in RoomChatFragment, the root is kept across view recreation and detached from an
        // old parent before it is returned again.
        if (mRoot == null) {
            mRoot = bindView(inflater, container);
            addListeners();
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }
        subscribe(this);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        unsubscribe();
        mRoot.removeCallbacks(mHideHintsRunnable);
        dismissGiftPanelDialog();
        if (mHalfSongVipPopup != null) {
            mHalfSongVipPopup.dismiss();
            mHalfSongVipPopup = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mBarrageControl != null) {
            mBarrageControl.release();
            mBarrageControl = null;
        }
        if (roomMainFragment_datv_duetApply != null) {
            roomMainFragment_datv_duetApply.stopAll();
        }
        for (GiftTrackView track : mGiftTracks) {
            if (track != null) {
                track.endAllAnim();
            }
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------- gift panel

    public void onReceivedShowGiftPanelInstructions(List<ImagePresentEntity> gifts, RoomBackpackItemsObservable observable,
                                                    GiftPanelDialogV2.GiftPanelDialogListener listener, RoomConfig.RoomSendGiftMode sendGiftMode) {
        if (mRoot instanceof ViewGroup) {
            dismissGiftPanelDialog();
            mGiftPanel = GiftPanelDialogV2.ins((ViewGroup) mRoot, observable, sendGiftMode);
            mGiftPanel.setListener(listener);
            mGiftPanel.updateGifts(gifts);
            mGiftPanel.show();
        }
    }

    public void onReceivedGiftPanelGiftsUpdated(List<ImagePresentEntity> gifts) {
        if (mGiftPanel != null) {
            mGiftPanel.updateGifts(gifts);
        }
    }

    public void onReceivedGiftsPanelLeadSingerUpdated(MicQueueUserEntity singer) {
        if (mGiftPanel != null) {
            mGiftPanel.updateLeadMicSinger(singer);
        }
    }

    /**
     * The bottom bar is hidden while the panel covers it and comes back when the panel closes.
     */
    public void onReceivedGiftsPanelDismiss() {
        roomMainFragment_ll_bottomBar.setVisibility(View.VISIBLE);
    }

    public void onReceivedGiftPanelShow() {
        roomMainFragment_ll_bottomBar.setVisibility(View.INVISIBLE);
    }

    public void onReceivedGiftsPanelKDNumUpdated() {
        if (mGiftPanel != null) {
            mGiftPanel.updateKBeanNum();
        }
    }

    public boolean giftDialogPanelIsShow() {
        return mGiftPanel != null && mGiftPanel.isShowing();
    }

    public void dismissGiftPanelDialog() {
        if (mGiftPanel != null && mGiftPanel.isShowing()) {
            mGiftPanel.dismiss();
        }
    }

    public void onReceivedShowFreeGiftHintInstructions() {
        roomMainFragment_v_freeGiftHint.setVisibility(View.VISIBLE);
    }

    public void onReceivedDismissFreeGiftHintInstructions() {
        roomMainFragment_v_freeGiftHint.setVisibility(View.GONE);
    }

    /**
     * Same counting as the golden melody main page: the number leaves out the gift-record count,
     * the red point includes it, and the number is capped at 99. The returned record is what the
     * "more" dialog shows for private chat.
     */
    public RoomMoreDialog.RoomMoreDialogPrivateChatHintRecord onReceivedPrivateChatStatusChanged(long unreadGiftNoticeCount, long unreadGiftRecordCount,
                                                                                                  long unreadSystemNoticeCount, long unreadFollowCount,
                                                                                                  long unreadPraiseCount, long unreadIMCount, long unreadChatCount) {
        long totalUnreadCount = unreadIMCount + unreadSystemNoticeCount + unreadGiftNoticeCount + unreadFollowCount + unreadPraiseCount;
        boolean hasOverallRedPoint = totalUnreadCount + unreadGiftRecordCount > 0;
        String text = String.valueOf(totalUnreadCount > 99 ? 99 : totalUnreadCount);
        RemindLampView.RemindLampEnum type = totalUnreadCount > 0 ? RemindLampView.RemindLampEnum.NUMBER_SMALL : RemindLampView.RemindLampEnum.DOT;
        int visibility;
        if (hasOverallRedPoint) {
            visibility = View.VISIBLE;
        } else if (unreadChatCount != 0) {
            type = RemindLampView.RemindLampEnum.DOT;
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        if (roomMainFragment_rlv_privateChatRemind != null) {
            roomMainFragment_rlv_privateChatRemind.setRemindLampType(type);
            if (type != RemindLampView.RemindLampEnum.DOT) {
                roomMainFragment_rlv_privateChatRemind.setText(text);
            }
            roomMainFragment_rlv_privateChatRemind.setVisibility(visibility);
        }
        return new RoomMoreDialog.RoomMoreDialogPrivateChatHintRecord(visibility == View.VISIBLE, visibility, text, type);
    }

    // ---------------------------------------------------------------- stickers and barrages

    public void onReceivedInsertStickerTrack(RoomChatStickerMessage message, int index) {
        if (mStickerTrackHolder != null) {
            mStickerTrackHolder.insertSticker(message, index);
        }
    }

    public void onReceivedRemoveStickerTrack(int index) {
        if (mStickerTrackHolder != null) {
            mStickerTrackHolder.removeSticker(index);
        }
    }

    public void onReceivedClearStickerTrack() {
        if (mStickerTrackHolder != null) {
            mStickerTrackHolder.clearSticker();
        }
    }

    public void onRequestCloseBarrages() {
        if (mBarrageControl != null) {
            mBarrageControl.hide();
        }
    }

    public void onRequestOpenBarrages() {
        if (mBarrageControl != null) {
            mBarrageControl.show();
        }
    }

    public void onRequestSwitchBarrage(boolean enabled) {
        if (enabled) {
            onRequestOpenBarrages();
        } else {
            onRequestCloseBarrages();
        }
    }

    public void onRequestClearBarrageQueue() {
        if (mBarrageControl != null) {
            mBarrageControl.clearAll();
        }
    }

    public void onRequestPauseBarrageQueue() {
        if (mBarrageControl != null) {
            mBarrageControl.pause();
        }
    }

    public void onRequestResumeBarrageQueue() {
        if (mBarrageControl != null) {
            mBarrageControl.resume();
        }
    }

    // ---------------------------------------------------------------- members, mic queue, play mode

    public void onReceivedMemberCount(int count) {
        roomMainFragment_tv_memberCount.setText(String.valueOf(Math.max(count, 0)));
    }

    public void onReceivedMembersChanged(List<MembersUserEntity> members) {
        fillAvatars(roomMainFragment_ll_members, members, true);
    }

    public void onReceivedTopThreeMicSequenceChanged(List<MicQueueUserEntity> microphones) {
        fillAvatars(roomMainFragment_ll_micSequence, microphones, false);
    }

    public void onReceivedMicCountChanged(int count) {
        roomMainFragment_tv_micCount.setText(String.valueOf(Math.max(count, 0)));
    }

    /**
     * The duet apply entry only belongs to duet rooms, so it is hidden in any other mode.
     */
    public void onReceivedRoomPlayModeChanged(RoomConfig.RoomPlayMode roomPlayMode) {
        mRoomPlayMode = roomPlayMode;
        if (roomPlayMode != RoomConfig.RoomPlayMode.Duet) {
            setBottomLeftDuetState(View.GONE);
        }
    }

    // ---------------------------------------------------------------- singing and lyric

    public void onReceivedSingingPreparing(boolean isDuetMode, MicQueueUserEntity singer, String songId, int countDownSeconds) {
        isSelfSinging = singer != null && BaseUserConfig.ins().isLogin(singer.getUserId());
        roomMainFragment_fl_emptyStage.setVisibility(singer != null ? View.GONE : View.VISIBLE);
        roomMainFragment_mpawfv_singers.setSingerAInfo(singer, null, MultiPendantAvatarWithFollowView.MultiPendantType.MULTI_PENDANT_TYPE_PREPARING);
        roomMainFragment_lv_lyric.clear();
        roomMainFragment_lv_lyric.setVisibility(View.INVISIBLE);
        roomMainFragment_tv_noLyric.setVisibility(View.GONE);
        if (countDownSeconds > 0) {
            roomMainFragment_tv_singStatus.setText(String.valueOf(countDownSeconds));
            roomMainFragment_tv_singStatus.setVisibility(View.VISIBLE);
        } else {
            roomMainFragment_tv_singStatus.setVisibility(View.GONE);
        }
        mAccompanyCollectStatus = 1;
        roomMainFragment_iv_collectSong.setSelected(false);
        roomMainFragment_iv_collectSong.setVisibility(singer != null ? View.VISIBLE : View.GONE);
        roomMainFragment_tv_underMic.setVisibility(isSelfSinging ? View.VISIBLE : View.GONE);
        roomMainFragment_iv_voiceControl.setVisibility(isSelfSinging ? View.VISIBLE : View.GONE);
        roomMainFragment_iv_lowLatency.setVisibility(isDuetMode ? View.VISIBLE : View.GONE);
    }

    public void onReceivedDuetDeputyChanged(boolean isDuetMode, boolean isDuetApplying, boolean isSelfApplying,
                                            MicQueueUserEntity anchor, CurrentDuetDeputyUserEntity deputy, boolean isDuetLinking) {
        if (deputy != null) {
            roomMainFragment_mpawfv_singers.singerBAddDuet(deputy, null);
            if (BaseUserConfig.ins().isLogin(deputy.getUserId())) {
                roomMainFragment_iv_voiceControl.setVisibility(View.VISIBLE);
            }
        } else {
            roomMainFragment_mpawfv_singers.clearSingerB();
            if (!isSelfSinging) {
                roomMainFragment_iv_voiceControl.setVisibility(View.GONE);
            }
        }
        if (mGiftPanel != null) {
            mGiftPanel.updateDeputyMicSinger(deputy);
        }
        roomMainFragment_iv_lowLatency.setVisibility(isDuetMode && deputy != null ? View.VISIBLE : View.GONE);
        // While the duet is open for applications and the user has not applied, the apply entry
        // stays available.
        if (isDuetMode && isDuetApplying && !isSelfApplying && deputy == null) {
            setBottomLeftDuetState(View.VISIBLE);
        } else if (deputy != null || !isDuetMode) {
            setBottomLeftDuetState(View.GONE);
        }
    }

    /**
     * The screen counts the remaining delay down in seconds, then runs doOnNextFrame.
     */
    public void onReceivedStopSingingPrepareToFinish(long delayMillis, final Runnable doOnNextFrame) {
        final long seconds = (delayMillis + 999) / 1000;
        roomMainFragment_tv_singStatus.setText(String.valueOf(seconds));
        roomMainFragment_tv_singStatus.setVisibility(View.VISIBLE);
        for (long left = seconds - 1; left > 0; left--) {
            final long value = left;
            mRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    roomMainFragment_tv_singStatus.setText(String.valueOf(value));
                }
            }, delayMillis - value * 1000);
        }
        mRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                roomMainFragment_tv_singStatus.setVisibility(View.GONE);
                if (doOnNextFrame != null) {
                    mRoot.postOnAnimation(doOnNextFrame);
                }
            }
        }, delayMillis);
    }

    public void onReceivedSingingFinished(boolean immediately) {
        isSelfSinging = false;
        roomMainFragment_mpawfv_singers.reset();
        roomMainFragment_fl_emptyStage.setVisibility(View.VISIBLE);
        roomMainFragment_lv_lyric.clear();
        roomMainFragment_lv_lyric.setVisibility(View.INVISIBLE);
        roomMainFragment_tv_noLyric.setVisibility(View.GONE);
        roomMainFragment_tv_singStatus.setVisibility(View.GONE);
        roomMainFragment_iv_collectSong.setVisibility(View.GONE);
        roomMainFragment_tv_underMic.setVisibility(View.GONE);
        roomMainFragment_iv_voiceControl.setVisibility(View.GONE);
        roomMainFragment_iv_lowLatency.setVisibility(View.GONE);
        roomMainFragment_iv_halfSongVip.setVisibility(View.GONE);
        roomMainFragment_tv_autoVolumeHint.setVisibility(View.GONE);
        roomMainFragment_datv_duetApply.stopAll();
        setBottomLeftDuetState(View.GONE);
    }

    public void onReceivedPushStreamStartedWithLyric(MicQueueUserEntity singer, String recorderSongPath, NewLyricInfo lyric,
                                                     boolean needDuetProcess, boolean needEarBackProcess, int startSingingTime,
                                                     int lyricOffset, int echoDuration, int timerId) {
        showLyric(lyric, startSingingTime + lyricOffset);
    }

    public void onReceivedPushStreamStartedWithoutLyric(MicQueueUserEntity singer, String recorderSongPath, int startSingingTime) {
        showLyric(null, startSingingTime);
    }

    public void onReceivedPushDuetDeputyStreamStarted(MicQueueUserEntity singer, NewLyricInfo lyric, String recorderSongPath,
                                                      int startSingingTime, int lyricOffset) {
        showLyric(lyric, startSingingTime + lyricOffset);
    }

    public void onReceivedPullStreamStarted(boolean needEarBackProcess, MicQueueUserEntity singer, String streamUrl, NewLyricInfo lyric,
                                            boolean needDuetProcess, boolean needDeputyData, int startPullStreamTime, int lyricOffset,
                                            int echoDuration) {
        showLyric(lyric, startPullStreamTime + lyricOffset);
    }

    public void onReceivedDelayedLyric(MicQueueUserEntity singer, NewLyricInfo lyric, boolean needEarBackProcess, boolean needDuetProcess,
                                       int startPullStreamTime, int lyricOffset) {
        showLyric(lyric, startPullStreamTime + lyricOffset);
    }

    /**
     * The stream is being prepared: the preparing countdown is over and the lyric area waits, empty,
     * for the stream to start.
     */
    public void onReceivedStreamPrepared(int streamMode) {
        roomMainFragment_tv_singStatus.setVisibility(View.GONE);
        roomMainFragment_tv_noLyric.setVisibility(View.GONE);
        roomMainFragment_lv_lyric.clear();
        roomMainFragment_lv_lyric.setVisibility(View.INVISIBLE);
    }

    public void onReceivedStreamProgressUpdated(int startPullStreamTime, int lyricOffset) {
        if (roomMainFragment_lv_lyric.getVisibility() == View.VISIBLE) {
            roomMainFragment_lv_lyric.updateProgress(startPullStreamTime + lyricOffset, false);
        }
    }

    public void onReceivedStreamFinishing(int finishedReason) {
        roomMainFragment_tv_singStatus.setVisibility(View.GONE);
    }

    public void onReceivedStreamFinished(int finishedMode) {
        roomMainFragment_tv_singStatus.setVisibility(View.GONE);
        roomMainFragment_lv_lyric.clear();
        roomMainFragment_lv_lyric.setVisibility(View.INVISIBLE);
        roomMainFragment_tv_noLyric.setVisibility(View.GONE);
    }

    public void onReceivedPushStreamReconnected(boolean isDuetDeputy) {
        if (isDuetDeputy) {
            roomMainFragment_mpawfv_singers.singerBReconnect();
        } else {
            roomMainFragment_mpawfv_singers.singerAReconnect();
        }
    }

    public void onReceivedPushStreamIntercepted(boolean isDuetDeputy, int reason) {
        if (isDuetDeputy) {
            roomMainFragment_mpawfv_singers.singerBDisconnect(R.string.room_singing_intercepted_by_push_failed);
        } else {
            roomMainFragment_mpawfv_singers.singerADisconnect(R.string.room_singing_intercepted_by_push_failed);
        }
    }

    public LyricView3ExtendChorus provideLyricView() {
        return roomMainFragment_lv_lyric;
    }

    /**
     * The tune dialog shows its own copy of the lyric, synced to this one, so this lyric is hidden
     * while the dialog is open.
     */
    public void onReceivedTuneDialogShown() {
        roomMainFragment_lv_lyric.setAlpha(0f);
    }

    public void onReceivedTuneDialogDismissed() {
        roomMainFragment_lv_lyric.setAlpha(1f);
    }

    public void onReceivedAccompanyCollectStatusChanged(int status) {
        mAccompanyCollectStatus = status;
        roomMainFragment_iv_collectSong.setSelected(status == 2);
    }

    // ---------------------------------------------------------------- gift statistics

    public void onReceivedGiftStatistics(String songName, int kdNum, long charm, int sendGiftCount, int sendGiftUserCount,
                                         DecorationBuffEntity buff, List<SendGiftTopEntity> tops) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            mGiftStatisticsDialog = RoomReceivedGiftStatisticsDialog.show(activity, songName, kdNum, charm, sendGiftCount, sendGiftUserCount, buff, tops,
                    new RoomReceivedGiftStatisticsDialog.RoomReceivedGiftStatisticsDialogListener() {
                        @Override
                        public void onAttentionUser(BaseUserEntity user) {
                            if (mListener != null) {
                                mListener.onRoomReceivedGiftFollowUser(user);
                            }
                        }

                        @Override
                        public void onCancelAttentionUser(BaseUserEntity userEntity) {
                            if (mListener != null) {
                                mListener.onRoomReceivedGiftCancelFollowUser(userEntity);
                            }
                        }

                        @Override
                        public void onThanks(BaseUserEntity user) {
                            if (mListener != null) {
                                mListener.onRoomReceivedGiftThanksUser(user);
                            }
                        }

                        @Override
                        public void onDismiss() {
                            mGiftStatisticsDialog = null;
                        }
                    });
        }
    }

    public void onRequestFollowUserStatusChanged(BaseUserEntity user, boolean isFollowed) {
        if (mGiftStatisticsDialog != null) {
            mGiftStatisticsDialog.onReceivedFollowUser(user, isFollowed);
        }
    }

    public void onRequestThanksUserSucceed(BaseUserEntity user) {
        if (mGiftStatisticsDialog != null) {
            mGiftStatisticsDialog.onReceivedThanksUser(user);
        }
    }

    // ---------------------------------------------------------------- hints

    public void onReceivedBuyMicrophoneHint(View.OnClickListener listener) {
        showHint(roomMainFragment_tv_buyMicrophoneHint, listener);
    }

    public void onReceivedFeedbackHint(View.OnClickListener listener) {
        showHint(roomMainFragment_tv_feedbackHint, listener);
    }

    // ---------------------------------------------------------------- duet

    public void onReceivedAppliedDuetDeputyStatusChanged(boolean duetMode, boolean duetApplying, boolean selfApplying,
                                                        BaseUserEntity user, int index, boolean linking) {
        if (duetMode && duetApplying && user != null) {
            roomMainFragment_mpawfv_singers.setSingBApplyInfo(user.getPortrait(), index);
        }
        if (selfApplying || linking || !duetMode) {
            setBottomLeftDuetState(View.GONE);
        }
    }

    public void setDuetApply(String portrait) {
        roomMainFragment_datv_duetApply.appendTask(portrait);
    }

    public void setBottomLeftDuetState(int visibility) {
        roomMainFragment_fl_duetApply.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            roomMainFragment_datv_duetApply.stopAll();
        }
    }

    /**
     * Shown when the duet mode changes during the song (for example a VIP extends the half song to
     * the whole song): the new lyric replaces the old one at the current row and a short notice
     * appears.
     */
    public void showVipAddTimeAnim(MicQueueUserEntity user, NewLyricInfo lyric) {
        if (lyric != null && roomMainFragment_lv_lyric.getVisibility() == View.VISIBLE) {
            roomMainFragment_lv_lyric.config(lyric, roomMainFragment_lv_lyric.getCurrentProgress(), false,
                    LyricView3.INVALID_PROGRESS, LyricView3.INVALID_PROGRESS);
        }
        if (user != null) {
            roomMainFragment_tv_vipAddTime.setText(user.getNickname());
        }
        roomMainFragment_tv_vipAddTime.setVisibility(View.VISIBLE);
        roomMainFragment_tv_vipAddTime.startAnimation(AnimationUtils.loadAnimation(roomMainFragment_tv_vipAddTime.getContext(), R.anim.push_left_in));
        mRoot.removeCallbacks(mHideHintsRunnable);
        mRoot.postDelayed(mHideHintsRunnable, HINT_DURATION_MILLIS);
    }

    public void showHalfSongVipNotice(boolean show) {
        roomMainFragment_iv_halfSongVip.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showHalfSongVipNoticePopupAuto() {
        final FragmentActivity activity = getActivity();
        if (checkRun(activity) && roomMainFragment_iv_halfSongVip.getVisibility() == View.VISIBLE) {
            if (mHalfSongVipPopup != null) {
                mHalfSongVipPopup.dismiss();
            }
            mHalfSongVipPopup = new HalfSongOpenVipPopupWindow(activity, roomMainFragment_iv_halfSongVip);
            mHalfSongVipPopup.setListener(new HalfSongOpenVipPopupWindow.OpenVipListener() {
                @Override
                public void onOpenVipClicked() {
                    // "23" is the room source the room presenter also uses for the VIP page.
                    VipWebActivity.openVipPage(activity, "23");
                }

                @Override
                public void onDismiss() {
                    mHalfSongVipPopup = null;
                }
            });
            mHalfSongVipPopup.show();
        }
    }

    /**
     * In a duet the anchor sings the even sections, so the "who is singing" tag moves to the anchor.
     */
    public void onDuetEvenSectionSingedByAnchor(int currentSection, int duetMode) {
        roomMainFragment_mpawfv_singers.showWhoseSinging(1);
    }

    public void onReceivedChangeRemoteAutoVolumeControlEnabled(boolean isEnable, boolean isCheck) {
        roomMainFragment_mpawfv_singers.setMuteMicAVisible(isEnable);
        roomMainFragment_mpawfv_singers.setMuteMicBVisible(isEnable);
        if (isEnable) {
            roomMainFragment_mpawfv_singers.setMuteMicAStatus(isCheck);
            roomMainFragment_mpawfv_singers.setMuteMicBStatus(isCheck);
        }
    }

    public void onReceivedDuetRemoteVolumeChanged(boolean isAnchorSing, float value) {
        if (isAnchorSing) {
            roomMainFragment_mpawfv_singers.updateMuteMicAVolume(value);
        } else {
            roomMainFragment_mpawfv_singers.updateMuteMicBVolume(value);
        }
    }

    public void onReceivedShowChangeRemoteAutoVolumeControlPopupHint(boolean isCheck) {
        roomMainFragment_tv_autoVolumeHint.setSelected(isCheck);
        roomMainFragment_tv_autoVolumeHint.setVisibility(View.VISIBLE);
    }

    public void onReceivedDismissChangeRemoteAutoVolumeControlPopupHint() {
        roomMainFragment_tv_autoVolumeHint.setVisibility(View.GONE);
    }

    public void onReceivedDuetLowLatencyModeChanged(boolean isLowLatency) {
        roomMainFragment_iv_lowLatency.setSelected(isLowLatency);
    }

    // ---------------------------------------------------------------- singer avatars

    public void onReceivedAppearSingerAvatar(boolean animate) {
        roomMainFragment_mpawfv_singers.animate().cancel();
        roomMainFragment_mpawfv_singers.setVisibility(View.VISIBLE);
        if (animate) {
            roomMainFragment_mpawfv_singers.setAlpha(0f);
            roomMainFragment_mpawfv_singers.animate().alpha(1f).setDuration(300L).start();
        } else {
            roomMainFragment_mpawfv_singers.setAlpha(1f);
        }
    }

    public void onReceivedDisappearSingerAvatar(boolean animate) {
        roomMainFragment_mpawfv_singers.animate().cancel();
        if (animate) {
            roomMainFragment_mpawfv_singers.animate().alpha(0f).setDuration(300L).start();
        } else {
            roomMainFragment_mpawfv_singers.setAlpha(0f);
        }
    }

    public void playSingAnchorInMicQueueAnim(AbsLottieAnimationEntity animation) {
        roomMainFragment_mpawfv_singers.setSingerAInMicLottie(animation);
        roomMainFragment_mpawfv_singers.showSingerAInMicLottie();
    }

    public void setDuetAnchorInMicQueueAnim(AbsLottieAnimationEntity inMicQueueAnim, AbsLottieAnimationEntity linkAnim,
                                            AnchorDuetBackgroundAnim backgroundAnim) {
        roomMainFragment_mpawfv_singers.setSingerAInMicLottie(inMicQueueAnim);
        roomMainFragment_mpawfv_singers.showSingerAInMicLottie();
        roomMainFragment_mpawfv_singers.setCenterLinkedLottie(linkAnim, true);
        if (backgroundAnim != null) {
            roomMainFragment_mpawfv_singers.setSingerABgLottie(backgroundAnim.getAnchorBackgroundAnim());
            roomMainFragment_mpawfv_singers.setSingerBBgLottie(backgroundAnim.getDuetDeputyBackgroundAnim());
        }
    }

    public void setDuetDeputyInMicQueueAnim(AbsLottieAnimationEntity animation) {
        roomMainFragment_mpawfv_singers.setSingerBInMicLottie(animation);
        roomMainFragment_mpawfv_singers.showSingerBInMicLottie();
    }

    public void switchDuetInMicQueueAnim(boolean anchorOnTop) {
        roomMainFragment_mpawfv_singers.showSingInMic(anchorOnTop);
    }

    public void stopAnchorInMicQueueAnim() {
        roomMainFragment_mpawfv_singers.clearSingerAInMicLottie();
    }

    public void stopDuetDeputyInMicQueueAnim() {
        roomMainFragment_mpawfv_singers.clearSingerBInMicLottie();
    }

    public void onReceivedSingerAFollowStatusChanged(boolean hasFollowed) {
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerAChangeFollowStatus(hasFollowed);
    }

    public void onReceivedSingerBFollowStatusChanged(boolean hasFollowed) {
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerBChangeFollowStatus(hasFollowed);
    }

    /**
     * The reason text (from the resource id when one is given) goes in the first slot with the
     * anchor mark; the level and sex icons fill the other two slots.
     */
    public void onReceivedAnchorFollowAvatarInformation(int recommendResId, String recommendReason, Drawable levelIcon,
                                                        Drawable sexIcon, Drawable anchorIcon) {
        CharSequence text = recommendText(recommendResId, recommendReason);
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerARecommendReason1(text, null, anchorIcon, null);
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerARecommendReason2(null, null, null, levelIcon);
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerARecommendReason3(null, null, null, sexIcon);
    }

    public void onReceivedDeputyFollowAvatarInformation(int recommendResId, String recommendReason, Drawable levelIcon,
                                                        Drawable sexIcon, Drawable anchorIcon) {
        CharSequence text = recommendText(recommendResId, recommendReason);
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerBRecommendReason1(text, null, anchorIcon, null);
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerBRecommendReason2(null, null, null, levelIcon);
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerBRecommendReason3(null, null, null, sexIcon);
    }

    public void onReceivedTurnAnchorAvatar2FollowStatus() {
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerASwitch2FollowStatus();
    }

    public void onReceivedTurnAnchorAvatar2NormalStatus() {
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerASwitch2NormalStatus();
    }

    public void onReceivedTurnDeputyAvatar2FollowStatus() {
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerBSwitch2FollowStatus();
    }

    public void onReceivedTurnDeputyAvatar2NormalStatus() {
        roomMainFragment_mpawfv_singers.setAvatarFollowSingerBSwitch2NormalStatus();
    }

    // ---------------------------------------------------------------- gift tracks

    public void onReceivedInsertGiftAnimTrack(int trackId, boolean leadSinger, BaseUserEntity user, String giftImageUrl,
                                              RoomConfig.RoomSendGiftMode mode, int giftId, int giftCount, int comboCount,
                                              NormalRoomPresentReceiveUser singer) {
        GiftTrackView track = provideGiftTrack(trackId);
        if (track != null && user != null && singer != null) {
            track.insert(user, giftImageUrl, singer, mode, comboCount);
        }
    }

    public void onReceivedUpdateGiftAnimTrack(int trackId, boolean resetHitCount, int giftId, int giftCount, int comboCount) {
        GiftTrackView track = provideGiftTrack(trackId);
        if (track != null) {
            track.update(comboCount);
        }
    }

    public void onReceivedReplaceGiftAnimTrack(int trackId, boolean leadSinger, BaseUserEntity user, String giftImageUrl,
                                               RoomConfig.RoomSendGiftMode mode, int giftId, int giftCount, int comboCount,
                                               NormalRoomPresentReceiveUser singer) {
        GiftTrackView track = provideGiftTrack(trackId);
        if (track != null && user != null && singer != null) {
            track.replace(user, giftImageUrl, singer, mode, comboCount);
        }
    }

    public void onReceivedChangeGiftAnimTrack(int trackId, boolean leadSinger, BaseUserEntity user, String giftImageUrl,
                                              RoomConfig.RoomSendGiftMode mode, int giftId, int giftCount, int comboCount,
                                              NormalRoomPresentReceiveUser singer) {
        GiftTrackView track = provideGiftTrack(trackId);
        if (track != null && user != null && singer != null) {
            track.change(user, giftImageUrl, singer, mode, comboCount);
        }
    }

    public void onReceivedDeleteGiftAnimTrack(int trackId) {
        GiftTrackView track = provideGiftTrack(trackId);
        if (track != null) {
            track.delete();
        }
    }

    public void onRequestSwitchGiftAnim(boolean enabled) {
        roomMainFragment_fl_giftAnimArea.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    // ---------------------------------------------------------------- auto-send gift

    public void onReceivedAutoSendGiftTrackInsert(int giftId, String giftIcon) {
        mRepeatedGiftSendHolder.insert(0, giftIcon);
    }

    public void onReceivedAutoSendGiftTrackUpdated(int giftId, int comboCount) {
        mRepeatedGiftSendHolder.update(0, comboCount);
    }

    public void onReceivedAutoSendGiftTrackCompleted(int giftId) {
        mRepeatedGiftSendHolder.completed(0);
    }

    public void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean isSending, int giftId, long removeRemainTimeMillis) {
        mRepeatedGiftSendHolder.onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(isSending, 0, removeRemainTimeMillis);
    }

    public void onReceivedAutoSendGiftRemoved(int giftId) {
        mRepeatedGiftSendHolder.remove(0);
    }

    public void onReceivedAutoSendGiftTrackClear() {
        mRepeatedGiftSendHolder.clear();
    }

    public void onReceivedAutoSendGiftSpeedStatusChanged(boolean canUp, boolean canDown) {
        mRepeatedGiftSendHolder.intervalChangedEnabled(canDown, canUp);
    }

    @Override
    public void onAutoSendCustomCountClicked(int type) {
        if (mListener != null) {
            mListener.onAutoSendCustomCountClicked(type);
        }
    }

    @Override
    public void onAutoSendClicked(int type, int count) {
        if (mListener != null) {
            mListener.onAutoSendClicked(type, count);
        }
    }

    @Override
    public void onIntervalDownClicked() {
        if (mListener != null) {
            mListener.onIntervalDownClicked();
        }
    }

    @Override
    public void onIntervalUpClicked() {
        if (mListener != null) {
            mListener.onIntervalUpClicked();
        }
    }

    @Override
    public void onStopAutoSendClicked(int type) {
        if (mListener != null) {
            mListener.onStopAutoSendClicked(type);
        }
    }

    @Override
    public void onGiftClicked(int type) {
        if (mListener != null) {
            mListener.onQuickSendClicked(type);
        }
    }

    // ---------------------------------------------------------------- singer avatar clicks

    @Override
    public void singerAFollow(BaseUserEntity user) {
        if (mListener != null) {
            mListener.onSingerFollowClicked(user);
        }
    }

    @Override
    public void singerBFollow(BaseUserEntity user) {
        if (mListener != null && user != null) {
            mListener.onSingerFollowClicked(user);
        }
    }

    @Override
    public void singerAClick(BaseUserEntity user) {
        if (mListener != null) {
            mListener.onSingerAvatarClicked();
        }
    }

    @Override
    public void singerBClick(BaseUserEntity user) {
        if (mListener != null) {
            if (user != null) {
                mListener.onMemberAvatarClicked(user);
            } else {
                mListener.onEmptyDuetAvatarClicked();
            }
        }
    }

    @Override
    public void onMuteAClick() {
        if (mListener != null) {
            mListener.onMuteAClick();
        }
    }

    @Override
    public void onMuteBClick() {
        if (mListener != null) {
            mListener.onMuteBClick();
        }
    }

    @Override
    public void singerBAddDuetOrViewApplication() {
        if (mListener != null) {
            mListener.onEmptyDuetAvatarClicked();
        }
    }

    // ---------------------------------------------------------------- treasure box

    /**
     * Alpha is changed only while an animation runs; otherwise the call is ignored.
     */
    public void setCarDecorationAnimAlpha(float alpha) {
        if (roomMainFragment_cdav_carDecoration != null && roomMainFragment_cdav_carDecoration.isRunning()) {
            roomMainFragment_cdav_carDecoration.setAlpha(alpha);
        }
    }

    /**
     * Only the newest listener stays attached, as in RoomChatFragment.
     */
    public void setCarDecorationAnim(CarDecorationAnimationEntity carDecorationAnimationEntity, float alpha, final Runnable runnable) {
        if (roomMainFragment_cdav_carDecoration != null) {
            roomMainFragment_cdav_carDecoration.setVisibility(View.VISIBLE);
            roomMainFragment_cdav_carDecoration.setAlpha(alpha);
            EffectAnimationListenerAdapter listenerAdapter = new EffectAnimationListenerAdapter() {
                @Override
                public void onAnimationEnd() {
                    roomMainFragment_cdav_carDecoration.setVisibility(View.GONE);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            };
            EffectAnimationListenerAdapter last = this.preCarDecorationAnimatorListener;
            this.preCarDecorationAnimatorListener = listenerAdapter;
            if (last != null) {
                roomMainFragment_cdav_carDecoration.removeAnimationListener(last);
            }
            roomMainFragment_cdav_carDecoration.addAnimationListener(listenerAdapter);
            roomMainFragment_cdav_carDecoration.prepareAnimation(carDecorationAnimationEntity);
        }
    }

    /**
     * endListener runs only if an animation was running.
     */
    public void stopAndClearCarDecorationAnim(Runnable endListener) {
        if (roomMainFragment_cdav_carDecoration != null && roomMainFragment_cdav_carDecoration.isRunning()) {
            roomMainFragment_cdav_carDecoration.setVisibility(View.GONE);
            roomMainFragment_cdav_carDecoration.clear();
            if (endListener != null) {
                endListener.run();
            }
        }
    }

    public void onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum,
                                                                               int count, long countDown) {
        onReceivedTreasureBoxChanged(treasureBoxImageEnum, count, countDown);
    }

    public void onReceivedTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum mineTreasureBoxImageEnum,
                                                        RoomConfig.TreasureBoxImageEnum appearedTreasureBoxImageEnum,
                                                        int count, long countDown, BaseUserEntity appearedTreasureBoxUser) {
        onReceivedTreasureBoxChanged(mineTreasureBoxImageEnum, count, countDown);
        playBurstTreasureBox(appearedTreasureBoxUser, appearedTreasureBoxImageEnum);
    }

    public void onReceivedTreasureBoxAppearedWithoutChange(int count, BaseUserEntity appearedTreasureBoxUser,
                                                           RoomConfig.TreasureBoxImageEnum originTreasureBoxImageEnum,
                                                           RoomConfig.TreasureBoxImageEnum anotherTreasureBoxImageEnum) {
        onReceivedTreasureBoxCountChanged(count);
        playBurstTreasureBox(appearedTreasureBoxUser, anotherTreasureBoxImageEnum);
    }

    public void onReceivedTreasureBoxBombBatterAppearedWithChanged(RoomConfig.TreasureBoxImageEnum mineTreasureBoxImageEnum,
                                                                   RoomConfig.TreasureBoxImageEnum appearedTreasureBoxImageEnum, int count,
                                                                   long countDown, BaseUserEntity appearedTreasureBoxUser) {
        onReceivedTreasureBoxChanged(mineTreasureBoxImageEnum, count, countDown);
        playBurstTreasureBox(appearedTreasureBoxUser, appearedTreasureBoxImageEnum);
    }

    public void onReceivedTreasureBoxBombBatterAppearedWithoutChanged(int count, BaseUserEntity appearedTreasureBoxUser,
                                                                      RoomConfig.TreasureBoxImageEnum originTreasureBoxImageEnum,
                                                                      RoomConfig.TreasureBoxImageEnum anotherTreasureBoxImageEnum) {
        onReceivedTreasureBoxCountChanged(count);
        playBurstTreasureBox(appearedTreasureBoxUser, anotherTreasureBoxImageEnum);
    }

    public void onReceivedTreasureBoxTimeUpdated(long countDown) {
        roomMainFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(countDown));
    }

    public void onReceivedTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum, int count, long countDown) {
        if (treasureBoxImageEnum == null) {
            onReceivedNoneMoreTreasureBox();
        } else {
            roomMainFragment_iv_treasureBox.setImageResource(treasureBoxImageEnum.roomImageRes);
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                roomMainFragment_btv_treasureBoxTimeCountDown.setTextColor(ContextCompat.getColor(activity, treasureBoxImageEnum.timeCountDownColorRes));
                roomMainFragment_btv_treasureBoxTimeCountDown.setBackground(ContextCompat.getDrawable(activity, treasureBoxImageEnum.timeCountDownBgRes));
            }
            roomMainFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(countDown));
            roomMainFragment_fl_treasureBoxArea.setVisibility(View.VISIBLE);
            onReceivedTreasureBoxCountChanged(count);
        }
    }

    public void onReceivedNoneMoreTreasureBox() {
        roomMainFragment_fl_treasureBoxArea.setVisibility(View.GONE);
        onReceivedTreasureBoxCountChanged(0);
    }

    public View getTreasureBoxView() {
        return roomMainFragment_iv_treasureBox;
    }

    /**
     * Someone's box burst into the room: the burst view shows who brought it and which box, and a
     * gold box also plays the gold sound.
     */
    private void playBurstTreasureBox(BaseUserEntity user, RoomConfig.TreasureBoxImageEnum treasureBox) {
        Context context = getContext();
        if (user == null || treasureBox == null || context == null) {
            return;
        }
        roomMainFragment_btbv_burstTreasureBox.setVisibility(View.VISIBLE);
        roomMainFragment_btbv_burstTreasureBox.playAnim(user.getNickname(), context.getString(treasureBox.animHintStringRes),
                user.getPortrait(), treasureBox.animImageRes);
        if ("gold".equals(treasureBox.type) && mListener != null) {
            mListener.onPlayTreasureBoxGoldMedia();
        }
    }

    // ---------------------------------------------------------------- red packets

    /**
     * Same parameters and rules as the chat page: the badge needs at least 2 packets and is capped
     * at 99; a count of 0 or less hides the packet.
     */
    public void onReceivedTopRedPacketChanged(int coldTime, int count) {
        if (count > 0) {
            onReceivedRedPacketQueueCountChanged(count);
            onReceivedTopRedPacketColdTimeChanged(coldTime);
            roomMainFragment_iv_redPacket.setOnClickListener(mClickListener);
            roomMainFragment_fl_redPacketArea.setVisibility(View.VISIBLE);
        } else {
            roomMainFragment_iv_redPacket.setOnClickListener(null);
            roomMainFragment_fl_redPacketArea.setVisibility(View.GONE);
        }
    }

    public void onReceivedTopRedPacketColdTimeChanged(int coldTime) {
        if (coldTime > 0) {
            roomMainFragment_tv_redPacketColdTime.setText(String.valueOf(coldTime));
            roomMainFragment_tv_redPacketColdTime.setVisibility(View.VISIBLE);
        } else {
            roomMainFragment_tv_redPacketColdTime.setText("");
            roomMainFragment_tv_redPacketColdTime.setVisibility(View.GONE);
        }
    }

    public void onReceivedRedPacketQueueCountChanged(int count) {
        if (count > 1) {
            roomMainFragment_rtbarpcv_redPacketCount.setCount(Math.min(count, 99));
            roomMainFragment_rtbarpcv_redPacketCount.setVisibility(View.VISIBLE);
        } else {
            roomMainFragment_rtbarpcv_redPacketCount.setVisibility(View.GONE);
        }
    }

    public void onReceivedPromoRedPacketChanged(RedPacketEntity redPacketEntity, long cdTime) {
        if (redPacketEntity != null) {
            roomMainFragment_fl_promoRedPacket.setVisibility(View.VISIBLE);
            roomMainFragment_fl_promoRedPacket.setOnClickListener(mClickListener);
            onReceivedPromoRedColdTImeUUpdate(cdTime, redPacketEntity.getCd());
        } else {
            roomMainFragment_fl_promoRedPacket.setVisibility(View.GONE);
            roomMainFragment_fl_promoRedPacket.setOnClickListener(null);
        }
    }

    /**
     * Milliseconds are rounded up to whole seconds; exactly 0 hides the label.
     */
    public void onReceivedPromoRedColdTImeUUpdate(long cdTime, int redPacketCd) {
        if (cdTime == 0) {
            roomMainFragment_tv_promoRedPacketColdTime.setText("");
            roomMainFragment_tv_promoRedPacketColdTime.setVisibility(View.GONE);
        } else {
            int cdSecondTime = (int) (cdTime / 1000 + (cdTime % 1000 > 0 ? 1 : 0));
            roomMainFragment_tv_promoRedPacketColdTime.setText(String.format(Locale.getDefault(), "%d", cdSecondTime));
            roomMainFragment_tv_promoRedPacketColdTime.setVisibility(View.VISIBLE);
        }
    }

    public void onMyPromoRedPacketChanged(boolean show, long count) {
        if (show) {
            roomMainFragment_fl_myPromoRedPacket.setVisibility(View.VISIBLE);
            roomMainFragment_fl_myPromoRedPacket.setOnClickListener(mClickListener);
        } else {
            roomMainFragment_fl_myPromoRedPacket.setVisibility(View.GONE);
            roomMainFragment_fl_myPromoRedPacket.setOnClickListener(null);
        }
    }

    // ---------------------------------------------------------------- vote and room activity

    public void onReceivedVoteStarted(long countDown, OnBaseClickListener onBaseClickListener) {
        roomMainFragment_fl_vote.setVisibility(View.VISIBLE);
        roomMainFragment_fl_vote.setOnClickListener(onBaseClickListener);
        if (countDown > 0) {
            roomMainFragment_btv_voteTimeCountDown.setVisibility(View.VISIBLE);
            roomMainFragment_btv_voteTimeCountDown.setText(TimeFormat.formatDuration((int) countDown));
            roomMainFragment_iv_vote.setImageResource(R.drawable.home_room_vote);
        } else {
            roomMainFragment_btv_voteTimeCountDown.setVisibility(View.INVISIBLE);
            roomMainFragment_iv_vote.setImageResource(R.drawable.home_room_vote_nocount);
        }
    }

    public void onReceivedVoteTimeUpdated(long countDown) {
        roomMainFragment_btv_voteTimeCountDown.setText(TimeFormat.formatDuration((int) countDown));
    }

    public void onReceivedVoteFinished() {
        roomMainFragment_fl_vote.setVisibility(View.GONE);
        roomMainFragment_fl_vote.setOnClickListener(null);
    }

    /**
     * After the vote the badge stays, without the timer, and opens the result.
     */
    public void onReceivedVoteResult(OnBaseClickListener listener) {
        roomMainFragment_fl_vote.setVisibility(View.VISIBLE);
        roomMainFragment_fl_vote.setOnClickListener(listener);
        roomMainFragment_btv_voteTimeCountDown.setVisibility(View.INVISIBLE);
        roomMainFragment_iv_vote.setImageResource(R.drawable.home_room_vote_nocount);
    }

    /**
     * A positive cold time shows the countdown; 0 or less means the reward can be claimed now.
     */
    public void onReceivedRoomActivityColdTimeMillisUpdated(long countDown) {
        roomMainFragment_fl_roomActivity.setVisibility(View.VISIBLE);
        if (countDown > 0) {
            roomMainFragment_tv_receiveKBeanTimeCountDown.setText(TimeFormat.formatDurationCeil(countDown));
            roomMainFragment_tv_receiveKBeanTimeCountDown.setVisibility(View.VISIBLE);
        } else {
            roomMainFragment_tv_receiveKBeanTimeCountDown.setText("");
            roomMainFragment_tv_receiveKBeanTimeCountDown.setVisibility(View.GONE);
        }
    }

    public void onReceivedRoomActivityClosed() {
        roomMainFragment_fl_roomActivity.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------- voice seats

    public void onReceivedSwitchVoiceSeat(RoomConfig.VoiceSeatStatusEnum status) {
        roomMainFragment_ll_voiceSeats.setVisibility(status == RoomConfig.VoiceSeatStatusEnum.Active ? View.VISIBLE : View.GONE);
    }

    public void onReceivedUserIntoVoiceSeat(int seatNumber, String portrait) {
        ImageView seat = provideVoiceSeat(seatNumber);
        if (seat != null) {
            ImageLoader.ins().displayImage(portrait, seat, mAvatarOptions);
        }
    }

    public void onReceivedUserLeaveVoiceSeat(int seatNumber, boolean isMember) {
        ImageView seat = provideVoiceSeat(seatNumber);
        if (seat != null) {
            seat.setSelected(false);
            seat.setImageResource(R.drawable.public_default_head);
        }
    }

    public void onReceivedVoiceSeatsModeChanged(boolean isSpeaking, boolean isInVoiceSeat) {
        roomMainFragment_ll_voiceSeats.setSelected(isInVoiceSeat);
        roomMainFragment_ll_voiceSeats.setActivated(isSpeaking);
    }

    public void onReceivedSwitchVoiceSeatApplyRemind(boolean show) {
        roomMainFragment_v_voiceSeatApplyRemind.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onReceivedVoiceSeatSpeakingStarted(int seatNumber) {
        ImageView seat = provideVoiceSeat(seatNumber);
        if (seat != null) {
            seat.setSelected(true);
        }
    }

    public void onReceivedVoiceSeatSpeakingFinished(int seatNumber) {
        ImageView seat = provideVoiceSeat(seatNumber);
        if (seat != null) {
            seat.setSelected(false);
        }
    }

    public void onReceivedCloseVoiceSeatsGuideInstructions() {
        roomMainFragment_v_voiceSeatGuide.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------- float window

    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] entities) {
        onReceivedShowFloatWindow(entities, -1);
    }

    /**
     * A startPosition of -1 is a fresh show that slides in; any other value resumes from that page
     * (as sent by the chat page) without animation.
     */
    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] entities, int startPosition) {
        if (entities == null || entities.length == 0) {
            return;
        }
        if (mInfinityAutoScrollHelper == null) {
            ViewHelper.setViewOutline(roomMainFragment_vp_floatWindow, mDipPxConversion.dip2Px(10), 0);
            mInfinityAutoScrollHelper = new RoomFloatWindowsInfinityAutoScrollHelper(roomMainFragment_vp_floatWindow);
            mInfinityAutoScrollHelper.setListener(new RoomFloatWindowsInfinityAutoScrollHelper.PositionChangedListener() {
                @Override
                public void onPositionChanged(int position, int newIndex) {
                    mFloatWindowIndex = newIndex;
                }

                @Override
                public void onPageClicked(View view, RoomFloatWindowEntity entity) {
                    if (entity.action != null) {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        entity.action.onFloatWindowItemClicked(location[0], location[1], view.getWidth(), view.getHeight());
                    }
                }
            });
        }
        mFloatWindowIndex = Math.max(startPosition, 0);
        mInfinityAutoScrollHelper.infinityAutoScroll(5000L, entities, null, startPosition);
        Animation animation = (startPosition == -1 ? AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in) : null);
        roomMainFragment_iv_closeFloatWindow.setVisibility(View.VISIBLE);
        mInfinityAutoScrollHelper.startAnimation(animation, View.VISIBLE);
        if (animation != null) {
            roomMainFragment_iv_closeFloatWindow.startAnimation(animation);
        }
    }

    public void onReceivedDismissFloatWindow() {
        if (mInfinityAutoScrollHelper != null) {
            mInfinityAutoScrollHelper.stop();
            mInfinityAutoScrollHelper.startAnimation(null, View.GONE);
        }
        roomMainFragment_iv_closeFloatWindow.setVisibility(View.GONE);
    }

    /**
     * Hands the pages and the current index to the chat page, then hides the float window here.
     */
    public void onReceivedSyncFloatWindow() {
        if (mInfinityAutoScrollHelper != null) {
            RoomFloatWindowEntity[] entities = mInfinityAutoScrollHelper.getEntities();
            if (entities != null && mListener != null) {
                mListener.onSyncFloatWindowFromMainFragment(entities, mFloatWindowIndex);
            }
            mInfinityAutoScrollHelper.startAnimation(null, View.INVISIBLE);
        }
        roomMainFragment_iv_closeFloatWindow.setVisibility(View.INVISIBLE);
    }

    // ---------------------------------------------------------------- listener

    public interface RoomMainFragmentListener {
        void onBarragePrepared(int barrageRows, IBarrageControl control);
        void onSelectSongClicked(boolean fromMember);
        void onUnderMicClicked();
        void onSendGiftClicked();
        void onMainPageInputAreaClicked(int inputMode);
        void onVoiceControlClicked(boolean fromLeadSinger);
        void onMemberAvatarClicked(BaseUserEntity user);
        void onMoreMembersClicked();
        void onMicSequenceClicked();
        void onLyricClicked(LyricView3 lyricView);
        void onSingerAvatarClicked();
        void onSingerFollowClicked(BaseUserEntity entity);
        void onCollectSongClicked(int collectStatus);
        void onCloseFloatWindowClicked();
        void onSyncFloatWindowFromMainFragment(RoomFloatWindowEntity[] list, int selection);
        void onQuickSendClicked(int giftId);
        void onAutoSendClicked(int interval, int countPerTimePosition);
        void onAutoSendCustomCountClicked(int interval);
        void onStopAutoSendClicked(int id);
        void onIntervalDownClicked();
        void onIntervalUpClicked();
        void onCurrentRedPacketClicked();
        void onCurrentPromoRedPacketClicked();
        void onMyPromoRedPacketClicked();
        void onVoiceSeatClicked();
        void onTreasureBoxClicked(int xInScreen, int yInScreen, int width, int height, PointF location, long prepareTimeMillis);
        void onReceivedRoomActivityClicked();
        void onRoomReceivedGiftFollowUser(BaseUserEntity user);
        void onRoomReceivedGiftCancelFollowUser(BaseUserEntity user);
        void onRoomReceivedGiftThanksUser(BaseUserEntity user);
        void onPlayTreasureBoxGoldMedia();
        void onAudienceApplyDuet();
        void onEmptyDuetAvatarClicked();
        void onOpenAccompanyFirstPage();
        void onHalfSongVipNotice();
        void onMuteAClick();
        void onMuteBClick();
        void onSwitchDuetLowLatencyModeClicked();
        void onRoomMoreClicked();
    }

    /**
     * Every view registered with mClickListener lands here and is routed by id.
     */
    private class InnerClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            RoomMainFragmentListener listener = mListener;
            if (listener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.roomMainFragment_tv_selectSong:
                    listener.onSelectSongClicked(true);
                    break;
                case R.id.roomMainFragment_tv_underMic:
                    listener.onUnderMicClicked();
                    break;
                case R.id.roomMainFragment_tv_input:
                    // 1 is the text input mode, as on the chat page.
                    listener.onMainPageInputAreaClicked(1);
                    break;
                case R.id.roomMainFragment_iv_voiceControl:
                    listener.onVoiceControlClicked(isSelfSinging);
                    break;
                case R.id.roomMainFragment_iv_sendGift:
                    listener.onSendGiftClicked();
                    break;
                case R.id.roomMainFragment_iv_more:
                    listener.onRoomMoreClicked();
                    break;
                case R.id.roomMainFragment_tv_memberCount:
                    listener.onMoreMembersClicked();
                    break;
                case R.id.roomMainFragment_ll_micSequence:
                case R.id.roomMainFragment_tv_micCount:
                    listener.onMicSequenceClicked();
                    break;
                case R.id.roomMainFragment_lv_lyric:
                    listener.onLyricClicked(roomMainFragment_lv_lyric);
                    break;
                case R.id.roomMainFragment_fl_emptyStage:
                    // Nobody is singing: the empty stage opens the song list.
                    listener.onOpenAccompanyFirstPage();
                    break;
                case R.id.roomMainFragment_iv_collectSong:
                    listener.onCollectSongClicked(mAccompanyCollectStatus == 2 ? 2 : 1);
                    break;
                case R.id.roomMainFragment_iv_closeFloatWindow:
                    listener.onCloseFloatWindowClicked();
                    break;
                case R.id.roomMainFragment_iv_redPacket:
                    listener.onCurrentRedPacketClicked();
                    break;
                case R.id.roomMainFragment_fl_promoRedPacket:
                    listener.onCurrentPromoRedPacketClicked();
                    break;
                case R.id.roomMainFragment_fl_myPromoRedPacket:
                    listener.onMyPromoRedPacketClicked();
                    break;
                case R.id.roomMainFragment_ll_voiceSeats:
                    listener.onVoiceSeatClicked();
                    break;
                case R.id.roomMainFragment_iv_treasureBox:
                    // The press point and move count come from mClickEventDelegate, bound to this
                    // view in addListeners.
                    v.getLocationOnScreen(mTreasureBoxLocation);
                    PointF pointF = mClickEventDelegate.getViewClickPoint(v);
                    long moveCount = mClickEventDelegate.getViewMoveCount(v);
                    listener.onTreasureBoxClicked(mTreasureBoxLocation[0], mTreasureBoxLocation[1], v.getWidth(), v.getHeight(), pointF, moveCount);
                    break;
                case R.id.roomMainFragment_fl_roomActivity:
                    listener.onReceivedRoomActivityClicked();
                    break;
                case R.id.roomMainFragment_fl_duetApply:
                    listener.onAudienceApplyDuet();
                    break;
                case R.id.roomMainFragment_iv_halfSongVip:
                    listener.onHalfSongVipNotice();
                    break;
                case R.id.roomMainFragment_iv_lowLatency:
                    listener.onSwitchDuetLowLatencyModeClicked();
                    break;
                default:
                    break;
            }
        }
    }

    private View bindView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_room_main2, container, false);
        roomMainFragment_mpawfv_singers = (MultiPendantAvatarWithFollowView) root.findViewById(R.id.roomMainFragment_mpawfv_singers);
        roomMainFragment_lv_lyric = (LyricView3ExtendChorus) root.findViewById(R.id.roomMainFragment_lv_lyric);
        roomMainFragment_tv_noLyric = (TextView) root.findViewById(R.id.roomMainFragment_tv_noLyric);
        roomMainFragment_fl_emptyStage = root.findViewById(R.id.roomMainFragment_fl_emptyStage);
        roomMainFragment_tv_singStatus = (TextView) root.findViewById(R.id.roomMainFragment_tv_singStatus);
        roomMainFragment_iv_collectSong = (ImageView) root.findViewById(R.id.roomMainFragment_iv_collectSong);
        roomMainFragment_iv_lowLatency = (ImageView) root.findViewById(R.id.roomMainFragment_iv_lowLatency);
        roomMainFragment_iv_halfSongVip = (ImageView) root.findViewById(R.id.roomMainFragment_iv_halfSongVip);
        roomMainFragment_tv_vipAddTime = (TextView) root.findViewById(R.id.roomMainFragment_tv_vipAddTime);
        roomMainFragment_tv_autoVolumeHint = (TextView) root.findViewById(R.id.roomMainFragment_tv_autoVolumeHint);
        roomMainFragment_fl_duetApply = (FrameLayout) root.findViewById(R.id.roomMainFragment_fl_duetApply);
        roomMainFragment_datv_duetApply = (DuetApplyTrackView) root.findViewById(R.id.roomMainFragment_datv_duetApply);

        roomMainFragment_fl_giftAnimArea = (FrameLayout) root.findViewById(R.id.roomMainFragment_fl_giftAnimArea);
        mGiftTracks[0] = (GiftTrackView) root.findViewById(R.id.roomMainFragment_gtv_giftTrack1);
        mGiftTracks[1] = (GiftTrackView) root.findViewById(R.id.roomMainFragment_gtv_giftTrack2);
        mStickerTrackHolder = new StickerTrackHolder((FrameLayout) root.findViewById(R.id.roomMainFragment_fl_stickerTrack), 2);
        mRepeatedGiftSendHolder = new RepeatedGiftSendHolder(root.findViewById(R.id.roomMainFragment_fl_repeatedGift));
        mRepeatedGiftSendHolder.setListener(this);
        roomMainFragment_dtv_barrage = (DanmakuTextureView) root.findViewById(R.id.roomMainFragment_dtv_barrage);

        roomMainFragment_ll_members = (LinearLayout) root.findViewById(R.id.roomMainFragment_ll_members);
        roomMainFragment_tv_memberCount = (TextView) root.findViewById(R.id.roomMainFragment_tv_memberCount);
        roomMainFragment_ll_micSequence = (LinearLayout) root.findViewById(R.id.roomMainFragment_ll_micSequence);
        roomMainFragment_tv_micCount = (TextView) root.findViewById(R.id.roomMainFragment_tv_micCount);

        roomMainFragment_ll_voiceSeats = (LinearLayout) root.findViewById(R.id.roomMainFragment_ll_voiceSeats);
        mVoiceSeats[0] = (ImageView) root.findViewById(R.id.roomMainFragment_iv_voiceSeat1);
        mVoiceSeats[1] = (ImageView) root.findViewById(R.id.roomMainFragment_iv_voiceSeat2);
        roomMainFragment_v_voiceSeatApplyRemind = root.findViewById(R.id.roomMainFragment_v_voiceSeatApplyRemind);
        roomMainFragment_v_voiceSeatGuide = root.findViewById(R.id.roomMainFragment_v_voiceSeatGuide);

        roomMainFragment_ll_bottomBar = root.findViewById(R.id.roomMainFragment_ll_bottomBar);
        roomMainFragment_tv_selectSong = (TextView) root.findViewById(R.id.roomMainFragment_tv_selectSong);
        roomMainFragment_tv_underMic = (TextView) root.findViewById(R.id.roomMainFragment_tv_underMic);
        roomMainFragment_tv_input = (TextView) root.findViewById(R.id.roomMainFragment_tv_input);
        roomMainFragment_iv_voiceControl = (ImageView) root.findViewById(R.id.roomMainFragment_iv_voiceControl);
        roomMainFragment_iv_sendGift = (ImageView) root.findViewById(R.id.roomMainFragment_iv_sendGift);
        roomMainFragment_v_freeGiftHint = root.findViewById(R.id.roomMainFragment_v_freeGiftHint);
        roomMainFragment_iv_more = (ImageView) root.findViewById(R.id.roomMainFragment_iv_more);
        roomMainFragment_rlv_privateChatRemind = (RemindLampView) root.findViewById(R.id.roomMainFragment_rlv_privateChatRemind);
        roomMainFragment_tv_buyMicrophoneHint = (TextView) root.findViewById(R.id.roomMainFragment_tv_buyMicrophoneHint);
        roomMainFragment_tv_feedbackHint = (TextView) root.findViewById(R.id.roomMainFragment_tv_feedbackHint);

        roomMainFragment_fl_treasureBoxArea = (FrameLayout) root.findViewById(R.id.roomMainFragment_fl_treasureBoxArea);
        roomMainFragment_iv_treasureBox = (ImageView) root.findViewById(R.id.roomMainFragment_iv_treasureBox);
        roomMainFragment_btv_treasureBoxTimeCountDown = (TextView) root.findViewById(R.id.roomMainFragment_btv_treasureBoxTimeCountDown);
        roomMainFragment_rtbarpcv_treasureBoxCount = (RoomTreasureBoxAndRedPacketCountView) root.findViewById(R.id.roomMainFragment_rtbarpcv_treasureBoxCount);
        roomMainFragment_btbv_burstTreasureBox = (BurstTreasureBoxView) root.findViewById(R.id.roomMainFragment_btbv_burstTreasureBox);
        roomMainFragment_fl_redPacketArea = (FrameLayout) root.findViewById(R.id.roomMainFragment_fl_redPacketArea);
        roomMainFragment_iv_redPacket = (ImageView) root.findViewById(R.id.roomMainFragment_iv_redPacket);
        roomMainFragment_tv_redPacketColdTime = (TextView) root.findViewById(R.id.roomMainFragment_tv_redPacketColdTime);
        roomMainFragment_rtbarpcv_redPacketCount = (RoomTreasureBoxAndRedPacketCountView) root.findViewById(R.id.roomMainFragment_rtbarpcv_redPacketCount);
        roomMainFragment_fl_promoRedPacket = (FrameLayout) root.findViewById(R.id.roomMainFragment_fl_promoRedPacket);
        roomMainFragment_tv_promoRedPacketColdTime = (TextView) root.findViewById(R.id.roomMainFragment_tv_promoRedPacketColdTime);
        roomMainFragment_fl_myPromoRedPacket = (FrameLayout) root.findViewById(R.id.roomMainFragment_fl_myPromoRedPacket);
        roomMainFragment_fl_vote = (FrameLayout) root.findViewById(R.id.roomMainFragment_fl_vote);
        roomMainFragment_iv_vote = (ImageView) root.findViewById(R.id.roomMainFragment_iv_vote);
        roomMainFragment_btv_voteTimeCountDown = (TextView) root.findViewById(R.id.roomMainFragment_btv_voteTimeCountDown);
        roomMainFragment_fl_roomActivity = (FrameLayout) root.findViewById(R.id.roomMainFragment_fl_roomActivity);
        roomMainFragment_tv_receiveKBeanTimeCountDown = (TextView) root.findViewById(R.id.roomMainFragment_tv_receiveKBeanTimeCountDown);
        roomMainFragment_cdav_carDecoration = (CarDecorationAnimationView) root.findViewById(R.id.roomMainFragment_cdav_carDecoration);
        roomMainFragment_cdav_carDecoration.setClearFrameWhilePlayFinished(true);
        roomMainFragment_vp_floatWindow = (ViewPager) root.findViewById(R.id.roomMainFragment_vp_floatWindow);
        roomMainFragment_iv_closeFloatWindow = (ImageView) root.findViewById(R.id.roomMainFragment_iv_closeFloatWindow);

        // The typeface is loaded from assets; a missing font keeps the default one, as on the
        // chat page.
        try {
            Typeface typeface = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf");
            roomMainFragment_btv_treasureBoxTimeCountDown.setTypeface(typeface);
            roomMainFragment_tv_redPacketColdTime.setTypeface(typeface);
            roomMainFragment_tv_promoRedPacketColdTime.setTypeface(typeface);
            roomMainFragment_btv_voteTimeCountDown.setTypeface(typeface);
        } catch (Exception e) {
            // 字体加载失败时沿用默认字体
        }
        return root;
    }

    private void addListeners() {
        roomMainFragment_mpawfv_singers.setMSingerBClickListener(this);
        roomMainFragment_lv_lyric.setOnClickListener(mClickListener);
        roomMainFragment_fl_emptyStage.setOnClickListener(mClickListener);
        roomMainFragment_iv_collectSong.setOnClickListener(mClickListener);
        roomMainFragment_iv_lowLatency.setOnClickListener(mClickListener);
        roomMainFragment_iv_halfSongVip.setOnClickListener(mClickListener);
        roomMainFragment_fl_duetApply.setOnClickListener(mClickListener);
        roomMainFragment_tv_memberCount.setOnClickListener(mClickListener);
        roomMainFragment_ll_micSequence.setOnClickListener(mClickListener);
        roomMainFragment_tv_micCount.setOnClickListener(mClickListener);
        roomMainFragment_ll_voiceSeats.setOnClickListener(mClickListener);
        roomMainFragment_tv_selectSong.setOnClickListener(mClickListener);
        roomMainFragment_tv_underMic.setOnClickListener(mClickListener);
        roomMainFragment_tv_input.setOnClickListener(mClickListener);
        roomMainFragment_iv_voiceControl.setOnClickListener(mClickListener);
        roomMainFragment_iv_sendGift.setOnClickListener(mClickListener);
        roomMainFragment_iv_more.setOnClickListener(mClickListener);
        roomMainFragment_iv_treasureBox.setOnClickListener(mClickListener);
        mClickEventDelegate.bindView(roomMainFragment_iv_treasureBox);
        roomMainFragment_fl_roomActivity.setOnClickListener(mClickListener);
        roomMainFragment_iv_closeFloatWindow.setOnClickListener(mClickListener);
        for (GiftTrackView track : mGiftTracks) {
            track.setListener(new GiftTrackView.GiftTrackListener() {
                @Override
                public void onUserAvatarClick(BaseUserEntity userInfo) {
                    if (mListener != null && userInfo != null) {
                        mListener.onMemberAvatarClicked(userInfo);
                    }
                }
            });
        }
        // The barrage view reports its control once it is prepared, like the other rooms do.
        mBarrageControl = new DanmuControl(roomMainFragment_dtv_barrage.getContext(), roomMainFragment_dtv_barrage, BARRAGE_MAX_LINES);
        if (mListener != null) {
            mListener.onBarragePrepared(BARRAGE_MAX_LINES, mBarrageControl);
        }
    }

    private void showLyric(NewLyricInfo lyric, int progress) {
        roomMainFragment_tv_singStatus.setVisibility(View.GONE);
        if (lyric != null) {
            roomMainFragment_tv_noLyric.setVisibility(View.GONE);
            roomMainFragment_lv_lyric.setVisibility(View.VISIBLE);
            roomMainFragment_lv_lyric.config(lyric, progress, false, LyricView3.INVALID_PROGRESS, LyricView3.INVALID_PROGRESS);
        } else {
            roomMainFragment_lv_lyric.clear();
            roomMainFragment_lv_lyric.setVisibility(View.INVISIBLE);
            roomMainFragment_tv_noLyric.setVisibility(View.VISIBLE);
        }
    }

    private void showHint(TextView hint, View.OnClickListener listener) {
        hint.setOnClickListener(listener);
        hint.setVisibility(View.VISIBLE);
        mRoot.removeCallbacks(mHideHintsRunnable);
        mRoot.postDelayed(mHideHintsRunnable, HINT_DURATION_MILLIS);
    }

    private CharSequence recommendText(int recommendResId, String recommendReason) {
        if (!TextUtils.isEmpty(recommendReason)) {
            return recommendReason;
        }
        return recommendResId != 0 && getContext() != null ? getContext().getString(recommendResId) : null;
    }

    /**
     * Track ids from the gift queue are mapped onto the two track views.
     */
    private GiftTrackView provideGiftTrack(int trackId) {
        if (trackId < 0) {
            return null;
        }
        return mGiftTracks[trackId % mGiftTracks.length];
    }

    /**
     * Seats are numbered from 1.
     */
    private ImageView provideVoiceSeat(int seatNumber) {
        int index = seatNumber - 1;
        return index >= 0 && index < mVoiceSeats.length ? mVoiceSeats[index] : null;
    }

    /**
     * Fills a row with one round avatar per user (at most three). A click on an avatar opens that
     * user; for the members row, the row's own click opens the member list.
     */
    private void fillAvatars(LinearLayout row, List<? extends BaseUserEntity> users, boolean clickOpensUser) {
        row.removeAllViews();
        if (users == null) {
            return;
        }
        int size = mDipPxConversion.dip2Px(30);
        int margin = mDipPxConversion.dip2Px(4);
        for (int i = 0, max = Math.min(users.size(), 3); i < max; i++) {
            final BaseUserEntity user = users.get(i);
            if (user == null) {
                continue;
            }
            CircleImageView avatar = new CircleImageView(row.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginStart(margin);
            avatar.setLayoutParams(params);
            ImageLoader.ins().displayImage(user.getPortrait(), avatar, mAvatarOptions);
            if (clickOpensUser) {
                avatar.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        if (mListener != null) {
                            mListener.onMemberAvatarClicked(user);
                        }
                    }
                });
            }
            row.addView(avatar);
        }
    }

    private void onReceivedTreasureBoxCountChanged(int count) {
        if (count > 1) {
            roomMainFragment_rtbarpcv_treasureBoxCount.setVisibility(View.VISIBLE);
            roomMainFragment_rtbarpcv_treasureBoxCount.setCount(Math.min(count, 999));
        } else {
            roomMainFragment_rtbarpcv_treasureBoxCount.setVisibility(View.GONE);
        }
    }

    private void subscribe(RoomMainFragment2 fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RoomActivity2) {
            ((RoomActivity2) activity).setMainFragment(fragment);
        }
    }

    private void unsubscribe() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RoomActivity2) {
            ((RoomActivity2) activity).setMainFragment(null);
        }
    }
}
