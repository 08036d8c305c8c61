/*
 * Displays a ranked list of fan contributors, with each row showing rank, circular avatar,
 * nickname and formatted contribution total. The top three rows get medal backgrounds and coloured
 * avatar borders. setData replaces the list, addData appends a page, and hasData checks whether a
 * user id is already listed. Each holder gets one shared click listener at creation. Binding
 * stores the entity on the row and the user on the avatar under R.id.tag_0, and the listener reads
 * those tags to call toFansContributionDetail or onOpenUserPanel.
 */
package com.pelnoren.chunk.controller.adapter.mood.rank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.IconTextView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.mood.contribution.MoodContributionUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.util.ArrayList

class FansContributionRankAdapter : LoadMoreAdapter<FansContributionRankAdapter.MoodRankViewHolder>() {

    /**
     * Read on each click, so it can be set or replaced after rows are bound; while it is null,
     * clicks do nothing.
     */
    private var mListener: IFansContributionListener? = null
    private val rankMoodList: MutableList<MoodContributionUserEntity> = ArrayList()
    /**
     * Built once and shared by every holder: a default head image, exact scaling and circular
     * cropping.
     */
    private val options =
        LoadImageUtils.getBuilder(R.drawable.public_default_head).imageScaleType(ImageScaleType.EXACTLY)
            .displayer(CircleBitmapDisplayer())
            .build()
    /**
     * Avatar border width for the top three ranks, 1.5 dp converted to pixels once.
     */
    private val dp1_5 = DipPxConversion.dip2px(1.5f)

    /**
     * onBaseClickListener is declared further down but initialised during construction, so it
     * exists before any holder is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodRankViewHolder {
        return MoodRankViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.fans_contribution_rank_item, parent, false),
            onBaseClickListener, options
        )
    }

    override fun onBindViewHolder(holder: MoodRankViewHolder, position: Int) {
        // Medal styling depends only on position, so whichever entities sit at positions 0 to 2
        // are shown as first to third.
        holder.bindData(getItem(position), position, dp1_5)
    }

    /**
     * Out-of-range positions yield null, and bindData then returns without touching the row.
     */
    private fun getItem(position: Int): MoodContributionUserEntity? {
        return if (position in rankMoodList.indices) {
            rankMoodList[position]
        } else null
    }

    override fun getItemCount(): Int {
        return rankMoodList.size
    }

    fun setData(list: List<MoodContributionUserEntity>?) {
        // Captured before clearing, so notify receives the size the list had before replacement.
        val oldCount = itemCount
        var isNotify = false
        // isNotify stays false only when the list was empty and nothing is added. For example, an
        // empty adapter given null sends no notification, while a filled adapter given null is
        // cleared and notified.
        if (rankMoodList.size > 0) {
            rankMoodList.clear()
            isNotify = true
        }
        if (!CollectionUtils.isEmpty(list)) {
            // addAll copies the elements into the adapter's own list, so later changes to the
            // caller's list do not alter the rows.
            rankMoodList.addAll(list!!)
            isNotify = true

        }
        if (isNotify) {
            notify(oldCount)
        }
    }

    fun addData(list: List<MoodContributionUserEntity>) {
        val oldSize = rankMoodList.size
        var isNotify = false
        if (!CollectionUtils.isEmpty(list)) {
            rankMoodList.addAll(list)
            isNotify = true

        }
        if (isNotify) {
            // New rows are reported as inserted after the old end. For example, 20 existing rows
            // plus a page of 10 notifies positions 20 to 29 and leaves the bound rows alone.
            notifyItemRangeInserted(oldSize, list.size)
        }
    }

    /**
     * Linear scan over every entry; entries whose user is null never match.
     */
    fun hasData(userId: String): Boolean {
        for (entity in rankMoodList) {

            if (userId == entity?.user?.userIdString)
                return true
        }
        return false
    }

    fun setListener(mListener: IFansContributionListener?) {
        this.mListener = mListener
    }

    private val onBaseClickListener = object : OnBaseClickListener() {
        // One listener serves both views: a row tap asks for the contributor's detail, and an
        // avatar tap asks for the user panel.
        override fun onBaseClick(v: View) {
            when (v.id) {
                R.id.rootView -> {
                    val tag = v.getTag(R.id.tag_0)
                    // The row tag is the contribution entity, and only an entity with a non-null
                    // user triggers the detail callback.
                    if (tag is MoodContributionUserEntity) {
                        val user = tag.user
                        if (mListener != null && user != null) {
                            mListener!!.toFansContributionDetail(user.userIdString)
                        }
                    }
                }
                R.id.imgUserAvatar -> {
                    val tag = v.getTag(R.id.tag_0)
                    // bindData clears the avatar tag for rows without a user, so tapping such an
                    // avatar does nothing.
                    if (tag is BaseUserEntity) {
                        if (mListener != null) {
                            mListener!!.onOpenUserPanel(tag)
                        }
                    }
                }
            }
        }
    }

    interface IFansContributionListener {
        fun toFansContributionDetail(userId: String)

        fun onOpenUserPanel(userEntity: BaseUserEntity)
    }

    class MoodRankViewHolder(
        itemView: View,
        clickListener: OnBaseClickListener?,
        options: DisplayImageOptions
    ) :
        RecyclerView.ViewHolder(itemView) {
        private val rootView: View
        private val imgUserAvatarBg: ImageView
        private val imgUserAvatar: CircleImageView
        private val tvRankingNum: BaseTextView
        private val tvTotalCharm: BaseTextView
        private val nickname: IconTextView
        private val context: Context
        private val mOptions: DisplayImageOptions

        /**
         * Click listeners are attached once per holder rather than on every bind; the tags written
         * in bindData tell the shared listener which item a view belongs to.
         */
        init {
            rootView = itemView.findViewById(R.id.rootView)
            imgUserAvatarBg = itemView.findViewById(R.id.imgUserAvatarBg)
            imgUserAvatar = itemView.findViewById(R.id.imgUserAvatar)
            imgUserAvatar.setOnClickListener(clickListener)
            tvRankingNum = itemView.findViewById(R.id.tvRankingNum)
            tvTotalCharm = itemView.findViewById(R.id.tvTotalCharm)
            nickname = itemView.findViewById(R.id.nickname)
            context = itemView.context
            rootView.setOnClickListener(clickListener)
            mOptions = options
        }

        fun bindData(info: MoodContributionUserEntity?, position: Int, dp1_5: Int) {
            if (info == null) return
            // Every branch sets background visibility, border colour, border width and rank
            // colour, so a recycled view keeps no top-three styling. A view shown at position 0
            // and rebound at position 5 has its medal hidden and border width set to 0.
            when (position) {
                0 -> {
                    imgUserAvatarBg.setImageResource(R.drawable.feed_details_rank_img_1st)
                    imgUserAvatarBg.visibility = View.VISIBLE
                    imgUserAvatar.borderColor = ContextCompat.getColor(context, R.color.color_ffdc68)
                    imgUserAvatar.borderWidth = dp1_5
                    tvRankingNum.setTextColor(ContextCompat.getColor(context, R.color.color_ffd64e))

                }
                1 -> {
                    imgUserAvatarBg.setImageResource(R.drawable.feed_details_rank_img_2nd)
                    imgUserAvatarBg.visibility = View.VISIBLE
                    imgUserAvatar.borderColor = ContextCompat.getColor(context, R.color.color_c9e1ff)
                    imgUserAvatar.borderWidth = dp1_5
                    tvRankingNum.setTextColor(ContextCompat.getColor(context, R.color.color_9bc7ff))

                }
                2 -> {
                    imgUserAvatarBg.setImageResource(R.drawable.feed_details_rank_img_3rd)
                    imgUserAvatarBg.visibility = View.VISIBLE
                    imgUserAvatar.borderColor = ContextCompat.getColor(context, R.color.color_f6c88b)
                    imgUserAvatar.borderWidth = dp1_5
                    tvRankingNum.setTextColor(ContextCompat.getColor(context, R.color.color_d8953b))
                }
                else -> {
                    imgUserAvatarBg.visibility = View.GONE
                    imgUserAvatar.borderColor = ContextCompat.getColor(context, R.color.transparent)
                    imgUserAvatar.borderWidth = 0
                    tvRankingNum.setTextColor(ContextCompat.getColor(context, R.color.yc_50b))
                }
            }
            rootView.setTag(R.id.tag_0, info)
            // The displayed rank is one-based: position 0 shows "1".
            tvRankingNum.text = (position + 1).toString()
            val user = info.user
            // With no user, the avatar, its tag and the nickname are reset so this recycled view
            // shows nothing from an earlier bind.
            if (user != null) {
                imgUserAvatar.setTag(R.id.tag_0, user)
                ImageLoader.ins().displayImage(user.portrait, imgUserAvatar, mOptions)
                nickname.setText(user.nickname, false)
            } else {
                imgUserAvatar.setTag(R.id.tag_0, null)
                ImageLoader.ins().displayImage(null, imgUserAvatar, mOptions)
                nickname.setText("", false)
            }
            val price = info.price
            // A null price clears the total; otherwise it is truncated to a whole
            // number before formatting.
            price?.run {
                tvTotalCharm.text = NumberUtil.formatNumber(tvTotalCharm.context, price.toLong())
            }
            if (price == null) {
                tvTotalCharm.text = ""
            }
        }
    }
}
