package com.pelnoren.chunk.model.guess.song

/**
 * @description 教学专用，结果用户信息实体类
 */
data class GuideGuessSongResultUserEntity(val userId : Int,
                                     val nickname : String,
                                     val score : Int,
                                     val correctNum : Int,
                                     val localHeadIconRes : Int,
                                     val isSongquizBeginner : Boolean)
