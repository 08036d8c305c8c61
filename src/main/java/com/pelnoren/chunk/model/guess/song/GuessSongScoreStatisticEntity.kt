/*
 * Holds a seated player's guess-song score plus animator slots; only the constructor values take
 * part in data class equality.
 */
package com.pelnoren.chunk.model.guess.song

import android.animation.ObjectAnimator

data class GuessSongScoreStatisticEntity(val userId: Int, var seatNo: Int, var isInSeat: Boolean, var score: Int, val showFollowGuide: Boolean) {
    var followAnimatorShow: ObjectAnimator? = null
    var followAnimatorScale: ObjectAnimator? = null
    var answeredShowAnim: ObjectAnimator? = null
    var answeredHideAnim: ObjectAnimator? = null
}
