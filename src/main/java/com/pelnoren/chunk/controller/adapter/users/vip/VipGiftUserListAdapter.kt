/*
 * Lists friends as rows for giving VIP. It reuses FriendsAdapter's data, top option and image
 * options but uses its own row layout and holder. Each bind hangs the user's FriendsInfo on the
 * avatar and the gift button as tags. One shared click listener reads the tag back and, by view
 * id, calls giftVip or requestUserInfo on the listener set through setVipGiftUserListListener.
 * isFormVipGift picks how nicknames are drawn, and the top option passed to the holder decides
 * whether top users get a grey background.
 */
package com.pelnoren.chunk.controller.adapter.users.vip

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
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.adapter.users.social.FriendsAdapter
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class VipGiftUserListAdapter constructor (
    context: Context,
    isShowTop: Boolean,
    private val isFormVipGift: Boolean = false
) : FriendsAdapter(
    context,
    isShowTop
) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FriendsBaseViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vip_gift_user_list, parent, false)
        // showTopOption comes from FriendsAdapter and is stored in each holder when it is created.
        return VipGiftViewHolder(view, showTopOption)
    }

    override fun onBindViewHolder(
        holder: FriendsBaseViewHolder,
        position: Int
    ) {
        // This adapter's own click listener is passed, so taps go to IVipGiftUserListListener; the
        // item is looked up by position through getItem.
        holder.bind(
            getItem(position),
            onClickListener,
            options
        )
    }

    interface IVipGiftUserListListener {
        fun giftVip(friendsBean: FriendsInfo)

        fun requestUserInfo(
            friendsBean: FriendsInfo,
            updateDialogUi: Boolean
        )
    }

    /**
     * Stays null until set; with no listener, taps on the avatar or the gift button do nothing.
     */
    private var adapterListener: IVipGiftUserListListener? = null
    fun setVipGiftUserListListener(adapterListener: IVipGiftUserListListener) {
        this.adapterListener = adapterListener
    }

    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            val info = v.tag as FriendsInfo
            // Only the gift button and the avatar get this listener in bind; any other id falls
            // through with no call.
            when (v.id) {
                R.id.tvVipGiftView -> {
                    adapterListener?.giftVip(info)
                }

                R.id.user_head -> {
                    // An avatar tap asks for the user's details with updateDialogUi set to true.
                    adapterListener?.requestUserInfo(
                        info, true
                    )
                }
            }
        }

    }

    inner class VipGiftViewHolder(convertView: View, private val isShowTop: Boolean) :
        FriendsBaseViewHolder(convertView) {
        private val mRootView: View = convertView
        private val userHead: ImageView = convertView.findViewById(R.id.user_head)
        private val userLevelView: UserLevelView = convertView.findViewById(R.id.userLevelView)
        private val userName: NicknameView =
            convertView.findViewById(R.id.tvUserNameView)
        private val userOnline: View = convertView.findViewById(R.id.userOnline)
        private val locationIcon: View = convertView.findViewById(R.id.location_icon)
        private val btAddressView: BaseTextView = convertView.findViewById(R.id.btAddressView)
        private val tvVipGiftView: BaseTextView = convertView.findViewById(R.id.tvVipGiftView)

        override fun bind(
            friendsBean: FriendsInfo?,
            onClickListener: OnBaseClickListener?,
            options: DisplayImageOptions?
        ) {
            if (friendsBean == null) return
            // A null portrait shows the options' default head and drops a load still pending, so
            // a recycled row does not show the previous user's avatar.
            ImageLoader.ins()
                .displayImage(friendsBean.portrait, userHead, options)
            // In the gift flow only the plain nickname is set, with null and 0f as the other
            // arguments; otherwise the whole FriendsInfo is handed to the view.
            if (isFormVipGift) {
                userName.setNickname(friendsBean.nickname, null, 0f)
            } else {
                userName.setNickname(friendsBean)
            }
            userOnline.setBackgroundResource(if (friendsBean.isOnline) R.drawable.circle_point_green else R.drawable.circle_point_grey)
            // When the switch is off, the address text is cleared and the icon hidden, so a
            // recycled row keeps no old location. When the switch is on, an empty location still
            // hides the icon.
            val hasLocationSwitch = friendsBean.hasLocationSwitch()
            if (hasLocationSwitch) {
                btAddressView.text = friendsBean.locationInfo
                locationIcon.visibility =
                    if (!TextUtils.isEmpty(friendsBean.locationInfo)) View.VISIBLE else View.GONE
            } else {
                btAddressView.text = ""
                locationIcon.visibility = View.GONE
            }
            userLevelView.setUserLevel(friendsBean.level)
            // Tags are reset on every bind, so the click listener reads the user now shown in this
            // row.
            userHead.tag = friendsBean
            userHead.setOnClickListener(onClickListener)
            tvVipGiftView.tag = friendsBean
            tvVipGiftView.setOnClickListener(onClickListener)
            // Both branches set a color, so a recycled top row goes back to white. Grey needs both
            // the adapter's top option and the user's top flag.
            if (isShowTop && friendsBean.isTop) {
                mRootView.setBackgroundColor(
                    ContextCompat.getColor(
                        mRootView.context,
                        R.color.color_f4f4f4
                    )
                )
            } else {
                mRootView.setBackgroundColor(
                    ContextCompat.getColor(
                        mRootView.context,
                        R.color.white
                    )
                )
            }
        }
    }

}
