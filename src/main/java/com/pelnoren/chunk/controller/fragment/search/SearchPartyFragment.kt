/*
 * Shows party search results in a list inside a state layout, sends user actions to the presenter,
 * and gets results back through the view callbacks. search() stores the keyword, asks the
 * presenter for results and clears the adapter. The adapter's load-more callback asks for the next
 * page, using the current item count as the offset. Each result callback sets the state layout's
 * numeric state and updates the host's swipe-refresh through the listener taken in onAttach. Item
 * clicks open the share, detail, user-panel or member screens, or start a join; join failure codes
 * are turned into dialogs.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.party.members.PartyJoinedMembersActivity
import com.pelnoren.chunk.controller.activity.search.HomeSearchContract
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.adapter.PartySearchAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.fragment.IActionFromFragment
import com.pelnoren.chunk.controller.fragment.party.PartySearchActivity
import com.pelnoren.chunk.model.home.PartyInfo
import com.pelnoren.chunk.model.home.SearchUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

class SearchPartyFragment : BaseMVPFrameFragment2<SearchPartyContract.IPresenter, SearchPartyContract.IModel>(), SearchPartyContract.IView {

    private var stateFrameLayout : NestedStateFrameLayout? = null
    private var recyclerView : RecyclerView? = null
    /**
     * The keyword is shared by retry, load-more and paging, and the result callback sets it again.
     * If it is null, onReceivedAutoHideInput does nothing.
     */
    private var lastSearchKeyword : String? = null
    /**
     * Both listeners are set in onAttach only when the host activity implements the interface, and
     * onDetach clears them, so every use goes through a null-safe call.
     */
    private var swipeRefreshListener : HomeSearchContract.ISwipeRefreshListener? = null
    private var actionFromFragment : IActionFromFragment? = null

    /**
     * The adapter is built on first access, which is onInitViews. Load-more passes the item count
     * as the offset: after 20 rows are shown, the next request is search(keyword, 20).
     */
    private val adapter by lazy {
        val adapter = PartySearchAdapter(activity, object : PartySearchAdapter.IOnPartyClickListener {
            override fun onPartyJoin(partyInfo: PartyInfo?, position: Int) {
                mPresenter?.partyJoin(partyInfo, position)
            }

            override fun onPartyShare(partyInfo: PartyInfo?) {
                 onReceivedShareParty(partyInfo)
            }

            override fun onPartyDetail(partyInfo: PartyInfo?) {
                 onReceivedShowPartyDetail(partyInfo)
            }

            override fun onShowUserPanel(info: BaseUserEntity?) {
                 onReceivedShowUserPanel(info)
            }

            override fun onStartPartyMemberActivity(partyInfo: PartyInfo?) {
                 onReceivedStartPartyMember(partyInfo)
            }

        })
        adapter.setLoadMoreCallback{
            mPresenter?.search(lastSearchKeyword, adapter.itemCount)
        }
        adapter
    }


    override fun provideLayoutResId(): Int {
        return R.layout.layout_search_parties
    }

    override fun providePresenter(): SearchPartyContract.IPresenter {
        return SearchPartyPresenter()
    }

    override fun provideModel(): SearchPartyContract.IModel {
        return SearchPartyModel()
    }

    override fun onInitViews(view: View) {
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        if(stateFrameLayout != null){
            // Tapping the failed page repeats the search with the stored keyword. That search also
            // clears the list.
            stateFrameLayout!!.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
                override fun onClicked() {
                    search(lastSearchKeyword)
                }
            })
            // A tap on the state layout hides the keyboard, but only when the host is a
            // PartySearchActivity that is not finishing.
            stateFrameLayout!!.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    if(activity is PartySearchActivity) {
                        (activity as PartySearchActivity).apply {
                            if(!isFinishing) {
                                hideInput()
                            }
                        }
                    }
                }
            })
        }
        recyclerView = view.findViewById(R.id.recyclerView)
        if(recyclerView != null){
            val recyclerView = this.recyclerView!!
            recyclerView.stateListAnimator = null
            recyclerView.setBackgroundColor(ContextCompat.getColor(recyclerView.context, R.color.white))
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
            recyclerView.adapter = adapter
        }
    }

    /**
     * Returns true when a new search should run. For example: last null and key "cake" gives true;
     * last "cake" and key "cake" gives true only while the adapter has no items; last "a" and key
     * "b" gives true. An empty key always gives false.
     */
    fun isPageIntoDifferentKeyword(keyWord : String?) : Boolean {
        if(TextUtils.isEmpty(lastSearchKeyword) && !TextUtils.isEmpty(keyWord)){
            return true
        }
        if(!TextUtils.isEmpty(keyWord) && TextUtils.equals(keyWord, lastSearchKeyword)){
            return adapter.itemCount < 1 //如果是上次搜索的但是尚未得到结果，允许放行继续搜索
        }
        if(!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(lastSearchKeyword) && !TextUtils.equals(lastSearchKeyword, keyWord)){
           return  true
        }
        return false
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is IActionFromFragment){
            actionFromFragment = context
        }
        if(context is HomeSearchContract.ISwipeRefreshListener){
            swipeRefreshListener = context
        }
    }



    /**
     * On resume, swipe is enabled only when a keyword exists and the layout shows results (state
     * 3). The spinner is shown again only if the layout was still loading (state 1), otherwise it
     * is hidden.
     */
    override fun onIViewResumed() {
        val currentState = stateFrameLayout?.state
        // state 3: results shown, state 1: loading
        onSetLoadingSwipeable(!TextUtils.isEmpty(lastSearchKeyword) && currentState != null && 3 == currentState)
        checkCurrentSwipeLoadingState(currentState != null && 1 == currentState)
    }

    override fun onDetach() {
        super.onDetach()
        actionFromFragment = null
        swipeRefreshListener = null
    }

    /**
     * The keyword is stored before the request is sent, so retry and load-more use it. Old rows
     * are removed straight away and are not kept until the new results arrive.
     */
    fun search(keyWord : String?) {
        lastSearchKeyword = keyWord
        mPresenter?.search(keyWord)
        adapter.clearData()
    }

    /**
     * A failed first search sets state 2, hides the spinner and turns off swipe. Rows already
     * shown stay in the adapter.
     */
    override fun onReceivedSearchResultFail() {
        adapter.setLoadMoreCompleted(false)
        stateFrameLayout?.state = 2
        onReceivedDismissLoadingInstructions()
        onSetLoadingSwipeable(false)
    }


    /**
     * A failed load-more only marks the load as finished, passing true just as a non-empty page
     * does. The state and the rows already shown stay as they are.
     */
    override fun onReceivedSearchMoreResultFail() {
        adapter.setLoadMoreCompleted(true)
    }

    /**
     * An empty page at offset 0 sets state 4. An empty page at a later offset leaves the list and
     * the state unchanged. A non-empty page replaces the list at offset 0 and appends otherwise,
     * and then sets state 3. Swipe is enabled only if this page had rows, so an empty later page
     * turns it off.
     */
    override fun onReceivedSearchResultSuccess(keyWord: String, list: ArrayList<SearchUserEntity>, offset : Int) {
        lastSearchKeyword = keyWord
        if(list.isEmpty()) {
            adapter.setLoadMoreCompleted(false)
            //如果是搜索的结果为空需要出'没有搜索到'牛cow 糕 ～的界面
            if(offset == 0) {
                stateFrameLayout?.state = 4
            }
        }else{
            adapter.setLoadMoreCompleted(true)
            //如果是搜索到的结果不为空需要展示
            if(offset == 0) adapter.setData(list) else adapter.setAppendData(list)
            stateFrameLayout?.state = 3
        }
        onReceivedDismissLoadingInstructions()
        onSetLoadingSwipeable(!list.isEmpty())
    }

    override fun onReceivedHideInput() {
        actionFromFragment?.onHideInput()
    }

    override fun onReceivedAutoHideInput() {
        if(lastSearchKeyword != null) {
            onReceivedHideInput()
        }
    }

    /**
     * The spinner is hidden only in the CREATED, STARTED or RESUMED states, so callbacks that
     * arrive in the INITIALIZED or DESTROYED states leave it alone.
     */
    override fun onReceivedDismissLoadingInstructions() {
        lifecycle.currentState.apply {
            if(this == Lifecycle.State.RESUMED || this == Lifecycle.State.STARTED || this == Lifecycle.State.CREATED) {
                swipeRefreshListener?.hideSwipeRefresh()
            }
        }
    }

    private fun onSetLoadingSwipeable(enable : Boolean){
        swipeRefreshListener?.setLoadingSwipeable(enable)
    }

    /**
     * Loading sets state 1, shows the spinner and turns off swipe until a result callback turns it
     * back on.
     */
    override fun onReceivedDisplayLoadingInstructions() {
        stateFrameLayout?.state = 1
        swipeRefreshListener?.apply {
            showSwipeRefresh()
            setLoadingSwipeable(false)
        }
    }



     /**
      * The party id is put as a string here, while onReceivedStartPartyMember puts it with its own
      * type. A receiver has to read each one with the matching getter.
      */
     internal fun onReceivedShareParty(partyInfo: PartyInfo?){
        if(partyInfo == null) return
        val activity = provideFragmentAct() ?: return
        val intent = Intent(activity, NewShareActivity::class.java)
        intent.putExtra("share_index", 4)
        intent.putExtra("partyId", partyInfo.partyId.toString())
        intent.putExtra("partyName", partyInfo.name)
        intent.putExtra("partyTime", partyInfo.beginTime)
        intent.putExtra("partyDetailUrl", partyInfo.detailLink)
        startActivity(intent)

    }

    internal fun onReceivedShowPartyDetail(partyInfo: PartyInfo?){
        if(partyInfo == null) return
        val activity : Activity? = provideFragmentAct()
        // The detail link opens only when checkRun accepts the activity.
        if(checkRun(activity)){
            MainWebActivity.openPage(activity, partyInfo.detailLink)
        }
    }

    internal fun onReceivedShowUserPanel(info: BaseUserEntity?){
        if(info == null) return
        val activity = provideFragmentAct() ?: return
        // A new BaseUserEntity is built from the fields of info, and that new object is passed to
        // the dialog, not info itself.
        val entity = BaseUserEntity(info.userId, info.nickname, info.portrait, info.gender, info.level, info.vipExpires, info.displayVip, info.yachtExpires, info.yachtLevel, info.displayYacht, info.vipLevel)
        UserPanelDialog.show(activity, "home_search_party", info.userId, entity, false, null)

    }

    internal fun onReceivedStartPartyMember(partyInfo: PartyInfo?){
        if(partyInfo == null) return
        val activity = provideFragmentAct() ?: return
        val intent = Intent(activity, PartyJoinedMembersActivity::class.java)
        intent.putExtra("partyId", partyInfo.partyId)
        intent.putExtra("member_count", partyInfo.membersCount)
        startActivity(intent)
    }

    /**
     * Two of the codes map to a hint string and show a single-button dialog. The third code shows
     * a dialog that offers to enter the party's room; it gives null so that the second dialog is
     * not shown as well. Any other code shows nothing. These three codes are the same ones the
     * model passes to filterErrorCode.
     */
    override fun onReceivedPartyJoinFail(entity: PartyInfo, errno: Int, errMsg: String?) {
        val hint: String? = when(errno){
            430004 -> getString(R.string.party_is_not_enable)
            430005 -> getString(R.string.party_is_cancel)
            430017 -> {
                //当前开始房间
                provideFragmentAct()?.apply {
                    if(checkRun(this)) {
                        val dialog = DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.party_is_begin_is_enter_room, R.string.party_enter_room, {
                            val roomId = entity.room?.roomId
                            val roomType = entity.room?.typeEnum
                            // The room is entered only when the party has a non-empty room id. The
                            // room type is passed even if it is null.
                            if(!TextUtils.isEmpty(roomId)) EnterRoomUtils(this@apply).enterRoom(roomId, roomType)
                        }, R.string.cancel, null)
                        dialog.apply {
                            redefineCancelableOutsideTouch(true)
                            redefineCancelable(true)
                            show()
                        }
                    }
                }
                null
            }
            else -> null
        }
        if(hint != null){
            provideFragmentAct()?.apply {
                if(checkRun(this)) {
                    val dialog = DialogHint.make(DialogConfig.Type.Cancelable, this, hint, R.string.confirm, null)
                    dialog.apply {
                        redefineCancelableOutsideTouch(true)
                        redefineCancelable(true)
                        show()
                    }
                }
            }
        }
    }

    /**
     * Only the row at the clicked position is replaced, using the PartyInfo returned by the
     * server.
     */
    override fun onJoinPartySuccess(position: Int, info: PartyInfo) {
        ToastUtils.showText(R.string.party_join_success)
        adapter.updateSingleItem(info, position)
    }

    /**
     * True shows the spinner and false hides it; nothing happens without a host listener.
     */
    private fun checkCurrentSwipeLoadingState(isSwipeLoad : Boolean){
        swipeRefreshListener?.apply {
            if(isSwipeLoad) showSwipeRefresh() else hideSwipeRefresh()
        }
    }

}
