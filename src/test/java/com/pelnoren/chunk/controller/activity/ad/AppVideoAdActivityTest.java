package com.pelnoren.chunk.controller.activity.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.pelnoren.chunk.model.ad.VideoAdEntity;
import com.pelnoren.chunk.model.ad.VideoAdModule;
import com.pelnoren.party.R;
import com.pelnoren.party.TestPelnoRenApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A downloaded video ad for an app: the screen shows the app's name and description while the video plays. */
@RunWith(RobolectricTestRunner.class)
public class AppVideoAdActivityTest {

    @Test
    public void showsTheAdvertisedApp() throws Exception {
        String server = TestPelnoRenApplication.serverUrl();
        VideoAdEntity ad = new VideoAdEntity(new JSONObject()
                .put("videoId", 3).put("appName", "Tiles").put("appDesc", "A puzzle")
                .put("videoUrl", server + "/ad/3.mp4").put("link", server + "/ad/3"));
        // the ad's video was downloaded before it is shown
        File video = new VideoAdModule().queryVideoAdVideoCacheFile(ad);
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        AppVideoAdActivity activity = Robolectric.buildActivity(AppVideoAdActivity.class,
                AppVideoAdActivity.buildIntent(RuntimeEnvironment.getApplication(), ad)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tiles", ((TextView) activity.findViewById(R.id.appVideoAdActivity_tv_appName)).getText().toString());
        assertEquals("A puzzle", ((TextView) activity.findViewById(R.id.appVideoAdActivity_tv_appDesc)).getText().toString());
    }
}
