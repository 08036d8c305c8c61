package com.pelnoren.chunk.model.room.goldroom;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoldenMelodyStyleDetailEntityTest {

    @Test
    public void quickStyleImageUrlsArePlainUrls() {
        GoldenMelodyStyleDetailEntity quick = GoldenMelodyStyleDetailEntity.buildQuickStyleEntity();

        assertEquals("https://img.example/grab/style/201906/1561438759.png",
                quick.getImages().getValue(LangTypeEnum.CHINESE_SIMPLIFIED, LangTypeEnum.EN));
    }
}
