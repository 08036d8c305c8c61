/*
 * Wraps the platform MediaPlayer so that one MediaInterface receives prepare, buffering, progress,
 * completion, seek and error events, with times in whole seconds. The constructor rewrites the URL
 * for old API levels, sets the data source and installs its listeners, and callers then prepare
 * and start it as with any MediaPlayer. While it plays, a main-looper Handler re-posts a task
 * every 500 ms to report the position. start, pause, completion, error and destroy start or stop
 * that task. Most overridden playback calls catch IllegalStateException instead of throwing it;
 * prepareAsync logs it and rethrows.
 */
package com.pelnoren.chunk.controller.activity.vocal.model;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimerTask;

import party.xlog.android.sdk.LogApi;

public class VocalMediaPlayer extends MediaPlayer {

    /**
     * Receives the forwarded events. Each forwarding listener checks it for null, so events are
     * dropped until it is set and after destroy clears it.
     */
    private MediaInterface mediaInterface;
    /**
     * Holds the URL after the https-to-http rewrite for API 20 and below. It is also sent in error
     * reports, with "unknown url" used when it is null.
     */
    private final String url;
    /**
     * Main-looper handler that runs the progress task. It is created in initMedia and set to null
     * by destroy; after that the timer can no longer start or re-post.
     */
    private Handler handler;
    /**
     * Used only as a Runnable for the handler. startTimer replaces it on each call and stopTimer
     * clears it.
     */
    private TimerTask timerTask;

    public VocalMediaPlayer(String url) {
        this(url, null);
    }

    public VocalMediaPlayer(String url, Surface surface) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && url != null && url.startsWith("https://")) {
            this.url = url.replaceFirst("https://", "http://");
        } else {
            this.url = url;
        }
        initMedia(surface);
    }

    public void setMediaInterface(MediaInterface mediaInterface) {
        this.mediaInterface = mediaInterface;
    }

    /**
     * Stops the timer first, while handler is still set so that the pending callback can be
     * removed. It then drops handler and mediaInterface so that no more events reach the old
     * listener.
     */
    public void destroy() {
        stopTimer();
        handler = null;
        mediaInterface = null;
        // reset and then release run in turn on a new thread; any exception in reset is only
        // logged.
        resets();
        setOnPreparedListener(null);
        setOnBufferingUpdateListener(null);
        setOnCompletionListener(null);
        setOnErrorListener(null);
        setOnInfoListener(null);
        setOnSeekCompleteListener(null);
    }

    /**
     * Applies the same API 20 https-to-http rewrite as the constructor, so a path set later is
     * treated the same way; a null or empty path passes through unchanged. Any exception is logged
     * and swallowed, so callers get no signal from this method.
     */
    @Override
    public void setDataSource(String path) {
        try {
            super.setDataSource(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH &&
                    !TextUtils.isEmpty(path) && path.startsWith("https://")
                    ? path.replaceFirst("https://", "http://") : path);
        } catch (Exception exception) {
            LogUtil.e(getClass().getName(), exception.getMessage());
        }
    }

    /**
     * With a surface, video is rendered to it; without one, the player is set to the music audio
     * stream. The handler is created here, after the data source is set.
     */
    private void initMedia(Surface surface) {
        setDataSource(url);
        if (surface != null) {
            setSurface(surface);
        } else {
            CommonUtils.setMediaPlayerAudioStreamType(this, AudioManager.STREAM_MUSIC);
        }

        handler = new Handler(Looper.getMainLooper());
        setOnPreparedListener(mp -> {
            LogUtil.d("VocalMediaPlayer", "initMedia.setOnPreparedListener");
            if (mediaInterface != null) {
                // Duration in milliseconds becomes whole seconds rounded up: 61500 ms gives 62 and
                // 60000 ms gives 60.
                mediaInterface.onPrepared((int) Math.ceil(mp.getDuration() / 1000d), mp.getVideoWidth(), mp.getVideoHeight());
            }
        });
        setOnBufferingUpdateListener((mp, percent) -> {
            if (mediaInterface != null) {
                mediaInterface.onBuffer(percent);
            }
        });
        setOnCompletionListener(mp -> {
            LogUtil.d("VocalMediaPlayer", "onCompletion");
            if (mediaInterface != null) {
                // Reports the final position before onComplete, so the listener sees the end even
                // though the last timer tick may have come up to 500 ms earlier.
                mediaInterface.onUpdateProgress((int) Math.ceil(VocalMediaPlayer.this.getCurrentPosition() / 1000d));
                mediaInterface.onComplete();
            }
            stopTimer();

            // On API 22 (LOLLIPOP_MR1) and below, a looping player is restarted here. start also
            // restarts the progress timer that stopTimer just stopped.
            if (isLooping() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                start();
            }
        });
        // Maps what and extra to labels, passes them to error as "what : extra", and reports the
        // codes and URL through LogApi. For example, what=100 with extra=-1004 pairs the
        // server-died label with the I/O label. Returning true marks the error as handled, so the
        // platform does not then call the completion listener.
        setOnErrorListener((mp, what, extra) -> {
            stopTimer();
            String whatMsg = "";
            String extraMsg = "";
            switch (what) {
                case 1:   //MEDIA_ERROR_UNKNOWN
                    whatMsg = "未知";
                    break;
                case 100: //MEDIA_ERROR_SERVER_DIED
                    whatMsg = "播放器宕机，建议重新实例化";
                    break;
                default:
                    whatMsg = "无法解析的what类型";
                    break;
            }
            switch (extra) {
                case -110: //MEDIA_ERROR_TIMED_OUT
                    extraMsg = "操作耗时过长";
                    break;
                case -1004://MEDIA_ERROR_IO
                    extraMsg = "本地文件或联网操作错误";
                    break;
                case -1007: //MEDIA_ERROR_MALFORMED
                    extraMsg = "字节流格式不符合标准";
                    break;
                case -1010: //MEDIA_ERROR_UNSUPPORTED
                    extraMsg = "字节流格式符合标准，media framework 不支持解码";
                    break;
                case Integer.MIN_VALUE: //MEDIA_ERROR_SYSTEM
                    extraMsg = "未知低等级系统错误";
                    break;
                default:
                    extraMsg = "无法解析的extra类型";
                    break;
            }
            LogUtil.d("VocalMediaPlayer", "onError   what = [" + what + "], extra = [" + extra + "]  中文转换 what："
                    + whatMsg + "    extra： " + extraMsg);
            if (mediaInterface != null) {
                mediaInterface.error(what, extra, String.format(Locale.getDefault(), "%s : %s", whatMsg, extraMsg));
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("MediaPlayer", "1");
            params.put("error code", what);
            params.put("extra", extra);
            params.put("url", null == url ? "unknown url" : url);
            LogApi.ins().report("Vocal", params);
            return true;
        });
        // Only logs a label for the info code. Returning false leaves the info unhandled, and
        // nothing reaches mediaInterface.
        setOnInfoListener((mp, what, extra) -> {
            String mOnInfoWhat = "";
            switch (what) {
                case MEDIA_INFO_UNKNOWN:
                    mOnInfoWhat = "未知播放器错误";
                    break;
                case MEDIA_INFO_VIDEO_RENDERING_START:
                    mOnInfoWhat = "视频第一帧图像";
                    break;
                case MEDIA_INFO_BUFFERING_START:
                    mOnInfoWhat = "开始获取更多buffer数据";
                    break;
                case MEDIA_INFO_BUFFERING_END:
                    mOnInfoWhat = "结束获取更多buffer数据速";
                    break;
                case MEDIA_INFO_BAD_INTERLEAVING:
                    mOnInfoWhat = "坏的交叉";
                    break;
                case MEDIA_INFO_NOT_SEEKABLE:
                    mOnInfoWhat = "无法seekTo操作";
                    break;
                case MEDIA_INFO_METADATA_UPDATE:
                    mOnInfoWhat = "新的metadata";
                    break;
                case MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    mOnInfoWhat = "字符轨迹不支持";
                    break;
                case MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    mOnInfoWhat = "读取字幕超时";
                    break;
                case MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    mOnInfoWhat = "视频解码速率过低";
                    break;
                case 703: //MEDIA_INFO_NETWORK_BANDWIDTH
                    mOnInfoWhat = "测试网络速度";
                    break;
                default:
                    mOnInfoWhat = "无法解析的what类型";
                    break;
            }
            LogUtil.d("VocalMediaPlayer", "onInfo   what = [" + what + "], extra = [" + extra + "]  中文详解： " + mOnInfoWhat);
            return false;
        });
        setScreenOnWhilePlaying(true);
        setOnSeekCompleteListener(mp -> {
            if (mediaInterface != null) {
                mediaInterface.onSeekComplete();
            }
        });
    }

    /**
     * Removes any pending callback of the previous task before creating a new one, so a repeated
     * start replaces the loop instead of adding a second one. Each run re-posts itself before
     * reporting, for example a position of 2300 ms is reported as 3.
     */
    private void startTimer() {
        LogUtil.d("VocalMediaPlayer", "startTimer--------------");
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacks(timerTask);
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.postDelayed(timerTask, 500);
                        }
                        if (mediaInterface != null) {
                            mediaInterface.onUpdateProgress((int) Math.ceil(VocalMediaPlayer.this.getCurrentPosition() / 1000d));
                        }
                    }
                };
                handler.post(timerTask);
            }
        }
    }

    /**
     * Both timer methods lock this object so that timerTask is not swapped while being removed.
     * Removing the callback is what stops the loop; cancel only marks the TimerTask, since it
     * never runs on a Timer. With handler null, nothing is removed and timerTask is kept.
     */
    private void stopTimer() {
        LogUtil.d("VocalMediaPlayer", "stopTimer--------------");
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacks(timerTask);
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
            }
        }
    }

    /**
     * The timer starts before super.start, so the first progress report is posted at once. If
     * start fails in a bad state, the timer is stopped again and the exception is swallowed
     * without logging.
     */
    @Override
    public void start() {
        try {
            startTimer();
            super.start();
        } catch (IllegalStateException exception) {
            stopTimer();
        }
    }

    @Override
    public void stop() {
        try {
            super.stop();
        } catch (IllegalStateException exception) {
            LogUtil.e(getClass().getName(), exception.getMessage());
        }
    }

    /**
     * The timer is stopped before pausing, so progress reports end even if pause throws.
     */
    @Override
    public void pause() {
        try {
            stopTimer();
            super.pause();
        } catch (IllegalStateException exception) {
            LogUtil.e(getClass().getName(), exception.getMessage());
        }
    }

    @Override
    public void seekTo(int msec) {
        try {
            super.seekTo(msec);
        } catch (IllegalStateException exception) {
            LogUtil.e(getClass().getName(), exception.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void seekTo(long msec, int mode) {
        try {
            super.seekTo(msec, mode);
        } catch (IllegalStateException exception) {
            LogUtil.e(getClass().getName(), exception.getMessage());
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            super.setSurface(surface);
        } catch (IllegalStateException exception) {
            LogUtil.e(getClass().getName(), exception.getMessage());
        }
    }

    /**
     * Unlike the other overrides, a bad state is logged and rethrown, so callers must handle
     * IllegalStateException here.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        try {
            super.prepareAsync();
        } catch (IllegalStateException exception) {
            LogUtil.e(getClass().getName(), exception.getMessage());
            throw exception;
        }
    }

    /**
     * Catches any exception, so the release at the end of the background runnable cannot throw out
     * of that thread.
     */
    @Override
    public void release() {
        try {
            super.release();
        } catch (Exception exception) {
            LogUtil.e(getClass().getName(), exception.getMessage());
        }
    }

    /**
     * Resets and then releases the player on a background thread.
     */
    private void resets() {
        new Thread(runnable).start();
    }

    /**
     * Kept in a field, so each resets call starts a new thread that runs this same instance.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                reset();
            } catch (Exception e) {
                LogUtil.e(getClass().getName(), e.getMessage());
            }
            release();
        }
    };

    /**
     * Callback contract. Each time value passed is in whole seconds rounded up from milliseconds;
     * onBuffer gets the platform's buffering percentage unchanged.
     */
    public interface MediaInterface {

        void onBuffer(int progress);

        void onPrepared(int totalTime, int videoWidth, int videoHeight);

        void onUpdateProgress(int time);

        void onComplete();

        void error(int what, int extra, String desc);

        void onSeekComplete();
    }
}
