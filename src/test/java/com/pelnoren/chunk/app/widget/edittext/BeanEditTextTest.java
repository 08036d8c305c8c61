package com.pelnoren.chunk.app.widget.edittext;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeanEditTextTest {

    @Test
    public void topicInsertedBetweenTwoOthersKeepsPublishOrder() {
        BeanEditText editText = new BeanEditText(RuntimeEnvironment.getApplication());
        editText.setText("a b c");
        editText.setSelection(5);
        editText.insertTopic("3", "z");
        editText.setSelection(1);
        editText.insertTopic("1", "x");
        // "a#x# b" ends at 6
        editText.setSelection(6);
        editText.insertTopic("2", "y");

        assertArrayEquals(new String[]{"a{#1#} b{#2#} c{#3#}", "1,2,3"}, editText.getPublishInfo());
    }
}
