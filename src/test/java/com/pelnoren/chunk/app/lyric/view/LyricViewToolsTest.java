package com.pelnoren.chunk.app.lyric.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.TextPaint;

import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LyricViewToolsTest {

    @Test
    public void charWrapKeepsTheLastCharacterWhenOnlyItOverflows() {
        TextPaint paint = new TextPaint();
        paint.setTextSize(40);
        // "abc" fits, "d" does not.
        float width = paint.measureText("a") + paint.measureText("b") + paint.measureText("c") + paint.measureText("d") / 2;
        NewLrcSentence sentence = new NewLrcSentence.Builder().type(2).startTime(0).totalTime(4000)
                .addWord(0, 4000, "abcd").build();

        List<NewLrcSentence> lines = new LyricViewTools().autoFeedSentenceLine(sentence, width, paint);

        assertEquals(2, lines.size());
        assertEquals("abc", lines.get(0).getContent());
        assertEquals(3000, lines.get(0).getTotalTime());
        assertEquals("d", lines.get(1).getContent());
    }
}
