/*
 * Lays out four single-character code boxes inflated from a layout and drives them as one
 * four-character code entry. One shared InnerTextWatcher follows the box awaiting input through a
 * weak reference: typing a character moves the watcher and focus to the next box, the delete key
 * moves them back, and filling the fourth box reports the joined code to the
 * InputCompleteListener. The focus listener, the delete handler, resetCode and autofillCode all
 * rebind that watcher by removing it from the old box before adding it to the new one. In
 * force-one-by-one mode only the tracked box stays enabled. Pasted text fills all four boxes at
 * once when it is exactly four characters that parse as an integer.
 */
package com.pelnoren.chunk.app.widget.edittext

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * 验证码输入框
 */
class VerifyCodeInputView : LinearLayout {

    /**
     * When true, the code keeps only the box tracked by textWatcher enabled, switching enabled
     * state as input moves forward or back. The field starts false, so init's branches that depend
     * on it do nothing until setForceInputOneByOne is called.
     */
    private var mIsForceInputOneByOne = false   // 是否强制输入一个完整,再输入下一个

    /**
     * The four boxes are looked up once in init by layout id; each stays null if the inflated
     * layout lacks that id, which is why every use is null-checked.
     */
    private var verifyCodeInputViewEtText1: BaseEditText? = null
    private var verifyCodeInputViewEtText2: BaseEditText? = null
    private var verifyCodeInputViewEtText3: BaseEditText? = null
    private var verifyCodeInputViewEtText4: BaseEditText? = null
    /**
     * A single watcher is shared by all four boxes; its editTextReference marks the box currently
     * awaiting input. Every rebinding removes it before adding it, so a box never holds it twice.
     */
    private val textWatcher = InnerTextWatcher()
    /**
     * Keeps the shared watcher bound to whichever box gains focus, and reports focus changes to
     * the optional sub-view listener.
     */
    private val focusChangeListener = OnFocusChangeListener { v: View, hasFocus: Boolean ->
        if (hasFocus) {
            if (v is BaseEditText) { // 光标自动跳到内容后面
                // The caret move is posted so it runs after the focus change finishes, leaving the
                // caret after the box's single character.
                v.post { v.text?.let { v.setSelection(it.length) } }
                val oldEditText = textWatcher.editTextReference?.get()
                // Both branches end with v tracked and watched; the first one also detaches the
                // watcher from the previously tracked box so it stops following that box's edits.
                if (oldEditText != v) {
                    if (oldEditText != null) oldEditText.removeTextChangedListener(textWatcher)
                    textWatcher.editTextReference?.clear()
                    textWatcher.editTextReference = WeakReference<BaseEditText>(v)
                    // Removing before adding guards against a second registration when v already
                    // had the watcher attached.
                    v.removeTextChangedListener(textWatcher)
                    v.addTextChangedListener(textWatcher)
                    onSubViewFocusChangeListener?.onSubViewFocusChanged(true, v)
                } else {
                    textWatcher.editTextReference?.clear()
                    textWatcher.editTextReference = WeakReference<BaseEditText>(v)
                    v.removeTextChangedListener(textWatcher)
                    v.addTextChangedListener(textWatcher)
                    onSubViewFocusChangeListener?.onSubViewFocusChanged(true, v)
                }
            }
        } else {
            // Focus loss is reported only once none of the four boxes holds focus, so moving focus
            // from one box to the next does not produce a false report. All four boxes must be
            // non-null for this to fire.
            if (verifyCodeInputViewEtText1 != null && !verifyCodeInputViewEtText1!!.hasFocus()
                && verifyCodeInputViewEtText2 != null && !verifyCodeInputViewEtText2!!.hasFocus()
                && verifyCodeInputViewEtText3 != null && !verifyCodeInputViewEtText3!!.hasFocus()
                && verifyCodeInputViewEtText4 != null && !verifyCodeInputViewEtText4!!.hasFocus()
            ) {
                // The box passed is the last tracked one, which may already have been collected,
                // giving null.
                onSubViewFocusChangeListener?.onSubViewFocusChanged(false, textWatcher.editTextReference?.get())
            }
        }
    }
    /**
     * External watcher: it gets before and on-change events from the tracked box unchanged, but
     * afterTextChanged receives the joined text of all four boxes.
     */
    private var outTextWatcher: TextWatcher? = null
    private var onInputCompleteListener: InputCompleteListener? = null

    @Deprecated("3.2.40 产品需求调整,手机登录流程,验证码.已不需要该接口实现")
    private var onSubViewFocusChangeListener: OnSubViewFocusChangeListener? = null

    /**
     * Every constructor inflates the layout and wires the boxes through init.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    /**
     * A null typeface is ignored rather than resetting the boxes' current typeface.
     */
    fun setTypeface(typeface: Typeface?) {
        if (typeface != null) {
            verifyCodeInputViewEtText1?.setTypeface(typeface)
            verifyCodeInputViewEtText2?.setTypeface(typeface)
            verifyCodeInputViewEtText3?.setTypeface(typeface)
            verifyCodeInputViewEtText4?.setTypeface(typeface)
        }
    }

    /**
     * Applies the mode immediately: in force mode only the box that textWatcher tracks stays
     * enabled; otherwise all four are enabled. Example: after two characters are typed, the
     * watcher tracks box 3, so turning the mode on disables boxes 1, 2 and 4.
     */
    fun setForceInputOneByOne(isForceInputOneByOne: Boolean) {
        mIsForceInputOneByOne = isForceInputOneByOne
        val waitingEditText = textWatcher.editTextReference?.get()
        verifyCodeInputViewEtText1?.isEnabled = !isForceInputOneByOne || verifyCodeInputViewEtText1 == waitingEditText
        verifyCodeInputViewEtText2?.isEnabled = !isForceInputOneByOne || verifyCodeInputViewEtText2 == waitingEditText
        verifyCodeInputViewEtText3?.isEnabled = !isForceInputOneByOne || verifyCodeInputViewEtText3 == waitingEditText
        verifyCodeInputViewEtText4?.isEnabled = !isForceInputOneByOne || verifyCodeInputViewEtText4 == waitingEditText
    }

    /**
     * 初始化 UI
     */
    private fun init(context: Context?) {
        if (context != null) {
            // Inflates into this layout with attachToRoot true, so the four boxes become children
            // of this view and can be found with findViewById.
            LayoutInflater.from(context).inflate(R.layout.widget_verify_code_input_layout, this, true)
            verifyCodeInputViewEtText1 = findViewById<BaseEditText>(R.id.verifyCodeInputView_et_text1)
            verifyCodeInputViewEtText2 = findViewById<BaseEditText>(R.id.verifyCodeInputView_et_text2)
            verifyCodeInputViewEtText3 = findViewById<BaseEditText>(R.id.verifyCodeInputView_et_text3)
            verifyCodeInputViewEtText4 = findViewById<BaseEditText>(R.id.verifyCodeInputView_et_text4)
            // The delete key is consumed for both down and up events, but only the down event
            // clears a box, so one press moves back one box instead of two.
            val onKeyListener = OnKeyListener { v: View, keyCode: Int, event: KeyEvent? ->
                var result = false
                if (KeyEvent.KEYCODE_DEL == keyCode && v is BaseEditText) {
                    if (event != null && KeyEvent.ACTION_DOWN == event.action) onDeleteKeyDown(v)
                    result = true
                }
                result
            }
            if (verifyCodeInputViewEtText1 != null) {
                // Box 1 is tracked and watched from the start, and it requests focus so typing
                // begins there.
                textWatcher.editTextReference = WeakReference<BaseEditText>(verifyCodeInputViewEtText1)
                verifyCodeInputViewEtText1!!.removeTextChangedListener(textWatcher)
                verifyCodeInputViewEtText1!!.addTextChangedListener(textWatcher)
                verifyCodeInputViewEtText1!!.onFocusChangeListener = focusChangeListener
                verifyCodeInputViewEtText1!!.requestFocus()
                verifyCodeInputViewEtText1!!.setOnKeyListener(onKeyListener)
                if (mIsForceInputOneByOne) {
                    verifyCodeInputViewEtText1!!.isEnabled = true
                }
                verifyCodeInputViewEtText1!!.setContextMenuListener(contextMenuListener)
            }
            if (verifyCodeInputViewEtText2 != null) {
                verifyCodeInputViewEtText2!!.onFocusChangeListener = focusChangeListener
                verifyCodeInputViewEtText2!!.setOnKeyListener(onKeyListener)
                if (mIsForceInputOneByOne) {
                    verifyCodeInputViewEtText2!!.isEnabled = false
                }
                verifyCodeInputViewEtText2!!.setContextMenuListener(contextMenuListener)
            }
            if (verifyCodeInputViewEtText3 != null) {
                verifyCodeInputViewEtText3!!.onFocusChangeListener = focusChangeListener
                verifyCodeInputViewEtText3!!.setOnKeyListener(onKeyListener)
                if (mIsForceInputOneByOne) {
                    verifyCodeInputViewEtText3!!.isEnabled = false
                }
                verifyCodeInputViewEtText3!!.setContextMenuListener(contextMenuListener)
            }
            if (verifyCodeInputViewEtText4 != null) {
                verifyCodeInputViewEtText4!!.onFocusChangeListener = focusChangeListener
                verifyCodeInputViewEtText4!!.setOnKeyListener(onKeyListener)
                if (mIsForceInputOneByOne) {
                    verifyCodeInputViewEtText4!!.isEnabled = false
                }
                verifyCodeInputViewEtText4!!.setContextMenuListener(contextMenuListener)
            }
        }
    }

    /**
     * Handles a delete press on a box: it clears that box and moves tracking, focus and the caret
     * to the previous box. Box 1 has no previous box, so it is only cleared and keeps the watcher.
     * If the pressed box was already empty, the previous box is cleared too: with boxes
     * "1","2","","" and delete pressed in box 3, box 3 stays empty and box 2 becomes empty,
     * leaving focus on box 2.
     */
    private fun onDeleteKeyDown(editText: BaseEditText?) {
        if (editText != null) {
            var newFocusEditText: BaseEditText? = null
            val editable = editText.text
            // The length is captured before clearing, because it decides below whether the
            // previous box also gets cleared.
            val charLength = editable?.length ?: 0
            // The watcher is still attached here, so clearing notifies outTextWatcher with the new
            // joined text and unselects this box.
            editText.setText(null)
            if (editText != verifyCodeInputViewEtText1) {
                // Box 1 keeps the watcher, since it is the first box and nothing earlier can take
                // over tracking.
                editText.removeTextChangedListener(textWatcher)
                textWatcher.editTextReference?.clear()
            }
            if (editText == verifyCodeInputViewEtText2) { // 清除第二个输入框后，焦点控制到前一个输入框
                newFocusEditText = verifyCodeInputViewEtText1
                if (mIsForceInputOneByOne) {
                    if (newFocusEditText != null) {
                        // In force mode the previous box is enabled before it requests focus,
                        // since a disabled view cannot take focus; the pressed box is disabled
                        // only afterwards.
                        newFocusEditText!!.isEnabled = true
                    }
                    verifyCodeInputViewEtText1?.setSelection(if (verifyCodeInputViewEtText1 != null) verifyCodeInputViewEtText1!!.selectionEnd else 0)
                    verifyCodeInputViewEtText1?.requestFocus()
                    editText.isEnabled = false
                } else {
                    verifyCodeInputViewEtText1?.setSelection(if (verifyCodeInputViewEtText1 != null) verifyCodeInputViewEtText1!!.selectionEnd else 0)
                    verifyCodeInputViewEtText1?.requestFocus()
                }
            } else if (editText == verifyCodeInputViewEtText3) { // 清除第三个输入框后，焦点控制到前一个输入框
                newFocusEditText = verifyCodeInputViewEtText2
                if (mIsForceInputOneByOne) {
                    if (newFocusEditText != null) {
                        newFocusEditText!!.isEnabled = true
                    }
                    verifyCodeInputViewEtText2?.setSelection(if (verifyCodeInputViewEtText2 != null) verifyCodeInputViewEtText2!!.selectionEnd else 0)
                    verifyCodeInputViewEtText2?.requestFocus()
                    editText.isEnabled = false
                } else {
                    verifyCodeInputViewEtText2?.setSelection(if (verifyCodeInputViewEtText2 != null) verifyCodeInputViewEtText2!!.selectionEnd else 0)
                    verifyCodeInputViewEtText2?.requestFocus()
                }
            } else if (editText == verifyCodeInputViewEtText4) { // 清除第四个输入框后，焦点控制到前一个输入框
                newFocusEditText = verifyCodeInputViewEtText3
                if (mIsForceInputOneByOne) {
                    if (newFocusEditText != null) {
                        newFocusEditText!!.isEnabled = true
                    }
                    verifyCodeInputViewEtText3?.setSelection(if (verifyCodeInputViewEtText3 != null) verifyCodeInputViewEtText3!!.selectionEnd else 0)
                    verifyCodeInputViewEtText3?.requestFocus()
                    editText.isEnabled = false
                } else {
                    verifyCodeInputViewEtText3?.setSelection(if (verifyCodeInputViewEtText3 != null) verifyCodeInputViewEtText3!!.selectionEnd else 0)
                    verifyCodeInputViewEtText3?.requestFocus()
                }
            }
            // Rebinds the shared watcher to the box that received focus; this runs after
            // requestFocus, so the result does not rest on the order in which the focus listener
            // fired.
            if (newFocusEditText != null) {
                textWatcher.editTextReference = WeakReference<BaseEditText>(newFocusEditText)
                newFocusEditText!!.removeTextChangedListener(textWatcher)
                newFocusEditText!!.addTextChangedListener(textWatcher)
                if (onSubViewFocusChangeListener != null) onSubViewFocusChangeListener!!.onSubViewFocusChanged(true, newFocusEditText)
                // Runs only when the pressed box was empty; the watcher is attached by then, so
                // this clear also unselects the previous box and updates outTextWatcher.
                if (charLength <= 0) {
                    newFocusEditText!!.setText(null)
                }
            }
        }
    }

    fun setInputCompleteListener(listener: InputCompleteListener?) {
        onInputCompleteListener = listener
    }

    /**
     * Passing null, or calling with no argument, detaches the external watcher.
     */
    fun setTextChangedListener(watcher: TextWatcher? = null) {
        outTextWatcher = watcher
    }

    /**
     * Empties all four boxes, unselects them, returns tracking and focus to box 1, and in force
     * mode enables only box 1.
     */
    fun resetCode() {
        val cacheListener = outTextWatcher
        // Clearing four boxes would fire several partial afterTextChanged calls; with the external
        // watcher parked, it instead gets a single afterTextChanged(null) once the reset is done.
        outTextWatcher = null // 重置过程中不触发outTextWatcher.afterTextChanged回调
        if (verifyCodeInputViewEtText1 != null) verifyCodeInputViewEtText1!!.setText(null)
        if (verifyCodeInputViewEtText2 != null) verifyCodeInputViewEtText2!!.setText(null)
        if (verifyCodeInputViewEtText3 != null) verifyCodeInputViewEtText3!!.setText(null)
        if (verifyCodeInputViewEtText4 != null) verifyCodeInputViewEtText4!!.setText(null)
        if (verifyCodeInputViewEtText1 != null) verifyCodeInputViewEtText1!!.isSelected = false
        if (verifyCodeInputViewEtText2 != null) verifyCodeInputViewEtText2!!.isSelected = false
        if (verifyCodeInputViewEtText3 != null) verifyCodeInputViewEtText3!!.isSelected = false
        if (verifyCodeInputViewEtText4 != null) verifyCodeInputViewEtText4!!.isSelected = false
        if (mIsForceInputOneByOne) {
            if (verifyCodeInputViewEtText1 != null) verifyCodeInputViewEtText1!!.isEnabled = true
            if (verifyCodeInputViewEtText2 != null) verifyCodeInputViewEtText2!!.isEnabled = false
            if (verifyCodeInputViewEtText3 != null) verifyCodeInputViewEtText3!!.isEnabled = false
            if (verifyCodeInputViewEtText4 != null) verifyCodeInputViewEtText4!!.isEnabled = false
        }
        // The watcher is detached from whatever box it was tracking before box 1 becomes the
        // tracked and watched box again.
        val oldSelectedEditText: BaseEditText? = textWatcher.editTextReference?.get()
        if (oldSelectedEditText != null) oldSelectedEditText.removeTextChangedListener(textWatcher)
        textWatcher.editTextReference?.clear()
        textWatcher.editTextReference = WeakReference<BaseEditText>(verifyCodeInputViewEtText1)
        if (verifyCodeInputViewEtText1 != null) verifyCodeInputViewEtText1!!.removeTextChangedListener(textWatcher)
        if (verifyCodeInputViewEtText1 != null) verifyCodeInputViewEtText1!!.addTextChangedListener(textWatcher)
        if (verifyCodeInputViewEtText1 != null) verifyCodeInputViewEtText1!!.requestFocus()
        outTextWatcher = cacheListener
        if (outTextWatcher != null) outTextWatcher!!.afterTextChanged(null)
    }

    /**
     * Focus requested on this container is forwarded to the box currently waiting for input. The
     * super call runs only when no box is tracked.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // The tracked reference is weak, so a collected box falls through to the default focus
        // search.
        val needFocusViewReference = textWatcher.editTextReference
        if (needFocusViewReference != null) {
            val needFocusView = needFocusViewReference.get()
            if (needFocusView != null) {
                return needFocusView.requestFocus()
            }
        }
        return super.requestFocus(direction, previouslyFocusedRect)
    }

    /**
     * Returns the box currently awaiting input, or null when none is tracked or the reference was
     * cleared or collected.
     */
    fun getFocusableEdit(): BaseEditText? {
        var focusableEdit: BaseEditText? = null
        val editText1Reference = textWatcher.editTextReference
        if (editText1Reference != null) {
            focusableEdit = editText1Reference.get()
        }
        return focusableEdit
    }

    /**
     * When set, this container consumes touch events itself and reports each ACTION_DOWN to it.
     */
    private var subViewClickListener: TouchClickListener? = null

    fun setTouchClickListener(listener: TouchClickListener?) {
        subViewClickListener = listener
    }

    /**
     * Reports each ACTION_DOWN once: true if the point lies inside any box (checked 1 to 4,
     * stopping at the first hit), false otherwise. Returns true for every event while a listener
     * is set, so this view keeps receiving the gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (subViewClickListener != null) {
            if (event != null) {
                val isActionDown = MotionEvent.ACTION_DOWN == event.action
                val x = event.x.toInt()
                val y = event.y.toInt()
                var isFindTouchEditText = false
                if (verifyCodeInputViewEtText1 != null && isTouchOnChildView(verifyCodeInputViewEtText1, x, y)) {
                    isFindTouchEditText = true
                    if (isActionDown) {
                        subViewClickListener!!.onTouchClick(true)
                    }
                }
                if (!isFindTouchEditText && verifyCodeInputViewEtText2 != null && isTouchOnChildView(verifyCodeInputViewEtText2, x, y)) {
                    isFindTouchEditText = true
                    if (isActionDown) {
                        subViewClickListener!!.onTouchClick(true)
                    }
                }
                if (!isFindTouchEditText && verifyCodeInputViewEtText3 != null && isTouchOnChildView(verifyCodeInputViewEtText3, x, y)) {
                    isFindTouchEditText = true
                    if (isActionDown) {
                        subViewClickListener!!.onTouchClick(true)
                    }
                }
                if (!isFindTouchEditText && verifyCodeInputViewEtText4 != null && isTouchOnChildView(verifyCodeInputViewEtText4, x, y)) {
                    isFindTouchEditText = true
                    if (isActionDown) {
                        subViewClickListener!!.onTouchClick(true)
                    }
                }
                if (!isFindTouchEditText && isActionDown) {
                    subViewClickListener!!.onTouchClick(false)
                }
            }
            true
        } else super.onTouchEvent(event)
    }

    /**
     * Never intercepts beyond the default result; it only forwards the event to onTouchEvent when
     * the default would intercept or when the touch lands on a disabled box, because a disabled
     * but clickable child consumes the touch without acting on it, so this container would not
     * otherwise see that tap.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val result = super.onInterceptTouchEvent(ev)
        if (subViewClickListener != null) {
            // A null event maps to point (0, 0), which can still fall inside the first box's
            // bounds.
            val x = ev?.x?.toInt() ?: 0
            val y = ev?.y?.toInt() ?: 0
            // 已拦截或点在不可用的输入框上时，自行处理触摸事件
            if (result
                || (isTouchOnChildView(verifyCodeInputViewEtText1, x, y) && verifyCodeInputViewEtText1?.isEnabled == false)
                || (isTouchOnChildView(verifyCodeInputViewEtText2, x, y) && verifyCodeInputViewEtText2?.isEnabled == false)
                || (isTouchOnChildView(verifyCodeInputViewEtText3, x, y) && verifyCodeInputViewEtText3?.isEnabled == false)
                || (isTouchOnChildView(verifyCodeInputViewEtText4, x, y) && verifyCodeInputViewEtText4?.isEnabled == false)
            ) {
                onTouchEvent(ev)
            }
        }
        return result
    }

    /**
     * Bounds are inclusive on all sides and are in this view's coordinates, the same space as the
     * event's x and y here. A null child is never hit.
     */
    private fun isTouchOnChildView(child: View?, x: Int, y: Int): Boolean {
        return (child != null && child.left <= x && child.right >= x && child.top <= y && child.bottom >= y)
    }

    /**
     * Fills all four boxes from a four-character numeric code and returns true, or returns null
     * with the boxes untouched when the text is null, not exactly four characters long, or fails
     * to parse as an integer. Boxes 1 to 3 are filled with the watcher detached, so no
     * intermediate callbacks fire; box 4 is filled with the watcher attached, so that single
     * change reports the full code. Example: "0427" puts "0", "4", "2" and "7" into boxes 1 to 4
     * and reports "0427" as complete.
     */
    fun autofillCode(verifyCode: CharSequence?, touchEditText: BaseEditText? = null): Boolean? {
        var result: Boolean? = null
        if (verifyCode != null && verifyCode.isNotEmpty() && verifyCode.length == 4) {
            val codeStr = verifyCode.subSequence(0, 4).toString()
            try {
                // Parsing only serves as a check that all four characters form an integer; the
                // parsed value is discarded.
                codeStr.toInt() // 非数字时抛出异常，不进行填充
                textWatcher.editTextReference?.clear()
                if (verifyCodeInputViewEtText1 != null) {
                    verifyCodeInputViewEtText1!!.removeTextChangedListener(textWatcher)
                    verifyCodeInputViewEtText1!!.setText(codeStr.subSequence(0, 1), TextView.BufferType.NORMAL)
                    if (mIsForceInputOneByOne) {
                        // The box that triggered the paste is disabled on a posted message instead
                        // of at once, so that box finishes handling the current paste action
                        // before becoming disabled.
                        if (touchEditText == verifyCodeInputViewEtText1) {
                            verifyCodeInputViewEtText1!!.post {
                                verifyCodeInputViewEtText1!!.isEnabled = false
                            }
                        } else {
                            verifyCodeInputViewEtText1!!.isEnabled = false
                        }
                    }
                    verifyCodeInputViewEtText1!!.isSelected = !verifyCodeInputViewEtText1!!.text.isNullOrEmpty()
                }
                // charCount is the index of the next character to place; it advances only past
                // boxes that exist, so a missing box does not leave a gap in the code.
                var charCount = if (verifyCodeInputViewEtText1 != null) 1 else 0
                if (verifyCodeInputViewEtText2 != null) {
                    verifyCodeInputViewEtText2!!.removeTextChangedListener(textWatcher)
                    verifyCodeInputViewEtText2!!.setText(codeStr.subSequence(charCount, charCount + 1), TextView.BufferType.NORMAL)
                    if (mIsForceInputOneByOne) {
                        if (touchEditText == verifyCodeInputViewEtText2) {
                            verifyCodeInputViewEtText2!!.post {
                                verifyCodeInputViewEtText2!!.isEnabled = false
                            }
                        } else {
                            verifyCodeInputViewEtText2!!.isEnabled = false
                        }
                    }
                    verifyCodeInputViewEtText2!!.isSelected = !verifyCodeInputViewEtText2!!.text.isNullOrEmpty()
                    charCount += 1
                }
                if (verifyCodeInputViewEtText3 != null) {
                    verifyCodeInputViewEtText3!!.removeTextChangedListener(textWatcher)
                    verifyCodeInputViewEtText3!!.setText(codeStr.subSequence(charCount, charCount + 1), TextView.BufferType.NORMAL)
                    if (mIsForceInputOneByOne) {
                        if (touchEditText == verifyCodeInputViewEtText3) {
                            verifyCodeInputViewEtText3!!.post {
                                verifyCodeInputViewEtText3!!.isEnabled = false
                            }
                        } else {
                            verifyCodeInputViewEtText3!!.isEnabled = false
                        }
                    }
                    verifyCodeInputViewEtText3!!.isSelected = !verifyCodeInputViewEtText3!!.text.isNullOrEmpty()
                    charCount += 1
                }
                if (verifyCodeInputViewEtText4 != null) {
                    verifyCodeInputViewEtText4!!.removeTextChangedListener(textWatcher)
                    // Box 4 becomes the tracked box before its text is set, so afterTextChanged
                    // takes its fourth-box branch and calls onInputComplete.
                    textWatcher.editTextReference = WeakReference<BaseEditText>(verifyCodeInputViewEtText4)
                    if (mIsForceInputOneByOne) {
                        if (touchEditText == verifyCodeInputViewEtText4) {
                            verifyCodeInputViewEtText4!!.post {
                                verifyCodeInputViewEtText4!!.isEnabled = false
                            }
                        } else {
                            verifyCodeInputViewEtText4!!.isEnabled = false
                        }
                    }
                    verifyCodeInputViewEtText4!!.addTextChangedListener(textWatcher)
                    verifyCodeInputViewEtText4!!.setText(codeStr.subSequence(charCount, charCount + 1), TextView.BufferType.NORMAL)
                    verifyCodeInputViewEtText4!!.isSelected = !verifyCodeInputViewEtText4!!.text.isNullOrEmpty()
                }
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 验证码输入满后的回调接口
     */
    interface InputCompleteListener {
        /**
         * Called with the trimmed four-character code once the fourth box receives a character and
         * the joined text is exactly four characters long.
         */
        fun onInputComplete(verifyCode: String?)
    }

    /**
     * 4个输入框焦点变化监听器
     */
    @Deprecated("3.2.40 产品需求调整,手机登录流程,验证码.已不需要该接口实现")
    interface OnSubViewFocusChangeListener {
        /**
         * hasFocus is true when a box gains focus and false only once all four boxes have lost it.
         */
        fun onSubViewFocusChanged(hasFocus: Boolean, focusView: BaseEditText?)
    }

    interface TouchClickListener {
        /**
         * true when the tap lands inside one of the four boxes, false for a tap elsewhere in this
         * view.
         */
        fun onTouchClick(isClickFromInputEditText: Boolean)
    }

    inner class InnerTextWatcher : TextWatcher {
        /**
         * Weak so that a stale reference cannot keep a detached box alive; get() may return null
         * after collection or clear().
         */
        var editTextReference: WeakReference<BaseEditText>? = null

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            if (outTextWatcher != null) outTextWatcher!!.beforeTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (outTextWatcher != null) outTextWatcher!!.onTextChanged(s, start, before, count)
        }

        /**
         * Joins the text of all four boxes for the external watcher, marks the tracked box
         * selected when it holds a character, then advances: from box N it detaches from N, tracks
         * and watches N+1, and requests focus there. In force mode N+1 is enabled before focus
         * moves and N disabled afterwards. When the tracked box is box 4, no move happens; the
         * joined code is reported instead.
         */
        override fun afterTextChanged(s: Editable?) {
            // 获得全部输入的值，并在回调中返回
            val totalSb = StringBuilder()
            totalSb.append(if (verifyCodeInputViewEtText1 != null) verifyCodeInputViewEtText1!!.text else null)
            totalSb.append(if (verifyCodeInputViewEtText2 != null) verifyCodeInputViewEtText2!!.text else null)
            totalSb.append(if (verifyCodeInputViewEtText3 != null) verifyCodeInputViewEtText3!!.text else null)
            totalSb.append(if (verifyCodeInputViewEtText4 != null) verifyCodeInputViewEtText4!!.text else null)
            if (outTextWatcher != null) outTextWatcher!!.afterTextChanged(SpannableStringBuilder(totalSb))
            // 当选中的EditText中存在输入的内容时，则全部选中效果
            val charLength = s?.length ?: 0
            // The selected state follows the changed text's length, so clearing a box unselects it
            // and typing selects it.
            editTextReference?.get()?.isSelected = charLength > 0
            // Only a change that leaves text in the box moves forward; clearing a box, as the
            // delete handler does, keeps the current tracking.
            if (charLength > 0) { // 当前输入框添加到字符时，自动跳转到下一个输入框
                // 获得正在被编辑的输入框
                val editingEditText = editTextReference?.get()
                if (editingEditText != null) {
                    if (editingEditText == verifyCodeInputViewEtText1) {
                        if (verifyCodeInputViewEtText1 != null) verifyCodeInputViewEtText1!!.removeTextChangedListener(this)
                        // textWatcher and this are the same instance, so this clears the reference
                        // for the current box before a new one replaces it.
                        textWatcher.editTextReference?.clear()
                        editTextReference = WeakReference<BaseEditText>(verifyCodeInputViewEtText2)
                        if (mIsForceInputOneByOne) {
                            if (verifyCodeInputViewEtText2 != null) {
                                verifyCodeInputViewEtText2!!.isEnabled = true
                            }
                        }
                        if (verifyCodeInputViewEtText2 != null) verifyCodeInputViewEtText2!!.addTextChangedListener(this)
                        // This triggers focusChangeListener for the next box; it already matches
                        // editTextReference, so that listener only re-registers the watcher by
                        // removing and adding it.
                        if (verifyCodeInputViewEtText2 != null) verifyCodeInputViewEtText2!!.requestFocus()
                        if (mIsForceInputOneByOne) {
                            editingEditText.isEnabled = false
                        }
                    } else if (editingEditText == verifyCodeInputViewEtText2) {
                        if (verifyCodeInputViewEtText2 != null) verifyCodeInputViewEtText2!!.removeTextChangedListener(this)
                        textWatcher.editTextReference?.clear()
                        editTextReference = WeakReference<BaseEditText>(verifyCodeInputViewEtText3)
                        if (mIsForceInputOneByOne) {
                            if (verifyCodeInputViewEtText3 != null) {
                                verifyCodeInputViewEtText3!!.isEnabled = true
                            }
                        }
                        if (verifyCodeInputViewEtText3 != null) verifyCodeInputViewEtText3!!.addTextChangedListener(this)
                        if (verifyCodeInputViewEtText3 != null) verifyCodeInputViewEtText3!!.requestFocus()
                        if (mIsForceInputOneByOne) {
                            editingEditText.isEnabled = false
                        }
                    } else if (editingEditText == verifyCodeInputViewEtText3) {
                        if (verifyCodeInputViewEtText3 != null) verifyCodeInputViewEtText3!!.removeTextChangedListener(this)
                        textWatcher.editTextReference?.clear()
                        editTextReference = WeakReference<BaseEditText>(verifyCodeInputViewEtText4)
                        if (mIsForceInputOneByOne) {
                            if (verifyCodeInputViewEtText4 != null) {
                                verifyCodeInputViewEtText4!!.isEnabled = true
                            }
                        }
                        if (verifyCodeInputViewEtText4 != null) verifyCodeInputViewEtText4!!.addTextChangedListener(this)
                        if (verifyCodeInputViewEtText4 != null) verifyCodeInputViewEtText4!!.requestFocus()
                        if (mIsForceInputOneByOne) {
                            editingEditText.isEnabled = false
                        }
                    } else if (editingEditText == verifyCodeInputViewEtText4) { // 此时说明4个输入框都输入了字符
                        // The joined text is trimmed and must be exactly four characters, so
                        // completion is reported only when every box holds one character.
                        val verifyCode = totalSb.toString().trim()
                        if (verifyCode.length == 4) {
                            if (onInputCompleteListener != null) {
                                onInputCompleteListener!!.onInputComplete(verifyCode)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes paste actions from any box into autofillCode and returns its result: true when the
     * boxes were filled, null when the text was rejected or the clipboard held no plain text.
     */
    private val contextMenuListener = object : BaseEditText.IOnContextMenuListener {

        override fun onPastClick(editText: BaseEditText): Boolean? {
            // Only the first clip item with a plain-text MIME type is read; anything else returns
            // null without changing the boxes.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
            if (clipboard != null && clipboard is ClipboardManager) {
                if (clipboard.hasPrimaryClip()) {
                    val description: ClipDescription? = clipboard.primaryClipDescription
                    if (description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        val clipData: ClipData? = clipboard.primaryClip
                        if (clipData != null && clipData.itemCount > 0) {
                            val text = clipData.getItemAt(0).coerceToText(context).toString()
                            // Spaces are removed before the length check, so a copied "12 34"
                            // becomes "1234" and fills the four boxes, whereas "12-34" stays five
                            // characters and is rejected.
                            val clipNum = text.replace(" ", "")
                            return autofillCode(clipNum, editText)
                        }
                    }
                }
            }
            return null
        }

        // Text pasted through the soft keyboard is passed on as is, without removing spaces.
        override fun onSoftPastClick(editText: BaseEditText, pastString: CharSequence?): Boolean? {
            return autofillCode(pastString, editText)
        }
    }
}
