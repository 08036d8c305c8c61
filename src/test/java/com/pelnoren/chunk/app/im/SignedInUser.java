package com.pelnoren.chunk.app.im;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.party.AppStart;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Test set-up: a user signed in by mobile (what a login leaves in BaseUserConfig) and logged in to IM. */
public final class SignedInUser {

    private SignedInUser() {
    }

    public static void signIn(int userId, boolean withIm) {
        BaseUserConfig.ins().setUserId(String.valueOf(userId));
        BaseUserConfig.ins().setUserNickname("User " + userId);
        BaseUserConfig.ins().updateLoginFlavourCode(OtherConfig.LoginType.MOBILE_PHONE);
        UserToken.update(userId + ",1700000000,mobile");
        if (withIm) {
            AtomicBoolean loggedIn = new AtomicBoolean();
            IMManagerParty.instance().autoLogin(new IMManagerParty.ILoginListener() {
                @Override
                public void onSuccess(int id) {
                    loggedIn.set(true);
                }

                @Override
                public void onFail(int id) {
                }
            });
            AppStart.waitFor(loggedIn::get);
            if (!loggedIn.get()) {
                throw new AssertionError("IM login failed");
            }
        }
    }

    /**
     * The server sends a room's IM group a message of the room (action, content), as it sends its
     * game messages: REST custom data to the group's listener.
     */
    public static void serverSends(String groupId, String roomId, String action, JSONObject content) throws Exception {
        serverSends(groupId, roomId, "chatRoom", action, content);
    }

    /** The same, for a room of the given type (a KTV room's is "normal"). */
    public static void serverSends(String groupId, String roomId, String roomType, String action, JSONObject content) throws Exception {
        serverSends(groupId, roomId, roomType, action, null, content);
    }

    /** The same, telling of a user's act (sender, e.g. the user who gave a gift). */
    @SuppressWarnings("unchecked")
    public static void serverSends(String groupId, String roomId, String roomType, String action, JSONObject sender, JSONObject content) throws Exception {
        byte[] message = new JSONObject().put("minIMVersion", 1).put("action", action).put("client", "server").put("sender", sender)
                .put("sendTime", TimeFormat.getServerTimeMillisByLocalWithoutNTP()).put("roomId", roomId)
                .put("roomType", roomType).put("content", content).toString().getBytes(StandardCharsets.UTF_8);
        Field listeners = V2TIMManager.class.getDeclaredField("groupListeners");
        listeners.setAccessible(true);
        for (V2TIMGroupListener listener : (List<V2TIMGroupListener>) listeners.get(V2TIMManager.getInstance())) {
            listener.onReceiveRESTCustomData(groupId, message);
        }
    }
}
