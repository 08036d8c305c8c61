/*
 * Defines the contract for a guess-draw room list: the view asks the presenter for a page, the
 * presenter asks the model, and the model reports success or failure through IModelCallback, which
 * the presenter passes on to the view.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity

class GuessDrawRoomContract {
    abstract class IPresenter :MVPFrameContract.IPresenter<IView, IModel>(){

        /**
         * Calling with no argument requests offset 0, which the view treats as a fresh list that
         * replaces what it shows rather than appending to it.
         */
        abstract fun onProvideRoomList(offset : Int = 0)

        abstract fun onSearchClick()

        abstract fun onRoomItemClick(entity : VoiceChatCardEntity)
    }

    interface IModel : MVPFrameContract.IModel{

        fun setCallback(callback : IModelCallback)

        fun provideGuessDrawRoomList(context: Context, offset : Int)

        interface IModelCallback{

            fun onReceivedGuessDrawRoomListSuccess(list : List<VoiceChatCardEntity>, offset : Int, showFamilyTag: Boolean = false)

            fun onReceivedGuessDrawRoomListFailed(errMsg : String?, errNo : Int)
        }
    }

    interface IView : MVPFrameContract.IView<Fragment>{

        fun onReceivedGuessDrawRoomListAppended(list : List<VoiceChatCardEntity>, offset : Int,
                                                showFamilyTag: Boolean)

        fun onReceivedGuessDrawRoomListFailed(errMsg : String?, errNo : Int)
    }
}
