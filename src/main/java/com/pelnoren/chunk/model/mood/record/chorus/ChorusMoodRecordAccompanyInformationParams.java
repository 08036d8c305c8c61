/*
 * Bundles everything a chorus recording needs about its accompaniment into one immutable object.
 * That covers the script, the music, the chorus entry, the related and actual accompaniment, a
 * MIDI path and the source voice file path. It also holds three feed ids, the source and upload
 * users, and an original-sing file with a flag for showing it. The constructor only assigns
 * fields, with no checks, so any reference may be null, and mutable arguments stay shared with the
 * caller.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.io.File;

public class ChorusMoodRecordAccompanyInformationParams {

    public final MoodScriptDetailEntity script;
    public final MoodMusicEntity music;
    public final ChorusSingEntity chorus;
    public final MoodRelatedAccompanyEntity relatedAccompany;
    public final AccompanyInfo accompany;
    public final String midiPath;
    public final File originalSingFile;
    public final boolean showOriginalSing;
    public final String sourceFeedId;
    public final String parentFeedId;
    public final String firstFeedId;
    public final BaseUserEntity sourceUser;
    public final AccompanyUploadUserEntity uploadUser;
    public final String sourceVoiceFilePath;

    /**
     * The parameter order differs from the field order; the feed ids, for example, arrive as
     * first, parent, source. Callers must follow this parameter list, not the field declarations.
     */
    public ChorusMoodRecordAccompanyInformationParams(
            MoodScriptDetailEntity script,
            MoodMusicEntity music,
            ChorusSingEntity chorus,
            String midiPath,
            String sourceVoiceFilePath,
            String firstFeedId,
            String parentFeedId,
            String sourceFeedId,
            BaseUserEntity sourceUser,
            MoodRelatedAccompanyEntity relatedAccompany,
            AccompanyInfo accompany,
            AccompanyUploadUserEntity uploadUser,
            File originalSingFile,
            boolean showOriginalSing
    ) {
        this.relatedAccompany = relatedAccompany;
        this.accompany = accompany;
        this.firstFeedId = firstFeedId;
        this.parentFeedId = parentFeedId;
        this.sourceFeedId = sourceFeedId;
        this.sourceUser = sourceUser;
        this.uploadUser = uploadUser;
        this.script = script;
        this.music = music;
        this.chorus = chorus;
        this.midiPath = midiPath;
        this.sourceVoiceFilePath = sourceVoiceFilePath;
        this.originalSingFile = originalSingFile;
        this.showOriginalSing = showOriginalSing;
    }

}
