package com.pelnoren.chunk.controller.activity.notification;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.SwitchView;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notification settings: turning the new-visitor reminder over is sent to the server, then kept. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Test
    public void visitorReminderSwitchIsSavedAfterTheServerTakesIt() {
        SignedInUser.signIn(7, false);
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        SwitchView visitors = activity.findViewById(R.id.visitorsSwitch);
        boolean before = visitors.isSwitchOn();
        assertEquals(BaseUserConfig.ins().isVisitRemind(), before);

        visitors.performClick();
        AppStart.waitFor(() -> visitors.isSwitchOn() != before);

        assertEquals(!before, visitors.isSwitchOn());
        assertEquals(!before, BaseUserConfig.ins().isVisitRemind());
    }
}
