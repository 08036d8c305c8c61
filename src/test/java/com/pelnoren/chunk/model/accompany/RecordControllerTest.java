package com.pelnoren.chunk.model.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.party.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The local songs list of the accompaniment library comes from the download records: a finished
 * download of the library (source 0) is listed, a record of another source is dropped from the
 * records.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordControllerTest {

    @Test
    public void downloadRecordsMakeTheLocalSongsList() throws Exception {
        RecordSelectedSongDao dao = new RecordSelectedSongDao();
        dao.insert(AccompanyDownloadInfo.class, new AccompanyDownloadInfo(downloaded(11, 0)));
        dao.insert(AccompanyDownloadInfo.class, new AccompanyDownloadInfo(downloaded(12, 1)));
        final List<Integer> events = new ArrayList<>();
        EventObserver observer = (sender, eventId, args) -> events.add(eventId);
        EventProxy.addEventListener(observer, 69);

        RecordController.getInstance().init();
        AppStart.waitFor(() -> !events.isEmpty());
        EventProxy.removeEventListener(observer);

        List<AccompanyInfo> local = RecordController.getInstance().getDownloadedAccompanyData();
        assertEquals(1, local.size());
        assertEquals(11, local.get(0).getBeatId());
        assertEquals("local", local.get(0).getSource());
        assertNull(dao.queryByBeatId(12));
    }

    @Test
    public void firstAvailableHostMusicSkipsTheDamagedTopEntry() {
        RecordController controller = RecordController.getInstance();
        AccompanyInfo damaged = downloaded(901, 0);
        damaged.setMusicSequence(9);
        damaged.setAccompanyFileDamaged(true);
        AccompanyInfo playable = downloaded(902, 0);
        playable.setMusicSequence(1);
        controller.addAccompanyMemoryData(damaged, null, AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC);
        controller.addAccompanyMemoryData(playable, null, AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC);
        try {
            assertEquals(902, controller.findFirstAvailableCompereAccompany().getBeatId());
        } finally {
            controller.getEditAccompanyHostData().remove(901);
            controller.getEditAccompanyHostData().remove(902);
        }
    }

    private static AccompanyInfo downloaded(int beatId, int downloadSource) {
        AccompanyInfo info = new AccompanyInfo();
        info.setBeatId(beatId);
        info.setName("Song " + beatId);
        info.setStatus(4);
        info.setDownloadSource(downloadSource);
        return info;
    }
}
