/*
 * Base class for resource-type DAO managers that sorts database failures into full disk,
 * needs-writable and other cases, and logs each one differently; the resource type decides which
 * config gets flagged writable.
 */
package com.pelnoren.chunk.app.database

import com.pelnoren.chunk.isNeedDatabaseWritableException
import com.pelnoren.chunk.isNoSpaceException
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.utils.HelperUtils
import party.xlog.android.sdk.LogApi

abstract class AbsResDaoManager<T : SQLiteReadOnlyOpenHelper>(protected val type: ResConfManager.Internal.Type, helper: T) : AbsDAOManager<T>(helper) {

    protected fun handleOpenDBException(e: Exception) {
        when {
            isNoSpaceException(e) -> {
                LogApi.ins().report(e, "NoSpace")
            }
            e.isNeedDatabaseWritableException() -> {
                // 更新 sp
                HelperUtils.getHelperAppInstance().setResourceConfWritable()

                // 记录日志
                LogApi.ins().report(e, "sqliteNeedWriteable")

                // Flags this manager's own resource type config, on top of the app-wide flag set
                // above.
                type.setConfigFileWritable("isNeedDatabaseWritableException")
            }
            else -> {
                // Unwraps one level first, so when a cause exists the report shows that cause's
                // message.
                BuglyManager.report(IgnoreException(e.cause ?: e))
                LogApi.ins().report(e)
            }
        }
    }

    class IgnoreException(e: Throwable) : Exception(e.message, e.cause)
}
