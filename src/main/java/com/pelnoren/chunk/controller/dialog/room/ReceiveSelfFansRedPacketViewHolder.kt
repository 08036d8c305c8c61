/*
 * Fills the self-fans red-packet panel of the receive dialog through the three refresh calls it
 * overrides. refresh binds the sender's nickname and avatar and shows either the follow area (not
 * yet followed) or the result text (already followed). refreshReceiveSucceed and
 * refreshReceiveFailedWithHint hide the follow area and show the outcome in the result text. Each
 * call sets the weights of the top space and the result text itself, so the panel's layout depends
 * only on the latest call.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.model.room.RedPacketEntity
import com.pelnoren.party.R

/**
 * avatarOptions is handed to ImageLoader for the avatar. grabAction is attached to the follow
 * button only while the user has not followed.
 */
internal class ReceiveSelfFansRedPacketViewHolder(root: View, private val avatarOptions: DisplayImageOptions, private val grabAction: View.OnClickListener) : AbsReceiveRedPacketViewHolder(root) {
    private val receiveRedPacketDialog_iv_selfFansRedPacketAvatar: ImageView = root.findViewById(R.id.receiveRedPacketDialog_iv_selfFansRedPacketAvatar)
    private val receiveRedPacketDialog_tv_selfFansRedPacketNickname: TextView = root.findViewById(R.id.receiveRedPacketDialog_tv_selfFansRedPacketNickname)

    private val receiveRedPacketDialog_ll_selfFansRedPacketFollowArea: LinearLayout = root.findViewById(R.id.receiveRedPacketDialog_ll_selfFansRedPacketFollowArea)
    private val receiveRedPacketDialog_tv_selfFansRedPacketResult: TextView = root.findViewById(R.id.receiveRedPacketDialog_tv_selfFansRedPacketResult)
    private val receiveRedPacketDialog_tv_selfFansRedPacketFollowButton: TextView = root.findViewById(R.id.receiveRedPacketDialog_tv_selfFansRedPacketFollowButton)
    /**
     * The weight of this Space, together with the result text's weight, sets how far down the
     * result text sits in the LinearLayout.
     */
    private val receiveRedPacketDialog_s_selfFansRedPacketResultTopSpace: Space = root.findViewById(R.id.receiveRedPacketDialog_s_selfFansRedPacketFollowAreaResultTopSpace)

    override fun refresh(redPacketEntity: RedPacketEntity, hasFollowed: Boolean) {
        // Followed: the follow area is swapped for the result text with weights 30/295, and the
        // follow button's listener is cleared so it no longer calls grabAction.
        if (hasFollowed) {
            (receiveRedPacketDialog_s_selfFansRedPacketResultTopSpace.layoutParams as? LinearLayout.LayoutParams)?.weight = 30f
            (receiveRedPacketDialog_tv_selfFansRedPacketResult.layoutParams as? LinearLayout.LayoutParams)?.weight = 295f

            receiveRedPacketDialog_ll_selfFansRedPacketFollowArea.visibility = View.GONE
            receiveRedPacketDialog_tv_selfFansRedPacketResult.visibility = View.VISIBLE
            receiveRedPacketDialog_tv_selfFansRedPacketFollowButton.setOnClickListener(null)
        } else {
            (receiveRedPacketDialog_s_selfFansRedPacketResultTopSpace.layoutParams as? LinearLayout.LayoutParams)?.weight = 95f

            // Only the space weight changes here (95). The result text's weight is left as it was
            // because the text is hidden.
            receiveRedPacketDialog_ll_selfFansRedPacketFollowArea.visibility = View.VISIBLE
            receiveRedPacketDialog_tv_selfFansRedPacketResult.visibility = View.GONE
            receiveRedPacketDialog_tv_selfFansRedPacketFollowButton.setOnClickListener(grabAction)
        }

        // user may be null. The nickname then falls back to an empty string, and the image loader
        // gets an empty string instead of null.
        val user = redPacketEntity.user
        receiveRedPacketDialog_tv_selfFansRedPacketNickname.text = user?.nickname ?: ""
        ImageLoader.ins().displayImage(user?.portrait ?: "", receiveRedPacketDialog_iv_selfFansRedPacketAvatar, avatarOptions)

        // The root is shown only after the data is bound.
        root.visibility = View.VISIBLE
    }

    /**
     * Uses the same 30/295 weights as the followed state. For example, kdNum 120 is passed as
     * "120" to the im_gift_values format and shown at 30sp.
     */
    override fun refreshReceiveSucceed(kdNum: Long) {
        (receiveRedPacketDialog_s_selfFansRedPacketResultTopSpace.layoutParams as? LinearLayout.LayoutParams)?.weight = 30f
        (receiveRedPacketDialog_tv_selfFansRedPacketResult.layoutParams as? LinearLayout.LayoutParams)?.weight = 295f

        receiveRedPacketDialog_ll_selfFansRedPacketFollowArea.visibility = View.GONE
        receiveRedPacketDialog_tv_selfFansRedPacketResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        receiveRedPacketDialog_tv_selfFansRedPacketResult.text = receiveRedPacketDialog_tv_selfFansRedPacketResult.context.resources.getString(R.string.im_gift_values, kdNum.toString())
        receiveRedPacketDialog_tv_selfFansRedPacketResult.visibility = View.VISIBLE
    }

    override fun refreshReceiveFailedWithHint(id: Int) {
        (receiveRedPacketDialog_s_selfFansRedPacketResultTopSpace.layoutParams as? LinearLayout.LayoutParams)?.weight = 40f
        (receiveRedPacketDialog_tv_selfFansRedPacketResult.layoutParams as? LinearLayout.LayoutParams)?.weight = 285f

        receiveRedPacketDialog_ll_selfFansRedPacketFollowArea.visibility = View.GONE
        // getDimensionPixelSize already returns pixels, so the unit must be PX. SP would scale the
        // size a second time.
        receiveRedPacketDialog_tv_selfFansRedPacketResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, receiveRedPacketDialog_tv_selfFansRedPacketResult.context.resources.getDimensionPixelSize(R.dimen.font_larger).toFloat())
        // id is a string resource id, so setText(Int) looks up the text.
        receiveRedPacketDialog_tv_selfFansRedPacketResult.setText(id)
        receiveRedPacketDialog_tv_selfFansRedPacketResult.visibility = View.VISIBLE
    }
}
