/*
 * Shows an incoming private chat message as a pop-up hint over an activity, with the sender's
 * avatar, nickname, unread count and a preview line, and lets the user open the chat or change
 * chat notice settings from it. show() creates an ImmersiveHint once, passing this holder as its
 * layout source, and the hint calls onCreateView to build and fill the views. update() stores new
 * message data; once the views exist, it also posts an animated swap that scrolls the old content
 * out, refreshes it, and scrolls the new content in. The notice button opens an option table, and
 * each option sends a setting request through NoticeSettingData. The local BaseUserConfig changes
 * only after that request succeeds.
 */
package com.pelnoren.chunk.controller.activity.chat.detail.holder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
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
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailContract
import com.pelnoren.chunk.controller.activity.chat.ai.dialog.ChatDialogInstanceHolder
import com.pelnoren.chunk.model.chat.RecentExtraInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.notice.NoticeConfig
import com.pelnoren.chunk.model.room.notice.NoticeSettingData
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlin.math.roundToInt

/**
 * 这个类负责沉浸式私聊来信提示的视图绘制（包括内容填充，动画效果）。
 */
class PrivateChatImmersiveHintHolder(
    dependencyActivity: Activity,
    private var mSender: BaseUserEntity?,
    private var mMessageTag: PrivateAbstractMessage.SysTag?,
    private var mMessagePreview: String?,
    private var mUnreadCount: Int,
    private var mConversationExtra: RecentExtraInfo?
) : ImmersiveHint.ImmersiveHintLayoutHolder {

    /**
     * Weak so the holder does not keep the activity alive; each use re-reads it and quietly
     * returns when it has been cleared.
     */
    private val mDependencyActivityReference: WeakReference<Activity> = WeakReference(dependencyActivity)

    /**
     * Null until show() runs with a live activity, then reused by later show() calls and dismissed
     * by clicks or settings changes.
     */
    private var mImmersiveHint: ImmersiveHint? = null

    /**
     * Set only at the end of onCreateView; before that, update() just stores values and
     * onCreateView's refreshInformation picks them up.
     */
    private var isViewCreated = false

    fun show() {
        if (null == mImmersiveHint) {
            val dependencyActivity = mDependencyActivityReference.get() ?: return
            mImmersiveHint = ImmersiveHint.make(ImmersiveConfig.Type.PrivateChat, dependencyActivity, this)
        }
        mImmersiveHint?.show()
    }

    /**
     * With a cleared reference, the comparison yields false for any non-null activity.
     */
    fun isSameDependency(dependencyActivity: Activity): Boolean {
        return mDependencyActivityReference.get() == dependencyActivity
    }

    /**
     * The message tag is not replaced here, so the preview colour keeps following the tag given at
     * construction.
     */
    fun update(sender: BaseUserEntity?, messagePreview: String?, unreadCount: Int, recentExtraInfo: RecentExtraInfo?) {
        mSender = sender
        mMessagePreview = messagePreview
        mUnreadCount = unreadCount
        mConversationExtra = recentExtraInfo
        if (isViewCreated) {
            // Posting defers the swap to the root view's message queue instead of animating inside
            // the caller's stack.
            mRootView?.post { replaceNewMessage() }
        }
    }

    /*
     * 绑定沉浸式私聊来信视图。
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // Not attached to the container; the view is only returned to the caller.
        val view = inflater.inflate(R.layout.part_private_chat_immersive_hint, container, false)
        privateChatImmersiveHintHolder_cl_content = view.findViewById<ConstraintLayout>(R.id.privateChatImmersiveHintHolder_cl_content).apply { setOnClickListener(mClickListener) }
        privateChatImmersiveHintHolder_iv_avatar = view.findViewById(R.id.privateChatImmersiveHintHolder_iv_avatar)
        // The lookup is nullable, so a layout without this button leaves the field null and the
        // click branch for it never matches.
        privateChatImmersiveHintHolder_iv_noticeControl = (view.findViewById<ImageView?>(R.id.privateChatImmersiveHintHolder_iv_noticeControl))?.apply { setOnClickListener(mClickListener) }
        privateChatImmersiveHintHolder_tv_nickname = view.findViewById(R.id.privateChatImmersiveHintHolder_tv_nickname)
        privateChatImmersiveHintHolder_tv_messageCount = view.findViewById(R.id.privateChatImmersiveHintHolder_tv_messageCount)
        privateChatImmersiveHintHolder_tv_giftHint = view.findViewById(R.id.privateChatImmersiveHintHolder_tv_giftHint)
        privateChatImmersiveHintHolder_betv_messagePreview = view.findViewById<BaseEmojiTextView?>(R.id.privateChatImmersiveHintHolder_betv_messagePreview)?.apply { setFontHighlight(false) }
        mRootView = view
        // Fills the views before the flag is set, so later update() calls animate rather than fill
        // directly.
        refreshInformation()
        isViewCreated = true
        return view
    }

    override fun provideBackgroundRes() = 0

    /*
     * 判断触摸点是否落在私聊来信内容区域内。
     *
     * 先累加内容视图各级父视图相对 touchedParent 的偏移量，再用内容视图的范围与触摸坐标比较。
     */
    override fun isTouchInUpglideArea(touchedParent: View, ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        }
        // Walks up from the content's parent, adding each ancestor's left and top until
        // touchedParent is reached, because ev coordinates are relative to touchedParent. Example:
        // content at left 10 inside a parent at left 20 gives left 30, and width 100 gives right
        // 130, so x 50 is inside.
        privateChatImmersiveHintHolder_cl_content?.let {
            var offsetLeftInactual = 0
            var offsetTopInactual = 0
            val ancestor = it.parent
            var current: ViewParent? = ancestor
            while (current != touchedParent && current is ViewGroup) {
                offsetLeftInactual += current.left
                offsetTopInactual += current.top
                current = current.parent
            }

            // A walk that ends at a null parent means the content is detached, so no touch can
            // match.
            return if (null == current) {
                false
            } else {
                val offsetLeft = offsetLeftInactual + it.left
                val offsetTop = offsetTopInactual + it.top
                val offsetRight = offsetLeft + it.width
                val offsetBottom = offsetTop + it.height
                val x = ev.x
                val y = ev.y
                // Both edges are inclusive, so a touch exactly on the border counts.
                offsetLeft <= x && offsetRight >= x && offsetTop <= y && offsetBottom >= y // 按下的点（x, y）需要落在触摸响应范围内。
            }
        }
        return false
    }

    override fun onDestroyView() {}

    override fun onIntercepted() {}

    /**
     * Blocks a second notice request while one is in flight; both callbacks clear it.
     */
    private var isRequesting = false
    private var privateChatImmersiveHintHolder_iv_avatar: ImageView? = null
    private var privateChatImmersiveHintHolder_tv_nickname: TextView? = null
    private var privateChatImmersiveHintHolder_tv_messageCount: TextView? = null
    private var privateChatImmersiveHintHolder_betv_messagePreview: BaseEmojiTextView? = null

    /*
     * 旧内容向上滚动（Scroll）并淡出；结束后刷新数据，新内容再滚动进入并淡入。
     */
    private fun replaceNewMessage() {
        // Fields are cleared before end() so the end listeners' identity checks fail and an
        // interrupted animation does not chain into refresh or scroll-in.
        val runningIn = scrollInAnimator
        scrollInAnimator = null
        runningIn?.end()
        val runningOut = scrollOutAnimator
        scrollOutAnimator = null
        runningOut?.end()
        // Starts the new scroll-out from rest, even if an interrupted animation left an offset.
        privateChatImmersiveHintHolder_cl_content?.scrollY = 0
        scrollOutAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 100
            addUpdateListener {
                privateChatImmersiveHintHolder_cl_content?.let { content ->
                    val ratio = it.animatedFraction
                    // Over 100 ms the content slides up by its own height and fades. Example:
                    // height 80 at fraction 0.5 gives scrollY 40 and alpha 0.5.
                    val offset = (content.height * ratio).roundToInt()
                    content.scrollY = offset
                    content.alpha = 1f - ratio
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Skips the follow-up when a newer replaceNewMessage call has already replaced
                    // or cleared this animator.
                    if (animation === scrollOutAnimator) {
                        scrollOutAnimator = null
                        // The data changes while the content is scrolled out and fully
                        // transparent, so the text switch is not seen.
                        refreshInformation()
                        scrollInAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                            duration = 250
                            addUpdateListener {
                                privateChatImmersiveHintHolder_cl_content?.let { content ->
                                    val ratio = it.animatedFraction
                                    // Reverse of the scroll-out over 250 ms. Example: height 80 at
                                    // fraction 0.25 gives scrollY 60 and alpha 0.25.
                                    val offset = ((1f - ratio) * content.height).roundToInt()
                                    content.scrollY = offset
                                    content.alpha = ratio
                                }
                            }
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    if (animation === scrollInAnimator) {
                                        scrollInAnimator = null
                                        // Leaves the content exactly at rest once the scroll-in
                                        // completes.
                                        privateChatImmersiveHintHolder_cl_content?.scrollY = 0
                                    }
                                }
                            })
                        }
                        scrollInAnimator?.start()
                    }
                }
            })
        }
        scrollOutAnimator?.start()
    }

    /**
     * 填充展示私聊消息发件人的昵称、头像、消息预览内容以及消息统计。
     */
    private fun refreshInformation() {
        // mAvatarOptions is initialised at construction, so it is set before onCreateView can
        // reach this call.
        ImageLoader.ins().displayImage(mSender?.portrait, privateChatImmersiveHintHolder_iv_avatar, mAvatarOptions)
        privateChatImmersiveHintHolder_tv_nickname?.text = mSender?.nickname.orEmpty()
        privateChatImmersiveHintHolder_tv_messageCount?.run {
            // Counts of zero or less show nothing, and counts over 99 use the max-count string.
            // Example: 150 shows the max string, while 5 formats "5".
            text = when {
                mUnreadCount <= 0 -> ""
                mUnreadCount > 99 -> resources.getString(R.string.private_chat_immersive_hint_unread_count, resources.getString(R.string.private_chat_immersive_hint_max_count))
                else -> resources.getString(R.string.private_chat_immersive_hint_unread_count, mUnreadCount.toString())
            }
        }
        val mMessagePreviewText = mMessagePreview.orEmpty()
        privateChatImmersiveHintHolder_betv_messagePreview?.apply {
            text = mMessagePreviewText
            // On the system branch the gift hint's visibility is not touched, so it keeps whatever
            // an earlier refresh set.
            if (mMessageTag == PrivateAbstractMessage.SysTag.SYSTEM) {
                setTextColor(ContextCompat.getColor(context, R.color.alert))
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.yc_80b))
                privateChatImmersiveHintHolder_tv_giftHint?.let { hintTextView ->
                    mConversationExtra.let {
                        // Visible only when extra info exists, the last content type matches the
                        // gift code, and a gift id is present.
                        hintTextView.visibility = if (it != null && it.lastMessageContentType == PrivateAbstractMessage.ContentType.GIFT.Code && !it.giftId.isNullOrEmpty()) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                }
            }
        }
    }

    private var privateChatImmersiveHintHolder_tv_giftHint: TextView? = null
    private var privateChatImmersiveHintHolder_iv_noticeControl: ImageView? = null
    private var privateChatImmersiveHintHolder_cl_content: ConstraintLayout? = null
    private var mRootView: View? = null

    private var scrollInAnimator: ValueAnimator? = null
    private var scrollOutAnimator: ValueAnimator? = null

    /**
     * Shared by the content area and the notice button, and it dispatches by view identity.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View) {
            if (view == privateChatImmersiveHintHolder_iv_noticeControl) {
                openNoticeControl()
            } else if (view == privateChatImmersiveHintHolder_cl_content) {
                // Needs a live FragmentActivity and a sender. The hint is dismissed before
                // assertSelfNonNull is checked, so a failing check still closes it.
                val dependencyActivity = mDependencyActivityReference.get() ?: return
                if (dependencyActivity is FragmentActivity) {
                    val itemUser = mSender ?: return
                    mImmersiveHint?.dismiss()
                    if (itemUser.assertSelfNonNull()) {
                        // AI chat user ids get an intent from AIChatDetailContract. Others get a
                        // plain intent carrying the sender and the same source value 13.
                        if (IMConstant.hasAIChatUserId(itemUser.getUserId())) {
                            val intent = AIChatDetailContract.buildIntent(dependencyActivity, itemUser, 0, 13)
                            val dialog = ChatDialogInstanceHolder.makeAIChat(dependencyActivity, intent)
                            dialog.show()
                        } else {
                            val intent = Intent()
                            intent.putExtra("base_user_entity", itemUser as Parcelable)
                            intent.putExtra("chat_from", 13)
                            val dialog = ChatDialogInstanceHolder.makeChat(dependencyActivity, intent)
                            dialog.show()
                        }
                    }
                }
            }
        }
    }

    private fun openNoticeControl() {
        val dependencyActivity = mDependencyActivityReference.get() ?: return
        // Closes the soft keyboard before the option table shows.
        SoftKeyboardUtils.closeSoftKeyBoard(dependencyActivity)
        val noAction = HintAction2<Void> { }
        // Requests state 2 with a notice time of the current server time plus 3600.
        val in1Hour = HintAction2<Void> {
            requestChatNoticeSetting(dependencyActivity, 2, TimeFormat.getServerTimeByLocal() + 3600)
        }
        val immediatelyCloseItem = HintAction2<Void> {
            requestChatNoticeSetting(dependencyActivity, 0)
        }
        val operatorTable = OperatorTable.make(OperatorConfig.Type.LightOne, dependencyActivity)
        operatorTable.addItem(OperatorConfig.OneItem<Void>(dependencyActivity.resources.getString(R.string.notification_chat_option_item2)).setAction(in1Hour).setSelectAction(in1Hour))
        // Requests state 0 as its action, while its select action does nothing. The first item
        // runs the request for both.
        operatorTable.addItem(OperatorConfig.OneItem<Void>(dependencyActivity.resources.getString(R.string.notification_chat_option_item3)).setAction(immediatelyCloseItem).setSelectAction(noAction))
        operatorTable.show()
    }

    /**
     * 更新私聊通知设置，成功后同步到本地配置。
     */
    private fun requestChatNoticeSetting(context: Context, @NoticeConfig.PrivateChatDef noticeState: Int, noticeTime: Long = 0) {
        val config = BaseUserConfig.ins()
        // Sends only when no request is in flight and either the state is 2 or it differs from the
        // stored one. Example: stored 0 and requested 0 is skipped, while state 2 is always
        // re-sent because its time changes.
        val useRequest = !isRequesting
        val needSet = (noticeState == 2) || config.privateChatNotice != noticeState
        if (useRequest && needSet) {
            isRequesting = true
            val chatPrivate = JsonUtils.buildJsonObject("notice", noticeState)
            if (2 == noticeState) {
                // The return value is not used; only chatPrivate goes into the request.
                JsonUtils.buildJsonObject(chatPrivate, "noticeTime", noticeTime)
            }
            val params = HashMap<String, String>(1)
            // The single entry holds the JSON string of an object whose chatPrivate key wraps the
            // notice state.
            params["inApp"] = JsonUtils.buildJsonObject("chatPrivate", chatPrivate).toString()
            val model = NoticeSettingData()
            model.updateNoticeSetting(context, params, object : NoticeSettingData.INoticeSettingCallback {

                override fun onUpdateSettingSuccess() {
                    // Config is written only after server success, and the time is stored only for
                    // state 2.
                    config.privateChatNotice = noticeState
                    if (2 == noticeState) {
                        config.setPrivateChatNoticeTime(noticeTime)
                    }
                    isRequesting = false
                    // Any state other than 1 closes the hint.
                    if (1 != noticeState) {
                        mImmersiveHint?.dismiss()
                    }
                    ToastUtils.showText(R.string.private_chat_immersive_hint_change_settings_succeed)
                }

                override fun onUpdateSettingFailed() {
                    // Failure only releases the guard: no toast, and the config stays unchanged.
                    isRequesting = false
                }
            })
        }
    }

    /**
     * Uses the default head drawable for the avatar.
     */
    private val mAvatarOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
}
