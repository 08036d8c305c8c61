package com.mc.mediakit.uitls;

import android.os.Build;

/**
 * Device and file helpers of the media kit.
 */
public final class MKUitls {

    private MKUitls() {
    }

    /**
     * "MANUFACTURER/MODEL", e.g. "HUAWEI/PRA-AL00".
     */
    public static String getDeviceMode() {
        return Build.MANUFACTURER + "/" + Build.MODEL;
    }

    /**
     * Writes the first video frame of videoPath as an image to coverPath; returns whether ffmpeg
     * succeeded.
     */
    public static boolean saveVideoFirstFrame(String videoPath, String coverPath) {
        final int[] result = {-1};
        MKFFmpeg.execute(new MKCmd()
                .add("-i").add(videoPath)
                .add("-frames:v 1 -f image2")
                .add("-y").add(coverPath)
                .toString(), new MKFFmpeg.MKFFmpegCallback() {
            @Override
            public void executeTime(float time) {
            }

            @Override
            public void executeMassage(String massage) {
            }

            @Override
            public void executeComplete(int error) {
                result[0] = error;
            }
        });
        return result[0] == 0;
    }
}
