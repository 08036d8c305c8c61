package com.pelnoren.chunk.controller.activity.users.setting.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.shadows.ShadowEffectUtils;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.users.setting.AboutActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A tuning build: the About logo opens the tune feedback screen, and sending a description posts
 * it to /api/upload/sound/effect; the server refuses it here, so the screen says it failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedbackTuneActivityTest.ShadowEffectDb.class)
public class FeedbackTuneActivityTest {

    /** The device's effect database (native engine): one default voice effect and reverberation (sid 2). */
    @Implements(value = EffectUtils.class, isInAndroidSdk = false)
    public static class ShadowEffectDb extends ShadowEffectUtils {
        @Implementation
        protected static EffectInfo[] getIds(int type) {
            EffectInfo info = new EffectInfo();
            info.sid = 2;
            info.name = "effect " + type;
            info.select = true;
            return new EffectInfo[]{info};
        }
    }

    @After
    public void tearDown() {
        TuneParametersModule.setTuneEnable(false);
    }

    @Test
    public void logoOpensTuneFeedbackAndSendPostsIt() {
        SignedInUser.signIn(1001, false);
        TuneParametersModule.setTuneEnable(true);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.iv_party).performClick();

        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(FeedbackTuneActivity.class.getName(), next.getComponent().getClassName());

        FeedbackTuneActivity activity = Robolectric.buildActivity(FeedbackTuneActivity.class, next).setup().get();
        ((EditText) activity.findViewById(R.id.edt_content)).setText("the echo is too strong");
        AppServerStandIn.failNext("/api/upload/sound/effect", 10, "refused");
        activity.findViewById(R.id.btn_submit).performClick();
        AppStart.waitFor(() -> ShadowToast.getLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.report_complete_failed),
                textIn(ShadowToast.getLatestToast().getView()));
    }

    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
