/*
 * Copies a single file to a destination path and, optionally, deletes the source afterward. When a
 * callback is set, each call ends in exactly one onFileRenameSucceed or onFileRenameFailed.
 * renameTo runs its checks in a fixed order: the source must exist and not be a directory, any
 * existing destination is cleared, the parent directory is ensured, and an empty destination file
 * is created. Only after that does it run the optional pre-check, the copy through
 * SDCardUtils.copyFile, and the optional post-check. The first step that fails reports its code
 * from the companion object and stops the chain.
 */
package com.pelnoren.chunk.app.tools.file

import com.pelnoren.chunk.app.utils.SDCardUtils
import java.io.File
import java.io.IOException

class FileRename {

    private val mConditionChecker: FileRenameConditionChecker?
    private val mCallback: FileRenameCallback?

    interface FileRenameConditionChecker {
        fun onPreCheck(source: File, destination: File): Boolean
        fun onPostCheck(source: File, destination: File): Boolean
    }

    /**
     * Receives the outcome of renameTo. onFileRenameStarted fires only after the pre-check passes,
     * so failures in earlier steps arrive without a start event.
     */
    interface FileRenameCallback {
        fun onFileRenameStarted(source: File, destination: File)
        fun onFileRenameProgress(source: File, destination: File, increment: Long, progress: Long, max: Long)
        fun onFileRenameSucceed(source: File, destination: File)
        fun onFileRenameFailed(source: File, destination: File, errno: Int)
    }

    constructor(conditionChecker: FileRenameConditionChecker? = null, callback: FileRenameCallback? = null) {
        mConditionChecker = conditionChecker
        mCallback = callback
    }


    /**
     * Runs synchronously on the calling thread. With deleteSource false the source stays in place
     * and the call behaves as a copy. The result of source.delete() does not affect the reported
     * outcome.
     */
    fun renameTo(source: File, destination: File, deleteSource: Boolean = true) {
        if (!source.exists()) {
            mCallback?.onFileRenameFailed(source, destination, ERROR_SOURCE_NOT_EXISTS)
        } else if (source.isDirectory) {
            mCallback?.onFileRenameFailed(source, destination, ERROR_SOURCE_IS_DIRECTORY)
        } else if (destination.exists() && !destination.delete()) {
            mCallback?.onFileRenameFailed(source, destination, ERROR_DESTINATION_MULTIPLED)
        } else {
            val parent = destination.parentFile
            if (parent != null // 校验parent文件不成功并且无法创建parent路径时，直接认定失败
                    && (!parent.exists() || !parent.isDirectory)
                    && !parent.mkdirs()) {
                mCallback?.onFileRenameFailed(source, destination, ERROR_DESTINATION_PARENT_EXCEPTION)
            } else if (!(try { destination.createNewFile() } catch (e: IOException) { false })) {
                mCallback?.onFileRenameFailed(source, destination, ERROR_DESTINATION_CREATE_FAILED)
            } else if (mConditionChecker == null || mConditionChecker!!.onPreCheck(source, destination)) {
                mCallback?.onFileRenameStarted(source, destination)
                if (SDCardUtils.copyFile(source, destination)) {
                    if (mConditionChecker == null || mConditionChecker!!.onPostCheck(source, destination)) {
                        if (deleteSource) {
                            source.delete()
                        }
                        mCallback?.onFileRenameSucceed(source, destination)
                    } else {
                        mCallback?.onFileRenameFailed(source, destination, ERROR_POST_CONDITION_CHECK_FAILED)
                    }
                } else {
                    mCallback?.onFileRenameFailed(source, destination, ERROR_RENAME_FAILED)
                }
            } else {
                mCallback?.onFileRenameFailed(source, destination, ERROR_PRE_CONDITION_CHECK_FAILED)
            }
        }
    }

    companion object {
        const val ERROR_SOURCE_NOT_EXISTS:Int = 0x1
        const val ERROR_SOURCE_IS_DIRECTORY:Int = 0x1
        const val ERROR_DESTINATION_MULTIPLED:Int = 0x2
        const val ERROR_DESTINATION_PARENT_EXCEPTION:Int = 0x3
        const val ERROR_DESTINATION_CREATE_FAILED:Int = 0x3
        const val ERROR_PRE_CONDITION_CHECK_FAILED:Int = 0x3
        const val ERROR_RENAME_FAILED:Int = 0x3
        const val ERROR_POST_CONDITION_CHECK_FAILED:Int = 0x3
    }
}
