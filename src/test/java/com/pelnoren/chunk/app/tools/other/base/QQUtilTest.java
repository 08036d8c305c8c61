package com.pelnoren.chunk.app.tools.other.base;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QQUtilTest {

    @Test
    public void storedTokenIsStillValidWhenReadBack() {
        QQUtil util = new QQUtil(RuntimeEnvironment.getApplication()) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        };
        QQToken token = new QQToken("app");
        token.setOpenId("openid");
        token.setAccessToken("access", "7200");
        assertTrue(util.writeAccessToken(token));
        assertTrue(util.readAccessToken().isSessionValid());
    }
}
