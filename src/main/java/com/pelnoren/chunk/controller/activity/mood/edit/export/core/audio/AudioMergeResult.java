/*
 * Carries a result code from VideoExportCore's constants together with an error message.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio;

public final class AudioMergeResult{

    public final int code;
    public final String msg;

    public AudioMergeResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
