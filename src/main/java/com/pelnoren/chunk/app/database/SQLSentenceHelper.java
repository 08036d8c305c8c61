/*
 * Builds SQLite statements as strings to create and drop indexes and to create tables, putting
 * names in square brackets. It also runs column-adding statements and ignores errors caused by a
 * column that already exists. On bad input the builders return an empty string instead of
 * throwing. The only exception is the two-dimensional createTableSqlStr, which returns null for a
 * null or empty array.
 */
package com.pelnoren.chunk.app.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelnoren.chunk.analysis.BuglyManager;

import java.util.Locale;

public class SQLSentenceHelper {
    /**
     * For example, "idx_a" gives "DROP INDEX IF EXISTS [idx_a] ;", and a null or empty name gives
     * "".
     */
    public static String createDropIndexSqlStr(String indexName) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(indexName)) {
            builder.append("DROP INDEX IF EXISTS [");
            builder.append(indexName);
            builder.append("] ;");
        }
        return builder.toString();
    }

    /**
     * For example, ("i1", "t", {"a","b"}, {"desc"}) gives "CREATE INDEX IF NOT EXISTS [i1] ON
     * [t]([a] DESC,[b]);".
     */
    public static String createIndexSqlStr(String indexName, String tableName, String[] columnNames, String[] options) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(indexName) && !TextUtils.isEmpty(tableName) && columnNames != null && columnNames.length > 0) {
            try {
                builder.append("CREATE");
                builder.append(" INDEX IF NOT EXISTS ");
                builder.append("[");
                builder.append(indexName);
                builder.append("] ");
                builder.append("ON");
                builder.append(" [");
                builder.append(tableName);
                builder.append("]");
                builder.append("(");
                for (int i = 0; i < columnNames.length; i++) {
                    if (i > 0) {
                        builder.append(",");
                    }
                    builder.append("[");
                    // The throw goes to the catch below, which clears the partly built text so the
                    // method returns "".
                    if (TextUtils.isEmpty(columnNames[i])) {
                        throw new SQLException(String.format(Locale.ENGLISH, "The Column Name Of Index %s is empty", indexName));
                    }
                    builder.append(columnNames[i]);
                    builder.append("]");
                    // Options are optional and can be shorter than the column list. Columns with
                    // no matching entry, or with an empty one, get no suffix.
                    if (options != null && i < options.length && !TextUtils.isEmpty(options[i])) {
                        builder.append(" ");
                        builder.append(options[i].toUpperCase(Locale.ENGLISH));
                    }
                }
                builder.append(");");
            } catch (SQLException e) {
                builder.delete(0, builder.length());
            }
        }
        return builder.toString();
    }

    /**
     * Takes element 0 of each row as the name and element 1 as the type. A row shorter than two
     * elements throws ArrayIndexOutOfBoundsException.
     */
    public static String createTableSqlStr(String tableName, String[][] ColumnInfos) {
        String[] columnNames;
        String[] columnTypes;
        if (ColumnInfos == null || ColumnInfos.length <= 0) {
            return null;
        }
        String[] namesBuffer = new String[ColumnInfos.length];
        String[] typesBuffer = new String[ColumnInfos.length];
        int i = 0;
        while (true) {
            columnNames = namesBuffer;
            columnTypes = typesBuffer;
            if (i >= ColumnInfos.length) {
                break;
            }
            namesBuffer = columnNames;
            namesBuffer[i] = ColumnInfos[i][0];
            typesBuffer = columnTypes;
            typesBuffer[i] = ColumnInfos[i][1];
            i++;
        }
        return createTableSqlStr(tableName, columnNames, columnTypes);
    }

    /**
     * For example, ("t", {"id","name"}, {"INTEGER","TEXT"}) gives "CREATE TABLE IF NOT
     * EXISTS[t](id INTEGER,name TEXT);". Column names are not bracketed. If the two arrays differ
     * in length, the result is "".
     */
    public static String createTableSqlStr(String tableName, String[] columnNames, String[] columnTypes) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(tableName) && columnNames != null && columnTypes != null && columnNames.length > 0 && columnNames.length == columnTypes.length) {
            builder.append("CREATE TABLE IF NOT EXISTS");
            builder.append("[");
            builder.append(tableName);
            builder.append("]");
            builder.append("(");
            for (int i = 0; i < columnNames.length; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(columnNames[i]);
                builder.append(" ");
                builder.append(columnTypes[i]);
            }
            builder.append(");");
        }
        return builder.toString();
    }

    /**
     * Runs sql and ignores a failure whose message starts with "duplicate column name", so the
     * same statement can run again without a report. Other SQLExceptions are reported and never
     * rethrown.
     */
    public static void addColumn(SQLiteDatabase db, String sql) {
        if (!TextUtils.isEmpty(sql)) {
            try {
                db.execSQL(sql);
            } catch (SQLException e) {
                String msg = e.getMessage();
                if (msg == null || !msg.startsWith("duplicate column name")) {
                    BuglyManager.report(e);
                }
            }
        }
    }

    /**
     * Does the same as the SQLiteDatabase overload, but runs sql through the delegate.
     */
    public static void addColumn(SQLiteDatabaseDelegate db, String sql) {
        if (!TextUtils.isEmpty(sql)) {
            try {
                db.execSQL(sql);
            } catch (SQLException e) {
                String msg = e.getMessage();
                if (msg == null || !msg.startsWith("duplicate column name")) {
                    BuglyManager.report(e);
                }
            }
        }
    }
}
