/*
 * Shows a red packet that the user can grab. It picks one of four lazily inflated content areas by
 * packet type and passes every user action to a ReceiveRedPacketDialogListener. The companion show
 * sets the entity, the follow flag and the listener before the DialogHint shows the dialog, so
 * onViewCreated has data when it runs. A grab click shows a loading overlay, marks the dialog as
 * waiting, blocks cancel and hands the dialog to the listener as the result receiver. The listener
 * then reports the outcome through refreshReceiveSucceed or refreshReceiveFailedWithHint, and
 * calls receiveRequestFinished to hide the overlay and allow cancel again.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.BitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.room.RedPacketEntity
import com.pelnoren.party.R

/**
 * 领取红包对话框
 */
class ReceiveRedPacketDialog : BaseDialogFragmentBizarreTypeDialog(), ReceiveRedPacketDialogResultReceiver {

    companion object {

        /**
         * 显示对话框
         * @param activity 依赖的Activity
         * @param redPacketEntity 红包信息
         * @param hasFollowed 抢红包用户是否已关注红包用户
         * @param listener 响应监听
         */
        @JvmStatic
        fun show(activity: FragmentActivity, redPacketEntity: RedPacketEntity, hasFollowed: Boolean, listener: ReceiveRedPacketDialogListener): ReceiveRedPacketDialog {
            // The entity, flag and listener are assigned before show runs, because onViewCreated
            // returns without building any content area when redPacketEntity is still null.
            val dialog = ReceiveRedPacketDialog()
            dialog.setDependentActivity(activity)
            dialog.redPacketEntity = redPacketEntity
            dialog.hasFollowed = hasFollowed
            dialog.listener = listener
            // The DialogHint wrapper is kept so that each of the four listener callbacks receives
            // it and can close or manage the dialog.
            dialog.dialogHintReference = DialogHint.make(dialog)
            dialog.dialogHintReference!!.show()

            return dialog
        }

    }

    private var receiveRedPacketDialog_ll_root: LinearLayout? = null
    private var receiveRedPacketDialog_aahfl_redPacketContent: FrameLayout? = null
    private var receiveRedPacketDialog_fl_loading: FrameLayout? = null

    /**
     * Each area has a ViewStub field and a View field. While the stub field is set, the area has
     * not been inflated. After inflation the stub field is nulled and the View field holds the
     * inflated area for reuse.
     */
    private var receiveRedPacketDialog_vs_otherFansRedPacketArea: ViewStub? = null
    private var receiveRedPacketDialog_v_otherFansRedPacketArea: View? = null
    private var receiveRedPacketDialog_vs_selfFansRedPacketArea: ViewStub? = null
    private var receiveRedPacketDialog_v_selfFansRedPacketArea: View? = null
    private var receiveRedPacketDialog_vs_passwordRedPacketArea: ViewStub? = null
    private var receiveRedPacketDialog_v_passwordRedPacketArea: View? = null
    private var receiveRedPacketDialog_vs_promoRedPacketArea: ViewStub? = null
    private var receiveRedPacketDialog_v_promoRedPacketArea: View? = null

    private var receiveRedPacketDialog_tv_grab: TextView? = null
    private var receiveRedPacketDialog_tv_skip: TextView? = null
    private var receiveRedPacketDialog_ll_history: LinearLayout? = null

    /**
     * Circle-cropped avatar options with the default head as placeholder, built once and passed to
     * whichever view holder is created.
     */
    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer() as BitmapDisplayer).build()
    /**
     * The type-specific holder for the area currently shown. It is replaced on each onViewCreated
     * and is null until an area has been built.
     */
    private var holder: AbsReceiveRedPacketViewHolder? = null

    private var redPacketEntity: RedPacketEntity? = null
    private var hasFollowed = false
    private var listener: ReceiveRedPacketDialogListener? = null
    private var dialogHintReference: DialogHint? = null

    /**
     * True from a successful grab click until receiveRequestFinished. While it is true, taps on
     * the root do not dismiss the dialog.
     */
    private var isWaitingReceiveResult = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is stretched to full width with content height and zero margins. The modified
        // attributes are assigned back because the window applies changes only on that assignment.
        dialog?.window?.attributes?.let {
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.horizontalMargin = 0f
            it.verticalMargin = 0f
            dialog?.window?.attributes = it
        }
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
    }

    /**
     * Binds the views. Root, content, history and skip share mOtherClickListener, which dispatches
     * by view id. The grab button gets mGrabClickListener, which is also passed to every holder.
     */
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(R.layout.dialog_receive_red_packet, container, false)

        receiveRedPacketDialog_ll_root = rootView.findViewById(R.id.receiveRedPacketDialog_ll_root)
        receiveRedPacketDialog_aahfl_redPacketContent = rootView.findViewById(R.id.receiveRedPacketDialog_aahfl_redPacketContent)
        receiveRedPacketDialog_fl_loading = rootView.findViewById(R.id.receiveRedPacketDialog_fl_loading)

        receiveRedPacketDialog_vs_otherFansRedPacketArea = rootView.findViewById(R.id.receiveRedPacketDialog_vs_otherFansRedPacketArea)
        receiveRedPacketDialog_vs_selfFansRedPacketArea = rootView.findViewById(R.id.receiveRedPacketDialog_vs_selfFansRedPacketArea)
        receiveRedPacketDialog_vs_passwordRedPacketArea = rootView.findViewById(R.id.receiveRedPacketDialog_vs_passwordRedPacketArea)
        receiveRedPacketDialog_vs_promoRedPacketArea = rootView.findViewById(R.id.receiveRedPacketDialog_vs_promoRedPacketArea)

        receiveRedPacketDialog_tv_grab = rootView.findViewById(R.id.receiveRedPacketDialog_tv_grab)
        receiveRedPacketDialog_tv_skip = rootView.findViewById(R.id.receiveRedPacketDialog_tv_skip)
        receiveRedPacketDialog_ll_history = rootView.findViewById(R.id.receiveRedPacketDialog_ll_history)

        receiveRedPacketDialog_ll_root?.setOnClickListener(mOtherClickListener)
        receiveRedPacketDialog_aahfl_redPacketContent?.setOnClickListener(mOtherClickListener)
        receiveRedPacketDialog_ll_history?.setOnClickListener(mOtherClickListener)
        receiveRedPacketDialog_tv_skip?.setOnClickListener(mOtherClickListener)
        receiveRedPacketDialog_tv_grab?.setOnClickListener(mGrabClickListener)

        return rootView
    }

    override fun onViewCreated() {
        // Without an entity, nothing is built and the holder stays as it was.
        val redPacketEntity = this.redPacketEntity ?: return
        // Hides the previous holder's views before a holder for the current type is chosen.
        holder?.hideAll()

        // Types are checked in this order: self fans, other fans, promo, and otherwise password.
        // An entity with several flags set gets the first matching area, for example self fans
        // over promo.
        if (redPacketEntity.isSelfFansRedPacket) {
            // A stub whose parent is non-null has not been inflated yet. Inflating replaces the
            // stub in the hierarchy, so later calls take the else branch and reuse the stored
            // view.
            val selfFansRedPacketArea = if (receiveRedPacketDialog_vs_selfFansRedPacketArea?.parent != null) {
                receiveRedPacketDialog_v_selfFansRedPacketArea = receiveRedPacketDialog_vs_selfFansRedPacketArea!!.inflate()

                receiveRedPacketDialog_vs_selfFansRedPacketArea = null
                receiveRedPacketDialog_v_selfFansRedPacketArea!!
            } else {
                receiveRedPacketDialog_v_selfFansRedPacketArea!!
            }

            holder = ReceiveSelfFansRedPacketViewHolder(selfFansRedPacketArea, mOptions, mGrabClickListener)
            // For fan packets, the grab button is shown only when the user already follows.
            // Otherwise it is GONE, and grabbing is left to the holder, which receives the same
            // grab listener.
            receiveRedPacketDialog_tv_grab?.visibility = if (hasFollowed) View.VISIBLE else View.GONE
        } else if (redPacketEntity.isOtherFansRedPacket) {
            val otherFansRedPacketArea = if (receiveRedPacketDialog_vs_otherFansRedPacketArea?.parent != null) {
                receiveRedPacketDialog_v_otherFansRedPacketArea = receiveRedPacketDialog_vs_otherFansRedPacketArea!!.inflate()

                receiveRedPacketDialog_vs_otherFansRedPacketArea = null
                receiveRedPacketDialog_v_otherFansRedPacketArea!!
            } else {
                receiveRedPacketDialog_v_otherFansRedPacketArea!!
            }

            holder = ReceiveOtherFansRedPacketViewHolder(otherFansRedPacketArea, mOptions, mGrabClickListener)
            receiveRedPacketDialog_tv_grab?.visibility = if (hasFollowed) View.VISIBLE else View.GONE
        } else if (redPacketEntity.isPromoRedPacket) {
            val promoRedPacketArea = if (receiveRedPacketDialog_vs_promoRedPacketArea?.parent != null) {
                receiveRedPacketDialog_v_promoRedPacketArea = receiveRedPacketDialog_vs_promoRedPacketArea!!.inflate()

                receiveRedPacketDialog_vs_promoRedPacketArea = null
                receiveRedPacketDialog_v_promoRedPacketArea!!
            } else {
                receiveRedPacketDialog_v_promoRedPacketArea!!
            }

            holder = ReceivePromoRedPacketViewHolder(promoRedPacketArea, mOptions, mGrabClickListener)
            // Promo packets relabel the grab button with public_on and always show it.
            receiveRedPacketDialog_tv_grab?.setText(R.string.public_on)
            receiveRedPacketDialog_tv_grab?.visibility = View.VISIBLE
        } else {
            val passwordRedPacketArea = if (receiveRedPacketDialog_vs_passwordRedPacketArea?.parent != null) {
                receiveRedPacketDialog_v_passwordRedPacketArea = receiveRedPacketDialog_vs_passwordRedPacketArea!!.inflate()

                receiveRedPacketDialog_vs_passwordRedPacketArea = null
                receiveRedPacketDialog_v_passwordRedPacketArea!!
            } else {
                receiveRedPacketDialog_v_passwordRedPacketArea!!
            }

            holder = ReceivePasswordRedPacketViewHolder(passwordRedPacketArea, mOptions, mGrabClickListener)
            // The password area is the fallback for any entity without the three flags. Its grab
            // button is always visible.
            receiveRedPacketDialog_tv_grab?.visibility = View.VISIBLE
        }

        // Fills the chosen holder with the packet data and the follow flag.
        holder?.refresh(redPacketEntity, hasFollowed)
    }

    /**
     * 抢到红包
     * @param kdNum 抢到的数量
     */
    override fun refreshReceiveSucceed(kdNum: Long, isPromoRedPacket: Boolean) {
        // The holder shows the grabbed amount. Grab and skip are hidden so the request cannot be
        // repeated. The history link appears except for promo packets.
        holder?.refreshReceiveSucceed(kdNum)

        receiveRedPacketDialog_tv_grab?.visibility = View.GONE
        receiveRedPacketDialog_tv_skip?.visibility = View.GONE
        receiveRedPacketDialog_ll_history?.visibility = if (isPromoRedPacket) View.GONE else View.VISIBLE
    }

    /**
     * 没抢到红包
     * @param reason 扩展选项
     */
    override fun refreshReceiveFailedWithHint(reason: Int, isPromoRedPacket: Boolean) {
        // The holder renders the failure for the given reason code. Buttons change exactly as in
        // the success case.
        holder?.refreshReceiveFailedWithHint(reason)

        receiveRedPacketDialog_tv_grab?.visibility = View.GONE
        receiveRedPacketDialog_tv_skip?.visibility = View.GONE
        receiveRedPacketDialog_ll_history?.visibility = if (isPromoRedPacket) View.GONE else View.VISIBLE
    }

    /**
     * 结束抢红包请求
     */
    override fun receiveRequestFinished() {
        // Undoes the grab click's side effects: the dialog becomes cancelable again, root taps
        // dismiss again and the loading overlay disappears. Until this is called, none of those
        // apply.
        dialog?.setCancelable(true)
        isWaitingReceiveResult = false
        receiveRedPacketDialog_fl_loading?.visibility = View.GONE
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideTag(): String {
        return "ReceiveRedPacketDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    private val mGrabClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Grabbing needs both a holder and an entity. If the holder's checkCanGrab fails, a
            // toast shows the holder's reason and no request is made.
            val holder = holder ?: return
            val redPacketEntity = redPacketEntity ?: return
            if (!holder.checkCanGrab()) {
                ToastUtils.showText(holder.provideCannotGrabReasonResId())
                return
            }

            // Waiting is flagged and the overlay is shown before the listener is called, so root
            // taps are ignored for the whole request.
            isWaitingReceiveResult = true
            receiveRedPacketDialog_fl_loading?.visibility = View.VISIBLE
            listener?.onReceiveClicked(this@ReceiveRedPacketDialog, dialogHintReference, redPacketEntity)
            // Back presses and outside touches cannot close the dialog while the grab request is
            // pending.
            dialog?.setCancelable(false)
        }
    }

    private val mOtherClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.receiveRedPacketDialog_aahfl_redPacketContent -> {
                    // Calls checkCanGrab and ignores its boolean. Because the content area has its
                    // own click listener, taps inside it are consumed here and do not reach the
                    // root's dismiss handling.
                    holder?.checkCanGrab()
                }

                R.id.receiveRedPacketDialog_tv_skip -> {
                    // Skip and history both need an entity to pass along. Without one, the tap
                    // does nothing.
                    val redPacketEntity = redPacketEntity ?: return
                    listener?.onSkipClicked(dialogHintReference, redPacketEntity)
                }

                R.id.receiveRedPacketDialog_ll_history -> {
                    val redPacketEntity = redPacketEntity ?: return
                    listener?.onReceivedHistoriesClicked(dialogHintReference, redPacketEntity)
                }

                R.id.receiveRedPacketDialog_ll_root -> {
                    // A tap on the root asks the listener to dismiss, unless a grab request is
                    // still waiting for its result.
                    if (!isWaitingReceiveResult) {
                        listener?.onDismissClicked(dialogHintReference)
                    }
                }
            }
        }
    }

}
