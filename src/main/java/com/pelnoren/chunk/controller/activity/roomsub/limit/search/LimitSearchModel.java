/*
 * Runs the search, favourite and add-to-limit requests for the limit search page and reports each
 * result through a callback. A search posts the keyword to "/v2/api/beat/search" and turns the
 * "beats" and "singers" arrays into one AccompanyInfo list. Each item's checked state is read from
 * LimitStatusManager, and the list goes to the SearchCallback set through setCallback. Favourites
 * go through AccompanyCollectData and report to collectDataCallback. Ticking an item first
 * subscribes to LimitStatusManager's song or singer events, then asks it to add the item, and the
 * outcome reaches selectDataCallback.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.search;

import android.content.Context;

import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity;
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitAddSingerStatusCallback;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitAddSongsStatusCallback;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitSingerStatusSubscriber;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitSongsStatusSubscriber;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitStatusManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LimitSearchModel implements LimitSearchContract.IModelSubscribe {

    /**
     * One instance is shared by the collected-ids request and the favourite request.
     */
    private final AccompanyCollectData accompanyCollectData = new AccompanyCollectData();//收藏数据获取和处理

    /**
     * Null-checked before use, so search results are dropped when no callback is set.
     */
    private LimitSearchContract.IModelSubscribe.SearchCallback mCallback;//搜索结果回调
    /**
     * Each holds the subscription from the latest tick of its kind; earlier subscriptions stay
     * live until they end themselves.
     */
    private Subscription songSubscription;//歌曲事件订阅实例
    private Subscription singerSubscription;//歌手事件订阅实例
    private LimitSearchContract.IPresenterSubscribe.RequestCollectDataCallback collectDataCallback;//收藏歌曲列表回调
    private LimitSearchContract.IPresenterSubscribe.RequestSelectDataCallback selectDataCallback;//选择歌曲回调

    @Override
    public void setCallback(LimitSearchContract.IModelSubscribe.SearchCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setCollectDataCallback(LimitSearchContract.IPresenterSubscribe.RequestCollectDataCallback collectDataCallback) {
        this.collectDataCallback = collectDataCallback;
    }

    @Override
    public void requestCollectedAccompanyIds(Context context) {
        // The lambda only signals completion to the presenter, which then treats song searches as
        // having collected data.
        accompanyCollectData.requestCollectedAccompanyIds(context, () -> collectDataCallback.onRequestSuccess());
    }

    @Override
    public void requestCollectBeat(Context context, AccompanyInfo accompanyInfo) {
        // Favourites the item by its beat id with the type "beat" and no loading indicator; both
        // outcomes are dropped if collectDataCallback is null.
        accompanyCollectData.requestCollectAccompany(context, HttpRequestLoadingEnum.HTTP_LOADING_NONE, accompanyInfo.getBeatId(), "beat", null, new AccompanyCollectData.IRequestCollectAccompanyListener() {
            @Override
            public void onSuccess() {
                if (collectDataCallback != null) {
                    collectDataCallback.onCollectSuccess(accompanyInfo);
                }
            }

            @Override
            public void onFail(int resultCode, String errMsg) {
                if (collectDataCallback != null) {
                    collectDataCallback.onCollectFail(resultCode, errMsg);
                }
            }
        });
    }

    @Override
    public void onItemCheckClicked(AccompanyInfo accompanyInfo, String searchType) {
        // The "beat" case still matches even though default is written first, so "beat" takes the
        // song path and any other value takes the singer path.
        switch (searchType) {
            default://添加歌手
                // The subscription is only known after subscribeSingerStatusChanged returns, but
                // the anonymous subscriber needs it to unsubscribe itself; a one-slot array lets
                // it read the later value.
                final Subscription[] ownSingerSubscription = new Subscription[1];
                LimitSingerStatusSubscriber limitSingerStatusSubscriber = new LimitSingerStatusSubscriber() {
                    @Override
                    public void onLimitSingerAdd(int singerId, LimitSingerEntity singer) {
                        // Events for other singers are ignored, so one subscription per tick sees
                        // only its own singer's change.
                        if (singerId == accompanyInfo.getSingerId()) {
                            // The slot is empty until the assignment below completes, so an event
                            // that arrives before then skips the unsubscribe.
                            if (ownSingerSubscription[0] != null) {
                                ownSingerSubscription[0].unsubscribe();
                            }
                            accompanyInfo.isChecked = true;
                            selectDataCallback.onSelectSuccess(accompanyInfo);
                        }
                    }

                    @Override
                    public void onLimitSingerRemove(int singerId) {
                        // A remove event is also reported through onSelectSuccess, with isChecked
                        // cleared, so the view gets the singer's new state either way.
                        if (singerId == accompanyInfo.getSingerId()) {
                            if (ownSingerSubscription[0] != null) {
                                ownSingerSubscription[0].unsubscribe();
                            }
                            accompanyInfo.isChecked = false;
                            selectDataCallback.onSelectSuccess(accompanyInfo);
                        }
                    }
                };
                // Subscribe before addSinger so an add event fired during the addSinger call is
                // not missed. Each subscriber unsubscribes its own subscription, so a second click
                // that replaces singerSubscription leaves the earlier one able to end itself.
                singerSubscription = ownSingerSubscription[0] = LimitStatusManager.instance().subscribeSingerStatusChanged(limitSingerStatusSubscriber);
                // Singers are added by id, name and avatar taken straight from the search item.
                LimitStatusManager.instance().addSinger(accompanyInfo.getSingerId(), accompanyInfo.getSingerName(), accompanyInfo.getSingerAvatar(), new LimitAddSingerStatusCallback() {
                    @Override
                    public void onAddSingerErrorMax(int maxAllowSize) {
                        // When the limit is reached no add event follows, so the subscription is
                        // ended here and the item is left unchecked; maxAllowSize is passed on for
                        // the message.
                        if (ownSingerSubscription[0] != null) {
                            ownSingerSubscription[0].unsubscribe();
                        }
                        accompanyInfo.isChecked = false;
                        selectDataCallback.onSelectFail(maxAllowSize);
                    }

                    @Override
                    public void onAddSingerSuccess() {

                    }
                });
                break;
            case "beat"://添加歌曲
                // Same pattern as the singer path, but events are matched on beat id.
                final Subscription[] ownSongSubscription = new Subscription[1];
                LimitSongsStatusSubscriber limitSongsStatusSubscriber = new LimitSongsStatusSubscriber() {
                    @Override
                    public void onLimitSongsAdd(int beatId, LimitSongsEntity songs) {
                        if (beatId == accompanyInfo.getBeatId()) {
                            if (ownSongSubscription[0] != null) {
                                ownSongSubscription[0].unsubscribe();
                            }
                            accompanyInfo.isChecked = true;
                            selectDataCallback.onSelectSuccess(accompanyInfo);
                        }
                    }

                    @Override
                    public void onLimitSongsRemove(int beatId) {
                        if (beatId == accompanyInfo.getBeatId()) {
                            if (ownSongSubscription[0] != null) {
                                ownSongSubscription[0].unsubscribe();
                            }
                            accompanyInfo.isChecked = false;
                            selectDataCallback.onSelectSuccess(accompanyInfo);
                        }
                    }
                };
                songSubscription = ownSongSubscription[0] = LimitStatusManager.instance().subscribeSongsStatusChanged(limitSongsStatusSubscriber);
                // The search item is converted into the manager's song entity before being added.
                LimitStatusManager.instance().addSongs(LimitStatusManager.Util.transformationAccompanyInfo(accompanyInfo), new LimitAddSongsStatusCallback() {
                    @Override
                    public void onAddSongsErrorMax(int maxAllowSize) {
                        if (ownSongSubscription[0] != null) {
                            ownSongSubscription[0].unsubscribe();
                        }
                        accompanyInfo.isChecked = false;
                        selectDataCallback.onSelectFail(maxAllowSize);
                    }

                    @Override
                    public void onAddSongsSuccess() {

                    }
                });
                break;
        }
    }

    @Override
    public void setRequestSelectDataCallback(LimitSearchContract.IPresenterSubscribe.RequestSelectDataCallback callback) {
        selectDataCallback = callback;
    }

    @Override
    public void requestSearchSong(Context context, String word, String sourceKeyword, int offset, boolean isCollectDataSuccess) {
        // Song searches use the search type "beat".
        requestAccompanySearch(context, word, sourceKeyword, "beat", offset, isCollectDataSuccess);
    }

    @Override
    public void requestSearchSinger(Context context, String word, String sourceKeyword, int offset) {
        // Singer searches use the search type "singer" and always pass false for the
        // collected-data flag.
        requestAccompanySearch(context, word, sourceKeyword, "singer", offset, false);
    }

    private void requestAccompanySearch(Context context, String word, String sourceKeyword, String targetType, int offset, boolean isCollectDataSuccess) {
        // Both callbacks echo sourceKeyword and offset back, so the receiver can match a result to
        // the query and page that asked for it.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<AccompanyInfo>>() {
            @Override
            protected void onRequestSuccess(List<AccompanyInfo> dataList) {
                if (mCallback != null) {
                    mCallback.onRequestSearchSucceed(sourceKeyword, dataList, offset);
                }
            }

            @Override
            protected void onRequestFailed(int resultCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onRequestSearchFailed(sourceKeyword, offset, resultCode, errorMsg);
                }
            }

            @Override
            protected List<AccompanyInfo> onParseData(JSONObject jsonData) {
                // A null payload gives a null list, while a payload with no matching arrays gives
                // an empty list.
                if (jsonData == null) return null;
                List<AccompanyInfo> list = new ArrayList<>();
                // Beats are added first and singers after, so a mixed response keeps that order;
                // null array entries are skipped.
                JSONArray jsonArray = jsonData.optJSONArray("beats");
                if (jsonArray != null && jsonArray.length() > 0) {
                    final int len = jsonArray.length();
                    JSONObject jsonChild;
                    for (int i = 0; i < len; i++) {
                        jsonChild = jsonArray.optJSONObject(i);
                        if (jsonChild != null) {
                            AccompanyInfo data = parseCommonAccompanyInfo(jsonChild);
                            list.add(data);
                        }
                    }
                }
                JSONArray singerArray = jsonData.optJSONArray("singers");
                if (singerArray != null && singerArray.length() > 0) {
                    final int len = singerArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject singer = singerArray.optJSONObject(i);
                        if (singer != null) {
                            // Singer items carry only id, name and avatar; optInt and optString
                            // give 0 and "" when a field is missing.
                            AccompanyInfo data = new AccompanyInfo();
                            data.setSingerId(singer.optInt("singerId"));
                            data.setSingerName(singer.optString("name"));
                            data.setSingerAvatar(singer.optString("avatar"));
                            data.isChecked = checkIsDataAdded(data, "singer");
                            list.add(data);
                        }
                    }
                }
                return list;
            }
        }).interfaceName("/v2/api/beat/search")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("keyword", word)
                .param("sourceKeyword", sourceKeyword)
                .param("searchType", targetType)
                .param("source", String.valueOf(6))
                .param("offset", String.valueOf(offset))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    private AccompanyInfo parseCommonAccompanyInfo(JSONObject jsonChild) {
        // Beat items are built from the whole JSON object, tagged with the source "search" and
        // checked from the song status.
        AccompanyInfo data = new AccompanyInfo(jsonChild);
        data.setSource("search");
        data.isChecked = checkIsDataAdded(data, "beat");
        return data;
    }

    private boolean checkIsDataAdded(AccompanyInfo accompanyInfo, String addType) {
        // A status of exactly 1 means added; any other value leaves the item unchecked. "beat"
        // checks songs by beat id, and any other type checks singers by singer id.
        switch (addType) {
            case "beat":
                return LimitStatusManager.instance().querySongsCollectStatusSync(accompanyInfo.getBeatId()) == 1;
            default:
                return LimitStatusManager.instance().querySingerCollectStatusSync(accompanyInfo.getSingerId()) == 1;
        }
    }
}
