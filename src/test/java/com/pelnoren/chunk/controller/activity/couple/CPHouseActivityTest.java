package com.pelnoren.chunk.controller.activity.couple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The CP house as the profile and the home open it: the empty page without a CP, both partners with one. */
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
        AppStart.waitFor(() -> state.getState() == 4);

        // 4: empty
        assertEquals(4, state.getState());
    }

    @Test
    public void houseOfAnInvitedCpShowsBothPartners() {
        SignedInUser.signIn(7, false);
        // the house while the partner's invitation is open: the partner under "invitation"
        AppServerStandIn.answerNext("/v2/api/couple/home", "{\"status\":1,\"footerText\":\"Light the house together\","
                + "\"invitation\":{\"userId\":88,\"nickname\":\"Barsa Lin\",\"portrait\":\"\",\"expireTime\":0}}");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CPHouseActivity.Companion.open(home, 5501);
        Intent intent = shadowOf(home).getNextStartedActivity();
        CPHouseActivity activity = Robolectric.buildActivity(CPHouseActivity.class, intent).setup().get();
        AppStart.waitFor(() -> activity.findViewById(R.id.cpHouseInvitedTvMyCpName) != null);

        assertEquals("User 7", ((TextView) activity.findViewById(R.id.cpHouseInvitedTvMySelfName)).getText().toString());
        assertEquals("Barsa Lin", ((TextView) activity.findViewById(R.id.cpHouseInvitedTvMyCpName)).getText().toString());
        assertEquals("Light the house together", ((TextView) activity.findViewById(R.id.cpHouseInvitedTvDesc)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void coupleSeesTheCheckInAndKeepsakeWallOnTheirPage() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.answerNext("/v2/api/couple/home", "{\"status\":2,\"coupleInfo\":{\"coupleId\":5501,\"checkinDuration\":12,"
                + "\"userPair\":{\"left\":{\"userId\":7,\"nickname\":\"User 7\"},\"right\":{\"userId\":88,\"nickname\":\"Barsa Lin\"}}},"
                + "\"usedMementos\":[{\"info\":{\"mementoId\":\"m1\",\"name\":\"Rose\"},\"usedNum\":1}]}");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CPHouseActivity.Companion.open(home, 5501);
        CPHouseActivity activity = Robolectric.buildActivity(CPHouseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppStart.waitFor(() -> activity.findViewById(R.id.cpHouseRvToken) instanceof RecyclerView
                && ((RecyclerView) activity.findViewById(R.id.cpHouseRvToken)).getChildCount() == 1);

        // the check-in button and the keepsake wall's token stand on the phone's screen
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        for (int id : new int[]{R.id.cpHouseIvTogetherOn, R.id.cpHouseRvToken}) {
            View view = activity.findViewById(id);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= screen);
        }
        assertEquals("12", ((TextView) activity.findViewById(R.id.cpHouseTvTogetherOnTime)).getText().toString());
        // the keepsake's tile draws its colour and picture
        View tile = ((RecyclerView) activity.findViewById(R.id.cpHouseRvToken)).getChildAt(0);
        assertTrue(tile.findViewById(R.id.cpTokenIvBg).getHeight() > 0 && tile.findViewById(R.id.cpTokenIvToken).getHeight() > 0);
    }
}
