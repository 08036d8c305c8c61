/*
 * Keeps a weak reference to the one chat dialog currently recorded, which can be a one-to-one
 * chat, an AI chat or a group chat dialog. It also builds each kind with its activity and intent.
 * Each recordInstance overload dismisses the previously recorded dialog when its type matches,
 * then stores the new one. hasAnyInstance and hasAnyInstanceGroup tell callers whether the
 * recorded dialog already belongs to a given activity and user or group. dismissAnyInstance closes
 * the dialog and clears the reference.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.dialog

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.controller.activity.chat.group.holder.GroupChatDetailDialog
import java.lang.ref.WeakReference

internal interface ChatDialogInstanceHolder {
    companion object {
        /**
         * Holds at most one dialog of any of the three kinds; because it is weak, a collected
         * dialog reads as null and every check falls to its else branch.
         */
        private var insRef: WeakReference<Any?>? = null

        /**
         * Only builds the dialog; it is not recorded until recordInstance is called with it.
         */
        fun makeChat(activity: FragmentActivity, intent: Intent?): ChatDetailDialog {
            return ChatDetailDialog().also {
                it.setDependentActivity(activity)
                it.setIntent(intent)
            }
        }

        fun makeAIChat(activity: FragmentActivity, intent: Intent?): AIChatDetailDialog {
            return AIChatDetailDialog().also {
                it.setDependentActivity(activity)
                it.setIntent(intent)
            }
        }

        fun makeGroupChat(activity: FragmentActivity, intent: Intent?): GroupChatDetailDialog {
            return GroupChatDetailDialog().also {
                it.setDependentActivity(activity)
                it.setIntent(intent)
            }
        }

        fun hasAnyInstance(dependentAct: Activity?, userId: Int?): Boolean {
            // A one-to-one chat matches on its activity and its exact target user. An AI chat
            // matches on its activity and any user id accepted by IMConstant.hasAIChatUserId, not
            // one fixed id. A null userId or a recorded group chat gives false.
            return when (val ins = insRef?.get()) {
                is ChatDetailDialog -> ins.let { it.activity == dependentAct && userId != null && it.mTargetUserId == userId }
                is AIChatDetailDialog -> ins.let { it.activity == dependentAct && userId != null && IMConstant.hasAIChatUserId(userId) }
                else -> false
            }
        }

        /**
         * Clears the reference before dismissing, so the holder reports no instance from then on,
         * even while the dialog is still closing.
         */
        fun dismissAnyInstance() {
            insRef?.get().run {
                insRef = null
                when (this) {
                    is ChatDetailDialog -> {
                        this.dismiss()
                    }
                    is AIChatDetailDialog -> {
                        this.dismiss()
                    }
                    is GroupChatDetailDialog -> {
                        this.dismiss()
                    }
                    else -> {
                    }
                }
            }
        }


        /**
         * Kotlin's == on nullables means a null groupId matches a group dialog whose familyGroupId
         * is also null.
         */
        fun hasAnyInstanceGroup(dependentAct: Activity?, groupId: String?): Boolean =
                when (val ins = insRef?.get()) {
                    is GroupChatDetailDialog -> {
                        ins.activity == dependentAct && ins.familyGroupId == groupId
                    }
                    else -> false
                }


        /**
         * Dismisses whichever dialog is still recorded before storing the new one, so opening a
         * chat replaces the previous chat dialog.
         */
        internal fun recordInstance(dialog: ChatDetailDialog) {
            insRef?.get().run {
                when (this) {
                    is ChatDetailDialog -> {
                        this.dismiss()
                    }
                    is AIChatDetailDialog -> {
                        this.dismiss()
                    }
                    is GroupChatDetailDialog -> {
                        this.dismiss()
                    }
                    else -> {

                    }
                }
            }
            insRef = WeakReference(dialog)
        }

        internal fun recordInstance(dialog: AIChatDetailDialog) {
            insRef?.get().run {
                when (this) {
                    is ChatDetailDialog -> {
                        this.dismiss()
                    }
                    is AIChatDetailDialog -> {
                        this.dismiss()
                    }
                    is GroupChatDetailDialog -> {
                        this.dismiss()
                    }
                    else -> {

                    }
                }
            }
            insRef = WeakReference(dialog)
        }

        /**
         * In this overload the when matches only ChatDetailDialog and GroupChatDetailDialog; any
         * other recorded value goes to else and is only replaced in the reference.
         */
        internal fun recordInstance(dialog: GroupChatDetailDialog) {
            insRef?.get().run {
                when (this) {
                    is ChatDetailDialog -> {
                        this.dismiss()
                    }
                    is GroupChatDetailDialog -> {
                        this.dismiss()
                    }
                    else -> {

                    }
                }
            }
            insRef = WeakReference(dialog)
        }
    }
}
