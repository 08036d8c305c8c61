/*
 * Draws a background behind each danmaku's text. The background is a plain rounded rectangle, or,
 * when the danmaku carries a BackgroundType under barrageStyleTag, a two-part fill supplied by
 * that style. measure widens tagged danmaku by DANMU_STYLE_SPACE, and drawBackground subtracts the
 * same amount from the body's right edge, leaving that width for the tail drawn with the style's
 * second paint. Sizes are converted from dp to px once in the constructor, and AVATAR_SIZE becomes
 * 0 when avatars are hidden.
 */
package com.pelnoren.chunk.danmuku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.activity.room.model.BackgroundType;
import com.pelnoren.party.R;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

/**
 * 弹幕通用样式配置
 */
public class BackgroundCacheStuffer extends SpannedCacheStuffer {

    /**
     * Fill for the default rounded background, set to BG_COLOR in the constructor.
     */
    final Paint mBackgroundPaint = new Paint();

    // 弹幕样式常量,尺寸以 dp 给出,使用时须进行 px 转换
    private int BG_COLOR = R.color.white; // 背景颜色
    private int DANMU_RADIUS = 13; // 背景圆角半径
    private int DANMU_PADDING_INNER = 8; // 文字左边距
    private int AVATAR_SIZE = 25; // 头像大小
    private int CONTEXT_LEFT = 6;  // 文字距离头像的左边距
    private int DANMU_OFFSET = 5; // 文字距离背景的上下距离
    private int DANMU_STYLE_SPACE = 48; // 特殊样式弹幕额外宽度

    private boolean isShowAvatar = false;

    /**
     * Reused on every drawBackground call and overwritten each time, so no rectangle is allocated
     * per danmaku.
     */
    private final RectF mRect = new RectF();

    /**
     * @param context      上下文对象
     */
    public BackgroundCacheStuffer(Context context, boolean isShowAvatar) {
        // Each field is overwritten with its px value, so all later code reads pixels, not dp.
        DANMU_RADIUS = DipPxConversion.dip2px(context, DANMU_RADIUS);
        DANMU_PADDING_INNER = DipPxConversion.dip2px(context, DANMU_PADDING_INNER);
        DANMU_OFFSET = DipPxConversion.dip2px(context, DANMU_OFFSET);
        CONTEXT_LEFT = DipPxConversion.dip2px(context, CONTEXT_LEFT);
        DANMU_STYLE_SPACE = DipPxConversion.dip2px(context, DANMU_STYLE_SPACE);
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(context.getResources().getColor(BG_COLOR));

        this.isShowAvatar = isShowAvatar;
        // AVATAR_SIZE is only converted when avatars are shown; drawBackground still branches on
        // isShowAvatar directly.
        if (this.isShowAvatar) {
            AVATAR_SIZE = DipPxConversion.dip2px(context, AVATAR_SIZE);
        } else {
            AVATAR_SIZE = 0;
        }
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        super.measure(danmaku, paint, fromWorkerThread);
        Object tag = danmaku.getTag(R.id.barrageStyleTag);
        if (tag != null && tag instanceof BackgroundType) {
            // 弹幕样式存在时留出尾图的宽度
            danmaku.paintWidth += DANMU_STYLE_SPACE;
        }
    }

    @Override
    public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top,
                         TextPaint paint, boolean fromWorkerThread) {
        // A danmaku whose text was released (DanmuControl's proxy sets it to null) is skipped
        // without calling super.
        if (danmaku == null || danmaku.text == null) return;
        super.drawText(danmaku, lineText, canvas, left, top, paint, fromWorkerThread);
    }

    @Override
    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        if (danmaku == null || danmaku.text == null) return;
        mRect.top = top + DANMU_OFFSET;
        // Inset by DANMU_OFFSET at top and bottom, since DANMU_OFFSET << 1 is twice the offset.
        // Example: with an offset of 10px and a paintHeight of 60, the top is top+10 and the
        // bottom is top+50.
        mRect.bottom = mRect.top + danmaku.paintHeight - (DANMU_OFFSET << 1);

        Object tag = danmaku.getTag(R.id.barrageStyleTag);
        if (tag != null && tag instanceof BackgroundType) {
            // The styled body starts at the avatar width minus twice the offset, or twice the
            // offset left of the danmaku when no avatar is shown. It ends DANMU_STYLE_SPACE before
            // the measured right edge.
            mRect.left = left + (isShowAvatar ? (AVATAR_SIZE - (DANMU_OFFSET << 1)) : -(DANMU_OFFSET << 1));
            mRect.right = left + (isShowAvatar ? (danmaku.paintWidth - DANMU_OFFSET) : danmaku.paintWidth) - DANMU_STYLE_SPACE;

            BackgroundType style = (BackgroundType) tag;
            int height = Math.round(mRect.height());
            Paint[] paints = style.getPaints(height);
            // Without paints for this height, the code falls through to the plain rounded
            // background. Otherwise it needs at least two paints: index 0 for the body and index 1
            // for the tail.
            if (paints != null) {
                int rightImageWidth = style.getRightImageWidth();

                // Translating to the rectangle's corner lets both parts be drawn from the origin;
                // save/restore puts the canvas transform back for later drawing.
                canvas.save();
                canvas.translate(Math.round(mRect.left), Math.round(mRect.top));
                // The body runs to leftDrawRight + 1 while the tail starts at leftDrawRight, so
                // the two overlap by one pixel.
                int leftDrawRight = Math.round(mRect.width());
                // 绘制背景
                canvas.drawRect(0, 0, leftDrawRight + 1, height, paints[0]);
                canvas.translate(leftDrawRight, 0);
                // 绘制尾图
                canvas.drawRect(0, 0, rightImageWidth, height, paints[1]);
                canvas.restore();
                return;
            }
        }

        // Default background: starts past the avatar plus the offset, or just the offset, and uses
        // the same right edge as the styled case but without the tail space.
        mRect.left = left + (isShowAvatar ? AVATAR_SIZE + DANMU_OFFSET : DANMU_OFFSET);
        mRect.right = left + (isShowAvatar ? (danmaku.paintWidth - DANMU_OFFSET) : danmaku.paintWidth);
        canvas.drawRoundRect(mRect, DANMU_RADIUS, DANMU_RADIUS, mBackgroundPaint);
    }

}
