package com.pelnoren.chunk.controller.activity.room.manage;

import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.database.beat.WorkInfoDao;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MessageTransformer;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.subscriber.VieAudioSubscriber;
import com.pelnoren.chunk.controller.activity.room.tools.DuetSectionStatisticsCallback;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.user.work.WorkInfo;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 房间管理器 处理数据逻辑，封装管理器供房间其它各模块调用
 */
public final class RoomManager implements EventObserver, IMManagerPartyExtChat.IRemindChatMessageCountListener {

    /**
     * Volatile so a singleton published by one thread is seen fully built by others.
     */
    private static volatile RoomManager instance;

    private IRoomListener mIRoomListener;

    /**
     * Volatile lets engine callbacks read the latest accompaniment without the lock; writes go
     * through mCompereAccompanyLock.
     */
    private volatile AccompanyInfo mCurrentCompereAccompany = null;
    private GoldenMelodyGrabManager mGoldenMelodyGrabManager;
    private VieAudioSubscriber mVieAudioSubscriber;
    /**
     * Starts in limiter mode, so duet callbacks are muted and broadcasts become group chat until
     * this flag is cleared.
     */
    private volatile boolean isLimiterMode = true;
    private volatile boolean isGoldenMelodyMode = false;
    private long mLastRequestMicSequenceTime = 0;
    /**
     * Integer.MIN_VALUE marks that no mic sequence has been requested for any beat yet.
     */
    private int mLastRequestMicSequenceAccompanyInfoBeatId = Integer.MIN_VALUE;
    //发送表情的上次时间
    private volatile long mLastSendStickerTimestamp;
    private final ReentrantLock mVieAudioSubscriberLock = new ReentrantLock();
    private final ReentrantLock mCompereAccompanyLock = new ReentrantLock();
    private final MessageTransformer.MessageTransformerCallback mMessageTransformerCallback = new MessageTransformer.MessageTransformerCallback() {
        @Override
        public void onGroupMessage(MemberChatMessage memberChatMessage, boolean secureDenied, boolean shouldUpdateData) {
            processGroupTextChatMessage(memberChatMessage, secureDenied, shouldUpdateData);
        }

        @Override
        public void onBroadcastMessage(MemberChatMessage memberChatMessage, boolean secureDenied, boolean shouldUpdateData) {
            // While limiter mode is on, or in any room type other than Normal, broadcast messages
            // are shown as ordinary group chat; only a Normal room outside limiter mode treats
            // them as broadcasts.
            if (isLimiterMode || mConfigurationManager.getRoomType() != RoomConfig.RoomTypeEnum.Normal) {
                processGroupTextChatMessage(memberChatMessage, secureDenied, shouldUpdateData);
            } else {
                processBroadcastTextChatMessage(memberChatMessage, secureDenied, shouldUpdateData);
            }
        }
    };
    private final GoldenMelodyGrabManager.GoldenMelodyGrabManagerListener mGoldenMelodyGrabManagerListener = new GoldenMelodyGrabManager.GoldenMelodyGrabManagerListener() {

        @Override
        public void onReceivedFinalRank(GoldenMelodyFinalRankEntity rankEntity) {
            mRoomStatisticsModule.processGoldenMelodyRoomRankList(rankEntity.getList());
        }
    };
    private final DuetSectionStatisticsCallback mDuetSectionStatisticsCallback = new DuetSectionStatisticsCallback() {
        @Override
        public void onNewSectionSingStartCharacterDetermined(String taskId, LyricDuetSection lyricDuetSection, boolean isAnchor, int duetSectionIndex) {
            // Duet section events are swallowed while limiter mode is on; the listener sees them
            // only in full mode.
            if (!isLimiterMode) {
                // The listener field is read once into a local so a concurrent reset to null
                // between the check and the call cannot throw.
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    listener.onDuetNewSectionSingStartCharacterDetermined(taskId, lyricDuetSection, isAnchor, duetSectionIndex);
                }
            }
        }

        @Override
        public void onSectionSingCharacterChanged(String taskId, LyricDuetSection lyricDuetSection, int index, int duetSectionIndex) {
            if (!isLimiterMode) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    listener.onDuetSectionSingCharacterChanged(taskId, lyricDuetSection, index, duetSectionIndex);
                }
            }
        }

        @Override
        public void onAnchorReachedNewSectionWithInterval(String taskId, int totalDuetSectionsCount, int duetSectionIndex, int completedSectionsCount) {
            if (!isLimiterMode) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    // The section index is not forwarded; the listener receives only the total and
                    // completed counts.
                    listener.onDuetAnchorReachedNewSectionWithInterval(taskId, totalDuetSectionsCount, completedSectionsCount);
                }
            }
        }

        @Override
        public void onDeputyReachedNewSectionWithInterval(String taskId, String duetSessionId, int totalDuetSectionsCount, int duetSectionIndex, int completedSectionsCount) {
            if (!isLimiterMode) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    listener.onDuetDeputyReachedNewSectionWithInterval(taskId, duetSessionId, totalDuetSectionsCount, completedSectionsCount);
                }
            }
        }
    };
    //whether is anchor or deputy for normal room
    private final GiftMessagesManager.AnchorAndDeputyConditionChecker mGiftManagerNormalRoomConditionChecker = new GiftMessagesManager.AnchorAndDeputyConditionChecker() {
        @Override
        public boolean isAnchor(String taskId, int userId) {
            // In a normal room the anchor is the first user in the mic sequence; a match needs
            // both the task id and the user id, so a stale task for the same user is not counted.
            MicQueueUserEntity anchor = mMembersAndMicSequenceManager.getFirstMicSequence();
            return anchor != null && TextUtils.equals(anchor.getTaskId(), taskId) && anchor.getUserId() == userId;
        }

        @Override
        public boolean isDeputy(String taskId, int userId) {
            MicQueueUserEntity anchor = mMembersAndMicSequenceManager.getFirstMicSequence();
            // A deputy counts only while the anchor is on the same task, so gifts tied to an
            // earlier song never reach the current deputy.
            if (anchor != null && TextUtils.equals(anchor.getTaskId(), taskId)) {
                CurrentDuetDeputyUserEntity duetDeputyUser = anchor.getCurrentDuetDeputyUser();
                if (duetDeputyUser != null && duetDeputyUser.getUserId() == userId) {
                    return true;
                }
            }
            return false;
        }
    };
    //whether is anchor or deputy for golden melody room
    private final GiftMessagesManager.AnchorAndDeputyConditionChecker mGiftManagerGoldenMelodyRoomConditionChecker = new GiftMessagesManager.AnchorAndDeputyConditionChecker() {
        @Override
        public boolean isAnchor(String taskId, int userId) {
            // The grab manager exists only in golden melody mode; without it nobody is treated as
            // anchor.
            GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
            if (grabManager == null) {
                return false;
            }
            GoldenMelodyGrabUserEntity singer = grabManager.getCurrentSongSinger();
            return singer != null && TextUtils.equals(taskId, singer.provideTaskId()) && singer.getUserId() == userId;
        }

        @Override
        public boolean isDeputy(String taskId, int userId) {
            // Golden melody rooms have a single singer, so no user is ever a deputy here.
            return false;
        }
    };
    private final ConfigurationManager mConfigurationManager = new ConfigurationManager();
    private final StreamUrlManager mStreamUrlManager = new StreamUrlManager();
    private final RoomStatisticsModule mRoomStatisticsModule = new RoomStatisticsModule();
    private final MembersAndMicSequenceManager mMembersAndMicSequenceManager = new MembersAndMicSequenceManager(new MembersAndMicSequenceManager.ICheckSinger() {

        /**
         * 判断是否为自己
         *
         * @return true:是自己
         */
        @Override
        public boolean isSelf(int userId) {
            return BaseUserConfig.ins().isLogin(userId);
        }

        /**
         * 判断是否有共同兴趣
         */
        @Override
        public int foundCommonInterestCount(int[] interestIds) {
            return BaseUserConfig.ins().getCommonInterestCount(interestIds);
        }

        /**
         * 是否超时
         */
        @Override
        public boolean isCurrentTimeout(String userId, long expireTime) {
            // A timeout applies only to the logged-in user, and only once the server-adjusted
            // clock has passed expireTime; an expire time equal to now is not yet a timeout.
            return BaseUserConfig.ins().isLogin(userId) && ((expireTime - TimeFormat.getServerTimeMillisByLocal()) < 0);
        }
    });
    private final AudioPermissionManager mAudioPermissionManager = new AudioPermissionManager();
    private final RoomCollectHintModule mRoomCollectHintModule = new RoomCollectHintModule();
    private final AudioEngineManager mAudioEngineManager = new AudioEngineManager(new AudioEngineManager.IAudioEngineManagerListener() {
        @Override
        public void onStreamConnectStatusChanged(int streamType, int roundId, int connectStatus) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onStreamConnectStatusChanged(streamType, roundId, connectStatus);
            }
        }

        @Override
        public void onSingStart(String taskId, RoomConfig.SingModeEnum duetModeWithAnchor, boolean shouldIncreaseTimeDuration, NewLyricInfo lyricInfo, int servicePosition, int userPosition, int singDuration) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onSingStart(taskId, duetModeWithAnchor, shouldIncreaseTimeDuration, lyricInfo, servicePosition, userPosition, singDuration);
            }
        }

        @Override
        public void onSingPrepareError() {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onSingFinish(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_DECODE_FAIL);
            }
        }

        @Override
        public void onSingProgressChanged(int totalDuration, int servicePosition, int userPosition) {
            // Listener exceptions are caught and logged so a UI failure does not break the
            // engine's progress callback loop.
            try {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    listener.onSingProgressChanged(totalDuration, servicePosition, userPosition);
                }
            } catch (Exception ex) {
                LogUtil.e(ex.getMessage());
            }

        }

        @Override
        public void onDuetAnchorSingProgressChanged(int totalDuration, int servicePosition, int userPosition, boolean bAlwaysOnMic, int duetSectionsCount, int nearestPosition) {
            // Statistics are updated before the listener is called, so they advance even if the
            // listener throws.
            mRoomStatisticsModule.processDuetProgressChanged(nearestPosition, bAlwaysOnMic);
            try {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    // For duets the listener's second and third arguments carry the section count
                    // and nearest position instead of the service and user positions.
                    listener.onSingProgressChanged(totalDuration, duetSectionsCount, nearestPosition);
                }
            } catch (Exception ex) {
                LogUtil.e(ex.getMessage());
            }

        }

        @Override
        public void onSingFinish() {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onSingFinish(MicSequenceData.MoveReasonEnum.APP_SING_COMPLETED);
            }
        }

        @Override
        public void onDuetDeputySingStart(String taskId, RoomConfig.SingModeEnum duetModeWithDeputy, NewLyricInfo lyricInfo, int indexInList) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onDuetDeputySingStart(taskId, duetModeWithDeputy, lyricInfo, indexInList);
            }
        }

        @Override
        public void onDuetDeputySingPrepareError() {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onDuetDeputySingFinish(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_DECODE_FAIL);
            }
        }

        @Override
        public void onDuetDeputySingProgressChanged(int totalDuration, int servicePosition, int userPosition, boolean bDuetMode, int duetSectionsCount, int nearestPosition) {
            mRoomStatisticsModule.processDuetProgressChanged(nearestPosition, bDuetMode);
            try {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    listener.onDuetDeputySingProgressChanged(totalDuration, duetSectionsCount, nearestPosition);
                }
            } catch (Exception ex) {
                LogUtil.e(ex.getMessage());
            }
        }

        @Override
        public void onDuetDeputySingFinish() {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onDuetDeputySingFinish(MicSequenceData.MoveReasonEnum.APP_SING_COMPLETED);
            }
        }

        @Override
        public void onDuetSingerChanged(int currentAnchorId, int deputyId, int anchorUserScore, int deputyUserScore) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onDuetSingerChanged(currentAnchorId, deputyId, anchorUserScore, deputyUserScore);
            }
        }

        @Override
        public void onCompereStart() {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onSingCompereStart();
            }
            AccompanyInfo currentCompereAccompany = mCurrentCompereAccompany;
            if (currentCompereAccompany != null) {
                // A compere start is always recorded under task id "0"; nothing is logged when no
                // compere accompaniment is set.
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStarted("0", currentCompereAccompany.getBeatId(), currentCompereAccompany.getPartyRelationImportBeatId());
            }
        }

        @Override
        public void onComperePrepareError() {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onSingCompereFinish(false);
            }
            // A stop is recorded only when the logged-in user holds the first mic slot; the reason
            // is "change" after a prepare error and "cycle" after a normal finish.
            MicQueueUserEntity anchor = mMembersAndMicSequenceManager.getFirstMicSequence();
            if (anchor != null && BaseUserConfig.ins().isLogin(anchor.getUserId())) {
                AccompanyInfo currentCompereAccompany = mCurrentCompereAccompany;
                if (currentCompereAccompany != null) {
                    mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped("0", currentCompereAccompany.getBeatId(), currentCompereAccompany.getPartyRelationImportBeatId(), mConfigurationManager.getRoomId(), anchor.getTaskId(), "change");
                }
            }
            // Clearing the accompaniment takes the same lock used by other writers, so a reset
            // cannot interleave with setting a new one; readers rely on volatile and take a local
            // copy.
            mCompereAccompanyLock.lock();
            try {
                mCurrentCompereAccompany = null;
            } finally {
                mCompereAccompanyLock.unlock();
            }
        }

        @Override
        public void onCompereFinish() {

            MicQueueUserEntity anchor = mMembersAndMicSequenceManager.getFirstMicSequence();
            if (anchor != null && BaseUserConfig.ins().isLogin(anchor.getUserId())) {
                AccompanyInfo currentCompereAccompany = mCurrentCompereAccompany;
                if (currentCompereAccompany != null) {
                    mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped("0", currentCompereAccompany.getBeatId(), currentCompereAccompany.getPartyRelationImportBeatId(), mConfigurationManager.getRoomId(), anchor.getTaskId(), "cycle");
                }
            }

            // Here the accompaniment is cleared before the listener hears the finish, whereas on a
            // prepare error the listener is notified first.
            mCompereAccompanyLock.lock();
            try {
                mCurrentCompereAccompany = null;
            } finally {
                mCompereAccompanyLock.unlock();
            }
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onSingCompereFinish(true);
            }
        }

        @Override
        public void onSingMixMusicFinish() {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onSingMixMusicFinish();
            }
        }

        @Override
        public void onSingRecordResult(final WorkInfo workInfo, boolean recordError) {
            // On a recording error the listener gets code 1; the draft folder is removed only when
            // workInfo is present, since its create time names the folder.
            if (recordError) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    listener.onSaveSingRecordFailed(1);
                }
                if (workInfo != null)
                    deleteRecordSing(new MoodResourcesFileGenerator().generateMoodDraftDateFolder(workInfo.getCreateTime()).getPath());
                return;
            }
            // An invalid or null result is dropped without notifying the listener, unlike the
            // recordError branch.
            if (workInfo == null || !workInfo.isValid()) {
                if (workInfo != null)
                    deleteRecordSing(new MoodResourcesFileGenerator().generateMoodDraftDateFolder(workInfo.getCreateTime()).getPath());
                return;
            }
            // A one-element array lets the background handler set the delete flag from inside the
            // anonymous class, because a captured local must be effectively final.
            final boolean[] isDelete = {false};
            // Hashing, the database insert and the file copy run through postToBackground, so
            // onSingRecordResult returns at once and the caller never waits on disk I/O.
            new Task(0, new ITaskHandler() {
                @Override
                public void handler(Task task, int i, Object[] objects) {
                    // The Task hands its arguments back as objects, so objects[0] is the workInfo
                    // passed to the constructor; an empty or non-WorkInfo array leaves the draft
                    // folder untouched.
                    if (objects == null || objects.length <= 0) {
                        return;
                    }
                    if (objects[0] instanceof WorkInfo) {
                        WorkInfo info = (WorkInfo) objects[0];
                        IRoomListener listener = mIRoomListener;
                        // Recordings shorter than 5 seconds (5 * 1000 ms) are never stored: the
                        // draft folder is deleted and no success or failure callback is sent to
                        // the listener.
                        if (workInfo.getDuration() < 5 * 1000) {
                            isDelete[0] = true;
                        } else {
                            if (TextUtils.isEmpty(info.getFilePath())) {
                                isDelete[0] = true;
                            } else {
                                File recordFile = new File(info.getFilePath());
                                if (recordFile.exists()) {
                                    info.setFileSize(recordFile.length());
                                    info.setWorkSize(recordFile.length());
                                    info.setFileMd5(new HashUtils().md5File(recordFile));
                                    WorkInfoDao workInfoDao = new WorkInfoDao();
                                    long ret = workInfoDao.insert(WorkInfo.class, info);
                                    // A non-positive row id from insert means the record was not
                                    // saved; only then is failure code 3 reported and the draft
                                    // removed.
                                    if (ret > 0) {
                                        if (listener != null) {
                                            listener.onSaveSingRecordSucceed();
                                        }
                                        LogUtil.d("RoomManager", "insert work success");
                                        // The lyric file is copied into the same draft date folder
                                        // only after the row is saved, so a failed insert leaves
                                        // no copied ksc behind.
                                        SDCardUtils.copyFile(workInfo.getKscPath(), new File(new MoodResourcesFileGenerator().generateMoodDraftDateFolder(workInfo.getCreateTime()), "ksc").getAbsolutePath());
                                    } else {
                                        if (listener != null) {
                                            listener.onSaveSingRecordFailed(3);
                                        }
                                        LogUtil.d("RoomManager", "insert work fail");
                                        isDelete[0] = true;
                                    }
                                } else {
                                    isDelete[0] = true;
                                }
                            }
                        }
                        // Every failed branch funnels here, so any rejected recording loses its
                        // whole draft date folder, not only the audio file.
                        if (isDelete[0])
                            SDCardUtils.delete(new MoodResourcesFileGenerator().generateMoodDraftDateFolder(info.getCreateTime()));
                    }

                }
            }, workInfo).postToBackground();

        }

        @Override
        public void onPlayProgressChanged(int totalDuration, int servicePosition, int userPosition, int duration) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onPlayProgressChanged(totalDuration, servicePosition, userPosition, duration);
            }
        }

        @Override
        public void onDuetPlayProgressChanged(int compereTotalDuration, int resolveServicePosition, int duetPosition, boolean isDuetCompere, int compereUserPosition, int compereCurrentFinishedDuetSectionsCount) {
            mRoomStatisticsModule.processDuetProgressChanged(compereCurrentFinishedDuetSectionsCount, isDuetCompere);
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onPlayProgressChanged(compereTotalDuration, resolveServicePosition, compereUserPosition, compereCurrentFinishedDuetSectionsCount);
            }
        }

        @Override
        public void onInteractMicChanged(int userId, boolean isServerAdded) {
            mVoiceSeatsManager.onInteractMicChanged(userId, isServerAdded);
        }

        @Override
        public void onNotifyIPChanged(String pullUrl) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onNotifyIPChanged(pullUrl);
            }
        }

        @Override
        public void onRemoteSingerPushEnd(int userId) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onRemoteSingerPushEnd(userId);
            }
        }

        @Override
        public void onStreamSingerChanged(int singerId, int userType, int songPosition, int servicePosition) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onStreamSingerChanged(singerId, userType, songPosition, servicePosition);
            }
        }

        @Override
        public void onViePushStart(int streamServerId) {
            // Vie push events are dropped silently while no subscriber is attached; the field is
            // copied to a local for the same reason as the listener.
            VieAudioSubscriber subscriber = mVieAudioSubscriber;
            if (subscriber != null) {
                subscriber.onViePushStart(streamServerId);
            }
        }

        @Override
        public void onViePushError() {
            VieAudioSubscriber subscriber = mVieAudioSubscriber;
            if (subscriber != null) {
                subscriber.onViePushError();
            }
        }

        @Override
        public void onViePushProgressChanged(int duration, int totalDuration) {
            VieAudioSubscriber subscriber = mVieAudioSubscriber;
            if (subscriber != null) {
                subscriber.onViePushProgressChanged(duration, totalDuration);
            }
        }

        @Override
        public void onViePushMidiScore(float score, float percentage, float midiScore, int percentageTotal) {
            VieAudioSubscriber subscriber = mVieAudioSubscriber;
            if (subscriber != null) {
                subscriber.onViePushMidiScore(score, percentage, midiScore, percentageTotal);
            }
        }

        @Override
        public void onViePushFinish() {
            VieAudioSubscriber subscriber = mVieAudioSubscriber;
            if (subscriber != null) {
                subscriber.onViePushFinish();
            }
        }

        @Override
        public void onViePullProgressChanged(int isAnchor, int streamServerIdCount, int totalDuration) {
            VieAudioSubscriber subscriber = mVieAudioSubscriber;
            if (subscriber != null) {
                subscriber.onViePullProgressChanged(isAnchor, streamServerIdCount, totalDuration);
            }
        }

        @Override
        public void onAudioFocusGain() {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onAudioFocusGain();
            }
        }

        @Override
        public void onAudioFocusLoss() {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onAudioFocusLoss();
            }
        }

        @Override
        public void onAudioModeChangedDuringAudioFocusLoss(int audioMode) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onAudioModeChangedDuringAudioFocusLoss(audioMode);
            }
        }
    }, new AudioEngineManager.UserStatusProvider() {
        @Override
        public int userId() {
            return BaseUserConfig.ins().getUserIdInt();
        }

        @Override
        public boolean isVipAvailable() {
            return BaseUserConfig.ins().isVipAvailable();
        }
    });
    /**
     * Gift messages manager is created with an interval of 1000 ms.
     */
    private final GiftMessagesManager mGiftManager = new GiftMessagesManager(1000L);
    private final RoomAnimationManager mRoomAnimationManager = new RoomAnimationManager();
    private final VoiceSeatsManager mVoiceSeatsManager = new VoiceSeatsManager();
    private final ChatMessagesManager mChatMessagesManager = new ChatMessagesManager();
    private final TreasureBoxManager mTreasureBoxManager = new TreasureBoxManager();

}
