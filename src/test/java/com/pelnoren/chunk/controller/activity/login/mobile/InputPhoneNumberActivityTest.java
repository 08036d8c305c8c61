package com.pelnoren.chunk.controller.activity.login.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType;
import com.pelnoren.chunk.app.widget.edittext.VerifyCodeInputView;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.activity.login.LoginActivityTest;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.controller.dialog.login.LoginActivityMoreLoginTypeDialog;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Phone login from the login screen: the number is checked with the server, then the SMS code, or
 * the password of a number that has one, logs the user in and the login ends on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputPhoneNumberActivityTest {

    /** Each test starts logged out (the app's state lives on in this JVM between tests). */
    @Before
    public void logOut() {
        UserDataClear.clearUserData();
    }

    @Test
    public void newNumberGetsTheCodeScreenAndTheCodeLogsInToTheHomeScreen() throws Exception {
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent verify = numberSent(loginController);
        assertEquals(VerifyPhoneNumberActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("13800138000", verify.getStringExtra("phone_number"));

        VerifyPhoneNumberActivity code = Robolectric.buildActivity(VerifyPhoneNumberActivity.class, verify).setup().get();
        ((VerifyCodeInputView) code.findViewById(R.id.verifyPhoneNumberActivity_vciv_code)).autofillCode("1234", null);
        AppStart.waitFor(() -> BaseUserConfig.ins().isLogin());

        assertTrue(BaseUserConfig.ins().isLogin());
        assertEquals(LoginType.MOBILE_PHONE.FLAVOUR_CODE, BaseUserConfig.ins().getLoginFlavourCode());
        assertEquals(PelnoRenActivity.class.getName(),
                LoginActivityTest.handOver(loginController, shadowOf(code).getNextStartedActivity()));
    }

    @Test
    public void numberWithAPasswordLogsInWithItToTheHomeScreen() throws Exception {
        AppServerStandIn.answerNext("/api/login/telphone/state", "{\"state\":\"hasPassword\"}");
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = numberSent(loginController);
        assertEquals(InputPhonePasswordActivity.class.getName(), next.getComponent().getClassName());

        InputPhonePasswordActivity password = Robolectric.buildActivity(InputPhonePasswordActivity.class, next).setup().get();
        ((EditText) password.findViewById(R.id.inputPhonePasswordActivity_et_password)).setText("secret123");
        password.findViewById(R.id.inputPhonePasswordActivity_btn_login).performClick();
        AppStart.waitFor(() -> BaseUserConfig.ins().isLogin());

        assertEquals("13800138000", AppServerStandIn.lastRequest("/api/login/telphone/password").get("telphone"));
        assertEquals(PelnoRenActivity.class.getName(),
                LoginActivityTest.handOver(loginController, shadowOf(password).getNextStartedActivity()));
    }

    /**
     * The login screen's other ways to log in: the phone number is the first; a finger taps the
     * number field, the keyboard types a number, a tap on Next sends it.
     */
    private static Intent numberSent(ActivityController<LoginActivity> loginController) {
        LoginActivity loginScreen = loginController.get();
        loginScreen.findViewById(R.id.loginActivity_tv_newAccountsOrHistoriesAccountsHint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView types = null;
        for (Fragment f : loginScreen.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginActivityMoreLoginTypeDialog) {
                types = f.getView().findViewById(R.id.loginActivityMoreLoginTypeDialog_rv_recycler);
            }
        }
        types.measure(0, 0);
        types.layout(0, 0, 1000, 2000);
        types.getChildAt(0).performClick();
        Intent login = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(InputPhoneNumberActivity.class.getName(), login.getComponent().getClassName());

        InputPhoneNumberActivity input = Robolectric.buildActivity(InputPhoneNumberActivity.class, login).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View number = input.findViewById(R.id.inputMobileNumberActivity_et_mobileNumber);
        VoiceChatRoomActivityTest.tap(number);
        input.getWindow().getDecorView().findFocus().onCreateInputConnection(new EditorInfo()).commitText("13800138000", 1);
        assertEquals("13800138000", ((EditText) number).getText().toString());
        VoiceChatRoomActivityTest.tap(input.findViewById(R.id.inputMobileNumberActivity_btn_next));
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(input).getNextStartedActivity()) != null);
        assertEquals("13800138000", AppServerStandIn.lastRequest("/api/login/telphone/state").get("telphone"));
        return next[0];
    }
}
