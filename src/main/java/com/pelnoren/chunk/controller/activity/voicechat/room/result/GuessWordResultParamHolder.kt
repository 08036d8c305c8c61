/*
 * Holds one finished-game parameter and one screen-record status observable in a shared companion
 * slot that starts null, so readers must handle null until it is assigned.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.result

import com.pelnoren.chunk.controller.activity.voicechat.room.tools.ScreenRecordStatusObservable
import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam

class GuessWordResultParamHolder {

    var finishedParam: GuessWordGameFinishedParam? = null

    var screenRecordStatusObservable: ScreenRecordStatusObservable? = null

    companion object {
        var instance: GuessWordResultParamHolder? = null
    }
}
