/*
 * Defines the MVP contract for a room's restriction settings screen, where singers and songs are
 * added to or removed from a blacklist and then submitted. User actions reach the abstract
 * IPresenter, which is bound to IView and IModel through its generic base. The model does its work
 * asynchronously and reports every outcome through its nested Callback, set with setCallback,
 * instead of returning values. IView exposes matching methods to render those outcomes, such as
 * the updated lists, failures, loading state and the allowed switches. The model also keeps a
 * dataChanges flag that records whether any edit happened since the last settings load.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.RoomRestrictEntity

interface LimitSettingContract {

    /**
     * Each abstract method corresponds to one user action; none returns a value, so every result
     * comes back later through the model's Callback.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun init()

        /**
         * In the shown model, the result of this request arrives as onRevertHotSingerSucceed or
         * onRevertHotSingerFailed.
         */
        abstract fun onRequestHotSinger()

        /**
         * 重试请求热门歌手
         */
        abstract fun onSingerHotRetry()

        /**
         * 黑名单歌手选择
         * @param info
         */
        abstract fun onAddSingerToLocal(info: LimitSingerEntity)

        /**
         * 移除黑名单
         */
        abstract fun onRemoveSingerToLocal(info: LimitSingerEntity)

        /**
         * 重试请求已加入黑名单歌手
         */
        abstract fun onSingerSelectedRetry()

        /**
         * 移除所有歌手
         */
        abstract fun onRequestSingerEmpty()

        /**
         * 点击提交按钮,歌手
         */
        abstract fun onRequestSubmitTips()

        /**
         * 点击提交按钮,歌曲
         */
        abstract fun onRequestSubmit()

        /**
         * 黑名单歌曲
         * @param info
         */
        abstract fun onRemoveSongsToLocal(info: LimitSongsEntity)

        /**
         * 点击收藏
         */
        abstract fun onRequestCollection(info: LimitSongsEntity)

        /**
         * Marks the settings as modified; the shown model only sets its flag to true, and
         * IModel.dataChanges reads it back.
         */
        abstract fun setDataChanges()

        /**
         * 重试请求已加入黑名单歌曲
         */
        abstract fun onSongsSelectedRetry()

        /**
         * 移除所有歌曲
         */
        abstract fun onRequestSongsEmpty()

        /**
         * 后退按钮处理
         */
        abstract fun handleBackPressed()




    }

    /**
     * Every method returns Unit; results, failures and limit errors reach the presenter only
     * through the Callback registered with setCallback.
     */
    interface IModel : MVPFrameContract.IModel {

        /**
         * Loads the room's current restriction settings for this roomId and restrictType; the
         * outcome arrives as onRevertSelectedSettingSucceed or onRevertSelectedSettingFailed, and
         * the shown implementation also clears the change flag.
         */
        fun requestSelectedSetting(context: Context?, roomId: String, restrictType: Int)

        /**
         * The context is nullable; the shown implementation returns without a request or any
         * callback when it is null.
         */
        fun onRequestHotSinger(context: Context?)

        /**
         * 黑名单歌手列表添加数据()
         * @param context
         * @param info
         */
        fun onAddSingerToLocal(context: Context?, info: LimitSingerEntity)
        /**
         * 黑名单歌手列表删除数据
         * @param context
         * @param info
         */
        fun onRemoveSingerToLocal(context: Context?, info: LimitSingerEntity)

        /**
         * 移除所有歌手
         * @param context
         */
        fun onRemoveSingerEmpty(context: Context?)
        /**
         * 提交方法
         * @param context
         * @param roomId
         * @param restrictType
         */
        fun onRequestSingerSubmit(context: Context?, roomId: String?, restrictType: Int?, showToast: Boolean)
        /**
         * 提交方法
         * @param context
         * @param roomId
         * @param restrictType
         */
        fun onRequestSongsSubmit(context: Context?, roomId: String?, restrictType: Int?, isShowToast: Boolean)
        /**
         * 移除歌曲所有
         * @param context
         */
        fun onRemoveSongsEmpty(context: Context?)

        /**
         * Removes one song; the updated list comes back through onRevertRemoveSongsToLocal rather
         * than as a return value.
         */
        fun onRemoveSongsToLocal(context: Context?, info: LimitSongsEntity)


        /**
         * On completion the callback's onRefreshCollected fires.
         */
        fun requestCollectedAccompanyIds(context: Context?)

        /**
         * Success is reported as onRemoveCollection and failure as onRequestCollectionFail with
         * only the error number.
         */
        fun onRequestCollection(context: Context?, beatId: Int)

        /**
         * Releases the subscriptions registered in setCallback, after which change notifications
         * stop reaching the callback.
         */
        abstract fun onDestroyed()

        fun setDataChanges()

        fun onFinishing()

        /**
         * True when any edit has happened since the last requestSelectedSetting in the shown
         * implementation.
         */
        val dataChanges: Boolean

        /**
         * In the shown implementation this also registers the singer, song and collect
         * subscriptions, so it must come before edits and be paired with onDestroyed.
         */
        fun setCallback(c: Callback?)

        /**
         * The model's only outbound channel; the onRevert methods carry the results of list edits
         * and loads.
         */
        interface Callback {

            // Receives the singer that was just added; the parameter is nullable.
            fun onRevertAddSingerToLocal(info: LimitSingerEntity?)
            /**
             * 移除删除歌手
             * @param cache
             */
            fun onRevertRemoveSingerToLocal(cache: java.util.ArrayList<LimitSingerEntity>?)

            // Receives the song that was just added; the parameter is nullable.
            fun onRevertAddSongsToLocal(info: LimitSongsEntity?)
            /**
             * 移除删除歌曲
             * @param cache
             */
            fun onRevertRemoveSongsToLocal(cache: java.util.ArrayList<LimitSongsEntity>?)

            // Reports an add that was rejected because the limit maxSingerNum was reached.
            fun onAddSingerErrorMax(maxSingerNum: Int)

            fun onAddSingerSuccess()

            // Reports an add that was rejected because the limit maxBeatNum was reached.
            fun onAddSongsErrorMax(maxBeatNum: Int)

            fun onAddSongsSuccess()

            /**
             * 请求热门歌手 成功/失败
             */
            fun onRevertHotSingerSucceed(info: java.util.ArrayList<LimitSingerEntity>)

            // Receives the error number and optional message of a failed hot singer request.
            fun onRevertHotSingerFailed(errno: Int, errMsg: String?)

            // The entity is nullable and is forwarded as is.
            fun onRevertSelectedSettingSucceed(info: RoomRestrictEntity?)

            fun onRevertSelectedSettingFailed(errno: Int, errMsg: String?)

            // Fires when a collect request succeeds, despite its name.
            fun onRemoveCollection()

            fun onRequestCollectionFail(errNo: Int)

            fun onRefreshCollected()

            /**
             * 数据是否变化
             */
            fun onRevertCollectDataChanges()


        }


    }

    /**
     * The view is bound to a FragmentActivity through the generic base.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * 加载旋
         */
        fun showLoadIng(isShow: Boolean)
        /**
         * 添加/删除歌手
         */
        fun onReceivedSingerSucceed(singers: ArrayList<LimitSingerEntity>?, singAllowed: Boolean)
        /**
         * 点击单个添加歌手数据
         */
        fun onRevertAddSingerToLocal(singer: LimitSingerEntity?)
        /**
         * 移除删除数据
         */
        fun onRevertRemoveSingerToLocal(cache: ArrayList<LimitSingerEntity>?)
        /**
         * 显示主界面
         */
        fun showLimitSingerVi()

        /**
         * Songs counterpart of showLimitSingerVi.
         */
        fun showLimitSongsVi()
        /**
         * 添加/删除歌曲
         */
        fun onReceivedSongsSucceed(songs: ArrayList<LimitSongsEntity>?)
        /**
         * 点击添加歌曲
         */
        fun onRevertAddSongsToLocal(singer: LimitSongsEntity?)
        /**
         * 移除删除数据
         */
        fun onRevertRemoveSongsToLocal(cache: ArrayList<LimitSongsEntity>?)
        /**
         * 请求失败（歌手）
         */
        fun onReceivedSingerFailed(errno: Int, errMsg: String?)
        /**
         * 请求失败（歌曲）
         */
        fun onReceivedSongsFailed(errno: Int, errMsg: String?)
        /**
         * 请求热门歌手 成功/失败
         */
        fun onReceivedHotSingerSucceed(info: java.util.ArrayList<LimitSingerEntity>)

        /**
         * Failure counterpart of onReceivedHotSingerSucceed, carrying the error number and
         * optional message.
         */
        fun onReceivedHotSingerFailed(errno: Int, errMsg: String?)
        /**
         * 清楚数据
         */
        fun onRemoveSingerEmptySuccess()

        fun onRemoveSongsEmptySuccess()

        fun onRefreshCollected()

        /**
         * Returns a non-null Boolean, whereas getSongsAllowed below may return null.
         */
        fun getSingerAllowed(): Boolean

        fun onReceivedSongsSetWitch(singAllowed: Boolean)

        fun onReceivedSingerSetWitch(singAllowed: Boolean)

        /**
         * Nullable, so callers must handle an unknown songs state.
         */
        fun getSongsAllowed(): Boolean?

    }


}
