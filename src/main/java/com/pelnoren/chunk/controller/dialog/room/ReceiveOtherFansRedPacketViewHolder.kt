/*
 * Binds the red-packet dialog view for a packet sent to another user's fans, showing the sender's
 * and target's avatars and nicknames. refresh sets the first state: the result text if the viewer
 * already follows, otherwise the follow area with its button wired to grabAction.
 * refreshReceiveSucceed and refreshReceiveFailedWithHint then replace the follow area with the
 * result text. Each state sets weights on a top Space and on the result text to place the result
 * vertically.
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
 * avatarOptions is used for both avatar loads; grabAction is set on the follow button only while
 * the viewer has not followed.
 */
class ReceiveOtherFansRedPacketViewHolder internal constructor(root: View,
                                                               private val avatarOptions: DisplayImageOptions,
                                                               private val grabAction: View.OnClickListener
) : AbsReceiveRedPacketViewHolder(root) {

    /**
     * Views are looked up once from root at construction, so each id must exist in root's layout;
     * a null result assigned to these non-null properties throws.
     */
    private val receiveRedPacketDialog_iv_otherFansRedPacketSenderAvatar
            : ImageView = root.findViewById(R.id.receiveRedPacketDialog_iv_otherFansRedPacketSenderAvatar)
    private val receiveRedPacketDialog_tv_otherFansRedPacketSenderNickname
            : TextView = root.findViewById(R.id.receiveRedPacketDialog_tv_otherFansRedPacketSenderNickname)
    private val receiveRedPacketDialog_iv_otherFansRedPacketTargetAvatar
            : ImageView = root.findViewById(R.id.receiveRedPacketDialog_iv_otherFansRedPacketTargetAvatar)
    private val receiveRedPacketDialog_tv_otherFansRedPacketTargetNickname
            : TextView = root.findViewById(R.id.receiveRedPacketDialog_tv_otherFansRedPacketTargetNickname)
    private val receiveRedPacketDialog_ll_otherFansRedPacketFollowArea
            : LinearLayout = root.findViewById(R.id.receiveRedPacketDialog_ll_otherFansRedPacketFollowArea)
    private val receiveRedPacketDialog_tv_otherFansRedPacketResult
            : TextView = root.findViewById(R.id.receiveRedPacketDialog_tv_otherFansRedPacketResult)
    private val receiveRedPacketDialog_tv_otherFansRedPacketFollowButton
            : TextView = root.findViewById(R.id.receiveRedPacketDialog_tv_otherFansRedPacketFollowButton)
    private val receiveRedPacketDialog_s_otherFansRedPacketResultTopSpace
            : Space = root.findViewById(R.id.receiveRedPacketDialog_s_otherFansRedPacketResultTopSpace)

    /**
     * When followed, the Space gets weight 40 and the result 252, the same as the failure state;
     * when not followed, the Space gets 55 and the result is hidden, so its weight is left
     * unchanged.
     */
    override fun refresh(redPacketEntity: RedPacketEntity, hasFollowed: Boolean) {
        if (hasFollowed) {
            (receiveRedPacketDialog_s_otherFansRedPacketResultTopSpace.layoutParams as? LinearLayout.LayoutParams)?.run {
                weight = 40f
            }
            (receiveRedPacketDialog_tv_otherFansRedPacketResult.layoutParams as? LinearLayout.LayoutParams)?.run {
                weight = 252f
            }
            receiveRedPacketDialog_ll_otherFansRedPacketFollowArea.setVisibility(View.GONE)
            receiveRedPacketDialog_tv_otherFansRedPacketResult.setVisibility(View.VISIBLE)
            // Clearing the listener stops the hidden follow button from running grabAction once
            // the viewer has followed.
            receiveRedPacketDialog_tv_otherFansRedPacketFollowButton.setOnClickListener(null)
        } else {
            (receiveRedPacketDialog_s_otherFansRedPacketResultTopSpace.layoutParams as? LinearLayout.LayoutParams)?.run {
                weight = 55f
            }
            receiveRedPacketDialog_ll_otherFansRedPacketFollowArea.setVisibility(View.VISIBLE)
            receiveRedPacketDialog_tv_otherFansRedPacketResult.setVisibility(View.GONE)
            receiveRedPacketDialog_tv_otherFansRedPacketFollowButton.setOnClickListener(grabAction)
        }
        val sender = redPacketEntity.user
        // A null user, nickname or portrait becomes an empty string, so setText clears an earlier
        // nickname rather than skipping the update.
        receiveRedPacketDialog_tv_otherFansRedPacketSenderNickname.setText(sender?.nickname ?: "")
        ImageLoader.ins().displayImage(sender?.portrait ?: "", receiveRedPacketDialog_iv_otherFansRedPacketSenderAvatar, avatarOptions)
        val target = redPacketEntity.toUser
        receiveRedPacketDialog_tv_otherFansRedPacketTargetNickname.setText(target?.nickname ?: "")
        ImageLoader.ins().displayImage(target?.portrait ?: "", receiveRedPacketDialog_iv_otherFansRedPacketTargetAvatar, avatarOptions)
        root.setVisibility(View.VISIBLE)
    }

    /**
     * Success uses weights 30 and 262. Both this pair and 40 with 252 sum to 292, so the result
     * text moves up by 10 while the total stays the same.
     */
    override fun refreshReceiveSucceed(kdNum: Long) {
        (receiveRedPacketDialog_s_otherFansRedPacketResultTopSpace.layoutParams as? LinearLayout.LayoutParams)?.run {
            weight = 30f
        }
        (receiveRedPacketDialog_tv_otherFansRedPacketResult.layoutParams as? LinearLayout.LayoutParams)?.run {
            weight = 262f
        }
        receiveRedPacketDialog_ll_otherFansRedPacketFollowArea.setVisibility(View.GONE)
        // Both result states set their own text size, SP 30 here and a dimension in pixels on
        // failure, so neither depends on a size set earlier.
        receiveRedPacketDialog_tv_otherFansRedPacketResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        // kdNum is passed to R.string.im_gift_values as a string; for example, 120 becomes the
        // argument "120".
        receiveRedPacketDialog_tv_otherFansRedPacketResult.setText(receiveRedPacketDialog_tv_otherFansRedPacketResult.context.resources.getString(R.string.im_gift_values, kdNum.toString()))
        receiveRedPacketDialog_tv_otherFansRedPacketResult.setVisibility(View.VISIBLE)
    }

    override fun refreshReceiveFailedWithHint(id: Int) {
        (receiveRedPacketDialog_s_otherFansRedPacketResultTopSpace.layoutParams as? LinearLayout.LayoutParams)?.run {
            weight = 40f
        }
        (receiveRedPacketDialog_tv_otherFansRedPacketResult.layoutParams as? LinearLayout.LayoutParams)?.run {
            weight = 252f
        }
        receiveRedPacketDialog_ll_otherFansRedPacketFollowArea.setVisibility(View.GONE)
        // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled a second time.
        receiveRedPacketDialog_tv_otherFansRedPacketResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, receiveRedPacketDialog_tv_otherFansRedPacketResult.context.resources.getDimensionPixelSize(R.dimen.font_larger).toFloat())
        // id is a string resource id, so this setText overload looks the text up in resources.
        receiveRedPacketDialog_tv_otherFansRedPacketResult.setText(id)
        receiveRedPacketDialog_tv_otherFansRedPacketResult.setVisibility(View.VISIBLE)
    }
}
