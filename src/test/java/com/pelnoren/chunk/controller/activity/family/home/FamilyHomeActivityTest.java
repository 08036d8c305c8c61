package com.pelnoren.chunk.controller.activity.family.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A family's page offers "apply to join"; tapping it sends the application and shows it as applied. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FamilyHomeActivityTest {

    @Test
    public void applyingToJoinAFamily() {
        SignedInUser.signIn(7, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyHomeActivity.class).putExtra("family_id", 12);
        Activity activity = Robolectric.buildActivity(FamilyHomeActivity.class, intent).setup().get();
        TextView joinText = activity.findViewById(R.id.familyHome_tv_familyBottomApplyJoin);
        String applyJoin = activity.getString(R.string.family_home_apply_join);
        AppStart.waitFor(() -> applyJoin.contentEquals(joinText.getText()));
        assertEquals(applyJoin, joinText.getText().toString());
        // the page shows the family's name at its top and the join button at its foot, on screen
        View page = activity.getWindow().getDecorView();
        assertTrue(AppStart.showsWhole(page, "Family 12"));
        assertTrue(AppStart.showsWhole(page, applyJoin));

        activity.findViewById(R.id.familyHome_v_familyJoin).performClick();
        String applied = activity.getString(R.string.family_plaza_applied);
        AppStart.waitFor(() -> applied.contentEquals(joinText.getText()));

        assertEquals(applied, joinText.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
    }

    /** The owner taps the family call's first reward tier: the reward dialog shows both tiers, its page filling the pager, and closes on confirm. */
    @Test
    public void theCallsRewardTierOpensTheRewardDialogWithItsTwoTiers() {
        SignedInUser.signIn(7, false);
        String award = "{\"target\":\"Family\",\"title\":\"Active +10\",\"url\":\"\"},{\"target\":\"Me\",\"title\":\"Active +2\",\"url\":\"\"}";
        AppServerStandIn.answerNext("/v2/api/family/information", "{\"family\":{\"familyId\":12,\"name\":\"Family 12\",\"imGroupId\":\"family12\"},"
                + "\"setting\":{\"maxMemberNum\":100},\"buttonStatus\":1,\"userFamilyInfo\":{\"familyId\":12,\"role\":\"owner\"},"
                + "\"callInfo\":{\"timesOfAll\":4,\"bonus\":[{\"times\":3,\"awards\":[" + award + "]},{\"times\":10,\"awards\":[" + award + "]}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyHomeActivity.class).putExtra("family_id", 12);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(FamilyHomeActivity.class, intent).setup().get();
        RecyclerView tiers = activity.findViewById(R.id.familyHome_rv_familyCallProgressView);
        AppStart.waitFor(() -> tiers.getChildCount() == 3);
        tiers.getChildAt(1).findViewById(R.id.itemFamilySponsor_iv_icon).performClick();

        ViewPager2[] pager = new ViewPager2[1];
        AppStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CallRewardDialog") != null
                && (pager[0] = activity.getSupportFragmentManager().findFragmentByTag("CallRewardDialog").getView().findViewById(R.id.rewardViewPager)).getChildCount() > 0
                && !pager[0].isLayoutRequested());
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("CallRewardDialog").getView();
        TabLayout tabs = dialog.findViewById(R.id.rewardTab);
        assertEquals(2, tabs.getTabCount());
        assertTrue(tabs.getTabAt(1).getText().toString().startsWith("10"));
        View page = ((RecyclerView) pager[0].getChildAt(0)).getChildAt(0);
        assertTrue(page.getHeight() == pager[0].getHeight() && AppStart.showsWhole(page, "Family"));
        dialog.findViewById(R.id.confirm).performClick();
        AppStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CallRewardDialog") == null);
    }

    @Test
    public void anApplicationAlreadyWaitingShowsAsApplied() {
        SignedInUser.signIn(7, false);
        // the server's answer when this user's application to the family is still open
        AppServerStandIn.failNext("/v2/api/family/members", 460039, "already applied");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyHomeActivity.class).putExtra("family_id", 12);
        Activity activity = Robolectric.buildActivity(FamilyHomeActivity.class, intent).setup().get();
        TextView joinText = activity.findViewById(R.id.familyHome_tv_familyBottomApplyJoin);
        String applyJoin = activity.getString(R.string.family_home_apply_join);
        AppStart.waitFor(() -> applyJoin.contentEquals(joinText.getText()));

        activity.findViewById(R.id.familyHome_v_familyJoin).performClick();
        String applied = activity.getString(R.string.family_plaza_applied);
        AppStart.waitFor(() -> applied.contentEquals(joinText.getText()));

        assertEquals(applied, joinText.getText().toString());
    }

    /** A member opening the family from its group chat: the family's page asks for it as a member. */
    @Test
    public void aMemberOpeningTheFamilyAsksForItAsMember() {
        SignedInUser.signIn(7, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyHomeActivity.class)
                .putExtra("family_id", 13).putExtra("family_member", true);
        Robolectric.buildActivity(FamilyHomeActivity.class, intent).setup();
        Map<String, String>[] asked = new Map[1];
        AppStart.waitFor(() -> (asked[0] = AppServerStandIn.lastRequest("/v2/api/family/information")) != null
                && "13".equals(asked[0].get("familyId")));
        assertEquals("1", asked[0].get("isMember"));
    }
}
