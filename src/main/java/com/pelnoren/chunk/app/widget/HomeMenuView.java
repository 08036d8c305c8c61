/*
 * Draws a bar with a label and arrow at each end and a filled circle in the middle that the user
 * can drag sideways or send to one end by tapping a label. onDraw works out from the drag offset
 * dx whether the circle sits in the gap or overlaps a label, stores that as type, and recolours
 * the overlapped part of the label and arrow. onTouchEvent updates dx while dragging and, on
 * release, reads the type from the last frame to either snap back or start the animation.
 * InnerHandler then steps dx frame by frame until the circle reaches an edge, and only then tells
 * the listener which side won.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * Every x position in drawing and touch handling carries a getLeft() offset that the canvas
 * translation cancels, so all geometry is effectively in the view's own coordinates.
 */
public class HomeMenuView extends View {

    /**
     * Pixels dx moves per animation step in InnerHandler.
     */
    private final int SPEED = 7;//原始速度
    /**
     * Raw pixels of slack added on each side of the circle's hit box in ACTION_DOWN.
     */
    private final int PADDING = 10;

    public static final int LEFT = 1;
    private static final int MIDDLE = 0;
    public static final int RIGHT = 2;

    private final InnerHandler handler = new InnerHandler(this);

    private Paint textPaint;
    private Paint bgTextPaint;
    private Paint bitmapPaint;
    private final int textColor = ContextCompat.getColor(getContext(), R.color.yc_white);
    private final float textSize = DipPxConversion.dip2px(getContext(), 15);
    private final int bgTextColor = ContextCompat.getColor(getContext(), R.color.yc_green);
    private final int paddingSmall = DipPxConversion.dip2px(getContext(), 5);

    private final Bitmap whiteLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.public_arrow_white_left_normal);
    private final Bitmap whiteRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.public_arrow_white_right_normal);
    private final Bitmap greenLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.public_arrow_green_left_normal);
    private final Bitmap greenRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.public_arrow_green_right_normal);

    private final int circleWidth = DipPxConversion.dip2px(getContext(), 20);
    /**
     * Arrow size is read from the white left bitmap alone and used to place all four arrows.
     */
    private final int bitmapWidth = whiteLeftBitmap.getWidth();
    private final int bitmapHeight = whiteLeftBitmap.getHeight();

    private Paint circlePaint;
    //左边显示的内容
    private String leftContent = getResources().getString(R.string.home_my_room);
    //右边显示的内容
    private final String rightContent = getResources().getString(R.string.common_search);

    private int textWidth;
    private int textHeight;

    /**
     * Horizontal offset of the circle centre from the view centre, in pixels; negative is
     * leftwards and it has no bounds of its own.
     */
    private int dx = 0;

    private boolean isTouchCircle = false;//是否点在圆上
    private boolean isClick = false;//是否点击
    private int startX = 0;//点击的位置
    private int startY = 0;
    private long downTime;
    /**
     * Set by drawContent on every frame from where the circle is drawn, and read by ACTION_UP, so
     * a release acts on the last drawn position.
     */
    private int type = MIDDLE;

    private OnClickListener listener;

    public HomeMenuView(Context context) {
        super(context);
        init();
    }

    public HomeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * bgTextPaint and circlePaint share bgTextColor, so label parts that the circle passes over
     * take the circle's colour.
     */
    private void init() {
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        bgTextPaint = new Paint();
        bgTextPaint.setColor(bgTextColor);
        bgTextPaint.setTextSize(textSize);

        bitmapPaint = new Paint();

        circlePaint = new Paint();
        circlePaint.setColor(bgTextColor);
        circlePaint.setStyle(Paint.Style.FILL);

        Rect rect = new Rect();
        textPaint.getTextBounds(leftContent, 0, leftContent.length(), rect);
        // The width is measured from the initial leftContent; setLeftContent measures it again
        // for new text.
        textWidth = (int) textPaint.measureText(leftContent); /** 文字的实际长度 **/
    }

    /**
     * Measuring again keeps the left label's boundary, used both for drawing and for hit testing,
     * in step with the new text.
     */
    public void setLeftContent(String text) {
        this.leftContent = text;
        textWidth = (int) textPaint.measureText(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        //去除画布与画笔之间的毛刺
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Positions below are offset by getLeft(); shift them back into the view's own coordinates.
        canvas.save();
        canvas.translate(-getLeft(), 0);

        //获取文字的baseline
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline centres the text's full font box on the view's middle: with top -20 and
        // bottom 5 it lands (25/2 - 5) = 7.5 px below the centre line.
        canvas.drawText(leftContent,
                getLeft() + paddingSmall * 2 + bitmapWidth,
                getPaddingTop() + getHeight() / 2f + (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom, textPaint);

        //左边的白色箭头，垂直居中
        canvas.drawBitmap(whiteLeftBitmap,
                getLeft() + paddingSmall,
                getPaddingTop() + getHeight() / 2f - bitmapHeight / 2f, bitmapPaint);
        canvas.drawText(rightContent,
                getLeft() + getWidth() - (paddingSmall * 2 + bitmapWidth + textPaint.measureText(rightContent)),
                getPaddingTop() + getHeight() / 2f + (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom, textPaint);
        canvas.drawBitmap(whiteRightBitmap,
                getLeft() + getWidth() - paddingSmall - bitmapWidth,
                getPaddingTop() + getHeight() / 2f - bitmapHeight / 2f, bitmapPaint);

        // Edges of the circle at its current dx; the three branches below classify it against the
        // inner edge of each label region.
        int circleLeft = getLeft() + getWidth() / 2 + dx - circleWidth / 2;
        int circleRight = getLeft() + getWidth() / 2 + dx + circleWidth / 2;
        // Left case: the circle's left edge has passed the end of the left label.
        if (circleLeft < getLeft() + paddingSmall * 2 + bitmapWidth + textWidth) {//拉到左边了
            type = LEFT;
            canvas.save();//裁剪，可以简单理解为，裁剪一个区域，然后只能在这个区域上绘画
            // The circle is clipped so that only the part to the right of the label's end shows;
            // the part over the label is left to the green text and arrow drawn next.
            canvas.clipRect(getLeft() + paddingSmall * 2 + bitmapWidth + textWidth, getPaddingTop() + getHeight() / 2  - circleWidth / 2,
                    getLeft() + getWidth() / 2 + dx + circleWidth , getPaddingTop() + getHeight() / 2 + circleWidth / 2);

            canvas.drawCircle(getLeft() + getWidth() / 2f + dx, getPaddingTop() + getHeight() / 2f, circleWidth / 2f, circlePaint);
            canvas.restore();//还原裁剪前的画布状态

            //圆外部的绿色文字
            canvas.save();
            // Green text is limited to the strip between the circle's left edge and the label's
            // end, overwriting the white text only where the circle has moved.
            canvas.clipRect(getLeft() + getWidth() / 2 + dx - circleWidth / 2, getPaddingTop() + getHeight() / 2  - circleWidth / 2,
                    getLeft() + paddingSmall * 2 + bitmapWidth  + textWidth, getPaddingTop() + getHeight() / 2 + circleWidth / 2);
            canvas.drawText(leftContent,
                    getLeft() + paddingSmall * 2 + bitmapWidth,
                    getPaddingTop() + getHeight() / 2f + (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom, bgTextPaint);
            canvas.restore();
            //左边的绿色箭头
            canvas.save();
            // The clip runs from the circle's left edge to the arrow's right edge, so the arrow
            // turns green only once the circle reaches it.
            canvas.clipRect(getLeft() + getWidth() / 2 + dx - circleWidth / 2, getPaddingTop() + getHeight() / 2 - bitmapHeight / 2,
                    getLeft() + paddingSmall  + bitmapWidth, getPaddingTop() + getHeight() / 2 + bitmapHeight / 2);
            canvas.drawBitmap(greenLeftBitmap,
                    getLeft() + paddingSmall,
                    getPaddingTop() + getHeight() / 2f - bitmapHeight / 2f, bitmapPaint);
            canvas.restore();
        } else if (circleLeft >= getLeft() + paddingSmall * 2 + bitmapWidth + textWidth
                && circleRight < getLeft() + getWidth() - (paddingSmall * 2 + bitmapWidth + textPaint.measureText(rightContent))) {//中间
            type = MIDDLE;
            canvas.drawCircle(getLeft() + getWidth() / 2f + dx, getPaddingTop() + getHeight() / 2f, circleWidth / 2f, circlePaint);
        } else if (circleRight >= getLeft() + getWidth() - (paddingSmall * 2 + bitmapWidth + textPaint.measureText(rightContent))) {//拉到右边了
            type = RIGHT;
            canvas.save();
            // Mirror of the left case: the circle shows only up to where the right label begins.
            canvas.clipRect(getLeft() + getWidth() / 2f + dx - circleWidth / 2f, getPaddingTop() + getHeight() / 2f - circleWidth / 2f,
                    getLeft() + getWidth() - (paddingSmall * 2 + bitmapWidth + textPaint.measureText(rightContent)), getPaddingTop() + getHeight() / 2f + circleWidth / 2f);
            canvas.drawCircle(getLeft() + getWidth() / 2f + dx, getPaddingTop() + getHeight() / 2f, circleWidth / 2f, circlePaint);
            canvas.restore();

            //圆外部的绿色文字
            canvas.save();
            // Green right text covers only from the label's start to the circle's right edge.
            canvas.clipRect(getLeft() + getWidth() - (paddingSmall * 2 + bitmapWidth + textPaint.measureText(rightContent)), getPaddingTop() + getHeight() / 2f - circleWidth / 2f,
                    getLeft() + getWidth() / 2f + dx + circleWidth / 2f, getPaddingTop() + getHeight() / 2f + circleWidth / 2f);
            canvas.drawText(rightContent,
                    getLeft() + getWidth() - (paddingSmall * 2 + bitmapWidth + textPaint.measureText(rightContent)),
                    getPaddingTop() + getHeight() / 2f + (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom, bgTextPaint);
            canvas.restore();
            //右边的绿色箭头
            canvas.save();
            canvas.clipRect(getLeft() + getWidth() - paddingSmall  - bitmapWidth, getPaddingTop() + getHeight() / 2 - bitmapHeight / 2,
                    getLeft() + getWidth() / 2 + dx + circleWidth / 2, getPaddingTop() + getHeight() / 2 + bitmapHeight / 2);
            canvas.drawBitmap(greenRightBitmap,
                    getLeft() + getWidth() - paddingSmall - bitmapWidth,
                    getPaddingTop() + getHeight() / 2f - bitmapHeight / 2f, bitmapPaint);
            canvas.restore();
        }
        // Pairs with the save taken before the translation, leaving the canvas as it was received.
        canvas.restore();

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouchCircle = false;
                isClick = false;
                // Adding getLeft() puts the touch in the same offset coordinates the drawing uses.
                startX = ((int) event.getX()) + getLeft();
                startY = ((int) event.getY());
                // The hit box is around the circle's rest position at the centre, not its current
                // dx, widened by PADDING; with width 300 and a 60 px circle it spans x 110 to 190
                // in view coordinates.
                if (startX >= getLeft() + getWidth() / 2 - circleWidth / 2 - PADDING
                        && startX <= getLeft() + getWidth() / 2 + circleWidth / 2 + PADDING
                        && startY >= getPaddingTop() + getHeight() / 2 - circleWidth / 2 - PADDING
                        && startY <= getPaddingTop() + getHeight() / 2 + circleWidth / 2 + PADDING) {
                    isTouchCircle = true;
                }
                // A press on either label region counts as a possible tap, timed from here.
                if (startX < getLeft() + paddingSmall * 2 + bitmapWidth + textWidth
                        || startX > getLeft() + getWidth() - (paddingSmall * 2 + bitmapWidth + textPaint.measureText(rightContent))) {//点在两侧的文字区域
                    isClick = true;
                    downTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Drops any animation steps still queued so that the new release starts from a
                // clean queue.
                handler.removeCallbacksAndMessages(null);
                // Only presses that began on a label and lasted under 500 ms count as taps; where
                // the finger is lifted is not checked.
                if (isClick && (System.currentTimeMillis() - downTime) < 500) {//点击
                    if (startX < getLeft() + paddingSmall * 2 + bitmapWidth + textWidth) {
                        type = LEFT;
                        handler.sendEmptyMessage(LEFT);
                    } else {
                        type = RIGHT;
                        handler.sendEmptyMessage(RIGHT);
                    }
                }
                // A released drag settles by the last drawn type: over a label it animates on to
                // that side, in the gap it snaps back to the centre.
                if (isTouchCircle) {
                    if (type == LEFT) {
                        handler.sendEmptyMessage(LEFT);
                    } else if (type == MIDDLE) {
                        reset();
                    } else if (type == RIGHT) {
                        handler.sendEmptyMessage(RIGHT);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchCircle) {
                    int x = (int) event.getX() + getLeft();
                    // dx is the total drag from the press point, so the circle follows the finger
                    // one-to-one.
                    dx = x - startX;

                }
                break;
            // A cancelled gesture returns the circle to the centre and clears every flag.
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }

        invalidate();
        // Flags are not cleared on release, only on the next press or in reset(), so later events
        // keep being consumed until then.
        return isTouchCircle || isClick;
    }

    /**
     * Only one listener is held; a later call replaces it, and with null the animation still runs
     * but reports nothing.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onClick(int type);
    }

    /**
     * Holds the view weakly so queued steps do not keep it alive; once the view is gone, messages
     * are dropped.
     */
    private static class InnerHandler extends Handler {

        private final WeakReference<HomeMenuView> mReference;

        public InnerHandler(HomeMenuView view) {
            mReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeMenuView view = mReference.get();

            if (view == null) {
                return;
            }
            // Each LEFT step moves the circle 7 px and posts the next step at once until the
            // centre reaches x 0; from width 300 and dx 0 that takes 22 steps (dx -154), after
            // which onClick(LEFT) fires once.
            if (msg.what == LEFT) {
                view.dx -= view.SPEED;
                if (view.getWidth() / 2 + view.dx > 0) {
                    sendEmptyMessage(LEFT);
                } else {
                    if (view.listener != null) {
                        view.listener.onClick(LEFT);
                    }
                }
            } else {
                view.dx += view.SPEED;
                // Keeps stepping right until the circle centre reaches the view's own width.
                if (view.getWidth() / 2 + view.dx < view.getWidth()) {
                    sendEmptyMessage(RIGHT);
                } else {
                    if (view.listener != null) {
                        view.listener.onClick(RIGHT);
                    }
                }
            }
            // Redraws on every step, which also refreshes type for the next release.
            view.invalidate();
        }
    }

    /**
     * Restores the resting state: centred circle, no active press or tap, and type MIDDLE.
     */
    public void reset() {
        dx = 0;
        startX = 0;
        startY = 0;
        isTouchCircle = false;
        isClick = false;
        downTime = 0;
        type = MIDDLE;
        invalidate();
    }

}
