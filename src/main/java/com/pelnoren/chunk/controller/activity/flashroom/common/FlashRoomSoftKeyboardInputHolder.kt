/*
 * Provides the text input bar for a flash chat room on top of SoftKeyboardInputBarHolder: it
 * inflates the bar, wires its buttons, and asks the base class through switchInputType to show the
 * keyboard, emoji, extension or quick-phrase panel, while the base class reports back through
 * onSoftKeyboardOpened, onSoftKeyboardClosed and onUpdateSoftKeyboardHeight. Room id, text and
 * mentions given before the view exists are kept in fields and applied in onViewCreated. Mentions
 * are inserted as AtUserSpan ranges and recorded as AtUserEntity start/end offsets in mAtInfos;
 * isOpeningAtPage links processAtInputted to the later processAtResult. On send or keyboard close,
 * callbackInputFinished trims the text with the mention list, empties the field and hands both to
 * the listener. Panel fragments are built lazily and cached until the base class releases that
 * same instance.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.InputType as TextInputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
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
import com.pelnoren.chunk.controller.fragment.v2face.RoomExtFragment
import com.pelnoren.chunk.controller.fragment.v2face.V2FaceFragment
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.controller.fragment.voicechat.VoiceChatRoomQuickPhrasesFragment
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.util.Locale

/**
 * maxInputLength caps the counter, the initial text and mention inserts; highlightLinkColor
 * colours the mention spans; isSupportMultiLine picks the field's line mode and the container
 * background in onViewCreated.
 */
class FlashRoomSoftKeyboardInputHolder constructor(
        private val dependencyActivity: FragmentActivity,
        private val maxInputLength: Int,
        private val highlightLinkColor: Int,
        private val isSupportMultiLine: Boolean,
        private val offsetYListener: OffsetYListener?,
        private val listener: FlashRoomSoftKeyboardInputHolderListener?
) : SoftKeyboardInputBarHolder() {

    /**
     * Read-only view of mCurrentInputType, which is only changed in onSoftKeyboardOpened when the
     * reported type differs.
     */
    @InputType
    val currentInputType get() = mCurrentInputType

    // 0 closed, 1 keyboard, 2 emoji, 3 extension panel, 4 quick phrases
    @InputType
    private var mCurrentInputType = 0
    /**
     * Set true in onSoftKeyboardOpened and false in onSoftKeyboardClosed; updateInitialParams uses
     * it to choose between writing into the field now or storing values for onViewCreated.
     */
    var isSoftKeyboardOpened = false
        private set

    /**
     * All views are looked up in onViewCreated and stay null before then or if the layout lacks
     * the id, so every use goes through a null-safe call.
     */
    private var flashChatRoomInputBar_li_content: View? = null
    private var flashChatRoomInputBar_ll_inputContainer: LinearLayout? = null
    internal var flashChatRoomInputBar_mket_content: MonitorKeyboardEditText? = null
    internal var flashChatRoomInputBar_tv_contentCount: TextView? = null
    private var flashChatRoomInputBar_iv_emoji: ImageView? = null
    private var flashChatRoomInputBar_tv_send: TextView? = null
    private var flashChatRoomInputBar_iv_quickPhrase: ImageView? = null
    private var extendIcon: ImageView? = null

    /**
     * Cached panel fragments: created on the first provide call and cleared only by the matching
     * release call.
     */
    private var mEmojiFragment: V2FaceFragment? = null
    private var mExtFragment: RoomExtFragment? = null
    private var mQuickFragment: VoiceChatRoomQuickPhrasesFragment? = null

    /**
     * Last heights accepted by onUpdateSoftKeyboardHeight; forceNotifySoftKeyboardHeight replays
     * them to offsetYListener, and both stay 0 until the first update.
     */
    private var mCurrentSoftKeyboardHeight = 0
    private var mCurrentInputBarHeight = 0

    /**
     * True from processAtInputted until processAtResult; while set, processActivityPaused leaves
     * the input open and processAtResult is allowed to insert a mention.
     */
    private var isOpeningAtPage = false

    /**
     * Pending values: mInitialText is applied in onViewCreated, mRoomId becomes the "room_id"
     * argument of the extension fragment, and mAtInfos holds mention offsets until
     * callbackInputFinished hands them off and clears them.
     */
    internal var mInitialText: CharSequence? = null
    internal var mRoomId: String? = null
    internal var mAtInfos: MutableList<AtUserEntity>? = null

    /**
     * With the keyboard open and the field present, the text is replaced at once and roomId is
     * ignored; otherwise all three values are stored for onViewCreated and
     * provideExtInputFragment.
     */
    fun updateInitialParams(
            roomId: String?, text: CharSequence?, atInfos: MutableList<AtUserEntity>?
    ) {
        val contentView = flashChatRoomInputBar_mket_content
        if (isSoftKeyboardOpened && contentView != null) {
            // The watcher is detached around setText so it does not see this programmatic
            // replacement.
            contentView.removeTextChangedListener(mTextWatcher)
            contentView.setText(text)
            // Cursor goes to the end of the new text, or to 0 when the field reports null text.
            contentView.setSelection(contentView.text?.length ?: 0)
            mAtInfos = atInfos
            contentView.addTextChangedListener(mTextWatcher)
        } else {
            mRoomId = roomId
            mInitialText = text
            mAtInfos = atInfos
        }
    }

    /**
     * Requests input type 0 (closed) on pause unless a mention pick is pending, so a pause while
     * isOpeningAtPage is set keeps the current panel.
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
     * Routes taps from the send, emoji, quick-phrase and extension views; each view gets this
     * listener in onViewCreated.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Send reports with isSendClicked true, then resets the counter to 0 of maxInputLength
            // even when callbackInputFinished returned early on blank text.
            if (v == flashChatRoomInputBar_tv_send) {
                callbackInputFinished(true)
                flashChatRoomInputBar_tv_contentCount?.let {
                    it.text = String.format(
                            Locale.ENGLISH,
                            it.resources?.getString(R.string.input_statistics_text) ?: "%1\$d/%2\$d",
                            0, maxInputLength
                    )
                }
            } else if (v == flashChatRoomInputBar_iv_emoji) {
                // Emoji button toggles keyboard and emoji panel, and moves from quick phrases to
                // emoji. In any other state the tag set in onSoftKeyboardOpened decides: e.g. with
                // the extension panel open the tag is 1, so a tap opens the keyboard. A null tag
                // casts to null and matches nothing, so the tap does nothing.
                when (mCurrentInputType) {
                    1 -> {
                        switchInputType(2)
                    }
                    2 -> {
                        switchInputType(1)
                    }
                    4 -> {
                        switchInputType(2)
                    }
                    else -> {
                        when (v?.tag as Int?) {
                            1 -> {
                                switchInputType(1)
                            }
                            2 -> {
                                switchInputType(2)
                            }
                        }
                    }
                }
            } else if (v == flashChatRoomInputBar_iv_quickPhrase) {
                // Quick-phrase button: from keyboard or emoji it opens quick phrases, from quick
                // phrases it returns to the keyboard, and otherwise its tag (1 or 4) chooses the
                // target.
                when (mCurrentInputType) {
                    1 -> {
                        switchInputType(4)
                    }
                    2 -> {
                        switchInputType(4)
                    }
                    4 -> {
                        switchInputType(1)
                    }
                    else -> {
                        when (v?.tag as Int?) {
                            1 -> switchInputType(1)
                            4 -> switchInputType(4)
                        }
                    }
                }
            } else if (v == extendIcon) {
                // A second tap on the extension button does not switch input type itself; it only
                // calls closed(), which forwards to the listener.
                if (mCurrentInputType == 3) {
                    closed()
                } else {
                    switchInputType(3)
                }
            }
        }
    }

    /**
     * Plain text clicks from the face panel are ignored; only non-null sticker clicks reach the
     * listener together with category id and the vip flag.
     */
    private val mEmojiFragmentListener = object : IOnClickFaceListener {
        override fun onClick(text: String?) = Unit
        override fun onClick(emoji: TextureInfo?, categoryId: Int, vipUseage: Boolean) {
            if (emoji != null) {
                listener?.onStickerClicked(emoji, categoryId, vipUseage)
            }
        }

        override fun onBuyVipClicked() {
            listener?.onStickerBuyVipClicked()
        }
    }

    /**
     * Inserts the chosen phrase at the cursor start; a selectionStart of -1 or one past the text
     * makes insert throw IndexOutOfBoundsException, which is swallowed so the phrase is dropped.
     */
    private val mOnQuickPhraseClickedListener =
            VoiceChatRoomQuickPhrasesFragment.OnQuickPhraseClickedListener {
                val editText = flashChatRoomInputBar_mket_content
                if (editText != null) {
                    val editableStart = editText.selectionStart
                    val editableOriginalText = editText.text
                    if (editableOriginalText != null) {
                        try {
                            editableOriginalText.insert(editableStart, it)
                        } catch (e: IndexOutOfBoundsException) {
                            // ignored
                        }
                    }
                }
            }

    private val mTextWatcher = InnerTextWatcher(this, maxInputLength)

    private val mAtUserLauncherCallback = AtUserLauncherCallback(this)

    /**
     * registerForActivityResult is called during construction, and AndroidX requires registration
     * before the activity reaches STARTED, so the holder must be built early in the activity
     * lifecycle.
     */
    private val mAtUserLauncher: ActivityResultLauncher<Intent> =
            dependencyActivity.registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult(), mAtUserLauncherCallback
            )

    @InputBarType
    override fun provideInputBarType(): Int {
        return 1
    }

    /**
     * beginAtIndex is not used here; the call only raises the pending-mention flag, and repeated
     * calls keep it set.
     */
    internal fun processAtInputted(beginAtIndex: Int) {
        if (!isOpeningAtPage) {
            isOpeningAtPage = true
        }
    }

    /**
     * Acts only when a mention pick is pending. The flag is cleared and auto-close re-enabled even
     * if atUser is null and nothing gets inserted.
     */
    internal fun processAtResult(beginAtIndex: Int, atUser: BaseUserEntity?) {
        if (isOpeningAtPage) {
            appendAtUserWithAtInputted(beginAtIndex, atUser)
            isOpeningAtPage = false
            enableAutoCloseWhileSoftKeyboardClosed(true)
        }
    }

    /**
     * Counter text is "length/max"; if no resources are available it falls back to the format
     * "%1$d/%2$d", and Locale.ENGLISH keeps the digits ASCII. Example: 12 chars with max 100 gives
     * "12/100".
     */
    internal fun processTextChanged(content: Editable?) {
        flashChatRoomInputBar_tv_contentCount?.let {
            it.text = String.format(
                    Locale.ENGLISH,
                    it.resources?.getString(R.string.input_statistics_text) ?: "%1\$d/%2\$d",
                    content?.length ?: 0, maxInputLength
            )
        }
    }

    /**
     * Inserts a mention at the cursor end, or at 0 when the field is missing; a null user or a
     * selectionEnd of -1 returns without change.
     */
    fun appendAtUser(user: BaseUserEntity?) {
        val editText = flashChatRoomInputBar_mket_content
        val atIndex = editText?.selectionEnd ?: 0
        if (user == null || atIndex < 0) {
            return
        }
        flashChatRoomInputBar_mket_content?.let {
            val atUserName = it.resources.getString(R.string.at_prefix, user.nickname)
            val editableOriginalText = it.text ?: return

            // The whole text plus the name must fit in maxInputLength, otherwise a toast is shown
            // and nothing changes.
            if (editableOriginalText.length + atUserName.length > maxInputLength) {
                ToastUtils.showText(R.string.at_member_text_too_long_hint)
                return
            }
            try {
                val editableNewCharSequences = SpannableStringBuilder(atUserName)
                val editableNewTextLength = editableNewCharSequences.length
                // Example: cursor 10, name 8 chars, max 50: nextAtIndex 18, so the span and the
                // AtUserEntity cover 10..18 and the cursor moves to 18. EXCLUSIVE_EXCLUSIVE keeps
                // text typed at either edge outside the highlight.
                val nextAtIndex = atIndex + editableNewTextLength
                if (nextAtIndex <= maxInputLength) {
                    editableOriginalText.insert(atIndex, editableNewCharSequences)
                    it.setSelection(nextAtIndex)
                    editableOriginalText.setSpan(
                            AtUserSpan(highlightLinkColor),
                            atIndex, nextAtIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val newAtUserEntity = AtUserEntity(user.userId, atIndex, nextAtIndex)
                    (mAtInfos ?: mutableListOf<AtUserEntity>().also { mAtInfos = it })
                            .add(newAtUserEntity)
                }
            } catch (oume: IndexOutOfBoundsException) {
                // ignored
            }
        }
    }

    /**
     * Completes an '@' already in the text at atIndex by inserting the formatted name right after
     * it; if that character is no longer '@', or the index is past the end, nothing is inserted.
     */
    private fun appendAtUserWithAtInputted(atIndex: Int, atUser: BaseUserEntity?) {
        if (atUser == null || atIndex < 0) {
            return
        }
        flashChatRoomInputBar_mket_content?.let {
            val atUserName = it.resources.getString(R.string.without_at_at_prefix, atUser.nickname)
            val editableOriginalText = it.text ?: return

            // Only the name length is checked here because the '@' is already counted in the
            // current text.
            if (editableOriginalText.length + atUserName.length > maxInputLength) {
                ToastUtils.showText(R.string.at_member_text_too_long_hint)
                return
            }

            if (editableOriginalText.length > atIndex && editableOriginalText[atIndex] == '@') {
                try {
                    val editableNewCharSequences = SpannableStringBuilder(atUserName)
                    val editableNewTextLength = editableNewCharSequences.length
                    // The +1 covers the existing '@'. Example: '@' at 5 and a 6-char name: the
                    // name goes in at 6, the span and entity cover 5..12, and the cursor moves to
                    // 12.
                    val nextAtIndex = atIndex + editableNewTextLength + 1
                    if (nextAtIndex <= maxInputLength) {
                        editableOriginalText.insert(atIndex + 1, editableNewCharSequences)
                        it.setSelection(nextAtIndex)
                        editableOriginalText.setSpan(
                                AtUserSpan(highlightLinkColor),
                                atIndex, nextAtIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        val newAtUserEntity = AtUserEntity(atUser.userId, atIndex, nextAtIndex)
                        (mAtInfos ?: mutableListOf<AtUserEntity>().also { mAtInfos = it })
                                .add(newAtUserEntity)
                    }
                } catch (oume: IndexOutOfBoundsException) {
                    // ignored
                }
            }
        }
    }

    /**
     * Builds the final message: the text is trimmed by ChatUtils together with the current mention
     * list. On send with a blank result, the field is cleared and mAtInfos is kept, so the
     * listener hears nothing. Otherwise the mentions are handed off and cleared, and the field is
     * emptied with the watcher detached. Both are reported even when closing with empty text.
     */
    private fun callbackInputFinished(isSendClicked: Boolean) {
        val atInfos = mAtInfos
        val trimmedContent = ChatUtils.trimChatMessageContent(
                flashChatRoomInputBar_mket_content?.text ?: "",
                atInfos
        )
        if (isSendClicked && TextUtils.isEmpty(trimmedContent)) {
            flashChatRoomInputBar_mket_content?.setText(null)
            return
        }
        mAtInfos = null
        flashChatRoomInputBar_mket_content?.let {
            val oldContent = it.text
            it.removeTextChangedListener(mTextWatcher)
            flashChatRoomInputBar_mket_content?.setText("")
            it.addTextChangedListener(mTextWatcher)
        }
        listener?.onInputFinished(isSendClicked, trimmedContent, atInfos)
    }

    /**
     * The face fragment is configured once, but setOperationEditText runs on every call so it
     * always targets the field currently bound in onViewCreated.
     */
    override fun provideEmojiInputFragment(): Fragment {
        val fragment = mEmojiFragment ?: V2FaceFragment().also {
            it.setShouldHeightMatchParent(false)
            it.setForm(6)
            it.setHasImageSticker(true)
            it.setOnClickFaceListener(mEmojiFragmentListener)
            mEmojiFragment = it
        }
        fragment.setOperationEditText(flashChatRoomInputBar_mket_content)
        return fragment
    }

    /**
     * Clearing only on identity match keeps a stale release call from dropping a newer cached
     * fragment; the same pattern holds for the other two panels.
     */
    override fun releaseEmojiInputFragment(fragment: Fragment) {
        if (fragment === mEmojiFragment) {
            mEmojiFragment = null
        }
    }

    /**
     * The "room_id" argument is captured when the fragment is first built, so a later change of
     * mRoomId does not reach an already cached fragment.
     */
    override fun provideExtInputFragment(): Fragment {
        val fragment = mExtFragment ?: RoomExtFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putString("room_id", mRoomId)
                bundle.putBoolean("use_launcher", false)
            }

            it.setListener(object : RoomExtFragment.IExtFragmentListener {
                override fun onSendImage(imagePath: String) {
                }

                override fun onGo2AlbumActivity() {
                }

            })

            mExtFragment = it
        }
        return fragment
    }

    override fun releaseExtInputFragment(fragment: Fragment) {
        if (fragment === mExtFragment) {
            mExtFragment = null
        }
    }

    /**
     * The quick-phrase panel is told the room type through the "type" argument, and its clicks go
     * to mOnQuickPhraseClickedListener.
     */
    override fun provideQuickInputFragment(): Fragment {
        val fragment = mQuickFragment ?: VoiceChatRoomQuickPhrasesFragment().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putString(
                        "type",
                        RoomConfig.RoomTypeEnum.FlashCarousel.type
                )
            }
            it.setOnQuickPhraseClickedListener(mOnQuickPhraseClickedListener)
            mQuickFragment = it
        }
        return fragment
    }

    override fun releaseQuickInputFragment(fragment: Fragment) {
        if (fragment === mQuickFragment) {
            mQuickFragment = null
        }
    }

    /**
     * Inflated with attachToRoot false, so the returned view is not attached to parent here.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.part_flash_chat_room_input_bar, parent, false)
    }

    /**
     * Binds the views and click handlers, applies the pending initial text, hooks the IME send
     * action and sets the field's line mode.
     */
    override fun onViewCreated(view: View) {
        flashChatRoomInputBar_li_content = view.findViewById(R.id.flashChatRoomInputBar_li_content)
        flashChatRoomInputBar_ll_inputContainer = view.findViewById(
                R.id.flashChatRoomInputBar_ll_inputContainer
        )
        flashChatRoomInputBar_mket_content = view.findViewById(R.id.flashChatRoomInputBar_mket_content)
        flashChatRoomInputBar_tv_contentCount = view.findViewById(R.id.flashChatRoomInputBar_tv_contentCount)
        flashChatRoomInputBar_iv_emoji = view.findViewById<ImageView?>(R.id.flashChatRoomInputBar_iv_emoji)?.also {
            it.setOnClickListener(mClickListener)
        }
        flashChatRoomInputBar_tv_send = view.findViewById<TextView?>(R.id.flashChatRoomInputBar_tv_send)?.also {
            it.setOnClickListener(mClickListener)
        }
        flashChatRoomInputBar_iv_quickPhrase = view.findViewById<ImageView?>(R.id.flashChatRoomInputBar_iv_quickPhrase)?.also {
            it.setOnClickListener(mClickListener)
        }
        extendIcon = view.findViewById<ImageView?>(R.id.extendIcon)?.also {
            it.setOnClickListener(mClickListener)
        }
        // Initial text longer than maxInputLength is cut: e.g. 120 chars with max 100 keeps the
        // first 100, puts the cursor at 100 and shows "100/100".
        var textSequence = mInitialText ?: ""
        if (textSequence.length > maxInputLength) {
            textSequence = textSequence.subSequence(0, maxInputLength)
        }
        flashChatRoomInputBar_mket_content?.let {
            it.removeTextChangedListener(mTextWatcher)
            it.setText(textSequence)
            it.setSelection(textSequence.length)
            it.addTextChangedListener(mTextWatcher)
            // The IME send action does the same as the send button and returns true to consume it;
            // other actions return false so the default handling runs.
            it.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    callbackInputFinished(true)
                    flashChatRoomInputBar_tv_contentCount?.let { textView ->
                        textView.text = String.format(
                                Locale.ENGLISH,
                                textView.resources?.getString(R.string.input_statistics_text) ?: "%1\$d/%2\$d",
                                0, maxInputLength
                        )
                    }
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
        flashChatRoomInputBar_tv_contentCount?.let {
            it.text = String.format(
                    Locale.ENGLISH,
                    it.resources?.getString(R.string.input_statistics_text) ?: "%1\$d/%2\$d",
                    textSequence.length, maxInputLength
            )
        }

        // Multi-line mode allows unlimited lines; setRawInputType then sets the plain text class
        // the IME sees without replacing the field's multi-line input type setup.
        if (isSupportMultiLine) {
            flashChatRoomInputBar_mket_content?.run {
                maxLines = Int.MAX_VALUE
                inputType = TextInputType.TYPE_CLASS_TEXT or TextInputType.TYPE_TEXT_FLAG_MULTI_LINE
                setRawInputType(TextInputType.TYPE_CLASS_TEXT)
            }
            flashChatRoomInputBar_ll_inputContainer?.let {
                it.background = ContextCompat.getDrawable(it.context, R.drawable.shape_color_f6f7f9_radius_16dp)
            }
        } else {
            flashChatRoomInputBar_mket_content?.run {
                maxLines = 1
                inputType = TextInputType.TYPE_CLASS_TEXT
                setRawInputType(TextInputType.TYPE_CLASS_TEXT)
            }
            flashChatRoomInputBar_ll_inputContainer?.let {
                it.background = ContextCompat.getDrawable(it.context, R.drawable.shape_solid_none_stroke_20b_1dp_radius_16dp)
            }
        }
    }

    /**
     * Only a change in either height is applied: the bar is moved up by the keyboard height, e.g.
     * 800 gives translationY -800, and offsetYListener is told both values.
     */
    override fun onUpdateSoftKeyboardHeight(holderContentView: View, softKeyboardHeight: Int, inputBarHeight: Int) {
        if (mCurrentSoftKeyboardHeight != softKeyboardHeight || mCurrentInputBarHeight != inputBarHeight) {
            mCurrentSoftKeyboardHeight = softKeyboardHeight
            mCurrentInputBarHeight = inputBarHeight
            holderContentView.translationY = -softKeyboardHeight.toFloat()
            offsetYListener?.onSoftKeyboardHeightUpdated(softKeyboardHeight, inputBarHeight)
        }
    }

    /**
     * The edit field is returned as the view the keyboard should attach to, whatever the input
     * type.
     */
    override fun onSoftKeyBoardWillOpen(@InputType inputType: Int): View? {
        return flashChatRoomInputBar_mket_content
    }

    /**
     * Icons and tags are refreshed only when the type changes, but onInputOpened fires on every
     * call. The extension icon turns 45 degrees for type 3, the emoji button gets tag 2 and a
     * keyboard icon for the emoji panel, and the quick-phrase button gets tag 4 and a keyboard
     * icon for its panel. Every other type resets the tags to 1, which the click handler reads
     * later.
     */
    override fun onSoftKeyboardOpened(@InputType inputType: Int) {
        isSoftKeyboardOpened = true

        if (mCurrentInputType != inputType) {
            mCurrentInputType = inputType

            if (inputType == 3) {
                extendIcon?.rotation = 45.0f
            } else {
                extendIcon?.rotation = 0.0f
            }
            flashChatRoomInputBar_iv_emoji?.let {
                when (inputType) {
                    1 -> {
                        it.tag = 1
                        it.setImageResource(R.drawable.public_icn_emoji_main_54)
                    }
                    2 -> {
                        it.tag = 2
                        it.setImageResource(R.drawable.public_icn_kb_main_54)
                    }
                    else -> {
                        it.tag = 1
                        it.setImageResource(R.drawable.public_icn_emoji_main_54)
                    }
                }
            }

            flashChatRoomInputBar_iv_quickPhrase?.let {
                when (inputType) {
                    1 -> {
                        it.tag = 1
                        it.setImageResource(R.drawable.room_input_hortcut)
                    }
                    4 -> {
                        it.tag = 4
                        it.setImageResource(R.drawable.public_icn_kb_main_54)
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
     * Closing reports the current text as not sent and empties the field before onInputClosed
     * runs, so the listener gets the draft ahead of the close event.
     */
    override fun onSoftKeyboardClosed() {
        isSoftKeyboardOpened = false

        callbackInputFinished(false)

        listener?.onInputClosed()
    }

    /**
     * Only forwards to the listener; it neither switches input type nor clears the text.
     */
    fun closed() {
        listener?.closed()
    }
}
