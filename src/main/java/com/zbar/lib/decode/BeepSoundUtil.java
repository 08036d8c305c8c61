/*
 * Prepares a MediaPlayer with a raw sound resource at half volume when the ringer is in normal
 * mode, and plays it on demand. Preparation happens once in the constructor; playBeepSound only
 * starts the prepared player, and the completion listener rewinds it so each later call plays from
 * the start. If the context is null, the ringer is silent or vibrate, or loading fails, no player
 * exists and playBeepSound does nothing.
 */
package com.zbar.lib.decode;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.scan.qr.code.R;

import java.io.IOException;

public class BeepSoundUtil {

    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.50f;

    public BeepSoundUtil(Context context) {
        super();
        if (null == context) {
            return;
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The ringer mode is read only once here, so silent or vibrate mode suppresses the beep
        // for the life of this object.
        if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        if (playBeep && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(0);
                }
            });

            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.qr_scan_code_sound);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
                // On failure the player is released and cleared, so playBeepSound skips it.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void playBeepSound() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
}
