/*
 * On each invoke, returns the Runnable that the wrapped MoodVideoView gives from
 * provideUnShowProgressTypeTwo.
 */
package com.pelnoren.chunk.app.widget.mood.video

internal class UnShowProgressTypeTwoRunnableProvider(private val videoView: MoodVideoView) : Function0<Runnable> {

    override fun invoke(): Runnable = videoView.provideUnShowProgressTypeTwo()
}
