/*
 * Lays out a seek bar as left text, a track and right text across the view, and maps the thumb's x
 * position to a value in 0..max. onMeasure fixes the size and vertical centre; calDrawRanges then
 * derives the text paths, the track ends and the range the thumb centre may move in, and reruns
 * whenever the size or a text changes. Touches drag the thumb or jump it on a tap, setCx turns a
 * position into a value and measureCx turns a value into a position. This class draws only the two
 * texts.
 */
package com.pelnoren.chunk.app.widget.play;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * SeekBar，是音频的播放过程的视图
 */
public abstract class BaseSeekBar extends BaseProgressBar {
	private int paddingContent;
	private int paddingBound;
	/**
	 * Bounds for the thumb centre; cx is clamped into them and the value is mapped across
	 * progressWidth.
	 */
	protected int progressRight;
	protected int progressLeft;
	private int maxLeftWidth = -1;
	private int maxRightWidth = -1;
	/**
	 * Ends of the track itself, inside the text slots and content padding.
	 */
	protected int lineRight;
	protected int lineLeft;
	protected int cy;
	protected int cx;
	protected int measuredHeight;
	protected int measuredWidth;

	/**
	 * 进度条宽度
	 */
	protected int progressWidth;

	protected final Rect circleRect = new Rect();
	private final RectF mRectFBackground = new RectF();
	private final RectF mRectFOfBgStroke = new RectF();


	private boolean isInCircle;

	private int HEIGHT_DEFAULT;
	protected int HEIGHT_TRAIL;
	private int HEIGHT_LINE;

	private Paint paintBg;
	private Paint paintBgStroke;
	private Paint paintText;

	/**
	 * 文本尺寸
	 */
	private float textSize;
	/**
	 * 文本颜色
	 */
	private int textColor;
	/**
	 * Vertical shift from the baseline to the middle of the glyph box, used to centre text on cy.
	 */
	private float textOffset;


	private String maxLeftText;
	private String maxRightText;

	protected String leftText = "";
	protected String rightText = "";

	private Path mLeftTextPath;
	private Path mRightTextPath;

	private boolean hasMaxRange = false;//是否计算过最大范围
	private TextWidthRangeObserver mMaxRangeObserver;

	/**
	 * 左侧文本的绘制特性
	 */
	private Paint.Align mLeftTextAlign = Paint.Align.CENTER;

	/**
	 * 右侧文本的绘制特性
	 */
	private Paint.Align mRightTextAlign = Paint.Align.CENTER;

	public BaseSeekBar(Context context) {
		super(context);
		init(context, null);
	}

	public BaseSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		HEIGHT_DEFAULT = DipPxConversion.dip2px(context, 15);       //最小高度 15dp
		HEIGHT_TRAIL = DipPxConversion.dipToPx(context, 2);    //轨道高度 2dp
		HEIGHT_LINE = DipPxConversion.dipToPx(context, 0);    //线条高度 0dp

		paddingBound = DipPxConversion.dip2px(context, 10);     //边距 10dp
		paddingContent = DipPxConversion.dip2px(context, 10);     //内容间距 10dp

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseSeekBar);
			// Attributes are read by index into R.styleable.BaseSeekBar; setLeftText and
			// setRightText only store the text here because no ranges exist yet.
			setLeftText(typedArray.getString(0));
			setRightText(typedArray.getString(4));
			textSize = typedArray.getDimension(3, getResources().getDimensionPixelSize(R.dimen.font_min));
			textColor = typedArray.getColor(2, ContextCompat.getColor(context, R.color.spaceline));
			// One attribute sets both the outer margin and the gap between text and track.
			paddingContent = paddingBound = (int) typedArray.getDimension(1, DipPxConversion.dip2px(context, 10));
			typedArray.recycle();
		}

		paintBg = new Paint();      //绘制背景
		paintBg.setColor(ContextCompat.getColor(context,R.color.black));
		paintBg.setAntiAlias(true); //抗锯齿

		paintBgStroke = new Paint();      //绘制背景描边
		paintBgStroke.setColor(ContextCompat.getColor(context,R.color.color_10white));
		paintBgStroke.setAntiAlias(true); //抗锯齿
		paintBgStroke.setStyle(Paint.Style.STROKE);
		paintBgStroke.setStrokeWidth(HEIGHT_LINE);

		paintText = new Paint();      //绘制文本
		paintText.setColor(textColor);
		paintText.setTextSize(textSize);
		paintText.setTextAlign(Paint.Align.CENTER);

		paintText.setAntiAlias(true); //抗锯齿

		Paint.FontMetrics fontMetrics = paintText.getFontMetrics();
		// Example: with top -30 and bottom 8 the offset is -11, so a baseline at cy - textOffset
		// sits 11 px below cy and the text straddles the centre line.
		textOffset = (fontMetrics.top + fontMetrics.bottom) / 2;

	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		/*
		 为 EXACTLY 时 menasureSpecSize是最终的大小;
		 为 AT_MOST 时 menasureSpecSize是最大大小;若 parentSpecSize < menasureSpecSize,则以 parentSpecSize为准
		 为 UNSPECIFIED 时 认为menasureSpecSize=0,若 menasureSpecSize取值为0,则用默认值
		 */

		if (widthSpecMode == MeasureSpec.AT_MOST || widthSpecMode == MeasureSpec.UNSPECIFIED) {
			// For wrap_content or an unspecified width, 480px is used, capped at the parent's
			// limit when there is one.
			widthSpecSize = widthSpecMode == MeasureSpec.AT_MOST ? Math.min(480, widthSpecSize) : 480;
		}

		// Height ignores any parent limit and uses HEIGHT_DEFAULT for wrap_content or an
		// unspecified height.
		if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
			heightSpecSize = HEIGHT_DEFAULT;
		}

		setMeasuredDimension(widthSpecSize, heightSpecSize);

		cy = heightSpecSize / 2;

		// Kept for calDrawRanges, which runs from onSizeChanged after this pass.
		measuredWidth = widthSpecSize;
		measuredHeight = heightSpecSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The size is first known here, so the ranges are built now and the thumb is placed from
		// current; the null flag moves it without changing current or calling the listener.
		calDrawRanges();
		setCx(measureCx(current), null);
	}


	private void calDrawRanges() {
		// An observer can fix the slot widths so the track does not move as the text changes;
		// otherwise each slot is as wide as its current text.
		if (mMaxRangeObserver != null) {
			maxLeftWidth = mMaxRangeObserver.onObserveLeftTextMaxRange(paintText);
			maxRightWidth = mMaxRangeObserver.onObserveRightTextMaxRange(paintText);
		} else {
			maxLeftWidth = (int) paintText.measureText(leftText == null ? "" : leftText);
			maxRightWidth = (int) paintText.measureText(rightText == null ? "" : rightText);

		}
		if (mLeftTextPath == null) {
			mLeftTextPath = new Path();
		}
		mLeftTextPath.reset();
		// Each text path is a horizontal line at the centring baseline spanning its slot, so the
		// paint's alignment places the text within that slot.
		mLeftTextPath.moveTo(paddingBound, cy - textOffset);
		mLeftTextPath.lineTo(paddingBound + maxLeftWidth, cy - textOffset);

		if (mRightTextPath == null) {
			mRightTextPath = new Path();
		}
		mRightTextPath.reset();
		mRightTextPath.moveTo(measuredWidth - paddingBound - maxRightWidth, cy - textOffset);
		mRightTextPath.lineTo(measuredWidth - paddingBound, cy - textOffset);

		lineLeft = paddingBound + maxLeftWidth + paddingContent;
		lineRight = measuredWidth - paddingBound - maxRightWidth - paddingContent;
		// Example: width 480, padding 10 and 10, text slots 40, radius 15, PADDING_LEFT 3 and
		// PADDING_RIGHT 4 give lineLeft 60, lineRight 420, progressLeft 72, progressRight 409 and
		// progressWidth 337.
		progressLeft = paddingBound + maxLeftWidth + paddingContent + (RADIUS_CIRCLE - PADDING_LEFT);
		progressRight = measuredWidth - paddingBound - maxRightWidth - paddingContent - (RADIUS_CIRCLE - PADDING_RIGHT);
		// This can be zero or negative when the text and padding fill the width. setCurrent and
		// setCx both check for that.
		progressWidth = progressRight - progressLeft;

		hasMaxRange = true;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!TextUtils.isEmpty(leftText)) {
			// The alignment is set before each draw because both texts share paintText.
			paintText.setTextAlign(mLeftTextAlign);
			canvas.drawTextOnPath(leftText, mLeftTextPath, 0, 0, paintText);
		}

		if (!TextUtils.isEmpty(rightText)) {
			paintText.setTextAlign(mRightTextAlign);
			canvas.drawTextOnPath(rightText, mRightTextPath, 0, 0, paintText);
		}

	}

	private float rawX;
	private float rawY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			int eventAction = event.getAction();
			switch (eventAction) {
				case MotionEvent.ACTION_DOWN:
					rawX = event.getX();
					rawY = event.getY();

					// A drag moves the thumb only if the press began inside its square.
					isInCircle = isInCircle(rawX, rawY);
					break;
				case MotionEvent.ACTION_MOVE:
					if (isInCircle) {
						float moveX = event.getX();
						setCx(moveX, true);
					}
					break;
				case MotionEvent.ACTION_UP:
					float upX = event.getX();
					float upY = event.getY();
					if (!isInCircle) {
						// A press off the thumb that moves less than 20 px counts as a tap and
						// jumps the thumb there: down at 100,7 and up at 110,12 are about 11.2 px
						// apart.
						if (Math.sqrt(Math.pow(upX - rawX, 2) + Math.pow(upY - rawY, 2)) < 20) {
							setCx(upX, true);
						}
					}
					break;
			}
		}
		// The base handler returns true on ACTION_DOWN, which keeps MOVE and UP events coming to
		// this view.
		return super.onTouchEvent(event);
	}

	/**
	 * fromUser null only repositions; false reports the unchanged current to the listener; true
	 * also recomputes current from cx first.
	 */
	protected void setCx(float x, Boolean fromUser) {
		if (x > progressRight) {
			cx = progressRight;
		} else if (x < progressLeft) {
			cx = progressLeft;
		} else {
			cx = (int) x;
		}
		invalidate();
		if (fromUser != null) {
			if (fromUser && progressWidth > 0) {
				// Integer division truncates: max 100, progressLeft 72, width 337 and cx 240 give
				// 16800 / 337, so current becomes 49.
				current = max * (cx - progressLeft) / progressWidth;
			}
			if (listener != null) {
				listener.onSlideChanged(fromUser, current);
			}
		}
	}

	@Override
	public void setCurrent(int current) {
		// Out-of-range values are clamped to 0..max and an equal value changes nothing. Before the
		// first layout progressWidth is 0, so only the value is stored and onSizeChanged places
		// the thumb later.
		if (current > max) {
			current = max;
		} else if (current < 0) {
			current = 0;
		}

		if (this.current != current) {
			this.current = current;
			if (progressWidth > 0) {
				float measureCx = measureCx(current);
				setCx(measureCx, false);
			}
		}
	}

	@Override
	protected boolean isInCircle(float x, float y) {
		// The hit area is the square around the thumb centre, not the circle; RectF.contains
		// includes the left and top edges and excludes the right and bottom.
		RectF rectF = new RectF(cx - RADIUS_CIRCLE, cy - RADIUS_CIRCLE, cx + RADIUS_CIRCLE, cy + RADIUS_CIRCLE);
		return rectF.contains(x, y);
	}

	private float measureCx(int current) {
		// Inverse of the mapping in setCx, kept in float: current 50 of 100 with the numbers above
		// gives 72 + 337 * 0.5 = 240.5.
		return progressLeft + progressWidth * 1f * current / max;
	}

	public void setLeftText(String leftText) {
		this.leftText = leftText;
		// Once ranges exist, a new text may change its slot width, so they are rebuilt and the
		// thumb is moved without a listener call.
		if (hasMaxRange) {
			calDrawRanges();
			setCx(measureCx(current), null);
		}
		postInvalidate();
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
		if (hasMaxRange) {
			calDrawRanges();
			setCx(measureCx(current), null);
		}
		postInvalidate();
	}

	/**
	 * 左侧文本的绘制特性
	 *
	 * @return
	 */
	public Paint.Align getLeftTextAlign() {
		return mLeftTextAlign;
	}

	/**
	 * 左侧文本的绘制特性
	 *
	 * @param leftTextAlign
	 */
	public void setLeftTextAlign(Paint.Align leftTextAlign) {
		// Takes effect at the next draw; nothing is invalidated here.
		this.mLeftTextAlign = leftTextAlign;
	}

	/**
	 * 右侧文本的绘制特性
	 *
	 * @return
	 */
	public Paint.Align getRightTextAlign() {
		return mRightTextAlign;
	}

	/**
	 * 右侧文本的绘制特性
	 *
	 * @param rightTextAlign
	 */
	public void setRightTextAlign(Paint.Align rightTextAlign) {
		this.mRightTextAlign = rightTextAlign;
	}

	/**
	 * 获取 文本宽度获取器
	 *
	 * @return 长度测量值
	 */
	public TextWidthRangeObserver getWidthRangeObserver() {
		return mMaxRangeObserver;
	}

	/**
	 * 设定 文本宽度获取器
	 *
	 * @param widthRangeObserver 长度测量值
	 */
	public void setWidthRangeObserver(TextWidthRangeObserver widthRangeObserver) {
		// A non-null observer rebuilds the ranges at once, even before a measure has set
		// measuredWidth, and does not move the thumb; null stops the text setters from rebuilding
		// until the next size change.
		mMaxRangeObserver = widthRangeObserver;
		if (mMaxRangeObserver == null) {
			hasMaxRange = false;
		} else {
			calDrawRanges();
			hasMaxRange = true;
		}
	}

	public interface TextWidthRangeObserver {
		int onObserveLeftTextMaxRange(Paint textPaint);

		int onObserveRightTextMaxRange(Paint textPaint);
	}

	/**
	 * Returns zero for both sides, which collapses the text slots so the track starts paddingBound
	 * plus paddingContent from each edge.
	 */
	public static class TextWidthRangeObserverImpl implements TextWidthRangeObserver {
		/**
		 * 观察 左侧文本宽度
		 *
		 * @param textPaint 文本画笔
		 * @return 文本跨度
		 */
		@Override
		public int onObserveLeftTextMaxRange(Paint textPaint) {
			return 0;
		}

		/**
		 * 观察 右侧文本宽度
		 *
		 * @param textPaint 文本画笔
		 * @return 文本跨度
		 */
		@Override
		public int onObserveRightTextMaxRange(Paint textPaint) {
			return 0;
		}
	}
}
