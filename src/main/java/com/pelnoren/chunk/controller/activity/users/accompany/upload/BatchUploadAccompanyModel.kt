/*
 * Holds the state of one batch upload run: the pending list with its summed file size, and the
 * list of items that failed. saveUploadData replaces the pending set. Each finished item then
 * passes through removeUploadInfo, which shrinks the pending list and size and either files the
 * item as failed or deletes its import record.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload

import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.RecordController

class BatchUploadAccompanyModel : BatchUploadAccompanyContract.IModel {
    private var mUploadInfoList: MutableList<AccompanyInfo?>? = null
    private val mUploadFailedList: MutableList<AccompanyInfo?> = ArrayList<AccompanyInfo?>()
    private var mCallback: BatchUploadAccompanyContract.IModel.IModelCallback? = null

    /**
     * 待上传的伴奏总文件（伴奏原音轨+伴奏伴奏音轨）大小
     */
    private var mUploadTotalSize: Long = 0

    init {
        mUploadInfoList = ArrayList<AccompanyInfo?>()
    }

    override fun setCallback(callback: BatchUploadAccompanyContract.IModel.IModelCallback?) {
        this.mCallback = callback
    }

    /**
     * Replaces rather than appends; a null or empty input leaves an empty list and a total size of
     * 0.
     */
    override fun saveUploadData(accompanyInfoList: List<AccompanyInfo?>?) {
        this.mUploadInfoList!!.clear()
        mUploadTotalSize = 0

        if (null != accompanyInfoList && !accompanyInfoList.isEmpty()) {
            this.mUploadInfoList!!.addAll(accompanyInfoList)
            for (info in accompanyInfoList) {
                this.mUploadTotalSize += info!!.allBeatFileSize
            }
        }
    }

    /**
     * Returns the live list, not a copy, so items later removed by removeUploadInfo disappear for
     * whoever holds it.
     */
    override fun provideUploadAccompany(): MutableList<AccompanyInfo?>? {
        return this.mUploadInfoList
    }

    /**
     * The size is subtracted for both outcomes, so provideWaitUploadSize only counts items that
     * have not finished.
     */
    override fun removeUploadInfo(isSuccess: Boolean, info: AccompanyInfo) {
        this.mUploadInfoList!!.remove(info)
        this.mUploadTotalSize = this.mUploadTotalSize - info.allBeatFileSize
        if (!isSuccess) {

            //上传失败，记录失败的伴奏信息
            this.mUploadFailedList.add(info)
        } else {

            //上传成功，删除导入的伴奏信息
            info.setStatus(0)
            RecordController.getInstance().deleteImportBeatInfo(info)
        }
    }

    override fun provideUploadFailedAccompany(): MutableList<AccompanyInfo?>? {
        return this.mUploadFailedList
    }

    /**
     * Example: three items pending gives 2, and an empty list gives 0 rather than -1.
     */
    override fun provideWaitUploadCount(): Int {
        val size: Int = this.mUploadInfoList!!.size
        if (size > 0) {

            //去除正在上传中的数据
            return size - 1
        }
        return size
    }

    override fun provideWaitUploadSize(): Long {
        return this.mUploadTotalSize
    }

    override fun clearUploadFailedAccompany() {
        this.mUploadFailedList.clear()
    }
}
