package com.pelnoren.chunk.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.chat.task.C2CMessageSyncer;
import com.pelnoren.chunk.app.im.chat.task.GroupMessageSyncer;
import com.pelnoren.chunk.app.im.message.LevelUpgradeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselRoomManager;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** After a reset (another account logs in), the released instance no longer hears the IM SDK's events. */
@RunWith(RobolectricTestRunner.class)
public class IMManagerPartyTest {

    @Test
    public void resetUnhooksTheOldInstanceFromTheImSdk() throws Exception {
        SignedInUser.signIn(1001, true);
        IMManagerParty old = IMManagerParty.instance();

        IMManagerParty.reset(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        V2TIMManager sdk = V2TIMManager.getInstance();
        assertFalse(((List<?>) field(sdk, "sdkListeners")).contains(field(old, "v2TIMSDKListener")));
        assertFalse(((List<?>) field(sdk, "groupListeners")).contains(field(old, "v2TIMGroupListener")));
    }

    @Test
    public void aGroupSyncAskedForWhenOneEndsRunsAndReports() throws Exception {
        GroupMessageSyncer syncer = new GroupMessageSyncer(1001, "group-1", null) {
            @Override
            protected void queryNextPageMessages(MessageQueryCallback callback) {
                callback.onHasNotAnyMessage();
            }

            @Override
            public AbsGroupChatMessage getLastMessage() {
                return null;
            }

            @Override
            public void finishSync(List<MessagePair<Object>> messages) {
            }

            @Override
            protected void reset() {
            }
        };
        CountDownLatch second = new CountDownLatch(1);
        syncer.startSync(20, null, new Callback() {
            @Override
            public void onSyncFinishedWithoutAnyData(GroupMessageSyncer sync) {
                sync.startSync(20, null, new Callback() {
                    @Override
                    public void onSyncFinishedWithoutAnyData(GroupMessageSyncer sync) {
                        second.countDown();
                    }
                });
            }
        });
        assertTrue(second.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aLevelUpWhileInARoomStillStoresTheCoinCount() throws Exception {
        SignedInUser.signIn(1001, false);
        new FlashCarouselRoomManager(false, RuntimeEnvironment.getApplication(), 1001);
        try {
            JSONObject json = new JSONObject().put("action", LevelUpgradeMessage.ACTION).put("client", "server")
                    .put("content", new JSONObject().put("user", new JSONObject().put("userId", 1001).put("level", 5))
                            .put("levelInfo", new JSONObject()).put("kdNum", 777));
            new IMManagerPartyExt(RuntimeEnvironment.getApplication()) {
            }.onNotify(null, 1053, new LevelUpgradeMessage.Builder(1, json).build());
            assertEquals(777, BaseUserConfig.ins().getKdNum());
        } finally {
            FlashCarouselRoomManager.Companion.setInstance(null);
        }
    }

    @Test
    public void aC2CSyncAskedForAsOneEndsIsServedByItWithoutASecondQuery() throws Exception {
        AtomicInteger queries = new AtomicInteger();
        CountDownLatch served = new CountDownLatch(1);
        C2CCallback late = new C2CCallback() {
            @Override
            public void onSyncFinishedWithoutAnyData(C2CMessageSyncer syncer) {
                served.countDown();
            }
        };
        C2CMessageSyncer syncer = new C2CMessageSyncer(1001, 1002, null) {
            private boolean asked;

            @Override
            protected void queryNextPageMessages(MessageQueryCallback callback) {
                queries.incrementAndGet();
                callback.onHasNotAnyMessage();
            }

            @Override
            public void finishSync(List<MessagePair<Object>> messages) {
            }

            @Override
            protected void reset() {
                if (!asked) { // another caller asks while the sync is ending
                    asked = true;
                    startSync(20, 0L, null, late);
                }
            }
        };
        syncer.startSync(20, 0L, null, new C2CCallback() {
            @Override
            public void onSyncFinishedWithoutAnyData(C2CMessageSyncer syncer) {
            }
        });
        assertTrue(served.await(5, TimeUnit.SECONDS));
        assertEquals(1, queries.get());
    }

    @Test
    public void aGroupSyncWhoseQueryFailsEndsAndReports() throws Exception {
        AtomicInteger queries = new AtomicInteger();
        GroupMessageSyncer syncer = new GroupMessageSyncer(1001, "group-1", null) {
            @Override
            protected void queryNextPageMessages(MessageQueryCallback callback) {
                if (queries.incrementAndGet() < 3) {
                    callback.onQueryFailed(6014, "offline");
                } else {
                    callback.onHasNotAnyMessage();
                }
            }

            @Override
            public AbsGroupChatMessage getLastMessage() {
                return null;
            }

            @Override
            public void finishSync(List<MessagePair<Object>> messages) {
            }

            @Override
            protected void reset() {
            }
        };
        CountDownLatch finished = new CountDownLatch(1);
        syncer.startSync(20, null, new GroupMessageSyncer.MessageSyncCallback() {
            @Override
            public void onSyncFinished(GroupMessageSyncer sync, List<GroupMessageSyncer.MessagePair<Object>> messagePairs) {
                finished.countDown();
            }

            @Override
            public void onSyncFinishedWithoutAnyData(GroupMessageSyncer sync) {
                finished.countDown();
            }
        });
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(1, queries.get());
    }

    private abstract static class C2CCallback implements C2CMessageSyncer.MessageSyncCallback {
        @Override
        public void onSyncFinished(C2CMessageSyncer syncer, List<C2CMessageSyncer.MessagePair<Object>> messages) {
        }
    }

    private abstract static class Callback implements GroupMessageSyncer.MessageSyncCallback {
        @Override
        public void onSyncFinished(GroupMessageSyncer sync, List<GroupMessageSyncer.MessagePair<Object>> messagePairs) {
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
