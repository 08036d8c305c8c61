/*
 * Defines the MVP roles for a paged fan-contribution ranking. The presenter asks the model for a
 * page with a feed id and an offset. The model answers through IRankCallBack, and the presenter
 * forwards the result to IRankView. Each callback carries back the offset the request was made
 * with, so receivers can tell a first load (null offset) from a load-more. The view also answers
 * whether a user is already listed, which lets the presenter drop repeated users from later pages.
 */
package com.pelnoren.chunk.controller.activity.mood.rank

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.mood.contribution.MoodContributionEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface FansContributionRankContract {
    interface IRankModel : MVPFrameContract.IModel {
        /**
         * Only one callback is held, and results are delivered to whichever callback was set last.
         */
        fun setCallback(callback: IRankCallBack?)
        fun requestRankData(context: Context?, feedId: String?, offset: String?)
        /**
         * The offset in both methods is the one passed to requestRankData, not the next-page
         * offset from the server.
         */
        interface IRankCallBack {
            /**
             * 请求成功
             * @param entity
             * @param offset
             */
            fun onRequestRankDataSuccess(entity: MoodContributionEntity?, offset: String?)

            /**
             * 请求失败
             * @param errno
             * @param errMsg
             * @param offset
             */
            fun onRequestRankDataFail(errno: Int, errMsg: String?, offset: String?)
        }
    }

    interface IRankView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * 自动刷新
         */
        fun showAutoRefreshLoading()
        /**
         * 成功接收数据
         * @param entity
         * @param offset
         */
        fun onReceivedRankDataSuccess(entity: MoodContributionEntity, offset: String?)

        /**
         * 接收数据失败
         * @param errno
         * @param errMsg
         * @param offset
         */
        fun onReceivedRankDataFail(errno: Int, errMsg: String?, offset: String?)

        /**
         * 列表中是否已有该用户的数据
         * @param userId
         */
        fun adapterHasCurrentData(userId: String?): Boolean
    }

    abstract class IRankMoodPresenter : MVPFrameContract.IPresenter<IRankView, IRankModel>() {
        /**
         * 请求排名数据
         * @param offset
         */
        abstract fun requestRankData(offset: String? = null)
        // 构建上拉加载的offset数据
        abstract fun onProvideOffset(): String?
        // 打开排行描述
        abstract fun onOpenRankDesc()

        abstract fun onOpenUserPanel(userEntity: BaseUserEntity?)
        // 跳转到动态的用户贡献详情
        abstract fun toFansContributionDetail(userId: String?)
    }
}
