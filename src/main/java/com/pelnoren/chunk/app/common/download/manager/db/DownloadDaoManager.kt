/*
 * Stores download tasks as rows of the "tasks" table and maps them to DownloadTaskBean objects.
 * Every read goes through query, which runs a select built from querySqlFormTable and turns each
 * row into a bean with readTask. Each write (insert, modify, delete) opens a writable database,
 * takes the Lock returned by lockWrite and runs one transaction. In finally it then ends the
 * transaction, closes the database and unlocks. The singleton is built from
 * DownloadManager.getInstance()'s context, so that instance must exist before this object is first
 * used.
 */
package com.pelnoren.chunk.app.common.download.manager.db

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteFullException
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean.Status
import com.pelnoren.chunk.app.database.AbsDAOManager
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import party.xlog.android.sdk.LogApi
import java.util.HashMap
import java.util.concurrent.locks.Lock

object DownloadDaoManager : AbsDAOManager<DownloadHelper>(
        DownloadHelper(DownloadContext(DownloadManager.getInstance()!!.context))) {

    private val TAG = "DownloadDaoManager"

    /**
     * Wraps a SQLiteFullException, kept as the cause, so that disk-full failures in insert and
     * modify are reported under their own type.
     */
    class DownloadSQLiteFullException(e: Exception) : Exception("DownloadSQLiteFullException", e) {

    }

    /**
     * Finds the constant by a linear search over Status values; a stored code that matches none
     * gives UNKNOWN_ERROR.
     */
    fun intToStatus(value: Int): Status {
        for (tmp in Status.values()) {
            if (tmp.value == value) {
                return tmp
            }
        }
        return Status.UNKNOWN_ERROR
    }

    /**
     * Returns the stored or refreshed task, or null when no row could be written. Expired rows are
     * purged first, so a url that matched only an expired row gets a fresh insert.
     */
    fun insert(resId: String, url: String, path: String, name: String, priority: Int, status: Status, hash: String, expirationDuration: Long = 300000L, downloadType: String, downloadReason: String): DownloadTaskBean? {
        deleteExpirationTask()
        val time = TimeFormat.getServerTimeMillisByLocal()
        // Example: with time = 1,000,000 and the default 300000 ms, the row expires at 1,300,000.
        val expiration = time + expirationDuration
        val task = queryByUrl(url)
        // An existing task for this url keeps its id and other columns; only priority and
        // expiration change. If modify returns false, execution falls through and inserts another
        // row for the same url.
        if (task != null) {
            task.priority = priority
            task.expiration = expiration
            if (modify(task)) {
                return task
            }
        }
        val values = ContentValues()
        values.put("res_id", resId)
        values.put("url", url)
        values.put("time", time)
        values.put("status", status.value)
        values.put("path", path)
        values.put("name", name)
        values.put("priority", priority)
        values.put("hash", hash)
        values.put("support", 1)
        values.put("total", 0)
        values.put("progress", 0)
        values.put("expiration", expiration)
        values.put("download_type", downloadType)
        values.put("download_reason", downloadReason)
        values.put("ext", "")
        values.put("respCode", 0)

        // tranSuc ends true only when a database was opened, the insert returned an id above zero
        // and endTransaction did not report false; otherwise taskId may stay -1.
        var tranSuc: Boolean
        var taskId = -1
        var db: SQLiteDatabaseDelegate? = null
        var lockWrite: Lock? = null
        try {
            db = openWritableDatabase()
            if (db != null) {
                tranSuc = true
                lockWrite = lockWrite()

                db.beginTransaction()
                // insertOrThrow throws on failure instead of returning -1, so errors reach the
                // catch below.
                taskId = db.insertOrThrow("tasks", null, values).toInt()
                LogUtil.d("lo2", "下载任务创建taskId=$taskId")
                if (taskId > 0) {
                    db.setTransactionSuccessful()
                } else {
                    tranSuc = false
                }
            } else {
                tranSuc = false
            }
        } catch (e: Exception) {
            tranSuc = false
            // Only disk-full errors are reported, with the free internal memory size; any other
            // exception just makes the method return null.
            if (e is SQLiteFullException) {
                val sdAvail = SDCardUtils.getAvailableInternalMemorySize()
                val details = HashMap<String, Any?>()
                details["memorySize"] = sdAvail

                val fe1 = DownloadSQLiteFullException(e)
                BuglyManager.report(fe1)
                LogApi.ins().report(fe1, "RDE#FULL", details)
            }
        } finally {
            if (!endTransaction(db)) {
                tranSuc = false
            }
            closeDatabase(db)
            lockWrite?.unlock()
        }

        return if (tranSuc) {
            DownloadTaskBean(taskId, resId, time, url, name, path, status, priority, hash, (-1).toShort(), 0, 0, expiration, downloadType, downloadReason, "")
        } else null
    }

    fun queryById(id: Int): DownloadTaskBean? {
        // The Int id goes straight into the SQL; querySqlFormTable ends with a space, giving "...
        // from tasks where id=5".
        val res = query(querySqlFormTable + "where id=$id")
        return if (res != null && res.isNotEmpty()) {
            res[0]
        } else null
    }

    private fun queryByUrl(url: String): DownloadTaskBean? {
        // sqlEscapeString quotes the url and doubles any single quote inside it, so the literal
        // stays valid.
        val res = query(querySqlFormTable + "where url=" + DatabaseUtils.sqlEscapeString(url))
        return if (res != null && res.isNotEmpty()) {
            res[0]
        } else null
    }

    /**
     * Selects rows whose expiration is before the current server-adjusted time and returns their
     * ids as strings; a null or empty result gives an empty array.
     */
    private fun queryExpirationTask(): Array<String> {
        val res = query(querySqlFormTable + "where expiration<" + TimeFormat.getServerTimeMillisByLocal())
        return res.takeIf { res != null && res.isNotEmpty() }?.map { "" + it.id }?.toTypedArray() ?: arrayOf()
    }

    /**
     * No where clause is added, so every row of tasks comes back whatever its status; null means
     * the read failed.
     */
    fun queryUnfinishedTasks(): List<DownloadTaskBean>? {
        return query(querySqlFormTable)
    }

    /**
     * Returns null if no database opened or the query threw before the list was created. It
     * returns an empty list when no rows match, and one bean per row otherwise. Exceptions are
     * logged and swallowed.
     */
    private fun query(sql: String): List<DownloadTaskBean>? {
        var cursor: Cursor? = null
        var db: SQLiteDatabaseDelegate? = null
        var result: MutableList<DownloadTaskBean>? = null
        var lockRead: Lock? = null
        try {
            db = openReadableDatabase()
            if (db != null) {
                lockRead = lockRead()

                db.execSQL("PRAGMA synchronous = OFF;")
                db.beginTransaction()
                cursor = db.rawQuery(sql, null)

                if (cursor != null) {
                    result = ArrayList<DownloadTaskBean>()
                    if (cursor.count > 0 && cursor.moveToFirst()) {
                        // Reads exactly count rows starting from the first; the cursor is closed
                        // here after the loop, or in finally otherwise.
                        for (i in 0 until cursor.count) {
                            result.add(readTask(cursor))
                            cursor.moveToNext()
                        }
                        cursor.close()
                    }
                }

                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            LogUtil.d(TAG, e)
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }

            endTransaction(db)
            closeDatabase(db)
            lockRead?.unlock()
        }
        return result
    }

    /**
     * Reads by column position, so indexes 0 to 16 must follow the select order in
     * querySqlFormTable; adding or moving a column there means shifting these indexes.
     */
    private fun readTask(cursor: Cursor): DownloadTaskBean {
        val id = cursor.getInt(0)
        val resId = cursor.getString(1)
        val time = cursor.getLong(2)
        val url = cursor.getString(3)
        val name = cursor.getString(4)
        val path = cursor.getString(5)
        val status = intToStatus(cursor.getInt(6))
        val priority = cursor.getInt(7)
        val hash = cursor.getString(8)
        val support = cursor.getShort(9)
        val total = cursor.getLong(10)
        val progress = cursor.getLong(11)
        val expiration = cursor.getLong(12)
        val downloadType = cursor.getString(13)
        val downloadReason = cursor.getString(14)
        val downloadExt = cursor.getString(15)
        val statusCode = cursor.getInt(16)

        return DownloadTaskBean(id, resId, time, url, name, path, status, priority, hash, support, total, progress, expiration, downloadType, downloadReason, downloadExt, statusCode)
    }

    private fun deleteExpirationTask() {
        deleteByIds(queryExpirationTask())
    }

    fun deleteById(id: Int) {
        LogUtil.d("lo2", "下载任务清除taskId=$id")
        delete("id=?", arrayOf("" + id))
    }

    /**
     * Builds one IN clause: ["3","7"] gives "id in (3,7)" once the trailing comma is removed. An
     * empty array issues no delete at all.
     */
    private fun deleteByIds(ids: Array<String>) {
        if (ids.isNotEmpty()) {
            val builder = StringBuilder()
            builder.append("id in (")
            for (id in ids) {
                builder.append(id + ",")
            }
            builder.delete(builder.length - 1, builder.length)
            builder.append(")")
            delete(builder.toString(), null)
        }
    }

    fun deleteByUrl(url: String) {
        delete("url=?", arrayOf(url))
    }

    /**
     * Errors are logged and swallowed, including a null database reached through db!!, so callers
     * get no failure signal.
     */
    private fun delete(where: String?, whereArgs: Array<String>?) {
        var lockWrite: Lock? = null
        var db: SQLiteDatabaseDelegate? = null
        try {
            db = openWritableDatabase()
            lockWrite = lockWrite()

            db!!.beginTransaction()
            db.delete("tasks", where, whereArgs)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil.d(TAG, e)
        } finally {
            endTransaction(db)
            closeDatabase(db)
            lockWrite?.unlock()
        }
    }

    /**
     * 修改数据库信息
     *
     * @param taskBean
     * @return 修改过程中未发生异常时为 true
     */
    fun modify(taskBean: DownloadTaskBean): Boolean {
        // tranSuc becomes false only on an exception; an update that matches no row commits
        // nothing yet still returns true.
        var tranSuc = true
        var db: SQLiteDatabaseDelegate? = null
        var lockWrite: Lock? = null
        try {
            db = openWritableDatabase()
            if (db != null) {
                val values = ContentValues()
                values.put("res_id", taskBean.resId)
                values.put("url", taskBean.url)
                values.put("ext", taskBean.downloadExt)
                values.put("time", taskBean.timestamp)
                values.put("status", taskBean.status.value)
                values.put("path", taskBean.path)
                values.put("name", taskBean.fileName)
                values.put("priority", taskBean.priority)
                values.put("hash", taskBean.hash)
                values.put("support", taskBean.support)
                values.put("total", taskBean.total)
                values.put("progress", taskBean.progress)
                values.put("expiration", taskBean.expiration)
                values.put("download_type", taskBean.downloadType)
                values.put("download_reason", taskBean.downloadReason)
                values.put("respCode", taskBean.statusCode)

                lockWrite = lockWrite()
                db.beginTransaction()
                if (db.update("tasks", values, "id=?", arrayOf("" + taskBean.id)) > 0) {
                    db.setTransactionSuccessful()
                }
            }
        } catch (e: Exception) {
            // Disk-full errors are reported with the free internal memory size under
            // DownloadSQLiteFullException; any other exception is reported as it is.
            if (e is SQLiteFullException) {
                val sdAvail = SDCardUtils.getAvailableInternalMemorySize()
                val details = HashMap<String, Any>()
                details.put("memorySize", sdAvail)

                val fe1 = DownloadSQLiteFullException(e)
                BuglyManager.report(fe1)
                LogApi.ins().report(fe1, "RDE#FULL", details)
            } else {
                BuglyManager.report(e)
                LogApi.ins().report(e, "RDE")
            }

            tranSuc = false
        } finally {
            endTransaction(db)
            closeDatabase(db)
            lockWrite?.unlock()
        }
        return tranSuc
    }

    /**
     * Rebuilt on each access. The trailing space lets callers append "where ..." directly, and the
     * column order here sets the indexes that readTask uses.
     */
    private val querySqlFormTable: String
        get() {
            val builder = StringBuilder()
            builder.append("select ")
            builder.append("id,")
            builder.append("res_id,")
            builder.append("time,")
            builder.append("url,")
            builder.append("name,")
            builder.append("path,")
            builder.append("status,")
            builder.append("priority,")
            builder.append("hash,")
            builder.append("support,")
            builder.append("total,")
            builder.append("progress,")
            builder.append("expiration,")
            builder.append("download_type,")
            builder.append("download_reason,")
            builder.append(" ext, ")
            builder.append("respCode ")
            builder.append("from tasks ")
            return builder.toString()
        }
}
