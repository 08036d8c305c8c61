/*
 * Lays out the on-disk cache for the room host sound effects: a root folder with "users" and
 * "effect" subfolders, created when the generator is built. The Context constructor roots the
 * folders in the app cache dir, and the no-arg constructor roots them in
 * SDCardConfig.PRIVATE_APP_CACHE. The generate methods only compute File paths and never create
 * anything. A caller then uses checkFileAvailable to create a file before writing it, and
 * silenceClose to close its streams.
 */
package com.pelnoren.chunk.model.room.compere

import android.content.Context
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.utils.SDCardUtils
import java.io.Closeable
import java.io.File
import java.io.IOException

/**
 * desc   : 房间主持人音效缓存文件生成
 */
class RoomCompereBGSFileGenerator {

    private val _root: File
    private val _usersFolder: File
    private val _effectsFolder: File

    /**
     * Uses the folder name "mix2" under context.cacheDir, where the no-arg constructor uses "mix"
     * under the configured cache path, so the two constructors never share files.
     */
    constructor(context: Context) {
        _root = File(context.cacheDir, "mix2")
        checkFolderAvailable(_root)
        SDCardUtils.createNoMedia(_root)

        _usersFolder = File(_root, "users")
        checkFolderAvailable(_usersFolder)
        SDCardUtils.createNoMedia(_usersFolder)

        _effectsFolder = File(_root, "effect")
        checkFolderAvailable(_effectsFolder)
        SDCardUtils.createNoMedia(_effectsFolder)
    }

    /**
     * 构造函数中存在 IO 操作，不建议在主线程中构造对象
     */
    constructor() {
        _root = File(SDCardConfig.PRIVATE_APP_CACHE, "mix")
        checkFolderAvailable(_root)
        SDCardUtils.createNoMedia(_root)

        _usersFolder = File(_root, "users")
        checkFolderAvailable(_usersFolder)
        SDCardUtils.createNoMedia(_usersFolder)

        _effectsFolder = File(_root, "effect")
        checkFolderAvailable(_effectsFolder)
        SDCardUtils.createNoMedia(_effectsFolder)
    }

    /**
     * The file name is the bare user id, so user 42 maps to users/42; nothing is created on disk
     * here.
     */
    fun generateUserEffectsFile(userId: Int): File {
        return File(_usersFolder, userId.toString())
    }

    /**
     * Effect 7 with md5 "ab" gives effect/7_ab, and a null md5 gives effect/7_error, so every id
     * without an md5 shares one path.
     */
    fun generateEffectFile(effectId: Int, effectMd5: String?): File {
        return File(_effectsFolder, if (effectMd5 != null) "${effectId}_$effectMd5" else "${effectId}_error")
    }

    /**
     * A plain file sitting at the folder path is deleted before mkdirs, so the folder can be made.
     * The result is also false when the directory already existed, since mkdirs only reports a
     * creation.
     */
    private fun checkFolderAvailable(file: File?): Boolean {
        return file != null && if (file.exists() && !file.isDirectory) file.delete() && file.mkdirs() else file.mkdirs()
    }

    /**
     * An existing regular file is accepted as is. An existing directory fails, because
     * createNewFile on it returns false. For a missing file, its parent folders are made first,
     * then the file is created. Any IOException gives false.
     */
    internal fun checkFileAvailable(file: File?): Boolean {
        if (file != null) {
            if (file.exists()) {
                try {
                    if (file.isDirectory) {
                        if (!file.createNewFile()) {
                            return false
                        }
                    }
                } catch (e: IOException) {
                    return false
                }

            } else {
                val parent = file.parentFile
                try {
                    // With no parent, the file is created directly and success skips this block.
                    // With a parent, the block always runs, so a file that appears between the
                    // exists check and creation yields false.
                    if (parent != null || !file.createNewFile()) {
                        if (parent == null || !parent.exists() && !parent.mkdirs()) {
                            return false
                        }

                        if (!file.createNewFile()) {
                            return false
                        }
                    }
                } catch (e: IOException) {
                    return false
                }

            }

            return true
        }

        return false
    }

    /**
     * Null is ignored, and any exception from close is swallowed, so this is safe to call from
     * finally blocks.
     */
    internal fun silenceClose(c: Closeable?) {
        if (c != null) {
            try {
                c.close()
            } catch (ignore: Exception) {
            }

        }
    }
}
