/*
 * Sends a room search request and follow or unfollow requests for a user, and reports each outcome
 * to the one ISearchCallback given at construction. A room search becomes a GET with the text as
 * the search parameter. The list array in its reply is parsed into SongHomeRecEntity objects and
 * handed back with the text that produced it. Follow changes go through a FriendsData built from
 * the same Context and share one failure method on the callback. Null or empty input returns
 * before any request, and a null callback means every result is dropped.
 */
package com.pelnoren.chunk.controller.presenter.home;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.SearchUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomSearchPresenter {
    /**
     * Used to build each OwnRequest; the same Context also backs the FriendsData below.
     */
    private final Context mContext;
    private final FriendsData mAttentionRequest;
    /**
     * May be null; every result path checks it before calling.
     */
    private final ISearchCallback mCallback;


    public RoomSearchPresenter(Context context, ISearchCallback callback) {
        mContext = context;
        mAttentionRequest = new FriendsData(context);
        mCallback = callback;
    }


    /**
     * 搜索房间
     *
     * @param searchTxt 搜索内容
     */
    public void requestSearchRoom(final String searchTxt) {
        // Null or empty text returns with no request and no callback, so the caller gets no signal
        // either way.
        if (TextUtils.isEmpty(searchTxt)) {
            return;
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("search", searchTxt);
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<ArrayList<SongHomeRecEntity>>() {

            @Override
            protected void onRequestSuccess(ArrayList<SongHomeRecEntity> data) {
                if (mCallback != null) {
                    // The text is passed back so the caller can tell which query this result
                    // belongs to when searches overlap.
                    mCallback.onSearchRoomSucceed(searchTxt, data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (mCallback != null) {
                    mCallback.onSearchFailed(errorCode, errorMessage);
                }
            }

            @Override
            protected ArrayList<SongHomeRecEntity> onParseData(JSONObject jsonObject) {
                // A null reply parses to null, while a reply with no usable list parses to an
                // empty list, so the parsed result may be either.
                if (jsonObject == null) {
                    return null;
                }
                ArrayList<SongHomeRecEntity> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                // With a list of three entries where one is not an object and one fails
                // assertSelfNonNull, only one entity is kept, in its original order.
                if (jsonArray != null && jsonArray.length() > 0) {
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject entityJO = jsonArray.optJSONObject(i);
                        if (entityJO != null) {
                            SongHomeRecEntity entity = new SongHomeRecEntity(entityJO, true);
                            if (entity.assertSelfNonNull()) {
                                list.add(entity);
                            }
                        }
                    }
                }
                return list;
            }
        })
        .param(paramMap)
        .interfaceName("/api/rooms")
        .httpMethodEnum(HttpMethodEnum.GET)
        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        .buildOwn()
        .enqueue();
    }


    /**
     * 搜索用户，当前为空实现
     *
     * @param searchTxt 搜索内容
     */
    public void requestSearchUser(final String searchTxt) {
    }


    /**
     * 添加关注
     */
    public void requestAddAttention(final BaseUserEntity user, String fromName) {
        // A null user returns silently without calling back.
        if (user == null) {
            return;
        }
        mAttentionRequest.addAttention(user, fromName, new FriendsData.AttentionListener() {
            @Override
            public void onSuccess(FollowResponseOfPostEntity entity) {
                // A null entity on success produces no callback at all, neither success nor
                // failure.
                if (entity != null) {
                    int relationShip = entity.getRelationShip();
                    if (mCallback != null) {
                        mCallback.onAddAttentionSucceed(user.getUserIdString(), relationShip);
                    }
                }
            }

            @Override
            public void onFail(int status, String message) {
                if (mCallback != null) {
                    // This is the same failure method as removal uses, so the callback alone does
                    // not say which change failed.
                    mCallback.onChangeAttentionFailed(status, message);
                }
            }
        });
    }


    /**
     * 取消关注
     */
    public void requestRemoveAttention(final BaseUserEntity user) {
        if (user == null) {
            return;
        }
        mAttentionRequest.cancelAttention(user, new FriendsData.CancelAttentionListener() {
            @Override
            public void onSuccess(int relationShip) {
                if (mCallback != null) {
                    // Reports the id string of the user passed in, paired with the relationship
                    // value that FriendsData returns.
                    mCallback.onRemoveAttentionSucceed(user.getUserIdString(), relationShip);
                }
            }

            @Override
            public void onFail(int status, String message) {
                if (mCallback != null) {
                    mCallback.onChangeAttentionFailed(status, message);
                }
            }
        });
    }


    /**
     * Outcomes of search and follow requests; errorCode and errorMessage come straight from the
     * request layer.
     */
    public interface ISearchCallback {

        /**
         * 搜索房间成功
         *
         * @param searchTxt 搜索内容
         * @param list      房间集合
         */
        void onSearchRoomSucceed(String searchTxt, ArrayList<SongHomeRecEntity> list);

        /**
         * 搜索用户成功
         *
         * @param searchTxt 搜索内容
         * @param list      用户集合
         */
        void onSearchUserSucceed(String searchTxt, List<SearchUserEntity> list);

        /**
         * 搜索失败
         *
         * @param errorCode    错误码
         * @param errorMessage 错误信息
         */
        void onSearchFailed(int errorCode, String errorMessage);

        /**
         * 关注状态变更失败
         *
         * @param errorCode    错误码
         * @param errorMessage 错误信息
         */
        void onChangeAttentionFailed(int errorCode, String errorMessage);

        /**
         * 添加关注成功
         *
         * @param userId       用户id
         * @param relationShip 关注关系
         */
        void onAddAttentionSucceed(String userId, int relationShip);

        /**
         * 取消关注成功
         *
         * @param userId       用户id
         * @param relationShip 关注关系
         */
        void onRemoveAttentionSucceed(String userId, int relationShip);

    }
}
