package com.pelnoren.chunk.controller.adapter.users.social

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class CoupleInviteFriendsAdapter(
    context: Context,
    isShowTop: Boolean
) : FriendsAdapter(context, isShowTop) {

    /**
     * Stays null until setInviteListener is called; clicks are ignored by the safe calls until
     * then.
     */
    private var adapterListener: IListener? = null

    /**
     * Creates a new [ViewHolder] (by creating a new View) when there is not enough existing
     * views to reuse.
     *
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder].
     * Since it will be re-used to display different items in the data set, it is a good idea to cache
     * references to sub views of the View to avoid unnecessary [View.findViewById] calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendsBaseViewHolder {
        // Every view type gets the same row layout, and the holder keeps showTopOption for later
        // background choices.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_vip_gift_user_list, parent, false),
            showTopOption
        )
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [ViewHolder.itemView] to reflect the item at the given
     * position.
     *
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [androidx.recyclerview.widget.RecyclerView.ViewHolder.getAdapterPosition] which will
     * have the updated
     * adapter position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: FriendsBaseViewHolder, position: Int) {
        val friendsBean = getItem(position)
        holder.bind(friendsBean, this.onClickListener, options)
    }

    /**
     * Shared by every row; the clicked item is read from the view tag rather than from a captured
     * position, so recycled holders report the item they currently show.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            // The tag is set to the bound FriendsInfo in ViewHolder.bind before the click listener
            // is attached, so this cast holds for both clickable views.
            val friendsBean: FriendsInfo = v.tag as FriendsInfo
            when (v.id) {
                // A user who already has a couple cannot be invited; a toast is shown instead and
                // the listener is not called.
                R.id.tvVipGiftView -> if (friendsBean.hasCouple()) {
                    ToastUtils.showText(R.string.couple_invite_error)
                } else {
                    adapterListener?.invite(friendsBean)
                }
                // The second argument is passed as true for every head tap in this adapter.
                R.id.user_head -> adapterListener?.requestUserInfo(friendsBean, true)
            }
        }

    }

    /**
     * 设置邀请回调
     */
    fun setInviteListener(adapterListener: IListener) {
        this.adapterListener = adapterListener
    }

    private class ViewHolder(
        private val mRootView: View,
        private val isShowTop: Boolean
    ) : FriendsBaseViewHolder(mRootView) {
        private val userHead: ImageView = mRootView.findViewById(R.id.user_head)
        private val userLevelView: UserLevelView = mRootView.findViewById(R.id.userLevelView)
        private val userName: NicknameView = mRootView.findViewById(R.id.tvUserNameView)
        private val userOnline: View = mRootView.findViewById(R.id.userOnline)
        private val locationIcon: View = mRootView.findViewById(R.id.location_icon)
        private val btAddressView: BaseTextView = mRootView.findViewById(R.id.btAddressView)
        private val tvVipGiftView: BaseTextView = mRootView.findViewById(R.id.tvVipGiftView)
        override fun bind(friendsBean: FriendsInfo?, onClickListener: OnBaseClickListener, options: DisplayImageOptions) {
            if (friendsBean == null) {
                return
            }
            // With a null portrait the default head is shown, not a recycled view's previous face.
            if(friendsBean.getPortrait() != null) {
                ImageLoader.ins().displayImage(friendsBean.getPortrait(), userHead, options)
            } else {
                ImageLoader.ins().displayImage(null, userHead, options)
            }
            userName.setNickname(friendsBean)
            userOnline.setBackgroundResource(if (friendsBean.isOnline) R.drawable.circle_point_green else R.drawable.circle_point_grey)
            // The icon shows only when the location switch is on and the text is non-empty.
            var location = View.GONE
            if (friendsBean.hasLocationSwitch()) {
                btAddressView.text = friendsBean.getLocationInfo()
                location = if (TextUtils.isEmpty(friendsBean.getLocationInfo())) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                locationIcon.visibility = location
            } else {
                // Cleared explicitly because recycled rows could otherwise keep a previous user's
                // address.
                btAddressView.text = ""
                locationIcon.visibility = View.GONE
            }
            userLevelView.setUserLevel(friendsBean.level)
            userHead.tag = friendsBean
            userHead.setOnClickListener(onClickListener)
            tvVipGiftView.setText(R.string.choice)
            // The grey background marks users who already have a couple, matching the toast shown
            // on click.
            if(friendsBean.hasCouple()) {
                tvVipGiftView.setBackgroundResource(R.drawable.shape_solid_60656b_radius_12_5dp)
            } else {
                tvVipGiftView.setBackgroundResource(R.drawable.shape_solid_ff583c_radius_12_5dp)
            }
            tvVipGiftView.tag = friendsBean
            tvVipGiftView.setOnClickListener(onClickListener)
            // Every branch sets a background so a recycled row never keeps the highlight of a
            // pinned item.
            if (isShowTop) {
                if(friendsBean.isTop) {
                    mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.context,R.color.color_f4f4f4))
                } else {
                    mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.context,R.color.white))
                }
            } else {
                mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.context,R.color.white))
            }
        }

    }

    interface IListener : IOnDealDataListener {
        /**
         * 邀请
         */
        fun invite(friendsBean: FriendsInfo)
    }
}
