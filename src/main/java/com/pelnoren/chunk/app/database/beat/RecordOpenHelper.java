/*
 * Keeps the SQLite database that stores accompaniment and recording data, built and migrated
 * through ORMLite. On a fresh install onCreate builds one table per entity class in M_DB_CLASSES.
 * On an existing install onUpgrade steps through each version from the stored one up to the new
 * one, and each step either adds columns, moves data, deletes rows or rewrites stored paths. Most
 * column additions go through addColumn, which turns a failed ALTER TABLE into a false result and
 * reports duplicate-column failures on HostMusicInfo under the wrapper exception types at the end
 * of the class.
 */
package com.pelnoren.chunk.app.database.beat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.config.DatabaseConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.SQLSentenceHelper;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.HostMusicInfo;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Locale;

import party.xlog.android.sdk.LogApi;

/**
 * Description:录音数据及伴奏数据   DB Open Helper
 */

class RecordOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Entity classes that onCreate turns into tables, in this order. A new entity added here also
     * needs a createTableIfNotExists step in onUpgrade, as case 5 does, or upgraded installs will
     * not get its table.
     */
    private final static Class<?>[] M_DB_CLASSES = new Class<?>[]{AccompanyDownloadInfo.class, WorkInfo.class, HostMusicInfo.class};


    /**
     * Takes the database name and schema version from the RECORD entry of DatabaseConfig and
     * passes a null cursor factory, so SQLite's default cursors are used. Raising that version is
     * what makes onUpgrade run, so each bump needs a matching case below.
     */
    RecordOpenHelper() {
        super(PelnoRenApplication.getContext(), DatabaseConfig.DatabaseEnum.RECORD.getDatabaseName(), null,
                DatabaseConfig.DatabaseEnum.RECORD.getDatabaseVersion());
    }

    /**
     * Runs only when the database file does not exist yet, so upgraded installs never pass through
     * here.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Each class gets its own try block, so a failed createTable on one class is reported and
        // the remaining classes are still created.
        for (Class clazz : M_DB_CLASSES) {
            try {
                TableUtils.createTable(connectionSource, clazz);
                // Builds the DAO for the class through DaoManager right after its table exists.
                DaoManager.createDao(connectionSource, clazz);
            } catch (SQLException e) {
                BuglyManager.report(e);
            }
        }
    }

    /**
     * Migrates one version at a time, so an install that skipped several releases still runs every
     * step it missed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {


        // Logs the version pair at error level, so it shows up even when lower log levels are
        // filtered out.
        LogUtil.e("RecordOpenHelper db onUpgrade oldVersion=" + oldVersion + ",newVersion=" + newVersion);

        // Each pass i moves the schema from version i to i + 1. For example, oldVersion 5 and
        // newVersion 8 run cases 5, 6 and 7 in that order. Values with no matching case, such as
        // anything below 3, fall through the switch and change nothing.
        for (int i = oldVersion; i < newVersion; i++) {

            // Steps depend on the ones before them. Case 7 adds the same original-beat columns to
            // HostMusicInfo that case 6 added to AccompanyInfo, and case 24 reads columns that
            // cases 6, 14 and 18 created. New steps must go at the end, keyed by the version they
            // upgrade from.
            switch (i) {
                case 3:
                    // This step uses raw SQL passed straight to SQLSentenceHelper rather than the
                    // private addColumn. That means a duplicate-column failure here skips
                    // addColumn's catch and reporting.
                    String sql = "ALTER TABLE AccompanyInfo ADD COLUMN is_local_import text default 0";
                    SQLSentenceHelper.addColumn(sqLiteDatabase, sql);
                    break;
                case 4:
                    //录音界面数据迁移
                    RecordTransferHelper recordTransferHelper = new RecordTransferHelper();
                    // Hands the open database to RecordTransferHelper. The copying itself happens
                    // inside that helper.
                    recordTransferHelper.transferRecordData(sqLiteDatabase);
                    break;
                case 5:
                    // addColumn catches its own android SQLException, so this try only guards the
                    // ORMLite calls, which throw java.sql.SQLException.
                    try {
                        addColumn(sqLiteDatabase, "AccompanyInfo", "music_sequence", "TEXT", "0");
                        // createTableIfNotExists leaves a table alone if it already exists, so
                        // running this step against a database that already has these tables does
                        // not fail or wipe rows.
                        TableUtils.createTableIfNotExists(connectionSource, HostMusicInfo.class);
                        TableUtils.createTableIfNotExists(connectionSource, WorkInfo.class);
                    } catch (SQLException t) {
                        LogApi.ins().report(t);
                    }
                    break;
                case 6: {
                    addColumn(sqLiteDatabase, "AccompanyInfo", "originalBeatUrl", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "originalBeatFileCode", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "originalBeatFileSize", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "locOriginalAudio", "TEXT", "");
                    // A default of "0" becomes "default 0" in the generated ALTER TABLE, so
                    // existing rows read 0 instead of null.
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "isOriginal", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "originalVolume", "FLOAT", "0");
                }
                break;
                case 7: {
                    addColumn(sqLiteDatabase, "HostMusicInfo", "originalBeatUrl", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "originalBeatFileCode", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "originalBeatFileSize", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "locOriginalAudio", "TEXT", "");
                }
                break;
                case 8: {
                    addColumn(sqLiteDatabase, "AccompanyInfo", "operateTime", "TEXT", "0");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "singingTimes", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "operateTime", "TEXT", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "singingTimes", "INTEGER", "0");
                }
                break;
                case 9: {
                    addColumn(sqLiteDatabase, "AccompanyInfo", "serverCreateTime", "TEXT", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "serverCreateTime", "TEXT", "0");
                }
                break;
                case 10: {
                    // String.valueOf(5) gives the default "5", so every existing LocalWorkInfo row
                    // gets workType 5 when the column is added. workStatus below gets "0" the same
                    // way.
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "workType", "INTEGER", String.valueOf(5));
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "singStartTime", "INTEGER", "0");
                    // An empty default makes addColumn leave out the default clause, so existing
                    // rows hold null in this column.
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "singAccompanyType", "TEXT", "");
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "cover", "TEXT", "");
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "workStatus", "TEXT", String.valueOf(0));
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "updateTime", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "extra", "TEXT", "");
                }
                break;
                case 11: {
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "workSize", "INTEGER", "0");
                }
                break;
                case 12: {
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "titles", "TEXT", "");
                }
                break;
                case 13: {
                    addColumn(sqLiteDatabase, "AccompanyInfo", "feedTypes", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "isRelatedBeat", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "feedTypes", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "isRelatedBeat", "INTEGER", "0");
                }
                break;
                case 14: {
                    addColumn(sqLiteDatabase, "AccompanyInfo", "midiUrl", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "midiMd5", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "locMidi", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "midiUrl", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "midiMd5", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "locMidi", "TEXT", "");
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "isChorus", "INTEGER", "0");
                }
                break;
                case 15: {
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "appVersionCode", "TEXT", "0");
                }
                break;
                case 16: {
                    addColumn(sqLiteDatabase, "AccompanyInfo", "isMidi", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "isMidi", "INTEGER", "0");
                }
                break;
                case 17: {
                    addColumn(sqLiteDatabase, "AccompanyInfo", "downloadSource", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "isVip", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "downloadSource", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "isVip", "INTEGER", "0");
                }
                break;
                case 18: {
                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit320BeatUrl", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit320ZipMd5", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit320FileMd5", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit320FileSize", "INTEGER", "0");
                    // The 256 group adds only a zip checksum, while the 320 and 128 groups each
                    // add a URL, two checksums, a size and a file name.
                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit320beatFileName", "TEXT", "");

                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit256ZipMd5", "TEXT", "");

                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit128BeatUrl", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit128ZipMd5", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit128FileMd5", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit128FileSize", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "bit128beatFileName", "TEXT", "");
                }
                break;
                case 19: {
                    // Case 19 repeats case 18's bitrate columns for HostMusicInfo one version
                    // later. A database that reaches 19 from below therefore has them on both
                    // tables.
                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit320BeatUrl", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit320ZipMd5", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit320FileMd5", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit320FileSize", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit320beatFileName", "TEXT", "");


                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit256ZipMd5", "TEXT", "");

                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit128BeatUrl", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit128ZipMd5", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit128FileMd5", "TEXT", "");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit128FileSize", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "bit128beatFileName", "TEXT", "");
                }
                break;
                case 20:
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "voiceId", "INTEGER", "0");
                    break;
                case 21:
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "workTypeExt", "INTEGER", "0");
                    break;
                case 22:
                    addColumn(sqLiteDatabase, "HostMusicInfo", "partyRelationImportBeatId", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "hostRelationImportBeatId", "INTEGER", "0");

                    addColumn(sqLiteDatabase, "AccompanyInfo", "partyRelationImportBeatId", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "hostRelationImportBeatId", "INTEGER", "0");

                    // The default is empty, so this column is added with no default even though it
                    // is INTEGER, unlike the two IDs above that default to 0.
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "relationImportBeatId", "INTEGER", "");
                    break;
                case 23:
                    // Deletes every AccompanyInfo and HostMusicInfo row whose downloadState is
                    // anything other than 4. execSQL failures surface as the unchecked
                    // android.database.SQLException, which is caught and reported so the upgrade
                    // loop goes on.
                    try {
                        sqLiteDatabase.execSQL("DELETE FROM AccompanyInfo WHERE downloadState != 4");
                        sqLiteDatabase.execSQL("DELETE FROM HostMusicInfo WHERE downloadState != 4");
                    } catch (android.database.SQLException t) {
                        BuglyManager.report(t);
                    }
                    break;
                case 24: {
                    // The positional format specifiers put the table name first and the columns
                    // after it. The result here is SELECT beatId, beatFileName, kscFileName,
                    // locOriginalAudio, locMidi, bit320beatFileName, bit128beatFileName from
                    // AccompanyInfo. Cursor index 0 is beatId, and indexes 1 to 6 are the paths
                    // rewritten below.
                    String accompanyInfoSql = String.format(Locale.ENGLISH, "SELECT %2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s from %1$s;",
                            "AccompanyInfo", "beatId", "beatFileName", "kscFileName", "locOriginalAudio", "locMidi", "bit320beatFileName", "bit128beatFileName");
                    // The same cursor variable is reused for all three tables. Each query has its
                    // own finally block, so every cursor is closed before the next rawQuery
                    // replaces it.
                    Cursor mCursor = null;
                    try {
                        mCursor = sqLiteDatabase.rawQuery(accompanyInfoSql, new String[]{});
                        // The count check and moveToFirst guard together skip an empty table, so
                        // the do-while body never runs on a cursor with no current row.
                        if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                            String whereClause = String.format(Locale.ENGLISH, "%1$s=?", "beatId");
                            // A single ContentValues is reused for every row. The clear() at the
                            // top of each pass keeps one row's values from leaking into the next
                            // row's update.
                            ContentValues values = new ContentValues();
                            do {
                                values.clear();
                                // Each stored path is read and passed through
                                // SDCardConfig.process2_11_14PathUpgrade, and the returned value
                                // is written back to the same column.
                                values.put("beatFileName", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(1)));
                                values.put("kscFileName", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(2)));
                                values.put("locOriginalAudio", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(3)));
                                values.put("locMidi", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(4)));
                                values.put("bit320beatFileName", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(5)));
                                values.put("bit128beatFileName", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(6)));
                                // Rows are matched by beatId passed as a bound string argument.
                                // Every row sharing that beatId gets this row's rewritten values.
                                sqLiteDatabase.update("AccompanyInfo", values, whereClause, new String[]{mCursor.getString(0)});
                            } while (mCursor.moveToNext());
                        }
                    } finally {
                        if (mCursor != null) {
                            try {
                                mCursor.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // Same query and per-row rewrite as for AccompanyInfo, over the same seven
                    // columns of HostMusicInfo.
                    String hostMusicInfoSql = String.format(Locale.ENGLISH, "SELECT %2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s from %1$s;",
                            "HostMusicInfo", "beatId", "beatFileName", "kscFileName", "locOriginalAudio", "locMidi", "bit320beatFileName", "bit128beatFileName");
                    try {
                        mCursor = sqLiteDatabase.rawQuery(hostMusicInfoSql, new String[]{});
                        if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                            String whereClause = String.format(Locale.ENGLISH, "%1$s=?", "beatId");
                            ContentValues values = new ContentValues();
                            do {
                                values.clear();
                                values.put("beatFileName", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(1)));
                                values.put("kscFileName", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(2)));
                                values.put("locOriginalAudio", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(3)));
                                values.put("locMidi", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(4)));
                                values.put("bit320beatFileName", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(5)));
                                values.put("bit128beatFileName", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(6)));
                                sqLiteDatabase.update("HostMusicInfo", values, whereClause, new String[]{mCursor.getString(0)});
                            } while (mCursor.moveToNext());
                        }
                    } finally {
                        if (mCursor != null) {
                            try {
                                mCursor.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // LocalWorkInfo is keyed by id rather than beatId. Its rewritten columns are
                    // extra, filePath and cover, at cursor indexes 1 to 3.
                    String localWorkInfo = String.format(Locale.ENGLISH, "SELECT %2$s,%3$s,%4$s,%5$s from %1$s;",
                            "LocalWorkInfo", "id", "extra", "filePath", "cover");
                    try {
                        mCursor = sqLiteDatabase.rawQuery(localWorkInfo, new String[]{});
                        if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                            String whereClause = String.format(Locale.ENGLISH, "%1$s=?", "id");
                            ContentValues values = new ContentValues();
                            do {
                                values.clear();
                                values.put("extra", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(1)));
                                values.put("filePath", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(2)));
                                values.put("cover", SDCardConfig.process2_11_14PathUpgrade(mCursor.getString(3)));
                                // The update is keyed by the id read at index 0 and passes the id
                                // as a string argument.
                                sqLiteDatabase.update("LocalWorkInfo", values, whereClause, new String[]{mCursor.getString(0)});
                            } while (mCursor.moveToNext());
                        }
                    } finally {
                        if (mCursor != null) {
                            try {
                                mCursor.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                break;
                case 25: {
                    addColumn(sqLiteDatabase, "AccompanyInfo", "isDuet", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "isDuet", "INTEGER", "0");
                    // isDuet is added to all three tables in one step, each defaulting to 0.
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "isDuet", "INTEGER", "0");
                }
                break;
                case 26:
                    addColumn(sqLiteDatabase, "LocalWorkInfo", "branchRootId", "TEXT", "");
                    break;
                case 27:
                    // Adds the same three INTEGER columns, all defaulting to 0, to both beat
                    // tables.
                    addColumn(sqLiteDatabase, "HostMusicInfo", "half", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "deputy", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "HostMusicInfo", "preludeTime", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "half", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "deputy", "INTEGER", "0");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "preludeTime", "INTEGER", "0");
                    break;
                case 28:
                    // An empty default, so existing rows of both tables hold null in
                    // beatImportSource.
                    addColumn(sqLiteDatabase, "HostMusicInfo", "beatImportSource", "TEXT", "");
                    addColumn(sqLiteDatabase, "AccompanyInfo", "beatImportSource", "TEXT", "");
                    break;
            }

        }
    }

    /**
     * 增加列
     */
    private boolean addColumn(SQLiteDatabase sqLiteDatabase, String tableName, String columnName,
                              String columnType, String defaultValue) {
        // Builds and runs an ALTER TABLE ADD COLUMN statement. It returns true when
        // SQLSentenceHelper raises nothing and false when it throws android.database.SQLException.
        // The onUpgrade steps above ignore this result, so one failed column does not stop the
        // remaining steps.
        try {
            String sql;
            // TextUtils.isEmpty treats both null and "" as empty. For example, ("LocalWorkInfo",
            // "isChorus", "INTEGER", "0") gives "ALTER TABLE LocalWorkInfo ADD COLUMN isChorus
            // INTEGER default 0", and a "" default gives the same statement without the default
            // clause. The default is appended unquoted, so a text default such as "0" is written
            // as the bare literal 0.
            if (!TextUtils.isEmpty(defaultValue)) {
                sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType + " default " + defaultValue;
                SQLSentenceHelper.addColumn(sqLiteDatabase, sql);
            } else {
                sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
                SQLSentenceHelper.addColumn(sqLiteDatabase, sql);
            }
            return true;
        } catch (android.database.SQLException t) {
            String msg = t.getMessage();
            // The message is lowercased with a fixed locale before matching "duplicate column
            // name", so the match does not depend on the device language. A failure with a null
            // message, or any other kind of failure, is dropped without a report.
            if (msg != null && msg.toLowerCase(Locale.ENGLISH).contains("duplicate column name")) {
                //暂时统计一下几个列
                if (TextUtils.equals(tableName, "HostMusicInfo")) {
                    // Each of the five bit320 columns gets its own wrapper type, so the crash
                    // reporter can tell them apart. Any other HostMusicInfo column falls back to
                    // IIgnoreHostException.
                    if (TextUtils.equals(columnName, "bit320BeatUrl")) {
                        BuglyManager.report(new IIgnoreOfHostBit320BeatUrlException(t));
                    } else if (TextUtils.equals(columnName, "bit320ZipMd5")) {
                        BuglyManager.report(new IIgnoreOfHostBit320ZipMd5Exception(t));
                    } else if (TextUtils.equals(columnName, "bit320FileMd5")) {
                        BuglyManager.report(new IIgnoreOfHostBit320FileMd5Exception(t));
                    } else if (TextUtils.equals(columnName, "bit320FileSize")) {
                        BuglyManager.report(new IIgnoreOfHostBit320FileSizeException(t));
                    } else if (TextUtils.equals(columnName, "bit320beatFileName")) {
                        BuglyManager.report(new IIgnoreOfHostBit320beatFileNameException(t));
                    } else {
                        BuglyManager.report(new IIgnoreHostException(t));
                    }
                }
            }
            // Reached for every caught failure, reported or not.
            return false;
        }
    }

    /**
     * Each wrapper in this group only chains the original SQLException as its cause. The distinct
     * class name is what lets a report be filtered by column.
     */
    static class IIgnoreOfHostBit320BeatUrlException extends Exception {
        public IIgnoreOfHostBit320BeatUrlException(Throwable t) {
            super(t);
        }
    }

    static class IIgnoreOfHostBit320ZipMd5Exception extends Exception {
        public IIgnoreOfHostBit320ZipMd5Exception(Throwable t) {
            super(t);
        }
    }

    static class IIgnoreOfHostBit320FileMd5Exception extends Exception {
        public IIgnoreOfHostBit320FileMd5Exception(Throwable t) {
            super(t);
        }
    }

    static class IIgnoreOfHostBit320FileSizeException extends Exception {
        public IIgnoreOfHostBit320FileSizeException(Throwable t) {
            super(t);
        }
    }

    static class IIgnoreOfHostBit320beatFileNameException extends Exception {
        public IIgnoreOfHostBit320beatFileNameException(Throwable t) {
            super(t);
        }
    }

    /**
     * Catch-all wrapper for duplicate-column failures on HostMusicInfo columns outside the five
     * bit320 names above.
     */
    static class IIgnoreHostException extends Exception {
        public IIgnoreHostException(Throwable t) {
            super(t);
        }
    }
}
