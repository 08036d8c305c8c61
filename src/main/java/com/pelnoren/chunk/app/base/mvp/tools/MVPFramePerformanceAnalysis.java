/*
 * Measures how long each lifecycle step of an observed object takes. appendPoint stamps the
 * current time under a point key, and a later releasePoint for the same key computes the elapsed
 * milliseconds and logs them at a level chosen by three thresholds. Calls must come in
 * append-then-release pairs per point. The object is held only weakly and is used just for its
 * class name in log lines.
 */
package com.pelnoren.chunk.app.base.mvp.tools;

import android.util.SparseLongArray;

import androidx.annotation.IntDef;

import com.pelnoren.chunk.app.utils.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * MVP框架性能分析专用工具，
 * 一方面，设置关键点统计耗时消耗；
 * 另一方面，可在此加入一系列的监控耗时逻辑
 */
public class MVPFramePerformanceAnalysis {

    /**
     * Point keys into the timestamp array; the values are also the switch cases in findPointName,
     * so a new point needs a case there or its log shows #unknown().
     */
    public static final int POINT_ON_I_VIEW_RECEIVED_INTENT = 0;
    public static final int POINT_ON_I_VIEW_CREATED = 1;
    public static final int POINT_ON_I_VIEW_STARTED = 2;
    public static final int POINT_ON_I_VIEW_RESTARTED = 3;
    public static final int POINT_ON_I_VIEW_RESUMED = 4;
    public static final int POINT_ON_I_VIEW_PAUSED = 5;
    public static final int POINT_ON_I_VIEW_STOPPED = 6;
    public static final int POINT_ON_I_VIEW_DESTROYED = 7;
    public static final int POINT_ON_I_VIEW_RECEIVED_NEW_INTENT = 8;

    @IntDef(value = {POINT_ON_I_VIEW_RECEIVED_INTENT,
            POINT_ON_I_VIEW_CREATED,
            POINT_ON_I_VIEW_STARTED,
            POINT_ON_I_VIEW_RESTARTED,
            POINT_ON_I_VIEW_RESUMED,
            POINT_ON_I_VIEW_PAUSED,
            POINT_ON_I_VIEW_STOPPED,
            POINT_ON_I_VIEW_DESTROYED,
            POINT_ON_I_VIEW_RECEIVED_NEW_INTENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DebugAnalysisPoint {
    }

    //各级耗时阈值
    private static final long INFO_TIME_RANGE = 5;
    /**
     * Compared with a strict greater-than in releasePoint, so exactly 10ms logs at info, exactly
     * 50ms at debug, and 5ms or less logs nothing.
     */
    private static final long DEBUG_TIME_RANGE = 10;
    private static final long ERROR_TIME_RANGE = 50;

    /**
     * Weak so the analyser does not keep the observed object alive; once it is collected,
     * releasePoint still clears the point but logs nothing.
     */
    private final WeakReference<Object> mReference;
    /**
     * Created lazily on the first appendPoint; maps each point to its start time in milliseconds,
     * so only one measurement per point can be open.
     */
    private SparseLongArray mDebugAnalysisPoint;

    public MVPFramePerformanceAnalysis(Object object) {
        this.mReference = new WeakReference<>(object);
    }


    /**
     * 设置分析点
     *
     * @param point
     */
    public void appendPoint(@DebugAnalysisPoint int point) {
        if (mDebugAnalysisPoint == null) {
            mDebugAnalysisPoint = new SparseLongArray();
        }
        // Appending a point that is already open replaces its start time, so only the latest
        // append is measured.
        mDebugAnalysisPoint.append(point, System.currentTimeMillis());
    }

     /**
     * 释放分析点；
     * 分三级输出
     * 1.耗时超过5ms则打印info日志
     * 2.耗时超过10ms则打印debug日志
     * 3.耗时超过50ms则打印error日志
     *
     * @param point
     */
    public void releasePoint(@DebugAnalysisPoint int point) {
        SparseLongArray debugAnalysisPoint = mDebugAnalysisPoint;
        if (debugAnalysisPoint != null) {
            // -1 marks a point that was never appended or was already released; such a call does
            // nothing, which makes a second release of the same point a no-op.
            long timeInfo = debugAnalysisPoint.get(point, -1);
            if (timeInfo != -1) {
                // Removed before logging so the point can be appended again on the next lifecycle
                // pass.
                debugAnalysisPoint.delete(point);
                long currentTime = System.currentTimeMillis();
                timeInfo = currentTime - timeInfo;

                Object object = mReference.get();
                if (object != null) {
                    // Checked from the highest threshold down so each measurement gives at most
                    // one log line; e.g. start 1000, now 1030 gives 30ms, which fails > 50 and
                    // passes > 10, so it goes to debug.
                    if (timeInfo > ERROR_TIME_RANGE) {
                        LogUtil.e("MVPAnalysis", "[" + object.getClass().getSimpleName() +
                                "] used " + timeInfo + "ms in its" + findPointName(point) + " lifeCycle, check it!");
                    } else if (timeInfo > DEBUG_TIME_RANGE) {
                        LogUtil.d("MVPAnalysis", "[" + object.getClass().getSimpleName() +
                                "] used " + timeInfo + "ms in" + findPointName(point));
                    } else if (timeInfo > INFO_TIME_RANGE) {
                        LogUtil.i("MVPAnalysis", "[" + object.getClass().getSimpleName() +
                                "] used " + timeInfo + "ms in" + findPointName(point));
                    }
                }
            }
        }
    }

    private String findPointName(@DebugAnalysisPoint int point) {
        String name = "#unknown()";
        switch (point) {
            case POINT_ON_I_VIEW_RECEIVED_INTENT:
                name = "#onIViewReceivedIntent()";
                break;
            case POINT_ON_I_VIEW_CREATED:
                name = "#onIViewCreated()";
                break;
            case POINT_ON_I_VIEW_STARTED:
                name = "#onIViewStarted()";
                break;
            case POINT_ON_I_VIEW_RESTARTED:
                name = "#onIViewRestarted()";
                break;
            case POINT_ON_I_VIEW_RESUMED:
                name = "#onIViewResumed()";
                break;
            case POINT_ON_I_VIEW_PAUSED:
                name = "#onIViewPaused()";
                break;
            case POINT_ON_I_VIEW_STOPPED:
                name = "#onIViewStopped()";
                break;
            case POINT_ON_I_VIEW_DESTROYED:
                name = "#onIViewDestroyed()";
                break;
            case POINT_ON_I_VIEW_RECEIVED_NEW_INTENT:
                name = "#onIViewReceivedNewIntent()";
                break;
        }
        return name;
    }
}
