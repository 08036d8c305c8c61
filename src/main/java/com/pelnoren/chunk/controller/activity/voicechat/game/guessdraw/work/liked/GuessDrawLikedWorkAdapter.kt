/*
 * Shows a list of liked drawing-guess works in a RecyclerView, keeping the rows in one list that
 * setData replaces and addData appends to. Each row shows a work picture, title, author avatar and
 * nickname, and a like count that appears only at one like or more. During binding, the work
 * picture and the avatar each store their entity in the tag_0 view tag. One shared click listener
 * reads that tag back and calls iLikedWorkListener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work.liked

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.guess.GuessDrawLikedWorksEntity.LikedWorksEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class GuessDrawLikedWorkAdapter : LoadMoreAdapter<GuessDrawLikedWorkAdapter.LikedWorkViewHolder>() {
    /**
     * Holds every row, and the item count is its size, so each change to it must be paired with a
     * matching notify call.
     */
    private val mDatas = mutableListOf<LikedWorksEntity>()

    fun setData(list: List<LikedWorksEntity>) {
        // The count is read before clearing, so notify receives the old row count rather than the
        // new one.
        val count = itemCount
        mDatas.clear()
        mDatas.addAll(list)
        notify(count)
    }

    /**
     * Returns the likeTime of the last row, or 0 when there are no rows; requestWorks in the model
     * treats 0 as a request without an offset.
     */
    fun getCurrentLastTime(): Long {
        return if (mDatas.isNotEmpty()) mDatas.last().likeTime else 0L
    }

    fun addData(list: List<LikedWorksEntity>) {
        // An empty page is ignored; otherwise rows are inserted after the old end, e.g. 20 held
        // plus 10 new gives notifyItemRangeInserted(20, 10).
        if (list.isNotEmpty()) {
            val count = mDatas.size
            mDatas.addAll(list)
            notifyItemRangeInserted(count, list.size)
        }
    }

    /**
     * Gives null for any position outside the list, and onBindViewHolder then leaves the holder
     * unbound.
     */
    private fun getItemData(position: Int): LikedWorksEntity? {
        return if (mDatas.isNotEmpty() && position in mDatas.indices) mDatas[position] else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikedWorkViewHolder {
        return LikedWorkViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_guess_draw_liked, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: LikedWorkViewHolder, position: Int) {
        getItemData(position)?.let {
            holder.bindData(it)
        }
    }

    /**
     * Work pictures use the default_load placeholder and corners rounded by 15 dp, converted to
     * pixels once on first use.
     */
    private val mImageDisplay by lazy {
        LoadImageUtils.getBuilder(R.drawable.default_load).displayer(
            RoundedBitmapDisplayer(DipPxConversion.dip2px(15f))
        ).build()
    }
    private val mHeaderImageDisplay by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(true).build()
    }

    /**
     * Views are looked up lazily, but the init block touches the picture and avatar at once to
     * attach the adapter's shared click listener.
     */
    inner class LikedWorkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mIvAvatar by lazy { itemView.findViewById<ImageView>(R.id.iv_avatar) }
        private val mTvNickName by lazy { itemView.findViewById<BaseTextView>(R.id.tv_nick_name) }
        private val mIvWorkPic by lazy { itemView.findViewById<ImageView>(R.id.iv_work_pic) }
        private val mTvLikeNum by lazy { itemView.findViewById<BaseTextView>(R.id.tv_like_num) }
        private val mTvWorkTitle by lazy { itemView.findViewById<BaseTextView>(R.id.tv_work_title) }
        private val mViewBottomShadow by lazy { itemView.findViewById<View>(R.id.view_bottom_shadow) }
        init {
            mIvWorkPic.setOnClickListener(mClickListener)
            mIvAvatar.setOnClickListener(mClickListener)
        }


        fun bindData(itemData: LikedWorksEntity) {
            // The entity is kept on the picture view so the click listener can pass it back
            // without looking up a position.
            mIvWorkPic.setTag(R.id.tag_0, itemData)
            mTvWorkTitle.text = itemData.word
            ImageLoader.ins().displayImage(itemData.url, mIvWorkPic, mImageDisplay)
            val user = itemData.user
            // Without a user the avatar tag, nickname and portrait are cleared so a recycled row
            // shows nothing from its previous item.
            if (user != null) {
                mIvAvatar.also {
                    it.setTag(R.id.tag_0, user)
                }
                mTvNickName.text = user.nickname
                ImageLoader.ins().displayImage(user.portrait, mIvAvatar, mHeaderImageDisplay)
            } else {
                mIvAvatar.setTag(R.id.tag_0, null)
                mTvNickName.text = ""
                ImageLoader.ins().displayImage("", mIvAvatar, mHeaderImageDisplay)
            }
            // INVISIBLE rather than GONE keeps the count's space in the layout; with zero likes
            // the text is still set but hidden.
            val show = itemData.like >= 1
            mTvLikeNum.visibility = if (show) View.VISIBLE else View.INVISIBLE
            mViewBottomShadow.visibility = if (show) View.VISIBLE else View.INVISIBLE
            val number = NumberUtil.formatNumber(mTvLikeNum.context, itemData.like)
            mTvLikeNum.text = mTvLikeNum.context.getString(R.string.guess_draw_liked_count, number)
        }
    }

    /**
     * Dispatches by view id and acts only when the tag has the expected type, so an avatar whose
     * tag was cleared for a row without a user does nothing.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val id = v?.id
            val tag = v?.getTag(R.id.tag_0)
            when (id) {
                R.id.iv_work_pic -> if (tag is LikedWorksEntity) {
                    iLikedWorkListener?.onClickWork(tag)
                }
                R.id.iv_avatar -> {
                    if (tag is BaseUserEntity) iLikedWorkListener?.onOpenUserInfo(tag)
                }
            }
        }
    }


    /**
     * Receives work and avatar clicks; while it is null, clicks are dropped.
     */
    public var iLikedWorkListener: ILikedWorkListener? = null
    interface ILikedWorkListener {
        fun onClickWork(itemData: LikedWorksEntity)
        fun onOpenUserInfo(user: BaseUserEntity)
    }
}
