/*
 * Shares one readable and one writable SQLiteDatabaseDelegate across callers, counts how many
 * opens of each are still held, and closes the database only when both counts are back to zero.
 * Subclasses pair each openReadableDatabase or openWritableDatabase with a closeDatabase call.
 * They can guard work with lockRead or lockWrite, which share one read-write lock. They finish
 * transactions through endTransaction, which catches SQLite errors and reports them instead of
 * throwing. Once destroy has run, both open methods return null.
 */
package com.pelnoren.chunk.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnoren.chunk.ExpandsKt;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.common.event.EventProxy;

import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import party.xlog.android.sdk.LogApi;

public abstract class AbsDAOManager<T extends SQLiteOpenHelper> {
    /**
     * Set once by destroy and never cleared; while true, both open methods return null.
     */
    private boolean isDestroyed;
    private SQLiteDatabaseDelegate mReadableDelegate;
    private final ReentrantReadWriteLock mRWLock = new ReentrantReadWriteLock();
    private T mHelper = null;
    private SQLiteDatabaseDelegate mWritableDelegate = null;
    /**
     * Each successful open adds one to the matching count, and closeDatabase takes one away only
     * from the count of the delegate it is given.
     */
    private int mWritableDelegateOpenCount = 0;
    private int mReadableDelegateOpenCount = 0;

    /**
     * Lets "no transaction" failures be reported under their own type. It keeps the original
     * exception's cause but replaces its message with a fixed one.
     */
    static class SQLiteNoTransactionException extends SQLiteException {
        public SQLiteNoTransactionException(SQLiteException e) {
            super("NoTransaction", e.getCause());
        }
    }

    public AbsDAOManager(T helper) {
        this.mHelper = helper;
    }

    /**
     * Looks for a sqlite_master row with this name whose CREATE text contains the column name
     * anywhere. For example, "id" also matches a table that only declares "user_id". Any Exception
     * makes it return false.
     */
    protected final boolean checkColumnExists(SQLiteDatabaseDelegate db, String tableName, String columnName) {
        boolean columnExists = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                columnExists = true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
        return columnExists;
    }

    /**
     * Hands back the lock already held, so the caller must unlock it. Many readers can hold it at
     * once, but never while a writer holds it.
     */
    protected final Lock lockRead() {
        ReentrantReadWriteLock.ReadLock result = this.mRWLock.readLock();
        result.lock();
        return result;
    }

    protected final Lock lockWrite() {
        Lock result = this.mRWLock.writeLock();
        result.lock();
        return result;
    }

    /**
     * Synchronized, so the null check, the lazy creation and the count increment happen as one
     * step. All callers get the same delegate.
     */
    protected final synchronized SQLiteDatabaseDelegate openReadableDatabase() {
        SQLiteDatabaseDelegate delegate;
        if (this.isDestroyed) {
            delegate = null;
        } else {
            if (this.mReadableDelegate == null) {
                this.mReadableDelegate = new SQLiteDatabaseDelegate(this.mHelper.getReadableDatabase());
            }
            this.mReadableDelegateOpenCount++;
            delegate = this.mReadableDelegate;
        }
        return delegate;
    }

    protected final synchronized SQLiteDatabaseDelegate openWritableDatabase() {
        SQLiteDatabaseDelegate delegate;
        if (this.isDestroyed) {
            delegate = null;
        } else {
            if (this.mWritableDelegate == null) {
                try {
                    this.mWritableDelegate = new SQLiteDatabaseDelegate(this.mHelper.getWritableDatabase());
                } catch (SQLiteDiskIOException e) {
                    if (ExpandsKt.isNoSpaceException(e)) {
                        LogApi.ins().report(e, "NoSpace");
                    }
                    return null;
                }
            }
            this.mWritableDelegateOpenCount++;
            delegate = this.mWritableDelegate;
        }
        return delegate;
    }

    /**
     * Ignores null. For example, two writable opens and one readable open give counts of 2 and 1,
     * and the database closes only on the third call. A delegate that matches neither field still
     * closes its database if both counts are already zero.
     */
    protected final synchronized void closeDatabase(SQLiteDatabaseDelegate db) {
        if (db != null) {
            if (db == this.mWritableDelegate) {
                this.mWritableDelegateOpenCount--;
            }
            if (db == this.mReadableDelegate) {
                this.mReadableDelegateOpenCount--;
            }
            if (this.mWritableDelegateOpenCount == 0 && this.mReadableDelegateOpenCount == 0) {
                // Closes the database of the delegate passed in. Clearing both fields makes the
                // next open wrap a fresh database from the helper.
                db.mDatabase.close();
                this.mWritableDelegate = null;
                this.mReadableDelegate = null;
            }
        }
    }

    /**
     * Drops the helper and any delegate no caller still holds, without closing the database; later
     * opens return null, but delegates already handed out stay usable and close through closeDatabase.
     */
    public synchronized void destroy() {
        if (!this.isDestroyed) {
            this.mHelper = null;
            if (this.mWritableDelegate != null && this.mWritableDelegateOpenCount == 0) {
                this.mWritableDelegate = null;
            }
            if (this.mReadableDelegate != null && this.mReadableDelegateOpenCount == 0) {
                this.mReadableDelegate = null;
            }
            this.isDestroyed = true;
        }
    }

    /**
     * Defaults to treating a full database as a no-space condition, which sends event 70.
     */
    protected final boolean endTransaction(SQLiteDatabaseDelegate delegate) {
        return endTransaction(delegate, true);
    }

    /**
     * Returns true only if the delegate's endTransaction completes. SQLiteFullException is a
     * subclass of SQLiteException, so it has to be caught first or the general handler would take
     * it.
     */
    protected final boolean endTransaction(SQLiteDatabaseDelegate delegate, boolean noSpace) {
        if (delegate == null) {
            return false;
        }
        boolean isSuccess = false;
        try {
            delegate.endTransaction();
            isSuccess = true;
        } catch (SQLiteFullException e) {
            if (noSpace) {
                EventProxy.notifyEvent(70);
            } else if (ExpandsKt.isNoSpaceException(e)) {
                LogApi.ins().report(e, "NoSpace");
            } else {
                BuglyManager.report(e);
            }
        } catch (SQLiteException e) {
            String msg = e.getMessage();
            // Lower-cases with Locale.ENGLISH so the match does not depend on the device locale.
            if (msg != null && msg.toLowerCase(Locale.ENGLISH).contains("no transaction")) {
                BuglyManager.report(new SQLiteNoTransactionException(e));
            } else {
                BuglyManager.report(e);
            }
        }
        return isSuccess;
    }
}
