package com.pelnoren.chunk.controller.activity.room.model;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.observable.RoomSendGiftObservable;
import com.pelnoren.chunk.controller.activity.room.tools.DuetSectionSingCharacterRecord;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.SingerExtraInfoEntity;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetPromptEntity;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 房间实现类
 */
public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener, ConfigurationManager.RoomInformationChangedSubscriber
        , MembersAndMicSequenceManager.SingerChangedSubscriber, MembersAndMicSequenceManager.MicSequenceChangedSubscriber {
    private RoomManager mRoomManager;
    private DecorationEntity mInitialSingerPendant;
    /**
     * -1 means no saved task. saveAudioTaskId may be called from a different thread than the
     * reader, hence volatile.
     */
    private volatile int mSavedAudioTaskId = -1;
    private SpannableStringBuilder mSavedChatText;
    private ArrayList<AtUserEntity> mCurrentlyAtUsers;
    private RoomSendGiftObservable<String> mSendGiftObservable;
    private NewLyricInfo mSavedLyric;
    private NormalRoomPushStreamParams mPushAnchorStreamParams;
    /**
     * -1 means no duet half-mode end time is set; any other value overrides the accompaniment end
     * in provideCurrentPushStreamDuration.
     */
    private int duetHalfModeEndTimeMillis = -1;

    @Override
    public boolean provideIsRoomPasswordOn() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().isPasswordOn();
    }

    @Override
    public int provideRoomCurrentOwnerUserId() {
        BaseUserEntity roomCurrentOwner = provideRoomCurrentOwner();
        return roomCurrentOwner != null && !TextUtils.isEmpty(roomCurrentOwner.getUserIdString()) ? roomCurrentOwner.getUserId() : 0;
    }

    @Override
    public String provideRoomCurrentOwnerNickName() {
        BaseUserEntity roomCurrentOwner = provideRoomCurrentOwner();
        return roomCurrentOwner != null && !TextUtils.isEmpty(roomCurrentOwner.getNickname()) ? roomCurrentOwner.getNickname() : "";
    }

    @Override
    public List<BaseUserEntity> provideRoomCurrentAdmins() {
        List<BaseUserEntity> admins = mRoomManager != null ? mRoomManager.getConfigurationManager().getAdmins() : null;
        return admins == null ? new ArrayList<BaseUserEntity>() : admins;
    }

    /**
     * 当前房间的公开与否
     *
     * @return 是否公开
     */
    @Override
    public boolean provideRoomCurrentPublicStatus() {
        return mRoomManager == null || !mRoomManager.getConfigurationManager().isPrivate();
    }

    @Override
    public RoomConfig.SingModeEnum provideRoomCurrentSingMode() {
        RoomConfig.SingModeEnum mode = mRoomManager != null ? mRoomManager.getConfigurationManager().getSingMode() : null;
        return mode == null ? RoomConfig.SingModeEnum.UNKNOWN : mode;
    }

    @Override
    public String provideRoomCurrentToolsUrl() {
        String toolsUrl = mRoomManager != null ? mRoomManager.getConfigurationManager().getRoomToolsUrl() : null;
        return toolsUrl == null ? "" : toolsUrl;
    }

    @Override
    public String provideRoomVoteUrl() {
        String roomVoteUrl = mRoomManager != null ? mRoomManager.getConfigurationManager().getRoomVoteUrl() : null;
        return roomVoteUrl == null ? "" : roomVoteUrl;
    }

    @Override
    public String provideRoomSupportUrl() {
        String roomSupportUrl = mRoomManager != null ? mRoomManager.getConfigurationManager().getRoomSupportUrl() : null;
        return roomSupportUrl == null ? "" : roomSupportUrl;
    }

    /**
     * 房间广播是否禁止
     */
    @Override
    public boolean provideNoticeIsForbidden() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().roomNoticeIsForbidden();
    }

    /**
     * 获取当前房间收藏状态
     */
    @Override
    public boolean provideCollectRoomStatus() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().isRoomCollect();
    }

    @Override
    public ShowScoreGuideRequirementStatisticsEntity provideRoomStatisticsReachedShowScoreGuideRequirement() {
        return mRoomManager != null ? mRoomManager.getRoomStatisticsModule().provideShowScoreGuideRequirementStatistics() : null;
    }

    @Override
    public void recordCompereBGSCategoryClicked(int index, CompereBGSCategoryEntity clickedBGSCategoryEntity) {
        if (mRoomManager != null) {
            mRoomManager.recordCompereBGSTabClicked(index, clickedBGSCategoryEntity);
        }
    }

    @Override
    public int provideLastClickedCompereBGSCategoryPosition() {
        return mRoomManager != null ? mRoomManager.getRoomStatisticsModule().provideLastClickedRoomCompereBGSCategoryPosition() : -1;
    }

    @Override
    public CompereBGSUsedStatisticsEntity provideCompereBGSStatistics() {
        return mRoomManager != null ? mRoomManager.getRoomStatisticsModule().provideRoomCompereBGSUsedStatistics() : null;
    }

    @Override
    public boolean querySelfIsOnMic() {
        return mRoomManager != null && mRoomManager.getMembersAndMicSequenceManager().isSelfOrderedInMicSequence();
    }

    @Override
    public RoomConfig.RoleEnum provideUserCurrentIdentity() {
        RoomConfig.RoleEnum roleEnum = mRoomManager != null ? mRoomManager.getConfigurationManager().getIdentity() : null;
        return roleEnum == null ? RoomConfig.RoleEnum.VISITOR : roleEnum;
    }

    @Override
    public RoomConfig.BanMicModeEnum provideRoomCurrentBanMicMode() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().isBanMicQueue() : RoomConfig.BanMicModeEnum.NONE;
    }

    @Override
    public RoomConfig.RoomRestrictMode provideRoomCurrentRestrictMode() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().provideRestrictMode() : RoomConfig.RoomRestrictMode.None;
    }

    @Override
    public RoomConfig.RoomSingCountMode provideRoomCurrentSingCountMode() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().provideSingCountMode() : RoomConfig.RoomSingCountMode.None;
    }

    @Override
    public RoomConfig.RoomCutSongMode provideRoomCurrentCutSongMode() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().provideCutSongMode() : RoomConfig.RoomCutSongMode.ORDINARY;
    }

    @Override
    public RoomConfig.RoomTreasureBoxReceiveMode provideRoomTreasureBoxReceiveMode() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().provideRoomTreasureBoxReceiveMode() : RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT;
    }

    @Override
    public DuetPromptEntity provideDuetPromt() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().provideDuetPrompt() : null;
    }

    @Override
    public boolean provideShowDuetOnMicQueue() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().isShowDuetOnMicQueue();
    }

    @Override
    public boolean provideShowPlayMode() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().isPlayModeEnabled();
    }

    @Override
    public boolean provideDuetRoomEnableSing() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().isDuetRoomEnableSing();
    }

    @Override
    public RoomConfig.RoomPlayMode provideRoomCurrentPlayMode() {
        RoomConfig.RoomPlayMode roomPlayMode = mRoomManager != null ? mRoomManager.getConfigurationManager().providePlayMode() : null;
        return roomPlayMode == null ? RoomConfig.RoomPlayMode.ERROR : roomPlayMode;
    }

    @Override
    public void forceChangeLocalRoomTreasureBoxReceiveMode(RoomConfig.RoomTreasureBoxReceiveMode roomTreasureBoxReceiveMode) {
        if (mRoomManager != null) {
            mRoomManager.getConfigurationManager().forceChangeRoomTreasureBoxReceiveMode(roomTreasureBoxReceiveMode);
        }
    }

    @Override
    public long provideUserCurrentForbiddenMicTime() {
        // When duetHalfModeEndTimeMillis is set (anything but -1), it replaces the accompaniment
        // end time as the push duration. With no push params and no half-mode end, this returns 0.
        return mRoomManager != null ? mRoomManager.getConfigurationManager().getForbiddenMicTime() : 0;
    }

    @Override
    public long provideUserCurrentForbiddenTalkTime() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().getForbiddenTalkTime() : 0;
    }

    @Override
    public String provideRoomCurrentRtmp() {
        String rtmp = mRoomManager != null ? mRoomManager.getConfigurationManager().getRtmp() : null;
        if (!TextUtils.isEmpty(rtmp) && rtmp.startsWith("rtmp://")) {
            // Parse errors are swallowed on purpose; rtmp then still holds the original string, so
            // the method falls back to returning it whole.
            try {
                Uri uri = Uri.parse(rtmp);
                rtmp = uri.getHost();
            } catch (Exception ignored) {
            }
        }
        return rtmp == null ? "" : rtmp;
    }

    @Override
    public int provideRoomCurrentMembersCount() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().getMemberCount() : 0;
    }

    @Override
    public List<SketchyPresentRankUserEntity> provideRoomCurrentRanking() {
        List<SketchyPresentRankUserEntity> ranking = mRoomManager != null ? mRoomManager.getConfigurationManager().getRanking() : null;
        return ranking == null ? new ArrayList<SketchyPresentRankUserEntity>() : ranking;
    }

    @Override
    public int provideMicSequenceCurrentCount() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().getMicQueueCount() : 0;
    }

    @Override
    public boolean provideIsRoomVoiceSeatsOn() {
        return mRoomManager != null && mRoomManager.getVoiceSeatsManager().isVoiceSeatsOn();
    }

    @Override
    public RoomConfig.VoiceSeatStatusEnum provideRoomVoiceSeatStatus() {
        return mRoomManager != null ? mRoomManager.getVoiceSeatsManager().getCurrentStatus() : RoomConfig.VoiceSeatStatusEnum.Unknown;
    }

    @Override
    public VoiceSeatsUserEntity provideVoiceSeat1User() {
        return mRoomManager != null ? mRoomManager.getVoiceSeatsManager().getCurrentSeat1User() : null;
    }

    @Override
    public VoiceSeatsUserEntity provideVoiceSeat2User() {
        return mRoomManager != null ? mRoomManager.getVoiceSeatsManager().getCurrentSeat2User() : null;
    }

    @Override
    public VoiceSeatsUserEntity provideOwnVoiceSeat() {
        return mRoomManager != null ? mRoomManager.getVoiceSeatsManager().getOwnSeat() : null;
    }

    @Override
    public DecorationEntity provideInitialSingerPendant() {
        return mInitialSingerPendant;
    }

    @Override
    public MicQueueUserEntity provideMicSequenceCurrentFirst() {
        return mRoomManager != null ? mRoomManager.getMembersAndMicSequenceManager().getFirstMicSequence() : null;
    }

    @Override
    public CurrentDuetDeputyUserEntity provideMicSequenceCurrentDuetDeputy() {
        MicQueueUserEntity first = provideMicSequenceCurrentFirst();
        return first == null ? null : first.getCurrentDuetDeputyUser();
    }

    @Override
    public int provideAppliedDuetDeputyUsersCount() {
        return mRoomManager == null ? 0 : mRoomManager.getMembersAndMicSequenceManager().getAppliedDuetDeputyUsersCount();
    }

    @Override
    public boolean provideSelfIsAppliedDuetDeputy() {
        return mRoomManager != null && mRoomManager.getMembersAndMicSequenceManager().isSelfAppliedDuetDeputy();
    }

    @Override
    public boolean provideIsUserInTopThreeMicQueue(int userId) {
        return mRoomManager != null && mRoomManager.getMembersAndMicSequenceManager().isUserInTopThreeMicQueue(userId);
    }

    @Override
    public int provideAccompanyCollectStatus(int hCanBeSungUserId, int audioQuality, int audioMode) {
        return mRoomManager != null ? mRoomManager.getMembersAndMicSequenceManager().queryCollectedAccompanyIdCollectStatus(hCanBeSungUserId, audioQuality, audioMode) : 0;
    }

    @Override
    public SingerExtraInfoEntity provideCurrentAnchorProcessedExtraInfo() {
        return mRoomManager != null ? mRoomManager.getMembersAndMicSequenceManager().getProcessedFirstMicAnchorExtraInfo() : null;
    }

    @Override
    public SingerExtraInfoEntity provideCurrentDeputyProcessedExtraInfo() {
        return mRoomManager != null ? mRoomManager.getMembersAndMicSequenceManager().getProcessedFirstMicDeputyExtraInfo() : null;
    }

    @Override
    public boolean provideIsPushingStream() {
        return mRoomManager != null && mRoomManager.isPushingSingingStream();
    }

    @Override
    public SpannableStringBuilder provideSavedChatText() {
        return mSavedChatText == null ? new SpannableStringBuilder() : mSavedChatText;
    }

    @Override
    public ArrayList<AtUserEntity> provideCurrentlyAtInfo() {
        return mCurrentlyAtUsers;
    }

    @Override
    public long provideLastStickerSendTime() {
        return mRoomManager != null ? mRoomManager.getLastSendStickerTimestamp() : 0;
    }

    @Override
    public RoomGiftSendCacheEntity providePrePresent(int position) {
        return mSendGiftObservable != null ? mSendGiftObservable.provideElement(position) : null;
    }

    /**
     * 已送礼物的间隔
     */
    @Override
    public Long provideSentGiftsProvidedIntegral(String cacheTimeKey) {
        return mRoomManager == null ? null : mRoomManager.getRoomStatisticsModule().getSentGiftsProvidedInterval(cacheTimeKey);
    }

    @Override
    public Long provideSentGiftsProvidedIntegral2(String cacheTimeKey) {
        return mRoomManager == null ? null : mRoomManager.getRoomStatisticsModule().getSentGiftsProvidedInterval2(cacheTimeKey);
    }

    @Override
    public boolean provideHasDoneHeadsetHint() {
        return mRoomManager == null || mRoomManager.getConfigurationManager().hasDoneHeadsetHint();
    }

    @Override
    public void saveAudioTaskId(int taskId) {
        mSavedAudioTaskId = taskId;
    }

    /**
     * Only this reader is synchronized; the writers rely on the field being volatile. -1 means no
     * saved audio task, matching the initial value and clearSavedAudioTaskId.
     */
    @Override
    public synchronized int provideSavedAudioTaskId() {
        return mSavedAudioTaskId;
    }

    @Override
    public void clearSavedAudioTaskId() {
        mSavedAudioTaskId = -1;
    }

    @Override
    public void saveChatText(SpannableStringBuilder savedChatText, ArrayList<AtUserEntity> currentlyAtUsers) {
        mSavedChatText = savedChatText;
        mCurrentlyAtUsers = currentlyAtUsers;
    }

    @Override
    public void saveCurrentLyric(NewLyricInfo lyricInfo) {
        mSavedLyric = lyricInfo;
    }

    @Override
    public NewLyricInfo provideCurrentLyric() {
        return mSavedLyric;
    }

    @Override
    public DuetSectionSingCharacterRecord[] provideDuetSectionSingCharacterRecords(String audioId) {
        return mRoomManager != null ? mRoomManager.getRoomStatisticsModule().provideDuetSectionCharacterRecords(audioId) : null;
    }

    @Override
    public void clearSavedLyric() {
        mSavedLyric = null;
    }

    @Override
    public NormalRoomPushStreamParams providePushAnchorStreamParams() {
        return mPushAnchorStreamParams;
    }

    @Override
    public int provideCurrentPushStreamDuration() {
        // 合唱半段模式的结束时间优先于伴奏结束时间
        if (duetHalfModeEndTimeMillis != -1) {
            return duetHalfModeEndTimeMillis;
        }
        return mPushAnchorStreamParams == null ? 0 : mPushAnchorStreamParams.getAccompanyEndTimeMillis();
    }

    @Override
    public int provideCurrentPushStreamNormalModeDuration() {
        return mPushAnchorStreamParams == null ? 0 : mPushAnchorStreamParams.getAccompanyEndTimeMillis();
    }

    @Override
    public int provideCurrentPushStartTime() {
        return mPushAnchorStreamParams == null ? 0 : mPushAnchorStreamParams.getAccompanyStartTimeMillis();
    }
}
