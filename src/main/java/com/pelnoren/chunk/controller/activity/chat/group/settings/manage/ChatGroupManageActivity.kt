/*
 * Shows the group management screen, which has two switches: one restricts who may invite and one
 * mutes everyone but the owner. The companion builds the launch intent, and the presenter reads
 * its extras back. initViews binds the layout and wires up click handling. Switch clicks are only
 * forwarded to the presenter, and no state is kept here. The switches are set only through the
 * three IView callbacks: initGroupData once the group detail arrives, and onSpeakStateChange and
 * onInviteStateChange when the subscribed group attributes change.
 */
package com.pelnoren.chunk.controller.activity.chat.group.settings.manage

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.party.R

/**
 * ChatGroupManageActivity
 *
 * 群管理页面
 *  - 仅能设置"可邀请的对象"和"谁可以在群内说话"
 *
 */
class ChatGroupManageActivity : BaseMVPFrameActivity<ChatGroupManageContract.IPresenter
        , ChatGroupManageContract.IModel>(), ChatGroupManageContract.IView {

    companion object {

        /**
         * 进入当前界面所需的参数
         * @param context           { Context }
         * @param groupInfo         { AbsChatGroupEntity }  群聊数据
         */
        fun getIntent(context: Context?, groupInfo: AbsChatGroupEntity):Intent {
            // Delegates to the id-and-type overload, so both entry points produce the same extras.
            return getIntent(context, groupInfo.groupId, groupInfo.groupType)
        }

        /**
         * 群聊必need参数
         * @param context           { Context }
         * @param groupId           { String }              群 id
         * @param type              { Int }                 群类型
         */
        fun getIntent(context: Context?, groupId: String, @GroupConfig.GroupType type: Int):Intent {
            val intent = Intent(context, ChatGroupManageActivity::class.java)
            // The keys "chat_group_id" and "type" must match the ones ChatGroupManagePresenter
            // reads in onIViewReceivedIntent. Otherwise the presenter gets a null id and skips
            // loading the group.
            intent.putExtra("chat_group_id", groupId)
            intent.putExtra("type", type)
            return intent
        }
    }

    private var manageTitle: DesignV100TitleView? = null

    private var itemCanInvite: View? = null
    private var svInvite: SwitchView? = null

    private var itemGroupCanSpeak: View? = null
    private var tvCanSpeak: TextView? = null
    private var svCanSpeak: SwitchView? = null

    override fun onInitFuture() {
        supportStatusBar(true)
    }

    override fun initViews() {
        setContentView(R.layout.activity_chat_group_manage)

        manageTitle = findViewById(R.id.manageTitle)
        supportTitleView(manageTitle, true)

        itemCanInvite = findViewById(R.id.itemCanInvite)
        svInvite = findViewById(R.id.svInvite)

        itemGroupCanSpeak = findViewById(R.id.itemGroupCanSpeak)
        tvCanSpeak = findViewById(R.id.tvCanSpeak)
        svCanSpeak = findViewById(R.id.svCanSpeak)

        // Listeners are attached only after the switch views are looked up. Calling it earlier
        // would leave the switches without listeners, because the safe calls skip null views.
        initEvent()
    }

    override fun initData() {

    }

    private fun initEvent() {
        // One listener serves both switches and dispatches on the clicked view's id. The presenter
        // then decides the new value from its cached group data.
        val onBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == null) {
                    return
                }
                when(v.id) {
                    R.id.svInvite -> {
                        mPresenter.alterGroupInvite()
                    }

                    R.id.svCanSpeak -> {
                        mPresenter.alterGroupSpeak()
                    }
                }
            }
        }
        svInvite?.setOnClickListener(onBaseClickListener)
        svCanSpeak?.setOnClickListener(onBaseClickListener)
    }

    override fun providePresenter(): ChatGroupManageContract.IPresenter {
        return ChatGroupManagePresenter()
    }

    override fun provideModel(): ChatGroupManageContract.IModel {
        return ChatGroupManageModel()
    }

    // For a family group the invite row is hidden, its switch is forced off whatever
    // inviteRestriction says, and the speak label uses the family wording. Otherwise the row is
    // shown and follows inviteRestriction. The speak switch follows muteAll in both cases.
    override fun initGroupData(isFamily: Boolean, muteAll: Boolean, inviteRestriction: Boolean) {
        if (isFamily) {
            itemCanInvite?.visibility = View.GONE
            svInvite?.setSwitchOn(false)
            tvCanSpeak?.setText(R.string.chat_family_group_owner_speak_only)
        } else {
            itemCanInvite?.visibility = View.VISIBLE
            tvCanSpeak?.setText(R.string.chat_group_owner_speak_only)
            svInvite?.setSwitchOn(inviteRestriction)
        }
        svCanSpeak?.setSwitchOn(muteAll)
    }

    override fun onSpeakStateChange(muteAll: Boolean) {
        svCanSpeak?.setSwitchOn(muteAll)
    }

    override fun onInviteStateChange(inviteRestriction: Boolean) {
        svInvite?.setSwitchOn(inviteRestriction)
    }
}
