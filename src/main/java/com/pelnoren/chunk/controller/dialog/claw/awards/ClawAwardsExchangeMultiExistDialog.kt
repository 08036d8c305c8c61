/*
 * Shows a frameless dialog asking the user to confirm a prize exchange when several earlier
 * results exist, with the prize's cover image and name and a scrolling list of
 * AwardCheckResultEntity rows. The secondary constructor stores everything the view needs, and
 * onViewCreated() reads those fields to fill the layout. The isGive flag picks between the "give"
 * and "my" string sets. One click listener serves the close, cancel and sure views. Only tvSure
 * reports back, through receiveAwardsConfirm on the listener set with setCallbackListener(), and
 * every click then dismisses the dialog.
 */
package com.pelnoren.chunk.controller.dialog.claw.awards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.controller.adapter.claw.room.ClawAwardsExchangeMultiExistAdapter
import com.pelnoren.chunk.controller.dialog.claw.awards.ClawAwardsExchangeFragmentBefore.AwardsExchangeFragmentBeforeListener
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity
import com.pelnoren.chunk.model.claw.award.AwardCheckResultEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ClawAwardsExchangeMultiExistDialog : BaseDialogFragmentBizarreTypeDialog {

    /**
     * Stays null unless setCallbackListener() is called, in which case tvSure only dismisses the
     * dialog.
     */
    private var onCallbackListener: AwardsExchangeFragmentBeforeListener? = null

    /**
     * Chooses the title, tip and decoration-tip strings and is passed unchanged to
     * receiveAwardsConfirm.
     */
    private var isGive: Boolean = false
    private var prizesEntity: ClawDollPrizesEntity? = null
    /**
     * The adapter gets this list as its data; it is null only when the no-argument constructor was
     * used.
     */
    private var infoList: ArrayList<AwardCheckResultEntity>? = null
    private var userEntity: BaseUserEntity? = null

    constructor() : super()
    /**
     * Sets the dependent activity and all fields. Building the dialog with the no-argument
     * constructor leaves isGive false and the other fields null, so the "my" strings show and
     * tvSure reports nothing.
     */
    constructor(activity: FragmentActivity
                , isGive: Boolean
                , prizesEntity: ClawDollPrizesEntity
                , infoList: List<AwardCheckResultEntity>
                , userEntity: BaseUserEntity?) : this() {
        this.setDependentActivity(activity)
        this.isGive = isGive
        this.prizesEntity = prizesEntity
        // Copies the caller's list, so later changes to that list do not reach the adapter.
        this.infoList = ArrayList(infoList)
        this.userEntity = userEntity
    }

    override fun provideTag(): String {
        return ClawAwardsExchangeMultiExistDialog::class.java.name
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    /**
     * Returns this so the call can be chained straight after the constructor.
     */
    fun setCallbackListener(onCallbackListener: AwardsExchangeFragmentBeforeListener): ClawAwardsExchangeMultiExistDialog {
        this.onCallbackListener = onCallbackListener
        return this
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.dialog_claw_awards_exchange_multi_exist, container, false)
    }

    override fun onViewCreated() {
        // Asks for WRAP_CONTENT width and height before super.onViewCreated() runs; if the dialog
        // or its window is null, this step is skipped.
        dialog?.window?.apply {
            attributes?.apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        super.onViewCreated()


        val title: TextView? = findViewById(com.net.ping.R.id.title)
        val tvTip: TextView? = findViewById(R.id.tvTip)
        val tvDecorationTip: TextView? = findViewById(R.id.tvDecorationTip)
        // The tip views are filled inside the title's block, so if the title view or its context
        // is missing, the tips keep their layout text. Inside the nested apply, text belongs to
        // the title and getString comes from its Resources.
        if (isGive) {
            title?.apply {
                context?.resources?.apply {
                    text = getString(R.string.claw_doll_room_award_give_multi_repeat_title)
                    tvTip?.apply {
                        text = getString(R.string.claw_doll_room_award_give_multi_repeat_tip)
                    }
                    tvDecorationTip?.apply {
                        text = getString(R.string.claw_doll_room_award_give_multi_repeat_title_tip)
                    }
                }
            }
        } else {
            title?.apply {
                context?.resources?.apply {
                    text = getString(R.string.claw_doll_room_award_my_multi_repeat_title)
                    tvTip?.apply {
                        text = getString(R.string.claw_doll_room_award_my_multi_repeat_tip)
                    }
                    tvDecorationTip?.apply {
                        text = getString(R.string.claw_doll_room_award_my_multi_repeat_title_tip)
                    }
                }
            }
        }

        // Loads the prize cover with options built from the room loading drawable, and rounds the
        // corners by padding_normal converted to pixels.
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

        // Lists the result rows vertically; with a null infoList the adapter is given null.
        findViewById<RecyclerView>(R.id.rvRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ClawAwardsExchangeMultiExistAdapter().apply {
                this.setData(infoList)
            }
        }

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
     * The property initializer runs while the object is constructed, although it is declared below
     * onViewCreated(), so the listener is set before any view is bound to it.
     */
    private val mOnClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.tvSure -> {
                    // Inside this block, id resolves against the prize entity first because it is
                    // the innermost receiver. If prizesEntity is null, no callback is made but the
                    // dialog still closes.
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
