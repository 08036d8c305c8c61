/*
 * Declares the three MVP roles of the singer duel settlement screen. The model fetches the server
 * result, takes both teams through initData and runs a countdown, and it reports back through the
 * listener and callback handed to its subscribe methods. The presenter turns user actions into
 * work, and the view renders each piece it is given. The winner is a String? in initData and
 * onReceiveShowTeamData but an Int in onInitSuccess and onReceivedEnterAnimation, so
 * implementations must map between the two.
 */
package com.pelnoren.chunk.game.singerduel.settlement

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultDamageStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultSingStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultStatCardEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

/**
 * 单挑结算流程的contract类
 */
interface SingerDuelSettlementContract {

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * 请求数据成功后刷新UI
         */
        fun onReceivedDataSuccess()

        /**
         * 请求数据失败后刷新UI
         */
        fun onReceivedDataFail(errno: Int)

        /**
         * 隐藏底部分享背景UI
         */
        fun onReceivedHideShareBg()

        /**
         * 当前用户显示团队信息
         * @param is1v1Mode 是否为1v1模式
         * @param showFollow 是否展示关注按钮
         * @param showShare 是否展示分享按钮
         * @param selfUserId 当前登录用户的id
         */
        fun onReceiveShowTeamData(is1v1Mode: Boolean,
                                  showFollow: Boolean,
                                  showShare: Boolean,
                                  winner: String?,
                                  selfUserId: Int,
                                  firstPlayers: Array<SingerDuelGameTeamUserEntity>?,
                                  secondPlayers: Array<SingerDuelGameTeamUserEntity>?
        )

        /**
         * 接收到出卡和抽卡的统计信息回调
         */
        fun onReceivedCardsStat(playcardStat: ArrayList<SingerDuelGameResultStatCardEntity>?,
                                discardStat: ArrayList<SingerDuelGameResultStatCardEntity>?)

        /**
         * 接收到倒数数字
         * @param timeLeft 倒数剩余时间数字
         */
        fun onReceivedCountDown(timeLeft: Int)

        /**
         * 接收到演唱统计信息的回调
         */
        fun onReceivedSingStat(singStat: SingerDuelGameResultSingStatEntity?)

        /**
         * 接收到伤害统计信息的回调
         */
        fun onReceivedDamageStat(userSeatMap: Map<Int, BaseUserEntity>,
                                 seatTeamMap: Map<Int, Int>,
                                 damageStat: SingerDuelGameResultDamageStatEntity?)

        /**
         * 接收到当前用户进入结算页面的回调
         * @param winner 获胜方
         * @param isRunAnim 是否实行动画
         */
        fun onReceivedEnterAnimation(winner: Int, isRunAnim: Boolean)

        /**
         * 请求网络关注成功的回调
         */
        fun onFollowUserSuccess(user: BaseUserEntity,
                                is1v1Mode: Boolean)

        /**
         * 请求网络的关注所有成功的回调
         */
        fun onReceiveFollowAllSuccess()

        /**
         * IPresenter declares no release while IModel has its own, so the view and the model are
         * each released through their own method.
         */
        fun release()

        /**
         * 构建分享的bitmap
         * @param is1v1Mode 是否为1v1模式
         */
        fun buildShareBitmap(is1v1Mode: Boolean)
    }


    /**
     * An abstract class rather than an interface because it extends the
     * MVPFrameContract.IPresenter base class bound to this contract's IView and IModel. Its
     * buildShareBitmap takes no mode, unlike the view's, so the 1v1 flag must come from
     * presenter-side state.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 向服务器请求游戏结算数据
         */
        abstract fun requestData()

        /**
         * 关注单个用户
         */
        abstract fun followUser(user: BaseUserEntity)

        /**
         * 一键关注
         */
        abstract fun followAllUsers()

        /**
         * 打开用户卡片
         */
        abstract fun openUserPanel(userEntity: BaseUserEntity)

        /**
         * 进入分享页面
         */
        abstract fun shareResultBitmap(sharePath: String)

        /**
         * 构建分享的bitmap
         */
        abstract fun buildShareBitmap()

        /**
         * 结束页面，返回事件分发
         */
        abstract fun finishActivity()
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * 定义网络请求的回调
         */
        interface IRequestListener {
            /**
             * Hands over the whole server result entity; splitting it into card, sing and damage
             * stats for the view is left to the listener.
             */
            fun onRequestResultSuccess(result: SingerDuelGameResultEntity)

            /**
             * Gives an error code plus an optional message, while the view's onReceivedDataFail
             * takes only the code.
             */
            fun onRequestResultFail(errno: Int, errMsg: String?)

            fun onInitSuccess(showFollow: Boolean, showShare: Boolean, winner: Int,
                              bgId: Int?)
        }

        /**
         * Every argument is nullable, so implementations must cope with a missing context, room id
         * or play id.
         */
        fun requestResultData(context: Context?, roomId: String?, playId: String?)

        /**
         * 网络请求的回调监听
         */
        fun subscribeRequestListener(listener: IRequestListener)

        /**
         * Takes a nullable finish time; the cancel and end events go to the subscribed
         * FinishCountDownCallback, while the view shows the remaining count as an Int.
         */
        fun startCountDown(finishCountDownTime: Long?)

        /**
         * 初始化两个队伍的信息
         * <p>
         * 该部分数据为前一个页面传过来的
         */
        fun initData(winner: String?, redTeam: SingerDuelGameTeamEntity?, blueTeam: SingerDuelGameTeamEntity?, bgId: Int?)

        interface FinishCountDownCallback {
            /**
             * 用户点击取消计时器
             */
            fun onTimeClick(timeLeft: Int)

            /**
             * 倒数时间结束的回调
             */
            fun onTimeEnd()
        }

        /**
         * 订阅倒数结束的回调
         */
        fun subscribeCountDownCallback(countDownCallback: FinishCountDownCallback)

        /**
         * Maps seat number to team and is passed as seatTeamMap to onReceivedDamageStat, where
         * each row looks up a target's team by seatNo.
         */
        fun provideSeatTeamMap(): Map<Int, Int>

        /**
         * Maps seat number to user for the same damage-stat lookups; a seat missing here leaves
         * that row's avatar unchanged.
         */
        fun provideSeatUserMap(): Map<Int, BaseUserEntity>

        /**
         * Elements may be null, so callers that iterate all users must skip nulls.
         */
        fun provideAllUsers(): List<BaseUserEntity?>

        fun release()
    }
}
