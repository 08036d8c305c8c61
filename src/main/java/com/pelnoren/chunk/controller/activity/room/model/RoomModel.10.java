package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.cosplay.info.AnimInfo;
import com.pelnoren.chunk.app.database.anim.AnimDaoHelper;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogResultReceiver;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.animation.AnimationManagerV2;
import com.pelnoren.chunk.model.room.AnchorInformationResponseEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.MemberPreloadEffectInfo;
import com.pelnoren.chunk.model.room.PromoRedPacketCreatorEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RedPacketResponseEntity;
import com.pelnoren.chunk.model.room.RedPacketResultResponseEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间model
 */
public final class RoomModel extends RoomAbsHandlerModel
        implements RoomContract.IModel, RoomManager.IRoomListener, ConfigurationManager.RoomInformationChangedSubscriber
        , MembersAndMicSequenceManager.SingerChangedSubscriber, MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

    //--------------------------------------------------------------------------------------------------------------------------------------------
    //  Fields.
    //--------------------------------------------------------------------------------------------------------------------------------------------
    private RoomManager mRoomManager;
    private AccompanyCollectData mCollectData;
    private InnerHandler mHandler;
    /**
     * One resource holder lives for the whole model, so compere background-sound loads share one
     * instance.
     */
    private final RoomCompereBGSResources mCompereBGSResources = new RoomCompereBGSResources();

    //--------------------------------------------------------------------------------------------------------------------------------------------
    //  Methods for\from super classes or interfaces.
    //--------------------------------------------------------------------------------------------------------------------------------------------
    //implements IModel's methods.

    @Override
    public void requestSyncCollectedAccompanies(@NonNull final Context context) {
        if (context == null) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(@Nullable final JSONObject data) {
                if (data == null) return null;
                final JSONArray beats = data.optJSONArray("beats");
                if (beats != null) {
                    final int length = beats.length();
                    // Each entry is read with optInt, so a non-numeric element becomes 0 instead
                    // of aborting the parse; the array keeps the server's order and length.
                    final int[] idArray = new int[length];
                    for (int i = 0; i < length; ++i) {
                        idArray[i] = beats.optInt(i);
                    }
                    // The manager is read once into a local so a concurrent reassignment of the
                    // field cannot slip in between the null check and the call.
                    final RoomManager madeManager = mRoomManager;
                    if (madeManager != null) {
                        madeManager.getMembersAndMicSequenceManager().updateCollectedAccompanies(idArray);
                    }
                }
                // The non-null marker is returned even when "beats" is absent, so a reply without
                // the array still counts as parsed and the callback treats the request as
                // successful.
                return GENERIC_OBJECT;
            }
        })
                .interfaceName("/api/collect/beats/ids")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestCollectSong(@NonNull final Context context, final int beatId) {
        // An accompaniment already in the local collected set reports success straight away
        // without a network call, so repeated taps stay idempotent.
        if (AccompanyCollectManager.ins().isAccompanyCollected(beatId)) {
            if (mSubscriber != null) mSubscriber.onRequestCollectSongSucceed(beatId);

        } else {
            // The collect helper is created lazily and reused for every later collect request from
            // this model.
            if (mCollectData == null) {
                mCollectData = new AccompanyCollectData();
            }
            mCollectData.requestCollectAccompany(context, beatId, "normal", new AccompanyCollectData.IRequestCollectAccompanyListener() {
                @Override
                public void onSuccess() {
                    // The id is appended to the mic-sequence manager only after the server
                    // confirms, so the local collected list never gets ahead of the server.
                    final RoomManager madeManager = mRoomManager;
                    if (madeManager != null) {
                        madeManager.getMembersAndMicSequenceManager().appendCollectedAccompanyId(beatId);
                    }
                    if (mSubscriber != null) mSubscriber.onRequestCollectSongSucceed(beatId);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    if (mSubscriber != null) mSubscriber.onRequestCollectSongFailed(beatId, errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void requestAnchorInformation(@NonNull final Context context, @NonNull final String roomId, @NonNull final String taskIdDuringRequest, @NonNull final String duetIdDuringRequest) {
        if (context == null || roomId == null) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AnchorInformationResponseEntity>() {
            @Override
            protected void onRequestSuccess(@Nullable final AnchorInformationResponseEntity anchorInformationResponseEntity) {
                // The task and duet ids captured at request time are passed back so the subscriber
                // can tell whether the reply still matches the current performer.
                if (mSubscriber != null)
                    mSubscriber.onRequestAnchorInformationSucceed(taskIdDuringRequest,
                            duetIdDuringRequest,
                            anchorInformationResponseEntity.isAnchorShowDressInfo(),
                            anchorInformationResponseEntity.getAnchorDressInfo(),
                            anchorInformationResponseEntity.isDeputyShowDressInfo(),
                            anchorInformationResponseEntity.getDeputyDressInfo());
            }

            @Override
            protected void onRequestFailed(int errorCode, @Nullable String errorMessage) {
                if (mSubscriber != null)
                    mSubscriber.onRequestAnchorInformationFailed(taskIdDuringRequest, duetIdDuringRequest, errorCode, errorMessage);
            }

            @Override
            protected AnchorInformationResponseEntity onParseData(@Nullable JSONObject response) {
                if (response == null) return null;
                // Preloading starts inside the parse step, before the success callback, so dress
                // resources begin downloading as soon as the reply is decoded.
                final AnchorInformationResponseEntity entity = new AnchorInformationResponseEntity(response);
                // Only an entity that passes its own non-null check triggers preloading; the
                // entity is returned to the callback either way.
                if (entity.assertSelfNonNull()) {
                    final List<MemberPreloadDressInfo> preloadDressInfos = entity.getPreloadDressInfo();
                    if (preloadDressInfos != null) {
                        preloadDressInfo(context, preloadDressInfos);
                    }
                }
                return entity;
            }
        })
                .interfaceName("/api/room/anchor")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void preloadDressInfo(@NonNull final Context context, @NonNull List<MemberPreloadDressInfo> preloadDressInfo) {
        // The preload work runs on a background task because it reads the animation database and
        // starts downloads.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(final Task task, final int eventType, final Object[] parameters) {
                // The dress list arrives as the task's first parameter; anything else, or no
                // parameter, makes the task do nothing.
                if (parameters == null || parameters.length < 1) return;
                if (parameters[0] instanceof List) {
                    final List<MemberPreloadDressInfo> newPreloadDressInfos = (List<MemberPreloadDressInfo>) parameters[0];
                    for (int i = 0; i < newPreloadDressInfos.size(); ++i) {
                        // Dress items are prepared for every member before the effects are
                        // checked, so a member without effects still gets its dress resources.
                        CosPlayMemoryDataExtManager.ins().prepareResource(context, newPreloadDressInfos.get(i).getItems());
                        final MemberPreloadEffectInfo effectInfo = newPreloadDressInfos.get(i).getEffects();
                        if (effectInfo != null) {
                            if (effectInfo.getInMicQueue() != null) {
                                final AnimInfo info = AnimDaoHelper.getAnimUrlById(context, effectInfo.getInMicQueue(), ResConfManager.Internal.Type.IN_MIC);
                                if (info != null) {
                                    final String url = info.getUrl();
                                    // A non-network in-mic url skips to the next member, which
                                    // also skips that member's on-mic effect; the on-mic branch
                                    // below only skips its own download.
                                    if (!URLUtil.isNetworkUrl(url)) {
                                        continue;
                                    }
                                    // The id is turned into a string because the animation manager
                                    // keys resource files by string id.
                                    new AnimationManagerV2(ResConfManager.Internal.Type.IN_MIC).getResourceFileById(String.valueOf(effectInfo.getInMicQueue()), url, null, "inMicQueue", "preload");
                                }
                            }
                            if (effectInfo.getOnMicQueue() != null) {
                                final AnimInfo info = AnimDaoHelper.getAnimUrlById(context, effectInfo.getOnMicQueue(), ResConfManager.Internal.Type.ON_MIC);
                                if (info != null) {
                                    final String mp4Url = info.getUrl();
                                    // Only http or https urls are downloaded; a local path or an
                                    // empty url is left alone.
                                    if (URLUtil.isNetworkUrl(mp4Url)) {
                                        new AnimationManagerV2(ResConfManager.Internal.Type.ON_MIC).getResourceFileById(String.valueOf(effectInfo.getOnMicQueue()), mp4Url, null, "onMicQueue", "preload");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, preloadDressInfo).postToBackground();
    }

    @Override
    public void requestOpenRedPacket(@NonNull final Context context, final RedPacketEntity redPacket, final ReceiveRedPacketDialogResultReceiver resultReceiver) {
        final String roomId = provideRoomCurrentId();
        // An empty current room id is treated like missing input: the failure callback fires with
        // code -1 and an empty message, and no request is sent.
        if (context == null || redPacket == null || roomId.length() == 0) {
            if (mSubscriber != null)
                mSubscriber.onRequestOpenRedPacketFailed(redPacket, resultReceiver, -1, "");
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RedPacketResultResponseEntity>() {
            @Override
            protected void onRequestSuccess(@Nullable RedPacketResultResponseEntity result) {
                if (mSubscriber != null)
                    mSubscriber.onRequestOpenRedPacketSucceed(redPacket, result, resultReceiver);
            }

            @Override
            protected void onRequestFailed(int errorCode, @Nullable String errorMessage) {
                if (mSubscriber != null)
                    mSubscriber.onRequestOpenRedPacketFailed(redPacket, resultReceiver, errorCode, errorMessage);
            }

            @Override
            protected RedPacketResultResponseEntity onParseData(@Nullable JSONObject response) {
                if (response == null) return null;
                return new RedPacketResultResponseEntity(response);
            }
        })
                .interfaceName("/api/room/redpacket")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("redpacketId", String.valueOf(redPacket.getRedPacketId()))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestRedPacketVerifyInfo(@NonNull final Context context, @NonNull final RedPacketEntity redPacket) {
        // Missing input reports failure with code -1 and an empty message and sends nothing.
        if (context == null || redPacket == null) {
            if (mSubscriber != null) mSubscriber.onRequestRedPacketVerifyFailed(redPacket,-1,"");
            return;
        }

        // Unlike the other calls in this model, this request allows a toast, so the request layer
        // may show its own message to the user.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Boolean>() {
            @Override
            protected Boolean onParseData(@Nullable JSONObject response) {
                if (response == null) return null;
                // The server flags a captcha requirement with isCaptcha equal to 1; any other
                // value, or a missing field, means no captcha.
                return response.optInt("isCaptcha") == 1;
            }

            @Override
            protected void onRequestSuccess(@Nullable Boolean result) {
                if (mSubscriber != null) mSubscriber.onRequestRedPacketVerifySucceed(result,redPacket);
            }

            @Override
            protected void onRequestFailed(int errorCode, @Nullable String errorMessage) {
                if (mSubscriber != null) mSubscriber.onRequestRedPacketVerifyFailed(redPacket,errorCode,errorMessage);
            }
        })
                .interfaceName("/api/room/redpacket")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("redpacketId", String.valueOf(redPacket.getRedPacketId()))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSilenceDownloadImage(@NonNull String url) {
        ImageLoader.ins().loadImage(url, null);
    }

    @Override
    public void requestRunDelayedTask(@NonNull Runnable delayedTask, final long delayMilliseconds) {
        if (delayedTask == null) return;
        // The handler is copied to a local before the null check; when no handler exists the task
        // is silently dropped.
        final InnerHandler madeHandler = mHandler;
        if (madeHandler != null) {
            madeHandler.postDelayed(delayedTask, delayMilliseconds);
        }
    }

    @Override
    public void requestCancelDelayedTask(@NonNull Runnable delayedTask) {
        if (delayedTask == null) return;
        final InnerHandler madeHandler = mHandler;
        if (madeHandler != null) {
            // Removing a runnable that was never posted has no effect, so this is harmless to call
            // more than once.
            madeHandler.removeCallbacks(delayedTask);
        }
    }

    @Override
    public void requestLoadCompereBGSResource(@NonNull CompereBGSEntity entity, @Nullable RoomCompereBGSResources.ResourceLoadListener listener) {
        mCompereBGSResources.loadMoodResource(entity, listener);
    }

    @Override
    public void silenceNotifyServerFloatWindowClicked(@NonNull final Context context, @NonNull final String imGroupId, @NonNull final String channel, @NonNull final RoomConfig.RoomFloatWindowSourceEnum source) {
        serverFloatWindowClicked(context, imGroupId, null, channel, source);
    }

    @Override
    public void silenceNotifyServerFloatWindowClickedForDressShop(@NonNull final Context context, @NonNull final String imGroupId, @NonNull final String channel, @NonNull final String guardRoomId, @NonNull final RoomConfig.RoomFloatWindowSourceEnum source) {
        serverFloatWindowClicked(context, imGroupId, channel, guardRoomId, source);
    }

    private void serverFloatWindowClicked(@NonNull final Context context, @NonNull final String imGroupId, @Nullable final String channel, @Nullable final String guardRoomId, @NonNull final RoomConfig.RoomFloatWindowSourceEnum source) {
        if (context == null) return;
        final OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/suspension/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // Each optional parameter is sent only when non-empty, so the server never receives a
        // blank id.
        if (!TextUtils.isEmpty(guardRoomId)) builder.param("id", guardRoomId);
        if (!TextUtils.isEmpty(imGroupId)) builder.param("roomId", imGroupId);
        if (!TextUtils.isEmpty(channel)) builder.param("secondId", channel);
        // The source type is always sent, whichever ids are present.
        builder.param("type", source.getTypeName())
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void silenceNotifyServerReceivedMicSingerChangedMessage(@NonNull final Context context, @NonNull final String imGroupId, @NonNull final String channel, @NonNull final String roomCode, @NonNull final String uuid, final long taskTimeMillis, final long currentTimeMillis) {
        // Any empty identifier or non-positive timestamp drops the report, because the time
        // difference would be meaningless.
        if (context == null || TextUtils.isEmpty(imGroupId) || TextUtils.isEmpty(channel) || TextUtils.isEmpty(roomCode) || TextUtils.isEmpty(uuid) || taskTimeMillis <= 0 || currentTimeMillis <= 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/track/singerchangeim")
                .httpMethodEnum(HttpMethodEnum.GET)
                .setURLParamValueURLEncode(true)
                .param("imGroupId", imGroupId)
                .param("roomId", channel)
                .param("roomCode", roomCode)
                .param("taskId", uuid)
                .param("timeDiff", Long.toString(currentTimeMillis - taskTimeMillis))
                .param("sendTime", Long.toString(taskTimeMillis))
                .param("localTime", Long.toString(currentTimeMillis))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void silenceNotifyServerCompereBGSUsed(@NonNull final Context context, @Nullable final SparseArray<Integer> usedBGSCountArray, @Nullable final SparseArray<Integer> usedMoodCountArray) {
        // Nothing is sent when both arrays are null or empty; one non-empty array is enough to
        // report.
        if (context == null
                || ((usedBGSCountArray == null || usedBGSCountArray.size() <= 0)
                && (usedMoodCountArray == null || usedMoodCountArray.size() <= 0))
                ) {
            return;
        }
        final JSONObject contentObject = new JSONObject();
        try {
            if (usedBGSCountArray != null && usedBGSCountArray.size() > 0) {
                final JSONArray effectsArray = new JSONArray();
                final int size = usedBGSCountArray.size();
                for (int i = 0; i < size; ++i) {
                    final JSONObject effectObject = new JSONObject();
                    // Each sparse array entry becomes an object of key as id and value as usage
                    // count; keyAt and valueAt walk entries in ascending key order.
                    effectObject.put("id", usedBGSCountArray.keyAt(i));
                    effectObject.put("count", usedBGSCountArray.valueAt(i));
                    effectsArray.put(effectObject);
                }
                // Background-sound counts go under "effects" and mood counts under "classifies"; a
                // null or empty array leaves its field out.
                contentObject.put("effects", effectsArray);
            }

            if (usedMoodCountArray != null && usedMoodCountArray.size() > 0) {
                final JSONArray moodsArray = new JSONArray();
                final int size = usedMoodCountArray.size();
                for (int i = 0; i < size; ++i) {
                    final JSONObject moodObject = new JSONObject();
                    moodObject.put("id", usedMoodCountArray.keyAt(i));
                    moodObject.put("count", usedMoodCountArray.valueAt(i));
                    moodsArray.put(moodObject);
                }
                contentObject.put("classifies", moodsArray);
            }

        } catch (Exception e) {
            // A JSON build error is reported to the crash reporter and the statistic is dropped
            // rather than sent half-built.
            BuglyManager.report(e);
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/user/sound/effects/stat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("statData", contentObject.toString())
                .param("roomType", "room")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSyncRoomRedPackets(@NonNull final Context context) {
        if (context == null) return;
        final String roomId = provideRoomCurrentId();
        // With no current room id there is nothing to sync, so the request is skipped without
        // telling the subscriber.
        if (roomId.length() == 0) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RedPacketResponseEntity>() {
            @Override
            protected void onRequestSuccess(@Nullable RedPacketResponseEntity result) {
            }

            @Override
            protected void onRequestFailed(int errorCode, @Nullable String errorMessage) {
                if (mSubscriber != null)
                    mSubscriber.onRequestSyncRoomRedPacketsFailed(roomId, errorCode, errorMessage);
            }

            @Override
            protected RedPacketResponseEntity onParseData(@Nullable JSONObject response) {
                if (response == null) return null;
                final RedPacketResponseEntity entity = new RedPacketResponseEntity(response);
                final List<RedPacketEntity> redPackets = entity.getRedPackets();
                //刷新普通红包池
                final RoomManager manager = mRoomManager;
                if (manager != null) {
                    // An empty normal list leaves the existing pool unchanged instead of clearing
                    // it.
                    if (redPackets != null && redPackets.size() > 0) {
                        manager.getRedPackageManager().refreshFromServer(roomId, redPackets);
                    }
                    final List<RedPacketEntity> promoRedPackets = entity.getPromoRedPackets();
                    final PromoRedPacketCreatorEntity promoRedPacketCreator = entity.getPromoRedPacketCreator();

                    // Promo data is refreshed when either promo packets or a creator is present;
                    // the list may be empty or null when only the creator is given.
                    if (!CollectionUtils.isEmpty(promoRedPackets) || promoRedPacketCreator != null) {
                        manager.getRedPackageManager().refreshPromoRedPacketFromServer(roomId, promoRedPackets, promoRedPacketCreator);
                    }
                }
                return entity;
            }
        })
        .interfaceName("/api/room/redpackets")
        .httpMethodEnum(HttpMethodEnum.GET)
        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        .param("roomId", roomId)
        .isShowToast(false)
        .buildOwn()
        .enqueue();
    }
}
