/*
 * Shows a promo red packet in the receive dialog. refresh fills in the sender's nickname and
 * avatar. Grabbing is never gated, because checkCanGrab always returns true. After a grab attempt,
 * the single result text view shows one of two things. On success it shows the amount at 30 sp
 * with a 30 dp top margin. On failure it shows a hint string at the font_larger size with a 40 dp
 * margin.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.model.room.RedPacketEntity
import com.pelnoren.party.R

/**
 * 推广红包view holder
 */
internal class ReceivePromoRedPacketViewHolder(root: View, private val avatarOptions: DisplayImageOptions, private val grabAction: View.OnClickListener) : AbsReceiveRedPacketViewHolder(root) {

    private val receiveRedPacketDialogIvPromoRedPacketAvatar: ImageView
    private val receiveRedPacketDialogTvPromoRedPacketNickname: TextView
    private val receiveRedPacketDialogTvPromoRedPacketResult: TextView


    init {

        // Looks up views by the password red packet's ids, so root must come from a layout that
        // contains them.
        receiveRedPacketDialogIvPromoRedPacketAvatar = root.findViewById(R.id.receiveRedPacketDialog_iv_passwordRedPacketAvatar)
        receiveRedPacketDialogTvPromoRedPacketNickname = root.findViewById(R.id.receiveRedPacketDialog_tv_passwordRedPacketNickname)
        receiveRedPacketDialogTvPromoRedPacketResult = root.findViewById(R.id.receiveRedPacketDialog_tv_passwordRedPacketResult)
    }

    override fun refresh(redPacketEntity: RedPacketEntity, hasFollowed: Boolean) {
        val user = redPacketEntity.user
        receiveRedPacketDialogTvPromoRedPacketNickname.text = user?.nickname ?: ""
        // Nullable user fields fall back to empty strings, so neither the text view nor the loader
        // receives null.
        ImageLoader.ins().displayImage(user?.portrait ?: "", receiveRedPacketDialogIvPromoRedPacketAvatar, avatarOptions)

        root.visibility = View.VISIBLE
    }

    /**
     * There is no hint or input view here to hide, so only the result view changes.
     */
    override fun refreshReceiveSucceed(kdNum: Long) {
        val ll = receiveRedPacketDialogTvPromoRedPacketResult.layoutParams
        if (ll is ViewGroup.MarginLayoutParams) {
            ll.topMargin = DipPxConversion.dip2px(30f)
        }
        receiveRedPacketDialogTvPromoRedPacketResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)

        receiveRedPacketDialogTvPromoRedPacketResult.text = receiveRedPacketDialogTvPromoRedPacketResult.getContext().getResources().getString(R.string.im_gift_values, kdNum.toString())
        receiveRedPacketDialogTvPromoRedPacketResult.visibility = View.VISIBLE
    }

    override fun refreshReceiveFailedWithHint(id: Int) {
        val ll = receiveRedPacketDialogTvPromoRedPacketResult.layoutParams
        if (ll is ViewGroup.MarginLayoutParams) {
            ll.topMargin = DipPxConversion.dip2px(40f)
        }
        receiveRedPacketDialogTvPromoRedPacketResult.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                receiveRedPacketDialogTvPromoRedPacketResult.getContext().getResources().getDimensionPixelSize(R.dimen.font_larger).toFloat())

        receiveRedPacketDialogTvPromoRedPacketResult.setText(id)
        receiveRedPacketDialogTvPromoRedPacketResult.setVisibility(View.VISIBLE)
    }

    /**
     * Promo packets need no user step before grabbing.
     */
    override fun checkCanGrab(): Boolean {
        return true
    }

    /**
     * Returns 0, not a string resource id. With checkCanGrab always true, this class has no
     * blocked case to explain.
     */
    override fun provideCannotGrabReasonResId(): Int {
        return 0
    }

}
