/*
 * Fetches five server leaderboards (contribution, charm, couple, fashion and family) by building
 * an OwnRequest for each, turning the JSON reply into entity lists in the callback's onParseData
 * and passing results or errors to a listener interface per board. Contribution and charm requests
 * whose statPeriod is exactly "week" go through requestRankWithPeriods instead, which calls a v2
 * weekly endpoint and also yields a RankingPeriodEntity from the same reply. Successful fashion,
 * total contribution/charm and current-week responses are stored in the temp fields, which the
 * getters expose and cleanTempData releases. The fields start null, so each getter returns null
 * until a request that fills it has succeeded.
 */
package com.pelnoren.chunk.model.rank;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.couple.info.CPHouseCoupleEntity;
import com.pelnoren.chunk.model.cosplay.FashionRankEntity;
import com.pelnoren.chunk.model.family.FamilyRankEntity;
import com.pelnoren.chunk.model.room.DetailedPresentRankUserEntity;
import com.pelnoren.chunk.model.room.RankingPeriodEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankData {


    /**
     * Passed to every request builder; held for the lifetime of this object.
     */
    private final Context context;
    /**
     * Filled only by fashion requests with gender 1; the same list instance the listener receives.
     */
    private List<FashionRankEntity> tempMaleRankFashionList;
    private List<FashionRankEntity> tempFemaleRankFashionList;
    /**
     * Filled only by a weekly contribution request sent without a period; the weekly charm field
     * follows the same rule.
     */
    private List<DetailedPresentRankUserEntity> tempWeekRankContributionList;
    /**
     * Filled by contribution requests whose statPeriod is anything other than "week", null
     * included.
     */
    private List<DetailedPresentRankUserEntity> tempTotalRankContributionList;
    private List<DetailedPresentRankUserEntity> tempWeekRankCharmList;
    private List<DetailedPresentRankUserEntity> tempTotalRankCharmList;

    public RankData(Context context) {
        super();
        this.context = context;
    }

    /**
     * Each fashion list is read into a local and its field nulled before the list is cleared, so
     * the field never points at a list being emptied; any caller still holding that list sees it
     * emptied as well.
     */
    public void cleanTempData() {
        List<FashionRankEntity> tempMaleRankFashionList = this.tempMaleRankFashionList;
        this.tempMaleRankFashionList = null;
        if (!CollectionUtils.isEmpty(tempMaleRankFashionList)) {
            tempMaleRankFashionList.clear();
        }
        List<FashionRankEntity> tempFemaleRankFashionList = this.tempFemaleRankFashionList;
        this.tempFemaleRankFashionList = null;
        if (!CollectionUtils.isEmpty(tempFemaleRankFashionList)) {
            tempFemaleRankFashionList.clear();
        }
        // The contribution and charm caches are only dropped, not emptied, so lists a caller
        // still holds keep their rows.
        tempWeekRankContributionList = null;
        tempTotalRankContributionList = null;
        tempWeekRankCharmList = null;
        tempTotalRankCharmList = null;
    }

    /**
     * Like the other getters, returns the cached reference itself, not a copy, and null before a
     * matching success or after cleanTempData.
     */
    public List<FashionRankEntity> getTempFemaleRankFashionList() {
        return tempFemaleRankFashionList;
    }

    public List<FashionRankEntity> getTempMaleRankFashionList() {
        return tempMaleRankFashionList;
    }

    public List<DetailedPresentRankUserEntity> getTempWeekRankContributionList() {
        return tempWeekRankContributionList;
    }

    public List<DetailedPresentRankUserEntity> getTempTotalRankContributionList() {
        return tempTotalRankContributionList;
    }

    public List<DetailedPresentRankUserEntity> getTempWeekRankCharmList() {
        return tempWeekRankCharmList;
    }

    public List<DetailedPresentRankUserEntity> getTempTotalRankCharmList() {
        return tempTotalRankCharmList;
    }

    /**
     * 数据接口：请求土豪榜列表
     *
     * @param statPeriod 统计周期，如 week（周榜）
     * @param period     期数
     * @param listener   请求结果监听
     */
    public void requestRankContributionList(String statPeriod, int period, IRankContributionListener listener) {
        // "week".equals is null-safe, so a null statPeriod takes the total path below; only the
        // exact lowercase "week" selects the weekly endpoint, with type 0 and no charm listener.
        if ("week".equals(statPeriod)) {
            requestRankWithPeriods(0, period, null, listener);
            return;
        }
        // The total board ignores period; only statPeriod is sent, and the result is cached before
        // the listener runs.
        new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<List<DetailedPresentRankUserEntity>>() {

            @Override
            protected void onRequestSuccess(List<DetailedPresentRankUserEntity> data) {
                // The non-week (total) board is cached before the listener runs, like the fashion lists.
                RankData.this.tempTotalRankContributionList = data;
                if (listener != null) {
                    listener.onRequestSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFail(errorCode, errorMessage);
                }
            }

            @Override
            protected List<DetailedPresentRankUserEntity> onParseData(JSONObject jsonObject) {
                // A null JSON object yields a null list for the listener; otherwise
                // parseRankListData returns a non-null list that may be empty.
                List<DetailedPresentRankUserEntity> rankList = null;
                if (jsonObject != null) {
                    rankList = parseRankListData(jsonObject);
                }
                return rankList;
            }
        }).interfaceName("/api/rank/contribution")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("statPeriod", statPeriod)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    /**
     * 数据接口：请求魅力榜列表
     *
     * @param statPeriod 统计周期，如 week（周榜）
     * @param period     期数
     * @param listener   请求结果监听
     */
    public void requestRankCharmList(String statPeriod, int period, IRankCharmListener listener) {
        // Same routing as the contribution request, but type 1 and the listener goes in the charm
        // slot.
        if ("week".equals(statPeriod)) {
            requestRankWithPeriods(1, period, listener, null);
            return;
        }
        // Unlike the contribution request, a null statPeriod is sent here as an empty string.
        new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<List<DetailedPresentRankUserEntity>>() {
            @Override
            protected void onRequestSuccess(List<DetailedPresentRankUserEntity> data) {
                // Stored even when onParseData produced null, so the cache can hold null after a
                // success.
                RankData.this.tempTotalRankCharmList = data;
                if (listener != null) {
                    listener.onRequestSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFail(errorCode, errorMessage);
                }
            }

            @Override
            protected List<DetailedPresentRankUserEntity> onParseData(JSONObject jsonObject) {
                List<DetailedPresentRankUserEntity> rankList = null;
                if (jsonObject != null) {
                    rankList = parseRankListData(jsonObject);
                }
                return rankList;
            }
        }).interfaceName("/api/rank/charm")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("statPeriod", statPeriod == null ? "" : statPeriod)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Builds one weekly request for either board: type 0 means contribution, 1 means charm.
     * Callers pass exactly one non-null listener; the other is null and skipped in every callback.
     */
    private void requestRankWithPeriods(int type, int period, IRankCharmListener charmListener,
                                        IRankContributionListener contributionListener) {
        String interfaceName = "";
        if (type == 0) {
            //土豪周榜
            interfaceName = "/v2/api/rank/contribution/week";
        } else if (type == 1) {
            //魅力周榜
            interfaceName = "/v2/api/rank/charm/week";
        }
        // Any type other than 0 or 1 leaves the name empty, so the method returns without sending
        // a request or calling either listener.
        if (TextUtils.isEmpty(interfaceName)) {
            return;
        }
        OwnRequest.OwnRequestBuilder<Pair<List<DetailedPresentRankUserEntity>, RankingPeriodEntity>> builder =
                new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<Pair<List<DetailedPresentRankUserEntity>, RankingPeriodEntity>>() {
                    @Override
                    protected void onRequestSuccess(Pair<List<DetailedPresentRankUserEntity>, RankingPeriodEntity> data) {
                        // The list is delivered before the period info, and both come from the
                        // same response. Each listener is notified only if it is non-null.
                        // Only the current period (no period sent) fills the weekly cache.
                        if (period <= 0) {
                            // type is 0 or 1 here, since other values returned early, so the else
                            // branch means charm.
                            if (type == 0) {
                                RankData.this.tempWeekRankContributionList = data.first;
                            } else {
                                RankData.this.tempWeekRankCharmList = data.first;
                            }
                        }
                        // Within each listener the list callback runs before the period callback,
                        // both fed from the one parsed pair.
                        if (null != charmListener) {
                            charmListener.onRequestSuccess(data.first);
                            charmListener.onGetPeriodSuccess(data.second);
                        }
                        if (null != contributionListener) {
                            contributionListener.onRequestSuccess(data.first);
                            contributionListener.onGetPeriodSuccess(data.second);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMessage) {
                        if (null != charmListener) {
                            charmListener.onFail(errorCode, errorMessage);
                        }
                        if (null != contributionListener) {
                            contributionListener.onFail(errorCode, errorMessage);
                        }
                    }

                    @Override
                    protected Pair<List<DetailedPresentRankUserEntity>, RankingPeriodEntity> onParseData(JSONObject jsonObject) {
                        // The whole reply object is read twice: once for the "list" array and once
                        // whole by RankingPeriodEntity, so both halves of the pair describe the
                        // same response.
                        if (null != jsonObject) {
                            List<DetailedPresentRankUserEntity> rankList = parseRankListData(jsonObject);
                            RankingPeriodEntity rankingPeriodEntity = new RankingPeriodEntity(jsonObject);
                            return new Pair<>(rankList, rankingPeriodEntity);
                        }
                        // A null JSON object yields a null pair rather than a pair of nulls.
                        return null;
                    }
                }).interfaceName(interfaceName)
                        .httpMethodEnum(HttpMethodEnum.GET)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // Only a positive period is sent, as a string; 0 or a negative value sends none, which is
        // the case that fills the weekly cache.
        if (period > 0) {
            builder.param("period", String.valueOf(period));
        }
        builder.buildOwn().enqueue();
    }

    /**
     * 数据接口：请求情侣榜列表
     *
     * @param statPeriod 统计周期
     * @param listener   请求结果监听
     */
    public void requestRankCoupleList(String statPeriod, IRankCoupleListener listener) {
        // The couple board caches nothing; results go straight to the listener.
        OwnRequest.OwnRequestBuilder<List<CPHouseCoupleEntity>> mBuilder = new OwnRequest.OwnRequestBuilder<>(context,
                new OwnRequest.OwnRequestCallback<List<CPHouseCoupleEntity>>() {
                    @Override
                    protected void onRequestSuccess(List<CPHouseCoupleEntity> data) {
                        listener.onRequestSuccess(data);
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMessage) {
                        listener.onFail(errorCode, errorMessage);
                    }

                    @Override
                    protected List<CPHouseCoupleEntity> onParseData(JSONObject jsonObject) {
                        // Starts non-empty-safe: the returned list is never null and is empty when
                        // the reply, or its "list" array, is missing or empty.
                        List<CPHouseCoupleEntity> list = new ArrayList<>();
                        if (jsonObject != null) {
                            if (!TextUtils.isEmpty(jsonObject.toString())) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Each array slot becomes one CPHouseCoupleEntity in array
                                    // order, so the list size equals the array length.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                        CPHouseCoupleEntity couple = new CPHouseCoupleEntity(jsonObject1);
                                        list.add(couple);
                                    }
                                }
                            }
                        }
                        return list;
                    }
                });
        mBuilder.interfaceName("/v2/api/rank/couple")
                .param("statPeriod", statPeriod)
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * 数据接口：获取cosplay排行榜数据
     *
     * @param gender   性别：1 为男，其他为女
     * @param listener 请求结果监听
     */
    public void requestRankFashionList(int gender, IRankFashionListener listener) {
        // gender picks both the request parameter and the cache: 1 fills the male list, any other
        // value the female list; e.g. gender 2 sends "gender=2" and updates the female cache.
        OwnRequest.OwnRequestBuilder<List<FashionRankEntity>> mBuilder = new OwnRequest.OwnRequestBuilder<List<FashionRankEntity>>(context, new OwnRequest.OwnRequestCallback<List<FashionRankEntity>>() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(List<FashionRankEntity> data) {
                // The cache is updated before the listener runs, so a listener reading the getter
                // already sees the new list.
                if (gender == 1) {
                    RankData.this.tempMaleRankFashionList = data;
                } else {
                    RankData.this.tempFemaleRankFashionList = data;
                }
                if (listener != null) {
                    listener.onRequestSuccess(data);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFail(errorCode, errorMessage);
                }
            }

            @Override
            protected List<FashionRankEntity> onParseData(JSONObject jsonObject) {
                // Reads the "rankList" array; the result is never null and is empty when the reply
                // or the array is missing or empty.
                List<FashionRankEntity> rankList = null;
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("rankList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        rankList = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than the array it was sized from.
                            if (item != null) {
                                FashionRankEntity fashionRankEntity = new FashionRankEntity(item);
                                rankList.add(fashionRankEntity);
                            }
                        }
                    } else {
                        rankList = new ArrayList<>(0);
                    }
                } else {
                    rankList = new ArrayList<>(0);
                }

                return rankList;
            }
        });
        mBuilder.interfaceName("/api/rank/fashion")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .param("gender", String.valueOf(gender))
                .buildOwn()
                .enqueue();
    }

    /**
     * Shared by the contribution, charm and weekly parsers. Reads the "list" array, skips entries
     * that are not JSON objects and returns a new list, empty rather than null when there is
     * nothing to read.
     */
    private List<DetailedPresentRankUserEntity> parseRankListData(JSONObject jsonObject) {
        List<DetailedPresentRankUserEntity> rankList = new ArrayList<>();
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    if (item != null) {
                        DetailedPresentRankUserEntity userInfo = new DetailedPresentRankUserEntity(item);
                        rankList.add(userInfo);
                    }
                }
            }
        }
        return rankList;
    }

    /**
     * 数据接口：获取家族活跃榜列表数据
     *
     * @param statPeriod 统计周期
     * @param listener   请求结果监听
     */
    public void requestRankFamilyList(String statPeriod, IRankFamilyListener listener) {
        // The family board caches nothing; null listeners are skipped in both callbacks.
        OwnRequest.OwnRequestBuilder<List<FamilyRankEntity>> mBuilder = new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<List<FamilyRankEntity>>() {
            @Override
            public void onRequestSuccess(List<FamilyRankEntity> data) {
                if (listener != null) {
                    listener.onRequestSuccess(data);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFail(errorCode, errorMessage);
                }
            }

            @Override
            protected List<FamilyRankEntity> onParseData(JSONObject jsonObject) {
                // Same empty-list rules as the fashion parser, but reading the "families" array.
                List<FamilyRankEntity> rankList = null;
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("families");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        rankList = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            if (item != null) {
                                rankList.add(new FamilyRankEntity(item));
                            }
                        }
                    } else {
                        rankList = new ArrayList<>(0);
                    }
                } else {
                    rankList = new ArrayList<>(0);
                }
                return rankList;
            }
        });
        mBuilder.interfaceName("/v2/api/family/activescore/rank")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("statPeriod", statPeriod).buildOwn().enqueue();
    }

    /**
     * Extends IRankPeriodListener so the weekly path can also report period info; a total-board
     * request only ever calls onRequestSuccess or onFail.
     */
    public interface IRankContributionListener extends IRankPeriodListener {
        /**
         * 回调：请求成功
         *
         * @param rankList 榜单列表
         */
        void onRequestSuccess(List<DetailedPresentRankUserEntity> rankList);

        /**
         * 回调：请求失败
         *
         * @param errorCode   错误码
         * @param errorString 错误信息
         */
        void onFail(int errorCode, String errorString);
    }

    /**
     * Same contract as the contribution listener, used for the charm board on both the weekly and
     * total paths.
     */
    public interface IRankCharmListener extends IRankPeriodListener {

        /**
         * 回调：请求成功
         *
         * @param rankList 榜单列表
         */
        void onRequestSuccess(List<DetailedPresentRankUserEntity> rankList);

        /**
         * 回调：请求失败
         *
         * @param errorCode   错误码
         * @param errorString 错误信息
         */
        void onFail(int errorCode, String errorString);
    }

    /**
     * Delivers the couple board; the list handed over is never null because the couple parser
     * builds one in every case.
     */
    public interface IRankCoupleListener {

        /**
         * 回调：请求成功
         *
         * @param couples 情侣列表
         */
        void onRequestSuccess(List<CPHouseCoupleEntity> couples);

        /**
         * 回调：请求失败
         *
         * @param errorCode   错误码
         * @param errorString 错误信息
         */
        void onFail(int errorCode, String errorString);
    }


    /**
     * One listener type serves both genders; which cache was filled depends on the gender given to
     * requestRankFashionList.
     */
    public interface IRankFashionListener {


        /**
         * 回调：请求成功
         *
         * @param fashionList 服装列表
         */
        void onRequestSuccess(List<FashionRankEntity> fashionList);

        /**
         * 回调：请求失败
         *
         * @param errorCode   错误码
         * @param errorString 错误信息
         */
        void onFail(int errorCode, String errorString);
    }

    /**
     * Receives the family board parsed from the "families" array; nothing is cached for it.
     */
    public interface IRankFamilyListener {

        /**
         * 回调：请求成功
         *
         * @param families 家族列表
         */
        void onRequestSuccess(List<FamilyRankEntity> families);

        /**
         * 回调：请求失败
         *
         * @param errorCode   错误码
         * @param errorString 错误信息
         */
        void onFail(int errorCode, String errorString);
    }

    /**
     * Called only from requestRankWithPeriods, right after onRequestSuccess on the same listener.
     */
    public interface IRankPeriodListener {
        /**
         * 回调：请求成功
         *
         * @param rankingPeriod 当前期数信息
         */
        void onGetPeriodSuccess(RankingPeriodEntity rankingPeriod);
    }

}
