/*
 * Relays the duet sing process events from the model to the view, converting beat names through
 * LangManager and using an empty string when a name is null or empty. Several handlers branch on
 * the console's play mode: Tacit keeps the room open and sends download and audio errors down the
 * finished path. Every other mode, including a null console, quits the room with a reason tag. The
 * class also keeps the presenter's skip and runaway flags in step with sing progress, and reports
 * the start and finish of singing to the server through the model.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyDownloadEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanySingParams
import com.pelnoren.party.R

internal class FlashDuetRoomProcessSubscriber(private val presenter: FlashDuetRoomPresenter) : FlashDuetRoomContract.IModel.ProcessSubscriber {

    override fun onSelfMicrophoneStatusChanged(isEnabled: Boolean) {
        presenter.mView.onMicrophoneStatusChanged(isEnabled)
    }

    override fun onAccompanyChanged(accompany: FlashDuetAccompanyEntity?) {
        // Only Countdown mode updates the title; any other mode or a null console leaves it
        // unchanged.
        when (presenter.mModel.provideConsole()?.information()?.providePlayMode()) {
            FlashDuetRoomConfig.PlayMode.Countdown -> {
                val song = accompany?.beatName
                presenter.mView.onReceivedTitleChanged(if (song.isNullOrEmpty()) "" else LangManager.instance().convertString(song))
            }
            else -> {}
        }
    }

    override fun onProcessChangeToDownloading(accompany: FlashDuetAccompanyEntity, percentage: Int, progress: Int, max: Int) {
        presenter.mView.onReceivedChangeToDownloadingStatus(percentage, progress, max)
    }

    override fun onDownloadProgressUpdated(isWorkerThread: Boolean, progress: Int, max: Int) {
        presenter.mView.onReceivedDownloadingProgressUpdated(progress, max)
    }

    override fun onDownloadProgressPercentageUpdated(percentage: Int) {
        presenter.mView.onReceivedDownloadingPercentageUpdated(percentage)
    }

    override fun onProcessChangeToDownloadFailed(accompany: FlashDuetAccompanyEntity, reason: Int) {
        val playMode = presenter.mModel.provideConsole()?.information()?.providePlayMode()
        when (playMode) {
            FlashDuetRoomConfig.PlayMode.Tacit -> {
                // In Tacit mode the finished handler runs first, so the view shows the finished
                // state and the finish is reported before the toast or dialog below appears.
                onProcessChangeToSingFinished(accompany)
                // 10: the partner's download failed, 11: the beat is invalid
                when (reason) {
                    10 -> presenter.mView.onReceivedToastNotify(R.string.flash_duet_room_another_download_failed)
                    11 -> {
                        // The invalid-beat case uses an UnCancelable dialog with a confirm button,
                        // where the other reasons only show a toast.
                        DialogHint.make(DialogConfig.Type.UnCancelable, 4, presenter.mView.onProvideViewInstance(),
                                R.string.flash_duet_room_beat_invalid, R.string.confirm, null).show()
                    }
                    else -> presenter.mView.onReceivedToastNotify(R.string.flash_duet_room_self_download_failed)
                }
            }
            else -> {
                // 7: lyric failure, 12: invalid beat, anything else: download failure
                when (reason) {
                    // These reason tags are passed to asyncQuitRoom exactly as written.
                    7 -> presenter.asyncQuitRoom("lyirc")
                    12 -> presenter.asyncQuitRoom("beatValid")
                    else -> presenter.asyncQuitRoom("download")
                }
            }
        }
    }

    override fun onAnotherSkipped() {
        // The view instance must be a FragmentActivity, or this cast throws a ClassCastException;
        // the same activity is then used to resolve the hint colour and text.
        val activity = presenter.mView.onProvideViewInstance() as FragmentActivity
        presenter.mView.onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type.Hint,
                ContextCompat.getColor(activity, R.color.deepGreen),
                activity.resources.getString(R.string.flash_duet_another_skipped))
    }

    override fun onProcessChangeToWaitingAnotherDownloading(accompany: FlashDuetAccompanyEntity) {
        presenter.mView.onReceivedChangeToWaitingAnotherDownloading()
    }

    override fun onProcessChangeToSingStarting(accompany: FlashDuetAccompanyEntity, accompanyWithFiles: FlashDuetAccompanyDownloadEntity) {
        val song = accompany.beatName
        presenter.mView.onReceivedChangeToSingStarting(if (song.isNullOrEmpty()) "" else LangManager.instance().convertString(song))
    }

    override fun onProcessChangeToSinging(identity: FlashDuetRoomConfig.Identity, isAnchorSingFirstPart: Boolean, accompany: FlashDuetAccompanyEntity, accompanyWithFiles: FlashDuetAccompanyDownloadEntity, accompanySingParams: FlashDuetAccompanySingParams) {
        val song = accompany.beatName
        val songName = if (song.isNullOrEmpty()) "" else LangManager.instance().convertString(song)
        var userName: String? = null
        val uploadUser = accompanyWithFiles.uploadUser
        // userName stays null unless there is both an upload user and a nickname; then it is the
        // localized title prefix followed by the nickname.
        uploadUser?.let {
            userName = it.nickname?.let { nickname ->
                presenter.mView.onProvideViewInstance().resources.getString(R.string.accompany_upload_user_title) + nickname
            }
        }
        val lyricInfo = accompanySingParams.lyric
        // The boolean argument flips isAnchorSingFirstPart for the anchor: an anchor with true
        // passes false, while any other identity passes the value unchanged.
        presenter.mView.onReceivedChangedToSinging(songName, lyricInfo, userName, if (identity == FlashDuetRoomConfig.Identity.Anchor) !isAnchorSingFirstPart else isAnchorSingFirstPart, presenter.mModel.provideConsole()?.information()?.providePlayMode())
    }

    override fun onSingStarted(accompany: FlashDuetAccompanyEntity, accompanyStartTimeMillis: Int, accompanyEndTimeMillis: Int) {
        // The view instance is cast to Context here, just as the finish report in
        // onProcessChangeToSingFinished does.
        presenter.mModel.notifyServerSingStarted(presenter.mView.onProvideViewInstance() as Context, accompany, accompanyStartTimeMillis, accompanyEndTimeMillis)
        // Skipping becomes possible only once singing has started in Tacit mode;
        // onSingProgressChanged reads this flag on every progress tick.
        if (presenter.mModel.provideConsole()?.information()?.providePlayMode() == FlashDuetRoomConfig.PlayMode.Tacit) {
            presenter.addFlag(FlashDuetRoomPresenter.FLAG_CAN_SKIP_CURRENT_SONG)
        }
    }

    override fun onSingProgressChanged(isWorkerThread: Boolean, progress: Int, duration: Int, skipTime: Int) {
        presenter.mView.onReceivedSingProgressChanged(isWorkerThread, presenter.hasFlag(FlashDuetRoomPresenter.FLAG_CAN_SKIP_CURRENT_SONG), progress, duration, skipTime)
        // The runaway flag is cleared only by progress updates that are not from a worker thread.
        if (!isWorkerThread) {
            // The test passes once half or more of the song has played: with duration 200000,
            // progress 100000 gives 100000 <= 100000, while progress 99999 gives 100001 > 99999
            // and keeps the flag.
            if (duration - progress <= progress) {
                if (presenter.hasFlag(FlashDuetRoomPresenter.FLAG_IS_RUNAWAY)) {
                    presenter.removeFlag(FlashDuetRoomPresenter.FLAG_IS_RUNAWAY)
                }
            }
        }
    }

    override fun onSingCharacterChanged(character: Int, myTurn: Boolean) {
        presenter.mView.onReceivedSingCharacterChanged(character, myTurn)
    }

    override fun onProcessChangeToSingFinishing(accompany: FlashDuetAccompanyEntity) {
        presenter.mView.onReceivedChangeToSingFinishing()
    }

    override fun onProcessChangeToSingFinished(accompany: FlashDuetAccompanyEntity) {
        val song = accompany.beatName
        presenter.mView.onReceivedChangeToSingFinished(if (song.isNullOrEmpty()) "" else LangManager.instance().convertString(song))

        // Outside Tacit mode, finishing a song also quits the room; the finish report that follows
        // runs in every mode, after the quit request.
        if (presenter.mModel.provideConsole()?.information()?.providePlayMode() != FlashDuetRoomConfig.PlayMode.Tacit) {
            presenter.asyncQuitRoom("finish")
        }

        presenter.mModel.reportSingFinished(presenter.mView.onProvideViewInstance() as Context)
    }

    override fun onProcessChangeToSingAccompanyError(accompany: FlashDuetAccompanyEntity) {
        // This is the same split by mode as for download failures: Tacit treats the audio error as
        // a finished song and stays, while other modes quit with the "audio" tag.
        when (presenter.mModel.provideConsole()?.information()?.providePlayMode()) {
            FlashDuetRoomConfig.PlayMode.Tacit -> onProcessChangeToSingFinished(accompany)
            else -> presenter.asyncQuitRoom("audio")
        }
    }

    /**
     * No view update is made when the process returns to none.
     */
    override fun onProcessChangeToNone() {

    }
}
