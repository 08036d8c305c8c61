/*
 * A bottom dialog for picking a group member to @-mention. On inflate it reads family, looks up
 * that group's conversation in IMManagerParty by groupId and subscribes to it. If no members are
 * cached, it clears the last sync time for family chats and calls initGroupMembers.
 * onGroupMembersUpdated then fills the list, leaving out the current user. Clicks go to
 * ChatGroupAtPanelCallback, and each handled click closes the dialog. setChatFamilyAtPanelCallback
 * must be called before the view is inflated, and the subscription is released in onDestroy.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.ConversationGroup
import com.pelnoren.chunk.app.im.chat.ConversationGroup.ConversationSubscriber
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint.AutoPriorityProvider
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout.StateClickedListener
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.controller.activity.chat.group.at.adapter.ChatFamilyAtAdapter
import com.pelnoren.chunk.controller.activity.family.FamilyConfig.MemberRole
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.party.R

class ChatFamilyAtPanel : BaseDialogFragmentBizarreTypeDialog(), AutoPriorityProvider, ConversationSubscriber {

    /**
     * Nullable; every call through it is guarded, so a panel with no callback still opens and
     * closes.
     */
    private var chatFamilyAtPanelCallback: ChatGroupAtPanelCallback? = null
    private var conversation: ConversationGroup? = null
    /**
     * Returned by conversation.subscribe; kept only so onDestroy can unsubscribe.
     */
    private var conversationGroupSubscribe: Subscription? = null
    /**
     * Passed to the callback in dismiss. It stays true unless the input button was pressed.
     */
    private var openSoftKeyBoard = true
    private lateinit var adapter: ChatFamilyAtAdapter
    var family: AbsChatGroupEntity? = null
    var model: ChatFamilyGroupAtModel = ChatFamilyGroupAtModel()
    private var chatFamilyAtPanel_stateFrameLayout: NestedStateFrameLayout? = null

    fun setChatFamilyAtPanelCallback(family: AbsChatGroupEntity?, callback: ChatGroupAtPanelCallback) {
        this.family = family
        this.chatFamilyAtPanelCallback = callback
    }

    /**
     * super.dismiss runs first, then the callback learns whether the keyboard should be reopened.
     */
    override fun dismiss() {
        super.dismiss()
        if (chatFamilyAtPanelCallback != null) {
            chatFamilyAtPanelCallback!!.dismiss(openSoftKeyBoard)
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.chat_family_at_layout, container, false)
        // The state layout starts in state 1. The retry handler returns it to 1, and
        // onGroupMembersUpdated later moves it to 2 or 3.
        chatFamilyAtPanel_stateFrameLayout = view.findViewById<NestedStateFrameLayout>(R.id.chatFamilyAtPanel_stateFrameLayout).apply {
            this?.setState(1)
            this?.setFailedPageClickedListener(object : StateClickedListener {
                override fun onClicked() {
                    this@apply?.setState(1)
                    // A retry repeats the initial fetch. For family groups it clears the stored
                    // sync time first; other group types go straight to initGroupMembers.
                    conversation?.apply {
                        // 置空上次同步时间, 重新拉取群用户成员信息
                        val chatGroup = target.chatGroup
                        if (chatGroup is FamilyChatGroupEntity) {
                            HelperUtils.getHelperAppInstance().removeSynchronizedRemoveTimeMillisMap((chatGroup as FamilyChatGroupEntity).familyId, BaseUserConfig.ins().userIdInt)
                        }
                        initGroupMembers()
                    }
                }
            })
            this?.setEmptyPageClickedListener(object : StateClickedListener {
                override fun onClicked() {
                    // EMPTY 无点击事件
                }
            })
        }
        view.findViewById<View>(R.id.chatFamilyAtPanel_cancel).setOnClickListener(onBaseClickListener)
        view.findViewById<View>(R.id.chatFamilyAtPanel_input).setOnClickListener(onBaseClickListener)
        view.findViewById<View>(R.id.chatFamilyAtPanel_close).setOnClickListener(onBaseClickListener)
        // The adapter shares this click listener, so member rows and the three buttons all arrive
        // in onBaseClick.
        adapter = ChatFamilyAtAdapter(onBaseClickListener)
        view.findViewById<RecyclerView>(R.id.chatFamilyAtPanel_recyclerView).apply {
            layoutManager = FixScrollToTopLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = this@ChatFamilyAtPanel.adapter
        }
        SoftKeyboardUtils.closeSoftKeyBoard(activity, view)
        // If family is null, or no conversation exists for its groupId, nothing is subscribed or
        // fetched, and the layout stays in state 1.
        family?.apply fa@{
            conversation = IMManagerParty.instance().extChat[groupId]
            conversation?.apply con@{
                conversationGroupSubscribe = subscribe(this@ChatFamilyAtPanel)
                // A fetch starts only when the cached member count is 0. Otherwise no fetch is
                // started here.
                if (familyMembersSize == 0) { // 置空上次同步时间, 重新拉取群用户成员信息
                    val chatGroup = target.chatGroup
                    if (chatGroup is FamilyChatGroupEntity) {
                        HelperUtils.getHelperAppInstance().removeSynchronizedRemoveTimeMillisMap((chatGroup as FamilyChatGroupEntity).familyId, BaseUserConfig.ins().userIdInt)
                    }
                    initGroupMembers()
                }
            }
        }
        return view
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The window is full width with wrap-content height and is anchored to the bottom.
        setWindowWidthMatchParentAfterDialogCreated(dialog, Gravity.NO_GRAVITY, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoAdjustPanWindowSoftInputMode
    }

    override fun providePriority(): Int {
        return 200;
    }

    override fun provideTag(): String {
        return "ChatFamilyAtPanel"
    }

    /**
     * Property initializers run at construction, so this listener already exists when
     * onInflateView hands it to the views.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View) {
            if (v.id == R.id.chatFamilyAtPanel_cancel || v.id == R.id.chatFamilyAtPanel_close) {
                dismiss()
            } else if (v.id == R.id.chatFamilyAtPanel_input) {
                if (chatFamilyAtPanelCallback != null) {
                    chatFamilyAtPanelCallback!!.openGroupAt()
                }
                openSoftKeyBoard = false;
                dismiss()
            } else if (v.id == R.id.chatFamilyAtAdapter_root) {
                // A GroupUserEntity in the plain tag marks a single member, giving atUser. One
                // under R.id.tag_0 marks the all-members row, giving atUserAll. A row with neither
                // does not close the dialog.
                var data = v.tag
                if (data is GroupUserEntity) {
                    if (chatFamilyAtPanelCallback != null) {
                        chatFamilyAtPanelCallback!!.atUser(data)
                    }
                    dismiss()
                } else if (v.getTag(R.id.tag_0) is GroupUserEntity) {
                    if (chatFamilyAtPanelCallback != null) {
                        chatFamilyAtPanelCallback!!.atUserAll()
                    }
                    dismiss()
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        conversationGroupSubscribe?.unsubscribe()
    }

    override fun onFamilyMemberInformationUpdated(member: GroupUserEntity?) {

    }

    /**
     * Null or empty input sets state 2 and leaves the adapter data unchanged. Otherwise the layout
     * goes to state 3 and the list is rebuilt.
     */
    override fun onGroupMembersUpdated(members: java.util.ArrayList<GroupUserEntity>?, isSyncFailed: Boolean) {
        if (members.isNullOrEmpty()) { // 空判断
            chatFamilyAtPanel_stateFrameLayout?.apply {
                setState(2)
            }
            return
        }
        chatFamilyAtPanel_stateFrameLayout?.apply {
            setState(3)
        }
        if (members.isNullOrEmpty()) {
            return
        }
        // A linear scan for the current user's id, stopping at the first match.
        var current: GroupUserEntity? = null
        for (i in 0 until members.size) {
            val familyUserEntity = members.get(i)
            if (familyUserEntity.userId == BaseUserConfig.ins().getUserIdInt()) {
                current = familyUserEntity
                break
            }
        }
        var familyRole = false
        // The flag is true only if the current user has a role and it maps to Deputy or Owner. A
        // missing user or role gives false.
        if (current != null && current.role != null) {
            val role = MemberRole.look(current.role.role)
            familyRole = (role === MemberRole.Deputy || role === MemberRole.Owner)
        }
        adapter?.let {
            // 剔除自己
            if (current != null) {
                // The removal works on a shallow clone, so the list passed in by the conversation
                // is not modified. For example, [A, me, B] gives the adapter [A, B].
                val removeData = members.clone() as java.util.ArrayList<GroupUserEntity>
                removeData.remove(current)
                adapter.setData(removeData, familyRole)
            } else {
                adapter.setData(members, familyRole)
            }
        }
    }

    override fun onMessageUpdated(msg: AbsGroupChatMessage?) {

    }
    override fun onMessageDeleted(databaseDeleteSucceed: Boolean, msg: AbsGroupChatMessage?) {

    }
    override fun onMessageSynced(messageInserted: Boolean) {
    }
    override fun onMessageInserted(msg: AbsGroupChatMessage?) {
    }
}
