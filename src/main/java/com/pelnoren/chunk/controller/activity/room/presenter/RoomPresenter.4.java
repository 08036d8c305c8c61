package com.pelnoren.chunk.controller.activity.room.presenter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadSystemException;
import android.text.TextUtils;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.push.VibratorHelper;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.blacklist.RoomBlackListActivity;
import com.pelnoren.chunk.controller.activity.room.label.RoomLabelChooseActivity;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomAccompanyAndMicActivity;
import com.pelnoren.chunk.controller.activity.roomsub.collect.RoomCollectionActivity;
import com.pelnoren.chunk.controller.activity.roomsub.envelope.details.RedEnvelopeDetailsActivity;
import com.pelnoren.chunk.controller.activity.roomsub.voiceseats.VoiceSeatsInviteActivity;
import com.pelnoren.chunk.controller.activity.users.setting.CommonQuestionListActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.dialog.room.DuetAppliedUsersDialog;
import com.pelnoren.chunk.controller.dialog.room.RoomNoticeDialogFragment;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.PromoRedPacketCreatorEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RoomActivityDelegate;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.List;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    private DuetAppliedUsersDialog mCurrentShowingDuetAppliedUsersDialog;
    private SoundPool mSoundPool;
    /**
     * Index 0 holds the box-appear sound and index 1 the box-open sound. playSounding indexes this
     * array directly, so callers may pass only 0 or 1.
     */
    private final int[] mSoundId;// 0-大宝箱出现，1-大宝箱开奖

    /* *
     * 对聊天消息执行复制操作
     *
     * @param message      聊天消息实例
     */
    @Override
    public void copyText(MemberChatMessage message) {
        if (null != message.getMessage()) {

            FragmentActivity activity = mView.onProvideViewInstance();
            if (null != activity) {

                List<AtUserEntity> atUserEntities = message.getAtInfo();

                Intent additionData = null;
                if (null != atUserEntities && atUserEntities.size() > 0) {
                    ArrayList<AtUserEntity> atUserList;
                    // putParcelableArrayListExtra requires an ArrayList. The list is only copied
                    // when it is some other List implementation.
                    if (atUserEntities instanceof ArrayList) {
                        atUserList = (ArrayList<AtUserEntity>) atUserEntities;
                    } else {
                        atUserList = new ArrayList<>(atUserEntities);
                    }
                    additionData = new Intent();
                    // The class loader is set so the AtUserEntity parcelables can be unmarshalled
                    // when the extras are read back.
                    additionData.setExtrasClassLoader(AtUserEntity.class.getClassLoader());
                    additionData.putParcelableArrayListExtra("at_info", atUserList);
                }

                CommonUtils.copyToClipboardPlainTextWithAtInfo(activity, message.getMessage(), additionData);
            }

        }
    }

    /* *
     * 对房间用户执行At提醒操作
     *
     * @param baseUserEntity 基本用户实例类
     */
    @Override
    public void atUser(BaseUserEntity baseUserEntity) {

        // 打开At文字输入界面
        openAtItTextInput(baseUserEntity.getUserId(), baseUserEntity.getNickname());
    }

    /* *
     * 领取房间红点活动
     */
    @Override
    public void receivedRoomActivity() {

        RoomActivityDelegate currentRoomActivity = mModel.provideRoomCurrentActivity();
        if (null != currentRoomActivity && null != currentRoomActivity.activity) {

            // A cooldown still in progress takes precedence over the level check. The claim
            // request is sent only when both checks pass.
            if (currentRoomActivity.remindColdTimeMillis > 0) {

                mView.onReceivedToastNotify(R.string.room_activity_colding_hint);
            } else if (BaseUserConfig.ins().getLevel() < currentRoomActivity.activity.getLevel()) {

                mView.onReceivedToastNotify(mView.onProvideViewInstance().getResources().getString(R.string.room_activity_level_not_enough_hint
                        , currentRoomActivity.activity.getLevel()));
            } else {

                // 领取房间红点活动
                mModel.requestClaimRoomActivity(mView.onProvideViewInstance(), currentRoomActivity.activity);
            }
        }
    }

    /* *
     * 关注此用户
     */
    @Override
    public void followUser(BaseUserEntity userEntity) {

        if (null != userEntity) {

            mModel.requestFollowUser(mView.onProvideViewInstance(), userEntity);
        }
    }

    /* *
     * 取关此用户
     */
    @Override
    public void cancelFollowUser(BaseUserEntity userEntity) {

        if (null != userEntity) {

            mModel.requestCancelFollowUser(mView.onProvideViewInstance(), userEntity);
        }
    }

    /* *
     * 向指定用户发出感谢
     *
     * @param userEntity 接收方用户信息实例
     */
    @Override
    public void thanksUser(BaseUserEntity userEntity) {
        if (null == userEntity) {

            return;
        }

        FragmentActivity activity = mView.onProvideViewInstance();
        String staticText = activity.getString(R.string.at_prefix, userEntity.getNickname());

        StringBuilder sb = new StringBuilder(staticText);
        ArrayList<AtUserEntity> dots = new ArrayList<>();
        // The @ span covers the whole prefix text: it starts at 0 and its length is the prefix
        // length. The span has to be built before the thanks text is appended so the offsets stay
        // relative to the prefix.
        dots.add(new AtUserEntity(userEntity.getUserId(), 0, staticText.length()));

        // 送出文本消息  要在感谢消息内添加@个人信息
        sb.append(activity.getString(R.string.room_received_gift_thanks_your_gift));
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (null != roomManager) {

            // The view is told of success only when the room manager accepted the text. With no
            // active room nothing happens.
            if (roomManager.modifyTextChatMessage(sb.toString(), dots)) {

                mView.onRequestThanksUserSucceed(userEntity);
            }
        }

    }

    /* *
     * 修改房间标签
     */
    @Override
    public void reviseRoomLabel() {

        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        if (null == identity || (identity != RoomConfig.RoleEnum.OWNER && identity != RoomConfig.RoleEnum.MANAGER)) {

            return;
        }
        RoomLabelChooseActivity.Companion.startRoomLabel(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), mModel.provideRoomCurrentName());
    }

    /* *
     * 房间用户黑名单
     */
    @Override
    public void showRoomBlacklist() {

        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        if (null == identity || (identity != RoomConfig.RoleEnum.OWNER && identity != RoomConfig.RoleEnum.MANAGER)) {

            return;
        }
        RoomBlackListActivity.Companion.startRoomBlacklist(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
    }



    /* *
     *播放宝箱金币音效
     */
    @Override
    public void onPlayTreasureBoxGoldMedia() {

        playSounding(0);
    }

    /* *
     * 宝箱被点击，处理抽奖模式
     */
    @Override
    public void onRoomTreasureBoxReceiveClick() {

        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        if (null == identity || (identity != RoomConfig.RoleEnum.OWNER && identity != RoomConfig.RoleEnum.MANAGER)) {

            return;
        }

        OperatorConfig.TwoItem<RoomConfig.RoomTreasureBoxReceiveMode>[] operatorTable = buildTreasureBoxReceiveModeOperateItems(mModel.provideRoomTreasureBoxReceiveMode());
        ((RoomContract.IView) mView).onReceivedTwoItemOperatorTable(OperatorConfig.Type.LightTwo, operatorTable);
    }

    /* *
     * 伴奏点赞/踩
     *
     * @param accompanyInfo
     * @param like          true:点赞   false:踩
     */
    private void beatLike(AccompanyInfo accompanyInfo, boolean like) {
        // A beat id of 0 counts as valid; only negative ids are ignored.
        if (null != accompanyInfo && accompanyInfo.getBeatId() >= 0) {
            int beatID = accompanyInfo.getBeatId();
            RecordFeedbackManager manager = RecordFeedbackManager.INSTANCE;
            manager.requestBeatLike(mView.onProvideViewInstance(), String.valueOf(beatID), "room", like);
            // The feedback dialog opens only for a dislike; a like just sends the request.
            if (!like) {
                BeatFeedbackParameter beatFeedbackParameter = new BeatFeedbackParameter();
                beatFeedbackParameter.setSource("room");
                beatFeedbackParameter.setBeatId(String.valueOf(beatID));
                beatFeedbackParameter.setAudioBit(accompanyInfo.getBelongAccompanyAudioType().getType());

                // The value is 0 when there is no room manager or no headset. It is 1 for a wired
                // connection, and 2 for a connection that is neither wired nor bluetooth. A
                // bluetooth-only connection stays 0.
                int headsetStatus = 0;  /*耳机*/
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager != null) {
                    if (roomManager.isHeadsetConnected() && roomManager.isWiredHeadsetConnected()) {
                        headsetStatus = 1;   /*有*/
                    } else if (roomManager.isHeadsetConnected() && !roomManager.isBluetoothHeadsetConnected()) {
                        headsetStatus = 2;
                    }
                }
                beatFeedbackParameter.setHeadsetStatus(headsetStatus);
                DialogHint.make(RecordFeedbackDialogFragment.newInstance(mView.onProvideViewInstance(), beatFeedbackParameter, mView.onProvideViewInstance().getString(R.string.singing_related_accompaniment_dislike)))
                        .show();
            }
        }
    }


    /* *
     * 问题反馈点击
     */
    @Override
    public void onQuestionsFeedback() {

        Intent intent = new Intent(mView.onProvideViewInstance(), CommonQuestionListActivity.class);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }


    /* *
     * 公告图标被点击
     *
     * @param x 点击的X坐标
     * @param y 点击的Y坐标
     */
    @Override
    public void onRoomNoticeClick(int x, int y) {
        RoomNoticeDialogFragment.openWithLocation(mView.onProvideViewInstance(), x, y,
                mModel.provideRoomCurrentNotice()).show();
        mView.onReceivedRoomNoticeReaded();
    }

    /* *
     * 支持图标被点击
     */
    @Override
    public void onRoomSupportClick() {
        String url = mModel.provideRoomSupportUrl();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
    }

    @Override
    public void processSettingsPageComletedShown() {
        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        // Unlike the other role checks, a null identity is rejected here only because it matches
        // neither OWNER nor MANAGER.
        if (identity != RoomConfig.RoleEnum.OWNER && identity != RoomConfig.RoleEnum.MANAGER) {

            return;
        }

        // Flag bit 1024 in the second flag set makes the settings guide show at most once per
        // presenter, even if the helper would allow it again.
        if (hasFlag2(1024)) {

            return;
        }
        if (HelperUtils.getHelperAppInstance().IsShowRoomSettingGuide()) {

            addFlag2(1024);
            HelperUtils.getHelperAppInstance().showRoomSettingGuide();
            mView.onReceivedShowSettingsPageGuide();
        }
    }

    /* *
     * 申请做副唱操作
     */
    @Override
    public void applyDuetDeputy() {

        MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
        // Applying is only possible for someone else's duet entry; your own entry, a missing
        // entry, or a solo entry all return here.
        if (null == anchor || BaseUserConfig.ins().isLogin(anchor.getUserId()) || !anchor.isDuet()) {

            return;
        }

        // Without flag bit 4194304, applying to duet is silently ignored.
        if (!hasFlag(4194304)) {

            return;
        }

        // A second tap by a user who has already applied offers to cancel rather than apply again.
        // The cancel uses the anchor's task id captured in this call.
        if (mModel.provideSelfIsAppliedDuetDeputy()) {

            DialogHint.make(DialogConfig.Type.Cancelable
                    , 2, mView.onProvideViewInstance(), R.string.room_duet_cancel_apply_hint, R.string.yes, new HintAction() {
                        @Override
                        public void onAction() {

                            mModel.requestCancelApplyDuetDeputy(mView.onProvideViewInstance(), anchor.getTaskId());
                        }
                    }, R.string.no, null).show();
        } else {

            orderDuetDeputy(anchor);
        }
    }

    @Override
    public void processEmptyDuetAvatarClicked() {
        MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
        if (null == anchor) {

            return;
        }

        // If the current user owns the first mic entry, they manage deputies: with auto duet they
        // invite directly, otherwise they see the applicant list. Any other user goes through the
        // apply path instead.
        if (BaseUserConfig.ins().isLogin(anchor.getUserId())) {

            // Without second-set flag bit 4, the anchor's tap on the empty duet avatar does
            // nothing.
            if (!hasFlag2(4)) {

                return;
            }

            if (anchor.isAutoDuet()) {

                VoiceSeatsInviteActivity.openInviteDuet(mView.onProvideViewInstance(), mModel.provideRoomCurrentId()
                        , anchor.getTaskId(), anchor.getAccompany());
            } else {

                DuetAppliedUsersDialog dialog = DuetAppliedUsersDialog.Companion.make(mView.onProvideViewInstance()
                        , mModel.provideRoomCurrentId(), anchor.getTaskId(), mModel.provideAppliedDuetDeputyUsersCount()
                        , new DuetAppliedUsersDialog.DuetAppliedUsersDialogListener() {
                            @Override
                            public void onInviteClicked() {

                                VoiceSeatsInviteActivity.openInviteDuet(mView.onProvideViewInstance(), mModel.provideRoomCurrentId()
                                        , anchor.getTaskId(), anchor.getAccompany());
                            }

                            @Override
                            public void onAgreeApplyUserClicked(DuetAppliedUserEntity userEntity) {

                                {// 再次检测Anchor是不是还是原来的点歌用户

                                    MicQueueUserEntity firstEntity = mModel.provideMicSequenceCurrentFirst();
                                    // The anchor was captured when the dialog opened. If the mic
                                    // queue has moved on to another task, agreeing would target a
                                    // task that is no longer first, so the request is dropped.
                                    if (null == firstEntity || !TextUtils.equals(firstEntity.getTaskId(), anchor.getTaskId())) {

                                        return;
                                    }
                                }

                                mModel.requestAgreeApplyDuetDeputy(mView.onProvideViewInstance(), anchor.getTaskId(), userEntity.getUserId());
                            }

                            @Override
                            public void onDismissed(DuetAppliedUsersDialog dialog) {

                                // The field is cleared only when the dismissed dialog is the one
                                // still tracked, so an older dialog's dismissal cannot null out a
                                // newer one.
                                if (dialog == mCurrentShowingDuetAppliedUsersDialog) {

                                    mCurrentShowingDuetAppliedUsersDialog = null;
                                }
                            }
                        });
                // The dialog is stored before show() so that onDismissed can compare against it.
                mCurrentShowingDuetAppliedUsersDialog = dialog;
                dialog.show();
                offerShouldDismissWhileDeputyChangedDialog(dialog);
            }
        } else {

            applyDuetDeputy();
        }
    }

    @Override
    public void onOpenAccompanyFirstPage() {

        RoomAccompanyAndMicActivity.openAccompanyAndMicActivity(mView.onProvideViewInstance(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT
                , mModel.provideRoomCurrentRestrictMode(), mModel.provideMicSequenceCurrentCount(), 0);
    }

    @Override
    public void onHalfSongVipNotice() {

        MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
        CurrentDuetDeputyUserEntity deputy = mModel.provideMicSequenceCurrentDuetDeputy();
        if ((null != anchor && anchor.getUserId() == BaseUserConfig.ins().getUserIdInt())
                || (null != deputy && deputy.getUserId() == BaseUserConfig.ins().getUserIdInt())) {

            mView.onReceivedShowDuetHalfModePopupHintInstructions();
        } else {

            mView.onReceivedToastNotify(R.string.room_enjoy_duet_full_song_vip_from_either_side);
        }
    }

    @Override
    public void onMuteAClick() {

        enableRemoteAutoVolumeControl(false);
    }

    @Override
    public void onMuteBClick() {

        enableRemoteAutoVolumeControl(true);
    }

    private void enableRemoteAutoVolumeControl(boolean enable) {

        TuneParametersModule tuneParametersModule = mModel.provideTuneParametersModule();
        if (null == tuneParametersModule) {

            return;
        }

        // The new state is the inverse of the current one whatever the enable argument says. The
        // argument is only forwarded to the view, to tell it which button triggered the toggle.
        boolean currentState = tuneParametersModule.duet().isDuetRemoteAutoVolumeControlEnabled();

        tuneParametersModule.duet().setDuetRemoteAutoVolumeControlEnabled(!currentState);

        VibratorHelper.vibratorOneshot(mView.onProvideViewInstance(), 500L);

        // The toast reports the new state: if it was on before, it is now off, so the "off" hint
        // is shown.
        if (currentState) {

            mView.onReceivedToastNotify(R.string.duet_room_auto_mute_off_hint);
        } else {

            mView.onReceivedToastNotify(R.string.duet_room_auto_mute_on_hint);
        }

        mView.onReceivedChangeRemoteAutoVolumeControlEnabled(enable, !currentState);
    }

    @Override
    public void openVote() {
        String url = mModel.provideRoomVoteUrl();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
    }

    /* *
     * 播放提示音
     *
     * @param i 声音ID
     */
    private void playSounding(int i) {

        // The pool is created lazily on the first sound, so initSoundPool must run before mSoundId
        // is read; otherwise both ids are still unset.
        if (null == mSoundPool) {

            initSoundPool();
        }

        // Plays at full left/right volume, priority 1, no loop, normal rate. A sound requested
        // before its load finishes may not play, because SoundPool loads asynchronously and this
        // call does not wait for it.
        mSoundPool.play(mSoundId[i], 1, 1, 1, 0, 1);
    }

    private void initSoundPool() {

        // SoundPool.Builder and AudioAttributes exist only from Lollipop on. Older devices fall
        // back to the deprecated constructor with the same 10 streams on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            SoundPool.Builder spBuilder = new SoundPool.Builder();
            spBuilder.setMaxStreams(10);

            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            spBuilder.setAudioAttributes(attrBuilder.build());

            mSoundPool = spBuilder.build();
        } else {

            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }

        // The load order must match the index meaning used by playSounding: index 0 is the appear
        // sound, index 1 the open sound.
        mSoundId[0] = mSoundPool.load(mView.onProvideViewInstance(), R.raw.room_treasure_box_gold_appear, 1);
        mSoundId[1] = mSoundPool.load(mView.onProvideViewInstance(), R.raw.room_treasure_box_gold_open, 1);
    }

    private void releaseSoundPool() {

        if (null != mSoundPool) {

            // Any exception from release is swallowed, and the finally block still clears the
            // field. This lets a later playSounding rebuild the pool instead of touching a
            // released one.
            try {

                mSoundPool.release();
            } catch (Exception e) {
            } finally {

                mSoundPool = null;
            }
        }
    }

    private boolean isShowSystemVolumeTooLowToast;

    /* *
     * 当系统音量不足20%时弹出提示
     */
    private void showSystemVolumeTooLowToast() {
        // The toast is shown at most once per presenter. The flag is checked again inside the try
        // block before being set.
        if (isShowSystemVolumeTooLowToast) {
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        if (null == activity || activity.isFinishing()) {

            return;
        }

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (null == audioManager) {

            return;
        }

        try {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int now = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // If the stream maximum were 0, the float division gives NaN or infinity rather than
            // throwing. NaN fails the > 0.2 test, so the toast would still show. Example: max 15
            // and now 3 gives 0.2, which is not above 0.2, so the hint is shown.
            float p = (float) now / max;

            if (p > 0.2f) {// 音量大于20%不用提示

                return;
            }

            if (!isShowSystemVolumeTooLowToast) {

                isShowSystemVolumeTooLowToast = true;
                mView.onReceivedToastNotify(R.string.system_volume_small_notice);
            }
        } catch (Exception e) {

            // 系统服务已死时忽略异常，其余异常继续抛出
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                if (!(e instanceof DeadSystemException)) {

                    throw e;
                }
            }
        }
    }

    @Override
    public void showMore() {
        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        boolean owner = false;
        // Only OWNER counts as owner here; MANAGER gets the non-owner menu.
        if (identity == RoomConfig.RoleEnum.OWNER) {
            owner = true;
        }
        mView.onReceivedShowRoomMoreDialogInstructions(owner, mModel.provideCollectRoomStatus(), hasFlag(8), hasFlag2(32), mModel.provideIsCareStickers());
    }

    @Override
    public void openRoomCollectionActivity() {

        FragmentActivity fragmentActivity = mView.onProvideViewInstance();
        // The collection page is not opened on a destroyed or finishing activity.
        if (null == fragmentActivity || fragmentActivity.isDestroyed() || fragmentActivity.isFinishing()) {

            return;
        }

        Bundle data = new Bundle();
        data.putString("roomId", mModel.provideRoomCurrentId());
        data.putString("roomCode", mModel.provideRoomCurrentCode());
        data.putString("roomName", mModel.provideRoomCurrentName());
        mView.onReceivedOpenActivityInstructions(RoomCollectionActivity.class, data, false);
    }

    /* *
     * 打开房间内当前的红包
     */
    @Override
    public void openCurrentPromoRedPacket() {

        RedPacketEntity redPacketEntity = mModel.provideCurrentPromoRedPacket();
        if (null == redPacketEntity) {

            return;
        }

        //如果打开时间未到
        if (TimeFormat.getServerTimeMillisByLocal() <= redPacketEntity.getReceiveTime()) {

            mView.onReceivedToastNotify(R.string.red_packet_is_cold);
        } else if (TimeFormat.getServerTimeMillisByLocal() >= redPacketEntity.getOverdueTime()) {

            //如果红包已过期，则跳过此红包
            mView.onReceivedToastNotify(R.string.red_packet_is_unavailable);
            // Skipping lets the model move past the expired packet so the next one can be offered.
            mModel.skipRedPacket(redPacketEntity);
        } else {

            //验证红包
            mModel.requestRedPacketVerifyInfo(mView.onProvideViewInstance(), redPacketEntity);
        }
    }

    /* *
     * 查看本人发出的红包详情
     */
    @Override
    public void onMyPromoRedPacketDetail() {

        PromoRedPacketCreatorEntity roomPromoRedPacketEntity = mModel.provideCurrentUserSendPromoRedPacket();
        if (null == roomPromoRedPacketEntity) {

            return;
        }

        Intent intent = new Intent(mView.onProvideViewInstance(), RedEnvelopeDetailsActivity.class);
        intent.putExtra("id", roomPromoRedPacketEntity.getRedPacketId());
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    /* *
     * View 已被销毁
     */
    @Override
    protected final void onIViewDestroyed() {

        // Flag bits 262144 and 131072 make the exit notification and the saved count run only
        // once, even if destruction is reported again.
        if (!hasFlag(262144)) {

            notifyServerExitRoom();// 通知服务器用户退出房间
            addFlag(262144);
        }

        if (!hasFlag(131072)) {

            BaseUserConfig.ins().saveKdNumOnBurst();
            addFlag(131072);
        }

        // Dialogs are dismissed before release() so none outlives the presenter's resources.
        mView.onReceivedDismissAllDialogsInstruction();

        release();

        // 清除房间聊天泡泡缓存数据
        ChatBubbleLoadManager.getLoadManager().clearCacheByUsageScenario("room");
    }

}
