/*
 * Parses one team's result: its score, an optional "other" summary, and the user entities, keeping
 * only users that pass assertSelfNonNull. tryAddPraiseTitle then routes a praise title to the
 * matching user, whose add method merges it into that user's title list.
 */
package com.pelnoren.chunk.model.guess.song

import com.pelnoren.chunk.app.utils.LogUtil

import org.json.JSONObject

class GuessSongResultTeamEntity(jsonObject: JSONObject?) {
    var score: Int = 0

    var otherUserEntity: GuessSongResultOtherUserEntity? = null

    var userList: ArrayList<GuessSongResultUserEntity>? = null

    init {
        initSelf(jsonObject)
    }

    fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            score = jsonObject.optInt("score", -1)
            // Any "other" key creates the summary; if its value is not an object, the summary is
            // built from null.
            if(jsonObject.has("other")){
                otherUserEntity = GuessSongResultOtherUserEntity(jsonObject.optJSONObject("other"))
            }
            val jsonArray = jsonObject.optJSONArray("users")
            if(jsonArray != null){
                val size = jsonArray.length()
                // userList stays null when "users" is absent or empty, but becomes an empty list
                // when every entry is rejected.
                if(size > 0){
                    val list = ArrayList<GuessSongResultUserEntity>()
                    for(i in 0 until size){
                        val json = jsonArray.optJSONObject(i)
                        LogUtil.d("wy---test","GuessSongResultTeamEntity new GuessSongResultTeamEntity  " +
                                "initSelf: json:$json")
                        val entity = GuessSongResultUserEntity(json)
                        if(entity.assertSelfNonNull()){
                            list.add(entity)
                        }
                    }
                    userList = list
                }
            }

        }
    }

    /**
     * 把点赞称号所对应的对象添加到里面去
     * @param targetUserId 目标点赞用户的id
     * @param praiseTitleEntity 点赞者和点赞记录
     */
    fun tryAddPraiseTitle(targetUserId: Int, praiseTitleEntity: GuessSongPraiseTitleEntity): Boolean {
        // Only the first user with a matching id receives the title. True means a user was found,
        // not that their list changed.
        var result = false
        userList?.let {list->
            for(item in list){
                if(item.id == targetUserId){
                    item.add(targetUserId, praiseTitleEntity)
                    result = true
                    break
                }

            }
        }
        return result
    }
}
