/*
 * Provides a search bar widget with an optional return icon, an input field with a search icon and
 * clear button, and an optional confirm button. The constructor reads XML attributes into the
 * m-prefixed fields, then initViews binds the child views and applies style, visibility and
 * events, and initPadding sizes the left padding. The visibility mode decides which of return and
 * confirm are shown, and the input mode decides whether a text watcher toggles the clear icon and
 * the confirm button's enabled state. Disabled text and color for the confirm button are
 * recomputed by changEnableText whenever text, enablement or configuration changes. The Style enum
 * holds the resource ids for the light and dark looks.
 */
package com.pelnoren.chunk.app.widget.edittext

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.party.R
import kotlin.math.roundToInt
import kotlin.properties.Delegates

/**
 * @description: 通用搜索框控件v1.0.0
 */
class DesignV100SearchBarView : LinearLayout {
    /**
     * These child views are assigned in initViews during construction; reading them before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var searchReturn: ImageView
    private lateinit var searchRoot: LinearLayout
    private lateinit var searchIcon: ImageView
    private lateinit var searchInput: EditText
    private lateinit var searchClear: ImageView
    private lateinit var searchConfirm: BaseTextView
    /**
     * The internal watcher made by initWatcherEvent, kept apart from mListeners so
     * removeDefTextChangedListener can detach it alone.
     */
    private var textWatcher: TextWatcher? = null

    companion object {
        /**
         * 隐藏关闭和搜索控件，只显示背景。所有mode通用。
         */
        const val VISIBLE_NONE = 0

        /**
         * 显示关闭按钮，不显示搜索按钮。所有mode通用。
         */
        const val VISIBLE_BACK = 1

        /**
         * 不显示关闭按钮，显示搜索按钮。所有mode通用。
         */
        const val VISIBLE_SEARCH = 2

        /**
         * 显示关闭按钮，显示搜索按钮。所有mode通用。
         */
        const val VISIBLE_BACK_SEARCH = 3

        /**
         * 不显示清除按钮。所有visible通用。
         */
        const val MODE_INPUT_NONE = 0

        /**
         * 显示清除按钮。所有visible通用。
         */
        const val MODE_INPUT_CLEAR = 1

        /**
         * 仅visible = [VISIBLE_SEARCH] | [VISIBLE_BACK_SEARCH]使用
         */
        const val MODE_INPUT_SEARCH = 2

        /**
         * 仅visible = [VISIBLE_SEARCH] | [VISIBLE_BACK_SEARCH]使用
         */
        const val MODE_INPUT_CLEAR_SEARCH = 3

        //亮色
        const val STYLE_LIGHT = 0

        //暗色
        const val STYLE_DARK = 1

        /**
         * Sentinel compared against mBackgroundAlpha and, after toFloat, against mEnableColor,
         * meaning no value was configured.
         */
        private const val NO_RES = -1f
    }

    /**
     * Renaming the property setter on the JVM keeps it from clashing with the explicit
     * setOnRightOperateClickListener function that has the same signature.
     */
    @set:JvmName("setOnRightOperateClickListenerProperty")
    var onRightOperateClickListener: OnRightOperateClickListener? = null

    fun setOnRightOperateClickListener(listener: OnRightOperateClickListener?) { onRightOperateClickListener = listener }

    /**
     * 完成事件监听。
     */
    fun interface OnRightOperateClickListener {
        /**
         * isFromButton is true when the confirm button was clicked and false when the Enter key
         * fired the search.
         */
        fun onClicked(inputText: String, isFromButton: Boolean)
    }

    /**
     * 左侧返回点击事件监听
     */
    interface OnBackClickListener {
        fun onClicked()
    }

    var onReturnClickListener: OnBackClickListener? = null

    /**
     * 清除点击监听
     */
    var onClearClickListener: OnBackClickListener? = null
    /**
     * -1 means not yet resolved; initStyle then fills it from the current style once, so later
     * setStyle calls keep the first resolved background color.
     */
    private var mBackgroundColor: Int = -1
    /**
     * Stays NO_RES unless set by XML or changeBackgroundAlpha; while NO_RES, initStyle uses the
     * color without changing its alpha.
     */
    private var mBackgroundAlpha = NO_RES
    /**
     * Holds only watchers added through addTextChangedListener, so they can be detached together
     * on removeAllTextChangListener or detach.
     */
    private val mListeners: MutableList<TextWatcher> by lazy { arrayListOf() }
    /**
     * Set only in initPadding; Delegates.notNull throws IllegalStateException if it is read
     * earlier.
     */
    private var defPaddingLeft: Int by Delegates.notNull()

    /*提示语，可自定义*/
    private var mHint: String = ""

    /*完成文案，可自定义*/
    private var mConfirmText: String? = ""

    /*底部左侧左侧返回按钮/右侧动作完成按钮弹出模式。仅{@link VISIBLE_NONE},{@link VISIBLE_BACK},{@link VISIBLE_SEARCH},{@link VISIBLE_BACK_SEARCH}*/
    private var mVisibilityMode: Int = 0

    /*清除按钮/完成按钮的输入框模式，仅{@link MODE_INPUT_NONE}，{@link MODE_INPUT_CLEAR},{@link MODE_INPUT_SEARCH}*/
    private var mInputMode: Int = 0

    /*完成按钮禁用时文案，默认为空*/
    private var mEnableText: String = ""
    /**
     * -1 means no disabled color, which makes changEnableText leave the confirm text color alone.
     */
    private var mEnableColor: Int = 0

    /*是否可输入*/
    private var mCanInput: Boolean = false

    /*是否可为空搜索*/
    private var mCanEmptySearch: Boolean = false

    /*返回按钮是否可点击*/
    private var mReturnEnable: Boolean = false

    /*样式*/
    private var mStyle: Style = Style.Light

    /*不可输入时，点击背景事件*/
    fun setEditBgClick(l: OnClickListener) {
        // Background clicks are only wired while input is disabled; calling this after input is
        // enabled does nothing.
        if (!mCanInput) {
            searchRoot.setOnClickListener(l)
            searchInput.setOnClickListener(l)
        }
    }

    /**
     * 设置是否可输入。
     */
    fun setCanInput(canInput: Boolean) {
        mCanInput = canInput
        // Only enablement changes here; focusability was fixed from mCanInput in initViews.
        searchInput.isEnabled = canInput
    }

    private fun initVisible() {
        // Any value outside 1 to 3 falls to the else branch and hides both buttons.
        when (mVisibilityMode) {
            VISIBLE_BACK -> {
                searchReturn.visibility = View.VISIBLE
                searchConfirm.visibility = View.GONE
            }
            VISIBLE_SEARCH -> {
                searchReturn.visibility = View.GONE
                searchConfirm.visibility = View.VISIBLE
            }
            VISIBLE_BACK_SEARCH -> {
                searchReturn.visibility = View.VISIBLE
                searchConfirm.visibility = View.VISIBLE
            }
            else -> {
                searchReturn.visibility = View.GONE
                searchConfirm.visibility = View.GONE
            }
        }
        // Enablement is recomputed after visibility because initConfirmEnable skips a hidden
        // confirm button.
        initConfirmEnable()
    }

    private fun initConfirmEnable() {
        // Example: with mCanEmptySearch false, MODE_INPUT_SEARCH and empty input, the confirm
        // button becomes disabled; with MODE_INPUT_CLEAR it stays enabled.
        if (View.VISIBLE == searchConfirm.visibility) {
            searchConfirm.isEnabled = if (mCanEmptySearch) {
                true
            } else {
                when (mInputMode) {
                    MODE_INPUT_SEARCH, MODE_INPUT_CLEAR_SEARCH -> searchInput.text.isNotEmpty()
                    else -> true
                }
            }
        }
    }

    /**
     * 样式：默认亮色{@link STYLE_LIGHT}，{@link STYLE_DARK}.
     */
    fun setStyle(style: Int) {
        // Same id is a no-op; an unknown id resolves to Light through lookForStyleId.
        if (mStyle.styleId != style) {
            mStyle = Style.lookForStyleId(style)
            initStyle()
        }
    }

    /*
    *   输入框文本
    * */
    fun getInputText(): String? {
        return searchInput.text?.toString()
    }

    /**
     * @param 设置底部按钮[VISIBLE_NONE]/[VISIBLE_BACK]/[VISIBLE_SEARCH]/[VISIBLE_BACK_SEARCH]
     */
    fun setVisibleMode(mode: Int) {
        // Padding is not recomputed here, so the left padding chosen by initPadding at
        // construction stays.
        if (mVisibilityMode != mode) {
            mVisibilityMode = mode
            initVisible()
        }
    }

    /**
     * @param 设置输入框模式：[MODE_INPUT_CLEAR]/[MODE_INPUT_SEARCH]
     */
    fun setInputMode(mode: Int) {
        // A mode change recomputes enablement before rebuilding the internal watcher and focus
        // listener.
        if (mInputMode != mode) {
            mInputMode = mode
            initConfirmEnable()
            initWatcherEvent()
        }
    }

    /**
     * 设置hint
     */
    fun setHint(hint: CharSequence) {
        searchInput.hint = hint
    }

    /**
     * 设置搜索按钮文字
     */
    fun setConfirmText(text: String) {
        mConfirmText = text
        // With a disabled text configured, changEnableText decides between the confirm text and
        // the disabled text.
        if (mEnableText.isEmpty()) {
            searchConfirm.text = mConfirmText
        } else {
            changEnableText()
        }
    }

    /**
     * @param lightColor 改变ConfirmTextColor
     * @parma darkColor 改变ConfirmTextColor
     */
    fun setConfirmColor(lightColor: Int, darkColor: Int) {
        // These writes go to the enum constants, so the new confirm colors apply to every instance
        // of this view that uses those styles.
        Style.Light.confirmTextColorResId = lightColor
        Style.Dark.confirmTextColorResId = darkColor
        // Without a disabled color the style color is applied directly; otherwise changEnableText
        // picks by state.
        if (NO_RES == mEnableColor.toFloat()) {
            searchConfirm.setTextColor(
                ContextCompat.getColor(
                    context,
                    mStyle.confirmTextColorResId
                )
            )
        } else {
            changEnableText()
        }
    }

    /**
     * 禁用时显示/隐藏文本（仅当mode == [MODE_INPUT_SEARCH] | [MODE_INPUT_CLEAR_SEARCH] && visible == [VISIBLE_SEARCH] | [VISIBLE_BACK_SEARCH]）时可用
     *
     * @param enableText 禁用文案
     */
    fun setConfirmEnableText(enableText: String, enableColor: Int) {
        mEnableText = enableText
        mEnableColor = enableColor
        // An empty disabled text restores the confirm text here, because changEnableText only
        // writes text when mEnableText is not empty.
        if (enableText.isEmpty()) {
            searchConfirm.text = mConfirmText
        }
        changEnableText()
    }

    /*重置为最初状态*/
    fun resetConfirmEnableText() {
        mEnableText = ""
        // -1 equals NO_RES after toFloat, so changEnableText stops touching the text color.
        mEnableColor = -1
        searchConfirm.text = mConfirmText
        searchConfirm.setTextColor(
            ContextCompat.getColor(
                context,
                mStyle.confirmTextColorResId
            )
        )
    }

    /**
     * 清空焦点、隐藏软键盘使用
     */
    fun getInputWindowToken(): IBinder? {
        // Null while the view is not attached to a window.
        return searchInput.windowToken
    }

    fun setHint(resId: Int) {
        searchInput.setHint(resId)
    }

    private fun initStyle() {
        searchReturn.setImageResource(mStyle.returnDrawableResId)
        searchInput.setTextColor(ContextCompat.getColor(context, mStyle.editTextColorResId))
        searchInput.setHintTextColor(
            ContextCompat.getColor(
                context,
                mStyle.editHintTextColorResId
            )
        )
        // On Android 10 and later the cursor drawable follows the style; any Error thrown here is
        // caught so the remaining styling still runs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                searchInput.setTextCursorDrawable(
                    ContextCompat.getDrawable(context, mStyle.textCursorDrawable)
                )
            }
        } catch (error: Error) {
        }
        searchConfirm.setTextColor(
            ContextCompat.getColor(
                context,
                mStyle.confirmTextColorResId
            )
        )
        // An XML bgColor other than -1 is kept; otherwise the style's color is resolved once.
        if (-1 == mBackgroundColor) {
            mBackgroundColor = ContextCompat.getColor(context, mStyle.bgColorResId)
        }
        // Example: background 0xFFFFFFFF with alpha 0.5 becomes 0x80FFFFFF.
        setBackgroundColor(if (mBackgroundAlpha != NO_RES)
            getColorWithAlpha(
                mBackgroundColor,
                mBackgroundAlpha
            )
        else mBackgroundColor
        )
        searchRoot.setBackgroundResource(mStyle.editBackDrawableResId)
        searchClear.setImageResource(mStyle.clearIconDrawableResId)
        searchIcon.setImageResource(mStyle.searchIconDrawableResId)
    }

    /*仅对背景图透明度进行修改*/
    fun changeBackgroundAlpha(alpha: Float) {
        // Works on the stored mBackgroundColor, so repeated calls with different alphas do not
        // compound; an equal alpha is skipped.
        if (mBackgroundAlpha != alpha) {
            mBackgroundAlpha = alpha
            setBackgroundColor(getColorWithAlpha(mBackgroundColor, alpha))
        }
    }

    /**
     * Recorded in mListeners as well as the input so bulk removal can find it later.
     */
    fun addTextChangedListener(watcher: TextWatcher) {
        mListeners.add(watcher)
        searchInput.addTextChangedListener(watcher)
    }

    /*移除指定watcher*/
    fun removeTextChangedListener(watcher: TextWatcher) {
        // Only the first matching entry is removed, so a watcher added twice needs two calls.
        val index = mListeners.indexOf(watcher)
        if (index >= 0) {
            mListeners.removeAt(index)
            searchInput.removeTextChangedListener(watcher)
        }
    }

    /*移除默认watcher*/
    fun removeDefTextChangedListener() {
        textWatcher?.let {
            searchInput.removeTextChangedListener(it)
        }
    }

    /*移除所有添加的listener*/
    fun removeAllTextChangListener() {
        mListeners.forEach {
            searchInput.removeTextChangedListener(it)
        }
        mListeners.clear()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Watchers are not re-added on reattach; callers must add them again.
        removeAllTextChangListener()
        removeDefTextChangedListener()
    }

    fun setAfterInputChanged() {
        // isEmp is true when the input has text, and visi follows it: VISIBLE with text, GONE
        // without.
        val isEmp = !searchInput.text.isNullOrEmpty()
        val visi = if (isEmp) {
            View.VISIBLE
        } else {
            View.GONE
        }
        when (mInputMode) {
            MODE_INPUT_NONE -> {
            }
            MODE_INPUT_CLEAR -> {
                searchClear.visibility = visi
            }
            MODE_INPUT_SEARCH -> {
                changConfirmEnable(isEmp)
            }
            MODE_INPUT_CLEAR_SEARCH -> {
                changConfirmEnable(isEmp)
                searchClear.visibility = visi
            }
        }
        // After enablement may have changed, the confirm text and color are refreshed to match.
        if (View.VISIBLE == searchConfirm.visibility) {
            changEnableText()
        }
    }

    private fun changConfirmEnable(state: Boolean) {
        // With empty search allowed the button stays enabled regardless of input.
        if (!mCanEmptySearch) {
            searchConfirm.isEnabled = state
        } else {
            searchConfirm.isEnabled = true
        }
    }

    private fun initWatcherEvent() {
        // MODE_INPUT_NONE detaches the internal watcher, so the clear icon and enablement no
        // longer follow typing.
        if (MODE_INPUT_NONE == mInputMode) {
            textWatcher?.apply {
                searchInput.removeTextChangedListener(this)
            }
            changEnableText()
        } else {
            changEnableText()
            // A new watcher is made and attached each time this branch runs; afterTextChanged
            // routes every edit to setAfterInputChanged.
            textWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    setAfterInputChanged()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            }
            searchInput.addTextChangedListener(textWatcher)
            // Closes the soft keyboard when the input loses focus; setInputFocusChangeListener
            // replaces this behavior.
            searchInput.onFocusChangeListener =
                OnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        SoftKeyboardUtils.closeSoftKeyBoard(searchInput)
                    }
                }
        }
    }

    fun hideKeyboard() {
        // The safe cast and null-safe call mean nothing happens if the service is unavailable.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(getInputWindowToken(), 0)
    }

    /**
     * 隐藏软键盘并清除焦点。
     */
    fun hideKeyboardAndClearFocus() {
        hideKeyboard()
        searchInput.clearFocus()
    }

    fun setInputFocusChangeListener(l: OnFocusChangeListener?) {
        searchInput.onFocusChangeListener = l
    }

    /**
     * JvmOverloads generates both the one-argument and the two-argument constructors, the latter
     * used by XML inflation.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The layout is inflated before any findViewById in initViews, which depends on these
        // children existing.
        LayoutInflater.from(context)
            .inflate(R.layout.include_design100_search_bar_view, this, true)
        // All attributes are read before recycle, after which the array must not be used.
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.DesignV100SearchBarView
        )
        mHint = array.getString(R.styleable.DesignV100SearchBarView_view_dv100_sbv_hint) ?: ""
        mConfirmText = array.getString(R.styleable.DesignV100SearchBarView_view_dv100_sbv_confirm)
        // Missing or empty confirm text falls back to the common search string.
        if (mConfirmText.isNullOrEmpty()) {
            mConfirmText = resources.getString(R.string.common_search)
        }
        mVisibilityMode = array.getInteger(
            R.styleable.DesignV100SearchBarView_view_dv100_sbv_visibility,
            VISIBLE_NONE
        )
        mInputMode = array.getInteger(
            R.styleable.DesignV100SearchBarView_view_dv100_sbv_input,
            MODE_INPUT_NONE
        )
        mBackgroundColor =
            array.getColor(R.styleable.DesignV100SearchBarView_view_dv100_sbv_bgColor, -1)
        mEnableText =
            array.getString(R.styleable.DesignV100SearchBarView_view_dv100_sbv_confirmEnableText)
                ?: ""
        mEnableColor =
            array.getColor(R.styleable.DesignV100SearchBarView_view_dv100_sbv_confirmEnableTextColor, -1)
        // Default -1f equals NO_RES, meaning the background alpha is left unchanged.
        mBackgroundAlpha = array.getFloat(R.styleable.DesignV100SearchBarView_view_dv100_sbv_bgAlpha, -1f)
        mCanInput = array.getBoolean(R.styleable.DesignV100SearchBarView_view_dv100_sbv_canInput, true)
        mCanEmptySearch = array.getBoolean(
            R.styleable.DesignV100SearchBarView_view_dv100_sbv_canEmptySearch, false)
        mReturnEnable =
            array.getBoolean(R.styleable.DesignV100SearchBarView_view_dv100_sbv_returnEnable, true)
        val style =
            array.getInteger(R.styleable.DesignV100SearchBarView_view_dv100_sbv_style, Style.Light.styleId)
        array.recycle()
        // Style is resolved before initViews because initStyle reads it.
        mStyle = Style.lookForStyleId(style)
        initViews()
        // Runs after initViews so the return icon's visibility is already set by initVisible.
        initPadding()
    }

    private fun initViews() {
        searchReturn = findViewById(R.id.search_return)
        searchRoot = findViewById(R.id.search_root)
        searchIcon = findViewById(R.id.search_icon)
        searchInput = findViewById(R.id.search_input)
        searchClear = findViewById(R.id.search_clear)
        searchConfirm = findViewById(R.id.search_confirm)

        searchReturn.isEnabled = mReturnEnable
        searchInput.hint = mHint
        searchConfirm.text = mConfirmText
        // Focusability is fixed here from the XML canInput value; setCanInput later changes only
        // enablement.
        searchInput.isFocusable = mCanInput
        searchInput.isFocusableInTouchMode = mCanInput
        if (mCanInput) {
            searchInput.requestFocus()
        }
        // Order matters: style first, then visibility (which sets confirm enablement), then
        // events, which call changEnableText against that enablement.
        initStyle()
        initVisible()
        initEvent()
    }

    fun setInputAlpha(alpha: Float) {
        searchRoot.alpha = alpha
    }

    fun getInputView(): EditText {
        return searchInput
    }

    fun getConfirmView(): TextView {
        return searchConfirm
    }

    fun getClearView(): ImageView {
        return searchClear
    }

    fun setInputText(source: String?) {
        // Replacing the text fires the attached watchers, so the clear icon and confirm state
        // update as if typed.
        searchInput.text = Editable.Factory.getInstance().newEditable(source ?: "")
    }

    fun setInputHint(source: String?) {
        searchInput.setHint(Editable.Factory.getInstance().newEditable(source ?: ""))
    }

    fun setOnEditorActionListener(onEditorActionListener: TextView.OnEditorActionListener) {
        searchInput.setOnEditorActionListener(onEditorActionListener)
    }

    private fun initEvent() {
        // Any Enter event is consumed, but the search fires only on key up, so one press triggers
        // it once.
        searchInput.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                onConfirmClick(false)
            }
            KeyEvent.KEYCODE_ENTER == keyCode
        }
        //初始化watcher
        initWatcherEvent()
        val listener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (null == v) {
                    return
                }
                when (v.id) {
                    R.id.search_return -> {
                        // With no return listener, the back action goes to the hosting Activity if
                        // the context is one; otherwise nothing happens.
                        onReturnClickListener?.apply {
                            onClicked()
                        } ?: (context as? Activity)?.onBackPressed()
                    }
                    R.id.search_clear -> {
                        // A clear listener replaces the default clearing, so it must clear the
                        // text itself if needed.
                        onClearClickListener?.apply {
                            onClicked()
                        } ?: run {
                            searchInput.setText("")
                        }
                    }
                    R.id.search_confirm -> {
                        onConfirmClick(true)
                    }
                }
            }

        }
        searchReturn.setOnClickListener(listener)
        searchClear.setOnClickListener(listener)
        searchConfirm.setOnClickListener(listener)
    }

    private fun onConfirmClick(isFromButton: Boolean) {
        val text = searchInput.text.toString()
        // Empty input is ignored unless empty search is allowed; nothing happens without a
        // listener.
        if (mCanEmptySearch || text.isNotEmpty()) {
            onRightOperateClickListener?.apply {
                onClicked(text, isFromButton)

            }
        }
    }

    private fun initPadding() {
        defPaddingLeft =
            if (paddingStart == 0) resources.getDimension(R.dimen.design_space_32).toInt() else {
                paddingStart
            }
        // Left padding is applied only when the return icon is gone, since the icon otherwise
        // fills that space.
        setPadding(
            if (View.GONE == searchReturn.visibility) defPaddingLeft else 0,
            paddingTop,
            paddingEnd,
            paddingBottom
        )
    }

    private fun getColorWithAlpha(color: Int, alpha: Float): Int {
        // Alpha is scaled to 0 to 255 and clamped. Example: 0.5 gives 127.5, rounded to 128; 1.5
        // clamps to 255.
        val a = 0.coerceAtLeast(0xff.coerceAtMost((alpha * 255).roundToInt()))
        // Keeps the RGB bits and replaces the top byte with the computed alpha.
        return color and 0x00ffffff or (a shl 24)
    }

    var onExtConfirmClickListener: OnBaseClickListener? = null
        set(value) {
            // A non-null value replaces the internal click listener, so onConfirmClick and
            // onRightOperateClickListener no longer run from the button; null leaves the current
            // listener.
            field = value
            if (value != null) {
                searchConfirm.setOnClickListener(value)
            }
        }

    var onExtReturnClickListener: OnBaseClickListener? = null
        set(value) {
            // A non-null value replaces the internal listener, bypassing onReturnClickListener and
            // the Activity back fallback.
            field = value
            if (value != null) {
                searchReturn.setOnClickListener(value)
            }
        }

    private fun changEnableText() {
        // With empty search allowed, the text follows input emptiness; otherwise it follows the
        // button's enabled state. Example: mCanEmptySearch false and button disabled shows
        // mEnableText.
        if (mEnableText.isNotEmpty()) {
            if (mCanEmptySearch) {
                val inputText = searchInput.text
                searchConfirm.text = if (inputText.isNullOrEmpty()) {
                    mEnableText
                } else {
                    mConfirmText
                }
            } else {
                searchConfirm.text = if (searchConfirm.isEnabled) {
                    mConfirmText
                } else {
                    mEnableText
                }
            }
        }
        // The color uses the same rule as the text, with mEnableColor for the disabled look and
        // the style color otherwise.
        if (NO_RES != mEnableColor.toFloat()) {
            if (mCanEmptySearch) {
                val inputText = searchInput.text
                searchConfirm.setTextColor(
                    if (inputText.isNullOrEmpty()) ContextCompat.getColor(
                        context,
                        mEnableColor
                    ) else ContextCompat.getColor(context, mStyle.confirmTextColorResId)
                )
            } else {
                searchConfirm.setTextColor(
                    if (searchConfirm.isEnabled) ContextCompat.getColor(
                        context,
                        mStyle.confirmTextColorResId
                    ) else ContextCompat.getColor(context, mEnableColor)
                )
            }
        }
    }

    /**
     * Each constant bundles the resource ids for one look; confirmTextColorResId is a var so
     * setConfirmColor can change it for all views.
     */
    enum class Style(
        val styleId: Int,
        val bgColorResId: Int,
        val editTextColorResId: Int,
        val editHintTextColorResId: Int,
        var confirmTextColorResId: Int,
        val returnDrawableResId: Int,
        val editBackDrawableResId: Int,
        val clearIconDrawableResId: Int,
        val searchIconDrawableResId: Int,
        val textCursorDrawable: Int
    ) {
        Light(
            STYLE_LIGHT,
            R.color.white,
            R.color.design_80b,
            R.color.design_20b,
            R.color.design_80b,
            R.drawable.public_icn_return_80b_48,
            R.drawable.shape_designv100_search_light_bg,
            R.drawable.public_icn_close_80b2_36,
            R.drawable.public_icn_search_50b_48,
            R.drawable.shape_search_bar_light_cursor
        ),
        Dark(
            STYLE_DARK,
            R.color.design_d_5b,
            R.color.design_10b,
            R.color.design_d_20b,
            R.color.design_10b,
            R.drawable.public_icn_return_white_48,
            R.drawable.shape_designv100_search_dark_bg,
            R.drawable.public_icn_close_10b2_36,
            R.drawable.public_icn_search_d_50b_48,
            R.drawable.shape_search_bar_dark_cursor
        );

        companion object {
            /**
             * Scans every constant and falls back to Light when none matches; return@forEach only
             * skips to the next element, so with unique ids the single match is returned.
             */
            fun lookForStyleId(styleId: Int): Style {
                var style: Style = Light
                values().forEach {
                    if (it.styleId == styleId) {
                        style = it
                        return@forEach
                    }
                }
                return style
            }
        }
    }
}
