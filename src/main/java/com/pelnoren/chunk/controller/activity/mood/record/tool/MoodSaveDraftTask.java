/*
 * Saves a mood work's materials as a local draft and records it through WorkInfoModel. save2Draft
 * checks free storage and stamps a draft time if none is set. It then moves the resources into a
 * folder chosen from that time, fills a WorkInfo from the moved copy and stores it. execute runs
 * this on the calling thread and returns the result code. enqueue runs it on a background Task and
 * posts the code and the moved materials to the UI thread. draftedMaterials is shared state
 * written by each save and read by that callback.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import android.text.TextUtils;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.users.work.WorkInfoModel;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.user.work.WorkInfo;

import java.io.File;

public class MoodSaveDraftTask extends MoodAbsTask {

    @Deprecated
    public static int RESULT_CODE_FAILED_DRAFT_BOX_FULL = 2;
    /**
     * Result codes from save2Draft. Storage-full covers both a failed space check and a null
     * result from the move. Unknown covers a negative return from updateWorkInfo.
     */
    public static int RESULT_CODE_FAILED_STORAGE_FULL = 1;
    public static int RESULT_CODE_FAILED_UNKNOWN = 3;
    public static int RESULT_CODE_SUCCEED = 0;

    protected final MoodResourcesFileGenerator mGenerator;
    private final int userId;
    protected final MoodMaterials materials;

    /**
     * Moved copy from the latest run that reached the move, or null when that move returned null;
     * the enqueue callback reads it.
     */
    protected MoodMaterials draftedMaterials;

    public MoodSaveDraftTask(MoodResourcesFileGenerator mGenerator, int userId, MoodMaterials mMaterials) {
        super();
        this.mGenerator = mGenerator;
        this.userId = userId;
        this.materials = mMaterials;
    }

    /**
     * draft_code is captured when the background task runs, while draftedMaterials is read only
     * when the UI task runs.
     */
    public void enqueue(final Callback callback) {
        Task t0 = new Task(-1, (task, msg, params) -> {
            int draft_code = save2Draft(materials);
            if (callback != null) {
                Task t1 = new Task(-1, (uiTask, uiMsg, uiParams) -> callback.onSaveDraftResult(draft_code, draftedMaterials)
                );
                t1.postToUI();
            }
        });
        t0.postToBackground();
    }

    /**
     * Synchronous version of enqueue: it blocks on the file moves and the store call, and leaves
     * the moved copy in draftedMaterials.
     */
    public int execute() {
        int result = save2Draft(materials);
        return result;
    }

    /**
     * Mutates the caller's materials by setting a draft timestamp when it is zero or negative.
     * Repeated saves therefore pass the same timestamp to generateMoodDraftDateFolder.
     */
    final int save2Draft(MoodMaterials mMaterials) {
        // Stays storage-full when the space check fails and also when the move returns null.
        int result = RESULT_CODE_FAILED_STORAGE_FULL;
        if (SDCardUtils.hasSpace(false)) {
            if (mMaterials.getDraftTimestamp() <= 0) {
                mMaterials.setDraftTimestamp(TimeFormat.getServerTimeMillisByLocal());
            }
            WorkInfo workInfo = new WorkInfo();
            workInfo.setCreateTime(mMaterials.getDraftTimestamp());
            workInfo.setUserId(String.valueOf(userId));
            int workType = convertScriptType2WorkInfoValue(mMaterials.scriptType);
            File work_dir = mGenerator.generateMoodDraftDateFolder(mMaterials.getDraftTimestamp());
            draftedMaterials = cutAllResources2AnotherFolder(mMaterials, work_dir);
            if (draftedMaterials != null) {
                if (MoodCoverStyle.NONE.getId() == draftedMaterials.getCoverStyleId()) {//没有组装封面的情况下，写入空文案
                    draftedMaterials.changeCoverTitle("");
                }
                MoodMusicEntity m = draftedMaterials.getMusic();
                String songName = "";
                // The song name prefers the script name. Otherwise it uses the music name, unless
                // scriptType is 3, and stays empty if neither applies.
                if (!TextUtils.isEmpty(draftedMaterials.scriptName)) {
                    songName = draftedMaterials.scriptName;
                } else if (m != null && draftedMaterials.scriptType != 3) {
                    songName = m.getName();
                }

                // Defaults to 3, then becomes 1 for chorus materials or 2 for scriptType 2 with
                // songsMoodCharacter 1.
                int workTypeExt = 3;
                // The whole moved copy is serialized with MoodMaterials.marshall into the extra
                // field.
                workInfo.setExtra(MoodMaterials.marshall(this.draftedMaterials));
                workInfo.setCover(this.draftedMaterials.getCoverFilePath());
                workInfo.setAccompanyId(String.valueOf(this.draftedMaterials.scriptId));
                workInfo.setLocalImport(m != null && m.isImportAccompany);
                workInfo.setRelationImportBeatId(m == null ? 0 : m.relatedAccompanyId);
                // The create time is set again from the moved copy, overriding the value set
                // before the move whenever the two differ.
                workInfo.setCreateTime(this.draftedMaterials.getDraftTimestamp());
                workInfo.setUpdateTime(TimeFormat.getServerTimeMillisByLocal());
                workInfo.setAccompanyVolume(this.draftedMaterials.getMusicVolume());
                workInfo.setHumanVolume(this.draftedMaterials.getVoiceVolume());
                workInfo.setEffectId(this.draftedMaterials.getReverberationId());
                workInfo.setFilePath(this.draftedMaterials.voiceFilePath);
                workInfo.setOriginal(false);
                workInfo.setOriginalVolume(0);
                workInfo.setDuration(this.draftedMaterials.getDuration());
                // File.length returns 0 for a missing file, so a missing voice file gives size 0
                // rather than an exception.
                workInfo.setFileSize(new File(this.draftedMaterials.voiceFilePath).length());
                workInfo.setFileMd5(this.draftedMaterials.voiceFileMd5);
                // For scriptType 6 the sing accompaniment type is left unset.
                if (this.draftedMaterials.scriptType != 6) {
                    workInfo.setSingAccompanyType(this.draftedMaterials.singMode);
                }
                workInfo.setSongName(songName);
                // Sums only the folder's top-level entries, and a directory's File.length does not
                // include its contents. A null listing leaves 0.
                long fileSize = 0;
                File[] files = work_dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            fileSize += file.length();
                        }
                    }
                }
                workInfo.setWorkSize(fileSize);
                workInfo.setWorkType(workType);
                workInfo.setWorkStatus(0);
                workInfo.setTitles(this.draftedMaterials.getCoverTitle());
                // The chorus checks read the caller's materials, not the moved copy.
                workInfo.setIsChorus(mMaterials.chorusMaterials != null);
                if (mMaterials.chorusMaterials != null) {//合唱模式，发起合唱
                    workTypeExt = 1;
                } else if (mMaterials.scriptType == 2 &&
                        mMaterials.songsMoodCharacter == 1) {//歌曲作品，点唱进来的合唱
                    workTypeExt = 2;
                }

                workInfo.setWorkTypeExt(workTypeExt);

                // Any non-negative return counts as success; a negative one maps to unknown
                // failure.
                long code =WorkInfoModel.instance().updateWorkInfo(workInfo);
                result = code >= 0 ? RESULT_CODE_SUCCEED : RESULT_CODE_FAILED_UNKNOWN;
                workInfo.setBranchRootId(mMaterials.getBranchRootId());
            }
        }
        return result;
    }

    // 脚本类型转换为作品类型
    private int convertScriptType2WorkInfoValue(int scriptType) {
        // Maps 0 to 2, 1 to 1, 2 to 4, 4 to 6, and 5 and 6 to 5. Every other value, 3 included,
        // maps to 3. The parameter is reused as the result.
        switch (scriptType) {
            case 0:
                scriptType = 2;
                break;
            case 1:
                scriptType = 1;
                break;
            case 2:
                scriptType = 4;
                break;
            case 4:
                scriptType = 6;
                break;
            case 5:
            case 6:
                scriptType = 5;
                break;
            default:
                scriptType = 3;
                break;
        }
        return scriptType;
    }

    /**
     * Called on the UI thread with the result code and draftedMaterials as it stands then.
     */
    public interface Callback {
        void onSaveDraftResult(int resultCode, MoodMaterials materials);
    }

}
