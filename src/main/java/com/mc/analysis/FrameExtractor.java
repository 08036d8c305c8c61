/*
 * Grabs evenly spaced still frames from a video file and writes each one as a compressed image
 * into the matching destination file. The file is handed to MediaMetadataRetriever through its
 * descriptor, the duration is read, and frame i is taken at i times duration divided by the number
 * of destinations. Any failure, including a null or recycled frame, makes the result false and
 * deletes every destination file, so callers get either a full set of images or none.
 */
package com.mc.analysis;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FrameExtractor {

    public boolean extractFrames(File file, Bitmap.CompressFormat format, int quality, File[] destFiles) {
        boolean result = false;
        MediaMetadataRetriever metadataRetriever = null;
        FileInputStream fileInputStream = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            fileInputStream = new FileInputStream(file);
            metadataRetriever.setDataSource(fileInputStream.getFD());
            String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr != null) {
                int duration = Integer.parseInt(durationStr);
                if (duration > 0) {
                    result = true;
                    // Duration is in milliseconds, so for 10000 ms and four files the step is
                    // 2500, giving frames at 0, 2500, 5000 and 7500 ms. An empty array divides by
                    // zero, and that exception is caught and reported as a failure.
                    int step = duration / destFiles.length;
                    for (int i = 0; i < destFiles.length; i++) {
                        // Frame time is given in microseconds.
                        Bitmap bitmap = metadataRetriever.getFrameAtTime(i * step * 1000L);
                        if (bitmap == null || bitmap.isRecycled()) {
                            result = false;
                            break;
                        }
                        try (FileOutputStream out = new FileOutputStream(destFiles[i])) {
                            bitmap.compress(format, quality, out);
                        }
                        bitmap.recycle();
                    }
                }
            }
        } catch (Exception e) {
            MCLogger.e("MCVideoAnalyzer", "decode frame error.", e);
            result = false;
        } finally {
            if (metadataRetriever != null) {
                try {
                    metadataRetriever.close();
                } catch (Error | Exception ignore) {
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Error | Exception ignore) {
                }
            }
        }

        if (!result) {
            try {
                for (File f : destFiles) {
                    if (f != null) {
                        f.delete();
                    }
                }
            } catch (Error | Exception ignore) {
            }
        }
        return result;
    }
}
