package com.pelnoren.chunk.app.widget.edittext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtEditTextTest {

    @Test
    public void deleteKeyRemovesOnlyTheSelection() throws InterruptedException {
        AtEditText editText = new AtEditText(RuntimeEnvironment.getApplication());
        editText.setText("hello world");
        editText.setSelection(5, 11);

        // The key press runs on its own thread so that a hang fails the test instead of blocking it.
        Thread press = new Thread(() -> editText.onKeyDown(KeyEvent.KEYCODE_DEL,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        press.setDaemon(true);
        press.start();
        press.join(5000);

        assertFalse("the delete key hangs", press.isAlive());
        assertEquals("hello", editText.getText().toString());
    }
}
