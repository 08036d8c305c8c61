package com.pelnoren.chunk.controller.activity.mood.record.abs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.database.beat.HostMusicDao;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.mood.record.play.PlayMoodRecordActivity;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.party.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The checks a record screen makes before it lets the user record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MoodRecordConditionCheckerTest {

    /**
     * A host whose 200 host songs fill the library, back from the host music page, opens an
     * instrument song whose accompaniment the device does not hold: the check fails, and the
     * screen closes instead of waiting for ever.
     */
    @Test
    public void aFullLibraryClosesTheRecordScreen() throws InterruptedException {
        AppStart.mountStorage();
        SignedInUser.signIn(1, false);
        HostMusicDao hostSongs = new HostMusicDao();
        for (int beatId = 1; beatId <= 200; beatId++) {
            AccompanyInfo song = new AccompanyInfo();
            song.setBeatId(beatId);
            song.setBeatType(1);
            song.setStatus(4);
            hostSongs.update(song);
        }
        // the library reads them back on a background thread (the app's own start may read first)
        RecordController library = RecordController.getInstance();
        Semaphore loaded = new Semaphore(0);
        EventObserver observer = (sender, eventId, args) -> loaded.release();
        EventProxy.addEventListener(observer, 69);
        library.init();
        while (library.getEditAccompanyHostData().size() < 200 && loaded.tryAcquire(10, TimeUnit.SECONDS)) {
        }
        EventProxy.removeEventListener(observer);
        library.setOperateEnum(AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC);
        try {
            AccompanyInfo beat = new AccompanyInfo();
            beat.setBeatId(4242);
            PlayMoodRecordActivity.open(RuntimeEnvironment.getApplication(), 1, new MoodRelatedAccompanyEntity(beat), "1", null, null);
            Activity play = Robolectric.buildActivity(PlayMoodRecordActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // the check runs on a background thread and answers on the main one
            ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
            for (int message = 0; message < 20 && !play.isFinishing(); message++) {
                main.poll(1_000);
                main.idle();
            }
            assertTrue(play.isFinishing());
        } finally {
            library.setOperateEnum(AccompanyOperateEnum.ACCOMPANY_DEFAULT);
            library.getEditAccompanyHostData().clear();
        }
    }
}
