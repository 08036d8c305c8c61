package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.cosplay.info.AnimInfo;
import com.pelnoren.chunk.app.database.anim.AnimDaoHelper;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.animation.AnimationManagerV2;
import com.pelnoren.chunk.model.gift.VoiceChatGiftsPanelManager;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.MemberPreloadEffectInfo;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {

    private final ObjectArrayRecycleMapPool mObjectArrayPool;
    private final MessageSender mMessageSender;

    private InnerHandler mHandler;

    private VoiceChatRoomRequestSubscriber mRequestSubscriber;

    private VoiceChatRoomConsole mVoiceChatRoomConsole;

    private Subscription mRoomSubscription;
    private Subscription mAudioSubscription;
    private Subscription mMemberSubscription;
    private Subscription mMessageSubscription;
    private Subscription mTreasureBoxSubscription;
    private Subscription mGiftSubscription;
    private Subscription mPraiseSubscription;
    private Subscription mGameBoxSubscription;
    private Subscription mGameAutoOperatedSubscription;

    private long initialTag;

    /**
     * Changes the room play mode and, when given, the seat mode with one PATCH. Returns without a
     * request when context, mode or room id is missing.
     */
    @Override
    public void requestChangeRoomMode(Context context, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode,
                                      VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode) {
        if (context == null || mode == null) {
            return;
        }
        final String roomId = provideRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.IgnoreCallback() {
                    @Override
                    protected void onRequestSuccess(Object data) {
                        VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                        if (requestSubscriber != null) {
                            requestSubscriber.onRequestChangeRoomModeSucceed(mode);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                        if (requestSubscriber != null) {
                            requestSubscriber.onRequestChangeRoomModeFailed(code, message);
                        }
                    }
                })
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playMode", mode.type)
                .filterErrorCode(443111)
                .isShowToast(true);
        // Seat mode is optional; leaving it out keeps the server's current seat mode untouched by
        // this request.
        if (seatMode != null) {
            requestBuilder.param("seatMode", seatMode.serverName);
        }
        requestBuilder.buildOwn().enqueue();
    }

    @Override
    public void requestChangeRoomNotice(Context context, final String notice) {
        if (context == null) {
            return;
        }
        final String roomId = provideRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestChangeRoomNoticeSuccess();
                }
            }
        })
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("notice", notice)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Returns 0 while no console or room config is available.
     */
    @Override
    public int provideLeaveRoomDestroyTime() {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console != null) {
            VoiceChatRoomConfigEntity roomConfigEntity = console.config().provideVoiceChatRoomConfig();
            if (roomConfigEntity != null) {
                return roomConfigEntity.getLeaveRoomDestroyTime();
            }
        }
        return 0;
    }

    @Override
    public void requestRoomFloatWindow(Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestRoomFloatWindowSucceed();
                }
            }

            // Parses the float-window configuration off the main path and stores it in
            // BaseUserConfig; returning GENERIC_OBJECT marks the parse as successful even when
            // both arrays are absent, in which case null list and null sort order are stored.
            @Override
            protected Object onParseData(JSONObject jb) {
                if (jb == null) {
                    return null;
                }
                ArrayList<SuspensionInfo> suspensionInfoList = null;
                JSONArray jaSuspensionInfo = jb.optJSONArray("suspensions");
                if (jaSuspensionInfo != null) {
                    int len = jaSuspensionInfo.length();
                    // An empty suspensions array stores an empty list, which differs from a
                    // missing field, which stores null.
                    suspensionInfoList = new ArrayList<>(len);
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            suspensionInfoList.add(new SuspensionInfo(jaSuspensionInfo.optJSONObject(i)));
                        }
                    }
                }
                RoomConfig.RoomFloatWindowSourceEnum[] sortArr = null;
                JSONArray jaSort = jb.optJSONArray("sort");
                if (jaSort != null) {
                    int len = jaSort.length();
                    sortArr = new RoomConfig.RoomFloatWindowSourceEnum[len];
                    for (int i = 0; i < len; i++) {
                        // Each sort entry is parsed by name; the array keeps the server's order
                        // and length.
                        sortArr[i] = RoomConfig.RoomFloatWindowSourceEnum.parseEnum(jaSort.optString(i));
                    }
                }
                BaseUserConfig config = BaseUserConfig.ins();
                config.setRoomSuspensionList(suspensionInfoList, sortArr);
                return GENERIC_OBJECT;
            }
        })
                .interfaceName("/api/room/suspension")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", "chatRoom")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSilenceDownloadImage(String id) {
        ImageLoader.ins().loadImage(id, null);
    }

    /**
     * Tasks are posted only after the handler exists; before that, or with a null task, the call
     * is silently dropped, and cancel behaves the same way.
     */
    @Override
    public void requestRunDelayedTask(Runnable delayedTask, long delayMillis) {
        if (delayedTask == null) {
            return;
        }
        if (mHandler != null) {
            mHandler.postDelayed(delayedTask, delayMillis);
        }
    }

    @Override
    public void requestCancelDelayedTask(Runnable delayedTask) {
        if (delayedTask == null) {
            return;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(delayedTask);
        }
    }

    @Override
    public void silenceNotifyServerFloatWindowClicked(Context context, String id, String jumpOutString, RoomConfig.RoomFloatWindowSourceEnum sourceEnum) {
        serverFloatWindowClicked(context, id, null, jumpOutString, sourceEnum);
    }

    @Override
    public void silenceNotifyServerFloatWindowClickedForDressShop(Context context, String id, String secondId, String jumpOutString, RoomConfig.RoomFloatWindowSourceEnum sourceEnum) {
        serverFloatWindowClicked(context, id, secondId, jumpOutString, sourceEnum);
    }

    /**
     * Shared by both click reports; secondId is null for the plain click. Empty ids are left out
     * of the request rather than sent blank. sourceEnum must not be null, since its type name is
     * read unconditionally.
     */
    private void serverFloatWindowClicked(Context context, String id, String secondId, String jumpOutString, RoomConfig.RoomFloatWindowSourceEnum sourceEnum) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/room/suspension/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("type", sourceEnum.getTypeName())
                .param("source", "chatRoom");
        if (!TextUtils.isEmpty(jumpOutString)) {
            requestBuilder.param("id", jumpOutString);
        }
        if (!TextUtils.isEmpty(id)) {
            requestBuilder.param("roomId", id);
        }
        if (!TextUtils.isEmpty(secondId)) {
            requestBuilder.param("secondId", secondId);
        }
        requestBuilder
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void silenceNotifyServerFloatWindowCloseClicked(Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/suspension/close")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", "chatRoom")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Sends the permission as its decimal string; nothing is reported back to the subscriber.
     */
    @Override
    public void modifyRoomMicSeatPermission(Context context, int seatPermission) {
        String roomId = provideRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("seatPermission", String.valueOf(seatPermission))
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSendChatMicStateMessage(BaseUserEntity baseUserEntity, String state) {
        // Sending the local mic-state message runs on a background task; the console is read
        // there, so a console released before the task runs means the message is skipped.
        new Task(-1, (task, taskId, tag) -> {
            VoiceChatRoomConsole console = mVoiceChatRoomConsole;
            if (console != null) {
                console.message().sendRoomLocalChatMicStateMessage(provideRoomId(), baseUserEntity, state,
                        VoiceChatRoomConfig.provideServerTimeMillis());
            }
        }).postToBackground();
    }

    /**
     * Warms caches for a member's dress: cosplay items first, then the in-mic and on-mic queue
     * animations. An animation is fetched only when its id resolves to a stored entry whose url is
     * a network url; any null along the way skips that animation.
     */
    private void preloadDress(Context context, MemberPreloadDressInfo dressInfo) {
        CosPlayMemoryDataExtManager.ins().prepareResource(context, dressInfo.getItems());
        MemberPreloadEffectInfo animInfo = dressInfo.getEffects();
        if (animInfo != null) {
            Integer inMicQueueAnimId = animInfo.getInMicQueue();
            if (inMicQueueAnimId != null) {
                AnimInfo animInfoRep = AnimDaoHelper.getAnimUrlById(context, inMicQueueAnimId, ResConfManager.Internal.Type.IN_MIC);
                if (animInfoRep != null) {
                    String animUrl = animInfoRep.getUrl();
                    if (URLUtil.isNetworkUrl(animUrl)) {
                        new AnimationManagerV2(ResConfManager.Internal.Type.IN_MIC).getResourceFileById(String.valueOf(inMicQueueAnimId),
                                animUrl, null, "inMicQueue", "preload");
                    }
                }
            }
            Integer onMicQueueAnimId = animInfo.getOnMicQueue();
            if (onMicQueueAnimId != null) {
                AnimInfo animInfoRep = AnimDaoHelper.getAnimUrlById(context, onMicQueueAnimId, ResConfManager.Internal.Type.ON_MIC);
                if (animInfoRep != null) {
                    String animUrl = animInfoRep.getUrl();
                    if (URLUtil.isNetworkUrl(animUrl)) {
                        new AnimationManagerV2(ResConfManager.Internal.Type.ON_MIC).getResourceFileById(String.valueOf(onMicQueueAnimId),
                                animUrl, null, "onMicQueue", "preload");
                    }
                }
            }
        }
    }

    /**
     * Borrows an object array of the requested length from the shared pool; hand it back through
     * recycle once finished.
     */
    private Object[] provideOA(int targetLen) {
        return mObjectArrayPool.provide(targetLen);
    }

    /**
     * Clears the array before returning it to the pool so pooled arrays hold no references to old
     * objects; a null or empty array is still passed to the pool as is.
     */
    private void recycle(Object[] objects) {
        if (objects != null && objects.length > 0) {
            Arrays.fill(objects, null);
        }
        mObjectArrayPool.recycle(objects);
    }

    /**
     * Starts the room manager only for the newest initialization attempt; tag must equal
     * initialTag at call time, and the same check is repeated inside both callbacks because the
     * manager answers asynchronously and a newer attempt may have replaced the tag meanwhile.
     */
    private void innerInit(final long tag, VoiceChatRoomManager manager, Looper looper, int maxMicCount, int maxMemberCount,
                           boolean isHost, int playMode) {
        // Callbacks of an initialization that has since been superseded are ignored
        if (initialTag == tag) {
            manager.init(looper, maxMicCount, maxMemberCount, isHost, playMode, new VoiceChatRoomManager.InitialCallback() {
                @Override
                public void onInitialSucceed(VoiceChatRoomConsole console) {
                    // A late success from a superseded attempt is dropped here, so its console
                    // never overwrites the one belonging to the current attempt.
                    if (initialTag == tag) {
                        mVoiceChatRoomConsole = console;
                        mMessageSender.s(2);
                    }
                }

                @Override
                public void onInitialFailed() {
                    // Resetting initialTag to 0 on failure makes any further callback carrying the
                    // old tag a no-op; a tag of 0 passed to innerInit would still match, so
                    // callers should not start attempts with tag 0.
                    if (initialTag == tag) {
                        initialTag = 0L;
                        mMessageSender.s(3);
                    }
                }
            });
        }
    }

    /**
     * Wires every module subscriber to the console. Does nothing until a console has been stored
     * by a successful initialization, so calling it earlier subscribes nothing and leaves all
     * subscription fields unchanged.
     */
    private void processAfterCallbackInitialSucceed() {
        VoiceChatRoomConsole console = mVoiceChatRoomConsole;
        if (console != null) {
            mRoomSubscription = console.room().subscribe(mRoomModuleSubscriber);
            mAudioSubscription = console.audio().subscribe(mAudioModuleSubscriber);
            mMemberSubscription = console.member().subscribe(mMemberModuleSubscriber);
            mMessageSubscription = console.message().subscribe(mMessageModuleSubscriber);
            mTreasureBoxSubscription = console.treasureBox().subscribe(mTreasureBoxModuleSubscriber);
            mGiftSubscription = console.gift().subscribe(mGiftModuleSubscriber);
            mPraiseSubscription = console.praise().subscribe(mPraiseModuleSubscriber);
            mGameBoxSubscription = console.gameBox().subscribe(mGameBoxModuleSubscriber);
            // Game auto-operated events come from the room module through a separate subscribe
            // call, so they get their own subscription handle distinct from mRoomSubscription.
            mGameAutoOperatedSubscription = console.room().subscribeGameAutoOperated(mGameAutoOperatedSubscriber);
        }
    }

    @Override
    public void requestGift(Context context, boolean freeCount) {
        new VoiceChatGiftsPanelManager().provideGifts(context, freeCount, new VoiceChatGiftsPanelManager.GiftsCallback() {
            @Override
            public void onReceivedGifts(List<ImagePresentEntity> datas) {
                VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestGiftSucceed(datas);
                }
            }

            @Override
            public void onReceivedGiftsFailed() {
                VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestGiftFailed();
                }
            }
        });
    }

    @Override
    public void requestSendGift(Context context, int giftId, long giftNum, String targetUserId) {
        String roomId = provideRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        // On success the returned kdNum is stored in the user config before the subscriber is
        // told, but only while a subscriber is attached; with none attached the balance is not
        // updated.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Long>(){
            @Override
            protected void onRequestSuccess(Long data) {
                VoiceChatRoomRequestSubscriber requestSubscriber = mRequestSubscriber;
                if (requestSubscriber != null) {
                    BaseUserConfig.ins().setKdNum(data);
                    requestSubscriber.onRequestSendGiftSucceed(data);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                VoiceChatRoomRequestSubscriber requestSubscriber = mRequestSubscriber;
                if (requestSubscriber != null) {
                    requestSubscriber.onRequestSendGiftFailed(errCode, errMsg);
                }
            }

            @Override
            protected Long onParseData(JSONObject jb) {
                if (jb == null) {
                    return null;
                }
                // A reply without kdNum yields 0 here rather than null, because optLong falls back
                // to 0.
                return jb.optLong("kdNum");
            }
        })
                .interfaceName("/v3/api/room/gifts")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("users", targetUserId)
                .param("giftId", String.valueOf(giftId))
                .param("number", String.valueOf(giftNum))
                .param("roomId", roomId)
                .filterErrorCode(130002, 150017, 131000)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestReplySeatInvite(Context context, final boolean doAction, String inviteId, int seatNo) {
        final String roomId = provideRoomId();
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(inviteId)) {
            return;
        }
        // Uses the server-time variant of the builder, so the two-argument onRequestSuccess
        // carries the result; the one-argument overload is left empty on purpose and must not take
        // over this work.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity data, long timeMillis) {
                super.onRequestSuccess(data, timeMillis);
                VoiceChatRoomConsole console = provideConsole();
                if (console != null) {
                    // The new prepare timeout is routed only to the game matching the current play
                    // mode; other modes skip this step but still get the member-changed message
                    // below.
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        console.singerDuelGame().processSelfPrepareTimeoutChanged(data.getPrepareTimeout());
                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                        console.guessDrawGame().onChangedPrepareTimeout(data.getPrepareTimeout());
                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                        console.sharkBiteGame().processSelfPrepareTimeoutChanged(data.getPrepareTimeout());
                    }
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = data.getSeatMode();
                    // Replays the server's seat and member snapshot as a local member-changed
                    // message with type 10, so the room updates from this reply without waiting
                    // for a push. A missing seat mode is sent as an empty string.
                    console.message().sendMemberChangedMessage(roomId, 10, data.getMembers(),
                            data.getExclusiveSeats(), data.getSeatApplyNum(), data.getLastUpdateTime(), data.getMemberNum(),
                            data.getWatchUserUpdateTime(), VoiceChatRoomConfig.provideServerTimeMillis(), data.getLockSeats(),
                            data.getLockSeatUpdateTime(), data.getExclusiveSeatUpdateTime(), seatMode == null ? "" : seatMode.serverName, data.getAutoStartTime());
                }
            }

            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity data) {

            }

            @Override
            protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject obj) {
                if (obj == null) {
                    return null;
                }
                return new VoiceChatRoomMemberChangeEntity(obj);
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                // Only error 443150 reaches the subscriber; it is also filtered from the default
                // error handling below, so other failures of this request are left to the request
                // framework.
                if (errCode == 443150) {
                    VoiceChatRoomRequestSubscriber requestSubscriber = VoiceChatRoomModel.this.mRequestSubscriber;
                    if (requestSubscriber != null) {
                        requestSubscriber.onReplySeatInviteFailed(errMsg);
                    }
                }
            }
        })
                .interfaceName("/v3/api/room/seat/invite/reply")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("inviteId", inviteId)
                .param("roomId", roomId)
                .param("reply", doAction ? "agree" : "reject")
                .param("seatNo", String.valueOf(seatNo))
                .filterErrorCode(443150)
                .buildWithSerTimeOwn()
                .enqueue();
    }

    /**
     * Reads from the current manager instance rather than this model's console, so it works
     * whenever a manager exists; returns null otherwise.
     */
    @Override
    public TreasureEntity provideCurrentTreasureBox() {
        TreasureEntity result = null;
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            result = manager.getTreasureBoxManager().provideCurrentTreasureBox();
        }
        return result;
    }

    @Override
    public VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode provideRoomTreasureBoxReceiveMode() {
        // NO_LIMIT is the fallback when no manager instance is current.
        VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode result = VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.NO_LIMIT;
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            result = manager.getConfigurationManager().provideRoomTreasureBoxReceiveMode();
        }
        return result;
    }
}
