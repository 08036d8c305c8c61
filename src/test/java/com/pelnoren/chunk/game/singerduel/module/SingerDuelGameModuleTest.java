package com.pelnoren.chunk.game.singerduel.module;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelStyleChangedMessage;
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelModuleInnerListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingerDuelGameModuleTest {

    private static SingerDuelStyleChangedMessage styleMessage(long updateTime, int styleId) throws Exception {
        return new SingerDuelStyleChangedMessage(1, new JSONObject().put("action", SingerDuelStyleChangedMessage.ACTION)
                .put("client", "server").put("sendTime", updateTime).put("roomId", "room1")
                .put("content", new JSONObject().put("styleUpdateTime", updateTime)
                        .put("style", new JSONObject().put("styleId", styleId))));
    }

    @Test
    public void styleFromIMReachesTheBoundViewAndAnOlderOneDoesNotRollItBack() throws Exception {
        SingerDuelGameModule module = new SingerDuelGameModule(false, 7, 1, 1,
                (SingerDuelModuleInnerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{SingerDuelModuleInnerListener.class}, (proxy, method, args) -> null));
        final List<Integer> shown = new ArrayList<>();
        module.subscribeStyle(style -> shown.add(style.getStyleId()));
        long now = System.currentTimeMillis();

        module.processStyleChangedMessage(styleMessage(now, 2));
        module.processStyleChangedMessage(styleMessage(now - 1000, 1));

        assertEquals(List.of(2), shown);
        assertEquals(2, module.provideStyle().getStyleId());
    }
}
