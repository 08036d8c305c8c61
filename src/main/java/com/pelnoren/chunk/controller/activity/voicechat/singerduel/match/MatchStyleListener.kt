package com.pelnoren.chunk.controller.activity.voicechat.singerduel.match

import android.app.Activity
import com.pelnoren.chunk.controller.adapter.voicechat.singerduel.SingerDuelMatchStyleAdapter
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity

/**
 * Style list clicks of the match dialogs: the clicked style is chosen on the server, and the
 * result comes back through the dialog's chooseStyleListener.
 */
class MatchStyleListener private constructor(
    private val activity: Activity,
    private val chooseStyleListener: () -> SingerDuelMatchRequest.ISingerDuelChooseStyleListener
) : SingerDuelMatchStyleAdapter.ISingerDuelMatchStyleListener {

    constructor(activity: SingerDuel2v2MatchDialogTranActivity) : this(activity, { activity.chooseStyleListener })

    constructor(activity: SingerDuelFriendsMatchDialogTranActivity) : this(activity, { activity.chooseStyleListener })

    override fun onItemClick(data: SingerDuelStyleEntity) {
        SingerDuelMatchRequest().requestSingerDuelChooseStyle(activity, null, data.styleId, chooseStyleListener())
    }
}
