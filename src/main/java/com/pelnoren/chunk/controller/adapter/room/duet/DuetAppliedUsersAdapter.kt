/*
 * Lists the users who applied for a duet. It keeps its own mutable copy of the list so rows can be
 * moved, added or removed with targeted notifications instead of full reloads. refresh replaces
 * the copy wholesale. bringToFront, append and remove edit the copy in place. Row taps are
 * resolved through the holder stored in the view's tag and dispatched by view id to the avatar or
 * agree callback.
 */
package com.pelnoren.chunk.controller.adapter.room.duet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity
import com.pelnoren.party.R

class DuetAppliedUsersAdapter(
    private val listener: DuetAppliedUsersAdapterListener?
) : RecyclerView.Adapter<DuetAppliedUsersAdapterHolder>() {
    /**
     * This is a copy built in refresh, so the edits below never touch the caller's list.
     */
    private var mUsers: MutableList<DuetAppliedUserEntity>? = null
    fun refresh(users: List<DuetAppliedUserEntity>?) {
        mUsers = users?.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * For example, if the matching user is at index 3, they are removed and reinserted at 0. Rows
     * 0 to 3 all shift, so a range of 4 starting at 0 is marked changed. The passed object
     * replaces the stored one, and a user that isn't in the list is ignored.
     */
    fun bringToFront(user: DuetAppliedUserEntity) {
        mUsers?.run {
            try {
                val index = indexOfFirst { it?.userId == user.userId }
                if (index != -1) {
                    removeAt(index)
                    add(0, user)
                    notifyItemRangeChanged(0, index + 1)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * If no list exists yet, one is created holding just this user. Either way, the user ends up
     * at the last position, which is the position that gets notified.
     */
    fun append(user: DuetAppliedUserEntity) {
        mUsers?.apply { add(user) }
                ?: run { mUsers = mutableListOf(user) }
        notifyItemInserted(itemCount - 1)
    }

    fun remove(userId: Int) {
        mUsers?.run {
            // The removal happens inside apply, so index still holds the found position, or -1
            // when nothing was removed.
            val index = indexOfFirst { it.userId == userId }.apply {
                if (this != -1) {
                    removeAt(this)
                }
            }
            if (index != -1) {
                notifyItemRemoved(index)
                // For example, removing index 1 from 5 rows notifies the removal of 1, then marks
                // 3 rows from index 1 as changed so they rebind with their new positions. Removing
                // the last row skips the range update.
                if (index != itemCount) {
                    notifyItemRangeChanged(index, itemCount - index)
                }
            }
        }
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A tap is ignored if the view's tag is missing or isn't a holder, or if the holder
            // has no user.
            val tag = v?.tag ?: return
            if (tag is DuetAppliedUsersAdapterHolder) {
                val user = tag.mHolderReferenceUser ?: return
                listener?.run {
                    when (v.id) {
                        R.id.duetAppliedUsersAdapterHolder_iv_avatar -> onUserAvatarClicked(user)
                        R.id.duetAppliedUsersAdapterHolder_tv_agree -> onAgreeUserApplyClicked(user)
                    }
                }
            }
        }
    }

    /**
     * Built once and shared by every holder. It shows the default head placeholder and draws
     * avatars as circles.
     */
    private val mAvatarDisplayOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DuetAppliedUsersAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_duet_applied_user, parent, false)
        return DuetAppliedUsersAdapterHolder(view, mAvatarDisplayOptions, mClickListener)
    }

    override fun onBindViewHolder(holder: DuetAppliedUsersAdapterHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    override fun getItemCount(): Int {
        return mUsers?.size ?: 0
    }

    fun getItem(position: Int): DuetAppliedUserEntity? {
        // Returns null for a negative index, an index at or past the size, or a list that was
        // never set.
        return if (position < 0) null else mUsers?.let {
            if (position < it.size) it[position] else null
        }
    }

}
