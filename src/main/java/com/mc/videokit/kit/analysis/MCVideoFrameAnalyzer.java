/*
 * Checks a video file and its outputs, then either hands frame extraction to a FrameExtractor and
 * maps the outcome to a FrameAnalyzerErrorCode status, or pulls the first frame as a Bitmap with
 * MediaMetadataRetriever. ensureFile creates each missing output and its parent directories before
 * extraction starts.
 */
package com.mc.videokit.kit.analysis;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.mc.analysis.FrameExtractor;
import com.mc.videokit.kit.analysis.param.MCVideoFrameAnalyzeParams;
import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 视频帧解析
 */
public final class MCVideoFrameAnalyzer {

    public final File videoFile;

    public MCVideoFrameAnalyzer(File videoFile) {
        this.videoFile = videoFile;
    }

    /**
     * 视频信息解析.
     *
     * @param viewParams 视频帧解析参数.
     * @param outputs    解析后的图片输出.
     * @return 状态码，为 0 时表示分析成功.
     */
    public int analyzeVideoFrame(MCVideoFrameAnalyzeParams viewParams, File... outputs) {
        // A null videoFile is reported the same way as a missing one.
        if (videoFile == null || !videoFile.exists()) {
            return FrameAnalyzerErrorCode.VIDEO_NOT_EXISTS;
        }
        // 输出文件或地址为空.
        if (outputs == null || outputs.length <= 0) {
            return FrameAnalyzerErrorCode.OUTPUTS_HAS_NULL;
        }
        // Outputs are created one by one; a null or uncreatable entry stops the loop and leaves
        // any outputs already created on disk.
        for (File out : outputs) {
            if (out == null) {
                return FrameAnalyzerErrorCode.OUTPUTS_HAS_NULL;
            }
            if (!ensureFile(out)) {
                return FrameAnalyzerErrorCode.CREATE_OUTPUTS_FAILED;
            }
        }

        FrameExtractor metadataRetriever = new FrameExtractor();
        // viewParams is read without a null check, so it must be supplied; a false result maps to
        // UNKNOWN_ERROR.
        boolean analyzed = metadataRetriever.extractFrames(videoFile, viewParams.bitmapFormat, viewParams.quality, outputs);
        if (!analyzed) return FrameAnalyzerErrorCode.UNKNOWN_ERROR;
        return FrameAnalyzerErrorCode.SUCCEED;
    }

    /**
     * 获取视频信息帧，即第一帧.
     *
     * @return 视频第一帧.
     */
    public Bitmap analyzeVideoFirstFrame() {
        if (videoFile == null || !videoFile.exists()) {
            return null;
        }

        MediaMetadataRetriever retriever = null;
        FileInputStream fileInputStream = null;
        try {
            Bitmap frame = null;
            retriever = new MediaMetadataRetriever();
            fileInputStream = new FileInputStream(videoFile);
            retriever.setDataSource(fileInputStream.getFD());
            // Missing duration metadata or a negative value leaves frame null.
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                int duration = Integer.parseInt(value);
                if (duration >= 0) {
                    // min(0, duration * 1000) is 0 for any duration of zero or more; for example,
                    // 5000 ms gives min(0, 5000000) = 0, so the request is always for time zero in
                    // microseconds. OPTION_CLOSEST asks for the frame nearest that time rather
                    // than the nearest sync frame.
                    long mills = Math.min(0 * 1000L, duration * 1000L);
                    frame = retriever.getFrameAtTime(mills, MediaMetadataRetriever.OPTION_CLOSEST);
                }
            }
            return frame;
        } catch (Exception e) {
            // Open, parse and decode failures are logged and fall through to the null return after
            // the finally block.
            MCLogger.e("MCVideoAnalyzer", "decode frames error.", e);
        } finally {
            if (retriever != null) {
                try {
                    retriever.close();
                } catch (Error | Exception ignored) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Error | Exception ignored) {
                }
            }
        }
        return null;
    }

    public final boolean ensureFile(File outputs) {
        // An existing file counts as success and is left untouched.
        boolean result = outputs.exists();
        if (!result) {
            File parent = outputs.getParentFile();
            try {
                // A null parent, as with a bare file name, skips directory creation. If
                // createNewFile returns false, for example because the file appeared in between,
                // the result is false, and an IOException is swallowed into false.
                if ((parent == null || parent.exists() || parent.mkdirs())
                        && outputs.createNewFile()) {
                    result = true;
                }
            } catch (IOException ignored) {
            }
        }
        return result;
    }

}
