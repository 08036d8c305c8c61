/*
 * Shows a bottom sheet of switches for score display, HD, guide song and save-to-local. It is
 * built through make, and its config is applied once when the view is created, through onReceived*
 * methods that callers may also invoke later. Each switch tap is forwarded to
 * OnSettingItemClickListener, and the final state of all four switches is reported when the view
 * is destroyed. An info icon opens MoodPublishGuideSongTipDialogFragment, passing along the
 * template flag and the instrument mode.
 */
package com.pelnoren.chunk.controller.dialog.mood

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.SwitchViewV2
import com.pelnoren.chunk.model.mood.MoodMoreSettingConfig
import com.pelnoren.party.R

/**
 * The priority for DialogHint's AutoPriorityProvider comes from providePriority at the end of the
 * class.
 */
class MoodPublishMoreSettingDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    private var moodPublishActivity_ll_showScore: LinearLayout? = null
    private var moodPublishActivity_v_showScore: SwitchViewV2? = null
    private var moodPublishActivity_ll_hd: RelativeLayout? = null
    private var moodPublishActivity_v_hd: SwitchViewV2? = null
    private var moodPublishActivity_ll_guideSong: RelativeLayout? = null
    private var moodPublishActivity_v_guideSong: SwitchViewV2? = null
    private var moodPublishActivity_tv_guideSongTip: BaseTextView? = null
    private var moodPublishActivity_iv_guideSong : ImageView? = null
    private var moodPublishActivity_v_saveToLocal: SwitchViewV2? = null
    private var mListener : OnSettingItemClickListener? = null
    /**
     * Read only in onViewCreated, so changing it after the view exists has no effect.
     */
    private var config : MoodMoreSettingConfig? = null
    /**
     * Stored by isAbleToApplyTemplate and read only when the guide-song info icon is tapped.
     */
    private var isAbleToApplyTemplate : Boolean = false
    private var isInstrument : Boolean = false

    companion object{
        /**
         * Sets all fields before returning, because onViewCreated reads config and isInstrument
         * when the dialog is shown.
         */
        fun make(fragmentActivity: FragmentActivity?, config: MoodMoreSettingConfig?, isInstrument: Boolean, listener: OnSettingItemClickListener?) : MoodPublishMoreSettingDialog {
            val dialog = MoodPublishMoreSettingDialog()
            dialog.setDependentActivity(fragmentActivity)
            dialog.config = config
            dialog.mListener = listener
            dialog.isInstrument = isInstrument
            return dialog
        }
        /**
         * Same as the full factory, with isInstrument false.
         */
        fun make(fragmentActivity: FragmentActivity?, config: MoodMoreSettingConfig?, listener: OnSettingItemClickListener?) : MoodPublishMoreSettingDialog {
            return make(fragmentActivity,config,false,listener)
        }
    }


    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.dialog_mood_publish_more_setting, container, false)
    }

    /**
     * The window is anchored to the bottom at full width and content height, and a tap outside or
     * a back press closes it.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The modified attributes are assigned back so that the bottom gravity takes effect.
            window.attributes = layoutParams
        }
    }

    /**
     * Views must be found before the config is applied, because most onReceived* methods return
     * early while their view field is still null.
     */
    override fun onViewCreated() {
        supportStatusBar(false)
        moodPublishActivity_ll_showScore = findViewById(R.id.moodPublishActivity_ll_showScore)
        moodPublishActivity_v_showScore = findViewById(R.id.moodPublishActivity_v_showScore)
        moodPublishActivity_ll_hd = findViewById(R.id.moodPublishActivity_ll_hd)
        moodPublishActivity_v_hd = findViewById(R.id.moodPublishActivity_v_hd)
        moodPublishActivity_ll_guideSong = findViewById(R.id.moodPublishActivity_ll_guideSong)
        moodPublishActivity_v_guideSong = findViewById(R.id.moodPublishActivity_v_guideSong)
        moodPublishActivity_tv_guideSongTip = findViewById(R.id.moodPublishActivity_tv_guideSongTip)
        moodPublishActivity_v_saveToLocal = findViewById(R.id.moodPublishActivity_v_saveToLocal)
        moodPublishActivity_iv_guideSong = findViewById(R.id.moodPublishActivity_iv_guideSongDialog)

        // This listener may be removed again by onReceivedShowScoreProperty when the config has no
        // property.
        moodPublishActivity_v_showScore?.setOnClickListener(mClickListener)

        moodPublishActivity_v_hd?.setOnClickListener(mClickListener)

        moodPublishActivity_v_guideSong?.setOnClickListener(mClickListener)

        moodPublishActivity_v_saveToLocal?.setOnClickListener(mClickListener)

        moodPublishActivity_iv_guideSong?.setOnClickListener(mClickListener)

        findViewById<View>(R.id.moodPublishActivity_ll_saveToLocal)?.apply {
            // Only the row is hidden; the switch's state is still applied from the config and
            // reported on destroy.
            visibility = if (!BaseUserConfig.ins().feedSaveToLocalSwitch) View.GONE else View.VISIBLE
        }
        // A null config leaves every switch in its layout state. Order matters here:
        // onInitHQStatus overrides the HD switch set just before it when isMV is true. Likewise,
        // onReceivedShowScoreProperty overwrites the score switch with showScoreProperty.
        config?.let {
            isAbleToApplyTemplate(it.isAbleToApplyTemplate)
            onReceivedGuideSongVisible(it.guideSongVisible)
            onReceivedGuideSongSelectStatus(it.guideSongEnable,it.guideSongSelect,it.guideSongManualTouch)
            onReceivedGuideSongTips(it.guideSongText,it.guideSongTextColor)
            onReceivedHQChanged(it.hQChangedIsHq)
            onInitHQStatus(it.hQStatusIsHQ,it.hQStatusIsMV)
            onReceivedShowScoreStatusChanged(it.showScore)
            onReceivedShowScoreProperty(it.hasProperty,it.showScoreProperty)
            onReceivedSaveToLocalStatusChanged(it.saveToLocal)
        }
        if (isInstrument){
            findViewById<BaseTextView>(R.id.moodPublishActivity_tv_guideSongTitle)?.setText(R.string.mood_publish_allow_guide_demonstration_song)
        }
    }

    /**
     * Each missing view is reported as false.
     */
    override fun onViewDestroyed() {
        mListener?.onSwitchDisabled(
                moodPublishActivity_v_showScore?.isSwitchOn?:false,
                moodPublishActivity_v_hd?.isSwitchOn ?: false,
                moodPublishActivity_v_guideSong?.isSwitchOn ?: false,
                moodPublishActivity_v_saveToLocal?.isSwitchOn ?: false
        )
    }


    fun isAbleToApplyTemplate(isAbleToApplyTemplate:Boolean){
        this.isAbleToApplyTemplate = isAbleToApplyTemplate
    }

    fun onReceivedGuideSongVisible(visible:Boolean){
        moodPublishActivity_ll_guideSong ?: return
        moodPublishActivity_ll_guideSong?.isVisible = visible
    }

    /**
     * When the switch is enabled, it only takes isSelect. Otherwise setSwitchOn's Boolean result
     * is kept; for example, a manual touch with isSelect false and a result of false triggers
     * kickBack.
     */
    fun onReceivedGuideSongSelectStatus(isEnable: Boolean, isSelect: Boolean, isManualTouch:Boolean){
        if (isEnable){
            moodPublishActivity_v_guideSong ?: return
            moodPublishActivity_v_guideSong?.setSwitchOn(isSelect)
        }
        else {
            var isCancel = false
            moodPublishActivity_v_guideSong ?: return
            isCancel = moodPublishActivity_v_guideSong?.setSwitchOn(isSelect)?:false
            if (isManualTouch && !isCancel && !isSelect)
                moodPublishActivity_v_guideSong?.kickBack()
        }
    }

    /**
     * textColor must be a color resource id, because it is resolved through ContextCompat.getColor
     * rather than used as an ARGB value.
     */
    fun onReceivedGuideSongTips(text: String?, textColor: Int){
        moodPublishActivity_tv_guideSongTip ?: return
        moodPublishActivity_tv_guideSongTip?.apply {
            setTextColor(ContextCompat.getColor(context,textColor))
            setText(text)
        }
    }

    fun onReceivedHQChanged(isHQ: Boolean){
        moodPublishActivity_v_hd ?: return
        moodPublishActivity_v_hd?.setSwitchOn(isHQ)
    }
    /**
     * When isMV is false, the row is hidden but the switch keeps its earlier state, which
     * onViewDestroyed still reports.
     */
    fun onInitHQStatus(isHQ: Boolean, isMV: Boolean){
        if (isMV){
            moodPublishActivity_ll_hd?.isVisible = true
            moodPublishActivity_v_hd ?: return
            moodPublishActivity_v_hd?.setSwitchOn(isHQ)
        }
        else {
            moodPublishActivity_ll_hd?.isVisible = false
        }

    }

    fun onReceivedShowScoreStatusChanged(showScore: Boolean){
        moodPublishActivity_v_showScore ?: return
        moodPublishActivity_v_showScore?.setSwitchOn(showScore)
    }

    /**
     * When hasProperty is false, the row is hidden and the click listener is detached. The switch
     * is still set to show.
     */
    fun onReceivedShowScoreProperty(hasProperty: Boolean, show: Boolean){
        moodPublishActivity_ll_showScore?.isVisible = hasProperty
        moodPublishActivity_v_showScore?.setOnClickListener(if (hasProperty) mClickListener else null)
        moodPublishActivity_v_showScore?.setSwitchOn(show)
    }

    fun onReceivedSaveToLocalStatusChanged(saveToLocal: Boolean) {
        // Unlike the other setters, this one uses !! and so must only be called after
        // onViewCreated has found the switch.
        moodPublishActivity_v_saveToLocal!!.setSwitchOn(saveToLocal)
    }

    //监听
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        // The tapped view's id picks the branch, and a null view is ignored.
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            when (v.id) {
                R.id.moodPublishActivity_v_showScore -> {
                    // The switch state is read at tap time. For example, if it is off, the prompt
                    // uses the open string and confirming calls setPublishScoreSwitchStatus(true).
                    val isPublishScore = moodPublishActivity_v_showScore?.isSwitchOn ?: false
                    val des = if (!isPublishScore) {
                        getString(R.string.mood_publish_score_open)
                    } else {
                        getString(R.string.mood_publish_score_close)
                    }
                    activity?.let {activity->
                        if (!activity.isFinishing) {
                            val content = getString(R.string.mood_publish_score_tip, des)
                            DialogHint.make(DialogConfig.Type.Cancelable,1,activity,
                                    content,R.string.dress_card_exit_content_positive,{
                                        HelperUtils.getHelperAppInstance().setPublishScoreSwitchStatus(!isPublishScore)
                                    },R.string.dress_card_exit_content_negative,null).show()
                        }
                    }
                    // Called right away, before the user answers the confirmation and whatever
                    // they choose.
                    mListener?.onScoreClick()
                }
                R.id.moodPublishActivity_v_hd -> {
                    mListener?.onHDClick()
                }
                R.id.moodPublishActivity_v_guideSong -> {
                    mListener?.onGuideClick()
                }
                R.id.moodPublishActivity_v_saveToLocal -> {
                    mListener?.onSaveClick()
                }
                R.id.moodPublishActivity_iv_guideSongDialog -> {
                    activity?.let { activity ->
                        if (activity.isFinishing) { return }
                        // With isPublishActivity true, the tip dialog always shows a guide-song
                        // title and its notice, so isAbleToApplyTemplate changes nothing it
                        // displays.
                        val rtc = MoodPublishGuideSongTipDialogFragment(activity,isAbleToApplyTemplate,true)
                        // The no-argument overload clears isByMoreApply. The subtitle that flag
                        // affects is hidden anyway, because isPublishActivity is true.
                        if (isInstrument){rtc.setMusicInstrumentType()}
                        DialogHint.make(rtc).show()
                    }
                }
            }
        }
    }

    /**
     * onSwitchDisabled fires from onViewDestroyed; the other four callbacks fire from the matching
     * switch taps.
     */
    interface OnSettingItemClickListener {
        /** 弹窗销毁时回调各开关状态 */
        fun onSwitchDisabled(scoreSwitch: Boolean, hdSwitch: Boolean, guideSwitch: Boolean, saveSwitch: Boolean)
        fun onScoreClick()
        fun onHDClick()
        fun onGuideClick()
        fun onSaveClick()
    }


    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    /**
     * A fixed string tag, unlike the tip dialog, which uses its class name.
     */
    override fun provideTag(): String {
        return "MoodPublishMoreSettingDialog"
    }

    override fun providePriority(): Int {
        return 150
    }
}
