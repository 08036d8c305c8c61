/*
 * Holds the state behind a user home info fragment and turns user actions into view callbacks or
 * new activities. The user id comes first from the launching intent and is replaced when
 * setUserInfo delivers the full info, which also sets the couple id and interests. The decoration,
 * chat and relationship actions read that stored info, so the decoration actions do nothing until
 * setUserInfo has run. A refreshing flag is published as a fragment result on the host activity,
 * but only while the view is resumed, and each resume sends it again.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.info

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import com.pelnoren.chunk.controller.activity.couple.CPHouseActivity
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProvider
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionActivity
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.controller.activity.users.home.UserRelationshipActivity
import com.pelnoren.chunk.controller.album.online.OnlineAlbumActivity
import com.pelnoren.chunk.model.room.InterestEntity
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.party.R

class UserHomeInfoPresenter: UserHomeInfoContract.IPresenter(), UserHomeInfoContract.IModel.IModelCallback {

    /**
     * Null until setUserInfo runs; until then the chat and relationship intents carry a null
     * extra.
     */
    private var mUserInfo: UserInformationEntity?= null

    /**
     * Set from the "data" or "userId" intent extras, then replaced in setUserInfo; the album and
     * dress pages receive it.
     */
    private var mUserId: Int = 0
    /**
     * Stays 0 when the user info has no couple info; it is passed to the CP house page.
     */
    private var mCoupleId: Int = 0

    private var mLabelIsoOpen: Boolean = false
    private var mInterestIsoOpen: Boolean = false

    /**
     * Replaced on every setUserInfo; openOrCloseInterest opens the panel only when this list is
     * non-empty.
     */
    private var mInterests: List<InterestEntity>?= null

    /**
     * Checked in handleActivityResult so that only the album page's result clears the album
     * entity.
     */
    private val requestCodeOfAlbum = 20

    /**
     * True from resume until pause; notifyRefreshState sends nothing while this is false.
     */
    private var currentPagerResume = false
    /**
     * Starts true, so the first resume reports refreshing; setUserInfo and onRequestUserInfoFailed
     * set it false, and this class never sets it true again.
     */
    private var currentRefreshing = true

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        currentPagerResume = true
        // Resends the current flag, so a change made while paused is delivered here: setUserInfo
        // while paused sets false without sending, and this resume sends false.
        notifyRefreshState()
    }

    override fun openOrCloseLabel() {
        mView?.let { mIView ->
            if(mLabelIsoOpen) {
                mIView.onLabelClose()
            } else {
                mIView.onLabelOpen()
            }
            // Flipped after either branch, and only when a view is attached, so the flag keeps
            // matching what the view was last told.
            mLabelIsoOpen = !mLabelIsoOpen
        }
    }

    override fun openOrCloseInterest() {
        mView?.let { mIView ->
            if(mInterestIsoOpen) {
                mIView.onInterestClose()
                mInterestIsoOpen = false
            } else {
                // With no interests nothing opens, so the flag stays closed.
                mInterests?.takeIf { it.isNotEmpty() }?.let {
                    mIView.onInterestOpen(it)
                    mInterestIsoOpen = true
                }
            }
        }
    }

    override fun enterAlbum() {
        mView?.let {
            // Without an attached view or fragment instance, no page opens.
            it.onProvideViewInstance()?.let { f ->
                val intent = Intent(f.context, OnlineAlbumActivity::class.java)
                intent.putExtra("userId", mUserId)
                // Started for a result with requestCodeOfAlbum, so handleActivityResult can clear
                // the album entity afterwards.
                mView!!.onReceivedOpenActivityForResultInstructions(intent, requestCodeOfAlbum, false)
            }
        }

    }

    override fun inviteAddPhoto() {
        mView?.let { mIView ->
            mIView.onProvideViewInstance()?.let { instance ->
                val content = instance.context?.getString(R.string.user_home_page_no_photo_other)
                val intent = Intent(instance.context, ChatActivity::class.java)
                intent.putExtra("chat_from", 3)
                // The cast makes putExtra use its Parcelable overload.
                intent.putExtra("base_user_entity", mUserInfo as Parcelable?)
                intent.putExtra("show_unread_tip", false)
                intent.putExtra("text", content)
                instance.startActivity(intent)
            }
        }
    }

    override fun lookBigPhoto(v: View, url: String) {
        mView?.let { mIView ->
            mIView.onProvideViewInstance()?.let { instance ->
                SimpleImageLookUpActivity.open(instance.context
                    , SimpleImageProviderDefaultImpl(url, v) as SimpleImageProvider, true)
            }
        }
    }

    override fun onReceivedClickLookUserRelationship() {
        mView?.let { mIView ->
            mIView.onProvideViewInstance()?.let { instance ->
                val intent = Intent(instance.context, UserRelationshipActivity::class.java)
                intent.putExtra("user_info", mUserInfo as Parcelable?)
                instance.startActivity(intent)
            }
        }
    }

    override fun setUserInfo(mUserInfo: UserInformationEntity) {
        // Refreshing ends on success as it does on failure; the result is sent before the fields
        // below change, and it carries only the flag.
        currentRefreshing = false
        notifyRefreshState()
        this.mUserInfo = mUserInfo
        mUserId = mUserInfo.getUserId()
        mCoupleId = mUserInfo.getUserCoupleInfo()?.coupleId ?: 0
        // Only the data changes here; an interest panel that is already open keeps its flag until
        // it is toggled.
        mInterests = mUserInfo.getInterests()
    }

    override fun onRequestUserInfoFailed(errno: Int, errMsg: String?) {
        currentRefreshing = false
        notifyRefreshState()
    }

    /**
     * Each decoration method uses the same guard, a host activity that is not finishing and user
     * info that has been set, and differs only in the DressType it opens.
     */
    override fun onDecorationCar() {
        mView?.onProvideViewInstance()?.activity?.let {
            if(!it.isFinishing && mUserInfo != null) {
                DressCollectionActivity.open(it, "$mUserId", DressCollectionContract.DressType.Car, mUserInfo!!.showDressInfo())
            }
        }
    }

    override fun onDecorationPendant() {
        mView?.onProvideViewInstance()?.activity?.let {
            if(!it.isFinishing && mUserInfo != null) {
                DressCollectionActivity.open(it, "$mUserId", DressCollectionContract.DressType.Pendant, mUserInfo!!.showDressInfo())
            }
        }
    }

    override fun onDecorationPanel() {
        mView?.onProvideViewInstance()?.activity?.let {
            if(!it.isFinishing && mUserInfo != null) {
                DressCollectionActivity.open(it, "$mUserId", DressCollectionContract.DressType.Panel, mUserInfo!!.showDressInfo())
            }
        }
    }

    override fun onDecorationOnMicQueue() {
        mView?.onProvideViewInstance()?.activity?.let {
            if(!it.isFinishing && mUserInfo != null) {
                DressCollectionActivity.open(it, "$mUserId", DressCollectionContract.DressType.OnMicQueue, mUserInfo!!.showDressInfo())
            }
        }
    }

    override fun onDecorationInMicQueue() {
        mView?.onProvideViewInstance()?.activity?.let {
            if(!it.isFinishing && mUserInfo != null) {
                DressCollectionActivity.open(it, "$mUserId", DressCollectionContract.DressType.InMicQueue, mUserInfo!!.showDressInfo())
            }
        }
    }

    override fun onDecorationBubbleClick() {
        mView?.onProvideViewInstance()?.activity?.let {
            if(!it.isFinishing && mUserInfo != null) {
                DressCollectionActivity.open(it, "$mUserId", DressCollectionContract.DressType.BUBBLE, mUserInfo!!.showDressInfo())
            }
        }
    }

    override fun onDecorationProfileClick() {
        mView?.onProvideViewInstance()?.activity?.let {
            if(!it.isFinishing && mUserInfo != null) {
                DressCollectionActivity.open(it, "$mUserId", DressCollectionContract.DressType.HOME, mUserInfo!!.showDressInfo())
            }
        }
    }

    override val labelIsOpen: Boolean
        get() = mLabelIsoOpen

    override val interestIsOpen: Boolean
        get() = mInterestIsoOpen

    override fun openCpHouse() {
        // When no view or fragment is attached, the context passed is null, and the couple id may
        // be 0; what happens then is left to CPHouseActivity.open.
        CPHouseActivity.open(mView?.onProvideViewInstance()?.context, mCoupleId)
    }

    override fun openFamily(familyId: Int) {
        mView?.let { mIView ->
            mIView.onProvideViewInstance()?.let{instance ->
                instance.context?.let {
                    // Opens only when the fragment still has a context.
                    FamilyHomeActivity.open(it, familyId)
                }
            }
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // "data" is read before "userId", so when both are present the int extra wins: data for
        // user 12 with userId 34 gives 34.
        intent?.let { i ->
            if(i.hasExtra("data")) {
                i.getParcelableExtraCompat("data", UserInformationEntity::class.java)?.let {
                    mUserId = it.getUserId()
                }
            }
            if(i.hasExtra("userId")) {
                mUserId = i.getIntExtra("userId", 0)
            }
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so the album entity is cleared even when the album page
        // is cancelled.
        if(requestCode == requestCodeOfAlbum) {
            // MARK: 相册页面可能进行一些操作，所以 相册的实体需要清空
            mView?.clearAlbumEntity()
        }
    }

    /**
     * 通知刷新状态
     */
    private fun notifyRefreshState() {
        // While paused, the state is only kept; onIViewResumed sends it later.
        if(!currentPagerResume) {
            return
        }
        mView?.let { mIView ->
            mIView.provideFragmentAct()?.let {
                val fm = it.supportFragmentManager
                val bundle = Bundle()
                bundle.putBoolean("result_key", currentRefreshing)
                fm.setFragmentResult("request_key", bundle)
            }
        }
    }
}
