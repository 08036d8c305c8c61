/*
 * Shows a family nameplate made of an icon, a background image, a title and a level number, all
 * inflated from one layout and scaled to the view's height. Callers use a loadResById overload. A
 * level below 1 hides the view. Otherwise a built-in style picked by level is applied from
 * drawable resources. If a positive nameplate id is given, FamilyNameplateManager returns an
 * entity whose colors and URLs go to loadRes, which loads the images through ImageLoader. Both
 * image listeners share mLoadNum to decide when to notify the outside listener. onMeasure and
 * onLayout feed the height into calculateSize, which rescales text, stroke and padding.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.controller.activity.claw.room.round.CustomRoundedRectDrawable
import com.pelnoren.chunk.model.family.nameplate.FamilyNameplateEntity
import com.pelnoren.chunk.model.family.nameplate.FamilyNameplateManager
import com.pelnoren.party.R

class FamilyNameplateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {


    /**
     * Bound in initView. Any setter that runs before initView would hit an uninitialized lateinit
     * and throw.
     */
    private lateinit var mTvFamilyNameplateTitle: BaseTextView
    private lateinit var mIvFamilyNameplateIcon: ImageView
    private lateinit var mTvFamilyNameplateBackground: ImageView
    private lateinit var mTvFamilyNameplateLevel: StrokeTextView

    //背景大小相对于图标的百分比
    private var mBackgroundPercentByIcon = .85f

    /**
     * When this is null, both the load counting and forceRefreshImgRes finish without telling
     * anyone.
     */
    var mIOnFamilyNameplateClickListener: IOnFamilyNameplateClickListener? = null

    /**
     * 图标
     */
    @DrawableRes
    var mIconResId = 0
        set(value) {
            // Each setter writes to its child view only when the value really changes. Assigning
            // the same resource id again never reloads the image, which is why forceRefreshImgRes
            // displays the ids explicitly.
            if (field != value) {
                field = value
                mIvFamilyNameplateIcon.setImageResource(field)
            }
        }
    /**
     * 背景
     */
    @DrawableRes
    var mBackgroundResId = 0
        set(value) {
            if (field != value) {
                field = value
                mTvFamilyNameplateBackground.setImageResource(field)
            }
        }
    /**
     * 文字
     */
    var mText: String? = null
        set(value) {
            if (field != value) {
                field = value
                mTvFamilyNameplateTitle.text = field
            }
        }
    /**
     * 文字颜色
     */
    @ColorInt
    var mTextColor = 0
        set(value) {
            if (field != value) {
                field = value
                mTvFamilyNameplateTitle.setTextColor(field)
            }
        }

    /**
     * 须要与mTextPaddingEnd搭配使用
     */
    private var mTextPaddingStart = 0

    /**
     * 须要与mTextPaddingStart搭配使用
     */
    private var mTextPaddingEnd = 0

    /**
     * 等级
     */
    var mLevelText: Int? = null
        set(value) {
            if (field != value) {
                field = value
                // The level shows only when it is positive. Null, 0 or a negative value such as
                // the XML default of -1 leaves the label empty.
                mTvFamilyNameplateLevel.text = if (field != null && field!! > 0) {
                    field.toString()
                } else {
                    ""
                }
            }
        }

    /**
     * 等级文字颜色
     */
    @ColorInt
    var mLevelTextColor = 0
        set(value) {
            if (field != value) {
                field = value
                mTvFamilyNameplateLevel.setTextColor(field)
            }
        }
    /**
     * 等级文字边框颜色
     */
    @ColorInt
    var mLevelTextStorkColor = 0
        set(value) {
            if (field != value) {
                field = value
                mTvFamilyNameplateLevel.setBorderColor(field)
            }
        }

    /**
     * Counts image callbacks after loadRes resets it to 0. The first completion or failure raises
     * it to 1, and the next one, from either listener, fires onFamilyNameplateLoadSuccess. Start
     * and cancel callbacks are not counted.
     */
    private var mLoadNum = 0

    /**
     * Holds the last URL handed to ImageLoader. loadRes compares against it to skip reloading an
     * unchanged image, and loadResById clears it when the level or id changes.
     */
    private var mIconUrl: String? = null

    private var mBackgroundUrl: String? = null

    /**
     * Read from XML. -1 means no built-in style is applied during construction.
     */
    private var mStyle = 0

    /**
     * Together with mNameplateId, decides whether a loadResById call only updates the text or
     * resets the whole style. mNameplateId starts at 0, not null.
     */
    private var mLevel = 0

    private var mNameplateId: Int? = 0

    /**
     * These hold the currently scaled values, which calculateSize overwrites from the base
     * constants.
     */
    private var mLevelTextStorkWidth = 4

    private var mLevelTextSize: Float = baseLevelTextSize

    private var mTextSize: Float = baseTextSize

    private val mIconUrlListener = object : ImageLoadingListener {
        override fun onLoadingStarted(imageUri: String?, view: View?) {}
        // A failure counts exactly like a completion, so a missing image still lets the second
        // callback notify the listener.
        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            if (mLoadNum == 1) {
                mIOnFamilyNameplateClickListener?.onFamilyNameplateLoadSuccess()
            } else {
                ++mLoadNum
            }
        }

        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            if (mLoadNum == 1) {
                mIOnFamilyNameplateClickListener?.onFamilyNameplateLoadSuccess()
            } else {
                ++mLoadNum
            }
        }

        override fun onLoadingCancelled(imageUri: String?, view: View?) {}
    }

    private val mBackgroundUrlListener = object : ImageLoadingListener {
        override fun onLoadingStarted(imageUri: String?, view: View?) {}
        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            if (mLoadNum == 1) {
                mIOnFamilyNameplateClickListener?.onFamilyNameplateLoadSuccess()
            } else {
                ++mLoadNum
            }
        }

        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            if (mLoadNum == 1) {
                mIOnFamilyNameplateClickListener?.onFamilyNameplateLoadSuccess()
            } else {
                ++mLoadNum
            }
        }

        override fun onLoadingCancelled(imageUri: String?, view: View?) {}
    }

    private var mOriginalTextPaddingStart = 0
    private var mOriginalTextPaddingEnd = 0

    /**
     * Receives the looked-up entity for the requested nameplate id. A non-null result replaces the
     * default style's images and colors, and a null result shows the default resources again.
     */
    private var mIFnNameplateCallback: FamilyNameplateManager.IFnNameplateCallback = object : FamilyNameplateManager.IFnNameplateCallback {
        override fun onFnNameplateResult(fnNameplateInfo: FamilyNameplateEntity?) {
            if (fnNameplateInfo != null) {
                // 结果与当前勋章id不一致时忽略
                if (mNameplateId == null || mNameplateId != fnNameplateInfo.namePlateId) {
                    return
                }
                var textColor = 0
                var levelTextStorkColor = 0
                // If either color string fails to parse, both colors fall back to 0. loadRes
                // treats 0 as "keep the current color", so the default style's colors remain.
                try {
                    textColor = CommonUtils.getStrColorToInColor(fnNameplateInfo.textColor)
                    levelTextStorkColor = CommonUtils.getStrColorToInColor(fnNameplateInfo.levelColor)
                } catch (e: IllegalArgumentException) {
                    textColor = 0
                    levelTextStorkColor = 0
                }

                // Passes the current mText and mLevelText, so the text set by loadResById is kept.
                // A badgeSize of 2 turns on the level's end margin.
                loadRes(mText, textColor, mLevelText, levelTextStorkColor, fnNameplateInfo.badgeUrl,
                        fnNameplateInfo.backgroundUrl, fnNameplateInfo.badgeSize == 2)
            } else {
                // The counter is reset and the default drawables are displayed again, which also
                // notifies the listener.
                mLoadNum = 0
                forceRefreshImgRes()
            }
        }

    }

    /**
     * The last height that calculateSize handled, so repeated measure and layout passes with the
     * same height do no work.
     */
    private var preCalculatedHeight: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.include_design100_family_nameplate_view, this, true)
        initView()
        initAttr(attrs, defStyleAttr)
    }

    /**
     * calculateSize runs only when the bounds changed. It does nothing if the height equals the
     * one already handled in onMeasure.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            calculateSize(bottom - top)
        }
    }

    /**
     * 根据等级id加载对应的默认资源
     * @param :等级id
     */
    fun loadDefaultLevelStyleByLevel(level: Int, text: String?) {
        // Levels 1–3, 4–6 and 7–9 pick styles one to three. Every other value, including 10 and
        // above, 0 or negatives, gets style four. loadResById filters out levels below 1, so from
        // there style four means 10 and above.
        when (level) {
            in 1..3 -> loadDefaultLevelStyleOne(text, level)
            in 4..6 -> loadDefaultLevelStyleTwo(text, level)
            in 7..9 -> loadDefaultLevelStyleThree(text, level)
            else -> loadDefaultLevelStyleFour(text, level)
        }
    }

    /**
     * Displays the resource ids through ImageLoader even when the setters skipped an unchanged id.
     * This replaces any URL image still in the views. The listener is notified right away, without
     * waiting on mLoadNum.
     */
    private fun forceRefreshImgRes() {
        ImageLoader.ins().displayImage(mIconResId, mIvFamilyNameplateIcon)
        ImageLoader.ins().displayImage(mBackgroundResId, mTvFamilyNameplateBackground)
        mIOnFamilyNameplateClickListener?.onFamilyNameplateLoadSuccess()
    }

    /**
     * 加载默认样式1
     */
    private fun loadDefaultLevelStyleOne(text: String? = null, levelText: Int? = null) {
        // Styles one and two put no end margin on the level, while styles three and four add it.
        // Across styles only the drawables and stroke color differ; the text color is always
        // white.
        setTvFamilyNameplateLevelMarginEnd(false)
        mIconResId = R.drawable.family_nameplate_01
        mBackgroundResId = R.drawable.family_nameplate_bg_01
        mText = text
        mTextColor = ContextCompat.getColor(context, R.color.white)
        mLevelText = levelText
        mLevelTextStorkColor = ContextCompat.getColor(context, R.color.color_526084)
    }

    /**
     * 加载默认样式2
     */
    private fun loadDefaultLevelStyleTwo(text: String? = null, levelText: Int? = null) {
        setTvFamilyNameplateLevelMarginEnd(false)
        mIconResId = R.drawable.family_nameplate_04
        mBackgroundResId = R.drawable.family_nameplate_bg_04
        mText = text
        mTextColor = ContextCompat.getColor(context, R.color.white)
        mLevelText = levelText
        mLevelTextStorkColor = ContextCompat.getColor(context, R.color.color_16246e)
    }

    /**
     * 加载默认样式3
     */
    private fun loadDefaultLevelStyleThree(text: String? = null, levelText: Int? = null) {
        setTvFamilyNameplateLevelMarginEnd(true)
        mIconResId = R.drawable.family_nameplate_07
        mBackgroundResId = R.drawable.family_nameplate_bg_07
        mText = text
        mTextColor = ContextCompat.getColor(context, R.color.white)
        mLevelText = levelText
        mLevelTextStorkColor = ContextCompat.getColor(context, R.color.color_460078)
    }

    /**
     * 加载默认样式4
     */
    private fun loadDefaultLevelStyleFour(text: String? = null, levelText: Int? = null) {
        setTvFamilyNameplateLevelMarginEnd(true)
        mIconResId = R.drawable.family_nameplate_10
        mBackgroundResId = R.drawable.family_nameplate_bg_10
        mText = text
        mTextColor = ContextCompat.getColor(context, R.color.white)
        mLevelText = levelText
        mLevelTextStorkColor = ContextCompat.getColor(context, R.color.color_8e1400)
    }

    /**
     * 根据每个功能需求，配置这个这个勋章View的组成
     * <p>
     * 1. 修改图标
     * 2.修改背景
     * 3.修改内容
     * 4.修改内容颜色
     * 5.修改等级内容
     */
    fun loadRes(text: String?, textColor: Int, levelText: Int?, levelTextStorkColor: Int, iconUrl: String?, backgroundUrl: String?, isBadgeSize: Boolean) {
        // Any color argument equal to 0 leaves the current color unchanged, so 0 cannot be set as
        // a color through this method.
        setTvFamilyNameplateLevelMarginEnd(isBadgeSize)

        mText = text
        if (textColor != 0) {
            mTextColor = textColor
        }
        mLevelText = levelText
        if (levelTextStorkColor != 0) {
            mLevelTextStorkColor = levelTextStorkColor
        }
        // Reset before starting loads. Only URLs that differ from the previous ones start a load,
        // and each started load's callback is counted by the shared listeners.
        mLoadNum = 0
        if (iconUrl != mIconUrl) {
            mIconUrl = iconUrl
            ImageLoader.ins().displayImage(mIconUrl, mIvFamilyNameplateIcon, mIconUrlListener)
        }
        if (backgroundUrl != mBackgroundUrl) {
            mBackgroundUrl = backgroundUrl
            ImageLoader.ins().displayImage(mBackgroundUrl, mTvFamilyNameplateBackground, mBackgroundUrlListener)
        }
    }

    /**
     * 简单使用：根据等级和内容与自定义勋章id加载对应的默认样式
     *
     * @param :等级，内容
     */
    fun loadResById(level: Int, text: String? = null, nameplateId: Int? = null) {
        // A level below 1 only hides the view and changes no state; a valid level shows it again.
        if (level < 1) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // The same level and id only update the text. No images are reloaded and the listener is
        // not called.
        if (mLevel == level && mNameplateId == nameplateId) {
            mText = text
        } else {
            mLevel = level
            mNameplateId = nameplateId

            // Clearing the remembered URLs makes the next loadRes reload both images over the
            // freshly applied default drawables.
            mBackgroundUrl = null
            mIconUrl = null

            loadDefaultLevelStyleByLevel(level, text)

            if (nameplateId != null && nameplateId > 0) {
                // A new manager is created for each call, and its result comes back through
                // mIFnNameplateCallback, which checks the id again.
                FamilyNameplateManager().getNameplateRes(context, nameplateId, mIFnNameplateCallback)
            } else {
                // Without a positive id, the default drawables are final. They are displayed and
                // the listener is notified at once.
                mLoadNum = 0
                forceRefreshImgRes()
            }
        }
    }

    /**
     * 加入标题
     */
    fun loadResById(level: Int, text: String? = null, title: String? = null, nameplateId: Int? = null) {
        // The parameter is shadowed so the title can be stitched into it.
        var text = text
        if (level < 1) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        if (!TextUtils.isEmpty(title)) {
            // Combines text and title through a format string resource. A null or empty title
            // leaves the text as passed.
            text = context.getString(R.string.family_nameplate_chat_stitching, text, title)
        }
        if (mLevel == level && mNameplateId == nameplateId) {
            mText = text
        } else {
            mLevel = level
            mNameplateId = nameplateId

            mBackgroundUrl = null
            mIconUrl = null

            loadDefaultLevelStyleByLevel(level, text)

            if (nameplateId != null && nameplateId > 0) {
                FamilyNameplateManager().getNameplateRes(context, nameplateId, mIFnNameplateCallback)
            } else {
                mLoadNum = 0
                forceRefreshImgRes()
            }
        }
    }

    /**
     * Uses the supplied manager instead of creating one. A null manager falls back to the
     * three-argument overload with the same level, text and id.
     */
    fun loadResById(level: Int, text: String? = null, nameplateId: Int? = null, mFamilyNameplateManager: FamilyNameplateManager?) {
        if (mFamilyNameplateManager == null) {
            // 没有管理器时使用默认方式加载
            loadResById(level, text, nameplateId)
            return
        }
        if (level < 1) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        if (mLevel == level && mNameplateId == nameplateId) {
            mText = text
        } else {
            mLevel = level
            mNameplateId = nameplateId

            mBackgroundUrl = null
            mIconUrl = null

            // Inside apply, getNameplateRes is called on the supplied manager, with the result
            // again routed to mIFnNameplateCallback.
            mFamilyNameplateManager.apply {
                loadDefaultLevelStyleByLevel(level, text)

                if (nameplateId != null && nameplateId > 0) {
                    getNameplateRes(context, nameplateId, mIFnNameplateCallback)
                } else {
                    mLoadNum = 0
                    forceRefreshImgRes()
                }
            }
        }
    }

    private fun initAttr(attrs: AttributeSet?, defStyleAttr: Int) {
        // The typed array must be recycled, as it is below, once all attributes have been read.
        val a = context.obtainStyledAttributes(attrs, R.styleable.FamilyNameplateView, defStyleAttr, 0)
        mIconResId = a.getResourceId(R.styleable.FamilyNameplateView_family_icon_draw, mIconResId)
        mBackgroundResId = a.getResourceId(R.styleable.FamilyNameplateView_family_background_draw, mBackgroundResId)
        mBackgroundPercentByIcon = a.getFloat(R.styleable.FamilyNameplateView_family_icon_background_percent, mBackgroundPercentByIcon)

        mText = a.getString(R.styleable.FamilyNameplateView_family_text)
        mTextColor = a.getColor(R.styleable.FamilyNameplateView_family_textColor, Color.BLACK)
        mTextPaddingStart = a.getDimensionPixelSize(R.styleable.FamilyNameplateView_family_textPaddingStart, baseTextPaddingStart)
        mTextPaddingEnd = a.getDimensionPixelSize(R.styleable.FamilyNameplateView_family_textPaddingEnd, baseTextPaddingEnd)

        // With the -1 default, the level label stays empty unless the XML sets a positive level.
        mLevelText = a.getInt(R.styleable.FamilyNameplateView_family_level_text, -1)
        mLevelTextColor = a.getColor(R.styleable.FamilyNameplateView_family_level_textColor, -33554431)
        mLevelTextStorkColor = a.getColor(R.styleable.FamilyNameplateView_family_level_textStorkColor, Color.BLACK)

        mStyle = a.getInteger(R.styleable.FamilyNameplateView_family_style, -1)
        // The unscaled paddings are saved here. calculateSize always scales from these originals,
        // so repeated resizes never compound on already-scaled values.
        mOriginalTextPaddingStart = mTextPaddingStart
        mOriginalTextPaddingEnd = mTextPaddingEnd
        a.recycle()

        mTvFamilyNameplateTitle.gravity = Gravity.CENTER
        // At this point mTextSize still holds the base 18px. The real size is set once
        // calculateSize sees the measured height.
        mTvFamilyNameplateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
        mTvFamilyNameplateTitle.typeface = Typeface.createFromAsset(mTvFamilyNameplateTitle.context.assets, "fonts/Kelson Sans Bold.ttf")
        mTvFamilyNameplateTitle.setPadding(mTextPaddingStart, 0, mTextPaddingEnd, 0)
        (mTvFamilyNameplateTitle.layoutParams as ConstraintLayout.LayoutParams).apply {
            endToEnd = ConstraintSet.PARENT_ID
        }
        mTvFamilyNameplateTitle.requestLayout()

        mTvFamilyNameplateLevel.setTextColor(ContextCompat.getColor(mTvFamilyNameplateLevel.context, R.color.white))
        mTvFamilyNameplateLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLevelTextSize)
        mTvFamilyNameplateLevel.setStrokeWidth(mLevelTextStorkWidth)
        mTvFamilyNameplateLevel.typeface = Typeface.createFromAsset(mTvFamilyNameplateLevel.context.assets, "fonts/Kelson Sans Bold.ttf")

        // In the layout editor, the values are written straight into the children so the preview
        // shows them.
        if (isInEditMode) {
            mIvFamilyNameplateIcon.setImageResource(mIconResId)
            mTvFamilyNameplateBackground.setImageResource(mBackgroundResId)
            mTvFamilyNameplateTitle.text = mText
            mTvFamilyNameplateLevel.text = if (mLevelText != null && mLevelText!! > 0) {
                mLevelText.toString()
            } else {
                ""
            }
        }

        // XML style 0, 1 and 2 map to styles one to three, and any other value maps to four. A
        // chosen style overrides the XML icon, background, text color and stroke color.
        if (mStyle != -1) {
            when (mStyle) {
                0 -> loadDefaultLevelStyleOne(mText, mLevelText)
                1 -> loadDefaultLevelStyleTwo(mText, mLevelText)
                2 -> loadDefaultLevelStyleThree(mText, mLevelText)
                else -> loadDefaultLevelStyleFour(mText, mLevelText)
            }
        }
    }

    /**
     *  初始化布局
     */
    private fun initView() {
        mTvFamilyNameplateTitle = findViewById(R.id.mTvFamilyNameplateTitle)
        mIvFamilyNameplateIcon = findViewById(R.id.mIvFamilyNameplateIcon)
        mTvFamilyNameplateBackground = findViewById(R.id.mTvFamilyNameplateBackground)
        ViewHelper.setViewRoundedOutline(mTvFamilyNameplateBackground, 3)
        mTvFamilyNameplateLevel = findViewById(R.id.mTvFamilyNameplateLevel)
    }

    /**
     * 设置等级的MarginEnd
     *
     * @param :isBadgeSize 是否是小样式
     */
    private fun setTvFamilyNameplateLevelMarginEnd(isBadgeSize: Boolean) {
        // With isBadgeSize true, the end margin becomes nameplateLevelMargin, passed as a raw
        // pixel count. The bottom margin is kept, and the start and top margins are zeroed.
        val lp = (mTvFamilyNameplateLevel.layoutParams as ConstraintLayout.LayoutParams)
        lp.setMargins(0, 0, if (isBadgeSize) nameplateLevelMargin else 0, lp.bottomMargin)
        mTvFamilyNameplateLevel.requestLayout()
    }

    /**
     * The scale factor is height / 26. For example, a height of 39px gives 1.5: text 27px, level
     * 24px, stroke 3, and paddings 6 and 12 from originals of 4 and 8. Stroke and padding are
     * truncated to whole pixels.
     */
    private fun calculateSize(height: Int) {
        if (preCalculatedHeight != height) {
            preCalculatedHeight = height
            val size = height / baseSize
            mTextSize = baseTextSize * size
            mLevelTextSize = baseLevelTextSize * size
            mLevelTextStorkWidth = (baseLevelTextStorkWidth * size).toInt()
            mTextPaddingStart = (mOriginalTextPaddingStart * size).toInt()
            mTextPaddingEnd = (mOriginalTextPaddingEnd * size).toInt()

            mTvFamilyNameplateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)

            mTvFamilyNameplateLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLevelTextSize)
            mTvFamilyNameplateLevel.setStrokeWidth(mLevelTextStorkWidth)

            mTvFamilyNameplateTitle.setPadding(mTextPaddingStart, 0, mTextPaddingEnd, 0)
        }
    }

    /**
     * Draws the whole view into the given canvas with a rounded version of the background bitmap.
     * The corner radius is half the background's height, and the left corners are flagged. The
     * original drawable is restored afterwards, so the view on screen is unchanged. A background
     * that is not a BitmapDrawable is drawn as it is. The height is read at call time and is 0
     * before layout.
     */
    fun drawInBackground(canvas: Canvas) {
        val drawable = mTvFamilyNameplateBackground.drawable
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            mTvFamilyNameplateBackground.setImageDrawable(CustomRoundedRectDrawable(bitmap, mTvFamilyNameplateBackground.height / 2f,
                    Matrix.ScaleToFit.CENTER
            ).apply {
                showLeftBottomRect(true)
                showLeftTopRect(true)
            })
        }
        draw(canvas)
        mTvFamilyNameplateBackground.setImageDrawable(drawable)
    }

    /**
     * An exact height is used as given. Any other mode, such as wrap_content, is forced to 13dp.
     * At density 2 that is 26px, a scale of exactly 1, so the base sizes apply unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val defaultHeight = (13 * resources.displayMetrics.density).toInt()
        if (heightMode == MeasureSpec.EXACTLY) {
            calculateSize(MeasureSpec.getSize(heightMeasureSpec))
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            calculateSize(defaultHeight)
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY))
        }
    }

    companion object {
        /**
         * These are the reference values at a height of baseSize pixels. calculateSize multiplies
         * each by height / baseSize.
         */
        const val baseSize = 26F
        const val baseTextSize = 18F
        const val baseLevelTextSize = 16F
        const val baseLevelTextStorkWidth = 2
        const val nameplateLevelMargin = 3
        const val baseTextPaddingStart = 4
        const val baseTextPaddingEnd = 8
    }

    /**
     * Its only callback fires once default resources are shown or once image loading has been
     * counted as finished.
     */
    interface IOnFamilyNameplateClickListener {
        /**
         * 加载成功
         */
        fun onFamilyNameplateLoadSuccess()
    }
}
