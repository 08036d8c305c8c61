package com.pelnoren.chunk.app.widget.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.text.Spannable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichTextManagerTest {

    @Test
    public void fontTagWithUnencodedAttributesKeepsItsText() {
        Spannable text = RichTextManager.getInstance().replace(RuntimeEnvironment.getApplication(),
                "[font attributes=\"color=ff0000\"]hello[/font]", 0,
                RichTextManager.FLAG_FONT_HIGHLIGHT, Color.BLUE, Color.RED);

        assertEquals("hello", text.toString());
    }

    /** init loads the emoji and smiley assets, so their codes can be looked up. */
    @Test
    public void initLoadsTheEmojiAndSmileyAssets() {
        RichTextManager.getInstance().init(RuntimeEnvironment.getApplication());

        assertNotNull(RichTextManager.getInstance().getEmoji(0x1F600));
        assertNotNull(RichTextManager.getInstance().getSimly("[smile]"));
    }
}
