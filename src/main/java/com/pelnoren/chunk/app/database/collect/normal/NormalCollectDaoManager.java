/*
 * Keeps, per user and per room, a count of how often the normal-room collect hint has been shown,
 * in the table that NormalCollectHintHelper creates from NormalCollectHintTables. Both public
 * methods follow the same sequence. They take the write lock from AbsDAOManager, open a writable
 * database, delete the user's rows older than the expiry timestamp, and then read or write counts
 * inside one transaction. Their finally blocks always end the transaction, close the database and
 * release the lock, in that order, whether or not an earlier step threw.
 */
package com.pelnoren.chunk.app.database.collect.normal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelnoren.chunk.app.database.AbsDAOManager;
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate;

import java.util.Locale;
import java.util.concurrent.locks.Lock;

/**
 * Description: 普通房收藏提示数据库管理类
 */
public final class NormalCollectDaoManager extends AbsDAOManager<NormalCollectHintHelper> {

    /**
     * The helper built here is handed to AbsDAOManager, and the lock, open, endTransaction and
     * close calls below all go through it.
     */
    public NormalCollectDaoManager(Context context) {
        super(new NormalCollectHintHelper(context));
    }

    /**
     * 查询收藏提示信息对应的展示次数，返回元组
     * <ul>
     * <li>0:全局收藏提示展示次数</li>
     * <li>1:对应房间收藏提示的展示次数</li>
     * </ul>
     *
     * @param userId          用户id
     * @param roomId          房间id
     * @param expireTimestamp 早于此时间的记录会被清除
     */
    public int[] queryVoiceChatRoomCollectHintShowTimes(int userId, String roomId, int expireTimestamp) {
        // Both counts start at 0, so a null database, an empty table or a missing room row yields
        // {0, 0}.
        int totalCount = 0;
        int roomCount = 0;
        Lock lock = null;
        SQLiteDatabaseDelegate db = null;
        try {
            // The write lock is taken even though this method mainly reads, because it also
            // deletes expired rows. Lock and db are assigned inside the try, so the finally sees
            // null for whichever step was never reached.
            lock = lockWrite();
            db = openWritableDatabase();
            if (db != null) {
                // userId and expireTimestamp are ints put straight into the SQL with %d;
                // Locale.ENGLISH keeps the digits ASCII. The two SELECTs bind their values as ?
                // arguments instead. Only this user's expired rows are removed.
                String deleteExpr = String.format(Locale.ENGLISH,
                        "DELETE FROM %1$s WHERE ([%2$s] = %3$d) AND ([%4$s] < %5$d)",
                        NormalCollectHintTables.TABLE_NAME, NormalCollectHintTables.FIELD_USER_ID, userId, NormalCollectHintTables.FIELD_TIMESTAMP, expireTimestamp);
                String sumExpr = String.format(Locale.ENGLISH,
                        "SELECT SUM(%2$s) FROM %1$s WHERE ([%3$s] = ?)",
                        NormalCollectHintTables.TABLE_NAME, NormalCollectHintTables.FIELD_HINT_COUNT, NormalCollectHintTables.FIELD_USER_ID);
                String queryExpr = String.format(Locale.ENGLISH,
                        "SELECT %2$s FROM %1$s WHERE ([%3$s] = ?) AND ([%4$s] = ?)",
                        NormalCollectHintTables.TABLE_NAME, NormalCollectHintTables.FIELD_HINT_COUNT, NormalCollectHintTables.FIELD_USER_ID, NormalCollectHintTables.FIELD_ROOM_ID);

                // The purge and both reads share one transaction, so the counts describe the table
                // as it stands after the purge.
                db.beginTransaction();
                // 清除过时无效的记录
                db.execSQL(deleteExpr);

                // 计算全局展示次数
                Cursor countCursor = db.rawQuery(sumExpr, new String[]{String.valueOf(userId)});
                if (countCursor != null) {
                    try {
                        // SUM with no GROUP BY always returns exactly one row, holding NULL when
                        // no rows match the user.
                        if (countCursor.getCount() > 0 && countCursor.moveToNext()) {
                            // Example: user 7 with rows room A = 2 and room B = 3 gives totalCount
                            // 5.
                            totalCount = countCursor.getInt(0);
                        }
                    } finally {
                        countCursor.close();
                    }
                }

                // 获取对应房间的收藏提示信息
                Cursor queryCursor = db.rawQuery(queryExpr, new String[]{String.valueOf(userId), roomId});
                if (queryCursor != null) {
                    try {
                        if (queryCursor.getCount() > 0 && queryCursor.moveToNext()) {
                            // For room A in the example above, roomCount is 2, so the method
                            // returns {5, 2}. If the pair had several rows, only the first one
                            // read is used.
                            roomCount = queryCursor.getInt(0);
                        }
                    } finally {
                        queryCursor.close();
                    }
                }
                // Reached only when the delete and both queries finished without throwing.
                db.setTransactionSuccessful();
            }
        } finally {
            // endTransaction receives db even when it is null. When it reports false, only the
            // per-room count is reset to 0; totalCount keeps the value already read.
            if (!endTransaction(db)) {
                roomCount = 0;
            }
            closeDatabase(db);
            // The lock is null only when lockWrite threw before returning.
            if (lock != null) {
                lock.unlock();
            }
        }
        // Index 0 is the user's total across all rooms, and index 1 is the count for roomId.
        int[] result = new int[2];
        result[0] = totalCount;
        result[1] = roomCount;
        return result;
    }

    /**
     * 记录该房间提示信息已展示，在该房间上累加1次并更新最新的展示日期
     *
     * @param userId    用户id
     * @param roomId    房间id
     */
    public void saveVoiceChatRoomCollectHintShown(int userId, String roomId, int timestamp, int expireTimestamp) {
        Lock lock = null;
        SQLiteDatabaseDelegate db = null;
        try {
            lock = lockWrite();
            db = openWritableDatabase();
            if (db != null) {
                // The purge runs before the lookup. If this room's row is older than
                // expireTimestamp, it is deleted first, and the insert below restarts the count at
                // 1.
                String deleteExpr = String.format(Locale.ENGLISH,
                        "DELETE FROM %1$s WHERE ([%2$s] = %3$d) AND ([%4$s] < %5$d)",
                        NormalCollectHintTables.TABLE_NAME, NormalCollectHintTables.FIELD_USER_ID, userId, NormalCollectHintTables.FIELD_TIMESTAMP, expireTimestamp);
                String queryExpr = String.format(Locale.ENGLISH,
                        "SELECT %2$s FROM %1$s WHERE ([%3$s] = ?) AND ([%4$s] = ?)",
                        NormalCollectHintTables.TABLE_NAME, NormalCollectHintTables.FIELD_HINT_COUNT, NormalCollectHintTables.FIELD_USER_ID, NormalCollectHintTables.FIELD_ROOM_ID);

                db.beginTransaction();
                // 清除过时无效的记录
                db.execSQL(deleteExpr);

                // hasRaw records whether a row for the user/room pair survived the purge, which
                // decides between update and insert.
                boolean hasRaw = false;
                int hintCount;

                // 获取对应房间的收藏提示信息
                Cursor queryCursor = db.rawQuery(queryExpr, new String[]{String.valueOf(userId), roomId});
                if (queryCursor != null) {
                    try {
                        if (queryCursor.getCount() > 0 && queryCursor.moveToNext()) {
                            hintCount = queryCursor.getInt(0);
                            hasRaw = true;

                            ContentValues cv = new ContentValues();
                            // Example: a stored count of 2 becomes 3, and the row's timestamp is
                            // replaced with the one passed in.
                            cv.put(NormalCollectHintTables.FIELD_HINT_COUNT, hintCount + 1);
                            cv.put(NormalCollectHintTables.FIELD_TIMESTAMP, timestamp);
                            // The WHERE clause matches every row of the pair, so any duplicate
                            // rows would all receive the same new count and timestamp.
                            db.update(NormalCollectHintTables.TABLE_NAME, cv,
                                    String.format(Locale.ENGLISH, "[%1$s] = ? AND [%2$s] = ?",
                                            NormalCollectHintTables.FIELD_USER_ID, NormalCollectHintTables.FIELD_ROOM_ID),
                                    new String[]{String.valueOf(userId), roomId});
                        }
                    } finally {
                        queryCursor.close();
                    }
                }

                // This branch covers both a null cursor and no matching row. The table declares no
                // unique constraint on the pair, so avoiding a second row depends on this
                // read-then-insert running under the write lock and transaction.
                if (!hasRaw) {
                    ContentValues cv = new ContentValues();
                    cv.put(NormalCollectHintTables.FIELD_USER_ID, userId);
                    cv.put(NormalCollectHintTables.FIELD_ROOM_ID, roomId);
                    cv.put(NormalCollectHintTables.FIELD_HINT_COUNT, 1);
                    cv.put(NormalCollectHintTables.FIELD_TIMESTAMP, timestamp);
                    db.insert(NormalCollectHintTables.TABLE_NAME, null, cv);
                }

                db.setTransactionSuccessful();
            }
        } finally {
            // The boolean from endTransaction is ignored here, so the caller is not told whether
            // the write stuck.
            endTransaction(db);
            closeDatabase(db);
            if (lock != null) {
                lock.unlock();
            }
        }
    }
}
