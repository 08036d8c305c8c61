/*
 * Redirects databases opened through this wrapped Context into a "download" folder inside the
 * default database directory, and creates that folder when it is missing. Both
 * openOrCreateDatabase overloads open the file at the redirected path with CREATE_IF_NECESSARY and
 * NO_LOCALIZED_COLLATORS.
 */
package com.pelnoren.chunk.app.common.download.manager.db

import android.content.Context
import android.content.ContextWrapper
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import java.io.File

/**
 * Keeps the download database in a "download" sub folder of the default database directory.
 */
class DownloadContext(context: Context) : ContextWrapper(context) {

    /**
     * Example: if the default path is .../databases/x.db, this returns
     * .../databases/download/x.db.
     */
    override fun getDatabasePath(name: String): File {
        var dir = super.getDatabasePath(name).parentFile!!
        dir = File(dir.absolutePath, "download")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, name)
    }

    override fun openOrCreateDatabase(name: String, mode: Int, factory: SQLiteDatabase.CursorFactory?): SQLiteDatabase {
        return SQLiteDatabase.openDatabase(getDatabasePath(name).absolutePath, factory,
                SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.NO_LOCALIZED_COLLATORS)
    }

    override fun openOrCreateDatabase(name: String, mode: Int, factory: SQLiteDatabase.CursorFactory?, errorHandler: DatabaseErrorHandler?): SQLiteDatabase {
        return SQLiteDatabase.openDatabase(getDatabasePath(name).absolutePath, factory,
                SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.NO_LOCALIZED_COLLATORS)
    }
}
