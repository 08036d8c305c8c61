/*
 * Maps barrage type codes to background drawables and, for each entry's edge images, lazily builds
 * a pair of shader paints sized to a requested height. getPaints records the height and calls
 * buildPaints. buildPaints checks startBuildingPaint, then loads and scales the left and right
 * bitmaps on a background Task. It publishes the paints only if the recorded height still matches,
 * then calls endBuildingPaint. Callers get null until a later call finds the paints ready, and
 * clearCache resets the gift-rank entries so they rebuild.
 */
package com.pelnoren.chunk.controller.activity.room.model

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.party.R

/**
 * Each entry pairs a full background drawable with left and right edge images whose width is
 * height times the matching ratio; a YachtGold right edge at height 70 is 70 * 60/70 = 60 px wide.
 */
enum class BarrageBackgroundType(
        @Deprecated(message = "歌房弹幕调整-3.3.10") private val leftImageRes: Int,
        @Deprecated(message = "歌房弹幕调整-3.3.10") private val rightImageRes: Int,
        @Deprecated(message = "歌房弹幕调整-3.3.10") private val leftAspectRatio: Float,
        @Deprecated(message = "歌房弹幕调整-3.3.10") private val rightAspectRatio: Float,
        val backgroundRes: Int
) {

    GiftRankFirst(
            leftImageRes = R.drawable.karaokeroom_contribution_first_barrage_left,
            rightImageRes = R.drawable.karaokeroom_contribution_first_barrage_right,
            leftAspectRatio = 0.84615386f,
            rightAspectRatio = 96f / 144f,
            backgroundRes = R.drawable.karaokeroom_contribution_first_barrage
    ),

    GiftRankSecond(
            leftImageRes = R.drawable.karaokeroom_contribution_second_barrage_left,
            rightImageRes = R.drawable.karaokeroom_contribution_second_barrage_right,
            leftAspectRatio = 0.84615386f,
            rightAspectRatio = 96f / 144f,
            backgroundRes = R.drawable.karaokeroom_contribution_second_barrage
    ),

    GiftRankThird(
            leftImageRes = R.drawable.karaokeroom_contribution_third_barrage_left,
            rightImageRes = R.drawable.karaokeroom_contribution_third_barrage_right,
            leftAspectRatio = 0.84615386f,
            rightAspectRatio = 96f / 144f,
            backgroundRes = R.drawable.karaokeroom_contribution_third_barrage
    ),

    YachtGold(
            leftImageRes = R.drawable.yacht_dm_gold01,
            rightImageRes = R.drawable.yacht_dm_gold03,
            leftAspectRatio = 0.42857143f,
            rightAspectRatio = 60f / 70f,
            backgroundRes = R.drawable.yacht_dm_gold
    ),

    YachtDiamond(
            leftImageRes = R.drawable.yacht_dm_diamond01,
            rightImageRes = R.drawable.yacht_dm_diamond03,
            leftAspectRatio = 0.42857143f,
            rightAspectRatio = 60f / 70f,
            backgroundRes = R.drawable.yacht_dm_diamond
    ),

    YachtCrown(
            leftImageRes = R.drawable.yacht_dm_crown01,
            rightImageRes = R.drawable.yacht_dm_crown03,
            leftAspectRatio = 0.42857143f,
            rightAspectRatio = 60f / 70f,
            backgroundRes = R.drawable.yacht_dm_crown
    );

    companion object {
        /**
         * Maps codes 1, 2 and 3 to the gift-rank entries; any other code gives null.
         */
        @JvmStatic
        fun look(type: Int): BarrageBackgroundType? = when (type) {
            1 -> GiftRankFirst
            2 -> GiftRankSecond
            3 -> GiftRankThird
            else -> null
        }

        /**
         * Passes through only the yacht entries; null and gift-rank entries give null.
         */
        @JvmStatic
        fun look(type: BarrageBackgroundType?) = when (type) {
            null -> null
            YachtGold -> YachtGold
            YachtDiamond -> YachtDiamond
            YachtCrown -> YachtCrown
            else -> null
        }

        /**
         * Resets only the three gift-rank entries, so their next getPaints call starts a rebuild;
         * yacht entries keep any paints they have, and height and the image widths are left
         * unchanged.
         */
        @JvmStatic
        fun clearCache() {
            GiftRankFirst.paints = null
            GiftRankSecond.paints = null
            GiftRankThird.paints = null
        }

        // Loads and scales both edge images in the background, then publishes the shader paints.
        private fun buildPaints(type: BarrageBackgroundType, height: Int) {
            // Returns without work if paints are already published or a build for this entry is
            // still running.
            if (!type.startBuildingPaint()) return
            Task(-1) { _, _, _ ->
                val max = (height * type.leftAspectRatio).toInt()
                // Target edge widths; toInt truncates, so height 100 with the 96/144 right ratio
                // gives 66.
                val min = (height * type.rightAspectRatio).toInt()
                // Loaded with mOptions, which turns off the memory cache; on a null load the build
                // flag is cleared so a later getPaints can retry.
                var leftBitmap = ImageLoader.ins().loadImageSync("Drawable://${type.leftImageRes}", type.mOptions)
                if (leftBitmap == null) { type.endBuildingPaint(); return@Task }
                // Scaled to the target width and the full height, so one vertical tile of the
                // shader spans the whole height.
                if (leftBitmap.width != max || leftBitmap.height != height) {
                    leftBitmap = resizeBitmap(max, height, leftBitmap)
                }
                var rightBitmap = ImageLoader.ins().loadImageSync("Drawable://${type.rightImageRes}", type.mOptions)
                if (rightBitmap == null) { type.endBuildingPaint(); return@Task }
                if (rightBitmap.width != min || rightBitmap.height != height) {
                    rightBitmap = resizeBitmap(min, height, rightBitmap)
                }
                if (leftBitmap == null || rightBitmap == null) { type.endBuildingPaint(); return@Task }
                val leftPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                    it.isFilterBitmap = true
                    // CLAMP extends the bitmap's edge column sideways past its width, and REPEAT
                    // tiles it vertically.
                    it.shader = BitmapShader(leftBitmap, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT)
                }
                val rightPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                    it.isFilterBitmap = true
                    it.shader = BitmapShader(rightBitmap, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT)
                }
                // Recorded from the scaled bitmaps, so they equal the truncated target widths.
                type.leftImageWidth = leftBitmap.width
                type.rightImageWidth = rightBitmap.width
                type.apply {
                    // Publishes only if no other height was requested during the build; otherwise
                    // paints stay null and the next getPaints starts again.
                    if (type.height == height) paints = arrayOf(leftPaint, rightPaint)
                }
                // Cleared only after paints are set. startBuildingPaint then rejects new builds
                // because paints is non-null; paints built for an older height are not kept.
                type.endBuildingPaint()
            }.postToBackground()
        }

        /**
         * Scales src to width x height through a matrix and recycles src, so callers must stop
         * using the argument; null, recycled or already-sized input is returned as is.
         */
        private fun resizeBitmap(width: Int, height: Int, src: Bitmap?): Bitmap? {
            if (src == null || src.isRecycled) return src
            val srcWidth = src.width
            val srcHeight = src.height
            if (srcWidth == width && srcHeight == height) return src
            val sx = width.toFloat() / srcWidth
            val sy = height.toFloat() / srcHeight
            val matrix = Matrix().also {
                it.postScale(sx, sy)
            }
            val bitmap = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, false)
            src.recycle()
            return bitmap
        }

    }

    /**
     * Built on first use and shared by both image loads of this entry.
     */
    @Deprecated(message = "歌房弹幕调整-3.3.10") private val mOptions: DisplayImageOptions by lazy {
        DisplayImageOptions.Builder().cacheInMemory(false).build()
    }

    /**
     * Left and right paints, in that order, for the value in height; null when none are built or a
     * build is running.
     */
    @Deprecated(message = "歌房弹幕调整-3.3.10") private var paints: Array<Paint>? = null
    @Deprecated(message = "歌房弹幕调整-3.3.10") private var height: Int = 0
    /**
     * Set and cleared only inside the synchronized start and end methods; Volatile keeps the flag
     * visible across the caller thread and the background task.
     */
    @Deprecated(message = "歌房弹幕调整-3.3.10") @Volatile private var isBuildingPaint = false
    @Deprecated(message = "歌房弹幕调整-3.3.10") var leftImageWidth = 0
        private set
    @Deprecated(message = "歌房弹幕调整-3.3.10") var rightImageWidth = 0
        private set

    /**
     * Never waits: a missing paint set or a new height clears paints, records the height and
     * starts a build, so this call returns null. After paints are ready at 52, a call with 60
     * returns null until the build for 60 finishes.
     */
    fun getPaints(height: Int): Array<Paint>? {
        if (this.paints == null || height != this.height) {
            this.paints = null
            this.height = height
            buildPaints(this, height)
        }
        return paints
    }

    @Synchronized
    private fun startBuildingPaint(): Boolean {
        // Refuses while paints exist, so an entry builds one set until getPaints or clearCache
        // clears paints.
        if (paints != null) return false
        if (isBuildingPaint) return false
        isBuildingPaint = true
        return true
    }

    @Synchronized
    private fun endBuildingPaint() {
        // Clearing the flag lets the next getPaints start a build after a failed load or a height
        // change.
        if (isBuildingPaint) {
            isBuildingPaint = false
        }
    }

}
