package com.pelnoren.chunk.controller.activity.voicechat.singerduel.match

/**
 * Result of choosing a style in the match dialogs: a chosen style becomes the dialog's selected
 * style and is highlighted in its list; a failure leaves the selection as it was.
 */
class ChooseStyleListener private constructor(
    private val onChosen: (styleId: Int) -> Unit
) : SingerDuelMatchRequest.ISingerDuelChooseStyleListener {

    constructor(activity: SingerDuel2v2MatchDialogTranActivity) : this({ styleId ->
        activity.selectStyleId = styleId
        activity.notifySelect(styleId)
    })

    constructor(activity: SingerDuelFriendsMatchDialogTranActivity) : this({ styleId ->
        activity.selectStyleId = styleId
        activity.notifySelect(styleId)
    })

    override fun onSingerDuelChooseStyleSuccess(styleId: Int) {
        onChosen(styleId)
    }

    override fun onSingerDuelChooseStyleFailed(errno: Int) {
    }
}
