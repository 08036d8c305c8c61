/*
 * Decides which item of a RecyclerView should auto-play and drives play and pause through the
 * adapter. onScrolled adds up the scroll distance and pauses the playing item once, as soon as the
 * item with the largest visible area changes. onScrollStateChanged waits for the idle state, then
 * plays either a manually requested position or the computed one. A repeat of the same position
 * plays only if the scroll passed half an item height. The RecyclerView and adapter are held
 * weakly, so every call becomes a no-op once either is collected. currentPosition is the shared
 * record of the playing item.
 */
package com.pelnoren.chunk.controller.fragment.mood;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.controller.fragment.homepage.mood.ScrollControlRecyclerViewAdapter;

import java.lang.ref.WeakReference;

/**
 * RecyclerView滚动事件监听，用于监听当前自动播放的视频位置切换
 */
public class MoodScrollListener extends RecyclerView.OnScrollListener {

    private final String TAG = "MoodHomeFragment";

    /**
     * Only its isResumed state is used, in positionCheck. When it is null or not resumed, playback
     * depends on onPositionCheck.
     */
    private final Fragment mFragment;

    /**
     * Weak references let the view and adapter be released even while this listener is still
     * registered.
     */
    private final WeakReference<RecyclerView> mRecyclerView;

    private final WeakReference<ScrollControlRecyclerViewAdapter> mAdapter;

    private boolean autoPlay;

    /**
     * While true, reaching idle never starts playback, though scrolledLength is still reset.
     */
    public boolean isInEditMode = false; // 处于编辑模式

    /**
     * 当前自动播放的位置
     */
    public int currentPosition = -1;

    /**
     * 当前刷新滚动状态
     */
    private int currentState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Sum of absolute dy since the last idle state. It is compared with movedOverItemLength to
     * tell a real pass over the same item from a small nudge.
     */
    private long scrolledLength = 0;

    /**
     * 滚过一个item的阈值，滚过无效则恢复
     */
    private int movedOverItemLength = Integer.MAX_VALUE;

    /**
     * 是否已暂停滚过item的视频
     */
    private boolean pauseCurrent = false;

    /**
     * Set by manualScrollToPosition during a scroll and consumed on the next idle, where
     * manualScrollToPosition replaces the computed position.
     */
    private boolean isManualScrollToPosition;
    private int manualScrollToPosition;


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        /*
         * 连续拖动中 拖动开始时恢复第一次滚动的标志.
         * case1.滚动中再次主动拖动。
         * case2.主动拖动再次主动拖动。
         * case2后被认为是case1继续执行了代码。
         */
        if (currentState == RecyclerView.SCROLL_STATE_IDLE
                && RecyclerView.SCROLL_STATE_DRAGGING == newState) {
            // Only idle→dragging resets the flag. A drag that starts during settling keeps it, so
            // the item already paused in that gesture is not paused again.
            pauseCurrent = false;
        }

        // Stored before the idle check so manualScrollToPosition sees whether a scroll is still
        // running.
        currentState = newState;

        // 只有在滑动停止时才获取最后一个完全曝光的View
        if (!isInEditMode && newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (isManualScrollToPosition) {
                isManualScrollToPosition = false;
                // Passes length 0. A request for the item already in currentPosition never reaches
                // the threshold and so does not replay.
                scrollToPosition(manualScrollToPosition, 0);
            } else {
                // Example: item height 600 gives a threshold of 300. Settling back on the same
                // item after 400 px of movement replays it, while after 200 px nothing happens.
                scrollToPosition(getCurrentPosition(), scrolledLength);
            }
        }
        // 每次控件停止滚动后，滚动的总距离置0
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Reset after the idle handling above, so that handling still sees the full distance.
            scrolledLength = 0;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Absolute values make back-and-forth movement count: dy of +150 then −150 adds 300.
        scrolledLength += Math.abs(dy);
        // 假如拖动中滚过一个item则关闭当前item的自动播放
        if (!pauseCurrent && currentPosition != getCurrentPosition()) {
            pauseCurrent = true;
            autoPauseAtPosition(currentPosition);
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            if (mOnVisiblePosition != null) {
                // The listener receives the first at-least-partly visible position on every scroll
                // callback, whether or not playback changes.
                mOnVisiblePosition.onFirstPosition(firstCompletelyVisibleItemPosition);
            }
        }
    }

    /**
     * 获取当前可见区域最大的item位置
     *
     * @return 可见区域最大的item位置，无法获取时为-1.
     */
    private int getCurrentPosition() {
        // Returns -1 when the view has been collected or its layout manager is not a
        // LinearLayoutManager.
        RecyclerView recyclerView = mRecyclerView.get();
        if (recyclerView == null) {
            return -1;
        }
        int position = -1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // With one visible item, or none (both -1), that position is returned directly. -1 is
            // then rejected by positionCheck.
            if (lastCompletelyVisibleItemPosition != firstCompletelyVisibleItemPosition) {
                int maxIndex = lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition;
                int maxVisibleLength = 0;
                position = firstCompletelyVisibleItemPosition;
                // Walks visible items in order and keeps the one with the largest visible length,
                // stopping at the first item that is not larger. Example: lengths 200, 500, 300
                // give the second item. On a tie the earlier item wins.
                for (int i = 0; i <= maxIndex; i++) {
                    int index = firstCompletelyVisibleItemPosition + i;
                    View childView = linearLayoutManager.findViewByPosition(index);
                    if (childView != null) {
                        // 一个View滚过一半高度 被认为滚过
                        setMovedOverItemLength(childView.getHeight() / 2);
                        Rect rect = new Rect();
                        boolean isVisible = childView.getGlobalVisibleRect(rect);
                        // 去除已经划过的View
                        if (isVisible && !rect.isEmpty()) {
                            // Measures height for vertical lists and width otherwise, so
                            // horizontal lists compare the scroll-axis extent.
                            int visibleLength = linearLayoutManager.getOrientation() == RecyclerView.VERTICAL ? rect.height() : rect.width();
                            if (maxVisibleLength >= visibleLength) {
                                break;
                            }
                            maxVisibleLength = visibleLength;
                            position = index;
                        }
                    }
                }
            } else {
                View childView = linearLayoutManager.findViewByPosition(firstCompletelyVisibleItemPosition);
                if (childView != null) {
                    // 一个View滚过一半高度 被认为滚过
                    setMovedOverItemLength(childView.getHeight() / 2);
                }
                position = firstCompletelyVisibleItemPosition;
            }
        }

        return position;
    }

    /**
     * 只有在滑动结束时才执行 播放/暂停;
     * 相同位置再次滑动（一次滑动没有其他位置则被认为是相同位置）
     * 当滚过的长度大于一个item的阈值才被认为时划过
     */
    private void scrollToPosition(int position, long lastCacheScrolledLength) {
        // Captured first because positionCheck overwrites currentPosition.
        int lastPosition = currentPosition;
        if (positionCheck(position)) {
            if (lastPosition != position) {
                autoPlayAtPosition(position);
            } else if (lastCacheScrolledLength >= movedOverItemLength) {
                autoPlayAtPosition(position);
            }
        }
    }

    /**
     * 播放当前位置视频忽略已保存状态
     *
     * @param position 当前将要播放的位置
     */
    public void autoPlayAtPosition(int position) {
        // currentPosition is updated even when the view or adapter is gone. The holder lookup is
        // null when that position has no laid-out view, and the adapter receives it as is.
        currentPosition = position;
        RecyclerView recyclerView = mRecyclerView.get();
        ScrollControlRecyclerViewAdapter adapter = mAdapter.get();
        if (recyclerView != null && adapter != null) {
            adapter.onScrolledToPositionIgnoreSaveStatus(recyclerView.findViewHolderForAdapterPosition(currentPosition), position);
        }
    }

    /**
     * 播放当前位置视频遵循保存状态，已暂停的进行继续播放
     *
     * @param position 当前将要播放的位置
     */
    public void autoPlayAtPositionWithSavedStatus(int position) {
        currentPosition = position;
        RecyclerView recyclerView = mRecyclerView.get();
        ScrollControlRecyclerViewAdapter adapter = mAdapter.get();
        if (recyclerView != null && adapter != null) {
            adapter.onScrolledToPosition(recyclerView.findViewHolderForAdapterPosition(currentPosition), position);
        }
    }

    /**
     * 暂停当前播放位置并保存结束play状态
     *
     * @param position 当前暂停的位置
     */
    public void autoPauseAtPositionAndSave(int position) {
        // Like autoPauseAtPosition but passes true as the third argument. Neither pause method
        // changes currentPosition.
        RecyclerView recyclerView = mRecyclerView.get();
        ScrollControlRecyclerViewAdapter adapter = mAdapter.get();
        if (recyclerView != null && adapter != null) {
            adapter.onScrollStartAtPosition(recyclerView.findViewHolderForAdapterPosition(position), position, true);
        }
    }

    /**
     * 暂停当前播放位置不改变play状态
     *
     * @param position 当前暂停的位置
     */
    public void autoPauseAtPosition(int position) {
        RecyclerView recyclerView = mRecyclerView.get();
        ScrollControlRecyclerViewAdapter adapter = mAdapter.get();
        if (recyclerView != null && adapter != null) {
            adapter.onScrollStartAtPosition(recyclerView.findViewHolderForAdapterPosition(position), position, false);
        }
    }

    private boolean positionCheck(int position) {
        ScrollControlRecyclerViewAdapter adapter = mAdapter.get();
        if (adapter == null) {
            return false;
        }
        boolean isRightPosition = false;
        // Valid range is 0 to itemCount−1; an empty adapter rejects every position.
        if (position >= 0  && position < adapter.getItemCount()) {
            isRightPosition = true;
        }

        if (isRightPosition) {
            // Written even when the check below fails, so a later settle on the same item counts
            // as the same position and needs the scroll threshold to replay.
            currentPosition = position;
            // With no fragment or a fragment that is not resumed, the answer falls to
            // onPositionCheck, which returns false here.
            isRightPosition = (mFragment != null && mFragment.isResumed()) ? true : onPositionCheck();
        }
        return isRightPosition;
    }

    private void setMovedOverItemLength(int movedOverItemLength) {
        // Zero or negative heights, as from unmeasured views, keep the previous threshold. The
        // initial Integer.MAX_VALUE blocks replays until a child is measured.
        if (movedOverItemLength > 0) {
            this.movedOverItemLength = movedOverItemLength;
        }
    }

    /**
     * Package-private so a subclass in the same package can allow playback while the fragment is
     * not resumed.
     */
    boolean onPositionCheck() {
        return false;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void manualScrollToPosition(int position) {
        // Ignored while idle. Otherwise the position is remembered and played when scrolling
        // stops.
        if (currentState != RecyclerView.SCROLL_STATE_IDLE) {
            isManualScrollToPosition = true;
            manualScrollToPosition = position;
        }
    }

    public MoodScrollListener(Fragment fragment, @NonNull RecyclerView recyclerView, @NonNull ScrollControlRecyclerViewAdapter recyclerViewAdapter) {
        // Defaults autoPlay to true.
        this(fragment, recyclerView, recyclerViewAdapter, true);
    }

    public MoodScrollListener(Fragment fragment, @NonNull RecyclerView recyclerView, @NonNull ScrollControlRecyclerViewAdapter recyclerViewAdapter, boolean autoPlay) {
        this.mFragment = fragment;
        mRecyclerView = new WeakReference<>(recyclerView);
        mAdapter = new WeakReference<>(recyclerViewAdapter);
        this.autoPlay = autoPlay;
    }

    private OnVisiblePosition mOnVisiblePosition = null;

    public interface OnVisiblePosition {
        void onFirstPosition(int position);
    }

    public void setOnVisiblePosition(OnVisiblePosition visiblePosition) {
        mOnVisiblePosition = visiblePosition;
    }

}
