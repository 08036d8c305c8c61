package com.pelnoren.chunk.controller.activity.gift;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gift-pack dress shop, shown in its own host screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DressGiftShopDialogFragmentActivityTest {

    @Test
    public void aPackWithNoDressesStillShowsItsContent() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/api/custom/purchase/dress", "{\"gold\":100,\"dress\":[]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DressGiftShopDialogFragmentActivity.class).putExtra("id", 5);
        DressGiftShopDialogFragmentActivity host = Robolectric.buildActivity(DressGiftShopDialogFragmentActivity.class, intent).setup().get();
        StateFrameLayout state = host.findViewById(R.id.stateFrameLayout);
        AppStart.waitFor(() -> state.getState() == StateFrameLayout.STATE.SUCCESS);

        assertEquals(StateFrameLayout.STATE.SUCCESS, state.getState());
    }
}
