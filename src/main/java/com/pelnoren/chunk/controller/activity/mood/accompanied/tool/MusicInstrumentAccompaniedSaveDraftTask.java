/*
 * Saves accompanied materials as a local draft. It checks for free storage and assigns a draft
 * timestamp if there is none. It then passes the resources to cutAllResources2AnotherFolder with a
 * date folder built from that timestamp. From the returned materials it writes a WorkInfo record
 * through WorkInfoModel. execute runs this on the calling thread; enqueue runs it on a background
 * task and posts the result code and draftedMaterials to the UI thread.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied.tool;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodAbsTask;
import com.pelnoren.chunk.controller.activity.users.work.WorkInfoModel;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.chunk.model.user.work.WorkInfo;

import java.io.File;

public class MusicInstrumentAccompaniedSaveDraftTask extends MoodAbsTask {

    /**
     * Codes returned by save2Draft; the deprecated value 2 is never produced here.
     */
    public static int RESULT_CODE_SUCCEED = 0,
                      RESULT_CODE_FAILED_STORAGE_FULL = 1,
                      RESULT_CODE_FAILED_UNKNOWN = 3,
                      RESULT_CODE_FAILED_COPY_FILE = 4;
    @Deprecated
    public static int RESULT_CODE_FAILED_DRAFT_BOX_FULL = 2;

    protected final MoodResourcesFileGenerator mGenerator;
    private final int userId;
    protected final MusicInstrumentAccompaniedMaterials materials;
    /**
     * Reassigned each time save2Draft gets past the storage check, and null when the copy step
     * fails. If storage is full it keeps its previous value, which is null on the first run.
     */
    protected MusicInstrumentAccompaniedMaterials    draftedMaterials;

    public MusicInstrumentAccompaniedSaveDraftTask(MoodResourcesFileGenerator generator, int userId, MusicInstrumentAccompaniedMaterials materials){
        this.mGenerator = generator;
        this.userId = userId;
        this.materials = materials;
    }

    /**
     * The callback is optional; with null, the save still runs and its result is discarded.
     */
    public void enqueue(final Callback callback){
        new Task(-1, (task, what, params) -> {
            final int resultCode = save2Draft(materials);
            if(callback != null) {
                new Task(-1, (uiTask, uiWhat, uiParams) -> callback.onSaveDraftResult(resultCode, draftedMaterials)).postToUI();
            }
        }).postToBackground();
    }

    public int execute() {
        return save2Draft(materials);
    }

    final int save2Draft(MusicInstrumentAccompaniedMaterials materials){
        // Starts as storage-full, so failing the space check returns 1 without touching the
        // materials.
        int resultCode = RESULT_CODE_FAILED_STORAGE_FULL;
        if(SDCardUtils.hasSpace(false)) {
            // A positive timestamp is kept, so saving the same materials again keeps their create
            // time and asks the generator for the folder of that same timestamp.
            if(materials.getDraftTimestamp() <= 0) {
                materials.setDraftTimestamp(TimeFormat.getServerTimeMillisByLocal());
            }
            WorkInfo workInfo = new WorkInfo();
            workInfo.setCreateTime(materials.getDraftTimestamp());
            workInfo.setUserId(String.valueOf(userId));

            File folder = mGenerator.generateMoodDraftDateFolder(materials.getDraftTimestamp());
            draftedMaterials = cutAllResources2AnotherFolder(materials, folder);
            if(draftedMaterials != null) {
                // build the work info record for the draft
                workInfo.setExtra(MusicInstrumentAccompaniedMaterials.marshall(draftedMaterials));
                workInfo.setCover(draftedMaterials.getCoverFilePath());
                workInfo.setAccompanyId(String.valueOf(draftedMaterials.notationId));
                // A missing music entry is recorded as beat id 0.
                workInfo.setRelationImportBeatId(draftedMaterials.music == null ? 0 : draftedMaterials.music.getReportBeatId());
                workInfo.setLocalImport(false);
                workInfo.setCreateTime(draftedMaterials.getDraftTimestamp());
                workInfo.setUpdateTime(TimeFormat.getServerTimeMillisByLocal());
                workInfo.setAccompanyVolume(draftedMaterials.getMusicInstrumentVolume());
                workInfo.setHumanVolume(draftedMaterials.getVoiceVolume());
                workInfo.setEffectId(draftedMaterials.getReverberationId());
                workInfo.setFilePath(draftedMaterials.voiceFilePath);
                workInfo.setOriginal(false);
                workInfo.setOriginalVolume(0);
                workInfo.setDuration(draftedMaterials.getDuration());
                // Size of the voice file alone; File.length gives 0 if the file does not exist.
                workInfo.setFileSize(new File(draftedMaterials.voiceFilePath).length());
                workInfo.setFileMd5(draftedMaterials.voiceFileMd5);
                workInfo.setSongName(draftedMaterials.notationName);

                // workSize sums the lengths of the folder's direct entries; listFiles does not
                // recurse, and it returns null when the folder cannot be listed, which leaves the
                // size at 0. For example, files of 3 MB and 1 MB give 4 MB.
                long workSize = 0;
                File[] files = folder.listFiles();
                if(files != null)
                    for(File f : files) {
                        if(f != null && f.exists())
                            workSize += f.length();
                    }
                workInfo.setWorkSize(workSize);
                workInfo.setWorkType(6);
                workInfo.setWorkStatus(0);
                // Taken from the input materials, not from the drafted copy.
                workInfo.setBranchRootId(materials.getBranchRootId());
                long updateResult = WorkInfoModel.instance().updateWorkInfo(workInfo);

                // Any non-negative result from updateWorkInfo counts as success (0); a negative
                // result maps to the unknown failure (3).
                if(updateResult >= 0) {
                    resultCode = RESULT_CODE_SUCCEED;
                }else{
                    resultCode = RESULT_CODE_FAILED_UNKNOWN;
                }
            }else{
                resultCode = RESULT_CODE_FAILED_COPY_FILE;
            }
        }
        return resultCode;
    }


    public interface Callback{
        void onSaveDraftResult(int resultCode, MusicInstrumentAccompaniedMaterials materials);
    }

}
