/*
 * Shows a centered, cancelable dialog after joining a family, with two buttons that share one
 * click listener. The caller hands in the family through setFamilyEntity before the right button
 * is pressed, while the left button only dismisses. The right button opens the family's group
 * chat, passing a greeting picked at random from the user's family config when there is one, and
 * then dismisses whatever happened.
 */
package com.pelnoren.chunk.controller.dialog.family.plaza

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.chat.group.GroupChatActivity
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupTextEntity
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.party.R
import kotlin.random.Random

class FamilyJoinSuccessDialog : BaseDialogFragmentBizarreTypeDialog() {
    /**
     * Set only through setFamilyEntity; while it is null the right button skips opening the chat
     * and just dismisses.
     */
    private var mFamily: FamilyEntity? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.dialog_family_join_success, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Lays the window out centered with wrapped height, passing 48 dip converted to pixels as
        // the sizing value.
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        val listener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v?.id) {
                    R.id.dialogFamilyJoinSuccess_tv_buttonLeft -> dismiss()
                    R.id.dialogFamilyJoinSuccess_tv_buttonRight -> {
                        val activity = activity
                        // The host activity is checked first so the chat is not started from a
                        // detached or finishing screen.
                        if (null != activity && !activity.isFinishing) {
                            val family = mFamily
                            if (null != family) {
                                // Pick a random greeting from the family config to prefill the group chat
                                var chatGroupTextEntity: ChatGroupTextEntity? = null
                                val configEntity = BaseUserConfig.ins().userFamilyConfig
                                if (configEntity != null) {
                                    val hello = configEntity.hello
                                    // The emptiness check matters because Random.nextInt(0)
                                    // throws; with three greetings the index is 0, 1 or 2.
                                    if (hello != null && hello.isNotEmpty()) {
                                        chatGroupTextEntity = hello[Random.nextInt(hello.size)]
                                    }
                                }
                                // chatGroupTextEntity stays null when the config is missing or its
                                // greeting list is null or empty.
                                GroupChatActivity.openGroupActivity(activity, family.groupId, 1, 0L, chatGroupTextEntity)
                            }
                        }
                        // Reached whether or not the chat was opened, so the dialog always closes
                        // after the right button.
                        dismiss()
                    }
                }
            }
        }
        val leftButton = findViewById<View>(R.id.dialogFamilyJoinSuccess_tv_buttonLeft)
        // The listener tells the two buttons apart by view id; a view that is not found gets no
        // listener because of the safe call.
        leftButton?.setOnClickListener(listener)
        val rightButton = findViewById<View>(R.id.dialogFamilyJoinSuccess_tv_buttonRight)
        rightButton?.setOnClickListener(listener)
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideTag(): String? {
        return FamilyJoinSuccessDialog::class.java.name
    }

    fun setFamilyEntity(entity: FamilyEntity) {
        mFamily = entity
    }
}
