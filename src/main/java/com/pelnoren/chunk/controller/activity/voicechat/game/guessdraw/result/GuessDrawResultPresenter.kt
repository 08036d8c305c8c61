/*
 * Drives the guess-draw result screen. It takes room id, play id and end reason from the Intent
 * and the result lists and display time from GuessDrawGameResultParam, then hands them to the
 * model. When the model answers through onInitSuccess, it starts the countdown, fills the view and
 * plays a settlement sound if room effects are on. Countdown ticks update the view, and the end
 * finishes the screen unless the share screen is on top, in which case the finish waits for its
 * result. It also follows one or all players, opens a user panel and saves and shares a result
 * image.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.BitmapUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawManager
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.party.R

import java.io.File

class GuessDrawResultPresenter : GuessDrawResultContract.IPresenter(),GuessDrawResultContract.IModel.IRequestListener
,GuessDrawResultContract.IModel.FinishCountDownCallback
{
	
	private var mUsers: ArrayList<GuessDrawFinishedUserEntity>? = null
	private var mTacitUsers: ArrayList<TacitUsersEntity>? = null
	private var mRoomId: String? = null
	private var mPlayId:String? = null
	private var mFinishDisplayTime:Long? = null
	// Set when the countdown ends; handleActivityResult then finishes the screen once sharing
	// returns.
	private var returnEndTimeMsFinish = false
	// End reason from the Intent: 2 and 3 show an early-finish dialog, other values none.
	private var reason:Int = 0
	// Request code used to launch the share screen and recognise its result.
	private val REQUEST_CODE = 256
	
	private var soundPool:SoundPool? = null
	override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
		super.onIViewReceivedIntent(intent, isRestored, savedState)
		// Only reads data here; the model is started in onIViewCreated, once the listeners are
		// subscribed.
		receivedData(intent)

	}

	override fun onIViewReceivedNewIntent(intent: Intent?) {
		super.onIViewReceivedNewIntent(intent)
		// A new Intent reloads the data and restarts the model; if GuessDrawGameResultParam was
		// not set again, its getters return null and initData reports no follow.
		receivedData(intent)
		mModel.initData(
			mUsers,mTacitUsers,mFinishDisplayTime
		)
		showFinishTips()

	}

	private fun receivedData(intent:Intent?){
		if (intent != null){
			mRoomId = intent.getStringExtra("room_id")
			mPlayId = intent.getStringExtra("play_id")
			reason = intent.getIntExtra("key_1",0)
		}

		// Each getter clears its value, so these reads consume the stored result.
		mUsers = GuessDrawGameResultParam.getUsers()
		mTacitUsers = GuessDrawGameResultParam.getTacitUsers()
		mFinishDisplayTime = GuessDrawGameResultParam.getFinishDisplayScore()
	}

	override fun onIViewCreated() {
		super.onIViewCreated()
		mModel.subscribeRequestListener(this)
		mModel.subscribeCountDownCallback(this)
		mModel.initData(
			mUsers,mTacitUsers,mFinishDisplayTime
		)
		showFinishTips()
	}

	/**
	 * 显示提前退出对话框
	 */
	private fun showFinishTips(){
		var messageId = 0
		if (reason == 2){
			messageId = R.string.room_guess_draw_advance_finish_not_enough_players
		}else if (reason == 3){
			messageId = R.string.room_guess_draw_advance_finish_painter_leaved
		}
		if (messageId != 0){
			mView.onReceivedSingleDialogNotify(1, DialogConfig.Type.Cancelable,200,messageId,R.string.confirm,null)
		}

	}
	override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.handleActivityResult(requestCode, resultCode, data)
		if (REQUEST_CODE == requestCode){
			mView.onReceivedHideShareBg()
			// If the countdown ran out while sharing, the screen finishes now.
			if (returnEndTimeMsFinish){
				mView.onReceivedFinishInstructions()
			}

		}
	}

	override fun buildShareBitmap() {
		mView.buildShareBitmap()
	}

	override fun shareGuessDrawResultBitmap(bitmap: Bitmap) {
		try {
			val dir = File(SDCardConfig.FILE_CACHE_SHARE_IMAGE)
			// Deletes the whole share cache directory first so only the newest image stays;
			// BitmapUtil then writes a timestamped file such as share_<millis>.jpg.
			if (dir.exists()) {
				SDCardUtils.delete(dir)
			}
			val resultPath = BitmapUtil.saveBitmap(
				bitmap,
				SDCardConfig.FILE_CACHE_SHARE_IMAGE,
				"share_" + System.currentTimeMillis() + ".jpg"
			)
			// The saved path goes to the share screen as share_url; the result comes back to
			// handleActivityResult under REQUEST_CODE.
			val intent = Intent(mView.onProvideViewInstance(), NewShareActivity::class.java)
				intent.putExtra("share_index", 25)
				intent.putExtra("id", mPlayId)
				intent.putExtra("roomId", mRoomId)
				intent.putExtra("share_url", resultPath)
			mView.onReceivedOpenActivityForResultInstructions(intent, REQUEST_CODE, false)
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	override fun openUserPanel(userEntity: BaseUserEntity) {
		mView.provideFragmentAct()?.let {
			UserPanelDialog.showForVoiceChat(it,
				"voice_chat_guess_song_result",userEntity.userId, userEntity,
				true, FollowConfig.FollowSource.GUESS_FOLLOW,null,true
				)
		}

	}

	override fun followUser(user: BaseUserEntity) {
		FriendsData(mView.onProvideViewInstance()).addAttention(user,FollowConfig.FollowSource.GUESS_FOLLOW.source,object :FriendsData.AttentionListener(){
			override fun onSuccess(followEntity: FollowResponseOfPostEntity) {
				(mView as GuessDrawResultContract.IView).onFollowUserSuccess(user)
			}
		})
	}

	override fun followAllUsers() {
		// Follows, in one batch, each listed user who is not the local user, not a friend and not
		// blacklisted, the same test the model used for showFollow. If nobody qualifies, the view
		// is told at once that follow-all succeeded.
		if (mUsers != null){
			val users = ArrayList<BaseUserEntity>()
			val extChat = IMManagerParty.instance().extChat
			val myId = BaseUserConfig.ins().userIdInt
			mUsers?.forEach {
				val user = it.user
				if (user != null && myId != user.userId) {
					if (!extChat.hasFriend(user.userId) && !extChat.isInBlacklist(user.userId)){
						users.add(user)
					}
				}
			}
			if (users.size > 0){
				FriendsData(mView.onProvideViewInstance()).addAttention(FollowConfig.FollowSource.GUESS_FOLLOW.source,"10",users,object :FriendsData.IBatchFollowListener{
					override fun onBatchSuccess() {
						(mView as GuessDrawResultContract.IView).onReceiveFollowAllSuccess()
					}

					override fun onBatchFailed() {
						
					}
				})
			}else{
				mView.onReceiveFollowAllSuccess()
			}

		}

	}
	
	override fun onTimeClick(timeLeft: Int) {
		mView.onReceivedCountDown(timeLeft)
	}

	override fun onTimeEnd() {
		returnEndTimeMsFinish = true
		// While the share screen is on top, the finish is deferred to handleActivityResult via
		// returnEndTimeMsFinish.
		if (ActivityStack.getTop() !is NewShareActivity){
			mView.onReceivedFinishInstructions()
		}
	}

	override fun finishActivity() {
		mModel.release()
		mView.onReceivedFinishInstructions()
	}
	
	override fun onInitSuccess(showFollow: Boolean) {
		// Releasing first drops any earlier timer, so a repeated initData restarts the countdown
		// from the full display time.
		mModel.release()
		mModel.startCountDown()
		val userId = BaseUserConfig.ins().userIdInt
		var isPlayer = false
		if (mUsers != null) {
			// showShare is true only when the local user is among the ranked users.
			isPlayer = mUsers!!.any { it.user?.userId == userId }
		}
		(mView as GuessDrawResultContract.IView).onReceivedTacitUsers(mTacitUsers)
		(mView as GuessDrawResultContract.IView).onReceivedRankUser(isPlayer,showFollow,userId,mUsers)
		mView.onReceivedEnterAnimation()

		val roomConsole = VoiceChatRoomManager.currentNullableInstance()?.provideConsole()
		val roomAudio = roomConsole?.audio()
		// The settlement sound plays only when a room exists and its audio has effects enabled;
		// any previous pool is released before a new one is built.
		if (roomAudio != null && roomAudio.isEffectEnabled) {
			soundPool?.release()
			soundPool = SoundPool.Builder().setMaxStreams(10)
				.setAudioAttributes(
					AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.setLegacyStreamType(AudioManager.STREAM_MUSIC)
						.build()
				)
				.build()
			soundPool?.let {
				// Playback starts when the sample finishes loading, not at load;
				// GuessDrawManager.init().pause is then called with 3000.
				it.setOnLoadCompleteListener { soundPool, sampleId, status ->
					soundPool?.play(sampleId, 1f, 1f, 0, 0, 1f)
					GuessDrawManager.init().pause(3000)
				}
			}
			soundPool?.load(mView.provideFragmentAct() as Context?, R.raw.guess_draw_settlement_score, 1)
		}
	}

	override fun onIViewDestroyed() {
		super.onIViewDestroyed()
		// Frees the sound pool and the model timers.
		soundPool?.release()
		mModel.release()
	}
}
