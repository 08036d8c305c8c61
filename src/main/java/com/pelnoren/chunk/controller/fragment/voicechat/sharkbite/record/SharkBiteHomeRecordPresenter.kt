/*
 * Loads pages of shark-bite records for the view and turns avatar and record clicks into a user
 * panel or a result screen. When the view is created, the presenter subscribes to the model and
 * asks for the first page. Each request stores its offset in requestingOffsetTime. A result is
 * passed on only if its offset still matches, so an older refresh or load-more result that arrives
 * late is dropped. An offset of 0 means a refresh, and any other value means a load-more.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.record

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.game.sharkbite.result.SharkBiteResultActivity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.voicechat.sharkbite.record.SharkBiteHomePageRecordsResponse
import com.pelnoren.chunk.model.voicechat.sharkbite.record.SharkBiteRecordEntity

class SharkBiteHomeRecordPresenter : SharkBiteHomeRecordContract.IPresenter() {

    private var requestSubscription: Subscription? = null

    /**
     * -1 means nothing is pending. If refresh sets 0 and loadMoreRecords(1700) then sets 1700, a
     * late result for 0 fails the match and is ignored.
     */
    var requestingOffsetTime = -1L

    /**
     * Lazy, so one subscriber instance serves every request made while subscribed.
     */
    private val requestSubscriber by lazy {
        object : SharkBiteHomeRecordContract.IModel.RequestSubscriber {
            override fun onRequestRecordSucceed(response: SharkBiteHomePageRecordsResponse) {
                response.run {
                    // Only the response of the request still pending is delivered
                    if (requestOffsetTime == requestingOffsetTime) {
                        requestingOffsetTime = -1L
                        // Only the first page carries counter along with the records.
                        if (requestOffsetTime == 0L) {
                            mView.onReceivedRequestRecordsSucceed(counter, records)
                        } else {
                            mView.onReceivedLoadMoreRecordsSucceed(records)
                        }
                    }
                }
            }

            /**
             * Uses the same offset check and refresh/load-more split as the success path, so a
             * stale failure cannot override a newer request.
             */
            override fun onRequestRecordFailed(offsetTime: Long, errno: Int, errMsg: String?) {
                if (offsetTime == requestingOffsetTime) {
                    requestingOffsetTime = -1L
                    if (offsetTime == 0L) {
                        mView.onReceivedRequestRecordsFailed()
                    } else {
                        mView.onReceivedLoadMoreRecordsFailed()
                    }
                }
            }

        }
    }

    override fun onIViewCreated() {
        // The subscription is taken before the first request is sent, so its result has a
        // receiver.
        requestSubscription = mModel.subscribeRequest(requestSubscriber)
        refreshRecords()
    }

    override fun onIViewDestroyed() {
        requestSubscription?.unsubscribe()
        // Clearing the field lets a later onIViewCreated subscribe again without holding the old
        // subscription.
        requestSubscription = null
    }

    override fun refreshRecords() {
        requestRecords(0)
    }

    override fun loadMoreRecords(offsetTime: Long) {
        requestRecords(offsetTime)
    }

    override fun processSelfAvatarClicked() {
        // Builds the current user's entity from config, so tapping your own avatar opens the same
        // panel as tapping any other user.
        val user = BaseUserConfig.ins().newUserEntity()
        processUserClicked(user.userId, user)
    }

    override fun processUserClicked(userId: Int, user: BaseUserEntity?) {
        mView.provideFragmentAct()?.run {
            UserPanelDialog.showWithPart2Source(
                    this,
                    "shark_bite_home",
                    userId,
                    user,
                    false,
                    FollowConfig.FollowSource.SHARK_BITE_HOME,
                    null,
                    "sharkbite"
            )
        }
    }

    override fun processRecordClicked(record: SharkBiteRecordEntity) {
        mView.provideFragmentAct()?.run {
            SharkBiteResultActivity.open(this, record.playId)
        }
    }

    private fun requestRecords(offsetTime: Long) {
        // With no activity, no request is sent and requestingOffsetTime stays as it was, so an
        // earlier pending request still matches.
        mView.provideFragmentAct()?.run {
            requestingOffsetTime = offsetTime
            mModel.requestRecords(this, offsetTime)
        }
    }

}
