package com.pelnoren.chunk.controller.activity.users.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.users.setting.UserProfileSettingActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Me > settings > clear cache: the scan counts a file of the app's cache folder, and the fast clear deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CacheClearActivityTest {

    @Test
    public void fastClearDeletesTheScannedCache() throws Exception {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        // 400 KB in the app's cache folder (Android/data/<package>/cache)
        File cached = new File(SDCardConfig.FILE_CACHE, "old.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[400 * 1024]);
        }

        home.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> home.findViewById(R.id.myProfileHeadIvTitleSetting) != null);
        home.findViewById(R.id.myProfileHeadIvTitleSetting).performClick();
        AppStart.nextScreen(UserProfileSettingActivity.class).get().findViewById(R.id.cacheClearLayout).performClick();
        CacheClearActivity cache = AppStart.nextScreen(CacheClearActivity.class).get();
        TextView size = cache.findViewById(R.id.cacheClearActivity_tv_fastClearSize);
        View fastClear = cache.findViewById(R.id.cacheClearActivity_tv_fastClear);
        AppStart.waitFor(fastClear::isEnabled);
        assertEquals("400K", size.getText().toString());

        fastClear.performClick();
        AppStart.waitFor(() -> !cached.exists() && fastClear.isEnabled());
        assertFalse(cached.exists());
        assertEquals("0K", size.getText().toString());
    }
}
