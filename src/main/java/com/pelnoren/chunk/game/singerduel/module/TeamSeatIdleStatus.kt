/*
 * Holds two seat idle flags, with and without lock, both starting true.
 */
package com.pelnoren.chunk.game.singerduel.module

class TeamSeatIdleStatus {

    var idleWithLock = true
    var idleWithoutLock = true

}
