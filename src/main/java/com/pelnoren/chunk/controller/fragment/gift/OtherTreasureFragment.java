/*
 * Lists treasure-box consumption records page by page and lets the user filter them by box type
 * through a popup. onViewCreated wires the views, the load-more and retry hooks, and the filter
 * entries. The first onResume requests page one, scrolling requests the next page from the
 * adapter's last offset time, and picking a different filter reloads from offset 0. Every request
 * goes through requestData, which disables the filter until the GiftListData callback arrives,
 * then fills or extends the adapter and moves the state layout to match the result.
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

/**
 * 消耗记录 其他(宝箱)
 */
public class OtherTreasureFragment extends BaseConsumeFragment{

    /**
     * Header row above the list; showSubTitle makes it visible after every request result, success
     * or failure.
     */
    private RelativeLayout subTitle;

    private RecyclerView mPullToRefreshListView;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;

    private NestedStateFrameLayout stateFrameLayout;


    private View mOtherTreasureFragment_v_type;
    private ImageView mOtherTreasureFragment_iv_type;
    private TextView mOtherTreasureFragment_tv_type;
    /**
     * Measured widths of the filter label and its arrow icon. Both stay zero until their first
     * layout with a positive width, and their sum is the popup's horizontal offset: for example, a
     * 120 px label plus a 24 px icon gives 144.
     */
    private int mMultipleTextViewWidth;
    private int mMultipleIconViewWidth;
    private PopChooseTypeWindow mPopChooseTypeWindow;
    /**
     * Filter entries built once in onViewCreated, in the order the popup lists them; entry 0 is
     * the default.
     */
    private PopChooseTypeWindow.PopChooseTypeEntity[] mChooseTypeEntity;
    /**
     * Filter sent with each request and compared by reference, so choosing the entry that is
     * already current does not trigger a reload.
     */
    private PopChooseTypeWindow.PopChooseTypeEntity mCurrentChooseTypeEntity;

    /**
     * Created lazily by the first requestData call that passes checkRun, then reused for every
     * later page.
     */
    private GiftListData mGiftListData;


    private ConsumeOtherAdapter mAdapter;

    /**
     * Stays true until the first onResume has issued the initial page request, so returning to the
     * fragment later does not reload the list.
     */
    private boolean isFirstRequestData = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume_record_other_treasure,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        subTitle = view.findViewById(R.id.subTitle);

        mPullToRefreshListView = view.findViewById(R.id.mPullToRefreshListView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout);
        mAdapter = new ConsumeOtherAdapter(1);
        mPullToRefreshListView.setAdapter(mAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            // Pull-down refresh does nothing here; the list reloads only through retry, a filter
            // change or the first resume.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Loads more only once at least one normal row exists, because the next page is
                // keyed by the last row's offset time.
                if(mAdapter.getNorItemCount() > 0) {
                    requestData(mAdapter.getLastOffsetTime());
                }
            }
        });

        // Retrying from the failed page reloads from the start with the current filter.
        stateFrameLayout.setFailedPageClickedListener(()-> requestData(0));

        mOtherTreasureFragment_v_type = view.findViewById(R.id.otherTreasureFragment_v_type);
        mOtherTreasureFragment_iv_type = view.findViewById(R.id.otherTreasureFragment_iv_type);
        mOtherTreasureFragment_tv_type = view.findViewById(R.id.otherTreasureFragment_tv_type);
        // The label starts at the all-boxes text, which matches entry 0 being chosen as current
        // below.
        mOtherTreasureFragment_tv_type.setText(mOtherTreasureFragment_tv_type.getContext().getString(R.string.pop_multiple_all_treasure_box));
        mOtherTreasureFragment_v_type.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // The folded arrow shows while the popup is open; choosing an entry or cancelling
                // switches it back to the unfold image.
                mOtherTreasureFragment_iv_type.setImageResource(R.drawable.home_btn_recommend_fold);
                // Anchors the popup on the label, shifted by the measured label-plus-icon width.
                onOptionClick(mChooseTypeEntity,mOtherTreasureFragment_tv_type,
                        mMultipleTextViewWidth+mMultipleIconViewWidth);
            }
        });

        mOtherTreasureFragment_tv_type.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Width reads 0 before layout, so the listener stays attached until a positive
                // width appears, then removes itself so the value is taken once.
                if(mOtherTreasureFragment_tv_type.getWidth() > 0){
                    mOtherTreasureFragment_tv_type.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mMultipleTextViewWidth = mOtherTreasureFragment_tv_type.getWidth();
                }
            }
        });
        mOtherTreasureFragment_iv_type.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mOtherTreasureFragment_iv_type.getWidth() > 0){
                    mOtherTreasureFragment_iv_type.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mMultipleIconViewWidth = mOtherTreasureFragment_iv_type.getWidth();
                }
            }
        });

        // Because entry 0 starts as the current choice, picking the all-boxes entry first does not
        // reload the list.
        mChooseTypeEntity = provideChooseEntity((view.getContext()));
        mCurrentChooseTypeEntity = mChooseTypeEntity[0];

    }

    /**
     * Reuses one popup per fragment and re-binds the entities and listener on every open. A choice
     * reloads from offset 0 only when it differs by reference from the current one; with no
     * current choice it is compared against entities[0]. Example: the current choice is all boxes
     * and the user picks silver, so typeChooseChanged is true and requestData(0) runs. Picking
     * silver again leaves the list as it is, though the label and icon are still reset.
     */
    private void onOptionClick(PopChooseTypeWindow.PopChooseTypeEntity[] entities, final View viewPage, int offsetX) {
        if (mPopChooseTypeWindow == null) {
            mPopChooseTypeWindow = new PopChooseTypeWindow(mOtherTreasureFragment_tv_type.getContext());
        }

        mPopChooseTypeWindow.setData(
                entities,
                new PopChooseTypeWindow.OnPopChooseTypeItemChooseListener() {
                    @Override
                    public void onItemChoose(PopChooseTypeWindow.PopChooseTypeEntity chooseEntity) {
                        boolean typeChooseChanged = false;
                        if (mCurrentChooseTypeEntity == null) {
                            typeChooseChanged = chooseEntity != entities[0];
                        } else {
                            typeChooseChanged = mCurrentChooseTypeEntity != chooseEntity;
                        }
                        mCurrentChooseTypeEntity = chooseEntity;

                        mOtherTreasureFragment_tv_type.setText(chooseEntity.getName());
                        mOtherTreasureFragment_iv_type.setImageResource(R.drawable.home_btn_recommend_unfold);

                        if (typeChooseChanged) {
                            requestData(0);
                        }
                    }

                    @Override
                    public void onCancel() {
                        mOtherTreasureFragment_iv_type.setImageResource(R.drawable.home_btn_recommend_unfold);
                    }
                }
        ).show(viewPage, offsetX);
    }


    /**
     * Builds the four filter entries in popup order, each with a key string and a localized label;
     * only the first is created with the flag set to true.
     */
    private PopChooseTypeWindow.PopChooseTypeEntity[] provideChooseEntity(Context context) {

        return new PopChooseTypeWindow.PopChooseTypeEntity[]{
                new PopChooseTypeWindow.PopChooseTypeEntity("", context.getString(R.string.pop_multiple_all_treasure_box), true),
                new PopChooseTypeWindow.PopChooseTypeEntity("bronze", context.getString(R.string.pop_bronze), false),
                new PopChooseTypeWindow.PopChooseTypeEntity("silver", context.getString(R.string.pop_silver), false),
                new PopChooseTypeWindow.PopChooseTypeEntity("gold", context.getString(R.string.pop_gold), false)
        };
    }

    /**
     * Toggles the filter trigger so the type cannot change while a request is pending; the null
     * check covers calls made before onViewCreated has bound the view.
     */
    private void setSortButtonEnable(boolean enable){
        if(mOtherTreasureFragment_v_type != null){
            mOtherTreasureFragment_v_type.setEnabled(enable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFirstRequestData) {
            requestData(0);
            isFirstRequestData = false;
        }

        // State 1 is what requestData sets for a first-page load, so a fragment resumed while that
        // load is still pending shows loading again, and any other state hides it.
        boolean loading = stateFrameLayout.getState() == 1;
        showLoading(loading ? true : false);
    }




    /**
     * Loads one page. Offset 0 means the first page and replaces the list; any other value is an
     * offset time taken from the adapter and appends. Does nothing when checkRun rejects the
     * activity.
     */
    private void requestData(final long offsetTime) {
        FragmentActivity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }
        if (mGiftListData == null) {
            mGiftListData = new GiftListData(activity);
        }

        // Load-more is re-armed on every request; a short page turns it off again in onSuccess.
        swipeRefreshLayout.setCanLoadMore(true);

        // Only the first page shows the loading indicator and switches the layout to state 1;
        // load-more pages keep the current rows on screen.
        showLoading((offsetTime == 0) ? true : false);

        setSortButtonEnable(false);

        if(offsetTime == 0){
            stateFrameLayout.setState(1);
        }

        // Sends the offset, the constant 1 and the current filter entry.
        mGiftListData.requestOtherRecordData(offsetTime, 1, mCurrentChooseTypeEntity, new GiftListData.IRequestOtherRecordListener() {
            @Override
            public void onSuccess(long returnOffsetTime, int type, List<OtherRecordInfo> data, PopChooseTypeWindow.PopChooseTypeEntity chooseType) {
                showLoading(false);

                setSortButtonEnable(true);

                // Replace or append is decided by the offset handed back to the callback, not by
                // the one requested.
                if (returnOffsetTime <= 0) {
                    mAdapter.setData(data);
                } else {
                    mAdapter.addData(data);
                }

                // An adapter that is empty after merging sets state 4, otherwise state 3; the
                // subtitle is shown in both cases.
                if (mAdapter.getNorItemCount() == 0) {

                    showSubTitle(true);

                    stateFrameLayout.setState(4);
                } else {

                    showSubTitle(true);

                    stateFrameLayout.setState(3);
                }

                swipeRefreshLayout.loadFinish();

                // A page of fewer than 20 rows, or none at all, is treated as the last one: with
                // 12 rows returned, load-more is turned off, and with 20 it stays on.
                if (data == null || data.size() < 20) {
                    swipeRefreshLayout.setCanLoadMore(false);
                }

            }

            @Override
            public void onFail(int errorCode, String desc, PopChooseTypeWindow.PopChooseTypeEntity chooseType, long offset) {
                showLoading(false);

                setSortButtonEnable(true);

                // A failed first page ends in state 2 for a base network error and state 4
                // otherwise. A failed later page returns to state 3, so the rows already loaded
                // stay visible.
                if (offset == 0) {
                    if (ErrorCodeConfig.hasBaseNetError(errorCode)) {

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


    /**
     * Every call in this class passes true; false would remove the row from the layout with GONE.
     */
    private void showSubTitle(boolean show) {

        if (show) {
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }
    }
}
