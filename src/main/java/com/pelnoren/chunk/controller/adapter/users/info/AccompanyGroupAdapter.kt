/*
 * A RecyclerView adapter that lists accompaniment group entries. Each row shows a cover, name,
 * song count and collect count, and for one group type also the owner and an unavailable look.
 * mDatas is the only backing list. Bulk changes pass the old row count to LoadMoreAdapter's
 * notify, while single-row updates use notifyItemChanged or notifyItemRemoved. setAdapterType
 * needs to run before holders are created, because isShareAccompany is read when each holder is
 * built. All row clicks go through one shared listener that reads the entity from the root view's
 * tag and forwards it to mListener.
 */
package com.pelnoren.chunk.controller.adapter.users.info

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.UserAccompanyGroupEntity
import com.pelnoren.party.R

import kotlin.math.max

class AccompanyGroupAdapter : LoadMoreAdapter<RecyclerView.ViewHolder>() {
    /**
     * itemCount is this list's size, so every change to it is followed by a notify call.
     */
    private var mDatas: MutableList<UserAccompanyGroupEntity> = ArrayList()
    /**
     * Receives row clicks; while it is null, clicks do nothing.
     */
    var mListener: OnAccompanyGroupListener? = null
    private var isShareAccompany = false
    /**
     * Compared on each bind with COLLECT_OTHER_ACCOMPANY.type to decide whether the owner views
     * and the status style apply.
     */
    private var groupType: String? = null
    /**
     * Captures the row count before replacing the list and hands it to notify; a null list leaves
     * the adapter empty.
     */
    fun setData(mList: List<UserAccompanyGroupEntity>?) {
        val start = itemCount
        mDatas.clear()
        if (mList != null) {
            mDatas.addAll(mList)
        }
        notify(start)
    }

    /**
     * A null list is ignored with no notify call; otherwise rows are appended after the old count.
     */
    fun addData(mList: List<UserAccompanyGroupEntity>?) {
        if (mList != null) {
            val start = itemCount
            mDatas.addAll(mList)
            notify(start)
        }
    }

    /**
     * Announces only the new row; with 4 rows start is 3 and row 4 is inserted, and on an empty
     * list start is -1, giving index 0.
     */
    fun addBottomData(data: UserAccompanyGroupEntity?) {
        if (data != null) {
            // start is the old last index, so the new row sits at start + 1.
            val start = mDatas.size - 1
            mDatas.add(data)
            notifyItemInserted(start + 1)
        }
    }

    /**
     * Inserts at index 0 but still passes the old count to notify, as addData does.
     */
    fun addTopData(data: UserAccompanyGroupEntity?) {
        if (data != null) {
            val start = itemCount
            mDatas.add(0, data)
            notify(start)
        }
    }

    /**
     * Reads the last row's createTime; on an empty list the lookup at index -1 throws
     * IndexOutOfBoundsException.
     */
    val createTime: Long
        get() = mDatas[mDatas.size - 1].createTime

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_accompany_group_view, parent, false)
        // isShareAccompany is copied into the holder here, so a later setAdapterType call does not
        // change the arrow of holders already created.
        return AccompanyGroupViewHolder(view, isShareAccompany)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AccompanyGroupViewHolder) {
            val data = mDatas[position]
            holder.onBindUI(data, mOptions, groupType, mOnBaseClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun clearAllData() {
        val count = itemCount
        mDatas.clear()
        notify(count)
    }

    class AccompanyGroupViewHolder(item: View, isShareAccompany: Boolean) : RecyclerView.ViewHolder(item) {
        private val mClAccompanyGroupRoot: View
        private val mIvAccompanyGroupImg: ImageView
        private val mTvAccompanyGroupName: BaseTextView
        private val mTvAccompanyGroupSongsNum: BaseTextView
        private val mTvAccompanyGroupCollectNum: BaseTextView
        private val mIvAccompanyGroupArrow: ImageView
        private val tvAccompanyGroupFrom: BaseTextView
        private val imgAccompanyGroupFrom: ImageView
        private val tvAccompanyGroupFromName: BaseTextView
        private val tvAccompanyGroupStatus: BaseTextView
        /**
         * Tags the root view with the entity so the shared click listener can read it back, then
         * fills every view from data.
         */
        fun onBindUI(data: UserAccompanyGroupEntity, mOptions: DisplayImageOptions?, groupType: String?, mOnBaseClickListener: OnBaseClickListener) {
            mClAccompanyGroupRoot.setTag(R.id.tag_0, data)
            mClAccompanyGroupRoot.setOnClickListener(mOnBaseClickListener)
            ImageLoader.ins().displayImage(data.cover, mIvAccompanyGroupImg, mOptions)
            mTvAccompanyGroupName.text = data.name
            // A null beatNum shows as 0; the plural quantity is clamped to at least 1, so 0 songs
            // selects the form for 1 while the printed number stays 0.
            val songsNum = data.beatNum ?: 0
            var songsStr: String? = null
            // If the lookup throws IllegalStateException, songsStr stays null and the text is set
            // to null.
            try {
                songsStr = mTvAccompanyGroupSongsNum.context.resources.getQuantityString(R.plurals.local_song_num, max(1, songsNum), songsNum)
            } catch (e: IllegalStateException) {
            }
            mTvAccompanyGroupSongsNum.text = songsStr
            // The collect text is written only when collectNum is non-null; with null this view is
            // left as it was.
            data.collectNum?.toLong()?.also {
                var collectStr: String? = null
                try {
                    // Same clamping as the song count: collectNum 0 picks the quantity-1 form but
                    // prints 0.
                    collectStr = itemView.context.resources.getQuantityString(R.plurals.share_accompany_group_collect_count, max(1, data.collectNum!!.toInt()), data.collectNum)
                } catch (e: IllegalStateException) {
                }
                mTvAccompanyGroupCollectNum.text = collectStr
            }
            // Only this group type shows the owner's portrait and name and applies the status
            // styling.
            if (TextUtils.equals(groupType, AccompanyGroupEnum.COLLECT_OTHER_ACCOMPANY.type)) {
                tvAccompanyGroupFrom.visibility = View.VISIBLE
                imgAccompanyGroupFrom.visibility = View.VISIBLE
                tvAccompanyGroupFromName.visibility = View.VISIBLE
                var user: BaseUserEntity?
                if (data.user.also { user = it } != null) {
                    ImageLoader.ins().displayImage(user!!.portrait, imgAccompanyGroupFrom, mOptionUser)
                    tvAccompanyGroupFromName.text = user!!.name
                }
                // Status -1 shows the status label, hides the arrow and halves the opacity of the
                // cover and texts; any other value, including null, restores full opacity.
                if (data.status != null && data.status == -1) {
                    tvAccompanyGroupStatus.visibility = View.VISIBLE
                    mIvAccompanyGroupArrow.visibility = View.GONE
                    mIvAccompanyGroupImg.alpha = 0.5f
                    mTvAccompanyGroupName.alpha = 0.5f
                    mTvAccompanyGroupSongsNum.alpha = 0.5f
                    mTvAccompanyGroupCollectNum.alpha = 0.5f
                } else {
                    tvAccompanyGroupStatus.visibility = View.GONE
                    mIvAccompanyGroupArrow.visibility = View.VISIBLE
                    mIvAccompanyGroupImg.alpha = 1.0f
                    mTvAccompanyGroupName.alpha = 1.0f
                    mTvAccompanyGroupSongsNum.alpha = 1.0f
                    mTvAccompanyGroupCollectNum.alpha = 1.0f
                }
            } else {
                // Hides only the owner views.
                tvAccompanyGroupFrom.visibility = View.GONE
                imgAccompanyGroupFrom.visibility = View.GONE
                tvAccompanyGroupFromName.visibility = View.GONE
            }
        }

        /**
         * Views are looked up once per holder; the cover gets an outline built from 5dp converted
         * to pixels, and the arrow icon is chosen once from isShareAccompany.
         */
        init {
            mClAccompanyGroupRoot = item.findViewById(R.id.mClAccompanyGroupRoot)
            mIvAccompanyGroupImg = item.findViewById(R.id.mIvAccompanyGroupImg)
            mTvAccompanyGroupName = item.findViewById(R.id.tvAccompanyGroupName)
            mTvAccompanyGroupSongsNum = item.findViewById(R.id.mTvAccompanyGroupSongsNum)
            mTvAccompanyGroupCollectNum = item.findViewById(R.id.tvAccompanyGroupCollectNum)
            mIvAccompanyGroupArrow = item.findViewById(R.id.mIvAccompanyGroupArrow)
            tvAccompanyGroupFrom = item.findViewById(R.id.tvAccompanyGroupFrom)
            imgAccompanyGroupFrom = item.findViewById(R.id.imgAccompanyGroupFrom)
            tvAccompanyGroupFromName = item.findViewById(R.id.tvAccompanyGroupFromName)
            tvAccompanyGroupStatus = item.findViewById(R.id.tvAccompanyGroupStatus)
            ViewHelper.setViewOutline(mIvAccompanyGroupImg, DipPxConversion.dip2px(5f), 0)
            if (isShareAccompany) {
                mIvAccompanyGroupArrow.setImageResource(R.drawable.public_icn_share_20b_40)
            } else {
                mIvAccompanyGroupArrow.setImageResource(R.drawable.public_icn_arrow_50b_36)
            }
        }
    }

    /**
     * groupType is read on every bind, so a change shows after rows rebind, but isShareAccompany
     * only affects holders created later.
     */
    fun setAdapterType(shareAccompany: Boolean, groupType: String) {
        isShareAccompany = shareAccompany
        this.groupType = groupType
    }

    /**
     * Updates the first row whose playlistId equals the given one and redraws just that row; with
     * no match nothing happens, and a null id matches a row whose id is also null.
     */
    fun notifySingeData(playlistId: String?, cover: String?, name: String?, count: Int,
                        collectNum: Long, status: Int) {
        for (i in mDatas.indices) {
            if (mDatas[i].playlistId.equals(playlistId)) {
                mDatas[i].cover = cover
                mDatas[i].name = name
                mDatas[i].beatNum = count
                mDatas[i].setCollectNum(collectNum)
                mDatas[i].status = status
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Same search as notifySingeData, but only status changes, which drives the half-opacity style
     * in onBindUI.
     */
    fun notifySingeStatusData(playlistId: String?, status: Int) {
        for (i in mDatas.indices) {
            if (mDatas[i].playlistId.equals(playlistId)) {
                mDatas[i].status = status
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Removes the first matching row and reports whether any rows remain.
     */
    fun removeSingeDataByPlayListId(playlistId: String): Boolean {
        var removeIndex = -1
        for (i in mDatas.indices) {
            if (mDatas[i].playlistId.equals(playlistId)) {
                removeIndex = i
                // break follows right away, so the loop never continues over the shortened list.
                mDatas.removeAt(i)
                break
            }
        }
        if (removeIndex >= 0) {
            //删除
            notifyItemRemoved(removeIndex)

            //该条数据是最后一条
            if (removeIndex - 1 == mDatas.size - 1) {
                // After removal the check holds only when the removed row was last; with 5 rows,
                // removing index 4 leaves size 4, so 3 == 3 and the new last row at index 3 is
                // redrawn.
                notifyItemChanged(mDatas.size - 1)
            }
        }
        // True while at least one row remains; with size 0 this is -1 >= 0, so false.
        return mDatas.size - 1 >= 0
    }

    /**
     * Callbacks for row clicks: a detail request carrying the unavailable flag, or a share
     * request.
     */
    interface OnAccompanyGroupListener {
        fun onGroupDetail(isDeleted: Boolean, playlistId: String?)
        fun shareAccompanyGroup(data: UserAccompanyGroupEntity?)
    }

    /**
     * One listener shared by every holder; the entity in tag_0 decides which callback runs and
     * with what.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mClAccompanyGroupRoot -> {
                    val data = v.getTag(R.id.tag_0) as UserAccompanyGroupEntity?
                    val collect = data != null && data.status != null && data.status!! == -1
                    // In share mode a status -1 row is ignored and other rows go to
                    // shareAccompanyGroup; outside share mode onGroupDetail runs with the flag and
                    // playlistId whenever a listener is set.
                    if (isShareAccompany) {
                        if (collect) {
                            return
                        }
                        if (mListener != null) {
                            mListener?.shareAccompanyGroup(data)
                        }
                    } else {
                        if (mListener != null) {
                            mListener?.onGroupDetail(collect, data?.playlistId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Display options shared by all adapters: a default group image for covers and a default head
     * for owner portraits, both scaled EXACTLY.
     */
    companion object {
        private val mOptions = LoadImageUtils.getBuilder(R.drawable.library_group_img_default)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build()
        private val mOptionUser = LoadImageUtils.getBuilder(R.drawable.public_default_head).imageScaleType(ImageScaleType.EXACTLY).build()
    }
}
