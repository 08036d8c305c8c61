/*
 * Links the view to the model. It registers itself as the model's callback, starts the request
 * when the view is created, and passes results on to the view. When the starting intent asks for
 * it, the quick style is removed first.
 */
package com.pelnoren.chunk.controller.activity.groom.home.style

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyStyleSelectEntity

class GoldenMelodyStyleSelectPresenter : GoldenMelodyStyleSelectContract.IPresenter(), GoldenMelodyStyleSelectContract.IModel.Callback {

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // 为true时过滤快速匹配风格
        showQuickStart = intent?.getBooleanExtra("key_1", false) ?: false
        // Registering here lets responses from the request made in onIViewCreated reach this
        // presenter.
        mModel?.setCallback(this)
    }

    private var showQuickStart: Boolean = false

    override fun requestGoldenMelodyStyles() {
        mModel?.requestGoldenMelodyStyles(mView?.provideFragmentAct())
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        requestGoldenMelodyStyles()
    }

    override fun onReceivedGoldenMelodyStylesSucceed(response: GoldenMelodyStyleSelectEntity) {
        // For example, with key_1 true, a response that holds only matchQuickStyle reaches the
        // view with both lists null.
        if (showQuickStart) {
            response.matchQuickStyle = null
        }
        mView.onReceivedGoldenMelodyStylesSucceed(response)
    }

    override fun onReceivedGoldenMelodyStylesFailed(errno: Int, errMsg: String?) {
        // The error number and message are not passed on to the view.
        mView.onReceivedGoldenMelodyStylesFailed()
    }
}
