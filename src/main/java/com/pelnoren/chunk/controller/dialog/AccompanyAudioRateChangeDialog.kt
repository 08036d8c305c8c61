/*
 * Shows a picker for accompaniment audio quality, Normal or High, and applies the choice only on
 * confirm. Row clicks change the pending tempAccompanyAudioType and redraw the check images
 * through freshSelectStatus. Confirm passes the pending type to
 * AccompanyUtils.setAccompanyAudioType and notifies the listener when the type it returns differs
 * from selectedAudioType. A click on the root dismisses without saving. When the view is
 * destroyed, the weak fragment reference is cleared and the listener receives the pending type,
 * whether or not it was confirmed.
 */
package com.pelnoren.chunk.controller.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.AccompanyUtils
import com.pelnoren.party.R

import java.lang.ref.WeakReference

/**
 * 伴奏音质质量选择弹框
 *
 * @Package com.pelnoren.chunk.controller.dialog
 */
class AccompanyAudioRateChangeDialog : BaseDialogFragmentBizarreTypeDialog, DialogHint.AutoPriorityProvider {
    private val mTag = "AccompanyAudioRateChangeDialog"

    private var ivSelectItemNormal: ImageView? = null
    private var ivSelectItemHigh: ImageView? = null

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.llSelectItemNormal -> {
                    tempAccompanyAudioType = AccompanyUtils.AccompanyAudioType.Normal
                    freshSelectStatus()
                }
                R.id.llSelectItemHigh -> {
                    tempAccompanyAudioType = AccompanyUtils.AccompanyAudioType.High
                    freshSelectStatus()
                }
                R.id.tvConfirm -> {
                    // Saving is attempted when the pending type differs from the current one, or
                    // when getAccompanyAudioTypeWithoutDefaultValue returns null. In that second
                    // case, confirming the unchanged type still calls setAccompanyAudioType.
                    if (tempAccompanyAudioType != selectedAudioType || AccompanyUtils.getAccompanyAudioTypeWithoutDefaultValue() == null) {
                        var audioType = selectedAudioType
                        val tempType = tempAccompanyAudioType
                        if (tempType != null) {
                            // The returned type, not tempType, becomes the new selection, so
                            // setAccompanyAudioType decides what took effect. A null or cleared
                            // fragmentRef passes null here.
                            audioType = AccompanyUtils.setAccompanyAudioType(fragmentRef?.get(), tempType)
                        }
                        if (audioType != selectedAudioType) {
                            selectedAudioType = audioType
                            changeListener?.onAccompanyAudioRateChanged()
                        }
                    }
                    dismiss()
                }

                R.id.clRoot -> {
                    dismiss()
                }
            }
        }
    }

    /**
     * selectedAudioType is the type last applied, and tempAccompanyAudioType is the pending choice
     * shown by the check images.
     */
    private var selectedAudioType: AccompanyUtils.AccompanyAudioType? = null
    private var changeListener: IAccompanyAudioRateChangeDialog? = null
    private var tempAccompanyAudioType: AccompanyUtils.AccompanyAudioType? = null
    private var fragmentRef: WeakReference<Fragment>? = null

    /**
     * The no-argument constructor leaves every field null, so no row is marked and confirm only
     * dismisses.
     */
    constructor()
    constructor(fragment: Fragment?, audioType: AccompanyUtils.AccompanyAudioType?, listener: IAccompanyAudioRateChangeDialog?) : super() {
        this.selectedAudioType = audioType
        this.tempAccompanyAudioType = audioType
        this.changeListener = listener
        fragmentRef = WeakReference(fragment)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(true)
        val rootView = inflater.inflate(R.layout.dialog_accompany_audio_rate_change, container, false)
        rootView.findViewById<View>(R.id.llSelectItemNormal).setOnClickListener(clickListener)
        rootView.findViewById<View>(R.id.llSelectItemHigh).setOnClickListener(clickListener)
        rootView.findViewById<View>(R.id.clRoot).setOnClickListener(clickListener)
        // These views must be found before freshSelectStatus, which skips any image that is still
        // null.
        ivSelectItemNormal = rootView.findViewById(R.id.ivSelectItemNormal)
        ivSelectItemHigh = rootView.findViewById(R.id.ivSelectItemHigh)
        freshSelectStatus()
        rootView.findViewById<View>(R.id.tvConfirm).setOnClickListener(clickListener)
        return rootView
    }

    override fun provideTag(): String {
        return mTag
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        fragmentRef?.clear()
        changeListener?.onDismiss(tempAccompanyAudioType)
    }

    /**
     * High marks the High row, and any other non-null type marks the Normal row. A null pending
     * type leaves both images unchanged.
     */
    private fun freshSelectStatus() {
        tempAccompanyAudioType?.let {
            if (tempAccompanyAudioType == AccompanyUtils.AccompanyAudioType.High) {
                ivSelectItemNormal?.setImageResource(R.drawable.library_hq_unselect)
                ivSelectItemHigh?.setImageResource(R.drawable.library_hq_select)
            } else {
                ivSelectItemNormal?.setImageResource(R.drawable.library_hq_select)
                ivSelectItemHigh?.setImageResource(R.drawable.library_hq_unselect)
            }
        }
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun providePriority(): Int {
        return 200
    }

    interface IAccompanyAudioRateChangeDialog {
        fun onDismiss(tempAudioType: AccompanyUtils.AccompanyAudioType?)
        fun onAccompanyAudioRateChanged()
    }
}
