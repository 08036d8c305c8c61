/*
 * Creates and versions the SQLite file behind the log: one events table of text data and integer
 * times, indexed by time.
 */
package app.log

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class LogDbHelper(logProvider: Context) : SQLiteOpenHelper(logProvider, "party.log.x", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, time INTEGER NOT NULL);")
        db.execSQL("CREATE INDEX IF NOT EXISTS time_idx ON events (time);")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops all stored events before the schema is recreated.
        db.execSQL("DROP TABLE IF EXISTS events")
        onCreate(db)
    }

    companion object
}
