package com.pelnoren.chunk.app.tools.v2.upload;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.model.CommonFileInfo;
import com.pelnoren.party.AppStart;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A chat room image goes up through Qiniu: the caller sees the transfer's progress, not only the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CommonUploadTest {

    @Test
    public void theTransfersProgressReachesTheCaller() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat.png");
        Files.write(image.toPath(), new byte[1024]);
        AppServerStandIn.answerNext("/v2/api/common/upload", Map.of("transactionId", "t1", "provider", "qiniu",
                "qiniu", List.of(Map.of("token", "tk", "fileName", image.getPath(), "key", "k1", "url", "u1"))));
        List<String> events = new ArrayList<>();

        new CommonUpload("chatRoom", List.of(new CommonFileInfo(image.getPath(), "md5", 1024)))
                .start(RuntimeEnvironment.getApplication(), V2AppLogs.LogsModule.VoiceRoom, new FileUploadCallback() {
                    @Override public void onProgress(float progress) { events.add("progress:" + (int) progress); }
                    @Override public void onComplete(UploadResultParamEntity paramEntity) { events.add("complete"); }
                    @Override public void onFailed() { events.add("failed"); }
                });
        AppStart.waitFor(() -> events.contains("complete") || events.contains("failed"));

        assertEquals(List.of("progress:100", "complete"), events);
    }
}
