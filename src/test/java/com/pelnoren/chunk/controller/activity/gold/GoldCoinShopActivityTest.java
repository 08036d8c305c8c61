package com.pelnoren.chunk.controller.activity.gold;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gold coin shop: its pack progress bar and its product pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GoldCoinShopActivityTest {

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
}
