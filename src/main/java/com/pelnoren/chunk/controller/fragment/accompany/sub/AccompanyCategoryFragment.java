/*
 * Shows accompaniment theme categories in a three-column grid and relays user and data events
 * between the view and AccompanyCategoryPresenter. onInitViews wires the StateFrameLayout retry
 * action, the grid with its per-item span lookup, the ThemeAdapter and the spacing decoration.
 * Results then arrive through onRequestCategoriesSuccess or onRequestCategoriesFail, which drive
 * both the adapter and the layout's state. The isNeedRequestData flag is cleared on the first
 * check and set again by a failure or by resetRequestData; it answers whether data still needs
 * requesting. showRefreshLoading also reports the refresh to the parent fragment manager under the
 * "categories" tag, the same tag BaseAccompanyModel gives this tab.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyHomeFragment;
import com.pelnoren.chunk.controller.adapter.accompany.ThemeAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.ThemeInfo;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanyCategoryFragment extends AbsAccompanyHomeFragment<AccompanyCategoryContract.IView, AccompanyCategoryContract.IPresenter, AccompanyCategoryContract.IModel>
        implements AccompanyCategoryContract.IView, ThemeAdapter.IAccompanyThemeListener, HomeRedirection {

    private StateFrameLayout stateFrameLayout;
    private RecyclerView recyclerView;

    /**
     * True until the first isNeedRequestData check; a failed request sets it back, so the next
     * check asks for data again.
     */
    private boolean isNeedRequestData = true;

    /**
     * Stays null if checkRun rejects the activity in onInitViews, which is why every use checks it
     * for null.
     */
    private ThemeAdapter mThemeAdapter;

    /**
     * The operation is stored as its ordinal, so reading it back depends on AccompanyOperateEnum
     * keeping its constant order; needRefresh is stored under "key_1".
     */
    public static AccompanyCategoryFragment newInstance(AccompanyOperateEnum operateEnum, MicQueueUserEntity song, boolean needRefresh) {
        AccompanyCategoryFragment categoryFragment = new AccompanyCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("accompany_operate", operateEnum.ordinal());
        args.putParcelable("song_bean", song);
        args.putBoolean("key_1", needRefresh);
        categoryFragment.setArguments(args);
        return categoryFragment;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_accompany_category_layout;
    }

    @Override
    protected AccompanyCategoryContract.IPresenter providePresenter() {
        return new AccompanyCategoryPresenter();
    }

    @Override
    protected AccompanyCategoryContract.IModel provideModel() {
        return new AccompanyCategoryModel();
    }

    @Override
    protected void onInitViews(View view) {
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout);
        // Retry sets state 1 and asks again as a non-refresh load.
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(1);
            mPresenter.requestCategories(false);
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        FragmentActivity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }
        // A three-column grid in which each item takes the span its ThemeInfo reports, or one
        // column when getItem returns null. The lookup reads mThemeAdapter, which is created below
        // before the adapter is attached.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ThemeInfo themeInfo = mThemeAdapter.getItem(position);
                return themeInfo != null ? themeInfo.getSpan() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        int margin = DipPxConversion.dip2px(10.0F);
        mThemeAdapter = new ThemeAdapter(activity);
        mThemeAdapter.setAccompanyThemeListener(this);
        // The same 10 dp value is used for the horizontal and vertical gaps, with no outer left
        // and right margins.
        recyclerView.addItemDecoration(new ItemDecoration(false, 3, margin, margin, mThemeAdapter));
        recyclerView.setAdapter(mThemeAdapter);
    }

    /**
     * The first call returns true and clears the flag. After that it returns true only while the
     * adapter exists and holds no normal items, so an empty grid keeps asking for data until
     * something is shown.
     */
    @Override
    public boolean isNeedRequestData() {
        boolean needRequestData = isNeedRequestData;
        if (needRequestData) {
            isNeedRequestData = false;
        } else {
            return mThemeAdapter != null && mThemeAdapter.getNorItemCount() == 0;
        }
        return needRequestData;
    }

    public void resetRequestData() {
        isNeedRequestData = true;
    }

    @Override
    public void onInitDataAdapter(AccompanyOperateEnum operateEnum) {

    }

    /**
     * Playback is stopped before the refreshing category request starts.
     */
    @Override
    public void onRefreshData() {
        mPresenter.stopPlayBack();
        mPresenter.requestCategories(true);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onRequestCategoriesSuccess(List<ThemeInfo> themeInfoList) {
        // A null or empty list sets state 4 without touching the adapter; any items set state 3
        // and replace the adapter data.
        if (CollectionUtils.isEmpty(themeInfoList)) {
            stateFrameLayout.setState(4);
        } else {
            stateFrameLayout.setState(3);
            if (mThemeAdapter != null) {
                mThemeAdapter.setData(themeInfoList);
            }
        }
    }

    @Override
    public void onRequestCategoriesFail(int errorCode, String errorMessage) {
        // State 2 is shown only for base network errors and only when the grid has no normal
        // items, so a failed reload keeps visible content. The flag is reset after every failure.
        if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
            if (mThemeAdapter != null) {
                if (mThemeAdapter.getNorItemCount() < 1) {
                    // 网络连接异常
                    stateFrameLayout.setState(2);
                }
            }
        }
        isNeedRequestData = true;
    }

    @Override
    public void onClickTheme(ThemeInfo themeInfo) {
        mPresenter.onClickTheme(themeInfo);
    }

    @Override
    public void showRefreshLoading(boolean isRefresh) {
        // The result goes to the parent fragment manager under "request_key", carrying the refresh
        // flag and the "categories" tag so the listener can tell which tab sent it.
        if (getFragmentManager() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("result_key", isRefresh);
            bundle.putString("tag_key", "categories");
            getParentFragmentManager().setFragmentResult("request_key", bundle);
        }

        // On refresh the loading state 1 is shown unless the layout already shows state 3, so
        // existing content is not hidden.
        if (isRefresh && stateFrameLayout.getCurrentState() != 3) {
            stateFrameLayout.setState(1);
        }
    }

    @Override
    public int getNextHomeStartJumpTarget() {
        return 50005;
    }

    /**
     * Spaces the theme grid by column. Title rows get only a top gap, while grid items also get
     * left and right insets split so every column ends up the same width.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVMargin;
        private final int mHMargin;
        private final int mSpanCount;
        private final boolean hasLeftRightMargin;
        private final ThemeAdapter themeAdapter;

        //传参列数和图片间隔
        public ItemDecoration(boolean hasLeftRightMargin, int spanCount, int horizontalMargin, int VMargin, ThemeAdapter themeAdapter) {
            this.hasLeftRightMargin = hasLeftRightMargin;
            mSpanCount = spanCount;
            mHMargin = horizontalMargin;
            mVMargin = VMargin;
            this.themeAdapter = themeAdapter;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int itemPosition = parent.getChildAdapterPosition(view);
            if (themeAdapter == null) {
                return;
            }
            ThemeInfo themeInfo = themeAdapter.getItem(itemPosition);
            if (themeInfo == null) {
                return;
            }
            // Columns come from the item's virtual position, not its adapter position; items with
            // a negative virtual position keep only the top gap.
            int virtualPosition = themeInfo.getVirtualPosition();
            // Among title rows, the one at virtual position 0 gets half the vertical gap on top
            // and any later one gets the full gap.
            if (themeInfo.getType() == 1) {
                // 标题栏，只设置顶部间距
                if (virtualPosition == 0) {
                    outRect.top = mVMargin / 2;
                } else {
                    outRect.top = mVMargin;
                }
                return;
            }
            outRect.top = mVMargin;
            if (virtualPosition < 0) {
                return;
            }
            final int column = virtualPosition % mSpanCount;//item所在列
            // With 3 columns and a 30 px gap and no outer margins, columns 0, 1 and 2 get
            // left/right insets of 0/20, 10/10 and 20/0; with outer margins they get 30/10, 20/20
            // and 10/30. Each item's left plus right inset is the same in every column (20 or 40),
            // which keeps item widths equal.
            if (hasLeftRightMargin) {
                //第一个左侧就有，最后一个右侧就有
                outRect.left = mHMargin - column * mHMargin / mSpanCount;
                outRect.right = (column + 1) * mHMargin / mSpanCount;
            } else {
                //第一个左侧为0，最后一个右侧为0
                outRect.left = column * mHMargin / mSpanCount;
                outRect.right = mHMargin - (column + 1) * mHMargin / mSpanCount;
            }
        }
    }
}
