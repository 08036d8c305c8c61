/*
 * Owns a DanmakuTextureView and its DanmakuContext, set up for right-to-left scrolling danmaku
 * with a line limit and BackgroundCacheStuffer rendering. It exposes play, visibility, clearing
 * and release controls. The constructor prepares the view with a parser that yields no items, so
 * the view starts empty and shows only danmaku added later through sendBarrage; the prepared
 * callback starts playback. Callers get a new danmaku from provideBaseDanmaku, fill it in, then
 * send it. After release the view reference is null, so the view-based calls do nothing and
 * isReleased reports true.
 */
package com.pelnoren.chunk.danmuku;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuTextureView;

public class DanmuControl implements IBarrageControl, IBarrageView {

    // 弹幕配置
    private boolean WHETHER_OVERLAP = true;
    private int maxLinesNum = 3; // 弹幕最大行数
    private float danmuTime = 2.0f; // 弹幕滚动速度
    /**
     * Set only by release and never reset.
     */
    private boolean isReleased = false;
    /**
     * Never set to true here, so the stuffer is built without avatar space.
     */
    private boolean isShowAvatar = false;

    private DanmakuContext mDanmakuContext;
    private DanmakuTextureView mDanmakuView;
    private Context mContext;

    public DanmuControl(Context context, DanmakuTextureView danmakuView, int maxLinesNum) {
        this.mContext = context;
        this.mDanmakuView = danmakuView;
        this.maxLinesNum = maxLinesNum;
        // Runs after the fields are assigned because it reads maxLinesNum and mDanmakuView.
        initDanmuConfig();
    }

    /**
     * Proxy handed to the cache stuffer; releaseResource nulls the text, and
     * BackgroundCacheStuffer then skips drawing that danmaku.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 可以释放对象
            danmaku.text = null;
        }
    };

    private void initDanmuConfig() {
        Map<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, maxLinesNum); // 滚动弹幕最大行数
        Map<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, WHETHER_OVERLAP); // 不重叠
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, WHETHER_OVERLAP); // 不重叠
        mDanmakuContext = DanmakuContext.create();
        // Style 0, duplicate merging off, scroll speed factor from danmuTime. The line limit
        // covers only scrolling danmaku, while overlap prevention covers both scrolling and
        // top-fixed ones.
        mDanmakuContext.setDanmakuStyle(0)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(danmuTime)
                .setCacheStuffer(new BackgroundCacheStuffer(mContext, isShowAvatar), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        if (mDanmakuView != null) {
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void prepared() {
                    // Playback starts as soon as preparation finishes, so callers need no separate
                    // start call.
                    mDanmakuView.start();
                }
            });
            // The parser returns an empty set, so nothing is preloaded.
            mDanmakuView.prepare(new BaseDanmakuParser() {

                @Override
                protected IDanmakus parse() {
                    return new Danmakus();
                }
            }, mDanmakuContext);
            mDanmakuView.enableDanmakuDrawingCache(false);
        }
    }

    @Override
    public void sendBarrage(BaseDanmaku barrage) {
        if (barrage == null || mDanmakuView == null) return;
        // Scheduled 1000 ms after the view's current time; for example, a current time of 5000
        // gives 6000.
        barrage.setTime(mDanmakuView.getCurrentTime() + 1000);
        mDanmakuView.addDanmaku(barrage);
    }

    @Override
    public BaseDanmaku provideBaseDanmaku() {
        BaseDanmaku returnValue = null;
        // Returns null when the context or its factory is missing, so callers must check before
        // filling in the danmaku.
        if (mDanmakuContext != null && mDanmakuContext.mDanmakuFactory != null) {
            returnValue = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        }
        return returnValue;
    }

    @Override
    public void pause() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    @Override
    public void resume() {
        // Resume acts only on a prepared, paused view, and does nothing while it is playing.
        if (mDanmakuView != null && mDanmakuView.isPrepared()
                && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    @Override
    public void hide() {
        if (mDanmakuView != null) {
            mDanmakuView.hide();
        }
    }

    @Override
    public void show() {
        if (mDanmakuView != null) {
            mDanmakuView.show();
        }
    }

    @Override
    public void release() {
        if (mDanmakuView != null) {
            // Detaching the callback first keeps the prepared handler, which calls start on the
            // view, from firing on a view being released.
            mDanmakuView.setCallback(null);
            mDanmakuView.removeAllDanmakus(true);
            isReleased = true;
            mDanmakuView.release();
            // Nulling the reference turns every later view-based call, including a second release,
            // into a no-op.
            mDanmakuView = null;
        }
    }

    @Override
    public void clear() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.clear();
        }
    }

    @Override
    public void clearAll() {
        // Unlike clear, this also calls clearDanmakusOnScreen; both act only on a prepared view.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.clear();
            mDanmakuView.clearDanmakusOnScreen();
        }
    }

    @Override
    public boolean isReleased() {
        return isReleased;
    }
}
