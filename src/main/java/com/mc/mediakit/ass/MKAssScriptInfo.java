/*
 * Writes the [Script Info] header that opens an ASS file: a fixed set of keys, most of them empty,
 * plus optional play-resolution values.
 */
package com.mc.mediakit.ass;

/****** Ass.ScriptInfo ******/

public class MKAssScriptInfo {

    public int playResX = 0;
    public int playResY = 0;

    public String build() {
        StringBuffer builder = new StringBuffer();

        builder.append("[Script Info]\n");
        builder.append("Title:\n");
        builder.append("Original Script:\n");
        builder.append("Original Translation:\n");
        builder.append("Original Timing:\n");
        builder.append("Original Editing:\n");
        builder.append("Script Updated By:\n");
        builder.append("Update Details:\n");
        builder.append("ScriptType: v4.00+\n");
        builder.append("Collisions: Normal\n");

        // Zero counts as unset, so the key is written with an empty value instead of 0.
        if (playResX != 0) {
            builder.append("PlayResX:");
            builder.append(playResX);
            builder.append("\n");
        } else {
            builder.append("PlayResX:\n");
        }

        if (playResY != 0) {
            // This key is written as "PlayResY".
            builder.append("PlayResY:");
            builder.append(playResY);
            builder.append("\n");
        } else {
            builder.append("PlayResY:\n");
        }

        // These closing keys always carry the same values: Timer 100.0000, WrapStyle 0 and
        // ScaledBorderAndShadow no.
        builder.append("Timer:100.0000\n");
        builder.append("Synch Point:\n");
        builder.append("WrapStyle:0\n");
        builder.append("ScaledBorderAndShadow:no\n");

        return builder.toString();
    }
}
