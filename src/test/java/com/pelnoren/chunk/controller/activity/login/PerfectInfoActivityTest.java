package com.pelnoren.chunk.controller.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.party.AppStart;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.R;
import com.pelnoren.party.TestPelnoRenApplication;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Profile completion: a first login whose account has no usable nickname yet, begun on the login
 * screen, ends on the home screen once the profile is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfectInfoActivityTest {

    /** Each test starts logged out (the app's state lives on in this JVM between tests). */
    @Before
    public void logOut() {
        UserDataClear.clearUserData();
    }

    @Test
    public void nicknameAndGenderCompleteTheFirstLoginOnTheHomeScreen() throws Exception {
        ActivityController<LoginActivity> loginScreen = facebookLogin();
        Intent perfect = perfectInfoScreen(loginScreen);

        PerfectInfoActivity activity = Robolectric.buildActivity(PerfectInfoActivity.class, perfect).setup().get();
        ((EditText) activity.findViewById(R.id.loginNickNameView)).setText("Gina");
        activity.findViewById(R.id.genderFemaleView).performClick();
        // the screen takes taps at least half a second apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.loginConfirmView).performClick();
        AppStart.waitFor(() -> BaseUserConfig.ins().isLogin());

        assertTrue(BaseUserConfig.ins().isLogin());
        assertEquals(LoginType.FACEBOOK.FLAVOUR_CODE, BaseUserConfig.ins().getLoginFlavourCode());
        assertEquals("Gina", BaseUserConfig.ins().getUserNickname());
        assertEquals(2, BaseUserConfig.ins().getGender());
        assertEquals(PelnoRenActivity.class.getName(),
                LoginActivityTest.handOver(loginScreen, shadowOf(activity).getNextStartedActivity()));
    }

    /** When the platform's portrait (on another host) fails to upload as the user's own, the profile can still be submitted. */
    @Test
    public void aFailedPortraitUploadLeavesTheProfileToSubmit() {
        Intent perfect = perfectInfoScreen(facebookLogin());
        LoginInfo user = perfect.getParcelableExtra("user_info");
        user.setPortrait(TestPelnoRenApplication.serverUrl().replace("127.0.0.1", "localhost") + "/images/portrait.png");
        user.setNickname("Gina");
        user.setGender(2);
        perfect.putExtra("user_info", user);
        AppServerStandIn.failNext("/api/upload/user/portrait", 1, "upload failed");
        PerfectInfoActivity activity = Robolectric.buildActivity(PerfectInfoActivity.class, perfect).setup().get();

        // confirmed while the portrait uploads: a loading dialog, which the failed upload takes away
        VoiceChatRoomActivityTest.tap(activity.findViewById(R.id.loginConfirmView));
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/api/upload/user/portrait") != null
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VoiceChatRoomActivityTest.tap(activity.findViewById(R.id.loginConfirmView));
        AppStart.waitFor(() -> BaseUserConfig.ins().isLogin());

        assertTrue(BaseUserConfig.ins().isLogin());
        assertEquals("Gina", BaseUserConfig.ins().getUserNickname());
    }

    /** A Facebook login of an account with no nickname yet, on the login screen. */
    private static ActivityController<LoginActivity> facebookLogin() {
        TripartiteUserInfo noNickname = new TripartiteUserInfo("facebook");
        noNickname.setUserId("fb-7");
        Intent login = LoginActivity.buildAutoLoginIntent(RuntimeEnvironment.getApplication(), LoginType.FACEBOOK, noNickname);
        return Robolectric.buildActivity(LoginActivity.class, login).setup();
    }

    /** The profile screen that the login opens, before the user is logged in. */
    private static Intent perfectInfoScreen(ActivityController<LoginActivity> loginScreen) {
        Intent[] perfect = new Intent[1];
        AppStart.waitFor(() -> (perfect[0] = shadowOf(loginScreen.get()).getNextStartedActivity()) != null);
        assertEquals(PerfectInfoActivity.class.getName(), perfect[0].getComponent().getClassName());
        assertFalse(BaseUserConfig.ins().isLogin());
        return perfect[0];
    }
}
