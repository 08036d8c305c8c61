/*
 * Keeps the selection state for the collected-accompaniment edit screen and turns view events into
 * model calls. mTotalCount counts the items loaded into the list, mSelectCount the items selected,
 * and isAllSelected whether everything is selected. A cancel must be confirmed in a dialog first.
 * It then runs with isDeleteIng set, so back presses are ignored, and on success it resets the
 * selection and lowers both the loaded count and the server total.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 收藏伴奏编辑
 */
public class AccompanyCollectEditPresenter extends AccompanyCollectEditContract.IPresenter implements AccompanyCollectEditContract.IModel.IModelCallback {

    private boolean isAllSelected = false;
    private int mSelectCount;
    private int mTotalCount;
    /**
     * Copy of the items being cancelled. It lives from the confirmation until deleteEnd.
     */
    private List<AccompanyInfo> cancelAccompanyList;
    /**
     * Set when the user confirms a cancel and cleared in deleteEnd, which runs on both success and
     * failure.
     */
    private volatile boolean isDeleteIng = false;
    private AccompanyOperateEnum operateEnum;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isCreate, Bundle savedInstanceState) {
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle && !bundle.isEmpty() && bundle.containsKey("accompany_operate")) {
                // Turns the ordinal written by the activity back into an enum value. Without the
                // extra, operateEnum stays null and the adapter receives null.
                operateEnum = AccompanyOperateEnum.check(bundle.getInt("accompany_operate"));
            }
        }
    }

    @Override
    protected final void onIViewCreated() {
        // The callback is registered before the first request, because the model reports only
        // through it.
        mModel.setCallback(this);
        mModel.requestAccompanyEditData();
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
    }

    @Override
    protected final void onIViewDestroyed() {
        super.onIViewDestroyed();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void selectAll() {
        // Each call toggles the state. For example, with 30 items loaded and a server total of 50,
        // turning select-all on sets mSelectCount to 30 and shows 50; turning it off sets both to
        // 0.
        isAllSelected = !isAllSelected;
        int total = 0;
        if (isAllSelected) {
            total = mModel.provideServerTotalCount();
            mSelectCount = mTotalCount;
        } else {
            mSelectCount = 0;
        }
        mView.onReceivedShowSelectView(true, isAllSelected, total);
    }

    @Override
    public void batchCancelCollectAccompany(final ArrayList<AccompanyInfo> accompanyInfos) {
        final FragmentActivity mActivity = mView.onProvideViewInstance();
        if (CollectionUtils.isEmpty(accompanyInfos)) {
            mView.onReceivedToastNotify(R.string.record_select_delete);
        } else {
            final int size = accompanyInfos.size();
            // While select-all is on, the confirmation text counts the server total rather than
            // the size of the passed list.
            String text = mActivity.getString(R.string.accompany_collected_cancel_multiple, isAllSelected ? mModel.provideServerTotalCount() : size);
            DialogHint.make(DialogConfig.Type.Cancelable, 1, mActivity,
                    String.format(Locale.CHINA, text, accompanyInfos.size()),
                    R.string.yes,
                    new HintAction() {
                        @Override
                        public void onAction() {
                            isDeleteIng = true;
                            DialogHint.makeMoodLoadingDialog(mActivity).show();
                            // The list is copied, so later adapter changes cannot alter which
                            // items are removed from the view after success.
                            cancelAccompanyList = new ArrayList<>(accompanyInfos);
                            mModel.cancelCollectAccompany(mView.onProvideViewInstance(), isAllSelected, cancelAccompanyList);
                        }
                    }, R.string.no, null).show();
        }
    }

    @Override
    public void onSelectSingle(boolean isSelected) {
        if (isSelected) {
            mSelectCount++;
            // The count is clamped to 0..mTotalCount, so repeated toggle events cannot push it
            // outside the loaded range.
            if (mSelectCount > mTotalCount) {
                mSelectCount = mTotalCount;
            }
        } else {
            mSelectCount--;
            if (mSelectCount < 0) {
                mSelectCount = 0;
            }
        }

        //判断是否全选
        isAllSelected = (mSelectCount == mModel.provideServerTotalCount());
        // isAllSelected is now true only when the count equals the model's server total. For
        // example, 20 selected of 20 on the server checks the select-all box, while 20 of 50 does
        // not.
        mView.onReceivedShowSelectView(false, isAllSelected, mSelectCount);
    }

    @Override
    public void handleBackPressed() {
        // While a cancel is in progress, back is ignored and the screen stays until the result
        // arrives.
        if (isDeleteIng) return;
        mView.onReceivedFinishInstructions();
    }

    @Override
    public void requestAccompanyEditDataSuccess(List<AccompanyInfo> infoList) {
        // A new first page resets the loaded count. A null list counts as 0.
        mTotalCount = (null != infoList) ? infoList.size() : 0;
        // Offset 0 tells the view this is the first page.
        mView.onReceivedAccompanyEditData(operateEnum, infoList, 0, mSelectCount);
    }

    @Override
    public void loadMoreData(long offsetTime) {
        // The cancel button stays disabled until this page succeeds or fails.
        mView.onReceivedChangeDeleteBtnEnable(false);
        mModel.requestMoreAccompanyEditData(mView.onProvideViewInstance(), offsetTime, isAllSelected);
    }

    @Override
    public void requestMoreAccompanyEditDataSuccess(List<AccompanyInfo> infoList, long offsetTime) {
        mTotalCount += (null != infoList) ? infoList.size() : 0;
        int total = 0;
        // With select-all on, new items arrive checked, so the selected count grows to cover them.
        // For example, 30 loaded plus 20 new gives 50 selected, and the view shows the server
        // total.
        if (isAllSelected) {
            total = mModel.provideServerTotalCount();
            mSelectCount = mTotalCount;
        } else {
            total = mSelectCount;
        }
        mView.onReceivedChangeDeleteBtnEnable(true);
        mView.onReceivedAccompanyEditData(operateEnum, infoList, offsetTime, total);
    }

    @Override
    public void requestMoreAccompanyEditDataFail(long offsetTime, int errorCode, String errorMsg) {
        mView.onReceivedChangeDeleteBtnEnable(true);
        mView.onReceivedAccompanyEditDataFail(offsetTime, errorCode, errorMsg);
    }

    @Override
    public void onCancelAccompanySuccess() {
        if (!CollectionUtils.isEmpty(cancelAccompanyList)) {
            mView.onReceivedDelData(cancelAccompanyList);
            // For example, with 50 loaded and 10 selected, the loaded count becomes 40. The server
            // total drops to 0 under select-all, or otherwise by the selected count.
            mTotalCount = mTotalCount - mSelectCount;
            mModel.saveServerTotalCount(isAllSelected ? 0 : mModel.provideServerTotalCount() - mSelectCount);
            mSelectCount = 0;
            isAllSelected = false;
            mView.onReceivedShowSelectView(true, false, 0);
        }
        deleteEnd();
    }

    @Override
    public void onCancelAccompanyFail() {
        deleteEnd();
    }

    /**
     * Runs after both success and failure, so the back-press block and the copied list never
     * outlive one request.
     */
    private void deleteEnd() {
        isDeleteIng = false;
        DialogHint.hideBelowPriority(-2);
        if (null != cancelAccompanyList) {
            cancelAccompanyList.clear();
            cancelAccompanyList = null;
        }
    }
}
