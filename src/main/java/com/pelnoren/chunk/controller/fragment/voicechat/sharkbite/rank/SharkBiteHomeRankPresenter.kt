/*
 * Stores the explain URL that rank pages send up, asks the view to show its rule button, and opens
 * that URL in MainWebActivity when the button is clicked.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank

import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity

class SharkBiteHomeRankPresenter :
    SharkBiteHomeRankContract.IPresenter() {

    private var _explainUrl: String? = null

    override fun processChildFragmentReceivedExplainUrl(explainUrl: String?) {
        // An already known URL is only replaced by a non-empty one
        if (_explainUrl.isNullOrEmpty() || !explainUrl.isNullOrEmpty()) {
            _explainUrl = explainUrl
            mView.onReceivedDisplayExplainBtnInstructions()
        }
    }

    override fun processExplainClicked() {
        // The click does nothing if no URL is stored or the fragment has no activity.
        val explainUrl = _explainUrl ?: return
        val context = mView.provideFragmentAct() ?: return
        MainWebActivity.openPage(context, explainUrl)
    }
}
