/*
 * Holds the local player's seat, real role, displayed role and word for a guess-draw round. update
 * replaces these under a lock and reports whether anything differed. The change reason and result
 * are set directly with no lock.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class SelfStatusRecord(seatNo:Int, reallyRole:String, gameDisplayRole:String, subject:GuessDrawSubjectsEntity?, word:GuessDrawWordEntity?) {

    private val lock = ReentrantLock()

    internal var seatNo:Int = seatNo ; private set
    internal var reallyRole:String = reallyRole ; private set
    internal var gameDisplayRole:String = gameDisplayRole ; private set
    internal var word:GuessDrawWordEntity? = word ; private set
    @GuessDrawConfig.SelfStatusChangeReason
    internal var preChangedReason:Int = 0
    internal var result:Int? = null

    /**
     * Returns true if at least one field differs. For example, the same seat and roles with a new
     * word return true, and identical values return false.
     */
    internal fun update(seatNo:Int, reallyRole:String, gameDisplayRole:String, word:GuessDrawWordEntity?):Boolean {
        var isChanged = false
        lock.withLock {
            if (this.seatNo != seatNo) {
                this.seatNo = seatNo
                isChanged = true
            }
            if (this.reallyRole != reallyRole) {
                this.reallyRole = reallyRole
                isChanged = true
            }
            if (this.gameDisplayRole != gameDisplayRole) {
                this.gameDisplayRole = gameDisplayRole
                isChanged = true
            }
            // Two nulls count as equal. Null against a word, or unequal words by ==, counts as a
            // change.
            if ((this.word == null && word == null) || (word != null && word == this.word)) {
                // do nothing
            } else {
                this.word = word
                isChanged = true
            }
        }
        return isChanged
    }

}
