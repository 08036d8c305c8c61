package com.pelnoren.chunk.app.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.chunk.app.im.chat.task.GroupMessageSyncer;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
