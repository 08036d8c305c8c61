/*
 * Supplies the home screen's tab keys and tab titles and runs the check-in fetch for the
 * presenter. Tab data is built once in init from HomePagesDef. checkSign asks CheckInData for the
 * current info, decides whether a popup may be shown and reports to the single SignSubscriber set
 * by subscribeSign. A non-null result is then handed through task 17 to a background thread that
 * loads the sign-in images, and when the last one completes, task 18 on the UI thread reports
 * onSignPopRefresh. isCheckingPopup keeps one fetch in flight at a time, and goldShopClick only
 * sends a statistics POST.
 */
package com.pelnoren.chunk.controller.fragment.homepage.home

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.HomePagesDef
import com.pelnoren.chunk.controller.fragment.homepage.home.PartyHomeContract.IModel.SignSubscriber
import com.pelnoren.chunk.model.home.CheckInData
import com.pelnoren.chunk.model.home.CheckInInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

class PartyHomeModel : PartyHomeContract.IModel {
    private lateinit var mTabSet: LinkedHashSet<String>
    /**
     * Kept in mTabSet order, but a key that none of the five when branches matches adds nothing
     * here, so positions line up with mTabSet only when every key is known.
     */
    private var tabRes: ArrayList<Int> = ArrayList()
    /**
     * Written by every checkSign call, even one the in-flight guard rejects, and read only when
     * the response arrives, so the latest call's value decides the result.
     */
    private var isCheckingTypeAuto = true
    private var mSignSubscriber: SignSubscriber? = null
    /**
     * Last info handed to cacheCheckInResource. Auto checks pass it to onRefreshSignIn before the
     * network answers, and it stays null until a fetch returns non-null info.
     */
    private var mCheckInInfo: CheckInInfo? = null
    /**
     * 判断是否在拉取签到信息
     */
    private var isCheckingPopup = false

    init {
        mTabSet = LinkedHashSet()
        // Entries that are not String are skipped.
        for (tab in HomePagesDef.getShowTabSet()) {
            if (tab is String) {
                mTabSet.add(tab)
            }
        }
        if (mTabSet.size > 0) {
            for (tab in mTabSet) {
                when (tab) {
                    "room" -> tabRes.add(R.string.tab_normal_room)
                    "chat" -> tabRes.add(R.string.chat_start_chat)
                    "grab" -> tabRes.add(R.string.grab_sing_str)
                    "party" -> tabRes.add(R.string.tab_party)
                    "chatRoom" -> tabRes.add(R.string.tab_chat_room)
                }
            }
        }
    }

    override fun provideTabRes(): ArrayList<Int> {
        return tabRes
    }

    override fun provideTabSet(): LinkedHashSet<String> {
        return mTabSet
    }

    /**
     * True only for non-null info whose windowShowCount is strictly above homePopupAutoShowTime
     * and whose cool-down has lasted at least homePopupCheckInTime. For example, with a 3600000 ms
     * setting and windowCoolDownTime 7200000 ms before the server-adjusted now, the elapsed
     * 7200000 passes.
     */
    private fun checkIsAutoPopup(checkInfo: CheckInInfo?): Boolean {
        // 是否在时间和数量内
        val tm = BaseUserConfig.ins().homePopupAutoShowTime
        var can = false
        if (checkInfo != null) {
            val cd: Long = BaseUserConfig.ins().homePopupCheckInTime
            can = checkInfo.windowShowCount > tm
                    && TimeFormat.getServerTimeMillisByLocal() - checkInfo.windowCoolDownTime >= cd
        }
        return can
    }

    private fun cacheCheckInResource(checkInInfo: CheckInInfo) {
        mCheckInInfo = checkInInfo
        // 17: 在后台缓存签到资源
        Task(17, handler, checkInInfo).postToBackground()
    }

    private fun loadSignImage(checkInInfo: CheckInInfo) {
        val listener: ImageLoadingListener = object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                val localChecked = checkInInfo.isAllCached
                checkInInfo.onCached(imageUri)
                // localChecked is read before onCached, so only the completion that turns
                // isAllCached from false to true posts task 18.
                if (!localChecked && checkInInfo.isAllCached) {
                    // 全部缓存完成
                    Task(18, handler, checkInInfo).postToUI()
                }
            }
        }
        val imageLoader = ImageLoader.ins()
        checkInInfo.beginCacheCheck()
        // 背景图
        imageLoader.loadImage(checkInInfo.background, listener)
        // 普通股子
        imageLoader.loadImage(checkInInfo.normal, listener)
        // 可领取股子
        imageLoader.loadImage(checkInInfo.currentNotReceive, listener)
        // 已领取股子
        imageLoader.loadImage(checkInInfo.currentReceived, listener)
        // 不可签图标
        imageLoader.loadImage(checkInInfo.notCheck, listener)
        // 可签图标
        imageLoader.loadImage(checkInInfo.checked, listener)

        // 第7天
        checkInInfo.daySeven?.apply {
            imageLoader.loadImage(normal, listener)
            imageLoader.loadImage(currentNotReceive, listener)
            imageLoader.loadImage(currentReceived, listener)
        }
    }

    override fun checkSign(context: Context?, typeAuto: Boolean) {
        if (context == null) {
            return
        }
        isCheckingTypeAuto = typeAuto
        // A second call while a fetch is pending returns here, and the flag is cleared in both
        // onSuccess and onFailed.
        if (isCheckingPopup) {
            return
        }
        isCheckingPopup = true

        // Auto checks first show a state from local data, which counts as checked when
        // lastCheckInTime falls on the same day as the server-adjusted now.
        if (typeAuto) {
            val lastCheckInTime = BaseUserConfig.ins().lastCheckInTime
            val checked = TimeFormat.isSameDay(TimeFormat.getServerTimeMillisByLocal(), lastCheckInTime)
            // 刷新按钮显示
            mSignSubscriber?.onRefreshSignIn(checked, mCheckInInfo)
        }

        CheckInData(context).getCheckInInfo(object : CheckInData.ICheckInInfoListener {
            override fun onSuccess(checkInInfo: CheckInInfo?) {
                val checked = checkInInfo != null && checkInInfo.isChecked
                if (checked) {
                    // 更新当前签到的时间
                    BaseUserConfig.ins().lastCheckInTime = TimeFormat.getServerTimeMillisByLocal()
                }
                // A manual check can always pop. For example, typeAuto false gives true whatever
                // the info holds, while an auto check needs checkIsAutoPopup and then loses it
                // when already checked with an empty windowList.
                var canPopup = !isCheckingTypeAuto || checkIsAutoPopup(checkInInfo)
                // 如果是自动拉取签到信息，并且已签到且弹窗内容为空，就直接不弹窗
                if (isCheckingTypeAuto && checked && CollectionUtils.isEmpty(checkInInfo?.windowList)) {
                    canPopup = false
                }
                mSignSubscriber?.onSignPopResult(checked, checkInInfo, canPopup, isCheckingTypeAuto)
                // Cleared after the subscriber call, so a checkSign made from inside
                // onSignPopResult is still rejected by the guard.
                isCheckingPopup = false
                if (checkInInfo != null) {
                    //缓存签到资源
                    cacheCheckInResource(checkInInfo)
                }
            }

            // Failure only releases the guard, and the subscriber hears nothing.
            override fun onFailed(error: Int, errMsg: String?) {
                isCheckingPopup = false
            }

        }, !typeAuto)
    }

    /**
     * Replaces any earlier subscriber, whose SignSubscription then reports itself unsubscribed.
     */
    override fun subscribeSign(subscriber: SignSubscriber): Subscription {
        mSignSubscriber = subscriber
        return SignSubscription(this, subscriber)
    }

    override fun goldShopClick(context: Context?) {
        if (context == null) {
            return
        }

        // Fire-and-forget: IgnoreCallback, no loading indicator and no toast, posting source=home.
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/api/gold/shop/stat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", "home")
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    /**
     * Both messages act only when args holds exactly one CheckInInfo. Message 17 comes from the
     * background post in cacheCheckInResource and 18 from the UI post in loadSignImage.
     */
    val handler = ITaskHandler { task, msg, args ->
        when (msg) {
            // 签到资源缓存完成
            18 -> if (null != args && 1 == args.size) {
                val checkInInfoObj = args[0]
                if (checkInInfoObj is CheckInInfo) {
                    mSignSubscriber?.onSignPopRefresh(checkInInfoObj)
                }
            }
            // 加载并缓存签到图片
            17 -> if (args != null && args.size == 1) {
                val arg = args[0]
                if (arg is CheckInInfo) {
                    loadSignImage(arg)
                }
            }
        }
    }

    class SignSubscription(
            observer: PartyHomeModel,
            subscriber: SignSubscriber
    ) : SubscriptionImpl<PartyHomeModel, SignSubscriber>(observer, subscriber) {
        /**
         * Compared by equals against the current field, so replacing or clearing the subscriber
         * makes this subscription unsubscribed.
         */
        override fun isUnsubscribed(observer: PartyHomeModel, subscriber: SignSubscriber): Boolean {
            return observer.mSignSubscriber != subscriber
        }

        override fun unsubscribe(observer: PartyHomeModel, subscriber: SignSubscriber) {
            // Sets the field to null without comparing it to subscriber.
            observer.mSignSubscriber = null
        }

    }
}
