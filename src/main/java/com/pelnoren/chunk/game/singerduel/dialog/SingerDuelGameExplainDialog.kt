/*
 * Shows a paged walkthrough of the singer duel game that cannot be cancelled: a ViewPager2 fed
 * with seven page image names, a bound page indicator, a close icon, and a button that advances
 * pages or dismisses on the last one. onViewCreated finds the views, registers the page callback
 * and attaches the adapter, then loads the frame images and feeds the pages. The page callback and
 * the click listener share currentPosition and the adapter's item count to choose between
 * advancing and closing. maxPosition records the furthest page reached, and onDismiss reports it
 * with the source that make stored.
 */
package com.pelnoren.chunk.game.singerduel.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity.CENTER
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.analysis.BehaviorManager
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.indicator.DesignV100PagerIndicator
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.adapter.SingerDuelGameExplainAdapter
import com.pelnoren.party.R

/**
 * 游戏说明Dialog
 * **/
class SingerDuelGameExplainDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    /**
     * Set only by make, and reported as an empty string when null.
     */
    private var mSource: String? = null

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_singer_duel_game_explain_layout, container, false)
    }

    private var singerDuelGameExplain_iv_bg: ImageView? = null
    private var guessDrawGameExplain_tv_next: BaseTextView? = null
    private var singerDuelGameExplain_vp_content: ViewPager2? = null
    private var guessPagerAdapter: SingerDuelGameExplainAdapter? = null

    private var singerDuelGameExplain_iv_logo: ImageView? = null
    private var singerDuelGameExplain_iv_close: ImageView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        singerDuelGameExplain_iv_bg = view.findViewById(R.id.singerDuelGameExplain_iv_bg)
        guessDrawGameExplain_tv_next = view.findViewById(R.id.guessDrawGameExplain_tv_next)
        singerDuelGameExplain_vp_content = view.findViewById(R.id.singerDuelGameExplain_vp_content)
        // Each selection first raises maxPosition and then ignores a reselection of the current
        // page. Otherwise it records the page and relabels the button, so the last page (itemCount
        // - 1) gets the confirm text and background and is marked through the helper as the end of
        // the intro.
        singerDuelGameExplain_vp_content?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position > maxPosition) {
                    maxPosition = position
                }
                // A repeated selection of the same page returns here without touching the button,
                // but maxPosition has already been updated above.
                if (currentPosition == position) return

                currentPosition = position
                // Before the adapter exists this exits after currentPosition is stored, leaving
                // the button text as it was.
                val adapter = guessPagerAdapter ?: return
                if (currentPosition == adapter.itemCount - 1) {
                    //设置为确定
                    guessDrawGameExplain_tv_next?.setText(R.string.singer_duel_game_explain_i_known)

                    //设置背景
                    SingerDuelConfig.Resources.displayViewBackground("music_killers_introduce_btn_play.webp", guessDrawGameExplain_tv_next, false)

                    //标识用户已查看介绍
                    HelperUtils.getHelperAppInstance().setSingerDuelIntroducePageEnd()
                } else {
                    //设置为下一步
                    guessDrawGameExplain_tv_next?.setText(R.string.singer_duel_game_explain_next)
                }
            }
        })
        // The indicator view is cast without a check, so the layout must declare a
        // DesignV100PagerIndicator with this id or the cast throws ClassCastException.
        val singerDuelGameExplain_vp_indicator = view.findViewById<View>(R.id.singerDuelGameExplain_v_indicator)
        (singerDuelGameExplain_vp_indicator as DesignV100PagerIndicator).bindViewPager2(singerDuelGameExplain_vp_content, false)
        // imageOptions is a property initialized at construction, so it is ready here even though
        // it is declared further down.
        guessPagerAdapter = SingerDuelGameExplainAdapter(imageOptions)
        singerDuelGameExplain_vp_content?.adapter = guessPagerAdapter
        singerDuelGameExplain_iv_logo = view.findViewById(R.id.singerDuelGameExplain_iv_logo)
        singerDuelGameExplain_iv_close = view.findViewById(R.id.singerDuelGameExplain_iv_close)
        // The close icon and the next button share one listener, which branches on the view id.
        singerDuelGameExplain_iv_close?.setOnClickListener(mOnBaseClickListener)
        guessDrawGameExplain_tv_next?.setOnClickListener(mOnBaseClickListener)

        // Pages are fed only after the adapter is attached, so setData and the currentItem reset
        // in requestData reach the pager.
        loadImageRes()
        requestData()
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        // Back press and outside touches cannot cancel the dialog, which leaves the close icon and
        // the last-page button as the ways out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Passes a 10dp margin converted to pixels, wrap-content height and centered gravity to
        // the base class helper.
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(10.0f), WRAP_CONTENT, CENTER)
    }

    private fun loadImageRes() {
        //背景
        SingerDuelConfig.Resources.displayImageResource("music_killers_introduce_img_panel.webp", singerDuelGameExplain_iv_bg, false)
        //Logo
        SingerDuelConfig.Resources.displayImageResource("music_killers_introduce_img_logo.webp", singerDuelGameExplain_iv_logo, true)
        //下一个,play按键
        SingerDuelConfig.Resources.displayViewBackground("music_killers_introduce_btn_page.webp", guessDrawGameExplain_tv_next, false)
    }

    /**
     * Starts at -1 so that the first selection of page 0 counts as a change and runs the button
     * update.
     */
    private var currentPosition = -1
    /**
     * Zero-based index of the furthest page selected, which only ever grows.
     */
    private var maxPosition = 0
    /**
     * Converts the furthest zero-based page to a one-based number; for example, reaching index 3
     * reports lastNo "4". That number and the source go both to the business log under
     * singerDuelInstructionPanel/destroy and to BehaviorManager.
     */
    private fun reportData() {
        val hashMap = HashMap<String, String>()
        val source = mSource ?: ""
        val nextSerialNumber = maxPosition + 1
        hashMap.put("source", source)
        hashMap.put("lastNo", "$nextSerialNumber")
        XLogHelper.reportBusiness("singerDuelInstructionPanel", "destroy", hashMap)
        BehaviorManager.ins().reportSingerDuelGameExplain(nextSerialNumber, source)
    }

    /**
     * Reports before the base dismissal, so both dismiss paths in the click listener log the
     * furthest page reached.
     */
    override fun onDismiss(dialog: DialogInterface) {
        reportData()
        super.onDismiss(dialog)
    }

    private var imageOptions = LoadImageUtils.getBuilder(R.drawable.default_load).setDuplicateLoadUriToDisplay(false).build()
    /**
     * Seven page image names in display order, which requestData hands to the adapter.
     */
    private val resources = arrayOf("music_killers_introduce_img_page1.webp", "music_killers_introduce_img_page2.webp", "music_killers_introduce_img_page3.webp", "music_killers_introduce_img_page4.webp", "music_killers_introduce_img_page5.webp", "music_killers_introduce_img_page6.webp", "music_killers_introduce_img_page7.webp")

    private fun requestData() {
        guessPagerAdapter?.setData(resources)
        singerDuelGameExplain_vp_content?.currentItem = 0
    }

    /**
     * Declared after onViewCreated but initialized at construction, so it exists when the views
     * are wired.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.guessDrawGameExplain_tv_next -> {
                    guessPagerAdapter?.let {
                        // Advances while not on the last page. With seven items, positions 0 to 5
                        // step forward and position 6 dismisses. Nothing happens while the adapter
                        // is null.
                        if (currentPosition < it.itemCount - 1) {
                            singerDuelGameExplain_vp_content?.currentItem = currentPosition + 1
                        } else {
                            dismissAllowingStateLoss()
                        }
                    }
                }
                else -> {
                    // Any other view using this listener, here the close icon, dismisses without
                    // advancing.
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun provideTag(): String {
        return "SingerDuelGameExplainDialog"
    }

    /**
     * Fixed value returned to DialogHint.AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 200
    }

    /**
     * Only labels which source strings are meant; nothing here checks them.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class GameExplainSource {
        companion object {
            val homeInstruction = "home"
            val roomInstruction = "room"
            val homeAutoPop = "auto"
        }
    }

    companion object {
        /**
         * Stores the source before the dialog is shown, because reportData reads it on dismiss.
         */
        @JvmStatic
        fun make(activity: FragmentActivity, @GameExplainSource source: String?): SingerDuelGameExplainDialog {
            val dialog = SingerDuelGameExplainDialog()
            dialog.mSource = source
            dialog.setDependentActivity(activity)
            return dialog
        }
    }
}
