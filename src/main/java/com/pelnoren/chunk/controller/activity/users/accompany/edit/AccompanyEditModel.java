/*
 * Loads the accompaniments that may be edited, off the main thread. requestAccompanyEditData posts
 * a background Task; the handler filters one RecordController collection chosen by the edit type,
 * clears each kept item's isChecked, sums file sizes, and posts a second Task to the UI thread.
 * That UI task hands the total and list to mCallback, so the callback must be set before results
 * arrive. Items tied to the current room's mic sequence or duet deputy applications are left out
 * for every type except 3.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.util.SparseArray;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;

import java.util.ArrayList;
import java.util.List;

public class AccompanyEditModel implements AccompanyEditContract.IModel {

    /**
     * Read only when the UI task runs, so a callback set or cleared after the request still
     * decides whether the result is delivered.
     */
    private IModelCallback mCallback;

    AccompanyEditModel() {
    }

    public void setCallback(IModelCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Both codes go through the same mTaskHandler: 1 runs the filtering in the background, 2
     * delivers on the UI thread.
     */
    private final int MSG_REQUEST_DATA = 1;
    private final int MSG_RECEIVE_DATA = 2;

    private final ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int msg, Object[] param) {
            if (msg == MSG_REQUEST_DATA) {
                // Expects exactly the one edit-type argument posted by requestAccompanyEditData;
                // anything else ends the request with no callback.
                if (param == null || param.length != 1) {
                    return;
                }

                int editType = (int) param[0];
                List<AccompanyInfo> resultList = new ArrayList<>();
                long allSize = 0;
                // Type 3 reads host data and keeps non-null items whose beat type is not 2 and
                // status is 4; room membership is not checked here.
                if (editType == 3) {
                    SparseArray<AccompanyInfo> hostEditData = RecordController.getInstance().getEditAccompanyHostData();
                    if (!CollectionUtils.isEmpty(hostEditData)) {
                        for (int i = 0; i < hostEditData.size(); i++) {
                            AccompanyInfo accompanyInfo = hostEditData.valueAt(i);
                            if (accompanyInfo != null && 2 != accompanyInfo.getBeatType() && accompanyInfo.getStatus() == 4) {

                                // Every returned row starts unchecked, so the screen opens with
                                // nothing selected.
                                accompanyInfo.isChecked = false;
                                resultList.add(accompanyInfo);

                                // Example: kept items of 3 MB and 5 MB give allSize = 8 MB, passed
                                // on as totalSize.
                                allSize += accompanyInfo.getAllBeatFileSize();
                            }
                        }
                    }

                } else if (editType == 4) {
                    // Type 4 reads import data and keeps only negative beat ids; with no current
                    // room, no item is skipped for mic-sequence reasons.
                    List<AccompanyDownloadInfo> importEditDataList = RecordController.getInstance().getEditAccompanyImportData();
                    if (!CollectionUtils.isEmpty(importEditDataList)) {
                        RoomManager roomManager = RoomManager.currentNullableInstance();
                        for (AccompanyDownloadInfo accompanyInfo : importEditDataList) {
                            if (accompanyInfo != null && accompanyInfo.getBeatId() < 0) {
                                if (roomManager != null) {
                                    if (roomManager.getMembersAndMicSequenceManager().isBeatInMicSequence(accompanyInfo.getBeatId())
                                            || roomManager.getMembersAndMicSequenceManager().isBeatInDuetDeputyApply(accompanyInfo.getBeatId())) {
                                        // 只要不是在房间中正在选的乐谱，都可以编辑
                                        continue;
                                    }
                                }
                                accompanyInfo.isChecked = false;
                                resultList.add(accompanyInfo);

                                allSize += accompanyInfo.getAllBeatFileSize();
                            }
                        }
                    }

                } else {
                    // Any other type needs a positive beat id, download source 0 and a beat type
                    // other than 2.
                    SparseArray<AccompanyInfo> accompanyEditData = RecordController.getInstance().getEditAccompanyData();
                    if (!CollectionUtils.isEmpty(accompanyEditData)) {
                        RoomManager roomManager = RoomManager.currentNullableInstance();
                        for (int i = 0; i < accompanyEditData.size(); i++) {
                            AccompanyInfo accompanyInfo = accompanyEditData.valueAt(i);
                            if (accompanyInfo != null && accompanyInfo.getBeatId() > 0 && 0 == accompanyInfo.getDownloadSource() && 2 != accompanyInfo.getBeatType()) {
                                // An item passes when its status is 4 or it is a related beat; for
                                // example status 2 and not related is skipped, while status 2 and
                                // related is kept.
                                if (!(accompanyInfo.getStatus() == 4) && !accompanyInfo.isRelatedBeat()) {
                                    continue;
                                }

                                if (roomManager != null) {
                                    if (roomManager.getMembersAndMicSequenceManager().isBeatInMicSequence(accompanyInfo.getBeatId())) {
                                        // 只要不是在房间中正在选的乐谱，都可以编辑
                                        continue;
                                    }

                                    //改功能连麦副账号不能操作
                                    if (roomManager.getMembersAndMicSequenceManager().isBeatInDuetDeputyApply(accompanyInfo.getBeatId())) {
                                        // 只要不是在房间中正在选的乐谱，都可以编辑
                                        continue;
                                    }
                                }

                                accompanyInfo.isChecked = false;
                                resultList.add(accompanyInfo);

                                allSize += accompanyInfo.getAllBeatFileSize();
                            }
                        }
                    }
                }
                // Size goes first and list second, matching how MSG_RECEIVE_DATA unpacks param[0]
                // and param[1].
                new Task(MSG_RECEIVE_DATA, mTaskHandler, allSize, resultList).postToUI();


            } else if (msg == MSG_RECEIVE_DATA) {
                // Guards against a malformed post; the two-argument shape comes only from the
                // background branch above.
                if (param == null || param.length != 2) {
                    return;
                }
                long allSize = (long) param[0];
                List<AccompanyInfo> resultList = (List<AccompanyInfo>) param[1];

                // Local copy so the null check and the call use the same reference.
                IModelCallback callback = mCallback;
                if (callback != null) {
                    callback.requestAccompanyEditDataSuccess(allSize, resultList);

                }

            }
        }
    }

            ;

    @Override
    public void requestAccompanyEditData(int editType) {
        // The edit type is boxed into the task's parameters and unboxed with an int cast in the
        // background handler.
        new Task(MSG_REQUEST_DATA, mTaskHandler, editType).postToBackground();
    }
}
