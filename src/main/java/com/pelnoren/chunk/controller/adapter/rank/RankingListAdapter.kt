/*
 * Shows ranked users in a RecyclerView, giving each one a rank image or number, a round portrait,
 * a level, a nickname and a consumed count. setData swaps in a new list and redraws every row.
 * onBindViewHolder looks up each row by position and hands it to ItemViewHolder.bindDta. An icon
 * drawable is built once, cached by the adapter and given to every holder it creates. Portrait
 * taps go through a single listener that reads the bound user from the view's tag and forwards it
 * to the RankingListAdapterListener, if one is set.
 */
package com.pelnoren.chunk.controller.adapter.rank

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.DetailedPresentRankUserEntity
import com.pelnoren.party.R

/**
 * 排行榜的adapter
 */
class RankingListAdapter : RecyclerView.Adapter<RankingListAdapter.ItemViewHolder>() {
    /**
     * This is cached after the first successful build in buildSongquizBeginnerIcon and reused for
     * every later holder.
     */
    private var mSongquizBeginnerIcon: Drawable? = null
    private var onItemClickListener: RankingListAdapterListener? = null

    fun setOnItemClickListener(l: RankingListAdapterListener) {
        this.onItemClickListener = l
    }

    /**
     * This is lazy and shared by all holders, and the circle displayer crops each portrait round.
     */
    private val mOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(CircleBitmapDisplayer()).build()
    }

    private val datalist: MutableList<DetailedPresentRankUserEntity> = ArrayList()
    fun setData(list: List<DetailedPresentRankUserEntity>) {
        // An empty list is ignored and the old rows stay; any other list replaces them all, of
        // whatever length.
        if (list.isNotEmpty()) {
            datalist.clear()
            datalist.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rank_list_item, parent, false)
        val songquizBeginnerIcon = buildSongquizBeginnerIcon(parent.context)
        return ItemViewHolder(itemView, songquizBeginnerIcon)
    }

    /**
     * A single instance serves every holder, so the user it reports depends only on the tag set in
     * bindDta.
     */
    private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                val bean = v.tag
                if (bean is DetailedPresentRankUserEntity) {
                    onItemClickListener?.onUserClicked(bean)
                }
            }
        }
    }

    inner class ItemViewHolder(view: View, private val songquizBeginnerIcon: Drawable?) : RecyclerView.ViewHolder(view) {
        private val img_num: ImageView = view.findViewById(R.id.img_num)
        private val tv_num: BaseTextView = view.findViewById(R.id.tv_num)
        private val ranking_list_head_img: ImageView = view.findViewById(R.id.ranking_list_head_img)
        private val userLevelView: UserLevelView = view.findViewById(R.id.userLevelView)
        private val icv_nickname: NicknameView = view.findViewById(R.id.icv_nickname)
        private val ranking_list_kdnum_tv: BaseTextView = view.findViewById(R.id.ranking_list_kdnum_tv)

        /**
         * A null bean leaves the row's views exactly as they were; getOrNull gives one for a
         * position past the end of the list.
         */
        fun bindDta(bean: DetailedPresentRankUserEntity?, position: Int) {
            if (bean != null) {
                ranking_list_head_img.tag = bean
                ImageLoader.ins().displayImage(bean.portrait, ranking_list_head_img, mOptions)
                userLevelView.setUserLevel(bean.level)
                ranking_list_kdnum_tv.text = bean.consumedKdNum.toString()
                icv_nickname.setNickname(bean)
                // Both rank views are hidden first, so a recycled holder does not keep the view
                // its previous position used.
                img_num.visibility = View.GONE
                tv_num.visibility = View.GONE
                if (position >= 3) {
                    // Text ranks are one-based: position 3 shows "4" and position 9 shows "10".
                    tv_num.text = "" + (position + 1)
                    tv_num.visibility = View.VISIBLE
                } else {
                    img_num.visibility = View.VISIBLE
                    // Positions 0 to 2 get image badges instead of text. The else branch is not
                    // reached here, because position is below 3 in this branch.
                    when (position) {
                        0 -> img_num.setImageResource(R.drawable.chatroom_icn_ranking_01)
                        1 -> img_num.setImageResource(R.drawable.chatroom_icn_ranking_02)
                        2 -> img_num.setImageResource(R.drawable.chatroom_icn_ranking_03)
                        else -> {
                        }
                    }
                }
            }
        }

        init {
            tv_num.setTypeface(Typeface.createFromAsset(tv_num.context.assets, "fonts/Kelson Sans Bold.ttf"))
            // The listener is set once per holder, and the tag rewritten in bindDta keeps the
            // reported user current.
            ranking_list_head_img.setOnClickListener(clickListener)
        }
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindDta(datalist.getOrNull(position), position)
    }

    private fun buildSongquizBeginnerIcon(context: Context?): Drawable? {
        // When context is null this returns null without caching anything, so a later call that
        // has a context still builds the icon. The bounds are a 16 dp square, converted to pixels.
        if (mSongquizBeginnerIcon == null && context != null) {
            mSongquizBeginnerIcon = ContextCompat.getDrawable(context, R.drawable.public_icn_tiro_seedling)
            mSongquizBeginnerIcon?.setBounds(0, 0, DipPxConversion.dip2px(16f), DipPxConversion.dip2px(16f))
        }
        return mSongquizBeginnerIcon
    }

    /**
     * adapter的监听
     */
    interface RankingListAdapterListener {
        fun onUserClicked(user: DetailedPresentRankUserEntity)
    }
}
