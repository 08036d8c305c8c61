/*
 * Shows a circular loading dialog in one of two looks: loading, in the main color with loading
 * text, or fail, in gray with a clickable retry link. setProgress and addProgress drive both the
 * bar and a one-decimal percent label. When progress is marked as not real, values are capped at
 * 0.95 so the bar never looks finished. The close icon and the back key call
 * OnLoadingCallBack.onCloseClick instead of closing, and the retry link calls onRetryClick. View
 * fields are filled in onViewCreated, so style calls made earlier only record curStyle, which
 * resetStyle then applies.
 */
package com.pelnoren.chunk.controller.dialog.mood

import android.app.Dialog
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.chunk.controller.dialog.user.setting.UserOptimizeSettingDialog
import com.pelnoren.party.R
import java.text.DecimalFormat

class DesignV100LoadingBox1Dialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {


    /**
     * When false, progress values are treated as simulated and capped at MAX_PROGRESS_FLOAT.
     */
    private var isRealProgress = true

    private var loadingProgress: SimpleCircleProgressBar? = null
    private var tvProgress: TextView? = null
    private var tvProgressUnit: TextView? = null
    private var ivClose: View? = null
    private var tvHint: TextView? = null
    private var onLoadingCallBack: OnLoadingCallBack? = null

    /**
     * resetStyle runs after the views are found, so a style chosen before creation is applied
     * here.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        initViews()
        initEvent()
    }

    private fun initViews() {
        loadingProgress = findViewById(R.id.loadingProgress)
        tvProgress = findViewById(R.id.tvProgress)
        tvProgressUnit = findViewById(R.id.tvProgressUnit)
        ivClose = findViewById(R.id.ivClose)
        tvHint = findViewById(R.id.tvHint)
        resetStyle()
    }

    private fun initEvent() {
        val o = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                v?.run {
                    when (id) {
                        R.id.ivClose -> {
                            onClose()
                        }
                    }
                }

            }
        }
        ivClose?.setOnClickListener(o)
    }

    /**
     * Does not dismiss by itself, so with no callback set the dialog stays open.
     */
    private fun onClose() {
        onLoadingCallBack?.onCloseClick(this)
    }

    /**
     * Holds STYLE_LOADING or STYLE_FAIL, and any setProgress call switches it back to loading.
     */
    private var curStyle: Int = STYLE_LOADING

    private fun showFailText() {
        val tvHint = tvHint ?: return
        val relativeColor = ContextCompat.getColor(tvHint.context, R.color.design_main_v2)
        val first = tvHint.resources.getString(R.string.dialog_mv_plugin_fail)
        val catchStr = tvHint.resources.getString(R.string.dialog_mv_plugin_fail_retry)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onLoadingCallBack?.onRetryClick()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = relativeColor
                ds.isUnderlineText = true
            }
        }
        val style = SpannableString(first + catchStr)
        // indexOf finds the first occurrence, so the span lands on the appended retry text only
        // when first doesn't already contain it.
        val start = style.indexOf(catchStr)
        style.setSpan(clickableSpan, start, start + catchStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvHint.text = style
        // Without a link movement method the ClickableSpan gets no taps.
        tvHint.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showLoadingText() {
        val tvHint = tvHint ?: return
        tvHint.setText(R.string.dialog_mv_plugin_loading)
    }

    fun showLoadingStyle() {
        curStyle = STYLE_LOADING
        showLoadingText()
        // Colors are applied only once the bar exists, while curStyle and the hint text are
        // updated regardless.
        if (loadingProgress != null) {
            val context = loadingProgress!!.context
            val colorMain = ContextCompat.getColor(context, R.color.design_main_v2)
            loadingProgress!!.setProgressBarColor(colorMain)
            tvProgress?.setTextColor(colorMain)
            tvProgressUnit?.setTextColor(colorMain)
            val color50b = ContextCompat.getColor(context, R.color.design_50b)
            tvHint?.setTextColor(color50b)
        }
    }

    fun showFailStyle() {
        curStyle = STYLE_FAIL
        showFailText()
        if (loadingProgress != null) {
            val context = loadingProgress!!.context
            val color20b = ContextCompat.getColor(context, R.color.design_20b)
            loadingProgress!!.setProgressBarColor(color20b)
            tvHint?.setTextColor(color20b)
            tvProgress?.setTextColor(color20b)
            tvProgressUnit?.setTextColor(color20b)
        }
    }


    fun resetStyle() {
        if (loadingProgress != null) {
            loadingProgress!!.setProgress(0L)
        }
        setMax(MAX_PROGRESS)
        if (curStyle == STYLE_LOADING) {
            showLoadingStyle()
        } else {
            showFailStyle()
        }
        if (tvProgress != null) {
            // The label shows "0", while later updates use the one-decimal format, for example
            // "0.0".
            tvProgress!!.text = "0"
        }
    }

    fun setProgressIsReal(isReal: Boolean) {
        isRealProgress = isReal

    }

    fun setProgress(progress: Float) {
        var progress = progress
        // Any progress update turns a failed dialog back into the loading look.
        if (curStyle != STYLE_LOADING) {
            showLoadingStyle()
        }

        //处理进度在1时最大的进度
        if (!isRealProgress && progress >= MAX_PROGRESS_FLOAT) {
            progress = MAX_PROGRESS_FLOAT
        } else if (progress >= 1f) {
            progress = 1f
        }

        if (loadingProgress != null) {
            loadingProgress!!.setProgress(progress)

        }

        // The bar takes the fraction, while the label shows a percent, for example 0.4237 becomes
        // 42.37 and displays as "42.4".
        val tempValue = progress * MAX_PROGRESS
        if (tvProgress != null) {
            tvProgress!!.text = df.format(tempValue)
        }
    }

    /**
     * The argument alone sets the bar, not combined with its current value, and the style is not
     * changed. For simulated progress at or below 0.95 the result is (p + 0.05) × 0.9, so 0.5
     * gives 0.495 and 0.95 gives 0.9. Anything above 0.95 is clamped to 0.95. Real values pass
     * through with no clamp.
     */
    fun addProgress(progress: Float) {
        var progress = progress
        if (!isRealProgress) {
            if (progress > MAX_PROGRESS_FLOAT) {
            } else {
                progress += MAX_SET_PROGRESS_VALUE
                progress *= PROGRESS_RATIO
            }
            if (progress > MAX_PROGRESS_FLOAT) {
                progress = MAX_PROGRESS_FLOAT
            }
        }


        if (loadingProgress != null) {
            loadingProgress!!.setProgress(progress)

        }

        val tempValue = progress * MAX_PROGRESS
        if (tvProgress != null) {
            tvProgress!!.text = df.format(tempValue)
        }
    }


    /**
     * At least one integer digit and exactly one decimal, so 5 becomes "5.0" and 0.04 becomes
     * "0.0".
     */
    private val df: DecimalFormat = DecimalFormat("#0.0")


    fun setMax(max: Long) {
        if (loadingProgress != null) {
            loadingProgress!!.setMax(max)
        }
    }

    fun setCallBack(onCallBack: OnLoadingCallBack?) {
        onLoadingCallBack = onCallBack
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            //是否点击对话框外或者按返回键都可以取消对话框
            setCancelable(true)
            setCanceledOnTouchOutside(false)

            setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? ->
                var eventResult = false
                // Consuming the back key routes it to onClose, so even with cancelable true the
                // user can't cancel by back or outside touch.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onClose()
                    eventResult = true
                }
                eventResult
            }
            window?.apply {
                attributes?.run {
                    // A 195dp square centered on screen, and assigning the attributes back to the
                    // window applies them.
                    width = DipPxConversion.dip2px(195f)
                    height = width
                    gravity = Gravity.CENTER

                    horizontalMargin = 0f
                    verticalMargin = 0f

                    this@apply.attributes = this
                }

            }

        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_mood_mv_loading, container, false)
    }

    override fun providePriority(): Int {
        return -2
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideTag(): String {
        return UserOptimizeSettingDialog::class.java.name
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }


    interface OnLoadingCallBack {
        public fun onCloseClick(dialog: DesignV100LoadingBox1Dialog);
        public fun onRetryClick();
    }

    companion object {
        const val STYLE_LOADING = 0
        const val STYLE_FAIL = -1

        const val MAX_PROGRESS = 100L
        /**
         * Upper bound for simulated progress in both setProgress and addProgress.
         */
        const val MAX_PROGRESS_FLOAT = 0.95f //设置几百分比
        const val MAX_SET_PROGRESS_START_VALUE = 0.01f //非真实进度启动值
        const val MAX_SET_PROGRESS_VALUE = 0.05f //非真实进度每次递增值
        /**
         * In addProgress, each simulated value is raised by MAX_SET_PROGRESS_VALUE and then scaled
         * by this ratio.
         */
        const val PROGRESS_RATIO = 0.9f
    }

}
