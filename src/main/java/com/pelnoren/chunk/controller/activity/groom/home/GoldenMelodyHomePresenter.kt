/*
 * Drives the golden melody home screen: it passes user actions on reward records, song-pool
 * rewards and accompaniment collection to the model, along with the view's fragment activity, then
 * turns the model's callbacks into dialogs, toasts and view updates. The model is bound to this
 * presenter in onIViewReceivedIntent, which runs before onIViewCreated, so the notice request made
 * on creation already has a receiver. The only state kept here is a boolean read from the
 * launching intent. It decides whether the view jumps to page 3 and requests the notice at
 * creation, and hasReceivedGoldenMelodyNotice reports it back.
 */
package com.pelnoren.chunk.controller.activity.groom.home

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.GrabSongPoolRecordDressPanel
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.GoldenMelodyRecordOtherFragment
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionActivity
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.dialog.GrabWelfareDialog
import com.pelnoren.party.R

class GoldenMelodyHomePresenter : GoldenMelodyHomeContract.IPresenter(), GoldenMelodyHomeContract.IModel.Callback {
    /**
     * Set once from the intent extra "key_1"; it stays false when the intent is null or the extra
     * is absent.
     */
    private var openVMPPage = false

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Registers this presenter as the receiver of every model result below; this must come
        // before any model request is issued.
        mModel.setCallback(this)
        openVMPPage = intent?.getBooleanExtra("key_1", false) ?: false
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        if (openVMPPage) {
            // Switches straight to page index 3 with no smooth-scroll animation.
            mView?.setCurrentItem(3, false)
            // The notice request is made at creation only when the intent flag is set; its outcome
            // returns through onReceivedGoldenMelodyNoticeSucceed or
            // onReceivedGoldenMelodyNoticeFailed.
            mModel.onReceivedGrabInformationNotice(mView.provideFragmentAct())
        }
    }

    override fun onRequestGoldenMelodyRecordOtherFragment(offsetTime: Long, callback: GoldenMelodyRecordOtherFragment.SongPoolCallBack) {
        // The fragment's callback goes straight to the model, so the pool result never passes
        // through this presenter; the activity may be null here.
        mModel.onRequestGoldenMelodyRecordOtherFragment(mView.provideFragmentAct(), offsetTime, callback)
    }

    override fun onClickedRecordItem(tag: GoldenMelodyRewardSingleItemEntity, currentItem: Int) {
        // When the view has no activity, the click is dropped and no request is sent.
        mView.provideFragmentAct()?.let {
            mModel.onClickedRecordItem(it, tag, currentItem)
        }
    }

    override fun onClickedSpecialRecordItem(tag: GoldenMelodySpecialRewardItemEntity, go: Boolean, currentItem: Int) {
        mView.provideFragmentAct()?.let {
            // With go set, no claim request is made; the dress collection opens for the current
            // user, filtered by the type parsed from baseInfo, which may be null.
            if (go) {
                DressCollectionActivity.open(it, BaseUserConfig.ins().userId, DressCollectionContract.DressType.parseDressType(tag.baseInfo?.type), null)
            } else {
                mModel.onClickedSpecialRecordItem(it, tag, currentItem)
            }
        }
    }

    override fun onClickedSongPoolSpecialRecordItem(tag: GoldenMelodySongPoolRewardEntity) {
        // Only "kd" rewards are claimed through a model request, and "dress_item" rewards open a
        // panel whose completion updates the view directly; any other rewardType is ignored.
        if (tag.rewardType == "kd") {
            mView?.provideFragmentAct()?.let {
                mModel.onRequestSongPoolRewards(it, tag)
            }
        } else if (tag.rewardType == "dress_item") {
            mView?.provideFragmentAct()?.let {
                GrabSongPoolRecordDressPanel.make(it, tag) {
                    mView.onReceivedSongPoolSpecialRecordItemSucceed(tag)
                }.show()
            }
        }
    }

    override fun onRequestCollectAccompany(pool: GoldenMelodySongPoolEntity, pos: Int) {
        mModel.onRequestCollectAccompany(mView.provideFragmentAct(), pool, pos)
    }

    /**
     * Reports the intent flag, not whether a notice response actually arrived.
     */
    override fun hasReceivedGoldenMelodyNotice(): Boolean {
        return openVMPPage
    }

    override fun onReceivedGrabInformationNotice() {
        mModel.onReceivedGrabInformationNotice(mView.provideFragmentAct())
    }

    override fun onReceivedClickedRecordItemSucceed(kd: Long, tag: GoldenMelodyRewardSingleItemEntity, currentItem: Int) {
        // The new kd balance is stored before the activity check, so it is saved even when no
        // dialog can be shown.
        BaseUserConfig.ins().setKdNum(kd)
        mView?.provideFragmentAct()?.let {
            DialogHint.make(DialogConfig.Type.Cancelable, it, R.string.receivedRewardSuccess, R.string.confirm, null).show()
            mView?.onReceivedClickedRecordItemSucceed(tag, currentItem)
        }
    }

    override fun onReceivedClickedRecordItemFailed(errno: Int, errMsg: String?) {
        // A null or empty message shows nothing, and errno is not used.
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg)
        }
    }

    override fun onReceivedClickedSpecialRecordItemSucceed(kd: Long, tag: GoldenMelodySpecialRewardItemEntity, currentItem: Int) {
        // The view update and the reward dialog need both an activity and baseInfo; the dialog's
        // use action opens the dress collection at the reward's dress type.
        mView.provideFragmentAct()?.let { act ->
            tag.baseInfo?.let { baseInfo ->
                mView?.onReceivedClickedSpecialRecordItemSucceed(tag, currentItem)
                GrabWelfareDialog(act, baseInfo.type, baseInfo.sliceImage, baseInfo.name).setUseListener {
                    DressCollectionActivity.open(act, BaseUserConfig.ins().userId, DressCollectionContract.DressType.parseDressType(baseInfo.type), null)
                }.show()
            }
        }
    }

    override fun onReceivedClickedSpecialRecordItemFailed(errno: Int, errMsg: String?) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg)
        }
    }

    override fun onReceivedSongPoolRewardsSucceed(tag: GoldenMelodySongPoolRewardEntity) {
        mView.provideFragmentAct()?.let {
            DialogHint.make(DialogConfig.Type.Cancelable, it, R.string.receivedRewardSuccess, R.string.confirm, null).show()
            // The view learns of a claimed song-pool reward only when an activity is available to
            // show the success dialog.
            mView.onReceivedSongPoolSpecialRecordItemSucceed(tag)
        }
    }

    override fun onReceivedCollectAccompanySuccess(pos: Int) {
        ToastUtils.showText(R.string.grab_song_pool_collect_success)
        mView.onReceivedCollectAccompanySuccess(pos)
    }

    override fun onReceivedCollectAccompanyFail(errno: Int, errMsg: String?) {
        mView.provideFragmentAct()?.let { act ->
            if (errno == 350005) {
                val vipHint = act.getString(R.string.accompany_collect_vip_max_limit_title_1)
                val sp = SpannableStringBuilder(vipHint)
                val max = HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax().toString()
                val start = sp.length
                sp.append(max)
                val end = sp.length
                sp.setSpan(ForegroundColorSpan(ContextCompat.getColor(act, R.color.color_ff583c)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.append(act.getString(R.string.accompany_collect_vip_max_limit_title_2))
                // The confirm action opens the VIP shop with Origin 20 and no transition
                // animation; the other button has a null action.
                DialogHint.make(DialogConfig.Type.Cancelable, 1,
                    act, sp, R.string.accompany_collect_open_vip,
                    {
                        val bundle = Bundle()
                        bundle.putInt("Origin", 20)
                        val intent = Intent(act, VipShopActivity::class.java)
                        intent.putExtras(bundle)
                        act.startActivity(intent)
                        act.overridePendingTransition(0, 0)
                    }, R.string.accompany_collect_not_open_vip, null).show()
            } else {
                // Error 350002 gets its own toast; every other code gets the generic failure text.
                ToastUtils.showText(if (errno == 350002) R.string.golden_melody_collect_failed_by_fulled else R.string.golden_melody_collect_failed)
            }
        }
    }

    override fun onReceivedGoldenMelodyNoticeSucceed(entity: ResponseGoldenMelodyEntity) {
        // Notice results pass unchanged to the view.
        mView.onReceivedGoldenMelodyNoticeSucceed(entity)
    }

    override fun onReceivedGoldenMelodyNoticeFailed() {
        mView.onReceivedGoldenMelodyNoticeFailed()
    }

}
