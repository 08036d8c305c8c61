/*
 * Describes one drawing in the guess-draw game: the player record, the word, flags for vote, like,
 * egg and publish, a medal and a live bitmap. The init overloads fill these from a players entity
 * plus an optional settlement user or room member. Bitmap updates reach the listener through a
 * single observer that the bitmap setter creates lazily and moves from the previous live data to
 * the new one. clearObservers detaches that observer and drops the listener; a later bitmap
 * assignment creates a fresh observer. The listener can be set before or after the bitmap, because
 * the observer reads it at each update.
 */
package com.pelnoren.chunk.model.voicechat.guessdraw.work

import android.graphics.Bitmap
import androidx.lifecycle.Observer
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * 你画我猜 作品信息封装
 */
open class VoiceChatGuessDrawWorkEntity : VoiceChatGuessDrawUserEntity() {
    /**
     * Stored as 0 or 1, with null meaning unknown; isLiked maps these to false, true or null.
     */
    protected var like: Int? = null
    private var player: GuessDrawPlayersEntity? = null
    private var wordText: MultiLanguageString? = null
    /**
     * Only the settlement init sets this; otherwise it stays 0.
     */
    private var wordId: Int = 0
    private var hasVoted: Int? = null
    private var published: Int? = null
    private var medal: SimpleMedalWallEntity? = null
    private var evaluation: Boolean? = null
    var voteUsers: Array<VoiceChatGuessDrawUserEntity>? = null
    /**
     * Held weakly, so this entity does not keep the live data alive and the getter returns null
     * once it has been collected.
     */
    private var bitmapRef: WeakReference<StickyMutableLiveData<Bitmap>>? = null
    private var egg: Int? = null

    var bitmap: StickyMutableLiveData<Bitmap>?
        get() = bitmapRef?.get()
        set(bitmap) {
            val previousBitmap = bitmapRef?.get()
            val previousObserver = this.observer
            // Detach only when the live data actually changes; assigning the same instance skips
            // the removal.
            if (previousBitmap != null && previousObserver != null && previousBitmap !== bitmap) {
                previousBitmap.removeObserver(previousObserver)
            }
            bitmapRef = WeakReference(bitmap)
            if (observer == null) {
                // Reads the listener and the seat number at delivery time, so replacing the
                // listener needs no re-subscription.
                observer = Observer<Bitmap> { bitmap ->
                    mVoiceChatGuessDrawWorkBitmapChangeListener?.onBitmapUpdate(
                        bitmap,
                        getSeatNo()
                    )
                }
            }
            val currentObserver = this.observer
            // The observer is removed from the previous live data above before it is attached
            // to the new one.
            if (currentObserver != null && bitmap != null) {
                // observeForever has no lifecycle owner, so the subscription lasts until
                // clearObservers or the next bitmap assignment removes it.
                bitmap.observeForever(currentObserver)
            }
        }

    private var observer: Observer<Bitmap>? = null

    private var mVoiceChatGuessDrawWorkBitmapChangeListener: VoiceChatGuessDrawWorkBitmapChangeListener? =
        null

    /**
     * With no user source, a freshly built placeholder user record is stored, so assertSelfNonNull
     * reports true. Like and egg start at 0, so isLiked and isEgged return false rather than null.
     */
    fun init(player: GuessDrawPlayersEntity) {
        val baseUserEntity = generateUserEntity()
        super.init(player.seatNo, player.role, baseUserEntity)
        this.player = player
        val word = player.word
        wordText = word?.text
        hasVoted = player.hasVoted
        like = 0
        egg = 0
        published = player.published
    }

    /**
     * Seat and role come from the settlement user, but the word comes from the player. wordId
     * falls back to 0 when the player has no word.
     */
    fun init(player: GuessDrawPlayersEntity, settlementUser: GuessDrawUserEntity) {
        super.init(settlementUser.seatNo, settlementUser.role, settlementUser as BaseUserEntity)
        this.player = player
        val word = player.word
        wordText = word?.text
        val wordId = player.word
        this.wordId = wordId?.wordId ?: 0
        hasVoted = player.hasVoted
        like = 0
        egg = 0
        published = player.published
        medal = settlementUser.medalInfo
    }

    fun init(player: GuessDrawPlayersEntity, member: VoiceChatRoomMemberEntity) {
        // The seat comes from the room member and the role from the player record.
        super.init(member.seatNo, player.role, member as BaseUserEntity)
        this.player = player
        val word = player.word
        wordText = word?.text
        hasVoted = player.hasVoted
        like = 0
        egg = 0
        published = player.published
        medal = member.medalInfo
    }

    private fun generateUserEntity(): BaseUserEntity {
        return BaseUserEntity(-1, "", "", 0, 0, 0, 0, 0, 0, 0, 0)
    }

    fun getPlayer(): GuessDrawPlayersEntity? {
        return player
    }

    fun setWordText(word: MultiLanguageString?) {
        wordText = word
    }

    fun getWordText(): MultiLanguageString? {
        return wordText
    }

    fun getWordId(): Int {
        return wordId
    }

    fun setHasVoted() {
        hasVoted = 1
    }

    /**
     * Only an exact 1 counts; null or any other value gives false.
     */
    fun hasVoted(): Boolean {
        return hasVoted != null && hasVoted == 1
    }

    /**
     * For example, like = 1 gives true, 0 gives false, and 2 or null gives null.
     */
    fun isLiked(): Boolean? {
        return like?.let {
            when (it) {
                0 -> false
                1 -> true
                else -> null
            }
        }
    }

    fun isEgged(): Boolean? {
        return egg?.let {
            when (it) {
                0 -> false
                1 -> true
                else -> null
            }
        }
    }

    /**
     * Writes only 0 or 1, so isLiked is non-null afterwards; evaluation is left untouched.
     */
    fun setLike(isLike: Boolean) {
        like = if (isLike) 1 else 0
    }

    fun setEgg(isEgg: Boolean) {
        egg = if (isEgg) 1 else 0
    }

    fun setPublished() {
        published = 1
    }

    fun isPublished(): Boolean {
        return published != null && published == 1
    }

    fun getMedal(): SimpleMedalWallEntity? {
        return medal
    }

    /**
     * The bitmap reference is kept, so getBitmap still returns the live data, but its updates no
     * longer reach any listener.
     */
    fun clearObservers() {
        val currentObserver = this.observer
        if (currentObserver != null) {
            bitmapRef?.get()?.removeObserver(currentObserver)
        }
        observer = null
        mVoiceChatGuessDrawWorkBitmapChangeListener = null
    }

    fun setVoiceChatGuessDrawWorkBitmapChangeListener(bitmapChangeListener: VoiceChatGuessDrawWorkBitmapChangeListener?) {
        mVoiceChatGuessDrawWorkBitmapChangeListener = bitmapChangeListener
    }

    fun setEvaluation(isLike: Boolean) {
        evaluation = isLike
    }

    fun getEvaluation(): Boolean? {
        return evaluation
    }

    override fun initSelf(jsonObject: JSONObject?) {

    }

    /**
     * Has no members; it serves only as a common supertype for change listeners.
     */
    interface VoiceChatGuessDrawWorkChangeListener

    interface VoiceChatGuessDrawWorkBitmapChangeListener : VoiceChatGuessDrawWorkChangeListener {
        fun onBitmapUpdate(bitmap: Bitmap?, seatNo: Int?)
    }

    /**
     * The copy shares the bitmap reference, observer and listener with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
