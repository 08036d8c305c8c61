/*
 * Wraps a SQLiteDatabase and forwards transactions, SQL execution, queries, inserts, updates and
 * deletes to it. The only change is in endTransaction, which does nothing when no transaction is
 * open.
 */
package com.pelnoren.chunk.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteDatabaseDelegate {
    /**
     * Package-private so AbsDAOManager can close the wrapped database directly once no opens are
     * held.
     */
    final SQLiteDatabase mDatabase;

    /**
     * Package-private, so delegates are created only in this package, as AbsDAOManager does.
     */
    SQLiteDatabaseDelegate(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    public void beginTransaction() {
        this.mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        this.mDatabase.setTransactionSuccessful();
    }

    /**
     * Checks inTransaction first, so calling this with no open transaction on the current thread
     * does nothing.
     */
    public void endTransaction() {
        if (this.mDatabase.inTransaction()) {
            this.mDatabase.endTransaction();
        }
    }

    public void execSQL(String sql) throws SQLException {
        this.mDatabase.execSQL(sql);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return this.mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return this.mDatabase.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return this.mDatabase.insert(table, nullColumnHack, values);
    }

    /**
     * Throws on failure, where insert returns -1.
     */
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return this.mDatabase.insertOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return this.mDatabase.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return this.mDatabase.delete(table, whereClause, whereArgs);
    }
}
