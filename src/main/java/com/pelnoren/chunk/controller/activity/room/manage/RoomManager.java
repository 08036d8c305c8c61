/*
 * Acts as the client-side hub for one singing party room. It is a process-wide singleton that owns
 * the sub-managers for configuration, stream URLs, members and mic queue, chat, gifts, voice
 * seats, treasure boxes, red packets, statistics and the audio engine, and hands them out through
 * getters and subscribe methods. IM messages arrive in onNotify, are filtered by room and routed
 * either to those managers or to the single IRoomListener, while the modify methods build outgoing
 * room messages and send them through IMManagerParty. Audio-engine and RTC callbacks are forwarded
 * the same way. The isLimiterMode flag starts true, is cleared by limiterRemoval and set again
 * when a group is left, and it decides which handlers run. The expected order is createInstance, a
 * set*RoomInfo call, subscribeRoomMessages, join and limiterRemoval, then reset or quit; quit
 * tears the singleton down only once no reference tags remain.
 */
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
import android.content.Context;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.MessageDispenser;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.controller.activity.room.manage.log.NormalRoomRtcLogManager;
import com.pelnoren.chunk.model.room.ChannelBean;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.user.DecorationConfig;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import java.util.HashSet;
import java.util.List;
import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.VieScoreResult;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.model.room.duet.NormalRoomDuetInformationEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.party.BuildConfig;
import java.util.HashMap;
import android.app.Activity;
import android.text.Spanned;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.activity.room.tools.AudioEngineTools;
import com.pelnoren.chunk.controller.activity.room.tools.DuetDeputyStatistics;
import com.pelnoren.chunk.controller.activity.room.tools.RoomDuetSectionStatisticsModule;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.download.AccompanyDownloadData;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueWithSingerResponseEntity;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.RemoveMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.accompany.AudioEnginePushStreamParam;
import com.pelnoren.party.R;
import java.util.AbstractMap;
import java.util.Locale;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.pelnoren.chunk.controller.activity.room.manage.controller.duet.DuetController;
import com.pelnoren.chunk.model.room.duet.DuetSectionFindResult;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.MicQueueAddMessage;
import com.pelnoren.chunk.app.im.message.MicQueueDeleteMessage;
import com.pelnoren.chunk.app.im.message.MicQueuePriorityMessage;
import com.pelnoren.chunk.app.im.message.MicQueueReplacedMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsInviteCallbackMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinAgreeMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinApplyMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinInviteMessage;
import com.pelnoren.chunk.app.tools.v2.upload.ChatImageUploadUtils;
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadInfo;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.ApplicantsUserEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import java.util.ArrayList;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomResourceProgressMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicMessage;
import com.pelnoren.chunk.app.im.message.MemberLocalSysMessage;
import com.pelnoren.chunk.app.im.message.MemberMicQueueDeleteReasonMessage;
import com.pelnoren.chunk.app.im.message.MicAccompanyLyricMessage;
import com.pelnoren.chunk.app.im.message.MicDuetLowLatencyChangedMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetApplyMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteReceiptMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetPreInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerAddMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerDeleteMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerSortMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsAgreeCallbackMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinRejectMessage;
import com.pelnoren.chunk.app.tools.memory.variational.VariationalSubscriber;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.AdministratorsResponseEntity;
import com.pelnoren.chunk.model.room.KickUserResponseEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.MultiSendGiftsResponseEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.app.im.message.BecomeYachtMessage;
import com.pelnoren.chunk.app.im.message.CharmRewardMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyGrabVoteConfigUpdateMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabComplainVoteMessage;
import com.pelnoren.chunk.app.im.message.LevelUpgradeMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.MemberPreloadDressMessage;
import com.pelnoren.chunk.app.im.message.MicDuetChangedMessage;
import com.pelnoren.chunk.app.im.message.MicDuetModeChangedMessage;
import com.pelnoren.chunk.app.im.message.MicPreInviteDuetDeputyFullInformationMessage;
import com.pelnoren.chunk.app.im.message.MicQueueAbstractMessage;
import com.pelnoren.chunk.app.im.message.MicQueueChangedMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedRemindMessage;
import com.pelnoren.chunk.app.im.message.OtherFollowedMessage;
import com.pelnoren.chunk.app.im.message.OtherRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.PromoRedPacketAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomPromoRedPacketDisappearMessage;
import com.pelnoren.chunk.app.im.message.RoomRedPacketAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomRedPacketDisappearMessage;
import com.pelnoren.chunk.app.im.message.RoomStreamConfigChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureCaptchaChangedMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.tools.memory.EmptySubscription;
import com.pelnoren.chunk.app.tools.memory.special.UpdatedFixedSubscriber;
import com.pelnoren.chunk.controller.activity.room.observable.GiftMessagesObservable;
import android.os.Looper;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.utils.AESUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.groom.info.ComplainConfigInfo;
import com.pelnoren.chunk.controller.activity.users.work.WorkInfoModel;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.micqueue.GiftConfigEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import java.lang.ref.WeakReference;

/**
 * 房间管理器 处理数据逻辑，封装管理器供房间其它各模块调用
 */
public final class RoomManager implements EventObserver, IMManagerPartyExtChat.IRemindChatMessageCountListener {
    /**
     * Volatile so the double-checked locking in createInstance and instance publishes a fully
     * built object; release sets it back to null under the class lock.
     */
    private static volatile RoomManager instance = null;

    /**
     * Listener notified of room events
     */
    private IRoomListener mIRoomListener;

    /**
     * Accompaniment the compere is currently playing, or null. Writes go through
     * mCompereAccompanyLock, but reads are lock-free thanks to volatile, so readers copy it into a
     * local before calling getters on it.
     */
    private volatile AccompanyInfo mCurrentCompereAccompany = null;
    /**
     * Non-null only while the room is in grab mode: turn2GrabModel creates it, and
     * turn2NormalModel and release clear it. Readers copy it into a local before use because it
     * can be swapped at any time.
     */
    private       GoldenMelodyGrabManager mGoldenMelodyGrabManager;
    /**
     * Read without the lock by every Vie callback of the audio engine; they copy it into a local
     * so a concurrent unsubscribe cannot null it between the check and the call.
     */
    private VieAudioSubscriber mVieAudioSubscriber;// 人声伴音订阅者 (同一时刻只能有一个订阅者)
    /**
     * True from construction until limiterRemoval runs, and set back to true by onAsyncQuitGroup.
     * While true, duet section callbacks are dropped, broadcast chat is treated as group chat, and
     * gifts and treasure boxes go straight to the listener instead of their managers.
     */
    private volatile boolean isLimiterMode = true;
    /**
     * Set by turn2GrabModel and cleared by turn2NormalModel. Enter, quit and kick messages reach
     * the grab manager only when this is true and that manager exists; otherwise the members
     * manager handles them.
     */
    private volatile boolean isGoldenMelodyMode = false;
    /**
     * Time of the last accepted requestMicSequence call, in System.currentTimeMillis units, used
     * to drop repeat taps.
     */
    private long mLastRequestMicSequenceTime = 0L;
    /**
     * Beat id of the last accepted mic request. It starts at Integer.MIN_VALUE so the very first
     * request cannot match it and is never dropped.
     */
    private int mLastRequestMicSequenceAccompanyInfoBeatId = Integer.MIN_VALUE;
    //发送表情的上次时间
    private volatile long mLastSendStickerTimestamp;
    /**
     * Guards replacing and comparing mVieAudioSubscriber in subscribeVieStreams, isSubscribing and
     * unsubscribeVieStream.
     */
    private final ReentrantLock mVieAudioSubscriberLock = new ReentrantLock();
    private final ReentrantLock mCompereAccompanyLock = new ReentrantLock(); // 主持人伴奏锁
    /**
     * Receives chat messages that MessageTransformer turns into chat items. This field must stay
     * declared above mMessageTransformer: field initialisers run in text order, so moving it below
     * would hand MessageTransformer a null callback.
     */
    private final MessageTransformer.MessageTransformerCallback mMessageTransformerCallback = new MessageTransformer.MessageTransformerCallback() {
        @Override
        public void onGroupMessage(MemberChatMessage memberChatMessage, boolean secureDenied, boolean shouldUpdateData) {
            processGroupTextChatMessage(memberChatMessage, secureDenied, shouldUpdateData);
        }

        @Override
        public void onBroadcastMessage(MemberChatMessage memberChatMessage, boolean secureDenied, boolean shouldUpdateData) {
            // Broadcast chat takes the group-chat path while limiter mode is on or the room is not
            // Normal. Only a Normal room with the limiter removed gets the separate broadcast
            // handling.
            if (isLimiterMode || mConfigurationManager.getRoomType() != RoomConfig.RoomTypeEnum.Normal) {
                processGroupTextChatMessage(memberChatMessage, secureDenied, shouldUpdateData);
            } else {
                processBroadcastTextChatMessage(memberChatMessage, secureDenied, shouldUpdateData);
            }
        }
    };
    /**
     * Passed to every GoldenMelodyGrabManager created in turn2GrabModel; the final rank list goes
     * straight into the room statistics.
     */
    private final GoldenMelodyGrabManager.GoldenMelodyGrabManagerListener mGoldenMelodyGrabManagerListener = new GoldenMelodyGrabManager.GoldenMelodyGrabManagerListener() {

        @Override
        public void onReceivedFinalRank(GoldenMelodyFinalRankEntity rankEntity) {
            mRoomStatisticsModule.processGoldenMelodyRoomRankList(rankEntity.getList());
        }
    };
    /**
     * Callbacks from the duet section statistics module started by startSing or
     * startDuetStatistics. Each one reaches the listener only when limiter mode is off.
     */
    private final DuetSectionStatisticsCallback mDuetSectionStatisticsCallback = new DuetSectionStatisticsCallback() {
        @Override
        public void onNewSectionSingStartCharacterDetermined(String taskId, LyricDuetSection lyricDuetSection, boolean isAnchor, int duetSectionIndex) {
            if (!isLimiterMode) {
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
                    // duetSectionIndex is dropped here. The listener receives the task id, the
                    // total section count and the completed count, in that order.
                    listener.onDuetAnchorReachedNewSectionWithInterval(taskId, totalDuetSectionsCount, completedSectionsCount);
                }
            }
        }

        @Override
        public void onDeputyReachedNewSectionWithInterval(String taskId, String duetSessionId, int totalDuetSectionsCount, int duetSectionIndex, int completedSectionsCount) {
            if (!isLimiterMode) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    // As with the anchor callback, the section index is dropped. The listener
                    // receives the task id, duet session id, total count and completed count.
                    listener.onDuetDeputyReachedNewSectionWithInterval(taskId, duetSessionId, totalDuetSectionsCount, completedSectionsCount);
                }
            }
        }
    };
    //whether is anchor or deputy for normal room
    private final GiftMessagesManager.AnchorAndDeputyConditionChecker mGiftManagerNormalRoomConditionChecker = new GiftMessagesManager.AnchorAndDeputyConditionChecker() {
        @Override
        public boolean isAnchor(String taskId, int userId) {
            MicQueueUserEntity anchor = mMembersAndMicSequenceManager.getFirstMicSequence();
            return anchor != null && TextUtils.equals(anchor.getTaskId(), taskId) && anchor.getUserId() == userId;
        }

        @Override
        public boolean isDeputy(String taskId, int userId) {
            // A deputy counts only when the first mic entry carries the same task id and its
            // current duet deputy has the given user id.
            MicQueueUserEntity anchor = mMembersAndMicSequenceManager.getFirstMicSequence();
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
            GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
            if (grabManager == null) {
                return false;
            }
            GoldenMelodyGrabUserEntity singer = grabManager.getCurrentSongSinger();
            return singer != null && TextUtils.equals(taskId, singer.provideTaskId()) && singer.getUserId() == userId;
        }

        @Override
        public boolean isDeputy(String taskId, int userId) {
            return false;
        }
    };

    /**
     * Configuration information content
     */
    private final ConfigurationManager mConfigurationManager = new ConfigurationManager();
    /**
     * 流地址管理器
     */
    private final StreamUrlManager mStreamUrlManager = new StreamUrlManager();
    /**
     * 例如点赞数,礼物数,游客数等房间实时数据统计管理器.
     */
    private final RoomStatisticsModule mRoomStatisticsModule = new RoomStatisticsModule();
    /**
     * The ICheckSinger callbacks let the members manager ask about the logged-in user without
     * depending on BaseUserConfig itself.
     */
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
            // True only when userId is the logged-in user and expireTime lies in the past on the
            // server-corrected clock. For example, expireTime 10 000 with a server time of 10 200
            // gives -200 < 0, so the result is true; any other user always gives false.
            return BaseUserConfig.ins().isLogin(userId) && ((expireTime - TimeFormat.getServerTimeMillisByLocal()) < 0);
        }
    });
    /**
     * Checks and requests the record permission; innerRequestMicSequenceListener uses it before
     * confirming a queued song.
     */
    private final AudioPermissionManager mAudioPermissionManager = new AudioPermissionManager();
    private final RoomCollectHintModule mRoomCollectHintModule = new RoomCollectHintModule();
    /**
     * Each audio engine callback copies mIRoomListener into a local before the null check, because
     * subscribeRoomMessages or IRoomSubscription.unsubscribe can swap the field from another
     * thread.
     */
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
                // A failure to prepare solo singing is reported to the listener as a sing finish
                // with APP_ACCOMPANY_DECODE_FAIL, so the UI takes the same path as a normal end.
                listener.onSingFinish(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_DECODE_FAIL);
            }
        }

        @Override
        public void onSingProgressChanged(int totalDuration, int servicePosition, int userPosition) {
            // Listener exceptions are logged and swallowed here, so a UI fault cannot escape into
            // the audio engine's progress thread.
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
            // Statistics are updated before the listener sees the progress. The listener then
            // receives the duet section count and nearest position in the slots that solo progress
            // uses for service and user position.
            mRoomStatisticsModule.processDuetProgressChanged(nearestPosition, bAlwaysOnMic);
            try {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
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
                // The deputy's prepare failure is reported as a deputy sing finish with
                // APP_ACCOMPANY_DECODE_FAIL, which mirrors the solo case above.
                listener.onDuetDeputySingFinish(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_DECODE_FAIL);
            }
        }

        @Override
        public void onDuetDeputySingProgressChanged(int totalDuration, int servicePosition, int userPosition, boolean bDuetMode, int duetSectionsCount, int nearestPosition) {
            // Same order as the anchor callback: statistics first, then the listener with section
            // count and nearest position.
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
            // The "0" first argument is passed the same way in every compere statistics call in
            // this class. Statistics are recorded only when a compere accompaniment is stored.
            AccompanyInfo currentCompereAccompany = mCurrentCompereAccompany;
            if (currentCompereAccompany != null) {
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStarted("0", currentCompereAccompany.getBeatId(), currentCompereAccompany.getPartyRelationImportBeatId());
            }
        }

        @Override
        public void onComperePrepareError() {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onSingCompereFinish(false);
            }
            // Only the user who holds the first mic position records the stop, with reason
            // "change"; other clients in the room skip the statistics.
            MicQueueUserEntity anchor = mMembersAndMicSequenceManager.getFirstMicSequence();
            if (anchor != null && BaseUserConfig.ins().isLogin(anchor.getUserId())) {
                AccompanyInfo currentCompereAccompany = mCurrentCompereAccompany;
                if (currentCompereAccompany != null) {
                    mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped("0", currentCompereAccompany.getBeatId(), currentCompereAccompany.getPartyRelationImportBeatId(), mConfigurationManager.getRoomId(), anchor.getTaskId(), "change");
                }
            }
            // The accompaniment is cleared under the lock so a concurrent compereStart or
            // compereStop cannot see a half-updated state.
            mCompereAccompanyLock.lock();
            try {
                mCurrentCompereAccompany = null;
            } finally {
                mCompereAccompanyLock.unlock();
            }
        }

        @Override
        public void onCompereFinish() {

            // A natural end is recorded with reason "cycle". The listener gets true, unlike
            // onComperePrepareError, which passes false and notifies before clearing.
            MicQueueUserEntity anchor = mMembersAndMicSequenceManager.getFirstMicSequence();
            if (anchor != null && BaseUserConfig.ins().isLogin(anchor.getUserId())) {
                AccompanyInfo currentCompereAccompany = mCurrentCompereAccompany;
                if (currentCompereAccompany != null) {
                    mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped("0", currentCompereAccompany.getBeatId(), currentCompereAccompany.getPartyRelationImportBeatId(), mConfigurationManager.getRoomId(), anchor.getTaskId(), "cycle");
                }
            }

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
            // A recording error reports failure code 1 and deletes the whole draft date folder
            // built from the work's create time. A null workInfo gets only the failure report.
            if (recordError) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    listener.onSaveSingRecordFailed(1);
                }
                if (workInfo != null)
                    deleteRecordSing(new MoodResourcesFileGenerator().generateMoodDraftDateFolder(workInfo.getCreateTime()).getPath());
                return;
            }
            // An invalid or missing work is discarded silently, with no listener call, after
            // removing its draft folder when there is one.
            if (workInfo == null || !workInfo.isValid()) {
                if (workInfo != null)
                    deleteRecordSing(new MoodResourcesFileGenerator().generateMoodDraftDateFolder(workInfo.getCreateTime()).getPath());
                return;
            }
            // A one-element array acts as a mutable flag, because the anonymous handler can only
            // capture effectively final locals.
            final boolean[] isDelete = {false};
            // Disk and database work runs on a background Task; workInfo is passed as the
            // attachment and arrives as objects[0].
            new Task(0, new ITaskHandler() {
                @Override
                public void handler(Task task, int i, Object[] objects) {
                    if (objects == null || objects.length <= 0) {
                        return;
                    }
                    if (objects[0] instanceof WorkInfo) {
                        WorkInfo info = (WorkInfo) objects[0];
                        IRoomListener listener = mIRoomListener;
                        // Recordings shorter than 5 000 are marked for deletion without any
                        // listener call. For example, a duration of 4 800 is deleted and 5 000 is
                        // kept.
                        if (workInfo.getDuration() < 5 * 1000) {
                            isDelete[0] = true;
                        } else {
                            // A work with an empty file path, or whose file does not exist on
                            // disk, is deleted silently as well.
                            if (TextUtils.isEmpty(info.getFilePath())) {
                                isDelete[0] = true;
                            } else {
                                File recordFile = new File(info.getFilePath());
                                if (recordFile.exists()) {
                                    // Size and MD5 are taken from the finished file just before
                                    // the insert, so the stored row matches the bytes on disk.
                                    info.setFileSize(recordFile.length());
                                    info.setWorkSize(recordFile.length());
                                    info.setFileMd5(new HashUtils().md5File(recordFile));
                                    WorkInfoDao workInfoDao = new WorkInfoDao();
                                    // The DAO insert result must be positive to count as success;
                                    // zero or a negative value reports failure code 3 and deletes
                                    // the draft.
                                    long ret = workInfoDao.insert(WorkInfo.class, info);
                                    if (ret > 0) {
                                        if (listener != null) {
                                            listener.onSaveSingRecordSucceed();
                                        }
                                        LogUtil.d("RoomManager", "insert work success");
                                        // After a successful insert, the lyric file at the work's
                                        // ksc path is copied to a file named "ksc" inside the same
                                        // draft date folder.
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
                        // Deletion removes the whole draft date folder for the work's create time,
                        // not only the audio file.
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
                // The listener receives the compere user position and the finished section count
                // in the slots that solo playback uses for user position and duration.
                listener.onPlayProgressChanged(compereTotalDuration, resolveServicePosition, compereUserPosition, compereCurrentFinishedDuetSectionsCount);
            }
        }

        @Override
        public void onInteractMicChanged(int userId, boolean isServerAdded) {
            // Interact mic changes go to mVoiceSeatsManager. That field is declared below, but it
            // is read only when the callback runs, after construction has finished.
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
            // Every Vie callback forwards to the one current subscriber and is dropped when none
            // is subscribed.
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
        // Gives the audio engine manager the logged-in user's id and VIP state on demand instead
        // of storing a copy.
        @Override
        public int userId() {
            return BaseUserConfig.ins().getUserIdInt();
        }

        @Override
        public boolean isVipAvailable() {
            return BaseUserConfig.ins().isVipAvailable();
        }
    });
    private final GiftMessagesManager mGiftManager = new GiftMessagesManager(1000L);
    private final RoomAnimationManager mRoomAnimationManager = new RoomAnimationManager();
    /**
     * 房间语音席位管理
     */
    private final VoiceSeatsManager mVoiceSeatsManager = new VoiceSeatsManager();
    /**
     * 聊天消息管理器
     */
    private final ChatMessagesManager mChatMessagesManager = new ChatMessagesManager();
    /**
     * 宝箱管理器
     */
    private final TreasureBoxManager mTreasureBoxManager = new TreasureBoxManager();

    /**
     * Built from mMessageTransformerCallback, which is already set because it is declared above
     * this field.
     */
    private final MessageTransformer mMessageTransformer = new MessageTransformer(mMessageTransformerCallback);
    /**
     * 红包管理器
     */
    private final RedPacketManager mRedPackageManager = new RedPacketManager();
    /**
     * 房间内活动管理
     */
    private final RoomActivityManager mRoomActivityManager = new RoomActivityManager();
    /**
     * 普通房RTC管理器
     */
    private final NormalRoomRtcManager mNormalRoomRtcManager = new NormalRoomRtcManager();
    private final NormalRoomRtcLogManager mRtcLogManager = new NormalRoomRtcLogManager();
    /**
     * Listens for event 34, which the quit listeners in this class post with the group id that was
     * left. Anything other than exactly one String parameter is ignored.
     */
    private final EventObserver mQuitEventObserver = new EventObserver() {
        @Override
        public void onNotify(Object object, int event, Object... parameter) {
            switch (event) {
                case 34: {
                    if (parameter == null || parameter.length != 1 || !(parameter[0] instanceof String)) {
                        break;
                    }
                    handleResidualGroupQuit((String) parameter[0]);
                    break;
                }
            }
        }
    };
    /**
     * Tags of the objects that still hold this manager. A HashSet means adding the same tag twice
     * counts once, and quit only tears down when the set is empty.
     */
    private final HashSet<Object> mRefrenceCountSet = new HashSet<>();

    private RoomManager() {
        // Registers the IM listeners that apply in every mode; the mode-specific message ids are
        // added later by limiterRemoval and turn2NormalModel or turn2GrabModel.
        IMManagerParty pary = IMManagerParty.instance();
        {
            pary.setUserStatusListener(new IMManagerParty.IUserStateListener() {
                @Override
                public void onUserForceOffline() {
                    // A forced logout tears down the whole singleton instead of resetting the
                    // room.
                    RoomManager.release();
                }
            });
            pary.setConnectionListener(new IMManagerParty.IConnectionListener() {
                @Override
                public void onConnected() {
                    IRoomListener listener = mIRoomListener;
                    if (listener != null) {
                        listener.onIMConnected();
                    }
                }

                @Override
                public void onDisconnected(int reason, String desc) {
                    IRoomListener listener = mIRoomListener;
                    if (listener != null) {
                        // An IM disconnect is reported to the UI as reconnecting; reason and desc
                        // are not passed on.
                        listener.onIMConnecting();
                    }
                }
            });
        }
        {
            MessageDispenser dispenser = pary.getMessageDispenser();
            // These message ids reach onNotify from the moment the manager exists, even while
            // limiter mode is on.
            dispenser.addListener(this, 1024, 1025, 1026, 1027, 1028, 1029, 1030, 1039, 1090, 1035, 1036, 1042, 1045,
                    1048, 1055, 1067, 1068, 1070, 1071, 1072, 1136, 1137);
            pary.getExtChat().add(this);
            // The voice seats handler gets its first set of ids here; limiterRemoval adds the
            // rest.
            dispenser.addListener(mVoiceSeatsManager.mEventHandler, 1057, 1059, 1056);
        }
        // Audio logging stays off until limiterRemoval switches it on.
        AudioLogManager.instance().switchOnOrOff(false);
    }

    /**
     * 创建RoomManager实例，多线程安全
     *
     * @return {@link RoomManager}实例
     */
    public static RoomManager createInstance() {
        // Double-checked locking: the unlocked read avoids taking the class lock on every call,
        // and the second check inside the lock stops two threads from each building an instance.
        if (instance == null) {
            synchronized (RoomManager.class) {
                if (instance == null) {
                    instance = new RoomManager();
                }
            }
        }
        return instance;
    }

    @Deprecated
    public static RoomManager instance() {
        // Same lazy creation as createInstance.
        if (instance == null) {
            synchronized (RoomManager.class) {
                if (instance == null) {
                    instance = new RoomManager();
                }
            }
        }
        return instance;
    }

    public static RoomManager currentNullableInstance() {
        // Never creates an instance; returns null after release or before the first
        // createInstance.
        return instance;
    }

    public static boolean isAnyRoomActExists() {
        synchronized (RoomManager.class) {
            // True only when a manager exists and limiterRemoval has run on it since its last
            // group quit.
            return instance != null && !instance.isLimiterMode;
        }
    }

    /**
     * The instance is detached under the class lock and torn down outside it, so a caller that
     * builds a fresh instance meanwhile is not blocked. Any exception during teardown is only
     * logged, and the steps after the failing one are skipped.
     */
    private static void release() {
        RoomManager manager;
        synchronized (RoomManager.class) {
            manager = instance;
            instance = null;
        }
        if (manager != null) {
            try {
                IMManagerParty party = IMManagerParty.instance();
                // IM listeners are removed first so no further messages or callbacks reach the
                // manager while its sub-managers are being released.
                party.setConnectionListener(null);
                party.setUserStatusListener(null);
                party.getExtChat().remove(manager);
                MessageDispenser dispenser = party.getMessageDispenser();
                dispenser.removeListener(manager);
                dispenser.removeListener(manager.mVoiceSeatsManager.mEventHandler);
                if (manager.mGoldenMelodyGrabManager != null) {
                    dispenser.removeListener(manager.mGoldenMelodyGrabManager.mEventHandler);
                }
                //销毁音频控制器
                manager.mAudioEngineManager.release();
                manager.mStreamUrlManager.release();
                manager.mCurrentCompereAccompany = null;
                manager.mMembersAndMicSequenceManager.release();
                manager.mGiftManager.release();
                manager.mVoiceSeatsManager.release();
                manager.mChatMessagesManager.release();
                manager.mTreasureBoxManager.release();
                {//销毁歌王争霸的管理
                    GoldenMelodyGrabManager grabManager = manager.mGoldenMelodyGrabManager;
                    if (grabManager != null) {
                        grabManager.release();
                    }
                }
                manager.mRedPackageManager.release();
                manager.mRoomActivityManager.release();
                // The RTC link is dropped before the duet peer is cleared, which matches the order
                // used by startPlay and stopSing.
                manager.mNormalRoomRtcManager.disconnect();
                manager.mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
                manager.mGoldenMelodyGrabManager = null;
                // The listener is dropped last, so callbacks fired during teardown can still reach
                // the UI.
                manager.mIRoomListener = null;
            } catch (Exception e) {
                LogUtil.d("release" + e.getMessage());
            } finally {
                // 释放期间又创建了新实例
                if (instance != null) {
                    // When another instance was created during teardown, AudioLogManager is left
                    // running for it; otherwise logging is shut down.
                    LogUtil.e("RoomManager release,instance is not null");
                } else {
                    AudioLogManager.instance().quit();
                }
            }
        }
    }

    public void addReferenceCount(Object tag) {
        // A null tag is ignored, and re-adding an existing tag does not raise the count.
        if (tag != null) {
            synchronized (mRefrenceCountSet) {
                mRefrenceCountSet.add(tag);
            }
        }
    }

    public void removeReferenceCount(Object tag) {
        // Removing a tag that was never added has no effect.
        if (tag != null) {
            synchronized (mRefrenceCountSet) {
                mRefrenceCountSet.remove(tag);
            }
        }
    }

    private boolean isNoneReferenceCount() {
        synchronized (mRefrenceCountSet) {
            return mRefrenceCountSet.size() == 0;
        }
    }

    public void setPlayMuteIntercept() {
        mAudioEngineManager.setMutePlayIntercept();
    }

    public void clearPlayMuteIntercept() {
        mAudioEngineManager.clearMutePlayIntercept();
    }

    /**
     * Turns on full room processing. The flag is cleared before the listeners are added, so a
     * message that arrives straight away already takes the non-limiter branches. It then sends the
     * room-enter message to the group.
     */
    public void limiterRemoval() {
        IMManagerParty pary;
        MessageDispenser dispenser;
        {
            AudioLogManager.instance().switchOnOrOff(true);
            mChatMessagesManager.setNeedProcessAtMessage(true);
            mMessageTransformer.limiterRemoval();
        }
        {
            isLimiterMode = false;
            pary = IMManagerParty.instance();
            dispenser = pary.getMessageDispenser();
            // Voice seat ids that are handled only outside limiter mode; onAsyncQuitGroup removes
            // them again.
            dispenser.addListener(mVoiceSeatsManager.mEventHandler, 1058, 1060, 1061, 1062, 1063, 1064, 1065);
            // Room message ids handled only outside limiter mode. turn2GrabModel removes part of
            // this list as well.
            dispenser.addListener(this, 1040, 1041, 1044, 1046, 1047, 1053, 1054, 1066, 1069, 1073, 1086, 1091, 1093,
                    1094, 1096, 1097, 1121, 1122, 1123, 1125, 1128, 1129, 1130, 1131, 1133, 1134, 1135);
        }
        {//发送进房消息
            String groudId;
            DressDetailsInfo decorationInfo = BaseUserConfig.ins().getDecorationInfo(DecorationConfig.Ride);
            // The ride decoration id is 0 when the user has none equipped.
            RoomEnterMessage.Builder builder = new RoomEnterMessage.Builder(decorationInfo == null ? 0 : decorationInfo.getDecorationId());
            {//附带歌王争霸的当前轮数据
                GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
                if (grabManager != null) {
                    // In grab mode the enter message also carries the current round's pass count
                    // and high score from the grab manager.
                    builder.setGrabPassedTimes(grabManager.getCurrentRoundGrabPassedTimes())
                            .setGrabHighScore(grabManager.getCurrentRoundHighScore());
                }
            }
            {
                // copyRoomInfo fills the builder with the current room's fields before the sender
                // and time are set.
                mConfigurationManager.copyRoomInfo(builder);
                builder.setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal());
                groudId = mConfigurationManager.getGroupId();
                IMManagerParty.instance().sendMessageWithTransferSelf(groudId, builder.build());
            }
        }
    }

    /**
     * 切换到普通房模式
     */
    private void turn2NormalModel() {
        // The grab manager is detached from the field before its ids are removed, so concurrent
        // readers already see null while it is being released.
        isGoldenMelodyMode = false;
        IMManagerParty party = IMManagerParty.instance();
        GoldenMelodyGrabManager grabManager;
        {
            grabManager = mGoldenMelodyGrabManager;
            mGoldenMelodyGrabManager = null;
        }
        MessageDispenser dispenser = party.getMessageDispenser();
        if (grabManager != null) {
            EventObserver observer = grabManager.mEventHandler;
            dispenser.removeListener(1082, observer);
            dispenser.removeListener(1074, observer);
            dispenser.removeListener(1075, observer);
            dispenser.removeListener(1076, observer);
            dispenser.removeListener(1077, observer);
            dispenser.removeListener(1078, observer);
            dispenser.removeListener(1079, observer);
            dispenser.removeListener(1080, observer);
            dispenser.removeListener(1081, observer);
            grabManager.release();
        }
        // Ids handled only in Normal rooms; turn2GrabModel removes this manager from each of them.
        dispenser.addListener(this, 1046, 1066, 1073, 1031, 1032, 1033, 1034, 1037, 1038, 1071, 1084, 1126, 1127,
                1139);
    }

    //切换到抢麦模式
    private void turn2GrabModel() {
        // A grab manager is created and registered only when none exists; an existing one is
        // reused with its current state.
        GoldenMelodyGrabManager manager = null;
        isGoldenMelodyMode = true;
        IMManagerParty party = IMManagerParty.instance();
        MessageDispenser dispenser = party.getMessageDispenser();
        if (mGoldenMelodyGrabManager == null) {
            manager = new GoldenMelodyGrabManager(mGoldenMelodyGrabManagerListener);
            mGoldenMelodyGrabManager = manager;
            dispenser.addListener(manager.mEventHandler, 1082, 1074, 1075, 1076, 1077, 1078, 1079, 1080, 1081);
        }
        // Removes this manager from the Normal-room ids, and also from several ids that
        // limiterRemoval registered.
        dispenser.removeListener(1046, this);
        dispenser.removeListener(1066, this);
        dispenser.removeListener(1073, this);
        dispenser.removeListener(1031, this);
        dispenser.removeListener(1032, this);
        dispenser.removeListener(1033, this);
        dispenser.removeListener(1034, this);
        dispenser.removeListener(1037, this);
        dispenser.removeListener(1038, this);
        dispenser.removeListener(1071, this);
        dispenser.removeListener(1084, this);
        dispenser.removeListener(1086, this);
        dispenser.removeListener(1091, this);
        dispenser.removeListener(1126, this);
        dispenser.removeListener(1127, this);
        dispenser.removeListener(1128, this);
        dispenser.removeListener(1129, this);
        dispenser.removeListener(1130, this);
        dispenser.removeListener(1131, this);
        dispenser.removeListener(1133, this);
        dispenser.removeListener(1134, this);
        dispenser.removeListener(1135, this);
        dispenser.removeListener(1139, this);
        //重置宝箱管理器
        mTreasureBoxManager.reset();
    }

    /**
     * Leaves the given IM group. An empty group id is ignored. The full room-quit message is sent
     * only when limiter mode is off; otherwise a plain quit is used.
     */
    private void onAsyncQuitGroup(RoomConfig.RoomTypeEnum roomTypeEnum, RoomConfig.RoleEnum roleEnum, final String groupId, String roomId, String roomCode) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        IMManagerParty.IGroupResultListener listener = new IMManagerParty.IGroupResultListener() {
            @Override
            public void onSuccess(String groupId) {
                // Posting event 34 reaches handleResidualGroupQuit, which reports a join failure
                // only when the id matches the current group. Leaving an old group after switching
                // rooms therefore does not disturb the new one.
                EventProxy.notifyEvent(34, groupId);
            }

            @Override
            public void onFail(String desc) {
                LogUtil.d("RoomManager", "quit fail " + desc);
            }
        };
        // Switches back to limiter mode, removes the ids listed here, and sends a RoomQuitMessage
        // that uses the old room's id and code from the parameters rather than the current
        // configuration.
        if (!this.isLimiterMode) {
            /*设置为听众模式*/
            this.isLimiterMode = true;
            IMManagerParty party = IMManagerParty.instance();
            MessageDispenser dispenser = party.getMessageDispenser();
            {//语音席相关
                dispenser.removeListener(1058, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1060, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1061, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1062, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1063, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1064, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1065, mVoiceSeatsManager.mEventHandler);
            }
            dispenser.removeListener(1040, this);
            dispenser.removeListener(1041, this);
            dispenser.removeListener(1044, this);
            dispenser.removeListener(1046, this);
            dispenser.removeListener(1047, this);
            dispenser.removeListener(1053, this);
            dispenser.removeListener(1054, this);
            dispenser.removeListener(1066, this);
            dispenser.removeListener(1069, this);
            dispenser.removeListener(1073, this);
            //发送离房包.
            RoomQuitMessage message;
            {//构建消息的生成
                RoomQuitMessage.Builder builder = new RoomQuitMessage.Builder();
                builder.setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal()).setRoomId(roomId).setRoomCode(roomCode);
                builder.setRoomType(roomTypeEnum.type);
                // Grab rooms also carry the share mode of the role held in the room being left.
                if (roomTypeEnum == RoomConfig.RoomTypeEnum.Grab) {
                    builder.setPlayMode(roleEnum.grabRoomShareMode);
                }
                message = builder.build();
            }
            {//发送离房消息
                IMManagerParty.instance().sendMessageOfQuitGroup(groupId, message, listener);
            }
        } else {
            // In limiter mode only the plain group quit is sent, with no room-leave message.
            IMManagerParty.instance().sendMessageOfQuitGroup(groupId, listener);
        }
    }

    /**
     * 设置普通房的信息.
     */
    public boolean setNormalRoomInfo(Context context, RoomEntity roomEntity,
                                     int zeroSupport, int singerAllow,
                                     int onlineMax, int seatQuantity, int model2) {
        // Applies a Normal room entity. The return value is true only when the group id is
        // unchanged, which tells the caller to refresh its views in place. A null entity does
        // nothing and returns false.
        boolean refreshViews = false;
        if (roomEntity != null) {
            RoomConfig.RoomTypeEnum oldRoomTypeEnum = mConfigurationManager.getRoomType();
            RoomConfig.RoleEnum oldRole = mConfigurationManager.getIdentity();
            String oldGroupId = mConfigurationManager.getGroupId();
            String oldRoomId = mConfigurationManager.getRoomId();
            String oldRoomCode = mConfigurationManager.getRoomCode();
            {
                // Coming from a grab room, the message listeners are switched before any state is
                // rebuilt.
                if (oldRoomTypeEnum != RoomConfig.RoomTypeEnum.Normal) {
                    turn2NormalModel();
                }
            }
            int userId = BaseUserConfig.ins().getUserIdInt();
            // Same group: configuration, members, compere mode and chat are refreshed. Stream
            // URLs, the mic queue and the gift, red packet and activity managers are left as they
            // are.
            if (TextUtils.equals(roomEntity.getGroupId(), oldGroupId)) {
                // A null channel passes a null RTMP URL into setInfo.
                ChannelBean channelBean = parseChannel(roomEntity.getChannel());
                {//更新配置
                    mConfigurationManager.setInfo(roomEntity, channelBean == null ? null : channelBean.getRtmp(),
                            zeroSupport, singerAllow, onlineMax, seatQuantity);
                }
                //更新成员，已经更新成员信息
                mMembersAndMicSequenceManager.clearOwnMicSequenceCache();
                // The own mic sequence cache is cleared on the line above, before members are
                // reloaded.
                mMembersAndMicSequenceManager.initMembers(roomEntity.getMembers());
                {//麦序首位是主持人或默认伴奏时开启主持模式
                    // Compere mode is on when the first queue entry is a compere or the default
                    // accompaniment. For example, a queue whose first entry is a compere enables
                    // it, while an empty queue or a null first entry disables it.
                    int chatLimit;
                    List<MicQueueUserEntity> sequence = roomEntity.getMicQueue();
                    chatLimit = 0;
                    if (sequence != null && sequence.size() > 0) {
                        MicQueueUserEntity tmp = sequence.get(0);
                        if (tmp != null && (tmp.isCompere() || tmp.isDefaultAccompany())) {
                            chatLimit = 1;
                        }
                    }
                    mAudioEngineManager.setSingCompereMode(chatLimit == 1);
                }
                // Chat state is reset with the current user id and the room's chat rules taken
                // from the parameters.
                mChatMessagesManager.reset(userId, zeroSupport, singerAllow, onlineMax);
                refreshViews = true;
            } else {
                //需要退出旧的群组
                onAsyncQuitGroup(oldRoomTypeEnum, oldRole, oldGroupId, oldRoomId, oldRoomCode);
                //更新推拉流地址和配置
                {
                    // A new group: the old group is left asynchronously on the line above, and
                    // then URLs, configuration, the mic queue and every per-room manager are
                    // rebuilt.
                    ChannelBean channelBean = parseChannel(roomEntity.getChannel());
                    if (channelBean != null) {
                        String rtmp = channelBean.getHosts().getPublish().getRtmp();
                        String pushUrl = String.format("rtmp://%1s/%2s/%3s?key=%4s", rtmp, channelBean.getHub(), channelBean.getTitle(), channelBean.getPublishKey());
                        rtmp = channelBean.getHosts().getLive().getRtmp();
                        String pullUrl = String.format("rtmp://%1s/%2s/%3s", rtmp, channelBean.getHub(), channelBean.getTitle());
                        mStreamUrlManager.update(pushUrl, pullUrl);
                    } else {
                        // Without a valid channel both URLs are cleared, so later play or sing
                        // calls find empty URLs.
                        mStreamUrlManager.update(null, null);
                    }
                    mConfigurationManager.setInfo(roomEntity, channelBean == null ? null : channelBean.getRtmp(),
                            zeroSupport, singerAllow, onlineMax, seatQuantity);
                }
                //更新成员，此处用户信息已经更新
                List<MicQueueUserEntity> sequence = roomEntity.getMicQueue();
                {//初始化麦序
                    // The server's queue update time and latest change times are passed along so
                    // that later sync messages can be ordered against this snapshot.
                    final long serverStamp = roomEntity.getMicQueueUpdateTime();
                    mMembersAndMicSequenceManager.clearOwnMicSequenceCache();
                    mMembersAndMicSequenceManager.initMicSequence(sequence, serverStamp, roomEntity.getLatestSingerChangeTime(), roomEntity.getLatestDuetChangeTime());
                }
                mMembersAndMicSequenceManager.initMembers(roomEntity.getMembers());
                {//麦序首位是主持人或默认伴奏时开启主持模式
                    int chatLimit;
                    chatLimit = 0;
                    if (sequence != null && sequence.size() > 0) {
                        MicQueueUserEntity tmp = sequence.get(0);
                        if (tmp != null && (tmp.isCompere() || tmp.isDefaultAccompany())) {
                            chatLimit = 1;
                        }
                    }
                    mAudioEngineManager.setSingCompereMode(chatLimit == 1);
                }
                // Audio logs are tagged with the new room's id and code.
                AudioLogManager.instance().setRoomInfo(roomEntity.getRoomId(), roomEntity.getRoomCode());
                //处理聊天
                mChatMessagesManager.reset(userId, zeroSupport, singerAllow, onlineMax);
                {
                    mAudioEngineManager.updateUserInfo();
                }
                // Gift display is reset for the new room; the grab path uses reset(2) instead.
                mGiftManager.reset(3);
                mRedPackageManager.init(roomEntity.getRoomId());
                mRoomActivityManager.init(roomEntity.getRoomId());
                refreshViews = false;
            }
            {
                // Voice seats and treasure boxes are initialised in both branches.
                mVoiceSeatsManager.init(roomEntity);
            }
            mTreasureBoxManager.init(roomEntity);
            {//其他属性处理
                // The remaining steps run for both the same and a different group, so the
                // transformer and statistics always match the latest entity.
                mAudioEngineManager.setStreamLowLatencyMode(roomEntity.isLowLatencyMode());
                mMessageTransformer.init(context.getResources(), userId, roomEntity.getRoomId(), model2,
                        new RoomConfig.NoneStaticUtils().buildRoomSystemSender(context, RoomConfig.RoomTypeEnum.Normal),
                        new RoomConfig.NoneStaticUtils().buildRoomNoticeSender(context, RoomConfig.RoomTypeEnum.Normal));
                mRoomStatisticsModule.reset(userId, roomEntity.getRoomId(), RoomConfig.RoomTypeEnum.Normal.type);
            }
            {
                // Only configures RTC with the room's RTC id; the connection is made later by
                // startDuetDeputySing or updateDuetStream.
                mNormalRoomRtcManager.configuration(context, String.valueOf(userId), roomEntity.getTrtcRoomId());
            }
            {
                // Gifts in Normal rooms are matched against the first mic entry and its duet
                // deputy.
                mGiftManager.setAnchorAndDeputyChecker(mGiftManagerNormalRoomConditionChecker);
            }
        }
        return refreshViews;
    }

    /**
     * Applies a grab room entity. It returns true when the group id is unchanged, and a null
     * entity returns false without any change.
     */
    public boolean setGoldenMelodyRoomEntity(Context context, GoldenMelodyRoomEntity entity, int marry, int vip, int redlevel, int userRole) {
        boolean sameGroup = false;

        if (entity != null) {
            RoomConfig.RoomTypeEnum oldRoomTypoEnum = mConfigurationManager.getRoomType();
            RoomConfig.RoleEnum oldRole = mConfigurationManager.getIdentity();
            String oldGroupId = mConfigurationManager.getGroupId();
            String oldRoomId = mConfigurationManager.getRoomId();
            String oldRoomCode = mConfigurationManager.getRoomCode();

            if (oldRoomTypoEnum != RoomConfig.RoomTypeEnum.Grab) {
                turn2GrabModel();
            }

            // 每次改变 entity 之后, 都要先更新拉流配置
            mStreamUrlManager.update(entity.getStreamConfig());
            int currentUserId = BaseUserConfig.ins().getUserIdInt();
            // A new group: the old group is left, and the grab manager, chat, gifts and red
            // packets are reset for the new room.
            if (!TextUtils.equals(entity.getGroupId(), oldGroupId)) {
                onAsyncQuitGroup(oldRoomTypoEnum, oldRole, oldGroupId, oldRoomId, oldRoomCode);
                mConfigurationManager.setInfo(entity, mStreamUrlManager.getUrlOfPullStream(), marry, vip, redlevel, userRole);

                GoldenMelodyGrabManager manager = mGoldenMelodyGrabManager;
                if (manager != null) {
                    manager.init(entity);
                }
                AudioLogManager.instance().setRoomInfo(entity.getRoomId());
                // 重置聊天控制
                mChatMessagesManager.reset(currentUserId, marry, vip, redlevel);
                mAudioEngineManager.updateUserInfo();

                mGiftManager.reset(2);
                mGiftManager.removeHighTrackModel();

                // 重置红包设置
                mRedPackageManager.init(entity.getRoomId());
                // Room activities are released rather than re-initialised in grab rooms.
                mRoomActivityManager.release();
            } else {
                // Same group: chat keeps its history apart from the barrage, and user details are
                // refreshed.
                sameGroup = true;
                mConfigurationManager.setInfo(entity, mStreamUrlManager.getUrlOfPullStream(), marry, vip, redlevel, userRole);

                GoldenMelodyGrabManager manager = mGoldenMelodyGrabManager;
                if (manager != null) {
                    manager.init(entity);
                }
                // 重置聊天控制
                mChatMessagesManager.refreshUserIdAndColor(currentUserId, marry, vip, redlevel, userRole);
                mChatMessagesManager.clearBarrage();

                mGiftManager.removeHighTrackModel();
            }
            // Review options from the entity go to the audio engine in both branches.
            mAudioEngineManager.setReviewOptions(entity.getReviewOptions());
            // 初始化消息转换配置
            mMessageTransformer.init(context.getResources(), currentUserId, entity.getRoomId(), userRole,
                    new RoomConfig.NoneStaticUtils().buildRoomSystemSender(context, RoomConfig.RoomTypeEnum.Normal),
                    new RoomConfig.NoneStaticUtils().buildRoomNoticeSender(context, RoomConfig.RoomTypeEnum.Normal));

            // 房间全局统计
            mRoomStatisticsModule.reset(currentUserId, entity.getRoomId(), RoomConfig.RoomTypeEnum.Grab.type);

            // 断开连接
            mNormalRoomRtcManager.disconnect();
            // Grab rooms do not use the Normal-room RTC link, so it is dropped together with any
            // duet peer.
            mAudioEngineManager.mDuetController.clearDuetOtherSideUser();

            //gift
            mGiftManager.setAnchorAndDeputyChecker(mGiftManagerGoldenMelodyRoomConditionChecker);
        }
        return sameGroup;
    }

    /**
     * Handle returned by subscribeRoomMessages. It is tied to one listener instance, not to the
     * field.
     */
    private class IRoomSubscription implements Subscription {
        private IRoomListener listener;

        private IRoomSubscription(IRoomListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isUnsubscribed() {
            // Counts as unsubscribed once it is cleared, or once a later subscribeRoomMessages has
            // replaced its listener.
            IRoomListener itemIRoomListener = this.listener;
            return itemIRoomListener == null || itemIRoomListener != mIRoomListener;
        }

        @Override
        public void unsubscribe() {
            // The shared listener is cleared only if it is still this subscription's, so an old
            // handle cannot detach a newer subscriber.
            IRoomListener itemIRoomListener = this.listener;
            if (itemIRoomListener == null) {
                return;
            }
            if (mIRoomListener == itemIRoomListener) {
                mIRoomListener = null;
            }
            this.listener = null;
        }

    }

    /**
     * Replaces any previous listener; there is only ever one. Unread counts and audio focus are
     * re-sent at once, so the new listener starts with the current state.
     */
    public Subscription subscribeRoomMessages(IRoomListener listener) {
        this.mIRoomListener = listener;
        IMManagerParty.instance().getExtChat().forceNotifyUnreadCount();
        mAudioEngineManager.forceNotifyAudioFocusStatus();
        return new IRoomSubscription(listener);
    }

    public void recontactPrivateChatUnreadCounts() {
        IMManagerParty.instance().getExtChat().forceNotifyUnreadCount();
    }

    public void checkAudioFocus() {
        mAudioEngineManager.checkAudioFocus();
    }

    /**
     * Replaces any previous Vie subscriber under the lock and returns a handle bound to this one.
     */
    public Subscription subscribeVieStreams(VieAudioSubscriber subscriber) {
        mVieAudioSubscriberLock.lock();
        try {
            mVieAudioSubscriber = subscriber;
            return new VieAudioSubscriber.VieAudioSubscription(this, subscriber);
        } finally {
            mVieAudioSubscriberLock.unlock();
        }
    }

    public boolean isSubscribing(VieAudioSubscriber subscriber) {
        mVieAudioSubscriberLock.lock();
        try {
            // Identity comparison, so the check holds only for the exact object passed to
            // subscribeVieStreams.
            return mVieAudioSubscriber == subscriber;
        } finally {
            mVieAudioSubscriberLock.unlock();
        }
    }

    public void unsubscribeVieStream(VieAudioSubscriber subscriber) {
        mVieAudioSubscriberLock.lock();
        try {
            // A stale handle cannot detach a subscriber that replaced it.
            if (mVieAudioSubscriber == subscriber) {
                mVieAudioSubscriber = null;
            }
        } finally {
            mVieAudioSubscriberLock.unlock();
        }
    }

    public MidiNote[] processMidiFile(String midiFilePath) {
        return mAudioEngineManager.processMidiFile(midiFilePath);
    }

    public VieScoreResult LastSongScore() {
        return mAudioEngineManager.getGrabScore();
    }

    public float getDefaultVieAccompanyVolume() {
        return mAudioEngineManager.getDefaultVieAccompanyVolume();
    }

    public ChatMessagesManager getChatMessagesManager() {
        return mChatMessagesManager;
    }

    public long getLastSendStickerTimestamp() {
        return mLastSendStickerTimestamp;
    }

    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    public VoiceSeatsManager getVoiceSeatsManager() {
        return mVoiceSeatsManager;
    }

    public MembersAndMicSequenceManager getMembersAndMicSequenceManager() {
        return mMembersAndMicSequenceManager;
    }

    public AudioPermissionManager getAudioPermissionManager() {
        return mAudioPermissionManager;
    }

    public TreasureBoxManager getTreasureBoxManager() {
        return mTreasureBoxManager;
    }

    public GoldenMelodyGrabManager getGoldenMelodyGrabManager() {
        return mGoldenMelodyGrabManager;
    }

    public GiftMessagesManager getGiftManager() {
        return mGiftManager;
    }

    public RoomStatisticsModule getRoomStatisticsModule() {
        return mRoomStatisticsModule;
    }

    public RoomCollectHintModule getRoomCollectHintModule() {
        return mRoomCollectHintModule;
    }

    public RedPacketManager getRedPackageManager() {
        return mRedPackageManager;
    }

    public RoomActivityManager getRoomActivityManager() {
        return mRoomActivityManager;
    }

    public TuneParametersModule getTuneParametersModule() {
        return mAudioEngineManager.mTuneParametersModule;
    }

    /**
     * Returns removal details only when the room is Normal with a room id, the first mic entry is
     * a duet owned by the logged-in user, and its current deputy has this userId. Any other case
     * returns null.
     */
    public NormalRoomDuetInformationEntity queryIfCanRemoveDuetDeputyUser(int userId) {
        RoomConfig.RoomTypeEnum roomType = mConfigurationManager.getRoomType();
        String roomId = mConfigurationManager.getRoomId();
        if (roomType != RoomConfig.RoomTypeEnum.Normal || TextUtils.isEmpty(roomId)) {
            return null;
        }
        MicQueueUserEntity user1 = mMembersAndMicSequenceManager.getFirstMicSequence();
        if (user1 == null || !user1.isDuet() || !BaseUserConfig.ins().isLogin(user1.getUserId())) {
            return null;
        }
        CurrentDuetDeputyUserEntity user2 = user1.getCurrentDuetDeputyUser();
        if (user2 == null || user2.getUserId() != userId) {
            return null;
        }
        return new NormalRoomDuetInformationEntity(roomId, user2.getTaskId(), user2.getDuetId());
    }

    public void join() {
        // Registers the event-34 observer so that a quit of the current group after this point
        // reports a join failure.
        EventProxy.addEventListener(mQuitEventObserver, 34);
        if (!IMManagerParty.instance().isLogin()) {
            // When IM is not logged in, it logs in first and then calls join again; a login
            // failure reports onJoinRoomFail.
            IMManagerParty.instance().autoLogin(new IMManagerParty.ILoginListener() {
                @Override
                public void onSuccess(int userId) {
                    join();
                }

                @Override
                public void onFail(int errorCode) {
                    IRoomListener listener = mIRoomListener;
                    if (listener != null) {
                        listener.onJoinRoomFail();
                    }
                }
            });
            return;
        }
        // The listener is captured at call time. A result that arrives after the listener has
        // changed, or for a group other than the current one, is ignored.
        final IRoomListener currIRoomListener = mIRoomListener;
        IMManagerParty.instance().sendMessageOfJoinGroup(mConfigurationManager.getGroupId(),
                new IMManagerParty.IGroupResultListener() {
                    @Override
                    public void onSuccess(String groupId) {
                        // A null group id on success is dropped, as is an empty one on failure.
                        if (groupId == null) {
                            return;
                        }
                        IRoomListener listener = mIRoomListener;
                        if (listener != null && currIRoomListener == listener && TextUtils.equals(mConfigurationManager.getGroupId(), groupId)) {
                            listener.onJoinRoomSuccess(groupId);
                        }
                    }

                    @Override
                    public void onFail(String groupId) {
                        if (TextUtils.isEmpty(groupId)) {
                            return;
                        }
                        IRoomListener listener = mIRoomListener;
                        if (listener != null && currIRoomListener == listener && TextUtils.equals(mConfigurationManager.getGroupId(), groupId)) {
                            listener.onJoinRoomFail();
                        }
                    }
                });
    }

    public void reset(boolean closePage) {
        // Leaves the current group but keeps the singleton alive. Unlike quit it ignores reference
        // tags, and it leaves isLimiterMode and the listener registrations as they are.
        IMManagerParty.IGroupResultListener quitListener = new IMManagerParty.IGroupResultListener() {
            @Override
            public void onSuccess(String groupId) {
                LogUtil.d("RoomManager", "quit success " + groupId);
                EventProxy.notifyEvent(34, groupId);
            }

            @Override
            public void onFail(String groupId) {
                LogUtil.d("RoomManager", "quit fail " + groupId);
            }
        };
        // The full quit message is sent only when the page is closing and limiter mode is off;
        // otherwise a plain group quit is used.
        if (closePage && !isLimiterMode) {
            RoomConfig.RoomTypeEnum roomType = mConfigurationManager.getRoomType();
            String groupId;
            RoomQuitMessage.Builder builder = new RoomQuitMessage.Builder();
            // copyRoomInfo fills the builder and returns the group id that is then used as the
            // send target.
            groupId = mConfigurationManager.copyRoomInfo(builder);
            builder//
                    .setSender(BaseUserConfig.ins().newUserEntity())//
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal());
            // 抢唱房设置模式
            if (roomType == RoomConfig.RoomTypeEnum.Grab) {
                builder.setPlayMode(mConfigurationManager.getIdentity().grabRoomShareMode);
            }
            IMManagerParty.instance().sendMessageOfQuitGroup(groupId, builder.build(), quitListener);
        } else {
            IMManagerParty.instance().sendMessageOfQuitGroup(mConfigurationManager.getGroupId(), quitListener);
        }
        // Configuration is cleared after the quit has been sent, because building the quit message
        // reads from it.
        mConfigurationManager.reset();
        GoldenMelodyGrabManager manager = mGoldenMelodyGrabManager;
        if (manager != null) {
            manager.reset();
        }
    }

    /**
     * Leaves the room and destroys the singleton, but only when no reference tags remain;
     * otherwise it does nothing and returns false.
     */
    public boolean quit(boolean closePage) {
        boolean result = false;
        if (isNoneReferenceCount()) {
            // The observer is removed before sending, so the event 34 posted when this quit
            // succeeds does not reach a manager that is being released.
            EventProxy.removeEventListener(34, mQuitEventObserver);
            IMManagerParty.IGroupResultListener quitListener = new IMManagerParty.IGroupResultListener() {
                @Override
                public void onSuccess(String groupId) {
                    LogUtil.d("RoomManager", "quit success " + groupId);
                    EventProxy.notifyEvent(34, groupId);
                }

                @Override
                public void onFail(String groupId) {
                    LogUtil.d("RoomManager", "quit fail " + groupId);
                }
            };
            if (closePage && !isLimiterMode) {
                RoomConfig.RoomTypeEnum roomType = mConfigurationManager.getRoomType();
                String groupId;
                RoomQuitMessage.Builder builder = new RoomQuitMessage.Builder();
                groupId = mConfigurationManager.copyRoomInfo(builder);
                builder//
                        .setSender(BaseUserConfig.ins().newUserEntity())//
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal());
                // 抢唱房设置模式
                if (roomType == RoomConfig.RoomTypeEnum.Grab) {
                    builder.setPlayMode(mConfigurationManager.getIdentity().grabRoomShareMode);
                }
                IMManagerParty.instance().sendMessageOfQuitGroup(groupId, builder.build(), quitListener);
            } else {
                IMManagerParty.instance().sendMessageOfQuitGroup(mConfigurationManager.getGroupId(), quitListener);
            }
            // Release runs right after the send and does not wait for its result.
            release();
            result = true;
        }
        return result;
    }

    public boolean isHeadsetConnected() {
        // These headset queries delegate to the tuning module's headset helper.
        return mAudioEngineManager.mTuneParametersModule.headset().isAnyHeadsetConnected();
    }

    public void refreshHeadsetConnectedAfterPermission() {
        mAudioEngineManager.mTuneParametersModule.headset().refreshHeadsetConnectedAfterPermission();
    }

    public boolean isWiredHeadsetConnected() {
        return mAudioEngineManager.mTuneParametersModule.headset().isWiredHeadsetConnected();
    }

    public boolean isBluetoothHeadsetConnected() {
        return mAudioEngineManager.mTuneParametersModule.headset().isBluetoothHeadsetConnected();
    }

    public boolean isSupportLoopBackOn() {
        return mAudioEngineManager.isSupportLoopBackOn();
    }

    public boolean hasIgnoreCheckHeadset() {
        return BuildConfig.hasIgnoreCheckHeadset;
    }

    public boolean isPushingSingingStream() {
        // True while singing solo or as duet anchor; a duet deputy does not count.
        return mAudioEngineManager.isSingState() || mAudioEngineManager.isDuetAnchorSingState();
    }

    public void startDuetStatistics(MicQueueUserEntity user, NewLyricInfo lyricInfo) {
        // Starts duet section statistics from outside startSing, with the same callback that
        // startSing uses.
        mRoomStatisticsModule.initDuetSectionStatisticsModule(user, lyricInfo, mDuetSectionStatisticsCallback);
    }


    public HashMap<String, String> getCurrentSingParams(Context context) {

        // Returns null unless the user is singing solo, as duet anchor or as duet deputy.
        HashMap<String, String> paramsMap = null;

        // 正在唱独唱与联唱的情况下获取参数
        if (mAudioEngineManager.isSingState() || mAudioEngineManager.isDuetAnchorSingState() || mAudioEngineManager.isDuetDeputySingState()) {

            paramsMap = new HashMap<>();

            SingEngine singEngine = AudioEngine.instance().singEngine();

            // 1. 记录现有配置
            paramsMap.put("effectId", String.valueOf(singEngine.getEffectId()));
            // Volumes are cast to int before formatting, which truncates them; for example 72.9
            // becomes "72".
            paramsMap.put("voiceVolume", String.valueOf((int) singEngine.getVolumeVoice()));
            paramsMap.put("accompanyVolume", String.valueOf((int) singEngine.getVolumeAccompany()));
            paramsMap.put("originalSoundEnabled", singEngine.guideIsOpen() ? "1" : "0");
            paramsMap.put("pitchValue", String.valueOf(singEngine.getPitch()));

            // When the array has exactly 3 entries they are read as max, min and current system
            // volume; any other length skips these keys.
            int[] volumeArray = CommonUtils.getSystemVolumeArray(context);
            if (volumeArray != null && volumeArray.length == 3) {
                paramsMap.put("sysVolumeMax", String.valueOf(volumeArray[0]));
                paramsMap.put("sysVolumeMin", String.valueOf(volumeArray[1]));
                paramsMap.put("sysVolume", String.valueOf(volumeArray[2]));
            }

            // 联麦参数
            if (mAudioEngineManager.isDuetAnchorSingState()) {
                // 3.1 房主
                paramsMap.put("rtcDelay", mAudioEngineManager.mTuneParametersModule.duet().isLowLatencyModeEnabled() ? "1" : "0");
                // "on" records the initial auto-volume setting and "un" the current one. Only the
                // anchor also reports rtcDelay.
                paramsMap.put("onVolumeSwitch", mAudioEngineManager.mTuneParametersModule.duet().initialDuetRemoteAutoVolumeControlEnabled() ? "1" : "0");
                paramsMap.put("unVolumeSwitch", mAudioEngineManager.mTuneParametersModule.duet().isDuetRemoteAutoVolumeControlEnabled() ? "1" : "0");
            } else if (mAudioEngineManager.isDuetDeputySingState()) {
                // 3.2 副主
                paramsMap.put("onVolumeSwitch", mAudioEngineManager.mTuneParametersModule.duet().initialDuetRemoteAutoVolumeControlEnabled() ? "1" : "0");
                paramsMap.put("unVolumeSwitch", mAudioEngineManager.mTuneParametersModule.duet().isDuetRemoteAutoVolumeControlEnabled() ? "1" : "0");
            }
        }

        return paramsMap;
    }


    /**
     * Variant of getCurrentSingParams that writes into the caller's map. It adds nothing when not
     * singing, and the map must be non-null when singing.
     */
    public void getCurrentSingParams2_12_22(Context context, HashMap<String, String> paramsMap) {

        // 正在唱独唱与联唱的情况下获取参数
        if (mAudioEngineManager.isSingState() || mAudioEngineManager.isDuetAnchorSingState() || mAudioEngineManager.isDuetDeputySingState()) {

            SingEngine singEngine = AudioEngine.instance().singEngine();

            // roomType is always the Normal type here, whatever room is active.
            paramsMap.put("roomType", RoomConfig.RoomTypeEnum.Normal.type);
            paramsMap.put("voiceVolume", String.valueOf((int) singEngine.getVolumeVoice()));
            paramsMap.put("accompanyVolume", String.valueOf((int) singEngine.getVolumeAccompany()));
            paramsMap.put("pitchValue", String.valueOf(singEngine.getPitch()));

            // 音效
            paramsMap.put("timbreId", String.valueOf(singEngine.getVoiceId()));
            paramsMap.put("timbreVolume", String.valueOf(singEngine.getVoiceStrength()));
            paramsMap.put("reverberationId", String.valueOf(singEngine.getEffectId()));
            paramsMap.put("reverberationValue", String.valueOf(singEngine.getEffectStrength()));

            paramsMap.put("earphoneMonitor", singEngine.getEnableLoopback() ? "1" : "0");
            paramsMap.put("guideEnabled", singEngine.guideIsOpen() ? "1" : "0");

            // Wired is checked first, so with both wired and Bluetooth in use the status is "2";
            // Bluetooth alone gives "1" and neither gives "0".
            if (mAudioEngineManager.mTuneParametersModule.headset().isWiredHeadsetUsing()) {
                paramsMap.put("headsetStatus", "2");
            } else if (mAudioEngineManager.mTuneParametersModule.headset().isBluetoothHeadsetUsing()) {
                paramsMap.put("headsetStatus", "1");
            } else {
                paramsMap.put("headsetStatus", "0");
            }

            int[] volumeArray = CommonUtils.getSystemVolumeArray(context);
            if (volumeArray != null && volumeArray.length == 3) {
                paramsMap.put("sysMaxVolume", String.valueOf(volumeArray[0]));
                paramsMap.put("sysMinVolume", String.valueOf(volumeArray[1]));
                paramsMap.put("sysCurrentVolume", String.valueOf(volumeArray[2]));
            }
        }

    }

    /**
     * Callback for requestMicSequence. Returning true from onFail suppresses the default toast or
     * dialog.
     */
    public static interface IMicSequenceListener {
        boolean onFail(int errCode, String errMsg);

        void onSuccess(boolean isDuet, RoomConfig.RoomSingCountMode singCountMode);
    }

    public HashMap<String, String> processAnchorFinished(String requestId) {
        // Pushed-stream params for the request are cleared before the statistics are read.
        mAudioEngineManager.clearPushStreamParams(requestId);

        // Releasing the duet module also removes it from statistics; without one for this request
        // id the method returns null.
        RoomDuetSectionStatisticsModule mDuetModule = mRoomStatisticsModule.releaseDuetSectionStatisticsModule(requestId);
        if (mDuetModule != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("taskId", requestId);
            params.put("beatId", String.valueOf(mDuetModule.getBeatId()));
            params.put("beatSection", String.valueOf(mDuetModule.getSectionsCount()));

            AbstractMap<String, DuetDeputyStatistics> deputy = mDuetModule.getDeputyStatistics();

            JSONArray jsonArray = new JSONArray();
            // One JSON object per deputy entry; entries with a null key or null statistics are
            // skipped.
            for (String requestId1 : deputy.keySet()) {
                DuetDeputyStatistics mDeputy = deputy.get(requestId1);
                if ((requestId1 == null) || (mDeputy == null)) {
                    continue;
                }

                try {
                    JSONObject object = new JSONObject();
                    // The entry keyed by the request id itself gets no duetId, so the anchor's own
                    // entry stands apart from real deputies.
                    if (!TextUtils.equals(requestId1, requestId)) {
                        object.put("duetId", requestId1);
                    }
                    object.put("userId", mDeputy.getDuetDeputyUserId());
                    object.put("surplusSection", mDeputy.getSurplusSection());
                    object.put("startSections", mDeputy.getSingStartedSectionIndices());
                    object.put("finishSections", mDeputy.getSingFinishedSectionIndices());
                    jsonArray.put(object);
                } catch (JSONException e) {
                }
            }
            // For example, one deputy with key "d1" and user 7 yields a singStats string like
            // [{"duetId":"d1","userId":7,...}]. A JSONException drops only that entry.
            params.put("singStats", jsonArray.toString());


            return params;
        }

        return null;
    }

    public void syncServerData(MicQueueWithSingerResponseEntity buildServerTimeEntity) {
        // Null or incomplete server data is ignored entirely.
        if ((buildServerTimeEntity == null) || (!buildServerTimeEntity.assertSelfNonNull())) {
            return;
        }

        int newMicSequenceCount = buildServerTimeEntity.getMicQueueLen();

        // The listener is told about the new queue length only when the configuration reports a
        // change.
        boolean changed = mConfigurationManager.updateMicSequenceCount(newMicSequenceCount);
        IRoomListener mIRoomListener = this.mIRoomListener;
        if (changed && (mIRoomListener != null)) {
            mIRoomListener.onMicSequenceCountChanged(newMicSequenceCount);
        }

        long currentTime = buildServerTimeEntity.getCurrentTime();
        List<VoiceSeatsUserEntity> buildSeatsUser = buildServerTimeEntity.getSeats();
        LastTaskEntity mLastTaskEntity = buildServerTimeEntity.getOldTask();

        // Voice seats are refreshed from the same snapshot before the mic queue is synced.
        mVoiceSeatsManager.refreshDataBySingerChanged(currentTime, buildSeatsUser, mLastTaskEntity);

        MembersAndMicSequenceManager mMembersAndMicSequenceManager = this.mMembersAndMicSequenceManager;
        if (mMembersAndMicSequenceManager != null) {
            // The old task, queue, operator, stream settings and change times all come from one
            // server response, so the queue stays consistent with that moment.
            mMembersAndMicSequenceManager.syncServerMicSequence(mLastTaskEntity, buildServerTimeEntity.getMicQueue(), buildServerTimeEntity.getMicQueueUpdateTime(), buildServerTimeEntity.getOperator(), buildServerTimeEntity.getPendant(), buildServerTimeEntity.getSingerExtraInfo(), buildServerTimeEntity.getStreamConfig(), buildServerTimeEntity.getStreamIdentifier(), buildServerTimeEntity.getLatestSingerChangeTime(), buildServerTimeEntity.getLatestDuetChangeTime());
        }
    }

    public void syncMembersList(List<MembersUserEntity> buildMembers, int total) {
        // A null list is ignored; otherwise members are replaced and the total member count is
        // stored.
        if (buildMembers == null) {
            return;
        }
        MembersAndMicSequenceManager mMembersAndMicSequenceManager = this.mMembersAndMicSequenceManager;
        if (mMembersAndMicSequenceManager != null) {
            mMembersAndMicSequenceManager.refreshMembers(buildMembers);
        }

        ConfigurationManager mConfigurationManager = this.mConfigurationManager;
        if (mConfigurationManager != null) {
            mConfigurationManager.refreshMemberCount(total);
        }
    }


    public void requestMicSequence(Context context, AccompanyInfo mSong, MicDuetParamEntity duetParamEntity, final IMicSequenceListener mIMicSequenceListener) {
        // Requires a context and a song. Without a headset, unless the build flag allows it, only
        // a hint is shown and no request is made.
        if ((context == null) || (mSong == null)) {
            return;
        }

        if (!(isHeadsetConnected() || hasIgnoreCheckHeadset())) {
            // 相关无耳机提示

            if (context instanceof Activity) {
                // The hint dialog needs an Activity context and a non-empty text; with any other
                // context the method returns silently.
                Spanned content = CommonUtils.fromHtml(context, R.string.room_none_microphone_hint);
                if ((content != null) && (content.length() > 0)) {
                    DialogHint mDialogHint = DialogHint.make(DialogConfig.Type.Cancelable, 2, (Activity) context, content, R.string.public_i_known, null);
                    if (StreamManager.ins().supportHw()) {
                        mDialogHint.extraHint(R.string.room_none_microphone_hint_extra);
                    }
                    mDialogHint.show();
                }
            }
            return;
        }

        // 防止短时间内多次无效上麦请求
        long interval = System.currentTimeMillis() - mLastRequestMicSequenceTime;
        // Example: beat 42 requested at t = 1 000, then again at t = 1 500, gives an interval of
        // 500 < 800 with the same beat, so the repeat is dropped. A different beat, or 800 ms or
        // more later, goes through.
        if ((interval < 800) && (mLastRequestMicSequenceAccompanyInfoBeatId == mSong.getBeatId())) {
            return;
        }
        // The debounce stamp is set before the group-id check, so a request that stops there still
        // blocks an identical repeat for 800 ms.
        mLastRequestMicSequenceAccompanyInfoBeatId = mSong.getBeatId();
        mLastRequestMicSequenceTime = System.currentTimeMillis();

        String requestGroupId = mConfigurationManager.getGroupId();
        if (TextUtils.isEmpty(requestGroupId)) {
            return;
        }

        MicSequenceData mMicSequenceData = new MicSequenceData();
        // The result is handled by innerRequestMicSequenceListener, which holds the context weakly
        // and calls mIMicSequenceListener.
        mMicSequenceData.requestMicSequence(context, mConfigurationManager.getRoomId(), mConfigurationManager.getRoomCode(), mConfigurationManager.getRoomTypeText(), mSong, duetParamEntity, new innerRequestMicSequenceListener(context, mIMicSequenceListener));

        AppStatusConfig mAppStatusConfig = BaseApplication.getAppStatusConfig();
        if (mAppStatusConfig != null) {
            // Reports a "use" download start for the beat when the app status config exists.
            new AccompanyDownloadData().uploadAccompanyStartDownload(context, mSong.getBeatId(), "use",
                    "room", mAppStatusConfig.getCurrentRoomAccompanySource());
        }
    }

    public void requestReplaceSong(Context context, MicQueueUserEntity micQueueUserEntity,
                                   AccompanyInfo mSong, MicDuetParamEntity duetParamEntity,
                                   MicSequenceData.IMicSequenceReplaceSongListener mListener) {
        // Nothing is sent when no room id is set.
        String roomId = mConfigurationManager.getRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        MicSequenceData mMicSequenceData = new MicSequenceData();
        mMicSequenceData.requestReplaceSong(context, roomId, micQueueUserEntity, mSong, duetParamEntity, mListener);
    }

    private void removeMicSequenceByPermissionDenied(Context context, String taskId) {

        MicSequenceData mMicSequenceData = new MicSequenceData();
        // Asks the server to remove the task with APP_NO_RECORD_PERMISSION; only a successful
        // removal is broadcast to the room, and a failure is ignored.
        mMicSequenceData.deleteMicSequence(context, mConfigurationManager.getRoomId(), taskId, null, MicSequenceData.MoveReasonEnum.APP_NO_RECORD_PERMISSION, new MicSequenceData.IRemoveMicSequenceListener() {
            @Override
            public void onFail(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(String taskId, RemoveMicQueueResponseEntity data, List<MicqueueRemoveReasonEntity> removeUserEntityList) {
                modifyMicSequenceRemove(data);
            }
        });

        // The listener is told at once and does not wait for the server result.
        IRoomListener mIRoomListener = this.mIRoomListener;
        if (mIRoomListener != null) {
            mIRoomListener.onDeleteMicByPermissionDenied();
        }
    }

    private void syncStreamConfig(StreamConfigEntity entity) {
        // A null entity leaves the URLs unchanged. When the pull URL differs after the update, the
        // change flag is set and the configuration's RTMP value is replaced.
        if (entity != null) {
            String orgUrlOfRtmpPull = mStreamUrlManager.getUrlOfPullStream();
            mStreamUrlManager.update(entity);
            String orgUrlOfRtmpPull2 = mStreamUrlManager.getUrlOfPullStream();
            if (!TextUtils.equals(orgUrlOfRtmpPull, orgUrlOfRtmpPull2)) {
                mStreamUrlManager.recordStreamUrlChanged();
                mConfigurationManager.updateRtmp(orgUrlOfRtmpPull2);
            }
        }
    }

    public void startPlay(int currentTaskId, StreamConfigEntity entity, boolean result) {
        LogUtil.d("Monitor", "RoomManager startPlay audioTaskId:" + currentTaskId);
        // Any RTC link and duet peer are dropped before plain playback starts.
        mNormalRoomRtcManager.disconnect();
        mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
        syncStreamConfig(entity);
        String url = mStreamUrlManager.getUrlOfPullStream();
        if (TextUtils.isEmpty(url)) {
            // With no pull URL, the user's own solo or anchor singing is stopped instead of
            // starting playback.
            if (mAudioEngineManager.isSingState() || mAudioEngineManager.isDuetAnchorSingState()) {
                mAudioEngineManager.stopSing();
            }
        } else {
            // The change flag is cleared because playback is started on the fresh URL.
            mStreamUrlManager.clearStreamUrlChangedFlag();
            mAudioEngineManager.play(currentTaskId, url, result);
        }
    }

    public void startPlayAgain(int currentTaskId, StreamConfigEntity entity, boolean result) {
        LogUtil.d("Monitor", "RoomManager startPlayAgain audioTaskId:" + currentTaskId);
        mNormalRoomRtcManager.disconnect();
        mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
        syncStreamConfig(entity);
        String newUrl = mStreamUrlManager.getUrlOfPullStream();
        // Reads and clears the change flag, so an unchanged URL resumes with playAgain while a
        // changed one restarts with play.
        final boolean isChanged = mStreamUrlManager.checkStreamUrlChangedAndClearFlag();
        if (!isChanged) {
            LogUtil.d("Monitor", "RoomManager StreamUrl None Changed");
            mAudioEngineManager.playAgain(currentTaskId, newUrl, result);
        } else {
            LogUtil.d("Monitor", "RoomManager StreamUrl Changed " + newUrl);
            mAudioEngineManager.play(currentTaskId, newUrl, result);
        }
    }

    public void stopPlay() {
        mNormalRoomRtcManager.disconnect();
        mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
        mAudioEngineManager.stopPlay();
    }

    public void checkSingPermission(MicQueueUserEntity micQueueUserEntity, boolean isSkipDelay) {

        if (micQueueUserEntity == null) {
            return;
        }

        new MicSequenceData().startSing(mConfigurationManager.getRoomId(), micQueueUserEntity.getTaskId(), isSkipDelay, new MicSequenceData.IStartSingListener() {
            @Override
            public void onStartSingSucceed(long delayEndTime) {
                mMembersAndMicSequenceManager.updateDelayCutoffTime(delayEndTime);
            }

            @Override
            public void onStartSingError(int errorCode, String errorMsg) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) {
                    listener.onStartSingError(errorCode, errorMsg);
                }
            }
        });
    }

    public void prepareSing(int currentTaskId, boolean haveAccompany, StreamConfigEntity entity) {
        mNormalRoomRtcManager.disconnect();
        mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
        syncStreamConfig(entity);
        // Needs a push URL; without one nothing is prepared.
        String pushUrl = mStreamUrlManager.getUrlOfPushStream();

        if (TextUtils.isEmpty(pushUrl)) {
            return;
        }
        LogUtil.d("RoomManager", "prepareLive");
        // Clears the change flag and passes both interact pull URLs alongside the push URL.
        mStreamUrlManager.clearStreamUrlChangedFlag();
        String inviteUrl1 = mStreamUrlManager.getUrlOfPullInteract1();
        String inviteUrl2 = mStreamUrlManager.getUrlOfPullInteract2();
        mAudioEngineManager.prepareSing(currentTaskId, haveAccompany, pushUrl, inviteUrl1, inviteUrl2);
    }


    public void startSing(MicQueueUserEntity userEntity, AccompanyInfo mCurAccompanyInfo, boolean isHd, boolean canWork, String branchRootId) {
        // Starts the current user's turn. Nothing happens without a user entity, or when the user
        // is not a compere and no accompaniment with a local audio path is present.
        if (userEntity == null) {
            return;
        }

        boolean result = userEntity.isCompere() || ((mCurAccompanyInfo != null) && !TextUtils.isEmpty(mCurAccompanyInfo.getLocAudio()));
        if (!result) {
            return;
        }

        // Parameters come from the entry, the accompaniment, the room's sing mode and the HD flag.
        AudioEnginePushStreamParam.Builder buildEntity = new AudioEngineTools().buildAudioEngineParams(userEntity, mCurAccompanyInfo, mConfigurationManager.getSingMode(), isHd);
        // A compere stores the accompaniment as the current compere accompaniment and sings
        // without a work record.
        if (userEntity.isCompere()) {

            mCompereAccompanyLock.lock();
            try {
                this.mCurrentCompereAccompany = mCurAccompanyInfo;
            } finally {
                mCompereAccompanyLock.unlock();
            }

            mAudioEngineManager.sing(buildEntity.build(), null, true);
        } else {
            if (userEntity.isDuet()) {
                // A duet sends its audio through the Normal-room RTC controller.
                buildEntity.rtcController(mNormalRoomRtcManager.getRtcController());
            }

            final AudioEnginePushStreamParam pushStreamParam = buildEntity.build();
            WorkInfo workInfo = null;
            // A work record is created only when canWork is true; the compere case never reaches
            // this branch.
            if (!userEntity.isCompere() && canWork) {
                long time = TimeFormat.getServerTimeMillisByLocal();
                MoodResourcesFileGenerator generator = new MoodResourcesFileGenerator();
                File dateParent = generator.generateMoodDraftDateFolder(time);
                // The name is "AM" plus the time plus a four-digit random value: time 123456 with
                // random 42 gives "AM1234560042.m4a". nextInt(9999) yields 0 to 9998.
                File filePath = new File(dateParent, String.format(Locale.ENGLISH, "AM%1$d%2$04d.m4a", time, new Random().nextInt(9999)));
                File parent = filePath.getParentFile();
                // The draft date folder is created when it is missing, so the recorder can write
                // to it.
                if ((parent != null) && !parent.exists()) {
                    parent.mkdirs();
                }
                workInfo = new WorkInfo();
                workInfo.setCreateTime(time);
                workInfo.setUpdateTime(time);
                workInfo.setUserId(BaseUserConfig.ins().getUserId());
                workInfo.setAccompanyId(String.valueOf(mCurAccompanyInfo.getBeatId()));
                workInfo.setAccompanyType(String.valueOf(mCurAccompanyInfo.getBeatType()));
                workInfo.setSongName(mCurAccompanyInfo.convertAccompanyName());
                workInfo.setTaskId(userEntity.getTaskId());
                workInfo.setFilePath(filePath.getAbsolutePath());
                workInfo.setLocalImport(mCurAccompanyInfo.isLocalImport());
                workInfo.setRelationImportBeatId(mCurAccompanyInfo.getPartyRelationImportBeatId());
                workInfo.setKscPath(mCurAccompanyInfo.getLocKsc());
                // Start time and sing mode are taken from the built parameters, so the record
                // matches what the engine received.
                workInfo.setSingStartTime(pushStreamParam.getStartTime());
                workInfo.setSingAccompanyType(pushStreamParam.getSingMode().value);
                workInfo.setIsDuet(userEntity.isDuet());

                if (!TextUtils.isEmpty(branchRootId)) {
                    workInfo.setBranchRootId(branchRootId);
                }
            }

            mCompereAccompanyLock.lock();
            try {
                // A non-compere turn clears any compere accompaniment, so compere statistics stop
                // applying.
                this.mCurrentCompereAccompany = null;
            } finally {
                mCompereAccompanyLock.unlock();
            }

            // The local audio file is checked for existence only now, after the work record has
            // been prepared.
            File audioFile = new File(mCurAccompanyInfo.getLocAudio());
            if (audioFile.exists()) {
                if (userEntity.isDuet()) {
                    // For a duet, section statistics start from the lyric in the built parameters
                    // before singing begins.
                    mRoomStatisticsModule.initDuetSectionStatisticsModule(userEntity, pushStreamParam.getLyric(), mDuetSectionStatisticsCallback);
                }
                // The record flag depends on SDCardUtils.hasSpace(false), so recording is skipped
                // when storage is short.
                mAudioEngineManager.sing(pushStreamParam, workInfo, SDCardUtils.hasSpace(false));
            } else {
                IRoomListener mIRoomListener = this.mIRoomListener;
                if (mIRoomListener != null) {
                    // A missing audio file ends the turn with APP_ACCOMPANY_NOT_EXIST and removes
                    // the empty draft folder.
                    mIRoomListener.onSingFinish(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_NOT_EXIST);
                }
                if (workInfo != null) {
                    MoodResourcesFileGenerator generator = new MoodResourcesFileGenerator();
                    File filePath = generator.generateMoodDraftDateFolder(workInfo.getCreateTime());
                    deleteRecordSing(filePath.getPath());
                }
            }
        }
    }

    /**
     * 开始接唱合唱（接唱方）
     */
    public void startDuetDeputySing(int appId, MicQueueUserEntity moMa, CurrentDuetDeputyUserEntity duetDeputyUser,
                                    AccompanyInfo musicAccompanyInfo) {
        // The listener is captured now; RTC callbacks report through this copy even if the field
        // changes later.
        IRoomListener listener = mIRoomListener;
        String taskId = duetDeputyUser.getTaskId();
        String duetId = duetDeputyUser.getDuetId();

        int roomAppId = mConfigurationManager.getTrtcAppId();
        String roomId = mConfigurationManager.getTrtcRoomId();

        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM,
                roomAppId, roomId, duetId);

        // Base time used to log how long entering the RTC room took.
        final long now = System.currentTimeMillis();

        mNormalRoomRtcManager.connect(roomAppId, BaseUserConfig.ins().getNormalRoomTrtcUserSig(), new RtcCallback() {

            @Override
            public void onConnected(long elapsed) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM_RESULT,
                        elapsed, System.currentTimeMillis() - now);

                // On connect, the first mic entry must still be the same duet task and its deputy
                // must still carry this duetId. Otherwise the connection is stale and is ignored.
                MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (mic == null
                        || !mic.isDuet()
                        || !TextUtils.equals(moMa.getTaskId(), mic.getTaskId())) {
                    return;
                }

                CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                if (deputyUser == null
                        || !TextUtils.equals(deputyUser.getDuetId(), duetDeputyUser.getDuetId())) {
                    return;
                }

                AudioEngineTools audioEngineTools = new AudioEngineTools();

                // Deputy parameters are always built in NORMAL mode without HD, from the anchor's
                // entry and accompaniment.
                AudioEnginePushStreamParam.Builder audioEngineParamsBuilder = audioEngineTools.buildAudioEngineParams(
                        moMa,
                        musicAccompanyInfo,
                        RoomConfig.SingModeEnum.NORMAL,
                        false);

                // Singing starts with the deputy's section-switch percentage and the RTC
                // controller for the duet link.
                mAudioEngineManager.startDuetDeputySing(appId,
                        duetDeputyUser.getSectionSwitchPercent(),
                        audioEngineParamsBuilder.rtcController(mNormalRoomRtcManager.getRtcController())
                                .build());

                // The anchor is recorded as the other side before the connected state is set.
                mAudioEngineManager.mDuetController.updateDuetOtherSideAnchorUser(mic);
                mAudioEngineManager.mDuetController.processConnected();

                if (listener != null) {
                    listener.onDuetDeputySingPrepared();
                }
            }

            @Override
            public void onConnectError(int errCode, long elapsed) {
                AudioLogManager.instance().addError(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM_RESULT,
                        elapsed, System.currentTimeMillis() - now);

                // Error code 0 is additionally reported as an RTC configuration mismatch; every
                // error then goes to the RTC log and to onStartDuetError.
                if (errCode == 0) {
                    if (listener != null) {
                        listener.onReceivedTrtcConfigMismatched();
                    }
                }

                mRtcLogManager.reportRtcError(mConfigurationManager.getRoomId(),
                        "important",
                        elapsed,
                        null);

                if (listener != null) {
                    // Reports APP_DEPUTY_RTC_START_FAILED with the deputy's task id and duet id.
                    listener.onStartDuetError(MicSequenceData.MoveReasonEnum.APP_DEPUTY_RTC_START_FAILED, taskId, duetId);
                }
            }

            @Override
            public void onConnectionLost() {
                // RTC link states map onto the duet controller: lost means disconnected,
                // intercepted means connecting, recovered means connected.
                mAudioEngineManager.mDuetController.processDisconnected();
            }

            @Override
            public void onConnectionIntercepted() {
                mAudioEngineManager.mDuetController.processConnecting();
            }

            @Override
            public void onConnectionRecovered() {
                mAudioEngineManager.mDuetController.processConnected();
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onOtherError(int errCode, String reason) {
                // Errors after connecting are logged as "unimportant" with their code and reason.
                mRtcLogManager.reportRtcError(mConfigurationManager.getRoomId(),
                        "unimportant",
                        errCode,
                        reason);
            }

            @Override
            public void onOtherUserConnected(String roomIdOfCallback, String userId) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_REMOTE_USER_ENTER_ROOM,
                        userId);
            }

            @Override
            public void onOtherUserDisconnected(String roomIdOfCallback, String userId, int reason) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_REMOTE_USER_LEAVE_ROOM,
                        userId, reason);
            }

            @Override
            public void onRemoteUserAudioAvailable(String roomIdOfCallback, String userId, boolean available) {
                // 不做处理
            }

            @Override
            public void onCmdMsg(final int cmdID, final int seq, final byte[] data) {
                // Command messages are handled only while the first entry is a duet whose current
                // deputy is the logged-in user; empty payloads are dropped.
                if (data == null || data.length <= 0) {
                    return;
                }

                MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (mic == null || !mic.isDuet()) {
                    return;
                }

                CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                if (deputyUser == null) {
                    return;
                }

                if (BaseUserConfig.ins().isLogin(deputyUser.getUserId())) {
                    mAudioEngineManager.mDuetController.processCmdMsg(cmdID, seq, data);
                }
            }

            @Override
            public void onReceivedRemoteUserAudioFrame(byte[] data) {
                // Remote audio frames pass the same check as command messages: a duet first entry
                // with the logged-in user as deputy.
                MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (mic == null || !mic.isDuet()) {
                    return;
                }

                CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                if (deputyUser == null) {
                    return;
                }

                if (BaseUserConfig.ins().isLogin(deputyUser.getUserId())) {
                    mAudioEngineManager.mDuetController.processRemoteUserAudioFrame(data);
                }
            }

            @Override
            public byte[] onProvideLocalAudioFrame() {
                // Local audio for RTC is pulled from the duet controller.
                return mAudioEngineManager.mDuetController.provideLocalAudioFrame();
            }
        });
    }

    /**
     * Anchor side: connects RTC for a new deputy. A null deputy only clears the other side and
     * makes no connection.
     */
    public void updateDuetStream(MicQueueUserEntity moMa, CurrentDuetDeputyUserEntity newDeputyUser) {
        if (newDeputyUser == null) {
            mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
            return;
        }

        final String taskTrackId = newDeputyUser.getTaskId();
        final String duetTrackId = newDeputyUser.getDuetId();
        final int newAppId = mConfigurationManager.getTrtcAppId();
        final String newRoomIdStr = mConfigurationManager.getTrtcRoomId();
        final IRoomListener listener = mIRoomListener;

        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM,
                newAppId, newRoomIdStr, duetTrackId);

        final long readyConnectTime = System.currentTimeMillis();

        mNormalRoomRtcManager.connect(newAppId, BaseUserConfig.ins().getNormalRoomTrtcUserSig(), new RtcCallback() {
            // Unlike the deputy path, frames are forwarded whenever the first entry is a duet with
            // any deputy, without checking the user.
            @Override
            public void onReceivedRemoteUserAudioFrame(byte[] data) {
                MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (mic == null
                        || !mic.isDuet()
                        || mic.getCurrentDuetDeputyUser() == null) {
                    return;
                }
                mAudioEngineManager.mDuetController.processRemoteUserAudioFrame(data);
            }

            @Override
            public byte[] onProvideLocalAudioFrame() {
                return mAudioEngineManager.mDuetController.provideLocalAudioFrame();
            }

            @Override
            public void onConnected(long elapsed) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM_RESULT,
                        elapsed, System.currentTimeMillis() - readyConnectTime);

                // Connecting marks the duet as connected, but the deputy is attached only once
                // that user joins the RTC room.
                mAudioEngineManager.mDuetController.processConnected();
            }

            @Override
            public void onConnectError(int errCode, long elapsed) {
                AudioLogManager.instance().addError(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM_RESULT,
                        elapsed, System.currentTimeMillis() - readyConnectTime);
                // Error handling matches the deputy path, but uses APP_ANCHOR_RTC_START_FAILED
                // with the new deputy's ids.
                if (errCode == 0) {
                    if (listener != null) {
                        listener.onReceivedTrtcConfigMismatched();
                    }
                }

                mRtcLogManager.reportRtcError(mConfigurationManager.getRoomId(),
                        "important",
                        elapsed,
                        null);

                if (listener != null) {
                    listener.onStartDuetError(MicSequenceData.MoveReasonEnum.APP_ANCHOR_RTC_START_FAILED,
                            taskTrackId,
                            duetTrackId);
                }
            }

            @Override
            public void onConnectionLost() {
                mAudioEngineManager.mDuetController.processDisconnected();
            }

            @Override
            public void onConnectionIntercepted() {
                mAudioEngineManager.mDuetController.processConnecting();
            }

            @Override
            public void onConnectionRecovered() {
                mAudioEngineManager.mDuetController.processConnected();
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onOtherError(int errCode, String reason) {
                mRtcLogManager.reportRtcError(mConfigurationManager.getRoomId(),
                        "unimportant",
                        errCode,
                        reason);
            }

            @Override
            public void onRemoteUserAudioAvailable(String roomIdOfCallback, String userId, boolean available) {
                // 不做处理
            }

            @Override
            public void onOtherUserConnected(String roomIdOfCallback, String userId) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_REMOTE_USER_ENTER_ROOM,
                        userId);

                try {
                    // The RTC user id must parse as an int; anything else throws and is logged
                    // below.
                    int userIdValue = Integer.parseInt(userId);
                    MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                    // The joining user must be the current deputy of the same task and duet; any
                    // other join is ignored.
                    if (mic == null
                            || !mic.isDuet()
                            || !TextUtils.equals(moMa.getTaskId(), mic.getTaskId())) {
                        return;
                    }
                    CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                    if (deputyUser == null
                            || deputyUser.getUserId() != userIdValue
                            || !TextUtils.equals(newDeputyUser.getDuetId(), deputyUser.getDuetId())) {
                        return;
                    }

                    // The deputy is attached, and the accompaniment position is set only after the
                    // sync succeeds.
                    mAudioEngineManager.mDuetController.updateDuetOtherSideDeputyUser(deputyUser,
                            new DuetController.DuetSyncSucceedCallback() {
                                @Override
                                public void onSyncSucceed() {
                                    // Sync finishes later, so the queue is checked again in case
                                    // the duet changed in the meantime.
                                    MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                                    if (mic == null
                                            || !mic.isDuet()
                                            || !TextUtils.equals(moMa.getTaskId(), mic.getTaskId())) {
                                        return;
                                    }
                                    CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                                    if (deputyUser == null
                                            || deputyUser.getUserId() != userIdValue
                                            || !TextUtils.equals(newDeputyUser.getDuetId(), deputyUser.getDuetId())) {
                                        return;
                                    }

                                    // Default seek position is 1.
                                    int seekPos = 1;
                                    DuetSectionFindResult duetSectionsFindResult = mRoomStatisticsModule.findNextSection(mic.isDuetHalfSongMode(), true);
                                    if (duetSectionsFindResult != null) {
                                        LyricDuetSection nowDuetSection = duetSectionsFindResult.getBefore();
                                        // Seeks to the start of the section before the next one,
                                        // unless that section's index is 0. For example, a
                                        // previous section with index 3 starting at 42 000 seeks
                                        // to 42 000, while index 0 keeps 1.
                                        if (nowDuetSection != null && nowDuetSection.getIndex() != 0) {
                                            seekPos = nowDuetSection.getStartTimeMillis();
                                        }

                                        // 根据保存合唱的段落开始，统计歌词的位置
                                        mAudioEngineManager.mDuetController.setDuetOpenAccompanyProgress(
                                                newDeputyUser.getSectionSwitchPercent(),
                                                seekPos);
                                    } else {
                                        // 根据保存合唱的段落开始，统计歌词的位置
                                        mAudioEngineManager.mDuetController.setDuetOpenAccompanyProgress(
                                                newDeputyUser.getSectionSwitchPercent(),
                                                0);
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Only the parse failure is expected here; the message assumes it.
                    LogUtil.e("RoomManager", "case trtc user connected userId failed: userId = "
                            + userId + " is not integer.");
                }
            }

            @Override
            public void onOtherUserDisconnected(String roomIdOfCallback, String userId, int reason) {
                // When the current deputy of this duet leaves the RTC room, the other side is
                // cleared; other users leaving are ignored.
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_REMOTE_USER_LEAVE_ROOM,
                        userId, reason);

                try {
                    int userIdValue = Integer.parseInt(userId);
                    MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                    if (mic == null
                            || !mic.isDuet()
                            || !TextUtils.equals(moMa.getTaskId(), mic.getTaskId())) {
                        return;
                    }
                    CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                    if (deputyUser == null
                            || deputyUser.getUserId() != userIdValue
                            || !TextUtils.equals(newDeputyUser.getDuetId(), deputyUser.getDuetId())) {
                        return;
                    }
                    mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
                } catch (Exception e) {
                    LogUtil.e("RoomManager", "case trtc user disconnected userId failed: userId = "
                            + userId + " is not integer.");
                }
            }

            @Override
            public void onCmdMsg(int cmdID, int seq, byte[] data) {
                // Commands are passed on only when the current deputy's duet id matches the one
                // this link was opened for.
                if (data == null || data.length <= 0) {
                    return;
                }

                MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (mic == null || !mic.isDuet()) {
                    return;
                }

                CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                if (deputyUser == null) {
                    return;
                }

                if (TextUtils.equals(newDeputyUser.getDuetId(), deputyUser.getDuetId())) {
                    mAudioEngineManager.mDuetController.processCmdMsg(cmdID, seq, data);
                }
            }
        });
    }

    /**
     * 删除录音文件
     */
    private void deleteRecordSing(final String recordFile) {
        // An empty path is ignored. The delete runs as background Task 1001, and the path can be a
        // file or a whole draft folder.
        if (TextUtils.isEmpty(recordFile)) {
            return;
        }

        // 1001: 删除录音的异步任务ID
        Task deleteRecordTask = new Task(1001, new ITaskHandler() {

            @Override
            public void handler(Task task, int resultCode, Object[] data) {
                SDCardUtils.delete(recordFile);
            }
        }, recordFile);
        deleteRecordTask.postToBackground();
    }

    public void stopSing(StreamConfigEntity entity) {
        // The RTC link and duet peer are dropped, and the stream configuration is synced only when
        // given.
        mNormalRoomRtcManager.disconnect();

        mAudioEngineManager.mDuetController.clearDuetOtherSideUser();

        if (entity != null) {
            syncStreamConfig(entity);
        }

        mAudioEngineManager.stopSing();
    }

    /**
     * 主持人播放伴奏音
     *
     * @param accompanyInfo 伴奏信息
     */
    public void compereStart(AccompanyInfo accompanyInfo) {
        // When the user in first position switches accompaniment, the previous one is recorded as
        // stopped with reason "change" before the new one is stored.
        MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
        if (mic != null && BaseUserConfig.ins().isLogin(mic.getUserId())) { //是本人的麦序才能上报
            AccompanyInfo curCompereAccompany = mCurrentCompereAccompany;
            if (curCompereAccompany != null) {
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped(
                        "0",
                        curCompereAccompany.getBeatId(),
                        curCompereAccompany.getPartyRelationImportBeatId(),
                        mConfigurationManager.getRoomId(),
                        mic.getTaskId(),
                        "change"
                );
            }
        }
        mCompereAccompanyLock.lock();
        try {
            mCurrentCompereAccompany = accompanyInfo;
        } finally {
            mCompereAccompanyLock.unlock();
        }

        // The engine plays whatever was passed, even null.
        mAudioEngineManager.singCompere(accompanyInfo);
    }

    /**
     * 主持人停止播放伴奏音
     */
    public void compereStop(AccompanyInfo accompanyInfo) {
        // Null is ignored. The stop applies only when the beat id matches the current compere
        // accompaniment, so a late stop for an older track cannot cut off a newer one.
        if (accompanyInfo == null) {
            return;
        }

        boolean stop = false;
        mCompereAccompanyLock.lock();
        try {
            if (mCurrentCompereAccompany != null) {
                if (mCurrentCompereAccompany.getBeatId() == accompanyInfo.getBeatId()) {
                    // 伴奏被停止状态
                    mCurrentCompereAccompany = null;
                    stop = true;
                }
            }
        } finally {
            mCompereAccompanyLock.unlock();
        }

        if (stop) {
            // The engine is stopped outside the lock, after the state has already been cleared.
            mAudioEngineManager.stopCompere();
            // 主持人数据统计-伴奏停止播放
            MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
            if (mic != null && BaseUserConfig.ins().isLogin(mic.getUserId())) { //是本人的麦序才能上报
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped(
                        "0",
                        accompanyInfo.getBeatId(),
                        accompanyInfo.getPartyRelationImportBeatId(),
                        mConfigurationManager.getRoomId(),
                        mic.getTaskId(),
                        "change"
                );
            }
        }
    }

    public void comperePause() {
        // The engine pauses for any caller, but statistics are recorded only for the
        // first-position user with a stored accompaniment.
        mAudioEngineManager.pauseCompere();
        MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
        // 主持人数据统计-伴奏暂停播放
        if (mic != null && BaseUserConfig.ins().isLogin(mic.getUserId())) { //是本人的麦序才能上报
            AccompanyInfo curCompereAccompany = mCurrentCompereAccompany;
            if (curCompereAccompany != null) {
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyPaused(
                        "0",
                        curCompereAccompany.getBeatId(),
                        curCompereAccompany.getPartyRelationImportBeatId()
                );
            }
        }
    }

    public void compereResume() {
        // Mirror of comperePause, recording a resume.
        mAudioEngineManager.resumeCompere();
        MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
        // 主持人数据统计-伴奏恢复播放
        if (mic != null && BaseUserConfig.ins().isLogin(mic.getUserId())) { //是本人的麦序才能上报
            AccompanyInfo curCompereAccompany = mCurrentCompereAccompany;
            if (curCompereAccompany != null) {
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyResumed(
                        "0",
                        curCompereAccompany.getBeatId(),
                        curCompereAccompany.getPartyRelationImportBeatId()
                );
            }
        }
    }

    /**
     * 主播下麦时，统计主播的伴奏使用情况
     * @param isUser 是否由用户主动结束
     */
    public void statisticsCompereUsedDurationByAnchorRemoved(String taskId, boolean isUser){
        // Records a stop only for the logged-in user's own first-position task with this taskId.
        // isUser picks "userAction", otherwise "kicked".
        MicQueueUserEntity micSequence = mMembersAndMicSequenceManager.getFirstMicSequence();
        if(micSequence != null && BaseUserConfig.ins().isLogin(micSequence.getUserId()) && TextUtils.equals(taskId, micSequence.getTaskId())){
            AccompanyInfo info = mCurrentCompereAccompany;
            if(info != null){
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped("0", info.getBeatId(), info.getPartyRelationImportBeatId(), mConfigurationManager.getRoomId()
                        , micSequence.getTaskId(), isUser ? "userAction" : "kicked");
            }
        }
    }

    /**
     * 房间退出时，统计主播的伴奏使用情况
     */
    public void statisticsCompereUsedDurationByExistsRoom(){
        MicQueueUserEntity micSequence = mMembersAndMicSequenceManager.getFirstMicSequence();
        // Records "exitRoom" only when the first entry is the logged-in user as compere with an
        // accompaniment playing.
        if(micSequence != null && micSequence.isCompere() && BaseUserConfig.ins().isLogin(micSequence.getUserId())){
            AccompanyInfo info = mCurrentCompereAccompany;
            if(info != null){
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped("0", info.getBeatId(), info.getPartyRelationImportBeatId(), mConfigurationManager.getRoomId()
                        , micSequence.getTaskId(), "exitRoom");
            }
        }
    }

    public void playMixMusic(CompereBGSEntity entity){
        // Plays the background sound only when its local file exists and is readable; use is
        // recorded only after playback starts.
        if(entity != null && entity.localFile.exists() && entity.localFile.canRead()){
            mAudioEngineManager.singMixMusic(entity.localFile);
            mRoomStatisticsModule.recordRoomCompereBGSUsed(entity);
        }
    }

    public void recordCompereBGSTabClicked(int categoryIndex, CompereBGSCategoryEntity entity){
        // The tab position is always saved, but the click is recorded only for the logged-in
        // compere in first position.
        mRoomStatisticsModule.saveLastClickedRoomCompereBGSCategoryPosition(categoryIndex);
        MicQueueUserEntity micSequence = mMembersAndMicSequenceManager.getFirstMicSequence();
        if(micSequence != null && BaseUserConfig.ins().isLogin(micSequence.getUserId()) && micSequence.isCompere()){
            mRoomStatisticsModule.recordRoomCompereBGSCategoryClicked(entity);
        }
    }

    /* start ============================================================================= Stream */

    /* start ******************************************** Interaction */

    public void startInteract(VoiceSeatsUserEntity user, int audioTaskID, StreamConfigEntity entity){
        LogUtil.d("Monitor", "RoomManager startInteract:");
        // Syncs the stream config first. Both interact pull URLs and a user are required, or
        // nothing starts.
        syncStreamConfig(entity);
        String pullInteract1 = mStreamUrlManager.getUrlOfPullInteract1();
        String pullInteract2 = mStreamUrlManager.getUrlOfPullInteract2();
        String pullSing = mStreamUrlManager.getUrlOfPullSing();
        String pushInteract1 = mStreamUrlManager.getUrlOfPushInteract1();
        String pushInteract2 = mStreamUrlManager.getUrlOfPushInteract2();
        if(TextUtils.isEmpty(pullInteract1) || TextUtils.isEmpty(pullInteract2) || user == null){
            return;
        }
        String interactType = user.getInteractType();
        // interact1 pushes on interact1 and pulls the sing stream plus interact2; interact2 is the
        // mirror. Any other type does nothing.
        if(TextUtils.equals("interact1", interactType)){
            mAudioEngineManager.interact(pushInteract1, pullSing, pullInteract2, audioTaskID);
        }else if(TextUtils.equals("interact2", interactType)){
            mAudioEngineManager.interact(pushInteract2, pullSing, pullInteract1, audioTaskID);
        }
    }

    public void stopInteract(){
        mAudioEngineManager.stopInteract();
    }

    public void changeInteractAudioTaskId(int audioTaskID){
        AudioEngineManager audioEngineManager = mAudioEngineManager;
        // The null check never fails here, since the field is final and set at construction.
        if(audioEngineManager != null){
            audioEngineManager.changeInteractAudioTaskId(audioTaskID);
        }
    }

    public void openInteractMic(){
        // Opening and closing the mic map onto the engine's start and finish speaking for the
        // current interaction.
        mAudioEngineManager.interactStartSpeak();
    }

    public void closeInteractMic(){
        mAudioEngineManager.interactFinishSpeak();
    }

    /* start ******************************************** Vie */

    public void prepareViePush(StreamConfigEntity entity){
        syncStreamConfig(entity);
        // An empty push URL is still passed to the engine.
        String pushUrl = mStreamUrlManager.getUrlOfPushStream();
        mAudioEngineManager.viePrepareSing(pushUrl);
    }

    public void startViePush(String pushUrl, MidiNote[] midiNotes, StreamConfigEntity entity){
        if(entity != null){
            syncStreamConfig(entity);
        }
        // When the first start fails, it prepares the push once and retries. prepareViePush
        // tolerates a null entity because syncStreamConfig ignores null.
        boolean update = mAudioEngineManager.vieSing(pushUrl, midiNotes);
        if(!update){
            prepareViePush(entity);
            mAudioEngineManager.vieSing(pushUrl, midiNotes);
        }
    }

    /**
     * 开始语音PK拉流方法
     */
    public void startViePlay(StreamConfigEntity entity){
        syncStreamConfig(entity);
        // The change flag is cleared without being read, since a fresh pull always starts here.
        mStreamUrlManager.checkStreamUrlChangedAndClearFlag();
        String pullUrl = mStreamUrlManager.getUrlOfPullStream();
        mAudioEngineManager.viePlay(pullUrl);
    }

    /**
     * 语音连麦PK关闭拉流方法
     */
    public void stopVieStream() {
        mAudioEngineManager.vieStop();
    }

    /* start ******************************************** Particular */

    public void changeSingPushUrl(String singPushUrl, String interactPullUrl1, String interactPullUrl2){
        // The engine gets the values read back from StreamUrlManager after the update.
        mStreamUrlManager.update(singPushUrl, interactPullUrl1, interactPullUrl2);
        mAudioEngineManager.changeSingPushUrl(mStreamUrlManager.getUrlOfPushStream(), mStreamUrlManager.getUrlOfPullInteract1(), mStreamUrlManager.getUrlOfPullInteract2());
    }

    public void changeInteractPushUrl(String singPushUrl, String interactPullUrl1, String interactPullUrl2){
        // Passed straight to the engine; StreamUrlManager is not updated.
        mAudioEngineManager.changeInteractPushUrl(singPushUrl, interactPullUrl1, interactPullUrl2);
    }

    public void changePullUrl(String pullUrl){
        mStreamUrlManager.update(pullUrl);
        mAudioEngineManager.changePullUrl(mStreamUrlManager.getUrlOfPullStream());
    }

    /* end ****************************************************************************** Stream */

    /* start *********************************************************************** Chat For Sending */

    public boolean modifyTextChatMessage(final CharSequence text, final List<AtUserEntity> atUserList){
        boolean isSuccess = false;
        // Builds a text chat message from the room configuration and the user's profile. It is
        // shown locally at once with state 2 and updated again when the IM send reports back.
        final long sendTime = TimeFormat.getServerTimeMillisByLocal();
        UserExtraEntity.Builder extraBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(mConfigurationManager.getRoomType());
        MemberChatMessage msg = MessageFactory.instance().reuseRoomChatTextMessage(2
                , sendTime, mConfigurationManager.getRoomId(), mConfigurationManager.getRoomCode(), mConfigurationManager.getRoomType().type
                , BaseUserConfig.ins().newUserEntity(), text
                , BaseUserConfig.ins().getChatLocation(), BaseUserConfig.ins().getUserDressPendantUri(), atUserList
                , mConfigurationManager.getIdentity().chatMessageRoleValue
                , getLocalBubbleId()
                , BaseUserConfig.ins().buildChatFamilyEntity(mConfigurationManager.getFamilyId()), BaseUserConfig.ins().buildChatFamilyRoleEntity(mConfigurationManager.getFamilyId())
                , extraBuilder.build());
        // A null or invalid message sends nothing and returns false.
        if(msg != null && msg.isValid()){
            isSuccess = true;
            msg.setState((byte) 2);
            IMManagerParty.instance().sendRoomChatMessage(mConfigurationManager.getGroupId(), msg, new IMManagerParty.IChatListener() {
                @Override
                public void onStateChanged(String groupId, AbsRoomChatMessage chatMessage) {
                    // Each state change from IM goes through the synchronized response handler.
                    onMemberChatMessageResponse(chatMessage);
                }
            });
            // Local echo, so the sender sees the message before any server round trip.
            processGroupTextChatMessage(msg, true, true);
        }
        return isSuccess;
    }

    private String getLocalBubbleId() {
        // Null when no bubble is in use or its id is negative; 0 and above become the decimal
        // string.
        DressDetailsInfo bubbleDecoration = BaseUserConfig.ins().getUsingBubbleDecoration();
        if (bubbleDecoration != null) {
            int decorationId = bubbleDecoration.getDecorationId();
            if (decorationId >= 0) {
                return String.valueOf(decorationId);
            }
        }
        return null;
    }

    public boolean modifyStickerChatMessage(int stickerType, TextureInfo textureInfo){
        boolean isSuccess = false;
        // The sticker timestamp is stored even when the message turns out invalid, so
        // getLastSendStickerTimestamp reflects the attempt.
        final long sendTime = mLastSendStickerTimestamp = TimeFormat.getServerTimeMillisByLocal();
        UserExtraEntity.Builder extraBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(mConfigurationManager.getRoomType());
        RoomChatStickerMessage msg = MessageFactory.instance().reuseRoomChatStickerMessage(2
                , sendTime, mConfigurationManager.getRoomId(), mConfigurationManager.getRoomCode(), mConfigurationManager.getRoomType().type
                , BaseUserConfig.ins().newUserEntity(), BaseUserConfig.ins().getChatLocation(), BaseUserConfig.ins().getUserDressPendantUri(), stickerType, textureInfo
                , mConfigurationManager.getIdentity().chatMessageRoleValue, BaseUserConfig.ins().buildChatFamilyEntity(mConfigurationManager.getFamilyId()), BaseUserConfig.ins().buildChatFamilyRoleEntity(mConfigurationManager.getFamilyId()), extraBuilder.build());
        if(msg != null && msg.isValid()){
            isSuccess = true;
            msg.setState((byte) 2);
            IMManagerParty.instance().sendRoomChatMessage(mConfigurationManager.getGroupId(), msg, new IMManagerParty.IChatListener() {
                @Override
                public void onStateChanged(String groupId, AbsRoomChatMessage chatMessage) {
                    onMemberChatMessageResponse(chatMessage);
                }
            });
            // Local echo through the sticker path, as with text messages.
            processGroupStickerChatMessage(msg);
        }
        return isSuccess;
    }

    /**
     * 上传图片文件的回调
     */
    private FileUploadCallback getFileUploadCallback(final MemberImageChatMessage msg, final Runnable runnableForComplete){
        // Maps upload events onto the image message: success stores the first completed URL, and
        // failure or cancel sets progress to 0 and marks it failed.
        return new FileUploadCallback() {
            @Override
            public void onComplete(UploadResultParamEntity data) {
                ArrayList<UploadInfo> completeInfos = data.getCompleteInfo();
                // The completion runnable runs even when no upload info came back, in which case
                // the message keeps no URL.
                if(completeInfos.size() != 0){
                    UploadInfo info = completeInfos.get(0);
                    if(info != null){
                        msg.onUploadSucceed(info.getUrl());
                        msg.updateUploadProgress(100);
                    }
                }
                runnableForComplete.run();
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                msg.updateUploadProgress((int) progress);
                LogUtil.d("imageUpload", "imageUpload： onProgress" + progress);
            }

            @Override
            public void onFailed() {
                msg.updateUploadProgress(0);
                msg.onUploadFailed();
                LogUtil.d("imageUpload", "图片上传进度： onFailed");
            }

            @Override
            public void onCancel() {
                super.onCancel();
                msg.updateUploadProgress(0);
                msg.onUploadFailed();
                LogUtil.d("imageUpload", "图片上传进度： onCancel");
            }

            @Override
            public void onError(int code, String msg) {
                // An error is treated as a failure.
                onFailed();
            }
        };
    }

    public void resendMessage(final AbsRoomChatMessage msg) {
        if (msg != null && msg.isValid()) {
            // The message is set back to state 2 and pushed to the chat manager, so it shows as
            // sending again before any network work.
            msg.setState((byte) 2);
            onMemberChatMessageResponse(msg);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    IMManagerParty.instance().sendRoomChatMessageAgain(mConfigurationManager.getGroupId(), msg, new IMManagerParty.IChatListener() {
                        @Override
                        public void onStateChanged(String groupId, AbsRoomChatMessage chatMessage) {
                            onMemberChatMessageResponse(chatMessage);
                        }
                    });
                }
            };
            if (msg instanceof MemberImageChatMessage) {
                MemberImageChatMessage imageChatMessage = (MemberImageChatMessage) msg;
                // An image without an uploaded URL is uploaded first, and the resend runs only
                // after the upload succeeds.
                if (TextUtils.isEmpty(imageChatMessage.getImageUrl())) {
                    //没有上传地址则进行图片上传，上传完成后进行重发
                    imageUpload(imageChatMessage, runnable, null, new ChatImageUploadUtils.IUploadFailedListener() {
                        @Override
                        public void onUploadFailed(int errorCode, String errorMsg) {
                            // This code from the upload is reported to the listener through
                            // onReceivedVipLevelNot with the server's text.
                            if (errorCode == 130031) {
                                IRoomListener listener = mIRoomListener;
                                if (listener != null) {
                                    listener.onReceivedVipLevelNot(errorMsg);
                                }
                            }
                        }
                    });
                } else {
                    runnable.run();
                }
            } else {
                runnable.run();
            }
        }
    }

    public boolean modifyMicSequenceRemove(RemoveMicQueueResponseEntity entity){
        boolean isSuccess = false;
        // Each mic queue message below follows one pattern: validate the response, fill room
        // fields with copyRoomInfo, set sender and time, then send to the returned group id only
        // when the built message is valid.
        if(entity != null && entity.assertSelfNonNull()){
            MicQueueDeleteMessage.Builder deleteMessage = new MicQueueDeleteMessage.Builder(entity);
            String groupId = mConfigurationManager.copyRoomInfo(deleteMessage);
            MicQueueDeleteMessage msg = deleteMessage.setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
            if(msg != null && msg.isValid()){
                isSuccess = true;
                IMManagerParty.instance().sendMessageWithTransferSelf(groupId, msg);
            }
        }
        return isSuccess;
    }

    public boolean modifyMicSequenceReplace(ReplaceMicQueueResponseEntity entity, MicQueueUserEntity replacedMicSequence){
        boolean isSuccess = false;
        // A replace also needs the replaced entry to be complete and to share its task id with the
        // server's task.
        if(entity != null && entity.assertSelfNonNull() && replacedMicSequence != null && replacedMicSequence.assertSelfNonNull() && TextUtils.equals(entity.getTask().getTaskId(), replacedMicSequence.getTaskId())){
            MicQueueReplacedMessage.Builder replaceMessage = new MicQueueReplacedMessage.Builder(entity, replacedMicSequence);
            String groupId = mConfigurationManager.copyRoomInfo(replaceMessage);
            MicQueueReplacedMessage msg = replaceMessage.setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
            if(msg != null && msg.isValid()){
                isSuccess = true;
                IMManagerParty.instance().sendMessageWithTransferSelf(groupId, msg);
            }
        }
        return isSuccess;
    }

    public boolean modifyMicSequencePrior(AppendOrPriorMicQueueResponseEntity entity){
        boolean isSuccess = false;
        if(entity != null && entity.assertSelfNonNull()){
            MicQueuePriorityMessage.Builder priorMessage = new MicQueuePriorityMessage.Builder(entity);
            String groupId = mConfigurationManager.copyRoomInfo(priorMessage);
            MicQueuePriorityMessage msg = priorMessage.setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
            if(msg != null && msg.isValid()){
                isSuccess = true;
                IMManagerParty.instance().sendMessageWithTransferSelf(groupId, msg);
            }
        }
        return isSuccess;
    }

    public boolean modifyMicSequenceAppend(AppendOrPriorMicQueueResponseEntity entity){
        boolean isSuccess = false;
        if(entity != null && entity.assertSelfNonNull()){
            MicQueueAddMessage.Builder addMessage = new MicQueueAddMessage.Builder(entity);
            String groupId = mConfigurationManager.copyRoomInfo(addMessage);
            MicQueueAddMessage msg = addMessage.setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
            if(msg != null && msg.isValid()){
                isSuccess = true;
                IMManagerParty.instance().sendMessageWithTransferSelf(groupId, msg);
            }
        }
        return isSuccess;
    }

    /**
     * 申请连麦
     */
    public boolean modifyVoiceSeatsApplyMessage(ApplicantsUserEntity applicants){
        // Announces a voice seat application; invalid applicants return false.
        if(applicants != null && applicants.assertSelfNonNull()){
            VoiceSeatsJoinApplyMessage.Builder builder = new VoiceSeatsJoinApplyMessage.Builder();
            String groupId = mConfigurationManager.copyRoomInfo(builder);
            VoiceSeatsJoinApplyMessage msg = builder.setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()).setApplicantId(applicants.getApplicantId())
                    .setUser(applicants).build();
            if(msg != null && msg.isValid()){
                IMManagerParty.instance().sendMessageWithTransferSelf(groupId, msg);
                return true;
            }
        }
        return false;
    }

    /**
     * 邀请连麦
     */
    public boolean modifyVoiceSeatsInviteMessage(VoiceSeatsTicketEntity voiceSeatsTicketEntity){
        // The current user is both sender and operator of the invitation.
        if(voiceSeatsTicketEntity != null && voiceSeatsTicketEntity.assertSelfNonNull()){
            VoiceSeatsJoinInviteMessage.Builder builder = new VoiceSeatsJoinInviteMessage.Builder();
            String groupId = mConfigurationManager.copyRoomInfo(builder);
            BaseUserEntity operationUser = BaseUserConfig.ins().newUserEntity();
            VoiceSeatsJoinInviteMessage msg = builder.setSender(operationUser)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()).setTicket(voiceSeatsTicketEntity)
                    .setOperator(operationUser).build();
            if(msg != null && msg.isValid()){
                IMManagerParty.instance().sendMessageWithTransferSelf(groupId, msg);
                return true;
            }
        }
        return false;
    }

    /**
     * 返回邀请连麦
     */
    public boolean modifyVoiceSeatsInvitedCallbackMessage(String text, BaseUserEntity self){
        // Needs a non-empty text and a complete user; it is sent with
        // sendMessageWithoutTransferSelf, unlike the apply and invite messages.
        if(!TextUtils.isEmpty(text) && self != null && self.assertSelfNonNull()){
            VoiceSeatsInviteCallbackMessage.Builder builder = new VoiceSeatsInviteCallbackMessage.Builder();
            String groupId = mConfigurationManager.copyRoomInfo(builder);
            VoiceSeatsInviteCallbackMessage msg = builder.setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()).setText(text)
                    .setOperator(self).build();
            if(msg != null && msg.isValid()){
                IMManagerParty.instance().sendMessageWithoutTransferSelf(groupId, msg);
                return true;
            }
        }
        return false;
    }

    /**
     * 申请连麦同意
     */
    public boolean modifyVoiceSeatsAllowedMessage(VoiceSeatsTicketEntity voiceSeatsTicketEntity){
        // The agreement carries the ticket; the current user is sender and operator.
        if(voiceSeatsTicketEntity != null && voiceSeatsTicketEntity.assertSelfNonNull()){
            VoiceSeatsJoinAgreeMessage.Builder builder = new VoiceSeatsJoinAgreeMessage.Builder();
            String groupId = mConfigurationManager.copyRoomInfo(builder);
            BaseUserEntity operationUser = BaseUserConfig.ins().newUserEntity();
            VoiceSeatsJoinAgreeMessage msg = builder.setSender(operationUser)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()).setTicket(voiceSeatsTicketEntity)
                    .setOperator(operationUser).build();
            if(msg != null && msg.isValid()){
                IMManagerParty.instance().sendMessageWithTransferSelf(groupId, msg);
                return true;
            }
        }
        return false;
    }

    /* end ********************************************************************** Chat For Sending */


    public boolean modifyVoiceSeatsAllowedCallbackMessage(String applicantId, BaseUserEntity user) {
        // The applicant id goes out as the message text and the given user as operator.
        boolean modified = false;
        if (!TextUtils.isEmpty(applicantId)) {
            if (user != null) {
                if (user.assertSelfNonNull()) {
                    VoiceSeatsAgreeCallbackMessage.Builder builder = new VoiceSeatsAgreeCallbackMessage.Builder();
                    String roomTarget = mConfigurationManager.copyRoomInfo(builder);

                    VoiceSeatsAgreeCallbackMessage message = builder
                            .setSender(BaseUserConfig.ins().newUserEntity())
                            .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                            .setText(applicantId)
                            .setOperator(user)
                            .build();
                    if (message != null && message.isValid()) {
                        IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
                        modified = true;
                    }
                }
            }
        }
        return modified;
    }

    /**
     * 修改语音席位拒绝
     *
     * @param user
     * @return
     */
    public boolean modifyVoiceSeatsRejectMessage(ApplicantsUserEntity user) {
        // Announces a rejection for a complete applicant.
        boolean modified = false;
        if (user != null) {
            if (user.assertSelfNonNull()) {
                VoiceSeatsJoinRejectMessage.Builder builder = new VoiceSeatsJoinRejectMessage.Builder();
                String roomTarget = mConfigurationManager.copyRoomInfo(builder);

                VoiceSeatsJoinRejectMessage message = builder
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                        .setApplicantId(user.getApplicantId())
                        .setUser(user)
                        .build();
                if (message != null && message.isValid()) {
                    IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * 修改副唱申请
     *
     * @param songId               当前演唱的歌曲Id
     * @param isDuetDeputyApply    是否副唱申请
     * @param headsetStatus        是否带耳机
     */
    public boolean modifyDuetDeputyApplyMessage(String songId, boolean isDuetDeputyApply, RoomConfig.HeadsetStatus headsetStatus) {
        // 设置默认未使用耳机
        if (headsetStatus == null) {
            // A missing headset status defaults to None before its server value is read.
            headsetStatus = RoomConfig.HeadsetStatus.None;
        }

        // The client OS is always sent as Android.
        RoomDuetApplyMessage.Builder builder = new RoomDuetApplyMessage.Builder(songId,
                isDuetDeputyApply, RoomConfig.CliOs.Android.serverValue, headsetStatus.serverValue);
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);

        RoomDuetApplyMessage message = builder
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();
        boolean modified = false;
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
            modified = true;
        }
        return modified;
    }

    /**
     * 修改副唱邀请
     *
     * @param inviterId  邀请人id
     * @param user       被邀请人的信息
     * @param songId     被邀请人演唱的歌曲id
     * @return
     */
    public boolean modifyDuetDeputyInviteMessage(String inviterId, BaseUserEntity user, String songId) {
        boolean modified = false;
        // Needs a user and a song id; inviterId can be null.
        if (user != null && songId != null) {
            RoomDuetInviteMessage.Builder builder = new RoomDuetInviteMessage.Builder(inviterId, songId, user);
            String roomTarget = mConfigurationManager.copyRoomInfo(builder);

            RoomDuetInviteMessage message = builder
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
            if (message != null && message.isValid()) {
                IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * 修改副唱预邀请
     *
     * @param inviterId     邀请人id
     * @param accompany     伴奏信息
     * @param user          被邀请人信息
     * @param reason        原因
     * @return
     */
    public boolean modifyDuetDeputyPreInviteMessage(String inviterId,
                                                    AccompanyEntity accompany,
                                                    BaseUserEntity user,
                                                    String reason) {
        boolean modified = false;
        // Needs the user, reason and accompaniment; id, name and lyric URL come from the
        // accompaniment.
        if (user != null && reason != null && accompany != null) {
            RoomDuetPreInviteMessage.Builder builder = new RoomDuetPreInviteMessage.Builder(
                    inviterId, accompany.getAccompanyId(), accompany.getAccompanyName(),
                    accompany.getLyricUrl(), reason, user);
            String roomTarget = mConfigurationManager.copyRoomInfo(builder);

            RoomDuetPreInviteMessage message = builder
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
            if (message != null && message.isValid()) {
                IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * 修改副唱邀请发送后的处理
     *
     * @param inviterId    邀请人id
     * @param accompanyId  歌曲id
     * @param sketchyId    简谱id
     * @param isBothSing   是否双方合唱
     * @param headsetStatus    是否耳机
     * @return
     */
    public boolean modifyDuetDeputyInviteReceiptMessage(String inviterId, String accompanyId,
                                                        int sketchyId, boolean isBothSing,
                                                        int headsetStatus) {
        boolean modified = false;
        // Only the accompaniment id is required.
        if (accompanyId != null) {
            RoomDuetInviteReceiptMessage.Builder builder = new RoomDuetInviteReceiptMessage.Builder(
                    inviterId, accompanyId, sketchyId, isBothSing, headsetStatus);
            String roomTarget = mConfigurationManager.copyRoomInfo(builder);

            RoomDuetInviteReceiptMessage message = builder
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
            if (message != null && message.isValid()) {
                IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * 管理员变化
     *
     * @param administratorsEntity
     * @param isAdd   是否是添加
     * @param isSort  是否是排序
     * @return
     */
    public boolean modifyAdminChangedMessage(AdministratorsResponseEntity administratorsEntity, boolean isAdd, boolean isSort) {
        // Sort takes precedence over isAdd. Add and delete carry the full admin list plus the
        // affected user.
        boolean modified = false;
        if (administratorsEntity != null) {
            if (administratorsEntity.assertSelfNonNull()) {
                AbsRoomMessage.Builder builder = null;
                if (isSort) {
                    // 最多取前5个管理员
                    ArrayList users = administratorsEntity.getAdministrators();
                    // At most the first five admins are sent: 8 admins give 5, 3 give 3, and an
                    // empty or null list gives an empty one.
                    ArrayList administrators = CollectionUtils.isEmpty(users) ? new ArrayList<>() : new ArrayList<>(users.subList(0, Math.min(users.size(), 5)));
                    builder = new RoomManagerSortMessage.Builder()
                            .setSender(BaseUserConfig.ins().newUserEntity())
                            .setAdministrators(administrators);
                } else {
                    if (isAdd) {
                        builder = new RoomManagerAddMessage.Builder()
                                .setSender(BaseUserConfig.ins().newUserEntity())
                                .setAdministrators(administratorsEntity.getAdministrators())
                                .setUser(administratorsEntity.getUser());
                    } else {
                        builder = new RoomManagerDeleteMessage.Builder()
                                .setSender(BaseUserConfig.ins().newUserEntity())
                                .setAdministrators(administratorsEntity.getAdministrators())
                                .setUser(administratorsEntity.getUser());
                    }
                }
                String roomTarget = mConfigurationManager.copyRoomInfo(builder);
                AbsRoomMessage message = null;
                builder.setSendTime(TimeFormat.getServerTimeMillisByLocal());
                // A JSONException while building is only logged, and nothing is sent.
                try {
                    message = builder.build();
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
                if (message != null && message.isValid()) {
                    IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * 禁止某人上麦
     *
     * @param forbiddenUser
     * @param isForbidden     是否禁麦
     * @param disabledMicTime
     * @return
     */
    public boolean modifyMemberForbiddenMic(BaseUserEntity forbiddenUser, boolean isForbidden, long disabledMicTime) {
        // A null user returns false. isForbidden picks a forbid message with its disabled time,
        // otherwise a cancel message.
        if (forbiddenUser == null) {
            return false;
        }
        boolean modified = false;
        String roomTarget;
        AbsRoomMessage message;
        if (isForbidden) {
            MemberForbidMicMessage.Builder builder = new MemberForbidMicMessage.Builder();
            roomTarget = mConfigurationManager.copyRoomInfo(builder);

            message = builder
                    .setUser(forbiddenUser)
                    .setDisabledMicTime(disabledMicTime)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .build();
        } else {
            MemberForbidMicCanceledMessage.Builder builder = new MemberForbidMicCanceledMessage.Builder();
            roomTarget = mConfigurationManager.copyRoomInfo(builder);

            message = builder
                    .setUser(forbiddenUser)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .build();
        }
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
            modified = true;
        }
        return modified;
    }

    /**
     * 聊天禁止某人发言
     *
     * @param forbiddenChatUser
     * @param isForbidden          是否禁言
     * @param disabledChatTime
     * @return
     */
    public boolean modifyMemberForbiddenChat(BaseUserEntity forbiddenChatUser, boolean isForbidden, long disabledChatTime) {
        // Same shape as the mic version, for chat.
        if (forbiddenChatUser == null) {
            return false;
        }
        boolean modified = false;
        String roomTarget;
        AbsRoomMessage message;
        if (isForbidden) {
            MemberForbidChatMessage.Builder builder = new MemberForbidChatMessage.Builder();
            roomTarget = mConfigurationManager.copyRoomInfo(builder);

            message = builder
                    .setUser(forbiddenChatUser)
                    .setDisabledChatTime(disabledChatTime)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .build();
        } else {
            MemberForbidChatCanceledMessage.Builder builder = new MemberForbidChatCanceledMessage.Builder();
            roomTarget = mConfigurationManager.copyRoomInfo(builder);

            message = builder
                    .setUser(forbiddenChatUser)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .build();
        }
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
            modified = true;
        }
        return modified;
    }

    /**
     * 修改本地系统信息
     *
     * @param targetId
     * @param nickname
     * @param statusServer
     */
    public void modifyMemberLocalSysMessage(String targetId, String nickname, long statusServer) {
        // Uses the caller's time instead of the local server clock.
        MemberLocalSysMessage.Builder builder = new MemberLocalSysMessage.Builder(targetId, nickname);
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);

        MemberLocalSysMessage message = builder
                .setSendTime(statusServer)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .build();
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
        }
    }

    /**
     * 踢出某人
     *
     * @param kickUserResponseEntity
     */
    public boolean modifyKickUserMessage(KickUserResponseEntity kickUserResponseEntity) {
        // The kick reason code is mapped with KickedReasonEnum.look before sending.
        boolean modified = false;
        if (kickUserResponseEntity != null) {
            if (kickUserResponseEntity.assertSelfNonNull()) {
                RoomKickedMessage.Builder builder = new RoomKickedMessage.Builder()
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setKickedReason(RoomKickedMessage.KickedReasonEnum.look(kickUserResponseEntity.getKickedReason()))
                        .setUser(kickUserResponseEntity.getUser())
                        .setMemberNum(kickUserResponseEntity.getMemberNum());
                String roomTarget = mConfigurationManager.copyRoomInfo(builder);

                builder.setSendTime(TimeFormat.getServerTimeMillisByLocal());
                RoomKickedMessage message = builder.build();
                if (message != null && message.isValid()) {
                    IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * 本地发送送礼物消息到礼物消息管理器
     *
     * @param user
     * @param taskId
     * @param giftEntity
     * @param sendGiftMode
     * @param sendTime
     */
    public void modifyLocalFanciedSendGiftMessage(BaseUserEntity user,
                                                  String taskId,
                                                  SketchyPresentEntity giftEntity,
                                                  RewardEntity rewardEntity,
                                                  RoomConfig.RoomSendGiftMode sendGiftMode,
                                                  long sendTime) {
        // Shows a gift locally without sending any IM message; the group id from copyRoomInfo is
        // ignored.
        BaseUserConfig userConfigIns = BaseUserConfig.ins();
        if (user != null) {
            if (giftEntity != null) {
                if (giftEntity.assertSelfNonNull()) {
                    // Times below 1500000000000L are rejected, so callers must pass milliseconds.
                    if (sendTime < 1500000000000L) {
                        return;
                    }
                    if (userConfigIns != null) {
                        // Gifts to all mics are skipped in this local path.
                        if (sendGiftMode == RoomConfig.RoomSendGiftMode.SEND_ALL_MIC) {
                            return;
                        }

                        BaseUserEntity sender = userConfigIns.newUserEntity();
                        OtherGiftMessage.Builder builder = new OtherGiftMessage.Builder()
                                .setTaskId(taskId)
                                .setGift(giftEntity)
                                .setReward(rewardEntity)
                                .setTarget(user)
                                .setPriority(3)
                                .setSendMode(sendGiftMode);
                        mConfigurationManager.copyRoomInfo(builder);
                        builder
                                .setSender(sender)
                                .setSendTime(sendTime);
                        OtherGiftMessage message = builder.build(MessageFactory.instance());
                        if (message != null && message.isValid()) {
                            // Shown only when the task is the first mic task or the grab manager's
                            // current task.
                            if (mMembersAndMicSequenceManager.isFirstTask(taskId) ||
                                    (mGoldenMelodyGrabManager != null && mGoldenMelodyGrabManager.isCurrentTask(message.getTaskId()))) {
                                mGiftManager.processPriorGiftMessageWithoutCheckCriticalHit(message);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 批量送礼、收礼
     *
     * @param multiSendGiftsResponseEntity
     */
    public void modifyMultiSendGiftMessage(MultiSendGiftsResponseEntity multiSendGiftsResponseEntity) {
        // Critical hits and statistics are processed locally before the message goes to the room,
        // and an incomplete response is ignored.
        if (multiSendGiftsResponseEntity != null) {
            if (multiSendGiftsResponseEntity.assertSelfNonNull()) {
                OtherMultiGiftMessage.Builder builder = new OtherMultiGiftMessage.Builder(multiSendGiftsResponseEntity);
                String roomTarget = mConfigurationManager.copyRoomInfo(builder);

                builder
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(multiSendGiftsResponseEntity.getSendTime());
                OtherMultiGiftMessage message = builder.build(MessageFactory.instance());

                mGiftManager.processMultiGiftMessageCriticalHit(message);
                mRoomStatisticsModule.processGiftMessage(message);

                IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
            }
        }
    }

    /**
     * 房间周榜
     *
     * @param weekRankings 周榜变化信息
     */
    public void modifyRoomWeekRankingMessage(JSONArray weekRankings) {
        if (weekRankings == null) {
            return;
        }
        // The message is built and sent without a null check.
        RoomWeekRankingMessage.Builder builder = new RoomWeekRankingMessage.Builder()
                .setRankings(weekRankings);
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);

        builder
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal());
        RoomWeekRankingMessage message = builder.build();
        if (message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
        }
    }

    /**
     * 修改通用提示消息
     *
     * @param subType 消息子类型
     * @param text    消息内容
     * @return
     */
    public boolean modifyRoomCommonMessage(int subType, String text) {
        // Plain-text overload.
        return modifyRoomCommonMessage(subType, text, null);
    }

    /**
     * 修改通用提示消息 (多语言)
     *
     * @param subType 消息子类型
     * @param text    消息内容
     * @return
     */
    public boolean modifyRoomCommonMessage(int subType, MultiLanguageString text) {
        // Multi-language overload.
        return modifyRoomCommonMessage(subType, null, text);
    }

    /**
     * 修改通用提示消息
     *
     * @param subType           消息子类型
     * @param text              消息内容
     * @param multiLanguageText 多语言文案
     * @return
     */
    public boolean modifyRoomCommonMessage(int subType, String text, MultiLanguageString multiLanguageText) {
        boolean modified = false;
        RoomCommonMessage.Builder builder;
        // Non-empty text wins. Otherwise multi-language text with content is used, and if neither
        // is set the message is built from the empty text.
        if (!TextUtils.isEmpty(text)) {
            builder = new RoomCommonMessage.Builder(subType, text);
        } else if (multiLanguageText != null && multiLanguageText.hasContent()) {
            builder = new RoomCommonMessage.Builder(subType, multiLanguageText);
        } else {
            builder = new RoomCommonMessage.Builder(subType, text);
        }
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);

        RoomCommonMessage message = builder
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .build();
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithTransferSelf(roomTarget, message);
            modified = true;
        }
        return modified;
    }

    /**
     * 修改上下麦原因
     *
     * @param removeMicQueueResponseEntity
     * @param reasons                      下麦原因列表
     */
    public boolean modifyMicRemoveReasonMessage(RemoveMicQueueResponseEntity removeMicQueueResponseEntity, List<MicqueueRemoveReasonEntity> reasons) {
        boolean modified = false;
        // Needs a reason list and a response with a task; whether the current singer was removed
        // comes from the response.
        if (reasons != null) {
            if (removeMicQueueResponseEntity != null && removeMicQueueResponseEntity.getTask() != null) {
                MicQueueUserEntity user = removeMicQueueResponseEntity.getTask();
                MemberMicQueueDeleteReasonMessage.Builder builder = new MemberMicQueueDeleteReasonMessage.Builder(user, reasons, removeMicQueueResponseEntity.isRemovedCurrent());
                String roomTarget = mConfigurationManager.copyRoomInfo(builder);

                MemberMicQueueDeleteReasonMessage message = builder
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                        .build();
                if (message != null && message.isValid()) {
                    IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * 修改进入房间后的进度更新
     *
     * @param rate 加载进度值
     */
    public boolean modifyGoldenMelodyGrabRoomResourceDownloadProgress(int rate) {
        boolean modified = false;
        // Negative rates are rejected before anything is built.
        if (rate < 0) {
            return false;
        }
        GoldenMelodyRoomResourceProgressMessage.Builder builder = new GoldenMelodyRoomResourceProgressMessage.Builder();
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);

        GoldenMelodyRoomResourceProgressMessage message = builder
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                .setRate(rate)
                .build();
        if (message != null && message.isValid()) {
            IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
            modified = true;
        }
        return modified;
    }

    /**
     * 修改伴奏歌词
     *
     * @param accompanyId 房间伴奏Id
     * @param lyricUrl      歌词地址
     */
    public void modifyMicAccompanyLyricMessage(String accompanyId, String lyricUrl) {
        // Needs both ids; it is sent without a validity check.
        if (accompanyId != null && lyricUrl != null) {
            MicAccompanyLyricMessage.Builder builder = new MicAccompanyLyricMessage.Builder(accompanyId, lyricUrl);
            String roomTarget = mConfigurationManager.copyRoomInfo(builder);
            builder
                    .setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal());
            MicAccompanyLyricMessage message = builder.build();
            IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
        }
    }

    /**
     * 低延时变更通知
     * @param accompanyId  歌曲id
     * @param sketchyId     简谱id
     * @param isBothSing    是否全奏当前歌曲
     */
    public void modifyDuetLowLatencyModeChangedMessage(String accompanyId, boolean sketchyId, boolean isBothSing) {
        // Only a null accompaniment id is rejected.
        if (accompanyId == null) {
            return;
        }
        MicDuetLowLatencyChangedMessage.Builder builder = new MicDuetLowLatencyChangedMessage.Builder(accompanyId, sketchyId, isBothSing);
        String roomTarget = mConfigurationManager.copyRoomInfo(builder);
        builder
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal());
        MicDuetLowLatencyChangedMessage message = builder.build();
        IMManagerParty.instance().sendMessageWithoutTransferSelf(roomTarget, message);
    }

    /**
     * 订阅消息列表(聊天、礼物、通知、上下麦等)
     */
    public Subscription subscribeChatMessages(boolean needAllMessages,
                                              ChatMessagesManager.ChatMessagesSubscriber subscriber) {
        // Every subscribe method delegates to the sub-manager that owns the data.
        return mChatMessagesManager.subscribeChatMessages(needAllMessages, subscriber);
    }

    /**
     * 订阅消息发送状态变化
     */
    public Subscription subscribeChatMessagesResponse(ChatMessagesManager.ChatMessagesResponseSubscriber subscriber) {
        return mChatMessagesManager.subscribeChatMessagesResponse(subscriber);
    }

    /**
     * 订阅语音席位变化
     */
    public Subscription subscribeVoiceSeats(VoiceSeatsManager.VoiceSeatsSubscriber subscriber) {
        return mVoiceSeatsManager.subscribeVoiceSeats(subscriber);
    }

    /**
     * 订阅房间用户列表
     */
    public Subscription subscribeRoomMembers(VariationalSubscriber<MembersUserEntity> subscriber) {
        return mMembersAndMicSequenceManager.subscribeMembers(subscriber);
    }

    public  Subscription subscribeGoldenMelodyRoomMembers(GoldenMelodyRoomMembersManager.GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber, int maxSizeBuffer){
        final GoldenMelodyGrabManager goldenMelodyGrabManager = mGoldenMelodyGrabManager;
        // Returns an EmptySubscription outside grab mode, so callers can always unsubscribe.
        if(goldenMelodyGrabManager != null) {
            return goldenMelodyGrabManager.subscribeMembers(subscriber, maxSizeBuffer);
        }else{
            return new EmptySubscription();
        }
    }

    /**
     * Subscribe
     */
    public Subscription subscribeGiftMessages(UpdatedFixedSubscriber<GiftMessagesObservable.GiftMessageInterface> subscriber) {
        return mGiftManager.subscribeGiftMessages(subscriber);
    }

    public Subscription subscribeGiftRewardCriticalHit(GiftMessagesManager.GiftRewardCriticalHitSubscriber subscriber) {
        return mGiftManager.subscribeGiftRewardCriticalHit(subscriber);
    }

    public Subscription subscribeTreasureBoxMessages(TreasureBoxManager.TreasureBoxSubscriber subscriber) {
        return mTreasureBoxManager.subscribe(subscriber);
    }

    public Subscription subscribeSingerChanged(MembersAndMicSequenceManager.SingerChangedSubscriber subscriber) {
        return mMembersAndMicSequenceManager.subscribeSingerChanged(subscriber);
    }

    public Subscription subscribeRoomInformation(ConfigurationManager.RoomInformationChangedSubscriber subscriber) {
        return mConfigurationManager.subscribeRoomInfoChanged(subscriber);
    }

    public Subscription subscribeRoomAnimations(RoomAnimationManager.RoomAnimationSubscriber subscriber) {
        return mRoomAnimationManager.subscribe(subscriber);
    }

    public Subscription subscribeMicSequence(MembersAndMicSequenceManager.MicSequenceChangedSubscriber subscriber) {

        return mMembersAndMicSequenceManager.subscribeMicSequence(subscriber);
    }

    public Subscription subscribeGoldenMelodyMessage(GoldenMelodyGrabManager.GoldenMelodyGrabSubscriber subscriber) {
        final GoldenMelodyGrabManager goldenMelodyGrabManager = mGoldenMelodyGrabManager;
        // Returns null outside grab mode, unlike the members variant, so callers must check.
        return (goldenMelodyGrabManager == null)?null:goldenMelodyGrabManager.subscribe(subscriber);
    }

    @Override
    public void onExtChatNotifyOfUnreadChatMessageCountChanged(long chatId, long unreadMessageCount, long unreadPrivateChatMessageCount, long unreadGroupMessageCount, long unreadSystemMessageCount, long unreadAtMeMsgCount, long unreadOtherMessageCount, int type) {
        // chatId is dropped. The listener's seven slots receive total, private, group, system,
        // at-me and other counts, followed by type widened to long.
        final IRoomListener listener = mIRoomListener;
        if (listener != null) {
            listener.onNotifyOfUnreadChatMessageCountChanged(
                    unreadMessageCount,
                    unreadPrivateChatMessageCount,
                    unreadGroupMessageCount,
                    unreadSystemMessageCount,
                    unreadAtMeMsgCount,
                    unreadOtherMessageCount,
                    type);
        }
    }

    public boolean modifyImageChatMessage(String url, int width, int height) {
        // Builds an image message with an empty placeholder alongside the given URL, uploads it,
        // and sends it to the group only after the upload succeeds.
        long sendTime = TimeFormat.getServerTimeMillisByLocal();
        BaseUserConfig baseUserConfig = BaseUserConfig.ins();

        UserExtraEntity.Builder userExtraEntityBuilder = baseUserConfig.buildMessageUserExtraEntity(mConfigurationManager.getRoomType());

        MemberImageChatMessage message = MessageFactory.instance().reuseRoomChatImageMessage(2, sendTime,
                mConfigurationManager.getRoomId(),
                mConfigurationManager.getRoomCode(),
                mConfigurationManager.getRoomType().type,
                baseUserConfig.newUserEntity(),
                baseUserConfig.getChatLocation(),
                baseUserConfig.getUserDressPendantUri(),
                mConfigurationManager.getIdentity().chatMessageRoleValue,
                baseUserConfig.buildChatFamilyEntity(mConfigurationManager.getFamilyId()),
                baseUserConfig.buildChatFamilyRoleEntity(mConfigurationManager.getFamilyId()),
                userExtraEntityBuilder.build(),
                url, "", width, height);
        boolean sue = false;

        if (message != null && message.isValid()) {
            message.setState((byte) 2);
            // The first runnable sends the message after a successful upload. The second runs on
            // upload failure and adds the message to the local chat list.
            imageUpload(message, new Runnable() {
                @Override
                public void run() {
                    IMManagerParty.instance().sendRoomChatMessage(
                            mConfigurationManager.getGroupId(),
                            message, new IMManagerParty.IChatListener() {
                                @Override
                                public void onStateChanged(String key, AbsRoomChatMessage message) {
                                    onMemberChatMessageResponse(message);
                                }
                            });
                }
            }, new Runnable() {
                @Override
                public void run() {
                    processGroupTextChatMessage(message, true, true);
                }
            }, new ChatImageUploadUtils.IUploadFailedListener() {
                @Override
                public void onUploadFailed(int errorCode, String errorMsg) {
                    // The user's VIP level does not allow sending this image
                    if (errorCode == 130031) {
                        final IRoomListener listener = mIRoomListener;
                        if (listener != null) {
                            listener.onReceivedVipLevelNot(errorMsg);
                        }
                    }
                }
            });
            // True once the upload has started; the send result arrives later through the chat
            // response handler.
            sue = true;
        }

        return sue;
    }

    private void imageUpload(MemberImageChatMessage message,
                             final Runnable successRunnable, final Runnable failedRunnable,
                             final ChatImageUploadUtils.IUploadFailedListener listener) {
        // A new ChatImageUploadUtils per upload builds the callback and uploads under the "room"
        // tag with the current group id.
        ChatImageUploadUtils utils = new ChatImageUploadUtils();
        FileUploadCallback callback = utils.getFileUploadCallback(message, successRunnable, failedRunnable, listener);
        utils.imageUpload("room", message, mConfigurationManager.getGroupId(), callback);
    }

    /**
     * Receive notification
     */
    @Override
    public void onNotify(Object sender, int messageId, Object... parameter) {
        // Only messages whose first parameter is a valid AbsRoomMessage are handled; others are
        // ignored.
        if (parameter != null && parameter.length > 0) {
            if (parameter[0] instanceof AbsRoomMessage) {

                final AbsRoomMessage message = (AbsRoomMessage) parameter[0];

                if (!message.isValid()) {
                    return;
                }

                try {

                    // Messages from another room take a restricted path. Only follows, broadcasts
                    // of the same room type, matching treasure boxes and the global notices in the
                    // second switch are handled, and then the method returns.
                    if (!mConfigurationManager.isSameRoom(message.getRoomId(), message.getRoomCode(), message.getRoomType())) {
                        switch (messageId) {
                            case 1044:
                                onRoomFollowed((OtherFollowedMessage) message);
                                break;
                            case 1048:
                                if (mConfigurationManager.isSameRoomType(message.getRoomType())) {
                                    mMessageTransformer.transformBroadcastMessage(message);
                                }
                                break;
                            case 1070:
                                // A treasure box from another room is shown only when its showType
                                // list includes the current room type; an empty or null list shows
                                // nothing.
                                String[] showType = ((RoomTreasureBoxAppearMessage) message).getShowType();
                                boolean isMatchType = false;
                                if (showType != null && showType.length > 0) {
                                    RoomConfig.RoomTypeEnum roomType = mConfigurationManager.getRoomType();
                                    if (roomType != null) {
                                        for (String type : showType) {
                                            if (TextUtils.equals(type, roomType.type)) {
                                                isMatchType = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if(isMatchType) {
                                    mMessageTransformer.transformBroadcastMessage(message);
                                }
                                break;
                        }

                        // These ids apply whichever room sent them, so they run for every message
                        // from another room.
                        switch (messageId) {
                            case 1047:
                                onRoomRechargeResult((OtherRechargeMessage) message);
                                break;
                            case 1053:
                                onLevelUpgradeMessage((LevelUpgradeMessage) message);
                                break;
                            case 1054:
                                onCharmRewardMessage((CharmRewardMessage) message);
                                break;
                            case 1091:
                                onSystemSettingsMessage((SystemSettingsMessage) message);
                                break;
                            case 1096:
                                if (mConfigurationManager.isSameRoomType(message.getRoomType())) {
                                    mMessageTransformer.transformBroadcastMessage(message);
                                }
                                break;
                            case 1072:
                                if (mConfigurationManager.isSameRoomType(message.getRoomType())) {
                                    mMessageTransformer.transformBroadcastMessage(message);
                                }
                                break;
                            case 1121: {
                                final IRoomListener listener = mIRoomListener;
                                if (listener != null) {
                                    listener.onReceivedPromoRedPacketAppearMessage((PromoRedPacketAppearMessage) message);
                                }
                                break;
                            }
                            case 1123: {
                                boolean isOpen = ((RoomTreasureCaptchaChangedMessage) message).isTreasureCaptchaOn();
                                final IRoomListener listener = mIRoomListener;
                                if (listener != null) {
                                    listener.onReceiveRoomTreasureCaptchaChanged(isOpen);
                                }
                                break;
                            }
                            case 1125: {
                                BecomeYachtMessage becomeYachtMessage = (BecomeYachtMessage) message;
                                final IRoomListener listener = mIRoomListener;
                                if (listener != null) {
                                    listener.onReceivedUserBecomeYacht(
                                            becomeYachtMessage.getUser(),
                                            becomeYachtMessage.getBecomeYachtLevel());
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        return;
                    }

                    // Messages for the current room go to their handler by id. A wrong cast is
                    // caught below and logged, not rethrown.
                    switch (messageId) {
                        case 1024:
                            onRoomEnter((RoomEnterMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1025:
                            onRoomQuit((RoomQuitMessage) message);
                            break;
                        case 1027:
                            onRoomRoomKicked((RoomKickedMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1028:
                        case 1029:
                        case 1030:
                            onRoomAdminChangeMessage(message);
                            break;
                        case 1026:
                            onRoomInfoChangedMessage((RoomInfoChangedMessage) message);
                            break;
                        case 1031:
                        case 1032:
                        case 1033:
                        case 1084:
                            onRoomMicQueueChanged((MicQueueAbstractMessage) message);
                            break;
                        case 1034:
                            onRoomSingerChanged((MicSingerChangedMessage) message);
                            break;

                        case 1066:
                            onMicSingerChangedRemindMessage((MicSingerChangedRemindMessage) message);
                            break;

                        case 1126:
                            onRoomDuetChanged((MicDuetChangedMessage) message);
                            break;
                        case 1127:
                            onPreInviteDuetDeputyFullInformation((MicPreInviteDuetDeputyFullInformationMessage) message);
                            break;

                        case 1039:
                            // Group chat received from IM is always shown with both flags true.
                            processGroupTextChatMessage((AbsRoomChatMessage) message, true, true);
                            break;
                        case 1035:
                            onRoomForbidChatChanged((MemberForbidChatMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1036:
                            onRoomForbidChatChanged((MemberForbidChatCanceledMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1037:
                            onRoomForbidMicChanged((MemberForbidMicMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1038:
                            onRoomForbidMicChanged((MemberForbidMicCanceledMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1090:
                            processGroupStickerChatMessage((RoomChatStickerMessage) message);
                            break;
                        case 1040:
                        case 1041:
                        case 1042:
                            onRoomToolsVoteChanged((ToolsVotesAbstractMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1046:
                            onRoomSingResult((OtherSingResultMessage) message);
                            break;
                        case 1045:
                            onRoomGiftMessage((OtherGiftMessage) message);
                            break;


                        case 1069:
                            onRoomWeekRankingMessage((RoomWeekRankingMessage) message);
                            break;

                        case 1068:
                            onOtherMultiGiftMessage((OtherMultiGiftMessage) message);
                            break;
                        case 1055:
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1067:
                            onRoomStreamConfigChangedMessage((RoomStreamConfigChangedMessage) message);
                            break;

                        case 1044:
                            onRoomFollowed((OtherFollowedMessage) message);
                            break;
                        case 1070:
                            onRoomTreasureBoxAppearMessage((RoomTreasureBoxAppearMessage) message);
                            break;
                        case 1071:
                            onRoomTreasureBoxFinishMessage((RoomTreasureBoxFinishMessage) message);
                            break;
                        // Room Notice
                        case 1072:
                            mMessageTransformer.transformGroupMessage(message);
                            // Types 1 and 2 update the stored notice only when there is no
                            // multi-language text.
                            RoomCommonMessage roomCommonMessage = (RoomCommonMessage) message;
                            if (roomCommonMessage.getType() == 1
                                    || roomCommonMessage.getType() == 2) {
                                if (roomCommonMessage.getMultiText() != null
                                        && roomCommonMessage.getMultiText().hasContent()) {
                                    //Do not handle
                                } else {
                                    processRoomNoticeUpdateMessage(roomCommonMessage);
                                }
                            }
                            break;

                        case 1073:
                            onMicQueueDeleteReasonMessage((MemberMicQueueDeleteReasonMessage) message);
                            break;
                        case 1086:
                            onMicAccompanyLyricMessage((MicAccompanyLyricMessage) message);
                            break;

                        case 1048:
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        // Red Envelope
                        case 1096:
                            mRedPackageManager.processRedPacketAppearMessage((RoomRedPacketAppearMessage) message);
                            mMessageTransformer.transformGroupMessage(message);
                            break;
                        case 1097:
                            mRedPackageManager.processRedPacketDisappearMessage((RoomRedPacketDisappearMessage) message);
                            break;
                        case 1122:
                            mRedPackageManager.promoRedPacketDisappearMessage((RoomPromoRedPacketDisappearMessage) message);
                            break;
                        case 1128:
                            processDuetApplyMessage((RoomDuetApplyMessage) message);
                            break;
                        case 1129:
                            processDuetInviteMessage((RoomDuetInviteMessage) message);
                            break;
                        case 1130:
                            processDuetModeChangedMessage((MicDuetModeChangedMessage) message);
                            break;
                        case 1131:
                            processDuetInviteReceiptMessage((RoomDuetInviteReceiptMessage) message);
                            break;
                        case 1133:
                            processDuetPreInviteMessage((RoomDuetPreInviteMessage) message);
                            break;
                        case 1134:
                            processDuetLowLatencyChangedMessage((MicDuetLowLatencyChangedMessage) message);
                            break;
                        case 1135:
                            processMicQueueChangedMessage((MicQueueChangedMessage) message);
                            break;
                        case 1136:
                            processGroupAccompanyShareChatMessage((MemberAccompanyShareMessage) message);
                            break;
                        case 1137:
                            processGroupAccompanyGroupShareChatMessage((MemberAccompanyGroupShareMessage) message);
                            break;
                        case 1093:
                            processGoldenMelodyOwnerComplainVoteMessage((GoldenMelodyRoomGrabComplainVoteMessage) message);
                            break;
                        case 1094:
                            processGoldenMelodyOwnerComplainConfigUpdateMessage((GoldenMelodyGrabVoteConfigUpdateMessage) message);
                            break;
                        case 1139:
                            processPreloadDressMessage((MemberPreloadDressMessage) message);
                            break;
                    }
                } catch (ClassCastException e) {

                    LogUtil.e("RoomManager", "message cast exception:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Enter the room
     */
    private void onRoomEnter(final RoomEnterMessage message) {

        // Animations and the listener see every entry, including the user's own. Member tracking
        // skips the logged-in user.
        final BaseUserEntity user = message.getSender();

        if (user != null) {
            mRoomAnimationManager.handleEnterRoomMessage(message);
            final IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onReceiveRoomEnterMessage(user, message.getSendTime());
            }

            if (!BaseUserConfig.ins().isLogin(user.getUserId())) {
                // Skip the current user's own entry

                final GoldenMelodyGrabManager goldenMelodyGrabManager = mGoldenMelodyGrabManager;
                if(isGoldenMelodyMode && goldenMelodyGrabManager != null){
                    goldenMelodyGrabManager.processRoomEnterMessage(message);
                }else{
                    // The member count grows only when the members manager reports the entry as
                    // accepted.
                    if (mMembersAndMicSequenceManager.processRoomEnterMessage(message)) {
                        mConfigurationManager.insRoomMemberCount();
                    }
                }
            }
        }


    }

    private void onRoomQuit(RoomQuitMessage msg) {
        GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
        if (isGoldenMelodyMode && grabManager != null) grabManager.processRoomQuitMessage(msg);
        else {
            // The count is reduced before the members manager reads it, so it receives the value
            // after the quit.
            mConfigurationManager.decRoomMemberCount();
            mMembersAndMicSequenceManager.processRoomQuitMessage(msg, mConfigurationManager.getMemberCount());
            mChatMessagesManager.processRoomQuitMessage(msg);
        }
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onReceivedRoomQuitMessage(msg.getSender());
    }

    private void onRoomRoomKicked(RoomKickedMessage msg) {
        GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
        if (isGoldenMelodyMode && grabManager != null) grabManager.processRoomKickedMessage(msg);
        else {
            // 因重新登录被踢出时，不减少房间人数
            if (msg.getKickedReason() != RoomKickedMessage.KickedReasonEnum.RELOGIN) mConfigurationManager.decRoomMemberCount();
            // The count passed on is the value after any decrement above.
            mMembersAndMicSequenceManager.processRoomKickedMessage(msg, mConfigurationManager.getMemberCount());
        }
        // A kick without a reason is not reported to the listener.
        RoomKickedMessage.KickedReasonEnum reason = msg.getKickedReason();
        if (reason != null) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onReceivedRoomKickedMessages(reason, msg.getUser(), msg.getSender(), msg.getForbiddenReleaseTime(), msg.getSendTime());
            }
        }
    }

    private void onRoomAdminChangeMessage(AbsRoomMessage msg) {
        // Admin add, delete and sort go to the matching configuration handler; any other type is
        // ignored.
        if (msg instanceof RoomManagerAddMessage) mConfigurationManager.processRoomAdminAddMessage((RoomManagerAddMessage) msg);
        else if (msg instanceof RoomManagerDeleteMessage) mConfigurationManager.processRoomAdminDeleteMessage((RoomManagerDeleteMessage) msg);
        else if (msg instanceof RoomManagerSortMessage) mConfigurationManager.processRoomAdminSortMessage((RoomManagerSortMessage) msg);
    }

    private void onRoomInfoChangedMessage(RoomInfoChangedMessage msg) {
        mConfigurationManager.processRoomInfoChangedMessage(msg);
    }

    private void onRoomMicQueueChanged(MicQueueAbstractMessage msg) {
        mMembersAndMicSequenceManager.processMicSequenceChangedMessage(msg);
        // The listener hears about the queue length only when it actually changed.
        int count = msg.getMicQueueLen();
        boolean isChanged = mConfigurationManager.updateMicSequenceCount(count);
        IRoomListener listener = mIRoomListener;
        if (isChanged && listener != null) listener.onMicSequenceCountChanged(count);
    }

    private void onRoomSingerChanged(final MicSingerChangedMessage msg) {
        LastTaskEntity lastTaskEntity = msg.getOldTask();
        // The outgoing task's compere accompaniment is recorded as stopped with reason "kicked".
        if (lastTaskEntity != null) statisticsCompereUsedDurationByAnchorRemoved(lastTaskEntity.getTaskId(), false);
        MicQueueUserEntity need = null;
        boolean isSelfSinger = false, isMyselfSinging = false;
        String groupId = null, activityTaskId = null;
        mAudioEngineManager.setCheckPushStreamState(msg.hasCheckBadName());
        mAudioEngineManager.setStreamLowLatencyMode(msg.isLowLatencyMode());
        ArrayList<MicQueueUserEntity> mics = msg.getMicQueue();
        // Compere mode follows the new first entry. If that entry is the logged-in user, its task
        // and the group id are passed to the listener.
        if (mics != null && mics.size() > 0 && (need = mics.get(0)) != null) {
            isSelfSinger = need.isCompere() || need.isDefaultAccompany();
            isMyselfSinging = BaseUserConfig.ins().isLogin(need.getUserId());
            if (isMyselfSinging) {
                activityTaskId = need.getTaskId();
                groupId = mConfigurationManager.getGroupId();
            }
        }
        mAudioEngineManager.setSingCompereMode(isSelfSinger);
        mVoiceSeatsManager.processSingerChangedMessage(msg);
        mMembersAndMicSequenceManager.processSingerChangedMessage(msg);
        int count = msg.getMicQueueLen();
        boolean countIsChanged = mConfigurationManager.updateMicSequenceCount(count);
        IRoomListener listener = mIRoomListener;
        if (listener != null) {
            if (countIsChanged) listener.onMicSequenceCountChanged(count);
            if (isMyselfSinging) listener.onReceivedMicSingerChangedToSelfMessage(groupId, msg.getRoomId(), msg.getRoomCode(), activityTaskId, msg.getSendTime());
        }
        // 用户进行唱歌切换后，礼物展示需要被清空
        synchronized (mGiftManager) {
            // Gift display is cleared on every singer change, under the gift manager's lock.
            mGiftManager.reset();
        }
    }

    private void onRoomDuetChanged(MicDuetChangedMessage msg) {
        CurrentDuetDeputyUserEntity duetUser = msg.getCurrentDuetDeputyUser();
        // Statistics track the current deputy's duet id and user; without a deputy they get null
        // and 0.
        if (duetUser != null) mRoomStatisticsModule.updateDuetSectionStatisticsModule(msg.getTaskId(), duetUser.getDuetId(), duetUser.getUserId());
        else mRoomStatisticsModule.updateDuetSectionStatisticsModule(msg.getTaskId(), null, 0);
        mMembersAndMicSequenceManager.processDuetChangedMessage(msg);
        // 存在上一位合唱副唱时，清除其礼物展示
        if (msg.getPreDuetDeputyUser() != null)
            mGiftManager.clearPreDeputyGiftMessages();
    }

    private void onPreInviteDuetDeputyFullInformation(MicPreInviteDuetDeputyFullInformationMessage msg) {
        mMembersAndMicSequenceManager.processPreInviteDuetDeputyFullInformationMessage(msg);
    }

    private void onRoomForbidChatChanged(MemberForbidChatMessage msg) {
        mConfigurationManager.processForbiddenChatMessage(msg);
    }

    private void onRoomForbidChatChanged(MemberForbidChatCanceledMessage msg) {
        mConfigurationManager.processForbiddenChatCanceledMessage(msg);
    }

    private void onRoomForbidMicChanged(MemberForbidMicMessage msg) {
        mConfigurationManager.processForbiddenMicMessage(msg);
    }

    private void onRoomForbidMicChanged(MemberForbidMicCanceledMessage msg) {
        mConfigurationManager.processForbiddenMicCanceledMessage(msg);
    }

    private void onRoomToolsVoteChanged(ToolsVotesAbstractMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onToolOfVoted(msg);
    }

    private void onRoomFollowed(OtherFollowedMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onFollowed(msg.getUser(), msg.getMessage());
    }

    private void onRoomSingResult(OtherSingResultMessage msg) {
        mRoomStatisticsModule.processSingResultMessage(msg);
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onGiftStatistics(msg);
    }

    private void onRoomRechargeResult(OtherRechargeMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onRechargeResult(msg);
    }

    private void onRoomGiftMessage(OtherGiftMessage msg) {
        BaseUserEntity need = null;
        // The gift target is the first mic entry when the task ids match. Only when there is no
        // first entry is the grab singer tried; a first entry with another task drops the gift.
        MicQueueUserEntity first = mMembersAndMicSequenceManager.getFirstMicSequence();
        if (first != null) {
            if (TextUtils.equals(first.getTaskId(), msg.getTaskId())) need = first;
            else need = null;
        } else {
            GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
            if (grabManager != null) {
                GoldenMelodyGrabUserEntity grabUserEntity = grabManager.getCurrentSongSinger();
                if (grabUserEntity != null) {
                    String taskId = grabUserEntity.provideTaskId();
                    if (TextUtils.equals(taskId, msg.getTaskId()))
                        need = grabUserEntity;
                    else
                        need = null;
                }
            }
        }
        if (need != null) {
            // In limiter mode the listener gets the gift and any critical hit; otherwise the gift
            // manager processes it under its lock.
            if (isLimiterMode) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) listener.onReceivedGiftInLimiterMode(msg);
                checkGiftRewardCriticalHitInLimiterMode(msg);
            } else synchronized (mGiftManager) {
                mGiftManager.processOtherGiftMessage(msg, need);
            }
        }
    }

    private void onLevelUpgradeMessage(LevelUpgradeMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onReceiveLevelUpgradeMessage(msg.getUser(), msg.getLevelInfo(), msg.getSendTime(), msg.getKdNum());
    }

    private void onCharmRewardMessage(CharmRewardMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) {
            listener.onReceiveCharmReward(msg.getSender(), msg.getRewards(), msg.getAnimationId(), msg.getCharmNum(), msg.getNoticeText());
        }
    }

    /**
     * Every chat entry point locks mChatMessagesManager, so IM threads and local sends do not
     * interleave.
     */
    private void processGroupTextChatMessage(AbsRoomChatMessage<?> msg, boolean isShowMember, boolean isShowEnter) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processGroupTextChatMessage(msg, isShowMember, isShowEnter);
        }
    }

    private void processGroupStickerChatMessage(RoomChatStickerMessage msg) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processGroupStickerChatMessage(msg);
        }
    }

    private void processGroupAccompanyShareChatMessage(MemberAccompanyShareMessage msg) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processGroupAccompanyShareChatMessage(msg);
        }
    }

    private void processGroupAccompanyGroupShareChatMessage(MemberAccompanyGroupShareMessage msg) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processGroupAccompanyGroupShareChatMessage(msg);
        }
    }

    private void processBroadcastTextChatMessage(MemberChatMessage msg, boolean isShowMember, boolean isShowEnter) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processBroadcastTextChatMessage(msg, isShowMember, isShowEnter);
        }
    }

    private void onMemberChatMessageResponse(AbsRoomChatMessage message) {
        synchronized (mChatMessagesManager) {
            mChatMessagesManager.processChatMessageResponse(message);
        }
    }

    private void onMicSingerChangedRemindMessage(MicSingerChangedRemindMessage msg) {
        // Reminders older than 15 000 ms on the server clock are ignored entirely.
        if (TimeFormat.getServerTimeMillisByLocal() - msg.getSendTime() < 15 * 1000) {
            MicQueueUserEntity need = null;
            LastTaskEntity lastTaskEntity = msg.getOldTask();
            if (lastTaskEntity != null) statisticsCompereUsedDurationByAnchorRemoved(lastTaskEntity.getTaskId(), false);
            mAudioEngineManager.setCheckPushStreamState(msg.hasCheckBadName());
            mMembersAndMicSequenceManager.processSingerChangedRemindMessage(msg);
            ArrayList<MicQueueUserEntity> mics = msg.getMicQueue();
            // Only the logged-in user in first position gets a remind callback with its task id.
            if (mics != null && mics.size() > 0 && (need = mics.get(0)) != null && BaseUserConfig.ins().isLogin(need.getUserId())) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) listener.onReceivedMicQueueRemind(need.getTaskId());
            }
        }
    }

    private void onRoomStreamConfigChangedMessage(RoomStreamConfigChangedMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onRoomStreamConfigChanged(msg.getStreamConfig());
    }

    private void onOtherMultiGiftMessage(OtherMultiGiftMessage msg) {
        // In limiter mode only critical hits and the raw message reach the listener.
        if (isLimiterMode) {
            checkMultiGiftRewardCriticalHitInLimiterMode(msg);
            IRoomListener listener = mIRoomListener;
            if (listener != null) listener.onReceivedMultiGiftInLimiterMode(msg);
        } else {
            mRoomStatisticsModule.processGiftMessage(msg);
            // A grab manager, when present, is used instead of the mic queue, even if its singer
            // does not match.
            GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
            if (grabManager != null) {
                GoldenMelodyGrabUserEntity grabUserEntity = grabManager.getCurrentSongSinger();
                if (grabUserEntity != null && msg.getTaskId().equals(grabUserEntity.provideTaskId())) {
                    synchronized (mGiftManager) {
                        mGiftManager.processOtherMultiGiftMessage(msg, grabUserEntity);
                    }
                }
            } else {
                MicQueueUserEntity first = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (first != null && msg.getTaskId().equals(first.getTaskId())) {
                    synchronized (mGiftManager) {
                        mGiftManager.processOtherMultiGiftMessage(msg, first);
                    }
                }
            }
        }
    }

    private void onRoomWeekRankingMessage(RoomWeekRankingMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onRoomWeekRankingMessage(msg);
    }

    private void onRoomTreasureBoxAppearMessage(RoomTreasureBoxAppearMessage msg) {
        // Checks the room again before choosing the limiter or manager path.
        if (msg != null && msg.isValid() && mConfigurationManager.isSameRoom(msg.getRoomId(), msg.getRoomCode(), msg.getRoomType())) {
            if (isLimiterMode) {
                IRoomListener listener = mIRoomListener;
                if (listener != null) listener.onReceivedTreasureBoxAppearMessageInLimiterMode(msg);
            } else {
                synchronized (mTreasureBoxManager) {
                    if (mTreasureBoxManager != null) mTreasureBoxManager.processTreasureBoxAppearedMessage(msg);
                }
            }
        }
    }

    private void onRoomTreasureBoxFinishMessage(RoomTreasureBoxFinishMessage msg) {
        if (isLimiterMode) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) listener.onReceivedTreasureBoxFinishMessageInLimiterMode(msg);
        } else {
            synchronized (mTreasureBoxManager) {
                // In limiter mode the finish goes to the listener; otherwise the treasure box
                // manager handles it under its lock.
                if (mTreasureBoxManager != null) mTreasureBoxManager.processTreasureBoxFinishedMessage(msg);
            }
        }
    }

    private void onMicQueueDeleteReasonMessage(MemberMicQueueDeleteReasonMessage msg) {
        BaseUserEntity user = msg.getUser();
        // Reported only when the removed user is the logged-in user.
        if (BaseUserConfig.ins().isLogin(user.getUserId())) {
            IRoomListener listener = mIRoomListener;
            if (listener != null) {
                listener.onReceivedDeleteMicReasonMessage(msg.getSender(), msg.getReason(), msg.isSinger(), msg.getTime());
            }
        }
    }

    private void onMicAccompanyLyricMessage(MicAccompanyLyricMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onReceivedMicAccompanyLyricMessage(msg.getTaskId(), msg.getLyric());
    }

    private void onSystemSettingsMessage(SystemSettingsMessage msg) {
        // Invalid settings are ignored; valid ones update the configuration before the listener
        // sees them.
        if (msg != null && msg.isValid()) {
            mConfigurationManager.processSystemSettingsMessage(msg);
            IRoomListener listener = mIRoomListener;
            if (listener != null) listener.onReceivedSystemSettings(msg);
        }
    }

    private void processGoldenMelodyOwnerComplainVoteMessage(GoldenMelodyRoomGrabComplainVoteMessage msg) {
        IRoomListener listener = mIRoomListener;
        if (listener != null) listener.onGoldenMelodyOwnerComplainVoteMessage(msg.getComplainId(), msg.getComplainUserId(), msg.getExpiresTime(), msg.getComplainVoteText(), msg.getTargetUser());
    }

    /**
     * Handles the server result of requestMicSequence. It can switch threads with Task:
     * TAG_THREAD_PROCESS for background work, the others posted to the UI.
     */
    private  class innerRequestMicSequenceListener implements MicSequenceData.IRequestMicSequenceListener,ITaskHandler{
        private final int TAG_THREAD_PROCESS = 1;// 线程处理
        private final int TAG_SHOW_NO_LYRICS = 2;//显示无歌词对话框
        private final int TAG_RESULT= 3;// 请求结果处理
        private final int TAG_DELETE = 4;// 删除点歌任务

        /**
         * Held weakly so a pending request does not keep an Activity alive; every use checks for
         * null.
         */
        private final WeakReference<Context> mContext;
        private final IMicSequenceListener mMicSequenceListener;

        private innerRequestMicSequenceListener(Context context , IMicSequenceListener listener)
        {
            mContext = new WeakReference<>(context);
            mMicSequenceListener = listener;
        }

        @Override
        public void onFail(int retCode, String retMessage)
        {
            // A caller returning true from onFail takes over the error display.
            final IMicSequenceListener l = mMicSequenceListener;
            if(l != null && l.onFail(retCode , retMessage))
                return;

            // 这几种错误码用对话框提示，其余用 Toast
            if(retCode != 110006 && retCode != 110005
                    && retCode != 140030 && retCode != 140031)
            {
                ToastUtils.showText(retMessage);
            }
            else
            {
                // The listed codes use a dialog, but only for an Activity context; otherwise a
                // toast is shown, or nothing if the context is gone.
                final Context context = mContext.get();
                if(context == null)
                    return;

                if(context instanceof Activity)
                    DialogHint.make(DialogConfig.Type.Cancelable, (Activity) context, retMessage ,  R.string.confirm, null).show();
                else
                    ToastUtils.showText(retMessage);
            }
        }

        @Override
        public void onSuccess(final String roomUserId, final String roomId, final String roomKey, final AppendOrPriorMicQueueResponseEntity micQueueResponseEntity, final AccompanyInfo songInfo)
        {
            // An empty room user id or a missing response is ignored.
            if(TextUtils.isEmpty(roomUserId) || micQueueResponseEntity == null)
            {
                return;
            }
            // The task is cached as the user's own before any thread hop, so queue updates that
            // arrive meanwhile already know it.
            final MicQueueUserEntity task = micQueueResponseEntity.getTask();

            // 预先存入等待队列缓存
            RoomManager.this.mMembersAndMicSequenceManager.appendOwnMicSequenceCache(task.getTaskId(), songInfo == null ? 0 : songInfo.getBeatId());

            // 如果播放权已经分配给自己，需要启动网络断线检测计时器
            if(micQueueResponseEntity.isFirst())
            {
                // When the song went straight to first position, the network instability countdown
                // starts for its task.
                RoomManager.this.mMembersAndMicSequenceManager.startOwnMicNetworkInstabilityTimeCountDown(task.getTaskId());
            }

            // On the main thread the rest moves to a background Task; off it, the work runs
            // directly.
            if(Looper.myLooper() == Looper.getMainLooper())
                new Task(TAG_THREAD_PROCESS , this , roomUserId , roomId , roomKey , micQueueResponseEntity , songInfo).postToBackground();
            else
                onThreadProcess(roomUserId , roomId , roomKey , micQueueResponseEntity , songInfo);
        }

        private void onThreadProcess(final String roomUserId, final String roomId, final String roomKey, final AppendOrPriorMicQueueResponseEntity micQueueResponseEntity, final AccompanyInfo songInfo)
        {
            // The room must still match, otherwise the result is dropped.
            if(!RoomManager.this.mConfigurationManager.isSameRoom(roomUserId, roomId , roomKey) || micQueueResponseEntity == null)
                return;

            final RoomConfig.RoomSingCountMode roomMode = RoomManager.this.mConfigurationManager.provideSingCountMode();

            final boolean isFirstMicSequence = micQueueResponseEntity.isFirst();
            if(!isFirstMicSequence)
            {
                // For a queued song with a non-zero beat id and no local lyric file, ONE mode
                // notifies the listener and other modes show a dialog.
                File file = new File(songInfo.getLocKsc());
                if(songInfo.getBeatId() != 0 && !file.exists())
                {
                    if(roomMode == RoomConfig.RoomSingCountMode.ONE)
                    {
                        IRoomListener l = RoomManager.this.mIRoomListener;
                        if (l != null)
                            l.onRequestMicSequenceNoLyricsForGeneralMode();
                    }
                    else
                    {
                        new Task(TAG_SHOW_NO_LYRICS , this).postToUI();
                    }
                }
            }
            else// 开放播放权处理
            {
                IRoomListener l = RoomManager.this.mIRoomListener;
                if (l != null)
                {
                    // First position is reported to the listener before the success callback.
                    l.onRequestedFirstMicSequence(micQueueResponseEntity.getTask());
                }
            }

            if(isFirstMicSequence)
            {
                new Task(TAG_RESULT , this , true , roomMode).postToUI();
            }
            else
            {
                // Only a queued song is broadcast as a mic queue append; first position is not.
                RoomManager.this.modifyMicSequenceAppend(micQueueResponseEntity);

                final MicQueueUserEntity needCheckTask = RoomManager.this.mMembersAndMicSequenceManager.getFirstMicSequence();
                // The record permission is checked when nobody is first or someone else is.
                // Failure posts TAG_DELETE to remove the task again.
                if(needCheckTask == null || !BaseUserConfig.ins().isLogin(needCheckTask.getUserIdString()))
                {
                    RoomManager.this.mAudioPermissionManager.check(mContext.get(), new AudioPermissionManager.AsyncResultListener() {
                        @Override
                        public void onSuccess()
                        {
                            new Task(TAG_RESULT , innerRequestMicSequenceListener.this , isFirstMicSequence , roomMode).postToUI();
                        }

                        @Override
                        public void onFail()
                        {
                            new Task(TAG_DELETE , innerRequestMicSequenceListener.this , micQueueResponseEntity.getTask()).postToUI();
                        }
                    });
                }
                else
                {
                    new Task(TAG_RESULT , this , isFirstMicSequence , roomMode).postToUI();
                }
            }
        }

        @Override
        public void handler(Task task, int tag, Object[] attach)
        {
            switch (tag)
            {
                case TAG_THREAD_PROCESS:
                    // All five attachments must have the expected types, so a null songInfo fails
                    // the instanceof check and ends processing here.
                    if(attach == null || attach.length != 5 || !(attach[0] instanceof String) || !(attach[1] instanceof String)|| !(attach[2] instanceof String)|| !(attach[3] instanceof AppendOrPriorMicQueueResponseEntity) || !(attach[4] instanceof AccompanyInfo))
                        return;

                    onThreadProcess((String)attach[0], (String)attach[1] , (String)attach[2] , (AppendOrPriorMicQueueResponseEntity)attach[3] , (AccompanyInfo)attach[4]);

                    return;

                case TAG_SHOW_NO_LYRICS:
                    final Context context = mContext.get();
                    if(context == null)
                        return;

                    if(context instanceof Activity)
                        DialogHint.make(DialogConfig.Type.Cancelable, (Activity) context, R.string.no_lyrics ,  R.string.confirm, null).show();

                    return;

                case TAG_RESULT:
                    // Needs exactly a Boolean and a sing count mode. The success toast is shown
                    // even without a listener.
                    if(attach == null || attach.length != 2 || !(attach[0] instanceof Boolean) || !(attach[1] instanceof RoomConfig.RoomSingCountMode))
                        return;

                    final IMicSequenceListener l = mMicSequenceListener;
                    if(l != null)
                        l.onSuccess((Boolean) attach[0], (RoomConfig.RoomSingCountMode) attach[1]);

                    ToastUtils.showText(R.string.room_order_song_succeed);
                    return;

                case TAG_DELETE:
                    // Removes the task on the server, then drops it from the own-task cache.
                    final MicQueueUserEntity curTask = (MicQueueUserEntity)attach[0];

                    // 下麦
                    String taskId = curTask.getTaskId();
                    RoomManager.this.removeMicSequenceByPermissionDenied(mContext.get(), taskId);
                    RoomManager.this.mMembersAndMicSequenceManager.removeOwnMicSequenceCache(taskId);
                    return;
            }
        }
    }

    private void processGoldenMelodyOwnerComplainConfigUpdateMessage(GoldenMelodyGrabVoteConfigUpdateMessage message)
    {
        // A new ComplainConfigInfo replaces the stored one.
        mConfigurationManager.updateComplainConfigInfo(new ComplainConfigInfo(message.isSwitchOn() , message.getExpireDuration() , message.getComplainText()));
    }

    private void processRoomNoticeUpdateMessage(RoomCommonMessage message)
    {
        mConfigurationManager.updateRoomNotice(message);
    }

    private void processDuetApplyMessage(RoomDuetApplyMessage message)
    {
        mMembersAndMicSequenceManager.processDuetApplyMessage(message);
    }

    private void processDuetInviteMessage(RoomDuetInviteMessage message)
    {
        BaseUserEntity inviteUser = message.getInviteUser();
        // Duet invites and pre-invites are processed only when the invited user is the logged-in
        // user.
        if(inviteUser == null || !inviteUser.assertSelfNonNull() || !BaseUserConfig.ins().isLogin(inviteUser.getUserId()))
            return;

        mMembersAndMicSequenceManager.processDuetInviteMessage(message);
    }

    private void processDuetPreInviteMessage(RoomDuetPreInviteMessage message)
    {
        BaseUserEntity inviteUser = message.getInviteUser();
        if(inviteUser == null || !inviteUser.assertSelfNonNull() || !BaseUserConfig.ins().isLogin(inviteUser.getUserId()))
            return;

        mMembersAndMicSequenceManager.processDuetPreInviteMessage(message);
    }

    private void processMicQueueChangedMessage(MicQueueChangedMessage message)
    {
        mMembersAndMicSequenceManager.processMicQueueChanged(message);
    }

    private void processDuetInviteReceiptMessage(RoomDuetInviteReceiptMessage message)
    {
        mMembersAndMicSequenceManager.processDuetInviteReceiptMessage(message);
    }

    private void processDuetModeChangedMessage(MicDuetModeChangedMessage message)
    {
        mMembersAndMicSequenceManager.processDuetModeChangedMessage(message);
    }

    private void processDuetLowLatencyChangedMessage(MicDuetLowLatencyChangedMessage message)
    {
        mMembersAndMicSequenceManager.processDuetLowLatencyChangedMessage(message);
    }

    private void processPreloadDressMessage(MemberPreloadDressMessage message)
    {
        mMembersAndMicSequenceManager.processPreloadDress(message);
    }

    private void checkGiftRewardCriticalHitInLimiterMode(OtherGiftMessage message)
    {
       // Only a reward level of 2 with a complete sender reaches the listener.
       final int reward = message.getRewardLevel();
       // 2 为暴击奖励
       if(reward != 2)
           return;

        final BaseUserEntity user = message.getSender();
        if(user == null || !user.assertSelfNonNull())
            return;

        final IRoomListener l = mIRoomListener;
        if(l != null)
        {
            l.onGiftRewardCriticalHitInLimiterMode(
                    message.getSendTime(), reward
                    , user.getUserId(), user.getNickname()
                    , message.getRewardMultiple(), message.getRewardKdNum(), message.getIntegral(), message.getBombBatter());
        }
    }

    private void checkMultiGiftRewardCriticalHitInLimiterMode(OtherMultiGiftMessage message)
    {
        // Each level-2 reward in every gift fires its own callback, so two gifts with one such
        // reward each give two callbacks. Any exception in the loop is swallowed.
        final BaseUserEntity user = message.getSender();
        final ArrayList<SketchyPresentMultiMessageEntity> entities = message.getGifts();
        try
        {
            for(SketchyPresentMultiMessageEntity entity : entities)
            {
                List<RewardEntity> rewards = entity.getReward();
                for(RewardEntity reward : rewards)
                {
                    int rewardLevel = reward.getLevel();
                    if(rewardLevel != 2)
                        continue;

                    if(user == null || !user.assertSelfNonNull())
                        continue;

                    final IRoomListener l = mIRoomListener;
                    if(l != null)
                    {
                        l.onGiftRewardCriticalHitInLimiterMode(
                                message.getSendTime(), rewardLevel
                                , user.getUserId(), user.getNickname()
                                , reward.getMultiple(), reward.getKdNum(), reward.getIntegral(), reward.getBombBatter());
                    }
                }
            }
        }
        catch (Exception e){}
    }

    /**
     * Returns null on empty input, an empty decryption, a JSON error, a missing host object, or an
     * empty live RTMP, hub or title.
     */
    private ChannelBean parseChannel(String channelOriginDataBase64)
    {
        if (TextUtils.isEmpty(channelOriginDataBase64))
            return null;

        // Decrypts with the key from AppConfig.signAES().
        String local = new AESUtils().des(channelOriginDataBase64,AppConfig.signAES());
        if (!TextUtils.isEmpty(local)) {
            char[] chars = local.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] > 0) {
                    builder.append(chars[i]);
                }
            }
            try {
                ChannelBean bean = new ChannelBean(builder.toString());

                // Missing fields are thrown as NullPointerException so they fall into the same
                // catch as parse errors.
                if(TextUtils.isEmpty(bean.getHosts().getLive().getRtmp()))
                    throw new NullPointerException("rtmp is empty");

                if (TextUtils.isEmpty(bean.getHub()))
                    throw new NullPointerException("hun is empty");

                if (TextUtils.isEmpty(bean.getTitle()))
                    throw new NullPointerException("title is empty");

                return bean;
            }
            catch (NullPointerException | JSONException e)
            {
                return null;
            }
        } else {
            return null;
        }
    }

    private void handleResidualGroupQuit(String groupId)
    {
        // A join failure is reported only when the left group is the current IM group.
        if (TextUtils.isEmpty(groupId))
        {
            return;
        }
        if (mConfigurationManager.isSameIMGroup(groupId))
        {
            final IRoomListener l = mIRoomListener;
            if(l != null)
                l.onJoinRoomFail();
        }
    }

    public void setHighTrackModel(GiftConfigEntity entity)
    {
        // A null config leaves the gift model unchanged.
        if(entity == null) return;
        mGiftManager.setHighTrackModel(entity.getOrdinary(), entity.getSpecial(), entity.getSpecialPrice(), entity.getSpecialNum(), entity.getQueueNum());
    }

    /**
     * Single room observer set by subscribeRoomMessages. Parameter names here do not always match
     * what callers pass; see the notes below.
     */
    public interface IRoomListener
    {
        void onIMConnected();
        void onIMConnecting();

        void onJoinRoomSuccess(String groupId);
        void onJoinRoomFail();

        void onNotifyIPChanged(String message);
        /**
         * Callers pass total, private, group, system, at-me and other counts, followed by the chat
         * type.
         */
        void onNotifyOfUnreadChatMessageCountChanged(long unreadChat , long unreadSystem, long unreadGroup , long unreadPrivate , long unreadAt , long unreadLike, long unreadOther);

        void onReceiveRoomEnterMessage(BaseUserEntity member , long time);
        /**
         * onLevelUpgradeMessage passes the send time as number and kdNum as time.
         */
        void onReceiveLevelUpgradeMessage(BaseUserEntity member, LevelUpNotificationEntity notification ,long number,long time);
        /**
         * The second argument is the message text from OtherFollowedMessage.
         */
        void onFollowed(BaseUserEntity member , String nickname);
        void onReceivedUserBecomeYacht(BaseUserEntity member , int vipLevel);
        void onReceiveCharmReward(BaseUserEntity member, List<LevelAndCharmRewardEntity> levels , int levelInfoFlag, long time, MultiLanguageString extraMessage);
        void onReceivedVipLevelNot(String message);
        /**
         * Callers pass the reason, the kicked user, the sender, the ban release time and the send
         * time.
         */
        void onReceivedRoomKickedMessages(RoomKickedMessage.KickedReasonEnum reason, BaseUserEntity from , BaseUserEntity to , long kiledTime, final long banTime);
        void onReceivedRoomQuitMessage(BaseUserEntity member);
        void onReceivedTrtcConfigMismatched();

        /**
         * 房间流配置更新
         * @param information 配置信息
         */
        void onRoomStreamConfigChanged(final StreamConfigEntity information);

        /**
         * 请求点歌位，开放权限 回调
         */
        void onRequestedFirstMicSequence(final MicQueueUserEntity user);
        /**
         * 点歌后本地缺少歌词文件且房间为 ONE 模式时回调
         */
        void onRequestMicSequenceNoLyricsForGeneralMode();

        /**
         * The AudioEngineManager callback passes the task id, mode, increase flag, lyric, service
         * position, user position and sing duration.
         */
        void onSingStart(String roomId , RoomConfig.SingModeEnum singMode , boolean isAlternation , NewLyricInfo lyricInfo , int voteId , int songTime , int duration);
        void onSingCompereStart();
        void onSingCompereFinish(boolean force);
        /**
         * Solo progress passes total, service and user positions; duet anchor progress passes
         * total, section count and nearest position.
         */
        void onSingProgressChanged(int curMillisecond, int broadcastDuration , int line);
        void onSingMixMusicFinish();

        void onAudioModeChangedDuringAudioFocusLoss(int audioMode);

        void onDuetDeputySingStart(final String roomId, final RoomConfig.SingModeEnum mode, NewLyricInfo lyricInfo, int voteId);
        void onDuetDeputySingPrepared();
        void onDuetDeputySingProgressChanged(int curMillisecond, int broadcastDuration , int line);
        /**
         * Receives the task id, the total section count and the completed section count.
         */
        void onDuetAnchorReachedNewSectionWithInterval(String roomId, int anchorSingerSectionIndex , int preludeInterval);
        /**
         * Receives the task id, duet session id, total sections and completed sections.
         */
        void onDuetDeputyReachedNewSectionWithInterval(String roomId, String targetSingStartMusicIndexString, int deputySingerSectionIndex, int preludeInterval);

        void onDuetNewSectionSingStartCharacterDetermined(String roomId, LyricDuetSection section, boolean audioPlayer, int voicePartIndex);

        /**
         * Receives the current anchor id, deputy id and both scores.
         */
        void onDuetSingerChanged(int curSinger, int preSinger, int musicIndex, int voicePartIndex);
        void onDuetSectionSingCharacterChanged(String roomId, LyricDuetSection section, int character, int singer);

        /**
         * Receives the user id whose push ended.
         */
        void onRemoteSingerPushEnd(int moveReason);
        void onDuetDeputySingFinish(MicSequenceData.MoveReasonEnum reason);
        void onSingFinish(MicSequenceData.MoveReasonEnum reason);
        void onDeleteMicByPermissionDenied();

        void onReceivedMicAccompanyLyricMessage(final String taskId, final String lyric);

        void onReceivedDeleteMicReasonMessage(final BaseUserEntity operator, List<MicqueueRemoveReasonEntity> reason, boolean deleteMySelf , long deleteTimeInMillions);

        void onRechargeResult(OtherRechargeMessage message);
        void onReceivedGiftInLimiterMode(OtherGiftMessage message);
        void onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage message);
        void onReceivedPromoRedPacketAppearMessage(PromoRedPacketAppearMessage message);
        void onReceivedTreasureBoxAppearMessageInLimiterMode(RoomTreasureBoxAppearMessage message);
        void onReceivedTreasureBoxFinishMessageInLimiterMode(RoomTreasureBoxFinishMessage message);
        void onReceiveRoomTreasureCaptchaChanged(boolean captcha);

        void onSaveSingRecordSucceed();
        void onSaveSingRecordFailed(@WorkInfoModel.WorkInfoFailReason final int reason);

        void onGiftStatistics(OtherSingResultMessage message);

        void onAudioFocusLoss();
        void onAudioFocusGain();

        void onReceivedSystemSettings(final SystemSettingsMessage message);

        void onGiftRewardCriticalHitInLimiterMode(long sendTime, int rewardLevel, int userId, String nickname, int rewardMultiple, int rewardKDNum, long integral, int bombBatter);
        /**
         * Receives the group id, room id, room code, task id and send time.
         */
        void onReceivedMicSingerChangedToSelfMessage(final String sectionId, final String startSingMusicIndexString, final String timeString , final String taskId , final long sectionStarTime);

        /**
         * Receives the stream type, round id and connect status.
         */
        void onStreamConnectStatusChanged(final int status , final int code , final int reason);
        /**
         * Receives the singer id, user type, song position and service position.
         */
        void onStreamSingerChanged(int singer, int sectionIndex,int start,int end);
        /**
         * Receives total duration, service position, user position and duration, or the finished
         * section count for duets.
         */
        void onPlayProgressChanged(int currentMillisecond,int broadcastDuration,int musicIndex,int voicePartIndex);
        /**
         * Receives the reminded task id.
         */
        void onReceivedMicQueueRemind(final String nickname);

        void onStartSingError(int errCode, String message);
        /**
         * Receives the move reason, task id and duet id.
         */
        void onStartDuetError(MicSequenceData.MoveReasonEnum reason, final String startTime, final String userId);

        void onRoomWeekRankingMessage(RoomWeekRankingMessage message);
        /**
         * Receives the complaint id, complaining user id, expiry time, text and target user.
         */
        void onGoldenMelodyOwnerComplainVoteMessage(int voteId , final int result , final int count, final MultiLanguageString text , final BaseUserEntity sender);
        void onToolOfVoted(ToolsVotesAbstractMessage message);

        /**
         * 麦序发生变动
         */
        void onMicSequenceCountChanged(final int micQueueCount);
    }
}
