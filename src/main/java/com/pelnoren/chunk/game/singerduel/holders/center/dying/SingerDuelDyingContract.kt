package com.pelnoren.chunk.game.singerduel.holders.center.dying

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

/**
 * Contract for the dying-seat area of a singer duel match: the model watches the match console,
 * the presenter maps its state to view calls, and the view only renders.
 */
interface SingerDuelDyingContract {

    /**
     * The presenter binds the view and the model declared below.
     */
    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>()

    /**
     * View callbacks receive state that is already resolved, so the view keeps no match state of
     * its own.
     */
    interface IView: MVPFrameContract.IView<BaseHolder> {
        /** 当展示提示文本变更时
         * @param bannerTips 展示提示文本
         */
        fun onReceivedBannerTipsChanged(bannerTips: CharSequence?)

        /** 当接收到濒死座位信息变化
         * @param isSelfDying 自己是濒死玩家
         * @param team 濒死座位的阵营
         * @param seatIndex 在阵营内部的座位索引，以0为基础
         * @param user 濒死座位绑定用户
         */
        fun onReceivedDyingSeatChanged(
            isSelfDying: Boolean,
            @SingerDuelConfig.Team team: Int,
            seatIndex: Int,
            user: VoiceChatRoomMemberEntity?
        )

        /** 当接收到濒死座位血条HP状态变化
         * @param curHP 当前HP
         * @param maxHP 最大HP
         * @param isGameProcess 是否处于濒死或复活流程中
         */
        fun onReceivedDyingSeatHPStatus(
            curHP: Int,
            maxHP: Int,
            isGameProcess: Boolean
        )
    }

    /**
     * The model owns the console subscriptions; init may be called again and must drop earlier
     * subscriptions before adding new ones.
     */
    interface IModel: MVPFrameContract.IModel {
        /** 初始化操作
         * @param console 对局控制台
         * @param selfUserId 自己的用户编号
         */
        fun init(console: SingerDuelGameConsole, selfUserId: Int)

        /** 释放对象 */
        fun release()

        /** 订阅濒死座位变化
         * @param subscriber 订阅器
         * @return 订阅结果，可用于解除订阅
         */
        fun subscribeDyingSeat(subscriber: DyingSeatSubscriber): Subscription

        /** 濒死座位观察订阅器 */
        interface DyingSeatSubscriber {
            /** 当濒死座位变化
             * @param dyingSeat 濒死玩家的座位，如果没有则置null
             * @param isSelfInSeat 自己是否在座位
             * @param healAvailableSeats 濒死玩家生存期间可以帮助复活的死亡玩家座位集合，无数据则为null
             */
            fun onDyingSeatChanged(
                dyingSeat: SingerDuelSeatEntity?,
                isSelfInSeat: Boolean,
                healAvailableSeats: Array<out SingerDuelSeatEntity>?
            )
        }
    }
}
