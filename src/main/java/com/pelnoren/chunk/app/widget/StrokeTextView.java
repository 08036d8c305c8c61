/*
 * Draws outlined text by stacking two text views of identical content in one ViewGroup: the first
 * child paints the text filled and stroked in the border color, and the second paints the normal
 * text on top of it. Styled attributes configure both children at construction, and init() then
 * adds them and sets up the outline paint. onMeasure sizes the outline child plus twice the stroke
 * width, and both children get the same box so their glyphs line up. Setters mirror each change to
 * both children and, under a wrap-content size, flag and request a fresh measure.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

public class StrokeTextView extends ViewGroup {
	/**
	 * Foreground text; the getters read from this child, and setTextColor changes only this one.
	 */
	private final BaseTextView mTextView;
	/**
	 * Outline layer, added first so it draws beneath mTextView; its text color is always the
	 * border color.
	 */
	private final BaseTextView mTextStrokeView;
	private int mBorderColor;
	private int mStrokeWidth;
	private int mShadowColor;
	private float mShadowRadius;
	private float mShadowDy;
	private float mShadowDx;
	/**
	 * Set by processLayoutMaybeChanged and cleared at the end of onMeasure; if still set at layout
	 * time, another layout pass is posted.
	 */
	private boolean needRemeasure;

	public StrokeTextView(Context context) {
		this(context, null);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTextView = new BaseTextView(context);
		mTextStrokeView = new BaseTextView(context);
		initAttributes(context, attrs, defStyleAttr);
	}

	protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		// Defaults that apply when no attributes are given or an attribute is absent: 5 px of
		// stroke and opaque white outline.
		mStrokeWidth = 5;
		mBorderColor = 0xFFFFFFFF;
		if (attrs != null) {
			// The numeric indices below are positions in the StrokeTextView styleable array, so
			// reordering that array changes which value each read picks up.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
			if (typedArray != null) {
				mStrokeWidth = typedArray.getDimensionPixelSize(9, mStrokeWidth);
				mBorderColor = typedArray.getColor(8, mBorderColor);
				mShadowColor = typedArray.getColor(3, mShadowColor);
				mShadowRadius = typedArray.getFloat(6, mShadowRadius);
				mShadowDx = typedArray.getFloat(4, mShadowDx);
				mShadowDy = typedArray.getFloat(5, mShadowDy);
				if(typedArray.hasValue(10)) {
					String text = typedArray.getString(10);
					mTextStrokeView.setText(text);
					mTextView.setText(text);
				}
				if(typedArray.hasValue(13)) {
					// The default is never used, because hasValue was already checked; only the
					// fill child gets this color.
					final int defaultValue = 0xFF222222;
					int textColor = typedArray.getColor(13, defaultValue);
					mTextView.setTextColor(textColor);
				}
				if(typedArray.hasValue(15)) {
					final float defaultValue = 14;
					// Read as whole pixels and applied in PX to both children, so both lay out
					// glyphs at the same size.
					float textSize = typedArray.getDimensionPixelSize(15, (int) defaultValue);
					mTextStrokeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
				if(typedArray.hasValue(11)) {
					boolean bold = typedArray.getBoolean(11, true);
					Paint paint = mTextView.getPaint();
					if(paint != null) {
						paint.setFakeBoldText(bold);
					}
					paint = mTextStrokeView.getPaint();
					if(paint != null) {
						paint.setFakeBoldText(bold);
					}
				}
				if(typedArray.hasValue(14) && typedArray.getBoolean(14, false)) {
					Paint paint = mTextView.getPaint();
					if(paint != null) {
						paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
					}
					paint = mTextStrokeView.getPaint();
					if(paint != null) {
						paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
					}
				}
				// Checked after italic, so when both flags are true the bold-italic typeface
				// replaces the plain italic one.
				if(typedArray.hasValue(12) && typedArray.getBoolean(12, false)) {
					Paint paint = mTextView.getPaint();
					if(paint != null) {
						paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
					}
					paint = mTextStrokeView.getPaint();
					if(paint != null) {
						paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
					}
				}
				if(typedArray.hasValue(0)) {
					int ellipsize = typedArray.getInt(0, 0);
					// 1 maps to START and 2 to MIDDLE; 3 and any other value fall back to END.
					switch (ellipsize) {
						case 1:
							mTextStrokeView.setEllipsize(TextUtils.TruncateAt.START);
							mTextView.setEllipsize(TextUtils.TruncateAt.START);
							break;
						case 2:
							mTextStrokeView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
							mTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
							break;
						case 3:
						default:
							mTextStrokeView.setEllipsize(TextUtils.TruncateAt.END);
							mTextView.setEllipsize(TextUtils.TruncateAt.END);
							break;
					}
				}
				if(typedArray.hasValue(7)) {
					boolean singleLine = typedArray.getBoolean(7, false);
					mTextStrokeView.setSingleLine(singleLine);
					mTextView.setSingleLine(singleLine);
				}
				if(typedArray.hasValue(1)) {
					int gravity = typedArray.getInt(1, -1);
					mTextStrokeView.setGravity(gravity);
					mTextView.setGravity(gravity);
					// Only the horizontal part is kept and resolved against layout direction, e.g.
					// START in an LTR layout becomes LEFT, so the text gets a left inset equal to
					// the stroke width, which keeps the outline on that edge inside the child.
					gravity = Gravity.getAbsoluteGravity(gravity & (Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.RELATIVE_LAYOUT_DIRECTION), getLayoutDirection());
					if (gravity == Gravity.LEFT) {
						mTextView.setPadding(mStrokeWidth, 0, 0, 0);
						mTextStrokeView.setPadding(mStrokeWidth, 0, 0, 0);
					} else if(gravity == Gravity.RIGHT) {
						mTextView.setPadding(0, 0, mStrokeWidth, 0);
						mTextStrokeView.setPadding(0, 0, mStrokeWidth, 0);
					} else {
						mTextView.setPadding(0, 0, 0, 0);
						mTextStrokeView.setPadding(0, 0, 0, 0);
					}
				} else {
					// With no gravity attribute, the default START edge gets the same stroke-width
					// inset. The padding is fixed here from the width at inflation, and
					// setStrokeWidth does not revisit it.
					int gravity = Gravity.getAbsoluteGravity(Gravity.START, getLayoutDirection());
					if (gravity == Gravity.LEFT) {
						mTextView.setPadding(mStrokeWidth, 0, 0, 0);
						mTextStrokeView.setPadding(mStrokeWidth, 0, 0, 0);
					} else if(gravity == Gravity.RIGHT) {
						mTextView.setPadding(0, 0, mStrokeWidth, 0);
						mTextStrokeView.setPadding(0, 0, mStrokeWidth, 0);
					} else {
						mTextView.setPadding(0, 0, 0, 0);
						mTextStrokeView.setPadding(0, 0, 0, 0);
					}
				}
				if(typedArray.hasValue(2)) {
					boolean includeFontPadding = typedArray.getBoolean(2, true);
					mTextView.setIncludeFontPadding(includeFontPadding);
					mTextStrokeView.setIncludeFontPadding(includeFontPadding);
				}
				typedArray.recycle();
			}
		}
		// Runs even when attrs is null, so children are always attached and the outline paint
		// always configured.
		init();
	}

	private void init() {
		addView(mTextStrokeView);
		addView(mTextView);
		mTextStrokeView.setTextColor(mBorderColor);
		TextPaint textPaint = mTextStrokeView.getPaint();
		textPaint.setStrokeWidth(mStrokeWidth);
		// FILL_AND_STROKE widens every glyph by the stroke width; round caps and joins keep the
		// widened corners smooth.
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		// The shifted value is the alpha byte, so a fully transparent color or a zero radius
		// leaves the outline child without a shadow.
		if ((mShadowColor >>> 24) != 0 && mShadowRadius > 0) {
			mTextStrokeView.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = widthSize;
		int height = heightSize;
		int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// First pass gives the outline child its natural, unconstrained size.
		mTextStrokeView.measure(unspecifiedSpec, unspecifiedSpec);
		// Content width is the child's text width without its own padding, plus one stroke width
		// per side. Example: measured 120 with padding start 5, end 0 and stroke 5 gives 120 - 5 -
		// 0 + 10 = 125.
		int actualWidth = mTextStrokeView.getMeasuredWidth() - mTextStrokeView.getPaddingStart() - mTextStrokeView.getPaddingEnd() + mStrokeWidth * 2;
		int actualHeight = mTextStrokeView.getMeasuredHeight();
		if(widthMode != MeasureSpec.EXACTLY || widthSize <= 0 || heightMode != MeasureSpec.EXACTLY || heightSize <= 0) {
			if(widthMode != MeasureSpec.EXACTLY || widthSize <= 0) {
				width = actualWidth + getPaddingLeft() + getPaddingRight();
				// AT_MOST caps the wrapped width at the parent's limit, e.g. a content of 125
				// under a limit of 100 gives 100.
				if(widthMode == MeasureSpec.AT_MOST && widthSize > 0) {
					width = Math.min(widthSize, width);
				}
			}
			int availableWidth = width - getPaddingLeft() - getPaddingRight();
			// When the capped width is narrower than the content, the fill child is measured at
			// that width so the height reflects the wrapped lines.
			if(availableWidth < actualWidth) {
				mTextView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, availableWidth), MeasureSpec.EXACTLY), unspecifiedSpec);
				actualHeight = mTextView.getMeasuredHeight();
			}
			if(heightMode != MeasureSpec.EXACTLY || heightSize <= 0) {
				height = actualHeight + getPaddingTop() + getPaddingBottom();
				if(heightMode == MeasureSpec.AT_MOST && heightSize > 0) {
					height = Math.min(heightSize, height);
				}
			}
		}
		actualWidth = width - getPaddingLeft() - getPaddingRight();
		actualHeight = height - getPaddingTop() - getPaddingBottom();
		// Both children are finally measured exactly to the same content box, so the two layers
		// overlap pixel for pixel.
		mTextView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, actualWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(0, actualHeight), MeasureSpec.EXACTLY));
		mTextStrokeView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, actualWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(0, actualHeight), MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
		needRemeasure = false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		// Both children fill the padded area in this view's own coordinates, so the right and
		// bottom edges come from the size rather than the absolute position.
		mTextView.layout(paddingLeft, paddingTop, right - left - paddingRight, bottom - top - paddingBottom);
		mTextStrokeView.layout(paddingLeft, paddingTop, right - left - paddingRight, bottom - top - paddingBottom);
		if(needRemeasure) {
			// A change flagged after the last measure gets another layout on the next frame
			// instead of a nested request during layout.
			post(this::requestLayout);
		}
	}

	@Override
	public int getBaseline() {
		int baseline = mTextView.getBaseline();
		// A negative value means the child has no baseline and is passed through unchanged;
		// otherwise the baseline is shifted by this view's top padding.
		return baseline < 0 ? baseline : getPaddingTop() + baseline;
	}

	public void setStyle(int borderColor, int strokeWidth) {
		// Width is applied before color; each setter returns early when its value is unchanged.
		setStrokeWidth(strokeWidth);
		setBorderColor(borderColor);
	}

	public void setStrokeWidth(int strokeWidth) {
		if (mStrokeWidth != strokeWidth) {
			mStrokeWidth = strokeWidth;
			TextPaint textPaint = mTextStrokeView.getPaint();
			// Only the outline paint changes; the style is set again so the new width takes effect
			// as a stroke.
			textPaint.setStrokeWidth(mStrokeWidth);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			postInvalidate();
			processLayoutMaybeChanged();
		}
	}

	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}

	public void setBorderColor(int color) {
		if (mBorderColor != color) {
			mBorderColor = color;
			mTextStrokeView.setTextColor(mBorderColor);
			postInvalidate();
		}
	}

	public void setTextBold(boolean bold) {
		// The two paints are checked separately, and a redraw is posted only when at least one of
		// them actually changed.
		boolean isChanged = false;
		Paint paint = mTextView.getPaint();
		if(paint != null && paint.isFakeBoldText() != bold) {
			paint.setFakeBoldText(bold);
			isChanged = true;
		}
		paint = mTextStrokeView.getPaint();
		if(paint != null && paint.isFakeBoldText() != bold) {
			paint.setFakeBoldText(bold);
			isChanged = true;
		}
		if(isChanged) {
			postInvalidate();
		}
	}

	public void setSingleLine() {
		mTextView.setSingleLine();
		mTextStrokeView.setSingleLine();
		processLayoutMaybeChanged();
	}

	public void setMaxLines(int maxLines) {
		// Only the fill child's value is compared, on the basis that the setters keep both
		// children equal.
		if(mTextView.getMaxLines() != maxLines) {
			mTextView.setMaxLines(maxLines);
			mTextStrokeView.setMaxLines(maxLines);
			processLayoutMaybeChanged();
		}
	}

	public void setEllipsize(TextUtils.TruncateAt ellipsize) {
		if(mTextView.getEllipsize() != ellipsize) {
			mTextView.setEllipsize(ellipsize);
			mTextStrokeView.setEllipsize(ellipsize);
			processLayoutMaybeChanged();
		}
	}

	/**
	 * The children's insets set during inflation stay as they are, and no layout is requested
	 * here.
	 */
	public void setGravity(int gravity) {
		mTextView.setGravity(gravity);
		mTextStrokeView.setGravity(gravity);
	}

	public void setMaxWidth(int maxWidth) {
		if(mTextView.getMaxWidth() != maxWidth) {
			mTextView.setMaxWidth(maxWidth);
			mTextStrokeView.setMaxWidth(maxWidth);
			processLayoutMaybeChanged();
		}
	}

	public void setTextSize(int unit, float size) {
		mTextView.setTextSize(unit, size);
		mTextStrokeView.setTextSize(unit, size);
		processLayoutMaybeChanged();
	}

	public CharSequence getText() {
		// Both children hold the same text through the setters, so reading one child is enough.
		return mTextView.getText();
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
		mTextStrokeView.setText(text);
		processLayoutMaybeChanged();
	}

	public void setText(int text) {
		mTextView.setText(text);
		mTextStrokeView.setText(text);
		processLayoutMaybeChanged();
	}

	public TextPaint getPaint() {
		return mTextView.getPaint();
	}

	public void setShadowLayer(float radius, float dx, float dy, int color) {
		// Only the outline layer casts the shadow, matching how init() applies the attribute
		// shadow.
		mTextStrokeView.setShadowLayer(radius, dx, dy, color);
	}

	public void setTypeface(Typeface tf) {
		mTextView.setTypeface(tf);
		mTextStrokeView.setTypeface(tf);
	}

	public Typeface getTypeface() {
		return mTextView.getTypeface();
	}

	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		mTextView.setCompoundDrawables(left, top, right, bottom);
		mTextStrokeView.setCompoundDrawables(left, top, right, bottom);
	}

	public Drawable[] getCompoundDrawables() {
		return mTextView.getCompoundDrawables();
	}

	public void setCompoundDrawablePadding(int pad) {
		mTextView.setCompoundDrawablePadding(pad);
		mTextStrokeView.setCompoundDrawablePadding(pad);
	}

	public int getCompoundDrawablePadding() {
		return mTextView.getCompoundDrawablePadding();
	}

	private void processLayoutMaybeChanged() {
		// Layout params are null before the view is attached, so nothing is requested then. With
		// fixed or match-parent sizes in both directions, a content change cannot change this
		// view's size, so no measure is requested.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if(layoutParams != null) {
			if(layoutParams.width == LayoutParams.WRAP_CONTENT || layoutParams.height == LayoutParams.WRAP_CONTENT) {
				needRemeasure = true;
				requestLayout();
			}
		}
	}

}
