package com.pelnoren.chunk.app.common.download.manager.task;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.common.download.manager.AbsDownloadService;
import com.pelnoren.chunk.app.common.download.manager.DownloadManager;
import com.pelnoren.chunk.app.common.download.manager.observer.DownloadObserver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A download that cannot even open its target file ends as an error instead of staying running. */
@RunWith(RobolectricTestRunner.class)
public class RealTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        DownloadManager.instance = null;
    }

    @Test
    public void downloadWhoseFileCannotBeMadeReportsError() throws Exception {
        DownloadManager.init(RuntimeEnvironment.getApplication());
        // the target's folder is a plain file, so the target file cannot be created
        File plainFile = folder.newFile("plain");
        DownloadTaskBean bean = new DownloadTaskBean(7, "res7", System.currentTimeMillis(), "https://res.example/a.zip",
                "a.zip", plainFile.getPath(), DownloadTaskBean.Status.START, 10, "", (short) 0, -1L, 0L, 0L,
                "type", "reason", "", 0);
        List<String> errors = new ArrayList<>();
        new DownloadObserver.Builder(7).create(new AbsDownloadService() {
            @Override
            public void onError(String errorMsg) {
                errors.add(errorMsg);
            }
        }, null);

        new RealTask(bean).run();

        assertEquals(1, errors.size());
    }
}
