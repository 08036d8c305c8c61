/*
 * Collects ASS styles and events and writes them to one subtitle text file. Callers add styles and
 * events in any order, then call saveToFile. build joins the script-info header, the styles header
 * with each style line, and the events header with each Dialogue line, keeping insertion order
 * within each section. stringToFile then copies that text into the file in chunks of up to 1024
 * characters.
 */
package com.mc.mediakit.ass;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/****** Ass.Editer ******/

public class MKAssEditer {

    private ArrayList<MKAssStyle> mStyles;
    private ArrayList<MKAssEvent> mEvents;

    private MKAssScriptInfo mAssInfo;

    public MKAssEditer() {
        mStyles = new ArrayList<>();
        mEvents = new ArrayList<>();
        mAssInfo = new MKAssScriptInfo();
    }

    public void addStyle(MKAssStyle style) {
        // A null style is silently ignored rather than stored.
        if (style != null) {
            mStyles.add(style);
        }
    }

    public void addEvent(MKAssEvent event) {
        if (event != null) {
            mEvents.add(event);
        }
    }

    /**
     * Returns false without writing unless at least one style and one event exist. An existing
     * regular file at the path is deleted first. A directory at the path is left alone, so
     * FileWriter cannot open it and the write returns false.
     */
    public boolean saveToFile(String assFilePath) {

        if (mStyles.size() == 0) {
            return false;
        }

        if (mEvents.size() == 0) {
            return false;
        }

        File assFile = new File(assFilePath);

        if (assFile.exists()) {
            if (!assFile.isDirectory()) {
                assFile.delete();
            }
        }

        return stringToFile(build(), assFilePath);
    }


    /**
     * Section order is fixed: script info, styles header, styles, events header, events; events
     * must come after the styles they name.
     */
    private String build() {
        String content = "";

        content = content + mAssInfo.build();

        content = content + MKAssStyle.common();

        for (MKAssStyle style : mStyles) {
            content = content + style.build();
        }

        content = content + MKAssEvent.common();

        for (MKAssEvent event : mEvents) {
            content = content + event.build();
        }

        Log.d("AssEditer", "\n" + content);

        return content;
    }


    private boolean stringToFile(String string, String filePath) {
        boolean flag = true;

        BufferedReader reader = null;
        BufferedWriter writer = null;

        try {
            File distFile = new File(filePath);
            // Creates any missing parent directories so FileWriter can open the file.
            if (!distFile.getParentFile().exists()) distFile.getParentFile().mkdirs();
            reader = new BufferedReader(new StringReader(string));
            writer = new BufferedWriter(new FileWriter(distFile));
            char buf[] = new char[1024];
            int len;
            while ((len = reader.read(buf)) != -1) {
                writer.write(buf, 0, len);
                // Flushing after each chunk pushes the text to the file as it is copied.
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
        } finally {
            // Both streams are closed even after a failed write, and a failed close also turns the
            // result false.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    flag = false;
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    flag = false;
                }
            }
        }

        return flag;
    }
}
