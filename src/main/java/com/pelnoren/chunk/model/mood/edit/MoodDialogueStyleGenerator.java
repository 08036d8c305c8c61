/*
 * Builds lists of MoodDialogueColorEntity for caption text, stroke and background, plus a shorter
 * separate list. The text, stroke and background methods all go through generateColors. Its three
 * flags change only the first entry and the last argument of the second entry, so every later
 * entry is identical across those lists. Each call builds a fresh ArrayList, so one caller's edits
 * never reach another's list.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.graphics.Color;

import java.util.ArrayList;

public class MoodDialogueStyleGenerator {

    /**
     * All flags false: the first entry gets a transparent first colour and false flags, and the
     * second entry gets true as its last argument.
     */
    public ArrayList<MoodDialogueColorEntity> generateTextColors() {
        return generateColors(false, false, false);
    }

    /**
     * All flags true: the first entry starts with white and the second entry's last argument is
     * false.
     */
    public ArrayList<MoodDialogueColorEntity> generateStrokeColors() {
        return generateColors(true, true, true);
    }

    /**
     * Same arguments as generateStrokeColors, so it returns an equal but separate list.
     */
    public ArrayList<MoodDialogueColorEntity> generateBackgroundColors() {
        return generateColors(true, true, true);
    }

    /**
     * Returns 43 entries: one flag-driven entry followed by 42 fixed ones. The flags go straight
     * into the first entry, with first also choosing white over transparent and second repeated as
     * its seventh argument.
     */
    private ArrayList<MoodDialogueColorEntity> generateColors(boolean first, boolean second, boolean third) {
        ArrayList<MoodDialogueColorEntity> colors = new ArrayList<>();
        MoodDialogueColorEntity color;

        color = new MoodDialogueColorEntity(first ? Color.WHITE : Color.TRANSPARENT, Color.WHITE, first, second, third, false, second);
        colors.add(color);

        // Its seventh argument is the inverse of second, so exactly one of the first two entries
        // gets a true seventh argument.
        colors.add(new MoodDialogueColorEntity(Color.WHITE, Color.BLACK, false, true, true, false, !second));
        // From here on the six-argument constructor is used. Its sixth argument is true on this
        // entry and then on every fourth entry after it, ending with the last.
        colors.add(new MoodDialogueColorEntity(Color.BLACK, Color.WHITE, false, true, false, true));
        colors.add(new MoodDialogueColorEntity(0xFFFF5E5E, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFF3838, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFFA3A3, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFFC5C5, Color.WHITE, false, true, false, true));
        colors.add(new MoodDialogueColorEntity(0xFFFF592C, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFA8658, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFF7AC8E, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFBD1C0, Color.WHITE, false, true, false, true));
        colors.add(new MoodDialogueColorEntity(0xFFFCC132, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFDCD5B, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFCE3A8, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFDEFCE, Color.WHITE, false, true, false, true));
        colors.add(new MoodDialogueColorEntity(0xFF04E24D, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF34E66F, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF81F0A6, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFB5F8D3, Color.WHITE, false, true, false, true));
        colors.add(new MoodDialogueColorEntity(0xFF09E1B1, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF3CEBC4, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF65F3C9, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFADF9E1, Color.WHITE, false, true, false, true));
        colors.add(new MoodDialogueColorEntity(0xFF00A7F4, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF25BFFF, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF7CD9FF, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFA86EFF, Color.WHITE, false, true, false, true));
        colors.add(new MoodDialogueColorEntity(0xFF0515F1, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF1C5BF9, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF3329FE, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF81C2FE, Color.WHITE, false, true, false, true));
        colors.add(new MoodDialogueColorEntity(0xFFB018FF, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFCB4FFF, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFE378FA, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFEDA5FC, Color.WHITE, false, true, false, true));
        colors.add(new MoodDialogueColorEntity(0xFFF105D8, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFF336DF, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFF47DE7, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFF8A7EF, Color.WHITE, false, true, false, true));
        colors.add(new MoodDialogueColorEntity(0xFFF72D53, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFF44C6B, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFD9BAD, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFDBDC9, Color.WHITE, false, true, false, true));

        return colors;
    }

    /**
     * Separate nine-entry list that does not use generateColors; only its first entry uses the
     * seven-argument constructor, and no entry has a true sixth argument.
     */
    public ArrayList<MoodDialogueColorEntity> generateColors2() {
        ArrayList<MoodDialogueColorEntity> colors = new ArrayList<>();

        colors.add(new MoodDialogueColorEntity(Color.WHITE, Color.BLACK, false, true, true, false, true));
        colors.add(new MoodDialogueColorEntity(Color.BLACK, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFF5E5E, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFFB472, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFFFFD77A, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF5DF891, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF34E9B3, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF55CDFE, Color.WHITE, false, true, false, false));
        colors.add(new MoodDialogueColorEntity(0xFF66ACFB, Color.WHITE, false, true, false, false));

        return colors;
    }


}
