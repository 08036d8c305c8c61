/*
 * Maps a progress value to a spotlight position as x and y percentages by linear interpolation
 * between two progress points, clamping to the start or finish values outside that window.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce

data class SpotLightTranslationRange(
    val startProgress: Long,
    val finishProgress: Long,
    val startXPercent: Float,
    val startYPercent: Float,
    val finishXPercent: Float,
    val finishYPercent: Float
) {

    /**
     * When finishProgress equals startProgress this is 0, but the two clamp branches then cover
     * every progress, so it is never divided by.
     */
    private val duration: Float by lazy { (finishProgress - startProgress).toFloat() }
    private val dXPercent: Float by lazy { finishXPercent - startXPercent }
    private val dYPercent: Float by lazy { finishYPercent - startYPercent }

    /**
     * Writes x into percent[0] and y into percent[1]; the array needs at least two slots. Example:
     * progress 0 to 1000 with x from 0.2 to 0.6 gives x 0.3 at progress 250.
     */
    internal fun calculatePercent(percent: FloatArray, progress: Long) {
        percent[0] = if (progress <= startProgress) {
            startXPercent
        } else if (progress >= finishProgress){
            finishXPercent
        } else {
            (progress - startProgress) / duration * dXPercent + startXPercent
        }
        percent[1] = if (progress <= startProgress) {
            startYPercent
        } else if (progress >= finishProgress) {
            finishYPercent
        } else {
            (progress - startProgress) / duration * dYPercent + startYPercent
        }
    }
}
