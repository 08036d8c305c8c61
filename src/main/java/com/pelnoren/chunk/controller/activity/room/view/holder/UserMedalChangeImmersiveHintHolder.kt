/*
 * Shows a five-second immersive hint that announces a user medal change. The hint shows the notice
 * text from the message and a button that opens the medal wall for that medal. The companion
 * show() makes a new holder for each message, sets up the hint and keeps a weak reference to the
 * latest one, and hide() dismisses that hint. onCreateView binds the text, the click listener and
 * the button visibility on each call. onDestroyView clears the shared reference only when it still
 * points to the hint that hosts this holder.
 */
package com.pelnoren.chunk.controller.activity.room.view.holder

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.im.message.c2c.UserMedalChangeMessage
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.interpolator.PromoRedPacketInterpolator
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.users.medal.MedalWallActivity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference

class UserMedalChangeImmersiveHintHolder(private val message: UserMedalChangeMessage): ImmersiveHint.ImmersiveHintLayoutHolder {

    private var mRoot: View? = null
    private var promoRedPacketImmersiveHintHolder_tv_receive: BaseTextView? = null
    private var userMedalChangeImmersiveHintHolder_show: BaseTextView? = null

    companion object {
        /**
         * This is shared by all instances. The weak reference keeps the static field from
         * preventing the hint from being garbage-collected.
         */
        private var mReference: WeakReference<ImmersiveHint>? = null
        fun hide() {
            val reference = mReference
            // The field is cleared before dismissing, so a second hide() finds nothing to dismiss.
            mReference = null
            reference?.get()?.dismiss()
        }
        fun show(activity: Activity?, message: UserMedalChangeMessage) {
            // Each call gets its own holder, so each hint's view is bound to its own message.
            val holder = UserMedalChangeImmersiveHintHolder(message)
            val hint = ImmersiveHint.make(ImmersiveConfig.Type.CustomHorizontal, activity, holder)
                .redefineInterpolator(PromoRedPacketInterpolator())
                .redefineReplaceCurrent(false)
            // This overwrites any earlier reference, so hide() reaches only the most recently
            // shown hint.
            mReference = WeakReference(hint)
            // 5 * 1000L gives a duration of 5000 ms as a Long.
            hint.show(5 *1000L)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val lastRoot = mRoot
        if(null != lastRoot) {
            // A view can have only one parent, so any cached view is detached before it is
            // returned.
            val parent = lastRoot.parent
            if(parent is ViewGroup) {
                parent.removeView(lastRoot)
            }
        }

        val root = lastRoot ?: inflater.inflate(R.layout.part_promo_medal_change_immersive_hint, container, false)

        // The lookups and bindings run on every call, using this holder's message.
        promoRedPacketImmersiveHintHolder_tv_receive = root.findViewById<BaseTextView?>(R.id.promoRedPacketImmersiveHintHolder_tv_receive)
            ?.also {
                it.setText(LangManager.instance().findValidText(message.noticeInfo))
            }
        userMedalChangeImmersiveHintHolder_show = root.findViewById<BaseTextView?>(R.id.userMedalChangeImmersiveHintHolder_show)
            ?.also {
                it.setOnClickListener(mClickListener)
                // The tag lets the click handler confirm that the clicked view carries a medal
                // message.
                it.tag = message
                // The button is hidden while the medal wall is already the top activity, because
                // opening it there would add nothing.
                if (ActivityStack.getTop() is MedalWallActivity) {
                    it?.visibility = View.GONE
                }else{
                    it?.visibility = View.VISIBLE
                }
            }

        return root
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            // Both the id and the tag must match before any navigation happens.
            if(v.id == R.id.userMedalChangeImmersiveHintHolder_show && v.tag is UserMedalChangeMessage) {
                val topActivity = ActivityStack.getTop()
                // The top activity is checked again at click time because it can change between
                // binding and the click.
                if(topActivity is MedalWallActivity) {

                } else {
                    // The entity is built from the message's medalId, levelId and level, and the
                    // category is passed separately. The current top activity is used as the
                    // launch context.
                    MedalWallActivity.openActivity(
                        MedalWallsEntity(
                            message.medalId,
                            message.levelId,
                            message.level
                        ), message.category,
                        topActivity
                    )
                }

            }
        }
    }

    override fun onDestroyView() {
        mReference?.get()?.also {
            // This check keeps an older holder's teardown from clearing the reference to a newer
            // hint that show() has stored since.
            if(it.`is`(this)) {
                mReference = null
            }
        }

    }

    override fun isTouchInUpglideArea(touchedParent: View, ev: MotionEvent): Boolean {
        // Reports every touch as inside the area, whatever touchedParent and ev are.
        return true
    }

    override fun onIntercepted() {

    }

    override fun provideBackgroundRes(): Int {
        return 0
    }

    interface PromoRedPacketImmersiveHintHolderListener {
        fun onReceivedClicked(roomId: String)
    }

}
