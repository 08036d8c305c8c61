package com.pelnoren.chunk.controller.activity.couple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateCpInviteMessage;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.users.social.CoupleInviteActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The CP house as the profile and the home open it: the empty page without a CP, both partners with one, the invite of a friend. */
@RunWith(RobolectricTestRunner.class)
public class CPHouseActivityTest {

    @Test
    public void userWithoutCpSeesTheEmptyHouse() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.failNext("/v2/api/couple/home", 460113, "no cp");
        // as the profile opens it: CPHouseActivity.open(activity, null)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CPHouseActivity.class).putExtra("cp_id", (Integer) null);
        CPHouseActivity activity = Robolectric.buildActivity(CPHouseActivity.class, intent).setup().get();
        NestedStateFrameLayout state = activity.findViewById(R.id.cpHouseStateFrameLayout);
        AppStart.waitFor(() -> state.getState() == NestedStateFrameLayout.STATE.EMPTY);

        // 4: empty
        assertEquals(NestedStateFrameLayout.STATE.EMPTY, state.getState());
    }

    @Test
    public void theHouseHearsOfTheDressSwitchAlsoWhenTheExchangeSwitchFollows() {
        SignedInUser.signIn(7, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoupleCottageSettingActivity.class)
                .putExtra("cp_id", 5501).putExtra("dress_switch", true).putExtra("excahnge_doll_switch", false);
        CoupleCottageSettingActivity settings = Robolectric.buildActivity(CoupleCottageSettingActivity.class, intent).setup().get();

        // the user hides the dress, then turns the exchange on; the server takes both
        settings.findViewById(R.id.switchDress).performClick();
        AppStart.waitFor(() -> shadowOf(settings).getResultIntent() != null);
        // (a second tap within half a second is taken for a double tap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.switchExchange).performClick();
        AppStart.waitFor(() -> shadowOf(settings).getResultIntent().hasExtra("from_cp_set_exchange"));

        // the house is told of the hidden dress, which it acts on
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.hasExtra("from_cp_set_dress"));
        assertFalse(result.getBooleanExtra("from_cp_set_dress", true));
    }

    @Test
    public void houseOfAnInvitedCpShowsBothPartners() {
        SignedInUser.signIn(7, false);
        // the house while the partner's invitation is open: the partner under "invitation"
        AppServerStandIn.answerNext("/v2/api/couple/home", "{\"status\":1,\"footerText\":\"Light the house together\","
                + "\"invitation\":{\"userId\":88,\"nickname\":\"Barsa Lin\",\"portrait\":\"\",\"expireTime\":0}}");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CPHouseActivity.Companion.open(home, 5501);
        Intent intent = shadowOf(home).getNextStartedActivity();
        CPHouseActivity activity = Robolectric.buildActivity(CPHouseActivity.class, intent).setup().get();
        AppStart.waitFor(() -> activity.findViewById(R.id.cpHouseInvitedTvMyCpName) != null);

        assertEquals("User 7", ((TextView) activity.findViewById(R.id.cpHouseInvitedTvMySelfName)).getText().toString());
        assertEquals("Barsa Lin", ((TextView) activity.findViewById(R.id.cpHouseInvitedTvMyCpName)).getText().toString());
        assertEquals("Light the house together", ((TextView) activity.findViewById(R.id.cpHouseInvitedTvDesc)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void coupleSeesTheCheckInAndKeepsakeWallOnTheirPage() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.answerNext("/v2/api/couple/home", "{\"status\":2,\"coupleInfo\":{\"coupleId\":5501,\"checkinDuration\":12,"
                + "\"userPair\":{\"left\":{\"userId\":7,\"nickname\":\"User 7\"},\"right\":{\"userId\":88,\"nickname\":\"Barsa Lin\"}}},"
                + "\"usedMementos\":[{\"info\":{\"mementoId\":\"m1\",\"name\":\"Rose\"},\"usedNum\":1}]}");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CPHouseActivity.Companion.open(home, 5501);
        CPHouseActivity activity = Robolectric.buildActivity(CPHouseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppStart.waitFor(() -> activity.findViewById(R.id.cpHouseRvToken) instanceof RecyclerView
                && ((RecyclerView) activity.findViewById(R.id.cpHouseRvToken)).getChildCount() == 1);

        // the check-in button and the keepsake wall's token stand on the phone's screen
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        for (int id : new int[]{R.id.cpHouseIvTogetherOn, R.id.cpHouseRvToken}) {
            View view = activity.findViewById(id);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= screen);
        }
        assertEquals("12", ((TextView) activity.findViewById(R.id.cpHouseTvTogetherOnTime)).getText().toString());
        // the keepsake's tile draws its colour and picture
        View tile = ((RecyclerView) activity.findViewById(R.id.cpHouseRvToken)).getChildAt(0);
        assertTrue(tile.findViewById(R.id.cpTokenIvBg).getHeight() > 0 && tile.findViewById(R.id.cpTokenIvToken).getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aFriendInvitedFromTheHouseGetsTheInviteAsAPrivateMessageAndTheChatOpens() {
        SignedInUser.signIn(7, true);
        // Me -> CP house, with no CP: the house to invite one from
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CPHouseActivity.Companion.open(me, null);
        CPHouseActivity house = Robolectric.buildActivity(CPHouseActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        AppStart.waitFor(() -> house.findViewById(R.id.cpHouseUninvitedTvInvite) != null);
        // Invite lists the user's friends, Ivy and Jude (who is in a couple)
        AppServerStandIn.answerNext("/api/chat/friends", "{\"friends\":[{\"userId\":31,\"nickname\":\"Ivy\"},"
                + "{\"userId\":32,\"nickname\":\"Jude\",\"hasCouple\":1}]}");
        house.findViewById(R.id.cpHouseUninvitedTvInvite).performClick();
        CoupleInviteActivity invite = Robolectric.buildActivity(CoupleInviteActivity.class, shadowOf(house).getNextStartedActivity()).setup().get();
        RecyclerView friends = invite.findViewById(R.id.attention_list);
        AppStart.waitFor(() -> rowOf(friends, "Ivy") != null);

        // Ivy: the memento the user owns, a text, Send
        AppServerStandIn.answerNext("/api/couple/invitation/mementos", "{\"goldNum\":0,\"mementos\":[{\"info\":{\"mementoId\":\"m1\","
                + "\"name\":\"Rose\",\"letter\":\"Rose letter\"},\"btnText\":\"Send\",\"hasOwned\":1}]}");
        AppServerStandIn.answerNext("/api/couple/invitation", "{\"invitationId\":77}");
        rowOf(friends, "Ivy").findViewById(R.id.tvVipGiftView).performClick();
        Dialog[] dialog = new Dialog[1];
        AppStart.waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].findViewById(R.id.inviteSendTv) != null);
        ((TextView) dialog[0].findViewById(R.id.invitationTv)).setText("Bars: be my CP, Ivy");
        dialog[0].findViewById(R.id.inviteSendTv).performClick();
        Intent[] chat = new Intent[1];
        AppStart.waitFor(() -> (chat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        AppStart.waitFor(() -> !dialog[0].isShowing());

        assertEquals("31", AppServerStandIn.lastRequest("/api/couple/invitation").get("invitedUserId"));
        assertEquals("Bars: be my CP, Ivy", AppServerStandIn.lastRequest("/api/couple/invitation").get("message"));
        // the invite went to Ivy as a private message that the IM took (3: sent)
        BaseUserEntity ivy = new BaseUserEntity(31, "Ivy", "", 1, 1, 0L, 0, 0L, 0, 0, 0);
        List<PrivateAbstractMessage> sent = IMManagerParty.instance().getExtChat().getOrCreateConversation(ivy)
                .queryNewestMessages(1, BaseUserConfig.ins().newUserEntity());
        assertEquals(1, sent.size());
        assertEquals(77, ((PrivateCpInviteMessage) sent.get(0)).getInvitationId());
        assertEquals(3, sent.get(0).getStatus());
        // the dialog is closed and the chat with Ivy opens
        assertFalse(dialog[0].isShowing());
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals(31, ((BaseUserEntity) chat[0].getParcelableExtra("base_user_entity")).getUserId());
    }

    /** The friend list's row of the named friend, with its invite button. */
    private static View rowOf(RecyclerView friends, String name) {
        for (int i = 0; i < friends.getChildCount(); i++) {
            View row = friends.getChildAt(i);
            if (row.findViewById(R.id.tvVipGiftView) != null && AppStart.textsOf(row).contains(name)) {
                return row;
            }
        }
        return null;
    }
}
