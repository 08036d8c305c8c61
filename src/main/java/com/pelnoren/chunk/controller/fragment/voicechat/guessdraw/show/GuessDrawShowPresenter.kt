/*
 * Presenter for a screen that shows one user's guess-draw artworks. It reads the target user id
 * and source from the launching intent, asks the model for gallery pages, and relays the model's
 * callbacks to the view. It registers itself as the model's callback when the view is created, so
 * results can reach it after that point. The first page (offset 0) stores the curator, the
 * remaining upload capacity and the like total. The add, share, detail and like actions later read
 * that stored state.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.show

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history.detail.GuessDrawMyHistoryDetailActivity
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work.GuessDrawAddWorkActivity
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work.liked.GuessDrawLikedWorkActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.voicechat.home.GuessDrawShowQuestionDialog
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.model.guess.artwork.ArtworkCounterEntity
import com.pelnoren.chunk.model.guess.artwork.ArtworkEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatHistoryGuessDrawWorkEntity
import com.pelnoren.party.R

class GuessDrawShowPresenter : GuessDrawShowContract.IPresenter(), GuessDrawShowContract.IModel.IModelCallback {
    /**
     * Stays empty, and userId stays -1, when the intent is null or lacks these extras.
     */
    private var source: String = ""
    private var userId: Int = -1
    private var curator: BaseUserEntity? = null
    private var offset: Int = 0
    /**
     * Starts at 0, so adding artwork is refused until a first page reports positive capacity.
     */
    private var remainCapacity = 0
    /**
     * Reset from the counter on each first-page load, then raised locally by one for each
     * successful like.
     */
    var likedNum: Long = 0L

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Must run before any request, otherwise model results have no receiver.
        mModel.setCallback(this)
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent == null) return
        userId = intent.getIntExtra("userId", -1)
        source = intent.getStringExtra("source") ?: ""
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // Reloads the first page on every resume, so returning from the add or liked screens shows
        // fresh data; the loading indicator is shown after the request is issued.
        onProvideRefreshArtwork()
        mView.onReceivedShowLoading()
    }

    override fun onReceivedOpenUserPanel(user: BaseUserEntity) {
        // Like the other handlers, does nothing when the fragment is detached or checkRun rejects
        // the activity.
        val activity = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(activity)) return
        UserPanelDialog.showWithPart2Source(activity, "drawguess", user.userId, user, false, FollowConfig.FollowSource.GUESS_DRAW_WORK, null, "drawguessHome")
    }

    override fun onProvideRefreshArtwork() {
        val activity = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(activity)) return
        // Called without an offset, unlike the append request below.
        mModel.onRequestArtworkGallery(activity, userId, source)
    }

    /**
     * Requests the page that starts at the given offset; the result arrives in
     * onReceivedGuessDrawArtworkSuccess with that offset.
     */
    override fun onProvideArtworkGalleryAppend(offset: Int) {
        val activity = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(activity)) return
        mModel.onRequestArtworkGallery(activity, userId, source, offset)
    }

    override fun onProvideArtworkGalleryDelete(ids: Array<Int>) {
        val activity = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(activity)) return
        // The confirmation dialog cannot be cancelled by dismissal; only the remove button sends
        // the delete request and shows loading, and cancel has no action.
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 200,
                R.string.remove, R.string.cancel, {
            mModel.onRequestDeleteArtwork(activity, ids)
            mView.onReceivedShowLoading()
        }, null, R.string.guess_draw_show_remove_works_hint)
    }

    override fun onProvideOpenLiked() {
        mView.onReceivedOpenActivityInstructions(GuessDrawLikedWorkActivity::class.java, null, false)
    }

    override fun onProvideAddArtwork() {
        // Uses the capacity from the last first-page load or delete result.
        if (remainCapacity <= 0) {
            mView.onReceivedToastNotify(R.string.guess_draw_show_upper_limit_prompt)
            return
        }
        mView.onReceivedOpenActivityInstructions(GuessDrawAddWorkActivity::class.java, null, false)
    }

    override fun onProvideShowGuide() {
        val activity = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(activity)) return
        GuessDrawShowQuestionDialog.show(activity)
    }

    override fun onProvideShareWork() {
        val activity = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(activity)) return
        val intent = Intent(activity, NewShareActivity::class.java)
        intent.putExtra("share_index", 30)
        // Falls back to an empty user id when no first page has loaded yet.
        val userIdString: String = curator?.userIdString ?: ""
        intent.putExtra("userId", userIdString)
        mView.onReceivedOpenActivityInstructions(intent, false)
    }

    override fun onProvideShowDetail(entity: ArtworkEntity, from: String) {
        val activity = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(activity)) return
        // The detail dialog needs the curator, so it cannot open until the first page has loaded.
        val curator = this.curator ?: return
        val fragment = GuessDrawWorkDetailDialogFragment(FollowConfig.FollowSource.GUESS_DRAW_WORK)
        fragment.setDependentActivity(activity)
        val work = VoiceChatHistoryGuessDrawWorkEntity()
        // Refers to the same object as the stored curator, so the userId change below also affects
        // later calls that read curator.
        val artworkCurator = curator
        // For example, if from is "other" and the curator is the logged-in user, the userId passed
        // to the dialog becomes 0.
        if (from == "other" && BaseUserConfig.ins().isLogin(artworkCurator.userId)) {
            artworkCurator.userId = 0
        }
        work.init(artworkCurator, entity.seatNo, entity.role, entity.url, entity.word
                ?: "", entity.isLiked, entity.playId)
        fragment.setRecordData(work, 0, 8)
        fragment.setIGuessDrawDrawnPhotoDetailDialogFragment(object : GuessDrawWorkDetailDialogFragment.GuessDrawDrawnPhotoDetailDialogListenerAdapter() {
            override fun onShowGameDetail(playId: String) {
                if (!checkRun(activity)) return
                // Opens the game history detail, passing playId under the "play_id" bundle key.
                val intent = Intent(activity, GuessDrawMyHistoryDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putString("play_id", playId)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }

            override fun onLikeClick(data: VoiceChatGuessDrawWorkEntity) {
                if (!checkRun(activity)) return
                // A null artwork id is sent as -1. Only when the model reports success does the
                // block update the dialog, the entity and the total. For example, like 4 becomes
                // 5, isLiked becomes 1, and likedNum goes from 10 to 11.
                mModel.onRequestArtWorkEvaluation(activity, entity.id ?: -1) {
                    fragment.onCallbackWorkLikeSuccess(entity.seatNo)
                    entity.like += 1L
                    entity.isLiked = 1
                    likedNum++
                    onReceivedWorkLiked(entity)
                }
            }
        })
        DialogHint.make(fragment).show()
    }

    override fun onReceivedGuessDrawArtworkSuccess(counter: ArtworkCounterEntity?, curator: BaseUserEntity?, pendantUrl: String?, medal: MedalWallsEntity?, list: List<ArtworkEntity>?, remainCapacity: Int, offset: Int) {
        // Only the first page replaces the stored state; later pages are just appended by the
        // view.
        if (offset == 0) {
            this.curator = curator
            this.remainCapacity = remainCapacity
            this.likedNum = counter?.like ?: 0L
        }
        mView.onReceivedGuessDrawArtworkListAppended(counter, curator, pendantUrl, medal, list, offset)
    }

    override fun onReceivedGuessDrawArtworkFailed(errMsg: String?, errNo: Int) {
        mView.onReceivedGuessDrawArtworkListFailed(errMsg, errNo)
    }

    override fun onReceivedGuessDrawArtworkDeleteSuccess(ids: Array<Int>, remainCapacity: Int) {
        // Refreshing the capacity here lets a user who hit the limit add artwork again without
        // reloading.
        this.remainCapacity = remainCapacity
        mView.onReceivedToastNotify(R.string.guess_draw_show_remove_works_prompt)
        mView.onReceivedGuessDrawArtworkDeleteSuccess(ids)
    }

    override fun onReceivedGuessDrawArtworkDeleteFailed(errMsg: String?, errNo: Int) {
        mView.onReceivedToastNotify(R.string.guess_draw_show_remove_works_failed_prompt)
        mView.onReceivedGuessDrawArtworkDeleteFailed(errMsg, errNo)
    }

    internal fun onReceivedWorkLiked(entity: ArtworkEntity) {
        // Passes the running total, so the view shows the locally incremented count without
        // reloading.
        mView.onReceivedWorkLiked(entity, likedNum)
    }
}
