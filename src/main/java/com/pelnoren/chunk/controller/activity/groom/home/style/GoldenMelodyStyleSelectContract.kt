/*
 * Defines the MVP contract for the style selection screen. The view asks the presenter to request,
 * the presenter asks the model, and the model reports back through its Callback, which the
 * presenter implements. The model's failure callback carries an error number and message, but the
 * view's failure callback takes neither, so the presenter is where they are dropped.
 */
package com.pelnoren.chunk.controller.activity.groom.home.style

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyStyleSelectEntity

interface GoldenMelodyStyleSelectContract {
    interface IModel : MVPFrameContract.IModel {

        /**
         * 注册回调
         */
        fun setCallback(callback: GoldenMelodyStyleSelectContract.IModel.Callback)
        /**
         * 请求名曲编曲风格选择
         */
        fun requestGoldenMelodyStyles(act: Context?)

        interface Callback {
            /**
             * 获取到名曲编曲风格选择成功
             */
            fun onReceivedGoldenMelodyStylesSucceed(response: GoldenMelodyStyleSelectEntity)
            /**
             * 获取到名曲编曲风格选择失败
             */
            fun onReceivedGoldenMelodyStylesFailed(errno: Int, errMsg: String?)
        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * 获取到名曲编曲风格选择成功
         */
        fun onReceivedGoldenMelodyStylesSucceed(response: GoldenMelodyStyleSelectEntity)
        /**
         * 获取到名曲编曲风格选择失败
         */
        fun onReceivedGoldenMelodyStylesFailed()
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 请求名曲编曲风格选择
         */
        abstract fun requestGoldenMelodyStyles()
    }
}
