package com.pelnoren.chunk.controller.activity.room.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.tools.TimeCountDownTask;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.roomsub.RoomManagerAddActivity;
import com.pelnoren.chunk.controller.activity.roomsub.RoomManagerSearchActivity;
import com.pelnoren.chunk.controller.activity.roomsub.manage.room.RoomManagerDisplayActivity;
import com.pelnoren.chunk.controller.activity.roomsub.member.MembersDisplayActivity;
import com.pelnoren.chunk.controller.activity.roomsub.voiceseats.VoiceSeatsInviteActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.PresenterIconUrlEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity;
import com.pelnoren.party.R;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import org.json.JSONArray;

import party.xlog.android.sdk.LogApi;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber,
        NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback,
        RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback,
        MicSequenceAdjustManager.MicSequenceAdjustListener {

    private RoomBarrageFactory mBarrageFactory;
    private volatile Runnable mNotifyKBeanNotEnoughRunnable;
    private volatile Runnable mNotifyNoneSingerRunnable;
    private TimeCountDownTask mVoteTimeCountDownTask;

    @Override
    public void onReceivedMicSequenceCountChanged(int count) {
        mView.onReceivedMicSequenceCountChanged(count);
    }

    @Override
    public void onReceivedUserFollowedMessage(final BaseUserEntity entity, final String message) {
        // The follow hint needs a nickname, a non-zero user id and the message text, because the
        // hint text joins the nickname and the message.
        if (null != entity && !TextUtils.isEmpty(entity.getNickname()) && entity.getUserId() != 0 && !TextUtils.isEmpty(message)) {
            mView.onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type.Hint, 10000L,
                    entity.getNickname() + message, mView.onProvideViewInstance().getString(R.string.room_follow_ta), new HintAction() {
                        @Override
                        public void onAction() {
                            // The top activity is read when the hint is tapped, not when it was
                            // shown, because the user may have navigated since.
                            Activity activityTop = ActivityStack.getTopWithoutFinish();
                            if (activityTop instanceof FragmentActivity) {
                                FragmentActivity topFragmentActivity = (FragmentActivity) activityTop;
                                boolean joinRoom = false;
                                // Room-related screens open the panel with room id and identity,
                                // so room actions are available; any other top screen gets the
                                // plain panel.
                                if ((activityTop instanceof RoomActivity2)
                                        || activityTop instanceof MembersDisplayActivity
                                        || activityTop instanceof RoomManagerDisplayActivity
                                        || activityTop instanceof RoomManagerAddActivity
                                        || activityTop instanceof RoomManagerSearchActivity
                                        || activityTop instanceof VoiceSeatsInviteActivity) {
                                    joinRoom = true;
                                }
                                if (joinRoom) {
                                    UserPanelDialog.show(topFragmentActivity, "room",
                                            entity.getUserId(), entity, ((RoomContract.IModel) mModel).provideRoomCurrentId(),
                                            ((RoomContract.IModel) mModel).provideUserCurrentIdentity(), true,
                                            FollowConfig.FollowSource.ROOM_FOLLOW, null);
                                } else {
                                    UserPanelDialog.show(topFragmentActivity, "room",
                                            entity.getUserId(), entity, false, FollowConfig.FollowSource.ROOM_FOLLOW, null);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onReceivedHistoryGroupMessages(List<AbsRoomChatMessage> messages) {
        ((RoomContract.IView) mView).onReceivedHistoryGroupMessages(messages);
    }

    @Override
    public void onReceivedNewGroupMessage(AbsRoomChatMessage message) {
        mView.onReceivedNewGroupMessage(message);
    }

    @Override
    public void onReceivedHistoryBroadcastMessages(List<AbsRoomChatMessage> messages) {
        ((RoomContract.IView) mView).onReceivedHistoryBroadcastMessages(messages);
    }

    @Override
    public void onReceivedNewBroadcastMessage(AbsRoomChatMessage message) {
        mView.onReceivedNewBroadcastMessage(message);
    }

    /**
     * Only a successful barrage message is rendered and recycled; on failure the message is
     * neither shown nor recycled here.
     */
    @Override
    public void onReceivedBarrageMessage(AbsRoomChatMessage message, boolean isSuccess) {
        if (isSuccess) {
            if (null != mBarrageFactory) {
                // buildBaseDanmu can return null, in which case nothing is drawn but the message
                // is still recycled below.
                BaseDanmaku baseDanmaku = buildBaseDanmu();
                if (null != baseDanmaku) {
                    if (message instanceof MemberChatMessage) {
                        MemberChatMessage memberChatMessage = (MemberChatMessage) message;
                        if (memberChatMessage.isSystem()) {
                            CharSequence chatMessage = memberChatMessage.getMessage();
                            if (null != chatMessage && chatMessage.length() > 0) {
                                // System barrages clear the style tag, so a recycled danmaku
                                // cannot keep the gift-ranking style of an earlier user message.
                                baseDanmaku.setTag(R.id.barrageStyleTag, null);
                                mBarrageFactory.buildSystemBaseDanmaku(baseDanmaku, chatMessage.toString());
                            } else {
                                HashMap<String, Object> logData = new HashMap<>();
                                String tempClient = memberChatMessage.getClient();
                                logData.put("error", "memberChatMessage#message is null");
                                logData.put("type", memberChatMessage.getSenderType());
                                logData.put("client", tempClient != null ? tempClient : "null");
                                LogApi.ins().report("Room", logData);
                            }
                        } else {
                            BaseUserEntity sender = memberChatMessage.getSender();
                            CharSequence chatMessage = memberChatMessage.getMessage();
                            if (null != sender && null != chatMessage && chatMessage.length() > 0) {
                                // The style tag marks whether the sender is on the gift ranking,
                                // which decides how the barrage is styled.
                                baseDanmaku.setTag(R.id.barrageStyleTag, queryIsGiftRankingUser(sender));
                                mBarrageFactory.buildUserBaseDanmaku(baseDanmaku, sender, chatMessage.toString());
                            } else {
                                HashMap<String, Object> logData = new HashMap<>();
                                CharSequence tempLog = memberChatMessage.getMessage();
                                String tempClient = memberChatMessage.getClient();
                                logData.put("content", tempLog != null ? tempLog.toString() : "null");
                                logData.put("type", memberChatMessage.getSenderType());
                                logData.put("client", tempClient != null ? tempClient : "null");
                                LogApi.ins().report("Room", logData);
                            }
                        }
                    } else if (message instanceof MemberAccompanyShareMessage) {
                        BaseUserEntity sender = message.getSender();
                        if (null != sender) {
                            String message1 = ((MemberAccompanyShareMessage) message).getAccompanyName();
                            CharSequence chatMessage = mView.onProvideViewInstance().getString(R.string.share_accompany_danmu, message1);
                            if (null != chatMessage && chatMessage.length() > 0) {
                                baseDanmaku.setTag(R.id.barrageStyleTag, queryIsGiftRankingUser(sender));
                                mBarrageFactory.buildUserBaseDanmaku(baseDanmaku, sender, chatMessage.toString());
                            } else {
                                HashMap<String, Object> logData = new HashMap<>();
                                String tempClient = message.getClient();
                                logData.put("error", "MemberAccompanyShareMessage is null");
                                logData.put("type", message.getSenderType());
                                logData.put("client", tempClient != null ? tempClient : "null");
                                LogApi.ins().report("Room", logData);
                            }
                        }
                    } else if (message instanceof MemberAccompanyGroupShareMessage) {
                        BaseUserEntity sender = message.getSender();
                        if (null != sender) {
                            String message1 = ((MemberAccompanyGroupShareMessage) message).getName();
                            CharSequence chatMessage = mView.onProvideViewInstance().getString(R.string.share_accompany_group_danmu, message1);
                            if (null != chatMessage && chatMessage.length() > 0) {
                                baseDanmaku.setTag(R.id.barrageStyleTag, queryIsGiftRankingUser(sender));
                                mBarrageFactory.buildUserBaseDanmaku(baseDanmaku, sender, chatMessage.toString());
                            } else {
                                HashMap<String, Object> logData = new HashMap<>();
                                String tempClient = message.getClient();
                                logData.put("error", "MemberAccompanyGroupShareMessage is null");
                                logData.put("type", message.getSenderType());
                                logData.put("client", tempClient != null ? tempClient : "null");
                                LogApi.ins().report("Room", logData);
                            }
                        }
                    } else if (message instanceof MemberImageChatMessage) {
                        BaseUserEntity sender = ((MemberImageChatMessage) message).getSender();
                        if (null != sender) {
                            baseDanmaku.setTag(R.id.barrageStyleTag, queryIsGiftRankingUser(sender));
                            // Image messages show a fixed placeholder text, since the image itself
                            // is not drawn in the barrage.
                            mBarrageFactory.buildUserBaseDanmaku(baseDanmaku, sender, mView.onProvideViewInstance().getString(R.string.text_format_private_chat_image));
                        }
                    }
                }
            }
            // Recycled only after the barrage has been built from it; recycling earlier would hand
            // the factory a message already in reuse.
            recycleChatMessage(message);
        }
    }

    @Override
    public void onReceivedRoomChatStickerMessageInsert(RoomChatStickerMessage entity, int position) {
        mView.onReceivedRoomChatStickerMessageInsert(entity, position);
    }

    @Override
    public void onReceivedRoomChatStickerMessageReplace(RoomChatStickerMessage entity, int position) {
        mView.onReceivedRoomChatStickerMessageReplace(entity, position);
    }

    @Override
    public void onReceivedRoomChatStickerMessageRemove(int position) {
        mView.onReceivedRoomChatStickerMessageRemove(position);
    }

    @Override
    public void onReceivedRoomChatStickerMessageClear() {
        mView.onReceivedRoomChatStickerMessageClear();
    }

    @Override
    public void onReceivedVoteMessage(final int voteStatus, int creatorId, boolean isFriend, final long voteEndTime, final String voteUrl) {
        // Any running vote countdown is stopped and released first, so each vote message leaves at
        // most one timer alive, whatever its status.
        if (null != mVoteTimeCountDownTask) {
            mVoteTimeCountDownTask.stop().release();
            mVoteTimeCountDownTask = null;
        }
        // Status 1 starts a vote; it is ignored for friends. Status 2 ends it with a result link,
        // status 3 ends it with no result, and any other value does nothing beyond cancelling the
        // old timer.
        if (voteStatus == 1 && !isFriend) {
            // Remaining time is measured against server time, not the device clock, so local clock
            // skew does not shift the countdown.
            long countDownTimes = voteEndTime - TimeFormat.getServerTimeByLocal();
            mView.onReceivedVoteStarted(countDownTimes, new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", voteUrl);
                    mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                }
            });
            // A negative remaining time means the vote has already ended; the banner is still
            // shown, but no countdown task is started.
            if (countDownTimes >= 0) {
                mVoteTimeCountDownTask = new TimeCountDownTask(voteEndTime).setListener(new TimeCountDownTask.TimeCountDownListener() {
                    @Override
                    public void onTimeCountDown(long times) {
                        mView.onReceivedVoteTimeUpdated(times);
                    }

                    @Override
                    public void onTimeCompleted() {
                        // Pushes an explicit zero on completion so the view ends at 0 rather than
                        // at the last tick.
                        mView.onReceivedVoteTimeUpdated(0);
                    }
                }).start();
            }
        } else if (voteStatus == 2) {
            mView.onReceivedVoteFinished();
            mView.onReceivedVoteResult(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", voteUrl);
                    mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                }
            });
        } else if (voteStatus == 3) {
            mView.onReceivedVoteFinished();
        }
    }

    @Override
    public void onReceivedInstantSystemMessages(MemberChatMessage message) {
        // Without a barrage factory the message is not recycled; only non-system messages are
        // silently skipped and still recycled.
        if (null != mBarrageFactory) {
            BaseDanmaku baseDanmaku = buildBaseDanmu();
            if (null != baseDanmaku) {
                if (message.isSystem()) { //系统事件通知
                    CharSequence chatMessage = message.getMessage();
                    if (null != chatMessage && chatMessage.length() > 0) {
                        baseDanmaku.setTag(R.id.barrageStyleTag, null);
                        mBarrageFactory.buildSystemBaseDanmaku(baseDanmaku, chatMessage.toString());
                    } else {
                        HashMap<String, Object> logData = new HashMap<>();
                        String tempClient = message.getClient();
                        logData.put("error", "memberChatMessage#message is null");
                        logData.put("type", message.getSenderType());
                        logData.put("client", tempClient != null ? tempClient : "null");
                        LogApi.ins().report("Room", logData);
                    }
                }
            }
            recycleChatMessage(message);
        }
    }

    @Override
    public void onReceivedSendMessageResponse(AbsRoomChatMessage message) {
        mView.onReceivedMessageResponse(message);
    }

    @Override
    public void onReceivedInsertGiftMessage(int taskId, BaseUserEntity userEntity, SketchyPresentEntity presentEntity,
                                            int giftId, int number, int receiveSumNum, int sumNum,
                                            NormalRoomPresentReceiveUser receiveUserEntity,
                                            RoomConfig.RoomSendGiftMode mode) {
        if (null != userEntity && null != presentEntity) {
            // number > 0 is passed as a flag alongside the raw number; receiveSumNum is accepted
            // but not forwarded.
            mView.onReceivedInsertGiftAnimTrack(taskId, number > 0, userEntity, presentEntity.getIconHoverUrl(),
                    mode, giftId, number, sumNum, receiveUserEntity);
        }
    }

    @Override
    public void onReceivedReplaceGiftMessage(int taskId, BaseUserEntity userEntity, SketchyPresentEntity presentEntity,
                                             int giftId, int number, int receiveSumNum, int sumNum,
                                             NormalRoomPresentReceiveUser receiveUserEntity,
                                             RoomConfig.RoomSendGiftMode mode) {
        if (null != userEntity && null != presentEntity) {
            mView.onReceivedReplaceGiftAnimTrack(taskId, number > 0, userEntity, presentEntity.getIconHoverUrl(),
                    mode, giftId, number, sumNum, receiveUserEntity);
        }
    }

    @Override
    public void onReceivedChangeGiftMessage(int taskId, BaseUserEntity userEntity, SketchyPresentEntity presentEntity, int giftId,
                                            int number, int receiveSumNum, int sumNum, NormalRoomPresentReceiveUser receiveUserEntity,
                                            RoomConfig.RoomSendGiftMode mode) {
        if (null != userEntity && null != presentEntity) {
            mView.onReceivedChangeGiftAnimTrack(taskId, number > 0, userEntity, presentEntity.getIconHoverUrl(),
                    mode, giftId, number, sumNum, receiveUserEntity);
        }
    }

    @Override
    public void onReceivedUpdateGiftMessage(int taskId, int giftId, int number, int receiveSumNum, int sumNum) {
        mView.onReceivedUpdateGiftAnimTrack(taskId, number > 0, giftId, number, sumNum);
    }

    @Override
    public void onReceivedDeleteGiftMessage(int taskId) {
        mView.onReceivedDeleteGiftAnimTrack(taskId);
    }

    @Override
    public void onReceivedRoomWeekRankingMessage(RoomWeekRankingMessage message) {
        if (null != message) {
            updateGiftRanking(message.getRankingsJsonArray());
        }
    }

    @Override
    public void onReceivedAutoSendGiftInserted(RoomGiftSendCacheEntity cache, int id, int positionInList) {
        String giftIconHover = "";
        PresenterIconUrlEntity urlEntity = cache.getIconUrlEntity();
        // Falls back to an empty icon URL when the entity or its normal URL is missing, so the
        // view never receives null.
        if (null != urlEntity && !TextUtils.isEmpty(urlEntity.getNormal())) {
            giftIconHover = urlEntity.getNormal();
        }
        mView.onReceivedAutoSendGiftInserted(giftIconHover, id, positionInList);
        // Only backpack gifts are tracked as auto-sending items, so the backpack UI can reflect
        // items being used; ones paid from balance are not.
        if (null != cache.getBackpackItem()) {
            provideBackpackItemsObservable().appendAutoSendingItem(id, new BackpackItemImagePresentDelegateEntity(cache.getBackpackItem()));
        }
    }

    @Override
    public void onReceivedAutoSendGiftUpdated(RoomGiftSendCacheEntity cache, int id, int count, int sendCount,
                                              boolean isCanSend) {
        // When isCanSend is false this is only a count refresh for the view; no balance or item is
        // consumed.
        if (isCanSend) {
            MicQueueUserEntity currentSinger = ((RoomContract.IModel) mModel).provideMicSequenceCurrentFirst();
            CurrentDuetDeputyUserEntity deputyUserEntity = null;
            if (currentSinger != null) {
                deputyUserEntity = currentSinger.getCurrentDuetDeputyUser();
            }
            CurrentDuetDeputyUserEntity deputyEntity = cache.getDeputyUser();
            // A burst is rejected if nobody holds the mic, or if it targets the duet deputy and
            // either deputy is missing or the deputy in the cache is not the one now singing with
            // the current singer.
            if (null == currentSinger || (cache.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC
                    && (deputyUserEntity == null || deputyEntity == null || deputyUserEntity.getUserId() != deputyEntity.getUserId()))) {
                // With no singer, every auto-send track is cleared; if only the deputy changed,
                // just the current singer's task is stopped and reset.
                if (currentSinger == null) {
                    mModel.requestClearGiftAutoSendTracks();
                    // Same double-checked pattern as the balance prompt; the no-singer dialog
                    // Runnable is created once and reused on every later post.
                    if (null == mNotifyNoneSingerRunnable) {
                        synchronized (this) {
                            if (null == mNotifyNoneSingerRunnable) {
                                mNotifyNoneSingerRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable,
                                                200, R.string.room_sendgift_nonmic_promot,
                                                R.string.confirm, null);
                                    }
                                };
                            }
                        }
                    }
                    mView.onPostToUi(mNotifyNoneSingerRunnable);
                } else {
                    mView.onReceivedToastNotify(R.string.room_gift_duet_leave_notice);
                    mModel.requestStopAndResetAnyGiftAutoSend(currentSinger.getTaskId());
                }
            } else {
                if (cache.getBackpackItem() != null) {
                    // decItemCount returns the count before the decrement; a negative result means
                    // the backpack has run out, so nothing is sent and the auto-send run is
                    // completed.
                    int oldItemCount = provideBackpackItemsObservable().decItemCount(cache.getBackpackItem().getIntItemId(), sendCount);
                    if (oldItemCount >= 0) {
                        mModel.requestSendGift(mView.onProvideViewInstance(), cache, currentSinger, sendCount);
                    } else {
                        mView.onReceivedToastNotify(R.string.gift_panel_backpack_item_use_up);
                        mModel.requestCompleteAnyGiftAutoSend();
                    }
                } else {
                    long oldKdNum = BaseUserConfig.ins().getKdNum();
                    // Widened to long before multiplying, so a large price times a large sendCount
                    // cannot overflow int; e.g. price 2,000,000 with sendCount 2,000 gives
                    // 4,000,000,000, past the int limit.
                    long totalNum = (long) cache.getPrice() * sendCount;
                    // Not enough balance for this burst: stop the auto-send run instead of sending
                    // a partial amount, then post the recharge prompt to the UI thread.
                    if (oldKdNum < totalNum) {
                        mModel.requestCompleteAnyGiftAutoSend();
                        // Double-checked lazy creation: the field is volatile and rechecked inside
                        // the lock, so concurrent callers build at most one Runnable and then post
                        // that same instance each time.
                        if (null == mNotifyKBeanNotEnoughRunnable) {
                            synchronized (this) {
                                if (null == mNotifyKBeanNotEnoughRunnable) {
                                    mNotifyKBeanNotEnoughRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissGiftPanelAndShowRechargeDialog();
                                        }
                                    };
                                }
                            }
                        }
                        mView.onPostToUi(mNotifyKBeanNotEnoughRunnable);
                    } else {
                        // The local balance is lowered before the send request, so the next burst
                        // checks its funds against the reduced balance, not the stale one.
                        BaseUserConfig.ins().decKdNumOnBurst(totalNum);
                        mModel.requestSendGift(mView.onProvideViewInstance(), cache, currentSinger, sendCount);
                        updateGiftPanelKDNumInThread();
                    }
                }
            }
        } else {
            mView.onReceivedAutoSendGiftUpdated(id, count);
        }
    }

    @Override
    public void onReceivedMultiSendGiftCheck(JSONArray giftId, JSONArray number, String taskId,
                                             boolean isCanSend) {
        if (isCanSend) {
            MicQueueUserEntity currentSinger = ((RoomContract.IModel) mModel).provideMicSequenceCurrentFirst();
            // The batch is sent only while the singer whose task produced it is still first on the
            // mic; a stale taskId is dropped silently.
            if (null != currentSinger && TextUtils.equals(taskId, currentSinger.getTaskId())) {
                mModel.requestMultiSendGift(mView.onProvideViewInstance(), giftId, number, currentSinger);
            }
        }
    }

    @Override
    public void onReceivedAutoSendGiftCompleted(RoomGiftSendCacheEntity cache, int id) {
        mView.onReceivedAutoSendGiftCompleted(id);
        // Completing any auto-send resets the interval, so the next run starts its timing fresh.
        resetAutoSendGiftInterval();
    }

    @Override
    public void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean isCompleted, int id, long timeMillis) {
        mView.onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(isCompleted, id, timeMillis);
    }

    @Override
    public void onReceivedAutoSendGiftRemoved(int id) {
        mView.onReceivedAutoSendGiftRemoved(id);
        // Removal and clearing must mirror the appendAutoSendingItem calls, or the backpack view
        // would keep stale auto-sending entries.
        provideBackpackItemsObservable().removeAutoSendingItem(id);
    }

    @Override
    public void onReceivedAutoSendGiftCleared() {
        mView.onReceivedAutoSendGiftCleared();
        provideBackpackItemsObservable().clearAutoSendingItems();
    }

}
