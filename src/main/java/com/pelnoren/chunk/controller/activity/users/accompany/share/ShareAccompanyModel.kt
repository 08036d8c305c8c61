/*
 * Builds the list of imported accompaniments that can be shared, keeps their total file size, and
 * hands both to the callback synchronously on the calling thread. Entries come from
 * RecordController's edit-import data and are filtered against the current room's mic queues when
 * a room exists.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.share

import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo
import com.pelnoren.chunk.model.accompany.RecordController

class ShareAccompanyModel : ShareAccompanyContract.IModel {
    private var mCallback: ShareAccompanyContract.IModel.IModelCallback? = null
    override fun setCallback(callback: ShareAccompanyContract.IModel.IModelCallback?) {
        this.mCallback = callback
    }

    override fun requestImportAccompany() {
        // 需要过滤是否是房间点的伴奏
        var totalSize = 0L
        var accompanyInfoList = mutableListOf<AccompanyDownloadInfo>()
        val editAccompanyImportData: MutableList<AccompanyDownloadInfo?>? =
            RecordController.getInstance().editAccompanyImportData
        // A null or empty source still ends in a callback, with a size of 0 and an empty list.
        if (!CollectionUtils.isEmpty(editAccompanyImportData)) {
            var roomManager = RoomManager.currentNullableInstance()
            editAccompanyImportData?.forEach {
                if (it != null) {
                    if (it.beatId < 0) {
                        // With no current room, every negative-id entry is kept. Inside a room, an
                        // entry is dropped if it is in the mic sequence or in a duet deputy
                        // application.
                        if (roomManager == null || (!roomManager.membersAndMicSequenceManager.isBeatInMicSequence(
                                it.beatId
                            ) && !roomManager.membersAndMicSequenceManager.isBeatInDuetDeputyApply(
                                it.beatId
                            ))
                        ) {
                            // Clears the selection flag on each entry before it is listed, so the
                            // list is reported with every item unchecked.
                            it.isChecked = false
                            accompanyInfoList.add(it)
                            // Example: two kept entries whose getAllBeatFileSize returns 300 and
                            // 500 give a totalSize of 800.
                            totalSize += it.getAllBeatFileSize()
                        }
                    }
                }
            }
        }
        // If no callback is set, the result is discarded silently.
        mCallback?.requestImportAccompanySuccess(totalSize, accompanyInfoList)
    }
}
