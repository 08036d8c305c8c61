package com.pelnoren.chunk.app.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 资源配置库的打开类：库文件由资源配置下载部署，这里只按原样以只读方式打开，不建表也不升级。
 */
public class ResHelper extends SQLiteReadOnlyOpenHelper {
    private final ResContext mResContext;

    public ResHelper(ResContext context) {
        super(context, context.getType().getConfigFile().getName(), null, 1);
        mResContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The deployed file is opened read-only whatever schema version it carries; a missing file
     * fails in the base class.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        File file = mResContext.getDatabasePath(getDatabaseName());
        if (file == null || !file.exists()) {
            return super.getReadableDatabase();
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}
