/*
 * Backs a paged list for picking a group member to mention, with rows appended page by page. On
 * the first page, if the current user is the owner or deputy, setData puts a GroupOnlyMemberEntity
 * with no user at the top to stand for everyone. It then drops the current user from the list. One
 * click listener per adapter reads the tapped row's tag and passes the entity to the registered
 * IMemberClickListener. getLastCreateTime returns the createTime of the last row, or 0 when the
 * list is empty.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.update.GroupOnlyMemberEntity
import com.pelnoren.party.R

class GroupChatAtAdapter : LoadMoreAdapter<GroupChatAtAdapter.ViewHolder>() {
    /**
     * Index 0 may hold the "everyone" placeholder, which is the only entry whose user is null.
     */
    private val mData: MutableList<GroupOnlyMemberEntity> = mutableListOf()
    private var options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).displayer(CircleBitmapDisplayer()).build()
    // 成员点击回调
    private var listener: IMemberClickListener? = null

    fun setData(data: List<GroupOnlyMemberEntity>?, isAddAtAll: Boolean = true) {
        val oldSize = mData.size
        if (data != null) {
            // This only runs while the list is empty, so later pages never add a second
            // placeholder.
            if (mData.isEmpty() && isAddAtAll) {
                // The current user must appear in this first page. Otherwise no placeholder is
                // added, even for an owner.
                val user = data.find { it.user != null && it.user!!.userId == BaseUserConfig.ins().getUserIdInt() }
                if (user != null && (FamilyConfig.MemberRole.Owner == FamilyConfig.MemberRole.look(user.userGroupInfo?.role) || FamilyConfig.MemberRole.Deputy == FamilyConfig.MemberRole.look(user.userGroupInfo?.role))) {
                    // 有权限才放atall
                    mData.add(0, GroupOnlyMemberEntity())
                }
            }
            // Example: the list is empty, the owner gets a 20-row page that includes themself, and
            // the placeholder is added, giving 21 rows. Removing self leaves 20, so
            // notifyItemRangeInserted(0, 20) is called.
            mData.addAll(data)
            // 移除可能存在的自己
            val find = mData.find { it.user?.userId == BaseUserConfig.ins().getUserIdInt() }
            find?.let { mData.remove(it) }
        }
        // Earlier rows are left as they are, so only the rows added behind them are reported.
        notifyItemRangeInserted(oldSize, mData.size - oldSize)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_famliy_at_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Returns null for an out-of-range position, and bindData then leaves the row untouched.
     */
    private fun getItem(position: Int): GroupOnlyMemberEntity? {
        return mData.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    /**
     * Acts only on a root view whose tag is a GroupOnlyMemberEntity. A placeholder is passed on
     * too, and its null user tells the listener that "everyone" was picked.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                if (v.id == R.id.chatFamilyAtAdapter_root) {
                    val tag = v.tag
                    if (tag is GroupOnlyMemberEntity) {
                        listener?.onMemberClick(tag)
                    }
                }
            }
        }
    }

    /**
     * This is an inner class so that it can reach the adapter's clickListener and avatar options.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val mAvatar: ImageView = itemView.findViewById(R.id.chatFamilyAtAdapter_avatar)
        private val mGradeText: BaseTextView = itemView.findViewById(R.id.chatFamilyAtAdapter_gradeText)
        private val mUserLevelView: UserLevelView = itemView.findViewById(R.id.chatFamilyAtAdapter_userLevelView)
        private val mNickname: NicknameView = itemView.findViewById(R.id.chatFamilyAtAdapter_nickname)
        /**
         * The listener is attached once when the holder is created. Each bind only swaps the tag
         * that the listener reads.
         */
        private val root = itemView.findViewById<View>(R.id.chatFamilyAtAdapter_root).apply {
            setOnClickListener(clickListener)
        }

        init {
            // The grade badge is hidden here and bindData never shows it.
            mGradeText.visibility = View.GONE
        }

        fun bindData(entity: GroupOnlyMemberEntity?) {
            entity?.let {
                root.tag = entity
                // A null user marks the "everyone" placeholder.
                if (entity.user == null) {
                    ImageLoader.ins().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.circle_all_at2x.toString()), mAvatar)
                    mNickname.setNickname(R.string.chat_at_all, null, 0f)
                    // The level view is hidden for the placeholder, so the member branch has to
                    // make it visible again when a view is reused.
                    mUserLevelView.visibility = View.GONE
                } else {
                    mUserLevelView.visibility = View.VISIBLE
                    ImageLoader.ins().displayImage(entity.user?.portrait, mAvatar, options)
                    mUserLevelView.setUserLevel(entity.user?.level ?: 0)
                    mUserLevelView.visibility = View.VISIBLE
                    mNickname.setNickname(entity.user)
                }
            }
        }
    }

    /**
     * Because this is a fun interface, a lambda can be passed to setMemberClickListener.
     */
    fun interface IMemberClickListener {
        fun onMemberClick(entity: GroupOnlyMemberEntity)
    }

    /**
     * Passing null stops clicks from being forwarded.
     */
    fun setMemberClickListener(listener: IMemberClickListener?) {
        this.listener = listener
    }

    fun getLastCreateTime(): Long {
        // The createTime comes from whichever row is last after self was removed.
        return if (mData.isEmpty()) 0L else mData.last().createTime
    }
}
