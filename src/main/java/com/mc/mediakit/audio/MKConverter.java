/*
 * Probes a media file on a new background thread using FFmpeg's media information and checks that
 * it is an audio file within the allowed length. It then either re-encodes the file to 128k AAC at
 * 44.1 kHz stereo or reports that nothing needs doing. Every outcome reaches the caller through
 * MKConvertCallback as one of the integer codes declared below. Progress is reported only when a
 * transcode actually runs. The result callbacks run on the new thread or inside MKFFmpeg's
 * callbacks, never on the caller's thread.
 */
package com.mc.mediakit.audio;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Level;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.StreamInformation;
import com.mc.mediakit.uitls.MKFFmpeg;

import java.util.List;

public class MKConverter {

    /// 转换成功
    public final static int ConvertSuccess       = 0;
    /// 文件已经符合要求，不需要转换
    public final static int ConvertDoNothing     = 1;
    /// 转换错误，文件不是音频文件
    public final static int ConvertFileFormatError = 2;
    /// 转换错误，文件时长太长
    public final static int ConvertFileDurationTooLong = 3;
    /// 转换错误，ffmpeg 处理失败
    public final static int ConvertFFmpegError   = 4;
    /// 文件时长太短
    public final static int ConvertFileDurationTooShort = 5;


    /**
     * 异步转换
     *
     * 检查源的信息，符合要求后再转码
     *     1、文件时长不超过 20 分钟
     *     2、音频编码为 aac
     *     3、音频采样频率为 44100
     *     4、声道数为 2
     *     5、仅含音频流
     *     6、时长参数建议为 1-20分钟
     *
     * @param input 源文件
     * @param output 输出文件
     * @param callback 回调
     * @param minDuration 最小时长 单位毫秒
     * @param maxDuration 最大时长 单位毫秒
     */
    public static void audioConvert(String input, final String output, final MKConvertCallback callback,
                                    int minDuration, int maxDuration) {
        // The method returns as soon as the thread starts, and no handle is kept, so a conversion
        // cannot be joined or cancelled from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Config.setLogLevel(Level.AV_LOG_INFO);
                // A null result leaves duration at 0, which sends the file to
                // ConvertFileFormatError further down.
                MediaInformation i = FFmpeg.getMediaInformation(input);

                long duration = 0;
                String codec = null;
                String codecName = null;
                Long sampleRate = null;
                String channelLayout = null;
                String streamType = null;
                boolean hasVideo = false;

                if (i != null) {
                    Long d = i.getDuration();
                    if (d != null)
                        duration = d;

                    List<StreamInformation> streams = i.getStreams();
                    if (streams != null) {
                        // When there are several audio streams, each one overwrites the previous
                        // values, so the last audio stream decides the checks. Any video stream
                        // sets hasVideo.
                        for (int n = 0; n < streams.size(); ++n) {
                            StreamInformation info = streams.get(n);
                            String type = info.getType();

                            if (type != null) {
                                if (type.equals("audio")) {
                                    codec = info.getCodec();
                                    codecName = info.getFullCodec();
                                    sampleRate = info.getSampleRate();
                                    channelLayout = info.getChannelLayout();
                                    streamType = type;
                                } else if (type.equals("video")) {
                                    hasVideo = true;
                                }
                            }
                        }
                    }
                }

                // Passing requires a positive duration and at least one audio stream. A file that
                // only has video, or that cannot be probed, gets ConvertFileFormatError.
                if (duration > 0 && streamType != null && streamType.equals("audio")) {
                    int max, min;
                    // A zero argument selects a default: 1200000 ms for the maximum and 60000 ms
                    // for the minimum, while other values, including negatives, are used as given.
                    // Both bounds are inclusive. With maxDuration 0, a file of 1500000 ms is over
                    // 1200000 and gets ConvertFileDurationTooLong.
                    if (maxDuration == 0) {
                        max = 1200000;
                    } else {
                        max = maxDuration;
                    }

                    if (minDuration == 0) {
                        min = 60000;
                    } else {
                        min = minDuration;
                    }
                    // 默认 20 分钟
                    if (duration <= max) {
                        // 默认 1 分钟
                        if (duration >= min) {
                            // 文件不符合要求时需要转码，否则直接返回
                            if (i == null ||
                                    // metadata 中含 mp41 的
                                    i.getMetadataEntries().toString().contains("mp41") ||
                                    // 音频编码为 aac
                                    codec == null || codec.equals("aac") == false ||
                                    // 采样频率为 44100
                                    sampleRate == null || sampleRate != 44100 ||
                                    // 声道数为 2
                                    channelLayout == null || channelLayout.equals("stereo") == false ||
                                    // 完整编码包含 mp4a
                                    codecName == null || codecName.contains("mp4a") == false ||
                                    hasVideo == true) {
                                // Progress is elapsed time divided by this value with no clamping,
                                // so the reported fraction can go above 1. For example, 30000 out
                                // of 120000 gives 0.25.
                                float totalDuration = duration;

                                // Each path is one argument, so a path containing spaces stays
                                // whole. -map 0:a drops video and other streams.
                                String[] command = {"-i", input, "-map", "0:a", "-acodec", "aac", "-ab", "128k",
                                        "-ar", "44.1k", "-ac", "2", "-y", output};

                                // Because of -y, an existing file at output is overwritten.
                                MKFFmpeg.execute(command, new MKFFmpeg.MKFFmpegCallback() {
                                    @Override
                                    public void executeTime(float time) {
                                        if (callback != null) {
                                            callback.convertProgress((float) time / totalDuration);
                                        }
                                    }

                                    @Override
                                    public void executeComplete(int error) {
                                        if (callback != null) {
                                            // Only a positive error code maps to
                                            // ConvertFFmpegError; zero or a negative value is
                                            // reported as ConvertSuccess.
                                            callback.convertComplete(error > 0 ? ConvertFFmpegError : ConvertSuccess);
                                        }
                                    }

                                    @Override
                                    public void executeMassage(String massage) {

                                    }
                                });
                            }
                            else {
                                if (callback != null) {
                                    // The file already passes every check, including having no
                                    // "mp41" in its metadata, so no output file is written by this
                                    // call.
                                    callback.convertComplete(ConvertDoNothing);
                                }
                            }
                        } else {
                            // 时长太短了
                            if (callback != null) {
                                callback.convertComplete(ConvertFileDurationTooShort);
                            }
                        }
                    }
                    else {
                        // 时长太长了
                        if (callback != null) {
                            callback.convertComplete(ConvertFileDurationTooLong);
                        }
                    }
                }
                else {
                    if (callback != null) {
                        callback.convertComplete(ConvertFileFormatError);
                    }
                }
            }
        }).start();
    }

    public interface MKConvertCallback {
        // progress 0 ~ 1
        void convertProgress(float progress);
        /**
         * Receives exactly one of the Convert* codes for each audioConvert call that has a
         * callback.
         */
        void convertComplete(int error);
    }
}
