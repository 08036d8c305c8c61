/*
 * Drives the accompaniment-history edit screen. It reads the page id and operation from the intent
 * and loads the first page through the model. It tracks how many rows are loaded (mTotalCount) and
 * selected (mSelectCount), plus a select-all flag, and loads more pages on demand. A deletion runs
 * as: confirm dialog, then server delete through the model, then a background Task that removes
 * files and database records, then a UI Task that updates the view and resets selection. deleteEnd
 * clears deletion state after both success and failure, and back presses are ignored while a
 * deletion is in flight.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.database.beat.HostMusicDao;
import com.pelnoren.chunk.app.database.beat.RecordDaoManger;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.HostMusicInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccompanyHistoryEditPresenter extends AccompanyHistoryEditContract.IPresenter implements
        AccompanyHistoryEditContract.IModel.IModelCallback {
    /**
     * This comes from the intent and stays null if the extra is absent. Host music and chat-room
     * BGM use HostMusicDao and the host map; every other value uses RecordSelectedSongDao and the
     * download map.
     */
    private AccompanyOperateEnum operateEnum;
    /**
     * 删除伴奏  msg.what
     */
    private final int MSG_DELETE_ACCOMPANY = 1024;
    /**
     * This message carries the background deletion's result back to the UI thread.
     */
    private final int MSG_DELETE_ACCOMPANY_RESULT = MSG_DELETE_ACCOMPANY + 1;
    /**
     * This counts only rows loaded so far. The server-wide total comes from
     * RecordController.getHistoryServerTotal, and the selection logic compares against both.
     */
    private int mTotalCount;// 滚动加载历史伴奏总个数
    private int mSelectCount;//已选择伴奏
    private int mAccompanyPageId = AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id;
    private boolean isAllSelected = false;
    private List<AccompanyInfo> deleteAccompanyList;
    /**
     * This is set when the user confirms a deletion and cleared in deleteEnd. While it is true,
     * handleBackPressed does nothing.
     */
    private volatile boolean isDeleteIng = false;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isFirstReceived, Bundle savedInstanceState) {
        if (null != intent) {
            Bundle extras = intent.getExtras();
            // Each extra overrides its default only when present, so a missing page type keeps the
            // history page.
            if (extras != null && !extras.isEmpty()) {
                if (extras.containsKey("accompany_edit_type")) {
                    mAccompanyPageId = extras.getInt("accompany_edit_type");
                }
                if (extras.containsKey("accompany_operate")) {
                    this.operateEnum = AccompanyOperateEnum.check(extras.getInt("accompany_operate"));
                }
            }
        }
    }

    @Override
    protected final void onIViewCreated() {
        // The callback must be set first, because requestAccompanyEditData reports its result at
        // once and only to a set callback.
        mModel.setCallback(this);
        mModel.requestAccompanyEditData(mAccompanyPageId);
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
        isAllSelected = !isAllSelected;
        int selectCount = 0;
        if (isAllSelected) {
            // The view is told the server-wide total, while mSelectCount tracks loaded rows. For
            // example, with 20 of 135 loaded, the view shows 135 and mSelectCount becomes 20.
            // Turning select-all off shows 0.
            selectCount = RecordController.getInstance().getHistoryServerTotal();
            mSelectCount = mTotalCount;
        } else {
            mSelectCount = 0;
        }
        mView.onReceivedShowSelectView(true, isAllSelected, selectCount);
    }

    @Override
    public void deleteAccompany(final ArrayList<AccompanyInfo> selectedList) {
        // This activity supplies the strings, the dialog context and the context for the model's
        // delete request.
        final FragmentActivity appCompatActivity = mView.onProvideViewInstance();
        RoomManager roomManager = RoomManager.currentNullableInstance();
        final MembersAndMicSequenceManager membersAndMicSequenceManager;
        if (roomManager != null) {
            membersAndMicSequenceManager = roomManager.getMembersAndMicSequenceManager();
        } else {
            membersAndMicSequenceManager = null;
        }
        int selectCount = 0;
        // An empty selection only shows a toast. Select-all is refused while the user is queued in
        // the current room's mic sequence, and outside a room the manager is null so that check is
        // skipped.
        if (CollectionUtils.isEmpty(selectedList)) {
            mView.onReceivedToastNotify(R.string.record_select_delete);
        } else if (isAllSelected && membersAndMicSequenceManager != null && membersAndMicSequenceManager
                .isSelfOrderedInMicSequence()) {
            mView.onReceivedToastNotify(R.string.accompany_is_on_mic_not_allow_delete);
        } else {
            selectCount = selectedList.size();
            int desTag;
            // The hint counts the server total under select-all, otherwise just the selected rows.
            if (isAllSelected) {
                desTag = RecordController.getInstance().getHistoryServerTotal();
            } else {
                desTag = selectCount;
            }
            String hint = appCompatActivity.getString(R.string.accompany_history_sing_delte_hint, desTag);
            DialogHint.make(DialogConfig.Type.Cancelable, 1, appCompatActivity, String.format(Locale
                    .CHINA, hint, selectedList.size()), R.string.confirm_two, new HintAction() {
                @Override
                public void onAction() {
                    isDeleteIng = true;
                    DialogHint.makeMoodLoadingDialog(appCompatActivity).show();
                    // The selection is copied so that later changes to the caller's list cannot
                    // alter what gets deleted. The copy is held until deleteEnd clears it.
                    deleteAccompanyList = new ArrayList<>(selectedList);
                    final String serverTag;
                    // This maps the page id to the server's type value; any other page id sends an
                    // empty type.
                    if (mAccompanyPageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.id) {
                        serverTag = AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_SING.serverTag;
                    } else if (mAccompanyPageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id) {
                        serverTag = AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.serverTag;
                    } else {
                        serverTag = "";
                    }
                    mModel.deleteAccompany(mView.onProvideViewInstance(), isAllSelected, deleteAccompanyList,
                            mAccompanyPageId, serverTag);
                }
            }, R.string.cancel, null).show();
        }
    }

    @Override
    public void onSelectSingle(boolean isAllSelect) {
        // true adds one and false removes one, clamped to the range 0 to mTotalCount.
        if (isAllSelect) {
            mSelectCount += 1;
            if (mSelectCount > mTotalCount) {
                mSelectCount = mTotalCount;
            }
        } else {
            mSelectCount -= 1;
            if (mSelectCount < 0) {
                mSelectCount = 0;
            }
        }
        // Select-all turns on only when the count equals the server-wide total. For example,
        // checking all 20 loaded rows out of 135 leaves it off.
        isAllSelected = mSelectCount == RecordController.getInstance().getHistoryServerTotal();
        mView.onReceivedShowSelectView(false, isAllSelected, mSelectCount);
    }

    @Override
    public void handleBackPressed() {
        if (isDeleteIng) {
            return;
        }
        mView.onReceivedFinishInstructions();
    }

    @Override
    public void requestAccompanyEditDataSuccess(List<AccompanyInfo> mAccompanyList) {
        // The first page resets the loaded count to its size. It is shown at offset 0.
        mTotalCount = mAccompanyList != null ? mAccompanyList.size() : 0;
        mView.onReceivedAccompanyEditData(operateEnum, mAccompanyPageId, mAccompanyList, 0, mSelectCount);
    }

    @Override
    public void loadMoreData(int offset) {
        // The delete button stays disabled while a page loads, and both the success and failure
        // callbacks re-enable it.
        mView.onReceivedChangeDeleteBtnEnable(false);
        mModel.requestMoreAccompanyEditData(mView.onProvideViewInstance(), mAccompanyPageId, offset, isAllSelected);
    }

    @Override
    public void requestMoreAccompanyEditDataSuccess(int pageId, List<AccompanyInfo> mAccompanyList, int offset) {
        mTotalCount += mAccompanyList != null ? mAccompanyList.size() : 0;
        int selectCount = mSelectCount;
        // Under select-all the new rows arrived checked, so the selection follows the loaded
        // count, and the view again shows the server total.
        if (isAllSelected) {
            mSelectCount = mTotalCount;
            selectCount = RecordController.getInstance().getHistoryServerTotal();
        }
        mView.onReceivedChangeDeleteBtnEnable(true);
        mView.onReceivedAccompanyEditData(operateEnum, mAccompanyPageId, mAccompanyList, offset, selectCount);
    }

    @Override
    public void requestMoreAccompanyEditDataFail(int pageId, int offset, int errorCode, String failDesc) {
        mView.onReceivedChangeDeleteBtnEnable(true);
        mView.onReceivedAccompanyEditDataFail(offset, errorCode, failDesc);
    }

    @Override
    public void onDeleteAccompanySuccess() {
        if (!CollectionUtils.isEmpty(deleteAccompanyList)) {
            // The three parameters are read back by position (list, operation, select-all flag) on
            // a background thread.
            new Task(MSG_DELETE_ACCOMPANY, taskHandler, deleteAccompanyList, operateEnum, isAllSelected).postToBackground();
        } else {
            deleteEnd();
        }
    }

    @Override
    public void onDeleteAccompanyFail() {
        deleteEnd();
    }

    private void deleteEnd() {
        isDeleteIng = false;
        DialogHint.hideBelowPriority(-2);
        if (deleteAccompanyList != null) {
            deleteAccompanyList.clear();
            deleteAccompanyList = null;
        }
    }

    /**
     * MSG_DELETE_ACCOMPANY runs off the UI thread and touches files and the database.
     * MSG_DELETE_ACCOMPANY_RESULT is posted back to the UI thread to update the view.
     */
    private final ITaskHandler taskHandler = new ITaskHandler() {

        @Override
        public void handler(Task task, int msgWhat, Object[] params) {
            switch (msgWhat) {
                //更新DB
                case MSG_DELETE_ACCOMPANY:
                    // The params must be exactly the three values posted by
                    // onDeleteAccompanySuccess. Any other array skips both the database work and
                    // the UI message.
                    if (params != null && params.length == 3) {
                        List<AccompanyInfo> deleteList = (List<AccompanyInfo>) params[0];
                        AccompanyOperateEnum operate = (AccompanyOperateEnum) params[1];
                        boolean isSelectAll = (boolean) params[2];
                        if (!CollectionUtils.isEmpty(deleteList) && RecordController.getInstance() != null) {
                            RecordDaoManger recordDao;
                            // The DAO is chosen from the task's copy of the operation.
                            // deleteAccompany and the select-all branch below read the field,
                            // which held the same value when the task was posted.
                            if ((operate == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC) || (operate ==
                                    AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM)) {
                                recordDao = new HostMusicDao();
                            } else {
                                recordDao = new RecordSelectedSongDao();
                            }
                            for (AccompanyInfo info : deleteList) {
                                if (info != null) {
                                    // Each row is resolved to the controller's stored record by
                                    // beat id. Rows with no stored record are skipped, so their
                                    // files and database rows are not touched here.
                                    AccompanyInfo accompanyInfo = RecordController
                                            .getInstance().getBeatInfo(info.getBeatId(), true);
                                    if (accompanyInfo != null) {
                                        deleteAccompany(accompanyInfo, recordDao, operateEnum);
                                    }

                                }
                            }
                            //如果全选则取所有的数据处理
                            if (isSelectAll) {
                                ArrayList<AccompanyInfo> allList;
                                if (operateEnum != AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC &&
                                        operateEnum != AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM) {
                                    allList = RecordController.getInstance().getDownloadedAccompanyData();
                                } else {
                                    allList = RecordController.getInstance().getHostMusicDataList();
                                }
                                if (allList != null && allList.size() > 0) {
                                    for (AccompanyInfo accompanyInfo : allList) {
                                        if (accompanyInfo != null) {
                                            deleteAccompany(accompanyInfo, recordDao, operateEnum);
                                        }
                                    }
                                }
                            }
                        }
                        //更新UI
                        new Task(MSG_DELETE_ACCOMPANY_RESULT, taskHandler, deleteList).postToUI();
                    }
                    break;
                case MSG_DELETE_ACCOMPANY_RESULT:
                    if (params != null && params.length == 1) {
                        List<AccompanyInfo> deleteList = (List<AccompanyInfo>) params[0];
                        mView.onReceivedDelData(mAccompanyPageId, deleteList);
                        // The selected rows leave the loaded count. For example, 20 loaded with 5
                        // selected leaves 15.
                        mTotalCount -= mSelectCount;
                        mSelectCount = 0;
                        isAllSelected = false;
                        mView.onReceivedShowSelectView(true, false, mSelectCount);
                        deleteEnd();
                    }
                    break;
            }
        }

        // This removes the accompaniment's files, then its database row, then its entry in the
        // controller's edit map keyed by beat id. The operateEnum parameter shadows the
        // presenter's field.
        private void deleteAccompany(AccompanyInfo info, RecordDaoManger dao, AccompanyOperateEnum operateEnum) {
            final RecordController controller = RecordController.getInstance();
            // 删除伴奏文件数据
            controller.deleteAccompanyFiles(info);
            if ((operateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC) || (operateEnum ==
                    AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM)) {
                dao.delete(HostMusicInfo.class, new HostMusicInfo(info));
                controller.getEditAccompanyHostData().remove(info.getBeatId());
            } else {
                dao.delete(AccompanyDownloadInfo.class, new AccompanyDownloadInfo(info));
                controller.getEditAccompanyData().remove(info.getBeatId());
            }
        }
    };
}
