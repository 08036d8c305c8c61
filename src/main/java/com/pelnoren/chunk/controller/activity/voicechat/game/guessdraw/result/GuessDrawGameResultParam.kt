/*
 * Passes one game result between screens through static fields rather than the Intent.
 * setGameResultParam stores all three values, and each getter hands its value out once.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result

import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity

class GuessDrawGameResultParam
{
	companion object{
		private var mFinishDisplayScore: Long? = null
		private var mTacitUsers: ArrayList<TacitUsersEntity>? = null
		private var mUsers: ArrayList<GuessDrawFinishedUserEntity>? = null

		fun setGameResultParam(finishDisplayScore:Long,tacitUsers:ArrayList<TacitUsersEntity>?,users:ArrayList<GuessDrawFinishedUserEntity>){
			mFinishDisplayScore = finishDisplayScore
			mTacitUsers = tacitUsers
			mUsers = users
		}

		fun getTacitUsers(): ArrayList<TacitUsersEntity>? {
			// Reads then clears, so a second call returns null until setGameResultParam runs
			// again; the same holds for the other two getters.
			val users = mTacitUsers
			mTacitUsers = null
			return users
		}
		fun getUsers(): ArrayList<GuessDrawFinishedUserEntity>? {
			val users = mUsers
			mUsers = null
			return users
		}
		fun getFinishDisplayScore(): Long? {
			val data = mFinishDisplayScore
			mFinishDisplayScore = null
			return data
		}

	}
}
