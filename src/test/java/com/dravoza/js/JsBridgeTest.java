package com.dravoza.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravoza.js.config.JsEnum;
import com.dravoza.js.entity.JsCallbackEntity;
import com.dravoza.js.entity.JsIntentEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A page's intent goes through the bridge to the subscriber, and its result comes back as a script. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void intentReachesSubscriberAndCallbackGoesBack() throws Exception {
        final List<String> titles = new ArrayList<>();
        final List<String> scripts = new ArrayList<>();
        // wired as AbsJsBridgeWebModel.buildJsBridge() wires it
        final JsBridge jsBridge = JsBridge.build();
        jsBridge.setIntentSubscriber(new JsIntentSubscriberAdapter() {
            @Override
            public void onSetTitleIntent(JsIntentEntity e, String title) {
                titles.add(title);
                e.setSucceedResult("shown");
                jsBridge.buildCallback(e);
            }
        });
        jsBridge.setCallbackSubscriber(new JsCallbackSubscriber() {
            @Override
            public void onBuildJsCallbackSucceed(JsCallbackEntity e, String payload) {
                scripts.add(payload);
            }
        });

        // the page: hc.postIntent(1, '{"title":"Ranking","callback":"app.onTitle"}')
        jsBridge.obtainBridge().postIntent(JsEnum.Action.SetTitle.getWhat(), "{\"title\":\"Ranking\",\"callback\":\"app.onTitle\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, titles.size());
        assertEquals("Ranking", titles.get(0));
        assertEquals(1, scripts.size());
        String script = scripts.get(0);
        assertTrue(script, script.startsWith("javascript:app.onTitle(") && script.endsWith(")"));
        JSONObject result = new JSONObject(script.substring("javascript:app.onTitle(".length(), script.length() - 1));
        assertEquals(0, result.getInt("errNo"));
        assertEquals("shown", result.getString("data"));
    }
}
