/*
 * Bottom-anchored dialog that lets the user switch a room between the Sing and Duet play modes.
 * The static show builds the dialog, stores the current mode and listener on the instance, and
 * displays it. When the view is created, the pixel sizes and views are resolved first, and then
 * each option is styled as selected or unselected. Only the unselected option is clickable, and
 * tapping it reports that mode to the listener and closes the dialog.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.party.R

/**
 * Dialog for choosing the room play mode (sing / duet).
 */
class ReviseRoomPlayModeDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
  companion object {
    fun show(
        fragmentActivity: FragmentActivity?, playMode: RoomConfig.RoomPlayMode?, listener: ReviseRoomPlayModeDialogListener?
    ) {
      // The mode and listener are written straight onto the instance before it is shown, so they
      // are already in place when onViewCreated reads them.
      ReviseRoomPlayModeDialog().apply {
        this.setDependentActivity(fragmentActivity)
        mCurrentPlayMode = playMode
        mListener = listener
      }.run {
        DialogHint.make(this).show()
      }
    }
  }

  /**
   * Display sizes.
   */
  private var dp125: Int = 0
  /**
   * Pixel sizes resolved in onViewCreated: an unselected option is 146x125dp and the selected one
   * grows to 169x145dp. They stay 0 until the view exists.
   */
  private var dp145: Int = 0
  private var dp146: Int = 0
  private var dp169: Int = 0
  private var font_normal: Int = 0
  @Suppress("unused")
  private var font_small: Int = 0

  /**
   * Current play mode, set through [show].
   */
  private var mCurrentPlayMode: RoomConfig.RoomPlayMode? = null
  /**
   * Receives the tapped mode; may be null, in which case a tap only dismisses.
   */
  private var mListener: ReviseRoomPlayModeDialogListener? = null

  /**
   * Display views.
   */
  private var reviseRoomPlayModeDialog_iv_selected: ImageView? = null
  private var reviseRoomPlayModeDialog_iv_sing: ImageView? = null
  private var reviseRoomPlayModeDialog_iv_duet: ImageView? = null
  private var reviseRoomPlayModeDialog_tv_sing: TextView? = null
  private var reviseRoomPlayModeDialog_tv_duet: TextView? = null


  override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
    return inflater.inflate(R.layout.dialog_revise_room_play_mode, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    supportStatusBar(false)

    /**
     * Initialize display sizes.
     */
    val context = view.context
    val resources = context.resources
    // These sizes must be computed before the refreshViewStatus calls below, or the options would
    // be resized to 0 pixels.
    dp125 = DipPxConversion.dip2px(context, 125.0F)
    dp145 = DipPxConversion.dip2px(context, 145.0F)
    dp146 = DipPxConversion.dip2px(context, 146.0F)
    dp169 = DipPxConversion.dip2px(context, 169.0F)
    font_normal = resources.getDimensionPixelSize(R.dimen.font_normal)
    font_small = resources.getDimensionPixelSize(R.dimen.font_small)

    /**
     * Initialize display views.
     */
    reviseRoomPlayModeDialog_iv_sing = view.findViewById(R.id.reviseRoomPlayModeDialog_iv_sing)
    reviseRoomPlayModeDialog_iv_duet = view.findViewById(R.id.reviseRoomPlayModeDialog_iv_duet)
    reviseRoomPlayModeDialog_tv_sing = view.findViewById(R.id.reviseRoomPlayModeDialog_tv_sing)
    reviseRoomPlayModeDialog_tv_duet = view.findViewById(R.id.reviseRoomPlayModeDialog_tv_duet)
    // The marker has to be found before the refresh calls, because the selected branch moves it.
    reviseRoomPlayModeDialog_iv_selected = view.findViewById(R.id.reviseRoomPlayModeDialog_iv_selected)

    /**
     * Refresh display views.
     */
    refreshViewStatus(reviseRoomPlayModeDialog_iv_sing, reviseRoomPlayModeDialog_tv_sing, (mCurrentPlayMode == RoomConfig.RoomPlayMode.Sing))
    refreshViewStatus(reviseRoomPlayModeDialog_iv_duet, reviseRoomPlayModeDialog_tv_duet, (mCurrentPlayMode == RoomConfig.RoomPlayMode.Duet))
  }

  override fun onDialogCreated(dialog: Dialog) {
    /**
     * Configure Dialog.
     */
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)

    /**
     * Window configurations.
     */
    val window = dialog.window ?: return
    // Without a window or attributes, the dialog keeps its default size and placement.
    val layoutParams = window.attributes ?: return
    // Full width, content height and bottom gravity make the dialog sit as a sheet along the
    // bottom edge with no margins.
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    layoutParams.gravity = Gravity.BOTTOM
    layoutParams.horizontalMargin = 0F
    layoutParams.verticalMargin = 0F
    window.attributes = layoutParams
  }

  /**
   * Styles one option: selected means no click listener, larger size and the marker attached;
   * unselected means clickable and smaller. The text size is font_normal in both states.
   */
  private fun refreshViewStatus(bgImage: ImageView?, text: TextView?, isSelected: Boolean) {
    if (isSelected) {
      /**
       * Update selected status.
       */
      if (null != bgImage) {
        // Removing the listener makes tapping the already-chosen mode do nothing.
        bgImage.setOnClickListener(null)
        bgImage.layoutParams?.run {
          this.width = dp169
          this.height = dp145
          bgImage.layoutParams = this
        }
        // Only ConstraintLayout params can be re-anchored. With any other parent the marker stays
        // where it is.
        with (reviseRoomPlayModeDialog_iv_selected?.layoutParams) {
          if (this is ConstraintLayout.LayoutParams) {
            this.endToEnd = bgImage.id
            this.topToTop = bgImage.id
            reviseRoomPlayModeDialog_iv_selected?.layoutParams = this
          }
        }
      }
      if (null != text) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_normal.toFloat())
      }
    } else {
      /**
       * Update unselected status.
       */
      if (null != bgImage) {
        // mClickListener is already non-null here because property initializers run at
        // construction, before onViewCreated.
        bgImage.setOnClickListener(mClickListener)
        bgImage.layoutParams?.run {
          this.width = dp146
          this.height = dp125
          bgImage.layoutParams = this
        }
      }
      if (null != text) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_normal.toFloat())
      }
    }
  }

  /**
   * Click listener for the unselected play mode options.
   */
  private val mClickListener = object : OnBaseClickListener() {
    override fun onBaseClick(v: View?) {
      // Matches the clicked view by identity against the stored image views; any other view is
      // ignored and the dialog stays open.
      if (v == reviseRoomPlayModeDialog_iv_sing) {
        mListener?.onPlayModeClicked(RoomConfig.RoomPlayMode.Sing)
        // The listener is called before dismissing.
        dismiss()
      } else if (v == reviseRoomPlayModeDialog_iv_duet) {
        mListener?.onPlayModeClicked(RoomConfig.RoomPlayMode.Duet)
        dismiss()
      }
    }
  }

  override fun provideDialogFragmentStyle(): Int {
    return STYLE_NO_FRAME
  }

  override fun provideThemeStyle(): Int {
    return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
  }

  override fun provideTag(): String? {
    return "ReviseRoomPlayModeDialog"
  }

  /**
   * Callback for the chosen play mode.
   */
  interface ReviseRoomPlayModeDialogListener {
    fun onPlayModeClicked(playMode: RoomConfig.RoomPlayMode)
  }

  override fun providePriority(): Int {
    return 200
  }
}
