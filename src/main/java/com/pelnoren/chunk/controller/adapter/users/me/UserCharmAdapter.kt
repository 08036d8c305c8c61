/*
 * Shows a list of charm levels, each a threshold with up to two privilege badges, and marks which
 * levels the current user has reached. mCharmNum is the reached threshold, and it is worked out
 * only inside setData by getCurrentPosition. So setCurrentUserCharm has to come first, and onBind
 * then compares every row against both values. Each bound badge image and title carries its
 * reached flag and privilege entity as view tags. One shared click listener reads these back and
 * passes them to the registered OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.users.me

import android.graphics.Typeface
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
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.user.DecorationConfig
import com.pelnoren.chunk.model.user.charm.CharmCharmsEntity
import com.pelnoren.chunk.model.user.charm.CharmPrivilegeInfoEntity
import com.pelnoren.party.R

class UserCharmAdapter : BaseRecyclerViewAdapter<UserCharmAdapter.UserCharmViewHolder>() {
    /**
     * Pixel sizes for 10, 28 and 100 dp, converted once on first use and reused by onBind for the
     * badge margins and the title width cap.
     */
    private val dp10: Int by lazy {
        DipPxConversion.dip2px(10f)
    }
    private val dp28: Int by lazy {
        DipPxConversion.dip2px(28f)
    }
    private val dp100: Int by lazy {
        DipPxConversion.dip2px(100f)
    }
    /**
     * Starts at 0, so until setCurrentUserCharm is called only entries whose charm is 0 or below
     * count as reached.
     */
    private var mCurrentUserCharm: Long = 0L  //当前用户魅力值
    /**
     * Charm of the entry treated as the user's current level; onBind highlights the row whose
     * charm equals it and marks rows below it as reached. Only getCurrentPosition assigns it.
     */
    private var mCharmNum: Long = 0L
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                val isLock = v.getTag(R.id.tag_0)
                val mCharmPrivilegeInfoEntity = v.getTag(R.id.tag_1)
                // Both tags must be present with the expected types, so an untagged view is
                // ignored; nothing happens either when no OnItemClickListener is set.
                if (isLock is Boolean && mCharmPrivilegeInfoEntity is CharmPrivilegeInfoEntity) {
                    mOnItemClickListener?.onItemClick(isLock, mCharmPrivilegeInfoEntity)
                }
            }
        }
    }
    /**
     * Built once on first use and shared by every badge image load in onBind.
     */
    private val options: DisplayImageOptions by lazy {
        LoadImageUtils
                .getBuilder(R.drawable.mood_pic_default)
                .setDuplicateLoadUriToDisplay(false)
                .considerExifParams(true)
                .build()
    }
    /**
     * Item点击事件
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener?) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    /**
     * Only stores the value; mCharmNum is not recomputed here, so call this before setData or the
     * highlighted row keeps reflecting the old charm.
     */
    fun setCurrentUserCharm(mCurrentUserCharm: Long) {
        this.mCurrentUserCharm = mCurrentUserCharm
    }

    interface OnItemClickListener {
        fun onItemClick(isLock: Boolean, mCharmPrivilegeInfoEntity: CharmPrivilegeInfoEntity)
    }

    /**
     * 数据集
     */
    private val mData: MutableList<CharmCharmsEntity> by lazy {
        ArrayList<CharmCharmsEntity>()
    }

    /**
     * Replaces the whole list, and a null or empty argument leaves the adapter empty. The old
     * count is captured before clearing and handed to notify, and getCurrentPosition then
     * recomputes mCharmNum for the new entries.
     */
    fun setData(mCharmCharmsEntities: ArrayList<CharmCharmsEntity>?) {
        val beforeItemCount = itemCount
        mData.clear()
        if (mCharmCharmsEntities != null && mCharmCharmsEntities.size > 0) {
            mData.addAll(mCharmCharmsEntities)
        }
        notify(beforeItemCount)
        getCurrentPosition()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserCharmViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_charm_level_view, parent, false)
        return UserCharmViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserCharmViewHolder, position: Int) {
        holder.onBind(mData[position], mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }


    /** 找到当前勋章  */
    private fun getCurrentPosition() {
        // With no entries mCharmNum keeps its previous value, which no row will read.
        if (mData.size == 0) {
            return
        }
        // Walks from the end, so mCharmNum becomes the charm of the last entry in list order whose
        // charm is at or below mCurrentUserCharm. For thresholds 0, 100, 500 and a current charm
        // of 320, it picks 100. If no entry qualifies, mCharmNum is below every entry.
        mCharmNum = Long.MIN_VALUE
        // Throws if an entry visited before a match has a null charm, because of the !! on charm.
        for (i in mData.indices.reversed()) {
            if (mCurrentUserCharm >= mData[i].charm!!) {
                mCharmNum = mData[i].charm!!
                break
            }
        }
    }

    /**
     * Inner so that onBind can read the adapter's mCurrentUserCharm, mCharmNum, dp sizes and image
     * options.
     */
    inner class UserCharmViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val charmLevelTitle: BaseTextView =
            itemView.findViewById(R.id.charmLevelTitle) as BaseTextView
        private val charmLevelImg1: ImageView =
            itemView.findViewById(R.id.charmLevelImg1) as ImageView
        private val charmLevelText1: BaseTextView =
            itemView.findViewById(R.id.charmLevelText1) as BaseTextView
        private val charmLevelImg2: ImageView =
            itemView.findViewById(R.id.charmLevelImg2) as ImageView
        private val charmLevelText2: BaseTextView =
            itemView.findViewById(R.id.charmLevelText2) as BaseTextView
        private val charmLevelLock: ImageView =
            itemView.findViewById(R.id.charmLevelLock) as ImageView
        private val charmLevelTag1: BaseTextView =
            itemView.findViewById(R.id.charmLevelTag1) as BaseTextView
        private val charmLevelTag2: BaseTextView =
            itemView.findViewById(R.id.charmLevelTag2) as BaseTextView

        /**
         * Every branch sets visibility, margins and width explicitly, because a recycled holder
         * keeps whatever an earlier row set on these views.
         */
        fun onBind(mCharmCharmsEntity: CharmCharmsEntity?, mOnBaseClickListener: OnBaseClickListener) {
            mCharmCharmsEntity?.let {
                charmLevelTitle.text = NumberUtil.formatNumber(itemView.context, mCharmCharmsEntity.charm!!)
                charmLevelTitle.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                // True when the user's charm has reached this entry's threshold; it is passed
                // unchanged to the click listener through tag_0. With a current charm of 320 it is
                // true for 100 and false for 500.
                val isLock = mCurrentUserCharm >= mCharmCharmsEntity.charm!!
                // With thresholds 0, 100, 500 and mCharmNum 100, the 100 row gets the ok icon in
                // color_bc4dfd. The 0 row gets the ok icon in yc_80b, and the 500 row gets the
                // locking icon in yc_50b.
                if (mCharmNum == mCharmCharmsEntity.charm!!) {
                    charmLevelLock.setImageResource(R.drawable.me_charm_ok)
                    charmLevelTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_bc4dfd))
                } else if (mCharmNum > mCharmCharmsEntity.charm!!) {
                    charmLevelLock.setImageResource(R.drawable.me_charm_ok)
                    charmLevelTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.yc_80b))
                } else {
                    charmLevelLock.setImageResource(R.drawable.me_level_locking)
                    charmLevelTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.yc_50b))
                }

                val viewLp1 = charmLevelImg1.layoutParams as ConstraintLayout.LayoutParams
                val textLp1 = charmLevelText1.layoutParams as ConstraintLayout.LayoutParams

                val mPrivilegeInfo = mCharmCharmsEntity.privilegeInfo
                // With no privileges both badge slots and their tags are hidden and the loop below
                // is skipped.
                if (mPrivilegeInfo == null || mPrivilegeInfo.size <= 0) {
                    charmLevelImg1.visibility = View.GONE
                    charmLevelImg2.visibility = View.GONE
                    charmLevelText1.visibility = View.GONE
                    charmLevelText2.visibility = View.GONE
                    charmLevelTag1.visibility = View.GONE
                    charmLevelTag2.visibility = View.GONE
                } else {
                    when {
                    //只有一个勋章
                        mPrivilegeInfo.size == 1 -> {
                            // A single badge takes the first slot with a 28dp end margin on the
                            // image, 10dp on each side of its title and no width cap.
                            charmLevelImg1.visibility = View.VISIBLE
                            charmLevelText1.visibility = View.VISIBLE
                            charmLevelTag1.visibility = View.VISIBLE
                            charmLevelImg2.visibility = View.GONE
                            charmLevelText2.visibility = View.GONE
                            charmLevelTag2.visibility = View.GONE
                            viewLp1.marginEnd = dp28
                            textLp1.marginStart = dp10
                            textLp1.marginEnd = dp10
                            // Lifts the 100dp cap that a recycled two-badge row may have left on
                            // this title.
                            charmLevelText1.maxWidth = Integer.MAX_VALUE
                        }
                    //有两个勋章
                        mPrivilegeInfo.size >= 2 -> {
                            // Two or more badges fill both slots, so the first title loses its
                            // margins and is capped at 100dp to leave room for the second.
                            charmLevelImg1.visibility = View.VISIBLE
                            charmLevelText1.visibility = View.VISIBLE
                            charmLevelTag1.visibility = View.VISIBLE
                            charmLevelImg2.visibility = View.VISIBLE
                            charmLevelText2.visibility = View.VISIBLE
                            charmLevelTag2.visibility = View.VISIBLE
                            viewLp1.marginEnd = 0
                            textLp1.marginStart = 0
                            textLp1.marginEnd = 0
                            charmLevelText1.maxWidth = dp100
                        }
                    }
                    // Margins were changed on the existing layout params in place, so these views
                    // have to be asked to lay out again.
                    charmLevelImg1.requestLayout()
                    charmLevelText1.requestLayout()

                    (0 until mPrivilegeInfo.size).forEach { i ->
                        when (i) {
                            // Index 0 fills the first slot and every later index fills the second.
                            // With three or more privileges, the second slot ends up showing the
                            // last one.
                            0 -> {
                                //第一个勋章
                                ImageLoader.ins().displayImage(mPrivilegeInfo[i].icon, charmLevelImg1, options)
                                charmLevelText1.text = mPrivilegeInfo[i].title
                                // The tag text shows only when DecorationConfig.look returns an
                                // item for this type, overriding the VISIBLE set above; otherwise
                                // the tag is hidden.
                                val item = DecorationConfig.look(mPrivilegeInfo[i].type)
                                item?.let {
                                    charmLevelTag1.visibility = View.VISIBLE
                                    charmLevelTag1.setText(it.tagStringResId)
                                } ?: run { charmLevelTag1.visibility = View.GONE }

                                // Image and title both carry the reached flag and this privilege,
                                // so tapping either one reports the same entity.
                                charmLevelImg1.setTag(R.id.tag_0, isLock)
                                charmLevelImg1.setTag(R.id.tag_1, mPrivilegeInfo[i])
                                charmLevelImg1.setOnClickListener(mOnBaseClickListener)

                                charmLevelText1.setTag(R.id.tag_0, isLock)
                                charmLevelText1.setTag(R.id.tag_1, mPrivilegeInfo[i])
                                charmLevelText1.setOnClickListener(mOnBaseClickListener)
                            }
                            else -> {
                                //第二个勋章
                                ImageLoader.ins().displayImage(mPrivilegeInfo[i].icon, charmLevelImg2, options)
                                charmLevelText2.text = mPrivilegeInfo[i].title
                                // Same lookup as the first slot: the second tag is shown with the
                                // item's string, or hidden when look returns null.
                                val item = DecorationConfig.look(mPrivilegeInfo[i].type)
                                item?.let {
                                    charmLevelTag2.visibility = View.VISIBLE
                                    charmLevelTag2.setText(it.tagStringResId)
                                } ?: run { charmLevelTag2.visibility = View.GONE }

                                // Tagged like the first slot, so the shared listener can report
                                // the reached flag and this privilege for the second badge.
                                charmLevelImg2.setTag(R.id.tag_0, isLock)
                                charmLevelImg2.setTag(R.id.tag_1, mPrivilegeInfo[i])
                                charmLevelImg2.setOnClickListener(mOnBaseClickListener)

                                charmLevelText2.setTag(R.id.tag_0, isLock)
                                charmLevelText2.setTag(R.id.tag_1, mPrivilegeInfo[i])
                                charmLevelText2.setOnClickListener(mOnBaseClickListener)
                            }
                        }
                    }
                }
            }
        }
    }
}
