/*
 * Declares the three MVP roles for a paged record list with a counter header: the presenter asks
 * the model for a page, the model answers through SingerDuelRecordCallback, and the presenter
 * drives the view's loading, empty, success and failed states and its list data.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.detail

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelCounterEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelUserRecordEntity

class SingerDuelRecordDetailContract {
    interface IView : MVPFrameContract.IView<Fragment> {
        /**
         * 展示加载中
         */
        fun onReceivedShowLoading()

        /**
         * 展示空页面
         */
        fun onReceivedShowEmpty()

        /**
         * 展示成功页面
         */
        fun onReceivedShowSuccess()

        /**
         * 展示失败页面
         */
        fun onReceivedShowFailed()

        /**
         * 展示列表数据
         */
        fun onReceivedAdapterData(
            dataList: MutableList<SingerDuelUserRecordEntity>?,
            isSetData: Boolean
        )
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * The model keeps a single callback, and results that arrive with no callback set are
         * dropped.
         */
        fun setCallback(c: SingerDuelRecordCallback)

        /**
         * 请求数据
         */
        fun onRequest(context: Context?, offsetTime: Long, isLoadMore: Boolean)

        /**
         * isFirstPage is true when the request was not a load-more. counter and records may be
         * null when the response lacks them.
         */
        interface SingerDuelRecordCallback {
            fun onReceivedRecordDetailSuccess(
                isFirstPage: Boolean,
                counter: SingerDuelCounterEntity?,
                records: MutableList<SingerDuelUserRecordEntity>?
            )

            fun onReceivedRecordDetailFail(error: Int, errMsg: String?)
        }

    }

    /**
     * onRequest defaults to offset 0 and no load-more, which is the first-page call.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 请求数据
         */
        abstract fun onRequest(offsetTime: Long = 0L, isLoadMore: Boolean = false)

        /**
         * 头像点击
         */
        abstract fun onAvatarClick(user: BaseUserEntity)
    }

}
