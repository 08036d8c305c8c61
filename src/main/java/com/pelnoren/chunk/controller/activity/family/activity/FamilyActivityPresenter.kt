/*
 * Runs the family activity screen. The intent supplies the family id, the view's creation builds
 * the 7-day calendar and loads the activity list, and each successful load passes the calendar,
 * the list and this week's free-apply status to the view. A free-apply click checks the model's
 * cached quota and then the server's count before opening the apply web page. The two flags work
 * together so that returning from that page, after the screen was stopped, triggers one silent
 * reload.
 */
package com.pelnoren.chunk.controller.activity.family.activity

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.family.activity.FamilyActivityEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

class FamilyActivityPresenter : FamilyActivityContract.IPresenter() {

    /**
     * Set in onIViewStopped only when the apply page was opened, and consumed on the next restart
     * to reload once.
     */
    private var mIsPageStopped = false
    /**
     * Set only when the apply page is opened. Stopping the screen turns it into mIsPageStopped, so
     * ordinary restarts do not reload.
     */
    private var mOpenPageNeedResumeRefreshData = false

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            // A missing extra gives family id 0.
            val familyId = it.getIntExtra("family_id", 0)
            mModel.changeFamilyId(familyId)
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The calendar must exist before the request, because the success callback reads it
        // through provideCalendars().
        mModel.processCurrent7DaysCalendar()
        onRequestFamilyActivity(false)
    }

    override fun onIViewRestarted() {
        super.onIViewRestarted()
        // The reload is silent: no loading indicator is shown, and a failure leaves the current
        // list on screen.
        if (mIsPageStopped) {
            mIsPageStopped = false
            onRequestFamilyActivity(true)
        }
    }

    override fun onIViewStopped() {
        super.onIViewStopped()
        if (mOpenPageNeedResumeRefreshData) {
            mOpenPageNeedResumeRefreshData = false
            mIsPageStopped = true
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        mView.onViewDestroyed()
    }

    override fun onRequestFamilyActivity(isSilenceRequest: Boolean) {
        val provideViewInstance = mView.onProvideViewInstance()
        // Only a visible request shows the loading state and, on failure, the failure view.
        if (!isSilenceRequest) {
            mView.onReceivedDisplayLoadingInstructions()
        }
        mModel.requestActivity(provideViewInstance, object : FamilyActivityContract.IModel.IRequestActivityListCallback {
            override fun onRequestSuccess(familyActivityList: List<FamilyActivityEntity>) {
                mView.onReceivedActivityListSuccess(mModel.provideCalendars(), familyActivityList)
                val levelRequirement = mModel.provideLevelRequirement()
                // Eligibility is family level >= requirement. For example, level 3 with a
                // requirement of 5 passes false, along with the available count and the admin
                // flag.
                mView.updateFreeApplyInThisWeek(mModel.provideFamilyLevel() >= levelRequirement, mModel.provideAvailableNum(), levelRequirement, mModel.provideIsAmin())
            }

            override fun onRequestFail(errno: Int, errMsg: String?) {
                if (!isSilenceRequest) {
                    mView.onReceivedActivityListFail()
                }
            }
        })
    }

    override fun onFreeApplyClick() {
        // A cached count of zero shows the toast without a server call.
        if (mModel.provideAvailableNum() == 0) {
            mView.onReceivedToastNotify(R.string.family_activity_apply_num_zero)
            return
        }
        val context = mView.onProvideViewInstance()
        mModel.requestFreeApplyNumCheck(context, object : FamilyActivityContract.IModel.IRequestFreeApplyNumCheckCallback {
            override fun onRequestSuccess(freeApplyNum: Int) {
                if (freeApplyNum == 0) {
                    mView.onReceivedToastNotify(R.string.family_activity_apply_num_zero)
                } else {
                    // Arms the reload for when the user comes back from the web page.
                    mOpenPageNeedResumeRefreshData = true
                    MainWebActivity.openPage(mView.onProvideViewInstance(), mModel.provideActivityApplyUrl())
                }
                // The view is refreshed with the server's count in both branches, so a zero from
                // the server also updates the displayed quota.
                val levelRequirement = mModel.provideLevelRequirement()
                mView.updateFreeApplyInThisWeek(mModel.provideFamilyLevel() >= levelRequirement, freeApplyNum, levelRequirement, mModel.provideIsAmin())
            }

            override fun onRequestFail(errno: Int, errMsg: String?) {
                // Only error codes 460017 and 460020 lead to a dialog; every other failure is
                // ignored.
                if (errno != 460017 &&
                        errno != 460020) {
                    return
                }
                if (context.checkRun()) {
                    // A null or empty message shows nothing.
                    errMsg ?: return
                    if (errMsg.isEmpty()) return
                    // The dialog cannot be cancelled, and confirming it closes the screen.
                    val dialog = DialogHint.make(DialogConfig.Type.UnCancelable, 4, context, errMsg,
                            R.string.str_confirm, object : HintAction {
                        override fun onAction() {
                            mView.onReceivedFinishInstructions()
                        }
                    })
                    dialog.show()
                }
            }
        })
    }

    override fun onApplyRecordClick() {
        MainWebActivity.openPage(mView.onProvideViewInstance(), mModel.provideActivityRecordUrl())
    }

    override fun onEnterRoomClick(entity: FamilyActivityEntity) {
        val context = mView.onProvideViewInstance()
        // The room type is resolved through RoomTypeEnum.look, and the entry is tagged with source
        // "familyActivity". No callback is passed.
        EnterRoomUtils(context).enterRoom(EnterRoomConfig.Builder(entity.roomId, RoomConfig.RoomTypeEnum.look(entity.roomType)).source("familyActivity").build(), null)
    }

    override fun onAnchorAvatarClick(userEntity: BaseUserEntity) {
        val context = mView.onProvideViewInstance()
        // Opens the user panel for the anchor, with family-follow as the follow source.
        UserPanelDialog.show(context, "from_family_recent_activity", userEntity.getUserId(), userEntity, false, FollowConfig.FollowSource.FAMILY_FOLLOW, null)
    }
}
