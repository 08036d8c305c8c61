/*
 * Connects the model to the view: it asks the model for the AI member list, then sends success as
 * a mutable copy, or failure, back to the view.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.list

import android.content.Context

class AiChatListPresenter : AiChatListContract.IPresenter() {
    override fun onLoadAiList() {
        // mView must be an IView whose instance is a Context, or these casts throw
        // ClassCastException.
        mModel.onLoadAiList(
                (mView as AiChatListContract.IView).onProvideViewInstance() as Context,
                object : AiChatListContract.IModel.ILoadAiListCallback {
                    override fun onLoadAiListSuccess(aiUserList: List<AiChatEntity>) {
                        (mView as AiChatListContract.IView).onLoadAiListSuccess(aiUserList.toMutableList())
                    }

                    override fun onLoadAiListFailed() {
                        (mView as AiChatListContract.IView).onLoadAiListFailed()
                    }

                })

    }
}
