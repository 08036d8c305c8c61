package com.pelnoren.chunk.controller.activity.chat.group.holder

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.chat.ai.dialog.ChatDialogInstanceHolder
import com.pelnoren.chunk.controller.activity.chat.group.GroupChatActivity
import com.pelnoren.chunk.model.chat.ChatRecentInfo
import com.pelnoren.chunk.model.chat.RecentExtraInfo
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * 沉浸式群聊来信提示：群头像、群名、最新消息预览和未读数，点击以弹窗形式打开群聊。
 * 视图与私聊来信提示共用同一布局。
 */
class GroupImmersiveHintHolder(
    dependencyActivity: Activity,
    private var mConversation: ChatRecentInfo?,
    private var mGroup: AbsChatGroupEntity?,
    private var mMessageTag: PrivateAbstractMessage.SysTag?,
    private var mMessagePreview: String?,
    private var mConversationExtra: RecentExtraInfo?,
    private var mUnreadNotice: Boolean
) : ImmersiveHint.ImmersiveHintLayoutHolder {

    private val mDependencyActivityReference: WeakReference<Activity> = WeakReference(dependencyActivity)

    private var mImmersiveHint: ImmersiveHint? = null

    private var isViewCreated = false

    private var mUnreadCount: Int = mConversation?.unreadCount ?: 0

    private var mRootView: View? = null
    private var groupImmersiveHintHolder_cl_content: ConstraintLayout? = null
    private var groupImmersiveHintHolder_iv_avatar: ImageView? = null
    private var groupImmersiveHintHolder_tv_name: TextView? = null
    private var groupImmersiveHintHolder_tv_messageCount: TextView? = null
    private var groupImmersiveHintHolder_tv_giftHint: TextView? = null
    private var groupImmersiveHintHolder_betv_messagePreview: BaseEmojiTextView? = null

    fun show() {
        if (null == mImmersiveHint) {
            val dependencyActivity = mDependencyActivityReference.get() ?: return
            mImmersiveHint = ImmersiveHint.make(ImmersiveConfig.Type.PrivateChat, dependencyActivity, this)
        }
        mImmersiveHint?.show()
    }

    fun isSameDependency(dependencyActivity: Activity): Boolean {
        return mDependencyActivityReference.get() == dependencyActivity
    }

    fun update(
        group: AbsChatGroupEntity?,
        conversation: ChatRecentInfo?,
        messagePreview: String?,
        unreadCount: Int,
        recentExtraInfo: RecentExtraInfo?,
        unreadNotice: Boolean
    ) {
        mGroup = group
        mConversation = conversation
        mMessagePreview = messagePreview
        mUnreadCount = unreadCount
        mConversationExtra = recentExtraInfo
        mUnreadNotice = unreadNotice
        if (isViewCreated) {
            mRootView?.post { refreshInformation() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.part_private_chat_immersive_hint, container, false)
        groupImmersiveHintHolder_cl_content = view.findViewById<ConstraintLayout?>(R.id.privateChatImmersiveHintHolder_cl_content)?.apply { setOnClickListener(mClickListener) }
        groupImmersiveHintHolder_iv_avatar = view.findViewById(R.id.privateChatImmersiveHintHolder_iv_avatar)
        // 群聊不提供通知设置入口。
        view.findViewById<ImageView?>(R.id.privateChatImmersiveHintHolder_iv_noticeControl)?.visibility = View.GONE
        groupImmersiveHintHolder_tv_name = view.findViewById(R.id.privateChatImmersiveHintHolder_tv_nickname)
        groupImmersiveHintHolder_tv_messageCount = view.findViewById(R.id.privateChatImmersiveHintHolder_tv_messageCount)
        groupImmersiveHintHolder_tv_giftHint = view.findViewById(R.id.privateChatImmersiveHintHolder_tv_giftHint)
        groupImmersiveHintHolder_betv_messagePreview = view.findViewById<BaseEmojiTextView?>(R.id.privateChatImmersiveHintHolder_betv_messagePreview)?.apply { setFontHighlight(false) }
        mRootView = view
        refreshInformation()
        isViewCreated = true
        return view
    }

    override fun provideBackgroundRes() = 0

    override fun isTouchInUpglideArea(touchedParent: View, ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        }
        val content = groupImmersiveHintHolder_cl_content ?: return false
        var offsetLeft = 0
        var offsetTop = 0
        var current: ViewParent? = content.parent
        while (current != touchedParent && current is ViewGroup) {
            offsetLeft += current.left
            offsetTop += current.top
            current = current.parent
        }
        if (null == current) {
            return false
        }
        val left = offsetLeft + content.left
        val top = offsetTop + content.top
        return left <= ev.x && left + content.width >= ev.x && top <= ev.y && top + content.height >= ev.y
    }

    override fun onDestroyView() {}

    override fun onIntercepted() {}

    private fun refreshInformation() {
        val group = mGroup
        ImageLoader.ins().displayImage(group?.cover, groupImmersiveHintHolder_iv_avatar, mAvatarOptions)
        groupImmersiveHintHolder_tv_name?.text = group?.name.orEmpty()
        groupImmersiveHintHolder_tv_messageCount?.run {
            text = when {
                mUnreadCount <= 0 -> ""
                mUnreadCount > 99 -> resources.getString(R.string.private_chat_immersive_hint_unread_count, resources.getString(R.string.private_chat_immersive_hint_max_count))
                else -> resources.getString(R.string.private_chat_immersive_hint_unread_count, mUnreadCount.toString())
            }
        }
        groupImmersiveHintHolder_betv_messagePreview?.apply {
            // 有未读群公告时预览展示群公告提示。
            text = if (mUnreadNotice) resources.getString(R.string.group_notice_chat_detail_tips) else mMessagePreview.orEmpty()
            if (mMessageTag == PrivateAbstractMessage.SysTag.SYSTEM || mUnreadNotice) {
                setTextColor(ContextCompat.getColor(context, R.color.alert))
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.yc_80b))
            }
        }
        groupImmersiveHintHolder_tv_giftHint?.let { hintTextView ->
            val extra = mConversationExtra
            hintTextView.visibility = if (!mUnreadNotice && extra != null
                && extra.lastMessageContentType == PrivateAbstractMessage.ContentType.GIFT.Code
                && !extra.giftId.isNullOrEmpty()
            ) View.VISIBLE else View.GONE
        }
    }

    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View) {
            if (view == groupImmersiveHintHolder_cl_content) {
                val dependencyActivity = mDependencyActivityReference.get() ?: return
                val group = mGroup ?: return
                if (dependencyActivity is FragmentActivity) {
                    mImmersiveHint?.dismiss()
                    val intent = GroupChatActivity.createGroupActIntent(dependencyActivity, group.groupId, group.groupType, 0L, null) ?: return
                    ChatDialogInstanceHolder.makeGroupChat(dependencyActivity, intent).show()
                }
            }
        }
    }

    private val mAvatarOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
}
