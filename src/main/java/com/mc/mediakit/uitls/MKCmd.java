package com.mc.mediakit.uitls;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One ffmpeg command line built from parts. Each add appends a part; lastAppend extends the last
 * part (used to grow a filter graph). The cost weights the command in the export progress.
 */
public class MKCmd {

    private final List<String> parts = new ArrayList<>();
    private float costRight = 1.0f;

    public MKCmd add(String part) {
        parts.add(part);
        return this;
    }

    public MKCmd add(float value) {
        return add(String.format(Locale.ENGLISH, "%f", value));
    }

    public MKCmd add(int value) {
        return add(String.valueOf(value));
    }

    public MKCmd lastAppend(String text) {
        if (parts.isEmpty()) {
            parts.add(text);
        } else {
            int last = parts.size() - 1;
            parts.set(last, parts.get(last) + text);
        }
        return this;
    }

    public MKCmd setCostRight(float costRight) {
        this.costRight = costRight;
        return this;
    }

    public float getCostRight() {
        return costRight;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
