package com.pelnoren.chunk.controller.activity.room.presenter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import androidx.exifinterface.media.ExifInterface;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackDialogFragment;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RedPacketAnimationIdObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RoomBackpackItemsObservable;
import com.pelnoren.chunk.controller.activity.roomsub.FullScreenLyricActivity;
import com.pelnoren.chunk.controller.activity.roomsub.RoomRankListActivity;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomAccompanyAndMicActivity;
import com.pelnoren.chunk.controller.activity.roomsub.out.RoomOutRecommendedDialogFragment;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import party.xlog.android.sdk.LogApi;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber,
        NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    private RoomBackpackItemsObservable mBackpackItemsObservable;
    private Runnable mEnterRoomRecommendOrderSongDelayRunnable;
    private int mCurrentIndex;
    private final RedPacketAnimationIdObservable mRedPacketAnimationIdObservable;

    @Override
    protected final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 327) {
            if (null != data) {
                CharSequence chatText = data.getCharSequenceExtra("input_text");
                SpannableStringBuilder stringBuilder = chatText instanceof SpannableStringBuilder ? (SpannableStringBuilder) chatText : new SpannableStringBuilder(chatText);
                ArrayList<AtUserEntity> atUserEntities = data.getParcelableArrayListExtra("at_info");
                if (null != atUserEntities && atUserEntities.size() > 0) {
                    int highLightColor = mModel.provideCurrentTextInputAtHighLightColor(mView.onProvideViewInstance());
                    int usedAtUserCount = atUserEntities.size();
                    for (int index = 0; index < usedAtUserCount; index++) {
                        AtUserEntity atUser = atUserEntities.get(index);
                        if (null != atUser) {

                            // A span whose indices fall outside the text makes setSpan throw. The
                            // failure is reported with the text and both indices, that mention is
                            // left unstyled, and the remaining mentions are still applied.
                            try {
                                stringBuilder.setSpan(new AtUserSpan(highLightColor), atUser.getStartIndex(), atUser.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception e) {
                                HashMap<Object, Object> params = new HashMap<>();
                                params.put("text", stringBuilder.toString());
                                params.put("atStartIndex", atUser.getStartIndex());
                                params.put("atEndIndex", atUser.getEndIndex());
                                LogApi.ins().report(e, "Room", params);
                            }
                        }
                    }

                }
                // The text is saved and pushed to the view even when there are no mention entries;
                // the list passed may be null.
                mModel.saveChatText(stringBuilder, atUserEntities);
                mView.onReceivedChatTextChanged(stringBuilder);
                if (data.hasExtra("change_mode_voice")) {
                    mView.onReceivedChatPageChange2VoiceMethodInstructions();
                }
            }
            // The result code is checked even when no data came back. 1030 and 1032 act without
            // data, while 1031 and 1041 need it.
            if (resultCode == 1030) {
                sendChatMessage();
            } else if (resultCode == 1031 && data != null) {
                Parcelable parcelable = data.getParcelableExtra("entity");
                if (parcelable instanceof TextureInfo) {
                    TextureInfo entity = (TextureInfo) parcelable;
                    boolean isVipSticker = data.getBooleanExtra("is", false);
                    int textureId = data.getIntExtra("id", 0);
                    // A VIP sticker chosen without an active VIP opens the shop instead of
                    // sending.
                    if (isVipSticker && !BaseUserConfig.ins().isVipAvailable()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Origin", 7);
                        mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
                    } else if (System.currentTimeMillis() - mModel.provideLastStickerSendTime() >= HelperUtils.getHelperAppInstance().getNormalRoomStickerSendInterval()) {
                        mModel.requestSendStickerMessage(textureId, entity);
                    } else {
                        mView.onReceivedToastNotify(R.string.room_sticker_too_frequently_hint);
                    }
                }
            } else if (resultCode == 1032) {
                Bundle bundle = new Bundle();
                bundle.putInt("Origin", 7);
                mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
            } else if (resultCode == 1041 && data != null) {
                String imagePath = data.getStringExtra("image_path");
                if (!TextUtils.isEmpty(imagePath)) {
                    sendImage(imagePath);
                }
            }
        } else if (requestCode == 148 && resultCode == Activity.RESULT_OK && null != data) {
            int type = data.getIntExtra("type", 0);
            // Both result types read the beat id from the same "id" extra; the mic path passes no
            // accompany when the extra is not an AccompanyEntity.
            if (type == FullScreenLyricActivity.TYPE_FEEDBACK) {
                feedback(data.getIntExtra("id", 0),data.getIntExtra("key_1", 0));
            } else if (type == FullScreenLyricActivity.TYPE_MIC) {
                int beatId = data.getIntExtra("id", 0);
                Parcelable parcelable = data.getParcelableExtra("accompany");
                orderMicQueue(beatId, null, parcelable instanceof AccompanyEntity ? (AccompanyEntity) parcelable : null, true);
            }
        } else if (requestCode == 334 && null != data) {
            if (data.hasExtra("members_manage_at")) {
                String screenName = data.getStringExtra("members_manage_at");
                String atUserId = data.getStringExtra("members_manage_at_user_id");
                if (!TextUtils.isEmpty(screenName) && !TextUtils.isEmpty(atUserId)) {
                    // The user id arrives as a string; a non-numeric id silently skips opening the
                    // mention input.
                    try {
                        openAtItTextInput(Integer.parseInt(atUserId), screenName);
                    } catch (NumberFormatException e) {

                    }
                }
            }
        } else if (requestCode == 121) {
            // The field is cleared before the runnable is run, so it fires at most once even if
            // the runnable re-enters this path. Without a pending runnable the accompany page
            // opens after the headset check instead.
            Runnable runnable = mEnterRoomRecommendOrderSongDelayRunnable;
            mEnterRoomRecommendOrderSongDelayRunnable = null;
            if (null != runnable) {
                runnable.run();
            } else {
                checkHeadset(new HintAction() {
                    @Override
                    public void onAction() {
                        openAccompanyActivity();
                    }
                });
            }
        } else if (requestCode == 122) {
            if (resultCode == Activity.RESULT_OK) {
                mView.onReceivedRoomCompereBGSUpdated();
            }
        } else if (requestCode == 711) {
            // Result 2 appends the same id as RESULT_OK and also asks the model to resync red
            // packets.
            if (resultCode == Activity.RESULT_OK) {
                mRedPacketAnimationIdObservable.append(-12);
            } else if (resultCode == 1) {
                mRedPacketAnimationIdObservable.append(-13);
            } else if (resultCode == 2) {
                mRedPacketAnimationIdObservable.append(-12);
                mModel.requestSyncRoomRedPackets(mView.onProvideViewInstance());
            }
        } else if (requestCode == 159) {
            RoomBackpackItemsObservable backpackItemsObservable = mBackpackItemsObservable;
            if (null != backpackItemsObservable && null != data) {
                Serializable serializable = data.getSerializableExtra("box_consume_info");
                // Entries are applied in key order until one fails a cast; decrements done before
                // the failure are kept and the rest are dropped.
                if (serializable instanceof HashMap) {
                    try {
                        HashMap consumes = (HashMap) serializable;
                        Set<Integer> ids = consumes.keySet();
                        for (Integer id : ids) {
                            if (null != id) {
                                Integer count = (Integer) consumes.get(id);
                                if (null != count) {
                                    backpackItemsObservable.decItemCount(id, count);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    private void sendImage(String file) {
        new Task(257, new ITaskHandler() {
            @Override
            public void handler(Task task, int taskCode, Object[] arguments) {
                try {
                    int width = 0, height = 0;
                    BitmapFactory.Options data = new BitmapFactory.Options();
                    int rotate;
                    try {
                        data.inJustDecodeBounds = true;
                        // Presetting both bounds to -1 means a failed decode leaves them
                        // non-positive. The check below then keeps width and height at 0 instead
                        // of reusing stale values.
                        data.outHeight = -1;
                        data.outWidth = -1;
                        BitmapFactory.decodeFile(file, data);
                        ExifInterface exif = new ExifInterface(file);
                        rotate = 0;
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_NORMAL:
                                rotate = 0;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }
                    } catch (Exception ignored) {
                        rotate = 0;
                    }
                    int realWidth = data.outWidth;
                    int realHeight = data.outHeight;
                    // Both dimensions must be positive; otherwise 0x0 is passed along with the
                    // file.
                    if (realWidth > 0 && realHeight > 0) {
                        // Rotations of 90 and 270 give an odd quotient, so the stored width and
                        // height are swapped. For example, a 4000x3000 file tagged ROTATE_90 is
                        // reported as 3000x4000; 0 and 180 keep 4000x3000.
                        if (rotate / 90 % 2 == 1) {
                            width = realHeight;
                            height = realWidth;
                        } else {
                            width = realWidth;
                            height = realHeight;
                        }
                    }
                    RoomManager roomManager = RoomManager.currentNullableInstance();
                    if (null != roomManager) {
                        roomManager.modifyImageChatMessage(file, width, height);
                    }
                } catch (Exception e) {

                }
            }
        }).postToBackground();
        // This runs right away on the calling thread, before the background task has measured the
        // image or modified the chat message.
        mView.onReceivedGoChatPageInstructions();
    }

    private void feedback(int beatId,int audioBit) {
        BeatFeedbackParameter parameter = new BeatFeedbackParameter();
        parameter.setSource("room");
        parameter.setBeatId(String.valueOf(beatId));
        // An audio bit of 0 is treated as absent and left unset on the parameter.
        if (0 != audioBit) {
            parameter.setAudioBit(audioBit);
        }
        int headsetStatus = 0;
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (null != roomManager) {
            // Status 1 means both connected checks hold. Status 2 means a headset is connected
            // that the wired check did not match and that is not bluetooth. Anything else,
            // including no room manager, stays 0.
            if (roomManager.isHeadsetConnected() && roomManager.isWiredHeadsetConnected()) {//有线耳机
                headsetStatus = 1;
            } else if (roomManager.isHeadsetConnected() && !roomManager.isBluetoothHeadsetConnected()) {
                headsetStatus = 2;
            }
        }
        parameter.setHeadsetStatus(headsetStatus);
        DialogHint.make(RecordFeedbackDialogFragment.newInstance(mView.onProvideViewInstance(), parameter)).show();
    }

    @Override
    public void showOwnerPanel() {
        // The owner panel and the gift ranking are both blocked while flag 536870912 or flag2
        // 131072 is set.
        if (!hasFlag(536870912) && !hasFlag2(131072)) {
            BaseUserEntity roomOwner = mModel.provideRoomCurrentOwner();
            showUserPanel(roomOwner);
        }
    }

    @Override
    public void showFullScreenLyric(LyricView3 view) {
        NewLyricInfo lyricInfo = mModel.provideCurrentLyric();
        MicQueueUserEntity firstSingUser = mModel.provideMicSequenceCurrentFirst();
        // The lyric screen opens only with flag 256, a current singer, a lyric, and a lyric view
        // that has not shown the sing-finished state. A singer without an accompany opens nothing.
        if (hasFlag(256) && null != firstSingUser && null != lyricInfo && !view.isShowingSingFinished()) {
            AccompanyEntity accompany = firstSingUser.getAccompany();
            if (null != accompany) {
                FullScreenLyricActivity.open(148, mView.onProvideViewInstance(), accompany.getAccompanyId(), firstSingUser, lyricInfo, view, mModel.provideCurrentPullStreamDuration());
            }
        }
    }

    @Override
    public void switchPage(int pageIndex) {
        // The new index is stored before the early return, so later back handling sees the
        // requested page even when the switch is skipped.
        int lastTabIndex = mCurrentIndex;
        mCurrentIndex = pageIndex;
        if (hasFlag(16384)) {
            return;
        }
        // This flag is cleared on every switch and set again only on page 1 when both flags 8 and
        // 8192 are present.
        removeFlag2(256);
        // Each page first drops the subscriptions it does not use and then binds its fragment
        // before subscribing its own.
        if (pageIndex == 0) {
            mModel.unsubscribeChatMessages();
            mModel.unsubscribeChatResponse();
            mModel.unsubscribeMicSequenceCount();
            mModel.unsubscribeRoomMembers();
            mModel.unsubscribeMicSequence();
            mModel.unsubscribeRoomActivities();
            BaseUserEntity compere = mModel.provideRoomCurrentOwner();
            mView.bindSettingsFragment(mModel.provideRoomCurrentName(), mModel.provideRoomCurrentCode(), mModel.provideRoomCurrentPassword(), mModel.provideIsRoomPasswordOn(), mModel.provideRoomCurrentPublicStatus(), mModel.provideRoomCurrentAdmins(), mModel.provideRoomCurrentSingMode(), mModel.provideRoomCurrentBanMicMode(), mModel.provideRoomCurrentRestrictMode(), mModel.provideUserCurrentIdentity(), mModel.provideRoomLabel(), HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch(), mModel.provideRoomTreasureBoxReceiveMode(), null == compere ? null : compere.getPortrait(), mModel.provideRoomCurrentSingCountMode(), mModel.provideRoomCurrentCutSongMode(), mModel.provideRoomCurrentPlayMode(), mModel.provideShowPlayMode());
            mModel.subscribeSettingsRoomConfig();
            mView.onReceivedDismissAnchorOnMicQueueAnimationInstructions(true);
        } else if (pageIndex == 1) {
            mModel.unsubscribeSettingsRoomConfig();
            // Duet play mode always shows the voice seat as Ungained regardless of the model's
            // seat status.
            mView.bindRoomFragment(mModel.provideRoomCurrentPlayMode() == RoomConfig.RoomPlayMode.Duet
                            ? RoomConfig.VoiceSeatStatusEnum.Ungained
                            : mModel.provideRoomVoiceSeatStatus(),
                    hasFlag(16777216),
                    hasFlag2(8),
                    mModel.provideVoiceSeat1User(), mModel.provideVoiceSeat2User(), hasFlag(67108864), mModel.provideIsCareBarrages(), mModel.provideIsCareStickers(), hasFlag2(32), mModel.provideRoomCurrentPlayMode());
            mModel.subscribeMicSequence();
            mModel.subscribeMicSequenceCount();
            mModel.subscribeRoomMembers();
            mModel.subscribeRoomActivities();
            mView.onReceivedOnlineCountsChanged(mModel.provideRoomCurrentMembersCount());
            // On page 1, chat messages are subscribed only when flag 8 and flag 8192 are both set.
            // With flag 8 alone, flag 65536 is recorded instead; without flag 8 the subscription
            // is dropped.
            if (hasFlag(8)) {
                if (hasFlag(8192)) {
                    addFlag2(256);
                    mModel.subscribeChatMessages(true);
                } else {
                    addFlag(65536);
                }
            } else {
                mModel.unsubscribeChatMessages();
            }
            mModel.subscribeChatResponse();
            // Float window progress is synced only when moving directly between pages 1 and 2;
            // other transitions skip it.
            if (lastTabIndex == 2) {
                mView.onReceivedSynFloatWindowProgressToMain();
            }
        } else if (pageIndex == 2) {
            mModel.unsubscribeMicSequenceCount();
            mModel.unsubscribeSettingsRoomConfig();
            mModel.unsubscribeRoomMembers();
            mModel.unsubscribeMicSequence();
            mModel.unsubscribeRoomActivities();
            mView.bindChatFragment(mModel.provideSavedChatText(), hasFlag(16777216), hasFlag2(8));
            mModel.subscribeChatMessages(false);
            mModel.subscribeChatResponse();
            mView.onReceivedDismissAnchorOnMicQueueAnimationInstructions(true);
            if (lastTabIndex == 1) {
                mView.onReceivedSynFloatWindowProgressToChat();
            }
        }
    }

    @Override
    public void handleBackPressed(boolean isSettingsPage) {
        if (hasFlag(32768)) {
            mView.onReceivedDismissRoomGuideInstructions();
        } else {
            if (mCurrentIndex == 1) {
                int RoomTimesLimit = HelperUtils.getHelperAppInstance().getMaxJoinTimesOfRecommendRoom();
                // New users who have entered no more rooms than the configured limit leave at
                // once. Everyone else first sees the recommended-rooms dialog.
                if (BaseUserConfig.ins().isDefinedNewUserIn3020() && HelperUtils.getHelperAppInstance().getNewUserEnterRoomCounts(BaseUserConfig.ins().getUserId()) <= RoomTimesLimit) {
                    userExitRoom();
                } else {
                    RoomOutRecommendedDialogFragment.show(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), RoomConfig.RoomTypeEnum.Normal, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The room is left on dismiss only when a dialog instance is passed.
                            if(null == dialog) {
                                return;
                            }
                            userExitRoom();
                        }
                    });
                }
                // Back on page 1 never falls through to the main-page instruction.
                return;
            }
            mView.onReceivedGoMainPageInstructions();
        }
    }

    private void userExitRoom() {
        MicQueueUserEntity currentFirst = mModel.provideMicSequenceCurrentFirst();
        // An audio error entry is logged only when the leaving user is the current first singer.
        if (null != currentFirst && currentFirst.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
            AudioLogManager.instance().addError(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.STOP_PUSH_WITH_REASON, MicSequenceData.MoveReasonEnum.SER_USER_LEAVE_ROOM.getReason());
        }
        // The statistics are read before exitRoom, because exitRoom ends in release and the model
        // state may no longer be available afterwards.
        ShowScoreGuideRequirementStatisticsEntity statistics = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
        exitRoom(true);
        examineByQuit(statistics);
    }

    @Override
    public void showUserPanel(BaseUserEntity data) {
        if (null == data) {
            return;
        }
        mView.onReceivedUserInformation(data.getUserId(), data, mModel.provideRoomCurrentId(), mModel.provideUserCurrentIdentity(), true, new UserPanelDialog.UserPanelListenerAdapter() {

            @Override
            public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomType) {
                mView.onReceivedDismissVoiceControlDialogInstructions();
                // Choosing the room already shown, or an empty id, does nothing beyond dismissing
                // the voice control dialog. The click is always reported as handled.
                if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, mModel.provideRoomCurrentId())) {
                    new EnterRoomUtils(mView.onProvideViewInstance()).enterRoom(roomId, roomType, "userPanel");
                }
                return true;
            }
        });
    }

    @Override
    public void singerAvatarClick() {
        MicQueueUserEntity singer = mModel.provideMicSequenceCurrentFirst();
        if (null != singer) {
            showUserPanel(singer);
        }
    }

    @Override
    public void followSinger(BaseUserEntity data) {
        // A null user falls back to the current first singer; with neither, no request is made.
        if (null == data) {
            data = mModel.provideMicSequenceCurrentFirst();
        }
        if (null != data) {
            mModel.requestFollowSinger(mView.onProvideViewInstance(), data);
        }
    }

    @Override
    public void showGiftRanking() {
        if (!hasFlag(536870912) && !hasFlag2(131072)) {
            Bundle bundle = new Bundle();
            bundle.putString("roomId", mModel.provideRoomCurrentId());
            bundle.putString("roomType", mModel.provideCurrentRoomType().type);
            mView.onReceivedOpenActivityInstructions(RoomRankListActivity.class, bundle, false);
        }
    }

    @Override
    public void showMicSequence() {
        RoomAccompanyAndMicActivity.openAccompanyAndMicActivity(mView.onProvideViewInstance(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, mModel.provideRoomCurrentRestrictMode(), mModel.provideMicSequenceCurrentCount(), 0);
    }

    @Override
    public void reconnect() {
        mModel.joinGroup();
    }

    @Override
    public void exitRoom(boolean isUserAction) {
        mView.onReceivedDismissAllDialogsInstruction();
        // The server exit notice and the saved value are each guarded by a flag, so repeated calls
        // send and save only once. The dialogs dismissal and release run on every call.
        if (!hasFlag(262144)) {
            notifyServerExitRoom();
            addFlag(262144);
        }
        // Only a user action finishes the screen; other callers leave that to the view.
        if (isUserAction) {
            mView.onReceivedFinishInstructions();
        }
        if (!hasFlag(131072)) {
            BaseUserConfig.ins().saveKdNumOnBurst();
            addFlag(131072);
        }
        release();
    }
}
