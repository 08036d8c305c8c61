package com.pelnoren.chunk.controller.activity.users.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Settings > language: choosing another language switches the app to it and rebuilds the home screen. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileSettingActivityTest {

    @Test
    public void choosingALanguageSwitchesAndReopensHome() {
        UserProfileSettingActivity activity = Robolectric.buildActivity(UserProfileSettingActivity.class).setup().get();
        activity.findViewById(R.id.cl_multi_lang).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View item = findByText(dialog.getWindow().getDecorView(), activity.getString(R.string.multi_lang_chinese_traditional_tw));
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(LangTypeEnum.CHINESE_TRADITIONAL, LangManager.instance().getCurrentLangType());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PelnoRenActivity.class.getName(), next.getComponent().getClassName());
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
