/*
 * Declares the three roles of the voice-room list page and how they call each other. The presenter
 * gets its view and model through `MVPFrameContract`, receives user actions and data callbacks,
 * and pushes success or failure UI back to the view. The model only reports banner clicks and
 * tells the presenter whether to navigate.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

import android.app.Activity

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity

/**
 * 语音群聊页面——直播间列表页面 Fragment Contract
 *
 */
class VoiceRoomHomeListContract {
    /**
     * Besides binding data, the view must also satisfy `HomeRedirection` and supply the Fragment
     * used for lifecycle checks and as the host activity.
     */
    interface IView : MVPFrameContract.IView<Fragment?>,HomeRedirection {
        /**
         * 将从接口获取的数据显示在页面上
         *
         * Note: 页面需要缓存数据，在[.onRoomDataSuccess]/[.onRoomDataFailed]回调中，确认当前tagType与页面记录的一致
         *
         * @param roomList 从接口获取的数据
         *
         */
        fun onBindRoomDataSuccessUi(roomList: List<Any>?, tageType: Int)

        /**
         * 未获取到数据，将对应UI显示到页面
         *
         * note: 若当前页面处于不可刷新界面的生命周期，将两种数据分别缓存，缓存数据最新的一条。待页面进入可刷新生命周期，再来刷新页面
         */
        fun onBindRoomDataFailUi()
        /**
         * Runs onPermitted once the needed permissions are granted; the presenter opens the
         * create-room page only from inside it.
         */
        fun onReceivedPermissionCheck(onPermitted: Runnable)

        /**
         * 注册ActivityResult监听
         */
        fun registerActivityResultLauncher()

    }

    /**
     * The boolean from `requestBannerClicked` controls navigation in the presenter: the link opens
     * only on true.
     */
    interface IModel : MVPFrameContract.IModel {
        /**
         * 请求广告点击上报
         *
         * @return 返回true时打开跳转链接
         */
        fun requestBannerClicked(onProvideActivity: Activity?, bannerItem: VoiceBannerChildEntity?): Boolean
    }

    /**
     * An abstract class, so concrete presenters inherit `MVPFrameContract`'s presenter lifecycle
     * hooks such as view created, resumed and intent received.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel> () {
        /**
         * A null entity is allowed and makes the call do nothing.
         */
        abstract fun onEnterRoom(voiceChatCardEntity: VoiceChatCardEntity?)

        /**
         * 进入创建房间页面
         */
        abstract fun createRoom()

        /**
         * 处理列表的广告点击事件
         */
        abstract fun onClickBanner(info: VoiceBannerChildEntity?)

        /**
         * 处理列表的推荐的事件
         * @param recommendInfo 推荐的歌房信息
         */
        abstract fun onRecommendClick(recommendInfo: BannerPlayItem)

        /**
         * 获取屏幕卡片随机背景
         */
        abstract fun getCardBackgroundResourceId(): Int

        /**
         * Returns the tag type this page shows; data callbacks carrying any other tag are ignored.
         */
        abstract fun getCurPageTagType(): Int


        /**
         * 获取数据成功回调
         * @param roomList   拿到的直播间数据集合
         * @param tageType   对应的tab的页面分类
         */
        abstract fun  onRoomDataSuccess(roomList: List<Any>?, tageType: Int)

        /**
         * 获取数据失败回调
         * @param errno   错误码
         * @param errMsg   错误信息
         * @param tageType   对应的tab的页面分类
         */
        abstract fun onRoomDataFailed(errno: Int, errMsg: String?, tageType: Int)



    }
}
