package com.pelnoren.chunk.wxapi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.pelnoren.chunk.app.tools.other.base.PlatformWeChat;
import com.pelnoren.chunk.app.tools.other.base.WeChatUtil;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformWeChat;
import com.pelnoren.party.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A share left waiting (user never came back from WeChat) must not take a later login's reply. */
@RunWith(RobolectricTestRunner.class)
public class HCBaseWXEntryActivityTest {

    @Test
    public void loginReplyReachesLoginDespiteStaleShares() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        HCBaseWXEntryActivity.putFake("1000005", new WeChatUtil(context) {
            @Override
            public void onActivityResult(LoginPlatformWeChat.WeChatType type, Intent data) {
                heard.add("oldShare:" + type);
            }
        });
        HCBaseWXEntryActivity.putFake("1000005", new RecordingPlatform(context, "share", heard));
        HCBaseWXEntryActivity.putFake("1000004", new RecordingPlatform(context, "login", heard));

        Robolectric.buildActivity(WXEntryActivity.class).setup();

        assertEquals("[login:LOGIN]", heard.toString());
    }

    private static final class RecordingPlatform extends PlatformWeChat {
        private final String name;
        private final List<String> heard;

        RecordingPlatform(Context context, String name, List<String> heard) {
            super(context);
            this.name = name;
            this.heard = heard;
        }

        @Override
        public void onActivityResult(LoginPlatformWeChat.WeChatType type, Intent data) {
            heard.add(name + ":" + type);
        }
    }
}
