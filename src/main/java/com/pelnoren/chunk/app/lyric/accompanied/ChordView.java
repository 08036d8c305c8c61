/*
 * Draws a centred row of rounded chord buttons, one per non-null chord given to setChords, and
 * reports taps on them to a listener along with the current pitch. Sizes come from styled
 * attributes or a SizeConfiguration, and each size is picked by tier: up to five chords, six or
 * seven, or eight and more. calculateChordsParams lays out every button once the view has a width
 * and caches labels cut to fit. onDraw paints shadows, backgrounds, labels, touch effects and the
 * hint pill, in that layering. Touch, hint and playback calls only stamp times on a per-chord
 * entity, and onDraw turns the clock into animation progress, asking for another frame while any
 * animation runs.
 */
package com.pelnoren.chunk.app.lyric.accompanied;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.model.mood.accompanied.ChordEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class ChordView extends View {

	/**
	 * When set, chords that are neither press-animating nor hinted have their background and label
	 * drawn at mStrongerHintAlpha, which dims them against the active ones.
	 */
	private final int FLAG_STRONGER_HINT = 0x01;
	/**
	 * Set once a down lands on a chord and is accepted, and cleared when the finger count drops
	 * back to zero. While it is set, every other action is consumed.
	 */
	private final int FLAG_AVAILABLE_TOUCH = 0x01 << 1;

	/**
	 * Copied from the chord_could_touch attribute. Without it, onTouchEvent hands every event
	 * straight to the superclass.
	 */
	private final int FLAG_COULD_TOUCH = 0x01 << 2;

	private final int MIN_ALPHA = 0x00;
	private final int MAX_ALPHA = 0xff;

	/**
	 * Width and height from the last onSizeChanged. A width of zero or less means the view is not
	 * laid out yet, and calculateChordsParams then returns at once.
	 */
	private final int[] mWH = new int[2];
	/**
	 * Content box in pixels (left, top, right, bottom) after padding. The row of chords is centred
	 * inside it.
	 */
	private final int[] mLTRB = new int[4];

	private final Paint mPaint;

	/**
	 * getTextPaint picks between this paint and mSmallTextPaint by label length. Both are
	 * centre-aligned, so the x passed to drawText is the label's centre.
	 */
	private final TextPaint mLargeTextPaint;
	private final TextPaint mSmallTextPaint;
	/**
	 * One draw entity per non-null chord, in setChords order. The list object is also the lock for
	 * every read and write of the list.
	 */
	private final ArrayList<ChordDrawEntity> mDrawChords;
	/**
	 * Scratch rectangle shared by all draw steps. Each step sets it fresh before use, so it
	 * carries nothing from one step to the next.
	 */
	private final TransformableRectF mScaleBounds;
	/**
	 * Filled by calculateChordsParams to derive the vertical text offsets.
	 */
	private final Paint.FontMetrics mFontMetrics;

	private ChordClickListener mListener;
	private int mFlags;

	/** 参数 */
	private int mChordsWidth_x_5;
	/**
	 * The suffixes _x_5, _6_7 and _8_x name the value used for at most five chords, for six or
	 * seven, and for eight or more. calculateChordsParams and onMeasure choose between them by
	 * chord count.
	 */
	private int mChordsWidth_6_7;
	private int mChordsWidth_8_x;
	private int mChordsHeight;
	private int mChordsPadding_x_5;
	private int mChordsPadding_6_7;
	private int mChordsPadding_8_x;
	/**
	 * Corner radius shared by the chord backgrounds and the band drawn over them.
	 */
	private float mChordsCornerRadius;
	/**
	 * Length of the press animation. onDraw turns elapsed time divided by this value into a
	 * progress from 0 to 1.
	 */
	private long mTouchAnimationDurationTimeMillis;
	private int mTouchAnimationExtraWidth_x_5;
	private int mTouchAnimationExtraHeight_x_5;
	private int mTouchAnimationExtraWidth_6_7;
	private int mTouchAnimationExtraHeight_6_7;
	private int mTouchAnimationExtraWidth_8_x;
	private int mTouchAnimationExtraHeight_8_x;
	/**
	 * Minimum gap in milliseconds between two accepted touches on the same chord. A down that
	 * comes sooner is not accepted.
	 */
	private long mTouchInterval;
	/**
	 * Half of the indicator size, so the indicator can be centred on the touch point.
	 */
	private float mTouchIndicatorHalfWidth;
	private float mTouchIndicatorHalfHeight;
	private Drawable mTouchIndicatorDrawable;
	private int mTouchIndicatorWidth;
	private int mTouchIndicatorHeight;
	/**
	 * Fill colour of the hint pill drawn near the top of the hinted chord.
	 */
	private int mChordHintColor;
	private int mChordHintWidth_x_5;
	private int mChordHintWidth_6_7;
	private int mChordHintWidth_8_x;
	private float mChordHintHalfWidth;
	private int mChordHintHeight_x_5;
	private int mChordHintHeight_6_7;
	private int mChordHintHeight_8_x;
	/**
	 * Distance from the chord's top edge to the top of the hint pill.
	 */
	private int mChordHintMarginTop;
	private float mChordHintHalfHeight;
	private long mHintAnimationDurationTimeMillis;
	private int mLargeTextSize;
	private int mSmallTextSize;
	/**
	 * Subtracted once per side from the chord width to get the width that labels are cut to.
	 */
	private int mTextPaddingStartAndEnd;
	/**
	 * The band in mTextMongoliaColor and the label's vertical centre both start this far below the
	 * chord's top edge.
	 */
	private int mTextMongoliaMarginTop;
	private int mTextColor;
	private int mTextMongoliaColor;
	/**
	 * Alpha from 0 to 255, converted from the opacity attribute by transformAlpha.
	 */
	private int mStrongerHintAlpha;
	/**
	 * Amount added to a box's vertical centre so that glyphs drawn from the baseline appear
	 * centred.
	 */
	private float mLargeDrawTextOffsetY;
	private float mSmallDrawTextOffsetY;
	private int mUseSmallSizeTextCount;
	private String mEllipsisText;
	/**
	 * Drawable resource ids for the press inner-grow effect. An id that does not resolve leaves
	 * mTouchInnerGrowDrawable null, because inflateDrawable catches the lookup failure.
	 */
	private int mTouchInnerGrowDrawable_x_5;
	private int mTouchInnerGrowDrawable_6_7;
	private int mTouchInnerGrowDrawable_8_x;

	/** 数据 */
	private List<ChordEntity> mChords;
	/**
	 * Index passed to the chord's name lookups when drawing, and to both listener callbacks.
	 */
	private int mCurrentPitch;
	/**
	 * Count of accepted downs minus ups while FLAG_AVAILABLE_TOUCH is set. It is clamped back to
	 * zero when the flag clears.
	 */
	private int mTouchingFingerCount;

	/** 数据 */
	private int mTextDrawWidth;

	/**
	 * Values for the current tier, assigned by calculateChordsParams. onMeasure also assigns the
	 * two extra-size fields.
	 */
	private Drawable mTouchInnerGrowDrawable;
	private int mTouchAnimationExtraWidth;
	private int mTouchAnimationExtraHeight;
	private int mChordHintWidth;
	private int mChordHintHeight;

	/**
	 * RectF that can be resized about its own centre.
	 */
	private static class TransformableRectF extends RectF {

		/**
		 * Keeps the centre fixed and multiplies width and height by scale. Example: (0,0,100,200)
		 * with scale 0.9 becomes (5,10,95,190).
		 */
		public void scale(float scale) {
			float currentWidthHalf = width() * scale / 2;
			float currentHeightHalf = height() * scale / 2;
			float cx = centerX();
			float cy = centerY();
			set(cx - currentWidthHalf, cy - currentHeightHalf, cx + currentWidthHalf, cy + currentHeightHalf);
		}

	}

	/**
	 * Per-chord layout rectangle, label cache and animation state. A time field of -1 means the
	 * matching animation is idle.
	 */
	private static class ChordDrawEntity {
		private final ChordEntity chord;

		/**
		 * Set by calculateChordsParams. It is both the resting draw area and the hit-test area for
		 * touches.
		 */
		private final RectF drawRectF;
		/**
		 * Inflated from the chord's shadow resource and null if that fails. Its bounds are
		 * drawRectF widened by the current touch-extra sizes.
		 */
		private final Drawable shadowDrawable;

		/**
		 * Labels cut to fit, in the same order as chord.getNames(). Each slot stays null until
		 * calculateChordDrawText fills it.
		 */
		private final String[] drawText;

		/** 状态 */
		private long preTouchTime;

		/**
		 * Set by onDraw while a press animation is still running, and cleared by
		 * stopChordAnimation once it ends.
		 */
		private boolean isTouchDownAnimation;
		/**
		 * An end time greater than zero marks a press animation that onDraw has yet to finish.
		 */
		private long touchDownAnimationStartTimeMillis = -1;
		private long touchDownAnimationDuringTimeMillis = -1;
		private long touchDownAnimationEndTimeMillis = -1;
		/** 缓存 阴影和发大的透明度 */
		private int shadowAndInnerGrowAnimationAlpha;
		/** 缓存 点击处缓变淡出的透明度 */
		private int touchIndicatorAlpha;
		/** 缓存 发大区域_背景变大的倍数 */
		private float chordAndInnerGrowAnimationScale;
		/** 手指按在屏幕上的位置 */
		private float touchX;
		/**
		 * For playChordRecord these hold the centre of drawRectF rather than a finger position.
		 */
		private float touchY;

		/**
		 * Stays true after the grow animation ends, so the pill keeps being drawn until
		 * setHintChord clears it.
		 */
		private boolean isHintAnimation;
		private long hintAnimationStartTimeMillis = -1;
		private long hintAnimationDuringTimeMillis = -1;
		private long hintAnimationEndTimeMillis = -1;

		private ChordDrawEntity(ChordEntity chord, Drawable shadowDrawable) {
			this.chord = chord;
			this.drawRectF = new RectF();

			this.shadowDrawable = shadowDrawable;
			this.drawText = new String[chord.getNames().length];
		}

		/**
		 * Passes the index through chord.getNameIndex and returns the cached label. The result is
		 * null if that slot has not been computed, or an empty string if the mapped index is past
		 * the end of the cache.
		 */
		private String getDrawText(int nameIndex) {
			nameIndex = chord.getNameIndex(nameIndex);
			if (nameIndex >= drawText.length) {
				return "";
			}
			return drawText[nameIndex];
		}
	}

	/**
	 * Snapshot of one chord's colour, corner radius, bounds, and bounds widened by the touch
	 * extras. The finders fill it with newly created RectF copies, so changing them does not move
	 * the layout.
	 */
	public static class DrawInformation {
		public final int color;
		public final float cornerRadius;

		public final RectF drawRectF;

		public final RectF drawRectFWithShadow;

		public DrawInformation(int color, float cornerRadius, RectF drawRectF, RectF drawRectFWithShadow) {
			this.color = color;
			this.cornerRadius = cornerRadius;
			this.drawRectF = drawRectF;
			this.drawRectFWithShadow = drawRectFWithShadow;
		}
	}

	/**
	 * Pixel sizes applied through updateSizeConfiguration. Colours, durations, drawables and the
	 * touch interval are not part of it and keep their attribute values.
	 */
	public static class SizeConfiguration {
		public int mChordsWidth_x_5;
		public int mChordsWidth_6_7;
		public int mChordsWidth_8_x;
		public int mChordsHeight;
		public int mChordsPadding_x_5;
		public int mChordsPadding_6_7;
		public int mChordsPadding_8_x;
		public float mChordsCornerRadius;
		public int mTouchAnimationExtraWidth_x_5;
		public int mTouchAnimationExtraHeight_x_5;
		public int mTouchAnimationExtraWidth_6_7;
		public int mTouchAnimationExtraHeight_6_7;
		public int mTouchAnimationExtraWidth_8_x;
		public int mTouchAnimationExtraHeight_8_x;
		public int mTouchIndicatorWidth;
		public int mTouchIndicatorHeight;
		public int mChordHintWidth_x_5;
		public int mChordHintWidth_6_7;
		public int mChordHintWidth_8_x;
		public int mChordHintHeight_x_5;
		public int mChordHintHeight_6_7;
		public int mChordHintHeight_8_x;
		public int mChordHintMarginTop;
		public int mLargeTextSize;
		public int mSmallTextSize;
		public int mTextPaddingStartAndEnd;
		public int mTextMongoliaMarginTop;
	}

	/**
	 * onChordClicked fires for accepted touches and onChordPlayed for playChordRecord matches.
	 * Both run while the chord-list lock is held.
	 */
	public interface ChordClickListener {

		void onChordClicked(ChordEntity chord, int pitch);

		void onChordPlayed(ChordEntity chord, int pitch);
	}

	public ChordView(Context context) {
		this(context, null);
	}

	public ChordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The paints and the list are created before initAttributes, because initAttributes sets text
	 * size and colour on the paints.
	 */
	public ChordView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setFilterBitmap(true);
		mLargeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mSmallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mDrawChords = new ArrayList<>(10);
		mScaleBounds = new TransformableRectF();
		mFontMetrics = new Paint.FontMetrics();

		initAttributes(context, attrs, defStyleAttr);
	}

	/**
	 * A null configuration is ignored and leaves every size unchanged.
	 */
	public void updateSizeConfiguration(SizeConfiguration sizeConfiguration) {
		if (sizeConfiguration != null) {
			initConfiguration(sizeConfiguration);
		}
	}

	public void setListener(ChordClickListener listener) {
		mListener = listener;
	}

	/**
	 * Matches entities by original name. Each match restarts its grow animation and every other
	 * entity loses its hint, so passing null clears every hint. If several entities share the
	 * name, all are flagged.
	 */
	public void setHintChord(ChordEntity chord) {
		synchronized (mDrawChords) {
			String hintChord = null;
			if (chord != null) {
				hintChord = chord.getOriginalName();
			}

			int chordCount = mDrawChords.size();

			for (int index = 0; index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				if (drawEntity.chord.getOriginalName().equals(hintChord)) {
					// startChordHintAnimation does not invalidate, so the single postInvalidate
					// after the loop triggers the redraw.
					startChordHintAnimation(drawEntity);
				} else {
					stopChordHintAnimation(drawEntity);
				}
			}
		}
		postInvalidate();
	}

	public float getChordsCornerRadius() {
		return mChordsCornerRadius;
	}

	/**
	 * Returns the first flagged entity in list order, or null when no chord is hinted.
	 */
	public ChordEntity findCurrentHintChord() {
		synchronized (mDrawChords) {
			int chordCount = mDrawChords.size();

			for (int index = 0; index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				if (drawEntity.isHintAnimation) {
					return drawEntity.chord;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the press animation centred on the first chord whose original name matches, then
	 * reports it through onChordPlayed. Unlike a touch, it does not check mTouchInterval.
	 */
	public void playChordRecord(String chord) {
		synchronized (mDrawChords) {
			int chordCount = mDrawChords.size();

			for (int index = 0; index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				if (drawEntity.chord.getOriginalName().equals(chord)) {
					startChordAnimation(drawEntity);
					if (mListener != null) {
						mListener.onChordPlayed(drawEntity.chord, mCurrentPitch);
					}
					break;
				}
			}
		}
	}

	public int getPitch() {
		return mCurrentPitch;
	}

	/**
	 * Redraws only on a real change. Labels are looked up by pitch at draw time, so no layout work
	 * is needed.
	 */
	public void setPitch(int pitch) {
		if (mCurrentPitch != pitch) {
			mCurrentPitch = pitch;
			postInvalidate();
		}

	}

	public int getTouchIndicatorWidth() {
		return mTouchIndicatorWidth;
	}

	public int getTouchIndicatorHeight() {
		return mTouchIndicatorHeight;
	}

	/**
	 * Rebuilds every entity and forces labels to be recomputed, because new entities start with
	 * empty caches even when the text width is unchanged. Before the view has a width,
	 * calculateChordsParams returns early and the layout waits for onSizeChanged.
	 */
	public void setChords(List<ChordEntity> chords) {
		mChords = chords;
		synchronized (mDrawChords) {
			mDrawChords.clear();
			if (mChords != null && mChords.size() > 0) {
				for (int index = 0; index < mChords.size(); ++index) {
					ChordEntity chord = mChords.get(index);
					if (chord != null) {
						mDrawChords.add(new ChordDrawEntity(chord, inflateDrawable(chord.getTouchShadowDrawableRes())));
					}
				}
			}
		}
		calculateChordsParams(true);
	}

	public void switchStrongerHint(boolean enable) {
		if (enable) {
			mFlags |= FLAG_STRONGER_HINT;
		} else {
			mFlags &= ~FLAG_STRONGER_HINT;
		}
		postInvalidate();
	}

	/**
	 * Clears only press animations. Hint state is left as it is.
	 */
	public void stopAnimations() {
		synchronized (mDrawChords) {
			int chordCount = mDrawChords.size();
			for (int index = 0; index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				stopChordAnimation(drawEntity);
			}
		}
		postInvalidate();
	}

	/**
	 * Uses the first hinted entity. The widened rectangle uses the extras of the current tier.
	 * Returns null when nothing is hinted.
	 */
	public DrawInformation findCurrentChordHintDrawInformation() {
		DrawInformation information = null;

		synchronized (mDrawChords) {
			int chordCount = mDrawChords.size();

			for (int index = 0; index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				if (drawEntity.isHintAnimation) {
					RectF rectF = new RectF();
					rectF.set(drawEntity.drawRectF);

					RectF rectFShadow = new RectF();
					rectFShadow.set(drawEntity.drawRectF.left - mTouchAnimationExtraWidth, drawEntity.drawRectF.top - mTouchAnimationExtraHeight,
							drawEntity.drawRectF.right + mTouchAnimationExtraWidth, drawEntity.drawRectF.bottom + mTouchAnimationExtraHeight);

					information = new DrawInformation(drawEntity.chord.getColor(), mChordsCornerRadius, rectF, rectFShadow);
					break;
				}
			}
		}

		return information;
	}

	public DrawInformation findChordDrawInformation(String chord) {
		DrawInformation information = null;

		synchronized (mDrawChords) {
			int chordCount = mDrawChords.size();

			// the last matching chord wins
			for (int index = 0; index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				if (drawEntity.chord.getOriginalName().equals(chord)) {
					RectF rectF = new RectF();
					rectF.set(drawEntity.drawRectF);

					RectF rectFShadow = new RectF();
					rectFShadow.set(drawEntity.drawRectF.left - mTouchAnimationExtraWidth, drawEntity.drawRectF.top - mTouchAnimationExtraHeight,
							drawEntity.drawRectF.right + mTouchAnimationExtraWidth, drawEntity.drawRectF.bottom + mTouchAnimationExtraHeight);

					information = new DrawInformation(drawEntity.chord.getColor(), mChordsCornerRadius, rectF, rectFShadow);
				}
			}
		}

		return information;
	}

	// start base
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = widthSize;
		int height = heightSize;

		boolean useWidth = widthMode == MeasureSpec.EXACTLY && widthSize > 0;
		boolean useHeight = heightMode == MeasureSpec.EXACTLY && heightSize > 0;

		// A dimension is computed only when it is not EXACTLY with a positive size.
		if (!useWidth || !useHeight) {
			// 尝试计算控件的尺寸
			int minNeedWidth = 0;
			if (!useWidth) {
				synchronized (mDrawChords) {
					int chordCount = mDrawChords.size();

					int chordMinSize;
					int chordPadding;
					// Uses the same count tiers as calculateChordsParams, and also stores the
					// tier's extras so the margins below match the current tier.
					if (chordCount <= 5) {
						chordMinSize = mChordsWidth_x_5;
						chordPadding = mChordsPadding_x_5;
						mTouchAnimationExtraWidth = mTouchAnimationExtraWidth_x_5;
						mTouchAnimationExtraHeight = mTouchAnimationExtraHeight_x_5;
					} else if (chordCount <= 7) {
						chordMinSize = mChordsWidth_6_7;
						chordPadding = mChordsPadding_6_7;
						mTouchAnimationExtraWidth = mTouchAnimationExtraWidth_6_7;
						mTouchAnimationExtraHeight = mTouchAnimationExtraHeight_6_7;
					} else {
						chordMinSize = mChordsWidth_8_x;
						chordPadding = mChordsPadding_8_x;
						mTouchAnimationExtraWidth = mTouchAnimationExtraWidth_8_x;
						mTouchAnimationExtraHeight = mTouchAnimationExtraHeight_8_x;
					}

					// Example: 3 chords of width 80, padding 30, side padding 0 and extra 10 give
					// 240 + 60 + 10 + 10 = 320.
					minNeedWidth += chordCount * chordMinSize;
					// With zero chords no gap is added, so the result is just the side margins.
					minNeedWidth += Math.max(0, chordCount - 1) * chordPadding;
					// Each side gets the larger of its padding and the extra width, so the press
					// shadow fits inside the view.
					minNeedWidth += Math.max(getPaddingLeft(), mTouchAnimationExtraWidth);
					minNeedWidth += Math.max(getPaddingRight(), mTouchAnimationExtraWidth);

					// AT_MOST caps the width at the offered size. Any other mode, or a size of
					// zero, takes the full width needed.
					if (widthMode == MeasureSpec.AT_MOST && widthSize > 0) {
						width = Math.min(widthSize, minNeedWidth);
					} else {
						width = minNeedWidth;
					}
				}
			}
			if (!useHeight) {
				int minNeedHeight = 0;

				// Example: chord height 200, extra 10 and zero padding give 220.
				minNeedHeight += mChordsHeight;
				minNeedHeight += Math.max(getPaddingTop(), mTouchAnimationExtraHeight);
				minNeedHeight += Math.max(getPaddingBottom(), mTouchAnimationExtraHeight);

				if (heightMode == MeasureSpec.AT_MOST && heightSize > 0) {
					height = Math.min(heightSize, minNeedHeight);
				} else {
					height = minNeedHeight;
				}
			}
		}

		// Passing exact specs makes the superclass record the size chosen here.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stores the new size and content box, then lays the chords out again without forcing
		// label recomputation.
		mWH[0] = w;
		mWH[1] = h;

		mLTRB[0] = getPaddingStart();
		mLTRB[1] = getPaddingTop();
		mLTRB[2] = w - getPaddingEnd();
		mLTRB[3] = h - getPaddingBottom();

		calculateChordsParams(false);
	}

	/**
	 * Draws the indicator drawable into any canvas at the given bounds and alpha. onDraw sets both
	 * again before it draws the indicator.
	 */
	public void drawTouchIndicator(Canvas canvas, int alpha, int left, int top, int right, int bottom) {
		mTouchIndicatorDrawable.setBounds(left, top, right, bottom);
		mTouchIndicatorDrawable.setAlpha(alpha);
		mTouchIndicatorDrawable.draw(canvas);
	}

	/**
	 * Paints only the resting backgrounds, with no press scaling. Each chord's own alpha is
	 * multiplied by alpha/255 through fixColorAlpha.
	 */
	public void drawChordButtonWithoutText(Canvas canvas, int alpha) {
		synchronized (mDrawChords) {
			for (int index = 0, chordCount = mDrawChords.size(); index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				mPaint.setColor(fixColorAlpha(drawEntity.chord.getColor(), alpha));
				canvas.drawRoundRect(drawEntity.drawRectF, mChordsCornerRadius, mChordsCornerRadius, mPaint);
			}
		}
	}

	/**
	 * Paints only the bands and labels, with colours scaled by alpha/255. The text paints get back
	 * their normal colour afterwards.
	 */
	public void drawChordButtonWithoutBackground(Canvas canvas, int alpha) {
		synchronized (mDrawChords) {
			// 初始化颜色
			int chordButtonColor = fixColorAlpha(mTextMongoliaColor, alpha);
			mPaint.setColor(chordButtonColor);
			int chordButtonTextColor = fixColorAlpha(mTextColor, alpha);
			mSmallTextPaint.setColor(chordButtonTextColor);
			mLargeTextPaint.setColor(chordButtonTextColor);

			for (int index = 0, chordCount = mDrawChords.size(); index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);

				// draw蒙古文
				if (hasAlpha(mTextMongoliaColor)) {
					mScaleBounds.set(drawEntity.drawRectF);
					mScaleBounds.top += mTextMongoliaMarginTop;
					canvas.drawRoundRect(mScaleBounds, mChordsCornerRadius, mChordsCornerRadius, mPaint);
				}

				// draw 文字
				if (hasAlpha(mTextColor)) {
					// A label slot still null is computed on demand, then read again.
					String originalText = drawEntity.getDrawText(drawEntity.chord.getNameIndex(mCurrentPitch));
					if (originalText == null) {
						calculateChordDrawText(drawEntity, mTextDrawWidth);
						originalText = drawEntity.getDrawText(drawEntity.chord.getNameIndex(mCurrentPitch));
					}

					mScaleBounds.set(drawEntity.drawRectF);
					mScaleBounds.top += mTextMongoliaMarginTop;

					// 选择paint
					TextPaint drawTextPaint = getTextPaint(drawEntity.chord.getName(mCurrentPitch));
					// 确定文字Y轴起始值
					float startDrawLateAtY = drawTextPaint == mLargeTextPaint ? mLargeDrawTextOffsetY : mSmallDrawTextOffsetY;
					// draw
					canvas.drawText(originalText, mScaleBounds.centerX(), mScaleBounds.centerY() + startDrawLateAtY, drawTextPaint);
				}
			}
			// 恢复颜色
			mSmallTextPaint.setColor(mTextColor);
			mLargeTextPaint.setColor(mTextColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Works in passes whose order sets the layering. Shadows go first, then backgrounds, bands
		// and labels, then the inner-grow and indicator, and the hint pill is drawn last on top.
		final long nowTimeMillis = System.currentTimeMillis();
		boolean isPlayAnimation = false; // 默认没有动画
		ChordDrawEntity hintPoint = null;

		synchronized (mDrawChords) {
			for (int index = 0, chordCount = mDrawChords.size(); index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				// shadow & grow
				if (drawEntity.touchDownAnimationEndTimeMillis > 0) {
					isPlayAnimation = true;

					if (drawEntity.touchDownAnimationEndTimeMillis > nowTimeMillis) {
						drawEntity.isTouchDownAnimation = true;
						// Example: 100 ms into a 500 ms press gives progress 0.2. That yields
						// shadow alpha 255, indicator alpha 155 and scale about 0.989.
						float scale = Math.max(0, nowTimeMillis - drawEntity.touchDownAnimationStartTimeMillis) * 1f / drawEntity.touchDownAnimationDuringTimeMillis;
						// 缓存 阴影和发大的透明度
						drawEntity.shadowAndInnerGrowAnimationAlpha = calculateShadowAndInnerGrowAnimationAlpha(scale);
						// 缓存 点击处缓变淡出的透明度
						drawEntity.touchIndicatorAlpha = calculateTouchIndicatorAnimationAlpha(scale);
						// 缓存 发大区域_背景变大的倍数
						drawEntity.chordAndInnerGrowAnimationScale = calculateInnerGrowAndChordAnimationScale(scale);

						if (drawEntity.shadowDrawable != null && drawEntity.shadowAndInnerGrowAnimationAlpha > 0) {
							drawEntity.shadowDrawable.setAlpha(drawEntity.shadowAndInnerGrowAnimationAlpha);
							drawEntity.shadowDrawable.draw(canvas);
						}
					} else {
						// Once the end time has passed, the entity is reset. Later passes then see
						// isTouchDownAnimation false and draw it at rest.
						stopChordAnimation(drawEntity);
					}
				}

				// If several entities are hinted, the last one in the list gets the pill.
				if (drawEntity.isHintAnimation) {
					hintPoint = drawEntity;
				}
			}

			for (int index = 0, chordCount = mDrawChords.size(); index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				mPaint.setColor(drawEntity.chord.getColor());
				// Only idle chords are dimmed. Pressed or hinted chords stay at full strength.
				final boolean hasStronger = (mFlags & FLAG_STRONGER_HINT) != 0 && !drawEntity.isTouchDownAnimation && !drawEntity.isHintAnimation;

				// 填充背景色
				if (hasStronger) {
					// setAlpha after setColor replaces the colour's own alpha.
					mPaint.setAlpha(mStrongerHintAlpha);
				}
				// A scale of exactly 1.0 skips the resize and draws the resting rectangle.
				if (drawEntity.isTouchDownAnimation && drawEntity.chordAndInnerGrowAnimationScale != 1.0f) {
					mScaleBounds.set(drawEntity.drawRectF);
					mScaleBounds.scale(drawEntity.chordAndInnerGrowAnimationScale);
					canvas.drawRoundRect(mScaleBounds, mChordsCornerRadius, mChordsCornerRadius, mPaint);
				} else {
					canvas.drawRoundRect(drawEntity.drawRectF, mChordsCornerRadius, mChordsCornerRadius, mPaint);
				}

				// draw
				if (hasAlpha(mTextMongoliaColor)) {
					mScaleBounds.set(drawEntity.drawRectF);
					mScaleBounds.top += mTextMongoliaMarginTop;
					if (drawEntity.isTouchDownAnimation && drawEntity.chordAndInnerGrowAnimationScale != 1.0f) {
						mScaleBounds.scale(drawEntity.chordAndInnerGrowAnimationScale);
					}
					// This overwrites the chord colour on the shared paint. The next iteration
					// sets the colour again.
					mPaint.setColor(mTextMongoliaColor);
					canvas.drawRoundRect(mScaleBounds, mChordsCornerRadius, mChordsCornerRadius, mPaint);
				}

				// draw 文字
				if (hasAlpha(mTextColor)) {
					String originalText = drawEntity.getDrawText(drawEntity.chord.getNameIndex(mCurrentPitch));
					if (originalText == null) {
						calculateChordDrawText(drawEntity, mTextDrawWidth);
						originalText = drawEntity.getDrawText(drawEntity.chord.getNameIndex(mCurrentPitch));
					}
					// A label still missing after recomputation is treated as a broken state. The
					// exception reports the pitch and the chord's original name.
					if (originalText == null) {
						throw new IllegalStateException("chordView has null name - mCurrentPitch = " + mCurrentPitch //
								+ " | name = " + drawEntity.chord.getOriginalName());
					}
					mScaleBounds.set(drawEntity.drawRectF);
					mScaleBounds.top += mTextMongoliaMarginTop;
					// 选择paint
					TextPaint drawTextPaint = getTextPaint(drawEntity.chord.getName(mCurrentPitch));
					// 颜色透明度矫正
					if (hasStronger) {
						drawTextPaint.setAlpha(mStrongerHintAlpha);
					} else {
						drawTextPaint.setAlpha(MAX_ALPHA);
					}
					// 确定文字Y轴起始值
					float startDrawLateAtY = drawTextPaint == mLargeTextPaint ? mLargeDrawTextOffsetY : mSmallDrawTextOffsetY;
					// draw
					canvas.drawText(originalText, mScaleBounds.centerX(), mScaleBounds.centerY() + startDrawLateAtY, drawTextPaint);
				}

				// 恢复绘制设置
				if (hasStronger) {
					mPaint.setAlpha(MAX_ALPHA);
				}
			}

			// The inner-grow uses the same alpha and scale as the background, so it follows the
			// resizing button. The indicator is centred on the stored touch point.
			for (int index = 0, chordCount = mDrawChords.size(); index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);

				if (drawEntity.isTouchDownAnimation) {
					if (mTouchInnerGrowDrawable != null && drawEntity.shadowAndInnerGrowAnimationAlpha > 0) {
						mTouchInnerGrowDrawable.setAlpha(drawEntity.shadowAndInnerGrowAnimationAlpha);

						mScaleBounds.set(drawEntity.drawRectF);
						mScaleBounds.scale(drawEntity.chordAndInnerGrowAnimationScale);

						// Adding 0.5 before the int cast rounds positive coordinates to the
						// nearest pixel.
						mTouchInnerGrowDrawable.setBounds((int) (mScaleBounds.left + 0.5f), //
								(int) (mScaleBounds.top + 0.5f), //
								(int) (mScaleBounds.right + 0.5f), //
								(int) (mScaleBounds.bottom + 0.5f));
						mTouchInnerGrowDrawable.draw(canvas);
					}
					if (mTouchIndicatorDrawable != null && drawEntity.touchIndicatorAlpha > 0) {
						mTouchIndicatorDrawable.setAlpha(drawEntity.touchIndicatorAlpha);

						mTouchIndicatorDrawable.setBounds((int) (drawEntity.touchX - mTouchIndicatorHalfWidth + 0.5f), //
								(int) (drawEntity.touchY - mTouchIndicatorHalfHeight + 0.5f), //
								(int) (drawEntity.touchX + mTouchIndicatorHalfWidth + 0.5f), //
								(int) (drawEntity.touchY + mTouchIndicatorHalfHeight + 0.5f));
						mTouchIndicatorDrawable.draw(canvas);
					}
				}
			}

			// 最后在顶层中显示一个圆点
			if (hintPoint != null) {
				// The pill is centred horizontally on the chord. Its corner radius is half its
				// height, which gives round ends.
				mPaint.setColor(mChordHintColor);
				mScaleBounds.top = hintPoint.drawRectF.top + mChordHintMarginTop;
				mScaleBounds.bottom = mScaleBounds.top + mChordHintHeight;
				// 中心点
				mScaleBounds.left = hintPoint.drawRectF.centerX() - mChordHintHalfWidth;
				mScaleBounds.right = mScaleBounds.left + mChordHintWidth;
				// During the grow, the pill is scaled about its centre by the raw progress.
				// Example: 125 ms into a 250 ms hint gives half width and half height. After the
				// grow it is drawn at full size.
				if (hintPoint.hintAnimationEndTimeMillis > 0 && hintPoint.hintAnimationEndTimeMillis > nowTimeMillis) {
					isPlayAnimation = true;
					float scale = Math.max(0, nowTimeMillis - hintPoint.hintAnimationStartTimeMillis) * 1f / hintPoint.hintAnimationDuringTimeMillis;
					float animationScale = calculateHintAnimationScale(scale);
					mScaleBounds.scale(animationScale);

					canvas.drawRoundRect(mScaleBounds, mChordHintHalfHeight, mChordHintHalfHeight, mPaint);
				} else {
					canvas.drawRoundRect(mScaleBounds, mChordHintHalfHeight, mChordHintHalfHeight, mPaint);
				}
			}
		}

		// Another frame is requested only while something is animating. Otherwise the view draws
		// once per invalidate.
		if (isPlayAnimation) {
			postInvalidateOnAnimation();
		}
	}

	// end base

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch handling is enabled only by the chord_could_touch attribute.
		if ((mFlags & FLAG_COULD_TOUCH) == 0) {
			return super.onTouchEvent(event);
		}

		final int action = event.getActionMasked();

		// A down is accepted only if it hits a chord and more than mTouchInterval has passed since
		// that chord's last accepted touch. Example: interval 500, last accept at t=1000. A down
		// at t=1400 is rejected and one at t=1501 is accepted.
		if (action == MotionEvent.ACTION_DOWN) {
			final float x = event.getX();
			final float y = event.getY();

			ChordDrawEntity drawEntity = findTouchingChord(x, y);

			if (drawEntity != null) {
				long nowTime = System.currentTimeMillis();
				if (nowTime - drawEntity.preTouchTime > mTouchInterval) {
					drawEntity.preTouchTime = nowTime;
					startChordAnimation(drawEntity, x, y);
					mTouchingFingerCount++;
					mFlags |= FLAG_AVAILABLE_TOUCH;
					if (mListener != null) {
						mListener.onChordClicked(drawEntity.chord, mCurrentPitch);
					}

					return true;
				}
			}

		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			try {
				final int pointerIndex = event.getActionIndex();
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);

				ChordDrawEntity drawEntity = findTouchingChord(x, y);

				if (drawEntity != null) {
					long nowTime = System.currentTimeMillis();
					if (nowTime - drawEntity.preTouchTime > mTouchInterval) {
						drawEntity.preTouchTime = nowTime;
						startChordAnimation(drawEntity, x, y);
						mTouchingFingerCount++;
						mFlags |= FLAG_AVAILABLE_TOUCH;
						if (mListener != null) {
							mListener.onChordClicked(drawEntity.chord, mCurrentPitch);
						}
						return true;
					}
				}
			} catch (Exception ex) {
				// a failed pointer lookup drops the event
				return false;
			}

		} else if ((mFlags & FLAG_AVAILABLE_TOUCH) != 0) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
				mTouchingFingerCount--;
				if (mTouchingFingerCount <= 0) {
					mFlags &= ~FLAG_AVAILABLE_TOUCH;
					mTouchingFingerCount = 0;
				}
			}
			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Hard-coded defaults are set first. Attributes present in the layout then replace them.
	 */
	private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChordView);

		mChordsWidth_x_5 = 80;
		mChordsWidth_6_7 = 70;
		mChordsWidth_8_x = 60;
		mChordsHeight = 200;
		mChordsPadding_x_5 = 30;
		mChordsPadding_6_7 = 30;
		mChordsPadding_8_x = 4;
		mChordsCornerRadius = 20;
		mTouchAnimationDurationTimeMillis = 500;
		mHintAnimationDurationTimeMillis = 250;
		mTouchAnimationExtraHeight = 10;
		mTouchAnimationExtraWidth = 10;
		mTouchInterval = 500;
		mStrongerHintAlpha = 100;
		mUseSmallSizeTextCount = 4;
		mEllipsisText = "…";

		if (a != null) {
			mChordsWidth_x_5 = a.getDimensionPixelSize(R.styleable.ChordView_chord_width_x_5, mChordsWidth_x_5);
			mChordsWidth_6_7 = a.getDimensionPixelSize(R.styleable.ChordView_chord_width_6_7, mChordsWidth_6_7);
			mChordsWidth_8_x = a.getDimensionPixelSize(R.styleable.ChordView_chord_width_8_x, mChordsWidth_8_x);

			mChordsHeight = a.getDimensionPixelSize(R.styleable.ChordView_chord_height, mChordsHeight);
			mChordsPadding_x_5 = a.getDimensionPixelSize(R.styleable.ChordView_chord_padding_x_5, mChordsPadding_x_5);
			mChordsPadding_6_7 = a.getDimensionPixelSize(R.styleable.ChordView_chord_padding_6_7, mChordsPadding_6_7);
			mChordsPadding_8_x = a.getDimensionPixelSize(R.styleable.ChordView_chord_padding_8_x, mChordsPadding_8_x);
			// The corner radius goes through an int, so a fractional default is truncated before
			// lookup.
			mChordsCornerRadius = a.getDimensionPixelSize(R.styleable.ChordView_chord_corner_radius, (int) mChordsCornerRadius);
			mTouchAnimationDurationTimeMillis = a.getInt(R.styleable.ChordView_touch_animation_duration_time_millis, 500);
			mTouchAnimationExtraWidth_x_5 = a.getDimensionPixelSize(R.styleable.ChordView_touch_animation_extra_width_x_5, mTouchAnimationExtraWidth_x_5);
			mTouchAnimationExtraHeight_x_5 = a.getDimensionPixelSize(R.styleable.ChordView_touch_animation_extra_height_x_5, mTouchAnimationExtraHeight_x_5);

			mTouchAnimationExtraWidth_6_7 = a.getDimensionPixelSize(R.styleable.ChordView_touch_animation_extra_width_6_7, mTouchAnimationExtraWidth_6_7);
			mTouchAnimationExtraHeight_6_7 = a.getDimensionPixelSize(R.styleable.ChordView_touch_animation_extra_height_6_7, mTouchAnimationExtraHeight_6_7);

			mTouchAnimationExtraWidth_8_x = a.getDimensionPixelSize(R.styleable.ChordView_touch_animation_extra_width_6_7, mTouchAnimationExtraWidth_8_x);
			mTouchAnimationExtraHeight_8_x = a.getDimensionPixelSize(R.styleable.ChordView_touch_animation_extra_height_6_7, mTouchAnimationExtraHeight_8_x);
			mTouchInterval = a.getInt(R.styleable.ChordView_touch_interval, 500);
			mTouchInnerGrowDrawable_x_5 = a.getResourceId(R.styleable.ChordView_touch_inner_grow_inner_drawable_x_5, mTouchInnerGrowDrawable_x_5);
			mTouchInnerGrowDrawable_6_7 = a.getResourceId(R.styleable.ChordView_touch_inner_grow_inner_drawable_6_7, mTouchInnerGrowDrawable_6_7);
			mTouchInnerGrowDrawable_8_x = a.getResourceId(R.styleable.ChordView_touch_inner_grow_inner_drawable_8_x, mTouchInnerGrowDrawable_8_x);
			mTouchIndicatorDrawable = a.getDrawable(R.styleable.ChordView_touch_indicator_drawable);
			mTouchIndicatorWidth = a.getDimensionPixelSize(R.styleable.ChordView_touch_indicator_width, 0);
			mTouchIndicatorHeight = a.getDimensionPixelSize(R.styleable.ChordView_touch_indicator_height, 0);
			mLargeTextSize = a.getDimensionPixelSize(R.styleable.ChordView_chord_large_text_size, 0);
			mSmallTextSize = a.getDimensionPixelSize(R.styleable.ChordView_chord_small_text_size, 0);
			mUseSmallSizeTextCount = a.getInteger(R.styleable.ChordView_chord_use_small_size_text_limit_count, mUseSmallSizeTextCount);
			mTextPaddingStartAndEnd = a.getDimensionPixelSize(R.styleable.ChordView_chord_text_padding_start_and_end, 0);
			mTextMongoliaMarginTop = a.getDimensionPixelSize(R.styleable.ChordView_chord_text_mongolia_margin_top, 0);
			mTextColor = a.getColor(R.styleable.ChordView_chord_text_color, 0);
			mTextMongoliaColor = a.getColor(R.styleable.ChordView_chord_text_mongolia_color, 0);

			if (a.getBoolean(R.styleable.ChordView_chord_could_touch, false)) {
				mFlags |= FLAG_COULD_TOUCH;
			} else {
				mFlags &= ~FLAG_COULD_TOUCH;
			}
			// Opacity from 0 to 1 becomes an alpha. The default 0.5 gives (int)(127.5 + 0.5) =
			// 128.
			mStrongerHintAlpha = transformAlpha(a.getFloat(R.styleable.ChordView_chord_stronger_hint_opacity, 0.5f));

			mChordHintColor = a.getColor(R.styleable.ChordView_chord_hint_color, mChordHintColor);
			mChordHintWidth_x_5 = a.getDimensionPixelSize(R.styleable.ChordView_chord_hint_width_x_5, mChordHintWidth_x_5);
			mChordHintWidth_6_7 = a.getDimensionPixelSize(R.styleable.ChordView_chord_hint_width_6_7, mChordHintWidth_6_7);
			mChordHintWidth_8_x = a.getDimensionPixelSize(R.styleable.ChordView_chord_hint_width_8_x, mChordHintWidth_8_x);
			mChordHintHeight_x_5 = a.getDimensionPixelSize(R.styleable.ChordView_chord_hint_height_x_5, mChordHintHeight_x_5);
			mChordHintHeight_6_7 = a.getDimensionPixelSize(R.styleable.ChordView_chord_hint_height_6_7, mChordHintHeight_6_7);
			mChordHintHeight_8_x = a.getDimensionPixelSize(R.styleable.ChordView_chord_hint_height_8_x, mChordHintHeight_8_x);
			mChordHintMarginTop = a.getDimensionPixelSize(R.styleable.ChordView_chord_hint_margin_top, mChordHintMarginTop);
			mHintAnimationDurationTimeMillis = a.getInt(R.styleable.ChordView_chord_hint_duration_millis, 250);
			a.recycle();
		}

		// The half sizes are derived only after the attributes have set the full sizes.
		mTouchIndicatorHalfWidth = mTouchIndicatorWidth / 2.0f;
		mTouchIndicatorHalfHeight = mTouchIndicatorHeight / 2.0f;

		mLargeTextPaint.setColor(mTextColor);
		mLargeTextPaint.setTextSize(mLargeTextSize);
		mLargeTextPaint.setTextAlign(Paint.Align.CENTER);

		mSmallTextPaint.setColor(mTextColor);
		mSmallTextPaint.setTextSize(mSmallTextSize);
		mSmallTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Replaces only the size fields and re-applies the text sizes. It then lays out again, and
	 * asks for a new layout when either dimension is wrap_content.
	 */
	private void initConfiguration(SizeConfiguration sizeConfiguration) {
		mChordsWidth_x_5 = sizeConfiguration.mChordsWidth_x_5;
		mChordsWidth_6_7 = sizeConfiguration.mChordsWidth_6_7;
		mChordsWidth_8_x = sizeConfiguration.mChordsWidth_8_x;
		mChordsHeight = sizeConfiguration.mChordsHeight;
		mChordsPadding_x_5 = sizeConfiguration.mChordsPadding_x_5;
		mChordsPadding_6_7 = sizeConfiguration.mChordsPadding_6_7;
		mChordsPadding_8_x = sizeConfiguration.mChordsPadding_8_x;
		mChordsCornerRadius = sizeConfiguration.mChordsCornerRadius;
		mTouchAnimationExtraWidth_x_5 = sizeConfiguration.mTouchAnimationExtraWidth_x_5;
		mTouchAnimationExtraHeight_x_5 = sizeConfiguration.mTouchAnimationExtraHeight_x_5;

		mTouchAnimationExtraWidth_6_7 = sizeConfiguration.mTouchAnimationExtraWidth_6_7;
		mTouchAnimationExtraHeight_6_7 = sizeConfiguration.mTouchAnimationExtraHeight_6_7;

		mTouchAnimationExtraWidth_8_x = sizeConfiguration.mTouchAnimationExtraWidth_8_x;
		mTouchAnimationExtraHeight_8_x = sizeConfiguration.mTouchAnimationExtraHeight_8_x;
		mTouchIndicatorWidth = sizeConfiguration.mTouchIndicatorWidth;
		mTouchIndicatorHeight = sizeConfiguration.mTouchIndicatorHeight;
		mLargeTextSize = sizeConfiguration.mLargeTextSize;
		mSmallTextSize = sizeConfiguration.mSmallTextSize;
		mTextPaddingStartAndEnd = sizeConfiguration.mTextPaddingStartAndEnd;
		mTextMongoliaMarginTop = sizeConfiguration.mTextMongoliaMarginTop;
		mChordHintWidth_x_5 = sizeConfiguration.mChordHintWidth_x_5;
		mChordHintWidth_6_7 = sizeConfiguration.mChordHintWidth_6_7;
		mChordHintWidth_8_x = sizeConfiguration.mChordHintWidth_8_x;
		mChordHintHeight_x_5 = sizeConfiguration.mChordHintHeight_x_5;
		mChordHintHeight_6_7 = sizeConfiguration.mChordHintHeight_6_7;
		mChordHintHeight_8_x = sizeConfiguration.mChordHintHeight_8_x;
		mChordHintMarginTop = sizeConfiguration.mChordHintMarginTop;

		mTouchIndicatorHalfWidth = mTouchIndicatorWidth / 2.0f;
		mTouchIndicatorHalfHeight = mTouchIndicatorHeight / 2.0f;

		mLargeTextPaint.setColor(mTextColor);
		mLargeTextPaint.setTextSize(mLargeTextSize);
		mLargeTextPaint.setTextAlign(Paint.Align.CENTER);

		mSmallTextPaint.setColor(mTextColor);
		mSmallTextPaint.setTextSize(mSmallTextSize);
		mSmallTextPaint.setTextAlign(Paint.Align.CENTER);

		calculateChordsParams(false);

		// 若控件为warp_content，尝试请求布局
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams != null && (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
			requestLayout();
		}
	}

	/**
	 * Returns early until the view has a width and at least one chord. It picks the tier values,
	 * places every rectangle and shadow, and refreshes labels when the text width changed or when
	 * forced.
	 */
	private void calculateChordsParams(boolean forceCalculateTextParam) {
		if (mWH[0] <= 0) {
			return;
		}

		synchronized (mDrawChords) {
			int count = mDrawChords.size();
			if (count <= 0) {
				return;
			}

			int chordsWidth;
			int chordsPadding;
			if (count <= 5) {
				chordsWidth = mChordsWidth_x_5;
				chordsPadding = mChordsPadding_x_5;
				mTouchInnerGrowDrawable = inflateDrawable(mTouchInnerGrowDrawable_x_5);
				mChordHintWidth = mChordHintWidth_x_5;
				mChordHintHeight = mChordHintHeight_x_5;
				mTouchAnimationExtraWidth = mTouchAnimationExtraWidth_x_5;
				mTouchAnimationExtraHeight = mTouchAnimationExtraHeight_x_5;
			} else if (count <= 7) {
				chordsWidth = mChordsWidth_6_7;
				chordsPadding = mChordsPadding_6_7;
				mTouchInnerGrowDrawable = inflateDrawable(mTouchInnerGrowDrawable_6_7);
				mChordHintWidth = mChordHintWidth_6_7;
				mChordHintHeight = mChordHintHeight_6_7;
				mTouchAnimationExtraWidth = mTouchAnimationExtraWidth_6_7;
				mTouchAnimationExtraHeight = mTouchAnimationExtraHeight_6_7;
			} else {
				int fixChordWidth = mChordsWidth_8_x;
				int availableTotalWidth = mLTRB[2] - mLTRB[0];
				// For eight or more chords, the gap stretches to fill the content width. Example:
				// width 1000, 8 chords of 60 give (1000 - 480) / 7 = 74. If the chords overflow,
				// the gap falls back to mChordsPadding_8_x.
				int fixPadding = Math.max(mChordsPadding_8_x, (availableTotalWidth - fixChordWidth * count) / (count - 1));
				chordsWidth = fixChordWidth;
				chordsPadding = fixPadding;
				mTouchInnerGrowDrawable = inflateDrawable(mTouchInnerGrowDrawable_8_x);
				mChordHintWidth = mChordHintWidth_8_x;
				mChordHintHeight = mChordHintHeight_8_x;
				mTouchAnimationExtraWidth = mTouchAnimationExtraWidth_8_x;
				mTouchAnimationExtraHeight = mTouchAnimationExtraHeight_8_x;
			}

			// Reads the old width before assigning the new one, so the flag records whether the
			// text width changed. Example: chord width 80 and text padding 10 give 60.
			boolean needUpdateText = mTextDrawWidth != (mTextDrawWidth = chordsWidth - mTextPaddingStartAndEnd * 2);

			int totalWidth = chordsWidth * count + (count - 1) * chordsPadding;
			// Centres the row horizontally. Example: content from 0 to 1000 with 3 chords of 80
			// and gaps of 30 gives a total of 300. The chords then start at 350, 460 and 570.
			float startItemLeft = mLTRB[0] + (mLTRB[2] - mLTRB[0]) / 2.0f - totalWidth / 2.0f;
			float startItemTop = mLTRB[1] + (mLTRB[3] - mLTRB[1]) / 2.0f - mChordsHeight / 2.0f;
			float startItemBottom = startItemTop + mChordsHeight;

			for (int index = 0; index < count; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				drawEntity.drawRectF.set(startItemLeft, startItemTop, chordsWidth + startItemLeft, startItemBottom);
				// 同步修改阴影区域
				if (drawEntity.shadowDrawable != null) {
					drawEntity.shadowDrawable.setBounds((int) (drawEntity.drawRectF.left - mTouchAnimationExtraWidth + 0.5f), //
							(int) (drawEntity.drawRectF.top - mTouchAnimationExtraHeight + 0.5f), //
							(int) (drawEntity.drawRectF.right + mTouchAnimationExtraWidth + 0.5f), //
							(int) (drawEntity.drawRectF.bottom + mTouchAnimationExtraHeight + 0.5f));
				}

				startItemLeft += chordsWidth + chordsPadding;

				if (needUpdateText || forceCalculateTextParam) {
					calculateChordDrawText(drawEntity, mTextDrawWidth);
				}
			}

			// 计算文字
			mLargeTextPaint.getFontMetrics(mFontMetrics);
			// The baseline sits at the centre plus (-ascent - descent) / 2. Example: ascent -40
			// and descent 10 give an offset of 15.
			mLargeDrawTextOffsetY = -mFontMetrics.ascent - mFontMetrics.descent;
			mLargeDrawTextOffsetY /= 2;

			mSmallTextPaint.getFontMetrics(mFontMetrics);
			mSmallDrawTextOffsetY = -mFontMetrics.ascent - mFontMetrics.descent;
			mSmallDrawTextOffsetY /= 2;

			mChordHintHalfWidth = mChordHintWidth / 2.0f;
			mChordHintHalfHeight = mChordHintHeight / 2.0f;

			// 若控件为warp_content，尝试请求布局
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			if (layoutParams != null && layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				requestLayout();
			}
		}
	}

	/**
	 * Returns the first chord whose resting rectangle contains the point, or null if none does.
	 */
	private ChordDrawEntity findTouchingChord(float x, float y) {
		synchronized (mDrawChords) {
			for (int index = 0, chordCount = mDrawChords.size(); index < chordCount; ++index) {
				ChordDrawEntity drawEntity = mDrawChords.get(index);
				if (drawEntity.drawRectF.contains(x, y)) {
					return drawEntity;
				}
			}
		}

		return null;
	}

	/**
	 * Playback has no touch point, so the indicator is centred on the chord.
	 */
	private void startChordAnimation(ChordDrawEntity drawEntity) {
		startChordAnimation(drawEntity, drawEntity.drawRectF.centerX(), drawEntity.drawRectF.centerY());
	}

	/**
	 * Only stamps the times and the point. onDraw derives all the animation values from them.
	 */
	private void startChordAnimation(ChordDrawEntity drawEntity, float touchX, float touchY) {
		drawEntity.touchDownAnimationStartTimeMillis = System.currentTimeMillis();
		drawEntity.touchDownAnimationDuringTimeMillis = mTouchAnimationDurationTimeMillis;
		drawEntity.touchDownAnimationEndTimeMillis = drawEntity.touchDownAnimationStartTimeMillis + drawEntity.touchDownAnimationDuringTimeMillis;
		drawEntity.touchX = touchX;
		drawEntity.touchY = touchY;
		postInvalidate();
	}

	/**
	 * Setting the times to -1 makes onDraw treat the entity as idle.
	 */
	private void stopChordAnimation(ChordDrawEntity drawEntity) {
		drawEntity.touchDownAnimationStartTimeMillis = -1;
		drawEntity.touchDownAnimationDuringTimeMillis = -1;
		drawEntity.touchDownAnimationEndTimeMillis = -1;
		drawEntity.isTouchDownAnimation = false;
	}

	/**
	 * Does not invalidate. setHintChord posts the redraw after updating every entity.
	 */
	private void startChordHintAnimation(ChordDrawEntity drawEntity) {
		drawEntity.hintAnimationStartTimeMillis = System.currentTimeMillis();
		drawEntity.hintAnimationDuringTimeMillis = mHintAnimationDurationTimeMillis;
		drawEntity.hintAnimationEndTimeMillis = drawEntity.hintAnimationStartTimeMillis + drawEntity.hintAnimationDuringTimeMillis;
		drawEntity.isHintAnimation = true;
	}

	private void stopChordHintAnimation(ChordDrawEntity drawEntity) {
		drawEntity.hintAnimationStartTimeMillis = -1;
		drawEntity.hintAnimationDuringTimeMillis = -1;
		drawEntity.hintAnimationEndTimeMillis = -1;
		drawEntity.isHintAnimation = false;
	}

	/**
	 * Stays fully opaque for the first half, then falls linearly to 0. Example: progress 0.75
	 * gives (int)(0.25 * 255 * 2 + 0.5) = 128.
	 */
	private int calculateShadowAndInnerGrowAnimationAlpha(float scale) {
		if (scale <= 0.5f) {
			return MAX_ALPHA;
		}
		return getSafeAlpha((int) ((1.0f - scale) * MAX_ALPHA * 2 + 0.5f));
	}

	/**
	 * Fades in over the first third and out over the second, then stays at 0. Example: progress
	 * 0.5 gives 124.
	 */
	private int calculateTouchIndicatorAnimationAlpha(float scale) {
		if (scale <= 0.33f) {
			return getSafeAlpha((int) (scale / 0.33f * MAX_ALPHA + 0.5f));
		} else if (scale <= 0.66f) {
			return getSafeAlpha((int) ((0.66f - scale) / 0.33f * MAX_ALPHA + 0.5f));
		}
		return 0;
	}

	private TextPaint getTextPaint(String drawText) {
		// A null name gets the large paint.
		return drawText != null && drawText.length() >= mUseSmallSizeTextCount ? mSmallTextPaint : mLargeTextPaint;
	}

	/**
	 * Fills one slot for every name of the chord. A name narrower than the width is kept as it is.
	 * Otherwise trailing characters are dropped until the remaining prefix plus the ellipsis fits,
	 * or only the ellipsis is left.
	 */
	private void calculateChordDrawText(ChordDrawEntity drawEntity, int availableWidth) {
		final String[] originalNames = drawEntity.chord.getNames();
		for (int index = 0; index < originalNames.length; ++index) {
			// 取得名字准备使用的画笔
			TextPaint nameDrawPaint = getTextPaint(originalNames[index]);
			float drawWidth = nameDrawPaint.measureText(originalNames[index]);
			int fixLengthCount;
			// 如果长度不够
			if (drawWidth < availableWidth) {
				drawEntity.drawText[index] = originalNames[index];
			} else {
				fixLengthCount = originalNames[index].length();
				float ellipsisWidth = nameDrawPaint.measureText(mEllipsisText);
				float widthWillUse = availableWidth - ellipsisWidth;
				// Measures the first fixLengthCount characters and steps down one character at a
				// time. The loop stops when the prefix fits or when the count reaches 0.
				while (nameDrawPaint.measureText(originalNames[index], 0, fixLengthCount) > widthWillUse && --fixLengthCount > 0)
					;
				if (fixLengthCount > 0) {
					drawEntity.drawText[index] = originalNames[index].substring(0, fixLengthCount) + mEllipsisText;
				} else {
					drawEntity.drawText[index] = mEllipsisText;
				}
			}
		}
	}

	/**
	 * Returns null when there is no context or the resource is not found. Bitmaps are set to fill
	 * their bounds.
	 */
	private Drawable inflateDrawable(int drawableRes) {
		Drawable drawable = null;
		Context context = getContext();
		if (context != null) {
			try {
				drawable = ContextCompat.getDrawable(context, drawableRes);
				if (drawable != null) {
					drawable.setFilterBitmap(true);
					if (drawable instanceof BitmapDrawable) {
						((BitmapDrawable) drawable).setGravity(Gravity.FILL);
					}
				}
			} catch (Resources.NotFoundException ignore) {

			}
		}

		return drawable;
	}

	private int transformAlpha(float alphaRatio) {
		return getSafeAlpha((int) (alphaRatio * MAX_ALPHA + 0.5f));
	}

	/** 根据 透明百分比 来计算颜色完整值 */
	private int fixColorAlpha(int originalColor, int alpha) {
		// Alpha 255 returns the colour unchanged. Otherwise the colour's own alpha is scaled by
		// alpha/255. Example: own alpha 200 with alpha 128 gives (int)(200 * 0.502 + 0.5) = 100.
		if (alpha == MAX_ALPHA) {
			return originalColor;
		}
		// The shift keeps the sign, so the 0xff mask is needed to get the alpha byte from 0 to
		// 255.
		int originalAlpha = MAX_ALPHA & ((originalColor >> 24));
		alpha = getSafeAlpha((int) (originalAlpha * (alpha / (float) MAX_ALPHA) + 0.5f));
		return originalColor & 0x00ffffff | (alpha << 24);
	}

	/**
	 * Clamps to the range 0 to 255.
	 */
	private int getSafeAlpha(int alpha) {
		return Math.max(MIN_ALPHA, Math.min(alpha, MAX_ALPHA));
	}

	private float calculateHintAnimationScale(float scale) {
		// Returns the progress unchanged, so the hint pill grows linearly.
		return scale;
	}

	/**
	 * Starts at 1.05 at progress 0 and shrinks to 0.95 at 0.33. It recovers to 1.0 at 0.66 and
	 * stays there. Example: progress 0.5 gives about 0.976.
	 */
	private float calculateInnerGrowAndChordAnimationScale(float scale) {
		if (scale <= 0.33f) {
			return 0.95f + (0.33f - scale) / 0.33f * 0.1f;
		} else if (scale <= 0.66f) {
			return 1.0f - (0.66f - scale) / 0.33f * 0.05f;
		}

		return 1.0f;
	}

	private boolean hasAlpha(int color) {
		// True when the colour's alpha byte is non-zero. Fully transparent band or text colours
		// skip that layer.
		return (MAX_ALPHA & (color >> 24)) != 0;
	}

}
