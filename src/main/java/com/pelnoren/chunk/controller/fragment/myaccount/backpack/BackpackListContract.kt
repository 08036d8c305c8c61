package com.pelnoren.chunk.controller.fragment.myaccount.backpack

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.dialog.BackpackUseDecorationDialog
import com.pelnoren.chunk.controller.dialog.BackpackUseMementoDialog
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.chunk.model.user.backpack.BackpackUseItemEntity

/**
 * MVP contract for one backpack list page; the presenter drives the model and the view shows the
 * results.
 */
interface BackpackListContract {

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 提供背包对象类型
         */
        abstract fun provideType(): String

        /**
         * 是否提供刷新模式(下拉刷新)
         */
        abstract fun offerRefreshMode(): Boolean

        /**
         * 当页面被选中时触发业务操作
         */
        abstract fun onSelected()

        /**
         * 请求背包数据
         *
         * @param offset 拉取背包数据起点
         */
        abstract fun requestBackpackItems(offset: Long)

        /**
         * 当点击某项背包项
         *
         * @param item 背包项
         */
        abstract fun handleBackpackItem(item: BackpackItemDetailEntity?, isUserClick: Boolean)

        /**
         * F: 执行使用背包项操作
         */
        abstract fun useBackpackItem(item: BackpackItemDetailEntity)

        /**
         * F: 打开当前背包项所对应使用记录
         *
         */
        abstract fun openItemUsedRecord()

        /**
         * F: 当点击某项背包项时预览对应背包物品
         *
         * @param item 被预览的背包项
         */
        abstract fun previewBackpackItem(item: BackpackItemDetailEntity)

    }


    interface IModel : MVPFrameContract.IModel {

        /**
         * @param context         Context
         * @param type            背包物品类型
         * @param offset          请求背包数据开始位置
         */
        fun requestKBeanProductInformation(context: Context, type: String, offset: Long)

        /**
         * F: 请求对指定背包项进行使用
         *
         * @param context    Context
         * @param mementoId  mementoId
         * @param quantity   quantity
         * @param isWear     isWear
         */
        fun requestUseCoupleMemento(
            context: Context,
            mementoId: Int?,
            quantity: Int,
            isWear: Boolean,
        )

        /**
         * F: 请求对限时装扮进行开启或关闭状态设置
         *
         * @param context   Context
         * @param itemId    itemId
         * @param num       num
         * @param isDress   isDress
         */
        fun requestUseDecoration(
            context: Context,
            itemId: String,
            num: Int,
            isDress: Boolean,
        )

        /**
         * F: 请求核实情侣信物使用状态
         *
         * @param item           背包项
         * @param mementoId      纪念盒id
         */
        fun requestCheckCouple(context: Context, item: BackpackItemDetailEntity, mementoId: Int?)


        /**
         * Callbacks for the model's asynchronous results; each request has its own success path
         * and, for most, a failure path.
         */
        interface Subscriber {

            /**
             * 获取背包数据失败时执行
             *
             * @param errno   错误代码
             * @param errMsg  错误信息
             */
            fun onRequestBackpackItemsFailed(offset: Long, errno: Int, errMsg: String?)

            /**
             * 当获取背包数据成功时执行
             *
             * @param items 背包数据结果
             */
            fun onRequestBackpackItemsSucceed(offset: Long, items: ArrayList<BackpackItemDetailEntity>)

            /**
             * 当对核实发送情侣信物时成功时执行
             *
             * @param itemId     itemId
             * @param coupleNum  最近的情侣信物数量
             * @param mementoNum mementoNum
             * @param isWear     isWear
             */
            fun onRequestUseCoupleMementoSucceed(
                itemId: String,
                coupleNum: Int,
                mementoNum: Int,
                isWear: Boolean,
            )

            /**
             * F: 当卸载或使用限时装扮时执行
             *
             * @param detailEntity detailEntity
             */
            fun onRequestUseBackpackDecorationSucceed(
                detailEntity: BackpackUseItemEntity,
                isDress: Boolean,
            )

            // Failure counterpart of onRequestUseBackpackDecorationSucceed.
            fun onRequestUseBackpackDecorationFailed(errno: Int, errMsg: String?)

            /**
             * F: 当核实情侣信物使用状态成功时执行
             *
             * @param item 背包项
             */
            fun onRequestCheckCoupleSucceed(item: BackpackItemDetailEntity)

            // Failure counterpart of onRequestCheckCoupleSucceed.
            fun onRequestCheckCoupleFailed(errno: Int, errMsg: String?)
        }


        /**
         * The returned Subscription is what the caller holds to end delivery to this subscriber.
         */
        fun subscribe(subscriber: Subscriber): Subscription
    }


    interface IView : MVPFrameContract.IView<Fragment> {

        /**
         * 当接收背包物品选择时触发,通知其宿主容器
         *
         * @param item 背包项
         */
        fun onReceivedBackpackItemSelected(item: BackpackItemDetailEntity?)

        /**
         * offset is passed through unchanged from the request, so the view can decide whether to
         * replace or append.
         */
        fun onReceivedRequestBackpackItemsSucceed(
            offset: Long,
            items: ArrayList<BackpackItemDetailEntity>,
        )


        /**
         * F: 当接收到背包项请求失败时执行
         */
        fun onReceivedRequestBackpackItemsFailed(offset: Long)

        /**
         * Gives the view an updated decoration item to redraw.
         */
        fun onReceivedRefreshDecoration(detailEntity: BackpackItemDetailEntity?)

        /**
         * F: 当接收使用背包记录及通知更新背包项中记录时执行
         *
         * @param itemId     背包项
         * @param mementoNum 背包项剩余数量
         */
        fun onReceivedRefreshMemento(itemId: String, mementoNum: Int)

        /**
         * F: 当接收点击背包项且提示当前信物不可使用, 显示信物不足提示对话框
         *
         * @param item     对应背包项
         * @param listener 意向对话框的点击事件回调
         */
        fun onReceivedUseMementoPanel(
            item: BackpackItemDetailEntity,
            listener: BackpackUseMementoDialog.IUseMementoListener,
        )

        /**
         * F: 当接收点击限时装扮项时且提示当前项已使用状态, 显示禁止使用提示或增加/停用使用
         *
         * @param item     点击项对应背包项
         * @param listener 点击回调
         */
        fun onReceivedUseDecorationPanel(
            item: BackpackItemDetailEntity,
            listener: BackpackUseDecorationDialog.IBackpackUseDecorationDialogListener,
        )


        /**
         * Asks the view to clear the reminder state of the page.
         */
        fun onReceivedClearRemind()
    }
}
