package com.pelnoren.chunk.app.database.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseBooleanArray;

import com.pelnoren.chunk.app.im.chat.module.ConversationMessageModule;
import com.pelnoren.chunk.app.im.chat.module.RelationshipModule;
import com.pelnoren.chunk.model.room.ChatBaseUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The chat job's friend list as the IM manager keeps it: RelationshipModule writes a new friend
 * through the user's chat database, which a later session of the same user reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatDaoManagerTest {

    @Test
    public void friendAddedThroughRelationshipModuleIsStoredForThatUserOnly() {
        Application app = RuntimeEnvironment.getApplication();
        RelationshipModule module = new RelationshipModule(new ChatDaoManager(app, 42));
        ChatBaseUserEntity friend = new ChatBaseUserEntity(7, "Nick", "http://127.0.0.1/a.png",
                1, 3, 0L, null, 0, 0L, 0, 0, 0);

        assertTrue(module.appendFriend(friend));
        assertTrue(module.queryIsFriend(7));

        List<ChatBaseUserEntity> stored = new ChatDaoManager(app, 42).queryFriends();
        assertEquals(1, stored.size());
        assertEquals(7, stored.get(0).getUserId());
        assertEquals("Nick", stored.get(0).getNickname());
        assertTrue(new ChatDaoManager(app, 43).queryFriends().isEmpty());
    }

    @Test
    public void aGroupsMessageSyncStartsOnceWhileItRuns() {
        ChatDaoManager dao = new ChatDaoManager(RuntimeEnvironment.getApplication(), 44);
        ConversationMessageModule module = new ConversationMessageModule(dao, dao, dao, new SparseBooleanArray());

        assertNotNull(module.startGroupMessageSync(1000L, "group-1"));
        assertNull(module.startGroupMessageSync(1000L, "group-1"));
    }
}
