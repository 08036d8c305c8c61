package com.pelnoren.chunk.app.common.download.manager.observer;

import static org.junit.Assert.assertNull;

import com.pelnoren.chunk.app.common.download.manager.AbsDownloadService;
import com.pelnoren.chunk.app.common.download.manager.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An observer made for a task unsubscribes that task when it is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadObserverTest {

    @After
    public void tearDown() {
        DownloadManager.instance = null;
    }

    @Test
    public void destroyUnsubscribesItsTask() {
        DownloadManager.init(RuntimeEnvironment.getApplication());
        DownloadObserver observer = new DownloadObserver.Builder(8).create(new AbsDownloadService() {
        }, null);

        observer.destroy();

        assertNull(new DownloadObserver.Builder(8).get());
    }
}
