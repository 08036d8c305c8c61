/*
 * Runs home-screen searches and follow/unfollow actions, and passes each result to one registered
 * SearchCallback. The room search and the user search each build an OwnRequest for a GET endpoint,
 * with the search text as the "search" parameter. Each parses the "list" array of the JSON reply
 * into entities and reports success or failure. Follow changes go through a FriendsData helper
 * built from the same Context, and read a "relationShip" integer from its reply. The callback
 * field is shared by every request and is checked for null when each result arrives, so results
 * that arrive while no callback is set are dropped.
 */
package com.pelnoren.chunk.controller.presenter.home;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.listener.OnRequestNetDataListener;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.SearchUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePresenter {

    private final Context mContext;
    /**
     * Sends the follow and unfollow requests; created once per presenter from the presenter's
     * Context.
     */
    private final FriendsData mAttentionRequest;
    /**
     * Not final and read only when a reply arrives, so a request reports to whichever callback is
     * set at that moment, not the one set when it was sent.
     */
    private SearchCallback mCallback;

    public HomePresenter(Context context) {
        this.mContext = context;
        this.mAttentionRequest = new FriendsData(mContext);
    }

    public void setCallback(SearchCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Searches rooms by text; searchTxt is passed back with the result so the receiver can match
     * results to overlapping queries.
     */
    public void requestSearchRoom(final String searchTxt) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search", searchTxt);
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<SketchyRoomEntity>>() {

            @Override
            protected void onRequestStart() {

            }

            @Override
            protected void onRequestSuccess(@NonNull List<SketchyRoomEntity> searchRoomEntities) {
                if (mCallback != null) {
                    mCallback.onSearchRoomSucceed(searchTxt, searchRoomEntities);
                }
            }

            @Override
            protected void onRequestFailed(int errno, String errMsg) {
                if (mCallback != null) {
                    mCallback.onSearchFailed(errno, errMsg);
                }
            }

            @Override
            protected List<SketchyRoomEntity> onParseData(JSONObject jsonObject) {
                // Items that are not JSON objects, or that fail assertSelfNonNull, are skipped. A
                // reply with no "list" array, an empty one, or only invalid items therefore yields
                // an empty list, never null.
                ArrayList<SketchyRoomEntity> roomList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if(jsonArray != null && jsonArray.length()>0) {
                    int length = jsonArray.length();
                    for(int i = 0; i < length; i++) {
                        JSONObject roomObj = jsonArray.optJSONObject(i);
                        if(roomObj != null) {
                            SketchyRoomEntity room = new SketchyRoomEntity(roomObj);
                            if(room.assertSelfNonNull()){
                                roomList.add(room);
                            }
                        }
                    }
                }
                return roomList;
            }
        })
                .interfaceName("/api/rooms")
                .param(params)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * Same flow as requestSearchRoom but against the user list endpoint. Failures share
     * onSearchFailed, so the callback alone cannot tell which search failed.
     */
    public void requestSearchUser(final String searchTxt) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search", searchTxt);
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<SearchUserEntity>>() {

            @Override
            protected void onRequestStart() {

            }

            @Override
            protected void onRequestSuccess(@NonNull List<SearchUserEntity> searchUserEntities) {
                if (mCallback != null) {
                    mCallback.onSearchUserSucceed(searchTxt, searchUserEntities);
                }
            }

            @Override
            protected void onRequestFailed(int errno, String errMsg) {
                if (mCallback != null) {
                    mCallback.onSearchFailed(errno, errMsg);
                }
            }

            @Override
            protected List<SearchUserEntity> onParseData(JSONObject jsonObject) {
                List<SearchUserEntity> result = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Example: a three-item array whose second entry is not an object yields at
                    // most two users, depending on assertSelfNonNull.
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject resultObj = jsonArray.optJSONObject(i);
                        if(resultObj != null) {
                            SearchUserEntity user = new SearchUserEntity(resultObj);
                            if(user.assertSelfNonNull()) {
                                result.add(user);
                            }
                        }
                    }
                }

                return result;
            }
        })
                .interfaceName("/api/user/userlist")
                .param(params)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * TODO: 搜索歌组
     */
    public void requestParty(String searchTxt) {

    }

    /**
     * Receives search and follow results; adding and removing a follow share one failure method,
     * onChangeAttentionFailed.
     */
    public interface SearchCallback {

        void onSearchRoomSucceed(String searchTxt, List<SketchyRoomEntity> searchRooms);

        void onSearchUserSucceed(String searchTxt, List<SearchUserEntity> searchUserEntities);

        void onSearchFailed(int errno, String errMsg);

        /**
         * relationship is the "relationShip" integer from the server reply.
         */
        void onAddAttentionSucceed(String userId, int relationship);

        void onChangeAttentionFailed(int errno, String msg);

        void onRemoveAttentionSucceed(String userId, int relationship);
    }

    /**
     * A null user sends nothing and reports nothing. A null reply object on success is also
     * ignored, so in that case neither success nor failure reaches the callback.
     */
    public void requestAddAttention(final BaseUserEntity user) {
        if(user != null) {
            mAttentionRequest.addAttention(user, new OnRequestNetDataListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if(jsonObject != null) {
                        // optInt yields 0 when the key is missing or cannot be read as a number.
                        int relationShip = jsonObject.optInt("relationShip");
                        if(mCallback != null) {
                            mCallback.onAddAttentionSucceed(user.getUserIdString(), relationShip);
                        }
                    }
                }

                @Override
                public void onFail(int errno, String msg) {
                    if(mCallback != null) {
                        mCallback.onChangeAttentionFailed(errno, msg);
                    }
                }
            });
        }
    }

    /**
     * Mirror of requestAddAttention using cancelAttention; success goes to
     * onRemoveAttentionSucceed, and failure goes to the same onChangeAttentionFailed.
     */
    public void requestRemoveAttention(final BaseUserEntity user) {
        if(user != null) {
            mAttentionRequest.cancelAttention(user, new OnRequestNetDataListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if(jsonObject != null) {
                        int relationShip = jsonObject.optInt("relationShip");
                        if(mCallback != null) {
                            mCallback.onRemoveAttentionSucceed(user.getUserIdString(), relationShip);
                        }
                    }
                }

                @Override
                public void onFail(int errno, String msg) {
                    if(mCallback != null) {
                        mCallback.onChangeAttentionFailed(errno, msg);
                    }
                }
            });
        }
    }
}
