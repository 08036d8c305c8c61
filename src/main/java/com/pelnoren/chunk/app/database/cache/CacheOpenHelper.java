/*
 * Manages the app's cache database through OrmLite with one shared helper instance, created on
 * demand. On a fresh install, onCreate builds a table and DAO for each class in mDbClasses. When
 * the stored version is older, onUpgrade walks it forward one version at a time and runs the step
 * written for each source version, so a device several versions behind replays every intermediate
 * step in order. Each step catches and logs its own errors, so one failed step does not stop the
 * later ones.
 */
package com.pelnoren.chunk.app.database.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.app.config.DatabaseConfig;
import com.pelnoren.chunk.app.database.cache.localcache.LocalCacheToken;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.mood.VideoGiftResEntity;
import com.pelnoren.chunk.model.notice.NoticeDetailsInfo;
import com.pelnoren.chunk.model.room.RecentlyRoomInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CacheOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Entity classes whose tables onCreate builds. An existing database gets a new table only
     * through an onUpgrade step, as updateV6ToV7 and updateV9ToV10 do.
     */
    private static final Class<?>[] mDbClasses = {
            LocalCacheToken.class,
            NoticeDetailsInfo.class,
            RecentlyRoomInfo.class,
            VideoGiftResEntity.class,
    };

    private static CacheOpenHelper helper;

    public static CacheOpenHelper getHelper() {
        return getHelper(PelnoRenApplication.getContext());
    }

    /**
     * Reuses the cached instance while it is open and builds a new one when it is null or closed.
     * The context argument is not read, because the constructor always takes the application
     * context.
     */
    public static CacheOpenHelper getHelper(Context context) {
        if (null == helper || !helper.isOpen()) {
            helper = new CacheOpenHelper();
        }
        return helper;
    }

    public CacheOpenHelper() {
        // The name and version come from the CACHE entry of DatabaseConfig, and raising that
        // version is what makes onUpgrade run on existing installs.
        super(PelnoRenApplication.getContext(), DatabaseConfig.DatabaseEnum.CACHE.getDatabaseName(), null, DatabaseConfig.DatabaseEnum.CACHE.getDatabaseVersion());
    }


    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        // A class that fails is logged and skipped, so the remaining tables are still created.
        for (Class<?> dbClass : mDbClasses) {
            try {
                TableUtils.createTable(connectionSource, dbClass);
                DaoManager.createDao(connectionSource, dbClass);
            } catch (SQLException e) {
                LogUtil.e(e);
            }
        }
    }


    //缓存 db 版本逻辑

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        LogUtil.e("db onUpgrade oldVersion=" + oldVersion + ",newVersion=" + newVersion);

        // currentVersion is the version being upgraded from, so case 2 runs the 2-to-3 step.
        // Example: oldVersion 5 and newVersion 8 runs cases 5, 6 and 7, that is updateV5ToV6,
        // updateV6ToV7 and updateV7ToV8. Versions without a case, such as 3, pass through
        // unchanged.
        for (int currentVersion = oldVersion; currentVersion < newVersion; currentVersion++) {
            switch (currentVersion) {
                case 2:
                    updateV2ToV3();
                    break;
                case 4:
                    updateV4ToV5(database);
                    break;
                case 5:
                    updateV5ToV6(database);
                    break;
                case 6:
                    updateV6ToV7();
                    break;
                case 7:
                    updateV7ToV8();
                    break;
                case 8:
                    updateV8ToV9();
                    break;
                case 9:
                    updateV9ToV10(database);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateV9ToV10(SQLiteDatabase database) {
        try {
            // Dropping a table that does not exist throws, and the catch only logs it, so the
            // VideoGiftResEntity table below is still created.
            database.execSQL("drop table BeatBubbleEntity");

        } catch (Exception e) {
            LogUtil.e(e);
        }

        try {
            TableUtils.createTable(connectionSource, VideoGiftResEntity.class);
            DaoManager.createDao(connectionSource, VideoGiftResEntity.class);

        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    private void updateV8ToV9() {
    }

    private void updateV7ToV8() {
        try {

            Dao<RecentlyRoomInfo, ?> recentlyRoomInfoDao = getDao(RecentlyRoomInfo.class);
            // The DEFAULT clause gives existing rows 'normal' in the new type column. If the
            // column already exists, the ALTER throws and the error is only logged.
            recentlyRoomInfoDao.executeRaw("ALTER TABLE 'RecentlyRoomInfo' ADD type TEXT  DEFAULT 'normal';");

        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    private void updateV6ToV7() {
        try {
            TableUtils.createTable(connectionSource, RecentlyRoomInfo.class);
            DaoManager.createDao(connectionSource, RecentlyRoomInfo.class);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    private void updateV5ToV6(SQLiteDatabase database) {
        try {
            database.execSQL("drop table cache_playback");

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    /**
     * A null where clause deletes every row of cache_rooms_list but keeps the table.
     */
    private void updateV4ToV5(SQLiteDatabase database) {
        try {
            //清除房列表缓存
            database.delete("cache_rooms_list", null, null);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void updateV2ToV3() {
        try {
            Dao<NoticeDetailsInfo, ?> officialNoticeDao = getDao(NoticeDetailsInfo.class);
            // The columns are added in order, so if one ALTER throws, the ones after it are
            // skipped. Existing notices get '1' for isReceived and empty strings for the other two
            // columns.
            officialNoticeDao.executeRaw("ALTER TABLE 'cache_OfficialNotice' ADD isReceived TEXT  DEFAULT '1';");
            officialNoticeDao.executeRaw("ALTER TABLE 'cache_OfficialNotice' ADD micTaskType TEXT  DEFAULT '';");
            officialNoticeDao.executeRaw("ALTER TABLE 'cache_OfficialNotice' ADD detailId TEXT  DEFAULT '';");


        } catch (SQLException e) {
            LogUtil.e(e);
        }

    }


}
