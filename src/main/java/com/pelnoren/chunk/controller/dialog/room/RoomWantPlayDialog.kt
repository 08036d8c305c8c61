/*
 * Shows a full-width dialog at the bottom of the window that lists a room's play modes, loaded
 * through WantPlayData for the room id. make stores the room id and an IAction directly on the
 * instance. onViewCreated binds the views and starts the request. onSuccess or onFailed then set
 * the NestedStateFrameLayout state and fill the adapter. Mode and room clicks are forwarded to
 * IAction, and a successful cancel of enrolment updates the affected row in place.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager
import com.pelnoren.chunk.model.wantplay.WantPlayCardRoomInfo
import com.pelnoren.chunk.model.wantplay.WantPlayData
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo
import com.pelnoren.chunk.model.wantplay.WantPlayPanelInfo
import com.pelnoren.party.R

class RoomWantPlayDialog : BaseDialogFragmentBizarreTypeDialog(),
  DialogHint.AutoPriorityProvider,
  WantPlayData.IRequestWantPlayPanelCallback {
  override fun provideTag(): String {
    return "RoomWantPlayDialog"
  }

  override fun provideDialogFragmentStyle(): Int {
    return 2
  }

  override fun provideThemeStyle(): Int {
    return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
  }

  /**
   * Set only by make, not through arguments. While it is null, requestWantPlay sends nothing.
   */
  private var mRoomId: String? = null
  internal var action: IAction? = null

  companion object {
    @JvmStatic
    fun make(activity: FragmentActivity, roomId: String?, action: IAction): RoomWantPlayDialog {
      val dialog = RoomWantPlayDialog()
      dialog.setDependentActivity(activity)
      dialog.mRoomId = roomId
      dialog.action = action

      return dialog
    }
  }


  private var titleTv: BaseTextView? = null
  private var helpIcon: ImageView? = null
  private var rvPlayModeList: RecyclerView? = null
  private var stateFrameLayout: NestedStateFrameLayout? = null
  /**
   * Lazy so that the listener and the adapter can refer to each other: the adapter is built with
   * this listener, and the cancel callback below calls playModeAdapter.update.
   */
  private val playModeAdapterListener: RoomWantPlayDialogPlayModeAdapterListener by lazy {
    object : RoomWantPlayDialogPlayModeAdapterListener {
      override fun onOptionBtnClicked(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, wantPlayPanelInfo: WantPlayPanelInfo?) {
        // The dialog closes only for a non-null mode that is not already in the queue. A null or
        // queued info keeps it open, so a later cancel result can still update the row.
        if (wantPlayPanelInfo != null && !wantPlayPanelInfo.isInQueue) {
          dismiss()
        }
        action?.optionClick(wantPlayPanelInfo, playMode, object : WantPlayManager.IWantPlayCallBack {
          override fun onEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
          }

          // After a successful cancel, copies the new total and the expire and join times into the
          // same info object, then asks the adapter to update it. The enrol success and failure
          // callbacks do nothing here.
          override fun onCancelEnrollForSuccess(wantPlayInfo: WantPlayEnrollForSuccessInfo) {
            wantPlayPanelInfo?.let {
              it.setTotal(wantPlayInfo.total)
              it.setExpireTimeForMe(wantPlayInfo.expireTimeForMe)
              it.setJoinTimeForMe(wantPlayInfo.joinTimeForMe)
              playModeAdapter.update(it)
            }
          }

          override fun onEnrollForFailed(errno: Int, errMsg: String?) {
          }

        })
      }

      /**
       * Dismisses first, then hands the tapped room's id to the action.
       */
      override fun onRoomClicked(roomInfo: WantPlayCardRoomInfo) {
        dismiss()
        action?.onRoomClick(roomInfo.roomId)
      }
    }
  }
  internal val playModeAdapter: RoomWantPlayDialogPlayModeAdapter by lazy {
    RoomWantPlayDialogPlayModeAdapter(playModeAdapterListener)
  }

  private val clickListener = object : OnBaseClickListener() {
    override fun onBaseClick(v: View?) {
      when (v?.id) {
        R.id.helpIcon -> {
          action?.onExplainDialog()
        }

      }
    }

  }

  override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
    return inflater.inflate(R.layout.layout_room_want_play, container, false)
  }

  /**
   * requestWantPlay is called only after the adapter is attached to the list, so a result always
   * has somewhere to go.
   */
  override fun onViewCreated() {
    super.onViewCreated()
    supportStatusBar(false)

    titleTv = findViewById(R.id.titleTv)
    helpIcon = findViewById(R.id.helpIcon)
    helpIcon?.setOnClickListener(clickListener)
    rvPlayModeList = findViewById(R.id.rvPlayModeList)
    rvPlayModeList?.let {
      it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
      it.adapter = playModeAdapter

    }

    stateFrameLayout = findViewById(R.id.stateFrameLayout)
    // A click on the failed page sends a new request and sets state 1 on the layout.
    stateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
      override fun onClicked() {
        requestWantPlay()
        stateFrameLayout?.setState(1)
      }

    })
    requestWantPlay()

  }

  /**
   * Builds a fresh WantPlayData for each call, with this dialog as the callback. If the room id or
   * the activity is missing, nothing is sent and the state layout is left as it was.
   */
  private fun requestWantPlay() {
    val roomId = mRoomId
    val activity = provideActivity()
    if (roomId != null && activity != null) {
      WantPlayData().requestWantPlayPanel(activity, roomId, this)
    }
  }

  /**
   * Results that arrive after the dialog has stopped showing are dropped.
   */
  override fun onSuccess(list: ArrayList<WantPlayPanelInfo>) {
    if (!isShowing) {
      return
    }
    // The list, help icon and title are made visible only here, once data has arrived.
    val runnable = Runnable {
      playModeAdapter.refresh(list)
      rvPlayModeList?.visibility = View.VISIBLE
      helpIcon?.visibility = View.VISIBLE
      titleTv?.visibility = View.VISIBLE
    }
    // State 3 is set at once. If stateFrameLayout is null, the runnable never runs and the adapter
    // is not refreshed.
    stateFrameLayout?.let {
      it.setState(3)
      // Below API 26 the list is shown after a short delay
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        it.postDelayed(runnable, 500)
      } else {
        runnable.run()
      }
    }
  }

  /**
   * Sets state 2, unless the dialog is no longer showing.
   */
  override fun onFailed(errno: Int, errMsg: String?) {
    if (!isShowing) {
      return
    }
    stateFrameLayout?.setState(2)
  }


  /**
   * The dialog closes on back and on outside taps. Its window spans the full width with gravity
   * BOTTOM.
   */
  override fun onDialogCreated(dialog: Dialog) {
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)
    dialog.window?.run {
      setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      attributes?.let {
        it.gravity = Gravity.BOTTOM

        attributes = it
      }
    }
  }

  /**
   * Lower than the 200 returned by RoomNoticeDialogFragment.
   */
  override fun providePriority(): Int {
    return 150
  }

  /**
   * Implemented by the caller of make. optionClick receives a callback that reports enrol and
   * cancel results back to the dialog. onRoomClick gets the room id after the dialog is dismissed.
   * onExplainDialog runs when the help icon is tapped.
   */
  interface IAction {
    fun optionClick(wantPlayInfo: WantPlayPanelInfo?, type: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, callback: WantPlayManager.IWantPlayCallBack)
    fun onRoomClick(roomId: String)
    fun onExplainDialog()

  }
}
