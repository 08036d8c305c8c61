package com.pelnoren.chunk.controller.activity.users.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The VIP page shows the user's VIP status: a VIP whose time has run out is offered to open VIP
 * again, one still in time to renew it.
 */
@RunWith(RobolectricTestRunner.class)
public class VipShopActivityTest {

    @Test
    public void vipPageOffersOpenOnceTheVipHasExpiredAndRenewWhileItRuns() {
        SignedInUser.signIn(1001, false);
        String open = RuntimeEnvironment.getApplication().getString(R.string.user_vip_open);
        String renew = RuntimeEnvironment.getApplication().getString(R.string.user_vip_renew);

        BaseUserConfig.ins().setVipExpires(System.currentTimeMillis() - 60_000L);
        assertEquals(open, buyButtonText());

        BaseUserConfig.ins().setVipExpires(System.currentTimeMillis() + 86_400_000L);
        assertEquals(renew, buyButtonText());
    }

    /** VIP as a gift, from a room member's card: the page offers to give VIP to that member. */
    @Test
    public void vipGiftPageOffersTheGiftForTheChosenUser() {
        SignedInUser.signIn(1001, false);
        Intent gift = new Intent(RuntimeEnvironment.getApplication(), VipGiftShopActivity.class)
                .putExtra("user_info", new BaseUserEntity(7, "Ann", "", 1, 1, 0, 0, 0, 0, 0, 0))
                .putExtra("followSource", FollowConfig.FollowSource.OTHERS).putExtra("Origin", 11);
        VipGiftShopActivity activity = Robolectric.buildActivity(VipGiftShopActivity.class, gift).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vip_gift_user_list_gift),
                ((TextView) activity.findViewById(R.id.all_buy_tv)).getText().toString());
    }

    /** Opened from a room's effects (origin 19), the VIP privilege link opens the VIP centre page with its own query kept and the source added. */
    @Test
    public void privilegeLinkOpensTheCentrePageWithItsQueryAndTheSource() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/api/product/vip", "{\"vipCenterUrl\":\"https://vip.example.com/center?lang=en\"}");
        VipShopActivity activity = Robolectric.buildActivity(VipShopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipShopActivity.class).putExtra("Origin", 19)).setup().visible().get();
        View privilege = activity.findViewById(R.id.tv_top_vip_privilege);
        AppStart.waitFor(() -> privilege.isShown() && privilege.getTag(R.id.tag_0) != null);
        VoiceChatRoomActivityTest.tap(privilege);
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("https://vip.example.com/center?lang=en&source=vip", next[0].getStringExtra("url"));
    }

    private static String buyButtonText() {
        VipShopActivity activity = Robolectric.buildActivity(VipShopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipShopActivity.class).putExtra("Origin", 7)).setup().get();
        AppStart.waitFor(() -> false, 5_000);
        return ((TextView) activity.findViewById(R.id.all_buy_tv)).getText().toString();
    }
}
