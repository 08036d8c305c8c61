package com.pelnoren.chunk.app.lyric.info;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewLyricInfoTest {

    @Test
    public void partOfAnEmptyLyricIsEmpty() {
        NewLyricInfo empty = new NewLyricInfo.Builder().build();

        assertEquals(0, empty.buildNewWithPart(0, 3).getSentenceSize());
    }
}
