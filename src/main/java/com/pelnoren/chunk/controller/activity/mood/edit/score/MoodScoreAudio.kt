/*
 * Groups relative asset paths of five m4a audio clips as compile-time string constants.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.score

class MoodScoreAudio {
    companion object {
        const val LevelShow = "a/01.m4a"
        const val LevelShowShine = "a/02.m4a"
        const val Score = "a/03.m4a"
        const val Cheer = "a/04.m4a"
        const val Background = "a/05.m4a"
    }
}
