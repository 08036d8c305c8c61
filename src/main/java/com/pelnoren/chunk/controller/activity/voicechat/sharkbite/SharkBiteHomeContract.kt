/*
 * Declares the MVP contract for the shark bite home screen; only the view adds something, a
 * page-source callback, beyond the base MVPFrameContract types.
 */
package com.pelnoren.chunk.controller.activity.voicechat.sharkbite

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

interface SharkBiteHomeContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**
         * 页面来源的回调
         */
        fun onReceivedHomePageSource(source: String)
    }

    interface IModel : MVPFrameContract.IModel {

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

    }
}
