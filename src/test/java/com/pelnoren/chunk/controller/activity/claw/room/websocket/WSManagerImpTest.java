package com.pelnoren.chunk.controller.activity.claw.room.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelnoren.chunk.model.claw.websocket.BaseMsg;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.TestPelnoRenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The claw machine's game socket, pointed at a host on this machine with no WebSocket (the server
 * stand-in's HTTP side refuses the upgrade): the refused handshake reaches the room as a failure,
 * and a claw command is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WSManagerImpTest {

    @Test
    public void refusedHandshakeIsReportedAndNothingIsSent() {
        String url = TestPelnoRenApplication.serverUrl().replace("http://", "ws://") + "/api/portal/ws/game?roomId=1";
        WSManagerImp manager = new WSManagerImp.Builder(RuntimeEnvironment.getApplication())
                .wsUrl(url).needReconnect(false).build();
        List<String> events = new ArrayList<>();
        manager.setWsStatusListener(new IWsSubscribe() {
            @Override public void onOpen() { events.add("open"); }
            @Override public void onFailure() { events.add("failure"); }
            @Override public void onMessage(BaseMsg msg) { events.add("message"); }
            @Override public void onClosing(int code) { events.add("closing"); }
            @Override public void onClosed(int code) { events.add("closed"); }
            @Override public void onReconnect() { events.add("reconnect"); }
        });

        manager.startConnect();
        AppStart.waitFor(() -> events.contains("failure"));

        assertEquals("failure", events.get(events.size() - 1));
        assertFalse(manager.isWsConnected());
        assertFalse(manager.claw());
        manager.stopConnect();
    }
}
