/*
 * Starts the upload of a finished mood work. execute builds request parameters from the materials
 * and files with MoodJsonGenerator. It wraps them with the file paths, ending title, invite list
 * and rootId in V2MoodMaterials and passes that to requestUploadMoodTransactionId. enqueue runs
 * the same steps on a background Task. No result is returned here.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.app.tools.v2.upload.info.V2MoodMaterials;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodJsonGenerator;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MoodUploadTask extends MoodAbsTask {

    private final MoodMaterials materials;
    private final String endingTitle;
    /**
     * execute dereferences cover and video, so they must be non-null. The two original files may
     * be null and are passed on as null paths.
     */
    private final File cover, video, originalVoice, originalVideo;
    private final int userId;
    private final List<BaseUserEntity> inviteChorusList;
    private final String rootId;

    public MoodUploadTask(int userId,
                          MoodMaterials mMaterials,
                          String mEndingTitle,
                          File targetVideo,
                          File targetCover,
                          File editedVoice,
                          File editedVideo, List<BaseUserEntity> inviteChorusList, String rootId) {
        super();
        this.userId = userId;
        materials = mMaterials;
        endingTitle = mEndingTitle;
        video = targetVideo;
        cover = targetCover;
        this.originalVoice = editedVoice;
        this.originalVideo = editedVideo;
        this.inviteChorusList = inviteChorusList;
        this.rootId = rootId;
    }

    public void enqueue() {
        Task t = new Task(-1, (task, msg, params) -> {

            execute();

        });
        t.postToBackground();

    }

    public void execute() {
        // Null materials make execute do nothing, with no callback or error.
        if (materials != null) {
            MoodJsonGenerator jsonGenerator = new MoodJsonGenerator();
            HashMap<String,String> params = jsonGenerator.generateMoodTransactionIdRequestParams(materials, cover, video, originalVoice, originalVideo, inviteChorusList);
            V2MoodUploadManger uploadManger = V2MoodUploadManger.ins();
            V2MoodMaterials moodMaterials = new V2MoodMaterials(params,materials,endingTitle,cover.getAbsolutePath(),
                    video.getAbsolutePath(),originalVoice==null?null:originalVoice.getAbsolutePath(),
                    originalVideo==null?null:originalVideo.getAbsolutePath(),inviteChorusList, rootId);
            uploadManger.requestUploadMoodTransactionId(moodMaterials);
        }
    }

}
