package com.pelnoren.chunk.controller.activity.couple;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CP house opened from the profile by a user who has no CP: the server says so and the empty page shows. */
@RunWith(RobolectricTestRunner.class)
public class CPHouseActivityTest {

    @Test
    public void userWithoutCpSeesTheEmptyHouse() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.failNext("/v2/api/couple/home", 460113, "no cp");
        // as the profile opens it: CPHouseActivity.open(activity, null)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CPHouseActivity.class).putExtra("cp_id", (Integer) null);
        CPHouseActivity activity = Robolectric.buildActivity(CPHouseActivity.class, intent).setup().get();
        NestedStateFrameLayout state = activity.findViewById(R.id.cpHouseStateFrameLayout);
        SignedInUser.idleUntil(() -> state.getState() == 4);

        // 4: empty
        assertEquals(4, state.getState());
    }
}
