/*
 * Shows a chat group's current notice with its editor's avatar, nickname, edit time and the notice
 * text. An admin can open the editor from the title's operate button. getIntent puts the group id
 * and type into the Intent, and the presenter reads them back. initViews binds the views and hides
 * the operate button until onGroupDetailSuccess shows it for an admin. After that, the presenter
 * drives the screen through onGroupDetailSuccess and onGroupNoticeChanged, which set the state
 * layout to 3 when there is content and to 4 when there is none. Taps go to the presenter: the
 * operate button calls openEditActivity and the avatar calls showUserPanel.
 */
package com.pelnoren.chunk.controller.activity.chat.group.settings.notice

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo
import com.pelnoren.party.R

class ChatGroupNoticePreviewActivity : BaseMVPFrameActivity<ChatGroupNoticeContract.IPresenter, ChatGroupNoticeContract.IModel>(), ChatGroupNoticeContract.IView {
    override fun initData() {
    }

    override fun onInitFuture() {
        supportStatusBar(true)
    }

    override fun providePresenter(): ChatGroupNoticeContract.IPresenter {
        return ChatGroupNoticePreviewPresenter()
    }

    override fun provideModel(): ChatGroupNoticeContract.IModel {
        return ChatGroupNoticeModel()
    }

    /**
     * The views must be looked up before initEvent runs, because initEvent attaches listeners to
     * them.
     */
    override fun initViews() {
        setContentView(R.layout.activity_chat_group_notice_preview)
        noticeTitle = findViewById(R.id.noticeTitle)
        supportTitleView(noticeTitle, true)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        editUserHead = findViewById(R.id.editUserHead)
        userNickname = findViewById(R.id.userNickname)
        editTime = findViewById(R.id.editTime)
        noticeContent = findViewById(R.id.noticeContent)
        initEvent()
        // INVISIBLE keeps the button's space in the title. It stays hidden until the presenter
        // reports that the user is an admin.
        val tvOperate = noticeTitle?.tvOperate()
        tvOperate?.visibility = View.INVISIBLE
    }

    private fun initEvent() {
        noticeTitle?.setOnOperateClickListener(object : DesignV100TitleView.OnOperateClickListener {
            override fun onOperateClicked() {
                mPresenter.openEditActivity()
            }
        })
        // A click that comes with a null view is ignored.
        val onBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == null) {
                    return
                }
                mPresenter.showUserPanel()
            }
        }
        editUserHead?.setOnClickListener(onBaseClickListener)
    }

    /**
     * isOwner is the presenter's role.isAdmin check. A null notice only sets state 4 and leaves
     * the content views untouched.
     */
    override fun onGroupDetailSuccess(isOwner: Boolean, noticeData: ChatGroupNoticeInfo?) {
        val tvOperate = noticeTitle?.tvOperate()
        if (tvOperate != null) {
            tvOperate.visibility = if (isOwner) View.VISIBLE else View.INVISIBLE
        }
        if (noticeData != null) {
            onGroupNoticeChanged(noticeData)
        } else {
            stateFrameLayout?.setState(4)
        }
    }

    override fun onGroupNoticeChanged(notice: ChatGroupNoticeInfo) {
        val content = notice.content
        // Empty content returns early, so text and editor fields shown for an earlier notice keep
        // their old values behind state 4.
        if (content.isNullOrEmpty()) {
            stateFrameLayout?.setState(4)
            return
        }
        stateFrameLayout?.setState(3)
        editUserHead?.visibility = View.VISIBLE
        userNickname?.visibility = View.VISIBLE
        editTime?.visibility = View.VISIBLE
        // The load runs even when editorUser is null, in which case the portrait is null and the
        // view is hidden just below.
        ImageLoader.ins().displayImage(notice.editorUser?.portrait, editUserHead, mAvatarOptions)
        // Without an editor, the avatar, nickname and time are hidden, but the content is still
        // shown.
        if (notice.editorUser != null) {
            userNickname?.setNickname(notice.editorUser)
            editTime?.text = TimeFormat.getTime(notice.editTime, TimeFormat.Pattern.yyyy_MM_dd_HH_mm)
        } else {
            editUserHead?.visibility = View.GONE
            userNickname?.visibility = View.GONE
            editTime?.visibility = View.GONE
        }
        noticeContent?.visibility = View.VISIBLE
        noticeContent?.text = notice.content
    }

    private var noticeTitle: DesignV100TitleView? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var editUserHead: CircleImageView? = null
    private var userNickname: NicknameView? = null
    private var editTime: TextView? = null
    private var noticeContent: TextView? = null

    /**
     * This is built on first use and shared by every avatar load on this screen.
     */
    private val mAvatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).build()
    }

    companion object {
        /**
         * The keys "chat_group_id" and "type" must match the ones read in the presenter's
         * onIViewReceivedIntent.
         */
        fun getIntent(context: Context?, groupId: String, @GroupConfig.GroupType groupType: Int): Intent {
            val intent = Intent(context, ChatGroupNoticePreviewActivity::class.java)
            intent.putExtra("chat_group_id", groupId)
            intent.putExtra("type", groupType)
            return intent
        }
    }
}
