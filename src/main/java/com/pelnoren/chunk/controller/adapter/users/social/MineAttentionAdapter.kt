/*
 * Shows a single header row with the logged-in user's nickname, level and portrait, plus an
 * optional followed tip. Which parts are visible is decided once, from the constructor flags, when
 * each holder is created. Each bind then reloads the user data from BaseUserConfig. Tapping the
 * gift button opens VipShopActivity.
 */
package com.pelnoren.chunk.controller.adapter.users.social

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.party.R

class MineAttentionAdapter @JvmOverloads constructor(
    private val isGiftAdapter: Boolean,
    private val resId: Int = R.string.vip_gift_user_list_followed_tip,
    private val isFromMainUser: Boolean = false
) : androidx.recyclerview.widget.RecyclerView.Adapter<MineAttentionAdapter.ViewHolder>() {
    /**
     * Built on first use and shared by every holder; it shows portraits cropped to a circle, with
     * the default head drawable as the fallback image.
     */
    private val options by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer())
            .setDuplicateLoadUriToDisplay(false)
            .build()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rlGiftMineInfo = view.findViewById<View>(R.id.rlGiftMineInfo)
        private val imgMineHead = view.findViewById<ImageView>(R.id.imgMineHead)
        private val userLevelMine = view.findViewById<UserLevelView>(R.id.userLevelMine)
        private val tvMineNameView = view.findViewById<BaseTextView>(R.id.tvMineNameView)
        private val tvVipGiftMine = view.findViewById<BaseTextView>(R.id.tvVipGiftMine)
        private val userFansFollowedTip = view.findViewById<BaseTextView>(R.id.userFansFollowedTip)

        init {
            // The mine info block appears only for a gift adapter that is not from the main user;
            // for example, true/false shows it, while true/true or false/false hides it.
            if (isGiftAdapter && !isFromMainUser) {
                rlGiftMineInfo.visibility = View.VISIBLE
            } else {
                rlGiftMineInfo.visibility = View.GONE
            }
            userFansFollowedTip.visibility = if (isFromMainUser) View.GONE else View.VISIBLE
            // clickListener is declared below, but holders are only created after the adapter is
            // fully constructed, so it is already set here.
            tvVipGiftMine.setOnClickListener(clickListener)
        }

        fun bind() {
            val userConfig = BaseUserConfig.ins()
            // When no one is logged in, the views keep whatever they last showed.
            if (userConfig.isLogin) {
                tvMineNameView.text = userConfig.getUserNickname()
                userLevelMine.setUserLevel(userConfig.level)
                ImageLoader.ins().displayImage(userConfig.getUserPortrait(), imgMineHead, options)
            }
            // The tip text is written only while the tip is visible, so after setTipsVisibility
            // makes it visible, the next bind fills it with resId.
            if (userFansFollowedTip.visibility == View.VISIBLE) {
                userFansFollowedTip.setText(resId)
            }
        }

        fun setTipsVisibility(visibility: Int) {
            userFansFollowedTip.visibility = visibility
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mine_attention, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int {
        // Always exactly one row, whatever data exists.
        return 1
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null view is ignored; otherwise the shop is started from the clicked view's own
            // context.
            if(v != null) {
                v.context.startActivity(Intent(v.context, VipShopActivity::class.java)
                    .apply { putExtra("Origin", 5) })
            }
        }
    }
}
