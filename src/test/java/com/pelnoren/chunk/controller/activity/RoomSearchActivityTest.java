package com.pelnoren.chunk.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home search: a keyword typed and confirmed is searched for among the rooms; no match shows the empty page. */
@RunWith(RobolectricTestRunner.class)
public class RoomSearchActivityTest {

    @Test
    public void keywordSearchesRooms() throws InterruptedException {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        RoomSearchActivity activity = Robolectric.buildActivity(RoomSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View searchView = activity.findViewById(R.id.searchView);
        ((EditText) searchView.findViewById(R.id.search_input)).setText("karaoke");
        searchView.findViewById(R.id.search_confirm).performClick();

        NestedStateFrameLayout state = activity.findViewById(R.id.nestedStateFrameLayout);
        // the reply comes back on the HTTP client's thread and is handed to the main looper
        AppStart.waitFor(() -> state.getState() == NestedStateFrameLayout.STATE.EMPTY);
        assertEquals(NestedStateFrameLayout.STATE.EMPTY, state.getState());
    }
}
