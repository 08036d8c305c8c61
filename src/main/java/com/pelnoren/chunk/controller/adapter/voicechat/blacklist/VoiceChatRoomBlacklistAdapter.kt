/*
 * Backs a voice chat room blacklist: a paging list of blacklisted users in which edit mode shows
 * check icons and lets rows be tapped. Selection is kept in each entity's isSelected flag, so the
 * selection getters only filter mData. Whole-list changes call the inherited notify with the item
 * count from before the change. Appends to a non-empty list and single removals use the finer
 * RecyclerView notifications instead. The edit flow runs through changEditMode(true),
 * changItemSelectState for each tap and the selection getters, and ends with
 * removeUsersAndResetEditMode, which also leaves edit mode.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.blacklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.voicechat.blacklist.VoiceChatRoomBlacklistUserEntity
import com.pelnoren.party.R

/**
 * 语音聊天室黑名单管理适配器
 */
class VoiceChatRoomBlacklistAdapter : LoadMoreAdapter<VoiceChatRoomBlacklistAdapter.ViewHolder>() {

    /**
     * The adapter owns this list and copies incoming collections into it, so it keeps no reference
     * to the caller's collection.
     */
    private val mData = mutableListOf<VoiceChatRoomBlacklistUserEntity>()
    var isEditMode = false//是否是编辑模式
        private set
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Built on first bind and passed to every holder, so all avatars share one circular-display
     * option set.
     */
    private val mOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).imageScaleType(ImageScaleType.EXACTLY).displayer(CircleBitmapDisplayer()).build()
    }

    /**
     * 更改编辑状态
     */
    fun changEditMode(state: Boolean) {
        isEditMode = state
        // Every row is rebound, because each row's check icon and clickability depend on the mode.
        notify(itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_room_blacklist, parent, false)
        return ViewHolder(itemView, onItemClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindHolder(getItem(position), isEditMode, mOptions)
    }

    override fun getItemCount() = mData.size

    /**
     * 给Adapter设置数据
     */
    @Synchronized
    fun setData(data: Collection<VoiceChatRoomBlacklistUserEntity>?) {
        // The count is taken before clearing, so notify learns how many rows existed before the
        // swap.
        val beforeCount = itemCount
        mData.clear()
        // Null or empty input just leaves the list empty.
        if (data?.isNotEmpty() == true)
            mData.addAll(data)
        notify(beforeCount)
    }

    /**
     * 给Adapter添加数据
     */
    @Synchronized
    fun addData(newData: Collection<VoiceChatRoomBlacklistUserEntity>?) {
        val beforeCount = itemCount
        if (newData?.isNotEmpty() == true) {
            // An append to an empty list is reported through notify, the same way as a fresh load.
            if (mData.isEmpty()) {
                mData.addAll(newData)
                notify(beforeCount)
            } else {
                mData.addAll(newData)
                // New rows start at the old end. For example, 10 existing rows plus 5 new ones
                // give a range start of 15 - 5 = 10 and a count of 5.
                notifyItemRangeInserted(mData.size - newData.size, newData.size)
            }
        }
    }

    /**
     * 移除一个用户
     */
    fun remove(position: Int) {
        val beforeCount = itemCount
        // Out-of-range positions are ignored without an error.
        if (position < mData.size && position >= 0) {
            mData.removeAt(position)
            // When the last row is removed, notify is called with the pre-removal count of 1
            // instead of notifyItemRemoved.
            if (mData.isEmpty()) {
                notify(beforeCount)
            } else {
                notifyItemRemoved(position)
            }
        }
    }

    /**
     * 改变用户的选择状态
     */
    fun changItemSelectState(data: VoiceChatRoomBlacklistUserEntity) {
        if (mData.isEmpty()) return
        // Only an entity that indexOf finds in mData is toggled, and its row is rebound to swap
        // the check icon.
        val indexOf = mData.indexOf(data)
        if (indexOf >= 0) {
            data.isSelected = !data.isSelected
            notifyItemChanged(indexOf)
        }
    }

    /**
     * 获取选择项的个数
     */
    fun getSelectItemCount(): Int {
        return getSelectItemData().size
    }

    /**
     * 获取所有黑名单用户节点ID
     * @return ArrayList<Int>
     */
    fun getAllUserIds(): ArrayList<Int> {
        val data = mData
        val temp = ArrayList<Int>(data.size)
        data.forEach {
            temp.add(it.userInfo.userId)
        }
        return temp
    }

    /**
     * 获取选择项
     */
    fun getSelectItemData(): List<VoiceChatRoomBlacklistUserEntity> {
        val data = mData
        return data.filter { it.isSelected }
    }

    /**
     * 获取选择项的userID，以逗号隔开
     */
    fun getSelectItemUserIdAndCount(): String {
        // Selected user ids are joined with commas, so ids 3 and 7 give "3,7" and no selection
        // gives an empty string.
        val data = mData
        val selectItemData = data.filter { it.isSelected }
        return selectItemData.joinToString(",") {
            it.userInfo?.userId.toString()
        }
    }

    /**
     * 移除指定的用户
     */
    @Synchronized
    fun removeUsersAndResetEditMode(users: Collection<VoiceChatRoomBlacklistUserEntity>) {
        // This local hides the property, so the count from before the removals is the one passed
        // to notify.
        val itemCount = itemCount
        if (!mData.isEmpty())
            // Each entity is removed by equality, and users not in the list are skipped.
            for (item in users) {
                mData.remove(item)
            }
        isEditMode = false
        notify(itemCount)
    }

    /**
     * 重置用户选择的状态为false
     */
    fun resetItemSelectState() {
        val beforeCount = itemCount
        // All rows are rebound, so every check icon goes back to the unselected drawable.
        if (mData.isEmpty()) return
        for (data in mData) {
            data.isSelected = false
        }
        notify(beforeCount)
    }

    /**
     * 获取某个item的数据
     */
    fun getItem(position: Int) = mData.getOrNull(position)

    /**
     * 获取最后一项的创建时间
     */
    fun getLastItemCreateTime(): String {
        // An empty list makes getItem return null, which gives an empty string; a createTime that
        // is not positive also gives an empty string.
        val lastItem = getItem(mData.size - 1) ?: return ""
        return if (0L < lastItem.createTime) lastItem.createTime.toString() else ""
    }

    /**
     * The click listener is attached once. It finds its entity through the tag_0 view tag set in
     * onBindHolder, so after recycling it reports the row's current data.
     */
    class ViewHolder(view: View, private val mOnItemClickListener: OnItemClickListener?) : RecyclerView.ViewHolder(view) {
        private val imgAvatar = view.findViewById<ImageView>(R.id.imgAvatar)
        private val mBlacklistUserLevel = view.findViewById<UserLevelView>(R.id.mBlacklistUserLevel)
        private val tvUserName = view.findViewById<NicknameView>(R.id.tvUserName)
        private val imgCheck = view.findViewById<ImageView>(R.id.imgCheck)

        init {
            itemView.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    if (v == null) return
                    if (mOnItemClickListener == null) return
                    val tag = v.getTag(R.id.tag_0)
                    val data: VoiceChatRoomBlacklistUserEntity? = if (tag is VoiceChatRoomBlacklistUserEntity) tag else null
                    if (data == null) return
                    mOnItemClickListener.onItemClick(data)
                }
            })
        }

        fun onBindHolder(data: VoiceChatRoomBlacklistUserEntity?, isEdit: Boolean, mOptions: DisplayImageOptions) {
            if (data == null) return
            // The tag feeds the click listener. The clickable flag set next replaces the one that
            // setOnClickListener turned on, so taps reach the listener only in edit mode.
            itemView.setTag(R.id.tag_0, data)
            //控制图标显示
            itemView.isClickable = isEdit
            imgCheck.visibility = if (isEdit) View.VISIBLE else View.GONE
            tvUserName.setNickname(data.userInfo)
            if (data.isSelected) {
                imgCheck.setImageResource(R.drawable.delete_selected)
            } else {
                imgCheck.setImageResource(R.drawable.delete_select)
            }
            ImageLoader.ins().displayImage(data.userInfo?.portrait, imgAvatar, mOptions)
            //黑名单等级显示
            val level = data.userInfo?.level
            // The level badge shows only for a positive level; a null or zero level hides it.
            if (level != null && 0 < level) {
                mBlacklistUserLevel.visibility = View.VISIBLE
                mBlacklistUserLevel.setUserLevel(level)
            } else {
                mBlacklistUserLevel.visibility = View.GONE
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(data: VoiceChatRoomBlacklistUserEntity)
    }
}
