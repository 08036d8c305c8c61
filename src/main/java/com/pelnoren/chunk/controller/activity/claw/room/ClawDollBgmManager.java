/*
 * Plays looping background music from a bundled asset through one lazily created MediaPlayer. play
 * builds and prepares the player asynchronously, and playback starts in the prepared callback.
 * isPrepared records whether the current player can be resumed with start or must be rebuilt. The
 * error and completion callbacks release the player and set it to null, so the next play builds a
 * fresh one.
 */
package com.pelnoren.chunk.controller.activity.claw.room;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.util.Objects;

public class ClawDollBgmManager {
    private MediaPlayer mediaPlayer;
    /**
     * True only after the current player finished preparing; reset whenever that player is
     * released.
     */
    private boolean isPrepared = false;

    /**
     * Failures while opening the asset or setting the source are logged and swallowed. mediaPlayer
     * may then be non-null but unprepared, and play handles that by rebuilding.
     */
    private void initMediaPlayerAndPlay() {
        try {
            Context context = BaseApplication.getContext();
            Objects.requireNonNull(context);
            AssetFileDescriptor afd = context
                    .getAssets().openFd("claw_doll_bg_music.mp3");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // The descriptor can be closed once setDataSource returns, because the player has
            // already taken the source.
            afd.close();
            // Playback is deferred to here because prepareAsync returns before the player is
            // ready.
            mediaPlayer.setOnPreparedListener(mp -> {
                isPrepared = true;
                if (mp != null) {
                    mp.start();
                }
            });
            // Releasing and clearing the field makes the next play call build a new player.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPrepared = false;
                if (mp != null) {
                    mp.release();
                }
                mediaPlayer = null;
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                isPrepared = false;
                if (mp != null) {
                    mp.release();
                }
                mediaPlayer = null;
                return false;
            });
            // Preparation runs asynchronously, so the calling thread is not blocked while the file
            // is decoded.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void play() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                // A player that is not playing and not prepared is either still preparing or
                // failed. It is discarded and rebuilt, so two quick play calls replace the pending
                // player instead of stacking them.
                if (!isPrepared) {
                    mediaPlayer.release();
                    initMediaPlayerAndPlay();
                } else {
                    mediaPlayer.start();
                }
            }
        } else {
            initMediaPlayerAndPlay();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Does nothing when no player exists; clearing isPrepared makes a later play start from
     * scratch.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            isPrepared = false;
        }
    }
}
