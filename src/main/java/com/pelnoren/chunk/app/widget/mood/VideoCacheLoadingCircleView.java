/*
 * Draws a circular progress indicator: a thin background ring, a thicker gradient arc sweeping
 * clockwise from the top by progress over progressMax, and the percentage as text in the middle.
 * onMeasure records the size and drops the cached gradient and arc bounds, and onDraw rebuilds
 * them on the next draw. setProgress redraws at once, while setProgressMax takes effect on the
 * next draw.
 */
package com.pelnoren.chunk.app.widget.mood;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class VideoCacheLoadingCircleView extends View {


  private Paint paintBackground;
  private Paint paintProgress;
  private Paint paintText;
  private SweepGradient sweepGradient;
  private RectF rectF;
  private int progress = 0;
  private int progressMax = 100;
  /**
   * Stroke widths and text size in pixels, converted once from 2, 3 and 20 dp.
   */
  private int dp2;
  private int dp3;
  private int dp20;
  private int mWidth;
  private int mHeight;

  public VideoCacheLoadingCircleView(Context context) {
    this(context, null);
  }

  public VideoCacheLoadingCircleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoCacheLoadingCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public VideoCacheLoadingCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {

    dp2 = DipPxConversion.dip2px(getContext(), 2);
    dp3 = DipPxConversion.dip2px(getContext(), 3);
    dp20 = DipPxConversion.dip2px(getContext(), 20);

    paintBackground = new Paint();
    paintBackground.setStyle(Paint.Style.STROKE);
    paintBackground.setStrokeWidth(dp2);
    paintBackground.setColor(ContextCompat.getColor(context, R.color.yc_20b));
    paintBackground.setAntiAlias(true);

    paintProgress = new Paint();
    paintProgress.setStyle(Paint.Style.STROKE);
    paintProgress.setStrokeWidth(dp3);
    paintProgress.setAntiAlias(true);

    paintText = new Paint();
    paintText.setColor(ContextCompat.getColor(context, R.color.yc_80b));
    paintText.setFakeBoldText(true);
    paintText.setTextSize(dp20);

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

    if (widthSpecMode == MeasureSpec.EXACTLY) {
      mWidth = MeasureSpec.getSize(widthMeasureSpec);
    } else {
      // Without an exact width the width measured by the default measurement is used.
      mWidth = getMeasuredWidth();
    }

    if (heightSpecMode == MeasureSpec.EXACTLY) {
      mHeight = MeasureSpec.getSize(heightMeasureSpec);
    } else {
      mHeight = getMeasuredHeight();
    }
    sweepGradient = null;
    rectF = null;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mWidth <= 0 || mHeight <= 0) {
      return;
    }
    // The radius is half the width less half the stroke, so the 2 dp stroke stays inside the view;
    // the height is not used for the radius.
    canvas.drawCircle(mWidth / 2F, mHeight / 2F, (mWidth - dp2) / 2F, paintBackground);

    // The gradient and arc bounds are built from the measured size and are rebuilt after the view
    // is measured again.
    if (sweepGradient == null) {
      int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.gradient_red)
              , ContextCompat.getColor(getContext(), R.color.gradient_orange)
      };
      sweepGradient = new SweepGradient(mWidth / 2F, mHeight / 2F, colors, null);
      // rotate so the gradient starts at the top, matching the arc's start angle
      Matrix matrix = new Matrix();
      matrix.setRotate(-90, mWidth / 2F, mHeight / 2F);
      sweepGradient.setLocalMatrix(matrix);
      paintProgress.setShader(sweepGradient);
    }
    if (rectF == null) {
      // Inset by half the 3 dp stroke so the thicker arc is not clipped at the edges.
      rectF = new RectF(dp3 / 2F, dp3 / 2F, mWidth - dp3 / 2F, mHeight - dp3 / 2F);
    }
    if (progressMax > 0) {
      // The sweep is proportional: progress 25 of 100 draws a 90 degree arc clockwise from the
      // top.
      canvas.drawArc(rectF, -90F, (360F * progress / progressMax), false, paintProgress);
    }
    // A maximum of 0 shows 0%.
    String text = (progressMax > 0 ? progress * 100 / progressMax : 0) + "%";

    // Text width is estimated in multiples of the text size by character count: two characters
    // such as 5% use 1, four such as 100% use 2.8, and three use 2; the x offset centres that
    // estimated width.
    float percentage = text.length() == 2 ? 1F : text.length() == 4 ? 2.8F : 2F;
    // The baseline sits half a text size below the centre: a 100 px view with 40 px text puts it
    // at 70.
    canvas.drawText(text, (mWidth - percentage * dp20) / 2F, (mHeight - dp20) / 2F + dp20, paintText);
  }

  public void setProgress(int progress) {
    this.progress = progress;
    invalidate();
  }

  public void setProgressMax(int progressMax) {
    // Does not invalidate, so a new maximum shows on the next redraw, for example after
    // setProgress.
    this.progressMax = progressMax;
  }

}
