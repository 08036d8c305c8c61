/*
 * Holds the state of a guess-draw game: play id, round and total rounds, step, subject and
 * settlement users. Each update method writes only when the new value differs and returns whether
 * it did, so callers can react only to real changes. The record exposes a ReentrantLock that none
 * of its own methods take.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity

import java.util.concurrent.locks.ReentrantLock

class GameStatusRecord(playId: String?, roundNumber: Int, totalRoundCount: Int, @GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int, subject: GuessDrawSubjectsEntity?) {

    // A record with no game yet: no play, no round, no subject
    constructor() : this(null, 0, 0, GuessDrawGameStep.STEP_NONE, null)

    internal val lock = ReentrantLock()
    /**
     * Unlike the other fields its setter is not private, so it can be assigned without going
     * through updateSettlementUsers.
     */
    internal var settlementUsers: List<GuessDrawUserEntity>? = null
    internal var playId: String? = playId
        private set
    internal var roundNumber: Int = roundNumber
        private set
    internal var totalRoundCount: Int = totalRoundCount
        private set
    @GuessDrawGameStep.GuessDrawGameStepDef
    internal var gameStep: Int = gameStep
        private set
    internal var subject: GuessDrawSubjectsEntity? = subject
        private set

    internal fun updatePlayId(playId: String?): Boolean {
        var changed = false
        if (this.playId != playId) {
            this.playId = playId
            changed = true
        }
        return changed
    }

    internal fun updateRoundNumber(roundNumber: Int, totalRoundCount: Int): Boolean {
        var changed = false
        // A difference in either value rewrites both.
        if (this.roundNumber != roundNumber || this.totalRoundCount != totalRoundCount) {
            this.roundNumber = roundNumber
            this.totalRoundCount = totalRoundCount
            changed = true
        }
        return changed

    }

    internal fun updateStep(@GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int): Boolean {
        var changed = false
        if (this.gameStep != gameStep) {
            this.gameStep = gameStep
            changed = true
        }
        return changed
    }

    internal fun updateSubject(subject: GuessDrawSubjectsEntity?): Boolean {
        var changed = false
        // Compared with equals, so the entity's own equality decides what counts as a change.
        if (this.subject != subject) {
            this.subject = subject
            changed = true
        }
        return changed
    }

    /**
     * Compares lists by user ids only. Both null means no change, and exactly one null means
     * replace. Lists of different sizes are replaced. Lists of the same size are replaced only if
     * some old userId is missing from the new list: [1,2] against [2,1] is unchanged and keeps the
     * old list, [1,2] against [1,3] is replaced, and [1,1] against [1,2] is unchanged because
     * every old id is found.
     */
    internal fun updateSettlementUsers(settlementUsers: List<GuessDrawUserEntity>?): Boolean {
        var changed = false
        if (this.settlementUsers == null && settlementUsers == null) {
            // empty
        } else {
            if (this.settlementUsers == null || settlementUsers == null) {
                this.settlementUsers = settlementUsers
                changed = true
            } else {
                if (this.settlementUsers!!.size == settlementUsers.size) {
                    for (user1 in this.settlementUsers!!) {
                        var userInSetting = false
                        for (user2 in settlementUsers) {
                            if (user2.userId == user1.userId) {
                                userInSetting = true
                                break
                            }
                        }
                        if (!userInSetting) {
                            this.settlementUsers = settlementUsers
                            changed = true
                            break
                        }
                    }
                } else {
                    this.settlementUsers = settlementUsers
                    changed = true
                }
            }
        }
        return changed
    }
}
