/*
 * Draws a rounded progress bar, a bubble image above it that follows the fill end and shows the
 * percent text, and an optional hint centred on the bar. onMeasure sizes everything from the
 * bubble bitmap. setProgress only stores the value, so refreshView must be called to redraw.
 * onDraw works out the fill end and draws the bubble, then the track and fill, then the hint. This
 * order matters because the bubble step sets the text size that the hint reuses, and the fill must
 * already be known when the hint is recoloured.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class VoiceSeatProgress extends View {
    private final Context mContext;

    public VoiceSeatProgress(Context context) {
        this(context, null);
    }

    public VoiceSeatProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceSeatProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private Path path;
    private Paint mPaint;
    private float mProgress = 0;
    private String progressTxt = "0%";
    private String hintText;
    private int maxProgress = 100;
    /**
     * progressIndexX is the bar's left edge, progressIndexY its top, and progressHeight its height
     * once measured.
     */
    private int width, height, circleRadius, progressHeight, progressEndColor, progressCentreColor, progressStartColor, progressWidth, progressIndexX, progressIndexY, progressTextBgWidth;
    private float progressEndX;
    private int bgColor, textColor;
    private PorterDuffXfermode mPorterDuffXfermode;

    private void init() {
        progressHeight = DipPxConversion.dip2px(27);
        circleRadius = DipPxConversion.dip2px(27) / 2;
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);//奇偶模式
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(DipPxConversion.sp2px(mContext, 14));
        mPaint.setTypeface(Typeface.MONOSPACE);// 字体
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        bgColor = 0xFFFFEDDC;
        progressStartColor = 0xFFFFAF4F;
        progressCentreColor = 0xFFFF7716;
        progressEndColor = 0xFFFF4A0E;
        textColor = 0xFFFC680F;
        hintText = getContext().getString(R.string.open_voice_seats_days_per_gain, 7);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();//得到布局的宽
        height = getMeasuredHeight();//得到布局的高
        initCoordinate();
    }

    private void initCoordinate() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bubble is decoded only to read its size, then recycled.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.open_room_voice_seats_progress);
        progressTextBgWidth = bitmap.getWidth();
        // Leaves half a bubble width on each side, so a bubble centred on either end of the bar
        // stays in view. With width 300 and bubble 60, the bar runs from 30 to 270.
        progressWidth = width - progressTextBgWidth;
        progressIndexX = progressTextBgWidth / 2;
        progressIndexY = bitmap.getHeight() + DipPxConversion.dip2px(mContext, 12);
        // Replaces the 27dp set in init with whatever height is left below the bubble and its 12dp
        // gap.
        progressHeight = height - progressIndexY;
        if (!bitmap.isRecycled()) bitmap.recycle();
    }

    public synchronized void setProgress(float progress) {
        // Only the upper bound is clamped, so negative values pass through. The text shows the
        // value truncated to an int, so 99.9 reads as 99.
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        mProgress = progress;
        this.progressTxt = getContext().getString(R.string.open_voice_seats_progress, (int) progress);
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void refreshView() {
        invalidate();
    }

    public synchronized void setMaxProgress(int max) {
        maxProgress = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Maps progress to a pixel position. With progress 50, max 100, start 30 and width 240,
        // the fill ends at 150.
        progressEndX = progressIndexX + progressWidth * mProgress / maxProgress;
        Log.e("onDraw: ", "progressEndX:" + progressEndX + "\t width:" + width);
        drTxtProgress(canvas);
        drawProgress(canvas);
        if (!TextUtils.isEmpty(hintText)) {
            drawIconAndText(canvas);
        }
    }

    private void drTxtProgress(Canvas canvas) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.open_room_voice_seats_progress);
        // Centres the bubble on the fill end. At full progress its left edge is at width minus the
        // bubble width. The clamp to 0 only matters for negative progress.
        float progressTextBgStartX = progressEndX - progressTextBgWidth / 2f;//进度文字背景图的左边X
        if (progressTextBgStartX < 0) {
            progressTextBgStartX = 0;
        }
        canvas.drawBitmap(bitmap, progressTextBgStartX, 0, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // This text size stays on the shared paint, so the hint drawn later uses it too.
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_min));
        Rect text_bound = new Rect();
        mPaint.getTextBounds(progressTxt, 0, progressTxt.length(), text_bound);
        float textWidth = mPaint.measureText(progressTxt);//计算文字长度
        float textStartX = progressTextBgStartX + ((progressTextBgWidth - textWidth) / 2f);//水平居中
        // Centres the text's bounds on the bubble's middle, then lifts it 3dp.
        float textY = bitmap.getHeight() / 2f - text_bound.centerY() - DipPxConversion.dip2px(3);//垂直居中
        canvas.drawText(progressTxt, textStartX, textY, mPaint);
    }

    /**
     * Builds a pill shape: the left half-circle sweeps from bottom through left to top, a line
     * runs along the top, the right half-circle ends at progressEndX, and the path closes along
     * the bottom.
     */
    private void getRunPath(float progressEndX) {
        path.reset();
        RectF rectF = new RectF(progressIndexX, progressIndexY, progressIndexX + circleRadius * 2, height);  //矩形区域
        path.arcTo(rectF, 90, 180);  //绘制圆弧
        path.lineTo(progressEndX - circleRadius, progressIndexY);
        rectF.right = progressEndX;
        rectF.left = progressEndX - circleRadius * 2;
        path.arcTo(rectF, 270, 180);
        path.lineTo(circleRadius, getHeight());
        path.close();
    }

    private void drawProgress(Canvas canvas) {
        float restX = progressIndexX + progressWidth;//进度条终点X
        // The full track is drawn first in the background colour, and the fill is painted over it.
        getRunPath(restX);//画出整条进度条背景
        mPaint.setColor(bgColor); //设置进度条背景颜色
        canvas.drawPath(path, mPaint);
        if (mProgress <= 0) return;//进度不大于0直接返回
        //进度条渐变色
        LinearGradient linearGradient = new LinearGradient(progressIndexX, progressIndexY, progressIndexX, getHeight(), new int[]{progressStartColor, progressCentreColor, progressEndColor}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.REPEAT);
        mPaint.setShader(linearGradient);//设置进度着色
        // A fill shorter than one diameter would make the two half-circles overlap. Instead, both
        // arcs are trimmed by an angle. For a radius of 40 and a fill of 40, the ratio (40-20)/40
        // = 0.5 is converted to about 28.6 degrees, so each arc sweeps about 122.7 degrees.
        if ((progressIndexX + circleRadius * 2) > progressEndX) {//进度长度小于圆角直径
            this.path.reset();
            float progressEndXOffset = (float) ((circleRadius - (progressEndX - progressIndexX) / 2) / circleRadius * 180 / Math.PI);
            RectF rectF = new RectF(progressIndexX, progressIndexY, progressIndexX + circleRadius * 2, height);  //矩形区域
            path.arcTo(rectF, 90 + progressEndXOffset, 180 - 2 * progressEndXOffset);  //绘制圆弧
            // The right arc's box reaches 3dp past the fill end.
            rectF.right = progressEndX + DipPxConversion.dip2px(3);
            rectF.left = progressEndX - circleRadius * 2;
            path.arcTo(rectF, 270 + progressEndXOffset, 180 - 2 * progressEndXOffset);
            canvas.drawPath(path, mPaint);
        } else {
            getRunPath(progressEndX);
            canvas.drawPath(path, mPaint);
        }
        // The shader is cleared so the hint and later text draw in flat colours.
        mPaint.setShader(null);
    }

    /**
     * The hint is drawn in textColor on an offscreen bitmap. The fill path is then drawn in white
     * with SRC_IN, which keeps only pixels that already hold text. This turns the part of the hint
     * inside the fill white and leaves the rest in textColor.
     */
    private void drawIconAndText(Canvas canvas) {
        Rect text_bound = new Rect();
        mPaint.getTextBounds(hintText, 0, hintText.length(), text_bound);
        float textWidth = mPaint.measureText(hintText);//计算文字长度
        float textStartX = progressIndexX + ((progressWidth - textWidth) / 2f);//水平居中
        float textY = height - progressHeight / 2f - text_bound.centerY();//垂直居中
        mPaint.setColor(textColor);
        Bitmap temporaryBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temporaryCanvas = new Canvas(temporaryBitmap);
        temporaryCanvas.drawText(hintText, textStartX, textY, mPaint);
        mPaint.setXfermode(mPorterDuffXfermode);
        mPaint.setColor(0xFFFFFFFF);
        getRunPath(progressEndX);
        temporaryCanvas.drawPath(path, mPaint);
        canvas.drawBitmap(temporaryBitmap, 0, 0, null);
        // The transfer mode is reset so the next draw's bubble and track paint normally.
        mPaint.setXfermode(null);
        if (!temporaryBitmap.isRecycled()) temporaryBitmap.recycle();
    }
}
