/*
 * Turns a GIF into a video. A transparent PNG the size of the GIF becomes a base video, and the
 * GIF is overlaid centred on it for one GIF duration. The base class's loop, layer and audio
 * commands follow. Each command reads lastOutputPath, so it takes the previous command's output as
 * input. Before the loop command runs, prepare writes a loop file with enough repeats to reach
 * mDuration.
 */
package com.mc.mediakit.render;

import android.graphics.Bitmap;
import android.graphics.Movie;

import com.mc.mediakit.uitls.MKCmd;
import com.mc.mediakit.uitls.MKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MKGifRender extends MKRender {

    private String mGifPath = null;

    /**
     * 使用 Movie 库处理
     */
    public MKGifRender() {
        super();
    }

    public void setGifPath(String gifPath) {
        mGifPath = gifPath;
    }

    public void setup() {
        super.setup();

        // Without a GIF, or if the blank image cannot be written, only the base setup runs and no
        // commands are added here.
        if (mGifPath == null)
            return;

        String blankImage = mWorkDir + "/gifImage0.png";

        if (imagePrepare(blankImage) == false)
            return;

        // 第一步：将空白图片转为视频
        if (true) {
            MKCmd transCmd = new MKCmd();

            transCmd.add("-r 15 -f image2");
            transCmd.add("-i").add(blankImage);
            transCmd.add("-vcodec libx264 -preset ultrafast");
            transCmd.add("-y").add(outputPath());

            // 本 command 耗时占总时的 1%
            transCmd.setCostRight(1.0f);

            mCMDs.add(transCmd);
        }

        // 第二步：把 gif overlay 上去
        if (true) {
            final MKCmd transCmd = new MKCmd();

            // lastOutputPath has to be read before this command's own outputPath call so that it
            // still names the first step's file.
            transCmd.add("-i").add(lastOutputPath());

            // -ignore_loop 0 makes FFmpeg follow the GIF's own looping, and the -t below limits
            // the result to one GIF duration.
            transCmd.add("-ignore_loop 0 -i").add(mGifPath);

            // Centres the GIF: for a 750-wide base and a 500-wide GIF, x = 375 - 250 = 125.
            transCmd.add("-filter_complex overlay=W/2-w/2:H/2-h/2");

            transCmd.add("-vcodec libx264 -preset ultrafast");

            // 这里根据 gif 时长
            if (true) {
                float duration = getGifDuration();
                transCmd.add("-t").add(duration);
            }

            transCmd.add("-y").add(outputPath());

            // 本 command 耗时占总时的 50%
            transCmd.setCostRight(50.0f);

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
        // Index 2 is the loop command only because the two steps above are indexes 0 and 1.
        if (index == 2) {
            int loopCount;
            if (duration > 0) {
                // If mDuration is 10 s and the previous output lasts 3 s, then 10/3 truncates to
                // 3, plus 1 gives 4 loops, or 12 s. When the measured duration is not positive,
                // the GIF's own duration is used instead.
                loopCount = (int)(mDuration / duration) + 1;
            }
            else {
                loopCount = (int)(mDuration / getGifDuration()) + 1;
            }

            writeLoopFile(loopCount);

            MKLog.d("MKGifRender prepare cmd" + index +
                    " duration:" + mDuration +
                    "  last output file duration:" + duration +
                    " loop count:" + loopCount);
        }

        return super.prepare(index, duration);
    }

    /**
     * Deletes any existing file first. It returns false only when opening or writing throws.
     */
    private boolean saveBitmap(Bitmap bitmap, String imgPath) {
        File imageFile = new File(imgPath);
        if (imageFile.exists()) {
            imageFile.delete();
        }

        try {
            FileOutputStream foutput = new FileOutputStream(imageFile);

            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, foutput)) {
                foutput.flush();
                foutput.close();
            }

            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Decodes the GIF with android.graphics.Movie only to read its size, and uses 750x750 when the
     * size cannot be read.
     */
    private boolean imagePrepare(String blankImage) {
        int width = 0;
        int height = 0;

        Movie gif = null;
        try (FileInputStream gifInput = new FileInputStream(mGifPath)) {
            gif = Movie.decodeStream(gifInput);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (gif != null) {
            width = gif.width();
            height = gif.height();
        }

        // 无法读取 gif 宽高时使用默认尺寸
        if (width == 0 || height == 0) {
            width  = 750;
            height = 750;
        }

        // A newly created ARGB_8888 bitmap has all pixels transparent, so the overlaid GIF is the
        // only visible content.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        return saveBitmap(bitmap, blankImage);
    }
    private float getGifDuration() {
        Movie gif = null;
        try (FileInputStream gifInput = new FileInputStream(mGifPath)) {
            gif = Movie.decodeStream(gifInput);
        } catch (IOException e) {
            e.printStackTrace();
        }

        float duration = 1.0f;

        if (gif != null) {
            // Movie.duration is in milliseconds, so 2400 becomes 2.4 s. An unreadable or
            // zero-length GIF falls back to 1 s.
            duration = (float)gif.duration() / 1000;
        }

        return duration <= 0 ? 1 : duration;
    }
}
