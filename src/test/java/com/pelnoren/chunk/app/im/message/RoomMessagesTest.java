package com.pelnoren.chunk.app.im.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room messages parse without crashing; pooled room chat messages carry nothing of their previous use. */
@RunWith(RobolectricTestRunner.class)
public class RoomMessagesTest {

    private static JSONObject envelope(String action) throws Exception {
        return new JSONObject().put("action", action).put("client", "server").put("sendTime", 1700000000000L)
                .put("roomId", "r1").put("sender", new JSONObject().put("userId", 1001).put("nickname", "a").put("portrait", ""));
    }

    @Test
    public void grabStartWhoseSongsAllFailIsBuiltInvalid() throws Exception {
        JSONObject content = new JSONObject().put("playId", "p").put("perUserTimes", 1).put("songNum", 1)
                .put("style", new JSONObject()).put("songs", new JSONArray().put(new JSONObject()))
                .put("leadPlayStartTime", 1).put("lyricsRemovedPosition", new JSONArray()).put("streamConfig", new JSONObject());
        GoldenMelodyRoomGrabCampaignStartMessage message = new GoldenMelodyRoomGrabCampaignStartMessage.Builder(1,
                envelope(GoldenMelodyRoomGrabCampaignStartMessage.ACTION).put("content", content)).build();
        assertNotNull(message);
        assertNull(message.getNextSong());
    }

    @Test
    public void reusedChatMessageDropsTheOldRenderedText() throws Exception {
        MessageFactory factory = new MessageFactory();
        MemberChatMessage first = factory.reuseRoomChatMessageForOverVersion(envelope(MemberChatMessage.ACTION));
        first.setDisplayCharSequenceCache(MemberChatMessage.CACHES_KEY_VOICE_ROOM_CARD, "old");
        factory.recover(first);

        MemberChatMessage second = factory.reuseRoomChatMessageForOverVersion(envelope(MemberChatMessage.ACTION));
        assertSame(first, second);
        assertNull(second.getDisplayCharSequenceCache(MemberChatMessage.CACHES_KEY_VOICE_ROOM_CARD));
    }

    @Test
    public void reusedStickerWithoutContentIsNotValid() throws Exception {
        MessageFactory factory = new MessageFactory();
        JSONObject chartlet = new JSONObject().put("categoryId", 1).put("chartletId", 2).put("image", "i")
                .put("effectImage", "e").put("effectImageWidth", 10).put("effectImageHeight", 10);
        RoomChatStickerMessage first = factory.reuseRoomChatStickerMessage(6,
                envelope(RoomChatStickerMessage.ACTION).put("content", new JSONObject().put("chartlet", chartlet)));
        assertTrue(first.isValid());
        factory.recover(first);

        RoomChatStickerMessage second = factory.reuseRoomChatStickerMessage(6, envelope(RoomChatStickerMessage.ACTION));
        assertSame(first, second);
        assertFalse(second.isValid());
    }
}
