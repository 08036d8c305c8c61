/*
 * Defines the MVP contract for the friend ranking page. The view forwards user actions to the
 * presenter. The presenter asks the model for data, and the model reports back only through the
 * callback registered with setCallback, so that callback must be set before requestFriendRanking
 * is called. The presenter then passes the results to the view as list data, failures, period text
 * or settlement state.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.rank

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import java.util.ArrayList

/**
 * @description 好兄弟排行榜 mvp
 */
class GuessDrawRankingFriendContract {
    /**
     * The generic arguments tie the presenter to this contract's own IView and IModel types.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 点击头像
         */
        abstract fun onAvatarClick(userEntity: BaseUserEntity?)

        /**
         * 请求好兄弟排行榜数据
         */
        abstract fun onRequestFriendRanking(period: Int, showLoading: Boolean)

        /**
         * 数据请求失败，再请求一次
         */
        abstract fun failedRequestDataAgain()

        /**
         * 显示周期选择对话框
         */
        abstract fun showSelectPeriodDialog()
    }


    interface IModel : MVPFrameContract.IModel {
        /**
         * The showLoading flag passed into onRequestFriendRanking goes straight through to this
         * model call.
         */
        fun requestFriendRanking(mContext: Context, period: Int, showLoading: Boolean)
        fun setCallback(callback: IModelCallback)

        interface IModelCallback {
            fun onGuessRankingSuccess(info: GuessRankingEntity)
            // The failure reports the requested period back, so a retry can ask for the same
            // period again.
            fun onGuessRankingFailure(errMsg: String?, errNo: Int, period: Int)
        }
    }

    interface IView : MVPFrameContract.IView<Fragment> {
        /**
         * 处理接收到的好兄弟排行榜信息
         */
        fun onBindRankListData(rankList: ArrayList<GuessRankingBodyEntity>?, isShowBottom: Boolean)

        /**
         * 失败
         */
        fun onReceivedRankFailed(errMsg: String?, errNo: Int)

        /**
         * 设置排行榜周期
         */
        fun setRankPeriod(period: String)

        /**
         * 排行榜结算
         */
        fun rankCalculation()

        /**
         * 获得底部布局
         */
        fun getBottomView(): View?
    }
}
