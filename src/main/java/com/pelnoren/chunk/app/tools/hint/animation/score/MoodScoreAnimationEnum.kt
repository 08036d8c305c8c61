/*
 * Maps mood score grades to animation constants, with N as the fallback.
 */
package com.pelnoren.chunk.app.tools.hint.animation.score

import android.text.TextUtils

enum class MoodScoreAnimationEnum(var key:String) {
    SSS("sss"),
    SS("ss"),
    S("s"),
    A("a"),
    B("b"),
    C("c"),
    D("d"),
    N("n");

    companion object{
        @JvmStatic
        fun look(value:String?):MoodScoreAnimationEnum{
            var moodScoreAnimation = N
            for (it in values()){
                if (value != null && TextUtils.equals(it.name,value)){
                    moodScoreAnimation = it
                    break
                }
            }
            return moodScoreAnimation
        }
    }
    /**
     * Groups the grades: SSS, SS and S give -15, A through D give -14, and N gives -16.
     */
    fun look():Int{
        return when(this){
            SSS,SS,S -> -15
            A,B,C,D -> -14
            N -> -16
        }
    }
}
