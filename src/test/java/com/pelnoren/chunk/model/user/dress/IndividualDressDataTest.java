package com.pelnoren.chunk.model.user.dress;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.users.dress.EShowDress;
import com.pelnoren.party.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Wearing a pendant (the dress-up page's "use"): the server is asked and the pendant becomes the one in use. */
@RunWith(RobolectricTestRunner.class)
public class IndividualDressDataTest {

    @Test
    public void wornPendantBecomesThePendantInUse() {
        SignedInUser.signIn(1001, false);
        List<String> results = new ArrayList<>();
        IndividualDressData data = new IndividualDressData();
        data.setIDressStateListener(new IndividualDressData.IDressStateListener() {
            @Override public void onSuccess(EShowDress eShowDress, int state, int decorationId) { results.add(eShowDress + ":" + state + ":" + decorationId); }
            @Override public void onFail(int code, String error) { results.add("fail:" + code); }
        });

        data.onApplyDecorations(RuntimeEnvironment.getApplication(), 77, EShowDress.PENDANT);
        AppStart.waitFor(() -> !results.isEmpty());

        assertEquals(List.of("PENDANT:2:77"), results);
        assertEquals(77, BaseUserConfig.ins().getUsingPendantDecoration().getDecorationId());
    }
}
