// Stand-in for DanmakuFlameMaster's DanmakuTextureView (not served by Maven Central): a TextureView that draws its danmaku each frame.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.TextureView;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuTextureView extends TextureView {

    private static final long FRAME_MS = 16L;

    private final Runnable frame = this::drawFrame;
    private final DrawHandler handler = new DrawHandler(() -> {
        removeCallbacks(frame);
        post(frame);
    });
    private boolean drawingCacheEnabled;

    public DanmakuTextureView(Context context) {
        super(context);
        setOpaque(false);
    }

    public DanmakuTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
    }

    private void drawFrame() {
        if (!isAvailable()) {
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            return;
        }
        boolean more;
        try {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            more = handler.draw(canvas, getWidth(), getHeight());
        } finally {
            unlockCanvasAndPost(canvas);
        }
        if (more) {
            postDelayed(frame, FRAME_MS);
        }
    }

    public void setCallback(DrawHandler.Callback callback) {
        handler.setCallback(callback);
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        handler.prepare(parser, config);
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCacheEnabled = enable;
    }

    public boolean isPrepared() {
        return handler.isPrepared();
    }

    public void start() {
        handler.start();
    }

    public long getCurrentTime() {
        return handler.getCurrentTime();
    }

    public void addDanmaku(BaseDanmaku item) {
        handler.addDanmaku(item);
    }

    public void pause() {
        handler.pause();
    }

    public boolean isPaused() {
        return handler.isPaused();
    }

    public void resume() {
        handler.resume();
    }

    public void show() {
        handler.show();
    }

    public void hide() {
        handler.hide();
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        handler.removeAllDanmakus(isClearDanmakusOnScreen);
    }

    public void clearDanmakusOnScreen() {
        handler.clearDanmakusOnScreen();
    }

    public void clear() {
        handler.clear();
    }

    public void release() {
        handler.release();
        removeCallbacks(frame);
    }
}
