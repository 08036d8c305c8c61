package com.pelnoren.chunk.controller.activity.room.manage;

import android.text.TextUtils;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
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
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.ApplicantsUserEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RemoveMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import java.util.ArrayList;
import java.util.List;

public final class RoomManager implements EventObserver, IMManagerPartyExtChat.IRemindChatMessageCountListener {
    private static volatile RoomManager instance = null;

    private final ConfigurationManager mConfigurationManager = new ConfigurationManager();
    private final StreamUrlManager mStreamUrlManager = new StreamUrlManager();
    private volatile long mLastSendStickerTimestamp;
    private final RoomStatisticsModule mRoomStatisticsModule = new RoomStatisticsModule();
    private volatile AccompanyInfo mCurrentCompereAccompany = null;

    private IRoomListener mIRoomListener;

    /**
     * 主播下麦时，统计主播的伴奏使用情况
     * @param isUser 是否由用户主动结束
     */
    public void statisticsCompereUsedDurationByAnchorRemoved(String taskId, boolean isUser){
        // Stops the accompaniment record only when the logged-in user owns the first mic slot and
        // the removed task is that slot's task. Removal of any other queued task records nothing.
        MicQueueUserEntity micSequence = mMembersAndMicSequenceManager.getFirstMicSequence();
        if(micSequence != null && BaseUserConfig.ins().isLogin(micSequence.getUserId()) && TextUtils.equals(taskId, micSequence.getTaskId())){
            AccompanyInfo info = mCurrentCompereAccompany;
            if(info != null){
                // The reason string separates a user ending the song ("userAction") from being
                // removed ("kicked"). Nothing is recorded if no compere accompaniment is currently
                // held.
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
        // On room exit the slot must also be a compere slot; no task id match is required because
        // the whole room is being left.
        if(micSequence != null && micSequence.isCompere() && BaseUserConfig.ins().isLogin(micSequence.getUserId())){
            AccompanyInfo info = mCurrentCompereAccompany;
            if(info != null){
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped("0", info.getBeatId(), info.getPartyRelationImportBeatId(), mConfigurationManager.getRoomId()
                        , micSequence.getTaskId(), "exitRoom");
            }
        }
    }

    public void playMixMusic(CompereBGSEntity entity){
        // Playback and the usage record happen only for a readable local file. A null entity, a
        // missing file or an unreadable file is ignored without any feedback.
        if(entity != null && entity.localFile.exists() && entity.localFile.canRead()){
            mAudioEngineManager.singMixMusic(entity.localFile);
            mRoomStatisticsModule.recordRoomCompereBGSUsed(entity);
        }
    }

    public void recordCompereBGSTabClicked(int categoryIndex, CompereBGSCategoryEntity entity){
        // The clicked category position is saved for every user. The click statistic itself is
        // recorded only when the logged-in user is the compere in the first mic slot.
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
        // The stream config is synced before any URL is read, so the getters below return URLs
        // derived from this entity rather than from the previous session.
        syncStreamConfig(entity);
        String pullInteract1 = mStreamUrlManager.getUrlOfPullInteract1();
        String pullInteract2 = mStreamUrlManager.getUrlOfPullInteract2();
        String pullSing = mStreamUrlManager.getUrlOfPullSing();
        String pushInteract1 = mStreamUrlManager.getUrlOfPushInteract1();
        String pushInteract2 = mStreamUrlManager.getUrlOfPushInteract2();
        // Both interact pull URLs must be present before any engine call. The push URLs and the
        // sing pull URL are not checked here and may reach the engine empty.
        if(TextUtils.isEmpty(pullInteract1) || TextUtils.isEmpty(pullInteract2) || user == null){
            return;
        }
        String interactType = user.getInteractType();
        // The two interact roles mirror each other. Each side pushes on its own interact URL and
        // pulls the sing stream plus the other side's interact URL. An interact type other than
        // "interact1" or "interact2" makes this method do nothing after the config sync.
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
        // The field is read into a local before the null check. Every other stream method
        // dereferences mAudioEngineManager directly.
        AudioEngineManager audioEngineManager = mAudioEngineManager;
        if(audioEngineManager != null){
            audioEngineManager.changeInteractAudioTaskId(audioTaskID);
        }
    }

    public void openInteractMic(){
        mAudioEngineManager.interactStartSpeak();
    }

    public void closeInteractMic(){
        mAudioEngineManager.interactFinishSpeak();
    }

    /* start ******************************************** Vie */

    public void prepareViePush(StreamConfigEntity entity){
        syncStreamConfig(entity);
        String pushUrl = mStreamUrlManager.getUrlOfPushStream();
        mAudioEngineManager.viePrepareSing(pushUrl);
    }

    public void startViePush(String pushUrl, MidiNote[] midiNotes, StreamConfigEntity entity){
        if(entity != null){
            syncStreamConfig(entity);
        }
        // vieSing reports false when the engine cannot take the new push URL in its current state.
        // The fallback re-prepares with the same config and retries once. The retry's result is
        // not checked, so a second failure passes silently.
        boolean update = mAudioEngineManager.vieSing(pushUrl, midiNotes);
        if(!update){
            // prepareViePush passes entity to syncStreamConfig even when it is null. This differs
            // from the guarded call above, which skips syncing on null.
            prepareViePush(entity);
            mAudioEngineManager.vieSing(pushUrl, midiNotes);
        }
    }

    /**
     * 开始语音PK拉流方法
     */
    public void startViePlay(StreamConfigEntity entity){
        syncStreamConfig(entity);
        // The changed-URL flag is cleared here because viePlay is about to start on the current
        // pull URL. A later check then reports only changes made after this point.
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
        // The URL manager is updated first, and the engine then receives the manager's values
        // rather than the raw arguments. Engine and manager therefore stay in agreement even if
        // update normalises or ignores some inputs.
        mStreamUrlManager.update(singPushUrl, interactPullUrl1, interactPullUrl2);
        mAudioEngineManager.changeSingPushUrl(mStreamUrlManager.getUrlOfPushStream(), mStreamUrlManager.getUrlOfPullInteract1(), mStreamUrlManager.getUrlOfPullInteract2());
    }

    public void changeInteractPushUrl(String singPushUrl, String interactPullUrl1, String interactPullUrl2){
        // Unlike changeSingPushUrl, this passes the URLs straight to the engine without storing
        // them in the URL manager. A later syncStreamConfig or getter call will not see them.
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
        // The send time uses the server-aligned clock, so local messages sort consistently with
        // messages from other members.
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
        if(msg != null && msg.isValid()){
            isSuccess = true;
            // State 2 is set before sending and before the local echo, so the list shows the
            // message in that state until the IM callback reports a new one.
            msg.setState((byte) 2);
            IMManagerParty.instance().sendRoomChatMessage(mConfigurationManager.getGroupId(), msg, new IMManagerParty.IChatListener() {
                @Override
                public void onStateChanged(String groupId, AbsRoomChatMessage chatMessage) {
                    onMemberChatMessageResponse(chatMessage);
                }
            });
            // The message is added to the local chat immediately rather than waiting for the
            // server round trip. It returns true even if the later send fails, because failure
            // comes back through onMemberChatMessageResponse.
            processGroupTextChatMessage(msg, true, true);
        }
        return isSuccess;
    }

    private String getLocalBubbleId() {
        DressDetailsInfo bubbleDecoration = BaseUserConfig.ins().getUsingBubbleDecoration();
        if (bubbleDecoration != null) {
            int decorationId = bubbleDecoration.getDecorationId();
            // Negative decoration ids are treated as "no bubble" and produce null instead of a
            // number string.
            if (decorationId >= 0) {
                return String.valueOf(decorationId);
            }
        }
        return null;
    }

    public boolean modifyStickerChatMessage(int stickerType, TextureInfo textureInfo){
        boolean isSuccess = false;
        // The sticker send time is also stored in mLastSendStickerTimestamp, which is volatile so
        // other threads read the latest send.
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
            processGroupStickerChatMessage(msg);
        }
        return isSuccess;
    }

    /**
     * 上传图片文件的回调
     */
    private FileUploadCallback getFileUploadCallback(final MemberImageChatMessage msg, final Runnable runnableForComplete){
        return new FileUploadCallback() {
            @Override
            public void onComplete(UploadResultParamEntity data) {
                ArrayList<UploadInfo> completeInfos = data.getCompleteInfo();
                // An upload that completes with no result info leaves the message without a URL.
                // The completion runnable still runs, so the resend goes out without an image URL.
                if(completeInfos.size() != 0){
                    UploadInfo info = completeInfos.get(0);
                    if(info != null){
                        msg.onUploadSucceed(info.getUrl());
                        // Progress is forced to 100 only on a usable result. Intermediate values
                        // come from onProgress, truncated to int.
                        msg.updateUploadProgress(100);
                    }
                }
                runnableForComplete.run();
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                // The float progress is cast, so 99.9 shows as 99.
                msg.updateUploadProgress((int) progress);
                LogUtil.d("imageUpload", "imageUpload： onProgress" + progress);
            }

            @Override
            public void onFailed() {
                // Failure and cancel both reset progress to 0 and mark the upload failed.
                // runnableForComplete is not run, so no resend happens.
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
                // Every coded upload error goes through the same failure path. The code and
                // message are not passed on.
                onFailed();
            }
        };
    }

    public void resendMessage(final AbsRoomChatMessage msg) {
        if (msg != null && msg.isValid()) {
            // The message is reset to state 2 and reported at once, so the UI leaves its failed
            // state before any upload or network step.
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
                // An image message without a stored URL has to be uploaded before it can be
                // resent. The resend runs from the upload's completion callback.
                if (TextUtils.isEmpty(imageChatMessage.getImageUrl())) {
                    //没有上传地址则进行图片上传，上传完成后进行重发
                    imageUpload(imageChatMessage, runnable, null, new ChatImageUploadUtils.IUploadFailedListener() {
                        @Override
                        public void onUploadFailed(int errorCode, String errorMsg) {
                            // Only error 130031 reaches the room listener as a VIP-level notice.
                            // Other upload errors are dropped here.
                            if (errorCode == 130031) {
                                // The listener is copied to a local so it cannot become null
                                // between the check and the call.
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
        if(entity != null && entity.assertSelfNonNull()){
            MicQueueDeleteMessage.Builder deleteMessage = new MicQueueDeleteMessage.Builder(entity);
            // copyRoomInfo fills the builder with the room fields and returns the group to send
            // to. It must run before build().
            String groupId = mConfigurationManager.copyRoomInfo(deleteMessage);
            MicQueueDeleteMessage msg = deleteMessage.setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
            if(msg != null && msg.isValid()){
                isSuccess = true;
                // The message is sent with transfer to self, so this client also receives it and
                // applies the queue change as other members do.
                IMManagerParty.instance().sendMessageWithTransferSelf(groupId, msg);
            }
        }
        return isSuccess;
    }

    public boolean modifyMicSequenceReplace(ReplaceMicQueueResponseEntity entity, MicQueueUserEntity replacedMicSequence){
        boolean isSuccess = false;
        // The replace message is built only when the response's task matches the slot being
        // replaced. A mismatched task id makes this method return false without sending.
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
        if(voiceSeatsTicketEntity != null && voiceSeatsTicketEntity.assertSelfNonNull()){
            VoiceSeatsJoinInviteMessage.Builder builder = new VoiceSeatsJoinInviteMessage.Builder();
            String groupId = mConfigurationManager.copyRoomInfo(builder);
            BaseUserEntity operationUser = BaseUserConfig.ins().newUserEntity();
            // The same user object serves as both sender and operator, since the inviting user is
            // the one acting.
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
        // Text must be non-empty and the operator must be complete before anything is built.
        if(!TextUtils.isEmpty(text) && self != null && self.assertSelfNonNull()){
            VoiceSeatsInviteCallbackMessage.Builder builder = new VoiceSeatsInviteCallbackMessage.Builder();
            String groupId = mConfigurationManager.copyRoomInfo(builder);
            VoiceSeatsInviteCallbackMessage msg = builder.setSender(BaseUserConfig.ins().newUserEntity())
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()).setText(text)
                    .setOperator(self).build();
            if(msg != null && msg.isValid()){
                // This is the only message here sent without transfer to self, so the local client
                // does not receive its own invite reply.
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
        if(voiceSeatsTicketEntity != null && voiceSeatsTicketEntity.assertSelfNonNull()){
            VoiceSeatsJoinAgreeMessage.Builder builder = new VoiceSeatsJoinAgreeMessage.Builder();
            String groupId = mConfigurationManager.copyRoomInfo(builder);
            BaseUserEntity operationUser = BaseUserConfig.ins().newUserEntity();
            // The agreeing user is both sender and operator. The ticket identifies whose
            // application is accepted.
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

}
