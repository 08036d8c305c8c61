/*
 * Builds file-system names for grabbed music items keyed by an integer id: either a per-id
 * directory under the grab-download root or a version marker file name. generate picks the pattern
 * from the type code and formats it with Locale.ENGLISH, so the id is written with ASCII digits
 * whatever the device locale.
 */
package com.pelnoren.chunk.app.grab;

import androidx.annotation.IntDef;

import com.pelnoren.chunk.app.config.SDCardConfig;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.Locale;

public class GrabNameGenerator implements FileNameGenerator {
    public static final String FILE_TXT_TYPE = ".txt";
    public static final String FILE_LYRIC_TYPE = ".lrc";
    public final String FILE_TYPE_ACCOMPANY = "beat.m4a";
    public final String FILE_TYPE_ORIGINAL = "original.m4a";
    public final String FILE_TYPE_MIDI = "midi.mid";
    public final String FILE_TYPE_LYRIC = "word" + FILE_TXT_TYPE;
    public final String FILE_TYPE_LYRIC_2 = "word" + FILE_LYRIC_TYPE;
    /**
     * Ends with the path separator, so callers can append a file name directly; for example, id 42
     * gives DOWN_GRAB_MUSIC + "42" + separator.
     */
    private final String FILE_DIRECTORY = SDCardConfig.DOWN_GRAB_MUSIC + "%1$d" + File.separator;
    /**
     * Bare file name with no directory part; id 42 gives "42.ver".
     */
    private final String FILE_TYPE_VERSION = "%1$d.ver";

    @Override
    public String generate(int objectId, @GrabFileTypeDef int fileType) {
        String name = null;
        switch (fileType) {
            case GrabFileType.FILE_DIRECTORY:
                name = String.format(Locale.ENGLISH, FILE_DIRECTORY, objectId);
                break;
            case GrabFileType.FILE_TYPE_VERSION:
                name = String.format(Locale.ENGLISH, FILE_TYPE_VERSION, objectId);
                break;
            // Any code other than the two GrabFileType values leaves name null, so callers get
            // null rather than an exception.
            default:
                break;
        }
        return name;
    }

    /**
     * Lint-only restriction tying generate's fileType argument to the GrabFileType codes.
     */
    @IntDef({GrabFileType.FILE_DIRECTORY,
            GrabFileType.FILE_TYPE_VERSION})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface GrabFileTypeDef {
    }

    interface GrabFileType {
        int FILE_DIRECTORY = 0x01;
        int FILE_TYPE_VERSION = 0x02;
    }
}
