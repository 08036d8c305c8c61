package com.pelnoren.chunk.app.database.beat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.DatabaseConfig;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * The accompaniment library database. AccompanyLocalManager unpacks it, complete, from the app's
 * assets or an update into the databases folder, so nothing is created or upgraded here; the app
 * only reads it through DAOs and queries.
 */
class AccompanyOpenHelper extends OrmLiteSqliteOpenHelper {

    private AccompanyOpenHelper(Context context) {
        super(context, DatabaseConfig.DatabaseEnum.BEAT.getDatabaseName(), null,
                DatabaseConfig.DatabaseEnum.BEAT.getDatabaseVersion());
    }

    /**
     * A helper over the unpacked database, or null while there is none; a null context means the
     * application's.
     */
    static AccompanyOpenHelper getHelper(Context context) {
        Context base = context != null ? context : BaseApplication.getContext();
        if (base == null || !base.getDatabasePath(DatabaseConfig.DatabaseEnum.BEAT.getDatabaseName()).isFile()) {
            return null;
        }
        return new AccompanyOpenHelper(base.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
