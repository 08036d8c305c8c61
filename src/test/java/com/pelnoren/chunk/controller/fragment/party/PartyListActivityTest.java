package com.pelnoren.chunk.controller.fragment.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.stub.server.AppServerStandIn;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** The party list asks the server for its first page; an empty page shows the empty state. */
@RunWith(RobolectricTestRunner.class)
public class PartyListActivityTest {

    @Test
    public void partyListLoadsFromTheServer() throws InterruptedException {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        PartyListActivity activity = Robolectric.buildActivity(PartyListActivity.class).setup().get();
        NestedStateFrameLayout state = activity.findViewById(R.id.partyListFragment_nsfl_state);
        // the reply comes back on the HTTP client's thread and is handed to the main looper
        AppStart.waitFor(() -> state.getState() != NestedStateFrameLayout.STATE.LOADING);
        assertEquals(NestedStateFrameLayout.STATE.EMPTY, state.getState());
    }

    /** A party on the page is shown as a row with its title and its host's nickname. */
    @Test
    public void partyFromTheServerShowsItsHost() throws InterruptedException {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        AppServerStandIn.answerNext("/api/parties", "{\"list\":[{\"user\":{\"userId\":5,\"nickname\":\"Party host\"},"
                + "\"partyInfo\":{\"partyId\":7,\"name\":\"Friday party\",\"membersCount\":3,\"members\":[]}}]}");
        PartyListActivity activity = Robolectric.buildActivity(PartyListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.partyListFragment_rv_list);
        NicknameView[] host = new NicknameView[1];
        AppStart.waitFor(() -> list.getChildCount() > 0 && (host[0] = list.getChildAt(0).findViewById(R.id.userName)) != null);
        assertNotNull(host[0]);
        assertTrue(AppStart.textsOf(host[0]).contains("Party host"));
    }

    /** Creating a party while the device is offline tells the user there is no network. */
    @Test
    public void creatingAPartyOfflineSaysThereIsNoNetwork() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        PartyListActivity activity = Robolectric.buildActivity(PartyListActivity.class).setup().get();
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        NetworkUtils.init(activity);
        try {
            activity.findViewById(R.id.partyListFragment_tv_create).performClick();
            AppStart.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertTrue(AppStart.textsOf(ShadowToast.getLatestToast().getView()).contains(activity.getString(R.string.http_network_none)));
        } finally {
            shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), null);
            NetworkUtils.init(activity);
        }
    }
}
