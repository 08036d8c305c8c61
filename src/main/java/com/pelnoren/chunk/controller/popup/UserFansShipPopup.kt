/*
 * Shows a drop-down popup with three options that map to the type codes -1, 1 and 3. A click
 * restyles the options so only the chosen one is bold in the selected color, reports the code and
 * the option's text to popListener, then closes the window. The init block inflates the layout,
 * wires one shared click listener to all three views, and sizes the PopupWindow to the view's
 * measured size. It then preselects -1, so popListener is called once before the constructor
 * returns. changeSelectAndGetItemStr restyles the options without notifying anyone.
 */
package com.pelnoren.chunk.controller.popup

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

import java.lang.ref.WeakReference

class UserFansShipPopup(context: Context, anchor: View?, val popListener: IAttentionPopListener?) {
    /**
     * Both colors are resolved lazily on the first styling call, which is the preselect at the end
     * of init.
     */
    private val mTvSelectedColor by lazy { ContextCompat.getColor(context, R.color.design_main_v2) }
    private val mTvUnselectedColor by lazy { ContextCompat.getColor(context, R.color.design_80b) }
    /**
     * The anchor is held weakly, so show returns false once the anchor view has been collected.
     */
    private val mAnchorReference = WeakReference(anchor)


    private val mPopWindow: PopupWindow?
    private val mView: View?
    private var mTvAll: BaseTextView? = null
    private var mTvFollowed: BaseTextView? = null
    private var mTvEachAttention: BaseTextView? = null



    /**
     * The click's code comes from the view id, and the text is the clicked view's current label.
     * Clicks on non-TextViews and on unknown ids do nothing.
     */
    private val listener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            if(v is TextView){
                val str = v.text.toString()
                when(v.id){
                    R.id.tv_all -> {
                        setSelectItem(-1,str)
                        dismiss()
                    }
                    R.id.tv_followed -> {
                        setSelectItem(1,str)
                        dismiss()
                    }
                    R.id.tv_each_attention -> {
                        setSelectItem(3,str)
                        dismiss()
                    }

                }
            }
        }


    }

    /**
     * Returns true if the window is already showing. Returns false if the anchor is gone or not
     * attached, or if showAsDropDown throws. The window is offset 10dp along x and 14dp upward,
     * with Gravity.END alignment.
     */
    fun show(): Boolean {
        // 如果pop已经显示则直接返回成功
        if (mPopWindow?.isShowing == true) {
            return true
        }

        var showSuccess = false
        mAnchorReference.get()?.let { anchor ->
            // 有anchor并且已附加到窗口时才去显示
            if (anchor.isAttachedToWindow) {
                var tempShowSuccess = true
                try {
                    mPopWindow?.showAsDropDown(anchor, DipPxConversion.dip2px(10f), -DipPxConversion.dip2px(14f), Gravity.END)
                } catch (exception: RuntimeException) {
                    tempShowSuccess = false
                }
                showSuccess = tempShowSuccess
            }
        }

        return showSuccess
    }

    fun dismiss() {
        try {
            if (mPopWindow?.isShowing == true) {
                mPopWindow?.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    fun isShowing(): Boolean {
        return mPopWindow?.isShowing == true
    }

    /**
     * Exactly one option matches a known code. An unknown code such as 2 leaves all three
     * unselected, but it is still passed to popListener.
     */
    private fun setSelectItem(type : Int,textStr : String){
        setTvSelectStatus(mTvAll, type == -1)
        setTvSelectStatus(mTvFollowed, type == 1)
        setTvSelectStatus(mTvEachAttention, type == 3)
        popListener?.onSelectType(type,textStr)
    }

    /**
     * Any code other than 1 or 3 returns the -1 option's text. For example, 2 highlights nothing
     * yet returns that text. A missing view yields "".
     */
    fun changeSelectAndGetItemStr(type : Int): String{
        setTvSelectStatus(mTvAll, type == -1)
        setTvSelectStatus(mTvFollowed, type == 1)
        setTvSelectStatus(mTvEachAttention, type == 3)
        return when(type){
            1 -> mTvFollowed?.text?.toString() ?: ""
            3 -> mTvEachAttention?.text?.toString() ?: ""
            else -> mTvAll?.text?.toString() ?: ""
        }
    }

    private fun setTvSelectStatus(textView: TextView?, isSelected: Boolean) {
        textView?.setTextColor(if (isSelected) mTvSelectedColor else mTvUnselectedColor)
        textView?.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    init {
        mView =
            LayoutInflater.from(context).inflate(R.layout.user_fans_ship_popup, null, false)

        if (mView != null) {
            mTvAll = mView.findViewById(R.id.tv_all)
            mTvFollowed = mView.findViewById(R.id.tv_followed)
            mTvEachAttention = mView.findViewById(R.id.tv_each_attention)

            mTvAll?.setOnClickListener(listener)
            mTvFollowed?.setOnClickListener(listener)
            mTvEachAttention?.setOnClickListener(listener)



            // UNSPECIFIED specs let the content report its natural size, which becomes the fixed
            // width and height of the window.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            mView.measure(widthMeasureSpec, heightMeasureSpec) // 测量

            mPopWindow = PopupWindow(mView, mView.measuredWidth, mView.measuredHeight).apply {
                // 设置背景
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // 可以获取焦点
                isFocusable = true
                // 可触发事件
                isTouchable = true
                // 不将弹窗限制在屏幕范围内
                isClippingEnabled = false
            }
        } else {
            mPopWindow = null
        }
        // A missing tv_all skips the preselect, so popListener is not called during construction.
        mTvAll?.let { setSelectItem(-1, it.text.toString()) }

    }


    interface IAttentionPopListener{ // 关系类型选择监听
        /**
         * shipType is -1, 1 or 3 whenever it comes from a click or from the initial preselect.
         */
        fun onSelectType(shipType : Int,textStr : String)
    }

}
