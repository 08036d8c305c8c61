/*
 * Drives the accompaniment edit screen: it reads the edit type from the intent, asks the model for
 * the list, then sorts it and hands it to the view with a size title. It keeps running totals of
 * item count and bytes and matching selection tallies, which select-all, single-item toggles and
 * deletion keep in step. Deletion first asks for confirmation, then runs on a background task that
 * removes each item's files, database row and cache entry. A result task on the UI thread then
 * updates the list, the totals and the activity result. While a delete is running, back presses
 * are ignored.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.database.beat.HostMusicDao;
import com.pelnoren.chunk.app.database.beat.RecordDaoManger;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.HostMusicInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Description:伴奏编辑 control处理层
 */
public class AccompanyEditPresenter extends AccompanyEditContract.IPresenter implements AccompanyEditContract.IModel.IModelCallback {
    /**
     * Task message id for the background delete step; the result step below uses the next id,
     * 1025.
     */
    private final int MSG_DELETE_ACCOMPANY=1024;//删除伴奏
    private final int MSG_DELETE_ACCOMPANY_RESULT=MSG_DELETE_ACCOMPANY + 1;//删除伴奏结果

    /**
     * Only 3 and 4 change titles and the sort rule here; the delete handler also checks 0, 1 and 2
     * to decide whether the edit cache is cleared.
     */
    private int mAccompanyEditType=0;//伴奏编辑类型，3为房主主持，4为导入
    private boolean isAllSelected=false;//是否全选
    /**
     * mTotalSize and mTotalCount are set when data arrives and lowered by the selection tallies
     * after each delete; the selection fields below are clamped to them.
     */
    private long mTotalSize;//总文件大小
    private int mTotalCount;//总数量
    private int mSelectCount;//已选择数量
    private long mSelectSize;//已选择总大小
    private String mLocalSortType="beat_size";//本地伴奏排序类型
    /**
     * Set when the user confirms a delete and cleared by the result step; handleBackPressed uses
     * it to block leaving mid-delete.
     */
    private volatile boolean isDeleteIng=false;//是否删除ing

    /*
     *<pre>
     * @Description:  获取Intent传递的数据
     * @parma activityCreated    activity是否已创建完毕。
     * @parma savedInstanceState savedInstanceState
     *</pre>
     */
    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean activityCreated, Bundle savedInstanceState) {
        if(null == intent){
            return;
        }
        // The type stays 0 when there are no extras or the key is absent.
        Bundle bundle = intent.getExtras();
        if(null != bundle && !bundle.isEmpty() && bundle.containsKey("accompany_edit_type")){
            mAccompanyEditType = bundle.getInt("accompany_edit_type");
        }
    }

    /*
     *<pre>
     * @Description: View初始化事件
     *</pre>
     */
    @Override
    protected final void onIViewCreated() {
        // The callback is registered before the request so that requestAccompanyEditDataSuccess
        // can reach this presenter.
        mModel.setCallback(this);
        mView.onShowSortView(mAccompanyEditType);
        mModel.requestAccompanyEditData(mAccompanyEditType);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
    }

    @Override
    protected final void onIViewDestroyed(){
        super.onIViewDestroyed();
    }

    @Override
    public void handleActivityResult(int requestCode, int rejectType, Intent intent) {
        super.handleActivityResult(requestCode, rejectType, intent);
    }

    /*
     *<pre>
     * @Description:  全选
     *</pre>
     */
    @Override
    public void selectAll() {
        // Toggles, so a second tap clears the selection; passing true makes the view push the new
        // state to every adapter item.
        isAllSelected = !isAllSelected;
        if(isAllSelected){
            mSelectCount = mTotalCount;
            mSelectSize = mTotalSize;
        }else{
            mSelectCount = 0;
            mSelectSize = 0;
        }
        String size = NumberUtil.fileSizeFormat2(mSelectSize);
        mView.onReceivedShowSelectView(true, isAllSelected, mSelectCount, size);
    }

    /*
     *<pre>
     * @Description:  删除伴奏
     *</pre>
     */
    @Override
    public void deleteAccompany(ArrayList<AccompanyInfo> selectedList) {
        final FragmentActivity fragmentActivity = mView.onProvideViewInstance();
        // Nothing is selected: show a type-specific toast and skip the dialog.
        if(CollectionUtils.isEmpty(selectedList)){//为空判断
            if(mAccompanyEditType== 3){//房主主持
                mView.onReceivedToastNotify(R.string.accompany_host_edit_no_select_delete_hint);
            }else{
                mView.onReceivedToastNotify(R.string.record_select_delete);
            }
            return;
        }
        //弹出提示框是否确认删除
        int titleResId;
        if(mAccompanyEditType== 3) {//房主主持移除
            titleResId = R.string.accompany_host_edit_select_delete_sure;
        }else {
            titleResId = R.string.record_delete_sure;
        }
        // The confirm text is formatted with the item count, for example 3 for three selected
        // items.
        DialogHint.make(DialogConfig.Type.Cancelable, 1, fragmentActivity, String.format(Locale.CHINA, fragmentActivity.getString(titleResId), selectedList.size()),
                R.string.confirm_two, new HintAction() {
                    @Override
                    public void onAction() {
                        isDeleteIng = true;
                        DialogHint.makeMoodLoadingDialog(fragmentActivity).show();
                        // The background task gets its own list, so later changes to the caller's
                        // list do not affect the delete.
                        ArrayList<AccompanyInfo> selectList= new ArrayList<>(selectedList);
                        new Task(MSG_DELETE_ACCOMPANY, taskHandler, selectList, mAccompanyEditType).postToBackground();
                    }
                }, R.string.cancel, null).show();
        
    }

    /*
     *<pre>
     * @Description:  单个item的选中
     *</pre>
     */
    @Override
    public void onSelectSingle(boolean allAdd, long allFileSize) {
        // Adds or removes one item's size and count, clamped to 0..total. Example: with 3 items of
        // 30 MB, selecting a 10 MB item gives count 1 and 10 MB; selecting all three makes count
        // equal total, so select-all turns on.
        if(allAdd){
            mSelectSize += allFileSize;
            mSelectCount++;
            if(mSelectSize > mTotalSize){
                mSelectSize = mTotalSize;
            }
            if(mSelectCount > mTotalCount){
                mSelectCount = mTotalCount;
            }
        }else{
            mSelectSize -= allFileSize;
            mSelectCount--;
            if(mSelectSize < 0){
                mSelectSize = 0;
            }
            if(mSelectCount < 0){
                mSelectCount = 0;
            }
        }
        String size = NumberUtil.fileSizeFormat2(mSelectSize);
        isAllSelected =  mSelectCount == mTotalCount;
        // False keeps the adapter's own per-item state instead of overwriting it.
        mView.onReceivedShowSelectView(false, isAllSelected, mSelectCount, size);
    }

    /** 
     *<pre>
     * @Description:  排序
     *</pre>
     */
    @Override
    public void sortAccompany() {
        final FragmentActivity fragmentActivity = mView.onProvideViewInstance();
        // The item that matches mLocalSortType is shown as selected; tapping an item re-sorts the
        // list through sortLocalAccompany.
        final OperatorConfig.FourItem[] fourItems = new OperatorConfig.FourItem[3];
        //排序
        OperatorConfig.FourItem fourItem1 = new OperatorConfig.FourItem<>(fragmentActivity.getString(R.string.accompany_local_sort_by_beat_size), 0)
                .setAction(v -> sortLocalAccompany("beat_size"))
                .showSelected(true).setSelected(TextUtils.equals(mLocalSortType, "beat_size"));
        fourItems[0] = fourItem1;
        OperatorConfig.FourItem fourItem2 = new OperatorConfig.FourItem<>(fragmentActivity.getString(R.string.accompany_local_sort_by_time), 0)
                .setAction(v -> sortLocalAccompany("operate_time"))
                .showSelected(true).setSelected(TextUtils.equals(mLocalSortType, "operate_time"));
        fourItems[1] = fourItem2;
        OperatorTable.make(OperatorConfig.Type.LightFour, fragmentActivity).addItems(fourItems)
                .show();
    }

    @Override
    public void handleBackPressed() {
        // Back is swallowed until the delete result clears isDeleteIng.
        if (isDeleteIng) {
            return;
        }
        mView.onReceivedFinishInstructions();
    }

    /*
     *<pre>
     * @Description: 后台删除伴奏及在UI线程处理删除结果
     * @parma taskData     任务
     * @parma msg          用于标识任务的id
     * @parma params       任务数据，允许为null
     *</pre>
     */
    private final ITaskHandler taskHandler = new ITaskHandler() {
        // MSG_DELETE_ACCOMPANY runs on the background thread and MSG_DELETE_ACCOMPANY_RESULT runs
        // on the UI thread; params carry the list and edit type, or only the list.
        @Override
        public void handler(Task taskData, int msg, Object[] params) {
            switch (msg) {
                case MSG_DELETE_ACCOMPANY://删除伴奏
                    if(null != params && params.length == 2){
                        List<AccompanyInfo> delList=(List<AccompanyInfo>)params[0];
                        int accompanyEditType=(int)params[1];
                        if(!CollectionUtils.isEmpty(delList)){//不为空
                            RecordController recordController= RecordController.getInstance();
                            if(null != recordController){//数据
                                RecordDaoManger daoManger;
                                // Host items (type 3) live in the host music table and host cache;
                                // every other type uses the selected-song table.
                                if(accompanyEditType== 3){//房主主持移除
                                    daoManger =new HostMusicDao();
                                }else{
                                    daoManger =new RecordSelectedSongDao();
                                }
                                // For each item, files are removed first, then the database row,
                                // then the cache entry keyed by beat id.
                                for (AccompanyInfo accompany:delList) {
                                    //删除本地文件事件处理
                                    recordController.deleteAccompanyFiles(accompany);
                                    //删除数据库数据处理
                                    if(accompanyEditType== 3){//房主主持移除
                                        daoManger.delete(HostMusicInfo.class, new HostMusicInfo(accompany));
                                        recordController.getEditAccompanyHostData().remove(accompany.getBeatId());
                                    }else{
                                        daoManger.delete(AccompanyDownloadInfo.class, new AccompanyDownloadInfo(accompany));
                                        //删除原本的伴奏下载成功的缓存数据
                                        if(accompanyEditType== 0||accompanyEditType== 1
                                                ||accompanyEditType== 2){
                                            recordController.getEditAccompanyData().remove(accompany.getBeatId());
                                        }
                                    }
                                }
                            }
                        }
                        // Posted even when the list is empty or the controller is null, so the
                        // loading dialog and the delete flag are still cleared.
                        new Task(MSG_DELETE_ACCOMPANY_RESULT, taskHandler, delList).postToUI();
                    }
                    break;
                case MSG_DELETE_ACCOMPANY_RESULT://删除伴奏结果
                    if(null != params && params.length == 1){
                        isDeleteIng = false;
                        DialogHint.hideBelowPriority(-2);
                        List<AccompanyInfo> delList= (List<AccompanyInfo>)params[0];
                        mView.onReceivedDelData(mAccompanyEditType, delList);
                        // Totals drop by the selection tallies, not by the size of delList; the
                        // title then shows the remaining size.
                        mTotalCount = mTotalCount - mSelectCount;
                        mSelectCount = 0;
                        mTotalSize = mTotalSize - mSelectSize;
                        mSelectSize = 0;
                        isAllSelected = false;
                        mView.onReceivedShowTopTitle(getTopTitle(mTotalSize));
                        mView.onReceivedShowSelectView(true, isAllSelected, mSelectCount, NumberUtil.fileSizeFormat2(mSelectSize));
                        // RESULT_OK tells the caller that items were removed.
                        mView.onProvideViewInstance().setResult(Activity.RESULT_OK, new Intent());
                    }
                    break;
            }
        }
    };

    /** 
     *<pre>
     * @Description:  sortLocalAccompany(本地排序)
     *</pre>
     */
    private void sortLocalAccompany( String mLocalSortType) {
        // Remembered so that the sort menu marks this choice and later data loads use it.
        this.mLocalSortType = mLocalSortType;
        mView.onReceivedSortAccompany(getAccompanyComparator(mLocalSortType));
    }

    /**
     * <pre>获取比较器</pre>
     * @param mLocalSortType
     */
    private Comparator<AccompanyInfo> getAccompanyComparator(final String mLocalSortType) {
        return new Comparator<AccompanyInfo>() {
            @Override
            public int compare(AccompanyInfo o1, AccompanyInfo o2) {
                // Newest operate time comes first, with create time as the tie-break. Because each
                // call passes o2 before o1, dsceCompare's ascending result becomes a descending
                // order.
                if(TextUtils.equals(mLocalSortType, "operate_time")){//时间从大到小
                    int compare=dsceCompare(o2.getOperateTime(),o1.getOperateTime());
                    if(compare==0){
                        compare=dsceCompare(o2.getCreateTime(),o1.getCreateTime());
                    }
                    return compare;
                }else{//按伴奏大小
                    // Largest total file size comes first, with newer operate time as the
                    // tie-break.
                    int compare=dsceCompare(o2.getAllBeatFileSize(),o1.getAllBeatFileSize());
                    if(compare==0){
                        compare=dsceCompare(o2.getOperateTime(),o1.getOperateTime());
                    }
                    return compare;
                }
            }
        };
    }

    @Override
    public void requestAccompanyEditDataSuccess(long allSize, List<AccompanyInfo> datas) {
        mTotalSize = allSize;
        // A null list counts as 0 items; sorting is skipped for 0 or 1 items.
        mTotalCount = datas != null? datas.size(): 0;//设置总数量
        if(mTotalCount > 1){
            if(mAccompanyEditType== 3){//房主主持移除
                Collections.sort(datas, new Comparator<AccompanyInfo>() {
                    @Override
                    public int compare(AccompanyInfo b1, AccompanyInfo b2) {
                        // Highest music sequence comes first. Example: sequences 1 and 5 give 5 -
                        // 1 = 4 > 0, so the item with sequence 1 is placed after the one with 5.
                        int result = b2.getMusicSequence() - b1.getMusicSequence();
                        if (result == 0) {
                            return 0;
                        } else if (result > 0) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
            }else{
                Collections.sort(datas, getAccompanyComparator(mLocalSortType));
            }
        }
        String title = getTopTitle(allSize);
        mView.onReceivedAccompanyEditData(mAccompanyEditType, title, datas);
    }

    /**
     * <pre>获取标题</pre>
     * @param allSize
     */
    private String getTopTitle(long allSize) {
        // The size can go below zero after deletes subtract the selection size, so it is clamped
        // to 0 before formatting.
        if(allSize < 0){
            allSize = 0;
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        String size = NumberUtil.fileSizeFormat2(allSize);
        String title;
        if(mAccompanyEditType==3){//主持伴奏
            title =  activity.getString(R.string.accompany_host_edit_title, size);
        }else if(mAccompanyEditType==4){//导入伴奏
            title =  activity.getString(R.string.accompany_import_edit_title, size);
        }else{
            title =  activity.getString(R.string.accompany_edit_title, size);
        }
        return title;
    }

    /**
     * 
     * <降序>
     * @param f1
     * @param f2
     * @return
     */
    private int asceCompare(long f1, long f2) {
        // Despite the name, returns 1 when f1 < f2; called as (o2, o1), this gives an ascending
        // order.
        int rst = 0;
        if(f1 < f2){
            rst = 1;
        }else if(f1 > f2){
            rst = -1;
        }
        return rst;
    }

    /**
     * 
     * <升序>
     * @param f1
     * @param f2
     * @return
     */
    private int dsceCompare(long f1, long f2) {
        // Returns -1, 0 or 1 in ascending order of f1 against f2; the callers swap the arguments
        // to get a descending sort.
        int rst = 0;
        if(f1 < f2){
            rst = -1;
        }else if(f1 > f2){
            rst = 1;
        }
        return rst;
    }
}
