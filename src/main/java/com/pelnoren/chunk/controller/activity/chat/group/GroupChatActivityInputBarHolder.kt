/*
 * Runs a group chat input bar made of an edit field, an emoji button, an extra button and a send
 * button, built on the soft-keyboard holder it extends. Clicks and the IME send action go to the
 * chat activity, which opens, switches or closes input panels. onSoftKeyboardOpened and
 * onSoftKeyboardClosed then record the resulting type and keep the button icons in step. A text
 * watcher keeps the callback's list of @-mentioned users aligned with each edit, removes a whole
 * mention when part of it is deleted, and opens a member picker when a single '@' is typed. init
 * must run before any of these listeners take effect.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.input.InputType
import com.pelnoren.chunk.app.base.input.SoftKeyboardInputBarHolder
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.chat.fragment.GroupChatSendExtFragment
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatFamilyAtPanel
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatFamilyGroupAtActivity
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatGroupAtActivity
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatGroupAtPanelCallback
import com.pelnoren.chunk.controller.activity.chat.group.at.GroupChatAtPanel
import com.pelnoren.chunk.controller.fragment.v2face.V2FaceFragment
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

/**
 * Holds no text of its own: every text change is saved through callback, and the mention list is
 * read from callback on each access.
 */
class GroupChatActivityInputBarHolder(
        val mAct: GroupChatActivity,
        val recyclerView: RecyclerView,
        val rootView: View,
        val inputText: EditText, var emojiView: ImageView,
        val extraView: ImageView, val sendView: TextView,
        val callback: ChatActivityInputCallback
) : SoftKeyboardInputBarHolder(), ChatGroupAtPanelCallback {
    /**
     * Starts false, so every button click is ignored until setEnabled(true) is called; the IME
     * send action and the text watcher are not gated by it.
     */
    private var isEnabled: Boolean = false
    /**
     * Type of the panel currently open. 0 is the closed state, which onSoftKeyboardClosed sets
     * again and the click handlers use to choose between opening and switching.
     */
    @InputType
    private var mCurrentInputType: Int = 0
    private var mEmojiFragment: V2FaceFragment? = null
    /**
     * 扩展Frg
     */
    private var mExtFragment: GroupChatSendExtFragment? = null
    /**
     * Offset in the text of the last single '@' typed, or -1 if none has been typed yet. It is
     * handed to callback before a picker result adds a mention.
     */
    private var mAtStartIndex: Int = -1

    /**
     * Calls callback on every read, so the watcher works on whatever list callback returns at that
     * moment and removes entries from it directly.
     */
    private val atUser: ArrayList<AtUserEntity>
        get() = callback.onQueryAtUser()

    fun isEnabled(): Boolean {
        return isEnabled
    }

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    /**
     * Removing each listener before adding it means a second init call does not register the
     * watcher or the layout listener twice; the click listeners are simply replaced.
     */
    fun init() {
        inputText.setOnClickListener(mClickListener)
        inputText.setOnEditorActionListener(mEditorActionListener)

        emojiView.setOnClickListener(mClickListener)
        extraView.setOnClickListener(mClickListener)
        sendView.setOnClickListener(mClickListener)

        inputText.removeTextChangedListener(mTextWatcher)
        inputText.addTextChangedListener(mTextWatcher)

        recyclerView.removeOnLayoutChangeListener(mLayoutChangeListener)
        recyclerView.addOnLayoutChangeListener(mLayoutChangeListener)
    }

    /**
     * 提供emoji表情的输入操作fragment
     */
    override fun provideEmojiInputFragment(): Fragment? {
        // Created once on first request and reused afterwards. The face listener sends stickers
        // and VIP prompts through the activity.
        if (mEmojiFragment == null) {
            val fragment = V2FaceFragment()
            fragment.setForm(4)
            fragment.setOperationEditText(inputText)
            fragment.setOnClickFaceListener(object : IOnClickFaceListener {
                override fun onClick(info: TextureInfo, categoryId: Int, vipUseage: Boolean) {
                    mAct.sendStickerMessage(info, categoryId, vipUseage)
                }

                override fun onClick(face: String) {}

                override fun onBuyVipClicked() {
                    mAct.processStickerBuyVipClicked()
                }
            })
            mEmojiFragment = fragment
        }

        return mEmojiFragment
    }

    /**
     * 释放emoji表情的输入操作fragment
     */
    override fun releaseEmojiInputFragment(fragment: Fragment) {
        // Cleared only when the released fragment is the cached one, so releasing an older
        // instance does not drop a newer cache.
        if (mEmojiFragment == fragment) {
            mEmojiFragment = null
        }
    }

    /**
     * 提供扩展的输入操作fragment
     */
    override fun provideExtInputFragment(): Fragment? {
        // Cached in the same way as the emoji fragment. The family entity from callback is passed
        // as an argument under "family_target".
        if (mExtFragment == null) {
            val fragment = GroupChatSendExtFragment.newInstance()
            val bundle = Bundle()
            bundle.putParcelable("family_target", callback.provideFamilyEntity())
            fragment.arguments = bundle
            fragment.setListener(object : GroupChatSendExtFragment.GroupChatSendExtFragmentListener {
                override fun onSendGiftClicked() {
                    mAct.closeSoftKeyboard()
                }

                override fun onSendImage(path: String) {

                }

                override fun onShareMoodClicked(moodInfo: BaseMoodInfo, isInvite: Boolean) {
                    mAct.sendMoodShareMessage(moodInfo.feedId, moodInfo.cover, isInvite, moodInfo.user)
                }
            })
            mExtFragment = fragment
        }

        return mExtFragment
    }

    /**
     * 释放扩展的输入操作fragment
     */
    override fun releaseExtInputFragment(fragment: Fragment) {
        if (mExtFragment == fragment) {
            mExtFragment = null
        }
    }

    /**
     * 提供快捷输入操作fragment
     */
    override fun provideQuickInputFragment(): Fragment? {
        // This bar offers no quick input panel.
        return null
    }

    /**
     * 释放快捷输入操作fragment
     */
    override fun releaseQuickInputFragment(fragment: Fragment) {

    }

    /**
     * 提供input_bar的根View
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View? {
        // The bar view already exists, so the inflater and parent are not used.
        return rootView
    }

    /**
     * 返回弹出软键盘时候依附的view
     */
    override fun onSoftKeyBoardWillOpen(@InputType inputType: Int): View? {
        // Styles the send button the same way afterTextChanged does, so it matches the current
        // text even before any edit. The returned edit field is the view the keyboard attaches to.
        if (TextUtils.isEmpty(inputText.text.toString())) {
            sendView.setTextColor(ContextCompat.getColor(sendView.context, R.color.yc_80b))
            sendView.setBackgroundResource(R.drawable.btn_content_theme_highlight)
        } else {
            sendView.setTextColor(ContextCompat.getColor(sendView.context, R.color.white))
            sendView.setBackgroundResource(R.drawable.button_ls_content_selector)
        }
        return inputText
    }

    /**
     * 软键盘打开成功
     */
    override fun onSoftKeyboardOpened(@InputType inputType: Int) {
        // Acts only when the type changes, so repeated open callbacks for the same type leave the
        // icons untouched.
        if (mCurrentInputType != inputType) {
            mCurrentInputType = inputType
            // 根据当前输入类型切换表情按钮图标与扩展按钮角度
            when (mCurrentInputType) {
                // Types 0, 1 and any other value aim the emoji button at type 2 and show the emoji
                // icon. Type 2 aims it back at type 1 with the keyboard icon. Type 3 only tilts
                // the extra button by 45 degrees and keeps the previous target.
                0 -> {
                    mCurrentEmojiButtonTargetType = 2
                    emojiView.setImageResource(R.drawable.public_icn_emoji_main_54)
                    extraView.rotation = 0f
                }
                3 -> {
                    extraView.rotation = 45f
                }
                2 -> {
                    mCurrentEmojiButtonTargetType = 1
                    emojiView.setImageResource(R.drawable.public_icn_kb_main_54)
                    extraView.rotation = 0f
                }
                1 -> {
                    mCurrentEmojiButtonTargetType = 2
                    emojiView.setImageResource(R.drawable.public_icn_emoji_main_54)
                    extraView.rotation = 0f
                }
                else -> {
                    mCurrentEmojiButtonTargetType = 2
                    emojiView.setImageResource(R.drawable.public_icn_emoji_main_54)
                    extraView.rotation = 0f
                }
            }
        }
    }

    /**
     * 软键盘收起成功
     */
    override fun onSoftKeyboardClosed() {
        // Resets to the same state as input type 0, so the next emoji click requests type 2 and
        // the next extra click requests type 3.
        mCurrentInputType = 0
        mCurrentEmojiButtonTargetType = 2
        emojiView.setImageResource(R.drawable.public_icn_emoji_main_54)
        extraView.rotation = 0f
    }

    override fun atUser(atMember: BaseUserEntity) {
        // The '@' offset is stored before the member is added, so callback already has it when the
        // add arrives.
        callback.setAtStartIndex(mAtStartIndex)
        if (atMember != null) {
            callback.addAtUser(atMember)
        }
    }

    override fun atUserAll() {
        callback.setAtStartIndex(mAtStartIndex)
        callback.atUserAll()
    }

    /**
     * When open is true, input reopens with type 1, the same type a tap on the edit field
     * requests.
     */
    override fun dismiss(open: Boolean) {
        if (open) {
            mAct.openSoftKeyboard(1, 1)
        }
    }

    /**
     * VIP groups open ChatGroupAtActivity with the group id, and other groups start
     * ChatFamilyGroupAtActivity with the whole entity. Both use the same request code, and nothing
     * opens when callback has no entity.
     */
    override fun openGroupAt() {
        callback.setAtStartIndex(mAtStartIndex)
        val entity = callback.provideFamilyEntity()
        if (entity != null) {
            if (entity.isVipGroup()) {
                ChatGroupAtActivity.open(mAct, entity.getGroupId(), 24575)
            } else {
                val intent = Intent(mAct, ChatFamilyGroupAtActivity::class.java)
                intent.putExtra("data", entity)
                mAct.startActivityForResult(intent, 24575)
            }
        }
    }

    override fun provideInputBarType(): Int {
        return 0
    }

    /**
     * Consumes only IME_ACTION_SEND. Returning false for any other action leaves it to the default
     * handling.
     */
    private var mEditorActionListener = TextView.OnEditorActionListener { v, actionId, _ ->
        when (actionId) {
            EditorInfo.IME_ACTION_SEND -> {
                mAct.sendSavedText()
                return@OnEditorActionListener true
            }
        }
        return@OnEditorActionListener false
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            if (!isEnabled) {
                return
            }

            if (v === emojiView) {
                // Nothing happens when the open type already equals the target. From the closed
                // state the activity opens with the target type; otherwise the holder switches in
                // place.
                if (mCurrentInputType != mCurrentEmojiButtonTargetType) {
                    if (mCurrentInputType == 0) {
                        mAct.openSoftKeyboard(1, mCurrentEmojiButtonTargetType)
                    } else {
                        switchInputType(mCurrentEmojiButtonTargetType)
                    }
                }

            } else if (v === extraView) {
                // The extra button cycles through three cases: from closed it opens type 3, from
                // type 3 it closes, and from any other open type it switches to 3.
                when (mCurrentInputType) {
                    0 -> {
                        mAct.openSoftKeyboard(1, 3)
                    }
                    3 -> {
                        mAct.closeSoftKeyboard()
                    }
                    else -> {
                        switchInputType(3)
                    }
                }


            } else if (v === inputText) {
                // Tapping the field either opens type 1 or switches to it.
                if (mCurrentInputType == 0) {
                    mAct.openSoftKeyboard(1, 1)
                } else {
                    switchInputType(1)
                }

            } else if (v === sendView) {
                mAct.sendSavedText()
            }
        }
    }

    private var mTextWatcher: TextWatcher = object : TextWatcher {
        // True only for a single-character insertion. Typing '@' gives count 0 and after 1, so it
        // is true. Replacing one character with another (count 1, after 1) or pasting two
        // characters (after 2) gives false.
        private var isPutOneChar: Boolean = false
        // Holds mentions whose text must be removed; beforeTextChanged fills it and each
        // onTextChanged takes one entry off it.
        private val mDeletingMembers = LinkedBlockingQueue<AtUserEntity>()

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            isPutOneChar = after == 1 && after > count

            // Tests each mention against the pending edit, using isDeleted when the text shrinks
            // and isReplaced otherwise. Result 1 queues the mention for removal and drops it from
            // the list, 3 keeps it, and any other result just drops it.
            val iterator = atUser.iterator()
            while (iterator.hasNext()) {
                val member = iterator.next()
                var deletingResult = 0
                if (after < count) {
                    deletingResult = member.isDeleted(s, start, count, after, false)
                } else {
                    deletingResult = member.isReplaced(s, start, count, after, false)
                }
                if (deletingResult == 1) {
                    mDeletingMembers.offer(member)
                }
                if (deletingResult != 3) {
                    iterator.remove()
                }
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                // end is the old end of the changed range and diff is its change in length.
                // Deleting 2 characters at offset 5 gives start 5, before 2 and count 0, so end 7
                // and diff -2; every queued and remaining mention shifts its indexes with these
                // values.
                val end = start + before
                val diff = count - before
                val list = atUser
                if (before > count) {//deleting
                    for (member in mDeletingMembers) {
                        member.updateIndex(start, end, diff)
                    }
                    if (list.size > 0) {
                        for (member in list) {
                            member.updateIndex(start, end, diff)
                        }
                    }
                    // Only the first queued mention is deleted here. Deleting from the editable
                    // re-enters this watcher as a new edit, so any further queued entries are
                    // handled in those nested calls.
                    val deleted = mDeletingMembers.poll()
                    if (deleted != null) {
                        val startIndex = deleted.getStartIndex()
                        var endIndex = deleted.getEndIndex()
                        if (endIndex > s.length) {
                            //只能截取文章内容的长度，如果大于内容长度，不允许截取，否则报错
                            endIndex = s.length
                        }
                        if (s is SpannableStringBuilder) {
                            s.delete(startIndex, endIndex)
                        }
                    }
                } else {//inserting or replacing
                    for (member in mDeletingMembers) {
                        member.updateIndex(start, end, diff)
                    }
                    if (list.size > 0) {
                        for (member in list) {
                            member.updateIndex(start, end, diff)
                        }
                    }
                    val deleted = mDeletingMembers.poll()
                    if (deleted != null) {
                        val startIndex = deleted.getStartIndex()
                        var endIndex = deleted.getEndIndex()
                        if (endIndex > s.length) {
                            //只能截取文章内容的长度，如果大于内容长度，不允许截取，否则报错
                            endIndex = s.length
                        }
                        if (s is SpannableStringBuilder) {
                            s.delete(startIndex, endIndex)
                        }
                    }
                }
                // s.toString()[start] is the character just inserted, so only a typed '@' opens a
                // picker. The keyboard is closed before the dialog is shown.
                if (isPutOneChar && s.toString()[start] == '@') {
                    mAtStartIndex = start
                    val entity = callback.provideFamilyEntity()
                    if (entity == null) {
                        return
                    }
                    if (entity.isVipGroup()) {
                        val panel = GroupChatAtPanel.make(mAct, entity.getGroupId(), this@GroupChatActivityInputBarHolder)
                        mAct.closeSoftKeyboard()
                        DialogHint.make(panel).show()
                    } else {
                        val panel = ChatFamilyAtPanel()
                        mAct.closeSoftKeyboard()
                        panel.setDependentActivity(mAct)
                        panel.setChatFamilyAtPanelCallback(entity, this@GroupChatActivityInputBarHolder)
                        DialogHint.make(panel).show()
                    }
                }
                // Saves the already-updated text to callback.
                callback.saveTextWithoutNotifyView(s)
            } catch (e: Exception) {
                // On any failure the pending queue is cleared, so stale mentions are not deleted
                // on a later edit, and the text is still saved.
                Log.e("GroupChatInputBar", "onTextChanged failed", e)
                mDeletingMembers.clear()
                callback.saveTextWithoutNotifyView(s)
            }

        }

        override fun afterTextChanged(s: Editable) {
            // Empty text gives the muted send style; any other text gives the highlighted one.
            if (TextUtils.isEmpty(s)) {
                sendView.setTextColor(ContextCompat.getColor(sendView.context, R.color.yc_80b))
                sendView.setBackgroundResource(R.drawable.btn_content_theme_highlight)
            } else {
                sendView.setTextColor(ContextCompat.getColor(sendView.context, R.color.white))
                sendView.setBackgroundResource(R.drawable.button_ls_content_selector)
            }
        }
    }
    /**
     * 现在的表情按钮目标是什么类型，决定表情按钮的显示图标
     */
    @InputType
    private var mCurrentEmojiButtonTargetType: Int = 2

    /**
     * Watches the message list height and scrolls to the bottom when the list shrinks while an
     * input panel is open.
     */
    private var mLayoutChangeListener: View.OnLayoutChangeListener = object : View.OnLayoutChangeListener {
        // Starts at 0, so the first layout only records the height and never scrolls.
        private var preHeight: Int = 0

        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            val height = bottom - top
            if (preHeight != height) {
                // The scroll is posted so it runs after the current layout pass, against the new
                // height.
                if (mCurrentInputType != 0 && preHeight > height) {
                    //列表高度变小时滚动到底部
                    v.post(object : Runnable {
                        override fun run() {
                            mAct.onReceivedScrollToBottomInstructions(true)
                        }
                    })
                }
                preHeight = height
            }
        }
    }
}
