package com.pelnoren.chunk.app.utils;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FileTypeUtilTest {

    @Test
    public void dataFileWithoutTablesFailsTheTableCheck() {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "empty.cof");
        SQLiteDatabase.openOrCreateDatabase(file, null).close();

        assertFalse(FileTypeUtil.isDataFile(context, file, Collections.singletonList("dress_items")));
    }
}
