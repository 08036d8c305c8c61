/*
 * Shows a couple token's first-use date, user count and total couple count under the base memento
 * info, plus an optional wear button. Callers should set isWear, showWearBtn and the action
 * listener before the view is created. onViewCreated reads showWearBtn only once, to set the
 * button's visibility. buildMementoInfo reads both flags to style the button each time info is
 * bound. buildBottomOptionLayout inflates the extra bottom layout into the parent's container, and
 * onViewCreated looks up its views after super.onViewCreated returns. A click reaches
 * IActionListener.onWear only for an unworn token while the loading view is not visible.
 */
package com.pelnoren.chunk.controller.dialog.cp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.SpanFormatter
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.getQuantityAnnotationText
import com.pelnoren.chunk.controller.activity.couple.info.CoupleTokenEntity
import com.pelnoren.chunk.model.cp.BaseMementoInfo
import com.pelnoren.party.R

class MementoWearDialog : MementoInfoDialog() {

    /**
     *  是否正在佩戴
     */
    private var isWear = false

    /**
     *  是否展示点击佩戴按钮
     */
    private var showWearBtn = false

    /**
     *  首次使用时间
     */
    private var firstUseTime: BaseTextView? = null

    /**
     *  第一次使用人数
     */
    private var userCountTv: BaseTextView? = null

    /**
     *  总情侣数
     */
    private var cpValueTv: BaseTextView? = null

    private var optionBtn: BaseTextView? = null

    /**
     * Ignores every click except one on optionBtn. It needs the current detail to be a
     * CoupleTokenEntity, the token not already worn and the loading view not visible. A button
     * already showing the wearing state therefore does nothing when tapped.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val item = mMementoDetailInfo
            val view = optionBtn
            if (v == view) {
                if (item is CoupleTokenEntity) {
                    if (!isWear) {
                        // 加载中时不响应佩戴
                        if (mementoInfoLoadingView?.visibility != View.VISIBLE) {
                            actionListener?.onWear(item)
                        }
                    }
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstUseTime = view.findViewById(R.id.firstUseTime)
        userCountTv = view.findViewById(R.id.userCountTv)
        cpValueTv = view.findViewById(R.id.cpValueTv)
        optionBtn = view.findViewById(R.id.optionBtn)
        // Visibility is fixed here from showWearBtn. Calling showWearBtn() after the view exists
        // changes only the styling branch in buildMementoInfo, not whether the button shows.
        optionBtn?.visibility = if (showWearBtn) View.VISIBLE else View.GONE
        optionBtn?.setOnClickListener(clickListener)
    }

    override fun buildBottomOptionLayout(bottomLayout: FrameLayout?) {
        super.buildBottomOptionLayout(bottomLayout)
        if (bottomLayout != null) {
            val dialogContentView = LayoutInflater.from(bottomLayout.context)
                .inflate(R.layout.memento_wear_bottom_layout, null, false)
            bottomLayout.addView(dialogContentView)
        }
    }

    override fun <T : BaseMementoInfo> buildMementoInfo(mementoInfo: T) {
        super.buildMementoInfo(mementoInfo)
        // Only a CoupleTokenEntity fills these fields, so other BaseMementoInfo types leave the
        // views as inflated.
        if (mementoInfo is CoupleTokenEntity) {
            // A null firstUsedTime makes return@apply leave the block before text is assigned, so
            // the view keeps its previous text.
            firstUseTime?.apply {
                firstUseTime?.text =
                    context.getString(
                        R.string.cp_memento_first_use_tim,
                        TimeFormat.getTime(
                            mementoInfo.firstUsedTime ?: return@apply,
                            TimeFormat.Pattern.yyyy_MM_dd
                        )
                    )
            }
            userCountTv?.apply {
                // A null usedNum counts as 0. That value both picks the plural form and is
                // substituted into the resulting span.
                val userNumber = mementoInfo.usedNum ?: 0
                val desc = getQuantityAnnotationText(
                    context,
                    R.plurals.cp_memento_first_use_count,
                    userNumber,
                    false
                )
                this.text = SpanFormatter.format(
                    desc,
                    userNumber
                )
            }
            cpValueTv?.apply {
                // The string resource is a format pattern. Its placeholder gets totalCoupleNum
                // formatted by NumberUtil (null counts as 0L), and the result is parsed as HTML.
                var cpValue = context.getString(R.string.cp_memento_cp_value)
                val text =
                    String.format(cpValue, NumberUtil.formatNumber2(context, mementoInfo.totalCoupleNum ?: 0L))
                this.text = CommonUtils.fromHtml(text)
            }
            // When isWear is true the button shows the wearing state with memento_use_option_bg.
            // Otherwise it shows the wear action with public_cp_btn_small and white text.
            if (showWearBtn) {
                optionBtn?.apply {
                    if (isWear) {
                        setBackgroundResource(R.drawable.memento_use_option_bg)
                        setTextColor(ContextCompat.getColor(context, R.color.yc_70b))
                        setText(R.string.cp_memento_wearing)
                    } else {
                        setBackgroundResource(R.drawable.public_cp_btn_small)
                        setTextColor(ContextCompat.getColor(context, R.color.white))
                        setText(R.string.cp_memento_wear)

                    }
                }
            }

        }
    }

    /**
     * Only stores the flag. It takes effect at the next buildMementoInfo and in the click check.
     */
    fun isWear(isWear: Boolean) {
        this.isWear = isWear
    }

    fun showWearBtn(showWearBtn: Boolean) {
        this.showWearBtn = showWearBtn
    }

    fun setActionListener(actionListener: IActionListener?) {
        this.actionListener = actionListener
    }

    interface IActionListener {
        /**
         * 佩戴CP信物
         */
        fun onWear(mementoInfo: CoupleTokenEntity)
    }

    private var actionListener: IActionListener? = null
}
