/*
 * Builds the list of accompaniments that can be batch uploaded from the record controller's import
 * data and reports it, with their combined file size, through the callback. Each kept item has its
 * checked flag cleared so selection starts empty. The callback fires synchronously even when
 * nothing qualifies, with an empty list and a total of 0; if no callback was set, the result is
 * dropped.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload

import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.RecordController

class BatchSelectAccompanyModel : BatchSelectAccompanyContract.IModel {

    private var mCallback: BatchSelectAccompanyContract.IModel.IModelCallback? = null

    override fun setCallback(callback: BatchSelectAccompanyContract.IModel.IModelCallback) {
        mCallback = callback
    }

    override fun requestImportAccompany() {
        val list: MutableList<AccompanyInfo> = ArrayList()
        var totalSize: Long = 0
        val choiceList = RecordController.getInstance().getEditAccompanyImportData()
        if (!CollectionUtils.isEmpty(choiceList)) {
            val roomInfo = RoomManager.currentNullableInstance()
            choiceList?.forEach {
                // An item is kept only if it is non-null with a negative beatId and, when a room
                // is active, is neither in that room's mic sequence nor in a duet deputy
                // application. For example, beatId -5 with no current room is kept, while beatId 3
                // is always skipped.
                if (it != null && it.beatId < 0 &&
                    (roomInfo == null || !roomInfo.membersAndMicSequenceManager.isBeatInMicSequence(it.beatId)
                            && !roomInfo.membersAndMicSequenceManager.isBeatInDuetDeputyApply(it.beatId))
                ) {
                    it?.isChecked = false
                    list.add(it)
                    totalSize += it.allBeatFileSize
                }
            }
        }
        mCallback?.requestImportAccompanySuccess(totalSize, list)
    }
}
