/*
 * Barrage control for a DanmakuTextureView, set up like the other two controls. It uses one
 * DanmakuContext with a right-to-left line limit, overlap entries and speed factor 2. The view is
 * prepared from an empty source with its drawing cache disabled, and a prepared callback starts
 * playback and then notifies the caller. Callers get blank items from provideBaseDanmaku and queue
 * them with sendBarrage. Unlike the other two, clearAll removes on-screen items even before
 * preparation.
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
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuTextureView;

public final class TextureViewDanmuControl implements IBarrageControl, IBarrageView {

    private final DanmakuTextureView mDanmakuView;
    private DanmakuContext mDanmakuContext;
    private final int maxLinesNum;
    private final float danmuTime = 2f;
    private final boolean WHETHER_OVERLAP = true;
    private boolean isReleased = false;
    /**
     * When the library frees a cached item its text is set to null, not to an empty string as in
     * the other controls.
     */
    private final BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            danmaku.text = null;
        }
    };
    private final IBarrageControl.PreparedCallback mPreparedCallback;

    /**
     * Any BaseCacheStuffer is accepted; the callback may be null, and then readiness is simply not
     * reported.
     */
    public TextureViewDanmuControl(DanmakuTextureView textureView, int maxNum, BaseCacheStuffer baseCacheStuffer, PreparedCallback callback) {
        mDanmakuView = textureView;
        maxLinesNum = maxNum;
        mPreparedCallback = callback;

        initDanmuConfig(baseCacheStuffer);
    }

    /**
     * Maps presized to 20 and 10 hold a single line limit for scrolling items, and true overlap
     * entries for scrolling and top-fixed items.
     */
    private void initDanmuConfig(BaseCacheStuffer baseCacheStuffer) {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>(20);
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
        // A null view still leaves a usable context, so items can be created but are never shown.
        if (mDanmakuView != null) {
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    // Playback starts before the caller is told, so onPrepared can send items
                    // immediately.
                    mDanmakuView.start();
                    if (mPreparedCallback != null) {
                        mPreparedCallback.onPrepared(TextureViewDanmuControl.this);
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
            // The view's drawing cache is switched off once prepare has been issued.
            mDanmakuView.enableDanmakuDrawingCache(false);
        }
    }

    @Override
    public void sendBarrage(BaseDanmaku danmaku) {
        DanmakuTextureView view = mDanmakuView;
        if (danmaku != null && view != null) {
            // Stamped 1000 ms after the current playback time; at 12500 ms the item is set to
            // 13500 ms.
            danmaku.setTime(view.getCurrentTime() + 1000);
            view.addDanmaku(danmaku);
        }
    }

    @Override
    public BaseDanmaku provideBaseDanmaku() {
        BaseDanmaku baseDanmaku = null;
        // Returns null when the context has no factory; otherwise each call makes a new
        // right-to-left scrolling item.
        if(mDanmakuContext != null && mDanmakuContext.mDanmakuFactory != null)
            baseDanmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        return baseDanmaku;
    }

    @Override
    public void pause() {
        DanmakuTextureView danmakuView = mDanmakuView;
        // Pause and resume act only on a prepared view, and resume only when the view is actually
        // paused.
        if(danmakuView != null && danmakuView.isPrepared())
            danmakuView.pause();
    }

    @Override
    public void resume() {
        DanmakuTextureView danmakuView = mDanmakuView;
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
            final DanmakuTextureView danmakuView = mDanmakuView;
            // Detaching the callback first keeps a preparation still in progress from starting
            // playback or notifying after release; the view itself stays in its parent.
            danmakuView.setCallback(null);
            danmakuView.removeAllDanmakus(true);
            isReleased = true;
            danmakuView.release();
        }
    }

    @Override
    public void clear() {
        if(mDanmakuView != null && mDanmakuView.isPrepared())
            mDanmakuView.clear();
    }

    @Override
    public void clearAll() {
        DanmakuTextureView danmakuTextureView = mDanmakuView;
        if (danmakuTextureView != null) {
            // clear waits for preparation, but clearDanmakusOnScreen is called whenever a view
            // exists.
            if(danmakuTextureView.isPrepared())
                danmakuTextureView.clear();
            danmakuTextureView.clearDanmakusOnScreen();
        }
    }

    @Override
    public boolean isReleased() {
        return isReleased;
    }
}
