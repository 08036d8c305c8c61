package com.pelnoren.chunk.app.widget.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelnoren.chunk.app.widget.doodle.core.IDoodle;
import com.pelnoren.chunk.app.widget.doodle.listener.IDoodleListener;
import com.pelnoren.chunk.app.widget.doodle.listener.PaletteTouchDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing board: strokes (pen or eraser, with a colour and a size) drawn by the touch detector
 * or fed from outside point by point, with undo and redo. Clearing can be a step of its own (which
 * undo takes back) or wipe everything with the history.
 */
public class DoodleView extends View implements IDoodle {

    private static final int DEFAULT_COLOR = 0xFF000000;
    private static final float DEFAULT_SIZE = 10f;

    /**
     * One step on the board: a stroke, or (clear) the wiping of all before it.
     */
    private static final class Item {
        final Path path = new Path();
        final DoodlePen pen;
        final int color;
        final float size;
        final boolean clear;

        Item(DoodlePen pen, int color, float size, boolean clear) {
            this.pen = pen;
            this.color = color;
            this.size = size;
            this.clear = clear;
        }
    }

    private final List<Item> mItems = new ArrayList<>();
    private final List<Item> mRedoItems = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final PorterDuffXfermode mEraserMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private DoodlePen mPen = DoodlePen.DRAW;
    private int mColor = DEFAULT_COLOR;
    private float mSize = DEFAULT_SIZE;
    private Item mCurrentItem;
    private IDoodleListener mDoodleListener;
    private PaletteTouchDetector mTouchDetector;
    private boolean mDisallowInterceptTouchEvent;
    private boolean mReady;
    private Bitmap mLayer;
    private Canvas mLayerCanvas;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setDoodleListener(IDoodleListener listener) {
        mDoodleListener = listener;
        if (mReady && listener != null) {
            listener.onReady(this);
        }
    }

    public void setDefaultTouchDetector(PaletteTouchDetector detector) {
        mTouchDetector = detector;
    }

    /**
     * Keeps the parents from taking a touch that starts on the board.
     */
    public void setDisallowInterceptTouchEvent(boolean disallow) {
        mDisallowInterceptTouchEvent = disallow;
    }

    public void setPen(DoodlePen pen) {
        mPen = pen == null ? DoodlePen.DRAW : pen;
    }

    public DoodlePen getPen() {
        return mPen;
    }

    public void setColor(DoodleColor color) {
        if (color != null) {
            mColor = color.getColor();
        }
    }

    /**
     * Stroke width in pixels.
     */
    public void setSize(float size) {
        mSize = size;
    }

    /**
     * Back to the pen, in black, at the default size.
     */
    public void resetDrawPaint() {
        mPen = DoodlePen.DRAW;
        mColor = DEFAULT_COLOR;
        mSize = DEFAULT_SIZE;
    }

    public void setPathMoveTo(float x, float y, boolean refreshNow) {
        mCurrentItem = new Item(mPen, mColor, mSize, false);
        mCurrentItem.path.moveTo(x, y);
        // A dot, in case the stroke goes no further.
        mCurrentItem.path.lineTo(x + 0.1f, y);
        addItem(mCurrentItem);
        refreshIf(refreshNow);
    }

    public void setPathLineTo(float x, float y, boolean refreshNow) {
        if (mCurrentItem == null) {
            setPathMoveTo(x, y, refreshNow);
            return;
        }
        mCurrentItem.path.lineTo(x, y);
        refreshIf(refreshNow);
    }

    public void setPathActionUp() {
        mCurrentItem = null;
    }

    /**
     * @param clearAll   also forget all steps and their undo history; otherwise clearing is a step
     *                   that undo takes back
     * @param refreshNow redraw at once
     */
    public void clear(boolean clearAll, boolean refreshNow) {
        mCurrentItem = null;
        if (clearAll) {
            mItems.clear();
            mRedoItems.clear();
        } else if (!isClearCanvas()) {
            addItem(new Item(mPen, mColor, mSize, true));
        }
        refreshIf(refreshNow);
    }

    public void clear(boolean clearAll) {
        clear(clearAll, true);
    }

    /**
     * Takes back the last step.
     *
     * @return whether there was one
     */
    public boolean undo(boolean refreshNow) {
        mCurrentItem = null;
        if (mItems.isEmpty()) {
            return false;
        }
        mRedoItems.add(mItems.remove(mItems.size() - 1));
        refreshIf(refreshNow);
        return true;
    }

    /**
     * Puts back the last step taken back.
     *
     * @return whether there was one
     */
    public boolean redo(boolean refreshNow) {
        mCurrentItem = null;
        if (mRedoItems.isEmpty()) {
            return false;
        }
        mItems.add(mRedoItems.remove(mRedoItems.size() - 1));
        refreshIf(refreshNow);
        return true;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public int getRedoItemCount() {
        return mRedoItems.size();
    }

    /**
     * Whether nothing shows: no strokes, or none since the last clearing.
     */
    public boolean isClearCanvas() {
        return mItems.isEmpty() || mItems.get(mItems.size() - 1).clear;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Draws the board (background and strokes) into a bitmap and hands it to the listener.
     */
    public void save() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            if (mDoodleListener != null) {
                mDoodleListener.onSaved(this, null, null);
            }
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        if (mDoodleListener != null) {
            mDoodleListener.onSaved(this, bitmap, null);
        }
    }

    private void addItem(Item item) {
        mItems.add(item);
        // A new step ends what could be redone.
        mRedoItems.clear();
    }

    private void refreshIf(boolean refreshNow) {
        if (refreshNow) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mLayer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mLayerCanvas = new Canvas(mLayer);
            if (!mReady) {
                mReady = true;
                if (mDoodleListener != null) {
                    mDoodleListener.onReady(this);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchDetector == null) {
            return super.onTouchEvent(event);
        }
        if (mDisallowInterceptTouchEvent && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP
                    && event.getActionMasked() != MotionEvent.ACTION_CANCEL);
        }
        return mTouchDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLayer == null) {
            return;
        }
        // The strokes are drawn on a layer of their own, so the eraser clears strokes only and
        // not the background.
        mLayer.eraseColor(0);
        int first = 0;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).clear) {
                first = i + 1;
                break;
            }
        }
        for (int i = first; i < mItems.size(); i++) {
            Item item = mItems.get(i);
            mPaint.setStrokeWidth(item.size);
            if (item.pen == DoodlePen.ERASER) {
                mPaint.setXfermode(mEraserMode);
                mPaint.setColor(Color.TRANSPARENT);
            } else {
                mPaint.setXfermode(null);
                mPaint.setColor(item.color);
            }
            mLayerCanvas.drawPath(item.path, mPaint);
        }
        mPaint.setXfermode(null);
        canvas.drawBitmap(mLayer, 0, 0, null);
    }
}
