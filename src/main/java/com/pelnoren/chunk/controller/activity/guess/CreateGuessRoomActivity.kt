/*
 * Lets the user choose a play mode, seat mode, mic permission, password and name for a new voice
 * room, then asks the presenter to create it. initViews inflates the layout, tags each play-mode
 * view with its enum, attaches one shared click listener and selects Chat as the starting mode.
 * Clicks are routed by view id, and a click on a view with no matching id switches the mode when
 * that view's tag is a play-mode enum. The chosen mode and seat mode live in roomPlayMode and
 * roomSeatMode; changeRoomPlayMode writes them and the create click reads them. The presenter
 * answers through the IView callbacks at the bottom, which update the mic text, the password row,
 * the room name or the selected mode.
 */
package com.pelnoren.chunk.controller.activity.guess

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.EditPasswordDialog
import com.pelnoren.party.R

class CreateGuessRoomActivity : BaseMVPFrameActivity<CreateGuessRoomContract.IPresenter, CreateGuessRoomContract.IModel>(), CreateGuessRoomContract.IView {

    /**
     * One listener serves every clickable view. In the create branch an empty name is replaced by
     * the hint string. Creation is then blocked, and the error text shown, whenever
     * FormatRulesUtils.getWordSize reports less than 2, so the presenter only gets names of size 2
     * or more.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.tvCreateRoom -> {
                    var roomName = edRoomName?.text?.toString()
                    if (TextUtils.isEmpty(roomName)) {
                        roomName = getString(R.string.room_guess_create_room_name_hint)
                    }
                    if (FormatRulesUtils.getWordSize(roomName) < 2) {
                        tvErrorDescription?.visibility = View.VISIBLE
                        return
                    } else {
                        tvErrorDescription?.visibility = View.GONE
                    }
                    // The mode values are the ones last stored by changeRoomPlayMode. The ?: ""
                    // only satisfies the nullable type, since roomName was already filled when
                    // empty.
                    mPresenter.createRoom(roomPlayMode?.type, roomSeatMode?.serverName, roomName ?: "")
                }
                R.id.llRoomSeatMode -> {
                    mPresenter.openSeatModeSelectDialog(roomPlayMode, roomSeatMode)
                }
                R.id.llRoomMicPermission -> {
                    mPresenter.openRoomMicPermissionDialog()
                }
                R.id.switchView -> {
                    switchView?.let {
                        // Sends the opposite of the switch's current state. The presenter's answer
                        // reaches the switch through openRoomPassword or closeRoomPassword.
                        mPresenter.changePwdStatus(!it.isSwitchOn)
                    }
                }
                R.id.ivRandomName,R.id.tvRandomName ->{
                    mPresenter?.randomRoomName()
                }
                else -> {
                    (v?.tag as? VoiceChatRoomConfig.VoiceRoomPlayModeEnum)?.let { changeRoomPlayMode(it) }
                }
            }
        }
    }

    /**
     * Only ever holds true or false. It becomes true on the first focus of the name field, so the
     * blur check stays off until the user has entered the field once.
     */
    private var hasGetFocus: Boolean? = false //是否获得过焦点

    /**
     * On each ACTION_DOWN, if the focused view is an EditText and the touch lands outside its
     * visible rectangle, focus is cleared and the soft keyboard hidden. Clearing focus also fires
     * the name field's focus listener, which runs the length check. The event always goes on to
     * normal dispatch afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = this.currentFocus
            if (view is EditText) {
                val rect = Rect()
                view.getGlobalVisibleRect(rect)
                // rawX and rawY are screen coordinates, the same space as the rectangle filled by
                // getGlobalVisibleRect.
                if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    view.clearFocus()
                    val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    im.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {

        @JvmStatic
        @JvmOverloads
        fun open(context: Context, playModeEnum: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
                 seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null) {

            val intent = Intent(context, CreateGuessRoomActivity::class.java)
            playModeEnum?.run { intent.putExtra("room_play_mode_ordinal", ordinal) }
            seatMode?.run { intent.putExtra("room_seat_mode_ordinal", serverName) }
            context.startActivity(intent)
        }
    }

    private var topView: TopView? = null
    private var edRoomName: BaseEditText? = null
    private var ivRandomName: ImageView? = null
    private var tvRandomName: TextView? = null
    /**
     * lateinit: it is filled in initViews before setListener and changeRoomPlayMode read it, and
     * any earlier access throws.
     */
    private lateinit var _playModeViews: Array<View>
    private var tvCreateRoom: BaseTextView? = null
    private var tvErrorDescription: BaseTextView? = null
    private var tvRoomMicPermission: BaseTextView? = null
    private var tvRoomPassword: BaseTextView? = null
    private var llRoomSeatMode: View? = null
    private var tvRoomSeatModeDesc: TextView? = null
    private var tvRoomSeatModeTitle: TextView? = null

    private var llRoomMicPermission: View? = null
    private var switchView: SwitchView? = null

    /**
     * Order matters here. setContentView must come before findViewById, and _playModeViews must be
     * filled before setListener loops over it. changeRoomPlayMode(Chat) runs last so it can style
     * those views and the seat-mode row. Because roomPlayMode starts null, that first call always
     * gets past the early return.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_create_guess_room_layout)
        topView = findViewById(R.id.topView)
        topView?.initCommonTop(R.string.room_guess_home_create_room)
        topView?.showBottomLine(false)
        edRoomName = findViewById(R.id.edRoomName)
        ivRandomName = findViewById(R.id.ivRandomName)
        tvRandomName = findViewById(R.id.tvRandomName)
        edRoomName?.run {
            // When the field loses focus after its first focus, the error text is shown for
            // non-empty text with a word size under 2. It is hidden for empty text, which the
            // create click replaces with the hint string.
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    hasGetFocus = true
                } else {
                    if (hasGetFocus == true) {
                        if (!text.isNullOrEmpty()) {
                            if (FormatRulesUtils.getWordSize(text.toString()) < 2) {
                                tvErrorDescription?.visibility = View.VISIBLE
                            } else {
                                tvErrorDescription?.visibility = View.GONE
                            }
                        } else {
                            tvErrorDescription?.visibility = View.GONE
                        }
                    }
                }
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Cuts the text to 14 only when getWordSize reports more than 14, for example 16.
                // selectionStart is read before setText, because setText moves the cursor. The
                // cursor is then clamped to the new character length: a cursor at 20 with a
                // 14-char result lands at 14. setText fires this watcher again, and that nested
                // pass only rewrites if the cut text still measures over 14.
                override fun afterTextChanged(editable1: Editable?) {
                    var editable = editable1.toString()

                    // Cut the name down to 14 words and keep the cursor inside the new text
                    val length = FormatRulesUtils.getWordSize(editable)
                    var changed = false
                    if (length > 14) {
                        editable = FormatRulesUtils.cutString(editable, 14)
                        changed = true
                    }

                    if (changed) {
                        val selectEndIndex = this@run.selectionStart
                        this@run.setText(editable)
                        val newLength = editable.length
                        this@run.setSelection(if (selectEndIndex > newLength) newLength else selectEndIndex)
                    }
                }
            })
        }
        // Each play-mode view's tag holds its enum. The click listener's fallback branch and the
        // highlight loop in changeRoomPlayMode both compare against these tags.
        val roomChatView = findViewById<View>(R.id.roomChatView)
        roomChatView.tag = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat
        val roomGuessView = findViewById<View>(R.id.roomGuessView)
        roomGuessView.tag = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess
        val roomGuessSongView = findViewById<View>(R.id.roomGuessSongView)
        roomGuessSongView.tag = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong
        val roomGuessDrawView = findViewById<View>(R.id.roomGuessDrawView)
        roomGuessDrawView.tag = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw
        val singerDuelView = findViewById<View>(R.id.roomSingerDuelView)
        singerDuelView.tag = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
        val sharkBiteView = findViewById<View>(R.id.roomSharkBiteView)
        sharkBiteView.tag = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
        _playModeViews = arrayOf(roomChatView, roomGuessView, roomGuessSongView, roomGuessDrawView, singerDuelView, sharkBiteView)
        tvCreateRoom = findViewById(R.id.tvCreateRoom)
        tvErrorDescription = findViewById(R.id.tvErrorDescription)
        tvRoomMicPermission = findViewById(R.id.tvRoomMicPermission)
        tvRoomPassword = findViewById(R.id.tvRoomPassword)
        llRoomSeatMode = findViewById(R.id.llRoomSeatMode)
        tvRoomSeatModeDesc = findViewById(R.id.tvRoomSeatModeDesc)
        tvRoomSeatModeTitle = findViewById(R.id.tvRoomSeatModeTitle)
        llRoomMicPermission = findViewById(R.id.llRoomMicPermission)
        switchView = findViewById(R.id.switchView)
        setListener()
        changeRoomPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat)
    }

    /**
     * ivRandomName and tvRandomName lead to the same randomRoomName call. The seat-mode row's
     * listener set here is replaced or removed by changeRoomPlayMode, depending on the mode.
     */
    private fun setListener() {
        tvCreateRoom?.setOnClickListener(mOnBaseClickListener)
        llRoomSeatMode?.setOnClickListener(mOnBaseClickListener)
        llRoomMicPermission?.setOnClickListener(mOnBaseClickListener)
        for (mode in _playModeViews) {
            mode.setOnClickListener(mOnBaseClickListener)
        }
        switchView?.setOnClickListener(mOnBaseClickListener)
        ivRandomName?.setOnClickListener(mOnBaseClickListener)
        tvRandomName?.setOnClickListener(mOnBaseClickListener)
    }

    override fun providePresenter(): CreateGuessRoomContract.IPresenter? {
        return CreateGuessRoomPresenter()
    }

    override fun provideModel(): CreateGuessRoomContract.IModel? {
        return CreateGuessRoomModel()
    }

    override fun initData() {

    }

    /**
     * Both are null until initViews first calls changeRoomPlayMode. roomSeatMode stays null for
     * modes other than Chat and SingerDuel unless a seat mode is passed in.
     */
    private var roomPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null
    private var roomSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null
    /**
     * Otherwise it stores both values and gives the view whose tag matches the stroked background,
     * while every other view gets the unstroked one. It then sets up the seat-mode row. A null
     * seatMode always resets roomSeatMode, so the mode's default is picked again.
     */
    fun changeRoomPlayMode(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null) {
        // Example: the state is Chat with SIX filled in as the default. A later
        // changeRoomPlayMode(Chat) has a null seatMode, which is not equal to SIX, so the call
        // goes on and picks SIX again.
        if (roomPlayMode == playMode && seatMode == roomSeatMode) {
            return
        }
        roomPlayMode = playMode
        roomSeatMode = seatMode
        for (i in _playModeViews.indices) {
            val mode = _playModeViews[i]
            if (mode.tag == playMode) {
                mode.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_ff583c_2dp_r_10)
                continue
            }
            mode.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_none_r_10)
        }

        // With no seat mode given, Chat defaults to SIX and SingerDuel to SINGER_DUEL_1V1. Every
        // other mode clears both texts, removes the click listener and hides the row, so the
        // seat-mode dialog can't be opened for those modes.
        when (playMode) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat -> {
                var seatModeCache = roomSeatMode
                if (seatModeCache == null) {
                    seatModeCache = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX
                    roomSeatMode = seatModeCache
                }
                tvRoomSeatModeTitle?.setText(R.string.voice_chat_room_setting_dialog_seat_mode_choose)
                tvRoomSeatModeDesc?.setText(seatModeCache.localNameRes)
                llRoomSeatMode?.let {
                    it.setOnClickListener(mOnBaseClickListener)
                    it.visibility = View.VISIBLE
                }
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> {
                var seatModeCache = roomSeatMode
                if (seatModeCache == null) {
                    seatModeCache = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1
                    roomSeatMode = seatModeCache
                }
                tvRoomSeatModeTitle?.setText(R.string.singer_duel_seat_mode_title)
                tvRoomSeatModeDesc?.setText(seatModeCache.localNameRes)
                llRoomSeatMode?.let {
                    it.setOnClickListener(mOnBaseClickListener)
                    it.visibility = View.VISIBLE
                }
            }
            else -> {
                tvRoomSeatModeTitle?.setText("")
                tvRoomSeatModeDesc?.setText("")
                llRoomSeatMode?.let {
                    it.setOnClickListener(null)
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Any value other than FreeWheat's type, including unknown ones, shows the request text.
     */
    override fun onReceivedShowMicSeatView(mode: Int) {
        if (mode == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat.type) {
            tvRoomMicPermission?.setText(R.string.room_guess_create_room_mic_free)
        } else {
            tvRoomMicPermission?.setText(R.string.room_guess_create_room_mic_request)
        }
    }

    /**
     * Goes through changeRoomPlayMode, so a result equal to the stored mode and seat mode changes
     * nothing.
     */
    override fun onReceivedShowPlayMode(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?) {
        changeRoomPlayMode(playMode, seatMode)
    }

    /**
     * closeRoomPassword and openRoomPassword keep the switch state and the password row's
     * visibility in step.
     */
    override fun closeRoomPassword() {
        switchView?.isSwitchOn = false
        tvRoomPassword?.visibility = View.GONE
    }

    override fun onReceivedEditRoomPasswordInstructions(currentPassword: String?, hintAction2: HintAction2<String>?) {
        DialogHint.make(EditPasswordDialog.make(1, this@CreateGuessRoomActivity, currentPassword, false, hintAction2)).show();
    }

    /**
     * Also shows the password text itself in the row.
     */
    override fun openRoomPassword(s: String) {
        switchView?.isSwitchOn = true
        tvRoomPassword?.text = s
        tvRoomPassword?.visibility = View.VISIBLE
    }

    /**
     * setText runs the name watcher, so a returned name over 14 in word size is cut the same way
     * typed text is.
     */
    override fun onRoomNameSuccess(roomName: String?) {
        edRoomName?.setText(roomName)
    }
}
