/*
 * Renders a horizontal row of gift-contributor avatars for a mood's details page. setData replaces
 * the list, and onBindViewHolder passes each entry to the holder's onBind along with the adapter's
 * shared image options, border width and blank-space size. onBind sizes every view from that blank
 * space, shows a "send gift" slot for entries without a user, and adds a rank frame and coloured
 * border to the first three positions. Every row uses one click listener, which reads the user
 * stored in the row's tag to choose between the avatar callback and the hand-select callback.
 * setBlankSpace does not refresh rows, so call it before data is bound.
 */
package com.pelnoren.chunk.controller.adapter.mood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.CustomizeCircleImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.mood.contribution.MoodContributionUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class MoodDetailsPresentUserAvatarAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    /**
     * Layout sizes are recomputed on every bind rather than once per holder, because they depend
     * on mBlankSpace, which can change between binds.
     */
    inner class MoodDetailsChorusUserAvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivUserAvatarBg: ImageView = itemView.findViewById(R.id.ivUserAvatarBg)
        private val ivUserAvatar: CustomizeCircleImageView = itemView.findViewById(R.id.ivUserAvatar)
        private val btvName: BaseTextView = itemView.findViewById(R.id.btvName)
        private val btvContribution: BaseTextView = itemView.findViewById(R.id.btvContribution)
        private val btvSendGif: BaseTextView = itemView.findViewById(R.id.btvSendGif)
        private val ivUserAvatarGift: ImageView = itemView.findViewById(R.id.ivUserAvatarGift)

        fun onBind(
            position: Int,
            m: MoodContributionUserEntity,
            options: DisplayImageOptions,
            border: Int,
            mBlankSpace: Int,
            mOnBaseClickListener: OnBaseClickListener
        ) {
            // A null user leaves a null tag, and the click listener routes that to onHandSelClick
            // instead of onAvatarClick.
            itemView.tag = m.user
            itemView.setOnClickListener(mOnBaseClickListener)
            // Each side gets a quarter of the blank space, so mBlankSpace = 40 gives 10 px of
            // padding.
            btvName.setPadding(mBlankSpace / 4, 0, mBlankSpace / 4, 0)
            btvContribution.setPadding(mBlankSpace / 4, 0, mBlankSpace / 4, 0)
            //头像size 由留白宽度决定
            val ivUserAvatarLP = ivUserAvatar.layoutParams as ConstraintLayout.LayoutParams
            // The avatar diameter is twice the blank space: 40 gives 80x80 px, with a top margin
            // of 40 / 2.1 = 19.04, truncated to 19.
            ivUserAvatarLP.width = mBlankSpace * 2
            ivUserAvatarLP.height = ivUserAvatarLP.width
            ivUserAvatarLP.topMargin = (mBlankSpace / 2.1f).toInt()
            ivUserAvatar.requestLayout()
            val ivUserAvatarBgLP = ivUserAvatarBg.layoutParams as ConstraintLayout.LayoutParams
            //头像框size
            ivUserAvatarBgLP.width = mBlankSpace
            ivUserAvatarBgLP.height = mBlankSpace
            ivUserAvatarBgLP.rightMargin = (mBlankSpace / 2.5f).toInt()
            ivUserAvatarBg.requestLayout()

            val ivUserAvatarGiftLP = ivUserAvatarGift.layoutParams as ConstraintLayout.LayoutParams
            //礼物图标size
            ivUserAvatarGiftLP.width = (mBlankSpace * 0.75f).toInt()
            ivUserAvatarGiftLP.height = ivUserAvatarGiftLP.width
            ivUserAvatarGift.requestLayout()
            //设置头像圆角
            ivUserAvatar.setRadius(mBlankSpace.toFloat())
            if (m.user == null) {//为空时显示送礼
                ImageLoader.ins().displayImage("", ivUserAvatar)
                ivUserAvatar.setImageResource(R.drawable.circle_white_10)
                btvName.visibility = View.INVISIBLE
                btvContribution.visibility = View.INVISIBLE
                btvSendGif.visibility = View.VISIBLE
                ivUserAvatarGift.visibility = View.VISIBLE
            } else {
                // price!! means any entry that has a user must also carry a non-null price, or
                // binding throws.
                ImageLoader.ins().displayImage(
                    m.user!!.portrait,
                    ivUserAvatar,
                    options
                )
                btvName.text = m.user!!.nickname
                btvContribution.text =
                    NumberUtil.formatNumber(itemView.context, m.price!!)
                btvName.visibility = View.VISIBLE
                btvContribution.visibility = View.VISIBLE
                btvSendGif.visibility = View.GONE
                ivUserAvatarGift.visibility = View.GONE
            }
            // The else branch clears the frame and border so that a recycled holder does not keep
            // the styling of a top-three rank it showed earlier.
            when (position) {
                0 -> {
                    ivUserAvatarBg.visibility = View.VISIBLE
                    ivUserAvatarBg.setImageResource(R.drawable.feed_details_rank_img_1st)
                    ivUserAvatar.setBorderWidth(border.toFloat())
                    ivUserAvatar.setBorderColor(
                        ContextCompat.getColor(
                            ivUserAvatar.context,
                            R.color.color_ffdc68
                        )
                    )
                }
                1 -> {
                    ivUserAvatarBg.visibility = View.VISIBLE
                    ivUserAvatarBg.setImageResource(R.drawable.feed_details_rank_img_2nd)
                    ivUserAvatar.setBorderWidth(border.toFloat())
                    ivUserAvatar.setBorderColor(
                        ContextCompat.getColor(
                            ivUserAvatar.context,
                            R.color.color_c9e1ff
                        )
                    )
                }
                2 -> {
                    ivUserAvatarBg.visibility = View.VISIBLE
                    ivUserAvatarBg.setImageResource(R.drawable.feed_details_rank_img_3rd)
                    ivUserAvatar.setBorderWidth(border.toFloat())
                    ivUserAvatar.setBorderColor(
                        ContextCompat.getColor(
                            ivUserAvatar.context,
                            R.color.color_f6c88b
                        )
                    )
                }
                else -> {
                    ivUserAvatarBg.visibility = View.INVISIBLE
                    ivUserAvatarBg.setImageDrawable(null)
                    ivUserAvatar.setBorderWidth(0f)
                    ivUserAvatar.setBorderColor(0)
                }
            }
        }

    }

    /**
     * Built once and shared by all rows: a default placeholder drawable and a circle displayer for
     * loaded portraits.
     */
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.img_default_super)
        .displayer(
            CircleBitmapDisplayer()
        )
        .setDuplicateLoadUriToDisplay(false)
        .build()
    /**
     * Converted from 1.5 dp to pixels once, then applied only to the top three avatars.
     */
    private val border = DipPxConversion.dip2px(1.5f)
    /**
     * Stays 0 until setBlankSpace is called, and with 0 every computed width, height, margin and
     * padding is zero.
     */
    private var mBlankSpace = 0

    /**
     * Does not notify the adapter, so the new value only affects rows bound after this call.
     */
    fun setBlankSpace(mBlankSpace: Int) {
        this.mBlankSpace = mBlankSpace
    }

    private val mData = ArrayList<MoodContributionUserEntity>()
    /**
     * A null list is ignored and the current rows stay; otherwise the contents are replaced and
     * the previous size is passed to the base class's notify.
     */
    fun setData(mList: List<MoodContributionUserEntity>?) {
        if (mList != null) {
            val preCount = mData.size
            this.mData.clear()
            this.mData.addAll(mList)
            notify(preCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_mood_detail_present_user_avatar, parent, false)
        return MoodDetailsChorusUserAvatarViewHolder(view)
    }

    /**
     * The position indexes mData directly, so it must stay within the list that getItemCount
     * reported.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        (holder as? MoodDetailsChorusUserAvatarViewHolder)?.onBind(
            position,
            mData[position],
            options,
            border,
            mBlankSpace,
            mOnBaseClickListener
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * One instance serves every row, and the row is identified only by the clicked view's tag.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.tag
            // Any tag that is not a BaseUserEntity, including null, counts as the gift slot; if no
            // listener is set, both cases are dropped.
            if (tag != null && tag is BaseUserEntity)
                mOnItemChildClickListener?.onAvatarClick(tag)
            else
                mOnItemChildClickListener?.onHandSelClick()
        }
    }

    /**
     * The host implements this to open a contributor's profile or to start giving a gift from the
     * empty slot.
     */
    interface OnItemChildClickListener {
        fun onAvatarClick(baseUserEntity: BaseUserEntity?)
        fun onHandSelClick()
    }

    /**
     * Null until setOnItemChildClickListener is called; it is read on each click, so a later
     * assignment takes effect for rows already shown.
     */
    private var mOnItemChildClickListener: OnItemChildClickListener? = null

    fun setOnItemChildClickListener(mOnItemChildClickListener: OnItemChildClickListener) {
        this.mOnItemChildClickListener = mOnItemChildClickListener
    }


}
