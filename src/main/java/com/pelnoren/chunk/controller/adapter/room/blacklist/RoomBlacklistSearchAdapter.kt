/*
 * Lists user search results for adding people to a room blacklist, each row with avatar, level,
 * nickname and an add button. setData supplies both the results and the current blacklist. While
 * binding, a row whose userId appears in the blacklist shows the added text, a grey background and
 * no click handler; other rows get the add styling and the shared listener. Taps go through one
 * mItemListener, which reads the row position from the clicked view's tag and looks the user up in
 * mDatas. After a caller adds a user, notifySingleStatus appends that uid to the local blacklist
 * and refreshes just that row.
 */
package com.pelnoren.chunk.controller.adapter.room.blacklist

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
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.RoomBlackListUserEntity
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.party.R

class RoomBlacklistSearchAdapter :
        BaseRecyclerViewAdapter<RoomBlacklistSearchAdapter.ViewHolder>() {
    private val mDatas = mutableListOf<SearchUserEntity>()
    /**
     * Used only to choose each row's add or added state, by matching userId.
     */
    private var mBlacklist = mutableListOf<RoomBlackListUserEntity>()

    private val option by lazy {
        LoadImageUtils.getBuilder(
                R.drawable.public_default_head
        )
                .displayer(CircleBitmapDisplayer())
                .build()
    }

    private var keyValue: String? = null
    private var mListener: OnItemClickListener? = null

    /**
     * A null answerList or blackList keeps the previous contents rather than clearing them, while
     * str always replaces keyValue. curCount is taken before any change and passed to notify.
     */
    fun setData(
            str: String,
            answerList: List<SearchUserEntity>?,
            blackList: List<RoomBlackListUserEntity>?
    ) {
        val curCount = itemCount
        if (answerList != null) {
            mDatas.clear()
            mDatas.addAll(answerList)
        }
        keyValue = str
        if (blackList != null) {
            mBlacklist.clear()
            mBlacklist.addAll(blackList)
        }
        notify(curCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_room_blacklist_search, parent, false)
        )
    }

    /**
     * Marks the first result whose userId equals uid as added: an entity built from uid alone goes
     * into mBlacklist and only row i is rebound. If no result matches, nothing changes, mBlacklist
     * included.
     */
    fun notifySingleStatus(uid: Int) {
        mDatas.let {
            for (i in 0 until it.size) {
                val entity = it[i]
                if (entity.userId == uid) {
                    mBlacklist.add(RoomBlackListUserEntity(uid))
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(position, getItem(position))
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Out-of-range positions yield null.
     */
    fun getItem(position: Int): SearchUserEntity? {
        return if (position < 0) {
            null
        } else if (mDatas.size > position) mDatas[position] else null
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mListener = listener
    }

    interface OnItemClickListener {
        fun onAdd(uid: Int)
        fun onShowUserPanel(info: SearchUserEntity)
    }

    /**
     * One instance is shared by every row's avatar and add button. The view id picks the action
     * and the tag, set in bindView, holds the row position; negative or non-Int tags are ignored.
     */
    val mItemListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.tv_add -> {
                        if (it.tag is Int && (it.tag as Int) > -1) {
                            mListener?.onAdd(mDatas[it.tag as Int].userId)
                        }
                    }
                    R.id.user_head -> {
                        if (it.tag is Int && (it.tag as Int) > -1) {
                            mListener?.onShowUserPanel(mDatas[it.tag as Int])
                        }
                    }
                }
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val userHead: ImageView = view.findViewById(R.id.user_head)
        private val userLevelView: UserLevelView = view.findViewById(R.id.userLevelView)
        private val userName: NicknameView = view.findViewById(R.id.user_name)
        private val tvAdd: BaseTextView = view.findViewById(R.id.tv_add)


        /**
         * The avatar's listener never changes, so it is set once per holder. The add button's
         * listener is set again on each bind because added rows clear it.
         */
        init {
            userHead.setOnClickListener(mItemListener)
        }

        fun bindView(position: Int, user: SearchUserEntity?) {
            user?.let {
                ImageLoader.ins().displayImage(it.portrait, userHead, option)
                userLevelView.setUserLevel(it.level)
                userName.setNickname(it as BaseUserEntity)
                // The add state is applied first on every bind so a recycled row that last showed
                // added is reset.
                tvAdd.setText(tvAdd.context.resources.getString(R.string.add))
                tvAdd.background = ContextCompat.getDrawable(
                        tvAdd.context,
                        R.drawable.btn_content_theme_default
                )
                tvAdd.setTextColor(
                        ContextCompat.getColor(
                                tvAdd.context,
                                R.color.yc_70b
                        )
                )
                tvAdd.setOnClickListener(mItemListener)
                // Scans the whole blacklist; a match overrides the add styling above and removes
                // the click listener, so tapping an already added user does nothing. For example,
                // with results [7, 9] and blacklist [9], row 0 shows add and row 1 shows added.
                if (mBlacklist.isNotEmpty()) {
                    mBlacklist.iterator().forEach { entity ->
                        if (entity.userId == it.userId) {
                            tvAdd.setText(
                                    tvAdd.context.resources.getString(R.string.added)
                            )
                            tvAdd.background = ContextCompat.getDrawable(
                                    tvAdd.context,
                                    R.drawable.input_content_grey_bg
                            )
                            tvAdd.setTextColor(
                                    ContextCompat.getColor(
                                            tvAdd.context,
                                            R.color.yc_20b
                                    )
                            )
                            tvAdd.setOnClickListener(null)
                        }
                    }
                }
            }
            // Tags are written even when user is null, so they always hold the row's current
            // position for mItemListener.
            tvAdd.tag = position
            userHead.tag = position
        }

    }


}
