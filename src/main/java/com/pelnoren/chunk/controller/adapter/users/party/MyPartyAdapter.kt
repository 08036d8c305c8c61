/*
 * Shows party cards in a RecyclerView, each built from a SearchUserEntity that holds party info
 * and a host user. Callers fill the list with setData, append pages with addData and patch member
 * data with updateItem. Each bind stores the PartyInfo, and for the join button the row position,
 * in view tags. One shared click listener reads those tags back and routes each tap to the
 * IOnPartyClickListener the caller registered. The showJoin flag decides whether the join button
 * can appear at all.
 */
package com.pelnoren.chunk.controller.adapter.users.party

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
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.HorizontalListView
import com.pelnoren.chunk.app.widget.PartyTimeView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.home.PartyInfo
import com.pelnoren.chunk.model.home.SearchUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.util.Locale

/**
 * With the default showJoin of false, bindData hides the join button on every row.
 */
class MyPartyAdapter(private val showJoin: Boolean = false) : LoadMoreAdapter<MyPartyAdapter.ViewHolder>() {

    private val mDataList = mutableListOf<SearchUserEntity>()
    private var mOnPartyClickListener: IOnPartyClickListener? = null

    /**
     * No placeholder is given here, because these options only load the bundled cancelled and
     * started badge drawables.
     */
    private val mStatusOptions: DisplayImageOptions by lazy {
        val builder = LoadImageUtils.getBuilder()
        builder.build()
    }

    /**
     * Host avatars are drawn through CircleBitmapDisplayer, with the default head image as the
     * placeholder.
     */
    private val mDisplayImageOptions: DisplayImageOptions by lazy {
        val builder = LoadImageUtils.getBuilder(R.drawable.public_default_head)
        builder.displayer(CircleBitmapDisplayer())
                .setDuplicateLoadUriToDisplay(false)
        builder.build()
    }

    private val mRootBgOptions: DisplayImageOptions by lazy {
        val builder = LoadImageUtils.getBuilder(R.drawable.partycard_default_right)
        builder.setDuplicateLoadUriToDisplay(false)
        builder.build()
    }

    /**
     * Replaces the whole list and redraws every row, so a null list leaves the adapter empty.
     */
    fun setData(list: List<SearchUserEntity>?) {
        mDataList.clear()
        if (list != null) {
            mDataList.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Only the new rows are announced, starting at the old size: with 10 rows, appending 5 inserts
     * positions 10 to 14. A null list does nothing.
     */
    fun addData(list: List<SearchUserEntity>?) {
        if (list != null) {
            val start = mDataList.size
            mDataList.addAll(list)
            notifyItemRangeInserted(start, list.size)
        }
    }

    /**
     * Only membersCount and memberInfo are copied into the stored party, and only when that entity
     * and its partyInfo exist. The row at this position is redrawn in any case once partyInfo is
     * non-null.
     */
    fun updateItem(position: Int, partyInfo: PartyInfo?) {
        if (partyInfo != null) {
            val searchUserEntity = mDataList.getOrNull(position)
            if (searchUserEntity != null) {
                searchUserEntity.partyInfo?.membersCount = partyInfo.membersCount
                searchUserEntity.partyInfo?.memberInfo = partyInfo.memberInfo
            }
            notifyItemChanged(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.my_party_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * getOrNull returns null for an out-of-range position instead of throwing, and bindData then
     * skips the row.
     */
    private fun getItem(position: Int): SearchUserEntity? {
        return mDataList.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position), position)
    }


    /**
     * The host implements these callbacks, and the adapter calls them only while a listener is
     * set.
     */
    interface IOnPartyClickListener {

        fun onPartyJoin(partyInfo: PartyInfo, position: Int)

        fun toAttendPartyMemberActivity(partyInfo: PartyInfo)

        fun onPartyDetail(partyInfo: PartyInfo)

        fun onPartyShare(partyInfo: PartyInfo)

        fun openUserPanel(user: BaseUserEntity?)

    }

    /**
     * Holds a single listener, so a later call replaces the earlier one.
     */
    fun setOnPartyClickListener(listener: IOnPartyClickListener) {
        mOnPartyClickListener = listener
    }

    /**
     * A single instance serves all view holders, so each branch relies on the tags that bindData
     * last wrote on the tapped view.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v.id) {
                R.id.partyJoin -> {
                    val tag = v.tag as PartyInfo
                    // The row position is kept under its own tag key so it does not clash with the
                    // PartyInfo in the plain tag. onPartyJoin fires only if that value is an Int.
                    val positionTag = v.getTag(R.id.party_position)
                    if (positionTag is Int) {
                        mOnPartyClickListener?.onPartyJoin(tag, positionTag)
                    }
                }
                R.id.partyJoinListView -> {
                    val tag = v.tag
                    if (tag is PartyInfo) {
                        mOnPartyClickListener?.toAttendPartyMemberActivity(tag)
                    }
                }
                R.id.partyContentView -> {
                    val tag = v.tag
                    if (tag is PartyInfo) {
                        mOnPartyClickListener?.onPartyDetail(tag)
                    }
                }
                R.id.partyShare -> {
                    val tag = v.tag
                    if (tag is PartyInfo) {
                        mOnPartyClickListener?.onPartyShare(tag)
                    }
                }
                R.id.userHeadImg -> {
                    // The avatar keeps its user under a keyed tag rather than the plain tag.
                    val tag = v.getTag(R.id.userHeadImg)
                    if (tag is BaseUserEntity) {
                        mOnPartyClickListener?.openUserPanel(tag)
                    }
                }
            }
        }

    }

    /**
     * The class is inner so it can use the adapter's shared image options, showJoin and the click
     * listener.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val partyContentView: View = view.findViewById(R.id.partyContentView)
        private val partyTitle: BaseTextView = view.findViewById(R.id.partyTitle)
        private val userHeadImg: ImageView = view.findViewById(R.id.userHeadImg)//用户头像
        private val userName: NicknameView = view.findViewById(R.id.userName)//用户昵称
        private val timeView: PartyTimeView = view.findViewById(R.id.time_view)
        /**
         * The member-count format string is read once in init rather than on every bind.
         */
        private val countStr: String
        private val partyJoinNum: BaseTextView = view.findViewById(R.id.partyJoinNum)
        private val partyJoin: BaseTextView = view.findViewById(R.id.partyJoin)
        private val partyShare: BaseTextView = view.findViewById(R.id.partyShare)
        private val partyStatus: ImageView = view.findViewById(R.id.partyStatus)
        private val partyJoinListView: HorizontalListView = view.findViewById(R.id.partyJoinListView)
        /**
         * Each holder owns its own member adapter, which is created when init attaches it to the
         * horizontal list.
         */
        private val adapter by lazy {
            PartyMemberAdapter(partyJoinListView.context)
        }
        private val imageBgView: ImageView = view.findViewById(R.id.imageBgView)

        /**
         * These listeners are attached once per holder. The avatar listener is attached in
         * bindData, and only for rows that have a host user.
         */
        init {
            partyJoinListView.setDividerWidth(partyJoinListView.context.resources.getDimensionPixelOffset(R.dimen.padding_small))
            countStr = partyJoinListView.context.getString(R.string.party_join_num)
            partyJoinListView.adapter = adapter
            partyJoin.setOnClickListener(mOnBaseClickListener)
            partyShare.setOnClickListener(mOnBaseClickListener)
            partyJoinListView.setOnClickListener(mOnBaseClickListener)
            partyContentView.setOnClickListener(mOnBaseClickListener)
        }


        fun bindData(item: SearchUserEntity?, position: Int) {
            if (item != null) {
                if (item.partyInfo != null) {
                    partyTitle.text = item.partyInfo.name
                    timeView.setTime(item.partyInfo.beginTime)

                    // The cancelled badge takes priority over the started badge. A party counts as
                    // started once beginTime is at or before the server time.
                    if (item.partyInfo.hasCancel()) {
                        ImageLoader.ins().displayImage(R.drawable.partycard_canceled_right, partyStatus, mStatusOptions)
                        partyStatus.visibility = View.VISIBLE
                    } else if (item.partyInfo.beginTime <= TimeFormat.getServerTimeByLocal()) {
                        ImageLoader.ins().displayImage(R.drawable.partycard_started_right, partyStatus, mStatusOptions)
                        partyStatus.visibility = View.VISIBLE
                    } else {
                        // The image is cleared as well as hidden, so a recycled view does not keep
                        // a badge from an earlier row.
                        partyStatus.setImageDrawable(null)
                        partyStatus.visibility = View.GONE
                    }

                    // The shown count is capped at 999, so 1500 members displays as 999. The fixed
                    // locale keeps the number formatting the same on every device.
                    val countNum = item.partyInfo.membersCount.coerceAtMost(999)
                    partyJoinNum.text = String.format(Locale.CANADA, countStr, countNum)
                    adapter.setData(item.partyInfo.memberInfo)
                    ImageLoader.ins().displayImage(item.partyInfo.templateUrl, imageBgView, mRootBgOptions)

                    // These tags are what the shared click listener reads back. The stored
                    // position lets the caller pass it to updateItem after a join.
                    partyJoin.tag = item.partyInfo
                    partyJoin.setTag(R.id.party_position, position)
                    partyShare.tag = item.partyInfo
                    partyJoinListView.tag = item.partyInfo
                    partyContentView.tag = item.partyInfo
                }
                if (item.homeUserInfo != null) {
                    ImageLoader.ins().displayImage(item.homeUserInfo.portrait, userHeadImg, mDisplayImageOptions)
                    userName.setNickname(item.homeUserInfo)
                    userHeadImg.setTag(R.id.userHeadImg, item.homeUserInfo)
                    userHeadImg.setOnClickListener(mOnBaseClickListener)
                }

                // The join button shows only when showJoin is true, the host is not the signed-in
                // user and the party has not begun. In every other case it is hidden.
                if (showJoin) {
                    if ((item.homeUserInfo != null && item.homeUserInfo.userId == BaseUserConfig.ins().userIdInt)
                            || (item.partyInfo.isBegin)) {
                        partyJoin.visibility = View.GONE
                    } else {
                        partyJoin.visibility = View.VISIBLE
                    }
                } else {
                    partyJoin.visibility = View.GONE
                }
            }

        }

    }

}
