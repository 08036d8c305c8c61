/*
 * Declares the MVP roles for the guess-draw home screen. The model answers through a callback
 * registered with setGuessDrawHomeDataCallback rather than one passed with each request. The
 * presenter also takes user actions: opening the question, history, guide, medal wall or user
 * panel, and creating or joining a room. The view receives the home data or its failure, plus
 * start and stop notices.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.home

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.model.guess.GuessDrawHomeEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

class GuessDrawHomeContract {

    interface IModel : MVPFrameContract.IModel {
        fun onProvideGuessDrawHomeData(context: Context)
        fun setGuessDrawHomeDataCallback(callback: IGuessDrawHomeDataCallback)
        interface IGuessDrawHomeDataCallback {
            fun onReceivedGuessDrawHomeDataSuccess(entity: GuessDrawHomeEntity)
            fun onReceivedGuessDrawHomeDataFail(errNo: Int, errMsg: String?)
        }
    }


    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onReceivedGuessDrawHomeData()
        abstract fun onReceivedOpenQuestion()
        abstract fun onReceivedOpenHistory()
        abstract fun onReceivedOpenGuide()
        /**
         * The user may be null here, while the medal is always required.
         */
        abstract fun onReceivedOpenMedalWall(user: BaseUserEntity?, medal:MedalWallsEntity)
        abstract fun onReceivedOpenUserPanel(user: BaseUserEntity)
        abstract fun onReceivedCreateRoom()
        abstract fun onReceivedJoinRoom()

    }

    interface IView : MVPFrameContract.IView<Fragment> {
        fun onReceivedGuessDrawHomeData(entity: GuessDrawHomeEntity)
        fun onReceivedGuessDrawHomeDataFail(errNo: Int, errMsg:String?)
        fun onReceivedViewStart()
        fun onReceivedViewStop()
    }

}
