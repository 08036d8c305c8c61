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
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        TripartiteUserInfo noNickname = new TripartiteUserInfo("facebook");
        noNickname.setUserId("fb-7");
        Intent login = LoginActivity.buildAutoLoginIntent(RuntimeEnvironment.getApplication(), LoginType.FACEBOOK, noNickname);
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup();
        LoginActivity loginActivity = loginScreen.get();
        Intent[] perfect = new Intent[1];
        AppStart.waitFor(() -> (perfect[0] = shadowOf(loginActivity).getNextStartedActivity()) != null);
        assertEquals(PerfectInfoActivity.class.getName(), perfect[0].getComponent().getClassName());
        assertFalse(BaseUserConfig.ins().isLogin());

        PerfectInfoActivity activity = Robolectric.buildActivity(PerfectInfoActivity.class, perfect[0]).setup().get();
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
}
