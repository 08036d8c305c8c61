package com.pelnoren.chunk.controller.activity.mood.edit.export.core.compound;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mc.mediakit.render.MKExporter;
import com.mc.mediakit.render.MKRenderLayer;
import com.mc.mediakit.render.MKWaterRender;
import com.mc.mediakit.uitls.MKLog;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频水印合成器: lays the app mark over the top-left corner of a video and appends the ending
 * frame image after it, through the media kit's water render. The source video keeps its own audio.
 */
public final class WaterMarkGenerator extends VideoExportCore {

    /**
     * The mark is drawn this fraction of the video width wide.
     */
    private static final float WATER_MARK_WIDTH_RATIO = 0.16f;

    /**
     * Gap between the mark and the video edges, as a fraction of the video width.
     */
    private static final float WATER_MARK_MARGIN_RATIO = 0.03f;

    private MKExporter mExporter;

    private boolean isCanceled;

    private boolean isRunning;

    /**
     * 生成动态视频水印
     */
    public void generateMoodWaterMark(Resources resources, int videoWidth, int videoHeight, boolean isMoodOriginal,
                                      File exportVideoFile, File exportVideoFolder,
                                      File sourceVideoFile, File sourceAudioFile, File endingFile,
                                      int sourceVideoDuration, VideoWaterMarkListener listener) {
        generate(resources, videoWidth, videoHeight, exportVideoFile, exportVideoFolder, sourceVideoFile,
                endingFile, sourceVideoDuration, listener);
    }

    /**
     * 生成乐器试听短片水印
     */
    public void generateMusicInstrumentWaterMark(Resources resources, int videoWidth, int videoHeight,
                                                 File exportVideoFile, File exportVideoFolder,
                                                 File sourceVideoFile, File endingFile, int musicInstrumentIndex,
                                                 VideoWaterMarkListener listener) {
        generate(resources, videoWidth, videoHeight, exportVideoFile, exportVideoFolder, sourceVideoFile,
                endingFile, 0, listener);
    }

    /**
     * Stops a running export; its listener then hears a failure with ERROR_CODE_CANCELED.
     */
    public void cancel() {
        isCanceled = true;
        MKExporter exporter = mExporter;
        if (isRunning && exporter != null) {
            exporter.cancel();
        }
    }

    private void generate(Resources resources, int videoWidth, int videoHeight,
                          final File exportVideoFile, File exportVideoFolder,
                          File sourceVideoFile, File endingFile, int sourceVideoDuration,
                          final VideoWaterMarkListener listener) {
        if (listener == null) {
            return;
        }
        isCanceled = false;
        if (!checkFileExits(sourceVideoFile)) {
            listener.onExportFailed(ERROR_CODE_NO_SOURCE);
            return;
        }
        if (!checkFileAvailable(exportVideoFile)) {
            listener.onExportFailed(ERROR_CODE_CREATE_OUT_PUT_FILE_FAILED);
            return;
        }
        if (!checkFolderAvailable(exportVideoFolder)) {
            listener.onExportFailed(ERROR_CODE_CREATE_VIDEO_WORK_FOLDER_FAILED);
            return;
        }
        if (videoWidth <= 0 || videoHeight <= 0) {
            listener.onExportFailed(ERROR_CODE_NOT_CONFIGURED_VIDEO_PARAMS);
            return;
        }

        final MKWaterRender render = new MKWaterRender();
        render.setWorkDir(new File(exportVideoFolder, "work").getAbsolutePath());
        render.setSize(videoWidth, videoHeight);
        render.setVideoPath(sourceVideoFile.getAbsolutePath());
        render.setOutpath(exportVideoFile.getAbsolutePath());
        if (sourceVideoDuration > 0) {
            render.setDuration(sourceVideoDuration / 1000F);
        }
        if (checkFileExits(endingFile)) {
            render.setWaterPath(endingFile.getAbsolutePath());
        }

        MKRenderLayer markLayer = buildMarkLayer(resources, videoWidth, videoHeight, exportVideoFolder);
        if (markLayer != null) {
            ArrayList<MKRenderLayer> layers = new ArrayList<>();
            layers.add(markLayer);
            render.addLayers(layers);
        }

        MKLog.logEnable = false;
        final MKExporter exporter = new MKExporter(render);
        mExporter = exporter;
        isRunning = true;
        exporter.exportAsync(new MKExporter.MKExportCallback() {
            @Override
            public void exportProgress(float progress) {
                listener.onExportProgressChanged(progress);
            }

            @Override
            public void exportComplete(int error) {
                isRunning = false;
                if (error == 0 && !isCanceled && exportVideoFile.exists()) {
                    listener.onExportCompleted(exportVideoFile);
                } else if (isCanceled) {
                    listener.onExportFailed(ERROR_CODE_CANCELED);
                } else {
                    listener.onExportFailed(ERROR_CODE_RENDER_VIDEO_FAILED);
                }
            }
        });
    }

    /**
     * Saves the scaled app mark into the work folder and places it at the top-left corner; the
     * render positions layers relative to the video centre. Null when the mark cannot be made, in
     * which case the video is exported with the ending frame only.
     */
    private MKRenderLayer buildMarkLayer(Resources resources, int videoWidth, int videoHeight, File folder) {
        if (resources == null) {
            return null;
        }
        Bitmap source = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
        if (source == null) {
            return null;
        }
        int markWidth = Math.max(1, (int) (videoWidth * WATER_MARK_WIDTH_RATIO));
        int markHeight = Math.max(1, (int) ((float) source.getHeight() * markWidth / source.getWidth()));
        Bitmap mark = Bitmap.createScaledBitmap(source, markWidth, markHeight, true);
        if (mark != source) {
            recycle(source);
        }
        String path = BitmapUtil.saveBitmap(mark, folder.getAbsolutePath(), "water_mark.png");
        recycle(mark);
        if (path == null || !new File(path).exists()) {
            return null;
        }
        int margin = (int) (videoWidth * WATER_MARK_MARGIN_RATIO);
        MKRenderLayer layer = new MKRenderLayer();
        layer.path = path;
        layer.px = -videoWidth / 2 + margin + markWidth / 2;
        layer.py = -videoHeight / 2 + margin + markHeight / 2;
        return layer;
    }

    public interface VideoWaterMarkListener {

        void onExportProgressChanged(float percentage);

        void onExportCompleted(File outputVideoFile);

        void onExportFailed(int errorCode);
    }
}
