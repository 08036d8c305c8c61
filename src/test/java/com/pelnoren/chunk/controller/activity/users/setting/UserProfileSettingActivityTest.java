package com.pelnoren.chunk.controller.activity.users.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import com.pelnoren.chunk.controller.activity.users.me.region.RegionModifyActivity;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Settings: its language and region choices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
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

    @Test
    public void theRegionPickerShowsEachRegion() {
        UserProfileSettingActivity activity = Robolectric.buildActivity(UserProfileSettingActivity.class).setup().get();
        activity.findViewById(R.id.cl_userProfileFragment_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegionModifyActivity.class.getName(), next.getComponent().getClassName());
        RegionModifyActivity picker = Robolectric.buildActivity(RegionModifyActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // each region the user may choose is shown whole
        View page = picker.getWindow().getDecorView();
        for (RegionCodesEntity region : new RegionCodesGenerator().generateRegionCodes(true)) {
            assertTrue(region.brevityCode, AppStart.showsWhole(page, picker.getString(region.localNameRes)));
        }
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
