/*
 * Extends MessageManager with a local log file. On construction it builds a path named from the
 * current time inside a ypdl folder that sits beside the external cache directory, then creates
 * that folder and an empty file in it. After that it deletes the other empty .log files in the
 * same folder. createLogFile must run before cleanOldLogs, because the cleanup finds the folder
 * through logFile and skips that file; if no file was set, the cleanup does nothing.
 */
package app.logger

import android.content.Context
import app.device.AppInfoUtils
import app.device.SdkLog
import party.xlog.android.sdk.LogApi
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Chosen when LogApi.isWriteLocalLog is true. On construction it creates a timestamped log file
 * and removes empty log files beside it.
 */
internal class FileMessageManager(context: Context, dataApi: LogApi) :
    MessageManager(context, dataApi) {

    /**
     * Stays null when there is no external cache directory or when the file could not be created.
     */
    var logFile: File? = null

    /**
     * Only zero-length .log files other than the current log file are deleted; non-empty older logs
     * are kept.
     */
    private fun cleanOldLogs() {
        val target = this.logFile ?: return
        val dir = target.parentFile ?: return
        val files = dir.listFiles() ?: return
        for (log in files) {
            if (!AppInfoUtils.isSamePath(log, target)) {
                if (log.length() == 0L && log.name.endsWith(".log")) {
                    AppInfoUtils.deleteFile(log)
                }
            }
        }
    }

    private fun timestamp(): String {
        // The pattern yields 15 characters (date digits, an underscore, then time digits), so two
        // managers built in the same second get the same file name.
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        val localDate = Date()
        return sdf.format(localDate)
    }

    private fun createLogFile() {
        val context = this.context ?: return
        try {
            val timestamp = timestamp()

            val cacheName = "$timestamp.log"
            val file = context.getExternalCacheDir()
                ?.getParentFile()
                ?.let { File(it, File.separator + "ypdl" + File.separator) }?.let {
                    File(
                        it, cacheName
                    )
                }

            if (file != null) {
                this.logFile = file
            }

            val logFile = this.logFile
            // An existing file with that name is reused as it is, with no directory setup.
            if (logFile != null && !logFile.exists()) {
                val dir: File? = logFile.getParentFile()
                if (dir != null) {
                    if (dir.exists() == false) {
                        dir.mkdirs()
                    }
                    AppInfoUtils.createNoMediaDir(dir)
                }
                try {
                    logFile.createNewFile()
                } catch (e: IOException) {
                    this.logFile = null
                }
            }
        } catch (e: Exception) {
            SdkLog.logException(e)
        }
    }

    init {
        createLogFile()
        cleanOldLogs()
    }
}
