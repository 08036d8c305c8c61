/*
 * Supplies fixed tutorial result data and reports when the tutorial is finished. Each call builds
 * its team list locally rather than fetching it. Placeholder players are labelled by letter
 * through string resources, and the current user is the middle blue entry. The only network work
 * is one POST announcing completion.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.guide.result

import android.content.Context
import android.content.res.Resources

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.song.GuideGuessSongResultUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

class GuideGuessSongResultsModel : GuideGuessSongResultsContract.IModel {

    /**
     * Returns three new placeholder entries, each with id -1 and an icon resource. They carry the
     * same values as the blue placeholders, so the red and blue totals can differ only through the
     * user's own entry.
     */
    override fun getRedTeamIdData(context: Context, isSongquizBeginner: Boolean): List<GuideGuessSongResultUserEntity> {
        val resources = context.resources
        val resultList = mutableListOf<GuideGuessSongResultUserEntity>()
        resultList.add(GuideGuessSongResultUserEntity(-1, resources.getString(R.string.guess_song_teach_result_player_opponent, "C"), 0, 0, R.drawable.chatroom_icn_teaching_right1, false))
        resultList.add(GuideGuessSongResultUserEntity(-1, resources.getString(R.string.guess_song_teach_result_player_opponent, "D"), 0, 0, R.drawable.chatroom_icn_teaching_right2, false))
        resultList.add(GuideGuessSongResultUserEntity(-1, resources.getString(R.string.guess_song_teach_result_player_opponent, "E"), 0, 0, R.drawable.chatroom_icn_teaching_right3, false))
        return resultList
    }

    override fun getBlueTeamIdData(context: Context, isSongquizBeginner: Boolean): List<GuideGuessSongResultUserEntity> {
        val userConfig = BaseUserConfig.ins()
        val resources = context.resources
        val resultList = mutableListOf<GuideGuessSongResultUserEntity>()
        resultList.add(GuideGuessSongResultUserEntity(-1, resources.getString(R.string.guess_song_teach_result_player_team, "A"), 0, 0, R.drawable.chatroom_icn_teaching_left1, false))
        // The user's real id and nickname come from BaseUserConfig. 0 is passed where placeholders
        // pass an icon, and this is the only entry built from the beginner flag.
        resultList.add(GuideGuessSongResultUserEntity(userConfig.getUserIdInt(), userConfig.getUserNickname(), 200, 2, 0, isSongquizBeginner))
        resultList.add(GuideGuessSongResultUserEntity(-1, resources.getString(R.string.guess_song_teach_result_player_team, "B"), 0, 0, R.drawable.chatroom_icn_teaching_left3, false))
        return resultList
    }

    override fun onReceivedNotifyGuideFinish(context: Context) {
        // Enqueues a POST to the tutorial-complete endpoint with HTTP_LOADING_NONE, and hands the
        // reply to OwnRequest.IgnoreCallback, so the caller neither waits for nor handles it.
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/v3/api/songquiz/newbie/teach/complete")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

}
