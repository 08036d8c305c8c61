/*
 * Lazily created singleton that posts a local notification whose text is the room_next_singer
 * string, then plays a short asset sound. newLocalNextSingerMessage builds a JSON routing payload
 * carrying the room id. It Base64-encodes that payload into the action string NotificationHelper
 * uses to build the two PendingIntents. Only when the show succeeds does it schedule
 * playMicRemindVoice. The player lives in a static field shared by all calls, and it is released
 * and cleared on completion, on error, or when setup fails.
 */
package com.pelnoren.chunk.controller.broadcast;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.push.NotificationHelper;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pushsdk.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileDescriptor;

/**
 * @description 本地消息通知管理器
 */
public class NotificationLocalManager{


    /**
     * volatile is required for the double-checked locking in ins(), so another thread never sees a
     * partly constructed instance.
     */
    private static volatile NotificationLocalManager ins;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static NotificationLocalManager ins(){
        if (ins == null){
            synchronized (NotificationLocalManager.class){
                if (ins == null){
                    ins = new NotificationLocalManager();
                }
            }
        }
        return ins;
    }

    /**
     * Message id passed to createIntentPair for notifications raised locally by this class.
     */
    public static final String MESSAGE_ID_LOCAL = "message_id_local";
    /**
     * 组队聊天消息
     */
    public static final String MESSAGE_ID_PARTY_PRIVATE_CHAT = "message_id_party_private_chat";

    /**
     * 通知系统轮到下一个播放
     */
    public void newLocalNextSingerMessage(Context context,String roomId) {
        // Without a context or a room id nothing is built or shown.
        if (context == null || TextUtils.isEmpty(roomId)){
            return;
        }
        String jsonStr = null;
        JSONObject obj = new JSONObject();
        try {
            // The payload nests the room id under data, next to the url and target routing keys.
            obj.put("url","room");//url:跳转页面
            obj.put("target","app");//target:目的地
            JSONObject data = new JSONObject();
            data.put("roomId",roomId);//item:传递的数据
            obj.put("data",data);
        } catch (JSONException e) {
            // If any put fails, obj is nulled, jsonStr stays null, and no notification is posted.
            obj = null;
        }
        if (obj != null && obj.length() > 0) {
            jsonStr = obj.toString();
        }

        if (!TextUtils.isEmpty(jsonStr)) {
            // Example: roomId "42" gives JSON with url "room", target "app" and data.roomId "42".
            // That string is Base64-encoded so it travels as one action string.
            String action = Base64Utils.encode(jsonStr);
            Pair<PendingIntent, PendingIntent> pair = NotificationHelper.Simple.createIntentPair(context, action, MESSAGE_ID_LOCAL);
            NotificationHelper.Simple.show(context
                    , context.getString(R.string.app_name)
                    , context.getString(com.pelnoren.party.R.string.room_next_singer)
                    , null
                    , pair.first
                    , pair.second
                    , new NotificationHelper.Simple.ShowListener() {
                        @Override
                        public void onSuccess() {
                            // The sound plays only after NotificationHelper reports the
                            // notification as shown.
                            playMicRemindVoice();
                        }
                    });
        }
    }

    /**
     * Shared across every call. It holds the most recently created player and is reset to null
     * whenever that player is released.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * 延迟一秒播放声音
     */
    private void playMicRemindVoice(){
        // The no-argument Handler binds to the calling thread's Looper, so the caller must be on a
        // thread that has one. The body runs there after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(()->{
            // The application context is looked up when the delay expires. If there is none, the
            // sound is skipped quietly.
            Context context = BaseApplication.getContext();
            if (context == null){
                return;
            }
            MediaPlayer player = null;
            try {
                AssetManager manager = context.getAssets();
                // 根据这个语音文件名，从assets  获取相应的assets文件
                FileDescriptor fileDescriptor;
                // AssetManager.openFd only works for assets stored uncompressed in the APK.
                // Otherwise it throws, and the catch below logs the failure.
                AssetFileDescriptor afd = manager.openFd("mic_remind.mp3");
                try {
                    fileDescriptor = afd.getFileDescriptor();
                    // The local player reference lets the catch block release exactly this
                    // instance, even if the static field has changed.
                    mediaPlayer = player = new MediaPlayer();
                    mediaPlayer.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
                } finally {
                    // MediaPlayer allows the descriptor to be closed as soon as setDataSource
                    // returns. The finally block also closes it when setDataSource throws.
                    afd.close();
                }
                // 准备完成后开始播放
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts only once prepareAsync has finished, never on the
                        // delayed task itself.
                        if (mp != null) {
                            // 开始播放音频
                            mp.start();
                        }
                    }
                });
                // 当音频播放完毕，将资源释放掉
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            mp.release();
                        }
                        // Clearing the shared field keeps it from pointing at a released player.
                        mediaPlayer = null;
                    }
                });
                // 当遇到播放错误，将资源释放掉
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (mp != null) {
                            mp.release();
                        }
                        mediaPlayer = null;
                        return false;
                    }
                });
                //异步准备，不阻塞主线程
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                LogUtil.e(e);
                // A player that failed to set up is released, so it does not leak.
                if (player != null) {
                    player.release();
                    // The shared field is cleared only if it still refers to the player that
                    // failed, so a newer player is left untouched.
                    if (mediaPlayer == player) {
                        mediaPlayer = null;
                    }
                }
            }
        }, 1000);
    }
}
