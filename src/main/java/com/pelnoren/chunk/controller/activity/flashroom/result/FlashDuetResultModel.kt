/*
 * Runs a countdown to the next flash duet round and sends follow requests. notifyTime must set a
 * positive start time before startCountDown, which polls every 500 ms on a Timer thread and passes
 * the remaining server-time milliseconds to a main-looper Handler. The Handler reports rounded-up
 * seconds, or at zero ends the countdown and tears down the timer and itself. Follow results go to
 * the Callback from setCallback, and countdown events go to the one from
 * subscribeCountDownCallback.
 */
package com.pelnoren.chunk.controller.activity.flashroom.result

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData

import java.util.Timer
import java.util.TimerTask

class FlashDuetResultModel : FlashDuetResultContract.IModel {

    //闪唱下一场开始倒计时
    private var countDownTimer: Timer? = null
    private var handler: Handler? = null
    private var nextRoundTime: Long = 0 //下一场开始时间(服务器时间，毫秒)
    private var mCountDownMessageWhat = 1001
    private var countDownCallback: FlashDuetResultContract.IModel.CountDownCallback? = null

    override fun startCountDown() {
        // The start time defaults to 0, so no timer starts until notifyTime sets a positive value.
        if (0L < nextRoundTime) {
            // The timer and handler are created once; a later call while they exist adds another
            // 500 ms task to the same timer.
            if (countDownTimer == null) {
                countDownTimer = Timer()
                handler = Handler(Looper.getMainLooper()) { msg ->
                    if (mCountDownMessageWhat == msg.what) {
                        val obj = msg.obj
                        // timeLeft arrives as a boxed Long; a value at or below zero, or anything
                        // that is not a Long, ends the countdown and clears the timer and handler,
                        // so the next startCountDown builds fresh ones.
                        if (obj is Long && 0 < obj) {
                            countDownCallback?.onTimeClick(Math.ceil(obj / 1000.00).toInt())
                            return@Handler true
                        } else {
                            //count down end
                            isCountDownEnd = true
                            countDownCallback?.onTimeEnd()
                            countDownTimer?.cancel()
                            countDownTimer = null
                            handler?.removeMessages(mCountDownMessageWhat)
                            handler = null
                            return@Handler true
                        }
                    }
                    false
                }
            }
            countDownTimer?.schedule(object : TimerTask() {
                override fun run() {
                    val timeLeft = nextRoundTime - TimeFormat.getServerTimeMillisByLocal()
                    val h = handler
                    // The handler may already be null once the countdown has ended on the main
                    // thread, and a late tick is then dropped.
                    if (null != h) {
                        h.sendMessage(
                            h.obtainMessage(
                                mCountDownMessageWhat,
                                timeLeft
                            )
                        )
                    }

                }
            }, 0, 500)
        }
    }

    /**
     * Clears the subscriber and stops ticking but keeps the handler, so messages already queued
     * are still handled but notify no one.
     */
    override fun releaseCountDown() {
        countDownCallback = null
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private var isCountDownEnd = false
    override fun subscribeCountDownCallback(s: FlashDuetResultContract.IModel.CountDownCallback) {
        countDownCallback = s
    }

    private var mCallback: FlashDuetResultContract.IModel.Callback? = null
    override fun setCallback(
        mCallback: FlashDuetResultContract.IModel.Callback
    ) {
        this.mCallback = mCallback
    }

    override fun notifyTime(destroyTime: Long) {
        this.nextRoundTime = destroyTime
    }

    //***********************数据模块**********************//
    /**
     * 关注
     */
    private var mFriendsData: FriendsData? = null
    /**
     * A null context fails at once through onReceivedAttentionFailed. Otherwise mFriendsData is
     * used if set, or else a new FriendsData is built on this context. Success reports the
     * followed userEntity.userId, and any failure reports onReceivedAttentionFailed.
     */
    override fun addAttention(context: Context?, userEntity: BaseUserEntity) {
        //关注失败
        if (null == context) {
            mCallback?.onReceivedAttentionFailed()
            return
        }
        (mFriendsData ?: FriendsData(context)).addAttention(userEntity,
            FollowConfig.FollowSource.FLASH_DUET.source,
            "17",
            object : FriendsData.AttentionListener() {
                override fun onSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity) {
                    //关注成功
                    mCallback?.onReceivedAttentionSuccess(userEntity.userId)
                }

                override fun onFail(errno: Int, errMsg: String?) {
                    super.onFail(errno, errMsg)
                    //关注失败
                    mCallback?.onReceivedAttentionFailed()
                }
            })
    }
}
