/*
 * Decides whether a room collect hint may be shown and records each showing, counting only
 * showings since the latest 05:00 in the device's default time zone. Both public methods read the
 * current server-based time on the calling thread. Then, on a background Task, they compute the
 * window start with getAvailableTimeSeconds and reach the database through a lazily built
 * VoiceCollectDaoManager. The query reads two shown counts and posts a second Task to the UI
 * thread, which compares them with limits from the helper app instance and reports a yes/no and a
 * delay to the Callback.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.content.Context;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.database.collect.voice.VoiceCollectDaoManager;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;

import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

public final class VoiceCollectHintModule {
    /**
     * Built on first use by getDao and shared by both public methods; it stays null until a call
     * supplies a non-null context.
     */
    private volatile VoiceCollectDaoManager mDao;
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * Returns at once when callback is null; when no DAO can be built the callback is never
     * called.
     */
    public void queryRoomCollectHintShownCount(Context context, final int type, final String roomNumber, final Callback callback) {
        if (callback == null) {
            return;
        }
        final long curMsTime = TimeFormat.getServerTimeMillisByLocal();
        new Task(-1, (task, what, obj) -> {
            final int availableSeconds = getAvailableTimeSeconds(curMsTime);
            VoiceCollectDaoManager dao = getDao(context);
            if (dao != null) {
                // counts[0] is checked against the daily maximum and counts[1] against the "each"
                // maximum from the helper app instance.
                final int[] counts = dao.queryVoiceChatRoomCollectHintShowTimes(type, roomNumber, availableSeconds);
                new Task(-1, (task1, what1, obj1) -> {
                    // All three conditions must hold; for example, with a daily maximum of 3 and
                    // counts[0] of 3 the hint is not shown, since 3 > 3 is false.
                    boolean shouldShow = HelperUtils.getHelperAppInstance().isShowVoiceRoomCollectHintSwitchOn()
                            && HelperUtils.getHelperAppInstance().getDailyShowVoiceRoomCollectHintMaxCount() > counts[0]
                            && HelperUtils.getHelperAppInstance().getEachShowVoiceRoomCollectHintMaxCount() > counts[1];
                    int delaySeconds = 0;
                    if (shouldShow) {
                        delaySeconds = HelperUtils.getHelperAppInstance().getShowVoiceRoomCollectHintDelaySeconds();
                        // A negative configured delay turns the hint off and reports a delay of 0
                        // rather than the negative value.
                        if (delaySeconds < 0) {
                            shouldShow = false;
                            delaySeconds = 0;
                        }
                    }
                    // Runs on the UI thread, so the callback may touch views directly.
                    callback.onQueryRoomCollectHintShownCountSucceed(roomNumber, type, shouldShow, delaySeconds);
                }).postToUI();
            }
        }).postToBackground();
    }

    public void saveRoomCollectHintShown(Context context, final int type, final String roomNumber) {
        final long curMsTime = TimeFormat.getServerTimeMillisByLocal();
        new Task(-1, (task, what, obj) -> {
            final int availableSeconds = getAvailableTimeSeconds(curMsTime);
            VoiceCollectDaoManager dao = getDao(context);
            if (dao != null) {
                // Stored as whole seconds, the same unit as the window start passed beside it.
                int showTimeSeconds = (int) (curMsTime / 1000);
                dao.saveVoiceChatRoomCollectHintShown(type, roomNumber, showTimeSeconds, availableSeconds);
            }
        }).postToBackground();
    }

    /**
     * Returns the epoch second of the latest 05:00 at or before ms. At 03:30 the same day's 05:00
     * is later, so 86,400,000 ms are subtracted, giving the previous day's 05:00; at 09:00 the
     * result is that day's 05:00. The millisecond field is not cleared, and the division by 1000
     * drops it.
     */
    private int getAvailableTimeSeconds(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long availableMs = calendar.getTimeInMillis();
        if (ms < availableMs) {
            availableMs -= 24 * 60 * 60 * 1000;
        }
        return (int) (availableMs / 1000);
    }

    /**
     * Returns null while no instance exists and context is null; a later call with a context can
     * still create the instance.
     */
    private VoiceCollectDaoManager getDao(Context context) {
        // Double-checked lazy init. mDao is volatile, so the first read outside the lock sees a
        // fully built object once another thread has written it.
        if (mDao == null) {
            mLock.lock();
            try {
                if (mDao == null && context != null) {
                    mDao = new VoiceCollectDaoManager(context);
                }
            } finally {
                mLock.unlock();
            }
        }
        return mDao;
    }

    public interface Callback {
        void onQueryRoomCollectHintShownCountSucceed(String roomNumber,
                                                     int type,
                                                     boolean shouldCanShow,
                                                     int delaySeconds);
    }
}
