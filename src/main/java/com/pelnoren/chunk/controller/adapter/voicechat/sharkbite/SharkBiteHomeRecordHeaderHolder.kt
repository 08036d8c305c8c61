/*
 * Shows the current user's header card in the record list. The portrait with pendant, the nickname
 * and the level are read once from BaseUserConfig in the constructor, and bind fills only the
 * played, won and teeth counters, so a rebind does not refresh the user data. On each layout
 * change the holder sends its laid-out height to the adapter through a weak reference. It also
 * tags the avatar with itself for the shared avatar click listener.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.model.voicechat.sharkbite.SharkBiteCounterEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference

class SharkBiteHomeRecordHeaderHolder(
    adapter: SharkBiteHomeRecordAdapter,
    itemView: View,
    avatarClickListener: View.OnClickListener
) : SharkBiteHomeRecordHolder(itemView) {

    /**
     * A weak reference, so this holder does not keep the adapter alive; if the adapter has been
     * collected, height reports are dropped.
     */
    private val _adapterRef = WeakReference(adapter)

    private val sharkBiteHomeRecordHeader_v_bg: View = itemView.findViewById(R.id.sharkBiteHomeRecordHeader_v_bg)
    private val sharkBiteHomeRecordHeader_pav_avatar: PendantAvatarView = itemView.findViewById(R.id.sharkBiteHomeRecordHeader_pav_avatar)
    private val sharkBiteHomeRecordHeader_nv_nickname: NicknameView = itemView.findViewById(R.id.sharkBiteHomeRecordHeader_nv_nickname)
    private val sharkBiteHomeRecordHeader_ulv_userLevel: UserLevelView = itemView.findViewById(R.id.sharkBiteHomeRecordHeader_ulv_userLevel)
    private val sharkBiteHomeRecordHeader_tv_playedCount: TextView = itemView.findViewById(R.id.sharkBiteHomeRecordHeader_tv_playedCount)
    private val sharkBiteHomeRecordHeader_tv_wonCount: TextView = itemView.findViewById(R.id.sharkBiteHomeRecordHeader_tv_wonCount)
    private val sharkBiteHomeRecordHeader_tv_teethCount: TextView = itemView.findViewById(R.id.sharkBiteHomeRecordHeader_tv_teethCount)
    private val sharkBiteHomeRecordHeader_tv_teeth: TextView = itemView.findViewById(R.id.sharkBiteHomeRecordHeader_tv_teeth)

    init {
        SharkBiteConfig.Resources.displayNineResource("shark_bite_home_img_idcard.9.png", sharkBiteHomeRecordHeader_v_bg, false)
        sharkBiteHomeRecordHeader_pav_avatar.displayAvatarAndPendant(BaseUserConfig.ins().userPortrait, BaseUserConfig.ins().userDressPendantUri)
        // The avatar is tagged with this holder so the avatar click listener can tell a header tap
        // from a card avatar tap.
        sharkBiteHomeRecordHeader_pav_avatar.tag = this
        sharkBiteHomeRecordHeader_pav_avatar.setOnClickListener(avatarClickListener)
        sharkBiteHomeRecordHeader_nv_nickname.setNickname(BaseUserConfig.ins().newUserEntity())
        sharkBiteHomeRecordHeader_ulv_userLevel.setUserLevel(BaseUserConfig.ins().level)

        // Runs after layout passes and reports the height in pixels as bottom minus top; for
        // example, top 0 and bottom 480 reports 480.
        itemView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            _adapterRef.get()?.processHeaderHeightChanged(bottom - top)
        }

        // If the asset font fails to load, the exception is swallowed and the three counters keep
        // their default typeface; the teeth label is never given this font.
        try {
            val typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
            sharkBiteHomeRecordHeader_tv_playedCount.typeface = typeface
            sharkBiteHomeRecordHeader_tv_wonCount.typeface = typeface
            sharkBiteHomeRecordHeader_tv_teethCount.typeface = typeface
        } catch (ignored: Exception) {

        }
    }

    internal fun bind(counter: SharkBiteCounterEntity?) {
        // A missing counter shows zeros and picks the plural form for quantity 1, matching the
        // non-null path when toothNum is 0.
        if (counter == null) {
            sharkBiteHomeRecordHeader_tv_playedCount.text = "0"
            sharkBiteHomeRecordHeader_tv_wonCount.text = "0"
            sharkBiteHomeRecordHeader_tv_teethCount.text = "0"
            sharkBiteHomeRecordHeader_tv_teeth.text = sharkBiteHomeRecordHeader_tv_teeth.resources.getQuantityText(R.plurals.shark_bite_home_record_teeth, 1)
        } else {
            sharkBiteHomeRecordHeader_tv_playedCount.text = counter.play.toString()
            sharkBiteHomeRecordHeader_tv_wonCount.text = counter.win.toString()
            sharkBiteHomeRecordHeader_tv_teethCount.text = counter.toothNum.toString()
            // The quantity is raised to at least 1, so a toothNum of 0 selects the same form as 1,
            // while 5 stays 5; the count text itself still shows the real number.
            sharkBiteHomeRecordHeader_tv_teeth.text = sharkBiteHomeRecordHeader_tv_teeth.resources.getQuantityText(R.plurals.shark_bite_home_record_teeth, 1.coerceAtLeast(counter.toothNum))
        }
    }
}
