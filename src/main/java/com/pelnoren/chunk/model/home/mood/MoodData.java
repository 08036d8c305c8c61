/*
 * Wraps the mood-feed HTTP endpoints behind callback-style methods. Each method configures one
 * OwnRequest through OwnRequestBuilder with a path, an HTTP verb, a loading mode, a toast flag and
 * parameters, then calls buildOwn().enqueue(). The callback it passes holds up to three steps.
 * onParseData turns the response JSONObject into the value type that the success handler takes.
 * onRequestSuccess and onRequestFailed forward the outcome to a listener. That listener is either
 * a field set by the constructor or a chained setter, or an argument of the call. The list methods
 * share one paging rule: a first page goes to requestSuccess and a later page to
 * addRequestSuccess. What marks a first page differs by method: an empty lastTime or offset, an
 * offset of zero, or certain requestType values.
 */
package com.pelnoren.chunk.model.home.mood;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.mood.ScenarioType;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance can start many requests. List methods that use mMoodRequestListener read the field
 * when the response arrives, while the short overloads of like, modify, delete and report pass the
 * field's value as it is when they are called.
 */
public class MoodData {

    /**
     * Final and set by both constructors, and handed to every OwnRequestBuilder this class
     * creates.
     */
    private final Context mContext;
    /**
     * Set only by the two-argument constructor, because no setter exists for it. With the
     * one-argument constructor it stays null, so every list method that reads it drops both
     * results and failures without any callback.
     */
    private IMoodRequest mMoodRequestListener;
    /**
     * Default listeners used by the short overloads of moodLike, modifyFeedStatus and deleteFeed;
     * each is captured as an argument at call time, so a later setter call does not affect a
     * request already started.
     */
    private IMoodLike mMoodLike;
    private IMoodModify mMoodModify;
    private IMoodDelete mMoodDelete;

    /**
     * Read inside moodDetail's callbacks at response time, so it must be set before the response
     * arrives for the result to be delivered.
     */
    private IMoodDetail mMoodDetail;
    private IMoodReportListener mMoodReportListener;

    /**
     * Use this constructor when the feed-list methods must report back, since it is the only way
     * to fill mMoodRequestListener.
     */
    public MoodData(Context context, IMoodRequest moodRequest) {
        mContext = context;
        mMoodRequestListener = moodRequest;
    }

    /**
     * Leaves every listener null; attach them with the chained setters or pass them explicitly to
     * the overloads that accept one.
     */
    public MoodData(Context context) {
        mContext = context;
    }

    /**
     * Every setter returns this so calls can be chained after construction, e.g. new
     * MoodData(ctx).setMoodLike(a).setMoodDelete(b).
     */
    public MoodData setMoodLike(IMoodLike moodLike) {
        mMoodLike = moodLike;
        return this;
    }

    public MoodData setMoodModify(IMoodModify moodModify) {
        mMoodModify = moodModify;
        return this;
    }

    public MoodData setMoodDelete(IMoodDelete moodDelete) {
        mMoodDelete = moodDelete;
        return this;
    }

    public MoodData setMoodDetail(IMoodDetail moodDetail) {
        mMoodDetail = moodDetail;
        return this;
    }

    public MoodData setMoodReportListener(IMoodReportListener moodReportListener) {
        mMoodReportListener = moodReportListener;
        return this;
    }

    /**
     * <p>最新数据请求</p>
     *
     * @param lastTime 上次请求最小时间戳
     */
    public void getNewestMood(String lastTime, int requestType) {
        // An empty or null lastTime requests the first page, which reaches requestSuccess with
        // requestType; any other value is sent to the server and the result goes to
        // addRequestSuccess instead.
        getMood("/v2/api/feed/news", lastTime, false, requestType);
    }

    /**
     * 我关注的数据请求
     *
     * @param lastTime
     * @param requestType
     */
    public void getFollowMood(String lastTime, int requestType) {
        // Same paging rule as getNewestMood, just against the followed-users path; no loading
        // indicator is shown because isShowLoading is passed as false.
        getMood("/v2/api/feed/follows", lastTime, false, requestType);
    }

    /**
     * Shared body for the newest and follow feeds. Paging is decided by lastTime alone: the same
     * emptiness test decides whether the lastTime parameter is attached and which listener method
     * receives the list, so the two stay consistent.
     */
    private void getMood(String url, final String lastTime, boolean isShowLoading, final int requestType) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<MoodHomeInfo>>() {
            @Override
            protected void onRequestSuccess(List<MoodHomeInfo> moodHomeInfos) {
                // The listener field is read at response time; when it is null the parsed list is
                // discarded.
                if (mMoodRequestListener != null) {
                    // Example: lastTime "" gives requestSuccess(list, requestType), while lastTime
                    // "1690000000" gives addRequestSuccess(list) and requestType is not reported.
                    if (TextUtils.isEmpty(lastTime)) {
                        mMoodRequestListener.requestSuccess(moodHomeInfos, requestType);
                    } else {
                        mMoodRequestListener.addRequestSuccess(moodHomeInfos);
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (mMoodRequestListener != null) {
                    mMoodRequestListener.requestFail(requestType);
                }
            }

            @Override
            protected List<MoodHomeInfo> onParseData(JSONObject jsonObject) {
                // A null body or a missing feeds array yields an empty list, so the success
                // handler never receives null from this parser.
                if (null == jsonObject) {
                    return new ArrayList<>();
                }

                JSONArray jsonArray = jsonObject.optJSONArray("feeds");
                if (jsonArray == null) {
                    return new ArrayList<>();
                }
                // Sizing the list to the array length avoids regrowth; the result has exactly one
                // entry per array element.
                int moodSize = jsonArray.length();
                List<MoodHomeInfo> moodHomeInfos = new ArrayList<>(moodSize);
                for (int i = 0; i < moodSize; i++) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null is passed straight into the MoodHomeInfo constructor.
                    moodHomeInfos.add(new MoodHomeInfo(jsonArray.optJSONObject(i)));
                }

                return moodHomeInfos;
            }
        }).interfaceName(url).httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
                        : HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // The first-page request carries no lastTime at all, rather than an empty value.
        if (!TextUtils.isEmpty(lastTime)) {
            builder.param("lastTime", lastTime);
        }
        // Toasts are enabled for this request, and the builder is only built and enqueued after
        // the optional parameter has been attached.
        builder.isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Paging here is by numeric offset: 0 means first page and replaces the list, and any other
     * offset appends. The parse step also reports banners and topics for some request types and
     * removes feeds by blacklisted users.
     */
    public void getRecommendMood(final int offset, final int requestType) {
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<MoodHomeInfo>>() {
            @Override
            protected void onRequestSuccess(List<MoodHomeInfo> moodHomeInfos) {
                // The field is copied into a local once, so the null check and the call use the
                // same reference.
                IMoodRequest moodRequest = mMoodRequestListener;
                if (moodRequest != null) {
                    // Example: offset 0 calls requestSuccess(list, requestType), while offset 20
                    // calls addRequestSuccess(list).
                    if (offset == 0) {
                        moodRequest.requestSuccess(moodHomeInfos, requestType);
                    } else {
                        moodRequest.addRequestSuccess(moodHomeInfos);
                    }
                }

            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                IMoodRequest moodRequest = mMoodRequestListener;
                if (moodRequest != null) {
                    moodRequest.requestFail(requestType);
                }
            }

            @Override
            protected List<MoodHomeInfo> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return new ArrayList<>();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("feeds");
                if (jsonArray == null) {
                    return new ArrayList<>();
                }
                int arraySize = jsonArray.length();
                List<MoodHomeInfo> moodHomeInfos = new ArrayList<>(arraySize);
                for (int i = 0; i < arraySize; i++) {
                    moodHomeInfos.add(new MoodHomeInfo(jsonArray.optJSONObject(i)));
                }

                // Only request types 1, 2 and 3 read banners and topics from this response; for
                // example type 4 gets just the feed list and requestBannerAndTopicsSuccess is not
                // called. The call happens inside parsing, so it is reached whether or not the
                // mood listener later gets the list.
                if (requestType == 2 || requestType == 3 || requestType == 1) {
                    dealBannerAndTopics(jsonObject);
                }

                // Blacklisted entries are first collected and then removed in one step, so the
                // indexed loop never runs over a list that is shrinking under it.
                List<MoodHomeInfo> removeMoods = new ArrayList<>();
                int moodSize = moodHomeInfos.size();
                for (int i = 0; i < moodSize; i++) {
                    MoodHomeInfo moodHomeInfo = moodHomeInfos.get(i);
                    // An entry is kept when it is null, has no user, or its user id is not on the
                    // IM extension's blacklist; only entries with a blacklisted user are collected
                    // for removal.
                    if (moodHomeInfo == null
                            || moodHomeInfo.getUser() == null
                            || !IMManagerParty.instance().getExtChat().isInBlacklist(moodHomeInfo.getUser().getUserId())) {
                        continue;
                    }

                    removeMoods.add(moodHomeInfo);
                }
                // Example: three feeds whose second author is blacklisted come back as two.
                // removeAll drops every element equal to a collected one.
                moodHomeInfos.removeAll(removeMoods);
                return moodHomeInfos;
            }
        }).interfaceName("/v2/api/feed/recommend").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", String.valueOf(offset))
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Builds both entities even when the response lacks banners or topics; optJSONObject then
     * yields null, and that null is passed to each entity constructor.
     */
    private void dealBannerAndTopics(JSONObject jsonObject) {
        JSONObject bannerObj = jsonObject.optJSONObject("banners");
        JSONObject topicsObj = jsonObject.optJSONObject("topics");

        final MoodHomeBannerEntity moodHomeBannerEntity = new MoodHomeBannerEntity(bannerObj);
        final MoodHomeTopicsEntity moodHomeTopicsEntity = new MoodHomeTopicsEntity(topicsObj);
        // Local copy as in the callbacks above; with no mood listener the parsed entities are
        // discarded.
        IMoodRequest moodRequest = mMoodRequestListener;
        if (moodRequest != null) {
            moodRequest.requestBannerAndTopicsSuccess(moodHomeBannerEntity, moodHomeTopicsEntity);
        }
    }

    /**
     * Passes the current value of mMoodLike, so the request reports to the listener that was set
     * at the moment of this call.
     */
    public void moodLike(String feedId, int moodUserID, String moodCover) {
        moodLike(feedId, moodUserID, moodCover, mMoodLike);
    }

    /**
     * 心情点赞
     *
     */
    public void moodLike(final String feedId, final int moodUserID, final String moodCover, final IMoodLike moodLike) {
        // POSTs the feed id to the like path. The parsed pair holds the new like count and whether
        // likeNotice equals 1.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<Pair<Integer, Boolean>>() {
            @Override
            protected void onRequestSuccess(Pair<Integer, Boolean> pair) {
                if (moodLike != null) {
                    // The Integer like count is unboxed and widened to the long parameter that
                    // likeSuccess declares.
                    moodLike.likeSuccess(feedId, pair.first);
                }
                // After the listener call, sends a feed-like message through the IM layer to the
                // mood's owner. It carries the feed id, the cover, the notice flag and the server
                // time derived from the local clock. This runs even when no like listener was
                // given.
                IMManagerParty.instance().getExtChat().getMessageSender().sendFeedLike(moodUserID, feedId, moodCover, pair.second, TimeFormat.getServerTimeMillisByLocal());
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (moodLike != null) {
                    moodLike.likeFail();
                }
            }

            @Override
            protected Pair<Integer, Boolean> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return null;
                }
                // optInt falls back to 0 when a key is missing, so an absent likeCount gives a
                // count of 0 and an absent likeNotice gives false.
                return new Pair<>(jsonObject.optInt("likeCount"), jsonObject.optInt("likeNotice") == 1);
            }
        }).interfaceName("/v2/api/feed/like").httpMethodEnum(HttpMethodEnum.POST)
                .param("feedId", feedId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * 心情状态修改
     *
     * @param feedId   心情ID
     * @param feedType 心情状态
     */
    public void modifyFeedStatus(String feedId, int feedType) {
        // Delegates to feed with the stored mMoodModify, captured now.
        feed(feedId, feedType, mMoodModify);
    }

    /**
     * Same PATCH as the overload above, but reports to the listener passed in; its parameter is
     * typed IMoodModify despite its name.
     */
    public void modifyFeedStatus(String feedId, int feedType, IMoodModify moodDelete) {
        feed(feedId, feedType, moodDelete);
    }

    /**
     * 心情删除
     *
     * @param feedId
     */
    public void deleteFeed(String feedId) {
        // Uses the stored mMoodDelete, captured at call time.
        deleteFeed(feedId, mMoodDelete);
    }

    /**
     * Sends DELETE to the feed path with the default loading indicator. There is no parse step,
     * and success only echoes the feedId the caller passed. String.valueOf on a null feedId yields
     * the text "null".
     */
    public void deleteFeed(final String feedId, final IMoodDelete moodDelete) {
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (moodDelete != null) {
                    moodDelete.deleteSuccess(feedId);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (moodDelete != null) {
                    moodDelete.deleteFail();
                }
            }

        }).interfaceName("/v2/api/feed").httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("feedId", String.valueOf(feedId))
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Sends PATCH to the feed path with feedId and status. On success the listener gets back the
     * same feedId and feedType that were sent, not values from the response.
     */
    private void feed(final String feedId, final int feedType, final IMoodModify moodModify) {
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestSuccess(Object o) {
                if (moodModify != null) {
                    // The listener may be null, in which case both outcomes are silently ignored.
                    moodModify.modifySuccess(feedId, feedType);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (moodModify != null) {
                    moodModify.modifyFail();
                }
            }
        }).interfaceName("/v2/api/feed").httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("feedId", String.valueOf(feedId))
                .param("status", String.valueOf(feedType))
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Fetches one user's feeds as BaseMoodInfo items. Unlike the home feeds, paging is left to the
     * listener: both callbacks receive the lastTime that was requested, so the caller can tell a
     * first page (0) from a later one.
     */
    public void userMoodList(String userId, final long lastTime, final IUserMoodListListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<BaseMoodInfo>>() {
            @Override
            protected void onRequestSuccess(List<BaseMoodInfo> baseMoodInfos) {
                if (listener != null) {
                    // Passing lastTime back lets the listener decide whether to replace or append,
                    // since this method makes no such choice itself.
                    listener.onSuccess(baseMoodInfos, lastTime);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onFail(lastTime, errCode, errMsg);
                }
            }

            @Override
            protected List<BaseMoodInfo> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    // Empty lists with capacity 0 are returned for a null body or a missing feeds
                    // array, so onSuccess never receives null from this parser.
                    return new ArrayList<>(0);
                }
                JSONArray jsonArray = jsonObject.optJSONArray("feeds");
                if (null == jsonArray) {
                    return new ArrayList<>(0);
                }
                int arraySize = jsonArray.length();
                List<BaseMoodInfo> moodHomeInfos = new ArrayList<>(arraySize);
                for (int i = 0; i < arraySize; i++) {
                    // Items are built as plain BaseMoodInfo, not MoodHomeInfo, which matches the
                    // IUserMoodListListener signature.
                    moodHomeInfos.add(new BaseMoodInfo(jsonArray.optJSONObject(i)));
                }
                return moodHomeInfos;
            }
        }).interfaceName("/v2/api/user/feeds").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // With an empty userId no userId parameter is sent.
        if (!TextUtils.isEmpty(userId)) {
            builder.param("userId", userId);
        }
        // Only a positive lastTime is sent; 0 or a negative value requests the first page, e.g.
        // lastTime 0 sends only userId.
        if (lastTime > 0) {
            builder.param("lastTime", String.valueOf(lastTime));
        }

        // Toasts are on; the builder is built and enqueued only after the optional parameters are
        // in place.
        builder.isShowToast(true).buildOwn().enqueue();
    }

    /**
     * 举报心情
     *
     * @param feedId
     */
    public void reportFeed(String feedId) {
        // Reports with the current mMoodReportListener, captured at call time.
        reportFeed(feedId, mMoodReportListener);
    }

    /**
     * POSTs the feed id to the report path with no loading indicator; the response body is not
     * parsed and only success or failure is reported.
     */
    public void reportFeed(String feedId, final IMoodReportListener reportListener) {
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestSuccess(Object o) {
                if (reportListener != null) {
                    reportListener.onReportSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (reportListener != null) {
                    reportListener.onReportFail();
                }
            }
        }).interfaceName("/v2/api/feed/report").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("feedId", feedId)
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * 心情详情
     *
     * @param feedId
     */
    public void moodDetail(String feedId) {
        // GETs one feed by id and parses the whole response body as a single BaseMoodInfo. Results
        // go to mMoodDetail as read when the response arrives.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<BaseMoodInfo>() {

            @Override
            protected void onRequestSuccess(BaseMoodInfo baseMoodInfo) {
                // A null mMoodDetail means the result is dropped.
                if (mMoodDetail != null) {
                    mMoodDetail.onMoodDetailSuccess(baseMoodInfo);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (mMoodDetail != null) {
                    mMoodDetail.onMoodDetailFail(errCode, errMsg);
                }
            }

            @Override
            protected BaseMoodInfo onParseData(JSONObject jsonObject) {
                // A null body makes the parse step return null, so onMoodDetailSuccess can receive
                // null.
                if (null == jsonObject) {
                    return null;
                }
                return new BaseMoodInfo(jsonObject);
            }
        }).interfaceName("/v2/api/feed").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("feedId", feedId)
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * 节奏榜最热数据请求
     */
    public void getScenarioHot(int scenarioId, int beatType, boolean isShowLoading, final int offset, final int requestType) {
        // 类型 6 对应曲谱
        String url = ScenarioType.isChoose(beatType) ? "/v2/api/feed/beat/hots"
                : beatType == 6 ? "/v2/api/feed/notation/hots" : "/v2/api/scenario/feeds/hots";
        // The path and the id parameter are chosen from beatType. ScenarioType.isChoose is tested
        // first and selects the beat path; otherwise 6 selects the notation path and any other
        // value the scenario path. Paging is by offset, with 0 replacing the list and any other
        // value appending.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<MoodHomeInfo>>() {

            @Override
            protected void onRequestSuccess(List<MoodHomeInfo> o) {
                if (mMoodRequestListener != null) {
                    if (offset == 0) {
                        mMoodRequestListener.requestSuccess(o, requestType);
                    } else {
                        mMoodRequestListener.addRequestSuccess(o);
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (mMoodRequestListener != null) {
                    mMoodRequestListener.requestFail(requestType);
                }
            }

            @Override
            protected List<MoodHomeInfo> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return new ArrayList<>();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("feeds");
                if (jsonArray == null) {
                    return new ArrayList<>();
                }
                List<MoodHomeInfo> moodHomeInfos = new ArrayList<>();
                int moodSize = jsonArray.length();
                for (int i = 0; i < moodSize; i++) {
                    moodHomeInfos.add(new MoodHomeInfo(jsonArray.optJSONObject(i)));
                }
                return moodHomeInfos;
            }
        }).interfaceName(url).isShowToast(true)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
                        : HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        // The id parameter name must match the path chosen above. For example, beatType 6 with
        // isChoose false sends notationId to the notation hots path.
        if (ScenarioType.isChoose(beatType)) {
            builder.param("beatId", String.valueOf(scenarioId));
        } else if (beatType == 6) {
            builder.param("notationId", String.valueOf(scenarioId));
        } else {
            builder.param("scenarioId", String.valueOf(scenarioId));
        }
        // The offset is always sent, including 0 for the first page, unlike the lastTime handling
        // in getMood.
        builder.param("offset", String.valueOf(offset));
        builder.buildOwn().enqueue();
    }

    /**
     * Uses the mMoodRequestListener value at call time, whereas getScenarioHot reads the field at
     * response time.
     */
    public void getScenarioNew(int scenarioId, int beatType, boolean isShowLoading, final long lastTime, final int requestType) {
        getScenarioNew(scenarioId, beatType, isShowLoading, lastTime, requestType, mMoodRequestListener);
    }

    /**
     * 节奏榜最作品
     */
    public void getScenarioNew(int scenarioId, int beatType, boolean isShowLoading, final long lastTime, final int requestType, final IMoodRequest moodRequestListener) {
        // Same three-way path choice as getScenarioHot, with the newest and news paths.
        String url = ScenarioType.isChoose(beatType) ? "/v2/api/feed/beat/newest"
                : beatType == 6 ? "/v2/api/feed/notation/newest" : "/v2/api/scenario/feeds/news";
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<MoodHomeInfo>>() {
            @Override
            protected void onRequestSuccess(List<MoodHomeInfo> moodHomeInfos) {
                // Checks the listener passed as a parameter, not the field, so a caller can route
                // this one response to a separate receiver.
                if (moodRequestListener == null) {
                    return;
                }
                // Replace versus append is chosen by requestType, not by lastTime. Types 1 and 3
                // replace the list and every other type appends; for example requestType 2 with
                // lastTime 0 still calls addRequestSuccess.
                if (requestType == 1 || requestType == 3) {
                    moodRequestListener.requestSuccess(moodHomeInfos, requestType);
                } else {
                    moodRequestListener.addRequestSuccess(moodHomeInfos);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (moodRequestListener != null) {
                    moodRequestListener.requestFail(requestType);
                }
            }

            @Override
            protected List<MoodHomeInfo> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return new ArrayList<>();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("feeds");
                if (jsonArray == null) {
                    return new ArrayList<>();
                }
                List<MoodHomeInfo> moodHomeInfos = new ArrayList<>();
                int moodSize = jsonArray.length();
                for (int i = 0; i < moodSize; i++) {
                    moodHomeInfos.add(new MoodHomeInfo(jsonArray.optJSONObject(i)));
                }
                return moodHomeInfos;
            }
        }).interfaceName(url)
                .isShowToast(true)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
                        : HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        // The id parameter name is kept in step with the path choice made above.
        if (ScenarioType.isChoose(beatType)) {
            builder.param("beatId", String.valueOf(scenarioId));
        } else if (beatType == 6) {
            builder.param("notationId", String.valueOf(scenarioId));
        } else {
            builder.param("scenarioId", String.valueOf(scenarioId));
        }
        // The lastTime parameter is always sent, even 0; the listener choice does not depend on
        // it.
        builder.param("lastTime", String.valueOf(lastTime));
        builder.buildOwn().enqueue();
    }

    /**
     * 请求伴奏详情基本数据
     *
     * @param beatId
     */
    public void requestAccompanyDetail(int beatId, final IRequestAccompanyDetailListener listener) {
        // GETs the beat info path with toasts disabled, so failures reach only the listener.
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<MoodAccompanyDetailEntity>() {

            @Override
            protected void onRequestSuccess(MoodAccompanyDetailEntity moodAccompanyDetailEntity) {
                if (listener != null) {
                    listener.onAccompanyDetailSuccess(moodAccompanyDetailEntity);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onAccompanyDetailFailed(errCode, errMsg);
                }
            }

            @Override
            protected MoodAccompanyDetailEntity onParseData(JSONObject jsonObject) {
                // A null body yields a null entity, which is passed on to
                // onAccompanyDetailSuccess.
                if (null == jsonObject) {
                    return null;
                }
                return new MoodAccompanyDetailEntity(jsonObject);
            }
        }).interfaceName("/v2/api/feed/beat/info").httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        ownRequestBuilder.param("beatId", String.valueOf(beatId));
        ownRequestBuilder.buildOwn().enqueue();
    }

    /**
     * 请求伴奏详情列表数据
     *
     * @param beatId
     * @param offset
     * @param feedType 心情类型
     */
    public void requestAccompanyFeed(final int beatId, final long offset, final int feedType, final IRequestAccompanyDetailFeedListener listener) {
        // The builder is created without a path; the path, verb and paging parameter are attached
        // afterwards according to feedType. The listener receives feedType back so one receiver
        // can serve several lists.
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<MoodHomeInfo>>() {

            @Override
            protected void onRequestSuccess(List<MoodHomeInfo> baseMoodInfos) {
                if (listener != null) {
                    listener.onAccompanyFeedSuccess(feedType, baseMoodInfos);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onAccompanyFeedFailed(feedType, errCode, errMsg);
                }
            }

            @Override
            protected List<MoodHomeInfo> onParseData(JSONObject jsonObject) {
                // Unlike the other list parsers, a null body here returns null rather than an
                // empty list, so onAccompanyFeedSuccess can receive null.
                if (null == jsonObject) {
                    return null;
                }

                List<MoodHomeInfo> moodHomeInfos;
                JSONArray baseMoodInfoJsonArray = jsonObject.optJSONArray("feeds");
                // A missing or empty feeds array yields an empty list of capacity 0.
                if (null != baseMoodInfoJsonArray && baseMoodInfoJsonArray.length() > 0) {
                    moodHomeInfos = new ArrayList<>(baseMoodInfoJsonArray.length());
                    int size = baseMoodInfoJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        MoodHomeInfo moodHomeInfo = new MoodHomeInfo(baseMoodInfoJsonArray.optJSONObject(i));
                        moodHomeInfos.add(moodHomeInfo);
                    }
                } else {
                    moodHomeInfos = new ArrayList<>(0);
                }

                return moodHomeInfos;
            }
        }).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("beatId", String.valueOf(beatId));
        // 8: 待合唱列表, 9: 合唱列表
        if (feedType == 8) {
            // For type 8 the offset argument is sent under the name lastTime, not offset.
            ownRequestBuilder.interfaceName("/v2/api/feed/beat/wait/choruses").httpMethodEnum(HttpMethodEnum.GET)
                    .param("lastTime", String.valueOf(offset));
        } else if (feedType == 9) {
            // Type 9 sends the same value under the name offset, and no feedType parameter is
            // sent.
            ownRequestBuilder.interfaceName("/v2/api/feed/beat/choruses").httpMethodEnum(HttpMethodEnum.GET)
                    .param("offset", String.valueOf(offset));
        } else {
            // Every other type shares one path and passes feedType to the server along with
            // offset; for example feedType 3 sends offset and feedType=3.
            ownRequestBuilder.interfaceName("/v2/api/feed/beat/feeds").httpMethodEnum(HttpMethodEnum.GET)
                    .param("offset", String.valueOf(offset))
                    .param("feedType", String.valueOf(feedType));
        }
        // Toasts are set to false just before building, so list errors reach only the listener.
        ownRequestBuilder.isShowToast(false).buildOwn().enqueue();
    }

    /**
     * The public chorus and topic overloads all pass isShowLoading false, so none of them shows a
     * loading indicator.
     */
    public void getChorusMoodNew(String feedId, String lastTime, int requestType) {
        getChorusMoodNew(feedId, lastTime, false, requestType);
    }

    public void getChorusMoodHots(String feedId, String offset, int requestType) {
        getChorusMoodHots(feedId, offset, false, requestType);
    }

    public void getTopicMoodNew(String topicId, String offset, int requestType) {
        getTopicMoodNew(topicId, offset, false, requestType);
    }

    public void getTopicMoodHots(String topicId, String offset, int requestType) {
        getTopicMoodHots(topicId, offset, false, requestType);
    }

    /**
     * Builds the parameters as a map. offset is included only when non-empty, and feedId is always
     * put, even when null. An empty offset also marks the first page in the success handler.
     */
    private void getChorusMoodHots(String feedId, final String offset, boolean isShowLoading, final int requestType) {
        HashMap<String, String> params = new HashMap<>();
        // Skipping an empty offset makes the first request carry only feedId.
        if (!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        // HashMap accepts a null value, so a null feedId is placed in the map as-is.
        params.put("feedId", feedId);
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<MoodHomeInfo>>() {
            @Override
            protected void onRequestSuccess(List<MoodHomeInfo> moodHomeInfos) {
                if (mMoodRequestListener != null) {
                    // Paging follows the same emptiness test used for the parameter, e.g. offset
                    // "" replaces the list and "10" appends.
                    if (TextUtils.isEmpty(offset)) {
                        mMoodRequestListener.requestSuccess(moodHomeInfos, requestType);
                    } else {
                        mMoodRequestListener.addRequestSuccess(moodHomeInfos);
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (mMoodRequestListener != null) {
                    mMoodRequestListener.requestFail(requestType);
                }
            }

            @Override
            protected List<MoodHomeInfo> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return new ArrayList<>();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("feeds");
                if (jsonArray == null) {
                    return new ArrayList<>();
                }
                int moodSize = jsonArray.length();
                List<MoodHomeInfo> moodHomeInfos = new ArrayList<>(moodSize);
                for (int i = 0; i < moodSize; i++) {
                    moodHomeInfos.add(new MoodHomeInfo(jsonArray.optJSONObject(i)));
                }
                return moodHomeInfos;
            }
        }).interfaceName("/v2/api/feed/chorus/hots").param(params).isShowToast(true)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
                        : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();
    }

    /**
     * Same lastTime paging rule as getMood, with feedId always attached as a fixed parameter.
     */
    private void getChorusMoodNew(String feedId, final String lastTime, boolean isShowLoading, final int requestType) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<MoodHomeInfo>>() {
            @Override
            protected void onRequestSuccess(List<MoodHomeInfo> moodHomeInfos) {
                if (mMoodRequestListener != null) {
                    if (TextUtils.isEmpty(lastTime)) {
                        mMoodRequestListener.requestSuccess(moodHomeInfos, requestType);
                    } else {
                        mMoodRequestListener.addRequestSuccess(moodHomeInfos);
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (mMoodRequestListener != null) {
                    mMoodRequestListener.requestFail(requestType);
                }
            }

            @Override
            protected List<MoodHomeInfo> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return new ArrayList<>();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("feeds");
                if (jsonArray == null) {
                    return new ArrayList<>();
                }
                int moodSize = jsonArray.length();
                List<MoodHomeInfo> moodHomeInfos = new ArrayList<>(moodSize);
                for (int i = 0; i < moodSize; i++) {
                    moodHomeInfos.add(new MoodHomeInfo(jsonArray.optJSONObject(i)));
                }
                return moodHomeInfos;
            }
        }).interfaceName("/v2/api/feed/chorus/news").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
                        : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("feedId", feedId);
        // The lastTime parameter is attached only for later pages; the first request sends just
        // feedId.
        if (!TextUtils.isEmpty(lastTime)) {
            builder.param("lastTime", lastTime);
        }
        builder.isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Hot topic feeds page by a string offset; empty means first page, and topicId is always sent.
     */
    private void getTopicMoodHots(String topicId, final String offset, boolean isShowLoading, final int requestType) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<MoodHomeInfo>>() {
            @Override
            protected void onRequestSuccess(List<MoodHomeInfo> moodHomeInfos) {
                if (mMoodRequestListener != null) {
                    if (TextUtils.isEmpty(offset)) {
                        mMoodRequestListener.requestSuccess(moodHomeInfos, requestType);
                    } else {
                        mMoodRequestListener.addRequestSuccess(moodHomeInfos);
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (mMoodRequestListener != null) {
                    mMoodRequestListener.requestFail(requestType);
                }
            }

            @Override
            protected List<MoodHomeInfo> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return new ArrayList<>();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("feeds");
                if (jsonArray == null) {
                    return new ArrayList<>();
                }
                int moodSize = jsonArray.length();
                List<MoodHomeInfo> moodHomeInfos = new ArrayList<>(moodSize);
                for (int i = 0; i < moodSize; i++) {
                    moodHomeInfos.add(new MoodHomeInfo(jsonArray.optJSONObject(i)));
                }
                return moodHomeInfos;
            }
        }).interfaceName("/v2/api/topic/feeds/hots").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
                        : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("topicId", topicId);
        // Leaving out an empty offset keeps the first-page request limited to topicId.
        if (!TextUtils.isEmpty(offset)) {
            builder.param("offset", offset);
        }
        builder.isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Mirrors getTopicMoodHots on the newest path, including string-offset paging. The callbacks
     * copy the listener field into a local before using it.
     */
    private void getTopicMoodNew(String topicId, final String offset, boolean isShowLoading, final int requestType) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<MoodHomeInfo>>() {
            @Override
            protected void onRequestSuccess(List<MoodHomeInfo> moodHomeInfos) {
                // One read of the field serves both the null check and the call.
                IMoodRequest moodRequest = mMoodRequestListener;
                if (moodRequest != null) {
                    if (TextUtils.isEmpty(offset)) {
                        moodRequest.requestSuccess(moodHomeInfos, requestType);
                    } else {
                        moodRequest.addRequestSuccess(moodHomeInfos);
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                IMoodRequest moodRequest = mMoodRequestListener;
                if (moodRequest != null) {
                    moodRequest.requestFail(requestType);
                }
            }

            @Override
            protected List<MoodHomeInfo> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return new ArrayList<>();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("feeds");
                if (jsonArray == null) {
                    return new ArrayList<>();
                }
                int moodSize = jsonArray.length();
                List<MoodHomeInfo> moodHomeInfos = new ArrayList<>(moodSize);
                for (int i = 0; i < moodSize; i++) {
                    moodHomeInfos.add(new MoodHomeInfo(jsonArray.optJSONObject(i)));
                }
                return moodHomeInfos;
            }
        }).interfaceName("/v2/api/topic/feeds/news").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
                        : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("topicId", topicId);
        if (!TextUtils.isEmpty(offset)) {
            builder.param("offset", offset);
        }
        builder.isShowToast(true).buildOwn().enqueue();
    }

    /**
     * 查询心情收藏状态
     *
     * @param feedId
     */
    public void onCollectState(String feedId, final IMoodQueryListener listener) {
        // GETs a feed's collect status and reports two integers, collected and
        // templateApplyStatus. The loading indicator is shown and toasts are off.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<Pair<Integer, Integer>>() {
            @Override
            protected void onRequestSuccess(Pair<Integer, Integer> pair) {
                if (listener != null) {
                    listener.onMoodQuerySuccess(pair.first, pair.second);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onMoodQueryFailed(errCode, errMsg);
                }
            }

            @Override
            protected Pair<Integer, Integer> onParseData(JSONObject jsonObject) {
                // These defaults are what the listener gets when the body is null: collected 0 and
                // templateApplyStatus 10.
                int collected = 0;
                // The same 10 is passed as the optInt fallback, so a body lacking
                // templateApplyStatus also yields 10, while a missing collected yields 0.
                int templateApplyStatus = 10;
                if (null != jsonObject) {
                    collected = jsonObject.optInt("collected");
                    templateApplyStatus = jsonObject.optInt("templateApplyStatus", 10);
                }
                return new Pair<>(collected, templateApplyStatus);
            }
        }).interfaceName("/v2/api/feed/collect/status").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // With an empty feedId no feedId parameter is sent at all.
        if (!TextUtils.isEmpty(feedId)) {
            builder.param("feedId", feedId);
        }
        builder.isShowToast(false).buildOwn().enqueue();
    }

    /**
     * 添加心情收藏
     *
     * @param feedId
     */
    public void moodAddCollect(String feedId, final IMoodCollectListener collectListener) {
        // POSTs to the collect path with the default loading indicator; success carries no data,
        // and the failure callback gets the error code and message.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (collectListener != null) {
                    collectListener.onMoodCollectSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (collectListener != null) {
                    collectListener.onMoodCollectFailed(errCode, errMsg);
                }
            }
        }).interfaceName("/v2/api/feed/collect").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // An empty feedId leaves the parameter out rather than sending an empty value.
        if (!TextUtils.isEmpty(feedId)) {
            builder.param("feedId", feedId);
        }
        builder.isShowToast(true).buildOwn().enqueue();
    }

    /**
     * 取消心情收藏
     *
     * @param feedIds
     * @param source
     */
    public void moodDelCollect(String[] feedIds, String source, final IMoodCollectListener collectListener) {
        // Sends DELETE to the same collect path used by moodAddCollect. All ids travel in one
        // JSON-array string, with an optional source. It reports to the same listener type as
        // adding.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (collectListener != null) {
                    collectListener.onMoodCollectSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (collectListener != null) {
                    collectListener.onMoodCollectFailed(errCode, errMsg);
                }
            }
        }).interfaceName("/v2/api/feed/collect").httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // Iterating feedIds requires a non-null array; each id, including null ones, becomes one
        // array element.
        JSONArray feedIdArray = new JSONArray();
        for (String feedId : feedIds) {
            feedIdArray.put(feedId);
        }
        // Example: ids {"a","b"} become the string ["a","b"].
        String feedIdsJson = feedIdArray.toString();
        // JSONArray.toString yields at least "[]", so an empty id array still sends feedIds=[].
        if (!TextUtils.isEmpty(feedIdsJson)) {
            builder.param("feedIds", feedIdsJson);
        }
        // source is optional and sent only when non-empty.
        if (!TextUtils.isEmpty(source)) {
            builder.param("source", source);
        }
        builder.isShowToast(true).buildOwn().enqueue();
    }

    /**
     * 应用模板同心情
     *
     * @param feedId
     */
    public void moodApplyModel(String feedId, final IOnMoodApplyModelListener listener) {
        // POSTs to the template path with the default loading indicator and no toast; the listener
        // is told only whether it worked.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (listener != null) {
                    listener.onMoodApplyModelSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onMoodApplyModelFiled(errCode, errMsg);
                }
            }
        }).interfaceName("/v2/api/feed/template").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("feedId", feedId)
                .isShowToast(false).buildOwn().enqueue();
    }

    /**
     * 查询今天是否能够应用模板同心情
     *
     * @param feedId
     */
    public void moodCheckTodayIsApplyModel(String feedId, final IOnMoodCheckTodayIsApplyModelListener listener) {
        // Uses PUT on the same template path as moodApplyModel, so the verb alone separates this
        // check from the apply call.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<Boolean>() {
            @Override
            protected void onRequestSuccess(Boolean isAbleToApply) {
                if (listener != null) {
                    listener.onMoodCheckTodayIsApplyModelSuccess(isAbleToApply);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onMoodCheckTodayIsApplyModelFiled(errCode, errMsg);
                }
            }

            @Override
            protected Boolean onParseData(JSONObject jsonObject) {
                // isAbleToApply equal to 1 gives true; a missing key or any other value gives
                // false. A null body gives a null Boolean.
                return null != jsonObject ? Boolean.valueOf(jsonObject.optInt("isAbleToApply", 0) == 1) : null;
            }
        }).interfaceName("/v2/api/feed/template").httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("feedId", feedId)
                .isShowToast(false).buildOwn().enqueue();
    }

    /**
     * Receives results from every list method driven by mMoodRequestListener or by the explicit
     * listener of getScenarioNew. Those fields and parameters use the raw type, so T is not
     * checked at those call sites.
     */
    public interface IMoodRequest<T extends BaseMoodInfo> {

        /**
         * Called for a first page, together with the requestType that started the request.
         */
        void requestSuccess(List<T> data, int type);

        /**
         * Called for a later page; the requestType is not passed here.
         */
        void addRequestSuccess(List<T> data);

        /**
         * Called with the requestType on any request failure; the error code and message are not
         * forwarded.
         */
        void requestFail(int type);

        /**
         * Called only from getRecommendMood's parse step, for request types 1, 2 and 3.
         */
        void requestBannerAndTopicsSuccess(MoodHomeBannerEntity moodHomeBannerInfo, MoodHomeTopicsEntity moodHomeTopicsEntity);
    }

    /**
     * Both methods are called from moodLike's callbacks.
     */
    public interface IMoodLike {
        /**
         * likeCount is the server's likeCount after the like request, or 0 if it was absent.
         */
        void likeSuccess(String feedId, long likeCount);

        void likeFail();
    }

    /**
     * Results of the PATCH sent by feed.
     */
    public interface IMoodModify {
        void modifySuccess(String feedId, int feedType);

        void modifyFail();
    }

    /**
     * Results of deleteFeed; deleteSuccess gets the feedId the caller passed.
     */
    public interface IMoodDelete {
        void deleteSuccess(String feedId);

        void deleteFail();
    }

    /**
     * Results of reportFeed, which carry no data.
     */
    public interface IMoodReportListener {
        void onReportSuccess();

        void onReportFail();
    }

    /**
     * Receiver for moodDetail, stored in mMoodDetail.
     */
    public interface IMoodDetail {
        void onMoodDetailSuccess(BaseMoodInfo baseMoodInfo);

        void onMoodDetailFail(int errCode, String errMsg);
    }

    /**
     * Receiver for userMoodList; both callbacks get the requested lastTime so the listener can
     * page on its own.
     */
    public interface IUserMoodListListener {
        /**
         * 请求成功
         *
         * @param baseMoodInfos
         * @param lastTime
         */
        void onSuccess(List<BaseMoodInfo> baseMoodInfos, long lastTime);

        /**
         * 请求失败
         *
         * @param lastTime
         * @param errCode
         * @param errMsg
         */
        void onFail(long lastTime, int errCode, String errMsg);
    }

    /**
     * 请求伴奏详情基础数据接口
     */
    public interface IRequestAccompanyDetailListener {

        /**
         * 请求伴奏基础数据成功
         *
         * @param moodAccompanyDetailEntity
         */
        void onAccompanyDetailSuccess(MoodAccompanyDetailEntity moodAccompanyDetailEntity);

        /**
         * 请求伴奏基础数据失败
         *
         * @param errCode
         * @param errMsg
         */
        void onAccompanyDetailFailed(int errCode, String errMsg);
    }

    /**
     * 请求伴奏详情信息接口
     */
    public interface IRequestAccompanyDetailFeedListener {

        /**
         * 请求伴奏详情心情列表成功
         *
         * @param feedType       心情类型，同 {@link MoodData#requestAccompanyFeed(int, long, int, IRequestAccompanyDetailFeedListener)}
         * @param baseMoodInfoes 心情列表对象
         */
        void onAccompanyFeedSuccess(int feedType, List<MoodHomeInfo> baseMoodInfoes);

        /**
         * 请求伴奏详情心情列表失败
         *
         * @param feedType 心情类型，同 {@link MoodData#requestAccompanyFeed(int, long, int, IRequestAccompanyDetailFeedListener)}
         * @param errCode  接口错误码
         * @param errMsg   接口错误信息
         */
        void onAccompanyFeedFailed(int feedType, int errCode, String errMsg);
    }

    /**
     * Receiver for onCollectState; failures carry the error code and message because no toast is
     * shown.
     */
    public interface IMoodQueryListener {

        /**
         * Values come from onCollectState's parser; when absent they default to 0 for collected
         * and 10 for templateApplyStatus.
         */
        void onMoodQuerySuccess(int collected, int templateApplyStatus);

        void onMoodQueryFailed(int errCode, String errMsg);

    }

    /**
     * 模板心情Model列表下单独添加、取消收藏回调
     */
    public interface IMoodCollectListener {

        /**
         * 请求模板心情Model列表下更新收藏数据成功
         */
        void onMoodCollectSuccess();

        /**
         * 请求模板心情Model列表下更新收藏数据失败
         */
        void onMoodCollectFailed(int errCode, String errMsg);
    }

    /**
     * 应用模板同心情接口回调接口
     */
    public interface IOnMoodApplyModelListener {

        /**
         * 应用模板同心情成功回调
         */
        void onMoodApplyModelSuccess();

        /**
         * 应用模板同心情失败回调
         */
        void onMoodApplyModelFiled(final int errCode, final String errMsg);
    }

    /**
     * 今天是否能够应用模板同心情接口回调
     */
    public interface IOnMoodCheckTodayIsApplyModelListener {

        /**
         * 今天是否能够应用模板同心情接口成功回调
         */
        void onMoodCheckTodayIsApplyModelSuccess(final boolean isAbleToApply);

        /**
         * 今天是否能够应用模板同心情接口失败回调
         */
        void onMoodCheckTodayIsApplyModelFiled(final int errCode, final String errMsg);
    }

}
