/*
 * Measures round-trip time to a host on a fixed interval and, when results look bad, to a second
 * verify host too, reporting both to an IPingCallback. start() launches a result thread and a ping
 * worker thread, each with its own looper; once both are prepared, the result thread ticks every
 * interval. Each tick reports the values the workers stored since the previous tick, resets them,
 * and sends each worker a ping message stamped with the tick time. Workers do the blocking DNS
 * lookup and ICMP ping through their own Core and write host and value back into shared fields.
 * pingStartTimeMillis tags each start, so threads from a superseded start quit themselves.
 */
package com.net.ping;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class Ping {

    private static final int PING_TYPE_NORMAL = 1;
    private static final int PING_TYPE_VERIFY = 2;

    private final IPingCallback callback;
    private HandlerThread resultHandlerThread;
    private HandlerThread mWorkHandlerThread;
    private HandlerThread mVerifyWorkHandlerThread;
    private PingHandler mPingWorkHandler;
    private PingHandler mVerifyPingWorkHandler;
    private ResultHandler resultHandler;
    private Looper mResultThreadLooper;
    private Looper mWorkThreadLooper;


    private String networkPingHost;
    private String verifyPingHost;
    /**
     * Written by the normal worker and read by the result thread; reset at every tick, so a ping
     * not finished by the next tick is reported as PING_OVER_TIME.
     */
    private volatile int netWorkPingVal = ErrorConfig.PING_OVER_TIME;
    /**
     * Holds NOT_PING while no verify thread exists, otherwise the verify worker's last result.
     */
    private volatile int verifyPingVal = ErrorConfig.NOT_PING;


    private String verifyUrl;
    private String url;
    /**
     * Tick period in milliseconds; also handed to Core, which uses it when opening the socket.
     */
    private int interval;
    /**
     * A network value above this, or any negative value, starts verification.
     */
    private int triggerPing;
    /**
     * Positive network values below this raise stable; other positive values lower it.
     */
    private int closePing;
    private int maxStable;
    /**
     * Counts good ticks while verifying; once it exceeds maxStable, verification stops.
     */
    private int stable;


    /**
     * Tag of the current run, or -1 after stop(); thread callbacks compare their captured value
     * with it to detect a stop or a newer start.
     */
    private volatile long pingStartTimeMillis;

    public Ping(final IPingCallback callback) {
        this.callback = callback;
    }

    public void start(int interval, int triggerPing, int closePing, int maxStable, String verifyUrl, final String url) {
        // Tearing down first also sets the tag to -1 before the new tag is written, so threads of
        // the old run see a mismatch.
        stop();

        final long currentTimeMillis = System.currentTimeMillis();
        this.pingStartTimeMillis = currentTimeMillis;
        startResultHandler(currentTimeMillis);

        this.verifyUrl = verifyUrl;
        this.maxStable = maxStable;
        this.interval = interval;
        this.triggerPing = triggerPing;
        this.closePing = closePing;
        this.url = url;
        // The worker thread starts only after the settings are stored, so the PingHandler built
        // once both loopers are ready sees this url.
        startPing(currentTimeMillis);
    }

    private void startResultHandler(final long currentTimeMillis) {
        // Skipped while a result thread exists; stop() clears the field, so each start after a
        // stop gets a fresh thread.
        if (resultHandlerThread == null) {
            resultHandlerThread = new HandlerThread("NetPingQueue") {
                @Override
                protected void onLooperPrepared() {
                    // Only the run that created this thread may publish its looper; a stale thread
                    // quits instead.
                    if (currentTimeMillis == Ping.this.pingStartTimeMillis) {
                        Ping.this.mResultThreadLooper = getLooper();
                        Ping.this.checkAllThreadPreparedAndStartPing();
                    } else {
                        // quitSafely still runs messages already due and drops delayed ones; below
                        // ECLAIR neither call is made.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                            quitSafely();
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                            quit();
                    }
                }
            };
            try {
                resultHandlerThread.start();
            } catch (IllegalThreadStateException e) {
            }
        }
    }

    private void stopResultHandler() {
        mResultThreadLooper = null;
        HandlerThread thread = resultHandlerThread;
        resultHandlerThread = null;
        ResultHandler handler = resultHandler;
        resultHandler = null;
        // Removing pending ticks ends the onResultHandler loop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (null != thread) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                thread.quitSafely();
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                thread.quit();
        }
    }

    private void startPing(final long currentTimeMillis) {
        mWorkHandlerThread = new HandlerThread("NetPing") {
            @Override
            protected void onLooperPrepared() {
                if (currentTimeMillis == Ping.this.pingStartTimeMillis) {
                    Ping.this.mWorkThreadLooper = getLooper();
                    Ping.this.checkAllThreadPreparedAndStartPing();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        quitSafely();
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                        quit();
                }
            }
        };
        mWorkHandlerThread.start();
    }

    private void stopPing() {
        // Fields are nulled before teardown, and startPingTaskSafely skips a null handler.
        PingHandler workHandler = mPingWorkHandler;
        mPingWorkHandler = null;
        if (null != workHandler) {
            workHandler.removeCallbacksAndMessages(null);
            // Closes the Core socket and drops the Ping reference, so a message handled later
            // returns without touching Ping.
            workHandler.release();
        }
        mWorkThreadLooper = null;
        HandlerThread thread = mWorkHandlerThread;
        mWorkHandlerThread = null;
        if (null != thread) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                thread.quitSafely();
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                thread.quit();
        }
    }


    public void stop() {
        // Set first, so any thread still preparing its looper quits.
        this.pingStartTimeMillis = -1;
        stopResultHandler();
        stopPing();
        stopVerifyPing();
        stable = 0;
    }

    private void startVerify(final long currentTimeMillis) {
        // Runs only with a verify URL, and only while no verify thread exists; further bad ticks
        // reuse the running thread.
        if (!TextUtils.isEmpty(verifyUrl) && mVerifyWorkHandlerThread == null) {
            mVerifyWorkHandlerThread = new HandlerThread("NetPingV") {
                @Override
                protected void onLooperPrepared() {
                    // The -1 check matters because the captured value was read from the field:
                    // after stop() both sides are -1 and would otherwise match.
                    if (currentTimeMillis != -1 && currentTimeMillis == Ping.this.pingStartTimeMillis) {
                        // Until this looper is prepared the handler stays null, and
                        // startPingTaskSafely skips the verify ping.
                        mVerifyPingWorkHandler = new PingHandler(getLooper(), Ping.this, verifyUrl, PING_TYPE_VERIFY);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                            quitSafely();
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                            quit();
                    }
                }
            };
            mVerifyWorkHandlerThread.start();
        }
    }

    private void stopVerifyPing() {
        PingHandler workHandler = mVerifyPingWorkHandler;
        mVerifyPingWorkHandler = null;
        if (null != workHandler) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.release();
        }
        HandlerThread thread = mVerifyWorkHandlerThread;
        mVerifyWorkHandlerThread = null;
        if (null != thread) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                thread.quitSafely();
            else
                thread.quit();
        }
    }


    /**
     * Called from both threads' onLooperPrepared in either order; only the caller that sees both
     * loopers builds the handlers, and the resultHandler check limits that to once per run. The
     * first tick comes one interval later.
     */
    private synchronized void checkAllThreadPreparedAndStartPing() {
        if (mWorkThreadLooper != null && mResultThreadLooper != null) {
            if (resultHandler == null) {
                resultHandler = new ResultHandler(mResultThreadLooper, this);
                mPingWorkHandler = new PingHandler(mWorkThreadLooper, this, url, PING_TYPE_NORMAL);
                startLoopResultTaskSafely(resultHandler, interval);
            }
        }
    }

    private static final class PingHandler extends Handler {
        /**
         * Each worker owns its Core, so the normal and verify sockets stay separate.
         */
        private final Core CORE;
        private final String URL;
        private final int PING_TYPE;
        /**
         * Tick time of the latest request, written by the result thread before the message is
         * queued.
         */
        private volatile long mTimestamp;
        private final WeakReference<Ping> REFERENCE;
        /**
         * Resolved IPv4 address, cached across ticks while pings succeed; null forces a new
         * lookup.
         */
        private String mHost;

        PingHandler(Looper looper, Ping ping, String url, int pingType) {
            super(looper);
            REFERENCE = new WeakReference<>(ping);
            URL = url;
            PING_TYPE = pingType;
            CORE = new Core();
        }

        @Override
        public void handleMessage(Message msg) {
            Ping ping = REFERENCE.get();
            if (null != ping) {
                // Snapshot of the tick this run serves; if a newer tick restamps the handler while
                // the lookup or ping blocks, this result is dropped and the queued newer message
                // does the work.
                final long tempTimestamp = this.mTimestamp;
                if (mHost == null) {
                    // A failed lookup leaves null, which Core.ping turns into
                    // IP_RESOLUTION_FAILURE.
                    mHost = CORE.getHostAddress(URL);
                }
                if (tempTimestamp != mTimestamp) {
                    mHost = null;
                    return;
                }
                final int pingVal = CORE.ping(mHost, ping.interval);
                if (tempTimestamp != mTimestamp) {
                    // A value of zero or an error code clears the cached host, so the next tick
                    // resolves the URL again.
                    if (pingVal <= 0) {
                        mHost = null;
                    }
                    return;
                }
                // The result thread reads these fields at the next tick.
                if (PING_TYPE == PING_TYPE_NORMAL) {
                    ping.networkPingHost = mHost;
                    ping.netWorkPingVal = pingVal;
                } else {
                    ping.verifyPingHost = mHost;
                    ping.verifyPingVal = pingVal;
                }
                if (pingVal <= 0) {
                    mHost = null;
                }

            }
        }

        void release() {
            REFERENCE.clear();
            CORE.close();
        }
    }

    /**
     * Runs every interval on the result thread. It reports the last values, resets the values the
     * next round must fill in, then starts that ping round on both workers and schedules itself
     * again.
     */
    private void onResultHandler() {
        // Both values are read once, so the callback and the trigger test see the same numbers.
        final int val = netWorkPingVal;
        final int verifyVal = verifyPingVal;
        onResultCallback(networkPingHost, val, verifyPingHost, verifyVal);
        // Example with triggerPing 200: 250 or PING_OVER_TIME (-1001) starts verification, 150
        // does not. The first tick of a run precedes any ping, so it reports what the fields hold,
        // initially PING_OVER_TIME.
        if (val > triggerPing || val < 0) {
            // ping 不可信 开启验证
            startVerify(pingStartTimeMillis);
        }
        // Reset before the new round, so a worker that misses the next tick shows as a timeout.
        netWorkPingVal = ErrorConfig.PING_OVER_TIME;
        // NOT_PING tells onResultCallback that verification is not running; with a verify thread,
        // PING_OVER_TIME plays the timeout role.
        if (null == mVerifyWorkHandlerThread) {
            verifyPingVal = ErrorConfig.NOT_PING;
        } else {
            verifyPingVal = ErrorConfig.PING_OVER_TIME;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Both workers get the same stamp and compare against it to detect a newer tick.
        startPingTaskSafely(mPingWorkHandler, currentTimeMillis);
        startPingTaskSafely(mVerifyPingWorkHandler, currentTimeMillis);
        // Rescheduling last spaces ticks one interval apart after this tick's work.
        startLoopResultTaskSafely(resultHandler, interval);
    }

    private void onResultCallback(String networkHost, int networkValue, String verifyHost, int verifyValue) {
        IPingCallback callback = this.callback;
        // While verifying, a tick in which either value is NOT_PING is dropped without a callback.
        if (null != mVerifyWorkHandlerThread) {
            int valStat = networkValue;
            int verifyStat = verifyValue;
            if (valStat == ErrorConfig.NOT_PING || verifyStat == ErrorConfig.NOT_PING) {
                return;
            }
            // Example with closePing 100 and maxStable 3: four ticks under 100 bring stable to 4,
            // above 3, so verification stops and stable returns to 0; a tick at 100 or more in
            // between lowers it by one, never below 0.
            if (valStat > 0) {
                if (valStat < closePing) {
                    stable++;
                } else if (stable > 0) {
                    stable--;
                }
                if (maxStable < stable) {
                    stopVerifyPing();
                    stable = 0;
                }
            }
            // Still reports this tick's verify value even if verification was just stopped.
            if (null != callback) {
                callback.onPingResult(networkHost, networkValue, verifyHost, verifyValue);
            }
        } else if (null != callback) {
            // Without a verify thread the verify value is reported as NOT_PING, whatever the field
            // holds.
            callback.onPingResult(networkHost, networkValue, verifyHost, ErrorConfig.NOT_PING);
        }
    }

    private void startLoopResultTaskSafely(final Handler handler, final long delayTime) {
        if (null != handler) {
            handler.sendEmptyMessageDelayed(-1, delayTime);
        }
    }

    private static final class ResultHandler extends Handler {
        private final WeakReference<Ping> reference;

        ResultHandler(Looper looper, Ping ping) {
            super(looper);
            reference = new WeakReference<>(ping);
        }

        @Override
        public void handleMessage(Message msg) {
            // If Ping is gone, no next tick is scheduled and the loop ends.
            final Ping ping = reference.get();
            if (null != ping) {
                ping.onResultHandler();
            }
        }

        void release() {
            reference.clear();
        }
    }

    private void startPingTaskSafely(PingHandler handler, long timestamp) {
        if (null != handler) {
            // The stamp is set before queuing, so a run still in progress on the worker sees the
            // newer tick.
            handler.mTimestamp = timestamp;
            handler.sendEmptyMessage(-1);
        }
    }
}
