/*
 * Presenter whose only state is a flag telling the view whether to show the animation. The flag is
 * set from the launching intent and cleared when the view calls hideShowAnime.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw

import android.content.Intent
import android.os.Bundle

class GuessDrawRootPresenter : GuessDrawRootContract.IPresenter() {


    private var isInitialPage = false

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            // The flag becomes true only when the "is" extra is missing or false. A null intent
            // leaves the flag unchanged, and an extra of true never resets it to false.
            if (!it.getBooleanExtra("is", false)) {
                isInitialPage = true
            }
        }
    }

    override fun isShowAnime(): Boolean {
        return isInitialPage
    }

    override fun hideShowAnime() {
        isInitialPage = false
    }

}
