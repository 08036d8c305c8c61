/*
 * Builds and enqueues HTTP requests for a user's gift, rank, recharge, red-envelope, bomb/treasure
 * and voice-room gift records, plus the DELETE calls that remove single entries. Each public
 * method follows the same path: it creates an OwnRequest builder around an anonymous callback,
 * sets the endpoint, HTTP method, loading mode and query parameters, then calls
 * buildOwn().enqueue(). The callback's onParseData turns the JSON body into typed entries, and its
 * success and failure hooks forward to a caller-supplied listener, echoing paging values such as
 * offsetTime, offset or position. For most record methods, an int type of 0 picks the receive
 * endpoint and any other value picks the send endpoint. The instance keeps state across calls in
 * the context, the giftListRequest flag and otherPageSize.
 */
package com.pelnoren.chunk.model.user.gift;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.pelnoren.chunk.app.config.ApiConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListData {
    /**
     * Twenty-item page size offered to callers as a public constant; none of the requests built in
     * this class send it as a parameter.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Page size reported to IRequestOtherRecordListener. It starts at 20 and is overwritten only
     * while parsing a first-page bomb/treasure response. Because it lives on the instance, later
     * pages report whatever size the most recent first page returned. For example, if the first
     * response holds pageSize 15, every later page also reports 15 until another first-page
     * request is parsed.
     */
    int otherPageSize = 20;
    /**
     * Passed to every request builder. rechargeRecordDel also checks whether it is an Activity so
     * it can show its own loading dialog, so handing in an application context silently skips that
     * dialog.
     */
    private final Context context;

    public GiftListData(Context context) {
        this.context = context;
    }

    /**
     * Shared by both rank requests. onSuccess can receive null when the response has no "list"
     * array, as opposed to an empty list when the array is present but empty.
     */
    public interface IRequestGiftRankListener {
        void onSuccess(List<GiftRankInfo> entities);

        void onFail(int code, String msg);
    }

    /**
     * Fetches the caller's rankings from /api/my/rankings with GET. The int type is collapsed to a
     * string before sending, so only 0 and non-zero are distinguished.
     */
    public void requestGiftRankData(final int type, final IRequestGiftRankListener listener) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<GiftRankInfo>>() {
            @Override
            protected void onRequestSuccess(List<GiftRankInfo> rankInfos) {
                // Each callback checks the listener for null, so callers may pass null to fire the
                // request without caring about the outcome.
                if (listener != null) {
                    listener.onSuccess(rankInfos);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }

            @Override
            protected List<GiftRankInfo> onParseData(JSONObject object) {
                // A null body short-circuits to a null list rather than calling parseRankData,
                // which expects a non-null object.
                return object == null ? null : parseRankData(object);
            }
        }).interfaceName("/api/my/rankings").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // type 0 sends type=week; any other value, such as 1 or -1, sends type=total.
        requestBuilder.param("type", (type == 0 ? "week" : "total")).buildOwn().enqueue();
    }
    /**
     * Same parsing and week/total mapping as requestGiftRankData, but against the gold gift
     * receive-rank endpoint. The query key is rankType instead of type.
     */
    public void requestGoldGiftRankData(final int type, final IRequestGiftRankListener listener){
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<GiftRankInfo>>(){
            @Override
            protected void onRequestSuccess(List<GiftRankInfo> Info) {
                if (listener != null){
                    listener.onSuccess(Info);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null){
                    listener.onFail(retCode, error);
                }
            }

            @Override
            protected List<GiftRankInfo> onParseData(JSONObject object){
                return object == null ? null : parseRankData(object);
            }
        }).interfaceName("/v2/api/user/record/receive/gold/gift/rank").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // type 0 sends rankType=week; any other value sends rankType=total.
        requestBuilder.param("rankType",type == 0 ? "week" : "total").buildOwn().enqueue();
    }

    /**
     * onFail also carries the offsetTime of the failed request, so the caller can tell a failed
     * first page (0) from a failed load-more.
     */
    public interface IRequestSongRoomGiftDetailListener {
        void onSuccess(long offsetTime, List<SongRoomGiftDetailInfo> songDetailInfos);

        void onFail(int retCode, String error, long offsetTime);
    }

    /**
     * 获取打赏详情
     */
    public void requestGiftDetailData(String taskId, final long offsetTime, int type,
                                      final IRequestSongRoomGiftDetailListener listener) {
        // Per-task gift detail for song rooms. type 0 queries the receive-task endpoint and other
        // values the send-task endpoint; offsetTime pages the results and is echoed back on both
        // success and failure.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ArrayList<SongRoomGiftDetailInfo>>() {
            @Override
            protected void onRequestSuccess(ArrayList<SongRoomGiftDetailInfo> giftDetailInfos) {
                if (listener != null){
                    listener.onSuccess(offsetTime, giftDetailInfos);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error, offsetTime);
                }

            }

            @Override
            protected ArrayList<SongRoomGiftDetailInfo> onParseData(JSONObject object) {
                if (object != null) {
                    // Entries are read from the "users" array. Without it the parser returns null,
                    // not an empty list.
                    JSONArray array = object.optJSONArray("users");
                    if (array != null) {
                        ArrayList<SongRoomGiftDetailInfo> list = new ArrayList<>();
                        SongRoomGiftDetailInfo info;
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            // Elements are not filtered. A non-object element gives null from
                            // optJSONObject and is still passed to the SongRoomGiftDetailInfo
                            // constructor, so the list length always equals the array length.
                            info = new SongRoomGiftDetailInfo(array.optJSONObject(i));
                            list.add(info);
                        }
                        return list;
                    }
                }
                // Reached when the body is null or lacks "users". The listener then receives null,
                // which differs from the empty list produced by an empty array.
                return null;
            }
        }).interfaceName(type == 0 ? "/v2/api/user/record/receive/gift/task" : "/v2/api/user/record/send/gift/task").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // taskId is always sent, even when null or empty. Only offsetTime is conditional.
        requestBuilder.param("taskId", taskId);
        // Only a positive offsetTime is sent. 0 or a negative value omits the parameter, which is
        // how the first page is requested.
        if (offsetTime > 0) {
            requestBuilder.param("offsetTime", String.valueOf(offsetTime));
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * Collects GiftRankInfo entries from the "list" array and skips any element that is not a JSON
     * object. For example, [{...}, 5, {...}] yields two entries. It returns null when "list" is
     * absent and an empty list when "list" is empty.
     */
    private List<GiftRankInfo> parseRankData(JSONObject object) {
        List<GiftRankInfo> giftRankInfos = null;
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            giftRankInfos = new ArrayList<>();
            GiftRankInfo rankInfo;
            JSONObject entityObject;
            for (int i = 0; i < array.length(); i++) {
                entityObject = array.optJSONObject(i);
                if (entityObject != null) {
                    rankInfo = new GiftRankInfo(entityObject);
                    giftRankInfos.add(rankInfo);
                }
            }
        }
        return giftRankInfos;
    }

    /**
     * onSuccess echoes the offset the request was made with, so the caller can decide whether to
     * replace or append.
     */
    public interface IRequestGiftSingSongListener {
        void onSuccess(long offset, List<SongRoomGiftInfo> songRoomGiftInfos);

        void onFail(int retCode, String error);
    }

    /**
     * 申请打赏记录
     */
    public void requestSongGiftList(final long offset, int type, final IRequestGiftSingSongListener listListener) {
        // Lists song tasks that received gifts (type 0) or sent gifts (other values), paged by a
        // time offset. This overload is separate from the String-userId requestSongGiftList below,
        // which pages by index.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<SongRoomGiftInfo>>() {
            @Override
            protected void onRequestSuccess(List<SongRoomGiftInfo> songRoomGiftInfos) {
                if (listListener != null) {
                    listListener.onSuccess(offset, songRoomGiftInfos);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listListener != null) {
                    listListener.onFail(retCode, error);
                }

            }

            @Override
            protected List<SongRoomGiftInfo> onParseData(JSONObject object) {
                if (object != null) {
                    // Tasks come from the "tasks" array, with non-object elements skipped. A
                    // missing array returns null.
                    JSONArray array = object.optJSONArray("tasks");
                    if (array != null) {
                        List<SongRoomGiftInfo> list = new ArrayList<>();
                        SongRoomGiftInfo info;
                        JSONObject jsonObject;
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            jsonObject = array.optJSONObject(i);
                            if (jsonObject != null) {
                                info = new SongRoomGiftInfo(jsonObject);
                                list.add(info);
                            }
                        }
                        return list;
                    }
                }
                return null;
            }
        }).interfaceName(type == 0 ? "/v2/api/user/record/receive/gift/tasks" : "/v2/api/user/record/send/gift/tasks").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // The offset travels as offsetTime and only when positive. 0 fetches the first page.
        if (offset > 0) {
            requestBuilder.param("offsetTime", String.valueOf(offset));
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * Set once the songs-with-gifts list has been requested from this instance.
     */
    private boolean giftListRequest;

    /**
     * Reports true once the userId-based requestSongGiftList has been called on this instance. The
     * only write sets the flag to true, so it never goes back to false and records an attempt, not
     * a success.
     */
    public boolean getGiftListRequest() {
        return giftListRequest;
    }

    /**
     * startIndex in onSuccess is the value the request was made with, returned unchanged.
     */
    public interface IRequestGiftTaskSongListener {
        void onSuccess(int startIndex, List<GiftSongInfo> songInfos);

        void onFail(int retCode, String error);
    }

    /**
     * 获取收到礼物的演唱列表；startIndex 原样回传，0 表示第一页，singingId 为上一页最后一条
     */
    public void requestSongGiftList(String userId, final int startIndex, boolean isNeedLoading, String singingId, final IRequestGiftTaskSongListener listListener) {
        // The flag is set before the request is built, so it is already true even if the request
        // later fails.
        giftListRequest = true;
        // isNeedLoading chooses HTTP_LOADING_DEFAULT over HTTP_LOADING_NONE for this request. The
        // endpoint comes from ApiConfig.GIFT_TASK_SONG rather than an inline path.
        OwnRequest.OwnRequestBuilder<List<GiftSongInfo>> requestBuilder = new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<List<GiftSongInfo>>() {
            @Override
            protected void onRequestSuccess(List<GiftSongInfo> songInfos) {
                if (listListener != null) {
                    listListener.onSuccess(startIndex, songInfos);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listListener != null) {
                    listListener.onFail(retCode, error);
                }
            }

            @Override
            protected List<GiftSongInfo> onParseData(JSONObject object) {
                // Always returns a non-null list, which is empty when the body is null or has no
                // "songs". The listener therefore never receives null from this parser, unlike the
                // offsetTime-based list parsers.
                List<GiftSongInfo> list = new ArrayList<>();
                JSONArray array = object == null ? null : object.optJSONArray("songs");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        if (jsonObject != null) {
                            list.add(new GiftSongInfo(jsonObject));
                        }
                    }
                }
                return list;
            }
        }).interfaceName(ApiConfig.GIFT_TASK_SONG).httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isNeedLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // offset is sent on every call, including 0 for the first page. The time-offset methods,
        // by contrast, omit their offset at 0.
        requestBuilder.param("userId", userId).param("offset", String.valueOf(startIndex));
        // TextUtils.isEmpty treats both null and "" as empty, so singingId is added only for a
        // follow-up page that names its last entry.
        if (!TextUtils.isEmpty(singingId)) {
            requestBuilder.param("singingId", singingId);
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * Despite its name, the first onSuccess argument receives the offset the request was made
     * with, not a count parsed from the response.
     */
    public interface IRequestGiftStatisticsDetailListener {
        void onSuccess(int count, String songName, List<GiftStatisticsDetailInfo> items);

        void onFail(int retCode, String error);
    }

    /**
     * 获取一次演唱收到的礼物明细；offset 原样回传，0 表示第一页，lastId 为上一页最后一条
     */
    public void requestGiftDetailData(String taskId, final int offset, String lastId, final IRequestGiftStatisticsDetailListener listener) {
        // Overload of requestGiftDetailData that pages by int offset plus lastId against
        // ApiConfig.GIFT_LIST. It parses into a Pair whose first element is the accompanyName
        // string and whose second element is the detail list.
        OwnRequest.OwnRequestBuilder<Pair<String, List<GiftStatisticsDetailInfo>>> requestBuilder = new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<Pair<String, List<GiftStatisticsDetailInfo>>>() {
            @Override
            protected void onRequestSuccess(Pair<String, List<GiftStatisticsDetailInfo>> pair) {
                if (listener != null) {
                    // pair.first, the accompanyName text, is what arrives as songName.
                    listener.onSuccess(offset, pair.first, pair.second);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }

            @Override
            protected Pair<String, List<GiftStatisticsDetailInfo>> onParseData(JSONObject object) {
                // As with the song list, the detail list is never null. A null body or missing
                // "list" yields an empty list.
                List<GiftStatisticsDetailInfo> list = new ArrayList<>();
                JSONArray array = object == null ? null : object.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        if (jsonObject != null) {
                            list.add(new GiftStatisticsDetailInfo(jsonObject));
                        }
                    }
                }
                // A null body gives "" for the name. A present body without accompanyName also
                // gives "", because optString defaults to the empty string.
                return new Pair<>(object == null ? "" : object.optString("accompanyName"), list);
            }
        }).interfaceName(ApiConfig.GIFT_LIST).httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // offset is always sent. lastId is added only when non-null and non-empty, so a first-page
        // call passes offset 0 and no lastId.
        requestBuilder.param("taskId", taskId).param("offset", String.valueOf(offset));
        if (!TextUtils.isEmpty(lastId)) {
            requestBuilder.param("lastId", lastId);
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * Shared by the delete calls. Callers pass a list position and an identifier, which may be a
     * taskId, userId or redPacketId, and get both back on success. requestMoodGiftDelete always
     * reports position -1.
     */
    public interface IRequestDeleteListener {
        void onSuccess(int position, String messageId);

        void onFail(int code, String msg);
    }

    /**
     * Deletes one song gift task by sending DELETE to the same receive/send tasks path that the
     * offset-based requestSongGiftList reads with GET. Deletes use HTTP_LOADING_DEFAULT, while the
     * list fetches use HTTP_LOADING_NONE.
     */
    public void requestSongGiftDelete(final int type, final int position, final String taskId, final
    IRequestDeleteListener listener) {
        OwnRequest.OwnRequestBuilder builder = new
                OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (listener != null) {
                    listener.onSuccess(position, taskId);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }
        }).interfaceName(type == 0 ? "/v2/api/user/record/receive/gift/tasks" :
                "/v2/api/user/record/send/gift/tasks").httpMethodEnum(HttpMethodEnum.DELETE).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // taskId is the only parameter sent and is passed as given, null included.
        builder.param("taskId", taskId).buildOwn().enqueue();
    }

    /**
     * onSuccess echoes the time offset used for the request.
     */
    public interface IRequestGiftMoodListener {
        void onSuccess(long offset, List<MoodGiftEntity> songRoomGiftInfos);

        void onFail(int retCode, String error);
    }

    /**
     * Lists feed gifts received (type 0) or sent (other values). Unlike the sibling list methods,
     * the paging parameter name depends on type, and the parameters are added before the endpoint
     * is set on the builder.
     */
    public void requestMoodGiftList(final long offset, int type, final IRequestGiftMoodListener listListener) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<MoodGiftEntity>>() {
            @Override
            protected void onRequestSuccess(List<MoodGiftEntity> entities) {
                if (listListener != null) {
                    listListener.onSuccess(offset, entities);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listListener != null) {
                    listListener.onFail(retCode, error);
                }

            }

            @Override
            protected List<MoodGiftEntity> onParseData(JSONObject object) {
                if (object != null) {
                    // Entries come from "records", with non-object elements skipped. A missing
                    // array returns null.
                    JSONArray array = object.optJSONArray("records");
                    if (array != null) {
                        List<MoodGiftEntity> list = new ArrayList<>();
                        MoodGiftEntity entity;
                        JSONObject entityObject;
                        for (int j = 0; j < array.length(); j++) {
                            entityObject = array.optJSONObject(j);
                            if (entityObject != null) {
                                entity = new MoodGiftEntity(entityObject);
                                list.add(entity);
                            }
                        }
                        return list;
                    }
                }
                return null;
            }
        });
        // A positive offset with type 0 sends receiveTime=offset, and with any other type sends
        // sendTime=offset. For example, offset 500 and type 1 gives sendTime=500, while offset 0
        // sends neither.
        if (offset > 0) {
            if (type == 0) {
                requestBuilder.param("receiveTime", String.valueOf(offset));
            } else {
                requestBuilder.param("sendTime", String.valueOf(offset));
            }
        }
        requestBuilder.interfaceName(type == 0 ? "/v2/api/user/record/receive/feed/gift" : "/v2/api/user/record/send/feed/gift").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    /**
     * Deletes one feed gift record by sending its identifier as id. The listener gets -1 as
     * position because this method takes no position.
     */
    public void requestMoodGiftDelete(final int type, final String taskId, final IRequestDeleteListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (listener != null) {
                    listener.onSuccess(-1, taskId);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }
        }).interfaceName(type == 0 ? "/v2/api/user/record/receive/feed/gift" :
                "/v2/api/user/record/send/feed/gift").httpMethodEnum(HttpMethodEnum.DELETE).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // The caller's taskId travels under the key id, not taskId.
        builder.param("id", taskId).buildOwn().enqueue();
    }

    /**
     * Listener for the chat gift user list. onSuccess echoes offsetTime for paging.
     */
    public interface IRequestIMGiftsUserListListener {
        void onSuccess(long offsetTime, List<IMGiftUserInfo> akmGiftUserInfos);

        void onFail(int retCode, String error);
    }

    /**
     * Lists chat users the caller received gifts from (type 0) or sent gifts to (other values),
     * paged by offsetTime.
     */
    public void requestIMGiftListData(final long offsetTime, int type, final IRequestIMGiftsUserListListener listListener) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<IMGiftUserInfo>>() {
            @Override
            protected void onRequestSuccess(List<IMGiftUserInfo> akmGiftUserInfos) {
                if (listListener != null) {
                    listListener.onSuccess(offsetTime, akmGiftUserInfos);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listListener != null) {
                    listListener.onFail(retCode, error);
                }
            }

            @Override
            protected List<IMGiftUserInfo> onParseData(JSONObject object) {
                if (object != null) {
                    // Users come from the "users" array, with non-object elements skipped. A
                    // missing array returns null.
                    JSONArray array = object.optJSONArray("users");
                    if (array != null) {
                        List<IMGiftUserInfo> list = new ArrayList<>();
                        IMGiftUserInfo info;
                        JSONObject jsonObject;
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            jsonObject = array.optJSONObject(i);
                            if (jsonObject != null) {
                                info = new IMGiftUserInfo(jsonObject);
                                list.add(info);
                            }
                        }
                        return list;
                    }
                }
                return null;
            }
        }).interfaceName(type == 0 ? "/v2/api/user/record/receive/gift/chat/users" : "/v2/api/user/record/send/gift/chat/users").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // The first page is requested by passing 0 or less, which omits offsetTime.
        if (offsetTime > 0) {
            requestBuilder.param("offsetTime", String.valueOf(offsetTime));
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * Deletes the gift record held with one chat user. The row is identified by userId, which is
     * echoed back as the listener's second argument along with position.
     */
    public void requestIMGiftDelete(final int type, final int position, final String userId, final IRequestDeleteListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (listener != null) {
                    listener.onSuccess(position, userId);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }
        }).param("userId", userId).interfaceName(type == 0 ? "/v2/api/user/record/receive/gift/chat/users" : "/v2/api/user/record/send/gift/chat/users").httpMethodEnum(HttpMethodEnum.DELETE).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // userId was already added in the builder chain above, so this only builds and enqueues.
        builder.buildOwn().enqueue();
    }

    /**
     * kdNum is an integer read from the detail response and passed through alongside the gift
     * list.
     */
    public interface IRequestIMGiftsDetailListener {
        void onSuccess(long offsetTime, int kdNum, List<IMChatGiftDetailInfo> akmGiftDetailInfos);

        void onFail(int retCode, String error);
    }

    /**
     * Fetches gift details exchanged with one chat user, in the direction chosen by type, paged by
     * offsetTime. The response is parsed into a Pair of kdNum and the gift list.
     */
    public void requestIMGiftDetailData(String userId, final long offsetTime, int type, final IRequestIMGiftsDetailListener listener) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<Integer, List<IMChatGiftDetailInfo>>>() {
            @Override
            protected void onRequestSuccess(Pair<Integer, List<IMChatGiftDetailInfo>> pair) {
                if (listener != null) {
                    listener.onSuccess(offsetTime, pair.first, pair.second);
                }

            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }

            @Override
            protected Pair<Integer, List<IMChatGiftDetailInfo>> onParseData(JSONObject object) {
                // A null body returns a null pair. Any non-null body yields a pair, even when both
                // fields are missing.
                Pair<Integer, List<IMChatGiftDetailInfo>> pair = null;
                if (object != null) {
                    // optInt returns 0 when kdNum is absent or not numeric.
                    int kdNum = object.optInt("kdNum");
                    JSONArray giftsArray = object.optJSONArray("gifts");
                    List<IMChatGiftDetailInfo> list = new ArrayList<>();
                    IMChatGiftDetailInfo info;
                    JSONObject jsonObject;
                    if (giftsArray != null) {
                        for (int k = 0; k < giftsArray.length(); k++) {
                            jsonObject = giftsArray.optJSONObject(k);
                            if (jsonObject != null) {
                                info = new IMChatGiftDetailInfo(jsonObject);
                                list.add(info);
                            }
                        }
                    }
                    // The list is empty rather than null when "gifts" is absent.
                    pair = new Pair<>(kdNum, list);
                }
                return pair;
            }
        }).interfaceName(type == 0 ? "/v2/api/user/record/receive/gift/chat/user" : "/v2/api/user/record/send/gift/chat/user").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // userId is always sent. offsetTime follows the usual positive-only rule.
        requestBuilder.param("userId", userId);
        if (offsetTime > 0) {
            requestBuilder.param("offsetTime", String.valueOf(offsetTime));
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * Listener for grab (golden) gift tasks. It reuses SongRoomGiftInfo for the entries.
     */
    public interface IRequestGoldenGiftListener {
        void onSuccess(long offsetTime, List<SongRoomGiftInfo> songRoomGiftInfos);

        void onFail(int retCode, String error);
    }

    /**
     * Same shape as the offset-based requestSongGiftList, but against the grab receive/send task
     * paths.
     */
    public void requestGoldenGiftList(final long offsetTime, int type, final IRequestGoldenGiftListener listener) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<SongRoomGiftInfo>>() {
            @Override
            protected void onRequestSuccess(List<SongRoomGiftInfo> songRoomGiftInfos) {
                if (listener != null) {
                    listener.onSuccess(offsetTime, songRoomGiftInfos);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }

            @Override
            protected List<SongRoomGiftInfo> onParseData(JSONObject object) {
                if (object != null) {
                    // Parses "tasks" exactly like the song-room list: non-object elements are
                    // skipped and a missing array gives null.
                    JSONArray array = object.optJSONArray("tasks");
                    if (array != null)
                    {
                        List<SongRoomGiftInfo> list = new ArrayList<>();
                        SongRoomGiftInfo info;
                        JSONObject jsonObject;
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            jsonObject = array.optJSONObject(i);
                            if (jsonObject != null) {
                                info = new SongRoomGiftInfo(jsonObject);
                                list.add(info);
                            }
                        }
                        return list;
                    }
                }
                return null;
            }
        }).interfaceName(type == 0 ? "/v2/api/user/record/grab/receive/gift/tasks" : "/v2/api/user/record/grab/send/gift/tasks")
                .httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // Only a positive offsetTime is sent. Otherwise the first page is fetched.
        if (offsetTime > 0) {
            requestBuilder.param("offsetTime", String.valueOf(offsetTime));
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * Deletes one grab gift task with DELETE on the same path the list reads from, echoing
     * position and taskId.
     */
    public void requestGoldenGiftDelete(final int type, final int position, final String taskId, final IRequestDeleteListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (listener != null) {
                    listener.onSuccess(position, taskId);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }
        }).interfaceName(type == 0 ? "/v2/api/user/record/grab/receive/gift/tasks" : "/v2/api/user/record/grab/send/gift/tasks").httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // A null taskId is sent as the empty string instead of being passed through. The listener
        // still receives the original null.
        builder.param("taskId", taskId == null ? "" : taskId).buildOwn().enqueue();
    }

    /**
     * onFail carries offsetTime so first-page and load-more failures can be told apart.
     */
    public interface IRequestGoldenGiftDetailListener {
        void onSuccess(long offsetTime, List<SongRoomGiftDetailInfo> songRoomGiftDetailInfos);

        void onFail(int retCode, String error, long offsetTime);
    }

    /**
     * Detail of one grab gift task, in the direction chosen by type, paged by offsetTime.
     */
    public void requestGoldenGiftDetailData(String taskId, final long offsetTime, int type, final IRequestGoldenGiftDetailListener listener) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ArrayList<SongRoomGiftDetailInfo>>() {
            @Override
            protected void onRequestSuccess(ArrayList<SongRoomGiftDetailInfo> songRoomGiftDetailInfos) {
                if (listener != null) {
                    listener.onSuccess(offsetTime, songRoomGiftDetailInfos);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error, offsetTime);
                }
            }

            @Override
            protected ArrayList<SongRoomGiftDetailInfo> onParseData(JSONObject object) {
                if (object != null) {
                    JSONArray array = object.optJSONArray("users");
                    if (array != null) {
                        ArrayList<SongRoomGiftDetailInfo> list = new ArrayList<>();
                        // The length check only skips an empty loop. As in requestGiftDetailData,
                        // every element is turned into an entry without a null check, so the list
                        // matches the array length.
                        if (array.length() > 0) {
                            SongRoomGiftDetailInfo info;
                            for (int i = 0; i < array.length(); i++) {
                                info = new SongRoomGiftDetailInfo(array.optJSONObject(i));
                                list.add(info);
                            }
                        }
                        return list;
                    }

                }
                // Null is returned only when the body or its "users" array is missing.
                return null;
            }
        }).interfaceName(type == 0 ? "/v2/api/user/record/grab/receive/gift/task" : "/v2/api/user/record/grab/send/gift/task").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        requestBuilder.param("taskId", taskId);
        if (offsetTime > 0) {
            requestBuilder.param("offsetTime", String.valueOf(offsetTime));
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * onSuccess echoes the offsetTime used for the request.
     */
    public interface IRequestRechargeListener {
        void onSuccess(long offsetTime, List<RechargeRecordInfo> rechargeRecordInfos);

        void onFail(int retCode, String error);
    }

    /**
     * Lists recharge (trade) records from /v2/api/user/record/trade with GET. The same path with
     * DELETE is used by rechargeRecordDel.
     */
    public void requestRechargeData(final long offsetTime, final IRequestRechargeListener listener) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<RechargeRecordInfo>>() {

            @Override
            protected void onRequestSuccess(List<RechargeRecordInfo> rechargeRecordInfos) {
                if (listener != null) {
                    listener.onSuccess(offsetTime, rechargeRecordInfos);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }

            @Override
            protected List<RechargeRecordInfo> onParseData(JSONObject object) {
                // The result is never null. A null body, a missing "products" array and an empty
                // array all give an empty list.
                List<RechargeRecordInfo> list = new ArrayList<>();
                if (object != null) {

                    JSONArray array = object.optJSONArray("products");
                    // An early return when "products" is missing still hands back the empty list
                    // created above.
                    if (array == null) {
                        return list;
                    }
                    RechargeRecordInfo info;
                    JSONObject json;
                    int length = array.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            json = array.optJSONObject(i);
                            if (json != null) {
                                info = new RechargeRecordInfo(json);
                                list.add(info);
                            }
                        }
                    }
                }
                return list;
            }
        }).interfaceName("/v2/api/user/record/trade").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // Records after a given time are requested by passing a positive offsetTime. 0 starts from
        // the first page.
        if (offsetTime > 0) {
            requestBuilder.param("offsetTime", String.valueOf(offsetTime));
        }
        requestBuilder.buildOwn().enqueue();
    }


    /**
     * onSuccess reports the page size currently held in otherPageSize. Both callbacks return the
     * selected filter entity exactly as it was passed in, along with offsetTime.
     */
    public interface IRequestOtherRecordListener {
        void onSuccess(long offsetTime,int pageSize, List<OtherRecordInfo> otherRecordInfos, PopChooseTypeWindow.PopChooseTypeEntity selectedEntity);

        void onFail(int retCode, String error, PopChooseTypeWindow.PopChooseTypeEntity selectedEntity, long offsetTime);
    }


    /**
     * 获取其他记录
     *
     * @param type       0炸弹  1宝物
     * @param selected   宝物或炸弹的类型     炸弹可能为空
     */
    public void requestOtherRecordData(final long offsetTime, final int type, final PopChooseTypeWindow.PopChooseTypeEntity selected, final IRequestOtherRecordListener listener) {
        // Requests bomb records (type 0) or treasure records (other values), optionally filtered
        // by the selected entity. Parsing also updates otherPageSize for first pages.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<OtherRecordInfo>>() {
            @Override
            protected void onRequestSuccess(List<OtherRecordInfo> otherRecordInfos) {
                if (listener != null) {
                    // otherPageSize is read here, after onParseData for this response may already
                    // have replaced it.
                    listener.onSuccess(offsetTime, otherPageSize,otherRecordInfos, selected);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error, selected, offsetTime);
                }
            }

            @Override
            protected List<OtherRecordInfo> onParseData(JSONObject object) {
                if (object != null) {
                    // Only a first-page response, with offsetTime 0 or less, updates the page
                    // size. optInt falls back to 20 when "pageSize" is absent, so a first page
                    // lacking it resets the value to 20.
                    if (offsetTime < 1) {
                        otherPageSize = object.optInt("pageSize", 20);
                    }
                    JSONArray array = null;
                    // The array key follows type: 0 reads "bombs", and any other value reads
                    // "treasure".
                    if (type == 0) {
                        array = object.optJSONArray("bombs");
                    } else {
                        array = object.optJSONArray("treasure");
                    }
                    if (array != null) {
                        List<OtherRecordInfo> list = new ArrayList<>();
                        if (array.length() > 0) {
                            OtherRecordInfo info;
                            JSONObject jsonObject;
                            for (int i = 0; i < array.length(); i++) {
                                jsonObject = array.optJSONObject(i);
                                if (jsonObject != null) {
                                    info = new OtherRecordInfo(jsonObject);
                                    list.add(info);
                                }
                            }
                        }
                        return list;
                    }
                }
                // Null is returned for a null body or a missing bombs/treasure array. An empty
                // array gives an empty list instead.
                return null;
            }
        }).interfaceName(type == 0 ? "/v2/api/user/record/bomb" : "/v2/api/user/record/treasure").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        if (offsetTime > 0) {
            requestBuilder.param("offsetTime", String.valueOf(offsetTime));
        }
        // The filter is sent only when an entity is selected and its id is non-empty. Bomb
        // requests send it as multiple and treasure requests as treasureType.
        if (selected != null && !TextUtils.isEmpty(selected.getId())) {
            requestBuilder.param(type == 0 ? "multiple" : "treasureType", selected.getId());
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * Reports success or failure of a single recharge record deletion, with no echoed data.
     */
    public interface IRequestRechargeRecordDelListener {
        void onSuccess();

        void onFail(int retCode, String error);
    }

    /**
     * Deletes one trade record. Besides HTTP_LOADING_DEFAULT, it shows its own non-cancelable
     * loading dialog at request start and asks the builder to show a toast.
     */
    public void rechargeRecordDel(String tradeId, final IRequestRechargeRecordDelListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomEntity>() {
            @Override
            protected void onRequestStart() {
                // The dialog needs an Activity that is not finishing. For an application context
                // or a closing screen, the dialog step is skipped and the request still goes out.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    DialogHint.makeLoadingDialog((Activity) context).priority(-1).redefineCancelable(false).redefineCancelableOutsideTouch(false).show();
                }
            }

            @Override
            protected void onRequestEnd() {
                // This runs whether or not a dialog was shown, hiding hint dialogs below priority
                // -1 when the request ends.
                DialogHint.hideBelowPriority(-1);
            }

            @Override
            protected void onRequestSuccess(RoomEntity entity) {
                if (listener != null) {
                    listener.onSuccess();
                }

            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }

            @Override
            protected RoomEntity onParseData(JSONObject object) {
                // The body is wrapped in a RoomEntity, including a null object. Only the fact of
                // success reaches the listener.
                return new RoomEntity(object);
            }
        }).interfaceName("/v2/api/user/record/trade").httpMethodEnum(HttpMethodEnum.DELETE).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // tradeId is the only parameter.
        builder.param("tradeId", tradeId).isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Listener for sent red envelopes. onSuccess echoes offsetTime.
     */
    public interface IRequestRedEnvelopeGiveListener {
        void onSuccess(long offsetTime, List<RedEnvelopeInfo> redEnvelopeInfos);

        void onFail(int retCode, String error);
    }

    /**
     * Lists red envelopes from /v2/api/user/record/redpackets, paged by offsetTime.
     */
    public void requestRedEnvelopeGiveListData(final long offsetTime,
                                               final IRequestRedEnvelopeGiveListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<List<RedEnvelopeInfo>>() {
                    @Override
                    protected void onRequestSuccess(List<RedEnvelopeInfo> list) {
                        if (listener != null) {
                            listener.onSuccess(offsetTime, list);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int retCode, String error) {
                        if (listener != null) {
                            listener.onFail(retCode, error);
                        }
                    }

                    @Override
                    protected List<RedEnvelopeInfo> onParseData(JSONObject object) {
                        if (object != null) {
                            // Entries come from "redpackets", with non-object elements skipped. A
                            // missing array returns null.
                            JSONArray array = object.optJSONArray("redpackets");
                            if (array != null) {
                                List<RedEnvelopeInfo> list = new ArrayList<>();
                                RedEnvelopeInfo info;
                                JSONObject jsonObject;
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    jsonObject = array.optJSONObject(i);
                                    if (jsonObject != null) {
                                        info = new RedEnvelopeInfo(jsonObject);
                                        list.add(info);
                                    }
                                }
                                return list;
                            }
                        }
                        return null;
                    }
                }).interfaceName("/v2/api/user/record/redpackets").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // The parameter is omitted for 0 or less, which fetches the first page.
        if (offsetTime > 0) {
            builder.param("offsetTime", String.valueOf(offsetTime));
        }
        builder.buildOwn().enqueue();
    }

    /**
     * Deletes one red envelope record with DELETE on the same path the list reads, echoing
     * position and redPacketId.
     */
    public void requestRedEnvelopeGiveDelete(final int position, final String redPacketId, final
    IRequestDeleteListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (listener != null) {
                    listener.onSuccess(position, redPacketId);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }

            }
        }).interfaceName("/v2/api/user/record/redpackets").httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // The id is sent under the lower-case key redpacketId.
        builder.param("redpacketId", redPacketId).buildOwn().enqueue();
    }

    /**
     * sendTime in onSuccess is the paging time the request was made with.
     */
    public interface IRequestVoiceGiftsListener {
        void onSuccess(long sendTime, List<VoiceRoomGiftEntity> voiceRoomGiftEntities);

        void onFail(int retCode, String error);
    }

    /**
     * 获取送礼，收礼记录
     *
     * @param isSend   true:送礼,false:收礼
     * @param sendTime 最后一条的时间
     * @param listener listener
     */
    public void requestVoiceGiftRecord(boolean isSend, final long sendTime,
                                       final IRequestVoiceGiftsListener listener) {
        // Lists voice-room gift records under the v3 room paths, with sends or receives chosen by
        // isSend. It pages by a sendTime parameter.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<VoiceRoomGiftEntity>>() {
            @Override
            protected void onRequestSuccess(List<VoiceRoomGiftEntity> voiceRoomGiftEntities) {
                if (listener != null) {
                    listener.onSuccess(sendTime, voiceRoomGiftEntities);
                }

            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }

            @Override
            protected List<VoiceRoomGiftEntity> onParseData(JSONObject object) {
                if (object != null) {
                    // Entries come from "records", with non-object elements skipped. A missing
                    // array returns null.
                    JSONArray array = object.optJSONArray("records");
                    if (array != null) {
                        List<VoiceRoomGiftEntity> list = new ArrayList<>();
                        VoiceRoomGiftEntity entity;
                        JSONObject entityObject;
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            entityObject = array.optJSONObject(i);
                            if (entityObject != null) {
                                entity = new VoiceRoomGiftEntity(entityObject);
                                list.add(entity);
                            }
                        }
                        return list;
                    }
                }
                return null;
            }
        }).interfaceName(isSend ? "/v3/api/room/send/gifts" : "/v3/api/room/receive/gifts").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // Only a positive sendTime is sent. 0 fetches the newest page.
        if (sendTime > 0) {
            requestBuilder.param("sendTime", String.valueOf(sendTime));
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * Listener for voice-room gift detail. It receives the whole parsed response object rather
     * than a list.
     */
    public interface IRequestVoiceGiftsDetailListener {
        void onSuccess(VoiceRoomGiftDetailResponse response);

        void onFail(int retCode, String error);
    }

    /**
     * 获取各礼物详情记录
     *
     * @param isSend   true:送礼,false:收礼
     * @param userId:  互相赠送或接收时userId互为receiver
     * @param sendTime 送礼时间
     * @param listener listener
     */
    public void requestVoiceRoomGiftDetail(boolean isSend, int userId, long sendTime,
                                           final IRequestVoiceGiftsDetailListener listener) {
        // Fetches gift details with one counterpart user. The whole body becomes a
        // VoiceRoomGiftDetailResponse, and a null body passes null to the listener.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceRoomGiftDetailResponse>() {
            @Override
            protected void onRequestSuccess(VoiceRoomGiftDetailResponse response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }

            @Override
            protected VoiceRoomGiftDetailResponse onParseData(JSONObject object) {
                return object != null ? new VoiceRoomGiftDetailResponse(object) : null;
            }
        }).interfaceName(isSend ? "/v3/api/room/send/gifts/detail" : "/v3/api/room/receive/gifts/detail").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // A non-positive sendTime is left out of the query.
        if (sendTime > 0) {
            requestBuilder.param("sendTime", String.valueOf(sendTime));
        }
        // The counterpart's role depends on direction. For sends, userId goes out as receiver, and
        // for receives as sender. For example, isSend true with userId 42 sends receiver=42.
        if (isSend) {
            requestBuilder.param("receiver", String.valueOf(userId));
        } else {
            requestBuilder.param("sender", String.valueOf(userId));
        }
        requestBuilder.buildOwn().enqueue();
    }

    /**
     * index is the caller's list position, returned unchanged on success.
     */
    public interface IRequestDeleteVoiceGiftRecordListener {
        void onSuccess(int index);

        void onFail(int retCode, String error);
    }

    /**
     * 删除一条密友送礼或收礼
     *
     * @param isSend  true:送礼,false:收礼
     * @param userId  互相赠送或接收时userId互为receiver
     * @param index   删除位置
     */
    public void deleteVoiceGiftRecord(boolean isSend, int userId, final int index,
                                      final IRequestDeleteVoiceGiftRecordListener listener) {
        // Deletes gift records with one counterpart by sending DELETE to the same v3 path that
        // requestVoiceGiftRecord reads. Only the counterpart id is sent, without any time value,
        // and index is echoed on success.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (listener != null) {
                    listener.onSuccess(index);
                }
            }

            @Override
            protected void onRequestFailed(int retCode, String error) {
                if (listener != null) {
                    listener.onFail(retCode, error);
                }
            }
        }).interfaceName(isSend ? "/v3/api/room/send/gifts" : "/v3/api/room/receive/gifts").httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // The same receiver/sender choice as in requestVoiceRoomGiftDetail applies, keyed on
        // isSend.
        if (isSend) {
            requestBuilder.param("receiver", String.valueOf(userId));
        } else {
            requestBuilder.param("sender", String.valueOf(userId));
        }
        requestBuilder.buildOwn().enqueue();
    }
}
