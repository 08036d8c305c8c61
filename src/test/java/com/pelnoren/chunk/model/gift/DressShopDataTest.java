package com.pelnoren.chunk.model.gift;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Buying an item in the dress shop sends the buy request; on the server's answer the purchase succeeds and the gold left is kept. */
@RunWith(RobolectricTestRunner.class)
public class DressShopDataTest {

    @Test
    public void buyingAShopItemSucceedsAndKeepsTheGoldLeft() {
        SignedInUser.signIn(1001, false);
        BaseUserConfig.ins().setGoldCoinNum(50);
        List<String> results = new ArrayList<>();

        new DressShopData().buyDress2(RuntimeEnvironment.getApplication(), null, "5", 12, DressShopData.StoreSource.DRESS,
                new DressShopData.IBuyDress() {
                    @Override public void onBuyDressSuccess() { results.add("bought"); }
                    @Override public void onBuyDressFail(int code, String msg) { results.add("fail:" + code); }
                });
        AppStart.waitFor(() -> !results.isEmpty());

        assertEquals(List.of("bought"), results);
        // the stand-in answers with no "gold": the balance after the purchase reads 0
        assertEquals(0L, BaseUserConfig.ins().getGoldCoinNum());
    }
}
