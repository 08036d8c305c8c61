/*
 * Runs a looping, auto-scrolling pager of room float window entities on a ViewPager, showing each
 * entity's image. For n entities greater than one, the adapter reports 2n+1 pages and maps each
 * page index modulo n back to an entity. A main-looper handler moves forward one page every
 * interval and reposts itself. The page-change listener pauses the loop while the user drags and
 * jumps back to the middle page at either end. Besides starting and stopping, the helper can
 * animate the pager's visibility, remove the pager from its parent, and hand back the current
 * entities. The helper holds the ViewPager weakly, and the handler holds the helper weakly.
 */
package com.pelnoren.chunk.app.widget.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @description 直播间浮窗的自动滚动帮助类
 */
public class RoomFloatWindowsInfinityAutoScrollHelper {

    /**
     * Held weakly, and null-checked by every method before use.
     */
    private final WeakReference<ViewPager> mViewPager;
    private final AutoScrollHandler mHandler;
    private final InfinityAutoScrollViewPagerAdapter mAdapter;
    private PositionChangedListener mListener;
    private long mAutoScrollInterval;

    /**
     * @param vp viewpager
     */
    public RoomFloatWindowsInfinityAutoScrollHelper(ViewPager vp) {
        mViewPager = new WeakReference<>(vp);
        if (mViewPager.get() != null) {
            vp.setOffscreenPageLimit(1);
            // Reports a tap only when the page's tag is a RoomFloatWindowEntity, which
            // instantiateItem sets whenever it has data for the page.
            View.OnClickListener pageClickListener = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    if (mListener != null) {
                        Object targer = v.getTag();
                        if (targer instanceof RoomFloatWindowEntity) {
                            mListener.onPageClicked(v, (RoomFloatWindowEntity) targer);
                        }
                    }
                }
            };
            mAdapter = new InfinityAutoScrollViewPagerAdapter(pageClickListener);
            mHandler = new AutoScrollHandler(RoomFloatWindowsInfinityAutoScrollHelper.this);
            // Attaches the adapter with no data yet, so the count is 0 until infinityAutoScroll
            // calls refresh.
            vp.setAdapter(mAdapter);
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // 用户拖动过，回到空闲状态时重新开始自动滚动
                private boolean hasDragStopped = false;
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (mListener != null) {
                        if (mAdapter.mInfinityCount > 1) {
                            // Passes the raw pager index together with the entity index. Example
                            // with 3 entities: page 5 gives 5 and 2. The raw value can later be
                            // given back as startPosition.
                            mListener.onPositionChanged(position, position % mAdapter.mCount);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (mAdapter.mInfinityCount > 1) {
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            hasDragStopped = true;
                            // Dragging cancels the pending auto-scroll. hasDragStopped makes the
                            // next idle state restart it.
                            mHandler.removeCallbacksAndMessages(null);
                        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if (hasDragStopped) {
                                hasDragStopped = false;
                                mHandler.sendEmptyMessageDelayed(-1, mAutoScrollInterval);
                            }

                            // Example with 3 entities and 7 pages: pages 0 and 6 both show entity
                            // 0, as does page 3. Jumping there without animation looks the same to
                            // the user and leaves room to scroll either way.
                            int current = vp.getCurrentItem();
                            if (current == mAdapter.mInfinityCount - 1 || current == 0) {
                                vp.setCurrentItem(mAdapter.mInfinityCount >> 1, false);
                            }
                        }
                    }
                }
            });
        } else {
            // With no pager, the adapter and handler stay null and the public methods return
            // early.
            mAdapter = null;
            mHandler = null;
        }
    }

    public void setListener(PositionChangedListener listener) {
        mListener = listener;
    }

    /**
     * @param autoScrollInterval 自动滚动间隔
     * @param entities          浮窗数据数组
     * @param startPosition      起始第一页
     */
    public void infinityAutoScroll(long autoScrollInterval, RoomFloatWindowEntity[] entities,
                                   DisplayImageOptions options, int startPosition) {
        if (mAdapter == null) {
            return;
        }

        // Cancels pending scrolls and detaches the adapter before swapping in new data.
        stop();

        ViewPager vp = mViewPager.get();
        if (vp == null) {
            return;
        }

        mAdapter.refresh(entities,options);
        this.mAutoScrollInterval = autoScrollInterval;

        // Reattaching the adapter makes the ViewPager rebuild its pages from the new entities.
        vp.setAdapter(mAdapter);
        if (mAdapter.mInfinityCount > 1 && mHandler != null) {
            mHandler.sendEmptyMessageDelayed(-1, mAutoScrollInterval);
        }
        // A negative startPosition selects the middle page, for example 3 of 7 for 3 entities. Any
        // other value is used as a raw pager index.
        vp.setCurrentItem(startPosition < 0 ? (mAdapter.mInfinityCount >> 1) : startPosition, false);
    }

    public void startAnimation(Animation animation, int visibility) {
        ViewPager vp = mViewPager.get();

        if (vp == null) {
            return;
        }
        // Visibility is applied before the animation starts. A null animation only changes
        // visibility.
        vp.setVisibility(visibility);
        if (animation != null) {
            vp.startAnimation(animation);
        }
    }

    /**
     * 停止自动滚动,并清除viewpager的adapter
     */
    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        ViewPager vp = mViewPager.get();
        if (vp != null) {
            // Detaching the adapter also ends the loop, because handleMessage returns once this
            // adapter is no longer attached.
            vp.setAdapter(null);
        }
    }

    public void releaseAndRemoveViewPager(boolean useForHandler) {
        // Cancels auto-scroll first so no page change runs on a pager that is being removed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        final ViewPager vp = mViewPager.get();
        if (vp != null) {
            if (useForHandler) {
                // With useForHandler true, removal waits for a later turn of the pager's message
                // queue instead of happening during this call.
                vp.post(() -> {
                    ViewParent parent = vp.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(vp);
                    }
                });
            } else {
                ViewParent parent = vp.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(vp);
                }
            }
        }
    }

    public RoomFloatWindowEntity[] getEntities() {
        // Returns the same array last passed to refresh. It is null when there is no pager or no
        // data has been loaded yet.
        return mAdapter == null ? null : mAdapter.getPagesData();
    }

    public interface PositionChangedListener {
        /**
         * 页面切换监听
         *
         * @param position position
         * @param trimmedPosition position 修正后的
         */
        void onPositionChanged(int position, int trimmedPosition);

        /**
         * 某一页的点击事件
         *
         * @param v page view
         * @param entity tag
         */
        void onPageClicked(View v, RoomFloatWindowEntity entity);
    }

    private static class InfinityAutoScrollViewPagerAdapter extends PagerAdapter {

        private final View.OnClickListener mPageClickListener;
        private RoomFloatWindowEntity[] mPages;
        private int mCount = 0;
        private int mInfinityCount = 0;
        private DisplayImageOptions mOptions;

        private LinkedBlockingQueue<ImageView> mRecycledItems;

        private InfinityAutoScrollViewPagerAdapter(View.OnClickListener pageClickListener) {
            this.mPageClickListener = pageClickListener;
        }

        private void refresh(RoomFloatWindowEntity[] pages, DisplayImageOptions options) {
            mPages = pages;
            mCount = pages == null ? 0 : pages.length;
            // Example: 3 entities give (3 << 1) + 1 = 7 pages. With 0 or 1 entity, the count
            // equals the entity count and nothing loops.
            mInfinityCount = mCount > 1 ? (mCount << 1) + 1 : mCount;
            mOptions = options;
            notifyDataSetChanged();
        }

        public RoomFloatWindowEntity[] getPagesData(){
            return mPages;
        }

        @Override
        public int getCount() {
            return mInfinityCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // ViewPager only asks for pages when getCount is positive, so mCount is nonzero here.
            // This maps the looped index to an entity index.
            position = position % mCount;
            ImageView result = mRecycledItems == null ? null : mRecycledItems.poll();

            if (result == null) {
                result = (ImageView) LayoutInflater.from(container.getContext()).inflate(
                        R.layout.part_normal_room_float_window_image, container, false);
                // The click listener is attached only when a view is first inflated; recycled
                // views already have it.
                result.setOnClickListener(mPageClickListener);
            }

            if (mPages != null && mPages.length >= position) {
                ImageLoader.ins().displayGifImage(mPages[position].imageUrl, result, mOptions);
                // The entity is stored as the tag, and the click listener later hands it to
                // onPageClicked.
                result.setTag(this.mPages[position]);
            } else {
                // Clears the tag so a recycled view cannot report the entity of its previous page.
                result.setTag(null);
            }
            container.addView(result);
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof ImageView) {
                ImageView iv = (ImageView) object;
                container.removeView(iv);
                if (mRecycledItems == null) {
                    mRecycledItems = new LinkedBlockingQueue<>();
                }
                // Removed pages are queued and reused by the next instantiateItem call instead of
                // inflating a new view.
                mRecycledItems.offer(iv);
            }
        }

    }

    private static class AutoScrollHandler extends Handler {
        private final WeakReference<RoomFloatWindowsInfinityAutoScrollHelper> mHelperRef;

        public AutoScrollHandler(RoomFloatWindowsInfinityAutoScrollHelper helper) {
            // Bound to the main looper, so page changes run on the UI thread.
            super(Looper.getMainLooper());
            this.mHelperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomFloatWindowsInfinityAutoScrollHelper helper = mHelperRef.get();
            if (helper == null) {
                return;
            }

            ViewPager vp = helper.mViewPager.get();
            if (vp == null) {
                return;
            }

            // Stops the loop once stop has detached the adapter or when there are fewer than two
            // entities.
            if (null == helper.mAdapter || vp.getAdapter() != helper.mAdapter
                    || helper.mAdapter.mInfinityCount <= 1) {
                return;
            }

            int index = vp.getCurrentItem();
            // Example with 7 pages: from page 6 it jumps to page 3 without animation; otherwise it
            // animates one page forward.
            if (index == helper.mAdapter.mInfinityCount - 1) {
                vp.setCurrentItem(helper.mAdapter.mInfinityCount >> 1, false);
            } else {
                vp.setCurrentItem(index + 1, true);
            }

            // Reposting keeps the loop going until stop, release or a drag removes the messages.
            sendEmptyMessageDelayed(-1, helper.mAutoScrollInterval);
        }
    }
}
