/*
 * Issues the network requests behind a room's administrator management: fetching, replacing,
 * adding and removing a room's administrators, and paging through the current user's follow list.
 * Each method builds an OwnRequest against a server path, turns the data object into a response
 * entity in onParseData, and hands it to a callback in onRequestSuccess or onRequestFailed.
 * Administrator methods take their callback as an argument, except the one-argument
 * requestAdministrators, which uses the stored one. Follow-list requests read
 * mAdministratorsCallback afresh at each response step, so setFollowListCallback must be called
 * first to receive their results.
 */
package com.pelnoren.chunk.model.room;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.roomsub.manage.SortTag;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 请求房间的管理员列表
 */

public class RoomAdministratorsData {

    private final Context mContext;
    /**
     * Set through setFollowListCallback and may be null, in which case the one-argument fetch and
     * all follow-list results are not delivered.
     */
    private AdministratorsCallback mAdministratorsCallback;

    public RoomAdministratorsData(Context context) {
        mContext = context;
    }

    public void setFollowListCallback(AdministratorsCallback callback) {
        mAdministratorsCallback = callback;
    }

    /**
     * Shorthand that shows the loading indicator and reports to the stored callback.
     */
    public void requestAdministrators(String roomId) {
       requestAdministrators(roomId,true,mAdministratorsCallback);
    }

    /**
     * 获得管理员列表
     *
     * @param roomId
     */
    public void requestAdministrators(String roomId, final Boolean isShowLoading, final AdministratorsCallback callback) {
        // A null, empty or "0" room id never reaches the network; the callback gets error code 2
        // with an empty message instead.
        if (TextUtils.isEmpty(roomId) || "0".equals(roomId)) {
            if (callback != null) {
                // The last argument passes !isShowLoading, the same value the success path reports
                // as isLoadingHidden; isChangeRequest is false because this is a fetch.
                callback.onRequestAdministratorsFailed(2, "", false, !isShowLoading);
            }
            return;
        }

        // Queries GET /api/room/admins with the room id; the loading indicator is
        // HTTP_LOADING_DEFAULT when isShowLoading is true and HTTP_LOADING_NONE otherwise.
        OwnRequest request = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<AdministratorsResponseEntity>() {

            @Override
            protected void onRequestSuccess(AdministratorsResponseEntity entity) {
                if (callback != null) {
                    callback.onRequestAdministratorsSucceed(entity.getSortTag(), entity.getAdministrators(), !isShowLoading, entity.canAdd());
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onRequestAdministratorsFailed(errorCode, errorMsg, false, !isShowLoading);
                }
            }

            @Override
            protected AdministratorsResponseEntity onParseData(JSONObject dataJson) {
                AdministratorsResponseEntity result = null;
                if (dataJson != null) {
                    result = new AdministratorsResponseEntity(dataJson);
                }
                return result;
            }
        }).interfaceName("/api/room/admins")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .buildOwn();

        request.enqueue();
    }

    /**
     * 替换管理员（增加或删除）
     *
     * @param roomId
     * @param sortTag
     * @param userIds
     */
    public void changeAdministrators(String roomId, String sortTag, String userIds, final AdministratorsCallback callback) {
        // Same room-id guard as the fetch, but this early failure reports isChangeRequest false,
        // unlike a network failure below, which reports true.
        if (TextUtils.isEmpty(roomId) || "0".equals(roomId)) {
            if (callback != null) {
                callback.onRequestAdministratorsFailed(2, "", false, false);
            }
            return;
        }

        // Sends PATCH /api/room/admins with the room id and sortTag, always with the default
        // loading indicator.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<AdministratorsResponseEntity>() {

            @Override
            protected void onRequestSuccess(AdministratorsResponseEntity entity) {
                if (callback != null) {
                    callback.onRequestAdministratorsSucceed(entity.getSortTag(), entity.getAdministrators(), false, entity.canAdd());
                }
                // After the callback, the current room's manager, if one exists, is told about the
                // change through modifyAdminChangedMessage; with no active room this step is
                // skipped.
                RoomManager manager = RoomManager.currentNullableInstance();
                if (manager != null) {
                    manager.modifyAdminChangedMessage(entity, false, true);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (callback != null) {
                    // isChangeRequest is true here, letting the callback tell a failed change
                    // apart from a failed fetch.
                    callback.onRequestAdministratorsFailed(errorCode, errorMsg, true, false);
                }
            }

            @Override
            protected AdministratorsResponseEntity onParseData(JSONObject dataJson) {
                AdministratorsResponseEntity result = null;
                if (dataJson != null) {
                    result = new AdministratorsResponseEntity(dataJson);
                }
                return result;
            }
        })
                .interfaceName("/api/room/admins")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("sortTag", sortTag);

        // usersId is sent only when userIds is non-empty; otherwise the request carries just
        // roomId and sortTag.
        if (!TextUtils.isEmpty(userIds)) {
            requestBuilder.param("usersId", userIds);
        }
        OwnRequest request = requestBuilder.buildOwn();
        request.enqueue();
    }

    /**
     * 增加管理员
     *
     * @param roomId
     * @param userId
     */
    public void appendAdministrator(final String roomId, final String userId, final ChangeAdministratorsCallback callback) {
        // A null room id or empty user id returns silently with no callback, unlike the fetch and
        // replace methods, which report error code 2; an empty or "0" room id still passes this
        // check.
        if (roomId == null || TextUtils.isEmpty(userId)) {
            return;
        }

        // Sends POST /api/room/admins with roomId and userId; on success the callback receives the
        // same ids it was given together with the parsed entity.
        OwnRequest request = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<AdministratorsResponseEntity>() {

            @Override
            protected void onRequestSuccess(AdministratorsResponseEntity entity) {
                if (callback != null) {
                    callback.onChangeAdministratorSucceed(roomId, userId, entity);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {

            }

            @Override
            protected AdministratorsResponseEntity onParseData(JSONObject dataJson) {
                AdministratorsResponseEntity result = null;
                if (dataJson == null) {
                    return result;
                }

                result = new AdministratorsResponseEntity(dataJson);
                return result;
            }
        }).interfaceName("/api/room/admins")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("userId", userId)
                .buildOwn();

        request.enqueue();
    }

    /**
     * 删除管理员
     *
     * @param roomId
     * @param userId
     */
    public void removeAdministrator(final String roomId, final String userId, final ChangeAdministratorsCallback callback) {
        if (roomId == null || TextUtils.isEmpty(userId)) {
            return;
        }

        // Sends DELETE to the same path as appendAdministrator with the same parameters and
        // success handling, but with isShowToast(false).
        OwnRequest request = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<AdministratorsResponseEntity>() {

            @Override
            protected void onRequestSuccess(AdministratorsResponseEntity entity) {
                if (callback != null) {
                    callback.onChangeAdministratorSucceed(roomId, userId, entity);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {

            }

            @Override
            protected AdministratorsResponseEntity onParseData(JSONObject dataJson) {
                AdministratorsResponseEntity result = null;
                if (dataJson != null) {
                    result = new AdministratorsResponseEntity(dataJson);
                }
                return result;
            }
        }) .interfaceName("/api/room/admins")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("userId", userId)
                .isShowToast(false).buildOwn();

        request.enqueue();
    }

    /**
     * Overload with no search: the empty nickname adds no search parameter.
     */
    public void requestFollowData(int offset, final boolean isShowLoading) {
        requestFollowData(offset, isShowLoading, "");
    }

    /**
     * 请求用户的关注列表信息数据
     *
     * @param offset        获取关注列表项的开始位置
     * @param isShowLoading 是否显示loading动画
     * @param nickname      搜索人的昵称
     */
    public void requestFollowData(final int offset, final boolean isShowLoading, final String nickname) {
        // Queries GET /api/user/follows/v2 starting at offset; loading display follows
        // isShowLoading as in requestAdministrators.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<FollowListResponseEntity>() {
            @Override
            protected void onRequestSuccess(FollowListResponseEntity dataEntity) {
                // The callback is read from the field when the response arrives, not captured at
                // request time, so whichever callback is set at that moment is the one notified.
                final AdministratorsCallback callback = mAdministratorsCallback;
                if (callback != null) {
                    callback.onRequestFollowListSucceed(dataEntity.getCount(), dataEntity.getList());
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                final AdministratorsCallback callback = mAdministratorsCallback;
                if (callback != null) {
                    callback.onRequestFollowListFailed(errorCode, errorMsg);
                }
            }

            @Override
            protected FollowListResponseEntity onParseData(JSONObject dataJson) {
                if (dataJson == null) {
                    return null;
                }

                // Each parsed follow entry is passed to onParsingFollowList along with the request
                // offset, and its answer is handed back to FollowListResponseEntity; with no
                // callback the answer is always true.
                final AdministratorsCallback callback = mAdministratorsCallback;
                FollowListResponseEntity result = new FollowListResponseEntity(dataJson, new FollowListResponseEntity.DataParseCallback() {
                    @Override
                    public boolean onParseFollowUser(FollowUserEntity entity) {
                        return callback == null || callback.onParsingFollowList(offset, entity);
                    }
                });

                // onParsingFinished is called from onParseData with the same result that
                // onRequestSuccess later receives, so it runs before the success callback.
                if (callback != null) {
                    callback.onParsingFinished(offset, result);
                }
                return result;
            }
        })
                .interfaceName("/api/user/follows/v2")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", Integer.toString(offset));
        // A non-empty nickname adds the search parameter and turns on URL encoding of parameter
        // values for the request.
        if(!TextUtils.isEmpty(nickname)){
            requestBuilder  .param("search", nickname)
                    .setURLParamValueURLEncode(true);
        }
            // isShowToast(true) is set explicitly here, while removeAdministrator sets false and
            // the other administrator requests leave it unset.
            requestBuilder .isShowToast(true).buildOwn().enqueue();

    }

    /**
     * Receives the room and user ids the add or remove call was made with, together with the
     * parsed response.
     */
    public interface ChangeAdministratorsCallback {
        void onChangeAdministratorSucceed(String roomId, String userId, AdministratorsResponseEntity entity);
    }

    /**
     * Callback for administrator fetch and replace results and for the paged follow list; the two
     * parsing hooks are called from onParseData, the others on delivery.
     */
    public interface AdministratorsCallback {

        void onRequestAdministratorsSucceed(SortTag sortTag, ArrayList<BaseUserEntity> dataList, Boolean isLoadingHidden, boolean canAdd);

        /**
         * isChangeRequest is true only for a network failure of changeAdministrators;
         * isLoadingShow is !isShowLoading for fetches and false for changes.
         */
        void onRequestAdministratorsFailed(int errorCode, String errorMsg, boolean isChangeRequest, Boolean isLoadingShow);

        /**
         * 关注列表数据请求成功
         *
         * @param totalCount
         * @param dataEntity
         */
        void onRequestFollowListSucceed(int totalCount, List<FollowUserEntity> dataEntity);

        /**
         * 关注列表数据请求失败
         *
         * @param errorCode
         * @param errorMsg
         */
        void onRequestFollowListFailed(int errorCode, String errorMsg);

        /**
         * 解析关注列表的每一项的条目的时候
         *
         * @param userId 关注列表的条目
         * @return 是否要解析
         */
        boolean onParsingFollowList(int offset, FollowUserEntity userId);

        /**
         * The result passed here is never null, because parsing returns early on a null data
         * object before this hook is reached.
         */
        void onParsingFinished(int offset, FollowListResponseEntity dataEntity);
    }

    /**
     * No-op adapter: subclasses override only the hooks they need.
     */
    @SuppressWarnings("unused")
    public static class AdministratorsListener implements RoomAdministratorsData.AdministratorsCallback {
        @Override
        public void onRequestAdministratorsSucceed(SortTag sortTag, ArrayList<BaseUserEntity> dataList, Boolean isLoadingHidden, boolean canAdd) {

        }

        @Override
        public void onRequestAdministratorsFailed(int errorCode, String errorMsg, boolean isChangeRequest, Boolean isLoadingShow) {

        }

        @Override
        public void onRequestFollowListSucceed(int totalCount, List<FollowUserEntity> dataEntity) {

        }

        @Override
        public void onRequestFollowListFailed(int errorCode, String errorMsg) {

        }

        @Override
        public boolean onParsingFollowList(int offset, FollowUserEntity userId) {
            // The default answer for each follow entry is false, so a subclass that wants entries
            // parsed must override this.
            return false;
        }

        @Override
        public void onParsingFinished(int offset, FollowListResponseEntity dataEntity) {

        }
    }
}
