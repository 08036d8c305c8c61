/*
 * Drives a party list screen: it registers two activity-result launchers when the view delivers
 * its intent, asks for the first page on each resume, and feeds model results into a lazily built
 * PartyListAdapter. The adapter's click callbacks start the join, share, detail, user panel and
 * member flows. Paging runs through requestPartyList, where the adapter's load-more callback
 * passes the current data size as the next offset. mAdapter is shared by the list callbacks and
 * the join-success path, and the launchers exist only after onIViewReceivedIntent, so create-party
 * and share launches before that open nothing.
 */
package com.pelnoren.chunk.controller.fragment.party

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.party.members.PartyJoinedMembersActivity
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.adapter.party.PartyListAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.controller.fragment.homepage.PartyHintFragment
import com.pelnoren.chunk.model.home.PartyInfo
import com.pelnoren.chunk.model.home.SearchUserEntity
import com.pelnoren.chunk.model.party.PartyData
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

class PartyListPresenter : PartyListContract.IPresenter() {
    private var shareLauncher: ActivityResultLauncher<Intent>? = null
    var createPartyLauncher: ActivityResultLauncher<Intent>? = null
    var mAdapter: PartyListAdapter? = null
    /**
     * Read from the "key_1" extra; when true, every resume posts a task that hands this fragment
     * to the helper as the next home launch target.
     */
    private var hasLoadedByHomeHC = false
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            // A missing extra gives false, while a null intent leaves the flag at whatever value
            // it already held.
            hasLoadedByHomeHC = intent.getBooleanExtra("key_1", false)
        }
        // The view instance is cast to Fragment, so a view that is not a Fragment throws here.
        // registerForActivityResult must be called before the fragment reaches STARTED, so this
        // registration has to run early in the fragment's life.
        val fragment = mView.onProvideViewInstance() as Fragment
        shareLauncher =
            fragment.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                val data = result.data
                // Result code 1023 shows the success toast only when data carries a
                // share_type_index inside the ShareType range. For example, the default of -1 when
                // the extra is absent, or an index equal to values().size, shows nothing.
                if (result.resultCode == 1023) {
                    if (null != data) {
                        val shareTypeIndex = data.getIntExtra("share_type_index", -1)
                        if (shareTypeIndex >= 0 && shareTypeIndex < OtherConfig.ShareType.values().size) {
                            ToastUtils.showText(R.string.share_success)
                        }
                    }
                } else if (result.resultCode == 1024) {
                    // For result code 1024 the cancel toast shows only when no data came back; any
                    // other result code shows no toast at all.
                    if (null == data) {
                        ToastUtils.showText(R.string.share_cancel)
                    }
                }
            }
        // Whatever the result code, returning from the page opened by createParty requests offset
        // 0 again, so the list picks up the new party.
        createPartyLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { requestPartyList(0, false) }

    }
    /**
     * 可见时执行逻辑
     */
    override fun onIViewResumed() {
        super.onIViewResumed()
        // The task runs on the UI thread 300 ms after this resume, and only a fragment that
        // implements HomeRedirection is handed on.
        if (hasLoadedByHomeHC) {
            Task(0, { _, _, _ ->
                val fragment = mView.onProvideViewInstance() as Fragment
                if (fragment is HomeRedirection) {
                    HelperUtils.getHelperAppInstance()
                            .setNextLaunchHomePageTarget(fragment)
                }
            }).postToUI(300)
        }
        // Every resume asks for the first page again (offset 0); showLoading is not passed on to
        // the model.
        requestPartyList(0, true)
    }

    /**
     * 获取派对列表
     */
    override fun requestPartyList(offset: Int, showLoading: Boolean) {
        val activity = mView.provideFragmentAct()
        // A missing or finishing activity ends the request before the model is called, so neither
        // callback fires.
        if (null == activity || activity.isFinishing) {
            return
        }
        // The callbacks below choose between replace and append by the model's isRefresh flag, not
        // by the offset passed here.
        mModel.requestPartyList(activity, offset, object : PartyListContract.IModel.IRequestPartyListListener {
            override fun onPartyListSuccess(
                isRefresh: Boolean,
                partyList: List<SearchUserEntity>?
            ) {
                val _activity = mView.provideFragmentAct()
                // The activity is checked again because it may have finished while the request was
                // in flight.
                if (_activity == null || _activity.isFinishing) {
                    return
                }
                mView.onPartyListRequestFinish()
                // offerAdapter builds the adapter on first use, so a response can be what creates
                // it. It returns null only when the view has no activity.
                val adapter = offerAdapter()
                if (adapter != null) {
                    // A refresh hides the footer and replaces the data, while any later page is
                    // appended to what is already held.
                    if (isRefresh) {
                        adapter.setFooterVisibility(false)
                        adapter.setData(partyList)
                    } else {
                        adapter.addData(partyList)
                    }
                    // The empty state follows the adapter's total size, not this page's size, so
                    // an empty later page still reports success.
                    if (adapter.getDataSize() < 1) {
                        mView.onReceivedPartyEmpty()
                    } else {
                        mView.onReceivedPartySuccess()
                    }
                    // An empty page with items already loaded shows the footer and completes
                    // load-more with false; any other case, a null list included, completes with
                    // true. Example: 20 rows loaded and then a page of 0 gives the footer, while a
                    // first page of 0 gives the empty state and true.
                    if (null != partyList && partyList.size == 0 && adapter.getDataSize() != 0) {
                        adapter.setFooterVisibility(true)
                        adapter.setLoadMoreCompleted(false)
                    } else {
                        adapter.setLoadMoreCompleted(true)
                    }
                }
            }

            override fun onPartyListFailure(
                isRefresh: Boolean,
                errorCode: Int,
                errorMsg: String?
            ) {
                val _activity = mView.provideFragmentAct()
                if (_activity == null || _activity.isFinishing) {
                    return
                }
                mView.onPartyListRequestFinish()
                val adapter = offerAdapter()
                // With rows already shown a failure only completes load-more; with no rows or no
                // adapter the error status is shown and load-more is completed with false.
                if (adapter != null && adapter.getDataSize() != 0) {
                    adapter.setLoadMoreCompleted(true)
                } else {
                    mView.onReceivedErrorStatus()
                    adapter?.setLoadMoreCompleted(false)
                }
            }
        })
    }

    /**
     * 创建派对
     */
    override fun createParty() {
        val activity = mView.provideFragmentAct()
        if (null == activity || activity.isFinishing) {
            return
        }
        // On success the model hands back a URL that opens in MainWebActivity through
        // createPartyLauncher, so returning from that page triggers the list reload set up in
        // onIViewReceivedIntent.
        mModel.requestPartyCreateConfig(activity, object : PartyData.IPartyConfigListener {
            override fun onSuccess(url: String?) {
                // onSuccess checks the activity captured when createParty ran, not a fresh one
                // taken from the view.
                if (!activity.isFinishing) {
                    //如果用户已经阅读过了呢？
                    if (!HelperUtils.getHelperAppInstance().hasPartyHint()) {
                        val hintFragment = PartyHintFragment()
                        hintFragment.setHintAction {
                            val intent = MainWebActivity.getStartIntent(activity, url)
                            if (null != intent && null != createPartyLauncher) {
                                createPartyLauncher!!.launch(intent)
                            }
                        }
                        hintFragment.show(activity)
                    } else {
                        val intent = MainWebActivity.getStartIntent(activity, url)
                        if (null != intent && null != createPartyLauncher) {
                            createPartyLauncher!!.launch(intent)
                        }
                    }
                }
            }

            override fun onPartyLimit(msg: String?) {
                val _activity = mView.provideFragmentAct()
                if (null != _activity && !_activity.isFinishing) {
                    // The limit message appears in an uncancelable dialog on the view's current
                    // activity; with no live activity nothing is shown.
                    DialogHint.make(
                        DialogConfig.Type.UnCancelable, 1,
                        _activity, msg!!, R.string.confirm, null
                    ).show()
                }
            }

            override fun onFail(errno: Int, errMsg: String?) {
                if (!activity.isFinishing) {
                    // Only error 430018 gets a dialog; errors 3 and 4 show a network toast, and
                    // other errors with a live activity show nothing.
                    if (errno == 430018) {
                        // A null errMsg becomes an empty dialog message.
                        val dialog = DialogHint.make(DialogConfig.Type.UnCancelable, 1,
                                activity, errMsg ?: "", R.string.confirm, null)
                        dialog.extraSetOutsideCancelListener(null)
                        dialog.show()
                    } else if (3 == errno) {
                        ToastUtils.showText(R.string.http_network_none)
                    } else if (4 == errno) {
                        ToastUtils.showText(R.string.http_request_fail)
                    }
                } else {
                    // The network toasts also show once the activity is finishing; toasts need no
                    // window.
                    if (3 == errno) {
                        ToastUtils.showText(R.string.http_network_none)
                    } else if (4 == errno) {
                        ToastUtils.showText(R.string.http_request_fail)
                    }
                }
            }
        })
    }

    /**
     * 提供列表适配器对象
     */
    override fun offerAdapter(): PartyListAdapter? {
        // Builds mAdapter once, on the first call that finds an activity, and returns that same
        // instance after. It returns null whenever the view has no activity, even if an adapter
        // already exists.
        val act = mView.provideFragmentAct()
        return if (act != null) {
            if (mAdapter == null) {
                // The adapter keeps the activity present when it was created; later calls reuse it
                // without rebinding.
                mAdapter = PartyListAdapter(act, object : PartyListAdapter.IOnPartyClickListener {
                    override fun onPartyJoin(partyInfo: PartyInfo?, position: Int) {
                        if (null != partyInfo) {
                            val fragment =
                                mView.onProvideViewInstance() as Fragment
                            val activity = fragment.activity
                            if (null != activity && !activity.isFinishing) {
                                // The join goes through the model, and on success the row at
                                // position is replaced by the PartyInfo the model returns.
                                mModel.requestJoinParty(
                                    activity,
                                    partyInfo,
                                    position,
                                    object : PartyListContract.IModel.IJoinParty {
                                        override fun onJoinPartyFail(errno: Int, errMsg: String?) {
                                            val _activity =
                                                mView.provideFragmentAct()
                                            if (null != _activity) {
                                                var msg: String?
                                                when (errno) {
                                                    430004 -> {
                                                        msg =
                                                            _activity.getString(R.string.party_is_not_enable)
                                                        DialogHint.make(
                                                            DialogConfig.Type.Cancelable, 1,
                                                            _activity, msg, R.string.confirm, null
                                                        ).show()
                                                    }
                                                    430005 -> {
                                                        msg =
                                                            _activity.getString(R.string.party_is_cancel)
                                                        DialogHint.make(
                                                            DialogConfig.Type.Cancelable, 1,
                                                            _activity, msg, R.string.confirm, null
                                                        ).show()
                                                    }
                                                    430017 -> {
                                                        DialogHint.make(
                                                            DialogConfig.Type.Cancelable, 1,
                                                            _activity, R.string.party_is_begin_is_enter_room,
                                                            R.string.party_enter_room, {
                                                                // The confirm action enters the room of the party
                                                                // that was tapped; if that party has no room,
                                                                // nothing happens.
                                                                val chunkRoom = partyInfo.room
                                                                if (null != chunkRoom) {
                                                                    val enterRoomUtils = EnterRoomUtils(_activity as Context)
                                                                    enterRoomUtils.enterRoom(chunkRoom.roomId, chunkRoom.typeEnum)
                                                                }
                                                            },
                                                            R.string.cancel, null
                                                        ).show()
                                                    }
                                                    else -> {
                                                    }
                                                }
                                            }
                                        }

                                        override fun onJoinPartySuccess(partyInfo: PartyInfo, position: Int) {
                                            // The row update goes straight to mAdapter without
                                            // checking whether the activity is still alive.
                                            if (null != mAdapter) {
                                                mAdapter!!.updateSingleItem(partyInfo, position)
                                            }
                                        }
                                    })
                            }
                        }
                    }

                    override fun onPartyShare(partyInfo: PartyInfo?) {
                        if (null != partyInfo) {
                            val intent = Intent(act, NewShareActivity::class.java)
                            // Share index 4 and the party fields go to the share screen, whose
                            // result returns to the shareLauncher callback. partyId is sent as a
                            // string here but as its raw value in the members intent.
                            intent.putExtra("share_index", 4)
                            intent.putExtra("partyId", partyInfo.partyId.toString())
                            intent.putExtra("partyName", partyInfo.name)
                            intent.putExtra("partyTime", partyInfo.beginTime)
                            intent.putExtra("partyDetailUrl", partyInfo.detailLink)
                            shareLauncher?.launch(intent)
                        }
                    }

                    override fun onPartyDetail(partyInfo: PartyInfo?) {
                        if (null != partyInfo) {
                            val fragment = mView.onProvideViewInstance() as Fragment
                            val act = fragment.activity
                            if (null != act && !act.isFinishing) {
                                // The detail page opens on the fragment's current activity, which
                                // is checked here rather than the act the adapter was built with.
                                MainWebActivity.openPage(act, partyInfo.detailLink)
                            }
                        }
                    }

                    override fun onShowUserPanel(info: BaseUserEntity?) {
                        if (null != info) {
                            val fragment = mView.onProvideViewInstance() as Fragment
                            val activity = fragment.activity
                            if (null == activity || activity.isFinishing) {
                                return
                            }
                            // The panel is opened with the fixed source tag "home_search_party"
                            // together with the user's id and entity.
                            UserPanelDialog.show(
                                    activity,
                                    "home_search_party",
                                    info.userId,
                                    info,
                                    false,
                                    null
                            )
                        }
                    }

                    override fun onStartPartyMemberActivity(partyInfo: PartyInfo?) {
                        if (null != partyInfo) {
                            // Unlike the share and detail paths, the view starts this activity,
                            // through onReceivedOpenActivityInstructions.
                            val intent = Intent(act, PartyJoinedMembersActivity::class.java).apply {
                                putExtra("partyId", partyInfo.partyId)
                                putExtra("member_count", partyInfo.membersCount)
                            }
                            mView.onReceivedOpenActivityInstructions(intent, false)
                        }
                    }
                })
                // Load-more asks for the next page at an offset equal to the rows already held;
                // with 20 rows loaded the request uses offset 20.
                mAdapter!!.setLoadMoreCallback {
                    requestPartyList(mAdapter!!.getDataSize(), false)
                }
                mAdapter!!
            } else {
                mAdapter!!
            }
        } else {
            null
        }
    }

    override fun toSearch() {
        // Opens the search screen through the view with no extras.
        mView.onReceivedOpenActivityInstructions(
            PartySearchActivity::class.java,
            null,
            false
        )
    }

}
