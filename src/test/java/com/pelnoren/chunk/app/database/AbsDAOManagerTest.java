package com.pelnoren.chunk.app.database;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A database still in use when its manager is destroyed closes once its user is done with it. */
@RunWith(RobolectricTestRunner.class)
public class AbsDAOManagerTest {

    @Test
    public void databaseOpenAtDestroyClosesWhenReturned() {
        Manager manager = new Manager(new Helper(RuntimeEnvironment.getApplication()));
        SQLiteDatabaseDelegate db = manager.openWritableDatabase();
        manager.destroy();
        manager.closeDatabase(db);
        assertFalse(db.mDatabase.isOpen());
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "abs_dao_manager_test.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static class Manager extends AbsDAOManager<Helper> {
        Manager(Helper helper) {
            super(helper);
        }
    }
}
