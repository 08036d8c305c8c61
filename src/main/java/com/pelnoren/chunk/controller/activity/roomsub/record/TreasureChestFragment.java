/*
 * Shows a paged list of treasure-chest records in a RecyclerView inside a StateFrameLayout, with a
 * chest-type filter header above it. The host pushes results in through setData, addData and the
 * failure and no-permission methods; each one sets the layout state and the adapter's load-more
 * flag. The same result is forwarded to the host activity as a SwipeRefreshCallback.View, but only
 * while onPageIn has been called without a later onPageOut. Retry, option clicks and load-more are
 * sent out through listeners that the host must set before the view is created.
 */
package com.pelnoren.chunk.controller.activity.roomsub.record;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordTreasureInfo;
import com.pelnoren.chunk.controller.adapter.roomsub.record.PopTreasurePageViewAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class TreasureChestFragment extends BaseFragment implements SwipeRefreshCallback.Action,
        SwipeRefreshCallback.ViewPage2PageCallback {
    private StateFrameLayout mStateFrameLayout;
    private RecyclerView mPullToRefreshRecyclerView;
    private PopBeansAndTreasureChestViewPagePagination.OnRetryPopBeansAndTreasureChestListener mOnRetryPopBeansAndTreasureChestListener;
    private PopTreasurePageViewAdapter mPopTreasurePageViewAdapter;
    /**
     * Passed to the adapter only once, in initView, so setOnRefreshListener has effect only if
     * called before onCreateView.
     */
    private LoadMoreAdapter.LoadMoreAdapterCallback mMoreCallback;
    private View mTreasureChestFragment_v_type;
    private TextView mTreasureChestFragment_tv_type;
    private ImageView mTreasureChestFragment_iv_type;
    private PopBeansAndTreasureChestViewPagePagination.OnOptionClickListener mOnOptionClickListener;
    /**
     * Measured widths of the type label and arrow icon. Each stays 0 until its first layout pass
     * with a nonzero width.
     */
    private int mBoxTypeTextViewWidth;
    private int mBoxTypeIconViewWidth;
    /**
     * The current filter. setData compares it by reference with mChooseTypeEntity[0] to decide
     * whether an empty result counts as filtered.
     */
    private PopChooseTypeWindow.PopChooseTypeEntity mChoseType;
    private PopChooseTypeWindow.PopChooseTypeEntity[] mChooseTypeEntity;
    /**
     * Gates provideParentCallback, so results that arrive while the page is out are not reported
     * to the activity.
     */
    private boolean isPageIn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.pop_reeasure_chest_layout, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        mStateFrameLayout = contentView.findViewById(R.id.stateFrameLayout);
        mPullToRefreshRecyclerView = contentView.findViewById(R.id.pullToRefreshListView);
        FragmentActivity mActivity = getActivity();
        // The activity is captured once here. A row click opens the user panel for that record's
        // user only if the fragment had an activity at view creation.
        mPopTreasurePageViewAdapter = new PopTreasurePageViewAdapter(mActivity, item -> {
            if (mActivity != null) {
                UserPanelDialog.show(mActivity, "room_pop_treasure",
                        item.getUserId(), item, false, null);
            }
        });
        mPopTreasurePageViewAdapter.setLoadMoreCallback(mMoreCallback);
        mPullToRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullToRefreshRecyclerView.setAdapter(mPopTreasurePageViewAdapter);

        // Retry puts the layout back in state 1 (the same state doRefresh uses) before asking the
        // host to reload.
        mStateFrameLayout.resetOnRetryListener(() -> {
            mStateFrameLayout.setState(1);
            if (mOnRetryPopBeansAndTreasureChestListener != null) {
                mOnRetryPopBeansAndTreasureChestListener.onRetry(1);
            }
        });
        // Starts in state 0, the same state the no-permission path resets to.
        mStateFrameLayout.setState(0);

        mTreasureChestFragment_v_type = contentView.findViewById(R.id.treasureChestFragment_v_type);
        mTreasureChestFragment_tv_type = contentView.findViewById(R.id.treasureChestFragment_tv_type);
        mTreasureChestFragment_iv_type = contentView.findViewById(R.id.treasureChestFragment_iv_type);
        mTreasureChestFragment_tv_type.setText(mTreasureChestFragment_tv_type.getContext().getString(R.string.pop_multiple_all_treasure_box));
        mTreasureChestFragment_v_type.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                // The arrow flips to the fold icon only when a listener exists to open the
                // chooser. refreshSelectedChooseType flips it back to unfold. The anchor width is
                // label plus icon, so a click before layout passes 0 for any part not yet
                // measured.
                if (mOnOptionClickListener != null) {
                    mTreasureChestFragment_iv_type.setImageResource(R.drawable.home_btn_recommend_fold);
                    mOnOptionClickListener.onOptionClick(mChooseTypeEntity, mTreasureChestFragment_tv_type,
                            mBoxTypeTextViewWidth + mBoxTypeIconViewWidth);
                }
            }
        });
        // A view has zero width until it is laid out. Each listener waits for a nonzero width,
        // stores it and removes itself so it measures only once.
        mTreasureChestFragment_tv_type.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mTreasureChestFragment_tv_type.getWidth() > 0) {
                    mTreasureChestFragment_tv_type.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mBoxTypeTextViewWidth = mTreasureChestFragment_tv_type.getWidth();
                }
            }
        });
        mTreasureChestFragment_iv_type.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mTreasureChestFragment_iv_type.getWidth() > 0) {
                    mTreasureChestFragment_iv_type.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mBoxTypeIconViewWidth = mTreasureChestFragment_iv_type.getWidth();
                }
            }
        });

        mChooseTypeEntity = provideChooseEntity(contentView.getContext());
        // The default filter is the "all" entry, which is the same object setData checks for.
        mChoseType = mChooseTypeEntity[0];
    }

    /**
     * Builds the four filter choices: "all" has an empty key and is the only one created with the
     * flag true, followed by bronze, silver and gold.
     */
    private PopChooseTypeWindow.PopChooseTypeEntity[] provideChooseEntity(Context context) {
        PopChooseTypeWindow.PopChooseTypeEntity allEntity = new PopChooseTypeWindow.PopChooseTypeEntity("",
                context.getString(R.string.pop_multiple_all_treasure_box), true);
        PopChooseTypeWindow.PopChooseTypeEntity copperEntity = new PopChooseTypeWindow.PopChooseTypeEntity("bronze",
                context.getString(R.string.pop_bronze), false);
        PopChooseTypeWindow.PopChooseTypeEntity silverEntity = new PopChooseTypeWindow.PopChooseTypeEntity("silver",
                context.getString(R.string.pop_silver), false);
        PopChooseTypeWindow.PopChooseTypeEntity goldEntity = new PopChooseTypeWindow.PopChooseTypeEntity("gold",
                context.getString(R.string.pop_gold), false);
        return new PopChooseTypeWindow.PopChooseTypeEntity[]{allEntity, copperEntity, silverEntity, goldEntity};
    }

    /**
     * Returns the host activity only if it implements SwipeRefreshCallback.View and this page is
     * currently in. Otherwise it returns null, and callers then skip the notification.
     */
    private SwipeRefreshCallback.View provideParentCallback() {
        FragmentActivity mActivity = getActivity();
        if (mActivity instanceof SwipeRefreshCallback.View) {
            if (isPageIn) {
                return (SwipeRefreshCallback.View) mActivity;
            }
        }
        return null;
    }

    /**
     * Replaces the list with a first page. A null or empty list shows the empty state and turns
     * off load-more. Otherwise it shows the content state and hands the rows to the adapter. The
     * host is told the same outcome as (true, false) for empty or (false, hasNext) for data.
     */
    public void setData(ArrayList<RecordTreasureInfo> list, String allCount, int limit) {
        SwipeRefreshCallback.View actionPage = provideParentCallback();
        StateFrameLayout frameLayout = mStateFrameLayout;
        boolean isEmpty = list == null || list.size() == 0;
        if (isEmpty) {
            if (frameLayout != null) {
                // With the "all" filter the plain empty layout is used. With any other filter,
                // including a null one set by refreshSelectedChooseType, the filter empty layout
                // is used.
                frameLayout.setEmptyRes(mChoseType == mChooseTypeEntity[0] ? R.layout.empty_treasure_page_layout :
                        R.layout.empty_treasure_filter_page_layout);
                frameLayout.setState(4);
            }
            if (mPopTreasurePageViewAdapter != null) {
                mPopTreasurePageViewAdapter.setLoadMoreCompleted(false);
            }
            if (actionPage != null) {
                actionPage.onReceivedLoadFinish(true, false);
            }
        } else {
            if (frameLayout != null) {
                frameLayout.setState(3);
            }
            // A full page implies more may follow. With limit 20, 20 rows give hasNext true and 15
            // rows give false.
            boolean hasNext = list.size() >= limit;
            PopTreasurePageViewAdapter adapter = mPopTreasurePageViewAdapter;
            if (adapter != null) {
                adapter.setData(list, allCount, limit);
                adapter.setLoadMoreCompleted(hasNext);
            }
            if (actionPage != null) {
                actionPage.onReceivedLoadFinish(false, hasNext);
            }
        }
    }

    public void setOnRefreshListener(LoadMoreAdapter.LoadMoreAdapterCallback callback) {
        this.mMoreCallback = callback;
    }

    /**
     * Returns -1 before the view exists or while the layout is in state 1. Otherwise it returns
     * the adapter's last time offset.
     */
    public long getLastOffset() {
        StateFrameLayout frameLayout = mStateFrameLayout;
        if (frameLayout != null && frameLayout.getCurrentState() != 1) {
            PopTreasurePageViewAdapter adapter = mPopTreasurePageViewAdapter;
            if (adapter != null) {
                return adapter.getLastTimeOffset();
            }
        }
        return -1;
    }

    /**
     * Appends a further page using the same full-page rule. A null list counts as size 0, so with
     * limit 20, hasNext is false. The layout state is left unchanged.
     */
    public void addData(ArrayList<RecordTreasureInfo> list, int limit) {
        int size = list == null ? 0 : list.size();
        boolean hasNext = size >= limit;
        PopTreasurePageViewAdapter adapter = mPopTreasurePageViewAdapter;
        if (adapter != null) {
            adapter.addData(list);
            adapter.setLoadMoreCompleted(hasNext);
        }
        SwipeRefreshCallback.View actionPage = provideParentCallback();
        if (actionPage != null) {
            actionPage.onReceivedLoadFinish(false, hasNext);
        }
    }

    /**
     * A first-page failure shows state 2 and reports (true, false), the same pair as an empty
     * result.
     */
    public void onReceivedPopTreasureChestFailed() {
        StateFrameLayout frameLayout = mStateFrameLayout;
        if (frameLayout != null) {
            frameLayout.setState(2);
        }
        SwipeRefreshCallback.View actionPage = provideParentCallback();
        if (actionPage != null) {
            actionPage.onReceivedLoadFinish(true, false);
        }
    }

    /**
     * Leaves load-more enabled, the same flag a full page sets, so loading can be attempted again.
     * The host gets (false, true) to match.
     */
    public void onReceivedPopTreasureChestLoadMoreFailed() {
        PopTreasurePageViewAdapter adapter = mPopTreasurePageViewAdapter;
        if (adapter != null) {
            adapter.setLoadMoreCompleted(true);
        }
        SwipeRefreshCallback.View actionPage = provideParentCallback();
        if (actionPage != null) {
            actionPage.onReceivedLoadFinish(false, true);
        }
    }

    public void setOnRetryPopBeansAndTreasureChestListener(PopBeansAndTreasureChestViewPagePagination.OnRetryPopBeansAndTreasureChestListener listener) {
        this.mOnRetryPopBeansAndTreasureChestListener = listener;
    }

    /**
     * Hides the whole list area and resets its state to 0. Nothing is reported to the host.
     */
    public void onReceivedPopTreasureChestRecordNoPermission() {
        StateFrameLayout frameLayout = mStateFrameLayout;
        if (frameLayout != null) {
            frameLayout.setState(0);
            frameLayout.setVisibility(View.GONE);
        }
    }

    public void setOnOptionClickListener(PopBeansAndTreasureChestViewPagePagination.OnOptionClickListener listener) {
        this.mOnOptionClickListener = listener;
    }

    /**
     * Stores the chosen filter for later empty-state checks. A null entity shows the "all" label.
     * The arrow is reset to unfold, undoing the fold set on click.
     */
    public void refreshSelectedChooseType(PopChooseTypeWindow.PopChooseTypeEntity entity) {
        this.mChoseType = entity;
        mTreasureChestFragment_tv_type.setText(entity == null ? mTreasureChestFragment_tv_type.getContext().
                getString(R.string.pop_multiple_all_treasure_box) : entity.getName());
        mTreasureChestFragment_iv_type.setImageResource(R.drawable.home_btn_recommend_unfold);
    }

    /**
     * Stays null-safe before view creation, when the header view does not exist yet.
     */
    public void setSortButtonEnable(boolean enable) {
        if (mTreasureChestFragment_v_type != null) {
            mTreasureChestFragment_v_type.setEnabled(enable);
        }
    }

    @Override
    public void doLoadMore() {
    }

    /**
     * Replays the current state to the host when it asks. State 1, or no layout at all, triggers a
     * refresh. State 3 reports finished with no more pages. Any other state reports (true, false).
     */
    @Override
    public void resumeLoading() {
        SwipeRefreshCallback.View actionPage = provideParentCallback();
        if (actionPage != null) {
            StateFrameLayout frameLayout = mStateFrameLayout;
            int currentState = frameLayout == null ? 1 : frameLayout.getCurrentState();
            if (currentState == 1) {
                actionPage.onReceivedRefresh();
            } else if (currentState == 3) {
                actionPage.onReceivedLoadFinish(false, false);
            } else {
                actionPage.onReceivedLoadFinish(true, false);
            }
        }
    }

    /**
     * Only switches the layout to state 1. Fetching itself is left to the host, and getLastOffset
     * returns -1 from this point.
     */
    @Override
    public void doRefresh() {
        if (mStateFrameLayout != null) {
            mStateFrameLayout.setState(1);
        }
    }

    @Override
    public void onPageIn() {
        this.isPageIn = true;
    }

    @Override
    public void onPageOut() {
        this.isPageIn = false;
    }
}
