/*
 * Shows a list of notices in a RecyclerView, with one of four row layouts per item. changeData
 * replaces the backing list. getItemViewType picks a row type from the item's reward flag,
 * VIP-expire flag and picture URL, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder hands the item to that holder's bindData, which stores the item as the clicked
 * view's tag and attaches one shared click listener. That listener reads the tag back and, by view
 * id, calls the IOnNoticeClickListener set through setIOnNoticeClickListener.
 */
package com.pelnoren.chunk.controller.adapter.notice

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.notice.NoticeDetailsInfo
import com.pelnoren.party.R

class OfficialNoticeAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setIOnNoticeClickListener is called, so until then clicks are read but go
     * nowhere.
     */
    private var mListener: IOnNoticeClickListener? = null
    /**
     * Built once, with a placeholder drawable, and shared by every picture row instead of being
     * rebuilt on each bind.
     */
    private val mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.notice_userprofile_placeholder_figure).build()
    /**
     * The only data source for counts, types and binding, and only changeData changes it.
     */
    private val mDatas = arrayListOf<NoticeDetailsInfo>()
    /**
     * One instance serves every clickable view, so the item must travel in the view's tag rather
     * than in a per-row closure.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null tag ends the click here, and a tag of any type other than NoticeDetailsInfo
            // would fail the cast.
            val info = v?.tag as NoticeDetailsInfo? ?: return
            // The view id picks the callback: the row root opens details, tv_receiveReward claims
            // a reward and tv_receiveRewardVip renews VIP.
            when (v?.id) {
                R.id.ll_itemRoot -> {
                    mListener?.onTurnDetail(info)
                }
                R.id.tv_receiveReward -> {
                    mListener?.onGetReward(info)
                }
                R.id.tv_receiveRewardVip -> {
                    mListener?.onRenewVip(info)
                }
            }
        }

    }

    fun setIOnNoticeClickListener(listener: IOnNoticeClickListener) {
        this.mListener = listener
    }

    /**
     * A null list leaves the current rows untouched, while an empty list clears them.
     */
    fun changeData(list: List<NoticeDetailsInfo>?) {
        list?.run {
            // The old count is read before clear() and passed to notify, since after the clear
            // itemCount would already be the new size.
            val sizeBefore = itemCount
            mDatas.clear()
            mDatas.addAll(this)
            notify(sizeBefore)
        }
    }

    /**
     * These values link getItemViewType to onCreateViewHolder, so each new constant needs a branch
     * in both.
     */
    companion object {
        private const val TYPE_PIC = 0
        private const val TYPE_TEXT = 1
        private const val TYPE_REWARD = 2
        private const val TYPE_VIP_EXPIRE = 3
    }


    /**
     * Any type outside the four constants falls through to a zero-sized DefaultHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_PIC -> viewHolder = PicViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice_pic, parent, false))
            TYPE_TEXT -> viewHolder = TextViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice_text, parent,false))
            TYPE_REWARD -> viewHolder = RewardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice_reward, parent,false))
            TYPE_VIP_EXPIRE -> viewHolder = VipExpireViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice_vip_expire, parent,false))
            else -> {
                // Unknown view types get an empty, zero-sized placeholder view
                viewHolder = DefaultHolder(View(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(0, 0)
                    tag = this@OfficialNoticeAdapter
                })
            }

        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Only the four typed holders are matched, so a DefaultHolder gets no data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PicViewHolder -> holder.bindData(mDatas[position], mOnBaseClickListener, mDisplayImageOptions)
            is TextViewHolder -> holder.bindData(mDatas[position], mOnBaseClickListener)
            is RewardViewHolder -> holder.bindData(mDatas[position], mOnBaseClickListener)
            is VipExpireViewHolder -> holder.bindData(mDatas[position], mOnBaseClickListener)

        }
    }

    /**
     * The checks run in order and the first match wins. An item with isRewardType true and a
     * non-empty pictureUrl becomes TYPE_REWARD, not TYPE_PIC. An item with neither flag and an
     * empty pictureUrl becomes TYPE_TEXT.
     */
    override fun getItemViewType(position: Int) = mDatas[position].run {
        when {
            this == null -> {
                TYPE_TEXT
            }
            this.isRewardType -> {
                TYPE_REWARD
            }
            this.isVipExpireType -> {
                TYPE_VIP_EXPIRE
            }
            !TextUtils.isEmpty(pictureUrl) -> {
                TYPE_PIC
            }
            else -> {
                TYPE_TEXT
            }
        }
    }

    /**
     * Row for notices with a picture: title, formatted publish time, image and intro text.
     */
    class PicViewHolder : RecyclerView.ViewHolder {

        private val ll_itemRoot: LinearLayout
        private val tv_name: BaseTextView
        private val tv_time: BaseTextView
        private val iv_image: ImageView
        private val tv_explain: BaseTextView

        constructor(itemView: View) : super(itemView) {
            ll_itemRoot = itemView.findViewById(R.id.ll_itemRoot)
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_time = itemView.findViewById(R.id.tv_time)
            iv_image = itemView.findViewById(R.id.iv_image)
            tv_explain = itemView.findViewById(R.id.tv_explain)
        }

        /**
         * The root's tag and listener are set even when data is null, and the shared listener then
         * returns early on the null tag.
         */
        fun bindData(data: NoticeDetailsInfo?, mOnBaseClickListener: OnBaseClickListener, mDisplayImageOptions: DisplayImageOptions) {
            ll_itemRoot.run {
                tag = data
                setOnClickListener(mOnBaseClickListener)
            }
            data?.run {
                tv_name.text = convertTitle()
                tv_time.text = TimeFormat.getCommonFormatTime2ByServer(publishTimeLong)
                val pictureUrl = pictureUrl
                // Keeps the URL on the image view under the R.id.iv_image key before the loader is
                // asked to fill it.
                iv_image.setTag(R.id.iv_image, pictureUrl)
                ImageLoader.ins().displayImage(pictureUrl, iv_image, mDisplayImageOptions)
                tv_explain.text = convertIntro()
            }
        }
    }

    /**
     * Row for plain notices: title, publish time and intro text, with no image.
     */
    class TextViewHolder : RecyclerView.ViewHolder {

        private val ll_itemRoot: LinearLayout
        private val tv_name: BaseTextView
        private val tv_time: BaseTextView
        private val tv_content: BaseTextView

        constructor(itemView: View) : super(itemView) {
            ll_itemRoot = itemView.findViewById(R.id.ll_itemRoot)
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_time = itemView.findViewById(R.id.tv_time)
            tv_content = itemView.findViewById(R.id.tv_content)
        }

        /**
         * Same tag-then-listener order as the picture row, so a click on a recycled row always
         * sees the item bound last.
         */
        fun bindData(data: NoticeDetailsInfo?, mOnBaseClickListener: OnBaseClickListener) {
            ll_itemRoot.run {
                tag = data
                setOnClickListener(mOnBaseClickListener)
            }
            data?.run {
                tv_name.text = convertTitle()
                tv_time.text = TimeFormat.getCommonFormatTime2ByServer(publishTimeLong)
                tv_content.text = convertIntro()
            }
        }
    }

    /**
     * Row for reward notices, with a button whose look and click depend on canReceive().
     */
    private class RewardViewHolder : RecyclerView.ViewHolder {

        private val ll_itemRoot: LinearLayout
        private val tv_name: BaseTextView
        private val tv_time: BaseTextView
        private val tv_content: BaseTextView
        private val tv_receiveReward: BaseTextView
        /**
         * Holds the result of the last canReceive() call for the bound item.
         */
        private var canReceive = false

        constructor(itemView: View) : super(itemView) {
            ll_itemRoot = itemView.findViewById(R.id.ll_itemRoot)
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_time = itemView.findViewById(R.id.tv_time)
            tv_content = itemView.findViewById(R.id.tv_content)
            tv_receiveReward = itemView.findViewById(R.id.tv_receiveReward)
        }

        /**
         * Only reached for items where isRewardType is true, because getItemViewType checks that
         * flag first.
         */
        fun bindData(data: NoticeDetailsInfo?, mOnBaseClickListener: OnBaseClickListener) {
            ll_itemRoot.run {
                tag = data
                setOnClickListener(mOnBaseClickListener)
            }
            data?.run {
                tv_name.text = convertTitle()
                tv_time.text = TimeFormat.getCommonFormatTime2ByServer(publishTimeLong)
                tv_content.text = convertIntro()
                canReceive = canReceive()
                tv_receiveReward.run {
                    val context = this.context
                    if (canReceive) {
                        // A reward item that also has isVipExpireType set shows the renew label.
                        // Its click still goes through tv_receiveReward, so it calls onGetReward.
                        text = context.getString(if (isVipExpireType) R.string.renew else R.string.receiveReward)
                        setTextColor(ContextCompat.getColor(context, R.color.yc_red))
                        setBackgroundResource(R.drawable.shape_receivebtnheight_corner_ffffffff_solid_1dp_red_stroke)
                        setTag(data)
                        setOnClickListener(mOnBaseClickListener)
                    } else {
                        text = context.getString(R.string.receivedReward)
                        setTextColor(ContextCompat.getColor(context, R.color.yc_20b))
                        setBackgroundResource(R.drawable.shape_solid_white_stroke_20b_1dp_radius_25dp)
                        // Clearing both tag and listener leaves the button inert for claimed
                        // rewards. It also drops any listener left from an earlier item this
                        // recycled holder showed.
                        setTag(null)
                        setOnClickListener(null)
                    }
                }
            }
        }
    }

    /**
     * Row for VIP-expiry notices. Its button has its own id, so the shared listener sends its
     * clicks to onRenewVip.
     */
    private class VipExpireViewHolder : RecyclerView.ViewHolder {

        private val ll_itemRoot: LinearLayout
        private val tv_name: BaseTextView
        private val tv_time: BaseTextView
        private val tv_content: BaseTextView
        private val tv_receiveRewardVip: BaseTextView
        private var canReceive = false

        constructor(itemView: View) : super(itemView) {
            ll_itemRoot = itemView.findViewById(R.id.ll_itemRoot)
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_time = itemView.findViewById(R.id.tv_time)
            tv_content = itemView.findViewById(R.id.tv_content)
            tv_receiveRewardVip = itemView.findViewById(R.id.tv_receiveRewardVip)
        }

        /**
         * Only items with isRewardType false and isVipExpireType true reach this holder.
         */
        fun bindData(data: NoticeDetailsInfo?, mOnBaseClickListener: OnBaseClickListener) {
            ll_itemRoot.run {
                tag = data
                setOnClickListener(mOnBaseClickListener)
            }
            data?.run {
                tv_name.text = convertTitle()
                tv_time.text = TimeFormat.getCommonFormatTime2ByServer(publishTimeLong)
                tv_content.text = convertIntro()
                canReceive = canReceive()
                tv_receiveRewardVip.run {
                    val context = this.context
                    if (canReceive) {
                        // Because isVipExpireType is always true here, this branch always shows
                        // the renew label.
                        text = context.getString(if (isVipExpireType) R.string.renew else R.string.receiveReward)
                        setTextColor(ContextCompat.getColor(context, R.color.yc_red))
                        setBackgroundResource(R.drawable.shape_receivebtnheight_corner_ffffffff_solid_1dp_red_stroke)
                        setTag(data)
                        setOnClickListener(mOnBaseClickListener)
                    } else {
                        text = context.getString(R.string.receivedReward)
                        setTextColor(ContextCompat.getColor(context, R.color.yc_20b))
                        setBackgroundResource(R.drawable.shape_solid_white_stroke_20b_1dp_radius_25dp)
                        // As in the reward row, a cleared tag and listener stop a recycled button
                        // from acting on an earlier item.
                        setTag(null)
                        setOnClickListener(null)
                    }
                }
            }
        }
    }

    /**
     * Holds the zero-sized placeholder view for unknown types. onBindViewHolder has no branch for
     * it, so its bindData is never called.
     */
    private class DefaultHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(data: NoticeDetailsInfo?) {
        }

    }

    /**
     * Each callback gets the item taken from the clicked view's tag, picked by view id in the
     * shared listener.
     */
    interface IOnNoticeClickListener {
        fun onGetReward(tag: NoticeDetailsInfo?)
        fun onTurnDetail(bean: NoticeDetailsInfo?)
        fun onRenewVip(info: NoticeDetailsInfo?)
    }
}
