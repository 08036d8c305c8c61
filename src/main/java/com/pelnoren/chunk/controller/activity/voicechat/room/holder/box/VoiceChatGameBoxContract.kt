/*
 * MVP contract for the game box panel in a voice chat room. The model takes requests to load,
 * close and clear the box, and reports outcomes and panel open, close and change events to the
 * subscribers it registers. The view renders empty, loading, failure and success states. The
 * presenter turns user actions into model calls.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.box

import android.content.Context

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

interface VoiceChatGameBoxContract {
    interface IModel : MVPFrameContract.IModel {
        interface VoiceChatGameBoxSubscriber {
            fun onReceivedGameBoxSuccess(data: VoiceChatRoomGameBoxPanelEntity?)
            fun onReceivedGameBoxFail(errno:Int, errMsg:String?)
            fun onReceivedGameBoxPanelOpen(notice:MultiLanguageString?, userId:Int)
            fun onReceivedGameBoxPanelClose(notice:MultiLanguageString?)
            fun onReceivedShowVoiceChatSubjectState()
            /**
             * Carries the new panel data with an optional changeTag and notice, any of which may
             * be null.
             */
            fun onReceivedGameBoxPanelChange(data: VoiceChatRoomGameBoxPanelEntity?, changeTag:Array<String>?, notice:MultiLanguageString?)
        }
        interface VoiceChatGameBoxRoomSubscriber {
            /**
             * Receives the previous and the new admin state.
             */
            fun onSelfAdminStateChanged(preIsAdmin:Boolean, postIsAdmin:Boolean)
        }
        fun onRequestGameBox(context: Context?)
        fun onRequestGameBoxClose(context: Context?)
        fun onRequestGameBoxClear(context: Context?)
        /**
         * Overloaded by subscriber type; each call returns a Subscription for that registration.
         */
        fun subscribe(subscriber: VoiceChatGameBoxSubscriber): Subscription
        fun subscribe(subscriber: VoiceChatGameBoxRoomSubscriber): Subscription
        fun provideConsole(): VoiceChatRoomConsole
        fun release()
        fun init()
    }
    interface IView: MVPFrameContract.IView<BaseHolder> {
        fun onReceivedShowVoiceChatSubjectEmpty(isOwner:Boolean)
        fun onReceivedShowVoiceChatSubjectLoading()
        fun onReceivedShowVoiceChatSubjectFail()
        /**
         * Overrides cannot redeclare the default changeTag = null, so callers going through this
         * interface may omit it.
         */
        fun onReceivedShowVoiceChatSubjectSuccess(isOwnerOrManager:Boolean, data: VoiceChatRoomGameBoxPanelEntity, changeTag: Array<String>? = null)
        fun onReceivedShowVoiceChatSubjectState()
        fun onReceivedBrowserBottomSheetDialogDismissed()
    }
    /**
     * Extends the MVPFrameContract.IPresenter base class, typed to this contract's IView and
     * IModel.
     */
    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 游戏请求
         */
        abstract fun onRequestGameBox()
        /**
         * 是否需要清除题目
         */
        abstract fun onNeedClear() : Boolean
        /**
         * 编辑
         */
        abstract fun onGameBoxEdit()
        /**
         * 选择话题 justLoad_true_不弹出
         */
        abstract fun onGameBoxChooseSubject(justLoad: Boolean = false)
        /**
         * 清除题目
         */
        abstract fun onGameBoxClear()
        /**
         * 关闭
         */
        abstract fun onGameBoxClose()

        abstract fun isShowAnime(): Boolean
        abstract fun hideShowAnime()
    }

}
