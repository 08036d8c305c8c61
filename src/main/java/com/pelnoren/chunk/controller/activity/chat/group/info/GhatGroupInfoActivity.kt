package com.pelnoren.chunk.controller.activity.chat.group.info

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.adapter.chat.group.MemberGridViewAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.family.GroupMemberSimpleEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

/**
 * 群邀请界面: the group a private-chat invitation points at, with its cover, name and members.
 * A visitor can join from here; a member goes straight into the group chat.
 */
class GhatGroupInfoActivity :
    BaseMVPFrameActivity<ChatGroupInviteContract.IPresenter, ChatGroupInviteContract.IModel>(), ChatGroupInviteContract.IView {

    companion object {
        @JvmStatic
        fun open(activity: Activity?, groupId: String?, inviteId: String?) {
            if (activity == null || groupId.isNullOrEmpty() || inviteId.isNullOrEmpty()) {
                return
            }
            val intent = Intent(activity, GhatGroupInfoActivity::class.java)
            intent.putExtra("chat_group_id", groupId)
            intent.putExtra("chat_group_invite_code", inviteId)
            activity.startActivity(intent)
        }
    }

    private var nestedStateFrameLayout: NestedStateFrameLayout? = null
    private var groupCover: ImageView? = null
    private var groupNameTv: BaseTextView? = null
    private var memberCountTv: BaseTextView? = null
    private var memberRecyclerView: RecyclerView? = null
    private var allMemberClickView: View? = null
    private var joinGroupTv: BaseTextView? = null

    private var memberGridViewAdapter: MemberGridViewAdapter? = null

    private val imageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
        .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f), false)).build()

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v) {
                groupCover -> mPresenter.groupCoverClick(v)
                allMemberClickView -> mPresenter.allMember()
                joinGroupTv -> mPresenter.requestJoinGroup()
            }
        }
    }

    private val memberActionListener = object : MemberGridViewAdapter.IActionListener {
        override fun onUserClick(memberEntity: GroupMemberSimpleEntity) {
            val user = memberEntity.user ?: return
            UserPanelDialog.show(this@GhatGroupInfoActivity, "from_chat_group", user.userId, user, false, FollowConfig.FollowSource.VIP_GROUP_CHAT, null)
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.design_10b, true)
        setContentView(R.layout.activity_chat_group_invite)
        findViewById<TopView>(R.id.topView)?.apply {
            initCommonTop(R.string.def_string)
            showBottomLine(false)
        }
        nestedStateFrameLayout = findViewById(R.id.nestedStateFrameLayout)
        groupCover = findViewById(R.id.groupCover)
        groupNameTv = findViewById(R.id.groupNameTv)
        memberCountTv = findViewById(R.id.memberCountTv)
        memberRecyclerView = findViewById(R.id.memberRecyclerView)
        allMemberClickView = findViewById(R.id.allMemberClickView)
        joinGroupTv = findViewById(R.id.joinGroupTv)
        groupCover?.setOnClickListener(clickListener)
        allMemberClickView?.setOnClickListener(clickListener)
        joinGroupTv?.setOnClickListener(clickListener)
        nestedStateFrameLayout?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                mPresenter.reLoad(true)
            }
        }
    }

    override fun initData() {
    }

    override fun providePresenter(): ChatGroupInviteContract.IPresenter = GhatGroupInvitePresenter()

    override fun provideModel(): ChatGroupInviteContract.IModel = GhatGroupInviteModel()

    override fun onReceivedLoading() {
        nestedStateFrameLayout?.setState(1)
    }

    override fun onReceivedGroupInfoSuccess(
        cover: String,
        groupName: String,
        memberList: List<GroupMemberSimpleEntity>,
        currentCount: Int,
        maxCount: Int,
        isVisitor: Boolean
    ) {
        nestedStateFrameLayout?.setState(3)
        ImageLoader.ins().displayImage(cover, groupCover, imageOptions)
        groupNameTv?.text = groupName
        memberCountTv?.text = getString(R.string.fraction, currentCount, maxCount)
        joinGroupTv?.setText(if (isVisitor) R.string.group_join_group else R.string.group_invite_enter_chat)
        memberRecyclerView?.let { recyclerView ->
            var adapter = memberGridViewAdapter
            if (adapter == null) {
                adapter = MemberGridViewAdapter(this, mPresenter.isVipGroup(), memberActionListener)
                memberGridViewAdapter = adapter
                val verticalOffset = recyclerView.resources.getDimensionPixelOffset(R.dimen.design_space_24)
                recyclerView.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
                recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        if (parent.getChildAdapterPosition(view) >= 4) {
                            outRect.top = verticalOffset
                        }
                    }
                })
                recyclerView.adapter = adapter
            }
            adapter.setMember(memberList)
        }
    }

    override fun onReceivedGroupFailed() {
        nestedStateFrameLayout?.setState(2)
    }

    override fun onReceivedGroupNotExit() {
        nestedStateFrameLayout?.setState(4)
    }

    override fun onReceivedGroupInviteOvertime() {
        nestedStateFrameLayout?.setState(4)
        ToastUtils.showText(R.string.group_invite_overtime)
    }
}
