/*
 * Extends the room user entity with result-screen data: pendant, correct-answer text, a beginner
 * flag, a medal, and a list of praise titles, each with its owners. Parsing first fills the list
 * from "userGivePraise". Later the add method grows it under a lock and reports each change
 * through a bindable to binders registered with bind. A new title fires INFO_CHANGED to
 * PraiseTitleMemberBinder listeners. A new owner on an existing title fires
 * PRAISE_TITLE_USERS_CHANGED to PraiseTitleUsersBinder listeners.
 */
package com.pelnoren.chunk.model.guess.song

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.binding.MainThreadBindable
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

import java.util.concurrent.locks.ReentrantLock

import org.json.JSONObject

class GuessSongResultUserEntity(jsonObject: JSONObject?) : VoiceChatRoomUserEntity(jsonObject) {
    interface AbsBinder

    //点赞称号信息变更
    interface PraiseTitleMemberBinder : AbsBinder {
        fun onPraiseTitleMemberChanged(targetEntity: GuessSongResultUserEntity)
    }

    //点赞称号拥有人列表变更
    interface PraiseTitleUsersBinder : AbsBinder {
        fun onPraiseTitleUsersChanged(targetEntity: GuessSongResultUserEntity)
    }

    /**
     * Event types accepted by bind; each must be paired with its matching binder interface, as
     * checkBinder enforces.
     */
    companion object {
        //信息变更
        @JvmStatic
        val INFO_CHANGED = 1
        //点赞用户列表变更
        @JvmStatic
        val PRAISE_TITLE_USERS_CHANGED = 2
    }

    /**
     * headFrame头像框
     */
    var pendant: String? = null
    var correctNum: String? = null
    var isSongquizBeginner = false; private set
    var medal: SimpleMedalWallEntity? = null
    val praiseTitleList = ArrayList<GuessSongPraiseTitleInfo>()

    private val locker = ReentrantLock()
    private val mBindable = object : MainThreadBindable<AbsBinder>() {
        // require throws IllegalArgumentException when a binder does not implement the interface
        // for its type; any other type value passes unchecked.
        override fun checkBinder(type: Int, binder: AbsBinder?) {
            when(type){
                INFO_CHANGED -> require(binder is PraiseTitleMemberBinder)
                PRAISE_TITLE_USERS_CHANGED -> require(binder is PraiseTitleUsersBinder)
            }
        }

        // Delivers an event only when both the binder interface and the payload type match; in
        // add, the payload is this entity.
        override fun next(type: Int, binder: AbsBinder, extraObj: Any?) {
            when(type){
                INFO_CHANGED -> {
                    if(binder is PraiseTitleMemberBinder && extraObj is GuessSongResultUserEntity){
                        binder.onPraiseTitleMemberChanged(extraObj)
                    }
                }
                PRAISE_TITLE_USERS_CHANGED -> {
                    if(binder is PraiseTitleUsersBinder && extraObj is GuessSongResultUserEntity){
                        binder.onPraiseTitleUsersChanged(extraObj)
                    }
                }
            }
        }
    }

    init {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        if (jsonObject != null) {
            pendant = jsonObject.optString("pendant")
            correctNum = jsonObject.optString("correctNum")
            // The beginner flag is true only for a songquizTitle of exactly 1. The medal keeps its
            // earlier value when "medal" is absent.
            isSongquizBeginner = jsonObject.optInt("songquizTitle", 0) == 1
            val medalJson = jsonObject.optJSONObject("medal")
            if (medalJson != null) {
                medal = SimpleMedalWallEntity(medalJson)
            }

            // may still be null when called from the super constructor
            if (praiseTitleList != null) {
                val userGivePraiseArray = jsonObject.optJSONArray("userGivePraise")
                if (userGivePraiseArray != null && userGivePraiseArray.length() > 0) {
                    val userGivePraiseJsonArraySize = userGivePraiseArray.length()
                    for (index in 0 until userGivePraiseJsonArraySize) {
                        val item = userGivePraiseArray.optJSONObject(index)
                        // Titles parsed here carry no giver and a time of 0; their owners are
                        // known only by portrait.
                        val titleEntity = GuessSongPraiseTitleEntity(BasePraiseTitleEntity(item), null, 0L)
                        val praiseTitleInfo = GuessSongPraiseTitleInfo(titleEntity)
                        val usersArray = item.optJSONArray("users")
                        if (usersArray != null && usersArray.length() > 0) {
                            val size = usersArray.length()
                            val itemList = ArrayList<GuessSongPraiseTitleInfo.GuessSongPraiseTitleUserInfo>()
                            for (i in 0 until size) {
                                // Each owner entry is a plain string used as the portrait of an
                                // otherwise empty user; for example, ["a.png","b.png"] yields two
                                // owners, each with time 0.
                                val info = BaseUserEntity(JSONObject())
                                info.portrait = usersArray.optString(i)
                                itemList.add(GuessSongPraiseTitleInfo.GuessSongPraiseTitleUserInfo(info, 0L))
                            }
                            praiseTitleInfo.setUsers(itemList)
                        }
                        praiseTitleList.add(praiseTitleInfo)
                    }
                }
            }
        }
    }

    /**
     * 为同一个点赞称号id添加用户到所拥有者列表中
     */
    fun add(targetUserId: Int, input: GuessSongPraiseTitleEntity) {
        // The lock serialises add calls, so the lookup and the following append or addUser step
        // run as one unit.
        locker.lock()
        try {
            // Titles are matched by praiseTitleId, so a second entry with the same id goes to the
            // existing info instead of creating a new row.
            val findInfo = praiseTitleList.find { it.praiseTitleId == input.praiseTitleId }
            if (findInfo == null) {
                val praiseTitleInfo = GuessSongPraiseTitleInfo(input)
                praiseTitleList.add(praiseTitleInfo)
                mBindable.notifyDataChanged(INFO_CHANGED, this)
            } else {
                // Notifies only when addUser returns true, so a call that changes nothing sends no
                // event.
                if (findInfo.addUser(targetUserId, input.user, input.createTime)) {
                    mBindable.notifyDataChanged(PRAISE_TITLE_USERS_CHANGED, this)
                }
            }
        } finally {
            locker.unlock()
        }
    }


    /**
     * Registers a binder for one event type through the bindable; notifyNow is passed through
     * unchanged.
     */
    fun bind(
        type: Int,
        binder: AbsBinder,
        notifyNow: Boolean
    ): DataBindingSubscription {
        return mBindable.bind(type, binder, notifyNow)
    }
}
