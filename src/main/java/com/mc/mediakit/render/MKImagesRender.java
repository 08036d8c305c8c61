/*
 * Builds a slideshow: each image becomes a clip mImageTime seconds long, and the clips are joined
 * through a concat list file. The base class's loop, layer and audio commands follow. Before the
 * loop command runs, prepare writes a loop file with enough repeats to reach mDuration.
 */
package com.mc.mediakit.render;

import com.mc.mediakit.uitls.MKCmd;
import com.mc.mediakit.uitls.MKLog;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class MKImagesRender extends MKRender {

    // 图片集
    private ArrayList<String> mImagePaths = null;
    // 每张图片展示的时长
    private int mImageTime = 3;

    public MKImagesRender() {
        super();
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        // A single image is stored twice, so concatenation gets two clips; with 3 s per image the
        // slideshow lasts 6 s. A null list stays null, and setup then adds no commands.
        if (imagePaths != null && imagePaths.size() == 1) {
            mImagePaths = new ArrayList<>();
            mImagePaths.add(imagePaths.get(0));
            mImagePaths.add(imagePaths.get(0));
        }
        else {
            mImagePaths = imagePaths;
        }
    }

    public void setImageTime(int imagetime) {
        mImageTime = imagetime;
        // Zero or a negative value falls back to 3 seconds.
        if (mImageTime <= 0)
            mImageTime = 3;
    }

    public void setup() {
        super.setup();

        if (mImagePaths == null)
            return;

        // 每张图片生成一个视频流
        // 第一步：将每张图片转为视频
        StringBuffer videos = new StringBuffer();

        for (String path : mImagePaths) {
            MKCmd transCmd = new MKCmd();

            // -loop 1 repeats the still image until -t cuts the clip off.
            transCmd.add("-r 15 -loop 1 -t").add(mImageTime);
            transCmd.add("-i").add(path);
            transCmd.add("-vcodec libx264 -preset ultrafast");
            transCmd.add("-y").add(outputPath());

            // 本 command 耗时占总时的 5%
            transCmd.setCostRight(5.0f);

            mCMDs.add(transCmd);

            // Uses the concat demuxer's file syntax and records the path that outputPath has just
            // assigned.
            videos.append("file '" + lastOutputPath() + "'\n");
        }

        // 第二步：视频拼接
        if (true) {
            String videosPath = mWorkDir + "/videos.txt";

            FileWriter fwriter = null;

            try {
                fwriter = new FileWriter(videosPath);
                fwriter.write(videos.toString());
                fwriter.flush();
                fwriter.close();
            } catch (IOException e) {
                // If the list cannot be written, only the stack trace is printed, and the concat
                // command is still added.
                e.printStackTrace();
            }

            MKCmd transCmd = new MKCmd();

            // -safe 0 allows absolute paths in the list. -c copy joins the clips without
            // re-encoding, which works because every clip was encoded with the same settings.
            transCmd.add("-f concat -safe 0");
            transCmd.add("-i").add(videosPath);
            transCmd.add("-c copy");
            transCmd.add("-y").add(outputPath());

            // 本 command 耗时占总时的 20%
            transCmd.setCostRight(20.0f);

            mCMDs.add(transCmd);
        }

        // 第三步：视频循环
        if (true) {
            buildLoopVideoCmd();
        }

        // 第四步：图层处理
        if (true) {
            buildLayerCmd();
        }

        // 第五步：音频参数调整
        if (true) {
            buildAudioCmd();
        }
    }

    @Override
    protected String prepare(int index, float duration) {
        // The loop command comes after one clip command per image plus the concat command. With 3
        // images, indexes 0 to 2 are clips, 3 is concat and 4 is the loop.
        if (index == mImagePaths.size() + 1) {
            int loopCount;
            if (duration > 0) {
                loopCount = (int)(mDuration / duration) + 1;
            }
            else {
                // The fallback uses the slideshow length: with 4 images at 3 s that is 12 s, and
                // mDuration 30 gives 30/12 truncated to 2, plus 1, or 3 loops.
                loopCount = (int)(mDuration / (mImageTime * mImagePaths.size())) + 1;
            }

            writeLoopFile(loopCount);

            MKLog.d("MKImagesRender prepare cmd" + index +
                    " duration:" + mDuration +
                    "  last output file duration:" + duration +
                    " loop count:" + loopCount);
        }

        return super.prepare(index, duration);
    }
}
