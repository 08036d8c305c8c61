package com.pelnoren.chunk.controller.activity.users.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.widget.SwitchView;
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity;
import com.pelnoren.chunk.controller.activity.users.privacy.PrivacyActivity;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.users.account.AccountManageActivity;
import com.pelnoren.chunk.controller.activity.users.me.region.RegionModifyActivity;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/**
 * Settings: each row shows its word, and the cache row's opens the cache page; Settings > language:
 * choosing another language switches the app to it and rebuilds the home screen; Settings > privacy
 * shows each switch with its label beside it; settings > account manage lists the sign-in platforms with their bound state;
 * settings > region shows each region whole.
 */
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

    /** Each settings row shows its word at phone size; a tap on the cache row's word opens the cache page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void rowsShowTheirWordsAndCacheOpensTheCachePage() {
        UserProfileSettingActivity activity = Robolectric.buildActivity(UserProfileSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int row : new int[]{R.id.cl_accountManage, R.id.cl_privacy, R.id.cl_notify, R.id.cl_multi_lang, R.id.cl_userProfileFragment_area,
                R.id.cacheClearLayout, R.id.optimizeLayout, R.id.cl_setting_suggest, R.id.cl_about_us, R.id.logout}) {
            assertEquals(activity.getResources().getResourceEntryName(row), 1, AppStart.textsOf(activity.findViewById(row)).size());
        }
        View word = findByText(activity.findViewById(R.id.cacheClearLayout), "Cache clear");
        assertTrue(AppStart.showsWhole(activity.getWindow().getDecorView(), "Cache clear"));
        assertNull(AppStart.coveringView(word));

        ((View) word.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheClearActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The privacy row opens the privacy page, where the stealth switch has its label beside it in its row, the stealth
     * choices show only while stealth is on, and the page scrolls to its last row.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void privacySwitchesHaveTheirLabels() {
        UserProfileSettingActivity settings = Robolectric.buildActivity(UserProfileSettingActivity.class).setup().get();
        findByText(settings.getWindow().getDecorView(), "Privacy").performClick();
        PrivacyActivity privacy = AppStart.nextScreen(PrivacyActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();

        View stealth = privacy.findViewById(R.id.privacyActivity_sv_hideOnlineStatusSwitch);
        View label = findByText(privacy.getWindow().getDecorView(), "Hide online status");
        assertSame(stealth.getParent(), label.getParent());
        assertTrue(AppStart.showsWhole(privacy.getWindow().getDecorView(), "Hide online status"));
        assertTrue(stealth.getWidth() > 0 && stealth.getLeft() >= label.getRight());
        assertEquals(((SwitchView) stealth).isSwitchOn(), findByText(privacy.getWindow().getDecorView(), "All person").isShown());

        View page = findByText(privacy.getWindow().getDecorView(), "Hide ad envelope");
        while (!(page instanceof ScrollView)) {
            page = (View) page.getParent();
        }
        ((ScrollView) page).fullScroll(View.FOCUS_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.showsWhole(privacy.getWindow().getDecorView(), "Hide ad envelope"));
    }

    /** Me > settings > account manage: each sign-in platform has its row, the bound ones marked bound (text measured as a phone does). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void accountManageListsEveryBoundAccount() {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        home.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> home.findViewById(R.id.myProfileHeadIvTitleSetting) != null);
        home.findViewById(R.id.myProfileHeadIvTitleSetting).performClick();
        Activity settings = AppStart.nextScreen(UserProfileSettingActivity.class).get();
        // the settings page read the bound accounts (it hints to bind a phone, which the visitor has not)
        AppStart.waitFor(() -> settings.findViewById(R.id.accountManageHint_tv).getVisibility() == View.VISIBLE);
        AppServerStandIn.answerNext("/api/user/bind/mine", Map.of("facebook", 1, "line", 1, "google", 1, "weixin", 1));
        settings.findViewById(R.id.cl_accountManage).performClick();
        Activity accounts = AppStart.nextScreen(AccountManageActivity.class).get();
        ViewGroup rows = accounts.findViewById(R.id.accountManageActivity_ll_flavours);
        String bound = accounts.getString(R.string.account_manage_has_bind_third_flavour);
        AppStart.waitFor(() -> rows.getChildCount() > 0 && AppStart.textsOf(rows).contains(bound));

        for (OtherConfig.LoginType platform : new OtherConfig.LoginType[] {OtherConfig.LoginType.FACEBOOK, OtherConfig.LoginType.LINE, OtherConfig.LoginType.WE_CHAT}) {
            assertTrue(platform.name(), AppStart.showsWhole(rows, accounts.getString(platform.BIND_STR_RES)));
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue(AppStart.textsOf(rows.getChildAt(i)).contains(bound));
            // each row's mark shows all its lines (the list is four rows of the first row's height)
            TextView mark = (TextView) findByText(rows.getChildAt(i), bound);
            assertTrue(mark.getLayout().getHeight() <= mark.getHeight());
        }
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
