package com.pelnoren.chunk.controller.activity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.SwitchView;
import com.pelnoren.chunk.controller.activity.users.setting.UserProfileSettingActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Notification settings, opened from settings under their title bar: turning the new-visitor reminder
 * over is sent to the server, then kept.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void settingsOpenItWithTheTitleBarAboveSwitchSizedSwitches() {
        SignedInUser.signIn(7, false);
        UserProfileSettingActivity settings = Robolectric.buildActivity(UserProfileSettingActivity.class).setup().get();
        settings.findViewById(R.id.cl_notify).performClick();
        NotificationSettingActivity activity = AppStart.nextScreen(NotificationSettingActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();

        View title = activity.findViewById(R.id.topView);
        int[] titleAt = new int[2];
        title.getLocationInWindow(titleAt);
        assertTrue(title.getHeight() > 0);
        for (int id : new int[] {R.id.desktopNotificationSwitch, R.id.chatNotificationSwitch, R.id.visitorsSwitch, R.id.switchWantPlay}) {
            int[] switchAt = new int[2];
            activity.findViewById(id).getLocationInWindow(switchAt);
            assertTrue(switchAt[1] >= titleAt[1] + title.getHeight());
            // a switch's size, not stretched over its row
            assertTrue(activity.findViewById(id).getWidth() < title.getWidth() / 4);
        }
    }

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
