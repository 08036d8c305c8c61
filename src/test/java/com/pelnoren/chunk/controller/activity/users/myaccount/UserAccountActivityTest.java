package com.pelnoren.chunk.controller.activity.users.myaccount;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The wallet (my account) shows the user's K-bean balance, the K-beans on sale and the gold coin balance the
 * server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {

    @Test
    public void walletShowsTheUsersKBeanBalance() {
        SignedInUser.signIn(1001, false);
        BaseUserConfig.ins().setKdNum(12);

        UserAccountActivity activity = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAccountActivity.class)).setup().get();
        AppStart.waitFor(() -> AppStart.answered(activity.findViewById(R.id.rechargeKBeanFragment_sfl_state)));

        assertEquals("12", ((TextView) activity.findViewById(R.id.userAccountActivity_tv_kBeanNum)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void kBeanTabListsTheProductsOnSale() {
        SignedInUser.signIn(1001, false);

        UserAccountActivity activity = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAccountActivity.class)).setup().get();
        ViewGroup list = activity.findViewById(R.id.rechargeKBeanFragment_rv_content);
        AppStart.waitFor(() -> list.getChildCount() == 2);

        // the stand-in's two products: K-beans, price, and the price before the discount
        assertEquals(List.of("60", "$0.99", "$1.29", "300", "$4.99", "$5.99"), AppStart.textsOf(list));
    }

    @Test
    public void goldCoinTabShowsTheBalanceTheServerGives() {
        SignedInUser.signIn(1001, false);
        BaseUserConfig.ins().setGoldCoinNum(34);

        UserAccountActivity activity = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAccountActivity.class).putExtra("type", 1)).setup().get();
        TextView gold = activity.findViewById(R.id.userAccountActivity_tv_goldCoinNum);
        AppStart.waitFor(() -> "0".contentEquals(gold.getText()));

        // the stand-in's balance for a new user
        assertEquals("0", gold.getText().toString());
        assertEquals(0L, BaseUserConfig.ins().getGoldCoinNum());
    }
}
