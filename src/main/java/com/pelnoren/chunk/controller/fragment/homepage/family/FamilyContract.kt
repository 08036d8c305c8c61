/*
 * Declares the view, model and presenter roles for the family center screen, plus the enum of
 * request triggers. The presenter receives refresh, retry and top-and-refresh calls from the view.
 * It asks the model to check the user's family through an asynchronous callback, and reads the
 * cached result and the checked flag back from the model. It then tells the view to swap in a
 * child fragment or to show success or failure. The Plaza and Home child fragments subscribe to
 * the presenter and each get a Subscription handle back.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.fragment.homepage.family.home.FamilyHomeContract
import com.pelnoren.chunk.controller.fragment.homepage.family.home.FamilyHomeFragment
import com.pelnoren.chunk.controller.fragment.homepage.family.plaza.FamilyPlazaContract
import com.pelnoren.chunk.controller.fragment.homepage.family.plaza.FamilyPlazaFragment
import com.pelnoren.chunk.model.family.FamilyEntity

/**
 * 功能作用：家族的主页 & 家族中心界面契约
 */
class FamilyContract : MVPFrameContract {


    /**
     * View
     */
    interface IView : MVPFrameContract.IView<androidx.fragment.app.Fragment> {

        /**
         * 接收到切换到家族 UI 界面的指令
         * @param fragment 主界面 | 未加入 UI
         */
        fun onReceivedSwitchFamilyFragment(fragment: Fragment, tag: String)

        /**
         * 接收到家族 Plaza 请求成功
         * @param autoRefresh 是否关闭当前刷新动画
         */
        fun onReceivedFamilyPlazaSuccess(autoRefresh: Boolean)

        /**
         * 接收到家族 Home 请求成功
         */
        fun onReceivedFamilyHomeSuccess()

        /**
         * 接收到家族中心失败
         */
        fun onReceivedFamilyFail()

    }

    /**
     * Model
     */
    interface IModel : MVPFrameContract.IModel {

        /**
         * In FamilyModel this is true after a successful check, or after a failure carrying the
         * single error code that model filters; it is false before any check and after other
         * failures.
         */
        fun provideIsFamilyChecked(): Boolean

        /**
         * In FamilyModel this is null until a check succeeds and is cleared again by any failed
         * check.
         */
        fun provideIsFamilyCheckedResult(): FamilyEntity?

        fun changeFamilyCheckedResult(family: FamilyEntity?)

        /**
         * The result arrives later through exactly one of the callback's two methods per request.
         */
        fun requestFamilyCheck(context: Context, callback: IFamilyCheckCallback)

        interface IFamilyCheckCallback {
            // The model calls this before it replaces its cached entity, so during this call the
            // cache still holds the previous value.
            fun onRequestSuccess(family: FamilyEntity)

            // errMsg may be null.
            fun onRequestFail(errno: Int, errMsg: String?)
        }

    }

    /**
     * Presenter
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {


        /**
         * 当点击家族中心刷新按钮时, 需要强制家族中心到顶部 & 显示啊刷新动画 & 同时发起家族请求
         */
        abstract fun toTopAndRefresh()

        /**
         * 当在家族中心点击刷新按钮时， 单独刷新家族
         */
        abstract fun onFamilyRequestRefresh()

        /**
         * 当点击重试按钮时， 单独刷新家族
         */
        abstract fun onFamilyRequestRetryClick()

        /**
         * 订阅 Plaza 接口
         */
        abstract fun subscribe(fragment: FamilyPlazaFragment, subscriber: FamilyPlazaContract.IRequestFamilyPlazaCallback): FamilyPlazaContract.Subscription

        /**
         * 订阅 Home 接口
         */
        abstract fun subscribe(fragment: FamilyHomeFragment, subscriber: FamilyHomeContract.IRequestFamilyBaseCallback): FamilyHomeContract.Subscription
    }

    /**
     * 订阅家族服务器请求的来源者
     */
    enum class RequestSource {
        /**
         * 第一次加载
         */
        Parent,

        /**
         * 加入家族后  & 回收家族后 & 通知刷新家族或者公会时
         */
        Self,

        /**
         * 加载失败后的重试点击
         */
        SelfRetry,

        /**
         * 点击刷新按钮时刷新
         */
        SelfRefresh,
    }
}
