package com.pelnoren.chunk.controller.activity.family.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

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
}
