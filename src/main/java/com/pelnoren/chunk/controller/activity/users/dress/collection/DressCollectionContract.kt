/*
 * Defines the MVP contract for the dress collection screen. The model fetches dress lists for each
 * DressType, downloads animation resources, and applies or clears a dress, reporting back through
 * its nested listener interfaces. The view receives list, tab, download-progress and apply
 * results. The presenter supplies the pager, item and click callbacks and passes resume and pause
 * straight to the view. DressType keys every request and callback, and its companion turns a
 * server type string, or several candidate types, into one enum value, falling back to Pendant.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collection

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity
import com.pelnoren.chunk.controller.adapter.dress.collection.DressCollectionAdapter
import com.pelnoren.chunk.controller.adapter.dress.collection.DressCollectionPagerAdapter
import com.pelnoren.chunk.model.animation.AnimationManagerV2
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DressInfo
import com.pelnoren.chunk.model.user.dress.DecorationInfo
import com.pelnoren.chunk.model.user.dress.DressCollectionExtraEntity
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo
import org.json.JSONObject

/**
 * 装扮收藏界面Contract
 * **/
class DressCollectionContract : MVPFrameContract {

    /**
     * Model接口
     * **/
    interface IModel : MVPFrameContract.IModel {

        /**
         * 启动动画资源下载流程
         * @param context 上下文
         * **/
        fun downloadAnim(context: Context, callback: AnimationManagerV2.Companion.OnDownloadDressCollectListener)

        /**
         * 请求数据
         * @param dressType 装扮类型
         * @param listener 结果监听
         * **/
        fun requestDressCollection(
            context: Context,
            dressType: DressType,
            listener: IDressCollectionListener
        )

        /**
         * 设置DressInfo
         * @param context 上下文
         * @param info 装扮列表
         * @param appliedList 已装扮列表
         * @param callback 动画下载监听
         * **/
        fun setDressInfo(
            context: Context,
            info: DressInfo,
            appliedList: ArrayList<DressDetailsInfo>?,
            callback: AnimationManagerV2.Companion.OnDownloadDressCollectListener
        )

        /**
         * 获取装扮的额外信息
         * @param dressType 装扮类型
         * **/
        fun provideDressExtraEntity(dressType: DressType): DressCollectionExtraEntity?

        /**
         * 强制刷新用户面板
         * **/
        fun requestUserPanelEntity(context: Context)

        /**
         * 提供请求预览页面的requestCode
         * **/
        fun providePreviewPageRequestCode(): Int

        /**
         * 设置动态DressInfo信息
         * @param dressType 装扮类型
         * @param changedDressInfo 装扮详情发生变化的前后信息
         * **/
        fun setDressUpdate(
            dressType: DressType,
            changedDressInfo: Pair<DressDetailsInfo?, DressDetailsInfo?>
        )

        /**
         * 初始化傻妞信息
         * **/
        fun initDressDoll()

        /**
         * 获取当前广播进度
         * **/
        fun provideCurrentProgress(): Int


        /**
         * Setter and getter pair for a nullable source string. requestApply takes a non-null
         * source, so a caller passing this value on must handle null first.
         */
        fun setDressSource(source: String?)
        fun provideDressSource(): String?
        fun setDressDecoration(source: String?)
        /**
         * Declared nullable, so callers must handle a null result, just as setDressDecoration
         * accepts null.
         */
        fun provideDressDecoration(): String?
        fun provideDownloadProgress(progress: Int): Int?
        fun provideDownloadDecompressProgress(progress: Int): Int?
        fun provideDownloadCombineProgress(progress: Int): Int?

        /**
         * 发起装扮的使用申请
         * **/
        fun requestApply(
            context: Context,
            dressType: DressType,
            id: Int,
            source: String,
            listener: IDressApplyListener
        )

        /**
         * 发起装扮清除使用申请
         * **/
        fun requestClearApply(
            context: Context,
            dressType: DressType,
            id: Int,
            listener: IDressApplyListener
        )

        /**
         * 请求麦上特效
         * **/
        fun requestMicEffectInfo(
            context: Context, dressType: DressType,
            id: Int, listener: IDressDetailListener
        )

        /**
         * Registers the receiver of refreshDressInfo and refreshByUserDollChanged. The parameter
         * is non-null, so passing null cannot be used here to drop the receiver.
         */
        fun setDressInfoUpdateCallback(dressInfoUpdateCallback: IDressInfoUpdateCallback)


        /**
         * 装扮列表请求监听
         * **/
        interface IDressCollectionListener {

            /**
             * 请求成功
             * @param dressType 装扮类型
             * @param userEntity 用户信息
             * @param appliedList 已应用的装扮盒子
             * @param allList 全部的装扮盒子
             * @param timeLimitList 限时使用的装扮盒子
             * @param dressInfo 装扮信息
             * @param isShowCreateTime 是否显示创建时间
             * **/
            fun onRequestSuccess(
                dressType: DressType,
                userEntity: BaseUserEntity,
                appliedList: ArrayList<DressDetailsInfo>,
                allList: ArrayList<DressDetailsInfo>,
                timeLimitList: ArrayList<DressDetailsInfo>,
                dressInfo: DressInfo,
                isShowCreateTime: Boolean,
                decorationJson: JSONObject?,
                dressCollectionExtraEntity: DressCollectionExtraEntity,
            )

            /**
             * 请求失败
             * @param dressType 装扮类型
             * **/
            fun onRequestFail(dressType: DressType)
        }

        /**
         * 装扮应用结果监听
         * **/
        interface IDressApplyListener {
            fun onRequestSuccess(dressType: DressType)
            /**
             * The defaults let a caller report a failure with only the type, giving a null
             * errorMsg and an errorCode of -1. Overriding implementations inherit these defaults
             * and cannot declare their own.
             */
            fun onRequestFail(dressType: DressType, errorMsg: String? = null, errorCode: Int = -1)
        }

        /**
         * 装扮详情请求监听
         * **/
        interface IDressDetailListener {
            /**
             * Delivers the effect looked up by requestMicEffectInfo. onRequestFail carries no
             * reason, so listeners can only tell that the request failed.
             */
            fun onRequestSuccess(decorationInfo: DecorationInfo)
            fun onRequestFail()
        }

        interface IDressInfoUpdateCallback {
            /**
             * dressInfo is required, while each slot's detail may be null. Implementations must
             * therefore handle any subset of the car, pendant, on-mic and in-mic details being
             * absent.
             */
            fun refreshDressInfo(
                dressInfo: DressInfo,
                carDressDetailInfo: DressDetailsInfo?,
                pendantDetailInfo: DressDetailsInfo?,
                onMicDressDetailInfo: DressDetailsInfo?,
                inMicDressDetailInfo: DressDetailsInfo?
            )

            fun refreshByUserDollChanged()
        }

    }

    /**
     * View接口
     * **/
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**
         * 页面销毁，释放资源
         * **/
        fun onIViewDestroyed()

        /**
         * 切换Tab
         * @param dressType 需要切换到的装扮类型
         * @param lastDressType 上一个装扮类型
         * **/
        fun switchTab(dressType: DressType, lastDressType: DressType)

        /**
         * Tab切换结束
         * @param dressType 切换到的装扮类型
         * @param lastDressType 上一个装扮类型
         * **/
        fun onTabSwitched(dressType: DressType, lastDressType: DressType)

        /**
         * 显示Loading
         * @param dressType 装扮类型
         * **/
        fun onShowLoading(dressType: DressType)

        /**
         * 列表请求结束
         * @param dressType 装扮类型
         * @param userEntity 用户信息
         * @param allList 全部的装扮盒子
         * @param timeLimitList 限时使用的装扮盒子
         * @param isShowCreateTime 是否显示创建时间
         * **/
        fun onRequestListSuccess(
            dressType: DressType,
            userEntity: BaseUserEntity,
            allList: ArrayList<DressDetailsInfo>,
            timeLimitList: ArrayList<DressDetailsInfo>,
            isShowCreateTime: Boolean,
            isShowDecoration: Boolean?
        )

        /**
         * 列表请求失败
         * @param dressType 装扮类型
         * **/
        fun onRequestListFail(dressType: DressType)

        /**
         * 篮子发生滚动
         * @param dressType 装扮类型
         * @param flag 滚动标致
         * **/
        fun onScrolled(dressType: DressType, flag: Int)

        /**
         * 获取额外的bean
         * @param dressCollectionExtraEntity 额外的bean
         * **/
        fun onReceivedExtraEntity(dressCollectionExtraEntity: DressCollectionExtraEntity?)

        /**
         * 清除当前Tab的"New标记"
         * **/
        fun clearTabNewStatus(dressType: DressType)

        /**
         * 换装成功
         * **/
        fun onRequestApplySuccess(dressType: DressType, id: Int, isApply: Boolean)

        /**
         * 清除换装成功
         * **/
        fun onRequestClearApplySuccess(
            dressType: DressType,
            id: Int,
            isApply: Boolean
        )

        /**
         * 清理超时的限时装扮
         * **/
        fun clearOverdueTimeLimit(dressType: DressType, id: Int)

        /**
         * 换装请求失败
         * **/
        fun onRequestApplyOrClearFail(dressType: DressType)

        /**
         * 页面恢复
         * **/
        fun onViewResume(isFromDressCollectionRewardActivity: Boolean?)

        /**
         * 页面中断
         * **/
        fun onViewPause()

        /**
         * 发起动画资源下载
         * **/
        fun changeToDownloadingView()

        /**
         * 动画下载进度
         * **/
        fun onChangeDownloadingProgress(progress: Int)

        /**
         * 动画下载失败
         * **/
        fun changeToDownloadFailView(progress: Int)

        /**
         * 替换成真实申请View
         * **/
        fun changeToApplyView(carDecorationAnimationEntity: CarDecorationAnimationEntity?, onMicQueueAnimationEntity: BeginSingAnimationEntity?, inMicQueueAnimationEntity: AbsLottieAnimationEntity?, pendantDetailsInfo: DressDetailsInfo?, isShowUserDoll: Boolean?)

        /**
         * 替换成实际应用View
         * **/
        fun changeToApplyEmptyView()

        fun tabGuideClick(dressType: DressType)

    }

    /**
     * Presenter接口
     * **/
    abstract class IPresenter<V : IView, M : MVPFrameContract.IModel> : MVPFrameContract.IPresenter<V, M>() {

        /**
         * 请求数据
         * @param dressType 装扮类型
         * **/
        abstract fun requestDressCollection(dressType: DressType)

        /**
         * 判断是否需要打开Tab
         * @param dressType 装扮类型
         * @return 是否需要切换到新的Tab
         * **/
        abstract fun canSwitchTab(dressType: DressType): Boolean?

        /**
         * 需要刷新
         * @param dressType 装扮类型
         * **/
        abstract fun needRefresh(dressType: DressType): Boolean

        /**
         * 构造有效的Context
         * **/
        abstract fun provideAvailableContext(): Context?

        /**
         * 提供ViewPager滚动监听
         * **/
        abstract fun providePageChangeCallback(): ViewPager2.OnPageChangeCallback

        /**
         * 提供ViewPager回调监听
         * **/
        abstract fun provideDressCollectionPagerCallback(): DressCollectionPagerAdapter.IDressCollectionPagerCallback

        /**
         * 提供各瓷片Item点击监听
         * **/
        abstract fun provideDressCollectionItemClickListener(): DressCollectionAdapter.IDressCollectionAdapterItemClickListener

        /**
         * 提供常用ClickListener
         * **/
        abstract fun provideViewClickListener(): View.OnClickListener

        /**
         * 是否正在进行资源下载
         * **/
        abstract fun provideIsDownloadingResource(): Boolean?

        fun onViewResume(isFromDressCollectionRewardActivity: Boolean?) {
            // Passes the nullable flag through unchanged, so the view must handle null as well as
            // true and false.
            mView.onViewResume(isFromDressCollectionRewardActivity)
        }

        /**
         * Like onViewResume, it only forwards to the view and keeps no state of its own.
         */
        fun onViewPause() {
            mView.onViewPause()
        }

        /**
         * Nullable, so callers must decide how to treat an unknown login state.
         */
        abstract fun provideIsLoginUser(): Boolean?
    }


    /**
     * 装扮类型
     *
     * @param priority 优先级
     * @param type 装扮类型字符串
     * @param id 装扮类型编码
     * **/
    enum class DressType(
        var type: String,
        var id: Int,
        private val priority: Int,
        @get:JvmName("getItemColumnCountProperty") var itemColumnCount: Int = 2
    ) {
        /**
         * type is the string matched by parseDressType, and priority orders the kinds for
         * parseHighestPriorityType, where the lower number wins. Pendant is the only entry that
         * overrides the default column count of 2, using 3. UnDefine has priority 0, so it is
         * chosen whenever it is among the candidates.
         */
        UnDefine("default", 0, 0),
        Pendant("pendant", 1, 2, 3), // 挂件
        Panel("panel", 2, 4), // 面板
        Car("car", 3, 6), // 座驾
        OnMicQueue("onMicQueue", 4, 8), // 上麦
        InMicQueue("inMicQueue", 5, 10), // 麦上
        BUBBLE("chatEffect", 6, 12), // 聊天气泡
        HOME("profileEffect", 7, 14); // 个性主页

        /**
         * The property's JVM getter is renamed to getItemColumnCountProperty so that this function
         * can take the name getItemColumnCount without a signature clash; both return the same
         * value. Because itemColumnCount, type and id are vars on shared enum constants, any
         * assignment changes them for every user in the process.
         */
        fun getItemColumnCount(): Int = itemColumnCount

        companion object {

            /**
             * 对比传入的装扮类型，返回优先级数值最小的装扮类型
             * @param compareDressType 需要对比的装扮类型
             * **/
            @JvmStatic
            fun parseHighestPriorityType(vararg compareDressType: DressType?): DressType {
                // Null until a non-null candidate has been seen. Being a var captured by the
                // lambda, it cannot be smart-cast inside it, hence the !! below.
                var highestDressType: DressType? = null
                if (compareDressType.isNotEmpty()) {
                    compareDressType.forEach {
                        // The strict > keeps the earlier argument on a tie. Example: for (Car,
                        // null, Panel), null is skipped, Car is taken at priority 6, then Panel at
                        // 4 replaces it, giving Panel.
                        if (it != null && (highestDressType == null || highestDressType!!.priority > it.priority)) {
                            highestDressType = it
                        }
                    }
                }
                // No arguments, or only nulls, fall back to Pendant rather than UnDefine.
                return highestDressType ?: Pendant
            }

            @JvmStatic
            fun parseDressType(type: String?): DressType {
                val defaultType = Pendant
                val enumValues = enumValues<DressType>()
                // Null or empty input skips the scan and yields Pendant, as does a string that
                // matches no entry.
                if (!TextUtils.isEmpty(type)) {
                    for (use in enumValues) {
                        // Compares against the type string, not the enum name, ignoring case.
                        // "CHATEFFECT" yields BUBBLE and "default" yields UnDefine, while "Bubble"
                        // matches nothing and falls back to Pendant.
                        if (type.equals(use.type, ignoreCase = true)) {
                            return use
                        }
                    }
                }
                return defaultType
            }
        }
    }

}
