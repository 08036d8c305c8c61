// Stand-in for DanmakuFlameMaster's DanmakuView (not served by Maven Central): a plain View that draws its danmaku each frame.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private final DrawHandler handler = new DrawHandler(this::postInvalidateOnAnimation);
    private boolean drawingCacheEnabled;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (handler.draw(canvas, getWidth(), getHeight())) {
            postInvalidateOnAnimation();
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
        invalidate();
    }
}
