/*
 * Model layer for the song home page. It sends HTTP requests through OwnRequest builders for the
 * recommendation page, the tag, family and duet pages, the suspension window, banner clicks and
 * sing-count reports. Results go to the single IDataCallback set by setIDataCallback, or to a
 * callback passed into that call. It also owns one RoomModel that previews a room from the home
 * page. bindRoomModel initializes or switches it, the onReceived* handlers pull, stop or change
 * the stream depending on the mic sequence's first user and the two voice seats, and
 * unBindRoomModel unsubscribes and releases it so the next bind initializes from scratch.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.model.RoomModel;
import com.pelnoren.chunk.controller.adapter.home.RoomBaseSubscriber;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IPageHolderDataBindCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRequestRoomEntityCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRoomCurrentRestrictModeCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.MicSequenceCurrentCountCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerChildEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeResponseEntity;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.SongRoomHomeEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SongHomeFragmentModel implements SongHomeFragmentContract.IModel {

    /**
     * Shared receiver for page results; may be null, in which case results are dropped. Each
     * response handler copies it into a local, so the null check and the call use the same
     * reference even if it is replaced meanwhile.
     */
    private IDataCallback mIDataCallback;

    @Override
    public void setIDataCallback(IDataCallback iDataCallback) {
        this.mIDataCallback = iDataCallback;
    }

    @Override
    public boolean pageRequestData(Activity activity) {
        // The return value only says whether the request was queued (true) or skipped because the
        // activity is null or finishing (false); the outcome arrives later through mIDataCallback.
        if (activity != null && !activity.isFinishing()) {
            new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<SongHomeResponseEntity>() {

                @Override
                protected void onRequestSuccess(SongHomeResponseEntity data) {
                    IDataCallback iDataCallback = mIDataCallback;
                    if (iDataCallback != null) {
                        iDataCallback.onPageRequestDataSucceed(data);
                    }
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    IDataCallback iDataCallback = mIDataCallback;
                    if (iDataCallback != null) {
                        iDataCallback.onPageRequestDataFailed();
                    }
                }

                @Override
                protected SongHomeResponseEntity onParseData(JSONObject jsonData) {
                    // A null JSON body parses to a null entity instead of an empty
                    // SongHomeResponseEntity.
                    if (jsonData == null) {
                        return null;
                    }
                    SongHomeResponseEntity entity = new SongHomeResponseEntity();
                    entity.initSelf(jsonData);
                    return entity;
                }
            })
                    .interfaceName("/api/room/recommendations")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn()
                    .enqueue();
            return true;
        }
        return false;
    }

    @Override
    public boolean requestFamilyData(Activity activity, final int position, final RoomTagsEntity entity) {
        if (activity != null && !activity.isFinishing()) {
            new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<ArrayList<Object>>() {
                @Override
                protected void onRequestSuccess(ArrayList<Object> data) {
                    // entity is used without a null check in every handler here, so callers must
                    // pass a non-null one; unlike provideRequestPagingData, no loadingState is set
                    // before the request.
                    entity.completeState();
                    IDataCallback iDataCallback = mIDataCallback;
                    if (iDataCallback != null) {
                        iDataCallback.provideRequestPagingDataSucceed(data, position, entity);
                    }
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    // Code 140059 gets special handling: the server message is toasted and the
                    // entity goes to null state, while any other code puts it in error state. In
                    // both cases the failure is forwarded to mIDataCallback.
                    if (errorCode == 140059) {
                        ToastUtils.showText(errorMsg);
                        entity.nullState();
                    } else {
                        entity.errorState();
                    }
                    IDataCallback iDataCallback = mIDataCallback;
                    if (iDataCallback != null) {
                        iDataCallback.provideRequestPagingDataFailed(errorCode, errorMsg, position, entity);
                    }
                }

                @Override
                protected ArrayList<Object> onParseData(JSONObject jsonData) {
                    if (jsonData == null) {
                        return null;
                    }
                    // This local entity shadows the RoomTagsEntity parameter and only serves to
                    // convert the JSON into the flat list via fixData.
                    SongHomeResponseEntity entity = new SongHomeResponseEntity();
                    return entity.fixData(jsonData);
                }
            })
                    .interfaceName("/api/room/family/recommendations")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn().enqueue();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean requestDuetData(Activity activity, final int position, final RoomTagsEntity entity) {
        if (activity != null && !activity.isFinishing()) {
            new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<ArrayList<Object>>() {
                @Override
                protected void onRequestSuccess(ArrayList<Object> data) {
                    // Same flow as requestFamilyData, against the duet endpoint: complete state on
                    // success, and null or error state on failure depending on code 140059.
                    entity.completeState();
                    IDataCallback iDataCallback = mIDataCallback;
                    if (iDataCallback != null) {
                        iDataCallback.provideRequestPagingDataSucceed(data, position, entity);
                    }
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    // Code 140059 toasts the server message and marks the entity null; any other
                    // code marks it as an error. Both paths report a failure to mIDataCallback.
                    if (errorCode == 140059) {
                        ToastUtils.showText(errorMsg);
                        entity.nullState();
                    } else {
                        entity.errorState();
                    }
                    IDataCallback iDataCallback = mIDataCallback;
                    if (iDataCallback != null) {
                        iDataCallback.provideRequestPagingDataFailed(errorCode, errorMsg, position, entity);
                    }
                }

                @Override
                protected ArrayList<Object> onParseData(JSONObject jsonData) {
                    if (jsonData == null) {
                        return null;
                    }
                    SongHomeResponseEntity entity = new SongHomeResponseEntity();
                    return entity.fixData(jsonData);
                }
            })
                    .interfaceName("/api/room/duet/recommendations")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn().enqueue();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean provideRequestPagingData(Activity activity, final int position, final RoomTagsEntity entity) {
        if (activity != null && !activity.isFinishing()) {
            if (entity != null) {
                // The entity enters loading state before the request is queued, and stays there
                // until one of the handlers moves it to complete, null or error.
                entity.loadingState();
                new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<ArrayList<Object>>() {
                    @Override
                    protected void onRequestSuccess(ArrayList<Object> data) {
                        entity.completeState();
                        IDataCallback iDataCallback = mIDataCallback;
                        if (iDataCallback != null) {
                            iDataCallback.provideRequestPagingDataSucceed(data, position, entity);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        // Unlike the family and duet requests, code 140059 is reported as a
                        // success with an empty list, so the page binds an empty result instead of
                        // an error view.
                        if (errorCode == 140059) {
                            ToastUtils.showText(errorMsg);
                            entity.nullState();
                            IDataCallback iDataCallback = mIDataCallback;
                            if (iDataCallback != null) {
                                iDataCallback.provideRequestPagingDataSucceed(new ArrayList<Object>(), position, entity);
                            }
                        } else {
                            entity.errorState();
                            IDataCallback iDataCallback = mIDataCallback;
                            if (iDataCallback != null) {
                                iDataCallback.provideRequestPagingDataFailed(errorCode, errorMsg, position, entity);
                            }
                        }
                    }

                    @Override
                    protected ArrayList<Object> onParseData(JSONObject jsonData) {
                        if (jsonData == null) {
                            return null;
                        }
                        SongHomeResponseEntity entity = new SongHomeResponseEntity();
                        // Tag pages are parsed with fixNotTagData, while the other list requests
                        // use fixData.
                        return entity.fixNotTagData(jsonData);
                    }
                })
                        .interfaceName("/api/room/tag/recommendations")
                        .httpMethodEnum(HttpMethodEnum.GET)
                        .filterErrorCode(140059)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                        .param("tagId", String.valueOf(entity.getTagId()))
                        .buildOwn().enqueue();
                return true;
            }
        }
        return false;
    }

    @Override
    public void enterRoom(Context context, SongHomeRecEntity data, String source, EnterRoomUtils.IEnterRoomListener listener) {
        // A null context or data is reported to the listener as failure code -1 with empty
        // strings, so listener must be non-null even in this path.
        if (context == null || data == null) {
            listener.onFailed(-1, "", "");
        } else {
            // The room id, room type and caller-supplied source are packed into the config;
            // EnterRoomUtils then does the actual entering and reports to listener.
            EnterRoomConfig enterRoomConfig =
                    new EnterRoomConfig.Builder(data.getRoomId(), data.getRoomTypeEnum())
                            .source(source)
                            .build();
            EnterRoomUtils enterRoomUtils = new EnterRoomUtils(context);
            enterRoomUtils.enterRoom(enterRoomConfig, listener);
        }
    }

    @Override
    public void hotPullDownRefresh(Activity activity, final RoomTagsEntity mRoomTagsEntity, final IPageHolderDataBindCallback callback) {
        // Hits the same recommendations endpoint as pageRequestData but parses with fixData into a
        // flat list. Nothing is sent when the activity is null or finishing.
        if (activity != null && !activity.isFinishing()) {
            new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<ArrayList<Object>>() {
                @Override
                protected void onRequestSuccess(ArrayList<Object> data) {
                    IDataCallback iDataCallback = mIDataCallback;
                    if (iDataCallback != null) {
                        iDataCallback.pagePullDownRefreshSucceed(mRoomTagsEntity, data);
                    }
                    if (callback != null) {
                        // Success feeds both receivers: mIDataCallback always gets the list, and
                        // callback gets the empty-page event when the list has size 0, otherwise
                        // the data. data is dereferenced here, so it must be non-null.
                        if (data.size() == 0) {
                            callback.onPagePullDownRefreshEmpty();
                        } else {
                            callback.onPagePullDownRefreshSucceed(data);
                        }
                    }
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    // Failures only reach the per-call callback; mIDataCallback is not told.
                    if (callback != null) {
                        callback.onPagePullDownRefreshFailed();
                    }
                }

                @Override
                protected ArrayList<Object> onParseData(JSONObject jsonData) {
                    if (jsonData == null) {
                        return null;
                    }
                    SongHomeResponseEntity entity = new SongHomeResponseEntity();
                    return entity.fixData(jsonData);
                }
            })
                    .interfaceName("/api/room/recommendations")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn()
                    .enqueue();
        }
    }

    @Override
    public void onRequestSuspendedWindow(Activity activity) {
        // No activity check here, and failures are ignored with toasts disabled, so a failed load
        // simply shows no suspension window.
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<SuspensionInfo>() {

            @Override
            protected void onRequestSuccess(SuspensionInfo data) {
                IDataCallback iDataCallback = mIDataCallback;
                if (iDataCallback != null) {
                    iDataCallback.onRequestSuspendedWindowSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
            }

            @Override
            protected SuspensionInfo onParseData(JSONObject jsonData) {
                if (jsonData == null) {
                    return null;
                }
                // Only the "suspensionFrame" sub-object is handed to SuspensionInfo; per org.json,
                // optJSONObject yields null when that key is missing or is not an object.
                return new SuspensionInfo(jsonData.optJSONObject("suspensionFrame"));
            }


        })
                .interfaceName("/api/suspension/show")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void suspensionCloseClick(Activity activity) {
        // Fire-and-forget POST: SimpleCallback gets the result, and the source is always "home".
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback())
                .interfaceName("/api/suspension/close")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("source", "home")
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();
    }

    @Override
    public void suspensionClick(Activity activity, String suspensionFrameId, int type) {
        // Reports a click on the suspension window; a null frame id is sent as an empty string so
        // the parameter is always present.
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback())
                .interfaceName("/api/suspension/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("suspensionFrameId", suspensionFrameId == null ? "" : suspensionFrameId)
                .param("type", String.valueOf(type))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void pagePullDownRefresh(Activity activity, final RoomTagsEntity mRoomTagsEntity, final IPageHolderDataBindCallback callback) {
        // Refreshes one tag page. A null tag entity or an unusable activity sends nothing and
        // notifies neither receiver.
        if (activity != null && !activity.isFinishing()) {
            if (mRoomTagsEntity != null) {
                new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<ArrayList<Object>>() {
                    @Override
                    protected void onRequestSuccess(ArrayList<Object> data) {
                        IDataCallback iDataCallback = mIDataCallback;
                        if (iDataCallback != null) {
                            iDataCallback.pagePullDownRefreshSucceed(mRoomTagsEntity, data);
                        }
                        if (callback != null) {
                            // As in hotPullDownRefresh, mIDataCallback gets every successful list,
                            // and callback gets the empty or data event depending on size.
                            if (data.size() == 0) {
                                callback.onPagePullDownRefreshEmpty();
                            } else {
                                callback.onPagePullDownRefreshSucceed(data);
                            }
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        // On code 140059 the server message is toasted and callback gets
                        // onPageRequestDataEmpty, not the pull-down empty event. Other codes get
                        // the pull-down failure.
                        if (errorCode == 140059) {
                            ToastUtils.showText(errorMsg);
                            if (callback != null) {
                                callback.onPageRequestDataEmpty();
                            }
                        } else {
                            if (callback != null) {
                                callback.onPagePullDownRefreshFailed();
                            }
                        }
                    }

                    @Override
                    protected ArrayList<Object> onParseData(JSONObject jsonData) {
                        if (jsonData == null) {
                            return null;
                        }
                        SongHomeResponseEntity entity = new SongHomeResponseEntity();
                        return entity.fixNotTagData(jsonData);
                    }
                })
                        .interfaceName("/api/room/tag/recommendations")
                        .httpMethodEnum(HttpMethodEnum.GET)
                        .filterErrorCode(140059)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                        .param("tagId", String.valueOf(mRoomTagsEntity.getTagId()))
                        .buildOwn()
                        .enqueue();
            }
        }
    }

    @Override
    public boolean requestBannerClicked(Activity activity, SongHomeBannerChildEntity mSongHomeBannerChildEntity) {
        // true only means the click report was queued.
        boolean isRequestSuccess = false;
        // mSongHomeBannerChildEntity is dereferenced without a null check, but only after the
        // activity checks pass; assertSelfNonNull must hold for the report to be sent.
        if (activity != null && !activity.isFinishing() && mSongHomeBannerChildEntity.assertSelfNonNull()) {
            new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback())
                    .interfaceName("/api/banner/click")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .param("bannerId", String.valueOf(mSongHomeBannerChildEntity.getBannerId()))
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .isShowToast(false)
                    .buildOwn().enqueue();
            isRequestSuccess = true;
        }
        return isRequestSuccess;
    }

    @Override
    public void requestPreviewRoom(Activity activity, String roomId, IRequestRoomEntityCallback callback) {
        // A null roomId or unusable activity sends nothing, and callback is never invoked in that
        // case.
        if (activity != null && !activity.isFinishing() && roomId != null) {
            new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<SongRoomHomeEntity>() {
                @Override
                protected void onRequestSuccess(SongRoomHomeEntity data) {
                    if (callback != null) {
                        callback.onRequestRoomPreviewEntitySuccess(data);
                    }
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    if (callback != null) {
                        // The requested roomId is passed back on failure, so the caller can tell
                        // which preview failed.
                        callback.onRequestRoomPreviewEntityFailure(errorCode, roomId);
                    }
                }

                @Override
                protected SongRoomHomeEntity onParseData(JSONObject jsonData) {
                    if (jsonData == null) {
                        return null;
                    }
                    SongRoomHomeEntity entity = new SongRoomHomeEntity(jsonData);
                    // The parsed room is kept only when its id equals the requested roomId; a
                    // response for another room parses to null.
                    return TextUtils.equals(entity.getRoomId(), roomId) ? entity : null;
                }
            })
                    .interfaceName("/api/room/info")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param("roomId", roomId)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .filterErrorCode(110026)
                    .buildOwn()
                    .enqueue();
        }
    }

    /**
     * One RoomModel is reused across every bind on this model. roomModelInitRoom is true when the
     * next bind must do a full init; it is cleared after init and set again by unBindRoomModel.
     */
    private final RoomModel roomModel = new RoomModel();
    private boolean roomModelInitRoom = true;

    @Override
    public void bindRoomModel(Activity activity, SongRoomHomeEntity roomHomeEntity, RoomBaseSubscriber subscriber) {
        if (activity != null && !activity.isFinishing()) {
            // All RoomModel setup runs inside runOnUiThread, and the init flag is read there too,
            // so bind work executes on the main thread in the order it was posted.
            activity.runOnUiThread(() -> {
                RoomModel roomModel = this.roomModel;
                if (roomModelInitRoom) {
                    roomModel.setSubscriber(subscriber);
                    // First bind: the subscriber is set, the room is initialized with zero values,
                    // the common, chat, mic sequence, mic count and voice seat channels are
                    // subscribed, and the group is joined.
                    roomModel.initRoom(activity, roomHomeEntity, 0, 0, 0, 0, 0);
                    roomModel.subscribeCommonMessages();
                    roomModel.subscribeChatMessages(false);
                    roomModel.subscribeMicSequence();
                    roomModel.subscribeMicSequenceCount();
                    roomModel.subscribeVoiceSeatsMessages();
                    roomModel.joinGroup();
                    roomModelInitRoom = false;
                } else {
                    //同房间直接返回
                    if (TextUtils.equals(roomHomeEntity.getRoomId(), roomModel.provideRoomCurrentId())) {
                        // The init flag is left untouched here, so later binds still take the
                        // switch path.
                        return;
                    }
                    //不同房间先停止拉流
                    if (roomModel.provideMicSequenceCurrentFirst() != null) {
                        // When the mic sequence has a first user, the main stream is stopped;
                        // otherwise, when either voice seat is occupied, the interact stream is
                        // stopped. When nothing is playing, nothing is stopped.
                        roomModel.requestStopPullStream(null);
                    } else if (roomModel.provideVoiceSeat1User() != null || roomModel.provideVoiceSeat2User() != null) {
                        roomModel.requestStopPullInteractStream();
                    }
                    //切换房间
                    roomModel.setSubscriber(subscriber);
                    roomModel.switchRoom(activity, roomHomeEntity, 0, 0, 0, 0, 0);
                }
            });
        }
    }

    @Override
    public void unBindRoomModel() {
        // Delegates with the fixed id "fource", which is compared against the current room id in
        // the overload.
        unBindRoomModel("fource");
    }

    @Override
    public synchronized void unBindRoomModel(String viewId) {
        // true when viewId differs from the current room id. For example, viewId "fource" with
        // current room "123" gives true, and releaseRoom receives that flag.
        boolean otherViewUse = !TextUtils.equals(viewId, roomModel.provideRoomCurrentId());
        //清除订阅
        roomModel.setSubscriber(null);
        //解除基本消息订阅
        roomModel.unsubscribeCommonMessages();
        roomModel.unsubscribeChatMessages();
        roomModel.unsubscribeMicSequence();
        roomModel.unsubscribeMicSequenceCount();
        roomModel.unsubscribeVoiceSeatsMessages();
        //退出房间
        roomModel.releaseRoom(false, otherViewUse);
        // Resetting the flag makes the next bindRoomModel run the full init path instead of
        // switchRoom.
        roomModelInitRoom = true;
    }

    @Override
    public void joinGroup() {
        roomModel.joinGroup();
    }

    @Override
    public void onConnectIMGroupSucceed() {
        // The app-wide room mute setting is applied to whichever stream is pulled.
        boolean appRoomMute = HelperUtils.getHelperAppInstance().hasRoomMute();
        //第一个上麦用户不为空 优先消麦
        if (roomModel.provideMicSequenceCurrentFirst() != null) {
            // The mic sequence wins over the voice seats; when neither has a user, no stream is
            // requested after connecting.
            roomModel.requestPullStream(false, 0, appRoomMute, null);
        } else if (roomModel.provideVoiceSeat1User() != null || roomModel.provideVoiceSeat2User() != null) {
            roomModel.requestPullInteractStreamByInitRoom(appRoomMute);
        }
    }

    @Override
    public void onReceivedNextSingerPreparing(LastTaskEntity entity, int nextSingTimeCountdown, StreamConfigEntity streamConfig) {
        XMLSPHelperExtend helperApp = HelperUtils.getHelperAppInstance();
        // With a last-task entity, the first argument is true. Without one, it is true only when
        // voice seat 1 or 2 has a user, e.g. both seats empty gives false.
        if (entity != null) {
            roomModel.requestPullStream(true, nextSingTimeCountdown, helperApp.hasRoomMute(), streamConfig);
        } else {
            roomModel.requestPullStream(roomModel.provideVoiceSeat1User() != null || roomModel.provideVoiceSeat2User() != null,
                    nextSingTimeCountdown, helperApp.hasRoomMute(), streamConfig);
        }
    }

    @Override
    public void onReceivedNoneNextSinger(Activity activity, LastTaskEntity entity, StreamConfigEntity streamConfig) {
        // With both voice seats empty the stream is stopped; otherwise it is switched to the
        // interact pull with mode 18.
        if (roomModel.provideVoiceSeat1User() == null && roomModel.provideVoiceSeat2User() == null) {
            roomModel.requestStopPullStream(streamConfig);
        } else {
            roomModel.requestChangeStreamMode2PullInteract(18, streamConfig);
        }
        // The local system chat notice is added only for a usable activity and carries the
        // server-adjusted local time.
        if (activity != null && !activity.isFinishing()) {
            roomModel.requestBuildLocalAllPageSystemChatMessage(activity.getString(R.string.room_none_mic_remind), TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedMicSequenceRemoved(Activity activity, String nickname, String color1, String color2) {
        if (activity != null && !activity.isFinishing()) {
            // Formats the exit notice from the nickname and the two colors, and stamps it with
            // server-adjusted time.
            roomModel.requestBuildLocalAllPageSystemChatMessage(
                    activity.getResources().getString(R.string.room_mic_exit_msg, nickname, color1, color2),
                    TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedMicSequencePrior(Activity activity, String nickname, String color1, String color2) {
        if (activity != null && !activity.isFinishing()) {
            // Same as the removal notice, using the priority message format.
            roomModel.requestBuildLocalAllPageSystemChatMessage(
                    activity.getResources().getString(R.string.room_mic_prior_msg, nickname, color1, color2),
                    TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedUserIntoVoiceSeats(int seatNo, StreamConfigEntity streamConfig) {
        // Interact streams are only managed when the mic sequence has no first user.
        if (roomModel.provideMicSequenceCurrentFirst() == null) {
            //Seat2 - Seat1 && Seat1 - Seat2
            if ((seatNo == 2) ? (roomModel.provideVoiceSeat1User() == null) : (roomModel.provideVoiceSeat2User() == null)) {
                boolean appRoomMute = HelperUtils.getHelperAppInstance().hasRoomMute();
                roomModel.requestPullInteractStream(appRoomMute, streamConfig);
            }
        }
    }

    @Override
    public void onReceivedUserLeaveVoiceSeats() {
        // The interact stream stops only once the mic sequence and both seats are empty; if one
        // seat still has a user, it keeps playing.
        if (roomModel.provideMicSequenceCurrentFirst() == null
                && roomModel.provideVoiceSeat1User() == null
                && roomModel.provideVoiceSeat2User() == null) {
            roomModel.requestStopPullInteractStream();
        }
    }

    @Override
    public void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(Activity activity, int personCount, String nickname, int singleHitAmount, long multipleAmount, int giftPackageIds, long sendTime) {
        String message;
        // Four message variants: a positive multipleAmount selects the "with integral" text
        // carrying that amount, and giftPackageIds above 1 selects the bomb text, whose arguments
        // list nickname before personCount. For example, multipleAmount 0 and giftPackageIds 1
        // gives the plain level-2 text. activity must be non-null.
        if (multipleAmount <= 0) {
            if (giftPackageIds <= 1) {
                message = activity.getResources().getString(R.string.room_gift_reward_critical_hit_level2, personCount, nickname, singleHitAmount);
            } else {
                message = activity.getResources().getString(R.string.room_gift_reward_bomb_critical_hit_level2, nickname, personCount, singleHitAmount);
            }
        } else {
            if (giftPackageIds <= 1) {
                message = activity.getResources().getString(R.string.room_gift_reward_critical_hit_level2_with_integral, personCount, nickname, singleHitAmount, multipleAmount);
            } else {
                message = activity.getResources().getString(R.string.room_gift_reward_bomb_critical_hit_level2_with_integral, nickname, personCount, singleHitAmount, multipleAmount);
            }
        }
        if (message != null) {
            // The message uses the given sendTime rather than local time.
            roomModel.requestBuildLocalAllPageSystemChatMessage(message, sendTime);
        }
    }

    @Override
    public void onReceivedRoomStreamConfigChanged(StreamConfigEntity streamConfig) {
        // The pull URL changes only when someone is streaming; streamConfig must be non-null
        // whenever a user is present.
        if (roomModel.provideMicSequenceCurrentFirst() != null
                || roomModel.provideVoiceSeat1User() != null
                || roomModel.provideVoiceSeat2User() != null) {
            roomModel.requestChangePullUrl(streamConfig.getPlayStream());
        }
    }

    @Override
    public void onReceivedRoomSingModeChanged(Activity activity, BaseUserEntity opUser, long timestamp, RoomConfig.SingModeEnum singModeEnum) {
        // A null operator shows as an empty nickname in the sing-mode notice.
        String userNickname = opUser == null ? "" : opUser.getNickname();
        String format = activity.getString(R.string.text_format_sys_chat_room_sing_mode, userNickname, activity.getString(singModeEnum.contentResId));
        roomModel.requestBuildLocalAllPageSystemChatMessage(format, timestamp);
    }

    @Override
    public void onReceivedBanMicModeChanged(Activity activity, BaseUserEntity opUser, long timestamp, RoomConfig.BanMicModeEnum banMicModeEnum) {
        // Only MEMBER selects the "true" text; any other value, including null, selects the
        // "false" text.
        int contentId = banMicModeEnum == RoomConfig.BanMicModeEnum.MEMBER ?
                R.string.text_format_sys_chat_room_ban_mic_queue_true :
                R.string.text_format_sys_chat_room_ban_mic_queue_false;
        String content = activity.getString(contentId);
        roomModel.requestBuildLocalAllPageSystemChatMessage(content, timestamp);
    }

    @Override
    public void provideMicSequenceCurrentCount(Activity activity, MicSequenceCurrentCountCallback callback) {
        if (callback != null) {
            // Answers synchronously with RoomModel's current count; a null callback gets nothing.
            callback.currentCount(roomModel.provideMicSequenceCurrentCount());
        }
    }

    @Override
    public void provideRoomCurrentRestrictMode(Activity activity, IRoomCurrentRestrictModeCallback callback) {
        if (callback != null) {
            // Reports the restrict mode together with the current mic sequence count in one call.
            callback.mode(roomModel.provideRoomCurrentRestrictMode(), roomModel.provideMicSequenceCurrentCount());
        }
    }

    @Override
    public void reportHistoryAccompanySingTimes(final Context context, String data) {
        // PATCH with the caller's beats string and toasts disabled. Only on success is the report
        // flag in BaseUserConfig set to 1; failures leave it unchanged.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                BaseUserConfig.ins().setReportHistoryAccompanySingTimes(1);
            }
        })
                .interfaceName("/api/user/beat/count")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("beats", data)
                .isShowToast(false)
                .buildOwn().enqueue();
    }
}
