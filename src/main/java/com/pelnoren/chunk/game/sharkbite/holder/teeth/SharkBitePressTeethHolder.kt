/*
 * Runs the tooth-pressing screen of a shark-bite game as the view side of an MVP trio. The
 * companion open puts room, play and pipeline ids into an Intent, builds the holder and attaches
 * it; onCreateView binds the views, and the presenter then pushes state through the onReceived
 * methods. A self press shows countdown progress, cancel and confirm buttons and diagnostic cards,
 * while a system press hides those and shows only an animated hint. Result and escape signals hide
 * both sets of views and pass the tooth position to the shark model controller. Looping animators
 * are kept in fields so later signals and onDestroyView can stop them.
 */
package com.pelnoren.chunk.game.sharkbite.holder.teeth

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ClipDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardHolder
import com.pelnoren.chunk.game.sharkbite.holder.playing.model.SharkBiteGameSharkModelController
import com.pelnoren.chunk.game.sharkbite.holder.teeth.SharkBitePressTeethContract.IModel
import com.pelnoren.chunk.game.sharkbite.holder.teeth.SharkBitePressTeethContract.IPresenter
import com.pelnoren.chunk.game.sharkbite.holder.teeth.SharkBitePressTeethContract.IView
import com.pelnoren.chunk.game.sharkbite.view.SharkBiteHandCardsContainer
import com.pelnoren.party.R

import java.util.ArrayList
import java.util.LinkedList

import kotlin.collections.toList

/**
 * 敲牙动作
 */
class SharkBitePressTeethHolder(dependencyActivity: FragmentActivity, val container: ViewGroup?, intent: Intent?, val console: SharkBiteGameConsole, val sharkModelController: SharkBiteGameSharkModelController, val callback: ISharkBitePressTeethHolderCallback?) : BaseMVPFrameHolder<IView, IPresenter, IModel>(dependencyActivity, container, intent), IView {

    /**
     * ***************************************** 0点击事件区域 *****************************************
     */
    private val mOnClickListener = object : OnBaseClickListener() {
        // Shared by the cancel, confirm and escape buttons, which onCreateView registers; every
        // action is forwarded to the presenter.
        override fun onBaseClick(v: View?) {
            val id = v?.id
            when (id) {
                R.id.sharkBitePressTeeth_tv_sure -> {//确认敲牙
                    mPresenter.pressTeethSure()
                    // When the guide bubble was shown, confirming records it through
                    // saveShowSharkBiteGuideThree, the same helper whose
                    // hasShowSharkBiteGuideThree check gates showGuide.
                    if (_showGuide) {
                        HelperUtils.getHelperAppInstance().saveShowSharkBiteGuideThree()
                    }
                }
                R.id.sharkBitePressTeeth_tv_cancel -> {//取消敲牙
                    // The event is tracked before the presenter is told, so it is logged even if
                    // cancelling changes the screen.
                    SharkBiteConfig.eventTrackConsole?.eventCancelExtractTooth(v?.context)
                    mPresenter.cancelPressTeeth()
                }
                R.id.sharkBitePressTeeth_tv_escape -> {//逃生按钮点击事件
                    mPresenter.playEscapeCard()
                }
            }
        }
    }
    /**
     * ***************************************** 1视图相关区域 *****************************************
     */
    companion object {
        /**
         * [param] 敲牙状态参数
         */
        fun open(dependencyActivity: FragmentActivity, container: ViewGroup?, param: SharkBiteProcessParam, isSelfPress: Boolean = false, console: SharkBiteGameConsole, sharkModelController: SharkBiteGameSharkModelController, callback: ISharkBitePressTeethHolderCallback?): SharkBitePressTeethHolder {
            // The ids travel to the holder through Intent extras, and isSelfPress is stored under
            // the "key_1" key. The holder is attached before it is returned, so callers get a
            // holder that is already attached.
            val intent = Intent()
            intent.putExtra("room_id", param.roomId)
            intent.putExtra("play_id", param.playId)
            intent.putExtra("pipelineId", param.pipelineId)
            intent.putExtra("key_1", isSelfPress)
            val sharkBitePressTeethHolder = SharkBitePressTeethHolder(dependencyActivity, container, intent, console, sharkModelController, callback)
            sharkBitePressTeethHolder.attach()
            return sharkBitePressTeethHolder
        }
    }

    /**
     * The findViewById calls have to finish before loadImageResource runs at the end, because
     * every resource load targets one of these fields and does nothing to a view that is still
     * null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val contentView = inflater.inflate(R.layout.shark_bite_press_teeth_holder, container, false)
        sharkBitePressTeeth_cl_root = contentView.findViewById(R.id.sharkBitePressTeeth_cl_root)
        sharkBitePressTeeth_v_topBg = contentView.findViewById(R.id.sharkBitePressTeeth_v_topBg)
        sharkBitePressTeeth_s_title = contentView.findViewById(R.id.sharkBitePressTeeth_s_title)
        sharkBitePressTeeth_v_bg = contentView.findViewById(R.id.sharkBitePressTeeth_v_bg)
        sharkBitePressTeeth_iv_curse = contentView.findViewById(R.id.sharkBitePressTeeth_iv_curse)
        sharkBitePressTeeth_tv_title = contentView.findViewById(R.id.sharkBitePressTeeth_tv_title)
        sharkBitePressTeeth_tv_sysPressTeethHint = contentView.findViewById(R.id.sharkBitePressTeeth_tv_sysPressTeethHint)
        sharkBitePressTeeth_tv_sysPressTeethHintDot = contentView.findViewById(R.id.sharkBitePressTeeth_tv_sysPressTeethHintDot)
        sharkBitePressTeeth_fl_shark = contentView.findViewById(R.id.sharkBitePressTeeth_fl_shark)
        sharkBitePressTeeth_v_sharkAuthor = contentView.findViewById(R.id.sharkBitePressTeeth_v_sharkAuthor)
        sharkBitePressTeeth_iv_progress_bg = contentView.findViewById(R.id.sharkBitePressTeeth_iv_progress_bg)
        sharkBitePressTeeth_iv_progress_second = contentView.findViewById(R.id.sharkBitePressTeeth_iv_progress_second)
        sharkBitePressTeeth_iv_progress_thumb = contentView.findViewById(R.id.sharkBitePressTeeth_iv_progress_thumb)
        sharkBitePressTeeth_iv_progress_highlight = contentView.findViewById(R.id.sharkBitePressTeeth_iv_progress_highlight)
        sharkBitePressTeeth_tv_countDown = contentView.findViewById(R.id.sharkBitePressTeeth_tv_countDown)
        sharkBitePressTeeth_tv_cancel = contentView.findViewById(R.id.sharkBitePressTeeth_tv_cancel)
        sharkBitePressTeeth_tv_sure = contentView.findViewById(R.id.sharkBitePressTeeth_tv_sure)
        sharkBitePressTeeth_tv_teethTotalNum = contentView.findViewById(R.id.sharkBitePressTeeth_tv_teethTotalNum)
        shark_bite_press_teeth_tips_2 = contentView.findViewById(R.id.shark_bite_press_teeth_tips_2)
        sharkBitePressTeeth_iv_tipsDanger = contentView.findViewById(R.id.sharkBitePressTeeth_iv_tipsDanger)
        sharkBitePressTeeth_tv_teethDangerNum = contentView.findViewById(R.id.sharkBitePressTeeth_tv_teethDangerNum)
        sharkBitePressTeeth_iv_dangerHintTriangleBg = contentView.findViewById(R.id.sharkBitePressTeeth_iv_dangerHintTriangleBg)
        sharkBitePressTeeth_iv_dangerHintTriangle = contentView.findViewById(R.id.sharkBitePressTeeth_iv_dangerHintTriangle)
        sharkBitePressTeeth_iv_dangerHintMark = contentView.findViewById(R.id.sharkBitePressTeeth_iv_dangerHintMark)
        sharkBitePressTeeth_lottie_light = contentView.findViewById(R.id.sharkBitePressTeeth_lottie_light)
        sharkBitePressTeeth_cl_cardView = contentView.findViewById(R.id.sharkBitePressTeeth_cl_cardView)
        sharkBitePressTeeth_ths_cardArea = contentView.findViewById(R.id.sharkBitePressTeeth_ths_cardArea)
        // Configures the diagnostic card strip: touch is on, moves take 200 ms with a linear
        // interpolator, and cards overlap by a stacking range of -12 dp converted to pixels.
        sharkBitePressTeeth_ths_cardArea?.run {
            this.setTouchEnabled(true)
            this.setHandCardTransitionDuration(200)
            this.setHandCardStackingRange(DipPxConversion.dip2px(-12f))
            this.setHandCardTransitionInterpolator(SharkBiteConfig.Animation.generateLinearInterpolator())
        }
        sharkBitePressTeeth_tv_escape = contentView.findViewById(R.id.sharkBitePressTeeth_tv_escape)
        sharkBitePressTeeth_ll_sharkNum = contentView.findViewById(R.id.sharkBitePressTeeth_ll_sharkNum)
        sharkBitePressTeeth_iv_dangerLightLeft = contentView.findViewById(R.id.sharkBitePressTeeth_iv_dangerLightLeft)
        sharkBitePressTeeth_iv_dangerLightRight = contentView.findViewById(R.id.sharkBitePressTeeth_iv_dangerLightRight)
        sharkBitePressTeeth_tv_cancel?.setOnClickListener(mOnClickListener)
        sharkBitePressTeeth_tv_sure?.setOnClickListener(mOnClickListener)
        sharkBitePressTeeth_tv_escape?.setOnClickListener(mOnClickListener)
        sharkBitePressTeeth_tv_playCardName = contentView.findViewById(R.id.sharkBitePressTeeth_tv_playCardName)
        sharkBitePressTeeth_lottie_playCard = contentView.findViewById(R.id.sharkBitePressTeeth_lottie_playCard)
        sharkBitePressTeeth_v_playCard = contentView.findViewById(R.id.sharkBitePressTeeth_v_playCard)
        sharkBitePressTeeth_v_playCardAuthor = contentView.findViewById(R.id.sharkBitePressTeeth_v_playCardAuthor)

        sharkBitePressTeeth_tv_guideTitle = contentView.findViewById(R.id.sharkBitePressTeeth_tv_guideTitle)
        sharkBitePressTeeth_v_guideArrow = contentView.findViewById(R.id.sharkBitePressTeeth_v_guideArrow)
        //数字类需用的特殊字体
        val ttfFilePath = "fonts/Kelson Sans Bold.ttf"
        // The asset font is loaded once per view creation and applied only to the two tooth
        // counters.
        val typeface = Typeface.createFromAsset(contentView.context.assets, ttfFilePath)
        sharkBitePressTeeth_tv_teethTotalNum?.typeface = typeface
        sharkBitePressTeeth_tv_teethDangerNum?.typeface = typeface
        loadImageResource()
        return contentView
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // The shark FrameLayout and a location provider for it are passed to the callback before
        // the fade-in starts; onDestroyView balances this with onDetach.
        callback?.onAttach(ViewLocationProvider(sharkBitePressTeeth_fl_shark), sharkBitePressTeeth_fl_shark)
        playEnterAnimation()
    }

    private fun loadImageResource() {
        // The progress fill's background is kept only when it is a ClipDrawable. Otherwise
        // mClipDrawable stays null and onReceivedCountDownProgress updates nothing on the bar.
        mClipDrawable = if (sharkBitePressTeeth_iv_progress_second?.background is ClipDrawable) {
            sharkBitePressTeeth_iv_progress_second?.background as? ClipDrawable
        } else {
            null
        }
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_masking_light.webp", sharkBitePressTeeth_v_topBg, false)
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_curse_small_icon.webp", sharkBitePressTeeth_iv_curse, false)
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_countdown_bell_icon.webp", sharkBitePressTeeth_iv_progress_thumb, false)
        SharkBiteConfig.Resources.displayNineResource("shark_bite_btn_yellow.9.png", sharkBitePressTeeth_tv_cancel, false)
        SharkBiteConfig.Resources.displayNineResource("shark_bite_btn_green.9.png", sharkBitePressTeeth_tv_sure, false)
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_btn_red.webp", sharkBitePressTeeth_tv_escape, false)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_edge_red_left.webp", sharkBitePressTeeth_iv_dangerLightLeft, false)
        // The right edge light uses the same left-edge image as the left one.
        SharkBiteConfig.Resources.displayImageResource("shark_bite_edge_red_left.webp", sharkBitePressTeeth_iv_dangerLightRight, false)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_shut_up_icon_small.webp", sharkBitePressTeeth_iv_tipsDanger, false)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_red_triangle_02.webp", sharkBitePressTeeth_iv_dangerHintTriangleBg, false)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_red_triangle_01.webp", sharkBitePressTeeth_iv_dangerHintTriangle, false)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_red_exclamation_mark.webp", sharkBitePressTeeth_iv_dangerHintMark, false)
    }

    /**
     * 播放进场动画
     */
    private fun playEnterAnimation() {
        // The root fades from 0 to 1 alpha over 200 ms.
        ObjectAnimator.ofFloat(sharkBitePressTeeth_cl_root, "alpha", 0f, 1f)?.apply {
            this.duration = 200L
            this.interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
            this.start()
        }
    }

    /**
     * The presenter and the model both receive the same console, and the presenter also gets the
     * shark model controller.
     */
    override fun providePresenter(): IPresenter {
        return SharkBitePressTeethPresenter(console, sharkModelController)
    }

    override fun provideModel(): IModel {
        return SharkBitePressTeethModel(console)
    }
    /**
     * ***************************************** 2生命周期区域 *****************************************
     */

    override fun onDestroyView() {
        // Teardown stops every looping animator this holder keeps: danger hint, danger lights,
        // dots and bell. It notifies the callback and calls hideGuide last, which also reports the
        // tooth flash as off to the presenter.
        isSysPressTeeth = false
        dismissDangerHint()
        mDangerAnimatorSet?.run {
            this.cancel()
        }
        mDotAnimator?.cancel()
        mBellAnimator?.cancel()
        callback?.onDetach()
        hideGuide()
    }

    /**
     * ********************************************* 3信令区域 ******************************************
     */
    override fun onReceivedSelfPressTeeth(pressTeethNum: Int, showGuideByServer: Boolean) {
        // Switches to self-press mode: the system-press hint and its dot animation are removed,
        // and the title, progress bar, countdown and both buttons are shown.
        _showGuideByServer = showGuideByServer
        isSysPressTeeth = false
        sharkBitePressTeeth_tv_sysPressTeethHint?.visibility = View.GONE
        sharkBitePressTeeth_tv_sysPressTeethHintDot?.visibility = View.GONE
        mDotAnimator?.cancel()
        sharkBitePressTeeth_tv_title?.let {
            it.visibility = View.VISIBLE
            it.text = it.context.resources.getQuantityString(R.plurals.shark_bite_press_teeth_title, pressTeethNum, pressTeethNum)
            // Pressing more than one tooth shows the curse icon and the color_d1a8ff title color.
            // A single tooth shows white text with no icon.
            if (pressTeethNum > 1) {
                sharkBitePressTeeth_iv_curse?.visibility = View.VISIBLE
                it.setTextColor(ContextCompat.getColor(it.context, R.color.color_d1a8ff))
            } else {
                sharkBitePressTeeth_iv_curse?.visibility = View.GONE
                it.setTextColor(ContextCompat.getColor(it.context, R.color.design_white))
            }
        }
        sharkBitePressTeeth_ll_sharkNum?.visibility = View.VISIBLE
        sharkBitePressTeeth_iv_progress_bg?.visibility = View.VISIBLE
        sharkBitePressTeeth_iv_progress_second?.visibility = View.VISIBLE
        sharkBitePressTeeth_iv_progress_thumb?.visibility = View.VISIBLE
        sharkBitePressTeeth_iv_progress_highlight?.visibility = View.VISIBLE
        sharkBitePressTeeth_tv_countDown?.visibility = View.VISIBLE
        sharkBitePressTeeth_tv_cancel?.visibility = View.VISIBLE
        sharkBitePressTeeth_tv_sure?.visibility = View.VISIBLE
        // Resets the confirm button to 0 of pressTeethNum selected with no diagnostic cards. This
        // also decides whether the guide bubble appears.
        onReceivedRefreshSelectTeethNum(0, pressTeethNum, null, false)
    }

    /**
     * Set on the first bell shake so showBellClockingTip starts it only once. refreshEscapeStatus
     * clears it.
     */
    private var _isBellAnimationCard = false
    private var mBellAnimator: ObjectAnimator? = null
    override fun onReceivedCountDownProgress(progress: Long, total: Long) {
        // The ClipDrawable level tracks the remaining share of the countdown on a 0 to 10000 scale
        // (see getLevel).
        mClipDrawable?.level = getLevel(progress, total)
        // The bell shakes once the remaining progress drops to BELL_LIMIT or below. Repeated ticks
        // are absorbed by the guard flag.
        if (progress <= SharkBiteConfig.Animation.BELL_LIMIT) {
            showBellClockingTip()
        }
        updateTime(progress)
    }

    /**
     * Becomes true when showGuide runs; the confirm click reads it to decide whether to save the
     * guide-shown flag.
     */
    private var _showGuide = false
    private var guideTipsAnim: ObjectAnimator? = null
    /**
     * Loads the bubble images, shows the bubble and arrow, and pops the bubble in. The presenter
     * is told the tooth should flash only after the 500 ms scale (0 to 1.1 to 1) finishes.
     */
    private fun showGuide() {
        _showGuide = true
        SharkBiteConfig.Resources.displayNineResource("shark_bite_guide_bubble_02.9.png", sharkBitePressTeeth_tv_guideTitle, false)
        SharkBiteConfig.Resources.displayNineResource("shark_bite_guide_bubble_02_horn.webp", sharkBitePressTeeth_v_guideArrow, false)
        sharkBitePressTeeth_tv_guideTitle?.visibility = View.VISIBLE
        sharkBitePressTeeth_v_guideArrow?.visibility = View.VISIBLE

        val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
        val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
        val tmp = ObjectAnimator.ofPropertyValuesHolder(sharkBitePressTeeth_tv_guideTitle, scaleXHolder, scaleYHolder)
        tmp.duration = 500L
        tmp.repeatCount = 0
        tmp.interpolator = SharkBiteConfig.Animation.generateAccelerateDecelerateInterpolator()
        tmp.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Listeners are dropped once the animation ends, so the flash signal fires only
                // once for this animator.
                animation.removeAllListeners()
                mPresenter.processToothFlashStateChanged(true)
            }
        })
        tmp.start()
        guideTipsAnim = tmp
    }

    private fun hideGuide() {
        // Listeners are removed before cancel because cancel also dispatches onAnimationEnd, which
        // would otherwise report the flash as on. The off state is then sent explicitly.
        guideTipsAnim?.removeAllListeners()
        guideTipsAnim?.cancel()
        guideTipsAnim = null
        sharkBitePressTeeth_tv_guideTitle?.visibility = View.GONE
        sharkBitePressTeeth_v_guideArrow?.visibility = View.GONE
        mPresenter.processToothFlashStateChanged(false)
    }

    /**
     * Holds the diagnostic card holders in the same order as they were appended to the card area.
     * refreshDiagnosticCard keeps the two in step.
     */
    private val _diagnosticCardHolders: LinkedList<SharkBiteHandCardHolder> by lazy { LinkedList<SharkBiteHandCardHolder>() }
    /**
     * Everything here runs inside the let on the confirm button, so if that view is null the cards
     * and guide are not refreshed either.
     */
    override fun onReceivedRefreshSelectTeethNum(current: Int, total: Int, diagnosticCardArray: Array<SharkBiteDiagnosticEntity>?, isPressTeeth: Boolean) {
        sharkBitePressTeeth_tv_sure?.let {
            val originText = it.context.getString(R.string.shark_bite_press_tooth_sure)
            val modifyText = StringBuilder(originText)
            // The count suffix is only added for multi-tooth presses. For example, current 1 and
            // total 3 give the confirm text, a space, then the formatted 1 and 3.
            if (total > 1) {
                modifyText.append(it.context.getString(R.string.space))
                modifyText.append(it.context.getString(R.string.shark_bite_press_teeth_num, current, total))
            }
            // The masking foreground stays on until every required tooth is selected. With total 3
            // it is removed only when current reaches 3.
            if (current == total) {
                SharkBiteConfig.Resources.displayNineResourceForeground(null, it, false)
            } else {
                SharkBiteConfig.Resources.displayNineResourceForeground("shark_bite_btn_masking_layer.9.png", it, false)
            }
            it.text = modifyText.toString()
            refreshDiagnosticCard(diagnosticCardArray)
            // The guide appears only before any tooth is chosen, while no press is in progress,
            // when the server asked for it and when the local flag says it has not been shown.
            // Every other case hides it.
            if (!isPressTeeth && _showGuideByServer && current == 0 && !HelperUtils.getHelperAppInstance().hasShowSharkBiteGuideThree()) {
                showGuide()
            } else {
                hideGuide()
            }
        }
    }

    /**
     * Reconciles the card strip with the incoming array by card id rather than rebuilding it. A
     * null or empty array clears both lists and gives the title spacer 12% of the height; any
     * cards give it 6%.
     */
    private fun refreshDiagnosticCard(diagnosticCardArray: Array<SharkBiteDiagnosticEntity>?) {
        val sTitleLayoutParams = (sharkBitePressTeeth_s_title?.layoutParams) as ConstraintLayout.LayoutParams?
        if (diagnosticCardArray.isNullOrEmpty()) {
            _diagnosticCardHolders.clear()
            sharkBitePressTeeth_ths_cardArea?.clear()
            sTitleLayoutParams?.matchConstraintPercentHeight = 0.12f
        } else {
            val newDiagnosticList = ArrayList<SharkBiteDiagnosticEntity>()
            newDiagnosticList.addAll(diagnosticCardArray.toList())
            val clearDiagnosticList = ArrayList<SharkBiteDiagnosticEntity>()
            val clearDiagnosticHolderList = ArrayList<SharkBiteHandCardHolder>()
            // For each cached holder, the first new entry whose card id it binds is removed from
            // the working list. any stops at that match, so the removal is not followed by more
            // iteration. A null card counts as id 0.
            _diagnosticCardHolders.forEach { cacheHolder ->
                val match = newDiagnosticList.any {
                    if (cacheHolder.isBindingCard(it.card?.id() ?: 0)) {
                        newDiagnosticList.remove(it)
                        true
                    } else false
                }
                // A holder that matched no entry is queued for removal. For example, cached ids 5
                // and 7 with new ids 7 and 9 remove holder 5, keep holder 7 and leave 9 to be
                // added.
                if (!match) {
                    clearDiagnosticHolderList.add(cacheHolder)
                }
            }
            // Whatever is still in the working list had no holder. Duplicate ids each need their
            // own holder, because every match consumes one entry.
            if (newDiagnosticList.size > 0) {
                clearDiagnosticList.addAll(newDiagnosticList)
            }

            if (clearDiagnosticHolderList.size > 0) {
                clearDiagnosticHolderList.forEach { cacheHolder ->
                    _diagnosticCardHolders.remove(cacheHolder)
                    sharkBitePressTeeth_ths_cardArea?.remove(cacheHolder)
                }
            }

            if (clearDiagnosticList.size > 0) {
                clearDiagnosticList.forEach {
                    // Each new entry gets a fresh holder inflated against the card area. An entry
                    // without a card is shown as a shark tooth card. The strip scrolls to each
                    // appended holder, so the last one added ends in view.
                    provideDiagnosticHandCardHolder()?.also { cardHolder ->
                        val card = it.card
                        if (card != null) {
                            cardHolder.bindCard(card)
                        } else {
                            cardHolder.bindShark(SharkBiteCard.buildSharkTooth())
                        }
                        cardHolder.setShowVisible(true)
                        _diagnosticCardHolders.add(cardHolder)
                        sharkBitePressTeeth_ths_cardArea?.run {
                            this.append(cardHolder)
                            this.scrollTo(cardHolder)
                        }
                    }
                }
            }
            sTitleLayoutParams?.matchConstraintPercentHeight = 0.06f
        }
        // The params are assigned again so the changed percent height is applied through
        // setLayoutParams.
        sharkBitePressTeeth_s_title?.layoutParams = sTitleLayoutParams
    }

    private fun showBellClockingTip() {
        if (_isBellAnimationCard) return
        _isBellAnimationCard = true
        sharkBitePressTeeth_iv_progress_thumb?.let {
            // The animator is kept so it can be cancelled; an infinite repeat count makes it shake
            // until it is cancelled.
            mBellAnimator?.cancel()
            // The rotation wobbles between +10 and -10 degrees and returns to 0 within each 600 ms
            // cycle, then restarts from 0.
            mBellAnimator = ObjectAnimator.ofFloat(it, "rotation", 0f, 10f, -10f, 10f, -10f, 10f, 0f).apply {
                duration = 600
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
            }
            mBellAnimator?.start()
        }
    }

    /**
     * Switches to system-press mode. The guide, cards, danger hint and lights, curse icon,
     * progress bar, countdown, buttons, title and escape button are all removed, and only the
     * tooth counters and the animated hint remain.
     */
    override fun onReceivedSysPressTeeth() {
        isSysPressTeeth = true
        hideGuide()
        refreshDiagnosticCard(null)
        sharkBitePressTeeth_ll_sharkNum?.visibility = View.VISIBLE
        dismissDangerHint()
        mDangerAnimatorSet?.cancel()
        sharkBitePressTeeth_iv_curse?.visibility = View.GONE
        sharkBitePressTeeth_iv_progress_bg?.visibility = View.GONE
        sharkBitePressTeeth_iv_progress_second?.visibility = View.GONE
        sharkBitePressTeeth_iv_progress_thumb?.visibility = View.GONE
        sharkBitePressTeeth_iv_progress_highlight?.visibility = View.GONE
        sharkBitePressTeeth_tv_countDown?.visibility = View.GONE
        sharkBitePressTeeth_tv_cancel?.visibility = View.GONE
        sharkBitePressTeeth_tv_sure?.visibility = View.GONE
        sharkBitePressTeeth_tv_title?.visibility = View.GONE
        sharkBitePressTeeth_tv_escape?.run {
            this.visibility = View.GONE
            this.text = ""
        }
        sharkBitePressTeeth_tv_sysPressTeethHint?.visibility = View.VISIBLE
        sharkBitePressTeeth_tv_sysPressTeethHintDot?.let { dotView ->
            mDotAnimator?.cancel()
            // Animates the values 0 to 3 over 1500 ms and repeats forever. value % 3 gives one,
            // two or three dots, and 3 wraps to one dot, so the text cycles 1, 2, 3, 1.
            mDotAnimator = ValueAnimator.ofInt(0, 3).setDuration(1500)
            mDotAnimator?.run {
                val dot = dotView.context.getString(R.string.shark_bite_press_teeth_sys_hint_dot)
                this.repeatCount = ObjectAnimator.INFINITE
                var text = ""
                this.addUpdateListener {
                    val value = it.animatedValue as Int
                    text = when (value % 3) {
                        0 -> dot
                        1 -> dot + dot
                        2 -> dot + dot + dot
                        else -> dot
                    }
                    dotView.text = text
                }
                this.start()
                dotView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * True only while the system-press view is up; set by onReceivedSysPressTeeth and cleared by a
     * self press or by teardown.
     */
    private var isSysPressTeeth = false
    /**
     * Server-side permission for the guide, taken from each self-press signal and read in
     * onReceivedRefreshSelectTeethNum.
     */
    private var _showGuideByServer = false

    /**
     * [extractToothResult] 敲牙结果数据
     */
    override fun onReceivedTeethResult(extractToothResult: SharkBiteTeethResultEntity) {
        // The danger hint and edge lights are stopped, and the escape button is hidden with its
        // text cleared, before the shark animation starts.
        dismissDangerHint()
        mDangerAnimatorSet?.end()
        sharkBitePressTeeth_tv_escape?.run {
            this.visibility = View.GONE
            this.text = ""
        }
        hideSysPressTeethView()
        hidePressTeethView()
        refreshDiagnosticCard(null)
        SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.TOOTH_PRESSED, false)
        // The result position is shifted down by one before it goes to the model controller.
        //敲牙动画结束后处理敲牙结果
        sharkModelController.pressTooth(extractToothResult.position - 1, TeethResultAnimatorCallback(extractToothResult, this))
    }

    /**
     * Hides the self-press controls and the tooth counters. The system hint is left to
     * hideSysPressTeethView.
     */
    private fun hidePressTeethView() {
        sharkBitePressTeeth_iv_curse?.visibility = View.GONE
        sharkBitePressTeeth_iv_progress_bg?.visibility = View.GONE
        sharkBitePressTeeth_iv_progress_second?.visibility = View.GONE
        sharkBitePressTeeth_iv_progress_thumb?.visibility = View.GONE
        sharkBitePressTeeth_iv_progress_highlight?.visibility = View.GONE
        sharkBitePressTeeth_tv_countDown?.visibility = View.GONE
        sharkBitePressTeeth_tv_cancel?.visibility = View.GONE
        sharkBitePressTeeth_tv_sure?.visibility = View.GONE
        sharkBitePressTeeth_tv_title?.visibility = View.GONE
        sharkBitePressTeeth_ll_sharkNum?.visibility = View.GONE
    }

    /**
     * Hides the system hint and the tooth counters and stops the dot cycling.
     */
    private fun hideSysPressTeethView() {
        sharkBitePressTeeth_tv_sysPressTeethHint?.visibility = View.GONE
        sharkBitePressTeeth_tv_sysPressTeethHintDot?.visibility = View.GONE
        sharkBitePressTeeth_ll_sharkNum?.visibility = View.GONE
        mDotAnimator?.cancel()
    }

    /**
     * [extractToothResult] 敲牙结果数据
     */
    override fun onReceivedEscapeResult(extractToothResult: SharkBiteTeethResultEntity, hasEscape: Boolean) {
        // The screen is cleared the same way as for a tooth result, but here the danger animation
        // follows and the escape button state is refreshed.
        refreshDiagnosticCard(null)
        hideSysPressTeethView()
        hidePressTeethView()
        // No callback is passed here, so no drawn-card animation follows the escape result.
        sharkModelController.pressTooth(extractToothResult.position - 1, null)
        SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.TOOTH_PRESSED, false)
        playDangerAnimation()
        refreshEscapeStatus(hasEscape)
    }

    /**
     * Built once in playDangerAnimation and reused; ended, not discarded, by later signals.
     */
    private var mDangerAnimatorSet: AnimatorSet? = null
    /**
     * The danger-hint animator from SharkBiteConfig. It is null until displayDangerHint builds it
     * and again after dismissDangerHint.
     */
    private var _playingDangerAnimator: Animator? = null
    private fun playDangerAnimation() {
        // Each call vibrates once and shows the danger hint. Ending the existing set before
        // starting it again makes a repeat call restart the edge lights.
        VibratorHelper.vibratorTick(provideFragmentAct())
        displayDangerHint()
        mDangerAnimatorSet?.end()
        if (mDangerAnimatorSet == null) {
            val tmp = AnimatorSet()
            // Both edge lights pulse alpha 0 to 1 to 0 every 1000 ms and repeat forever, and the
            // set's interpolator applies to both.
            val leftLightLooperAlpha = ObjectAnimator.ofFloat(sharkBitePressTeeth_iv_dangerLightLeft, "alpha", 0f, 1f, 0f)
            val rightLightLooperAlpha = ObjectAnimator.ofFloat(sharkBitePressTeeth_iv_dangerLightRight, "alpha", 0f, 1f, 0f)
            leftLightLooperAlpha.duration = 1000
            rightLightLooperAlpha.duration = 1000
            leftLightLooperAlpha.repeatCount = ObjectAnimator.INFINITE
            rightLightLooperAlpha.repeatCount = ObjectAnimator.INFINITE
            tmp.interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
            tmp.playTogether(leftLightLooperAlpha, rightLightLooperAlpha)
            mDangerAnimatorSet = tmp
        }
        mDangerAnimatorSet?.start()
    }

    private fun refreshEscapeStatus(hasEscape: Boolean) {
        // Clearing the bell guard lets the escape countdown start the bell shake again.
        _isBellAnimationCard = false
        sharkBitePressTeeth_tv_escape?.run {
            // When escape is available, the colour filter and the mask are removed. Otherwise a
            // zero-saturation ColorMatrix grays the background and the mask overlay is added. The
            // button becomes visible in both cases.
            if (hasEscape) {
                this.background?.run { this.colorFilter = null }
                SharkBiteConfig.Resources.displayNineResourceForeground(null, this, false)
            } else {
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                val grayColorFilter = ColorMatrixColorFilter(matrix)
                this.background?.run { this.colorFilter = grayColorFilter }
                SharkBiteConfig.Resources.displayNineResourceForeground("shark_bite_btn_masking_layer.9.png", this, false)
            }
            this.visibility = View.VISIBLE
        }
    }

    override fun onReceivedEscapeCountDown(mills: Long) {
        // Milliseconds are rounded up to whole seconds: 4200 gives 5 and 4000 gives 4. The text is
        // rewritten only when that second changes.
        var seconds = (mills / 1000).toInt()
        if (mills % 1000 > 0) seconds += 1
        if (_remindEscapeMills != seconds) {
            _remindEscapeMills = seconds
            sharkBitePressTeeth_tv_escape?.run {
                val tips = this.context.getString(R.string.shark_bite_escape)
                val timeText = tips + this.context.getString(R.string.space) + seconds + this.context.getString(R.string.seconds)
                this.text = timeText
            }
            // Reaching 0 seconds hides the button. Because _remindEscapeMills starts at 0, a first
            // call with 0 ms neither updates the text nor hides the button.
            if (seconds <= 0) {
                sharkBitePressTeeth_tv_escape?.visibility = View.GONE
            }
        }
        if (mills <= SharkBiteConfig.Animation.BELL_LIMIT) {//倒计时剩余6秒时，开始抖动
            showBellClockingTip()
        }
    }

    /**
     * The last whole-second value written to the escape button.
     */
    private var _remindEscapeMills = 0
    /**
     * Set the first time a skill animation plays, so later escape cards do not add another end
     * listener to the same view.
     */
    private var mPlayCardEffectListener: EffectAnimationListenerAdapter? = null

    override fun onReceivedPlayEscapedCard(sharkBiteCard: SharkBiteCard) {
        // The danger hint, lights and escape button are cleared first, so they disappear even when
        // the card animation below is skipped.
        dismissDangerHint()
        mDangerAnimatorSet?.end()
        sharkBitePressTeeth_tv_escape?.run {
            this.visibility = View.GONE
            this.text = ""
        }
        val container = container
        val cardView = sharkBitePressTeeth_v_playCard
        val cardAuthorView = sharkBitePressTeeth_v_playCardAuthor
        // The transition is built only when the container exists, the author view exists and both
        // the container and the card view have a nonzero size. Before layout they measure 0, and
        // the card play is skipped entirely.
        if (container != null && cardAuthorView != null && container.width > 0 && container.height > 0 && cardView != null && cardView.width > 0 && cardView.height > 0) {
            //加工卡牌与作者显示对象
            provideHandCardHolder()?.also { cardHolder ->
                cardHolder.bindCard(sharkBiteCard)
                // The holder is sized from the card view parent's current height, which is 0 when
                // that view is missing.
                cardHolder.preInitSize(getCardViewParentHeight())
                // The card moves from the play-card view to the author view, with the bound
                // holder's itemView standing in for the clone. The card name and its skill
                // animation appear only after the transition finishes.
                val eftTransition = SharkBiteConfig.Animation.Card.buildPressTeethPlayCardTransition(cardView, cardAuthorView,
                        object : ViewTransitionAnimator.TransitionListenerAdapter() {
                            override fun onTransitionFinished() {
                                sharkBitePressTeeth_tv_playCardName?.setText(sharkBiteCard.nameRes())
                                sharkBitePressTeeth_lottie_playCard?.run {
                                    //技能动效结束后播放卡牌背景光效
                                    if (mPlayCardEffectListener == null) {
                                        val listener = object : EffectAnimationListenerAdapter() {
                                            override fun onAnimationEnd() {
                                                // The background light runs only after the skill
                                                // animation has ended.
                                                playCardBgLightAnim()
                                            }
                                        }
                                        this.addAnimationListener(listener)
                                        mPlayCardEffectListener = listener
                                    }
                                    SharkBiteConfig.Resources.displayLottieResourceWithConfig(sharkBiteCard.skillAnimationResourceName(), this)
                                }
                            }
                        }, object : ViewTransitionAnimator.ViewCloneDelegator {
                            //以出牌卡牌视图替代克隆视图
                            override fun onCloneOriginalView(originalView: View): View? = cardHolder.itemView
                        })
                // The transition runs on a ViewTransitionAnimator built over the holder's
                // container.
                val builder = ViewTransitionAnimator.Builder(container)
                builder.appendTransition(eftTransition)
                builder.build().start()
            }
        }
    }

    /**
     * Only the escape button is hidden and its text cleared; the other views are left as they are.
     */
    override fun onReceivedSharkBitten() {
        sharkBitePressTeeth_tv_escape?.run {
            this.visibility = View.GONE
            this.text = ""
        }
    }

    /**
     * The counters show the raw numbers.
     */
    override fun onReceivedSharkTeeth(availableToothCount: Int, dangerToothCount: Int) {
        sharkBitePressTeeth_tv_teethTotalNum?.run {
            this.text = "$availableToothCount"
        }
        sharkBitePressTeeth_tv_teethDangerNum?.run {
            this.text = "$dangerToothCount"
        }
        shark_bite_press_teeth_tips_2?.run {
            // The plural quantity is at least 1 while the formatted argument stays raw, so 0 teeth
            // picks the single-item plural form but prints 0.
            this.text = this.context.resources.getQuantityString(R.plurals.shark_bite_press_teeth_tips_2, if (availableToothCount > 1) availableToothCount else 1, availableToothCount)
        }
    }

    private var mClipDrawable: ClipDrawable? = null
    /**
     * The last whole-second value shown in the countdown text, so updateTime skips repeated ticks
     * within the same second.
     */
    private var mCountDownTimeMills = 0
    private var mDotAnimator: ValueAnimator? = null

    /**
     * Internal, like the other internal members here, so code elsewhere in the module can reach
     * it. Each call adds another listener that hides the light view when its animation ends.
     */
    internal fun playCardBgLightAnim() {
        sharkBitePressTeeth_lottie_light?.run {
            //光效播放结束后隐藏
            this.addAnimationListener(object : EffectAnimationListenerAdapter() {
                override fun onAnimationEnd() {
                    this@run.visibility = View.GONE
                }
            })
            SharkBiteConfig.Resources.displayLottieResourceWithConfig("shark_bite_card_bg_light", this)
        }
    }

    /**
     * Rounds up like the escape countdown: 5200 ms shows 6 and 5000 shows 5.
     */
    private fun updateTime(mills: Long) {
        var seconds = (mills / 1000).toInt()
        if (mills % 1000 > 0) {
            seconds += 1
        }
        if (mCountDownTimeMills != seconds) {
            mCountDownTimeMills = seconds
            sharkBitePressTeeth_tv_countDown?.run {
                this.text = this.context.getString(R.string.room_time_formatter, seconds)
            }
        }
    }

    private fun getLevel(progress: Long, total: Long): Int {
        // Scales the remaining share to the ClipDrawable range 0 to 10000, so progress 3000 of
        // total 12000 gives 2500. When total is 0 the float division gives Infinity, which becomes
        // Int.MAX_VALUE, or NaN, which becomes 0 when progress is also 0.
        return ((progress * (1f) / total) * 10000).toInt()
    }

    private var sharkBitePressTeeth_cl_root: ConstraintLayout? = null
    internal var sharkBitePressTeeth_cl_cardView: ConstraintLayout? = null
    private var sharkBitePressTeeth_v_topBg: ImageView? = null
    private var sharkBitePressTeeth_s_title: Space? = null
    private var sharkBitePressTeeth_v_bg: View? = null
    private var sharkBitePressTeeth_iv_curse: ImageView? = null
    private var sharkBitePressTeeth_tv_title: BaseTextView? = null
    private var sharkBitePressTeeth_tv_sysPressTeethHint: BaseTextView? = null
    private var sharkBitePressTeeth_tv_sysPressTeethHintDot: BaseTextView? = null
    private var sharkBitePressTeeth_fl_shark: FrameLayout? = null
    private var sharkBitePressTeeth_iv_progress_bg: ImageView? = null
    private var sharkBitePressTeeth_iv_progress_second: ImageView? = null
    private var sharkBitePressTeeth_iv_progress_thumb: ImageView? = null
    private var sharkBitePressTeeth_iv_progress_highlight: View? = null
    private var sharkBitePressTeeth_tv_countDown: StrokeTextView? = null
    private var sharkBitePressTeeth_tv_cancel: BaseTextView? = null
    private var sharkBitePressTeeth_tv_sure: BaseTextView? = null
    private var sharkBitePressTeeth_tv_teethTotalNum: BaseTextView? = null
    private var shark_bite_press_teeth_tips_2: BaseTextView? = null
    private var sharkBitePressTeeth_tv_teethDangerNum: BaseTextView? = null
    private var sharkBitePressTeeth_iv_tipsDanger: ImageView? = null
    internal var sharkBitePressTeeth_v_sharkAuthor: View? = null
    private var sharkBitePressTeeth_iv_dangerHintTriangleBg: ImageView? = null
    private var sharkBitePressTeeth_iv_dangerHintTriangle: ImageView? = null
    private var sharkBitePressTeeth_iv_dangerHintMark: ImageView? = null
    private var sharkBitePressTeeth_lottie_light: FixedSizeAnimationView? = null
    private var sharkBitePressTeeth_ths_cardArea: SharkBiteHandCardsContainer? = null
    private var sharkBitePressTeeth_tv_escape: BaseTextView? = null
    private var sharkBitePressTeeth_ll_sharkNum: ConstraintLayout? = null
    private var sharkBitePressTeeth_iv_dangerLightLeft: ImageView? = null
    private var sharkBitePressTeeth_iv_dangerLightRight: ImageView? = null
    internal var sharkBitePressTeeth_tv_playCardName: BaseTextView? = null
    private var sharkBitePressTeeth_lottie_playCard: FixedSizeAnimationView? = null
    private var sharkBitePressTeeth_v_playCard: View? = null
    private var sharkBitePressTeeth_v_playCardAuthor: View? = null
    private var sharkBitePressTeeth_v_guideArrow: ImageView? = null
    private var sharkBitePressTeeth_tv_guideTitle: BaseTextView? = null

    /**
     * Inflates a new hand card holder against the card view as its parent. It returns null when
     * that view is not bound.
     */
    internal fun provideHandCardHolder(): SharkBiteHandCardHolder? {
        return sharkBitePressTeeth_cl_cardView?.let {
            val inflater = LayoutInflater.from(it.context)
            val parent = (it as ViewGroup)
            SharkBiteHandCardHolder(inflater, parent, null)
        }
    }

    /**
     * Same as provideHandCardHolder, but uses the diagnostic card area as the parent.
     */
    private fun provideDiagnosticHandCardHolder(): SharkBiteHandCardHolder? {
        return sharkBitePressTeeth_ths_cardArea?.let {
            val inflater = LayoutInflater.from(it.context)
            val parent = (it as ViewGroup)
            SharkBiteHandCardHolder(inflater, parent, null)
        }
    }

    internal fun getCardViewParentHeight(): Int {
        return sharkBitePressTeeth_cl_cardView?.height ?: 0
    }

    /**
     * The danger animator is built lazily from the three hint views. The views are shown and the
     * animator started only when it is not already running, so repeated calls do not restart it.
     */
    private fun displayDangerHint() {
        if (_playingDangerAnimator == null) {
            _playingDangerAnimator = SharkBiteConfig.Animation.Others.buildSelfDangerAnimation(sharkBitePressTeeth_iv_dangerHintMark, sharkBitePressTeeth_iv_dangerHintTriangle, sharkBitePressTeeth_iv_dangerHintTriangleBg)
        }
        val dangerAnimator = _playingDangerAnimator
        if (dangerAnimator?.isRunning != true) {
            sharkBitePressTeeth_iv_dangerHintMark?.visibility = View.VISIBLE
            sharkBitePressTeeth_iv_dangerHintTriangle?.visibility = View.VISIBLE
            sharkBitePressTeeth_iv_dangerHintTriangleBg?.visibility = View.VISIBLE
            dangerAnimator?.start()
        }
    }

    /**
     * The animator is ended and dropped, so the next displayDangerHint builds a new one. INVISIBLE
     * keeps the hint views' layout space.
     */
    private fun dismissDangerHint() {
        _playingDangerAnimator?.run {
            this.end()
        }
        _playingDangerAnimator = null
        sharkBitePressTeeth_iv_dangerHintMark?.visibility = View.INVISIBLE
        sharkBitePressTeeth_iv_dangerHintTriangle?.visibility = View.INVISIBLE
        sharkBitePressTeeth_iv_dangerHintTriangleBg?.visibility = View.INVISIBLE
    }

    /**
     * Implemented by the owner of this holder. onAttach runs from onViewCreated with the shark
     * container and a location provider for it, and onDetach runs from onDestroyView.
     */
    interface ISharkBitePressTeethHolderCallback {
        fun onAttach(sharkViewLocationProvider: ViewLocationProvider, sharkContainer: ViewGroup?)
        fun onDetach()
        fun privateLastHandCardHolder(card: SharkBiteCard?): SharkBiteHandCardHolder?
    }
}
