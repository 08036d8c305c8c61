package com.pelnoren.chunk.app.widget.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @description 无限滚动帮助类、默认滚动方向为向左
 */
public class InfinityAutoScrollHelper {

    /**
     * Held weakly, so the helper does not keep the pager alive. Every method checks for null
     * before using it.
     */
    private final WeakReference<ViewPager> mViewPager;
    private final AutoScrollHandler mHandler;
    private final InfinityAutoScrollViewPagerAdapter mAdapter;
    private PositionChangedListener mListener;
    private long mAutoScrollInterval;

    /**
     * One shared click listener for all pages. It reports the tapped view together with the tag
     * that instantiateItem stored on it.
     */
    private final View.OnClickListener mPageClickListener;

    /**
     * @param vp viewpager
     */
    public InfinityAutoScrollHelper(ViewPager vp) {
        mViewPager = new WeakReference<>(vp);
        if (mViewPager.get() != null) {
            // Keeps one page on each side alive, so only a few ImageViews exist at once; destroyed
            // pages go into the adapter's recycle queue.
            vp.setOffscreenPageLimit(1);
            mPageClickListener = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    if (mListener != null) {
                        mListener.onPageClicked(v, v.getTag());
                    }
                }
            };
            mAdapter = new InfinityAutoScrollViewPagerAdapter(mPageClickListener);
            mHandler = new AutoScrollHandler(InfinityAutoScrollHelper.this);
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
                        // With a single image there is no looping, so no position changes are
                        // reported.
                        if (mAdapter.mInfinityCount > 1) {
                            // Example with 3 images: page 4 gives 4 % 3 = 1, so the listener
                            // receives image 1 and its tag.
                            position = position % mAdapter.mCount;
                            mListener.onPositionChanged(position, mAdapter.getItemTag(position));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (mAdapter.mInfinityCount > 1) {
                        // Dragging cancels the pending auto-scroll so it cannot fight the user's
                        // gesture. hasDragStopped remembers that the loop needs restarting.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            hasDragStopped = true;
                            mHandler.removeCallbacksAndMessages(null);
                        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if (hasDragStopped) {
                                hasDragStopped = false;
                                // Restarts the countdown from a full interval once the drag has
                                // settled.
                                mHandler.sendEmptyMessageDelayed(-1, mAutoScrollInterval);
                            }

                            int current = vp.getCurrentItem();
                            // Example with 3 images: there are 7 pages, and both page 0 and page 6
                            // show image 0. Jumping without animation to page 7 >> 1 = 3, which
                            // also shows image 0, is invisible to the user and leaves room to
                            // scroll either way.
                            if (current == mAdapter.mInfinityCount - 1 || current == 0) {
                                vp.setCurrentItem(mAdapter.mInfinityCount >> 1, false);
                            }
                        }
                    }
                }
            });
        } else {
            // With no pager, every member stays null, and the public methods return early.
            mAdapter = null;
            mHandler = null;
            mPageClickListener = null;
        }
    }

    public void setListener(PositionChangedListener listener) {
        mListener = listener;
    }

    /**
     * @param autoScrollInterval 自动滚动间隔
     * @param imageUrls          图片地址数组
     * @param tags               每一页的标记
     * @param displayImageOptions 图片加载配置
     */
    public void infinityAutoScroll(long autoScrollInterval, String[] imageUrls, Object[] tags,
                                   DisplayImageOptions displayImageOptions) {
        if (mAdapter == null) {
            return;
        }

        // Cancels pending scrolls and detaches the adapter before the data changes.
        stop();

        ViewPager vp = mViewPager.get();
        if (vp == null) {
            return;
        }

        mAdapter.refresh(imageUrls, tags, displayImageOptions);
        this.mAutoScrollInterval = autoScrollInterval;

        // Reattaching the adapter makes the ViewPager rebuild its pages from the new data.
        vp.setAdapter(mAdapter);
        // Auto-scroll is only scheduled when looping applies, meaning two or more images.
        if (mAdapter.mInfinityCount > 1 && mHandler != null) {
            mHandler.sendEmptyMessageDelayed(-1, mAutoScrollInterval);
        }

        // Starts on the middle page, for example page 3 of 7 for 3 images. With one image this is
        // page 0.
        vp.setCurrentItem(mAdapter.mInfinityCount >> 1, false);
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
            // Detaching the adapter also makes any message already delivered to the handler return
            // early, because handleMessage checks that this adapter is still attached.
            vp.setAdapter(null);
        }
    }

    public interface PositionChangedListener {
        /**
         * 页面切换监听
         *
         * @param position position
         * @param tag      每一页的设置的标记
         */
        void onPositionChanged(int position, Object tag);

        /**
         * 某一页的点击事件
         *
         * @param v page view
         * @param o tag
         */
        void onPageClicked(View v, Object o);
    }

    private static class InfinityAutoScrollViewPagerAdapter extends PagerAdapter {

        private final View.OnClickListener mPageClickListener;
        private String[] mImageUrls;
        /**
         * mCount is the real number of images. mInfinityCount is the page count reported to
         * ViewPager.
         */
        private int mCount = 0;
        private int mInfinityCount = 0;
        private Object[] mTags;
        private DisplayImageOptions mOptions;

        private LinkedBlockingQueue<ImageView> mRecycledItems;

        private InfinityAutoScrollViewPagerAdapter(View.OnClickListener pageClickListener) {
            this.mPageClickListener = pageClickListener;
        }

        private void refresh(String[] imageUrls, Object[] tags, DisplayImageOptions options) {
            mImageUrls = imageUrls;
            mTags = tags;
            mCount = imageUrls == null ? 0 : imageUrls.length;
            // Example: 3 images give (3 << 1) + 1 = 7 pages. With 0 or 1 image, the count equals
            // the image count and nothing loops.
            mInfinityCount = mCount > 1 ? (mCount << 1) + 1 : mCount;
            mOptions = options;
            notifyDataSetChanged();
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
            // This maps the looped index to an image index.
            position = position % mCount;

            ImageView result = mRecycledItems == null ? null : mRecycledItems.poll();

            if (result == null) {
                result = (ImageView) LayoutInflater.from(container.getContext()).inflate(
                        R.layout.part_normal_room_float_window_image, container, false);
                // The click listener is attached only when a view is first inflated; recycled
                // views already have it.
                result.setOnClickListener(mPageClickListener);
            }

            if (mImageUrls != null && mImageUrls.length >= position) {
                ImageLoader.ins().displayGifImage(mImageUrls[position], result, mOptions);
            }

            // The tag is set on every bind, so a recycled view never keeps the tag of its previous
            // page.
            if (mTags != null && mTags.length > position) {
                result.setTag(mTags[position]);
            } else {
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

        public Object getItemTag(int position) {
            // Returns null when tags are missing or shorter than the image array.
            return mTags != null && mTags.length > position ? mTags[position] : null;
        }

    }

    private static class AutoScrollHandler extends Handler {
        private final WeakReference<InfinityAutoScrollHelper> mHelperRef;

        public AutoScrollHandler(InfinityAutoScrollHelper helper) {
            // Bound to the main looper, so page changes always run on the UI thread whichever
            // thread posts to it.
            super(Looper.getMainLooper());
            // A weak reference, so a pending message does not keep the helper alive.
            this.mHelperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            InfinityAutoScrollHelper helper = mHelperRef.get();
            if (helper == null) {
                return;
            }

            ViewPager vp = helper.mViewPager.get();
            if (vp == null) {
                return;
            }

            // Stops the loop once stop has detached the adapter or when there are too few pages to
            // loop.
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

            // Reposting at the end keeps the loop running until stop or a drag removes the
            // messages.
            sendEmptyMessageDelayed(-1, helper.mAutoScrollInterval);
        }
    }
}
