package com.pelnoren.chunk.controller.activity.roomsub;

import static com.pelnoren.party.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.pop.VoiceChatRoomPopGiftAndTreasureActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A voice-chat room's rank page, opened from the room, and the records its title bar's icon opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RoomRankListActivityTest {

    /** The rank page's record icon opens the room's pop gift records, which list the server's two. */
    @Test
    public void theRecordIconOpensTheRoomsPopGiftRecords() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardConfig.ROOT, 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("2001", RoomConfig.RoomTypeEnum.VoiceChat);
        ActivityController<VoiceChatRoomActivity> room = VoiceChatRoomActivityTest.followEntry(host);
        room.get().findViewById(R.id.voiceChatRoom_ll_roomRank).performClick();
        ActivityController<RoomRankListActivity> ranks = AppStart.nextScreen(RoomRankListActivity.class);
        AppServerStandIn.answerNext("/v3/api/room/bomb/gifts", "{\"pageSize\":10,\"records\":["
                + "{\"sendTime\":1700000000,\"giftCount\":1,\"bombCount\":5,\"sender\":{\"userId\":2,\"nickname\":\"Ann\"},\"receiver\":{\"userId\":3,\"nickname\":\"Bo\"}},"
                + "{\"sendTime\":1700000100,\"giftCount\":2,\"bombCount\":9,\"sender\":{\"userId\":4,\"nickname\":\"Cy\"},\"receiver\":{\"userId\":5,\"nickname\":\"Di\"}}]}");

        // the record icon, at the right of the title bar
        ((TopView) ranks.get().findViewById(R.id.topView)).getRightLayout().performClick();
        ActivityController<VoiceChatRoomPopGiftAndTreasureActivity> records = AppStart.nextScreen(VoiceChatRoomPopGiftAndTreasureActivity.class);
        View page = records.get().getWindow().getDecorView();
        waitFor(() -> AppStart.showsWhole(page, "Cy"));

        assertEquals(2001, records.getIntent().getIntExtra("roomId", 0));
        assertTrue(AppStart.showsWhole(page, "Ann") && AppStart.showsWhole(page, "Di"));
        records.pause().stop().destroy();
        ranks.pause().stop().destroy();
        room.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
