/*
 * Chooses which child page the family tab shows: the home page when the user is in a family,
 * otherwise the plaza page. When the view is created, it either reuses the model's earlier check
 * result or, if that result disagrees with BaseUserConfig's family, asks the model to check again
 * and shows loading meanwhile. Each switch builds or reuses one fragment, gives it arguments the
 * first time it becomes current, wires its callbacks through a subscription, and drops the other
 * page's fragment and subscription. Once observing starts, changes to the config's family live
 * data switch pages again until onIViewDestroyed removes the observer.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.fragment.homepage.family.home.FamilyHomeContract
import com.pelnoren.chunk.controller.fragment.homepage.family.home.FamilyHomeFragment
import com.pelnoren.chunk.controller.fragment.homepage.family.plaza.FamilyPlazaContract
import com.pelnoren.chunk.controller.fragment.homepage.family.plaza.FamilyPlazaFragment
import com.pelnoren.chunk.model.family.FamilyEntity

// 家族主页的逻辑：如果已经检测到用户加入了家族，那么跳转到home页面，否则跳转到plaza页面。

/**
 * 家族首页 - 表示层
 */
class FamilyPresenter : FamilyContract.IPresenter() {

    /**
     * Set by the first switch to a page and cleared by that page's unsubscribe method, so at most
     * one of these two subscriptions is live after a switch completes.
     */
    private var mFamilyHomeSubscription: FamilyHomeContract.Subscription? = null
    private var mFamilyPlazaSubscription: FamilyPlazaContract.Subscription? = null
    /** home 页面fragment */
    private var mFamilyHomeFragment: FamilyHomeFragment? = null
    /** plaza 页面fragment */
    private var mFamilyPlazaFragment: FamilyPlazaFragment? = null
    /** 当前使用的fragment */
    private var mCurrentFragment: BaseFragment? = null
    /** 是否需要监听当前用户的家族加入情况并且及时更新到ui端 */
    private var mShouldObserveFamilyState: Boolean = false

    /**
     * 监听最新家族详情信息的变化。
     */
    private val mFamilyDetailObserver: Observer<FamilyEntity?> = object : Observer<FamilyEntity?> {
        override fun onChanged(familyInfo: FamilyEntity?) {
            // The result is stored before switching, so later reads of the model's check result
            // match the page now shown.
            mModel.changeFamilyCheckedResult(familyInfo) // 重置检测结果
            if (familyInfo == null) {
                switchToFamilyPlaza(true) // 切换到家族广场
            } else {
                // 切换到家族首页（此时无需再检测，因为这里我们已经拿到了最新的家族详情信息）
                switchToFamilyHome(familyInfo.familyId, familyInfo)
            }
        }
    }

    override fun onIViewCreated() {
        // 判断是否已经检验当前用户家族加入情况
        var needCheckFamily = !mModel.provideIsFamilyChecked()
        // 获取检测之前家族详情对象
        val familyCheckedResult = mModel.provideIsFamilyCheckedResult()
        // Example: the stored result is null but the config now holds a family, so the check runs
        // again; the stored family equals (via equals) the config's family, so home is shown with
        // no request.
        if (!needCheckFamily) {  // 如果已经检测了，那么判断之前所用到的家族详情信息是否需要更新。
            if (familyCheckedResult == null) { // 检测结果为没有加入任何家族 => 再判断之后的家族加入情况。
                if (BaseUserConfig.ins().getUserFamily() != null) { // 如果UserConfig中有家族，可能是刚刚加入的家族，那么需要重新检测
                    needCheckFamily = true
                }
            } else { // 检测结果为有家族，那么还需要判断这个家族详情信息是不是最新的
                if (familyCheckedResult != BaseUserConfig.ins().getUserFamily()) {
                    needCheckFamily = true
                }
            }
        }

        if (needCheckFamily) {
            // The flag makes the request callback register the observer only after the check has
            // answered.
            mShouldObserveFamilyState = true
            // 请求检测用户家族加入状况
            requestUserFamilyInfo()
        } else {
            // If the live data already holds a value, LiveData hands it to the new observer at
            // once, which can switch pages again through mFamilyDetailObserver.
            observeFamily()
            if (familyCheckedResult != null) { // 用户本身加入了一个家族
                switchToFamilyHome(familyCheckedResult.familyId)
            } else { // 用户本身没有加入任何家族
                switchToFamilyPlaza()
            }
        }

    }

    override fun onIViewResumed() {
        // 延时设置app下次启动时需要打开的首页target
        Task(0, { _, _, _ ->
            HelperUtils.getHelperAppInstance()
                    .setNextLaunchHomePageTarget(mView.onProvideViewInstance())
        }).postToUI(300L)
    }

    /**
     * 收到切换到家族广场指令
     * @param refresh 是否立刻刷新
     */
    private fun switchToFamilyPlaza(refresh: Boolean = false) {
        // Returns the cached plaza fragment, or one found by tag, or a new one, so repeated
        // switches keep one instance.
        val newFragment: FamilyPlazaFragment = buildFamilyPlazaFragment("FamilyPlazaFragment")
        // Subscribes only once per plaza session; switching to home clears this subscription, so
        // the next plaza switch wires callbacks again.
        if (mFamilyPlazaSubscription == null) {
            mFamilyPlazaSubscription = subscribe(newFragment, object : FamilyPlazaContract.IRequestFamilyPlazaCallback {
                override fun onRequestSuccess(needAnim: Boolean) {
                    mView.onReceivedFamilyPlazaSuccess(needAnim)
                }

                override fun onRequestFail() {
                    mView.onReceivedFamilyFail()
                }

                // The home switch runs first because it sets mFamilyHomeFragment, which the dialog
                // flag below needs.
                override fun onReceivedSwitchFamilyHome(needDialog: Boolean, familyId: Int) {
                    // 存在用户于家族广场页面加入了新的家族，那么此时切换到home页面
                    switchToFamilyHome(familyId)
                    // 如果有需要，设置一个标志量，用于标识是否需要加入家族成功提示弹窗。
                    mFamilyHomeFragment?.setShowJoinSuccessDialogAfterShowDetail(needDialog)
                }
            })
        }

        // 往fragment中设置对应的参数
        if (mCurrentFragment != newFragment) { // 家族首页的子页面还未跟新
            // First time this instance becomes current: the arguments tell it the load comes from
            // the parent, uses the Recommend tab and whether the switch should refresh.
            mCurrentFragment = newFragment
            val bundle = Bundle()
            bundle.putSerializable("request_type", FamilyContract.RequestSource.Parent) // 请求发起类型(父Fragment切换加载)
            bundle.putSerializable("family_plaza_tab", FamilyConfig.PlazaTab.Recommend) // 加载的数据tab
            bundle.putSerializable("family_change", refresh) // 标记是否因为切换而更新UI
            // 往fragment中设置请求的参数
            newFragment.arguments = bundle
            mView.onReceivedSwitchFamilyFragment(newFragment, "FamilyPlazaFragment")
        } else { // 家族首页的子页面不需要更新
            // Already current, e.g. the family observer reported null twice, so the arguments are
            // kept and only the data is requested again.
            mView.onReceivedSwitchFamilyFragment(newFragment, "FamilyPlazaFragment")
            newFragment.retryRequest(false) // 重新请求数据
        }

        // 切换页面了，调用FamilyHome页面需要释放的资源的方法。
        mFamilyHomeFragment = null
        // The home fragment reference is dropped, so a later home switch looks it up by tag or
        // creates it again.
        unsubscribeHome()
    }

    /**
     * 收到切换到家族基本信息页面指令
     * @param familyId 当前需要切换的页面的familyId
     */
    private fun switchToFamilyHome(familyId: Int, familyInfo: FamilyEntity? = null) {
        // Same build rule as the plaza page: cached instance, then tag lookup, then a new
        // fragment.
        val newFragment: FamilyHomeFragment = buildFamilyHomeFragment("FamilyHomeFragment")
        if (mFamilyHomeSubscription == null) {
            mFamilyHomeSubscription = subscribe(newFragment, object : FamilyHomeContract.IRequestFamilyBaseCallback {
                override fun onRequestSuccess() {
                    mView.onReceivedFamilyHomeSuccess()
                }

                override fun onRequestFail() {
                    mView.onReceivedFamilyFail()
                }

                override fun onReceivedSwitchFamilyPlaza() {
                    // 切换到家族广场页面。
                    switchToFamilyPlaza(true)
                }
            })
        }

        // 设置家族基本信息页面对应参数
        if (mCurrentFragment != newFragment) { // 家族基本信息页面的子页面还未跟新
            // The family id and member flag are only passed when this instance first becomes
            // current; a later switch with another id reaches the else branch and keeps the old
            // arguments.
            mCurrentFragment = newFragment
            val bundle = Bundle()
            bundle.putInt("family_id", familyId) // 当前选择的familyId
            bundle.putSerializable("request_type", FamilyContract.RequestSource.Parent); // 请求发起类型
            bundle.putBoolean("family_member", true); // 是否为家族成员
            // 往fragment中设置请求的参数
            newFragment.arguments = bundle
            mView.onReceivedSwitchFamilyFragment(newFragment, "FamilyHomeFragment")
        } else {
            mView.onReceivedSwitchFamilyFragment(newFragment, "FamilyHomeFragment")
            // familyInfo is non-null only when the switch comes from the live-data observer,
            // letting the fragment decide whether it must reload.
            newFragment.retryRequestIfNeed(familyInfo) // 切换到Home页面，判断是否需要重新请求数据。
        }

        // 切换页面了，调用FamilyPlaza页面需要释放的资源的方法。

        mFamilyPlazaFragment = null
        // Same cleanup as the plaza switch, for the plaza side.
        unsubscribePlaza()
    }

    /**
     * 请求检测用户家族加入情况
     */
    private fun requestUserFamilyInfo() {
        // With no activity, nothing is requested and no loading or error is shown.
        val activity: FragmentActivity? = mView.provideFragmentAct()
        if (activity != null) {
            mView.onReceivedDisplayLoadingInstructions()
            mModel.requestFamilyCheck(activity, object : FamilyContract.IModel.IFamilyCheckCallback {
                override fun onRequestSuccess(family: FamilyEntity) {
                    // 监听家族详情信息
                    if (mShouldObserveFamilyState) {
                        observeFamily()
                    }
                    // 跳转到家族的home页面
                    switchToFamilyHome(family.familyId)
                }

                override fun onRequestFail(errno: Int, errMsg: String?) {
                    // Only error code 460017 is handled as having no family and leads to the
                    // plaza; every other error shows the failure view.
                    if ((errno == 460017)) {
                        // 监听家族详情信息
                        if (mShouldObserveFamilyState) {
                            observeFamily()
                        }
                        // 跳转到家族广场首页
                        switchToFamilyPlaza()
                    } else {
                        mView.onReceivedFamilyFail()
                    }
                }
            })
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        unsubscribeHome()
        unsubscribePlaza()
        mShouldObserveFamilyState = false
        // observeForever has no lifecycle owner, so the observer stays registered until it is
        // removed here.
        BaseUserConfig.ins().getFamilyLiveData().removeObserver(mFamilyDetailObserver)
    }

    /**
     * 订阅监听
     */
    override fun subscribe(fragment: FamilyPlazaFragment, subscriber: FamilyPlazaContract.IRequestFamilyPlazaCallback): FamilyPlazaContract.Subscription {
        // The callback is placed on the fragment directly; the returned subscription pairs the two
        // so unsubscribe can detach them later.
        fragment.mRequestFamilyPlazaCallback = subscriber
        return FamilyPlazaContract.Subscription(fragment, subscriber)
    }

    /**
     * 订阅监听
     */
    override fun subscribe(fragment: FamilyHomeFragment, subscriber: FamilyHomeContract.IRequestFamilyBaseCallback): FamilyHomeContract.Subscription {
        fragment.mRequestFamilyBaseCallback = subscriber
        return FamilyHomeContract.Subscription(fragment, subscriber)
    }

    override fun onFamilyRequestRetryClick() {
        val myFamily = BaseUserConfig.ins().getUserFamily()
        if (mModel.provideIsFamilyChecked()) {
            // Once checked, the page is chosen from the config's family: a missing or incomplete
            // family means plaza, otherwise home; if none was checked yet, the whole check runs
            // again.
            if (myFamily == null || !myFamily.assertSelfNonNull()) {
                // Null-safe calls do nothing when that page's fragment has been dropped by an
                // earlier switch.
                mFamilyPlazaFragment?.retryRequest(true)
            } else {
                mFamilyHomeFragment?.retryRequest()
            }
        } else {
            requestUserFamilyInfo()
        }
    }

    override fun onFamilyRequestRefresh() {
        val myFamily = BaseUserConfig.ins().getUserFamily()
        if (mModel.provideIsFamilyChecked()) {
            if (myFamily == null || !myFamily.assertSelfNonNull()) {
                // Same choice as the retry path, but it refreshes the page instead of retrying.
                mFamilyPlazaFragment?.doRefresh()
            } else {
                mFamilyHomeFragment?.doRefresh()
            }
        } else {
            requestUserFamilyInfo()
        }
    }

    override fun toTopAndRefresh() {
        // Delegates to whichever child is current; does nothing before the first switch.
        if (mCurrentFragment is FamilyHomeFragment) {
            (mCurrentFragment as FamilyHomeFragment).toTopAndRefresh()
        } else if (mCurrentFragment is FamilyPlazaFragment) {
            (mCurrentFragment as FamilyPlazaFragment).toTopAndRefresh()
        }
    }

    /**
     * 监听家族信息的变化。
     */
    private fun observeFamily() {
        // Called from both the cached path and the request callback; removal happens only in
        // onIViewDestroyed.
        BaseUserConfig.ins().getFamilyLiveData().observeForever(mFamilyDetailObserver)
    }

    /**
     *  构建家族广场页面的fragment
     */
    private fun buildFamilyPlazaFragment(tag: String): FamilyPlazaFragment {
        var fragment = mFamilyPlazaFragment
        if (fragment == null) {
            try {
                // A fragment already attached under this tag, for example after the view was
                // rebuilt, is reused instead of adding a duplicate.
                val frags: FragmentManager = mView.onProvideViewInstance().childFragmentManager;
                val fm: Fragment? = frags.findFragmentByTag(tag);
                if (fm is FamilyPlazaFragment) {
                    fragment = fm
                }
            } catch (e: Exception) {
            }
            // Any exception from the lookup is ignored and falls through to creating a new
            // fragment.
            if (fragment == null) {
                fragment = FamilyPlazaFragment()
            }
            mFamilyPlazaFragment = fragment
        }
        return fragment
    }

    /**
     *  构建家族首页的fragment
     */
    private fun buildFamilyHomeFragment(tag: String): FamilyHomeFragment {
        var fragment = mFamilyHomeFragment
        if (fragment == null) {
            try {
                val frags: FragmentManager = mView.onProvideViewInstance().childFragmentManager;
                val fm: Fragment? = frags.findFragmentByTag(tag);
                if (fm is FamilyHomeFragment) {
                    fragment = fm
                }
            } catch (e: Exception) {
            }
            if (fragment == null) {
                fragment = FamilyHomeFragment()
            }
            mFamilyHomeFragment = fragment
        }
        return fragment
    }


    /**
     * 释放取消订阅资源
     */
    private fun unsubscribeHome() {
        // The field is cleared before unsubscribing, so the next switch to home creates a fresh
        // subscription.
        val subscription = mFamilyHomeSubscription as Subscription?
        mFamilyHomeSubscription = null
        subscription?.unsubscribe()
    }

    /**
     * 释放取消订阅资源
     */
    private fun unsubscribePlaza() {
        val subscription = mFamilyPlazaSubscription as Subscription?
        mFamilyPlazaSubscription = null
        subscription?.unsubscribe()
    }

}
