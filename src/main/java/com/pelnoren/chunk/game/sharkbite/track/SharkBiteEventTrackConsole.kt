/*
 * Defines two click-tracking callbacks for the tooth-pulling game's extract and cancel buttons,
 * each taking a nullable Context.
 */
package com.pelnoren.chunk.game.sharkbite.track

import android.content.Context

interface SharkBiteEventTrackConsole {
    /**
     * 拔牙游戏界面拔牙按钮点击
     */
    fun eventExtractToothBtnClicked(context: Context?)

    /**
     * 拔牙游戏界面取消拔牙按钮点击
     */
    fun eventCancelExtractTooth(context: Context?)
}
