package com.pelnoren.chunk.controller.activity.chat.group.info

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.controller.adapter.chat.group.MemberGridViewAdapter
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo
import com.pelnoren.chunk.model.family.GroupMemberSimpleEntity
import com.pelnoren.party.R
import java.util.ArrayList

/**
 * 家族群聊信息界面: the group info screen of a family group chat, the same screen as
 * ChatGroupSettingActivity opened with the family group type (1).
 */
class FamilyGroupSettingActivity :
    BaseMVPFrameActivity<ChatGroupContract.IPresenter, ChatGroupContract.IModel>(), ChatGroupContract.IView {

    companion object{
        @JvmStatic
        fun open(context: Context,groupId:String?){
            if(!groupId.isNullOrEmpty()){
                val intent = Intent(context, FamilyGroupSettingActivity::class.java)
                intent.putExtra("chat_group_id",groupId)
                intent.putExtra("chat_group_type", 1)
                context.startActivity(intent)
            }
        }
    }

    private var topView: TopView? = null
    private var nestedStateFrameLayout: NestedStateFrameLayout? = null
    private var groupCoverLayout:FrameLayout? = null
    private var groupCover: ImageView? = null
    private var groupCoverEdit: ImageView? = null
    private var editClickView: View? = null
    private var groupNameTv: BaseTextView? = null
    private var groupNameEditIv: ImageView? = null
    private var groupNoticeLayout: ConstraintLayout? = null
    private var noticeArrowIv: ImageView? = null
    private var noNoticeHintTv: BaseTextView? = null
    private var noticeContentTv:BaseTextView? = null
    private var optionLayout: LinearLayout? = null
    private var inviteLayout: LinearLayout? = null
    private var inviteIcon: ImageView? = null
    private var inviteTv: BaseTextView? = null
    private var noticeLayout: LinearLayout? = null
    private var noticeIcon: ImageView? = null
    private var noticeTv: BaseTextView? = null
    private var messageTopLayout: LinearLayout? = null
    private var messageTopIcon: ImageView? = null
    private var messageTopTv: BaseTextView? = null
    private var moreLayout: LinearLayout? = null
    private var moreIcon: ImageView? = null
    private var memberCountTv: BaseTextView? = null
    private var memberRecyclerView: RecyclerView? = null
    private var allMemberTv:BaseTextView? = null
    private var  allMemberClickView: View? = null

    private var isInitRecyclerView = false

    private val memberGridViewAdapter by lazy {
        MemberGridViewAdapter(this,mPresenter.isVipGroup(),MemberActionListener(this))
    }

    private var mCurrentMemberCount = 0 //当前成员数量
    private var mMaxMemberCount = 0//最大成员数量

    private val imageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
        .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f), false)).build()


    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.design_10b, true)
        setContentView(R.layout.chat_group_setting_layout)
        topView = findViewById(R.id.topView)
        topView?.apply {
            initCommonTop(R.string.def_string)
            setLayoutBackgroundColor(ContextCompat.getColor(this@FamilyGroupSettingActivity, R.color.design_10b))
            showBottomLine(false)
        }
        nestedStateFrameLayout = findViewById(R.id.nestedStateFrameLayout)
        groupCoverLayout = findViewById(R.id.groupCoverLayout)
        groupCoverLayout?.apply {
            ViewHelper.setViewOutline(this,DipPxConversion.dip2px(10f), 0)
        }
        groupCover = findViewById(R.id.groupCover)
        groupCoverEdit = findViewById(R.id.groupCoverEdit)
        editClickView = findViewById(R.id.editClickView)
        groupNameTv = findViewById(R.id.groupNameTv)
        groupNameEditIv = findViewById(R.id.groupNameEditIv)
        groupNoticeLayout = findViewById(R.id.groupNoticeLayout)
        noticeArrowIv = findViewById(R.id.noticeArrowIv)
        noNoticeHintTv = findViewById(R.id.noNoticeHintTv)
        noticeContentTv = findViewById(R.id.noticeContentTv)
        optionLayout = findViewById(R.id.optionLayout)
        inviteLayout = findViewById(R.id.inviteLayout)
        inviteIcon = findViewById(R.id.inviteIcon)
        inviteTv = findViewById(R.id.inviteTv)
        noticeLayout = findViewById(R.id.noticeLayout)
        noticeIcon = findViewById(R.id.noticeIcon)
        noticeTv = findViewById(R.id.noticeTv)
        messageTopLayout = findViewById(R.id.messageTopLayout)
        messageTopIcon = findViewById(R.id.messageTopIcon)
        messageTopTv = findViewById(R.id.messageTopTv)
        moreLayout = findViewById(R.id.moreLayout)
        moreIcon = findViewById(R.id.moreIcon)
        memberCountTv = findViewById(R.id.memberCountTv)
        memberRecyclerView = findViewById(R.id.memberRecyclerView)
        allMemberTv = findViewById(R.id.allMemberTv)
        allMemberClickView = findViewById(R.id.allMemberClickView)
        allMemberClickView?.setOnClickListener(clickListener)
        nestedStateFrameLayout?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                mPresenter.reLoad(true)
            }
        }
    }

    override fun initData() {

    }

    override fun providePresenter(): ChatGroupContract.IPresenter {
        return GhatGroupInfoPresenter()
    }

    override fun provideModel(): ChatGroupContract.IModel {
        return GhatGroupInfoModel();
    }

    override fun onReceivedLoading() {
        nestedStateFrameLayout?.setState(1)
    }

    override fun onReceivedGroupInfoSuccess(currentMemberCount: Int) {
        nestedStateFrameLayout?.setState(3)
        groupNoticeLayout?.visibility = View.VISIBLE
        optionLayout?.visibility = View.VISIBLE
        groupNoticeLayout?.setOnClickListener(clickListener)
        groupCover?.setOnClickListener(clickListener)

        initOptionModule()

        refreshCurrentMemberCount(currentMemberCount,mMaxMemberCount)
    }

    override fun onReceivedGroupNotice(notice: ChatGroupNoticeInfo) {
        initNotice(notice)
    }

    private fun refreshCurrentMemberCount(currentMemberCount:Int,maxMemberCount: Int){
        if(mCurrentMemberCount != currentMemberCount || maxMemberCount != mMaxMemberCount){
            if(mCurrentMemberCount != currentMemberCount){
                mCurrentMemberCount = currentMemberCount
            }
            if(maxMemberCount != mMaxMemberCount){
                mMaxMemberCount = maxMemberCount
            }
            memberCountTv?.apply {
                text = getString(R.string.fraction, mCurrentMemberCount, mMaxMemberCount)
                visibility = View.VISIBLE
            }
        }
    }

    override fun onReceivedGroupMember(
        members: java.util.ArrayList<GroupMemberSimpleEntity>,
        maxMemberCount: Int
    ) {
        refreshCurrentMemberCount(mCurrentMemberCount,maxMemberCount)
        allMemberTv?.visibility = View.VISIBLE
        memberRecyclerView?.apply {
            if(!isInitRecyclerView){
                val verticalOffset = this.resources.getDimensionPixelOffset(R.dimen.design_space_24)
                layoutManager = GridLayoutManager(this@FamilyGroupSettingActivity, 4, GridLayoutManager.VERTICAL, false)
                val icon_width = DipPxConversion.dip2px(60f)
                val horizontalSpacing = (this.width - DipPxConversion.dip2px(20f)- (icon_width * 4) ) / 3
                adapter = memberGridViewAdapter
                this.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        val position = parent.getChildAdapterPosition(view)
                        val column = position % 4
                        outRect.left = column * horizontalSpacing / 4
                        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / 4
                        if (position >= 4) {
                            outRect.top = verticalOffset
                        }
                    }
                })
                memberGridViewAdapter.setMember(members)
                isInitRecyclerView = true
            }else{
                memberGridViewAdapter.setMember(members)
            }
        }

    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when(v){
                groupCover -> mPresenter.groupCoverClick(v)
                editClickView -> mPresenter.requestModifyGroupCover()
                groupNameTv,groupNameEditIv -> mPresenter.requestModifyGroupName()
                groupNoticeLayout -> mPresenter.groupNoticeDetail()
                inviteLayout -> mPresenter.inviteFriends()
                noticeLayout -> mPresenter.modifyMessageNotifyModel()
                messageTopLayout -> mPresenter.topMessageChange()
                moreLayout -> mPresenter.moreOption()
                allMemberClickView -> mPresenter.allMember()
            }
        }
    }

    private fun initNotice(notice: ChatGroupNoticeInfo){
        val admin = mPresenter.isAdmin()
        val content = notice.content
        if(content.isNullOrEmpty()){
            noNoticeHintTv?.visibility = View.VISIBLE
            noticeArrowIv?.visibility = if(admin) View.VISIBLE else View.GONE
            noticeContentTv?.visibility = View.GONE
        }else{
            noNoticeHintTv?.visibility = View.GONE
            noticeArrowIv?.visibility = View.VISIBLE
            noticeContentTv?.apply {
                visibility = View.VISIBLE
                text = content
            }
        }
    }

    private fun initOptionModule() {
        inviteLayout?.setOnClickListener(clickListener)
        noticeLayout?.setOnClickListener(clickListener)
        messageTopLayout?.setOnClickListener(clickListener)
        moreLayout?.setOnClickListener(clickListener)
    }


    override fun onReceivedGroupNotExit() {
        nestedStateFrameLayout?.setState(4)
    }

    override fun onReceivedGroupFailed() {
        nestedStateFrameLayout?.setState(2)
    }

    override fun onReceivedJoinGroupSuccess() {
    }

    override fun onReceivedGroupInviteOvertime() {

    }

    override fun upDateCover(cover: String) {
        ImageLoader.ins().displayImage(cover,groupCover,imageOptions)
    }

    override fun upDateName(name: String) {
        groupNameTv?.text = name
    }

    override fun onReceivedMessageNotifyModelSuccess(mute: Boolean) {
        if(mute){
            noticeIcon?.setImageResource(R.drawable.public_icn_close_inform_80b_48)
            noticeTv?.setText(R.string.group_setting_disturb_cancel)
        }else{
            noticeIcon?.setImageResource(R.drawable.public_icn_inform_80b_48)
            noticeTv?.setText(R.string.group_setting_not_disturb)
        }
    }

    override fun onReceivedTopMessageStatusChange(top: Boolean) {
        if(top){
            messageTopIcon?.setImageResource(R.drawable.public_icn_unpin_80b_48)
            messageTopTv?.setText(R.string.cancel_top)
        }else{
            messageTopIcon?.setImageResource(R.drawable.public_icn_top_80b_48)
            messageTopTv?.setText(R.string.group_setting_message_top)
        }
    }

    override fun onReceivedInviteStatusChanged(canInvite: Boolean) {
        if(canInvite){
            inviteIcon?.setImageResource(R.drawable.public_icn_follow_80b_48)
            inviteTv?.setTextColor(ContextCompat.getColor(this,R.color.design_80b))
        }else{
            inviteIcon?.setImageResource(R.drawable.public_icn_follow_50b_48)
            inviteTv?.setTextColor(ContextCompat.getColor(this,R.color.design_50b))
        }
    }

    override fun onReceivedRoleUpdated() {
        val admin = mPresenter.isAdmin()
        if(admin){
            groupCoverEdit?.visibility = View.VISIBLE
            editClickView?.apply {
                setOnClickListener(clickListener)
                visibility = View.VISIBLE
            }
            groupNameTv?.setOnClickListener(clickListener)
            groupNameEditIv?.apply {
                setOnClickListener(clickListener)
                visibility = View.VISIBLE
            }
        }else{
            groupCoverEdit?.visibility = View.GONE
            editClickView?.apply {
                setOnClickListener(null)
                visibility = View.GONE
            }
            groupNameTv?.setOnClickListener(null)
            groupNameEditIv?.apply {
                setOnClickListener(null)
                visibility = View.GONE
            }
        }
    }
}
