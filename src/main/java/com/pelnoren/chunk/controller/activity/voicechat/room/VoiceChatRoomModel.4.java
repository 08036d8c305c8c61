package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.AbsFrameworkApplication;
import com.pelnoren.chunk.app.base.input.ActivitySoftKeyboardInputTypeProvider;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootListener;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.listener.GuessSongAreaHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.listener.GuessWordGameHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Model side of the voice chat room screen. It reads room, seat and member state from the console,
 * sends room requests, and reports their results through mRequestSubscriber. When no console is
 * set, every query returns a neutral value (null, false or Unknown) instead of throwing.
 */
public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {

    private final RoomCompereBGSResources mCompereBGSResources;
    private final MessageSender mMessageSender;
    private long initialTag;
    private InnerHandler mHandler;
    private VoiceChatRoomDataTransform.DataTransformHolder mInitialDataHolder;
    private VoiceChatRoomConsole mVoiceChatRoomConsole;
    private Subscription mRoomSubscription;
    private Subscription mAudioSubscription;
    private Subscription mMemberSubscription;
    private Subscription mMessageSubscription;
    private Subscription mGameSubscription;
    private Subscription mTreasureBoxSubscription;
    private Subscription mGiftSubscription;
    private Subscription mPraiseSubscription;
    private Subscription mGameBoxSubscription;
    private Subscription mRoomActivitiesSubscription;
    private Subscription mSingerDuelProcessSubscription;
    private Subscription mGameAutoOperatedSubscription;
    private Subscription mGuessSongSubscription;
    private Subscription mSharkBiteSubscription;
    private CharSequence mSavedGroupChatText;
    private List<AtUserEntity> atUser;
    private VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber mRequestSubscriber;

    @Override
    public VoiceChatRoomConfig.VoiceRoomMicPermissionEnum provideRoomMicPermission() {
        // The console can be null before the room is set up and after release(). A null console or
        // a null permission both map to Unknown, so callers never get null back.
        VoiceChatRoomConfig.VoiceRoomMicPermissionEnum permissionEnum =
                mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.room().provideRoomRoomMicPermission() : null;
        return permissionEnum == null ? VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.Unknown : permissionEnum;
    }

    @Override
    public VoiceChatRoomMemberEntity provideMemberByUserId(int userId) {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.member().queryMemberByUserId(userId) : null;
    }

    @Override
    public VoiceChatRoomMemberEntity provideExclusiveByUserId(int userId) {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.member().queryExclusiveByUserId(userId) : null;
    }

    @Override
    public VoiceChatRoomMemberEntity provideMemberBySeatIndex(int seatIndex) {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.member().queryMemberBySeatIndex(seatIndex) : null;
    }

    @Override
    public boolean isCurrentUserForbiddenMic(int seatIndex) {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.member().isCurrentUserForbiddenMic(seatIndex) : false;
    }

    @Override
    public void saveGroupChatText(CharSequence text) {
        mSavedGroupChatText = text;
    }

    @Override
    public CharSequence provideSavedGroupChatText() {
        return mSavedGroupChatText;
    }

    @Override
    public List<AtUserEntity> provideSavedGroupChatAt() {
        // Created lazily so callers always get a list they can add to. Once the list is returned,
        // later edits by the caller land in the saved state.
        if (atUser == null) {
            atUser = new ArrayList<>();
        }
        return atUser;
    }

    @Override
    public void saveGroupChatChatAt(List<AtUserEntity> at) {
        // Stores the caller's list reference as it is. A null here is replaced by a new empty list
        // on the next read.
        atUser = at;
    }

    @Override
    public void requestLoadCompereBGSResource(CompereBGSEntity entity, RoomCompereBGSResources.ResourceLoadListener listener) {
        mCompereBGSResources.loadMoodResource(entity, listener);
    }

    @Override
    public void requestPlayCompereBGS(CompereBGSEntity entity) {
        // Playback needs a console and a local file that exists and can be read. Otherwise the
        // call is dropped silently and no error reaches the caller.
        if (mVoiceChatRoomConsole != null && entity != null && entity.localFile.exists() && entity.localFile.canRead()) {
            mVoiceChatRoomConsole.audio().playBGS(entity);
        }
    }

    @Override
    public void requestLockOrUnLockSeat(Context context, int seatIndex, boolean lock) {
        // Missing context, console or room id ends the call before any request goes out, so
        // onRequestLockOrUnLockSeatFailed is not called in these cases.
        if (context == null || mVoiceChatRoomConsole == null) return;
        final String roomId = mVoiceChatRoomConsole.room().provideRoomId();
        if (roomId == null || roomId.length() == 0) return;
        // lock=true sends POST to lock the seat and lock=false sends DELETE to unlock it. Success
        // has no subscriber callback; the new seat state reaches the room only through the
        // member-changed message posted in onParseData.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity entity) {
            }

            @Override
            protected void onRequestFailed(int code, String description) {
                // Copied into a local first because the field can change between the null check
                // and the call.
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber requestSubscriber = mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestLockOrUnLockSeatFailed(seatIndex, code, description);
                }
            }

            @Override
            protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) return null;
                VoiceChatRoomMemberChangeEntity changeEntity = new VoiceChatRoomMemberChangeEntity(jsonObject);
                // Read into a local so that a concurrent release() cannot null the field between
                // the check and the use.
                VoiceChatRoomConsole console = mVoiceChatRoomConsole;
                if (changeEntity.assertSelfNonNull() && console != null) {
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = changeEntity.getSeatMode();
                    // The new seat state is posted as a member-changed message tagged 9. A missing
                    // seat mode is sent as an empty string.
                    console.message().sendMemberChangedMessage(
                            roomId, 9,
                            changeEntity.getMembers(), changeEntity.getExclusiveSeats(),
                            changeEntity.getSeatApplyNum(), changeEntity.getLastUpdateTime(),
                            changeEntity.getMemberNum(), changeEntity.getWatchUserUpdateTime(),
                            VoiceChatRoomConfig.provideServerTimeMillis(), changeEntity.getLockSeats(),
                            changeEntity.getLockSeatUpdateTime(), changeEntity.getExclusiveSeatUpdateTime(),
                            seatMode == null ? "" : seatMode.serverName, changeEntity.getAutoStartTime());
                }
                // The entity is returned even when the self-check fails, in which case no message
                // is sent.
                return changeEntity;
            }
        }).interfaceName("/v3/api/room/seat/lock")
                .httpMethodEnum(lock ? HttpMethodEnum.POST : HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("seatNo", String.valueOf(seatIndex + 1))
                .buildOwn().enqueue();
    }

    @Override
    public boolean provideMemberAnyIdleNoLockSeat() {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.member().isMemberAnyIdleNoLockSeat() : false;
    }

    @Override
    public boolean provideCollectRoomStatus() {
        return mVoiceChatRoomConsole != null ? mVoiceChatRoomConsole.room().provideCollectRoomStatus() : false;
    }

    @Override
    public void requestQueryRoomCollectHintShowCount(Context context, int userId, String roomId) {
        // Without a live room manager the query is skipped and no subscriber callback fires.
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            manager.getRoomCollectHintModule().queryRoomCollectHintShownCount(context, userId, roomId, (tag, countTotal, showLast, countToday) -> {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onQueryRoomCollectHintShownCountSucceed(tag, countTotal, showLast, countToday);
                }
            });
        }
    }

    @Override
    public void requestAppendRoomCollectHintShownCount(Context context, int userId, String roomId) {
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            manager.getRoomCollectHintModule().saveRoomCollectHintShown(context, userId, roomId);
        }
    }

    @Override
    public void requestCollectRoom(Context context, boolean collect, String roomId) {
        // The meaning is reversed here: collect=true sends DELETE and reports through the
        // UnCollect callbacks, and collect=false sends POST and reports through the Collect
        // callbacks. Callers must pass the flag in this sense, and the two branches have to stay
        // paired with their callbacks.
        if (collect) {
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback() {
                @Override
                protected void onRequestSuccess(Object o) {
                    VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                    if (subscriber != null) {
                        // The server response is ignored and 0 is always passed.
                        subscriber.onRequestUnCollectRoomSuccess(0);
                    }
                }

                @Override
                protected void onRequestFailed(int code, String description) {
                    VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                    if (subscriber != null) {
                        subscriber.onRequestUnCollectRoomFail(code, description);
                    }
                }
            }).interfaceName("/v3/api/room/collect").isShowToast(false)
                    .param("roomId", roomId)
                    .httpMethodEnum(HttpMethodEnum.DELETE)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
        } else {
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback() {
                @Override
                protected void onRequestSuccess(Object o) {
                    VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                    if (subscriber != null) {
                        subscriber.onRequestCollectRoomSuccess(0);
                    }
                }

                @Override
                protected void onRequestFailed(int code, String description) {
                    VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                    if (subscriber != null) {
                        subscriber.onRequestCollectRoomFail(code, description);
                    }
                }
            }).interfaceName("/v3/api/room/collect").isShowToast(false)
                    .param("roomId", roomId)
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
        }
    }

    @Override
    public void saveRoomCollectStatus(boolean collected) {
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            manager.getConfigurationManager().updateRoomCollectStatus(collected);
        }
    }

    @Override
    public void requestCollectAccompany(Context context, int beatId, String from) {
        new AccompanyCollectData().requestCollectAccompany(context, beatId, from, new AccompanyCollectData.IRequestCollectAccompanyListener() {
            @Override
            public void onSuccess() {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestCollectAccompanySucceed(beatId);
                }
            }

            @Override
            public void onFail(int code, String message) {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber = mRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestCollectAccompanyFailed(beatId, code, message);
                }
            }
        });
    }

    /**
     * Entry point for the room. It stores the initial data, connects the message sender to a new
     * handler, and registers this model as a reference on the room manager, creating the manager
     * if none exists.
     */
    @Override
    public void init(Context context, int roomType, VoiceChatRoomDataTransform.DataTransformHolder dataTransformHolder) {
        mInitialDataHolder = dataTransformHolder;
        mHandler = new InnerHandler(this);
        mMessageSender.initial(mHandler);

        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager == null) {
            // A room manager that already exists is reused, so a screen opened again shares the
            // same manager.
            manager = new VoiceChatRoomManager(false, context, roomType);
        }
        manager.addReferenceParent(this);

        // Background setup runs only when the application is an AbsFrameworkApplication. In any
        // other case initialTag stays unchanged and message 1 is never sent.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof AbsFrameworkApplication) {
            long currentTimeMillis = System.currentTimeMillis();
            // The timestamp is both stored here and sent with message 1. This lets a later
            // release() (which sets initialTag to 0) or a newer init make a late result
            // recognisable as stale.
            initialTag = currentTimeMillis;
            VoiceChatRoomManager manager0 = manager;
            ((AbsFrameworkApplication) applicationContext).getHandlerThreadLooper(new AbsFrameworkApplication.HandlerThreadLooperCallback() {
                @Override
                public void onPrepared(Looper looper) {
                    // The array has 7 slots and is filled by index. The receiver of message 1
                    // expects this exact order: tag, manager, looper, BGS volume, BGM volume,
                    // loopback flag, recognition language.
                    Object[] objects = provideOA(7);
                    objects[0] = currentTimeMillis;
                    objects[1] = manager0;
                    objects[2] = looper;
                    objects[3] = HelperUtils.getHelperAppInstance().getVoiceChatBGSVolume();
                    objects[4] = HelperUtils.getHelperAppInstance().getVoiceChatBGMVolume();
                    objects[5] = HelperUtils.getHelperAppInstance().getVoiceChatUserOperateLoopbackEnabled();
                    objects[6] = HelperUtils.getHelperAppInstance().getVoiceRecognitionLanguage();
                    mMessageSender.s(1, objects);
                }
            });
        }
        // Registers the chat listener and then forces an unread-count notification, so the current
        // count is delivered right away instead of waiting for the next change. release() removes
        // the listener.
        IMManagerParty.instance().getExtChat().add(mPrivateChatRemindListener);
        IMManagerParty.instance().getExtChat().forceNotifyUnreadCount();
    }

    @Override
    public void switchRoom(FragmentActivity activity,  VoiceChatRoomDataTransform.DataTransformHolder holder) {
        mInitialDataHolder = holder;
        InnerHandler handler = mHandler;
        if (handler != null) {
            // Pending messages from the previous room are dropped before the switch is queued, so
            // they cannot run against the new holder. Message 80 runs the switch on the handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.sendEmptyMessage(80);
        }
    }

    /**
     * Tears down in order. First the tag is cleared so late init results become stale. Each
     * subscription field is set to null before unsubscribe, so callbacks fired during
     * unsubscribing see no subscription. Then BGS statistics are collected while the console is
     * still set, the console is dropped, this reference is removed from the manager, and the
     * message sender is released last.
     */
    @Override
    public void release() {
        initialTag = 0L;
        Subscription subscription = mRoomSubscription;
        mRoomSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mAudioSubscription;
        mAudioSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mMemberSubscription;
        mMemberSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mMessageSubscription;
        mMessageSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGameSubscription;
        mGameSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mTreasureBoxSubscription;
        mTreasureBoxSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGiftSubscription;
        mGiftSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mPraiseSubscription;
        mPraiseSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGameBoxSubscription;
        mGameBoxSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mRoomActivitiesSubscription;
        mRoomActivitiesSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mSingerDuelProcessSubscription;
        mSingerDuelProcessSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGameAutoOperatedSubscription;
        mGameAutoOperatedSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mGuessSongSubscription;
        mGuessSongSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        subscription = mSharkBiteSubscription;
        mSharkBiteSubscription = null;
        if (subscription != null) subscription.unsubscribe();
        // Must run before mVoiceChatRoomConsole is set to null below.
        provideCompereBGSStatistics();
        mVoiceChatRoomConsole = null;
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            // Passes this model so the manager can remove this reference. The false flag matches
            // the one given to the constructor in init().
            manager.release(false, this);
        }
        IMManagerParty.instance().getExtChat().remove(mPrivateChatRemindListener);
        mMessageSender.release(true);
    }

    @Override
    public void previewRoom(VoiceChatRoomEntity room, VoiceChatRoomConfigEntity config) {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console != null) {
            console.room().previewRoom(room, config);
        }
    }

    @Override
    public GuessWordGameHolder requestBuildGuessWordGameHolder(FragmentActivity activity, ViewGroup interceptor, ViewGroup container
            , Intent intent, GuessWordGameHolderListener listener) {
        // Game holders need a live console. Callers must handle a null result when the room is not
        // set up yet or has already been released.
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) {
            return null;
        }
        return new GuessWordGameHolder(activity, interceptor, container, intent, console, listener);
    }

    @Override
    public GuessSongTopicAreaHolder requestBuildGuessSongTopicAreaHolder(FragmentActivity activity, ActivitySoftKeyboardInputTypeProvider inputTypeProvider
            , ViewGroup container, Intent intent, GuessSongAreaHolderListener guessSongAreaHolderListener) {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) {
            return null;
        }
        return new GuessSongTopicAreaHolder(activity, inputTypeProvider, container, intent, console, guessSongAreaHolderListener);
    }

    @Override
    public GuessDrawRootHolder requestBuildGuessDrawRootHolder(FragmentActivity activity, ActivitySoftKeyboardInputTypeProvider inputTypeProvider
            , ViewGroup viewGroup, ViewGroup enhancedAreaContainer, ViewGroup topicContainer, ViewGroup guessContainer, ViewGroup statusContainer, ViewGroup interceptor
            , Intent intent, GuessDrawRootListener guessDrawRootListener) {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console == null) {
            return null;
        }
        return new GuessDrawRootHolder(activity, inputTypeProvider, viewGroup, enhancedAreaContainer, topicContainer, guessContainer, statusContainer, interceptor, intent, console, guessDrawRootListener);
    }
}
