/*
 * Drives the home popup list: row 0 is a check-in card and each later row is an image for one
 * entry of the CheckInInfo window list, shifted by one position. setData stores the CheckInInfo,
 * which onBindViewHolder hands to the holders along with the single listener set through
 * setOnClickListener. onCheckedIn and updateVip rebind only row 0. The check-in card hosts its own
 * three-column reward grid, fed by CheckInRewardAdapterV2 and spaced by a nested ItemDecoration.
 * Image rows store their window in the view tag, so the shared listener can tell which one was
 * clicked.
 */
package com.pelnoren.chunk.controller.adapter.gift

import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.YachtConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.model.home.CheckInInfo
import com.pelnoren.party.R

class HomePopupAdapter: RecyclerView.Adapter<HomePopupAdapter.PopupViewHolder>() {

    /**
     * One options object is shared by every image row: corners rounded by 15dp, with
     * signin_bg_fail as the fallback drawable.
     */
    private val option: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.signin_bg_fail).displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(15f))).build()

    private var checkInInfo: CheckInInfo? = null
    /**
     * Created from the first parent's context and reused for every later row.
     */
    private var inflater: LayoutInflater? = null

    /**
     * Row 0 uses viewTypeCheck and every other position uses viewTypeImage, so the card is always
     * first.
     */
    private val viewTypeCheck = 1
    private val viewTypeImage = 2

    private var onClickListener: OnBaseClickListener? = null

    fun setData(checkInInfo: CheckInInfo) {
        // Must be read before the field is overwritten. The first call inserts every row; later
        // calls rebind them all, as the window list may have changed in content and length.
        val isUpdate = this.checkInInfo != null
        this.checkInInfo = checkInInfo
        if (isUpdate) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(0, itemCount)
        }
    }

    fun setOnClickListener(onClickListener: OnBaseClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * The type depends only on the position, not on the data, so an empty window list still gives
     * a check-in row at 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            viewTypeCheck
        } else {
            viewTypeImage
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupViewHolder {
        // Built lazily because no context is available until the first parent is passed in.
        if (null == inflater) {
            inflater = LayoutInflater.from(parent.context)
        }
        return if (viewType == viewTypeCheck) {
            val view = inflater!!.inflate(R.layout.sign_in_dailog_layout, parent, false)
            PopupCheckInViewHolder(view)
        } else {
            val view = inflater!!.inflate(R.layout.item_home_popup_layout, parent, false)
            PopupImageViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: PopupViewHolder, position: Int) {
        if (holder is PopupCheckInViewHolder) {
            holder.bindData(checkInInfo, onClickListener)
        } else if (holder is PopupImageViewHolder) {
            // The window index is one less than the row, because row 0 is the card; for example,
            // row 3 binds windowList[2].
            holder.bindData(checkInInfo?.windowList?.get(position - 1), onClickListener, option)
        }
    }

    override fun getItemCount(): Int {
        // A null CheckInInfo or a null window list gives -1 + 1 = 0 rows, so not even the card
        // shows; an empty list gives 1 row (card only), and three windows give 4.
        return (checkInInfo?.windowList?.size ?: -1) + 1
    }

    /**
     * Updates the held CheckInInfo in place, marking it checked and adding one day, then redraws
     * only the card; with no data set, nothing happens.
     */
    fun onCheckedIn() {
        checkInInfo?.let {
            it.setIsChecked(true)
            it.days = it.days + 1
            notifyItemChanged(0)
        }
    }

    /**
     * Rebinding row 0 makes bindData read the VIP state from BaseUserConfig again.
     */
    fun updateVip() {
        notifyItemChanged(0)
    }

    abstract class PopupViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    }

    class PopupCheckInViewHolder(itemView: View): PopupViewHolder(itemView) {

        private val signInBtn: BaseTextView
        private val signIV: ImageView
        private val signBackground: ImageView
        private val recyclerView: RecyclerView
        private val buyVipBtn: BaseTextView
        private val vipExtraAwardLayout: ConstraintLayout
        private val vipIcon: ImageView
        private val vipExtraAward: BaseTextView

        private var mAdapter: CheckInRewardAdapterV2? = null

        init {
            val contentLayout = itemView.findViewById<View>(R.id.signInContent)
            // English gets padding_huge as the top padding and every other language gets
            // padding_max; the other sides keep their current values.
            val paddingTop = contentLayout.resources.getDimensionPixelSize(
                    if (LangManager.instance().currentLangType == LangTypeEnum.EN) R.dimen.padding_huge else R.dimen.padding_max)
            contentLayout.setPadding(contentLayout.left, paddingTop, contentLayout.paddingRight, contentLayout.paddingBottom)
            recyclerView = itemView.findViewById(R.id.signInRecyclerView)
            recyclerView.isNestedScrollingEnabled = false
            signInBtn = itemView.findViewById(R.id.signInContentTvSignIn)
            signIV = itemView.findViewById(R.id.signInContentIvSignIn)
            signBackground = itemView.findViewById(R.id.signInBackgroundIv)
            buyVipBtn = itemView.findViewById(R.id.signInContentTvBuyVip)
            vipExtraAwardLayout = itemView.findViewById(R.id.vipExtraAwardLayout)
            vipIcon = itemView.findViewById(R.id.vipIcon)
            vipExtraAward = itemView.findViewById(R.id.vipExtraAward)
            // The whole hint text is underlined, from index 0 to its length.
            val spannable = SpannableStringBuilder(buyVipBtn.resources.getText(R.string.sign_in_vip_hint))
            spannable.setSpan(UnderlineSpan(), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            buyVipBtn.text = spannable
            val layoutManager = object : GridLayoutManager(recyclerView.context, 
                    3) {
                // Vertical scrolling is off, and so is nested scrolling above, so the grid lays
                // out all its rewards inside the outer list instead of scrolling by itself.
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Each reward cell sets how many of the 3 columns it fills; the span is 1 when
                    // no adapter or item is present.
                    return mAdapter?.getItem(position)?.span ?: 1
                }
            }
            recyclerView.layoutManager = layoutManager
            val vSpace = DipPxConversion.dip2px(8f)
            val hSpace = DipPxConversion.dip2px(5f)
            recyclerView.addItemDecoration(ItemDecoration(3, hSpace, vSpace))
            mAdapter = CheckInRewardAdapterV2(recyclerView.context)
            recyclerView.adapter = mAdapter
        }

        fun bindData(checkInInfo: CheckInInfo?, onClickListener: View.OnClickListener?) {
            // A VIP user gets no buy button; INVISIBLE keeps its space in the layout, and its
            // listener is cleared.
            if (BaseUserConfig.ins().isVipAvailable) {
                buyVipBtn.visibility = View.INVISIBLE
                buyVipBtn.setOnClickListener(null)
                val extra = checkInInfo?.bonusKdNum ?: 0
                // The extra-award row is shown only when the bonus is positive and YachtConfig
                // gives a drawable for the user's VIP level.
                if (extra > 0) {
                    YachtConfig.getVipLevelDrawable(buyVipBtn.context, 
                            BaseUserConfig.ins().vipLevel, true)?.let {
                        vipExtraAwardLayout.visibility = View.VISIBLE
                        vipIcon.setImageDrawable(it)
                        vipExtraAward.text = vipExtraAward.context.getString(
                                R.string.vip_check_in_extra_award, 
                                extra)
                    }
                }
            } else {
                // Non-VIP users see the buy button, and its click goes to the same listener as the
                // sign-in button.
                buyVipBtn.visibility = View.VISIBLE
                buyVipBtn.setOnClickListener(onClickListener)
            }
            signInBtn.setText(
                    if (checkInInfo != null && checkInInfo.isChecked) 
                        R.string.sign_in_success
                    else
                        R.string.sign_in_str)
            signInBtn.setOnClickListener(onClickListener)
            // The fallback drawable also serves as the local image when remote images are not all
            // cached.
            val errorResId = if (checkInInfo != null && checkInInfo.isChecked) {
                R.drawable.signin_btn_uncheck
            } else {
                R.drawable.signin_btn_check
            }
            // Remote icons and background load only when isAllCached() holds; otherwise the
            // bundled drawables are set directly.
            if (checkInInfo != null && checkInInfo.isAllCached()) {
                ImageLoader.ins().displayImage(
                        if (checkInInfo.isChecked) checkInInfo.checked else checkInInfo.getNotCheck(),
                        signIV,
                        LoadImageUtils.getBuilder(errorResId).build())
                ImageLoader.ins().displayImage(
                        checkInInfo.getBackground(),
                        signBackground,
                        LoadImageUtils.getBuilder(R.drawable.signin_bg).build())
            } else {
                signIV.setImageResource(errorResId)
                signBackground.setImageResource(R.drawable.signin_bg)
            }
            // Passes the same CheckInInfo, possibly null, on to the reward grid.
            mAdapter?.setData(checkInInfo)
        }

        private inner class ItemDecoration(
                private val mSpanCount: Int,
                private val mHMargin: Int,
                private val mVMargin: Int
        ): RecyclerView.ItemDecoration() {

            /**
             * Offsets come from the adapter position taken modulo the span count; the first row
             * gets no top gap and the outer edges get twice the horizontal gap.
             */
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                // With 3 columns, positions 0 to 2 get no top gap and position 3 onward gets
                // mVMargin.
                if (childAdapterPosition >= mSpanCount) {
                    //第一行不设置
                    outRect.top = mVMargin
                }
                // Falls back to the child count when no adapter is attached.
                val lastPosition = (parent.adapter?.itemCount ?: parent.childCount) - 1

                // The last item gets a double gap on both sides whatever its column. For example,
                // with 8 items, position 7 gets left = right = 2 × mHMargin.
                if (childAdapterPosition == lastPosition) {//最后一个
                    outRect.left = mHMargin * 2
                    outRect.right = mHMargin * 2
                } else {
                    if (childAdapterPosition % mSpanCount == 0) {//第一列
                        outRect.left = mHMargin * 2

                    } else if (childAdapterPosition % mSpanCount == mSpanCount - 1){
                        outRect.right = mHMargin * 2

                    } else {
                        outRect.left = mHMargin
                        outRect.right = mHMargin
                    }
                }
            }
        }
    }

    class PopupImageViewHolder(itemView: View): PopupViewHolder(itemView) {

        private val itemPopupImageIvIcon: ImageView

        init {
            itemPopupImageIvIcon = itemView.findViewById(R.id.itemPopupImageIvIcon)
        }

        /**
         * The icon load runs even for a null window. The window is put in the tag only when it is
         * non-null, and a null window clears the click listener so a recycled view does not report
         * a stale click.
         */
        fun bindData(window: CheckInInfo.Window?, onClickListener: View.OnClickListener?, option: DisplayImageOptions) {
            ImageLoader.ins().displayImage(window?.icon, itemPopupImageIvIcon, option)
            if (null != window) {
                itemPopupImageIvIcon.tag = window
                itemPopupImageIvIcon.setOnClickListener(onClickListener)
            } else {
                itemPopupImageIvIcon.setOnClickListener(null)
            }
        }

    }

}
