/*
 * Makes an SQLiteOpenHelper read-only: it opens only a database file that already exists and
 * refuses every writable open. Subclasses still provide the usual helper callbacks.
 */
package com.pelnoren.chunk.app.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public abstract class SQLiteReadOnlyOpenHelper extends SQLiteOpenHelper {
    private final Context mContext;

    public SQLiteReadOnlyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        this.mContext = context;
    }

    public SQLiteReadOnlyOpenHelper(Context context, String name, int version, SQLiteDatabase.OpenParams openParams) {
        super(context, name, version, openParams);
        this.mContext = context;
    }

    public SQLiteReadOnlyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
    }

    /**
     * Returns null when the helper has no database name, when there is no context, or when the
     * resolved file does not exist.
     */
    private File getDatabaseFile() {
        File result;
        String path = getDatabaseName();
        if (path == null || this.mContext == null || (result = this.mContext.getDatabasePath(path)) == null || !result.exists()) {
            return null;
        }
        return result;
    }

    /**
     * Throws DbFileLoseException instead of letting SQLiteOpenHelper create a new, empty database
     * when the file is missing.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        File file = getDatabaseFile();
        if (file == null) {
            throw new DbFileLoseException();
        }
        return super.getReadableDatabase();
    }

    /**
     * Always throws. AbsDAOManager.openWritableDatabase catches only SQLiteDiskIOException, so
     * this OnlyReadException reaches its caller.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        throw new OnlyReadException();
    }

    static class DbFileLoseException extends SQLException {
        public DbFileLoseException() {
            super("Data Base File Lose");
        }
    }

    static class OnlyReadException extends SQLException {
        public OnlyReadException() {
            super("Data Base Only Read");
        }
    }
}
