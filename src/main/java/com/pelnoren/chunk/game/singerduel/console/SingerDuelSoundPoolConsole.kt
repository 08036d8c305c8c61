/*
 * Declares the sound contract for the duel game, covering both short effects and longer "音声"
 * audio. Sounds can be loaded from file paths, an asset manager, raw resource ids or a network
 * path. Effects are played and stopped by either a raw id or a path, and looping is off by
 * default. Effects and audio have separate enable switches, and release frees everything.
 */
package com.pelnoren.chunk.game.singerduel.console

import android.content.Context
import android.content.res.AssetManager

import java.io.IOException

/**
 * The playEffect and stopEffect overloads are told apart only by an Int raw id versus a String
 * path. Overriding members cannot redeclare the default loop values, so the defaults declared here
 * are the ones callers get.
 */
interface SingerDuelSoundPoolConsole {

    /**
     * 本地文件加载
     */
    fun initPath(pathArray: Array<String>)

    /**
     * 加载网路音乐
     */
    fun initAudioPath(path: String)


    /**
     * 释放资源
     */
    fun release()

    /**
     * 本地文件加载音乐
     *
     */
    @Throws(IOException::class)
    fun initAsset(assets: AssetManager, roomEffect: Array<String>)


    /**
     * RES资源加载模式
     */
    fun initRaw(context: Context, resIdArray: Array<Int>)


    /**
     * 设置背景音声音
     *
     * @param isLow 是否需要降低到正常的一半
     */
    fun setAudioVolume(isLow: Boolean)

    /**
     * 停止所有声音
     */
    fun stopAll()

    /**
     * 播放
     */
    fun playEffect(raw: Int, loop: Boolean = false)

    /**
     * 播放
     */
    fun playEffect(path: String, loop: Boolean = false)

    /**
     * 播放音声（在线)
     */
    fun playAudioEffect(path: String, loop: Boolean = false)

    /**
     * 停止
     */
    fun stopEffect(raw: Int)

    /**
     * 停止
     */
    fun stopEffect(path: String)

    /**
     * 暂停音声
     */
    fun pauseAudioEffect()

    /**
     * 改变音效的状态
     *
     * @param isEnable 音效回复或者暂停
     */
    fun updateEffectStatus(isEnable: Boolean)

    /**
     * 改变音声的状态
     *
     * @param isEnable 音声回复或者暂停
     */
    fun updateAudioEffectStatus(isEnable: Boolean)
}
