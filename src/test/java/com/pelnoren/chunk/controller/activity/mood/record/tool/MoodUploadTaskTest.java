package com.pelnoren.chunk.controller.activity.mood.record.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueStyleGenerator;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.party.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishing a mood: the upload task asks the server for a transaction (POST /v2/api/feed with the
 * files' info), the cloud upload sends the cover and the video, and the feed is registered
 * (PUT /v2/api/feed); the publish ends with the success event and the uploaded video removed.
 */
@RunWith(RobolectricTestRunner.class)
public class MoodUploadTaskTest {

    @Test
    public void publishUploadsFilesAndRegistersTheFeed() throws Exception {
        File dir = BaseApplication.getContext().getCacheDir();
        File cover = write(new File(dir, "cover.jpg"));
        File video = write(new File(dir, "mood.mp4"));
        MoodMaterials materials = new MoodMaterials.Builder(1, "script", 1, 720, 720, true, true, "",
                0, 10000, 0, 10000, 0, 0, 0, 0, 0, 0, 0, "", "", 50, 50, 0, 0, 0, 10000).build();
        // the edit screen gives the subtitles their first palette color
        materials.setDialogueColor(new MoodDialogueStyleGenerator().generateColors2().get(0));
        final List<Integer> events = new ArrayList<>();
        EventObserver observer = (sender, eventId, args) -> events.add(eventId);
        EventProxy.addEventListener(observer, 61, 62);

        new MoodUploadTask(1, materials, "", video, cover, null, null, null, "").execute();
        AppStart.waitFor(() -> !events.isEmpty());
        EventProxy.removeEventListener(observer);

        assertEquals("success event", List.of(61), events);
        assertFalse(V2MoodUploadManger.ins().isUpload());
    }

    private static File write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }
}
