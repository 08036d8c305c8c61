package com.pelnoren.chunk.controller.activity.room.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.pelnoren.chunk.model.room.ImagePresentEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendGiftObservableTest {

    private static Looper workerLooper() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("SendGiftObservable")) {
                return ((HandlerThread) thread).getLooper();
            }
        }
        throw new AssertionError("no SendGiftObservable thread");
    }

    /** A reset flushes the waiting batch of repeated sends under the task they were sent for. */
    @Test
    public void aBatchFlushedByResetIsReportedWithItsTaskId() throws Exception {
        SendGiftObservable observable = new SendGiftObservable(1, 4000, 4000, 1000);
        Looper worker = workerLooper();
        shadowOf(worker).idle();
        List<String> reportedTaskIds = new ArrayList<>();
        observable.setListener((gifts, taskId) -> reportedTaskIds.add(taskId));
        observable.setCurrentTaskId("task1");
        assertTrue(observable.multiSend(new ImagePresentEntity(new JSONObject().put("giftId", 7)), 3, "task1"));
        shadowOf(worker).idle();

        observable.reset();
        shadowOf(worker).idle();
        assertEquals(Arrays.asList("task1"), reportedTaskIds);
        observable.release();
    }
}
