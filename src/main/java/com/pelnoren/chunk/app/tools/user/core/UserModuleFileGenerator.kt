/*
 * Maps users to files inside a users folder under the app's internal files directory, with each
 * file named by the user's decimal id. generateUserFile builds the file for one id and creates it
 * if needed. generateLastUser scans the folder, picks the entry modified most recently and parses
 * its name back into an id.
 */
package com.pelnoren.chunk.app.tools.user.core

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * 用于判定文件结构是否合法
 */
class UserModuleFileGenerator(context: Context) {

    private val root: File

    init {
        root = File(context.filesDir, "users")
    }

    /**
     * 根据用户ID，生成该用户的用户信息缓存文件
     * @param userId 用户ID
     * @return [File]实例 or Null
     */
    fun generateUserFile(userId: Int): File? {
        // For id 42, this is filesDir/users/42.
        val result: File? = File(root, userId.toString())
        if (!checkFileAvailable(result)) return null
        return result
    }

    /**
     * 生成最后登陆的用户
     */
    fun generateLastUser(): Pair<Int, File>? {
        // listFiles returns null when the folder does not exist yet, for example before the first
        // file is generated.
        val fileSizes = root.listFiles()
        if (fileSizes == null || fileSizes.isEmpty())
            return null
        val files: MutableList<File> = ArrayList<File>()
        files.addAll(fileSizes)
        if (files.size > 1) {
            files.sortWith(object : Comparator<File> {
                override fun compare(lh: File, rh: File): Int {
                    // Returns 1 when rh is newer, so newer files sort first: if lh was modified at
                    // 100 and rh at 200, rh is placed ahead.
                    if (rh.lastModified() > lh.lastModified())
                        return 1
                    if (rh.lastModified() < lh.lastModified())
                        return -1
                    return 0
                }

            })
        }
        val file = files[0]
        // Each entry name must be a decimal id; otherwise toInt throws NumberFormatException, and
        // this method does not catch it.
        val userId = file.name.toInt()
        return Pair(userId, file)
    }

    private fun checkFolderAvailable(file: File?): Boolean {
        var availabled = false
        if (file != null) {
            if (file.exists() && !file.isDirectory) {
                // A plain file that occupies the path is deleted and replaced by a directory.
                if (file.delete() && file.mkdirs())
                    availabled = true
            } else
                availabled = file.mkdirs()
        }
        return availabled
    }

    /**
     * 确保文件可用
     * 否则自动建立文件
     * @param file
     * @return 文件是否可用
     */
    private fun checkFileAvailable(file: File?): Boolean {
        var availabled = false
        if (file != null)
            try {
                if (file.exists()) {
                    if (file.isDirectory) {  //如果存在的是文件夹，则尝试创建文件
                        // createNewFile returns false when the path already exists, so an existing
                        // directory gives false here.
                        if (!file.createNewFile())
                            return availabled
                    }
                } else {
                    val parent = file.parentFile
                    // When a parent exists, it is created if needed before the file; with no
                    // parent, the result depends only on the direct createNewFile attempt.
                    if (parent != null || !file.createNewFile()) {
                        if (parent != null) {
                            if (parent.exists() || parent.mkdirs()) {
                                if (!file.createNewFile())
                                    return availabled
                            } else {
                                return availabled
                            }
                        } else {
                            return availabled
                        }
                    }
                }
                // Reached when the path was already a file or a new file has just been created.
                availabled = true
            } catch (e: IOException) {
            }

        return availabled
    }
}
