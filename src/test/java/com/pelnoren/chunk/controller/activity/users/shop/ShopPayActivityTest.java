package com.pelnoren.chunk.controller.activity.users.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.gold.dress.GoldDressActivity;
import com.pelnoren.chunk.controller.activity.gold.shop.GoldCoinShopActivityV2;
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity;
import com.pelnoren.chunk.model.user.shop.PaymentVendorsEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Paying for gold coins with Google Play: the app makes its order with the server, then the
 * billing service (none on this host) does not take the payment, so the pay page says it could
 * not connect and closes without a paid result.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPayActivityTest {

    @Test
    public void googlePaymentThatBillingDoesNotTakeShowsNotPaid() throws Exception {
        SignedInUser.signIn(1001, false);
        GoldCoinEntity product = new GoldCoinEntity();
        product.initSelf(new JSONObject("{\"productId\":\"gold_100\",\"name\":\"100 gold\",\"price\":99,\"quantity\":100}"));
        // as RechargeGoldCoinPresenter.buyGoldCoin opens the pay page for a Google-only product
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopPayActivity.class)
                .putExtra("GOLD_COIN", product)
                .putExtra("currency_symbol", "$")
                .putExtra("currency_pay_vendors", new Parcelable[]{new PaymentVendorsEntity(new JSONObject("{\"code\":\"google\"}"))})
                .putExtra("pay_type", "pay_type_gold");
        ShopPayActivity activity = Robolectric.buildActivity(ShopPayActivity.class, intent).setup().get();

        // the product and its price stand above the Google Play entry
        View amount = activity.findViewById(R.id.tvAmount);
        assertTrue(amount.getTop() >= activity.findViewById(R.id.tvInfo).getBottom());
        assertTrue(activity.findViewById(R.id.google_pay_layout).getTop() >= amount.getBottom());
        activity.findViewById(R.id.google_pay_layout).performClick();
        AppStart.waitFor(activity::isFinishing);

        // the app's toast: its own view with the text
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.google_pay_error_connection_text),
                textIn(ShadowToast.getLatestToast().getView()));
        assertTrue(activity.isFinishing());
        assertTrue(org.robolectric.Shadows.shadowOf(activity).getResultCode() != Activity.RESULT_OK);
    }

    /**
     * A shop item (home's shop entry -> an item) opens its preview with its name and price seen;
     * buying it with no coins asks to recharge.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void shopItemPreviewShowsItsPriceAndBuyAsksToRecharge() {
        SignedInUser.signIn(1001, false);
        String product = "{\"productId\":11,\"productType\":\"pendant\",\"gold\":120,\"effectiveness\":[{\"duration\":7,\"gold\":120}],"
                + "\"name\":{\"cn\":\"Crown\",\"tw\":\"Crown\",\"hk\":\"Crown\",\"en\":\"Crown\"}}";
        AppServerStandIn.answerNext("/api/gold/shop/products", "{\"classifies\":[{\"classifyId\":1}],\"products\":[" + product + "]}");
        AppServerStandIn.answerNext("/api/gold/shop/product", "{\"product\":" + product + "}");
        // as PartyHomePresenter.clickShop opens the shop
        GoldCoinShopActivityV2 shop = Robolectric.buildActivity(GoldCoinShopActivityV2.class).setup().get();
        RecyclerView[] goods = new RecyclerView[1];
        AppStart.waitFor(() -> (goods[0] = shop.findViewById(R.id.rvGoods)) != null && goods[0].getChildCount() > 0);
        goods[0].getChildAt(0).performClick();
        GoldDressActivity preview = AppStart.nextScreen(GoldDressActivity.class).get();
        AppStart.waitFor(() -> preview.findViewById(R.id.buy_tv) != null);

        for (int id : new int[]{R.id.name_tv, R.id.price_tv, R.id.buy_tv}) {
            View view = preview.findViewById(id);
            assertTrue(view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect()));
        }
        assertEquals(List.of("Crown", "120"), List.of(((TextView) preview.findViewById(R.id.name_tv)).getText().toString(),
                ((TextView) preview.findViewById(R.id.price_tv)).getText().toString()));
        preview.findViewById(R.id.buy_tv).performClick();
        String recharge = RuntimeEnvironment.getApplication().getString(R.string.gift_box_need_recharge);
        AppStart.waitFor(() -> AppStart.shownDialogTexts().contains(recharge));
        assertTrue(AppStart.shownDialogTexts().contains(recharge));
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
