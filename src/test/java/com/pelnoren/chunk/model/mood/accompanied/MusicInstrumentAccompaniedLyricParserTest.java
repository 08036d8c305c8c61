package com.pelnoren.chunk.model.mood.accompanied;

import static org.junit.Assert.assertEquals;

import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Re-wrapping a lyric row keeps all of its text: when the last output row holds only a blank
 * chord word, it borrows the last letter of the row before, and the rest stays there.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicInstrumentAccompaniedLyricParserTest {

    /** Every character is 1 pixel wide. */
    private static final class CharPaint extends TextPaint {
        @Override
        public float measureText(String text) {
            return text.length();
        }

        @Override
        public float measureText(String text, int start, int end) {
            return end - start;
        }
    }

    @Test
    public void wrappingKeepsTheBorrowedWordText() {
        ChordEntity c = new ChordEntity("C", new String[]{"C"});
        MusicInstrumentAccompaniedLyricChordEntity chord = new MusicInstrumentAccompaniedLyricChordEntity(c, 0, true, 0);
        List<MusicInstrumentAccompaniedLyricWordEntity> words = new ArrayList<>(Arrays.asList(
                new MusicInstrumentAccompaniedLyricWordEntity(0, "xy", null),
                new MusicInstrumentAccompaniedLyricWordEntity(0, "abc ", null),
                new MusicInstrumentAccompaniedLyricWordEntity(0, " ", chord)));
        List<MusicInstrumentAccompaniedLyricRowEntity> rows = new ArrayList<>();
        rows.add(new MusicInstrumentAccompaniedLyricRowEntity(words, new StringBuilder("xyabc  ")));
        List<MusicInstrumentAccompaniedLyricChordEntity> lyricChords = new ArrayList<>();
        lyricChords.add(chord);
        MusicInstrumentAccompaniedLyricEntity entity = new MusicInstrumentAccompaniedLyricEntity(new ArrayList<>(Arrays.asList(c)), lyricChords, rows);

        MusicInstrumentAccompaniedLyricEntity result = new MusicInstrumentAccompaniedLyricParser().parseWithAutoLineFeed(new CharPaint(), 8, entity, 10);

        assertEquals(2, result.mRows.size());
        assertEquals("xyab", result.mRows.get(0).getContent());
        assertEquals("c  ", result.mRows.get(1).getContent());
    }
}
