/*
 * Screen for choosing a group member to @-mention, started for a result via open() with the group
 * id. Typed keywords and load-more requests go to GroupChatMemberData. Results return through
 * onReceivedMemberList or onFailed, and those use isPaging to decide between changing the page
 * state and ending a load-more. Tapping a row ends the screen with RESULT_OK, with "type" and
 * optionally "data" in the result intent.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.edittext.DesignV100SearchBarView
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.controller.activity.chat.group.at.adapter.GroupChatAtAdapter
import com.pelnoren.chunk.model.family.update.GroupOnlyMemberEntity
import com.pelnoren.party.R

class ChatGroupAtActivity : BaseActivity(), GroupChatMemberData.IGroupMemberCallback {

    companion object{
        /**
         * @param groupId 群ID
         * @param requestCode 返回的code
         */
        @JvmStatic
        fun open(activity: Activity, groupId: String, requestCode: Int){
            // The caller reads the chosen member in onActivityResult under the requestCode it
            // passed in.
            activity.startActivityForResult(Intent(activity, ChatGroupAtActivity::class.java).apply {
                putExtra("chat_group_id",groupId)
            },requestCode)
        }
    }

    private val stateFrameLayout by lazy {
        findViewById<StateFrameLayout>(R.id.chatFamilyGroupAtActivity_stateFrameLayout)
    }
    private val mAdapter by lazy {
        GroupChatAtAdapter().apply {
            setMemberClickListener {
                val intent = Intent()
                // A row without a user returns only the tag_1 type; a row with a user returns that
                // user under "data" with tag_0.
                if (it.user==null){
                    intent.putExtra("type",R.id.tag_1)
                }else{
                    intent.putExtra("data",it.user)
                    intent.putExtra("type",R.id.tag_0)
                }
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }

    private var mData: GroupChatMemberData? = null
    /**
     * Remembered so that retry and load-more query with the same keyword.
     */
    private var keyword = ""
    private var groupId = ""
    /**
     * Set on each request and read in onFailed, which handles first-page and next-page failures
     * differently.
     */
    private var isPaging = false

    override fun receiveParam() {
        intent?.apply {
            groupId = getStringExtra("chat_group_id")?:""
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.chat_family_group_at_layout)
        stateFrameLayout.setState(3)

        val searchBar = findViewById<DesignV100SearchBarView>(R.id.chatFamilyGroupAtActivity_search)
        searchBar.setOnRightOperateClickListener(object : DesignV100SearchBarView.OnRightOperateClickListener {
            override fun onClicked(inputText: String, isFromButton: Boolean) {
                // Tapping the button with an empty box closes the screen. Any other text,
                // including empty text not from the button, starts a new search.
                if (isFromButton && inputText.length == 0) {
                    finish()
                    return
                }
                search(inputText)
            }
        })
        val inputView = searchBar.getInputView()
        // The soft keyboard is shown 300 ms later, posted to the input view, rather than right
        // away.
        inputView.postDelayed(Runnable { SoftKeyboardUtils.showSoftInput(this, inputView) }, 300)
        val recyclerView = findViewById<RecyclerView>(R.id.chatFamilyGroupAtActivity_recyclerView)
        val manager = FixScrollToTopLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.setLayoutManager(manager)
        recyclerView.setAdapter(mAdapter)
        // Pages are keyed by the adapter's last create time; any non-zero value makes search()
        // treat the call as paging.
        mAdapter.setLoadMoreCallback { search(keyword, mAdapter.getLastCreateTime()) }
        stateFrameLayout?.resetOnRetryListener {
            stateFrameLayout?.setState(1)
            search(keyword)
        }
        mData = GroupChatMemberData(this)
    }

    override fun initData() {

    }

    /**
     * A lastCreateTime of 0 means a first-page query, which sets the page state to 1. Paged
     * queries leave the state as it is.
     */
    private fun search(inputText: String, lastCreateTime: Long = 0) {
        keyword = inputText
        isPaging = lastCreateTime != 0L
        if (!isPaging) {
            stateFrameLayout.setState(1)
        }
        mData?.requestGroupMember(this,groupId, inputText,lastCreateTime)
    }

    override fun onReceivedMemberList(list: List<GroupOnlyMemberEntity>) {

        var groupList = list
        var newList = ArrayList<GroupOnlyMemberEntity>(groupList)
        var remove: GroupOnlyMemberEntity? = null

        for (member in groupList) {
            // The logged-in user is dropped from the shown rows, matched by numeric user id.
            if (member.user?.userId == BaseUserConfig.ins().userIdInt) {
                remove = member
                break
            }
        }
        remove?.let {
            newList.remove(it)
        }
        // The state-4 page is shown only when this batch is empty after filtering and the adapter
        // has no rows yet.
        if (newList.isEmpty() && mAdapter.itemCount == 0) {
            stateFrameLayout?.setState(4)
        }else{
            stateFrameLayout?.setState(3)
        }
        mAdapter.setData(newList, false)
        // Judged on the unfiltered list. A page holding only the logged-in user shows no rows but
        // still allows another load-more.
        mAdapter.setLoadMoreCompleted(groupList.isEmpty())
    }

    override fun onFailed() {
        // A first-page failure switches to state 2, where the retry listener can re-query; a
        // paging failure just ends the load-more.
        if (!isPaging) {
            stateFrameLayout?.setState(2)
        } else {
            mAdapter.setLoadMoreCompleted()
        }
    }
}
