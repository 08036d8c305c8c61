package com.pelnoren.chunk.app.tools.other.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoWeChat;
import com.pelnoren.chunk.app.tools.other.info.WechatToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A WeChat login saves the token and then the user: both read back as saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformWeChatUtilTest {

    @Test
    public void savingTheUserKeepsTheTokensOpenid() {
        PlatformWeChatUtil util = new PlatformWeChatUtil(RuntimeEnvironment.getApplication());
        WechatToken token = new WechatToken();
        token.setOpenid("open-1");
        util.writeAccessToken(token);
        TripartiteUserInfoWeChat user = new TripartiteUserInfoWeChat(OtherConfig.LoginType.WE_CHAT.PROVIDER);
        user.setUserId("open-1");
        user.setUnionId("union-1");
        util.writeUser(user);

        assertEquals("open-1", util.readAccessToken().getOpenid());
        assertEquals("union-1", util.readUser().getUnionId());
    }
}
