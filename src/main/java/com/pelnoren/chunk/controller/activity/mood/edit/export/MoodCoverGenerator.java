/*
 * Renders mood cover bitmaps from export materials, using the inherited helpers recycle, close and
 * checkFileAvailable. generatePlayMoodCover crops an already laid-out view to a centred square.
 * generateNormalMoodCover builds a full video-sized cover in layers: a black base, a stretched
 * background, an optional sticker layer, a translucent dark overlay, and a MoodCoverView carrying
 * style, nickname and title. generateNormalMoodCoverMask repeats the background and sticker steps
 * on a transparent canvas, fitting the background by aspect ratio instead, and adds no overlay or
 * cover view. Both normal methods pick the background from a screenshot file, then the custom
 * cover file, the first video frame, the masked image, and finally the first custom image. Both
 * can also save the sticker layer alone as a PNG.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.widget.MoodCoverView;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.image.ImageCropper;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.mc.videokit.kit.analysis.MCVideoFrameAnalyzer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 生成心情封面图片
 */
@SuppressWarnings("unchecked")
public final class MoodCoverGenerator extends VideoExportCore {

    /**
     * 播放页面封面
     *
     * @param materials 导出素材
     * @param root      根视图
     * @return 生成的图片
     */
    public Bitmap generatePlayMoodCover(MusicInstrumentAccompaniedMaterials materials, View root) {
        // Returns null when root is null.
        Bitmap image = null;
        if (root != null) {
            final int w = root.getWidth();
            final int h = root.getHeight();
            // The square side is the shorter dimension. For a 1080x1920 view, m is 1080 and the
            // translation is (0, -420), so the middle 1080 rows are kept.
            final int m = Math.min(w, h);

            // root must already be laid out with a non-zero width and height, because
            // Bitmap.createBitmap rejects zero dimensions and nothing in this method catches that.
            image = Bitmap.createBitmap(m, m, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(image);
            // save/restore brackets the translation so later drawing on this canvas starts from an
            // untranslated origin.
            canvas.save();
            // 将视图居中绘制到正方形画布
            canvas.translate((m - w) / 2f, (m - h) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        return image;
    }

    /**
     * 心情封面
     *
     * @param context    上下文
     * @param materials  导出素材
     * @param outputFile 图片保存文件
     * @return 生成的封面图
     */
    public Bitmap generateNormalMoodCover(Context context, MoodMaterials materials, File outputFile) {
        // Passing -1 and a null screenshot means the full overload replaces the frame index with
        // the one stored in the materials.
        return generateNormalMoodCover(context, materials, -1, null, outputFile);
    }

    /**
     * The result is always videoWidth x videoHeight. Any Error or Exception, including an
     * OutOfMemoryError, is swallowed. The caller then gets whatever was drawn so far, or null if
     * the bitmap itself could not be allocated.
     */
    @SuppressWarnings("ConstantConditions")
    public Bitmap generateNormalMoodCover(Context context, MoodMaterials materials, int customFrame, File screenShotIv, File outputFile) {

        if (materials == null) return null;
        //
        // 生成一张图片进行封面导出
        //

        Bitmap image = null;
        try {
            final int w = materials.videoWidth;
            final int h = materials.videoHeight;

            image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(image);
            final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

            canvas.drawColor(Color.BLACK);

            // Stays true unless a custom source file is used with a negative frame index. When
            // false, stickers are left off the canvas but can still be written to outputFile.
            boolean isVideoFrame = true;

            String sourceFilePath = null;
            // The customFrame argument only counts when a screenshot is supplied. Otherwise it is
            // overwritten by the materials' own frame index.
            if (screenShotIv != null) {
                sourceFilePath = screenShotIv.getAbsolutePath();
            } else {
                sourceFilePath = materials.getCustomCoverSourceFilePath();
                customFrame = materials.getCustomCoverVideoFrameIndex();
            }


            Bitmap poster = null;
            if (sourceFilePath != null && sourceFilePath.length() > 0) {
                // A frame index of -1, as passed by the short overload, makes isVideoFrame false.
                isVideoFrame = customFrame >= 0;
                poster = BitmapFactory.decodeFile(sourceFilePath);
            } else {
                // Fallback order when there is no source file: first frame of the video, then the
                // masked image, then the first custom image. If all are absent, the poster stays
                // null and the black base shows through.
                MoodVideoMaterials vm = materials.videoMaterials;
                if (vm != null) {
                    MCVideoFrameAnalyzer analyzer = new MCVideoFrameAnalyzer(new File(vm.videoFilePath));
                    poster = analyzer.analyzeVideoFirstFrame();
                } else {
                    final MoodImageEntity mask = materials.getMaskedImage();

                    if (mask != null) {
                        final ImageLoader l = ImageLoader.ins();
                        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.FILE;
                        final String uri = scheme.wrap(mask.getLocalFile().getAbsolutePath());

                        poster = l.loadImageSync(uri, LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build());
                    } else {
                        final List<MoodCustomImageEntity> entities = materials.getCustomImages();
                        if (entities != null && entities.size() > 0) {
                            final MoodCustomImageEntity customImageEntity = entities.get(0);
                            final ImageCropper cropper = new ImageCropper();
                            // Decodes straight to the w x h target. The entity's crop edges,
                            // rotation and flips are applied, and the last argument is the
                            // negation of the entity's EXIF-version flag.
                            poster = cropper.decodeImage(customImageEntity.localFile.getAbsolutePath(), w, h,
                                    customImageEntity.getLeft(),
                                    customImageEntity.getRight(),
                                    customImageEntity.getTop(),
                                    customImageEntity.getBottom(),
                                    customImageEntity.getRotation(),
                                    customImageEntity.isHorizontalTurnOver(),
                                    customImageEntity.isVerticalTurnOver(),
                                    !customImageEntity.isUseExifVersion());
                        }
                    }
                }
            }

            if (poster != null && !poster.isRecycled()) {
                final int bW = poster.getWidth();
                final int bH = poster.getHeight();
                canvas.save();
                // The scale is non-uniform, so aspect ratio is not kept. A 1080x1080 poster on a
                // 720x1280 cover gives sX≈0.667 and sY≈1.185, stretching it vertically.
                final float sX = w * 1f / bW, sY = h * 1f / bH;
                canvas.scale(sX, sY);

                canvas.drawBitmap(poster, 0, 0, paint);

                // Recycled right after drawing, since its pixels have already been painted into
                // image.
                recycle(poster);
                // Pairs with the save() above, made only when a poster was drawn.
                canvas.restore();
            }

            // Sticker work is skipped entirely when stickers would neither be drawn nor saved.
            if (isVideoFrame || outputFile != null) {
                // The layer is created at exactly w x h, so the later scale factors are normally
                // 1.
                final Bitmap stickers = generateStickerLayer(materials.getStickers(), w, h);
                if (stickers != null && !stickers.isRecycled()) {
                    if (isVideoFrame) {
                        canvas.save();
                        final int bW = stickers.getWidth();
                        final int bH = stickers.getHeight();

                        final float sX = w * 1f / bW, sY = h * 1f / bH;
                        canvas.scale(sX, sY);
                        canvas.drawBitmap(stickers, 0, 0, paint);
                        canvas.restore();
                    }

                    // Only the sticker layer is written here, not the composed cover. The file is
                    // written only when checkFileAvailable allows it, and an IOException is
                    // silently dropped, leaving no signal that the file is missing.
                    if (outputFile != null) {

                        FileOutputStream fos = null;
                        try {
                            if (checkFileAvailable(outputFile)) {
                                fos = new FileOutputStream(outputFile);
                                stickers.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            }
                        } catch (IOException ignored) {

                        } finally {
                            // fos may still be null if the check failed or the stream could not
                            // open, and it is handed to close in that state too.
                            close(fos);
                        }
                    }

                    // The sticker bitmap is freed whether or not it was drawn or saved.
                    recycle(stickers);
                }
            }

            // 将背景盖住
            canvas.drawColor(0x4c000000);

            // 绘制封面样式、昵称与标题
            final MoodCoverView coverView = new MoodCoverView(context);
            // The view is never attached to a window, so it is measured and laid out by hand at
            // exactly w x h. Without this step draw would render at zero size.
            coverView.setVideoSize(w, h);
            coverView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            coverView.layout(0, 0, coverView.getMeasuredWidth(), coverView.getMeasuredHeight());

            // Guide text and the view's own dim layer are turned off, leaving the 0x4c000000
            // overlay above as the only darkening. Alpha is forced to fully opaque.
            coverView.setShowGuideText(false);
            coverView.setCoverAlpha(1.0f);
            coverView.setNickname(materials.getCoverNickname());
            coverView.setTitle(materials.getCoverTitle());
            coverView.setStyle(MoodCoverStyle.StaticParams.look(materials.getCoverStyleId()));
            coverView.setIgnoreMongolia(true);

            // Drawn last so the style, nickname and title sit above the background, stickers and
            // overlay.
            coverView.draw(canvas);

        } catch (Error | Exception ignored) {

        }

        return image;
    }

    /**
     * Needs no Context because no cover view is drawn. The result is transparent wherever the
     * poster and stickers do not cover it.
     */
    public Bitmap generateNormalMoodCoverMask(MoodMaterials materials, int customFrame, File screenShotIv, File outputFile) {

        if (materials == null) return null;
        //
        // 生成一张图片进行封面导出
        //

        Bitmap image = null;
        try {
            final int w = materials.videoWidth;
            final int h = materials.videoHeight;

            image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(image);
            final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

            canvas.drawColor(Color.TRANSPARENT);

            boolean isVideoFrame = true;

            String sourceFilePath = null;
            if (screenShotIv == null) {
                sourceFilePath = materials.getCustomCoverSourceFilePath();
                customFrame = materials.getCustomCoverVideoFrameIndex();
            } else {
                sourceFilePath = screenShotIv.getAbsolutePath();
            }


            Bitmap poster = null;
            if (sourceFilePath != null && sourceFilePath.length() > 0) {
                poster = BitmapFactory.decodeFile(sourceFilePath);

                // Same rule as the full cover: a negative frame index turns isVideoFrame off. Here
                // it is applied after decoding, which changes nothing.
                isVideoFrame = customFrame >= 0;
            } else {
                MoodVideoMaterials vm = materials.videoMaterials;
                if (vm != null) {
                    MCVideoFrameAnalyzer analyzer = new MCVideoFrameAnalyzer(new File(vm.videoFilePath));
                    poster = analyzer.analyzeVideoFirstFrame();
                } else {
                    final MoodImageEntity mask = materials.getMaskedImage();

                    if (mask != null) {
                        final ImageLoader l = ImageLoader.ins();
                        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.FILE;
                        final String uri = scheme.wrap(mask.getLocalFile().getAbsolutePath());

                        poster = l.loadImageSync(uri, LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build());
                    } else {
                        final List<MoodCustomImageEntity> entities = materials.getCustomImages();
                        if (entities != null && entities.size() > 0) {
                            final MoodCustomImageEntity customImageEntity = entities.get(0);
                            final ImageCropper cropper = new ImageCropper();
                            poster = cropper.decodeImage(customImageEntity.localFile.getAbsolutePath(), w, h,
                                    customImageEntity.getLeft(),
                                    customImageEntity.getRight(),
                                    customImageEntity.getTop(),
                                    customImageEntity.getBottom(),
                                    customImageEntity.getRotation(),
                                    customImageEntity.isHorizontalTurnOver(),
                                    customImageEntity.isVerticalTurnOver(),
                                    !customImageEntity.isUseExifVersion());
                        }
                    }
                }
            }

            if (poster != null && !poster.isRecycled()) {
                final int bW = poster.getWidth();
                final int bH = poster.getHeight();
                canvas.save();
                float rate;

                // A single uniform factor keeps the poster's aspect ratio. For a 720x1280 target,
                // a 1920x1080 poster gets rate 0.375 and fills the top 405 rows. A 1080x1440
                // poster gets rate ≈0.889 and an x offset of (810−1080)/2 = −135 poster units,
                // which is −120 pixels, so it is centred and overflows the sides.
                if (bW > bH) {
                    rate = w * 1f / bW;
                } else {
                    rate = h * 1f / bH;
                }

                canvas.scale(rate, rate);

                // The x offset is worked out in poster units because it is drawn after scaling.
                // Y is always 0, so the poster sits at the top.
                canvas.drawBitmap(poster, (int) ((w / rate - bW) / 2), 0, paint);

                // Recycled after drawing, as in the full cover, and the scale is then undone.
                recycle(poster);
                canvas.restore();
            }

            // Sticker handling is identical to the full cover. The mask can get stickers drawn on
            // and the layer saved to outputFile under the same conditions.
            if (isVideoFrame || outputFile != null) {
                final Bitmap stickers = generateStickerLayer(materials.getStickers(), w, h);
                if (stickers != null && !stickers.isRecycled()) {
                    if (isVideoFrame) {
                        canvas.save();
                        final int bW = stickers.getWidth();
                        final int bH = stickers.getHeight();

                        final float sX = w * 1f / bW, sY = h * 1f / bH;
                        canvas.scale(sX, sY);
                        canvas.drawBitmap(stickers, 0, 0, paint);
                        canvas.restore();
                    }

                    if (outputFile != null) {

                        FileOutputStream fos = null;
                        try {
                            if (checkFileAvailable(outputFile)) {
                                fos = new FileOutputStream(outputFile);
                                stickers.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            }
                        } catch (IOException ignored) {

                        } finally {
                            close(fos);
                        }
                    }

                    // Freed once drawn and/or saved.
                    recycle(stickers);
                }
            }

        } catch (Error | Exception ignored) {

        }

        // May be partial or null after a swallowed error, as in the full cover method.
        return image;
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns a transparent w x h bitmap with
     * each sticker placed by its centre percentages, rotation and scale. An exception part way
     * through stops the loop but still returns the layer drawn up to that point.
     */
    private Bitmap generateStickerLayer(List<MoodAddedStickerEntity> stickers, int w, int h) {
        Bitmap image = null;
        if (stickers != null && stickers.size() != 0) {
            try {

                final int size = stickers.size();
                MoodAddedStickerEntity[] clips = new MoodAddedStickerEntity[size];
                // The list is copied into an array first, so the loop runs over a fixed snapshot.
                // Null entries are skipped below.
                stickers.toArray(clips);

                image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(image);

                final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                for (int i = 0; i < size; i++) {
                    final MoodAddedStickerEntity sticker = clips[i];
                    if (sticker == null) continue;
                    final ImageLoader l = ImageLoader.ins();
                    final ImageDownloader.Scheme scheme = ImageDownloader.Scheme.FILE;
                    final String uri = scheme.wrap(sticker.getLocalFile().getAbsolutePath());

                    // Memory and disk caching are both off, so every sticker is decoded fresh and
                    // the bitmap can be recycled here without affecting a cache.
                    final Bitmap poster = l.loadImageSync(uri, LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build());

                    if (poster != null && !poster.isRecycled()) {
                        canvas.save();
                        // Centre percentages are fractions of the layer size. A centre of (0.5,
                        // 0.25) on 720x1280 translates to (360, 320).
                        final float translateX = sticker.getCenterXPercent() * w;
                        final float translateY = sticker.getCenterYPercent() * h;
                        canvas.translate(translateX, translateY);

                        canvas.rotate(sticker.getRotate());
                        canvas.scale(sticker.getScale(), sticker.getScale(), 0f, 0f);

                        // Drawing at minus half the width and height centres the bitmap on the
                        // translated origin. The rotation and scale above therefore pivot on the
                        // sticker's centre; for example, a 200x100 sticker is drawn from (−100,
                        // −50).
                        final float bX = (poster.getWidth()) / -2f;
                        final float bY = poster.getHeight() / -2f;
                        canvas.drawBitmap(poster, bX, bY, paint);

                        canvas.restore();
                        // Recycled only after restore, once its pixels are on the layer. Each
                        // sticker is freed before the next one is loaded.
                        recycle(poster);
                    }
                }
            } catch (Error | Exception ignored) {
            }
        }
        return image;
    }
}
