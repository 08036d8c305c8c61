/*
 * Declares the MVP roles of the result screen: the presenter asks the model to load data, the
 * model reports back through IRequestListener and FinishCountDownCallback, and the presenter
 * drives the view. initData should run after both listeners are subscribed, since it answers
 * through IRequestListener, and startCountDown uses the time that initData stored.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result

import android.graphics.Bitmap

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawCallback
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface GuessDrawResultContract
{
	abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>(){
		abstract fun openUserPanel(userEntity: BaseUserEntity)
		abstract fun followUser(user: BaseUserEntity)
		abstract fun followAllUsers()
		abstract fun finishActivity()

		abstract fun buildShareBitmap()
		abstract fun shareGuessDrawResultBitmap(bitmap: Bitmap)
	}
	interface IModel : MVPFrameContract.IModel
	{
		interface IRequestListener {
			/**
			 * showFollow is true when at least one listed user other than the local one is neither
			 * a friend nor blacklisted, per the model's check.
			 */
			fun onInitSuccess(showFollow:Boolean)
		}
		interface FinishCountDownCallback {
			/**
			 * timeLeft is whole seconds remaining, truncated from milliseconds.
			 */
			fun onTimeClick(timeLeft: Int)
			fun onTimeEnd()
		}
		fun subscribeRequestListener(listener: IRequestListener)
		fun subscribeCountDownCallback(countDownCallback: FinishCountDownCallback)
		fun initData(
			users: ArrayList<GuessDrawFinishedUserEntity>?,
			tacitUsers: ArrayList<TacitUsersEntity>?,
			finishDisplayTime:Long?)
		fun startCountDown()
		fun onCountdownBgmPlayTime(time:Long,call: GuessDrawCallback)
		fun release()
	}

	interface IView : MVPFrameContract.IView<FragmentActivity> {
		/**
		 * showShare is set by the presenter to whether the local user appears among memberUsers.
		 */
		fun onReceivedRankUser(showShare:Boolean,showFollow:Boolean,selfUserId:Int,memberUsers: ArrayList<GuessDrawFinishedUserEntity>?)
		fun onReceiveFollowAllSuccess()
		fun onFollowUserSuccess(user: BaseUserEntity)
		fun onReceivedCountDown(timeLeft: Int)
		fun buildShareBitmap()
		fun onReceivedHideShareBg()
		fun onReceivedTacitUsers(provideTacitUsers: ArrayList<TacitUsersEntity>?)
		fun onReceivedEnterAnimation()
		fun onReceivedTestTacitAnimation(tacitUsers: ArrayList<TacitUsersEntity>?)
	}
}
