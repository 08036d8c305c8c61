package com.pelnoren.chunk.game.singerduel.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameFinalResultMessage;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams;
import com.pelnoren.chunk.game.singerduel.resource.SingerDuelResourceDownloadActivity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingerDuelSettlementActivityTest {

    /** The device's video decoder: every video file holds one short avc track, which a decoder takes. */
    public static void deviceDecodesVideo() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "video");
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 16, 16);
        avc.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        avc.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("video"), avc, new byte[64]);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> { }));
    }

    private static JSONObject team(int userId, String nickname, int seatNo, int successNum, int damageTotal) throws Exception {
        JSONObject user = new JSONObject().put("userId", String.valueOf(userId)).put("nickname", nickname).put("portrait", "");
        JSONObject player = new JSONObject().put("user", user).put("seatNo", seatNo).put("pendant", "").put("isRunAway", 0)
                .put("playData", new JSONObject().put("isMvp", 0).put("successNum", successNum).put("damageTotal", damageTotal));
        return new JSONObject().put("name", nickname).put("players", new JSONArray().put(player));
    }

    @Test
    public void finalResultOpensTheResultPageWithBothTeamsShown() throws Exception {
        SignedInUser.signIn(1, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppStart.mountStorage();
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        deviceDecodesVideo();
        FragmentActivity songHome = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(songHome).enterRoom(new EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.SingerDuelHome).source("songHome").build(), null);
        AppStart.nextScreen(SingerDuelResourceDownloadActivity.class);
        Activity home = AppStart.nextScreen(SingerDuelHomeActivity.class).get();

        // room 5601's final result: the user (seat 1, red) beat Boris (seat 2, blue); the game opens the result page with it
        JSONObject content = new JSONObject().put("playId", "play1").put("winner", "red")
                .put("displayFinishTime", System.currentTimeMillis() + 150_000)
                .put("red", team(1, "Ann", 1, 2, 3)).put("blue", team(2, "Boris", 2, 1, 2));
        SingerDuelGameFinalResultMessage result = new SingerDuelGameFinalResultMessage(1, new JSONObject().put("content", content));
        SingerDuelSettlementActivity.open(home, "5601", "play1", new GameProcessParams.FinishingProcessParams(true, result.getWinner(),
                result.getRed(), result.getBlue(), result.getDisplayFinishTime(), 12, result.getDamageStat(), result.getSingStat(),
                result.getPlaycardStat(), result.getDiscardStat()));
        Activity page = AppStart.nextScreen(SingerDuelSettlementActivity.class).get();

        // the top banner's video starts and the page's blocks fade in with it
        int[] blocks = {R.id.singerDuelResult_cl_teamOneLayout, R.id.singerDuelResult_ll_team1content,
                R.id.singerDuelResult_cl_teamTwoLayout, R.id.singerDuelResult_ll_team2content, R.id.singerDuelResult_cl_btn};
        AppStart.waitFor(() -> page.findViewById(R.id.singerDuelResult_cl_btn).getAlpha() == 1f, 10_000);
        for (int block : blocks) {
            assertEquals(1f, page.findViewById(block).getAlpha(), 0f);
            assertTrue(page.findViewById(block).isShown());
        }
        List<String> texts = AppStart.textsOf(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Ann") && texts.contains("Boris"));
    }
}
