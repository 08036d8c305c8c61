package com.pelnoren.chunk.controller.dialog;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.model.gift.MoodGiftSendResponse;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A gift sent to a mood: the success tells the count that was sent, not one chosen since. */
@RunWith(RobolectricTestRunner.class)
public class MoodGiftPanelModeTest {

    @Test
    public void aCountChosenWhileTheGiftIsOnItsWayDoesNotChangeTheCountSent() throws Exception {
        SignedInUser.signIn(1, false);
        BaseUserConfig.ins().setGoldCoinNum(1000);
        AppServerStandIn.answerNext("/v2/api/feed/multi/gifts", "{\"gold\":950,\"integral\":10}");
        ImagePresentEntity rose = new ImagePresentEntity(new JSONObject("{\"giftId\":7,\"name\":\"Rose\",\"price\":5}"));
        long[] reported = {-1};

        MoodGiftPanelMode.INSTANCE.setSendCount(10);
        MoodGiftPanelMode.INSTANCE.sendGift(RuntimeEnvironment.getApplication(), rose, "feed1", new MoodGiftPanelMode.SendGiftCallback() {
            @Override
            public void onSuccess(long sendCount, ImagePresentEntity gift, MoodGiftSendResponse response) {
                reported[0] = sendCount;
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                reported[0] = -2;
            }

            @Override
            public void onLoading() {
            }
        });
        MoodGiftPanelMode.INSTANCE.setSendCount(1);
        AppStart.waitFor(() -> reported[0] != -1);

        assertEquals(10, reported[0]);
    }
}
