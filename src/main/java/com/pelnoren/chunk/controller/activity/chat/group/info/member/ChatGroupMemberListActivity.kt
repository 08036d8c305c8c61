/*
 * Shows one chat group's members in a paged list, with a header giving the member count against
 * the group maximum. The activity only draws: it sends clicks and retries to the presenter and
 * gets pages, failures, mute changes and kick-outs back through the IView callbacks. The list
 * adapter is created lazily, so its listener is attached the first time the adapter is used.
 * Before any result arrives, the frame is set to state 1. Each result then switches it to 3, to 4
 * for an empty first page, or to 2 for a failure with nothing shown.
 */
package com.pelnoren.chunk.controller.activity.chat.group.info.member

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.adapter.family.ChatGroupMemberAdapter
import com.pelnoren.chunk.model.family.GroupMemberEntity
import com.pelnoren.chunk.model.family.GroupMemberListEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import com.pelnoren.party.R

class ChatGroupMemberListActivity : BaseMVPFrameActivity<ChatGroupMemberListContract.IPresenter, ChatGroupMemberListContract.IModel>(), ChatGroupMemberListContract.IView{
    private var tvTitleNum: BaseTextView? = null
    private var nestedStateFrame: NestedStateFrameLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Each adapter event (avatar, more button, current room) goes straight to the matching
     * presenter method. No state is kept here.
     */
    private val mAdapter: ChatGroupMemberAdapter by lazy {
        ChatGroupMemberAdapter().apply {
            listener = object : ChatGroupMemberAdapter.IMemberListListener {
                override fun onMemberAvatarClick(user: BaseUserEntity) {
                    mPresenter.onItemAvatarClick(user)
                }

                override fun onMemberMoreClick(user: GroupMemberEntity, mRole: FamilyConfig.MemberRole) {
                    mPresenter.onItemMoreClick(user, mRole)
                }

                override fun onMemberCurrentRoomClick(currentRoom: SketchyRoomEntity) {
                    mPresenter.onEnterRoomClick(currentRoom)
                }
            }
        }
    }
    override fun initData() {
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.activity_chat_group_member_list)
        findViewById<View>(R.id.imgBack).setOnClickListener(object : OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                // Only finishes when the clicked view is non-null.
                v?.run { finish() }
            }
        })
        tvTitleNum = findViewById(R.id.tvTitleNum)
        nestedStateFrame = findViewById(R.id.nestedStateFrame)
        recyclerView = findViewById(R.id.recyclerView)

        nestedStateFrame?.run {
            setState(1)
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
                override fun onClicked() {
                    // Retries from the first page, because the offset defaults to 0. This listener
                    // is reached after onReceivedGroupMemberFailed shows state 2 with an empty
                    // list.
                    mPresenter?.requestGroupMemberList()
                }
            })
            setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
                override fun onClicked() {
                }
            })
        }


        initRecyclerview()
    }

    private fun initRecyclerview() {
        recyclerView?.run {
            layoutManager = LinearLayoutManager(this@ChatGroupMemberListActivity)
            adapter = mAdapter
            // The offset for the next page is the number of items already in the adapter. For
            // example, with 20 rows loaded the request uses offset 20, and the model then reports
            // it as a load-more.
            mAdapter.setLoadMoreCallback {
                mPresenter.requestGroupMemberList(mAdapter.itemCount)
            }
        }
    }

    override fun providePresenter(): ChatGroupMemberListContract.IPresenter {
        return ChatGroupMemberListPresenter()
    }

    override fun provideModel(): ChatGroupMemberListContract.IModel {
        return ChatGroupMemberListModel()
    }

    companion object{
        @JvmStatic
        fun getStartIntent(context: Context?, groupId: String?, familyId: Int, groupType: Int): Intent?{
            context?.run {
                val intent = Intent(this, ChatGroupMemberListActivity::class.java)
                intent.putExtra("chat_group_id", groupId)
                intent.putExtra("chat_group_type", groupType)
                intent.putExtra("family_id", familyId)

                // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity.
                if (this !is ComponentActivity){
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                return intent
            }
            return null
        }
    }

    override fun onReceivedGroupMember(entity: GroupMemberListEntity, isLoadMore: Boolean) {
        // The header is refreshed from every page, load-more pages included, so it follows the
        // latest member and maximum counts from the server.
        tvTitleNum?.text = resources.getString(R.string.input_statistics_text, entity.memberNum, entity.maxMemberNum)
        // State 3 is set before the branch. An empty first page then moves it on to state 4.
        nestedStateFrame?.setState(3)
        if (isLoadMore) {
            mAdapter.addData(entity.members)
            // An empty load-more page calls setLoadMoreCompleted(false). A page that has rows
            // calls it with true.
            if (entity.members.isNullOrEmpty()){
                mAdapter.setLoadMoreCompleted(false)
            } else {
                mAdapter.setLoadMoreCompleted(true)
            }
        } else {
            // A first-page load replaces the list and passes the current user's role, which may be
            // null. The role comes back with onMemberMoreClick.
            mAdapter.setData(entity.members, entity.currentUser?.role)
            if (entity.members.isNullOrEmpty()){
                nestedStateFrame?.setState(4)
            }
            mAdapter.setLoadMoreCompleted(true)
        }
    }

    override fun onReceivedGroupMemberFailed(errno: Int, errStr: String?) {
        // If rows are already shown, a failed page only ends the pending load-more and the list
        // stays visible. Only an empty list switches to state 2, whose retry is set up in
        // initViews.
        if (mAdapter.itemCount > 0) {
            mAdapter.setLoadMoreCompleted(true)
        } else {
            nestedStateFrame?.setState(2)
        }
    }

    override fun onReceivedRefreshItemMuteTime(muteTime: Long, user: GroupMemberEntity) {
        // Used when the change comes from the member's more-menu, which holds the
        // GroupMemberEntity.
        mAdapter.refreshItemMuteTimeByUserId(muteTime, user)
    }

    override fun onReceivedRefreshItemMuteTimeByUserId(muteTime: Long, userId: Int) {
        // Used when the change comes from the avatar panel, which only has the user id.
        mAdapter.refreshItemMuteTimeByUserId(muteTime, userId)
    }

    override fun onReceivedKickOutMember(user: BaseUserEntity?) {
        mAdapter.removeMember(user)
        // Sets RESULT_OK after every successful kick-out, so a caller that started this screen for
        // a result can see that the member list changed.
        setResult(RESULT_OK)
    }
}
