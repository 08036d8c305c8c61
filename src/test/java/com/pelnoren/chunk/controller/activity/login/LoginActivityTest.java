package com.pelnoren.chunk.controller.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoGoogle;
import com.pelnoren.chunk.model.user.LoginHistoriesRequest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The login screen's own entries, answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Each test starts logged out, on a device where no account has logged in yet (the app's
     * state lives on in this JVM between tests).
     */
    @Before
    public void logOut() {
        UserDataClear.clearUserData();
        new LoginHistoriesRequest().requestSaveLoginHistories2Local(new JSONArray());
    }

    /**
     * The app hands the login screen that is running the intent that it started for it, as
     * Android does with FLAG_ACTIVITY_CLEAR_TOP: the running screen gets it in onNewIntent when its
     * launch mode in the manifest (read from the package manager) is not the standard one, or the
     * intent asks for FLAG_ACTIVITY_SINGLE_TOP; otherwise that screen is finished and a new one is
     * created with the intent. Returns the class of the activity that the screen which got the
     * intent started next ("none" if none).
     */
    public static String handOver(ActivityController<LoginActivity> running, Intent started) throws Exception {
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(started.getComponent(), 0);
        if (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            running.newIntent(started);
        } else {
            running.get().finish();
            running.pause().stop().destroy();
            running = Robolectric.buildActivity(LoginActivity.class, started).setup();
        }
        LoginActivity receiver = running.get();
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(receiver).getNextStartedActivity()) != null);
        return next[0] == null ? "none" : next[0].getComponent().getClassName();
    }

    @Test
    public void visitorEntryLogsInAndEndsOnTheHomeScreen() throws Exception {
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();

        loginScreen.get().findViewById(R.id.loginActivity_tv_tourist).performClick();
        AppStart.waitFor(() -> BaseUserConfig.ins().isLogin());

        assertTrue(BaseUserConfig.ins().isLogin());
        assertEquals(LoginType.Visitor.FLAVOUR_CODE, BaseUserConfig.ins().getLoginFlavourCode());
        Intent next = shadowOf(loginScreen.get()).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("user_new_login", false));
        assertEquals(PelnoRenActivity.class.getName(), handOver(loginScreen, next));
    }

    /**
     * A platform's answer (here Google's account) handed to the login screen: the screen logs in
     * with it at the server and the user is logged in under that platform.
     */
    @Test
    public void platformAccountLogsInThroughTheServer() {
        TripartiteUserInfoGoogle google = new TripartiteUserInfoGoogle("google");
        google.setUserId("g-100");
        google.setNickname("Gina");
        google.setEmail("gina@example.com");
        Intent intent = LoginActivity.buildAutoLoginIntent(RuntimeEnvironment.getApplication(), LoginType.GOOGLE, google);
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        AppStart.waitFor(() -> BaseUserConfig.ins().isLogin());

        assertTrue(BaseUserConfig.ins().isLogin());
        assertEquals(LoginType.GOOGLE.FLAVOUR_CODE, BaseUserConfig.ins().getLoginFlavourCode());
    }

    /**
     * The LINE sign-in comes back cancelled: the login screen tells the user, offering the visitor
     * login (no account has logged in on this device yet).
     */
    @Test
    public void cancelledPlatformSignInShowsTheCancelHint() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("type", LoginType.LINE.ordinal());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent lineSignIn = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(lineSignIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        List<String> texts = new ArrayList<>();
        collectTexts(hint.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.login_auth_cancel_with_tourist)));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.login_tourist)));
        assertFalse(BaseUserConfig.ins().isLogin());
    }

    /**
     * WeChat is not installed on this device: the screen says so, offering the visitor login,
     * and nothing is logged in.
     */
    @Test
    public void weChatNotInstalledShowsTheInstallHint() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("type", LoginType.WE_CHAT.ordinal());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<>();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.login_wechat_none_install_with_tourist)));
        assertFalse(BaseUserConfig.ins().isLogin());
    }

    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
