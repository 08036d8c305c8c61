/*
 * Activity that sets its layout on creation and holds a private helper that writes an ASS subtitle
 * file through MKAssEditer, with one style and one event.
 */
package com.mc.mediakit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.mc.mediakit.ass.MKAssEditer;
import com.mc.mediakit.ass.MKAssEvent;
import com.mc.mediakit.ass.MKAssStyle;
import com.mc.mediakit.render.MKExporter;

public class MainActivity extends AppCompatActivity {

    private MKExporter exporter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getFilesDir().getAbsolutePath();

    }


    /**
     * Builds style s1 and one event from 0 to 5 seconds; the event's style field must equal the
     * style's name so the Dialogue line refers to it.
     */
    private void createAssFile(String assFilePath) {
        MKAssEditer assEditer = new MKAssEditer();

        MKAssStyle style = new MKAssStyle();
        style.name = "s1";
        style.fontName = "pingfangziti";
        style.fontsize = 16;
        // In the ASS style format, -1 turns bold on and 0 turns it off.
        style.bold = -1;
        // ASS alignment follows the numeric keypad, so 2 is bottom centre.
        style.alignment = 2;
        assEditer.addStyle(style);

        MKAssEvent assEvent = new MKAssEvent();
        assEvent.begin = 0;
        assEvent.end = 5;
        assEvent.style = style.name;
        assEvent.text = "123567898";
        assEvent.ry = 0;
        assEvent.rx = 0;
        assEditer.addEvent(assEvent);

        // saveToFile reports failure only through its boolean result.
        assEditer.saveToFile(assFilePath);
    }


}
