package com.pelnoren.chunk.controller.fragment.party;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The party list asks the server for its first page; an empty page shows the empty state. */
@RunWith(RobolectricTestRunner.class)
public class PartyListActivityTest {

    @Test
    public void partyListLoadsFromTheServer() throws InterruptedException {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        PartyListActivity activity = Robolectric.buildActivity(PartyListActivity.class).setup().get();
        NestedStateFrameLayout state = activity.findViewById(R.id.partyListFragment_nsfl_state);
        // the reply comes back on the HTTP client's thread and is handed to the main looper
        for (int i = 0; i < 100 && state.getState() == NestedStateFrameLayout.STATE.LOADING; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(NestedStateFrameLayout.STATE.EMPTY, state.getState());
    }
}
