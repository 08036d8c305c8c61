/*
 * Declares the callbacks a guess-draw area uses to get screen geometry and the root ViewGroup from
 * its host, and to report game events back to it. Every geometry query returns a nullable IntArray
 * or ViewLocationProvider, so an implementer may report that no value exists.
 * onReceivedGuessDrawPaintingState animates by default because needAnim defaults to true.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.listener

import android.view.ViewGroup

import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider

interface GuessDrawAreaHolderListener{

    /**
     * 提供指定座位画布的位置和尺寸
     */
    fun onProvideCanvasLocationAndSize(seatNo:Int):IntArray?
    fun onProvideCanvasSize():IntArray?
    fun onProvideCanvasAreaLocationAndSize():IntArray?
    /**
     * 收到根容器
     */
    fun onReceivedRootView():ViewGroup?

    /**
     * 请求指定座位的位置
     * @param provideCenterX   是否根据此Location提供绘制中心点X坐标
     * @param provideCenterY   是否根据此Location提供绘制中心点Y坐标
     */
    fun onReceivedRequestSeatLocation(seatNo:Int, location:IntArray, provideCenterX:Boolean, provideCenterY:Boolean):Unit

    /**
     * 当请求挂件信息时收到实例
     */
    fun onProvidePendantAvatarLocationAndSize(seatNo:Int):ViewLocationProvider?

    fun onScrollToRoomMainFragment():Unit

    /**
     * 因处于惩罚中导致开始游戏失败
     */
    fun onStartGameFaileBecauseIsInPunish():Unit
    /**
     * 作画区被显示或隐藏时
     */
    fun onReceivedGuessDrawPaintingState(isShow:Boolean, needAnim:Boolean = true):Unit

    /**
     * 成员中途退出
     */
    fun onMemberEscapeMidway()
    fun inviteRoomOnSeatOfJoinGame()

    /**
     * 指定座位的当前画手离开
     */
    fun onReceivedCurrentArtistDismiss(seatNo: Int)

    fun onExitRoomClick()

    fun onReceivedShowTitleEnterAnimation()

    /**
     * Unlike the geometry queries, this returns a plain Boolean, so implementers must always give
     * an answer.
     */
    fun hasTreasureBox(): Boolean

    /**
     * May return null, so callers must handle a missing subject location.
     */
    fun provideSubjectLocationProvider():ViewLocationProvider?

    /**
     * 收到作画区题目挂件右侧title动画执行完毕回调
     */
    fun onGuessDrawSubjectAnimaEndForRightTitle():Unit


}
