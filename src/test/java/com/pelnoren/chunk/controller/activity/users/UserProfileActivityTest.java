package com.pelnoren.chunk.controller.activity.users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.controller.activity.users.setting.UserProfileSettingActivity;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile page opens with the signed-in user's name, and its settings button opens the settings. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Test
    public void profileShowsTheUserAndOpensSettings() {
        BaseUserConfig.ins().setUserNickname("Ada");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ada", ((TextView) activity.findViewById(R.id.myProfileHeadTvTitle)).getText().toString());

        activity.findViewById(R.id.myProfileHeadIvTitleSetting1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileSettingActivity.class.getName(), next.getComponent().getClassName());
    }
}
