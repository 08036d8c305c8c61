package com.pelnoren.chunk.controller.activity.users.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings > about: the app's version shows, and the user agreement opens in the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsVersionAndOpensAgreement() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        assertEquals(activity.getString(R.string.about_us_version_format, AppConfig.appVersionNameShow()),
                ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.user_agreement).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivityCompat.class.getName(), next.getComponent().getClassName());
    }
}
