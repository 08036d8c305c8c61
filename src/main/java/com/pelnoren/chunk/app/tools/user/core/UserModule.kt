/*
 * Saves a UserModuleEntity as one line of JSON in a per-user file that UserModuleFileGenerator
 * supplies. It reads the record back either by user id or for whichever user file was modified
 * most recently. Every I/O or JSON failure is swallowed, so a save can silently do nothing and a
 * read returns null.
 */
package com.pelnoren.chunk.app.tools.user.core

import android.content.Context
import org.json.JSONObject
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileReader
import java.io.FileWriter

/**
 * 用户信息中心
 */
class UserModule(context: Context) {
    private val fileGenerator: UserModuleFileGenerator = UserModuleFileGenerator(context)

    /**
     * 保存用户信息
     * @param user [UserModuleEntity]
     */
    fun saveUserInformation(user: UserModuleEntity) {
        var writer: FileWriter? = null
        // generateUserFile creates the file when it is missing and returns null only when it
        // cannot do so.
        val userFile: File? = fileGenerator.generateUserFile(user.userId)
        if (userFile != null && userFile.exists()) {
            try {
                // FileWriter without append truncates the file, so each save replaces the whole
                // previous record.
                writer = FileWriter(userFile)
                writer.write(user.toJsonObject().toString())
                writer.flush()
                writer.silenceClose()
            } catch (e: Exception) {
            } finally {
                // Also closes the writer when an exception was thrown; silenceClose ignores a null
                // writer and any error from close.
                writer.silenceClose()
            }
        }
    }

    /**
     * 获取用户信息
     * @param userId
     */
    fun readUserInformation(userId: Int): UserModuleEntity? {
        // For an id with no file yet, this creates an empty file; parsing empty text throws, so
        // the result is null.
        return readUserInformation(userId, fileGenerator.generateUserFile(userId))
    }

    /**
     * 离线的时候最近一次登录的
     * 因为可能会有多个账号
     * @return [UserModuleEntity] OR NULL
     */
    fun readLastUserInformation(): UserModuleEntity? {
        val userNodeInfo: Pair<Int, File>? = fileGenerator.generateLastUser()
        if (userNodeInfo != null)
            return readUserInformation(userNodeInfo.first, userNodeInfo.second)
        return null
    }

    /**
     * 通过默认文件读取
     * @param userFile 文件对象
     * @return 如果可以读取则返回实体类，否则返回null
     */
    private fun readUserInformation(userId: Int, userFile: File?): UserModuleEntity? {
        var reader: BufferedReader? = null
        var user: UserModuleEntity? = null
        if (userFile != null && userFile.exists())
            try {
                reader = BufferedReader(FileReader(userFile))
                val content = StringBuilder()
                while (true)
                    // readLine drops the line breaks and returns null at end of stream, where the
                    // elvis break ends the loop.
                    content.append(reader.readLine() ?: break)
                reader.silenceClose()
                // The id comes from the caller or from the file name, because the JSON does not
                // hold it.
                user = UserModuleEntity(userId, JSONObject(content.toString()))
            } catch (e: Exception) {
            } finally {
                reader.silenceClose()
            }
        return user
    }

    /**
     * 关闭流并忽略异常
     */
    private fun Closeable?.silenceClose() {
        if (this != null) {
            try {
                close()
            } catch (e: Exception) {
            }
        }
    }

}
