/*
 * Holds one compile-time string constant, the action value for joining a game.
 */
package com.pelnoren.chunk.analysis

class LogApiValue {
    companion object {
        const val ACTION_JOIN_GAME = "joinGame"
    }
}
