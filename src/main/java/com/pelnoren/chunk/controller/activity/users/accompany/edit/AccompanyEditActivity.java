/*
 * Screen for picking, sorting and deleting accompaniment entries, opened with a page flag stored
 * under the "accompany_edit_type" extra. initViews binds the views and the adapter, and routes the
 * sort, select-all and delete clicks and each row's checkbox change to the presenter. The
 * presenter answers through the onReceived* and onShowSortView callbacks, which set the title,
 * fill or empty the list, and refresh the selection summary and delete button. The adapter holds
 * the rows and their checked state, so deletion reads its selected list.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.adapter.accompany.edit.AccompanyEditAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.party.R;

import java.util.Comparator;
import java.util.List;

/**
 * 编辑伴奏
 */
public class AccompanyEditActivity extends BaseMVPFrameActivity<AccompanyEditContract.IPresenter, AccompanyEditContract.IModel> implements AccompanyEditContract.IView {

    /**
     * Plain start with no result expected; pageFlag goes under the same extra key the two
     * result-returning variants use.
     */
    public static void open(Activity activity, int pageFlag) {
        Intent intent = new Intent(activity, AccompanyEditActivity.class);
        intent.putExtra("accompany_edit_type", pageFlag);
        activity.startActivity(intent);
    }

    /**
     * Launches through a caller-registered ActivityResultLauncher, so any result reaches that
     * launcher's callback rather than onActivityResult.
     */
    public static void openForResult(Activity activity, int pageFlag, ActivityResultLauncher<Intent> obFinished) {
        Intent intent = new Intent(activity, AccompanyEditActivity.class);
        intent.putExtra("accompany_edit_type", pageFlag);
        obFinished.launch(intent);
    }

    /**
     * Result arrives in the caller's onActivityResult matched by requestCode.
     */
    public static void openForResult(Activity activity, int requestCode, int pageFlag) {
        Intent intent = new Intent(activity, AccompanyEditActivity.class);
        intent.putExtra("accompany_edit_type", pageFlag);
        activity.startActivityForResult(intent, requestCode);
    }

    private TopView topView;
    private StateFrameLayout stateFrameLayout;
    private RecyclerView recyclerView;
    private AccompanyEditAdapter accompanyEditAdapter;
    private BaseTextView tvSort;
    private ImageView imgSelect;
    private BaseTextView tvSelectNum;
    private BaseTextView tvDelete;


    /**
     * The base MVP activity exposes this as mPresenter, which every click handler and adapter
     * callback below calls into.
     */
    @Override
    protected AccompanyEditContract.IPresenter providePresenter() {
        return new AccompanyEditPresenter();
    }

    @Override
    protected AccompanyEditContract.IModel provideModel() {
        return new AccompanyEditModel();
    }

    /**
     * setContentView must run before the findViewById calls, otherwise they return null; the sort,
     * select-all and delete views all share mOnBaseClickListener.
     */
    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_accompany_edit_layout);

        topView = findViewById(R.id.topView);

        stateFrameLayout = findViewById(R.id.stateFrameLayout);

        tvSort = findViewById(R.id.tvSort);
        tvSort.setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.llSelectAll).setOnClickListener(mOnBaseClickListener);

        imgSelect = findViewById(R.id.imgSelect);
        tvSelectNum = findViewById(R.id.tvSelectNum);
        tvDelete = findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(mOnBaseClickListener);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        accompanyEditAdapter = new AccompanyEditAdapter(AccompanyEditActivity.this);
        // Per-row check changes go to the presenter with the beat id, and the summary line is only
        // updated when the presenter calls onReceivedShowSelectView.
        accompanyEditAdapter.setEditListener(new AccompanyEditAdapter.AccompanyEditListener() {
            @Override
            public void onSelectSingle(boolean checked, long beatId) {
                mPresenter.onSelectSingle(checked, beatId);
            }
        });
        recyclerView.setAdapter(accompanyEditAdapter);

    }

    /**
     * Nothing is loaded here; the list arrives later through onReceivedAccompanyEditData.
     */
    @Override
    public void initData() {

    }

    /**
     * Dispatches by view id; delete hands over the adapter's current selection, so the adapter
     * decides which items are removed.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.tvSort) {
                mPresenter.sortAccompany();

            } else if (id == R.id.llSelectAll) {
                mPresenter.selectAll();

            } else if (id == R.id.tvDelete) {
                mPresenter.deleteAccompany(accompanyEditAdapter.getSelectedList());
            }
        }
    };

    /**
     * super.onBackPressed is not called, so the screen closes only if the presenter finishes it.
     */
    @Override
    public synchronized void onBackPressed() {
        mPresenter.handleBackPressed();
    }

    /**
     * isChecked drives the select-all icon and the delete button turns active only when
     * selectedNum > 0 (0 selected gives the grey style); isRefreshAll pushes isChecked to every
     * row, which a single-row toggle leaves false so other rows keep their state.
     */
    @Override
    public void onReceivedShowSelectView(boolean isRefreshAll, boolean isChecked, int selectedNum, String sizeStr) {
        imgSelect.setImageResource(isChecked ? R.drawable.checkbox_circle_selected : R.drawable.checkbox_circle_default);
        tvSelectNum.setText(getString(R.string.accompany_edit_select_song, selectedNum, sizeStr));
        refreshDeleteView(selectedNum > 0);
        if (isRefreshAll) {
            accompanyEditAdapter.setSelectedAll(isChecked);
        }
    }

    /**
     * An empty or null list switches to the empty layout with a type-specific message; otherwise
     * rows are filled and the summary reset to 0 songs with a formatted size of 0 bytes.
     */
    @Override
    public void onReceivedAccompanyEditData(int edityType, String title, List<AccompanyInfo> data) {
        topView.initCommonTop(title);
        if (CollectionUtils.isEmpty(data)) {
            // 4: empty state
            stateFrameLayout.setState(4);

            showEmptyView(edityType);
        } else {
            // 3: data state
            stateFrameLayout.setState(3);
            accompanyEditAdapter.setData(data);
            tvSelectNum.setText(getString(R.string.accompany_edit_select_song, 0, NumberUtil.fileSizeFormat2(0L)));
        }
    }

    /**
     * Removes the deleted rows from the adapter; once none remain the empty layout with its
     * type-specific text replaces the list.
     */
    @Override
    public void onReceivedDelData(int editType, List<AccompanyInfo> data) {
        accompanyEditAdapter.delete(data);
        if (accompanyEditAdapter.getItemCount() < 1) {
            stateFrameLayout.setState(4);
            showEmptyView(editType);
        }

    }

    /**
     * The empty view may be missing or lack tvEmptyView, so both are checked; editType 3 gets its
     * own message, every other type the generic one.
     */
    private void showEmptyView(int editType) {
        View emptyView = stateFrameLayout.getEmptyView();
        if (emptyView != null) {
            BaseTextView tvNoData = emptyView.findViewById(R.id.tvEmptyView);
            if (tvNoData != null) {
                tvNoData.setText(editType == 3 ? R.string.accompany_host_edit_no_data : R.string.no_song);
            }
        }
    }

    /**
     * The presenter picks the ordering; the adapter applies it to its own rows.
     */
    @Override
    public void onReceivedSortAccompany(Comparator<AccompanyInfo> comparator) {
        accompanyEditAdapter.sortAccompany(comparator);
    }

    @Override
    public void onReceivedShowTopTitle(String title) {
        topView.initCommonTop(title);
    }

    /**
     * For editType 3 the sort button is hidden and the list's top margin cleared, which only
     * happens when the list has FrameLayout params; the adapter is told the type in every case.
     */
    @Override
    public void onShowSortView(int editType) {
        if (editType == 3) {
            tvSort.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams){
                ((FrameLayout.LayoutParams) layoutParams).topMargin = 0;
                recyclerView.setLayoutParams(layoutParams);
            }
        } else {
            tvSort.setVisibility(View.VISIBLE);
        }
        accompanyEditAdapter.setEditType(editType);
    }

    /**
     * Active (red fill, white text) when something is selected, otherwise grey fill with muted
     * text.
     */
    private void refreshDeleteView(boolean isSelect) {
        if (isSelect) {
            tvDelete.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_17_5dp);
            tvDelete.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            tvDelete.setBackgroundResource(R.drawable.shape_solid_e2e2e2_stroke_none_radius_17_5dp);
            tvDelete.setTextColor(ContextCompat.getColor(this, R.color.color_60646b_50));
        }
    }
}
