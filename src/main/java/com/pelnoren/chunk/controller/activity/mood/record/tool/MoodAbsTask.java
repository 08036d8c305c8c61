/*
 * Validates and relocates the on-disk resources of a mood recording draft, in one variant for
 * MoodMaterials and one for MusicInstrumentAccompaniedMaterials. The check methods walk each
 * referenced file in a fixed order. Each file must exist, and most kinds must also match their
 * stored md5. The first failure is reported through the onCheckResourcesError hook and the method
 * returns false. The move methods copy every existing resource that lies outside a target folder
 * into it under names from randomName, delete the copies made so far if any copy fails, remove
 * every other plain file in that folder, and return a rebuilt materials object pointing at the new
 * paths. mHashUtil serves both the digest checks and name generation, and mNameSequence keeps the
 * names made by one instance distinct.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import android.text.TextUtils;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodChorusMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Subclasses customize it through onCheckResourcesError and may override randomName and
 * deleteAllFiles, while the check and move methods are final. An instance holds a name counter, so
 * the names it generates stay distinct across calls on that instance.
 */
public class MoodAbsTask {

    /**
     * Computes file digests for the checks and string digests for generated file names, and the
     * same instance does both.
     */
    protected final HashUtils mHashUtil = new HashUtils();

    /**
     * Appended to every generated name and post-incremented on each call, so two names made from
     * the same source name in the same millisecond still differ. It starts at zero for each
     * instance.
     */
    private int mNameSequence;

    /**
     * Drops everything from the first '?' onward, so 'img/a.jpg?size=80' becomes 'img/a.jpg'.
     * Null, empty and query-free values come back unchanged, and if anything throws, the input is
     * returned as it was.
     */
    protected final String processAvatarUrlSize(String avatarUrl) {
        String url = avatarUrl;
        try {
            if (!TextUtils.isEmpty(url) && url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Returns true only when every resource the materials reference is on disk and, where a digest
     * is compared, matches its stored md5. Checks stop at the first failure, which is reported
     * through onCheckResourcesError before false is returned. A null argument returns false with
     * no report. Resources left null are skipped rather than treated as missing.
     */
    protected final boolean checkAllResourcesExists(MoodMaterials materials) {
        if (materials == null) {
            return false;
        }

        // Any exception not handled inside the loops below, such as new File on a null path or a
        // null localFile, is caught at the end and becomes a reported false.
        try {
            // Every resource is read into a local first, so each check below works on one snapshot
            // of the materials' fields.
            String voiceFilePath = materials.voiceFilePath;
            MoodVideoMaterials videoMaterials = materials.videoMaterials;
            String coverFilePath = materials.getCoverFilePath();
            String customCoverSourceFilePath = materials.getCustomCoverSourceFilePath();
            MoodMusicEntity scriptExclusiveMusic = materials.scriptExclusiveMusic;
            MoodMusicEntity music = materials.getMusic();
            MoodImageEntity scriptExclusiveImage = materials.scriptExclusiveImage;
            MoodImageEntity image = materials.getImage();
            List<MoodCustomImageEntity> customImages = materials.getCustomImages();
            List<MoodAddedStickerEntity> stickers = materials.getStickers();
            // A null voice path means no voice and is skipped, but a non-null path must name an
            // existing file.
            if (voiceFilePath != null) {
                File file = new File(voiceFilePath);
                if (!file.exists()) {
                    // Messages embed scriptType using Locale.ENGLISH, so their text does not
                    // change with the device locale.
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,voice file not exists.", materials.scriptType));
                    return false;
                } else if (materials.scriptType != 5 && materials.scriptType != 6) {
                    // script types 5 and 6 skip the voice md5 check
                    String md5 = mHashUtil.md5File(file);
                    // TextUtils.equals treats two nulls as equal, so a null stored digest passes
                    // only if md5File also returns null.
                    if (!TextUtils.equals(materials.voiceFileMd5, md5)) {
                        onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,voice file md5 not equal.", materials.scriptType));
                        return false;
                    }
                }
            }
            // A non-null video materials object must carry a video path, because new File on a
            // null path throws and lands in the outer catch.
            if (videoMaterials != null) {
                String videoFilePath = videoMaterials.videoFilePath;
                File file = new File(videoFilePath);
                if (!file.exists()) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,video file not exists.", materials.scriptType));
                    return false;
                }
                // The digest is taken only after the file is known to exist.
                String md5 = mHashUtil.md5File(file);
                if (!TextUtils.equals(videoMaterials.videoFileMd5, md5)) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,video file md5 not equal.", materials.scriptType));
                    return false;
                }
            }
            // Cover files are checked for presence only, since no digest is compared for them
            // here.
            if (coverFilePath != null) {
                File file = new File(coverFilePath);
                if (!file.exists()) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,cover file not exists.", materials.scriptType));
                    return false;
                }
            }
            // An empty custom cover path counts as no custom cover, whereas coverFilePath is
            // skipped only when null.
            if (customCoverSourceFilePath != null && customCoverSourceFilePath.length() > 0) {
                File file = new File(customCoverSourceFilePath);
                if (!file.exists()) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,custom cover file not exists.", materials.scriptType));
                    return false;
                }
            }
            // Script exclusive music and the chosen music are checked independently, even when
            // they share a digest.
            if (scriptExclusiveMusic != null) {
                // Music entities supply their file through getLocalFile rather than through a
                // stored path string.
                File file = scriptExclusiveMusic.getLocalFile();
                if (!file.exists()) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,script exclusive music file not exists.", materials.scriptType));
                    return false;
                }
                String md5 = mHashUtil.md5File(file);
                if (!TextUtils.equals(scriptExclusiveMusic.getMd5(), md5)) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,script exclusive music file md5 not equal.", materials.scriptType));
                    return false;
                }
            }
            // Music marked isRoomAccompany has no local file to check and is skipped entirely.
            if (music != null && !music.isRoomAccompany) {
                File file = music.getLocalFile();
                if (!file.exists()) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,music file not exists.", materials.scriptType));
                    return false;
                }
                String md5 = mHashUtil.md5File(file);
                if (!TextUtils.equals(music.getMd5(), md5)) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,music file md5 not equal.", materials.scriptType));
                    return false;
                }
            }
            if (scriptExclusiveImage != null) {
                File file = scriptExclusiveImage.getLocalFile();
                if (!file.exists()) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,script exclusive image file not exists.", materials.scriptType));
                    return false;
                }
                String md5 = mHashUtil.md5File(file);
                if (!TextUtils.equals(scriptExclusiveImage.getMd5(), md5)) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,script exclusive image file md5 not equal.", materials.scriptType));
                    return false;
                }
            }
            // The chosen image is checked after the exclusive image, with the same existence test
            // first.
            if (image != null) {
                File file = image.getLocalFile();
                if (!file.exists()) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,image file not exists.", materials.scriptType));
                    return false;
                }
                // When the image entity says to ignore its md5, existence alone is enough.
                if (!image.ignoreMd5()) {
                    String md5 = mHashUtil.md5File(file);
                    if (!TextUtils.equals(image.getMd5(), md5)) {
                        onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,image file md5 not equal.", materials.scriptType));
                        return false;
                    }
                }
            }
            // Custom images are checked for existence only, and null entries are skipped.
            if (customImages != null && customImages.size() > 0) {
                for (int i = 0; i < customImages.size(); i++) {
                    // An IndexOutOfBoundsException from get is swallowed for that index and the
                    // loop continues, so it never fails the check by itself.
                    try {
                        MoodCustomImageEntity customImage = customImages.get(i);
                        if (customImage != null) {
                            // localFile is read directly, so an entry whose localFile is null
                            // throws here and ends in the outer catch.
                            if (!customImage.localFile.exists()) {
                                onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,custom image file not exists.", materials.scriptType));
                                return false;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
            // Stickers with a null entity or a null sticker descriptor are skipped, and the rest
            // need an existing file whose md5 matches the descriptor's.
            if (stickers != null && stickers.size() > 0) {
                for (int i = 0; i < stickers.size(); i++) {
                    try {
                        MoodAddedStickerEntity addedStickerEntity = stickers.get(i);
                        if (addedStickerEntity != null && addedStickerEntity.sticker != null) {
                            File file = addedStickerEntity.getLocalFile();
                            if (!file.exists()) {
                                onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,sticker file not exists.", materials.scriptType));
                                return false;
                            }
                            String md5 = mHashUtil.md5File(file);
                            if (!TextUtils.equals(addedStickerEntity.sticker.getMd5(), md5)) {
                                onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,sticker file md5 not equal.", materials.scriptType));
                                return false;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        } catch (Exception e) {
            // Reaching here means some lookup or hash threw. The exception message goes into the
            // report and the check fails.
            onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d, unknown exception:%2$s", materials.scriptType, e.getMessage()));
            return false;
        }
        // Every resource present passed its checks.
        return true;
    }

    /**
     * Moves the draft's resources into folder and returns a new MoodMaterials built from
     * oldMaterials with the updated paths and digests. It returns null when the inputs are null,
     * the folder cannot be created, or a copy fails. Source files outside folder are copied, never
     * deleted, but inside folder every plain file not referenced afterwards is removed. The music
     * and image entities are repointed in place at the end, so oldMaterials sees their new files
     * too.
     */
    protected final MoodMaterials cutAllResources2AnotherFolder(MoodMaterials oldMaterials, File folder) {
        // Operator precedence makes this null-folder OR (missing AND mkdirs failed), so a missing
        // folder is created and the method gives up only when that fails.
        if (oldMaterials == null || folder == null || !folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // The files the result will reference. The final sweep of folder deletes each plain file
        // whose absolute path is not in this list.
        List<File> keepFiles = new ArrayList<>();
        // The method edits these locals and builds the result from them, so oldMaterials' own path
        // and digest fields stay as they were.
        String voiceFilePath = oldMaterials.voiceFilePath;
        String voiceFileMd5 = oldMaterials.voiceFileMd5;
        String coverFilePath = oldMaterials.getCoverFilePath();
        String customCoverSourceFilePath = oldMaterials.getCustomCoverSourceFilePath();
        MoodVideoMaterials videoMaterials = oldMaterials.videoMaterials;
        MoodChorusMaterials chorusMaterials = oldMaterials.chorusMaterials;
        MoodMusicEntity scriptExclusiveMusic = oldMaterials.scriptExclusiveMusic;
        MoodMusicEntity music = oldMaterials.getMusic();
        MoodImageEntity scriptExclusiveImage = oldMaterials.scriptExclusiveImage;
        MoodImageEntity image = oldMaterials.getImage();
        List<MoodCustomImageEntity> customImages = oldMaterials.getCustomImages();
        List<MoodAddedStickerEntity> stickers = oldMaterials.getStickers();
        NewLyricInfo singedLyric = oldMaterials.getSingedLyric();
        String singedLyricDraftPath = oldMaterials.singedLyricDraftPath;
        // Files this call created in folder, deleted as a group when a later copy fails.
        List<File> newFiles = new ArrayList<>();
        // New files for the entities taken from oldMaterials. They are set on those entities only
        // after every copy has succeeded.
        File newScriptExclusiveMusicFile = null;
        // Set when music gets a new file, either its own copy or the file shared with the
        // exclusive music.
        File newMusicFile = null;
        File newScriptExclusiveImageFile = null;
        File newImageFile = null;

        // Every resource follows one rule. An existing file outside folder is copied in under a
        // generated name. A file already in folder, or one that does not exist, keeps its path.
        // Either way its file is recorded as kept.
        if (voiceFilePath != null) {
            File sourceFile = new File(voiceFilePath);
            File oldParent = sourceFile.getParentFile();
            // Parents are compared as absolute path strings without resolving '..' or links, so
            // the same directory spelled another way counts as different and the file gets copied.
            if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                // Generated names carry no extension, so the copy is named by its digest alone.
                File newFile = new File(folder, randomName(sourceFile.getName()));
                if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                voiceFilePath = newFile.getAbsolutePath();
                // A missing or empty voice digest is filled in from the copy, while an existing
                // one is carried over without rehashing.
                if (voiceFileMd5 == null || voiceFileMd5.length() <= 0) {
                    voiceFileMd5 = mHashUtil.md5File(newFile);
                }
                keepFiles.add(newFile);
            } else {
                // The file stays where it is but still gets a digest if none was stored.
                if (voiceFileMd5 == null || voiceFileMd5.length() <= 0) {
                    voiceFileMd5 = mHashUtil.md5File(sourceFile);
                }
                // Recording it keeps the sweep from deleting it when it already sits in folder.
                keepFiles.add(sourceFile);
            }
        }

        // Covers are moved without any digest work.
        if (coverFilePath != null) {
            File sourceFile = new File(coverFilePath);
            File oldParent = sourceFile.getParentFile();
            if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                File newFile = new File(folder, randomName(sourceFile.getName()));
                if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                coverFilePath = newFile.getAbsolutePath();
                keepFiles.add(newFile);
            } else {
                keepFiles.add(sourceFile);
            }
        }

        // As in the check, an empty custom cover path means no custom cover.
        if (customCoverSourceFilePath != null && customCoverSourceFilePath.length() > 0) {
            File sourceFile = new File(customCoverSourceFilePath);
            File oldParent = sourceFile.getParentFile();
            if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                File newFile = new File(folder, randomName(sourceFile.getName()));
                if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                customCoverSourceFilePath = newFile.getAbsolutePath();
                keepFiles.add(newFile);
            } else {
                keepFiles.add(sourceFile);
            }
        }

        // The video path must be non-null here, because new File on null throws and this method
        // does not catch it.
        if (videoMaterials != null) {
            String videoFilePath = videoMaterials.videoFilePath;
            String videoFileMd5 = videoMaterials.videoFileMd5;
            File sourceFile = new File(videoFilePath);
            File oldParent = sourceFile.getParentFile();
            if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                File newFile = new File(folder, randomName(sourceFile.getName()));
                if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                videoFilePath = newFile.getAbsolutePath();
                if (videoFileMd5 == null || videoFileMd5.length() <= 0) {
                    videoFileMd5 = mHashUtil.md5File(newFile);
                }
                keepFiles.add(newFile);
            } else {
                if (videoFileMd5 == null || videoFileMd5.length() <= 0) {
                    videoFileMd5 = mHashUtil.md5File(sourceFile);
                }
                keepFiles.add(sourceFile);
            }
            // A new video materials object is built even when the file did not move, carrying the
            // possibly filled-in digest.
            videoMaterials = new MoodVideoMaterials(videoMaterials, videoFilePath, videoFileMd5);
        }

        // The chorus source voice follows the video pattern: copy it if it lies outside folder,
        // fill an empty digest, then rebuild the chorus materials object.
        if (chorusMaterials != null) {
            String sourceVoicePath = chorusMaterials.sourceVoicePath;
            String sourceVoiceMD5 = chorusMaterials.sourceVoiceMD5;
            File sourceFile = new File(sourceVoicePath);
            File oldParent = sourceFile.getParentFile();
            if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                File newFile = new File(folder, randomName(sourceFile.getName()));
                if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                sourceVoicePath = newFile.getAbsolutePath();
                if (sourceVoiceMD5 == null || sourceVoiceMD5.length() <= 0) {
                    sourceVoiceMD5 = mHashUtil.md5File(newFile);
                }
                keepFiles.add(newFile);
            } else {
                if (sourceVoiceMD5 == null || sourceVoiceMD5.length() <= 0) {
                    sourceVoiceMD5 = mHashUtil.md5File(sourceFile);
                }
                keepFiles.add(sourceFile);
            }
            chorusMaterials = new MoodChorusMaterials(chorusMaterials, sourceVoicePath, sourceVoiceMD5);
        }

        // Script exclusive resources are handled before the chosen music and image, so those can
        // reuse the exclusive new file when their digests match.
        if (scriptExclusiveMusic != null) {
            File sourceFile = scriptExclusiveMusic.getLocalFile();
            File oldParent = sourceFile.getParentFile();
            if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                File newFile = new File(folder, randomName(sourceFile.getName()));
                if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                // The path is changed in place on the entity taken from oldMaterials, not on a
                // rebuilt one, once every copy has succeeded.
                newScriptExclusiveMusicFile = newFile;
                keepFiles.add(newFile);
            } else {
                keepFiles.add(sourceFile);
            }
        }

        // As with the exclusive music, the new file is held back and applied to the entity only
        // after the remaining copies succeed.
        if (scriptExclusiveImage != null) {
            File sourceFile = scriptExclusiveImage.getLocalFile();
            File oldParent = sourceFile.getParentFile();
            if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                File newFile = new File(folder, randomName(sourceFile.getName()));
                if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                newScriptExclusiveImageFile = newFile;
                keepFiles.add(newFile);
            } else {
                keepFiles.add(sourceFile);
            }
        }

        // Room accompaniment music has no local file and passes through untouched.
        if (music != null && !music.isRoomAccompany) {
            // When the chosen music has the same md5 as the exclusive music, it is pointed at the
            // exclusive file instead of being copied again; two null digests also count as equal.
            // Example: both digests are 'abc' and the exclusive copy went to folder/x, so music
            // gets folder/x as well. Its own old file is not added to keepFiles, so the sweep
            // deletes it if it sat inside folder.
            if (scriptExclusiveMusic != null && TextUtils.equals(music.getMd5(), scriptExclusiveMusic.getMd5())) {
                // If the exclusive file was not copied, its current file is used, which may lie
                // outside folder.
                newMusicFile = newScriptExclusiveMusicFile != null ? newScriptExclusiveMusicFile : scriptExclusiveMusic.getLocalFile();
            } else {
                // Music with a digest of its own goes through the ordinary copy-or-keep rule.
                File sourceFile = music.getLocalFile();
                File oldParent = sourceFile.getParentFile();
                if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                    File newFile = new File(folder, randomName(sourceFile.getName()));
                    if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                        deleteAllFiles(newFiles);
                        return null;
                    }
                    newFiles.add(newFile);
                    newMusicFile = newFile;
                    keepFiles.add(newFile);
                } else {
                    keepFiles.add(sourceFile);
                }
            }
        }

        if (image != null) {
            // Images share a file with the exclusive image by digest in the same way as music.
            if (scriptExclusiveImage != null && TextUtils.equals(image.getMd5(), scriptExclusiveImage.getMd5())) {
                newImageFile = newScriptExclusiveImageFile != null ? newScriptExclusiveImageFile : scriptExclusiveImage.getLocalFile();
            } else {
                File sourceFile = image.getLocalFile();
                File oldParent = sourceFile.getParentFile();
                if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                    File newFile = new File(folder, randomName(sourceFile.getName()));
                    if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                        deleteAllFiles(newFiles);
                        return null;
                    }
                    newFiles.add(newFile);
                    newImageFile = newFile;
                    keepFiles.add(newFile);
                } else {
                    keepFiles.add(sourceFile);
                }
            }
        }

        // Custom images are rebuilt into a new list. Moved entries become new entities holding the
        // copied file, others are reused as they are, and null entries are dropped.
        if (customImages != null && customImages.size() > 0) {
            List<MoodCustomImageEntity> newCustomImages = new ArrayList<>();
            for (int i = 0; i < customImages.size(); i++) {
                try {
                    MoodCustomImageEntity customImage = customImages.get(i);
                    if (customImage != null) {
                        File sourceFile = customImage.localFile;
                        File oldParent = sourceFile.getParentFile();
                        if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                            File newFile = new File(folder, randomName(sourceFile.getName()));
                            if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                                deleteAllFiles(newFiles);
                                return null;
                            }
                            newFiles.add(newFile);
                            // The replacement entity is built from the old one plus the new file,
                            // and the old entity is left on its own file.
                            newCustomImages.add(new MoodCustomImageEntity(customImage, newFile));
                            keepFiles.add(newFile);
                        } else {
                            newCustomImages.add(customImage);
                            keepFiles.add(sourceFile);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
            customImages = newCustomImages;
        }

        // Stickers follow the custom image pattern, including dropping null entries. Unlike the
        // check, a sticker with a null descriptor is still moved, since only its entity is tested
        // for null.
        if (stickers != null && stickers.size() > 0) {
            List<MoodAddedStickerEntity> newStickers = new ArrayList<>();
            for (int i = 0; i < stickers.size(); i++) {
                try {
                    MoodAddedStickerEntity addedStickerEntity = stickers.get(i);
                    if (addedStickerEntity != null) {
                        File sourceFile = addedStickerEntity.getLocalFile();
                        File oldParent = sourceFile.getParentFile();
                        if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                            File newFile = new File(folder, randomName(sourceFile.getName()));
                            if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                                deleteAllFiles(newFiles);
                                return null;
                            }
                            newFiles.add(newFile);
                            newStickers.add(new MoodAddedStickerEntity(addedStickerEntity, newFile));
                            keepFiles.add(newFile);
                        } else {
                            newStickers.add(addedStickerEntity);
                            keepFiles.add(sourceFile);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
            stickers = newStickers;
        }

        // The sung lyric is saved as a JSON draft file, and nothing is written when toJson yields
        // null.
        if (singedLyric != null) {
            JSONObject jsonObject = NewLyricInfo.toJson(singedLyric);
            if (jsonObject != null) {
                File newFile;
                // An existing draft path is reused wherever it points, even outside folder.
                // Otherwise a new file in folder is named and its path goes into the result.
                if (!TextUtils.isEmpty(singedLyricDraftPath)) {
                    newFile = new File(singedLyricDraftPath);
                } else {
                    // With an empty source name, the draft name comes from the current time and
                    // the name sequence alone.
                    newFile = new File(folder, randomName(""));
                    singedLyricDraftPath = newFile.getAbsolutePath();
                }
                // An existing draft is not overwritten, so a reused path keeps its earlier
                // content.
                if (!SDCardUtils.isFileExist(newFile)) {
                    SDCardUtils.writeFile(jsonObject.toString(), newFile);
                }
                // Kept so that a draft from an earlier run, if it sits in folder, survives the
                // sweep.
                keepFiles.add(newFile);
            }
        }

        // The shared entities are repointed only now, once every copy is done. Returning null
        // earlier leaves them on their old files.
        if (newScriptExclusiveMusicFile != null) {
            scriptExclusiveMusic.setResourceFile(newScriptExclusiveMusicFile);
        }
        if (newScriptExclusiveImageFile != null) {
            scriptExclusiveImage.setResourceFile(newScriptExclusiveImageFile);
        }
        // Music may take the exclusive file here even when the exclusive entity itself did not
        // move.
        if (newMusicFile != null) {
            music.setResourceFile(newMusicFile);
        }
        if (newImageFile != null) {
            image.setResourceFile(newImageFile);
        }

        // Every plain file in folder that no kept path names is deleted, including leftovers from
        // earlier runs. listFiles returns null when folder cannot be listed, and then nothing is
        // deleted.
        File[] subFiles = folder.listFiles();
        if (subFiles != null && subFiles.length > 0) {
            for (File subFile : subFiles) {
                if (subFile == null) {
                    continue;
                }
                boolean isKept = false;
                // This scans linearly for each folder entry, so the cost grows with entries times
                // kept files.
                for (int i = 0; i < keepFiles.size(); i++) {
                    File file = keepFiles.get(i);
                    if (file != null && file.getAbsolutePath().equals(subFile.getAbsolutePath())) {
                        isKept = true;
                        break;
                    }
                }
                // Only plain files are removed, so kept files and every subdirectory survive.
                if (!isKept && !subFile.isDirectory()) {
                    SDCardUtils.delete(subFile);
                }
            }
        }
        // The result is built from oldMaterials together with the updated paths, digests, rebuilt
        // lists, entities and lyric draft path.
        return new MoodMaterials(oldMaterials, videoMaterials, chorusMaterials, voiceFilePath, voiceFileMd5, coverFilePath, customCoverSourceFilePath, scriptExclusiveMusic, music, scriptExclusiveImage, image, customImages, stickers, singedLyricDraftPath);
    }

    /**
     * Runs the same kind of check for instrument-accompanied materials: voice, instrument track,
     * cover, image, custom images and stickers. Unlike the mood variant, the voice digest is
     * compared for every script type, and the image digest has no ignore option.
     */
    protected final boolean checkAllResourcesExists(MusicInstrumentAccompaniedMaterials materials) {
        if (materials == null) {
            return false;
        }

        try {
            String voiceFilePath = materials.voiceFilePath;
            String musicInstrumentFilePath = materials.musicInstrumentFilePath;
            String coverFilePath = materials.getCoverFilePath();
            MoodImageEntity image = materials.getImage();
            List<MoodCustomImageEntity> customImages = materials.getCustomImages();
            List<MoodAddedStickerEntity> stickers = materials.getStickers();
            if (voiceFilePath != null) {
                File file = new File(voiceFilePath);
                // A missing voice file and a digest mismatch both report the same 'not exists'
                // message, so the log does not tell them apart.
                if (!file.exists() || !TextUtils.equals(materials.voiceFileMd5, mHashUtil.md5File(file))) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,voice file not exists.", materials.scriptType));
                    return false;
                }
            }
            // The instrument track must exist and match musicInstrumentFileMd5.
            if (musicInstrumentFilePath != null) {
                File file = new File(musicInstrumentFilePath);
                if (!file.exists()) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,music instrument file not exists.", materials.scriptType));
                    return false;
                }
                String md5 = mHashUtil.md5File(file);
                if (!TextUtils.equals(materials.musicInstrumentFileMd5, md5)) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,music instrument file md5 not equal.", materials.scriptType));
                    return false;
                }
            }
            // The cover is checked for presence only, as in the mood variant.
            if (coverFilePath != null) {
                File file = new File(coverFilePath);
                if (!file.exists()) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,cover file not exists.", materials.scriptType));
                    return false;
                }
            }
            // The image must exist and its digest must match, with no isRoomAccompany-style or
            // ignore-md5 escape.
            if (image != null) {
                File imageFile = image.getLocalFile();
                if (!imageFile.exists()) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,image file not exists.", materials.scriptType));
                    return false;
                }
                String md5 = mHashUtil.md5File(imageFile);
                if (!TextUtils.equals(image.getMd5(), md5)) {
                    onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,image file md5 not equal.", materials.scriptType));
                    return false;
                }
            }
            // Custom images are checked for existence only, and null entries are skipped.
            if (customImages != null && customImages.size() > 0) {
                for (int i = 0; i < customImages.size(); i++) {
                    try {
                        MoodCustomImageEntity customImage = customImages.get(i);
                        if (customImage != null) {
                            if (!customImage.localFile.exists()) {
                                onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,custom image file not exists.", materials.scriptType));
                                return false;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
            // Stickers are skipped when null or without a descriptor, and otherwise need an
            // existing file plus a matching md5.
            if (stickers != null && stickers.size() > 0) {
                for (int i = 0; i < stickers.size(); i++) {
                    try {
                        MoodAddedStickerEntity addedStickerEntity = stickers.get(i);
                        if (addedStickerEntity != null && addedStickerEntity.sticker != null) {
                            File file = addedStickerEntity.getLocalFile();
                            if (!file.exists()) {
                                onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,sticker file not exists.", materials.scriptType));
                                return false;
                            }
                            String md5 = mHashUtil.md5File(file);
                            if (!TextUtils.equals(addedStickerEntity.sticker.getMd5(), md5)) {
                                onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d,sticker file md5 not equal.", materials.scriptType));
                                return false;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the checks ends in a reported failure.
            onCheckResourcesError(String.format(Locale.ENGLISH, "scriptType = %1$d, unknown exception:%2$s", materials.scriptType, e.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * Moves instrument-accompanied materials into folder with the same copy, rollback and sweep
     * rules as the mood variant. The stored digests of the voice and instrument files are passed
     * through unchanged and never filled in. The image entity is repointed right after its own
     * copy instead of at the end.
     */
    protected final MusicInstrumentAccompaniedMaterials cutAllResources2AnotherFolder(MusicInstrumentAccompaniedMaterials oldMaterials, File folder) {
        // Null inputs, or a folder that cannot be created, give null.
        if (oldMaterials == null || folder == null || !folder.exists() && !folder.mkdirs()) {
            return null;
        }
        List<File> keepFiles = new ArrayList<>();
        String voiceFilePath = oldMaterials.voiceFilePath;
        String voiceFileMd5 = oldMaterials.voiceFileMd5;
        String musicInstrumentFilePath = oldMaterials.musicInstrumentFilePath;
        String musicInstrumentFileMd5 = oldMaterials.musicInstrumentFileMd5;
        String coverFilePath = oldMaterials.getCoverFilePath();
        MoodImageEntity image = oldMaterials.getImage();
        List<MoodCustomImageEntity> customImages = oldMaterials.getCustomImages();
        List<MoodAddedStickerEntity> stickers = oldMaterials.getStickers();
        // Copies made so far, removed together if a later copy fails.
        List<File> newFiles = new ArrayList<>();

        // The voice file is copied when it exists outside folder, and its digest is not recomputed
        // here.
        if (voiceFilePath != null) {
            File sourceFile = new File(voiceFilePath);
            File oldParent = sourceFile.getParentFile();
            if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                File newFile = new File(folder, randomName(sourceFile.getName()));
                if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                voiceFilePath = newFile.getAbsolutePath();
                keepFiles.add(newFile);
            } else {
                keepFiles.add(sourceFile);
            }
        }

        // The instrument track follows the same rule and carries musicInstrumentFileMd5 over
        // unchanged.
        if (musicInstrumentFilePath != null) {
            File sourceFile = new File(musicInstrumentFilePath);
            File oldParent = sourceFile.getParentFile();
            if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                File newFile = new File(folder, randomName(sourceFile.getName()));
                if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                musicInstrumentFilePath = newFile.getAbsolutePath();
                keepFiles.add(newFile);
            } else {
                keepFiles.add(sourceFile);
            }
        }

        // The cover is copied in or kept in place.
        if (coverFilePath != null) {
            File sourceFile = new File(coverFilePath);
            File oldParent = sourceFile.getParentFile();
            if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                File newFile = new File(folder, randomName(sourceFile.getName()));
                if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                coverFilePath = newFile.getAbsolutePath();
                keepFiles.add(newFile);
            } else {
                keepFiles.add(sourceFile);
            }
        }

        // The image is handled on its own here, with no digest-based sharing with another image.
        if (image != null) {
            File imageFile = image.getLocalFile();
            File oldParent = imageFile.getParentFile();
            if (imageFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                File newFile = new File(folder, randomName(imageFile.getName()));
                if (!SDCardUtils.copyFile(imageFile, newFile)) {
                    deleteAllFiles(newFiles);
                    return null;
                }
                newFiles.add(newFile);
                // This changes the entity shared with oldMaterials at once, not after all copies
                // finish.
                image.setResourceFile(newFile);
                keepFiles.add(newFile);
            } else {
                keepFiles.add(imageFile);
            }
        }

        // Custom images are rebuilt into a new list, with null entries dropped and moved ones
        // wrapped with their new file.
        if (customImages != null && customImages.size() > 0) {
            List<MoodCustomImageEntity> newCustomImages = new ArrayList<>();
            for (int i = 0; i < customImages.size(); i++) {
                try {
                    MoodCustomImageEntity customImage = customImages.get(i);
                    if (customImage != null) {
                        File sourceFile = customImage.localFile;
                        File oldParent = sourceFile.getParentFile();
                        if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                            File newFile = new File(folder, randomName(sourceFile.getName()));
                            if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                                deleteAllFiles(newFiles);
                                return null;
                            }
                            newFiles.add(newFile);
                            newCustomImages.add(new MoodCustomImageEntity(customImage, newFile));
                            keepFiles.add(newFile);
                        } else {
                            newCustomImages.add(customImage);
                            keepFiles.add(sourceFile);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
            customImages = newCustomImages;
        }

        // Stickers are moved the same way, with null entries dropped.
        if (stickers != null && stickers.size() > 0) {
            List<MoodAddedStickerEntity> newStickers = new ArrayList<>();
            for (int i = 0; i < stickers.size(); i++) {
                try {
                    MoodAddedStickerEntity addedStickerEntity = stickers.get(i);
                    if (addedStickerEntity != null) {
                        File sourceFile = addedStickerEntity.getLocalFile();
                        File oldParent = sourceFile.getParentFile();
                        if (sourceFile.exists() && (oldParent == null || !TextUtils.equals(oldParent.getAbsolutePath(), folder.getAbsolutePath()))) {
                            File newFile = new File(folder, randomName(sourceFile.getName()));
                            if (!SDCardUtils.copyFile(sourceFile, newFile)) {
                                deleteAllFiles(newFiles);
                                return null;
                            }
                            newFiles.add(newFile);
                            newStickers.add(new MoodAddedStickerEntity(addedStickerEntity, newFile));
                            keepFiles.add(newFile);
                        } else {
                            newStickers.add(addedStickerEntity);
                            keepFiles.add(sourceFile);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
            stickers = newStickers;
        }

        // The same sweep runs here: plain files in folder that the result does not reference are
        // deleted, and subdirectories stay.
        File[] subFiles = folder.listFiles();
        if (subFiles != null && subFiles.length > 0) {
            for (File subFile : subFiles) {
                if (subFile == null) {
                    continue;
                }
                boolean isKept = false;
                for (int i = 0; i < keepFiles.size(); i++) {
                    File file = keepFiles.get(i);
                    if (file != null && file.getAbsolutePath().equals(subFile.getAbsolutePath())) {
                        isKept = true;
                        break;
                    }
                }
                if (!isKept && !subFile.isDirectory()) {
                    SDCardUtils.delete(subFile);
                }
            }
        }
        // The result is built from oldMaterials with the new paths, the unchanged digests, the
        // possibly repointed image and the rebuilt lists.
        return new MusicInstrumentAccompaniedMaterials(oldMaterials, voiceFilePath, voiceFileMd5, musicInstrumentFilePath, musicInstrumentFileMd5, coverFilePath, image, customImages, stickers);
    }

    /**
     * Returns an md5 hex string of the name concatenated with the current milliseconds and a
     * per-instance sequence number. It carries no extension.
     */
    protected String randomName(String sourceFileName) {
        // For source name 'voice.m4a' at millisecond 5000 with counter 0, the hashed text is
        // 'voice.m4a5000_0', and a second call in the same millisecond hashes 'voice.m4a5000_1'.
        return mHashUtil.md5String(sourceFileName + System.currentTimeMillis() + "_" + (mNameSequence++));
    }

    /**
     * Called with a message just before each check method returns false, except when the argument
     * is null. It does nothing here, so subclasses override it to log or report.
     */
    protected void onCheckResourcesError(String errorMessage) {
    }

    /**
     * Helper that undoes a failed move: it deletes each listed file, and a null or empty list does
     * nothing.
     */
    protected void deleteAllFiles(List<File> newFiles) {
        if (newFiles != null && newFiles.size() > 0) {
            for (File newFile : newFiles) {
                SDCardUtils.delete(newFile);
            }
        }
    }

}
