/*
 * Presenter for the app video ad. When the view is created with an ad, it passes the ad's icon,
 * title and description to the view. getApp saves the watched time, sets a bit in mFlags and opens
 * the ad's link in a WebIntent. onProvideViewedType later reads that bit to report "flowClick"
 * instead of "flowClose".
 */
package com.pelnoren.chunk.controller.activity.ad

import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.model.ad.VideoAdEntity

class AppVideoAdPresenter : AppVideoAdContract.IPresenter() {

    private val FLAG_HAS_OPEN_APP_INSTALL = 1

    private val FLAG_IS_OPENING_APP_INSTALL = 1 shl 1

    private var mFlags = 0

    override fun onIViewCreatedWithAvailableVideoAd(ad: VideoAdEntity) {
        mView.onReceivedAppInformation(ad.appIcon, ad.title, ad.desc)
    }

    override fun onVideoAdStarted() {

    }

    override fun onVideoAdResumed(currentPosition: Int) {

    }

    override fun onVideoAdReplayed() {

    }

    override fun onVideoAdPaused() {

    }

    override fun getApp() {
        if(hasFlag(FLAG_IS_OPENING_APP_INSTALL)) {
            return
        }

        // Runs before provideAd, so the watched time is saved even when no ad is available.
        saveWatchedTimeWithButtonClick()

        val entity = mModel.provideAd() ?: return
        // The bit is set before the intent is shown, so the viewed type is "flowClick" from then
        // on. A null ad returns earlier and leaves it "flowClose".
        addFlag(FLAG_HAS_OPEN_APP_INSTALL)
        WebIntent.Builder(mView.onProvideViewInstance())
                .setData(entity.link)
                .build()
                .show()
    }

    override fun onProvideViewedType(): String {
        return if(hasFlag(FLAG_HAS_OPEN_APP_INSTALL)) {
            "flowClick"
        } else {
            "flowClose"
        }
    }

    override fun switchVolume() {
        mView.removeSwitchVolume(setVolume())
    }

    private fun hasFlag(flag: Int): Boolean {
        // Infix and binds tighter than !=, so this reads (flag and mFlags) != 0. With mFlags 1 and
        // flag 2 it gives false.
        return flag and mFlags != 0
    }

    private fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    private fun removeFlag(flag: Int) {
        mFlags = mFlags and flag.inv()
    }
}
