/*
 * Shows banner entries as a list under a fixed header view: position 0 is the header, the last
 * position is a spacer row, and the rows between are banners drawn from info. info always starts
 * with one blank entity from initInfo, so with n banners info holds n+1 items and getItemCount
 * returns n+2. getItemViewType picks a row type per position, onCreateViewHolder turns it into the
 * header, a spacer or a banner holder with a matching rounded background, and taps on banners go
 * through mOnBaseClickListener, which reads the entity from the view's tag.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile.banner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.chunk.model.home.BannerClickedReport
import com.pelnoren.party.R

class UserProfileBannerBottomAdapter(context: Context, private val mHeaderView: View)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A banner row at position p binds info[p], so info[0] is never bound and only pads the count;
     * info[1] onward are the real banners.
     */
    var info = ArrayList<RoomMoreDialogAdvertisementEntity>()
    /**
     * Built once and shared by every banner holder for icon loading.
     */
    private val mOptions = LoadImageUtils.getBuilder(R.drawable.shape_solid_0b_oval).
    setDuplicateLoadUriToDisplay(false).build()
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val mBottomDivider = 1 //底部距离item
    /**
     * Background variants for banner rows; view type 0 is reserved for the header row.
     */
    private val mHead = 2
    private val mMiddle = 3
    private val mHeadAndFoot = 4
    private val mFoot = 5

    init {
        initInfo()
    }

    private fun initInfo() {
        info.clear()
        val entity = RoomMoreDialogAdvertisementEntity()
        info.add(entity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (0 == viewType) {
            // Reuses the single header view passed to the constructor.
            holder = UserProfileBannerBottomNullAdapterHolder(mHeaderView)
        } else if (mBottomDivider == viewType) {
            val context = parent.context
            val space_item = Space(context)
            val spaceHeight = parent.context.resources.
                getDimensionPixelSize(R.dimen.margin_min)
            // The spacer fills the width and only takes the margin_min height.
            space_item.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeight)
            holder = object : RecyclerView.ViewHolder(space_item) {}
        } else {
            val view = mLayoutInflater.inflate(R.layout.user_profile_fragment_item_layout, parent, false)
            val onBaseClickListener = mOnBaseClickListener
            val options = mOptions
            val itemSelector: Int
            if (viewType == mHead) {
                itemSelector = R.drawable.selector_item_top_radius_15_white_bg
            } else if (viewType == mHeadAndFoot) {
                itemSelector = R.drawable.selector_item_radius_15_white_bg
            } else if (viewType == mFoot) {
                itemSelector = R.drawable.selector_item_bottom_radius_15_white_bg
            } else {
                itemSelector = R.drawable.selector_item_white_black_2_bg
            }

            holder = UserProfileBannerBottomAdapterHolder(view, onBaseClickListener, options, itemSelector)
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // Example with 2 banners: itemCount is 4, so position 0 is the header, 3 the spacer, 1
        // mHead and 2 mMiddle; the header and spacer checks run before the banner-row checks.
        val itemCount = itemCount
        return if (position == 0) {
            0
        } else if (position == itemCount - 1) {
            mBottomDivider
        } else if (position == 1) {
            if (itemCount == 2) mHeadAndFoot else mHead
        } else {
            if (isLastRealItem(position, itemCount)) mFoot else mMiddle
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and spacer holders have nothing to bind.
        if (holder is UserProfileBannerBottomAdapterHolder) {
            holder.onBind(info[position])
        }
    }

    override fun getItemCount(): Int {
        val bannerCount = info.size

        return if (null != mHeaderView) {
            1 + bannerCount
        } else {
            bannerCount
        }
    }

    fun setData(data: ArrayList<RoomMoreDialogAdvertisementEntity>) {
        val oldSize = info.size
        // initInfo resets the list to the blank head entity, so both sizes count it and are at
        // least 1.
        initInfo()
        info.addAll(data)
        val newSize = info.size
        if (oldSize > 0) {
            if (newSize > 0) {
                if (newSize > oldSize) {
                    notifyItemChanged(1, oldSize)
                    // Example: going from 2 to 4 banners, oldSize is 3 and newSize 5, so 2 rows
                    // are inserted from position 4.
                    notifyItemRangeInserted(oldSize + 1, newSize - oldSize)
                } else {
                    if (oldSize > newSize) {
                        notifyItemChanged(1, newSize)
                        notifyItemRangeRemoved(newSize + 1, oldSize - newSize)
                    } else {
                        notifyItemChanged(1, newSize)
                    }
                }
            } else {
                notifyItemRangeRemoved(1, oldSize)
            }
        } else {
            if (newSize > 0) {
                notifyItemRangeInserted(1, newSize)
            }
        }
    }

    private fun isLastRealItem(position: Int, itemCount: Int): Boolean {
        return position == itemCount - 1
    }

    val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                // Holders store their entity in the tag; views with any other tag are ignored.
                val tag = it.tag
                if (tag is RoomMoreDialogAdvertisementEntity) {
                    // Opens tag.link through WebIntent, then reports the click with the banner id.
                    WebIntent.Builder(context).setData(tag.link).build().show()
                    val bannerClickedReport = BannerClickedReport()
                    bannerClickedReport.reportBannerClicked(context, tag.getBannerId())
                }

            }
        }

    }

}
