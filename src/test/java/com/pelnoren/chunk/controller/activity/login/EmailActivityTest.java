package com.pelnoren.chunk.controller.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType;
import com.pelnoren.party.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Email login: address and password sent to the server log the user in. */
@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {

    /** Each test starts logged out (the app's state lives on in this JVM between tests). */
    @Before
    public void logOut() {
        UserDataClear.clearUserData();
    }

    @Test
    public void emailAndPasswordLogIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class).putExtra("type", 1);
        EmailActivity activity = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.emailActivity_et_email)).setText("user@example.com");
        ((EditText) activity.findViewById(R.id.emailActivity_et_password)).setText("secret123");
        activity.findViewById(R.id.emailActivity_btn_login).performClick();
        LoginActivityTest.waitFor(() -> BaseUserConfig.ins().isLogin() ? Boolean.TRUE : null);

        assertTrue(BaseUserConfig.ins().isLogin());
        assertEquals(LoginType.EMAIL.FLAVOUR_CODE, BaseUserConfig.ins().getLoginFlavourCode());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("user@example.com", shadowOf(activity).getResultIntent().getStringExtra("email_account"));
    }
}
