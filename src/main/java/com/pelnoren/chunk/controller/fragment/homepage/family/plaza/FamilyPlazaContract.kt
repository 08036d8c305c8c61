/*
 * Declares the MVP contract for the family plaza screen: a Fragment-based view, an abstract
 * presenter and a model, plus the callback types that carry results between them. The presenter
 * turns tab changes, item clicks and refresh requests into model calls. The model loads the newest
 * and recommended lists, tracks whether each has expired, and answers through callbacks that pair
 * a success method with a failure method taking an error number and a nullable message. The view
 * then receives each list result tagged with the tab and request source it belongs to.
 * Subscription links an outside IRequestFamilyPlazaCallback to a FamilyPlazaFragment and counts it
 * as dropped once the fragment's field holds anything else.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family.plaza

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.fragment.homepage.family.FamilyContract
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.family.plaza.FamilyPlazaEntity

/**
 * @desc 家族广场contract
 */
interface FamilyPlazaContract : MVPFrameContract {

    /**
     * Implemented by the plaza fragment. Success and failure both carry the PlazaTab and
     * RequestSource of the request, letting one view tell apart results for several tabs.
     * onReceivedParentSuccess may be called with only its nullable flag, since the dialog flag
     * defaults to false and familyId to 0.
     */
    interface IView : MVPFrameContract.IView<Fragment> {

        /**
         * 接收接口请求成功
         */
        fun onReceivedPlazaSuccess(requestType: FamilyContract.RequestSource, plazaTab: FamilyConfig.PlazaTab,
                                   families: ArrayList<FamilyPlazaEntity>)

        /**
         * 接收接口请求失败
         */
        fun onReceivedPlazaFail(requestType: FamilyContract.RequestSource, plazaTab: FamilyConfig.PlazaTab)

        /**
         * 更新广场的某一项单项
         */
        fun onReceivedUpdatePlazaEntity(plazaTab: FamilyConfig.PlazaTab, plazaEntity: FamilyPlazaEntity)

        /**
         * 接收请求上层成功
         */
        fun onReceivedParentSuccess(isSuccess: Boolean?, showJoinSuccessDialog: Boolean = false, familyId: Int = 0)

        /**
         * 接收请求上层成功，忽略假刷新
         */
        fun onReceivedParentSuccessIgnoreRefreshSwipe()

        /**
         * 切换家族广场主页
         */
        fun onReceivedSwitchFamilyHome(showJoinSuccessDialog: Boolean, familyId: Int)

        /**
         * 接收视图创建
         */
        fun onReceivedViewCreated(plazaTab: FamilyConfig.PlazaTab)

        /**
         * 销毁接口请求
         */
        fun onReceivedDestroy()

        /**
         * 显示加载视图
         */
        fun onReceivedShowLoadingView(plazaTab: FamilyConfig.PlazaTab)

        /**
         * 提供当前广场tab
         */
        fun provideCurrentTab(): FamilyConfig.PlazaTab
    }

    /**
     * There are two requestFamilyPlaza overloads: one targets a given tab and source with an
     * optional outside callback that defaults to null, and the other takes only a force flag.
     * provideRequestStatus returns a nullable DataStatus, so callers must handle a tab with no
     * status.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 请求家族广场
         * @param plazaTab 广场控件对象
         * @param requestType 请求类型
         * @param outCallback 外部传递的数据接口回调
         */
        abstract fun requestFamilyPlaza(plazaTab: FamilyConfig.PlazaTab, requestType: FamilyContract.RequestSource,
                                        outCallback: IModel.IFamilyPlazaCallback? = null)

        /**
         * 请求家族广场
         */
        abstract fun requestFamilyPlaza(forceRequest: Boolean)

        /**
         * 当界面变化时
         */
        abstract fun onPageChanged(plazaTab: FamilyConfig.PlazaTab)

        /**
         * 当点击创造家族的时候
         */
        abstract fun onCreateFamilyClick()

        /**
         * 当点击搜索家族的时候
         */
        abstract fun onSearchFamilyClick()

        /**
         * 当点击家族关于的时候
         */
        abstract fun onFamilyAboutClick()

        /**
         * 当点击某一项广场item所出现按钮时
         */
        abstract fun onPlazaButtonClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity)

        /**
         * 当点击广场item家族关联房间时
         */
        abstract fun onPlazaActivityClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity)

        /**
         * 当点击广场item家族家族主页时
         */
        abstract fun onFamilyHomeClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity)

        /**
         * 请求数据的状态
         */
        abstract fun provideRequestStatus(plazaTab: FamilyConfig.PlazaTab): FamilyConfig.DataStatus?

        /**
         * 提供家族标签tab列表
         */
        abstract fun provideTabList(): ArrayList<FamilyConfig.PlazaTab>
    }

    /**
     * Newest and recommended lists are requested, timestamped and checked for expiry through
     * separate methods. The mark methods take whether the last request failed, and subscribe
     * accepts null.
     */
    interface IModel : MVPFrameContract.IModel {

        /**
         * 更改最新数据过期状态
         */
        fun changeFamilyPlazaNewestMarkTimestamp(isRequestFail: Boolean)

        /**
         * 更改推荐数据过期状态
         */
        fun changeFamilyPlazaRecommendMarkTimestamp(isRequestFail: Boolean)

        /**
         * 判断最新数据是否过期
         */
        fun isDataNewestExpired(): Boolean

        /**
         * 判断推荐数据是否过期
         */
        fun isDataRecommendExpired(): Boolean

        /**
         * 请求家族广场列表
         */
        fun requestFamilyPlazaNewest(context: Context, requestType: FamilyContract.RequestSource, callback: IFamilyPlazaCallback)

        /**
         * 请求家族广场列表
         */
        fun requestFamilyPlazaRecommend(context: Context, requestType: FamilyContract.RequestSource, callback: IFamilyPlazaCallback)

        /**
         * 请求创建家族配置
         */
        fun requestCreateFamilyConfig(context: Context, callback: ICreateFamilyConfigCallback)

        /**
         * 提供关于家族的url
         */
        fun provideFamilyAboutUrl(): String?

        /**
         * 外层改变家族关于的url
         */
        fun changeFamilyAboutUrl(url: String?)

        /**
         * 请求具体某一家族的人数相关的信息
         */
        fun requestFamily(context: Context, familyId: Int, callback: IFamilyMemberCallback)

        /**
         * 请求家族的关联的活动（运营配置）
         */
        fun requestFamilyRunningActivity(context: Context, familyId: Int, callback: IFamilyRunningActivityCallback)

        /**
         * 订阅请求家族广场主体（供外部主动调用接口）
         */
        fun subscribe(subscriber: IRequestFamilyPlazaListCallback?)

        /**
         * 显示加载布局
         */
        interface IRequestFamilyPlazaListCallback {

            /**
             * 请求开始
             */
            fun onRequestStart(plazaTab: FamilyConfig.PlazaTab)

            /**
             * 请求成功
             */
            fun onRequestSuccess(plazaTab: FamilyConfig.PlazaTab)

            /**
             * 请求失败
             */
            fun onRequestFail(plazaTab: FamilyConfig.PlazaTab)

        }

        /**
         * 请求关联房间回调
         */
        interface IFamilyRunningActivityCallback {

            /**
             * Delivers the rooms linked to the family id passed to requestFamilyRunningActivity.
             */
            fun onRequestSuccess(rooms: List<FamilyRoomEntity>)

            fun onRequestFail(errno: Int, errMsg: String?)

        }

        /**
         * 获取家族人数回调
         */
        interface IFamilyMemberCallback {

            fun onRequestSuccess(result: Int, availableNum: Int)

            fun onRequestFail(errno: Int, errMsg: String?)

        }

        /**
         * 请求创建家族配置回调
         */
        interface ICreateFamilyConfigCallback {

            /**
             * Reports the amounts named by its parameters: the gold and charm needed to create a
             * family, and the gold needed to modify its info.
             */
            fun onRequestSuccess(goldNumOfCreate: Int, charmNumOfCreate: Int, goldNumOfModifyInfo: Int)

            fun onRequestFail(errno: Int, errMsg: String?)

        }

        /**
         * 请求家族广场回调
         */
        interface IFamilyPlazaCallback {

            /**
             * The list arrives as an ArrayList, the same type that IView.onReceivedPlazaSuccess
             * accepts.
             */
            fun onRequestSuccess(families: ArrayList<FamilyPlazaEntity>)

            /**
             * Failures carry an error number and a message that may be null, the same shape as the
             * other model callbacks.
             */
            fun onRequestFail(errno: Int, errMsg: String?)

            /**
             * 加入到家族成功
             */
            fun onJoinedFamily(familyId: Int)

        }

    }

    /**
     * 订阅接口回调类
     */
    class Subscription(observer: FamilyPlazaFragment, subscriber: IRequestFamilyPlazaCallback)
        : com.pelnoren.chunk.app.tools.memory.SubscriptionImpl<FamilyPlazaFragment, IRequestFamilyPlazaCallback>(observer, subscriber) {

        /**
         * 是否取消订阅
         */
        override fun isUnsubscribed(observer: FamilyPlazaFragment, subscriber: IRequestFamilyPlazaCallback): Boolean {
            // The subscription counts as cancelled whenever the fragment's
            // mRequestFamilyPlazaCallback no longer equals this subscriber, whether it was
            // replaced by another callback or cleared to null.
            return observer?.mRequestFamilyPlazaCallback != subscriber
        }

        /**
         * 取消订阅
         */
        override fun unsubscribe(observer: FamilyPlazaFragment, subscriber: IRequestFamilyPlazaCallback) {
            // Clearing the field to null makes isUnsubscribed return true from then on, because
            // null never equals the non-null subscriber.
            observer?.mRequestFamilyPlazaCallback = null
        }

    }

    /**
     * 外界实现的请求广场数据回调接口
     */
    interface IRequestFamilyPlazaCallback {

        /**
         * autoRefresh defaults to true, so implementations see true unless the caller passes
         * false.
         */
        fun onRequestSuccess(autoRefresh: Boolean = true)

        fun onRequestFail()

        /**
         * Takes the same parameters as IView.onReceivedSwitchFamilyHome.
         */
        fun onReceivedSwitchFamilyHome(showJoinSuccessDialog: Boolean, familyId: Int)

    }

}
