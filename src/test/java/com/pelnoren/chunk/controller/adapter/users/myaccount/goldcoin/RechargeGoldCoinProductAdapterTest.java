package com.pelnoren.chunk.controller.adapter.users.myaccount.goldcoin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.user.shop.GoldCoinBannerEntity;
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity;
import com.pelnoren.party.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RechargeGoldCoinProductAdapterTest {

    /** After products reload with a new reward threshold, the rebate banner shows the new threshold. */
    @Test
    public void reloadedRewardThresholdIsShownOnTheBanner() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        RechargeGoldCoinProductAdapter adapter = new RechargeGoldCoinProductAdapter(activity);
        list.setLayoutManager(adapter.generateLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        List<GoldCoinEntity> products = Collections.singletonList(new GoldCoinEntity());
        List<GoldCoinBannerEntity> banners = Collections.singletonList(
                new GoldCoinBannerEntity(new JSONObject().put("bannerId", 1).put("type", "rebate")));
        List<SimpleDressItemInfo> nextRewards = Collections.singletonList(
                new SimpleDressItemInfo(new JSONObject().put("itemId", 1).put("name", "Cape")));
        adapter.refresh("$", products, false, true);
        adapter.refreshFashionRewardData(300, nextRewards, null, banners);
        shadowOf(Looper.getMainLooper()).idle();

        // purchases made: each time the page reloads the products quietly
        for (int threshold : new int[]{200, 100}) {
            adapter.refresh("$", products, false, true);
            adapter.refreshFashionRewardData(threshold, nextRewards, null, banners);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        assertTrue(AppStart.textsOf(list).toString(), AppStart.textsOf(list).contains("Gold shop recharge hint 100"));
    }
}
