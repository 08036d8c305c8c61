/*
 * Wraps each doll-machine server call in one method that builds an OwnRequest against
 * ServerConfig.getDollAPI(), sets its path, HTTP method, loading mode and parameters, and then
 * enqueues it. Each request method is paired with the listener interface declared right after it,
 * and the request callback forwards success or failure to that listener, doing nothing when the
 * listener is null. For calls that return lists, onParseData turns the response's "list" array
 * into entity objects. It returns null for a null body and an empty list when the array is missing
 * or empty. The class has no fields, so calls share no state and need no particular order.
 */
package com.pelnoren.chunk.model.claw;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.claw.award.AwardCheckResultEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClawDollData {

    /**
     * GETs the user for a party id and hands the parsed BaseUserEntity to the listener. On failure
     * only the error code is passed on and the server message is dropped.
     */
    public void searchPartyUser(Activity activity, final String partyId, final ISearchPartyUser listener) {
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<BaseUserEntity>() {

            @Override
            protected void onRequestSuccess(BaseUserEntity entity) {
                if (listener != null) {
                    listener.onSearchPartyUserSuccess(entity);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onSearchPartyUserFail(errorCode);
                }
            }

            @Override
            protected BaseUserEntity onParseData(JSONObject object) {
                // A null body gives a null entity, so onSearchPartyUserSuccess can receive null;
                // otherwise the entity is built from the whole response object.
                if (object != null) {
                    return new BaseUserEntity(object);
                }
                return null;
            }
        })
                .interfaceName("/api/portal/party/users")
                .httpMethodEnum(HttpMethodEnum.GET)
                .host(ServerConfig.getDollAPI())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("partyId", partyId)
                .buildOwn().enqueue();
    }

    public interface ISearchPartyUser {
        void onSearchPartyUserSuccess(BaseUserEntity entity);

        void onSearchPartyUserFail(int errorCode);
    }

    /**
     * Passes -1 as partyId, which the check in the full overload treats as absent, so no partyId
     * parameter is sent.
     */
    public void receiveAwards(Activity activity, String playAwardId, int prizeId, IReceiveAwardsUser user) {
        receiveAwards(activity, playAwardId, -1, prizeId, user);
    }

    /**
     * POSTs a claim for playAwardId and prizeId, with prizeId always sent as its decimal string.
     * SimpleCallback's result object is ignored, so success reaches the listener with no payload,
     * while failure passes both the code and the message.
     */
    public void receiveAwards(Activity activity,
                              String playAwardId,
                              int partyId,
                              int prizeId,
                              final IReceiveAwardsUser listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object result) {
                if (listener != null) {
                    listener.onReceiveAwardsSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onReceiveAwardsFail(errorCode, message);
                }
            }
        })
                .interfaceName("/api/portal/mine/awards/receive")
                .httpMethodEnum(HttpMethodEnum.POST)
                .host(ServerConfig.getDollAPI())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("playAwardId", playAwardId)
                .param("prizeId", String.valueOf(prizeId));

        // Only positive party ids are sent; 0 and negatives, including the -1 from the short
        // overload, leave the parameter out. For example, partyId 12 adds partyId=12, while -1
        // adds nothing.
        if (partyId > 0) {
            builder.param("partyId", String.valueOf(partyId));
        }

        // The request is built and enqueued only after the optional parameter has been added to
        // the builder, so the conditional partyId is part of the request.
        builder.buildOwn().enqueue();
    }

    public interface IReceiveAwardsUser {
        void onReceiveAwardsSuccess();

        void onReceiveAwardsFail(int errorCode, String errorMessage);
    }

    /**
     * GETs the coin exchange schemes with HTTP_LOADING_NONE instead of the default loading mode,
     * and sends no parameters.
     */
    public void getStoredData(Activity activity, final IStoredCallBack iStoredCallBack) {
        new OwnRequest.OwnRequestBuilder(activity,
                new OwnRequest.OwnRequestCallback<List<CraneMachineStorageEntry>>() {

                    @Override
                    protected void onRequestSuccess(List<CraneMachineStorageEntry> castDatas) {
                        if (iStoredCallBack != null) {
                            iStoredCallBack.onStoredSuccess(castDatas);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        if (iStoredCallBack != null) {
                            // Failure passes only the error code through onStoredFiled; the
                            // message is not forwarded.
                            iStoredCallBack.onStoredFiled(errorCode);
                        }
                    }

                    @Override
                    protected List<CraneMachineStorageEntry> onParseData(JSONObject result) {
                        if (null == result) {
                            return null;
                        }

                        List<CraneMachineStorageEntry> storageEntryList = new ArrayList<>();
                        JSONArray jsonArray = result.optJSONArray("list");

                        // Returns an empty list rather than null when "list" is missing or empty,
                        // so success carries null only when the whole body was null.
                        if (null == jsonArray || jsonArray.length() <= 0) {
                            return storageEntryList;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optJSONObject yields null for an entry that is not an object; that
                            // null is still passed to the entity constructor and added, so the
                            // list length always equals the array length.
                            CraneMachineStorageEntry storageEntry = new CraneMachineStorageEntry(jsonArray.optJSONObject(i));
                            storageEntryList.add(storageEntry);
                        }

                        return storageEntryList;
                    }
                }).interfaceName("/api/portal/coin/exchange/schemes")
                .httpMethodEnum(HttpMethodEnum.GET)
                .host(ServerConfig.getDollAPI())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    public interface IStoredCallBack {
        void onStoredSuccess(List<CraneMachineStorageEntry> castDatas);

        void onStoredFiled(int errorCode);
    }

    /**
     * POSTs the coin amount as a decimal string and registers 700004 with filterErrorCode. On
     * success the listener gets no data; on failure it gets the code and the message.
     */
    public void conversion(Activity activity, int coin, final IConversionCallBack conversionCallBack) {
        new OwnRequest.OwnRequestBuilder(activity,
                new OwnRequest.SimpleCallback() {
                    @Override
                    protected void onRequestSuccess(Object result) {
                        if (conversionCallBack != null) {
                            conversionCallBack.onConversionSuccess();
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        if (conversionCallBack != null) {
                            conversionCallBack.onConversionFiled(errorCode, message);
                        }
                    }
                }).interfaceName("/api/portal/coin/exchange")
                .httpMethodEnum(HttpMethodEnum.POST)
                .host(ServerConfig.getDollAPI())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("coin", String.valueOf(coin))
                .filterErrorCode(700004)
                .buildOwn().enqueue();
    }

    public interface IConversionCallBack {
        void onConversionSuccess();

        void onConversionFiled(int errorCode, String message);
    }

    /**
     * GETs the queue for roomId without a loading mode and registers 700003 with filterErrorCode.
     * The parsed entries go to onQueueLineSuccess in server order.
     */
    public void getQueueLine(Activity activity, int roomId, final IQueueLineCallBack iQueueLineCallBack) {
        new OwnRequest.OwnRequestBuilder(activity,
                new OwnRequest.OwnRequestCallback<List<CraneMachineRankingEntry>>() {
                    @Override
                    protected void onRequestSuccess(List<CraneMachineRankingEntry> rankingEntryList) {
                        if (iQueueLineCallBack != null) {
                            iQueueLineCallBack.onQueueLineSuccess(rankingEntryList);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        if (iQueueLineCallBack != null) {
                            iQueueLineCallBack.onQueueLineFiled(errorCode, message);
                        }
                    }

                    @Override
                    protected List<CraneMachineRankingEntry> onParseData(JSONObject result) {
                        if (null == result) {
                            return null;
                        }

                        List<CraneMachineRankingEntry> queueLineList = new ArrayList<>();

                        JSONArray jsonArray = result.optJSONArray("list");
                        // One combined check replaces the early return used for the stored data,
                        // with the same effect: a missing or empty array leaves the list empty but
                        // non-null.
                        if (null != jsonArray && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CraneMachineRankingEntry rankingEntry = new CraneMachineRankingEntry(jsonArray.optJSONObject(i));
                                queueLineList.add(rankingEntry);
                            }
                        }

                        return queueLineList;
                    }
                }).host(ServerConfig.getDollAPI())
                .interfaceName("/api/portal/rooms/queue")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(700003)
                .param("roomId", String.valueOf(roomId)).buildOwn().enqueue();
    }

    public interface IQueueLineCallBack {
        void onQueueLineSuccess(List<CraneMachineRankingEntry> rankingEntryList);

        void onQueueLineFiled(int errorCode, String message);
    }

    /**
     * GETs the appeal rounds for roomId; on failure only the error code is forwarded and the
     * message is dropped.
     */
    public void requestAppealRecordData(Activity activity, int roomId, final AppealRecordListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<List<ClawDollAppealRecordEntity>>() {

            @Override
            protected void onRequestSuccess(List<ClawDollAppealRecordEntity> appealRecordEntityList) {
                if (listener != null) {
                    listener.onAppealRecordSuccess(appealRecordEntityList);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onAppealRecordFail(errorCode);
                }
            }

            @Override
            protected List<ClawDollAppealRecordEntity> onParseData(JSONObject result) {
                if (result == null) {
                    return null;
                }

                List<ClawDollAppealRecordEntity> list = new ArrayList<>();

                JSONArray jsonArray = result.optJSONArray("list");
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        int size = jsonArray.length();
                        // size1 is just a copy of size, so the loop runs once per array entry; for
                        // example, a 3-entry array yields indexes 0, 1 and 2 and a 3-element list.
                        for (int size1 = size, i = 0; i < size1; i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            ClawDollAppealRecordEntity entity = new ClawDollAppealRecordEntity(jsonObject);
                            list.add(entity);
                        }
                    }
                }

                return list;
            }
        });

        builder.host(ServerConfig.getDollAPI())
                .interfaceName("/api/portal/rooms/appeal/rounds")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", String.valueOf(roomId))
                .buildOwn().enqueue();

    }

    public interface AppealRecordListener {
        void onAppealRecordSuccess(List<ClawDollAppealRecordEntity> appealRecordEntityList);

        void onAppealRecordFail(int errorCode);
    }


    /**
     * POSTs feedback for a room. roomId is always sent, while issue and content are sent only when
     * TextUtils.isEmpty reports them as non-empty, which excludes both null and "".
     */
    public void submitFeedback(Activity activity,
                               int roomId,
                               String issue,
                               String content,
                               final SubmitFeedbackListener listener) {
        // The builder is kept in a variable so the optional parameters below can be added before
        // buildOwn.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object result) {
                if (listener != null) {
                    listener.onSubmitFeedbackSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onSubmitFeedbackFail(errorCode, message);
                }
            }
        })
                .interfaceName("/api/portal/rooms/feedbacks")
                .httpMethodEnum(HttpMethodEnum.POST)
                .host(ServerConfig.getDollAPI())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", String.valueOf(roomId));

        if (!TextUtils.isEmpty(issue)) {
            builder.param("issue", issue);
        }

        if (!TextUtils.isEmpty(content)) {
            builder.param("content", content);
        }

        builder.buildOwn().enqueue();
    }


    public interface SubmitFeedbackListener {
        void onSubmitFeedbackSuccess();

        void onSubmitFeedbackFail(int errorCode, String message);
    }

    /**
     * POSTs an appeal for one round. roundId is always sent, and source is always sent as the
     * fixed value "room".
     */
    public void submitAppeal(Activity activity,
                             int roundId,
                             String reason,
                             String describe,
                             final SubmitAppealListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object result) {
                if (listener != null) {
                    listener.onSubmitAppealSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onSubmitAppealFail(errorCode, message);
                }
            }
        })
                .interfaceName("/api/portal/mine/round/appeals")
                .httpMethodEnum(HttpMethodEnum.POST)
                .host(ServerConfig.getDollAPI())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roundId", String.valueOf(roundId))
                .param("source", "room");
        // The reason argument is sent under the key "issue", not "reason", and only when it is
        // non-empty; describe is likewise sent only when non-empty.
        if (!TextUtils.isEmpty(reason)) {
            builder.param("issue", reason);
        }

        if (!TextUtils.isEmpty(describe)) {
            builder.param("describe", describe);
        }

        builder.buildOwn().enqueue();
    }

    public interface SubmitAppealListener {
        void onSubmitAppealSuccess();

        void onSubmitAppealFail(int errorCode, String message);
    }

    /**
     * Delegates with isShowToast set to true.
     */
    public void requestRoomMemberList(Context context,
                                      int roomId,
                                      long offset,
                                      final boolean isAdd,
                                      final IRoomMemberListCallback callback) {
        requestRoomMemberList(context, roomId, offset, isAdd, true, callback);
    }

    /**
     * GETs one page of room members starting at offset, sending both roomId and offset as decimal
     * strings. isAdd is never sent to the server; the callback captures it and passes it back
     * unchanged to both onSuccess and onFiled, where the interface calls it isLoadMore.
     * isShowToast is passed straight to the builder.
     */
    public void requestRoomMemberList(Context context,
                                      int roomId,
                                      long offset,
                                      final boolean isAdd,
                                      boolean isShowToast,
                                      final IRoomMemberListCallback callback) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<ClawDollRoomMemberEntity>>() {
            @Override
            protected void onRequestSuccess(List<ClawDollRoomMemberEntity> result) {
                if (callback != null) {
                    callback.onSuccess(result, isAdd);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (callback != null) {
                    callback.onFiled(errorCode, message, isAdd);
                }
            }

            @Override
            protected List<ClawDollRoomMemberEntity> onParseData(JSONObject result) {
                if (result == null) {
                    return null;
                }

                JSONArray jsonArray = result.optJSONArray("list");
                // size stays 0 when the array is null or empty, so the loop below runs zero times
                // and never touches a null jsonArray.
                int size = 0;
                List<ClawDollRoomMemberEntity> list = new ArrayList<>();
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        size = jsonArray.length();
                    }
                }
                for (int i = 0; i < size; i++) {
                    // Each entry is wrapped as it is read; a non-object entry gives a null
                    // JSONObject that is still passed to the constructor.
                    list.add(new ClawDollRoomMemberEntity(jsonArray.optJSONObject(i)));
                }
                return list;
            }
        })
                .interfaceName("/api/portal/rooms/users")
                .httpMethodEnum(HttpMethodEnum.GET)
                .host(ServerConfig.getDollAPI())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", String.valueOf(roomId))
                .param("offset", String.valueOf(offset))
                .isShowToast(isShowToast)
                .buildOwn().enqueue();
    }

    /**
     * The boolean in both methods is the isAdd value given to requestRoomMemberList, not a value
     * sent by the server.
     */
    public interface IRoomMemberListCallback {
        void onSuccess(List<ClawDollRoomMemberEntity> result, boolean isLoadMore);

        void onFiled(int errorCode, String message, boolean isLoadMore);
    }

    /**
     * activity must be non-null because it is dereferenced before any request is built.
     */
    public void getPhysicalBondData(Activity activity, final IPhysicalBondCallBack iPhysicalBondCallBack) {
        // When the activity is finishing or already destroyed, no request is made and neither
        // callback method is ever called.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // GETs the diamond recharge schemes with the default loading mode and
            // isShowToast(false), and parses them in the same way as the other list calls.
            new OwnRequest.OwnRequestBuilder(activity,
                    new OwnRequest.OwnRequestCallback<List<CraneMachinePhysicalBondEntry>>() {
                        @Override
                        protected void onRequestSuccess(List<CraneMachinePhysicalBondEntry> physicalBondEntryList) {
                            if (iPhysicalBondCallBack != null) {
                                iPhysicalBondCallBack.onPhysicalBondSuccess(physicalBondEntryList);
                            }
                        }

                        @Override
                        protected void onRequestFailed(int errorCode, String message) {
                            if (iPhysicalBondCallBack != null) {
                                iPhysicalBondCallBack.onPhysicalBondFiled(errorCode, message);
                            }
                        }

                        @Override
                        protected List<CraneMachinePhysicalBondEntry> onParseData(JSONObject result) {
                            if (null == result) {
                                return null;
                            }

                            List<CraneMachinePhysicalBondEntry> physicalBondEntryList = new ArrayList<>();

                            JSONArray jsonArray = result.optJSONArray("list");
                            if (null != jsonArray && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CraneMachinePhysicalBondEntry physicalBondEntry = new CraneMachinePhysicalBondEntry(jsonArray.optJSONObject(i));
                                    physicalBondEntryList.add(physicalBondEntry);
                                }
                            }

                            return physicalBondEntryList;
                        }
                    }).host(ServerConfig.getDollAPI())
                    .interfaceName("/api/portal/recharge/diamond/schemes")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .isShowToast(false)
                    .buildOwn().enqueue();
        }
    }

    public interface IPhysicalBondCallBack {
        void onPhysicalBondSuccess(List<CraneMachinePhysicalBondEntry> physicalBondEntryList);

        void onPhysicalBondFiled(int errorCode, String message);
    }

    /**
     * GETs the award check results for prizeId. Here partyId is a String and is sent only when it
     * is non-empty, unlike receiveAwards, which takes an int and sends it only when it is
     * positive.
     */
    public void requestCheckIsAwardAlreadyGot(Context context,
                                              int prizeId,
                                              String partyId,
                                              final CheckIsAwardAlreadyGotListener isAwardAlreadyGotListener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<AwardCheckResultEntity>>() {
            @Override
            protected void onRequestSuccess(List<AwardCheckResultEntity> result) {
                if (isAwardAlreadyGotListener != null) {
                    isAwardAlreadyGotListener.onCheckSuccess(result);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (isAwardAlreadyGotListener != null) {
                    isAwardAlreadyGotListener.onCheckFail(errorCode, message);
                }
            }

            @Override
            protected List<AwardCheckResultEntity> onParseData(JSONObject result) {
                if (result == null) {
                    return null;
                }

                List<AwardCheckResultEntity> list = new ArrayList<>();
                JSONArray array = result.optJSONArray("list");
                if (array != null) {
                    // size is read once before the loop; a missing "list" skips the loop and
                    // returns an empty list.
                    for (int i = 0, size = array.length(); i < size; i++) {
                        AwardCheckResultEntity resultEntity = new AwardCheckResultEntity(array.optJSONObject(i));
                        // Only entries whose assertSelfNonNull returns true are kept, so the list
                        // can be shorter than the array; for example, two of three valid entries
                        // give a size-2 list.
                        if (resultEntity.assertSelfNonNull()) {
                            list.add(resultEntity);
                        }
                    }
                }
                return list;
            }
        });

        builder.host(ServerConfig.getDollAPI())
                .interfaceName("/api/portal/mine/awards/had/dresses")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("prizeId", String.valueOf(prizeId));
        if (!TextUtils.isEmpty(partyId)) {
            builder.param("partyId", partyId);
        }

        // Toasts are turned off and the request is enqueued only after the optional partyId has
        // been added.
        builder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    public interface CheckIsAwardAlreadyGotListener {
        void onCheckSuccess(List<AwardCheckResultEntity> result);

        void onCheckFail(int errorCode, String message);
    }

}
