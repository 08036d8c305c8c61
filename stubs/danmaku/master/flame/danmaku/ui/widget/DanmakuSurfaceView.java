// Stand-in for DanmakuFlameMaster's DanmakuSurfaceView (not served by Maven Central): a transparent SurfaceView that draws its danmaku each frame.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuSurfaceView extends SurfaceView {

    private static final long FRAME_MS = 16L;

    private final Runnable frame = this::drawFrame;
    private final DrawHandler handler = new DrawHandler(() -> {
        removeCallbacks(frame);
        post(frame);
    });
    private boolean drawingCacheEnabled;

    public DanmakuSurfaceView(Context context) {
        super(context);
        init();
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    private void drawFrame() {
        SurfaceHolder holder = getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        boolean more;
        try {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            more = handler.draw(canvas, getWidth(), getHeight());
        } finally {
            holder.unlockCanvasAndPost(canvas);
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
