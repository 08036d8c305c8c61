/*
 * Supplies the two fixed pages of a swipeable guide to a RecyclerView, with both strings taken
 * from the constructor. The backing list holds the view types 0 and 1. Position 0 inflates the
 * first layout, which shows the caller's text followed by a styled, tappable copy of the url.
 * Position 1 inflates the second layout, which shows a fixed HTML-formatted string resource. A
 * single shared listener handles every tap on the link: it copies the url to the clipboard and
 * shows a toast.
 */
package com.pelnoren.chunk.controller.activity.users.home.adapter

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.TouchLinkMovementMethod
import com.pelnoren.party.R

class AccompanyUploadGuideAdapter(private val str: String?, private val url: String?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each entry is both a page and its view type, so [0, 1] gives a count of two. Position 0 maps
     * to the first holder, and position 1 or any other non-zero value maps to the second.
     */
    private val mData = mutableListOf(TYPE_ONE, 1)

    companion object {
        const val TYPE_ONE = 0
    }

    /**
     * One listener instance is shared by every bind of the first page. It copies the constructor's
     * url rather than the tapped text, so the copied value never depends on which view fired it.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            CommonUtils.copyToClipboardPlainText(v.context, url)
            ToastUtils.showText(R.string.copy_success)
        }
    }

    override fun getItemCount() = mData.size
    /**
     * Returns the stored value rather than the position itself, so reordering mData reorders the
     * pages.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only type 0 gets the first layout; every other type falls through to the second.
        return if (viewType == TYPE_ONE) {
            AccompanyUploadGuideOneViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_accompany_upload_guide_one, parent, false)
            )
        } else {
            AccompanyUploadGuideTwoViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_accompany_upload_guide_two, parent, false)
            )
        }
    }

    /**
     * Holders are told apart by class rather than by position, so each one binds according to the
     * layout it was created with.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AccompanyUploadGuideOneViewHolder) {
            holder.onBindUI(str, url, mOnBaseClickListener)
        } else if (holder is AccompanyUploadGuideTwoViewHolder) {
            holder.onBindUI()
        }

    }

    inner class AccompanyUploadGuideOneViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val mTvAccompanyUploadGuideUrlDesc: BaseTextView =
            itemView.findViewById(R.id.mTvAccompanyUploadGuideUrlDesc)

        fun onBindUI(str: String?, url: String?, mOnBaseClickListener: OnBaseClickListener) {
            // Null and empty both count as missing. If either string is missing, the whole
            // description view is hidden rather than showing a partial line.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(str)) {
                mTvAccompanyUploadGuideUrlDesc.visibility = View.GONE
            } else {
                // Visibility is set back explicitly so that a recycled holder hidden by an earlier
                // bind shows again.
                mTvAccompanyUploadGuideUrlDesc.visibility = View.VISIBLE
                val spannableString = SpannableStringBuilder()
                val lastString = SpannableString(url)
                url?.let {
                    // Both spans cover the whole link, from 0 to its length; for a 20-character
                    // url they cover 0 to 20. EXCLUSIVE_EXCLUSIVE keeps any text inserted at
                    // either edge outside the spans.
                    lastString.setSpan(
                        object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                // Only the underline flag is changed here. The colour comes from
                                // the separate ForegroundColorSpan below.
                                ds.isUnderlineText = true
                            }

                            override fun onClick(view: View) {
                                mOnBaseClickListener.onBaseClick(view)
                            }
                        }, 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    lastString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                mTvAccompanyUploadGuideUrlDesc.context,
                                R.color.yc_70b
                            )
                        ), 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                // The text goes first, then two space resources, then the styled link. As a result
                // only the trailing url part is tappable and coloured.
                spannableString.append(
                    str + mTvAccompanyUploadGuideUrlDesc.context.getString(R.string.space) +
                            mTvAccompanyUploadGuideUrlDesc.context.getString(R.string.space)
                )
                    .append(lastString)
                mTvAccompanyUploadGuideUrlDesc.text = spannableString
                // A ClickableSpan reacts to taps only when its TextView has a movement method that
                // routes touches to it.
                mTvAccompanyUploadGuideUrlDesc.movementMethod =
                    TouchLinkMovementMethod.getInstance()
            }

        }
    }

    inner class AccompanyUploadGuideTwoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val mTvAccompanyUploadGuideTitle: BaseTextView =
            itemView.findViewById(R.id.mTvAccompanyUploadGuideTitle)

        /**
         * The string resource is parsed as HTML in legacy mode, so markup inside it appears as
         * styling rather than as raw tags.
         */
        fun onBindUI() {
            mTvAccompanyUploadGuideTitle.text = (
                    HtmlCompat.fromHtml(
                        itemView.context.getString(R.string.import_accompany_guide_choose_import_accompany),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    ))
        }
    }

}
