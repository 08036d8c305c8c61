/*
 * Extends the base lyric view with four optional layers chosen by `mode`: per-row selection,
 * character avatars with per-character text colors, voice-identification marks, and a dimmed
 * "locked" tail with an indicator bar. Three per-row modules hold that state. They are rebuilt,
 * sized to the sentence count, each time `onOriginalLyricChanged` runs, and the public record,
 * switch and replace methods change them and then schedule a redraw. While drawing, the base class
 * calls back for render mode, text colors and per-sentence decorations, and each override branches
 * on `mode`. In the selection preview, touches in the left icon strip toggle rows either by a
 * click or by dragging. `mSentences`, saved on each relayout, maps a touch Y to a sentence index.
 */
package com.pelnoren.chunk.app.lyric.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus.Mode.Companion.MODE_PREVIEW_CHARACTER
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus.Mode.Companion.MODE_PREVIEW_DUET
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus.Mode.Companion.MODE_PREVIEW_NORMAL
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus.Mode.Companion.MODE_PREVIEW_SELECT
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus.Mode.Companion.MODE_SINGING_CHORUS
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus.Mode.Companion.MODE_SINGING_DUET
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus.Mode.Companion.MODE_SINGING_DUET_JUST_USE_STRONG_TEXT_COLOR
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus.Mode.Companion.MODE_SINGING_IDENTIFY
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus.Mode.Companion.MODE_SINGING_NORMAL
import com.pelnoren.chunk.app.widget.mood.record.MoodRecordScoreBar.RoundedAvatarDrawable
import com.pelnoren.party.R
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Only the three-argument constructor reads XML attributes; the shorter ones pass null attrs and a
 * 0 style through to it.
 */
class LyricView3ExtendChorus : LyricView3 {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Kotlin runs the property initializers after the super constructor and before this body, so
     * initAttrs sees the declared defaults (mostly 0 or null) and uses them as fallbacks.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initAttrs(context, attrs, defStyleAttr)
    }

    /**
     * Tags Int properties that hold one of the constants below. Retention is runtime, but nothing
     * here checks that the value is in range.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Mode {
        companion object {
            /**
             * Values 0–3 are previews and 4–8 are singing modes. onProvideRenderMode gives the
             * duet preview render mode 2, passes every singing mode to the superclass, and gives
             * the other previews 0.
             */
            const val MODE_PREVIEW_NORMAL = 0
            const val MODE_PREVIEW_SELECT = 1
            const val MODE_PREVIEW_CHARACTER = 2
            const val MODE_PREVIEW_DUET = 3
            /**
             * 表演：普通歌词
             */
            const val MODE_SINGING_NORMAL = 4
            /**
             * Draws character avatars and colors used text by each row's character, like the
             * character and duet previews, but keeps the superclass render mode.
             */
            const val MODE_SINGING_CHORUS = 5
            /**
             * Draws the source avatar (or the default avatar) after the last line of every row
             * that recordVoiceIdentified has marked.
             */
            const val MODE_SINGING_IDENTIFY = 6
            /**
             * 表演：二重唱歌词
             */
            const val MODE_SINGING_DUET = 7
            /**
             * 表演：二重唱歌词，已唱歌词的颜色都使用强调色
             */
            const val MODE_SINGING_DUET_JUST_USE_STRONG_TEXT_COLOR = 8
        }
    }

    /**
     * Direction of the current drag in the selection preview. A change of this value is how a
     * reversal of the finger is detected.
     */
    @Retention(AnnotationRetention.RUNTIME)
    private annotation class FingerMoveState {
        companion object {
            /** 手指并没有移动 */
            const val FINGER_MOVE_NONE = 0
            /**
             * Finger moved toward larger Y since the previous event.
             */
            const val FINGER_MOVE_DOWN = 1
            /**
             * Finger moved toward smaller Y since the previous event.
             */
            const val FINGER_MOVE_UP = 2
        }
    }


    /**
     * The setter posts an invalidate even when the value is unchanged. postInvalidate may be
     * called off the UI thread.
     */
    @Mode
    var mode = 0
        set(value) {
            field = value;postInvalidate()
        }

    /**
     * 已经识别的标记
     */
    private var mLyricIdentityModule: LyricMarkModule? = null

    /**
     * 选中歌词的记录
     */
    private var mLyricSelectedModule: LyricMarkModule? = null

    //===========================================  纯选择时的绘制  ===========================================
    /**
     * 每行歌词被选中时候的绘制
     */
    private var mSourceSelectedDrawable: Drawable? = null

    /**
     * Drawn next to rows whose selection value is 2.
     */
    private var mDestinationSelectedDrawable: Drawable? = null

    /**
     * Drawn next to rows whose selection value is 3.
     */
    private var mChorusSelectedDrawable: Drawable? = null

    /**
     * 每行歌词没有被选中时的绘制drawable
     */
    private var mUnselectedDrawable: Drawable? = null

    /**
     * 选中框的大小，单位：px
     */
    private var mSelectDrawableSize = 0

    /**
     * 选中框距离控件起始位置的偏移量，单位：px
     */
    private var mSelectDrawableMarginStart = 0

    /**
     * 是否能够响应点击；移动超出点击误差或按下超过长按时间后失效
     */
    private var isAvailableClick = false

    /**
     * 手指首次按下时，是否在选择的范围区域内。否则不响应手指的其它事件
     */
    private var isTouchingSelectArea = false

    /**
     * 首次触摸时，x轴的坐标，单位：px
     */
    private var mTouchDownX = 0f

    /**
     * 首次触摸时，y轴的坐标，单位：px
     */
    private var mTouchDownY = 0f

    /**
     * 上一次触摸时，x轴的坐标,单位：px
     */
    private var mPreTouchX = 0f

    /**
     * 上一次触摸时，y轴的坐标,单位：px
     */
    private var mPreTouchY = 0f

    /**
     * 上次处理过的手指在Y轴移动的坐标；在手指并没有移动动作的时候，此数值用作检测移动距离；单位px
     */
    private var mPreFingerMoveStartY = 0f

    /**
     * 手指移动的状态，在手指触摸到移动之后反转状态时，可以判断手指移动方向开始改变（点击事件无效）
     */
    @FingerMoveState
    private var mFingerMoveState = 0

    /**
     * 已经处理的手指移动的开始索引和结束索引
     */
    private var fingerMoveProcessedStartIndex = -1
    /**
     * With the start index, this bounds the contiguous rows already toggled in the current drag
     * direction. The range only grows outward, so a row the finger stays on is toggled once, not
     * on every move event. -1 means nothing has been processed yet.
     */
    private var fingerMoveProcessedEndIndex = -1

    /**
     * 手指按下的时间，单位：ms
     */
    private var mTouchDownTime: Long = 0

    /**
     * 手指触摸点击事件累计移动的距离上限（5dp），单位：px；累计移动小于此值时可以响应点击事件
     */
    private val mAvailableClickRange: Float by lazy { resources.displayMetrics.density * 5 }
    /**
     * Absolute movement summed per axis since the down event, so jitter back and forth still adds
     * up. At density 3 the limit is 15px, and Y moves of 6px and 10px total 16px, which cancels
     * the click.
     */
    private var mClickTouchProcessedDeltaX = 0f
    private var mClickTouchProcessedDeltaY = 0f


    /**
     * 选中的歌词值：1：源角色，2：目标角色，3：合唱
     */
    private var mCurrentSelectValue: Int = 1

    //================== 角色 ===========
    /**
     * 歌词角色的保持和切换
     */
    private var mLyricCharacterModule: LyricCharacterModule? = null
    /**
     * Helper used for character allocation and for rescaling a color's alpha. It is created on
     * first use.
     */
    private val mTools: LyricViewTools by lazy { LyricViewTools() }


    //==============================================  绘制角色  ==============================================
    private var mDestinationAvatarUri: String? = null
    /**
     * Null until the image for mDestinationAvatarUri loads, and also when that load yields no
     * bitmap. Drawing then falls back to mDefaultCharacterAvatar.
     */
    private var mDestinationCharacterAvatar: Drawable? = null

    /**
     * Last requested source avatar URI. Load callbacks compare against it, so only the latest
     * request is applied.
     */
    private var mSourceAvatarUri: String? = null
    /**
     * Null while loading or after a failed load; drawing then uses mDefaultCharacterAvatar.
     */
    private var mSourceCharacterAvatar: Drawable? = null

    /**
     * 头像的大小，单位：px
     */
    private var mAvatarSize = 0

    /**
     * 目标角色已唱歌词的文本颜色（也用作头像外圈的颜色）
     */
    private var mDestinationCharacterUsedTextColor = 0

    /**
     * Used-text color for chorus rows in the selection and character modes.
     */
    private var mChorusCharacterUsedTextColor = 0


    /**
     * 头像的默认头像
     */
    private var mDefaultCharacterAvatar: Drawable? = null

    /**
     * 头像与歌词文本之间的间距，单位：px
     */
    private var mAvatarMargin = 0

    /**
     * 两个头像左右横向偏移量
     */
    private var mAvatarOffset = 0

    /**
     * 圆圈外框的宽度
     */
    private var mAvatarStrokeWidth = 0

    /**
     * 头像或图标的绘制区域
     */
    private val mIconRect: RectF by lazy { RectF() }

    /**
     * 外圈圆线的画笔
     */
    private val mAvatarStrokePaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE } }

    //================================== 歌词句子 ================================

    private var mSentences: Array<SentenceDelegate>? = null

    //=============================================  识别的麦克风  =============================================
    /**
     * 锁定部分中线的绘制Drawable
     */
    private var mLockedPartIndicatorLineDrawable: Drawable? = null
    /**
     * Gap in px between the end of a row's last line and the identification mark.
     */
    private var mIdentifiedDrawableMargin = 0
    /**
     * Width and height in px of the identification mark's square.
     */
    private var mIdentifiedDrawableSize = 0
    private var mIdentifiedDrawablePadding = 0


    //=========================================  锁定部分的开始指示器  =========================================
    /**
     * 锁定部分余下完整行数的起始绘制Drawable
     */
    private var mLockedPartIndicatorStartDrawable: Drawable? = null
    /**
     * [0] is the width and [1] the height, in px. The start indicator is drawn only when both are
     * greater than 0.
     */
    private var mLockedPartIndicatorStartDrawableSize = IntArray(2)

    /**
     * 锁定部分余下完整行数中线的绘制Drawable
     */
    private var mLockedPartIndicatorLineDrawableHeight = 0
    /**
     * Gap in px kept on each side of the middle line, between it and the start indicator or end
     * background.
     */
    private var mLockedPartIndicatorLineDrawableHorizontalPadding = 0

    /**
     * 锁定部分余下完整行数的结束背景绘制Drawable（它会有实际的文本）
     */
    private var mLockedPartIndicatorEndBackgroundDrawable: Drawable? = null
    /**
     * [0] is the width and [1] the height, in px. Zero in either slot skips the end background,
     * its text and its icon.
     */
    private var mLockedPartIndicatorEndBackgroundDrawableSize = IntArray(2)

    /**
     * 锁定部分结束指示器的文本及其样式
     */
    private var mLockedPartIndicatorEndText: String? = null
    /**
     * Color of the end indicator text. It defaults to 0 when the attribute is absent.
     */
    private var mLockedPartIndicatorEndTextColor = 0
    /**
     * Text size in px. At 0 the end text and its icon are not drawn.
     */
    private var mLockedPartIndicatorEndTextSize = 0
    /**
     * Distance in px from the right edge of the end background to the right edge of the
     * right-aligned text.
     */
    private var mLockedPartIndicatorEndTextPaddingEnd = 0
    /**
     * Icon drawn to the left of the end text.
     */
    private var mLockedPartIndicatorEndTextStartDrawable: Drawable? = null
    /**
     * [0] is the width and [1] the height, in px, of the icon before the end text.
     */
    private var mLockedPartIndicatorEndTextStartDrawableSize = IntArray(2)
    /**
     * Gap in px between that icon's right edge and the text's left edge.
     */
    private var mLockedPartIndicatorEndTextStartDrawablePadding = 0f
    /**
     * Reused on each frame to vertically center the end text on the indicator line.
     */
    private val mFontMetrics: Paint.FontMetrics by lazy { Paint.FontMetrics() }
    /**
     * Paint for the end indicator text. Size, color and alignment are set again before each use.
     */
    private val mTextPaint: TextPaint by lazy { TextPaint(Paint.ANTI_ALIAS_FLAG) }

    //=========================================  锁定歌词  =========================================
    /**
     * 锁定部分开始绘制的行数（包括该歌词行）
     */
    private var mLockedPartStartRowIndex = -1
    /**
     * Fraction used to dim the text colors and avatar strokes of locked rows.
     */
    private val mLockedRowAlpha = 0.3f
    /**
     * The same dimming on the 0–255 scale that Drawable.alpha takes: 0.3 × 255 = 76.5, stored as
     * 77.
     */
    private val mLockedRowAlpha255 = 77


    /**
     * Does nothing until a lyric has been loaded, because the identity module is created in
     * onOriginalLyricChanged. The mark appears only in MODE_SINGING_IDENTIFY.
     */
    fun recordVoiceIdentified(rowIndex: Int) {
        mLyricIdentityModule?.let {
            it.changeSelectState(rowIndex, true)
            postInvalidateOnAnimation()
        }
    }

    /**
     * Passes rowIndex (0 by default) to the identity module's clearSelectedFrom and redraws.
     * Without a loaded lyric it does nothing.
     */
    fun clearVoiceIdentifiedRecord(rowIndex: Int = 0) {
        mLyricIdentityModule?.let {
            it.clearSelectedFrom(rowIndex)
            postInvalidateOnAnimation()
        }
    }

    /**
     * The value is stored as well as forwarded, so the selection module built for the next lyric
     * starts with it.
     */
    fun setSelectSource() {
        mCurrentSelectValue = 1
        mLyricSelectedModule?.changeSelectValue(1)
    }

    fun setSelectDestination() {
        mCurrentSelectValue = 2
        mLyricSelectedModule?.changeSelectValue(2)
    }

    fun setSelectChorus() {
        mCurrentSelectValue = 3
        mLyricSelectedModule?.changeSelectValue(3)
    }

    /**
     * The caller chooses the numbers written for source, destination and chorus rows. The result
     * is null when no lyric has been loaded.
     */
    fun buildLyricPartRowsSelectedValueRecord(sourceValue: Int, destinationValue: Int, chorusValue: Int): SparseIntArray? {
        return mLyricSelectedModule?.buildSelectStateChangedRowValueRecord(sourceValue, destinationValue, chorusValue)
    }

    /**
     * Null when no lyric has been loaded.
     */
    fun buildLyricPartRowsSelectedBooleanRecord(): SparseBooleanArray? {
        return mLyricSelectedModule?.buildSelectStateChangedRowBooleanRecord()
    }

    /**
     * Each avatar reloads only when its URI differs from the one already stored.
     */
    fun configCharacterAvatar(sourceAvatarUri: String?, destinationAvatarUri: String?) {
        this.configSourceAvatar(sourceAvatarUri)
        this.configDestinationAvatar(destinationAvatarUri)
    }

    /**
     * Loads with memory and disk caching turned off. While a changed URI loads, the avatar is
     * cleared so the default avatar shows.
     */
    fun configSourceAvatar(sourceAvatarUri: String?) {
        val options = DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build()
        // When the stored URI is null, the safe call yields null, so the request always counts as
        // changed, even when the new URI is also null.
        if (mSourceAvatarUri?.equals(sourceAvatarUri) != true) {
            mSourceAvatarUri = sourceAvatarUri
            mSourceCharacterAvatar = null
            ImageLoader.ins().displayImage(sourceAvatarUri, ImageLoader.ins().buildNoneViewImageAware(), options, object : SimpleImageLoadingListener() {
                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    // A result for a URI that has since been replaced is dropped, so a slow
                    // earlier load cannot overwrite a newer avatar.
                    mSourceAvatarUri?.apply {
                        if (this == imageUri) {
                            // A null bitmap leaves the avatar null, so the default avatar keeps
                            // being drawn.
                            mSourceCharacterAvatar = if (loadedImage == null) null else RoundedAvatarDrawable(loadedImage)
                            postInvalidateOnAnimation()
                        }
                    }
                }
            })
        }
    }

    /**
     * Works like configSourceAvatar, except that a null or empty URI skips loading and leaves the
     * avatar null.
     */
    fun configDestinationAvatar(destinationAvatarUri: String?) {
        val options = DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build()
        if (mDestinationAvatarUri?.equals(destinationAvatarUri) != true) {
            mDestinationAvatarUri = destinationAvatarUri
            mDestinationCharacterAvatar = null
            if (!destinationAvatarUri.isNullOrEmpty()) {
                ImageLoader.ins().displayImage(destinationAvatarUri, ImageLoader.ins().buildNoneViewImageAware(), options, object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        mDestinationAvatarUri?.let {
                            if (it == imageUri) {
                                mDestinationCharacterAvatar = if (loadedImage == null) null else RoundedAvatarDrawable(loadedImage)
                                postInvalidateOnAnimation()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * The allocation is done by mTools on this view. sourceIsEvenPart defaults to false.
     */
    fun allocateCharacters(lyricDuetSections: Array<LyricDuetSection>?, sourceIsEvenPart: Boolean = false) {
        mTools.allocationCharacter(this, lyricDuetSections, sourceIsEvenPart)
    }

    /**
     * Gives the target a clone of this view's character module. It does nothing when the target is
     * null, and sets the target's module to null when this view has none.
     */
    fun cloneCharacters(target: LyricView3ExtendChorus?) {
        target?.mLyricCharacterModule = mLyricCharacterModule?.clone()
    }

    /**
     * Passes true as the second argument. The changeSingleRow variant is the same call with false.
     */
    fun switchSourceCharacter(rowIndex: Int) {
        mLyricCharacterModule?.let {
            it.switchSourceCharacter(rowIndex, true)
            postInvalidateOnAnimation()
        }
    }

    fun changeSingleRowSourceCharacter(rowIndex: Int) {
        mLyricCharacterModule?.let {
            it.switchSourceCharacter(rowIndex, false)
            postInvalidateOnAnimation()
        }
    }

    /**
     * Sends the inclusive-or-exclusive row range unchanged to the module, then redraws. It does
     * nothing without a loaded lyric.
     */
    fun replaceSourceCharacter(startRowIndex: Int, endRowIndex: Int) {
        mLyricCharacterModule?.let {
            it.replaceSourceCharacter(startRowIndex, endRowIndex)
            postInvalidateOnAnimation()
        }
    }

    /**
     * Passes true to the module. changeSingleRowDestinationCharacter passes false for the same
     * row.
     */
    fun switchDestinationCharacter(rowIndex: Int) {
        mLyricCharacterModule?.let {
            it.switchDestinationCharacter(rowIndex, true)
            postInvalidateOnAnimation()
        }
    }

    fun replaceDestinationCharacter(startRowIndex: Int, endRowIndex: Int) {
        mLyricCharacterModule?.let {
            it.replaceDestinationCharacter(startRowIndex, endRowIndex)
            postInvalidateOnAnimation()
        }
    }

    fun changeSingleRowDestinationCharacter(rowIndex: Int) {
        mLyricCharacterModule?.let {
            it.switchDestinationCharacter(rowIndex, false)
            postInvalidateOnAnimation()
        }
    }

    /**
     * Passes true to the module. changeSingleRowChorusCharacter passes false.
     */
    fun switchChorusCharacter(rowIndex: Int) {
        mLyricCharacterModule?.let {
            it.switchChorusCharacter(rowIndex, true)
            postInvalidateOnAnimation()
        }
    }

    fun changeSingleRowChorusCharacter(rowIndex: Int) {
        mLyricCharacterModule
                ?.apply {
                    switchChorusCharacter(rowIndex, false)
                    postInvalidateOnAnimation()
                }
    }

    /**
     * Horizontal center in px of the selection icons, for example a margin of 16 and a size of 24
     * give 16 + 12 = 28.
     */
    fun provideSelectIconCenterX(): Float {
        return mSelectDrawableMarginStart.toFloat() + mSelectDrawableSize / 2f
    }

    /**
     * 锁定：从指定行开始（包括该行）的歌词以半透明绘制，并在该行绘制锁定指示器；-1 表示不锁定
     */
    fun setLockedStartRowIndex(index: Int = -1) {
        // Redraws only when the index changes, so calling it repeatedly with the same value costs
        // nothing.
        if (this.mLockedPartStartRowIndex != index) {
            this.mLockedPartStartRowIndex = index
            this.postInvalidateOnAnimation()
        }
    }

    /**
     * The numeric arguments index the LyricView3ExtendChorus styleable array in its declared
     * order, so reordering that array changes which field gets which attribute. With a null
     * context nothing is read and every field keeps its default.
     */
    private fun initAttrs(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        context?.obtainStyledAttributes(attrs, R.styleable.LyricView3ExtendChorus)?.apply {
            mSelectDrawableSize = getDimensionPixelSize(30, mSelectDrawableSize)
            mSelectDrawableMarginStart = getDimensionPixelSize(29, mSelectDrawableMarginStart)
            mSourceSelectedDrawable = getDrawable(31)
            mDestinationSelectedDrawable = getDrawable(8)
            mChorusSelectedDrawable = getDrawable(7)
            mUnselectedDrawable = getDrawable(32)
            mIdentifiedDrawableMargin = getDimensionPixelSize(9, mIdentifiedDrawableMargin)
            mIdentifiedDrawableSize = getDimensionPixelSize(11, mIdentifiedDrawableSize)
            mIdentifiedDrawablePadding = getDimensionPixelSize(10, mIdentifiedDrawablePadding)
            mAvatarSize = getDimensionPixelSize(2, mAvatarSize)
            mDefaultCharacterAvatar = getDrawable(5)
            mAvatarStrokeWidth = getDimensionPixelSize(3, mAvatarStrokeWidth)
            mAvatarOffset = getDimensionPixelSize(1, mAvatarOffset)
            mAvatarMargin = getDimensionPixelSize(0, mAvatarMargin)
            mDestinationCharacterUsedTextColor = getColor(6, mDestinationCharacterUsedTextColor)
            mChorusCharacterUsedTextColor = getColor(4, mChorusCharacterUsedTextColor)
            mLockedPartIndicatorStartDrawable = getDrawable(26)
            // Missing size attributes read as 0, which later turns off drawing of that piece.
            mLockedPartIndicatorStartDrawableSize[0] = getDimensionPixelSize(28, 0)
            mLockedPartIndicatorStartDrawableSize[1] = getDimensionPixelSize(27, 0)
            mLockedPartIndicatorLineDrawable = getDrawable(23)
            mLockedPartIndicatorLineDrawableHeight = getDimensionPixelSize(24, 0)
            mLockedPartIndicatorLineDrawableHorizontalPadding = getDimensionPixelSize(25, 0)
            mLockedPartIndicatorEndBackgroundDrawable = getDrawable(12)
            mLockedPartIndicatorEndBackgroundDrawableSize[0] = getDimensionPixelSize(14, 0)
            mLockedPartIndicatorEndBackgroundDrawableSize[1] = getDimensionPixelSize(13, 0)
            mLockedPartIndicatorEndText = getString(15)
            mLockedPartIndicatorEndTextColor = getColor(16, 0)
            mLockedPartIndicatorEndTextSize = getDimensionPixelSize(18, 0)
            mLockedPartIndicatorEndTextPaddingEnd = getDimensionPixelSize(17, 0)
            mLockedPartIndicatorEndTextStartDrawable = getDrawable(19)
            mLockedPartIndicatorEndTextStartDrawableSize[0] = getDimensionPixelSize(22, 0)
            mLockedPartIndicatorEndTextStartDrawableSize[1] = getDimensionPixelSize(20, 0)
            mLockedPartIndicatorEndTextStartDrawablePadding = getDimensionPixelSize(21, 0).toFloat()
            // The TypedArray must be recycled once all reads are done. Reading from it after this
            // point is not allowed.
            recycle()
        }
    }

    /**
     * Rebuilds all three row modules for the new sentence count, which is 0 for a null lyric. This
     * drops earlier selections, identification marks and character assignments. The selection
     * module starts with the current select value and the identity module with 1.
     */
    override fun onOriginalLyricChanged(lyric: NewLyricInfo?) {
        val length: Int = lyric?.sentences?.size ?: 0
        this.mLyricCharacterModule = LyricCharacterModule(length)
        this.mLyricSelectedModule = LyricMarkModule(length, this.mCurrentSelectValue)
        mLyricIdentityModule = LyricMarkModule(length, 1)
        postInvalidateOnAnimation()
    }

    /**
     * 保存重新布局后的所有歌词句子
     */
    override fun onRelayoutDelegateSentences(sentences: Array<SentenceDelegate>?) {
        // Kept for touch hit-testing. findLyricIndex and findLyricIndices return indices into this
        // array.
        mSentences = sentences
    }

    @LyricView3.RenderMode
    override fun onProvideRenderMode(): Int {
        // Other preview modes get render mode 0. Any value outside the constants falls into that
        // branch too.
        return when (mode) {
            MODE_PREVIEW_DUET -> 2
            MODE_SINGING_NORMAL, MODE_SINGING_CHORUS, MODE_SINGING_IDENTIFY, MODE_SINGING_DUET, MODE_SINGING_DUET_JUST_USE_STRONG_TEXT_COLOR -> super.onProvideRenderMode()
            else -> 0
        }
    }

    /**
     * Only the duet preview makes the scroll range fill the content.
     */
    override fun isForceUseFillContentScrollRange(): Boolean {
        return mode == MODE_PREVIEW_DUET
    }

    /**
     * 二重唱预览模式中，整行歌词按已唱的样式绘制
     */
    override fun onDrawLineSentenceInLineMode(canvas: Canvas, textPaint: TextPaint, sentence: SentenceDelegate, drawX: Float, scrollY: Int, used: Boolean, strongMode: Boolean) {
        // Passing used = true draws the whole line in the color from onProvideUsedTextColor. In
        // the duet preview that is the row's character color, dimmed for locked rows.
        if (mode == MODE_PREVIEW_DUET) {
            super.drawLineSentence(canvas, textPaint, sentence, drawX, scrollY, true, false)
        } else {
            super.onDrawLineSentenceInLineMode(canvas, textPaint, sentence, drawX, scrollY, used, strongMode)
        }
    }


    override fun onDrawLineSentenceInTextMode(canvas: Canvas, textPaint: TextPaint, sentence: SentenceDelegate, drawX: Float, scrollY: Int) {
        // In text render mode, the selection preview draws a row as used only when it is selected,
        // so unselected rows keep the unused style. The duet and character previews draw every row
        // as used.
        when (mode) {
            MODE_PREVIEW_SELECT -> {
                super.drawLineSentence(canvas, textPaint, sentence, drawX, scrollY, mLyricSelectedModule?.isSelected(sentence.originalSentenceIndex) == true, false)
            }
            MODE_PREVIEW_DUET, MODE_PREVIEW_CHARACTER -> {
                super.drawLineSentence(canvas, textPaint, sentence, drawX, scrollY, true,false)
            }
            else -> {
                super.onDrawLineSentenceInTextMode(canvas, textPaint, sentence, drawX, scrollY)
            }
        }
    }

    // 句子绘制完成后绘制选择框、角色头像或识别标记
    override fun onDrawSentenceFinished(canvas: Canvas, sentence: SentenceDelegate, drawX: Float, scrollY: Int) {
        // Called by the base class after each sentence. It draws the selection icon, avatars or
        // identification mark according to mode.
        when (mode) {
            MODE_PREVIEW_SELECT -> {
                // 按选中的值绘制对应的选中框，未选中时绘制未选中框
                val selectedValue = mLyricSelectedModule?.queryValue(sentence.originalSentenceIndex)
                (when (selectedValue) {
                    1 -> mSourceSelectedDrawable
                    2 -> mDestinationSelectedDrawable
                    3 -> mChorusSelectedDrawable
                    else -> null
                } ?: mUnselectedDrawable)?.apply {
                    // 绘制选中 或者 未选中的drawable
                    val centerY = sentence.firstLineCenterY() - scrollY
                    val halfSize = mSelectDrawableSize.toFloat() / 2f
                    // The top is truncated and the bottom rounded. For example, center 100.5 with
                    // size 24 gives top 88 and bottom 113 (112.5 rounds up).
                    this.setBounds(mSelectDrawableMarginStart, (centerY - halfSize).toInt(), mSelectDrawableMarginStart + mSelectDrawableSize, (centerY + halfSize).roundToInt())
                    this.draw(canvas)
                }
            }
            MODE_PREVIEW_CHARACTER, MODE_PREVIEW_DUET, MODE_SINGING_CHORUS, MODE_SINGING_DUET, MODE_SINGING_DUET_JUST_USE_STRONG_TEXT_COLOR -> {
                 // This block only runs in the character, duet and chorus modes, and only when a
                 // lyric has been loaded.
                 mLyricCharacterModule?.apply {

                     // 只在角色段落的第一行绘制头像
                     if (!this.isCharacterFirstRow(sentence.originalSentenceIndex)) {
                         // apply is inline, so this return leaves onDrawSentenceFinished itself.
                         // Nothing follows the when, so only the avatar drawing for this sentence
                         // is skipped.
                         return
                     }

                    val lockedPartUseAlpha: Float
                    val lockedPartUseAlpha255: Int
                    // Dimming applies only in the duet preview, to rows at or after the locked
                    // start row.
                    if (mode == MODE_PREVIEW_DUET && mLockedPartStartRowIndex != -1 && sentence.originalSentenceIndex >= mLockedPartStartRowIndex) {
                        lockedPartUseAlpha = mLockedRowAlpha
                        lockedPartUseAlpha255 = mLockedRowAlpha255
                    } else {
                        lockedPartUseAlpha = 1f
                        lockedPartUseAlpha255 = 255
                    }

                     // 获得需要使用的头像和颜色
                     val destinationDrawable: Drawable?
                     val drawableTextColor: Int
                     val sourceDrawable: Drawable?
                     val sourceDrawableTextColor: Int
                     // A destination row gets one avatar in the destination color. A chorus row
                     // gets the destination avatar plus the source avatar in the superclass used
                     // color. Any other row gets the source avatar in the superclass used color.
                     // Despite its name, destinationDrawable holds the source avatar in that last
                     // case.
                     if (this.isDestinationCharacter(sentence.originalSentenceIndex)) {
                         destinationDrawable = mDestinationCharacterAvatar ?: mDefaultCharacterAvatar
                         drawableTextColor = mDestinationCharacterUsedTextColor
                         sourceDrawable = null
                         sourceDrawableTextColor = 0
                     } else if (this.isChorusCharacter(sentence.originalSentenceIndex)) {
                         destinationDrawable = mDestinationCharacterAvatar ?: mDefaultCharacterAvatar
                         drawableTextColor = mDestinationCharacterUsedTextColor
                         sourceDrawable = mSourceCharacterAvatar ?: mDefaultCharacterAvatar
                         sourceDrawableTextColor = super.onProvideUsedTextColor(sentence.originalSentenceIndex)
                     } else {
                         destinationDrawable = mSourceCharacterAvatar ?: mDefaultCharacterAvatar
                         drawableTextColor = super.onProvideUsedTextColor(sentence.originalSentenceIndex)
                         sourceDrawable = null
                         sourceDrawableTextColor = 0
                     }

                     // The avatar sits to the left of the first line's centered text, separated by
                     // mAvatarMargin.
                     destinationDrawable?.apply {
                         // 计算控件摆放的位置，单位：px
                         val avatarCenterY = sentence.firstLineCenterY() - scrollY
                         val avatarRadius = mAvatarSize / 2f
                         val textWidthHalf = sentence.firstLineContentWidth() / 2f
                         // 头像位于首行文本的左边
                         val avatarRight = drawX - textWidthHalf - mAvatarMargin

                        // 绘制头像
                        mIconRect.set(avatarRight - mAvatarSize, avatarCenterY - avatarRadius, avatarRight, avatarCenterY + avatarRadius)
                        // The circle's radius is inset by half the stroke so the stroke stays
                        // inside the rect, and the image is inset by the full stroke. With size 40
                        // and stroke 2, the ring radius is 19 and the image is 36px wide.
                        mAvatarStrokePaint.color = mTools.changeColorAlpha(lockedPartUseAlpha, drawableTextColor)
                        mAvatarStrokePaint.strokeWidth = mAvatarStrokeWidth.toFloat()
                        canvas.drawCircle(mIconRect.centerX(), mIconRect.centerY(), mIconRect.width() / 2f - mAvatarStrokeWidth / 2f, mAvatarStrokePaint)
                        this.setBounds((mIconRect.left + mAvatarStrokeWidth).toInt(), (mIconRect.top + mAvatarStrokeWidth).roundToInt(), (mIconRect.right - mAvatarStrokeWidth).roundToInt(), (mIconRect.bottom - mAvatarStrokeWidth).toInt())
                        // The drawable is reset to full alpha after drawing. The default avatar
                        // can be shared by many rows, so the locked dimming must not carry into
                        // later draws.
                        this.alpha = lockedPartUseAlpha255
                        this.draw(canvas)
                        this.alpha = 255

                         // The second avatar moves left by size − offset, so the two overlap by
                         // mAvatarOffset. With size 40 and offset 12, it moves 28px.
                         sourceDrawable?.also { originDrawable ->
                             // 第2个为原唱，因此要左移一下
                             mIconRect.offset((-mAvatarSize + mAvatarOffset).toFloat(), 0f)
                             mAvatarStrokePaint.color = mTools.changeColorAlpha(lockedPartUseAlpha, sourceDrawableTextColor)
                             mAvatarStrokePaint.strokeWidth = mAvatarStrokeWidth.toFloat()
                             canvas.drawCircle(mIconRect.centerX(), mIconRect.centerY(), mIconRect.width() / 2f - mAvatarStrokeWidth / 2f, mAvatarStrokePaint)
                             originDrawable.setBounds((mIconRect.left + mAvatarStrokeWidth).toInt(), (mIconRect.top + mAvatarStrokeWidth).roundToInt(), (mIconRect.right - mAvatarStrokeWidth).roundToInt(), (mIconRect.bottom - mAvatarStrokeWidth).toInt())
                             originDrawable.alpha = lockedPartUseAlpha255
                             originDrawable.draw(canvas)
                             originDrawable.alpha = 255
                         }
                    }
                }
            }
            // The mark is sized by mIdentifiedDrawableSize but inset by mAvatarStrokeWidth, and no
            // ring is drawn around it.
            MODE_SINGING_IDENTIFY -> {
                mLyricIdentityModule?.let {
                    if (it.isSelected(sentence.originalSentenceIndex)) {
                        // 计算控件摆放的位置，单位：px
                        val avatarCenterY = sentence.lastLineCenterY() - scrollY
                        val avatarRadius = mIdentifiedDrawableSize / 2f
                        val contentPlusOffset = sentence.lastLineContentWidth() / 2f + mIdentifiedDrawableMargin
                        // 识别标记位于末行文本的右边
                        val avatarLeft = drawX + contentPlusOffset

                        // 绘制识别标记（头像）
                        mIconRect[avatarLeft, avatarCenterY - avatarRadius, avatarLeft + mIdentifiedDrawableSize] = avatarCenterY + avatarRadius
                        // A missing source avatar falls back to the default. If both are null,
                        // nothing is drawn.
                        val drawable = mSourceCharacterAvatar ?: mDefaultCharacterAvatar
                        if (drawable != null) {
                            drawable.setBounds((mIconRect.left + mAvatarStrokeWidth).toInt(), (mIconRect.top + mAvatarStrokeWidth).toInt(),
                                    (mIconRect.right - mAvatarStrokeWidth).roundToInt(), (mIconRect.bottom - mAvatarStrokeWidth).roundToInt())
                            drawable.draw(canvas)
                        }
                    }
                }
            }
            // Plain modes draw no decoration. Values that match no branch also draw nothing.
            MODE_PREVIEW_NORMAL, MODE_SINGING_NORMAL -> {
                Unit
            }
        }

    }

    /**
     * Draws the locked-part bar once per frame, after all sentences. It appears only in the duet
     * preview and only when a lock index is set.
     */
    override fun onDrawLyricFinished(canvas: Canvas, scrollY: Int) {
        if (mode == MODE_PREVIEW_DUET) {
            // 在锁定的起始行绘制锁定指示器
            if(mLockedPartStartRowIndex != -1) {
                // Top of the first row of the locked sentence, in view coordinates. The bar is
                // vertically centered on it. If the base class finds no such row, nothing is
                // drawn.
                val drawableTopBottomBound = findDelegateLyricSentenceFirstRow(mLockedPartStartRowIndex)?.top?.minus(scrollY)
                if (drawableTopBottomBound != null) {

                    // Starts at the view width and shrinks by the end background's width. The
                    // result becomes the right limit of the middle line.
                    var widthBound = this.width
                    var startIndicatedDrawableWidth = 0
                    // 绘制起始指示器
                    mLockedPartIndicatorStartDrawable?.also {
                        if (mLockedPartIndicatorStartDrawableSize[0] > 0 && mLockedPartIndicatorStartDrawableSize[1] > 0) {
                            startIndicatedDrawableWidth = mLockedPartIndicatorStartDrawableSize[0]
                            // An odd height is rounded up, for example 15 / 2 = 7.5 → 8, which
                            // makes the drawn box 16px tall.
                            val halfHeight = (mLockedPartIndicatorStartDrawableSize[1] / 2f).roundToInt()
                            it.setBounds(0, drawableTopBottomBound - halfHeight, startIndicatedDrawableWidth, drawableTopBottomBound + halfHeight)
                            it.draw(canvas)
                        }
                    }
                    // 绘制结束背景，它的左边作为中线的右边界
                    mLockedPartIndicatorEndBackgroundDrawable?.also {
                        if (mLockedPartIndicatorEndBackgroundDrawableSize[0] > 0 && mLockedPartIndicatorEndBackgroundDrawableSize[1] > 0) {
                            widthBound -= mLockedPartIndicatorEndBackgroundDrawableSize[0]
                            val halfHeight = (mLockedPartIndicatorEndBackgroundDrawableSize[1] / 2f).roundToInt()
                            it.setBounds(widthBound, drawableTopBottomBound - halfHeight, widthBound + mLockedPartIndicatorEndBackgroundDrawableSize[0], drawableTopBottomBound + halfHeight)
                            it.draw(canvas)

                            // 绘制结束的文本（文本右对齐于控件右边，向左偏移paddingEnd的距离)
                            if(mLockedPartIndicatorEndText != null && mLockedPartIndicatorEndTextSize > 0) {
                                mTextPaint.textSize = mLockedPartIndicatorEndTextSize.toFloat()
                                mTextPaint.color = mLockedPartIndicatorEndTextColor
                                mTextPaint.textAlign = Paint.Align.RIGHT
                                mTextPaint.getFontMetrics(mFontMetrics)
                                // Because the text is right-aligned, x is its right edge. Adding
                                // (−ascent − descent) / 2 to the center puts the glyph box on the
                                // line; with ascent −28 and descent 7, the baseline is 10.5px
                                // below the center.
                                canvas.drawText(mLockedPartIndicatorEndText!!, (widthBound + it.bounds.width() - mLockedPartIndicatorEndTextPaddingEnd).toFloat(),
                                        (drawableTopBottomBound + (-mFontMetrics.ascent - mFontMetrics.descent) / 2f), mTextPaint)

                                // 绘制在结束文本前面的一个图标
                                mLockedPartIndicatorEndTextStartDrawable?.also { drawable ->
                                    val drawableWidth = mLockedPartIndicatorEndTextStartDrawableSize[0]
                                    val drawableHeight = mLockedPartIndicatorEndTextStartDrawableSize[1]
                                    // The icon's right edge is the text's right edge minus the
                                    // measured text width minus the padding, so it sits just
                                    // before the text.
                                    val drawableRight = (widthBound + it.bounds.width() - mLockedPartIndicatorEndTextPaddingEnd) - mTextPaint.measureText(mLockedPartIndicatorEndText!!) - mLockedPartIndicatorEndTextStartDrawablePadding
                                    drawable.setBounds((drawableRight - drawableWidth).roundToInt(),
                                            (drawableTopBottomBound - drawableHeight / 2f).roundToInt(),
                                            drawableRight.roundToInt(),
                                            (drawableTopBottomBound + drawableHeight / 2f).roundToInt())
                                    drawable.draw(canvas)
                                }
                            }
                        }
                    }

                    // 绘制起始指示器与结束背景之间的中线
                    mLockedPartIndicatorLineDrawable?.also {
                        // Drawn only with a positive height. It runs from the start indicator's
                        // right edge plus padding to widthBound minus padding. When neither end
                        // piece was drawn, it spans the full width minus both paddings.
                        if(mLockedPartIndicatorLineDrawableHeight > 0) {
                            val halfHeight = (mLockedPartIndicatorLineDrawableHeight / 2f).roundToInt()
                            val drawableLeft = startIndicatedDrawableWidth + mLockedPartIndicatorLineDrawableHorizontalPadding;
                            val drawableRight = widthBound - mLockedPartIndicatorLineDrawableHorizontalPadding;
                            it.setBounds(drawableLeft, drawableTopBottomBound - halfHeight, drawableRight, drawableTopBottomBound + halfHeight)
                            it.draw(canvas)
                        }
                    }
                }
            }
        }
    }



    /**
     * Used-text color per row, chosen by mode. Both the text drawing and the avatar rings use this
     * color.
     */
    override fun onProvideUsedTextColor(sentenceIndex: Int): Int {
        return when (mode) {
            MODE_PREVIEW_SELECT -> {
                mLyricSelectedModule?.let {
                    // Value 1 keeps the superclass used color. Any value other than 1, 2 or 3 gets
                    // the strong color.
                    when (it.queryValue(sentenceIndex)) {
                        1 -> super.onProvideUsedTextColor(sentenceIndex)
                        2 -> mDestinationCharacterUsedTextColor
                        3 -> mChorusCharacterUsedTextColor
                        else -> super.onProvideStrongUsedTextColor(sentenceIndex)
                    }
                } ?: super.onProvideUsedTextColor(sentenceIndex)
            }
            MODE_PREVIEW_CHARACTER, MODE_SINGING_CHORUS, MODE_SINGING_DUET -> {
                mLyricCharacterModule?.let {
                    // Rows with no character assignment fall back to the strong color. Without a
                    // module, the superclass used color is returned.
                    val colorWithoutLockedCheck = when {
                        it.isSourceCharacter(sentenceIndex) -> super.onProvideUsedTextColor(sentenceIndex)
                        it.isDestinationCharacter(sentenceIndex) -> mDestinationCharacterUsedTextColor
                        it.isChorusCharacter(sentenceIndex) -> mChorusCharacterUsedTextColor
                        else -> super.onProvideStrongUsedTextColor(sentenceIndex)
                    }
                    colorWithoutLockedCheck
                } ?: super.onProvideUsedTextColor(sentenceIndex)
            }
            MODE_PREVIEW_DUET -> {
                val colorWithoutLockedCheck = mLyricCharacterModule?.let {
                    when {
                        it.isSourceCharacter(sentenceIndex) -> super.onProvideUsedTextColor(sentenceIndex)
                        it.isDestinationCharacter(sentenceIndex) -> mDestinationCharacterUsedTextColor
                        it.isChorusCharacter(sentenceIndex) -> mChorusCharacterUsedTextColor
                        else -> super.onProvideStrongUsedTextColor(sentenceIndex)
                    }
                } ?: super.onProvideUsedTextColor(sentenceIndex)
                // Locked rows get the character color with its alpha scaled by 0.3 through mTools.
                if(mLockedPartStartRowIndex != -1 && sentenceIndex >= mLockedPartStartRowIndex) {
                    mTools.changeColorAlpha(mLockedRowAlpha, colorWithoutLockedCheck)
                }else{
                    colorWithoutLockedCheck
                }
            }
            // These modes keep the superclass colors unchanged.
            MODE_PREVIEW_NORMAL, MODE_SINGING_NORMAL, MODE_SINGING_IDENTIFY -> super.onProvideUsedTextColor(sentenceIndex)
            // Every row gets the strong color, whatever its character.
            MODE_SINGING_DUET_JUST_USE_STRONG_TEXT_COLOR ->  super.onProvideStrongUsedTextColor(sentenceIndex)
            else -> super.onProvideUsedTextColor(sentenceIndex)
        }
    }


    /**
     * In the character modes, destination and chorus rows return the same colors as for used text.
     * Source rows and unassigned rows keep the superclass strong color.
     */
    override fun onProvideStrongUsedTextColor(sentenceIndex: Int): Int {
        return when (mode) {
            MODE_PREVIEW_CHARACTER, MODE_PREVIEW_DUET, MODE_SINGING_CHORUS, MODE_SINGING_DUET -> {
                mLyricCharacterModule?.let {
                    when {
                        it.isSourceCharacter(sentenceIndex) -> super.onProvideStrongUsedTextColor(sentenceIndex)
                        it.isDestinationCharacter(sentenceIndex) -> mDestinationCharacterUsedTextColor
                        it.isChorusCharacter(sentenceIndex) -> mChorusCharacterUsedTextColor
                        else -> super.onProvideStrongUsedTextColor(sentenceIndex)
                    }
                } ?: super.onProvideStrongUsedTextColor(sentenceIndex)
            }
            else -> super.onProvideStrongUsedTextColor(sentenceIndex)
        }
    }

    /**
     * 查找两个Y坐标之间的歌词
     * @return 被选中歌词的起始和结束歌词索引，未找到时为null
     */
    private fun findLyricIndices(newY: Float, preY: Float, scrollY: Int): IntProgression? {
        // The two Y values are ordered and moved into content space by adding scrollY. The result
        // is the inclusive range from the sentence containing the upper point to the one
        // containing the lower point. It is null when either point falls in a gap between
        // sentences or there are no sentences.
        var startIndex = -1
        var endIndex = -1
        var foundStartIndex = false
        var foundEndIndex = false

        val startY = if(newY > preY) preY + scrollY else newY + scrollY
        val endY = if (newY > preY) newY + scrollY else preY + scrollY

        mSentences?.let {
            for (item in it.indices) {
                // On a shared boundary, a later sentence also matches and overwrites the earlier
                // one, so a boundary Y maps to the lower sentence.
                if (it[item].top <= startY && it[item].bottom >= startY) {
                    startIndex = item
                    foundStartIndex = true
                }
                if (it[item].top <= endY && it[item].bottom >= endY) {
                    endIndex = item
                    foundEndIndex = true
                }
                // 已经超过结束位置，无需继续遍历
                if(it[item].top > endY) {
                    // Ending the loop early relies on mSentences being ordered by top.
                    break;
                }
            }
        }
        return if(foundStartIndex && foundEndIndex) startIndex.rangeTo(endIndex) else null
    }

    /**
     * 查找Y坐标所在的歌词索引，未找到时返回-1
     */
    private fun findLyricIndex(y: Float, scrollY: Int): Int {
        // Returns the first sentence whose top to bottom range contains the point. The -1 for a
        // miss is passed as is to reverseSelected in onPrePerformClick.
        val absoluteY = y + scrollY
        mSentences?.let {
            for (item in it.indices) {
                if (it[item].top <= absoluteY && it[item].bottom >= absoluteY) {
                    return item
                }
            }
        }
        return -1
    }

    /**
     * 可点击处理，和手指移动判定
     */
    override fun onShouldProcessTouchEvent(event: MotionEvent, scrollY: Int): Boolean {
        // Only the selection preview handles touches here. The return value tells the caller
        // whether this gesture began in the selection strip.
        if(this.mode == MODE_PREVIEW_SELECT) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    this.isTouchingSelectArea = false
                    val x = event.x
                    val y = event.y
                    // 只有按在选择框区域（控件左侧）内才处理
                    if (x <= mSelectDrawableMarginStart + mSelectDrawableSize) {
                        isTouchingSelectArea = true
                        mTouchDownX = x
                        mPreTouchX = x
                        mTouchDownY = y
                        mPreTouchY = y
                        // Also the turning point used to confirm the first drag direction.
                        mPreFingerMoveStartY = y
                        // 让上层不要拦截此触摸事件
                        parent?.requestDisallowInterceptTouchEvent(true)
                        // 重置点击误差累计对象属性
                        mClickTouchProcessedDeltaX = 0f
                        mClickTouchProcessedDeltaY = 0f
                        mFingerMoveState = FingerMoveState.FINGER_MOVE_NONE

                        fingerMoveProcessedStartIndex = -1
                        fingerMoveProcessedEndIndex = -1

                        isAvailableClick = true
                        // Used both to cancel the click after the long-press timeout while moving
                        // and to check the timeout again on release.
                        mTouchDownTime = System.currentTimeMillis()
                    }
                }
                MotionEvent.ACTION_MOVE -> if (isTouchingSelectArea) {
                    // 按下时位于选择区域内，处理移动选择

                    val x = event.x
                    val y = event.y

                    // 检验并处理是否仍在点击误差范围里面
                    if (isAvailableClick) {
                        // The change since the previous event is added as an absolute value, so
                        // moving out and back still uses up the tolerance.
                        val deltaY = y - mPreTouchY
                        val deltaX = x - mPreTouchX
                        this.mClickTouchProcessedDeltaY += abs(deltaY)
                        this.mClickTouchProcessedDeltaX += abs(deltaX)

                        if (this.mClickTouchProcessedDeltaY >= mAvailableClickRange
                                || mClickTouchProcessedDeltaX >= mAvailableClickRange
                                || System.currentTimeMillis() - mTouchDownTime >= ViewConfiguration.getLongPressTimeout()) {
                            // 取消点击事件，将上一次的触摸Y位置重置为按下的位置
                            isAvailableClick = false
                            // Moving the previous Y back to the down point makes the first drag
                            // range include the row where the finger first landed.
                            mPreTouchY = mTouchDownY
                        }
                    }

                    if (!isAvailableClick) {
                        // 与上一次的位置比较，判断手指的移动方向
                        val fingerMoveIsDown = y > mPreTouchY;
                        val fingerMoveIsUp = y < mPreTouchY;
                        val fingerNewState = if(fingerMoveIsDown) FingerMoveState.FINGER_MOVE_DOWN else
                            if(fingerMoveIsUp) FingerMoveState.FINGER_MOVE_UP else FingerMoveState.FINGER_MOVE_NONE
                        // 手指有移动时才处理
                        if (fingerNewState != FingerMoveState.FINGER_MOVE_NONE) {
                            var needInvalidate = false
                            // A reversal counts only after the finger has moved
                            // mAvailableClickRange away from the turning point. Example with a
                            // 15px range: down to 400, then 390 is too short and the state stays
                            // DOWN; at 380 the state becomes UP, the range restarts from 400, and
                            // the turning point becomes 380.
                            if (mFingerMoveState != fingerNewState) {
                                // 首次移动，或改变方向后移动超过点击误差时，重新开始记录已处理的范围
                                if (mFingerMoveState == FingerMoveState.FINGER_MOVE_NONE || abs(mPreFingerMoveStartY - y) >= mAvailableClickRange) {
                                    this.fingerMoveProcessedStartIndex = -1
                                    this.fingerMoveProcessedEndIndex = -1
                                    mFingerMoveState = fingerNewState;
                                    // 从上一次移动的起始位置开始计算
                                    mPreTouchY = mPreFingerMoveStartY
                                    mPreFingerMoveStartY = y
                                }
                            } else {
                                mPreFingerMoveStartY = y
                            }
                            findLyricIndices(y, mPreTouchY, scrollY)?.let {
                                // Rows are walked in the finger's direction, so the first row
                                // toggled is the one nearest the start. After that, only rows
                                // outside the processed range toggle, which extends the range one
                                // row at a time.
                                for (itemIndex in if (fingerMoveIsUp) it.reversed() else it) {
                                    if (this.fingerMoveProcessedStartIndex == -1) {
                                        this.fingerMoveProcessedStartIndex = itemIndex
                                        this.fingerMoveProcessedEndIndex = itemIndex
                                        mLyricSelectedModule?.reverseSelected(itemIndex)
                                        needInvalidate = true
                                    } else if (fingerMoveIsDown && itemIndex > this.fingerMoveProcessedEndIndex) {
                                        this.fingerMoveProcessedEndIndex = itemIndex
                                        mLyricSelectedModule?.reverseSelected(itemIndex)
                                        needInvalidate = true
                                    } else if (fingerMoveIsUp && itemIndex < this.fingerMoveProcessedStartIndex) {
                                        this.fingerMoveProcessedStartIndex = itemIndex
                                        mLyricSelectedModule?.reverseSelected(itemIndex)
                                        needInvalidate = true
                                    }
                                }
                            }

                            if (needInvalidate) {
                                this@LyricView3ExtendChorus.postInvalidateOnAnimation()
                            }
                        }
                    }

                    // Saved only after processing, so the next event's direction and range are
                    // measured from this position.
                    mPreTouchY = y
                    mPreTouchX = x
                }
                // Cancel and up release the parent's interception and redraw, but only for a
                // gesture that began in the strip.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    if (isTouchingSelectArea) {
                        // 恢复上层对于触摸事件的拦截
                        parent?.requestDisallowInterceptTouchEvent(false)

                        // The click fires only if the gesture stayed within tolerance and ended
                        // before the long-press timeout with ACTION_UP; a cancelled gesture is
                        // never a click.
                        if (event.actionMasked == MotionEvent.ACTION_UP && isAvailableClick && System.currentTimeMillis() - mTouchDownTime < ViewConfiguration.getLongPressTimeout()) {
                            onPrePerformClick(event.x, event.y, scrollY)
                            super.performClick()
                        }

                        // Redraws on every release from the strip, whether or not a click
                        // happened.
                        postInvalidateOnAnimation()
                    }
                }
            }
        }
        // True tells the caller the event was consumed by the selection gesture.
        return isTouchingSelectArea
    }

    /**
     * Toggles the row under y, computed in content space with scrollY. The touch handler calls it
     * just before performClick.
     */
    override fun onPrePerformClick(x: Float, y: Float, scrollY: Int) {
        if(this.mode == MODE_PREVIEW_SELECT) {
            mLyricSelectedModule?.reverseSelected(findLyricIndex(y, scrollY))
            postInvalidateOnAnimation()
        }
    }

    private companion object
}
