/*
 * Declares the MVP contract for the room treasure-chest record screen, with separate view, model
 * and presenter roles. The presenter asks the model for a page by room, offset and chosen type.
 * The model replies through IModelCallback, and the presenter forwards the results to IView. IView
 * also takes calls to refresh the selected type, enable the sort button and restore the arrow,
 * while the model supplies the type options through provideChooseEntity.
 */
package com.pelnoren.chunk.controller.activity.voicechat.pop

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordTreasureInfo
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow

/**
 * Description：语聊房爆宝箱契约接口
 */
class VoiceChatRoomPopTreasureContract {
    interface IView: MVPFrameContract.IView<Fragment>{
        /**
         * First-page reply; besides tips and pageSize it carries a showAllEmptyView flag.
         */
        fun onReceivedDataSuccess(arrayList: ArrayList<RecordTreasureInfo>?, tips: String?, pageSize: Int, showAllEmptyView: Boolean);

        fun onReceivedDataMoreSuccess(arrayList: ArrayList<RecordTreasureInfo>?, pageSize: Int);

        fun onReceivedDataFailed(offset: Long);

        fun onReceivedPopTreasureChestNoPermission()

        fun provideHasData(): Boolean

        fun refreshSelectedChooseType(typeEntity: PopChooseTypeWindow.PopChooseTypeEntity?)

        fun setSortButtonEnable(able: Boolean)

        fun restoreArrow()

    }

    interface IModel: MVPFrameContract.IModel {
        fun setCallback(callback: IModelCallback?)

        /**
         * typeEntity is nullable, so a request may carry no chosen type.
         */
        fun onRequestPopTreasureData(context: Context, roomId: Int, offset: Long, typeEntity: PopChooseTypeWindow.PopChooseTypeEntity?)

        fun provideChooseEntity(context: Context): Array<PopChooseTypeWindow.PopChooseTypeEntity>


        interface IModelCallback{
            // Here offset comes before pageSize, the reverse of the order used in the gift model's
            // callback.
            fun onReceivedPopTreasureChestSuccess(arrayList: ArrayList<RecordTreasureInfo>, mTips: String?, offset: Long, pageSize: Int)

            fun onReceivedPopTreasureChestNoPermission()

            fun onReceivedPopTreasureChestFailed(offset: Long)
        }
    }

    /**
     * onRequestData takes the offset of the wanted page, with 0 as used elsewhere for a first
     * page; onOptionClick takes an anchor view and a width.
     */
    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>(){
        abstract fun onRequestData(lastOffset: Long)

        abstract fun onOptionClick(anchorView: View, width: Int)
    }
}
