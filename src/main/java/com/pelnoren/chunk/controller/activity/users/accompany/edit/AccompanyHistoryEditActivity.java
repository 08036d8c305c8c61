/*
 * Shows the accompaniment history as a paged list with per-item selection, select-all and delete,
 * and passes every user action to its presenter. The presenter calls back through the view methods
 * to fill or extend the adapter, update the select-all icon and count text, and remove deleted
 * items. The list state switches to 4 when there is nothing left to show and to 3 when there are
 * items. The back key is handed to the presenter, which decides whether the screen may close.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.accompany.edit.AccompanyHistoryEditAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Description:伴奏历史记录
 */
public class AccompanyHistoryEditActivity extends BaseMVPFrameActivity<AccompanyHistoryEditContract.IPresenter, AccompanyHistoryEditContract.IModel> implements AccompanyHistoryEditContract.IView {

    private ImageView imgSelect;
    private BaseTextView tvSelectNum;
    private BaseTextView tvDelete;//删除
    private AccompanyHistoryEditAdapter accompanyEditAdapter;//adapter
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private StateFrameLayout stateFrameLayout;

    /**
     * <pre>打开</pre>
     *
     * @param context
     */
    public static void open(final Activity context, AccompanyOperateEnum accompanyOperateEnum, int accompanyEditType) {
        // The edit type separates host users from ordinary users; the operate enum is passed by
        // its ordinal, so the receiver must map the int back to the enum.
        Intent intent = new Intent(context, AccompanyHistoryEditActivity.class);
        intent.putExtra("accompany_edit_type", accompanyEditType);//区别是主持还是普通用户的
        intent.putExtra("accompany_operate", accompanyOperateEnum.ordinal());//伴奏操作类型
        context.startActivity(intent);
    }

    /*
     * <pre>打开(带返回值)</pre>
     *
     * @parma compatActivity
     * @param requestCode
     */
    public static void openForResult(Activity compatActivity, AccompanyOperateEnum accompanyOperateEnum, int requestCode, int accompanyEditType) {
        // Same extras as open, but the caller receives the result through requestCode.
        Intent intent = new Intent(compatActivity, AccompanyHistoryEditActivity.class);
        intent.putExtra("accompany_edit_type", accompanyEditType);//区别是主持还是普通用户的
        intent.putExtra("accompany_operate", accompanyOperateEnum.ordinal());//伴奏操作类型
        compatActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected AccompanyHistoryEditContract.IPresenter providePresenter() {
        return new AccompanyHistoryEditPresenter();
    }

    @Override
    protected AccompanyHistoryEditContract.IModel provideModel() {
        return new AccompanyHistoryEditModel();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_accompany_history_edit_layout);
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);

        TopView accompanyEditTopView =  findViewById(R.id.topView);
        accompanyEditTopView.initCommonTop(R.string.edit_accompany);
        stateFrameLayout = findViewById(R.id.stateFrameLayout);

        findViewById(R.id.llSelectAll).setOnClickListener(mOnBaseClickListener);
        imgSelect = (ImageView) findViewById(R.id.imgSelect);
        tvSelectNum = (BaseTextView) findViewById(R.id.tvSelectNum);

        tvDelete = (BaseTextView) findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(mOnBaseClickListener);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Pull-to-refresh does nothing; load-more passes the adapter's current normal item count
        // so the presenter can work out the next page.
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if(null != accompanyEditAdapter){
                    mPresenter.loadMoreData(accompanyEditAdapter.getNorItemCount());
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        accompanyEditAdapter = new AccompanyHistoryEditAdapter();
        // Each item toggle is forwarded, and the presenter replies with onReceivedShowSelectView
        // using false, so the adapter keeps its own state.
        accompanyEditAdapter.setEditListener(allAdded -> mPresenter.onSelectSingle(allAdded));
        recyclerView.setAdapter(accompanyEditAdapter);

    }

    @Override
    public void initData() {

    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.llSelectAll) {//全选
                mPresenter.selectAll();
            }else if (id == R.id.tvDelete) {//删除
                // The adapter's selected list may be empty; the presenter decides what happens
                // then.
                mPresenter.deleteAccompany(accompanyEditAdapter.getSelectedList());
            }
        }
    };

    /**
     * super is not called; the presenter decides whether the screen closes, which lets it block
     * leaving while a delete is running.
     */
    @Override
    public synchronized void onBackPressed() {
        mPresenter.handleBackPressed();
    }

    /*
     *<pre>
     * @Description:  updateAdapter(是否将值同步给 adapter)
     *</pre>
     */
    @Override
    public void onReceivedShowSelectView(boolean updateAdapter, boolean isAllSelected, int selectCount) {
        imgSelect.setImageResource(isAllSelected ? R.drawable.checkbox_circle_selected : R.drawable.checkbox_circle_default);
        // Math.max(1, …) picks the plural form only, while the real count is still formatted.
        // Example: 0 selected uses the quantity-1 form with 0 shown.
        tvSelectNum.setText(getResources().getQuantityString(R.plurals.record_selected_num, Math.max(1, selectCount), selectCount));
        // Only the look of the delete button changes here; enabling it is done separately by
        // onReceivedChangeDeleteBtnEnable.
        refreshDeleteView(selectCount > 0);
        if(updateAdapter){
            accompanyEditAdapter.setSelectedAll(isAllSelected);
        }
    }

    @Override
    public void onReceivedAccompanyEditData(AccompanyOperateEnum operateEnum,int accompanyEditType, List<AccompanyInfo> datas, int pageNum, int selectNum) {
        swipeRefreshSmartMoreLayout.loadMoreFinish();
        // A pageNum below 1 means the first page: an empty first page shows state 4. Otherwise the
        // data replaces the list (first page) or is appended (later pages).
        if(CollectionUtils.isEmpty(datas) && pageNum < 1){
            stateFrameLayout.setState(4);
        }else{
            stateFrameLayout.setState(3);
                if(pageNum<1){
                    accompanyEditAdapter.setOperateEnum(operateEnum);
                    accompanyEditAdapter.setData(datas);
                }else{
                    accompanyEditAdapter.addData(datas);
                }
            tvSelectNum.setText(getResources().getQuantityString(R.plurals.record_selected_num, Math.max(1, selectNum), selectNum));
        }
    }

    @Override
    public void onReceivedAccompanyEditDataFail(int accompanyEditType, int errorCode, String errorMessage) {
        // The load-more indicator is stopped on failure too. Base network errors show a generic
        // toast, other errors show the server message, and an empty message shows nothing.
        swipeRefreshSmartMoreLayout.loadMoreFinish();
        if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
            ToastUtils.showText(R.string.http_request_fail);
        } else if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtils.showText(errorMessage);
        }
    }

    @Override
    public void onReceivedDelData(int accompanyEditType, List<AccompanyInfo> delSelectList) {
        accompanyEditAdapter.delete(delSelectList);
        // State 4 is the same empty state used for an empty first page.
        if(accompanyEditAdapter.getNorItemCount() < 1){
            stateFrameLayout.setState(4);
        }
    }

    /** 
     *<pre>
     * @Description:  onReceivedChangeDeleteBtnEnable(是否允许点击删除按钮)
     *</pre>
     */
    @Override
    public void onReceivedChangeDeleteBtnEnable(boolean canClick) {
        tvDelete.setEnabled(canClick);
        tvDelete.setClickable(canClick);
    }

    /**
     * <pre>刷新删除控件</pre>
     *
     * @param canClick
     */
    private void refreshDeleteView(boolean canClick) {
        if (canClick) {
            tvDelete.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_17_5dp);
            tvDelete.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            tvDelete.setBackgroundResource(R.drawable.shape_solid_e2e2e2_stroke_none_radius_17_5dp);
            tvDelete.setTextColor(ContextCompat.getColor(this, R.color.color_60646b_50));
        }
    }
}
