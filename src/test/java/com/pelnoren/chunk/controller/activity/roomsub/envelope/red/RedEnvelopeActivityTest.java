package com.pelnoren.chunk.controller.activity.roomsub.envelope.red;

import static com.pelnoren.party.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeConfigEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The room's red envelope page, opened as the red envelope guide opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RedEnvelopeActivityTest {

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A promo envelope the server refuses as its settings changed reloads the config of this room. */
    @Test
    public void aPromoEnvelopeRefusedForChangedSettingsReloadsThisRoomsConfig() throws Exception {
        SignedInUser.signIn(1, false);
        RedEnvelopeConfigEntity config = new RedEnvelopeConfigEntity();
        config.initSelf(new JSONObject("{\"ratio\":100,\"promo\":{\"maxUser\":1000,\"minUser\":100,\"unitPrice\":2}}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedEnvelopeActivity.class)
                .putExtra("id", 3).putExtra("roomId", "2001").putExtra("info", config).putExtra("member_count", 5);
        ActivityController<RedEnvelopeActivity> page = Robolectric.buildActivity(RedEnvelopeActivity.class, intent).setup();
        waitFor(() -> page.get().mPromoRedEnvelopFragment.getView() != null);
        AppServerStandIn.failNext("/api/room/redpacket", 110061, "changed");

        VoiceChatRoomActivityTest.tap(page.get().mPromoRedEnvelopFragment.getView().findViewById(R.id.submitBtn));
        waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        View confirm = withText(shown.get(shown.size() - 1).getWindow().getDecorView(), page.get().getString(R.string.str_confirm));
        assertNotNull(confirm);
        VoiceChatRoomActivityTest.tap(confirm);
        waitFor(() -> AppServerStandIn.lastRequest("/api/room/redpacket/config") != null);

        assertEquals("2001", AppServerStandIn.lastRequest("/api/room/redpacket/config").get("roomId"));
        page.pause().stop().destroy();
    }
}
