package com.pelnoren.chunk.controller.activity.users.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/** Settings > clear cache: the scan counts a cached file, and the fast clear deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CacheClearActivityTest {

    @Test
    public void fastClearDeletesTheScannedCache() throws Exception {
        // a phone with shared storage; the app's start after the permission step sets its folders
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        ((BaseApplication) RuntimeEnvironment.getApplication()).onInitializationAfterPermission();
        File cached = new File(SDCardConfig.FILE_CACHE_SHARE_IMAGE, "old.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }

        Intent intent = new Intent().putExtra("is", "1");
        CacheClearActivity activity = Robolectric.buildActivity(CacheClearActivity.class, intent).setup().get();
        View fastClear = activity.findViewById(R.id.cacheClearActivity_tv_fastClear);
        AppStart.waitFor(fastClear::isEnabled);
        assertTrue(fastClear.isEnabled());
        fastClear.performClick();
        AppStart.waitFor(() -> !cached.exists());

        assertFalse(cached.exists());
    }
}
