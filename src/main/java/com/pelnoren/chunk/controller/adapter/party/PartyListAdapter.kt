/*
 * Shows a list of parties in a RecyclerView, with an optional footer row after the data rows. Each
 * normal row binds the host user and the party from a SearchUserEntity into its views and stores
 * those objects as view tags. One shared click listener reads the tags back and passes taps to the
 * IOnPartyClickListener given by the owner. setData replaces the list, addData appends to it, and
 * updateSingleItem patches the member fields of one stored party; each reads the item count before
 * changing anything, so the notifications match the change.
 */
package com.pelnoren.chunk.controller.adapter.party

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.HorizontalListView
import com.pelnoren.chunk.app.widget.PartyTimeView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.adapter.users.party.PartyMemberAdapter
import com.pelnoren.chunk.model.home.PartyInfo
import com.pelnoren.chunk.model.home.SearchUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.util.Locale

/**
 * 小派对列表展示适配器
 */
class PartyListAdapter(val mContext: Context, val partyListListener: IOnPartyClickListener)
    : LoadMoreAdapter<PartyListAdapter.BaseItemViewHolder>() {
    /**
     * View types; TYPE_BOTTOM is returned only for the slot one past the last data row, which is
     * where the footer sits.
     */
    companion object{
        const val TYPE_NORMAL = 0

        const val TYPE_BOTTOM = 1
    }

    /**
     * Owned by the adapter; addAll copies references into it, so the entry objects are shared with
     * the caller's lists.
     */
    private val mData= mutableListOf<SearchUserEntity>()

    /**
     * Host avatars are drawn as circles, with the default head drawable as the fallback.
     */
    private val mMemberAvatarOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).displayer(CircleBitmapDisplayer()).build()

    /**
     * Party backgrounds get corners rounded by 11dp, converted to pixels for the current screen.
     */
    private val mRootBgOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.partycard_default).setDuplicateLoadUriToDisplay(false).displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(mContext, 11F))).build()

    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Counts toward getItemCount only while the data list is non-empty.
     */
    private var footerIsVisibility = false

    /**
     * Reads the count before flipping the flag; e.g. with 5 rows and the footer off, the count is
     * 5 and becomes 6, and notify receives 5.
     */
    fun setFooterVisibility(visibility: Boolean){
        val preItemCount = itemCount
        footerIsVisibility = visibility
        notify(preItemCount)
    }

    /**
     * Shared by every normal row; it picks the action by view id and reads the payload that
     * bindView stored under tag_0.
     */
    private val onClickListener: OnBaseClickListener

    init {
        onClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                when (v.id) {
                    R.id.partyJoinListView -> {
                        val partyInfo = v.getTag(R.id.tag_0)
                        if (partyInfo is PartyInfo) {
                            partyListListener.onStartPartyMemberActivity(partyInfo)
                        }
                    }
                    R.id.userHeadImg -> {
                        val user = v.getTag(R.id.tag_0)
                        // The user panel is requested only when the adapter was built with a
                        // FragmentActivity context.
                        if (user is BaseUserEntity && mContext is FragmentActivity) {
                            partyListListener.onShowUserPanel(user)
                        }
                    }
                    R.id.partyShare -> {
                        val party = v.getTag(R.id.tag_0)
                        if (party is PartyInfo) {
                            partyListListener.onPartyShare(party)
                        }
                    }
                    R.id.partyJoin -> {
                        val party = v.getTag(R.id.tag_0)
                        if (party is PartyInfo) {
                            // tag_1 holds the adapter position recorded at the last bind, so the
                            // callback gets the row the button was bound to.
                            val position = v.getTag(R.id.tag_1) as Int
                            partyListListener.onPartyJoin(party, position)
                        }
                    }
                    R.id.llPartyBgView -> {
                        val party = v.getTag(R.id.tag_0)
                        if (party is PartyInfo) {
                            partyListListener.onPartyDetail(party)
                        }
                    }
                }
            }

        }
    }

    /**
     * Copies only membersCount and memberInfo into the stored PartyInfo and then redraws that one
     * row; a null party or a position past the data is ignored.
     */
    fun updateSingleItem(partyInfo: PartyInfo?, position: Int){
        if(partyInfo!=null && position < mData.size){
            val storedInfo = mData[position].partyInfo
            storedInfo.membersCount = partyInfo.membersCount
            storedInfo.memberInfo = partyInfo.memberInfo
            notifyItemChanged(position)
        }
    }

    /**
     * A null list leaves the adapter empty, which also hides the footer, because getItemCount
     * returns 0 for no data.
     */
    fun setData(partyList: List<SearchUserEntity>?){
        val preItemCount = itemCount
        mData.clear()
        if(partyList!=null){
            mData.addAll(partyList)
        }
        notify(preItemCount)
    }

    /**
     * Inserts start at the old data size, before the footer, and the count is the change in
     * itemCount. With 5 rows and the footer on, 3 added rows give an insert of 3 at 5. With an
     * empty list and the footer on, the count goes from 0 to 4, so 4 rows are inserted at 0,
     * footer included. A null list sends no notification.
     */
    fun addData(partyList: List<SearchUserEntity>?){
        val preItemCount = mData.size
        val preTotalCount = itemCount
        if(partyList!=null) {
            mData.addAll(partyList)
            notifyItemRangeInserted(preItemCount, itemCount - preTotalCount)
        }
    }

    fun getDataSize() =  mData.size

    /**
     * position equals mData.size only when the footer is counted, so TYPE_BOTTOM appears only
     * while the footer is visible.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == mData.size) {
            TYPE_BOTTOM
        } else TYPE_NORMAL

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder {
        lateinit var holder: BaseItemViewHolder
        if (viewType == TYPE_BOTTOM){
            val itemView = mLayoutInflater.inflate(R.layout.home_recycleview_button_layout,parent,false)
            holder = ButtonViewHolder(itemView)
        }else{
            val itemView = mLayoutInflater.inflate(R.layout.party_home_recycleview_normal_layout,parent,false)
            holder = NormalViewHolder(itemView,onClickListener)
        }

        return holder
    }

    /**
     * Example: 5 rows with the footer on gives 6, and 0 rows gives 0 whatever the flag.
     */
    override fun getItemCount(): Int {
        val size = mData.size
        return if(size>0) size + if (footerIsVisibility) 1 else 0 else 0
    }

    /**
     * The footer slot is bound with null, which ButtonViewHolder ignores.
     */
    override fun onBindViewHolder(holder: BaseItemViewHolder, position: Int) {
        if (position < mData.size){
            holder.bindView(mData[position],position)
        }else {
            holder.bindView(null,position)
        }
    }

    abstract class BaseItemViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        abstract fun bindView(itemData: SearchUserEntity?,position: Int)
    }

    /**
     * Declared inner so it can use the outer adapter's context, image options and data-driven
     * listener.
     */
    private inner class NormalViewHolder(convertView: View,clickListener: OnBaseClickListener):BaseItemViewHolder(convertView){

        private val partyTitle = itemView.findViewById(R.id.partyTitle) as BaseTextView

        private val userName = itemView.findViewById(R.id.userName) as NicknameView

        private val partyJoinNum = itemView.findViewById(R.id.partyJoinNum) as BaseTextView

        private val userHeadImg = itemView.findViewById(R.id.userHeadImg) as ImageView

        private val bgView = itemView.findViewById(R.id.bgView) as ImageView

        private val listener = clickListener as View.OnClickListener

        private val partyJoin = itemView.findViewById<View>(R.id.partyJoin)

        private val partyShare = itemView.findViewById<View>(R.id.partyShare)

        private val llPartyBgView = itemView.findViewById<View>(R.id.llPartyBgView)

        private val partyTimeView = itemView.findViewById(R.id.partyTimeView) as PartyTimeView

        private val partyJoinListView = itemView.findViewById(R.id.partyJoinListView) as HorizontalListView

        private val adapter: PartyMemberAdapter

        private val ulvLevel = itemView.findViewById(R.id.ulvLevel) as UserLevelView

        /**
         * Wires the five clickable views to the shared listener once per holder. The member
         * adapter is also made once here and reused across binds.
         */
        init {
            userHeadImg.setOnClickListener(listener)
            partyJoin.setOnClickListener(listener)
            partyShare.setOnClickListener(listener)

            partyJoinListView.setDividerWidth(convertView.context.resources.getDimensionPixelOffset( R.dimen.padding_small))
            adapter = PartyMemberAdapter(convertView.context)
            partyJoinListView.setOnClickListener(listener)
            llPartyBgView.setOnClickListener(listener)
        }
        /**
         * Views are updated only for the parts that are non-null; a missing homeUserInfo or
         * partyInfo leaves those views unchanged.
         */
        override fun bindView(itemData: SearchUserEntity?,position: Int) {
            if(itemData!=null){
                val userInfo= itemData.homeUserInfo
                if(userInfo!=null) {
                    ImageLoader.ins().displayImage(userInfo.portrait, userHeadImg, mMemberAvatarOptions)
                    userName.setNickname(userInfo)
                    ulvLevel.setUserLevel(userInfo.level)
                    userHeadImg.setTag(R.id.tag_0, userInfo)

                    // Hides the join button on the current user's own party by comparing the
                    // configured user id with the host id as strings.
                    if(TextUtils.equals(BaseUserConfig.ins().userId, userInfo.userId.toString())) {
                        partyJoin.visibility = View.GONE
                    } else {
                        partyJoin.visibility = View.VISIBLE
                    }
                }
                val info = itemData.partyInfo
                if(info!=null){
                    llPartyBgView.setTag(R.id.tag_0,info)
                    partyJoinListView.setTag(R.id.tag_0,info)
                    partyShare.setTag(R.id.tag_0,info)
                    partyJoin.setTag(R.id.tag_0,info)
                    // Paired with tag_0 so the join handler can report which row was tapped.
                    partyJoin.setTag(R.id.tag_1,position)
                    partyTitle.text=info.name
                    // Member counts above 999 are shown as 999.
                    partyJoinNum.text=String.format(Locale.CHINA,mContext.getString(R.string.party_join_num),Math.min(info.membersCount,999))
                    partyTimeView.setTime(info.beginTime)
                    ImageLoader.ins().displayImage(info.templateUrl, bgView, mRootBgOptions)
                    // Attaches the shared member adapter on every bind before giving it this
                    // party's member list.
                    partyJoinListView.adapter = adapter
                    adapter.setData(info.memberInfo)
                }
            }
        }
    }

    /**
     * Footer row: it only forces its view visible and binds no data.
     */
    private class ButtonViewHolder(itemView: View):BaseItemViewHolder(itemView){
        init {
            itemView.visibility = View.VISIBLE
        }

        override fun bindView(itemData: SearchUserEntity?,position: Int) {

        }

    }

    /**
     * Callbacks get the objects stored as tags during binding; onPartyJoin also gets the bound
     * position.
     */
    interface IOnPartyClickListener{
        fun onStartPartyMemberActivity(partyInfo: PartyInfo?)

        fun onShowUserPanel(info: BaseUserEntity?)

        fun onPartyJoin(partyInfo: PartyInfo?, position: Int)

        fun onPartyShare(partyInfo: PartyInfo?)

        fun onPartyDetail(partyInfo: PartyInfo?)
    }
}
