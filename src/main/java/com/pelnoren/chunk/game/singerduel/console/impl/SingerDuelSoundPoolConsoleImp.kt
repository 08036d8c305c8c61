/*
 * Routes game sound requests to two players: short effects go to a SingerDuelSoundPool, and a
 * longer audio track goes to a SingerDuelMediaPlayer. Two flags, set from outside, decide whether
 * effects and audio may start and whether the audio volume may change. Stopping, pausing and
 * releasing ignore those flags. Volume changes pass through a throttling helper that reads the
 * last requested level when it runs. Sources are loaded through the init methods before playing,
 * and release frees both players.
 */
package com.pelnoren.chunk.game.singerduel.console.impl

import android.content.Context
import android.content.res.AssetManager

import com.pelnoren.chunk.controller.activity.room.tools.FrequencyControlTools
import com.pelnoren.chunk.game.singerduel.console.SingerDuelSoundPoolConsole
import com.pelnoren.chunk.game.singerduel.module.SingerDuelMediaPlayer
import com.pelnoren.chunk.game.singerduel.module.SingerDuelSoundPool

import java.io.IOException

class SingerDuelSoundPoolConsoleImp : SingerDuelSoundPoolConsole {
    private val _soundPool = SingerDuelSoundPool()
    private val _audioPlayer = SingerDuelMediaPlayer()
    // Throttles volume changes to at most one per second
    private val _frequencyControlTools =
            object : FrequencyControlTools(1000L) {

                // run reads this field when it executes, so it applies the level stored most
                // recently, not the level passed when the run was requested.
                private var isLow = false

                fun updateVolume(isLow: Boolean) {
                    this.isLow = isLow
                }

                override fun run() {
                    // There are only two levels: low maps to 0.1 and normal maps to 1.0.
                    _audioPlayer.setVolume(if (isLow) 0.1f else 1.0f)
                }

            }

    /**
     * Both flags start true, so effects and audio play until they are turned off.
     */
    private var _isEffectEnable = true
    private var _isAudioEffectEnable = true

    override fun updateEffectStatus(isEnable: Boolean) {
        _isEffectEnable = isEnable
    }

    override fun updateAudioEffectStatus(isEnable: Boolean){
        _isAudioEffectEnable = isEnable
    }

    @Throws(IOException::class)
    override fun initAsset(assets: AssetManager, roomEffect: Array<String>) {
        _soundPool.initAsset(assets, roomEffect)
    }

    override fun initPath(pathArray: Array<String>) {

        _soundPool.initPath(pathArray)
    }

    override fun initRaw(context: Context, resIdArray: Array<Int>) {
        _soundPool.initRaw(context, resIdArray)
    }

    override fun playEffect(path: String, loop: Boolean) {
        // When effects are disabled, the request is dropped, not queued, so enabling effects later
        // does not replay it.
        if (_isEffectEnable) {
            println("SingerDuelSoundPoolConsoleImp.playEffect  path = $path  loop = $loop")
            _soundPool.playEffect(path, loop)
        }
    }

    override fun playEffect(raw: Int, loop: Boolean) {
        if (_isEffectEnable) {
            _soundPool.playEffect(raw, loop)
        }
    }

    /**
     * Stopping ignores the effect flag, so sounds started before effects were disabled can still
     * be halted.
     */
    override fun stopEffect(path: String) {
        _soundPool.stopEffect(path)
    }

    override fun stopEffect(raw: Int) {
        _soundPool.stopEffect(raw)
    }

    override fun setAudioVolume(isLow: Boolean) {
        if(_isAudioEffectEnable) {
            // The level has to be stored before processDelayExactly so that the throttled run sees
            // it.
            _frequencyControlTools.updateVolume(isLow)
            _frequencyControlTools.processDelayExactly()
        }
    }

    override fun initAudioPath(path: String) {
        _audioPlayer.setDataSource(path)
    }

    override fun playAudioEffect(path: String, loop: Boolean) {
        if (_isAudioEffectEnable) {
            _audioPlayer.play(path, loop)
        }
    }

    override fun pauseAudioEffect() {
        _audioPlayer.pause()
    }

    /**
     * The audio player is paused here, not released; only release frees it.
     */
    override fun stopAll() {
        _soundPool.stopAllEffect()
        _audioPlayer.pause()
    }

    override fun release() {
        _soundPool.release()
        _audioPlayer.release()
    }
}
