package com.pelnoren.chunk.controller.activity.mood.record.tool;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.tap;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.database.beat.WorkInfoDao;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.accompanied.tool.MusicInstrumentAccompaniedSaveDraftTask;
import com.pelnoren.chunk.controller.activity.users.work.LocalWorkActivity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricParser;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Opening a draft checks the files it was saved with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MoodAbsTaskTest {

    /** An instrument draft whose take was changed since it was saved opens as broken, offered for deletion, not in the editor. */
    @Test
    public void anInstrumentDraftWithAChangedTakeIsBroken() throws Exception {
        AppStart.mountStorage();
        SignedInUser.signIn(7, false);
        File dir = BaseApplication.getContext().getCacheDir();
        File voice = write(new File(dir, "voice.wav"), "take");
        File instrument = write(new File(dir, "instrument.wav"), "guitar");
        HashUtils hash = new HashUtils();
        MusicInstrumentAccompaniedMaterials materials = new MusicInstrumentAccompaniedMaterials.Builder(1, 1, "Moon river",
                new MusicInstrumentAccompaniedLyricParser().parse(BaseApplication.getContext().getResources(), "Sing a{C}long with m{G}e", 1),
                750, voice.getAbsolutePath(), hash.md5File(voice), instrument.getAbsolutePath(), hash.md5File(instrument), 60_000,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()).build();
        new MusicInstrumentAccompaniedSaveDraftTask(new MoodResourcesFileGenerator(), 7, materials).execute();
        // the draft's take is overwritten
        write(new File(new WorkInfoDao().queryWorkDraftActivityInfo(materials.getDraftTimestamp()).getFilePath()), "another take");

        Activity box = Robolectric.buildActivity(LocalWorkActivity.class).setup().get();
        RecyclerView drafts = box.findViewById(R.id.LocalWorkRecyclerView);
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        String broken = box.getString(R.string.work_box_cache_broken_content);
        for (int message = 0; message < 50 && drafts.getChildCount() == 0; message++) {
            main.poll(1_000);
            main.idle();
        }
        tap(drafts.getChildAt(0));
        // the draft is read on a background thread, which answers on the main one
        for (int message = 0; message < 50 && !AppStart.shownDialogTexts().contains(broken)
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; message++) {
            main.poll(1_000);
            main.idle();
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(AppStart.shownDialogTexts().contains(broken));
    }

    private static File write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }
}
