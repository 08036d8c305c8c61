/*
 * Shows a local notification that a room's next singer is up and, when it is shown, plays a short
 * reminder sound. The notification's payload is the JSON
 * {"url":"room","target":"app","data":{"roomId":...}}, Base64-encoded and passed to
 * XGMessageReceiver.onShowNotify along with MESSAGE_ID_LOCAL. Whether the sound plays depends on
 * the boolean that call returns. The sound is loaded from the mic_remind.mp3 asset one second
 * later. The player is kept in a static field that is cleared when playback completes, fails or
 * cannot be set up. Instances come from a lazily created singleton.
 */
package com.pelnoren.chunk.controller.broadcast;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.party.controller.broadcast.XGMessageReceiver;
import com.qq.mid.R;

import org.json.JSONException;
import org.json.JSONObject;

public class XGLocalMessageManager {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile XGLocalMessageManager _ins;
	
	//消息追加字段
	public static final String MESSAGE_ID_LOCAL = "message_id_local";
	public static final String MESSAGE_ID_PARTY_PRIVATE_CHAT = "message_id_party_private_chat";
	/**
	 * Static, so it is shared by every instance. It points at the player most recently created in
	 * playMicRemindVoice.
	 */
	private static MediaPlayer mediaPlayer;
	
	public static XGLocalMessageManager getInstance(){
		if(_ins == null){
			synchronized (XGLocalMessageManager.class) {
				if(_ins == null){
					_ins = new XGLocalMessageManager();
				}
			}
		}
		return _ins;
	}
	
	public void newLocalNextSingerMessage(Context context, String roomId){
		// A null context or an empty room id means no notification and no sound.
		if(context == null || TextUtils.isEmpty(roomId)){
			return;
		}
		JSONObject urlJson = new JSONObject();
		try{

			urlJson.put("url", "room");
			urlJson.put("target", "app");
			JSONObject dataJson = new JSONObject();
			dataJson.put("roomId", roomId);
			urlJson.put("data", dataJson);
		}catch(JSONException e){
			// Set to null on a JSON failure so the check below returns early.
			urlJson = null;
		}
		if(urlJson == null || urlJson.length() <= 0){
			return;
		}
		// The title comes from app_name and the body from room_next_singer.
		boolean isShow = XGMessageReceiver.onShowNotify(context, context.getString(R.string.app_name), context.getString(com.pelnoren.party.R.string.room_next_singer), Base64Utils.encode(urlJson.toString()), MESSAGE_ID_LOCAL);
		if(isShow){
			playMicRemindVoice();
		}
	}

	private void playMicRemindVoice() {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. The sound starts 1000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AssetFileDescriptor afd = null;
				MediaPlayer player = null;
				try {
					// AssetManager.openFd throws for a compressed asset, and that case goes to the
					// catch block.
					afd = BaseApplication.getContext().getAssets().openFd("mic_remind.mp3");
					// The local reference lets the catch block release this exact player even if
					// the static field has changed.
					mediaPlayer = player = new MediaPlayer();
					// The offset and length select just this asset's bytes within the package
					// file.
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							if (mp != null) {
								mp.start();
							}
						}
					});
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mp != null) {
								mp.release();
							}
							mediaPlayer = null;
						}
					});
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
					// Returns at once. Playback starts in onPrepared once preparation finishes.
					mediaPlayer.prepareAsync();
				} catch (final Exception e) {
					e.printStackTrace();
					if (player != null) {
						player.release();
						// The static field is cleared only if it still points at the player that
						// failed.
						if (mediaPlayer == player) {
							mediaPlayer = null;
						}
					}
				} finally {
					// The descriptor is closed whether or not setup succeeded, and a failure to
					// close is ignored.
					if (afd != null) {
						try {
							afd.close();
						} catch (Exception ignored) {
						}
					}
				}

			}
		}, 1000);

	}
}
