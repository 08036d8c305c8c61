package com.pelnoren.chunk.game.singerduel.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelStyleChangedMessage;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel1v1MatchDialogFragment;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel1v1MatchDialogTranActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelMatchingActivity;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelModuleInnerListener;
import com.pelnoren.chunk.game.singerduel.resource.SingerDuelResourceDownloadActivity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SingerDuelGameModuleTest {

    private static SingerDuelStyleChangedMessage styleMessage(long updateTime, int styleId) throws Exception {
        return new SingerDuelStyleChangedMessage(1, new JSONObject().put("action", SingerDuelStyleChangedMessage.ACTION)
                .put("client", "server").put("sendTime", updateTime).put("roomId", "room1")
                .put("content", new JSONObject().put("styleUpdateTime", updateTime)
                        .put("style", new JSONObject().put("styleId", styleId))));
    }

    @Test
    public void styleFromIMReachesTheBoundViewAndAnOlderOneDoesNotRollItBack() throws Exception {
        SingerDuelGameModule module = new SingerDuelGameModule(false, 7, 1, 1,
                (SingerDuelModuleInnerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{SingerDuelModuleInnerListener.class}, (proxy, method, args) -> null));
        final List<Integer> shown = new ArrayList<>();
        module.subscribeStyle(style -> shown.add(style.getStyleId()));
        long now = System.currentTimeMillis();

        module.processStyleChangedMessage(styleMessage(now, 2));
        module.processStyleChangedMessage(styleMessage(now - 1000, 1));

        assertEquals(List.of(2), shown);
        assertEquals(2, module.provideStyle().getStyleId());
    }

    /** What the song home's singer duel entry asks for (SongHomeFragmentPresenter.onSingerDuelClick). */
    private static EnterRoomConfig singerDuelEntry() {
        return new EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.SingerDuelHome).source("songHome").build();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void singerDuelEntryDownloadsItsPackOnceAndMatchesInTheChosenStyle() {
        SignedInUser.signIn(1, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppStart.mountStorage();
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        // the device plays the home's music from the pack
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        FragmentActivity songHome = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // the song home's singer duel entry: no pack yet, so the download page gets it, then the home opens
        new EnterRoomUtils(songHome).enterRoom(singerDuelEntry(), null);
        AppStart.nextScreen(SingerDuelResourceDownloadActivity.class);
        ActivityController<SingerDuelHomeActivity> home = AppStart.nextScreen(SingerDuelHomeActivity.class);
        assertTrue(new File(SingerDuelConfig.Resources.generateLottieResourceDataPath("home_microphone01")).isFile());

        // the user's record loaded, the user starts a 1v1 match in the second style offered
        TextView rounds = home.get().findViewById(R.id.tvSingerDuelHomeRoundNum);
        AppStart.waitFor(() -> rounds.getText().length() > 0);
        // the record stands in the page's state area, under none of the match buttons
        assertNull(AppStart.coveringView(rounds));
        // the home's four tabs stand in its bottom bar, their white words on the page's picture
        assertTrue(home.get().findViewById(R.id.clSingerDuelHomeNav).getHeight() > 0);
        Rect picture = new Rect();
        Rect tabs = new Rect();
        home.get().findViewById(R.id.ivSingerDuelHomeBg).getGlobalVisibleRect(picture);
        home.get().findViewById(R.id.clSingerDuelHomeNav).getGlobalVisibleRect(tabs);
        assertTrue(picture.contains(tabs));
        home.get().findViewById(R.id.ivSingerDuelHome1v1Match).performClick();
        AppStart.nextScreen(TransPagePermissionActivity.class);
        FragmentActivity matchScreen = AppStart.nextScreen(SingerDuel1v1MatchDialogTranActivity.class).get();
        View[] dialog = new View[1];
        AppStart.waitFor(() -> {
            for (Fragment f : matchScreen.getSupportFragmentManager().getFragments()) {
                if (f instanceof SingerDuel1v1MatchDialogFragment) {
                    dialog[0] = f.getView();
                }
            }
            return dialog[0] != null && ((RecyclerView) dialog[0].findViewById(R.id.singerDuel1v1MatchDialog_rv_styles)).getChildCount() == 2;
        });
        RecyclerView styles = dialog[0].findViewById(R.id.singerDuel1v1MatchDialog_rv_styles);
        styles.getChildAt(1).findViewById(R.id.flItemSingerDuelStyle).performClick();
        dialog[0].findViewById(R.id.singerDuel1v1MatchDialog_tv_start).performClick();
        AppStart.nextScreen(SingerDuelMatchingActivity.class);
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v3/api/singerduel/match") != null);
        Map<String, String> match = AppServerStandIn.lastRequest("/v3/api/singerduel/match");
        assertEquals("1v1", match.get("matchMode"));
        assertEquals("2", match.get("styleId"));

        // the user leaves and enters again: the pack is in place, the home opens at once
        home.pause().stop().destroy();
        new EnterRoomUtils(songHome).enterRoom(singerDuelEntry(), null);
        AppStart.nextScreen(SingerDuelHomeActivity.class);
    }
}
