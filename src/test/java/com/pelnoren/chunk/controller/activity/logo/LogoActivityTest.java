package com.pelnoren.chunk.controller.activity.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnoren.chunk.app.config.InitType;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start's branches: the start gate refusing a device, and a server error envelope. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoActivityTest {

    /** A 320x480 screen is below the gate's 540x960: its blocking hint shows and the app stays. */
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void startGateRefusesScreenBelowMinimumResolution() {
        AppStart.mountStorage();
        Activity last = AppStart.runStart(LogoActivity.class, LogoActivity.class);

        assertEquals(LogoActivity.class, last.getClass());
        String hint = last.getString(InitType.ResolutionError.toStringResId());
        assertTrue(AppStart.shownDialogTexts().contains(hint));
    }

    /**
     * A forced upgrade (errno 340002) in reply to the visitor login: the app shows the server's
     * message, and without a visitor the user is sent to the login screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void forcedUpgradeReplyShowsServerMessage() {
        AppStart.mountStorage();
        AppServerStandIn.failNext("/api/login/guest", 340002, "Please upgrade to the new version");
        Activity last = AppStart.runStart(LogoActivity.class, LoginActivity.class);

        assertEquals(LoginActivity.class, last.getClass());
        assertTrue(AppStart.shownDialogTexts().contains("Please upgrade to the new version"));
    }
}
