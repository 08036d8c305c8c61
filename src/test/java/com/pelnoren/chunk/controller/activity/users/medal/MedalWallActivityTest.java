package com.pelnoren.chunk.controller.activity.users.medal;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The medal wall of a new user: the server's wall has no medals, so the count is 0 and the setting entries show. */
@RunWith(RobolectricTestRunner.class)
public class MedalWallActivityTest {

    @Test
    public void emptyWallShowsNoMedals() {
        SignedInUser.signIn(7, false);
        MedalWallActivity activity = Robolectric.buildActivity(MedalWallActivity.class).setup().get();
        View root = activity.findViewById(R.id.medalWallActivity_root);
        AppStart.waitFor(() -> root.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("0", ((TextView) activity.findViewById(R.id.medalWallActivity_number)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.medalWallActivity_chatSetting).getVisibility());
    }
}
