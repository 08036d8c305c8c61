/*
 * Connects the background-sound editor's view, presenter and data layer, and builds the intent
 * that opens the editor. buildIntent writes the source under the "from" extra, and the presenter
 * reads it back. The presenter calls the model to fetch sounds, save collected sounds and load one
 * sound's resource. The model reports fetch and save results through a single Subscriber. The
 * presenter then hands the view the categories, a SparseArray of sounds keyed by effect id, and
 * the collect limit. The presenter sends the view its source flavor before it requests any sound
 * data.
 */
package com.pelnoren.chunk.controller.activity.roomsub.compere

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.SparseArray
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSResponseEntity
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources

interface EditRoomCompereBGSContract {

    companion object {
        /**
         * The presenter reads this extra back with FROM_NORMAL_ROOM as its default, so a missing
         * value means a normal room.
         */
        fun buildIntent(context: Context, @EditBgsFrom from: Int): Intent {
            return Intent(context, EditRoomCompereBGSActivity::class.java)
                    .apply {
                        putExtra("from", from)
                        // Without this flag, startActivity from a non-Activity context such as the
                        // application context throws instead of starting the editor.
                        if (context !is Activity) {
                            //Applications can use the FLAG_ACTIVITY_NEW_TASK option to do this
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    }
        }
    }

    /**数据层接口*/
    interface IModel : MVPFrameContract.IModel {
        /**数据回调接口*/
        interface Subscriber {
            /**获取背景音数据成功*/
            fun onRequestBGSSucceed(response: CompereBGSResponseEntity)

            /**获取背景音数据失败*/
            fun onRequestBGSFailed()

            /**保存收藏成功*/
            fun onSaveCollectBGSSucceed()

            /**保存收藏失败*/
            fun onSaveCollectBGSFailed(errno: Int, errMsg: String)
        }

        /**绑定数据回调*/
        fun subscribe(s: Subscriber): Subscription

        /**请求背景音数据*/
        fun requestBGS(context: Context, userId: Int)

        /**保存收藏数据*/
        fun requestSaveCollectBGS(context: Context, userId: Int, bgs: ArrayList<CompereBGSEntity>)

        /**按需加载背景音资源*/
        fun requestLoadCompereBGSResource(bgs: CompereBGSEntity, l: RoomCompereBGSResources.ResourceLoadListener)
    }

    /**视图层接口*/
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**接收进入编辑的来源*/
        fun onReceivedFromFlavor(@EditBgsFrom from: Int)

        /**关闭编辑状态*/
        fun onReceivedCloseEditStatus()

        /**接收背景音数据*/
        fun onReceivedBGS(categories: List<CompereBGSCategoryEntity>,
                          effectsIdMap: SparseArray<List<CompereBGSEntity>>,
                          maxCollectCount: Int)
    }

    /**业务逻辑层*/
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**处理返回键功能*/
        abstract fun handleBackPressed()

        /**保存收藏数据*/
        abstract fun saveCollectBGS(bgs: ArrayList<CompereBGSEntity>)

        /**点击了具体背景音*/
        abstract fun processBGSClicked(bgs: CompereBGSEntity, sameEffectIdBGSList: List<CompereBGSEntity>?)

        /**点击了背景音分类*/
        abstract fun processBGSCategoryClicked(position: Int, category: CompereBGSCategoryEntity)

        /**背景音音量控制*/
        abstract fun controlBGSVolume()
    }

}
