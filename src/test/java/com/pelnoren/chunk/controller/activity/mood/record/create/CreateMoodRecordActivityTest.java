package com.pelnoren.chunk.controller.activity.mood.record.create;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.audioengine.shadows.ShadowAudioDevice;
import com.pelnoren.audioengine.shadows.ShadowAudioRecorder;
import com.pelnoren.audioengine.shadows.ShadowChorusRecorder;
import com.pelnoren.audioengine.shadows.ShadowEffectUtils;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentAccompaniedEditActivity;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditActivity;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type;
import com.pelnoren.chunk.controller.activity.mood.page.elastic.MoodElasticActivity;
import com.pelnoren.chunk.controller.activity.mood.page.say.MoodSayActivity;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodChooseSongActivity;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodPublishActivity;
import com.pelnoren.chunk.controller.activity.mood.publish.MusicInstrumentAccompaniedPublishActivity;
import com.pelnoren.chunk.controller.activity.mood.record.play.PlayMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.talk.TalkMoodRecordActivity;
import com.pelnoren.chunk.model.mood.accompanied.ChordEntity;
import com.mc.videokit.shadows.ShadowDisplayTexture;
import com.mc.videokit.shadows.ShadowEncoderEgl;
import com.mc.videokit.shadows.ShadowEncoderEglExt;
import com.mc.videokit.shadows.ShadowFrameTexture;
import com.mc.videokit.shadows.ShadowFrontCamera;
import com.mc.videokit.shadows.ShadowSurfaceEncoder;
import com.mc.videokit.shadows.ShadowTakeMuxer;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.party.TestPelnoRenApplication;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Recording an a cappella mood on a device with free storage and the microphone allowed: the
 * record button starts the audio engine (the native engine is the device's: its stand-in answers
 * here) and, once it is ready, the screen shows the recording controls and progress. A talk mood
 * and a song mood go the whole way from the Feed tab: recorded, edited, published, uploaded and
 * opened. The pluck page pages through its instrument songs and opens one's instrument page, where a
 * take is recorded, edited and published. A mood is published with the privacy type chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.pelnoren.audioengine",
        shadows = {ShadowAudioDevice.class, ShadowEffectUtils.class, ShadowAudioRecorder.class, ShadowChorusRecorder.class})
public class CreateMoodRecordActivityTest {

    @Test
    public void recordButtonPreparesTheRecording() throws Exception {
        // 1 GB free on the storage the app records to, and the microphone granted
        ShadowStatFs.registerStats(SDCardConfig.ROOT, 512 * 1024, 256 * 1024, 256 * 1024);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CreateMoodRecordActivity activity = Robolectric.buildActivity(CreateMoodRecordActivity.class).setup().get();
        View recordButton = activity.findViewById(R.id.createMoodRecordActivity_iv_recordButton);
        idle(recordButton::isShown);

        recordButton.performClick();
        View controls = activity.findViewById(R.id.createMoodRecordActivity_ll_recordControlArea);
        AppStart.waitFor(() -> controls.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.createMoodRecordActivity_slpb_recordProgress).getVisibility());
        // no resource is downloading: its hint stays hidden
        assertFalse(activity.findViewById(R.id.createMoodRecordActivity_tv_downloadingResourceHint).isShown());
    }

    /**
     * Back, and the quit confirmed, while the record button's engine is still being prepared: the
     * preparing ends there, so the page, back to its start, is closed by back straight away.
     */
    @Test
    public void backClosesThePageAfterItsQuitWasConfirmedWhileTheRecordingPrepared() throws Exception {
        AppStart.mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CreateMoodRecordActivity activity = Robolectric.buildActivity(CreateMoodRecordActivity.class).setup().get();
        View recordButton = activity.findViewById(R.id.createMoodRecordActivity_iv_recordButton);
        idle(recordButton::isShown);
        recordButton.performClick();
        // the engine is preparing (its answer waits on the app's main thread): back, and Confirm
        activity.onBackPressed();
        found(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                view -> view instanceof TextView && "Confirm".contentEquals(((TextView) view).getText())).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * A mood recorded a cappella from the Feed tab's chooser and edited is published as private:
     * the publish page's privacy dialog offers its three types, and the third, chosen by a
     * finger's tap, is what the mood is sent with (the server's status 3).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theThirdPrivacyTypeChosenByTouchIsWhatThePublishSends() throws Exception {
        signIn();
        PelnoRenActivity home = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        tap(chooseFromFeed(home).findViewById(R.id.fl_sing_start_create));
        Activity record = AppStart.nextScreen(CreateMoodRecordActivity.class).get();
        View recordButton = record.findViewById(R.id.createMoodRecordActivity_iv_recordButton);
        idle(recordButton::isShown);
        tap(recordButton);
        // the mood's start answered and the count-down over, 10 s are recorded
        TextView recorded = record.findViewById(R.id.createMoodRecordActivity_tv_recordProgress);
        for (int second = 0; second < 30 && !"00:10".contentEquals(recorded.getText()); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idle(100);
        }
        tap(record.findViewById(R.id.createMoodRecordActivity_ll_stop));
        Activity edit = AppStart.nextScreen(MoodEditActivity.class).get();
        idle(1000);
        tap(edit.findViewById(R.id.moodEditActivity_tv_publish));
        ActivityController<MoodPublishActivity> publishing = AppStart.nextScreen(MoodPublishActivity.class);
        MoodPublishActivity publish = publishing.get();
        ((EditText) publish.findViewById(R.id.moodPublishActivity_et_edit)).setText("Only for me");

        tap(publish.findViewById(R.id.moodPublishActivity_tv_privacy));
        ViewGroup[] types = new ViewGroup[1];
        AppStart.waitFor(() -> publish.getSupportFragmentManager().findFragmentByTag("MoodPrivacyDialog") != null
                && (types[0] = ((DialogFragment) publish.getSupportFragmentManager().findFragmentByTag("MoodPrivacyDialog"))
                .getDialog().findViewById(R.id.moodPublishDialog_ll_itemContainer)).getChildCount() == 3 && !types[0].isLayoutRequested());
        tap(types[0].getChildAt(2));
        // a second later (the page takes no second tap within half a second of the last), Publish
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(publish.findViewById(R.id.moodPublishActivity_ll_publish));
        AppStart.waitFor(publish::isFinishing);
        shadowOf(edit).receiveResult(new Intent(edit, MoodPublishActivity.class), shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        publishing.pause().stop().destroy();
        // (an earlier test's mood may have been posted before)
        Predicate<Map<String, String>> own = post -> post != null && post.get("edit").contains("\"describe\":\"Only for me\"");
        AppStart.waitFor(() -> own.test(AppServerStandIn.lastRequest("POST /v2/api/feed")));
        assertTrue(own.test(AppServerStandIn.lastRequest("POST /v2/api/feed")));
        assertEquals("3", AppServerStandIn.lastRequest("POST /v2/api/feed").get("status"));
        // the upload ends here: the upload manager outlives the test, and refuses a new upload while one runs
        AppStart.waitFor(() -> !V2MoodUploadManger.ins().isUpload());
    }

    @Test
    public void talkMoodIsRecordedEditedPublishedAndOpened() throws Exception {
        signIn();
        // the server's talk scripts: one category, one script, whose resources the device holds
        String script = "{\"scenarioId\":7,\"scenarioType\":2,\"title\":\"Morning\",\"content\":\"Good morning\","
                + "\"lyricFileName\":\"dialogue\",\"mediaUrl\":\"http://127.0.0.1/scenario/7\"}";
        AppServerStandIn.answerNext("/v2/api/feed/scenarios/classify/lists", "{\"scenarioClassifies\":[{\"classifyId\":1,\"name\":\"Daily\"}]}");
        AppServerStandIn.answerNext("/v2/api/feed/scenarios", "{\"scenarios\":[" + script + "]}");
        AppServerStandIn.answerNext("/v2/api/feed/scenario", script);
        new MoodResourcesFileGenerator().generateMoodScriptDialogueResource(7, "http://127.0.0.1/scenario/7", "dialogue").createNewFile();

        PelnoRenActivity home = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        chooseFromFeed(home).findViewById(R.id.fl_sing_start_story).performClick();
        Activity say = AppStart.nextScreen(MoodSayActivity.class).get();
        View[] recordScript = new View[1];
        AppStart.waitFor(() -> (recordScript[0] = shown(say.getWindow().getDecorView(), R.id.ll_recording_but_view)) != null);
        assertTrue(say.findViewById(R.id.mood_say_part_vp_scripts).getHeight() > 0);
        recordScript[0].performClick();

        Activity record = AppStart.nextScreen(TalkMoodRecordActivity.class).get();
        idle(500);
        // the script's lines and the background music's name are seen
        assertTrue(record.findViewById(R.id.talkMoodRecordActivity_lv_lyric).getHeight() > 0);
        assertTrue(record.findViewById(R.id.talkMoodRecordActivity_mtv_musicName).getHeight() > 0);
        record.findViewById(R.id.talkMoodRecordActivity_iv_recordButton).performClick();
        View controls = record.findViewById(R.id.talkMoodRecordActivity_ll_recordControlArea);
        AppStart.waitFor(() -> controls.getVisibility() == View.VISIBLE);
        // the mood's start (POST /v2/api/feed/sing) answered, the engine records: 10 s
        idle(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the recorded time is drawn as a line
        assertTrue(record.findViewById(R.id.talkMoodRecordActivity_slpb_recordProgress).getHeight() > 0);
        record.findViewById(R.id.talkMoodRecordActivity_ll_stop).performClick();

        Activity edit = AppStart.nextScreen(MoodEditActivity.class).get();
        idle(1000);
        assertEquals("00:10", ((TextView) edit.findViewById(R.id.moodEditActivity_tv_max)).getText().toString());
        // the play time and the length stand side by side, after the play button
        assertTrue(edit.findViewById(R.id.moodEditActivity_tv_max).getLeft() >= edit.findViewById(R.id.moodEditActivity_tv_progress).getRight());
        assertTrue(edit.findViewById(R.id.moodEditActivity_tv_progress).getLeft() >= edit.findViewById(R.id.moodEditActivity_iv_startOrPause).getRight());
        publishUploadAndOpen(home, edit, "Good morning to all");
    }

    @Test
    public void songMoodIsRecordedEditedPublishedAndOpened() throws Exception {
        signIn();
        PelnoRenActivity home = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        Activity record = singTheHotSong(home);
        record.findViewById(R.id.songsMoodRecordActivity_iv_recordButton).performClick();
        View controls = record.findViewById(R.id.songsMoodRecordActivity_ll_recordControlArea);
        AppStart.waitFor(() -> controls.getVisibility() == View.VISIBLE);
        idle(1000);
        assertTrue(record.findViewById(R.id.songsMoodRecordActivity_tv_skip).getHeight() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the volume button's tune dialog shows the reverberations side by side in their row
        record.findViewById(R.id.songsMoodRecordActivity_ll_volume).performClick();
        idle(500);
        View tune = ((DialogFragment) ((SongsMoodRecordActivity) record).getSupportFragmentManager()
                .findFragmentByTag("MoodReverberationDialog")).getDialog().getWindow().getDecorView();
        RecyclerView reverberations = tune.findViewById(R.id.moodTuneDialog_rv_reverberations);
        assertTrue(reverberations.getChildCount() > 1 && reverberations.getChildAt(1).getLeft() >= reverberations.getChildAt(0).getRight());
        // the reverberation strength page stays out of sight until a reverberation with strength opens it
        assertFalse(tune.findViewById(R.id.moodTuneDialog_iv_customStrengthAreaClose).getGlobalVisibleRect(new Rect()));
        tune.findViewById(R.id.moodTuneDialog_iv_close).performClick();
        record.findViewById(R.id.songsMoodRecordActivity_ll_stop).performClick();

        Activity edit = AppStart.nextScreen(MoodEditActivity.class).get();
        idle(1000);
        assertEquals("Song 1", ((TextView) edit.findViewById(R.id.moodEditActivity_titleView)).getText().toString());
        assertTrue(edit.findViewById(R.id.moodEditActivity_titleView).getLeft() >= edit.findViewById(R.id.moodEditActivity_fl_close).getRight());
        publishUploadAndOpen(home, edit, "My first song");
    }

    /**
     * The song with its lyric, sung as a video: the sing screen's switch to video downloads the face
     * plugin and opens the camera (the device's, in the test host); the camera's take is recorded
     * for the song's 20 s beside the voice, and the mood is edited and published with a text.
     */
    @Test
    @Config(shadows = {ShadowFrontCamera.class, ShadowFrameTexture.class, ShadowDisplayTexture.class, ShadowSurfaceEncoder.class,
            ShadowEncoderEgl.class, ShadowEncoderEglExt.class, ShadowTakeMuxer.class})
    public void videoSongMoodIsRecordedEditedAndPublished() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the device plays the take in the editor
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20_000, 0));
        String server = TestPelnoRenApplication.serverUrl();
        String md5;
        try (InputStream beat = new URL(server + "/beat/1").openStream()) {
            md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(beat.readAllBytes()));
        }
        String file = "{\"url\":\"" + server + "/beat/1\",\"md5\":\"" + md5 + "\",\"fileMd5\":\"" + md5 + "\",\"zipMd5\":\"" + md5 + "\"}";
        AppServerStandIn.answerNext("/api/accompanies", "{\"beat\":{\"beatId\":1,\"name\":\"Song 1\"},\"files\":{\"lyricsV2\":\""
                + server + "/lyric/1.ksc\",\"audio\":" + file + "}}");
        PelnoRenActivity home = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        Activity record = singTheHotSong(home);
        View videoSwitch = record.findViewById(R.id.songsMoodRecordActivity_mvsv_musicVideoSwitch);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            videoSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now, action, videoSwitch.getWidth() * 0.75f, videoSwitch.getHeight() / 2f, 0));
        }
        // the plugin downloaded, the camera opened: its preview shows, with the camera's controls
        TextureView[] preview = new TextureView[1];
        AppStart.waitFor(() -> (preview[0] = (TextureView) shown(record.getWindow().getDecorView(), R.id.moodRecordVideoHolder_mcvv_video)) != null
                && preview[0].isAvailable());
        assertTrue(preview[0].isAvailable() && preview[0].getHeight() > 0);
        assertTrue(AppServerStandIn.lastRequest("/face/face_plugin.zip") != null);
        assertTrue(AppStart.textsOf(record.getWindow().getDecorView()).contains("Switch camera"));

        record.findViewById(R.id.songsMoodRecordActivity_iv_recordButton).performClick();
        // the server's beauty switch is off, so there is no face tracking: the app asks whether to record so
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View yes = shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                view -> view instanceof TextView && "Yes".contentEquals(((TextView) view).getText()));
        yes.performClick();
        View controls = record.findViewById(R.id.songsMoodRecordActivity_ll_recordControlArea);
        AppStart.waitFor(() -> controls.getVisibility() == View.VISIBLE);
        // the song is sung to its end, and the editor opens
        for (int second = 0; second < 30 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idle(100);
        }
        Activity edit = AppStart.nextScreen(MoodEditActivity.class).get();
        idle(1000);
        assertEquals("00:20", ((TextView) edit.findViewById(R.id.moodEditActivity_tv_max)).getText().toString());
        // the camera's take, an MP4 once the encoder has ended it
        File take = new MoodResourcesFileGenerator().generateMoodVideoRecordResourceFile();
        AppStart.waitFor(() -> isMp4(take));
        assertTrue(isMp4(take));
        publishUploadAndOpen(home, edit, "My first video");
        // the mood published is the camera's take, of the size it was recorded at
        assertTrue(AppServerStandIn.lastRequest("POST /v2/api/feed").get("edit").contains("\"videoWidth\":720,\"videoHeight\":900"));
    }

    private static boolean isMp4(File file) {
        try (InputStream in = new java.io.FileInputStream(file)) {
            byte[] head = in.readNBytes(8);
            return head.length == 8 && "ftyp".equals(new String(head, 4, 4, java.nio.charset.StandardCharsets.US_ASCII));
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The Feed tab's chooser -> the hot songs -> the server's song, whose sing screen opens once its accompaniment is downloaded. */
    private static Activity singTheHotSong(PelnoRenActivity home) throws InterruptedException {
        View chooser = chooseFromFeed(home).getWindow().getDecorView();
        // the hot songs' tab, the server's one song (the songs page beside it may list songs sung in an earlier test)
        View[] found = new View[1];
        AppStart.waitFor(() -> (found[0] = shown(chooser, view -> view instanceof TextView
                && "Library beat hot".contentEquals(((TextView) view).getText()))) != null);
        ((View) found[0].getParent()).performClick();
        AppStart.waitFor(() -> (found[0] = shown(chooser, view -> view instanceof RecordButtonsView
                && AppStart.textsOf((View) view.getParent()).contains("Song 1"))) != null);
        View row = (View) found[0].getParent();
        assertTrue(row.findViewById(R.id.singerName).getTop() >= row.findViewById(R.id.accompanyName).getBottom());
        found[0].performClick();

        // the accompaniment downloads (GET /api/accompanies, then its file), and the song is sung
        Activity record = AppStart.nextScreen(SongsMoodRecordActivity.class).get();
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/api/accompany/downloads") != null);
        idle(1000);
        return record;
    }

    /** Feed -> publish -> pluck: the server's two instrument songs are the pager's pages, and a song's record button opens its instrument page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void pluckPageListsTwoSongsAndOpensOne() {
        signIn();
        String songs = "[" + notation(1, "Moon river") + "," + notation(2, "Sun song") + "]";
        AppServerStandIn.answerNext("/v2/api/feed/notation/classifies", "{\"classifies\":[{\"classifyId\":1,\"name\":\"Folk\",\"notations\":" + songs + "}]}");
        AppServerStandIn.answerNext("/v2/api/feed/notations", "{\"notations\":" + songs + "}");
        PelnoRenActivity home = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        chooseFromFeed(home).findViewById(R.id.fl_sing_start_pluck).performClick();
        Activity pluck = AppStart.nextScreen(MoodElasticActivity.class).get();
        ViewPager2 pager = pluck.findViewById(R.id.view_pager2_view);
        AppStart.waitFor(() -> AppStart.showsWhole(currentPage(pager), "Moon river"));
        assertTrue(AppStart.showsWhole(currentPage(pager), "Moon river"));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        AppStart.waitFor(() -> AppStart.showsWhole(currentPage(pager), "Sun song"));
        assertTrue(AppStart.showsWhole(currentPage(pager), "Sun song"));

        currentPage(pager).findViewById(R.id.ll_recording_but_view).performClick();
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PlayMoodRecordActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** A song with two instruments, opened as the pluck page does: its instrument page names one, steps to the other, and shows its volume entry. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void instrumentPageStepsBetweenTwoInstruments() throws Exception {
        signIn();
        PelnoRenActivity home = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        // the device holds the fingering's chord sounds, so nothing is downloaded
        MusicInstrumentResourceFileGenerator files = new MusicInstrumentResourceFileGenerator();
        File fingering = files.generateMusicFingeringResourceFolder(1, 1);
        fingering.mkdirs();
        for (String[] chords : ChordEntity.CHORD) {
            for (String chord : chords) {
                files.generateChordResourceFile(fingering, chord).createNewFile();
            }
        }
        String timbres = ",\"timbres\":[{\"timbreId\":1,\"name\":\"Warm\",\"fingerings\":[{\"fingeringId\":1,\"name\":\"Pick\",\"url\":\"http://127.0.0.1/f1\",\"md5\":\"f1\",\"version\":1}]}]}";
        AppServerStandIn.answerNext("/v2/api/feed/notation", notation(1, "Moon river").replaceFirst("}$", ",\"instruments\":[{\"instrumentId\":1,\"name\":\"Guitar\""
                + timbres + ",{\"instrumentId\":2,\"name\":\"Piano\"" + timbres + "]}"));
        PlayMoodRecordActivity.open(home, 1, null, null, null, null);
        Activity play = AppStart.nextScreen(PlayMoodRecordActivity.class).get();
        ViewPager2 instruments = play.findViewById(R.id.playMoodRecordActivity_vp_musicInstruments);
        AppStart.waitFor(() -> AppStart.showsWhole(currentPage(instruments), "Guitar"));
        assertTrue(AppStart.showsWhole(currentPage(instruments), "Guitar"));
        assertTrue(AppStart.showsWhole(play.findViewById(R.id.playMoodRecordActivity_ll_volume), "Volume"));

        play.findViewById(R.id.playMoodRecordActivity_iv_nextMusicInstruments).performClick();
        AppStart.waitFor(() -> AppStart.showsWhole(currentPage(instruments), "Piano"));
        assertTrue(AppStart.showsWhole(currentPage(instruments), "Piano"));
    }

    /**
     * Feed -> publish -> pluck -> a song's instrument page: past the guide, a take is recorded to the
     * song's length; its edit page shows that length and plays it, and the mood is published with a text.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anInstrumentTakeIsRecordedToItsEditPage() throws Exception {
        signIn();
        // a new user, who has not seen the instrument guide (the app's helper outlives a test in this JVM)
        HelperUtils.getHelperAppInstance().setValue("music_instrument_accompanied_guide", 0);
        String songs = "[" + notation(1, "Moon river") + "]";
        AppServerStandIn.answerNext("/v2/api/feed/notation/classifies", "{\"classifies\":[{\"classifyId\":1,\"name\":\"Folk\",\"notations\":" + songs + "}]}");
        AppServerStandIn.answerNext("/v2/api/feed/notations", "{\"notations\":" + songs + "}");
        AppServerStandIn.answerNext("/v2/api/feed/notation", notation(1, "Moon river").replaceFirst("}$", ",\"instruments\":[{\"instrumentId\":1,\"name\":\"Guitar\","
                + "\"timbres\":[{\"timbreId\":1,\"name\":\"Warm\",\"fingerings\":[{\"fingeringId\":1,\"name\":\"Pick\",\"url\":\"http://127.0.0.1/f1\",\"md5\":\"f1\",\"version\":1}]}]}]}"));
        PelnoRenActivity home = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        // the device holds the fingering's chord sounds, so nothing is downloaded
        MusicInstrumentResourceFileGenerator files = new MusicInstrumentResourceFileGenerator();
        File fingering = files.generateMusicFingeringResourceFolder(1, 1);
        fingering.mkdirs();
        for (String[] chords : ChordEntity.CHORD) {
            for (String chord : chords) {
                files.generateChordResourceFile(fingering, chord).createNewFile();
            }
        }
        chooseFromFeed(home).findViewById(R.id.fl_sing_start_pluck).performClick();
        Activity pluck = AppStart.nextScreen(MoodElasticActivity.class).get();
        ViewPager2 pager = pluck.findViewById(R.id.view_pager2_view);
        AppStart.waitFor(() -> AppStart.showsWhole(currentPage(pager), "Moon river"));
        currentPage(pager).findViewById(R.id.ll_recording_but_view).performClick();

        Activity play = AppStart.nextScreen(PlayMoodRecordActivity.class).get();
        ViewPager2 instruments = play.findViewById(R.id.playMoodRecordActivity_vp_musicInstruments);
        AppStart.waitFor(() -> AppStart.showsWhole(currentPage(instruments), "Guitar"));
        // a new user's guide comes up first: skipped
        View[] skip = new View[1];
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && (skip[0] = shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                view -> view instanceof TextView && "Guide skip".contentEquals(((TextView) view).getText()))) != null);
        skip[0].performClick();
        play.findViewById(R.id.playMoodRecordActivity_miarb_button).performClick();
        // the take (its progress shown) runs to the song's 01:00 and ends by itself
        idle(() -> play.findViewById(R.id.playMoodRecordActivity_slpb_recordProgress).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Activity edit = AppStart.nextScreen(MusicInstrumentAccompaniedEditActivity.class).get();
        // the take's length is seen, and it plays: its time goes on
        View progressArea = edit.findViewById(R.id.musicInstrumentActivity_ll_progressArea);
        AppStart.waitFor(() -> AppStart.showsWhole(progressArea, "01:00"));
        assertTrue(AppStart.showsWhole(progressArea, "01:00"));
        TextView time = edit.findViewById(R.id.musicInstrumentActivity_tv_progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppStart.waitFor(() -> !"00:00".contentEquals(time.getText()));
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:0[1-9]"));

        // published with a text: the take is mixed and made a video, and the mood sent with the text
        tap(edit.findViewById(R.id.musicInstrumentActivity_tv_publish));
        ActivityController<MusicInstrumentAccompaniedPublishActivity> publishing = AppStart.nextScreen(MusicInstrumentAccompaniedPublishActivity.class);
        ((EditText) publishing.get().findViewById(R.id.moodPublishActivity_et_edit)).setText("My first pluck");
        tap(publishing.get().findViewById(R.id.moodPublishActivity_ll_publish));
        // made, the mood's page goes home and, closed, starts the upload
        AppStart.nextScreen(PelnoRenActivity.class);
        publishing.pause().stop().destroy();
        // (an earlier test's mood may have been posted before)
        Predicate<Map<String, String>> own = post -> post != null && post.get("edit").contains("\"describe\":\"My first pluck\"");
        AppStart.waitFor(() -> own.test(AppServerStandIn.lastRequest("POST /v2/api/feed")));
        assertTrue(own.test(AppServerStandIn.lastRequest("POST /v2/api/feed")));
    }

    private static String notation(int id, String name) {
        return "{\"notationId\":" + id + ",\"name\":\"" + name + "\",\"contentType\":1,\"content\":\"Sing a{C}long with m{G}e\",\"beat\":{\"beatId\":" + id
                + ",\"name\":\"" + name + "\"}}";
    }

    /** The page a pager shows. */
    private static View currentPage(ViewPager2 pager) {
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        return holder == null ? pager : holder.itemView;
    }

    private static void signIn() {
        AppStart.mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
    }

    /** The Feed tab's publish button opens the mood chooser. */
    private static MoodChooseSongActivity chooseFromFeed(PelnoRenActivity home) {
        home.findViewById(R.id.homeTabFeed).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.moodFragmentFlPublish).performClick();
        return AppStart.nextScreen(MoodChooseSongActivity.class).get();
    }

    /** From the editor: published with a text, uploaded, and opened in its detail. */
    private static void publishUploadAndOpen(PelnoRenActivity home, Activity edit, String text) {
        long since = System.currentTimeMillis();
        edit.findViewById(R.id.moodEditActivity_tv_publish).performClick();
        ActivityController<MoodPublishActivity> publishing = AppStart.nextScreen(MoodPublishActivity.class);
        MoodPublishActivity publish = publishing.get();
        ((EditText) publish.findViewById(R.id.moodPublishActivity_et_edit)).setText(text);
        publish.findViewById(R.id.moodPublishActivity_ll_publish).performClick();
        AppStart.waitFor(publish::isFinishing);
        // the editor hears the publish screen's answer and starts the upload
        shadowOf(edit).receiveResult(new Intent(edit, MoodPublishActivity.class), shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        publishing.pause().stop().destroy();
        // its own mood: the PUT of a transaction opened since (the stand-in names it "feed" and the time it
        // opened it; an earlier test's upload may still PUT), and the POST that opened it, with the text
        Map<String, String>[] registered = new Map[1];
        Predicate<Map<String, String>> own = put -> put != null && Long.parseLong(put.get("transactionId").substring(4)) >= since;
        AppStart.waitFor(() -> own.test(registered[0] = AppServerStandIn.lastRequest("POST(PUT) /v2/api/feed")));
        assertTrue("no registration of the mood published", own.test(registered[0]));
        assertTrue(AppServerStandIn.lastRequest("POST /v2/api/feed").get("edit").contains("\"describe\":\"" + text + "\""));
        // the cover and the video went to the upload stand-in under the keys that the server gave
        assertTrue(registered[0].get("cdn"), registered[0].get("cdn").contains("feed\\/1"));

        String feedId = registered[0].get("transactionId");
        MoodDetailV2Activity.startMoodDetailV2Activity(home, feedId, MoodDetailV2Type.FROM_USER_DETAIL, null);
        AppStart.nextScreen(MoodDetailV2Activity.class);
        // (the upload may still register its files by PUT on the same path)
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("GET /v2/api/feed") != null
                && feedId.equals(AppServerStandIn.lastRequest("GET /v2/api/feed").get("feedId")));
        assertEquals(feedId, AppServerStandIn.lastRequest("GET /v2/api/feed").get("feedId"));
        AppStart.waitFor(() -> !V2MoodUploadManger.ins().isUpload());
    }

    private static View shown(View view, int id) {
        return shown(view, found -> found.getId() == id);
    }

    /** The view wanted in the tree, shown or not yet laid out. */
    private static View found(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = found(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View shown(View view, Predicate<View> wanted) {
        if (wanted.test(view) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the app until done (for at most 20 s) with its clock stopped, as idle(millis) does. */
    private static void idle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the app for millis with no last idle (AppStart.waitFor's last idle makes the talk mood's 10 s read 01:00). */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
