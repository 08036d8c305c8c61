/*
 * Lists room users in one of three modes chosen by AdminEnum: the current admins, candidates to
 * add, or search results. An optional header row holding a search bar sits at position 0, and when
 * it is present headCount shifts every data position by one. setData replaces adminList and calls
 * notify with the count taken before the change. bindView picks which action controls appear from
 * the mode, isOwner and each entity's selected flag. Taps on avatars and buttons reach one shared
 * listener, which reads the entity back from the view tag and forwards it to mListener.
 */
package com.pelnoren.chunk.controller.adapter.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowUserEntity
import com.pelnoren.party.R

class RoomAdminAdapter(
    val mListener: RoomAdministratorAdapterListener,
    val adminEnum: AdminEnum,
    addHeader: Boolean
) : LoadMoreAdapter<RoomAdminAdapter.ViewHolder>() {
    /**
     * 存储当前房间管理员列表信息
     */
    private val adminList: MutableList<FollowUserEntity> = ArrayList()

    /**
     * 设置当前房间是否是自己房间
     */
    var isOwner = false

    /**
     * 头像管理配置
     */
    private val options: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer())
            .build()

    /**
     * 用户是否添加头部
     */
    private val headCount = if (addHeader) 1 else 0

    /**
     * 页面数据源
     */
    fun setData(adminList: List<FollowUserEntity>?) {
        // This count includes the header, so notify gets the old total: a header plus 4 admins
        // gives 5. Null or empty input leaves the list empty.
        val itemCount = getItemCount()
        this.adminList.clear()
        if (adminList != null && !adminList.isEmpty()) {
            this.adminList.addAll(adminList)
        }
        notify(itemCount)
    }

    /**
     * Scans the list in order, comparing userIdString, and returns the first match or null.
     */
    fun getItemByUserId(userId: String): BaseUserEntity? {
        for (baseUserEntity in adminList) {
            if (baseUserEntity.userIdString == userId) {
                return baseUserEntity
            }
        }
        return null
    }

    /**
     * Counts only real data rows, unlike getItemCount, which adds the header.
     */
    val dataCount: Int
        get() = adminList.size

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header only when one was requested; otherwise every position is a user
        // row.
        return if (headCount > 0 && position == 0) HEADER else DEFAULT_ITEM
    }


    /**
     * Tells clicks apart by view id. The buttons carry the entity in the plain tag, while the
     * avatar uses the keyed tag R.id.user_head, which matches how bindView stores them.
     */
    private val onClicked: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            val i = v.getId()
            if (i == R.id.btn_add) {
                val userEntity = v.getTag() as BaseUserEntity
                mListener.onAppendAdministratorClicked(userEntity)
            } else if (i == R.id.btn_delete) {
                val userEntity = v.getTag() as BaseUserEntity
                mListener.onRemoveAdministratorClicked(userEntity)
            } else if (i == R.id.user_head) {
                val userEntity = v.getTag(R.id.user_head) as BaseUserEntity
                mListener.onShowUserPanelClicked(userEntity)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        // HEADER inflates the search bar; any other view type gets a user row.
        holder = if (viewType == HEADER) {
            val item = LayoutInflater.from(parent.context).inflate(
                R.layout.part_room_manager_add_search_bar,
                parent, false
            )
            HeaderViewHolder(item)
        } else {
            val item =
                LayoutInflater.from(parent.context).inflate(R.layout.item_room_manager, parent, false)
            UserViewHolder(item)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return adminList.size + headCount
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Header positions bind null. Data positions subtract headCount, so with a header,
        // position 3 reads adminList[2].
        val data: FollowUserEntity? = if (position >= headCount) {
            adminList[position - headCount]
        }else{
            null
        }
        holder.bindView(data)

    }

    open class ViewHolder(val convertView: View) : RecyclerView.ViewHolder(
        convertView
    ) {
        open fun bindView(info: FollowUserEntity?) {}
    }

    inner class HeaderViewHolder(convertView: View) : ViewHolder(
        convertView
    ) {
        private val ivSearch: ImageView = convertView.findViewById(R.id.iv_search)
        private val tvSearch: BaseTextView = convertView.findViewById(R.id.tv_search)

        /**
         * The search bar is set up once, when the holder is created. A tap anywhere on
         * ll_search_item only calls onSearchClick, and bindView is not overridden, so binding does
         * nothing here.
         */
        init {
            ivSearch.setImageResource(R.drawable.search_grey)
            tvSearch.setHint(R.string.user_search_tip)
            convertView.findViewById<View>(R.id.ll_search_item)
                .setOnClickListener(object : OnBaseClickListener() {
                    override fun onBaseClick(v: View?) {
                        mListener.onSearchClick()
                    }
                })
        }
    }


    inner class UserViewHolder(convertView: View) : ViewHolder(
        convertView
    ) {
        private val userHead: ImageView = convertView.findViewById(R.id.user_head)
        private val userLevelView: UserLevelView =
            convertView.findViewById(R.id.userLevelView)
        private val userName: BaseTextView = convertView.findViewById(R.id.user_name)
        private val btnAdd: Button = convertView.findViewById(R.id.btn_add)
        private val btnDelete: Button = convertView.findViewById(R.id.btn_delete)
        private val tvAdded: BaseTextView =
            convertView.findViewById(R.id.tv_added)

        /**
         * For a null entity only the background is reset to white.
         */
        override fun bindView(info: FollowUserEntity?) {
            info?.takeIf { it != null }?.run {
                ImageLoader.ins().displayImage(info!!.portrait, userHead, options)
                userLevelView.setUserLevel(info.level)
                userName.setText(info!!.nickname)
                // In list mode the delete button is shown only to the room owner. In add and
                // search modes the selected flag switches between the added label and the add
                // button.
                if (adminEnum == AdminEnum.VALUE_TYPE_LIST) {
                    if (isOwner) {
                        btnDelete.visibility = View.VISIBLE
                    }
                } else if (adminEnum == AdminEnum.VALUE_TYPE_ADD
                    || adminEnum == AdminEnum.VALUE_TYPE_SEARCH
                ) {
                    if (info.isSelected()) {
                        tvAdded.visibility = View.VISIBLE
                        btnAdd.visibility = View.GONE
                    } else {
                        btnAdd.visibility = View.VISIBLE
                        tvAdded.visibility = View.GONE
                    }
                }
                // These tags must be set before any click, because onClicked reads the entity back
                // from them.
                userHead.setTag(R.id.user_head, info)
                userHead.setOnClickListener(onClicked)
                btnAdd.tag = info
                btnAdd.setOnClickListener(onClicked)
                btnDelete.tag = info
                btnDelete.setOnClickListener(onClicked)
                // Rows flagged isTop get a grey background and all others white, which also
                // replaces any colour left by a recycled view.
                convertView.setBackgroundColor(
                    if (info.isTop())
                        ContextCompat.getColor(convertView.context, R.color.color_f4f4f4)
                    else
                        ContextCompat.getColor(convertView.context, R.color.white)
                )
            }?:run{
                convertView.setBackgroundColor(
                    ContextCompat.getColor(
                        convertView.context,
                        R.color.white
                    )
                )
            }

        }
    }


    /**
     * Mode passed in at construction; it decides which action controls a user row shows.
     */
    enum class AdminEnum {
        VALUE_TYPE_LIST,
        VALUE_TYPE_ADD,
        VALUE_TYPE_SEARCH
    }

    interface RoomAdministratorAdapterListener {
        /** 点击头像显示用户面板  */
        fun onShowUserPanelClicked(info: BaseUserEntity)

        /** 添加管理员  */
        fun onAppendAdministratorClicked(info: BaseUserEntity)

        /** 删除管理员  */
        fun onRemoveAdministratorClicked(info: BaseUserEntity)

        /** 搜索  */
        fun onSearchClick()
    }

    companion object {
        /**
         * Private view-type codes, returned by getItemViewType and checked in onCreateViewHolder.
         */
        private const val HEADER = 1
        private const val DEFAULT_ITEM = 2
    }
}
