package com.pelnoren.chunk.controller.activity.room.model;

import android.os.Message;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.PushStreamRecordEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import java.util.List;

/**
 * Room model that turns room, configuration and mic-sequence callbacks into numbered messages on
 * mHandler. Each listener method only packs its arguments and posts them, so the handler decides
 * the thread the work runs on; with no handler set every event is dropped, except the
 * network-instability timeout.
 */
public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener, ConfigurationManager.RoomInformationChangedSubscriber, MembersAndMicSequenceManager.SingerChangedSubscriber, MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

    private InnerHandler mHandler;

    private NormalRoomPushStreamParams mPushAnchorStreamParams;
    private NormalRoomPushStreamParams mPushDeputyStreamParams;
    private PushStreamRecordEntity mPushStreamRecord;

    /**
     * -1 means duet half mode is off. Any other value is the position, in the same units as the
     * progress callbacks, where this singer's half ends.
     */
    private int duetHalfModeEndTimeMillis = -1;
    /**
     * One-shot flag: once progress reaches duetHalfModeEndTimeMillis, message 150 is posted and
     * the flag is cleared, so the notice goes out only once until it is set again.
     */
    private boolean notifyPushStreamReachedDuetHalfMode = false;

    @Override
    public void onSingProgressChanged(int audioTaskId, int duration, int position) {
        // The push record is updated for its own task id even when that task is no longer the
        // saved one, so the record keeps the last known position and duration of its own task.
        if (mPushStreamRecord != null && mPushStreamRecord.audioTaskId == audioTaskId) {
            mPushStreamRecord.position = position;
            mPushStreamRecord.duration = duration;
        }
        // Progress from any other audio task is stale and must not move the anchor stream or the
        // UI.
        if (audioTaskId != provideSavedAudioTaskId()) {
            return;
        }
        if (mPushAnchorStreamParams == null) {
            return;
        }
        mPushAnchorStreamParams.setProgress(position);
        if (mHandler != null) {
            // in duet half mode the end of the half is reported in place of the duration
            boolean half = duetHalfModeEndTimeMillis != -1;
            // The args array comes from mRecyclePool with three slots: position, the end to
            // display, and the real duration. For example, in half mode with an end of 60000 and a
            // duration of 200000, the handler gets {position, 60000, 200000}.
            Object[] args = mRecyclePool.provide(3);
            args[0] = position;
            args[1] = half ? duetHalfModeEndTimeMillis : duration;
            args[2] = duration;
            mHandler.sendMessage(Message.obtain(mHandler, 19, args));
            // The flag is checked before the position, so after the first crossing later progress
            // ticks past the end post nothing more.
            if (half && notifyPushStreamReachedDuetHalfMode) {
                if (position >= duetHalfModeEndTimeMillis) {
                    notifyPushStreamReachedDuetHalfMode = false;
                    mHandler.sendMessage(Message.obtain(mHandler, 150));
                }
            }
        }
    }

    @Override
    public void onDuetDeputySingPrepared() {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 16, 17, 1));
        }
    }

    @Override
    public void onDuetDeputySingStart(String accompanyUrl, RoomConfig.SingModeEnum mode, NewLyricInfo lyric, int audioTaskId) {
        saveCurrentLyric(lyric);
        // Start time and progress begin at -1 and 0. The first progress callback fills in the
        // start time, which marks the moment the deputy's accompaniment actually began.
        mPushDeputyStreamParams = new NormalRoomPushStreamParams(accompanyUrl, lyric, mode, 0, -1, audioTaskId, -1);
    }

    @Override
    public void onDuetDeputySingProgressChanged(int audioTaskId, int duration, int position) {
        if (audioTaskId != provideSavedAudioTaskId()) {
            return;
        }
        // Read once into a local so the checks and updates below all act on the same params
        // object, even if the field is replaced while this method runs.
        final NormalRoomPushStreamParams params = mPushDeputyStreamParams;
        if (params == null) {
            return;
        }
        // A start time of -1 means no progress has arrived yet for this stream. The first tick
        // records its position as the accompaniment start and posts the started state (16 with 17
        // and 2) exactly once.
        if (params.getAccompanyStartTimeMillis() == -1) {
            params.setAccompanyStartTimeMillis(position);
            if (mHandler != null) {
                mHandler.sendMessage(Message.obtain(mHandler, 16, 17, 2));
            }
        }
        params.setProgress(position);
        // Same layout as the anchor progress, but sent as message 140 so the handler can tell
        // deputy progress from anchor progress.
        if (mHandler != null) {
            // in duet half mode the end of the half is reported in place of the duration
            boolean half = duetHalfModeEndTimeMillis != -1;
            Object[] args = mRecyclePool.provide(3);
            args[0] = position;
            args[1] = half ? duetHalfModeEndTimeMillis : duration;
            args[2] = duration;
            mHandler.sendMessage(Message.obtain(mHandler, 140, args));
            if (half && notifyPushStreamReachedDuetHalfMode) {
                if (position >= duetHalfModeEndTimeMillis) {
                    notifyPushStreamReachedDuetHalfMode = false;
                    mHandler.sendMessage(Message.obtain(mHandler, 150));
                }
            }
        }
    }

    @Override
    public void onDuetDeputySingFinish(MicSequenceData.MoveReasonEnum reason) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 16, 17, 4));
            // The finished state is always posted. The move reason is sent separately only when
            // one was given.
            if (reason != null) {
                mHandler.sendMessage(Message.obtain(mHandler, 18, reason));
            }
        }
    }

    @Override
    public void onDuetSingerChanged(int audioTaskId, int newSingerId, int newSingerType, int oldSingerId) {
        // A saved task id of 0 means no task is tracked yet, so the change is accepted whatever
        // task it names. Otherwise it must match the saved task.
        int currentTaskId = provideSavedAudioTaskId();
        if (currentTaskId != 0 && audioTaskId != currentTaskId) {
            return;
        }
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(3);
            args[0] = newSingerId;
            args[1] = newSingerType;
            args[2] = oldSingerId;
            mHandler.sendMessage(Message.obtain(mHandler, 141, args));
        }
    }

    @Override
    public void onRequestMicSequenceNoLyricsForGeneralMode() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(31);
        }
    }

    @Override
    public void onSingCompereFinish(boolean success) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 46, success));
        }
    }

    @Override
    public void onSingMixMusicFinish() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(47);
        }
    }

    @Override
    public void onSaveSingRecordSucceed() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(51);
        }
    }

    @Override
    public void onSaveSingRecordFailed(int retryCountNow) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 110, retryCountNow, 0));
        }
    }

    @Override
    public void onPlayProgressChanged(int audioTaskId, int progress, int duration, int position) {
        // Same rule as onDuetSingerChanged: 0 accepts any task, and any other value must match.
        int currentTaskId = provideSavedAudioTaskId();
        if (currentTaskId != 0 && audioTaskId != currentTaskId) {
            return;
        }
        // A duration of zero or less is ignored before anything is stored, so mPullStreamDuration
        // never holds a non-positive value from this path.
        if (duration <= 0) {
            return;
        }
        mPullStreamDuration = duration;
        mPullStreamPosition = position;
        if (mHandler != null) {
            boolean started = false;
            // The started notice (16 with 18 and 2) is one-shot per singer. onNextSingerPreparing
            // re-arms it, and the first valid progress after that clears it.
            if (notifyPullStreamStarted) {
                notifyPullStreamStarted = false;
                started = true;
            }
            if (started) {
                mHandler.sendMessage(Message.obtain(mHandler, 16, 18, 2));
            }
            // Message 17 is posted on every valid tick. Its handler reads the stored
            // mPullStreamPosition and mPullStreamDuration, not the message itself.
            mHandler.sendMessage(Message.obtain(mHandler, 17));
        }
    }

    @Override
    public void onNextSingerPreparing(LastTaskEntity last, MicQueueUserEntity next, DecorationEntity nextDress, int nextHeadwearId, final StreamConfigEntity streamConfig, boolean hasNextMoreSongCanSwitch, AnchorOrDuetDeputyDressInfo nextDressInfo, int nextSingerType, boolean confirmNewWork) {
        // Re-arms the one-shot pull-stream start and finish notices for the next singer, then
        // clears the previous singer's stored pull numbers, so progress from the old stream is not
        // carried over.
        notifyPullStreamStarted = true;
        notifyPullStreamFinishing = true;

        clearCurrentPullStreamNums();
        if (mHandler != null) {
            // There are nine slots, and the handler for message 20 reads them by index, so the
            // order here must match the reader: last, next, nextDress, headwear id, stream config,
            // can-switch flag, dress info, singer type, confirm flag.
            Object[] args = mRecyclePool.provide(9);
            args[0] = last;
            args[1] = next;
            args[2] = nextDress;
            args[3] = nextHeadwearId;
            args[4] = streamConfig;
            args[5] = hasNextMoreSongCanSwitch;
            args[6] = nextDressInfo;
            args[7] = nextSingerType;
            args[8] = confirmNewWork;
            mHandler.sendMessage(Message.obtain(mHandler, 20, args));
        }
    }

    @Override
    public void onNoneNextSinger(LastTaskEntity last, StreamConfigEntity streamConfig) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = last;
            args[1] = streamConfig;
            mHandler.sendMessage(Message.obtain(mHandler, 24, args));
        }
    }

    @Override
    public void onNextDuetDeputyPreparing(MicQueueUserEntity nextSinger, CurrentDuetDeputyUserEntity duetDeputy, PreDuetDeputyUserEntity preDuetDeputy, int preDuetDeputyAction) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = nextSinger;
            args[1] = duetDeputy;
            args[2] = preDuetDeputy;
            args[3] = preDuetDeputyAction;
            mHandler.sendMessage(Message.obtain(mHandler, 134, args));
        }
    }

    @Override
    public void onReceivedPreInviteDuetDeputyFullInformation(MicQueueUserEntity nextSinger, CurrentDuetDeputyUserEntity preInviteDuetDeputy) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = nextSinger;
            args[1] = preInviteDuetDeputy;
            mHandler.sendMessage(Message.obtain(mHandler, 159, args));
        }
    }

    @Override
    public void onSingingEnded(BaseUserEntity current) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 21, current));
        }
    }

    @Override
    public void onSelfNetworkUnstable() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(22);
        }
    }

    @Override
    public void onSelfMicRemovedByThirdPartyReason(long currentTime) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 48, currentTime));
        }
    }

    @Override
    public void onSingerMismatchingByMicSequenceChanged() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(77);
        }
    }

    @Override
    public void onSyncServerMicSequenceFinishedWithoutSingerChange() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(80);
        }
    }

    @Override
    public void onMicNetworkInstabilityCheckTimeout() {
        // This event goes straight to the subscriber on the calling thread instead of through the
        // handler, so it runs even when no handler is set.
        if (mSubscriber != null) {
            mSubscriber.onMicNetworkInstabilityCheckTimeout();
        }
    }

    @Override
    public void onReceivedCurrentSongCollectStatusChanged(int status, int songId) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = status;
            args[1] = songId;
            mHandler.sendMessage(Message.obtain(mHandler, 99, args));
        }
    }

    @Override
    public void onReceivedCurrentSongLowLatencyModeChanged(boolean isLowLatencyMode, BaseUserEntity recommendUser, MicQueueUserEntity next) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(3);
            args[0] = isLowLatencyMode;
            args[1] = recommendUser;
            args[2] = next;
            mHandler.sendMessage(Message.obtain(mHandler, 157, args));
        }
    }

    @Override
    public void onReceivedDuetInvitedSelf(String inviterId, String inviterDuetInfo, BaseUserEntity currentAnchor, BaseUserEntity inviter) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = inviterId;
            args[1] = inviterDuetInfo;
            args[2] = currentAnchor;
            args[3] = inviter;
            mHandler.sendMessage(Message.obtain(mHandler, 135, args));
        }
    }

    @Override
    public void onReceivedDuetPreInvitedSelf(String inviterId, int preInviteType, String inviterDuetInfo, String roomName, String roomId, BaseUserEntity anchor, BaseUserEntity inviter) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(7);
            args[0] = inviterId;
            args[1] = preInviteType;
            args[2] = inviterDuetInfo;
            args[3] = roomName;
            args[4] = roomId;
            args[5] = anchor;
            args[6] = inviter;
            mHandler.sendMessage(Message.obtain(mHandler, 156, args));
        }
    }

    @Override
    public void onReceivedDuetPreJoinRemovedSelf(MicQueueUserEntity nextSinger, String currentDuetInfoUuid) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = nextSinger;
            args[1] = currentDuetInfoUuid;
            mHandler.sendMessage(Message.obtain(mHandler, 158, args));
        }
    }

    @Override
    public void onReceivedSelfDuetInvitedReceipt(String duetUuid, String roomName, BaseUserEntity invitee, int receipt) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = duetUuid;
            args[1] = roomName;
            args[2] = invitee;
            args[3] = receipt;
            mHandler.sendMessage(Message.obtain(mHandler, 149, args));
        }
    }

    @Override
    public void onReceivedDuetApplyAppended(String uuid, DuetAppliedUserEntity newer) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = uuid;
            args[1] = newer;
            mHandler.sendMessage(Message.obtain(mHandler, 136, args));
        }
    }

    @Override
    public void onReceivedDuetApplyUpdated(String uuid, DuetAppliedUserEntity newer) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = uuid;
            args[1] = newer;
            mHandler.sendMessage(Message.obtain(mHandler, 137, args));
        }
    }

    @Override
    public void onReceivedDuetApplyRemoved(String uuid, int userId) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = uuid;
            args[1] = userId;
            mHandler.sendMessage(Message.obtain(mHandler, 138, args));
        }
    }

    @Override
    public void onReceivedDuetAppliedUsersChanged(String roomId, boolean isDuet, BaseUserEntity changeUser, int length) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = roomId;
            args[1] = isDuet;
            args[2] = changeUser;
            args[3] = length;
            mHandler.sendMessage(Message.obtain(mHandler, 139, args));
        }
    }

    @Override
    public void onReceivedDuetDeputyRemovedButMismatchAnchor(BaseUserEntity currentSinger, PreDuetDeputyUserEntity deputy) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = currentSinger;
            args[1] = deputy;
            mHandler.sendMessage(Message.obtain(mHandler, 147, args));
        }
    }

    @Override
    public void onReceivedDuetModeChanged(String currentDuetInfoUuid, int teamType, int duetMode) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(3);
            args[0] = currentDuetInfoUuid;
            args[1] = teamType;
            args[2] = duetMode;
            mHandler.sendMessage(Message.obtain(mHandler, 148, args));
        }
    }

    @Override
    public void onSelfDuetDeputyRemovedButAnchorMismatched(MicSequenceData.MoveReasonEnum reason, BaseUserEntity realSinger) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = reason;
            args[1] = realSinger;
            mHandler.sendMessage(Message.obtain(mHandler, 154, args));
        }
    }

    @Override
    public void onAnchorBeRemoved(int authorId, String authorName, int fromType, String reason) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = authorId;
            args[1] = authorName;
            args[2] = fromType;
            args[3] = reason;
            // This builds the message with obtainMessage and sets obj afterwards. The result is
            // the same as Message.obtain(handler, what, obj).
            Message message = mHandler.obtainMessage(23);
            message.obj = args;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onMicSequenceChanged(List<MicQueueUserEntity> newSequence) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(44);
            // The list is passed by reference, so the handler sees the caller's list as it stands
            // when the message is handled.
            message.obj = newSequence;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onMembersCountMismatching() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(42);
        }
    }

    @Override
    public void onMicSequenceRemoved(int userId, String nickName, int toType, String avatar, String reason) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(5);
            args[0] = userId;
            args[1] = nickName;
            args[2] = toType;
            args[3] = avatar;
            args[4] = reason;
            Message message = mHandler.obtainMessage(39);
            message.obj = args;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onMicSequencePrior(int userId, String nickName, int fromType, String avatar, String reason) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(5);
            args[0] = userId;
            args[1] = nickName;
            args[2] = fromType;
            args[3] = avatar;
            args[4] = reason;
            Message message = mHandler.obtainMessage(40);
            message.obj = args;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onMicSequenceAutoBring(String nickName, String avatar, long currentTaskId) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(49);
            // currentTaskId is boxed as a Long, so the handler has to read slot 2 as a long, not
            // an int.
            Object[] args = mRecyclePool.provide(3);
            args[0] = nickName;
            args[1] = avatar;
            args[2] = currentTaskId;
            message.obj = args;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onMicSequenceReplaced(String nickName, AccompanyEntity oldData, AccompanyEntity newData, long neededWaitSongs) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = nickName;
            args[1] = oldData;
            args[2] = newData;
            // neededWaitSongs is boxed as a Long in slot 3.
            args[3] = neededWaitSongs;
            mHandler.sendMessage(Message.obtain(mHandler, 100, args));
        }
    }
}
