/*
 * Shows a paged list of other-record rows filtered by a multiple chosen from a dropdown.
 * onViewCreated binds the views, the adapter and the listeners, measures the label and arrow
 * widths, and builds the filter options with the first one current. The first onResume loads page
 * one. requestData sends gift type 0, the current option and the offset, and disables the filter
 * button until a callback arrives. Picking a different option reloads from offset 0, while
 * re-picking the same one does nothing.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.gift.ConsumeOtherAdapter;
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.OtherRecordInfo;
import com.pelnoren.party.R;

import java.util.List;

public class OtherKdFragment extends BaseConsumeFragment {

    /**
     * Widths captured once after the first non-zero layout; their sum is the popup's x offset and
     * is 0 until both are measured.
     */
    private int mKdIconViewWidth, mKdTextViewWidth;

    private RelativeLayout subTitle;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private RecyclerView mPullToRefreshListView;
    private ConsumeOtherAdapter mAdapter;
    private NestedStateFrameLayout stateFrameLayout;

    /**
     * Cleared after the first onResume load so later resumes keep the current rows.
     */
    private boolean isFirstRequestData = true;

    private View mOtherKdFragment_v_type;
    private TextView mOtherKdFragment_tv_type;
    private ImageView mOtherKdFragment_iv_type;

    /**
     * Created on the first filter click and reused afterwards.
     */
    private PopChooseTypeWindow mPopChooseTypeWindow;
    private PopChooseTypeWindow.PopChooseTypeEntity[] mChooseTypeEntity;
    /**
     * Starts as the first option; it is sent with every request and compared by identity to detect
     * a change.
     */
    private PopChooseTypeWindow.PopChooseTypeEntity mCurrentChooseTypeEntity;
    private GiftListData mGiftListData;

    public OtherKdFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume_record_other_kd, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subTitle = view.findViewById(R.id.subTitle);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mPullToRefreshListView = view.findViewById(R.id.mPullToRefreshListView);
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout);
        mAdapter = new ConsumeOtherAdapter(0);
        mPullToRefreshListView.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                // Load-more only asks for more when the adapter already holds normal rows,
                // starting from the last row's offset time.
                if (mAdapter.getNorItemCount() > 0) {
                    requestData(mAdapter.getLastOffsetTime());
                }
            }

            @Override
            public void onRefresh() {
            }
        });
        stateFrameLayout.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
            @Override
            public void onClicked() {
                requestData(0);
            }
        });
        mOtherKdFragment_v_type = view.findViewById(R.id.otherKdFragment_v_type);
        mOtherKdFragment_tv_type = view.findViewById(R.id.otherKdFragment_tv_type);
        mOtherKdFragment_iv_type = view.findViewById(R.id.otherKdFragment_iv_type);

        // Matches the label of the first option, which is also the initial current option.
        mOtherKdFragment_tv_type.setText(mOtherKdFragment_tv_type.getContext().getString(R.string.pop_multiple_all_times));

        // Switches the arrow to the fold icon and opens the popup under the label, shifted by text
        // plus icon width, e.g. 120px + 24px gives 144.
        mOtherKdFragment_v_type.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                mOtherKdFragment_iv_type.setImageResource(R.drawable.home_btn_recommend_fold);
                onOptionClick(mChooseTypeEntity, mOtherKdFragment_tv_type, mKdTextViewWidth + mKdIconViewWidth);
            }
        });
        // The listener removes itself only once the width is positive, so zero-width layout passes
        // keep it waiting.
        mOtherKdFragment_tv_type.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mOtherKdFragment_tv_type.getWidth() > 0) {
                    mOtherKdFragment_tv_type.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mKdTextViewWidth = mOtherKdFragment_tv_type.getWidth();
                }
            }
        });
        mOtherKdFragment_iv_type.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mOtherKdFragment_iv_type.getWidth() > 0) {
                    mOtherKdFragment_iv_type.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mKdIconViewWidth = mOtherKdFragment_iv_type.getWidth();
                }
            }
        });
        mChooseTypeEntity = provideChooseEntity(view.getContext());
        mCurrentChooseTypeEntity = mChooseTypeEntity[0];
    }

    /**
     * Re-sets the options and a new listener on each open, so the callback compares against the
     * array passed in here.
     */
    private void onOptionClick(final PopChooseTypeWindow.PopChooseTypeEntity[] typeEntity, View anchor, int xoff) {
        if (mPopChooseTypeWindow == null) {
            mPopChooseTypeWindow = new PopChooseTypeWindow(mOtherKdFragment_tv_type.getContext());
        }
        mPopChooseTypeWindow.setData(typeEntity, new PopChooseTypeWindow.OnPopChooseTypeItemChooseListener() {
            @Override
            public void onItemChoose(PopChooseTypeWindow.PopChooseTypeEntity entity) {
                // Compares by reference: a null current counts as the first option. Re-picking "5"
                // while "5" is current gives false and sends no reload; picking "10" gives true
                // and reloads page one.
                boolean isEntityChanged = !(mCurrentChooseTypeEntity == null ? entity == typeEntity[0] : mCurrentChooseTypeEntity == entity);
                mCurrentChooseTypeEntity = entity;
                mOtherKdFragment_tv_type.setText(entity.getName());
                mOtherKdFragment_iv_type.setImageResource(R.drawable.home_btn_recommend_unfold);
                if (isEntityChanged) {
                    requestData(0);
                }
            }

            @Override
            public void onCancel() {
                // Dismissing without a choice only restores the unfold arrow.
                mOtherKdFragment_iv_type.setImageResource(R.drawable.home_btn_recommend_unfold);
            }
        }).show(anchor, xoff);
    }

    /**
     * Each option's id is the multiple as a string, with "0" paired with the all-times label; only
     * the first entry gets true as its third argument.
     */
    private PopChooseTypeWindow.PopChooseTypeEntity[] provideChooseEntity(Context context) {
        PopChooseTypeWindow.PopChooseTypeEntity[] entities = new PopChooseTypeWindow.PopChooseTypeEntity[]{
                new PopChooseTypeWindow.PopChooseTypeEntity("0", context.getString(R.string.pop_multiple_all_times), true),
                new PopChooseTypeWindow.PopChooseTypeEntity("5", context.getString(R.string.pop_multiple_x_times, 5), false),
                new PopChooseTypeWindow.PopChooseTypeEntity("10", context.getString(R.string.pop_multiple_x_times, 10), false),
                new PopChooseTypeWindow.PopChooseTypeEntity("50", context.getString(R.string.pop_multiple_x_times, 50), false),
                new PopChooseTypeWindow.PopChooseTypeEntity("100", context.getString(R.string.pop_multiple_x_times, 100), false),
                new PopChooseTypeWindow.PopChooseTypeEntity("520", context.getString(R.string.pop_multiple_x_times, 520), false)
        };
        return entities;
    }

    /**
     * Locks the filter while a request is in flight; both callbacks unlock it.
     */
    private void setSortButtonEnable(boolean enable) {
        if (mOtherKdFragment_v_type != null) {
            mOtherKdFragment_v_type.setEnabled(enable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstRequestData) {
            requestData(0);
            isFirstRequestData = false;
        }
        showLoading(stateFrameLayout.getState() == 1);
    }

    private void requestData(final long offsetTime) {
        FragmentActivity activity = getActivity();
        // Returns before touching any state when the activity check fails.
        if (!checkRun(activity)) return;

        if (mGiftListData == null) {
            mGiftListData = new GiftListData(activity);
        }
        // Re-enabled before each request because a short page turns it off.
        swipeRefreshLayout.setCanLoadMore(true);
        showLoading(offsetTime == 0);
        setSortButtonEnable(false);
        if (offsetTime == 0) {
            stateFrameLayout.setState(1);
        }
        // The callbacks echo the offset, which decides between replacing and appending the rows.
        mGiftListData.requestOtherRecordData(offsetTime, 0, mCurrentChooseTypeEntity, new GiftListData.IRequestOtherRecordListener() {
            @Override
            public void onSuccess(long offsetTime, int giftType, List<OtherRecordInfo> list, PopChooseTypeWindow.PopChooseTypeEntity chooseTypeEntity) {
                showLoading(false);
                setSortButtonEnable(true);

                // Any offset of 0 or less replaces the rows; a positive one appends them.
                if (offsetTime <= 0) {
                    mAdapter.setData(list);
                } else {
                    mAdapter.addData(list);
                }
                // Both branches show the subtitle, and every call in this file passes true.
                if (mAdapter.getNorItemCount() == 0) {
                    showSubTitle(true);
                    stateFrameLayout.setState(4);
                } else {
                    showSubTitle(true);
                    stateFrameLayout.setState(3);
                }
                swipeRefreshLayout.loadFinish();
                // Fewer than 20 rows, or null, ends load-more, e.g. 12 rows stops it.
                if (list == null || list.size() < 20) {
                    swipeRefreshLayout.setCanLoadMore(false);
                }
            }

            @Override
            public void onFail(int code, String errorMsg, PopChooseTypeWindow.PopChooseTypeEntity chooseTypeEntity, long offsetTime) {
                showLoading(false);
                setSortButtonEnable(true);
                // A failed first page shows state 2 for a base network error and state 4
                // otherwise; a failed later page keeps its rows and shows state 3.
                if (offsetTime == 0) {
                    if (ErrorCodeConfig.hasBaseNetError(code)) {
                        showSubTitle(true);
                        stateFrameLayout.setState(2);
                    } else {
                        showSubTitle(true);
                        stateFrameLayout.setState(4);
                    }
                } else {
                    showSubTitle(true);
                    stateFrameLayout.setState(3);
                }
                swipeRefreshLayout.loadFinish();
            }
        });
    }

    private void showSubTitle(boolean isShow) {
        if (isShow) {
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }
    }
}
