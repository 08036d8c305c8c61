/*
 * Loads the data behind a room-leaving dialog: an advertisement list and five room tabs
 * (recommended, online friends, recently visited, favorites, managed rooms). The tabs are kept in
 * one shared list whose index is the tab position. onRequestOutRoomTitleEntity must run first,
 * because it builds the list that onRequestOutRoomPageEntity and provideMeAutoRefresh index into;
 * it also fetches the recommended tab at once. onRequestOutRoomPageEntity fills a tab only while
 * it is empty, and provideMeAutoRefresh fetches the next page of a tab and appends it to that
 * tab's list. Each request parses its JSON straight into the tab entity and then reports through
 * IModelDataCallback or the holder's DataCallback, with recently visited rooms paged from the
 * local database by recentlyOffset before being looked up on the server.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.database.cache.MeRecentVisitHelper;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.roomsub.out.adapter.IRoomOutViewPager2AdapterHolderCallback;
import com.pelnoren.chunk.controller.activity.roomsub.out.info.OutRoomEntity;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementCallback;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementData;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.RecentlyRoomInfo;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomOutRecommendedDialogFragmentMode {

    /**
     * Tab entities in display order: 0 recommended, 1 friends, 2 recently visited, 3 favorites, 4
     * managed. Positions passed to the page and refresh methods index into this list. Every parse
     * callback returns this list itself rather than its parsed rows.
     */
    final ArrayList<OutRoomEntity> entities = new ArrayList<>();
    /**
     * The tab request callbacks call this listener without a null check, so it must be set before
     * onRequestOutRoomTitleEntity or onRequestOutRoomPageEntity is called.
     */
    private IModelDataCallback mIModelDataCallback;

    private long recentlyOffset = 0;//Number of recently visited rooms already read from the database


    public void setIModelDataCallback(IModelDataCallback mIModelDataCallback) {
        this.mIModelDataCallback = mIModelDataCallback;
        // Attaching a listener also restarts recent-room paging at the first database row.
        recentlyOffset = 0;
    }

    /**
     * Get advertising content
     */
    public void onRequestAdvertisingSpace(Context context) {
        // Delegates the request to RoomMoreDialogAdvertisementData and forwards only the first
        // list of its success result; the second, allData, list is not passed on. Both outcomes
        // are dropped when no listener is set.
        new RoomMoreDialogAdvertisementData().onRequestAdvertisingSpace(context, new RoomMoreDialogAdvertisementCallback() {
            @Override
            public void onRequestAdvertisementSuccess(ArrayList<RoomMoreDialogAdvertisementEntity> entities, ArrayList<RoomMoreDialogAdvertisementEntity> allData) {
                if (mIModelDataCallback != null) {
                    mIModelDataCallback.onRequestAdvertisementSuccess(entities);
                }
            }

            @Override
            public void onRequestAdvertisementFailed() {
                if (mIModelDataCallback != null) {
                    mIModelDataCallback.onRequestAdvertisementFailed();
                }
            }
        });
    }


    /**
     * Subheading data
     */
    public void onRequestOutRoomTitleEntity(Context context, String roomId, String roomType) {
        //recommend
        OutRoomEntity rec = new OutRoomEntity();
        // The api string is also the key that onRequestOutRoomPageEntity and provideMeAutoRefresh
        // compare to pick a request branch, so changing it here means changing those comparisons
        // too.
        rec.setApi("/api/room/leave/recommendations");
        rec.setResId(R.string.room_recommended);
        // The tag is the response key whose array holds this tab's rows wherever a parser reads it
        // through getTag; the friends and recently visited parsers use fixed keys instead.
        rec.setTag("list");
        rec.setQuitRoomRecommend(true);
        rec.setResErrorId(R.string.room_no_room_recommendations);
        // Every tab starts in the loading state and stays there until its own request succeeds or
        // fails.
        rec.loadingState();
        entities.add(rec);

        //friend
        OutRoomEntity friend = new OutRoomEntity();
        friend.setApi("/v2/api/user/follows");
        friend.setResId(R.string.room_friends);
        friend.setTag("list");
        friend.setResErrorId(R.string.room_no_room_friend);
        friend.loadingState();
        entities.add(friend);

        //Recently visited room
        OutRoomEntity recently = new OutRoomEntity();
        recently.setApi("/api/room/information");
        recently.setResId(R.string.room_lately);
        recently.setTag("rooms");
        recently.setResErrorId(R.string.room_no_room_join_room);
        recently.loadingState();
        entities.add(recently);

        //Collection room/favorite
        OutRoomEntity collection = new OutRoomEntity();
        collection.setApi("/v2/api/user/collect/rooms");
        collection.setResId(R.string.room_favorite);
        collection.setTag("rooms");
        collection.setResErrorId(R.string.room_no_room_collection);
        collection.loadingState();
        entities.add(collection);

        //Room management
        OutRoomEntity management = new OutRoomEntity();
        management.setApi("/api/user/rooms/admins");
        management.setResId(R.string.room_manage);
        management.setResErrorId(R.string.room_no_room_management);
        management.setTag("rooms");
        management.loadingState();
        entities.add(management);

        // The recommendation query is keyed on the room being left.
        HashMap<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("roomType", roomType);
        // Only the recommended tab is requested here; the other four stay in the loading state
        // until onRequestOutRoomPageEntity is called for their positions.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ArrayList<OutRoomEntity>>() {
            @Override
            protected void onRequestSuccess(ArrayList<OutRoomEntity> outRoomEntities) {
                // The recommended rows were already stored on rec during parsing, so only its
                // state changes here before the listener receives the list.
                rec.completeState();
                mIModelDataCallback.onRequestOutRoomTitleEntitySucceed(outRoomEntities);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                // On failure the shared tab list is still handed over, so all five tabs can be
                // shown, with the recommended one in its error state.
                rec.errorState();
                mIModelDataCallback.onRequestOutRoomTitleEntitySucceed(entities);
            }

            @Override
            protected ArrayList<OutRoomEntity> onParseData(JSONObject response) {
                // This local list hides the tab-list field; it collects rooms for rec only.
                ArrayList<SongHomeRecEntity> entities = new ArrayList<>();
                if (response != null) {
                    JSONArray jsonArray = response.optJSONArray(rec.getTag());
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject rooms = jsonArray.optJSONObject(i);
                            if (rooms != null) {
                                SongHomeRecEntity songHomeRecEntity = new SongHomeRecEntity();
                                songHomeRecEntity.initSelf(rooms);
                                BaseUserEntity owner = songHomeRecEntity.getOwner();

                                boolean autoStart = songHomeRecEntity.isAutoStart();
                                boolean filterRoom = false;
                                if (owner != null) {
                                    boolean inBlacklist = IMManagerParty.instance().getExtChat().isInBlacklist(owner.getUserId());//If you are blacklisted
                                    if (inBlacklist) {
                                        filterRoom = true;
                                    }
                                }
                                // A room is kept unless its owner is blacklisted and it is not
                                // autoStart. For example, a blacklisted owner with autoStart false
                                // is dropped, a blacklisted owner with autoStart true is kept, and
                                // a room with no owner is kept.
                                if (autoStart || !filterRoom) {
                                    entities.add(songHomeRecEntity);
                                }
                            }
                        }
                    }
                }
                // Rows are attached to the tab entity here, inside parsing, not through the value
                // this method returns.
                rec.setEntities(entities);
                // Returns the shared tab list, not the parsed rooms.
                return RoomOutRecommendedDialogFragmentMode.this.entities;
            }
        }).interfaceName("/api/room/leave/recommendations")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(map)
                .buildOwn()
                .enqueue();
    }

    /**
     *
     * @param reset Query again from zero
     * @return the next page of recently visited rooms as id/type objects
     */
    public JSONArray questVisitRoomFromDb(boolean reset) {
        // reset true rewinds to the first row; false continues after the rows already read.
        if (reset) {
            recentlyOffset = 0;
        }
        // Reads at most 20 recently visited rooms of the current user from the local database,
        // starting at recentlyOffset.
        List<RecentlyRoomInfo> recentLyRoomLimit = MeRecentVisitHelper.getHelper().requestRecentLyRoom(BaseUserConfig.ins().getUserId(), recentlyOffset, 20L);
        JSONArray jsonArray = new JSONArray();
        // A null result yields an empty array and leaves the offset unchanged.
        if (recentLyRoomLimit != null) {
            try {
                for (int i = 0; i < recentLyRoomLimit.size(); i++) {
                    RecentlyRoomInfo recentlyRoomInfo = recentLyRoomLimit.get(i);
                    if (recentlyRoomInfo != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", recentlyRoomInfo.getRoomId());
                        jsonObject.put("type", recentlyRoomInfo.getType());
                        jsonArray.put(jsonObject);
                    }
                }
                // The offset advances by the number of rows fetched, including null rows skipped
                // above. For example, offset 20 and a page of 20 rows moves it to 40, so the next
                // non-reset call reads from row 40. If a put throws, the catch swallows it before
                // this line, so the offset stays where it was and the partly filled array is
                // returned.
                recentlyOffset += recentLyRoomLimit.size();
            } catch (Exception e) {
            }
        }
        return jsonArray;
    }


    /**
     * Get the data on the corresponding page
     */
    public void onRequestOutRoomPageEntity(int currentItem, Context context, String roomId, String roomType) {
        // An out-of-range position makes get throw; the catch leaves outRoomEntity null and the
        // method returns without a request.
        OutRoomEntity outRoomEntity = null;
        try {
            outRoomEntity = entities.get(currentItem);
        } catch (Exception e) {
        }

        if (context == null || outRoomEntity == null) {
            return;
        }

        final OutRoomEntity finalOutRoom = outRoomEntity;
        // The cast is unchecked and only null and size are read, so it also serves the friends
        // tab, whose list holds FriendsInfo.
        ArrayList<SongHomeRecEntity> entities = (ArrayList<SongHomeRecEntity>) finalOutRoom.getEntities();
        // A tab is fetched only while it has no rows; a filled tab is left as it is, and later
        // pages come through provideMeAutoRefresh.
        if (entities == null || entities.size() == 0) {

            finalOutRoom.loadingState();
            // Branches on the api string set in onRequestOutRoomTitleEntity.
            if (outRoomEntity.getApi().equals("/v2/api/user/follows")) {
                //Online friends
                HashMap<String, String> map = new HashMap<>();
                // First page of online friends: offset 0 with isOnline 1.
                map.put("offset", String.valueOf(0));
                map.put("isOnline", "1");
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo>>() {
                    @Override
                    protected void onRequestSuccess(ArrayList<FriendsInfo> friendsInfos) {
                        finalOutRoom.completeState();
                        // Unlike the room tabs, the friends rows are attached on success from the
                        // parsed list rather than inside parsing.
                        finalOutRoom.setEntities(friendsInfos);
                        // Success and failure both report the same position; the state set just
                        // before is what tells them apart.
                        mIModelDataCallback.onRequestOutRoomPageEntitySucceed(currentItem);
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        finalOutRoom.errorState();
                        mIModelDataCallback.onRequestOutRoomPageEntitySucceed(currentItem);
                    }

                    @Override
                    protected ArrayList<FriendsInfo> onParseData(JSONObject response) {
                        if (response != null) {
                            // parseFriendsInfo keeps only friends who are currently in a normal or
                            // voice-chat room.
                            return parseFriendsInfo(response);
                        }
                        return null;
                    }
                })
                        .interfaceName("/v2/api/user/follows")
                        .httpMethodEnum(HttpMethodEnum.GET)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                        .param(map)
                        .buildOwn()
                        .enqueue();
            } else if (outRoomEntity.getApi().equals("/api/room/information")) {
                //Rooms where you go
                HashMap<String, String> map = new HashMap<>();
                // Rewinds database paging to the first row, then sends the page's ids and types as
                // one JSON string in roomsId.
                JSONArray roomArray = questVisitRoomFromDb(true);
                map.put("roomsId", roomArray.toString());
                finalOutRoom.loadingState();
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ArrayList<OutRoomEntity>>() {
                    @Override
                    protected void onRequestSuccess(ArrayList<OutRoomEntity> outRoomEntities) {
                        finalOutRoom.completeState();
                        mIModelDataCallback.onRequestOutRoomPageEntitySucceed(currentItem);
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        finalOutRoom.errorState();
                        mIModelDataCallback.onRequestOutRoomPageEntitySucceed(currentItem);
                    }

                    @Override
                    protected ArrayList<OutRoomEntity> onParseData(JSONObject response) {
                        ArrayList<SongHomeRecEntity> entities = new ArrayList<>();
                        if (response != null) {
                            // The rooms key is fixed here instead of being read from the tab's
                            // tag, though both are "rooms".
                            JSONArray jsonArray = response.optJSONArray("rooms");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject rooms = jsonArray.optJSONObject(i);
                                    SongHomeRecEntity songHomeRecEntity = new SongHomeRecEntity();
                                    songHomeRecEntity.initSelf(rooms);
                                    entities.add(songHomeRecEntity);
                                }
                            }
                        }
                        // Rows are stored on the tab during parsing, so they are in place when the
                        // listener is told the position.
                        finalOutRoom.setEntities(entities);
                        return RoomOutRecommendedDialogFragmentMode.this.entities;
                    }
                })
                        .interfaceName(outRoomEntity.getApi())
                        .httpMethodEnum(HttpMethodEnum.GET)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                        .param(map)
                        .buildOwn()
                        .enqueue();

            } else {
                //Recommendations, favorites and managed rooms
                HashMap<String, String> map = new HashMap<>();
                // Only the recommendation request carries the current room; favorites and managed
                // rooms are requested with no parameters.
                if (outRoomEntity.getApi().equals("/api/room/leave/recommendations")) {
                    map.put("roomId", roomId);
                    map.put("roomType", roomType);
                }

                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ArrayList<OutRoomEntity>>() {
                    @Override
                    protected void onRequestSuccess(ArrayList<OutRoomEntity> outRoomEntities) {
                        finalOutRoom.completeState();
                        mIModelDataCallback.onRequestOutRoomPageEntitySucceed(currentItem);
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        finalOutRoom.errorState();
                        mIModelDataCallback.onRequestOutRoomPageEntitySucceed(currentItem);
                    }

                    @Override
                    protected ArrayList<OutRoomEntity> onParseData(JSONObject response) {
                        ArrayList<SongHomeRecEntity> entities = new ArrayList<>();
                        // The managed tab always begins with two own-room placeholders, a normal
                        // room then a voice-chat room, marked with setMySelfRoom. They are added
                        // ahead of server rows even when the response is null.
                        if (TextUtils.equals(finalOutRoom.getApi(), "/api/user/rooms/admins")) {
                            SongHomeRecEntity homeRecEntity = new SongHomeRecEntity(RoomConfig.RoomTypeEnum.Normal.type);
                            homeRecEntity.setMySelfRoom(true);
                            entities.add(homeRecEntity);

                            SongHomeRecEntity homeRecEntityVoice = new SongHomeRecEntity(RoomConfig.RoomTypeEnum.VoiceChat.type);
                            homeRecEntityVoice.setMySelfRoom(true);
                            entities.add(homeRecEntityVoice);
                        }
                        if (response != null) {
                            JSONArray jsonArray = response.optJSONArray(finalOutRoom.getTag());
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject rooms = jsonArray.optJSONObject(i);
                                    if (rooms != null) {
                                        SongHomeRecEntity songHomeRecEntity = new SongHomeRecEntity();
                                        songHomeRecEntity.initSelf(rooms);
                                        if (finalOutRoom.getApi().equals("/api/room/leave/recommendations")) {//Filter recommendations, remove blacklisted
                                            BaseUserEntity owner = songHomeRecEntity.getOwner();
                                            boolean autoStart = songHomeRecEntity.isAutoStart();
                                            boolean filterRoom = false;
                                            if (owner != null) {
                                                //If you are blacklisted
                                                boolean inBlacklist = IMManagerParty.instance().getExtChat().isInBlacklist(owner.getUserId());
                                                if (inBlacklist) {
                                                    filterRoom = true;
                                                }
                                            }
                                            // Same rule as the title request: a room is dropped
                                            // only when its owner is blacklisted and it is not
                                            // autoStart.
                                            if (autoStart || !filterRoom) {
                                                entities.add(songHomeRecEntity);
                                            }
                                        } else {
                                            // Favorite and managed rooms are taken without
                                            // filtering.
                                            entities.add(songHomeRecEntity);
                                        }
                                    }
                                }
                            }
                        }
                        finalOutRoom.setEntities(entities);
                        return RoomOutRecommendedDialogFragmentMode.this.entities;
                    }
                })
                        .interfaceName(outRoomEntity.getApi())
                        .httpMethodEnum(HttpMethodEnum.GET)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                        .param(map)
                        .buildOwn()
                        .enqueue();

            }
        }
    }

    /**
     * Builds a FriendsInfo from each object in the response's list array; an absent or empty array
     * gives an empty list, never null.
     */
    private ArrayList<FriendsInfo> parseFriendsInfo(JSONObject response) {
        ArrayList<FriendsInfo> entityArrayList = new ArrayList<>();
        if (response != null) {
            JSONArray jsonArray = response.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject friendsJson = jsonArray.optJSONObject(i);
                    if (friendsJson != null) {
                        FriendsInfo friendsInfo = new FriendsInfo(friendsJson);
                        // Friends who are not currently in any room are dropped as well.
                        SketchyRoomEntity currentRoom = friendsInfo.getCurrentRoom();
                        if (currentRoom != null) {
                            RoomConfig.RoomTypeEnum typeEnum = currentRoom.getTypeEnum();
                            //只显示普通房间和语音聊天房间
                            if (typeEnum == RoomConfig.RoomTypeEnum.Normal || typeEnum == RoomConfig.RoomTypeEnum.VoiceChat) {
                                entityArrayList.add((FriendsInfo) friendsInfo);
                            }
                        }
                    }
                }
            }
        }
        return entityArrayList;
    }


    /**
     * Each tab is automatically refreshed when it is swiped
     */
    public void provideMeAutoRefresh(int position, IRoomOutViewPager2AdapterHolderCallback.DataCallback callback, Context context) {
        //推荐不用刷新
        if (position == 0) {
            return;
        }
        if (context == null) {
            return;
        }
        OutRoomEntity outRoomEntity = null;
        try {
            // As in onRequestOutRoomPageEntity, a bad position is swallowed and nothing is
            // requested.
            outRoomEntity = entities.get(position);
        } catch (Exception e) {
        }
        if (outRoomEntity == null) {
            return;
        }

        final OutRoomEntity finalOutRoomEntityRefresh = outRoomEntity;
        if (outRoomEntity.getApi().equals("/v2/api/user/follows")) {
            // Works on the tab's own list when one exists, so new rows are appended in place; a
            // tab with no list starts a new one, which is attached on success.
            ArrayList<FriendsInfo> entities = outRoomEntity.getEntities() == null ? new ArrayList<>() : (ArrayList<FriendsInfo>) outRoomEntity.getEntities();
            HashMap<String, String> map = new HashMap<>();
            if (entities.size() != 0) {
                // Paging uses the createTime of the last friend held, sent as offset; for a tab
                // with no rows no offset is sent at all.
                FriendsInfo friendsInfo = entities.get(entities.size() - 1);
                if (friendsInfo != null) {
                    map.put("offset", String.valueOf(friendsInfo.getCreateTime()));
                }
            }

            map.put("isOnline", "1");
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo>>() {
                @Override
                protected void onRequestSuccess(ArrayList<FriendsInfo> jsonRefresh) {
                    // New friends are appended after those already held, and the callback receives
                    // the whole list.
                    entities.addAll(jsonRefresh);
                    finalOutRoomEntityRefresh.setEntities(entities);
                    if (callback != null) {
                        callback.onRequestOnlineFriendSucceed(entities);
                    }
                }

                // A failed page is ignored: the list, the tab state and the callback are all left
                // untouched.
                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                }

                @Override
                protected ArrayList<FriendsInfo> onParseData(JSONObject response) {
                    if (response != null) {
                        return parseFriendsInfo(response);
                    }
                    return null;
                }
            })
                    .interfaceName("/v2/api/user/follows")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .isShowToast(true)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param(map)
                    .buildOwn()
                    .enqueue();
        } else if (outRoomEntity.getApi().equals("/api/room/information")) {
            // The recently visited tab is paged only after its first page has been loaded.
            Object obj = outRoomEntity.getEntities();
            if (obj == null) {
                return;
            }
            ArrayList<SongHomeRecEntity> entities = (ArrayList<SongHomeRecEntity>) obj;
            HashMap<String, String> map = new HashMap<>();
            // Continues from recentlyOffset without rewinding, and an empty result ends paging
            // here with no request. For example, with 25 recent rooms stored and 20 already read,
            // this call sends 5, and the next call finds none and returns.
            JSONArray roomArray = questVisitRoomFromDb(false);
            if (roomArray == null || roomArray.length() == 0) {
                return;
            }
            map.put("roomsId", roomArray.toString());
            // Unlike the other refresh branches, this one sets the loading state and uses the
            // default loading indicator.
            outRoomEntity.loadingState();
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ArrayList<OutRoomEntity>>() {
                @Override
                protected void onRequestSuccess(ArrayList<OutRoomEntity> outRoomEntities) {
                    finalOutRoomEntityRefresh.completeState();
                    if (callback != null) {
                        // Both outcomes pass back the whole tab list, including any rows appended
                        // during parsing.
                        callback.onRequestOutRoomPageEntitySucceed(entities);
                    }
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    finalOutRoomEntityRefresh.errorState();
                    if (callback != null) {
                        callback.onRequestOutRoomPageEntitySucceed(entities);
                    }
                }

                @Override
                protected ArrayList<OutRoomEntity> onParseData(JSONObject response) {
                    ArrayList<SongHomeRecEntity> arrayList = new ArrayList<>();
                    if (response != null) {
                        JSONArray jsonArray = response.optJSONArray("rooms");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject rooms = jsonArray.optJSONObject(i);
                                SongHomeRecEntity songHomeRecEntity = new SongHomeRecEntity();
                                songHomeRecEntity.initSelf(rooms);
                                arrayList.add(songHomeRecEntity);
                            }
                        }
                    }
                    // New rooms are appended to the tab's list during parsing, after the rows
                    // already shown.
                    entities.addAll(arrayList);
                    finalOutRoomEntityRefresh.setEntities(entities);
                    return RoomOutRecommendedDialogFragmentMode.this.entities;
                }
            })
                    .interfaceName(outRoomEntity.getApi())
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .param(map)
                    .buildOwn()
                    .enqueue();
        } else {
            // Works on the tab's own list when one exists, so favorites and managed rows are
            // appended in place.
            ArrayList<SongHomeRecEntity> entities = outRoomEntity.getEntities() == null ? new ArrayList<>() : (ArrayList<SongHomeRecEntity>) outRoomEntity.getEntities();
            HashMap<String, String> map = new HashMap<>();
            // offsetTime stays 0 for a tab with no rows and is sent only when a last row exists;
            // for example, a last row with createTime 1500 sends offsetTime=1500.
            long offsetTime = 0;
            if (entities != null && entities.size() != 0) {
                SongHomeRecEntity homeRecEntity = entities.get(entities.size() - 1);
                if (homeRecEntity != null) {
                    offsetTime = homeRecEntity.getCreateTime();
                    map.put("offsetTime", String.valueOf(offsetTime));
                }
            }
            // Captured for the parser, which combines it with the list size to tell a first page
            // from a later one.
            final long finalOffsetTime = offsetTime;
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ArrayList<OutRoomEntity>>() {
                @Override
                protected void onRequestSuccess(ArrayList<OutRoomEntity> outRoomEntities) {
                    // This branch leaves the tab state as it is; both outcomes pass the list to
                    // the callback, whether or not rows were appended.
                    if (callback != null) {
                        callback.onRequestOutRoomPageEntitySucceed(entities);
                    }
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onRequestOutRoomPageEntitySucceed(entities);
                    }
                }

                @Override
                protected ArrayList<OutRoomEntity> onParseData(JSONObject response) {
                    ArrayList<SongHomeRecEntity> arrayList = new ArrayList<>();
                    // The two own-room placeholders are added only on a first page, while the
                    // tab holds no rows yet, so later pages do not repeat them.
                    if (TextUtils.equals(finalOutRoomEntityRefresh.getApi(), "/api/user/rooms/admins") && finalOffsetTime < 1 && entities.isEmpty()) {
                        SongHomeRecEntity homeRecEntity = new SongHomeRecEntity(RoomConfig.RoomTypeEnum.Normal.type);
                        homeRecEntity.setMySelfRoom(true);
                        arrayList.add(homeRecEntity);

                        SongHomeRecEntity homeRecEntityVoice = new SongHomeRecEntity(RoomConfig.RoomTypeEnum.VoiceChat.type);
                        homeRecEntityVoice.setMySelfRoom(true);
                        arrayList.add(homeRecEntityVoice);
                    }

                    if (response != null) {
                        JSONArray jsonArray = response.optJSONArray(finalOutRoomEntityRefresh.getTag());
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject rooms = jsonArray.optJSONObject(i);
                                if (rooms != null) {
                                    SongHomeRecEntity songHomeRecEntity = new SongHomeRecEntity();
                                    songHomeRecEntity.initSelf(rooms);
                                    arrayList.add(songHomeRecEntity);
                                }
                            }
                        }
                    }
                    // Placeholders, if any, come first, then server rows; all of them are appended
                    // after the existing rows.
                    entities.addAll(arrayList);
                    finalOutRoomEntityRefresh.setEntities(entities);
                    return RoomOutRecommendedDialogFragmentMode.this.entities;
                }
            })
                    .interfaceName(outRoomEntity.getApi())
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param(map)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn()
                    .enqueue();
        }
    }

}
