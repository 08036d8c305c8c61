/*
 * Groups the view, model and presenter contracts for the AI chat list. The model reports through
 * ILoadAiListCallback with the same two outcomes the view exposes: success with a list, or
 * failure. The presenter's only abstract method, onLoadAiList, takes no arguments.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.list

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

class AiChatListContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onLoadAiListSuccess(aiUserList: MutableList<AiChatEntity>)

        fun onLoadAiListFailed()
    }

    interface IModel : MVPFrameContract.IModel {
        interface ILoadAiListCallback {
            fun onLoadAiListSuccess(aiUserList: List<AiChatEntity>)
            fun onLoadAiListFailed()
        }

        fun onLoadAiList(context: Context, callback: ILoadAiListCallback)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onLoadAiList()
    }
}
