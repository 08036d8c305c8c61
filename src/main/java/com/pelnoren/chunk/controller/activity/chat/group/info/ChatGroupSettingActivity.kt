/*
 * Displays a chat group's settings screen as the view half of an MVP pair. The activity binds its
 * views, the presenter loads the group and pushes results back through the ChatGroupContract.IView
 * callbacks, and every tap goes through one shared click listener to a presenter method. Most
 * click handlers are attached only when the matching data or role arrives, so controls do nothing
 * while loading or after a failure. Member counts and a one-time grid setup flag persist across
 * repeated callbacks, and the load, success, failure and missing-group callbacks each switch the
 * state layout.
 */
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
 * 群聊信息界面
 */
class ChatGroupSettingActivity :
    BaseMVPFrameActivity<ChatGroupContract.IPresenter, ChatGroupContract.IModel>(), ChatGroupContract.IView {

    companion object{
        @JvmStatic
        fun open(context: Context,groupId:String?){
            // A null or empty id starts nothing, so the screen is only opened with a group to
            // load.
            if(!groupId.isNullOrEmpty()){
                val intent = Intent(context, ChatGroupSettingActivity::class.java)
                // The id and type travel as intent extras, so whatever reads them must use these
                // exact key strings.
                intent.putExtra("chat_group_id",groupId)
                intent.putExtra("chat_group_type", 2)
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

    /**
     * Set after the first member callback so the layout manager and item decoration are added
     * once. RecyclerView keeps every decoration it is given, so adding it again would stack the
     * offsets.
     */
    private var isInitRecyclerView = false

    /**
     * Built lazily on its first use in onReceivedGroupMember. The VIP flag is read from the
     * presenter at that moment and kept for the adapter's life.
     */
    private val memberGridViewAdapter by lazy {
        MemberGridViewAdapter(this,mPresenter.isVipGroup(),MemberActionListener(this))
    }

    /**
     * Both counts start at 0, so refreshCurrentMemberCount leaves the count text hidden until one
     * of them differs from 0.
     */
    private var mCurrentMemberCount = 0 //当前成员数量
    private var mMaxMemberCount = 0//最大成员数量

    /**
     * Shared by every cover load in upDateCover. Its 10dp rounded corners match the outline set on
     * groupCoverLayout.
     */
    private val imageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
        .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f), false)).build()


    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.design_10b, true)
        setContentView(R.layout.chat_group_setting_layout)
        topView = findViewById(R.id.topView)
        topView?.apply {
            initCommonTop(R.string.def_string)
            setLayoutBackgroundColor(R.color.design_10b)
            showBottomLine(false)
        }
        nestedStateFrameLayout = findViewById(R.id.nestedStateFrameLayout)
        groupCoverLayout = findViewById(R.id.groupCoverLayout)
        groupCoverLayout?.apply {
            // Clips the cover container to a 10dp outline, so the cover and its edit icon share
            // the rounded shape.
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
        // This is the only click handler attached during view setup; the others wait for data or
        // for the role callback.
        allMemberClickView?.setOnClickListener(clickListener)
        // Tapping the failed-state page asks the presenter to load again.
        nestedStateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                //加载失败重新加载
                mPresenter.reLoad(true)
            }
        })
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
        // The state layout switches on this number, and each result callback below sets its own
        // value.
        nestedStateFrameLayout?.setState(1)
    }

    /**
     * Reveals the notice and option blocks and wires their clicks. It then passes the stored max,
     * so only the current count changes here, while onReceivedGroupMember does the reverse. A
     * repeat call just replaces the same listeners.
     */
    override fun onReceivedGroupInfoSuccess(currentMemberCount: Int) {
        nestedStateFrameLayout?.setState(3)
        //显示群公告和操作模块
        groupNoticeLayout?.visibility = View.VISIBLE
        optionLayout?.visibility = View.VISIBLE
        groupNoticeLayout?.setOnClickListener(clickListener)
        groupCover?.setOnClickListener(clickListener)

        initOptionModule()

        //设置成员数量
        refreshCurrentMemberCount(currentMemberCount,mMaxMemberCount)
    }

    override fun onReceivedGroupNotice(notice: ChatGroupNoticeInfo) {
        initNotice(notice)
    }

    //刷新当前群成员数量
    private fun refreshCurrentMemberCount(currentMemberCount:Int,maxMemberCount: Int){
        // Redraws only when a value changed. For example, a success callback with 12 members shows
        // 12 against the stored max of 0. A later member callback with max 50 keeps 12 and redraws
        // with 50. A repeat of the same pair leaves the text untouched.
        if(mCurrentMemberCount != currentMemberCount || maxMemberCount != mMaxMemberCount){
            if(mCurrentMemberCount != currentMemberCount){
                mCurrentMemberCount = currentMemberCount
            }
            if(maxMemberCount != mMaxMemberCount){
                mMaxMemberCount = maxMemberCount
            }
            memberCountTv?.apply {
                // The fraction string resource receives the current count first and the maximum
                // second.
                text = getString(R.string.fraction, mCurrentMemberCount, mMaxMemberCount)
                visibility = View.VISIBLE
            }
        }
    }

    override fun onReceivedGroupMember(
        members: java.util.ArrayList<GroupMemberSimpleEntity>,
        maxMemberCount: Int
    ) {
        // Keeps the stored current count and takes only the maximum from this callback.
        refreshCurrentMemberCount(mCurrentMemberCount,maxMemberCount)
        allMemberTv?.visibility = View.VISIBLE
        //刷新群成员界面
        memberRecyclerView?.apply {
            // The first call builds the grid; later calls only hand the new member list to the
            // adapter.
            if(!isInitRecyclerView){
                val verticalOffset = this.resources.getDimensionPixelOffset(R.dimen.design_space_24)
                layoutManager = GridLayoutManager(this@ChatGroupSettingActivity, 4, GridLayoutManager.VERTICAL, false)
                val icon_width = DipPxConversion.dip2px(60f)
                // Free width split into three gaps between four 60dp icons. For example, at 3px
                // per dp a 1080px-wide list gives 1080 - 60 - 4*180 = 300, so 100px per gap. The
                // width is read when this line runs, with integer division.
                val horizontalSpacing = (this.width - DipPxConversion.dip2px(20f)- (icon_width * 4) ) / 3
                adapter = memberGridViewAdapter
                this.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        //4列网格：水平间距均分到每列，首行以外加上行间距
                        val position = parent.getChildAdapterPosition(view)
                        // An item in a given column gets column*s/4 on the left and
                        // s-(column+1)*s/4 on the right. Every column therefore gives up the same
                        // 3s/4, and neighbouring offsets add up to s. With s = 100: column 0 gets
                        // 0 and 75, column 1 gets 25 and 50, column 2 gets 50 and 25, and column 3
                        // gets 75 and 0.
                        val column = position % 4
                        outRect.left = column * horizontalSpacing / 4
                        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / 4
                        // Only rows after the first get the vertical gap on top, so the first row
                        // sits flush.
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

    /**
     * Matches the tapped view against the stored fields; a tap on any view not listed falls
     * through with no action.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when(v){
                groupCover -> mPresenter.groupCoverClick(v)
                editClickView -> mPresenter.requestModifyGroupCover()
                // Both the name text and its edit icon send the same rename request.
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

    /**
     * Admin status is read once, when the notice arrives. onReceivedRoleUpdated does not redraw
     * the notice, so a later role change leaves this arrow as it was.
     */
    private fun initNotice(notice: ChatGroupNoticeInfo){
        //初始化群公告信息
        val admin = mPresenter.isAdmin()
        val content = notice.content
        // With no text, the hint shows and the arrow appears only for admins. With text, the arrow
        // always shows next to the content.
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
        //初始化操作模块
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
        // Loads the cover into the image view with the shared rounded-corner options.
        ImageLoader.ins().displayImage(cover,groupCover,imageOptions)
    }

    override fun upDateName(name: String) {
        groupNameTv?.text = name
    }

    override fun onReceivedMessageNotifyModelSuccess(mute: Boolean) {
        // The mute flag picks one of two icon-and-label pairs. Both reflect the state last
        // reported by the presenter, not a local toggle made on tap.
        if(mute){
            noticeIcon?.setImageResource(R.drawable.public_icn_close_inform_80b_48)
            noticeTv?.setText(R.string.group_setting_disturb_cancel)
        }else{
            noticeIcon?.setImageResource(R.drawable.public_icn_inform_80b_48)
            noticeTv?.setText(R.string.group_setting_not_disturb)
        }
    }

    override fun onReceivedTopMessageStatusChange(top: Boolean) {
        // Pinning follows the same pattern: the presenter's reported flag picks the icon and
        // label, so the button does not change on its own tap.
        if(top){
            messageTopIcon?.setImageResource(R.drawable.public_icn_unpin_80b_48)
            messageTopTv?.setText(R.string.cancel_top)
        }else{
            messageTopIcon?.setImageResource(R.drawable.public_icn_top_80b_48)
            messageTopTv?.setText(R.string.group_setting_message_top)
        }
    }

    override fun onReceivedInviteStatusChanged(canInvite: Boolean) {
        // The invite listener set in initOptionModule is not removed here, so a tap still reaches
        // inviteFriends either way; only the icon and text colour change.
        if(canInvite){
            inviteIcon?.setImageResource(R.drawable.public_icn_follow_80b_48)
            inviteTv?.setTextColor(ContextCompat.getColor(this,R.color.design_80b))
        }else{
            inviteIcon?.setImageResource(R.drawable.public_icn_follow_50b_48)
            inviteTv?.setTextColor(ContextCompat.getColor(this,R.color.design_50b))
        }
    }

    override fun onReceivedRoleUpdated() {
        //角色更新后会回调
        val admin = mPresenter.isAdmin()
        //相关操作界面过处理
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
