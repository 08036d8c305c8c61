package com.pelnoren.chunk.controller.activity.room.manage;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.tools.AudioEngineTools;
import com.pelnoren.chunk.controller.activity.room.tools.DuetDeputyStatistics;
import com.pelnoren.chunk.controller.activity.room.tools.RoomDuetSectionStatisticsModule;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.download.AccompanyDownloadData;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicQueueWithSingerResponseEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.RemoveMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.accompany.AudioEnginePushStreamParam;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RoomManager implements EventObserver, IMManagerPartyExtChat.IRemindChatMessageCountListener {
    private IRoomListener mIRoomListener;
    private volatile AccompanyInfo mCurrentCompereAccompany = null;
    private long mLastRequestMicSequenceTime = 0L;
    private int mLastRequestMicSequenceAccompanyInfoBeatId = Integer.MIN_VALUE;
    private final ReentrantLock mCompereAccompanyLock = new ReentrantLock();
    private final ConfigurationManager mConfigurationManager = new ConfigurationManager();
    private final StreamUrlManager mStreamUrlManager = new StreamUrlManager();
    private final RoomStatisticsModule mRoomStatisticsModule = new RoomStatisticsModule();
    private final VoiceSeatsManager mVoiceSeatsManager = new VoiceSeatsManager();
    private final NormalRoomRtcManager mNormalRoomRtcManager = new NormalRoomRtcManager();

    public static interface IMicSequenceListener {
        boolean onFail(int errCode, String errMsg);

        void onSuccess(boolean isDuet, RoomConfig.RoomSingCountMode singCountMode);
    }

    /**
     * Releasing the duet module here means a second call with the same requestId returns null. A
     * null result also comes back for tasks that never began a duet.
     */
    public HashMap<String, String> processAnchorFinished(String requestId) {
        mAudioEngineManager.clearPushStreamParams(requestId);

        RoomDuetSectionStatisticsModule mDuetModule = mRoomStatisticsModule.releaseDuetSectionStatisticsModule(requestId);
        if (mDuetModule != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("taskId", requestId);
            params.put("beatId", String.valueOf(mDuetModule.getBeatId()));
            params.put("beatSection", String.valueOf(mDuetModule.getSectionsCount()));

            AbstractMap<String, DuetDeputyStatistics> deputy = mDuetModule.getDeputyStatistics();

            JSONArray jsonArray = new JSONArray();
            for (String requestId1 : deputy.keySet()) {
                DuetDeputyStatistics mDeputy = deputy.get(requestId1);
                // Entries with a null key or null statistics are skipped rather than written as
                // empty objects.
                if ((requestId1 == null) || (mDeputy == null)) {
                    continue;
                }

                try {
                    JSONObject object = new JSONObject();
                    // The anchor's own entry, whose key equals requestId, carries no duetId; only
                    // the other participants are tagged with theirs.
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
            params.put("singStats", jsonArray.toString());


            return params;
        }

        return null;
    }

    public void syncServerData(MicQueueWithSingerResponseEntity buildServerTimeEntity) {
        // Incomplete server entities are ignored entirely, so no partial state is applied.
        if ((buildServerTimeEntity == null) || (!buildServerTimeEntity.assertSelfNonNull())) {
            return;
        }

        int newMicSequenceCount = buildServerTimeEntity.getMicQueueLen();

        // The listener is notified only when the mic queue length actually changed, not on every
        // sync.
        boolean changed = mConfigurationManager.updateMicSequenceCount(newMicSequenceCount);
        IRoomListener mIRoomListener = this.mIRoomListener;
        if (changed && (mIRoomListener != null)) {
            mIRoomListener.onMicSequenceCountChanged(newMicSequenceCount);
        }

        long currentTime = buildServerTimeEntity.getCurrentTime();
        List<VoiceSeatsUserEntity> buildSeatsUser = buildServerTimeEntity.getSeats();
        LastTaskEntity mLastTaskEntity = buildServerTimeEntity.getOldTask();

        // Seats are refreshed before the mic sequence so that the sequence sync sees seats that
        // match the same server time.
        mVoiceSeatsManager.refreshDataBySingerChanged(currentTime, buildSeatsUser, mLastTaskEntity);

        MembersAndMicSequenceManager mMembersAndMicSequenceManager = this.mMembersAndMicSequenceManager;
        if (mMembersAndMicSequenceManager != null) {
            mMembersAndMicSequenceManager.syncServerMicSequence(mLastTaskEntity, buildServerTimeEntity.getMicQueue(), buildServerTimeEntity.getMicQueueUpdateTime(), buildServerTimeEntity.getOperator(), buildServerTimeEntity.getPendant(), buildServerTimeEntity.getSingerExtraInfo(), buildServerTimeEntity.getStreamConfig(), buildServerTimeEntity.getStreamIdentifier(), buildServerTimeEntity.getLatestSingerChangeTime(), buildServerTimeEntity.getLatestDuetChangeTime());
        }
    }

    public void syncMembersList(List<MembersUserEntity> buildMembers, int total) {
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
        if ((context == null) || (mSong == null)) {
            return;
        }

        // Without a connected headset, and unless the check is set to be ignored, the request is
        // not sent. Instead a hint is shown, but only when the context is an Activity and the hint
        // text is non-empty.
        if (!(isHeadsetConnected() || hasIgnoreCheckHeadset())) {
            // 相关无耳机提示

            if (context instanceof Activity) {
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
        // A repeat request for the same beat within 800 ms of the previous one is dropped, so a
        // double tap sends only one request. A different beat always goes through, even inside the
        // window.
        if ((interval < 800) && (mLastRequestMicSequenceAccompanyInfoBeatId == mSong.getBeatId())) {
            return;
        }
        // The beat id and time are recorded before the group id check below, so a request rejected
        // for a missing group still opens the 800 ms window for that beat.
        mLastRequestMicSequenceAccompanyInfoBeatId = mSong.getBeatId();
        mLastRequestMicSequenceTime = System.currentTimeMillis();

        String requestGroupId = mConfigurationManager.getGroupId();
        // With no group id the request is not sent, but the duplicate guard above has already been
        // updated.
        if (TextUtils.isEmpty(requestGroupId)) {
            return;
        }

        MicSequenceData mMicSequenceData = new MicSequenceData();
        mMicSequenceData.requestMicSequence(context, mConfigurationManager.getRoomId(), mConfigurationManager.getRoomCode(), mConfigurationManager.getRoomTypeText(), mSong, duetParamEntity, new innerRequestMicSequenceListener(context, mIMicSequenceListener));

        AppStatusConfig mAppStatusConfig = BaseApplication.getAppStatusConfig();
        if (mAppStatusConfig != null) {
            // The accompaniment use report is sent right after the request is issued, without
            // waiting for the request to succeed.
            new AccompanyDownloadData().uploadAccompanyStartDownload(context, mSong.getBeatId(), "use",
                    "room", mAppStatusConfig.getCurrentRoomAccompanySource());
        }
    }

    public void requestReplaceSong(Context context, MicQueueUserEntity micQueueUserEntity,
                                   AccompanyInfo mSong, MicDuetParamEntity duetParamEntity,
                                   MicSequenceData.IMicSequenceReplaceSongListener mListener) {
        String roomId = mConfigurationManager.getRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        MicSequenceData mMicSequenceData = new MicSequenceData();
        mMicSequenceData.requestReplaceSong(context, roomId, micQueueUserEntity, mSong, duetParamEntity, mListener);
    }

    private void removeMicSequenceByPermissionDenied(Context context, String taskId) {

        MicSequenceData mMicSequenceData = new MicSequenceData();
        // The listener below is notified of the denial immediately and does not wait for the
        // server delete to finish. A failed delete is ignored.
        mMicSequenceData.deleteMicSequence(context, mConfigurationManager.getRoomId(), taskId, null, MicSequenceData.MoveReasonEnum.APP_NO_RECORD_PERMISSION, new MicSequenceData.IRemoveMicSequenceListener() {
            @Override
            public void onFail(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(String taskId, RemoveMicQueueResponseEntity data, List<MicqueueRemoveReasonEntity> removeUserEntityList) {
                modifyMicSequenceRemove(data);
            }
        });

        IRoomListener mIRoomListener = this.mIRoomListener;
        if (mIRoomListener != null) {
            mIRoomListener.onDeleteMicByPermissionDenied();
        }
    }

    /**
     * The pull URL is compared before and after the update, so the change flag and the stored rtmp
     * address are only touched when the pull address really differs.
     */
    private void syncStreamConfig(StreamConfigEntity entity) {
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
        // Any normal-room RTC link and duet peer are torn down before the new stream is set up.
        // startPlayAgain, stopPlay and prepareSing follow the same order.
        mNormalRoomRtcManager.disconnect();
        mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
        syncStreamConfig(entity);
        String url = mStreamUrlManager.getUrlOfPullStream();
        if (TextUtils.isEmpty(url)) {
            // With no pull URL there is nothing to play, so any sing that is still running, solo
            // or duet anchor, is stopped.
            if (mAudioEngineManager.isSingState() || mAudioEngineManager.isDuetAnchorSingState()) {
                mAudioEngineManager.stopSing();
            }
        } else {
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
        // Reading the flag also clears it. An unchanged URL resumes with playAgain, while a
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
                // The server returns the cutoff time for the delay, and it is forwarded to the mic
                // sequence manager.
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
        String pushUrl = mStreamUrlManager.getUrlOfPushStream();

        // Without a push URL, preparation stops early and the stream change flag is left set.
        if (TextUtils.isEmpty(pushUrl)) {
            return;
        }
        LogUtil.d("RoomManager", "prepareLive");
        mStreamUrlManager.clearStreamUrlChangedFlag();
        String inviteUrl1 = mStreamUrlManager.getUrlOfPullInteract1();
        String inviteUrl2 = mStreamUrlManager.getUrlOfPullInteract2();
        mAudioEngineManager.prepareSing(currentTaskId, haveAccompany, pushUrl, inviteUrl1, inviteUrl2);
    }


    public void startSing(MicQueueUserEntity userEntity, AccompanyInfo mCurAccompanyInfo, boolean isHd, boolean canWork, String branchRootId) {
        if (userEntity == null) {
            return;
        }

        // A compere may start without an accompaniment. Anyone else needs an accompaniment with a
        // non-empty local audio path, otherwise the call does nothing.
        boolean result = userEntity.isCompere() || ((mCurAccompanyInfo != null) && !TextUtils.isEmpty(mCurAccompanyInfo.getLocAudio()));
        if (!result) {
            return;
        }

        AudioEnginePushStreamParam.Builder buildEntity = new AudioEngineTools().buildAudioEngineParams(userEntity, mCurAccompanyInfo, mConfigurationManager.getSingMode(), isHd);
        if (userEntity.isCompere()) {

            // The current compere accompaniment is written under mCompereAccompanyLock and the
            // field is volatile, so readers on other threads see either the compere's
            // accompaniment or null once a non-compere starts.
            mCompereAccompanyLock.lock();
            try {
                this.mCurrentCompereAccompany = mCurAccompanyInfo;
            } finally {
                mCompereAccompanyLock.unlock();
            }

            mAudioEngineManager.sing(buildEntity.build(), null, true);
        } else {
            if (userEntity.isDuet()) {
                buildEntity.rtcController(mNormalRoomRtcManager.getRtcController());
            }

            final AudioEnginePushStreamParam pushStreamParam = buildEntity.build();
            WorkInfo workInfo = null;
            // The compere branch has already been handled above, so within this block only canWork
            // decides whether a work record is prepared. mCurAccompanyInfo is non-null here
            // because a non-compere only gets past the check at the top when it has a local audio
            // path.
            if (!userEntity.isCompere() && canWork) {
                long time = TimeFormat.getServerTimeMillisByLocal();
                MoodResourcesFileGenerator generator = new MoodResourcesFileGenerator();
                File dateParent = generator.generateMoodDraftDateFolder(time);
                // The file name is "AM" plus the server time in milliseconds plus a zero-padded
                // four-digit random value from 0 to 9998. For example, time 1700000000000 with
                // random 42 gives "AM17000000000000042.m4a". Two recordings started in the same
                // millisecond can still collide.
                File filePath = new File(dateParent, String.format(Locale.ENGLISH, "AM%1$d%2$04d.m4a", time, new Random().nextInt(9999)));
                File parent = filePath.getParentFile();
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
                workInfo.setSingStartTime(pushStreamParam.getStartTime());
                workInfo.setSingAccompanyType(pushStreamParam.getSingMode().value);
                workInfo.setIsDuet(userEntity.isDuet());

                if (!TextUtils.isEmpty(branchRootId)) {
                    workInfo.setBranchRootId(branchRootId);
                }
            }

            // Clearing happens before the audio file check, so a failed non-compere start still
            // leaves no compere accompaniment set.
            mCompereAccompanyLock.lock();
            try {
                this.mCurrentCompereAccompany = null;
            } finally {
                mCompereAccompanyLock.unlock();
            }

            // If the accompaniment file is missing on disk, nothing is sung; the listener is told
            // the sing finished for APP_ACCOMPANY_NOT_EXIST instead.
            File audioFile = new File(mCurAccompanyInfo.getLocAudio());
            if (audioFile.exists()) {
                if (userEntity.isDuet()) {
                    // Duet section statistics are only started when singing actually begins, so
                    // processAnchorFinished later finds a module only for tasks that reached this
                    // point.
                    mRoomStatisticsModule.initDuetSectionStatisticsModule(userEntity, pushStreamParam.getLyric(), mDuetSectionStatisticsCallback);
                }
                // The third argument passes whether external storage currently has space. The
                // compere path always passes true.
                mAudioEngineManager.sing(pushStreamParam, workInfo, SDCardUtils.hasSpace(false));
            } else {
                IRoomListener mIRoomListener = this.mIRoomListener;
                if (mIRoomListener != null) {
                    mIRoomListener.onSingFinish(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_NOT_EXIST);
                }
                // The path deleted is the date folder derived from the work's create time, not the
                // single .m4a path stored in workInfo.
                if (workInfo != null) {
                    MoodResourcesFileGenerator generator = new MoodResourcesFileGenerator();
                    File filePath = generator.generateMoodDraftDateFolder(workInfo.getCreateTime());
                    deleteRecordSing(filePath.getPath());
                }
            }
        }
    }
}
