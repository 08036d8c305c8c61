/*
 * Maps each file the mood feature uses to a path by joining folders from the two folder generators
 * with fixed short names, caller-given names or hashed names. Folder getters on those generators
 * create and cache their folders, while most File objects built here for single files are only
 * paths. Each instance makes its own generators, so the folder cache is per instance. Derived
 * outputs sit beside their source file with a suffix appended. Script and pre-assembling resources
 * nest as a sampleId folder, then a folder named from the hashed save path.
 */
package com.pelnoren.chunk.controller.activity.mood;

import android.net.Uri;

import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public class MoodResourcesFileGenerator {

    /**
     * Supplies folders under the main mood cache root.
     */
    private final ResourceFolderGenerator mResourcesFolderGenerator;
    /**
     * Supplies only the pre-assembling folder, which sits under the cleanable cache root.
     */
    private final ResourceCleanableFolderGenerator mCleanableResourcesFolderGenerator;
    private final HashUtils mHashUtil;

    public MoodResourcesFileGenerator() {
        mResourcesFolderGenerator = new ResourceFolderGenerator();
        mCleanableResourcesFolderGenerator = new ResourceCleanableFolderGenerator();
        mHashUtil = new HashUtils();
    }

    /**
     * Builds the paths f and b under the resources root and passes both to a
     * BackgroundFileCleaner. Calling generateMoodResourcesFolder here also creates that root if it
     * is absent.
     */
    public void clearDeprecatedFiles() {
        BackgroundFileCleaner fileCleaner = new BackgroundFileCleaner();
        File oldFile1 = new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "f");
        File oldFile2 = new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "b");
        fileCleaner.clean(new File[]{oldFile1, oldFile2}, true, true);
    }

    public File generateMoodDraftFolder() {
        return mResourcesFolderGenerator.generateMoodDraftFolder();
    }

    /**
     * A timeMillis of 123456 gives a child named 123456 of the draft folder. That child folder is
     * not created here.
     */
    public File generateMoodDraftDateFolder(long timeMillis) {
        return new File(generateMoodDraftFolder(), Long.toString(timeMillis));
    }

    public File generateMoodGenerateWorkAudioFile(File sourceAudioFile) {
        return new File(
                mResourcesFolderGenerator.generateMoodGenerateWorkFolder(),
                sourceAudioFile.getName() + "_a"
        );
    }

    /**
     * Unlike the work audio file, this path goes in the chorus resources folder, not the work
     * folder, with _v_s appended to the source name.
     */
    public File generateMoodGenerateWorkVideoWithStickerFile(File sourceVideoFile) {
        return new File(
                mResourcesFolderGenerator.generateMoodChorusResourcesFolder(),
                sourceVideoFile.getName() + "_v_s"
        );
    }

    public File generateMoodGenerateWorkFolder() {
        return mResourcesFolderGenerator.generateMoodGenerateWorkFolder();
    }

    public File generateMoodGenerateRenderWorkFolder() {
        return new File(mResourcesFolderGenerator.generateMoodGenerateWorkFolder(), "g");
    }

    public File generateMoodGenerateImageFile(int sampleId) {
        return new File(mResourcesFolderGenerator.generateMoodGenerateWorkFolder(), "i_" + sampleId);
    }

    /**
     * The sample id is used as the file name unchanged, not hashed. Only a null or empty id falls
     * back to error.
     */
    public File generateMoodVideoOutputFile(String sampleId) {
        return new File(mResourcesFolderGenerator.generateMoodOutPutFolder(), filterFileName(sampleId));
    }

    /**
     * Sits beside the video output: a file /x/o/42 gives /x/o/42_c.jpg. The next three methods
     * follow the same parent-plus-suffix rule with _c_f_v, _ov and _ov2.
     */
    public File generateMoodCoverOutputFile(File videoOutputFile) {
        return new File(videoOutputFile.getParent(), videoOutputFile.getName() + "_c.jpg");
    }

    public File generateMoodChorusFFmpegVideoOutputFile(File file) {
        return new File(file.getParent(), file.getName() + "_c_f_v");
    }

    public File generateMoodOriginalVoiceOutputFile(File videoOutputFile) {
        return new File(videoOutputFile.getParent(), videoOutputFile.getName() + "_ov");
    }

    public File generateMoodOriginalVideoOutputFile(File videoOutputFile) {
        return new File(videoOutputFile.getParent(), videoOutputFile.getName() + "_ov2");
    }

    public File generateMoodVoiceRecordResourceFile() {
        return new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "rec");
    }

    public File generateMoodVideoRecordResourceFile() {
        return new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "recv");
    }

    public File generateMoodVoiceRecordChorusResourceFile() {
        return new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "recov");
    }

    public File generateMoodVoiceRecordChorusResourceTempFile() {
        return new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "recov_temp");
    }

    public File generateMoodVoiceFeedbackDryResourceTempFile() {
        return new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "dry_f_temp");
    }

    public File generateMoodVoiceConfigResourceFile() {
        return new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "face");
    }

    public File generateMoodCoverResourceFile() {
        return new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "c");
    }

    public File generateMoodCoverStickerLayerResourceFile() {
        return new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "c_sl");
    }

    public File generateMoodCoverResourceSourceFile() {
        return new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "c_source");
    }

    public File generateMoodChorusAudioCoverResourceSourceFile() {
        return new File(mResourcesFolderGenerator.generateMoodResourcesFolder(), "c_audio_source");
    }

    public File generateSomeMoodScriptAllVersionResourceFolder(int sampleId) {
        return new File(mResourcesFolderGenerator.generateMoodScriptResourcesFolder(), Integer.toString(sampleId));
    }

    public File generateSomeMoodScriptSomeVersionResourceFolder(int sampleId, String scriptSavePath) {
        // The save path is hashed into the folder name, so different script versions of one sample
        // get separate sibling folders. createNoMedia runs on every call because nothing here
        // caches the folder, and each script resource getter below goes through this method.
        File folder = new File(generateSomeMoodScriptAllVersionResourceFolder(sampleId), getSafeFileName(scriptSavePath));
        SDCardUtils.createNoMedia(folder);
        return folder;
    }

    public File generateMoodScriptImageResource(int sampleId, String scriptSavePath, String imageSavePath) {
        // The image, music, dialogue and midi getters use filterFileName, so the caller's save
        // path becomes the file name as given.
        return new File(generateSomeMoodScriptSomeVersionResourceFolder(sampleId, scriptSavePath), filterFileName(imageSavePath));
    }

    public File generateMoodScriptMusicResource(int sampleId, String scriptSavePath, String musicSavePath) {
        return new File(generateSomeMoodScriptSomeVersionResourceFolder(sampleId, scriptSavePath), filterFileName(musicSavePath));
    }

    public File generateMoodScriptDialogueResource(int sampleId, String scriptSavePath, String dialogueSavePath) {
        return new File(generateSomeMoodScriptSomeVersionResourceFolder(sampleId, scriptSavePath), filterFileName(dialogueSavePath));
    }

    public File generateMoodScriptMidiResource(int sampleId, String scriptSavePath, String midiSavePath) {
        return new File(generateSomeMoodScriptSomeVersionResourceFolder(sampleId, scriptSavePath), filterFileName(midiSavePath));
    }

    public File generateMoodScriptDialogueTempZipResource(int sampleId, String scriptSavePath) {
        // Fixed name t inside the version folder, shared by every call for the same sample and
        // script path.
        return new File(generateSomeMoodScriptSomeVersionResourceFolder(sampleId, scriptSavePath), "t");
    }

    public File generateMoodImageResourceFile(String imageSavePath) {
        return new File(mResourcesFolderGenerator.generateMoodImageResourcesFolder(), getSafeFileName(imageSavePath));
    }

    public File generateMoodChorusImageResourceFolder() {
        return mResourcesFolderGenerator.generateMoodChorusImageResourcesFolder();
    }

    public File generateMoodChorusImageResourceFile(String imageSavePath) {
        return new File(mResourcesFolderGenerator.generateMoodChorusImageResourcesFolder(), getSafeFileName(imageSavePath));
    }

    public File generateMoodChorusImageResourceDefaultAvatarFile(String imageSavePath) {
        return new File(mResourcesFolderGenerator.generateMoodChorusImageResourcesFolder(), getSafeFileName(imageSavePath) + "_defaultAvatar");
    }

    public File generateMoodMusicResourceFile(String musicSavePath) {
        return new File(mResourcesFolderGenerator.generateMoodMusicResourcesFolder(), getSafeFileName(musicSavePath));
    }

    public File generateMoodStickerResourceFile(String stickerSavePath) {
        return new File(mResourcesFolderGenerator.generateMoodStickerResourcesFolder(), getSafeFileName(stickerSavePath));
    }

    public File generateMoodChorusResourcesFolder() {
        return mResourcesFolderGenerator.generateMoodChorusResourcesFolder();
    }

    public File generateMoodChorusSourceVoiceResourceFile(String savePath) {
        return new File(mResourcesFolderGenerator.generateMoodChorusResourcesFolder(), getSafeFileName(savePath));
    }

    public File generateMoodChorusSourceVideoResourceFile(String savePath) {
        return new File(mResourcesFolderGenerator.generateMoodChorusResourcesFolder(), getSafeFileName(savePath));
    }

    public File generateMoodCustomBackgroundResourcesFolder() {
        return mResourcesFolderGenerator.generateMoodCustomBackgroundResourcesFolder();
    }

    /**
     * The name hashes the URI string with the current time appended. Picking the same URI twice
     * therefore gives two files, as long as the calls fall in different milliseconds.
     */
    public File generateMoodCustomBackgroundRandomFile(Uri uri) {
        return new File(mResourcesFolderGenerator.generateMoodCustomBackgroundResourcesFolder(), randomName(uri.toString()));
    }

    public File generateSomeMoodPreAssemblingResourceAllVersionFolder(int sampleId) {
        // Lives under the root from ResourceCleanableFolderGenerator, apart from the main resource
        // tree.
        return new File(mCleanableResourcesFolderGenerator.generateMoodPreAssemblingResourcesFolder(), String.valueOf(sampleId));
    }

    public File generateSomeMoodPreAssemblingResourceSomeVersionFolder(int sampleId, String scriptSavePath) {
        return new File(generateSomeMoodPreAssemblingResourceAllVersionFolder(sampleId), getSafeFileName(scriptSavePath));
    }

    public File generateSomeMoodPreAssemblingResourceSomeVersionZipFile(int sampleId, String scriptSavePath) {
        // Sibling of the version folder in the same sample folder, using the same hash prefixed by
        // an underscore. For sampleId 12 and one script path, the folder is pa/12/<hash> and the
        // zip is pa/12/_<hash>.
        return new File(generateSomeMoodPreAssemblingResourceAllVersionFolder(sampleId), "_" + getSafeFileName(scriptSavePath));
    }

    /**
     * Keeps any non-empty name as it is; null or empty becomes error.
     */
    private String filterFileName(String name) {
        return (name == null || name.length() <= 0 ? "error" : name);
    }

    /**
     * A null or empty result from md5String becomes error, so every input that fails to hash maps
     * to that one name.
     */
    private String getSafeFileName(String input) {
        String md5 = mHashUtil.md5String(input);
        return (md5 == null || md5.length() <= 0 ? "error" : md5);
    }

    private String randomName(String input) {
        return mHashUtil.md5String(input + System.currentTimeMillis());
    }

    public File getMoodResourceRootFile() {
        return mResourcesFolderGenerator.generateMoodResourcesFolder();
    }

    /**
     * Returns the music folder itself, creating it if needed.
     */
    public File getMoodMusicResourceFile() {
        return mResourcesFolderGenerator.generateMoodMusicResourcesFolder();
    }

    public File getMoodPreAssemblingResourcesFolder() {
        return mCleanableResourcesFolderGenerator.generateMoodPreAssemblingResourcesFolder();
    }

    public File getMoodStickerResourcesFolder() {
        return mResourcesFolderGenerator.generateMoodStickerResourcesFolder();
    }

    public File getMoodImageResourcesFolder() {
        return mResourcesFolderGenerator.generateMoodImageResourcesFolder();
    }


}
