package com.pelnoren.chunk.controller.activity.chorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditActivity;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodPublishActivity;
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity;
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

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Map;

/** The chorus home: its title and tabs above the pages, each duet in one row, the star duets above; a joined duet is recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChorusHomeActivityTest {

    private static String duet(int id) {
        return "{\"feedId\":\"m" + id + "\",\"createTime\":1,\"type\":4,\"chorusStatus\":1,\"likeCount\":12,\"chorusCount\":3,"
                + "\"describe\":\"My duet " + id + "\",\"user\":{\"userId\":" + (100 + id) + ",\"nickname\":\"Singer " + id + "\"},"
                + "\"beat\":{\"beatId\":7,\"name\":\"Song " + id + "\"}}";
    }

    @Test
    public void theHotDuetsStandInRowsUnderTheTabs() {
        SignedInUser.signIn(1, false);
        AppServerStandIn.answerNext("/v2/api/chorus/star", "{\"feeds\":[" + duet(2) + "]}");
        AppServerStandIn.answerNext("/v2/api/chorus/hot", "{\"choruses\":[" + duet(1) + "]}");
        FragmentActivity library = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChorusHomeActivity.open(library);
        Intent next = shadowOf(library).getNextStartedActivity();
        assertEquals(ChorusHomeActivity.class.getName(), next.getComponent().getClassName());
        ChorusHomeActivity chorus = Robolectric.buildActivity(ChorusHomeActivity.class, next).setup().get();
        View page = chorus.getWindow().getDecorView();
        // (the star list comes too; the page asks for it again until one answer arrives)
        AppStart.waitFor(() -> AppStart.showsWhole(page, "My duet 1"));

        // the title bar and the tabs stand above the pages
        View tabs = chorus.findViewById(R.id.mTabLayout);
        View pages = chorus.findViewById(R.id.mChorusViewPager);
        assertTrue(chorus.findViewById(R.id.mChorusHomeTopView).getBottom() <= top(tabs));
        assertTrue(top(tabs) + tabs.getHeight() <= top(pages));
        // the duet's song, its text and the join button stand in one row, the button after the texts
        for (String text : new String[] {"Song 1", "My duet 1", "12", "3", "Chorus join"}) {
            assertTrue(text, AppStart.showsWhole(pages, text));
        }
        View row = ((android.view.ViewGroup) chorus.findViewById(R.id.moodListRecycleView)).getChildAt(0);
        View song = row.findViewById(R.id.mTvAccompanyName);
        View join = row.findViewById(R.id.mTvChorusJoin);
        assertTrue(left(join) >= left(song) + song.getWidth());
        assertTrue(top(join) >= top(row) && top(join) + join.getHeight() <= top(row) + row.getHeight());
    }

    /**
     * Joining a duet: its chorus, accompaniment, lyric and first singer's voice are fetched, the
     * record button and the control row are on the screen, the part is recorded past 3 s, the
     * edit page opens, and the chorus is published with its text (its original voice, the take
     * joined by the engine, and its mix with the first singer's voice are made first).
     */
    @Test
    public void aJoinedDuetIsRecordedAndPublishedWithItsText() throws Exception {
        AppStart.mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SignedInUser.signIn(1, false);
        // the first singer's voice is the server's accompaniment file, named with its md5
        String server = TestPelnoRenApplication.serverUrl();
        String md5;
        try (InputStream beat = new URL(server + "/beat/7").openStream()) {
            md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(beat.readAllBytes()));
        }
        String file = "{\"url\":\"" + server + "/beat/7\",\"md5\":\"" + md5 + "\",\"fileMd5\":\"" + md5 + "\",\"zipMd5\":\"" + md5 + "\"}";
        AppServerStandIn.answerNext("/v2/api/feed/sing/chorus", "{\"chorus\":{\"begin\":0,\"end\":20000,\"smoothTime\":0,\"firstFeedId\":\"m1\",\"parentFeedId\":\"m1\",\"original\":" + file + "}}");
        AppServerStandIn.answerNext("/api/accompanies", "{\"beat\":{\"beatId\":7,\"name\":\"Song 7\"},\"files\":{\"lyricsV2\":\"" + server + "/lyric/7.ksc\",\"audio\":" + file + "}}");
        AppServerStandIn.answerNext("/v2/api/chorus/hot", "{\"choruses\":[" + duet(1) + "]}");
        FragmentActivity library = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChorusHomeActivity.open(library);
        ChorusHomeActivity chorus = Robolectric.buildActivity(ChorusHomeActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
        AppStart.waitFor(() -> AppStart.showsWhole(chorus.getWindow().getDecorView(), "My duet 1"));
        ((android.view.ViewGroup) chorus.findViewById(R.id.moodListRecycleView)).getChildAt(0).findViewById(R.id.mTvChorusJoin).performClick();

        Activity record = AppStart.nextScreen(ChorusMoodRecordActivity.class).get();
        View button = record.findViewById(R.id.chorusMoodRecordActivity_iv_recordButton);
        AppStart.waitFor(button::isShown);
        assertTrue(button.getHeight() > 0);
        button.performClick();
        View controls = record.findViewById(R.id.chorusMoodRecordActivity_ll_recordControlArea);
        AppStart.waitFor(controls::isShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(AppStart.showsWhole(controls, "Stop"));
        record.findViewById(R.id.chorusMoodRecordActivity_ll_stop).performClick();
        Activity edit = AppStart.nextScreen(MoodEditActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        edit.findViewById(R.id.moodEditActivity_tv_publish).performClick();
        ActivityController<MoodPublishActivity> publishing = AppStart.nextScreen(MoodPublishActivity.class);
        MoodPublishActivity publish = publishing.get();
        ((EditText) publish.findViewById(R.id.moodPublishActivity_et_edit)).setText("I joined the duet");
        publish.findViewById(R.id.moodPublishActivity_ll_publish).performClick();
        AppStart.waitFor(publish::isFinishing);
        // the editor hears the publish screen's answer, makes the chorus's video and sends the mood
        shadowOf(edit).receiveResult(new Intent(edit, MoodPublishActivity.class), shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        publishing.pause().stop().destroy();
        String[] sent = new String[1];
        // (the video is made by the machine's ffmpeg, which a slow or busy machine takes a while over)
        AppStart.waitFor(() -> {
            Map<String, String> post = AppServerStandIn.lastRequest("POST /v2/api/feed");
            sent[0] = post == null ? "" : String.valueOf(post.get("edit"));
            return sent[0].contains("I joined the duet");
        }, 90_000);
        assertTrue("no mood sent: " + sent[0], sent[0].contains("\"describe\":\"I joined the duet\""));
        // the upload ends here: the upload manager outlives the test, and refuses a new upload while one runs
        AppStart.waitFor(() -> !V2MoodUploadManger.ins().isUpload());
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }
}
