/*
 * Declares the contract for the game's waiting screen. The view reports start, seat and invite
 * clicks through HolderListener and receives the auto-start countdown in seconds. The model is
 * initialised with a console and later released. Its subscribeStatus pushes that same countdown to
 * a StatusSubscriber and returns a Subscription. The presenter adds a download-status sync for a
 * room id.
 */
package com.pelnoren.chunk.game.sharkbite.holder.waiting

import android.content.Context
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity

interface SharkBiteWaitingConstruct {
  interface IView : MVPFrameContract.IView<BaseHolder> {
    interface HolderListener {
      fun onPrepareStartClick()
      fun onSeatClick(seatIndex: Int, seat: SharkBiteSeatEntity?, isLocked: Boolean)
      fun onInviteClicked()
    }

    fun onReceivedAutoStartGamePrepareTimeoutChanged(remainTimeSeconds: Int)
  }

  interface IModel : MVPFrameContract.IModel {
    fun init(console: VoiceChatRoomConsole?)
    fun release()
    /**
     * The returned Subscription is what the caller keeps to manage this subscriber's registration,
     * and the parameter type allows a null subscriber.
     */
    fun subscribeStatus(subscriber: StatusSubscriber?): Subscription
    fun requestSyncDownloadStatus(context: Context?, roomId: String?)
    interface StatusSubscriber {
      fun onAutoStartGamePrepareTimeoutChanged(remainTimeSeconds: Int)
    }
  }

  abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
    abstract fun requestSyncDownloadStatus(roomId: String?)
  }
}
