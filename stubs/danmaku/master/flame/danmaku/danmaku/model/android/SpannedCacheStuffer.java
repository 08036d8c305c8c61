// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (not served by Maven Central): lays the (spanned) text out with StaticLayout.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.Map;
import java.util.WeakHashMap;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    private final Map<BaseDanmaku, StaticLayout> layouts = new WeakHashMap<>();

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        CharSequence text = danmaku.text == null ? "" : danmaku.text;
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
        StaticLayout layout = new StaticLayout(text, new TextPaint(paint), Math.max(width, 1),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        synchronized (layouts) {
            layouts.put(danmaku, layout);
        }
        danmaku.paintWidth = layout.getWidth() + 2 * danmaku.padding;
        danmaku.paintHeight = layout.getHeight() + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, boolean fromWorkerThread,
                            AndroidDisplayer.DisplayerConfig displayerConfig) {
        StaticLayout layout;
        synchronized (layouts) {
            layout = layouts.get(danmaku);
        }
        drawBackground(danmaku, canvas, left, top);
        if (layout != null) {
            drawText(danmaku, null, canvas, left, top, layout.getPaint(), fromWorkerThread);
        }
    }

    public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint,
                         boolean fromWorkerThread) {
        StaticLayout layout;
        synchronized (layouts) {
            layout = layouts.get(danmaku);
        }
        if (layout == null) {
            return;
        }
        canvas.save();
        canvas.translate(left + danmaku.padding, top + danmaku.padding);
        layout.draw(canvas);
        canvas.restore();
    }

    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    @Override
    public void releaseResource(BaseDanmaku danmaku) {
        synchronized (layouts) {
            layouts.remove(danmaku);
        }
        super.releaseResource(danmaku);
    }
}
