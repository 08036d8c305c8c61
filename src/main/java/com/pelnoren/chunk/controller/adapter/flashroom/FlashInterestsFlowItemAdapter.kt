/*
 * Supplies TextView tag chips to a SingleTypeFlowLayout from a list of strings. New chips are
 * built through a UserInfoInterestTagsGenerator, and passed-in views are reused by changing only
 * their text. setData, removeData and addData edit mList and then ask the layout to redraw.
 */
package com.pelnoren.chunk.controller.adapter.flashroom

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout
import com.pelnoren.chunk.controller.adapter.users.info.UserInfoInterestTagsGenerator

class FlashInterestsFlowItemAdapter : SingleTypeFlowLayout.BaseFlowItemAdapter() {

    private var mList: ArrayList<String?> = ArrayList()

    private var mItemPaddingDp: Float = 8f
    private var mItemHeightDp: Float = 21f
    private var mItemTextSize: Int = 12
    private var mGenerator: UserInfoInterestTagsGenerator? = null

    /**
     * A null entry is shown as empty text. The generator is created on the first new view, with
     * the 8dp padding and 21dp height converted to pixels, and then kept.
     */
    override fun getView(convertView: View?, position: Int, parent: ViewGroup?): View {
        val text = getItem(position) ?: ""
        val view: TextView
        if (convertView == null) {
            if (mGenerator == null) {
                val padding = DipPxConversion.dip2px(mItemPaddingDp)
                mGenerator = UserInfoInterestTagsGenerator(
                    DipPxConversion.dip2px(mItemHeightDp),
                    padding, padding
                )
            }
            view = mGenerator!!.generateFlashDuetTag(parent?.context, mItemTextSize, text)
        } else {
            // The cast expects reused views to be TextViews built by this adapter.
            view = convertView as TextView
            view.text = text
        }
        view.tag = text
        return view
    }

    override fun getCount(): Int {
        return mList.size
    }

    private fun getItem(position: Int): String? {
        return mList[position]
    }

    /**
     * A null or empty list is ignored, so the previous items stay shown rather than being cleared.
     */
    fun setData(list: MutableList<String>?) {
        if (CollectionUtils.isEmpty(list)) {
            return
        }
        mList.clear()
        mList.addAll(list!!)
        notifyDataSetChanged()
    }

    fun removeData() {
        val preSize = count
        mList.clear()
        if (preSize > 0) {
            notifyDataSetChanged()
        }
    }

    /**
     * Moves an existing equal string to the front instead of duplicating it, e.g. [a, b] plus b
     * gives [b, a]. The loop stops after one removal because the list has shrunk.
     */
    fun addData(str: String?) {
        val total = mList.size
        for (i in 0 until total) {
            val strI = mList[i]
            if (TextUtils.equals(strI, str)) {
                mList.remove(strI)
                break
            }
        }
        mList.add(0, str)
        notifyDataSetChanged()
    }
}
