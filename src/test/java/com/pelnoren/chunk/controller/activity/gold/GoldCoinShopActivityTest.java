package com.pelnoren.chunk.controller.activity.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.gold.shop.GoldCoinShopActivityV2;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The gold coin shop: its pack progress bar and its product pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GoldCoinShopActivityTest {

    /** Whether the page the pager shows has its products: shown (3) or none (4). */
    private static boolean shownPageLoaded(GoldCoinShopActivity shop) {
        ViewPager2 pager = shop.findViewById(R.id.viewPager);
        Fragment page = shop.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        View state = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.stateFrameLayout);
        return state instanceof StateFrameLayout
                && (((StateFrameLayout) state).getState() == StateFrameLayout.STATE.SUCCESS || ((StateFrameLayout) state).getState() == StateFrameLayout.STATE.EMPTY);
    }

    @Test
    public void aPackWithOneAwardShowsItAndItsProgress() {
        SignedInUser.signIn(1001, false);
        String pack = "{\"pack\":{\"packId\":1,\"consumedGold\":50,\"title\":\"Pack\","
                + "\"awards\":[{\"awardId\":7,\"name\":\"Frame\",\"gold\":100}]},\"products\":[]}";
        AppServerStandIn.answerNext("/api/gold/shop/products", pack);
        GoldCoinShopActivity shop = Robolectric.buildActivity(GoldCoinShopActivity.class).setup().get();
        View bar = shop.findViewById(R.id.flButtonView);
        AppStart.waitFor(() -> bar.getVisibility() == View.VISIBLE);

        // the one award is drawn, and half its gold consumed fills half the bar
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.step1View).getVisibility());
        ImageView pressBar = shop.findViewById(R.id.pressBar2View);
        assertEquals(5000, pressBar.getDrawable().getLevel());
    }

    @Test
    public void aRecreatedShopLoadsThePageItShows() {
        SignedInUser.signIn(1001, false);
        ActivityController<GoldCoinShopActivity> controller = Robolectric.buildActivity(GoldCoinShopActivity.class).setup();
        AppStart.waitFor(() -> shownPageLoaded(controller.get()));
        assertTrue(shownPageLoaded(controller.get()));

        controller.recreate();
        AppStart.waitFor(() -> shownPageLoaded(controller.get()));

        // the page the pager shows after recreation is the one that gets the products
        assertTrue(shownPageLoaded(controller.get()));
    }

    @Test
    public void aRecreatedV2ShopShowsItsCategoriesAgain() {
        SignedInUser.signIn(1001, false);
        String answer = "{\"classifies\":[{\"classifyId\":1,\"name\":{\"cn\":\"Hats\",\"tw\":\"Hats\",\"hk\":\"Hats\",\"en\":\"Hats\"}},{\"classifyId\":2,\"name\":{\"cn\":\"Cars\",\"tw\":\"Cars\",\"hk\":\"Cars\",\"en\":\"Cars\"}}],\"products\":[]}";
        AppServerStandIn.answerNext("/api/gold/shop/products", answer);
        ActivityController<GoldCoinShopActivityV2> controller = Robolectric.buildActivity(GoldCoinShopActivityV2.class).setup();
        AppStart.waitFor(() -> AppStart.textsOf(controller.get().findViewById(R.id.vpClassify)).contains("Cars"));

        AppServerStandIn.answerNext("/api/gold/shop/products", answer);
        controller.recreate();
        AppStart.waitFor(() -> AppStart.textsOf(controller.get().findViewById(R.id.vpClassify)).contains("Cars"));

        // the category list the pager shows is the one that gets the categories
        assertTrue(AppStart.textsOf(controller.get().findViewById(R.id.vpClassify)).contains("Cars"));
    }
}
