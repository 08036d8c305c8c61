/*
 * Loads the guess-song novice tutorial and hands its pieces to the tutorial screen. A request
 * first fetches the tutorial description from the server. On success it starts two tasks side by
 * side: a resource download through NoviceTeachingResManager and a fetch of the current user's
 * quiz information. Each task is tracked by its own state field, and once neither is still
 * running, one success or failure is reported to the callback set through setModeCallBack. The
 * provide methods then read from the stored entity and resolve resource names against the
 * downloaded location; most of them take a one-based index.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.content.Context
import android.util.SparseArray

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingContract.IModel
import com.pelnoren.chunk.model.guess.VoiceChatRoomAsrConfigEntity
import com.pelnoren.chunk.model.guess.song.teaching.GuessSongTeachingEntity
import com.pelnoren.chunk.model.guess.song.teaching.NoviceTeachingResManager
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import java.io.File

import org.json.JSONObject

/**
 * 听歌猜曲 新手教程
 */
class GuessSongNoviceTeachingModel : IModel {

    /**
     * Progress values shared by mResourcesState and mInformationState: not started or failed, in
     * flight, finished.
     */
    companion object {
        const val STATE_NONE = 0
        const val STATE_REQUESTING = 1
        const val STATE_REQUESTED = 2
    }

    private var mTeachingEntity: GuessSongTeachingEntity? = null

    /**
     * Location returned by the resource download; every resource name in the entity is resolved as
     * a child of it, so file providers return null until a download succeeds.
     */
    private var mTeachingResFile: File? = null

    private var mInformation: SongquizUserInformationEntity? = null

    /**
     * Information state is never reset after success, so later requests reuse the fetched user
     * information, while resource state is restarted for every new entity.
     */
    private var mResourcesState = STATE_NONE
    private var mInformationState = STATE_NONE

    /**
     * Always used through a safe call, so results are dropped if setModeCallBack has not been
     * called before a request.
     */
    private var mCallback: IModel.ITeachingModelCallback? = null

    /**
     * Cache of emote messages keyed by the emote id taken from the entity; it is not cleared when
     * a new entity arrives.
     */
    private val mEmotes = SparseArray<VoiceRoomChatEmoteMessage>()

    /**
     * Per-subject cache for provideTeachingSubject, sized to the subject count and replaced on
     * each download; it stays null before the first download, so nothing is cached then.
     */
    private var subject: Array<VideoExaminer.Pair<String, Array<File>, File?>?>? = null

    override fun provideAsrConfig(): VoiceChatRoomAsrConfigEntity? {
        return mTeachingEntity?.asr
    }

    override fun provideAsrCustomizationId(): String? {
        return mTeachingEntity?.asrCustomizationId
    }

    override fun provideInformation(): SongquizUserInformationEntity? {
        return mInformation
    }

    /**
     * Index is one-based: index 1 reads the first mapping entry and resolves it under
     * mTeachingResFile. An index out of range, or a missing entity or download, gives null.
     */
    override fun provideTeachingGuideResFile(index: Int): File? {
        val teachingEntity = mTeachingEntity ?: return null

        val resFile = mTeachingResFile ?: return null

        return teachingEntity.mapping?.getOrNull(index - 1)?.let {
            try {
                File(resFile, it)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Zero covers a missing entity, an index outside the subjects, or a subject without an answer
     * length.
     */
    override fun provideTeachingAnswerLen(subjectIndex: Int): Int {
        return mTeachingEntity?.subjects?.getOrNull(subjectIndex - 1)?.answerLens ?: 0
    }

    override fun provideCurrentAnswer(subjectIndex: Int): MultiLanguageString? {
        return mTeachingEntity?.subjects?.getOrNull(subjectIndex - 1)?.answer
    }
    override fun provideCurrentPinYinAnswer(index: Int): Array<Array<Array<String>>>? {
        // Null slots from parsing become empty arrays, so indexes stay aligned with the answers.
        return mTeachingEntity?.subjects?.getOrNull(index - 1)?.pinyinAnswers?.map { answer ->
            answer?.map { part ->
                part?.map { it ?: "" }?.toTypedArray() ?: emptyArray()
            }?.toTypedArray() ?: emptyArray()
        }?.toTypedArray()
    }

    /**
     * Unlike the other subject providers, the index is used as is, so 0 is the first subject. A
     * cached triple is returned first. Otherwise the comma-separated subject names are split and
     * combined with the category and answer audio under mTeachingResFile; for example, two names
     * become a two-file array.
     */
    override fun provideTeachingSubject(subjectIndex: Int): VideoExaminer.Pair<String, Array<File>, File?>? {
        subject?.getOrNull(subjectIndex)?.also {
            return it
        }
        val teachingEntity = mTeachingEntity ?: return null

        val resFile = mTeachingResFile ?: return null

        // If the category, subject list or answer audio is missing, the whole result is null.
        val category = teachingEntity.subjects?.getOrNull(subjectIndex)?.category ?: return null

        val subjectList = teachingEntity.subjects?.getOrNull(subjectIndex)?.subject?.split(",") ?: return null

        val answerAudio = teachingEntity.subjects?.getOrNull(subjectIndex)?.answerAudio ?: return null

        try {
            val subjectListFile =
                subjectList.mapIndexed { index, string -> File(resFile, string) }
            val answerAudioFile = File(resFile, answerAudio)
            val triple: VideoExaminer.Pair<String, Array<File>, File?> = VideoExaminer.Pair(category, subjectListFile.toTypedArray(), answerAudioFile)
            // The cache has one slot per subject of the same entity, so an index that passed the
            // lookups above fits it.
            subject?.set(subjectIndex, triple)
            return triple
        } catch (e: Exception) {

        }
        // Reached when any lookup fails or when building the files throws.
        return null
    }

    override fun provideTeachingSubjectTypeTip(subjectIndex: Int): File? {
        val teachingEntity = mTeachingEntity ?: return null

        val resFile = mTeachingResFile ?: return null

        return teachingEntity.subjects?.getOrNull(subjectIndex - 1)?.subjectTypeTip?.let {
            try {
                File(resFile, it)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * One-based index into the entity's emote ids. The first lookup of an id builds a local emote
     * message and caches it, so later calls for the same id reuse that object.
     */
    override fun provideTeachingEmote(index: Int): VoiceRoomChatEmoteMessage? {
        return mTeachingEntity?.emotes?.getOrNull(index - 1)?.let {
            var emoteMessage = mEmotes[it]
            if (emoteMessage == null) {
                emoteMessage = VoiceRoomChatEmoteMessage.getLocalEmoteMessage(it)
                mEmotes.put(it, emoteMessage)
            }
            return emoteMessage
        }
    }

    /**
     * A null context reports failure with code -1 at once. Otherwise the entity request is sent,
     * and on success the new entity replaces the previous one before resources are loaded.
     */
    override fun requestGuessSongNoviceTeaching(context: Context?, source: String) {
        context ?: run {
            mCallback?.onRequestGuessSongNoviceTeachingFailed(-1, "context is null")
            return
        }

        OwnRequest.OwnRequestBuilder(context,
            object : OwnRequest.OwnRequestCallback<GuessSongTeachingEntity>() {
                override fun onRequestSuccess(t: GuessSongTeachingEntity) {
                    mTeachingEntity = t

                    downloadTeachingResource(context)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mCallback?.onRequestGuessSongNoviceTeachingFailed(errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?) =
                    GuessSongTeachingEntity(jsonObject)

            }).interfaceName("/v3/api/songquiz/newbie/teach/resource")
            .param("source", source).httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue()
    }

    /**
     * Runs only after a fresh entity has been stored; a null entity here reports failure with -1.
     */
    private fun downloadTeachingResource(context: Context) {
        val teachingEntity = mTeachingEntity ?: run {
            mCallback?.onRequestGuessSongNoviceTeachingFailed(-1, "teaching entity is null")
            return
        }
        // Resets the subject cache so triples built for an earlier entity are not served.
        subject = arrayOfNulls(teachingEntity.subjects?.size ?: 0)
        // STATE_NONE is the only state that starts a fetch: a load already running is not started
        // again, finished resources are reloaded for the new entity, and a failure resets to
        // STATE_NONE so the next request retries.
        if (mResourcesState == STATE_REQUESTED) {
            mResourcesState = STATE_NONE
        }
        if (mResourcesState == STATE_NONE) {
            mResourcesState = STATE_REQUESTING
            NoviceTeachingResManager().getNoviceTeachingRes(teachingEntity,
                object : NoviceTeachingResManager.ILoadTeachingResListener {
                    override fun onLoadTeachingResSuccess(result: File?) {

                        mResourcesState = STATE_REQUESTED
                        mTeachingResFile = result

                        checkResourcesStateAndCallback()
                    }

                    override fun onLoadTeachingResFailed() {
                        mResourcesState = STATE_NONE
                        checkResourcesStateAndCallback()
                    }
                })
        }

        // Started only when no earlier fetch has succeeded or is still running; a failure sets the
        // state back to STATE_NONE so the next request retries.
        if (mInformationState == STATE_NONE) {
            mInformationState = STATE_REQUESTING
            OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<SongquizUserInformationEntity>() {
                    override fun onRequestSuccess(t: SongquizUserInformationEntity) {
                        mInformationState = STATE_REQUESTED
                        mInformation = t

                        checkResourcesStateAndCallback()
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        mInformationState = STATE_NONE
                        checkResourcesStateAndCallback()
                    }

                    override fun onParseData(jsonObject: JSONObject?): SongquizUserInformationEntity? {
                        // Takes the first user from the "users" array, since only the current
                        // user's id is sent; an empty or missing array gives null.
                        jsonObject?.optJSONArray("users")?.also {
                            if (it.length() > 0) {
                                return SongquizUserInformationEntity(it.optJSONObject(0))
                            }
                        }
                        return null
                    }

                }).interfaceName("/v3/api/songquiz/user/context")
                .httpMethodEnum(HttpMethodEnum.GET).param("userIds", BaseUserConfig.ins().userId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn()
                .enqueue()
        }
    }

    override fun setModeCallBack(callback: IModel.ITeachingModelCallback) {
        this.mCallback = callback
    }

    /**
     * Reports only once neither task is in flight: success when both finished, failure with -1
     * otherwise. For example, if resources finish while information is still requesting, nothing
     * is sent; when information then fails, the failure callback fires.
     */
    private fun checkResourcesStateAndCallback() {
        if (mResourcesState != STATE_REQUESTING && mInformationState != STATE_REQUESTING) {

            if (mResourcesState == STATE_REQUESTED && mInformationState == STATE_REQUESTED) {
                mCallback?.onRequestGuessSongNoviceTeachingSuccess()
            } else {
                mCallback?.onRequestGuessSongNoviceTeachingFailed(-1, "teaching resource download failed")
            }

        }
    }
}
