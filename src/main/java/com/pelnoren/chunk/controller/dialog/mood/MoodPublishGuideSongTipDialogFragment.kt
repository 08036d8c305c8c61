/*
 * Shows a tip dialog about whether a guide song may be published with a mood, choosing its title,
 * body, subtitle and tip strings from flags. Those flags are fixed by the constructor and can be
 * changed by the chainable setMusicInstrumentType calls. All flags are read once in onViewCreated,
 * so the setters must be called before the dialog is shown. Tapping the button or anywhere on the
 * root view dismisses it.
 */
package com.pelnoren.chunk.controller.dialog.mood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

/**
 * Describe:
 * 是否允许音咖发布导唱歌曲 弹窗
 */
class MoodPublishGuideSongTipDialogFragment : BaseDialogFragmentBizarreTypeDialog {
    /**
     * Only read ORed with isPublishActivity, so it matters only when isPublishActivity is false.
     */
    private val isConditionFit : Boolean
    private var isMusicInstrumentType = false
    private var isByMoreApply = false
    private val isPublishActivity : Boolean

    /**
     * Leaves isPublishActivity false, so the title and subtitle/notice choice depend only on
     * isConditionFit.
     */
    constructor(fragmentActivity: FragmentActivity, isConditionFit:Boolean){
        setDependentActivity(fragmentActivity)
        this.isConditionFit = isConditionFit
        this.isPublishActivity = false
    }

    constructor(fragmentActivity: FragmentActivity, isConditionFit:Boolean, isPublishActivity: Boolean){
        setDependentActivity(fragmentActivity)
        this.isConditionFit = isConditionFit
        this.isPublishActivity = isPublishActivity
    }

    /**
     * Returns this for chaining and clears isByMoreApply, so the subtitle falls back to the music
     * title string.
     */
    fun setMusicInstrumentType():MoodPublishGuideSongTipDialogFragment{
        isMusicInstrumentType = true
        isByMoreApply = false
        return this
    }

    /**
     * With isByMoreApply true, the subtitle shows the application-requirements string even though
     * the instrument flag is also set.
     */
    fun setMusicInstrumentType(isByMoreApply: Boolean):MoodPublishGuideSongTipDialogFragment{
        isMusicInstrumentType = true
        this.isByMoreApply = isByMoreApply
        return this
    }

    /**
     * Both flags are false here, so the view shows the no-condition title and the subtitle instead
     * of the notice.
     */
    constructor(){
        isConditionFit = false
        isPublishActivity = false
    }


    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.dialog_mood_publish_guide_song_tip, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // For example, isPublishActivity true and no instrument gives the sing title; with both
        // flags false the no-condition title is used whatever the instrument flag is.
        findViewById<TextView>(R.id.moodPublishGuideSongTipDialogFragment_tv_title)?.apply {
            text = context?.getString(
                when{
                    isPublishActivity || isConditionFit ->
                        if (isMusicInstrumentType){
                            R.string.mood_publish_allow_guide_song_dialog_music_title
                        }else{
                            R.string.mood_publish_allow_guide_song_dialog_sing_title
                        }
                    else -> R.string.mood_publish_allow_guide_song_no_condition
                }
            )
        }

        findViewById<TextView>(R.id.moodPublishGuideSongTipDialogFragment_tv_content)?.apply {
            text = resources?.getString(if (isMusicInstrumentType){
                R.string.mood_publish_allow_guide_song_dialog_music_content
            }else{
                R.string.mood_publish_allow_guide_song_dialog_content
            })
        }

        //副标题
        val tvSubTitle = findViewById<TextView>(R.id.moodPublishGuideSongTipDialogFragment_tv_subTitle)?.apply {
            // isByMoreApply is checked before the instrument flag, so it wins when both are set;
            // the text is set even when the view is hidden below.
            text = resources?.getString(when{
                isByMoreApply -> R.string.mood_publish_allow_guide_application_requirements
                isMusicInstrumentType -> R.string.mood_publish_allow_guide_song_dialog_music_title
                else -> R.string.mood_publish_allow_guide_song_dialog_sing_title
            })
        }

        val tvNotice = findViewById<View>(R.id.moodPublishGuideSongTipDialogFragment_tv_notice)
        // The subtitle and notice are shown one at a time, using the same condition as the title:
        // the subtitle appears only in the no-condition case.
        if (isPublishActivity||isConditionFit){
            tvSubTitle?.isVisible = false
            tvNotice?.isVisible = true
        }else{
            tvSubTitle?.isVisible = true
            tvNotice?.isVisible = false
        }

        findViewById<TextView>(R.id.moodPublishGuideSongTipDialogFragment_tv_tip)?.apply {
            text = resources?.getString(if (isMusicInstrumentType){
                R.string.mood_publish_allow_guide_song_dialog_music_tip
            }else{
                R.string.mood_publish_allow_guide_song_dialog_tip
            })
        }

        // One listener is shared by the button and the root view, so a tap on either closes the
        // dialog.
        val l = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                dismiss()
            }
        }

        findViewById<View>(R.id.moodPublishGuideSongTipDialogFragment_tv_button)?.setOnClickListener(l)
        getRootView()?.setOnClickListener(l)
    }

    override fun provideTag(): String {
        return MoodPublishGuideSongTipDialogFragment::class.java.name
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }
}
