/*
 * Gives each overlay callback an empty body, so a subclass overrides only the events it needs.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

abstract class SimpleOnVideoGiftListener : MoodVideoGiftAnimateDialog.OnVideoGiftListener {
    override fun onVideoGiftDownloadStart() {

    }

    override fun onVideoGiftLoadSuccess() {

    }

    override fun onVideoGiftComplete() {

    }

    override fun onVideoGiftClose(mode: Int) {

    }

    override fun onVideoGiftLoadFailure() {

    }
}
