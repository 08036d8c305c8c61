package com.pelnoren.chunk.controller.activity.groom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoldenMelodyRoomActivityTest {

    @Test
    public void styleChosenOnTheHomeOpensTheModeSelectionWithThatStylesMatchability() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        Application app = RuntimeEnvironment.getApplication();
        GoldenMelodyHomeStyleEntity style = new GoldenMelodyHomeStyleEntity(new JSONObject()
                .put("styleId", 3).put("name", "Classics").put("isMatchable", 0));

        GoldenMelodyRoomActivity.intoRoom(app, style);
        Intent next = shadowOf(app).getNextStartedActivity();
        GoldenMelodyRoomActivity activity = Robolectric.buildActivity(GoldenMelodyRoomActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        // a style that cannot be matched dims the random match button of the mode selection
        assertEquals(0.5f, activity.findViewById(R.id.goldenMelodyRoomAct_btv_randomMatch).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.goldenMelodyRoomAct_btv_teamFight).getAlpha(), 0f);
    }
}
