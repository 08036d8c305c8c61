/*
 * A View that draws its text, or its hint while the text is empty, through a TextLayout, with
 * padding, shadows, row and column spacing, a right-to-left flag and a line limit. Setters update
 * the two paints and then either just redraw or drop mLayout; a null mLayout is the shared signal
 * that the next measure, draw or pre-draw pass must build a new one. onMeasure sizes the view from
 * the layout's height and width, and onDraw clips to the padded area before the layout paints. The
 * selection lives in mSelection and is pushed into each layout that can hold it.
 */
package com.pelnoren.chunk.app.widget.textview.vector;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.pelnoren.party.R;

public class OwnTextView extends View
	implements ViewTreeObserver.OnPreDrawListener {
	private static final int LINES = 1;
	private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mHintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final CharactersFilter mCharactersFilter;
	/**
	 * Selection start and end, kept across layout rebuilds and applied again by makeSingleLayout;
	 * start not below end means no selection.
	 */
	private final int[] mSelection;
	private CharSequence mText;
	private CharSequence mHintText;
	/**
	 * Null means a rebuild is due; isTextDisplaying and isHintTextDisplaying return false while it
	 * is null, so setters skip redraws until a layout exists.
	 */
	private TextLayout mLayout;
	private int mMaximum;			// 最大行（数）
	private int mMaxMode;			// 最大行模式
	/**
	 * Line limit and mode the current layout was built with; onMeasure compares them with mMaximum
	 * and mMaxMode to decide whether to rebuild.
	 */
	private int mOldMaximum;
	private int mOldMaxMode;
	private int mColumnPadding;		// 列间距
	private int mRowPadding;        // 行间距
	private boolean isRtl;			// 右布局
	private int mSelectionColor;
	private int mShadowColor;		// 阴影色
	private int mShadowColorHint;	// 阴影色hint
	private float mShadowRadius;	// 阴影半径
	private float mShadowDx;		// 水平偏移量
	private float mShadowDy;		// 垂直偏移量
	private int mWidth;				// view width
	private int mHeight;			// view height
	private boolean textIsSelectable; //文本是否可选择

	public OwnTextView(Context context) {
		this(context, null);
	}

	public OwnTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OwnTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCharactersFilter = new CharactersFilter(this);
		mSelection = new int[2];
		mMaximum = Integer.MAX_VALUE;
		mMaxMode = LINES;
		mOldMaximum = mMaximum;
		mOldMaxMode = mMaxMode;
		initAttributes(context, attrs, defStyle);
	}

	public void setBoldText(boolean bold) {
		if (mTextPaint.isFakeBoldText()!=bold) {
			mTextPaint.setFakeBoldText(bold);
			mHintPaint.setFakeBoldText(bold);
			// Bold changes glyph widths, so a shown layout is dropped and the view remeasured;
			// with nothing shown, the paint change alone is enough.
			if (isHintTextDisplaying() || isTextDisplaying()) {
				nullLayouts();
				requestLayout();
				postInvalidate();
			}
		}
	}

	/**
	 * @param color Ox 带 8 为 透明度 <br>
	 *              0x00000000 透明透明色 <br>
	 *              0xff000000 全不透明色
	 * @param radius 阴影半径
	 * @param dx 阴影水平偏移量
	 * @param dy 阴影垂直偏移量
	 */
	public void setTextShadow(int color, float radius, float dx, float dy) {
		if (color != mShadowColor || radius != mShadowRadius || dx != mShadowDx || dy != mShadowDy) {
			// whether a text shadow was set before
			boolean invalid = isAvailableColor(mShadowColor);
			mShadowColor = color;
			mShadowRadius = radius;
			mShadowDx = dx;
			mShadowDy = dy;
			if (isAvailableColor(color)) {
				mTextPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, color);
				if (isTextDisplaying()) {
					postInvalidate();
				}
			} else {
				mTextPaint.clearShadowLayer();
				// redraw only if a shadow was shown before
				if (invalid && isTextDisplaying()) {
					postInvalidate();
				}
			}
			// The hint paint takes the new radius and offsets with its own colour; while the hint
			// shadow colour has zero alpha, the hint paint is left as it is.
			if (isAvailableColor(mShadowColorHint)) {
				mHintPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColorHint);
				if (isHintTextDisplaying()) {
					postInvalidate();
				}
			}
		}
	}

	public void clearTextShadow() {
		// Radius and offsets are kept and only the colour is reset, so the hint shadow is not
		// affected.
		if (isAvailableColor(mShadowColor)) {
			mShadowColor = Color.TRANSPARENT;
			mTextPaint.clearShadowLayer();
			if (isTextDisplaying()) {
				postInvalidate();
			}
		}
	}

	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setTextSize(int unit, float size) {
		Context c = getContext();
		Resources r;
		if (null != c) {
			r = c.getResources();
		} else {
			r = Resources.getSystem();
		}
		// The size is turned into pixels before it is compared with the paint's pixel size, e.g.
		// 14sp at a scale of 2.0 becomes 28px.
		size = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
		if (size != mTextPaint.getTextSize()) {
			mTextPaint.setTextSize(size);
			mHintPaint.setTextSize(size);
			if (isTextDisplaying() || isHintTextDisplaying()) {
				nullLayouts();
				requestLayout();
				invalidate();
			}
		}
	}

	public void setTextColor(int color) {
		if (mTextPaint.getColor() != color) {
			mTextPaint.setColor(color);
			if (isTextDisplaying()) {
				postInvalidate();
			}
		}
	}

	public void setText(CharSequence text) {
		if (text!=mText) {
			// Text is compared by reference, so an equal but distinct CharSequence still triggers
			// a relayout; the relayout is skipped only when both old and new text are empty, e.g.
			// null to "".
			boolean emptyText = null==mText || mText.length()<=0;
			mText = text;
			// Runs after mText is replaced, so hasSelection checks the new text; no redraw is
			// posted here because checkForRelayout posts one.
			clearSelectionInner(false);
			if (!emptyText || null!=mText && mText.length()>0) {
				checkForRelayout();
			}
		}
	}

	public void setTextHintColor(int color) {
		if (mHintPaint.getColor() != color) {
			mHintPaint.setColor(color);
			if (isHintTextDisplaying()) {
				postInvalidate();
			}
		}
	}

	public void setTextHintShadowColor(int color) {
		if (mShadowColorHint != color) {
			mShadowColorHint = color;
			if (isAvailableColor(color)) {
				mHintPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColorHint);
			} else {
				mHintPaint.clearShadowLayer();
			}
			if (isHintTextDisplaying()) {
				postInvalidate();
			}
		}
	}

	public void clearTextHintShadow() {
		boolean invalid = isAvailableColor(mShadowColorHint);
		mShadowColorHint = Color.TRANSPARENT;
		if (invalid) {
			mHintPaint.clearShadowLayer();
			if (isHintTextDisplaying()) {
				postInvalidate();
			}
		}
	}

	public void setTextHint(CharSequence text) {
		if (mHintText != text) {
			boolean emptyText = null==mHintText || mHintText.length()<=0;
			mHintText = text;
			// The hint only matters while the text is empty; with no layout yet, the next measure
			// or draw builds one that uses the new hint anyway.
			if (null != mLayout && (null == mText || mText.length() <= 0)) {
				if (!emptyText || null!=mHintText && mHintText.length()>0) {
					checkForRelayout();
				}
			}
		}
	}

	public void setMaxLines(int maxLines) {
		if (mMaximum != maxLines || mMaxMode != LINES) {
			// The old limit is kept so a layout that reached it counts as possibly cut, e.g. 3
			// lines under an old limit of 3 is rebuilt even when the new limit is 5.
			int oldMaximum = mMaximum;
			mMaximum = maxLines;
			// With no layout, or a layout that fits within maxLines and was not cut at the previous
			// limit, nothing is rebuilt; otherwise the layout is dropped so it is rebuilt with the
			// new limit.
			if (mMaxMode == LINES && (null == mLayout || mLayout.getLineCount() <= maxLines
					&& mLayout.getLineCount() < oldMaximum)) {
				mMaxMode = LINES;
			} else {
				mMaxMode = LINES;
				nullLayouts();
				requestLayout();
				invalidate();
			}
		}
	}

	public void setSelectionColor(int selectionColor) {
		if (this.mSelectionColor != selectionColor) {
			this.mSelectionColor = selectionColor;
			if (isTextDisplaying()) {
				// Applies the stored range again with the new colour.
				setSelectionInner(mSelection[0], mSelection[1], selectionColor);
			}
		}
	}

	public void setSelection(int start, int stop) {
		// Ignored unless the text is selectable; the range is stored even without a layout and is
		// applied when makeSingleLayout builds one.
		if (this.textIsSelectable && (mSelection[0] != start || mSelection[1] != stop)) {
			mSelection[0] = start;
			mSelection[1] = stop;
			if (isTextDisplaying()) {
				setSelectionInner(start, stop, mSelectionColor);
			}
		}
	}

	public void clearSelection() {
		clearSelectionInner(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		boolean exactlyHeight = hMode==MeasureSpec.EXACTLY;

		// height taken from the current layout, -1 if not known yet
		int hAvailable;
		// Without an exact height, a known layout height plus padding is used, raised to the
		// minimum height and capped by an AT_MOST bound; e.g. a layout of 100 with padding 8 and 8
		// under AT_MOST 90 gives 90.
		if (!exactlyHeight) {
			if (null!=mLayout) {
				hAvailable = mLayout.getHeight();
			} else {
				hAvailable = -1;
			}
			if (hAvailable > 0) {
				hAvailable += getPaddingBottom()+getPaddingTop();
				hAvailable = Math.max(hAvailable, getSuggestedMinimumHeight());
				if (hMode==MeasureSpec.AT_MOST) {
					hAvailable = Math.min(height, hAvailable);
				}
			}
		} else {
			hAvailable = height;
		}
		// height left for the text itself
		int hAvailableForLayout;
		// Under AT_MOST with no layout height, the spec size is the bound; under UNSPECIFIED the
		// -1 is passed on unchanged.
		if (hAvailable >= 0) {
			hAvailableForLayout = Math.max(0, hAvailable
					- getPaddingTop() - getPaddingBottom());
		} else if (hMode==MeasureSpec.AT_MOST) {
			hAvailableForLayout = height;
		} else {
			hAvailableForLayout = hAvailable;
		}
		// The first measure builds with width -1; later ones rebuild in place only when the layout
		// is taller than the bound, is not height-wrapping while no bound is given, or the line
		// limit changed since it was built.
		if (null==mLayout) {
			makeNewLayout(-1, hAvailableForLayout);
		} else {
			boolean heightMismatch = hAvailableForLayout<0 && !mLayout.isHeightWrap()
					|| hAvailableForLayout>=0 && mLayout.getHeight()>hAvailableForLayout;
			boolean maxChanged = mMaxMode!=mOldMaxMode || mMaximum!=mOldMaximum;
			if (heightMismatch || maxChanged) {
				CharSequence text;
				TextPaint paint;
				// Picks text or hint by the same rule as makeSingleLayout, so the rebuilt layout
				// shows the same content.
				if (null!=mText && mText.length()>0) {
					text = mText;
					paint = mTextPaint;
				} else {
					text = mHintText;
					paint = mHintPaint;
				}
				mLayout.replaceWith(text, paint, -1, hAvailableForLayout, mMaximum, mColumnPadding, mRowPadding, isRtl);
			}
		}
		// The height is still unknown: it is taken from the layout just built plus padding, capped
		// by AT_MOST and never negative.
		if (hAvailable<0) {
			hAvailable = mLayout.getHeight()+getPaddingBottom()+getPaddingTop();
			if (hMode==MeasureSpec.AT_MOST) {
				hAvailable = Math.min(height, hAvailable);
			}
			if (hAvailable<0) {
				hAvailable = 0;
			}
		}
		if (wMode != MeasureSpec.EXACTLY) {
			int layoutWidth;
			if (null!=mLayout) {
				layoutWidth = mLayout.getWidth();
			} else {
				layoutWidth = 0;
			}
			// A zero layout width stays 0 without adding padding or the minimum width.
			if (layoutWidth>0) {
				layoutWidth += getPaddingLeft()+getPaddingRight();
				layoutWidth = Math.max(layoutWidth, getSuggestedMinimumWidth());
			}
			// Under AT_MOST the spec width only caps the layout width; under UNSPECIFIED the
			// layout width is used as it is.
			if (wMode==MeasureSpec.AT_MOST) {
				width = Math.min(width, layoutWidth);
			} else {
				width = layoutWidth;
			}
		}
		setMeasuredDimension(width, hAvailable);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stored for onDraw's clip and for checkForRelayout, which sizes new layouts from these
		// values.
		mWidth = w;
		mHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A setter may have dropped the layout after measuring, so one is built from the current
		// bounds.
		if (null == mLayout) {
			assumeLayout();
		}
		TextLayout layout = mLayout;
		canvas.save();
		int padLeft = getPaddingLeft();
		int padTop = getPaddingTop();
		float l = padLeft;
		float t = padTop;
		float r = mWidth - getPaddingRight();
		float b = mHeight - getPaddingBottom();
		// Clips to the padded content area, then translates so the layout draws from its own
		// origin.
		canvas.clipRect(l, t, r, b);
		canvas.translate(padLeft, padTop);
		layout.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onPreDraw() {
		// Builds a dropped layout before drawing; returning true lets the draw pass go on.
		if (mLayout == null) {
			assumeLayout();
		}
		return true;
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		mSelectionColor = 0x330000ff;
		mShadowColor = Color.TRANSPARENT;
		mShadowColorHint = Color.TRANSPARENT;
		mShadowRadius = 0f;
		mShadowDx = 0f;
		mShadowDy = 0f;
		isRtl = false;
		mColumnPadding = 0;// 默认是间距
		mRowPadding = 0;
		mMaximum = Integer.MAX_VALUE;
		textIsSelectable = false;//默认为文本不可选择

		int textSize = 20;
		int textColor = Color.WHITE;
		int textHintColor = Color.WHITE;
		boolean bold = false;
		if (null != attrs) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OwnTextView);
			if (null != a) {
				mText = a.getString(R.styleable.OwnTextView_ownTextView_text);// 默认文本
				mHintText = a.getString(R.styleable.OwnTextView_ownTextView_hintText);
				// The default of 20 is taken as pixels, unlike setTextSize(float), which treats
				// its argument as sp.
				textSize = a.getDimensionPixelSize(R.styleable.OwnTextView_ownTextView_textSize, 20);
				textColor = a.getColor(R.styleable.OwnTextView_ownTextView_textColor, Color.WHITE);
				textHintColor = a.getColor(R.styleable.OwnTextView_ownTextView_textHintColor, Color.WHITE);
				bold = a.getBoolean(R.styleable.OwnTextView_ownTextView_bold, false);
				mShadowColor = a.getColor(R.styleable.OwnTextView_ownTextView_shadowColor, mShadowColor);
				mShadowColorHint = a.getColor(R.styleable.OwnTextView_ownTextView_shadowColorHint, mShadowColorHint);
				mShadowRadius = a.getFloat(R.styleable.OwnTextView_ownTextView_shadowRadius, mShadowRadius);
				// Offsets are read as whole pixels, so fractional dimensions are rounded.
				mShadowDx = a.getDimensionPixelSize(R.styleable.OwnTextView_ownTextView_shadowDx, (int) mShadowDx);
				mShadowDy = a.getDimensionPixelSize(R.styleable.OwnTextView_ownTextView_shadowDy, (int) mShadowDy);
				isRtl = a.getBoolean(R.styleable.OwnTextView_ownTextView_isRtl, isRtl);
				mColumnPadding = a.getDimensionPixelSize(R.styleable.OwnTextView_ownTextView_columnPadding, mColumnPadding);
				mRowPadding = a.getDimensionPixelSize(R.styleable.OwnTextView_ownTextView_rowPadding, mRowPadding);
				mMaximum = a.getInt(R.styleable.OwnTextView_ownTextView_maximum, mMaximum);
				textIsSelectable = a.getBoolean(R.styleable.OwnTextView_ownTextView_textIsSelectable, textIsSelectable);//设置文本是否可选择
				mSelectionColor = a.getColor(R.styleable.OwnTextView_ownTextView_selectionColor, mSelectionColor);//文字选中颜色
				a.recycle();
			}
		}

		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(textColor);
		mTextPaint.setFakeBoldText(bold);
		// A shadow is set on a paint only when its colour has non-zero alpha.
		if (isAvailableColor(mShadowColor)) {
			mTextPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
		}
		mHintPaint.setTextSize(textSize);
		mHintPaint.setColor(textHintColor);
		mHintPaint.setFakeBoldText(bold);
		if (isAvailableColor(mShadowColorHint)) {
			mHintPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColorHint);
		}
	}

	private void checkForRelayout() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Wrap-content sizes, missing params or no layout go through a full remeasure. With fixed
		// sizes the layout is rebuilt at once in the content area, and a relayout is requested
		// only when the new one is taller or wider, e.g. 200x50 growing to 200x60.
		if (null==lp || null==mLayout ||
				(lp.width== ViewGroup.LayoutParams.WRAP_CONTENT
				|| lp.height== ViewGroup.LayoutParams.WRAP_CONTENT)) {
			nullLayouts();
			requestLayout();
			postInvalidate();
		} else {
			// mLayout is non-null here; a missing layout goes through measure like wrap-content.
			int h = mLayout.getHeight();
			int w = mLayout.getWidth();
			int availableW = mWidth - getPaddingLeft() - getPaddingRight();
			if (availableW < 0) {
				availableW = 0;
			}
			int availableH = mHeight - getPaddingBottom() - getPaddingTop();
			if (availableH < 0) {
				availableH = 0;
			}
			makeNewLayout(availableW, availableH);
			if (h >= mLayout.getHeight() && w >= mLayout.getWidth()) {
				postInvalidate();
				return;
			}
			requestLayout();
			postInvalidate();
		}
	}

	private void assumeLayout() {
		// Content area from the current bounds minus padding, clamped to 0; before the first
		// layout pass the bounds are zero, so both sizes are 0.
		int availableW = this.getRight() - this.getLeft() - this.getPaddingLeft() - this.getPaddingRight();
		if (availableW < 1) {
			availableW = 0;
		}
		int availableH = this.getBottom() - this.getTop() - this.getPaddingBottom() - this.getPaddingTop();
		if (availableH < 1) {
			availableH = 0;
		}
		makeNewLayout(availableW, availableH);
	}

	private void makeNewLayout(int width, int height) {
		// Records the limit this layout is built with, so onMeasure can see later changes.
		mOldMaximum = mMaximum;
		mOldMaxMode = mMaxMode;
		mLayout = makeSingleLayout(width, height);
	}

	private TextLayout makeSingleLayout(int wantWidth, int wantHeight) {
		TextLayout result;
		// TextUtils.isEmpty treats null and "" alike, so the hint is shown then; a hint layout is
		// never selectable.
		if (TextUtils.isEmpty(mText)) {
			CharSequence text = mHintText;
			TextPaint paint = mHintPaint;
			result = new VerticalLayout(mCharactersFilter, text, paint, wantWidth, wantHeight, mMaximum, mColumnPadding, mRowPadding, isRtl);
		} else {
			CharSequence text = mText;
			TextPaint paint = mTextPaint;
			if (textIsSelectable) {
				result = new SelectableVerticalLayout(mCharactersFilter, text, paint, wantWidth, wantHeight, mMaximum, mColumnPadding, mRowPadding, isRtl);
				// The stored range is applied so a selection survives the rebuild.
				result.setSelection(mSelection[0], mSelection[1], mSelectionColor);
			} else {
				result = new VerticalLayout(mCharactersFilter, text, paint, wantWidth, wantHeight, mMaximum, mColumnPadding, mRowPadding, isRtl);
			}
		}
		return result;
	}

	private void nullLayouts() {
		mLayout = null;
	}

	private boolean isAvailableColor(int color) {
		// A colour counts only when its alpha byte is non-zero, e.g. 0x80000000 counts but
		// 0x00ff0000 does not.
		return color != 0 && (0xff & (color >> 24)) != 0;
	}

	private boolean isHintTextDisplaying() {
		return null != mLayout &&
				(null == mText || mText.length() <= 0) &&
				(null != mHintText && mHintText.length() > 0);
	}

	private boolean isTextDisplaying() {
		return null != mLayout && null != mText && mText.length() > 0;
	}

	private boolean hasSelection() {
		// An empty or reversed range counts as no selection, e.g. (5,5) or (7,3).
		return textIsSelectable && mSelection[0] < mSelection[1] && isTextDisplaying();
	}

	private void setSelectionInner(int selectionStart, int selectionEnd, int selectionColor) {
		if (null != mLayout) {
			mLayout.setSelection(selectionStart, selectionEnd, selectionColor);
			postInvalidate();
		}
	}

	private void clearSelectionInner(boolean invalidate) {
		// The stored range and the layout highlight are both reset to the empty range (0,0).
		if (hasSelection()) {
			mSelection[0] = 0;
			mSelection[1] = 0;
			if (null != mLayout) {
				mLayout.setSelection(mSelection[0], mSelection[1], mSelectionColor);
				if (invalidate) {
					postInvalidate();
				}
			}
		}
	}
}
