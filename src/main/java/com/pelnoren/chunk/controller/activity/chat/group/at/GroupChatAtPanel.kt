/*
 * Shows a bottom-anchored dialog that lists group members so the user can pick someone to mention.
 * Members are fetched page by page through GroupChatMemberData, with this panel as its callback.
 * Create the panel with make, so that groupId and the callback are set before the view is built;
 * onViewCreated then shows loading, wires the buttons and the list, and requests the first page.
 * Replies arrive in onReceivedMemberList or onFailed, which switch the state layout between
 * content, empty and failed. Picking a member or the input row reports to the callback and
 * dismisses the panel.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.controller.activity.chat.group.at.adapter.GroupChatAtAdapter
import com.pelnoren.chunk.model.family.update.GroupOnlyMemberEntity
import com.pelnoren.party.R

class GroupChatAtPanel : BaseDialogFragmentBizarreTypeDialog(),
    DialogHint.AutoPriorityProvider,
    GroupChatMemberData.IGroupMemberCallback {
    private var stateFrameLayout: NestedStateFrameLayout? = null

    private var groupId = ""
    private var keyword = ""

    private var mData: GroupChatMemberData? = null
    private var mCallback: ChatGroupAtPanelCallback? = null
    /**
     * Starts true and is cleared only by the input row, so every other way of closing passes true
     * to the callback's dismiss.
     */
    private var openSoftKeyBoard: Boolean = true

    private val mAdapter:GroupChatAtAdapter by lazy {
        GroupChatAtAdapter().apply {
            setMemberClickListener {
                val user = it.user
                // A member entry with no user stands for the whole group, so it is reported
                // through atUserAll instead of atUser.
                if(user == null){
                    mCallback?.atUserAll()
                    this@GroupChatAtPanel.dismiss()
                }else{
                    mCallback?.atUser(user)
                    this@GroupChatAtPanel.dismiss()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun make(
            fragmentActivity: FragmentActivity?,
            groupId: String,
            callback:ChatGroupAtPanelCallback
        ): GroupChatAtPanel {
            // groupId and the callback are plain fields set on this instance, not arguments in a
            // Bundle.
            return GroupChatAtPanel().apply {
                setDependentActivity(fragmentActivity)
                this.groupId = groupId
                this.mCallback = callback
            }
        }
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.chat_family_at_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        stateFrameLayout = findViewById(R.id.chatFamilyAtPanel_stateFrameLayout) as NestedStateFrameLayout?
        // state 1: loading
        stateFrameLayout?.setState(1)
        stateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
            // Retry shows loading again and re-requests from the first page, because no
            // lastCreateTime is passed.
            override fun onClicked() {
                stateFrameLayout?.setState(1)
                requestData(keyword)
            }
        })
        stateFrameLayout?.setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
            override fun onClicked() {
            }
        })

        (findViewById(R.id.chatFamilyAtPanel_cancel) as View?)?.setOnClickListener(onBaseClickListener)
        (findViewById(R.id.chatFamilyAtPanel_input) as View?)?.setOnClickListener(onBaseClickListener)
        (findViewById(R.id.chatFamilyAtPanel_close) as View?)?.setOnClickListener(onBaseClickListener)

        (findViewById(R.id.chatFamilyAtPanel_recyclerView) as RecyclerView?)?.apply {
            layoutManager = FixScrollToTopLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = mAdapter
        }

        SoftKeyboardUtils.closeSoftKeyBoard(activity,view)

        // Must be created before requestData, which does nothing while mData is null.
        mData = GroupChatMemberData(this)
        requestData()

        mAdapter.setLoadMoreCallback{
            // Uses the adapter's last create time as the paging cursor, with the same keyword as
            // the earlier requests.
            requestData(keyword, mAdapter.getLastCreateTime())
        }
    }

    override fun dismiss() {
        // The dialog closes first, and then the callback learns whether the keyboard should
        // reopen.
        super.dismiss()
        mCallback?.dismiss(openSoftKeyBoard)
    }

    /**
     * lastCreateTime 0 means the first page, because the data layer sends no cursor for it;
     * nothing is requested when the fragment has no activity or the activity is finishing.
     */
    private fun requestData(keyword: String? = "", lastCreateTime: Long = 0L) {
        activity?.run {
            if(this@run.isFinishing) {
                return@run
            }
            mData?.requestGroupMember(this, groupId, keyword, lastCreateTime)
        }
    }

    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v.id) {
                R.id.chatFamilyAtPanel_cancel,
                R.id.chatFamilyAtPanel_close -> {
                    dismiss()
                }
                R.id.chatFamilyAtPanel_input -> {
                    mCallback?.openGroupAt()
                    // Cleared before dismiss so that the dismiss callback receives false for this
                    // path.
                    openSoftKeyBoard = false
                    dismiss()
                }
            }
        }
    }

    override fun onReceivedMemberList(list: List<GroupOnlyMemberEntity>) {
        // The empty page shows only when this reply is empty and the adapter holds nothing yet;
        // for example, 20 loaded rows followed by an empty load-more reply keeps the content state
        // (3).
        if(list.isNullOrEmpty() && mAdapter.itemCount == 0) {
            // state 4: empty
            stateFrameLayout?.setState(4)
        } else {
            // state 3: content
            stateFrameLayout?.setState(3)
        }
        mAdapter.setData(list)
        // Passes true when the reply is empty and false otherwise.
        mAdapter.setLoadMoreCompleted(list.isNullOrEmpty())
    }

    override fun onFailed() {
        // state 2: failed
        stateFrameLayout?.setState(2)
    }

    override fun provideTag() = "GroupChatAtPanel"

    override fun provideDialogFragmentStyle() = DialogFragment.STYLE_NO_FRAME

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimAndClipBoardNoAdjustPanWindowSoftInputMode

    override fun providePriority(): Int = 200
}
