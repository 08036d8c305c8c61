/*
 * A list view that fades out its bottom edge. It draws itself into an offscreen bitmap, cuts a
 * gradient strip out of that bitmap's bottom, then copies the result to the screen. onSizeChanged
 * allocates the bitmaps that draw uses. If the content bitmap is missing, draw falls back to
 * normal drawing.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.party.R;

public class VisibilityGradualListView extends BaseListView {

    private static final String TAG = "VisibilityGradualListVi";

    private volatile Bitmap mContentBitmap;
    private volatile Canvas mContentCanvas;

    private volatile Bitmap mGradualBitmap;

    private Paint mGradualPaint;
    private Paint mClearPaint;

    public VisibilityGradualListView(Context context) {
        this(context, null);
    }

    public VisibilityGradualListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisibilityGradualListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        mGradualPaint = new Paint();
        mGradualPaint.setARGB(255, 0, 0, 0);
        // DST_OUT removes the content in proportion to the alpha of the gradient strip drawn with
        // this paint.
        mGradualPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mClearPaint = new Paint();
        // CLEAR wipes the reused content bitmap before each frame is drawn.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int fadeOutHeight = getContext().getResources().getDimensionPixelSize(R.dimen.homeFragment_fadeOut_height);
        // Sizes are clamped to at least 1, because Bitmap.createBitmap rejects zero or negative
        // dimensions.
        final int width = w <= 0 ? 1 : w;
        final int height = h <= 0 ? 1 : h;
        try {
            // The content bitmap is reused unless it is missing, recycled or a different size.
            if (mContentBitmap == null || mContentBitmap.isRecycled() || mContentBitmap.getWidth() != width || mContentBitmap.getHeight() != height) {
                mContentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                mContentCanvas = new Canvas(mContentBitmap);
            }
            // The strip is rebuilt only when the width changes. Its height comes from the
            // dimension resource, not from h.
            if (mGradualBitmap == null || mGradualBitmap.isRecycled() || mGradualBitmap.getWidth() != width) {
                final Drawable gradualDrawable = getContext().getResources().getDrawable(R.drawable.shape_fade_out);
                mGradualBitmap = Bitmap.createBitmap(width, fadeOutHeight, Bitmap.Config.ALPHA_8);
                final Canvas mGradualCanvas = new Canvas(mGradualBitmap);
                gradualDrawable.setBounds(0, 0, width, fadeOutHeight);
                gradualDrawable.draw(mGradualCanvas);
            }
        } catch (Exception e) {
            // On an exception the content bitmap and canvas are cleared, so draw renders directly
            // to the screen.
            mContentBitmap = null;
            mContentCanvas = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mContentBitmap != null && !mContentBitmap.isRecycled() && mContentCanvas != null) {
            mContentCanvas.drawRect(0, 0, mContentCanvas.getWidth(), mContentCanvas.getHeight(), mClearPaint);
            super.draw(mContentCanvas);
            if (mGradualBitmap != null) {
                // The strip is drawn at the bottom: y equals the bitmap height minus the strip
                // height.
                mContentCanvas.drawBitmap(mGradualBitmap, 0, mContentCanvas.getHeight() - mGradualBitmap.getHeight(), mGradualPaint);
            }
            // A null paint copies the composed bitmap at full opacity.
            canvas.drawBitmap(mContentBitmap, 0, 0, null);
        } else {
            super.draw(canvas);
        }
    }
}
