/*
 * Builds a full-screen confirmation dialog that previews a box distribution: the box name and
 * count, the room code and name, and the scheduled time. The dialog is built once from the
 * constructor values during construction. After that, show, dismiss and isShowing all act on that
 * single Dialog and do nothing if the activity was already gone at construction. Confirm reports
 * back through ICallback, but first shows a warning dialog when the scheduled time is not later
 * than the server's current time.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.box

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.model.user.gift.OtherRecordInfo
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * Implements the two DialogHint interfaces through show, dismiss, isShowing, provideActivity and
 * providePriority.
 */
class BackpackDistributeConfirmDialog(
    activity: Activity,
    private var roomCode: String,
    private var roomType: String,
    private var roomId: Int,
    private var roomName: String,
    private var dateStamp: Long,
    private var name: String,
    private var count: Int,
    private var callback: ICallback?
) : DialogHint.BizarreTypeDialog,
    DialogHint.AutoPriorityProvider {
    /**
     * Held weakly so the dialog does not keep a finished activity alive, which means every use
     * must allow for the reference having been cleared.
     */
    private var mContext: WeakReference<Activity> = WeakReference(activity)
    /**
     * Stays null when buildDialog found no live activity, which is why every later use goes
     * through safe calls.
     */
    private var mDialog: Dialog? = null

    override fun show() {
        // The isShowing check stops a repeated show call from acting on a dialog that is already
        // open.
        if (!isShowing()) {
            mDialog?.show()
        }
    }

    override fun dismiss() {
        mDialog?.dismiss()
    }

    override fun isShowing(): Boolean {
        return mDialog?.isShowing ?: false
    }

    override fun provideActivity(): Activity {
        // Asserts the activity is still reachable, so this throws if called after the activity was
        // collected.
        return mContext.get()!!
    }

    /**
     * Lets the dialog window draw edge to edge under a transparent status bar. darkText asks for
     * dark status bar icons, which exist only from API 23, so older versions keep the default
     * icons.
     */
    private fun supportStatusBar(darkText: Boolean) {
        mDialog?.window?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                this.decorView.systemUiVisibility = if (darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                } else {
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
                // Needed for statusBarColor to take effect, and together with the layout flags
                // above the content extends behind the transparent bar.
                this.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                this.statusBarColor = Color.TRANSPARENT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    this.attributes?.apply {
                        // From API 28, lets content extend into a display cutout on the short
                        // edges.
                        layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }?.let {
                        this.attributes = it
                    }
                }
            } else {
                // Before API 21 there is no statusBarColor, so the translucent flag is what lets
                // content draw under the bar.
                this.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
    }

    private fun buildDialog() {
        val activity = mContext.get()
        // A destroyed or finishing activity cannot host a new window, so building stops here and
        // mDialog stays null.
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return
        }
        val dialog = Dialog(activity)
        mDialog = dialog

        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val contentView = LayoutInflater.from(activity).inflate(R.layout.layout_backpack_distribute_box_preview_info, null)

        mDialog?.setContentView(contentView)

        mDialog?.window?.apply {
            this.attributes.let { wma ->
                wma.x = 0
                // Offsets the window by the full display height, while MATCH_PARENT size and a
                // transparent background let the layout cover the screen, including the outside
                // view whose tap dismisses.
                wma.y = DeviceConfig.displayHeightPixels()
                wma.width = WindowManager.LayoutParams.MATCH_PARENT
                wma.height = WindowManager.LayoutParams.MATCH_PARENT
                this.setBackgroundDrawableResource(R.color.transparent)
                this.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                // The attributes were edited in place on the existing object, so they are pushed
                // back to the window here.
                mDialog?.onWindowAttributesChanged(wma)
                wma
            }
        }

        supportStatusBar(true)

        // One builder is reused for every text line and cleared before the next line is assembled.
        val buffer = StringBuilder()
        //宝箱类型
        buffer.append(activity.getString(R.string.backpack_distribute_box_submit_confirm_type))
        buffer.append(activity.getString(R.string.backpack_distribute_box_separator))
        buffer.append(activity.getString(R.string.space))
        buffer.append(name)
        buffer.append(activity.getString(R.string.backpack_distribute_box_multiply))
        // For example, a name of Gold and a count of 3 give the type label, the separator, a
        // space, Gold, the multiply string and then 3.
        buffer.append(count)
        contentView.findViewById<TextView>(R.id.backpackDistributeBox_tvBoxPreviewType).apply {
            this.text = buffer
        }
        buffer.clear()

        //房间号
        buffer.append(activity.getString(R.string.backpack_distribute_box_submit_confirm_room_id))
        buffer.append(activity.getString(R.string.backpack_distribute_box_separator))
        // The room title fills the format argument and depends on the room type: VoiceChat rooms
        // use search_guess_room_title and all others use search_room_title. Unlike the other
        // lines, no space string is added here.
        buffer.append(
            activity.getString(
                R.string.treasure_box_submit_confirm_type,
                if (OtherRecordInfo.RoomTypeEnum.VoiceChat.type == roomType) {
                    activity.getString(R.string.search_guess_room_title)
                } else {
                    activity.getString(R.string.search_room_title)
                }
            )
        )
        buffer.append(roomCode)
        contentView.findViewById<TextView>(R.id.backpackDistributeBox_tvBoxPreviewRoomCode).apply {
            this.text = buffer
        }
        buffer.clear()

        //房间名
        buffer.append(activity.getString(R.string.backpack_distribute_box_submit_confirm_room_name))
        buffer.append(activity.getString(R.string.backpack_distribute_box_separator))
        buffer.append(activity.getString(R.string.space))
        // The room name is shown in its own TextView, so only its title is built in the buffer.
        contentView.findViewById<TextView>(R.id.backpackDistributeBox_tvBoxPreviewRoomNameTitle).apply {
            this.text = buffer
        }
        contentView.findViewById<TextView>(R.id.backpackDistributeBox_tvBoxPreviewRoomName).apply {
            this.text = roomName
        }

        //发放时间
        buffer.clear()
        buffer.append(activity.getString(R.string.backpack_distribute_box_submit_confirm_time))
        buffer.append(activity.getString(R.string.backpack_distribute_box_separator))
        buffer.append(activity.getString(R.string.space))
        // The scheduled time is a millisecond timestamp, shown with the full date and seconds
        // pattern.
        buffer.append(TimeFormat.getTime(dateStamp, TimeFormat.Pattern.yyyy_MM_dd_HH_mm_ss))
        contentView.findViewById<TextView>(R.id.backpackDistributeBox_tvBoxPreviewTime).apply {
            this.text = buffer
        }

        // All three views share one listener, which switches on the view id.
        contentView.findViewById<View>(R.id.backpackDistributeBox_vOutside).setOnClickListener(onClickListener)
        contentView.findViewById<View>(R.id.backpackDistributeBox_tvBoxPreviewCancel).setOnClickListener(onClickListener)
        contentView.findViewById<View>(R.id.backpackDistributeBox_tvBoxPreviewConfirm).setOnClickListener(onClickListener)
    }

    /**
     * Declared above the init block, so it is already assigned when buildDialog passes it to
     * setOnClickListener. Moving init above this property would register null.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.backpackDistributeBox_tvBoxPreviewCancel,
                R.id.backpackDistributeBox_vOutside -> dismiss()

                // A time at or before server time, such as a dateStamp equal to the current server
                // millis, opens a second dialog. Only that dialog's confirm forwards the callback
                // and closes this one, while its cancel leaves this dialog open.
                R.id.backpackDistributeBox_tvBoxPreviewConfirm -> {
                    //确定弹窗
                    if (dateStamp <= TimeFormat.getServerTimeMillisByLocal()) {
                        DialogHint.make(
                            DialogConfig.Type.Cancelable,
                            1,
                            provideActivity(),
                            R.string.backpack_distribute_box_less_than_current_time,
                            R.string.confirm,
                            {
                                callback?.onConfirmClick()
                                dismiss()
                            },
                            R.string.cancel,
                            null
                        ).show()
                    } else {
                        // For a future time the confirmation is reported and the dialog closes at
                        // once.
                        callback?.onConfirmClick()
                        dismiss()
                    }
                }
            }
        }
    }

    override fun providePriority(): Int {
        return 150
    }

    /**
     * Takes no arguments, so the caller must keep whatever values it passed to the constructor.
     */
    interface ICallback {
        fun onConfirmClick()
    }

    init {
        // The dialog is built during construction but stays hidden until show is called.
        buildDialog()
    }
}
