/*
 * Drives a DanmakuView that shows live scrolling comments. The constructor builds one
 * DanmakuContext with line, overlap and speed settings and starts preparing the view from an empty
 * source. When preparation completes, the view is started and the PreparedCallback receives this
 * object. The caller gets items from provideBaseDanmaku, fills them in and queues them with
 * sendBarrage. Pause, resume, clear and clearAll do nothing until the view reports prepared, and
 * release detaches the view from its parent and frees it.
 */
package com.pelnoren.chunk.danmuku;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;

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
import master.flame.danmaku.ui.widget.DanmakuView;

public final class DanmuViewControl implements IBarrageControl, IBarrageView{

    private final DanmakuView mDanmakuView;
    private DanmakuContext mDanmakuContext;
    private final int maxLinesNum;
    private final boolean WHETHER_OVERLAP = true;
    private final float danmuTime = 2;
    private boolean isReleased = false;
    /**
     * Hook the library calls around cached items; when an item is released it blanks the text and
     * drops the timer reference, so the freed item holds neither.
     */
    private final BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            danmaku.text = "";
            danmaku.setTimer(null);
        }
    };
    private final PreparedCallback mPreparedCallback;

    public DanmuViewControl(DanmakuView danmakuView, int maxLinesNum, BaseCacheStuffer baseCacheStuffer, PreparedCallback callback) {
        mDanmakuView = danmakuView;
        this.maxLinesNum = maxLinesNum;
        mPreparedCallback = callback;
        initDanmuConfig(baseCacheStuffer);
    }

    /**
     * Only right-to-left scrolling items get a line limit, while both scrolling and top-fixed
     * items get a true entry in the overlap map.
     */
    private void initDanmuConfig(BaseCacheStuffer baseCacheStuffer) {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, maxLinesNum); // 滚动弹幕最大显示行数
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, WHETHER_OVERLAP);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, WHETHER_OVERLAP);

        mDanmakuContext = DanmakuContext.create();
        // Duplicate merging is off and the scroll speed factor is fixed at 2; the cache stuffer
        // passed in is paired with the adapter above.
        mDanmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_NONE).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(danmuTime).setCacheStuffer(baseCacheStuffer, mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        // A null view still gets a context, so provideBaseDanmaku keeps working, but no
        // preparation or callback ever happens.
        if (mDanmakuView != null) {
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    // Playback starts before the caller is notified, so onPrepared can send items
                    // straight away.
                    mDanmakuView.start();
                    if (mPreparedCallback != null) {
                        mPreparedCallback.onPrepared(DanmuViewControl.this);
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
            // The parser yields an empty collection, so the view starts with nothing and shows
            // only what sendBarrage adds.
            mDanmakuView.prepare(new BaseDanmakuParser() {

                @Override
                protected IDanmakus parse() {
                    return new Danmakus();
                }
            }, mDanmakuContext);
        }
    }

    @Override
    public void sendBarrage(BaseDanmaku danmaku) {
        if(danmaku != null && mDanmakuView != null) {
            // Scheduled 1000 ms past the view's current playback time; at 42000 ms the item is
            // stamped 43000 ms and appears about a second later.
            danmaku.setTime(mDanmakuView.getCurrentTime() + 1000);
            mDanmakuView.addDanmaku(danmaku);
        }
    }

    @Override
    public BaseDanmaku provideBaseDanmaku() {
        BaseDanmaku baseDanmaku = null;
        // Returns null if the factory is missing; otherwise each call gives a fresh right-to-left
        // scrolling item for the caller to fill before sending.
        if(mDanmakuContext != null && mDanmakuContext.mDanmakuFactory != null)
            baseDanmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        return baseDanmaku;
    }

    @Override
    public void pause() {
        if(mDanmakuView != null && mDanmakuView.isPrepared())
            mDanmakuView.pause();
    }

    @Override
    public void resume() {
        if(mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused())
            mDanmakuView.resume();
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
            ViewParent parent = mDanmakuView.getParent();
            if(parent instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) parent;
                final DanmakuView danmakuView = mDanmakuView;
                // View hierarchy changes must run on the main thread, so on any other thread the
                // removal is posted to the parent's queue and happens later.
                if(Looper.getMainLooper() == Looper.myLooper())
                    group.removeView(danmakuView);
                else
                    group.post(new Runnable() {
                        @Override
                        public void run() {
                            group.removeView(danmakuView);
                        }
                    });
            }
            // The callback is cleared first so that a late preparation cannot restart the view or
            // notify the caller after release.
            mDanmakuView.setCallback(null);
            mDanmakuView.removeAllDanmakus(true);
            // The flag is set only when a view existed; with a null view isReleased stays false.
            isReleased = true;
            mDanmakuView.release();
        }
    }

    @Override
    public boolean isReleased() {
        return isReleased;
    }

    @Override
    public void clear() {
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
}
