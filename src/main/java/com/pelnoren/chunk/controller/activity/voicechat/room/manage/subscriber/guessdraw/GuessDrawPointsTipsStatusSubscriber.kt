/*
 * Seven UI hooks for showing stage tips: the theme, the draw start, the vote start, an artist
 * identity for a seat and three replay prompts. Only showTheme and showArtistIdentity take
 * arguments, and showTheme's subject is non-null.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw

import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity

interface GuessDrawPointsTipsStatusSubscriber {

    /**
     * 题目篇展示
     */
    fun showTheme(subject: GuessDrawSubjectsEntity)

    /**
     * 开画
     */
    fun showDrawStart()

    /**
     * 投票开始
     */
    fun showVoteStart()

    /**
     * 唯一篇开始
     *
     * @param seatNo 身份所属座位号
     */
    fun showArtistIdentity(seatNo: Int)

    /**
     * 展示再来一局
     */
    fun showReplayStart()

    /**
     * 展示再聊一次
     */
    fun showReplayTalkAgain()

    /**
     * 展示公屏词语
     */
    fun showReplayPublicVocabulary()

}
