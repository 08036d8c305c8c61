/*
 * Decides whether a room's collect hint bar may be shown and records each time it is shown. The
 * query reads the server time on the caller's thread, then a background Task computes the start of
 * the current 5 AM daily window and reads the shown counts from the DAO. A second Task on the UI
 * thread checks those counts against the app's switch, limits and delay and calls back. The save
 * path uses the same window start, so a query and a save at the same moment fall in the same
 * window. Both paths share one lazily created DAO.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.content.Context;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.database.collect.normal.NormalCollectDaoManager;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;

import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 房间收藏引导条显示模块
 */

public final class RoomCollectHintModule {
    private NormalCollectDaoManager mDao;
    private final ReentrantLock mLock = new ReentrantLock();
    /**
     * 查询房间收藏引导条显示次数结果回调
     */
    public interface Callback {
        /**
         * 房间收藏引导条显示次数查询成功
         * @param roomId 房间id
         * @param roomType 房间类型
         * @param isAtLeastOneValid 是否可以显示房间收藏引导条
         * @param delaySeconds 回调中指示的延迟秒数，仅当isAtLeastOneValid为true时才使用。
         */
        void onQueryRoomCollectHintShownCountSucceed(String roomId, int roomType,
                                                     boolean isAtLeastOneValid, int delaySeconds);
    }

    /**
     * 查询房间收藏引导条显示次数
     * @param context 上下文
     * @param roomType 房间类型
     * @param roomId 房间id
     * @param callback 查询结果回调
     */
    public void queryRoomCollectHintShownCount(final Context context, final int roomType,
                                               final String roomId, final Callback callback) {
        // With no callback there is nothing to report, so no background work or database query is
        // started.
        if (callback == null) {
            return;
        }
        // Read once, before posting, so the window is based on the time of the call, not on when
        // the background task runs.
        final long serverTime = TimeFormat.getServerTimeMillisByLocal();
        new Task(-1, (task, what, args) -> {
            final int availableTime = getAvailableTimeSeconds(serverTime);
            final NormalCollectDaoManager dao = getDao(context);
            // If no DAO could be created (a null context on first use), the callback is never
            // invoked.
            if (dao != null) {
                // Index 0 is checked against the daily maximum and index 1 against the per-time
                // maximum below.
                final int[] counts = dao.queryVoiceChatRoomCollectHintShowTimes(roomType, roomId, availableTime);
                // The count query runs on the background thread, but the decision and the callback
                // run on the UI thread.
                new Task(-1, (uiTask, uiWhat, uiArgs) -> {
                    boolean canBeShown = true;
                    int delaySeconds = 0;
                    // 判断是否在开关打开的状态下
                    if (HelperUtils.getHelperAppInstance().isShowNormalRoomCollectHintSwitchOn()) {
                        // 判断每天和每次弹出次数是否达到限制
                        if (HelperUtils.getHelperAppInstance().getDailyShowNormalRoomCollectHintMaxCount()
                                > counts[0]) {
                            // Both limits use strict greater-than: with a daily maximum of 3 and
                            // counts[0] of 3, the hint is not shown.
                            if (HelperUtils.getHelperAppInstance().getEachShowNormalRoomCollectHintMaxCount()
                                    > counts[1]) {
                                // 每次的延迟取值
                                int d = HelperUtils.getHelperAppInstance().getShowNormalRoomCollectHintDelaySeconds();
                                // A negative delay turns the hint off. Zero is accepted and passed
                                // through as the delay.
                                if (d >= 0) {
                                    delaySeconds = d;
                                } else {
                                    canBeShown = false;
                                }

                            } else {
                                canBeShown = false;
                            }
                        } else {
                            canBeShown = false;
                        }
                    } else {
                        canBeShown = false;
                    }
                    // When canBeShown is false, delaySeconds stays 0.
                    callback.onQueryRoomCollectHintShownCountSucceed(roomId, roomType, canBeShown, delaySeconds);
                }).postToUI();
            }
        }).postToBackground();
    }

    /**
     * 房间收藏引导条已显示
     * @param context 上下文
     * @param roomType 房间类型
     * @param roomId 房间id
     */
    public void saveRoomCollectHintShown(final Context context, final int roomType,
                                         final String roomId) {
        final long serverTime = TimeFormat.getServerTimeMillisByLocal();
        new Task(-1, (task, what, args) -> {
            int availableTime = getAvailableTimeSeconds(serverTime);
            NormalCollectDaoManager dao = getDao(context);
            if (dao != null) {
                // The shown time is stored in whole seconds (millis / 1000, cast to int) together
                // with the window start it belongs to.
                dao.saveVoiceChatRoomCollectHintShown(roomType, roomId,
                        (int) (serverTime / 1000), availableTime);
            }
        }).postToBackground();
    }

    /**
     * 计算服务器指定时间所在统计周期的起始时间
     * @param serverTime 服务器时间戳换算成毫秒
     * @return 返回统计周期起始时间（凌晨5点）的秒数
     */
    private int getAvailableTimeSeconds(long serverTime) {
        // 每天的数据计算，当前时间（服务器时间）>= 凌晨5点则返回今天凌晨5点的时间（秒），
        // 否则返回昨天凌晨5点的时间戳（秒）
        Calendar ca = Calendar.getInstance();
        // Calendar uses the default time zone, so 5 AM here is the device's local 5 AM.
        ca.setTimeInMillis(serverTime);
        // Example: at 03:20 the date's 05:00 is later than serverTime, so a day is subtracted and
        // the previous day's 05:00 is used. At 14:00, today's 05:00 is returned.
        ca.set(Calendar.HOUR_OF_DAY, 5);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        // Milliseconds are not reset, so they carry over from serverTime. The integer division
        // below drops them.
        long time = ca.getTimeInMillis();
        if (serverTime < time) {
            time -= 24 * 60 * 60 * 1000;
        }
        return (int) (time / 1000);
    }

    /**
     * Double-checked creation under mLock, so concurrent background tasks build only one
     * NormalCollectDaoManager. A null context before the DAO exists returns null.
     */
    private NormalCollectDaoManager getDao(Context context) {
        if (mDao == null) {
            mLock.lock();
            try {
                if (mDao == null && context != null) {
                    mDao = new NormalCollectDaoManager(context);
                }
            } finally {
                mLock.unlock();
            }
        }
        return mDao;
    }
}
