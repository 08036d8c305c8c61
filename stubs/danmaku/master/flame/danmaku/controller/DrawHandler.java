// Stand-in for DanmakuFlameMaster's DrawHandler (not served by Maven Central): keeps the danmaku items, lays them out in lines and draws them plainly onto the view's canvas.
package master.flame.danmaku.controller;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DrawHandler {

    public interface Callback {

        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }

    /** How long a danmaku stays on screen at scroll speed factor 1. */
    private static final long DURATION = 3800L;

    private static final class Shown {
        final BaseDanmaku danmaku;
        final int line;
        final long shownAt;

        Shown(BaseDanmaku danmaku, int line, long shownAt) {
            this.danmaku = danmaku;
            this.line = line;
            this.shownAt = shownAt;
        }
    }

    private final Runnable renderRequest;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> pending = new ArrayList<>();
    private final List<Shown> shown = new ArrayList<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final AndroidDisplayer.DisplayerConfig displayerConfig = new AndroidDisplayer.DisplayerConfig();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private volatile Callback callback;
    private DanmakuContext context;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean visible = true;
    private boolean released;
    private boolean drawing;
    private long startUptime;
    private long pausedAt;
    private long pausedTotal;
    private float lineHeight;

    /** renderRequest asks the view for a new frame, which calls draw. */
    public DrawHandler(Runnable renderRequest) {
        this.renderRequest = renderRequest;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext danmakuContext) {
        synchronized (this) {
            context = danmakuContext == null ? DanmakuContext.create() : danmakuContext;
            if (parser != null && parser.getDanmakus() != null) {
                for (BaseDanmaku danmaku : parser.getDanmakus().getCollection()) {
                    insert(danmaku);
                }
            }
            prepared = true;
        }
        main.post(() -> {
            Callback cb = callback;
            if (cb != null) {
                cb.prepared();
            }
        });
    }

    public synchronized boolean isPrepared() {
        return prepared;
    }

    public void start() {
        synchronized (this) {
            if (!prepared || released || started) {
                return;
            }
            started = true;
            paused = false;
            startUptime = SystemClock.uptimeMillis();
            pausedTotal = 0;
        }
        renderRequest.run();
    }

    public synchronized long getCurrentTime() {
        if (!started) {
            return 0;
        }
        long now = paused ? pausedAt : SystemClock.uptimeMillis();
        return now - startUptime - pausedTotal;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public void pause() {
        synchronized (this) {
            if (!started || paused) {
                return;
            }
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    public void resume() {
        synchronized (this) {
            if (!paused) {
                return;
            }
            pausedTotal += SystemClock.uptimeMillis() - pausedAt;
            paused = false;
        }
        renderRequest.run();
    }

    public void show() {
        synchronized (this) {
            visible = true;
        }
        renderRequest.run();
    }

    public void hide() {
        synchronized (this) {
            visible = false;
        }
        renderRequest.run();
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (this) {
            if (danmaku == null || released) {
                return;
            }
            insert(danmaku);
        }
        renderRequest.run();
    }

    private void insert(BaseDanmaku danmaku) {
        int index = pending.size();
        while (index > 0 && pending.get(index - 1).getTime() > danmaku.getTime()) {
            index--;
        }
        pending.add(index, danmaku);
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        synchronized (this) {
            pending.clear();
            if (isClearDanmakusOnScreen) {
                releaseShown();
            }
        }
        renderRequest.run();
    }

    public void clearDanmakusOnScreen() {
        synchronized (this) {
            releaseShown();
        }
        renderRequest.run();
    }

    /** Drops the frame on screen; the next frame draws what is still showing. */
    public void clear() {
        renderRequest.run();
    }

    public void release() {
        synchronized (this) {
            released = true;
            started = false;
            pending.clear();
            releaseShown();
        }
        callback = null;
        main.removeCallbacksAndMessages(null);
    }

    private void releaseShown() {
        BaseCacheStuffer stuffer = context == null ? null : context.getCacheStuffer();
        for (Shown item : shown) {
            if (stuffer != null) {
                stuffer.releaseResource(item.danmaku);
            }
        }
        shown.clear();
    }

    private long duration() {
        float factor = context.getScrollSpeedFactor();
        return (long) (DURATION * (factor > 0 ? factor : 1f));
    }

    private float left(Shown item, long now, int width) {
        if (item.danmaku.getType() == BaseDanmaku.TYPE_FIX_TOP) {
            return (width - item.danmaku.paintWidth) / 2f;
        }
        float progress = (now - item.shownAt) / (float) duration();
        return width - progress * (width + item.danmaku.paintWidth);
    }

    private int findLine(BaseDanmaku danmaku, long now, int width, int height) {
        int lines = context.getMaximumLines(danmaku.getType());
        if (lines <= 0) {
            lines = Math.max(1, (int) (height / Math.max(lineHeight, 1f)));
        }
        for (int line = 0; line < lines; line++) {
            Shown last = null;
            for (Shown item : shown) {
                if (item.line == line && item.danmaku.getType() == danmaku.getType()
                        && (last == null || item.shownAt >= last.shownAt)) {
                    last = item;
                }
            }
            if (last == null) {
                return line;
            }
            if (danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL
                    && left(last, now, width) + last.danmaku.paintWidth < width) {
                return line;
            }
        }
        return -1;
    }

    /**
     * Draws one frame onto canvas (width x height); returns whether more frames are needed.
     */
    public boolean draw(Canvas canvas, int width, int height) {
        final List<BaseDanmaku> newlyShown = new ArrayList<>();
        final boolean finished;
        final Callback cb = callback;
        final long now;
        synchronized (this) {
            if (!started || released || context == null) {
                return false;
            }
            now = getCurrentTime();
            timer.currMillisecond = now;
            BaseCacheStuffer stuffer = context.getCacheStuffer();
            long duration = duration();
            for (Iterator<Shown> it = shown.iterator(); it.hasNext(); ) {
                Shown item = it.next();
                boolean done = item.danmaku.getType() == BaseDanmaku.TYPE_FIX_TOP
                        ? now - item.shownAt >= duration
                        : left(item, now, width) + item.danmaku.paintWidth < 0;
                if (done || item.danmaku.text == null) {
                    it.remove();
                    stuffer.releaseResource(item.danmaku);
                }
            }
            while (!pending.isEmpty() && pending.get(0).getTime() <= now) {
                BaseDanmaku danmaku = pending.get(0);
                if (danmaku.text == null) {
                    pending.remove(0);
                    continue;
                }
                if (danmaku.paintWidth < 0 || danmaku.paintHeight < 0) {
                    paint.setTextSize(danmaku.textSize);
                    paint.setColor(danmaku.textColor);
                    stuffer.measure(danmaku, paint, false);
                }
                lineHeight = Math.max(lineHeight, danmaku.paintHeight);
                int line = findLine(danmaku, now, width, height);
                if (line < 0) {
                    if (context.isPreventOverlapping(danmaku.getType())) {
                        break;
                    }
                    line = 0;
                }
                pending.remove(0);
                shown.add(new Shown(danmaku, line, now));
                stuffer.prepare(danmaku, false);
                newlyShown.add(danmaku);
            }
            if (visible) {
                for (Shown item : shown) {
                    stuffer.drawDanmaku(item.danmaku, canvas, left(item, now, width), item.line * lineHeight, false,
                            displayerConfig);
                }
            }
            boolean more = !shown.isEmpty() || !pending.isEmpty();
            finished = drawing && !more;
            drawing = more;
            if (paused) {
                more = false;
            }
            if (cb != null) {
                final DanmakuTimer snapshot = new DanmakuTimer();
                snapshot.currMillisecond = now;
                main.post(() -> {
                    cb.updateTimer(snapshot);
                    for (BaseDanmaku danmaku : newlyShown) {
                        cb.danmakuShown(danmaku);
                    }
                    if (finished) {
                        cb.drawingFinished();
                    }
                });
            }
            return more;
        }
    }
}
