/*
 * Decides what follows a user leaving a room: an activity-room recommendation dialog, the in-app
 * rating prompt, or a full-screen video ad. Separately, it keeps a room guide video cached on
 * disk. examineByRoomQuit starts the recommendation check and falls back to
 * onInAppRatingsExaminer, which falls back to examineVideoAd; that method fetches the ad config
 * and hands it to examine, which either launches an already-cached ad or picks and downloads a new
 * one. Per-user counters and viewed records persist through VideoAdModule and are mirrored in
 * memory for the user in mDataUserId. Day changes are detected by checkIsNotSameDay, and the two
 * caching flags keep downloads from being restarted while one is running.
 */
package com.pelnoren.chunk.controller.activity.ad.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.common.download.core.DownloadCallback;
import com.pelnoren.chunk.app.common.download.core.DownloadTask;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.ad.AppVideoAdActivity;
import com.pelnoren.chunk.controller.activity.ad.GoodsVideoAdActivity;
import com.pelnoren.chunk.controller.activity.gift.ActivityRoomRecommendationFragment;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.activitys.ActivityModule;
import com.pelnoren.chunk.model.ad.ActivityRoomRecommendationEntity;
import com.pelnoren.chunk.model.ad.CurrentRoundViewedAdEntity;
import com.pelnoren.chunk.model.ad.VideoAdEntity;
import com.pelnoren.chunk.model.ad.VideoAdModule;
import com.pelnoren.chunk.model.ad.VideoAdResponseEntity;
import com.pelnoren.chunk.model.ad.VideoAdViewedRecordEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.SingVideoEntity;
import com.pelnoren.chunk.model.room.V2ApiConfigResponseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Used as a process-wide singleton obtained through ins(); callers never construct it directly.
 */
public class VideoExaminer {

    /**
     * Created lazily by ins() and then reused for every later call.
     */
    private static VideoExaminer mInstance;
    /**
     * Always false for the instance from ins(); it switches on the LogUtil.d traces in examine and
     * is also passed to VideoAdModule.
     */
    private final boolean debug;

    /**
     * Persistent store for this class: quit-room counters, daily dates, viewed records,
     * current-round ids, and ad and guide-video cache state and files.
     */
    private final VideoAdModule mModule;
    /**
     * Holds the separate counters and flags used by the activity-room recommendation path.
     */
    private final ActivityModule mActivityModule;

    // 视频广告相关
    private ConcurrentHashMap<String, VideoAdViewedRecordEntity> mAdViewedRecords;
    /**
     * Ids, in type-plus-id form, of the ads played in the current round, plus the round's date. It
     * is reset when the day changes or when every eligible ad has been played once.
     */
    private CurrentRoundViewedAdEntity mCurrentRoundViewedAds;
    /**
     * Quit-room count needed before a new ad is chosen and downloaded. With a count of 2, examine
     * returns without caching; at 3 or more, caching starts. This is separate from
     * config.getLeaveTimes, which gates playback.
     */
    private final int CACHE_VIDEO_QUIT_ROOM_COUNT = 3; // 三次退出房间才开始缓存视频广告
    /**
     * True while downloadVideoAd's transfer is running. It is cleared from the download callbacks,
     * which may run on another thread, hence volatile.
     */
    private volatile boolean adCaching = false;
    /**
     * True from the start of the guide-video download until the cover download finishes or either
     * download fails. While set, examineByRoomQuit skips requesting the guide config.
     */
    private boolean roomVideoGuideCaching = false;
    /**
     * Owner of the in-memory records. A value of -1, or any id other than the current user's,
     * makes examine reload the records from mModule.
     */
    private int mDataUserId;

    /**
     * Private so that instances come only from ins().
     */
    private VideoExaminer(boolean debug) {
        this.debug = debug;
        mModule = new VideoAdModule(debug);
        mActivityModule = new ActivityModule();
        mDataUserId = -1;
    }

    /**
     * Double-checked locking: the unsynchronized null test avoids taking the lock once the
     * instance exists.
     */
    public static VideoExaminer ins() {
        if (mInstance == null) {
            synchronized (VideoExaminer.class) {
                if (mInstance == null) {
                    mInstance = new VideoExaminer(false);
                }
            }
        }
        return mInstance;
    }



    /**
     * Rating-prompt step. When the prompt qualifies, no ad is considered but the quit counter is
     * still advanced; otherwise control passes to examineVideoAd.
     */
    public void onInAppRatingsExaminer(final Context c, final int userId, final int level,
                                       final int timestampSeconds,
                                       final ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity) {
        new InAppRatingsExaminer().inspect(c,showScoreGuideRequirementStatisticsEntity, new InAppRatingsExaminer.InAppRatingsExaminerCallback() {
            @Override
            public void onSuccess() {
                // 应用内好评引导弹窗达到出现条件，直接不触发视频广告
                // 要求无论出现与否都创建task进行记次处理
                // 这个场景应该不会有网络请求，故不对数据进行校验和初始化
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int id, Object[] objects) {
                        // Same day-reset-then-increment sequence as in examine and the ad
                        // request's failure callback, so the counter advances once per room exit
                        // whichever path runs.
                        int lastCountDate = mModule.queryUserCountsDate(userId);
                        // Compares the stored count date with now; a true result clears the day's
                        // counters before the increment below.
                        boolean isDifferentDay = checkIsNotSameDay(lastCountDate, timestampSeconds);
                        // 不同天需要重新开始计数
                        if (isDifferentDay) {
                            mModule.clearCountsWithNewDay(userId, timestampSeconds);
                        }
                        // 给计数器+1
                        mModule.appendAndGetQuitRoomCount(userId);
                    }
                }).postToBackground();
            }

            @Override
            public void onFailed() {
                // 应用内好评引导弹窗不存在或者未达到出现条件
                examineVideoAd(c, userId, level, timestampSeconds);
            }
        });
    }


    // 检测退出房间后的后续活动逻辑
    public void examineByRoomQuit(final Context c, final int userId, final int level,
                                  final int timestampSeconds, final ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity) {
        // A null context ends the whole chain: no recommendation, no rating check, no ad and no
        // guide-video config request.
        if (c == null) {
            return;
        }
        //判断用户是否已经推荐
        mActivityModule.getUserRoomRecommendedActivityRoomRecommendedData(userId);
        // Runs before the recommendation inspection and before the background task that reads
        // getMaxOutRoomCount and later calls cleanOutRoomCount.
        mActivityModule.setOutRoomCount();
        // On success, the callback gets the candidate entities and the top Activity. On failure,
        // it goes straight to the rating and ad chain.
        new ActivityRoomRecommendedExaminer()
                .inspect(c, new ActivityRoomRecommendedExaminer.InAppRatingsExaminerCallback() {
                    @Override
                    public void onSuccess(final ArrayList<ActivityRoomRecommendationEntity> activityRoomRecommendationEntity,final Activity top) {
                        // 活动模块逻辑也维护一个计数器，要求也一样
                        new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int id, Object[] objects) {
                                // The activity path keeps its own count date and day test
                                // (checkHasReset), independent of the ad counters in mModule.
                                int lastCountDate = mActivityModule.queryUserCountsActivityRoomRecommendedDate();
                                boolean isDifferentDay = mActivityModule.checkHasReset(lastCountDate, timestampSeconds);
                                // 不同天需要重新开始计数
                                if (isDifferentDay) {
                                    mActivityModule.clearCountsWithNewDay(timestampSeconds);
                                }

                                // Proceeds only when the helper's max trigger times exceeds
                                // getCount() and getMaxOutRoomCount() is at least the helper's
                                // quit-room times. For example, max 2, count 1, out-room 3 and
                                // quit times 3 give 2 > 1 and 3 >= 3, so the dialog step runs.
                                if(HelperUtils.getHelperAppInstance().getActivityRoomRecommendedExaminerMaxTriggerTimes() > mActivityModule.getCount() &&
                                        mActivityModule.getMaxOutRoomCount() >= HelperUtils.getHelperAppInstance().getActivityRoomRecommendedExaminerQuitRoomTimes()) {
                                    // 第一步，判断活动类是否显示
                                    mActivityModule.appendAndGetQuitRoomCount(activityRoomRecommendationEntity,
                                            new ActivityModule.IAppendAndGetQuitRoomCountCallback() {
                                                // The out-room count is cleared whatever the result.
                                                // A non-null entity shows the dialog and stops the
                                                // chain; null falls through to the rating and ad
                                                // chain.
                                                @Override
                                                public void onBack(final ActivityRoomRecommendationEntity activityRoomRecommendationEntity) {
                                                    // 第二步，判断今天是否弹过了
                                                    mActivityModule.cleanOutRoomCount();
                                                    // The user is marked as recommended right after the
                                                    // dialog is posted, not when it is actually
                                                    // displayed.
                                                    if(activityRoomRecommendationEntity != null) {
                                                        // 显示弹窗
                                                        new Task(-1, new ITaskHandler() {
                                                            @Override
                                                            public void handler(Task task, int id, Object[] objects) {
                                                                // Built inside a postToUI task because fragments
                                                                // must be created and shown on the main thread. top
                                                                // must be a FragmentActivity, or the cast throws.
                                                                ActivityRoomRecommendationFragment dialogHelpCenter = new ActivityRoomRecommendationFragment();
                                                                dialogHelpCenter.setActivity((FragmentActivity) top,activityRoomRecommendationEntity,
                                                                        new ActivityRoomRecommendationFragment.ActivityRoomRecommendationFragmentCallback() {
                                                                            // Choosing not to be reminded pushes the activity
                                                                            // count to its maximum, so the getCount() test above
                                                                            // blocks later dialogs.
                                                                            @Override
                                                                            public void onNotTips() {
                                                                                mActivityModule.setMaxCount();
                                                                                mActivityModule.setUserRoomRecommendedActivityRoomRecommendedData(userId);

                                                                            }
                                                                        });
                                                                // Frameless style with the app's dialog theme;
                                                                // cancelable so back or outside taps dismiss it.
                                                                dialogHelpCenter.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragment);
                                                                dialogHelpCenter.setCancelable(true);
                                                                DialogHint.make(dialogHelpCenter)
                                                                        .show();
                                                            }
                                                        }).postToUI();
                                                        // 成功展示标记为已展示
                                                        mActivityModule.setUserRoomRecommendedActivityRoomRecommendedData(userId);
                                                        // 不执行视频逻辑
                                                    }  else {
                                                        // 开始执行视频逻辑
                                                        onInAppRatingsExaminer(c, userId, level, timestampSeconds, showScoreGuideRequirementStatisticsEntity);
                                                    }
                                                }
                                            });
                                } else {
                                    // 开始执行视频逻辑,但是标记为已展示
                                    mActivityModule.setUserRoomRecommendedActivityRoomRecommendedData(userId);
                                    // Limits not met: the user is still marked as recommended, and
                                    // the rating and ad chain runs instead.
                                    onInAppRatingsExaminer(c, userId, level, timestampSeconds, showScoreGuideRequirementStatisticsEntity);
                                }
                            }
                        }).postToBackground();



                    }

                    @Override
                    public void onFailed() {
                        // No recommendation candidate, so the exit goes straight to the rating and
                        // ad chain.
                        onInAppRatingsExaminer(c, userId, level, timestampSeconds, showScoreGuideRequirementStatisticsEntity);
                    }
                });

        // 保存视频引导配置信息
        // 如果视频引导缓存不存在，并且用户未观看，则请求配置并尝试缓存视频
        // 如果视频引导正在缓存中，则不重新请求配置

        if (!roomVideoGuideCaching && !mModule.queryHasViewedRoomGuideVideo(userId)) { // 用户未观看过视频

            // Runs alongside the recommendation chain without waiting for it. The caching decision
            // happens inside onParseData, so the empty success and failure callbacks are
            // intentional.
            new OwnRequest.OwnRequestBuilder(c, new OwnRequest.OwnRequestCallback<V2ApiConfigResponseEntity>() {
                @Override
                protected V2ApiConfigResponseEntity onParseData(JSONObject jsonObject) {

                    // A null body produces no caching decision and leaves any existing guide cache
                    // untouched.
                    if (jsonObject == null) {
                        return null;
                    }
                    V2ApiConfigResponseEntity data = new V2ApiConfigResponseEntity(jsonObject);
                    // Hands the parsed config to the guide-video overload of examine.
                    examine(data);
                    return data;
                }

                @Override
                protected void onRequestSuccess(V2ApiConfigResponseEntity data) {

                }

                @Override
                protected void onRequestFailed(int code, String msg) {

                }
            }).interfaceName("/v2/api/config")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        }


    }


    /**
     * 请求新的配置，进行视频广告的处理
     */
    private void examineVideoAd(final Context c, final int userId, final int level,
                                final int timestampSeconds) {
        // With ads skipped, the function returns before the request, so the quit counter is not
        // advanced for this exit.
        if (BaseUserConfig.ins().hasSkipAd()) { // 跳过广告，直接返回
            return;
        }
        // The decision runs in onParseData, where the raw JSON is first available, and not in
        // onRequestSuccess.
        new OwnRequest.OwnRequestBuilder(c, new OwnRequest.OwnRequestCallback<VideoAdResponseEntity>() {

            @Override
            protected VideoAdResponseEntity onParseData(JSONObject jsonObject) {

                // A response that fails assertSelfNonNull is returned without calling examine, so
                // that exit is not counted either.
                VideoAdResponseEntity data = new VideoAdResponseEntity(jsonObject);
                // 服务数据返回后进行逻辑处理
                if (data.assertSelfNonNull()) {
                    // Calls the synchronized examine, which may start an Activity from the parse
                    // callback's thread.
                    examine(c, userId, level, timestampSeconds, data);
                }
                return data;
            }

            @Override
            protected void onRequestSuccess(VideoAdResponseEntity data) {

            }

            // A network or server failure still counts the exit, with the same day reset, so a
            // flaky network does not freeze the quit counter.
            @Override
            protected void onRequestFailed(int code, String msg) {
                // 请求失败，则给计数器+1
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int id, Object[] objects) {
                        int lastCountDate = mModule.queryUserCountsDate(userId);
                        boolean isDifferentDay = checkIsNotSameDay(lastCountDate, timestampSeconds);
                        // 不同天需要重新开始计数
                        if (isDifferentDay) {
                            mModule.clearCountsWithNewDay(userId, timestampSeconds);
                        }
                        // 给计数器+1
                        mModule.appendAndGetQuitRoomCount(userId);
                    }
                }).postToBackground();
            }
        }).interfaceName("/api/advert/video")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 根据配置决定播放已缓存的视频广告，或选择并缓存新的视频广告
     *
     * @param context          上下文
     * @param userId           用户id
     * @param level            用户等级
     * @param timestampSeconds 当前时间戳的秒数
     * @param config           播放视频广告的配置信息
     */
    private synchronized void examine(final Context context, int userId, final int level,
                                      final int timestampSeconds, VideoAdResponseEntity config) {
        // 判断是否进入新的一天
        int lastCountDate = mModule.queryUserCountsDate(userId);
        // examine is synchronized so that overlapping responses cannot interleave updates to
        // mAdViewedRecords and mCurrentRoundViewedAds.
        boolean isDifferentDay = checkIsNotSameDay(lastCountDate, timestampSeconds);

        // 不同天需要重新开始计数
        if (isDifferentDay) {
            // Clears the per-user daily counters in storage and stamps them with today's time
            // before any limit is read.
            mModule.clearCountsWithNewDay(userId, timestampSeconds);
        }
        // Daily cap on ads viewed by this user. Reaching it drops the in-memory data and sets
        // mDataUserId to -1, so the next call reloads from storage. The quit counter is not
        // advanced in that case.
        final int totalCountLimits = config.getPlayMaxTimes();
        // 如果达到了总观看次数，则不再执行后续逻辑
        if (totalCountLimits <= mModule.queryAdViewedCount(userId)) {
            // Nulling these fields forces the initialization branch below on the next call.
            mAdViewedRecords = null;
            mCurrentRoundViewedAds = null;
            mDataUserId = -1;
            return;
        }
        // 进行数据初始化
        if (mAdViewedRecords == null || mCurrentRoundViewedAds == null || mDataUserId != userId) {
            // 数据还未初始化
            mAdViewedRecords = new ConcurrentHashMap<>();
            // Rebuilds the map from storage, keyed by each record's idWithType; null records are
            // skipped.
            List<VideoAdViewedRecordEntity> records = mModule.queryAdViewedRecords(userId);
            for (VideoAdViewedRecordEntity record : records) {
                if (record != null) {
                    mAdViewedRecords.put(record.idWithType, record);
                }
            }
            // Loaded together with the records so both in-memory views belong to mDataUserId.
            mCurrentRoundViewedAds = mModule.queryCurrentRoundViewedAds(userId);
            // Records whose user this data belongs to, so switching accounts triggers a reload.
            mDataUserId = userId;
        }
        // 检测当前轮数据是否需要按新的一天重置
        boolean hasReset = checkIsNotSameDay(mCurrentRoundViewedAds.date, timestampSeconds);
        // A round from an earlier day starts over empty, in memory and in storage, dated now.
        if (hasReset) {
            mCurrentRoundViewedAds = new CurrentRoundViewedAdEntity(timestampSeconds, new ArrayList<String>());
            mModule.clearCurrentRoundViewedAdWithNewDay(userId, timestampSeconds);
        }
        // 获取每个广告当天播放总次数上限
        final int dayTotalCountLimitsPerAd = config.getPlayMaxTimesPerAdsOfDay();
        // 获取每个广告总的播放次数上限
        final int totalCountLimitsPerAd = config.getPlayMaxTimesPerAds();
        // Increments and returns the stored quit count for every call that passes the daily cap.
        // This value drives both the playback gate (getLeaveTimes) and the caching gate
        // (CACHE_VIDEO_QUIT_ROOM_COUNT).
        int overQuitRoomCountLimits = mModule.appendAndGetQuitRoomCount(userId);
        // 检测是否已缓存了视频广告实体
        VideoAdEntity cachedVideoAd = mModule.queryCachedVideoAdEntity();
        // The entity may be saved before its file has finished downloading, which is why the
        // success flag is checked as well.
        boolean isVideoAdCached = cachedVideoAd != null;
        // 如果当前有缓存广告，检查是否达到了播放条件
        boolean canPlayCachedAd = false;
        String cachedAdId = null;
        // Playback needs a saved entity, an existing file, no download in progress and a recorded
        // successful download. A file that is still being written therefore never plays.
        if (isVideoAdCached && mModule.queryVideoAdVideoCacheFile(cachedVideoAd).exists() &&
                !adCaching && mModule.queryAdVideoCacheSucceed(cachedVideoAd)) {
            // 满足以下条件：
            // 1.当前有缓存广告实体
            // 2.当前有缓存广告文件
            // 3.广告缓存完毕
            // 此时需要进行校验当前缓存的广告播放次数是否达到上限
            // 如果当前广告未达上限，则判断缓存广告实体是否是最新的数据
            // 缓存广告实体是旧数据，则直接更新为最新广告实体
            cachedAdId = mModule.generateVideoAdIdWithType(cachedVideoAd.getType(),
                    cachedVideoAd.getId());
            // Keyed by the same type-plus-id form used across the records map and round ids.
            VideoAdViewedRecordEntity cachedViewedRecord = mAdViewedRecords.get(cachedAdId);
            if (cachedViewedRecord != null) {
                // 查询的记录不为空，检测当前日期是否需要重置当天播放数
                checkViewedRecordDay(userId, timestampSeconds, cachedViewedRecord);
            } else {
                // A never-seen cached ad gets a zero-count record in memory only; it is written to
                // storage when the ad is played or its day is reset.
                cachedViewedRecord = new VideoAdViewedRecordEntity(
                        cachedVideoAd.getType(), cachedVideoAd.getId(), cachedAdId,
                        0, 0, timestampSeconds);
                mAdViewedRecords.put(cachedAdId, cachedViewedRecord);
            }
            // Per-ad limits. For example, a total limit of 5 and a daily limit of 2 with a record
            // at 3 total and 2 today fails the daily test, so the cached ad is not played and the
            // caching branch runs instead.
            if (cachedViewedRecord.getTotalViewedCount() < totalCountLimitsPerAd &&
                    cachedViewedRecord.getTodayViewedCount() < dayTotalCountLimitsPerAd) {
                // 在配置中查找与缓存广告相同的广告，找到则更新缓存广告实体
                List<VideoAdEntity> adEntities = config.getVideos();
                // The cached ad must still appear in the current config. Matching uses
                // VideoAdEntity.equals, and update copies the fresh entry's data, such as its file
                // link, into the cached entity.
                for (VideoAdEntity videoAd : adEntities) {
                    boolean isItSameAd = videoAd != null && videoAd.equals(cachedVideoAd);
                    if (isItSameAd) {
                        // 满足所有条件，更新缓存文件链接
                        cachedVideoAd.update(videoAd);
                        // Set only when a matching config entry is found. If the loop finds none,
                        // the caching branch below replaces the cached ad.
                        canPlayCachedAd = isItSameAd;
                        break;
                    }
                }
            }
        }
        // Once the cached ad is playable, the else branch never runs. If the leave-count, level,
        // background, room or regression gates then fail, nothing is cached anew and the quit
        // count simply keeps growing until a later exit passes them.
        if (canPlayCachedAd) {
            // 满足播放条件，进行播放流程
            // 检查是否达到了弹出次数限制
            if (overQuitRoomCountLimits >= config.getLeaveTimes()) {
                // 达到了弹出间隔次数，继续判断是否满足等级要求
                if (level >= config.getLevel() && !SystemUtils.isAppBroughtToBackground()
                        && !RoomManager.isAnyRoomActExists()
                        && !BaseUserConfig.ins().isShowRegression()) {
                    // 通过所有判定，弹出视频页面
                    Intent intent;
                    // Type 1 opens the goods ad screen; every other type falls back to the app ad
                    // screen.
                    if (cachedVideoAd.getType() == 1) {
                        // 跳转商品视频广告页面
                        intent = GoodsVideoAdActivity.buildIntent(context, cachedVideoAd);
                    } else { // 其他类型跳转缺省广告
                        // 跳转app视频广告页面
                        intent = AppVideoAdActivity.buildIntent(context, cachedVideoAd);
                    }
                    // Recording below happens right after the launch request, whether or not the
                    // user watches the whole video.
                    context.startActivity(intent);
                    // 获取此条广告的观看记录
                    VideoAdViewedRecordEntity cachedAdViewedRecord = mAdViewedRecords.get(cachedAdId);
                    // The record is normally present because the check above inserted one; the
                    // fallback starts a fresh record at one total and one daily view.
                    if (cachedAdViewedRecord != null) {
                        cachedAdViewedRecord.insViewedCount();
                    } else {
                        cachedAdViewedRecord = new VideoAdViewedRecordEntity(
                                cachedVideoAd.getType(), cachedVideoAd.getId(), cachedAdId,
                                1, 1, timestampSeconds);
                        mAdViewedRecords.put(cachedAdId, cachedAdViewedRecord);
                    }
                    // 本轮的列表副本
                    mCurrentRoundViewedAds.ids.add(cachedAdId);
                    // Persists the round membership so a restart does not replay ads from the same
                    // round.
                    mModule.appendCurrentRoundViewedAd(userId, cachedVideoAd.getType(),
                            cachedVideoAd.getId());
                    // 同步存储
                    mModule.appendAdViewedCount(userId);
                    // Stores the updated per-ad counts; the quit counter is then reset, so the
                    // next playback needs getLeaveTimes further exits.
                    mModule.saveViewedAd(userId, cachedAdViewedRecord);
                    // 重置离开房间次数
                    mModule.clearQuitRoomCount(userId);

                }
            }
        } else {
            // 进入缓存流程
            // 离开房间次数未达到缓存条件
            if (overQuitRoomCountLimits < CACHE_VIDEO_QUIT_ROOM_COUNT) {
                // Too few exits to prefetch. For example, a count of 2 against the threshold of 3
                // returns with nothing cached.
                return;
            }
            // ---达到了触发视频广告的次数，进入缓存流程
            // 如果当前有广告实体并且正在下载中，则不选择其他广告
            if (isVideoAdCached && adCaching) {
                // A download is still running for the saved entity, so no new ad is chosen and the
                // current transfer is not disturbed.
                if (debug) {
                    LogUtil.d("VideoAd", "\u5f53\u524d\u6709\u89c6\u9891\u5e7f\u544a\u6b63\u5728\u7f13\u5b58\u4e2d\uff0c\u4e0d\u8fdb\u884c\u4efb\u4f55\u52a8\u4f5c");
                }
                // Leaves the saved entity and its partial file as they are until the download
                // callback runs.
                return;
            } else {
                // 当前没有广告实体或者未在下载中，则进行广告选择
                if (debug) {
                    LogUtil.d("VideoAd", "\u5f00\u59cb\u9009\u62e9\u65b0\u7684\u89c6\u9891\u5e7f\u544a\u8fdb\u884c\u7f13\u5b58");
                }
            }
            // 清空上一轮广告缓存信息
            mModule.cleanVideoAdCaches();
            // 获取当前广告位允许播放的广告列表
            List<VideoAdEntity> videos = config.getVideos();
            // A null or empty list leaves nothing cached, because the previous cache was already
            // cleared just above.
            if (videos != null && videos.size() > 0) { // 广告列表不为空，且至少有一条数据
                // 定义两个临时列表，存储本轮未观看和本轮已观看的广告
                final List<VideoAdEntity> currentRoundViewedAds = new ArrayList<>();
                final List<VideoAdEntity> currentRoundUnviewedAds = new ArrayList<>();
                // 定义一个当前广告对象
                VideoAdEntity videoAd = null;
                for (VideoAdEntity video : videos) {

                    // Null entries in the config list are ignored.
                    if (video != null) {
                        // 判断用户观看次数是否已达到上限
                        String curAdId = mModule.generateVideoAdIdWithType(video.getType(), video.getId());
                        VideoAdViewedRecordEntity viewedRecord = mAdViewedRecords.get(curAdId);
                        // Unknown ads get a zero-count record in memory so the limit test below
                        // treats them as fresh.
                        if (viewedRecord == null) {
                            // 没有此记录的情况
                            viewedRecord = new VideoAdViewedRecordEntity(video.getType(), video.getId(), curAdId,
                                    0, 0, timestampSeconds);
                            // Kept in memory only; storage is written when the ad is played.
                            mAdViewedRecords.put(curAdId, viewedRecord);
                        } else {
                            // 存在记录的情况，检查当天播放次数是否需要重置
                            checkViewedRecordDay(userId, timestampSeconds, viewedRecord);
                        }
                        // Ads over either per-ad limit join neither list, so they can never be
                        // chosen for caching.
                        if (viewedRecord.getTotalViewedCount() < totalCountLimitsPerAd && viewedRecord.getTodayViewedCount() < dayTotalCountLimitsPerAd) {
                            // 4.播放总记录有给待播放的广告初始化记录
                            // 5.待播放的广告总播放次数和当天播放次数均未达到上限
                            boolean isViewed = false;
                            // Linear scan of the round ids; null ids are skipped.
                            for (String curAdIdInList : mCurrentRoundViewedAds.ids) {
                                if (curAdIdInList != null && curAdIdInList.equals(curAdId)) {
                                    // 通过ids判定 为是 本轮已播放广告
                                    currentRoundViewedAds.add(video);
                                    isViewed = true;
                                    break;
                                }
                            }
                            // Not found in the round ids, so the ad counts as unplayed this round.
                            if (!isViewed) {
                                // 已确认并非是 本轮已播放广告，为 本轮未播放广告
                                currentRoundUnviewedAds.add(video);
                            }
                        }

                    }
                }
                // Unplayed ads take priority, so each eligible ad plays once per round before any
                // repeats. With several, one is picked uniformly at random.
                if (currentRoundUnviewedAds.size() > 0) {
                    if (currentRoundUnviewedAds.size() > 1) {
                        // 存在多个 本轮未播放广告
                        int index = new Random().nextInt(currentRoundUnviewedAds.size());
                        // Random index in the range from 0 to size minus 1 over the unplayed list.
                        videoAd = currentRoundUnviewedAds.get(index);
                        if (debug) {
                            LogUtil.d("VideoAd", "\u968f\u673a\u9009\u62e9\u4e86\u672c\u8f6e\u672a\u89c2\u770b\u8fc7\u7684\u5e7f\u544a\uff1a\u9009\u4e2d\u7684\u5e7f\u544aid = " + videoAd.getType() + "_" + videoAd.getId());
                        }
                    } else {
                        // 存在一个 本轮未播放广告
                        videoAd = currentRoundUnviewedAds.get(0);
                        if (debug) {
                            LogUtil.d("VideoAd", "\u9009\u62e9\u4e86\u672c\u8f6e\u672a\u89c2\u770b\u8fc7\u7684\u552f\u4e00\u5e7f\u544a\uff1a\u9009\u4e2d\u7684\u5e7f\u544aid = " + videoAd.getType() + "_" + videoAd.getId());
                        }
                    }
                } else {
                    // Every eligible ad has been played this round, so the round is reset in
                    // memory and storage before picking among them. If both lists are empty,
                    // videoAd stays null and nothing is cached.
                    if (currentRoundViewedAds.size() > 0) {
                        // 两个列表都已排除达到次数上限的广告，此时只有本轮已观看广告，说明本轮广告已经观看完成，则重置本轮观看次序
                        mCurrentRoundViewedAds.ids.clear();
                        // Keeps the stored round in step with the in-memory ids that were just
                        // cleared.
                        mModule.clearCurrentRoundViewedAd(userId);
                        if (currentRoundViewedAds.size() > 1) {
                            // 存在多条本轮已观看广告
                            int index = new Random().nextInt(currentRoundViewedAds.size());
                            videoAd = currentRoundViewedAds.get(index);
                            if (debug) {
                                LogUtil.d("VideoAd", "\u672c\u8f6e\u5df2\u6ca1\u6709\u672a\u89c2\u770b\u8fc7\u7684\u5e7f\u544a\uff0c\u968f\u673a\u9009\u62e9\u4e86\u672c\u8f6e\u5df2\u89c2\u770b\u8fc7\u7684\u5e7f\u544a\uff1a\u9009\u4e2d\u7684\u5e7f\u544aid = " + videoAd.getType() + "_" + videoAd.getId());
                            }
                        } else {
                            // 存在1条本轮已观看广告
                            videoAd = currentRoundViewedAds.get(0);
                            if (debug) {
                                LogUtil.d("VideoAd", "\u672c\u8f6e\u5df2\u6ca1\u6709\u672a\u89c2\u770b\u8fc7\u7684\u5e7f\u544a\uff0c\u56fa\u5b9a\u9009\u62e9\u4e86\u672c\u8f6e\u5df2\u89c2\u770b\u8fc7\u7684\u5e7f\u544a\uff1a\u9009\u4e2d\u7684\u5e7f\u544aid = " + videoAd.getType() + "_" + videoAd.getId());
                            }
                        }
                    }
                }
                // The entity is saved before the download finishes; the success flag written in
                // the download callback is what later allows playback.
                if (videoAd != null) {
                    // 储存新的缓存广告实体
                    mModule.saveCachedVideoAdEntity(videoAd);
                    // 进行缓存
                    downloadVideoAd(videoAd, videoAd.getUrl(), mModule.queryVideoAdVideoCacheFile(videoAd));
                }
            }
        }
    }


    /**
     * Download of the chosen ad into its cache file. The flag is set before submission and cleared
     * in both terminal callbacks.
     */
    private void downloadVideoAd(final VideoAdEntity willCachedVideo, final String videoUrl, final File videoCacheFile) {
        adCaching = true;
        DownloadTask downloadTask = new DownloadTask(videoUrl, videoCacheFile, new DownloadCallback() {
            @Override
            public void onStart(long downloadId) {

            }

            @Override
            public void onDownloading(long downloadSize, long totalSize) {

            }

            @Override
            public void onSuccess(File file) {
                // 记录最后一次下载的视频已正常下载完成
                mModule.saveAdVideoCacheSucceed(willCachedVideo);
                // Cleared only after the success flag is saved, so examine never sees the flag
                // cleared while the success mark is still missing.
                adCaching = false;
            }

            @Override
            public void onFailure(int where, String status) {
                // The flag is cleared at once, and the entity and file cleanup runs on a
                // background task. The next qualifying exit can then choose again.
                adCaching = false;
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int id, Object[] objects) {
                        //清空缓存
                        mModule.cleanVideoAdCaches();
                    }
                }).postToBackground();
            }

            @Override
            public void onPrepare() {

            }
        });
        // Queues the download; examine returns without waiting for it.
        downloadTask.submit2multiTask();
    }

    /**
     * Moves a record into the current day: if its daily timestamp is from another day, the daily
     * count goes to zero and the record is saved. A null record is ignored.
     */
    private void checkViewedRecordDay(int userId, final int timestampSeconds, VideoAdViewedRecordEntity viewedRecord) {
        if (viewedRecord != null) {
            // Argument order does not matter, because the day test below is symmetric.
            boolean hasReset = checkIsNotSameDay(timestampSeconds, viewedRecord.getTodayTimestamp());
            if (hasReset) {
                // 需要重置当天播放次数
                viewedRecord.setTodayTimestamp(timestampSeconds);
                viewedRecord.setTodayViewedCount(0);
                mModule.saveViewedAd(userId, viewedRecord);
            }
        }
    }

    /**
     * 工具方法，判断时间戳是否不在一天
     *
     * @param timestampLeft  时间戳1（秒为单位）
     * @param timestampRight 时间戳2（秒为单位）
     * @return true 不在同一天
     */
    private boolean checkIsNotSameDay(int timestampLeft, int timestampRight) {
        // More than 86400 seconds apart is always a different day; for example, 0 and 90000 return
        // true without formatting.
        if (Math.abs(timestampLeft - timestampRight) > 24 * 3600) {
            return true;
        }
        // Within 24 hours, two different calendar dates are adjacent, so comparing the
        // day-of-month text (%td, from milliseconds in the default time zone) is enough. For
        // example, 23:00 on the 5th against 08:00 on the 6th gives "05" against "06", which is
        // true. Multiplying by 1000L widens to long before the multiplication.
        return !TextUtils.equals(String.format(Locale.ENGLISH, "%td", Long.valueOf(timestampLeft * 1000L)),
                String.format(Locale.ENGLISH, "%td", Long.valueOf(timestampRight * 1000L)));
    }


    /**
     * 观察用户是否观看过房间指导视频
     *
     * @param userId 用户id
     * @return true 用户已观看
     */
    public boolean queryUserViewedRoomGuideVideo(int userId) {
        // Direct read of the stored flag; nothing is cached in memory here.
        return mModule.queryHasViewedRoomGuideVideo(userId);
    }

    /**
     * 用户观看完指导视频之后，保存用户观看信息，清空房间指导视频缓存数据
     *
     * @param userId 用户id
     */
    public void saveUserViewedRoomGuideVideo(int userId) {
        // The viewed flag is saved first; after that, clearing the cache stops examineByRoomQuit
        // from requesting and downloading the guide again.
        mModule.saveHasViewedRoomGuideVideo(userId);
        // 清空缓存
        mModule.cleanRoomGuideVideoCaches();
    }

    /**
     * 查询当前是否缓存了房间指导视频，有缓存则返回缓存的实体与视频、封面文件
     *
     * @return 返回值为null时，指代未缓存房间指导视频或缓存未下载完成
     * 反之返回实体类Pair，后两项为视频、封面文件
     */
    public Pair<SingVideoEntity, File, File> queryHasCachedRoomGuideVideo() {
        // No saved guide entity means nothing is cached.
        SingVideoEntity singVideoEntity = mModule.queryCachedRoomVideoGuideEntity();
        if (singVideoEntity == null) {
            return null;
        }
        // The video id doubles as the MD5 key that names the cache files and the success flags.
        String videoMd5 = singVideoEntity.getVideoId();
        // Readiness is judged by the video's success flag alone; the cover's own flag is not read
        // here.
        if (videoMd5 != null && mModule.queryRoomVideoGuideCacheSucceed(videoMd5)) {
            // 当前有缓存且缓存已完成，返回缓存实体、视频文件、封面文件的对象
            File videoCache = mModule.queryRoomVideoGuideCacheFile(videoMd5);
            File coverCache = mModule.queryRoomVideoGuideCoverCacheFile(videoMd5);
            // Returns the entity, the video file and the cover file in that order.
            return new Pair<>(singVideoEntity, videoCache, coverCache);
        }
        return null;
    }

    /**
     * 根据请求的配置，决定是否对房间指导视频进行缓存
     *
     * @param config 服务器下发的配置
     */
    private void examine(V2ApiConfigResponseEntity config) {
        // Three outcomes: no valid guide clears the cache; an uncached or damaged guide is
        // downloaded again; a cached guide whose files exist and whose hash matches is left alone.
        SingVideoEntity singVideoEntity = config.getSingVideo();
        // Both a null entity and one failing assertSelfNonNull count as no valid guide.
        if (singVideoEntity != null && singVideoEntity.assertSelfNonNull()) {
            // 如果配置的视频指导实体存在，则进行以下流程
            String curVideoMd5 = singVideoEntity.getVideoId();
            String curVideoUrl = singVideoEntity.getUrl();
            // No success flag for this id, so any older guide's cache is cleared and this one is
            // saved and downloaded.
            if (!mModule.queryRoomVideoGuideCacheSucceed(curVideoMd5)) {
                // 配置的视频未缓存完成，清除视频相关缓存，下载新的视频和封面
                mModule.cleanRoomGuideVideoCaches();
                // 保存当前缓存实体
                mModule.saveCachedRoomVideoGuideEntity(singVideoEntity);
                // 开始下载视频和图片
                String curCoverUrl = singVideoEntity.getCover();
                downloadRoomGuideVideo(curVideoUrl, curCoverUrl, curVideoMd5);
            } else {
                // 配置的视频已缓存，检查文件是否发生了改变，进行md5校验
                File videoFile = mModule.queryRoomVideoGuideCacheFile(curVideoMd5);
                File coverFile = mModule.queryRoomVideoGuideCoverCacheFile(curVideoMd5);
                // The success flag alone is not trusted; if either file has been deleted, both are
                // fetched again.
                if (!videoFile.exists() || !coverFile.exists()) {
                    // 文件不存在，重新开始缓存
                    // 更新状态
                    mModule.cleanRoomGuideVideoCaches();
                    // 保存当前缓存实体
                    mModule.saveCachedRoomVideoGuideEntity(singVideoEntity);
                    // 重新下载视频和图片
                    String curCoverUrl = singVideoEntity.getCover();
                    downloadRoomGuideVideo(curVideoUrl, curCoverUrl, curVideoMd5);
                } else {
                    // 文件存在，进行MD5校验
                    HashUtils hashUtils = new HashUtils();
                    // Only the video file is hashed against the id; the cover is checked for
                    // existence only.
                    boolean md5Identical = hashUtils.md5FileCheck(curVideoMd5, videoFile);
                    // A mismatch means an incomplete or altered file, so the guide is cleared and
                    // downloaded again.
                    if (!md5Identical) {
                        // md5不同，视频文件可能下载不完整或被篡改，重新下载视频文件
                        // 更新状态
                        mModule.cleanRoomGuideVideoCaches();
                        // 保存当前缓存实体
                        mModule.saveCachedRoomVideoGuideEntity(singVideoEntity);
                        // 重启下载视频和图片
                        String curCoverUrl = singVideoEntity.getCover();
                        downloadRoomGuideVideo(curVideoUrl, curCoverUrl, curVideoMd5);
                    }
                }
            }
        } else {
            // 配置中没有有效的视频指导，清空缓存
            mModule.cleanRoomGuideVideoCaches();
        }
    }

    /**
     * 下载房间指导视频及其封面
     * 下载完成后更新缓存状态
     *
     * @param videoUrl 视频下载路径
     * @param coverUrl 封面下载路径
     * @param videoMd5 视频的MD5信息
     */
    private void downloadRoomGuideVideo(String videoUrl, final String coverUrl, final String videoMd5) {
        // Set before the first download so the config request in examineByRoomQuit is skipped
        // while it runs.
        roomVideoGuideCaching = true;
        // 获取视频缓存文件对象
        final File videoCacheFile = mModule.queryRoomVideoGuideCacheFile(videoMd5);
        // 新建下载任务，下载视频文件
        new DownloadTask(videoUrl, videoCacheFile, new DownloadCallback() {
            @Override
            public void onStart(long downloadSize) {

            }

            @Override
            public void onDownloading(long progress, long downloadSize) {

            }

            @Override
            public void onSuccess(File file) {
                // 标记视频下载成功
                mModule.saveRoomVideoGuideCacheSucceed(videoMd5);
                // 新建下载任务，下载封面图片文件
                final File coverCacheFile = mModule.queryRoomVideoGuideCoverCacheFile(videoMd5);
                // The cover is downloaded only after the video succeeds. The video's success flag
                // is already saved at this point, so queryHasCachedRoomGuideVideo can report the
                // guide ready before the cover arrives.
                new DownloadTask(coverUrl, coverCacheFile, new DownloadCallback() {
                    @Override
                    public void onStart(long downloadSize) {

                    }

                    @Override
                    public void onDownloading(long progress, long downloadSize) {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // 图片下载成功，标记当前视频缓存全部完成
                        roomVideoGuideCaching = false;
                        // 标记图片缓存成功
                        mModule.saveRoomVideoGuideCoverCacheSucceed(videoMd5);
                    }

                    @Override
                    public void onFailure(int where, String status) {
                        // 标记缓存过程失败,清除现有缓存状态
                        roomVideoGuideCaching = false;
                        // Cleanup runs on a background task, away from the download callback.
                        new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int id, Object[] objects) {
                                //清空缓存
                                mModule.cleanRoomGuideVideoCaches();
                            }
                        }).postToBackground();
                    }

                    @Override
                    public void onPrepare() {

                    }
                }).submit2multiTask();
            }

            // A failed video download never starts the cover download; the flag is cleared and the
            // guide cache wiped.
            @Override
            public void onFailure(int where, String status) {
                // 标记缓存过程失败,清除现有缓存状态
                roomVideoGuideCaching = false;
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int id, Object[] objects) {
                        //清空缓存
                        mModule.cleanRoomGuideVideoCaches();
                    }
                }).postToBackground();
            }

            @Override
            public void onPrepare() {

            }
        }).submit2multiTask();
    }


    /**
     * Holds three values despite its name: the guide entity, the video file and the cover file
     * returned by queryHasCachedRoomGuideVideo.
     */
    public static class Pair<A, B, C> {

        public final A first;
        public final B second;
        public final C third;

        public Pair(A first, B second, C third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

}
