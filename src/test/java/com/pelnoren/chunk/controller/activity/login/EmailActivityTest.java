package com.pelnoren.chunk.controller.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType;
import com.pelnoren.chunk.model.user.HistoryLoginAccountEntity;
import com.pelnoren.chunk.model.user.LoginHistoriesRequest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Email login: address and password sent to the server log the user in. */
@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {

    /**
     * Each test starts logged out, with no account logged in on this device before (the app's
     * state lives on in this JVM between tests).
     */
    @Before
    public void logOut() {
        UserDataClear.clearUserData();
        new LoginHistoriesRequest().requestSaveLoginHistories2Local(new JSONArray());
    }

    /**
     * An email account that logged in on this device before is offered on the login screen; its
     * tap opens the email login with that address, and the password logs in and ends on the home
     * screen.
     */
    @Test
    public void historyAccountAndPasswordLogInToTheHomeScreen() throws Exception {
        new LoginHistoriesRequest().requestSaveLocalLoginHistory(new HistoryLoginAccountEntity(
                7, "Gina", "", System.currentTimeMillis(), LoginType.EMAIL.FLAVOUR_CODE, "gina@example.com", null));
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        TextView nickname = loginScreen.get().findViewById(R.id.loginActivity_tv_historyAccountNickname0);
        AppStart.waitFor(() -> nickname.getText().length() > 0);
        assertEquals("Gina", nickname.getText().toString());
        loginScreen.get().findViewById(R.id.loginActivity_ll_historyAccount0).performClick();
        Intent intent = shadowOf(loginScreen.get()).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), intent.getComponent().getClassName());

        EmailActivity activity = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
        assertEquals("gina@example.com", ((EditText) activity.findViewById(R.id.emailActivity_et_email)).getText().toString());
        ((EditText) activity.findViewById(R.id.emailActivity_et_password)).setText("secret123");
        activity.findViewById(R.id.emailActivity_btn_login).performClick();
        AppStart.waitFor(() -> BaseUserConfig.ins().isLogin());

        assertTrue(BaseUserConfig.ins().isLogin());
        assertEquals(LoginType.EMAIL.FLAVOUR_CODE, BaseUserConfig.ins().getLoginFlavourCode());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PelnoRenActivity.class.getName(),
                LoginActivityTest.handOver(loginScreen, shadowOf(activity).getNextStartedActivity()));
    }
}
