package com.pelnoren.chunk.controller.activity.flashroom.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The flash duet history: the user's past duets that the server gives. */
@RunWith(RobolectricTestRunner.class)
public class FlashDuetHistoryActivityTest {

    @Test
    public void failedPageTappedLoadsTheHistoryAgain() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.failNext("/v3/api/flashduet/records", 1, "busy");
        ActivityController<FlashDuetHistoryActivity> controller = Robolectric.buildActivity(FlashDuetHistoryActivity.class).setup();
        FlashDuetHistoryActivity history = controller.get();
        NestedStateFrameLayout state = history.findViewById(R.id.nsflFlashHistoryState);
        AppStart.waitFor(() -> state.getState() == NestedStateFrameLayout.STATE.FAIL);
        assertEquals(NestedStateFrameLayout.STATE.FAIL, state.getState());

        // the user taps the failed page; this time the server gives one duet
        AppServerStandIn.answerNext("/v3/api/flashduet/records", "{\"records\":[{\"recordId\":31,\"beatName\":\"Moon River\","
                + "\"singBeatNum\":1,\"duration\":60000,\"user\":{\"userId\":201,\"nickname\":\"Ann\",\"portrait\":\"\"}}],\"reserveDays\":\"7\"}");
        long now = SystemClock.uptimeMillis();
        float x = state.getWidth() / 2f;
        float y = state.getHeight() / 2f;
        state.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        state.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.waitFor(() -> state.getState() == NestedStateFrameLayout.STATE.SUCCESS);

        assertEquals(NestedStateFrameLayout.STATE.SUCCESS, state.getState());
        assertTrue(AppStart.textsOf(history.findViewById(R.id.rvFlashHistoryList)).toString(),
                AppStart.textsOf(history.findViewById(R.id.rvFlashHistoryList)).contains("Ann"));
        controller.pause().stop().destroy();
    }
}
