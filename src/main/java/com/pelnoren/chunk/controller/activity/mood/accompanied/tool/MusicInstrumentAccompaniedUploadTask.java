/*
 * Starts the upload of an accompanied work. It builds transaction-ID request parameters from the
 * materials and the cover, video and audio files, then hands them, with the absolute file paths
 * and rootId, to the V2MoodUploadManger singleton. enqueue runs execute on a background task;
 * neither method returns a result to the caller.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied.tool;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.app.tools.v2.upload.info.V2MoodMaterials;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodJsonGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodAbsTask;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;

import java.io.File;
import java.util.HashMap;

public class MusicInstrumentAccompaniedUploadTask extends MoodAbsTask {

    private final MusicInstrumentAccompaniedMaterials materials;
    private final File video, cover, audio;
    private final int userId;
    private final String rootId;

    public MusicInstrumentAccompaniedUploadTask(int userId, MusicInstrumentAccompaniedMaterials materials, File video, File cover, File audio, String rootId){
        this.userId = userId;
        this.materials = materials;
        this.video = video;
        this.cover = cover;
        this.audio = audio;
        this.rootId = rootId;
    }

    public void enqueue(){
        // Runs the upload request off the calling thread and gives no completion signal back.
        new Task(-1, (task, what, params) -> execute()).postToBackground();
    }

    public void execute() {
        // With null materials nothing is sent; otherwise the cover, video and audio files must be
        // non-null, because their absolute paths are read.
        if(materials != null){
            HashMap<String, String> params = new MoodJsonGenerator().generateMoodMusicTransactionIdRequestParams(materials, cover, video, audio);
            V2MoodUploadManger.ins().requestUploadMoodTransactionId(new V2MoodMaterials(params, materials, cover.getAbsolutePath(), video.getAbsolutePath(), audio.getAbsolutePath(), rootId));
        }

    }
}
