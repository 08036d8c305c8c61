/*
 * Shows a frameless confirmation dialog for exchanging a single prize that already exists, with
 * its cover image, name, and a title and tip chosen by isGive. The constructor stores the prize,
 * the optional user and the flag, and onViewCreated() binds them to the layout. Close, cancel and
 * sure share one listener. Only sure calls receiveAwardsConfirm with the flag, the prize id and
 * the user, and every click ends with dismiss().
 */
package com.pelnoren.chunk.controller.dialog.claw.awards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.controller.dialog.claw.awards.ClawAwardsExchangeFragmentBefore.AwardsExchangeFragmentBeforeListener
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ClawAwardsExchangeSingleExistDialog : BaseDialogFragmentBizarreTypeDialog {

    /**
     * Optional; when it is null, confirming closes the dialog without reporting.
     */
    private var onCallbackListener: AwardsExchangeFragmentBeforeListener? = null

    /**
     * Selects the "give" or "my" repeat strings and is forwarded to the callback on confirm.
     */
    private var isGive = false
    private var prizesEntity: ClawDollPrizesEntity? = null
    private var userEntity: BaseUserEntity? = null

    constructor() : super()
    /**
     * The activity is registered through setDependentActivity(); with the no-argument constructor
     * all fields stay at their defaults.
     */
    constructor(activity: FragmentActivity
                , isGive: Boolean
                , prizesEntity: ClawDollPrizesEntity
                , userEntity: BaseUserEntity?) : this() {
        this.setDependentActivity(activity)
        this.isGive = isGive
        this.prizesEntity = prizesEntity
        this.userEntity = userEntity
    }

    override fun provideTag(): String {
        return ClawAwardsExchangeSingleExistDialog::class.java.name
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    /**
     * Returns the dialog itself to allow chaining after construction.
     */
    fun setCallbackListener(onCallbackListener: AwardsExchangeFragmentBeforeListener): ClawAwardsExchangeSingleExistDialog {
        this.onCallbackListener = onCallbackListener
        return this
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.dialog_claw_awards_exchange_single_exist, container, false)
    }

    override fun onViewCreated() {
        // Sets the window to WRAP_CONTENT in both directions, and only when both the dialog and
        // its window exist.
        dialog?.window?.apply {
            attributes?.apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        super.onViewCreated()


        val title: TextView? = findViewById(com.net.ping.R.id.title)
        val tvTip: TextView? = findViewById(R.id.tvTip)
        // tvTip is only written within the title's apply block, so a missing title view also
        // leaves the tip unchanged; text here refers to the title's text.
        if (isGive) {
            title?.apply {
                context?.resources?.apply {
                    text = getString(R.string.claw_doll_room_award_give_repeat_title)
                    tvTip?.apply {
                        text = getString(R.string.claw_doll_room_award_give_repeat_tip)
                    }
                }
            }
        } else {
            title?.apply {
                context?.resources?.apply {
                    text = getString(R.string.claw_doll_room_award_my_repeat_title)
                    tvTip?.apply {
                        text = getString(R.string.claw_doll_room_award_my_repeat_tip)
                    }
                }
            }
        }

        // Displays the cover with corners rounded by the padding_normal dimension in pixels, using
        // options built from the room loading drawable.
        findViewById<ImageView>(R.id.ivDecorationImage)?.apply {
            ImageLoader.ins()
                    .displayImage(prizesEntity?.getCoverImage(), this
                            , LoadImageUtils.getBuilder(R.drawable.c_public_img_load_room)
                            .displayer(RoundedBitmapDisplayer(resources.getDimensionPixelSize(R.dimen.padding_normal)))
                            .build())
        }

        findViewById<TextView>(R.id.tvDecorationName)?.apply {
            text = prizesEntity?.getName()
        }

        // All three views share mOnClickListener, which tells them apart by view id.
        findViewById<View>(R.id.imgClose)?.apply {
            setOnClickListener(mOnClickListener)
        }

        findViewById<View>(R.id.tvSure)?.apply {
            setOnClickListener(mOnClickListener)
        }

        findViewById<View>(R.id.tvCancel)?.apply {
            setOnClickListener(mOnClickListener)
        }
    }

    /**
     * Created during construction, before onViewCreated() attaches it to the views.
     */
    private val mOnClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.tvSure -> {
                    // The id is looked up on the prize entity as the innermost receiver; a null
                    // prize skips the callback, and dismiss() still runs.
                    prizesEntity?.apply {
                        onCallbackListener?.receiveAwardsConfirm(isGive, id, userEntity)
                    }
                    dismiss()
                }
                else -> dismiss()
            }
        }
    }
}
