/*
 * Barrage control like DanmuViewControl, but for a DanmakuSurfaceView. The constructor configures
 * one DanmakuContext, prepares the view from an empty source and disables its drawing cache. The
 * prepared callback starts playback, then hands this object to the PreparedCallback. Items come
 * from provideBaseDanmaku and are queued by sendBarrage. The other controls act only on a prepared
 * view, and release frees the view without removing it from its parent.
 */
package com.pelnoren.chunk.danmuku;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public final class SurfaceViewDanmuControl implements IBarrageControl, IBarrageView {

    private final DanmakuSurfaceView mDanmakuView;
    private final int maxLinesNum;
    private final boolean WHETHER_OVERLAP = true;
    private final float danmuTime = 2f;
    private DanmakuContext mDanmakuContext;
    private boolean isReleased = false;
    private final PreparedCallback mPreparedCallback;
    /**
     * When a cached item is released only its text is blanked; unlike DanmuViewControl, the timer
     * reference is left in place.
     */
    private final BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            danmaku.text = "";
        }
    };

    /**
     * Requires a SpannedCacheStuffer rather than any BaseCacheStuffer; the callback may be null,
     * and then readiness is simply not reported.
     */
    public SurfaceViewDanmuControl(DanmakuSurfaceView textureView, int maxNum, SpannedCacheStuffer baseCacheStuffer, PreparedCallback callback) {
        mDanmakuView = textureView;
        maxLinesNum = maxNum;
        mPreparedCallback = callback;

        initDanmuConfig(baseCacheStuffer);
    }

    /**
     * The maps are presized to 10 but hold one and two entries: a line limit for scrolling items,
     * and true overlap entries for scrolling and top-fixed items.
     */
    private void initDanmuConfig(SpannedCacheStuffer baseCacheStuffer) {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>(10);
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, maxLinesNum); // 滚动弹幕最大显示行数
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>(10);
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, WHETHER_OVERLAP);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, WHETHER_OVERLAP);

        mDanmakuContext = DanmakuContext.create();
        mDanmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_NONE).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(danmuTime).setCacheStuffer(baseCacheStuffer, mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        // With a null view the context is still built, so provideBaseDanmaku returns items, but
        // sending and every control call become no-ops.
        if (mDanmakuView != null) {
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    mDanmakuView.start();
                    if (mPreparedCallback != null) {
                        mPreparedCallback.onPrepared(SurfaceViewDanmuControl.this);
                    }
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void drawingFinished() {

                }
            });
            mDanmakuView.prepare(new BaseDanmakuParser() {

                @Override
                protected IDanmakus parse() {
                    return new Danmakus();
                }
            }, mDanmakuContext);
            // Issued after prepare, turning off the view's drawing cache for this surface.
            mDanmakuView.enableDanmakuDrawingCache(false);
        }
    }

    @Override
    public void sendBarrage(BaseDanmaku danmaku) {
        // Reads the field once into a local and uses only that copy for both the check and the
        // calls.
        DanmakuSurfaceView view = mDanmakuView;
        if (danmaku != null && view != null) {
            // The item is stamped one second ahead; at a playback time of 5000 ms it gets 6000 ms.
            danmaku.setTime(view.getCurrentTime() + 1000);
            view.addDanmaku(danmaku);
        }
    }

    @Override
    public BaseDanmaku provideBaseDanmaku() {
        BaseDanmaku baseDanmaku = null;
        // Null only if the context or its factory is missing; otherwise a new right-to-left
        // scrolling item.
        if(mDanmakuContext != null && mDanmakuContext.mDanmakuFactory != null)
            baseDanmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        return baseDanmaku;
    }

    @Override
    public void pause() {
        DanmakuSurfaceView danmakuView = mDanmakuView;
        if(danmakuView != null && danmakuView.isPrepared())
            danmakuView.pause();
    }

    @Override
    public void resume() {
        DanmakuSurfaceView danmakuView = mDanmakuView;
        if(danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused())
            danmakuView.resume();
    }

    @Override
    public void hide() {
        if(mDanmakuView != null)
            mDanmakuView.hide();
    }

    @Override
    public void show() {
        if(mDanmakuView != null)
            mDanmakuView.show();
    }

    @Override
    public void release() {
        if(mDanmakuView != null) {
            final DanmakuSurfaceView danmakuView = mDanmakuView;
            // Clearing the callback before removing items stops a pending preparation from
            // restarting playback after release; isReleased turns true only if a view existed.
            danmakuView.setCallback(null);
            danmakuView.removeAllDanmakus(true);
            isReleased = true;
            danmakuView.release();
        }
    }

    @Override
    public void clear() {
        // Ignored before preparation; clearAll below also calls clearDanmakusOnScreen under the
        // same condition.
        if(mDanmakuView != null && mDanmakuView.isPrepared())
            mDanmakuView.clear();
    }

    @Override
    public void clearAll() {
        if(mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.clear();
            mDanmakuView.clearDanmakusOnScreen();
        }
    }

    @Override
    public boolean isReleased() {
        return isReleased;
    }
}
