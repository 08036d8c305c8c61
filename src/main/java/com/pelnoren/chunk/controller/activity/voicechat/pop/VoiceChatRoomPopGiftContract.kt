/*
 * Declares the MVP contract for the explosion gift record list. The presenter asks for data from
 * an offset; the model fetches records for a room and reports through IModelCallback; the view
 * receives the first page with tips, further pages, failures and a no-permission case. The failure
 * callbacks carry the requested offset back.
 */
package com.pelnoren.chunk.controller.activity.voicechat.pop

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.gift.ChatRoomBombGiftRecordEntity

/**
 * 语音聊天室 爆炸礼物记录
 */
class VoiceChatRoomPopGiftContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onRequestData(lastOffset: Long)
    }

    interface IView : MVPFrameContract.IView<Fragment> {
        fun onReceivedDataSuccess(datas: ArrayList<ChatRoomBombGiftRecordEntity>?, mTips: String?, pageSize: Int)
        fun onReceivedDataMoreSuccess(datas: ArrayList<ChatRoomBombGiftRecordEntity>?, pageSize: Int)
        fun onReceivedDataFailed(offset: Long)
        fun showLoading(isShow: Boolean)
        fun provideCurrentState()
        fun provideHasData(): Boolean
        fun onReceivedPopTreasureChestNoPermission()
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * @param isConsumeRecord  从消费记录过来的
         */
        fun onRequestPopGiftData(context: Context, roomId: Int, lastOffset: Long, isConsumeRecord: Boolean = false)
        /**
         * Results of onRequestPopGiftData are delivered only through the callback set here.
         */
        fun setCallback(callback: IModelCallback?)

        open interface IModelCallback {
            fun onReceivedPopGiftSuccess(datas: ArrayList<ChatRoomBombGiftRecordEntity>, mTips: String?, pageSize: Int, offset: Long)
            fun onReceivedPopGiftFailed(offset: Long)
            fun onReceivedPopGiftNoPermission()
        }
    }
}
