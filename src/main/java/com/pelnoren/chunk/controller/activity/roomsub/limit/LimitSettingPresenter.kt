/*
 * Drives a screen that edits which singers or songs may be sung in a room, sitting between the
 * view (mView) and the model (mModel) inherited from LimitSettingContract.IPresenter. The intent
 * supplies roomId and restrictType, and onIViewCreated registers this presenter as the model's
 * callback and picks the singer or songs layout. View actions are forwarded to the model together
 * with the view instance. The model answers through the onRevert... and error callbacks, which are
 * routed back to the view according to restrictType. In singer mode the presenter also listens to
 * AccompanyCollectManager collect-status changes until the view finishes.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.RoomRestrictEntity
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.party.R
import java.util.ArrayList

class LimitSettingPresenter : LimitSettingContract.IPresenter(), LimitSettingContract.IModel.Callback, AccompanyCollectManager.AccompanyCollectStatusSubscriber {

    /**
     * Assigned only in singer mode by onIViewCreated and released in onIViewFinishing; in other
     * modes it stays null and the unsubscribe call is skipped.
     */
    private var mCollectStatusSubscription: Subscription? = null
    private var roomId: String? = null
    /**
     * Starts at 0 and is replaced by the "type" intent extra, which also defaults to 0; every mode
     * branch compares it with a RoomRestrictMode serverTypeValue.
     */
    private var restrictType: Int? = 0      //RoomRestrictMode

    override fun init() {

        // The first load goes through the same request path as a retry.
        onSingerSelectedRetry()
    }

    override fun onSingerHotRetry() {

        onRequestHotSinger()
    }

    override fun onSingerSelectedRetry() {

        // No request is sent unless both roomId and restrictType are non-null, and roomId is null
        // when the intent has no "roomId" extra. The loading indicator shown here is hidden again
        // in onRevertSelectedSettingSucceed or onRevertSelectedSettingFailed.
        roomId?.let { room ->
            restrictType?.let { type ->
                mView?.showLoadIng(true)
                mModel?.requestSelectedSetting(mView?.onProvideViewInstance(), room, type)
            }
        }
    }

    override fun onRequestHotSinger() {

        mView?.showLoadIng(true)
        // The result comes back through onRevertHotSingerSucceed or onRevertHotSingerFailed.
        mModel?.onRequestHotSinger(mView?.onProvideViewInstance())
    }

    override fun onRequestCollection(info: LimitSongsEntity) {
        // An already collected beat only gets a toast; any other beat goes to the model, and a
        // failure returns through onRequestCollectionFail.
        if (AccompanyCollectManager.ins().isAccompanyCollected(info.beatId)) {
            //已收藏
            mView?.onReceivedToastNotify(R.string.room_collected_hint)
        } else {
            //添加收藏
            mModel?.onRequestCollection(mView?.onProvideViewInstance(), info.beatId)
        }
    }

    override fun onAddSingerToLocal(info: LimitSingerEntity) {

        mModel?.onAddSingerToLocal(mView?.onProvideViewInstance(), info)
    }

    override fun onRemoveSingerToLocal(info: LimitSingerEntity) {

        mModel?.onRemoveSingerToLocal(mView?.onProvideViewInstance(), info)
    }

    override fun onRequestSubmit() {

        var allowed: Boolean = false
        // The submit call is wrapped in a closure so that only the matching mode sends a request;
        // for any other restrictType the closure stays null and nothing is sent. If the view is
        // gone, allowed falls back to false.
        var operator: (() -> Unit)? = null

        if (restrictType == RoomConfig.RoomRestrictMode.Singers.serverTypeValue) {
            //提交允许演唱歌手
            allowed = mView?.getSingerAllowed() ?: false
            operator = { mModel?.onRequestSingerSubmit(mView?.onProvideViewInstance(), roomId, restrictType, allowed) }
        } else if (restrictType == RoomConfig.RoomRestrictMode.Songs.serverTypeValue) {
            //提交允许演唱歌曲
            allowed = mView?.getSongsAllowed() ?: false
            operator = { mModel?.onRequestSongsSubmit(mView?.onProvideViewInstance(), roomId, restrictType, allowed) }
        }

        operator?.invoke()
    }


    override fun onRequestSingerEmpty() {


        // The view is told of success right after the model is asked to empty the list, without
        // waiting for any model callback.
        mModel?.onRemoveSingerEmpty(mView?.onProvideViewInstance())

        mView?.onRemoveSingerEmptySuccess()
    }

    /**
     * Renders a loaded setting for the given mode: singers mode passes the list and the allowed
     * switch, songs mode does the same with songs, None closes the screen, and any other value
     * renders nothing. The parameter hides the field of the same name.
     */
    private fun restrictType(restrictType: Int?, info: RoomRestrictEntity) {
        mView?.let { view ->
            when (restrictType) {
                RoomConfig.RoomRestrictMode.Singers.serverTypeValue -> {
                    //受限积分歌手
                    view.onReceivedSingerSucceed(info.singers, info.isSingAllowed)
                    //设置数据显示
                    view.onReceivedSingerSetWitch(info.isSingAllowed)
                }
                RoomConfig.RoomRestrictMode.Songs.serverTypeValue -> {
                    //受限积分歌曲
                    view.onReceivedSongsSucceed(info.songs)
                    //设置数据显示
                    view.onReceivedSongsSetWitch(info.isSingAllowed)
                }
                RoomConfig.RoomRestrictMode.None.serverTypeValue -> {
                    //无受限积分
                    view.onReceivedFinishInstructions()
                }
            }
        }
    }

    // region back press operator
    override fun handleBackPressed() {

        // When the model reports unsaved changes, a cancelable dialog with priority 200 asks for
        // confirmation. Confirming finishes the screen; cancelling keeps it open.
        mModel?.let { model ->
            if (model.dataChanges) {
                mView?.let { view ->
                    view.onProvideViewInstance()?.let { activity ->
                        val intercept = DialogHint
                                .make(DialogConfig.Type.Cancelable,
                                        activity,
                                        R.string.changes_will_not_be_retained,
                                        R.string.confirm, {
                                    mView?.onReceivedFinishInstructions()
                                },
                                        R.string.cancel, {/*ignore*/ })
                                .priority(200)
                                .show()

                        // show() returns a Boolean, and when it is false the screen is finished
                        // directly instead of waiting for the dialog.
                        if (!intercept) {
                            view.onReceivedFinishInstructions()
                        }
                    }
                }

                // Returning here keeps the unconditional finish below from running while changes
                // exist.
                return
            }
        }
        // Reached when there is no model or no unsaved change, so the screen closes at once.
        mView?.onReceivedFinishInstructions()
        // endregion
    }

    override fun onRequestSongsEmpty() {

        mModel?.onRemoveSongsEmpty(mView?.onProvideViewInstance())
        mView?.onRemoveSongsEmptySuccess()
    }

    override fun setDataChanges() {
        mModel?.setDataChanges()
    }

    override fun onRequestCollectionFail(errNo: Int) {

        // Error 350005 gets a dialog that offers VIP. Any other code gets a toast, and 350002
        // selects a different message from the rest.
        if (errNo == 350005) {
            mView!!.onProvideViewInstance().let { activity ->
                val format = activity.getString(R.string.accompany_collect_vip_max_limit_title_1)
                val builder = SpannableStringBuilder(format)

                val maxLimit = HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax().toString()
                // The VIP maximum is appended between the two text parts and coloured over start
                // to end. For example, a first part of 10 chars and a maximum of "50" gives a span
                // over 10 to 12. Because the span is EXCLUSIVE_EXCLUSIVE, the second part appended
                // next stays uncoloured.
                val start = builder.length
                builder.append(maxLimit)
                val end = builder.length
                builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2))

                // The positive button opens VipShopActivity with "Origin" set to 20 and no
                // transition animation; the negative button has no action.
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, builder, R.string.accompany_collect_open_vip, {
                    val bundle = Bundle()
                    bundle.putInt("Origin", 20)
                    val intent = Intent(activity, VipShopActivity::class.java)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(0, 0)
                }, R.string.accompany_collect_not_open_vip, null).show()
            }

        } else {
            mView!!.onReceivedToastNotify(if (errNo == 350002) R.string.golden_melody_collect_failed_by_fulled else R.string.golden_melody_collect_failed)

        }
    }

    override fun onSongsSelectedRetry() {

        // Songs retries reuse the shared request, which already sends restrictType.
        onSingerSelectedRetry()
    }

    override fun onRemoveSongsToLocal(info: LimitSongsEntity) {

        mModel?.onRemoveSongsToLocal(mView?.onProvideViewInstance(), info)
    }

    override fun onRequestSubmitTips() {
        // Nothing is shown for None or any unknown mode.
        mView?.let { view ->
            when (restrictType) {
                RoomConfig.RoomRestrictMode.Songs.serverTypeValue ->
                    //受限积分歌曲
                    view.onReceivedToastNotify(R.string.limit_songs_tips)
                RoomConfig.RoomRestrictMode.Singers.serverTypeValue ->
                    //受限积分歌手
                    view.onReceivedToastNotify(R.string.limit_singer_tips)
                else -> {
                }
            }
        }
    }

    override fun onRemoveCollection() {

        mView?.onReceivedToastNotify(R.string.accompany_collect_success)
    }

    // region handle request
    override fun onRefreshCollected() {

        mView?.onRefreshCollected()
    }

    override fun onAccompanyCollected(accompanyId: Int) {

        // Every collect-status change, whether it comes from the manager or from the model, ends
        // in the same view refresh.
        mView?.onRefreshCollected()
    }

    override fun onAccompanyUncollected() {
        mView?.onRefreshCollected()
    }

    override fun onRevertCollectDataChanges() {

        mView?.onRefreshCollected()
    }

    override fun onRevertSelectedSettingFailed(errno: Int, errMsg: String?) {

        // Failures are reported only to the singer or the songs list; None mode only hides the
        // loading indicator.
        mView?.showLoadIng(false)

        when (restrictType) {

            RoomConfig.RoomRestrictMode.Singers.serverTypeValue -> {
                //受限积分歌手
                mView?.onReceivedSingerFailed(errno, errMsg)
            }
            RoomConfig.RoomRestrictMode.Songs.serverTypeValue -> {
                //受限积分歌曲
                mView?.onReceivedSongsFailed(errno, errMsg)
            }
        }
    }

    override fun onAddSingerErrorMax(maxSingerNum: Int) {

        // getQuantityString picks the plural form from maxSingerNum and also inserts it as the
        // format argument.
        mView?.onReceivedToastNotify(mView!!.onProvideViewInstance().resources.getQuantityString(R.plurals.room_max_count_limited_singer, maxSingerNum, maxSingerNum))
    }

    override fun onAddSongsErrorMax(maxBeatNum: Int) {

        mView?.onReceivedToastNotify(mView!!.onProvideViewInstance().resources.getQuantityString(R.plurals.room_search_count_limited_songs, maxBeatNum, maxBeatNum))
    }

    override fun onRevertRemoveSingerToLocal(cache: ArrayList<LimitSingerEntity>?) {

        mView?.onRevertRemoveSingerToLocal(cache)
    }

    override fun onRevertSelectedSettingSucceed(info: RoomRestrictEntity?) {

        mView?.showLoadIng(false)

        if (info != null) {

            // When the server has no restriction, sing-allowed is opened and the data is rendered
            // in the screen's own mode, so the requested list still appears, possibly empty.
            if (info.restrictType == RoomConfig.RoomRestrictMode.None.serverTypeValue) {
                //无受限积分
                info.openSingAllowed()
                restrictType(restrictType, info)
            } else {

                // A server mode that differs from the screen's mode is handled the same way. For
                // example, a screen opened for Songs that receives a Singers setting calls
                // openSingAllowed and renders the data as Songs.
                if (info.restrictType != restrictType) {
                    info.openSingAllowed()
                    restrictType(restrictType, info)
                } else {
                    // Only when both modes match is the server's type used, and it then equals the
                    // field.
                    restrictType(info.restrictType, info)
                }
            }
        } else {

            // A null setting closes the screen.
            mView?.onReceivedFinishInstructions()
        }
    }

    override fun onRevertHotSingerSucceed(info: ArrayList<LimitSingerEntity>) {

        mView?.onReceivedHotSingerSucceed(info)
    }

    override fun onRevertHotSingerFailed(errno: Int, errMsg: String?) {

        mView?.onReceivedHotSingerFailed(errno, errMsg)
    }

    override fun onRevertAddSingerToLocal(singer: LimitSingerEntity?) {

        mView?.onRevertAddSingerToLocal(singer)
    }

    override fun onAddSingerSuccess() {

        // A successful singer submit closes the screen, and the songs submit below does the same.
        mView?.onReceivedFinishInstructions()
    }
    // endregion

    override fun onAddSongsSuccess() {

        mView?.onReceivedFinishInstructions()
    }

    override fun onRevertAddSongsToLocal(singer: LimitSongsEntity?) {

        mView?.onRevertAddSongsToLocal(singer)
    }

    override fun onRevertRemoveSongsToLocal(cache: ArrayList<LimitSongsEntity>?) {

        mView?.onRevertRemoveSongsToLocal(cache)
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)

        // Extras are read only for a non-null intent; without one, roomId stays null and
        // restrictType stays 0.
        intent?.let { data ->
            roomId = data.getStringExtra("roomId")
            restrictType = data.getIntExtra("type", 0)
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback is set here, before requestCollectedAccompanyIds, so that its answer
        // reaches this presenter.
        mModel?.setCallback(this)

        when (restrictType) {
            RoomConfig.RoomRestrictMode.Singers.serverTypeValue -> {
                //受限积分歌手
                mView?.showLimitSingerVi()
                // The collect-status subscription exists only in singer mode.
                mCollectStatusSubscription = AccompanyCollectManager.ins().subscribe(this)
                mModel?.requestCollectedAccompanyIds(mView?.onProvideViewInstance())
            }
            RoomConfig.RoomRestrictMode.Songs.serverTypeValue -> {
                //受限积分歌曲
                mView?.showLimitSongsVi()
            }
            RoomConfig.RoomRestrictMode.None.serverTypeValue -> {
                //无受限积分
                mView?.onReceivedFinishInstructions()
            }
        }
    }

    override fun onIViewFinishing() {
        super.onIViewFinishing()

        // The model is told about finishing here and about destruction later in onIViewDestroyed.
        mModel?.onFinishing()

        mCollectStatusSubscription?.unsubscribe()
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()

        // 释放资源
        mModel?.onDestroyed()
    }
}
