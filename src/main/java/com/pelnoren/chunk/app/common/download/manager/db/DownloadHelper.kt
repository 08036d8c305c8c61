/*
 * Defines the SQLite schema for a single download task table and keeps it current on open.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version is
 * below DATABASE_VER. Both build their SQL from the companion's column-name constants.
 */
package com.pelnoren.chunk.app.common.download.manager.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.pelnoren.chunk.app.database.SQLSentenceHelper

class DownloadHelper(context: DownloadContext) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VER) {
    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            // Creates the full current schema, including the response-code column, so a new
            // database at version 2 needs no upgrade steps; IF NOT EXISTS makes a repeat call a
            // no-op.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + ID + " integer PRIMARY KEY AUTOINCREMENT,"
                    + RES_ID + " varchar (64),"
                    + URL + " varchar (64),"
                    + PATH + " varchar(64),"
                    + FILENAME + " varchar(64),"
                    + STATUS + " integer,"
                    + TIMESTAMP + " timestamp,"
                    + PRIORITY + " integer,"
                    + HASH + " varchar(64),"
                    + SUPPORT + " short,"
                    + TOTAL + " integer,"
                    + PROGRESS + " integer,"
                    + EXPIRATION + " integer,"
                    + DOWNLOAD_TYPE + " varchar(64),"
                    + DOWNLOAD_REASON + " varchar(64),"
                    + DOWNLOAD_EXT + " text,"
                    + DOWNLOAD_RESPONSE_CODE + " integer)")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Apply each schema step between the stored and the current version
        for (i in oldVersion until newVersion) {
            // Each loop value is the version being left, so going from 1 to 2 runs only i = 1;
            // versions without a branch add nothing.
            when (i) {
                // NOT NULL DEFAULT 0 gives rows that already exist a response code of 0.
                1 -> SQLSentenceHelper.addColumn(db, "ALTER TABLE $TABLE_NAME ADD COLUMN $DOWNLOAD_RESPONSE_CODE INTEGER NOT NULL DEFAULT 0")
            }
        }
    }

    companion object {
        const val DATABASE_NAME = "download"
        /**
         * Raising this requires a new when branch for the previous version and a matching column
         * in onCreate.
         */
        const val DATABASE_VER = 2
        const val TABLE_NAME = "tasks"
        const val ID = "id"

        const val RES_ID = "res_id"

        const val URL = "url"

        const val PATH = "path"

        /**
         * The FILENAME constant maps to the column "name".
         */
        const val FILENAME = "name"

        const val STATUS = "status"

        const val TIMESTAMP = "time"

        const val PRIORITY = "priority"

        const val HASH = "hash"

        const val SUPPORT = "support"

        const val TOTAL = "total"

        const val PROGRESS = "progress"

        const val EXPIRATION = "expiration"

        const val DOWNLOAD_TYPE = "download_type"

        const val DOWNLOAD_REASON = "download_reason"

        const val DOWNLOAD_EXT = "ext"

        const val DOWNLOAD_RESPONSE_CODE = "respCode"
    }
}
