/*
 * Wraps the server calls behind the social screens: loading followee and fan lists, following and
 * unfollowing one or many users, pinning a followee, and posting two profile-panel stats. Each
 * method fills an OwnRequest builder and enqueues it. The response reaches the caller in two
 * steps: first onParseData turns the JSON into a result, then onRequestSuccess or onRequestFailed
 * hands it on. The three list requests all report to the one callbackListener, so set it before
 * requesting. Follow and unfollow results are also pushed to IMManagerParty during parsing, before
 * the caller's listener runs.
 */
package com.pelnoren.chunk.model.user.social;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.IntDef;
import androidx.core.util.Pair;

import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowProfileEntity;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * explanation:好友,关注
 */
public final class FriendsData {

    /**
     * Given to every request builder; it is the only state besides callbackListener.
     */
    private final Context context;

    public FriendsData(Context context) {
        this.context = context;
    }

    /**
     * Shared by every list request and read only when a response arrives. Replacing it while a
     * request is pending sends that result to the new listener. While it is null, list results and
     * errors are dropped.
     */
    private IFriendsListListener callbackListener;

    public void setOnFriendListener(IFriendsListListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * isAllAttention is true only for requestAllAttention results. total is the response's "count"
     * field, not the list size. offset echoes the offset that was requested. In onFail,
     * requestType is 0 for followee lists and 1 for fan lists.
     */
    public interface IFriendsListListener {
        void onSuccess(List<FriendsInfo> list, boolean isAllAttention, int total, long offset);

        void onFail(int requestType, int errorCode, String message, long offset);
    }

    /**
     * 请求关注列表
     *
     * @param offset
     * @param isShield
     * @param searchName
     */
    private void requestFollowData(final long offset, String isShield, String searchName) {
        // Builds a GET for a page of followees with no loading indicator; the callback methods
        // below run when the response arrives.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<Pair<Integer, List<FriendsInfo>>>() {

                    @Override
                    protected void onRequestSuccess(Pair<Integer, List<FriendsInfo>> friendInfoList) {
                        if (callbackListener != null) {
                            callbackListener.onSuccess(friendInfoList.second, false, friendInfoList.first, offset);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        if (callbackListener != null)
                            callbackListener.onFail(0, errorCode, message, offset);
                    }

                    @Override
                    protected Pair<Integer, List<FriendsInfo>> onParseData(JSONObject jsonObject) {
                        // A null body leaves the pair null; otherwise the pair holds the count and
                        // the parsed list.
                        Pair<Integer, List<FriendsInfo>> pair = null;
                        if (jsonObject != null) {
                            List<FriendsInfo> infoList = parseFriendsInfo(jsonObject);
                            // optInt gives 0 when "count" is absent, so a missing total reads as
                            // zero rather than failing.
                            int count = jsonObject.optInt("count");

                            pair = new Pair<>(count, infoList);
                        }
                        return pair;
                    }
                }).interfaceName("/api/user/follows/v2")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        // search is sent only for a non-empty name, and URL encoding of parameter values is
        // switched on only in that case.
        if (!TextUtils.isEmpty(searchName)) {
            builder.param("search", searchName).setURLParamValueURLEncode(true);
        }
        // offset is always sent here, even 0, unlike requestAllAttention, which leaves it out when
        // it is not positive.
        builder.param("offset", String.valueOf(offset));

        builder.buildOwn().enqueue();
    }

    /**
     * 解析关注或者粉丝列表
     *
     * @param jsonObject 包含关注或者粉丝列表的信息，解析完成返回关注或者粉丝列表信息
     * @return 关注或者粉丝列表信息
     */
    private List<FriendsInfo> parseFriendsInfo(JSONObject jsonObject) {
        // Always returns a list, never null; a null body or a missing or empty "list" gives an
        // empty one.
        List<FriendsInfo> infoList = new ArrayList<>();
        if (jsonObject != null) {
            JSONArray friendJA = jsonObject.optJSONArray("list");
            if (friendJA != null && friendJA.length() > 0) {
                for (int num = 0; num < friendJA.length(); num++) {
                    // Entries that are not JSON objects are skipped. For example, a list of an
                    // object, the number 5 and an object yields two FriendsInfo.
                    JSONObject friendsJB = friendJA.optJSONObject(num);
                    if (friendsJB != null) {
                        FriendsInfo friendsInfo = new FriendsInfo(friendsJB);
                        infoList.add(friendsInfo);
                    }
                }
            }
        }
        return infoList;
    }

    /**
     * Relationship filter codes for requestAllAttention. TYPE_ALL is a client-side marker and is
     * never sent to the server.
     */
    public interface FriendRelationShip {
        /**
         * 请求所有类型的关系
         */
        int TYPE_ALL = -1;
        /**
         * 我关注了对方
         */
        int TYPE_FOLLOWED = 1;
        /**
         * 互相关注
         */
        int TYPE_EACH_ATTENTION = 3;

        /**
         * Lets lint check that only the three constants above are passed where this annotation is
         * used.
         */
        @IntDef({TYPE_ALL, TYPE_FOLLOWED, TYPE_EACH_ATTENTION})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface RelationShipDef {
        }
    }

    /**
     * Requests online followees of every relationship type, with no loading indicator.
     */
    public void requestAllOnlineAttention(long offset) {
        requestAllAttention(offset, true, FriendRelationShip.TYPE_ALL, false);
    }

    /**
     * 请求所有关注
     *
     * @param offset
     * @param isInRoom   true 只请求在线的关注
     * @param relationShip
     * @param showLoading true 显示loading提示
     */
    public void requestAllAttention(final long offset,
                                    boolean isInRoom,
                                    @FriendRelationShip.RelationShipDef int relationShip,
                                    boolean showLoading) {
        // Same parsing as the other list requests, but success is reported with isAllAttention set
        // to true.
        OwnRequest.OwnRequestCallback<Pair<Integer, List<FriendsInfo>>> callback = new OwnRequest.OwnRequestCallback<Pair<Integer, List<FriendsInfo>>>() {
            @Override
            protected void onRequestSuccess(Pair<Integer, List<FriendsInfo>> pair) {
                if (callbackListener != null) {
                    callbackListener.onSuccess(pair.second, true, pair.first, offset);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (callbackListener != null) {
                    callbackListener.onFail(0, errorCode, message, offset);
                }
            }

            @Override
            protected Pair<Integer, List<FriendsInfo>> onParseData(JSONObject jsonObject) {
                Pair<Integer, List<FriendsInfo>> pair = null;
                if (jsonObject != null) {
                    int count = jsonObject.optInt("count");
                    List<FriendsInfo> followList = parseFriendsInfo(jsonObject);

                    pair = new Pair<>(count, followList);
                }
                return pair;
            }
        };
        // The loading indicator is shown only when showLoading is true.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/v2/api/user/follows")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(showLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        // isOnline=1 narrows the list to online followees; without it no online filter is sent.
        if (isInRoom) {
            builder.param("isOnline", "1");
        }
        // An offset of 0 or less is left out of the request entirely.
        if (offset > 0) {
            builder.param("offset", String.valueOf(offset));
        }

        // For example, TYPE_EACH_ATTENTION sends relationShip=3 and TYPE_FOLLOWED sends
        // relationShip=1, while TYPE_ALL sends no relationShip parameter.
        if (relationShip != FriendRelationShip.TYPE_ALL) {
            builder.param("relationShip", String.valueOf(relationShip));
        }

        builder.buildOwn().enqueue();
    }

    /**
     * Plain followee list paging with an optional search name.
     */
    public void requestAttention(long offset, String searchName) {
        requestFollowData(offset, "2", searchName);
    }

    /**
     * 请求粉丝列表
     */
    private void requestFansDataV2(final long offset, String searchName) {
        // Fan-list counterpart of requestFollowData; failures reach onFail with requestType 1 so
        // the caller can tell them apart from followee failures.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<Pair<Integer, List<FriendsInfo>>>() {
                    @Override
                    protected void onRequestSuccess(Pair<Integer, List<FriendsInfo>> pair) {
                        if (callbackListener != null) {
                            callbackListener.onSuccess(pair.second, false, pair.first, offset);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        if (callbackListener != null) {
                            callbackListener.onFail(1, errorCode, message, offset);
                        }
                    }

                    @Override
                    protected Pair<Integer, List<FriendsInfo>> onParseData(JSONObject jsonObject) {
                        // A null body gives null; otherwise the pair holds "count" (0 if absent)
                        // and the parsed list.
                        return jsonObject == null ? null : new Pair<>(jsonObject.optInt("count"), parseFriendsInfo(jsonObject));
                    }
                }).interfaceName("/api/user/fans/v2")
                .httpMethodEnum(HttpMethodEnum.GET)
                .setURLParamValueURLEncode(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        if (!TextUtils.isEmpty(searchName)) {
            builder.param("search", searchName);
        }
        // offset is always sent, including 0.
        builder.param("offset", String.valueOf(offset));

        builder.buildOwn().enqueue();
    }

    /**
     * 请求在线粉丝
     *
     * @param page
     */
    public void requestAllOnlineFans(long page) {
        // Behaves as requestFans with no search term; page is sent as the offset.
        requestFansDataV2(page, "");
    }

    /**
     * 请求粉丝
     *
     * @param offset
     * @param searchName
     */
    public void requestFans(long offset, String searchName) {
        requestFansDataV2(offset, searchName);
    }

    /**
     * 添加关注
     *
     * @param user
     * @param attentionListener
     */
    public void addAttention(BaseUserEntity user, AttentionListener attentionListener) {
        // Follows one user with no source or reason; loading and toasts use the defaults.
        addAttention(user, null, null, attentionListener);
    }

    public void addAttention(BaseUserEntity user, String source, AttentionListener attentionListener) {
        addAttention(user, source, null, attentionListener);
    }

    /**
     * Every non-silent single follow goes through here.
     */
    public void addAttention(BaseUserEntity user, String source, String reasonType, AttentionListener attentionListener) {
        addAttention(user, source, reasonType, attentionListener, false);
    }

    /**
     * 添加关注，不提示
     *
     * @param user
     */
    public void addAttentionSilence(BaseUserEntity user, String source, AttentionListener attentionListener) {
        // Same request as addAttention, but with no loading indicator and no toast.
        addAttention(user, source, null, attentionListener, true);
    }

    /**
     * 添加关注
     *
     * @param user
     */
    private void addAttention(final BaseUserEntity user, String source, String reasonType, final AttentionListener listener, boolean isSilent) {
        // A null user returns at once, with no request and no listener call.
        if (user == null) return;
        final int userId = user.getUserId();
        HashMap<String, String> params = new HashMap<>(3);
        params.put("targetUserId", String.valueOf(userId));

        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }
        if (!TextUtils.isEmpty(reasonType)) {
            params.put("reasonType", reasonType);
        }
        // playMode is added only while a voice chat room manager exists and its room reports a
        // play mode.
        VoiceChatRoomManager voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance();
        if (voiceChatRoomManager != null) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum vrpme = voiceChatRoomManager.provideConsole().room().provideRoomPlayMode();
            if (vrpme != null) {
                params.put("playMode", vrpme.type);
            }
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<FollowResponseOfPostEntity>() {
                    @Override
                    protected void onRequestSuccess(FollowResponseOfPostEntity responseEntity) {
                        // Both onSuccess overloads are called, the one without the id first, so a
                        // listener may override either.
                        if (listener != null) {
                            listener.onSuccess(responseEntity);
                            listener.onSuccess(responseEntity, userId);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        if (listener != null) {
                            listener.onFail(errorCode, message);
                        }
                    }

                    @Override
                    protected FollowResponseOfPostEntity onParseData(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            FollowResponseOfPostEntity responseEntity = new FollowResponseOfPostEntity(jsonObject);
                            // The relationship is synced to IM only when the entity passes
                            // assertSelfNonNull. This runs during parsing, so it happens before
                            // onSuccess is called.
                            if (responseEntity.assertSelfNonNull()) {
                                IMManagerParty.instance()
                                        .sendMessageOfSyncPrivateFriend(user, responseEntity.getRelationShip())
                                        .sendMessageOfFollowV2(user, responseEntity);
                            }
                            return responseEntity;
                        }
                        return null;
                    }
                }).interfaceName("/api/user/follows")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params);

        // Overrides the default loading set above; the order matters, since a later call of
        // httpRequestLoadingEnum replaces an earlier one.
        if (isSilent) {//静默处理，不弹toast，不提示
            builder.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .isShowToast(false);
        }

        builder.buildOwn().enqueue();
    }

    /**
     * Batch follow reports only overall success or failure, with no per-user result.
     */
    public interface IBatchFollowListener {
        void onBatchSuccess();

        void onBatchFailed();
    }

    /**
     * 批量添加关注
     *
     * @param listener
     */
    public void addAttention(final String source, final String reasonType, final ArrayList<BaseUserEntity> users, final IBatchFollowListener listener) {
        // An empty user list returns without a request or a listener call.
        if (CollectionUtils.isEmpty(users)) return;
        HashMap<String, String> params = new HashMap<>(3);
        StringBuilder userIdBuff = new StringBuilder();
        int usersSize = users.size();
        boolean firstEntry = true;
        // Joins the ids of non-null users with commas. For example, users with ids 5, null and 9
        // give "5,9"; firstEntry keeps a leading comma out even when the first user is null.
        for (int i = 0; i < usersSize; i++) {
            BaseUserEntity user = users.get(i);
            if (user == null) continue;
            if (!firstEntry) {
                userIdBuff.append(",");
            }
            userIdBuff.append(user.getId());
            firstEntry = false;
        }
        // If every user is null, an empty targetUserId is sent.
        params.put("targetUserId", String.valueOf(userIdBuff.toString()));

        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }
        if (!TextUtils.isEmpty(reasonType)) {
            params.put("reasonType", reasonType);
        }
        VoiceChatRoomManager voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance();
        if (voiceChatRoomManager != null) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum vrpme = voiceChatRoomManager.provideConsole().room().provideRoomPlayMode();
            if (vrpme != null) {
                params.put("playMode", vrpme.type);
            }
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<Object>() {
                    @Override
                    protected void onRequestSuccess(Object o) {
                        if (listener != null) {
                            listener.onBatchSuccess();
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        if (listener != null) {
                            listener.onBatchFailed();
                        }
                    }

                    @Override
                    protected Object onParseData(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // Maps each targetUserId in the response to its own follow result, so
                            // results can be matched back to the input users.
                            SparseArray<FollowResponseOfPostEntity> resultMap = new SparseArray<>();
                            String responseSource = jsonObject.optString("source");
                            JSONArray relationshipsArray = jsonObject.optJSONArray("relationships");
                            if (relationshipsArray != null) {
                                int relationshipArrayLength = relationshipsArray.length();
                                for (int i = 0; i < relationshipArrayLength; i++) {
                                    JSONObject relationshipObject = relationshipsArray.optJSONObject(i);
                                    if (relationshipObject != null) {
                                        // A missing targetUserId or relationShip reads as 0.
                                        int targetUserId = relationshipObject.optInt("targetUserId");
                                        int relationShip = relationshipObject.optInt("relationShip");
                                        FollowProfileEntity ope = new FollowProfileEntity(relationshipObject.optJSONObject("operator"));
                                        FollowProfileEntity tpe = new FollowProfileEntity(relationshipObject.optJSONObject("target"));

                                        resultMap.put(targetUserId, new FollowResponseOfPostEntity(ope, tpe, responseSource, relationShip));
                                    }
                                }
                            }
                            // Only users whose id appears in the response get IM sync messages;
                            // the others are skipped.
                            for (BaseUserEntity user : users) {
                                if (user == null) continue;
                                FollowResponseOfPostEntity followResponseOfPostEntity = resultMap.get(user.getId());
                                if (followResponseOfPostEntity != null) {
                                    if (followResponseOfPostEntity.assertSelfNonNull()) {
                                        IMManagerParty.instance()
                                                .sendMessageOfSyncPrivateFriend(user, followResponseOfPostEntity.getRelationShip())
                                                .sendMessageOfFollowV2(user, followResponseOfPostEntity);
                                    }
                                }
                            }
                        }
                        // The success callback needs no data, so a fixed object is returned
                        // whatever the body held.
                        return GENERIC_OBJECT;
                    }
                })
                .interfaceName("/api/user/follows/batch")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params);
        builder.buildOwn().enqueue();
    }

    /**
     * Holds no-op defaults, so a subclass overrides only the callbacks it needs.
     */
    public static abstract class AttentionListener {
        public void onSuccess(final FollowResponseOfPostEntity responseEntity) {
        }

        public void onSuccess(final FollowResponseOfPostEntity responseEntity, int targetUserId) {
        }

        public void onFail(int errorCode, String message) {
        }
    }

    /**
     * onSuccess receives the relationship the server reports after the unfollow.
     */
    public static abstract class CancelAttentionListener {
        public void onSuccess(int relationShip) {
        }

        public void onFail(int errorCode, String message) {
        }
    }

    /**
     * 取消关注
     *
     * @param user
     * @param cancelAttentionListener
     */
    public void cancelAttention(final BaseUserEntity user, final CancelAttentionListener cancelAttentionListener) {
        // A null user returns with no request and no callback.
        if (user == null) return;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<Integer>() {
                    @Override
                    protected void onRequestSuccess(Integer relationShip) {
                        if (cancelAttentionListener != null) {
                            cancelAttentionListener.onSuccess(relationShip);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        if (cancelAttentionListener != null) {
                            cancelAttentionListener.onFail(errorCode, message);
                        }
                    }

                    @Override
                    protected Integer onParseData(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // optInt gives 0 when the field is absent. The value is synced to IM
                            // before it is passed to onSuccess.
                            int relationShip = jsonObject.optInt("relationShip");
                            IMManagerParty.instance().sendMessageOfSyncPrivateFriend(user, relationShip);
                            return relationShip;
                        }
                        return null;
                    }
                }).interfaceName("/api/user/follows")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("targetUserId", user.getUserIdString()).isShowToast(false);

        builder.buildOwn().enqueue();
    }


    /**
     * No-op defaults; override only what is needed.
     */
    public static abstract class ChangeTopListener {
        public void onSuccess() {
        }

        public void onFail(int errorCode, String message) {
        }
    }

    /**
     * One endpoint serves both directions: isTopAdd true sends POST to pin the user, false sends
     * DELETE to unpin.
     */
    public void changeTop(boolean isTopAdd, final BaseUserEntity user, final ChangeTopListener changeTopListener) {
        if (user == null) return;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.SimpleCallback() {

                    @Override
                    protected void onRequestSuccess(Object o) {
                        if (changeTopListener != null) {
                            changeTopListener.onSuccess();
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        if (changeTopListener != null) {
                            changeTopListener.onFail(errorCode, message);
                        }
                    }
                }).interfaceName("/api/user/follows/top")
                .httpMethodEnum(isTopAdd ? HttpMethodEnum.POST : HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("userId", user.getUserIdString());

        builder.buildOwn().enqueue();
    }


    /**
     * 上报点,面板里的乐园尺码变动
     *
     * @param userId
     * @param action
     * @param dressSize
     */
    public void userPanelDressSizeReport(int userId, String action, float dressSize) {
        // Negative user ids are skipped; 0 is still reported.
        if (userId < 0) return;
        // SimpleCallback is used, so the outcome is ignored and nothing reaches the caller.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v2/api/panel/stat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userId", String.valueOf(userId))
                .param("action", action)
                .param("dressSize", String.valueOf(dressSize));

        builder.buildOwn().enqueue();
    }

    /**
     * 上报点,面板的乐园信息的关闭点
     *
     * @param userId
     * @param action
     * @param step
     */
    public void userPanelDressGuideReport(int userId, String action, int step) {
        // Posts to the same stat endpoint as the dress-size report, but sends the guide step in
        // place of dressSize.
        if (userId < 0) return;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/v2/api/panel/stat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userId", String.valueOf(userId))
                .param("action", action)
                .param("stepOfDressGuideClose", String.valueOf(step));

        builder.buildOwn().enqueue();
    }

}
