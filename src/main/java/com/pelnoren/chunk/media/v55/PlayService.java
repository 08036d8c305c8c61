/*
 * Runs one shared MediaPlayer inside a started foreground service, and gives callers static entry
 * points to play, pause, resume, stop, seek, loop, configure and shut down playback. Each entry
 * point packs its request into an Intent and starts the service. onStartCommand passes the Intent
 * to a private HandlerThread, where handleMessage sends it to the matching *Implement method, so
 * player changes run in queue order on that thread. Player events return through the listener
 * methods. Results reach the caller through the static IMediaPlayerCallBack, gated by
 * readyCallBack so only events for the url last passed to play are reported.
 */
package com.pelnoren.chunk.media.v55;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.push.NotificationHelper;
import com.pelnoren.chunk.app.push.PushManager;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;
import com.pelnoren.chunk.media.v55.broadcast.AudioActionManager;
import com.mc.mediakit.R;

import party.xlog.android.sdk.LogApi;

/**
 * The service registers itself as every listener on each MediaPlayer that
 * createMediaPlayerIfNeeded builds, and as Handler.Callback it makes handleMessage the single
 * dispatcher for the worker thread.
 */
public class PlayService extends Service implements Handler.Callback, MediaPlayer.OnPreparedListener, MediaPlayer
    .OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer
    .OnBufferingUpdateListener {

    private static final String TAG      = "PlayService";
    /**
     * Message codes for the worker handler. MSG_COMMAND carries the playback actions, while
     * surface, progress, config and language messages have their own codes, so onStartCommand's
     * removal of pending MSG_COMMAND messages never drops them.
     */
    private static final int    MSG_COMMAND = 1;

    private static final int MSG_SET_SURFACE      = 2;
    private static final int MSG_UPDATE_PROGRESS  = 3;
    private static final int MSG_SET_PLAY_CONFIG  = 4;
    private static final int MSG_LANGUAGE_CHANGE  = 5;

    /**
     * ACT_ON_PREPARED never goes through startService; onPrepared builds an Intent with it and
     * posts it as MSG_COMMAND, so the start after preparation runs on the worker queue.
     */
    private static final String ACT_ON_PREPARED        = "com.dravoza.pelnoren.media.prepared";
    private static final String ACT_PLAY               = "com.dravoza.pelnoren.media.play";
    private static final String ACT_STOP               = "com.dravoza.pelnoren.media.stop";
    private static final String ACT_SET_LOOP           = "com.dravoza.pelnoren.media.loop";
    private static final String ACT_RESUME             = "com.dravoza.pelnoren.media.resume";
    private static final String ACT_PLAY_CONFIG        = "com.dravoza.pelnoren.media.play.config";
    private static final String ACT_PAUSE              = "com.dravoza.pelnoren.media.pause";
    private static final String ACT_SET_SURFACE        = "com.dravoza.pelnoren.media.surface";
    private static final String ACT_SEEK               = "com.dravoza.pelnoren.media.seek";
    private static final String ACT_STOP_SERVICE       = "com.dravoza.pelnoren.media.stopservice";

    /**
     * play puts EXTRA_SEEK_TO only when the position is above zero, so a missing extra reads back
     * as 0, meaning start from the beginning.
     */
    private static final String EXTRA_URL              = "url";
    private static final String EXTRA_LOOP             = "loop";
    private static final String EXTRA_ARG              = "arg";
    private static final String EXTRA_SURFACE          = "surface";
    private static final String EXTRA_PLAY_CONFIG      = "play_config";
    private static final String EXTRA_SEEK_TO          = "seek_to";

    /**
     * Set in onCreate and cleared in onDestroy; setSurface reaches the running instance through it
     * without an Intent and does nothing while it is null.
     */
    private static PlayService                ins;
    private        HandlerThread              handlerThread;
    private        Handler                    handler;
    private        Surface                    surface;
    /**
     * Url most recently handed to setDataSource; readyCallBack compares it with currentUrl to
     * decide whether an event belongs to the current request.
     */
    private        String                     prepareUrl;
    /**
     * Caller value from play, echoed back unchanged as the first argument of every callback.
     */
    private        String                     arg;
    /**
     * Start position in milliseconds from play; onPrepared uses it once and then resets it to 0.
     */
    private        int                        startProgress;
    private        WifiManager.WifiLock       mWifiLock;
    private        PlayConfig                 config;
    private        int                        mNotificationId;

    /**
     * Cached total length in milliseconds. play resets it to 0, and the first progress tick that
     * finds it at or below zero fills it from the player, so later ticks skip getDuration.
     */
    private volatile static int duration;

    /**
     * Holds one process-wide listener; a later call replaces it, and passing null silences every
     * report because readyCallBack checks for null.
     */
    public static void setMediaPlayerCallBack(IMediaPlayerCallBack mediaPlayerCallBack) {
        PlayService.mediaPlayerCallBack = mediaPlayerCallBack;
    }

    public interface IMediaPlayerCallBack {
        void onCompletion(String arg, String url);

        void onError(String arg, String url);

        void onPause(String arg, String url);

        void onPlaying(String arg, String url);

        void onPrepared(String arg, String url, int duration, int width, int height);

        void onProgressChanged(String arg, String url, int position, int duration);

        void onSeek(String arg, String url, boolean isSuccess);

        void onStop(String arg, String url);
    }

    private static            IMediaPlayerCallBack   mediaPlayerCallBack;
    /**
     * Static, so it outlives a single service instance; access to it is guarded by synchronizing
     * on the service object.
     */
    private static            MediaPlayer            gMediaPlayer;
    /**
     * Written by play on the caller's thread before the request is queued, so events for an older
     * url stop matching as soon as play returns.
     */
    private volatile static   String                 currentUrl;


    /**
     * Does nothing for an empty url or an absent context. For example, after play("a") then
     * play("b"), if "a" finishes preparing first, prepareUrl is "a" but currentUrl is "b", so
     * onPrepared reports nothing and onPrepareImplement does not start it.
     */
    public static void play(String url, String arg, Surface surface, int seekTo, boolean isLoop) {
        Context context = BaseApplication.getContext();
        if (context != null && !TextUtils.isEmpty(url)) {
            currentUrl = url;
            duration = 0;
            Intent intent = new Intent(context, PlayService.class);
            intent.setAction(ACT_PLAY);
            intent.putExtra(EXTRA_URL,  url);
            intent.putExtra(EXTRA_ARG, arg);
            intent.putExtra(EXTRA_LOOP, isLoop);
            if (seekTo > 0) {
                intent.putExtra(EXTRA_SEEK_TO, seekTo);
            }
            if (surface != null) {
                intent.putExtra(EXTRA_SURFACE, surface);
            }
            startPlayService(intent);
        }
    }

    /**
     * Queued as MSG_COMMAND, so it replaces any playback command still waiting in the queue.
     */
    public static void stop() {
        Context context = BaseApplication.getContext();
        if (context != null) {
            Intent intent = new Intent(context, PlayService.class);
            intent.setAction(ACT_STOP);
            startPlayService(intent);
        }
    }

    /**
     * Sends the position in milliseconds unchanged; if no player exists when the worker handles
     * it, the result is onSeek false.
     */
    public static void seek(int seekTo){
        Context context = BaseApplication.getContext();
        if (context != null) {
            Intent intent = new Intent(context, PlayService.class);
            intent.setAction(ACT_SEEK);
            intent.putExtra(EXTRA_SEEK_TO,seekTo);
            startPlayService(intent);
        }
    }

    /**
     * 停止service
     */
    public static void stopService() {
        // onStartCommand handles this action inline: it stops the service, quits the worker thread
        // and discards queued messages instead of queuing a new one.
        Context context = BaseApplication.getContext();
        if (context != null) {
            Intent intent = new Intent(context, PlayService.class);
            intent.setAction(ACT_STOP_SERVICE);
            startPlayService(intent);
        }
    }





    /**
     * The worker applies the pause only if the player is playing at that moment; otherwise it
     * sends no callback.
     */
    public static void pause() {
        LogUtil.i(TAG, "PlayService pause");
        Context context = BaseApplication.getContext();
        if (context != null) {
            Intent intent = new Intent(context, PlayService.class);
            intent.setAction(ACT_PAUSE);
            startPlayService(intent);
        }
    }

    /**
     * Affects only the current player; the next play passes its own loop flag to playImplement,
     * replacing this setting.
     */
    public static void setLoop(boolean isLoop) {
        Context context = BaseApplication.getContext();
        if (context != null) {
            Intent intent = new Intent(context, PlayService.class);
            intent.setAction(ACT_SET_LOOP);
            intent.putExtra(EXTRA_LOOP, isLoop);
            startPlayService(intent);
        }
    }

    /**
     * Resuming with no player does nothing, because resumeImplement returns without a callback
     * when gMediaPlayer is null.
     */
    public static void resume() {
        Context context = BaseApplication.getContext();
        if (context != null) {
            Intent intent = new Intent(context, PlayService.class);
            intent.setAction(ACT_RESUME);
            startPlayService(intent);
        }
    }

    /**
     * Unlike the other entry points, this calls into the instance on the caller's thread, not
     * through the worker queue; setSurfaceImplement synchronizes on the service to guard its
     * surface field. If the service is not running, the surface is dropped.
     */
    public static void setSurface(Surface surface) {
        LogUtil.i(TAG, "setSurface " + ((null == surface) ? " null" : "not null"));
        PlayService service = ins;
        if (null != service) {
            service.setSurfaceImplement(surface);
        }
    }


    /**
     * From Android O, startForegroundService requires the service to call startForeground soon
     * after, which onCreate does. Any exception thrown while starting is caught and dropped, so
     * that request is lost without a report.
     */
    private static void startPlayService(Intent intent) {
        Context context = BaseApplication.getContext();
        if (null != context) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception exception) {
            }
        } else {
            Log.e(TAG, "context is null when startPlayService");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ins = this;

        // The worker thread owns all queued playback work, and handler is bound to its looper with
        // this service as the callback.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);

        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        if (getSystemService(Context.WIFI_SERVICE) instanceof WifiManager) {
            mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
            // Not reference counted, so one release frees the lock even though playImplement
            // acquires it on every play.
            mWifiLock.setReferenceCounted(false);
        }
        mNotificationId = NotificationHelper.getNotificationId();
        // Runs on every creation because, from O onward, each start goes through
        // startForegroundService.
        startForeground();
        LogUtil.d(TAG, "onCreate" + hashCode());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Does work only from Android O; below that the service runs as an ordinary started service.
     * Its text comes from resources of the context that LangManager.attachBaseContext returns, and
     * MSG_LANGUAGE_CHANGE reruns it to rebuild the notification. Any failure is logged and
     * reported, and the service keeps running.
     */
    private void startForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Object object = getSystemService(Context.NOTIFICATION_SERVICE);
                if (object instanceof NotificationManager) {
                    //noinspection ConstantConditions
                    Context context = LangManager.instance().attachBaseContext(getBaseContext());
                    Resources resources = context.getResources();
                    Notification.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager manager = (NotificationManager) object;
                        String channelId = PushManager.NotifyChannelType.getChannelIdAfter3_0_8(6);
                        String name = PushManager.NotifyChannelType.getChannelName(this, 6);
                        // Minimum importance keeps the notification low-key; creating a channel
                        // whose id already exists updates that channel rather than adding another.
                        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_MIN);
                        manager.createNotificationChannel(channel);
                        builder = new Notification.Builder(this,channelId);
                    } else {
                        builder = new Notification.Builder(this);
                    }
                    NotificationHelper.configSmallIcon(this, builder)
                        .setContentText(resources.getString(com.pelnoren.party.R.string.media_play_service_notification_hint))
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                        .setContentIntent(CommonUtils.getPendingIntentActivity(this, 0, BrowserActivity.generateIntent(this)));
                    // Reuses the id fetched in onCreate, so a rerun replaces the existing
                    // notification instead of posting a second one.
                    startForeground(mNotificationId, builder.build());
                }
            } catch (Exception e) {
                LogUtil.e(e);
                LogApi.ins().report(e, "Player");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, hashCode() + "\t onStartCommand startId = " + startId + " intent is  " + ((intent == null) ? "null" : "not null"));
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.d(TAG, "onStartCommand action = " + action);
            if (ACT_STOP_SERVICE.equals(action)) {
                // The worker thread is quit and its pending messages removed right after stopSelf,
                // so commands still queued never run.
                stopSelf();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
                handler.removeCallbacksAndMessages(null);
            } else if (ACT_PLAY_CONFIG.equals(action)) {
                Message message = handler.obtainMessage(MSG_SET_PLAY_CONFIG, intent);
                message.sendToTarget();
            } else if (ACT_SET_SURFACE.equals(action)) {
                Message message = handler.obtainMessage(MSG_SET_SURFACE, intent);
                message.sendToTarget();
            } else {
                // Only the newest playback command waits at a time. For example, if pause and then
                // resume arrive before the worker reaches the pause, the pause is removed and only
                // the resume runs; a play still queued is likewise dropped by a later stop.
                handler.removeMessages(MSG_COMMAND);
                Message message = handler.obtainMessage(MSG_COMMAND, intent);
                message.sendToTarget();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the worker before releasing the player. With handler null, startObserveProgress
        // and endObserveProgress become no-ops, and ins null makes setSurface ignore this
        // instance.
        LogUtil.d(TAG, "onDestroy");
        try {
            if (handlerThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
                handler.removeCallbacksAndMessages(null);
            }
            ins = null;
            handler = null;
            handlerThread = null;
            synchronized (PlayService.this) {
                if (gMediaPlayer != null) {
                    gMediaPlayer.release();
                    gMediaPlayer = null;
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "onDestroy:" + e.getMessage());
        }
        // Releases the Wi-Fi lock here too, in case stopImplement never ran for the last track.
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        super.onDestroy();
    }

    /**
     * For debug logging only; MSG_LANGUAGE_CHANGE and unknown codes log an empty step label.
     */
    private void logOutWhat(String action, int what) {
        String step = "";
        switch (what) {
            case MSG_COMMAND:
                step = "MSG_COMMAND 通用消息";
                break;
            case MSG_SET_SURFACE:
                step = "MSG_SET_SURFACE 设置 surface";
                break;
            case MSG_UPDATE_PROGRESS:
                step = "MSG_UPDATE_PROGRESS 更新进度";
                break;
            case MSG_SET_PLAY_CONFIG:
                step = "MSG_SET_PLAY_CONFIG 更新配置";
                break;
            default:
                break;
        }
        LogUtil.d(TAG, "handleMessage action:" + action + "\t " + step);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Intent intent = (Intent) msg.obj;
        if (intent != null) {
            String action = intent.getAction();
            logOutWhat(action, msg.what);
        }
        switch (msg.what) {
            case MSG_COMMAND:
                if (intent != null) {
                    String action = intent.getAction();
                    LogUtil.d(TAG, "MSG_COMMAND:" + action);
                    if (ACT_PLAY.equals(action)) {
                        String url = intent.getStringExtra(EXTRA_URL);
                        arg = intent.getStringExtra(EXTRA_ARG);
                        // Recorded before playImplement so that onPrepared can seek once the new
                        // source is ready.
                        startProgress = intent.getIntExtra(EXTRA_SEEK_TO, 0);
                        // Stops the previous track's progress ticks before the player is reset.
                        endObserveProgress();
                        playImplement(url, intent.getBooleanExtra(EXTRA_LOOP, false));
                        // Applied after playImplement so a player exists; setSurfaceImplement
                        // ignores surfaces while no player exists.
                        setSurfaceImplement((Surface) intent.getParcelableExtra(EXTRA_SURFACE));
                    } else if (ACT_STOP.equals(action)) {
                        stopImplement();
                    } else if (ACT_RESUME.equals(action)) {
                        resumeImplement();
                    } else if (ACT_PAUSE.equals(action)) {
                        pauseImplement();
                    } else if (ACT_ON_PREPARED.equals(action)) {
                        onPrepareImplement();
                    } else if (ACT_SET_LOOP.equals(action)) {
                        MediaPlayer player = gMediaPlayer;
                        synchronized (this) {
                            if (player != null) {
                                player.setLooping(intent.getBooleanExtra(EXTRA_LOOP, false));
                            }
                        }
                    } else if (ACT_SEEK.equals(action)) {
                        if (gMediaPlayer != null) {
                            try {
                                int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, 0);
                                // Before O, seekTo(int) is the only form available and lands on a
                                // nearby sync frame; from O, SEEK_CLOSEST seeks to the exact
                                // position.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    gMediaPlayer.seekTo(seekTo);
                                } else {
                                    gMediaPlayer.seekTo(seekTo, MediaPlayer.SEEK_CLOSEST);
                                }
                                LogUtil.d(TAG, "MSG_COMMAND:" + action + " progress:" + seekTo);
                                // onSeek true is reported as soon as the seek is issued, not after
                                // onSeekComplete, so the position read here may still be the one
                                // before the seek.
                                if (readyCallBack()) {
                                    mediaPlayerCallBack.onSeek(arg, prepareUrl, true);
                                    mediaPlayerCallBack.onProgressChanged(arg, prepareUrl, gMediaPlayer.getCurrentPosition(), gMediaPlayer.getDuration());
                                }
                            } catch (Exception e) {
                                if (readyCallBack()) {
                                    mediaPlayerCallBack.onSeek(arg, prepareUrl, false);
                                }
                               LogUtil.d(TAG, "MSG_COMMAND:" + action + " " + e.toString());
                            }
                        } else {
                            // No player exists, so the seek is reported as failed, again only if
                            // readyCallBack passes.
                            if (readyCallBack()) {
                                mediaPlayerCallBack.onSeek(arg, prepareUrl, false);
                            }
                          }


                    }
                    LogUtil.d(TAG, "MSG_COMMAND:" + action + " end");
                }
                break;
            case MSG_SET_SURFACE:
                if (intent != null) {
                    String action = intent.getAction();
                    if (ACT_SET_SURFACE.equals(action)) {
                        setSurfaceImplement((Surface) intent.getParcelableExtra(EXTRA_SURFACE));
                    }
                }
                break;
            case MSG_UPDATE_PROGRESS:
                // Clears every other pending tick first, so only one tick chain runs even if
                // startObserveProgress was called twice.
                if (null != handler) {
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                }
                try {
                    // arg1 1 comes from startObserveProgress and marks a real tick; arg1 0 from
                    // endObserveProgress only clears pending ticks. A tick schedules the next only
                    // while playing, so pausing ends the chain. With an interval of 1000, reports
                    // arrive about 0, 1000 and 2000 ms after start.
                    if (msg.arg1 == 1) {
                        MediaPlayer player = gMediaPlayer;
                        if (player != null && player.isPlaying() && readyCallBack()) {
                            if (duration <= 0) {
                                duration = gMediaPlayer.getDuration();
                            }
                            mediaPlayerCallBack.onProgressChanged(arg, prepareUrl, gMediaPlayer.getCurrentPosition(), duration);
                            startObserveProgress(getPlayConfig().getProgressCallbackInterval());
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "MSG_UPDATE_PROGRESS:" + e.getMessage());
                }
                break;
            case MSG_SET_PLAY_CONFIG:
                if (null != intent) {
                    String action = intent.getAction();
                    if (ACT_PLAY_CONFIG.equals(action)) {
                        // A missing extra or a null config leaves config null, so getPlayConfig
                        // falls back to the default on next use.
                        config = (PlayConfig) intent.getParcelableExtra(EXTRA_PLAY_CONFIG);
                    }
                }
                break;
            case MSG_LANGUAGE_CHANGE:
                // Rebuilds the foreground notification on the worker thread.
                startForeground();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * With no player, nothing is stored, not even in the surface field, so a surface given before
     * any play is lost. Invalid surfaces become null, which detaches the player's output. When the
     * surface changes, the previous one is released after the swap, so each received surface is
     * released once replaced. An IllegalStateException from the player is ignored, but the field
     * still updates.
     */
    private void setSurfaceImplement(Surface holderSurface) {
        MediaPlayer player = gMediaPlayer;
        synchronized (this) {
            if (player != null) {
                Surface oldSurface = surface;
                if (oldSurface != holderSurface) {
                    if (holderSurface == null || !holderSurface.isValid()) {
                        holderSurface = null;
                    }
                    surface = holderSurface;
                    try {
                        player.setSurface(holderSurface);
                    } catch (IllegalStateException ise) {
                    }
                    if (oldSurface != null) {
                        oldSurface.release();
                    }
                }
            }
        }
    }

    private void resumeImplement() {
        if (gMediaPlayer != null) {
            try {
                // Requests audio focus before starting playback.
                AudioActionManager.ins().requestAudioFocus();
                gMediaPlayer.start();
                synchronized (PlayService.this) {
                    if (readyCallBack()) {
                        mediaPlayerCallBack.onPlaying(arg, prepareUrl);
                    }
                }
                // Restarts the progress chain at delay 0, since ticks stop rescheduling once the
                // player is paused.
                startObserveProgress(0);
            } catch (Exception e) {
                // On failure, the player is released through onMediaException before onError is
                // reported, so the next play builds a fresh player.
                onMediaException();
                synchronized (PlayService.this) {
                    if (readyCallBack()) {
                        mediaPlayerCallBack.onError(arg, prepareUrl);
                    }
                }
                LogUtil.d(TAG, "resume: " + e.toString());
            }
        }
    }

    private void onPrepareImplement() {
        // Starts only if the prepared url is still the requested one; a stale preparation stays
        // prepared but unstarted until the next play resets the player.
        if (prepareUrl != null && prepareUrl.equals(currentUrl)) {
            try {
                gMediaPlayer.start();
                LogUtil.d(TAG, "start: called");
                synchronized (PlayService.this) {
                    if (readyCallBack()) {
                        mediaPlayerCallBack.onPlaying(arg, prepareUrl);
                    }
                }
            } catch (Exception e) {
                onMediaException();
                synchronized (PlayService.this) {
                    if (readyCallBack()) {
                        mediaPlayerCallBack.onError(arg, prepareUrl);
                    }
                }
                LogUtil.d(TAG, "onPrepared: " + e.toString());
            }
        }
    }

    private void pauseImplement() {
        MediaPlayer player = gMediaPlayer;
        if (player != null) {
            try {
                // Pausing an idle or stopped player is skipped, so no onPause is sent in that
                // case.
                if (player.isPlaying()) {
                    gMediaPlayer.pause();
                    synchronized (PlayService.this) {
                        if (readyCallBack()) {
                            mediaPlayerCallBack.onPause(arg, prepareUrl);
                        }
                    }
                }
            } catch (Exception e) {
                onMediaException();
                synchronized (PlayService.this) {
                    if (readyCallBack()) {
                        mediaPlayerCallBack.onError(arg, prepareUrl);
                    }
                }
                LogUtil.d(TAG, "pause: " + e.toString());
            }
        }
    }

    private void playImplement(String url, boolean isLooping) {
        // Order matters: the player is created or reset to idle, and the stream type is set before
        // setDataSource. prepareUrl is set before prepareAsync so onPrepared sees it. The Wi-Fi
        // lock is held for streaming until stop, completion or error.
        createMediaPlayerIfNeeded();
        LogUtil.d(TAG, "playImplement:created source:" + url);
        // Called before prepareUrl is updated, so it receives the previous url, or null on the
        // first play.
        EventProxy.notifyEvent(58, prepareUrl);
        try {
            MediaPlayer mediaPlayer = gMediaPlayer;
            CommonUtils.setMediaPlayerAudioStreamType(mediaPlayer, AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(isLooping);
            prepareUrl = url;
            mediaPlayer.prepareAsync();
            if (mWifiLock != null) {
                mWifiLock.acquire();
            }
        } catch (Exception e) {
            LogUtil.e(e);
            // Set briefly so readyCallBack matches currentUrl and onError carries the failing url,
            // then cleared so no later event is reported against it.
            prepareUrl = url;
            synchronized (PlayService.this) {
                if (readyCallBack()) {
                    mediaPlayerCallBack.onError(arg, prepareUrl);
                }
            }
            prepareUrl = null;
        }
    }

    /**
     * Releases and nulls the player instead of only stopping it, so the next play creates a new
     * one. onStop is reported even when no player existed, and prepareUrl is kept, so onStop
     * carries the last url.
     */
    private void stopImplement() {
        MediaPlayer player = gMediaPlayer;
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    gMediaPlayer.stop();
                    LogUtil.d(TAG, "stopImplement");
                }
                gMediaPlayer.setLooping(false);
                gMediaPlayer.release();
                gMediaPlayer = null;
            } catch (Exception e) {
                onMediaException();
                LogUtil.d(TAG, "stopImplement: " + e.toString());
            }
        }
        if (mWifiLock != null) {
            if (mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        }
        synchronized (PlayService.this) {
            if (readyCallBack()) {
                mediaPlayerCallBack.onStop(arg, prepareUrl);
            }
        }
    }


    /**
     * 创建MediaPlayer
     */
    private void createMediaPlayerIfNeeded() {
        // Listeners and the partial wake lock are set only when a player is built; reuse calls
        // reset, which returns the player to idle so setDataSource can be called again.
        synchronized (PlayService.this) {
            if (gMediaPlayer == null) {
                MediaPlayer mediaPlayer = new MediaPlayer();
                // Make sure the media player will acquire a wake-lock while
                // playing. If we don't do that, the CPU might go to sleep while the
                // song is playing, causing playback to stop.
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                gMediaPlayer = mediaPlayer;
            } else {
                gMediaPlayer.reset();
            }
        }
    }

    /**
     * Lazily installs the default and keeps it until a new config arrives.
     */
    private PlayConfig getPlayConfig() {
        if (null == config) {
            config = PlayConfig.getDefaultConfig();
        }
        return config;
    }

    /**
     * The config travels as a Parcelable extra and is applied on the worker in queue order with
     * other requests.
     */
    public static void setPlayConfig(PlayConfig config) {
        LogUtil.i(TAG, "setPlayConfig " + ((null == config) ? " null" : "not null"));
        Context context = BaseApplication.getContext();
        if (context != null) {
            Intent intent = new Intent(context, PlayService.class);
            intent.setAction(ACT_PLAY_CONFIG);
            intent.putExtra(EXTRA_PLAY_CONFIG, config);
            startPlayService(intent);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.d(TAG, "onPrepared");
        Intent intent = new Intent(ACT_ON_PREPARED);
        Message message = handler.obtainMessage(MSG_COMMAND, intent);
        message.sendToTarget();
        synchronized (PlayService.this) {
            if (readyCallBack()) {
                mediaPlayerCallBack.onPrepared(arg, prepareUrl, mp.getDuration(), mp.getVideoWidth(), mp.getVideoHeight());
            }
        }
        // seek to the requested start position once prepared
        if (startProgress > 0) {
            // Goes through startService and the main thread like any caller's seek; startProgress
            // is cleared so a later preparation does not seek again.
            seek(startProgress);
            startProgress = 0;
        }
        // Posted after the ACT_ON_PREPARED message, so the first tick runs after the start
        // attempt; if playback has not begun, the chain ends at that tick.
        startObserveProgress(0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.d(TAG, "onCompletion");
        // For a non-looping player, completion frees the Wi-Fi lock, reports completion and stops
        // ticks; a looping player is restarted if it is not already playing.
        if (!mp.isLooping()) {
            if (mWifiLock != null) {
                if (mWifiLock.isHeld()) {
                    //关闭WIFI锁
                    mWifiLock.release();
                }
            }
            synchronized (PlayService.this) {
                if (readyCallBack()) {
                    mediaPlayerCallBack.onCompletion(arg, prepareUrl);
                }
            }
            endObserveProgress();
        } else {
            try {
                if (!mp.isPlaying()) {
                    mp.start();
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.d(TAG, "onError what=" + what + " extra=" + extra);
        if (what == 1 && (extra == Integer.MIN_VALUE || extra == -38)) {
            return true;
        }
        endObserveProgress();
        LogUtil.d(TAG, "onError 1");
        synchronized (PlayService.this) {
            stopImplement();
            if (readyCallBack()) {
                mediaPlayerCallBack.onError(arg, prepareUrl);
            }
            LogUtil.d(TAG, "onError 5");
        }
        LogUtil.d(TAG, "onError what=" + what + " extra=" + extra + " end");
        return true;
    }

    /**
     * Registered on every player, but the buffering percent is ignored.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Releases the player without calling stop and sends no callback; each caller reports onError
     * itself afterwards.
     */
    private void onMediaException() {
        endObserveProgress();
        if (gMediaPlayer != null) {
            gMediaPlayer.release();
            gMediaPlayer = null;
        }
        if (mWifiLock != null) {
            //关闭WIFI锁
            if (mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        }
    }

    /**
     * Logs only; onSeek was already reported when the seek was issued.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtil.d(TAG, "--onSeekComplete-->" + mp.getCurrentPosition());
    }

    /**
     * @return true if mediaPlayerCallBack is not null and prepareUrl is not null and equals currentUrl
     */
    private boolean readyCallBack() {
        // prepareUrl is null after a failed play, so nothing is reported until the next successful
        // setDataSource.
        return mediaPlayerCallBack != null && prepareUrl != null && prepareUrl.equals(currentUrl);
    }

    /**
     * 开始定时更新进度
     *
     * @param delay 延时
     */
    private void startObserveProgress(int delay) {
        // arg1 1 marks the message as a real tick; delay is in milliseconds.
        if (null != handler) {
            Message message = handler.obtainMessage(MSG_UPDATE_PROGRESS, 1, 0);
            handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * 停止更新进度
     */
    private void endObserveProgress() {
        // Sends an immediate message with arg1 0; handling it removes every pending tick and sends
        // no report.
        if (null != handler) {
            Message message = handler.obtainMessage(MSG_UPDATE_PROGRESS);
            message.sendToTarget();
        }
    }


}
