/*
 * Turns a recorded clip into a shareable video that ends with a branded closing frame. The closing
 * frame is composed from the clip's first frame, the creators' portraits and nicknames, a title
 * and an optional score. It is saved as a JPEG and handed, with the source files, to a
 * WaterMarkGenerator that does the export. The generator's callbacks are forwarded to the caller's
 * Listener, filtered through the isCanceled flag, and the temporary files are deleted. Both entry
 * points share one generator and one cancel flag, so a processor instance is meant to run one
 * export at a time.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.compound.WaterMarkGenerator;
import com.pelnoren.chunk.model.home.mood.SingScore;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;
import com.mc.videokit.kit.analysis.MCVideoFrameAnalyzer;

import java.io.File;

/**
 * 处理视频水印
 */
public final class MoodVideoWaterMarkProcessor extends VideoExportCore {

    /**
     * 水印生成器
     */
    private final WaterMarkGenerator mWaterMarkGenerator = new WaterMarkGenerator();

    /**
     * 任务是否被取消
     */
    private boolean isCanceled;

    /**
     * 取消
     */
    public void cancel() {
        // Only the callbacks below read this flag. A completion that arrives after cancel deletes
        // its output instead of reporting it, and a failure after cancel is reported to no one.
        isCanceled = true;
        // Also stops the generator itself. Work already done inside the generator is not undone
        // here, so the callbacks still clean up.
        mWaterMarkGenerator.cancel();
    }

    /**
     * 生成Mood视频水印
     *
     * @param activity               当前上下文环境
     * @param isMoodOriginal         是否为原创动态
     * @param sourceVideoFile        生成水印的源视频文件
     * @param sourceAudioFile        生成水印的源音频文件
     * @param sourceVideoDuration    生成水印的源视频文件的时长
     * @param singer                 演唱者
     * @param lyricist               原作者
     * @param singScore              演唱评分信息
     * @param moodTitle              动态的名称
     * @param listener               生成视频带水印回调监听
     */
    public void generateMoodWaterMark(final Activity activity,
                                      final boolean isMoodOriginal,
                                      final File sourceVideoFile,
                                      final File sourceAudioFile,
                                      final int sourceVideoDuration,
                                      final BaseUserEntity singer,
                                      final BaseUserEntity lyricist,
                                      final SingScore singScore,
                                      String moodTitle,
                                      final Listener listener) {
        // 代理回调监听器不能为空
        if (listener == null) {
            // Without a listener there is nobody to report to, so the call ends with no work and
            // no callback at all.
            return;
        }

        // 空的上下文的时候
        if (activity == null) {
            // From here on every early exit goes through listener.onFailed(), so the caller always
            // receives exactly one terminal callback for a non-null listener.
            listener.onFailed();
            return;
        }

        // 处理水印逻辑
        // 1. 生成视频的末帧
        // 2. 生成视频水印
        // 3. 执行视频导出

        // 获取主唱的头像
        final Bitmap singerPortrait = ImageLoader.ins().loadImageSync(singer.getPortrait());
        // The portrait is loaded with loadImageSync, which blocks the calling thread. A missing or
        // already recycled bitmap aborts before any other resource is taken, so there is nothing
        // to release yet.
        if (singerPortrait == null || singerPortrait.isRecycled()) {
            listener.onFailed();
            return;
        }


        // 获取源视频的第一桢
        final Bitmap sourceVideoFirstFrame = new MCVideoFrameAnalyzer(sourceVideoFile).analyzeVideoFirstFrame();
        // Each later failure path releases every bitmap acquired so far before calling onFailed.
        // Here that is only the singer portrait.
        if (sourceVideoFirstFrame == null || sourceVideoFirstFrame.isRecycled()) {
            recycle(singerPortrait);
            listener.onFailed();
            return;
        }

        // 获取视频的宽度或者高度
        final int sourceVideoWidth = sourceVideoFirstFrame.getWidth();
        // The first frame's pixel size becomes the size of the closing frame and is passed to the
        // generator, so the ending image matches the video resolution.
        final int sourceVideoHeight = sourceVideoFirstFrame.getHeight();

        // 通过原始视频的第一帧图像生成结尾帧
        final Bitmap endingFrameBitmap;
        // A null lyricist selects the single-author layout. Otherwise the lyricist's portrait is
        // loaded too and the two-author layout is used.
        if (lyricist == null) {

            // 结尾帧辅助生成器
            endingFrameBitmap = new EndingHolder().snapshotSingleAuthor(activity.getLayoutInflater(),
                    sourceVideoWidth, sourceVideoHeight, moodTitle, singer.getNickname(),
                    singerPortrait, sourceVideoFirstFrame, singScore);
        } else {
            // Loaded only on this branch, so its failure path must release both the singer
            // portrait and the first frame acquired earlier.
            final Bitmap lyricistPortrait = ImageLoader.ins().loadImageSync(lyricist.getPortrait());
            if (lyricistPortrait == null || lyricistPortrait.isRecycled()) {
                recycle(singerPortrait);
                recycle(sourceVideoFirstFrame);
                listener.onFailed();
                return;
            }

            // 结尾帧辅助生成器
            endingFrameBitmap = new EndingHolder().snapshotMultiAuthor(activity.getLayoutInflater(),
                    sourceVideoWidth, sourceVideoHeight, moodTitle, lyricist.getNickname(),
                    lyricistPortrait, singer.getNickname(), singerPortrait,
                    sourceVideoFirstFrame, singScore);
            // Released as soon as the snapshot has drawn it into the ending bitmap, since it is
            // not needed after that.
            recycle(lyricistPortrait);
        }
        // The portrait and first frame have been drawn into the ending bitmap by now, so they are
        // released before the larger export step. The lyricist portrait is released right after
        // its snapshot.
        recycle(singerPortrait);
        recycle(sourceVideoFirstFrame);

        // 如果结尾桢为空
        if (endingFrameBitmap == null || endingFrameBitmap.isRecycled()) {
            // The portraits and first frame were already released above, so this exit has no
            // bitmaps left to free.
            listener.onFailed();
            return;
        }

        // 保存结尾帧图像
        final String endingPath = (BitmapUtil.saveBitmap(endingFrameBitmap, SDCardConfig.FILE_CACHE_SHARE_IMAGE, "party_share.jpg"));
        // The bitmap is released right after the save attempt, whether or not the save succeeded.
        // From here on only the file on disk carries the closing frame.
        recycle(endingFrameBitmap);
        // A null or empty path from saveBitmap is treated as a failed save.
        if (endingPath == null || endingPath.length() <= 0) {
            listener.onFailed();
            return;
        }

        // An existence check on top of the path check, so the generator is never given an ending
        // file that is not on disk.
        final File endingFile = new File(endingPath);
        if (!endingFile.exists()) {
            listener.onFailed();
            return;
        }

        // 导出的视频文件
        final File exportVideoFile = new File(activity.getExternalCacheDir(), "party_video_" + System.currentTimeMillis() + ".mp4");

        // 生成水印的文件夹
        final File exportVideoFolder = new File(SDCardConfig.MOOD_CACHE_ROOT, "watered");

        // Clears any earlier cancel right before the export starts. A cancel() made after this
        // line is the one the callbacks will see.
        isCanceled = false;
        // The export output goes to a file in the external cache named with the current
        // millisecond time, so calls more than a millisecond apart get distinct names. The watered
        // folder is passed alongside it.
        mWaterMarkGenerator.generateMoodWaterMark(activity.getResources(), sourceVideoWidth, sourceVideoHeight, isMoodOriginal,
                exportVideoFile, exportVideoFolder, sourceVideoFile, sourceAudioFile, endingFile,
                sourceVideoDuration, new WaterMarkGenerator.VideoWaterMarkListener() {
                    @Override
                    public void onExportProgressChanged(float percentage) {
                        // Progress is forwarded even after cancel(); only the terminal callbacks
                        // check the flag.
                        listener.onProgressChanged(percentage);
                    }

                    @Override
                    public void onExportCompleted(File outputVideoFile) {
                        // 如果任务未被取消则回调成功
                        if (!isCanceled) {
                            // On a normal completion the caller takes ownership of the output
                            // file, and it is not deleted here.
                            listener.onCompleted(outputVideoFile);
                        } else {
                            // A cancelled run still completed, so its output is deleted rather
                            // than left in the cache.
                            SDCardUtils.delete(outputVideoFile);
                        }

                        // 删除生成的结尾图像
                        SDCardUtils.delete(endingFile);
                    }

                    @Override
                    public void onExportFailed(int errorCode) {
                        if (!isCanceled) {
                            // A failure is silent after cancel, because the caller already asked
                            // to stop.
                            listener.onFailed();
                        }

                        // 删除生成的结尾图像
                        SDCardUtils.delete(endingFile);
                        // Removes the planned output path, because a failed export may have left a
                        // partial file there. The ending image is deleted on both terminal paths.
                        SDCardUtils.delete(exportVideoFile);
                    }
                });
    }

    /**
     * 生成乐器试听短片水印
     *
     * @param activity               当前上下文环境
     * @param sourceVideoFile        生成水印的源视频文件
     * @param musicInstrumentIndex   乐器索引
     * @param musician               演奏者
     * @param instrumentName         乐器名称
     * @param listener               生成视频带水印回调监听
     */
    public void generateMusicInstrumentWaterMark(final Activity activity,
                                                 final File sourceVideoFile,
                                                 final int musicInstrumentIndex,
                                                 final BaseUserEntity musician,
                                                 String instrumentName,
                                                 final Listener listener) {
        // 代理回调监听器不能为空
        if (listener == null) {
            // Same contract as the mood variant: no listener means no work and no callback.
            return;
        }

        // 空的上下文的时候
        if (activity == null) {
            listener.onFailed();
            return;
        }

        // 处理水印逻辑
        // 1. 生成视频的末帧
        // 2. 生成视频水印
        // 3. 执行视频导出

        // 获取演奏者的头像
        final Bitmap musicianPortrait = ImageLoader.ins().loadImageSync(musician.getPortrait());
        // The musician portrait is the only portrait in this flow, so only it and the first frame
        // need releasing on later failures.
        if (musicianPortrait == null || musicianPortrait.isRecycled()) {
            listener.onFailed();
            return;
        }


        // 获取源视频的第一桢
        final Bitmap sourceVideoFirstFrame = new MCVideoFrameAnalyzer(sourceVideoFile).analyzeVideoFirstFrame();
        if (sourceVideoFirstFrame == null || sourceVideoFirstFrame.isRecycled()) {
            recycle(musicianPortrait);
            listener.onFailed();
            return;
        }

        // 获取视频的宽度或者高度
        final int sourceVideoWidth = sourceVideoFirstFrame.getWidth();
        final int sourceVideoHeight = sourceVideoFirstFrame.getHeight();

        // 通过原始视频的第一帧图像生成结尾帧
        final Bitmap endingFrameBitmap;
        // Always uses the single-author layout, with the instrument name as the title. A null
        // score hides the score views.
        endingFrameBitmap = new EndingHolder().snapshotSingleAuthor(activity.getLayoutInflater(),
                sourceVideoWidth, sourceVideoHeight, instrumentName, musician.getNickname(),
                musicianPortrait, sourceVideoFirstFrame, null);

        // Both inputs are released once the snapshot has drawn them.
        recycle(musicianPortrait);
        recycle(sourceVideoFirstFrame);

        // 如果结尾桢为空
        if (endingFrameBitmap == null || endingFrameBitmap.isRecycled()) {
            listener.onFailed();
            return;
        }

        // 保存结尾帧图像
        final String endingPath = (BitmapUtil.saveBitmap(endingFrameBitmap, SDCardConfig.FILE_CACHE_SHARE_IMAGE, "party_share.jpg"));
        // As above, the bitmap is released right after saving, and only the saved file is used
        // afterwards.
        recycle(endingFrameBitmap);
        if (endingPath == null || endingPath.length() <= 0) {
            listener.onFailed();
            return;
        }

        final File endingFile = new File(endingPath);
        if (!endingFile.exists()) {
            listener.onFailed();
            return;
        }

        // 导出的视频文件
        final File exportVideoFile = new File(activity.getExternalCacheDir(), "party_video_" + System.currentTimeMillis() + ".mp4");

        // 生成水印的文件夹
        final File exportVideoFolder = new File(SDCardConfig.MOOD_CACHE_ROOT, "watered");

        // Resets the shared cancel flag just before the export starts, as in the mood flow.
        isCanceled = false;
        // Unlike the mood export, there is no audio file, duration or original flag. The
        // instrument index is passed to the generator instead.
        mWaterMarkGenerator.generateMusicInstrumentWaterMark(activity.getResources(), sourceVideoWidth, sourceVideoHeight,
                exportVideoFile, exportVideoFolder, sourceVideoFile, endingFile, musicInstrumentIndex,
                new WaterMarkGenerator.VideoWaterMarkListener() {
                    @Override
                    public void onExportProgressChanged(float percentage) {
                        listener.onProgressChanged(percentage);
                    }

                    @Override
                    public void onExportCompleted(File outputVideoFile) {
                        // 如果任务未被取消则回调成功
                        if (!isCanceled) {
                            listener.onCompleted(outputVideoFile);
                        } else {
                            // A cancelled run's finished output is deleted instead of being
                            // delivered.
                            SDCardUtils.delete(outputVideoFile);
                        }

                        // 删除生成的结尾图像
                        SDCardUtils.delete(endingFile);
                    }

                    @Override
                    public void onExportFailed(int errorCode) {
                        if (!isCanceled) {
                            listener.onFailed();
                        }

                        // 删除生成的结尾图像
                        SDCardUtils.delete(endingFile);
                        // A failed export's output path is removed together with the ending image.
                        SDCardUtils.delete(exportVideoFile);
                    }
                });
    }

    /**
     * 动态视频结尾帧的制作辅助类
     */
    private static class EndingHolder {

        /**
         * 生成单一作者的结尾帧
         *
         * @param layoutInflater 布局填充器
         * @param width          宽度
         * @param height         高度
         * @param title          主题
         * @param nickname       昵称
         * @param portrait       头像
         * @param cover          封面
         * @param singScore      演唱评分数据
         * @return 合成的图像
         */
        private Bitmap snapshotSingleAuthor(LayoutInflater layoutInflater, int width, int height,
                                            String title, String nickname,
                                            Bitmap portrait, Bitmap cover,
                                            SingScore singScore) {

            // Inflated with no parent, so nothing is attached to a window. The view tree exists
            // only to be measured, laid out and drawn into a bitmap below.
            View endingFrameView = layoutInflater.inflate(R.layout.part_mood_video_single_author_ending, null, false);

            // 根容器布局
            final View contentLayout = endingFrameView.findViewById(R.id.moodVideoEndingPart_cl_content);

            // 主题文字
            final TextView titleText = (TextView) endingFrameView.findViewById(R.id.moodVideoEndingPart_tv_title);

            // 昵称文字
            final TextView nicknameText = (TextView) endingFrameView.findViewById(R.id.moodVideoEndingPart_tv_nickname);

            // 得分文字
            final TextView scoreText = (TextView) endingFrameView.findViewById(R.id.moodVideoEndingPart_tv_score);

            // 背景图像
            final ImageView bgImage = (ImageView) endingFrameView.findViewById(R.id.moodVideoEndingPart_iv_bg);

            // 封面图像
            final ImageView coverImage = (ImageView) endingFrameView.findViewById(R.id.moodVideoEndingPart_iv_cover);

            // 头像图像
            final ImageView portraitImage = (ImageView) endingFrameView.findViewById(R.id.moodVideoEndingPart_iv_portrait);

            // 得分级别图像
            final ImageView scoreRankImage = (ImageView) endingFrameView.findViewById(R.id.moodVideoEndingPart_iv_scoreRank);

            // The layout is designed for a 750-wide canvas and scaled uniformly to the video
            // width. For a 1080-wide video the scale is 1080 / 750 = 1.44, and for 720 it is 0.96.
            // The same factor is used for Y so the content keeps its proportions.
            final float contentScaleX = width / 750.f;
            final float contentScaleY = contentScaleX;
            contentLayout.setScaleX(contentScaleX);
            contentLayout.setScaleY(contentScaleY);

            // A null title or nickname becomes an empty string, so the text views are always given
            // text.
            titleText.setText(title == null ? "" : title);

            nicknameText.setText(nickname == null ? "" : nickname);

            portraitImage.setImageBitmap(portrait);

            bgImage.setImageBitmap(cover);

            // The same first frame fills the background and also appears as a rounded cover
            // thumbnail, drawn through the image library's rounded drawable.
            coverImage.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(cover, 8, 0));

            // INVISIBLE, not GONE, keeps the score views' space in the layout, so the other
            // elements stay where they are whether or not a score exists.
            if (singScore == null) {
                scoreRankImage.setVisibility(View.INVISIBLE);
                scoreText.setVisibility(View.INVISIBLE);
            } else {
                // With a score object present, the rank image is always shown. The numeric text is
                // shown only when getScore() is non-null.
                scoreRankImage.setImageResource(singScore.getScoreDrawable());
                scoreRankImage.setVisibility(View.VISIBLE);
                Integer score = singScore.getScore();
                if (score == null) {
                    scoreText.setVisibility(View.INVISIBLE);
                } else {
                    // The score is inserted into a string resource format, using the text view's
                    // own context for resources.
                    scoreText.setText(scoreText.getContext().getResources().getString(R.string.video_tail_frame_score, score));
                    scoreText.setVisibility(View.VISIBLE);
                }
            }

            // EXACTLY forces the detached root to the video's size. Without measure and layout, a
            // view that was never attached would draw at zero size and the bitmap would stay
            // blank.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            endingFrameView.measure(widthSpec, heightSpec);

            // Lays the tree out from the origin so it lines up with the bitmap's top-left corner.
            endingFrameView.layout(0, 0, endingFrameView.getMeasuredWidth(), endingFrameView.getMeasuredHeight());

            // ARGB_8888 uses four bytes per pixel, so a 1080 x 1920 frame takes 1080 * 1920 * 4 =
            // 8,294,400 bytes. This is why the callers release their inputs promptly.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            //把根视图绘制到画布中
            endingFrameView.draw(canvas);

            return bitmap;
        }

        /**
         * 生成多作者的结尾帧
         *
         * @param layoutInflater      布局填充器
         * @param width               宽度
         * @param height              高度
         * @param title               标题
         * @param sourceAuthorName    原作者昵称
         * @param sourceAuthorPortrait 原作者头像
         * @param destinationAuthorName      目标作者昵称
         * @param destinationAuthorPortrait  目标作者头像
         * @param cover               封面图像
         * @param singScore           演唱评分数据
         * @return 合成的图像
         */
        private Bitmap snapshotMultiAuthor(LayoutInflater layoutInflater, int width, int height,
                                           String title,
                                           String sourceAuthorName, Bitmap sourceAuthorPortrait,
                                           String destinationAuthorName, Bitmap destinationAuthorPortrait,
                                           Bitmap cover,
                                           SingScore singScore) {

            // The two-author layout has no rounded cover thumbnail; the first frame is used only
            // as the background.
            View endingFrameView = layoutInflater.inflate(R.layout.part_mood_video_multi_author_ending, null, false);

            // 根容器布局
            final View contentLayout = endingFrameView.findViewById(R.id.moodVideoEndingPart_cl_content);

            // 主题文字
            final TextView titleText = (TextView) endingFrameView.findViewById(R.id.moodVideoEndingPart_tv_title);

            // 原作者昵称
            final TextView sourceAuthorNicknameText = (TextView) endingFrameView.findViewById(R.id.moodVideoEndingPart_tv_sourceAuthorNickname);

            // 目标作者昵称
            final TextView destinationAuthorNicknameText = (TextView) endingFrameView.findViewById(R.id.moodVideoEndingPart_tv_destinationAuthorNickname);

            // 得分文字
            final TextView scoreText = (TextView) endingFrameView.findViewById(R.id.moodVideoEndingPart_tv_score);

            // 背景图像
            final ImageView bgImage = (ImageView) endingFrameView.findViewById(R.id.moodVideoEndingPart_iv_bg);

            // 原作者头像
            final ImageView sourceAuthorPortraitImage = (ImageView) endingFrameView.findViewById(R.id.moodVideoEndingPart_iv_sourceAuthorPortrait);

            // 目标作者头像
            final ImageView destinationAuthorPortraitImage = (ImageView) endingFrameView.findViewById(R.id.moodVideoEndingPart_iv_destinationAuthorPortrait);

            // 得分级别图像
            final ImageView scoreRankImage = (ImageView) endingFrameView.findViewById(R.id.moodVideoEndingPart_iv_scoreRank);

            // Same 750-wide design scaling as the single-author frame, for example 0.96 for a
            // 720-wide video.
            final float contentScaleX = width / 750.f;
            final float contentScaleY = contentScaleX;
            contentLayout.setScaleX(contentScaleX);
            contentLayout.setScaleY(contentScaleY);

            titleText.setText(title == null ? "" : title);

            // The caller puts the lyricist in the source-author slots and the singer in the
            // destination slots. Null names become empty text.
            sourceAuthorNicknameText.setText(sourceAuthorName == null ? "" : sourceAuthorName);

            sourceAuthorPortraitImage.setImageBitmap(sourceAuthorPortrait);

            destinationAuthorNicknameText.setText(destinationAuthorName == null ? "" : destinationAuthorName);

            destinationAuthorPortraitImage.setImageBitmap(destinationAuthorPortrait);

            // Only the background receives the cover here; there is no rounded cover view in this
            // layout.
            bgImage.setImageBitmap(cover);

            // The score handling matches the single-author frame: INVISIBLE keeps the layout fixed
            // when there is no score or no numeric value.
            if (singScore == null) {
                scoreRankImage.setVisibility(View.INVISIBLE);
                scoreText.setVisibility(View.INVISIBLE);
            } else {
                scoreRankImage.setImageResource(singScore.getScoreDrawable());
                scoreRankImage.setVisibility(View.VISIBLE);
                Integer score = singScore.getScore();
                if (score == null) {
                    scoreText.setVisibility(View.INVISIBLE);
                } else {
                    scoreText.setText(scoreText.getContext().getResources().getString(R.string.video_tail_frame_score, score));
                    scoreText.setVisibility(View.VISIBLE);
                }
            }

            // Measuring and laying out at the exact video size is what makes the detached tree
            // draw at full size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            endingFrameView.measure(widthSpec, heightSpec);

            endingFrameView.layout(0, 0, endingFrameView.getMeasuredWidth(), endingFrameView.getMeasuredHeight());

            // Drawn into a fresh bitmap of the video's dimensions. The caller is responsible for
            // releasing it after saving.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            //把根视图绘制到画布中
            endingFrameView.draw(canvas);

            // Returned to the caller, who saves it as the ending image and then releases it.
            return bitmap;
        }
    }

    /**
     * 水印处理的可见监听回调
     */
    public interface Listener {

        /**
         * 导出的进度发生改变
         *
         * @param percentage 进度百分比
         */
        void onProgressChanged(float percentage);

        /**
         * 导出完成之后的回调监听
         *
         * @param outputVideoFile 导出之后的视频文件
         */
        void onCompleted(File outputVideoFile);

        /**
         * 导出过程出现了错误
         */
        void onFailed();
    }
}
