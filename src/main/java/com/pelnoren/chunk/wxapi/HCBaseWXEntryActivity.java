/*
 * Hands a WeChat callback intent to one handler registered in advance through the static putFake
 * methods, then closes itself. Registrations sit in two static maps keyed by flag and are read
 * only in onCreate, so they must be made before the activity starts. onCreate first tries a
 * WeChatUtil under 1000005, then a PlatformWeChat under 1000005 as a share, and otherwise the one
 * under 1000004 as a login, removing each entry it uses.
 */
package com.pelnoren.chunk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.base.PlatformWeChat;
import com.pelnoren.chunk.app.tools.other.base.WeChatUtil;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformWeChat;
import com.pelnoren.party.R;

import java.util.HashMap;

public class HCBaseWXEntryActivity extends Activity {
    private static final HashMap<String, PlatformWeChat> fakeMap = new HashMap<>();
    private static final HashMap<String, WeChatUtil> utilFakeMap = new HashMap<>();

    public static String putFake(String flag, PlatformWeChat fake) {
        if (!TextUtils.isEmpty(flag)) {
            // Only the newest registration answers, so a stale share cannot take a login's reply.
            utilFakeMap.clear();
            fakeMap.remove("1000005");
            fakeMap.put(flag, fake);
        } else {
            flag = null;
        }
        // Returns the flag the handler was stored under, or null when the flag was empty and
        // nothing was stored.
        return flag;
    }

    /**
     * The older share helper registers itself the same way; its flag answers one callback too.
     */
    public static void putFake(String flag, WeChatUtil fake) {
        if (!TextUtils.isEmpty(flag)) {
            utilFakeMap.put(flag, fake);
        }
    }

    public static void removeFakeForError(String flag) {
        if (!TextUtils.isEmpty(flag)) {
            fakeMap.remove(flag);
        }
    }

    private PlatformWeChat fake;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String flag = null;
        LoginPlatformWeChat.WeChatType type = null;
        WeChatUtil util = utilFakeMap.remove("1000005");
        if (util != null) {
            util.onActivityResult(LoginPlatformWeChat.WeChatType.SHARE, getIntent());
        } else if (fakeMap.containsKey(flag = "1000005")) {
            type = LoginPlatformWeChat.WeChatType.SHARE;
        } else {
            type = LoginPlatformWeChat.WeChatType.LOGIN;
            flag = "1000004";
        }
        // When a WeChatUtil took the callback, no PlatformWeChat is called and fakeMap is left as
        // it was.
        fake = util != null ? null : fakeMap.remove(flag);
        if (fake != null) {
            fake.onActivityResult(type, getIntent());
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
