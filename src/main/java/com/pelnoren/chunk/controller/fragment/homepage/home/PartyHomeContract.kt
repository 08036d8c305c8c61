/*
 * Defines the three roles of the home screen's MVP split and how they call each other. The
 * presenter handles user actions such as sign-in, rank, search, notice, party and shop clicks, and
 * passes results to the view through its tab, gift-package, check-in and remind methods. The model
 * supplies tab data and starts check-in fetches. It reports their outcome only to a SignSubscriber
 * registered through subscribeSign, and the returned Subscription ends that link.
 */
package com.pelnoren.chunk.controller.fragment.homepage.home

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment
import com.pelnoren.chunk.model.gift.DressInfo
import com.pelnoren.chunk.model.gift.PackageInfo
import com.pelnoren.chunk.model.home.CheckInInfo

interface PartyHomeContract : MVPFrameContract {

    /**
     * The view side is bound to a Fragment through MVPFrameContract.IView, and the presenter
     * drives tab switching, the gift-package dialog, check-in reminders and the shop reminder
     * state through these calls.
     */
    interface IView : MVPFrameContract.IView<Fragment> {
        fun setCurrentItem(targetTabIndex: Int, smoothScroll: Boolean)

        /**
         * dialogType must be one of the values allowed by the ShowDialogDef annotation.
         */
        fun showGiftPackage(@BaseGiftDialogFragment.ShowDialog.ShowDialogDef dialogType: Int, isFirstBannerReturnPack: Boolean)

        fun release()

        fun updateGiftTime(countDown: Long)

        fun refreshCheckInRemind(isSignIn: Boolean, isColdDown: Boolean, showTips: Boolean)

        fun onReceivedTabTes(tabRes: ArrayList<Int>)

        fun provideSignLocation(location: IntArray)

        fun isGiftPackageIsShow(): Boolean

        fun onRefreshDressDialog(dressInfo: DressInfo)

        fun onReceivedShowPackage(urlTmp: Array<String?>, objTmp: Array<Any?>, isFirstBannerReturnPack: Boolean)

        fun onReceivedContentTabSet(tabSet: Set<String>?, targetTabIndex: Int)

        fun onReceivedRefreshShopRemindView(isShow: Boolean)

        fun onReceivedHidePackage()

        fun onRefreshShopViewStatus(isShow: Boolean)

        fun onRemindChanged(remindInfo: RemindManager.RemindInfo?)

    }

    interface IModel : MVPFrameContract.IModel {
        fun provideTabRes(): ArrayList<Int>

        fun provideTabSet(): Set<String>

        /**
         * Hands check-in results to subscriber, and the returned Subscription is what detaches it
         * again.
         */
        fun subscribeSign(subscriber: SignSubscriber): Subscription

        /**
         * 拉取签到
         */
        fun checkSign(context: Context?, typeAuto: Boolean)

        /**
         * 点击金币商城回传
         */
        fun goldShopClick(context: Context?)

        /**
         * Callbacks for check-in results: canPop says whether a popup may be shown, and
         * checkingTypeAuto echoes the typeAuto of the request that produced the result.
         */
        interface SignSubscriber {
            fun onRefreshSignIn(isSignIn: Boolean, mCheckInInfo: CheckInInfo?)

            fun onSignPopRefresh(checkInInfo: CheckInInfo?)

            fun onSignPopResult(isSign: Boolean, mCheckInInfo: CheckInInfo?, canPop: Boolean, checkingTypeAuto: Boolean)
        }
    }

    /**
     * Abstract base typed on this contract's IView and IModel, so concrete presenters work against
     * these two interfaces.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 顶置tab，并刷新
         */
        abstract fun toTopAndRefreshWithArgs(data: Bundle)

        /**
         * 点击签到
         */
        abstract fun clickSign()

        /**
         * 点击排行榜，跳转到排行榜界面
         */
        abstract fun clickRank()

        /**
         * 点击我的房间，跳转到个人主页
         */
        abstract fun clickMyRoom()

        /**
         * 点击用户搜索，跳转到用户搜索界面
         */
        abstract fun clickSearch()

        /**
         * 点击下标栏公告按钮，跳转通知界面
         */
        abstract fun clickNotice()

        /**
         * 点击下标栏的众星闪耀，跳转到我的派对
         */
        abstract fun clickParty()

        /**
         * 更新倒计时礼包的时间
         */
        abstract fun updateTime(time: Long)

        /**
         * 判断礼包弹窗是否显示
         */
        abstract fun isDialogShow(): Boolean

        /**
         * 刷新礼包弹窗上的数据
         */
        abstract fun refPackageData(packageInfo: PackageInfo?)

        /**
         * 缓存当前界面的index,回到首页时，禁止自动跳转到某一界面
         */
        abstract fun cachePageIndex(currentItem: Int)

        /**
         * 点击了金币商城
         */
        abstract fun clickShop()
    }
}
