/*
 * Builds a full-screen dialog for a room-activity reward that is shown through DialogHint. The
 * static show wraps a new instance with DialogHint.make, stores the hint back on the instance,
 * then shows the hint. show, dismiss and isShowing all work on a platform Dialog built in init,
 * and provideActivity reads a weak reference to the activity. init writes the reward message and
 * picks the VIP hint's icon, text, visibility and click handling from bonusGiftNum, whether VIP is
 * available, the user's VIP level and whether the bonus was received. Taps on the root dismiss
 * through the hint, and taps on vip_hint, when it has the listener, open VipShopActivity.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.YachtConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint.AutoPriorityProvider
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint.BizarreTypeDialog
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference

class ReceivedRoomActivityRewardDialog(activity: FragmentActivity, reward: RoomActivityRewardEntity) : BizarreTypeDialog, AutoPriorityProvider {
    /**
     * The activity is held weakly, and show checks that it still exists before showing.
     */
    private val mActivityReference: WeakReference<FragmentActivity> = WeakReference(activity)
    private val mDialog: Dialog
    private val mClickListener: View.OnClickListener
    /**
     * This stays null until the companion show assigns it. Root taps dismiss through this hint
     * rather than calling mDialog directly.
     */
    private var dialogHintReference: DialogHint? = null
    /*红包弹出框的根布局*/
    private val receiveRedPacketDialog_ll_root: LinearLayout
    private val receiveKBeanDialog_tv_receivedReward: TextView

    companion object {
        /**
         * Lets Java callers call show as a static method.
         */
        @JvmStatic
        fun show(activity: FragmentActivity, reward: RoomActivityRewardEntity) {
            val dialog = ReceivedRoomActivityRewardDialog(activity, reward)
            val dialogHint = DialogHint.make(dialog)
            // This is set before dialogHint.show() so that root taps can already reach the hint.
            dialog.dialogHintReference = dialogHint
            dialogHint.show()
        }
    }

    /**
     * Does nothing if the activity has been collected or is finishing, and does nothing if the
     * dialog is already showing.
     */
    override fun show() {
        val activity = mActivityReference.get()
        if (activity != null && !activity.isFinishing) {
            if (!mDialog.isShowing) {
                mDialog.show()
            }
        }
    }

    override fun dismiss() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    override fun isShowing(): Boolean {
        return mDialog.isShowing
    }

    override fun provideActivity(): Activity? {
        return mActivityReference.get()
    }

    override fun providePriority(): Int {
        return 200
    }

    /**
     * Runs after mActivityReference and dialogHintReference are initialised. The dialog can be
     * closed with back or by touching outside, and one listener serves both the root and vip_hint.
     */
    init {
        mDialog = Dialog(activity, R.style.CustomDialogFragmentWithClipBoard)
        mDialog.setContentView(R.layout.dialog_receive_k_bean)
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)

        mClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                v?.let {
                    // vip_hint opens VipShopActivity with the extra "Origin" set to 15. Any other
                    // view carrying this listener, the root in practice, dismisses the dialog.
                    when (it.id) {
                        R.id.vip_hint -> {
                            val intent = Intent(v.context, VipShopActivity::class.java)
                            intent.putExtra("Origin", 15)
                            v.context.startActivity(intent)
                        }
                        else -> {
                            dialogHintReference?.dismiss()
                        }
                    }
                }
            }
        }

        receiveRedPacketDialog_ll_root = mDialog.findViewById(R.id.receiveRedPacketDialog_ll_root)
        receiveRedPacketDialog_ll_root.setOnClickListener(mClickListener)
        val vipHintIcon = mDialog.findViewById<AppCompatImageView>(R.id.vip_hint_icon)
        val vipHintText = mDialog.findViewById<BaseTextView>(R.id.vip_hint_text)
        val vipHint = mDialog.findViewById<View>(R.id.vip_hint)
        receiveKBeanDialog_tv_receivedReward = mDialog.findViewById(R.id.receiveKBeanDialog_tv_receivedReward)

        val baseUserConfig = BaseUserConfig.ins()
        val isVipAvailable = baseUserConfig.isVipAvailable

        receiveKBeanDialog_tv_receivedReward.text = reward.message
        val vipLevel = baseUserConfig.vipLevel
        // For bonusGiftNum 0, a non-VIP user gets the grey logo and a clickable hint, while a VIP
        // gets the level-2 icon and no click. For a value above 0, a non-VIP gets the grey logo
        // and a clickable hint, and a VIP gets a hint only if the bonus was received. A negative
        // value leaves the layout defaults untouched.
        if (reward.bonusGiftNum == 0) {
            if (!isVipAvailable) {
                vipHintIcon.setImageResource(R.drawable.vip_logo_gray_60)
                vipHintText.setText(R.string.dress_shop_dialog_vip_hint_discounts5)
                vipHint.setOnClickListener(mClickListener)
            } else {
                // The level is fixed at 2 here rather than taken from vipLevel. If no drawable is
                // returned, the layout's icon stays.
                val levelIcon = YachtConfig.getVipLevelDrawable(vipHintIcon.context, 2)
                if (levelIcon != null) {
                    vipHintIcon.setImageDrawable(levelIcon)
                }
                vipHintText.setText(R.string.vip_room_activity_gift_prompt_1)
                vipHint.setOnClickListener(null)
            }
        } else if (reward.bonusGiftNum > 0) {
            if (!isVipAvailable) {
                vipHintIcon.setImageResource(R.drawable.vip_logo_gray_60)
                vipHintText.setText(R.string.vip_room_activity_gift_prompt_2)
                vipHint.setOnClickListener(mClickListener)
            } else {
                if (reward.isBonusReceiveSuccess) {
                    vipHint.visibility = View.VISIBLE
                    // Example: bonusGiftNum 3 and vipLevel 4 show the level-4 icon, with 3
                    // formatted into prompt_3.
                    val levelIcon = YachtConfig.getVipLevelDrawable(vipHintIcon.context, vipLevel)
                    if (levelIcon != null) {
                        vipHintIcon.setImageDrawable(levelIcon)
                    }
                    vipHintText.text = vipHintText.context.resources.getString(R.string.vip_room_activity_gift_prompt_3, reward.bonusGiftNum)
                    vipHint.setOnClickListener(null)
                } else {
                    // A VIP whose bonus was not received sees no hint at all.
                    vipHint.visibility = View.GONE
                }
            }
        }

        // Stretches the window to match its parent in both directions with zero margins. Assigning
        // the attributes back to the window applies the change.
        mDialog.window?.let {
            val attributes = it.attributes
            attributes?.let {
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                it.height = WindowManager.LayoutParams.MATCH_PARENT
                it.horizontalMargin = 0f
                it.verticalMargin = 0f
                it
            }?.also { attributes -> it.attributes = attributes }
        }
    }
}
