package com.pelnoren.chunk.controller.activity.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.InitType;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.controller.dialog.EditPasswordDialog;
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

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CreateGuessRoomActivityTest {

    private static Intent waitForNextStartedActivity(Activity from) {
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void creatingAGuessRoomGoesOnToEnterTheNewRoom() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the launcher's environment check (storage mounted, 2 GB free) sets up the app's folders,
        // where the game resource manager keeps each play mode's resources
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardConfig.ROOT, 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        assertEquals(InitType.OK, DeviceConfig.getChickEnvironment());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateGuessRoomActivity.Companion.open(host, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess, null);
        CreateGuessRoomActivity activity = Robolectric.buildActivity(CreateGuessRoomActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.edRoomName)).setText("Word night");
        activity.findViewById(R.id.tvCreateRoom).performClick();
        // the server's new room is entered as a voice room, which first opens the app's page for
        // the room microphone permission
        Intent next = waitForNextStartedActivity(activity);
        assertNotNull(next);
        assertEquals(TransPagePermissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PermissionsTypeV2.MICROPHONE_CHAT_ROOM, next.getSerializableExtra("key_1"));
        // the microphone is granted: the entry goes on and the new room opens as a guess room
        Robolectric.buildActivity(TransPagePermissionActivity.class, next).setup();
        next = waitForNextStartedActivity(activity);
        assertNotNull(next);
        assertEquals(VoiceChatRoomActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<VoiceChatRoomActivity> room = Robolectric.buildActivity(VoiceChatRoomActivity.class, next).setup();
        // the room's manager comes up with the room the server gave for the new room
        String[] roomId = new String[1];
        AppStart.waitFor(() -> {
            VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
            return (roomId[0] = manager == null || manager.provideConsole() == null ? null : manager.provideConsole().room().provideRoomId()) != null;
        });
        assertNotNull(roomId[0]);
        assertEquals("Room " + roomId[0], VoiceChatRoomManager.currentNullableInstance().provideConsole().room().provideRoomName());
        // the owner opens the settings page's advanced settings: the microphone permission gets its height
        room.get().findViewById(R.id.rl_advanced_title).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(room.get().findViewById(R.id.tv_room_mic_permission).getHeight() > 0);
        room.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPasswordSwitchedOffAgainIsNotSentWithTheNewRoom() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateGuessRoomActivity.Companion.open(host, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess, null);
        CreateGuessRoomActivity activity = Robolectric.buildActivity(CreateGuessRoomActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EditText name = activity.findViewById(R.id.edRoomName);
        // the server's random name is in before the owner types one
        AppStart.waitFor(() -> name.getText().length() > 0);

        // the owner turns the password on and sets one...
        activity.findViewById(R.id.switchView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditPasswordDialog dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditPasswordDialog) {
                dialog = (EditPasswordDialog) fragment;
            }
        }
        assertNotNull(dialog);
        ((EditText) dialog.requireView().findViewById(R.id.editPassword_bet_content)).setText("4321");
        dialog.requireView().findViewById(R.id.editPassword_btv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ...then turns it off again and creates the room (the server's answer is left out here)
        activity.findViewById(R.id.switchView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppServerStandIn.failNext("/v3/api/room", 100001, "not now");
        name.setText("Open night");
        activity.findViewById(R.id.tvCreateRoom).performClick();

        Map<String, String>[] sent = new Map[1];
        AppStart.waitFor(() -> (sent[0] = AppServerStandIn.lastRequest("/v3/api/room")) != null
                && "Open night".equals(sent[0].get("name")));
        assertEquals("Open night", sent[0].get("name"));
        // the room is created without a password
        assertEquals("", sent[0].get("password"));
    }
}
