package com.pelnoren.chunk.pay.google;

import android.database.sqlite.SQLiteDatabase;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The database of Google payment records (InternalPayRecordInfo), kept until each purchase is
 * consumed and reported to our server.
 */
final class InternalPayOpenHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "internal_pay.db";
    private static final int DATABASE_VERSION = 1;

    InternalPayOpenHelper() {
        super(BaseApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, InternalPayRecordInfo.class);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
