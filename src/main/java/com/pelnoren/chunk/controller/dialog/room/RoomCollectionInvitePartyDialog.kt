/*
 * Centered, full-screen dialog that shows how many invite uses remain out of the daily maximum and
 * asks the user to confirm. A single click listener handles every tappable view: the backdrop and
 * Cancel dismiss, the content area swallows taps, and Confirm dismisses and then notifies the
 * callback. When no uses remain, the count is highlighted in red and Confirm is given no click
 * listener.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

/**
 * [房间收藏-邀请一起唱] Dialog
 */
class RoomCollectionInvitePartyDialog(private val availableTimes: Int, private val dailyMaxTimes: Int, private val roomCollectionInvitePartyDialog: IRoomCollectionInvitePartyDialog?) : BaseDialogFragmentBizarreTypeDialog() {

    /**
     * No-argument constructor: zero available and zero maximum uses plus no callback, so the
     * dialog renders in its "none left" state.
     */
    constructor() : this(0, 0, null)
  private val onClickListener = object : OnBaseClickListener() {
    override fun onBaseClick(v: View?) {
      when (v?.id) {
        // Clicks on the content area do not dismiss the dialog.
        R.id.roomCollectionInvitePartyContent -> {
        }
        R.id.roomCollectionInvitePartyConfirm -> {
          dismiss()
          // Dismisses first, then notifies; the callback may be null.
          roomCollectionInvitePartyDialog?.onConfirmClick()
        }
        else -> dismiss()
      }
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    /**
     * 赋予Dialog全屏居中的Layout参数
     */
    val dialog = dialog ?: return
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)
    val window = dialog.window ?: return
    val layoutParams = window.attributes ?: return
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    // Match-parent height, unlike a bottom sheet, so the root view covers the screen and taps
    // outside the content land on it.
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
    layoutParams.gravity = Gravity.CENTER
    layoutParams.horizontalMargin = 0F
    layoutParams.verticalMargin = 0F
    window.attributes = layoutParams
  }

  override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
    supportStatusBar(false)

    return inflater.inflate(R.layout.dialog_room_collection_invite_party, container, false).apply {
      findViewById<View>(R.id.roomCollectionInvitePartyContent).setOnClickListener(onClickListener)
      // The inflated root acts as the backdrop.
      this.setOnClickListener(onClickListener)
      (findViewById<View>(R.id.roomCollectionInvitePartyTime) as TextView).apply {
        val text = getString(R.string.room_collection_invite_dialog_count)
        // Appends the formatted available and maximum counts right after the label.
        val builder = SpannableStringBuilder(text).apply { append(getString(R.string.fraction, availableTimes, dailyMaxTimes)) }
        // Colors the single character at the label's end, which is the first character of the
        // appended count. For example, with availableTimes 0 that one character turns red.
        if (availableTimes <= 0) builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff583c)), text.length, text.length + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        this.text = builder
      }
      findViewById<View>(R.id.roomCollectionInvitePartyCancel).setOnClickListener(onClickListener)
      // With no uses left, Confirm only changes text color and gets no listener, so it never
      // reaches onConfirmClick.
      if (availableTimes > 0) findViewById<View>(R.id.roomCollectionInvitePartyConfirm).setOnClickListener(onClickListener) else (findViewById<TextView>(R.id.roomCollectionInvitePartyConfirm)).setTextColor(ContextCompat.getColor(context, R.color.yc_20b))
    }
  }

  override fun provideDialogFragmentStyle(): Int {
    return STYLE_NO_FRAME
  }

  override fun provideThemeStyle(): Int {
    return R.style.CustomDialogFragmentWithClipBoard
  }

  override fun provideTag(): String? {
    return RoomCollectionInvitePartyDialog::class.java.simpleName
  }

  /**
   * Callback for the confirm action.
   */
  interface IRoomCollectionInvitePartyDialog {
    fun onConfirmClick()
  }
}
