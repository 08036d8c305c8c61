/*
 * Shows a dialog where the user sets an integer with a MoodSeekBar, and reports changes to an
 * optional Listener. make packs the title and label string ids and the default, current and
 * maximum values into the arguments, then wraps the fragment with DialogHint. onViewCreated reads
 * them back, rejects values above the maximum, picks the start value and wires the bar and three
 * clickable views. finalValue holds the latest value; it is reported with isSeekEnd false while
 * dragging and true for settled values (seek end, reset, or the fallback to the default).
 */
package com.pelnoren.chunk.controller.activity.mood.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.widget.MoodSeekBar
import com.pelnoren.party.R

/**
 * @Description 弹框-声音调整弹窗
 */
class SoundAdjustmentDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    private var mViSoundAdjustmentDismiss: View? = null
    private var mFlSoundAdjustmentRoot: FrameLayout? = null
    private var mHsbSoundAdjustmentBar: MoodSeekBar? = null
    private var mIvSoundAdjustmentClose: ImageView? = null
    private var mTvSoundAdjustmentBarName: BaseTextView? = null
    private var mTvSoundAdjustmentBarNum: BaseTextView? = null
    private var mTvSoundAdjustmentReset: BaseTextView? = null
    private var mTvSoundAdjustmentTitle: BaseTextView? = null

    /**
     * String resource ids later passed to setText, so the arguments must carry valid ids.
     */
    private var title: Int = -1
    private var barName: Int = -1
    private var defaultValue: Int = 0
    /**
     * A negative value means no current value: onViewCreated then starts from defaultValue.
     */
    private var currentValue: Int = 0
    private var maxValue: Int = 100

    /**
     * Latest value shown and reported; set at start, while seeking, and on reset.
     */
    private var finalValue = 0


    /**
     * Set by make only when a listener is given; every report goes through a null-safe call, so a
     * dialog without one still works.
     */
    var mListener: Listener? = null

    companion object {

        @JvmStatic
        fun make(
                act: FragmentActivity, title: Int, barName: Int,
                defaultValue: Int, currentValue: Int, maxValue: Int = 100,
                listener: Listener? = null
        ): DialogHint {
            val dialog = SoundAdjustmentDialogFragment()
            dialog.arguments = Bundle().apply {
                putInt("title", title)
                putInt("text", barName)
                putInt("key_1", defaultValue)
                putInt("key_2", currentValue)
                putInt("key_3", maxValue)
            }
            dialog.setDependentActivity(act)
            if (listener != null) {
                dialog.mListener = listener
            }
            return DialogHint.make(dialog)
        }

    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.part_sound_adjustment_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Field defaults survive only when there are no arguments; a key missing from the bundle
        // reads as 0.
        if (arguments != null) {
            title = arguments!!.getInt("title")
            barName = arguments!!.getInt("text")
            defaultValue = arguments!!.getInt("key_1")
            currentValue = arguments!!.getInt("key_2")
            maxValue = arguments!!.getInt("key_3")
        }
        // Only the upper bound is checked here, and it is checked before any view is bound. With
        // maxValue 100, a currentValue of 120 dismisses at once, while -1 passes and is handled
        // below.
        if (currentValue > maxValue || defaultValue > maxValue) {
            LogUtil.d("------------数值不合法----------")
            dismissAllowingStateLoss()
            return
        }
        mViSoundAdjustmentDismiss = view.findViewById<View>(R.id.mViSoundAdjustmentDismiss)
        mFlSoundAdjustmentRoot = view.findViewById<FrameLayout>(R.id.mFlSoundAdjustmentRoot)
        mTvSoundAdjustmentReset = view.findViewById<BaseTextView>(R.id.mTvSoundAdjustmentReset)
        mIvSoundAdjustmentClose = view.findViewById<ImageView>(R.id.mIvSoundAdjustmentClose)
        mTvSoundAdjustmentBarName = view.findViewById<BaseTextView>(R.id.mTvSoundAdjustmentBarName)
        mHsbSoundAdjustmentBar = view.findViewById<MoodSeekBar>(R.id.mHsbSoundAdjustmentBar)
        mTvSoundAdjustmentBarNum = view.findViewById<BaseTextView>(R.id.mTvSoundAdjustmentBarNum)
        mTvSoundAdjustmentTitle = view.findViewById<BaseTextView>(R.id.mTvSoundAdjustmentTitle)
        // Example: defaultValue 50, currentValue -1 gives finalValue 50, and the listener receives
        // (50, true) before the bar is set up, even if the user never touches it.
        if (currentValue < 0) {
            finalValue = defaultValue
            mListener?.onProgressChanged(finalValue, true)
        } else
            finalValue = currentValue
        mTvSoundAdjustmentTitle!!.setText(title)
        mTvSoundAdjustmentBarName!!.setText(barName)
        mTvSoundAdjustmentBarNum!!.text = finalValue.toString()
        mViSoundAdjustmentDismiss!!.setOnClickListener(onBaseClickListener)
        mIvSoundAdjustmentClose!!.setOnClickListener(onBaseClickListener)
        mTvSoundAdjustmentReset!!.setOnClickListener(onBaseClickListener)
        mHsbSoundAdjustmentBar!!.setMax(maxValue)
        mHsbSoundAdjustmentBar!!.setProgress(finalValue)
        mHsbSoundAdjustmentBar!!.setSeekListener(object : MoodSeekBar.OnSimpleSeekListener() {
            // Each drag step updates the label and reports with isSeekEnd false; onSeekEnd below
            // does not touch the label and relies on the last onSeeking.
            override fun onSeeking(progress: Int) {
                mTvSoundAdjustmentBarNum?.text = "$progress"
                finalValue = progress
                mListener?.onProgressChanged(finalValue, false)
            }

            override fun onSeekEnd(progress: Int) {
                finalValue = progress
                mListener?.onProgressChanged(finalValue, true)
            }
        })
    }

    //点击事件
    private val onBaseClickListener = object : OnBaseClickListener() {
        // Touching the area outside the panel and pressing the close icon both just dismiss; only
        // reset changes the value.
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mIvSoundAdjustmentClose -> {
                    //关闭
                    dismissAllowingStateLoss()
                }
                // Reset moves the bar, label and finalValue back together and reports a settled
                // value; after dragging to 80 with a default of 30, the listener gets (30, true).
                R.id.mTvSoundAdjustmentReset -> {
                    //重置
                    mHsbSoundAdjustmentBar?.setProgress(defaultValue)
                    mTvSoundAdjustmentBarNum?.text = "$defaultValue"
                    finalValue = defaultValue
                    mListener?.onProgressChanged(finalValue, true)
                }
                R.id.mViSoundAdjustmentDismiss -> {
                    //点击外部
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * isSeekEnd is false for intermediate drag values and true for values that should be kept: the
     * end of a seek, a reset, or the start-up fallback to the default.
     */
    interface Listener {
        fun onProgressChanged(finalValue: Int, isSeekEnd: Boolean)
    }

    override fun provideTag(): String {
        return "SoundAdjustmentDialogFragment"
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }
}
