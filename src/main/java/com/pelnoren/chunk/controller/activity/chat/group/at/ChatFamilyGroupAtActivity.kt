/*
 * A full-screen search for choosing a member to @-mention, built on the MVP base with
 * ChatFamilyGroupAtPresenter and ChatFamilyGroupAtModel. initViews sets up the search bar and
 * list, then asks the presenter for all local users. The presenter answers through the IView
 * callbacks, which switch the state layout and replace the adapter data. Tapping a row passes
 * RESULT_OK and an Intent to onReceivedFinishInstructions. The intent's "type" is R.id.tag_0 with
 * the member under "data", or R.id.tag_1 for the all-members row.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.edittext.DesignV100SearchBarView
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.controller.activity.chat.group.at.adapter.ChatFamilyAtAdapter
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.party.R

class ChatFamilyGroupAtActivity : BaseMVPFrameActivity<ChatFamilyGroupAtContract.IPresenter, ChatFamilyGroupAtContract.IModel>(), ChatFamilyGroupAtContract.IView<FragmentActivity> {

    /**
     * Declared before adapter because property initializers run in order. The adapter below
     * receives this listener at construction.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View) {
            if (v.id == R.id.chatFamilyAtAdapter_root) {
                var data = v.tag
                if (data is GroupUserEntity) {
                    val intent = Intent()
                    // The cast selects the Parcelable overload of putExtra. It throws
                    // ClassCastException if the entity is not Parcelable.
                    intent.putExtra("data", data as Parcelable)
                    intent.putExtra("type", R.id.tag_0)
                    onReceivedFinishInstructions(Activity.RESULT_OK, intent)
                } else if (v.getTag(R.id.tag_0) is GroupUserEntity) {
                    val intent = Intent()
                    intent.putExtra("type", R.id.tag_1)
                    onReceivedFinishInstructions(Activity.RESULT_OK, intent)
                }
            }
        }
    }

    /**
     * Both the query results and the initial member list are shown through this one adapter.
     */
    private var adapter = ChatFamilyAtAdapter(onBaseClickListener)

    /**
     * Lazy, so findViewById runs only after setContentView in initViews.
     */
    private val chatFamilyGroupAtActivity_stateFrameLayout by lazy {
        findViewById<StateFrameLayout>(R.id.chatFamilyGroupAtActivity_stateFrameLayout)
    }

    private fun search(inputText: String) {
        mPresenter.search(inputText)
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.chat_family_group_at_layout)
        chatFamilyGroupAtActivity_stateFrameLayout.setState(3)
        findViewById<DesignV100SearchBarView>(R.id.chatFamilyGroupAtActivity_search).apply {
            setOnRightOperateClickListener(object : DesignV100SearchBarView.OnRightOperateClickListener {
                override fun onClicked(inputText: String, isFromButton: Boolean) {
                    // An empty query confirmed with the button closes the screen. Any other
                    // confirmation, including an empty one from the keyboard, is sent to the
                    // presenter.
                    if (isFromButton && inputText.isEmpty()) {
                        finish()
                        return
                    }
                    search(inputText)
                }
            })
            // Posted to the input view's queue with a 300 ms delay, so it runs after initViews has
            // returned.
            getInputView().postDelayed({
                SoftKeyboardUtils.showSoftInput(this@ChatFamilyGroupAtActivity, getInputView())
            }, 300)
        }
        findViewById<RecyclerView>(R.id.chatFamilyGroupAtActivity_recyclerView).apply {
            layoutManager = FixScrollToTopLinearLayoutManager(this@ChatFamilyGroupAtActivity, RecyclerView.VERTICAL, false)
            adapter = this@ChatFamilyGroupAtActivity.adapter
        }
        // The first load of every local member, shown before any query is typed.
        mPresenter.onRequestQueryAllLocalUsers()
    }

    override fun initData() {
    }

    override fun providePresenter(): ChatFamilyGroupAtContract.IPresenter {
        return ChatFamilyGroupAtPresenter()
    }

    override fun provideModel(): ChatFamilyGroupAtContract.IModel {
        return ChatFamilyGroupAtModel()
    }

    /**
     * Sets state 4 but keeps the previous adapter data, unlike onRevertQueryFriendsForAllEmpty,
     * which clears it.
     */
    override fun onReceivedGroupMembersEmpty() {
        chatFamilyGroupAtActivity_stateFrameLayout.setState(4)
    }

    override fun onReceivedGroupMembersUpdated(members: ArrayList<GroupUserEntity>) {
        chatFamilyGroupAtActivity_stateFrameLayout.setState(3)
        // The role flag is always false here, whereas the panel sets it from the current user's
        // role.
        adapter.setData(members, false)
        SoftKeyboardUtils.closeSoftKeyBoard(this)
    }

    override fun onRevertQueryFriendsForAll(user: ArrayList<GroupUserEntity>) {
        chatFamilyGroupAtActivity_stateFrameLayout.setState(3)
        adapter.setData(user, false)
        SoftKeyboardUtils.closeSoftKeyBoard(this)
    }

    override fun onRevertQueryFriendsForAllEmpty() {
        chatFamilyGroupAtActivity_stateFrameLayout.setState(4)
        // Null clears the list, so rows from an earlier query do not remain under the empty state.
        adapter.setData(null, false)
        SoftKeyboardUtils.closeSoftKeyBoard(this)
    }
}
