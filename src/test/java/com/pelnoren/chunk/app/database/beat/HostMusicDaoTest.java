package com.pelnoren.chunk.app.database.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.HostMusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A host music saved for the first time gets the id of its new row. */
@RunWith(RobolectricTestRunner.class)
public class HostMusicDaoTest {

    @Test
    public void newHostMusicGetsItsRowId() {
        AccompanyInfo info = new AccompanyInfo();
        info.setBeatId(21);
        info.setBeatType(1);
        info.setName("Song 21");
        HostMusicDao dao = new HostMusicDao();
        dao.update(info);
        assertTrue(info.getId() > 0);
        assertEquals(21, dao.queryById(HostMusicInfo.class, info.getId()).getBeatId());
    }
}
