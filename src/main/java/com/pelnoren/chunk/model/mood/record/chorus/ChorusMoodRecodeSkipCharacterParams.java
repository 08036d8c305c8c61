/*
 * Carries a single character code as an immutable value.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

public class ChorusMoodRecodeSkipCharacterParams {

    public final int character;

    public ChorusMoodRecodeSkipCharacterParams(int character) {
        this.character = character;
    }

}
