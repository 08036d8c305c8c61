/*
 * Reads the page source from the launch Intent and forwards it to the view, and runs a looping
 * background track tied to the view lifecycle: it starts when the view starts, pauses when it
 * stops and is released when it is destroyed. The isBGMPlaying flag is set before the player is
 * created, and the async prepare callback checks it, so playback only begins if the view is still
 * started.
 */
package com.pelnoren.chunk.controller.activity.voicechat.sharkbite

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig

internal class SharkBiteHomePresenter : SharkBiteHomeContract.IPresenter() {

    // Bgm 是否正在播放
    private var isBGMPlaying = false

    // Bgm 播放器
    private var bgmPlayer: MediaPlayer? = null

    // 页面来源
    private var source: String? = null

    // Start------------------------------------------------------------------------------------------------------------>
    // Activity 事件相关
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        // 初始化页面来源信息
        val string = intent?.getStringExtra("source")
        // A missing or empty extra leaves source null and sends no callback to the view.
        if (string != null && string.isNotEmpty()) {
            this.source = string
            mView.onReceivedHomePageSource(string)
        }
    }

    override fun onIViewStarted() {
        // The flag stops repeated start calls; it is set even when no activity is available, so
        // later starts do nothing until a stop clears it.
        if (!isBGMPlaying) {
            isBGMPlaying = true
            // 初始化或者继续播放 BGM
            initOrResumeBGM()
        }
    }

    override fun onIViewStopped() {
        if (isBGMPlaying) {
            isBGMPlaying = false
            // 暂停 Bgm 播放
            pauseBGM()
        }
    }

    override fun onIViewDestroyed() {
        // 销毁 Bgm 资源
        destroyBGM()
    }
    // End<------------------------------------------------------------------------------------------------------------


    // Start------------------------------------------------------------------------------------------------------------>
    // BGM 相关
    private fun initOrResumeBGM() {
        // 初始化 BGM 播放器
        val activity = mView.provideFragmentAct()
        if (activity != null) {
            try {
                if (bgmPlayer == null) {
                    val mediaPlayer = MediaPlayer()
                    mediaPlayer.isLooping = true
                    SharkBiteConfig.Resources.setMediaPlayerAudioDataSource(activity, mediaPlayer, "shark_bite_bgm.m4a")
                    mediaPlayer.setOnPreparedListener() {
                        // If the view stopped while preparing, the flag is false and nothing
                        // plays; the next start then calls start on the existing player.
                        if (isBGMPlaying && it == mediaPlayer) {
                            mediaPlayer.start()
                        }
                    }
                    mediaPlayer.prepareAsync()
                    bgmPlayer = mediaPlayer
                } else if (bgmPlayer?.isPlaying == false) {
                    bgmPlayer?.start()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Pausing an unprepared player may throw, so the pause is guarded like the start path.
     */
    private fun pauseBGM() {
        try {
            bgmPlayer?.pause()
        } catch (e: Exception) {
        }
    }

    private fun destroyBGM() {
        bgmPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            // reset then release frees the player, and clearing the field afterwards means a later
            // start would build a new one.
            it.reset()
            it.release()
        }
        bgmPlayer = null
    }
    // End<------------------------------------------------------------------------------------------------------------
}
