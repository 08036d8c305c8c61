package com.pelnoren.chunk.controller.activity.groom.presenter;

import android.app.Activity;
import android.os.Bundle;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.GoldenMelodyRoomTextInputActivity;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.groom.info.ComplainConfigInfo;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRankListActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.List;

public class GoldenMelodyRoomPresenter extends GoldenMelodyGrabRoomContract.IPresenter implements GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber,
        GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback, NetworkUtils.MobileNetworkListener {
    /**
     * 下一局准备期间
     */
    private final static int MODE_NEXT_ROUND_PREPARING = 5;

    /**
     * 标识将要展示下一局游戏倒计时页面
     */
    private final static int FLAG_NEXT_ROUND_PREPARING = 0x40000000;

    /**
     * 可用的导唱时长充足的标识
     */
    private final static long MIN_VALID_GUIDE_SING_REMAIN_DURATION = 3000L;// 3秒

    private final static int FLAG_GUIDE_SING_REMAIN_5S_NOTICED = 0x00400000;
    private final static int FLAG_GUIDE_SING_REMAIN_3S_NOTICED = 0x02000000;
    private final static int FLAG_RESERVED_GUIDE_SING_MEMBERS_NOTICED = 0x00800000;

    private int mCurrentMode;
    private int effectId_game_started_count_down;
    private int effectId_next_song;
    /**
     * 无人抢麦音
     */
    private int effectId_none_grab;
    /**
     * 抢麦成功音
     */
    private int effectId_grab_self_succeed;
    /**
     * 没有抢到麦音
     */
    private int effectId_grab_failed;

    private long preGameStartRemainTimeSeconds = 0L;

    private DelayGameStartedEntity mDelayStart;

    private DelayGuidSingEntity mDelayGuideSing;

    private DelayNextRoundPreparingEntity mDelayNextRoundPreparing;
    private DelayShowFinalRankEntity mDelayShowFinalRank;

    private long mCurrentGuideRemainSingDuration;

    @Override
    public final void sendGift(ImagePresentEntity presentEntity) {
        BaseUserConfig.ins().setPreSentGiftId(presentEntity.getGiftId());
        mView.onReceivedPreSentGiftUpdated(presentEntity);
        GoldenMelodyGrabUserEntity hostUser = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
        // Without a current singer there is no recipient, so any auto-send tracking is cleared
        // instead of sending.
        if (hostUser != null) {
            long dueKBeanNum = BaseUserConfig.ins().getKdNum();
            long giftPrice = presentEntity.getPrice();
            // The balance is checked and decremented locally before the request is sent, so the
            // displayed bean count drops at once. With a balance of 100 and a price of 100 the
            // gift is sent; with a price of 101 the not-enough hint is shown.
            if (dueKBeanNum < giftPrice) {
                //金豆不足,显示提示
                showKBeanNoyEnoughAndSyncKBeanNum();
            } else {
                BaseUserConfig.ins().decKdNumOnBurst(giftPrice);
                mModel.requestUpdateGiftAutoSendTracks(presentEntity);
                mModel.requestSendGift(presentEntity, hostUser, hostUser);
                this.onReceivedKBeansNumberChanged();
            }
        } else {
            mModel.requestClearGiftAutoSendTracks();
        }
    }

    @Override
    public void prepareComplainMessage(MemberChatMessage message) {
        if (message != null) {
            BaseUserEntity senderEntity = message.getSender();
            // This reads senderEntity without a null check, unlike surelyComplainMessage. The
            // sender's own messages return early, so users cannot report themselves.
            if (BaseUserConfig.ins().getUserIdInt() == senderEntity.getUserId()) {
                //自己发的消息,不能被举报
                return;
            }
            int targetUserId = senderEntity.getUserId();
            // Only natural user ids can be reported. Non-VIP users are sent to the VIP shop
            // instead of the report dialog.
            if (IMConstant.hasNaturalUserId(targetUserId)) {
                if (BaseUserConfig.ins().isVipAvailable()) {
                    ComplainConfigInfo configInfo = mModel.provideComplainConfig();
                    if (configInfo != null) {
                        MultiLanguageString hint = configInfo.getComplainText();
                        mView.onReceivedShowReportComplain(message, 20, hint);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Origin", 12);
                    mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
                }
            }
        }
    }

    @Override
    public void surelyComplainMessage(MemberChatMessage message) {
        if (message != null) {
            BaseUserEntity senderEntity = message.getSender();
            if (senderEntity != null) {
                mModel.requestComplainMessage(mView.onProvideViewInstance(), senderEntity, message.getRoomId(), message.getTextContent().toString(), message.getSendTime());
            }
        }
    }

    @Override
    public void favorComplain(int favoredUserId) {
        mModel.requestFavorComplain(mView.onProvideViewInstance(), favoredUserId);
    }

    @Override
    public void showPreRoundRank() {
        GoldenMelodyFinalRankEntity entity = mModel.providePreRoundRank();
        if (entity != null) {
            Bundle data = new Bundle();
            data.putParcelable("grab_final_result", entity);
            data.putString("roomId", mModel.provideRoomCurrentId());
            data.putInt("users_in_room", mModel.provideRoomCurrentMembersCount());
            RoomConfig.RoleEnum roleEnum = mModel.provideCurrentGoldenMelodyRoomRole();
            if (roleEnum == null) {
                roleEnum = RoomConfig.RoleEnum.VISITOR;
            }
            data.putString("roomMode", roleEnum.grabRoomShareMode);
            this.mView.onReceivedOpenActivityInstructions(GoldenMelodyRankListActivity.class, data, false);
        }
    }


    @Override
    public final void requestGiftsList(boolean retry) {
        mModel.requestGifts(mView.onProvideViewInstance(), retry, mModel.provideCurrentRoomType());
    }

    @Override
    public final void resendGift(int giftId) {
        GoldenMelodyGrabUserEntity hostUser = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
        if (hostUser != null) {
            long dueKBeanNum = BaseUserConfig.ins().getKdNum();
            long giftPrice = mModel.providePreGiftPrice(giftId);
            if (dueKBeanNum < giftPrice) {
                //金豆不足,显示提示
                mModel.requestCompleteAnyGiftAutoSend();
                showKBeanNoyEnoughAndSyncKBeanNum();
            } else {
                BaseUserConfig.ins().decKdNumOnBurst(giftPrice);
                mModel.requestResendGift(giftId, hostUser, hostUser);
                this.onReceivedKBeansNumberChanged();
            }
        } else {
            mModel.requestClearGiftAutoSendTracks();
        }
    }

    @Override
    public final void autoSendGift(int giftId, int interval) {
        mModel.requestStartGiftAutoSend(giftId, interval);
    }

    @Override
    public final void stopAutoSendGift(int giftId) {
        mModel.requestStopGiftAutoSend(giftId);
    }

    @Override
    public final void autoSendGiftIntervalReset() {
        mModel.requestAutoSendGiftIntervalReset();
    }

    @Override
    public final void autoSendGiftIntervalDown() {
        mModel.requestAutoSendGiftIntervalDown();
    }

    @Override
    public final void autoSendGiftIntervalUp() {
        mModel.requestAutoSendGiftIntervalUp();
    }

    /**
     * 响应消息,显示系统消息中的用户进入房间的消息
     *
     * @param user        用户信息
     * @param enterTime   进入房间的时间
     * @param isDelayShow 延时显示的消息
     */
    @Override
    public void onReceiveRoomEnterMessage(BaseUserEntity user, long enterTime, boolean isDelayShow) {
        // Enter messages are shown only while the page is in next-round preparing mode, and only
        // for the logged-in user's own entry.
        if (mCurrentMode == MODE_NEXT_ROUND_PREPARING) {
            if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                String nickname = user.getNickname();
                String nicknameTemp;
                // Nicknames longer than 10 characters are cut to their first 9 and put through the
                // long-nickname format. For example, a 12-character name keeps 9 characters. A
                // name of exactly 10 characters is shown whole.
                if (nickname.length() > 10) {
                    nicknameTemp = mView.onProvideViewInstance().getResources().getString(R.string.long_nickname_formatter, nickname.substring(0, 9));
                } else {
                    nicknameTemp = nickname;
                }
                String mainStr = mView.onProvideViewInstance().getResources().getString(R.string.room_enter_message_formatter, nicknameTemp);
                mModel.requestBuildLocalAllPageSystemChatMessage(4, mainStr, enterTime, user);
            }
        }
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyStyleChanged(GoldenMelodyStyleEntity styleEntity) {
        mView.onReceivedMelodyStyleChanged(styleEntity);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(List<GoldenMelodyRoomMembersUserEntity> users) {
        ((GoldenMelodyGrabRoomContract.IView) mView).onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(users);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomMembersChanged(BaseUserEntity host, List<GoldenMelodyRoomMembersUserEntity> users, int count) {
        ((GoldenMelodyGrabRoomContract.IView) mView).onReceivedGoldenMelodyGrabCampaignRoomMembersUpdated(host, users, count);
        // The random-match timeout hint is enabled only when that flag is set and at most one
        // member remains. It is recomputed on every member or count update.
        mView.onReceivedRandomMatchModeTimeoutHintEnabled(hasFlag(1024) && count <= 1);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomMembersCountChanged(int count) {
        mView.onReceivedGoldenMelodyGrabCampaignRoomMembersCountUpdated(count);
        mView.onReceivedRandomMatchModeTimeoutHintEnabled(hasFlag(1024) && count <= 1);
    }

    @Override
    public void onGoldenMelodyGrabCampaignRoomMembersCountMismatched() {
        mModel.requestSyncGoldenMelodyRoomMembers(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyRoomModeChanged(int roomMode) {
        switchPageMode(roomMode);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignChange2MatchModeNewRoomId(String roomId) {
        mModel.requestGrabRoomInfoForChange2MatchMode(mView.onProvideViewInstance(), roomId, hasFlag(1048576));
    }

    @Override
    public void onReceivedGoldenMelodyGrabPublicChanged(boolean roomPublic) {
        mView.onReceivedGoldenMelodyGrabPublicChanged(roomPublic);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignStatusMismatched() {
        mModel.requestSyncGoldenMelodyGrabCampaignStatus(mView.onProvideViewInstance());
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyOwnerStatusChanged(boolean ownerLeaved, long endDelaySeconds) {
        if (ownerLeaved) {
            mView.onReceivedOwnerLeaved();
            // The leave countdown runs 30 seconds longer than the server delay. For example,
            // endDelaySeconds of 60 starts a 90-second countdown. A rejoin stops it before the
            // view is told.
            startOwnerLeaveCountDownTask(endDelaySeconds + 30);
        } else {
            stopOwnerLeaveCountDownTask();
            mView.onReceivedOwnerRejoined();
        }
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyRoomDismissed() {
        // Depending on the flag, the room info is reset or the presenter is released before the
        // uncancelable dismissed dialog is shown. Confirming the dialog finishes the page.
        if (hasFlag(1048576)) {
            resetRoomInfo(false);
        } else {
            tryRelease(false);
        }
        mView.onReceivedRoomDismissedRemainTimeUpdated(0);
        mView.onReceivedSingleDialogNotifyOnTop(1, DialogConfig.Type.UnCancelable, 300, R.string.golden_melody_room_dismissed_hint, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                mView.onReceivedFinishInstructions();
            }
        });

    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPreparing(String cloudId, ArrayList<GoldenMelodySongEntity> usableSongs, ArrayList<BaseUserEntity> spareUsers, boolean isQuickStart) {
        // Download data is set only when there is at least one usable song. A null or empty list
        // leaves the accompaniment manager unchanged.
        if (usableSongs != null && usableSongs.size() > 0) {
            getAccompanyManager().setDownloadData(cloudId, usableSongs);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomResourceProgressUpdated(BaseUserEntity userInfo, int totalCount, int downloadedCount) {
        mView.onReceivedOtherResourceProgressUpdated(userInfo.getUserId(), totalCount, downloadedCount);
    }


    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameMatchSucceed() {
        mView.onReceivedCloseAllDialogHintInstructions();
        Activity activity = ActivityStack.getTop();
        // When a match succeeds, a text-input or share screen left on top of the stack is closed,
        // so the room page is visible for the new game.
        if (activity instanceof GoldenMelodyRoomTextInputActivity || activity instanceof NewShareActivity) {
            activity.finish();
        }
        stopRandomMatchModeTimer();
        mView.onReceivedGoldenMelodyGrabCampaignGameMatchSucceed();
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(int points) {
        int res;
        // Points 0, 1 and 2 each have their own text. Any other value, including negative ones,
        // uses the generic preparing text.
        if (points == 0) {
            res = R.string.golden_melody_room_campaign_preparing_start0;
        } else if (points == 1) {
            res = R.string.golden_melody_room_campaign_preparing_start1;
        } else if (points == 2) {
            res = R.string.golden_melody_room_campaign_preparing_start2;
        } else {
            res = R.string.golden_melody_room_campaign_preparing_start;
        }
        mView.onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(res);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignNextRoundPreparing(long remainseconds, boolean hasPreRoundRank) {
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        // remainseconds is divided by 1000, so it is in milliseconds despite its name. For
        // example, 4500 gives 4, which seeds the per-second countdown comparison.
        preGameStartRemainTimeSeconds = remainseconds / 1000;
        // If the page is already in preparing mode the view updates directly. Otherwise the data
        // is parked in mDelayNextRoundPreparing and the mode switch is requested; the parked
        // entity must be consumed after the switch completes.
        if (mCurrentMode == MODE_NEXT_ROUND_PREPARING) {
            mView.onReceivedSwitch2GameNextRoundPreparingStatus(remainseconds, hasPreRoundRank);
        } else {
            mDelayNextRoundPreparing = new DelayNextRoundPreparingEntity(remainseconds, hasPreRoundRank);
            addFlag(FLAG_NEXT_ROUND_PREPARING);
            switchPageMode(MODE_NEXT_ROUND_PREPARING);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignNextRoundPreparingTimeUpdated(long remainseconds) {
        mView.onReceivedGoldenMelodyGrabCampaignNextRoundPreparingTimeUpdated(remainseconds);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameStarted(GoldenMelodyStyleEntity styleEntity, int songCount, int playCount, GoldenMelodySongEntity song, long updateTime) {
        // Any new campaign phase discards a pending final-rank display, so a stale rank page is
        // not shown over the new state.
        mDelayShowFinalRank = null;
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        preGameStartRemainTimeSeconds = updateTime / 1000;
        String targetStyle = LangManager.instance().findValidText(styleEntity.getName());
        String targetGameCount = mView.onProvideViewInstance().getString(R.string.golden_melody_room_grab_count_format, songCount);
        // Same pattern as next-round preparing: play the sound and switch immediately when already
        // in this mode, otherwise store mDelayStart and set flags before switching pages.
        if (mCurrentMode == MODE_NEXT_ROUND_PREPARING) {
            playEffect(effectId_game_started_count_down);
            mView.onReceivedSwitch2GameStartedStatus(targetStyle, targetGameCount, updateTime);
        } else {
            // Only this branch sets flag bits before the page switch. The direct branch does not
            // need them because no switch is pending.
            mDelayStart = new DelayGameStartedEntity(targetStyle, targetGameCount, updateTime);
            addFlag(133120);
            switchPageMode(MODE_NEXT_ROUND_PREPARING);
        }
        prepareGuideSingResources(song);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated(long remainseconds) {
        mView.onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated(remainseconds);
        // The countdown sound plays once per whole-second change only. Updates arriving several
        // times within the same second, such as 4900 and 4100 (both 4), play it once.
        long remainSecond = remainseconds / 1000;
        if (preGameStartRemainTimeSeconds != remainSecond) {
            preGameStartRemainTimeSeconds = remainSecond;
            playEffect(effectId_game_started_count_down);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGuideSingPreparing(GoldenMelodySongEntity song) {
        mDelayShowFinalRank = null;
        checkPageMode(MODE_NEXT_ROUND_PREPARING);
        playEffect(effectId_next_song);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        mView.onReceivedSwitch2ReadyGuideSingStatus();
        prepareGuideSingResources(song);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGuideSingStarted(GoldenMelodySongEntity song, int sqTemp, int songCount, long currentTimePosition, int[] removedMidiChannels, long currentGrabCountDownTime, int stageStatus) {
        mDelayShowFinalRank = null;
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        Activity context = mView.onProvideViewInstance();
        // 播放导唱
        long duration = song.getDuration();
        mCurrentGuideRemainSingDuration = duration;
        long remains = duration - currentTimePosition;
        NewLyricInfo lyric = playGuideSingResources(song, remains, removedMidiChannels);

        // 剩余时长不足3秒/5秒时直接标记为已提示
        if (remains >= MIN_VALID_GUIDE_SING_REMAIN_DURATION) {
            removeFlag(FLAG_GUIDE_SING_REMAIN_3S_NOTICED);
        } else {
            addFlag(FLAG_GUIDE_SING_REMAIN_3S_NOTICED);
        }
        if (remains >= 5000L) {
            removeFlag(FLAG_GUIDE_SING_REMAIN_5S_NOTICED);
        } else {
            addFlag(FLAG_GUIDE_SING_REMAIN_5S_NOTICED);
        }
        addFlag(FLAG_RESERVED_GUIDE_SING_MEMBERS_NOTICED);

        // Clears several flag bits in one call, together with the three pending delayed entities
        // below. A new guide-sing phase then starts from a clean state, with no leftover deferred
        // page switch.
        removeFlag(1291847680);
        mDelayGuideSing = null;
        mDelayStart = null;
        mDelayNextRoundPreparing = null;

        // checkPageMode returns true when the page is not yet in the preparing mode. In that case
        // the view switch is deferred by storing everything in mDelayGuideSing instead of calling
        // the view now.
        if (!checkPageMode(MODE_NEXT_ROUND_PREPARING)) {
            mView.onReceivedSwitch2GuideSingStatus(context.getString(R.string.golden_melody_room_song_title_formatter, LangManager.instance().convertString(song.getName())), LangManager.instance().convertString(song.getSinger()), lyric, lyric == null ? 0 : lyric.getOriginalSingLyricOffsetTime(), sqTemp, songCount, duration, currentGrabCountDownTime, stageStatus);
            int onlyOnceRemainTimes = mModel.provideCurrentRoundSelfRemainGrabTimes();

            // Notices are sent right away only when enough time remained at start. The flag checks
            // keep each notice from being shown twice in one song.
            if (!hasFlag(FLAG_GUIDE_SING_REMAIN_5S_NOTICED)) {
                notifyView5SReached(onlyOnceRemainTimes);
            }
            if (!hasFlag(FLAG_GUIDE_SING_REMAIN_3S_NOTICED)) {
                notifyView3SReached(onlyOnceRemainTimes);
            }
        } else {
            // This sets the flag that marks a deferred guide-sing switch, paired with
            // mDelayGuideSing for later replay.
            addFlag(16777216);
            mDelayGuideSing = new DelayGuidSingEntity(song, lyric, sqTemp, songCount, duration, currentGrabCountDownTime, stageStatus);
        }

    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignIdle() {
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        mModel.requestStopAudioStream();
        RoomConfig.RoleEnum roleEnum = mModel.provideCurrentGoldenMelodyRoomRole();
        // The owner or a manager stays and force-syncs members only once per flag lifetime. Any
        // other role releases resources and leaves the room.
        if (roleEnum == RoomConfig.RoleEnum.OWNER || roleEnum == RoomConfig.RoleEnum.MANAGER) {
            //房主或管理员只强制同步一次房间成员
            if (!hasFlag(2097152)) {
                addFlag(2097152);
                mModel.requestSyncGoldenMelodyRoomMembersForceWithoutScore(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
            }
        } else {
            tryRelease(true);
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignNoneGrabResult() {
        mDelayShowFinalRank = null;
        checkPageMode(MODE_NEXT_ROUND_PREPARING);
        playEffect(effectId_none_grab);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        mView.onReceivedSwitch2NoneGrabStatus();
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSelfGrabSucceed(GoldenMelodySongEntity song, int[] removedAudioChannels, StreamConfigEntity streamConfig) {
        mDelayShowFinalRank = null;
        checkPageMode(MODE_NEXT_ROUND_PREPARING);
        playEffect(effectId_grab_self_succeed);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        // 准备演唱资源
        prepareSingResources(streamConfig, removedAudioChannels, song);
        mView.onReceivedSwitch2SelfGrabSucceedStatus();
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSelfGrabFailed() {
        mDelayShowFinalRank = null;
        checkPageMode(MODE_NEXT_ROUND_PREPARING);
        playEffect(effectId_grab_failed);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        mView.onReceivedSwitch2SelfGrabFailedStatus();
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignOtherGrabSucceed(GoldenMelodyGrabUserEntity otherSinger) {
        mDelayShowFinalRank = null;
        checkPageMode(MODE_NEXT_ROUND_PREPARING);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        mView.onReceivedSwitch2OtherGrabSucceedStatus(otherSinger);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignTryGrabUsers(int[] tryUserIdsAnimation, int[] tryUserIdsText) {
        mView.onReceivedGoldenMelodyGrabCampaignTryGrabUsers(tryUserIdsAnimation, tryUserIdsText);
    }

    /**
     * Holds game-start view data until the page reaches preparing mode. The strings are already
     * resolved for display.
     */
    private final static class DelayGameStartedEntity {
        private final String styleText;
        private final String songCountStr;
        private final long remainTimeMillis;

        private DelayGameStartedEntity(String styleText, String songCountStr, long remainTimeMillis) {
            this.styleText = styleText;
            this.songCountStr = songCountStr;
            this.remainTimeMillis = remainTimeMillis;
        }
    }

    /**
     * Holds all guide-sing view arguments captured while the page switch is pending. lyricInfo may
     * be null.
     */
    private final static class DelayGuidSingEntity {
        private final GoldenMelodySongEntity song;
        private final NewLyricInfo lyricInfo;
        private final int currentSongSeq;
        private final int songNum;
        private final long duration;
        private final long grabMicAvailableRemainTimeMillis;
        private final int collectStatus;

        private DelayGuidSingEntity(GoldenMelodySongEntity song, NewLyricInfo lyricInfo, int currentSongSeq, int songNum, long duration, long grabMicAvailableRemainTimeMillis, int collectStatus) {
            this.song = song;
            this.lyricInfo = lyricInfo;
            this.currentSongSeq = currentSongSeq;
            this.songNum = songNum;
            this.duration = duration;
            this.grabMicAvailableRemainTimeMillis = grabMicAvailableRemainTimeMillis;
            this.collectStatus = collectStatus;
        }
    }

    /**
     * Holds the next-round countdown in milliseconds and whether a previous-round rank can be
     * shown.
     */
    private static class DelayNextRoundPreparingEntity {
        private final long remainTimeMillis;
        /**
         * 是否有上局排名
         */
        private final boolean hasPreRoundRank;

        private DelayNextRoundPreparingEntity(long remainTimeMillis, boolean hasPreRoundRank) {
            this.remainTimeMillis = remainTimeMillis;
            this.hasPreRoundRank = hasPreRoundRank;
        }
    }
}
