/*
 * Runs the text input bar of a voice chat room on top of SoftKeyboardInputBarHolder. It inflates
 * the bar, builds the emoji, extension and quick-phrase panels on demand, and turns the bar's
 * buttons into switchInputType calls. Typing '@' can open ChatRoomMemberActivity, and the chosen
 * user comes back through mAtUserLauncher and is stored as a highlighted span plus an AtUserEntity
 * in mAtInfos. Sending, the keyboard action or closing the keyboard all run callbackInputFinished,
 * which trims the text, clears the field and reports to listener. Keyboard height changes move the
 * holder's view and go to offsetYListener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.input.InputBarType
import com.pelnoren.chunk.app.base.input.InputType
import com.pelnoren.chunk.app.base.input.SoftKeyboardInputBarHolder
import com.pelnoren.chunk.app.utils.ChatUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.edittext.MonitorKeyboardEditText
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.member.ChatRoomMemberActivity
import com.pelnoren.chunk.controller.fragment.v2face.RoomExtFragment
import com.pelnoren.chunk.controller.fragment.v2face.V2FaceFragment
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.controller.fragment.voicechat.VoiceChatRoomQuickPhrasesFragment
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.util.ArrayList
import java.util.Locale

/**
 * maxInputLength limits the initial text and every @ insertion. highlightLinkColor is the color of
 * each AtUserSpan. isSupportMultiLine is read once in onViewCreated.
 */
class VoiceChatRoomSoftKeyboardInputHolder constructor(
    private val dependencyActivity: FragmentActivity,
    private val maxInputLength: Int,
    @ColorInt private val highlightLinkColor: Int,
    private val isSupportMultiLine: Boolean,
    private val offsetYListener: OffsetYListener?,
    private val listener: VoiceChatRoomSoftKeyboardInputHolderListener?
) : SoftKeyboardInputBarHolder() {

    /**
     * One listener shared by the four bar buttons, matched by view identity. The view fields are
     * null until onViewCreated, so a click that arrives earlier matches no branch.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v) {
                voiceChatRoomInputBar_tv_send -> {
                    // Clearing the field inside callbackInputFinished happens with mTextWatcher
                    // detached, so the counter is reset to 0 here by hand. With a max of 100 it
                    // shows "0/100" under the fallback format.
                    callbackInputFinished(true)
                    voiceChatRoomInputBar_tv_contentCount?.let {
                        val text = String.format(
                            Locale.ENGLISH, it.resources?.getString(R.string.input_statistics_text)
                                ?: "%1\$d/%2\$d", 0, maxInputLength
                        )
                        it.text = text
                    }
                }
                voiceChatRoomInputBar_iv_emoji -> {
                    // The emoji button toggles between input types 1 and 2, and from type 4 it
                    // goes to 2. In any other state the tag last set by onSoftKeyboardOpened
                    // decides, and with no tag set yet nothing happens.
                    when (mCurrentInputType) {
                        1, 4 -> switchInputType(2)
                        2 -> switchInputType(1)
                        else -> when (v?.tag) {
                            1 -> switchInputType(1)
                            2 -> switchInputType(2)
                        }
                    }
                }
                voiceChatRoomInputBar_iv_quickPhrase -> {
                    // Same scheme as the emoji button, but toggling between types 1 and 4. From
                    // type 2 it goes to 4.
                    when (mCurrentInputType) {
                        1, 2 -> switchInputType(4)
                        4 -> switchInputType(1)
                        else -> when (v?.tag) {
                            1 -> switchInputType(1)
                            4 -> switchInputType(4)
                        }
                    }
                }
                extendIcon -> {
                    // While type 3 is active (the icon is turned 45 degrees), this button asks
                    // listener to close instead of switching.
                    if (mCurrentInputType == 3) {
                        closed()
                    } else {
                        switchInputType(3)
                    }
                }
            }
        }
    }

    /**
     * Last type seen by onSoftKeyboardOpened. onSoftKeyboardClosed does not reset it, so the click
     * handlers still see the previous type after the keyboard closes.
     */
    @InputType
    private var mCurrentInputType = 0
    /**
     * The last heights seen by onUpdateSoftKeyboardHeight, kept so that repeated equal updates are
     * ignored and forceNotifySoftKeyboardHeight can resend them.
     */
    private var mCurrentSoftKeyboardHeight = 0
    private var mCurrentInputBarHeight = 0
    /**
     * True from the moment the member picker is launched until processAtResult runs. It blocks a
     * second launch and stops processActivityPaused from collapsing the input.
     */
    private var isOpeningAtPage = false
    var isSoftKeyboardOpened = false
        private set
    private var mEmojiFragment: V2FaceFragment? = null
    private var mExtFragment: RoomExtFragment? = null
    private var mQuickFragment: VoiceChatRoomQuickPhrasesFragment? = null
    /**
     * Values stored by updateInitialParams while the bar is not open. mInitialText is read in
     * onViewCreated and mRoomId goes into the extension fragment and member picker intents.
     */
    internal var mInitialText: CharSequence? = null
    internal var mAtInfos: MutableList<AtUserEntity>? = null
    internal var mRoomId: String? = null

    /**
     * Only sticker and VIP events are forwarded. A sticker click with null info is dropped.
     */
    private val mEmojiFragmentListener: IOnClickFaceListener = object : IOnClickFaceListener {
        override fun onClick(face: String?) {

        }

        override fun onClick(info: TextureInfo?, categoryId: Int, vipUseage: Boolean) {
            info?.let {
                listener?.onStickerClicked(it, categoryId, vipUseage)
            }
        }

        override fun onBuyVipClicked() {
            listener?.onStickerBuyVipClicked()
        }
    }

    /**
     * Inserts a quick phrase at the caret. When selectionStart is outside the text, for example
     * -1, insert throws IndexOutOfBoundsException and the phrase is silently dropped.
     */
    private val mOnQuickPhraseClickedListener = VoiceChatRoomQuickPhrasesFragment.OnQuickPhraseClickedListener { content ->
        voiceChatRoomInputBar_mket_content?.let {
            val startIndex = it.selectionStart
            it.text?.apply {
                try {
                    insert(startIndex, content)
                } catch (e: IndexOutOfBoundsException) {
                    // ignore
                }
            }
        }
    }

    /**
     * Built with this holder and maxInputLength. Every programmatic setText in this class detaches
     * it first so the change is not processed as typing.
     */
    private val mTextWatcher = InnerTextWatcher(this, maxInputLength)

    private var voiceChatRoomInputBar_li_content: View? = null
    private var voiceChatRoomInputBar_ll_inputContainer: LinearLayout? = null
    internal var voiceChatRoomInputBar_mket_content: MonitorKeyboardEditText? = null
    internal var voiceChatRoomInputBar_tv_contentCount: TextView? = null
    private var voiceChatRoomInputBar_iv_emoji: ImageView? = null
    private var voiceChatRoomInputBar_tv_send: TextView? = null
    private var voiceChatRoomInputBar_iv_quickPhrase: ImageView? = null
    private var extendIcon: ImageView? = null

    /**
     * The callback object is kept so processAtInputted can hand it the '@' position before the
     * launch. The launcher is registered while this object is built, so the holder must be created
     * while registering is still allowed for dependencyActivity.
     */
    private val mAtUserLauncherCallback = AtUserLauncherCallback(this)
    private val mAtUserLauncher: ActivityResultLauncher<Intent> = dependencyActivity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        mAtUserLauncherCallback
    )

    @InputType
    val currentInputType: Int
        get() = mCurrentInputType

    /**
     * Launching the member picker pauses the host activity, and without the isOpeningAtPage check
     * that pause would reset the input to type 0 in the middle of picking a user.
     */
    fun processActivityPaused() {
        if (!isOpeningAtPage) {
            switchInputType(0)
        }
    }

    fun forceNotifySoftKeyboardHeight() {
        offsetYListener?.onSoftKeyboardHeightUpdated(mCurrentSoftKeyboardHeight, mCurrentInputBarHeight)
    }

    /**
     * When the bar is open, the text and @ list are applied to the field at once with the watcher
     * detached and the caret at the end. roomId is stored only on the closed path. When closed,
     * all three are stored for onViewCreated.
     */
    fun updateInitialParams(
        roomId: String?,
        text: CharSequence?,
        atInfos: MutableList<AtUserEntity>?
    ) {
        val editText = voiceChatRoomInputBar_mket_content
        if (isSoftKeyboardOpened && editText != null) {
            editText.removeTextChangedListener(mTextWatcher)
            editText.setText(text)
            editText.setSelection(editText.text?.length ?: 0)
            mAtInfos = atInfos
            editText.addTextChangedListener(mTextWatcher)
        } else {
            mRoomId = roomId
            mInitialText = text
            mAtInfos = atInfos
        }
    }

    /**
     * Inserts the at_prefix text for the user at the caret (selectionEnd), marks it with an
     * AtUserSpan and records its range. Example: max 100, text length 90, prefixed name length 12
     * gives 102 > 100, so a toast is shown and nothing is inserted.
     */
    fun appendAtUser(user: BaseUserEntity?) {
        val startIndex =
            voiceChatRoomInputBar_mket_content?.selectionEnd ?: 0
        if (user == null || startIndex < 0) {
            return
        }

        voiceChatRoomInputBar_mket_content?.let {
            val atUserText = it.resources.getString(
                R.string.at_prefix,
                user.nickname
            )
            val editable = it.text
            if (editable != null) {
                if (editable.length + atUserText.length > maxInputLength) {
                    ToastUtils.showText(R.string.at_member_text_too_long_hint)
                } else {
                    try {
                        val spannable = SpannableStringBuilder(atUserText)
                        // Because the caret is never past the text end, this holds whenever the
                        // length check above passed. Example: caret 5 and length 12 store the
                        // range 5 to 17.
                        if (startIndex + spannable.length <= maxInputLength) {
                            editable.insert(startIndex, spannable)
                            it.setSelection(startIndex + spannable.length)
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the
                            // mention out of the span.
                            editable.setSpan(AtUserSpan(highlightLinkColor), startIndex, startIndex + spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val atInfo = AtUserEntity(user.getUserId(), startIndex, startIndex + spannable.length)
                            if (mAtInfos == null) {
                                mAtInfos = ArrayList()
                            }
                            mAtInfos?.add(atInfo)
                        }
                    } catch (e: IndexOutOfBoundsException) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * 在 startIndex 处已输入的 @ 之后插入被@用户的昵称，避免重复出现 @ 符号
     */
    private fun appendAtUserWithAtInputted(startIndex: Int, user: BaseUserEntity?) {
        // Called with the position where '@' was typed. It does nothing unless that character is
        // still '@', for instance if the text was edited while the picker was open.
        if (user == null || startIndex < 0) {
            return
        }

        voiceChatRoomInputBar_mket_content?.let {
            val atUserText = it.resources.getString(
                R.string.without_at_at_prefix,
                user.nickname
            )
            val editable = it.text
            if (editable != null) {
                if (editable.length + atUserText.length > maxInputLength) {
                    ToastUtils.showText(R.string.at_member_text_too_long_hint)
                } else {
                    if (editable.length > startIndex && editable.get(startIndex) == '@') {
                        try {
                            val spannable = SpannableStringBuilder(atUserText)
                            if (startIndex + 1 + spannable.length <= maxInputLength) {
                                // The name goes after the existing '@', but the span and the
                                // stored range start at the '@'. Example: '@' at 3 and a name text
                                // of length 5 inserts at 4, puts the caret at 9 and records 3 to
                                // 9.
                                editable.insert(startIndex + 1, spannable)
                                it.setSelection(startIndex + 1 + spannable.length)
                                editable.setSpan(AtUserSpan(highlightLinkColor), startIndex, startIndex + 1 + spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                val atInfo = AtUserEntity(user.getUserId(), startIndex, startIndex + 1 + spannable.length)
                                if (mAtInfos == null) {
                                    mAtInfos = ArrayList()
                                }
                                mAtInfos?.add(atInfo)
                            }
                        } catch (e: IndexOutOfBoundsException) {
                            // ignore
                        }
                    }
                }
            }
        }
    }

    /**
     * The cached fragment is reused, but it gets the current edit text on every call because the
     * field may be a new view after onViewCreated runs again.
     */
    override fun provideEmojiInputFragment(): Fragment {
        val fragment =
            mEmojiFragment
                ?: V2FaceFragment().also {
                    it.setShouldHeightMatchParent(false)
                    it.setForm(5)
                    it.setHasImageSticker(true)
                    it.setOnClickFaceListener(mEmojiFragmentListener)
                    mEmojiFragment = it
                }
        fragment.setOperationEditText(voiceChatRoomInputBar_mket_content)
        return fragment
    }

    /**
     * Clears the cache only when the released fragment is the cached one, so releasing an old
     * instance keeps a newer one. The other two release methods follow the same rule.
     */
    override fun releaseEmojiInputFragment(fragment: Fragment) {
        if (fragment === mEmojiFragment) {
            mEmojiFragment = null
        }
    }

    /**
     * The room id is taken from mRoomId when the fragment is first built. A later room change does
     * not reach a cached fragment.
     */
    override fun provideExtInputFragment(): Fragment {
        val fragment =
            mExtFragment
                ?: RoomExtFragment().also { fragment ->
                    Bundle().also { bundle ->
                        bundle.putString("room_id", mRoomId)
                        bundle.putBoolean("use_launcher", false)
                        fragment.arguments = bundle
                    }
                    fragment.setListener(object : RoomExtFragment.IExtFragmentListener {
                        override fun onSendImage(path: String) {

                        }

                        override fun onGo2AlbumActivity() {

                        }
                    })
                    mExtFragment = fragment
                }
        return fragment
    }

    override fun releaseExtInputFragment(fragment: Fragment) {
        if (fragment === mExtFragment) {
            mExtFragment = null
        }
    }

    override fun provideQuickInputFragment(): Fragment {
        val fragment =
            mQuickFragment
                ?: VoiceChatRoomQuickPhrasesFragment().also { fragment ->
                    Bundle().also { bundle ->
                        bundle.putString("type", RoomConfig.RoomTypeEnum.VoiceChat.type)
                        fragment.arguments = bundle
                    }
                    fragment.setOnQuickPhraseClickedListener(mOnQuickPhraseClickedListener)
                    mQuickFragment = fragment
                }
        return fragment
    }

    override fun releaseQuickInputFragment(fragment: Fragment) {
        if (fragment === mQuickFragment) {
            mQuickFragment = null
        }
    }

    @InputBarType
    override fun provideInputBarType(): Int {
        return 1
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.part_voice_chat_room_input_bar, parent, false)
    }

    override fun onViewCreated(view: View) {
        val realContent = mInitialText ?: ""
        val originContentLength = realContent.length
        // Initial text longer than the limit is cut to its first maxInputLength characters. With
        // 150 characters and a max of 100, the first 100 are shown and the counter reads 100/100.
        val text = if (originContentLength > maxInputLength) {
            realContent.subSequence(0, maxInputLength)
        } else {
            realContent
        }

        voiceChatRoomInputBar_li_content = view.findViewById(R.id.voiceChatRoomInputBar_li_content)
        voiceChatRoomInputBar_ll_inputContainer = view.findViewById(R.id.voiceChatRoomInputBar_ll_inputContainer)
        voiceChatRoomInputBar_mket_content = view.findViewById(R.id.voiceChatRoomInputBar_mket_content)
        voiceChatRoomInputBar_tv_contentCount = view.findViewById(R.id.voiceChatRoomInputBar_tv_contentCount)
        voiceChatRoomInputBar_iv_emoji = view.findViewById<ImageView>(R.id.voiceChatRoomInputBar_iv_emoji)?.also {
            it.setOnClickListener(mClickListener)
        }
        voiceChatRoomInputBar_tv_send = view.findViewById<TextView>(R.id.voiceChatRoomInputBar_tv_send)?.also {
            it.setOnClickListener(mClickListener)
        }
        voiceChatRoomInputBar_iv_quickPhrase = view.findViewById<ImageView>(R.id.voiceChatRoomInputBar_iv_quickPhrase)?.also {
            it.setOnClickListener(mClickListener)
        }

        extendIcon = view.findViewById<ImageView>(R.id.extendIcon)?.also {
            it.setOnClickListener(mClickListener)
        }

        // setInputType with the multi-line flag configures the view for several lines. The later
        // setRawInputType then passes only TYPE_CLASS_TEXT to the keyboard without changing that
        // view setup.
        if (isSupportMultiLine) {
            voiceChatRoomInputBar_mket_content?.let {
                it.setMaxLines(Int.MAX_VALUE)
                it.setInputType(android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE or android.text.InputType.TYPE_CLASS_TEXT)
                it.setRawInputType(android.text.InputType.TYPE_CLASS_TEXT)
            }
            voiceChatRoomInputBar_ll_inputContainer?.let {
                it.background = ContextCompat.getDrawable(it.context, R.drawable.shape_color_f6f7f9_radius_16dp)
            }
        } else {
            voiceChatRoomInputBar_mket_content?.let {
                it.setMaxLines(1)
                it.setInputType(android.text.InputType.TYPE_CLASS_TEXT)
                it.setRawInputType(android.text.InputType.TYPE_CLASS_TEXT)
            }
            voiceChatRoomInputBar_ll_inputContainer?.let {
                it.background = ContextCompat.getDrawable(it.context, R.drawable.shape_solid_none_stroke_20b_1dp_radius_16dp)
            }
        }

        voiceChatRoomInputBar_mket_content?.let {
            // The watcher is detached so setting the initial text is not handled as user typing.
            // It is attached again right after.
            it.removeTextChangedListener(mTextWatcher)
            it.setText(text)
            it.setSelection(text.length)
            it.addTextChangedListener(mTextWatcher)

            it.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // The keyboard's send action does the same as the send button, including the
                    // counter reset, and consumes the event. All other actions return false so the
                    // default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        callbackInputFinished(true)
                        voiceChatRoomInputBar_tv_contentCount?.let {
                            val text = String.format(Locale.ENGLISH, it.resources?.getString(R.string.input_statistics_text) ?: "%1\$d/%2\$d", 0, maxInputLength)
                            it.text = text
                        }
                        return true
                    }
                    return false
                }
            })
        }

        voiceChatRoomInputBar_tv_contentCount?.let {
            val statisticsText = String.format(
                Locale.ENGLISH,
                it.resources?.getString(R.string.input_statistics_text) ?: "%1\$d/%2\$d",
                text.length,
                maxInputLength
            )
            it.text = statisticsText
        }
    }

    /**
     * The edit text is the view the base holder gets to receive the soft keyboard.
     */
    override fun onSoftKeyBoardWillOpen(@InputType inputType: Int): View? {
        return voiceChatRoomInputBar_mket_content
    }

    /**
     * The icons are updated only when the type changes, but onInputOpened is reported on every
     * call. Each button's tag records the type its next click should switch to when the current
     * type is outside its toggle pair.
     */
    override fun onSoftKeyboardOpened(@InputType inputType: Int) {
        isSoftKeyboardOpened = true
        if (mCurrentInputType != inputType) {
            mCurrentInputType = inputType
            if (inputType == 3) {
                extendIcon?.rotation = 45F
            } else {
                extendIcon?.rotation = 0F
            }
            voiceChatRoomInputBar_iv_emoji?.let {
                when (inputType) {
                    2 -> {
                        it.tag = 2
                        it.setImageResource(R.drawable.public_icn_kb_main_54)
                    }
                    1 -> {
                        it.tag = 1
                        it.setImageResource(R.drawable.public_icn_emoji_main_54)
                    }
                    else -> {
                        it.tag = 1
                        it.setImageResource(R.drawable.public_icn_emoji_main_54)
                    }
                }
            }
            voiceChatRoomInputBar_iv_quickPhrase?.let {
                when (inputType) {
                    4 -> {
                        it.tag = 4
                        it.setImageResource(R.drawable.public_icn_kb_main_54)
                    }
                    1 -> {
                        it.tag = 1
                        it.setImageResource(R.drawable.room_input_hortcut)
                    }
                    else -> {
                        it.tag = 1
                        it.setImageResource(R.drawable.room_input_hortcut)
                    }
                }
            }
        }
        listener?.onInputOpened()
    }

    /**
     * Closing counts as a finish without send, so listener gets the text even when it is empty.
     */
    override fun onSoftKeyboardClosed() {
        isSoftKeyboardOpened = false
        callbackInputFinished(false)
        listener?.onInputClosed()
    }

    fun closed() {
        listener?.closed()
    }

    /**
     * Moves the holder's view up by the keyboard height. For a height of 800 px translationY
     * becomes -800f. Equal values are ignored so the listener is not notified again.
     */
    override fun onUpdateSoftKeyboardHeight(
        holderContentView: View,
        softKeyboardHeight: Int,
        inputBarHeight: Int
    ) {
        if (mCurrentSoftKeyboardHeight != softKeyboardHeight
            || mCurrentInputBarHeight != inputBarHeight) {
            mCurrentSoftKeyboardHeight = softKeyboardHeight
            mCurrentInputBarHeight = inputBarHeight
            holderContentView.translationY = -(softKeyboardHeight.toFloat())
            offsetYListener?.onSoftKeyboardHeightUpdated(softKeyboardHeight, inputBarHeight)
        }
    }

    /**
     * Stores the '@' position in the launcher callback before launching so the result can be
     * inserted there. Auto close on keyboard close is turned off so the input survives the
     * keyboard closing while the picker is shown.
     */
    internal fun processAtInputted(startIndex: Int) {
        if (!isOpeningAtPage) {
            isOpeningAtPage = true
            val intent = Intent(dependencyActivity, ChatRoomMemberActivity::class.java)
                .putExtra("roomId", mRoomId)
                .putExtra("type", 1)
                .putExtra("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
            mAtUserLauncherCallback.updateStartIndex(startIndex)
            enableAutoCloseWhileSoftKeyboardClosed(false)
            mAtUserLauncher.launch(intent)
        }
    }

    /**
     * Runs only after processAtInputted started a pick. It clears the flag and turns auto close
     * back on, even when user is null and nothing is inserted.
     */
    internal fun processAtResult(startIndex: Int, user: BaseUserEntity?) {
        if (isOpeningAtPage) {
            appendAtUserWithAtInputted(startIndex, user)
            isOpeningAtPage = false
            enableAutoCloseWhileSoftKeyboardClosed(true)
        }
    }

    /**
     * Example: 42 characters with a max of 100 show "42/100" under the fallback format.
     */
    internal fun processTextChanged(content: Editable?) {
        voiceChatRoomInputBar_tv_contentCount?.let {
            val length =  content?.length ?: 0
            it.text = String.format(
                Locale.ENGLISH, it.resources?.getString(R.string.input_statistics_text)
                    ?: "%1\$d/%2\$d", length, maxInputLength
            )
        }
    }

    /**
     * With send and text that is empty after trimming, the field is cleared and nothing is
     * reported, and mAtInfos is kept. Otherwise the @ list is captured before mAtInfos is cleared,
     * so listener still gets the ranges that match showText.
     */
    private fun callbackInputFinished(isSendClicked: Boolean) {
        val atInfos = mAtInfos
        val showText = ChatUtils.trimChatMessageContent(voiceChatRoomInputBar_mket_content?.text
            ?: "", atInfos)
        if (isSendClicked && TextUtils.isEmpty(showText)) {
            voiceChatRoomInputBar_mket_content?.setText(null as CharSequence?)
            return
        }
        mAtInfos = null
        voiceChatRoomInputBar_mket_content?.let {
            val text = it.text
            // The watcher is detached while clearing, so the counter is not updated here. The send
            // paths reset it themselves.
            it.removeTextChangedListener(mTextWatcher)
            voiceChatRoomInputBar_mket_content?.setText("")
            it.addTextChangedListener(mTextWatcher)
        }
        listener?.onInputFinished(isSendClicked, showText, atInfos)
    }
}
