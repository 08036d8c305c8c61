/*
 * Runs the shark-bite game's timed diagnosis overlay as an MVP frame holder. The presenter and
 * model built here push state into the IView callbacks, and this class only changes views. Before
 * diagnosis it shows a title, a clip-drawable progress bar with a bell that shakes in the last six
 * seconds, and a button showing the picked count over the needed count. At zero time it switches
 * to a system-diagnosis hint with animated dots. After a result, each diagnosed card flies in turn
 * from the shark anchor into a card slot, then the button fades in and closes the overlay on
 * click; flags and cached countdown values stop repeated callbacks from restarting animations, and
 * onDestroyView resets them.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.diagnostic

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardHolder
import com.pelnoren.chunk.game.sharkbite.holder.playing.model.SharkBiteGameSharkModelController
import com.pelnoren.party.R
import kotlin.ranges.coerceAtMost

/**
 * The activity, container and intent go to the base holder. The console and sharkModelController
 * are shared with the presenter and model made in providePresenter and provideModel. The callback
 * is told when the shark frame exists and when the view is destroyed.
 */
class SharkBiteDiagnosticMaskHolder(
    dependencyActivity: FragmentActivity,
    val container: ViewGroup?,
    val console: SharkBiteGameConsole,
    private val sharkModelController: SharkBiteGameSharkModelController,
    intent: Intent?,
    val callback: ISharkBiteDiagnosticHolderCallback?,
) :
    BaseMVPFrameHolder<SharkBiteDiagnosticMaskContract.IView, SharkBiteDiagnosticMaskContract.IPresenter, SharkBiteDiagnosticMaskContract.IModel>(
        dependencyActivity,
        container,
        intent
    ), SharkBiteDiagnosticMaskContract.IView {

    companion object {
        /**
         * Packs the room id, the count of teeth to pick and the finish time into a new Intent,
         * builds the holder with it and attaches it before returning, so callers always receive an
         * already attached holder.
         */
        fun open(
            dependencyActivity: FragmentActivity,
            container: ViewGroup?,
            console: SharkBiteGameConsole,
            sharkModelController: SharkBiteGameSharkModelController,
            param: SharkBiteProcessParam,
            selectToothNum: Int,
            endTime: Long,
            listener: ISharkBiteDiagnosticHolderCallback,
        ): SharkBiteDiagnosticMaskHolder {
            val localIntent = Intent()
            localIntent.putExtra(KEY_ROOM_ID, param.roomId)
            localIntent.putExtra(KEY_SELECTED_TOOTH_COUNT, selectToothNum)
            localIntent.putExtra(KEY_FINISH_TIME, endTime)
            val holder = SharkBiteDiagnosticMaskHolder(
                dependencyActivity,
                container,
                console,
                sharkModelController,
                localIntent,
                listener
            )
            holder.attach()
            return holder
        }

        /**
         * Keys for the extras written in open; this class does not read them back itself.
         */
        private const val KEY_ROOM_ID = "room_id"

        /**选中的不健康牙齿个数**/
        private const val KEY_SELECTED_TOOTH_COUNT = "number"

        /**诊疗结束时间~~范围倒计时使用**/
        private const val KEY_FINISH_TIME = "finish_time"
    }

    /**
     * onAttach hands out the shark frame and a location provider built on it once the view exists;
     * onDetach is called from onDestroyView.
     */
    interface ISharkBiteDiagnosticHolderCallback {

        fun onAttach(sharkViewLocationProvider: ViewLocationProvider, sharkContainer: ViewGroup?)

        fun onDetach()
    }

    /**
     * Filled asynchronously by the nine-patch build in loadView; until that succeeds it stays
     * null, so setting it as the button foreground shows nothing.
     */
    private var _buttonMaskDrawable: Drawable? = null

    /**发现结果后标志位**/
    private var _isShowResult: Boolean = false

    /**
     * These flags make showBellClockingTip and showSystemDiagnosticTip start their looping
     * animators only once per view lifetime; onDestroyView clears them.
     */
    private var _isBellAnimationStart: Boolean = false
    private var _isAutomateAnimationStart: Boolean = false

    /**
     * Inflates without attaching and returns the root, binding every view field in loadView first
     * so onViewCreated and the IView callbacks can use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView =
            inflater.inflate(R.layout.holder_shark_bite_mask_diagnostic, container, false)
        loadView(rootView)
        return rootView
    }

    /**
     * Each lookup may yield null, and every later use goes through a null-checked call, so a
     * layout lacking a view only skips the steps that touch it.
     */
    private fun loadView(rootView: View) {
        var findViewById: View?
        findViewById =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_tv_title)
        this.sharkBiteDiagnosticMaskHolder_tv_title = findViewById as TextView?

        findViewById =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHint)
        this.sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHint = findViewById as TextView?

        findViewById =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHintDot)
        this.sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHintDot = findViewById as TextView?

        this.sharkBiteDiagnosticMaskHolder_cl_cardView0 =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_cl_cardView0)
        this.sharkBiteDiagnosticMaskHolder_cl_cardView1 =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_cl_cardView1)

        this.sharkBiteDiagnosticMaskHolder_fl_shark =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_fl_shark)
        this.sharkBiteDiagnosticMaskHolder_v_sharkAuthor =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_v_sharkAuthor)

        this.sharkBiteDiagnosticMaskHolder_iv_progress_bg =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_iv_progress_bg)
        this.sharkBiteDiagnosticMaskHolder_iv_progress_second =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_iv_progress_second)
        this.sharkBiteDiagnosticMaskHolder_iv_progress_thumb =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_iv_progress_thumb)
        this.sharkBiteDiagnosticMaskHolder_iv_progress_highlight =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_iv_progress_highlight)

        // 倒计时显示
        this.sharkBiteDiagnosticMaskHolder_tv_countDown =
            rootView.findViewById(R.id.sharkBiteDiagnosticMaskHolder_tv_countDown)

        // Besides caching the button, this requests the masking-layer nine-patch and wires the
        // click, the only place where button behaviour depends on the result state.
        this.sharkBiteDiagnosticMaskHolder_tv_escape = (rootView.findViewById<TextView?>(
            R.id.sharkBiteDiagnosticMaskHolder_tv_escape
        ))?.also { escape ->

            SharkBiteConfig.Resources.buildNineResourceDrawable(
                "shark_bite_btn_masking_layer.9.png",
                escape,
                false,
                object : SharkBiteConfig.Resources.BuildDrawableListener {
                    override fun onBuildDrawableSuccess(drawable: Drawable) {
                        _buttonMaskDrawable = drawable
                        escape.foreground = _buttonMaskDrawable
                    }
                })

            // Before a result the click goes to the presenter's diagnostic action; once
            // onReceivedStateAfterDiagnostic sets _isShowResult, it closes the overlay via detach
            // instead.
            escape.setOnClickListener {
                if (_isShowResult) {
                    this.detach()
                } else {
                    mPresenter.onDiagnosticClick()
                }
            }
        }
    }

    /**
     * Runs after loadView, so the shark frame field is already set, or null if the layout lacks
     * it, when the callback receives it.
     */
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        callback?.onAttach(ViewLocationProvider(sharkBiteDiagnosticMaskHolder_fl_shark), sharkBiteDiagnosticMaskHolder_fl_shark)
    }

    /**
     * The presenter gets the same console and shark model controller that were passed to this
     * holder.
     */
    override fun providePresenter(): SharkBiteDiagnosticMaskContract.IPresenter {
        return SharkBiteDiagnosticMaskPresenter(console, sharkModelController)
    }

    /**
     * Clearing _isShowResult sends button clicks to the presenter again, then the layout is reset
     * to the pre-diagnosis state for needPressTeethNum teeth.
     */
    override fun onReceivedInitData(needPressTeethNum: Int) {
        _isShowResult = false

        //初始化未诊疗前
        onReceivedStateBeforeDiagnostic(needPressTeethNum)
    }

    /**
     * Both arguments are handled as milliseconds: they are divided by 1000 and compared against
     * 6000.
     */
    override fun onReceivedPrepareDiagnosticCountDownChanged(
        remainSeconds: Long,
        maxSeconds: Long
    ) {
        // ClipDrawable levels run from 0 to 10000; 15000 remaining of 30000 gives 0.5 × 10000 =
        // 5000, half the bar. The level is updated on every call, even when the value matches the
        // cache below.
        mClipDrawable?.apply {
            level = (remainSeconds * 1.0f / maxSeconds * 10_000).toInt()
        }
        // The cache starts at 0 and onDestroyView resets it to 0, so a first report of exactly 0
        // matches it and the whole block, including the zero-time switch, is skipped for that
        // call.
        if (mCountDownTimeMillisecond != remainSeconds) {
            mCountDownTimeMillisecond = remainSeconds

            // Integer division truncates, so 5999 ms shows 5.
            val leftTime = remainSeconds / 1_000

            // 显示倒计时数字
            sharkBiteDiagnosticMaskHolder_tv_countDown?.also { countDown ->
                countDown.text = countDown.context.getString(R.string.room_time_formatter, leftTime)

            }

            // At or below 6000 ms the bell starts; its flag turns later calls into no-ops.
            if (remainSeconds <= 6_000) {
                // 剩余6秒内晃动闹钟
                showBellClockingTip()

                // At zero or below, it clears teeth selections through the console, shows the
                // system hint, hides the whole progress group and makes the button fully
                // transparent, though alpha alone does not stop it taking clicks.
                if (remainSeconds <= 0) {
                    console.clearAllTeethSelectedState()
                    // 倒计时结束：系统自动诊疗，隐藏进度条
                    showSystemDiagnosticTip()

                    sharkBiteDiagnosticMaskHolder_iv_progress_bg?.setVisibility(View.GONE)
                    sharkBiteDiagnosticMaskHolder_iv_progress_second?.setVisibility(View.GONE)
                    sharkBiteDiagnosticMaskHolder_iv_progress_thumb?.setVisibility(View.GONE)
                    sharkBiteDiagnosticMaskHolder_iv_progress_highlight?.setVisibility(View.GONE)
                    sharkBiteDiagnosticMaskHolder_tv_countDown?.setVisibility(View.GONE)
                    sharkBiteDiagnosticMaskHolder_tv_escape?.setAlpha(0f)
                }
            }
        }
    }

    /**
     * Rotates the bell thumb back and forth; any previous animator is cancelled before being
     * replaced, and onReceivedStateAfterDiagnostic and onDestroyView cancel it too.
     */
    private fun showBellClockingTip() {
        if (_isBellAnimationStart) return
        _isBellAnimationStart = true
        // 闹钟晃动
        sharkBiteDiagnosticMaskHolder_iv_progress_thumb?.apply {
            mBellAnimator?.cancel()
            mBellAnimator = ObjectAnimator.ofFloat(
                this,
                "rotation",
                0f,
                10f,
                -10f,
                10f,
                -10f,
                10f,
                0f
            ).apply {
                // Each 600 ms cycle swings through the seven keyframes and restarts. It runs
                // until the result shows or the view is destroyed.
                duration = 300 * 2L
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                start()
            }
        }
    }

    /**
     * Swaps the title for the system hint and starts an endless dot animator, which
     * onReceivedStateAfterDiagnostic and onDestroyView cancel.
     */
    private fun showSystemDiagnosticTip() {
        if (_isAutomateAnimationStart) return
        _isAutomateAnimationStart = true

        sharkBiteDiagnosticMaskHolder_tv_title?.setVisibility(View.GONE)
        sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHint?.setVisibility(View.VISIBLE)
        sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHintDot?.also { dotTv ->
            mDotAnimator?.cancel()
            // Counts 0 to 3 over 1500 ms and repeats; setDuration returns the same animator, so
            // the block after it runs.
            mDotAnimator = ValueAnimator.ofInt(0, 3).setDuration(500 * 3L)?.also { dotAnimator ->
                val dotStr =
                    dotTv.context.getString(R.string.shark_bite_press_teeth_sys_hint_dot)
                dotAnimator.repeatCount = ValueAnimator.INFINITE

                dotAnimator.addUpdateListener { animator ->
                    val value = animator.animatedValue as Int
                    // Maps the value to one, two or three copies of the dot string. The end value
                    // 3 wraps to 0, so one cycle reads 1, 2, 3, then 1 copy again.
                    val str = when (value % 3) {
                        0 -> {
                            dotStr
                        }
                        1 -> {
                            dotStr + dotStr
                        }
                        2 -> {
                            dotStr + dotStr + dotStr
                        }
                        else -> {
                            return@addUpdateListener
                        }
                    }
                    dotTv.text = str
                }
                dotAnimator.start()

                dotTv.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * 玩家点击牙齿之后，选中的牙齿数
     *
     * @param pressedNum 已选中的牙齿个数
     */
    override fun onReceivedRefreshSelectTeethNum(
        pressedNum: Int,
        needPressTeethNum: Int,
        availableToothCount: Int
    ) {
        // 诊疗按钮
        sharkBiteDiagnosticMaskHolder_tv_escape?.also { escape ->

            val context = escape.context
            // The button reads the diagnose label, a space, then a fraction filled with pressedNum
            // and needPressTeethNum.
            escape.text =
                buildDiagnosticButtonTextBeforeDiagnostic(
                    context,
                    pressedNum,
                    needPressTeethNum
                )

            // The mask stays while fewer teeth are pressed than the smaller of needed and
            // available. With 3 needed and 2 available, pressing 2 gives 2 < 2, false, so the mask
            // goes although the text still shows 2 over 3.
            if (pressedNum < needPressTeethNum.coerceAtMost(availableToothCount)) {
                escape.foreground = _buttonMaskDrawable
            } else {
                escape.foreground = null
            }
        }
    }

    /**
     * Seconds left come from the result's end time minus the configured current time, so a late
     * result shows fewer seconds. The layout switches to the after-diagnosis state and the card
     * chain starts at index 0.
     */
    override fun onReceivedDiagnosticResult(resultParam: SettlementProcessParams.DiagnosticResultParam) {
        val timeSecond =
            getTimeSecond(resultParam.endTime - SharkBiteConfig.Time.provideCurrentTimeMillis())

        //切换标题 提示下一个诊疗页面的点击
        onReceivedStateAfterDiagnostic(timeSecond)

        //播放飞行结果
        playCardAnimation(resultParam.diagnosticResults, 0)
    }

    /**
     * The button is rewritten only when the rounded second changes; the cache starts at 0, so a
     * first report of 0 leaves the text set by onReceivedStateAfterDiagnostic.
     */
    override fun onReceivedResultDiagnosticCountDownChanged(remainTime: Long) {
        val timeSecond = getTimeSecond(remainTime)

        // ui显示
        if (mCountDownTimeSeconds != timeSecond) {
            mCountDownTimeSeconds = timeSecond

            // 显示下一个诊疗段提示
            sharkBiteDiagnosticMaskHolder_tv_title?.setVisibility(View.GONE)

            sharkBiteDiagnosticMaskHolder_tv_escape?.also { escape ->
                escape.foreground = null

                val context = escape.context
                escape.text =
                    buildDiagnosticButtonTextAfterDiagnostic(context, timeSecond)
            }
        }
    }

    private fun getTimeSecond(msTime: Long): Int {
        return run {
            val second = (msTime / 1000).toInt()
            /*
             * 除整场景修复 -- 使得UI显示的时间秒误差控制在准确射中范围
             * 比如时间30876毫秒，使用int占位时，出现30秒，UI应该显示31秒，故需除整处理
             */
            val isRemainder = msTime.rem(1000)
            // Rounds up when more than 100 ms remain past the whole second: 30876 gives 30 plus 1,
            // so 31, while 30050 stays 30. For −500, the quotient is 0 and the remainder is −500,
            // so the result is 0.
            return@run if (isRemainder > 100) second + 1 else second
        }
    }

    /**
     * 初始化未诊疗前
     *
     * @param selectedTeethCount 选中的不健康牙齿个数
     */
    private fun onReceivedStateBeforeDiagnostic(selectedTeethCount: Int) {

        // The plural form is chosen by the same count that fills the title.
        sharkBiteDiagnosticMaskHolder_tv_title?.also { title ->
            title.text = title.context.resources.getQuantityString(
                R.plurals.shark_bite_press_teeth_title,
                selectedTeethCount,
                selectedTeethCount
            )
            title.setVisibility(View.VISIBLE)
        }

        // Hint and dots are made INVISIBLE, not GONE, so they keep their space; the card slots
        // stay hidden until results arrive.
        sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHint?.setVisibility(View.INVISIBLE)
        sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHintDot?.setVisibility(View.INVISIBLE)

        sharkBiteDiagnosticMaskHolder_cl_cardView0?.setVisibility(View.INVISIBLE)
        sharkBiteDiagnosticMaskHolder_cl_cardView1?.setVisibility(View.INVISIBLE)

        sharkBiteDiagnosticMaskHolder_iv_progress_bg?.setVisibility(View.VISIBLE)
        sharkBiteDiagnosticMaskHolder_iv_progress_second?.also { second ->
            second.setVisibility(View.VISIBLE)

            // The bar only moves when this view's background is a ClipDrawable; otherwise
            // mClipDrawable becomes null and level updates do nothing.
            mClipDrawable = second.background as? ClipDrawable
        }
        sharkBiteDiagnosticMaskHolder_iv_progress_thumb?.also { thumb ->

            SharkBiteConfig.Resources.displayViewBackground(
                "shark_bite_countdown_bell_icon.webp",
                thumb,
                false
            )

            thumb.setVisibility(View.VISIBLE)
        }
        sharkBiteDiagnosticMaskHolder_iv_progress_highlight?.setVisibility(View.VISIBLE)
        sharkBiteDiagnosticMaskHolder_tv_countDown?.setVisibility(View.VISIBLE)

        // The button gets the green nine-patch and starts at 0 over selectedTeethCount; the mask
        // foreground is set later by onReceivedRefreshSelectTeethNum.
        sharkBiteDiagnosticMaskHolder_tv_escape?.also { escape ->

            SharkBiteConfig.Resources.displayNineResource(
                "shark_bite_btn_green.9.png",
                escape,
                false
            )

            val context = escape.context
            escape.text =
                buildDiagnosticButtonTextBeforeDiagnostic(context, 0, selectedTeethCount)
        }
    }

    /**
     * 切换标题 提示下一个诊疗页面的点击
     */
    private fun onReceivedStateAfterDiagnostic(timeSecond: Int) {
        // Set first so the next button click goes to detach instead of the presenter.
        _isShowResult = true

        //隐藏诊疗提示
        sharkBiteDiagnosticMaskHolder_tv_title?.setVisibility(View.GONE)
        sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHint?.setVisibility(View.INVISIBLE)
        // 去掉诊疗中...动画
        mDotAnimator?.cancel()
        sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHintDot?.setVisibility(View.INVISIBLE)

        sharkBiteDiagnosticMaskHolder_cl_cardView0?.setVisibility(View.INVISIBLE)
        sharkBiteDiagnosticMaskHolder_cl_cardView1?.setVisibility(View.INVISIBLE)

        //隐藏进度
        sharkBiteDiagnosticMaskHolder_iv_progress_bg?.setVisibility(View.INVISIBLE)
        sharkBiteDiagnosticMaskHolder_iv_progress_second?.setVisibility(View.INVISIBLE)
        // Both looping animators are cancelled here while their flags stay set until
        // onDestroyView, so later countdown calls do not restart them.
        mBellAnimator?.cancel()
        sharkBiteDiagnosticMaskHolder_iv_progress_thumb?.setVisibility(View.INVISIBLE)
        sharkBiteDiagnosticMaskHolder_iv_progress_highlight?.visibility = View.INVISIBLE
        sharkBiteDiagnosticMaskHolder_tv_countDown?.visibility = View.INVISIBLE
        //知道了
        sharkBiteDiagnosticMaskHolder_tv_escape?.also { escape ->

            val context = escape.context

            escape.text = buildDiagnosticButtonTextAfterDiagnostic(context, timeSecond)
            escape.foreground = null
            // The button stays transparent until playCardAnimation runs out of results and fades
            // it in.
            escape.alpha = 0f
        }
    }

    /**
     * Joins the diagnose label, a space and the fraction string filled with value and total.
     */
    private fun buildDiagnosticButtonTextBeforeDiagnostic(
        context: Context,
        value: Int,
        total: Int
    ): String {
        val info = context.getString(R.string.shark_bite_diagnostic_button)
        return info + context.getString(R.string.space) + context.getString(
            R.string.fraction,
            value,
            total
        )
    }

    /**
     * Joins the known label, a space, the seconds as digits and the seconds suffix, so 5 yields
     * label, space, "5", suffix.
     */
    private fun buildDiagnosticButtonTextAfterDiagnostic(
        context: Context,
        alreadySecond: Int
    ): String {
        val info = context.getString(R.string.shark_bite_diagnostic_known)
        return info + context.getString(R.string.space) + alreadySecond.toString() + context.getString(
            R.string.seconds
        )
    }

    private var sharkBiteDiagnosticMaskHolder_cl_cardView0: ConstraintLayout? = null
    private var sharkBiteDiagnosticMaskHolder_cl_cardView1: ConstraintLayout? = null

    /**
     * Index 0 maps to the first slot and any other index to the second, so results after the
     * second reuse cardView1. Each call builds a new holder on the slot; playCardAnimation calls
     * it twice, for the shown card and its clone.
     */
    private fun provideHandCardHolder(index: Int): SharkBiteHandCardHolder? {
        val cardView =
            if (index == 0) sharkBiteDiagnosticMaskHolder_cl_cardView0 else sharkBiteDiagnosticMaskHolder_cl_cardView1
        return cardView?.let {
            val inflater = LayoutInflater.from(it.context)
            SharkBiteHandCardHolder(inflater, it, null)
        }
    }

    /**
     * Returns 0 when the slot is missing or not yet measured.
     */
    private fun getCardViewParentHeight(index: Int): Int {
        val cardView =
            if (index == 0) sharkBiteDiagnosticMaskHolder_cl_cardView0 else sharkBiteDiagnosticMaskHolder_cl_cardView1
        return cardView?.height ?: 0
    }

    /**
     * Plays results one at a time: each finished flight calls this again with index + 1, and an
     * index past the end ends the chain with the button fade-in. An empty array goes straight to
     * the fade-in.
     */
    internal fun playCardAnimation(
        diagnosedResults: Array<SharkBiteDiagnosticEntity>,
        index: Int
    ) {
        if (diagnosedResults.size > index) {

            val realCard = diagnosedResults[index].card

            // A result without a card is shown as a shark tooth card from
            // SharkBiteCard.buildSharkTooth.
            val card = realCard ?: SharkBiteCard.buildSharkTooth()

            // The shark model is synced first, with 4 when the result has a card and 3 otherwise,
            // and the position minus one; this happens even if the size checks below then stop the
            // animation.
            sharkModelController.syncToothState(
                if (realCard != null) 4 else 3,
                diagnosedResults[index].position - 1
            )

            val authorView = this.sharkBiteDiagnosticMaskHolder_v_sharkAuthor
            // The flight needs the container and the shark anchor both measured. If either is
            // missing or zero-sized, the method returns and ends the chain, so later results are
            // not synced and the button is not faded in.
            if (this.container == null || this.container.width <= 0 || this.container.height <= 0 || authorView == null || authorView.width <= 0 || authorView.height <= 0) {
                return
            }

            // 再提供一个相同的卡片，作为动画中的克隆视图
            val holder = provideHandCardHolder(index)
            val cloneHolder = provideHandCardHolder(index)
            if (holder == null || cloneHolder == null) {
                return
            }

            // The shown holder is attached at the slot height with MATCH_PARENT but kept hidden,
            // giving the flight a laid-out target without showing the card early.
            holder.also {
                if (realCard != null) {
                    it.bindCard(card)
                } else {
                    it.bindShark(card)
                }
                it.attach(getCardViewParentHeight(index), ViewGroup.LayoutParams.MATCH_PARENT)
                it.setShowVisible(false)
            }
            // The clone is only pre-sized, not attached; the clone delegator below hands it to the
            // transition as the view that flies.
            cloneHolder.also {
                if (realCard != null) {
                    it.bindCard(card)
                } else {
                    it.bindShark(card)
                }
                it.preInitSize(getCardViewParentHeight(index))
            }
            // 播放动画
            val animator: ViewTransitionAnimator.Builder =
                ViewTransitionAnimator.Builder(container)
            animator.appendTransition(
                SharkBiteConfig.Animation.Card.buildDiagnosticResultTransition(
                    authorView,
                    holder.root(),
                    object : ViewTransitionAnimator.TransitionListenerAdapter() {
                        override fun onTransitionStarted() {
                            // 卡片飞行开始时播放音效
                            SharkBiteConfig.Resources.playEffect(
                                SharkBiteConfig.Resources.Audio.OWNED_CARD,
                                false
                            )
                        }

                        override fun onTransitionFinished() {
                            // 飞行结束后显示卡片，再播放下一张
                            holder.setShowVisible(true)
                            // Reveals the slot matching the index, then recurses for the next
                            // result.
                            if (index == 0) {
                                sharkBiteDiagnosticMaskHolder_cl_cardView0?.visibility =
                                    View.VISIBLE
                            } else {
                                sharkBiteDiagnosticMaskHolder_cl_cardView1?.visibility =
                                    View.VISIBLE
                            }

                            playCardAnimation(diagnosedResults, index + 1)
                        }
                    },
                    object : ViewTransitionAnimator.ViewCloneDelegator {
                        override fun onCloneOriginalView(originalView: View): View? {
                            return cloneHolder.root()
                        }
                    }
                )
            )

            val view: View = holder.root()
            // Starts only once the shown holder's root has a non-zero width, since the flight
            // needs its laid-out bounds; removing the listener first stops later layouts from
            // starting the animation again.
            view.getViewTreeObserver()
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (view.width <= 0) {
                            return
                        }
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        animator.build().start()
                    }
                })

        } else {
            //动画播放完毕，执行“跳过”按钮淡入动画
            sharkBiteDiagnosticMaskHolder_tv_escape?.apply {
                // Cancelling any running fade and resetting alpha to 0 makes the 200 ms fade
                // always start from transparent.
                this.animate().cancel()
                this.alpha = 0f
                this.animate()
                    .alpha(1f)
                    .setDuration(200L)
                    .setInterpolator(SharkBiteConfig.Animation.generateEmphasizedInterpolator())
                    .start()
            }
        }
    }

    /**
     * The model shares the console used by the presenter.
     */
    override fun provideModel(): SharkBiteDiagnosticMaskContract.IModel {
        return SharkBiteDiagnosticMaskModel(console)
    }

    private var sharkBiteDiagnosticMaskHolder_fl_shark: FrameLayout? = null
    private var sharkBiteDiagnosticMaskHolder_v_sharkAuthor: View? = null
    private var sharkBiteDiagnosticMaskHolder_iv_progress_bg: View? = null
    private var sharkBiteDiagnosticMaskHolder_iv_progress_second: ImageView? = null
    private var sharkBiteDiagnosticMaskHolder_iv_progress_thumb: ImageView? = null
    private var sharkBiteDiagnosticMaskHolder_iv_progress_highlight: View? = null
    private var sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHint: TextView? = null
    private var sharkBiteDiagnosticMaskHolder_tv_sysPressTeethHintDot: TextView? = null
    private var sharkBiteDiagnosticMaskHolder_tv_title: TextView? = null
    private var sharkBiteDiagnosticMaskHolder_tv_escape: TextView? = null

    /**自定义进度条进度**/
    private var mClipDrawable: ClipDrawable? = null
    /**
     * Last millisecond value handled by onReceivedPrepareDiagnosticCountDownChanged, used to skip
     * repeated reports.
     */
    private var mCountDownTimeMillisecond: Long = 0L
    /**
     * Last rounded second handled by onReceivedResultDiagnosticCountDownChanged, used to skip
     * rewriting the same button text.
     */
    private var mCountDownTimeSeconds = 0

    /**剩余秒数进度提示~~范围**/
    private var sharkBiteDiagnosticMaskHolder_tv_countDown: StrokeTextView? = null
    private var mDotAnimator: ValueAnimator? = null
    private var mBellAnimator: ObjectAnimator? = null

    /**
     * Stops both looping animators, clears the countdown caches and all three flags so a later
     * view starts from scratch, then tells the callback.
     */
    override fun onDestroyView() {
        mBellAnimator?.cancel()
        mBellAnimator = null
        mDotAnimator?.cancel()
        mDotAnimator = null
        this.mCountDownTimeSeconds = 0
        this.mCountDownTimeMillisecond = 0L

        this._isBellAnimationStart = false
        this._isAutomateAnimationStart = false
        _isShowResult = false

        callback?.onDetach()
    }
}
