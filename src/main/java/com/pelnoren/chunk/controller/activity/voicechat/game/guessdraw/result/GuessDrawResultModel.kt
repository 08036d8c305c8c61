/*
 * Backs the result screen with a follow-all check and two timers. initData runs the check on a
 * background task and posts the answer to the UI thread for the subscribed IRequestListener.
 * startCountDown counts down the stored time and forwards ticks and the end to
 * FinishCountDownCallback. release cancels and drops both timers.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.utils.TimeCountDown
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawCallback
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity

class GuessDrawResultModel : AbsAccompanyBaseModel(),GuessDrawResultContract.IModel {

	private var mRequestListener: GuessDrawResultContract.IModel.IRequestListener? = null
	private var mCountDownCallback: GuessDrawResultContract.IModel.FinishCountDownCallback? = null
	private var mFinishCountDownTime: Long? = null
	private var mTimeCountDown: TimeCountDown? = null
	private var mTimeCountDownPlay:TimeCountDown? = null
	override fun subscribeRequestListener(listener: GuessDrawResultContract.IModel.IRequestListener) {
		mRequestListener = listener
	}
	override fun subscribeCountDownCallback(countDownCallback: GuessDrawResultContract.IModel.FinishCountDownCallback) {
		mCountDownCallback = countDownCallback
	}
	
	override fun initData(
		users: ArrayList<GuessDrawFinishedUserEntity>?,
		tacitUsers: ArrayList<TacitUsersEntity>?,
		finishDisplayTime:Long?
		)
	{
		mFinishCountDownTime = finishDisplayTime
		// An empty or null list means no one to follow, so false is reported at once on the
		// calling thread.
		if (users == null || users.isEmpty()) {
			mRequestListener?.onInitSuccess(false)
		}else{
			Task(100, { _, _, _ ->
				var needShowFollowAll = false
				val extChat = IMManagerParty.instance().extChat
				val myId = BaseUserConfig.ins().userIdInt
				// Stops at the first user, not the local one, who is neither friend nor
				// blacklisted; null users and the local user leave the flag as is. Example: [self,
				// friend, stranger] gives false, false, true, then breaks.
				for (i in 0 until users.size){
					val userEntity = users[i].user
					if (userEntity != null && myId != userEntity.userId) {
						needShowFollowAll = !extChat.hasFriend(userEntity.userId) && !extChat.isInBlacklist(
							userEntity.userId
						)
					}
					if (needShowFollowAll){
						break
					}
				}
				// The flag returns as the single task argument; any other argument count skips the
				// callback.
				Task(101, { _, _, args ->
					if (args != null && args.size == 1){
						val needShowFollowAll = (args[0] as Boolean)
						mRequestListener?.onInitSuccess(needShowFollowAll)
					}
				},needShowFollowAll).postToUI()
			}).postToBackground()
		}

	}
	
	override fun startCountDown() {
		if (mFinishCountDownTime != null){
			val time = mFinishCountDownTime!!
			// Built once and reused; after release the next call builds a new one.
			if (mTimeCountDown == null) {
				mTimeCountDown = TimeCountDown(time, 1000).apply {
					setOnTimeCountListener(object :TimeCountDown.ITimeCount{
						override fun onTick(millisUntilFinished: Long) {
							// Seconds are truncated, so 4500 ms left reports 4.
							mCountDownCallback?.onTimeClick((millisUntilFinished / 1000).toInt())
						}
						override fun onFinish() {
							mCountDownCallback?.onTimeEnd()
						}
					})
				}
			}
			mTimeCountDown?.start()
			
		}
	}
	
	override fun onCountdownBgmPlayTime(time: Long, call: GuessDrawCallback) {
		// Only the finish matters: call.onCall runs when the time elapses, and the 300 ms ticks do
		// nothing.
		mTimeCountDownPlay = TimeCountDown(time, 300).apply {
			setOnTimeCountListener(object :TimeCountDown.ITimeCount{
				override fun onTick(millisUntilFinished: Long) {
				}

				override fun onFinish() {
					call.onCall()
				}

			})
		}
		mTimeCountDownPlay?.start()
	}

	override fun release() {
		mTimeCountDown?.cancel()
		mTimeCountDown = null
		mTimeCountDownPlay?.cancel()
		mTimeCountDownPlay = null
	}
	
}
